/*
 * Lets the user rename a class: the old name, group id and school id come from the launching
 * intent, and a changed, non-empty name is sent to the server. On success the new name is written
 * to several local stores, to the logged-in user's in-memory class list and to the saved
 * last-login info, two refresh broadcasts are sent, and the name goes back to the caller with
 * RESULT_OK. On failure the server's message is shown and nothing local changes.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyClazzInfoDao;
import com.selmelia.jalvilio.android.db.MyClazzListDao;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class MyClassModifyClassNameActivity extends BaseActivity {
	
	 /**
	  * Extra key used both to receive the old name and to return the new name in the result
	  * intent.
	  */
	 public final static String CLASSNAME = "class_name";         //旧的班级名称
	 public final static String GROUPID = "group_id";             //当前班级groupId 
	 public final static String SCHOOLID = "school_id";           //学校id
	 
	 @InjectView(R.id.nameEt)
     private EditText nameEt;                                   //班级名称编辑框                                          
	 
	 private String oldClassName;                                //旧班级的名称
	 private String groupId; 
	 private String schoolId;
	 
	 @InjectView(R.id.rightBtn2)    
	 private TextView doneBtn;                                  //完成按钮
	 @InjectView(R.id.returnBtn)
	 private RelativeLayout returnBtn;
	 @InjectView(R.id.title)
	 private TextView title;
	 /**
	  * Static DAOs, fetched once when the class loads and shared by every instance of this screen.
	  */
	 private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();
	 private static MyClazzListDao myClazzListDao = DBManager.getMyClazzListDao();
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_class_name);
		oldClassName = getIntent().getStringExtra(CLASSNAME);
		groupId = getIntent().getStringExtra(GROUPID);
		// All three extras are read before initView; groupId and schoolId go into the request, and
		// groupId also selects which local rows are updated.
		schoolId = getIntent().getStringExtra(SCHOOLID);
		initView();
	}
	
	 private void initView() {
		   nameEt.setText(oldClassName);
		   // Puts the cursor after the prefilled name, for example at index 7 for a 7-character
		   // name.
		   nameEt.setSelection(oldClassName.length());
			
			title.setText("班级名称");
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
					String newName = nameEt.getText().toString().trim();
					// Sends only when the trimmed name differs and is non-empty; "  Class 3 "
					// against an old "Class 3" trims to equal and gets the no-change toast, while
					// blank input does nothing at all.
					if(!StringUtils.equals(newName, oldClassName) && !"".equals(newName)) {
						modifyNameTask(newName);
					}else if(StringUtils.equals(newName, oldClassName)){
						ToastUtils.displayTextShort(MyClassModifyClassNameActivity.this, "班级名称没有变化!");
					}
				}
			});
		 }
   
	 /**
	  * 修改班级列表名称
	  * @param newName
	 */
	 private void modifyNameTask(final String newName) {
	     BaseHttpTask modifyTask = new BaseHttpTask(this, true);
	     modifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				// One broadcast goes out before the local writes and a second, with a different
				// action, after them.
				sendBroadcast(new Intent("action.refersh.my.classlist"));
				// These writes are keyed by user id and group id (the clazz adapter by group id
				// alone), so only this class's rows change.
				myClazzInfoDao.renameOneClassName(newName, getLoginedUser().getUserId(), groupId);
				myClazzListDao.rameOneClassName(newName, getLoginedUser().getUserId(), groupId);
				DBManager.getClazzDaoAdapter().updateClazzName(groupId, newName);
				// Home page message titles for this group take the new name too.
				DBManager.getHomePageMsgListDaoAdapter().modifyTitle(getLoginedUser().getUserId(), groupId, newName);
				sendBroadcast(new Intent("action.refersh.icon.my.classlist"));
				//更新登录用户的班级列表并保存
				ArrayList<Clazz> clazzList = getLoginedUser().getClassList();
				// tag records whether the group was found, so the user is saved again only when a
				// matching class was renamed; a list without this groupId leaves the saved login
				// info as it was.
				boolean tag = false;
				if(!Validators.isEmpty(clazzList)) {
					for(Clazz c : clazzList) {
						// Calling equals on groupId means a class with a null id simply fails to
						// match.
						if(groupId.equals(c.getId())) {
							tag = true;
							c.setName(newName);
							break;
						}
					}
					if(tag) {
						getLoginedUser().setClassList(clazzList);
						// Sets the updated user as the shared logged-in user and also passes it to
						// ApplicationConfigHelper as the last login user info.
						BaseActivity.setLoginedUser(getLoginedUser());
						ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());				
					}
				}
				//把新名称返回给调用方
				getIntent().putExtra(CLASSNAME, newName);
				// The launching intent is reused as result data, so the caller reads the new name
				// under CLASSNAME.
				setResult(Activity.RESULT_OK, getIntent());
				ToastUtils.displayTextShort(MyClassModifyClassNameActivity.this, "修改成功");
				finish();
			}
		});
			
	    modifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(MyClassModifyClassNameActivity.this, result.getMessage());
			}
		});
	    	
	    modifyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				// Turns the raw JSON response into the object the task passes on.
				return JsonEntityUtils.modifyClassName(jsonObject);
			}
		});
	    	
	    // The task receives three Params in this order: login ticket, endpoint URL, then the form
	    // fields.
	    Params param1 = new Params(getLoginedUser().getTicket());
   	    String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/group/2/modifyGroupName.htm";
		Params param2 = new Params(httpUrl);
	    
	    HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("groupId", groupId);
		// Unlike the brief request, this one also carries schoolId and sends the name under the
		// key className.
		paramsMap.put("schoolId", schoolId);
		paramsMap.put("className", newName);
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("osVersion", android.os.Build.VERSION.RELEASE);
		paramsMap.put("netType", NetWorkUtils.getNetType(this));
		
		Params param3 = new Params(paramsMap);
		
		modifyTask.execute(param1, param2,param3);
	    LogUtils.info("info.out", "已经执行了");
	}

}
