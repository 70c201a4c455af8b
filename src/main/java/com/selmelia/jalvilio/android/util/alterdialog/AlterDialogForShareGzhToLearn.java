/*
 * Shows a share prompt with a top title, a title, a cover picture, and OK and cancel buttons.
 * show() checks the Activity, passes the texts, image URL and callbacks to the Builder, and shows
 * the result of create(). It then sets the window width to DisplayUtils.getRealPx(context, 600).
 * The cover uses a bundled drawable when the URL equals CommonWebViewActivity.SHARE_ICON_PATH; any
 * other value is loaded through BitmapUtils.loadImg4Url.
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
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public class AlterDialogForShareGzhToLearn extends AlertDialogUtils {

	/**
	 * Returns without showing anything when the Activity is null or finishing. The caller gets no
	 * reference to the dialog except through the callbacks' DialogInterface argument.
	 */
	public static void show(Activity context, String topTitle, String title, String imageUrl, 
			OkOnclickListener okClickListener, CancelOnclickListener cancelClickListener) {
		if (context == null || context.isFinishing()) {
			return;
		}

		Builder builder = new Builder(context);
		builder.setTopTitle(topTitle);
		builder.setTitle(title);
		builder.setImageUrl(imageUrl);
		builder.setOkClickListener(okClickListener);
		builder.setCancelClickListener(cancelClickListener);
		Dialog dialog = builder.create();
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * Every value arrives through a setter, and setters may run in any order. create() reads the
	 * texts and URL once. The callbacks are read from their fields at click time.
	 */
	public static class Builder {
		private Context context;
		private String topTitle;
		private String title;
		private String imageUrl;
		/**
		 * 确定按钮的事件
		 */
		private OkOnclickListener okClickListener;
		/**
		 * 取消按钮的事件
		 */
		private CancelOnclickListener cancelClickListener;

		public void setTopTitle(String topTitle) {
            this.topTitle = topTitle;
        }

        public Builder(Context context) {
			this.context = context;
		}

		public void setTitle(String title) {
			this.title = title;
		}
		
		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setOkClickListener(OkOnclickListener okClickListener) {
			this.okClickListener = okClickListener;
		}

		public void setCancelClickListener(CancelOnclickListener cancelClickListener) {
			this.cancelClickListener = cancelClickListener;
		}

		/**
		 * Inflates share_to_learn_by_gzh and fills both text views. A null text leaves its view
		 * blank.
		 */
		public Dialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final Dialog dialog = new Dialog(context, R.style.Dialog);

			final View layout = inflater.inflate(R.layout.share_to_learn_by_gzh, null);
			
			ImageView imageView = (ImageView) layout.findViewById(R.id.coverPic);
			
			TextView topTitleView = (TextView) layout.findViewById(R.id.topTitle);
			topTitleView.setText(this.topTitle);
			
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			titleView.setText(this.title);
			// equals() is called on the constant, so a null imageUrl takes the else branch instead
			// of throwing. A match shows R.drawable.share_icon without any network load.
			if(CommonWebViewActivity.SHARE_ICON_PATH.equals(imageUrl)){
				imageView.setImageResource(R.drawable.share_icon);
			}else{
				// Any other value, including null, goes to BitmapUtils.loadImg4Url with
				// ImageEnums.IMAGE_N.
				BitmapUtils.loadImg4Url(context, imageView, imageUrl, ImageEnums.IMAGE_N);
			}
			
			
			// OK reports -1 (DialogInterface.BUTTON_POSITIVE) and cancel reports -2
			// (BUTTON_NEGATIVE), each with the inflated layout and this dialog.
			Button okBtn = (Button) layout.findViewById(R.id.veriftBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okClickListener.onClick(layout, dialog, -1);
				}
			});

			Button cancle = (Button) layout.findViewById(R.id.cancleBtn);
			cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelClickListener.onClick(layout, dialog, -2);
				}
			});

			dialog.setContentView(layout);
			return dialog;
		}
	}

	/**
	 * Both callbacks receive the inflated layout, the dialog, and the button code.
	 */
	public interface OkOnclickListener {
		void onClick(View view, DialogInterface dialog, int which);
	}

	public interface CancelOnclickListener {
		void onClick(View view, DialogInterface dialog, int which);
	}
}
