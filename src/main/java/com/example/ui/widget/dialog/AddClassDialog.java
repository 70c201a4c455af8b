/*
 * Asks for a class number. The Builder collects the title, the button texts and the listeners, and
 * create() builds a dialog with no title bar. Its card from DialogCard holds the title, a
 * single-line number field and the buttons. The confirm listener is wrapped so that it receives
 * the text typed at the moment of the tap. The constructor is private, so create() is the only
 * path and also the only place that sets the input field.
 */
package com.example.ui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Asks for a class number to join: a number field with cancel and confirm; confirm hands the
 * typed class number to its listener.
 */
public class AddClassDialog extends Dialog {

    private EditText classIdInput;

    private AddClassDialog(Context context) {
        super(context);
        // The window feature is requested in the constructor, before any content is set, as
        // Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** The text typed so far. */
    public String getClassId() {
        // Reads the field each time it is called rather than caching the text.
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
        /**
         * This default title is used unless setTitle replaces it.
         */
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

        public AddClassDialog create() {
            // Final so that the click wrapper below can reach this dialog.
            final AddClassDialog dialog = new AddClassDialog(context);
            LinearLayout root = DialogCard.create(context, title);

            dialog.classIdInput = new EditText(context);
            dialog.classIdInput.setHint("请输入班级编号");
            // A number input type brings up a digit keyboard.
            dialog.classIdInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialog.classIdInput.setSingleLine(true);
            LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 12 dp of space above and below the field.
            inputLp.topMargin = DialogCard.dp(context, 12);
            inputLp.bottomMargin = DialogCard.dp(context, 12);
            root.addView(dialog.classIdInput, inputLp);

            // The cancel listener is passed on as it is; with no confirm listener, null is passed
            // instead of a wrapper.
            DialogCard.setButtons(dialog, root, negativeText, negativeListener, positiveText,
                    positiveListener == null ? null : new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Hands over this dialog rather than d, with the text read when
                            // confirm is tapped.
                            positiveListener.onClick(dialog, which, dialog.getClassId());
                        }
                    });
            return dialog;
        }
    }
}
