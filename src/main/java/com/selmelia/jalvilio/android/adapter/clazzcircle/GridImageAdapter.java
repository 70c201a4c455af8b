/*
 * Backs a grid of thumbnails for one class-circle share. The constructor turns the given paths
 * into display paths. With several images it picks a small variant for remote images, and with
 * just one it picks a medium variant. It also prepares a picture-type CollectShare from the share
 * and the logged-in user held in ParamWraper. getView loads each path into a ClassCircleImageView
 * and, in multi-image grids, opens the image viewer on tap. It adds an anonymous-report long press
 * unless the share is the owner's or the view is a graduation one.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;

/**
 * 类名：GridImageAdapter<br>
 */

public class GridImageAdapter extends MBaseAdapter {
    /**
     * Resource-type codes for a collected item; getCollectObj writes the chosen one with
     * setResType, and this adapter passes COLLECT_PIC.
     */
    private final int COLLECT_TEXT = 1; // 接收文字
    private final int COLLECT_PIC = 2; // 接收图片
    private final int COLLECT_VOICE = 3; // 接收语音
    private final int COLLECT_LINK = 4; // 接收链接
    private final int COLLECT_VIDEO = 5; // 接收视频
    private final int COLLECT_DOC = 6; // 接收文档

    /** 上下文对象 **/
    private final Context context;

    /** 实际显示的图片路径 **/
    private String[] realImagePaths;
    /** 留言对象 **/
    private GroupShare share;
    /**
     * Compared with share.getUserId() in getView to decide whether the report long press is
     * offered.
     */
    private String ownerUserId;
    /**
     * This field and collectShareDao are assigned only when the path array is non-empty;
     * getCollectObj reads loginedUser from this one.
     */
    private ParamWraper paramWraper;
    /**
     * When true, getView skips the report long press whoever wrote the share.
     */
    private boolean isGraduation;
    private CollectShareDao collectShareDao;

    /**
     * Handed to the image viewer on tap; stays null when no paths were given.
     */
    private CollectShare collectShare = null;

    /**
     * 方法描述：构造方法
     * 
     * @param String[]
     *            imagePath 图片路径数组
     * @param GroupShare
     *            share 留言对象
     * @param String
     *            ownerUserId 所属人编号
     * @see GridImageAdapter
     */
    public GridImageAdapter(Context context, String[] imagePath, GroupShare share, String ownerUserId,
            boolean isGraduation, ParamWraper paramWraper, CollectShareDao collectShareDao) {
        this.context = context;
        this.share = share;
        this.ownerUserId = ownerUserId;
        this.isGraduation = isGraduation;

        // An empty input leaves the grid with zero cells and skips building the collect object.
        if (Validators.isEmpty(imagePath)) {
            this.realImagePaths = new String[] {};
        } else {
            this.paramWraper = paramWraper;
            this.collectShareDao = collectShareDao;

            // With several images, each path containing "http" is swapped for its "s" variant
            // through ImageUtils.getImageForType, while other paths are kept as they are; for
            // example, a local file path followed by a remote one keeps the first and converts the
            // second.
            if (imagePath.length > 1) {
                realImagePaths = new String[imagePath.length];
                int n = imagePath.length;
                for (int i = 0; i < n; i++) {
                    String fileName = imagePath[i];

                    if (fileName.indexOf("http") == -1) {
                        realImagePaths[i] = imagePath[i];
                    } else {
                        realImagePaths[i] = ImageUtils.getImageForType(imagePath[i], "s");
                    }
                }
            } else {
                // A lone image uses the "m" variant instead, matching the single-image mode set in
                // getView.
                realImagePaths = new String[1];

                String fileName = imagePath[0];

                if (fileName.indexOf("http") == -1) {
                    realImagePaths[0] = imagePath[0];
                } else {
                    realImagePaths[0] = ImageUtils.getImageForType(imagePath[0], "m");
                }
            }

            // Built after the paths and relies on paramWraper having been set just above.
            collectShare = this.getCollectObj(share, COLLECT_PIC);

        }
    }

    @Override
    public int getCount() {
        return realImagePaths.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh cell is inflated on every call and convertView is ignored, so listeners from an
        // earlier position never carry over.
        convertView = LayoutInflater.from(context).inflate(R.layout.gridview_share_item2, null);
        ClassCircleImageView image = (ClassCircleImageView) convertView.findViewById(R.id.shareImage);

        int count = realImagePaths.length;
        // A single image is shown in mode 1 with the share's picture tip and gets no tap handler;
        // only multi-image grids open the viewer.
        if (count == 1) {
            image.setImageMode(1, share.getPicsTip());
            BitmapUtils.loadImg4Url(context, image, realImagePaths[0], ImageEnums.IMAGE_N);
        } else {
            // Paths without "http" load at IMAGE_S and open the viewer with mode 3; the others
            // load at IMAGE_N with mode 2. Both pass the position, collectShare and the whole path
            // array.
            if (realImagePaths[position].indexOf("http") == -1) {
                BitmapUtils.loadImg4Url(context, image, realImagePaths[position], ImageEnums.IMAGE_S);
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityHelper.gotoViewImageActivity(context, 3, position, collectShare, realImagePaths);
                    }
                });
            } else {
                BitmapUtils.loadImg4Url(context, image, realImagePaths[position], ImageEnums.IMAGE_N);
                image.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityHelper.gotoViewImageActivity(context, 2, position, collectShare, realImagePaths);
                    }
                });
            }
        }

        // Reporting is offered only outside graduation views and only for shares whose author
        // differs from ownerUserId.
        if (!isGraduation && !share.getUserId().equals(ownerUserId)) {
            // 如果是本人发的则不会举报
            this.initLongPressReport(image, realImagePaths[position]);
        }
        return convertView;
    }

    /**
     * Attaches a long press that opens a one-item dialog; the report it opens is keyed by the
     * share's id rather than by the pressed image.
     */
    private void initLongPressReport(View view, final String imageUrl) {
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                String[] items = { "匿名举报" };
                multiSelDialog.setItems(items, new MultiSelDialog.OnClickListener() {

                    @Override
                    public void onClick(MultiSelDialog dialog, int flag, String text) {
                        // Index 0 is the only item, the anonymous report; other flags do nothing.
                        switch (flag) {
                            case 0:
                                // 打开匿名举报窗口
                                ForbiddenWordsModel.getInstance().showAnonymousReport(context, share.getId());
                                break;
                            default:
                                break;
                        }
                    }
                });
                multiSelDialog.show();

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });

    }

    /**
     * 
     * 方法描述：获取收藏对象
     * 
     * @param share
     *            分享对象
     * @param collectType
     *            收藏类型
     * @return
     * @see GridImageAdapter
     */
    private CollectShare getCollectObj(GroupShare share, int collectType) {
        // Fills a collect record: the source is the share author, the owner is the logged-in user
        // from paramWraper, fromType is fixed at 1, and resType comes from the caller.
        CollectShare collect = new CollectShare();
        collect.setAvatarUrl(share.getHeadIconUrl());
        collect.setFromType(1);
        collect.setResType(collectType);
        collect.setSourceId(share.getUserId());
        collect.setSourceName(share.getRealName());
        collect.setUserId(paramWraper.loginedUser.getUserId());
        return collect;
    }
}
