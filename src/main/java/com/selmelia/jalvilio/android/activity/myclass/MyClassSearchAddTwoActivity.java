/*
 * Shows a class's profile and lets the logged-in user join it, starting either from a class object
 * passed in the launching intent or, for a QR scan, from a class id that is first searched on the
 * server. onCreate copies the intent extras into fields, then either fills the screen through
 * initView or calls searchClassTask. searchClassTask opens the class detail screen when the user
 * has already joined, and otherwise calls getServerClassInfo, whose parsed result goes back
 * through initView. The join button routes to parentAddClassTask for a parent acting for a child,
 * or to addClassTask for teachers and students. Every request is built as a BaseHttpTask executed
 * with the ticket, the endpoint URL and a parameter map, in that order.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.mychild.MyChildInfoActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyChildInClassDao;
import com.selmelia.jalvilio.android.db.MyClazzInfoDao;
import com.selmelia.jalvilio.android.db.MyClazzListDao;
import com.selmelia.jalvilio.android.entity.MyClazzInfo;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 
 * <p>
 * 搜索班级界面
 * </p>
 * 
 * 
 * <p>
 * 如果为<b>true</b>是家长处理
 * <li>1.如果isHasJoined字段为true，跳转到班级详情页面，展示数据</li> 
 * <li>2.如果isHasJoined字段为false,显示班级简介界面，底部"加入"，点击后，请求接口，成功后，跳转到孩子详情界面</li>
 *
 */
public class MyClassSearchAddTwoActivity extends BaseActivity{
	
	@InjectView(R.id.rightBtn2)
	private Button rightBtn2;
	
	@InjectView(R.id.showView)
	private ScrollView showView;
	
	@InjectView(R.id.leftBtn)
	private TextView leftBtn;
	
	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	
	@InjectView(R.id.teacherNameTv)
	private TextView teacherNameTv;
	
	@InjectView(R.id.classNameTv)
	private TextView classNameTv;
	
	@InjectView(R.id.brief)
	private TextView brief;
	
	/**
	 * Starts as the empty string and is overwritten only in parent-add mode. If that extra is
	 * absent, getStringExtra returns null, so the value can become null. The teacher/student
	 * branch of the join button needs this to still equal "".
	 */
	private String childId = "";
    /**
     * 是否是家长处理界面
     */
	private boolean isParentAdd = false;
    /**
     * These keys are read in onCreate. searchClassTask writes the same names as string literals
     * when forwarding to MyClassInfoActivity, so renaming a constant means changing those literals
     * too.
     */
    public static final String CHILD_ID = "child_id";
    public static final String OBJECT = "object";
    /**
     * 是否是二维码扫描
     */
	private boolean isQrScan = false;
	public static final String IS_QR_SCAN = "is_qr_scan";
	
	public static final String CLASS_ID = "class_id";
	
	@InjectView(R.id.ivClassHead)
	private ImageView ivClassHead;
	
	@InjectView(R.id.rightBtn)
	private ImageView freshIv;
	
	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtn;
	
