/*
 * Builds and shows a custom dialog from the common_dialog layout, with a title, an optional
 * caller-supplied content view, and either a single neutral button or an OK/cancel pair. The short
 * show and showLeft overloads fill in a grey title color, cancelable true and no dismiss listener.
 * They then hand off to the two full overloads. Each full overload returns early for a null or
 * finishing Activity, copies its arguments into a Builder, creates the Dialog, shows it and then
 * widens its window. No button click dismisses the dialog, so the caller's listener must dismiss
 * it through the DialogInterface it receives.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.DisplayUtils;

/**
 * 通用dialog，标题和内容均支持自定义
 */
public class CommonDialogUtils extends AlertDialogUtils {

    /**
     * Shortest form: the title keeps the layout's alignment, touching outside closes the dialog,
     * and no dismiss listener is attached.
     */
    public static void show(Activity context, String title, View contentView, String okBtnText,OkOnclickListner okLister, 
                            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner) {
        int color = context.getResources().getColor(R.color.color_9b9b9b);
        show(context,true,title,color,contentView,okBtnText,okLister,cancelBtnText,cancelLister,neutralBtnText,neutralOnclickListner,null);
    }
    
    /**
     * Same as the short form, except the caller decides whether a touch outside the dialog closes
     * it.
     */
    public static void show(Activity context, boolean cancelable, String title, View contentView, String okBtnText,OkOnclickListner okLister,
                            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner) {
        int color = context.getResources().getColor(R.color.color_9b9b9b);
        show(context,cancelable,title, color, contentView,okBtnText,okLister,cancelBtnText,cancelLister,neutralBtnText,neutralOnclickListner,null);
    }
    
    /**
     * Passes Gravity.LEFT so the title is left-aligned, with cancelable true, grey title color and
     * no dismiss listener.
     */
    public static void showLeft(Activity context, String title, View contentView, String okBtnText,OkOnclickListner okLister,
            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner) {
        int color = context.getResources().getColor(R.color.color_9b9b9b);
        showLeft(context,true,title, Gravity.LEFT, color, contentView,okBtnText,okLister,cancelBtnText,cancelLister,neutralBtnText,neutralOnclickListner,null);
    }
    
