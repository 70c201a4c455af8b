/*
 * Shows a titled dialog that lists the given classes, with OK and cancel buttons. show() checks
 * the Activity, then gives the list, the isPatentAdd flag and childId to the Builder. The Builder
 * hands them unchanged to a MyClassListAdapter that backs the ListView. After the dialog is shown,
 * its window width is set to DisplayUtils.getRealPx(context, 600). Button clicks go to the two
 * callbacks, which also decide when the dialog closes.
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
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.MyClassListAdapter;
import com.selmelia.jalvilio.android.entity.MyClazzInfo;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.ArrayList;

public class AlterDialogForClassList extends AlertDialogUtils {
	/**
	 * Does nothing when the Activity is null or finishing. It returns no dialog, so callers reach
	 * it only through the DialogInterface their callbacks receive. The width change is applied to
	 * the window after show().
	 */
	public static void show(Activity context, ArrayList<MyClazzInfo> classList, String title, boolean isPatentAdd, String childId, 
			OkOnclickListener okOnclickListner, CancelOnclickListener cancelClickListener) {
		if (context == null || context.isFinishing()) {
			return;
		}

		Builder builder = new Builder(context, classList, isPatentAdd, childId);
		builder.setTitle(title);
		builder.setOkOnclickListener(okOnclickListner);
		builder.setCancelClickListener(cancelClickListener);
		Dialog dialog = builder.create();
		dialog.show();

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = DisplayUtils.getRealPx(context, 600);
		dialog.getWindow().setAttributes(lp);
	}

	/**
	 * The list and flags come in through the constructor, and the title and callbacks through
	 * setters. The title must be set before create(). The callbacks are read from their fields on
	 * each click.
	 */
	public static class Builder {

		private Context context;
		private ArrayList<MyClazzInfo> classList;
		private String title;
		private boolean isPatentAdd = false;
		private String childId;
		/**
		 * 确定按钮的事件
		 */
		private OkOnclickListener okClickListener;
		/**
		 * 取消按钮的事件
		 */
		private CancelOnclickListener cancelClickListener;

		public Builder(Context context, ArrayList<MyClazzInfo> classList, 
				boolean isPatentAdd, String childId) {
			this.context = context;
			this.classList = classList;
			this.isPatentAdd = isPatentAdd;
			this.childId = childId;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setOkOnclickListener(OkOnclickListener okClickListener) {
			this.okClickListener = okClickListener;
		}

		public void setCancelClickListener(CancelOnclickListener cancelClickListener) {
			this.cancelClickListener = cancelClickListener;
		}

		/**
		 * Inflates search_class_list and sets the title; a null title leaves the title view blank.
		 * It then binds the adapter, wires both buttons, and uses the layout as the dialog's
		 * content.
		 */
		public Dialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final Dialog dialog = new Dialog(context, R.style.Dialog);

			final View layout = inflater.inflate(R.layout.search_class_list, null);
			ListView classListView = (ListView) layout.findViewById(R.id.classListView);
			
			TextView titleView = (TextView) layout.findViewById(R.id.title);
			titleView.setText(title);
			
			// The list, isPatentAdd and childId are passed to MyClassListAdapter as given; how
			// they shape each row is decided in that adapter.
			MyClassListAdapter adapter = new MyClassListAdapter(context, classList, isPatentAdd, childId);
			classListView.setAdapter(adapter);
			
			// Reports -1, the value of DialogInterface.BUTTON_POSITIVE, together with the layout
			// and this dialog.
			Button okBtn = (Button) layout.findViewById(R.id.veriftBtn);
			okBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					okClickListener.onClick(layout, dialog, -1);
				}
			});

			// Reports -2, the value of DialogInterface.BUTTON_NEGATIVE, together with the layout
			// and this dialog.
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
	 * Both callbacks share one signature: the inflated layout, the dialog, and the button code.
	 */
	public interface OkOnclickListener {
		void onClick(View view, DialogInterface dialog, int which);
	}

	public interface CancelOnclickListener {
		void onClick(View view, DialogInterface dialog, int which);
	}
}
