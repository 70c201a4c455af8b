/*
 * Shows a list of child units for the school id and section passed in the launching intent, and
 * opens PersonPowerListActivity for a tapped row. onCreate calls initViews, which reads the extras
 * and calls getDirectlySchoolList. That method runs a BaseHttpTask whose data callback parses the
 * JSON into Power objects, whose success callback fills the list, and whose failure callback shows
 * either an empty-result panel or a reload panel. On failure it also registers a connectivity
 * receiver, whose callback reworks the reload button. onDestroy unregisters that receiver.
 */
package com.selmelia.jalvilio.android.activity.lower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Power;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ReceiverUtils;
import com.selmelia.jalvilio.android.util.RotateAnimationUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.NetworkBroadcastReceiver;
import com.selmelia.jalvilio.android.view.NetworkBroadcastReceiver.NetworkCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择学校
 * 
 */
public class DirectlySchoolPowerListActivity extends BaseActivity {
    /**
     * PARENTID holds the same key string, "schooId", that initViews reads with a literal.
     */
    public static final String PARENTID = "schooId";
    public static final String SESSIONNAME = "sessionName";
    @InjectView(R.id.loadIcon)
    private ImageView loadIcon;
    private RotateAnimationUtil util;
    private RotateAnimation animation;
    private ListAdapter listAdapter = null;
    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;

