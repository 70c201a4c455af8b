/*
 * Deprecated event holding only the index of the current screen.
 */
package com.obnetec.bigappleui.viewpager.event;

/**
 * 滚动事件
 */
@Deprecated
public class ScrollEvent {
    public int curScreen;

    public ScrollEvent(int curScreen) {
        this.curScreen = curScreen;
    }
}
