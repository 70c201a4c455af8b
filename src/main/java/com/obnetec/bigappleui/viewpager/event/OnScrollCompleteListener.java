/*
 * Deprecated callback that receives a ScrollEvent when a completed scroll is reported.
 */
package com.obnetec.bigappleui.viewpager.event;

/**
 * 滚动监听
 */
@Deprecated
public interface OnScrollCompleteListener {
    void onScrollComplete(ScrollEvent event);
}
