/* Stand-in for ijkplayer (tv.danmaku.ijk): the ijk player, handing every call on to android.media.MediaPlayer. */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;
import java.util.Map;

/**
 * ijkplayer's player on android.media.MediaPlayer: the same states and calls, listeners told with this player.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    /**
     * Playback is by the platform player here, not by ijkplayer's native FFmpeg-based one.
     */
    private final MediaPlayer player = new MediaPlayer();

    @Override
    public void setDataSource(String path) throws IOException {
        player.setDataSource(path);
    }

    @Override
    public void setDataSource(String path, Map<String, String> headers) throws IOException {
        Uri uri = Uri.parse(path);
        // Headers reach only http(s) sources here, while ijkplayer sets them as an FFmpeg option
        // for any source.
        if (headers == null || headers.isEmpty() || uri.getScheme() == null || !uri.getScheme().startsWith("http")) {
            player.setDataSource(path);
        } else {
            player.setDataSource(path, headers);
        }
    }

    @Override
    public void prepareAsync() {
        player.prepareAsync();
    }

    /**
     * ijkplayer's own name for {@link #prepareAsync}.
     */
    public void _prepareAsync() {
        prepareAsync();
    }

    @Override
    public void start() {
        player.start();
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public void reset() {
        player.reset();
    }

    @Override
    public void release() {
        player.release();
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public void seekTo(long msec) {
        // The position is clamped to int range, so -5 seeks to 0, while ijkplayer takes the long
        // as is.
        player.seekTo((int) Math.min(Integer.MAX_VALUE, Math.max(0, msec)));
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setAudioStreamType(int streamType) {
        player.setAudioStreamType(streamType);
    }

    @Override
    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        player.setOnPreparedListener(listener == null ? null : mp -> listener.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : mp -> listener.onCompletion(this));
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        player.setOnErrorListener(listener == null ? null : (mp, what, extra) -> listener.onError(this, what, extra));
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        player.setOnInfoListener(listener == null ? null : (mp, what, extra) -> listener.onInfo(this, what, extra));
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : (mp, percent) -> listener.onBufferingUpdate(this, percent));
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(listener == null ? null : mp -> listener.onSeekComplete(this));
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
        // The sample aspect ratio is always 1:1 here, while ijkplayer reports the stream's own.
        player.setOnVideoSizeChangedListener(listener == null ? null
                : (mp, width, height) -> listener.onVideoSizeChanged(this, width, height, 1, 1));
    }
}
