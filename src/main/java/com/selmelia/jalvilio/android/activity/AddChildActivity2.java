/*
 * Shows the child names passed in CHILD_LIST in a list and keeps that list current. A receiver for
 * action.refersh.my.childlist is registered in onCreate and unregistered in onDestroy. Whenever
 * that broadcast arrives, the receiver reloads the logined user's children from the local database
 * into the shared list.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.mychild.MyChildToAddActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyChildListDao;
import com.selmelia.jalvilio.android.entity.MyChildList;
import com.selmelia.jalvilio.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加孩子（还没有孩子账号的家长）：绑定已有孩子账号 or 创建孩子账号，下面列出已添加的孩子。
 * 调用方用 child_list 带来已有孩子的名字；绑定或创建成功后（我的孩子列表的刷新通知）从本地孩子列表重新读出。
 */
public class AddChildActivity2 extends MyChildToAddActivity {
    public static final String CHILD_LIST = "child_list";

    /**
     * Static, so it is read from DBManager once, when the class is first loaded.
     */
    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();

    private @InjectView(R.id.childListView) ListView childListView;

    private ArrayList<String> childList;
    private ArrayAdapter<String> adapter;
    // 绑定或创建孩子后收到通知刷新
    private BroadcastReceiver refershReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        childList = getIntent().getStringArrayListExtra(CHILD_LIST);
        // Without the extra, the list starts empty and fills on the first refresh broadcast.
        if (childList == null) {
            childList = new ArrayList<String>();
        }
        // The adapter shares childList, so the receiver only has to refill it and notify.
        adapter = new ArrayAdapter<String>(this, R.layout.listview_item_add_child_name, R.id.nameTv, childList);
        childListView.setAdapter(adapter);
        initReceiver();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.add_child_two;
    }

    private void initReceiver() {
        refershReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads the children of the current logined user at each broadcast; a null result
                // leaves the list empty.
                List<MyChildList> children = myChildListDao.getAllChildList(getLoginedUser().getUserId());
                childList.clear();
                if (children != null) {
                    for (MyChildList child : children) {
                        childList.add(child.getChildName());
                    }
                }
                // Without this call the ListView keeps showing the old rows.
                adapter.notifyDataSetChanged();
            }
        };
        // Registered for the activity's whole life; onDestroy unregisters it.
        ReceiverUtils.registerReceiver(this, refershReceiver, "action.refersh.my.childlist");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(this, refershReceiver);
    }

}
