/*
 * Base service for the personal-edition flow. onCreate registers a receiver for document save and
 * close broadcasts, then starts a service group with the uploader bound under the alias
 * "uploader". Each request stores its params, form fields and headers as weak references. On a
 * save broadcast, the latest params are checked and, when an upload target exists and the mode is
 * not ReadOnly, all three are bundled and sent to the uploader. Close broadcasts go to the
 * subclass's onReceiveCloseEvent, and onDestroy unregisters the receiver and destroys the group.
 */
package com.evtania.app.office.support.wps.service;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.evtania.app.office.support.wps.receiver.DocumentActionReceiver;
import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.BasicServiceConnector;
import com.evtania.app.support.AbstractFileService;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.uploader.FileUploader;

import java.lang.ref.WeakReference;

public abstract class AbstractWPSPEUploadService extends AbstractFileService {
	/**
	 * Weak references do not keep the request objects alive; once one is collected, get() returns
	 * null and a save broadcast does nothing.
	 */
	protected WeakReference<Params> mParams = null;
	protected WeakReference<CustomFields> mFields = null;
	protected WeakReference<CustomFields> mHeaders = null;
	protected AppServiceGroup serviceGroup;
	private DocumentActionReceiver documentActionReceiver = null;

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceivers();
		serviceGroup = new AppServiceGroup(this, this);
		serviceGroup.addAction("RH.UPLOADER", FileUploader.class, null,
				"uploader");
		serviceGroup.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceivers();
		if (serviceGroup != null) {
			serviceGroup.destroy();
		}
	}

	@Override
	protected void processRequest(Params params, CustomFields fields, CustomFields headers, Bundle options) {
		// Each request replaces the previous references, so a save uploads with the most recent
		// request's data.
		mParams = new WeakReference<Params>(params);
		mFields = new WeakReference<CustomFields>(fields);
		mHeaders = new WeakReference<CustomFields>(headers);
	}

	@Override
	public void handleMessage(String alisa, String action, Message message) {
		// Do Nothing
	}

	@Override
	public void onStatusChanged(String alisa, String action,
			BasicServiceConnector.Status status) {
		// Do Nothing
	}

	private void registerReceivers() {
		Log.d("软航文档组件", "PE Office Register Document Events Broadcast");
		documentActionReceiver = new DocumentActionReceiver() {

			@Override
			protected void onReceiveDocSaveBroadcast() {
				// mParams stays null until the first processRequest, so saves before any request
				// are ignored.
				Params params = mParams == null ? null : mParams.get();
				if (params == null) {
					return;
				}
				// An upload needs either an HTTP address or an FTP config; with neither, the
				// document is treated as local only.
				if (params.getDocumentUploadAddress() == null
						&& params.getFtpUploadingConfig() == null) {
					Log.d(
							"RH 文档监听服务", "本地文档或没有设定上传路径");
					return;
				} 
				if ("ReadOnly".equals(params.getDocMode())) {
					Log.d(
							"RH 文档监听服务", "文档设定了上传路径, 但是同时设定为只读，将不能保存到远端");
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("EDIT_FILE_PARAMS", params);
				// These get() calls may return null if the objects were collected; the null is put
				// into the bundle as is.
				bundle.putParcelable("EDIT_FILE_FORM_FIELDS", mFields.get());
				bundle.putParcelable("EDIT_FILE_HTTP_HEADERS", mHeaders.get());
				// Routed to the FileUploader registered in onCreate under the alias "uploader".
				serviceGroup.sendMessage("uploader", 10992, bundle);
				
			}

			@Override
			protected void onReceiveDocCloseBroadcast(String filePath) {
				onReceiveCloseEvent(filePath);
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.wps.moffice.broadcast.AfterSaved");
		intentFilter.addAction("cn.wps.moffice.broadcast.AfterClosed");
		// The key-down actions are received, but DocumentActionReceiver dispatches only saved and
		// closed.
		intentFilter.addAction("com.kingsoft.writer.back.key.down");
		intentFilter.addAction("com.kingsoft.writer.home.key.down");
		registerReceiver(documentActionReceiver, intentFilter);
	}

	private void unregisterReceivers() {
		if (documentActionReceiver != null) {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered; swallowing it keeps onDestroy going.
			try{
				unregisterReceiver(documentActionReceiver);
			}catch(Exception e) {
				// Do Nothing
			}
		}
	}

	protected abstract void onReceiveCloseEvent(String filePath);
}
