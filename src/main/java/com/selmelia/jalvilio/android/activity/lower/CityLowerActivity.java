/*
 * Shows the logged-in user's city-level child units as a tappable list and sends each tap to the
 * next screen. initViews sets up the header and spinner, then calls getCityList. getCityList
 * builds a BaseHttpTask with three callbacks: its data callback turns the JSON reply into Power
 * entries, its success callback puts them in a new ListAdapter, and its fail callback shows either
 * the empty-result panel or the reload panel. The fail callback also creates and registers a
 * connectivity receiver, and showNetWorkStatus rebinds the reload button according to whether the
 * list has rows; onDestroy unregisters that receiver.
 */
package com.selmelia.jalvilio.android.activity.lower;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取管辖学校的列表（市）
 *
 */
public class CityLowerActivity extends BaseActivity
{
    /**
     * Fields marked InjectView are bound to layout views by id; initViews dereferences them right
     * after setContentView, so they must be filled by then.
     */
    @InjectView(R.id.reload)
    private RelativeLayout reload;
    @InjectView(R.id.loadAginBtn)
    private Button loadAginBtn;
    @InjectView(R.id.loading)
    private RelativeLayout loading;
    @InjectView(R.id.loadIcon)
    private ImageView loadIcon;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;
    /**
     * Replaced by a fresh adapter on every successful load rather than updated in place.
     */
    private ListAdapter listAdapter = null;
    @InjectView(R.id.no_msg_result)
    private LinearLayout noResult;

    /**
     * Rotation from 0 to 360 degrees, built by RotateAnimationUtil and attached to the loading
     * icon in initViews.
     */
    private RotateAnimation animation;
    private RotateAnimationUtil util;

