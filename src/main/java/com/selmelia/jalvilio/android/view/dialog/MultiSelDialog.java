/*
 * Shows a list of text choices in a dialog and reports the one tapped. setItems stores the texts
 * and the callback, and each show rebuilds the rows from them, so changes take effect on the next
 * show. A tap calls back with the index and text, then dismisses the dialog.
 */
package com.selmelia.jalvilio.android.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;

public class MultiSelDialog extends Dialog
{

    private Activity activity;

    public MultiSelDialog(Context context)
    {
        super(context, R.style.dialog);
        this.init(context);
    }

    private void init(Context context)
    {
        // The context must be an Activity or this cast throws; it is kept for the width
        // calculation.
        activity = (Activity)context;
        this.setCanceledOnTouchOutside(true);
    }

    private String[] messages;

    private OnClickListener onClickListener;

    public void setItems(String[] messages, OnClickListener l)
    {
        this.messages = messages;
        this.onClickListener = l;
    }

    public void show()
    {
        // The rows and the window width are applied after the base show, on every call.
        super.show();
        createView();
        fitDialog();
    }

    private void createView()
    {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.dialog_conform_del, null);
        // The inflated layout serves only as an empty container; any children it declares are
        // dropped.
        layout.removeAllViews();
        if (!Validators.isEmpty(messages))
        {
            for (int i = 0; i < messages.length; i++)
            {
                final int which = i;
                TextView textView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.dialog_chooese_item, null);
                textView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // The listener must have been set through setItems before a row is tapped.
                        onClickListener.onClick(MultiSelDialog.this, which, messages[which]);
                        dismiss();
                    }
                });
                textView.setText(messages[i]);
                layout.addView(textView);
                // Divider lines go only between rows, so n items get n - 1 lines.
                if (i != messages.length - 1)
                {
                    PopupWindowUtils.createLine(layout, getContext(), Color.parseColor("#dedede"), 1);
                }
            }
        }
        setContentView(layout);
    }

    private void fitDialog()
    {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(activity, 560);
        getWindow().setAttributes(lp);
    }

    /**
     * 选项点击回调
     */
    public interface OnClickListener
    {

        void onClick(MultiSelDialog dialog, int position, String text);
    }

}
