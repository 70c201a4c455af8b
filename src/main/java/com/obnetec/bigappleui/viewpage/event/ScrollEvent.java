/*
 * Event carrying only the index of the current screen.
 */
package com.obnetec.bigappleui.viewpage.event;

public class ScrollEvent {
    public int curScreen;

    public ScrollEvent(int curScreen) {
        this.curScreen = curScreen;
    }
}
