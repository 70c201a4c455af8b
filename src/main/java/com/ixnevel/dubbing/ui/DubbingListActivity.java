/*
 * Receives the VideoDubbingEntity, with its local video and track paths, through the intent and
 * drives recording line by line. A tap on one of a line's round buttons seeks the mini video to
 * the line's start and begins one of three runs. When the button reports progress state 3, the
 * video stops and any recording or playback ends. Recording goes through EngineManager, which
 * scores the line and calls OnResult; applyResult stores the score on the line and re-checks
 * whether every line is scored and has its file, which enables or disables the compose button.
 * Composing hands one fragment per line to ComposeVideoManager; on success, ComposeCallback stores
 * the mixed path and opens the preview.
 */
package com.ixnevel.dubbing.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Tool.Function.ComposeVideoManager;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.constraint.ResultBody;
import com.example.ui.widget.RecordProgress;
import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.base.PlainBaseActivity;
import com.ixnevel.corelib.entity.ComposeEntity;
import com.ixnevel.corelib.entity.SentenceDetail;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.corelib.utils.FileSaveUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.dubbing.adapter.DubbingListAdapter;
import com.ixnevel.dubbing.core.AudioRecorder;
import com.ixnevel.dubbing.core.EngineManager;
import com.ixnevel.dubbing.widget.MiniVideoView;
import com.ixnevel.mod_dub.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import zty.composeaudio.Tool.Interface.ComposeAudioCallback;

/**
 * Dubbing one video (route /dubbing/activity_dubbing_list): the subtitle lines are listed under
 * the clip. For the opened line the user can play the original ("播放原文"), record it while the
 * clip runs muted ("跟读", scored by the speech engine) and hear the own recording ("我的配音").
 * Once every line is recorded, "完成配音" mixes the recordings over the vocal-removed track
 * ({@link ComposeVideoManager}) and opens the preview.
 */
@Route(path = "/dubbing/activity_dubbing_list")
public class DubbingListActivity extends PlainBaseActivity implements EngineManager.SingCallBack, AudioStateCallback {

    /**
     * Extra under which startActivity puts the parcelled entity and onCreate reads it.
     */
    private static final String EXTRA_ENTITY = "videoDubbingEntity";
    /** the engine's sentence scoring */
    private static final String CORE_TYPE = "en.sent.score";

    /**
     * Holds the per-line state written on this screen: record path, score, result and evaluation
     * flag. The same object is passed on to the preview after composing.
     */
    public VideoDubbingEntity mVideoDubbingEntity;

    private MiniVideoView mMiniVideoView;
    private Button mGoDubbingButton;
    private DubbingListAdapter mAdapter;
    private EngineManager mEngineManager;
    private AudioRecorder mAudioRecorder;
    /** the line being recorded, or null */
    private VideoLetterEntity mRecordingEntity;
    /**
     * Row position of mRecordingEntity, used to refresh that row when its score arrives; -1 before
     * any recording.
     */
    private int mRecordingPosition = -1;

    /**
     * The entity travels as a Parcelable extra, so the screen works on the copy read back in
     * onCreate.
     */
    public static void startActivity(Activity activity, VideoDubbingEntity entity) {
        Intent intent = new Intent(activity, DubbingListActivity.class);
        intent.putExtra(EXTRA_ENTITY, entity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_list);
        // The entity must be present, because its title, paths and lines are read straight away.
        mVideoDubbingEntity = getIntent().getParcelableExtra(EXTRA_ENTITY);
        getToolbar(true, mVideoDubbingEntity.title);

        mMiniVideoView = (MiniVideoView) findViewById(R.id.mini_video);
        mMiniVideoView.setOnVideoBackListener(this::finish);
        // saveOrgPath is the local video downloaded on the detail screen.
        mMiniVideoView.initPrepared(mVideoDubbingEntity.saveOrgPath, mVideoDubbingEntity.imgpath);

        mGoDubbingButton = (Button) findViewById(R.id.btn_go_dubbing);
        mGoDubbingButton.setOnClickListener(v -> composeDubbing());
        // The button's state is computed here once and again after each score.
        setGoDubbingEnable(allLinesEvaluated());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<VideoLetterEntity> lines = mVideoDubbingEntity.videoSubtitleList;
        // A missing line list becomes an empty one for the adapter only. The entity's field stays
        // null, so allLinesEvaluated keeps the button disabled.
        mAdapter = new DubbingListAdapter(this, lines == null ? new ArrayList<>() : lines);
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnRecordProgressClickListener(this::onRecordProgressClick);
        mAdapter.setOnPlayClickCallback(this::onPlayCallback);

        // This activity receives the engine's score callbacks, and the engine is initialised here,
        // before any recording tap can happen.
        mEngineManager = new EngineManager(this);
        mEngineManager.addSingCallBack(this);
        mEngineManager.initEngine();
        // AudioRecorder comes from GetInstance; regist here pairs with unregist in onDestroy.
        mAudioRecorder = AudioRecorder.GetInstance();
        mAudioRecorder.regist(this);
    }

