/*
 * Downloads a file to a local path behind a dialog with a progress bar, a fixed "downloading"
 * message and a cancel button, and hands the result to a callback supplied by the caller. show
 * passes the cancel listener and success callback into Builder, whose create starts
 * DownLoadDocTask immediately; the dialog is then shown, made cancellable or not, and widened. On
 * success the dialog is dismissed and the result is forwarded; on failure it is dismissed and the
 * task's message, if any, is shown as a toast. Cancelling stops the task and deletes whatever was
 * written at savePath.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.DownLoadDocTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;

import java.io.File;

/**带进度条的下载弹出框**/
public class ProgressBarDialogUtils2 extends AlertDialogUtils
{
  /**
   * Only the latest download is kept here; the cancel button reads this field when clicked, not
   * the task that was started with its own dialog.
   */
  private static DownLoadDocTask task = null; // 下载文件异步线程

  public static void show(Activity context, String netUrl, String savePath, CancelOnclickListner cancelLister,
      SuccessCallback successCallback, boolean canCanceled)
  {
    Builder builder = new Builder(context, netUrl, savePath);
    builder.setNegativeButtonClickListener(cancelLister);
    builder.setSuccessCallback(successCallback);

    final Dialog dialog = builder.create();
    // canCanceled governs both the back key and touches outside the dialog.
    dialog.setCanceledOnTouchOutside(canCanceled);
    dialog.setCancelable(canCanceled);
    dialog.show();

    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.width = DisplayUtils.getRealPx(context, 600);
    dialog.getWindow().setAttributes(lp);
  }

  public interface CancelOnclickListner
  {
    void onClick(View view, DialogInterface dialogInterface, int which);
  }

  public interface SuccessCallback
  {
    void successCallback(Results results);
  }

  public static class Builder
  {
    private Context context;

    private CancelOnclickListner negativeButtonClickListener;
    private SuccessCallback successCallback;

    private String netUrl;
    private String savePath;

    public Builder(Context context, String netUrl, String savePath)
    {
      this.context = context;
      this.netUrl = netUrl;
      this.savePath = savePath;
    }

    public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener)
    {
      this.negativeButtonClickListener = negativeButtonClickListener;
    }

    /**
     * Must be set before create, because create passes the current value into the task's success
     * handler.
     */
    public void setSuccessCallback(SuccessCallback successCallback)
    {
      this.successCallback = successCallback;
    }

    public Dialog create()
    {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final Dialog dialog = new Dialog(context, R.style.Dialog);

      final View layout = inflater.inflate(R.layout.progress_bar_tip, null);
      TextView textVersion = (TextView) layout.findViewById(R.id.updateVersion);
      textVersion.setText("文件下载中,请稍后...");

      ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
      Button cancel = (Button) layout.findViewById(R.id.cancleBtn);

      DownLoadDoc(context, progressBar, savePath, netUrl, dialog, successCallback);
      cancel.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (task != null)
          {
            task.cancel(false);
          }

          // Removes the partly written file, so a later check of savePath does not find an
          // incomplete download.
          File file = new File(savePath);
          if (file.exists())
          {
            file.delete();
          }

          if (negativeButtonClickListener != null)
          {
            negativeButtonClickListener.onClick(layout, dialog, Dialog.BUTTON_NEGATIVE);
          }
        }
      });

      dialog.setContentView(layout);
      return dialog;
    }
  }

  /** 下载 **/
  private static void DownLoadDoc(final Context context, ProgressBar progressBar, final String savePath, String url,
      final Dialog dialog, final SuccessCallback successCallback)
  {
    task = new DownLoadDocTask(context, false, progressBar);
    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
    {

      @Override
      public void successCallback(Results result)
      {
        // dismiss rather than cancel, so an OnCancelListener on the dialog is not called on
        // success or failure.
        dialog.dismiss();

        if (successCallback != null)
        {
          successCallback.successCallback(result);
        }
      }
    });
    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
    {

      @Override
      public void failCallback(Results result)
      {
        dialog.dismiss();
        // An empty or missing message shows no toast; the dialog still closes.
        if (!Validators.isEmpty(result.getMessage()))
        {
          ToastUtils.displayTextLong(context, result.getMessage());
        }
      }
    });
    // Passed in order: the URL, then the save path.
    Params params = new Params(url);
    Params savePathParams = new Params(savePath);
    task.execute(params, savePathParams);
  }
}
