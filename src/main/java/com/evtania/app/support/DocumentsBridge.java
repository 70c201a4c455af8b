/*
 * Opens a set of connections to document-handling services and routes messages to them by alias,
 * choosing the set in the constructor from the given product. The constructor registers one action
 * per alias for that product on an AppServiceGroup created with this bridge as its
 * ServiceListener, then starts the group. Each sendTo method first checks that the connector for
 * its alias exists and reports isBound(); otherwise it only logs. Events the group reports come
 * back through handleMessage and onStatusChanged, which pass them to every internal listener in
 * the order added. Attach and detach status changes are also sent as app broadcasts that carry the
 * alias.
 */
package com.evtania.app.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evtania.app.office.support.pdf.service.PDFFileService;
import com.evtania.app.office.support.wps.service.WPSPersonalFileService;
import com.evtania.app.office.support.wps.service.WPSProDocumentService;
import com.evtania.app.office.support.wps.service.WPSProFileCommandService;
import com.evtania.app.office.support.wps.service.WPSProOptionCommandService;
import com.evtania.app.office.support.wps.service.WPSProPresentationService;
import com.evtania.app.office.support.wps.service.WPSProWorkbookService;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceConnector;
import com.evtania.app.service.ServiceListener;
import com.evtania.app.support.appcompat.Product;
import com.evtania.app.support.components.ContextCallback;

import java.util.LinkedList;

public final class DocumentsBridge implements ServiceListener {

    private final static String TAG = "NTKO Documents Bridge";

    /**
     * Owns the connectors looked up by alias in serviceBound; created once in the constructor and
     * never replaced.
     */
    private AppServiceGroup serviceGroup;
    /**
     * Receives every message and status event the group delivers; the getter returns this same
     * list, so changes made through it change who is notified.
     */
    private LinkedList<ServiceListener> internalServiceListeners =
            new LinkedList<ServiceListener>();

    /**
     * Chooses the aliases registered in addActions; any value other than the three checked there,
     * null included, takes the last branch.
     */
    private Product product = null;

    /**
     * Fails fast with a RuntimeException when the callback has no context, before any field is set
     * or any service started.
     */
    DocumentsBridge(ContextCallback callback, Product product) {
        Context context = callback.getContext();
        if (context == null) {
            throw new RuntimeException("Context is Null!");
        }
        this.product = product;
        serviceGroup = new AppServiceGroup(callback.getContext(), this);
        addActions();
        serviceGroup.start();
    }

    /**
     * Maps the product to aliases: PDF_STANDALONE gives pdf_document; OFFICE_STARTUP gives
     * kt_personal_document; OFFICE_STARTUP_PDF gives both; anything else gives kt_document,
     * kt_presentation, kt_worksheet, kt_option, kt_file and pdf_document.
     */
    private void addActions() {
        if (Product.PDF_STANDALONE == product) {
            this.serviceGroup.addAction(
                    "RH.PDF_DOC_SVC",
                    PDFFileService.class,
                    null, "pdf_document"
            );
        } else if (Product.OFFICE_STARTUP == product) {
            // The only registration that passes a non-null third argument to addAction.
            this.serviceGroup.addAction(
                    "RH.KT_PERSONAL_FILE_SVC",
                    WPSPersonalFileService.class,
                    "com.evtania.app.office",
                    "kt_personal_document"
            );
        } else if (Product.OFFICE_STARTUP_PDF == product) {
            // Chaining works because addAction returns an object that again offers addAction.
            this.serviceGroup.addAction(
                    "RH.PDF_DOC_SVC",
                    PDFFileService.class,
                    null, "pdf_document")
                    .addAction(
                            "RH.KT_PERSONAL_FILE_SVC",
                            WPSPersonalFileService.class,
                            null, "kt_personal_document");
        } else {
            this.serviceGroup.addAction(
                    "RH.KT_DOC_SVC",
                    WPSProDocumentService.class,
                    null, "kt_document")
                    .addAction(
                            "RH.KT_PPT_SVC",
                            WPSProPresentationService.class,
                            null, "kt_presentation")
                    .addAction(
                            "RH.KT_XLS_SVC",
                            WPSProWorkbookService.class,
                            null, "kt_worksheet")
                    .addAction(
                            "RH.KT_OPTION_SVC",
                            WPSProOptionCommandService.class,
                            null, "kt_option")
                    .addAction(
                            "RH.KT_FILE_SVC",
                            WPSProFileCommandService.class,
                            null, "kt_file");

            this.serviceGroup.addAction(
                    "RH.PDF_DOC_SVC",
                    PDFFileService.class,
                    null, "pdf_document");
        }

    }

