/*
 * Builds and shows a two-button confirmation dialog with a main title, a subtitle and a check box.
 * show fills a Builder with texts and listeners, and create inflates the layout and wires both
 * buttons. show then displays the dialog and sets its window width. The confirm handler also
 * receives the check box, so the caller can read its state when deciding what to do.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public class AlterDialogUtilsForExit extends AlertDialogUtils
{
    /**
     * Unlike the cancel callback, this one also receives the dialog's CheckBox, so the caller can
     * read whether it is checked at the moment of the tap.
     */
    public interface ExitOnclickListner
    {
        public void onClick(View contentView, DialogInterface dialog, int position, CheckBox checkBox);
    }

    public interface CancelOnclickListner
    {
        public void onClick(View contentView, DialogInterface dialog, int position);
    }

    /**
     * Does nothing when the Activity is null or finishing. The width is applied after show() by
     * writing the window attributes back, using DisplayUtils.getRealPx(context, 600).
     */
    public static void show(Activity context, final String mainTitle, final String subTitle, final String okStr, final String cancelStr,
            final ExitOnclickListner okLister, final CancelOnclickListner cancelLister)
    {
        if (context != null && !context.isFinishing())
        {
            Builder builder = new Builder(context);
            builder.setMainTitle(mainTitle);
            builder.setSubTitle(subTitle);
            builder.setPositiveButtonText(okStr);
            builder.setPositiveButtonClickListener(okLister);
            builder.setNegativeButtonText(cancelStr);
            builder.setNegativeButtonClickListener(cancelLister);
            Dialog dialog = builder.create();
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = DisplayUtils.getRealPx(context, 600);
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Plain holder for texts and listeners. Only create() turns them into views, so every setter
     * must be called before it.
     */
    public static class Builder
    {
        private Context context;

        private ExitOnclickListner positiveButtonClickListener;

        private CancelOnclickListner negativeButtonClickListener;

        private String mainTitle;

        private String subTitle;

        private String positiveButtonText;

        private String negativeButtonText;

        public Builder(Context context)
        {
            this.context = context;
        }

        public void setPositiveButtonClickListener(ExitOnclickListner positiveButtonClickListener)
        {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener)
        {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        public void setMainTitle(String mainTitle)
        {
            this.mainTitle = mainTitle;
        }

        public void setSubTitle(String subTitle)
        {
            this.subTitle = subTitle;
        }

        public void setPositiveButtonText(String positiveButtonText)
        {
            this.positiveButtonText = positiveButtonText;
        }

        public void setNegativeButtonText(String negativeButtonText)
        {
            this.negativeButtonText = negativeButtonText;
        }

        /**
         * Each optional text replaces the layout's text only when it is non-empty. Null or empty
         * values leave the layout's defaults in place.
         */
        public Dialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);

            final View layout = inflater.inflate(R.layout.contacts_verify_exit, null);
            if (!Validators.isEmpty(mainTitle))
            {
                TextView mainText = (TextView) layout.findViewById(R.id.mainTitle);
                mainText.setText(mainTitle);
            }
            if (!Validators.isEmpty(subTitle))
            {
                TextView subText = (TextView) layout.findViewById(R.id.subTitle);
                subText.setText(subTitle);
            }

            // The check box is looked up whether or not any text is set, because the confirm
            // handler always receives it.
            final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.check_in_exit_dialog);
            Button okBtn = (Button) layout.findViewById(R.id.veriftBtn);
            if (!Validators.isEmpty(positiveButtonText))
            {
                okBtn.setText(positiveButtonText);
            }
            // This button never dismisses the dialog by itself. The positive listener decides
            // whether to close it.
            okBtn.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The listener is invoked without a null check, so
                    // setPositiveButtonClickListener must have been given a listener before the
                    // button can be tapped.
                    positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE, checkBox);
                }
            });

            Button cancle = (Button) layout.findViewById(R.id.cancleBtn);
            if (!Validators.isEmpty(negativeButtonText))
            {
                cancle.setText(negativeButtonText);
            }
            // With no cancel listener, the cancel button just dismisses. With one, the dialog
            // stays open and closing it is left to that listener.
            if (negativeButtonClickListener == null)
            {
                cancle.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }

                });
            }
            else
            {
                cancle.setOnClickListener(new android.view.View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        negativeButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_NEGATIVE);
                    }

                });
            }

            dialog.setContentView(layout);
            return dialog;
        }
    }
}
