/*
 * Checks the server for a newer app version and, when one exists, downloads the APK into the app's
 * files directory while a progress dialog is shown. One shared instance registers itself as
 * RequestUtil's callback. Each check method first stores the activity, the installed version name
 * and the caller type, then sends the request, and onSuccessful reads those fields when the
 * response arrives. onSuccessful compares the installed and latest versions, then either asks the
 * user through a dialog or starts the download at once, depending on which check method ran.
 */
package com.ixnevel.corelib.core.updateapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.example.ui.widget.dialog.CommonMessageDialog;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.data.UpdateAppData;
import com.xs.utils.AiUtil;

/**
 * 升级APP管理器
 */

public class UpdateAppManager implements RequestUtil.OnHttpCallBack {
    // 单例对象
    private static UpdateAppManager mInstance;
    // 请求对象
    private RequestUtil mRequestUtil;
    // 当前应用的版本名称
    private String mCurrentAppVersion_name;
    // 上下文
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    //版本更新URL
    private String mAPKDownloadUrl = null;
    // 标记：从何处开启的版本更新
    // （1:通过 checkNewVersion 调用）
    // （2:通过 checkNewVersionFromActivity 调用）
    private int mFromType = 0;
    /*APK保存路径*/
    private String fileLoaction;

    /**
     * Setting this object as mOnHttpCallBack is what sends the version response to onSuccessful.
     * The download target is fixed here as caidou.apk under AiUtil's files directory.
     */
    private UpdateAppManager(Context context) {
        mRequestUtil = RequestUtil.newInstance();
        mRequestUtil.mOnHttpCallBack = this;
        fileLoaction = AiUtil.getFilesDir(context).getAbsolutePath();
        fileLoaction += "/caidou.apk";
    }

    // 单例方式创建对象
    public static UpdateAppManager instance(Context context) {
        // The context matters only on the first call. Later calls return the existing instance and
        // ignore their argument, including for the APK path.
        if (mInstance == null) {
            mInstance = new UpdateAppManager(context);
        }
        return mInstance;
    }

    /**
     * 检查新版本
     */
    public void checkNewVersion(Activity context, String appId) {
        // 身份标记
        mFromType = 1;
        // 传递上下文
        mActivity = context;
        // 获取当前版本号
        mCurrentAppVersion_name = getAppVersionName(context);
        // The fields above must be set before sending, because onSuccessful reads them when the
        // response arrives. A second check made before that response overwrites them.
        mRequestUtil.sendUpdateAppVersion(appId);
    }

    /**
     * 检查新版本 from activity
     */
    public void checkNewVersionFromActivity(Activity context, String appId) {
        // 身份标记
        mFromType = 2;
        // 传递上下文
        mActivity = context;
        // 获取当前版本号
        mCurrentAppVersion_name = getAppVersionName(context);
        mRequestUtil.sendUpdateAppVersion(appId);
    }

    /**
     * 获取当前应用版本号
     */
    public String getAppVersionName(Context context) {
        String versionName = "1.0.0";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            versionName = pi.versionName;
            // A missing or empty version name becomes an empty string, while a failed package
            // lookup falls back to "1.0.0".
            if (versionName == null || versionName.length() <= 0) {
                versionName = "";
            }
        } catch (Exception e) {
            versionName = "1.0.0";
        }
        return versionName;
    }

    /**
     * 版本比较
     *
     * @param localVersion
     * @param netVersion
     * @return -1: 有新版本
     *         1: 不需要更新
     *         0: 两版本相同
     */
    public int compareVersion(String localVersion, String netVersion) {
        int result = 0;
        if (localVersion.equals(netVersion)) {
            return result;
        }

        // Segments are parsed with Integer.parseInt, so a non-numeric part such as "0-beta" throws
        // NumberFormatException, which this method does not catch.
        String[] localVersionArray = localVersion.split("\\.");
        String[] netVersionArray = netVersion.split("\\.");

        int index = 0;

        int minLen = Math.min(localVersionArray.length, netVersionArray.length);

        int diff = 0;

        // Stops at the first segment that differs, leaving diff as local minus net. For "1.10"
        // against "1.9", index 1 gives 10 - 9 = 1, so the result is 1.
        while (index < minLen && (diff = Integer.parseInt(localVersionArray[index]) - Integer.parseInt(netVersionArray[index])) == 0) {
            index++;
        }

        if (diff == 0) {
            for (int i = index; i < localVersionArray.length; i++) {
                if (Integer.parseInt(localVersionArray[i]) > 0) {
                    return 1;
                }
            }
            for (int i = index; i < netVersionArray.length; i++) {
                if (Integer.parseInt(netVersionArray[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    /**
     * 网络数据获取成功回调
     */
    @Override
    public void onSuccessful(RequestTypeEnum type, Object obj) {
        if (type.equals(RequestTypeEnum.UPDATEAPP)) {
            if (obj instanceof UpdateAppData) {
                /** 在这里处理版本更新 UpdateAppData */
                UpdateAppData data = (UpdateAppData) obj;
                mAPKDownloadUrl = data.getDown_url();
                // 取得APP最新数据
                String netApkVersion = data.getLatest_version();
                // The regex matches the literal backslash text \r\n in the description, not real
                // line breaks. Each piece then gets a real newline, so the text a\r\nb becomes
                // "a", newline, "b", newline.
                String[] newdes = data.getDescription().split("\\\\r\\\\n");
                String des = "";
                for (String s : newdes) {
                    des += s;
                    des += "\n";
                }
                // 比较服务端版本号和本地app版本号
                int versionStatus = compareVersion(mCurrentAppVersion_name, netApkVersion);
                // 判断是否有新版本
                if (versionStatus < 0) {  /**需要更新*/
                    // Only a newer server version leads to action here. Equal or older versions,
                    // and responses of any other type or class, are ignored.
                    if (mFromType == 2) {
                        // 开始升级
                        startUpdate();
                    } else {
                        // 弹出更新提示框
                        showUpdateAPPDialog(des);
                    }
                }
            }
        }
    }

    @Override
    public void onFaild(String message) {

    }

    /**
     * 更新提示
     */
    private void showUpdateAPPDialog(String msg) {
        // The negative button only dismisses the dialog. The positive button dismisses it and then
        // downloads from the URL that onSuccessful stored.
        CommonMessageDialog.Builder updateAPPDialogBuilder = new CommonMessageDialog.Builder(mActivity);
        updateAPPDialogBuilder
                .setTitle("新版本来啦!")
                .setUpdateMsg(msg)
                .setNegativeButton("残忍拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                startUpdate();
            }
        });
        CommonMessageDialog mUpdateAPPDialog = updateAPPDialogBuilder.create();
        mUpdateAPPDialog.show();
    }

    /**
     * 开始升级
     */
    private void startUpdate() {
        // Nothing happens without a download URL. The dialog can be cancelled with the back key
        // but not by touching outside it.
        if (mAPKDownloadUrl != null && !TextUtils.isEmpty(mAPKDownloadUrl)) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("升级程序...");
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            final DownloadTask downloadTask = new DownloadTask(mActivity, fileLoaction, mProgressDialog);
            // 执行下载任务
            downloadTask.execute(mAPKDownloadUrl);
            // Cancelling the dialog calls cancel(true) on the download task started above.
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                }
            });
        }
    }

}