    public AppServiceGroup getServiceGroup() {
        return serviceGroup;
    }

    /**
     * Exposes the live list rather than a copy.
     */
    public LinkedList<ServiceListener> getInternalServiceListeners() {
        return internalServiceListeners;
    }

    /**
     * 添加内部服务事件
     *
     * @param listener
     */
    public void addInternalServiceListeners(
            ServiceListener listener) {
        // Null and already-present listeners (by equals) are ignored, so each listener gets an
        // event once per dispatch.
        if (null != listener) {
            if (!internalServiceListeners.contains(listener)) {
                this.internalServiceListeners.add(listener);
            }
        }
    }

    /**
     * 把消息发送到 WPS Word 模块
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToWPSWordInternal(int what, Bundle bndl) {
        // Example: for a PDF_STANDALONE bridge kt_document is never registered, so serviceBound
        // returns false and the message is dropped after the error log.
        if (this.isWPSDocumentServiceBound()) {
            this.serviceGroup.sendMessage("kt_document", what, bndl);
        } else {
            Log.e(TAG, "WPS Document 服务已断开");
        }
    }

    /**
     * 把消息发到Excel模块进行处理
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToWPSExcelInternal(int what, Bundle bndl) {
        if (this.isWPSWorksheetServiceBound()) {
            this.serviceGroup.sendMessage("kt_worksheet", what, bndl);
        } else {
            Log.e(TAG, "WPS Excel 服务已断开");
        }
    }

    /**
     * 把消息发到PPT模块进行处理
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToWPSPowerPointInternal(int what, Bundle bndl) {
        if (this.isWPSPresentationServiceBound()) {
            this.serviceGroup.sendMessage("kt_presentation", what, bndl);
        } else {
            Log.e(TAG, "WPS PowerPoint 服务已断开");
        }
    }

    /**
     * 把消息发送到文件处理模块
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToWPSFileService(int what, Bundle bndl) {
        if (this.isWPSFileServiceBound()) {
            this.serviceGroup.sendMessage("kt_file", what, bndl);
        } else {
            Log.e(TAG, "文件服务已断开");
        }
    }

    /**
     * 把消息发送给选项处理模块
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToWPSOptionService(int what, Bundle bndl) {
        if (this.isWPSOptionServiceBound()) {
            this.serviceGroup.sendMessage("kt_option", what, bndl);
        } else {
            Log.e(TAG, "配置服务已断开");
        }
    }

    /**
     * 把消息发送到个人版的WPS模块。
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToWPSStartVersion(int what, Bundle bndl) {
        // Only OFFICE_STARTUP and OFFICE_STARTUP_PDF register kt_personal_document, so other
        // products log and drop here.
        if (this.isWPSStarterVersionDocumentServiceBound()) {
            this.serviceGroup.sendMessage("kt_personal_document", what, bndl);
        } else {
            Log.e(TAG, "WPS 个人版服务已断开");
        }
    }

    /**
     * 把消息发送到PDF文档处理模块
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToPDF(int what, Bundle bndl) {
        if (this.isPDFDocumentServiceBound()) {
            this.serviceGroup.sendMessage("pdf_document", what, bndl);
        } else {
            Log.e(TAG, "PDF Document 服务已断开");
        }
    }

    /**
     * 发送消息到 YOZO 处理模块
     *
     * @param what what
     * @param bndl bndl
     */
    public void sendToYozo(int what, Bundle bndl) {
        if (this.isYOZODocumentServiceBound()) {
            this.serviceGroup.sendMessage("yozo_document", what, bndl);
        } else {
            Log.e(TAG, "YOZO 服务已断开");
        }
    }

    /**
     * 发送消息到 YOZO File
     */
    public void sendToYozoFileService(int what, Bundle bndl) {
        if (this.isYOZODocumentServiceBound()) {
            this.serviceGroup.sendMessage("yozo_file", what, bndl);
        } else {
            Log.e(TAG, "YOZO 文档服务已断开");
        }
    }

    /**
     * 是不是WPS Document服务已绑定？
     */
    public boolean isWPSDocumentServiceBound() {
        return serviceBound("kt_document");
    }

    /**
     * 是不是WPS演示服务已绑定？
     */
    public boolean isWPSPresentationServiceBound() {
        return serviceBound("kt_presentation");
    }

