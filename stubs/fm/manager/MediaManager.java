/* Stand-in for the fm video-player library (fm.video/fm.manager): the one shared video player (ijk stand-in on MediaPlayer). */
package fm.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.util.Map;

import fm.video.MediaPlayerListener;
import fm.video.ResizeTextureView;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The video player shared by all video views. Its events go, on the main thread, to the view set in
 * VideoPlayerManager; textureView is the view showing the picture.
 */
public class MediaManager {
    private static final String TAG = "MediaManager";
    private static MediaManager instance;

    public static ResizeTextureView textureView;

    public IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    public int currentVideoWidth;
    public int currentVideoHeight;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Surface surface;

    private MediaManager() {
    }

    public static synchronized MediaManager instance() {
        if (instance == null) {
            instance = new MediaManager();
        }
        return instance;
    }

    /**
     * Starts preparing the video at url; the listener is told onPrepared (or onError).
     */
    public void prepare(String url, Map<String, String> headers, boolean looping) {
        currentVideoWidth = 0;
        currentVideoHeight = 0;
        mediaPlayer.release();
        mediaPlayer = new IjkMediaPlayer();
        mediaPlayer.setLooping(looping);
        mediaPlayer.setOnPreparedListener(mp -> tell(l -> l.onPrepared()));
        mediaPlayer.setOnCompletionListener(mp -> tell(l -> l.onAutoCompletion()));
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> tell(l -> l.onBufferingUpdate(percent)));
        mediaPlayer.setOnSeekCompleteListener(mp -> tell(l -> l.onSeekComplete()));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            tell(l -> l.onError(what, extra));
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            tell(l -> l.onInfo(what, extra));
            return false;
        });
        mediaPlayer.setOnVideoSizeChangedListener((mp, width, height, sarNum, sarDen) -> {
            currentVideoWidth = width;
            currentVideoHeight = height;
            tell(l -> l.onVideoSizeChanged());
        });
        try {
            mediaPlayer.setDataSource(url, headers);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "prepare " + url + " failed: " + e);
            tell(l -> l.onError(1, 0));
        }
    }

    public void setDisplay(Surface surface) {
        this.surface = surface;
        try {
            mediaPlayer.setSurface(surface);
        } catch (IllegalStateException e) {
            Log.w(TAG, "setDisplay: " + e);
        }
    }

    /**
     * Stops and forgets the current video.
     */
    public void releaseMediaPlayer() {
        try {
            mediaPlayer.reset();
        } catch (IllegalStateException e) {
            Log.w(TAG, "reset: " + e);
        }
    }

    private interface Event {
        void tell(MediaPlayerListener listener);
    }

    private void tell(final Event event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MediaPlayerListener listener = VideoPlayerManager.getListener();
                if (listener != null) {
                    event.tell(listener);
                }
            }
        });
    }
}
