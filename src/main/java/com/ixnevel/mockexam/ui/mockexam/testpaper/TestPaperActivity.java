/*
 * Runs a sitting through a chain of calls on one position, mCurrentPos. requestPaper fills
 * mFinalTestPaperLists, startSwitch downloads the current screen's files, and showCurrentQuestion
 * asks TPViewController to build the screen. The controller's callback then picks a controller
 * method by category, which composes Observable stages and hands them to runStages. The stages
 * wait on the player and the speech engine through two emitters, mAudioEmitter and mResultEmitter,
 * which the player and engine callbacks complete so the sequence can move on. Spoken scores and
 * written answers collect in mAnswers; finishQuestion submits them, and showCurrentQuestion clears
 * them. disposeQuestion stops a running sequence, cancels an unfinished recording and stops
 * playback; it runs at each switch, before each new sequence, in finishQuestion and in onDestroy.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.NativeConfigs;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.DownLoadeManagerNew;
import com.ixnevel.corelib.core.base.PlainBaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.core.IJKAudioRecorder;
import com.ixnevel.mockexam.core.TPEngineManager;
import com.ixnevel.mockexam.core.network.MoldTestRSManager;
import com.ixnevel.mockexam.entity.testpager.PublishEntity;
import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.ixnevel.mockexam.impl.IEngineEndCallback;
import com.ixnevel.mockexam.impl.IEngineResultCallback;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;
import com.ixnevel.mockexam.utils.JsonUtils;
import com.ixnevel.mockexam.utils.SSoundUtils;
import com.ixnevel.mockexam.utils.TPUrlsUtils;
import com.ixnevel.mockexam.widget.ListeningChoiceView;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * Sitting a mock-exam paper. The paper (GET /examination/pager/view) is flattened into one screen
 * per question ({@link TPDatasAnalysisController}); each screen is built by
 * {@link TPViewController} and then run as a timed sequence of stages: reading time, the question
 * audio (played as often as the paper says), then the answer time, in which a spoken answer is
 * recorded and scored by the speech engine and a written one is taken from the screen. When the
 * sequence ends (or "下一题" is tapped) the answer is submitted (POST /examination/task, the last
 * one with completed=1) and the next question follows; after the last one the report can be
 * opened.
 * <p>
 * The stage steps are the static bodies at the end of this class, named for what they do (such as
 * {@code onChoiceReadingCountdown}), handed to the stages through the small consumer and runnable
 * classes of this package (each made by its {@code create}); a stage's consumer gets the seconds
 * left (countdowns) or the play count (audio). A body whose class is no longer handed out (a step
 * the same as another kind's) runs that other body and bears its name with a word for the kind it
 * was written for (Once: the scene played once; Dialogue: 171 with dialogue) or else Copy.
 */
