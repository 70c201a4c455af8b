/*
 * Checks that setImageMode in the middle mode, given a size hint with no comma, throws nothing and
 * leaves the view's width at 100.
 */
package com.selmelia.jalvilio.android.view.imageview;

import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassCircleImageViewTest {

    /** A picture size hint without its comma ("640") keeps the view's size instead of failing. */
    @Test
    public void sizeHintWithoutACommaKeepsTheSize() {
        ClassCircleImageView image = new ClassCircleImageView(RuntimeEnvironment.getApplication());
        // RelativeLayout params give the view a known width of 100 to compare against after the
        // call.
        image.setLayoutParams(new RelativeLayout.LayoutParams(100, 80));

        image.setImageMode(ClassCircleImageView.IMAGE_MODE_MIDDLE, "640");

        assertEquals(100, image.getLayoutParams().width);
    }
}
