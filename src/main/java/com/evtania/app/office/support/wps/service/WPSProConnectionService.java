/*
 * Connects to the office suite's remote OfficeService over AIDL and opens or creates documents
 * through it for incoming requests. processRequest answers message 3300 directly through
 * returnInternalProperties. Every other request rebuilds the connector in
 * initWPSAIDLServiceConnector, and once the connector reports it is attached the request goes to a
 * DocLoader thread. Each loader captures wpsProConnector and mParams, builds a launch Intent with
 * getOpenIntent, calls the remote open or new method and passes the returned object to
 * onCreateService. Start and failure events go to the evtWatcher action, and failures and close
 * events clear the stored file session id.
 */
package com.evtania.app.office.support.wps.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import cn.wps.moffice.service.OfficeService;

import com.evtania.app.office.support.wps.controller.CryptoAction;
import com.evtania.app.service.AIDLServiceConnectorImpl;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceStatusCallback;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Define;
import com.evtania.app.utils.RandomStringUtils;
import com.evtania.app.utils.SystemHelper;

import java.io.File;
import java.io.IOException;

/**
 * 使用WPS专业版以服务的方式与WPS专业版直接连接(RPC)
 */

public abstract class WPSProConnectionService extends AbstractWPSProUploadService {

    /**
     * Current connection to the remote office service; it is replaced on every non-3300 request
     * and read by serviceBound, the process methods and each DocLoader when it is constructed.
     */
    protected WPSAIDLServiceConnector wpsProConnector;
    private boolean modified = false;


