package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The modules' dialogs: one loading dialog at a time, and a standard two-button dialog.
 */
public class DialogUtils {

    private static ProgressDialog sLoadingDialog;

    private DialogUtils() {
    }

    /**
     * Shows a loading dialog with the message; one already shown is closed first. Both this and closeLoadingDialog
     * hold the class's lock, since the speech engines' setup threads close the dialog too.
     */
    public static synchronized void showLoadingDialog(Context context, String message) {
        closeLoadingDialog();
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        sLoadingDialog = new ProgressDialog(context);
        sLoadingDialog.setMessage(message);
        sLoadingDialog.setIndeterminate(true);
        sLoadingDialog.setCancelable(false);
        sLoadingDialog.show();
    }

    public static synchronized void closeLoadingDialog() {
        if (sLoadingDialog != null) {
            if (sLoadingDialog.isShowing()) {
                try {
                    sLoadingDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its screen is already gone
                }
            }
            sLoadingDialog = null;
        }
    }

    public static boolean isLoadingDialogShowing() {
        return sLoadingDialog != null && sLoadingDialog.isShowing();
    }

    /**
     * A dialog with a title, a message, a button that only closes it and one that runs the
     * listener.
     */
    public static AlertDialog createStandardDialog(Context context, String title, String message,
                                                   String negativeText, String positiveText,
                                                   DialogInterface.OnClickListener positiveListener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, (d, which) -> d.dismiss())
                .setPositiveButton(positiveText, positiveListener)
                .create();
        dialog.show();
        return dialog;
    }
}
