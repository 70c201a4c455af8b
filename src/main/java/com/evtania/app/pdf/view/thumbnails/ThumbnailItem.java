/*
 * Immutable pairing of a page index with its bitmap; toString() prints the zero-based index after
 * "Page".
 */
package com.evtania.app.pdf.view.thumbnails;

import android.graphics.Bitmap;

public class ThumbnailItem {
    public final int pageIndex;
    public final Bitmap pageImage;

    public ThumbnailItem(int pageIndex, Bitmap pageImage) {
        this.pageIndex = pageIndex;
        this.pageImage = pageImage;
    }

    @Override
    public String toString() {
        return "Page " + pageIndex;
    }
}
