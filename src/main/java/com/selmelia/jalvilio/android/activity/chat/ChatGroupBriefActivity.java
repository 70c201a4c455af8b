/*
 * Shows a chat group's brief and lets the user edit it only when the launching intent marks them
 * as admin. onCreate reads the group id, the old brief, an optional MsgGroup and the admin flag
 * from the intent, then initView builds one of two layouts: an editable, focused field with a Done
 * button, or a read-only field with blockEditLayerIv shown. Done compares the trimmed text with
 * the old brief and either closes or calls modifyBriefTask. On a successful request the new
 * summary is written into msgGroup and the local group table, and returned to the caller as
 * "brief_result_value" with RESULT_OK.
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class ChatGroupBriefActivity extends BaseActivity{
	/**
	 * Intent extra keys that callers use to pass the group id, current brief, admin flag and
	 * serialized MsgGroup into this screen.
	 */
	public static final String GROUPID = "group_id";
	public static final String OLDBRIEF = "old_brief";
	public static final String IS_ADMIN = "is_admin";
	public static final String MSG_GROUP = "msg_group";

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.rightBtn2)
	private TextView doneBtn;
	@InjectView(R.id.briefEt)
	private EditText briefEt;
	@InjectView(R.id.blockEditLayerIv)
	private ImageView blockEditLayerIv;

	private String groupId;
	private String oldBrief;
	/**
	 * Set only when the intent carries MSG_GROUP; the success callback of modifyBriefTask writes
	 * the new summary into it.
	 */
	private MsgGroup msgGroup = null;
	
	/**
	 * Stays false when the intent has no IS_ADMIN extra, so the screen opens in read-only mode by
	 * default.
	 */
	private boolean isAdmin = false;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_brief);
        
        Intent intent = getIntent();
        groupId = intent.getStringExtra(GROUPID);
        oldBrief = intent.getStringExtra(OLDBRIEF);
        if(intent.hasExtra(MSG_GROUP)) {
        	msgGroup = (MsgGroup) intent.getSerializableExtra(MSG_GROUP);
        }
        if(intent.hasExtra(IS_ADMIN)) {
        	isAdmin = intent.getBooleanExtra(IS_ADMIN, false);
        }
        
        initView();
    }
	
	/**
	 * @Title: initView
	 * @Description: 初始化显示
	 * @param 
	 * @return void 
	 * @throws
	 */
	private void initView(){
		title.setText("群简介");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(isAdmin){				//管理员
			blockEditLayerIv.setVisibility(View.GONE);
			
			doneBtn.setVisibility(View.VISIBLE);
			doneBtn.setText("完成");
			doneBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String brief = briefEt.getText().toString().trim();
					// 点完成按钮判断是否修改,已修改则提交服务器,未修改则直接返回
					if (!StringUtils.equals(brief, oldBrief)) {
						modifyBriefTask(brief);
					} else {
						finish();
					}
				}
			});
			
			// Turns on touch focus and takes focus so an admin can type straight away; the
			// non-admin branch turns both off.
			briefEt.setFocusableInTouchMode(true);
			briefEt.setFocusable(true);
			briefEt.requestFocus();
			
			if(!TextUtils.isEmpty(oldBrief)){
				briefEt.setText(oldBrief);
				// Puts the cursor after the last character of the existing brief, e.g. at index 5
				// for a five-character brief.
				briefEt.setSelection(oldBrief.length());
			}else{
				briefEt.setHint(getResources().getString(R.string.admin_chat_group_brief_hint));
			}
		}else{						//非管理员
			blockEditLayerIv.setVisibility(View.VISIBLE);
			
			//第一次进来界面时软键盘会弹出,需要用以下语句强制隐藏软键盘
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			
			doneBtn.setVisibility(View.GONE);
			//避免查看详情时手动点击以支持修改的edittext
			briefEt.setFocusable(false);
			briefEt.setFocusableInTouchMode(false);
			
			if(!TextUtils.isEmpty(oldBrief)){
				briefEt.setText(oldBrief);
			}else{
				briefEt.setHint(getResources().getString(R.string.notAdmin_chat_group_brief_hint));
			}
		}
	}
	
	/**
	 * @Title: modifyBriefTask
	 * @Description: 实际修改
	 * @param @param brief 
	 * @return void 
	 * @throws
	 */
	private void modifyBriefTask(final String brief){
		BaseHttpTask modifyTask = new BaseHttpTask(this, true);
		modifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
		{

			@Override
			public void successCallback(Results result)
			{
				ToastUtils.displayTextShort(ChatGroupBriefActivity.this, "修改成功");
				
				// Keeps the locally stored group in step with the server so later reads of the
				// group show the new summary without a refetch.
				msgGroup.setSummary(brief);
				DBManager.getMsgGroupDaoAdapter().addOrModifyGroup(msgGroup);
				
				Intent bIntent = new Intent();
				bIntent.putExtra("brief_result_value", brief);
				setResult(RESULT_OK, bIntent);
				finish();
			}
		});
		modifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
		{

			@Override
			public void failCallback(Results result)
			{
				ToastUtils.displayTextShort(ChatGroupBriefActivity.this, "修改失败");
			}
		});
		modifyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
		{

			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException
			{
				return JsonEntityUtils.modifyClassBrief(jsonObject);
			}
		});
		// The ticket, the request URL and the form map are passed to execute as three Params in
		// this order.
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/brief_setting.json";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("circleId", groupId);
		paramsMap.put("brief", brief);
		paramsMap.put("userId", getLoginedUser().getUserId());
		// Besides the group id, brief and user id, the form carries the OS release and the current
		// network type.
		paramsMap.put("osVersion", Build.VERSION.RELEASE);
		paramsMap.put("netType", NetWorkUtils.getNetType(this));
		Params param3 = new Params(paramsMap);
		modifyTask.execute(param1, param2, param3);
	}
}
