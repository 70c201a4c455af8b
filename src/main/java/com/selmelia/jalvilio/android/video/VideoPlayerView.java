/*
 * A RelativeLayout that shows a video thumbnail, downloads the video when its path starts with
 * "http", and plays it on a loop in MyVideoView. setVideoPath stores the paths and fills in the
 * thumbnail. playVideo resolves a local file, downloading into Constants.VIDEO_PATH if needed, and
 * passes it to startPlayVideo. startPlayVideo takes audio focus, mutes music unless the view is
 * full screen, and starts playback after a 500 ms delay. stopVideo and pauseVideo cancel that
 * pending start, give up focus and unmute music.
 */
package com.selmelia.jalvilio.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.DownLoadVideoTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.VideoRecordUtil;

import java.io.File;

public class VideoPlayerView extends RelativeLayout {
    private static final String TAG = VideoPlayerView.class.getSimpleName();
    /**
     * A static handler shares one queue across every player. The delayed start is removed in
     * stopVideo and pauseVideo.
     */
    private static final Handler handler = new Handler();
    /**
     * Null until the first startPlayVideo call, and replaced on every call. Only the most recently
     * posted start can therefore be removed.
     */
    private Runnable startRunnable;
    private MyVideoView videoView;
    private ImageView background;
    private SectorProgressView progressBar;
    private Context context;
    private AudioManager audioManager;
    /**
     * True while this view believes it holds audio focus. requestAudioFocus and the focus-change
     * listener set it; abandonAudioFocus and any loss event clear it. Checking it prevents asking
     * for or giving up focus twice.
     */
    private boolean mAudioFocus;
    private String videoPath;
    private String videoThumbnailPath;
    /**
     * Checked only when a download succeeds. If set, the downloaded file is not played and the
     * play button shows again.
     */
    private boolean isCanceled = false;// 异步下载任务是否取消
    private ImageView playBtn;
    /**
     * When true, startPlayVideo leaves the music stream unmuted; when false, playback is silent.
     */
    private boolean isFullScreen = false;

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LogUtils.debug(TAG, "初始化VideoPlayerView");
        // The layout must be inflated first, because the findViewById calls below look up its
        // children.
        LayoutInflater.from(context).inflate(R.layout.video_player_view, this);

        videoView = (MyVideoView) findViewById(R.id.videoView);
        background = (ImageView) findViewById(R.id.background);
        progressBar = (SectorProgressView) findViewById(R.id.progress);
        playBtn = (ImageView) findViewById(R.id.playVideo);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Passes null attributes to the two-argument constructor, which in turn passes defStyle 0.
     */
    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setPlayBtnVisible(int status) {
        playBtn.setVisibility(status);
    }

    public void setBackgroundVisible(int status) {
        background.setVisibility(status);
    }

