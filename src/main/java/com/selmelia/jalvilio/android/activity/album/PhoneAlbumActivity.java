/*
 * Shows the device's photos in a three-column grid, filtered by a folder picked from a drop-down
 * list, and lets the user pick one image or several. Picks made in the grid go into
 * TempAlbumResource.mTempAlbumImageMap, keyed by image id. initCount reads that map to refresh the
 * "完成" and "预览" labels. The title's right button copies the map's values into
 * TempAlbumResource.mSelectedAlbumList before returning RESULT_OK. In single-choice mode a tap on
 * a photo returns its file Uri at once; in multiple mode taps open PreviewImageActivity, whose
 * result either completes the pick or triggers a redraw. Both adapters read allImageList and
 * bucketList, and onDestroy clears the shared selection map.
 */
package com.selmelia.jalvilio.android.activity.album;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.helper.AlbumHelper;
import com.selmelia.jalvilio.android.helper.ImageBucket;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 相册选择
 */
public class PhoneAlbumActivity extends BaseTitle2Activity {
    public static final String PARAM_BUCKETNAME = "param.bucketname";
    public static final String PARAM_BUCKEID = "param.buckeid";
    /**
     * Boolean extra for multi-select; when it is absent onCreate treats it as false, which means
     * single choice.
     */
    public static final String PARAM_IF_MULTIPLE_CHOICE = "param.if.multiple.choice";
    /**
     * Int extra for the cap on picked pictures; when it is absent it becomes -1, meaning no cap.
     */
    public static final String PARAM_LIMITSELECT = "param.limitselect";
    /**
     * Id of the folder shown in the grid. It starts as the all-pictures bucket and changes when a
     * folder row is tapped, and it is sent to PreviewImageActivity with the tapped position.
     */
    private String bucketId = BUCKE_ALL;
    /**
     * Key of the synthetic bucket that holds every image; onCreate puts it into dataMap and at the
     * head of bucketList.
     */
    public static final String BUCKE_ALL = "bucke.all";
    /**
     * Folders keyed by bucket id, including BUCKE_ALL after onCreate; the folder click listener
     * looks up the new image list here.
     */
    private Map<String, ImageBucket> dataMap;

    /**
     * Rows of the folder drop-down in display order, with the all-pictures bucket at index 0.
     */
    private List<ImageBucket> bucketList;
    /**
     * Images now in the grid. AlbumAdapter's count and getView read it, so it must be replaced
     * before that adapter is notified.
     */
    private List<ImageItem> allImageList;

    /**
     * This initial value is overwritten in onCreate from the intent extra.
     */
    private boolean ifMultiple = true;
    private int limitSelect = -1;//单次可选最大张数，-1：无限

    @InjectView(R.id.albumGridView)
    private GridView albumGridView;
    private AlbumAdapter albumAdapter;

    @InjectView(R.id.dir_select)
    private TextView dirSelect;
    @InjectView(R.id.dir_select_layout)
    private LinearLayout dirSelectLayout;
    @InjectView(R.id.bottomArea)
    private RelativeLayout bottomArea;
    @InjectView(R.id.dir_list)
    private ListView dirList;
    private DirListAdapter dirListAdapter;

    @InjectView(R.id.preview)
    private TextView preview;
    /**
     * Each grid cell is a square of side (mScreenWidth - padding) / 3. For example, a screen 1080
     * px wide at density 3 gives padding 120 and cells of 320 px.
     */
    private int mScreenWidth;
    private int padding;

    /**
     * Request code for PreviewImageActivity. onActivityResult also handles BACK_FROM_ALUBEN by
     * finishing with RESULT_OK.
     */
    public static final int REQUEST_PREVIEW = 0x64;
    public static final int BACK_FROM_ALUBEN = 0x2;
    public static final int REQUEST_DATA = 0x6e;

