package com.selmelia.andframe.bigapple.asynctask.helper;

/**
 * The outcome of a piece of work: success or not, a message, and a value.
 *
 * @param <T> type of the value
 */
public class Result<T> {

    private final boolean success;

    private final String message;

    private final T value;

    public Result(boolean success, String message) {
        this(success, message, null);
    }

    public Result(boolean success, String message, T value) {
        this.success = success;
        this.message = message;
        this.value = value;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public T getValue() {
        return value;
    }
}
