/*
 * Plays audio from one URL or a list of URLs through a single MediaPlayer owned by a lazily
 * created singleton. onPlay and onPlayList set the playlist state and call startPlaying, which
 * resets the player and prepares it asynchronously. The prepared listener then starts playback, or
 * stops it if a stop request came first. The completion listener steps through the list until the
 * last entry. AudioStateCallback listeners added through regist are told about duration,
 * completion and errors.
 */
package com.ixnevel.h5.core;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.h5.callback.AudioStateCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频播放
 */

public class AudioRecorder {

    private static final String TAG = "AudioRecord";
    private static AudioRecorder sInstance = null;

    //-----------------------------播放部分
    private static String mPlayingUrl = "";
    /**
     * Null while a single URL plays; the listeners read it to decide whether to advance and
     * whether to report duration.
     */
    private ArrayList<String> mPlayingList;
    private MediaPlayer mPlayer = null;//播放
    private int mPlayListPos = 0;
    /**
     * Set by a stop request so that an asynchronous prepare still in flight ends in stop() rather
     * than start(); the prepared listener clears it once used.
     */
    private boolean mCancel = false;//准备完成后不播放

    //回掉
    private List<AudioStateCallback> mCallBacks = new ArrayList<>();

    /*音频操作回掉*/
    public void regist(AudioStateCallback callback) {
        mCallBacks.add(callback);
    }

    public void unregist(AudioStateCallback callback) {
        mCallBacks.remove(callback);
    }


    private AudioRecorder() {
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(mp -> {
            // Advances only while a next entry exists: in a three-item list, completions at
            // positions 0 and 1 start items 1 and 2, while completion at position 2 fails 2 < 2
            // and reports completion instead.
            if (mPlayingList != null && mPlayListPos < mPlayingList.size() - 1) {
                mPlayListPos++;
                startPlaying(mPlayingList.get(mPlayListPos));
            } else {
                for (AudioStateCallback callBack : mCallBacks) {
                    callBack.audioPlayCompelete();
                }
            }
        });

        mPlayer.setOnPreparedListener(mp -> {
            try {
                // Duration is reported only for single-URL playback or a list of at most one item,
                // so lists of two or more never report it.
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
            // Returning true marks the error as handled, so MediaPlayer does not also invoke the
            // completion listener.
            return true;
        });
    }

    public static AudioRecorder GetInstance() {
        if (sInstance == null) sInstance = new AudioRecorder();
        return sInstance;
    }

    /*播放url*/
    public void onPlay(boolean start, String url) {
        // Clearing the list stops the completion listener from carrying on an earlier playlist
        // after this URL.
        mPlayingList = null;
        if (start) {
            mCancel = false;
            startPlaying(url);
        } else {
            mCancel = true;
            stopPlaying();
        }
    }

    /*播放url列表*/
    public void onPlayList(boolean start, ArrayList<String> urls) {
        mPlayingList = urls;
        mPlayListPos = 0;
        if (start) {
            mCancel = false;
            // urls must be non-null and non-empty when start is true, because the first entry is
            // read directly.
            startPlaying(mPlayingList.get(mPlayListPos));
        } else {
            mCancel = true;
            stopPlaying();
        }
    }

    /**
     * 播放状态
     */
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    //开始播放
    private void startPlaying(String url) {
        // A null or empty URL returns without touching the player and fires no callback.
        if (url == null || url.equals("")) {
            return;
        }

        try {
            mPlayingUrl = url;
            // reset returns the player to its idle state from any state, which setDataSource
            // requires; failures in this block are only logged and reach no AudioStateCallback.
            mPlayer.reset();
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(mPlayingUrl);
            mPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    //停止播放
    private void stopPlaying() {
        try {
            if (mPlayer != null) {
                mPlayer.stop();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }

    }

    /**
     * 暂停播放
     */
    public void pausePlaying() {
        try {
            if (mPlayer != null) {
                mPlayer.pause();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    /**
     * 继续播放
     */
    public void startContinuePlaying() {
        try {
            if (mPlayer != null) {
                mPlayer.start();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    /**
     * 播放位置msec（毫秒）
     */
    public void seekTo(int msec) {
        try {
            if (mPlayer != null) {
                mPlayer.seekTo(msec);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "prepare() failed");
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mPlayer;
    }
}
