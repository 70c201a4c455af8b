package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its right end: the icon shows while the field has focus and
 * holds text, and a tap on it empties the field.
 */
public class DelEditText extends EditText implements TextWatcher {

    private Drawable delDrawable;

    /** Extra pixels left of the icon that still count as a tap on it (a toggle may sit there). */
    private float offSet = 0;

    /** When true, a tap right of the icon (inside the offset) does not clear. */
    private boolean needRightBound = false;

    public DelEditText(Context context) {
        super(context);
        init();
    }

    public DelEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DelEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        delDrawable = getCompoundDrawables()[2];
        if (delDrawable == null) {
            delDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        int size = (int) (getTextSize() * 1.2f);
        delDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        setDelIconVisible(false);
    }

    /**
     * Moves the tap area of the clear icon leftwards by the given number of pixels.
     */
    public void updateOffSet(float offSet) {
        this.offSet = offSet;
    }

    public void setNeedRightBound(boolean needRightBound) {
        this.needRightBound = needRightBound;
    }

    private void setDelIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        setCompoundDrawables(d[0], d[1], visible ? delDrawable : null, d[3]);
    }

    private boolean isDelIconShown() {
        return getCompoundDrawables()[2] != null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        setDelIconVisible(focused && length() > 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isDelIconShown()) {
            int right = getWidth() - getPaddingRight();
            int left = right - delDrawable.getBounds().width() - (int) offSet;
            float x = event.getX();
            boolean inIcon = x >= left && (!needRightBound || x <= right);
            if (inIcon) {
                setText("");
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (delDrawable != null) {
            setDelIconVisible(hasFocus() && s.length() > 0);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
