/*
 * Shows a teacher's exam list for each of the logged-in user's classes, with one tab per class and
 * a list that supports pull-to-refresh and load-more. init wires the return button and a first-use
 * notice. When classes exist, init then builds the tabs through getTab, selects the first through
 * setSelector and loads its exams through getGradeTask. getGradeTask posts the user id and the
 * selected class id to the exam list endpoint. Its callbacks replace or extend examList and
 * rebuild or refresh the adapter, depending on the event type. The shared index field, written
 * only by setSelector, decides which class each request and adapter label uses.
 */
package com.selmelia.jalvilio.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.ScoreMangerAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.Exam;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ScoreManageFaActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.groupTabsForScore)
    private LinearLayout groupTabs;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.scoreList)
    private AutoListView scoreListview;
    @InjectView(R.id.no_result_layout)
    private RelativeLayout no_result_layout;

    private ScoreMangerAdapter scoreAdapter;

    /**
     * Tab label views in the same order as classList; setSelector walks both with one loop, so the
     * two lists must stay the same length.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();

    //班级列表
    private List<Clazz> classList = new ArrayList<Clazz>();

    //考试列表
    private List<Exam> examList = new ArrayList<Exam>();

    /**
     * index is the position in classList of the selected tab, written only by setSelector.
     */
    private int index,currentIndex;

    @InjectView(R.id.scoreFirstNotice)
    private LinearLayout scoreFirstNotice;

    @InjectView(R.id.cancleScore)
    private Button cancleScore;

    /**
     * Read from the notice store under "scoreFirst"; it is true once the user has dismissed the
     * first-use notice and false while the notice must still be shown.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score_manage_fa);
        scoreListview.setNoDataMessageImage("暂无成绩单");
        // Only a null class list shows the no-result layout; an empty list hides it, and init then
        // returns before any tab is built or any request is made.
        classList = getLoginedUser().getClassList();
        if (null != classList) {
            no_result_layout.setVisibility(View.GONE);
        } else {
            no_result_layout.setVisibility(View.VISIBLE);
        }
        init();
    }

    private void init() {
        title.setText("考试成绩单");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ScoreManageFaActivity.this.finish();
            }
        });

        // While the stored flag is false, the notice overlay is shown and the tabs and the list
        // are set not enabled, focusable or clickable until cancleScore restores them.
        isFirst = getNoticeDB().getBooleanValue("scoreFirst");
        if (!isFirst) {
            scoreFirstNotice.setVisibility(View.VISIBLE);
            groupTabs.setEnabled(false);
            groupTabs.setFocusable(false);
            groupTabs.setClickable(false);

            scoreListview.setEnabled(false);
            scoreListview.setFocusable(false);
            scoreListview.setClickable(false);
        } else {
            scoreFirstNotice.setVisibility(View.GONE);
        }

        cancleScore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                groupTabs.setEnabled(true);
                groupTabs.setFocusable(true);
                groupTabs.setClickable(true);

                scoreListview.setEnabled(true);
                scoreListview.setFocusable(true);
                scoreListview.setClickable(true);

                scoreFirstNotice.setVisibility(View.GONE);
                // Storing true keeps the notice hidden on later launches, because init reads this
                // same key.
                getNoticeDB().setBooleanValue("scoreFirst", true);
            }
        });
        // Without classes there is no groupId to send and no tab to select, so the tabs, the first
        // load and the list listeners are all skipped.
        if (null == classList || classList.size() == 0) {
            return;
        }
        // getTab must run before setSelector, which styles the labels getTab adds to textViews;
        // setSelector(0) also sets index for the first request.
        getTab();
        setSelector(0);
        // 0 is the first-load event: the request carries no eventType, and the callbacks build a
        // new adapter.
        getGradeTask(0);
        scoreListview.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                getGradeTask(EventTypeEnum.PAGE_UP.getValue());
            }
        });
        scoreListview.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getGradeTask(EventTypeEnum.PAGE_DOWN.getValue());
            }
        });
    }

    /**
     * Loads one page of exams for the class at index; eventType is PAGE_UP for load-more,
     * PAGE_DOWN for refresh, or 0 for a first load after a tab change. The callbacks read index
     * and examList as they are when they run, not as they were when the call was made.
     */
    private void getGradeTask(final int eventType) {
        BaseHttpTask scoreListTask = new BaseHttpTask(this, false);
        scoreListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                ArrayList<Exam> exams = (ArrayList<Exam>) result.getObject();
                // A refresh ends with examList holding only the exams just fetched.
                if(eventType == EventTypeEnum.PAGE_DOWN.getValue()){
                    examList.clear();
                    exams.addAll(examList);
                    examList = exams;
                    scoreAdapter.notifyDataSetChanged(examList, classList.get(index).getName());
                    scoreListview.onRefreshComplete();
                }else if(eventType == EventTypeEnum.PAGE_UP.getValue()){
                    // Load-more appends the page, and setResultSize gets only this page's size,
                    // not the size of the whole list.
                    examList.addAll(exams);
                    scoreAdapter.notifyDataSetChanged(examList, classList.get(index).getName());
                    scoreListview.onLoadComplete();
                    scoreListview.setResultSize(exams.size());
                }else{
                    // Any other event type, 0 in practice, builds a fresh adapter so the label
                    // shows the name of the class now selected.
                    examList = exams;
                    scoreAdapter = new ScoreMangerAdapter(ScoreManageFaActivity.this, getLoginedUser(), examList, classList.get(index).getName());
                    scoreListview.setAdapter(scoreAdapter);
                    scoreListview.setResultSize(exams.size());
                }
                // This runs after every branch, so onRefreshComplete is also called after
                // load-more and first loads.
                scoreListview.onRefreshComplete();
            }
        });
        scoreListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure, load-more reports zero results. A first load (0) shows an empty list
                // through a new adapter, so the previous class's exams disappear. Any other type,
                // refresh in practice, only ends the refresh.
                if(eventType == EventTypeEnum.PAGE_UP.getValue()){
                    scoreListview.onLoadComplete();
                    scoreListview.setResultSize(0);
                }else if(eventType == 0){
                    examList = new ArrayList<Exam>();
                    scoreAdapter = new ScoreMangerAdapter(ScoreManageFaActivity.this, getLoginedUser(), examList, classList.get(index).getName());
                    scoreListview.setAdapter(scoreAdapter);
                    scoreListview.setResultSize(0);
                }else {
                    scoreListview.onRefreshComplete();
                }
            }
        });
        scoreListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // The parsed result becomes result.getObject(), which successCallback casts to
                // ArrayList<Exam>.
                return JsonEntityUtils.getGradeListByClassId(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        // The URL is the website config's base URL followed by the fixed exam list path.
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/exam/teaExamList.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        long salt = 0,creationTime = 0;
        Exam exam ;
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            //刷新
            if (examList.size() != 0) {
                exam = examList.get(0);
            }
        } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
            //加载更多
            if (examList.size() != 0) {
                exam = examList.get(examList.size() - 1);
                if (null != exam) {
                    salt = exam.getSendTime().getTime();
                    creationTime = exam.getCreationTime().getTime();
                }
            }
            // Load-more pages by the last exam's send time and creation time in milliseconds. With
            // an empty list or a null last entry, both are sent as "0".
            paramsMap.put("salt", salt+"");
            paramsMap.put("creationTimpstamp", creationTime+"");
        }
        // A first load (0) sends no eventType, and refresh sends eventType without salt, so in
        // both cases the server also gets only userId and groupId.
        if (eventType != 0) {
            paramsMap.put("eventType", eventType + "");
        }
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("groupId", classList.get(index).getId());
        Params param3 = new Params(paramsMap);
        scoreListTask.execute(param1, param2, param3);
    }

    /**
     * Inflates one tab per class in classList order and adds each label to textViews, so the
     * positions line up for setSelector.
     */
    private void getTab() {
        for (int i = 0; i < classList.size(); i++) {
           LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item,
                    null);
            TextView tabName = (TextView) tabLayout.findViewById(R.id.tabTextView);
            tabName.setText(classList.get(i).getName());
            // Copied into a final local so each listener keeps its own tab position.
            final int id = i;
            tabLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // setSelector updates index first, so the label name and the request below use
                    // the clicked class; setLoadFull(false) resets the list's load-full state for
                    // the new class.
                    setSelector(id);
                    scoreListview.setLoadFull(false);
                    // The adapter is null until a first load has finished either way; creating it
                    // here gives notifyDataSetChanged a target before getGradeTask(0) replaces it.
                    if(scoreAdapter == null){
                        scoreAdapter = new ScoreMangerAdapter(ScoreManageFaActivity.this, getLoginedUser(), examList, classList.get(index).getName());
                    }
                    scoreAdapter.notifyDataSetChanged(examList, classList.get(index).getName());
                    getGradeTask(0);
                }
            });

            groupTabs.addView(tabLayout);
            textViews.add(tabName);
        }
    }

    /**
     * 设置当前选择项
     *
     * @param id
     */
    public void setSelector(int id) {
        // Highlights the tab at id with the skin drawable and green text, and resets the rest.
        // index changes only when id is inside classList: with three classes, setSelector(2) sets
        // index to 2; with two classes, it leaves index unchanged and highlights no tab.
        for (int i = 0; i < classList.size(); i++) {
            if (id == i) {
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
                index = id;
            } else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
