/*
 * Sends HTTP requests to the server through the shared OkHttpClient from OkHttpClientManager. Form
 * posts run synchronously on the calling thread and return the body text, with null or an
 * IOException on failure. Uploads are asynchronous: enqueue runs on OkHttp's threads, reads the
 * response there and posts the result or failure to the main thread through MAIN_HANDLER. Every
 * synchronous path goes through execute, which turns non-2xx into an IOException and closes the
 * response.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.BuildConfig;
import com.selmelia.jalvilio.android.util.okHttp.OkHttpClientManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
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
 * 与学校服务器的 HTTP 交互：同步表单 POST、文件上传、公共参数，以及连网认证用的 GET/POST。
 * 请求都经 {@link OkHttpClientManager} 的客户端发出。
 */
public abstract class HttpUtils {

    private static final String TAG = "HttpUtils";

    /** 上传文件的表单字段名 */
    public static final String FILE_ITEM = "fileItem";

    /**
     * Bound to the main looper, so every callback posted through it runs on the UI thread whatever
     * thread OkHttp used.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static OkHttpClient client() {
        // Looked up on each call rather than cached, so all requests share the manager's current
        // client and its settings.
        return OkHttpClientManager.getInstance().getOkHttpClient();
    }

    /**
     * 每个请求都带的参数（已有同名参数时不覆盖）：客户端类型与版本
     */
    public static void addCommonParams(Map<String, String> paramsMap) {
        // Changes the caller's map in place; values the caller already set for these keys are
        // kept.
        putIfAbsent(paramsMap, "osType", "android");
        putIfAbsent(paramsMap, "appVersion", BuildConfig.VERSION_NAME);
        putIfAbsent(paramsMap, "versionCode", String.valueOf(BuildConfig.VERSION_CODE));
    }

    private static void putIfAbsent(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    /**
     * 同步表单 POST，返回响应文本，网络错误或服务器返回非 2xx 时为 null；不能在主线程调用
     *
     * @param ticket 登录票据，参数中没有 ticket 时作为 ticket 参数发送；另作为 ticket 请求头发送
     */
    public static String requestURLPost(String url, Map<String, String> params, String ticket) {
        try {
            // Only IOException is caught; a runtime error from building the request, such as an
            // invalid URL, propagates to the caller.
            return execute(client(), buildFormRequest(url, params, ticket));
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return null;
        }
    }

    /**
     * 同 {@link #requestURLPost(String, Map, String)}，指定连接和读取超时（毫秒）
     */
    public static String requestURLPost(String url, Map<String, String> params, String ticket,
                                        int connectTimeout, int readTimeout) throws IOException {
        // newBuilder makes a client that shares the pool and settings of the main one but has its
        // own timeouts, so the shared client is not changed.
        OkHttpClient c = client().newBuilder()
                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .build();
        return execute(c, buildFormRequest(url, params, ticket));
    }

    private static Request buildFormRequest(String url, Map<String, String> params, String ticket) {
        FormBody.Builder body = new FormBody.Builder();
        boolean hasTicket = false;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Entries with null values are left out of the form, and only a non-null "ticket"
                // entry counts as already present.
                if (e.getValue() != null) {
                    body.add(e.getKey(), e.getValue());
                    hasTicket |= "ticket".equals(e.getKey());
                }
            }
        }
        // The ticket argument is added as a form field only when params had none, so a caller's
        // own "ticket" value wins in the body.
        if (!hasTicket && !Validators.isEmpty(ticket)) {
            body.add("ticket", ticket);
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (!Validators.isEmpty(ticket)) {
            // the session ticket also goes as a header, for forms whose own "ticket" field carries something else
            request.header("ticket", ticket);
        }
        return request.build();
    }

