package com.selmelia.jalvilio.android.view.textview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Long posted text shown folded to a few lines with a "全文" (full text) switch under it; the
 * switch unfolds it and then reads "收起" (fold). The state is 0 while the text is short enough,
 * 1 when folded and 2 when unfolded.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {

    public static final int STATE_NONE = 0;
    public static final int STATE_SHRINK = 1;
    public static final int STATE_SPREAD = 2;

    /** Lines shown while folded. */
    private static final int MAX_LINES = 6;

    private final CustomURLTextView mText;
    private final TextView mSwitch;
    private int mState = STATE_SPREAD;
    private changeState callBack;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mText = new CustomURLTextView(context);
        mText.setTextColor(Color.parseColor("#333333"));
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mSwitch = new TextView(context);
        mSwitch.setTextColor(Color.parseColor("#3366cc"));
        mSwitch.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mSwitch.setVisibility(GONE);
        mSwitch.setOnClickListener(this);
        addView(mSwitch, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public CustomURLTextView getmText() {
        return mText;
    }

    public int getmState() {
        return mState;
    }

    /**
     * Sets folded (1) or unfolded (2) before the text is given.
     */
    public void setmState(int mState) {
        this.mState = mState;
        apply();
    }

    public void setChangeStateCallBack(changeState callBack) {
        this.callBack = callBack;
    }

    public void setText(CharSequence text) {
        mText.setText(text);
        apply();
        // The line count is known only after layout.
        mText.post(new Runnable() {
            @Override
            public void run() {
                apply();
            }
        });
    }

    /**
     * Shows the text folded or unfolded by the state; the switch appears only for text longer
     * than MAX_LINES (known once the text has been laid out).
     */
    private void apply() {
        mText.setMaxLines(mState == STATE_SHRINK ? MAX_LINES : Integer.MAX_VALUE);
        boolean longText = mText.getLayout() != null && mText.getLineCount() > MAX_LINES;
        if (!longText) {
            mSwitch.setVisibility(GONE);
            return;
        }
        mSwitch.setText(mState == STATE_SHRINK ? "全文" : "收起");
        mSwitch.setVisibility(VISIBLE);
    }

    @Override
    public void onClick(View v) {
        mState = mState == STATE_SHRINK ? STATE_SPREAD : STATE_SHRINK;
        apply();
        if (callBack != null) {
            callBack.changeFlag(v);
        }
    }

    /**
     * Told after the user folds or unfolds the text.
     */
    public interface changeState {
        void changeFlag(View v);
    }
}
