/*
 * Boots the Android application. Below API 21, attachBaseContext installs MultiDex. If the
 * classes2.dex digest differs from the one stored for this version name, it first starts
 * LoadResActivity and polls until installFinish stores a matching digest, or until 10 seconds
 * pass. In processes whose name contains ":mini", quickStart skips both the dex step and all of
 * onCreate. Otherwise onCreate loads the dev-mode flag and then sets up locale, database, a
 * persistent unique id, a crash handler, third-party SDKs, push, screen and network constants, and
 * skins, in that order.
 */
package com.selmelia.jalvilio.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.meizu.cloud.pushsdk.PushManager;
import com.galnerex.mrouter.core.BuildConfigs;
import com.tencent.smtt.sdk.QbSdk;
import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.DBHelper;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.activity.LoadResActivity;
import com.selmelia.jalvilio.android.getui.GetuiPushService;
import com.selmelia.jalvilio.android.getui.IntentService;
import com.selmelia.jalvilio.android.helper.AlbumHelper;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.helper.WebsiteConfigHelper;
import com.selmelia.jalvilio.android.util.AnBitmapUtilsFace;
import com.selmelia.jalvilio.android.util.AppstoreConfigManager;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BitmapDisplayConfigManager;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.OSUtils;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import solid.ren.skinlibrary.loader.SkinManager;
import solid.ren.skinlibrary.utils.SkinFileUtils;

/**
 * 初始化应用
 */
public class AppApplication extends Application {
    public final static String TAG = AppApplication.class.getSimpleName();

    /**
     * Set only in onCreate of a process that is not ":mini", so getApplication returns null before
     * onCreate and in ":mini" processes.
     */
    private static Application application;

    /**
     * Key under which the SharedPreferences file named after versionName stores the last recorded
     * classes2.dex digest.
     */
    public static final String KEY_DEX2_SHA1 = "dex2-SHA1-Digest";

    @Override
    protected void attachBaseContext(Context base) {
        // The base context must be attached first because quickStart queries the activity manager
        // through this application.
        super.attachBaseContext(base);

        LogUtils.debug("loadDex", "App attachBaseContext ");

        // From API 21 the platform loads extra dex files itself, so MultiDex.install runs only on
        // older releases and never in ":mini" processes.
        if (!quickStart() && Build.VERSION.SDK_INT < 21) {
            if (needWait(base)) {
                waitForDexopt(base);
            }
            MultiDex.install(this);
        }
    }

    /**
     * An empty process name, returned when the lookup fails, never contains ":mini", so such a
     * process takes the full startup path.
     */
    public boolean quickStart() {
        String name = getCurProcessName(this);
        if (name.contains(":mini")) {
            LogUtils.debug("loadDex", ":mini start!");
            return true;
        }
        return false;
    }

