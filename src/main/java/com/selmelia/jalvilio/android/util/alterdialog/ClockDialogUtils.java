/*
 * Builds a small result dialog that shows a time and a status on a background chosen by a normal
 * or abnormal flag. Its single button dismisses the dialog and then notifies an optional callback.
 * show returns null when the Activity cannot host a dialog, and otherwise shows the dialog only
 * when asked.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;

public class ClockDialogUtils extends AlertDialogUtils
{
    /**
     * The returned dialog is null if the Activity is null or finishing. With isShow false, the
     * caller must show it.
     */
    public static Dialog show(Activity context, boolean isCancleable, boolean isNormal, String time, String status,
            OkOnclickListner okOnclickListner, boolean isShow)
    {
        Dialog dialog = null;
        if (context != null && !context.isFinishing())
        {
            Builder builder = new Builder(context);
            builder.setNormal(isNormal);
            builder.setTime(time);
            builder.setStatus(status);
            builder.setOkOnclickListner(okOnclickListner);
            dialog = builder.create();
            // The one flag controls both back-key cancellation and cancellation by touching
            // outside the dialog.
            dialog.setCanceledOnTouchOutside(isCancleable);
            dialog.setCancelable(isCancleable);
            if (isShow)
            {
                dialog.show();
            }
        }
        return dialog;
    }

    public interface OkOnclickListner
    {
        public void onClick();
    }

    /**
     * Settings are read only by create(), so all setters must run before it.
     */
    public static class Builder {

        private Context context;

        private boolean isNormal;

        private String timeStr;

        private String statusStr;

        private OkOnclickListner okOnclickListner;

        public void setNormal(boolean isNormal)
        {
            this.isNormal = isNormal;
        }

        public void setTime(String timeStr)
        {
            this.timeStr = timeStr;
        }

        public void setStatus(String statusStr)
        {
            this.statusStr = statusStr;
        }

        public void setOkOnclickListner(OkOnclickListner okOnclickListner)
        {
            this.okOnclickListner = okOnclickListner;
        }

        public Builder(Context context)
        {
            this.context = context;
        }

        public Dialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.clock_dialog, null);
            LinearLayout background = (LinearLayout) layout.findViewById(R.id.background);
            TextView time = (TextView) layout.findViewById(R.id.time);
            TextView status = (TextView) layout.findViewById(R.id.status);
            Button okBtn = (Button) layout.findViewById(R.id.okBtn);
            // true selects the bg_box_normal drawable and false selects bg_box_abnormal.
            if (isNormal)
            {
                background.setBackgroundResource(R.drawable.bg_box_normal);
            }
            else
            {
                background.setBackgroundResource(R.drawable.bg_box_abnormal);
            }
            time.setText(Validators.isEmpty(timeStr) ? "" : timeStr);
            status.setText(Validators.isEmpty(statusStr) ? "" : statusStr);

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed first, so it closes even when no callback was set.
                    dialog.dismiss();
                    if (okOnclickListner != null)
                    {
                        okOnclickListner.onClick();
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