    private static String execute(OkHttpClient c, Request request) throws IOException {
        Response response = c.newCall(request).execute();
        try {
            // Any non-2xx status becomes an IOException naming the code and URL, which callers see
            // as a failure like a network error.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + request.url());
            }
            // The body is read fully into a String before the finally block closes the response.
            return response.body().string();
        } finally {
            response.close();
        }
    }

    /**
     * 异步上传多个文件（键为表单字段名），附带参数；结果在主线程回调
     *
     * @param userId 参数中没有 userId 时作为 userId 参数发送
     */
    public static void uploadFile(String url, Map<String, String> params, String userId, Map<String, File> fileMap,
                                  RequestCallBack<String> callBack) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Parameters are copied into a new map, so adding userId never changes the caller's map.
        Map<String, String> all = new HashMap<String, String>();
        if (params != null) {
            all.putAll(params);
        }
        if (!Validators.isEmpty(userId)) {
            // putIfAbsent keeps a userId the caller already put in params.
            putIfAbsent(all, "userId", userId);
        }
        for (Map.Entry<String, String> e : all.entrySet()) {
            if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        if (fileMap != null) {
            for (Map.Entry<String, File> e : fileMap.entrySet()) {
                File file = e.getValue();
                // The first missing or null file stops the whole upload: no request is sent and
                // the failure is reported with errorNo 0.
                if (file == null || !file.exists()) {
                    deliverFailure(callBack, new IOException("file not found: " + file), 0, "文件不存在");
                    return;
                }
                // The part's file name is the local file's name and its content type comes from
                // fileBody.
                body.addFormDataPart(e.getKey(), file.getName(), fileBody(file));
            }
        }
        enqueue(new Request.Builder().url(url).post(body.build()).build(), callBack);
    }

    /**
     * 异步上传一个文件（字段名 fileItem）；结果在主线程回调
     */
    public static void uploadFile(String url, File file, RequestCallBack<String> callBack) {
        Map<String, File> fileMap = new HashMap<String, File>();
        fileMap.put(FILE_ITEM, file);
        uploadFile(url, null, null, fileMap, callBack);
    }

    private static RequestBody fileBody(File file) {
        // The type is guessed from the file name through the JDK's table, for example "a.png"
        // gives image/png; unknown names are sent as application/octet-stream.
        String type = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
        return RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), file);
    }

    private static void enqueue(Request request, final RequestCallBack<String> callBack) {
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures report errorNo 0, which marks that no HTTP status was received.
                deliverFailure(callBack, e, 0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        // The HTTP status is passed as errorNo and the reason phrase as the
                        // message.
                        deliverFailure(callBack, new IOException("HTTP " + response.code()), response.code(),
                                response.message());
                        return;
                    }
                    // The body is read on OkHttp's thread; only the finished string is handed to
                    // the main thread, after which the response can be closed.
                    final String text = response.body().string();
                    MAIN_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            // callBack may be null, in which case the response is read and
                            // dropped.
                            if (callBack != null) {
                                callBack.onSuccess(text);
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverFailure(callBack, e, response.code(), e.getMessage());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliverFailure(final RequestCallBack<String> callBack, final Throwable t, final int errorNo,
                                       final String msg) {
        // The failure is logged even when there is no callback to notify.
        Log.w(TAG, "request failed: " + msg);
        if (callBack == null) {
            return;
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, errorNo, msg);
            }
        });
    }

    /**
     * 同步 GET，返回响应文本；出错返回 null
     *
     * @param userAgent 为空时用默认 User-Agent
     */
    public static String HttpGet(String url, String userAgent) {
        // Request.Builder.url sits outside the try, so a malformed URL throws from this method
        // instead of returning null.
        Request.Builder builder = new Request.Builder().url(url).get();
        if (!Validators.isEmpty(userAgent)) {
            builder.header("User-Agent", userAgent);
        }
        try {
            return execute(client(), builder.build());
        } catch (Exception e) {
            Log.w(TAG, "HttpGet " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 同步 POST 已编码的表单串（见 {@link #getParams(Map)}），返回响应文本；出错返回 null
     */
    public static String HttpPost(Context context, String url, String paramsStr) {
        // The body is sent as it is, so the string must already be URL-encoded, as getParams
        // produces it; null becomes an empty body.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),
                paramsStr == null ? "" : paramsStr);
        try {
            return execute(client(), new Request.Builder().url(url).post(body).build());
        } catch (Exception e) {
            Log.w(TAG, "HttpPost " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * 参数 URL 编码后拼成 k1=v1&k2=v2，跳过空值
     */
    public static String getParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null or empty values are dropped along with their keys, so {a="x y", b=""} gives
            // "a=x+y".
            if (Validators.isEmpty(e.getValue())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                // Only values are encoded; keys are appended unchanged.
                sb.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException ex) {
                throw new IllegalStateException(ex);
            }
        }
        return sb.toString();
    }
}
