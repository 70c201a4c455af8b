/*
 * Shows the settings screen for one class, whose class, school and head-teacher ids come from the
 * launching intent. A checkbox shows a flag stored per user under "is_need_audit" plus the class
 * id. Toggling the checkbox posts the new audit state to the server; the flag is saved on success,
 * and the box is flipped back on failure. Tapping the transfer area forwards the same three ids to
 * the head-teacher transfer screen. The dissolve button asks for confirmation and then posts a
 * disband request; on success the class is removed from local storage, the change is broadcast and
 * the user returns to the class list.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyClazzInfoDao;
import com.selmelia.jalvilio.android.db.MyClazzListDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AppstoreConfigManager;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils.CancelOnclickListner;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils.OkOnclickListner;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MyClassSettingActivity extends BaseActivity{
	/**
	 * Both DAOs are fetched once when the class loads, and every instance of this screen shares
	 * them.
	 */
	private static MyClazzListDao myClazzListDao = DBManager.getMyClazzListDao();
	private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();
	
	/**
	 * Intent extra keys; the same keys are used again when the ids are forwarded to the transfer
	 * screen.
	 */
	public static final String CLASSID = "class_id";
	public static final String SCHOOLID = "school_id";
	public static final String HEADTEACHERID = "head_teacher_id";
	
	private @InjectView(R.id.returnBtn) RelativeLayout returnBtn;
	private @InjectView(R.id.title) TextView title;
	private @InjectView(R.id.transferArea) RelativeLayout transferArea;
	private @InjectView(R.id.checkBox) CheckBox checkBox;
	private @InjectView(R.id.dissolveBtn) Button dissolveBtn;
	
	private String classId;
	private String schoolId;
	private String headTeacherId;
	/**
	 * True only while the fail callback resets the checkbox, so that change made in code is not
	 * sent to the server as a new request.
	 */
	private boolean revertingAudit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_setting);
		
		// The ids must be read before initView, because the stored flag key and every request use
		// classId.
		classId = getIntent().getStringExtra(CLASSID);
		schoolId = getIntent().getStringExtra(SCHOOLID);
		headTeacherId = getIntent().getStringExtra(HEADTEACHERID);
		
		initView();
	}
	
	private void initView(){
		title.setText("班级设置");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The flag is kept per logged-in user and per class: for user 42 and class 7, the key
		// "is_need_audit7" is read under user 42.
		Boolean isChecked = AppstoreConfigManager.getBoolean(getLoginedUser().getUserId(), "is_need_audit" + classId);
		// The box is set before the listener is attached, so restoring the saved state does not
		// send a request.
		checkBox.setChecked(isChecked);
		checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView,
					final boolean isChecked) {
				// Every user check change sends a request; the revert done by the fail callback
				// does not.
				if (revertingAudit) {
					return;
				}
				isNeedAuditTask(isChecked);
			}
		});
		
		transferArea.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyClassSettingActivity.this, MyClassHeadTeacherTransferActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString(CLASSID, classId);
				bundle.putString(SCHOOLID, schoolId);
				bundle.putString(HEADTEACHERID, headTeacherId);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
		});
		
		dissolveBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The disband request starts only from the confirm button; cancel just closes the
				// dialog.
				CommonDialogUtils.show(MyClassSettingActivity.this, "确定要解散班级吗？", null, "确定", new OkOnclickListner(){
					@Override
					public void onClick(View view, DialogInterface dialog, int which) {
						dissolveClassTask();
						dialog.dismiss();
					}
				}, "取消", new CancelOnclickListner(){
					@Override
					public void onClick(View view, DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "", null);
			}
			
		});
	}
	
	/**
	 * Posts the audit setting for classId. The checkbox already shows the requested value, but the
	 * stored flag changes only when the server accepts the request.
	 */
	private void isNeedAuditTask(final boolean isNeedAudit){
		// The server gets 1 for checked and 0 for unchecked.
		int isNeedAuditInt = 0;
		if(isNeedAudit){
			isNeedAuditInt = 1;
		}

		BaseHttpTask addClassTask = new BaseHttpTask(this, false);
		//请求成功后的回调执行的UI操作
		addClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Results result) {
				// Saving the flag here means the checkbox matches the server's state the next time
				// this screen opens.
				AppstoreConfigManager.setBoolean(getLoginedUser().getUserId(), "is_need_audit" + classId, isNeedAudit);
				ToastUtils.displayTextShort(MyClassSettingActivity.this, "修改成功!");
			}});
		// 请求失败后的回调响应，如系统错误、请求参数错误等
		addClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			
			@Override
			public void failCallback(Results result) {
				// The guard is on around setChecked so the listener does not post the reverted
				// value as another request.
				revertingAudit = true;
				checkBox.setChecked(!isNeedAudit);
				revertingAudit = false;
				ToastUtils.displayTextShort(MyClassSettingActivity.this, result.getMessage());
			}});
		// 异步数据处理回调
		addClassTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.myClassAddIntoClass(jsonObject);
			}});
		
		// 参数
		Params param = new Params(getLoginedUser().getTicket());
		// 请求的相对地址
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyGroupAuditStatus.htm";
		// The ticket, the full URL and the form fields go to execute as three Params in that
		// order, the same order the other requests here use.
		Params param2 = new Params(httpUrl);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", classId);
		map.put("isNeedAudit", String.valueOf(isNeedAuditInt));
		map.put("userId", getLoginedUser().getUserId());
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("netType", NetWorkUtils.getNetType(this));
		Params param3 = new Params(map);
		
		addClassTask.execute(param, param2, param3);
		LogUtils.info("info.out", "已经执行了");
	}
	
	/**
	 * Disbands the class on the server; nothing local changes unless the request succeeds.
	 */
	private void dissolveClassTask() {
		BaseHttpTask addClassTask = new BaseHttpTask(this, true);
		//请求成功后的回调执行的UI操作
		addClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Results result) {
				// The class is removed from both the list table and the info table for this user,
				// so neither one still holds it.
				myClazzListDao.removeOneClassList(getLoginedUser().getUserId(), classId);
				myClazzInfoDao.removeOneClassInfo(getLoginedUser().getUserId(), classId);
				
				//解散班级处理通知信息
				Intent classChangeIntent = new Intent("notification_broadcast");
				// The "notification_broadcast" intent carries the BANJIQUAN message type value
				// under "new_msg".
				classChangeIntent.putExtra("new_msg",NewMsgTypeEnum.BANJIQUAN.getValue());
				sendBroadcast(classChangeIntent);
				
				ToastUtils.displayTextShort(MyClassSettingActivity.this, "解散班级成功!");
				Intent intent = new Intent(MyClassSettingActivity.this, MyClassActivity.class);
				// CLEAR_TOP together with SINGLE_TOP brings back an existing MyClassActivity and
				// closes the activities above it, including this one, instead of stacking a new
				// copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP); 
				startActivity(intent);
				// After navigation starts, a second broadcast asks for the class list to be
				// refreshed.
				sendBroadcast(new Intent("action.refersh.my.classlist"));
			}});
		// 请求失败后的回调响应，如系统错误、请求参数错误等
		addClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(MyClassSettingActivity.this, result.getMessage());
			}});
		// 异步数据处理回调
		addClassTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.dissolveClass(jsonObject);
			}});
		
		// 参数
		Params param = new Params(getLoginedUser().getTicket());
		// 请求的相对地址
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/disbandClass.htm";
		Params param2 = new Params(httpUrl);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", classId);
		map.put("userId", getLoginedUser().getUserId());
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("netType", NetWorkUtils.getNetType(this));
		Params param3 = new Params(map);
		
		addClassTask.execute(param, param2, param3);
		LogUtils.info("info.out", "已经执行了");
		
	}
}
