/* Stand-in for the PDF engine's drawing state: counts page renders in progress and tells one
 * listener when drawing starts and when all renders have finished. */
package com.evtania.app.pdf.core;

public final class DrawingState {

    public interface EventListener {
        void onDrawingStart();

        void onDrawingFinished();
    }

    private static final DrawingState INSTANCE = new DrawingState();

    private int pending;
    private EventListener listener;

    private DrawingState() {
    }

    public static DrawingState getInstance() {
        return INSTANCE;
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /** @return true when no render is in progress */
    public synchronized boolean finished() {
        return pending == 0;
    }

    synchronized void started() {
        pending++;
        if (pending == 1 && listener != null) {
            listener.onDrawingStart();
        }
    }

    synchronized void done() {
        if (pending > 0) {
            pending--;
        }
        if (pending == 0 && listener != null) {
            listener.onDrawingFinished();
        }
    }
}
