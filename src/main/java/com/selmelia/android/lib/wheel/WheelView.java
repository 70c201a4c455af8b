/*
 * Turns drags and Scroller flings into one pixel offset, totalScrollY, counted from the row of
 * initPosition. Both kinds of motion pass that offset through limitScroll and then indexForScroll,
 * so selectedItem follows the wheel while it moves. settle rounds the offset to a whole row and is
 * the only place the listener is called. setCurrentItem makes an item the new base with offset 0,
 * and onDraw splits the same offset into whole rows and a remainder, so the drawn middle row and
 * selectedItem agree.
 */
package com.selmelia.android.lib.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.selmelia.android.lib.R;
import com.selmelia.android.lib.wheel.adapter.IPickerViewData;
import com.selmelia.android.lib.wheel.adapter.WheelAdapter;
import com.selmelia.android.lib.wheel.listener.OnItemSelectedListener;

/**
 * A picker wheel: items stacked vertically, the one between the two divider lines is the
 * selection. Dragging turns the wheel, a fling keeps it turning, and when it stops it settles on
 * the nearest item and tells the listener. Without cyclic mode the wheel stops at the first and
 * last items.
 */
public class WheelView extends View {

    /** Items visible at once (odd, so one sits in the middle). */
    private static final int VISIBLE_ITEMS = 7;

    private WheelAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Cyclic by default: clampIndex wraps indexes and limitScroll lets the offset grow without
     * bound.
     */
    private boolean isLoop = true;

    private final Paint paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int textSize;
    /**
     * Row height is textSize times this, e.g. a 20px text size gives 40px rows.
     */
    private float lineSpacingMultiplier = 2.0f;
    /** Gravity.CENTER, Gravity.LEFT or Gravity.RIGHT (the wheelGravity attribute). */
    private int gravity = Gravity.CENTER;

    /** Item index at scroll 0. */
    private int initPosition = 0;
    /** Scroll in pixels; positive turns towards later items. */
    private float totalScrollY = 0;
    private int selectedItem = 0;

