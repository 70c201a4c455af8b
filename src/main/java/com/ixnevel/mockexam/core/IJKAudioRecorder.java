/*
 * Plays remote or local audio through one shared IjkMediaPlayer, either a single URL or a list of
 * URLs played back to back, and reports progress to one registered AudioStateCallback. Each start
 * resets the player, sets the source and prepares it asynchronously. The prepared listener then
 * starts playback, or stops it if a stop was requested in the meantime. The completion listener
 * advances through the list. The list, the current index and the cancel flag are shared between
 * the public entry points and the player listeners, so a new onPlay or onPlayList call replaces
 * whatever sequence was running.
 */
package com.ixnevel.mockexam.core;

import android.media.AudioManager;
import android.util.Log;

import com.ixnevel.corelib.core.AudioStateCallback;
import com.ixnevel.corelib.utils.LogUtils;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKAudioRecorder {
    private static final String TAG = "AudioRecord";
    private IjkMediaPlayer mPlayer = null;
    private String mPlayingUrl = "";
    /**
     * Null means single-URL mode; the completion listener only advances when this holds a list.
     */
    private ArrayList<String> mPlayingList;
    private int mCurrentPlayIndex = 0;
    private AudioStateCallback mCallBacks;
    private static IJKAudioRecorder ijkAudioRecorder;
    /**
     * Set when a stop is requested, so that a prepare still in flight ends in stop() rather than
     * start(); cleared once the prepared listener has honoured it.
     */
    private boolean mCancel = false;

    private IJKAudioRecorder() {
        mPlayer = new IjkMediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        setListener();
    }

    /**
     * Only one listener is kept; a second call replaces the first, and every callback is skipped
     * while it is null.
     */
    public void regist(AudioStateCallback listener) {
        mCallBacks = listener;
    }

    public void unregist() {
        mCallBacks = null;
    }

    /**
     * Lazily creates the single instance on first call; the player it owns is shared by every
     * caller.
     */
    public static IJKAudioRecorder getInstance() {
        if (ijkAudioRecorder == null) {
            ijkAudioRecorder = new IJKAudioRecorder();
        }
        return ijkAudioRecorder;

    }

    private void setListener() {
        if (mPlayer != null) {
            mPlayer.setOnCompletionListener(mp -> {
                if (mPlayingList != null) {
                    // For a three-item list, index 0 completes and becomes 1, then 2; when 2
                    // completes, 2 < 2 fails and completion is reported once for the whole list.
                    if (mCurrentPlayIndex < (mPlayingList.size() - 1)) {
                        mCurrentPlayIndex = mCurrentPlayIndex + 1;
                        startPlaying(mPlayingList.get(mCurrentPlayIndex));
                    } else {
                        if (mCallBacks != null) {
                            mCallBacks.audioPlayCompelete();
                        }
                    }
                } else {
                    if (mCallBacks != null) {
                        mCallBacks.audioPlayCompelete();
                    }
                }
            });

            mPlayer.setOnPreparedListener(mp -> {
                try {
                    // Duration is reported only for single-URL playback or a one-item list, so
                    // multi-item lists never get a duration callback.
                    if (mPlayingList == null || mPlayingList.size() <= 1) {
                        long time = mp.getDuration();
                        if (mCallBacks != null) {
                            mCallBacks.audioUrlDuration(time);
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
                if (mCallBacks != null) {
                    mCallBacks.audioPlayError();
                }
                // Returning true marks the error as handled by this listener.
                return true;
            });
        }
    }

    public void onPlay(boolean starPlay, String url) {
        Log.w("audio-debug", "onPlay start: " + starPlay + "  url: " + url);
        // Clearing the list keeps a completion from a previous list from jumping to its next
        // track.
        mPlayingList = null;
        if (starPlay) {
            mCancel = false;
            startPlaying(url);
        } else {
            mCancel = true;
            stopPlaying();
        }

    }

    /**
     * When starPlay is true the list must be non-null and non-empty, because element 0 is read at
     * once without a check.
     */
    public void onPlayList(boolean starPlay, ArrayList<String> mDyImageList) {
        mPlayingList = mDyImageList;
        mCurrentPlayIndex = 0;
        if (starPlay) {
            mCancel = false;
            startPlaying(mPlayingList.get(mCurrentPlayIndex));
        } else {
            mCancel = true;
            stopPlaying();
        }
    }

    public boolean isPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    private void startPlaying(String fileName) {
        // Null or empty input returns without any callback, so the caller gets neither a
        // completion nor an error.
        if (fileName == null) return;
        if (fileName.equals("")) return;
        try {
            mPlayingUrl = fileName;
            // The player is reused between tracks, so it must be reset before a new data source
            // can be set.
            mPlayer.reset();
            mPlayer.setDataSource(mPlayingUrl);
            //异步准备
            mPlayer._prepareAsync();
        } catch (Exception e) {
            // Failures here are only logged; the registered callback is not told.
            LogUtils.error(TAG, "startPlaying() failed");
        }
    }

    private void stopPlaying() {
        try {
            if (mPlayer != null) mPlayer.stop();
        } catch (Exception e) {
            LogUtils.error(TAG, "stopPlaying() failed");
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
            LogUtils.error(TAG, "pausePlaying() failed");
        }
    }

    /**
     * 从暂停状态开始播放
     */
    public void startContinuePlaying() {
        try {
            if (mPlayer != null) {
                mPlayer.start();
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "startContinuePlaying() failed");
        }
    }

    /**
     * 前进/后退
     *
     * @param position 单位ms
     */
    public void seekTo(int position) {
        try {
            if (mPlayer != null) {
                mPlayer.seekTo(position);
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "seekTo() failed");
        }
    }

    /**
     * 释放播放资源
     */
    public void release() {
        try {
            if (mPlayer != null) {
                mPlayer.release();
                mPlayer = null;
            }
        } catch (Exception e) {
            LogUtils.error(TAG, "release() failed");
        }
    }

    /**
     * 返回MediaPlayer
     */
    public IjkMediaPlayer getMediaPlayer() {
        return mPlayer;
    }
}