	public static final String IS_PARENT_ADD = "is_parent_add";
	/**
	 * The DAOs are static and fetched once from DBManager when the class loads, so every instance
	 * of this activity shares them.
	 */
	private static MyChildInClassDao myChildInClassDao = DBManager.getMyChildInClassDao();
	private static MyClazzListDao myClazzListDao = DBManager.getMyClazzListDao();
	private static MyClazzInfoDao myClazzInfoDao = DBManager.getMyClazzInfoDao();
	/**
	 * Set only on the QR path. getServerClassInfo is later called with this field, not with the
	 * search key.
	 */
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_search_add_two);
		isParentAdd = getIntent().getBooleanExtra(IS_PARENT_ADD,false);
		
		// The child id matters only when a parent is adding a class for a child, so it is read
		// only under that flag.
		if(isParentAdd)
		{
			childId = getIntent().getStringExtra(CHILD_ID);
		}
		
		isQrScan = getIntent().getBooleanExtra(IS_QR_SCAN,false);
		// On a QR scan nothing is shown until the server answers; the scanned class id is used as
		// the search query.
		if(isQrScan)
		{
			classId = getIntent().getStringExtra(CLASS_ID);
			showView.setVisibility(View.GONE);
			searchClassTask(classId);
		}else{
			// The non-QR caller must pass a serialized MyClazzInfo under OBJECT. If it is missing,
			// the cast yields null and initView hides the content.
			MyClazzInfo clazz = (MyClazzInfo)getIntent().getSerializableExtra(OBJECT);
			initView(clazz);
		}
	}
	
	/**
	 * 搜索成功回显
	 * @param clazz
	 */
	private void initView(final MyClazzInfo clazz)
	{
		// 展示数据
		if(clazz != null){
			// The content view is hidden on the QR path, so it has to be made visible again here.
			showView.setVisibility(View.VISIBLE);
			
			//设置标题
			title.setVisibility(View.VISIBLE);
			title.setText("班级资料");
			
			// 设置返回按钮
			returnBtn.setVisibility(View.VISIBLE);
			returnBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					finish();
				}
			});
			
			 // 设置提交按钮
            rightBtn2.setText("加入");
            // The 16.0f value is turned into pixels by DisplayUtils.getPxBySp and applied with
            // COMPLEX_UNIT_PX, so the size is not scaled a second time.
            rightBtn2.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) DisplayUtils.getPxBySp(this, 16.0f));
            rightBtn2.setVisibility(View.VISIBLE);
            rightBtn2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
            		/**
            		 * 1.如果是家长处理                      isParentAdd = true
            		 * 2.如果是家长在班级详情界面点击         isParentAdd = false,childId不为空
            		 * 3.如果是老师，学生在班级详情界面点击    isParentAdd = false,childId为空
            		 */
                	//为孩子加入班级请求
					if(isParentAdd && getLoginedUser().getUserType() == UserType.PARENT){
						// A parent in parent-add mode joins on behalf of childId. A parent
						// arriving any other way only sees a toast and no request is sent. A
						// teacher or student joins directly only while childId is still the empty
						// default. Any other combination does nothing.
						parentAddClassTask(clazz);
					}else if(!isParentAdd && getLoginedUser().getUserType() == UserType.PARENT){
						ToastUtils.displayTextShort(MyClassSearchAddTwoActivity.this, "请从孩子详情为孩子添加班级");
					}else if("".equals(childId) && (getLoginedUser().getUserType() == UserType.TEACHER || getLoginedUser().getUserType() == UserType.STUDENT)){
						//添加班级请求
						addClassTask(clazz);
					}
					
                }
            });
            
            // For a class not yet joined, the head teacher's name is masked by replacing its first
            // character. For example, a three-character name "ABC" becomes "*BC", while a
            // one-character name is left unchanged. The name must not be null here. When the class
            // is already joined, this text view is not set.
            if(!clazz.isHasJoined()){
				rightBtn2.setText("加入");
				rightBtn2.setEnabled(true);
				String name = clazz.getHeadTeacherName();
				if(name.length() > 1){
					name = "*" + name.substring(1);
				}
				teacherNameTv.setText(name);
			}
			
			//设置班级头像
			if(!TextUtils.isEmpty(clazz.getClassHead())){
				BitmapUtils.loadImg4Url(this, ivClassHead,  clazz.getClassHead(), ImageEnums.AVATAR_SMALL_CLASS);
			}else{
				ivClassHead.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_qr_class));
			}
			
			classNameTv.setText(clazz.getClassName());
			// Only an exactly empty brief gets the placeholder text; any other value, whitespace
			// included, is shown as it is.
			if("".equals(clazz.getBrief())){
				brief.setText("还没有介绍");
			}else{
				brief.setText(clazz.getBrief());
			}
			
			//mapType不为100时不显示加入按钮
			if(getLoginedUser().getMapType() != 100){
				// This runs after the button was made visible above, so it overrides that: any map
				// type other than 100 hides the join button.
				rightBtn2.setVisibility(View.GONE);
			}
		}else{
			// With no class data the whole content area stays hidden.
			showView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 添加班级
	 */
	private void addClassTask(final MyClazzInfo clazz)
	{
        BaseHttpTask addClassTask = new BaseHttpTask(this, true);
        addClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results results)
            {
                // The value parsed by myClassAddIntoClass is unboxed to a boolean, so a null
                // result would throw here. When it is true the screen only navigates. When it is
                // false it also broadcasts, stores the class locally and asks listeners to
                // refresh.
                boolean isApply = (Boolean)results.getObject();
				if(isApply){
					//跳转到班级，展示新加的班级
					Intent intent = new Intent(MyClassSearchAddTwoActivity.this,MyClassActivity.class);
					// CLEAR_TOP with SINGLE_TOP reuses an existing MyClassActivity in the task and
					// removes the activities above it, this one included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					
				}else{
					Intent classChangeIntent = new Intent("notification_broadcast");
					classChangeIntent.putExtra("new_msg", NewMsgTypeEnum.BANJIQUAN.getValue());
					sendBroadcast(classChangeIntent);
					// The class is recorded in the local class list under the logged-in user's id
					// before the refresh broadcast is sent, so receivers can read the new row.
					myClazzListDao.addOneClassList(clazz.getClassId(), clazz.getClassHead(),
							clazz.getClassName(), getLoginedUser().getUserId());
					// 通知我的班级发生了改变
					sendBroadcast(new Intent("action.refersh.my.classlist"));
					
					//跳转到班级，展示新加的班级
					Intent intent = new Intent(MyClassSearchAddTwoActivity.this,MyClassActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
				// The server message is shown in both branches, after navigation has been started.
				ToastUtils.displayTextLong(MyClassSearchAddTwoActivity.this, results.getMessage());
            }
        });
        addClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
            	ToastUtils.displayTextShort(MyClassSearchAddTwoActivity.this, results.getMessage());
            }
        });
        addClassTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject)
                throws JSONException
            {
                // Both join tasks parse the response with the same helper, so they share one
                // result shape.
                return JsonEntityUtils.myClassAddIntoClass(jsonObject);
            }
        });

        // Every request in this activity passes the same three Params in this order: ticket, full
        // URL, then the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/joinClass.htm";

        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", clazz.getClassId());
        paramsMap.put("userId", getLoginedUser().getUserId());
        // ownerType comes from the logged-in user's own type. The parent variant sends the student
        // type instead.
        paramsMap.put("ownerType", String.valueOf(getLoginedUser().getUserType().getValue()));
        paramsMap.put("osVersion", android.os.Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        addClassTask.execute(param1, param2, param3);
        // The log line runs right after execute, before any response arrives.
        LogUtils.info("info.out", "已经执行了");
	}
	
	/**
	 * 家长为孩子添加班级
	 */
	private void parentAddClassTask(final MyClazzInfo clazz)
	{
        BaseHttpTask addClassTask = new BaseHttpTask(this, true);
        addClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results results)
            {
            	// Same boolean handling as the direct join: true only opens the child details
            	// screen, false also updates local data.
            	boolean isApply = (Boolean)results.getObject();
				if(isApply){
					//跳转到孩子详情，展示新加的班级
					Intent intent = new Intent(MyClassSearchAddTwoActivity.this,MyChildInfoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        		startActivity(intent);
				}else{
					 // The local child-class record and the two broadcasts happen only for a
					 // parent in parent-add mode.
					 if (isParentAdd && getLoginedUser().getUserType() == UserType.PARENT) {
	                		Intent classChangeIntent = new Intent("notification_broadcast");
	    					classChangeIntent.putExtra("new_msg", NewMsgTypeEnum.BANJIQUAN.getValue());
	    					sendBroadcast(classChangeIntent);
	                		
	                		//数据本地化
	                		 myChildInClassDao.addOneChildClass(childId, clazz.getClassId(), clazz.getClassName(), getLoginedUser().getUserId());
	                		//通知孩子班级列表
	                		sendBroadcast(new Intent("action.refersh.my.child.classlist"));
	                		
	                		//家长处理,跳转到孩子详情，展示新加的班级
	                		 Intent intent = new Intent(MyClassSearchAddTwoActivity.this,MyChildInfoActivity.class);
	             			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                		 startActivity(intent);
	                	}
				}
				ToastUtils.displayTextLong(MyClassSearchAddTwoActivity.this, results.getMessage());
            }
        });
        addClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            { 
            	ToastUtils.displayTextShort(MyClassSearchAddTwoActivity.this, results.getMessage());
            }
        });
        addClassTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject)
                throws JSONException
            {
                return JsonEntityUtils.myClassAddIntoClass(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childJoinClass.htm";

        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", clazz.getClassId());
        // The request identifies the child and the parent separately. ownerType is fixed to the
        // student type whatever the logged-in user is.
        paramsMap.put("childId", childId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("ownerType", String.valueOf(UserType.STUDENT.getValue()));
        paramsMap.put("osVersion", android.os.Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        addClassTask.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");
	}
	
	/**
     * 根据班级ID获取班级信息
     */
    private void getServerClassInfo(final String classId)
    {
        // Unlike the other three requests, this task is created with false as its second argument.
        BaseHttpTask getClassInfoTask = new BaseHttpTask(this, false);
        getClassInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results results)
            {	
            	// A null parse result does nothing, so on the QR path the content stays hidden.
            	MyClazzInfo serverInfo = (MyClazzInfo)results.getObject();
            	if(serverInfo != null){
            		MyClazzInfo clazz = serverInfo;
            		initView(clazz);
            		// This check runs after initView has set the button's visibility, so it can
            		// hide the button even for map type 100.
            		if(clazz.getGroupCreateType() == 1){ // 该创建类型的班级不能加入
            			rightBtn2.setVisibility(View.GONE);
            		}
            	}
            }
        });
        getClassInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                ToastUtils.displayTextLong(MyClassSearchAddTwoActivity.this, "发送失败：" + result.getMessage());
            }
        });
        getClassInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject)
                throws JSONException
            {
                // The parser receives the user id, the class id and the class-info DAO along with
                // the JSON.
                return JsonEntityUtils.getOneClassInfo(jsonObject, getLoginedUser().getUserId(),classId,myClazzInfoDao);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getGroupInfo.htm";

        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", classId);
        paramsMap.put("groupUserNum", "0");
        // In parent-add mode the class is looked up as the child, so membership reflects the child
        // rather than the parent.
        if(isParentAdd){
        	paramsMap.put("userId", childId);
        }else{
        	paramsMap.put("userId", getLoginedUser().getUserId());
        }
        paramsMap.put("version", "");
        paramsMap.put("osVersion", android.os.Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        getClassInfoTask.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");
    }
    /**
     * 搜索班级
     */
    private void searchClassTask(final String key)
    {
        BaseHttpTask searchTask = new BaseHttpTask(this, true);
        searchTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results results)
            {
            	// The parsed search result is cast to a list of classes; a null or empty list is
            	// handled in the else branch.
            	ArrayList<MyClazzInfo> list = (ArrayList<MyClazzInfo>)results.getObject();
                if(list != null && !list.isEmpty()){
                	// Only a single match is acted on. A QR class id is expected to find exactly
                	// one class.
                	if(list.size() == 1){
                		MyClazzInfo clazzInfo = list.get(0);
                        Intent intent = new Intent();
                    	//已加入该班级则跳转班级详情页面
                        if(clazzInfo.isHasJoined()){
                        	
                        	// For an already joined class, the detail screen receives the class id
                        	// and the serialized class. The parent flag and child id are forwarded
                        	// too, and finish() keeps this screen out of the back stack.
                        	intent.setClass(MyClassSearchAddTwoActivity.this, MyClassInfoActivity.class);
                        	intent.putExtra("class_id", clazzInfo.getClassId());
                        	Bundle bundle = new Bundle();
                        	
                        	//家长处理
            				if (isParentAdd) {
            					intent.putExtra("is_parent_add", true);
            					intent.putExtra("child_id",childId);
            				}
                        	bundle.putSerializable("object", list.get(0));
                        	intent.putExtras(bundle);
                        	startActivity(intent);
                        	finish();
                        	
                        }else{
                        	// On the QR path classId holds the same value that was passed as the
                        	// search key, so the full class info is fetched for that class.
                        	getServerClassInfo(classId);
                        }
                	}
                }else{
                	// An empty or missing result shows a toast and closes the screen, since there
                	// is nothing to display.
                	ToastUtils.displayTextShort(MyClassSearchAddTwoActivity.this, "该班级不存在或已解散");
                	finish();
                }
            }
        });
        searchTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
            	ToastUtils.displayTextLong(MyClassSearchAddTwoActivity.this, results.getMessage());
            	// A failed search also closes the screen, because on the QR path its content is
            	// still hidden.
            	finish();
            }
        });
        searchTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject)
                throws JSONException
            {
                return JsonEntityUtils.getMyClassSearchList(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/searchGroup.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The search query is the raw key; on the QR path that is the scanned class id.
        paramsMap.put("query", key);
        if(isParentAdd){
        	// As with the info request, a parent-add search runs as the child, so the joined flag
        	// in the result refers to the child.
        	paramsMap.put("userId", childId);
        }else{
        	paramsMap.put("userId", getLoginedUser().getUserId());
        }
        paramsMap.put("osVersion", android.os.Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        searchTask.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");
    }
}
