/*
 * Shows and edits three visibility flags for the logged-in user: whether teachers, parents and
 * friends may see them. onCreate reads the user's role, hides the boxes and then calls
 * getSettingData. That method fills the boxes from a cached MobilePrivacy under "mobile_privacy"
 * plus the user id, or fetches the flags from the server and caches them first. It then calls
 * checkBox, which reveals the controls that fit the role. Each box click records the new state as
 * the box's tag and posts one flag change. Success updates the same cache entry, and failure
 * reverts the box using that tag.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.MobilePrivacy;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class MobilePrivacyActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context = this;

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.tv_teacher_tip)
	private TextView teacherTipTextView;
	@InjectView(R.id.tv_parent_tip)
	private TextView parentTipTextView;

	@InjectView(R.id.cb_teacher)
	private CheckBox teacherCheckBox;
	@InjectView(R.id.cb_parent)
	private CheckBox parentCheckBox;
	@InjectView(R.id.cb_friend)
	private CheckBox friendCheckBox;

	/**
	 * Read once in onCreate. Every role branch below tests only getValue() against 2 (logged as
	 * teacher) and 3 (logged as parent).
	 */
	private UserType userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobileprivacy);

		// Must be set before getSettingData, since both its callbacks and checkBox read userType.
		userType = getLoginedUser().getUserType();

		initWidgits();

		initEvents();

		getSettingData();
	}

	/**
	 * All three boxes start GONE, so nothing can be clicked until checkBox runs after the settings
	 * are loaded. The teacher box stays GONE for any role other than 3.
	 */
	private void initWidgits() {
		// 默认隐藏各选项，获取设置后再显示
		teacherCheckBox.setVisibility(View.GONE);
		parentCheckBox.setVisibility(View.GONE);
		friendCheckBox.setVisibility(View.GONE);

		title.setText("隐私");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initEvents() {
		teacherCheckBox.setOnClickListener(this);
		parentCheckBox.setOnClickListener(this);
		friendCheckBox.setOnClickListener(this);
	}

	/**
	 * A cache hit fills the boxes synchronously without a request. A miss starts a request, and
	 * the boxes are filled only in its success callback. If the request fails, only a toast is
	 * shown and the boxes stay hidden.
	 */
	public void getSettingData() {
		Object obj = CacheUtils.getObjectFromCache("mobile_privacy"
				+ getLoginedUser().getUserId());
		if (obj == null) {
			BaseHttpTask getPrivacyTask = new BaseHttpTask(context, true);
			getPrivacyTask
					.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
						@SuppressWarnings("unchecked")
						@Override
						public void successCallback(Results results) {
							// The result object is cast to a map keyed by the same flag names that
							// are later sent as "key" in modifySettingData.
							Map<String, Boolean> temMap = (Map<String, Boolean>) results
									.getObject();
							MobilePrivacy mobilePrivacy = new MobilePrivacy();
							// 判断角色 添加老师可见对象
							if (userType.getValue() == 2) {
								mobilePrivacy.setTeacherVisible(true);
							} else if (userType.getValue() == 3) {
								mobilePrivacy.setTeacherVisible(temMap
										.get("teacherVisible"));
							}

							mobilePrivacy.setParentVisible(temMap
									.get("parentVisible"));
							mobilePrivacy.setFriendVisible(temMap
									.get("friendVisible"));

							CacheUtils.setObjectToCache("mobile_privacy"
									+ getLoginedUser().getUserId(),
									mobilePrivacy);

							// 设置选择 默认老师已经选上
							if (userType.getValue() != 2) {
								teacherCheckBox.setChecked(temMap
										.get("teacherVisible"));
							}
							parentCheckBox.setChecked(temMap
									.get("parentVisible"));
							friendCheckBox.setChecked(temMap
									.get("friendVisible"));

							checkBox();
						}

					});
			getPrivacyTask
					.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
						@Override
						public void failCallback(Results results) {
							ToastUtils.displayTextShort(context, "获取隐私："
									+ results.getMessage());
						}
					});
			getPrivacyTask
					.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
						@Override
						public Object dataCallback(JSONObject jsonObject)
								throws JSONException {
							return JsonEntityUtils.getMobilePrivacy(jsonObject);
						}
					});

			// The ticket, URL and body are passed to execute as three positional Params, in the
			// same order used in modifySettingData.
			Params params = new Params(getLoginedUser().getTicket());
			String url = getLoginedUser().getWebsiteConfig().getEtohUrl()
					+ "/setting/privacy.htm";
			Params actionURL = new Params(url);
			Map<String, String> requestBodys = new HashMap<String, String>();
			requestBodys.put("userId", getLoginedUser().getUserId());
			Params requestBody = new Params(requestBodys);
			getPrivacyTask.execute(params, actionURL, requestBody);
		} else {
			MobilePrivacy mobilePrivacy = (MobilePrivacy) obj;
			LogUtils.debug("debug.out", "缓存信息：" + "老师 "
					+ mobilePrivacy.isTeacherVisible() + " 家长 "
					+ mobilePrivacy.isParentVisible() + " 好友 "
					+ mobilePrivacy.isFriendVisible());

			if (userType.getValue() != 2) {
				teacherCheckBox.setChecked(mobilePrivacy.isTeacherVisible());
			}
			parentCheckBox.setChecked(mobilePrivacy.isParentVisible());
			friendCheckBox.setChecked(mobilePrivacy.isFriendVisible());

			checkBox();
		}
	}

	/**
	 * key is the flag name, isChecked is the "1"/"0" string sent as "value", and isSelect is the
	 * boolean written to the cache. For example, unchecking the parent box sends key=parentVisible
	 * and value=0, and on success sets parentVisible to false in the cache.
	 */
	public void modifySettingData(final String key, final String isChecked,
			final boolean isSelect) {
		BaseHttpTask modifyPrivacyTask = new BaseHttpTask(context, false);
		modifyPrivacyTask
				.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

					@Override
					public void successCallback(Results results) {
						MobilePrivacy mobilePrivacy = (MobilePrivacy) CacheUtils
								.getObjectFromCache("mobile_privacy"
										+ getLoginedUser().getUserId());
						// The cache is patched only if an entry already exists. Without one, the
						// change reaches the server but nothing is cached.
						if (mobilePrivacy != null) {
							if ("teacherVisible".equals(key)) {
								mobilePrivacy.setTeacherVisible(isSelect);
							} else if ("parentVisible".equals(key)) {
								mobilePrivacy.setParentVisible(isSelect);
							} else if ("friendVisible".equals(key)) {
								mobilePrivacy.setFriendVisible(isSelect);
							}

							CacheUtils.setObjectToCache("mobile_privacy"
									+ getLoginedUser().getUserId(),
									mobilePrivacy);
						}
					}
				});
		modifyPrivacyTask
				.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results results) {
						ToastUtils.displayTextShort(context, "修改隐私："
								+ results.getMessage());

						// The tag holds the state right after the click, so setting its negation
						// restores the state before the click. For example, if a box is checked
						// (tag true) and the request fails, it returns to unchecked. setChecked
						// does not raise onClick, so the revert does not send another request.
						if ("teacherVisible".equals(key)) {
							teacherCheckBox
									.setChecked(!((Boolean) teacherCheckBox
											.getTag()).booleanValue());
						} else if ("parentVisible".equals(key)) {
							parentCheckBox
									.setChecked(!((Boolean) parentCheckBox
											.getTag()).booleanValue());
						} else if ("friendVisible".equals(key)) {
							friendCheckBox.setChecked(!((Boolean) friendCheckBox
									.getTag()).booleanValue());
						}
					}
				});
		// The response is passed through unchanged. The success callback ignores it and relies on
		// the captured key and isSelect.
		modifyPrivacyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject)
					throws JSONException {
				return jsonObject;
			}
		});

		Params params = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl()
				+ "/setting/modifyPrivacy.htm";
		Params actionURL = new Params(url);
		Map<String, String> requestBodys = new HashMap<String, String>();
		requestBodys.put("key", key);
		requestBodys.put("value", isChecked);
		requestBodys.put("userId", getLoginedUser().getUserId());
		Params requestBody = new Params(requestBodys);
		modifyPrivacyTask.execute(params, actionURL, requestBody);
	}

	@Override
	public void onClick(View v) {
		// The cast holds because initEvents registers this listener only on the three check boxes.
		CheckBox checkBox = (CheckBox) v;
		boolean isSelect = checkBox.isChecked();

		switch (v.getId()) {
		case R.id.cb_teacher:
			// The tag must be written before the request starts, because the failure callback
			// reads it to undo the change.
			teacherCheckBox.setTag(Boolean.valueOf(isSelect));
			if (isSelect) {
				modifySettingData("teacherVisible", "1", true);
			} else {
				modifySettingData("teacherVisible", "0", false);
			}
			break;
		case R.id.cb_parent:
			parentCheckBox.setTag(Boolean.valueOf(isSelect));
			if (isSelect) {
				modifySettingData("parentVisible", "1", true);
			} else {
				modifySettingData("parentVisible", "0", false);
			}
			break;
		case R.id.cb_friend:
			friendCheckBox.setTag(Boolean.valueOf(isSelect));
			if (isSelect) {
				modifySettingData("friendVisible", "1", true);
			} else {
				modifySettingData("friendVisible", "0", false);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Runs only after the boxes have been filled, either from the cache or from the server
	 * response. Parent and friend boxes are shown for every role, and the teacher box depends on
	 * the role.
	 */
	public void checkBox() {
		parentCheckBox.setVisibility(View.VISIBLE);
		friendCheckBox.setVisibility(View.VISIBLE);

		// 先判断用户是什么角色 再去显示和隐藏
		switch (userType.getValue()) {
		case 2:
			LogUtils.debug("debug.out", "角色:老师");

			teacherCheckBox.setVisibility(View.GONE);
			teacherTipTextView.setVisibility(View.GONE);

			// The tip texts are set even though the teacher tip was just hidden for this role.
			teacherTipTextView.setText(getResources().getString(
					R.string.teacher_teacher_tip));
			parentTipTextView.setText(getResources().getString(
					R.string.teacher_parent_tip));

			break;
		case 3:
			LogUtils.debug("debug.out", "角色:家长");
			teacherCheckBox.setVisibility(View.VISIBLE);

			teacherTipTextView.setText(getResources().getString(
					R.string.parent_teacher_tip));
			parentTipTextView.setText(getResources().getString(
					R.string.parent_parent_tip));
		// Case 3 falls through to default, which only breaks, so the fall-through changes nothing.
		default:
			break;
		}
	}
}
