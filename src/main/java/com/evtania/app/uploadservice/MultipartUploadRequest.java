/*
 * Builds a multipart/form-data POST. The setters and add methods fill the inherited params object,
 * and createTask hands those params and the delegate to MultipartUploadTask. Its upload method
 * encodes every form field into one in-memory block, prebuilds each file's part header, and adds
 * up the exact body length before opening the connection, because fixed-length mode needs that
 * length up front. It then writes the fields, each file with its header and trailing CRLF, and the
 * closing boundary. After each buffer it reports the running byte count and checks for
 * cancellation. All fields come before all files, whatever order they were added in.
 */
package com.evtania.app.uploadservice;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * HTTP multipart/form-data POST of files and form parameters.
 * (Relocated from Android Upload Service 2.x, reduced to the members this project calls.)
 */
public class MultipartUploadRequest extends UploadRequest<MultipartUploadRequest> {

    public MultipartUploadRequest(Context context, String serverUrl) {
        super(context, serverUrl);
    }

    public MultipartUploadRequest setCustomUserAgent(String userAgent) {
        params.customUserAgent = userAgent;
        return this;
    }

    public MultipartUploadRequest setUsesFixedLengthStreamingMode(boolean fixedLength) {
        params.usesFixedLengthStreamingMode = fixedLength;
        return this;
    }

    public MultipartUploadRequest setUtf8Charset() {
        params.charset = "UTF-8";
        return this;
    }

    /**
     * @throws FileNotFoundException when the file is missing or unreadable
     */
    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        // The file is checked when it is added, before the parameter name. Both failures throw, so
        // nothing is stored for a bad call.
        File file = new File(path);
        if (!file.isFile() || !file.canRead()) {
            throw new FileNotFoundException("file not readable: " + path);
        }
        if (parameterName == null || parameterName.isEmpty()) {
            throw new IllegalArgumentException("Please specify parameterName value for file: " + path);
        }
        params.getFiles().add(new UploadTaskParameters.UploadFile(path, parameterName, null));
        return this;
    }

    public MultipartUploadRequest addParameter(String name, String value) {
        // A null value is stored as an empty string; otherwise string concatenation at upload time
        // would write the text null into the body.
        params.getRequestParameters().add(new String[]{name, value == null ? "" : value});
        return this;
    }

    @Override
    protected UploadTask createTask() {
        return new MultipartUploadTask(params, delegate);
    }

    static final class MultipartUploadTask extends UploadTask {

        MultipartUploadTask(UploadTaskParameters params, UploadStatusDelegate delegate) {
            super(params, delegate);
        }

        @Override
        protected ServerResponse upload() throws Exception {
            // The boundary is 20 fixed characters plus the 32 hex digits of a random UUID with its
            // dashes removed. The same string goes into the Content-Type header.
            String boundary = "-------UploadService" + UUID.randomUUID().toString().replace("-", "");
            String eol = "\r\n";
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (String[] p : params.getRequestParameters()) {
                write(head, "--" + boundary + eol);
                write(head, "Content-Disposition: form-data; name=\"" + p[0] + "\"" + eol + eol);
                write(head, p[1] + eol);
            }
            // length holds the body's exact byte count. For example, a 1000-byte file whose header
            // encodes to 150 bytes adds 150 + 1000 + 2 for the CRLF after its content.
            long length = head.size();
            byte[][] fileHeaders = new byte[params.getFiles().size()][];
            for (int i = 0; i < fileHeaders.length; i++) {
                UploadTaskParameters.UploadFile f = params.getFiles().get(i);
                File file = new File(f.path);
                fileHeaders[i] = ("--" + boundary + eol
                        + "Content-Disposition: form-data; name=\"" + f.paramName + "\"; filename=\""
                        + file.getName() + "\"" + eol
                        + "Content-Type: application/octet-stream" + eol + eol).getBytes(params.charset);
                // The file size is read here, before streaming. A file that grows or shrinks
                // afterwards no longer matches the length declared in fixed-length mode.
                length += fileHeaders[i].length + file.length() + eol.length();
            }
            byte[] tail = ("--" + boundary + "--" + eol).getBytes(params.charset);
            length += tail.length;

            HttpURLConnection connection = (HttpURLConnection) new URL(params.serverUrl).openConnection();
            try {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(30000);
                if (params.usesFixedLengthStreamingMode) {
                    connection.setFixedLengthStreamingMode(length);
                } else {
                    // A chunk length of 0 lets HttpURLConnection pick its default chunk size, so
                    // no total length is needed in this mode.
                    connection.setChunkedStreamingMode(0);
                }
                if (params.customUserAgent != null) {
                    connection.setRequestProperty("User-Agent", params.customUserAgent);
                }
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(head.toByteArray());
                    // sent starts at the field bytes and also counts file headers, so progress
                    // values include them. reportProgress is called only while file content is
                    // being copied.
                    long sent = head.size();
                    for (int i = 0; i < fileHeaders.length; i++) {
                        out.write(fileHeaders[i]);
                        sent += fileHeaders[i].length;
                        InputStream in = new FileInputStream(params.getFiles().get(i).path);
                        try {
                            byte[] buffer = new byte[8192];
                            int n;
                            while ((n = in.read(buffer)) != -1) {
                                // Cancellation is checked once per 8192-byte read. The thrown
                                // IOException passes through the finally blocks, which close the
                                // file, the output stream and the connection.
                                if (isCancelled()) {
                                    throw new IOException("upload cancelled");
                                }
                                out.write(buffer, 0, n);
                                sent += n;
                                reportProgress(sent);
                            }
                        } finally {
                            in.close();
                        }
                        out.write(eol.getBytes(params.charset));
                    }
                    out.write(tail);
                } finally {
                    out.close();
                }
                int code = connection.getResponseCode();
                // Non-2xx answers are read from the error stream, which can be null; readAll turns
                // a null stream into an empty body.
                InputStream body = code / 100 == 2 ? connection.getInputStream() : connection.getErrorStream();
                return new ServerResponse(code, readAll(body));
            } finally {
                connection.disconnect();
            }
        }

        /**
         * Encoding uses params.charset, so an unknown charset name fails here with
         * UnsupportedEncodingException.
         */
        private void write(ByteArrayOutputStream out, String text) throws UnsupportedEncodingException {
            byte[] bytes = text.getBytes(params.charset);
            out.write(bytes, 0, bytes.length);
        }

        private static byte[] readAll(InputStream in) throws IOException {
            if (in == null) {
                return new byte[0];
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        }
    }
}
