/*
 * Downloads up to two files, slot 1 and slot 2, one after the other through its own
 * DownLoadeManager, and reports each success, overall completion and any failure to an
 * OnDownloadVideoListener. The expected order is setDownloadFile1/2, then
 * registerDownloadVideoManager so that callbacks arrive, then startDownload. reset clears both
 * slots before reuse. startDownload picks the first configured slot that has not yet succeeded,
 * and downloadOneResourceSuccess either finishes or calls startDownload again for the next slot.
 * Callbacks run on the DownLoadeManager executor thread.
 */
package com.ixnevel.dubbing.core;

import android.content.Context;
import android.text.TextUtils;

import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.dubbing.callback.DownlodCallBack;

public class DownloadVideoManager implements DownlodCallBack {
    private static final String TAG = "DownloadVideoManager";
    /**
     * Slot numbers used in mCurrentTag and in the listener callbacks.
     */
    public static final int TAG_1 = 1;
    public static final int TAG_2 = 2;

    //下载状态
    public static final int TYPE_NULL = 0;    //未下载 or 正在下载

    public static final int TYPE_SUCCESS = 1; //下载成功
    public static final int TYPE_FAIL = 2;    //下载失败

    private Context mContext;
    public OnDownloadVideoListener mDownloadVideoListener;

    private String mFileUrl1, mFileUrl2;
    private String mFilePath1, mFilePath2;
    private int mTag1, mTag2;
    /**
     * Every callback is credited to this slot; the path passed to downloadOneResourceSuccess is
     * not checked.
     */
    private int mCurrentTag;////当前下载的文件

    /**
     * Index 0 is slot 1 and index 1 is slot 2; the values are TYPE_* constants.
     */
    private int[] mCurrentDownloadSuccessStats = {0, 0};// 文件下载成功的状态
    private int mCurrentDownloadSuccessNum = 0; //文件下载成功的个数

    private DownLoadeManager mDownLoadeManager;

    public DownloadVideoManager(Context context) {
        this.mContext = context;
        mDownLoadeManager = new DownLoadeManager();
    }

    //downloadmanager注册
    public void registerDownloadVideoManager() {
        mDownLoadeManager.regist(this);
    }

    //downloadmanager清除
    public void unRegisterDownloadVideoManager() {
        mDownLoadeManager.unregist(this);
    }

    public void setDownloadFile1(int tag, String url, String filePath) {
        this.mTag1 = tag;
        this.mFileUrl1 = url;
        this.mFilePath1 = filePath;
    }

    public void setDownloadFile2(int tag, String url, String filePath) {
        this.mTag2 = tag;
        this.mFileUrl2 = url;
        this.mFilePath2 = filePath;
    }

    /**
     * Slot 1 takes priority. For example, with both slots set up and slot 1 already at
     * TYPE_SUCCESS, slot 2 is started. If neither slot qualifies, nothing starts and mCurrentTag
     * keeps its old value.
     */
    public void startDownload() {
        //状态的变化
        int status1 = mCurrentDownloadSuccessStats[0];
        int status2 = mCurrentDownloadSuccessStats[1];

        if (!TextUtils.isEmpty(mFilePath1) && !TextUtils.isEmpty(mFileUrl1)
                && (status1 == DownloadVideoManager.TYPE_NULL || status1 == DownloadVideoManager.TYPE_FAIL)) {
            mDownLoadeManager.downFileUrl(mFilePath1, mFileUrl1);
            mCurrentTag = TAG_1;
        } else if (!TextUtils.isEmpty(mFilePath2) && !TextUtils.isEmpty(mFileUrl2)
                && (status2 == DownloadVideoManager.TYPE_NULL || status2 == DownloadVideoManager.TYPE_FAIL)) {
            mDownLoadeManager.downFileUrl(mFilePath2, mFileUrl2);
            mCurrentTag = TAG_2;
        }
        LogUtils.debug(TAG, "开始下载： " + mCurrentTag);
    }

    //全部重置
    public void reset() {
        // Empty strings make startDownload and the done checks treat both slots as unconfigured
        // until they are set again.
        mTag1 = 0;
        mFileUrl1 = "";
        mFilePath1 = "";

        mTag2 = 0;
        mFileUrl2 = "";
        mFilePath2 = "";

        mCurrentTag = 0;

        mCurrentDownloadSuccessNum = 0;
        mCurrentDownloadSuccessStats[0] = TYPE_NULL;
        mCurrentDownloadSuccessStats[1] = TYPE_NULL;
    }


    //downloadmanager回调监听
    @Override
    public void downloadFilesSuccess(String type) {

    }

    @Override
    public void downloadFilesFailed(String type) {
        LogUtils.debug(TAG, "下载失败： " + type);
        // The failure is reported against the slot last started. Its status is left as it was, so
        // a later startDownload tries that slot again.
        downloadFileFailed(mCurrentTag);
    }

    @Override
    public void downloadOneResourceSuccess(String path) {
        LogUtils.debug(TAG, "下载文件成功： " + mCurrentTag);
        if (mCurrentTag == TAG_1) {
            mCurrentDownloadSuccessStats[0] = TYPE_SUCCESS;
            downloadVideoSuccess(mCurrentTag, mFilePath1, mFileUrl1);
        } else if (mCurrentTag == TAG_2) {
            mCurrentDownloadSuccessStats[1] = TYPE_SUCCESS;
            downloadVideoSuccess(mCurrentTag, mFilePath2, mFileUrl2);
        }

        // Completion is reached when the count hits 2 or every configured file has succeeded.
        mCurrentDownloadSuccessNum++;
        // An unconfigured slot counts as done. For example, with only slot 1 set up, done1 becomes
        // true after its success and done2 is true because its fields are empty, so completion
        // fires after one file.
        boolean done1 = TextUtils.isEmpty(mFilePath1) || TextUtils.isEmpty(mFileUrl1)
                || mCurrentDownloadSuccessStats[0] == TYPE_SUCCESS;
        boolean done2 = TextUtils.isEmpty(mFilePath2) || TextUtils.isEmpty(mFileUrl2)
                || mCurrentDownloadSuccessStats[1] == TYPE_SUCCESS;
        if (mCurrentDownloadSuccessNum == 2 || (done1 && done2)) {
            //下载完成了
            downloadFileAllSuccess();
        } else {
            //未下载完成
            startDownload();
        }
    }

    //单文件（视频）下载成功
    private void downloadVideoSuccess(int mCurrentTag, String filePath1, String fileUrl1) {
        // The listener is optional; with none set, these notifications are dropped.
        if (mDownloadVideoListener != null) {
            mDownloadVideoListener.downloadFileSuccess(mCurrentTag, filePath1, fileUrl1);
        }
    }

    //下载完成了
    private void downloadFileAllSuccess() {
        if (mDownloadVideoListener != null) {
            mDownloadVideoListener.downloadFileAllSuccess();
        }
    }

    //下载失败
    private void downloadFileFailed(int tag) {
        if (mDownloadVideoListener != null) {
            mDownloadVideoListener.downloadFileFailed(tag);
        }
    }

    //接口callback声明
    public interface OnDownloadVideoListener {
        void downloadFileSuccess(int tag, String filePath, String fileUrl);

        void downloadFileAllSuccess();

        void downloadFileFailed(int tag);
    }

    public void setDownloadVideoListener(OnDownloadVideoListener downloadVideoListener) {
        this.mDownloadVideoListener = downloadVideoListener;
    }
}
