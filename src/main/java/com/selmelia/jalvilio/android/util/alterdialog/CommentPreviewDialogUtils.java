/*
 * Builds a preview dialog that can show a text comment, a handwritten bitmap and a signature image
 * loaded from a URL. Each part becomes visible only when its input is present. The bitmap is
 * scaled to a fixed width. The signature is resized to a fixed height once Glide delivers it,
 * which can happen after the dialog is already on screen. Tapping the root view closes the dialog.
 */
package com.selmelia.jalvilio.android.util.alterdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

public class CommentPreviewDialogUtils extends AlertDialogUtils
{
    /**
     * Returns null when the Activity is null or finishing. The window width is set before the
     * optional show(), and with isShow false the caller shows the dialog.
     */
    public static Dialog show(Activity context, boolean isCancelable, String text, Bitmap handBmp, String signPicUrl, boolean isShow)
    {
        Dialog dialog = null;
        if (context != null && !context.isFinishing())
        {
            Builder builder = new Builder(context);
            builder.setText(text);
            builder.setHandBmp(handBmp);
            builder.setSignPicUrl(signPicUrl);
            dialog = builder.create();
            dialog.setCanceledOnTouchOutside(isCancelable);
            dialog.setCancelable(isCancelable);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = (int) DisplayUtils.getRealPx(600.0F);
            dialog.getWindow().setAttributes(lp);
            if(isShow)
            {
                dialog.show();
            }
        }
        return dialog;
    }

    /**
     * Holds the three optional inputs until create(). Any of them may be null or empty, and the
     * matching view is then left as the layout declares it.
     */
    public static class Builder {

        private Context context;

        private String text;

        private Bitmap handBmp;

        private String signPicUrl;

        public void setText(String text)
        {
            this.text = text;
        }

        public void setHandBmp(Bitmap handBmp)
        {
            this.handBmp = handBmp;
        }

        public void setSignPicUrl(String signPicUrl)
        {
            this.signPicUrl = signPicUrl;
        }

        public Builder(Context context)
        {
            this.context = context;
        }

        public Dialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.comment_preview_dialog, null);
            LinearLayout rootView = (LinearLayout) layout.findViewById(R.id.root);
            TextView commentText = (TextView) layout.findViewById(R.id.commentText);
            ImageView handComment = (ImageView) layout.findViewById(R.id.handComment);
            final ImageView signPc = (ImageView) layout.findViewById(R.id.signPc);
            // The comment view is made visible only for non-empty text.
            if(!Validators.isEmpty(text))
            {
                commentText.setVisibility(View.VISIBLE);
                commentText.setText(text);
            }
            if(handBmp != null)
            {
                handComment.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) handComment.getLayoutParams();
                int w = handBmp.getWidth();
                int h = handBmp.getHeight();
                // The bitmap is shown at a width of getRealPx(600.0F), with its height scaled to
                // keep the aspect ratio. For example, if that width is 900 and the bitmap is
                // 1200x400, the height is 400 * 900 / 1200 = 300.
                float px300 = DisplayUtils.getRealPx(600.0F);
                params.width = (int)px300;
                params.height =(int) (h * (px300) / w);
                handComment.setLayoutParams(params);
                handComment.setImageBitmap(handBmp);
            }

            if(!Validators.isEmpty(signPicUrl))
            {
                signPc.setVisibility(View.VISIBLE);
                // Loading is asynchronous: the dialog is returned before the image arrives, and
                // the callback below sizes the view later.
                Glide.with(context).load(signPicUrl).placeholder(R.color.color_white).dontAnimate().error(R.color.color_white)
                        .into(new SimpleTarget<GlideDrawable>() {
                            @Override
                            public void onResourceReady(GlideDrawable glideDrawable, GlideAnimation<? super GlideDrawable> glideAnimation)
                            {
                                // The image is applied only when a non-null drawable arrives.
                                // Otherwise the view stays visible with its layout size.
                                if (glideDrawable != null)
                                {
                                    LogUtils.debug("CommentPreviewDialog", "glideDrawable:" + glideDrawable.getIntrinsicWidth() + ":"
                                            + glideDrawable.getIntrinsicHeight());
                                    //填写图片
                                    int w = glideDrawable.getIntrinsicWidth();
                                    int h = glideDrawable.getIntrinsicHeight();
                                    // The height is fixed at getRealPx(50.0F), and the width
                                    // follows the drawable's aspect ratio. For example, with a
                                    // height of 75 and a 200x100 drawable, the width becomes 200 *
                                    // 75 / 100 = 150.
                                    float reqHeight = DisplayUtils.getRealPx(50.0F);
                                    int reqWidth = (int) (w * (reqHeight) / h);
                                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) signPc.getLayoutParams();
                                    params.width = reqWidth;
                                    params.height = (int) reqHeight;
                                    signPc.setLayoutParams(params);
                                    signPc.setImageDrawable(glideDrawable);
                                }
                            }
                        });
            }

            // The dialog has no buttons, so a tap anywhere on the root view is how the user closes
            // it. Back and outside touches close it only when isCancelable is true.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }

}
