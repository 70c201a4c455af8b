/*
 * Checks that an HtmlLineLinearLayout given first an empty list and then a one-line list ends up
 * visible, as a recycled row does when a notice with no lines is followed by one with text.
 */
package com.selmelia.jalvilio.android.view;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.selmelia.jalvilio.android.entity.HtmlLine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HtmlLineLinearLayoutTest {

    /** A row reused after an empty notice shows the lines of the next notice. */
    @Test
    public void linesShowAfterAnEmptyNotice() {
        HtmlLineLinearLayout layout = new HtmlLineLinearLayout(RuntimeEnvironment.getApplication());
        // The empty list comes first, so any hiding it causes must be undone by the following call
        // for the assertion to pass.
        layout.setView(Collections.emptyList());
        HtmlLine line = new HtmlLine();
        line.setAllStr("明天上午九点开会");
        layout.setView(List.of(line));

        assertEquals(View.VISIBLE, layout.getVisibility());
    }
}
