package com.selmelia.jalvilio.android;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric: Fresco's native loader is put in test mode before the app starts it, and a crash
 * in a background thread is printed instead of ending the process (which here is the whole test run).
 */
public class TestAppApplication extends AppApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                System.err.println("uncaught in " + thread.getName());
                ex.printStackTrace();
            }
        });
    }
}
