package com.selmelia.jalvilio.android;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run, as on a device, in place of Robolectric's ShadowTabHost (which keeps the
 * tabs in a list and puts their indicators on the TabHost itself, not on its TabWidget, where the screens look
 * for them). Set for all tests and the start driver in robolectric.properties.
 */
@Implements(TabHost.class)
public class DeviceTabHost extends ShadowViewGroup {

    /** The framework's own TabSpec, whose indicator the real TabHost reads */
    @Implements(TabHost.TabSpec.class)
    public static class DeviceTabSpec {
    }
}
