/*
 * Downloads files over two separate paths and reports results to registered DownlodCallBack
 * listeners. Batch downloads go through a FileDownloadQueueSet that runs tasks one after another;
 * the completed and error events both go to checkDownLoadStatus. That method removes finished
 * tasks from mTasks and reports success or failure for mType once the list is empty. Single-file
 * downloads run on a single-thread executor, which streams an HttpURLConnection response to disk
 * and reports downloadOneResourceSuccess or downloadFilesFailed. Both paths use the same listener
 * list and the same mType.
 */
package com.ixnevel.dubbing.core;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.dubbing.callback.DownlodCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadeManager {
    private final static String TAG = "DownLoadeManager";
    /**
     * Cached per object by netInstance rather than held statically, so each manager can hold its
     * own second instance.
     */
    private DownLoadeManager mDownLoadeManager;
    /**
     * Holds the same list object the caller passed to downTasks, so removals in
     * checkDownLoadStatus also shrink the caller's list.
     */
    private List<BaseDownloadTask> mTasks;
    /**
     * Label passed back to listeners on batch results, and on single-file failures as well.
     */
    private String mType;
    private List<DownlodCallBack> mCallBacks = new ArrayList<>();
    /**
     * -1 means no task has finished yet, 0 means every task finished so far succeeded, and 1 means
     * at least one failed.
     */
    private int mStatusCode = -1;  //下载失败code;
    /**
     * Built once with the shared listener, so every batch reports through checkDownLoadStatus.
     */
    private final FileDownloadQueueSet mQueueSet;
    /**
     * With one thread, single-file downloads run one at a time in submission order.
     */
    private ExecutorService mDownOneResourceExecutorService;
    /**
     * Guards downFileUrl so that only one single-file download is queued at a time.
     */
    private boolean isDownLoading = false;//是否在下载

    public DownLoadeManager() {
        FileDownloadListener downloadListener = getFileDownloadListener();
        mQueueSet = new FileDownloadQueueSet(downloadListener);
        mDownOneResourceExecutorService = Executors.newSingleThreadExecutor();
    }

    public void regist(DownlodCallBack callback) {
        mCallBacks.add(callback);
    }

    public void unregist(DownlodCallBack callback) {
        mCallBacks.remove(callback);
    }

    /**
     * On its first call, creates a separate manager with its own queue set and executor, then
     * returns that same one every time.
     */
    public DownLoadeManager netInstance() {

        if (mDownLoadeManager == null)
            mDownLoadeManager = new DownLoadeManager();
        return mDownLoadeManager;
    }

    /**
     * Each task needs a non-null tag, because checkDownLoadStatus matches finished tasks with
     * getTag().equals.
     */
    public void downTasks(String type, List<BaseDownloadTask> tasks) {
        mStatusCode = -1;//进入是重置错误码，否则会停留在错误码状态
        mType = type;
        mTasks = tasks;
        try {
            // Progress callbacks are turned off because the listener's progress method does
            // nothing.
            mQueueSet.disableCallbackProgressTimes();
            mQueueSet.downloadSequentially(tasks);
            mQueueSet.setAutoRetryTimes(1);// 所有任务在下载失败的时候都自动重试一次
            // A failure to configure or start the batch is only printed, and no listener is
            // notified.
            mQueueSet.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载监听
     */
    private FileDownloadListener getFileDownloadListener() {
        // Only completed and error affect state; the pending, progress, paused and warn events do
        // nothing.
        FileDownloadListener fileDownloadListener = new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {

            }

            @Override
            protected void completed(BaseDownloadTask task) {
                checkDownLoadStatus(task, 0);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                checkDownLoadStatus(task, 1);
            }

            @Override
            protected void warn(BaseDownloadTask task) {

            }
        };
        return fileDownloadListener;
    }


    /**
     * Removes the finished task from mTasks by tag and reports the result once the list is empty.
     * Any failure in the batch sets the code to 1, and the batch is then reported as failed.
     * Only when every task succeeded does the code stay 0 and the batch count as a success.
     */
    private void checkDownLoadStatus(BaseDownloadTask task, int code) {
        // Example: with tasks A and B, A completes (-1 becomes 0), then B errors (0 becomes 1);
        // the list empties and downloadFilesFailed is sent.
        if (code != 0)
            mStatusCode = 1;
        else if (mStatusCode == -1)
            mStatusCode = 0;
        for (int i = 0; i < mTasks.size(); i++) {
            BaseDownloadTask checkTasks = mTasks.get(i);
            if (checkTasks.getTag().equals(task.getTag())) {
                mTasks.remove(checkTasks);
            }
        }
        // Listeners hear exactly one result for the batch, when the last tracked task has
        // finished.
        if (mTasks != null && mTasks.size() == 0) {
            if (mStatusCode == 0)
                for (DownlodCallBack callBack : mCallBacks) {
                    callBack.downloadFilesSuccess(mType);
                }
            if (mStatusCode != 0)
                for (DownlodCallBack callBack : mCallBacks) {
                    callBack.downloadFilesFailed(mType);
                }
        }
    }

    /**
     * 通过HttpURLConnection下载单个文件
     */

    public void downFileUrl(String filePath, String resourceUrl) {
        // While the flag is set, the call returns without queuing anything and without notifying
        // listeners.
        if (!isDownLoading) {
            mDownOneResourceExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    isDownLoading = true;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        URL url = new URL(resourceUrl);
                        // A plain GET; the status code is read before any body is consumed.
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        int code = connection.getResponseCode();
                        // A status other than 200 is reported as a failure.
                        if (code == 200) {
                            is = connection.getInputStream();
                            // createFile's result is not checked; FileOutputStream creates or
                            // truncates the file either way.
                            createFile(filePath);
                            File file = new File(filePath);
                            fos = new FileOutputStream(file);
                            // Copies in 1024-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[1024];
                            int len = -1;
                            while ((len = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                            fos.flush();
                            LogUtils.error(TAG, "下载成功");
                            // The flag is cleared before the callbacks, so a listener can queue
                            // the next download from inside the success callback, as
                            // DownloadVideoManager does through startDownload.
                            isDownLoading = false;
                            for (DownlodCallBack callBack : mCallBacks) {
                                callBack.downloadOneResourceSuccess(filePath);
                            }
                        } else {
                            throw new java.io.IOException("HTTP " + code + " " + resourceUrl);
                        }
                    } catch (Exception e) {
                        // Single-file failures use the batch failure callback, carrying whatever
                        // mType the last downTasks call set, or null if it was never called.
                        LogUtils.error(TAG, "下载失败");
                        for (DownlodCallBack callBack : mCallBacks) {
                            callBack.downloadFilesFailed(mType);
                        }
                        e.printStackTrace();
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                            if (fos != null)
                                fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared on every exit path, whether the download succeeded or failed.
                        isDownLoading = false;
                    }
                }
            });
        }
    }


    //创建文件
    private boolean createFile(String destFileName) {
        // Returns true only when it creates a new file. It returns false if the file already
        // exists, if the path ends with a separator, or if the parent directories cannot be made.
        File file = new File(destFileName);
        if (file.exists()) {
            return false;
        }
        if (destFileName.endsWith(File.separator)) {
            return false;
        }
        if (!file.getParentFile().exists()) {
            // 如果文件所在的目录不存在，创建目录
            if (!file.getParentFile().mkdirs()) {
                return false;
            }
        }
        // 创建文件
        try {
            if (file.createNewFile()) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