    @Override
    protected TitleBarWraper initTitle() {
        // The left button closes without setting a result; the right "完成" button commits the
        // current picks.
        return new TitleBarWraper("手机相册", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        }, "完成", new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Adds every picked item from the temporary map to the shared selected list;
                // entries already in that list are not removed here, and the map is cleared only
                // later, in onDestroy.
                TempAlbumResource.mSelectedAlbumList.addAll(TempAlbumResource.mTempAlbumImageMap.values());
                // Returns the launching intent unchanged, so callers read the picks from
                // TempAlbumResource rather than from the result data.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_album2);
        // A missing extra means single choice: the done button and the preview link are hidden,
        // and a tap on a photo returns that photo directly.
        ifMultiple = getIntent().getBooleanExtra(PARAM_IF_MULTIPLE_CHOICE, false);
        if (!ifMultiple) {
            rightBtn.setVisibility(View.GONE);
            preview.setVisibility(View.GONE);
        }
        limitSelect = getIntent().getIntExtra(PARAM_LIMITSELECT, -1);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenWidth = metric.widthPixels;

        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());

        // 获取照片目录分组数据
        dataMap = AlbumHelper.getHelper().getImagesBucketMapSortByDatemodify(true);
        // The grid starts on the full image list, and the same list object becomes the
        // all-pictures bucket's imageList, so choosing that bucket later brings it back.
        allImageList = AlbumHelper.getHelper().getImageItemListSortByDatemodify(false);

        ImageBucket all = new ImageBucket();
        all.bucketId = BUCKE_ALL;
        all.bucketName = "所有图片";
        all.imageList = allImageList;
        // bucketList is copied from the map's values before BUCKE_ALL is added, so the
        // all-pictures bucket appears only once, inserted at index 0 two lines below.
        bucketList = new ArrayList<ImageBucket>(dataMap.values());
        dataMap.put(BUCKE_ALL, all);
        bucketList.add(0, all);

        // The labels reflect any selection still held in the shared map when the screen opens.
        initCount();

        albumAdapter = new AlbumAdapter();
        albumGridView.setAdapter(albumAdapter);
        // The tag records whether the folder list is open. It must be a Boolean, because the click
        // listener unboxes it.
        dirSelectLayout.setTag(false);

        dirSelectLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDirListShow = (Boolean) v.getTag();
                if (isDirListShow) {
                    dirList.setVisibility(View.GONE);
                    v.setTag(false);
                } else {
                    dirList.setVisibility(View.VISIBLE);
                    v.setTag(true);
                }
            }
        });

        // An empty listener makes the bar clickable, so it takes taps itself.
        bottomArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        preview.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(PhoneAlbumActivity.this, PreviewImageActivity.class);
                // The preview starts at index 0 and has no bucket_id extra, unlike a tap on a grid
                // photo.
                intent.putExtra("image_index", 0);
                intent.putExtra(PARAM_LIMITSELECT, limitSelect);
                startActivityForResult(intent, REQUEST_PREVIEW);
            }
        });

        dirListAdapter = new DirListAdapter();
        dirList.setAdapter(dirListAdapter);
    }

    /**
     * Rewrites the done and preview labels from the size of the shared map and enables them only
     * when at least one image is picked. With a cap, the done label shows picked/cap: 2 picks with
     * a cap of 9 give "完成 (2/9)". The preview count is clamped to the cap, so 10 picks with a cap
     * of 9 show "预览(9)". With nothing picked, both controls are disabled and greyed.
     */
    private void initCount() {
        int currentSelected = TempAlbumResource.mTempAlbumImageMap.size();

        if (currentSelected > 0) {
            if (-1 == limitSelect) {//无单次选取限制
                rightBtn.setText("完成 (" + currentSelected + ")");
                preview.setText("预览(" + currentSelected + ")");
            } else {
                rightBtn.setText("完成 (" + currentSelected + "/" + limitSelect + ")");
                if (currentSelected < limitSelect) {
                    preview.setText("预览(" + currentSelected + ")");
                } else {
                    preview.setText("预览(" + limitSelect + ")");
                }
            }

            rightBtn.setEnabled(true);
            rightBtn.setClickable(true);
            preview.setTextColor(Color.parseColor("#cfcfcf"));
            preview.setEnabled(true);
            preview.setClickable(true);
        } else {
            rightBtn.setText("完成");
            rightBtn.setEnabled(false);
            rightBtn.setClickable(false);
            preview.setText("预览");
            preview.setTextColor(Color.parseColor("#838586"));
            preview.setEnabled(false);
            preview.setClickable(false);
        }
    }

    /**
     * Grid adapter over allImageList. Each cell shows a Glide image and, in multiple mode, a
     * toggle whose state comes from the shared map.
     */
    private class AlbumAdapter extends MBaseAdapter {

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new cell is inflated and sized once; recycled cells reuse the holder kept in the
            // view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PhoneAlbumActivity.this)
                        .inflate(R.layout.listview_album_item2, null);
                holder.photo = (ImageView) convertView.findViewById(R.id.album_item_photo);
                holder.select = (Button) convertView.findViewById(R.id.album_item_select);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.photo
                        .getLayoutParams();
                params.width = (mScreenWidth - padding) / 3;
                params.height = (mScreenWidth - padding) / 3;

                holder.photo.setLayoutParams(params);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final ImageItem item = allImageList.get(position);
            // The holder's item is reset on every bind, so the listeners below, which read
            // finalHolder.item, act on the image now shown even in a recycled view.
            holder.item = item;
            // Loads the full image file, centre-cropped, with a half-size thumbnail request first;
            // placeholder and error drawables cover loading and failure.
            Glide
                    .with(PhoneAlbumActivity.this)
                    .load(new File(item.imagePath))
                    .centerCrop()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.loading_square).error(R.drawable.icon_error).dontAnimate()
                    .into(holder.photo);

            if (ifMultiple) {
                holder.select.setVisibility(View.VISIBLE);
                // Selection state is kept in the button's Boolean tag, so the click handler can
                // toggle it without a map lookup.
                if (TempAlbumResource.mTempAlbumImageMap.containsKey(item.imageId)) {
                    holder.select.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.album_selected));
                    holder.select.setTag(true);
                } else {
                    holder.select.setBackgroundResource(R.drawable.album_unselected);
                    holder.select.setTag(false);
                }

                final ViewHolder finalHolder = holder;
                holder.select.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean isChecked = (Boolean) finalHolder.select.getTag();
                        // Unpicking removes the entry by image id, whatever the cap.
                        if (isChecked) {
                            finalHolder.select.setBackgroundResource(R.drawable.album_unselected);
                            TempAlbumResource.mTempAlbumImageMap.remove(finalHolder.item.imageId);
                            finalHolder.select.setTag(false);
                        } else {
                            if (-1 == limitSelect) {//无单次选取限制
                                finalHolder.select.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.album_selected));
                                TempAlbumResource.mTempAlbumImageMap.put(finalHolder.item.imageId, finalHolder.item);
                                finalHolder.select.setTag(true);
                            } else {
                                // At the cap a toast is shown and nothing changes. For example,
                                // with limitSelect 3 and three picks, a fourth tap is refused.
                                if (TempAlbumResource.mTempAlbumImageMap.size() >= limitSelect) {
                                    ToastUtils.displayTextShort(PhoneAlbumActivity.this, "你最多只能选择" + limitSelect + "张照片");
                                } else {
                                    finalHolder.select.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.album_selected));
                                    // selectedTime is stamped only on this capped path; the
                                    // uncapped path above leaves it as it was.
                                    finalHolder.item.selectedTime = System.currentTimeMillis();
                                    TempAlbumResource.mTempAlbumImageMap.put(finalHolder.item.imageId, finalHolder.item);
                                    finalHolder.select.setTag(true);
                                }
                            }
                        }
                        // Refreshes the labels after every tap, including a refused one.
                        initCount();
                    }
                });
            } else {
                holder.select.setVisibility(View.GONE);
            }

            final ViewHolder finalHolder = holder;
            holder.photo.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In single choice, the result carries the tapped file as a file Uri and the
                    // screen closes.
                    if (!ifMultiple) {
                        Intent intent = new Intent();
                        File file = new File(finalHolder.item.imagePath);
                        intent.setData(Uri.fromFile(file));
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(PhoneAlbumActivity.this, PreviewImageActivity.class);
                        intent.putExtra("bucket_id", bucketId);
                        // position indexes the current folder's list, which bucket_id identifies.
                        intent.putExtra("image_index", position);
                        intent.putExtra(PARAM_LIMITSELECT, limitSelect);
                        startActivityForResult(intent, REQUEST_PREVIEW);
                    }
                }
            });

            LogUtils.debug("debug.out", "缩略图路径:" + item.thumbnailPath
                    + "原图路径:" + item.imagePath);

            return convertView;
        }

        @Override
        public int getCount() {
            // Follows whichever folder list is now in allImageList.
            return allImageList.size();
        }
    }

    /**
     * Holds a cell's views and the image bound to it; it is stored as the cell's tag.
     */
    class ViewHolder {
        ImageView photo;
        Button select;
        ImageItem item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results take effect; a cancelled preview leaves the grid as it was.
        if (resultCode == RESULT_OK) {
            if (BACK_FROM_ALUBEN == requestCode) {
                setResult(RESULT_OK, getIntent());
                finish();
            }
            if (REQUEST_PREVIEW == requestCode) {
                boolean isComplete = false;
                if (null != data) {
                    isComplete = data.getBooleanExtra("isComplete", false);
                }
                if (isComplete) {
                    // The preview asked to complete, so the done button's click runs the same
                    // copy-and-return path.
                    rightBtn.performClick();
                } else {
                    // Otherwise picks may have changed in the preview, so the grid check marks and
                    // the labels are redrawn from the shared map.
                    albumAdapter.notifyDataSetChanged();
                    initCount();
                }
            }
        }
    }

    /**
     * Drop-down adapter over bucketList. Each row shows a folder's name, its image count and a
     * cover, with a check mark on the current folder.
     */
    private class DirListAdapter extends BaseAdapter {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PhoneAlbumActivity.this)
                        .inflate(R.layout.listview_album_dir_item, null);
            }

            ImageView photo = (ImageView) convertView.findViewById(R.id.phonealbum_item_photo);
            TextView name = (TextView) convertView.findViewById(R.id.phonealbum_item_name);
            TextView count = (TextView) convertView.findViewById(R.id.phonealbum_item_count);
            ImageView sel = (ImageView) convertView.findViewById(R.id.dir_sel);

            final ImageBucket imageBucket = bucketList.get(position);
            // The row keeps its bucket under a resource-id key, so this tag does not clash with
            // any other view tag.
            convertView.setTag(R.id.phonealbumactivity_key_imagebuckey, imageBucket);
            name.setText(imageBucket.bucketName);
            count.setText(String.valueOf(imageBucket.imageList.size()) + "张");

            // The check mark follows bucketId, so after a folder switch the notify call moves it
            // to the new row.
            if (bucketId.equals(imageBucket.bucketId)) {
                sel.setVisibility(View.VISIBLE);
            } else {
                sel.setVisibility(View.GONE);
            }

            List<ImageItem> imageItemList = imageBucket.imageList;
            // The cover is the first image's full path, loaded through BitmapUtils; an empty
            // folder gets the error icon and a log line.
            if (!Validators.isEmpty(imageItemList)) {
                String thumbnailPath = imageBucket.imageList.get(0).thumbnailPath;
                String sourcePath = imageBucket.imageList.get(0).imagePath;
                BitmapUtils.loadImg4Url(PhoneAlbumActivity.this, photo, sourcePath, ImageEnums.IMAGE_T);
            } else {
                // Clearing the bitmap first drops a cover left over from a recycled row.
                photo.setImageBitmap(null);
                photo.setImageResource(R.drawable.icon_error);
                LogUtils.error("error.out", "没有图片在文件夹：" + imageBucket.bucketName);
            }

            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches the grid to the tapped folder, closes the drop-down, resets its
                    // open flag and renames the header. The two notify calls then move the check
                    // mark and redraw the grid from the new list.
                    bucketId = imageBucket.bucketId;
                    allImageList = dataMap.get(bucketId).imageList;
                    dirList.setVisibility(View.GONE);
                    dirSelectLayout.setTag(false);
                    dirSelect.setText(imageBucket.bucketName);
                    dirListAdapter.notifyDataSetChanged();
                    albumAdapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Ids and items are not used; rows read bucketList directly.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return bucketList.size();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared selection map so the next opening starts with no picks;
        // mSelectedAlbumList keeps whatever the done button copied into it.
        TempAlbumResource.mTempAlbumImageMap.clear();
    }
}
