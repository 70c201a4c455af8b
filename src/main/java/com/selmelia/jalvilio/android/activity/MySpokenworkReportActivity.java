/*
 * Shows the logged-in family user's spoken-homework score list and loads it one page at a time.
 * The first request runs from initWidgits. Later pages are requested when the list's load listener
 * fires or the "more" button is tapped. Each request's success callback appends the parsed rows to
 * the shared mySpokenworkReportMapList, and the inner adapter reads that list to draw each row.
 * The id of the last stored row tells the server where the next page starts. Tapping a row opens
 * the ranking screen for that homework.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.HomeworkTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口语作业成绩单
 */
public class MySpokenworkReportActivity extends BaseActivity{
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.childTitle)
    private TextView childTitle;
    @InjectView(R.id.homeworkReportList)
    private AutoListView homeworkReportList;
    private MySpokenworkReportListAdapter mySpokenworkReportListAdapter; // 成绩单listAdaper
    /**
     * Comes from the launching intent's "userId" extra. It is sent with every report request and
     * passed on to the ranking screen.
     */
    private String userId;
    @InjectParamThis(android.widget.Button.class)
    private Button moreBtn; 
    /**
     * The single backing store for the adapter. Pages are appended in arrival order and never
     * removed here, so the last element is always the oldest row loaded so far.
     */
    private final List<HashMap<String, Object>> mySpokenworkReportMapList = new ArrayList<HashMap<String, Object>>();//成绩单信息map集合
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the injected views are used, since the next line already
        // calls into homeworkReportList.
        setContentView(R.layout.my_homework_report);
        homeworkReportList.setNoDataMessage("");
        // The adapter is built before any request starts, so the success callback always has an
        // adapter ready to attach on the first response.
        mySpokenworkReportListAdapter = new MySpokenworkReportListAdapter(this);
        initWidgits();
    }
    
    public void initWidgits() {
        // Read before the first request below, because that request puts userId into its
        // parameters.
        userId = getIntent().getStringExtra("userId");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MySpokenworkReportActivity.this.finish();
            }
        });
        childTitle.setVisibility(View.VISIBLE);
        childTitle.setText("成绩单");
        
        // 获取口语作业成绩单列表
        updateMySpokenworkReportList(true);
        // The button is labelled and wired here, and its click relabels it to "加载中..." and asks
        // for the next page. The same page request is also reachable through the list's load
        // listener below.
        moreBtn = new Button(MySpokenworkReportActivity.this);
        moreBtn.setText("更多...");
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                moreBtn.setText("加载中...");
                updateMySpokenworkReportList(false);
            }
        });
        moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
        // With flag false, each load from the list continues after the last stored row instead of
        // starting over.
        homeworkReportList.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                updateMySpokenworkReportList(false);
            }
        });
    }
    
    /**
     * 获取我的口语作业成绩列表
     * @param flag 为 true 时从头获取，否则从最后一条之后获取
     */
    @SuppressWarnings("unchecked")
    private void updateMySpokenworkReportList(final boolean flag) {
        // Builds one BaseHttpTask and registers three callbacks: data parsing, success and
        // failure. It then executes the task with the ticket, the URL and the form parameters. A
        // new task is built for every page.
        final LoginedUser loginedUser = this.getLoginedUser();
        BaseHttpTask task = new BaseHttpTask(MySpokenworkReportActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // The object here is whatever dataCallback returned for this response, namely the
                // rows parsed by JsonEntityUtils.getMySpokenworkReport.
                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) results.getObject();
                // Rows are appended, not replaced, so the list holds every page fetched so far.
                mySpokenworkReportMapList.addAll(mapList);
                // The adapter is set only on the first response; later pages just notify it, so
                // the scroll position is kept.
                if (homeworkReportList.getAdapter() == null) {
                    homeworkReportList.setAdapter(mySpokenworkReportListAdapter);
                }
                // An empty page means the server has no rows older than the last one sent. The
                // rows already shown stay as they are.
                if(mapList.isEmpty()) {
                    ToastUtils.displayTextShort(MySpokenworkReportActivity.this, "没有更多信息了");
                }
                // Only this page's row count is passed, not the running total. For example, a
                // final empty page passes 0.
                homeworkReportList.setResultSize(mapList.size());
                mySpokenworkReportListAdapter.notifyDataSetChanged();
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MySpokenworkReportActivity.this, "请求失败，请重试！");
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Parsing is done in this callback, and its return value becomes
                // results.getObject() in the success callback above.
                return JsonEntityUtils.getMySpokenworkReport(jsonObject);
            }
        });

        Params param1 = new Params(this.getLoginedUser().getTicket());
        // The endpoint is the user's configured base URL followed by the fixed report path.
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/report.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        // The paging cursor is sent only when flag is false and rows already exist. For example,
        // with 20 rows stored, the "id" of row index 19 is sent as messageId with getNewer
        // "false". On the first call no cursor is sent, so the server chooses the starting rows.
        if(this.mySpokenworkReportMapList != null && !this.mySpokenworkReportMapList.isEmpty() && !flag){
            paramsMap.put("messageId", (String) this.mySpokenworkReportMapList.get(this.mySpokenworkReportMapList.size() - 1).get("id"));
            paramsMap.put("getNewer", "false");//从最旧一条信息获取
        }
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }
    
    // 成绩单viewHodler
    private class ViewHolder{
        TextView homeworkTitle;
        TextView homeworkScore; // 作业分数
        TextView homeworkSubject; // 科目
        TextView homeworkTime; // 作业日期
        TextView homeworkRank; // 排名
    }
    
    /**
     * 我的口语作业成绩单adapter
     *
     */
    private class MySpokenworkReportListAdapter extends BaseAdapter {
        private final Context context;
        private final List<View> viewList = new ArrayList<View>();

        public MySpokenworkReportListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reports 0 rather than failing if the list is null.
            return mySpokenworkReportMapList != null ? mySpokenworkReportMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mySpokenworkReportMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Map<String, Object> map = mySpokenworkReportMapList.get(position);
            ViewHolder viewHolder = null;
            // A new row view is inflated only when no recycled view is offered. Its TextViews are
            // cached in a ViewHolder on the tag, so recycled views skip the findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_my_homework_report, null);
                viewHolder.homeworkTitle = (TextView) convertView.findViewById(R.id.homeworkTitle);
                viewHolder.homeworkScore = (TextView) convertView.findViewById(R.id.homeworkScore);
                viewHolder.homeworkSubject = (TextView)convertView.findViewById(R.id.homeworkSubject);
                viewHolder.homeworkTime = (TextView)convertView.findViewById(R.id.homeworkTime);
                viewHolder.homeworkRank = (TextView)convertView.findViewById(R.id.homeworkRank);
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Keeps the view last bound at each position, appending when the position is one past
            // the end and otherwise overwriting that slot.
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }
            final String groupId = (String)map.get("groupId");
            final String homeworkId = (String)map.get("homeworkId");
            final String homeworkTitle = (String)map.get("homeworkTitle");
            
            // A fresh listener is set on every bind, capturing this row's ids and title, so a
            // recycled view never opens the ranking of the row it showed before.
            convertView.setOnClickListener(new View.OnClickListener() { // 点击显示排行榜
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(MySpokenworkReportActivity.this, ReportRankingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("type", HomeworkTypeEnum.SPOKEN_ONLINE.getValue());
                    intent.putExtra("homeworkId", homeworkId);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("homeworkTitle", homeworkTitle);
                    startActivity(intent);
                }
            });
            viewHolder.homeworkTitle.setText(homeworkTitle);
            // A zero score is shown as "0". Other scores keep at most two decimals with no
            // trailing zeros, for example 87.456 becomes "87.46" and 90.0 becomes "90".
            Double totalScore = (Double)map.get("homeworkScore");//总得分
            if(totalScore.doubleValue() == 0){
                viewHolder.homeworkScore.setText("0");
            }else{
                DecimalFormat df = new DecimalFormat("#.##");
                viewHolder.homeworkScore.setText(df.format(totalScore));
            }
            // 不显示科目和日期
            viewHolder.homeworkSubject.setVisibility(View.GONE);
            viewHolder.homeworkTime.setVisibility(View.GONE);
            String rankNum = (String)map.get("rankNum");//获取排名
            // An empty or missing rank is shown as "未排名", otherwise for example "排名 3".
            viewHolder.homeworkRank.setText(Validators.isEmpty(rankNum) ? "未排名" : "排名 " + rankNum);
            return convertView;
        }
    }
}
