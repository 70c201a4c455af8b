/*
 * Plays audio through one shared MediaPlayer, either a single URL or a list of URLs in sequence,
 * and passes its duration, completion and error events to every registered AudioStateCallback.
 * startPlaying resets the player and prepares it asynchronously, and the prepared listener then
 * starts it, unless a stop request arrived first. The completion listener moves through
 * mPlayingList and reports completion only after the last item. All callers share the instance
 * returned by GetInstance.
 */
package com.ixnevel.dubbing.core;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放
 */
public class AudioRecorder {
    private final static String TAG = "AudioRecord";
    /**
     * Created on the first GetInstance call and reused afterwards.
     */
    private static AudioRecorder sInstance = null;
    private MediaPlayer mPlayer = null;
    /**
     * Holds the URL most recently handed to startPlaying.
     */
    private static String mPlayingUrl = "";
    /**
     * Null means single-URL mode, so the completion listener does not advance; onPlay sets it to
     * null and onPlayList replaces it.
     */
    private ArrayList<String> mPlayingList = null;
    private int mPlayListPos = 0;
    /**
     * Set by each stop request and cleared by each start request; the prepared listener also
     * clears it after stopping.
     */
    private boolean mCancel = false;//防止未加载完成点暂停时延迟播放

    private List<AudioStateCallback> mCallBacks = new ArrayList<>();

    private AudioRecorder() {
        mPlayer = new MediaPlayer();
        // With 3 URLs, positions 0 and 1 each move on to the next item; at position 2 (size - 1)
        // the callbacks fire instead.
        mPlayer.setOnCompletionListener(mp -> {
            if (mPlayingList != null && mPlayListPos < mPlayingList.size() - 1) {
                mPlayListPos += 1;
                startPlaying(mPlayingList.get(mPlayListPos));
            } else {
                for (AudioStateCallback callBack : mCallBacks) {
                    callBack.audioPlayCompelete();
                }
            }
        });

        mPlayer.setOnPreparedListener(mp -> {
            try {
                // Duration is reported only for single playback or a one-item list, so list
                // playback reports no per-item durations.
                if (mPlayingList == null || mPlayingList.size() <= 1) {
                    long duration = mp.getDuration();
                    for (AudioStateCallback callBack : mCallBacks) {
                        callBack.audioUrlDuration(duration);
                    }
                }
                if (mCancel) {
                    mPlayer.stop();
                    mCancel = false;
                } else {
                    mPlayer.start();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        });
        mPlayer.setOnErrorListener((mp, what, extra) -> {
            for (AudioStateCallback callBack : mCallBacks) {
                callBack.audioPlayError();
            }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });
    }

    public void regist(AudioStateCallback callback) {
        mCallBacks.add(callback);
    }

    public void unregist(AudioStateCallback callback) {
        mCallBacks.remove(callback);
    }

    public static AudioRecorder GetInstance() {
        if (sInstance == null) {
            sInstance = new AudioRecorder();
        }
        return sInstance;
    }

    /**
     * Clearing the list first keeps a later completion from resuming an earlier playlist.
     */
    public void onPlay(boolean start, String url) {
        mPlayingList = null;
        if (start) {
            mCancel = false;
            startPlaying(url);
        } else {
            mCancel = true;
            stopPlaying();
        }
    }

    /**
     * When start is true, urls must contain at least one item, because element 0 is read at once.
     */
    public void onPlayList(boolean start, ArrayList<String> urls) {
        mPlayingList = urls;
        mPlayListPos = 0;
        if (start) {
            mCancel = false;
            startPlaying(mPlayingList.get(mPlayListPos));
        } else {
            mCancel = true;
            stopPlaying();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    /**
     * A null or empty URL is ignored with no callback. reset returns the player to its idle state
     * so that setDataSource is accepted; failures here are only logged, and listeners are not
     * told.
     */
    private void startPlaying(String url) {
        if (url != null && !url.equals("")) {
            try {
                mPlayingUrl = url;
                mPlayer.reset();
                mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mPlayer.setDataSource(mPlayingUrl);
                mPlayer.prepareAsync();
            } catch (Exception e) {
                LogUtils.error(TAG, "prepare() failed");
            }
        }
    }


    private void stopPlaying() {
        try {
            if (mPlayer != null)
                mPlayer.stop();
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    /**
     * 暂停播放
     */
    public void pausePlaying() {
        // If the player is in a state where pausing is invalid, the exception is caught and
        // logged.
        try {
            if (mPlayer != null)
                mPlayer.pause();
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    /**
     * 继续播放
     */
    public void startContinuePlaying() {
        try {
            // Resumes from the position where pausePlaying left off.
            if (mPlayer != null)
                mPlayer.start();
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    /**
     * 进度调节
     */
    public void seekTo(int msec) {
        try {
            if (mPlayer != null)
                mPlayer.seekTo(msec);
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    /**
     * Returns the shared player itself, so any change made to it affects every caller.
     */
    public MediaPlayer getMediaPlayer() {
        return mPlayer;
    }


}
