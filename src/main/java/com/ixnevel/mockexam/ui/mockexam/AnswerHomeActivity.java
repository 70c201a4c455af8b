/*
 * Shows the start page of a mock-exam paper and launches a sitting of it. onCreate reads the paper
 * id, task id and paper type from the intent, builds the views with the start button off, and
 * calls requestSummary. A successful summary is stored in mAnswerHome, fills the header and the
 * parts list, and turns the button on. startExam uses mAnswerHome to decide whether the user must
 * pay first; otherwise it publishes the sitting and passes the result to TestPaperActivity.
 * baseParams supplies the fields that both requests share.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.ixnevel.corelib.core.base.PlainBaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.adapter.AnswerCategoryAdapter;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.answer.AnswerHomeEntity;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaper.TestPaperActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The start page of a mock-exam paper (route /mock_exam/activity_answer_home): the paper's name,
 * size, time and parts. "开始考试" publishes the sitting (a task) and opens the paper; a paper for
 * members only sends other users to the pay route.
 */
@Route(path = "/mock_exam/activity_answer_home")
public class AnswerHomeActivity extends PlainBaseActivity {

    /**
     * Ids from the launching intent; any of them may be null, and the requests then send an empty
     * string.
     */
    private String mPaperId;
    private String mMockTaskId;
    private String mPaperType;
    /**
     * Summary from the last successful request. It is null until then, and startExam treats null
     * as a paper that is not for members only.
     */
    private AnswerHomeEntity mAnswerHome;
    private TextView mPaperNameView;
    private TextView mPaperInfoView;
    private Button mStartButton;
    private AnswerCategoryAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_home);
        Intent intent = getIntent();
        mPaperId = intent.getStringExtra(CoreRouter.EXTRA_PAPER_ID);
        mMockTaskId = intent.getStringExtra(CoreRouter.EXTRA_MOCK_TASK_ID);
        mPaperType = intent.getStringExtra(CoreRouter.EXTRA_PAPER_TYPE);
        getToolbar(intent.getBooleanExtra(CoreRouter.EXTRA_DISPLAY_HOME_AS_UP, true), "模拟考试");

        mPaperNameView = (TextView) findViewById(R.id.paper_name);
        mPaperInfoView = (TextView) findViewById(R.id.paper_info);
        mStartButton = (Button) findViewById(R.id.btn_start_exam);
        // Off until the summary arrives, so nobody can start before the paper's member rule is
        // known.
        mStartButton.setEnabled(false);
        mStartButton.setOnClickListener(v -> startExam());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; the summary's categories are handed to it in onSuccess.
        mAdapter = new AnswerCategoryAdapter(this, null);
        recyclerView.setAdapter(mAdapter);
        requestSummary();
    }

    /**
     * A new map is built on each call, so startExam can remove and add keys without touching the
     * summary request.
     */
    private Map<String, String> baseParams() {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("paper_id", mPaperId == null ? "" : mPaperId);
        params.put("mock_task_id", mMockTaskId == null ? "" : mMockTaskId);
        return params;
    }

    private void requestSummary() {
        RetrofitRequestManager<AnswerHomeEntity> request = new RetrofitRequestManager<>(this);
        request.setSourceObservable(MoldTestRSManager.getInstance().getSummaryInfo(baseParams()));
        request.setObserverCallback(new ObserverCallback<AnswerHomeEntity>() {
            @Override
            public void onSuccess(AnswerHomeEntity data) {
                mAnswerHome = data;
                // With no paper in the summary, the header stays blank, but the list and button
                // still refresh. totalScore is cut to a whole number by the int cast (100.5 shows
                // 100), and totalTime is divided by 60 to show minutes.
                if (data.paper != null) {
                    mPaperNameView.setText(data.paper.aname);
                    mPaperInfoView.setText("共" + data.paper.totalQuestion + "题　满分" + (int) data.paper.totalScore
                            + "分　时长" + data.paper.totalTime / 60 + "分钟");
                }
                mAdapter.refreshUIAccordingToTheCorrectState(1, data.category, null);
                // The button is turned on only here, so a failed summary leaves it off for the
                // life of this screen.
                mStartButton.setEnabled(true);
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                // On failure mAnswerHome stays null and the button stays off; the user sees only
                // the list's error state and a toast with the server message.
                mAdapter.refreshUIAccordingToTheErrorState(1);
                ToastUtils.showShort(AnswerHomeActivity.this, "获取试卷失败：" + message);
            }
        });
        request.subscribe();
    }

    /**
     * A members-only paper opens for members (isVip 1) only; others go to the pay route.
     */
    private void startExam() {
        // All four conditions must hold before the user is sent to pay: a loaded summary, a paper
        // in it, vipNeed equal to 1, and a user whose isVip is not 1.
        if (mAnswerHome != null && mAnswerHome.paper != null && mAnswerHome.paper.vipNeed == 1
                && UserInfoConfigs.getInstance().getIsVip() != 1) {
            // If the pay route cannot be found (onLost), the app-wide pay callback runs when one
            // is registered; otherwise a toast says the pay page is missing.
            CoreRouter.getInstance().payActivityVipInfo(this, new RouterNavCallback() {
                @Override
                public void onLost(Postcard postcard) {
                    super.onLost(postcard);
                    if (BuildConfigs.getInstance().getPayActivityCallback() != null) {
                        BuildConfigs.getInstance().getPayActivityCallback().payActivityCallback();
                    } else {
                        ToastUtils.showShort(AnswerHomeActivity.this, "未添加支付页面");
                    }
                }
            });
            // A non-member on a members-only paper never reaches the publish request.
            return;
        }
        // The button goes off and a loading dialog shows while publishing, so repeated taps do not
        // send repeated requests. Both callbacks undo this.
        mStartButton.setEnabled(false);
        DialogUtils.showLoadingDialog(this, "正在获取信息，请稍后...");
        Map<String, String> fields = baseParams();
        // The token is taken out of the form fields here because formPublishPager takes it as a
        // separate argument.
        fields.remove("access-token");
        fields.put("paper_type", mPaperType == null ? "" : mPaperType);
        RetrofitRequestManager<PublishEntity> request = new RetrofitRequestManager<>(this);
        request.setSourceObservable(MoldTestRSManager.getInstance().formPublishPager(
                BuildConfigs.getInstance().getAccessToken(), fields));
        request.setObserverCallback(new ObserverCallback<PublishEntity>() {
            @Override
            public void onSuccess(PublishEntity data) {
                DialogUtils.closeLoadingDialog();
                mStartButton.setEnabled(true);
                // The returned PublishEntity travels with the paper id to the test screen, which
                // reads its taskId for the paper request and for each submission.
                TestPaperActivity.startActivity(AnswerHomeActivity.this, mPaperId, data);
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                DialogUtils.closeLoadingDialog();
                mStartButton.setEnabled(true);
                ToastUtils.showShort(AnswerHomeActivity.this, "开始考试失败：" + message);
            }
        });
        request.subscribe();
    }
}
