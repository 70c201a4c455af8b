/*
 * Base for list-style tab pages. onCreateView builds the header, takes the title from the footer
 * label at getTabIndex and wires a TabEntryAdapter to the list as both adapter and click listener.
 * refresh asks the subclass for new rows through buildEntries, hands them to the adapter and shows
 * the empty text when there are none. refresh runs on every onResume, whenever the hidden page is
 * shown again, and on a broadcast if the subclass registered one through refreshOn. open and
 * localApp wrap the common row actions.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;

import java.util.List;

/**
 * A tab page that is a titled list of entries; the list is rebuilt each time the page is shown, so
 * counts and data from the local database stay current.
 */
public abstract class TabListFragment extends BaseFragment {

    /**
     * Set in onCreateView; refresh is skipped while it and the adapter are still null.
     */
    private TextView emptyView;

    private TabEntryAdapter adapter;

    /**
     * 收到 refreshOn 指定的广播时刷新列表
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };

    /**
     * Lets onDestroy unregister only a receiver that was actually registered.
     */
    private boolean refreshReceiverRegistered;

    /**
     * 底部标签序号，标题用同一个文字
     */
    protected abstract int getTabIndex();

    /**
     * 页面的行
     */
    protected abstract List<TabEntryAdapter.Entry> buildEntries();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_tab_list, container, false);
        View head = view.findViewById(R.id.frame_tab_head);
        SkinChooseUtil.setHeadBackground(getContext(), getLoginedUser(), head);
        TextView title = (TextView) view.findViewById(R.id.frame_tab_title);
        // The footer label for this page's index, passed through getTopName, becomes the page
        // title.
        title.setText(AreaPackageConfig.getTopName(AreaPackageConfig.getHomePageFooterText()[getTabIndex()]));
        emptyView = (TextView) view.findViewById(R.id.frame_tab_empty);
        ListView listView = (ListView) view.findViewById(R.id.frame_tab_list);
        adapter = new TabEntryAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    @Override
    public void onDestroy() {
        if (refreshReceiverRegistered) {
            // Unregistered from the same activity it was registered with, before the base class
            // tears down.
            getActivity().unregisterReceiver(refreshReceiver);
        }
        super.onDestroy();
    }

    /**
     * 页面存在期间收到这个广播时刷新列表（在 onCreate 里调用）
     */
    protected void refreshOn(String action) {
        // The receiver is registered on the host activity, so it keeps refreshing until onDestroy,
        // not only while the page is visible.
        getActivity().registerReceiver(refreshReceiver, new IntentFilter(action));
        refreshReceiverRegistered = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // MainActivity hides and shows pages instead of replacing them, so a tab switch does not
        // call onResume; this refresh covers a page being shown again.
        if (!hidden) {
            refresh();
        }
    }

    /**
     * 重新生成列表
     */
    protected void refresh() {
        // Before onCreateView the adapter is null, and a detached page has no activity; in both
        // cases nothing is rebuilt.
        if (adapter == null || getActivity() == null) {
            return;
        }
        List<TabEntryAdapter.Entry> entries = buildEntries();
        adapter.setEntries(entries);
        emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 打开页面的行
     */
    protected TabEntryAdapter.Entry open(String title, Class<?> target) {
        // The intent is built once when the row is built and reused on every tap.
        return open(title, new Intent(getContext(), target));
    }

    /**
     * 用这个 intent 打开页面的行
     */
    protected TabEntryAdapter.Entry open(String title, final Intent intent) {
        return TabEntryAdapter.Entry.item(title, new Runnable() {

            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }

    /**
     * 打开内置应用的行（应用编码见 BaseFragmentActivity.startLocalApp）
     */
    protected TabEntryAdapter.Entry localApp(String title, final String appCode) {
        return TabEntryAdapter.Entry.item(title, new Runnable() {

            @Override
            public void run() {
                // The code is handed to the inherited startLocalApp when tapped.
                startLocalApp(appCode);
            }
        });
    }
}
