/*
 * Base class for background tasks. onPreExecute can show a progress dialog with the tip text,
 * doInBackground runs the subclass's doHttpRequest off the main thread, and onPostExecute on the
 * main thread passes the Results to the success or fail callback, or shows its message as a toast,
 * then closes the dialog. Any exception thrown by doHttpRequest is logged and becomes a null
 * result, which onPostExecute replaces with a failed Results. The callbacks are read only in
 * onPostExecute, so setting them at any time before the task finishes still takes effect.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

/**
 * 
 * 
 * 公共父类异步任务
 * 
 */
public abstract class AbstractTask extends AsyncTask<Params, Integer, Results> {

    private final Context context;
    /**
     * Defaults to true. When false, no dialog is shown or dismissed, and no toast appears when a
     * callback is missing.
     */
    private boolean isShowProgressDialog = true;
    private AsyncTaskSuccessCallback asyncTaskSuccessCallback;
    private AsyncTaskFailCallback asyncTaskFailCallback;
    private String tip = "请稍候...";

    public AbstractTask(Context context) {
        this.context = context;
    }

    public AbstractTask(Context context, boolean isShowProgressDialog) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
    }

    public AbstractTask(Context context, boolean isShowProgressDialog, String tip) {
        this.context = context;
        this.isShowProgressDialog = isShowProgressDialog;
        this.tip = tip;
    }

    @Override
    protected void onPreExecute() {
        if (isShowProgressDialog) {
            ProgressDialogUtils.instance(getContext()).show(tip);
        }
    }

    @Override
    protected Results doInBackground(Params... params) {
        Results result = null;
        try {
            result = doHttpRequest(params);
        } catch (Exception e) {
            LogUtils.error("error.out", "CallPhoneTask获取数据异常：" + e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Results result) {
        // A null result here comes from a swallowed exception or from a subclass returning null;
        // both are reported as a connection failure.
        if (result == null) {
            result = new Results(false, "连接服务器错误");
        }

        if (result.isSuccess()) {
            if (asyncTaskSuccessCallback != null) {
                asyncTaskSuccessCallback.successCallback(result);
            } else if (isShowProgressDialog) {
                ToastUtils.displayTextShort(getContext(), result.getMessage());
            }
        } else {
            if (asyncTaskFailCallback != null) {
                asyncTaskFailCallback.failCallback(result);
            } else if (isShowProgressDialog) {
                ToastUtils.displayTextShort(getContext(), result.getMessage());
            }
        }
        // The dialog is closed after the callbacks, so it stays visible while they run.
        if (isShowProgressDialog) {
            ProgressDialogUtils.instance(getContext()).dismiss(getContext());
        }
    }

    /**
     * Runs on the background thread. It may return null or throw, and either way the task ends
     * with a failed Results.
     */
    protected abstract Results doHttpRequest(Params... params);

    public void setAsyncTaskSuccessCallback(AsyncTaskSuccessCallback asyncTaskSuccessCallback) {
        this.asyncTaskSuccessCallback = asyncTaskSuccessCallback;
    }

    public void setAsyncTaskFailCallback(AsyncTaskFailCallback asyncTaskFailCallback) {
        this.asyncTaskFailCallback = asyncTaskFailCallback;
    }

    public Context getContext() {
        return context;
    }

}
