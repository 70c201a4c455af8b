/*
 * Two tests drive a small subclass of the module's list adapter on a Robolectric activity. The
 * first moves the adapter through its initial, load and refresh states and checks the item count
 * and view types after each step: the rows plus a loading row, a single load-more request,
 * appended pages, the no-more footer and the empty view. The second attaches the list to the
 * activity's window and checks which child views the RecyclerView actually lays out as the only
 * row is removed and another is added. It idles the main looper after each change so that layout
 * runs.
 */
package com.galnerex.library.adapter.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.ui.adapter.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseQuickAdapterTest {

    /** The module lists' adapter (com.example.ui BaseAdapter) over a list of plain rows. */
    private static class RowsAdapter extends BaseAdapter<String> {
        RowsAdapter(Activity activity) {
            // Rows reuse the library's loading layout, so each row's text can be read back from
            // its loading_text view.
            super(activity, com.galnerex.library.R.layout.def_loading, new ArrayList<String>());
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(com.galnerex.library.R.id.loading_text, item);
        }
    }

    /**
     * Builds n labels numbered from `from` up to from + n - 1. For example, page(10, 4) gives "row
     * 10" to "row 13", which is why data indices 12 and 13 hold "row 12" and "row 13" after the
     * load.
     */
    private static List<String> page(int from, int n) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < from + n; i++) {
            list.add("row " + i);
        }
        return list;
    }

    /**
     * First page: rows plus the loading row, which asks once for the next page; a page that
     * brings nothing ends loading; an empty refresh shows the empty view instead of rows.
     */
    @Test
    public void pagesLoadUntilShortPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RowsAdapter adapter = new RowsAdapter(activity);
        // A one-element array lets the lambda increment the count, because a captured local
        // variable must be effectively final.
        int[] requests = {0};
        adapter.setOnLoadMoreListener(() -> requests[0]++);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);

        adapter.refreshUIAccordingToTheCorrectState(BaseAdapter.REFRESH_STATE_INIT, page(0, 10), list);
        // Ten rows plus the loading row give 11 items, with the loading row at position 10.
        assertEquals(11, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.LOADING_VIEW, adapter.getItemViewType(10));

        // The loading row coming into view asks for the next page, once.
        FrameLayout parent = new FrameLayout(activity);
        BaseViewHolder loading = adapter.createViewHolder(parent, BaseQuickAdapter.LOADING_VIEW);
        // Binding the loading row twice checks that it asks for the next page only on the first
        // bind, so the count stays at 1.
        adapter.bindViewHolder(loading, 10);
        adapter.bindViewHolder(loading, 10);
        assertEquals(1, requests[0]);

        // The view type is read from the adapter so the holder matches what position 3 really
        // holds.
        BaseViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(3));
        adapter.bindViewHolder(row, 3);
        assertEquals("row 3", ((TextView) row.getView(com.galnerex.library.R.id.loading_text)).getText().toString());

        // A load appends the page to the existing rows: 10 + 4 = 14 rows.
        adapter.refreshUIAccordingToTheCorrectState(BaseAdapter.REFRESH_STATE_LOAD, page(10, 4), list);
        assertEquals(14, adapter.getData().size());
        assertEquals(Arrays.asList("row 12", "row 13"), adapter.getData().subList(12, 14));

        // Nothing new: loading stops and the no-more footer closes the list.
        adapter.refreshUIAccordingToTheCorrectState(BaseAdapter.REFRESH_STATE_LOAD, new ArrayList<String>(), list);
        // 14 rows plus the footer give 15 items, with the footer at index 14.
        assertEquals(15, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.FOOTER_VIEW, adapter.getItemViewType(14));

        // A refresh replaces the data instead of appending to it. An empty page leaves no rows, so
        // the single item is the empty view.
        adapter.refreshUIAccordingToTheCorrectState(BaseAdapter.REFRESH_STATE_REFRESH, new ArrayList<String>(), list);
        assertEquals(0, adapter.getData().size());
        assertEquals(1, adapter.getItemCount());
        assertEquals(BaseQuickAdapter.EMPTY_VIEW, adapter.getItemViewType(0));
        assertNotNull(adapter.getEmptyView());
    }

    /** With the empty view set, the last row removed gives way to the empty view, and the first added replaces it. */
    @Test
    public void lastRowRemovedAndFirstAddedSwapWithTheEmptyView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RowsAdapter adapter = new RowsAdapter(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // The list is attached to the window so it lays out real children. Without this,
        // getChildCount would stay 0 and the assertions below could not see the empty view.
        activity.setContentView(list);
        adapter.refreshUIAccordingToTheCorrectState(BaseAdapter.REFRESH_STATE_INIT, page(0, 1), list);
        // Idling the main looper runs the pending layout pass before the next change.
        shadowOf(Looper.getMainLooper()).idle();

        // Removes the only row, so the data becomes empty.
        adapter.remove(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertSame(adapter.getEmptyView(), list.getChildAt(0));

        // Inserts at index 0 of the now empty data. The single child should then be this row
        // rather than the empty view.
        adapter.add(0, "row 9");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
        assertEquals("row 9", ((TextView) list.getChildAt(0).findViewById(com.galnerex.library.R.id.loading_text)).getText().toString());
    }
}