    /**
     * Built by initReceiver inside the fail callback, so it stays unset until a request has
     * failed.
     */
    private BroadcastReceiver networkReceiver;
    private Map<String, Object> dataMap = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);
        this.initViews();
    }

    public void initViews()
    {
        this.title.setText("选择市");
        this.title.setVisibility(View.VISIBLE);
        this.returnBtn.setVisibility(View.VISIBLE);

        this.returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CityLowerActivity.this.finish();
            }
        });

        util = new RotateAnimationUtil();
        animation = util.getRotateAnimation(0.0F, 360.0F);
        loadIcon.setAnimation(animation);
        // First load; every call to getCityList in this class passes "1" as dataOption.
        this.getCityList("1");
    }

    /**
     * 获取管辖学校的列表（市）
     */
    public void getCityList(final String dataOption)
    {
        // The spinner is shown here, so a retry handler only has to hide the reload panel before
        // calling back in.
        this.loading.setVisibility(View.VISIBLE);
        BaseHttpTask getCityTast = new BaseHttpTask(this, false);
        AsyncTaskSuccessCallback callback = new AsyncTaskSuccessCallback()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result)
            {
                // Unchecked cast of the task's result object; a null list still renders, because
                // getCount then reports zero rows.
                List<Power> powers = (List<Power>) result.getObject();

                loading.setVisibility(View.GONE);

                // Each success builds a new adapter over the returned list, which replaces any
                // rows already shown.
                listAdapter = new ListAdapter(CityLowerActivity.this, powers);
                subscriptionListView.setAdapter(listAdapter);

            }
        };
        getCityTast.setAsyncTaskSuccessCallback(callback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results result)
            {

                // Case choice: when result.isFailure() is false and the device has a network, the
                // empty-result panel is shown; when isFailure() is true or there is no network,
                // the reload panel is shown so the user can retry.
                if (!result.isFailure() && ContextUtils.hasNetwork(CityLowerActivity.this))
                {
                    noResult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
                else
                {
                    noResult.setVisibility(View.GONE);
                    reload.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                    // Retry hides the reload panel, shows the spinner and sends the same request
                    // again with dataOption "1".
                    loadAginBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            reload.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            getCityList("1");
                        }
                    });
                }
                // The receiver is created and registered on every failure, in either branch, so
                // later connectivity changes drive showNetWorkStatus.
                initReceiver();
                registerReceiver();
            }
        };

        getCityTast.setAsyncTaskFailCallback(failCallback);

        AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonData) throws JSONException
            {
                // Turns the raw JSON reply into a list of Power entries; a JSONException thrown
                // here propagates out of the callback to the task.
                return JsonEntityUtils.getPowerList(jsonData);
            }
        };
        getCityTast.setAsyncTaskDataCallback(dataCallback);

        // Three parameters go to execute in this order: the login ticket, the request URL, then
        // the form map.
        Params param1 = new Params(this.getLoginedUser().getTicket());
        // The URL is the user's configured base URL with the child unit list path appended.
        String httpUrl = this.getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        // parentId is the logged-in user's school id, so the list holds the units under that id.
        paramsMap.put("parentId", this.getLoginedUser().getSchoolId());
        Params param3 = new Params(paramsMap);
        getCityTast.execute(param1, param2, param3);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * 私有类：列表条目
     *
     */
    private static class ViewHolder
    {
        LinearLayout itemLayout;
        TextView levelNameText;
        View line;
    }

    /**
     * 私有类：适配器
     *
     */
    private class ListAdapter extends BaseAdapter
    {
        private Context context;
        private List<Power> powerList;

        public ListAdapter(Context context, List<Power> powerList)
        {
            this.context = context;
            this.powerList = powerList;
        }

        @Override
        public int getCount()
        {
            // A null list yields zero rows instead of a NullPointerException in size().
            return (null == powerList) ? 0 : powerList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Recycling: a convertView that carries a ViewHolder tag is reused; otherwise a new
            // row is inflated and its holder stored as the tag, so findViewById runs once per
            // inflated row.
            ViewHolder viewHolder = null;

            if (convertView != null)
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (viewHolder == null)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
                viewHolder.levelNameText = (TextView) convertView.findViewById(R.id.nameTitle);
                viewHolder.line = convertView.findViewById(R.id.custom_divider);

                convertView.setTag(viewHolder);
            }

            final Power power = this.powerList.get(position);
            viewHolder.levelNameText.setText(power.getLevelName());

            // An exact match on the level name picks the target: the "直属学校" row opens
            // SectionsPowerListActivity with dirCityId and cityGo, and every other row opens
            // CountyLowerListActivity.
            if (power.getLevelName().equals("直属学校"))
            {
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(CityLowerActivity.this, SectionsPowerListActivity.class);
                        intent.putExtra("countryItemName", power.getLevelName());
                        intent.putExtra("dirCityId", power.getLevelId());
                        intent.putExtra("cityGo", true);
                        startActivity(intent);
                    }
                });

            }
            else
            {
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(CityLowerActivity.this, CountyLowerListActivity.class);
                        // The key "cityId" matches CountyLowerListActivity.CITYID, and
                        // cityPowerValue set to true makes that screen load the units under this
                        // level id.
                        intent.putExtra("cityId", power.getLevelId());
                        intent.putExtra("classDataOpition", getLoginedUser().getDataOption());
                        intent.putExtra("cityPowerValue", true);
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }
    }

    private void initReceiver()
    {
        networkReceiver = new NetworkBroadcastReceiver(new NetworkBroadcastReceiver.NetworkCallback()
        {
            @Override
            public void callback(boolean isNetWorkAvailable)
            {
                showNetWorkStatus(isNetWorkAvailable);
            }
        });
    }

    /**
     * Example: offline with rows already listed, the reload panel is hidden and the list stays;
     * offline with no rows, the reload panel appears and its button only shows a toast; back
     * online with no rows, the button is rebound to retry the request.
     */
    private void showNetWorkStatus(boolean isNetWorkAvailable)
    {
        if (!isNetWorkAvailable)
        {
            this.loading.setVisibility(View.GONE);
            // getChildCount counts the row views attached to the list, used here to tell whether
            // any data is on screen.
            if (this.subscriptionListView.getChildCount() > 0)
            {
                this.reload.setVisibility(View.GONE);
            }
            else
            {
                this.reload.setVisibility(View.VISIBLE);

                this.loadAginBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        ToastUtils.displayTextShort(CityLowerActivity.this, "网络不可用，请检查网络设置");
                    }
                });
            }
        }
        else
        {
            if (this.subscriptionListView.getChildCount() == 0)
            {
                // The panel is not shown again here; a tap hides it, and getCityList itself shows
                // the spinner.
                this.loadAginBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        reload.setVisibility(View.GONE);

                        getCityList("1");
                    }
                });
            }

        }
    }

    private void registerReceiver()
    {
        ReceiverUtils.registerReceiver(this, networkReceiver, android.net.ConnectivityManager.CONNECTIVITY_ACTION);
    }

    private void unregisterReceiver()
    {
        ReceiverUtils.unregisterReceiver(this, networkReceiver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the connectivity receiver through ReceiverUtils once the screen is destroyed.
        this.unregisterReceiver();
    }

}
