package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A message dialog (for example "new version": title, release notes, refuse / update) with a
 * negative and a positive button; each button calls its listener with BUTTON_NEGATIVE or
 * BUTTON_POSITIVE.
 */
public class CommonMessageDialog extends Dialog {

    private CommonMessageDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {

        private final Context context;
        private String title;
        private String updateMsg;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /** The message under the title. */
        public Builder setUpdateMsg(String updateMsg) {
            this.updateMsg = updateMsg;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonMessageDialog create() {
            final CommonMessageDialog dialog = new CommonMessageDialog(context);
            LinearLayout root = DialogCard.create(context, title);

            ScrollView scroll = new ScrollView(context);
            TextView msgView = new TextView(context);
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            msgView.setTextColor(Color.parseColor("#666666"));
            msgView.setPadding(0, DialogCard.dp(context, 12), 0, DialogCard.dp(context, 16));
            msgView.setText(updateMsg);
            scroll.addView(msgView);
            root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            DialogCard.setButtons(dialog, root, negativeText, negativeListener, positiveText, positiveListener);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
