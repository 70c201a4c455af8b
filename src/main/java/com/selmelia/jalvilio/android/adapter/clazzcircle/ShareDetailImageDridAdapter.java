/*
 * Shows a share's images in a grid on its detail page. Each cell is a ShareDetailImageDridItem, an
 * inner class that reads the adapter's path array, share and context directly. Binding loads the
 * image and sets a tap that opens the image viewer in mode 2 at that position. It also adds an
 * anonymous-report long press unless the share was posted by userId. Paths are stored as given,
 * and only the single-image case is converted to the "m" variant at load time.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;

public class ShareDetailImageDridAdapter extends MBaseAdapter {

    private final String[] imagePath;
    private GroupShare share;
    private String userId;
    private final Context context;

    public ShareDetailImageDridAdapter(Context context, String[] imagePath, GroupShare share, String userId) {
        this.context = context;
        this.imagePath = imagePath;
        this.share = share;
        this.userId = userId;
    }

    @Override
    public int getCount() {
        // A null path array means an empty grid.
        return imagePath == null ? 0 : imagePath.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New cells are built only when nothing is recycled; bind then resets the image and
        // listeners for the position.
        if (convertView == null) {
            convertView = new ShareDetailImageDridItem(context);
        }
        if (convertView instanceof ShareDetailImageDridItem) {
            ((ShareDetailImageDridItem) convertView).bind(position);
        }
        return convertView;
    }

    /**
     * Non-static, so bind can use imagePath, share and context of the enclosing adapter.
     */
    public class ShareDetailImageDridItem extends FrameLayout {

        private ClassCircleImageView conterImageView;

        public ShareDetailImageDridItem(Context context) {
            super(context);
            inflate(context, R.layout.gridview_share_item2, this);

            this.conterImageView = (ClassCircleImageView) findViewById(R.id.shareImage);
        }

        public void bind(final int position) {
            int count = imagePath.length;
            // With one image, the cell uses mode 1 with the share's picture tip and loads the "m"
            // variant at IMAGE_N; with several images, it loads the raw path at IMAGE_S.
            if (count == 1) {
                conterImageView.setImageMode(1, share.getPicsTip());
                BitmapUtils.loadImg4Url(context, conterImageView, ImageUtils.getImageForType(imagePath[0], "m"), ImageEnums.IMAGE_N);
            } else {
                BitmapUtils.loadImg4Url(context, conterImageView, imagePath[position], ImageEnums.IMAGE_S);
            }

            // Every cell, single or not, opens the viewer on tap with the full path array.
            conterImageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ActivityHelper.gotoViewImageActivity(context, 2, position, imagePath);
                }
            });

            if (!share.getUserId().equals(userId)) {
                // 如果是本人发的则不会举报
                showDialogForLongPressed(conterImageView, new String[] { "匿名举报" }, share.getId());
            } else {
                // Clearing the listener stops a reused cell from keeping a report handler set by
                // an earlier bind.
                conterImageView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * The long press lists the given messages; the choice is matched by its text, so only the
     * "匿名举报" entry opens the report for forbiddenId.
     */
    private void showDialogForLongPressed(View view, final String[] messages, final String forbiddenId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                MultiSelDialog multiSelDialog = new MultiSelDialog(context);

                multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {

                    @Override
                    public void onClick(MultiSelDialog dialog, int flag, String text) {
                        if ("匿名举报".equals(text)) {
                            ForbiddenWordsModel.getInstance().showAnonymousReport(context, forbiddenId);
                        }
                    }
                });
                multiSelDialog.show();

                // Returning true consumes the long press so the click handler does not also fire.
                return true;
            }
        });
    }
}
