/*
 * Shows the schools under a chosen section and parent unit, loaded from the server, and opens
 * PersonPowerListActivity for the school the user taps. onCreate calls initViews, which reads the
 * launching intent's extras and calls getSchoolList. That method sends the ticket, the request URL
 * and a dataOption/parentId/section map through BaseHttpTask. Its data callback parses the JSON
 * into Power objects, and its success callback binds them to ListAdapter. When a load fails, the
 * screen shows the reload panel or the no-result panel, then creates and registers a connectivity
 * receiver that rewires the reload button; onDestroy unregisters it.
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
 */
public class SchoolPowerListActivity extends BaseActivity
{

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;

    @InjectView(R.id.no_msg_result)
    private LinearLayout noResult;

    /**
     * Built anew on each successful load and attached to the list, so it stays null until a load
     * succeeds.
     */
    private ListAdapter listAdapter = null;

    /** 重新加载 */
    @InjectView(R.id.reload)
    private RelativeLayout reload;

    /** 加载失败后 的 再次加载按钮 控件 */
    @InjectView(R.id.loadAginBtn)
    private Button loadAginBtn;

    @InjectView(R.id.loading)
    private RelativeLayout loading;

    @InjectView(R.id.loadIcon)
    private ImageView loadIcon;

    private RotateAnimationUtil util;

    /**
     * A 0-to-360-degree rotation from RotateAnimationUtil, attached to loadIcon in initViews.
     */
    private RotateAnimation animation;

    /** 广播接收者 */
    private BroadcastReceiver networkReceiver;

    /**
     * Extra key for the chosen section's display name; initViews reads the same key into
     * sessionName as a literal.
     */
    public static final String SESSIONNAME = "sessionName";

    /**
     * Section index from the sectionItemId extra, or -1 when that extra is absent. It is sent as
     * the section request parameter and is read again from the intent when a row is tapped.
     */
    private int section;

    /**
     * Parent id from the countryItemId1 extra, sent as parentId when sectionValue is false.
     */
    private String country;

    /**
     * When true, the school list is requested under the logged-in user's school id instead of
     * country. SectionsPower1ListActivity sets it to true; SectionsPowerListActivity does not send
     * it, so it falls back to false.
     */
    private boolean sectionValue;

    private String dataOption;

    private String sessionName;

