/*
 * Runs one upload on a worker thread. run() sums the file sizes, calls the subclass's upload(),
 * and turns the outcome into a completed, error or cancelled report, retrying thrown failures with
 * a growing wait. The cancel flag is atomic because cancel() and the worker run on different
 * threads. Every delegate call is posted to the main looper with a snapshot of the progress
 * fields, and a finishing call first removes the task from UploadService there.
 */
package com.evtania.app.uploadservice;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One upload run by {@link UploadService}: retries with backoff, reports to the delegate on the
 * main thread, and deletes the files after success when asked.
 */
public abstract class UploadTask implements Runnable {

    protected final UploadTaskParameters params;
    private final UploadStatusDelegate delegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicBoolean cancelled = new AtomicBoolean(false);
    protected long startTime;
    protected long totalBytes;
    protected long uploadedBytes;

    protected UploadTask(UploadTaskParameters params, UploadStatusDelegate delegate) {
        this.params = params;
        this.delegate = delegate;
    }

    public String getId() {
        return params.id;
    }

    public void cancel() {
        cancelled.set(true);
    }

    protected boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Sends the files; throws on any failure.
     */
    protected abstract ServerResponse upload() throws Exception;

    @Override
    public void run() {
        startTime = System.currentTimeMillis();
        totalBytes = 0;
        for (UploadTaskParameters.UploadFile file : params.getFiles()) {
            // File.length() gives 0 for a missing file, so such a file adds nothing to the total.
            totalBytes += new File(file.path).length();
        }
        int attempt = 0;
        long wait = UploadService.INITIAL_RETRY_WAIT_TIME;
        while (true) {
            try {
                if (isCancelled()) {
                    finishCancelled();
                    return;
                }
                // Reset on each attempt so the progress of a retry starts from zero rather than
                // from where the failed attempt stopped.
                uploadedBytes = 0;
                ServerResponse response = upload();
                // A cancel that arrives while upload() is still returning a response is reported
                // as cancelled, even when the server answered 2xx.
                if (isCancelled()) {
                    finishCancelled();
                } else if (response.getHttpCode() / 100 == 2) {
                    // Only codes 200 to 299 get here, because the integer division maps each of
                    // them to 2.
                    if (params.autoDeleteSuccessfullyUploadedFiles) {
                        for (UploadTaskParameters.UploadFile file : params.getFiles()) {
                            new File(file.path).delete();
                        }
                    }
                    finishCompleted(response);
                } else {
                    // A non-2xx answer is a returned response, not a thrown exception, so it is
                    // reported at once and never retried.
                    finishError(new Exception("server answered HTTP " + response.getHttpCode() + ": "
                            + response.getBodyAsString()));
                }
                return;
            } catch (Exception e) {
                // A failure after cancel() is reported as cancelled rather than retried.
                if (isCancelled()) {
                    finishCancelled();
                    return;
                }
                // attempt counts retries already made, so maxRetries 2 allows up to three upload()
                // calls and maxRetries 0 allows one.
                if (attempt >= params.maxRetries) {
                    finishError(e);
                    return;
                }
                attempt++;
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException ie) {
                    // An interrupted wait ends the task as cancelled.
                    finishCancelled();
                    return;
                }
                // Each wait is the previous one times the multiplier, held at the maximum once it
                // reaches it.
                wait = Math.min(wait * UploadService.BACKOFF_MULTIPLIER, UploadService.MAX_RETRY_WAIT_TIME);
            }
        }
    }

    /**
     * Subclasses pass the cumulative byte count, not a delta.
     */
    protected void reportProgress(long bytesSent) {
        uploadedBytes = bytesSent;
        notifyDelegate(false, (d, info) -> d.onProgress(info));
    }

    private UploadInfo info() {
        return new UploadInfo(params.id, startTime, uploadedBytes, totalBytes);
    }

    private void finishCompleted(final ServerResponse response) {
        notifyDelegate(true, (d, info) -> d.onCompleted(info, response));
    }

    private void finishError(final Exception e) {
        notifyDelegate(true, (d, info) -> d.onError(info, e));
    }

    private void finishCancelled() {
        notifyDelegate(true, (d, info) -> d.onCancelled(info));
    }

    /**
     * One call on the delegate, with the state of the upload when it was queued.
     */
    private interface DelegateCall {
        void call(UploadStatusDelegate delegate, UploadInfo info);
    }

    /**
     * Queues the call on the main thread; a finished task first leaves the service there.
     */
    private void notifyDelegate(final boolean finished, final DelegateCall call) {
        // The snapshot is taken on the worker thread when the call is queued, so later progress
        // does not change what the delegate sees.
        final UploadInfo info = info();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (finished) {
                    // The task leaves the service before the delegate hears the outcome.
                    UploadService.taskDone(UploadTask.this);
                }
                // With no delegate the service is still told that the task has finished.
                if (delegate != null) {
                    call.call(delegate, info);
                }
            }
        });
    }
}