    private boolean needWait(Context context) {
        String flag = get2thDexSHA1(context);
        LogUtils.debug("loadDex", "dex2-sha1 " + flag);
        // The preference file is named after the version name, so the first launch of a new
        // version finds "" stored and has to wait. MODE_MULTI_PROCESS makes each call reread the
        // file, which lets the polling loop see a value written by another process.
        SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, MODE_PRIVATE | MODE_MULTI_PROCESS);
        String saveValue = sp.getString(KEY_DEX2_SHA1, "");
        return !StringUtils.equals(flag, saveValue);
    }

    /**
     * Get classes2.dex file signature
     *
     * @param context
     * @return
     */
    private String get2thDexSHA1(Context context) {
        ApplicationInfo ai = context.getApplicationInfo();
        String source = ai.sourceDir;
        try {
            // Reads the APK's manifest entry for classes2.dex. Any failure, including a missing
            // entry (whose getValue then throws), is caught and yields null.
            JarFile jar = new JarFile(source);
            Manifest mf = jar.getManifest();
            Map<String, Attributes> map = mf.getEntries();
            Attributes a = map.get("classes2.dex");
            return a.getValue("SHA1-Digest");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Stores the current digest so that later needWait calls, which reopen the same file, return
     * false. commit writes synchronously.
     */
    public void installFinish(Context context) {
        SharedPreferences sp = context.getSharedPreferences(getPackageInfo(context).versionName, MODE_PRIVATE | MODE_MULTI_PROCESS);
        sp.edit().putString(KEY_DEX2_SHA1, get2thDexSHA1(context)).commit();
    }

    /**
     * Finds this process by pid in the running-process list. It returns "" when nothing matches or
     * the lookup throws, and never returns null.
     */
    public static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName != null ? appProcess.processName : "";
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    public void waitForDexopt(Context base) {
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(getPackageName(), LoadResActivity.class.getName());
        intent.setComponent(componentName);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a non-activity
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        base.startActivity(intent);

        // Polls every 200 ms for at most 10 * 1000 = 10000 ms. On timeout it returns even though
        // the digest still differs, and MultiDex.install runs anyway. An interrupted sleep is only
        // printed, and the loop checks again.
        long startWait = System.currentTimeMillis();
        long waitTime = 10 * 1000;
        while (needWait(base)) {
            try {
                long nowWait = System.currentTimeMillis() - startWait;
                LogUtils.debug("loadDex", "wait ms :" + nowWait);
                if (nowWait >= waitTime) {
                    return;
                }
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * When the package is not found, an empty PackageInfo is returned, and its fields such as
     * versionName are not filled in.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error("", e.getLocalizedMessage());
            pi = new PackageInfo();
        }
        return pi;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A ":mini" process skips everything below, including setting the static application
        // field.
        if (!quickStart()) {

            // Assigned first because initDevMode, initGalneRex and initAppConstants all go through
            // the static application field.
            application = this;
            // Runs before the isAllowD and isDevMode checks below, because it loads the stored
            // isDebugOpen flag into ApplicationConfigHelper.
            initDevMode();

            BasicDao2.DEBUG = ApplicationConfigHelper.isAllowD();

            System.setProperty("java.net.preferIPv6Addresses", "false");
            // These are process-wide JVM properties. useLegacyMergeSort makes Arrays/Collections
            // sorting use the old merge sort, which does not throw when a comparator is
            // inconsistent.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");

            // 设置为中文
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.locale = Locale.TRADITIONAL_CHINESE;
            // The second assignment overwrites the first, so the configuration ends up with
            // Locale.SIMPLIFIED_CHINESE.
            config.locale = Locale.SIMPLIFIED_CHINESE;
            resources.updateConfiguration(config, resources.getDisplayMetrics());

            // The database_version string resource is parsed with Integer.valueOf, so a
            // non-numeric value throws NumberFormatException during startup.
            DBHelper.init(Integer.valueOf(getString(R.string.database_version)), "jalvilio", this);
            // 地区与服务器地址: website_config is filled from the shipped region list when empty.
            WebsiteConfigHelper.initWebsiteConfigs(this);
            LogUtils.debug("debug.out", "AppApplication init");

            // The id is generated only when none is stored, so later launches reuse the same
            // value.
            String uniqueId = AppstoreConfigManager.getString("00000000000000000000000000000000", "unique_key");
            if (Validators.isEmpty(uniqueId)) {
                uniqueId = UUIDUtils.createId();
                AppstoreConfigManager.setString("00000000000000000000000000000000", "unique_key", uniqueId);
            }

            // The previous handler is captured before it is replaced, so unhandled cases can still
            // be passed on to it.
            final Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

            Thread.UncaughtExceptionHandler handler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    // handleException returns false only for a null throwable, and only then is
                    // the previous handler used. Otherwise (or when there is no previous handler)
                    // the code waits 2 s so the toast can show, saves the log, kills the process
                    // and exits with status 1.
                    if (!handleException(ex) && defaultUncaughtExceptionHandler != null) {
                        //如果没有处理则让系统默认的异常处理器来处理
                        defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
                    } else {
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            LogUtils.error("error.out", e);
                        }
                        // 这里去保存日志
                        FileUtils.saveErrorLog("DEAD", ex, AppApplication.this);
                        //杀死该应用进程
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);//退出
                    }
                }

                /**
                 * 自定义错误处理,提示用户并记录错误信息.
                 * @param ex
                 * @return true:如果处理了该异常信息;否则返回false.
                 */
                private boolean handleException(Throwable ex) {
                    if (ex == null) {
                        return false;
                    }
                    String tempTip = "很抱歉，程序出现异常，即将退出。";
                    if (ex instanceof OutOfMemoryError) {
                        tempTip = "很抱歉，程序内存溢出崩溃，即将退出。";
                    }
                    final String tip = tempTip;
                    // A Toast needs a Looper, and the crashing thread may not have one, so a fresh
                    // thread prepares its own Looper and runs it.
                    Thread toastThread = new Thread() {
                        public void run() {
                            try {
                                Looper.prepare();
                                Toast.makeText(AppApplication.this.getApplicationContext(), tip, Toast.LENGTH_LONG).show();
                                Looper.loop();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    toastThread.setName("AppApplication");
                    toastThread.start();
                    LogUtils.error("error.out", "检测到严重错误，程序即将退出", ex);
                    return true;
                }
            };

            // Runs before the crash handler is installed, so failures here go to the earlier
            // default handler.
            initGalneRex();

            initTencentX5WebView();

            // The crash handler is installed only after the GalneRex and X5 setup, so a crash
            // during those steps goes to the previous handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            /**
             * 初始化相册选择
             * */
            AlbumHelper.getHelper().init(this);
            /**
             * 初始化ImageLoader图片加载
             * */
            AnBitmapUtilsFace.init(this);
            LocalImageLoaderFace.init(this);
            BitmapDisplayConfigManager.init(this);

            this.initPush();

            // 初始化App的常量
            initAppConstants();

            // 在Application里初始化皮肤加载框架
            initSkinLoader();
        }
    }

    /**
     * Returns true only when this process's name equals the package name, which is the main
     * process. MiPush registration is limited to that case.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }


    /**
     * 初始化推送sdk
     */
    private void initPush() {
        // When other push channels are unsupported, or on a ROM type other than MIUI, EMUI or
        // FLYME, the com.igexin PushManager is used. MIUI uses MiPushClient, FLYME uses the Meizu
        // PushManager, and EMUI initializes nothing here.
        boolean isSupportOtherPush = AreaPackageConfig.isSupportOtherPush();
        LogUtils.debug(TAG, "是否支持第三方推送：" + isSupportOtherPush);
        if (isSupportOtherPush) {
            LogUtils.debug(TAG, "当前系统：" + OSUtils.getRomType().getName());
            if (OSUtils.getRomType() == OSUtils.ROM_TYPE.MIUI) {
                if (shouldInit()) {
                    String xmAppId = this.getResources().getString(R.string.xiaoMiAppId);
                    String xmAppKey = this.getResources().getString(R.string.xiaoMiAppKey);
                    MiPushClient.registerPush(this, xmAppId, xmAppKey);
                }
                // In dev mode the Xiaomi SDK log is sent to Log.d under the tag "pushlog". This
                // happens even in non-main processes, and the tag the SDK passes to setTag is
                // ignored.
                if (ApplicationConfigHelper.isDevMode()) {
                    LoggerInterface newLogger = new LoggerInterface() {

                      @Override
                      public void setTag(String tag) {
                        // ignore
                      }

                      @Override
                      public void log(String content, Throwable t) {
                          Log.d("pushlog", content, t);
                      }

                      @Override
                      public void log(String content) {
                          Log.d("pushlog", content);
                      }
                    };
                    Logger.setLogger(this, newLogger);
                  }
            } else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.EMUI) {
                // 华为设备不在此初始化推送
            } else if (OSUtils.getRomType() == OSUtils.ROM_TYPE.FLYME) {
                String meiZuAppId = this.getResources().getString(R.string.meiZuAppId);
                String meiZuAppKey = this.getResources().getString(R.string.meiZuAppKey);
                PushManager.register(this, meiZuAppId, meiZuAppKey);
            } else {
                // The com.igexin SDK needs both steps: initialize with the push service, then
                // register the intent service that receives messages.
                com.igexin.sdk.PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
                com.igexin.sdk.PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
            }
        } else {
            com.igexin.sdk.PushManager.getInstance().initialize(this.getApplicationContext(), GetuiPushService.class);
            com.igexin.sdk.PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), IntentService.class);
        }
    }

    /**
     * 初始化App的常量
     */
    private void initAppConstants() {
        AppConstants.appVersion = getResources().getString(R.string.appVerName);
        // getApplication() is non-null here because onCreate assigned it earlier.
        PreferenceModel.instance(getApplication()).saveSystemProperties("app.version", AppConstants.appVersion, Types.STRING);
        // Captured once at startup; nothing in this code refreshes it when connectivity changes.
        AppConstants.netType = NetWorkUtils.getNetType(getApplicationContext());

        // 初始化屏幕宽度和手机屏幕的分辨率
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Pixel sizes for the orientation in effect at startup.
        AppConstants.screenWidth = displayMetrics.widthPixels;
        AppConstants.screenHeight = displayMetrics.heightPixels;
        AppConstants.scaledDensity = displayMetrics.scaledDensity;
    }

    private void initDevMode() {
        // Defaults to false when the flag was never saved.
        boolean isDebugOpen = PreferenceModel.instance(getApplication()).getBoolean("isDebugOpen", false);
        ApplicationConfigHelper.setProperties(isDebugOpen);
    }

    /**
     * 初始化SingSound相关组件
     */
    private void initGalneRex() {
        // Download connections get 15000 ms connect and read timeouts, and Proxy.NO_PROXY makes
        // them bypass any system proxy.
        DownloadMgrInitialParams.InitCustomMaker customMaker = new DownloadMgrInitialParams.InitCustomMaker();
        //  连接超时
        customMaker.connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration().connectTimeout(15000)
                // 读取超时
                .readTimeout(15000).proxy(Proxy.NO_PROXY)));

        // Uses the static application field set at the start of onCreate.
        BuildConfigs.init(application);
        FileDownloader.init(getApplicationContext(), customMaker);

        Fresco.initialize(this);

        // The log and debug switches are turned on before ARouter.init so that they apply during
        // initialization.
        if (ApplicationConfigHelper.isDevMode()) {
            ARouter.openLog();
            ARouter.openDebug();
        }
        ARouter.init(this);
    }

    /**
     * 初始化TencentX5WebView
     */
    private void initTencentX5WebView() {
        // Starts X5 setup asynchronously. Both callbacks only log, and the success flag b is not
        // acted on.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                LogUtils.debug(TAG, "X5内核初始化完成");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                LogUtils.debug(TAG, "X5内核初始化是否成功：" + b);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTerminate() {
        LogUtils.warn("warn.out", "注意" + AreaPackageConfig.getAppShortName() + "被结束！！！");
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtils.warn("warn.out", "注意低内存状态！！！");
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * 在Application里初始化皮肤加载框架
     */
    private void initSkinLoader() {
        // 将assets中的皮肤包复制到皮肤目录
        setUpSkinFile();
        // init runs after setUpSkinFile, so loadSkin finds the freshly copied skin files.
        SkinManager.getInstance().init(this);
        SkinManager.getInstance().loadSkin();
    }

    private void setUpSkinFile() {
        try {
            // On every launch, each asset under "skin" is deleted from the skin directory and
            // copied again, so updated assets replace old copies. An IOException from listing or
            // copying is only printed, and any remaining files are skipped.
            String[] skinFiles = getAssets().list("skin");
            for (String name : skinFiles) {
                File file = new File(SkinFileUtils.getSkinDir(this), name);
                file.delete();
                SkinFileUtils.copySkinAssetsToDir(this, name, SkinFileUtils.getSkinDir(this));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
