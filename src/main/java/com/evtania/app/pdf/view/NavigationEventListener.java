/*
 * Callback that asks the view to move to a given page index.
 */
package com.evtania.app.pdf.view;

public interface NavigationEventListener {
    void navigateToPage(int pageIndex);
}
