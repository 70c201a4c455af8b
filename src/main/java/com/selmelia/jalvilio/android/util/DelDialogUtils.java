/*
 * Builds a title-less Dialog whose whole content is one padded TextView 260dp wide on a
 * transparent window, shows it and returns it; tapping the text hands the dialog to the listener,
 * and tapping outside cancels it.
 */
package com.selmelia.jalvilio.android.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/**
 * 长按后弹出的单项操作框（如“删除”“从通讯录移出”）：点选项回调，点框外取消。
 */
public abstract class DelDialogUtils {

    /** 选项被点击 */
    public interface OkOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * @param text 选项文字
     */
    public static Dialog show(Context context, String text, final OkOnclickListner okListener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView item = new TextView(context);
        // 16dp converted to pixels; the horizontal padding is doubled to 32dp.
        int padding = Math.round(DisplayUtils.getPxByDp(context, 16));
        item.setPadding(padding * 2, padding, padding * 2, padding);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setTextSize(16);
        item.setTextColor(Color.BLACK);
        item.setBackgroundColor(Color.WHITE);
        item.setText(text);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener the dialog is not dismissed here: the listener receives it and
                // must dismiss it itself; without one the tap just closes the dialog.
                if (okListener != null) {
                    okListener.onClick(v, dialog, DialogInterface.BUTTON_POSITIVE);
                } else {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(item, new ViewGroup.LayoutParams(
                Math.round(DisplayUtils.getPxByDp(context, 260)), ViewGroup.LayoutParams.WRAP_CONTENT));
        if (dialog.getWindow() != null) {
            // Replaces the window's default background so only the white item is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
