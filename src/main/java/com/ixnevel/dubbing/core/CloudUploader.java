/*
 * Uploading is a chain of three asynchronous steps, each started from the previous one's success.
 * First the storage list is fetched and its highest-weight entry is chosen. Then a token is
 * requested for that storage's type. Then post sends the file and schedules itself again on
 * failure until the tries run out. Any failure along the chain ends in the caller's onFailed and
 * stops the chain. The final post result reaches the callback through runOnUiThread on the
 * activity passed to the constructor.
 */
package com.ixnevel.dubbing.core;

import android.app.Activity;
import android.text.TextUtils;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.dub.CloudStorageEntity;
import com.ixnevel.corelib.entity.dub.CloudStorageTokenEntity;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a finished dubbing's audio to the cloud storage the server names: the storage of the
 * highest weight from /videodub/upload/getcloudstoragelist, temporary credentials for it from
 * /videodub/upload/getcloudstoragetoken, then a form POST of the file to the storage's endpoint
 * (bucket, key, OSSAccessKeyId, x-oss-security-token, file), tried up to the storage's
 * cloud_max_retry times. The file key follows the storage's cloud_storage_filekey_rule. The
 * callback runs on the main thread.
 */
public class CloudUploader {

    private static final MediaType AUDIO = MediaType.parse("audio/mpeg");

    public interface UploadCallback {
        void onUploaded(String fileKey);

        void onFailed(String message);
    }

    private final Activity mActivity;
    /**
     * The write timeout is longer than the others because the request body carries the whole audio
     * file.
     */
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public CloudUploader(Activity activity) {
        mActivity = activity;
    }

    /**
     * The file must already exist as a regular file. Otherwise the failure is reported at once and
     * no request is made.
     */
    public void upload(final File file, final String videoKey, final UploadCallback callback) {
        if (!file.isFile()) {
            callback.onFailed("配音文件不存在");
            return;
        }
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<List<CloudStorageEntity>>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, List<CloudStorageEntity> storages) {
                CloudStorageEntity storage = heaviest(storages);
                // A storage without an endpoint cannot take the POST, so it counts the same as
                // having no storage at all.
                if (storage == null || TextUtils.isEmpty(storage.cloudEndpoint)) {
                    callback.onFailed("没有可用的云存储");
                } else {
                    requestToken(storage, file, videoKey, callback);
                }
            }

            @Override
            public void onFaild(String errormsg) {
                callback.onFailed(errormsg);
            }
        };
        util.getCloudStorageList(BuildConfigs.getInstance().getAccessToken());
    }

    private void requestToken(final CloudStorageEntity storage, final File file, final String videoKey,
                              final UploadCallback callback) {
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<CloudStorageTokenEntity>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, CloudStorageTokenEntity token) {
                String key = fileKey(storage.cloudStorageFilekeyRule, videoKey, file);
                // A missing, zero or negative cloudMaxRetry still gives one attempt.
                post(storage, token, file, key, Math.max(1, storage.cloudMaxRetry), callback);
            }

            @Override
            public void onFaild(String errormsg) {
                callback.onFailed(errormsg);
            }
        };
        util.getCloudStorageToken(BuildConfigs.getInstance().getAccessToken(), storage.cloudType);
    }

    private void post(final CloudStorageEntity storage, final CloudStorageTokenEntity token, final File file,
                      final String key, final int triesLeft, final UploadCallback callback) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("bucket", storage.cloudStorageBucket)
                .addFormDataPart("key", key)
                .addFormDataPart("OSSAccessKeyId", token.credentials.accessKeyId)
                .addFormDataPart("x-oss-security-token", token.credentials.securityToken)
                .addFormDataPart("file", file.getName(), RequestBody.create(AUDIO, file))
                .build();
        Request request = new Request.Builder().url(storage.cloudEndpoint).post(body).build();
        // OkHttp runs these callbacks on its own thread, so a retry is started from there and only
        // the final result is moved to the main thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                retryOrFail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A missing body is treated as empty text. The JSON parse then fails and the
                // message falls back to the HTTP code.
                String text = response.body() == null ? "" : response.body().string();
                int status = 0;
                String msg = "上传失败";
                try {
                    JSONObject reply = new JSONObject(text);
                    status = reply.optInt("status");
                    msg = reply.optString("msg", msg);
                } catch (Exception e) {
                    msg = "上传失败（" + response.code() + "）";
                }
                // Success needs both a 2xx HTTP status and status 1000 in the reply. A 2xx reply
                // with any other status is retried like a network error.
                if (response.isSuccessful() && status == 1000) {
                    mActivity.runOnUiThread(() -> callback.onUploaded(key));
                } else {
                    retryOrFail(msg);
                }
            }

            private void retryOrFail(String message) {
                if (triesLeft > 1) {
                    // Each retry sends the same key and a fresh body, so a successful later
                    // attempt stores the file under the key that the callback reports.
                    post(storage, token, file, key, triesLeft - 1, callback);
                } else {
                    mActivity.runOnUiThread(() -> callback.onFailed(message));
                }
            }
        });
    }

    private static CloudStorageEntity heaviest(List<CloudStorageEntity> storages) {
        CloudStorageEntity best = null;
        if (storages != null) {
            for (CloudStorageEntity s : storages) {
                // The comparison is strict, so among storages of equal weight the first one in the
                // list wins. An empty or null list yields null.
                if (best == null || s.cloudWeight > best.cloudWeight) {
                    best = s;
                }
            }
        }
        return best;
    }

    /**
     * The file key by the storage's rule: {video_key}, {time} (ms) and {filename} filled in; with
     * no rule, the file's name under the video key.
     */
    static String fileKey(String rule, String videoKey, File file) {
        // Example: with no rule, video key "v1" and a file named a.mp3, the key becomes "v1/"
        // followed by the current milliseconds and "_a.mp3".
        if (TextUtils.isEmpty(rule)) {
            rule = "{video_key}/{time}_{filename}";
        }
        return rule.replace("{video_key}", videoKey)
                .replace("{time}", String.valueOf(System.currentTimeMillis()))
                .replace("{filename}", file.getName());
    }
}
