/*
 * Checks how many week rows a month needs and how a laid-out AttendanceCalendar turns a touch
 * position into a date. A month's rows hold the empty cells before the 1st plus its days, seven to
 * a row, and the view divides its size into seven columns and that many rows.
 */
package com.selmelia.android.lib.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendanceCalendarTest {

    /**
     * Builds a local-time instant at noon on the given day; clear() empties every field first, and
     * the month is lowered by one because Calendar counts months from 0.
     */
    private static long time(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 12, 0);
        return c.getTimeInMillis();
    }

    /** Weeks start on Sunday: Feb 2015 fills 4 rows, Aug 2015 needs 6, Mar 2015 needs 5. */
    @Test
    public void monthRows() {
        // Feb 2015 begins on a Sunday with 28 days: 28 cells, 4 rows; Aug has 6 empty cells then
        // 31 days: 37 cells, 6 rows; Mar begins on a Sunday: 31 cells, 5 rows.
        assertEquals(4, DateUtil.getMonthRows(time(2015, 2, 10)));
        assertEquals(6, DateUtil.getMonthRows(time(2015, 8, 10)));
        assertEquals(5, DateUtil.getMonthRows(time(2015, 3, 10)));
    }

    /** A tap on a cell reports that day of the shown month; the empty cells report nothing. */
    @Test
    public void tapReportsDayOfCell() {
        AttendanceCalendar calendar = new AttendanceCalendar(RuntimeEnvironment.getApplication());
        calendar.setCurrent(time(2015, 8, 20));   // Aug 1st 2015 is a Saturday: 6 rows
        calendar.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        // At 700 by 600 with six rows, each cell is 100 pixels square, so x / 100 picks the column
        // and y / 100 the row.
        calendar.layout(0, 0, 700, 600);
        List<CustomDate> clicked = new ArrayList<>();
        calendar.setmCellClickListener(new AttendanceCalendar.OnCellClickListener() {
            @Override
            public void clickDate(CustomDate date) {
                clicked.add(date);
            }

            @Override
            public void changeDate(CustomDate date) {
            }
        });

        tap(calendar, 650, 50);    // row 0, Saturday: the 1st
        tap(calendar, 50, 150);    // row 1, Sunday: the 2nd
        tap(calendar, 350, 550);   // row 5, Wednesday: past the 31st
        // The third tap is cell 5 * 7 + 3 = 38; the 1st sits in cell 6, so it would be day 33,
        // which August lacks, and no click is reported.
        assertEquals(2, clicked.size());
        assertEquals(1, clicked.get(0).getDay());
        assertEquals(6, clicked.get(0).getWeek());
        assertEquals(2, clicked.get(1).getDay());
        assertEquals(8, clicked.get(1).getMonth());
        assertNull(calendar.dateAt(50, 50));       // before the 1st
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
