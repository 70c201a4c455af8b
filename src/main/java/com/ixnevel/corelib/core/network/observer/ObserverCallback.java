package com.ixnevel.corelib.core.network.observer;

/**
 * Result of a module request: the reply's data on success (status 1000), otherwise the status
 * code and message, or "4000" and the exception's message when the request itself failed.
 */
public interface ObserverCallback<T> {

    void onSuccess(T data);

    /**
     * @param isHttpError true when no reply was read (connection or parse error)
     */
    void onFailure(String code, String message, boolean isHttpError);
}
