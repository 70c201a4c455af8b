/*
 * Abstract Android service that takes document requests as Messages, unpacks Params and custom
 * fields from the message Bundle, and hands each request to an overridable handler for images, XPS
 * or general documents. A remote source is first downloaded into the app cache folder by a shared
 * download manager. Start, progress, completion and failure are reported to the service group as
 * messages, and optionally as broadcasts. Once the download completes, the same handler choice
 * runs on the local copy. The downloading flag, download id and manager are static, so every
 * instance tracks one current download. onCreate must run first, since it builds both the manager
 * and the service group that notifications go through.
 */
package com.evtania.app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.evtania.app.downloader.DefaultRetryPolicy;
import com.evtania.app.downloader.DownloadRequest;
import com.evtania.app.downloader.DownloadStatusListener;
import com.evtania.app.downloader.ThinDownloadManager;
import com.evtania.app.service.AbstractService;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceListener;
import com.evtania.app.support.appcompat.Define;
import com.evtania.app.utils.SystemHelper;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractFileService extends AbstractService implements ServiceListener {

    /**
     * True from the start of a remote request until its listener reports completion or failure, or
     * until cancelDownload runs; a new request checks it to decide whether earlier downloads must
     * be cancelled.
     */
    static AtomicBoolean mDownloading = new AtomicBoolean(false);

    static ThinDownloadManager downloadManager;
    /**
     * Id returned by the manager for the current download, or -1 when none is tracked; both cancel
     * paths pass it to the manager.
     */
    static int downloadId = -1;
    static public void showToast(Context context, String message){
        Toast.makeText(context, message, Toast.LENGTH_SHORT)
                .show();
    }
    protected AppServiceGroup serviceGroup;
    @Override
    public void onCreate() {
        super.onCreate();
        // Replaces the static manager on every service creation, so a download queued on an
        // earlier instance's manager can no longer be cancelled through this field.
        downloadManager = new ThinDownloadManager(1);
        serviceGroup = new AppServiceGroup(this);
        serviceGroup.addAction(
                "RH.DOC_EVT_WATCHER",
                DocumentsAgent.DocumentEvtWatcher.class,
                null,
                "evtWatcher",
                true
        );
        serviceGroup.start();
    }

    @Override
    public void onDestroy() {
        serviceGroup.destroy();
        super.onDestroy();
    }

    @Override
    public void handleMessage(String alisa, String action, Message msg) {

    }

    @Override
    public void onStatusChanged(String alisa, String action, BasicServiceConnector.Status status) {

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is ignored, since requests arrive as Messages.
        return START_STICKY;
    }


    @Override
    protected void onReceiveMessage(Message msg) throws RemoteException {
        // 1202：停止当前下载
        if (msg.what == Define.CANCEL_DOWNLOAD) {
            // Cancellation is attempted only while a download is marked active and the manager
            // exists, so a cancel message before any remote request does nothing.
            if (mDownloading.get()) {
                if (downloadManager != null) {
                    int status = downloadManager.query(downloadId);
                    // 下载已完成或已被中止时无需取消
                    if (status != 64 && status != 32) {
                        downloadManager.cancel(downloadId);
                    }
                }
            }

            return;
        }
        Bundle data = msg.getData();
        // Without the app's class loader the Bundle could not unmarshal the app's own Parcelable
        // types such as Params and CustomFields.
        data.setClassLoader(Params.class.getClassLoader());

        CustomFields customHttpHeaders = data.getParcelable("EDIT_FILE_HTTP_HEADERS");
        Parcelable tempParcelable = data.getParcelable("EDIT_FILE_FORM_FIELDS");
        // Form fields default to an empty set whenever the extra is missing, of another type, or
        // empty, so handlers never get null here. The headers, by contrast, can be null.
        CustomFields customFormFields = new CustomFields();
        if (tempParcelable != null && (tempParcelable instanceof CustomFields)) {
            if (((CustomFields) tempParcelable).size() > 0) {
                customFormFields = (CustomFields) tempParcelable;
            }
        }

        Parcelable parameterParcelable = data.getParcelable("EDIT_FILE_PARAMS");
        // A message without Params is dropped silently, with no failure message or broadcast.
        if (!(parameterParcelable instanceof Params)) {
            return;
        }

        boolean needDisableAllActionsIfPossible = ((Params) parameterParcelable).isDisableAllActionsIfPossible();
        Log.d("示例文档组件", "文档功能" + (needDisableAllActionsIfPossible?"已被禁用":"全部可用"));

        Params.SourceType sourceType = ((Params) parameterParcelable).getSourceType();
        // LOCAL requests are routed by msg.what alone; REMOTE ones reach the same handlers only
        // after the download finishes, and any other source type goes to processUnknownRequest.
        if (sourceType == Params.SourceType.LOCAL) {

            Log.d("示例文档组件", "WHAT:" + msg.what + ", IMG:1206, XPS:1207");
            if (msg.what == Define.VIEW_IMAGE) {
                processViewImageRequest(msg, (Params) parameterParcelable, data);
            } else if (msg.what == Define.VIEW_XPS) {
                processViewXPSRequest(msg, (Params) parameterParcelable, data);
            }
            else {
                processRequest((Params) parameterParcelable, customFormFields, customHttpHeaders, data);
            }
        } else if (sourceType == Params.SourceType.REMOTE) {
            processRemoteRequest(msg, (Params) parameterParcelable, customFormFields, customHttpHeaders, data);
        } else {
            processUnknownRequest(msg, (Params) parameterParcelable, customFormFields, customHttpHeaders, data);
        }
    }

    /**
     * 处理来源类型未知的文档请求，请继承此处替换默认请求处理行为
     *
     * @param msg               消息对象
     * @param parameterParcelable 文档选项（组件特有文档选项）
     * @param customFormFields  用户自定义表单数据
     * @param customHttpHeaders 用户自定义 HTTP 头字段
     * @param data              用户自定义文档选项
     */
    protected void processUnknownRequest(Message msg, Params parameterParcelable, CustomFields customFormFields, CustomFields customHttpHeaders, Bundle data) {

    }

    /**
     * 处理文档编辑请求，请继承此处替换默认请求处理行为，根据用户指定的 CustomFields 事件实现处理逻辑
     *
     * @param parameterParcelable 文档选项（组件特有文档选项）
     * @param customFormFields  用户自定义表单数据
     * @param customHttpHeaders 用户自定义 HTTP 头字段
     * @param data              用户自定义文档选项
     */
    protected abstract void processRequest(Params parameterParcelable, CustomFields customFormFields, CustomFields customHttpHeaders, Bundle data);


    /**
     * 查看本地图像文件，请继承此处替换默认请求处理行为
     * @param msg               消息对象
     * @param parameterParcelable 文档选项
     * @param data 附加选项
     */
    protected void processViewImageRequest(Message msg, Params parameterParcelable, Bundle data) {

    }

    /**
     * 查看本地 XPS 文档，请继承此处替换默认请求处理行为
     * @param msg               消息对象
     * @param parameterParcelable 文档选项
     * @param data 附加选项
     */
    protected void processViewXPSRequest(Message msg, Params parameterParcelable, Bundle data) {

    }


    private void processRemoteRequest(Message msg, Params parameterParcelable, CustomFields customFormFields, CustomFields customHttpHeaders, Bundle data) {
        Log.d("示例文档组件", "正在处理远程文档...");

        // The message kind is captured here because the completion callback runs later and routes
        // by these flags.
        final boolean viewImage = (msg.what == Define.VIEW_IMAGE);
        final boolean viewXps = (msg.what == Define.VIEW_XPS);

        // A second request while one is running cancels every queued download instead of queueing
        // alongside it. The flag then stays true for the new one.
        if (mDownloading.get()) {
            downloadManager.cancelAll();
        } else {
            mDownloading.set(true);
        }

        // This check runs after the flag is set, so an unmounted storage throws before any start
        // message is sent.
        String storageState = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
            throw new RuntimeException("无法下载文档: 存储不可用");
        }

        sendDownloadStart(parameterParcelable.getDocumentRemoteAddress());

        String downloadFileType = parameterParcelable.getFileType();
        // 图片不提供文件类型，使用其他默认类型下载
        if (viewImage || viewXps) {
            // For image and XPS requests the extension comes from the IMAGE_FILE_TYPE extra, not
            // Params. A missing extra reports failure with code -1 and stops.
            downloadFileType = data.getString("IMAGE_FILE_TYPE", null);
            if (downloadFileType == null) {
                Log.e("示例文档组件", "无效的文件类型");
                sendDownloadFailed(parameterParcelable, -1, "无效的文件类型");
                return;
            }
        }

        // The file type is normalized to begin with a dot, so "docx" and ".docx" both give
        // ".docx".
        if (!downloadFileType.startsWith(".")) {
            downloadFileType = "." + downloadFileType;
        }

        final String fileCategory = data.getString("EDIT_FILE_CATEGORY", null);
        // Only office documents whose version is LATEST get the version suffix appended after the
        // extension.
        if (fileCategory != null && fileCategory.equals("office_document")) {
            Params.OfficeVersion officeVersion = parameterParcelable.getOfficeVersion();
            if (officeVersion.equals(Params.OfficeVersion.LATEST)) {
                downloadFileType += officeVersion.getSuffix();
            }
        }


        Uri downloadUri = Uri.parse(parameterParcelable.getDocumentRemoteAddress());

        // For example, a title of "report" and type ".pdf" give cacheFolder/report.pdf. The title
        // is used as given, which is why the containment check follows.
        String filePath = SystemHelper.getCacheFolder() + File.separator + parameterParcelable.getDocumentTitle() + downloadFileType;

        final Uri destinationUri = Uri.parse(filePath);

        File fileToDownload = new File(filePath);
        // Canonical paths resolve segments such as "..", so a title like "../x" that lands outside
        // the cache folder is rejected with code -1 before anything is written.
        if (!isInsideFolder(new File(String.valueOf(SystemHelper.getCacheFolder())), fileToDownload)) {
            Log.e("示例文档组件", "无效的文档标题");
            sendDownloadFailed(parameterParcelable, -1, "无效的文档标题");
            return;
        }
        // Any earlier file at the same path is deleted first, so the download never appends to or
        // mixes with stale content.
        if (fileToDownload.exists()) {
            fileToDownload.delete();
        }

        // The returned id is stored statically so both cancel paths can address this download.
        downloadId = downloadManager.add(buildDownloadRequest(downloadUri, destinationUri, new DownloadStatusListener() {
            @Override
            public void onDownloadComplete(int id) {
                // The local address is set before the completion notice, so handlers and listeners
                // see the downloaded path in Params.
                parameterParcelable.setDocumentLocalAddress(destinationUri.toString());
                markDownloadFinished();
                sendDownloadComplete(parameterParcelable, destinationUri.toString());
                // Defaulting to "unknown" keeps the toLowerCase calls below from failing on a
                // missing type.
                if (parameterParcelable.getFileType() == null) {
                    parameterParcelable.setFileType("unknown");
                }
                // The match is a substring test against the joined list, so "jpg" or "png" selects
                // the image handler, while "unknown" falls through to the XPS check and then
                // processRequest.
                if (viewImage || ".png/.jpg/.bmp/.tiff/.jfif".contains(parameterParcelable.getFileType().toLowerCase())) {
                    processViewImageRequest(msg, parameterParcelable, data);
                } else if (viewXps || parameterParcelable.getFileType().toLowerCase().equals("xps")) {
                    processViewXPSRequest(msg, parameterParcelable, data);
                } else {
                    processRequest(parameterParcelable, customFormFields, customHttpHeaders, data);
                }
            }

            @Override
            public void onDownloadFailed(int id, int errorCode, String errorMessage) {
                markDownloadFinished();
                sendDownloadFailed(parameterParcelable, errorCode, errorMessage);
            }

            @Override
            public void onProgress(int id, long totalBytes, long downloadedBytes, int progress) {
                // The text combines the percentage with the size from getBytesDownloaded, such as
                // "已完成40%  1.2/3.0MB".
                String message = "已完成" + progress + "%  " + getBytesDownloaded(progress, totalBytes);
                sendDownloadProgress(totalBytes, downloadedBytes, progress, message);

            }
            // Clears the shared state before either notice is sent, so a request started from a
            // listener is not treated as overlapping.
            private void markDownloadFinished() {
                downloadId = -1;
                mDownloading.set(false);
            }
        }));
    }

    private void sendDownloadStart(String documentRemoteAddress) {
        Bundle propsBundle = new Bundle();
        propsBundle.putString("address", documentRemoteAddress);
        serviceGroup.sendMessage(10980, propsBundle);
    }

    private void sendDownloadProgress(long totalBytes, long downloadedBytes, int progress, String message) {
        Bundle propsBundle = new Bundle();
        propsBundle.putLong("totalBytes", totalBytes);
        propsBundle.putLong("downloadedBytes", downloadedBytes);
        propsBundle.putInt("progress", progress);
        propsBundle.putString("message", message);
        serviceGroup.sendMessage(10981, propsBundle);
    }

    private void sendDownloadComplete(Params params, String downloadLocalPath) {
        // 如果需要发送广播就处理相关逻辑
        if (params.sendBroadcastOnDownloadComplete != 0) {
            Intent successIntent = new Intent("DOWNLOAD_COMPLETE_BROADCAST");
            Bundle propsBundle = new Bundle();
            propsBundle.putString("PATH", downloadLocalPath);
            successIntent.putExtras(propsBundle);
            sendBroadcast(successIntent);
        }
        Bundle propsBundle = new Bundle();
        propsBundle.putString("path", downloadLocalPath);
        serviceGroup.sendMessage(10982, propsBundle);
    }

    private void sendDownloadFailed(Params params, int errorCode, String errorMessage) {
        // Like the completion path, a nonzero flag adds a broadcast, and the service-group message
        // is always sent.
        if (params.sendBroadcastOnDownloadFailed != 0) {
            Intent failIntent = new Intent("DOWNLOAD_FAILED_BROADCAST");
            Bundle propsBundle = new Bundle();
            propsBundle.putInt("ERROR.CODE", errorCode);
            propsBundle.putString("ERROR.MESSAGE", errorMessage);
            failIntent.putExtras(propsBundle);
            sendBroadcast(failIntent);
        }
        Bundle propsBundle = new Bundle();
        propsBundle.putInt("errorCode", errorCode);
        propsBundle.putString("errorMessage", errorMessage);
        serviceGroup.sendMessage(10983, propsBundle);
    }

    private DownloadRequest buildDownloadRequest(Uri downloadUri, Uri destinationUri, DownloadStatusListener downloadStatusListener) {
        return new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setDownloadListener(downloadStatusListener)
                .setRetryPolicy(new DefaultRetryPolicy(5000, -1, 1));
    }

    /**
     * Unlike the message path, this cancels without checking the download status, then clears the
     * shared state.
     */
    public void cancelDownload() {
        showToast(this.getApplicationContext(), "下载已取消");
        downloadManager.cancel(downloadId);
        mDownloading.set(false);
        downloadId = -1;
    }


    private String getBytesDownloaded(int progress, long totalBytes) {
        // progress is promoted to long, so the product does not overflow for large files. For
        // example, 40% of 3,000,000 gives 1,200,000.
        long bytesCompleted = (progress * totalBytes) / 100;
        String downloadLength = bytesCompleted + "/" + totalBytes;
        // Sizes use decimal units. 3,000,000 bytes at 40% gives "1.2/3.0MB", 5,000 at 50% gives
        // "2.5/5.0Kb", and 800 at 25% gives "200/800".
        if (totalBytes >= 1000000) {
            return (formatDownloadProgress("%.1f", (double) bytesCompleted / (1000000)) + "/"
                    + formatDownloadProgress("%.1f", (double) totalBytes / (1000000)) + "MB");
        }
        if (totalBytes >= 1000) {
            return (formatDownloadProgress("%.1f", (double) bytesCompleted / (1000)) + "/"
                    + formatDownloadProgress("%.1f", (double) totalBytes / (1000)) + "Kb");
        } else {
            return downloadLength;
        }
    }

    private String formatDownloadProgress(String pattern, double value) {
        return String.format(Locale.CHINA, pattern, value);
    }

    /**
     * Returns false if either canonical path cannot be resolved, so an unresolved path counts as
     * outside.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator keeps a sibling such as "cache2" from matching the prefix of
            // "cache".
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

}
