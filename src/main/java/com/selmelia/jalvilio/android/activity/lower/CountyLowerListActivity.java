/*
 * Lists county-level child units for a parent id chosen at launch and opens the section list for
 * the tapped county. initViews reads the cityId extra and two source flags from the launching
 * intent. cityPowerValue selects the passed city id as the parent, mainPowerValue selects the
 * logged-in user's school id, and with neither flag set no request is sent. getCountyList then
 * runs a BaseHttpTask whose callbacks parse the JSON into Power entries, fill ListAdapter, or show
 * the empty or reload panel and register a connectivity receiver. Each retry path repeats the same
 * flag check to pick the parent id.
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
 * 获取区县列表
 *
 */
public class CountyLowerListActivity extends BaseActivity
{
    /**
     * These views are bound by id through InjectView and are read in initViews right after
     * setContentView, so they must be filled by then.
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
     * Replaced by a fresh adapter on every successful load.
     */
    private ListAdapter listAdapter = null;
    @InjectView(R.id.no_msg_result)
    private LinearLayout noResult;

    private RotateAnimation animation;
    private RotateAnimationUtil util;

    /**
     * Created inside the fail callback by initReceiver and released in onDestroy.
     */
    private BroadcastReceiver networkReceiver;
    private Map<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * Intent extra key for the parent city id; CityLowerActivity puts its row's level id under the
     * same "cityId" string.
     */
    public static final String CITYID = "cityId";

    private String cityId;
    /**
     * Source flags read from the intent, both false when absent; cityValue is checked first, so if
     * both are true the passed city id wins.
     */
    private boolean cityValue, mainValue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);
        this.initViews();
    }

    public void initViews()
    {
        this.title.setText("选择区县/直属");
        this.title.setVisibility(View.VISIBLE);
        this.returnBtn.setVisibility(View.VISIBLE);

        this.returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CountyLowerListActivity.this.finish();
            }
        });

        // Rotation from 0 to 360 degrees, attached to the loading icon.
        util = new RotateAnimationUtil();
        animation = util.getRotateAnimation(0.0F, 360.0F);
        loadIcon.setAnimation(animation);
        // 读取跳转时传入的市ID和来源标志
        Intent i = getIntent();
        cityId = i.getStringExtra(CITYID);
        cityValue = i.getBooleanExtra("cityPowerValue", false);
        mainValue = i.getBooleanExtra("mainPowerValue", false);
        // Example: when the city list launches this screen with cityPowerValue true, the request
        // uses dataOption "2" and the passed city id as parentId.
        if (cityValue)
        { // 如果是由 选择市跳转过来
            this.getCountyList("2", cityId);
        }
        else
        {
            // A mainPowerValue launch uses the logged-in user's school id as the parent instead;
            // with neither flag set the screen sends no request.
            if (mainValue)
            {
                this.getCountyList("2", this.getLoginedUser().getSchoolId());
            }
        }

    }

    /**
     * 获取区县列表
     */
    public void getCountyList(final String dataOption, final String parentId)
    {
        // The spinner is shown here, so retry handlers only have to hide the reload panel before
        // calling back in.
        this.loading.setVisibility(View.VISIBLE);
        BaseHttpTask getCountyTast = new BaseHttpTask(this, false);
        AsyncTaskSuccessCallback callback = new AsyncTaskSuccessCallback()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result)
            {
                // Unchecked cast of the task's result object; a null list renders as zero rows
                // through getCount.
                List<Power> powers = (List<Power>) result.getObject();
                loading.setVisibility(View.GONE);
                // Each success builds a new adapter over the returned list, which replaces any
                // rows already shown.
                listAdapter = new ListAdapter(CountyLowerListActivity.this, powers);
                subscriptionListView.setAdapter(listAdapter);
            }
        };
        getCountyTast.setAsyncTaskSuccessCallback(callback);

        AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results result)
            {

                // Case choice: when isFailure() is false and a network is present, the
                // empty-result panel is shown; otherwise the reload panel is shown for a retry.
                if (!result.isFailure() && ContextUtils.hasNetwork(CountyLowerListActivity.this))
                {
                    noResult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
                else
                {
                    reload.setVisibility(View.VISIBLE);
                    noResult.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    // getCountyList is only reached when one of the flags is set, so the same
                    // check here sends the request again with the original parent id.
                    loadAginBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            reload.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);
                            if (cityValue)
                            {
                                getCountyList("2", cityId);
                            }
                            else if (mainValue)
                            {
                                getCountyList("2", getLoginedUser().getSchoolId());
                            }
                        }
                    });
                }
                // The receiver is created and registered on every failure, so later connectivity
                // changes reach showNetWorkStatus.
                initReceiver();
                registerReceiver();
            }
        };

        getCountyTast.setAsyncTaskFailCallback(failCallback);

        AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonData) throws JSONException
            {
                // Turns the JSON reply into a list of Power entries; a JSONException propagates
                // out of the callback to the task.
                return JsonEntityUtils.getPowerList(jsonData);
            }
        };
        getCountyTast.setAsyncTaskDataCallback(dataCallback);

        // Parameters go to execute in this order: the login ticket, the request URL, then the form
        // map.
        Params param1 = new Params(this.getLoginedUser().getTicket());
        // Same child unit list endpoint as the city screen; only dataOption and parentId differ.
        String httpUrl = this.getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        // parentId comes from the caller, either the passed city id or the user's school id.
        paramsMap.put("parentId", parentId);
        Params param3 = new Params(paramsMap);
        getCountyTast.execute(param1, param2, param3);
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
        LinearLayout no_msg_result;
    }

    /**
     * 私有类：列表数据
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
            // Recycling: a tagged convertView is reused; otherwise a row is inflated and its
            // holder stored as the tag, so the view lookups run once per inflated row.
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
                viewHolder.no_msg_result = (LinearLayout) convertView.findViewById(R.id.no_msg_result);

                convertView.setTag(viewHolder);
            }

            final Power power = this.powerList.get(position);
            viewHolder.levelNameText.setText(power.getLevelName());

            // Every row opens SectionsPowerListActivity with its level id and name, the user's
            // data option and countryGo set to true; unlike the city screen, there is no branching
            // on the name.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(CountyLowerListActivity.this, SectionsPowerListActivity.class);
                    intent.putExtra("countryItemId", power.getLevelId());
                    intent.putExtra("countryItemName", power.getLevelName());
                    intent.putExtra("classDataOpition", getLoginedUser().getDataOption());
                    intent.putExtra("countryGo", true);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * 创建网络状态广播接收器
     */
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
     * Example: offline with rows listed, the reload panel is hidden; offline with no rows, the
     * panel appears and its button only shows a toast; back online with no rows, the button is
     * rebound to retry.
     */
    private void showNetWorkStatus(boolean isNetWorkAvailable)
    {
        if (!isNetWorkAvailable)
        {
            this.loading.setVisibility(View.GONE);
            // getChildCount counts the row views attached to the list, used as a check for whether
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
                        ToastUtils.displayTextShort(CountyLowerListActivity.this, "网络不可用，请检查网络设置");
                    }
                });
            }
        }
        else
        {
            if (this.subscriptionListView.getChildCount() == 0)
            {
                // A tap hides the panel, then repeats the flag check to choose the parent id;
                // getCountyList shows the spinner itself.
                this.loadAginBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        reload.setVisibility(View.GONE);

                        if (cityValue)
                        {
                            getCountyList("2", cityId);
                        }
                        else if (mainValue)
                        {
                            getCountyList("2", getLoginedUser().getSchoolId());
                        }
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
