/*
 * Lets the user pick a class's subjects from every SubjectEnum value and saves the choice to the
 * server. The ids chosen earlier arrive in the "selectedIds" extra. The adapter's checkbox
 * callback adds ids to that same list or removes them from it. The confirm button joins the list
 * into a comma-separated string and posts it. On success the string is written to the local class
 * info and returned to the caller as a RESULT_OK result under SUBJECTSTR.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.adapter.MyClassSubjectChoseAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyClazzInfoDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.Subject;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class MyClassSubjectChoseActivity extends BaseActivity {
	public static final String SCHOOLID = "school_id";
	public static final String GROUPID = "group_id"; 
	public static final String SUBJECTSTR = "subject_str";
	
	private @InjectView(R.id.returnBtn) RelativeLayout returnBtn;
	private @InjectView(R.id.title) TextView title;
	private @InjectView(R.id.rightBtnArea) LinearLayout rightBtn;
	private @InjectView(R.id.rightBtn2) Button rightBtn2;
	//右侧刷新按钮
	private @InjectView(R.id.rightBtn)ImageView freshIv;
	
	private @InjectView(R.id.no_msg_result) TextView noMsgResult;
	
	private @InjectView(R.id.listView) ListView listView;
	
	private @InjectView(R.id.leftBtn) TextView leftBtn;
	
	private MyClassSubjectChoseAdapter adapter;
	
	private List<Subject> subjects = new ArrayList<Subject>();
	/**
	 * onCreate replaces this list with the one from the intent. That list is passed to the adapter
	 * and changed by its checkbox callback.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();
	
	/**
	 * Fetched once when the class loads and shared by all instances.
	 */
	private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();
	
	private String schoolId;
	private String groupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_subject_chose);
		
		selectedIds = getIntent().getStringArrayListExtra("selectedIds");
		
		// A list holding only one empty string is treated as no subjects chosen, so an empty id is
		// never joined into the request.
		if(selectedIds.size() == 1 && "".equals(selectedIds.get(0))){
			selectedIds.clear();
		}
		
		groupId = getIntent().getStringExtra(GROUPID);
		schoolId = getIntent().getStringExtra(SCHOOLID);
		
		initView();
		
	}

	private void initView() {
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		rightBtn2.setText("选好了");
		// The size is set in pixels, converted from 16sp.
		rightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)DisplayUtils.getPxBySp(this, 16));
		rightBtn2.setVisibility(View.VISIBLE);
		rightBtn2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				StringBuilder builder = new StringBuilder();
				// Puts commas only between ids: [2, 5, 9] gives "2,5,9". An empty list gives an
				// empty string, and that is still sent to the server.
				for (int i = 0; i < selectedIds.size(); i++) {
					builder.append(selectedIds.get(i));
					
					if(i < selectedIds.size() - 1){
						builder.append(",");
					}
				}
				
				modifySubjectTask(builder.toString());
			}
		});
		
		// The list shows every enum subject in declaration order. Each becomes a Subject whose id
		// is the enum value and whose name is its name value.
		SubjectEnum[] allSubjects = SubjectEnum.values();
		
		for(SubjectEnum element : allSubjects){
			Subject dto = new Subject();
			dto.setId(element.getValue());
			dto.setName(element.getNameValue());
			
			subjects.add(dto);
		}
		
		adapter = new MyClassSubjectChoseAdapter(this, subjects, selectedIds);
		adapter.setCheckBoxClickLister(new Callback2(){

			@Override
			public void callback(Object... params) {
				// The adapter passes the subject and a flag. "1" adds the subject's id, "0"
				// removes one occurrence of it, and any other value leaves the list unchanged. In
				// every case the list is redrawn.
				Subject dto = (Subject)params[0];
				String isAdd = (String)params[1];
				
				if(isAdd.equals("1")){
					selectedIds.add(dto.getId());
				}else if(isAdd.equals("0")){
					selectedIds.remove(dto.getId());
				}
				
				adapter.notifyDataSetChanged();
				
			}});
		
		listView.setAdapter(adapter);
	}
	
	/**
	 * Posts the joined codes. The local DB and the returned result are updated only after the
	 * server accepts them.
	 */
	private void modifySubjectTask(final String subjectCodes){
		BaseHttpTask modifyTask = new BaseHttpTask(this, true);
		//请求成功后的回调执行的UI操作
		modifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			
			@Override
			public void successCallback(Results result) {
				myClazzInfoDao.rechoseClassSubject(subjectCodes, getLoginedUser().getUserId(), groupId);
				
				// The codes are put on this activity's own intent, which then becomes the result
				// the caller receives.
				getIntent().putExtra(SUBJECTSTR,subjectCodes);
				setResult(RESULT_OK, getIntent());
				
				ToastUtils.displayTextShort(MyClassSubjectChoseActivity.this, "修改成功");
				
				finish();
			}});
		// 请求失败后的回调响应，如系统错误、请求参数错误等
		modifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(MyClassSubjectChoseActivity.this, result.getMessage());
			}});
		// 异步数据处理回调
		modifyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.modifyClassSubject(jsonObject);
			}});
		
		// 参数
		Params param = new Params(getLoginedUser().getTicket());
		// 请求的相对地址
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifySubjectCodes.htm";
		Params param2 = new Params(httpUrl);
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("groupId", groupId);
		// groupId and schoolId are sent exactly as read from the launching intent.
		map.put("schoolId", schoolId);
		map.put("subjectCode", subjectCodes);
		map.put("userId", getLoginedUser().getUserId());
		map.put("osVersion", Build.VERSION.RELEASE);
		map.put("netType", NetWorkUtils.getNetType(this));
		Params param3 = new Params(map);
		
		modifyTask.execute(param, param2, param3);
		LogUtils.info("info.out", "已经执行了");
		
	}
}
