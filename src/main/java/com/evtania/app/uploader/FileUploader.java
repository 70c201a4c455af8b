/*
 * Receives upload requests as messages, reads the document parameters and custom form fields from
 * the message bundle, and starts either a multipart HTTP upload or an FTP upload through
 * UploadService. It registers itself as the status delegate for each upload, so error, completion
 * and cancel callbacks come back here and are relayed as numbered messages (10980 started, 10981
 * done, 10982 failed, 10983 dropped) through the service group. That group is built in onCreate
 * and torn down in onDestroy. All four send methods use it, so requests must arrive only after
 * onCreate.
 */
package com.evtania.app.uploader;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.service.AbstractService;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceGroup;
import com.evtania.app.service.ServiceListener;
import com.evtania.app.support.CustomFieldKeyPair;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.FTPUploadingConfig;
import com.evtania.app.support.Params;
import com.evtania.app.support.R;
import com.evtania.app.uploadservice.MultipartUploadRequest;
import com.evtania.app.uploadservice.ServerResponse;
import com.evtania.app.uploadservice.UploadInfo;
import com.evtania.app.uploadservice.UploadNotificationConfig;
import com.evtania.app.uploadservice.UploadService;
import com.evtania.app.uploadservice.UploadStatusDelegate;
import com.evtania.app.uploadservice.ftp.FTPUploadRequest;
import com.evtania.app.uploadservice.ftp.UnixPermissions;

import java.io.File;
import java.util.Locale;

