/*
 * A TextView that reports a double tap when two touch-downs fall within a set interval.
 * onTouchEvent timestamps each ACTION_DOWN, fires the listener on the second one and resets the
 * timestamp, then always passes the event on to TextView so normal clicks still work.
 */
package com.selmelia.jalvilio.android.view.textview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 支持双击事件的TextView
 *
 */
public class CanDoubleClickTextView extends TextView
{

    private OnDoubleClickListener onDoubleClickListener;

    private long lastClickTime;

    /**
     * Maximum gap in milliseconds between the two downs; setDoubleClickInterval can change it.
     */
    private int doubleClickInterval = 1000;

    public CanDoubleClickTextView(Context context)
    {
        super(context);
    }

    public CanDoubleClickTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CanDoubleClickTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            // lastClickTime starts at 0, so the first tap always takes the else branch. With 1000
            // ms, downs at t and t+400 fire the listener; a third down at t+900 starts a new pair,
            // because the time was reset to 0.
            if (System.currentTimeMillis() - lastClickTime < doubleClickInterval)
            {
                if (onDoubleClickListener != null)
                {
                    onDoubleClickListener.onDoubleClick(this);
                }
                lastClickTime = 0;
            }
            else
            {
                lastClickTime = System.currentTimeMillis();
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnDoubleClickListener(OnDoubleClickListener onDoubleClickListener)
    {
        this.onDoubleClickListener = onDoubleClickListener;
    }

    public void setDoubleClickInterval(int doubleClickInterval)
    {
        this.doubleClickInterval = doubleClickInterval;
    }

    public interface OnDoubleClickListener
    {
        void onDoubleClick(View v);
    }
}
