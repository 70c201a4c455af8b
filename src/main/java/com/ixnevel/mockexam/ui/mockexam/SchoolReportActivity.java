/*
 * Shows the results of one finished sitting. The task id comes in through the intent, either from
 * startActivity or from the route. requestTranscript sends it with the access token to fetch the
 * transcript. On success the header shows the user's score over the whole-number total, plus the
 * paper name, and the shared adapter lists each part with its score. A failure puts the list into
 * its error state and shows a toast.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.base.PlainBaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.AnswerCategoryAdapter;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.answer.AnswerHomeEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * The score report of a sitting (route /mock_exam/activity_school_report): the total score and
 * the score of each part.
 */
@Route(path = "/mock_exam/activity_school_report")
public class SchoolReportActivity extends PlainBaseActivity {

    /**
     * The sitting whose report is fetched; null is sent as an empty string.
     */
    private String mMockTaskId;
    private TextView mScoreView;
    private TextView mSummaryView;
    private AnswerCategoryAdapter mAdapter;

    /**
     * Opens the report of a sitting just finished (the task the paper was sat under).
     */
    public static void startActivity(Activity activity, String mockTaskId) {
        Intent intent = new Intent(activity, SchoolReportActivity.class);
        intent.putExtra(CoreRouter.EXTRA_MOCK_TASK_ID, mockTaskId);
        // Always asks for the up arrow, which is also the value onCreate falls back to when the
        // route leaves it out.
        intent.putExtra(CoreRouter.EXTRA_DISPLAY_HOME_AS_UP, true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_report);
        mMockTaskId = getIntent().getStringExtra(CoreRouter.EXTRA_MOCK_TASK_ID);
        getToolbar(getIntent().getBooleanExtra(CoreRouter.EXTRA_DISPLAY_HOME_AS_UP, true), "成绩单");
        mScoreView = (TextView) findViewById(R.id.report_score);
        mSummaryView = (TextView) findViewById(R.id.report_summary);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AnswerCategoryAdapter(this, null);
        recyclerView.setAdapter(mAdapter);
        requestTranscript();
    }

    private void requestTranscript() {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("mock_task_id", mMockTaskId == null ? "" : mMockTaskId);
        RetrofitRequestManager<AnswerHomeEntity> request = new RetrofitRequestManager<>(this);
        request.setSourceObservable(MoldTestRSManager.getInstance().getTranscriptInfo(params));
        request.setObserverCallback(new ObserverCallback<AnswerHomeEntity>() {
            @Override
            public void onSuccess(AnswerHomeEntity data) {
                if (data.paper != null) {
                    // The total is cast to int, so a myScore of 85 with a totalScore of 100.0
                    // reads "85 / 100". myScore is shown exactly as the server sends it.
                    mScoreView.setText(data.paper.myScore + " / " + (int) data.paper.totalScore);
                    mSummaryView.setText(data.paper.aname);
                }
                // Here each part carries a score, so the adapter adds the score line that stays
                // blank on the answer home.
                mAdapter.refreshUIAccordingToTheCorrectState(1, data.category, null);
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                // On failure the header keeps its layout text; only the list state and the toast
                // change.
                mAdapter.refreshUIAccordingToTheErrorState(1);
                ToastUtils.showShort(SchoolReportActivity.this, "获取成绩失败：" + message);
            }
        });
        request.subscribe();
    }
}
