/* Stand-in for the PDF engine ("fitz") page renderer: opens a PDF with PdfFile and draws each
 * page as a placeholder bitmap (white page of the page's aspect ratio inside the thumbnail
 * size, with a frame and the page number), on a background thread, delivered on the main
 * thread. */
package com.evtania.app.pdf.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MuPDFPageDrawer {

    public interface Callback {
        void onComplete(int pageIndex, Bitmap pageBitmap);
    }

    private final PdfFile file;
    private final int width;
    private final int height;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public MuPDFPageDrawer(Context context, String filePath, int width, int height) throws IOException {
        this.file = new PdfFile(filePath);
        this.width = width;
        this.height = height;
    }

    public int countPages() {
        return file.countPages();
    }

    public OutlineItem[] getOutline() {
        return file.getOutline();
    }

    /**
     * Renders the page in the background and hands the bitmap to the callback on the main
     * thread; an index outside the document gives no call.
     */
    public void drawPage(final int pageIndex, final Callback callback) {
        if (pageIndex < 0 || pageIndex >= file.countPages() || executor.isShutdown()) {
            return;
        }
        DrawingState.getInstance().started();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = render(pageIndex);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DrawingState.getInstance().done();
                        if (callback != null) {
                            callback.onComplete(pageIndex, bitmap);
                        }
                    }
                });
            }
        });
    }

    /** Draws the placeholder of one page. */
    Bitmap render(int pageIndex) {
        float[] size = file.getPageSize(pageIndex);
        float scale = Math.min(width / size[0], height / size[1]);
        int w = Math.max(1, Math.round(size[0] * scale));
        int h = Math.max(1, Math.round(size[1] * scale));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawRect(0, 0, w - 1, h - 1, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(Math.max(10, h / 8f));
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(pageIndex + 1), w / 2f, h / 2f, paint);
        return bitmap;
    }

    /** Stops rendering; renders that never ran are counted as finished. */
    public void onDestroy() {
        int dropped = executor.shutdownNow().size();
        for (int i = 0; i < dropped; i++) {
            DrawingState.getInstance().done();
        }
    }
}
