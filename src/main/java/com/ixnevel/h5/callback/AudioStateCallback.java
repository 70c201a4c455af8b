package com.ixnevel.h5.callback;

/**
 * 功能：h5Js访问Native回调声音信息
 */

public interface AudioStateCallback {

    /**
     * 获取音频播放时长
     *
     * @param duration
     */
    void audioUrlDuration(long duration);

    /**
     * 播放失败错误监听事件
     */
    void audioPlayError();


    /**
     * 播放完成回调
     */
    void audioPlayCompelete();
}
