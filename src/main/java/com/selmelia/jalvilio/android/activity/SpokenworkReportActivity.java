/*
 * Shows a teacher's statistics report for one spoken homework: a summary block, a row of group
 * tabs and a ranked student list whose footer button loads more rows. The first load, a tab click
 * and the more button each build a BaseHttpTask with the same URL, ticket and homeworkId, parse
 * the reply through JsonEntityUtils.getWorkReport and get back a list of maps in the success
 * callback. The first map of a reply carries the summary data under "groupList" and
 * "homeworkGroupRefDto", and later maps are ranked rows. finishedMapList, hashMapList and groupId
 * are shared between these callbacks and the adapter, so the list shows whatever the latest
 * callback left in those fields. Tabs and summary are built only after the first reply arrives.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectParamThis;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.GroupRef;
import com.selmelia.jalvilio.android.entity.HomeworkGroupRef;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * getLoginedUser and setListViewHeightBasedOnChildren are not defined here and come from the
 * BaseActivity side of the hierarchy.
 */
public class SpokenworkReportActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * Receives one inflated tab per entry of the first reply's groupList, in list order.
     */
    @InjectView(R.id.groupListView)
    private LinearLayout groupListView;// 班级table分类
    @InjectView(R.id.classRank)
    private ListView classRank;// 班级表排名
    /**
     * Replaced by a new Button in initWidgits, which becomes the ranking list's footer; its text
     * switches to a loading label while a page request is running.
     */
    @InjectParamThis(value = Button.class)
    private Button moreBtn;

    @InjectView(R.id.classAvgScore)
    private TextView classAvgScore;// 班级平均分
    @InjectView(R.id.comNum)
    private TextView comNum;// 完成情况
    @InjectView(R.id.nameHigh)
    private TextView nameHigh;// 姓名/分数
    @InjectView(R.id.nameLow)
    private TextView nameLow;// 姓名/分数
    @InjectView(R.id.moreSixty)
    private TextView moreSixty;// 六十分以上几个
    @InjectView(R.id.moreEighty)
    private TextView moreEighty;// 八十分以上几个
    @InjectView(R.id.moreNinty)
    private TextView moreNinty;// 九十分以上几个
    @InjectView(R.id.contentScroll)
    private ScrollView contentScroll;

    private SpokenworkClassRankAdapter spokenworkClassRankAdapter;

    /**
     * The adapter's rows: index 0 is the summary entry of the current group's first reply,
     * followed by every ranked row loaded so far; paging appends to it and a tab click replaces
     * it.
     */
    private List<HashMap<String, Object>> finishedMapList = new ArrayList<HashMap<String, Object>>();// 所有的数据

    /**
     * The latest full reply from the first load or a tab click; setAdapter, setSelector and getSum
     * all read its index 0, so it must be non-empty before they run.
     */
    private List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();

    private String homeworkId;// 作业Id

    /**
     * Set only by setSelector to the selected tab's group id; it stays empty until the first reply
     * is handled.
     */
    private String groupId = "";

    private final Handler handler = new Handler();

    /**
     * Tab labels kept in the same order as groupList, so setSelector can index them by tab
     * position.
     */
    private final ArrayList<TextView> textViews = new ArrayList<TextView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_spoken_report);

        // Created before initWidgits because the request callbacks started there notify it.
        spokenworkClassRankAdapter = new SpokenworkClassRankAdapter(this);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("作业统计");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Sent with every request on this screen; if the launching Intent lacks the extra the
        // value is null.
        homeworkId = getIntent().getStringExtra("homeworkId");

        // With fromHead true the paging condition below is false, so the first request carries no
        // messageId or getNewer.
        final boolean fromHead = true;
        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {

                // The cast relies on getWorkReport returning a list of maps whose index 0 holds
                // groupList and homeworkGroupRefDto, which setAdapter reads next.
                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

                finishedMapList.addAll(mapList);

                // hashMapList now points at the same reply the rows were copied from, so
                // setAdapter builds the tabs and summary from its first entry.
                hashMapList = mapList;
                setAdapter();
                spokenworkClassRankAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(classRank);

                // Posted with a short delay rather than run at once, so the scroll happens after
                // the list resize just requested and leaves the screen at the summary block.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.smoothScrollTo(0, 0);
                    }
                }, 10);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {

                ToastUtils.displayTextShort(SpokenworkReportActivity.this, "请求失败，请重试！");

            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject responseJson) throws JSONException {
                return JsonEntityUtils.getWorkReport(responseJson);
            }
        });

        Params ticketParams = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/studyReport.htm";

        Params urlParams = new Params(httpUrl);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("homeworkId", homeworkId);
        // Sent empty because no tab is selected until this reply is handled and setSelector(0)
        // runs.
        paramsMap.put("groupId", "");

        if (finishedMapList != null && !finishedMapList.isEmpty() && !fromHead) {
            paramsMap.put("messageId", (String) finishedMapList.get(finishedMapList.size() - 1).get("id"));
            paramsMap.put("getNewer", "false");
        }

        Params mapParams = new Params(paramsMap);

        task.execute(ticketParams, urlParams, mapParams);

        moreBtn = new Button(this);

        moreBtn.setText("更多...");
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        moreBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                moreBtn.setText("加载中...");

                // fromHead false enables the paging parameters below whenever rows have been
                // loaded.
                final boolean fromHead = false;

                final LoginedUser loginedUser = getLoginedUser();
                BaseHttpTask task = new BaseHttpTask(SpokenworkReportActivity.this, false);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void successCallback(Results result) {

                        List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

                        // Only the ranked rows after the response's leading summary entry are
                        // appended, so index 0 stays the only summary entry, which getView skips.
                        if (mapList.size() > 1) {
                            finishedMapList.addAll(mapList.subList(1, mapList.size()));
                        }
                        spokenworkClassRankAdapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(classRank);

                        moreBtn.setText("更多...");

                        // A reply with at most the summary entry means no further rows; for
                        // example a one-map reply appends nothing and shows the no-more toast.
                        if (mapList.size() <= 1) {

                            com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(SpokenworkReportActivity.this, "没有更多信息了");
                        }

                    }
                });

                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results result) {

                        ToastUtils.displayTextShort(SpokenworkReportActivity.this, "请求失败，请重试！");

                    }
                });

                task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject responseJson) throws JSONException {
                        return JsonEntityUtils.getWorkReport(responseJson);
                    }
                });

                Params ticketParams = new Params(getLoginedUser().getTicket());
                String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/studyReport.htm";

                Params urlParams = new Params(httpUrl);

                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("ticket", loginedUser.getTicket());
                paramsMap.put("homeworkId", homeworkId);
                paramsMap.put("groupId", groupId);
                // messageId is the "id" of the last entry in finishedMapList; with 11 entries
                // (summary plus 10 rows) it is the 11th entry's id, and with only the summary
                // loaded it is the summary's id.
                if (finishedMapList != null && !finishedMapList.isEmpty() && !fromHead) {
                    paramsMap.put("messageId", (String) finishedMapList.get(finishedMapList.size() - 1).get("id"));
                    paramsMap.put("getNewer", "false");
                }

                Params mapParams = new Params(paramsMap);

                task.execute(ticketParams, urlParams, mapParams);

            }
        });

        moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
        // Footers must be added before setAdapter on older Android versions, and here setAdapter
        // is called only later, from the first reply.
        classRank.addFooterView(moreBtn);

    }

    /**
     * Order matters: getTab fills textViews before setSelector(0) indexes them, and selecting tab
     * 0 also sets groupId for the more button and later requests.
     */
    private void setAdapter() {

        getTab(hashMapList.get(0).get("groupList"));

        setSelector(0);

        getSum();

        classRank.setAdapter(spokenworkClassRankAdapter);

    }

    /**
     * Inflates one tab per GroupRef; clicking a tab selects it, drops the loaded rows and reloads
     * the report for that group from the head.
     */
    private void getTab(Object object) {

        List<GroupRef> groupRefs = (List<GroupRef>) object;
        for (int i = 0; i < groupRefs.size(); i++) {
            LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            final TextView tabName = (TextView) tabLayout.findViewById(R.id.tabTextView);
            tabName.setText(groupRefs.get(i).getGroupName());
            final int id = i;
            tabLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // setSelector runs first so groupId already holds this tab's id when paramsMap
                    // is built below.
                    setSelector(id);

                    // The old rows are dropped so the reply starts a new list whose index 0 is
                    // this group's summary; the adapter reads the field and sees the new list.
                    finishedMapList = new ArrayList<HashMap<String, Object>>();

                    final boolean fromHead = true;

                    final LoginedUser loginedUser = getLoginedUser();
                    BaseHttpTask task = new BaseHttpTask(SpokenworkReportActivity.this, false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void successCallback(Results result) {

                            List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

                            finishedMapList.addAll(mapList);

                            hashMapList = new ArrayList<HashMap<String, Object>>();

                            // The summary block is rebuilt from this group's reply, while the tabs
                            // built from the first reply stay as they are.
                            hashMapList = mapList;

                            getSum();

                            // Re-setting the adapter and then notifying and resizing on the next
                            // turn of the main thread's queue makes the list redraw with the new
                            // group's rows at the right height.
                            classRank.setAdapter(spokenworkClassRankAdapter);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    spokenworkClassRankAdapter.notifyDataSetChanged();
                                    setListViewHeightBasedOnChildren(classRank);
                                }
                            });

                        }
                    });

                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results result) {
                            ToastUtils.displayTextShort(SpokenworkReportActivity.this, "请求失败，请重试！");
                        }
                    });

                    task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject responseJson) throws JSONException {
                            return JsonEntityUtils.getWorkReport(responseJson);
                        }
                    });

                    Params ticketParams = new Params(getLoginedUser().getTicket());
                    String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/studyReport.htm";

                    Params urlParams = new Params(httpUrl);

                    Map<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("ticket", loginedUser.getTicket());
                    paramsMap.put("homeworkId", homeworkId);
                    paramsMap.put("groupId", groupId);
                    if (finishedMapList != null && !finishedMapList.isEmpty() && !fromHead) {
                        paramsMap.put("messageId", (String) finishedMapList.get(finishedMapList.size() - 1).get("id"));
                        paramsMap.put("getNewer", "false");
                    }

                    Params mapParams = new Params(paramsMap);
                    task.execute(ticketParams, urlParams, mapParams);
                }
            });
            groupListView.addView(tabLayout);
            textViews.add(tabName);
        }
    }

    /**
     * Highlights tab id and resets all others to the plain style, walking the groupList in
     * hashMapList's first entry, so textViews must hold at least that many labels.
     */
    public void setSelector(int id) {

        List<GroupRef> groupRefs = (List<GroupRef>) hashMapList.get(0).get("groupList");
        for (int i = 0; i < groupRefs.size(); i++) {
            if (id == i) {
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
                groupId = groupRefs.get(id).getGroupId();
            } else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }

    }

    /**
     * Fills the summary block from the homeworkGroupRefDto in hashMapList's first entry; a blank
     * highest or lowest user name shows a placeholder instead of name/score.
     */
    private void getSum() {
        Object object = hashMapList.get(0).get("homeworkGroupRefDto");
        HomeworkGroupRef groupRefs = (HomeworkGroupRef) object;

        classAvgScore.setText(groupRefs.getAvgScoretr());
        // Shown as finished count over total, e.g. 18 of 25 gives "18/25".
        comNum.setText(groupRefs.getFinishedNum() + "/" + groupRefs.getTotalNum());

        // 最高分与最低分

        if (!Validators.isEmpty(groupRefs.getHighestUserName())) {
            nameHigh.setText(groupRefs.getHighestUserName() + "/" + groupRefs.getHighestScoretr());
        } else {
            nameHigh.setText("无");
        }

        if (!Validators.isEmpty(groupRefs.getLowestUserName())) {
            nameLow.setText(groupRefs.getLowestUserName() + "/" + groupRefs.getLowestScoretr());
        } else {
            nameLow.setText("无");
        }

        // 人数
        moreSixty.setText(groupRefs.getMoreSixtyScoreNum() + "");
        moreEighty.setText(groupRefs.getMoreEightyScoreNum() + "");
        moreNinty.setText(groupRefs.getMoreNintyScoreNum() + "");
    }

    /**
     * Reads the outer finishedMapList field directly rather than a copy, so appending to it or
     * reassigning it changes what the list shows once notifyDataSetChanged runs.
     */
    private class SpokenworkClassRankAdapter extends BaseAdapter {
        private final List<View> viewList = new ArrayList<View>();

        private final Context context;

        public SpokenworkClassRankAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {

            // One fewer than the list size because index 0 is the summary entry; for example 11
            // entries give 10 ranked rows.
            return finishedMapList != null ? finishedMapList.size() - 1 : 0;

        }

        @Override
        public Object getItem(int position) {
            // Returns the raw entry at position, without the one-entry shift that getView applies.
            return finishedMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 第一项是汇总数据，排名从第二项开始
            Map<String, Object> map = finishedMapList.get(position + 1);

            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_work_report_adapt, null);
                viewHolder.rankNum = (TextView) convertView.findViewById(R.id.rankNum);
                viewHolder.realname = (TextView) convertView.findViewById(R.id.realname);
                viewHolder.score = (TextView) convertView.findViewById(R.id.score);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // viewList records the view last returned for each position; it grows only when
            // position equals its current size, otherwise the slot at position is overwritten.
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }

            viewHolder.rankNum.setText((String) map.get("rank"));
            viewHolder.realname.setText((String) map.get("name"));
            // A finishedStatus of "1" shows the unfinished label in the score column in place of a
            // score.
            if ("1".equals(map.get("finishedStatus"))) {
                viewHolder.score.setText("未完成");
            } else {
                viewHolder.score.setText((String) map.get("score"));
            }
            return convertView;

        }
    }

    /**
     * Holds the three row TextViews in the row's tag so recycled rows skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        TextView rankNum;

        TextView realname;

        TextView score;
    }
}
