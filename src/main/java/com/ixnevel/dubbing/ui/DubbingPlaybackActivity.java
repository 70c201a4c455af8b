package com.ixnevel.dubbing.ui;


import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.core.base.PlainBaseActivity;
import com.ixnevel.dubbing.core.AudioRecorder;
import com.ixnevel.dubbing.widget.MiniVideoView;
import com.ixnevel.mod_dub.R;

/**
 * A screen that plays a finished dubbing: the clip runs muted in the layout's mini video view
 * while the dubbed audio plays, and the clip stops when the audio ends or the screen goes away.
 */
abstract class DubbingPlaybackActivity extends PlainBaseActivity implements AudioStateCallback {

    protected MiniVideoView mMiniVideoView;
    protected AudioRecorder mAudioRecorder;
    private String mAudioPath;

    /**
     * Prepares the clip and plays it with the audio once it is ready; call after setContentView.
     */
    protected void initPlayback(String videoPath, String coverUrl, String audioPath) {
        mAudioPath = audioPath;
        mAudioRecorder = AudioRecorder.GetInstance();
        mAudioRecorder.regist(this);
        mMiniVideoView = (MiniVideoView) findViewById(R.id.mini_video);
        mMiniVideoView.setOnVideoBackListener(this::finish);
        mMiniVideoView.setOnPreparedListener(() -> {
            mMiniVideoView.seekTo(0);
            mMiniVideoView.setVolume(0f, 0f);
            mMiniVideoView.videoStart();
            mAudioRecorder.onPlay(true, mAudioPath);
        });
        mMiniVideoView.initPrepared(videoPath, coverUrl);
    }

    @Override
    public void audioUrlDuration(long duration) {
    }

    @Override
    public void audioPlayError() {
        runOnUiThread(() -> mMiniVideoView.videoStop());
    }

    @Override
    public void audioPlayCompelete() {
        runOnUiThread(() -> mMiniVideoView.videoStop());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMiniVideoView != null) {
            mMiniVideoView.videoStop();
            mAudioRecorder.onPlay(false, mAudioPath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAudioRecorder != null) {
            mAudioRecorder.unregist(this);
        }
    }
}
