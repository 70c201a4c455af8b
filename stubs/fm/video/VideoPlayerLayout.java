/* Stand-in for the fm video-player library (fm.video/fm.manager): the base video view (state, controls, gestures, full screen) over the shared MediaManager player. */
package fm.video;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fm.manager.DefinitionEntity;
import fm.manager.MediaManager;
import fm.manager.VideoPlayerManager;

/**
 * A video view. Subclasses give the layout, which has the views with the ids "start", "fullscreen",
 * "bottom_seek_progress", "current", "total", "layout_top", "layout_bottom" and "surface_container"; this class
 * keeps the play state (CURRENT_STATE_*), plays through the shared MediaManager player, moves the progress bar
 * and times, seeks by the bar or (in full screen) by a sideways drag, sets the volume by an upright drag, and
 * opens and leaves full screen with a copy of the view. Subclasses redraw in setUiWitStateAndScreen and show the
 * drag and Wi-Fi dialogs.
 */
public abstract class VideoPlayerLayout extends FrameLayout implements MediaPlayerListener, View.OnClickListener,
        View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    public static final int SCREEN_LAYOUT_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 1;
    public static final int SCREEN_WINDOW_TINY = 2;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;
    /** Preparing another definition of the video, to go on from the same place. */
    public static final int CURRENT_STATE_PREPARING_CHANGING_URL = 8;

    private static final int THRESHOLD = 80;
    private static final int PROGRESS_INTERVAL_MS = 300;

    /** Whether the user has agreed to play over a mobile network. */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;

    /** Pauses the playing video when another app takes the audio. */
    public static AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                MediaPlayerListener listener = VideoPlayerManager.getListener();
                if (listener instanceof VideoPlayerLayout) {
                    ((VideoPlayerLayout) listener).stopVideo();
                }
            }
        }
    };

    public int currentState = -1;
    public int currentScreen = -1;
    public DefinitionEntity mDefinitionEntity;
    public Object[] objects;
    public Map<String, String> headData = new HashMap<>();
    public boolean loop = false;

    public ImageView startButton;
    public ImageView fullscreenButton;
    public SeekBar progressBar;
    public TextView currentTimeTextView;
    public TextView totalTimeTextView;
    public ViewGroup textureViewContainer;
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;

    protected int seekToInAdvance;
    protected int bufferProgress;
    protected boolean touchingProgressBar;
    protected float downX;
    protected float downY;
    protected boolean changePosition;
    protected boolean changeVolume;
    protected int downPosition;
    protected int downVolume;
    protected int seekTimePosition;
    protected AudioManager audioManager;

    private VideoPlayerLayout fullScreenPlayer;
    private VideoPlayerLayout normalPlayer;
    private Handler handler;
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE
                    || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
                int position = currentPosition();
                int duration = duration();
                setProgressAndTime(duration <= 0 ? 0 : (int) ((long) position * 100 / duration), bufferProgress, position, duration);
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public VideoPlayerLayout(Context context) {
        super(context);
        init(context);
    }

    public VideoPlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /** The layout of the view (see the class comment for the ids it has). */
    public abstract int getLayoutId();

    /**
     * Inflates the layout, finds the controls and listens to them; then onFinishInflate, so a view made in code
     * finds its own views too.
     */
    public void init(Context context) {
        handler = new Handler(Looper.getMainLooper());
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        View.inflate(context, getLayoutId(), this);
        startButton = (ImageView) findByName("start");
        fullscreenButton = (ImageView) findByName("fullscreen");
        progressBar = (SeekBar) findByName("bottom_seek_progress");
        currentTimeTextView = (TextView) findByName("current");
        totalTimeTextView = (TextView) findByName("total");
        bottomContainer = (ViewGroup) findByName("layout_bottom");
        topContainer = (ViewGroup) findByName("layout_top");
        textureViewContainer = (ViewGroup) findByName("surface_container");
        if (startButton != null) {
            startButton.setOnClickListener(this);
        }
        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(this);
        }
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(this);
        }
        if (textureViewContainer != null) {
            textureViewContainer.setOnClickListener(this);
            textureViewContainer.setOnTouchListener(this);
        }
        onFinishInflate();
    }

    private View findByName(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    private boolean is(View v, String name) {
        return v.getId() != View.NO_ID && v.getId() == getResources().getIdentifier(name, "id", getContext().getPackageName());
    }

    /**
     * Sets the video and the screen this view is on; objects are the subclass's extras (e.g. the title). False
     * when there is no address.
     */
    public boolean setUp(DefinitionEntity definitionEntity, int screen, Object... objects) {
        if (definitionEntity == null || TextUtils.isEmpty(definitionEntity.clarityUrl)) {
            return false;
        }
        this.mDefinitionEntity = definitionEntity;
        this.objects = objects;
        this.currentScreen = screen;
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (is(v, "start")) {
            startVideo();
        } else if (is(v, "fullscreen")) {
            if (currentState == CURRENT_STATE_AUTO_COMPLETE) {
                return;
            }
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                backPress();
            } else {
                startWindowFullscreen();
            }
        } else if (is(v, "surface_container") && currentState == CURRENT_STATE_ERROR) {
            prepareVideo();
        }
    }

    /**
     * What the start button does: prepares the video (asking first on a mobile network), pauses it or goes on.
     */
    public void startVideo() {
        if (mDefinitionEntity == null || TextUtils.isEmpty(mDefinitionEntity.clarityUrl)) {
            return;
        }
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            pausePlayer();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
        } else if (currentState == CURRENT_STATE_PAUSE) {
            try {
                MediaManager.instance().mediaPlayer.start();
                setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
            } catch (IllegalStateException e) {
                setUiWitStateAndScreen(CURRENT_STATE_ERROR);
            }
        } else if (currentState != CURRENT_STATE_PREPARING && currentState != CURRENT_STATE_PREPARING_CHANGING_URL) {
            String url = mDefinitionEntity.clarityUrl;
            if (!url.startsWith("file") && !url.startsWith("/") && !isWifi() && !WIFI_TIP_DIALOG_SHOWED) {
                showWifiDialog();
                return;
            }
            prepareVideo();
        }
    }

    /**
     * Makes this view the one the player reports to and prepares its video from the start.
     */
    public void prepareVideo() {
        seekToInAdvance = 0;
        prepare(mDefinitionEntity.clarityUrl, CURRENT_STATE_PREPARING);
    }

    /**
     * Prepares another address of the video and goes on at position (ms) once it is ready.
     */
    public void initPrepare(String url, int position) {
        seekToInAdvance = position;
        prepare(url, CURRENT_STATE_PREPARING_CHANGING_URL);
    }

    private void prepare(String url, int state) {
        VideoPlayerManager.setListener(this);
        addTextureView();
        if (audioManager != null) {
            audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        MediaManager.instance().prepare(url, headData, loop);
        setUiWitStateAndScreen(state);
    }

    /**
     * Pauses a playing video.
     */
    public void stopVideo() {
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            pausePlayer();
            setUiWitStateAndScreen(CURRENT_STATE_PAUSE);
        }
    }

    private static void pausePlayer() {
        try {
            MediaManager.instance().mediaPlayer.pause();
        } catch (IllegalStateException e) {
            // not playing
        }
    }

    /**
     * Puts a new picture view into the surface container for the shared player.
     */
    public void addTextureView() {
        if (textureViewContainer == null) {
            return;
        }
        textureViewContainer.removeAllViews();
        ResizeTextureView textureView = new ResizeTextureView(getContext());
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                MediaManager.instance().setDisplay(new Surface(surface));
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
        MediaManager.textureView = textureView;
        textureViewContainer.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets the state; subclasses redraw for it. The progress is followed while playing or paused.
     */
    public void setUiWitStateAndScreen(int state) {
        currentState = state;
        handler.removeCallbacks(progressTask);
        switch (state) {
            case CURRENT_STATE_PREPARING:
                resetProgressAndTime();
                break;
            case CURRENT_STATE_PLAYING:
            case CURRENT_STATE_PAUSE:
            case CURRENT_STATE_PLAYING_BUFFERING_START:
                handler.post(progressTask);
                break;
            case CURRENT_STATE_AUTO_COMPLETE:
                if (progressBar != null) {
                    progressBar.setProgress(100);
                }
                if (currentTimeTextView != null && totalTimeTextView != null) {
                    currentTimeTextView.setText(totalTimeTextView.getText());
                }
                break;
            default:
                break;
        }
    }

    public void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (progressBar != null) {
            if (!touchingProgressBar && progress != 0) {
                progressBar.setProgress(progress);
            }
            progressBar.setSecondaryProgress(secProgress > 95 ? 100 : secProgress);
        }
        if (currentTimeTextView != null) {
            currentTimeTextView.setText(stringForTime(currentTime));
        }
        if (totalTimeTextView != null) {
            totalTimeTextView.setText(stringForTime(totalTime));
        }
    }

    public void resetProgressAndTime() {
        bufferProgress = 0;
        if (progressBar != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
        }
        if (currentTimeTextView != null) {
            currentTimeTextView.setText(stringForTime(0));
        }
        if (totalTimeTextView != null) {
            totalTimeTextView.setText(stringForTime(0));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!is(v, "surface_container")) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchingProgressBar = true;
                downX = x;
                downY = y;
                changePosition = false;
                changeVolume = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX = x - downX;
                float deltaY = y - downY;
                if (currentScreen == SCREEN_WINDOW_FULLSCREEN && !changePosition && !changeVolume
                        && (Math.abs(deltaX) > THRESHOLD || Math.abs(deltaY) > THRESHOLD)) {
                    if (Math.abs(deltaX) >= THRESHOLD) {
                        if (currentState != CURRENT_STATE_ERROR) {
                            changePosition = true;
                            downPosition = currentPosition();
                        }
                    } else if (audioManager != null) {
                        changeVolume = true;
                        downVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    }
                }
                int width = Math.max(1, getResources().getDisplayMetrics().widthPixels);
                int height = Math.max(1, getResources().getDisplayMetrics().heightPixels);
                if (changePosition) {
                    int total = duration();
                    seekTimePosition = (int) Math.max(0, Math.min(total, downPosition + deltaX * total / width));
                    showProgressDialog(deltaX, stringForTime(seekTimePosition), seekTimePosition, stringForTime(total), total);
                }
                if (changeVolume) {
                    float up = -deltaY;
                    int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    int change = (int) (max * up * 3 / height);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.max(0, Math.min(max, downVolume + change)), 0);
                    int percent = (int) (downVolume * 100f / Math.max(1, max) + up * 3 * 100 / height);
                    showVolumDialog(-up, Math.max(0, Math.min(100, percent)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchingProgressBar = false;
                dismissProgressDialog();
                dismissVolumDialog();
                if (changePosition) {
                    MediaManager.instance().mediaPlayer.seekTo(seekTimePosition);
                    int total = duration();
                    if (progressBar != null && total > 0) {
                        progressBar.setProgress((int) ((long) seekTimePosition * 100 / total));
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        touchingProgressBar = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        touchingProgressBar = false;
        if (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE) {
            MediaManager.instance().mediaPlayer.seekTo((long) seekBar.getProgress() * duration() / 100);
        }
    }

    /** Shows the drag-to-seek dialog; the base shows none. */
    public void showProgressDialog(float deltaX, String seekTime, int seekTimePosition, String totalTime, int totalTimeDuration) {
    }

    public void dismissProgressDialog() {
    }

    /** Shows the drag-to-set-volume dialog; the base shows none. */
    public void showVolumDialog(float deltaY, int volumePercent) {
    }

    public void dismissVolumDialog() {
    }

    /** Asks before playing over a mobile network; the base asks nothing. */
    public void showWifiDialog() {
    }

    /**
     * Shows the video full screen: a copy of this view on top of the activity's content, playing on.
     */
    public void startWindowFullscreen() {
        Activity activity = activityOf(getContext());
        if (activity == null) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        VideoPlayerLayout full;
        try {
            full = getClass().getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(getClass().getName() + " needs a constructor (Context)", e);
        }
        content.addView(full, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        full.normalPlayer = this;
        full.headData = headData;
        full.loop = loop;
        full.setUp(mDefinitionEntity, SCREEN_WINDOW_FULLSCREEN, objects);
        full.setUiWitStateAndScreen(currentState);
        full.addTextureView();
        VideoPlayerManager.setListener(full);
        setFullScreenVideoPlayer(full);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Told the full-screen copy of this view when full screen opens.
     */
    public void setFullScreenVideoPlayer(VideoPlayerLayout player) {
        this.fullScreenPlayer = player;
    }

    /**
     * Leaves full screen, handing the video back to the normal view; false when not in full screen.
     */
    public boolean backPress() {
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN && normalPlayer != null) {
            VideoPlayerLayout normal = normalPlayer;
            normalPlayer = null;
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
            normal.fullScreenPlayer = null;
            normal.currentState = currentState;
            VideoPlayerManager.setListener(normal);
            normal.goBackThisListener();
            Activity activity = activityOf(getContext());
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            return true;
        }
        return fullScreenPlayer != null && fullScreenPlayer.backPress();
    }

    @Override
    public void goBackThisListener() {
        addTextureView();
        setUiWitStateAndScreen(currentState);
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
        if (currentState != CURRENT_STATE_PREPARING && currentState != CURRENT_STATE_PREPARING_CHANGING_URL) {
            return;
        }
        try {
            MediaManager.instance().mediaPlayer.start();
            if (seekToInAdvance > 0) {
                MediaManager.instance().mediaPlayer.seekTo(seekToInAdvance);
                seekToInAdvance = 0;
            }
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        } catch (IllegalStateException e) {
            setUiWitStateAndScreen(CURRENT_STATE_ERROR);
        }
    }

    @Override
    public void onAutoCompletion() {
        setUiWitStateAndScreen(CURRENT_STATE_AUTO_COMPLETE);
    }

    @Override
    public void onCompletion() {
        setUiWitStateAndScreen(CURRENT_STATE_NORMAL);
        if (textureViewContainer != null) {
            textureViewContainer.removeAllViews();
        }
        if (audioManager != null) {
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        bufferProgress = percent;
    }

    @Override
    public void onSeekComplete() {
    }

    @Override
    public void onError(int what, int extra) {
        // MediaPlayer's error 38 (a call in the wrong state) does not stop the video.
        if (what != 38 && what != -38) {
            setUiWitStateAndScreen(CURRENT_STATE_ERROR);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == 701 && currentState == CURRENT_STATE_PLAYING) {
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING_BUFFERING_START);
        } else if (what == 702 && currentState == CURRENT_STATE_PLAYING_BUFFERING_START) {
            setUiWitStateAndScreen(CURRENT_STATE_PLAYING);
        }
    }

    @Override
    public void onVideoSizeChanged() {
        if (MediaManager.textureView != null) {
            MediaManager.textureView.setVideoSize(MediaManager.instance().currentVideoWidth, MediaManager.instance().currentVideoHeight);
        }
    }

    private static int currentPosition() {
        try {
            return (int) MediaManager.instance().mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    private static int duration() {
        try {
            return (int) MediaManager.instance().mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    private boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** "mm:ss", or "h:mm:ss" from an hour on. */
    public static String stringForTime(int timeMs) {
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.ROOT, "%02d:%02d", minutes, seconds);
    }
}