    /**
     * Removes the pending delayed start first, so a start posted less than 500 ms ago does not
     * fire after stopping. It then stops playback only if playing, gives up focus, and always
     * unmutes music to undo the mute set in startPlayVideo.
     */
    public void stopVideo() {
        handler.removeCallbacks(startRunnable);
        if (videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        abandonAudioFocus();
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    public void resume() {
        videoView.resume();
    }

    /**
     * Same cleanup as stopVideo, but it pauses instead of stopping, so resume can continue the
     * current playback.
     */
    public void pauseVideo() {
        handler.removeCallbacks(startRunnable);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        abandonAudioFocus();
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
    }

    /**
     * A null videoPath is ignored, and the previous paths and thumbnail stay in place.
     */
    public void setVideoPath(String videoThumbnailPath, String videoPath) {
        if (videoPath != null) {
            this.videoPath = videoPath;
            this.videoThumbnailPath = videoThumbnailPath;
            Bitmap bm = null;
            if (Validators.isEmpty(videoThumbnailPath)) {// 如果没有视频的缩略图,截取视频的第一帧为缩略图
                // With no thumbnail path, the code looks for a .jpg next to the video, for example
                // /v/a.mp4 becomes /v/a.jpg. That file is decoded if it exists. Otherwise a frame
                // is taken from the video, shown, and written to that .jpg so later calls find it.
                String jpgPath = videoPath.replace(".mp4", ".jpg");
                File small = new File(jpgPath);
                if (small.exists()) {
                    bm = BitmapFactory.decodeFile(jpgPath);
                    if (bm!=null) {
                        LogUtils.debug(TAG, "缩略图大小：" + bm.getWidth() + "X" + bm.getHeight());
                        background.setImageBitmap(bm);
                    }
                } else {
                    bm = VideoRecordUtil.getVideoThumbnail(videoPath);
                    if (bm !=null) {
                        LogUtils.debug(TAG, "缩略图大小：" + bm.getWidth() + "X" + bm.getHeight());
                        background.setImageBitmap(bm);
                        VideoRecordUtil.createVideoThumbnail(jpgPath, bm);
                    }
                }
            } else {
                // Paths starting with "http" go to Glide as a URI and anything else as a local
                // file. The gray placeholder shows until the image loads.
                if (videoThumbnailPath.startsWith("http")) {
                    Glide.with(context).load(Uri.parse(videoThumbnailPath)).placeholder(R.color.color_gray_content).into(background);
                } else {
                    Glide.with(context).load(new File(videoThumbnailPath)).placeholder(R.color.color_gray_content).into(background);
                }
            }
        }
    }

    /**
     * Does nothing until setVideoPath has stored a path.
     */
    public void playVideo() {
        if (videoPath != null) {
            String localPath = videoPath;
            if (videoPath.startsWith("http")) {// 视频在服务器
                // The local file name comes from the last path segment minus its extension. For
                // example, ".../dir/clip.mov" gives "clip", so the file is saved as VIDEO_PATH +
                // "clip.mp4".
                int index = videoPath.lastIndexOf("/");
                String tempName = "";
                if (index != -1) {
                    tempName = videoPath.substring(index + 1);
                }
                index = tempName.lastIndexOf(".");
                String name = "";
                if (index != -1) {
                    name = tempName.substring(0, index);
                }
                // When the segment has no dot, name stays empty and a new UUIDUtils id is used.
                // That file name differs on every call, so the existence check below never finds
                // an earlier copy.
                final String savePath = new StringBuilder().append(Constants.VIDEO_PATH).append(name.equals("") ? UUIDUtils.createId() : name).append(".").append("mp4").toString();
                File localFile = new File(savePath);
                // A copy downloaded earlier is played without touching the network.
                if (localFile.exists()) {
                    startPlayVideo(savePath);
                } else {
                    // With no network, the user sees a toast and nothing else happens.
                    if (!ContextUtils.hasNetwork(context)) {
                        ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                    } else {
                        // The download task updates progressBar while it runs. On success it plays
                        // savePath unless isCanceled was set. On failure it brings back the play
                        // button, hides the progress view and shows a toast.
                        DownLoadVideoTask downLoadVideoTask = new DownLoadVideoTask(context, false, progressBar);
                        downLoadVideoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            @Override
                            public void successCallback(Results result) {
                                if (!isCanceled) {
                                    startPlayVideo(savePath);
                                } else {
                                    playBtn.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                        downLoadVideoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                            @Override
                            public void failCallback(Results results) {
                                playBtn.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                ToastUtils.displayTextShort(context, "视频下载失败，请重新下载");
                            }
                        });
                        // The source path goes first and the destination file second.
                        downLoadVideoTask.execute(new Params(videoPath), new Params(savePath));
                    }
                }
            } else {// 本地视频，则直接播放
                // Local paths play directly if the file exists; otherwise a toast is shown.
                File localFile = new File(localPath);
                if (localFile.exists()) {
                    LogUtils.debug(TAG, "视频本地位置：" + localPath);
                    startPlayVideo(localPath);
                } else {
                    ToastUtils.displayTextShort(context, "视频文件不存在,请重新录制或下载");
                }
            }
        }
    }

    /**
     * The order matters: focus and mute are set before the URI, so no sound leaks out. The start
     * is posted 500 ms later, and the listeners added afterwards handle prepare, error and
     * completion for this path.
     */
    private void startPlayVideo(final String videoPath) {
        requestAudioFocus();
        if (isFullScreen) {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        } else {
            audioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
        // 这里延迟500毫秒再播放视频，是让videoview异步播放视频时不出现短暂的黑屏现象
        videoView.setVideoURI(Uri.parse(videoPath));
        // Storing the runnable in startRunnable is what lets stopVideo and pauseVideo cancel it.
        // The video view becomes visible only when playback starts.
        handler.postDelayed(startRunnable = new Runnable() {// 这里延迟500毫秒显示videoview，是让videoview异步播放视频时不出现短暂的黑屏现象
                    @Override
                    public void run() {
                        videoView.setVisibility(View.VISIBLE);
                        videoView.start();
                    }
                }, 500);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // This runnable that hides the thumbnail is not stored, so stopping or pausing
                // does not cancel it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        background.setVisibility(View.GONE);// 延迟500毫秒隐藏背景图，避免出现短暂的黑屏现象
                    }
                }, 500);
                // setLooping can throw IllegalStateException in some player states. The exception
                // is caught and printed so preparation still completes.
                try {
                    mp.setLooping(true);// 让其循环播放，当视频播放完毕时
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {// 播放出现错误时执行的方法

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LogUtils.debug(TAG, "播放中出现错误");
                        videoView.setVisibility(View.GONE);
                        background.setVisibility(View.VISIBLE);
                        playBtn.setVisibility(View.VISIBLE);
                        videoView.stopPlayback();
                        return true;
                    }
                });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {// 当播放完毕时

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        LogUtils.debug(TAG, "播放完毕");
                        videoView.setVideoURI(Uri.parse(videoPath));
                        videoView.start();
                    }
                });
    }

    /**
     * The thumbnail is shown again before playVideo so it covers the view until the next prepare
     * hides it.
     */
    public void resumePlay() {
        background.setVisibility(View.VISIBLE);
        playVideo();
    }

    // 请求音频播放焦点，使后台播放的音乐等音频文件暂停.
    private void requestAudioFocus() {
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        if (!mAudioFocus) {
            // Asks only when focus is not already held. A transient gain asks other players to
            // pause for now. If refused, the result is logged and mAudioFocus stays false, so the
            // next start asks again.
            int aumRequestResult = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (aumRequestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioFocus = true;
            } else {
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + aumRequestResult);
            }
        }
    }

    // 放弃音频播放焦点，音频播放之后需要工作
    private void abandonAudioFocus() {
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Gives up focus only when it is held, so repeated stop or pause calls make a single
        // request.
        if (mAudioFocus) {
            audioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

    /**
     * 当其他播放器要开始播放声音时的监听层。
     */
    android.media.AudioManager.OnAudioFocusChangeListener afChangeListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
        // Only updates the flag: every gain kind sets it and every loss kind, including can-duck,
        // clears it. It never pauses or restarts playback, and unknown codes are just logged.
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN://获得音频焦点
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS://已经丢掉声音焦点一个未知的时间长度
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT://暂时的失去音频焦点
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK://临时失去焦点，在这种情况下，允许保持播放，衰减其音量。
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT://暂时获得音频焦点
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;
                default:
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
            }
        }
    };

    /**
     * These getters expose the child views so outside code, such as a download task holding
     * progressBar, can change them directly.
     */
    public SectorProgressView getProgressBar() {
        return this.progressBar;
    }

    public MyVideoView getVideoView() {
        return videoView;
    }

    public ImageView getPlayBtn() {
        return playBtn;
    }

    public ImageView getbackGround() {
        return background;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    /**
     * Set by outside callers so a download that is still running finishes without starting
     * playback.
     */
    public void setIsCanceled(boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    /**
     * Takes effect only on the next startPlayVideo, because muting is decided there and not
     * changed while playing.
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoThumbnailPath() {
        return videoThumbnailPath;
    }
}
