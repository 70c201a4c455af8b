/*
 * Builds a themed Dialog that lists one text row per message, with thin grey lines between rows;
 * tapping a row reports its index to the listener and dismisses the dialog. The outer class only
 * forwards its constructors, and the Builder returns a plain Dialog, not a ChooseDialog.
 */
package com.selmelia.jalvilio.android.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;

import java.util.List;

public class ChooseDialog extends Dialog {

    public ChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public ChooseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private List<String> messages;
        private DialogInterface.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Both must be set before createNew; each row calls the listener on click without a null
         * check.
         */
        public void setItems(List<String> messages, DialogInterface.OnClickListener onClickListener) {
            this.messages = messages;
            this.onClickListener = onClickListener;
        }

        public Dialog createNew() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // 创建自定义样式dialog
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            LinearLayout chooseLayout = (LinearLayout) inflater.inflate(R.layout.dialog_conform_del, null);
            // Removes the inflated layout's own children so only the generated rows and dividers
            // remain.
            chooseLayout.removeAllViews();
            // When Validators.isEmpty reports the list empty, the dialog is created with no rows.
            if (!Validators.isEmpty(messages)) {
                for (int i = 0; i < messages.size(); i++) {
                    // Copied into a final local so that each click handler reports its own row
                    // index.
                    final int which = i;
                    TextView textView = (TextView) inflater.inflate(R.layout.dialog_chooese_item, null);
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onClickListener.onClick(dialog, which);
                            dialog.dismiss();
                        }
                    });
                    textView.setText(messages.get(i));
                    chooseLayout.addView(textView);
                    // Example: three messages give row, line, row, line, row, with no divider
                    // after the last row.
                    if (i != messages.size() - 1) {
                        PopupWindowUtils.createLine(chooseLayout, context, Color.parseColor("#dedede"), 1);
                    }
                }
            }
            // 设置内容
            dialog.setContentView(chooseLayout);
            return dialog;
        }
    }
}
