/*
 * Builds and shows a dialog that displays one promotional picture with a close button. show()
 * first checks the Activity, then passes the picture URL, link URL and two callbacks to a Builder.
 * create() inflates and wires the view, and show() then sets cancelability and a window animation
 * before displaying it. The picture is fetched asynchronously through Glide, so the dialog can
 * open on a white placeholder before the bitmap arrives. Nothing in this file dismisses the
 * dialog; each callback receives the inflated layout and the dialog.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.view.SampleRoundImageView;

public class AdvertisementDialogUtils extends AlertDialogUtils {

    /**
     * Returns null without building anything when the Activity is null or finishing; otherwise
     * returns the dialog, already shown. cancelAble controls both the back key and touches outside
     * the window.
     */
    public static Dialog show(Activity context, boolean cancelAble, String upperPicUrl, String upperLinkUrl, final OkOnclickListner okLister, CancelOnclickListner cancelClickListener) {
        if(context == null || context.isFinishing()) {
            return null;
        }

        Builder builder = new Builder(context);
        builder.setUpperPicUrl(upperPicUrl);
        builder.setUpperLinkUrl(upperLinkUrl);
        builder.setOkBtnClickListener(okLister);
        builder.setCancelOnclickListner(cancelClickListener);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelAble);
        dialog.setCancelable(cancelAble);
        
        // getWindow() can return null, so the popup animation style is applied only when a window
        // exists.
        Window window = dialog.getWindow();
        if(window != null) {
        	window.setWindowAnimations(R.style.anim_popup_advertisement);
        }
        
        dialog.show();
        return dialog;
    }

    /**
     * Plain setters store the values, and create() reads the URLs once. The click handlers read
     * the two callback fields each time a click happens, so replacing a callback after create()
     * changes what that dialog calls.
     */
    public static class Builder {

        private Context context;

        private String upperLinkUrl;
        private String upperPicUrl;
        /**
         * 确定按钮的事件
         */
        private OkOnclickListner okBtnClickListener;
        /**
         * 取消按钮的事件
         */
        private CancelOnclickListner cancelOnclickListner;

        public Builder(Context context) {
            this.context = context;
        }

        public void setUpperLinkUrl(String upperLinkUrl) {
            this.upperLinkUrl = upperLinkUrl;
        }

        public void setUpperPicUrl(String upperPicUrl) {
            this.upperPicUrl = upperPicUrl;
        }

        public void setOkBtnClickListener(OkOnclickListner okBtnClickListener) {
            this.okBtnClickListener = okBtnClickListener;
        }

        public void setCancelOnclickListner(CancelOnclickListner cancelOnclickListner) {
            this.cancelOnclickListner = cancelOnclickListner;
        }

        /**
         * Casts the context to Activity for the radius conversion, so a Builder made with a
         * non-Activity Context throws ClassCastException here.
         */
        public Dialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final Dialog dialog = new Dialog(context, R.style.Dialog);

            final View layout = inflater.inflate(R.layout.popup_adviertisement, null);
            final SampleRoundImageView advertImage = (SampleRoundImageView) layout.findViewById(R.id.advertImage);
            Button cancelBtn = (Button) layout.findViewById(R.id.cancleBtn);

            // The cast requires the image's parent in popup_adviertisement to be a RelativeLayout.
            // The width (594) and height (750) pass through DisplayUtils.getRealPx, are truncated
            // to int, and are copied into the view's own size. The corner radius comes from
            // getPxByDp with 2.5.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) advertImage.getLayoutParams();
            lp.width = (int) DisplayUtils.getRealPx(594.0F);
            lp.height = (int) DisplayUtils.getRealPx(750.0F);
            advertImage.setWidth(lp.width);
            advertImage.setHeight(lp.height);
            advertImage.setRadius(DisplayUtils.getPxByDp((Activity) context, 2.5F));

            // With an empty URL the image shows the white color resource. Otherwise Glide loads a
            // bitmap, shows white while loading and on error, skips animation, and sets the bitmap
            // only when it is non-null.
            if(Validators.isEmpty(upperPicUrl)) {
                advertImage.setImageResource(R.color.color_white);
            } else {
                Glide.with(context).load(upperPicUrl).asBitmap().placeholder(R.color.color_white).dontAnimate().error(R.color.color_white).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        if(bitmap != null){
                            advertImage.setImageBitmap(bitmap);
                        }
                    }
                });
            }

            // The picture is clickable only when a link URL is present. A click reports -3, the
            // value of DialogInterface.BUTTON_NEUTRAL, to the OK callback if one is set.
            if(Validators.isEmpty(upperLinkUrl)) {
                advertImage.setOnClickListener(null);
            } else {
                advertImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(okBtnClickListener != null){
                            okBtnClickListener.onClick(layout, dialog, -3);
                        }
                    }
                });
            }

            // Reports -2 (DialogInterface.BUTTON_NEGATIVE). With no cancel callback the click does
            // nothing, and the dialog stays open.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(cancelOnclickListner != null){
                        cancelOnclickListner.onClick(layout, dialog, -2);
                    }
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }

    }

    /**
     * Both callbacks receive the inflated layout, the dialog as a DialogInterface, and a button
     * code.
     */
    public interface OkOnclickListner {
        void onClick(View _view, DialogInterface dialog, int which);
    }

    public interface CancelOnclickListner {
        void onClick(View view, DialogInterface dialog, int which);
    }
}
