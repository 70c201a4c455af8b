/*
 * Plays a single video preview through the shared MediaManager player. It inflates its own layout
 * and, on initPrepared, registers itself as the player listener, adds a new texture view, requests
 * transient audio focus and prepares the URL with mapHeadData and mLooping. When the surface
 * texture becomes available, a Surface built from it is set as the player's display. onPrepared
 * pauses playback at once, so the video plays only after videoStart. seekTo shows the spinner, and
 * onSeekComplete hides it and the cover. The texture view is stored in the static
 * MediaManager.textureView, so calling addTextureView on another view replaces it.
 */
package com.ixnevel.dubbing.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.utils.ImageLoaderUtils;
import com.ixnevel.mod_dub.R;

import fm.manager.MediaManager;
import fm.manager.VideoPlayerManager;
import fm.video.MediaPlayerListener;
import fm.video.ResizeTextureView;
import fm.video.VideoPlayerLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 视频播放view
 */
public class MiniVideoView extends FrameLayout implements TextureView.SurfaceTextureListener, MediaPlayerListener {
    private static final String TAG = "MiniVideoView";

    /**
     * The RelativeLayout with id surface_container; addTextureView empties it before adding each
     * new texture view.
     */
    public ViewGroup mTextureViewContainer;

    /**
     * Loaded from coverUrl in initPrepared and hidden when a seek completes.
     */
    public SimpleDraweeView mCoverView;

    /**
     * Spinner that is visible from seekTo until onSeekComplete.
     */
    public ProgressBar mProgress;

    /**
     * The three optional callbacks are null-checked before each use, so leaving any of them unset
     * is allowed.
     */
    protected OnSeekCompleteListener mOnSeekCompleteListener;

    protected OnPreparedListener mOnPreparedListener;

    protected OnVideoBackListener mOnVideoBackListener;

    public ImageView mVideoBack;

    /**
     * Wraps the most recent SurfaceTexture and is replaced each time onSurfaceTextureAvailable
     * runs.
     */
    public Surface surface;

    //数据
    /**
     * 请求数据的参数Map
     */
    public Map<String, String> mapHeadData = new HashMap<>();
    /**
     * 是否循环播放
     */
    public boolean mLooping = false;

    public MiniVideoView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public MiniVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MiniVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here, so the child views are found before any public method runs; a
     * cast throws if the layout holds a view of another type.
     */
    private void init(Context context) {

        //视频布局
        View.inflate(context, R.layout.view_mini_video, this);

        mTextureViewContainer = (RelativeLayout) findViewById(R.id.surface_container);
        mVideoBack = (ImageView) findViewById(R.id.video_back);
        mCoverView = (SimpleDraweeView) findViewById(R.id.cover);
        // The click only forwards to mOnVideoBackListener and does nothing when none is set.
        mVideoBack.setOnClickListener(v -> {
            if (mOnVideoBackListener != null) {
                mOnVideoBackListener.onVideoBack();
            }
        });
        mProgress = (ProgressBar) findViewById(R.id.progress);
    }

