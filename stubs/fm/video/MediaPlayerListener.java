/* Stand-in for the fm video-player library (fm.video/fm.manager): what the shared player tells the view that shows it. */
package fm.video;

/**
 * The view that currently shows the shared player's video (see fm.manager.VideoPlayerManager) is told these.
 */
public interface MediaPlayerListener {
    void onPrepared();

    void onCompletion();

    void onAutoCompletion();

    void onBufferingUpdate(int percent);

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    /** This view takes the player back (leaving full screen). */
    void goBackThisListener();

    /** Hands the player to another view; false when there is none. */
    boolean goToOtherListener();

    void autoFullscreenLeft();

    void autoFullscreenRight();

    void autoQuitFullscreen();
}
