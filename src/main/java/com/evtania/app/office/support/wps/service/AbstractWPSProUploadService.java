/*
 * Base for the pro-edition service, driven by incoming Messages. Each valid message resets the
 * shared upload flag and re-registers the save/close receiver on the application context. It then
 * rebuilds the service group with an uploader and a document-event watcher, runs a preference
 * check, and hands the request to processRequest. A save broadcast queues an upload that carries
 * the delete-after-upload choice, and sets the flag. A close broadcast reports the path and that
 * flag to the watcher.
 */
package com.evtania.app.office.support.wps.service;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.evtania.app.office.support.wps.receiver.DocumentActionReceiver;
import com.evtania.app.service.AbstractService;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.service.ServiceListener;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.Params;
import com.evtania.app.uploader.FileUploader;
import com.evtania.app.utils.Component;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractWPSProUploadService extends AbstractService implements ServiceListener {
	protected Params mParams = null;
	protected CustomFields mFields = null;
	protected CustomFields mHeaders = null;
	protected AppServiceGroup serviceGroup;
	private DocumentActionReceiver documentActionReceiver = null;
	/**
	 * Static, so it is shared by every instance in the process. It is cleared at the start of each
	 * request, set after a save queues an upload, and read on close as the "modified" value.
	 */
	public static final AtomicBoolean sendUpload = new AtomicBoolean(false);

	/**
	 * Subclasses may override; the default sends the path and whether an upload was queued since
	 * the last request to the "evtWatcher" alias.
	 */
	protected void onReceiveCloseEvent(String filePath) {
		Bundle b = new Bundle();
        b.putString("EDIT_FILE_PATH", filePath);
        b.putBoolean("EDIT_FILE_MODIFIED", sendUpload.get());
        serviceGroup.sendMessage("evtWatcher", 10970, b);
	}

    @Override
    public void onDestroy() {
    	// Receiver and group are torn down before the base class's onDestroy runs.
    	unregisterReceivers();
    	destroyServiceGroup();
    	super.onDestroy();
    }

	@Override
	protected final void onReceiveMessage(Message message) throws RemoteException {
		if(!Component.enabled()) {
			Log.i("软航文档组件", "尚未授权移动编辑!");
			return;
		}
		Bundle options = message.getData();
		if(options == null) {
			Log.w("软航文档组件", "警告：没有提供必须的参数！");
			return;
		}
		// Cleared before anything else, so a later close reports modified only if a save happened
		// after this request.
		sendUpload.set(false);
		// Without this class loader the Params parcelables in the bundle could not be instantiated
		// when read.
		options.setClassLoader(Params.class.getClassLoader());
		mParams = options.getParcelable("BUNDLE");
		mFields = options.getParcelable("FIELDS");
		mHeaders = options.getParcelable("HEADERS");
		// Only Params is required; fields and headers may be null and are passed on that way.
		if(mParams == null) {
			Log.w("软航文档组件", "错误：无效的参数类型！");
			return;
		}
		// Drops the previous request's receiver first; otherwise repeated requests would stack
		// receivers, and each save would queue several uploads.
		unregisterReceivers();
		registerDocumentEventsReceivers();
		// The old group is destroyed before a new one replaces it, so its connections do not
		// linger.
		destroyServiceGroup();
		serviceGroup = new AppServiceGroup(this, this);
		registerSvcAction();
		rlCheck();
		processRequest(mParams, mFields, mHeaders, message);
	}

	protected void registerSvcAction() {
		serviceGroup.addAction("RH.UPLOADER", FileUploader.class, null, "uploader", true);
		serviceGroup.addAction("RH.DOC_EVT_WATCHER", DocumentsAgent.DocumentEvtWatcher.class, null, "evtWatcher", true);
	}

	protected abstract void processRequest(Params params, CustomFields fields, CustomFields headers, Message message)
			throws RemoteException;

	protected void registerDocumentEventsReceivers() {
        Log.d("软航文档组件", "Pro Office Register Document Events Broadcast");
		documentActionReceiver = new DocumentActionReceiver() {
			@Override
			protected void onReceiveDocSaveBroadcast() {
				if (mParams.getDocumentUploadAddress() == null
						&& mParams.getFtpUploadingConfig() == null) {
					Log.d("RH 文档监听服务", "本地文档或没有设定上传路径");
					return;
				} 
				if ("ReadOnly".equals(mParams.getDocMode())) {
					Log.d("RH 文档监听服务", "文档设定了上传路径, 但是同时设定为只读，将不能保存到远端");
					return;
				}
				Bundle b = new Bundle();
				b.putParcelable("EDIT_FILE_PARAMS", mParams);
				b.putParcelable("EDIT_FILE_FORM_FIELDS", mFields);
				b.putParcelable("EDIT_FILE_HTTP_HEADERS", mHeaders);
				// Carries the params' delete-after-upload choice to the uploader with the file.
				b.putBoolean("EDIT_FILE_CLEAR", mParams.isDeleteFileAfterUploadComplete());
				serviceGroup.sendMessage("uploader", 10990, b);
				sendUpload.set(true);
			}

			@Override
			protected void onReceiveDocCloseBroadcast(String filePath) {
				onReceiveCloseEvent(filePath);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.wps.moffice.broadcast.AfterSaved");
		intentFilter.addAction("cn.wps.moffice.broadcast.AfterClosed");
		intentFilter.addAction("com.kingsoft.writer.back.key.down");
		intentFilter.addAction("com.kingsoft.writer.home.key.down");
		// Registered on the application context; unregisterReceivers uses the same context, which
		// unregistering requires.
		getApplicationContext().registerReceiver(documentActionReceiver, intentFilter);
	}

	private void unregisterReceivers() {
		if (documentActionReceiver != null) {
			try{
				getApplicationContext().unregisterReceiver(documentActionReceiver);
				// Cleared only after a successful unregister, so a failed attempt leaves the
				// reference for the next try.
				documentActionReceiver = null;
			} catch(Exception e) {
				// DO-NOTHING
			}
        }
    }

	private void destroyServiceGroup() {
		if (serviceGroup != null) {
			serviceGroup.destroy();
			serviceGroup = null;
		}
	}

    @Override
    public void handleMessage(String key, String action, Message message) {
    }

    @Override
    public void onStatusChanged(String key, String action, BasicServiceConnector.Status status) {

    }

    /**
     * Reads the "resolved" flag from the private "LicPreConfig" preferences; when it is false or
     * absent, the "RH_CL" broadcast is sent. Any exception is swallowed so the request still
     * proceeds.
     */
    private void rlCheck(){
		try{
			SharedPreferences p = getSharedPreferences("LicPreConfig", 0);
			boolean resolved = p.getBoolean("resolved", false);
			if(!resolved){
				sendBroadcast(new Intent("RH_CL"));
			}
		}catch(Exception e){
		}
	}

}
