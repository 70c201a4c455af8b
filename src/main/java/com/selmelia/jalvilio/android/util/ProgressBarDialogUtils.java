/*
 * Shows a dialog with a progress bar and a cancel button while a document downloads to a local
 * path. Builder.create inflates the layout and starts DownLoadDocTask at once. On success the
 * dialog is cancelled and FileUtils opens the saved file by docType; on failure it is cancelled
 * and a long toast is shown. The running task is kept in one static field shared by every dialog
 * from this class.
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

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.DownLoadDocTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;

public class ProgressBarDialogUtils extends AlertDialogUtils
{
  /**
   * Holds the most recently started download; the cancel button reads it at click time, so with
   * two dialogs open, both buttons act on the newer task.
   */
  private static DownLoadDocTask task = null; // 下载文档异步线程

  public static void show(Activity context, int docType, String netUrl, String savePath,
      CancelOnclickListner cancelLister)
  {
    Builder builder = new Builder(context, docType, netUrl, savePath);
    builder.setNegativeButtonClickListener(cancelLister);

    final Dialog dialog = builder.create();
    dialog.show();

    // The width is set after show(), on the window's current attributes; 600 is converted by
    // DisplayUtils.getRealPx for this context.
    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
    lp.width = DisplayUtils.getRealPx(context, 600);
    dialog.getWindow().setAttributes(lp);
  }

  public interface CancelOnclickListner
  {
    void onClick(View view, DialogInterface dialogInterface, int which);
  }

  public static class Builder
  {
    private Context context;

    private CancelOnclickListner negativeButtonClickListener;

    private int docType;
    private String netUrl;
    private String savePath;

    public Builder(Context context, int docType, String netUrl, String savePath)
    {
      this.context = context;
      this.docType = docType;
      this.netUrl = netUrl;
      this.savePath = savePath;
    }

    public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener)
    {
      this.negativeButtonClickListener = negativeButtonClickListener;
    }

    public Dialog create()
    {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final Dialog dialog = new Dialog(context, R.style.Dialog);

      final View layout = inflater.inflate(R.layout.progress_bar_tip, null);

      ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
      Button cancle = (Button) layout.findViewById(R.id.cancleBtn);

      // The download begins here, while the dialog is still being built, so progress may advance
      // before the dialog appears.
      DownLoadDoc(context, progressBar, docType, savePath, netUrl, dialog);
      cancle.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          if (task != null)
          {
            // cancel(false) does not interrupt a download thread that is already running. This
            // handler does not close the dialog; that is left to the listener, which is passed the
            // layout, the dialog and BUTTON_NEGATIVE.
            task.cancel(false);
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

  /** 下载文档 **/
  private static void DownLoadDoc(final Context context, ProgressBar progressBar, final int docType,
      final String savePath, String url, final Dialog dialog)
  {
    task = new DownLoadDocTask(context, false, progressBar);
    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
    {

      @Override
      public void successCallback(Results result)
      {
        dialog.cancel();
        FileUtils.getLocalFileIntent(context, docType, savePath);
      }
    });
    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
    {

      @Override
      public void failCallback(Results result)
      {
        dialog.cancel();
        ToastUtils.displayTextLong(context, "该文档已删除");
      }
    });
    // The task receives two Params in order: the remote URL first, then the save path.
    Params params = new Params(url);
    Params savePathParams = new Params(savePath);
    task.execute(params, savePathParams);
  }
}
