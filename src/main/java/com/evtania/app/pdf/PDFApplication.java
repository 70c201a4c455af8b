/*
 * Installs the crash-recovery handler as soon as the application is created.
 */
package com.evtania.app.pdf;

import android.app.Application;

public class PDFApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        PDFViewerOnCrash.install(this);
    }
}
