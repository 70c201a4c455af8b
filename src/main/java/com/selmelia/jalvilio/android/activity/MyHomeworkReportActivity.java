/*
 * Shows a child's homework report card as an auto-loading list, one row per homework with title,
 * score, subject, time and rank. The first request is sent without a cursor. Each later load sends
 * the last held row's id as messageId with getNewer false, and every returned page is appended to
 * the one map list the inner adapter reads. Tapping a row opens the ranking screen for marked
 * homework and otherwise only shows a notice. The user id comes from the launching intent, goes
 * with every request and is passed on to the ranking screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.HomeWorkSubjectEnum;
import com.selmelia.jalvilio.android.enums.HomeworkStatusEnum;
import com.selmelia.jalvilio.android.enums.HomeworkTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyHomeworkReportActivity extends BaseActivity {

    @InjectView(R.id.homeworkReportList)
    private AutoListView homeworkReportList;
    /**
     * One growing list of row maps shared by the load callbacks and the adapter; rows are only
     * appended, never cleared.
     */
    private final List<HashMap<String, Object>> myHomeworkReportMapList = new ArrayList<HashMap<String, Object>>();
    private MyHomeworkReportListAdapter myHomeworkReportListAdapter;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.childTitle)
    private TextView childTitle;

    /**
     * Read once from the launching intent's userId extra; getStringExtra gives null when the extra
     * is absent.
     */
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_homework_report);

        // The adapter must exist before initWidgits, since the first load's callback attaches it
        // to the list.
        homeworkReportList.setNoDataMessage("");
        myHomeworkReportListAdapter = new MyHomeworkReportListAdapter(this);
        initWidgits();
    }

    public void initWidgits() {
        userId = getIntent().getStringExtra("userId");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Head load; later pages come from the list's load listener with fromHead false.
        updateMyHomeworkReportList(true);
        childTitle.setVisibility(View.VISIBLE);
        childTitle.setText("成绩单");
        homeworkReportList.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                updateMyHomeworkReportList(false);
            }
        });
    }

    private void updateMyHomeworkReportList(final boolean fromHead) {
        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask myHomeworkReportTask = new BaseHttpTask(this, false);

        myHomeworkReportTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                // Cast matches the object returned by the data callback below.
                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) results.getObject();

                myHomeworkReportMapList.addAll(mapList);

                // The adapter is set on the head load only; later pages just notify the change,
                // so the scroll position is kept.
                if (fromHead) {
                    homeworkReportList.setAdapter(myHomeworkReportListAdapter);
                }
                // An empty page still finishes loading normally, reports a result size of 0 and
                // shows a no-more-data toast.
                if (mapList.isEmpty()) {
                    ToastUtils.displayTextShort(MyHomeworkReportActivity.this, "没有更多信息了");
                }
                homeworkReportList.onLoadComplete();
                homeworkReportList.setResultSize(mapList.size());
                myHomeworkReportListAdapter.notifyDataSetChanged();
            }

        });
        myHomeworkReportTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                // Failure only shows a retry toast; rows already loaded stay.
                com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(MyHomeworkReportActivity.this, "请求失败，请重试！");
            }
        });

        myHomeworkReportTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObject) throws JSONException {
                return JsonEntityUtils.getMyHomeworkReport(resultObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/reportcard.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The ticket travels both as the first task argument and as a form field.
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("userId", userId);
        // The cursor is sent only on later loads: with rows a, b, c held, messageId is c's id. A
        // head load or an empty list sends neither key.
        if (myHomeworkReportMapList != null && !myHomeworkReportMapList.isEmpty() && !fromHead) {
            paramsMap.put("messageId", (String) myHomeworkReportMapList.get(myHomeworkReportMapList.size() - 1).get("id"));
            paramsMap.put("getNewer", "false");
        }
        Params param3 = new Params(paramsMap);
        myHomeworkReportTask.execute(param1, param2, param3);
    }

    private class MyHomeworkReportListAdapter extends BaseAdapter {

        private final Context context;
        /**
         * Holds the latest row view per position: a position equal to the current size appends,
         * and a lower position replaces its entry.
         */
        private final List<View> viewList = new ArrayList<View>();

        public MyHomeworkReportListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return myHomeworkReportMapList != null ? myHomeworkReportMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return myHomeworkReportMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            LogUtils.debug("devtag", "123");
            final Map<String, Object> map = myHomeworkReportMapList.get(position);
            // Rows are inflated once and reused; the ViewHolder tag spares repeated findViewById
            // calls on recycled views.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_my_homework_report, null);
                viewHolder.homeworkTitle = (TextView) convertView.findViewById(R.id.homeworkTitle);
                viewHolder.homeworkScore = (TextView) convertView.findViewById(R.id.homeworkScore);
                viewHolder.homeworkSubject = (TextView) convertView.findViewById(R.id.homeworkSubject);
                viewHolder.homeworkTime = (TextView) convertView.findViewById(R.id.homeworkTime);
                viewHolder.homeworkRank = (TextView) convertView.findViewById(R.id.homeworkRank);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }
            final String groupId = (String) map.get("groupId");
            final String homeworkId = (String) map.get("homeworkId");
            final String homeworkTitle = (String) map.get("homeworkTitle");
            // Unboxed to int, so every row map must carry homeworkStatus.
            final int status = (Integer) map.get("homeworkStatus");
            // The listener is reset on each bind so a recycled view acts on the current row's
            // values.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only marked homework opens ReportRankingActivity, with the online type plus
                    // ids, user and title; other rows get a not-yet-marked toast.
                    if (status == HomeworkStatusEnum.HAS_MARKED.getValue()) {
                        Intent intent = new Intent();
                        intent.setClass(MyHomeworkReportActivity.this, ReportRankingActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.putExtra("type", HomeworkTypeEnum.ONLINE.getValue());
                        intent.putExtra("homeworkId", homeworkId);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("userId", userId);
                        intent.putExtra("homeworkTitle", homeworkTitle);
                        startActivity(intent);
                    } else {
                        ToastUtils.displayTextShort(MyHomeworkReportActivity.this, "该作业还未批阅");
                    }

                }
            });

            viewHolder.homeworkTitle.setText(homeworkTitle);

            Double totalScore = (Double) map.get("homeworkScore");
            // Zero prints as 0; other scores keep up to two decimals without trailing zeros, e.g.
            // 87.456 shows 87.46 and 90.0 shows 90. The map value must be a non-null Double.
            if (totalScore == 0) {
                viewHolder.homeworkScore.setText("0");
            } else {
                viewHolder.homeworkScore.setText(new DecimalFormat("#.##").format(totalScore));
            }
            String subjectStr = (String) map.get("homeworkSubject");
            // The subject code is turned into its display name through HomeWorkSubjectEnum.
            viewHolder.homeworkSubject.setText(HomeWorkSubjectEnum.getNameValue(subjectStr));

            viewHolder.homeworkTime.setText(map.get("homeworkTimeStr").toString());

            String rankNum = (String) map.get("rankNum");
            // An empty rank shows the unranked label; otherwise the prefix is added, so rank 3
            // reads 排名 3.
            viewHolder.homeworkRank.setText(Validators.isEmpty(rankNum) ? "未排名" : "排名 " + rankNum);
            return convertView;
        }

    }

    /**
     * Caches the five text views of one row; it is stored as that row view's tag.
     */
    private class ViewHolder {

        TextView homeworkTitle;
        TextView homeworkScore;
        TextView homeworkSubject;
        TextView homeworkTime;
        TextView homeworkRank;
    }

}
