/*
 * Shows the contacts_verify confirmation dialog with OK and cancel buttons. show() checks the
 * Activity, stores the two callbacks in a Builder, and shows the dialog that create() builds. It
 * then sets the window width to DisplayUtils.getRealPx(context, 600). The callbacks decide what
 * each button does, including whether the dialog closes.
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

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public abstract class AlterDialogUtils extends AlertDialogUtils {

	/**
	 * Returns without showing anything when the Activity is null or finishing. The width is
	 * changed on the window only after show().
	 */
	public static void show(Activity context, String title, String okBtnText, 
			OkOnclickListner okLister, String cancelBtnText, CancelOnclickListner cancelLister) {
		if (context == null || context.isFinishing()) {
			return;
		}

		Builder builder = new Builder(context);
		builder.setPositiveButtonClickListener(okLister);
		builder.setNegativeButtonClickListener(cancelLister);
		Dialog dialog = builder.create();
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * The getters return whatever the setters stored, or null before a setter runs. The click
	 * handlers read these fields at click time, so replacing a callback after create() changes
	 * what that dialog calls.
	 */
	public static class Builder {

		private Context context;
		/**
		 * 确定按钮的事件
		 */
		private OkOnclickListner positiveButtonClickListener;
		/**
		 * 取消按钮的事件
		 */
		private CancelOnclickListner negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public OkOnclickListner getPositiveButtonClickListener() {
			return positiveButtonClickListener;
		}

		public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
			this.positiveButtonClickListener = positiveButtonClickListener;
		}

		public CancelOnclickListner getNegativeButtonClickListener() {
			return negativeButtonClickListener;
		}

		public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
			this.negativeButtonClickListener = negativeButtonClickListener;
		}

		/**
		 * Inflates contacts_verify and wires the buttons: OK reports -1
		 * (DialogInterface.BUTTON_POSITIVE) and cancel reports -2 (BUTTON_NEGATIVE), both with the
		 * layout and this dialog. The layout then becomes the dialog's content.
		 */
		public Dialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final Dialog dialog = new Dialog(context, R.style.Dialog);

			final View layout = inflater.inflate(R.layout.contacts_verify, null);
			Button okBtn = (Button) layout.findViewById(R.id.veriftBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(layout, dialog, -1);
				}
			});

			Button cancle = (Button) layout.findViewById(R.id.cancleBtn);
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					negativeButtonClickListener.onClick(layout, dialog, -2);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
	}

	/**
	 * Both callbacks share one signature: the inflated layout, the dialog, and the button code.
	 */
	public interface OkOnclickListner {
		void onClick(View view, DialogInterface dialog, int which);
	}

	public interface CancelOnclickListner {
		void onClick(View view, DialogInterface dialog, int which);
	}
}
