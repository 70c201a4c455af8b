package com.evtania.app.uploadservice;

import java.util.ArrayList;
import java.util.List;

/**
 * What one upload sends: the server address, the files and the form parameters.
 */
public class UploadTaskParameters {

    /**
     * One file of the upload: path, form field (or remote folder for FTP) and extra value
     * (file permissions for FTP).
     */
    public static class UploadFile {
        public final String path;
        public final String paramName;
        public final String extra;

        public UploadFile(String path, String paramName, String extra) {
            this.path = path;
            this.paramName = paramName;
            this.extra = extra;
        }
    }

    public String id;
    public String serverUrl;
    public int maxRetries;
    public boolean autoDeleteSuccessfullyUploadedFiles;
    public String customUserAgent;
    public boolean usesFixedLengthStreamingMode = true;
    public String charset = "US-ASCII";
    private final List<UploadFile> files = new ArrayList<UploadFile>();
    private final List<String[]> requestParameters = new ArrayList<String[]>();

    public List<UploadFile> getFiles() {
        return files;
    }

    public List<String[]> getRequestParameters() {
        return requestParameters;
    }
}
