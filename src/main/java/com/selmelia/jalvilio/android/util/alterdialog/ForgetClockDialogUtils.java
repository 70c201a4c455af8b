/*
 * Builds a dialog for the forget-clock prompt that shows a date and a time and has close, cancel
 * and OK buttons. Each button first dismisses the dialog and then calls the matching
 * ForgetClockListener method. The show() method returns the Dialog, so with isShow false the
 * caller can display it later. It returns null when the Activity cannot be used.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public class ForgetClockDialogUtils extends AlertDialogUtils {
	/**忘记打卡dialog
	 * @param context
	 * @param isCancelable 是否能取消
	 * @param isShow 是否立即显示
	 * @return 创建的dialog，context不可用时为null
	 */
	public static Dialog show(Activity context, boolean isCancelable, String date,String time,ForgetClockListener listener,boolean isShow) {
		// Stays null when the Activity is null or finishing, so callers must null-check the
		// result.
		Dialog dialog = null;
		if (context != null && !context.isFinishing()) {
			Builder builder = new Builder(context);
			builder.setDateStr(date);
			builder.setTimeStr(time);
			builder.setListener(listener);
			dialog = builder.create();
			dialog.setCanceledOnTouchOutside(isCancelable);
			// Unlike CommonDialogUtils, the flag controls both outside touches and the back key.
			dialog.setCancelable(isCancelable);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
			// The width is set before any show() call, so it also holds when the caller shows the
			// dialog later. This uses the context-free getRealPx overload, whose float result is
			// cast to int.
			lp.width = (int) DisplayUtils.getRealPx(540.0F);
			dialog.getWindow().setAttributes(lp);
			if(isShow){
			    dialog.show();
			}
		}
		return dialog;
	}

	public interface ForgetClockListener {
		void close();
		void cancel();
		void ok();
	}

	public static class Builder {
	    private String dateStr;
	    private String timeStr;
		private ForgetClockListener listener;
		private Context context;

	    public void setDateStr(String dateStr) {
			this.dateStr = dateStr;
		}

		public void setTimeStr(String timeStr) {
			this.timeStr = timeStr;
		}

		public void setListener(ForgetClockListener listener) {
			this.listener = listener;
		}

		public Builder(Context context) {
			this.context = context;
		}

		public Dialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			final View layout = inflater.inflate(R.layout.forget_clock_dialog, null);
			ImageButton closeBtn = ((ImageButton) layout.findViewById(R.id.closeBtn));
			TextView date = ((TextView) layout.findViewById(R.id.date));
			TextView time = ((TextView) layout.findViewById(R.id.time));
			Button cancleBtn = ((Button) layout.findViewById(R.id.cancleBtn));
			Button okBtn = ((Button) layout.findViewById(R.id.okBtn));
			// A null or empty date or time is displayed as an empty string.
			date.setText(Validators.isEmpty(dateStr) ? "" : dateStr);
			time.setText(Validators.isEmpty(timeStr) ? "" : timeStr);
			closeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dismiss happens before the callback, so the dialog is already closing
					// whatever the listener does, and the listener is optional.
					dialog.dismiss();
					if (listener != null) {
						listener.close();
					}
				}
			});
			cancleBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.cancel();
					}
				}
			});
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if (listener != null) {
						listener.ok();
					}
				}
			});
			dialog.setContentView(layout);
			return dialog;
		}
	}
}
