package com.selmelia.andframe.bigapple.http.client;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request: text fields and files, sent in the order they were put.
 */
public class RequestParams {

    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();

    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    /**
     * Adds a text field; a null value is ignored.
     */
    public void put(String name, String value) {
        if (name != null && value != null) {
            stringParams.put(name, value);
        }
    }

    /**
     * Adds a file to be uploaded as multipart form data; a null file is ignored.
     */
    public void put(String name, File file) {
        if (name != null && file != null) {
            fileParams.put(name, file);
        }
    }

    public Map<String, String> getStringParams() {
        return stringParams;
    }

    public Map<String, File> getFileParams() {
        return fileParams;
    }
}
