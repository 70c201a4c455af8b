package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that tells when the soft keyboard shows or hides, judged from its own height
 * shrinking or growing by more than a quarter of the old height.
 */
public class RelativeLayout2 extends RelativeLayout {

    private OnKeyBoardStateChangListener onKeyBoardStateChangListener;

    public RelativeLayout2(Context context) {
        super(context);
    }

    public RelativeLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyBoardStateChangListener(OnKeyBoardStateChangListener listener) {
        this.onKeyBoardStateChangListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (onKeyBoardStateChangListener == null || oldh == 0 || oldw != w) {
            return;
        }
        if (oldh - h > oldh / 4) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(true);
        } else if (h - oldh > h / 4) {
            onKeyBoardStateChangListener.onKeyBoardStateChanged(false);
        }
    }

    public interface OnKeyBoardStateChangListener {
        void onKeyBoardStateChanged(boolean isShow);
    }
}
