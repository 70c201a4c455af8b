package com.evtania.app.downloader;

/**
 * Timeout and retry rule of a download: the socket timeout grows by the backoff multiplier
 * after each failed try, until the retries are used up.
 */
public class DefaultRetryPolicy {

    private int currentTimeout;
    private int currentRetryCount;
    private final int maxNumRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(5000, 1, 1f);
    }

    /**
     * @param initialTimeoutMs  first socket timeout
     * @param maxNumRetries     retries after the first try; negative means none
     * @param backoffMultiplier factor applied to the timeout per retry
     */
    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        this.currentTimeout = initialTimeoutMs;
        this.maxNumRetries = maxNumRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    public int getCurrentTimeout() {
        return currentTimeout;
    }

    public int getCurrentRetryCount() {
        return currentRetryCount;
    }

    /**
     * Counts a failed try.
     *
     * @return true when another try is allowed
     */
    public boolean retry() {
        currentRetryCount++;
        currentTimeout += (int) (currentTimeout * backoffMultiplier);
        return currentRetryCount <= maxNumRetries;
    }
}
