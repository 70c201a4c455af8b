/*
 * Builds a confirmation dialog that shows a title, a time and an address, plus a remark field. The
 * field works in one of two modes, chosen by whether a remark is supplied. With no remark, the
 * field is editable and offers cancel and confirm buttons; confirm hands the typed text to the
 * listener. With a remark, the field is read-only and shows only a close button. show configures
 * cancelability and width, and displays the dialog only when asked.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public class ClockConfirmDialogUtils extends AlertDialogUtils
{

    /**
     * 
     * @param context
     * @param isCancleable
     * @param title 标题
     * @param remark 备注，有值就是不可编辑，没值就是可编辑
     * @param listener 包含取消，关闭，确定的回调  
     * @return
     */
    public static Dialog show(Activity context, boolean isCancleable, String title, String timeStr, String addressStr, String remark,
            ClockConfirmListener listener, boolean autoShow)
    {
        // Returns null when the Activity is null or finishing, so callers must check the result
        // before using it.
        if (context == null || context.isFinishing())
        {
            return null;
        }
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setTime(timeStr);
        builder.setAddress(addressStr);
        builder.setRemark(remark);
        builder.setListener(listener);
        Dialog dialog = builder.create();
        // The one flag controls both back-key cancellation and cancellation by touching outside
        // the dialog.
        dialog.setCanceledOnTouchOutside(isCancleable);
        dialog.setCancelable(isCancleable);
        // Here the width is written to the window before the dialog is shown, using the
        // single-argument DisplayUtils.getRealPx(540.0F).
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) DisplayUtils.getRealPx(540.0F);
        dialog.getWindow().setAttributes(lp);
        // With autoShow false, the configured dialog is returned unshown for the caller to show
        // later.
        if (autoShow)
        {
            dialog.show();
        }
        return dialog;
    }

    /**
     * In each mode only some callbacks can fire: the editable mode calls cancel or ok, and the
     * read-only mode calls only close.
     */
    public interface ClockConfirmListener
    {
        public void cancel();

        public void ok(DialogInterface dialog, String remarkStr);

        public void close();
    }

    public static class Builder {

        private Context context;

        private String remark;//备注

        private String timeStr;

        private String addressStr;

        private String titleStr;

        private ClockConfirmListener listener;

        public void setTitle(String titleStr)
        {
            this.titleStr = titleStr;
        }

        public void setTime(String timeStr)
        {
            this.timeStr = timeStr;
        }

        public void setAddress(String addressStr)
        {
            this.addressStr = addressStr;
        }

        public void setRemark(String remark)
        {
            this.remark = remark;
        }

        public void setListener(ClockConfirmListener listener)
        {
            this.listener = listener;
        }

        public Builder(Context context)
        {
            this.context = context;
        }

        public Dialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.clock_confirm_dialog, null);

            TextView title = (TextView) layout.findViewById(R.id.title);
            TextView time = (TextView) layout.findViewById(R.id.time);
            TextView address = (TextView) layout.findViewById(R.id.address);
            final EditText content = (EditText) layout.findViewById(R.id.content);

            Button cancelBtn = (Button) layout.findViewById(R.id.cancleBtn);
            Button closeBtn = (Button) layout.findViewById(R.id.closeBtn);
            View line = layout.findViewById(R.id.line);
            Button okBtn = (Button) layout.findViewById(R.id.okBtn);
            // An empty or null remark selects the editable mode; any non-empty remark selects the
            // read-only mode. Each branch sets the visibility of all three buttons and the line,
            // so the layout's defaults do not decide which ones appear.
            if (Validators.isEmpty(remark))
            {
                content.setEnabled(true);
                line.setVisibility(View.VISIBLE);
                closeBtn.setVisibility(View.GONE);
                cancelBtn.setVisibility(View.VISIBLE);
                okBtn.setVisibility(View.VISIBLE);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        // The dialog is dismissed before the listener runs. A missing listener
                        // therefore still closes it.
                        dialog.dismiss();
                        if (listener != null)
                        {
                            listener.cancel();
                        }
                    }
                });
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        if (listener != null)
                        {
                            // The text is read when the button is tapped, so it holds whatever the
                            // user typed. The dialog passed in has already been dismissed.
                            listener.ok(dialog, content.getEditableText().toString());
                        }
                    }
                });
            }
            else
            {
                content.setEnabled(false);
                line.setVisibility(View.GONE);
                closeBtn.setVisibility(View.VISIBLE);
                cancelBtn.setVisibility(View.GONE);
                okBtn.setVisibility(View.GONE);
                closeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                        if (listener != null)
                        {
                            listener.close();
                        }
                    }
                });
                // In read-only mode the supplied remark fills the disabled field. In editable mode
                // the field starts with the layout's own content.
                content.setText(remark);
            }
            // Null or empty strings are shown as "", which overwrites any placeholder text in the
            // layout.
            title.setText(Validators.isEmpty(titleStr) ? "" : titleStr);
            time.setText(Validators.isEmpty(timeStr) ? "" : timeStr);
            address.setText(Validators.isEmpty(addressStr) ? "" : addressStr);

            dialog.setContentView(layout);
            return dialog;
        }
    }

}
