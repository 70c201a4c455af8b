/*
 * Plays voice clips through one shared MediaPlayer and flips the play/stop icon on whichever
 * ImageButton started the clip. Remote "http" addresses are first cached as a local .amr file,
 * downloaded on a background thread when missing, and then handed to playVoiceByLocalUrl like any
 * local path. The fields isPlaying and playingImageButton record the clip in progress, so a second
 * tap on the same button stops it and a tap on another button switches to the new clip. Audio
 * focus is requested before playback and given up on completion, error, pause, stop and release,
 * with mAudioFocus tracking whether it is held.
 */
package com.selmelia.jalvilio.android.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.ImageButton;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.SecurityUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;

public class MediaPlayerModel{
    private String TAG = "MediaPlayerModel";

    /**
     * True from the tap that starts a clip until completion, an error, another tap, pause or stop
     * clears it.
     */
    private boolean isPlaying;
    /**
     * Button currently showing the stop icon; set when a clip starts and cleared to null on
     * completion or error.
     */
    private ImageButton playingImageButton;
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Created with no arguments, so it posts to the Looper of the thread that builds this model;
     * download results are played on that thread.
     */
    private Handler handler = new Handler();
    // 音频管理者对象
    private AudioManager mAudioManager;
    // 判断能不能获取到音频焦点,默认不能
    private boolean mAudioFocus = false;

    /**
     * Leaves mAudioManager unset, while playing a local file calls requestAudioFocus, which uses
     * it, so models that play audio need the Context constructor.
     */
    public MediaPlayerModel() {

    }

    public MediaPlayerModel(Context context) {
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void playVoiceByUrl(final Context context, String url, final ImageButton imageButton){
        if(Validators.isEmpty(url)){
            return;
        }
        // The cache name comes from SecurityUtils.encodeByMD5(url), so the same address always
        // maps to the same file and a second play skips the download; strings not starting with
        // "http" are taken as local paths.
        if(url.startsWith("http")){
            final String localUrl = Constants.VOICE_PATH_CLASS + SecurityUtils.encodeByMD5(url) + ".amr";
            boolean isExist = new File(localUrl).exists();
            if(!isExist){
                // The download runs off the posting thread; afterwards playback is posted back
                // through handler so the player and button are touched on that thread. If no file
                // was produced, playVoiceByLocalUrl finds nothing and returns silently.
                Thread thread = new Thread(new Runnable(){
                    public void run(){
                        FileUtils.loadVoiceUrl(url, localUrl);

                        handler.post(new Runnable(){
                            public void run(){
                                playVoiceByLocalUrl(context, localUrl, imageButton);
                            }
                        });
                    }
                });
                thread.setName("mediaDownload");
                thread.start();
            } else{
                playVoiceByLocalUrl(context, localUrl, imageButton);
            }
        } else{
            playVoiceByLocalUrl(context, url, imageButton);
        }
    }

    /**
     * Does nothing for an empty path, a null button or a file that does not exist. Trace: tap A
     * starts A; tap A again takes the stop branch; tap B while A plays resets A at the check below
     * and then starts B.
     */
    public void playVoiceByLocalUrl(Context context, String url, final ImageButton imageButton){
        if(Validators.isEmpty(url)){
            return;
        }
        if(imageButton == null){
            return;
        }
        File file = new File(url);
        if(file.exists()){ // 是真实文件
            // 请求音频焦点
            requestAudioFocus();
            try{
                // Stopping and resetting puts the player back in its idle state so setDataSource
                // can be called again; if the player is in a state where these calls throw
                // IllegalStateException, a new player replaces it.
                if(mediaPlayer.isPlaying()){
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
            } catch(IllegalStateException e){
                e.printStackTrace();
                mediaPlayer = null;
                mediaPlayer = new MediaPlayer();
            }
            // A different button cancels the old clip's UI and clears isPlaying, so the flow falls
            // through to start the new clip instead of only stopping.
            if(playingImageButton != null && imageButton != playingImageButton){
                isPlaying = false;
                playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
            }
            // Same button tapped while playing: the audio was already stopped above, so only the
            // icon and focus need undoing.
            if(isPlaying){ // 正在播放的结束
                isPlaying = false;
                if(playingImageButton != null){
                    playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
                }
                abandonAudioFocus();
            } else{
                // Repeating the request is harmless because requestAudioFocus returns early while
                // focus is held.
                requestAudioFocus();
                imageButton.setBackgroundResource(R.drawable.icon_topic_voice_stop);
                isPlaying = true;
                playingImageButton = imageButton;
                try{
                    // prepare is the blocking variant, so the file is fully prepared before start;
                    // the completion listener is attached after start.
                    mediaPlayer.setDataSource(url);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

                        @Override
                        public void onCompletion(MediaPlayer mp){
                            // Reset returns the player to idle for the next setDataSource, and the
                            // tracking fields are cleared so the next tap starts playing.
                            mp.reset();
                            isPlaying = false;
                            playingImageButton = null;
                            imageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
                            abandonAudioFocus();
                        }
                    });
                } catch(Exception e){
                    // Any failure in setDataSource, prepare or start rolls back to the idle state:
                    // player reset, short retry toast, play icon restored, focus released.
                    LogUtils.error("error.out", e.getMessage(), e);
                    mediaPlayer.reset();
                    ToastUtils.displayTextShort(context, "播放似乎有点问题，请稍后再试！");
                    isPlaying = false;
                    playingImageButton = null;
                    imageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
                    abandonAudioFocus();
                }
            }
        }
    }

