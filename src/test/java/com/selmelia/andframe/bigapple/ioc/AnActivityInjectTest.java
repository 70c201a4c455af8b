/*
 * Starts a small activity built on AnActivity through Robolectric and checks what the base class
 * filled in once onCreate set the content view: a view field found by id, a field whose id is
 * absent from the layout, and a field given a new object made for the activity.
 */
package com.selmelia.andframe.bigapple.ioc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.app.AnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AnActivity fills the annotated fields once the content view is set.
 */
@RunWith(RobolectricTestRunner.class)
public class AnActivityInjectTest {

    /**
     * Public and static, so Robolectric can create it without an enclosing test instance.
     */
    public static class InjectedActivity extends AnActivity {

        @InjectView(android.R.id.text1)
        private TextView title;

        /** not in the layout: stays null */
        @InjectView(android.R.id.text2)
        private TextView missing;

        /**
         * Expected to receive a new Button created with this activity as its context.
         */
        @InjectParamThis(Button.class)
        private Button moreBtn;

        private TextView shown;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            shown = new TextView(this);
            shown.setId(android.R.id.text1);
            root.addView(shown);
            setContentView(root);
        }
    }

    @Test
    public void injectsViewsAndContextObjectsAfterSetContentView() {
        InjectedActivity activity = Robolectric.buildActivity(InjectedActivity.class).setup().get();

        assertSame(activity.shown, activity.title);
        assertNull(activity.missing);
        assertNotNull(activity.moreBtn);
        // The injected button was built with the activity itself, not the application, as its
        // context.
        assertSame(activity, activity.moreBtn.getContext());
    }
}
