/* Stand-in for the fm video-player library (fm.video/fm.manager): which view the shared player reports to. */
package fm.manager;

import fm.video.MediaPlayerListener;

/**
 * Holds the one view the shared player (MediaManager) reports to.
 */
public class VideoPlayerManager {
    private static MediaPlayerListener listener;

    public static void setListener(MediaPlayerListener newListener) {
        listener = newListener;
    }

    public static MediaPlayerListener getListener() {
        return listener;
    }
}
