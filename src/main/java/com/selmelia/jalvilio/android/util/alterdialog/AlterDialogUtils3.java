/*
 * Builds and shows a dialog with a single confirm button that displays a title. The static helpers
 * fill a Builder with the title, button text and listener. Builder.create then inflates the layout
 * and wires the button. The show overloads also display the dialog and set its window width.
 * getDialog leaves both showing and sizing to the caller.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

/**
 * 只有一个确定的弹窗
 */
public class AlterDialogUtils3 extends AlertDialogUtils
{
    /**
     * 
     * @param context
     * @param title
     * @param okLister
     * @return
     */
    public static Dialog getDialog(Activity context, String title, OkOnclickListner okLister)
    {
        // The button text is never set here, so the button keeps whatever text the layout gives
        // it. The dialog is returned unshown and keeps its default window width.
        Builder builder = new Builder(context);
        builder.setPositiveButtonClickListener(okLister);
        builder.setTitle(title);
        return builder.create();
    }

    /**
     * Passing null for the text and the listener means the button keeps its layout text, and
     * tapping it only dismisses the dialog.
     */
    public static void show(Activity context, final String title)
    {
        if (context != null && !context.isFinishing())
        {
            show(context, title, null, null);
        }
    }

    /**
     * The null and isFinishing check keeps a dialog from being shown on an Activity that is gone
     * or closing. In that case the call does nothing.
     */
    public static void show(Activity context, final String title, final String okBtnText, final OkOnclickListner okLister)
    {
        if (context != null && !context.isFinishing())
        {
            Builder builder = new Builder(context);
            builder.setPositiveButtonClickListener(okLister);
            builder.setTitle(title);
            builder.setBtnText(okBtnText);
            Dialog dialog = builder.create();
            dialog.show();
            // The window attributes are read and written back after show(). The width comes from
            // DisplayUtils.getRealPx(context, 600).
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = DisplayUtils.getRealPx(context, 600);
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * contentView receives the inflated layout, so a handler can read its views. position receives
     * DialogInterface.BUTTON_POSITIVE.
     */
    public interface OkOnclickListner
    {
        public void onClick(View contentView, DialogInterface dialog, int position);
    }

    /**
     * Holds the settings until create(), which reads them at the moment it runs. Setters called
     * after create() do not change a dialog that was already built.
     */
    public static class Builder
    {
        private Context context;

        private OkOnclickListner positiveButtonClickListener;

        private String title;

        private String btnText;

        public Builder(Context context)
        {
            this.context = context;
        }

        public String getTitle()
        {
            return title;
        }

        public void setTitle(String title)
        {
            this.title = title;
        }

        public String getBtnText()
        {
            return btnText;
        }

        public void setBtnText(String btnText)
        {
            this.btnText = btnText;
        }

        public OkOnclickListner getPositiveButtonClickListener()
        {
            return positiveButtonClickListener;
        }

        public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener)
        {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public Dialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);

            // The layout is inflated with a null parent and becomes the whole content of the
            // dialog.
            final View layout = inflater.inflate(R.layout.contacts_verify3, null);
            TextView contacts3 = (TextView) layout.findViewById(R.id.contacts3);

            TextView okBtn = (TextView) layout.findViewById(R.id.veriftBtn);

            // A null or empty title or button text leaves the text that the layout declares.
            if (!Validators.isEmpty(title))
            {
                contacts3.setText(title);
            }
            if (!Validators.isEmpty(btnText))
            {
                okBtn.setText(btnText);
            }

            okBtn.setOnClickListener(new android.view.View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // When a listener is set, the dialog is not dismissed here, so it stays open
                    // unless the listener closes it. Without a listener, a tap simply dismisses
                    // it.
                    if (positiveButtonClickListener != null)
                    {
                        positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    else
                    {
                        dialog.dismiss();
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
