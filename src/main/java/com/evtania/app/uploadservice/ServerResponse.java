/*
 * Holds an HTTP status code and a response body. A null body becomes an empty array, so getBody
 * never returns null and getBodyAsString always has bytes to decode as UTF-8.
 */
package com.evtania.app.uploadservice;

import java.nio.charset.StandardCharsets;

/**
 * The server's answer to an upload: status code and body.
 */
public class ServerResponse {

    private final int httpCode;
    private final byte[] body;

    public ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = body == null ? new byte[0] : body;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public byte[] getBody() {
        return body;
    }

    public String getBodyAsString() {
        return new String(body, StandardCharsets.UTF_8);
    }
}
