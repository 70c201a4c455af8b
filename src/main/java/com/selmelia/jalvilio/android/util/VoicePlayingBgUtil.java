/*
 * Animates one speaker icon with a Runnable that reschedules itself on the supplied Handler.
 * voicePlay starts the loop, and each tick advances the image level and posts itself again after
 * FRAME_DURATION. stopPlay or switching to another icon ends the loop. The handler must run on the
 * thread that owns the ImageView, because each tick changes the view directly.
 */
package com.selmelia.jalvilio.android.util;

import android.os.Handler;
import android.widget.ImageView;

/**
 * 语音播放时喇叭图标的动画：播放中按 1、2、3 循环切换图标的 level（配合 level-list 图片），
 * 停止时回到 level 0。同一时间只有一个图标在动。
 */
public class VoicePlayingBgUtil {

    /** 每帧时长（毫秒） */
    public static final long FRAME_DURATION = 300L;

    private static final int FRAME_COUNT = 3;

    private final Handler handler;
    private ImageView imageView;
    private int modelType;
    private int frame;
    private boolean playing;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!playing || imageView == null) {
                return;
            }
            // Cycles 1, 2, 3, 1…: from frame 3, 3 % 3 + 1 gives 1, and starting from 0 the first
            // tick shows 1.
            frame = frame % FRAME_COUNT + 1;
            imageView.setImageLevel(frame);
            handler.postDelayed(this, FRAME_DURATION);
        }
    };

    public VoicePlayingBgUtil(Handler handler) {
        this.handler = handler;
    }

    /**
     * 设置要播放动画的图标；若正在播放，先停掉原图标的动画
     */
    public void setImageView(ImageView imageView) {
        if (playing) {
            stopPlay();
        }
        this.imageView = imageView;
    }

    /**
     * 列表类型（如 3 为收藏列表），区分图标所在的列表
     */
    public void setModelType(int modelType) {
        this.modelType = modelType;
    }


    public void voicePlay() {
        // Removing any pending tick first stops a second call from running two loops at double
        // speed.
        handler.removeCallbacks(frameTask);
        playing = true;
        frame = 0;
        handler.post(frameTask);
    }

    public void stopPlay() {
        playing = false;
        handler.removeCallbacks(frameTask);
        if (imageView != null) {
            imageView.setImageLevel(0);
        }
    }
}
