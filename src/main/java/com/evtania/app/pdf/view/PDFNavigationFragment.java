/*
 * Contract for navigation panes: they accept a listener and a page drawer, expose their Fragment,
 * and refresh on updateView.
 */
package com.evtania.app.pdf.view;

import android.support.v4.app.Fragment;

import com.evtania.app.pdf.core.MuPDFPageDrawer;

public interface PDFNavigationFragment {
    void setNavigationEventListener(NavigationEventListener navigationEventListener);

    void setPageDrawer(MuPDFPageDrawer pageDrawer);

    Fragment getFragment();

    void updateView();
}
