/*
 * Shows a dialog listing the accounts bound to this phone so the user can pick one to log in with.
 * The constructors only store the context, list, click listener and current user. onCreate then
 * builds the views, sizes the list and creates the adapter from those stored values, so they must
 * be set before the dialog is first shown. After that, notiftData passes a new logged-in user to
 * the same adapter so it can refresh its rows.
 */
package com.selmelia.jalvilio.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.LoginDialogListAdapter;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.ArrayList;

public class LoginDialog extends Dialog {

	private ListView mListView;
	private TextView mTitle;
	private Context context;
	private ArrayList<SelectUserDto> userDtoList;
	private LoginDialogListAdapter.MyClickListener myClickListener;
	private LoginDialogListAdapter ldlAdpter;
	private LoginedUser loginedUser;

	public LoginDialog(Context context) {
		super(context);
		this.context = context;
	}

	public LoginDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public LoginDialog(Context context, int theme, ArrayList<SelectUserDto> userDtoList) {
		super(context, theme);
		this.context = context;
		this.userDtoList = userDtoList;
	}

	public LoginDialog(Context context, int theme, ArrayList<SelectUserDto> userDtoList, LoginDialogListAdapter.MyClickListener myClickListener) {
		super(context, theme);
		this.context = context;
		this.userDtoList = userDtoList;
		this.myClickListener = myClickListener;
	}
	public LoginDialog(Context context, int theme, ArrayList<SelectUserDto> userDtoList, LoginDialogListAdapter.MyClickListener myClickListener, LoginedUser loginedUser) {
		super(context, theme);
		this.context = context;
		this.userDtoList = userDtoList;
		this.myClickListener = myClickListener;
		this.loginedUser = loginedUser;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_dialog);

		Window dialogWindow = this.getWindow();

		// The window background is replaced by a ColorDrawable whose alpha byte is zero, so only
		// the layout's own content is drawn.
		ColorDrawable dw = new ColorDrawable(0x0000ff00);
		dialogWindow.setBackgroundDrawable(dw);

		mTitle = (TextView) findViewById(R.id.title);
		mListView = (ListView) findViewById(R.id.choiceArea);

		// The title embeds the number of bound accounts. userDtoList is non-null here only if one
		// of the constructors taking a list was used.
		mTitle.setText("该手机已绑定" + (userDtoList.size()) + "个账号，请选择一个登录");

		int size = userDtoList.size();
		ViewGroup.LayoutParams tempParams = mListView.getLayoutParams();
		// With more than three accounts, the list height is capped at 70*3+4 = 214 dp converted to
		// pixels, so the list scrolls. With three or fewer, the layout's own height is kept. The
		// conversion casts context to Activity, so the dialog must be built with an Activity.
		if (size > 3) {
			tempParams.height = (int) DisplayUtils.getPxByDp((Activity) context, 70 * 3 + 4);
		}
		mListView.setLayoutParams(tempParams);
		//设置适配器显示      
		getAdapter(userDtoList);
		mListView.setAdapter(ldlAdpter);
	}

	private void getAdapter(ArrayList<SelectUserDto> userDtoList) {
		// The adapter receives this dialog itself along with the click listener and the current
		// user.
		ldlAdpter = new LoginDialogListAdapter(context, userDtoList, myClickListener, loginedUser, this);
	}
	

	/**
	 * 刷新列表数据
	 * @param loginedUser1
	 */
	public void notiftData(LoginedUser loginedUser1) {
		// This works only after onCreate has created ldlAdpter, that is, once the dialog has been
		// shown; before that the field is still null.
		ldlAdpter.notifyDataSetChanged(loginedUser1);
	}
}
