/*
 * Keeps one shared NewProgressDialog bound to the last context passed to instance, and adds static
 * helpers that show or dismiss a given dialog, skipping it while its activity is finishing. A
 * caller first calls instance with its context, then show, and later dismiss. The dismiss
 * overloads that take a Handler run the dismissal on that handler's thread.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.selmelia.jalvilio.android.view.NewProgressDialog;

public class ProgressDialogUtils
{
  private static final ProgressDialogUtils instance = new ProgressDialogUtils();

  private NewProgressDialog progressDialog;
  private Context context;

  private ProgressDialogUtils()
  {
  }

  public static ProgressDialogUtils instance(Context context)
  {
    if (instance.context != context)
    {
      instance.context = context;
      instance.progressDialog = new NewProgressDialog(context);
    }

    return instance;
  }

  public static ProgressDialogUtils instance(Context context, String message)
  {
    // Contexts are compared by reference: the same context reuses the existing dialog, so the
    // message given here is ignored unless the context changes.
    if (instance.context != context)
    {
      instance.context = context;
      instance.progressDialog = new NewProgressDialog(context, message);
    }

    return instance;
  }

  public void show(String title)
  {
    // Android rejects showing a dialog on a finishing activity, so the call returns silently; the
    // stored context must be an Activity for this cast.
    if (((Activity) context).isFinishing())
    {
      return;
    }

    show(title, true, progressDialog);
  }

  public void show(String title, boolean cancelable)
  {
    if (((Activity) context).isFinishing())
    {
      return;
    }

    show(title, cancelable, progressDialog);
  }

  public void dismiss(Context context)
  {
    dismiss(progressDialog, context);
  }

  public void dismiss(Handler handler, Context context)
  {
    dismiss(handler, progressDialog, context);
  }

  public static void show(String message, NewProgressDialog progressDialog)
  {
    show(message, true, progressDialog);
  }

  public static void show(String message, boolean cancelable, NewProgressDialog progressDialog)
  {
    progressDialog.setCanceledOnTouchOutside(cancelable);
    progressDialog.show();
    progressDialog.setTitle(message);
  }

  public static void dismiss(Handler handler, final ProgressDialog progressDialog, final Context context)
  {
    if (context != null)
    {
      // Posted rather than run directly, so the dismissal happens on the handler's thread and the
      // finishing check is made at that moment.
      handler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (context instanceof Activity)
          {
            if (!((Activity) context).isFinishing())
            {
              progressDialog.dismiss();
            }
          }
          else
          {
            progressDialog.dismiss();
          }
        }
      });
    }
  }

  public static void dismiss(ProgressDialog progressDialog, Context context)
  {
    if (context != null)
    {
      if (context instanceof Activity)
      {
        if (!((Activity) context).isFinishing())
        {
          progressDialog.dismiss();
        }
      }
      else
      {
        // A context that is not an Activity has no finishing state, so the dialog is dismissed
        // directly.
        progressDialog.dismiss();
      }
    }
  }
}
