/*
 * Feeds TagFlowLayout a TagAdapter of names, one of them null, and checks the children it builds,
 * selection by tapping with a limit of two, and the rebuild after the adapter gets a new list.
 */
package com.selmelia.android.lib.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TagFlowLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns null for a null name; the layout makes no child for it, so from that point child
     * indexes and adapter positions differ.
     */
    private TagAdapter<String> adapter(List<String> names) {
        return new TagAdapter<String>(names) {
            @Override
            public View getView(FlowLayout parent, int position, String name) {
                if (name == null) {
                    return null;
                }
                TextView tv = new TextView(context);
                tv.setText(name);
                return tv;
            }
        };
    }

    /** A tap selects a tag (at most max_select), tells the listener, and a new list rebuilds. */
    @Test
    public void tapSelectsUpToMaxAndNotifies() {
        TagFlowLayout layout = new TagFlowLayout(context);
        layout.setMaxSelectCount(2);
        TagAdapter<String> adapter = adapter(Arrays.asList("王老师", null, "李老师", "张老师"));
        layout.setAdapter(adapter);
        assertEquals(3, layout.getChildCount());   // the null view is left out

        List<Integer> tapped = new ArrayList<>();
        // The listener gets the adapter position, not the child index.
        layout.setOnTagClickListener((view, position, parent) -> tapped.add(position));
        layout.getChildAt(0).performClick();
        layout.getChildAt(1).performClick();
        layout.getChildAt(2).performClick();       // a third one is over the limit

        // Children 0, 1 and 2 hold positions 0, 2 and 3; the third tap is still reported although
        // it selects nothing.
        assertEquals(Arrays.asList(0, 2, 3), tapped);
        Set<Integer> selected = layout.getSelectedList();
        assertEquals(2, selected.size());
        // getSelectedList holds adapter positions, so 0 and 2 are the first two tapped children.
        assertTrue(selected.contains(0) && selected.contains(2));
        assertFalse(layout.getChildAt(2).isSelected());

        layout.getChildAt(0).performClick();       // tapping again unselects
        assertFalse(layout.getSelectedList().contains(0));

        adapter.notifyDataChanged(Arrays.asList("赵老师"));
        assertEquals(1, layout.getChildCount());
        // The new list replaces every child and clears the selection.
        assertTrue(layout.getSelectedList().isEmpty());
    }
}
