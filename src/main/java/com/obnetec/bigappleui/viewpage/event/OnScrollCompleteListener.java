/*
 * Callback that receives a ScrollEvent when a completed scroll is reported.
 */
package com.obnetec.bigappleui.viewpage.event;

public interface OnScrollCompleteListener {
    void onScrollComplete(ScrollEvent event);
}
