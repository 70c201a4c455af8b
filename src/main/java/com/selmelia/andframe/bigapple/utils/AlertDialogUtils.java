package com.selmelia.andframe.bigapple.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Alert dialogs; the base class of the app's own dialog helpers.
 */
public abstract class AlertDialogUtils {

    /**
     * Shows an alert with a title, a message and one button that closes it, posted to the given
     * handler so that it may be called from any thread. Nothing is shown when the context is an
     * activity that is finishing by the time the post runs.
     *
     * @param context the context that shows the dialog (an activity)
     * @param title dialog title
     * @param message dialog message
     * @param buttonText text of the closing button
     * @param handler a handler bound to the main looper
     */
    public static void displayAlert2Handler(final Context context, final String title, final String message,
            final String buttonText, Handler handler) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && ((Activity) context).isFinishing()) {
                    return;
                }
                new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                        .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
    }
}
