/*
 * Shows a teacher's statistics for one homework, taken from the intent extra "homeworkId". It
 * fetches a report from the server's studyReport.htm endpoint and fills the summary text views, a
 * row of group tabs and two lists from the result. Every response is a list of maps: element 0
 * carries "groupList" and "homeworkGroupRefDto", the last element carries
 * "homeworkQlibCountDtoList", and the elements in between are ranking rows. hashMapList holds the
 * latest response and feeds the tabs and summary, while finishedMapList gathers rows for both
 * adapters, which read that field on every call. Clicking a tab sets groupId through setSelector,
 * then refetches that group's report and resets the row list; the "更多..." button pages further
 * rows onto it.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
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
import com.selmelia.jalvilio.android.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 作业统计页面
 */
public class HomeworkReportActivity extends BaseActivity {
    /**
     * Rows read by both adapters. The initial load and the "更多..." button append to this list; a
     * tab click replaces it with a new list before its request, so the adapters see the new
     * contents on their next refresh.
     */
    private List<HashMap<String, Object>> finishedMapList = new ArrayList<HashMap<String, Object>>();
    /**
     * Latest response, whose element 0 supplies the tab list and summary. getTab, setSelector and
     * getSum all index element 0, so this list must be non-empty before any of them runs.
     */
    private List<HashMap<String, Object>> hashMapList = new ArrayList<HashMap<String, Object>>();
    private HomeworkClassRankAdapter homeworkClassRankAdapter;
    private AnswerRankAdapter answerRankAdapter;
    @InjectView(R.id.classRank)
    private ListView classRank;
    @InjectView(R.id.comNum)
    private TextView comNum;//完成人数
    @InjectView(R.id.avgTime)
    private TextView avgTime;//平均用时
    @InjectView(R.id.classAvgScore)
    private TextView classAvgScore;//班级平均分
    @InjectView(R.id.fullMarkRate)
    private TextView fullMarkRate;//优秀
    @InjectView(R.id.middleMarkRate)
    private TextView middleMarkRate;//良好
    @InjectView(R.id.bottomMarkRate)
    private TextView bottomMarkRate;//及格
    @InjectView(R.id.lowMarkRate)
    private TextView lowMarkRate;//不及格
    @InjectView(R.id.nameHigh)
    private TextView nameHigh;//最高人
    @InjectView(R.id.nameLow)
    private TextView nameLow;//最低人
    @InjectView(R.id.answerRankLv)
    private MyListView answerRankLv;
    @InjectView(R.id.contentScroll)
    private ScrollView contentScroll;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectParamThis(Button.class)
    private Button moreBtn;
    /**
     * Built while the activity object is constructed, so posted runnables run on that thread's
     * looper, which is where view changes are allowed.
     */
    private final Handler handler = new Handler();
    @InjectView(R.id.groupListView)
    private LinearLayout groupListView;
    /**
     * Tab labels in the same order as the groups in "groupList"; setSelector indexes this list and
     * that list with the same i.
     */
    private final ArrayList<TextView> textViews = new ArrayList<TextView>();
    /**
     * Stays "" until setSelector picks a tab. After that, the tab and paging requests send it as
     * "groupId", while the first request always sends "".
     */
    private String groupId = "";
    private String homeworkId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_work_report);
        homeworkClassRankAdapter = new HomeworkClassRankAdapter(this);
        answerRankAdapter = new AnswerRankAdapter(this);
        initWidgits();
    }

    private void initWidgits() {
        // 标题
        title.setText("作业统计");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

         // Read before any request is built, because all three request paths send this id.
         homeworkId = getIntent().getStringExtra("homeworkId");
        // Because this is true, the paging branch below is skipped, so the first request never
        // carries "messageId" and starts from the head.
        final boolean fromHead = true;
        final LoginedUser loginedUser = getLoginedUser();
        // 从服务器获取统计数据
        final BaseHttpTask taskkk = new BaseHttpTask(this, false);
        taskkk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The list returned by JsonEntityUtils.getWorkReport in the data callback, in the
                // element-0 / rows / last-element layout.
                final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();
                finishedMapList.addAll(mapList);
                hashMapList = mapList;
                // Must run after hashMapList is set, because it builds the tabs and summary from
                // element 0 of that list.
                setAdapter();
                homeworkClassRankAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(classRank);

                // The 10 ms delay lets the new rows and list height be laid out before the scroll
                // view returns to the top; scrolling at once could act on the old layout.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        contentScroll.smoothScrollTo(0, 0);
                    }
                }, 10);
            }
        });
        taskkk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(HomeworkReportActivity.this, "请求失败，请重试！");
            }
        });
        taskkk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getWorkReport(jsonObject);
            }
        });
        // The three Params are passed in this order: ticket, full URL, then the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String tmpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/studyReport.htm";
        Params param2 = new Params(tmpUrl);

        final HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", "");
        // The paging form: send the "id" of the last gathered element and ask for older entries
        // ("getNewer" false).
        if (finishedMapList != null && !finishedMapList.isEmpty() && !fromHead) {
            paramsMap.put("messageId", (String) finishedMapList.get(finishedMapList.size() - 1).get("id"));
            paramsMap.put("getNewer", "false");
        }
        Params param3 = new Params(paramsMap);
        taskkk.execute(param1, param2, param3);

        // 此处设置“更多...”按钮 ------ 始 ------
        moreBtn = new Button(this);
        moreBtn.setText("更多...");
        moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
        // Fetches the next page for the current group and appends it to finishedMapList; no new
        // tabs or summary are built.
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 显示加载中
                moreBtn.setText("加载中...");
                // Unlike the first request, this is false, so the request carries the last
                // element's "id" whenever rows exist.
                final boolean fromHead = false;
                final LoginedUser loginedUser = getLoginedUser();
                // 从服务器获取统计数据
                final BaseHttpTask taskkk = new BaseHttpTask(HomeworkReportActivity.this, false);
                taskkk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results result) {
                        final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();
                        // The whole page, including its element-0 and last-element entries, goes
                        // onto the existing rows.
                        finishedMapList.addAll(mapList);
                        moreBtn.setText("更多...");
                        // A response with at most one element holds no new ranking rows, so the
                        // user is told that nothing more exists.
                        if (mapList.size() <= 1) {
                            com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(HomeworkReportActivity.this,
                                    "没有更多信息了");
                        }
                        homeworkClassRankAdapter.notifyDataSetChanged();
                    }
                });
                taskkk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results result) {
                        ToastUtils.displayTextShort(HomeworkReportActivity.this, "请求失败，请重试！");
                    }
                });
                taskkk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                        return JsonEntityUtils.getWorkReport(jsonObject);
                    }
                });
                Params param1 = new Params(getLoginedUser().getTicket());
                String tmpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/studyReport.htm";
                Params param2 = new Params(tmpUrl);

                final HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("ticket", loginedUser.getTicket());
                paramsMap.put("homeworkId", homeworkId);
                // The group chosen by the last setSelector call, so paging stays within the
                // selected tab.
                paramsMap.put("groupId", groupId);
                if (finishedMapList != null && !finishedMapList.isEmpty() && !fromHead) {
                    paramsMap.put("messageId", (String) finishedMapList.get(finishedMapList.size() - 1).get("id"));
                    paramsMap.put("getNewer", "false");
                }
                Params param3 = new Params(paramsMap);
                taskkk.execute(param1, param2, param3);
            }
        });
        // 此处设置“更多...”按钮 ------ 末 ------
        moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
    }

    /**
     * Runs once per first load. The order matters: getTab must fill textViews before
     * setSelector(0) indexes it, and setSelector(0) sets groupId to the first group's id before
     * any tab or paging request uses it.
     */
    private void setAdapter() {
        getTab(hashMapList.get(0).get("groupList"));
        setSelector(0);
        getSum();
        classRank.setAdapter(homeworkClassRankAdapter);
        answerRankLv.setAdapter(answerRankAdapter);
    }

    /**
     * Fills the summary from the "homeworkGroupRefDto" entry of element 0. For every rate and for
     * the highest and lowest student, an empty value shows "无" in place of a number.
     */
    private void getSum() {
        HomeworkGroupRef groupRefs = (HomeworkGroupRef) hashMapList.get(0).get("homeworkGroupRefDto");
        classAvgScore.setText(groupRefs.getAvgScoretr());
        avgTime.setText(groupRefs.getAvgUsedSecond());
        // Shows checked / finished / total; for example, 12 checked, 20 finished and 30 total
        // reads "12/20/30".
        comNum.setText(groupRefs.getCheckedNum() + "/" + groupRefs.getFinishedNum() + "/" + groupRefs.getTotalNum());
        if (!Validators.isEmpty(groupRefs.getFullMarkRate())) {
            fullMarkRate.setText(groupRefs.getFullMarkRate() + "%");
        } else {
            fullMarkRate.setText("无");
        }
        if (!Validators.isEmpty(groupRefs.getMiddleMarkRate())) {
            middleMarkRate.setText(groupRefs.getMiddleMarkRate() + "%");
        } else {
            middleMarkRate.setText("无");
        }
        if (!Validators.isEmpty(groupRefs.getBottomMarkRate())) {
            bottomMarkRate.setText(groupRefs.getBottomMarkRate() + "%");
        } else {
            bottomMarkRate.setText("无");
        }
        if (!Validators.isEmpty(groupRefs.getLowMarkRate())) {
            lowMarkRate.setText(groupRefs.getLowMarkRate() + "%");
        } else {
            lowMarkRate.setText("无");
        }

        if (!Validators.isEmpty(groupRefs.getHighestUserName())) {
            // Name and score are joined with "/", for example "Li/98" for a student named Li with
            // 98.
            nameHigh.setText(groupRefs.getHighestUserName() + "/" + groupRefs.getHighestScoretr());
        } else {
            nameHigh.setText("无");
        }
        if (!Validators.isEmpty(groupRefs.getLowestUserName())) {
            nameLow.setText(groupRefs.getLowestUserName() + "/" + groupRefs.getLowestScoretr());
        } else {
            nameLow.setText("无");
        }
    }

    /**
     * Builds one tab from R.layout.tab_item for each GroupRef, in list order, and adds it to
     * groupListView. The label views are added to textViews in the same order, so tab i and
     * textViews.get(i) match.
     */
    private void getTab(Object object) {
        List<GroupRef> groupRefs = (List<GroupRef>) object;

        for (int i = 0; i < groupRefs.size(); i++) {
            LinearLayout tab = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            TextView tabName = (TextView) tab.findViewById(R.id.tabTextView);
            tabName.setText(groupRefs.get(i).getGroupName());

            // The loop index copied into a final local, so each listener keeps its own tab
            // position.
            final int id = i;
            tab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Called first because it sets groupId, which the request below reads; sending
                    // before selecting would fetch the previous group.
                    setSelector(id);

                    Params params = new Params();
                    params.setObject(getLoginedUser());
                    // A new list replaces the old rows, so this group's result is not added to the
                    // previous group's rows.
                    finishedMapList = new ArrayList<HashMap<String, Object>>();
                    // Stays true so the request starts from the head of this group's data, with no
                    // "messageId".
                    final boolean fromHead = true;
                    final LoginedUser loginedUser = getLoginedUser();
                    // 从服务器获取统计数据
                    final BaseHttpTask taskkk = new BaseHttpTask(HomeworkReportActivity.this, false);
                    taskkk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results result) {
                            final List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();
                            finishedMapList.addAll(mapList);
                            hashMapList = new ArrayList<HashMap<String, Object>>();
                            hashMapList = mapList;
                            // Only the summary and the two lists are refreshed here. The tabs
                            // built by getTab are kept, since calling getTab again would append a
                            // second set of tabs.
                            getSum();
                            homeworkClassRankAdapter.notifyDataSetChanged();
                            // Both adapters read finishedMapList, which now holds only this
                            // group's response, so both lists are refreshed.
                            answerRankAdapter.notifyDataSetChanged();
                            setListViewHeightBasedOnChildren(classRank);
                        }
                    });
                    taskkk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results result) {
                            ToastUtils.displayTextShort(HomeworkReportActivity.this, "请求失败，请重试！");
                        }
                    });
                    taskkk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            return JsonEntityUtils.getWorkReport(jsonObject);
                        }
                    });
                    Params param1 = new Params(getLoginedUser().getTicket());
                    String tmpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/studyReport.htm";
                    Params param2 = new Params(tmpUrl);

                    final HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("ticket", loginedUser.getTicket());
                    paramsMap.put("homeworkId", homeworkId);
                    paramsMap.put("groupId", groupId);
                    if (finishedMapList != null && !finishedMapList.isEmpty() && !fromHead) {
                        paramsMap.put("messageId", (String) finishedMapList.get(finishedMapList.size() - 1).get("id"));
                        paramsMap.put("getNewer", "false");
                    }
                    Params param3 = new Params(paramsMap);
                    taskkk.execute(param1, param2, param3);
                }
            });
            groupListView.addView(tab);
            textViews.add(tabName);

        }
    }

    /**
     * Loops over the groups of element 0. The chosen index gets the bottom-border drawable and
     * green text from the skin resources and its groupId is stored; every other tab goes
     * transparent with black text. An id outside the range styles all tabs as unselected and
     * leaves groupId unchanged.
     */
    public void setSelector(int id) {
        List<GroupRef> groupRefs = (List<GroupRef>) hashMapList.get(0).get("groupList");
        for (int i = 0, len = groupRefs.size(); i < len; i++) {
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
     * Holds the three text views of R.layout.inbox_work_report_adapt. Both adapters inflate that
     * layout and fill the same three columns with different fields.
     */
    private static class ViewHolder {
        TextView rankNum;
        TextView realname;
        TextView score;
    }

    /**
     * 作业排行适配器
     */
    private class HomeworkClassRankAdapter extends BaseAdapter {

        /**
         * Holds the latest view handed out for each position.
         */
        private final List<View> viewList = new ArrayList<View>();
        private final Context context;

        public HomeworkClassRankAdapter(Context context) {
            this.context = context;
        }

        /**
         * Leaves out the non-row entry at each end. For example, five elements give a count of 3,
         * and rows are read from indices 1 to 3.
         */
        @Override
        public int getCount() {
            return finishedMapList != null ? finishedMapList.size() - 2 : 0;
        }

        @Override
        public Object getItem(int position) {
            return finishedMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // The +1 skips element 0, so position 0 shows the first ranking row.
            Map<String, Object> map = finishedMapList.get(position + 1);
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

            // A position equal to the current size appends; a smaller one replaces the view stored
            // for that position.
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }

            viewHolder.rankNum.setText((String) map.get("rank"));
            viewHolder.realname.setText((String) map.get("name"));
            // Shows the score only when "finishedStatus" equals "2"; otherwise the score column
            // shows the "finishedStatusStr" text.
            if ("2".equals(map.get("finishedStatus"))) {
                viewHolder.score.setText((String) map.get("score"));
            } else {
                viewHolder.score.setText((String) map.get("finishedStatusStr"));
            }
            return convertView;
        }
    }

    /**
     * 答题排行适配器
     */
    private class AnswerRankAdapter extends BaseAdapter {

        private List<HashMap<String, Object>> list = null;
        private final Context context;
        private final List<View> viewList = new ArrayList<View>();

        public AnswerRankAdapter(Context context) {
            this.context = context;
        }

        /**
         * Counts the entries of "homeworkQlibCountDtoList" in the last element of finishedMapList
         * and caches that list in the field. getView reads the cached list, so it relies on the
         * list view calling getCount before getView.
         */
        @Override
        public int getCount() {
            // Stays 0 when there are no rows or the last element has no list, so the list shows
            // nothing.
            int size = 0;
            if (finishedMapList != null && !finishedMapList.isEmpty()) {
                list = (List<HashMap<String, Object>>) finishedMapList.get(finishedMapList.size() - 1).get("homeworkQlibCountDtoList");
                if (list != null && list.size() > 0) {
                    size = list.size();
                }
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Reads from the list cached by getCount, so entries from the last count call are
            // shown even if finishedMapList has changed since.
            Map<String, Object> map = list.get(position);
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

            // Same bookkeeping as the other adapter: append at the end position, otherwise
            // replace.
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }
            // Fills the three columns with the order number, type name and error count.
            viewHolder.rankNum.setText((String) map.get("aorder"));
            viewHolder.realname.setText((String) map.get("typeName"));
            viewHolder.score.setText((String) map.get("errorNum"));
            return convertView;
        }
    }
}
