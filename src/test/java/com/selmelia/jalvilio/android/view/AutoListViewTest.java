/*
 * Checks that an AutoListView keeps paging when the reported result total is an exact multiple of
 * the page size. It lays out a two-row list at 480 by 800 with a counting load listener, reports a
 * total of 20 and fires an idle scroll state, then expects exactly one load.
 */
package com.selmelia.jalvilio.android.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoListViewTest {

    /** A total of two full pages (20 of 10) leaves paging on: the next idle stop at the footer loads. */
    @Test
    public void totalOfFullPagesStillLoadsTheNextPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoListView list = new AutoListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, List.of("a", "b")));
        // A one-element array lets the lambda change the count, since a lambda may only capture
        // effectively final locals.
        final int[] loads = {0};
        list.setOnLoadListener(() -> loads[0]++);
        // Measuring and laying out give the list real bounds and child rows, so the idle scroll
        // check runs against a laid-out list.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        list.setResultSize(20);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);

        assertEquals(1, loads[0]);
    }
}
