/*
 * Concrete personal-edition service that opens the request's local document in an installed WPS
 * app. It builds a VIEW intent with the file Uri and extras for open mode, save broadcasts, save
 * path, title and remote address, plus revise settings when revise mode is on. The target is the
 * first installed package of three candidates. Uploads on save come from the superclass, and close
 * events are ignored.
 */
package com.evtania.app.office.support.wps.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;

import java.io.File;

public class WPSPersonalFileService extends AbstractWPSPEUploadService {
	/**
	 * Returns true only when the package manager knows the name; null or empty names return false
	 * without a lookup.
	 */
	public static boolean checkPackage(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)){
			return false;
		}
		try {
			context.getPackageManager().getApplicationInfo(packageName, 128);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return false;
	}

	@Override
	protected void processRequest(Params params, CustomFields fields, CustomFields headers, Bundle options) {
		// Called first so the superclass's save receiver has this request's params.
		super.processRequest(params, fields, headers, options);
		String mmode;
		Intent startIntent = new Intent();

		Bundle bundle = new Bundle();
		mmode = "Normal";
		// Falls back to "Normal" unless the doc mode passes
		// WPSProConnectionService.isValidDocMode; a null mode also gives "Normal".
		if (params.getDocMode() != null && WPSProConnectionService.isValidDocMode(params.getDocMode())) {
			mmode = params.getDocMode();
		}

		bundle.putString("OpenMode", mmode);
		bundle.putBoolean("AutoPlay", true);
		bundle.putInt("AutoPlayInternal", 10);
		// Asks for save broadcasts, which the superclass's receiver turns into uploads.
		bundle.putBoolean("SendSaveBroad", true);
		bundle.putBoolean("ClearFile", false);
		bundle.putBoolean("ClearTrace", false);
		bundle.putBoolean("ClearBuffer", false);

		bundle.putString("SavePath", params.getDocumentLocalAddress());
		// Joined with semicolons; a title "Plan" and remote address "r1" give "Plan;r1;", and a
		// null part becomes the text "null".
		bundle.putString("ThirdPackage", params.getDocumentTitle() + ";"
				+ params.getDocumentRemoteAddress() + ";");
		// NEW_TASK is needed because the activity is started from a service, not an activity.
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent.setAction("android.intent.action.VIEW");

		if (params.isEnterReviseMode()) {
			bundle.putString("UserName", params.getReviseUser());
			bundle.putBoolean("EnterReviseMode", params.isEnterReviseMode());
			bundle.putBoolean("ShowReviewingPaneRightDefault", params.isShowReviewPanel());
		}

		// Checked in this order of preference; if none is installed, no component is set and the
		// intent resolves implicitly by action and data.
		if (checkPackage(getApplicationContext(), "cn.wps.moffice")) {
			startIntent.setClassName("cn.wps.moffice", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (checkPackage(getApplicationContext(), "cn.wps.moffice_eng")) {
			startIntent.setClassName("cn.wps.moffice_eng", "cn.wps.moffice.documentmanager.PreStartActivity2");
		} else if (checkPackage(getApplicationContext(), "com.kingsoft.moffice_pro")) {
			startIntent.setClassName("com.kingsoft.moffice_pro", "cn.wps.moffice.documentmanager.PreStartActivity2");
		}

		Uri data = Uri.fromFile(new File(params.getDocumentLocalAddress()));

		startIntent.setData(data);
		startIntent.putExtras(bundle);
		try {
			startActivity(startIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onReceiveCloseEvent(String filePath) {
		// 不需要处理
	}
}
