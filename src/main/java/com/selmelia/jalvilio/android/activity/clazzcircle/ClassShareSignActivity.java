package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.obnetec.bigappleui.view.tab.sw.DefaultTabHost;
import com.obnetec.bigappleui.view.tab.sw.SwTabHost;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.adapter.clazzcircle.SignItemAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils.CancelOnclickListner;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils.OkOnclickListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ClassShareSignActivity extends BaseTitle2Activity {

	@InjectView(R.id.swTabHost)
	private SwTabHost swTabHost;
	public static final String PARAM_GROUPID = "param.groupid";
	public static final String PARAM_SHAREID = "param.shareid";
	public static final String PARAM_USERID = "param.userid";
	public static final String PARAM_WORDS = "param.words";
	public static final String PARAM_PIC = "param.pics";
	public static final String PARAM_SOUND = "param.sounds";
	private TextView tab1, tab2;
	private View content1, content2;
	private Drawable par_drawable_green, stu_drawable_green, par_drawable_gray, stu_drawable_gray;

	@InjectView(R.id.signNumReceived)
	private TextView signNumReceived;
	@InjectView(R.id.signNumUnReceived)
	private TextView signNumUnReceived;
	@InjectView(R.id.empty_view)
	private RelativeLayout emptyView;
	// 家长
	private ListView parentSignNameListView;
	private SignItemAdapter parentSignItemAdapter;
	private List<SignItem> parentSignItemList = new ArrayList<>();
	private boolean parentIsAlreadyLoadSignList = false;
	private int parentReceivedNum;
	private int parentUnReceivedNum;
	@InjectView(R.id.quickBtn)
	private ImageView messageBtnGray;
	@InjectView(R.id.quickBtn2)
	private ImageView messageBtn;
	@InjectView(R.id.enterClass)
	private Button noticeMessage;
	@InjectView(R.id.layout_message)
	private RelativeLayout layoutMessage;
	@InjectView(R.id.quickBtnArea)
	private FrameLayout quickBtnArea;
	// 学生
	private ListView studentSignNameListView;
	private SignItemAdapter studentSignItemAdapter;
	private List<SignItem> studentSignItemList = new ArrayList<>();
	private boolean studentIsAlreadyLoadSignList = false;
	private int studentReceivedNum;
	private int studentUnReceivedNum;
	// 传递过来的值
	private String groupId;
	private String shareId;
	private String userId;
	private String pic;
	private String sound;
	private Drawable line;
	private String words;
	private int contentType;
	// 是否发送短信
	private int supportSendSms;
	private int isSendSms;
	public static final int TAB1_POSITION = 0;
	public static final int TAB2_POSITION = 1;
	private String[] unsignParIds;
	private String strParIds;
	private String titleMessage;
	private String uploadContent;
	private String sendContent;

	@Override
	protected TitleBarWraper initTitle() {
		return new TitleBarWraper("阅读明细", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_share_sign);

		groupId = getIntent().getStringExtra(PARAM_GROUPID);
		shareId = getIntent().getStringExtra(PARAM_SHAREID);
		userId = getIntent().getStringExtra(PARAM_USERID);
		words = getIntent().getStringExtra(PARAM_WORDS);
		pic = getIntent().getStringExtra(PARAM_PIC);
		sound = getIntent().getStringExtra(PARAM_SOUND);
		// Keeps at most the first 30 characters, so a 45-character text becomes its first 30.
		if (words.length() <= 30) {
			uploadContent = words;
		} else {
			uploadContent = words.substring(0, 30);
		}
		// contentType is 0 for text only and 1 when a picture or a sound is attached. Both the
		// preview and the send requests pass it.
		if (Validators.isEmpty(pic) && Validators.isEmpty(sound)) {
			contentType = 0;
		} else {
			contentType = 1;
		}
		initWidgit();
	}

	private void initWidgit() {
		initParent();
		initStudent();
		initSwTabHost();
	}

	/**
	 * 显示发送短信界面
	 */
	private void initMessage(int userType) {
		// The guide overlay and quick button appear only for the share's own author, when the
		// server allows SMS, and only on the parent list. The first time, the overlay blocks the
		// tabs and lists until it is dismissed. Dismissing it stores guideIsFirst so the overlay
		// is not shown again.
		if (getLoginedUser().getUserId().equals(userId) && supportSendSms == 1 && UserType.PARENT.getValue() == userType) {
			quickBtnArea.setVisibility(View.VISIBLE);
			boolean isFirst = getNoticeDB().getBooleanValue("guideIsFirst");
			if (!isFirst) {
				layoutMessage.setVisibility(View.VISIBLE);
				swTabHost.setEnabled(false);
				messageBtn.setEnabled(false);
				tab1.setEnabled(false);
				tab2.setEnabled(false);
				parentSignNameListView.setEnabled(false);
				studentSignNameListView.setEnabled(false);
			} else {
				layoutMessage.setVisibility(View.GONE);
			}
			noticeMessage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getNoticeDB().setBooleanValue("guideIsFirst", true);
					layoutMessage.setVisibility(View.GONE);
					swTabHost.setEnabled(true);
					messageBtn.setEnabled(true);
					tab1.setEnabled(true);
					tab2.setEnabled(true);
					parentSignNameListView.setEnabled(true);
					studentSignNameListView.setEnabled(true);
				}
			});
		}
		// Button listeners are attached only when some parents have not read the share. Otherwise
		// neither button reacts to taps.
		if (parentUnReceivedNum > 0) {
			// 直接显示短信可以发送的按钮
			messageBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					messageContent();
				}
			});
			messageBtnGray.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					showToastShort(titleMessage);
				}
			});
			// 0 shows the active send button and 1 shows the grey one. Any other value leaves the
			// visibility unchanged.
			if (isSendSms == 0) {
				// 显示可以发短信
				messageBtnGray.setVisibility(View.GONE);
				messageBtn.setVisibility(View.VISIBLE);
				messageBtn.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.send_message));
			} else if (isSendSms == 1) {
				// 显示不可发短信
				messageBtn.setVisibility(View.GONE);
				messageBtnGray.setVisibility(View.VISIBLE);
				messageBtnGray.setImageResource(R.drawable.not_send_message);
			}
		}

	}

	/**
	 * Asks the server for a preview first. retData[0] is the text shown in the dialog. retData[1]
	 * is stored in sendContent, which sendMessage sends, so sending must only happen after this
	 * preview succeeds.
	 */
	private void messageContent() {
		BaseHttpTask messageTask = new BaseHttpTask(ClassShareSignActivity.this, false);
		messageTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				Object[] retData = (Object[]) result.getObject();
				String previewContent = (String) retData[0]; // 显示的內容
				sendContent = (String) retData[1];
				// The count shown is parentUnReceivedNum from the last parent load.
				CommonDialogUtils.showLeft(ClassShareSignActivity.this, "下发短信人数：" + parentUnReceivedNum + "人" + "\n" + "发送内容：" + previewContent, null,
						"确定", new OkOnclickListner() {

							@Override
							public void onClick(View v, DialogInterface dialog, int which) {
								// Starts the send before closing the dialog. The result is handled
								// asynchronously by sendTask's callbacks.
								sendMessage();
								dialog.dismiss();
							}
						}, "取消", new CancelOnclickListner() {

							@Override
							public void onClick(View v, DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, "", null);
			}
		});
		messageTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(ClassShareSignActivity.this, result.getMessage());
			}
		});
		messageTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				return JsonEntityUtils.getMessageContent(jSONObject);
			}
		});
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/previewSms.json";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("groupId", groupId);
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("content", words);
		paramsMap.put("contentType", contentType + "");// 有图片或语音则为1，其他为0
		Params param3 = new Params(paramsMap);
		messageTask.execute(param1, param2, param3);
	}

	/**
	 * 发送短信
	 */
	private void sendMessage() {
		BaseHttpTask sendTask = new BaseHttpTask(ClassShareSignActivity.this, false);
		sendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				// After a successful send, the grey button replaces the active one and its tap
				// only repeats "短信已发送", so the same message is not sent twice from this screen.
				messageBtn.setVisibility(View.GONE);
				messageBtnGray.setVisibility(View.VISIBLE);
				messageBtnGray.setImageResource(R.drawable.not_send_message);
				messageBtnGray.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						ToastUtils.displayTextShort(ClassShareSignActivity.this, "短信已发送");
					}
				});
				ToastUtils.displayTextShort(ClassShareSignActivity.this, "短信已发送");
			}
		});
		sendTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// On failure the active button is restored and enabled again so the user can
				// retry.
				messageBtnGray.setVisibility(View.GONE);
				messageBtn.setVisibility(View.VISIBLE);
				messageBtn.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.send_message));
				messageBtn.setEnabled(true);
				ToastUtils.displayTextShort(ClassShareSignActivity.this, result.getMessage());
			}
		});
		sendTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				return jSONObject;
			}
		});
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/message/sendSMS4Group.json";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("groupId", groupId);
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("content", sendContent);
		paramsMap.put("contentType", contentType + "");// 图片类型
		paramsMap.put("shareId", shareId);
		paramsMap.put("targetIds", strParIds);
		Params param3 = new Params(paramsMap);
		sendTask.execute(param1, param2, param3);
	}

	private void initParent() {
		tab1 = createTabTextView("家长", new OnClickListener() {

			@Override
			public void onClick(View v) {
				swTabHost.gotoPosition(TAB1_POSITION);
				// Re-shows the quick button area that the student tab hides, under the same author
				// and SMS-support condition.
				if (getLoginedUser().getUserId().equals(userId) && supportSendSms == 1) {
					quickBtnArea.setVisibility(View.VISIBLE);
				}
			}
		});
		// Inflated without a parent because swTabHost attaches the view as tab content.
		content1 = LayoutInflater.from(this).inflate(R.layout.class_share_sign_content, null);
		parentSignNameListView = (ListView) content1.findViewById(R.id.signNameListView);
		parentSignItemAdapter = new SignItemAdapter(parentSignItemList, this);
		parentSignNameListView.setAdapter(parentSignItemAdapter);
		parentSignNameListView.setEmptyView(emptyView);
		// The list was just created and is still empty here, so the grey button is always shown
		// until data arrives.
		if (parentSignItemList.size() > 0) {
			messageBtnGray.setVisibility(View.GONE);
		} else {
			messageBtnGray.setVisibility(View.VISIBLE);
			messageBtnGray.setImageResource(R.drawable.not_send_message);
		}
	}

	private void initStudent() {
		tab2 = createTabTextView("学生", new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The quick button area applies only to parents, so it is hidden when the student
				// tab is selected.
				if (getLoginedUser().getUserId().equals(userId) && supportSendSms == 1) {
					quickBtnArea.setVisibility(View.GONE);
				}
				swTabHost.gotoPosition(TAB2_POSITION);
			}
		});
		content2 = LayoutInflater.from(this).inflate(R.layout.class_share_sign_content, null);
		studentSignNameListView = (ListView) content2.findViewById(R.id.signNameListView);
		studentSignItemAdapter = new SignItemAdapter(studentSignItemList, this);
		studentSignNameListView.setAdapter(studentSignItemAdapter);
		// Both lists share one empty view, so it reflects whichever list is visible.
		studentSignNameListView.setEmptyView(emptyView);
	}

	private void initSwTabHost() {
		swTabHost.addTabAndContent(tab1, content1);
		swTabHost.addTabAndContent(tab2, content2);
		swTabHost.setBackgroundColor(Color.parseColor("#f6f6f6"));

		par_drawable_green = SkinResourcesUtils.getDrawable(R.drawable.my_class_member_parent_1);
		// Drawables passed to setCompoundDrawables need explicit bounds. Here they are sized to
		// their intrinsic dimensions.
		par_drawable_green.setBounds(0, 0, par_drawable_green.getIntrinsicWidth(), par_drawable_green.getIntrinsicHeight());
		par_drawable_gray = getResources().getDrawable(R.drawable.my_class_member_parent_2);
		par_drawable_gray.setBounds(0, 0, par_drawable_gray.getIntrinsicWidth(), par_drawable_gray.getIntrinsicHeight());
		stu_drawable_green = SkinResourcesUtils.getDrawable(R.drawable.my_class_member_student_1);
		stu_drawable_green.setBounds(0, 0, stu_drawable_green.getIntrinsicWidth(), stu_drawable_green.getIntrinsicHeight());
		stu_drawable_gray = getResources().getDrawable(R.drawable.my_class_member_student_2);
		stu_drawable_gray.setBounds(0, 0, stu_drawable_gray.getIntrinsicWidth(), stu_drawable_gray.getIntrinsicHeight());

		swTabHost.setTabsLayoutHeight((int) getResources().getDimension(R.dimen.dimen65dp));
		swTabHost.setIndicateLayoutColor(getResources().getColor(R.color.qs_gray));
		swTabHost.setOnPositionChangeListener(new SwTabHost.OnPositionChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onPositionChange(int position) {
				switch (position) {
				case TAB1_POSITION:
					tab1.setTextColor(SkinResourcesUtils.getColor(R.color.color_onclick_before));
					tab2.setTextColor(getResources().getColor(R.color.color_hint_gray));
					tab1.setCompoundDrawables(null, par_drawable_green, null, null);
					tab2.setCompoundDrawables(null, stu_drawable_gray, null, null);
					// loadData returns early if the tab is already loaded, and refreshSignNum then
					// shows that tab's cached counts, because both tabs share the two count views.
					loadData(UserType.PARENT.getValue());
					refreshSignNum(UserType.PARENT.getValue());
					break;
				case TAB2_POSITION:
					tab1.setTextColor(getResources().getColor(R.color.color_hint_gray));
					tab2.setTextColor(SkinResourcesUtils.getColor(R.color.color_onclick_before));
					tab2.setCompoundDrawables(null, stu_drawable_green, null, null);
					tab1.setCompoundDrawables(null, par_drawable_gray, null, null);
					loadData(UserType.STUDENT.getValue());
					refreshSignNum(UserType.STUDENT.getValue());
					break;
				}

			}
		});
		// 设置tabhost
		swTabHost.setTabHost(new DefaultTabHost() {
			@Override
			public View getIndicator(Context context) {
				FrameLayout f = new FrameLayout(context);
				f.setBackgroundColor(getResources().getColor(R.color.qs_gray));
				return f;
			}

			@Override
			public View getDividerFromIndicatorToTabContents(Context context) {
				View v = new View(context);
				// A full-width divider 1 pixel high between the indicator and the tab contents.
				LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				v.setLayoutParams(vLp);
				v.setBackgroundColor(getResources().getColor(R.color.color_statistic_line));
				return v;
			}
		});

		// setup() follows adding both tabs, so tab1 and tab2 exist when the layout is built.
		// initPosition(0) then selects the parent tab.
		swTabHost.setup();
		swTabHost.initPosition(0);

	}

	private void loadData(final int userType) {
		// Each tab's list is fetched at most once. The flag is set only in resolveData after a
		// successful response, so a failed request leaves it false and reselecting the tab
		// retries.
		if ((UserType.PARENT.getValue() == userType && parentIsAlreadyLoadSignList) || (UserType.STUDENT.getValue() == userType && studentIsAlreadyLoadSignList)) {
			return;
		}

		BaseHttpTask task = new BaseHttpTask(this, false);

		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				Object[] retData = (Object[]) result.getObject();
				resolveData(retData, userType);
				refreshData(userType);
				// Runs after resolveData, so supportSendSms, isSendSms and parentUnReceivedNum
				// already hold the values from this response.
				initMessage(userType);

			}

		});

		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				ToastUtils.displayTextShort(ClassShareSignActivity.this, result.getMessage());
			}

		});

		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				return JsonEntityUtils.getClassShareSign(jSONObject, userType);
			}

		});

		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getSignList.htm";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("groupId", groupId);
		paramsMap.put("shareId", shareId);
		paramsMap.put("ownerType", String.valueOf(userType));

		Params param3 = new Params(paramsMap);

		task.execute(param1, param2, param3);
		LogUtils.info("info.out", "已经执行了");
	}

	private void resolveData(Object[] retData, int userType) {
		if (Validators.isEmpty(retData)) {
			return;
		}

		if (UserType.PARENT.getValue() == userType) {
			parentReceivedNum = (Integer) retData[0];
			parentUnReceivedNum = (Integer) retData[1];
			parentSignItemList.clear();
			parentSignItemList.addAll((List<SignItem>) retData[2]);
			sortSignItemList(parentSignItemList);
			parentIsAlreadyLoadSignList = true;
		} else if (UserType.STUDENT.getValue() == userType) {
			studentReceivedNum = (Integer) retData[0];
			studentUnReceivedNum = (Integer) retData[1];
			studentSignItemList.clear();
			studentSignItemList.addAll((List<SignItem>) retData[2]);
			sortSignItemList(studentSignItemList);
			studentIsAlreadyLoadSignList = true;
		}
		// retData layout: 0 received count, 1 unreceived count, 2 the item list, 3 supportSendSms,
		// 4 isSendSms, 5 the tab's unsigned ids, 6 the message toasted by the grey button. Indices
		// 3, 4 and 6 are shared fields; the SMS goes to parents, so only their tab's ids are kept.
		supportSendSms = (Integer) retData[3];
		isSendSms = (Integer) retData[4];
		titleMessage = (String) retData[6];
		if (UserType.PARENT.getValue() != userType) {
			return;
		}
		unsignParIds = (String[]) retData[5];
		// Joins the ids with commas and no trailing separator. For example {"a","b","c"} becomes
		// "a,b,c", and an empty array gives "". The result is sent as targetIds by sendMessage.
		int len = unsignParIds.length;
		StringBuilder stringBuilder = new StringBuilder("");
		for (int i = 0; i < len; i++) {
			stringBuilder.append(unsignParIds[i]);
			if (i < len - 1) {
				stringBuilder.append(",");
			}
		}
		strParIds = stringBuilder.toString();
		LogUtils.info("TAG", "strParIds:" + strParIds);
	}

	private void refreshData(int userType) {

		if (UserType.PARENT.getValue() == userType) {
			parentSignItemAdapter.notifyDataSetChanged();
			signNumReceived.setText(parentReceivedNum + "人");
			signNumUnReceived.setText(parentUnReceivedNum + "人");
		} else if (UserType.STUDENT.getValue() == userType) {
			studentSignItemAdapter.notifyDataSetChanged();
			signNumReceived.setText(studentReceivedNum + "人");
			signNumUnReceived.setText(studentUnReceivedNum + "人");
		}
		// The count texts were already set above. This call sets them again to the same values.
		refreshSignNum(userType);
	}

	private void refreshSignNum(int userType) {
		if (UserType.PARENT.getValue() == userType) {
			signNumReceived.setText(parentReceivedNum + "人");
			signNumUnReceived.setText(parentUnReceivedNum + "人");
		} else if (UserType.STUDENT.getValue() == userType) {
			signNumReceived.setText(studentReceivedNum + "人");
			signNumUnReceived.setText(studentUnReceivedNum + "人");
		}
	}

	private TextView createTabTextView(String text, OnClickListener l) {
		TextView tab = new TextView(this);
		tab.setBackgroundColor(Color.parseColor("#f6f6f6"));
		tab.setText(text);
		tab.setGravity(Gravity.CENTER_HORIZONTAL);
		tab.setPadding(0, (int) DisplayUtils.getPxByDp(this, 11), 0, 0);
		tab.setCompoundDrawablePadding((int) DisplayUtils.getPxByDp(this, 6));
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tab.setTextColor(getResources().getColor(R.color.color_hint_gray));
		tab.setOnClickListener(l);

		return tab;
	}

	private void sortSignItemList(List<SignItem> signItemList) {
		Collections.sort(signItemList, new Comparator<SignItem>() {

			@Override
			public int compare(SignItem lhs, SignItem rhs) {
				// Sorts in descending order of isSign, so higher values (signed) come first.
				// Collections.sort is stable, so items with the same isSign keep the order the
				// server sent them in.
				return rhs.isSign > lhs.isSign ? 1 : (rhs.isSign == lhs.isSign ? 0 : -1);
			}

		});
	}

	/**
	 * One row of the sign list. A higher isSign sorts earlier in sortSignItemList.
	 */
	public static class SignItem {
		public String name;
		public int isSign;
		public UserType userType;
		public String userId;

		public SignItem(String name, int isSign, UserType userType, String userId) {
			this.name = name;
			this.isSign = isSign;
			this.userType = userType;
			this.userId = userId;
		}

		public SignItem() {
		}
	}

}