    /**
     * Full overload that also sets the title gravity. It returns without doing anything when the
     * Activity is null or already finishing, so a window is never shown for an Activity that is
     * going away.
     */
    public static void showLeft(Activity context, boolean cancelable, String title, int gravity, int titleColor, View contentView, String okBtnText,OkOnclickListner okLister, 
            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner, DialogInterface.OnDismissListener dismissListener) {
        
        if (context == null || context.isFinishing()) {
            return;
        }
        
        Builder builder = new Builder(context);
        builder.setTitle(title);
        // A gravity of 0 is treated by create() as "not set", and the title then keeps the
        // alignment from the layout.
        builder.setGravity(gravity);
        builder.setContentView(contentView);
        builder.setTitleColor(titleColor);
        builder.setOkBtnStr(okBtnText);
        builder.setCancelBtnStr(cancelBtnText);
        builder.setNeutralBtnStr(neutralBtnText);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNeutralOnclickListner(neutralOnclickListner);
        builder.setNegativeButtonClickListener(cancelLister);
        final Dialog dialog = builder.create();
        // Only touches outside the window are controlled here; back-key cancelling is left at the
        // Dialog default.
        dialog.setCanceledOnTouchOutside(cancelable);
        if(dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        // The width is applied after show(), to the window that is already displayed. It overrides
        // the width from the Dialog style with the value DisplayUtils.getRealPx returns for 600,
        // and the height is left unchanged.
        dialog.show();

        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(context, 600);
        dialog.getWindow().setAttributes(lp);
    }
    
    /**
     * Identical to the full showLeft except that setGravity is never called. The Builder's gravity
     * therefore stays 0 and the title keeps its layout alignment.
     */
    public static void show(Activity context, boolean cancelable, String title, int titleColor, View contentView, String okBtnText,OkOnclickListner okLister, 
                            String cancelBtnText, CancelOnclickListner cancelLister, String neutralBtnText, NeutralOnclickListner neutralOnclickListner, DialogInterface.OnDismissListener dismissListener) {
        
        if (context == null || context.isFinishing()) {
            return;
        }
        
        Builder builder = new Builder(context);
        builder.setTitle(title);
        builder.setContentView(contentView);
        builder.setTitleColor(titleColor);
        builder.setOkBtnStr(okBtnText);
        builder.setCancelBtnStr(cancelBtnText);
        builder.setNeutralBtnStr(neutralBtnText);
        builder.setPositiveButtonClickListener(okLister);
        builder.setNeutralOnclickListner(neutralOnclickListner);
        builder.setNegativeButtonClickListener(cancelLister);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelable);
        if(dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
        dialog.show();

        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DisplayUtils.getRealPx(context, 600);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Called for the OK button with which = BUTTON_POSITIVE. The view argument is the whole
     * inflated dialog layout, not the clicked button, so callers can look up views inside their
     * own content view from it.
     */
    public interface OkOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Called for the cancel button with which = BUTTON_NEGATIVE and the inflated dialog layout as
     * view.
     */
    public interface CancelOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Called for the single neutral button with which = BUTTON_NEUTRAL and the inflated dialog
     * layout as view.
     */
    public interface NeutralOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }

    /**
     * Mutable holder of the dialog settings, read by create(). The click handlers read the
     * listener fields when a click happens, not when create() runs. A listener set on this Builder
     * after create() is therefore still the one that gets called.
     */
    public static class Builder {
        private String title;
        /**
         * 0 means "keep the layout's title gravity"; only showLeft sets a non-zero value.
         */
        private int gravity;
        private View contentView;
        private String okBtnStr;
        private String cancelBtnStr;
        private String neutralBtnStr;
        /**
         * If never set, this stays 0, and setTextColor(0) makes the title text fully transparent.
         */
        private int titleColor;
        private OkOnclickListner positiveButtonClickListener;
        private CancelOnclickListner negativeButtonClickListener;
        private NeutralOnclickListner neutralOnclickListner;

        private Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public void setTitleColor(int titleColor) {
            this.titleColor = titleColor;
        }

        public OkOnclickListner getPositiveButtonClickListener() {
            return positiveButtonClickListener;
        }

        public void setPositiveButtonClickListener(OkOnclickListner positiveButtonClickListener) {
            this.positiveButtonClickListener = positiveButtonClickListener;
        }

        public CancelOnclickListner getNegativeButtonClickListener() {
            return negativeButtonClickListener;
        }

        public void setNegativeButtonClickListener(CancelOnclickListner negativeButtonClickListener) {
            this.negativeButtonClickListener = negativeButtonClickListener;
        }

        public NeutralOnclickListner getNeutralOnclickListner() {
            return neutralOnclickListner;
        }

        public void setNeutralOnclickListner(NeutralOnclickListner neutralOnclickListner) {
            this.neutralOnclickListner = neutralOnclickListner;
        }

        public void setTitle(String title) {
            this.title = title;
        }
        
        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public void setContentView(View contentView) {
            this.contentView = contentView;
        }

        public void setCancelBtnStr(String cancelBtnStr) {
            this.cancelBtnStr = cancelBtnStr;
        }

        public void setNeutralBtnStr(String neutralBtnStr) {
            this.neutralBtnStr = neutralBtnStr;
        }

        public void setOkBtnStr(String okBtnStr) {
            this.okBtnStr = okBtnStr;
        }
        
        /**
         * Inflates a fresh common_dialog layout into a new Dialog using the Dialog style. It fills
         * the title, inserts the content view if there is one, and picks one of two button modes.
         */
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.common_dialog, null);

            TextView titleView = ((TextView) layout.findViewById(R.id.title));
            titleView.setText(title);
            // Skipping 0 lets callers that never set gravity keep the XML alignment.
            if(gravity != 0) {
                titleView.setGravity(gravity);
            }
            titleView.setTextColor(titleColor);
            
            LinearLayout addView = (LinearLayout) layout.findViewById(R.id.contentView);
            // The content container is made visible only when a view is supplied; otherwise it
            // keeps whatever visibility the layout gives it.
            if (contentView != null) {
                addView.addView(contentView);
                addView.setVisibility(View.VISIBLE);
            }

            LinearLayout linearLayout = (LinearLayout) layout.findViewById(R.id.two_buttons);
            Button okBtn = (Button) layout.findViewById(R.id.okBtn);
            Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
            Button neutralBtn = (Button) layout.findViewById(R.id.neutralBtn);
            // The button mode is chosen only by the neutral text. With neutral text "Got it" and
            // OK text "Yes", only "Got it" is shown: the two-button row is hidden and the
            // OK/cancel texts and listeners are never wired. With null or empty neutral text, the
            // OK/cancel pair is shown instead.
            if (!Validators.isEmpty(neutralBtnStr)) {
                neutralBtn.setVisibility(View.VISIBLE);
                linearLayout.setVisibility(View.GONE);
                neutralBtn.setText(neutralBtnStr);
                neutralBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (neutralOnclickListner != null) {
                            neutralOnclickListner.onClick(layout, dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                    }
                });
            } else {
                linearLayout.setVisibility(View.VISIBLE);
                neutralBtn.setVisibility(View.GONE);
                okBtn.setText(okBtnStr);
                cancelBtn.setText(cancelBtnStr);
                // Only the OK button goes through NoDoubleClickListener and onNoDoubleClick; the
                // cancel and neutral buttons use a plain View.OnClickListener.
                okBtn.setOnClickListener(new NoDoubleClickListener() {

                    @Override
                    public void onNoDoubleClick(View v) {
                        // With no listener set, the click does nothing and the dialog stays open.
                        if (positiveButtonClickListener != null) {
                            positiveButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    }
                });

                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            negativeButtonClickListener.onClick(layout, dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    }
                });
            }

            // The layout becomes the dialog's content only after all views are filled and wired.
            dialog.setContentView(layout);
            return dialog;
        }

    }

}
