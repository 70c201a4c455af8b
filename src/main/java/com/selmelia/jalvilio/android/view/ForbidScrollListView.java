/*
 * Makes a ListView measure to the full height of its rows and swallow move events, for nesting
 * inside another scrolling container.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that shows all its rows and never scrolls itself, so the page around it scrolls.
 */
public class ForbidScrollListView extends ListView {

    public ForbidScrollListView(Context context) {
        super(context);
    }

    public ForbidScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForbidScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with a huge limit lets the list measure every row; the value is shifted right by
        // two because a MeasureSpec keeps its mode in the top two bits.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Move events are consumed here and never reach the list, so drags do not scroll it.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
