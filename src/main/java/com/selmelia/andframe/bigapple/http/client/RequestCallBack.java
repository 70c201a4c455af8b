package com.selmelia.andframe.bigapple.http.client;

/**
 * Receives the outcome of an asynchronous request.
 *
 * @param <T> type of the response (the body text for String)
 */
public abstract class RequestCallBack<T> {

    /**
     * The request succeeded.
     *
     * @param t the response
     */
    public abstract void onSuccess(T t);

    /**
     * The request failed.
     *
     * @param t the cause
     * @param errorNo the HTTP status code, or 0 when no response came
     * @param strMsg a description of the failure
     */
    public abstract void onFailure(Throwable t, int errorNo, String strMsg);
}
