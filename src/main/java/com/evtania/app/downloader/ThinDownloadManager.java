package com.evtania.app.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads files over HTTP on a fixed pool of threads and reports to each request's listener
 * on the main thread. States follow the Android DownloadManager values (1 pending, 2 running,
 * 8 successful, 16 failed, 32 cancelled, 64 not found).
 * (Relocated from ThinDownloadManager, reduced to the members this project calls.)
 */
public class ThinDownloadManager {

    public static final int STATUS_PENDING = 1;
    public static final int STATUS_STARTED = 2;
    public static final int STATUS_RUNNING = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;
    public static final int STATUS_NOT_FOUND = 64;
    public static final int STATUS_CANCELLED = 32;

    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;

    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, DownloadRequest> requests = new ConcurrentHashMap<Integer, DownloadRequest>();
    private final AtomicInteger sequence = new AtomicInteger();

    /**
     * @param threadPoolSize number of downloads run at the same time, at least 1
     */
    public ThinDownloadManager(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(Math.max(1, threadPoolSize));
    }

    /**
     * Queues the download.
     *
     * @return the download's id
     */
    public int add(final DownloadRequest request) {
        final int id = sequence.incrementAndGet();
        request.setDownloadId(id);
        request.setDownloadState(STATUS_PENDING);
        requests.put(id, request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        });
        return id;
    }

    /**
     * @return the download's state, or STATUS_NOT_FOUND for an unknown or finished id
     */
    public int query(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        return request == null ? STATUS_NOT_FOUND : request.getDownloadState();
    }

    /**
     * Stops the download; its listener hears a failure with ERROR_DOWNLOAD_CANCELLED.
     *
     * @return 1 when the download was found, else 0
     */
    public int cancel(int downloadId) {
        DownloadRequest request = requests.get(downloadId);
        if (request == null) {
            return 0;
        }
        request.cancel();
        return 1;
    }

    public void cancelAll() {
        for (DownloadRequest request : requests.values()) {
            request.cancel();
        }
    }

    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        request.setDownloadState(STATUS_STARTED);
        while (true) {
            if (request.isCancelled()) {
                finish(request, STATUS_CANCELLED, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                return;
            }
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
                connection.setConnectTimeout(request.getRetryPolicy().getCurrentTimeout());
                connection.setReadTimeout(request.getRetryPolicy().getCurrentTimeout());
                int code = connection.getResponseCode();
                if (code != HttpURLConnection.HTTP_OK) {
                    finish(request, STATUS_FAILED, ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code);
                    return;
                }
                transfer(request, connection);
                return;
            } catch (IOException e) {
                if (!request.getRetryPolicy().retry()) {
                    finish(request, STATUS_FAILED, ERROR_HTTP_DATA_ERROR, "IOException: " + e.getMessage());
                    return;
                }
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    private void transfer(final DownloadRequest request, HttpURLConnection connection) throws IOException {
        request.setDownloadState(STATUS_RUNNING);
        final long total = connection.getContentLength();
        String destination = request.getDestinationURI().getPath();
        File file = new File(destination);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            finish(request, STATUS_FAILED, ERROR_FILE_ERROR, "Cannot create folder " + parent);
            return;
        }
        InputStream in = connection.getInputStream();
        OutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (IOException e) {
            in.close();
            finish(request, STATUS_FAILED, ERROR_FILE_ERROR, "Cannot write " + destination);
            return;
        }
        long done = 0;
        int lastProgress = -1;
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (request.isCancelled()) {
                    out.close();
                    file.delete();
                    finish(request, STATUS_CANCELLED, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    final long downloaded = done;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            DownloadStatusListener l = request.getDownloadListener();
                            if (l != null) {
                                l.onProgress(request.getDownloadId(), total, downloaded, progress);
                            }
                        }
                    });
                }
            }
        } finally {
            in.close();
            out.close();
        }
        finish(request, STATUS_SUCCESSFUL, 0, null);
    }

    private void finish(final DownloadRequest request, final int state, final int errorCode, final String message) {
        request.setDownloadState(state);
        requests.remove(request.getDownloadId());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListener l = request.getDownloadListener();
                if (l == null) {
                    return;
                }
                if (state == STATUS_SUCCESSFUL) {
                    l.onDownloadComplete(request.getDownloadId());
                } else {
                    l.onDownloadFailed(request.getDownloadId(), errorCode, message);
                }
            }
        });
    }
}
