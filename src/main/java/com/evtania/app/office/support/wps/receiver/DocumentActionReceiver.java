/*
 * Routes the document-saved and document-closed broadcasts to two abstract hooks. The closed
 * broadcast's file path is taken from the "CurrentPath" extra. Any other action, such as the
 * key-down actions the services also register, makes no call.
 */
package com.evtania.app.office.support.wps.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DocumentActionReceiver extends BroadcastReceiver {
	public static final String TAG = "RH 文档监听服务";
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		if (action.equals("cn.wps.moffice.broadcast.AfterSaved")) {
			onReceiveDocSaveBroadcast();
		}
		else if (action.equals("cn.wps.moffice.broadcast.AfterClosed")) {
			onReceiveDocCloseBroadcast(intent.getExtras().getString(
					"CurrentPath"));
		}
	}

	protected abstract void onReceiveDocSaveBroadcast();
	protected abstract void onReceiveDocCloseBroadcast(String filePath);
}
