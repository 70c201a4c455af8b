/*
 * Shows a guide dialog with a single OK button, using the anim_group_guide window animation. The
 * button reports to an OkOnclickListner and does not close the dialog on its own.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.jalvilio.android.R;

public class GroupGuideDialogUtils extends AlertDialogUtils {
    /**
     * Returns without showing anything when the Activity is null or finishing. The cancelable flag
     * only governs touches outside the dialog.
     */
    public static void show(final Activity context, boolean cancelable, OkOnclickListner okLister) {
        if (context == null || context.isFinishing()) {
            return;
        }

        Builder builder = new Builder(context);
        builder.setOkBtnClickListener(okLister);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        // The animation is set on the window before show(), so it already applies to the dialog's
        // appearance.
        dialog.getWindow().setWindowAnimations(R.style.anim_group_guide);

        dialog.show();
    }
    
    public interface OkOnclickListner {
    	void onClick(View view, DialogInterface dialog, int which);
    }

    public static class Builder {
        private OkOnclickListner okBtnClickListener;
        private Context context;
        
        public Builder(Context context) {
            this.context = context;
        }
        
        public void setOkBtnClickListener(OkOnclickListner okBtnClickListener) {
			this.okBtnClickListener = okBtnClickListener;
		}

        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.group_guide_dialog, null);
            Button okBtn = ((Button) layout.findViewById(R.id.okBtn));
            // The button is named OK, but the listener receives BUTTON_NEUTRAL as which, along
            // with the whole inflated layout and the dialog. Callers that check which must compare
            // it with BUTTON_NEUTRAL, and they must dismiss the dialog themselves.
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(okBtnClickListener != null) {
                    	okBtnClickListener.onClick(layout, dialog, Dialog.BUTTON_NEUTRAL);
                    }
                }
            });
            
            dialog.setContentView(layout);
            return dialog;
        }
    }

}
