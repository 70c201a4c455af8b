/*
 * Acts as the launch screen: it picks which screen opens next, shows optional start-page images,
 * then opens that screen. onCreate requests storage permissions, and init runs once they are
 * granted, or at once below Android 6.0. initData then stores the target in className, based on
 * the saved login user and on the stored versus current app version code. About 100 ms later
 * getStartDataUrl shows a dated start image with a countdown skip button, and loadSchoolUrl may
 * lay a school image over it. Jumps go through jumpActivity, which waits and then calls
 * _gotoActivity to start the chosen screen and finish this one.
 */
package com.selmelia.jalvilio.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.activity.BaseActivity2;
import com.selmelia.jalvilio.android.activity.GatewayActivity;
import com.selmelia.jalvilio.android.activity.LoginActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.db.SchoolLaunchDao;
import com.selmelia.jalvilio.android.db.StartDataDaoAdapter;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.StartData;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.LoginModel;
import com.selmelia.jalvilio.android.model.SchoolLaunchModel;
import com.selmelia.jalvilio.android.model.user.UserModel;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.tabfragment.XSYYActivity;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.DeviceUtil;
import com.selmelia.jalvilio.android.util.DeviceUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.SyncImageLoader;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.UpdateWork;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.view.CountDownProgressView;

import java.util.Date;

import org.jsoup.helper.StringUtil;

public class Main extends BaseActivity2
{

	private static final String TAG = Main.class.getSimpleName();

	/**
	 * Wait before jumping when neither a dated nor a school image was shown, so the default
	 * background stays on screen for 3 s.
	 */
	private static final int KEEP_TIME_MILLIS = 3000;

	/**
	 * Target screen set by initData, but reLogin's worker thread may overwrite it after the login
	 * finishes; volatile makes that write visible to the main thread when it reads the field
	 * later.
	 */
	private volatile Class<?> className;

	private StartDataDaoAdapter startDataDaoAdapter = DBManager.getStartDataDaoAdapter();
	private SchoolLaunchDao schoolLaunchDao = DBManager.getSchoolLaunchDao();

	private PreferenceModel preferenceModel;

	@InjectView(R.id.aboveImage)
	private ImageView aboveImage;
	@InjectView(R.id.belowImage)
	private ImageView belowImage;
	@InjectView(R.id.skipBtn)
	private CountDownProgressView skipBtn;

	private String selectedRegion;
	private String appName = "";
	/**
	 * Set in onCreate and in onRequestPermissionsResult; init runs only when it is true, except
	 * below API 23, where init runs regardless.
	 */
	private boolean isPermissionOK; //权限是否已获取

	private Handler handler = new Handler();
	/**
	 * Pending main-thread jump, used only in reLogin mode; it is kept so a newer jump can remove
	 * an older queued one.
	 */
	private Runnable jumpRunnable;
	/**
	 * Delay thread used in the normal mode; starting a new jump interrupts the previous thread.
	 */
	private Thread thread;

	/**
	 * Becomes true once reLogin starts a background login; jumpActivity then uses the handler,
	 * whose runnable can read className at run time.
	 */
	private boolean reLogin = false;

	/**
	 * School start-image URL found by getStartDataUrl; when it is empty, no school image is shown.
	 */
	private String schoolUrl = "";
	/**
	 * True when the region's user has a username and auto-login on; loadSchoolUrl needs it before
	 * it shows the school image.
	 */
	private boolean isLogin = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Navigation bar is hidden before the layout is set.
		initNavigationBar();
		setContentView(R.layout.main);

		// Area display name, used in the permission-refused messages.
		appName = AreaPackageConfig.getCurrentEnum().getNameValue();

		//申请权限
		isPermissionOK = PermissionManager.requestNecessaryPermission(this);

