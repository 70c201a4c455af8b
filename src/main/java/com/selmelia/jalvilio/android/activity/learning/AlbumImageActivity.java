/*
 * Shows the images of one album bucket in a grid and lets the user pick from them. The bucket is
 * chosen by the "bucketId" intent extra, and the "isMiltiSelectImage" extra picks the mode. In
 * single-pick mode one tap writes a converted copy of the image to a new temp file, stores that
 * path through getNoticeDB() and returns to the screen chosen by popupWindowType. In multi-pick
 * mode taps toggle paths in imageSelectPathList, and the right button appends them to
 * LearningWriteShareActivity's static list. The total with that static list is capped at nine and
 * shown on the button by updateCount.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.helper.AlbumHelper;
import com.selmelia.jalvilio.android.helper.ImageBucket;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumImageActivity extends BaseActivity {

    private final String TAG = getClass().getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnButton;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.albumGridView)
    private GridView albumGridView;

    private AlbumAdapter mAdapter;

    /**
     * Screen size in pixels, measured in onCreate before initWidgits creates the adapter, which
     * reads both values to size every grid cell.
     */
    private int mScreenWidth;
    private int mScreenHeight;

    /**
     * Replaced in initWidgits by the bucket's own list, so grid positions index straight into it.
     */
    private List<ImageItem> imageItemList = new ArrayList<ImageItem>();
    /**
     * Paths picked on this screen only. The click handler checks contains before adding, so a path
     * is never stored twice.
     */
    private List<String> imageSelectPathList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_list);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;
        mScreenHeight = metric.heightPixels;

        // Must run after the metrics are read above, because getView uses mScreenWidth and
        // mScreenHeight.
        initWidgits();
    }

    private void initWidgits() {
        // Snapshot of images already picked on the share screen. It is read once here and used for
        // both the cap and the button label, so later changes to that static list are not seen by
        // this screen.
        int hasSelectedCount = LearningWriteShareActivity.allSelectImageList.size();

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String bucketId = getIntent().getStringExtra("bucketId");
        Map<String, ImageBucket> dataMap = AlbumHelper.getHelper().getImagesBucketMapSortByDatemodify(false);
        ImageBucket imageBucket = dataMap.get(bucketId);
        imageItemList = imageBucket.imageList;
        title.setText(imageBucket.bucketName);

        // Defaults to multi-pick when the extra is absent. The right button is only shown in that
        // mode.
        final boolean isMiltiSelectImage = getIntent().getBooleanExtra("isMiltiSelectImage", true);

        // The button label shows earlier picks plus this screen's picks, so it starts at the
        // earlier count. If that count is zero the button is disabled.
        updateCount(imageSelectPathList.size() + hasSelectedCount);
        if (isMiltiSelectImage) {
            rightBtn.setVisibility(View.VISIBLE);
        }
        mAdapter = new AlbumAdapter();
        albumGridView.setAdapter(mAdapter);
        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
                ImageItem item = imageItemList.get(index);
                String imagePath = item.imagePath;

                if (!isMiltiSelectImage) {
                    // Each pick gets a fresh unique file name under Constants.IMAGE_PATH, so
                    // earlier outputs are not overwritten.
                    String imageSavePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".tmp";

                    Uri imageResultUri = Uri.fromFile(new File(imagePath));
                    try {
                        // If this throws, the error is only logged and the code below still hands
                        // on imageSavePath.
                        ImageUtils.changeOppositeSize(AlbumImageActivity.this, imageResultUri, imageSavePath, 1000);
                    } catch (IOException e) {
                        LogUtils.error("jalvilio", "", e);
                    }
                    // popupWindowType selects where the result goes: 2 and 4 each store the path
                    // and jump back to a different activity. Any other value leaves the user on
                    // this screen.
                    if (popupWindowType == 2) {
                    	popupWindowType = 20;
                        // 圈子变更形象
                        getNoticeDB().setPhotoUrl(imageSavePath);
                        ActivityManager.backToActivity(LearningCircleActivity.class.getSimpleName());
                    } else if (popupWindowType == 4) {
                        // 个人变更形象
                        getNoticeDB().setPhotoUrl(imageSavePath);
                        LearningUserActivity.isNeedRefresh = true;
                        ActivityManager.backToActivity(LearningUserActivity.class.getSimpleName());
                    }
                } else {
                    boolean isExist = imageSelectPathList.contains(item.imagePath);
                    // A new path is refused once this screen's picks reach nine minus the earlier
                    // ones. For example, with 3 earlier picks, a seventh new tap shows the toast.
                    // Removing an already picked path is always allowed.
                    if (!isExist && imageSelectPathList.size() >= (9 - hasSelectedCount)) {
                        ToastUtils.displayTextShort(AlbumImageActivity.this, "最多只能上传9张照片");
                        return;
                    } else {
                        // The tapped view is the one getView returned, so its tag is the
                        // ViewHolder and the tick can be toggled without refreshing the whole
                        // grid.
                        AlbumAdapter.ViewHolder holder = (AlbumAdapter.ViewHolder) v.getTag();
                        if (isExist) {
                            imageSelectPathList.remove(imagePath);
                            holder.select.setVisibility(View.GONE);
                        } else {
                            imageSelectPathList.add(imagePath);
                            holder.select.setVisibility(View.VISIBLE);
                        }
                        updateCount(imageSelectPathList.size() + hasSelectedCount);
                    }
                }
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a popupWindowType of 3 does anything. The share screen is flagged to
                // refresh before control returns to it.
                if (popupWindowType == 3) {
                    LearningWriteShareActivity.allSelectImageList.addAll(imageSelectPathList);
                    LearningWriteShareActivity.isNeedRefresh = true;
                    ActivityManager.backToActivity(LearningWriteShareActivity.class.getSimpleName());
                }
            }
        });
    }

    /**
     * Enables the button only when at least one image is counted. For example, a count of 4 shows
     * "完成 (4/9)" in white.
     */
    private void updateCount(int count) {
        if (count > 0) {
            rightBtn.setText("完成 (" + count + "/9)");
            rightBtn.setTextColor(Color.WHITE);
            rightBtn.setEnabled(true);
            rightBtn.setClickable(true);
        } else {
            rightBtn.setText("完成");
            // Same white but with alpha 0x59, so the disabled label appears dimmed.
            rightBtn.setTextColor(0x59ffffff);
            rightBtn.setEnabled(false);
            rightBtn.setClickable(false);
        }
    }

    /**
     * Binds imageItemList to grid cells, using the outer activity's lists and screen size
     * directly.
     */
    private class AlbumAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return imageItemList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(AlbumImageActivity.this).inflate(R.layout.listview_album_item, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
                holder.select = (ImageView) convertView.findViewById(R.id.album_item_select);

                // Forty dp of total margin is converted to pixels for the current density before
                // the cell sizes are computed.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // For example, at a density of 3 the padding is 120 px, so a 1080×1920 screen
                // gives cells 320 px wide and 360 px high. The tick overlay gets the same size as
                // the photo so it covers it.
                params.width = (mScreenWidth - padding) / 3;
                params.height = (mScreenHeight - padding) / 5;

                holder.photo.setLayoutParams(params);
                holder.select.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ImageItem item = imageItemList.get(position);

            // Tick visibility is set on every call because recycled views keep the state of the
            // item they showed before.
            boolean isExist = imageSelectPathList.contains(item.imagePath);
            if (isExist) {
                holder.select.setVisibility(View.VISIBLE);
            } else {
                holder.select.setVisibility(View.GONE);
            }

            LocalImageLoaderFace.displayAlbumSmall(AlbumImageActivity.this, holder.photo, item.thumbnailPath, item.imagePath);
            LogUtils.debug(TAG, "缩略图路径:" + item.thumbnailPath + "原图路径:" + item.imagePath);
            return convertView;
        }

        /**
         * Caches the two child views so recycled cells skip findViewById. The click handler also
         * reads it from the view's tag.
         */
        class ViewHolder {
            ImageView photo;
            ImageView select;
        }
    }
}
