/*
 * Keeps shared placeholder bitmaps and image display presets in static fields, for image views
 * across the app to use. Every field stays null until init runs. init decodes the drawables first,
 * because the presets are built from those bitmaps. Presets differ in their size limits, their
 * loading and failure images, and their load callbacks. The two rounded presets round the loaded
 * image's corners, show it, and write it to the file path held in the view's tag.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.view.RoundImageView;

/**
 * 处理默认的图片显示配置
 */
public abstract class BitmapDisplayConfigManager {

    /**
     * Loading image for the 200px and 600px presets.
     */
    public static Bitmap loadingPic;

    public static Bitmap errorPic;

    public static Bitmap loadingCircle;

    public static Bitmap loadingSquare;

    public static Bitmap bigAvatarPic;

    public static Bitmap defaultAvatar;

    public static Bitmap defaultAvatarRound;

    public static Bitmap errorSharePic;

    public static BitmapDisplayConfig limit200pxConfig;

    public static BitmapDisplayConfig limit600pxConfig;

    public static BitmapDisplayConfig limit80pxConfig;

    public static BitmapDisplayConfig limit100pxConfig;

    public static BitmapDisplayConfig limit100pxRoundedConfig;

    public static BitmapDisplayConfig limit80pxRoundedConfig;
    
    /**
     * Must run, with any context that can reach resources, before any field is read; calling it
     * again replaces every field with newly decoded bitmaps and new presets.
     */
    public static void init(Context context) {

        loadingPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_medal_placeholder);
        errorPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_error);

        bigAvatarPic = BitmapFactory.decodeResource(context.getResources(), R.drawable.photo_default_imassgelist);

        defaultAvatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default_80);

        defaultAvatarRound = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_default_round);
        errorSharePic = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
        
        loadingCircle = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_circle);
        loadingSquare = BitmapFactory.decodeResource(context.getResources(), R.drawable.loading_square);

        // The default avatar shows while loading; a loaded image is shown with CENTER_CROP, and a
        // failure shows errorPic, which is set as this preset's failure image.
        limit80pxConfig = new BitmapDisplayConfig();
        limit80pxConfig.setLoadingBitmap(defaultAvatar);
        limit80pxConfig.setLoadFailedBitmap(errorPic);
        limit80pxConfig.setShowOriginal(false);
        limit80pxConfig.setBitmapMaxHeight(80);
        limit80pxConfig.setBitmapMaxWidth(80);
        limit80pxConfig.setImageLoadCallBack(new ImageLoadCallBack() {

            @Override
            public void loadCompleted(ImageView image, Bitmap bitmap, BitmapDisplayConfig config) {
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                image.setImageBitmap(bitmap);
            }

            @Override
            public void loadFailed(ImageView container, BitmapDisplayConfig config) {
                container.setImageBitmap(config.getLoadFailedBitmap());
            }
        });
        
        // No failure image is set on this preset, so its failure callback loads the round avatar
        // resource directly; loaded images get 5px corners, compared with 10px in
        // limit100pxRoundedConfig.
        limit80pxRoundedConfig = new BitmapDisplayConfig();
        limit80pxRoundedConfig.setLoadingBitmap(defaultAvatarRound);
        limit80pxRoundedConfig.setShowOriginal(false);
        limit80pxRoundedConfig.setBitmapMaxHeight(100);
        limit80pxRoundedConfig.setBitmapMaxWidth(100);
        limit80pxRoundedConfig.setImageLoadCallBack(new ImageLoadCallBack() {

            @Override
            public void loadFailed(ImageView container, BitmapDisplayConfig config) {
                container.setImageResource(R.drawable.avatar_default_round);
            }

            @Override
            public void loadCompleted(ImageView container, Bitmap bitmap, BitmapDisplayConfig config) {
                // 将获得的图片设置成圆角
            	Bitmap roundBitmap = RoundImageView.getRoundedCornerBitmapByCornerPx(bitmap, 5);
                container.setImageBitmap(roundBitmap);
                // The view's tag must be a String path or null; any other tag type makes the cast
                // throw ClassCastException.
                String path = (String)container.getTag();
                BitmapUtils.saveBitmap2FileName(roundBitmap, path);
            }
        });

        limit100pxRoundedConfig = new BitmapDisplayConfig();
        limit100pxRoundedConfig.setLoadingBitmap(defaultAvatarRound);
        limit100pxRoundedConfig.setShowOriginal(false);
        limit100pxRoundedConfig.setBitmapMaxHeight(100);
        limit100pxRoundedConfig.setBitmapMaxWidth(100);
        // Same as limit80pxRoundedConfig except for the corner radius of 10px.
        limit100pxRoundedConfig.setImageLoadCallBack(new ImageLoadCallBack() {

            @Override
            public void loadFailed(ImageView container, BitmapDisplayConfig config) {
                container.setImageResource(R.drawable.avatar_default_round);
            }

            @Override
            public void loadCompleted(ImageView container, Bitmap bitmap, BitmapDisplayConfig config) {
                // 将获得的图片设置成圆角
            	Bitmap roundBitmap = RoundImageView.getRoundedCornerBitmapByCornerPx(bitmap, 10);
                container.setImageBitmap(roundBitmap);
                String path = (String)container.getTag();
                BitmapUtils.saveBitmap2FileName(roundBitmap, path);
            }
        });
        
        // The share icon is used for both loading and failure; no load callback is set on this
        // preset.
        limit100pxConfig = new BitmapDisplayConfig();
        limit100pxConfig.setShowOriginal(false);
        limit100pxConfig.setBitmapMaxHeight(100);
        limit100pxConfig.setBitmapMaxWidth(100);
        limit100pxConfig.setLoadingBitmap(errorSharePic);
        limit100pxConfig.setLoadFailedBitmap(errorSharePic);

        // The 200px and 600px presets differ only in their size limits.
        limit200pxConfig = new BitmapDisplayConfig();
        limit200pxConfig.setShowOriginal(false);
        limit200pxConfig.setBitmapMaxHeight(200);
        limit200pxConfig.setBitmapMaxWidth(200);
        limit200pxConfig.setLoadingBitmap(loadingPic);
        limit200pxConfig.setLoadFailedBitmap(errorPic);

        limit600pxConfig = new BitmapDisplayConfig();
        limit600pxConfig.setShowOriginal(false);
        limit600pxConfig.setBitmapMaxHeight(600);
        limit600pxConfig.setBitmapMaxWidth(600);
        limit600pxConfig.setLoadingBitmap(loadingPic);
        limit600pxConfig.setLoadFailedBitmap(errorPic);
    }

}