    /**
     * Raw (screen) Y of the previous touch event; each ACTION_MOVE scrolls by the change since
     * then.
     */
    private float lastY;
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = getResources().getDimensionPixelSize(R.dimen.pickerview_textsize);
        int textColorOut = getResources().getColor(R.color.pickerview_wheelview_textcolor_out);
        int textColorCenter = getResources().getColor(R.color.pickerview_wheelview_textcolor_center);
        int dividerColor = getResources().getColor(R.color.pickerview_wheelview_textcolor_divider);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheelview, 0, 0);
            gravity = a.getInt(R.styleable.wheelview_wheelGravity, gravity);
            textSize = a.getDimensionPixelSize(R.styleable.wheelview_textSize, textSize);
            textColorOut = a.getColor(R.styleable.wheelview_textColorOut, textColorOut);
            textColorCenter = a.getColor(R.styleable.wheelview_textColorCenter, textColorCenter);
            dividerColor = a.getColor(R.styleable.wheelview_dividerColor, dividerColor);
            lineSpacingMultiplier = a.getFloat(R.styleable.wheelview_lineSpacingMultiplier, lineSpacingMultiplier);
            a.recycle();
        }
        paintOuterText.setColor(textColorOut);
        paintOuterText.setTextSize(textSize);
        paintCenterText.setColor(textColorCenter);
        paintCenterText.setTextSize(textSize * 1.1f);
        paintIndicator.setColor(dividerColor);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The velocity is negated because the scroll grows as the finger moves up, while a
                // downward fling has positive velocityY. The Scroller's bounds are very wide; the
                // wheel's own ends are applied by limitScroll on each frame.
                scroller.fling(0, (int) totalScrollY, 0, (int) -velocityY, 0, 0,
                        Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                postInvalidateOnAnimation();
                return true;
            }
        });
    }

    /** Height of one item row in pixels. */
    float itemHeight() {
        return textSize * lineSpacingMultiplier;
    }

    public void setCyclic(boolean cyclic) {
        isLoop = cyclic;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Any new adapter starts at item 0 with no offset.
        setCurrentItem(0);
        requestLayout();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Shows the given item in the middle, without animation. */
    public void setCurrentItem(int currentItem) {
        // Stops a running fling first, otherwise the next computeScroll frame would overwrite the
        // new position.
        scroller.forceFinished(true);
        initPosition = currentItem;
        totalScrollY = 0;
        selectedItem = clampIndex(currentItem);
        invalidate();
    }

    /** The item in the middle of the wheel. */
    public int getCurrentItem() {
        return selectedItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int clampIndex(int index) {
        int n = count();
        if (n == 0) {
            return 0;
        }
        if (isLoop) {
            // Wraps negatives too: with n = 5, index -1 gives ((-1 % 5) + 5) % 5 = 4 and index 7
            // gives 2; non-cyclic, 7 is held at 4.
            return ((index % n) + n) % n;
        }
        return Math.max(0, Math.min(n - 1, index));
    }

    /** The item index nearest the middle for the current scroll. */
    private int indexForScroll(float scrollY) {
        // Rounds to the nearest whole row: with 40px rows an offset of 70 is 1.75 rows, so 2; an
        // offset of -20 is -0.5, which Math.round turns into 0.
        int change = Math.round(scrollY / itemHeight());
        return clampIndex(initPosition + change);
    }

    /** Keeps a non-cyclic wheel between its first and last items. */
    private float limitScroll(float scrollY) {
        int n = count();
        if (isLoop || n == 0) {
            return scrollY;
        }
        // These are the offsets that put item 0 or item n-1 in the middle, e.g. n = 10,
        // initPosition 3 and 40px rows give -120 and 240.
        float top = -initPosition * itemHeight();
        float bottom = (n - 1 - initPosition) * itemHeight();
        return Math.max(top, Math.min(bottom, scrollY));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for seven rows of height; resolveSize keeps that unless the parent's measure spec
        // limits it.
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (count() == 0) {
            return false;
        }
        // A fling is consumed here, so its ACTION_UP skips settle below; computeScroll settles
        // once the fling ends.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up, which turns the wheel towards later items.
                float dy = lastY - event.getRawY();
                lastY = event.getRawY();
                totalScrollY = limitScroll(totalScrollY + dy);
                selectedItem = indexForScroll(totalScrollY);
                invalidate();
                break;
            // UP, CANCEL and every other action end the drag by snapping to a row.
            default:
                settle();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each fling frame is limited like a drag, so a non-cyclic wheel stops at its end rows
            // during the fling.
            totalScrollY = limitScroll(scroller.getCurrY());
            selectedItem = indexForScroll(totalScrollY);
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
            invalidate();
        } else if (!scroller.isFinished()) {
            settle();
        }
    }

    /**
     * Snaps to the nearest item and reports it.
     */
    void settle() {
        // Cancels any fling so a later computeScroll frame cannot move the wheel off the snapped
        // row.
        scroller.forceFinished(true);
        float h = itemHeight();
        // Rounds the offset to a multiple of the row height, e.g. 70 with 40px rows becomes 80,
        // then keeps it within the ends.
        totalScrollY = limitScroll(Math.round(totalScrollY / h) * h);
        selectedItem = indexForScroll(totalScrollY);
        invalidate();
        // The listener is called on every settle, even when the selection did not change, and
        // never for an empty adapter.
        if (onItemSelectedListener != null && count() > 0) {
            onItemSelectedListener.onItemSelected(selectedItem);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = count();
        if (n == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float dividerTop = centerY - h / 2;
        float dividerBottom = centerY + h / 2;
        canvas.drawLine(0, dividerTop, getWidth(), dividerTop, paintIndicator);
        canvas.drawLine(0, dividerBottom, getWidth(), dividerBottom, paintIndicator);

        // floor keeps the remainder in [0, h) even for negative offsets: with 40px rows an offset
        // of -50 gives change -2 and offset 30.
        int change = (int) Math.floor(totalScrollY / h);
        float offset = totalScrollY - change * h;
        // half is 4, so rows -4..4 are drawn, one more on each side than the seven visible.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = initPosition + change + i;
            if (!isLoop && (index < 0 || index >= n)) {
                continue;
            }
            Object item = adapter.getItem(clampIndex(index));
            // Items that implement IPickerViewData give their own text; others use String.valueOf,
            // which prints null as "null".
            String text = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            float itemCenter = centerY + i * h - offset;
            // Whichever row lies within half a row of the middle uses the center paint.
            boolean centre = Math.abs(itemCenter - centerY) < h / 2;
            Paint paint = centre ? paintCenterText : paintOuterText;
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            float x;
            if (gravity == Gravity.LEFT) {
                x = getPaddingLeft();
            } else if (gravity == Gravity.RIGHT) {
                x = getWidth() - getPaddingRight() - bounds.width();
            } else {
                x = (getWidth() - bounds.width()) / 2f;
            }
            // The baseline sits half the text bounds' height below the row's center, so the text
            // appears roughly centered in the row.
            canvas.drawText(text, x, itemCenter + bounds.height() / 2f, paint);
        }
    }
}
