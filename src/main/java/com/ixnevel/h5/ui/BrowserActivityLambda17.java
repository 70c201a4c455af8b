/*
 * Captures a BrowserActivity and a FileDownloadEntity so they can be handed over later as a
 * Runnable. run() passes both to the static BrowserActivity._lambda$downloadFilesSuccess$16. The
 * constructor is private, so instances come only from lambdaFactory$, which stores the same
 * references it is given.
 */
package com.ixnevel.h5.ui;

import com.ixnevel.corelib.entity.FileDownloadEntity;

final class BrowserActivityLambda17 implements Runnable {
    private final BrowserActivity browserActivity;
    private final FileDownloadEntity fileDownloadEntity;

    private BrowserActivityLambda17(BrowserActivity browserActivity, FileDownloadEntity fileDownloadEntity) {
        this.browserActivity = browserActivity;
        this.fileDownloadEntity = fileDownloadEntity;
    }

    public static Runnable lambdaFactory$(BrowserActivity browserActivity, FileDownloadEntity fileDownloadEntity) {
        return new BrowserActivityLambda17(browserActivity, fileDownloadEntity);
    }

    @Override
    public void run() {
        BrowserActivity._lambda$downloadFilesSuccess$16(this.browserActivity, this.fileDownloadEntity);
    }
}
