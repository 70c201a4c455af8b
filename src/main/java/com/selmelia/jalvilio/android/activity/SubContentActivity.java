/*
 * Edits one field of an account, chosen by the title string in the launching intent: nickname,
 * sex, phone number, or the password (changed, or set for the first time). initData reads the
 * Account, title and current value from the extras. initWidgits matches the title, shows the
 * matching input panel and records a numeric type. The right button calls completeAction, which
 * runs isContentLegal to validate the input and copy the new values into the Account, then submits
 * through SzxyHttpUtils.updateAccountV3 on a background thread and posts the outcome back through
 * handler. On success, password modes spread the new password to the logged-in user, the stored
 * login-user row and the cached identity list, and the activity returns the edited content with
 * RESULT_OK.
 */
package com.selmelia.jalvilio.android.activity;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.Account;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.user.UserModel;
import com.selmelia.jalvilio.android.tabfragment.BaseFragmentActivity;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.ArrayList;

public class SubContentActivity extends BaseActivity {

	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.rightBtn2)
	private Button rightBtn;

	@InjectView(R.id.contentName)
	private LinearLayout contentName;

	@InjectView(R.id.linear_password)
	private LinearLayout scrollViewPassword;

	@InjectView(R.id.contentEditText)
	private DelEditText contentEditText;

	@InjectView(R.id.groupObject)
	private RadioGroup groupObject;

	@InjectView(R.id.girl)
	private RadioButton girlBtn;

	@InjectView(R.id.boy)
	private RadioButton boyBtn;

	@InjectView(R.id.oldPassword)
	private DelEditText oldPasswordText;

	@InjectView(R.id.newPassword)
	private DelEditText newPasswordText;

	@InjectView(R.id.togglePwd)
    private ToggleButton togglePwd;
	
	@InjectView(R.id.toggleNewPwd)
	private ToggleButton toggleNewPwd;

	@InjectView(R.id.toggleOldPwd)
	private ToggleButton toggleOldPwd;
	
	@InjectView(R.id.etNewPwd)
	private DelEditText etNewPwd;
	
	@InjectView(R.id.rlSetPwd)
	private RelativeLayout rlSetPwd;
	
	@InjectView(R.id.currPwd)
	private LinearLayout currPwd;
	
	@InjectView(R.id.newPwd)
	private LinearLayout newPwd;
	
	@InjectView(R.id.pwdLengthTip)
	private TextView pwdLengthTip;
	
	@InjectView(R.id.pwdTip)
	private TextView pwdTip;
	
	/**
	 * Intent extra keys. TITLE picks the editing mode, so callers must pass one of the exact title
	 * strings compared in initWidgits and isContentLegal.
	 */
	public static final String TITLE = "title";

	public static final String CONTENT = "content";

	/**
	 * Key for the serialized Account that isContentLegal fills in and completeAction submits.
	 */
	public static final String ACCOUNTSTR = "account_str";

	private String titleStr;
	
	/**
	 * Current value of the field being edited: name and phone are prefilled from it, and sex maps
	 * it to a radio button.
	 */
	private String value;

	private Account account;

	/**
	 * Value returned to the caller under CONTENT on success; it is assigned only in the name, sex
	 * and phone branches of isContentLegal.
	 */
	private String contentStr;
	
	/**
	 * Mode code passed to updateAccountV3: 1 name, 2 sex, 4 phone, 5 change password, 6 set
	 * password. It stays -1 when the title matches no mode, and then completeAction submits
	 * nothing.
	 */
	private int type = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_content);
		// initData must run before initTitle and initWidgits, because both read titleStr and
		// value.
		initData();
		initTitle();
		initWidgits();
	}

	private void initData() {
		// The extras are expected to carry ACCOUNTSTR, TITLE and CONTENT.
		Bundle bundle = getIntent().getExtras();
		account = (Account) bundle.getSerializable(ACCOUNTSTR);

		titleStr = bundle.getString(TITLE);
		value = bundle.getString(CONTENT);
	}

	private void initTitle() {
		title.setText(titleStr);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("完成");
		rightBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				completeAction();
			}
		});
	}

	private void initWidgits() {
		// An unrecognised title leaves every panel at its layout default and type at -1.
		if ("名字".equals(titleStr)) {
			modifyName();
		} else if ("性别".equals(titleStr)) {
			modifySex();
		} else if ("修改手机号".equals(titleStr)) {
			modifyPhone();
		} else if ("修改密码".equals(titleStr) || "设置密码".equals(titleStr)) {
			initPwd();
		}
	}

	/**
	 * 修改名字
	 */
	private void modifyName() {
		// 修改名字
		type = 1;
		
		contentEditText.setText(value);
		// Places the cursor after the prefilled text so the user can keep typing at the end.
		contentEditText.setSelection(contentEditText.getText().length());
		contentName.setVisibility(View.VISIBLE);
		groupObject.setVisibility(View.GONE);
		scrollViewPassword.setVisibility(View.GONE);
	}

	/**
	 * 修改性别
	 */
	private void modifySex() {
		// 修改性别
		type = 2;
		
        SkinChooseUtil.setDrawableRight(boyBtn,R.drawable.radio_selector);
        SkinChooseUtil.setDrawableRight(girlBtn,R.drawable.radio_selector);

		// "女" checks girl and "男" checks boy. Any other value, including null, leaves both
		// unchecked, so isContentLegal rejects the form until one is chosen.
		if ("女".equals(value)) {
			girlBtn.setChecked(true);
			boyBtn.setChecked(false);
		} else if ("男".equals(value)) {
			boyBtn.setChecked(true);
			girlBtn.setChecked(false);
		} else {
			boyBtn.setChecked(false);
			girlBtn.setChecked(false);
		}
		contentName.setVisibility(View.GONE);
		groupObject.setVisibility(View.VISIBLE);
		scrollViewPassword.setVisibility(View.GONE);
	}

	/**
	 * 修改手机
	 */
	private void modifyPhone() {
		// 修改手机
		type = 4;

		contentEditText.setText(value);
		contentEditText.setSelection(contentEditText.getText().length());

		contentName.setVisibility(View.VISIBLE);
		groupObject.setVisibility(View.GONE);
		scrollViewPassword.setVisibility(View.GONE);
	}

	/**
	 * Shows the password panel. modifyPwd uses the current and new password rows, while setPwd
	 * hides them and uses etNewPwd instead.
	 */
	private void initPwd() {
		contentName.setVisibility(View.GONE);
		groupObject.setVisibility(View.GONE);
		scrollViewPassword.setVisibility(View.VISIBLE);

		if ("修改密码".equals(titleStr)) {
			// 修改密码
			modifyPwd();
		} else {
			// 设置密码
			setPwd();
		}
	}

	private void modifyPwd() {
		// 密码
		type = 5;
		
		// The old and new password fields get the same input filters as the set-password field in
		// setPwd.
		oldPasswordText.setFilters(getPasswordInputFilter());
		newPasswordText.setFilters(getPasswordInputFilter());
		
		oldPasswordText.updateOffSet(50);
		newPasswordText.updateOffSet(50);
		
		oldPasswordText.setNeedRightBound(true);
		newPasswordText.setNeedRightBound(true);
		
		toggleOldPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked toggle shows plain text and an unchecked one masks it. Focus and
                // cursor are then put back in the field so typing can continue.
                if (isChecked) {
                    // 显示密码
                    oldPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏密码
                    oldPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                oldPasswordText.requestFocus();
                oldPasswordText.requestFocusFromTouch();
                // The cursor goes to the trimmed length. For "abc123 " that is 6, so the cursor
                // lands before the trailing space.
                oldPasswordText.setSelection(oldPasswordText.getText().toString().trim().length());
            }
        });
        
        toggleNewPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 显示密码
                    newPasswordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏密码
                    newPasswordText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                newPasswordText.requestFocus();
                newPasswordText.requestFocusFromTouch();
                newPasswordText.setSelection(newPasswordText.getText().toString().trim().length());
        
            }
        });
		
	}
	
	private void setPwd(){
		
		// 密码
		type = 6;
		
		// Set mode reuses the password panel but swaps the current/new rows for the single
		// rlSetPwd row and adds the length tip.
		pwdTip.setText(getResources().getText(R.string.set_pwd_ts));
		pwdLengthTip.setVisibility(View.VISIBLE);
		pwdLengthTip.setText(getResources().getText(R.string.pwd_length_tip));
		currPwd.setVisibility(View.GONE);
		newPwd.setVisibility(View.GONE);
		rlSetPwd.setVisibility(View.VISIBLE);
		etNewPwd.setFilters(getPasswordInputFilter());
		etNewPwd.updateOffSet(50);
		
		etNewPwd.setNeedRightBound(true);
		
		togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	            
	            @Override
	            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                if (isChecked) {
	                    // 显示密码
	                    etNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
	                } else {
	                    // 隐藏密码
	                    etNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
	                }
	                etNewPwd.requestFocus();
	                etNewPwd.requestFocusFromTouch();
	                etNewPwd.setSelection(etNewPwd.getText().toString().trim().length());
	            }
	        });
			
		
	}

	private void completeAction() {
		if (isContentLegal()) {

			// The dialog is shown on the main thread before the worker starts. It is dismissed in
			// the posted callback on both success and failure, or in the catch block.
			ProgressDialogUtils.instance(SubContentActivity.this).show("正在提交信息...");
			Thread thread = new Thread() {
				public void run() {
					try {
						if(type != -1){
							
							// The network call runs off the main thread, and handler.post moves
							// all view and toast work back onto it.
							final Result<String> result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser(), type);
							handler.post(new Runnable() {
	
								@Override
								public void run() {
									if (result.isSuccess()) {
										// 修改或设置密码成功后同步本地保存的密码
										if (type == 5 || type == 6) {
											getLoginedUser().setPassword(account.getNewPassword());
											if (type == 6) {
												getLoginedUser().setPasswordSet(0);
											}
	                                        // The same user object is written to the saved
	                                        // last-login info and to both static holders, so later
	                                        // screens see the new password.
	                                        ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
	                                        BaseActivity.setLoginedUser(getLoginedUser());
	                                        BaseFragmentActivity.setLoginedUser(getLoginedUser());
		            
											UserModel userModel = new UserModel(SubContentActivity.this);
											// Finds the stored login-user row by the user's
											// website-config region id and writes the new password
											// into it.
											LoginUser loginUser = userModel.getLoginUser(getLoginedUser().getWebsiteConfig().getRegionId());
											loginUser.setPassword(getLoginedUser().getPassword());
											DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
		            
											// This preference holds a JSON array of SelectUserDto.
											// An empty string or an empty list leaves it
											// untouched.
											String jsonString = (String)getPreferenceModel().getSystemProperties("jalvilio.selectedIdentity", "", Types.STRING);
											if(!Validators.isEmpty(jsonString)) {
												ArrayList<SelectUserDto> userDtoList = JSON.parseObject(jsonString, new TypeReference<ArrayList<SelectUserDto>>(){});
												if (!Validators.isEmpty(userDtoList)) {
													for (SelectUserDto selectUserDto : userDtoList) {
														// Every cached identity gets the new password, and
														// for type 6 also passwordSet 0.
														selectUserDto.setPassword(getLoginedUser().getPassword());
														
														if (type == 6) {
															selectUserDto.setPasswordSet(0);
														}
													}
													// DisableCircularReferenceDetect makes fastjson
													// write repeated objects in full rather than as $ref
													// references, so the list reads back as plain
													// entries.
													jsonString = JSON.toJSONString(userDtoList, SerializerFeature.DisableCircularReferenceDetect);
													getPreferenceModel().saveSystemProperties("jalvilio.selectedIdentity", jsonString, Types.STRING);
												}
											}
										}
	
										ProgressDialogUtils.instance(SubContentActivity.this).dismiss(SubContentActivity.this);
	
										// Replaces CONTENT in the launching intent with the edited
										// value and returns it. performClick then finishes the
										// activity through returnBtn's listener.
										getIntent().putExtra(CONTENT, contentStr);
										setResult(RESULT_OK, getIntent());
										returnBtn.performClick();
										
										if (type == 6) {
											ToastUtils.displayTextShort(SubContentActivity.this, "设置成功");
										} else {
											ToastUtils.displayTextShort(SubContentActivity.this, "修改成功");
										}
									} else {
										// On failure the server message is shown and the activity
										// stays open so the user can retry.
										ToastUtils.displayTextShort(SubContentActivity.this, result.getMessage());
										ProgressDialogUtils.instance(SubContentActivity.this).dismiss(SubContentActivity.this);
									}
								}
							});
						}
					} catch (Exception e) {
						// Any exception thrown on the worker before the post, for example from
						// updateAccountV3, dismisses the dialog from the worker thread and is only
						// logged, with no toast.
						ProgressDialogUtils.instance(SubContentActivity.this).dismiss(SubContentActivity.this);
						LogUtils.error("error.out", e);
					}	
				};
			};
			thread.setName("subContent");
			thread.start();
		}
	}

	/**
	 * Validates the active mode and, as a side effect, copies the new value into account. A false
	 * result stops completeAction before anything is submitted.
	 */
	protected boolean isContentLegal() {
		boolean saveFlag = true;
		if ("性别".equals(titleStr)) {
			int checkedId = groupObject.getCheckedRadioButtonId();
			// -1 means no radio button is checked; this case is rejected without a toast.
			if (checkedId == -1) {
				saveFlag = false;
			} else {
				RadioButton radioButton = (RadioButton) findViewById(checkedId);
				// 修改性别
				contentStr = radioButton.getText().toString();
				// The checked button's label is mapped to a sex code: "男" gives 1, "女" gives 2,
				// and any other label is rejected.
				if ("男".equals(contentStr)) {
					account.setSex(1);
				} else if ("女".equals(contentStr)) {
					account.setSex(2);
				} else {
					saveFlag = false;
				}
			}
		} else if ("名字".equals(titleStr)) {
			// 修改名字
			contentStr = contentEditText.getText().toString().trim();
			// The name is trimmed first, so input such as "   " counts as empty and is rejected.
			if (Validators.isEmpty(contentStr)) {
				ToastUtils.displayTextShort(this, "请输入名字");
				saveFlag = false;
			} else {
				account.setNickname(contentStr);
			}
		} else if ("修改手机号".equals(titleStr)) {
			// The phone number is neither trimmed nor checked for format; only emptiness is
			// rejected.
			contentStr = contentEditText.getText().toString();

			if (Validators.isEmpty(contentStr)) {
			    ToastUtils.displayTextShort(this, "请输入手机号");
                saveFlag = false;
			} else 
				// 修改手机
			    account.setPhone(contentStr);
				
		} else if ("修改密码".equals(titleStr)) {
			// Both passwords are trimmed, so surrounding spaces are never part of what is
			// validated or submitted.
			String oldPassword = oldPasswordText.getText().toString().trim();
			String newPassword = newPasswordText.getText().toString().trim();
			if (validatePassword(oldPassword, newPassword)) {
				// The current password goes in password and the new one in newPassword. Set mode
				// fills only newPassword.
				account.setPassword(oldPassword);
				account.setNewPassword(newPassword);
			} else
				saveFlag = false;
		}else if ("设置密码".equals(titleStr)) {
			
			String newPwd = etNewPwd.getText().toString().trim();
			if (validatePassword(newPwd)) {
				account.setNewPassword(newPwd);
			} else
				saveFlag = false;
		}
		return saveFlag;
	}

	/**
	 * Checks run in order and the first failure shows its toast and returns false: current empty,
	 * current length outside 6 to 16, new empty, new length outside 6 to 16, new containing
	 * Chinese as judged by StringUtil.isSimpleChinese. For example, a 5-character current password
	 * is rejected locally, with no server call.
	 */
	private boolean validatePassword(String oldPassword, String newPassword) {
		boolean flag = false;
		if (Validators.isEmpty(oldPassword)) {
			ToastUtils.displayTextShort(this, "当前密码不能为空");

		} else {
			if (oldPassword.length() > 16 || oldPassword.length() < 6) {
				ToastUtils.displayTextShort(this, "当前密码不正确，请重新输入");

			} else {
				if (Validators.isEmpty(newPassword)) {
					ToastUtils.displayTextShort(this, "请输入新密码");
				} else {
					if (newPassword.length() > 16 || newPassword.length() < 6) {
						ToastUtils.displayTextShort(this, "新密码长度应为6-16字符");
					} else   if (StringUtil.isSimpleChinese(newPassword)) {
						ToastUtils.displayTextShort(this, "密码不允许中文");
					}else {
						flag = true;
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Applies the same rules to the single new password: 6 or 16 characters pass, while 5 or 17
	 * show the length toast.
	 */
	private boolean validatePassword(String newPwd) {
		boolean flag = false;
		if (Validators.isEmpty(newPwd)) {
			ToastUtils.displayTextShort(this, "请输入密码");
		} else {
			if (newPwd.length() > 16 || newPwd.length() < 6) {
				ToastUtils.displayTextShort(this, "密码长度应为6-16字符");
			} else   if (StringUtil.isSimpleChinese(newPwd)) {
				ToastUtils.displayTextShort(this, "密码不允许中文");
			}else {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onBackPress() {
		// Back goes through returnBtn, so the activity finishes without setting a result here.
		returnBtn.performClick();
	}
}