    /**
     * 是不是WPS表格服务已绑定？
     */
    public boolean isWPSWorksheetServiceBound() {
        return serviceBound("kt_worksheet");
    }

    /**
     * 是不是WPS 文件服务绑定
     */
    public boolean isWPSFileServiceBound() {
        return serviceBound("kt_file");
    }

    /**
     * 是不是配置服务绑定？
     */
    public boolean isWPSOptionServiceBound() {
        return serviceBound("kt_option");
    }

    /**
     * 是不是WPS个人版文档服务绑定？
     */
    public boolean isWPSStarterVersionDocumentServiceBound() {
        return serviceBound("kt_personal_document");
    }

    /**
     * 是不是 PDF 处理模块已绑定？
     */
    public boolean isPDFDocumentServiceBound() {
        return serviceBound("pdf_document");
    }

    /**
     * 是不是 YOZO 处理模块已绑定？
     */
    public boolean isYOZODocumentServiceBound() {
        return serviceBound("yozo_document");
    }

    /**
     * 是不是 YOZO 文件管理模块已绑定？
     */
    public boolean isYOZOFileServiceBound() {
        return serviceBound("yozo_document");
    }

    /**
     * Looks the connector up on each call instead of caching it, so the answer follows the
     * connector's current state; false when no connector exists under the alias.
     */
    private boolean serviceBound(String alisa) {
        ServiceConnector connector = this.serviceGroup.getService(alisa);
        return null != connector && connector.isBound();
    }

    /**
     * Runs on whatever thread the group calls back on; a listener that adds listeners from inside
     * this loop changes the LinkedList during iteration, which makes its iterator throw
     * ConcurrentModificationException.
     */
    @Override
    public void handleMessage(String alisa, String action, Message msg) {
        for (ServiceListener listener : internalServiceListeners) {
            if (null != listener) {
                listener.handleMessage(alisa, action, msg);
            }
        }
    }

    @Override
    public void onStatusChanged(String alisa, String action, BasicServiceConnector.Status status) {
        // Listeners hear the new status before the broadcast below is sent.
        for (ServiceListener listener : internalServiceListeners) {
            if (null != listener) {
                listener.onStatusChanged(alisa, action, status);
            }
        }

        // ATTACHED sends the attached broadcast; DISCONNECTED, CRASHED and UNBINDING send the
        // detached one; any other status is only forwarded to listeners.
        if (BasicServiceConnector.Status.ATTACHED.equals(status)) {
            sendServiceAttachedBroadcast(alisa);
        } else if (BasicServiceConnector.Status.DISCONNECTED.equals(status)
                || BasicServiceConnector.Status.CRASHED.equals(status)
                || BasicServiceConnector.Status.UNBINDING.equals(status)) {
            sendServiceDetachedBroadcast(alisa);
        }

    }

    /**
     * 发送服务绑定成功了。
     */
    private void sendServiceAttachedBroadcast(String component) {
        // The component extra carries the alias, for example "pdf_document", so a receiver can
        // tell which service changed.
        Intent intent = new Intent("SERVICE_ATTACHED_BROADCAST_Evt");
        intent.putExtra("component", component);
        serviceGroup.getContext().sendBroadcast(intent);
    }

    /**
     * 发送服务断开了的消息
     */
    private void sendServiceDetachedBroadcast(String component) {
        Intent intent = new Intent("SERVICE_DETACHED_BROADCAST_Evt");
        intent.putExtra("component", component);
        serviceGroup.getContext().sendBroadcast(intent);
    }

    /**
     * 发送信息到下载处理服务
     */
    public void sendToDownloadService(int what) {
        // Sends to all three aliases without the bound check used by the other send methods and
        // with a null bundle; which of these aliases exist depends on the product chosen in
        // addActions.
        this.serviceGroup.sendMessage("pdf_document", what, null);
        this.serviceGroup.sendMessage("kt_file", what, null);
        this.serviceGroup.sendMessage("kt_personal_document", what, null);
    }

    /**
     * Pairs a message code with its bundle.
     */
    private static class PendingPackage {
        PendingPackage(int label, Bundle data) {
            this.label = label;
            this.data = data;
        }

        public int getLabel() {
            return label;
        }

        public void setLabel(int label) {
            this.label = label;
        }

        public Bundle getData() {
            return data;
        }

        public void setData(Bundle data) {
            this.data = data;
        }

        private int label;
        private Bundle data;
    }

}
