/*
 * Lets a TextView react to taps on clickable spans while leaving every other touch unconsumed, so
 * a parent such as a list row still receives it. onTouchEvent handles only down and up events and
 * asks findLink for the span under the finger. It highlights that span on down and fires its
 * onClick on up.
 */
package com.selmelia.jalvilio.android.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 只在点中链接时处理触摸的 LinkMovementMethod：点在普通文字上不消费事件，列表项的点击、长按照常生效。
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    /**
     * Shared instance, created on the first call to getInstance.
     */
    private static MyLinkMovementMethod sInstance;

    public static MyLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        // Move and cancel events return false so that scrolling and gestures still reach the
        // parent.
        if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
            return false;
        }
        ClickableSpan link = findLink(widget, buffer, event);
        if (link == null) {
            // Clears any highlight left by an earlier press when the touch is not on a link.
            Selection.removeSelection(buffer);
            return false;
        }
        if (action == MotionEvent.ACTION_UP) {
            link.onClick(widget);
        } else {
            // On down the link text is only selected as feedback; the click waits for the matching
            // up event.
            Selection.setSelection(buffer, buffer.getSpanStart(link), buffer.getSpanEnd(link));
        }
        return true;
    }

    /**
     * 触点下的链接，没有为 null
     */
    static ClickableSpan findLink(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates to layout coordinates by removing padding and adding the
        // scroll offset.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        // getOffsetForHorizontal returns the nearest offset, so without this bounds check a touch
        // in the empty space past a short line would land on its last character.
        if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        // When spans overlap, the first one returned is used.
        return links.length == 0 ? null : links[0];
    }
}
