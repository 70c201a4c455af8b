/*
 * Lets the user edit a class's brief and send a changed brief to the server through a
 * BaseHttpTask. onCreate reads the old brief and group id from the launching intent before
 * initView, because initView fills the edit box from them. The done button compares the trimmed
 * text with the old brief: if they are equal the screen just closes, otherwise modifyBriefTask
 * sends the request. On success the local brief is updated and the new brief goes back to the
 * caller with RESULT_OK; on failure the server message is shown and the screen stays open.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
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
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class MyClassModifyClassBriefActivity extends BaseActivity {
	
	 /**
	  * Intent extra key used both to receive the current brief and to return the new brief in the
	  * result intent.
	  */
	 public final static String OLDBRIEF = "old_brief";          //旧班级简介
	 public final static  String GROUPID = "group_id";
	 
	 @InjectView(R.id.briefEt)
	 private EditText briefEt;                                   //班级简介内容                    
	 
	 private String oldClassName;                                //旧的班级简介
	 private String groupId;                                     //当前班级groupId 
	 
	 @InjectView(R.id.rightBtn2)    
	 private TextView doneBtn;                                   //完成按钮
	 @InjectView(R.id.returnBtn)
	 private RelativeLayout returnBtn;
	 @InjectView(R.id.title)
	 private TextView title;
	 /**
	  * Static DAO, fetched once when the class loads and shared by every instance of this screen.
	  */
	 private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_brief);
		// Read before initView, which calls length() on this value, so callers are expected to
		// supply OLDBRIEF.
		oldClassName = getIntent().getStringExtra(OLDBRIEF);
		groupId = getIntent().getStringExtra(GROUPID);
		initView();
	}
	
	 private void initView() {
	 		
		briefEt.setText(oldClassName);
		// Puts the cursor after the prefilled text; an old brief of 12 characters puts it at index
		// 12.
		briefEt.setSelection(oldClassName.length());
		
		title.setText("班级简介");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneBtn.setVisibility(View.VISIBLE);
		doneBtn.setText("完成");
		doneBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String brief = briefEt.getText().toString().trim();
				// StringUtils.equals treats two nulls as equal, so only a real change triggers a
				// request; an empty brief still counts as a change and is sent.
				if(!StringUtils.equals(brief, oldClassName)) {
					modifyBriefTask(brief);
				} else {
					finish();
				}
			}
		});
	 }
	 
	 /**
	  * 修改简介
	  * @param brief
	  */
	 private void modifyBriefTask(final String brief) {
	     BaseHttpTask modifyTask = new BaseHttpTask(this, true);
	     modifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				// Runs only after the server reports success, so the local row changes only for a
				// confirmed update.
				myClazzInfoDao.renameClassBrief(brief, getLoginedUser().getUserId(), groupId);
				//把新简介返回给调用方
				getIntent().putExtra(OLDBRIEF, brief);
				// The launching intent is reused as result data, so the caller reads the new brief
				// under OLDBRIEF.
				setResult(Activity.RESULT_OK, getIntent());
				ToastUtils.displayTextShort(MyClassModifyClassBriefActivity.this, "修改成功");
				finish();
			}
		});
			
	    modifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(MyClassModifyClassBriefActivity.this, result.getMessage());
			}
		});
	    	
	    modifyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {	
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				// Turns the raw JSON response into the object the task passes on.
				return JsonEntityUtils.modifyClassBrief(jsonObject);
			}
		});
	    	
	    // The task receives three Params in this order: login ticket, endpoint URL, then the form
	    // fields.
	    Params param1 = new Params(getLoginedUser().getTicket());
   	    String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/group/2/modifyGroupBrief.htm";
		Params param2 = new Params(httpUrl);
	    
	    HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupId", groupId);
		paramsMap.put("brief",  brief);
		paramsMap.put("userId", getLoginedUser().getUserId());
		// Client OS version and network type travel with the request along with the brief itself.
		paramsMap.put("osVersion", android.os.Build.VERSION.RELEASE);
		paramsMap.put("netType", NetWorkUtils.getNetType(this));
		
		Params param3 = new Params(paramsMap);
		modifyTask.execute(param1, param2,param3);
	    LogUtils.info("info.out", "已经执行了");
	}
	  
}