    @InjectView(R.id.loading)
    private RelativeLayout loading;
    @InjectView(R.id.reload)
    private RelativeLayout reload;
    @InjectView(R.id.loadAginBtn)
    private Button loadAginBtn;
    private Map<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * Kept as fields so the reload buttons and row clicks can reuse the values from the launching
     * intent.
     */
    private String section;
    private String schooId;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.no_msg_result)
    private LinearLayout noResult;
    /**
     * Created and registered only in the failure callback, not in onCreate.
     */
    private BroadcastReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);
        initViews();
    }

    public void initViews() {
        title.setText("选择学校");
        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Builds a 0 to 360 degree rotation for the loading spinner icon.
        util = new RotateAnimationUtil();
        animation = util.getRotateAnimation(0, 360);
        loadIcon.setAnimation(animation);

        Intent intent = this.getIntent();
        // A missing extra gives null, which is put into the request map unchanged.
        section = intent.getStringExtra("sectionPowerIdDir");
        schooId = intent.getStringExtra("schooId");
        // Every request from this activity, including each retry, passes "4" as dataOption.
        getDirectlySchoolList(section, "4", schooId);

    }

    /**
     * Shows the loading panel, then posts to childUnitList.htm under the logged-in user's etoh
     * URL. The request carries dataOption, parentId (the schooId value) and section, and the
     * callbacks below update the screen.
     */
    public void getDirectlySchoolList(final String section, String dataOption,
            final String schooId) {
        loading.setVisibility(View.VISIBLE);
        BaseHttpTask getCityTast = new BaseHttpTask(
                DirectlySchoolPowerListActivity.this, false);
        getCityTast
                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Results result) {
                        @SuppressWarnings("unchecked")
                        List<Power> cList = (List<Power>) result.getObject();
                        loading.setVisibility(View.GONE);

                        // Each successful load builds a new adapter, replacing any earlier one.
                        listAdapter = new ListAdapter(
                                DirectlySchoolPowerListActivity.this, cList);
                        subscriptionListView.setAdapter(listAdapter);
                    }
                });
        getCityTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // If the result is not flagged as a failure and the device is online, the server
                // answered with nothing, so the empty panel shows. Otherwise the reload panel
                // shows and its button refetches.
                if (!result.isFailure()
                        && ContextUtils
                                .hasNetwork(DirectlySchoolPowerListActivity.this)) {
                    noResult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                } else {
                    noResult.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    // The retry hides reload and shows the spinner before refetching with the
                    // stored section and schooId.
                    loadAginBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            reload.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            getDirectlySchoolList(section, "4", schooId);
                        }
                    });
                }

                // Runs on both branches, so every failure builds a fresh receiver and registers
                // it.
                initReceiver();
                registerReceiver();

            }
        });
        getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                // Parses the raw JSON response into the Power list that the success callback
                // receives.
                return JsonEntityUtils.getPowerList(result);
            }
        });

        // The task takes its arguments in this order: ticket, URL, parameter map.
        Params ticket = new Params(getLoginedUser().getTicket());
        String actionUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/group/2/childUnitList.htm";
        Params actionUrlParam = new Params(actionUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        paramsMap.put("parentId", schooId);
        paramsMap.put("section", section);
        Params paramsitem = new Params(paramsMap);
        getCityTast.execute(ticket, actionUrlParam, paramsitem);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Wraps showNetWorkStatus as the callback that NetworkBroadcastReceiver calls with the
     * connectivity state.
     */
    private void initReceiver() {
        networkReceiver = new NetworkBroadcastReceiver(
                new NetworkCallback() {
                    @Override
                    public void callback(boolean isNetworkConnected) {
                        showNetWorkStatus(isNetworkConnected);
                    }
                });
    }

    /**
     * When offline, this hides the spinner and shows the reload panel only if the list is empty.
     * The button then only shows a toast saying the network is unavailable. When online with an
     * empty list, the button hides the panel and refetches, but the panel's visibility is not
     * changed here.
     */
    private void showNetWorkStatus(boolean isNetworkConnected) {
        if (!isNetworkConnected) {
            loading.setVisibility(View.GONE);
            // getChildCount counts the row views attached to the ListView, so a loaded but empty
            // list counts as zero.
            if (subscriptionListView.getChildCount() > 0) {
                reload.setVisibility(View.GONE);
            } else {
                reload.setVisibility(View.VISIBLE);
                loadAginBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        ToastUtils.displayTextShort(
                                DirectlySchoolPowerListActivity.this, "网络不可用，请检查网络设置");
                    }
                });
            }

        } else {
            if (subscriptionListView.getChildCount() == 0) {
                loadAginBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        reload.setVisibility(View.GONE);
                        getDirectlySchoolList(section, "4", schooId);
                    }
                });
            }
        }

    }

    private void registerReceiver() {
        // Listens for ConnectivityManager.CONNECTIVITY_ACTION broadcasts with the current
        // networkReceiver.
        ReceiverUtils.registerReceiver(
                DirectlySchoolPowerListActivity.this, networkReceiver,
                ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private void unregisterReceiver() {
        ReceiverUtils.unregisterReceiver(
                DirectlySchoolPowerListActivity.this, networkReceiver);
    }

    /**
     * Caches a row's child views in its tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout itemLayout;
        TextView t1;
        View line;
    }

    /**
     * Binds each Power to a row that shows its level name and opens the next screen when tapped.
     */
    private class ListAdapter extends BaseAdapter {

        /**
         * The context.
         */
        private Context context;
        private List<Power> powerList;

        public ListAdapter(Context c, List<Power> list) {
            context = c;
            powerList = list;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows instead of throwing.
            return powerList == null ? 0 : powerList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }

            if (holder == null) {
                // Inflates with no parent, so the row is not attached here; the ListView attaches
                // the returned view.
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_class_circle, null);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout) convertView
                        .findViewById(R.id.itemLayout);
                holder.t1 = (TextView) convertView.findViewById(R.id.nameTitle);
                holder.line = convertView.findViewById(R.id.custom_divider);
                convertView.setTag(holder);
            }

            // Indexes powerList directly, without going through getItem.
            final Power power = powerList.get(position);

            holder.t1.setText(power.getLevelName());
            // The listener is replaced on every bind, so a recycled row always opens the Power it
            // currently shows.
            holder.itemLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes the level name and id as the school, the schoolgo flag set to true,
                    // and this screen's section under sectionItemId1.
                    Intent intent = new Intent(
                            DirectlySchoolPowerListActivity.this,
                            PersonPowerListActivity.class);
                    intent.putExtra("schoolName", power.getLevelName());
                    intent.putExtra("schoolgo", true);
                    intent.putExtra("schoolItemId", power.getLevelId());
                    intent.putExtra("sectionItemId1", section);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the most recently created receiver through ReceiverUtils.
        unregisterReceiver();
    }

}