		// If permissions are not granted yet, the system result arrives later in
		// onRequestPermissionsResult, which calls init there.
		if (isPermissionOK)
		{
			init();

		}
		else
		{
			//6.0以下，说明AndroidManifest文件中读写权限声明正常，直接进入处理，不用申请权限
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				init();
			}
		}

	}

	/**
	 * 获取权限结果回调
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults)
	{
		// Only the multi-permission request is checked; for any other code, the init check below
		// uses isPermissionOK as it already stands.
		if (requestCode == PermissionManager.REQUEST_MULTI_PERMISSION)
		{

			// Success is assumed first and cleared if either storage permission was refused.
			isPermissionOK = true;

			//如果请求被取消
			if (permissions == null || permissions.length == 0)
			{
				// Returning here skips both init and the super call below.
				return;
			}

			//逐个判断是否有未获取到的权限
			for (int i = 0; i < permissions.length; i++)
			{

				//用户是否拒绝“不再询问”，弹出询问框，直达应用权限设置页
				switch (permissions[i])
				{

				// Only the two storage permissions matter; any other permission in the result
				// falls to the default case and is ignored.
				case "android.permission.WRITE_EXTERNAL_STORAGE":
				case "android.permission.READ_EXTERNAL_STORAGE":
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
					{
						isPermissionOK = false;

						// No rationale after a refusal means the user chose not to be asked again,
						// so a dialog points to the settings page; its OK, Cancel and dismiss
						// actions all finish the activity.
						if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
								"android.permission.WRITE_EXTERNAL_STORAGE"))
						{
							CommonDialogUtils
									.show(this,
											false,
											"不开启SD卡读写权限将无法使用" + appName + "，请在设置-应用中将" + appName
													+ "的SD卡读写权限开启",
											Color.parseColor("#9b9b9b"),
											null,
											"确定",
											new CommonDialogUtils.OkOnclickListner()
											{
												@Override
												public void onClick(View view,
														DialogInterface dialog, int which)
												{
													dialog.dismiss();
													finish();
												}
											},
											"取消",
											new CommonDialogUtils.CancelOnclickListner()
											{
												@Override
												public void onClick(View view,
														DialogInterface dialog, int which)
												{
													dialog.dismiss();
													finish();
												}
											},
											"",
											null,
											new DialogInterface.OnDismissListener()
											{

												@Override
												public void onDismiss(DialogInterface dialog)
												{
													finish();
												}
											});

						}
						else
						{
							// Otherwise a short toast explains the need, and the activity closes.
							ToastUtils.displayTextShort(this, "不开启SD卡读写权限将无法使用"
									+ appName);
							finish();
						}
					}
					break;

				default:
					break;
				}
			}
		}

		// init runs only when neither storage permission was refused.
		if (isPermissionOK)
		{
			init();
		}

		// 给上述组件增加授权结果回调
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Reads the device ID through DeviceUtil, swaps in the stored one only when the combined
	 * condition below holds, falls back to DeviceUtil.getDeviceId while it is still blank, and
	 * stores the result under "sp.device.id". Any exception is only printed, so startup goes on
	 * regardless.
	 */
	private void checkDeviceId()
	{
		// 获取设备唯一标识
		try
		{
			String deviceId = DeviceUtil.readDeviceID(this);
			// The freshly read ID is the default, so with nothing stored yet this returns that
			// same value.
			String deviceIdFromPreferences = getPreferenceModel().getString("sp.device.id", deviceId);
			// deviceId, deviceIdFromPrefrences 对比
			if (deviceIdFromPreferences != null && StringUtil.isBlank(deviceId)
					&& !deviceIdFromPreferences.equals(deviceId) && StringUtil.isBlank(deviceId)
					&& !StringUtil.isBlank(deviceIdFromPreferences))
			{
				deviceId = deviceIdFromPreferences;
				DeviceUtil.saveDeviceID(deviceId, this);
			}
			// Still blank after both sources: ask DeviceUtil for an ID by its other method.
			if (StringUtil.isBlank(deviceId))
			{
				deviceId = DeviceUtil.getDeviceId(this);
			}
			getPreferenceModel().putString("sp.device.id", deviceId);
			LogUtils.debug(TAG, "设备唯一标识：" + deviceId);
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}

	}

	/**
	 * Runs the startup sequence once permissions allow; the order matters because initData reads
	 * preferenceModel and selectedRegion, which are set first.
	 */
	private void init()
	{
		MobclickAgent.setDebugMode(false);
		checkDeviceId();

		preferenceModel = getPreferenceModel();

		//根据启动网址保存跳转资源
		Uri uri = getIntent().getData();
		if (uri != null)
		{
			// The data URI of a launching link is kept under "forword_uri".
			preferenceModel.saveSystemProperties("forword_uri", uri.toString(), Types.STRING);
		}

		// Region key selects the login user in initData and again in getStartDataUrl; it falls
		// back to AreaPackageConfig's default region.
		selectedRegion = (String) preferenceModel.getSystemProperties("jalvilio.selectedRegion",
				AreaPackageConfig.getDefaultRegion(), Types.STRING);

		// The target screen is fixed before any start image is handled; the 100 ms post moves the
		// image work to a later main-thread message.
		initData();

		//判断是否可以进入到界面
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				getStartDataUrl();
			}
		}, 100);
	}

	/**
	 * Picks className from the saved user and from the stored "app.code" compared with the current
	 * version code. With 0 stored (no earlier save) and a current code of 25, the codes differ, so
	 * the ad-update flag is set and, if a user is saved, the upgrade branch runs. The current code
	 * is saved at the end, so the next launch compares equal.
	 */
	private void initData()
	{
		//查询region对应用户
		LoginUser loginUser = new UserModel(this).getLoginUser(selectedRegion);
		// Version code saved by the previous launch, 0 if none was saved.
		int appCode = (Integer) preferenceModel.getSystemProperties("app.code", 0, Types.INTEGER);
		UpdateWork.onUpdate(appCode, this);

		int nowAppCode = DeviceUtils.getAppVersionCode(this);

		// Both checks take the current code first and the stored code second.
		boolean reLogin = UpdateWork.checkReLogin(nowAppCode, appCode);
		boolean isClearToken = UpdateWork.checkClearLoginToken(nowAppCode, appCode);

		//如果更新了新版本，设置修改广告需要更新的值
		if (nowAppCode != appCode)
		{
			ApplicationConfigHelper.setAdNeedUpdate(this, true);
		}

		//如果是版本升级，在自动登录的情况下
		if (!Validators.isEmpty(loginUser.getUsername()) && nowAppCode != appCode)
		{
			// 有登录用户。（在当前机器上登录过，没有登出）
			//更新当前用户.
			if (BaseActivityUtils.checkLoginedUser(getLoginedUser()) || reLogin)
			{
				//如果是需要重新登录，就跳转到主界面，并且自动登录
				if (reLogin)
				{
					// The login runs asynchronously, so className stays as it was here until the
					// worker sets it.
					reLogin(loginUser);
				}
				else
				{
					ToastUtils.displayTextShort(this, "本地用户资料过期，请重新登录");
					// checkLoginedUser returned true and no relogin is needed, so the user is sent
					// to the login page with a toast.
					className = LoginActivity.class;
				}
			}
			else
			{
				//如果需要清楚模板idtoken
				if (isClearToken)
				{
					// When this upgrade calls for it, the two XSYYActivity tokens in this user's
					// NoticeDB are blanked before MainActivity is chosen.
					NoticeDB noticeDB = new NoticeDB(this, getLoginedUser().getUserId());
					//就先清楚英语的id和token
					noticeDB.setStringValue(XSYYActivity.ACCESS_TOKEN, "");
					noticeDB.setStringValue(XSYYActivity.LOGIN_TOKEN, "");
					LogUtils.debug(TAG, "先声英语loginToken清除");
				}
				className = MainActivity.class;
			}
		}
		else
		{
			//如果用户名是空的（可能已经退出登陆）
			if (Validators.isEmpty(loginUser.getUsername()))
			{
				// No saved user: the login screen, or the gateway screen if the area config
				// enables it.
				if (!AreaPackageConfig.isShowGatewayActivity())
				{
					className = LoginActivity.class;
				}
				else
				{
					className = GatewayActivity.class;
				}
			}
			else
			{
				// 有登录用户。（在当前机器上登录过，没有登出）
				//自动登录
				if (loginUser.isAutoLogin())
				{
					//更新当前用户.
					if (BaseActivityUtils.checkLoginedUser(getLoginedUser()))
					{
						ToastUtils.displayTextShort(this, "本地用户资料过期，请重新登录");
						className = LoginActivity.class;
					}
					else
					{
						className = MainActivity.class;
					}
				}
				else
				{
					className = LoginActivity.class;
				}
			}
		}

		// Saved last, so every comparison above still used the previous launch's code.
		preferenceModel.saveSystemProperties("app.code", nowAppCode, Types.INTEGER);
	}

	/**
	 * Starts a background login for the upgrade case; a null user only finishes the activity. It
	 * sets the reLogin field so later jumps take the handler path, replaces the username with the
	 * logged-in user's sequence, and turns auto-login off and saves it; only a successful login
	 * turns it back on, so after a failed attempt auto-login stays off.
	 */
	private void reLogin(final LoginUser loginUser)
	{
		if (loginUser == null)
		{
			finish();
			return;
		}

		reLogin = true;

		loginUser.setUsername(getLoginedUser().getSequence());
		loginUser.setAutoLogin(false);
		//修改当前用户sequence
		DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);

		final LoginModel loginModel = new LoginModel(this, getLoginedUser().getWebsiteConfig(),
				loginUser, false, false, new Handler());

		//在子线程中重新登录
		ThreadUtils.schedule(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on a ThreadUtils worker; on success auto-login is restored and saved, and
				// MainActivity is chosen, otherwise LoginActivity.
				if (loginModel.login().isSuccess())
				{
					loginUser.setAutoLogin(true);
					DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
					className = MainActivity.class;
				}
				else
				{
					className = LoginActivity.class;
				}
			}
		});

	}

	/**
	 * 获取启动页地址
	 */
	private void getStartDataUrl()
	{

		// Shows the area's default background before any start image is handled.
		belowImage.setImageResource(AreaPackageConfig.getMainBackground(this));

		//节假日数据
		StartData startData = startDataDaoAdapter
				.getStartData("" + new Date().getTime());
		// The dated start-page record is looked up with the current time in milliseconds as a
		// string; when no record is found, startUrl stays empty.
		String startUrl = "";
		if (startData != null)
		{
			startUrl = startData.getPicUrl();
		}
		LogUtils.debug(TAG, "节假日启动页地址：" + startUrl);

		//学校数据
		schoolUrl = schoolLaunchDao.findUrl(new SchoolLaunchModel(getLoginedUser()).getSchoolId());

		LogUtils.debug(TAG, "学校启动页地址：" + schoolUrl);

		//判断是否登录
		LoginUser loginUser = new UserModel(this).getLoginUser(selectedRegion);
		// isLogin needs a username and auto-login; the school image depends on it.
		if (loginUser != null && !Validators.isEmpty(loginUser.getUsername())
				&& loginUser.isAutoLogin())
		{
			isLogin = true;
		}

		//没有连接开始加载主界面
		if (Validators.isEmpty(startUrl))
		{
			LogUtils.debug(TAG, "没有节假日启动页图片");
			// No dated image: go straight to the school step, keeping the 3 s wait in case nothing
			// else is shown.
			loadSchoolUrl(true, false);
		}
		else
		{
			LogUtils.debug(TAG, "加载节假日启动页图片" + startUrl);

			// With a dated image, the countdown starts only after it loads; a load error goes to
			// the school step with the default background restored and no extra wait.
			SyncImageLoader.loadImage(0, startUrl, belowImage, ImageEnums.IMAGE_L,
					new SyncImageLoader.OnImageLoadListener()
					{

						@Override
						public void onImageLoad(int t, Bitmap bitmap, ImageView view,
								ImageEnums imageEnums)
						{
							LogUtils.debug(TAG, "节假日启动页图片加载成功");

							belowImage.setImageBitmap(bitmap);

							belowImage.setOnClickListener(new NoDoubleClickListener()
							{
								@Override
								public void onNoDoubleClick(View v)
								{
									LogUtils.debug(TAG, "点击跳转广告页");
									String initUrl = "";
									if (startData != null)
									{
										initUrl = startData.getInitUrl();
									}

									// A tap with an empty initUrl does nothing and the countdown
									// goes on; otherwise the countdown stops, initUrl is saved
									// under "advertise_url" and the jump happens at once.
									if (!Validators.isEmpty(initUrl))
									{
										skipBtn.stop();
										skipBtn.setVisibility(View.GONE);
										//恢复初始状态
										belowImage.setImageResource(AreaPackageConfig
												.getMainBackground(Main.this));
										preferenceModel.saveSystemProperties("advertise_url",
												initUrl, Types.STRING);
										jumpActivity(className, 0);
									}
								}
							});

							skipBtn.setVisibility(View.VISIBLE);
							skipBtn.setOnClickListener(new NoDoubleClickListener()
							{
								@Override
								public void onNoDoubleClick(View v)
								{
									// The progress listener is cleared first, so later progress
									// updates cannot call loadSchoolUrl again.
									skipBtn.setProgressListener(null);
									loadSchoolUrl(false, true);
								}
							});

							//倒计时完成监听
							skipBtn.setProgressListener(new CountDownProgressView.OnProgressListener()
							{
								@Override
								public void onProgress(int progress)
								{
									// Countdown reached zero: school step, keeping the dated image
									// and without the 3 s wait.
									if (progress <= 0)
									{
										loadSchoolUrl(false, false);
									}
								}
							});

							skipBtn.start();
						}

						@Override
						public void onError(int t, ImageView view, ImageEnums imageEnums)
						{
							LogUtils.debug(TAG, "节假日启动页图片加载失败");
							loadSchoolUrl(false, true);
						}
					}, null);

		}

	}

	/**
	 * 加载远端学校的启动页
	 * @param needSleep
	 * @param needLoadDefault
	 */
	private void loadSchoolUrl(boolean needSleep, boolean needLoadDefault)
	{
		// Stops the countdown and removes the dated image's click handler, so neither can start
		// another jump.
		skipBtn.stop();
		skipBtn.setVisibility(View.GONE);
		belowImage.setOnClickListener(null);

		// True after a skip or a dated-image load error, when the dated image gives way to the
		// default background.
		if (needLoadDefault)
		{
			//恢复初始状态
			belowImage.setImageResource(AreaPackageConfig.getMainBackground(this));
		}

		//判断学校连接是否存在
		if (isLogin && AreaPackageConfig.isShowSchoolLaunch()
				&& !Validators.isEmpty(schoolUrl))
		{
			//定义功能区域的高低
			RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) aboveImage
					.getLayoutParams();
			// The bottom margin scales 224 px of a 1335 px tall design to this screen: at 1920 px
			// high, 224 * 1920 / 1335 gives 322 px.
			int height = (int) (224.0f * DisplayUtils.getDisplayMetrics().heightPixels / 1335.0f);
			params.setMargins(0, 0, 0, height);

			LogUtils.debug(TAG, "加载学校启动页图片" + schoolUrl);

			SyncImageLoader.loadImage(0, schoolUrl, aboveImage, ImageEnums.IMAGE_L,
					new SyncImageLoader.OnImageLoadListener()
					{

						@Override
						public void onImageLoad(int t, Bitmap bitmap, ImageView view,
								ImageEnums imageEnums)
						{
							//由于原先没有设置图片，所以需要加上
							belowImage.setImageResource(AreaPackageConfig.getMainBackground(Main.this));

							int bitmapWidth = bitmap.getWidth();
							int bitmapHeight = bitmap.getHeight();
							LogUtils.debug(TAG, "学校启动页加载成功图片宽：" + bitmapWidth + "，图片高："
									+ bitmapHeight);

							//算出宽的缩放比例
							float scale = AppConstants.screenWidth * 1.0f / bitmapWidth;

							// The computed scale is only logged; nothing else uses it.
							LogUtils.debug(TAG, "屏幕宽：" + AppConstants.screenWidth + "，缩放比：" + scale);

							aboveImage.setVisibility(View.VISIBLE);
							aboveImage.setImageBitmap(bitmap);

							// School image shown: leave after 1 s.
							jumpActivity(className, 1000);
						}

						@Override
						public void onError(int t, ImageView view, ImageEnums imageEnums)
						{
							LogUtils.debug(TAG, "学校启动页加载失败");

							aboveImage.setVisibility(View.GONE);
							// A failed school image waits the same as when no school image is
							// needed.
							if (needSleep)
							{
								jumpActivity(className, KEEP_TIME_MILLIS);
							}
							else
							{
								jumpActivity(className, 0);
							}
						}
					}, null);
		}
		else
		{
			// No school image to show: wait 3 s only when needSleep is set.
			if (needSleep)
			{
				jumpActivity(className, KEEP_TIME_MILLIS);
			}
			else
			{
				jumpActivity(className, 0);
			}
		}
	}

	private void initNavigationBar()
	{ // 有虚拟按键时隐藏导航栏

		// A height of 0 leaves the system UI unchanged.
		int navigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
		if (navigationBarHeight != 0)
		{
			hideNavigationBar();
		}
	}

	private void hideNavigationBar()
	{
		// Layout flags let content extend under the bars, and the hide flags remove the bars.
		int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;

		// KitKat and later get one extra flag; earlier versions get low-profile mode instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{

			uiOptions |= 0x00000800;
		}
		else
		{
			uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		// A failure to set the flags is only printed.
		try
		{
			getWindow().getDecorView().setSystemUiVisibility(uiOptions);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 屏蔽部分按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// true marks the key as handled, so nothing more is done with it.
		boolean ret = true;

		switch (keyCode)
		{
		// These keys are consumed and ignored, so Back cannot leave the launch screen.
		case KeyEvent.KEYCODE_HOME: // Home键
		case KeyEvent.KEYCODE_BACK: // 返回键
		case KeyEvent.KEYCODE_CALL: // 拨号键
		case KeyEvent.KEYCODE_STAR: // *键
		case KeyEvent.KEYCODE_VOLUME_UP: // 加音量键
		case KeyEvent.KEYCODE_VOLUME_DOWN: // 减音量键
		case KeyEvent.KEYCODE_SYM: // 符号键
			break;

		default:
			// Every other key gets the base class's handling.
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	/**
	 * In the normal mode the wait runs on a sleeping background thread; once reLogin has started,
	 * it runs on the main handler instead.
	 */
	private void jumpActivity(Class<?> className, long keepMillis)
	{
		if (reLogin)
		{
			gotoActivity(className, false, keepMillis);
		}
		else
		{
			gotoActivity(className, true, keepMillis);
		}
	}

	private void gotoActivity(final Class<?> openClass, boolean stopHandler, final long delay)
	{

		if (stopHandler)
		{
			if (thread != null)
			{
				thread.interrupt();
			}

			// The sleep runs off the main thread so the launch screen keeps drawing during the
			// wait.
			thread = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						Thread.sleep(delay);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					_gotoActivity(openClass);
				}
			}, "startLaunch");
			thread.start();
		}
		else
		{
			// Only the latest handler jump stays queued.
			if (jumpRunnable != null)
			{
				handler.removeCallbacks(jumpRunnable);
			}
			jumpRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					// A null target is resolved when the runnable runs, so it picks up a className
					// that the login worker set in the meantime.
					_gotoActivity(openClass != null ? openClass : Main.this.className);
				}
			};
			handler.postDelayed(jumpRunnable, delay);
		}
	}

	/**
	 * Synchronized because it is called from both the delay threads and the main handler. A null
	 * target becomes LoginActivity, MainActivity gets "is_sync_verify" set to true, a failed start
	 * falls back to LoginActivity, and finish runs in every case.
	 */
	private synchronized void _gotoActivity(Class<?> openClass)
	{
		if (openClass == null)
		{
			openClass = LoginActivity.class;
			LogUtils.debug(TAG, "跳转默认登录页");
		}
		else
		{
			LogUtils.debug(TAG, "界面跳转" + openClass.getSimpleName());
		}

		Intent intent = new Intent();
		try
		{
			intent.setClass(this, openClass);
			if (openClass == MainActivity.class)
			{
				intent.putExtra("is_sync_verify", true);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			intent.setClass(this, LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		finally
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		thread = null;
		handler = null;
		super.onDestroy();
	}
}