    @Override
    protected String[] getNeedPermissions() {
        // Recording needs the microphone permission, which the base activity asks for.
        return new String[]{Manifest.permission.RECORD_AUDIO};
    }

    /**
     * A tap on one of the three round buttons of the opened line.
     */
    private void onRecordProgressClick(int type, View view, VideoLetterEntity entity, int position) {
        RecordProgress progress = (RecordProgress) view;
        // Every run starts at the line's beginTime, so all three line up with the same part of the
        // clip.
        mMiniVideoView.seekTo(entity.beginTime);
        if (type == DubbingListAdapter.TYPE_PLAY) {
            // The original plays with the clip's sound at full volume.
            mMiniVideoView.setVolume(1f, 1f);
            mMiniVideoView.videoStart();
        } else if (type == DubbingListAdapter.TYPE_RECORD_PLAY) {
            // Remembered so the score, which arrives later, can be written to this line and its
            // row refreshed.
            mRecordingEntity = entity;
            mRecordingPosition = position;
            // The file is named by video key and row position. For example, key abc at row 2 gives
            // abc_2.wav, and recording the line again reuses the same file.
            entity.recordPath = FileSaveUtils.getExercisePath(this,
                    mVideoDubbingEntity.videoKey + "_" + position + ".wav");
            // The clip runs muted while the engine records.
            mMiniVideoView.setVolume(0f, 0f);
            mMiniVideoView.videoStart();
            // The engine scores against checkText when it is set, and otherwise against the
            // English line text.
            mEngineManager.startRecord(TextUtils.isEmpty(entity.checkText) ? entity.engText : entity.checkText,
                    CORE_TYPE, entity.recordPath);
        } else if (type == DubbingListAdapter.TYPE_MY_PLAY) {
            mMiniVideoView.setVolume(0f, 0f);
            mMiniVideoView.videoStart();
            // My dubbing plays the clip muted with the saved recording over it.
            mAudioRecorder.onPlay(true, entity.recordPath);
        }
        // Row taps stay off until onPlayCallback sees this run end.
        mAdapter.setIsItemClick(false);
        // Starts the button's run; its end drives onPlayCallback.
        progress.startRunning();
    }

    /**
     * The button's run ended: state 3 when its time (the line's length) is up, 1 when stopped.
     */
    private void onPlayCallback(int type, int progressState, View view, VideoLetterEntity entity, int position) {
        // a run reports 1 when it starts (and when stopped); its end is 3
        if (progressState != 3) {
            return;
        }
        // Whatever the run type, the clip stops when the run ends.
        mMiniVideoView.videoStop();
        mAdapter.setIsItemClick(true);
        if (type == DubbingListAdapter.TYPE_RECORD_PLAY) {
            // Ends the recording; the score arrives afterwards through OnResult or OnError.
            mEngineManager.stopRecord();
        } else if (type == DubbingListAdapter.TYPE_MY_PLAY) {
            mAudioRecorder.onPlay(false, entity.recordPath);
        }
    }

    /**
     * The engine's score of the recorded line: {"result":{"overall":..,"details":[{"char","score"}]}}.
     */
    @Override
    public void OnResult(JSONObject jsonObject) {
        // The engine's result is moved to the main thread because applyResult updates views.
        runOnUiThread(() -> applyResult(jsonObject));
    }

