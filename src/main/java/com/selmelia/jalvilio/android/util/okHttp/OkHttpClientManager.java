/*
 * Shares one OkHttpClient across the process and offers form POSTs, either blocking or queued,
 * plus multipart file upload. Map parameters become Param arrays before a request is built. Queued
 * requests run on OkHttp's threads, where deliverResult reads the body and converts it through the
 * callback's type argument. It then posts onResponse or onError to the main thread through
 * deliveryHandler.
 */
package com.selmelia.jalvilio.android.util.okHttp;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp3 的封装：表单 POST（同步、异步）和带文件的 multipart 上传。
 * 异步结果在主线程回调 {@link ResultCallback}。
 */
public class OkHttpClientManager {

    /**
     * Lazily created singleton, guarded by the lock on getInstance.
     */
    private static OkHttpClientManager instance;

    private final OkHttpClient okHttpClient;
    private final Handler deliveryHandler;

    private OkHttpClientManager() {
        // Connecting waits up to 15 s, and reads and writes wait up to 30 s each.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Main-looper handler that delivers every callback on the UI thread.
        deliveryHandler = new Handler(Looper.getMainLooper());
    }

    public static synchronized OkHttpClientManager getInstance() {
        if (instance == null) {
            instance = new OkHttpClientManager();
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * 同步表单 POST，调用方负责读取并关闭 body；不能在主线程调用
     */
    public static Response post(String url, Map<String, String> params) throws IOException {
        OkHttpClientManager m = getInstance();
        // Blocks the calling thread; on Android, calling it from the main thread fails with
        // NetworkOnMainThreadException.
        return m.okHttpClient.newCall(m.buildPostRequest(url, map2Params(params))).execute();
    }

    /**
     * 异步表单 POST
     */
    public static void postAsyn(String url, ResultCallback<?> callback, Map<String, String> params) {
        OkHttpClientManager m = getInstance();
        // Returns at once, and the result arrives later through callback on the main thread.
        m.deliverResult(callback, m.buildPostRequest(url, map2Params(params)));
    }

    /**
     * 异步上传一个文件（表单字段名 fileKey），附带普通参数
     */
    public static void postAsyn(String url, ResultCallback<?> callback, File file, String fileKey, Param... params)
            throws IOException {
        // Checked before any request is made, so a missing file fails synchronously. A null file
        // gives the message "file not found: null".
        if (file == null || !file.exists()) {
            throw new IOException("file not found: " + file);
        }
        OkHttpClientManager m = getInstance();
        m.deliverResult(callback, m.buildMultipartRequest(url, new File[]{file}, new String[]{fileKey}, params));
    }

    private Request buildPostRequest(String url, Param[] params) {
        FormBody.Builder builder = new FormBody.Builder();
        for (Param param : params) {
            // A null value is sent as an empty field, so name=null becomes "name=".
            builder.add(param.key, param.value == null ? "" : param.value);
        }
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    /**
     * files and fileKeys are parallel arrays: entry i is sent as part fileKeys[i] under the file's
     * own name. params may be null.
     */
    private Request buildMultipartRequest(String url, File[] files, String[] fileKeys, Param[] params) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Param param : params) {
                builder.addFormDataPart(param.key, param.value == null ? "" : param.value);
            }
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // The MIME type is guessed from the file name, so photo.jpg is sent as image/jpeg.
            RequestBody body = RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);
            builder.addFormDataPart(fileKeys[i], file.getName(), body);
        }
        return new Request.Builder().url(url).post(builder.build()).build();
    }

    private static String guessMimeType(String name) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(name);
        // Names with no known extension fall back to generic binary.
        return type == null ? "application/octet-stream" : type;
    }

    private static Param[] map2Params(Map<String, String> params) {
        if (params == null) {
            // A null map yields no fields, which still makes a valid empty form body.
            return new Param[0];
        }
        Param[] res = new Param[params.size()];
        int i = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            res[i++] = new Param(entry.getKey(), entry.getValue());
        }
        return res;
    }

    private void deliverResult(final ResultCallback<?> callback, final Request request) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors, timeouts and cancellation arrive here.
                sendFailedCallback(request, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // A non-2xx status is reported as an error that carries the code, such as
                    // "HTTP 404", and the body is not read.
                    if (!response.isSuccessful()) {
                        sendFailedCallback(request, new IOException("HTTP " + response.code()), callback);
                        return;
                    }
                    String string = response.body().string();
                    // Conversion, including JSON parsing, runs here on the OkHttp thread, so only
                    // the finished object is posted to the main thread. A parse error falls into
                    // the catch and becomes onError.
                    sendSuccessCallback(callback == null ? null : callback.convert(string), callback);
                } catch (Exception e) {
                    sendFailedCallback(request, e, callback);
                } finally {
                    // Closing releases the connection on every path, including the early return
                    // above.
                    response.close();
                }
            }
        });
    }

    private void sendFailedCallback(final Request request, final Exception e, final ResultCallback<?> callback) {
        if (callback == null) {
            return;
        }
        deliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(request, e);
            }
        });
    }

    /**
     * Uses a raw type because the converted object's static type is lost here; convert built it
     * from the callback's own type argument.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sendSuccessCallback(final Object object, final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        deliveryHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(object);
            }
        });
    }

    /**
     * 异步回调，均在主线程执行。T 为 String 时回传响应文本，否则按 JSON 解析为 T。
     */
    public static abstract class ResultCallback<T> {

        final Type mType;

        public ResultCallback() {
            // Reads T from the direct subclass, so new ResultCallback<User>() {} gives User. A raw
            // subclass, or a subclass of a class that already fixed T, gives a plain Class instead
            // of a ParameterizedType, so mType becomes String.
            Type superclass = getClass().getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                mType = ((ParameterizedType) superclass).getActualTypeArguments()[0];
            } else {
                mType = String.class;
            }
        }

        Object convert(String response) {
            // String or Object targets get the body text unchanged; any other type is parsed from
            // JSON, which throws on malformed text.
            if (mType == String.class || mType == Object.class) {
                return response;
            }
            return JSON.parseObject(response, mType);
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }

    /**
     * 表单参数
     */
    public static class Param {
        /**
         * Package-private so the manager can read the fields directly when it builds request
         * bodies.
         */
        String key;
        String value;

        public Param() {
        }

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
