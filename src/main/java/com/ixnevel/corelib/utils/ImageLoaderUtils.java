/*
 * Puts network pictures into Fresco views. The plain overload just sets the Uri. The sized
 * overload builds an ImageRequest with ResizeOptions so the picture is decoded near the requested
 * size.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * Loads network pictures into Fresco views; an empty address clears the view.
 */
public class ImageLoaderUtils {

    private ImageLoaderUtils() {
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        if (view == null) {
            return;
        }
        // Setting a null Uri empties the view, so a recycled view does not keep showing its
        // previous picture.
        if (TextUtils.isEmpty(url)) {
            view.setImageURI((Uri) null);
            return;
        }
        view.setImageURI(Uri.parse(url));
    }

    /**
     * Decodes the picture at about width x height to save memory.
     */
    public static void loadImage(Context context, SimpleDraweeView view, String url, int width, int height) {
        if (view == null) {
            return;
        }
        // Without a usable size there is nothing to resize to, so this falls back to the plain
        // load, which also handles an empty address.
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            loadImage(view, url);
            return;
        }
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request)
                .build();
        view.setController(controller);
    }
}
