/*
 * Sends form POST requests through one OkHttp client shared by every instance and built on first
 * use. postSync turns RequestParams into a multipart body when it holds files, otherwise into a
 * url-encoded form. It then runs the call on the calling thread and returns the body text, or
 * throws on a non-2xx status.
 */
package com.selmelia.andframe.bigapple.http;

import com.selmelia.andframe.bigapple.http.client.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP requests.
 */
public class AnHttpUtils {

    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    /**
     * Static, so all requests reuse one client with the same connection pool and timeouts.
     */
    private static OkHttpClient client;

    /**
     * Synchronized so that two threads arriving together cannot each build a client.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * POSTs the parameters and waits for the answer; call it off the main thread. With files the
     * body is multipart/form-data, otherwise a url-encoded form.
     *
     * @return the response body as text
     * @throws IOException when the request fails or the server answers with a non-2xx status
     */
    public Object postSync(String url, RequestParams params) throws IOException {
        RequestBody body;
        // Multipart is used only when at least one file is present; the text fields then go as
        // form-data parts beside the files.
        if (params != null && !params.getFileParams().isEmpty()) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
                builder.addFormDataPart(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
                File file = e.getValue();
                // Each file part is read from disk as generic binary data and keeps its own file
                // name.
                builder.addFormDataPart(e.getKey(), file.getName(), RequestBody.create(OCTET_STREAM, file));
            }
            body = builder.build();
        } else {
            FormBody.Builder builder = new FormBody.Builder();
            // Null params still produce a POST, with an empty form body.
            if (params != null) {
                for (Map.Entry<String, String> e : params.getStringParams().entrySet()) {
                    builder.add(e.getKey(), e.getValue());
                }
            }
            body = builder.build();
        }
        Request request = new Request.Builder().url(url).post(body).build();
        // Blocks the calling thread until the response headers arrive.
        Response response = getClient().newCall(request).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return response.body() == null ? null : response.body().string();
        } finally {
            // Closing in finally releases the connection also when the status check throws.
            response.close();
        }
    }
}
