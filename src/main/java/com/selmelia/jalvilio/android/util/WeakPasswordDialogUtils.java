/*
 * Builds and shows a two-button dialog from the weak_password_tip layout. The modify and cancel
 * buttons call the caller's listeners with which codes -1 and -2, matching
 * DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE. Neither button dismisses the dialog itself;
 * the listener receives the dialog to do so. show registers both listeners, shows the dialog, then
 * sets its window width to 600 scaled by DisplayUtils.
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

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.jalvilio.android.R;

public abstract class WeakPasswordDialogUtils extends AlertDialogUtils {

	public interface OkOnclickListner {
		void onClick(View v, DialogInterface dialog, int which);
	}

	public interface CancelOnclickListner {
		void onClick(View v, DialogInterface dialog, int which);
	}

	public static class Builder {
		private Context context;
		private OkOnclickListner positiveButtonClickListener;
		private CancelOnclickListner negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
			this.positiveButtonClickListener = positiveButtonClickListener;
		}

		public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
			this.negativeButtonClickListener = negativeButtonClickListener;
		}

		/**
		 * Both listeners must be set before a button is tapped, since the click handlers call them
		 * without null checks.
		 */
		public Dialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			final View layout = inflater.inflate(R.layout.weak_password_tip, null);
			Button okBtn = (Button) layout.findViewById(R.id.modifyBtn);
			okBtn.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					positiveButtonClickListener.onClick(layout, dialog, -1);
				}
			});

			Button cancle = (Button) layout.findViewById(R.id.cancleBtn);
			cancle.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					negativeButtonClickListener.onClick(layout, dialog, -2);
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}

	}

	/**
	 * The dialog keeps Dialog's default cancelable behaviour, so the back key can close it without
	 * calling either listener.
	 */
	public static void show(Activity context, OkOnclickListner okLister, CancelOnclickListner cancelLister) {

		Builder builder = new Builder(context);
		builder.setPositiveButtonClickListener(okLister);
		builder.setNegativeButtonClickListener(cancelLister);
		Dialog dialog = builder.create();
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);
		dialog.getWindow().setAttributes(lp);
	}
}
