/*
 * Downloads one or several files one after another through the FileDownloader library's queue set
 * and reports results to an OnDownLoadCallback. Each start call clears two maps keyed by the
 * entity's fileName, builds one task per entity and starts the queue with one automatic retry. The
 * shared listener uses the task's file name to find the entity for each finished or failed
 * download and sets its state. checkDownLoadStatus then reports that file and removes its pending
 * task. Once no tasks remain, it sends downloadCompleted a single time with every entity of the
 * batch, guarded by mCompleteFlag.
 */
package com.ixnevel.corelib.core;

import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloader;
import com.ixnevel.corelib.entity.FileDownloadEntity;
import com.ixnevel.corelib.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownLoadeManagerNew {
    /**
     * 下载错误 code
     */
    public static final int CODE_DOWNLOAD_ERROR = -11000;
    /**
     * 任务列表错误
     */
    public static final int CODE_TASK_LIST_ERROR = -10000;
    /**
     * code 单个任务错误
     */
    public static final int CODE_TASK_ERROR = -10001;
    /**
     * 下载准备
     */
    public static final int DOWNLOAD_READY = 1;
    /**
     * 下载中
     */
    public static final int DOWNLOAD_DOWNLOAD = 2;
    /**
     * 停止下载
     */
    public static final int DOWNLOAD_STOP = 3;
    /**
     * 下载完成
     */
    public static final int DOWNLOAD_COMPLETE = 4;
    /**
     * 下载错误
     */
    public static final int DOWNLOAD_ERROR = 5;
    private static final int NOTIFICATION_REFRESH_TIME = 200;
    private static final String TAG = "DownLoadeManagerNew";
    private OnDownLoadCallback mDownLoadCallback;
    /**
     * 使用队列下载---------------------------------------------
     */
    private AFileDownloadListener mAFileDownloadListener;
    private FileDownloadQueueSet mFileDownloadQueueSet;
    /**
     * Every entity of the current batch, keyed by fileName; finished entries stay here so the
     * final downloadCompleted can return the whole batch, and the map is only cleared when a new
     * batch starts.
     */
    private Map<String, FileDownloadEntity> mFileDownlaodTasks = new HashMap<>();
    /**
     * Tasks still pending, keyed by fileName; an empty map means the batch is done. Entities
     * sharing a fileName overwrite each other, so two such entities leave one entry and completion
     * fires after the first callback for that name.
     */
    private Map<String, BaseDownloadTask> mDownloadTask = new HashMap<>();
    /**
     * True from startTask until the batch completion is reported, so downloadCompleted fires at
     * most once per batch.
     */
    private boolean                       mCompleteFlag = false;

    public DownLoadeManagerNew(OnDownLoadCallback callback) {
        mDownLoadCallback = callback;
        mAFileDownloadListener = new AFileDownloadListener();
        // One listener instance receives the callbacks of every task queued through this set.
        mFileDownloadQueueSet = new FileDownloadQueueSet(mAFileDownloadListener);
    }

    public void startDownloadTask(FileDownloadEntity entity) {
        if (entity == null) {
            // A null entity is reported with a null entity argument and nothing is queued.
            downloadFilesFailed(CODE_TASK_ERROR, "传入的 FileDownloadEntity 是 null", null);
            return;
        }
        // Clearing here drops the bookkeeping of any batch still running, so its later callbacks
        // no longer count toward the new batch.
        mFileDownlaodTasks.clear();
        mDownloadTask.clear();
        List<BaseDownloadTask> tasks = new ArrayList<>();
        tasks.add(createTask(entity));
        startTask(tasks);
    }

    public void startDownloadTask(List<FileDownloadEntity> entities) {
        if (entities == null || entities.size() == 0) {
            // A null or empty list fails with the list error code instead of the single-task code
            // and starts nothing.
            downloadFilesFailed(CODE_TASK_LIST_ERROR, "传入的 FileDownloadEntity List 是 null 或 0", null);
            return;
        }
        mFileDownlaodTasks.clear();
        mDownloadTask.clear();
        List<BaseDownloadTask> tasks = new ArrayList<>();
        for (int i = 0; i < entities.size(); i++) {
            FileDownloadEntity entity = entities.get(i);
            BaseDownloadTask task = createTask(entity);
            tasks.add(task);
        }
        startTask(tasks);
    }


    /**
     * 创建下载任务task
     */
    private BaseDownloadTask createTask(FileDownloadEntity entity) {
        BaseDownloadTask task = FileDownloader.getImpl().create(entity.fileUrl);
        task.setPath(entity.filePath);
        task.setTag(entity.fileTag);
        // Both maps use fileName as key; the listener finds the entity through the task's file
        // name, so the two must match.
        mFileDownlaodTasks.put(entity.fileName, entity);
        mDownloadTask.put(entity.fileName, task);
        return task;
    }

    private void startTask(List<BaseDownloadTask> tasks) {
        // Set before start so the first task to finish can already trigger the completion check.
        mCompleteFlag = true;
        mFileDownloadQueueSet.disableCallbackProgressTimes();
        // Tasks run strictly in list order, one at a time.
        mFileDownloadQueueSet.downloadSequentially(tasks);
        // A failing task is retried once before the listener's error callback runs.
        mFileDownloadQueueSet.setAutoRetryTimes(1);
        mFileDownloadQueueSet.start();
    }

    public void cleanAllTask() {
    }


    /**
     * 检查当前下载状态
     */
    private void checkDownLoadStatus(FileDownloadEntity entity) {
        int status = entity.fileState;
        // Only the complete and error states remove a task; any other state just falls through to
        // the completion check.
        if (status == DownLoadeManagerNew.DOWNLOAD_COMPLETE) {
            downloadFilesSuccess(entity);
            mDownloadTask.remove(entity.fileName);
        } else if (status == DownLoadeManagerNew.DOWNLOAD_ERROR) {
            downloadFilesFailed(CODE_DOWNLOAD_ERROR, "下载错误", entity);
            mDownloadTask.remove(entity.fileName);
        }
        Log.w(TAG, "mDownloadTask: " + mDownloadTask.size());
        // Example: three tasks; after two complete one remains, and when the third errors the map
        // is empty, so downloadCompleted gets all three entities, the failed one still marked
        // DOWNLOAD_ERROR.
        if (mDownloadTask != null && mDownloadTask.size() == 0 && mCompleteFlag) {
            mCompleteFlag = false;
            ArrayList<FileDownloadEntity> entities = new ArrayList<>();
            // Entities are collected in HashMap iteration order, not in download order.
            for (Map.Entry<String, FileDownloadEntity> stringFileDownloadEntityEntry : mFileDownlaodTasks.entrySet()) {
                entities.add(stringFileDownloadEntityEntry.getValue());
            }
            Log.w(TAG, "mDownloadTask: ----------");
            downloadCompleted(entities);
        }
    }

    private void downloadFilesFailed(int code, String message, FileDownloadEntity entity) {
        if (mDownLoadCallback != null) {
            mDownLoadCallback.downloadFilesFailed(code, message, entity);
        }
    }

    private void downloadFilesSuccess(FileDownloadEntity entity) {
        if (mDownLoadCallback != null) {
            mDownLoadCallback.downloadFilesSuccess(entity);
        }
    }

    private void downloadCompleted(ArrayList<FileDownloadEntity> entities) {
        if (mDownLoadCallback != null) {
            mDownLoadCallback.downloadCompleted(entities);
        }
    }

    public interface OnDownLoadCallback {
        void downloadFilesFailed(int code, String message, FileDownloadEntity entity);

        void downloadFilesSuccess(FileDownloadEntity entity);

        void downloadCompleted(ArrayList<FileDownloadEntity> entity);
    }


    private class AFileDownloadListener extends FileDownloadListener {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.debug(TAG, "pending task: " + task.getFilename() + "  soFarBytes: " + soFarBytes + "  totalBytes: " + totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.debug(TAG, "progress task: " + task.getFilename() + "  soFarBytes: " + soFarBytes + "  totalBytes: " + totalBytes);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtils.debug(TAG, "completed task: " + task.getFilename());
            // The file name reported by the library is the lookup key into the entity map.
            FileDownloadEntity entity = mFileDownlaodTasks.get(task.getFilename());
            entity.fileState = DownLoadeManagerNew.DOWNLOAD_COMPLETE;
            checkDownLoadStatus(entity);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            LogUtils.debug(TAG, "paused task: " + task.getFilename() + "  soFarBytes: " + soFarBytes + "  totalBytes: " + totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            LogUtils.debug(TAG, "error task: " + task.getFilename() + "  Throwable: " + e);
            FileDownloadEntity entity = mFileDownlaodTasks.get(task.getFilename());
            // Marking the entity before the check lets it count as finished, just like a completed
            // one.
            entity.fileState = DownLoadeManagerNew.DOWNLOAD_ERROR;
            checkDownLoadStatus(entity);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            LogUtils.debug(TAG, "warn task: " + task.getFilename());
        }
    }
}
