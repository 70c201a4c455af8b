package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.notice.NoticeActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UpdateModel;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.DeviceUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.UpgradeProgressBarUtils;
import com.selmelia.jalvilio.android.util.JalvilioUpgradeDialogUtils;

import java.util.HashMap;
import java.util.Map;

/**
 *关于微课
 */
public class AboutJalvilioActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.update_area)
	private RelativeLayout updateLayout;

	@InjectView(R.id.official_notice_area)
	private RelativeLayout officialNotice;

	@InjectView(R.id.call_area)
	private RelativeLayout callLayout;

	@InjectView(R.id.imageView1)
	private ImageView logo;

	@InjectView(R.id.version_introduce_area)
	private RelativeLayout versionIntroduce;

	@InjectView(R.id.textView1)
	private TextView textView;// 版权信息

	@InjectView(R.id.version)
	private TextView version;// 当前版本号

	@InjectView(R.id.update_tip)
	private TextView updateTip;// 更新提示

	@InjectView(R.id.call)
	private TextView callTextView;

	@InjectView(R.id.user_agreement)
	private TextView userAgreement;

	/**
	 * Holds the most recently parsed server version info; it is null until a successful response
	 * arrives and stays null if parsing yields nothing.
	 */
	private UpdateModel updateModel;
	// 记录当前版本是否可更新
	private boolean isNeedUpdate = false;
	/**
	 * Stays true until the first successful response has been handled, which is why the automatic
	 * check on open shows neither a dialog nor a toast.
	 */
	private boolean isFirst = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_jalvilio);

		// This must be set before initViews, because initViews starts the first check through
		// performClick.
		isFirst = true;
		initViews();
	}

	// 初始化界面
	private void initViews() {
		title.setVisibility(View.VISIBLE);// 设置标题
		title.setText("关于" + AreaPackageConfig.getCurrentEnum().getNameValue());

		logo.setImageResource(AreaPackageConfig.getAboutLogo(this));
		
		version.setText("V" + DeviceUtils.getAppVersion(this));// 版本
		textView.setText(AreaPackageConfig.getCopyRight());// 版权所有
		callTextView.setText(AreaPackageConfig.getCallPhone());

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutJalvilioActivity.this.finish();
			}
		});
		updateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getUpdateData();// 获取版本更新数据
			}
		});
		// performClick calls the listener registered just above straight away, so the check starts
		// while the screen is being built; if the listener were set after this line, nothing would
		// run.
		updateLayout.performClick();// 模拟点击事件（即打开界面就执行更新检查任务）

		officialNotice.setOnClickListener(new View.OnClickListener() {// 进入通知界面

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutJalvilioActivity.this, NoticeActivity.class);
				startActivity(intent);
			}
		});

		versionIntroduce.setOnClickListener(new View.OnClickListener() {// 版本介绍，目前仅提示

			@Override
			public void onClick(View v) {
				ToastUtils.displayTextShort(AboutJalvilioActivity.this, "版本介绍接webView");

			}
		});

		callLayout.setOnClickListener(new View.OnClickListener() {// 拨打

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number already filled in rather than
				// placing the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + AreaPackageConfig.getCallPhone()));
				startActivity(intent);

			}
		});
		
		userAgreement.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getLoginedUser().getWebsiteConfig().getEtohUrl();
				CommonWebViewActivity.showWebViewPageByUrl(AboutJalvilioActivity.this, AreaPackageConfig.getProtocolUrl() , null, true, false, false);
			}
		});
	}

	// 获取更新数据
	private void getUpdateData() {
		// When there is no network, only a toast is shown; neither the tip nor isFirst changes, so
		// a later check can still count as the first one.
		if (!ContextUtils.hasNetwork(this)) {
			ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
		} else {
			updateTip.setVisibility(View.VISIBLE);
			updateTip.setText("正在加载");

			// 获取网络获取版本更新数据
			BaseHttpTask httpUpdateTask = new BaseHttpTask(this, false);
			httpUpdateTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@Override
				public void successCallback(Results result) {
					updateModel = (UpdateModel) result.getObject();
					if (updateModel != null) {
						// For example, server innerVerNo 25 against installed version code 23
						// gives true. If the model is null, isNeedUpdate keeps whatever value the
						// previous response left.
						isNeedUpdate = updateModel.getInnerVerNo() > DeviceUtils.getAppVersionCode(AboutJalvilioActivity.this);// 检查是否有新版本
					}

					if (isNeedUpdate) {// 有新版本
						updateTip.setText(getResources().getString(R.string.update_enable));
						updateTip.setTextColor(Color.parseColor("#FF0000"));
						// The dialog appears only for checks after the first successful one, and
						// only when a model was parsed.
						if (!isFirst) {
							if (updateModel != null) {
								showUpdateDialog();
							} 
						} else {
							isFirst = false;
						}
					} else {// 当前已是最新版本
						updateTip.setText(getResources().getString(R.string.update_disable));
						updateTip.setTextColor(Color.parseColor("#c6c6c6"));
						if (!isFirst) {
							ToastUtils.displayTextShort(AboutJalvilioActivity.this, "当前已是最新版本");
						} else {
							isFirst = false;
						}
					}
				}
			});
			httpUpdateTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
				@Override
				public void failCallback(Results result) {
					// Failure leaves isFirst untouched, so the next successful response is still
					// handled quietly as the first one.
					updateTip.setVisibility(View.GONE);
					isNeedUpdate = false;
				}
			});
			httpUpdateTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
				@Override
				public Object dataCallback(JSONObject jsonObject) throws JSONException {
					// The success callback casts result.getObject() to UpdateModel, so the object
					// built here is expected to be one.
					return JsonEntityUtils.dealWithVersionUpdate(jsonObject, getApplicationContext());
				}
			});
			Params p1 = new Params(getLoginedUser().getTicket());
			String url = getLoginedUser().getWebsiteConfig().getEtohUrl()  + "/getVerInfo.htm";
			Params p2 = new Params(url);
			Map<String, String> params = new HashMap<String, String>();
			params.put("text", AreaPackageConfig.getUpdateString());
			params.put("mapType", getLoginedUser().getMapType() + "");
			Params p3 = new Params(params);
			// The task receives, in this order, the user's ticket, the full URL ending in
			// /getVerInfo.htm, and the form fields text and mapType.
			httpUpdateTask.execute(p1, p2, p3);
		}
	}

	/**
	 * The caller checks that updateModel is non-null first. The model's own isNeedUpdate() decides
	 * whether the upgrade is compulsory, which is separate from the activity field of the same
	 * name.
	 */
	private void showUpdateDialog() {
		String versionName = updateModel.getVersionNo();
		String content = updateModel.getContent();
		final String downUrl = updateModel.getDownloadUrl();
		boolean isUpdateCompulsory = updateModel.isNeedUpdate();
		JalvilioUpgradeDialogUtils.show(this, versionName, content, isUpdateCompulsory, new JalvilioUpgradeDialogUtils.OkOnclickListner() {

			@Override
			public void onClick(View view, DialogInterface dialog, int which) {
				dialog.dismiss();

				// The package is downloaded to a fixed file name under Constants.UPDATE_APK_PATH,
				// with the progress dialog's cancel button just dismissing it.
				UpgradeProgressBarUtils.show(AboutJalvilioActivity.this, downUrl, Constants.UPDATE_APK_PATH + "jalvilio-android.apk",
						new UpgradeProgressBarUtils.CancelOnclickListner() {

							@Override
							public void onClick(View view, DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, false);

			}
		}, new JalvilioUpgradeDialogUtils.CancelOnclickListner() {

			@Override
			public void onClick(View view, DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
}
