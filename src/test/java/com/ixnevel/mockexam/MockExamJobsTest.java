/*
 * Before each test, the module server is started, a ticket is opened for the student, and its
 * token is stored both in BuildConfigs for the screens and in a field for direct requests. Audio
 * recording is granted, and the file downloader's service is bound within the test process so
 * question audio can download. The first test answers the paper on the real exam screen, feeding
 * the microphone a fixed signal for the read-aloud stage, and reads the score from the report. The
 * retry test breaks one question's audio path and waits for the retry dialog. The wrong-choice
 * test starts the paper through the UI and then submits answers directly with the exam screen's
 * request.
 */
package com.ixnevel.mockexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;
import com.ixnevel.mockexam.ui.mockexam.testpaper.TPDatasAnalysisController;
import com.ixnevel.mockexam.ui.mockexam.testpaper.TestPaperActivity;
import com.ixnevel.mockexam.utils.JsonUtils;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.selmelia.jalvilio.android.JobsTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mock exam against the stand-in modules' server: a paper is started from its start page and answered on the
 * exam screen (its audio downloaded through the bound download service, the reading recorded and scored), and the
 * report shows the score; a wrong choice, submitted as the exam screen sends it, scores nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MockExamJobsTest extends JobsTestBase {

    private String token;

    @Before
    public void setUp() throws Exception {
        startModuleServer();
        JSONObject student = server.store().usersByLoginName("wangxiaoming").get(0);
        token = server.store().openTicket(student.getString("userId"));
        // The exam screens read the token from BuildConfigs. The field copy is for the requests
        // this class sends itself.
        BuildConfigs.getInstance().setAccessToken(token);
        // Without this grant, the read-aloud stage could not open the microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the downloader's service, bound as the system binds it (its own binder, in this process)
        Class<? extends Service> downloads = FileDownloadService.SeparateProcessService.class;
        Intent bind = new Intent(app, downloads);
        // Creates the service and takes the binder it returns for this intent.
        Service service = Robolectric.buildService(downloads, bind).create().get();
        // Any bindService to this component name now gets that binder back, without a separate
        // process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, downloads), service.onBind(bind));
        // in this one process the service's snapshots go straight to the app's side, as its first download set it
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }

    @After
    public void clearMicrophone() {
        // Clears the microphone source so later tests do not read this test's samples.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void paperIsAnsweredOnTheExamScreenAndScored() throws Exception {
        // The exam screen is started with the intent produced by the paper's start page, as a
        // student would reach it.
        Activity paper = Robolectric.buildActivity(TestPaperActivity.class, startIntent("mp1")).setup().get();
        Button next = paper.findViewById(R.id.btn_next);
        TextView progress = paper.findViewById(R.id.tp_progress);
        TextView state = paper.findViewById(R.id.tp_state);
        // Each question is ready once the next button is enabled and the progress text begins with
        // its number.
        until(() -> next.isEnabled() && progress.getText().toString().startsWith("1/"), 20000, "question 1 not shown");
        choose(paper, "Apples");
        next.performClick();
        until(() -> next.isEnabled() && progress.getText().toString().startsWith("2/"), 20000, "question 2 not shown");
        choose(paper, "Under the chair");
        next.performClick();
        until(() -> next.isEnabled() && progress.getText().toString().startsWith("3/"), 20000, "question 3 not shown");

        // the read-aloud runs its stages; while it records, the student reads the text (longer than it takes)
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                // Fills each requested sample, alternating +3000 and -3000, so the recording is
                // never silent. Returning size reports every requested sample as read.
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (i % 2 == 0 ? 3000 : -3000);
                }
                return size;
            }
        });
        // Waits for the state label to show the recording text.
        until(() -> state.getText().toString().contains("正在录音"), 20000, "the reading was not recorded");
        // A fixed real-time wait lets the recording stage run its course before the test polls for
        // the end of the exam.
        Thread.sleep(7000);
        // The exam has ended once the state label shows its final text and the latest dialog is
        // showing. Its positive button then opens the report.
        until(() -> state.getText().toString().equals("考试结束") && ShadowDialog.getLatestDialog().isShowing(),
                30000, "the paper was not handed in");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] report = new Intent[1];
        until(() -> (report[0] = shadowOf(paper).getNextStartedActivity()) != null, 5000, "no report opened");
        // Full marks on this paper appear as "20 / 20".
        assertEquals("20 / 20", score(report[0]));
    }

    @Test
    public void questionWhoseAudioIsNotDownloadedOffersARetry() throws Exception {
        // the first listening question has its recording, which cannot be fetched here
        server.store().first("mockPapers", "id", "mp1").getJSONArray("parts").getJSONObject(0)
                .getJSONArray("child").getJSONObject(1).put("sound_eng", "/mp3/9103.mp3");
        // The paper is opened after its data is changed, so the first listening question asks for
        // the altered audio file.
        Activity paper = Robolectric.buildActivity(TestPaperActivity.class, startIntent("mp1")).setup().get();
        Button next = paper.findViewById(R.id.btn_next);
        // Polls the latest dialog. It counts only if it is a showing AlertDialog whose positive
        // button carries the retry label.
        until(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            Button retry = shown instanceof AlertDialog && shown.isShowing()
                    ? ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            return retry != null && "重试".equals(retry.getText().toString());
        }, 20000, "no retry offered");
        // The next button stays disabled while the question lacks its audio.
        assertFalse("the question ran without its audio", next.isEnabled());
    }

    @Test
    public void wrongChoiceScoresNothing() throws Exception {
        // startPaper starts the paper on the real start page and also checks that the paper has
        // three question screens.
        PublishEntity sitting = startPaper("mp1");
        // The first screen is sent with completed set to "0" and a wrong choice for problem 9103.
        // The second is sent with completed set to "1", which ends the paper.
        submit(sitting.taskId, "0", "9103", "answers[9103]", "Bananas");
        submit(sitting.taskId, "1", "9203", "answers[9203]", "50");

        // With the wrong choice adding nothing, the total of 5 comes only from the second
        // submission.
        assertEquals("5 / 20", report(sitting.taskId));
    }

    /** Opens the paper's start page as the router does, taps "开始考试": the exam screen it starts */
    private Intent startIntent(String paperId) throws Exception {
        // The extras match what the router passes to the start page, with an empty mock task id
        // and paper type "1".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AnswerHomeActivity.class)
                .putExtra(CoreRouter.EXTRA_PAPER_ID, paperId)
                .putExtra(CoreRouter.EXTRA_MOCK_TASK_ID, "")
                .putExtra(CoreRouter.EXTRA_PAPER_TYPE, "1");
        Activity home = Robolectric.buildActivity(AnswerHomeActivity.class, open).setup().get();
        TextView name = home.findViewById(R.id.paper_name);
        // Waits for the paper name before tapping start, so the summary has loaded.
        until(() -> name.getText().toString().contains("模拟卷（一）"), 10000, "the paper summary did not load");
        home.findViewById(R.id.btn_start_exam).performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null, 10000, "the exam did not start");
        assertEquals(TestPaperActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Starts the paper and gets its questions as the exam screen does */
    private PublishEntity startPaper(String paperId) throws Exception {
        // The exam screen's "publish" extra carries the sitting. Its taskId is required by every
        // answer and report request that follows.
        PublishEntity sitting = startIntent(paperId).getParcelableExtra("publish");
        assertNotNull(sitting.taskId);

        // The paper flattens to three screens, the same count the UI test steps through.
        assertEquals(3, screens(paperId, sitting.taskId).size());
        return sitting;
    }

    /**
     * The question screens of the paper as the exam screen gets them: the paper fetched and flattened (its timed
     * stages, which need the speech engine and the download service, are left out here)
     */
    private List<TestPaperEntity> screens(String paperId, String taskId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        params.put("id", paperId);
        params.put("task_id", taskId);
        String[] body = new String[1];
        // The error case also fills body, so the wait ends on a failure too, and the error text is
        // then passed to the parser.
        MoldTestRSManager.getInstance().getPagerViewInfo(params).subscribe(b -> body[0] = b, e -> body[0] = "" + e);
        until(() -> body[0] != null, 10000, "the paper did not load");
        List<TestPaperEntity> screens = new ArrayList<>();
        // The controller fills the screens list it is given, so the list is read after the call
        // returns.
        new TPDatasAnalysisController(JsonUtils.analysisTestPager(body[0]), screens).createBaseViewForChild();
        return screens;
    }

    /** One screen's answers, sent as the exam screen sends them */
    private void submit(String taskId, String completed, String problemId, String key, String answer)
            throws Exception {
        // The answer goes under the caller's key, for example "answers[9103]", together with
        // problem_id.
        Map<String, String> params = new HashMap<>();
        params.put(key, answer);
        params.put("problem_id", problemId);
        Object[] got = new Object[1];
        RetrofitRequestManager<String> request = new RetrofitRequestManager<>(RuntimeEnvironment.getApplication());
        // Besides the token and task, the request carries "30" and the completed flag that tells
        // whether this is the last screen.
        request.setSourceObservable(MoldTestRSManager.getInstance().startTestTask(token, taskId, "30", completed, params));
        request.setObserverCallback(new ObserverCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Success records "ok". Failure records the server's message, so the assertion
                // below shows why the request failed.
                got[0] = "ok";
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                got[0] = message;
            }
        });
        request.subscribe();
        until(() -> got[0] != null, 10000, "no reply to the answers");
        assertEquals("ok", got[0]);
    }

    /** The score line of the report screen the finished exam opens */
    private String report(String taskId) throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The report is started from a plain host activity, and its intent is then passed to
        // score.
        SchoolReportActivity.startActivity(host, taskId);
        return score(shadowOf(host).getNextStartedActivity());
    }

    private String score(Intent open) throws Exception {
        Activity report = Robolectric.buildActivity(SchoolReportActivity.class, open).setup().get();
        TextView score = report.findViewById(R.id.report_score);
        // The score text is empty until the report data arrives, so a non-empty text means it has
        // loaded.
        until(() -> score.getText().length() > 0, 10000, "the report did not load");
        return score.getText().toString();
    }

    /** Taps the option showing the text */
    private void choose(Activity paper, String option) {
        // viewShowing finds the view that displays the text. The loop then climbs its parents to
        // the first one with a click listener, since the option's text view may not be the
        // clickable part.
        View v = viewShowing(paper.getWindow().getDecorView(), option);
        while (v != null && !v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        // Null here means the option text was not found, or nothing above it is clickable.
        assertNotNull("no option " + option, v);
        v.performClick();
    }
}
