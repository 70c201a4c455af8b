/*
 * Backs a grid of a learning-circle post's images. The constructor rewrites the given paths once:
 * paths with no "http" stay as they are, and the others go through ImageUtils.getImageForType with
 * "s" when there are several images or "m" when there is one. getView builds a fresh cell for each
 * position and loads the thumbnail. A tap opens the image viewer over the whole array. When the
 * circle's user id differs from ownerUserId, a long press also offers an anonymous report of the
 * post.
 */
package com.selmelia.jalvilio.android.adapter.learning;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;

public class LearningImageAdapter extends MBaseAdapter {
    /**
     * Used for inflating cells, loading images, opening the viewer and showing the report dialog.
     */
    private final Context context;

    private String[] realImagePaths;
    private LearningCircle learningCircle;
    private String ownerUserId;

    public LearningImageAdapter(Context context, String[] imagePath, LearningCircle learningCircle, String ownerUserId) {
        this.context = context;
        this.learningCircle = learningCircle;
        this.ownerUserId = ownerUserId;
        // When Validators reports the input empty, the array gets length 0, so getCount returns 0
        // and getView is never asked for a cell.
        if(Validators.isEmpty(imagePath)){
            realImagePaths = new String[0];
        } else if(imagePath.length > 1){
            realImagePaths = new String[imagePath.length];
            for (int i = 0, len = imagePath.length; i < len; i++) {
                // indexOf matches "http" anywhere in the string, not only as a prefix; "img/a.jpg"
                // is kept unchanged, while any string containing "http" is rewritten.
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
                // A lone image asks for the "m" variant instead of "s", though getView still loads
                // it with IMAGE_S.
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
        // convertView is replaced every call, so cells are never recycled; inflating with a null
        // parent ignores the root's layout params.
        convertView = LayoutInflater.from(context).inflate(R.layout.gridview_share_item2, null);
        ClassCircleImageView image = (ClassCircleImageView) convertView
                .findViewById(R.id.shareImage);

        BitmapUtils.loadImg4Url(context, image, realImagePaths[position], ImageEnums.IMAGE_S);

        // The viewer gets the tapped index together with the full array, so it can start on that
        // image among all of them.
        gotoLargeImageActivity(image, position, ImageEnums.IMAGE_S, realImagePaths);

        // getUserId must not return null here, or equals throws while the cell is being built.
        if(!learningCircle.getUserId().equals(ownerUserId)){
            showLongPressedDialog(image, new String[]{"匿名举报"});
        }

        return convertView;
    }

    private void gotoLargeImageActivity(final View touchView, final int pos, final ImageEnums imageEnum, final String[] imageUrls) {
        touchView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityHelper.gotoViewImageActivity(context, 2, pos, imageUrls);
            }
        });
    }

    private void showLongPressedDialog(View view, final String[] messages) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String text) {
                        // The label must match the one passed in getView; if either string changes
                        // alone, the report is never sent.
                        if("匿名举报".equals(text)) {
                            ForbiddenWordsHttpUtils.showAnonymousReport(context, ReportSourceEnum.XXQ, learningCircle.getId());
                        }
                    }
                });
                multiSelDialog.show();
                // Returning true consumes the long press, so the click listener does not also
                // fire after the dialog opens.
                return true;
            }
        });
    }
}
