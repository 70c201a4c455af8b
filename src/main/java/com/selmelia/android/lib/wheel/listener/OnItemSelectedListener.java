package com.selmelia.android.lib.wheel.listener;

/**
 * Wheel item selection listener
 */
public interface OnItemSelectedListener {

    /**
     * 用户选择了一个 item
     *
     * @param index 当前 item 的索引
     */
    void onItemSelected(int index);
}
