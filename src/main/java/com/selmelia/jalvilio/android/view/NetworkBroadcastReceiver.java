/*
 * A broadcast receiver that, on each broadcast it gets, checks connectivity through
 * ContextUtils.hasNetwork, logs the result, and passes it as a boolean to the NetworkCallback
 * given at construction. The intent's contents are not read, and a null callback simply skips that
 * step.
 */
package com.selmelia.jalvilio.android.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
	private NetworkCallback networkCallback;

	public NetworkBroadcastReceiver(NetworkCallback networkCallback) {
		this.networkCallback = networkCallback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean hasNetwork = true;// 是否有网络
		if (!ContextUtils.hasNetwork(context)) {
			hasNetwork = false;
			LogUtils.debug("test", "检测到网络断开");
		} else {
			LogUtils.debug("test", "检测到网络连接上了");
		}
		if (networkCallback != null) {
			networkCallback.callback(hasNetwork);
		}

	}

	public interface NetworkCallback {
		void callback(boolean hasNetwork);
	}
}
