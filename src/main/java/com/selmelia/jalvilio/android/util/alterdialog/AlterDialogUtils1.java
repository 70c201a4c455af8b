/*
 * Shows a confirmation dialog with an image resource, a title, a subtitle and a custom OK label.
 * show() checks the Activity, copies those values and two callbacks into the Builder, and shows
 * the dialog built by create() from contacts_verify1. It then sets the window width to
 * DisplayUtils.getRealPx(context, 600). The OK button reports -1 and the cancel button -2,
 * matching DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public class AlterDialogUtils1 extends AlertDialogUtils {

	/**
	 * Returns without a dialog when the Activity is null or finishing. The sunTitle argument
	 * becomes the subtitle, and okBtnText becomes the OK button's label.
	 */
	public static void show(Activity context, int imageResource, String title, String sunTitle, String okBtnText, 
			OkOnclickListner okLister, String cancelBtnText, CancelOnclickListner cancelLister) {
		if (context == null || context.isFinishing()) {
			return;
		}

		Builder builder = new Builder(context);
		builder.setImageResource(imageResource);
		builder.setTitle(title);
		builder.setSubTitle(sunTitle);
		builder.setOkBtnStr(okBtnText);
		builder.setPositiveButtonClickListener(okLister);
		builder.setNegativeButtonClickListener(cancelLister);
		Dialog dialog = builder.create();
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * The display values are read once by create(), so all of them must be set first. The
	 * callbacks are read from their fields each time a button is clicked.
	 */
	public static class Builder {

		private Context context;
		/**
		 * Stays 0 when setImageResource is never called, and ImageView.setImageResource(0) leaves
		 * the image empty.
		 */
		private int imageResource;
		private String title;
		private String subTitle;
		private String okBtnStr;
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
		
		public void setImageResource(int imageResource) {
			this.imageResource = imageResource;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}

		public void setSubTitle(String subTitle) {
			this.subTitle = subTitle;
		}

		public void setOkBtnStr(String okBtnStr) {
			this.okBtnStr = okBtnStr;
		}

		/**
		 * Binds the texts and the image before wiring the buttons. A null okBtnStr replaces the
		 * layout's own label with empty text, because setText(null) shows nothing.
		 */
		public Dialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final Dialog dialog = new Dialog(context, R.style.Dialog);

			final View layout = inflater.inflate(R.layout.contacts_verify1, null);
			ImageView imageView = (ImageView) layout.findViewById(R.id.titleImage);
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			TextView subTitleView = (TextView) layout.findViewById(R.id.subTitle);
			titleView.setText(title);
			subTitleView.setText(subTitle);
			imageView.setImageResource(imageResource);
			Button okBtn = (Button) layout.findViewById(R.id.veriftBtn);
			okBtn.setText(okBtnStr);
			// Reports -1 (DialogInterface.BUTTON_POSITIVE) with the layout and this dialog.
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					positiveButtonClickListener.onClick(layout, dialog, -1);
				}
			});

			Button cancle = (Button) layout.findViewById(R.id.cancleBtn);
			// Reports -2 (DialogInterface.BUTTON_NEGATIVE) with the layout and this dialog.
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
