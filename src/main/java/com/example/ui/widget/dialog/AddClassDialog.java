package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks for a class number to join: a number field with cancel and confirm; confirm hands the
 * typed class number to its listener.
 */
public class AddClassDialog extends Dialog {

    private EditText classIdInput;

    private AddClassDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The text typed so far. */
    public String getClassId() {
        return classIdInput.getText().toString();
    }

    /**
     * Told the class number when confirm is tapped (which is BUTTON_POSITIVE).
     */
    public interface OnPositiveClickListener {
        void onClick(DialogInterface dialog, int which, String classId);
    }

    public static class Builder {

        private final Context context;
        private String title = "加入班级";
        private String positiveText;
        private String negativeText;
        private OnPositiveClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, OnPositiveClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        private int dp(float v) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                    context.getResources().getDisplayMetrics());
        }

        public AddClassDialog create() {
            final AddClassDialog dialog = new AddClassDialog(context);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(20), dp(20), dp(20), dp(16));
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(dp(8));
            root.setBackground(bg);

            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setTextColor(Color.parseColor("#333333"));
            titleView.setGravity(Gravity.CENTER);
            titleView.setText(title);
            root.addView(titleView);

            dialog.classIdInput = new EditText(context);
            dialog.classIdInput.setHint("请输入班级编号");
            dialog.classIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialog.classIdInput.setSingleLine(true);
            LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            inputLp.topMargin = dp(12);
            inputLp.bottomMargin = dp(12);
            root.addView(dialog.classIdInput, inputLp);

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (negativeText != null) {
                Button negative = new Button(context);
                negative.setText(negativeText);
                negative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                buttons.addView(negative, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            if (positiveText != null) {
                Button positive = new Button(context);
                positive.setText(positiveText);
                positive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE, dialog.getClassId());
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
                buttons.addView(positive, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }
    }
}
