/*
 * A progress dialog with a custom layout holding a skinned indeterminate spinner and a message
 * line. The message is kept in a field so it can be set before or after onCreate. If set before,
 * onCreate applies it; if set after, setTitle writes it straight to the TextView.
 */
package com.selmelia.jalvilio.android.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class NewProgressDialog extends ProgressDialog {

	private String message;
	private TextView define_progress_msg;

	public NewProgressDialog(Context context) {
		super(context);
		message = "正在载入...";
	}

	public NewProgressDialog(Context context, String message) {
		super(context);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置界面内容
		setContentView(R.layout.loading_dialog);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
		progressBar.setIndeterminateDrawable(SkinResourcesUtils.getDrawable(R.drawable.new_progress_green));
		
		define_progress_msg = (TextView) findViewById(R.id.loading_tip);
		define_progress_msg.setText(message);
	}


	/**
	 * 给Dialog设置提示信息
	 * 
	 * @param message
	 */
	public void setTitle(String message) {
		// For String arguments, this overload is chosen over Dialog.setTitle(CharSequence).
		// define_progress_msg stays null until onCreate has run.
		this.message = message;
		if (define_progress_msg != null) {
			define_progress_msg.setText(this.message);
		}
	}
}
