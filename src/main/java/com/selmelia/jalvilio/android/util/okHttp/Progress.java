/*
 * Downloads one URL to a file through the shared OkHttp client, streaming the body in 8 KB chunks.
 * Progress, completion and failure are posted to the main thread. run starts the queued GET, and
 * save writes the file, checking the cancel flag between chunks. fail deletes whatever was written
 * and reports failure unless the task was canceled. cancelTask may run on another thread, which is
 * why call and canceled are volatile.
 */
package com.selmelia.jalvilio.android.util.okHttp;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 带进度的文件下载（okhttp3）。进度、完成、失败都在主线程回调；下载失败或取消时删除未完成的文件。
 */
public class Progress {

    /** 下载进度 */
    public interface ProgressListener {
        /**
         * bytesRead counts the bytes written so far, and done is true only on the last update.
         */
        void update(long bytesRead, long contentLength, boolean done);
    }

    /** 下载完成 */
    public interface OnCompletion {
        void onCompete();
    }

    /** 下载失败（取消时不回调） */
    public interface OnFailure {
        void onFailure();
    }

    private final ProgressListener progressListener;
    private final String url;
    private final String savePath;
    private final OnCompletion onCompletion;
    private final OnFailure onFailure;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Set by run and read by cancelTask, which may run on different threads.
     */
    private volatile Call call;
    private volatile boolean canceled;

    public Progress(ProgressListener progressListener, String url, String savePath, OnCompletion onCompletion,
                    OnFailure onFailure) {
        this.progressListener = progressListener;
        this.url = url;
        this.savePath = savePath;
        this.onCompletion = onCompletion;
        this.onFailure = onFailure;
    }

    /**
     * 开始异步下载
     *
     * @throws IllegalArgumentException 地址无效
     */
    public void run() {
        Request request = new Request.Builder().url(url).build();
        // A cancel that arrives before this assignment finds call null, and the flag alone then
        // aborts save at its first chunk.
        call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A canceled call also ends up here, and fail stays silent because canceled is
                // set.
                fail();
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail();
                        return;
                    }
                    save(response.body());
                    // Runs only after save has returned normally, so the file is complete.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onCompletion != null) {
                                onCompletion.onCompete();
                            }
                        }
                    });
                } catch (IOException e) {
                    fail();
                } finally {
                    response.close();
                }
            }
        });
    }

    private void save(ResponseBody body) throws IOException {
        File file = new File(savePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        final long contentLength = body.contentLength();
        InputStream in = body.byteStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long read = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                // Checked once per chunk, so a cancel takes effect within one 8 KB read, and the
                // thrown IOException leads to fail.
                if (canceled) {
                    throw new IOException("canceled");
                }
                out.write(buf, 0, n);
                read += n;
                notifyProgress(read, contentLength, false);
            }
            // If the length is unknown (-1), the final update reports read as the total, for
            // example 5000 of 5000.
            notifyProgress(read, contentLength > 0 ? contentLength : read, true);
        } finally {
            out.close();
            in.close();
        }
    }

    private void notifyProgress(final long read, final long contentLength, final boolean done) {
        // Sends no update when the length is unknown or zero, so without a Content-Length only the
        // final done update arrives.
        if (progressListener == null || contentLength <= 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                progressListener.update(read, contentLength, done);
            }
        });
    }

    private void fail() {
        // The file is deleted before the cancel check, so a partial file is removed on cancel as
        // well.
        new File(savePath).delete();
        if (canceled) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (onFailure != null) {
                    onFailure.onFailure();
                }
            }
        });
    }

    private void post(Runnable r) {
        handler.post(r);
    }

    /**
     * 取消下载，不再回调
     */
    public void cancelTask() {
        canceled = true;
        if (call != null) {
            call.cancel();
        }
    }
}
