package com.selmelia.jalvilio.android.entity;

/**
 * Outcome of a request or task: whether it succeeded, the server's or the task's message and the
 * parsed payload. Failures may be flagged further: {@code failure} for a request that never got an
 * answer (network error), {@code work} for a request the server answered with a refusal, and
 * {@code forbidden} for text rejected by the sensitive-word filter.
 */
public class Results {
    private boolean success;

    private String message;

    private Object object;

    private boolean failure;

    private boolean forbidden;

    private boolean work;

    public Results() {
    }

    public Results(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Results(boolean success, String message, Object object) {
        this.success = success;
        this.message = message;
        this.object = object;
    }

    public Results(boolean success, String message, Object object, boolean forbidden) {
        this.success = success;
        this.message = message;
        this.object = object;
        this.forbidden = forbidden;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    public void setForbidden(boolean forbidden) {
        this.forbidden = forbidden;
    }

    public boolean isWork() {
        return work;
    }

    public void setWork(boolean work) {
        this.work = work;
    }

}