    /**
     * Registers the option-command and event-watcher actions, removes any previous connector, then
     * adds a fresh connector whose status callback schedules onConnectionEstablished once the
     * status is ATTACHED or BOUND_IGNORE. Any exception is printed and swallowed, and in that case
     * the runnable is never scheduled.
     */
    private void initWPSAIDLServiceConnector(final Runnable onConnectionEstablished) {
        try {
            serviceGroup.addAction("RH.KT_OPTION_SVC", WPSProOptionCommandService.class, null, "kt_option", true);
            serviceGroup.addAction("RH.WPS_EVT_WATCHER", DocumentsAgent.DocumentEvtWatcher.class, null, "evtWatcher", true);

            // Removing and disconnecting the previous connector first means a repeated request
            // does not leave two connectors registered in the group.
            if (null != wpsProConnector) {
                serviceGroup.removeServiceConnector(wpsProConnector);
                wpsProConnector.disconnect();
                wpsProConnector = null;
            }

            wpsProConnector = new WPSAIDLServiceConnector(WPSProConnectionService.this.getApplicationContext());
            wpsProConnector.setStatusCallback(new ServiceStatusCallback() {
                @Override
                public void onStatusChanged(BasicServiceConnector.Status status) {
                    if (BasicServiceConnector.Status.ATTACHED == status || BasicServiceConnector.Status.BOUND_IGNORE == status) {
                        if (null != onConnectionEstablished) {
                            // Posting rather than running inline lets the status callback return
                            // before the request starts a loader thread; new Handler() uses the
                            // calling thread's Looper.
                            new Handler().post(onConnectionEstablished);
                        }
                    }
                }
            });

            serviceGroup.addServiceConnector(wpsProConnector, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void processRequest(Params params, CustomFields fields, CustomFields headers, final Message message) throws RemoteException {
        // Captured as finals so the anonymous Runnable below can read them after processRequest
        // has returned.
        final int what = message.what;
        final Messenger replyTo = message.replyTo;
        Bundle data = message.getData();

        // Message 3300 is answered without touching the connector; if the WPS_PROP_ACT string is
        // missing, no reply is sent.
        if (what == 3300) {
            String type = data.getString("WPS_PROP_ACT", null);
            if (null != type) {
                returnInternalProperties(type, data, replyTo);
            }
        } else {
            // Any other code connects first. Once attached, only Define.OPEN and Define.CREATE are
            // acted on; other codes are only logged.
            initWPSAIDLServiceConnector(new Runnable() {
                @Override
                public void run() {
                    switch (what) {
                        case Define.OPEN:
                            processLocalRequest();
                            break;
                        case Define.CREATE:
                            processCreateNewRequest();
                            break;
                        default:
                            Log.w("云帆文档组件", "请提供确切的请求类型！");
                            break;
                    }
                }
            });
        }
    }

    /**
     * True only while a connector exists and reports itself bound.
     */
    protected boolean serviceBound() {
        return null != wpsProConnector && wpsProConnector.isBound();
    }

    /**
     * The Handler is used only to obtain a Message, so this must run on a thread with a Looper;
     * the message carries msgId and data and no replyTo.
     */
    protected void sendMessageByInternalService(int msgId, Bundle data, Messenger target) throws RemoteException {
        Handler handler = new Handler();
        Message message = handler.obtainMessage();
        message.what = msgId;
        message.setData(data);
        target.send(message);
    }

    /**
     * Starts an AsyncDocLoader when the connector is bound; otherwise it only logs, so no failure
     * event comes from here.
     */
    private void processLocalRequest() {
        if (wpsProConnector != null && wpsProConnector.isBound()) {
            Thread thread = new AsyncDocLoader();
            thread.start();
        } else {
            Log.e("云帆文档组件", "错误：文档服务未就绪");
        }
    }

    /**
     * Works like processLocalRequest but starts an AsyncDocumentCreator.
     */
    private void processCreateNewRequest() {
        if (wpsProConnector != null && wpsProConnector.isBound()) {
            Thread thread = new AsyncDocumentCreator();
            thread.start();
        } else {
            Log.e("云帆文档组件", "错误：文档服务未就绪");
        }
    }

    protected abstract boolean isDocumentOpened();

    protected abstract void onCreateService(IInterface service);

    protected abstract void returnInternalProperties(String listIndex, Bundle data, Messenger callbackMsger) throws RemoteException;

    /**
     * Builds the explicit launch Intent passed to the remote open and new calls. A file type found
     * within "ppt|xls|doc", such as "xls", is accepted; otherwise a RuntimeException is thrown.
     * Null is returned when none of the probed packages is installed, and callers then skip the
     * open.
     */
    protected Intent getOpenIntent(Context context, Params params) {
        if ("ppt|xls|doc".contains(params.getFileType())) {
            String docMode;
            // A missing or unknown mode falls back to Normal; for example, "Edit" is not in
            // isValidDocMode's list and becomes Normal.
            if (params.getDocMode() == null || !isValidDocMode(params.getDocMode())) {
                docMode = "Normal";
            } else {
                docMode = params.getDocMode();
            }

            Bundle bundle = new Bundle();
            bundle.putString("OpenMode", docMode);
            bundle.putBoolean("SendSaveBroad", true);
            bundle.putBoolean("SendCloseBroad", true);
            bundle.putBoolean("ClearBuffer", false);
            bundle.putBoolean("ClearTrace", true);
            bundle.putBoolean("ClearFile", false);
            bundle.putBoolean("ShowReviewingPaneRightDefault", false);
            bundle.putBoolean("CacheFileInvisible", true);

            //设定第三方来源
            bundle.putString("ThirdPackage", this.getPackageName());

            // The serial comes from the PRODUCT_SERIAL preferences under key value2 and is "-1"
            // when nothing was stored.
            SharedPreferences sp = context.getSharedPreferences("PRODUCT_SERIAL", 0);
            String serial = sp.getString("value2", "-1");
            bundle.putString("SerialNumberOther", serial);

            // Revise mode overrides the ShowReviewingPaneRightDefault false set above with the
            // caller's review-panel choice.
            if (params.isEnterReviseMode()) {
                bundle.putBoolean("EnterReviseMode", true);
                bundle.putBoolean("ShowReviewingPaneRightDefault", params.isShowReviewPanel());
            }

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);

            // Packages are probed in this order and the first installed one wins; all use the same
            // PreStartActivity2 class name.
            if (SystemHelper.isPackageAvailable(context, "cn.wps.moffice_ent")) {
                intent.setClassName("cn.wps.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else if (SystemHelper.isPackageAvailable(context, "cn.wps.moffice")) {
                intent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else if (SystemHelper.isPackageAvailable(context, "cn.wps.moffice_eng")) {
                intent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else if (SystemHelper.isPackageAvailable(context, "com.kingsoft.moffice_ent")) {
                intent.setClassName("com.kingsoft.moffice_ent", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else if (SystemHelper.isPackageAvailable(context, "com.kingsoft.moffice_pro")) {
                intent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else if (SystemHelper.isPackageAvailable(context, "com.kingsoft.moffice_pro_hw")) {
                intent.setClassName("com.kingsoft.moffice_pro_hw", "cn.wps.moffice.documentmanager.PreStartActivity2");
            } else {
                Log.e("云帆文档组件", "错误: wps可能未安装");
                return null;
            }

            //此处设置参数
            intent.putExtras(bundle);

            // Without a local address the Intent carries no data URI; the open call also receives
            // the path separately.
            if (null != params.getDocumentLocalAddress()) {
                File file = new File(params.getDocumentLocalAddress());
                Uri uri = Uri.fromFile(file);
                intent.setData(uri);
            }
            return intent;
        } else {
            throw new RuntimeException("invalid file type:" + params.getFileType());
        }
    }

    /**
     * Exact, case-sensitive match against four modes; str must be non-null, which getOpenIntent
     * checks first.
     */
    public static boolean isValidDocMode(String str) {
        return str.equals("ReadMode") || str.equals("Normal") || str.equals("ReadOnly") || str.equals("EditMode");
    }

    @Override
    protected void onReceiveCloseEvent(String localAddress) {
        // The superclass handles the close first, then the stored file session id is dropped.
        super.onReceiveCloseEvent(localAddress);
        clearFileSessionId();
    }

    /**
     * Sends code 10972 to the evtWatcher action with the application and document types.
     */
    protected void sendOpenEvent(int doctype, String type) {
        Bundle args = new Bundle();
        args.putInt("ApplicationType", doctype);
        args.putString("DocType", type);
        serviceGroup.sendMessage("evtWatcher", 10972, args);
    }

    /**
     * Sends code 10971 with the path and an encryption flag; checkEncryption runs on the caller's
     * thread, here a loader thread, before the message is sent.
     */
    protected void sendStartOpenEvent(int doctype, String type, String uniqueIdentifier, String fpath) {
        Bundle args = new Bundle();
        args.putInt("ApplicationType", doctype);
        args.putString("DocType", type);
        args.putString("EDIT_FILE_PATH", fpath);
        boolean isEncrypted = checkEncryption(uniqueIdentifier, fpath);
        args.putBoolean("DocEncryption", isEncrypted);
        serviceGroup.sendMessage("evtWatcher", 10971, args);
    }

    /**
     * Returns false when no CryptoAction is configured; otherwise the configured implementation
     * decides for the given path and identifier.
     */
    protected boolean checkEncryption(String uniqueIdentifier, String fpath) {
        CryptoAction crypto = resolveCrypto();
        if (null != crypto) {
            return crypto.isFileEncrypted(getApplicationContext(), fpath, uniqueIdentifier);
        }
        return false;
    }

    /**
     * Sends code 10973 with the failure reason, then clears the file session id so a failed open
     * leaves none stored.
     */
    protected void sendOpenFailedEvent(int doctype, String type, String reason) {
        Bundle args = new Bundle();
        args.putInt("ApplicationType", doctype);
        args.putString("DocType", type);
        args.putString("EDIT_FILE_OPEN_FAILED_EXCEPTION", reason);
        serviceGroup.sendMessage("evtWatcher", 10973, args);
        clearFileSessionId();
    }

    /**
     * Removes WPS_SET_FILE_ID from the FileSessionId preferences; apply writes asynchronously.
     */
    protected void clearFileSessionId() {
        SharedPreferences preferences = getSharedPreferences("FileSessionId", Context.MODE_PRIVATE);
        preferences
                .edit()
                .remove("WPS_SET_FILE_ID")
                .apply();
    }

    /**
     * Opens an existing local document on its own thread, using the connector and params captured
     * by DocLoader.
     */
    class AsyncDocLoader extends DocLoader {

        AsyncDocLoader() { }

        @Override
        public void run() {
            // office is null when the captured connector is missing, unbound, or bound without a
            // service yet; in that case only a log line results.
            final OfficeService office = (loaderConnector != null && loaderConnector.isBound()) ? loaderConnector.getOfficeService() : null;
            if (null != office) {

                //发生文档开始加载事件
                sendStartOpenEvent(loaderParams.getDocType(), (loaderParams.getRawFileType() != null ? loaderParams.getRawFileType().name() : "unknown"), loaderParams.getUniqueIdentifier(), loaderParams.getDocumentLocalAddress());

                try {
                    // When getOpenIntent returns null, nothing is opened and no failure event is
                    // sent. Only RemoteException is caught here, so getOpenIntent's
                    // RuntimeException for a bad type propagates.
                    Intent intent = getOpenIntent(WPSProConnectionService.this.getApplicationContext(), loaderParams);
                    if (null != intent) {
                        String path = loaderParams.getDocumentLocalAddress();
                        IInterface objectHandle = null;
                        // Dispatch uses the exact fileType; a value accepted by getOpenIntent but
                        // not equal to doc, xls or ppt leaves objectHandle null, and
                        // onCreateService is not called.
                        if (loaderParams.getFileType().equals("doc")) {
                            objectHandle = office.getDocuments().openDocument(path, "", intent);
                        } else if (loaderParams.getFileType().equals("xls")) {
                            objectHandle = office.getWorkbooks().openBookEx(path, "", intent);
                        } else if (loaderParams.getFileType().equals("ppt")) {
                            objectHandle = office.getPresentations().openPresentation(path, "", intent);
                        }
                        if (null != objectHandle) {
                            onCreateService(objectHandle);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();

                    //发生文档加载错误事件
                    sendOpenFailedEvent(loaderParams.getDocType(), (loaderParams.getRawFileType() != null ? loaderParams.getRawFileType().name() : "unknown"), e.getMessage());
                }
            } else {
                Log.e("云帆文档组件", "已断开与WPS专业版文档服务的连接");
            }
        }
    }

    /**
     * Creates a new empty file in the cache folder and asks the remote service to create a
     * document of the requested kind in it.
     */
    class AsyncDocumentCreator extends DocLoader {

        AsyncDocumentCreator() { }

        @Override
        public void run() {
            final OfficeService office = (loaderConnector != null && loaderConnector.isBound()) ? loaderConnector.getOfficeService() : null;
            if (null != office) {

                sendStartOpenEvent(loaderParams.getDocType(), (loaderParams.getRawFileType() != null ? loaderParams.getRawFileType().name() : "unknown"), loaderParams.getUniqueIdentifier(), loaderParams.getDocumentLocalAddress());

                try {
                    Intent intent = getOpenIntent(WPSProConnectionService.this.getApplicationContext(), loaderParams);
                    if (intent != null) {
                        String cacheFolder = SystemHelper.getCacheFolder() + File.separator;
                        // Example: cache folder /cache, title Report and type doc give
                        // /cache/AbCdEfGhI_Report.doc, where the nine random letters keep repeated
                        // titles apart.
                        String file_name = cacheFolder + RandomStringUtils.randomAlphabetic(9) + "_" + loaderParams.getDocumentTitle() + "." + loaderParams.getFileType();
                        File file = new File(file_name);
                        // The title is inserted as given, so a title like a/../../t would resolve
                        // outside the cache folder; such names are rejected with a failure event
                        // before any file is touched.
                        if (!isInsideFolder(file, new File(cacheFolder))) {
                            sendOpenFailedEvent(loaderParams.getDocType(), (loaderParams.getRawFileType() != null ? loaderParams.getRawFileType().name() : "unknown"), "invalid document title: " + loaderParams.getDocumentTitle());
                            return;
                        }
                        // A file left over under the same name is deleted first; if it cannot be
                        // deleted, an IllegalAccessError is thrown, which the RemoteException
                        // handler does not catch.
                        if (file.exists() && !file.delete()) {
                            throw new IllegalAccessError("io error, not writable");
                        }
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                            sendOpenFailedEvent(loaderParams.getDocType(), (loaderParams.getRawFileType() != null ? loaderParams.getRawFileType().name() : "unknown"), e.getMessage());
                            e.printStackTrace();
                            return;
                        }

                        final IInterface objectHandle;
                        // The params now point at the new file, so later code reading the local
                        // address sees the created path.
                        loaderParams.setDocumentLocalAddress(file_name);

                        // Each create type has a plain and an _X variant mapped to the same remote
                        // call; any other value gives no handle and no callback.
                        if (loaderParams.getCreateType().equals("CREATE_SS") || loaderParams.getCreateType().equals("CREATE_SS_X")) {
                            objectHandle = office.newWorkbook(file_name, intent);
                        } else if (loaderParams.getCreateType().equals("CREATE_WP") || loaderParams.getCreateType().equals("CREATE_WP_X")) {
                            objectHandle = office.newDocument(file_name, intent);
                        } else if (loaderParams.getCreateType().equals("CREATE_PG") || loaderParams.getCreateType().equals("CREATE_PG_X")) {
                            objectHandle = office.newPresentation(file_name, intent);
                        } else {
                            objectHandle = null;
                        }

                        if (objectHandle != null) {
                            onCreateService(objectHandle);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();

                    //发生文档加载错误事件
                    sendOpenFailedEvent(loaderParams.getDocType(), (loaderParams.getRawFileType() != null ? loaderParams.getRawFileType().name() : "unknown"), e.getMessage());
                }
            } else {
                Log.e("云帆文档组件", "已断开与WPS专业版文档服务的连接");
            }
        }
    }

    /**
     * Compares canonical paths so .. segments and links are resolved first. Appending the
     * separator keeps /cache2/x from counting as inside /cache, and any IOException counts as
     * outside.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String base = folder.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Base for the loader threads. The constructor runs on the creating thread and captures
     * wpsProConnector and mParams, so a connector replaced by a later request does not affect a
     * running loader.
     */
    abstract class DocLoader extends Thread {
        final Params loaderParams;
        final WPSAIDLServiceConnector loaderConnector;

        DocLoader() {
            this.loaderConnector = wpsProConnector;
            this.loaderParams = mParams;
            // Null params send a failure event with type -1 and then throw, so the thread is never
            // started.
            if (null == loaderParams) {

                //发生文档加载错误事件
                sendOpenFailedEvent(-1, "unknown", "invalid parameters: null");

                throw new RuntimeException("invalid parameters: null");
            }
        }
    }

    /**
     * Binds to the remote pro office service and keeps the OfficeService proxy for the loaders;
     * the proxy is set when the connection is established and cleared when it closes or crashes.
     */
    @SuppressWarnings("deprecation")
    private class WPSAIDLServiceConnector extends AIDLServiceConnectorImpl {

        private OfficeService officeService = null;
        private ServiceStatusCallback statusCallback;

        WPSAIDLServiceConnector(Context app) {
            super(app, "cn.wps.moffice.service.ProOfficeService", null, "com.kingsoft.moffice_pro", "OfficePro");
        }

        @Override
        public void connect() {
            // If the bind is not reported right after super.connect(), a failure event built from
            // mParams is sent 1000 ms later.
            super.connect();
            if (!isBound()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        //发生文档加载错误事件
                        sendOpenFailedEvent(mParams.getDocType(), (mParams.getRawFileType() != null ? mParams.getRawFileType().name() : "unknown"), "文档服务无法绑定！( WPS是否安装? )");
                    }
                }, 1000);
            }
        }

        @Override
        public void beforeConnect(Intent i) {

            // Adds a DisplayView extra to the bind Intent before connecting.
            if (i != null) {
                i.putExtra("DisplayView", true);
            }
        }

        @Override
        public void onStatusChanged(BasicServiceConnector.Status status) {
            // Status changes go to the callback set by initWPSAIDLServiceConnector; without one
            // they are dropped.
            if (null != statusCallback) {
                statusCallback.onStatusChanged(status);
            }
        }

        @Override
        public void onConnectionCrashed() {
            super.onConnectionCrashed();
            officeService = null;
        }

        @Override
        public void onConnectionClosed() {
            super.onConnectionClosed();
            officeService = null;
        }

        @Override
        public void onConnectionEstablished(ComponentName name, IBinder service) {
            super.onConnectionEstablished(name, service);
            // Wraps the binder as an OfficeService proxy; getOfficeService returns null until this
            // runs and again after a close or crash.
            officeService = OfficeService.Stub.asInterface(service);
        }

        OfficeService getOfficeService() {
            return officeService;
        }

        void setStatusCallback(ServiceStatusCallback callback) {
            this.statusCallback = callback;
        }
    }

    /**
     * Reads a CryptoAction class name from this app's kt.crypto_impl manifest meta-data, loads it
     * with this class's loader and instantiates it through its no-arg constructor. Each call makes
     * a new instance. Missing meta-data, a load or instantiation failure, or a class that is not a
     * CryptoAction all yield null.
     */
    CryptoAction resolveCrypto() {
        CryptoAction crypto = null;

        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String fqcnAction = applicationInfo.metaData.getString("kt.crypto_impl", null);
            if (null != fqcnAction) {
                Class<?> clazz = getClass().getClassLoader().loadClass(fqcnAction);
                Object object = clazz.newInstance();
                if (object instanceof CryptoAction) {
                    crypto = (CryptoAction) object;
                }
            }
        } catch (Exception e) {
        }

        return crypto;
    }
}
