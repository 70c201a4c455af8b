/*
 * Starts password recovery from one field that takes an email address or a phone number. The next
 * button classifies the input with matchEmail and then matchPhone, stores "1" or "2" in type, and
 * shows an image-code dialog. Only that dialog's okClick opens FindPwdEmailActivity or
 * FindPwdPhoneActivity. The website string from the launching intent is passed to the dialog and,
 * for phones, on to the next screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.enums.LoginTypeEnum;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.alterdialog.ImageCodeDialogUtils;

import org.apache.commons.lang.StringUtils;

public class FindPwdActivity extends BaseActivity {
	@InjectView(R.id.quHuiMMBtn)
	private Button quHuiMMBtn;// 下一步按钮

	@InjectView(R.id.title)
	private TextView title;// 标题栏

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;// 返回按钮

	@InjectView(R.id.accountEditText)
	private EditText accountEditText;// 账户输入框

	private String website;

	/**
	 * Written on each next click before the dialog opens, and read later in okClick, so the
	 * callback sees the value from the most recent click.
	 */
	private String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findpwd);
		initWidgets();
	}

	/**
	 * 初始化控件
	 */
	private void initWidgets() {
		this.title.setText("忘记密码");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the soft keyboard, when the input method is active, before the screen
				// closes.
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}
				FindPwdActivity.this.finish();
			}
		});
		// Null when the launching intent carries no "website" extra; it is passed along as is.
		website = getIntent().getStringExtra("website");
		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// When the field gains focus, the cursor moves to the end of the existing text.
				if (hasFocus) {
					((EditText) v).setSelection(((EditText) v).getText().length());
				}
			}
		};
		accountEditText.setOnFocusChangeListener(onFocusChangeListener);
		quHuiMMBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				final String account = accountEditText.getText().toString();
				// Empty input stops here with a toast, and no format check runs.
				if (StringUtils.isEmpty(account)) {
					ToastUtils.displayTextShort(FindPwdActivity.this, "请输入邮箱或手机号码");
				} else {
					// Email is tested before phone, so an input that matches both is treated as an
					// email.
					if (matchEmail(account)) {
						type = "1";
					} else if (matchPhone(account)) {
						type = "2";
					} else {
						ToastUtils.displayTextLong(FindPwdActivity.this, "请输入正确的邮箱或手机号码");
						// Input that matches neither format ends the click here, without showing
						// the dialog.
						return;
					}
					ImageCodeDialogUtils.show(FindPwdActivity.this, true, website, getLoginedUser(), 1, "",
							account, type, account, new ImageCodeDialogUtils.CallbackListener() {

								@Override
								public void okClick(DialogInterface dialog) {
									Intent intent = new Intent();

									// Compares type against LoginTypeEnum values. The phone screen
									// also receives website; the email screen gets only the
									// address.
									if (LoginTypeEnum.EMAIL.getValue().equals(type)) {
										intent.setClass(FindPwdActivity.this, FindPwdEmailActivity.class);
										intent.putExtra("EmailNum", account);
									} else if (LoginTypeEnum.MOBILE.getValue().equals(type)) {
										intent.setClass(FindPwdActivity.this, FindPwdPhoneActivity.class);
										intent.putExtra("phoneNum", account);
										intent.putExtra("website", website);
									}
									startActivity(intent);
								}
							}, true);
				}
			}
		});
	}
}