public class FileUploader extends AbstractService
        implements UploadStatusDelegate,ServiceListener {

    private final String TAG = "RH-Uploader";
    private static final String USER_AGENT_HTTP = "RuanHang Upload Service/1.3/fixed-length-streaming-mode(not chunked)";


    /**
     * Both fields are static, so the values set by the most recently constructed instance apply to
     * every upload; the namespace embeds this instance's hash code.
     */
    public FileUploader() {
        super();
        UploadService.NAMESPACE = "com.evtania.app.support@" + hashCode();
        UploadService.BACKOFF_MULTIPLIER =2;
    }


    /**
     * Null until onCreate; every outgoing status message goes through it.
     */
    protected ServiceGroup serviceGroup;

    @Override
    public void onCreate() {
        super.onCreate();
        serviceGroup = new AppServiceGroup(this, this);

        // The WPS watcher is always registered, while the PDF watcher below depends on its class
        // being present at runtime.
        serviceGroup.addAction("RH.WPS_POST_WATCHER", DocumentsCompatAgent.DocumentsCompatAgentPostWatcher.class, null, "wpsPostWatcher", true);
        Class<Service> pdfPostWatcher = null;
        // The class is loaded by name so the app still runs without it; a ClassNotFoundException
        // leaves the variable null and that action is simply not registered.
        try {
            pdfPostWatcher = (Class<Service>) Class.forName("com.evtania.app.pdf.PDFDocumentUploadWatcher");
        } catch (ClassNotFoundException e) {
        }
        if (pdfPostWatcher != null) {
            serviceGroup.addAction("RH.PDF_POST_WATCHER", pdfPostWatcher, null, "pdfPostWatcher", true);
        }
    }

    @Override
    public void onDestroy() {
        // The group is destroyed before super.onDestroy so its actions are released while the
        // service is still alive.
        serviceGroup.destroy();
        super.onDestroy();
    }

    void sendUpload(Bundle props) {
        CustomFields fields = props.getParcelable("EDIT_FILE_FORM_FIELDS");
        Params params = props.getParcelable("EDIT_FILE_PARAMS");

        // Defaults to true when the key is absent, so the source file is deleted after a
        // successful upload unless the caller passes false.
        boolean clear = props.getBoolean("EDIT_FILE_CLEAR", true);
        Log.d(TAG,"文件上传完毕后，"+(clear ? "删除原始文档" : "不删除原始文档"));
        // A bundle without params produces no upload and no failure message.
        if (params != null) {
            // The notification disappears on success but stays when its action is tapped.
            UploadNotificationConfig notificationConfig = new UploadNotificationConfig()
                    .setIcon(R.drawable.ic_upload)
                    .setTitle(params.getDocumentTitle())
                    .setInProgressMessage(getString(R.string.uploading))
                    .setCompletedMessage(getString(R.string.upload_success))
                    .setErrorMessage(getString(R.string.upload_error))
                    .setAutoClearOnSuccess(true)
                    .setClearOnAction(false)
                    .setRingToneEnabled(true);

            String activityToPresent = params.getPresentActivityOnClickUploadNotification();
            if (activityToPresent != null) {
                Class<?> activity = null;

                // The activity comes from a class name in the params; if the class cannot be
                // loaded, the notification gets no click intent.
                try {
                    activity = Class.forName(activityToPresent);
                } catch (ClassNotFoundException e) {
                }
                if (activity != null) {
                    notificationConfig.setClickIntent(new Intent(this, activity));
                }
            }

            // FTP and HTTP share the notification and delete flag; only the transport differs.
            if (params.isUploadToFTPServer()) {
                uploadToFTPServer(params, fields, notificationConfig, clear);
            } else {
                normalUpload(params, fields, notificationConfig, clear);
            }
        }
    }

    private void normalUpload(Params params, CustomFields fields, UploadNotificationConfig notificationConfig, boolean autoDeleteFiles) {
        String uploadSerialId = null;
        try {
            MultipartUploadRequest req = new MultipartUploadRequest(this, params.getDocumentUploadAddress())
                    .setNotificationConfig(notificationConfig)
                    .setCustomUserAgent(USER_AGENT_HTTP)
                    .setAutoDeleteFilesAfterSuccessfulUpload(autoDeleteFiles)
                    .setUsesFixedLengthStreamingMode(true)
                    .setMaxRetries(params.getDocumentUploadFailedRetryTimes())
                    .setUtf8Charset()
                    ;
            File uploadFile = new File(params.getDocumentLocalAddress());
            try {
                // Domino servers expect the file under the field name "%%File.1"; other servers
                // get "fileUpload". If adding the file throws, a failure is reported with a null
                // batch id and no parameters are added.
                req.addFileToUpload(uploadFile.getAbsolutePath(), params.isUploadToDominoServer() ? "%%File.1" : "fileUpload");
            }catch (Exception e){
                Log.e(TAG,"构建上传文件失败: "+e.getMessage(),e);
                sendUploadFailed(null,"构建上传文件失败: "+e.getMessage());
                return;
            }


            // Domino also needs the title under "%%Detach".
            if (params.isUploadToDominoServer()) {
                req.addParameter("%%Detach", params.getDocumentTitle());
            }
            // The local file name and the document title are sent as separate fields.
            req.addParameter("originalFileName", uploadFile.getName());
            req.addParameter("fileName", params.getDocumentTitle());
            req.addParameter("documentName", params.getDocumentTitle());
            req.addParameter("documentFrom", params.getDocumentRemoteAddress());
            //辅助自定义参数
            if (fields != null)
                for (CustomFieldKeyPair keyPair : fields.fieldsList) {
                    req.addParameter(keyPair.getKey(), keyPair.getValue());
                }
            // Logs the number of attached files, one on this path, not a byte length.
            Log.d(TAG,"文件长度: "+req.getParams().getFiles().size());
            // startUpload returns the batch id used by all later messages; if it throws, the id
            // stays null and the failure below carries a null BATCH_ID.
            uploadSerialId = req.setDelegate(this).startUpload();
            sendUploadOnStart(uploadSerialId, params);
        } catch (Exception exc) {
            sendUploadFailed(uploadSerialId, exc.toString());
        }
    }

    private void uploadToFTPServer(Params params, CustomFields fields, UploadNotificationConfig notificationConfig, boolean autoDeleteFiles) {
        FTPUploadingConfig ftpConf = params.getFtpUploadingConfig();
        // Uses the FTP settings nested in params, together with the shared retry count,
        // notification and delete flag.
        FTPUploadRequest request = new FTPUploadRequest(this,
                ftpConf.getServerAddress(), ftpConf.getServerPort())
                .setUsernameAndPassword(ftpConf.getLogin(), ftpConf.getPassword())
                .setMaxRetries(params.getDocumentUploadFailedRetryTimes())
                .setNotificationConfig(notificationConfig)
                .useCompressedFileTransferMode(true)
                .setAutoDeleteFilesAfterSuccessfulUpload(autoDeleteFiles);
        try {
            // The file goes into the configured server folder, and any directories created on the
            // server get the configured Unix permissions.
            request.addFileToUpload(params.getDocumentLocalAddress(), ftpConf.getServerFolder(), new UnixPermissions(ftpConf.getCreatedDirectoriesPermissions()));
        } catch (Exception e) {
            sendUploadFailed(null, e.toString());
            return;
        }
        // Declared outside the try so a failure raised by startUpload is still reported, with a
        // null id.
        String uploadSerialId = null;
        try {
            uploadSerialId =request.setDelegate(this).startUpload();
            sendUploadOnStart(uploadSerialId, params);
        } catch (Exception exc) {
            sendUploadFailed(uploadSerialId, exc.toString());
        }


    }





    @Override
    public void onProgress(UploadInfo uploadInfo) {
        // Progress is only logged, never relayed as a message.
        Log.d(TAG,String.format(Locale.getDefault(),"上传序列: %1$s (%2$d%%) at %3$.2f Kbit/s",
                uploadInfo.getUploadId(),
                uploadInfo.getProgressPercent(),
                uploadInfo.getUploadRate()
        ));
    }

    @Override
    public void onError(UploadInfo uploadInfo, Exception exception) {
        // The failure is relayed before logging, with the exception's toString as the reason.
        sendUploadFailed(uploadInfo.getUploadId(), exception.toString());
        Log.e(TAG,"上传序列 " + uploadInfo.getUploadId() + " 在上传中出现异常: " + exception.getLocalizedMessage(), exception);
    }

    @Override
    public void onCompleted(UploadInfo uploadInfo, ServerResponse serverResponse) {
        // The raw response body is relayed as the done message.
        sendUploadDone(uploadInfo.getUploadId(), serverResponse.getBodyAsString());
        Log.i(TAG,String.format(Locale.getDefault(),"%1$s: 用时 %2$ds, 平均速度 %3$.2f Kbit/s. 状态码: %4$d, 服务器返回:[%5$s]",
                uploadInfo.getUploadId(),
                uploadInfo.getElapsedTime()/1000,
                uploadInfo.getUploadRate(),
                serverResponse.getHttpCode(),
                serverResponse.getBodyAsString()));

    }

    @Override
    public void onCancelled(UploadInfo uploadInfo) {
        // A cancel is reported on the same failure message as an error, with a fixed reason.
        sendUploadFailed(uploadInfo.getUploadId(), "被用户取消");
        Log.i(TAG,"上传序列 " + uploadInfo.getUploadId() + " 被用户取消");
    }
    /**
     * 上传任务开始
     */
    private void sendUploadOnStart(String uploadSerialId, Params params) {
        // Message 10980 carries the local path, title, the address from buildUploadAddress and the
        // batch id.
        Bundle props = new Bundle();
        props.putString("PATH", params.getDocumentLocalAddress());
        props.putString("TITLE",params.getDocumentTitle());
        props.putString("URL",params.buildUploadAddress());
        props.putString("BATCH_ID",uploadSerialId);
        serviceGroup.sendMessage(10980, props);
    }

    /**
     * 上传任务失败
     */
    private void sendUploadFailed(String uploadSerialId, String reason) {
        // Message 10982; BATCH_ID is null when the failure happens before startUpload returns an
        // id.
        Bundle props = new Bundle();
        props.putString("BATCH_ID",uploadSerialId);
        props.putString("FAILED_REASON", reason);
        serviceGroup.sendMessage(10982, props);
    }

    private void sendUploadRequestDropped(String message) {
        // Message 10983 is for requests rejected before any params are read, so it carries only a
        // reason.
        Bundle props = new Bundle();
        props.putString("REASON", message);
        serviceGroup.sendMessage(10983,props);
    }

    /**
     * 上传完成
     */
    private void sendUploadDone(String uploadSerialId, String responseString) {
        // Message 10981 carries the batch id and the server's response body.
        Bundle props = new Bundle();
        props.putString("BATCH_ID", uploadSerialId);
        props.putString("RESPONSE", responseString);
        serviceGroup.sendMessage(10981, props);
    }

    /**
     * Messages coming from the service group are ignored by this service.
     */
    @Override
    public void handleMessage(String alisa, String action, Message message) {

    }

    /**
     * Status changes of the group's connections are likewise ignored.
     */
    @Override
    public void onStatusChanged(String alisa, String action, BasicServiceConnector.Status status) {

    }

    @Override
    protected void onReceiveMessage(Message message) throws RemoteException {
        Bundle data = message.getData();
        if (data != null) {
            int what = message.what;
            // Without this class loader, getParcelable could not rebuild the app's own Parcelable
            // types from the bundle.
            data.setClassLoader(Params.class.getClassLoader());
            // Codes 10990, 10991 and 10992 all run the same sendUpload and differ only in their
            // log line; any other code is dropped with a 10983 message.
            switch (what) {
                //专业版请求上传
                case 10990:
                    Log.v(TAG,"上传服务接收到专业版应用调用请求");
                    sendUpload(data);
                    break;
                //PDF请求上传
                case 10991:
                    Log.v(TAG,"上传服务接收到PDF应用调用请求");
                    sendUpload(data);
                    break;
                //个人版请求上传
                case 10992:
                    Log.v(TAG,"上传服务接收到个人版应用调用请求");
                    sendUpload(data);
                    break;

                default:
                    String reason = "上传服务接收无效的应用调用请求";
                    Log.v(TAG,reason);
                    sendUploadRequestDropped(reason);
                    break;
            }
        } else {
            // A message without a data bundle is dropped the same way as an unknown code.
            String reason =  "上传服务接收到无参数的调用";
            Log.v(TAG,reason);
            sendUploadRequestDropped(reason);
        }
    }
}
