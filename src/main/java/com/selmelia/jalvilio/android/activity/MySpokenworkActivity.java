/*
 * Shows a parent's or a student's spoken homework in a pull-to-refresh list, fetched page by page
 * from the family homework endpoint. onCreate sets up the empty-state views and calls initWedget,
 * which reads the intent extras and, for a parent with children, builds a child picker. common()
 * then wires the settings popup and the list's refresh and load listeners. updateMySpokenworkList,
 * the onActivityResult reload and the child picker's row click each send a request keyed by userId
 * and ticket, and merge the returned maps into the shared mySpokenworkMapList, which
 * MySpokenworkListAdapter reads on every call. The "creationTime" of the first or last item in
 * that list is sent as salt, so the list's order decides where the next page starts.
 */
package com.selmelia.jalvilio.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.FinishedStatusEnum;
import com.selmelia.jalvilio.android.enums.HomeworkStatusEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.AutoListView.OnLoadListener;
import com.selmelia.jalvilio.android.view.AutoListView.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MySpokenworkActivity extends BaseActivity {
	@InjectView(R.id.root_homework)
	private RelativeLayout rootLayout;

	@InjectView(R.id.childArea)
	private LinearLayout childArea;

	@InjectView(R.id.imageArea)
	private ImageView imageArea;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.edittext)
	private TextView editText;

	@InjectView(R.id.subjectLayout)
	private HorizontalScrollView subjectLayout;

	@InjectView(R.id.contentArea)
	private AutoListView contentArea;

	@InjectView(R.id.reportLayout)
	private RelativeLayout reportLayout;

	@InjectView(R.id.noticeContent)
	private TextView noticeContent;

	@InjectView(R.id.noticeImage)
	private ImageView noticeImage;

	@InjectView(R.id.tabArea)
	private LinearLayout tabArea;

	@InjectView(R.id.childTitle)
	private TextView childTitle;

	@InjectView(R.id.haveWork)
	private RelativeLayout haveWork;

	/**
	 * Compared with UserType.PARENT to choose between the child-picker layout and the single-user
	 * layout; 0 when the extra is absent.
	 */
	private int userType;
	/**
	 * Id whose homework is requested; starts from the intent extra and is replaced when a parent
	 * picks another child in the popup.
	 */
	private String userId;
	/**
	 * Set only on the parent path, where it is never null after initWedget; OptionsAdapter reads
	 * it, so the child popup works only on that path.
	 */
	private ArrayList<Student> students;

	private MySpokenworkListAdapter mySpokenworkListAdapter;
	private PopupWindow selectPopupWindow = null;
	private PopupWindow rightPopupWindow = null;
	/**
	 * One map per homework, with keys such as homeworkId, creationTime, fStatus and hStatus.
	 * Page-down results go to the front and page-up results to the end; the list is replaced by a
	 * new empty one when the child changes.
	 */
	private List<HashMap<String, Object>> mySpokenworkMapList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Last value of the "isModify" extra returned with result code 20.
	 */
	private boolean isModify = false;

	/**
	 * One single-entry map per student, keyed by the student's index as a string, e.g. index 2
	 * holds {"2": false}. The flag turns true once that child's list has loaded, which hides the
	 * child's notice badge.
	 */
	private ArrayList<Map<String, Boolean>> isClickList = new ArrayList<Map<String, Boolean>>();
	private ArrayList<String> childList;
	/**
	 * Written by both popup setup methods and again by OptionsAdapter.getView with a row width.
	 */
	private int popupWidth;

	/**
	 * 50dp in pixels; both popups are shown px / 2 * 3 below the top, e.g. px 150 gives 75 * 3 =
	 * 225 in integer arithmetic.
	 */
	private int px;

	/**
	 * True until the first page-down succeeds, which is when loading more is switched on.
	 */
	private boolean isFirst = true;
	/**
	 * Int extra "newWork", 0 when absent; a positive value shows the list and triggers the first
	 * fetch.
	 */
	private int newWork;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_homework);

		noticeImage.setVisibility(View.INVISIBLE);
		// 调整layout_margin
		LayoutParams params = (RelativeLayout.LayoutParams) noticeImage.getLayoutParams();
		params.setMargins(0, (int) DisplayUtils.getPxByDp(85), 0, 0);

		noticeContent.setText("没有添加孩子账号，无法接收作业。");
		noticeContent.setPadding((int) DisplayUtils.getPxByDp(30), 0, (int) DisplayUtils.getPxByDp(30), 0);

		contentArea.setNoDataHomeWorkImage("暂无作业");

		// 上拉加载不可用
		contentArea.setLoadFull(true);
		contentArea.setRefreshing(true);
		// Created before initWedget because common(), called from there, attaches this adapter to
		// the list.
		mySpokenworkListAdapter = new MySpokenworkListAdapter(this);

		// initWedget reads newWork from the intent, so the check below has to come after it.
		initWedget();
		// Nothing is fetched when the caller passed newWork as 0 or left it out. common() then
		// shows the empty view.
		if(newWork > 0){
			// 更新作业列表
			updateMySpokenworkList(EventTypeEnum.PAGE_DOWN.getValue());
		}
	}

	/**
	 * 初始化
	 */
	private void initWedget() {
		// Computed here, before either popup can be shown, because both show methods use it for
		// their offset.
		px = (int) DisplayUtils.getPxByDp(this, 50);
		subjectLayout.setVisibility(View.GONE);
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// 获取intent的数据
		Intent intent = getIntent();
		userType = intent.getIntExtra("userType", 0);
		userId = intent.getStringExtra("userId");
		newWork = intent.getIntExtra("newWork", 0);
		// Parent path: builds per-child state and the picker. Any other user type shows the
		// logged-in nickname instead.
		if (UserType.PARENT.getValue() == userType) {
			students = (ArrayList<Student>) intent.getSerializableExtra("students");
			if (students == null) {
				students = new ArrayList<Student>();
			}
		
			// One flag per student, all false at first, so every child's badge can show until that
			// child's list is loaded once.
			for (int i = 0; i < students.size(); i++) {
				Map<String, Boolean> map = new HashMap<String, Boolean>();
				map.put(String.valueOf(i), false);
				isClickList.add(map);
			}

			// The name of the student whose id equals userId is shown; with no match the text
			// keeps its layout value.
			if (!Validators.isEmpty(students)) {
				for (Student s : students) {
					if (userId.equals(s.getId())) {
						editText.setText(s.getName());
						break;
					}
				}

				childArea.setVisibility(View.VISIBLE);
				// The picker opens only with more than one child; with exactly one, the arrow
				// image is hidden and the area gets no click listener.
				if (students.size() > 1) {
					childArea.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							popupWindwShowing();
						}
					});
					initPopuWindow();
				} else {
					imageArea.setVisibility(View.GONE);
				}

				common();

			} else {
				// No children: list, empty view and picker are hidden and the notice layout is
				// shown; common() is skipped, so no listeners or settings popup are set up.
				childArea.setVisibility(View.GONE);
				contentArea.setVisibility(View.GONE);
				haveWork.setVisibility(View.GONE);
				reportLayout.setVisibility(View.VISIBLE);
			}

		} else {
			childTitle.setVisibility(View.VISIBLE);
			childTitle.setText(getLoginedUser().getNickName());

			common();
		}

	}

	/**
	 * Shared setup for both user types: the settings popup, the list's initial visibility, the
	 * adapter and the refresh and load listeners.
	 */
	private void common() {
		tabArea.setVisibility(View.VISIBLE);
		tabArea.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupWindwShowSeting();
			}
		});
		// Built here so rightPopupWindow is set before any tap on tabArea reaches
		// popupWindwShowSeting.
		initPopuWindowSeting();

		// With newWork of 0 the list starts hidden and the empty view is shown. The adapter and
		// the refresh and load listeners are attached either way.
		if(newWork == 0){
			contentArea.setVisibility(View.GONE);
			haveWork.setVisibility(View.VISIBLE);
		}else{
			contentArea.setVisibility(View.VISIBLE);
			haveWork.setVisibility(View.GONE);
		}

		contentArea.setDividerHeight(0);
		contentArea.setAdapter(mySpokenworkListAdapter);

		// 设置下拉刷新监听
		contentArea.setOnRefreshListener(new OnRefreshListener() {
			public void onRefresh() {
				updateMySpokenworkList(EventTypeEnum.PAGE_DOWN.getValue());
			}
		});

		// 设置上拉刷新监听
		contentArea.setOnLoadListener(new OnLoadListener() {
			public void onLoad() {
				updateMySpokenworkList(EventTypeEnum.PAGE_UP.getValue());
			}
		});
	}

	/**
	 * Sends one request for the current userId; the callbacks below run when the task finishes and
	 * merge results according to eventType.
	 */
	private void updateMySpokenworkList(final int eventType) {
		LoginedUser loginedUser = getLoginedUser();
		BaseHttpTask task = new BaseHttpTask(this, false);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			public void successCallback(Results result) {
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

				// Page-down inserts at index 0, e.g. existing [A, B] plus [X] gives [X, A, B], and
				// passes the whole list size. Page-up appends and passes only the new page's size.
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					mySpokenworkMapList.addAll(0, mapList);

					// 下拉刷新完成
					contentArea.onRefreshComplete();

					// The first successful page-down enables load-more, which onCreate switched
					// off.
					if (isFirst) {
						isFirst = false;
						// 可以上拉刷新
						contentArea.setLoadFull(false);
					}

					// 设置抓取的数量
					contentArea.setResultSize(mySpokenworkMapList.size());
				} else {
					mySpokenworkMapList.addAll(mapList);

					// 上拉刷新完成
					contentArea.onLoadComplete();

					// 设置抓取的数量
					contentArea.setResultSize(mapList.size());
				}
				mySpokenworkListAdapter.notifyDataSetChanged();
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			public void failCallback(Results result) {
				// Failure ends the matching indicator; a failed page-up also marks a load error on
				// the list.
				if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
					// 下拉刷新完成
					contentArea.onRefreshComplete();
				} else {
					// 上拉加载完成
					contentArea.onLoadComplete();
					contentArea.setLoadError();
				}
			}
		});
		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getMySpokenwork(jsonObject);
			}
		});
		// The task receives the ticket, the endpoint URL built from the user's website config, and
		// the form fields, in that order.
		Params param1 = new Params(getLoginedUser().getTicket());

		String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/index.htm";

		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", userId);
		paramsMap.put("ticket", loginedUser.getTicket());
		// On the first load the list is empty, so no salt or eventType is sent. Otherwise salt is
		// the first item's creationTime for page-down or the last item's for page-up, e.g. index 2
		// in a three-item list.
		if (mySpokenworkMapList != null && !mySpokenworkMapList.isEmpty()) {
			if ((eventType == EventTypeEnum.PAGE_DOWN.getValue())) {
				paramsMap.put("salt", "" + mySpokenworkMapList.get(0).get("creationTime"));
				paramsMap.put("eventType", eventType + "");
			} else {
				paramsMap.put("salt", "" + mySpokenworkMapList.get(mySpokenworkMapList.size() - 1).get("creationTime"));
				paramsMap.put("eventType", eventType + "");
			}
		}

		Params param3 = new Params(paramsMap);
		task.execute(param1, param2, param3);
	}

	/**
	 * Result code 20 with "isModify" true reloads with PAGE_DOWN, using the same request as
	 * updateMySpokenworkList. It does not touch isFirst or load-more, and a failure only ends the
	 * refresh indicator.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the extras from data, so a caller returning code 20 must supply an Intent with an
		// "isModify" extra.
		if (20 == resultCode) {
			isModify = data.getExtras().getBoolean("isModify");
			if (isModify) {

				// Fixed to PAGE_DOWN, so the salt is the first item's creationTime whenever the
				// list is non-empty.
				final int eventType = EventTypeEnum.PAGE_DOWN.getValue();
				LoginedUser loginedUser = getLoginedUser();
				BaseHttpTask task = new BaseHttpTask(this, false);
				task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					public void successCallback(Results result) {
						// 下拉刷新完成
						mySpokenworkMapList.addAll(0, (List<HashMap<String, Object>>) result.getObject());
						contentArea.onRefreshComplete();
						contentArea.setResultSize(mySpokenworkMapList.size());

						mySpokenworkListAdapter.notifyDataSetChanged();
					}
				});
				task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					public void failCallback(Results result) {
						// 下拉刷新完成
						contentArea.onRefreshComplete();
					}
				});
				task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					public Object dataCallback(JSONObject jsonObject) throws JSONException {
						return JsonEntityUtils.getMySpokenwork(jsonObject);
					}
				});
				Params param1 = new Params(getLoginedUser().getTicket());

				String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/index.htm";

				Params param2 = new Params(httpUrl);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userId", userId);
				paramsMap.put("ticket", loginedUser.getTicket());
				if (mySpokenworkMapList != null && !mySpokenworkMapList.isEmpty()) {
					if ((eventType == EventTypeEnum.PAGE_DOWN.getValue())) {
						paramsMap.put("salt", "" + mySpokenworkMapList.get(0).get("creationTime"));
						paramsMap.put("eventType", eventType + "");
					} else {
						paramsMap.put("salt",
								"" + mySpokenworkMapList.get(mySpokenworkMapList.size() - 1).get("creationTime"));
						paramsMap.put("eventType", eventType + "");
					}
				}

				Params param3 = new Params(paramsMap);
				task.execute(param1, param2, param3);
			}
		}

		// Called for every result code, whether or not a reload started.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 显示选择孩子的弹出框
	 */
	public void popupWindwShowing() {
		// Reachable only when the parent has more than one child, since only then is the listener
		// set and selectPopupWindow built.
		selectPopupWindow.showAtLocation(rootLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20, px / 2 * 3);
	}

	/**
	 * Builds the child picker: width is two fifths of the display, e.g. 1080 gives 432. It is
	 * focusable, and with outside touch and a background set, a tap outside dismisses it.
	 */
	@SuppressWarnings("deprecation")
	private void initPopuWindow() {

		LayoutInflater mLayoutInflater = this.getLayoutInflater();
		View view = mLayoutInflater.inflate(R.layout.option, null);

		ListView listView = (ListView) view.findViewById(R.id.listOption);
		listView.setBackgroundColor(this.getResources().getColor(R.color.color_gray_f9606060));
		Drawable drawable = this.getResources().getDrawable(R.drawable.head_line);
		listView.setDivider(drawable);
		OptionsAdapter optionsAdapter = new OptionsAdapter(this);
		listView.setAdapter(optionsAdapter);

		popupWidth = this.getWindowManager().getDefaultDisplay().getWidth() * 2 / 5;
		selectPopupWindow = new PopupWindow(listView, popupWidth, LayoutParams.WRAP_CONTENT, true);
		selectPopupWindow.setOutsideTouchable(true);
		selectPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.color_transparent));

	}

	/**
	 * Builds the settings popup at one third of the display width, e.g. 1080 gives 360, with the
	 * same dismissal setup as the child picker.
	 */
	private void initPopuWindowSeting() {
		LayoutInflater layoutInflater = this.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.right_option, null);
		ListView vListView = (ListView) view.findViewById(R.id.rightOption);
		vListView.setBackgroundColor(this.getResources().getColor(R.color.color_gray_f9606060));
		Drawable drawable = this.getResources().getDrawable(R.drawable.head_line);
		vListView.setDivider(drawable);
		OptionSetAdapter optionSetAdapter = new OptionSetAdapter(this);

		popupWidth = this.getWindowManager().getDefaultDisplay().getWidth() / 3;
		vListView.setAdapter(optionSetAdapter);
		rightPopupWindow = new PopupWindow(vListView, popupWidth, LayoutParams.WRAP_CONTENT, true);
		rightPopupWindow.setOutsideTouchable(true);
		rightPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.color.color_transparent));
	}

	/**
	 * Right-aligned, 15px in from the right edge, at the same height as the child picker.
	 */
	public void popupWindwShowSeting() {
		rightPopupWindow.showAtLocation(rootLayout, Gravity.TOP | Gravity.RIGHT, 15, px / 2 * 3);
	}

	/**
	 * Closes only the child picker; OptionsAdapter rows call it on click.
	 */
	public void dismiss() {
		selectPopupWindow.dismiss();
	}

	/**
	 * 作业列表
	 */
	private class MySpokenworkListAdapter extends BaseAdapter {
		/**
		 * Inflates the rows through this context rather than through the activity directly.
		 */
		private final Context context;
		/**
		 * Last row view returned for each position: appended when the position equals the current
		 * size, otherwise the entry at that position is replaced.
		 */
		private final List<View> viewList = new ArrayList<View>();

		public MySpokenworkListAdapter(Context context) {
			this.context = context;
		}

		/**
		 * Reads the field on each call, so a replaced list is picked up on the next
		 * notifyDataSetChanged.
		 */
		public int getCount() {
			return mySpokenworkMapList != null ? mySpokenworkMapList.size() : 0;
		}

		public Object getItem(int position) {
			return mySpokenworkMapList.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Views are looked up once per inflated row and kept in the tag; recycled rows reuse
			// them.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.inbox_my_homework, null);

				viewHolder.startTime = (TextView) convertView.findViewById(R.id.startTime);
				viewHolder.teacherImage = (ImageView) convertView.findViewById(R.id.teacherImage);
				viewHolder.teacherName = (TextView) convertView.findViewById(R.id.teacherName);
				viewHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
				viewHolder.comStatus = (TextView) convertView.findViewById(R.id.comStatus);
				viewHolder.workTitle = (TextView) convertView.findViewById(R.id.workTitle);
				viewHolder.imagePic = (ImageView) convertView.findViewById(R.id.imagePic);
				viewHolder.workDec = (TextView) convertView.findViewById(R.id.workDec);
				viewHolder.workBtn = (Button) convertView.findViewById(R.id.workBtn);
				viewHolder.seeBtn = (Button) convertView.findViewById(R.id.seeBtn);
				viewHolder.pkBtn = (Button) convertView.findViewById(R.id.pkBtn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewList.size() == position) {
				viewList.add(convertView);
			} else {
				viewList.set(position, convertView);
			}
			final Map<String, Object> map = mySpokenworkMapList.get(position);
			final String homeworkId = (String) map.get("homeworkId");
			final String groupId = (String) map.get("groupId");
			final String homeworkName = (String) map.get("homeworkName");
			final String endTime = (String) map.get("endTime");
			String startTime = (String) map.get("teacherSrartTime");
			// Drops the last three characters of "teacherSrartTime", e.g. a 19-character value
			// becomes 16 characters.
			viewHolder.startTime.setText(startTime.substring(0, startTime.length() - 3));
			BitmapUtils.loadImg4Url(MySpokenworkActivity.this, viewHolder.teacherImage,
					(String) map.get("avatarUrl"), ImageEnums.AVATAR_SMALL);
			viewHolder.teacherName.setText((String) (map.get("teacherName")));
			viewHolder.groupName.setText("布置给" + map.get("groupName"));

			// Starts at the current time; "teacherEndTime" is parsed with the yyyy-MM-dd HH:mm
			// pattern, and on a ParseException the trace is printed and date keeps this value.
			Date date = new Date();

			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				date = formatter.parse((String) map.get("teacherEndTime"));
			} catch (ParseException e) {
				e.printStackTrace();
			}

			String fStatus = (String) map.get("fStatus");
			String hStatus = (String) map.get("hStatus");
			// Badge: a completed fStatus shows the complete image; otherwise a passed end time
			// shows the not-complete image; otherwise the badge is hidden.
			if (("" + FinishedStatusEnum.YWC.getValue()).equals(fStatus)) {
				viewHolder.comStatus.setVisibility(View.VISIBLE);
				viewHolder.comStatus.setBackgroundResource(R.drawable.bandage_complete);

			} else if (date.before(new Date())) {
				viewHolder.comStatus.setVisibility(View.VISIBLE);
				viewHolder.comStatus.setBackgroundResource(R.drawable.bandage_complete_no);
			} else {
				viewHolder.comStatus.setVisibility(View.GONE);
			}
			viewHolder.workTitle.setText(homeworkName);

			// A row is open when hStatus equals TASK_NOW and its end time has not passed. Open and
			// completed shows the score in green; open and unfinished shows the watch icon and
			// deadline. Closed rows show the score only when completed.
			if (("" + HomeworkStatusEnum.TASK_NOW.getValue()).equals(hStatus) && !(date.before(new Date()))) {
				if (("" + FinishedStatusEnum.YWC.getValue()).equals(fStatus)) {
					// 已完成
					viewHolder.imagePic.setVisibility(View.GONE);
					viewHolder.workDec.setVisibility(View.VISIBLE);
					viewHolder.workDec.setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
					viewHolder.workDec.setText((String) map.get("totalScore") + "分");

				} else {
					viewHolder.imagePic.setVisibility(View.VISIBLE);
					viewHolder.imagePic.setBackgroundResource(R.drawable.icon_watch);
					viewHolder.workDec.setVisibility(View.VISIBLE);
					viewHolder.workDec.setText("截止到" + endTime);
					viewHolder.workDec
							.setTextColor(MySpokenworkActivity.this.getResources().getColor(R.color.color_main_text1));
				}
			} else {
				if (("" + FinishedStatusEnum.YWC.getValue()).equals(fStatus)) {
					viewHolder.imagePic.setVisibility(View.GONE);
					viewHolder.workDec.setVisibility(View.VISIBLE);
					viewHolder.workDec.setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
					viewHolder.workDec.setText((String) map.get("totalScore") + "分");
				} else {
					viewHolder.imagePic.setVisibility(View.GONE);
					viewHolder.workDec.setVisibility(View.GONE);
				}
			}
			// workBtn is hidden on every row; only seeBtn or pkBtn is used.
			viewHolder.workBtn.setVisibility(View.INVISIBLE);

			// Same open test as above. Listeners are set on every call, so a recycled row always
			// carries the current row's ids.
			if (("" + HomeworkStatusEnum.TASK_NOW.getValue()).equals(hStatus) && !(date.before(new Date()))) {
				viewHolder.seeBtn.setVisibility(View.GONE);
				viewHolder.pkBtn.setVisibility(View.VISIBLE);
				viewHolder.pkBtn.setText("开始挑战");
				viewHolder.pkBtn.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(MySpokenworkActivity.this, SpokenRankingActivity.class);
						intent.putExtra("homeworkId", homeworkId);
						intent.putExtra("groupId", groupId);
						intent.putExtra("userId", userId);
						intent.putExtra("endTime", "截止到" + endTime);
						intent.putExtra("homeworkName", homeworkName);
						intent.putExtra("isShowChallenger", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// Opened for a result; onActivityResult reloads the list when this comes
						// back with code 20 and "isModify" true.
						MySpokenworkActivity.this.startActivityForResult(intent, 100);
					}
				});
			} else {
				viewHolder.seeBtn.setVisibility(View.VISIBLE);
				viewHolder.pkBtn.setVisibility(View.INVISIBLE);
				viewHolder.seeBtn.setText("查看排行");
				viewHolder.seeBtn.setOnClickListener(new android.view.View.OnClickListener() {
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(MySpokenworkActivity.this, SpokenRankingActivity.class);
						intent.putExtra("homeworkId", homeworkId);
						intent.putExtra("groupId", groupId);
						intent.putExtra("userId", userId);
						intent.putExtra("endTime", "已结束");
						intent.putExtra("homeworkName", homeworkName);
						intent.putExtra("isShowChallenger", false);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						// Closed rows open the ranking without a result, with the challenger view
						// off and "已结束" as the end text.
						MySpokenworkActivity.this.startActivity(intent);
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Holds the row's views, found once when the row is inflated.
	 */
	private class ViewHolder {
		TextView startTime;
		ImageView teacherImage;
		TextView teacherName;
		TextView groupName;
		TextView comStatus;
		TextView workTitle;
		ImageView imagePic;
		TextView workDec;
		Button workBtn;
		Button seeBtn;
		Button pkBtn;
	}

	/**
	 * Settings popup with a single item whose click opens the report screen for the current
	 * userId.
	 */
	private class OptionSetAdapter extends BaseAdapter {
		private final Context context;

		public OptionSetAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderRightOption viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolderRightOption();
				convertView = LayoutInflater.from(context).inflate(R.layout.right_option_item, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.right_item_text);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderRightOption) convertView.getTag();
			}
			// Position 0 is the only row, given the count of 1 above.
			if (position == 0) {
				viewHolder.textView.setText(MySpokenworkActivity.this.getResources().getString(R.string.cheng_ji_dan));
			}

			viewHolder.textView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// The popup is dismissed before the report screen starts.
					rightPopupWindow.dismiss();
					Intent intent = new Intent();
					if (position == 0) {
						intent.setClass(MySpokenworkActivity.this, MySpokenworkReportActivity.class);
						intent.putExtra("userId", userId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						MySpokenworkActivity.this.startActivity(intent);
					}

				}
			});
			return convertView;
		}

	}

	private static class ViewHolderRightOption {
		TextView textView;
	}

	/**
	 * One row per student; it reads students, so it is built only on the parent path with more
	 * than one child.
	 */
	private class OptionsAdapter extends BaseAdapter {
		private final Context context;

		public OptionsAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return students.size();
		}

		public Object getItem(int position) {
			return students.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderOption viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolderOption();
				convertView = LayoutInflater.from(context).inflate(R.layout.option_item, null);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);
				viewHolder.countImg = (Button) convertView.findViewById(R.id.countImg);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderOption) convertView.getTag();
			}

			viewHolder.textView.setText(students.get(position).getName());

			// The badge is updated only when the notice count is non-empty; for an empty count,
			// visibility stays as inflated or as a recycled row left it.
			if (!StringUtils.isEmpty(students.get(position).getNoticeNum())) {
				int noticeNum = Integer.parseInt(students.get(position).getNoticeNum());

				// Shown while the count is positive and the child has not been loaded yet; counts
				// above 99 show "99+", e.g. 150 shows "99+" and 7 shows "7".
				if (noticeNum > 0 && !isClickList.get(position).get(String.valueOf(position))) {
					viewHolder.countImg.setVisibility(View.VISIBLE);
					if (noticeNum > 99) {
						viewHolder.countImg.setText("99+");
					} else {
						viewHolder.countImg.setText("" + noticeNum);
					}
				} else {
					viewHolder.countImg.setVisibility(View.GONE);
				}
			}

			// Switches child: the popup closes, userId changes, and an empty list is shown at
			// once. Because the new list is empty, no salt is sent, so the server's first page for
			// that child is requested.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dismiss();
					editText.setText(students.get(position).getName());
					userId = students.get(position).getId();
					mySpokenworkMapList = new ArrayList<HashMap<String, Object>>();
					mySpokenworkListAdapter.notifyDataSetChanged();
					final int eventType = EventTypeEnum.PAGE_DOWN.getValue();
					final LoginedUser loginedUser = getLoginedUser();
					BaseHttpTask task = new BaseHttpTask(MySpokenworkActivity.this, false);
					task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						public void successCallback(Results result) {
							// Marks this child as loaded so its badge is hidden the next time the
							// popup draws this row.
							isClickList.get(position).put(String.valueOf(position), true); // 加载完设置isClick=true

							mySpokenworkMapList.addAll(0, (List<HashMap<String, Object>>) result.getObject());

							// An empty result shows the empty view; otherwise the list is shown
							// and refreshed.
							if (Validators.isEmpty(mySpokenworkMapList)) {
								contentArea.setVisibility(View.GONE);
								haveWork.setVisibility(View.VISIBLE);
							} else {
								contentArea.setVisibility(View.VISIBLE);
								haveWork.setVisibility(View.GONE);

								// 下拉刷新完成
								contentArea.onRefreshComplete();
								contentArea.setResultSize(mySpokenworkMapList.size());

								mySpokenworkListAdapter.notifyDataSetChanged();
							}
						}
					});
					task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						public void failCallback(Results result) {
							// Failure only shows a toast; the list stays empty.
							ToastUtils.displayTextShort(MySpokenworkActivity.this, "请求失败，请重试！");
						}
					});
					task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
						public Object dataCallback(JSONObject jsonObject) throws JSONException {
							return JsonEntityUtils.getMySpokenwork(jsonObject);
						}
					});
					Params param1 = new Params(getLoginedUser().getTicket());

					String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/index.htm";

					Params param2 = new Params(httpUrl);
					HashMap<String, String> paramsMap = new HashMap<String, String>();
					paramsMap.put("userId", userId);
					paramsMap.put("ticket", loginedUser.getTicket());
					if (mySpokenworkMapList != null && !mySpokenworkMapList.isEmpty()) {
						if ((eventType == EventTypeEnum.PAGE_DOWN.getValue())) {
							paramsMap.put("salt", "" + mySpokenworkMapList.get(0).get("creationTime"));
							paramsMap.put("eventType", eventType + "");
						} else {
							paramsMap.put("salt", ""
									+ mySpokenworkMapList.get(mySpokenworkMapList.size() - 1).get("creationTime"));
							paramsMap.put("eventType", eventType + "");
						}
					}

					Params param3 = new Params(paramsMap);
					task.execute(param1, param2, param3);

				}
			});
			// getWidth gives the laid-out width, which is 0 for a row that has not been laid out
			// yet.
			popupWidth = convertView.getWidth();
			return convertView;
		}

	}

	private static class ViewHolderOption {
		TextView textView;
		Button countImg;
	}
}
