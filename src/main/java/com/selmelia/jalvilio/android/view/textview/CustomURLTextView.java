package com.selmelia.jalvilio.android.view.textview;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A TextView whose links take a tap on them, while a tap or long press elsewhere reaches the
 * view's own click and long-click listeners (a LinkMovementMethod alone would swallow them).
 */
public class CustomURLTextView extends TextView {

    private boolean linkHit;

    public CustomURLTextView(Context context) {
        super(context);
    }

    public CustomURLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomURLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The link under the point, or null.
     */
    ClickableSpan linkAt(float x, float y) {
        CharSequence text = getText();
        Layout layout = getLayout();
        if (!(text instanceof Spanned) || layout == null) {
            return null;
        }
        int px = (int) x - getTotalPaddingLeft() + getScrollX();
        int py = (int) y - getTotalPaddingTop() + getScrollY();
        int line = layout.getLineForVertical(py);
        if (px < layout.getLineLeft(line) || px > layout.getLineRight(line)) {
            return null;
        }
        int off = layout.getOffsetForHorizontal(line, px);
        ClickableSpan[] links = ((Spanned) text).getSpans(off, off, ClickableSpan.class);
        return links.length > 0 ? links[0] : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            linkHit = linkAt(event.getX(), event.getY()) != null;
        }
        if (linkHit) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                ClickableSpan link = linkAt(event.getX(), event.getY());
                if (link != null) {
                    link.onClick(this);
                }
                linkHit = false;
            }
            return true;
        }
        // Without links under the finger the plain view handling gives click and long click.
        return super.onTouchEvent(event) || isClickable() || isLongClickable();
    }
}
