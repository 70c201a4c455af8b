/*
 * Identity-choice screen for personal registration. It reads a "website" string from the launching
 * intent and forwards it, together with a userType value, to SignUpActivity. The teacher image
 * opens SignUpActivity directly with TEACHER. The parent image first shows a notice dialog and
 * starts SignUpActivity with PARENT only after its confirm button is pressed. initData fills
 * websiteConfig in onCreate, before any click can read it.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils3;

/**
 * 个人注册选择页面
 */
public class PersonalRegisterActivity extends BaseActivity {
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.teacherImage)
	private ImageView teacherImage;
	@InjectView(R.id.parentImage)
	private ImageView parentImage;

	/**
	 * Passed on unchanged to SignUpActivity; it is null if the launching intent had no "website"
	 * extra.
	 */
	private String websiteConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_register);
		initData();
		initTitle();
		initView();
	}

	private void initData() {
		websiteConfig = getIntent().getStringExtra("website");
	}

	private void initTitle() {
		title.setText("选择身份");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only finishes this screen and starts nothing.
				finish();
			}
		});
	}

	private void initView() {
		teacherImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("userType", UserType.TEACHER.getValue());
				intent.putExtra("website", websiteConfig);
				// FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this
				// activity when SignUpActivity takes the foreground.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				intent.setClass(PersonalRegisterActivity.this, SignUpActivity.class);
				startActivity(intent);
			}
		});

		parentImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The parent path goes through a confirmation because the notice says a parent
				// registration also opens a student account.
				showDialogTip();
			}
		});
	}

	private void showDialogTip() {
		AlterDialogUtils3.show(this, "友情提示：根据平台业务规则，一旦注册成功，系统默认同时开通家长帐号和学生帐号",
				"确认", new AlterDialogUtils3.OkOnclickListner() {
					@Override
					public void onClick(View view, DialogInterface dialog, int which) {
						// The dialog is dismissed before the next activity starts, so it is not
						// left showing over this screen.
						dialog.dismiss();
						
						Intent intent = new Intent();
						// The extras match the teacher branch except for userType.
						intent.putExtra("userType", UserType.PARENT.getValue());
						intent.putExtra("website", websiteConfig);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						intent.setClass(PersonalRegisterActivity.this, SignUpActivity.class);
						startActivity(intent);
					}
				});
	}
}
