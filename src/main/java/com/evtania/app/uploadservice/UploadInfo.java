package com.evtania.app.uploadservice;

/**
 * Snapshot of an upload: id, bytes sent of the total, and timing.
 */
public class UploadInfo {

    private final String uploadId;
    private final long startTime;
    private final long currentTime;
    private final long uploadedBytes;
    private final long totalBytes;

    public UploadInfo(String uploadId, long startTime, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.startTime = startTime;
        this.currentTime = System.currentTimeMillis();
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public String getUploadId() {
        return uploadId;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * @return milliseconds since the upload started
     */
    public long getElapsedTime() {
        return currentTime - startTime;
    }

    /**
     * @return average rate in kilobits per second
     */
    public double getUploadRate() {
        long elapsed = getElapsedTime();
        if (elapsed < 1) {
            return 0;
        }
        return (uploadedBytes * 8d / 1000d) / (elapsed / 1000d);
    }

    /**
     * @return 0 to 100
     */
    public int getProgressPercent() {
        if (totalBytes <= 0) {
            return 0;
        }
        return (int) (uploadedBytes * 100 / totalBytes);
    }
}