    private Map<String, Object> dataMap = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);
        initViews();
    }

    public void initViews()
    {

        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        util = new RotateAnimationUtil();

        animation = util.getRotateAnimation(0, 360);
        loadIcon.setAnimation(animation);

        Intent i = getIntent();
        // A missing extra gives -1, which is still sent to the server as section=-1.
        section = i.getIntExtra("sectionItemId", -1);
        country = i.getStringExtra("countryItemId1");
        sectionValue = i.getBooleanExtra("sectionValue", false);
        sessionName = i.getStringExtra("sessionName");

        title.setText("选择学校");

        // Picks parentId: the user's school id when sectionValue is set, otherwise country. Both
        // retry buttons repeat this same choice, so a change here must be made there too.
        if (sectionValue)
        {
            getSchoolList(section, "3", getLoginedUser().getSchoolId());
        }
        else
        {
            getSchoolList(section, "3", country);

        }

    }

    /**
     * Starts one asynchronous request for the child units under parentId. The callbacks run later
     * and change the activity's views, so whichever callback fires must hide the loading panel
     * shown here. Every caller in this class passes the literal "3" as dataOption.
     */
    public void getSchoolList(final int section, String dataOption, String parentId)
    {
        loading.setVisibility(View.VISIBLE);
        BaseHttpTask getCityTast = new BaseHttpTask(SchoolPowerListActivity.this, false);
        getCityTast
                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void successCallback(Results result)
                    {

                        // The cast relies on the data callback below returning a List of Power.
                        List<Power> powers = (List<Power>) result.getObject();
                        loading.setVisibility(View.GONE);
                        // A new adapter replaces any earlier one, so a retry that succeeds
                        // rebuilds the whole list.
                        listAdapter = new ListAdapter(SchoolPowerListActivity.this, powers);
                        subscriptionListView.setAdapter(listAdapter);

                    }

                });

        getCityTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                // If the result is marked as a failure, or the device has no network now, the
                // retry panel is shown. Any other failure shows the no-result panel instead.
                if (result.isFailure() || !ContextUtils.hasNetwork(SchoolPowerListActivity.this))
                {
                    // 没有数据的提示
                    noResult.setVisibility(View.GONE);
                    // 重新加载的提示
                    reload.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    // This retry repeats the parentId choice from initViews and keeps the section
                    // argument of this call.
                    loadAginBtn.setOnClickListener(new OnClickListener()
                    {

                        @Override
                        public void onClick(View view)
                        {
                            reload.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);

                            if (sectionValue)
                            {
                                getSchoolList(section, "3", getLoginedUser().getSchoolId());
                            }
                            else
                            {
                                getSchoolList(section, "3", country);

                            }
                        }
                    });

                }
                else
                {
                    noResult.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }

                // The connectivity receiver is created and registered only here, after a failed
                // load; until then networkReceiver is null.
                initReceiver();
                registerReceiver();

            }
        });

        getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject data) throws JSONException
            {
                // Turns the response JSON into Power objects. The success callback casts
                // result.getObject() to List<Power>, so the two must stay in step.
                return JsonEntityUtils.getPowerList(data);
            }
        });

        // The three Params are passed to execute in this order: session ticket, the full URL built
        // from the user's configured base URL, then the form parameters.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        paramsMap.put("parentId", parentId);
        // The section is sent as decimal text, e.g. 2 becomes "2" and an absent extra becomes
        // "-1".
        paramsMap.put("section", String.valueOf(section));
        Params param3 = new Params(paramsMap);
        // 执行
        getCityTast.execute(param1, param2, param3);

    }

    /**
     * Binds the fetched Power list to rows. getItem and getItemId return placeholders, so rows are
     * built only from powerList in getView.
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
            // A null list shows zero rows instead of throwing.
            return powerList == null ? 0 : powerList.size();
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
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View viewView = convertView;
            ViewHolder holder = null;
            // A recycled row is reused only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and tagged, so findViewById runs once per inflated row.
            if (convertView != null)
            {
                holder = (ViewHolder)convertView.getTag();
            }
            if (holder == null)
            {
                viewView = LayoutInflater.from(context).inflate(
                        R.layout.listview_item_class_circle, null);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout)viewView.findViewById(R.id.itemLayout);
                holder.nameText = (TextView)viewView.findViewById(R.id.nameTitle);
                holder.line = viewView.findViewById(R.id.custom_divider);
                viewView.setTag(holder);
            }
            final Power power = powerList.get(position);
            holder.nameText.setText(power.getLevelName());

            // The listener is set again on every bind and replaces the one left from the row's
            // previous position, so the captured power always matches the text shown.
            holder.itemLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = getIntent();
                    // Reads the section from the intent again into the activity field before
                    // passing it on as sectionItemId1.
                    section = i.getIntExtra("sectionItemId", -1);
                    Intent intent = new Intent(SchoolPowerListActivity.this,
                            PersonPowerListActivity.class);
                    // Passes PersonPowerListActivity the tapped level's name and id, the schoolgo
                    // flag and the section.
                    intent.putExtra("schoolName", power.getLevelName());
                    intent.putExtra("schoolgo", true);
                    intent.putExtra("schoolItemId", power.getLevelId());
                    intent.putExtra("sectionItemId1", section);
                    startActivity(intent);

                }
            });

            return viewView;
        }

    }

    private static class ViewHolder
    {
        LinearLayout itemLayout;

        TextView nameText;

        View line;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Wraps showNetWorkStatus in a NetworkCallback. It only builds the receiver; registerReceiver
     * must be called afterwards.
     */
    private void initReceiver()
    {
        // 创建接收者的实例
        networkReceiver = new NetworkBroadcastReceiver(new NetworkCallback()
        {
            @Override
            public void callback(boolean currentNetWorkStatus)
            {
                showNetWorkStatus(currentNetWorkStatus);
            }
        });
    }

    /**
     * Rewires the reload panel after a connectivity change, based on whether the ListView has any
     * row views on screen. Offline with no rows: the panel is shown and its button only shows a
     * toast. Online with no rows: the button hides the panel and fetches again. This method never
     * starts a load by itself.
     */
    private void showNetWorkStatus(boolean currentNetWorkStatus)
    {
        if (!currentNetWorkStatus)
        {
            // 未获取到网络
            loading.setVisibility(View.GONE);
            // 列表里是否已有数据显示出来
            if (subscriptionListView.getChildCount() > 0)
            {
                // 界面已经获取到数据，就不显示了
                reload.setVisibility(View.GONE);
            }
            else
            {
                // 显示重新加载
                reload.setVisibility(View.VISIBLE);
                loadAginBtn.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        ToastUtils.displayTextShort(SchoolPowerListActivity.this, "网络不可用，请检查网络设置");

                    }
                });
            }
        }
        else
        {
            // The panel's visibility is left unchanged here; only its button is rewired, and this
            // retry does not show the loading view.
            if (subscriptionListView.getChildCount() == 0)
            {
                loadAginBtn.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        reload.setVisibility(View.GONE);
                        if (sectionValue)
                        {
                            getSchoolList(section, "3", getLoginedUser().getSchoolId());
                        }
                        else
                        {
                            getSchoolList(section, "3", country);

                        }
                    }
                });

            }

        }
    }

    // 注册广播
    private void registerReceiver()
    {
        // Registers networkReceiver for ConnectivityManager.CONNECTIVITY_ACTION broadcasts.
        ReceiverUtils.registerReceiver(this, networkReceiver, ConnectivityManager.CONNECTIVITY_ACTION);
    }

    // 注销广播
    private void unregisterReceiver()
    {
        ReceiverUtils.unregisterReceiver(this, networkReceiver);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // networkReceiver is still null here if no load has failed, because it is created only in
        // the fail callback.
        unregisterReceiver();
    }

}