    /**
     * Call this before the playback methods: it makes this view the player listener and attaches
     * the texture view before preparing, so the surface and prepared callbacks come here.
     */
    public void initPrepared(String clarityUrl, String coverUrl) {
        VideoPlayerManager.setListener(this);
        addTextureView();
        // The focus request uses VideoPlayerLayout's shared change listener, and its result is not
        // checked, so preparation goes on whether or not focus is granted.
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(VideoPlayerLayout.onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        //创建预览时方法调用
        MediaManager.instance().prepare(clarityUrl, mapHeadData, mLooping);
        //设置预览封面
        ImageLoaderUtils.loadImage(mCoverView, coverUrl);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * 添加视频显示的TextureView
     */
    public void addTextureView() {
        // Any earlier texture view is removed first, so the container holds only the new one.
        Log.d(TAG, "addTextureView [" + this.hashCode() + "] ");
        //无多窗用法
        if (mTextureViewContainer.getChildCount() > 0) {
            mTextureViewContainer.removeAllViews();
        }
        MediaManager.textureView = null;
        // The new view becomes the shared MediaManager.textureView, and this view listens to its
        // surface events.
        MediaManager.textureView = new ResizeTextureView(getContext());
        MediaManager.textureView.setSurfaceTextureListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mTextureViewContainer.addView(MediaManager.textureView, layoutParams);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.i(TAG, "onSurfaceTextureAvailable [" + this.hashCode() + "] ");
        // Each call builds a new Surface from the texture and hands it to the player as its
        // display.
        this.surface = new Surface(surface);
        //此方法只有创建时会执行
        MediaManager.instance().setDisplay(this.surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }


    /**
     * 视频暂停
     */
    public void videoStop() {
        // Any exception from pause, including one caused by an absent player, is caught and
        // ignored, so this never throws.
        try {
            MediaManager.instance().mediaPlayer.pause();
        } catch (Exception e) {

        }
    }


    /**
     * 视频播放
     */
    public void videoStart() {
        // Like videoStop, any exception is caught and ignored, so the call never throws.
        try {
            MediaManager.instance().mediaPlayer.start();
        } catch (Exception e) {

        }

    }

    /**
     * 视频快进
     */
    public void seekTo(long seekTo) {
        // The spinner shows before the seek and stays until onSeekComplete; unlike videoStop and
        // videoStart, this call has no try block.
        if (null != mProgress) mProgress.setVisibility(View.VISIBLE);
        MediaManager.instance().mediaPlayer.seekTo(seekTo);
    }

    /**
     * mediaPlayer 音量设置
     */
    public void setVolume(float leftVolume, float rightVolume) {
        MediaManager.instance().mediaPlayer.setVolume(leftVolume, rightVolume);
    }


    //----------------------------------------子类实现不关心-----------------------------------------
    @Override
    public void goBackThisListener() {

    }

    @Override
    public boolean goToOtherListener() {
        return false;
    }

    @Override
    public void autoFullscreenLeft() {

    }

    @Override
    public void autoFullscreenRight() {

    }

    @Override
    public void autoQuitFullscreen() {

    }

    @Override
    public void onPrepared() {
        Log.w(TAG, "onPrepared 视频准备完成");
        // The prepared video is paused at once, and the listener is told only after that pause.
        MediaManager.instance().mediaPlayer.pause();
        if (null != mOnPreparedListener) {
            mOnPreparedListener.onPrepared();
        }
    }

    @Override
    public void onAutoCompletion() {

    }

    @Override
    public void onCompletion() {
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onSeekComplete() {
        // The cover hides only when a seek finishes, not when preparation ends, so the paused
        // video stays behind the cover until the first seek.
        mCoverView.setVisibility(View.GONE);
        if (null != mProgress) mProgress.setVisibility(View.GONE);
        if (null != mOnSeekCompleteListener) mOnSeekCompleteListener.onSeekComplete();
        Log.w(TAG, "onSeekComplete 定位完成");
    }

    @Override
    public void onError(int what, int extra) {

    }

    @Override
    public void onInfo(int what, int extra) {
    }

    @Override
    public void onVideoSizeChanged() {
    }

    /**
     * 定位完成监听
     */
    public void setOnSeekCompleteListener(OnSeekCompleteListener onSeekCompleteListener) {
        mOnSeekCompleteListener = onSeekCompleteListener;
    }

    /**
     * 退出监听
     */
    public void setOnVideoBackListener(OnVideoBackListener onVideoBackListener) {
        mOnVideoBackListener = onVideoBackListener;
    }

    /**
     * 准备完成监听
     */
    public void setOnPreparedListener(OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    /**
     * Set with setOnSeekCompleteListener and called after the cover and spinner are hidden.
     */
    public interface OnSeekCompleteListener {
        void onSeekComplete();
    }

    public interface OnVideoBackListener {
        void onVideoBack();
    }

    /**
     * Set with setOnPreparedListener and called after the player has been paused.
     */
    public interface OnPreparedListener {
        void onPrepared();
    }
}
