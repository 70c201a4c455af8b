/*
 * Shows a dialog with a progress bar while an APK is downloaded through the okHttp Progress
 * helper, and installs the file when the download completes. show configures a Builder, whose
 * create inflates the layout, sets the title and immediately starts the download via
 * jalvilioUpgrade. jalvilioUpgrade wires the progress, completion and failure callbacks. The most
 * recent download is kept in one static field so the cancel button can stop it; creating another
 * dialog replaces it.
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

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.util.okHttp.Progress;

import java.io.File;

public class UpgradeProgressBarUtils {

    /**
     * Shared by every dialog this class builds; written in jalvilioUpgrade and read by the cancel
     * button.
     */
    private static Progress progress = null;

    public interface CancelOnclickListner {
        void onClick(View v, DialogInterface dialog, int which);
    }

    public static class Builder {
        private Context context;
        private CancelOnclickListner negativeButtonClickListener;
        private String netUrl;
        private String savePath;
        private String downloadTip;

        public Builder(Context context, String netUrl, String savePath) {
            this.context = context;
            this.netUrl = netUrl;
            this.savePath = savePath;
        }

        /**
         * A null or empty downloadTip makes create fall back to the built-in title text.
         */
        public Builder(Context context, String netUrl, String savePath, String downloadTip) {
            this.context = context;
            this.netUrl = netUrl;
            this.savePath = savePath;
            this.downloadTip = downloadTip;
        }

        public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.progress_bar_tip, null);
            TextView updateTitle = (TextView) layout.findViewById(R.id.updateVersion);
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progressBar);
            final Button cancle = (Button) layout.findViewById(R.id.cancleBtn);

            if (!Validators.isEmpty(downloadTip)) {
                updateTitle.setText(downloadTip);
            } else {
                updateTitle.setText("正在更新,请稍后...");
            }
            // The download starts here, inside create, before the caller has shown the dialog.
            jalvilioUpgrade(context, progressBar, savePath, netUrl, dialog);

            cancle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (progress != null) {
                        progress.cancelTask();
                    }
                    // The deleted file is always jalvilio-android.apk under UPDATE_APK_PATH,
                    // whatever savePath was.
                    File apkFile = new File(Constants.UPDATE_APK_PATH + "jalvilio-android.apk");
                    apkFile.delete();
                    // A listener must have been set, since it is called without a null check; -2
                    // matches DialogInterface.BUTTON_NEGATIVE.
                    negativeButtonClickListener.onClick(layout, dialog, -2);
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }

    }

    private static void jalvilioUpgrade(final Context context, final ProgressBar progressBar, final String savePath, final String netUrl,
            final Dialog dialog) {
        Progress.ProgressListener progressListener = new Progress.ProgressListener() {

            @Override
            public void update(long bytesRead, long contentLength, boolean done) {
                // Multiplies before dividing in long arithmetic, so 512000 of 2048000 bytes gives
                // 25. A contentLength of 0 throws ArithmeticException.
                int progress = (int) (100 * bytesRead / contentLength);
                progressBar.setProgress(progress);
            }
        };

        Progress.OnCompletion onCompletion = new Progress.OnCompletion() {

            @Override
            public void onCompete() {
                // Closes the dialog first, then hands the saved file at savePath to the installer.
                dialog.cancel();
                BaseActivityUtils.installApk(context, new File(savePath));
            }
        };

        Progress.OnFailure onFailure = new Progress.OnFailure() {

            @Override
            public void onFailure() {
                ToastUtils.displayTextLong(context, "下载失败");
                dialog.cancel();
            }
        };

        progress = new Progress(progressListener, netUrl, savePath, onCompletion, onFailure);
        try {
            // Only exceptions thrown out of run itself land here; they close the dialog and show
            // an error toast.
            progress.run();
        } catch (Exception e) {
            dialog.cancel();
            ToastUtils.displayTextLong(context, "下载包时发生错误");
            e.printStackTrace();
        }
    }

    /**
     * canCanceled controls both the back key and touches outside. The window width is set to 600
     * scaled by DisplayUtils only after show.
     */
    public static void show(Activity context, String netUrl, String savePath, CancelOnclickListner cancelLister, boolean canCanceled) {
        Builder builder = new Builder(context, netUrl, savePath);
        builder.setNegativeButtonClickListener(cancelLister);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canCanceled);
        dialog.setCancelable(canCanceled);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(context, 600);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Same as the other show, but passes downloadTip on as the dialog title.
     */
    public static void show(Activity context, String netUrl, String savePath, CancelOnclickListner cancelLister, boolean canCanceled, String downloadTip) {
        Builder builder = new Builder(context, netUrl, savePath, downloadTip);
        builder.setNegativeButtonClickListener(cancelLister);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canCanceled);
        dialog.setCancelable(canCanceled);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(context, 600);
        dialog.getWindow().setAttributes(lp);
    }
}
