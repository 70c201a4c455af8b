package com.ixnevel.corelib.core;

/**
 * 功能：录音与播放的声音状态回调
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