public class TestPaperActivity extends PlainBaseActivity implements TPViewController.TPViewControllerCallback,
        IEngineResultCallback, IEngineEndCallback, AudioStateCallback {

    private static final String TAG = "TestPaperActivity";
    /**
     * Intent keys that startActivity writes and onCreate reads.
     */
    private static final String EXTRA_PAPER_ID = "paperId";
    private static final String EXTRA_PUBLISH = "publish";
    /** seconds a spoken answer gets when the paper gives none */
    private static final int DEFAULT_ANSWER_SECONDS = 10;
    /** seconds to wait for the engine's score after a recording */
    private static final int RESULT_TIMEOUT_SECONDS = 15;

    /**
     * Holds the paper request and each question sequence so onDestroy can dispose of them
     * together. It is package-visible, and resubmitAnswers replaces it with a new instance.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private String mPaperId;
    private PublishEntity mPublishEntity;
    /**
     * The flattened screens, in order. The field is final so that TPViewController, which is given
     * this same list in onCreate, sees the contents requestPaper fills in later.
     */
    private final List<TestPaperEntity> mFinalTestPaperLists = new ArrayList<>();
    /**
     * Index into mFinalTestPaperLists; reaching its size means the paper is done.
     */
    private int mCurrentPos;
    /**
     * Entity and view of the screen built last. The next button, a restart and a resubmit all act
     * on them.
     */
    private TestPaperEntity mCurrentEntity;
    private View mCurrentView;
    /**
     * The running stage sequence of the current screen; null when none is running.
     */
    private Disposable mQuestionDisposable;
    private Disposable mTotalTimeDisposable;
    /**
     * Seconds counted by the total-time clock; the count is sent with every submission.
     */
    private long mUsedSeconds;
    /** answers of the current screen: problem id to result */
    private final Map<String, String> mAnswers = new LinkedHashMap<>();

    private TPViewController mTPViewController;
    private TPEngineManager mTPEngineManager;
    private IJKAudioRecorder mAudioPlayer;
    /**
     * The open audio stage and the open result wait. The player and engine callbacks complete
     * them. Each field is cleared before completing, so a late second callback does nothing.
     */
    private ObservableEmitter<Integer> mAudioEmitter;
    private ObservableEmitter<Integer> mResultEmitter;
    /** the question being recorded and scored, or null */
    private TestPaperEntity mEvaluatingEntity;
    /**
     * View shown in red while its answer is recorded and set back to black when the score comes;
     * null when the recording has no view to mark.
     */
    private View mEvaluatingView;

    private TextView mProgressView;
    private TextView mTotalTimeView;
    private TextView mStateView;
    private ProgressBar mStageProgress;
    private Button mNextButton;

    public static void startActivity(Activity activity, String paperId, PublishEntity publishEntity) {
        Intent intent = new Intent(activity, TestPaperActivity.class);
        intent.putExtra(EXTRA_PAPER_ID, paperId);
        intent.putExtra(EXTRA_PUBLISH, publishEntity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_paper);
        mPaperId = getIntent().getStringExtra(EXTRA_PAPER_ID);
        mPublishEntity = getIntent().getParcelableExtra(EXTRA_PUBLISH);
        // A missing publish entity is replaced by an empty one, so later taskId reads do not
        // throw; requestPaper then sends an empty task_id.
        if (mPublishEntity == null) {
            mPublishEntity = new PublishEntity();
        }
        getToolbar(true, "模拟考试");
        mBackView.setOnClickListener(SetListener1ClickListener.create(this));
        mProgressView = (TextView) findViewById(R.id.tp_progress);
        mTotalTimeView = (TextView) findViewById(R.id.tp_total_time);
        mStateView = (TextView) findViewById(R.id.tp_state);
        mStageProgress = (ProgressBar) findViewById(R.id.tp_record_progress);
        mNextButton = (Button) findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(SetListener1ClickListener.create(this));
        // Off until a question's views exist; tpViewController turns it on.
        mNextButton.setEnabled(false);

        mTPViewController = new TPViewController(this, (FrameLayout) findViewById(R.id.core_layout),
                mFinalTestPaperLists);
        mTPViewController.setTPViewControllerCallback(this);
        mTPEngineManager = new TPEngineManager(this);
        mTPEngineManager.setIEngineResultCallback(this);
        mTPEngineManager.setIEngineEndCallback(this);
        // The engine is set up, with both engine callbacks registered, before requestPaper runs,
        // so they are in place before the first recording can start.
        mTPEngineManager.initSingEnge();
        mAudioPlayer = IJKAudioRecorder.getInstance();
        // Registers for play-end and play-error callbacks, which complete audio stages; the
        // unregist call in onDestroy undoes this.
        mAudioPlayer.regist(this);
        requestPaper();
    }

    @Override
    protected String[] getNeedPermissions() {
        // Microphone recording is the only permission this screen declares, for spoken answers.
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    // ------------------------------------------------------------------ paper and switching

    private void requestPaper() {
        DialogUtils.showLoadingDialog(this, "正在获取试卷，请稍后...");
        Map<String, String> params = new HashMap<>();
        params.put("access-token", BuildConfigs.getInstance().getAccessToken());
        params.put("id", mPaperId == null ? "" : mPaperId);
        params.put("task_id", mPublishEntity.taskId == null ? "" : mPublishEntity.taskId);
        // The raw body is parsed with JsonUtils. Both the parse and the flattening are checked, so
        // an unparsable paper or one with no screens closes this screen with a toast.
        mCompositeDisposable.add(MoldTestRSManager.getInstance().getPagerViewInfo(params).subscribe(body -> {
            DialogUtils.closeLoadingDialog();
            TestPaperEntity paper = JsonUtils.analysisTestPager(body);
            if (paper == null) {
                ToastUtils.showShort(this, "试卷内容有误");
                finish();
                return;
            }
            // Cleared before flattening, so fetching the paper again after a failure does not add
            // a second copy of the screens.
            mFinalTestPaperLists.clear();
            new TPDatasAnalysisController(paper, mFinalTestPaperLists).createBaseViewForChild();
            if (mFinalTestPaperLists.isEmpty()) {
                ToastUtils.showShort(this, "试卷没有题目");
                finish();
                return;
            }
            // Starts at the first screen; passing isFirst keeps startSwitch from moving past it.
            mCurrentPos = 0;
            startSwitch(true, false);
        }, error -> {
            // Any failure of the paper request offers a choice between retrying (requestPaper
            // again) and exiting.
            Log.w(TAG, "paper request failed", error);
            DialogUtils.closeLoadingDialog();
            fileDownloadFailDialog();
        }));
    }

    /**
     * Shows the next screen (or, with isFirst, the current one); past the last one the paper is
     * complete.
     *
     * @param isFirst  stay at the current position
     * @param isRetry  the current screen again after a failed download
     */
    void startSwitch(boolean isFirst, boolean isRetry) {
        // Ends whatever the previous screen was still running before anything else happens.
        disposeQuestion();
        // Only a normal "next" advances the position; isFirst and isRetry both reload the same
        // position. For example, a failed download on screen 3 retries screen 3, not screen 4.
        if (!isFirst && !isRetry) {
            mCurrentPos++;
        }
        // Past the end, every screen has been handled, so the completion dialog replaces the
        // question.
        if (mCurrentPos >= mFinalTestPaperLists.size()) {
            testPaperCompleteDialog();
            return;
        }
        mNextButton.setEnabled(false);
        // Shown counting from one, so index 0 of 12 reads 1/12.
        mProgressView.setText((mCurrentPos + 1) + "/" + mFinalTestPaperLists.size());
        mStateView.setText("正在准备题目...");
        // Downloads the current screen's files. The failure flag is volatile, and the outcome is
        // moved to the UI thread with runOnUiThread before any view is touched.
        TPUrlsUtils.downCurrentRecordFile(this, mFinalTestPaperLists, mCurrentPos, new DownLoadeManagerNew.OnDownLoadCallback() {
            // Set by any failed file other than the three cue sounds. A new callback object, and
            // so a fresh flag, is made for every switch.
            private volatile boolean mFailed;

            @Override
            public void downloadFilesFailed(int code, String message, FileDownloadEntity entity) {
                Log.w(TAG, "download failed: " + message);
                // the cue sounds are played only when present; the question's own audio is needed
                if (entity == null || !(TPUrlsUtils.RECORD_URL_START.equals(entity.fileUrl)
                        || TPUrlsUtils.RECORD_URL_STOP.equals(entity.fileUrl)
                        || TPUrlsUtils.RECORD_URL_DING.equals(entity.fileUrl))) {
                    // A null entity also counts as a failure, since the failed file cannot be
                    // identified.
                    mFailed = true;
                }
            }

            @Override
            public void downloadFilesSuccess(FileDownloadEntity entity) {
            }

            @Override
            public void downloadCompleted(ArrayList<FileDownloadEntity> entity) {
                // Read once here and captured, so the UI-thread code sees the value as it stood
                // when the downloads completed.
                final boolean failed = mFailed;
                runOnUiThread(() -> {
                    if (failed) {
                        // The dialog cannot be cancelled: retry reloads the same screen and exit
                        // closes the sitting.
                        showDialog("下载失败", "题目音频下载失败，请检查网络", false, "重试",
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    startSwitch(false, true);
                                }, "退出", (dialog, which) -> {
                                    dialog.dismiss();
                                    finish();
                                });
                    } else {
                        showCurrentQuestion();
                    }
                });
            }
        });
    }

    /**
     * The previous screen's answers are cleared before the new one is built. The clock starts here
     * on the first screen and is left running for later screens.
     */
    private void showCurrentQuestion() {
        mAnswers.clear();
        mTPViewController.createBaseViewForType(mCurrentPos);
        notifyTotalTimeThread();
    }

    /**
     * The view controller has built a question's views: its stages start.
     */
    @Override
    public void tpViewController(TestPaperEntity entity, View view) {
        mCurrentEntity = entity;
        mCurrentView = view;
        // Next works as soon as the screen exists, so the user can cut the stages short and submit
        // at once.
        mNextButton.setEnabled(true);
        switch (entity.category) {
            case 106:
                controllerChoice(entity, view);
                break;
            case 160:
                controllerReadAloud(entity, view);
                break;
            case 161:
                controllerScene(entity, view);
                break;
            case 162:
                controllerOral(entity, view);
                break;
            case 171:
                // Two category flags select the dialogue variant of 171.
                controller171(entity, view, entity.categoryFlag == 171020 || entity.categoryFlag == 171755);
                break;
            case 173:
                controller173(entity, view);
                break;
            case 174:
                controller174(entity, view);
                break;
            // An unknown kind gets no stages. The screen waits for the next button, which submits
            // whatever collectWrittenAnswers finds.
            default:
                mStateView.setText("");
                break;
        }
    }

    /**
     * Runs a screen's stages one after another; the last stage's end submits the answers.
     */
    private void runStages(TestPaperEntity entity, Observable<Integer> stages) {
        // A new sequence replaces any sequence still running. The emitted values are ignored; only
        // the end matters.
        disposeQuestion();
        // An error in any stage still submits the screen, as a normal end does, so one failed step
        // does not stall the sitting.
        mQuestionDisposable = stages.subscribe(value -> { }, error -> {
            Log.w(TAG, "stage failed", error);
            finishQuestion(entity);
        }, () -> finishQuestion(entity));
        // Also added to the composite, so onDestroy disposes of it even while it runs.
        mCompositeDisposable.add(mQuestionDisposable);
    }

    private void disposeQuestion() {
        if (mQuestionDisposable != null && !mQuestionDisposable.isDisposed()) {
            mQuestionDisposable.dispose();
        }
        mQuestionDisposable = null;
        // Clearing mEvaluatingEntity makes onResult drop any score that still arrives for the
        // cancelled recording, and makes handleEngineEnd ignore that recording's end.
        if (mEvaluatingEntity != null) {
            mTPEngineManager.cancelRecord();
            mEvaluatingEntity = null;
        }
        // Playback is switched off with onPlay(false, null) on every call, whether or not anything
        // is playing.
        mAudioPlayer.onPlay(false, null);
    }

    /** a countdown of whole seconds, on the main thread; nothing for no time */
    private static Observable<Integer> countdown(double seconds) {
        // Time is rounded up to whole seconds, so 7.2 becomes 8. Zero or negative time gives an
        // empty stage that completes at once.
        final int n = (int) Math.ceil(seconds);
        if (n <= 0) {
            return Observable.empty();
        }
        // Emits n+1 ticks, starting at once and one per second, mapped to the seconds left. For
        // n=3 the consumer sees 3, 2, 1, 0, and the stage completes after 3 seconds.
        return Observable.intervalRange(0, n + 1, 0, 1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .map(i -> (int) (n - i));
    }

    /**
     * The tick consumer runs on the main thread once for each second left.
     */
    private static Observable<Integer> wait(double seconds, Consumer<Integer> tick) {
        return countdown(seconds).doOnNext(tick);
    }

    /** plays the question audio `times` times (at least once), the consumer getting the count */
    private Observable<Integer> play(int times, Runnable starter, Consumer<Integer> tick) {
        // Math.max makes a play count of 0 or less still play once. Each round first passes its
        // number (1, 2, ...) to tick and then waits for that playback; concatMap keeps the rounds
        // from overlapping.
        return Observable.range(1, Math.max(1, times))
                .concatMap(i -> Observable.just(i).doOnNext(tick).concatWith(audio(starter)));
    }

    /** completes when the audio the starter began has ended */
    private Observable<Integer> audio(Runnable starter) {
        // The emitter is stored before starter runs, so a completion callback from the player can
        // find it. The single field means only one audio stage can be open at a time.
        return Observable.<Integer>create(emitter -> {
            mAudioEmitter = emitter;
            // subscribeOn puts the starter on the main thread, where the player is called.
            starter.run();
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /** records for the given time; starter begins the evaluation, the end stops it and waits */
    private Observable<Integer> record(double seconds, Runnable starter, Consumer<Integer> tick) {
        // A non-positive answer time falls back to DEFAULT_ANSWER_SECONDS, so 0 becomes 10
        // seconds.
        double time = seconds > 0 ? seconds : DEFAULT_ANSWER_SECONDS;
        // defer holds back the starter until the sequence reaches this stage; without it,
        // recording would start when the sequence is built.
        return Observable.defer(() -> {
            starter.run();
            return countdown(time).doOnNext(tick);
        }).concatWith(Observable.defer(() -> {
            TestPaperActivityLambda100.create(this).run();
            return awaitResult();
        }));
    }

    private Observable<Integer> awaitResult() {
        // Nothing is waited for when no evaluation is pending, for example after an engine failure
        // has cleared it.
        if (mEvaluatingEntity == null) {
            return Observable.empty();
        }
        // The stage ends when onResult or handleEngineEnd completes the emitter, or after
        // RESULT_TIMEOUT_SECONDS. The timeout error is swallowed, so a missing score simply moves
        // the sequence on.
        return Observable.<Integer>create(emitter -> mResultEmitter = emitter)
                .timeout(RESULT_TIMEOUT_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .onErrorResumeNext(Observable.empty());
    }

    /** a stage that only runs its step once */
    private static Observable<Integer> step(Consumer<Integer> consumer) {
        // A single item, 0, makes the consumer run exactly once, at this point in the sequence.
        return Observable.just(0).doOnNext(consumer);
    }

    private void showCountdown(String label, int seconds) {
        mStateView.setText(label + " " + seconds + "秒");
        // The progress bar goes back to zero at every countdown tick.
        mStageProgress.setProgress(0);
    }

    private void showRecording(int secondsLeft) {
        mStateView.setText("正在录音，剩余 " + secondsLeft + "秒");
        // Each recording tick adds 10 percent, capped at 100, so after 10 ticks the bar is full
        // whatever the answer time.
        mStageProgress.setProgress(Math.min(100, mStageProgress.getProgress() + 10));
    }

    // ------------------------------------------------------------------ answers and submitting

    /**
     * Takes the written answers of the screen (chosen options, typed text) and submits them with
     * the spoken scores already kept.
     */
    void finishQuestion(TestPaperEntity entity) {
        // The stages stop first, so an early tap on next cancels a recording in progress instead
        // of waiting for its score.
        disposeQuestion();
        collectWrittenAnswers(mCurrentView);
        submitAnswers(entity);
    }

    private void collectWrittenAnswers(View view) {
        // Walks the view tree depth first; a view that is not a ViewGroup adds nothing.
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Each choice view is keyed by its view id and holds the chosen item's name, or an
            // empty string.
            if (child instanceof ListeningChoiceView) {
                String name = ((ListeningChoiceView) child).getCurrentItemEntity().name;
                mAnswers.put(String.valueOf(child.getId()), name == null ? "" : name);
            } else if (child.getTag() instanceof EditText && mCurrentEntity != null) {
                mAnswers.put(mCurrentEntity.id + "_" + i, ((EditText) child.getTag()).getText().toString());
            } else {
                // Any other view is searched for nested answers.
                collectWrittenAnswers(child);
            }
        }
    }

    private void submitAnswers(TestPaperEntity entity) {
        // True on the last screen (position 11 of 12, for example), which sends "1" as the
        // completion flag.
        boolean last = mCurrentPos >= mFinalTestPaperLists.size() - 1;
        Map<String, String> params = new HashMap<>();
        for (Map.Entry<String, String> answer : mAnswers.entrySet()) {
            // Each kept answer becomes a form field named answers[key], for example answers[57]=85
            // for a spoken score.
            params.put("answers[" + answer.getKey() + "]", answer.getValue());
        }
        params.put("problem_id", entity.id == null ? "" : entity.id);
        mNextButton.setEnabled(false);
        DialogUtils.showLoadingDialog(this, "正在提交，请稍后...");
        RetrofitRequestManager<String> request = new RetrofitRequestManager<>(this);
        // The task id, the seconds used so far and the completion flag go with the answers.
        // mUsedSeconds is read now, while the clock keeps counting during the request.
        request.setSourceObservable(MoldTestRSManager.getInstance().startTestTask(
                BuildConfigs.getInstance().getAccessToken(), mPublishEntity.taskId,
                String.valueOf(mUsedSeconds), last ? "1" : "0", params));
        request.setObserverCallback(new TestPaperActivityClosure4(this, true, entity.category));
        request.subscribe();
    }

    /**
     * Keeps the total-time clock running (it is started once and runs until the screen closes).
     */
    void notifyTotalTimeThread() {
        // A clock is created only when none is running, so calling this for every screen starts it
        // only once.
        if (mTotalTimeDisposable == null || mTotalTimeDisposable.isDisposed()) {
            mTotalTimeDisposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                    .subscribe(t -> {
                        mUsedSeconds++;
                        // Minutes and seconds of mUsedSeconds, so 125 shows 02:05; minutes do not
                        // wrap at 59.
                        mTotalTimeView.setText(String.format("%02d:%02d", mUsedSeconds / 60, mUsedSeconds % 60));
                    });
        }
    }

    /**
     * Ends a recording still running and plays the stop cue (on the calling worker thread).
     */
    void dingStopRecord() {
        // The engine is stopped only when an evaluation is pending, so its score can still arrive.
        if (mEvaluatingEntity != null) {
            mTPEngineManager.stopRecord();
        }
        FileDownloadEntity ding = cueEntity(TPUrlsUtils.RECORD_URL_DING);
        TestPaperActivityLambda94.create(this, ding).run();
    }

    /**
     * A cue is described by its URL and the mock-exam record folder, which is the same folder
     * localAudioPath reads downloads from.
     */
    private FileDownloadEntity cueEntity(String url) {
        FileDownloadEntity entity = new FileDownloadEntity();
        entity.setFileDownloadInfo(this, "", url, NativeConfigs.getMockExamRecordPath(this));
        return entity;
    }

    /**
     * Plays a question's audio from the downloaded files; ends its audio stage at once when there
     * is none.
     */
    void startPlay(TestPaperEntity entity) {
        // With no local file, the audio stage completes at once instead of waiting for a player
        // callback that would never come.
        String path = localAudioPath(entity);
        if (path == null) {
            completeAudio();
            return;
        }
        // The stage then ends on audioPlayCompelete or audioPlayError.
        mAudioPlayer.onPlay(true, path);
    }

    private String localAudioPath(TestPaperEntity entity) {
        if (entity == null) {
            return null;
        }
        // Uses the first non-empty field among soundEng, soundEngPieces and engPiecesUrl.
        String url = !TextUtils.isEmpty(entity.soundEng) ? entity.soundEng
                : !TextUtils.isEmpty(entity.soundEngPieces) ? entity.soundEngPieces : entity.engPiecesUrl;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // Downloads are stored under the record folder by the last path segment, so
        // ".../a/b/q1.mp3" maps to the folder plus "q1.mp3", and a URL without a slash is used
        // whole. A missing file gives null.
        File file = new File(NativeConfigs.getMockExamRecordPath(this) + url.substring(url.lastIndexOf('/') + 1));
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    private void completeAudio() {
        // The emitter is taken and cleared before completing, so it completes at most once even if
        // both a play end and an error arrive.
        ObservableEmitter<Integer> emitter = mAudioEmitter;
        mAudioEmitter = null;
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    private void completeResult() {
        // Same take-and-clear rule as completeAudio; onResult and handleEngineEnd are the callers.
        ObservableEmitter<Integer> emitter = mResultEmitter;
        mResultEmitter = null;
        if (emitter != null && !emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    /**
     * Starts recording the spoken answer to entity, scored with the engine settings its kind
     * needs; a highlighted view is shown in red meanwhile.
     */
    void startEvaluatingEntity(TestPaperEntity entity, View view, boolean highlight) {
        // The red highlight is posted to the view's queue; onResult posts black once the score
        // arrives.
        if (highlight && view != null) {
            view.post(TestPaperActivityLambda95.create(this, view, Color.RED, Color.TRANSPARENT));
        }
        // Set before recording begins, so onResult and awaitResult see an evaluation as pending.
        mEvaluatingEntity = entity;
        mEvaluatingView = view;
        JSONObject config;
        // Each kind gets its own engine settings from SSoundUtils; any other category, such as
        // 160, uses ssoundEnPredScore.
        switch (entity.category) {
            case 161:
                config = SSoundUtils.ssoundEnPcheScore(entity.id, entity, mPublishEntity);
                break;
            case 162:
                config = SSoundUtils.ssoundEnPqanScore(entity.id, entity, mPublishEntity);
                break;
            case 171:
                config = SSoundUtils.ssoundEeRetellScore(entity.id, entity, mPublishEntity);
                break;
            case 173:
                config = SSoundUtils.ssoundEnPictScore(entity.id, entity, mPublishEntity);
                break;
            default:
                config = SSoundUtils.ssoundEnPredScore(entity.id, entity, mPublishEntity);
                break;
        }
        try {
            // A config without refText gets the question's first text: engineText if set, else
            // answerStr, else astring, else the word "answer".
            if (TextUtils.isEmpty(config.optString("refText"))) {
                config.put("refText", firstText(entity));
            }
        } catch (JSONException e) {
            Log.w(TAG, "config", e);
        }
        // Progress starts at zero, and showRecording adds to it each second.
        mStageProgress.setProgress(0);
        mTPEngineManager.startRecordForConfig(config);
    }

    private static String firstText(TestPaperEntity entity) {
        if (!TextUtils.isEmpty(entity.engineText)) {
            return entity.engineText;
        }
        if (!TextUtils.isEmpty(entity.answerStr)) {
            return entity.answerStr;
        }
        // The fixed word is the last fallback, so firstText always returns non-empty reference
        // text.
        return TextUtils.isEmpty(entity.astring) ? "answer" : entity.astring;
    }

    @Override
    public void onResult(JSONObject result) {
        // Engine results are moved to the UI thread, where mAnswers and the emitters are used.
        runOnUiThread(() -> {
            TestPaperEntity entity = mEvaluatingEntity;
            // Cleared first, so a duplicate result finds no entity and adds no answer.
            mEvaluatingEntity = null;
            if (entity != null) {
                JSONObject score = result.optJSONObject("result");
                // The answer is the overall score from the result's "result" object, or 0 when
                // that object is missing, stored under the question id.
                mAnswers.put(entity.id, String.valueOf(score == null ? 0 : score.optInt("overall")));
                if (mEvaluatingView != null) {
                    mEvaluatingView.post(TestPaperActivityLambda95.create(this, mEvaluatingView,
                            Color.BLACK, Color.TRANSPARENT));
                }
            }
            // Completes the result wait even when nothing was pending, so a stage that is waiting
            // for the score continues.
            completeResult();
        });
    }

    @Override
    public void onEnd(int code, String message) {
        // The end code is handled on the UI thread.
        runOnUiThread(TestPaperActivityLambda93.create(this, code, message));
    }

    @Override
    public void audioUrlDuration(long duration) {
    }

    @Override
    public void audioPlayError() {
        // A play error ends the audio stage just as a normal end does, so a bad file does not
        // stall the sequence.
        runOnUiThread(this::completeAudio);
    }

    @Override
    public void audioPlayCompelete() {
        runOnUiThread(this::completeAudio);
    }

    // ------------------------------------------------------------------ the question kinds

    /** 106: listening choice; a group (stitle_type 21) answers each sub-question in turn */
    private void controllerChoice(TestPaperEntity entity, View view) {
        // A single question runs reading time, audio, answer time and a closing step. The group
        // variant below adds an answer time for each sub-question.
        if (entity.stitleType != 21) {
            runStages(entity, Observable.concatArray(
                    wait(entity.waitTime, ControllerChoice2Consumer.create(this, entity, view)),
                    play(entity.playnumber, () -> startPlay(entity), ControllerChoice3Consumer.create(this, entity)),
                    wait(entity.answerTime, TestPaperActivityLambda7.create(this, entity, view)),
                    step(TestPaperActivityLambda8.create(this, entity))));
            return;
        }
        List<Observable<Integer>> stages = new ArrayList<>();
        stages.add(step(TestPaperActivityLambda10.create(this, entity, view)));
        stages.add(wait(entity.waitTime, TestPaperActivityLambda9.create(this, entity, view)));
        stages.add(play(entity.playnumber, () -> startPlay(entity), TestPaperActivityLambda12.create(this, entity)));
        // Each sub-question gets its own answer time, or the group's when it has none; a child
        // with 0 in a group with 15 gets 15. After each one, a step runs for that child.
        if (entity.child != null) {
            for (TestPaperEntity child : entity.child) {
                stages.add(wait(child.answerTime > 0 ? child.answerTime : entity.answerTime,
                        TestPaperActivityLambda13.create(this, entity, child, view)));
                stages.add(step(TestPaperActivityLambda11.create(this, child, view)));
            }
        }
        // Two closing steps run after the last sub-question, before the sequence completes and
        // submits.
        stages.add(step(TestPaperActivityLambda15.create(this, entity, view)));
        stages.add(step(TestPaperActivityLambda14.create(this, entity)));
        runStages(entity, Observable.concat(stages));
    }

    /** 160: reading aloud; the flag 1607691 kind shows the text in a large font */
    private void controllerReadAloud(TestPaperEntity entity, View view) {
        // Flag 1607691 is passed on to the recording starter.
        boolean large = entity.categoryFlag == 1607691;
        runStages(entity, Observable.concatArray(
                wait(entity.waitTime, TestPaperActivityLambda17.create(this, entity, view)),
                play(entity.playnumber, TestPaperActivityLambda24.create(this, entity),
                        TestPaperActivityLambda18.create(this, entity, view)),
                record(entity.answerTime, TestPaperActivityLambda101.create(this, entity, large, view),
                        TestPaperActivityLambda19.create(this, view, entity)),
                step(TestPaperActivityLambda20.create(this, entity))));
    }

    /** 161: a scene with several spoken questions; the flag 1 kind plays the scene once only */
    private void controllerScene(TestPaperEntity entity, View view) {
        // With flag 1 the scene audio plays once, whatever playnumber says, and a different
        // play-tick consumer is used.
        boolean once = entity.categoryFlag == 1;
        List<Observable<Integer>> stages = new ArrayList<>();
        stages.add(wait(entity.waitTime, TestPaperActivityLambda29.create(this, entity, view)));
        stages.add(play(once ? 1 : entity.playnumber, PlayAudio161Runnable.create(this, entity),
                once ? ControllerScene38Consumer.create(this, entity, view)
                        : TestPaperActivityLambda30.create(this, entity, view)));
        // Questions come from questionDesFor161 when it is present, otherwise from child. With
        // neither, only the scene and the closing step run.
        List<TestPaperEntity> questions = entity.questionDesFor161 != null ? entity.questionDesFor161 : entity.child;
        if (questions != null) {
            // Each question runs, in order: reading time, its audio, a start step, a recorded and
            // scored answer, and an end step.
            for (TestPaperEntity question : questions) {
                stages.add(wait(question.waitTime, TestPaperActivityLambda31.create(this, question, view)));
                stages.add(play(question.playnumber, PlayAudio161Runnable.create(this, question),
                        TestPaperActivityLambda32.create(this, question, view)));
                stages.add(step(ControllerScene31Consumer.create(this, question, view)));
                // These recordings are not highlighted; the starter is given false.
                stages.add(record(question.answerTime,
                        TestPaperActivityLambda101.create(this, question, false, view),
                        ControllerScene33Consumer.create(this, question, view)));
                stages.add(step(TestPaperActivityLambda33.create(this, question)));
            }
        }
        stages.add(step(ControllerScene36Consumer.create(this, entity)));
        runStages(entity, Observable.concat(stages));
    }

    /** 162: oral expression: hear the prompt, prepare, answer */
    private void controllerOral(TestPaperEntity entity, View view) {
        // Unlike the other kinds, the prompt audio comes before the preparation time.
        runStages(entity, Observable.concatArray(
                play(entity.playnumber, OralPlayCore54Runnable.create(this, entity),
                        ControllerOral50Consumer.create(this, entity)),
                wait(entity.waitTime, ControllerOral48Consumer.create(this, entity, view)),
                record(entity.answerTime, TestPaperActivityLambda101.create(this, entity, false, view),
                        ControllerOral49Consumer.create(this, entity, view)),
                step(ControllerOral51Consumer.create(this, entity)),
                step(ControllerOral52Consumer.create(this, entity))));
    }

    /** 171: listen and retell; with dialogue (flags 171020, 171755) answer each question of the dialogue */
    private void controller171(TestPaperEntity entity, View view, boolean dialogue) {
        // Set here as well as in tpViewController, because startRetellEvaluating and
        // startDialogueEvaluating read mCurrentEntity.
        mCurrentEntity = entity;
        // The entity's own audio plays for the dialogue variant or when dialogueFor171 is missing;
        // otherwise the dialogue entity's audio plays.
        TestPaperEntity audio = dialogue || entity.dialogueFor171 == null ? entity : entity.dialogueFor171;
        Consumer<Integer> playTick = dialogue ? TestPaperActivityLambda77.create(this, entity, view)
                : count -> showCountdown("播放第", count);
        runStages(entity, Observable.concatArray(
                wait(entity.waitTime, TestPaperActivityLambda73.create(this, entity, view)),
                play(entity.playnumber, () -> startPlay(audio), playTick),
                record(entity.answerTime, dialogue ? TestPaperActivityLambda103.create(this)
                        : TestPaperActivityLambda105.create(this),
                        TestPaperActivityLambda74.create(this, view, entity))));
    }

    /** 173: talk about a picture or prompt */
    private void controller173(TestPaperEntity entity, View view) {
        // There is no closing step; the sequence ends with the wait for the score and then
        // submits.
        runStages(entity, Observable.concatArray(
                wait(entity.waitTime, Controller173_62Consumer.create(this, entity, view)),
                play(entity.playnumber, () -> startPlay(entity), Controller173_63Consumer.create(this, entity, view)),
                record(entity.answerTime, TestPaperActivityLambda72.create(this, view, entity),
                        Controller173_64Consumer.create(this, entity, view))));
    }

    /** 174: listen and write the answers */
    private void controller174(TestPaperEntity entity, View view) {
        // No recording: the answer time falls back to DEFAULT_ANSWER_SECONDS, and an empty last
        // stage runs a final step as it completes.
        runStages(entity, Observable.concatArray(
                wait(entity.waitTime, TestPaperActivityLambda80.create(this, entity, view)),
                play(entity.playnumber, () -> startPlay(entity), count -> showCountdown("播放第", count)),
                wait(entity.answerTime > 0 ? entity.answerTime : DEFAULT_ANSWER_SECONDS,
                        TestPaperActivityLambda81.create(this, entity, view)),
                Observable.<Integer>empty().doOnComplete(() -> TestPaperActivityLambda102.create(this).run())));
    }

    // ------------------------------------------------------------------ dialogs

    /** an alert with two buttons; one that is not cancelable must be answered */
    private void showDialog(String title, String message, boolean cancelable, String positive,
            DialogInterface.OnClickListener onPositive, String negative, DialogInterface.OnClickListener onNegative) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative).show();
    }

    private void closeTPActivityDialog() {
        // Cancelable: pressing back or tapping outside keeps the sitting going.
        showDialog("退出考试", "退出后本次作答会保存，确定退出吗？", true, "退出",
                TestPaperActivityLambda83.create(this), "继续考试", TestPaperActivityLambda84.create());
    }

    private void fileDownloadFailDialog() {
        // Not cancelable: the user must retry or exit, because there is no paper to show.
        showDialog("下载失败", "试卷下载失败，请检查网络", false, "重试",
                TestPaperActivityLambda85.create(this), "退出", TestPaperActivityLambda86.create(this));
    }

    private void testPaperCompleteDialog() {
        mStateView.setText("考试结束");
        // The clock stops when the paper ends, so mUsedSeconds keeps the final time.
        if (mTotalTimeDisposable != null) {
            mTotalTimeDisposable.dispose();
        }
        showDialog("考试完成", "试卷已提交，是否查看成绩？", false, "查看成绩",
                TestPaperActivityLambda87.create(this), "返回", TestPaperActivityLambda88.create(this));
    }

    void submitTPinfoFailureDialog(String code, boolean isHttpError) {
        // The message tells a network error apart from a server code; code 500, for example, is
        // shown inside the brackets.
        showDialog("提交失败", isHttpError ? "网络错误，答案未提交" : "答案未提交（" + code + "）", false, "重新提交",
                TestPaperActivityLambda89.create(this), "退出", TestPaperActivityLambda90.create(this));
    }

    private void ssoundFailureDialog() {
        // Cancelable. Dismissing it leaves the stages stopped by handleEngineEnd, with the next
        // button still there to move on.
        showDialog("评测失败", "录音评测失败，是否重新录音？", true, "重新录音",
                TestPaperActivityLambda91.create(this), "跳过", TestPaperActivityLambda92.create(this));
    }

    @Override
    public void onBackPressed() {
        // Back asks first instead of closing the sitting at once.
        closeTPActivityDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stages, any recording and playback are stopped before the composite and the clock are
        // disposed; unregist ends the player callbacks to this activity.
        disposeQuestion();
        mCompositeDisposable.dispose();
        if (mTotalTimeDisposable != null) {
            mTotalTimeDisposable.dispose();
        }
        mAudioPlayer.unregist();
        DialogUtils.closeLoadingDialog();
    }

    // ------------------------------------------------------------------ the step bodies

    static void onNextOrBackClick(TestPaperActivity a, View v) {
        // The next button submits the current screen at once; any other view with this listener is
        // treated as back.
        if (v.getId() == R.id.btn_next) {
            if (a.mCurrentEntity != null) {
                a.finishQuestion(a.mCurrentEntity);
            }
        } else {
            a.closeTPActivityDialog();
        }
    }

    static void onChoiceReadingCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("读题时间", n);
    }

    static void onChoicePlay(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("正在播放第" + n + "遍");
    }

    static void onChoiceAnswerCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("答题时间", n);
    }

    static void onChoiceEnd(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("本题作答结束");
    }

    static void onChoiceGroupReadingCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("读题时间", n);
    }

    /** the group's choices start grey until their turn */
    static void greyChoiceGroup(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        colorChoices(a, e, v, Color.GRAY);
    }

    /** gives all the choices of the group e one text colour */
    private static void colorChoices(TestPaperActivity a, TestPaperEntity e, View v, int color) {
        // Each child's colour change is posted to v's queue; a group without children changes
        // nothing.
        if (e.child != null) {
            for (TestPaperEntity child : e.child) {
                v.post(TestPaperActivityLambda16.create(a, child, v, color));
            }
        }
    }

    /** a sub-question's turn is over: its text goes back to black */
    static void blackenSubQuestion(TestPaperActivity a, TestPaperEntity child, View v, Integer n) {
        v.post(TestPaperActivityLambda16.create(a, child, v, Color.BLACK));
    }

    static void onChoiceGroupPlay(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("正在播放第" + n + "遍");
    }

    /** a sub-question's answer time: it is shown in red */
    static void onSubQuestionAnswerCountdown(TestPaperActivity a, TestPaperEntity e, TestPaperEntity child, View v, Integer n) {
        v.post(TestPaperActivityLambda16.create(a, child, v, Color.RED));
        // The sub-question number is its position in the group counting from one, so the third
        // child is numbered 3.
        a.showCountdown("第" + (e.child.indexOf(child) + 1) + "小题答题时间", n);
    }

    static void onChoiceGroupEnd(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("本题作答结束");
    }

    /** the whole group back to black before submitting */
    static void blackenChoiceGroup(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        colorChoices(a, e, v, Color.BLACK);
    }

    static void updateChoiceViewColor(TestPaperActivity a, TestPaperEntity e, View v, int color) {
        // Choice views are found by a view id equal to the numeric problem id; an empty or
        // non-numeric id changes nothing.
        if (e.id == null || e.id.isEmpty() || !TextUtils.isDigitsOnly(e.id)) {
            return;
        }
        View choice = v.findViewById(Integer.parseInt(e.id));
        // A view with that id that is not a choice view is left alone.
        if (choice instanceof ListeningChoiceView) {
            ((ListeningChoiceView) choice).setChoiceTextColor(color);
        }
    }

    static void onReadAloudPrepareCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("准备时间", n);
    }

    static void onReadAloudPlay(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.mStateView.setText("请听示范朗读（第" + n + "遍）");
    }

    static void onReadAloudRecording(TestPaperActivity a, View v, TestPaperEntity e, Integer n) {
        a.showRecording(n);
    }

    static void onReadAloudEnd(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("朗读结束");
    }

    static void onReadAloudRecordingCopy(TestPaperActivity a, View v, TestPaperEntity e, Integer n) {
        onReadAloudRecording(a, v, e, n);
    }

    static void onReadAloudEndCopy(TestPaperActivity a, TestPaperEntity e, Integer n) {
        onReadAloudEnd(a, e, n);
    }

    static void playReadAloudAudio(TestPaperActivity a, TestPaperEntity e) {
        a.startPlay(e);
    }

    static void onSceneReadingCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("阅读情景", n);
    }

    static void onScenePlay(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.mStateView.setText("请听情景（第" + n + "遍）");
    }

    static void onSceneQuestionReadingCountdown(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        a.showCountdown("阅读问题", n);
    }

    static void onSceneQuestionPlay(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        a.mStateView.setText("请听问题（第" + n + "遍）");
    }

    static void onSceneQuestionEnd(TestPaperActivity a, TestPaperEntity q, Integer n) {
        a.mStateView.setText("本小题作答结束");
    }

    static void onSceneAnswerStart(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        a.mStateView.setText("请开始回答");
    }

    static void onSceneRecording(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        a.showRecording(n);
    }

    static void onSceneQuestionEndCopy(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        onSceneQuestionEnd(a, q, n);
    }

    static void onSceneAnswerStartCopy(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        onSceneAnswerStart(a, q, v, n);
    }

    static void onSceneEnd(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("本题作答结束");
    }

    static void onSceneOnceReadingCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        onSceneReadingCountdown(a, e, v, n);
    }

    static void onScenePlayOnce(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.mStateView.setText("请听情景");
    }

    static void onSceneOnceQuestionReadingCountdown(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        onSceneQuestionReadingCountdown(a, q, v, n);
    }

    static void onSceneOnceQuestionPlay(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        onSceneQuestionPlay(a, q, v, n);
    }

    static void onSceneOnceRecording(TestPaperActivity a, TestPaperEntity q, View v, Integer n) {
        onSceneRecording(a, q, v, n);
    }

    static void onSceneOnceEnd(TestPaperActivity a, TestPaperEntity e, Integer n) {
        onSceneEnd(a, e, n);
    }

    static void playSceneAudio(TestPaperActivity a, TestPaperEntity e) {
        a.startPlay(e);
    }

    static void onOralPrepareCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("准备时间", n);
    }

    static void onOralRecording(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showRecording(n);
    }

    static void onOralPlay(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("请听提示（第" + n + "遍）");
    }

    static void onOralEnd(TestPaperActivity a, TestPaperEntity e, Integer n) {
        a.mStateView.setText("回答结束");
    }

    static void fillOralProgress(TestPaperActivity a, TestPaperEntity e, Integer n) {
        // The bar is filled at once when the oral answer ends.
        a.mStageProgress.setProgress(100);
    }

    static void playOralAudio(TestPaperActivity a, TestPaperEntity e) {
        a.startPlay(e);
    }

    static void on173PrepareCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("准备时间", n);
    }

    static void on173Play(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.mStateView.setText("请听提示（第" + n + "遍）");
    }

    static void on173Recording(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showRecording(n);
    }

    static void startEvaluatingText(TestPaperActivity a, String refText, String coreType, TestPaperEntity e) {
        // No view is marked for a text-based evaluation, so onResult posts no colour change.
        a.mEvaluatingEntity = e;
        a.mEvaluatingView = null;
        a.mTPEngineManager.startRecord(refText, coreType);
    }

    static void startEvaluatingHighlighted(TestPaperActivity a, View v, TestPaperEntity e) {
        a.startEvaluatingEntity(e, v, true);
    }

    static void on171PrepareCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("准备时间", n);
    }

    static void startRetellEvaluating(TestPaperActivity a) {
        startEvaluatingCurrent(a, SSoundUtils.EN_RETELL_SCORE);
    }

    /** records the answer to the current question, scored as coreType against its first text */
    private static void startEvaluatingCurrent(TestPaperActivity a, String coreType) {
        // Reads mCurrentEntity, so that field must be set before the recording stage starts, as
        // controller171 does.
        TestPaperEntity e = a.mCurrentEntity;
        startEvaluatingText(a, firstText(e), coreType, e);
    }

    static void stopEngineRecord(TestPaperActivity a) {
        a.mTPEngineManager.stopRecord();
    }

    static void on171Recording(TestPaperActivity a, View v, TestPaperEntity e, Integer n) {
        a.showRecording(n);
        // At zero seconds left, on the last tick of the recording countdown, the step made by
        // TestPaperActivityLambda106 runs once.
        if (n == 0) {
            TestPaperActivityLambda106.create(a).run();
        }
    }

    static void on171DialoguePrepareCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        on171PrepareCountdown(a, e, v, n);
    }

    static void on171DialoguePlay(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.mStateView.setText("请听对话（第" + n + "遍）");
    }

    static void startDialogueEvaluating(TestPaperActivity a) {
        // Dialogue answers use the EN_PQAN_SCORE type instead of the retell type.
        startEvaluatingCurrent(a, SSoundUtils.EN_PQAN_SCORE);
    }

    static void stopDialogueEngineRecord(TestPaperActivity a) {
        stopEngineRecord(a);
    }

    static void on171DialogueRecording(TestPaperActivity a, View v, TestPaperEntity e, Integer n) {
        on171Recording(a, v, e, n);
    }

    static void on174ReadingCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("阅读时间", n);
    }

    static void on174End(TestPaperActivity a) {
        a.mStateView.setText("作答结束");
    }

    static void on174AnswerCountdown(TestPaperActivity a, TestPaperEntity e, View v, Integer n) {
        a.showCountdown("答题时间", n);
    }

    static void dismissAndFinish(TestPaperActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        a.finish();
    }

    static void dismissAndStay(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void retryPaperDownload(TestPaperActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Fetches the whole paper again; requestPaper clears the list before refilling it.
        a.requestPaper();
    }

    static void exitOnDownloadFailure(TestPaperActivity a, DialogInterface dialog, int which) {
        dismissAndFinish(a, dialog, which);
    }

    static void openSchoolReport(TestPaperActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Opens the report for this sitting's task and closes the exam screen.
        SchoolReportActivity.startActivity(a, a.mPublishEntity.taskId);
        a.finish();
    }

    static void exitOnPaperComplete(TestPaperActivity a, DialogInterface dialog, int which) {
        dismissAndFinish(a, dialog, which);
    }

    /** submits the same screen again with a fresh set of subscriptions */
    static void resubmitAnswers(TestPaperActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        // Later subscriptions go into this new composite, which onDestroy disposes of.
        a.mCompositeDisposable = new CompositeDisposable();
        if (a.mCurrentEntity != null) {
            a.submitAnswers(a.mCurrentEntity);
        }
    }

    static void exitOnSubmitFailure(TestPaperActivity a, DialogInterface dialog, int which) {
        dismissAndFinish(a, dialog, which);
    }

    static void restartQuestion(TestPaperActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (a.mCurrentEntity != null) {
            // Reruns the screen's stages from the start on the same views; runStages replaces the
            // stopped sequence.
            a.tpViewController(a.mCurrentEntity, a.mCurrentView);
        }
    }

    static void skipQuestion(TestPaperActivity a, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (a.mCurrentEntity != null) {
            // Skipping submits what has been collected so far, without the failed spoken score.
            a.finishQuestion(a.mCurrentEntity);
        }
    }

    /** the engine ended; a code other than 0 is a failed evaluation */
    static void handleEngineEnd(TestPaperActivity a, int code, String message) {
        // Only a nonzero code while an evaluation is pending counts; a normal end, or an end after
        // a cancel, does nothing.
        if (code != 0 && a.mEvaluatingEntity != null) {
            a.mEvaluatingEntity = null;
            // Because the entity is cleared first, disposeQuestion does not cancel the recording
            // again. The stages stop and the result wait is released before the dialog opens.
            a.disposeQuestion();
            a.completeResult();
            a.ssoundFailureDialog();
        }
    }

    /** plays a cue sound and keeps the worker thread until it has had time to sound */
    static void playCueAndSleep(TestPaperActivity a, FileDownloadEntity entity) {
        // Only a cue already on disk plays; if the file is missing, the method returns at once
        // without sleeping.
        if (entity.filePath != null && new File(entity.filePath).isFile()) {
            // The player is called on the UI thread while this thread sleeps for one second,
            // giving the cue time to sound before the caller goes on.
            a.runOnUiThread(() -> a.mAudioPlayer.onPlay(true, entity.filePath));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the interrupt flag is set again for the
                // thread's owner.
                Thread.currentThread().interrupt();
            }
        }
    }

    static void updateViewColor(TestPaperActivity a, View v, int textColor, int backgroundColor) {
        // Text colour changes only for a TextView; the background is set for any view.
        if (v instanceof TextView) {
            ((TextView) v).setTextColor(textColor);
        }
        v.setBackgroundColor(backgroundColor);
    }

    static void startEvaluatingTextCopy(TestPaperActivity a, String refText, String coreType, TestPaperEntity e) {
        startEvaluatingText(a, refText, coreType, e);
    }

    /** the start cue before a recording */
    static void playStartCue(TestPaperActivity a) {
        TestPaperActivityLambda94.create(a, a.cueEntity(TPUrlsUtils.RECORD_URL_START)).run();
    }

    static void runStartCue(TestPaperActivity a) {
        TestPaperActivityLambda97.create(a).run();
    }

    /** the stop cue after a recording */
    static void playStopCue(TestPaperActivity a) {
        TestPaperActivityLambda94.create(a, a.cueEntity(TPUrlsUtils.RECORD_URL_STOP)).run();
    }

    /** the answer time is over: the recording stops (its score follows) */
    static void stopEvaluating(TestPaperActivity a) {
        // With no evaluation pending there is nothing to stop, and the follow-up thread is not
        // started.
        if (a.mEvaluatingEntity != null) {
            a.mTPEngineManager.stopRecord();
            // The follow-up made by TestPaperActivityLambda99 runs on a new thread, off the
            // calling thread.
            new Thread(new TestPaperActivityLambda99(a)).start();
        }
    }

    static void startEvaluatingWithCue(TestPaperActivity a, TestPaperEntity e, boolean highlight, View v) {
        // The step made by TestPaperActivityLambda98 starts on its own thread, and the recording
        // starts right after on the calling thread without waiting for it.
        new Thread(new TestPaperActivityLambda98(a)).start();
        a.startEvaluatingEntity(e, v, highlight);
    }
}
