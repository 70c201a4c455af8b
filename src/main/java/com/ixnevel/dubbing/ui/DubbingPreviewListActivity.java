/*
 * Receives the composed entity and plays the downloaded clip muted with the mixed audio through
 * DubbingPlaybackActivity. It lists the lines with their scores and the rounded average. Saving
 * takes two steps: CloudUploader uploads the mixed file and returns a file key, then a save
 * request sends that key, the average and one JSON item per line. The save button stays disabled
 * through both steps and is enabled again on any failure; a successful save posts
 * EVENT_DUBBING_SAVED and closes the screen.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.dubbing.adapter.DubbingPreviewListAdapter;
import com.ixnevel.dubbing.core.CloudUploader;
import com.ixnevel.mod_dub.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Preview of a finished dubbing (route /dubbing/activity_dubbing_preview_list): the clip plays
 * muted with the mixed dubbing, the lines show their scores and the average. "保存配音" uploads
 * the mixed audio to the cloud storage and saves the dubbing to the user's records; "重新配音" goes back to the lines.
 */
@Route(path = "/dubbing/activity_dubbing_preview_list")
public class DubbingPreviewListActivity extends DubbingPlaybackActivity {

    /**
     * Extra under which startActivity puts the parcelled entity and onCreate reads it.
     */
    private static final String EXTRA_ENTITY = "videoDubbingEntity";
    /** a finished save is told to the lists with this event (the history reloads on it) */
    static final int EVENT_DUBBING_SAVED = 102;

    private VideoDubbingEntity mVideoDubbingEntity;
    private Button mSaveButton;
    /**
     * Computed once in onCreate and sent unchanged with the save.
     */
    private int mAverage;

    public static void startActivity(Activity activity, VideoDubbingEntity entity) {
        Intent intent = new Intent(activity, DubbingPreviewListActivity.class);
        intent.putExtra(EXTRA_ENTITY, entity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing_preview_list);
        mVideoDubbingEntity = getIntent().getParcelableExtra(EXTRA_ENTITY);
        getToolbar(true, mVideoDubbingEntity.title);
        // Must run after setContentView because initPlayback looks up the mini video view; the
        // audio it plays is the mixed file saved by the compose step.
        initPlayback(mVideoDubbingEntity.saveOrgPath, mVideoDubbingEntity.imgpath,
                mVideoDubbingEntity.saveComposePath);

        List<VideoLetterEntity> lines = mVideoDubbingEntity.videoSubtitleList;
        // The same average is both shown and sent with the save.
        mAverage = averageScore(lines);
        ((TextView) findViewById(R.id.average_score)).setText("平均分：" + mAverage);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new DubbingPreviewListAdapter(this, lines));

        // Redo only closes this screen, returning to the dubbing list beneath it.
        findViewById(R.id.btn_redo).setOnClickListener(v -> finish());
        mSaveButton = (Button) findViewById(R.id.btn_save);
        mSaveButton.setOnClickListener(v -> saveDubbing());
    }

    /**
     * The mean of the lines' overall scores, rounded; lines without a score count as 0.
     */
    static int averageScore(List<VideoLetterEntity> lines) {
        // A null or empty list gives 0, which also avoids dividing by zero.
        if (lines == null || lines.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (VideoLetterEntity line : lines) {
            // Unscored lines add nothing but still count in the divisor. For example, scores 80,
            // 90 and one empty give 170 / 3 = 56.67, which rounds to 57.
            if (!TextUtils.isEmpty(line.overall)) {
                sum += Double.parseDouble(line.overall);
            }
        }
        return (int) Math.round(sum / lines.size());
    }

    /**
     * Uploads the mixed audio to the cloud storage, then saves the dubbing.
     */
    private void saveDubbing() {
        // Disabled until the chain ends; only failures enable it again, since success finishes the
        // screen.
        mSaveButton.setEnabled(false);
        DialogUtils.showLoadingDialog(this, "正在上传配音，请稍后...");
        // The mixed file and the video key go to the uploader, and the file key it returns is what
        // the save request sends.
        new CloudUploader(this).upload(new File(mVideoDubbingEntity.saveComposePath), mVideoDubbingEntity.videoKey,
                new CloudUploader.UploadCallback() {
                    @Override
                    public void onUploaded(String fileKey) {
                        DialogUtils.closeLoadingDialog();
                        // The upload dialog closes before sendDubbingSave opens its own.
                        sendDubbingSave(fileKey);
                    }

                    @Override
                    public void onFailed(String message) {
                        DialogUtils.closeLoadingDialog();
                        mSaveButton.setEnabled(true);
                        ToastUtils.showShort(DubbingPreviewListActivity.this, "上传失败：" + message);
                    }
                });
    }

    /**
     * Saves the dubbing: the video, the average, the uploaded audio's file key and each line's
     * score and engine result.
     */
    private void sendDubbingSave(String fileKey) {
        Map<String, String> params = new HashMap<>();
        params.put("video_key", mVideoDubbingEntity.videoKey);
        params.put("average", String.valueOf(mAverage));
        params.put("dub_path", fileKey);
        JSONArray subtitles = new JSONArray();
        try {
            for (VideoLetterEntity line : mVideoDubbingEntity.videoSubtitleList) {
                JSONObject item = new JSONObject();
                // Each item ties a line's id to its score and the engine's full reply.
                item.put("vsubtitle_id", line.vsubtitleId);
                // Unscored lines are sent as "0" and missing results as empty text, matching how
                // averageScore counts them.
                item.put("score", TextUtils.isEmpty(line.overall) ? "0" : line.overall);
                item.put("test_result", line.testResult == null ? "" : line.testResult);
                subtitles.put(item);
            }
        } catch (JSONException e) {
            mSaveButton.setEnabled(true);
            ToastUtils.showShort(this, "保存失败");
            return;
        }
        // The line list travels as a single JSON string inside the form parameters.
        params.put("subtitle_list", subtitles.toString());
        DialogUtils.showLoadingDialog(this, "正在保存，请稍后...");
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<String>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, String entity) {
                // Only a response of the save type counts as success here.
                if (type.equals(RequestTypeEnum.DUBBING_SAVE)) {
                    DialogUtils.closeLoadingDialog();
                    ToastUtils.showShort(DubbingPreviewListActivity.this, "保存成功");
                    // Posted only after a confirmed save, and before the screen closes.
                    EventBusManager.getInstance().post(new EventBusManager.MessageEvent(EVENT_DUBBING_SAVED));
                    finish();
                }
            }

            @Override
            public void onFaild(String errorMsg) {
                DialogUtils.closeLoadingDialog();
                // Failure keeps the screen open with the button enabled, so the user can save
                // again.
                mSaveButton.setEnabled(true);
                ToastUtils.showShort(DubbingPreviewListActivity.this, "保存失败：" + errorMsg);
            }
        };
        util.sendDubbingSave(BuildConfigs.getInstance().getAccessToken(), params);
    }
}