    /**
     * Stops an active clip, frees the player's resources and then gives up audio focus; focus is
     * abandoned even when the release throws.
     */
    public void release(){
        try{
            if(mediaPlayer.isPlaying()){
                // 如果播放器当前正在播放音频，则停止播放
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
        } catch(IllegalStateException e){
            e.printStackTrace();
            mediaPlayer = null;
        }
        abandonAudioFocus();
    }

    /**
     * The returned instance can be replaced by a new MediaPlayer after an IllegalStateException,
     * so a reference kept by the caller may stop being the one in use.
     */
    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    /**
     * 业务暂停
     */
    public void pause(){
        try{
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
                mediaPlayer.reset();
                isPlaying = false;
                playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
            }
        } catch(IllegalStateException e){
            e.printStackTrace();
            isPlaying = false;
            playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();
        }
        abandonAudioFocus();
    }

    /**
     * 页面退出时停止
     */
    public void stop(){
        // Acts only once some button has started playback; it then stops the player, restores the
        // play icon and releases focus.
        if(playingImageButton != null){
            mediaPlayer.stop();
            mediaPlayer.reset();
            isPlaying = false;
            playingImageButton.setBackgroundResource(R.drawable.icon_topic_voice_play);
            abandonAudioFocus();
        }
    }

    // 音频焦点改变监听器，只记录当前是否持有焦点
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener(){
        public void onAudioFocusChange(int focusChange){
            switch(focusChange){
                // 重新获得焦点
                case AudioManager.AUDIOFOCUS_GAIN:{
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    mAudioFocus = true;
                    break;
                }
                // 失去焦点
                case AudioManager.AUDIOFOCUS_LOSS:{
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS");
                    mAudioFocus = false;
                    break;
                }
                // 临时失去焦点
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:{
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    mAudioFocus = false;
                    break;
                }
                // 临时失去焦点，但允许以较低音量继续播放
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:{
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    mAudioFocus = false;
                    break;
                }
                // 短时间获得焦点
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:{
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    mAudioFocus = true;
                    break;
                }
                // 短时间获得焦点，其他应用可以降低音量继续播放
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:{
                    LogUtils.debug(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    mAudioFocus = true;
                    break;
                }
                default:{
                    LogUtils.debug(TAG, "AudioFocusChange focus = " + focusChange);
                }
            }
        }
    };

    // 申请获取音频焦点
    private void requestAudioFocus(){
        LogUtils.debug(TAG, "requestAudioFocus mAudioFocus = " + mAudioFocus);
        // Asks for transient focus on the music stream only when not already held; a refused
        // request is logged and leaves mAudioFocus false, so the next call asks again.
        if(!mAudioFocus){ // 如果没获取到焦点
            int result = mAudioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                mAudioFocus = true;
            } else{
                LogUtils.error(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    // 释放音频焦点
    private void abandonAudioFocus(){
        LogUtils.debug(TAG, "abandonAudioFocus mAudioFocus = " + mAudioFocus);
        // Guarded by the flag, so repeated calls after focus is given up do nothing.
        if(mAudioFocus){
            mAudioManager.abandonAudioFocus(afChangeListener);
            mAudioFocus = false;
        }
    }

}
