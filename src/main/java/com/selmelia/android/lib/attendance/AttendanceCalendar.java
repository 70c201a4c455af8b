/*
 * Draws one month as a grid of seven columns and four to six rows, with day 1 in the column of its
 * weekday (0 = Sunday). Both the drawing in onDraw and the hit test in dateAt derive the grid from
 * showDate through DateUtil, so the two must stay in step. Three dates are kept: current (today),
 * selected (the last tapped day, at first today) and the list of sourceDates, scanned per day to
 * colour a dot. A touch is a tap when the finger moves less than the touch slop between down and
 * up; the tapped day is then selected, redrawn and reported. setSourceDate does not redraw, so
 * callers call update afterwards.
 */
package com.selmelia.android.lib.attendance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.selmelia.android.lib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A month of the attendance calendar: a grid of weeks (Sunday first) with the current day
 * highlighted, a dot under each day that has an attendance state, and the tapped day selected and
 * reported to the OnCellClickListener.
 */
public class AttendanceCalendar extends View {

    private static final int COLUMNS = 7;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Movement below this many pixels between down and up still counts as a tap.
     */
    private final int touchSlop;

    private CustomDate showDate;
    private CustomDate current;
    private CustomDate selected;
    private List<CustomDate> sourceDates = new ArrayList<CustomDate>();
    private OnCellClickListener mCellClickListener;

    private float downX;
    private float downY;

    public AttendanceCalendar(Context context) {
        this(context, null);
    }

    public AttendanceCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.att_cal_text));
        // The listener is not set yet here, so changeDate is not sent for the month shown at
        // construction.
        setCurrent(System.currentTimeMillis());
    }

    public void setmCellClickListener(OnCellClickListener listener) {
        this.mCellClickListener = listener;
    }

    /**
     * Shows the month of the given time, with that day as today and selected.
     */
    public void setCurrent(long time) {
        current = DateUtil.getDate(time);
        // showDate is always the first of the shown month; rows and cell positions are computed
        // from it.
        showDate = new CustomDate(current.year, current.month, 1);
        selected = current;
        // Only a listener already set is told; one set later does not hear of the month already
        // shown.
        if (mCellClickListener != null) {
            mCellClickListener.changeDate(showDate);
        }
    }

    /** Days with an attendance state to mark. */
    public void setSourceDate(List<CustomDate> dates) {
        // The list itself is kept, not a copy, and null is replaced by an empty list so sourceFor
        // can always iterate.
        sourceDates = dates == null ? new ArrayList<CustomDate>() : dates;
    }

    /** Redraws with the current month and marks. */
    public void update() {
        // requestLayout is needed because the row count, and so the measured height, can change
        // between months.
        requestLayout();
        invalidate();
    }

    public CustomDate getShowDate() {
        return showDate;
    }

    private int rows() {
        return DateUtil.getMonthRows(showDate.year, showDate.month);
    }

    private float cellWidth() {
        return getWidth() / (float) COLUMNS;
    }

    private float cellHeight() {
        // Rows stretch to share the whole height, so cells are taller in a five-row month than in
        // a six-row one when the height is fixed.
        return getHeight() / (float) rows();
    }

    /**
     * The day of the shown month under the point, or null for an empty cell.
     */
    CustomDate dateAt(float x, float y) {
        // Before layout the width is 0, so the divisions below would be by zero; such points give
        // no date.
        if (getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        int col = (int) (x / cellWidth());
        int row = (int) (y / cellHeight());
        if (col < 0 || col >= COLUMNS || row < 0 || row >= rows()) {
            return null;
        }
        int first = DateUtil.getWeekDayFromDate(showDate.year, showDate.month, 1);
        // For a month starting on Wednesday (first = 3), row 0 column 3 gives day 0 + 3 - 3 + 1 =
        // 1, and row 0 column 1 gives -1, a leading empty cell.
        int day = row * COLUMNS + col - first + 1;
        // Cells before day 1 or after the month's last day give null, so taps there select
        // nothing.
        if (day < 1 || day > DateUtil.getMonthDays(showDate.year, showDate.month)) {
            return null;
        }
        return new CustomDate(showDate.year, showDate.month, day);
    }

    /**
     * A linear scan in which the first entry of the shown month with that day wins; entries from
     * other months are ignored.
     */
    private CustomDate sourceFor(int day) {
        for (CustomDate d : sourceDates) {
            if (d.year == showDate.year && d.month == showDate.month && d.day == day) {
                return d;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rowHeight = getResources().getDimensionPixelSize(R.dimen.att_cal_row_height);
        // The width follows the parent, and the height is the row count times a fixed row height,
        // so six-row months are taller.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(rowHeight * rows(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cw = cellWidth();
        float ch = cellHeight();
        int first = DateUtil.getWeekDayFromDate(showDate.year, showDate.month, 1);
        int days = DateUtil.getMonthDays(showDate.year, showDate.month);
        // The circle radius is 35 percent of the smaller cell side, so its diameter (70 percent)
        // stays inside the cell.
        float radius = Math.min(cw, ch) * 0.35f;
        for (int day = 1; day <= days; day++) {
            // Cells are numbered row by row: with first = 3, day 10 is cell 12, that is column 5
            // of row 1.
            int cell = first + day - 1;
            float cx = (cell % COLUMNS) * cw + cw / 2;
            float cy = (cell / COLUMNS) * ch + ch / 2;
            CustomDate date = new CustomDate(showDate.year, showDate.month, day);
            int textColor = Color.parseColor("#333333");
            // Selected takes precedence, so when today is also selected only the selected circle
            // and white text are drawn.
            if (date.isSameDay(selected)) {
                circlePaint.setColor(Color.parseColor("#3399ff"));
                canvas.drawCircle(cx, cy, radius, circlePaint);
                textColor = Color.WHITE;
            } else if (date.isSameDay(current)) {
                circlePaint.setColor(Color.parseColor("#dde9f7"));
                canvas.drawCircle(cx, cy, radius, circlePaint);
            }
            textPaint.setColor(textColor);
            canvas.drawText(String.valueOf(day), cx, cy - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            CustomDate source = sourceFor(day);
            // The dot sits below the day circle, its centre at 1.25 radius under the cell centre
            // with radius/8 size; abnormal state gets one colour and every other marked state the
            // other.
            if (source != null && source.state != CustomDate.STATE_NONE) {
                circlePaint.setColor(source.state == CustomDate.STATE_ABNORMAL
                        ? Color.parseColor("#ff5a5a") : Color.parseColor("#3399ff"));
                canvas.drawCircle(cx, cy + radius + radius / 4, radius / 8, circlePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // The up counts as a tap only when the move is under the slop on both axes, so
                // drags select nothing.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    CustomDate date = dateAt(event.getX(), event.getY());
                    if (date != null) {
                        // The new selection is stored and redrawn before the listener is called.
                        selected = date;
                        invalidate();
                        if (mCellClickListener != null) {
                            mCellClickListener.clickDate(date);
                        }
                    }
                }
                return true;
            default:
                // Every action is consumed, which keeps the later events of a gesture coming to
                // this view after the down.
                return true;
        }
    }

    public interface OnCellClickListener {
        /** A day was tapped. */
        void clickDate(CustomDate date);

        /** The shown month changed (the date is its first day). */
        void changeDate(CustomDate date);
    }
}
