/*
 * Shows one child's profile to the logged-in user and lets that user edit it. The activity fetches
 * the child's details from the server, then reads the child and its classes back from the local
 * tables and fills in the avatar, name, code, relationship and class list. Name and relationship
 * edits run in other activities started for a result, and onActivityResult applies what they
 * return. Changing the avatar is a chain: a chooser opens the camera or the gallery, the image is
 * cropped into a fixed file and saved in two sizes, it is optionally pushed to cloud storage
 * (large image, then small), and uploadHead registers it with the server and updates the local
 * tables and image caches. The map type of the logged-in user and of the child (100 or not)
 * decides which editing entries stay active. A broadcast receiver reloads the class list from the
 * database while the activity lives, and unbinding removes the child locally and closes the
 * screen.
 */
package com.selmelia.jalvilio.android.activity.mychild;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.myclass.MyClassInfoActivity;
import com.selmelia.jalvilio.android.activity.myclass.MyClassSearchAddActivity;
import com.selmelia.jalvilio.android.activity.myclass.MyClassSettingActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.db.ContactClassMemberDao;
import com.selmelia.jalvilio.android.db.ContactSchoolMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.db.FriendDaoAdapter;
import com.selmelia.jalvilio.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.jalvilio.android.db.MyChildInClassDao;
import com.selmelia.jalvilio.android.db.MyChildInfoDao;
import com.selmelia.jalvilio.android.db.MyChildListDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.MyChildInClass;
import com.selmelia.jalvilio.android.entity.MyChildInfo;
import com.selmelia.jalvilio.android.entity.MyChildInfoType;
import com.selmelia.jalvilio.android.entity.MyChildList;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.ParentsType;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.ReceiverUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils.OnPopupItemClick;
import com.selmelia.jalvilio.android.view.NewProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MyChildInfoActivity extends BaseActivity {

	/**
	 * Request codes for the avatar flow. The gallery pick itself uses the literal 1, so these
	 * codes and REQUEST_NAME through REQUEST_RELATION (12-15) must stay distinct from 1 and from
	 * each other for onActivityResult to route each result correctly.
	 */
	private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;
	private static final int LOAD_IMAGE_FROM_CAMERA = 3;
	private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;

	@InjectView(R.id.rootLayout)
	private RelativeLayout rootLayout;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;
	@InjectView(R.id.viewLayout)
	private RelativeLayout viewLayout;
	@InjectView(R.id.ivChildHead)
	private ImageView ivChildHead;
	@InjectView(R.id.childHeadAreaArrow)
	private ImageView childHeadAreaArrow;
	@InjectView(R.id.childNameTv)
	private TextView childNameTv;
	@InjectView(R.id.childNameArrow)
	private ImageView childNameArrow;
	@InjectView(R.id.jalviLioCodeTv)
	private TextView jalviLioCodeTv;
	@InjectView(R.id.relationTv)
	private TextView relationTv;
	@InjectView(R.id.relationArrow)
	private ImageView relationArrow;
	@InjectView(R.id.listView)
	private ListView listView;
	@InjectView(R.id.noClassResult)
	private TextView noClassResult;
	@InjectView(R.id.childHeadArea)
	private RelativeLayout childHeadArea;
	@InjectView(R.id.childNameArea)
	private RelativeLayout childNameArea;
	@InjectView(R.id.pwdArea)
	private RelativeLayout pwdArea;
	@InjectView(R.id.subjectArea)
	private RelativeLayout relationArea;
	@InjectView(R.id.addToClassArea)
	private RelativeLayout addToClassArea;
	@InjectView(R.id.rightBtn2)
	private TextView settingBtn;
	@InjectView(R.id.jalvilio_number)
	private TextView jalvilioNumber;

	/**
	 * Read from the CHILDID extra in onCreate. It is the key for every server call, DAO query and
	 * local avatar file path, and uploadHead also sends it as the userId.
	 */
	private String childId;
	private String childName;
	/**
	 * Camera/gallery chooser, built once in initHeadPopupWindow. The head area's click shows it;
	 * the camera item dismisses it at once, and the album path dismisses it only when the gallery
	 * result returns.
	 */
	private Dialog dialog;
	/**
	 * Rebuilt on every tap of the more button. Its single item dismisses it before the
	 * confirmation dialog appears.
	 */
	private Dialog unBindChildDialog;
	/**
	 * Static, so its value outlives this activity. This class only ever sets it to true, after a
	 * successful avatar upload.
	 */
	public static boolean updateClassHeadFlag = false;
	
	/**
	 * Set by setPageData to the child record read back from the database. ClassAdapter and
	 * uploadHead dereference it, so they need setPageData to have run with a non-null child.
	 */
	private MyChildInfo golbalChildInfo;
	/**
	 * Holds the last non-empty class list shown. It is not cleared when a later list comes back
	 * empty.
	 */
	private List<MyChildInClass> golbalClazzList;
	private ClassAdapter adapter;

	private NoticeDB noticeDb;

	private NewProgressDialog progressDialog;

	private static final int REQUEST_NAME = 12;
	private static final int REQUEST_BRIEF = 13;
	private static final int REQUEST_SUBJECT = 14;
	private static final int REQUEST_RELATION = 15;

	private String groupId;
	private String schoolId;
	/**
	 * Set from the child record in setPageData and passed to the relationship chooser as the
	 * current value. When the chooser returns, onActivityResult updates golbalRelationCode and the
	 * text view.
	 */
	private String golbalRelationCode;
	private String relationName;

	/**
	 * Intent extra keys. CHILDID and CHILDNAME are read in onCreate, and CHILDNAME is also the key
	 * read from the name editor's result.
	 */
	public static final String CHILDID = "child_id";
	public static final String CHILDNAME = "child_name";
	public static final String SCHOOLID = "school_id";
	
	/**
	 * Created and registered in initReceiver and unregistered in onDestroy.
	 */
	private BroadcastReceiver refershChildClassReceiver;

	/**
	 * Static DAOs taken from DBManager once, when the class loads, and shared by every instance of
	 * this activity.
	 */
	private static MyChildInfoDao myChildInfoDao = DBManager.getMyChildInfoDao();
	private static MyChildInClassDao myChildInClassDao = DBManager.getMyChildInClassDao();
	private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();
	private static EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();

	ArrayList<String> resultCodeList = new ArrayList<String>();
	private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
	private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
	private ContactClassMemberDao contactClassMemberAdapter = DBManager.getContactClassMemberDaoAdapter();
	private ContactSchoolMemberDao contactSchoolMemberAdapter = DBManager.getContactSchoolMemberDaoAdapter();
	/**
	 * Starts from PermissionManager's answer in onCreate, then follows the onGranted/onDenied
	 * callbacks. While it is false, tapping the avatar area only shows a toast.
	 */
	private boolean hasReadPermission = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_child_info);

		hasReadPermission = PermissionManager.readExternalPermission(this);
		// Scoped to the logged-in user. Here it carries the camera output URI from the chooser to
		// onActivityResult and holds the cloud-storage switch read as "enable".
		noticeDb = new NoticeDB(MyChildInfoActivity.this, getLoginedUser().getUserId());
		progressDialog = new NewProgressDialog(this);
		// Both extras must be read before initView, which puts childName in the title and starts
		// the fetch keyed by childId.
		childId = getIntent().getStringExtra(CHILDID);
		childName = getIntent().getStringExtra(CHILDNAME);

		// 初始化views
		initView();
		// 初始化弹出框
		initHeadPopupWindow();
		// Registered last. From here on, the class-list refresh action reloads the list from the
		// local table until onDestroy unregisters the receiver.
		initReceiver();
	}

	@Override
	public void onGranted() {
		super.onGranted();
		// Grant arrives asynchronously; the avatar click handler checks this flag at click time.
		hasReadPermission = true;
	}

	@Override
	public void onDenied(String permission) {
		super.onDenied(permission);
		hasReadPermission = false;
	}

	/**
	 * 初始化views
	 */
	private void initView() {
		// Fills the app number label from the area configuration.
		jalvilioNumber.setText(AreaPackageConfig.getAppShortNumber());
		// 标题
		title.setText(childName);

		// 返回按钮
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Hands the starting intent back with RESULT_OK, so the caller receives its own
				// extras.
				setResult(Activity.RESULT_OK, getIntent());
				finish();
			}
		});

		// Hidden here and never shown by this class; its listener would pass childId under the
		// "class_id" key to the class settings screen.
		settingBtn.setVisibility(View.GONE);
		settingBtn.setText("设置");
		settingBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyChildInfoActivity.this, MyClassSettingActivity.class);
				intent.putExtra("class_id", childId);
				startActivity(intent);
			}
		});

		childHeadArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Guards run in order: permission, then network, then SD card. The first one that
				// fails shows a toast and returns without opening the chooser.
				if (!hasReadPermission) {
					ToastUtils.displayTextShort(MyChildInfoActivity.this, "没有文件读取权限，无法正常使用相册");
					return;
				}
				if (!ContextUtils.hasNetwork(MyChildInfoActivity.this)) {
					com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyChildInfoActivity.this, "请先连接Wifi或蜂窝网络");
					return;
				}
				if (!ContextUtils.hasSdCard()) {
					com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyChildInfoActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
					return;
				}
				dialog.show();

			}
		});

		childNameArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//姓名
				Intent intent = new Intent();
				intent.setClass(MyChildInfoActivity.this, MyChildModifyChildNameActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("child_name", childName);
				bundle.putString("child_id", childId);
				intent.putExtras(bundle);
				// The edited name comes back under REQUEST_NAME and updates the title and name
				// row.
				startActivityForResult(intent, REQUEST_NAME);
			}
		});

		pwdArea.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//修改密码
				Intent intent = new Intent();
				intent.setClass(MyChildInfoActivity.this, MyChildModifyChildPasswordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("child_id", childId);
				intent.putExtras(bundle);
				// Started without a result, so nothing on this screen changes when the password
				// screen returns.
				startActivity(intent);
			}
		});

		relationArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//关系
				Intent intent = new Intent();
				intent.setClass(MyChildInfoActivity.this, MyChildRelationshipChoseActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("type_val", golbalRelationCode);
				bundle.putString("type_name", relationName);
				bundle.putBoolean("modify_on_page", true);
				bundle.putString("child_id", childId);
				intent.putExtras(bundle);
				// Passes the current code and description plus modify_on_page. The chosen code
				// comes back under REQUEST_RELATION.
				startActivityForResult(intent, REQUEST_RELATION);
			}
		});

		// Hidden until setClassListShowView decides from the loaded list. Unlike the join row in
		// ClassAdapter, this entry sends child_id for every user type and adds is_parent_add only
		// for parents.
		addToClassArea.setVisibility(View.GONE);
		addToClassArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyChildInfoActivity.this, MyClassSearchAddActivity.class);
				Bundle bundle = new Bundle();
				if (getLoginedUser().getUserType() == UserType.PARENT) {
					bundle.putBoolean("is_parent_add", true);
				}
				bundle.putString("child_id", childId);
				intent.putExtras(bundle);
				startActivity(intent);

			}
		});

		rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
		// Stays hidden unless setShowView finds the logged-in user's map type is 100.
		rightBtnArea.setVisibility(View.GONE);
		rightBtnArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// names, colors and clicks are matched by index, so the single unbind entry uses
				// index 0 of each.
				String[] names = new String[] { "解绑孩子" };
				String[] colors = new String[] { "#FF3300" };
				List<OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
				clicks.add(new OnPopupItemClick() {
					public void onClick() {
						// Closes the popup before the confirmation dialog. Confirming calls
						// unBindChildTask; cancelling only dismisses.
						unBindChildDialog.dismiss();
						//要解除关联吗?
						CommonDialogUtils.show(MyChildInfoActivity.this, "确定要解绑孩子吗？", null, "确定",
								new CommonDialogUtils.OkOnclickListner() {

									@Override
									public void onClick(View view, DialogInterface dialog, int id) {
										unBindChildTask();
										dialog.dismiss();
									}
								}, "取消", new CommonDialogUtils.CancelOnclickListner() {
									@Override
									public void onClick(View view, DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								}, "", null);

					}
				});
				unBindChildDialog = PopupWindowUtils.show(MyChildInfoActivity.this, names, colors, clicks, "", null, true);
				unBindChildDialog.show();
			}
		});

		//添加内容页面
		viewLayout.setVisibility(View.GONE);

		//从服务器获取子信息数据
		getChildInfo();
	}

	/**
	 * 选择框
	 */
	private void initHeadPopupWindow() {
		// Item 0 is the camera and item 1 the album. The clicks list below must be added in the
		// same order.
		String[] names = new String[] {//
		getResources().getString(R.string.poput_pat),//
		getResources().getString(R.string.poput_pic)//
		};
		List<OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
		clicks.add(new OnPopupItemClick() {
			public void onClick() {
				// 判断是否有SDCard
				String status = Environment.getExternalStorageState();
				// Captures only when external storage is mounted. The output URI from
				// getImageFromCamera is stored in noticeDb so onActivityResult can read it back
				// through getPhotoUrl.
				if (status.equals(Environment.MEDIA_MOUNTED)) {
					result = ImageContextUtils.getImageFromCamera(MyChildInfoActivity.this, LOAD_IMAGE_FROM_CAMERA);
					noticeDb.setPhotoUrl(result.getValue().toString());
					dialog.dismiss();
				} else {
					com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyChildInfoActivity.this, "SD卡不存在");
				}
			}
		});
		// Opens the gallery with request code 1, which the first branch of onActivityResult
		// handles. The chooser is left open and is dismissed there.
		clicks.add(new OnPopupItemClick() {
			public void onClick() {
				// 请求码1：从相册选取图片
				ImageContextUtils.getMediaStoreImageForSingle(MyChildInfoActivity.this, 1);
			}
		});

		// Built once. The avatar area's click handler in initView shows it.
		dialog = PopupWindowUtils.show(MyChildInfoActivity.this, names, clicks, "", null, true);
	}

	private void initReceiver() {
		refershChildClassReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// Reads the list from the local table for this user and child, not from the
				// server, so the screen shows whatever was written there before the broadcast.
				List<MyChildInClass> childInClassList = myChildInClassDao.getAllChildClass(getLoginedUser().getUserId(),
						childId);
				setClassListShowView(childInClassList);
			};
		};
		// The sender must use this exact action string for the list to refresh.
		ReceiverUtils.registerReceiver(MyChildInfoActivity.this, refershChildClassReceiver,
				"action.refersh.my.child.classlist");
	}

	/**
	 * 获取子信息
	 */
	private void getChildInfo() {
		BaseHttpTask getChildTask = new BaseHttpTask(this, false);
		// Success ignores result's object. It reads the child and its classes back from the tables
		// whose DAOs the data callback receives, and get(0) expects at least one stored child
		// record.
		getChildTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Results result) {
				MyChildInfoType childInfoType = new MyChildInfoType();
				MyChildInfo myChildInfo = myChildInfoDao.getOneChildInfo(getLoginedUser().getUserId(), childId).get(0);
				List<MyChildInClass> myChildInClassList = myChildInClassDao.getAllChildClass(getLoginedUser().getUserId(),
						childId);

				childInfoType.setMyChildInfo(myChildInfo);
				childInfoType.setMyChildInClassList(myChildInClassList);

				// 1.设置数据
				setPageData(childInfoType);
				// 2.设置页面显示
				setShowView(childInfoType);
			}
		});
		getChildTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(Results result) {
				ToastUtils.displayTextLong(MyChildInfoActivity.this, "发送失败：" + result.getMessage());
			}
		});
		getChildTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			// Parses the response body; the logged-in user id and both DAOs are passed to the
			// parser.
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getOneChildInfo(jsonObject, getLoginedUser().getUserId(), myChildInfoDao,
						myChildInClassDao);
			}
		});

		// Execute takes three Params in order: the login ticket, the endpoint URL, then the form
		// fields.
		Params param1 = new Params(this.getLoginedUser().getTicket());
		String httpUrl = this.getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getChildDetail.htm";
		Params param2 = new Params(httpUrl);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("childId", childId);
		paramsMap.put("userId", getLoginedUser().getUserId());
		// Each request also sends the OS release and current network type alongside the ids.
		paramsMap.put("osVersion", Build.VERSION.RELEASE);
		paramsMap.put("netType", NetWorkUtils.getNetType(this));
		Params param3 = new Params(paramsMap);

		getChildTask.execute(param1, param2, param3);
		LogUtils.info("info.out", "已经执行了");
	}

	/**
	 * 为获取的数据配置页面
	 */
	private void setPageData(MyChildInfoType childInfoType) {
		// A null wrapper changes nothing. A null child still clears golbalChildInfo and still
		// refreshes the class list.
		if (childInfoType != null) {
			final MyChildInfo childInfo = childInfoType.getMyChildInfo();
			golbalChildInfo = childInfo;
			List<MyChildInClass> childInClassList = childInfoType.getMyChildInClassList();
			if (childInfo != null) {
				// An empty head URL shows the default drawable and adds no tap-to-view listener.
				if (!TextUtils.isEmpty(childInfo.getChildHead())) {
					BitmapUtils.loadImg4Url(this, ivChildHead, childInfo.getChildHead(), ImageEnums.AVATAR_SMALL_5R);
					ivChildHead.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// getChildHead is read at click time from the same object
							// golbalChildInfo points to, so after uploadHead sets a new head the
							// viewer opens the new URL.
							ActivityHelper.gotoViewImageActivity(MyChildInfoActivity.this, 2, 0,
									childInfo.getChildHead());
						}
					});
				} else {
					ivChildHead.setImageResource(R.drawable.avatar_default_round);
				}
				childNameTv.setText(childInfo.getChildName());
				jalviLioCodeTv.setText(childInfo.getJalvilioCode());
				// ParentsType.valueOfStr turns the stored relationship code into the shown
				// description, and relationName keeps the same value.
				relationTv.setText(ParentsType.valueOfStr(childInfo.getRelationship()).getDescription());
				golbalRelationCode = childInfo.getRelationship();
				relationName = ParentsType.valueOfStr(childInfo.getRelationship()).getDescription();
			}
			setClassListShowView(childInClassList);
		}
	}

	/**
	 * 根据登录用户权限与childInfo 来显示页面元素的 [显示，消失 ,点击事件]
	 * @param childInfoType
	 */
	private void setShowView(MyChildInfoType childInfoType) {
		if (childInfoType != null) {
			MyChildInfo childInfo = childInfoType.getMyChildInfo();
			if (childInfo != null) {
				viewLayout.setVisibility(View.VISIBLE);
			} else {
				//如果childInfo 为空，则显示空内容的占位界面
				viewLayout.setVisibility(View.GONE);
			}

			// 整个页面的显示权限的控制

			int loginUserType = getLoginedUser().getMapType();
			// Worked cases. If the user is 100 and the child is 100, everything stays editable and
			// the more button shows. If the user is 100 and the child is something else, the name
			// row and add-class entry lock but the relationship stays editable. If the user is not
			// 100, name and relationship lock and the more button hides. The avatar area is never
			// locked here.
			if (loginUserType != 100) {
				//子信息下所有编辑功能都不显示
				childNameArrow.setVisibility(View.GONE);
				childNameArea.setOnClickListener(null);
				childNameArea.setClickable(false);

				relationArrow.setVisibility(View.GONE);
				relationArea.setOnClickListener(null);
				relationArea.setClickable(false);
				// 班级列表管理
				addToClassArea.setVisibility(View.GONE);
				addToClassArea.setOnClickListener(null);

				rightBtnArea.setVisibility(View.GONE);
			} else {
				//当登录人的视图类型为100时，更多选项才展示出来
				rightBtnArea.setVisibility(View.VISIBLE);

				//当子信息的视图类型不是100时，则设置不可编辑
				if (childInfo.getMapType() != 100) {
					childNameArrow.setVisibility(View.GONE);
					childNameArea.setOnClickListener(null);
					childNameArea.setClickable(false);
					// 班级列表管理
					addToClassArea.setVisibility(View.GONE);
					addToClassArea.setOnClickListener(null);
				}
			}

			//设置 子信息头像、名字、关系 是否向右对齐
			setAlignRight(ivChildHead, childHeadAreaArrow);
			setAlignRight(childNameTv, childNameArrow);
			setAlignRight(relationTv, relationArrow);
		}
	}

	/**
	 * 设置 子所在班级 列表显示
	 * 1.如果子所在班级不为空，则显示班级列表
	 * 2.如果子所在班级为空，
	 *      2.1.如果登录人的视图类型不是100，显示"未关联到班级"
	 *      2.2.如果登录人的视图类型是100，显示加入班级入口
	 * @param childInClassList
	 */
	private void setClassListShowView(List<MyChildInClass> childInClassList) {
		// Resets both placeholders before choosing which one, if any, to show.
		noClassResult.setVisibility(View.GONE);
		addToClassArea.setVisibility(View.GONE);
		if (childInClassList != null && !childInClassList.isEmpty()) {
			golbalClazzList = childInClassList;
			// Builds a new adapter on every call rather than updating the old one.
			setAdapter(childInClassList);
			listView.setVisibility(View.VISIBLE);
			noClassResult.setVisibility(View.GONE);
			addToClassArea.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			int loginUserType = getLoginedUser().getMapType();
			// With no classes, a non-100 user sees the "not linked" text, while a 100 user sees
			// the add-class entry.
			if (loginUserType != 100) {
				noClassResult.setVisibility(View.VISIBLE);
				//班级列表管理
				addToClassArea.setVisibility(View.GONE);
			} else {
				noClassResult.setVisibility(View.GONE);
				//班级列表管理
				addToClassArea.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Success order matters. The child-list count is checked before removeOneChildList. If exactly
	 * one child is stored (the one being unbound), the REPORT message list is removed as well. The
	 * child row is then deleted, refresh and notification broadcasts go out, and the screen
	 * closes.
	 */
	private void unBindChildTask() {
		BaseHttpTask unBindTask = new BaseHttpTask(this, false);
		unBindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Results result) {
				if (golbalClazzList != null && !golbalClazzList.isEmpty()) {
				}
				ToastUtils.displayTextLong(MyChildInfoActivity.this, result.getMessage());

				//刷新我的子列表
				sendBroadcast(new Intent("action.refersh.my.childlist"));
				List<MyChildList> childList = myChildListDao.getAllChildList(getLoginedUser().getUserId());
				if (childList != null && childList.size() == 1) {
					//当我的子信息表大小为1时说明当前是最后一个孩子，该孩子被解除绑定之后，需要移除对应的消息列表
					homePageMsgListDaoAdapter.removeMsgListIfExists(NewMsgTypeEnum.REPORT.getValue(),
							getLoginedUser().getUserId());
				}

				myChildListDao.removeOneChildList(getLoginedUser().getUserId(), childId);

				//刷新消息列表
				Intent intent = new Intent("notification_broadcast");
				sendBroadcast(intent);

				finish();
			}
		});
		unBindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(Results result) {
				ToastUtils.displayTextLong(MyChildInfoActivity.this, result.getMessage());
			}
		});
		unBindTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				// Parses the unbind response with the same helper used for leaving a class.
				return JsonEntityUtils.getMyClassExitClass(jsonObject);
			}
		});

		Params param1 = new Params(this.getLoginedUser().getTicket());
		// Same three-parameter request shape as getChildInfo, aimed at the unbind endpoint.
		String httpUrl = this.getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/unBindChildren.htm";
		Params param2 = new Params(httpUrl);

		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("childId", childId);
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("osVersion", Build.VERSION.RELEASE);
		paramsMap.put("netType", NetWorkUtils.getNetType(this));
		Params param3 = new Params(paramsMap);

		unBindTask.execute(param1, param2, param3);
		LogUtils.info("info.out", "已经执行了");
	}
	
	/**
	 * 班级列表
	 */
	private class ViewHolder {
		TextView name;
		RelativeLayout itemLayout;
		View endLine;
	}

	/**
	 * 班级列表
	 */
	private class ClassAdapter extends BaseAdapter {

		/**
		 * setAdapter uses the one-argument constructor, so the childInfo field stays null and the
		 * row logic reads golbalChildInfo instead.
		 */
		private List<MyChildInClass> clazzList = new ArrayList<MyChildInClass>();
		private MyChildInfo childInfo;

		public ClassAdapter(List<MyChildInClass> clazzList) {
			this.clazzList = clazzList;
		}

		public ClassAdapter(List<MyChildInClass> clazzList, MyChildInfo childInfo) {
			this.clazzList = clazzList;
			this.childInfo = childInfo;
		}

		@Override
		public int getCount() {
			int loginUserType = getLoginedUser().getMapType();
			// When both map types are 100, one extra "join class" row is appended. With 2 classes
			// the count is 3: positions 0 and 1 are classes and position 2 is the join row.
			if (loginUserType == 100 && golbalChildInfo.getMapType() == 100) {
				return clazzList.size() + 1;
			} else {
				return clazzList.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Rows handle their own clicks, so the list never needs items or ids from the adapter.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row brings its holder in the tag; a new row is inflated and gets a
			// holder.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(MyChildInfoActivity.this).inflate(
						R.layout.listview_item_my_child_info, null);

				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.nameTv);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
				holder.endLine = convertView.findViewById(R.id.endLine);

				convertView.setTag(holder);
			}
			
			int loginUserType = getLoginedUser().getMapType();
			// Same test as getCount, so positions line up with the extra join row.
			if (loginUserType == 100 && golbalChildInfo.getMapType() == 100) {
				// The join row sits at index clazzList.size() and has no divider. Its bundle
				// carries is_parent_add and child_id only when the user is a parent.
				if (position == clazzList.size()) {
					holder.endLine.setVisibility(View.GONE);
					holder.name.setText("加入班级");
					holder.itemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyChildInfoActivity.this, MyClassSearchAddActivity.class);
							Bundle bundle = new Bundle();
							if (getLoginedUser().getUserType() == UserType.PARENT) {
								bundle.putBoolean("is_parent_add", true);
								bundle.putString("child_id", childId);
							}
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} else {
					// Every class row keeps its divider here, because the join row always follows.
					holder.endLine.setVisibility(View.VISIBLE);
					final MyChildInClass clazz = clazzList.get(position);
					holder.name.setText(clazz.getClassName());
					holder.itemLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(MyChildInfoActivity.this, MyClassInfoActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("class_id", clazz.getClassId());
							bundle.putString("class_name", clazz.getClassName());
							bundle.putBoolean("is_parent", true);
							bundle.putString("child_id", childId);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				}
			} else {
				// Without a join row, only the last class row drops its divider. With 3 classes,
				// position 2 hides it.
				if (position == clazzList.size() - 1) {
					holder.endLine.setVisibility(View.GONE);
				} else {
					holder.endLine.setVisibility(View.VISIBLE);
				}
				final MyChildInClass clazz = clazzList.get(position);
				holder.name.setText(clazz.getClassName());
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(MyChildInfoActivity.this, MyClassInfoActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("class_id", clazz.getClassId());
						bundle.putString("class_name", clazz.getClassName());
						bundle.putBoolean("is_parent", true);
						bundle.putString("child_id", childId);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

	}

	/**
	 * 班级列表adapter
	 */
	private void setAdapter(List<MyChildInClass> myChildInClassList) {
		// Replaces the list's adapter with one holding the given list.
		adapter = new ClassAdapter(myChildInClassList);
		listView.setAdapter(adapter);
	}

	/**
	 * Both branches align the view to the parent's right. The right margin is 35dp when the arrow
	 * shows and 15dp when it is gone, converted to pixels. The view must sit in a RelativeLayout,
	 * because its existing params are cast and changed in place.
	 */
	private void setAlignRight(View view, ImageView arrowIv) {
		if (arrowIv.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 35), 0);
		} else {
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, 0, (int) DisplayUtils.getPxByDp(this, 15), 0);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored entirely.
		if (Activity.RESULT_OK == resultCode) {

			// Parsed for every OK result, from the camera URI that the chooser stored in noticeDb.
			Uri captureResultUri =Uri.parse(noticeDb.getPhotoUrl());
			// 请求码1：相册选图返回
			if (1 == requestCode) {
				// Crops the picked image into the big head path and dismisses the chooser, which
				// the album item left open.
				ImageContextUtils.getCutImage(MyChildInfoActivity.this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM,
						ImageUtils.getChildHeadPathBig(childId));
				dialog.dismiss();
			} else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
				// Crops the captured photo into the same big head path, tagged with the camera
				// crop code.
				ImageContextUtils.getCutImage(MyChildInfoActivity.this,
						captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA,
						ImageUtils.getChildHeadPathBig(childId));
			} else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
				Bitmap bitmap = null;
				try {
					// Both crop codes decode the cropped big file, then write a 160x160 small file
					// and a 640x640 large one. The large write replaces the file just decoded,
					// because the bitmap is already in memory.
					bitmap = BitmapFactory.decodeFile(ImageUtils.getChildHeadPathBig(childId));
					if (bitmap != null) {
						// 保存图片
						Map<String, String> filePathMap = new HashMap<String, String>();
						filePathMap.put("s", ImageUtils.getChildHeadPathSmall(childId));
						filePathMap.put("l", ImageUtils.getChildHeadPathBig(childId));
						BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("s"), 160, 160);
						BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("l"), 640, 640);
					}
				} catch (Exception e) {
					LogUtils.error("error.out",e);
				}
				// 改变服务器头像
				if (bitmap != null) {
					// The progress dialog stays up until uploadHead or a failed cloud upload
					// dismisses it.
					ProgressDialogUtils.show("正在更换头像", progressDialog);
					// 判断云存储是否开启
					if (noticeDb.getNoticeState("enable")) {
						// With cloud storage enabled, the target is /upload/classhead/ plus a date
						// index and a fresh id, and upyUpload adds /l.jpg and /s.jpg under it.
						// Otherwise uploadHead type 0 posts the big file itself.
						String saveFileName = "/upload/classhead/" + DateUtils.getIndexName() + UUIDUtils.createId();
						// 把需要上传的bitmap上传到云存储
						upyUpload(ImageUtils.getChildHeadPathBig(childId), saveFileName, requestCode, true);
					} else {
						uploadHead(0, requestCode, "");
					}
				}

				if (REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
					// The camera's capture file is deleted after any camera crop, whether or not
					// decoding succeeded.
					File file = new File(captureResultUri.getPath());
					file.delete();
				}

			} else if (REQUEST_NAME == requestCode) {
				if (data != null) {
					String newName = data.getStringExtra(CHILDNAME);
					// StringUtils.equals is null-safe, so a missing extra only updates the screen
					// when the old name was not null too.
					if (!StringUtils.equals(newName, childName)) {
						childNameTv.setText(newName);
						childName = newName;
						title.setText(childName);
					}
				}
			} else if (REQUEST_RELATION == requestCode) {
				if (data != null) {
					String relationVal = data.getStringExtra("type_val");
					// Redraws the row from the returned code; the description is looked up again
					// through ParentsType.
					String relationName = ParentsType.valueOfStr(relationVal).getDescription();
					golbalRelationCode = relationVal;
					relationTv.setText(relationName);
				}
			}
		}
	}

	/**
	 * 上传头像
	 * @param fileName 路径
	 * @param sPath 保存名称
	 */
	private void upyUpload(String fileName, final String sPath, final int requestCode, final boolean again) {
		// Two-step chain. With again true, the big file goes to sPath/l.jpg; on success it calls
		// itself with the small file and again false, which goes to sPath/s.jpg. That step's
		// success passes the small file's URL to uploadHead as type 1. A failure at either step
		// dismisses the progress dialog and stops the chain.
		final String path;
		if (again) {
			path = sPath + "/l.jpg";
		} else {
			path = sPath + "/s.jpg";
		}
		Params params = new Params(fileName);
		CloudUploadTask task = new CloudUploadTask(MyChildInfoActivity.this, false, path);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Results result) {
				String url = (String) result.getObject();
				if (!again) {
					uploadHead(1, requestCode, url);
				} else {
					upyUpload(ImageUtils.getChildHeadPathSmall(childId), sPath, requestCode, false);
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(Results result) {
				ProgressDialogUtils.dismiss(handler, progressDialog, MyChildInfoActivity.this);
				com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyChildInfoActivity.this, "图片上传失败");
			}
		});
		task.execute(new Params[] { params });
	}

	/**
	 * 上传头像
	 * @param type 头像类型
	 * @param requestCode 操作类型
	 * @param picUrl 图片路径
	 */
	private void uploadHead(final int type, final int requestCode, String picUrl) {
		// The child's id is sent as userId. storeType 0 attaches the big file under fileItem, and
		// storeType 1 sends only picUrl from cloud storage.
		String userId = childId;
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/modifyPhoto.htm";
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("pic", picUrl);
		paramsMap.put("storeType", Integer.toString(type));
		paramsMap.put("ownerType", "1");

		HashMap<String, File> fileMap = new HashMap<String, File>();
		if (type == 0) {
			fileMap.put("fileItem", new File(ImageUtils.getChildHeadPathBig(childId)));
		}

		HttpUtils.uploadFile(url, paramsMap, userId, fileMap, new RequestCallBack<String>() {

			public void onSuccess(String retStr) {
				LogUtils.debug("debug.out", retStr);
				//解析返回的信息

				boolean isSuccess = false;
				String headIcon = "";
				try {
					JSONObject retObj = JSON.parseObject(retStr);
					// Success only if the "success" field is the string "1", and the new head URL
					// is taken from "message". A parse error leaves isSuccess false, which leads
					// to the failure toast.
					isSuccess = "1".equals(retObj.getString("success") );
					headIcon = retObj.getString("message");
				} catch (Exception e) {
					LogUtils.error("error.out",e);
				}
				if (isSuccess) {
					updateClassHeadFlag = true;
					com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyChildInfoActivity.this, "头像已上传");
					// The old URL is captured before it is overwritten, so its cached images can
					// be cleared below.
					String uri = golbalChildInfo.getChildHead();
					//头像本地路径
					String localFile = ImageUtils.getChildHeadPathBig(childId);
					// The new head is written to the child info, user, child list and class member
					// tables, so other screens see it.
					golbalChildInfo.setChildHead(headIcon);
					myChildInfoDao.changeOneChildHead(golbalChildInfo.getChildHead(), getLoginedUser().getUserId(), childId);
					etohUserDaoAdapter.updateUserHeadIcon(childId, headIcon);
					myChildListDao.updateOneChildHeadIcon(childId, headIcon);
					contactClassMemberAdapter.updateOneUserIcon(childId, headIcon);

					//刷新头像
					sendBroadcast(new Intent("action.refersh.childlist.head"));

					List<String> friendUserIds = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser().getUserId());
					if (friendUserIds != null && friendUserIds.size() > 0) {
						// Contact refresh is broadcast only when the child is among the user's
						// friends.
						if (friendUserIds.contains(childId)) {
							//刷新联系人列表
							sendBroadcast(new Intent("action.friend.change"));
						}
					}

					// 之前没有头像时无旧缓存可清
					if (uri != null) {
						BitmapUtils.clearByKey(uri, null);
						BitmapUtils.clearByKey(uri.replace("/s.jpg", "/l.jpg"), null);
					}
					BitmapUtils.clearByKey(golbalChildInfo.getChildHead(), null);
					// Once the local cache entry is cleared, a camera crop shows the small file
					// and an album crop the big one. For any other code, fName stays empty, that
					// file does not exist, and the image loads from the new URL. The URL is also
					// used when the chosen file is missing.
					BitmapUtils.clearByKey(localFile, new AfterClearCacheListener() {
						public void afterClearCache(int clearResult) {
							String fName = "";
							if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
								fName = ImageUtils.getChildHeadPathSmall(childId);
							} else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM) {
								fName = ImageUtils.getChildHeadPathBig(childId);
							}

							File mFile = new File(fName);
							if (mFile.exists()) {
								Bitmap bitmap = BitmapFactory.decodeFile(fName);
								ivChildHead.setImageBitmap(bitmap);
							} else {
								BitmapUtils.loadImg4Url(MyChildInfoActivity.this, ivChildHead,
										golbalChildInfo.getChildHead(), ImageEnums.AVATAR_SMALL_5R);
							}
						}
					});

				} else {
					com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyChildInfoActivity.this, "头像上传失败，请检查网络是否稳定");
				}

				// Dismissed after either outcome of a completed request.
				ProgressDialogUtils.dismiss(handler, progressDialog, MyChildInfoActivity.this);
			}

			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ProgressDialogUtils.dismiss(handler, progressDialog, MyChildInfoActivity.this);
				com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyChildInfoActivity.this, "头像上传失败");
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initReceiver so the receiver does not outlive the
		// activity.
		ReceiverUtils.unregisterReceiver(MyChildInfoActivity.this, refershChildClassReceiver);
	}

}