    private void applyResult(JSONObject jsonObject) {
        // Null when no recording is pending, so a result with no matching tap is dropped.
        VideoLetterEntity entity = mRecordingEntity;
        if (entity == null) {
            return;
        }
        // A reply without a result object counts as a failure and leaves the line unscored.
        JSONObject result = jsonObject.optJSONObject("result");
        if (result == null) {
            ToastUtils.showShort(this, "评测失败");
            return;
        }
        // The whole reply is kept, and the preview sends it with the save.
        entity.testResult = jsonObject.toString();
        // The overall score is stored as integer text, and optInt truncates. For example, 87.6
        // becomes "87", and a missing value becomes "0".
        entity.overall = String.valueOf(result.optInt("overall"));
        ArrayList<SentenceDetail> details = new ArrayList<>();
        JSONArray array = result.optJSONArray("details");
        // The loop runs zero times when details is missing.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject word = array.optJSONObject(i);
            SentenceDetail detail = new SentenceDetail();
            detail.setCharX(word.optString("char"));
            // A word without a score gets NaN from optDouble.
            detail.setScore(word.optDouble("score"));
            details.add(detail);
        }
        entity.sentenceDetails = details;
        // isEvaluation is what allLinesEvaluated checks; both flags are read again when the row is
        // redrawn.
        entity.isEvaluation = true;
        entity.isMyPlay = true;
        // Cleared so that a later result without a new recording is ignored.
        mRecordingEntity = null;
        mAdapter.notifyItemChanged(mRecordingPosition);
        setGoDubbingEnable(allLinesEvaluated());
    }

    @Override
    public void OnError(String code, String msg) {
        runOnUiThread(() -> {
            // A failed score only clears the pending line. The line's isEvaluation keeps its
            // earlier value, so the compose button is not changed.
            mRecordingEntity = null;
            ToastUtils.showShort(this, "评测失败：" + msg);
        });
    }

    @Override
    public void OnReadyCompelete() {
    }

    @Override
    public void onRecordStop() {
    }

    @Override
    public void onEnd(ResultBody resultBody) {
    }

    /**
     * True only if there is at least one line and each line is scored and still has its recording
     * file; a null or empty list gives false.
     */
    private boolean allLinesEvaluated() {
        List<VideoLetterEntity> lines = mVideoDubbingEntity.videoSubtitleList;
        if (lines == null || lines.isEmpty()) {
            return false;
        }
        for (VideoLetterEntity line : lines) {
            if (!line.isEvaluation || !FileSaveUtils.isFileExists(line.recordPath)) {
                return false;
            }
        }
        return true;
    }

    public void setGoDubbingEnable(boolean enable) {
        mGoDubbingButton.setEnabled(enable);
    }

    /**
     * Mixes each line's recording at its start time over the vocal-removed track.
     */
    private void composeDubbing() {
        // Disabled for the whole compose; the success and failure callbacks turn it back on.
        setGoDubbingEnable(false);
        List<ComposeEntity> fragments = new ArrayList<>();
        for (VideoLetterEntity line : mVideoDubbingEntity.videoSubtitleList) {
            ComposeEntity fragment = new ComposeEntity();
            fragment.path = line.recordPath;
            // Times are converted from milliseconds to seconds; for example, a beginTime of 12500
            // gives 12.5.
            fragment.startOffset = line.beginTime / 1000d;
            fragment.endOffset = line.endTime / 1000d;
            fragments.add(fragment);
        }
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("合成中...");
        // The dialog can't be dismissed by the user, so it stays until a compose callback closes
        // it.
        dialog.setCancelable(false);
        dialog.show();
        // Each compose of the same video writes to the same path, abc.mp3 for key abc.
        String composePath = FileSaveUtils.getExercisePath(this, mVideoDubbingEntity.videoKey + ".mp3");
        // The dry-sound file is the vocal-removed track downloaded on the detail screen, and the
        // recordings are mixed over it.
        new ComposeVideoManager().decodeDrySoundFile(fragments, mVideoDubbingEntity.saveToDrySoundPath,
                composePath, new ComposeCallback(this, dialog) {
                    @Override
                    public void composeFail() {
                        // Failure closes the dialog and lets the user try composing again.
                        super.composeFail();
                        dialog.dismiss();
                        setGoDubbingEnable(true);
                        ToastUtils.showShort(DubbingListActivity.this, "合成失败");
                    }
                });
    }

    @Override
    public void audioUrlDuration(long duration) {
    }

    @Override
    public void audioPlayError() {
    }

    @Override
    public void audioPlayCompelete() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the clip when the screen leaves the foreground.
        mMiniVideoView.videoStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any recording in progress is cancelled before the callback is removed, and the recorder
        // is released from this screen.
        mEngineManager.cancelRecord();
        mEngineManager.removeSingCallBack(this);
        mAudioRecorder.unregist(this);
    }

    /**
     * Receives audio-compose callbacks for a DubbingListActivity and owns closing the given progress
     * dialog once composing succeeds.
     */
    static class ComposeCallback implements ComposeAudioCallback {
        /**
         * The activity and the dialog this callback acts on once composing finishes.
         */
        final DubbingListActivity dubbingListActivity;
        final ProgressDialog dialog;

        ComposeCallback(DubbingListActivity dubbingListActivity, ProgressDialog dialog) {
            this.dubbingListActivity = dubbingListActivity;
            this.dialog = dialog;
        }

        @Override
        public void updateComposeProgress(int composeProgress) {
            // The progress value is ignored; the message stays fixed.
            dialog.setMessage("合成中...");
        }

        @Override
        public void composeSuccess(String composePath) {
            // Re-enabled so the user can compose again after returning from the preview.
            dubbingListActivity.setGoDubbingEnable(true);
            dialog.dismiss();
            // The composed file path must be stored before starting the preview, which reads it from
            // the entity.
            dubbingListActivity.mVideoDubbingEntity.saveComposePath = composePath;
            DubbingPreviewListActivity.startActivity(dubbingListActivity, dubbingListActivity.mVideoDubbingEntity);

        }

        @Override
        public void composeFail() {

        }
    }
}
