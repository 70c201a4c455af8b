package com.evtania.app.uploadservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs queued uploads on background threads while started. An upload request queues its task
 * and starts this service with the task's id; the service runs the task and stops itself when
 * no task is left. (Relocated from Android Upload Service 2.x, reduced to what this project
 * calls.)
 */
public class UploadService extends Service {

    private static final String TAG = "UploadService";
    public static final String PARAM_TASK_ID = "taskId";

    /** Prefix of the service's intent actions; apps set their own. */
    public static String NAMESPACE = "com.evtania.app.uploadservice";
    public static int UPLOAD_POOL_SIZE = Runtime.getRuntime().availableProcessors();
    public static int INITIAL_RETRY_WAIT_TIME = 1000;
    public static int BACKOFF_MULTIPLIER = 2;
    public static int MAX_RETRY_WAIT_TIME = 100 * 1000;

    private static final Map<String, UploadTask> queued = new ConcurrentHashMap<String, UploadTask>();
    private static final Map<String, UploadTask> running = new ConcurrentHashMap<String, UploadTask>();
    private static UploadService instance;

    private ExecutorService executor;

    public static String getActionUpload() {
        return NAMESPACE + ".uploadservice.action.upload";
    }

    /**
     * Queues the task and starts the service to run it.
     */
    static void enqueue(Context context, UploadTask task) {
        queued.put(task.getId(), task);
        Intent intent = new Intent(context, UploadService.class);
        intent.setAction(getActionUpload());
        intent.putExtra(PARAM_TASK_ID, task.getId());
        context.startService(intent);
    }

    /**
     * Cancels the upload with that id, queued or running.
     */
    public static synchronized void stopUpload(String uploadId) {
        UploadTask task = running.get(uploadId);
        if (task == null) {
            task = queued.get(uploadId);
        }
        if (task != null) {
            task.cancel();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        executor = Executors.newFixedThreadPool(Math.max(1, UPLOAD_POOL_SIZE));
        instance = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String id = intent == null ? null : intent.getStringExtra(PARAM_TASK_ID);
        UploadTask task = id == null ? null : queued.remove(id);
        if (task == null) {
            Log.w(TAG, "no queued upload for id " + id);
            if (running.isEmpty()) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        running.put(id, task);
        executor.execute(task);
        return START_STICKY;
    }

    /**
     * Drops a finished task; the service stops when nothing else is queued or running.
     */
    static void taskDone(UploadTask task) {
        running.remove(task.getId());
        UploadService service = instance;
        if (service != null && running.isEmpty() && queued.isEmpty()) {
            service.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (executor != null) {
            executor.shutdown();
        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
