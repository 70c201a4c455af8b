/*
 * Provides a form for adding a child account. The username hint comes from the area configuration
 * and the password input filters from the base activity. One focus listener serves both fields: it
 * moves the cursor to the end on focus and trims the username when focus leaves it. The add button
 * checks that both fields are non-empty and shows a toast for the first one that is empty.
 */
package com.selmelia.jalvilio.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;

import org.apache.commons.lang.StringUtils;

/**
 * 学生家长服务添加孩子
 */
public class AddChildActivity extends BaseActivity {
	@InjectView(R.id.childUsername)
	private EditText childUsername;

	@InjectView(R.id.childPassword)
	private EditText childPassword;

	@InjectView(R.id.btnAdd)
	private Button btnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_child);

		initWidgets();
	}

	private void initWidgets() {
		childUsername.setHint("输入孩子用户名或" + AreaPackageConfig.getAppShortNumber());
		childPassword.setFilters(getPasswordInputFilter());

		View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Putting the cursor at the end lets the user keep typing after any text that is
				// already there.
				if (hasFocus) {
					((EditText) v).setSelection(((EditText) v).getText().length());
				} else {
					// Only the username is trimmed; the password keeps any spaces as typed.
					if (v.equals(childUsername)) {
						// 失去焦点时，去除用户名首尾的空格
						childUsername.setText(StringUtils.trim(childUsername.getText().toString()));
					}
				}
			}
		};
		childUsername.setOnFocusChangeListener(onFocusChangeListener);
		childPassword.setOnFocusChangeListener(onFocusChangeListener);

		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uname = childUsername.getText().toString();
				// Trimming happens only on focus loss, so clicking Add while the username field
				// still has focus checks untrimmed text. A name made only of spaces is not empty
				// and passes this check.
				if (StringUtils.isEmpty(uname)) {
					ToastUtils.displayTextShort(AddChildActivity.this, "请输入孩子账号");
					return;
				}

				String passwd = childPassword.getText().toString();
				if (StringUtils.isEmpty(passwd)) {
					ToastUtils.displayTextShort(AddChildActivity.this, "请输入孩子密码");
					return;
				}
			}
		});
	}

}
