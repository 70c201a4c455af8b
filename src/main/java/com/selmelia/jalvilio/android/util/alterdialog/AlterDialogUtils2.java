/*
 * Shows a two-button dialog whose message and both button labels come from the last three
 * arguments of show(). show() checks the Activity and stores the callbacks in the Builder. It
 * passes the three strings straight to create(), shows the result, and then sets the window width
 * to DisplayUtils.getRealPx(context, 600). Here the texts are arguments to create() rather than
 * Builder fields.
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
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public abstract class AlterDialogUtils2 extends AlertDialogUtils {

	/**
	 * The argument order is callbacks first, then the message, the OK label and the cancel label.
	 * Returns without a dialog when the Activity is null or finishing.
	 */
	public static void show(Activity context,
			OkOnclickListner okLister, CancelOnclickListner cancelLister, String showValue, String btnValue, String cancleValue) {
		if (context == null || context.isFinishing()) {
			return;
		}

		Builder builder = new Builder(context);
		builder.setPositiveButtonClickListener(okLister);
		builder.setNegativeButtonClickListener(cancelLister);
		Dialog dialog = builder.create(showValue, btnValue, cancleValue);
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Holds only the context and the two callbacks. The click handlers read the callback fields at
	 * click time, so a later setter call changes what an existing dialog calls.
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
		 * showValue fills the context_value text view, btnValue the OK button, and cancleValue the
		 * cancel button. A null for any of them blanks that view instead of keeping the layout's
		 * text.
		 */
		public Dialog create(String showValue, String btnValue, String cancleValue) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final Dialog dialog = new Dialog(context, R.style.Dialog);

			final View layout = inflater.inflate(R.layout.contacts_verify2, null);
			Button okBtn = (Button) layout.findViewById(R.id.veriftBtn);

			Button cancleBtn = (Button) layout.findViewById(R.id.cancleBtn);
			TextView context_value = (TextView) layout.findViewById(R.id.context_value);
			context_value.setText(showValue);
			okBtn.setText(btnValue);
			cancleBtn.setText(cancleValue);
			// Reports -1 (DialogInterface.BUTTON_POSITIVE) with the layout and this dialog.
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(layout, dialog, -1);
				}
			});

			// Looks up the view with id cancleBtn, the same button whose label was set above, and
			// has it report -2 (DialogInterface.BUTTON_NEGATIVE).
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
	 * Both callbacks receive the inflated layout, the dialog, and the button code.
	 */
	public interface OkOnclickListner {
		void onClick(View view, DialogInterface dialog, int which);
	}

	public interface CancelOnclickListner {
		void onClick(View view, DialogInterface dialog, int which);
	}
}
