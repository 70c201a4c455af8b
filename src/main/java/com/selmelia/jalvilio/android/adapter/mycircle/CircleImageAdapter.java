/*
 * Backs a grid of a circle share's images, with the same path rewrite as the learning adapter:
 * remote paths get the "s" variant when there are several and the "m" variant when there is one.
 * getView picks one of three cases. A single image gets share.getPicsTip through setImageMode,
 * loads with IMAGE_N and gets no tap action. With several images, a path without "http" loads with
 * IMAGE_N and opens viewer mode 3, and any other path loads with IMAGE_S and opens mode 2.
 */
package com.selmelia.jalvilio.android.adapter.mycircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;

public class CircleImageAdapter extends MBaseAdapter {
    private final Context context;

    private String[] realImagePaths;
    private CircleShare share;

    public CircleImageAdapter(Context context, String[] imagePath, CircleShare share) {
        this.context = context;
        this.share = share;
        if (Validators.isEmpty(imagePath)) {
            realImagePaths = new String[0];
        } else if (imagePath.length > 1) {
            realImagePaths = new String[imagePath.length];
            for (int i = 0, len = imagePath.length; i < len; i++) {
                if (imagePath[i].indexOf("http") == -1) {
                    realImagePaths[i] = imagePath[i];
                } else {
                    realImagePaths[i] = ImageUtils.getImageForType(imagePath[i], "s");
                }
            }
        } else {
            realImagePaths = new String[1];
            if (imagePath[0].indexOf("http") == -1) {
                realImagePaths[0] = imagePath[0];
            } else {
                realImagePaths[0] = ImageUtils.getImageForType(imagePath[0], "m");
            }
        }

    }

    @Override
    public int getCount() {
        return realImagePaths.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(R.layout.gridview_share_item2, null);
        ClassCircleImageView image = (ClassCircleImageView) convertView
                .findViewById(R.id.shareImage);

        int count = realImagePaths.length;
        // With one image the only position is 0, so index 0 equals position here.
        if (count == 1) {
            image.setImageMode(1, share.getPicsTip());
            BitmapUtils.loadImg4Url(context, image, realImagePaths[0], ImageEnums.IMAGE_N);
        } else if (realImagePaths[position].indexOf("http") == -1) {
            BitmapUtils.loadImg4Url(context, image, realImagePaths[position], ImageEnums.IMAGE_N);
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener reads the realImagePaths field when tapped, and the viewer
                    // opens at the tapped position.
                    ActivityHelper.gotoViewImageActivity(context, 3, position,
                            realImagePaths);
                }
            });
        } else {
            BitmapUtils.loadImg4Url(context, image, realImagePaths[position], ImageEnums.IMAGE_S);
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ActivityHelper.gotoViewImageActivity(context, 2, position,
                            realImagePaths);
                }
            });
        }

        return convertView;
    }

}
