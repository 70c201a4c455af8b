/* Stand-in for the SingSound speech-scoring SDK (com.constraint): how a scoring request ended. */
package com.constraint;

/**
 * The end of a scoring request: code 0 when it was scored, else an error code and message.
 */
public class ResultBody {
    private final int code;
    private final String message;
    private final String requestId;

    public ResultBody(int code, String message, String requestId) {
        this.code = code;
        this.message = message;
        this.requestId = requestId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }
}
