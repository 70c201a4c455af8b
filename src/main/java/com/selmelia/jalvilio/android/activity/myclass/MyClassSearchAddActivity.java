/*
 * Screen for joining a class, either by searching for a class number or a head teacher's phone
 * number, or by scanning a QR code. Edits and touches on the search field switch the one button
 * between a cancel mode and a search mode, and its click handler reads the label to decide which
 * to run. A search posts the keyword and a user id to the searchGroup endpoint. One hit opens the
 * class info screen or the second join step, several hits open a picker dialog, and none shows the
 * no-result label. The parent flag and child id are read once in onCreate and passed to the scan
 * screen, the second join step and the picker.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.selmelia.jalvilio.android.entity.MyClazzInfo;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogForClassList;
import com.zbar.lib.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 加入班级：搜索
 * 
 * 获取班级，搜索班级 通过班级Id加入班级
 * 
 */

public class MyClassSearchAddActivity extends BaseActivity {

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.rootLayout)
	private RelativeLayout rootLayout;
	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.searchBtn)
	private Button searchBtn;
	@InjectView(R.id.rightBtn2)
	private TextView doneBtn;
	@InjectView(R.id.icon_search)
	private ImageView iconSearch;
	@InjectView(R.id.searchEt)
	private EditText searchEt;
	@InjectView(R.id.noResult)
	private TextView noResult;

	private String groupId;
	private String oldClassName;

	/**
	 * Stays empty unless the screen is opened in parent mode; the intent's string extra can still
	 * be null if the caller sets the flag but omits the child id.
	 */
	private String childId = "";
	/*** 是否为家长加入班级 */
	private boolean isParentAdd = false;

	/**
	 * Intent extra keys; onCreate reads ISPARENTADD and CHILDID, while the scan and join intents
	 * below spell the same keys as literals.
	 */
	public final static String GROUPID = "group_id";
	public final static String SCHOOLID = "school_id";
	public final static String CLASSNAME = "class_name";
	/*** 是否为家长加入班级 */
	public final static String ISPARENTADD = "is_parent_add";

	public final static String CHILDID = "child_id";
	/**
	 * 二维码扫描请求
	 */
	public final static int REQUEST_SCAN = 10001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_class_search_add);
		isParentAdd = getIntent().getBooleanExtra(ISPARENTADD, false);
		if (isParentAdd) {
			childId = getIntent().getStringExtra(CHILDID);
		}
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a cancelled scan or one without data does
		// nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SCAN:
				if (data != null) {
					// The scanned URL comes back under "qr_url" and is handed to the shared QR
					// handler together with the parent flag and child id, so a scan joins for the
					// same user a search would.
					String qrUrl = data.getStringExtra("qr_url");
					BaseActivityUtils.dealQRScanResult(this, getLoginedUser(), qrUrl, false, isParentAdd, childId, false);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void initView() {

		title.setText("加入班级");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightBtnArea.setVisibility(View.VISIBLE);
		// The scan icon is taken from the skin library so it follows the current skin.
		rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.scan_selector));
		rightBtnArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClassSearchAddActivity.this, CaptureActivity.class);
				intent.putExtra("is_parent_add", isParentAdd);
				intent.putExtra("child_id", childId);
				startActivityForResult(intent, REQUEST_SCAN);
			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The check is not trimmed, unlike the touch handler, so text of only spaces shows
				// "搜索"; the click then trims it to "" and shows the empty-content toast.
				if (!Validators.isEmpty(s.toString())) {
					// 当输入框不为空，按钮显示为搜索
					searchEt.setBackgroundResource(R.drawable.bg_circle_search_empty);
					iconSearch.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
					searchBtn.setText("搜索");
					searchBtn.setTextColor(SkinResourcesUtils.getColor(R.color.skin_color));
				} else {
					// 当输入框为空，按钮显示为取消
					searchEt.setBackgroundResource(R.drawable.bg_circle_search_empty);
					iconSearch.setVisibility(View.VISIBLE);
					searchBtn.setVisibility(View.VISIBLE);
					searchBtn.setText("取消");
					searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
				}
			}
		});

		// Touching the field enters search mode and picks the button label from the trimmed text;
		// returning false lets the EditText still handle the touch and take focus.
		searchEt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				searchEt.setCursorVisible(true);
				// 输入框没有内容时按钮显示为取消
				String content = searchEt.getEditableText().toString().trim();
				if (Validators.isEmpty(content)) {
					searchBtn.setText("取消");
					searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
				} else {
					searchBtn.setText("搜索");
					searchBtn.setTextColor(SkinResourcesUtils.getColor(R.color.skin_color));
				}
				searchBtn.setVisibility(View.VISIBLE);
				iconSearch.setVisibility(View.VISIBLE);
				searchEt.setBackgroundResource(R.drawable.bg_circle_search_empty);
				// 显示提示文字
				searchEt.setHint("输入班级号/班主任手机号");
				return false;
			}
		});
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSoftInputStatus(searchEt, false);
				// The mode is decided from the button's label text, so the strings set in the
				// listeners above act as state; changing a label in one place without the others
				// breaks this branch.
				if ("取消".equals(searchBtn.getText())) {
					// 取消功能
					setSoftInputStatus(searchEt, false);
					searchBtn.setVisibility(View.GONE);
					iconSearch.setVisibility(View.GONE);
					searchEt.setHint("");
					searchEt.setBackgroundResource(R.drawable.my_class_search_hint);
					searchEt.setCursorVisible(false);
					noResult.setVisibility(View.GONE);
				} else {
					String keyWord = searchEt.getText().toString().trim();
					if (!"".equals(keyWord)) {
						searchClassTask(keyWord);
					} else {
						ToastUtils.displayTextShort(MyClassSearchAddActivity.this, "搜索内容不能为空!");
					}
				}
			}
		});
		rootLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 回复原状
				searchEt.setText("");
				setSoftInputStatus(searchEt, false);
				searchBtn.setVisibility(View.GONE);
				iconSearch.setVisibility(View.GONE);
				searchEt.setBackgroundResource(R.drawable.my_class_search_hint);
				searchEt.setCursorVisible(false); // 光标由显示变为隐藏
				searchEt.setHint(""); // 隐藏提示文字
				noResult.setVisibility(View.GONE); // 隐藏无结果
			}
		});
	}

	/**
	 * 班级搜索
	 * 
	 * @param keyWord
	 */
	private void searchClassTask(String keyWord) {
		BaseHttpTask searchTask = new BaseHttpTask(this, true);

		searchTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				// The object here is the list built by dataCallback below; the cast is unchecked.
				ArrayList<MyClazzInfo> list = (ArrayList<MyClazzInfo>) result.getObject();

				if (list != null && !list.isEmpty()) {

					noResult.setVisibility(View.GONE);
					// With exactly one match the dialog is skipped: a class already joined opens
					// its info screen by class_id, and otherwise the second join step opens, with
					// the parent extras only in parent mode. Both screens get the class itself as
					// a Serializable under "object".
					if (list.size() == 1) {
						MyClazzInfo clazzInfo = list.get(0);
						Intent intent = new Intent();
						if (clazzInfo.isHasJoined()) {
							intent.setClass(MyClassSearchAddActivity.this, MyClassInfoActivity.class);
							intent.putExtra("class_id", clazzInfo.getClassId());
						} else {
							intent.setClass(MyClassSearchAddActivity.this, MyClassSearchAddTwoActivity.class);

							if (isParentAdd) {
								intent.putExtra("is_parent_add", true);
								intent.putExtra("child_id", childId);
							}

						}

						Bundle bundle = new Bundle();
						bundle.putSerializable("object", list.get(0));
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// Two or more matches go to a picker dialog.
						showSearchResult(list);
					}

				} else {
					noResult.setVisibility(View.VISIBLE);
				}

			}
		});

		searchTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(MyClassSearchAddActivity.this, result.getMessage());
			}
		});
		searchTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				// Turns the response JSON into the class list that successCallback receives.
				return JsonEntityUtils.getMyClassSearchList(jsonObject);
			}
		});

		// The task gets the ticket, the request URL and the form map as three Params in this
		// order.
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/searchGroup.htm";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("query", keyWord);

		// A parent searches on behalf of the child, so the child's id is sent as userId instead of
		// the logged-in user's.
		if (isParentAdd) {
			// 为家长端添加班级
			paramsMap.put("userId", childId);
		} else {
			paramsMap.put("userId", getLoginedUser().getUserId());
		}
		// Device OS release and current network type are sent with every search.
		paramsMap.put("osVersion", Build.VERSION.RELEASE);
		paramsMap.put("netType", NetWorkUtils.getNetType(this));

		Params param3 = new Params(paramsMap);
		searchTask.execute(param1, param2, param3);
		LogUtils.info("info.out", "已经执行了");
	}

	/*** 当搜索结果大于1时，提供一个弹框供选择 */
	private void showSearchResult(ArrayList<MyClazzInfo> searchList) {
		// 搜索结果超过1，显示对话框
		String title = "";
		// Only called with more than one match, so the count is put into the title, e.g. 3 matches
		// give "该班主任创建了3个班级，请选择您所在的班级"; an empty list would keep the title "".
		if (searchList.size() > 1) { // 选择
			title = "该班主任创建了" + searchList.size() + "个班级，请选择您所在的班级";
		} else if (searchList.size() == 1 && searchList.get(0) != null) {
			title = "请选择您所在的班级";
		}

		// Both dialog buttons only dismiss; the parent flag and child id are handed over so the
		// dialog can join on the child's behalf.
		AlterDialogForClassList.show(this, searchList, title, isParentAdd, childId, new AlterDialogForClassList.OkOnclickListener() {
			@Override
			public void onClick(View view, DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new AlterDialogForClassList.CancelOnclickListener() {
			@Override
			public void onClick(View view, DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

}
