/*
 * Composes a learning-circle share made of text and up to nine local images, then queues it for
 * upload. Selected image paths live in the static allSelectImageList. The grid adapter draws that
 * list, and the image-picking results, the delete buttons and the send flow all change it. Sending
 * checks input on the UI thread, then a worker thread checks forbidden words, re-encodes the
 * images, stores a LearningCircle with status ING through the DAO and closes the screen. About 800
 * ms later a Handler on the main looper broadcasts the change and starts LearningShareService.
 * Picked images come back through onActivityResult under request code 1 (album multi-select) or 2
 * (camera photo).
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.album.TempAlbumResource;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningCircleDao;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.service.LearningShareService;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.bitmaploader.LocalImageLoaderFace;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.NewProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class LearningWriteShareActivity extends BaseActivity
{
    /**
     * Static, so the list outlives this activity instance and other code in the package can read
     * it. It is cleared on return/back and after a successful send, so the next compose starts
     * empty.
     */
    public static List<String> allSelectImageList = new ArrayList<String>(); // 所有已选择的图片集合
    /**
     * Static flag that other code can set; onResume consumes it once by resetting it, redrawing
     * the grid and closing the picker dialog.
     */
    public static boolean isNeedRefresh = false;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnButton;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightButton;
    @InjectView(R.id.shareContentText)
    private EmotionEditText shareContentText; // 内容输入框
    @InjectView(R.id.albumDisplayView)
    private MyGridView albumDisplayGridView;
    @InjectView(R.id.writeShareLayout)
    private RelativeLayout writeShareLayout; // 父容器
    /**
     * Renders allSelectImageList plus a trailing add cell, capped at nine cells.
     */
    private AlbumAdapter albumAdapter;
    /**
     * Picker dialog built once in initWidgits; the add cell shows it and onResume may dismiss it.
     */
    private Dialog dialog;

    private LearningCircleDao learningCircleDao = DBManager.getLearningCircleDao();
    /**
     * Created on the main thread in field initialisation, so runnables posted to it run on the UI
     * thread; worker threads use it to touch views.
     */
    private Handler handler = new Handler();
    /**
     * Placeholder sizes only; onCreate replaces both with DisplayUtils.getRealPx results before
     * any grid cell is inflated.
     */
    private int dp15 = 30;
    private int dp80 = 160;
    /**
     * Gates the add cell: when false, tapping it shows a toast instead of opening the picker.
     */
    private boolean hasReadPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_circle_write_share);
        // Read before initWidgits so the add-cell handler sees the current permission state;
        // onDenied and onGranted keep it updated afterwards.
        hasReadPermission = PermissionManager.readExternalPermission(this);
        initWidgits();
        albumAdapter = new AlbumAdapter();
        albumDisplayGridView.setAdapter(albumAdapter);
        // Computed after setAdapter, but before the grid first lays out cells, so getView uses the
        // converted sizes.
        dp15 = DisplayUtils.getRealPx(this, 30);
        dp80 = DisplayUtils.getRealPx(this, 160);

    }

    /**
     * Permission callback from the base class; clearing the flag stops the add cell from opening
     * the album.
     */
    @Override
    public void onDenied(String permission)
    {
        super.onDenied(permission);
        hasReadPermission = false;
    }

    @Override
    public void onGranted()
    {
        super.onGranted();
        hasReadPermission = true;
    }

    /**
     * 初始化控件
     */
    private void initWidgits()
    {
        title.setText("写分享");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the shared list before finishing stops images from an abandoned draft
                // from reappearing next time the screen opens.
                allSelectImageList.clear();
                LearningWriteShareActivity.this.finish();
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText("发送");
        rightButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // 将本地分享记录保存到本地库中
                final String words = shareContentText.getText().toString().trim();
                // Three checks run in order before any work starts: the post needs text or at
                // least one image, StringUtil.getRealLength of the text must not exceed 2000, and
                // a network must be available.
                if (words.equals("") && Validators.isEmpty(allSelectImageList))
                {
                    showToastShort("亲，写点啥呗~");
                }
                else if (StringUtil.getRealLength(words) > 2000)
                {
                    showToastShort("文字内容不能超过1000个汉字");
                }
                else if (!ContextUtils.hasNetwork(LearningWriteShareActivity.this))
                {
                    showToastShort("请先连接Wifi或蜂窝网络");
                }
                else
                {
                    // Disabling the button stops a second tap from starting another send thread;
                    // only the forbidden-word failure path enables it again.
                    rightButton.setEnabled(false);
                    Thread thread = new Thread()
                    {
                        @Override
                        public void run()
                        {
                            // 违禁词判断
                            if (!words.equals(""))
                            {
                                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(LearningWriteShareActivity.this,
                                        getLoginedUser(), words);
                                // Any unsuccessful result aborts the send with the server message
                                // in a toast, whether or not it is flagged forbidden. Nothing is
                                // saved and the screen stays open.
                                if (!results.isSuccess())
                                {
                                    if (results.isForbidden())
                                    {
                                        ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "发送失败:" + results.getMessage());
                                    }
                                    else
                                    {
                                        ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "发送失败:" + results.getMessage());
                                    }
                                    // The button is a view, so it must be re-enabled through the
                                    // main-thread handler, not from this worker thread.
                                    handler.post(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            rightButton.setEnabled(true);
                                        }
                                    });
                                    return;
                                }
                            }
                            // 处理图片质量
                            List<String> selectLocalPathList = new ArrayList<String>();
                            StringBuffer selectLocalPathSb = new StringBuffer();
                            // Each selected image is re-encoded by ImageUtils.dropImageQuality
                            // into a new .tmp file under Constants.IMAGE_PATH with a fresh UUID
                            // name, so the stored record points at these copies and not the
                            // originals.
                            for (String selectOriginalPath : allSelectImageList)
                            {
                                String savePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".tmp";
                                ImageUtils.dropImageQuality(LearningWriteShareActivity.this, selectOriginalPath, savePath);
                                selectLocalPathList.add(savePath);
                                selectLocalPathSb.append(savePath + ",");
                            }
                            String selectLocalPathStr = selectLocalPathSb.toString();
                            String picsTip = "";// 图片宽，高数据
                            if (selectLocalPathList.size() > 0)
                            {
                                // Drops the trailing comma left by the loop. For example, two
                                // images yield "x.tmp,y.tmp,", which becomes "x.tmp,y.tmp". The
                                // size check avoids calling substring(0, -1) on an empty string.
                                selectLocalPathStr = selectLocalPathStr.substring(0, selectLocalPathStr.length() - 1);
                            }
                            // Dimensions are recorded only for a single image; with zero or
                            // several images picsTip stays empty.
                            if (selectLocalPathList.size() == 1)
                            {
                                BitmapFactory.Options option = new BitmapFactory.Options();
                                // inJustDecodeBounds fills outWidth and outHeight without
                                // allocating pixels, so picsTip becomes "width,height", e.g.
                                // "720,1280".
                                option.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(selectLocalPathList.get(0), option);
                                picsTip = option.outWidth + "," + option.outHeight;
                                LogUtils.debug("picsTip", option.outWidth + "," + option.outHeight);
                            }
                            // Builds the local record: fresh UUID id, current user as author and
                            // owner, no sound or document fields, empty JSON arrays for comments
                            // and praise, share type SHARE, status ING and localData true.
                            LearningCircle learningCircle = new LearningCircle();
                            String topId = UUIDUtils.createId();
                            learningCircle.setId(topId);
                            learningCircle.setUserId(getLoginedUser().getUserId());
                            learningCircle.setRealName(getLoginedUser().getNickName());
                            learningCircle.setHeadIconUrl(getLoginedUser().getHeadIcon());
                            learningCircle.setWords(words);
                            learningCircle.setPics(selectLocalPathStr);
                            learningCircle.setPicsTip(picsTip);
                            learningCircle.setSounds("");
                            learningCircle.setTimeLength(0);
                            learningCircle.setDocId("");
                            learningCircle.setDocName("");
                            learningCircle.setDocType(0);
                            learningCircle.setDocSize("");
                            learningCircle.setDocPath("");
                            learningCircle.setCreationTime(new Date().getTime());
                            learningCircle.setShareType(ShareTypeEnum.SHARE.getValue());
                            learningCircle.setStatus(ShareStatusEnum.ING.getValue());
                            learningCircle.setCommentData("[]");
                            learningCircle.setPraiseData("[]");
                            learningCircle.setCommentList(null);
                            learningCircle.setPraiseList(null);
                            learningCircle.setLocalData(true);
                            learningCircle.setOwnerUserId(getLoginedUser().getUserId());
                            // The record is saved locally before the activity closes, so the share
                            // exists in the database even before the upload service runs.
                            learningCircleDao.addLearningCircle(learningCircle);

                            // The list is cleared only after its paths have been copied into
                            // selectLocalPathStr.
                            allSelectImageList.clear();
                            // RESULT_OK tells the caller a share was created. The keyboard is
                            // hidden before finish() so it does not stay up over the previous
                            // screen.
                            setResult(RESULT_OK);
                            setSoftInputStatus(shareContentText, false);
                            finish();
                            // The broadcast and the service start are posted with an 800 ms delay.
                            // They run on the main thread through the handler, and the
                            // learningCircle captured above is passed to both.
                            handler.postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 广播分享变更，并启动上传服务
                                    Intent intent = new Intent("learning.circle.share.change");
                                    intent.putExtra("learningCircle", learningCircle);
                                    sendBroadcast(intent);
                                    Intent service = new Intent(LearningWriteShareActivity.this, LearningShareService.class);
                                    service.putExtra("loginedUser", getLoginedUser());
                                    service.putExtra("learningCircle", learningCircle);
                                    startService(service);
                                }
                            }, 800);
                        }
                    };
                    thread.setName("learningWriteShare");
                    thread.start();
                }

            }
        });

        // 初始化图片选择菜单
        OnClickListener popupPicClickListener = new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker is asked for only the remaining slots out of nine. For example, with
                // four images already chosen it allows five more.
                int limitSelect = 9 - allSelectImageList.size();
                // The 1 passed here is the same value onActivityResult handles as the album
                // multi-select result.
                ImageContextUtils.getMediaStoreImageForMulti(LearningWriteShareActivity.this, 1, limitSelect);
            }
        };

        dialog = initPicSelectPopupWindow("", null, popupPicClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only successful results are handled; a cancelled picker or camera leaves the list
        // unchanged.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 2)
            {
                // Camera result: the photo URI is read from getNoticeDB().getPhotoUrl(), and
                // ImageUtils.changeOppositeSize writes a resized copy (1000 passed as the size) to
                // a new .tmp path.
                String id = UUIDUtils.createId();
                String imagePath = Constants.IMAGE_PATH + id + ".tmp";
                Uri captureResultUri = Uri.parse(getNoticeDB().getPhotoUrl());
                try
                {
                    ImageUtils.changeOppositeSize(this, captureResultUri, imagePath, 1000);
                }
                catch (Exception e)
                {
                    // A failure is only logged; the new path is still added to the list on the
                    // next line.
                    LogUtils.error("jalvilio", "", e);
                }
                allSelectImageList.add(imagePath);
                albumAdapter.notifyDataSetChanged();

            }
            else if (1 == requestCode)
            {
                // Album result: a progress dialog stays up while a worker thread compresses each
                // picked item.
                final NewProgressDialog newProgressDialog = new NewProgressDialog(this);
                newProgressDialog.show();
                Thread thread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // getAllImageItemAndSortAndClear returns the picked items sorted and
                            // clears the temporary store, so each selection is consumed once.
                            Iterator<ImageItem> iter = TempAlbumResource.getAllImageItemAndSortAndClear().iterator();
                            while (iter.hasNext())
                            {
                                ImageItem item = iter.next();
                                String newImagePath = FileUtils.getImageFileName(UUIDUtils.createId());
                                // A non-null bitmap means the compressed copy was written to
                                // newImagePath, so only that copy's path is added.
                                Bitmap temp = ImageUtils.compressImage(LearningWriteShareActivity.this, item.imagePath, newImagePath);
                                if (temp != null)
                                {
                                    allSelectImageList.add(newImagePath);
                                }
                                else
                                {
                                    // A failed item is removed through the iterator and reported
                                    // with its path. The remaining items are still processed.
                                    iter.remove();
                                    ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "图片地址["+item.imagePath+"]选择失败");
                                }
                                // The grid refreshes after every item, so images appear one by one
                                // while the rest are still compressing.
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        albumAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }
                        catch (Throwable e)
                        {
                            LogUtils.error("error.out", e.getMessage(), e);
                            ToastUtils.displayTextShort2Ui(LearningWriteShareActivity.this, "图片处理失败，请重新尝试");
                        }
                        finally
                        {
                            // The dialog is dismissed in finally, posted to the UI thread, so it
                            // closes on success, item failure or an exception.
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    newProgressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                thread.setName("classSendPic");
                thread.start();
            }

        }
    }

    @Override
    public void onBackPress()
    {
        // Back goes through the return button's handler, so the shared image list is cleared the
        // same way.
        returnButton.performClick();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The flag is reset first so the refresh runs once per request; the dialog is dismissed
        // because the picking it started is finished.
        if (isNeedRefresh)
        {
            isNeedRefresh = false;
            albumAdapter.notifyDataSetChanged();
            dialog.dismiss();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 弹出图片查看
     * @param touchView
     * @param pos
     * @param imageUrls
     * @return void
     */
    private void gotoLargeImageActivity(View touchView, final int pos, final ImageEnums imageEnum, final String[] imageUrls)
    {
        touchView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ActivityHelper.gotoViewImageActivity(LearningWriteShareActivity.this, 2, pos, imageUrls);
            }
        });
    }


    /**
     * 设置尺寸
     * @param view
     * @param w
     * @param h
     * @return void
     */
    private void setWAH(View view, int w, int h)
    {
        if (view != null && view.getLayoutParams() != null)
        {
            view.getLayoutParams().width = w;
            view.getLayoutParams().height = h;
        }
    }

    /**
     * Looks up the three child views of a grid cell once; getView stores the holder in the cell's
     * tag for reuse.
     */
    private ImageViewHolder getAllImageView(View learningCircleImageItemView)
    {
        ImageViewHolder holder = new ImageViewHolder();
        holder.imageArea = (RelativeLayout) learningCircleImageItemView.findViewById(R.id.album_item_area);
        holder.shareImage = (ImageView) learningCircleImageItemView.findViewById(R.id.album_item_photo);
        holder.deleteButton = (Button) learningCircleImageItemView.findViewById(R.id.album_item_delete);
        return holder;
    }

    /**
     * 图片适配器容器
     */
    private class ImageViewHolder
    {
        RelativeLayout imageArea;
        ImageView shareImage;
        Button deleteButton;
    }

    /**
     * 图片列表适配器
     */
    private class AlbumAdapter extends MBaseAdapter
    {
        @Override
        public int getCount()
        {
            int itemCount = allSelectImageList.size();
            if (itemCount == 0)
            {
                itemCount = 1;// 这时只有添加按钮
            }
            else if (itemCount < 9)
            {
                itemCount += 1;// 最后一位为添加按钮，所以加1
            }
            else
            {
                itemCount = 9;// 图片等于了9个，不能再添加图片了，故直接置为9
            }
            return itemCount;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup)
        {
            ImageViewHolder viewHolder;
            if (view == null)
            {
                // Sizes are applied only when a cell is first inflated; recycled cells keep them.
                // The thumbnail is five times dp15, i.e. 150 before conversion.
                view = LayoutInflater.from(LearningWriteShareActivity.this).inflate(R.layout.learning_circle_share_item, null);
                viewHolder = getAllImageView(view);
                setWAH(viewHolder.imageArea, dp80, dp80);
                setWAH(viewHolder.deleteButton, dp15, dp15);
                setWAH(viewHolder.shareImage, dp15 * 5, dp15 * 5);
                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ImageViewHolder) view.getTag();
            }

            int itemCount = getCount();
            final int imageSize = allSelectImageList.size();
            final String currentSelectImage;

            // The add cell is the last position while fewer than nine images exist. For example,
            // with 3 images, position 3 is the add button and positions 0 to 2 show images.
            if ((imageSize == 0 && position == 0) || (imageSize < 9 && position == itemCount - 1))
            {
                viewHolder.deleteButton.setVisibility(View.GONE);
                viewHolder.shareImage.setImageResource(R.drawable.btn_add_picture);
                viewHolder.shareImage.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The keyboard is hidden before the picker dialog opens so it does not
                        // cover the dialog.
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive())
                        {
                            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                        if (!hasReadPermission) {
                            ToastUtils.displayTextShort(LearningWriteShareActivity.this, "没有文件读取权限，无法正常使用相册");
                            return;
                        }
                        // popupWindowType is a field inherited from the base class; it is set
                        // before the dialog is shown.
                        popupWindowType = 3;
                        dialog.show();
                    }
                });
            }
            else if ((imageSize < 9 && position != itemCount - 1) || imageSize == 9)
            {
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
                // The add-cell listener is removed first, because a recycled view may have been
                // the add button.
                viewHolder.shareImage.setOnClickListener(null);
                // position indexes the list directly, because image cells occupy positions 0 to
                // imageSize-1.
                currentSelectImage = allSelectImageList.get(position);
                LocalImageLoaderFace.display80ForDegree(LearningWriteShareActivity.this, viewHolder.shareImage, currentSelectImage, currentSelectImage);
                gotoLargeImageActivity(viewHolder.shareImage, position, ImageEnums.IMAGE_N, allSelectImageList.toArray(new String[allSelectImageList.size()]));
                viewHolder.deleteButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Removes by value, so the first list entry equal to this path is deleted.
                        // The grid then redraws with one fewer image and the add cell back if the
                        // count drops below nine.
                        allSelectImageList.remove(currentSelectImage);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

}
