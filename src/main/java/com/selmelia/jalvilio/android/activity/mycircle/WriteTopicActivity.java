/*
 * Screen for writing a text-and-picture post to one circle. The circle comes from the launching
 * intent, and at most nine local images can be attached. Picked images are compressed into new
 * files, and their paths are kept in selectedImageUrlList, which the grid adapter reads and which
 * survives recreation through the saved-state bundle. Pressing send disables the button and
 * validates the input. When there is text it is checked for forbidden words on a worker thread. An
 * accepted post is built as a CircleShare, handed to TopicService and the screen finishes. Every
 * rejection path re-enables the button, either directly or through the main-thread handler.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.album.TempAlbumResource;
import com.selmelia.jalvilio.android.activity.viewimage.ViewImageActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.MyCircle;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.service.mycircle.TopicService;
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
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

/**
 * Needs the CIRCLE_ID extra for the post target and optionally "is_space" for the alternate
 * titles; the read-permission callbacks from BaseActivity update hasReadPermission.
 */
public class WriteTopicActivity extends BaseActivity {

    /**
     * Intent extra key read in initData. Without it circleId stays null, and that null is written
     * into the share and used for the database lookup.
     */
    public static final String CIRCLE_ID = "circleId";

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private CanDoubleClickTextView title;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.albumDisplayView)
    private GridView albumDisplayView;

    @InjectView(R.id.content)
    private EmotionEditText content;

    @InjectView(R.id.sendNoticeRoot)
    private RelativeLayout sendNoticeRoot;

    @InjectView(R.id.signSwitch)
    private CheckBox signSwitch;
    // album
    private AlbumAdapter albumAdapter;
    /**
     * Picture-source popup shown from the add tile; it offers camera (request 2) or multi-select
     * album (request 1).
     */
    private Dialog dialog;

    private String circleId;
    /**
     * Read from the "is_space" extra. It only changes the title and the read-count tip text; the
     * send path is the same.
     */
    private boolean isSpace = false;
    //空间话题
    @InjectView(R.id.readCountTip) private TextView readCountTip;

    /**
     * Pixel sizes for the grid tiles, computed once in initData from design units so that every
     * getView call reuses them.
     */
    private int px150;
    private int px30;
    private int px160;

    /**
     * Local paths of the compressed copies, in display order. Adapter positions index straight
     * into this list, and it is sent both as a comma-joined string and as an array on upload.
     */
    private ArrayList<String> selectedImageUrlList = new ArrayList<String>();
    /**
     * Set from PermissionManager in onCreate and then kept in sync by onGranted/onDenied. Without
     * it the add tile shows a toast instead of the picker.
     */
    private boolean hasReadPermission = false;

    /**
     * Restored paths are added to the existing field list rather than replacing it, so the list
     * object the adapter reads stays the same instance.
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            ArrayList<String> temp = savedInstanceState.getStringArrayList("selectedImageUrlList");
            if(!Validators.isEmpty(temp)) {
                selectedImageUrlList.addAll(temp);
            }
        }
    }

    private void saveIfdestroy(Bundle outState) {
        outState.putStringArrayList("selectedImageUrlList", selectedImageUrlList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initWidgits so the adapter created there already sees the restored images on
        // its first layout.
        loadIfdestroy(savedInstanceState);
        setContentView(R.layout.write_topic);
        hasReadPermission = PermissionManager.readExternalPermission(this);
        // initData must precede initTitle (which needs isSpace) and initBroadCast (whose receiver
        // reads circleId).
        initData();
        initBroadCast();
        initTitle();
        initWidgits();
    }

    @Override
    public void onGranted() {
        super.onGranted();
        hasReadPermission = true;
    }

    @Override
    public void onDenied(String permission) {
        super.onDenied(permission);
        hasReadPermission = false;
    }

    private void initData() {
        px30 = DisplayUtils.getRealPx(this, 30);
        px150 = DisplayUtils.getRealPx(this, 150);
        px160 = DisplayUtils.getRealPx(this, 160);
        Intent intent = getIntent();
        if(intent != null) {
            circleId = intent.getStringExtra(CIRCLE_ID);
            isSpace = intent.getBooleanExtra("is_space", false);
        }
    }

    private BroadcastReceiver allowTopicReceiver;
    /**
     * Starts as 1 (sending allowed) and changes only when the update broadcast arrives; any value
     * other than 1 blocks the send button.
     */
    private int allowSendTopic=1;
    private void initBroadCast(){
        allowTopicReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
               // Re-reads the circle from the local database using circleId and the logged-in
               // user's id rather than trusting the broadcast payload.
               MyCircle circle= DBManager.getCircleListDao().getSingleCircle(circleId,getLoginedUser().getUserId());
                allowSendTopic=circle.getAllowSendTopic();
            }
        };
        // Registered for the whole activity lifetime and unregistered in onDestroy.
        registerReceiver(allowTopicReceiver,new IntentFilter("circle.allowsendtopic.update"));
    }

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedImageUrlList.clear();
                finish();
            }
        });

        if (isSpace) {
            title.setText("写动态");
            readCountTip.setText("动态阅读统计");
        } else {
            title.setText("写话题");
        }
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("发送");
        rightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled before sending so repeated taps cannot start a second
                // upload. Every rejecting branch in sendNotice, and the handler message from the
                // forbidden-word check, turns it back on.
                if(allowSendTopic==1){
                    rightBtn.setEnabled(false);
                    setSoftInputStatus(content, false);
                    sendNotice();
                }else {
                    ToastUtils.displayTextShort(WriteTopicActivity.this,"圈主已禁止您在该圈子发话题");
                    setSoftInputStatus(content,false);
                }
            }
        });
    }

    private void initWidgits() {
        content.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // While the finger is down the parent is told not to intercept, so the edit box
                // can scroll its own text inside a scrolling layout. On ACTION_UP the parent
                // regains touches. Returning false lets the EditText still handle the event
                // normally.
                if (view.getId() == R.id.content) {
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            view.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                return false;
            }
        });

        albumAdapter = new AlbumAdapter();
        albumDisplayView.setAdapter(albumAdapter);
    }

    private void sendNotice() {
        String words = content.getEditableText().toString().trim();
        // Only a post with neither text nor images is rejected, so an image-only post is allowed.
        if (Validators.isEmpty(words) && Validators.isEmpty(selectedImageUrlList)) {
            showToastShort("请填写话题内容");
            rightBtn.setEnabled(true);
        } else if (StringUtil.getRealLength(words) > 2000) {
            showToastShort("文字内容不能超过1000个汉字");
            rightBtn.setEnabled(true);
        }  else if(!ContextUtils.hasNetwork(this)) {
            showToastShort("请先连接Wifi或蜂窝网络");
            rightBtn.setEnabled(true);
        }else{
            // Text goes through the server-side forbidden-word check first. An image-only post
            // skips it and uploads at once.
            if(!Validators.isEmpty(words)) {
                checkForbiddenWords(words);
            } else {
                uploadNotice();
            }
        }
    }

    private void checkForbiddenWords(final String words) {
        // The network query runs off the UI thread. Toasts use the *2Ui variant, and the send
        // button is re-enabled through the handler because views cannot be touched from here.
        Thread t1 = new Thread() {

            @Override
            public void run() {
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(WriteTopicActivity.this,getLoginedUser(), words);
                if(results.isSuccess()) {
                    // On success uploadNotice runs on this worker thread, reading the widgets,
                    // starting the service and finishing from here.
                    uploadNotice();
                } else if(results.isForbidden()){
                    ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, "文字中含有敏感词，不能发送");
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, results.getMessage());
                    handler.sendEmptyMessage(0);
                }
            }
        };
        t1.setName("writeTopic");
        t1.start();
    }

    /**
     * Created during construction on the main thread, so it is bound to the main looper. Any
     * message re-enables send, and it is also used to post list and adapter updates from worker
     * threads.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            rightBtn.setEnabled(true);
        };
    };

    private void uploadNotice() {
        // Builds the post locally with a fresh UUID, zero counters, empty attachment fields and
        // empty JSON arrays for comments and praise. Status ING and localData=true mark it as not
        // yet confirmed by the server.
        CircleShare share = new CircleShare();
        share.setId(UUIDUtils.createId());
        share.setCircleId(circleId);
        share.setUserId(getLoginedUser().getUserId());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setWords(content.getEditableText().toString().trim());
        // The checkbox maps to 1 when checked and 0 when not.
        if(signSwitch.isChecked()) {
            share.setSignSwitch(1);
        } else {
            share.setSignSwitch(0);
        }
        share.setSignCount(0);
        share.setPics("");
        share.setPicsTip("");
        // Paths are joined with commas, e.g. ["/a.jpg","/b.jpg"] becomes "/a.jpg,/b.jpg". An empty
        // list yields an empty string.
        share.setPictures(StringUtils.join(selectedImageUrlList.iterator(), ","));
        share.setSounds("");
        share.setTimeLength(0L);
        share.setDocId("");
        share.setDocName("");
        share.setDocPath("");
        share.setDocSize("");
        share.setDocType(0);
        share.setShareType(ShareTypeEnum.SHARE.getValue());
        // Creation time is the device clock in epoch milliseconds.
        share.setCreationTime(new Date().getTime());
        share.setStatus(ShareStatusEnum.ING.getValue());
        share.setCommentData("[]");
        share.setPraiseData("[]");
        share.setCommentList(null);
        share.setPraiseList(null);
        share.setPraise(0);
        share.setPraiseNum(0);
        share.setCommentNum(0);
        share.setLocalData(true);
        share.setShareSource("");
        Intent intent = new Intent(this, TopicService.class);
        intent.putExtra("share", share);
        intent.putExtra("loginedUser", getLoginedUser());
        // The same paths are also passed as a String array so the service receives the individual
        // files alongside the joined string.
        intent.putExtra("image_urls", selectedImageUrlList.toArray(new String[selectedImageUrlList.size()]));
        startService(intent);
        // RESULT_OK lets the caller know a post was queued; the actual upload continues in
        // TopicService after this screen closes.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker results are ignored entirely.
        if (Activity.RESULT_OK == resultCode) {
            // 2: camera capture
            if (2 == requestCode) {
                // The camera is launched with a target path stored in preferences under this key.
                // If it is missing, the shot is logged as lost and nothing is added.
                String tempPath = getPreferenceModel().getString("take.pic.temp.url", null);
                if(Validators.isEmpty(tempPath)) {
                    LogUtils.error("error.out", "拍照返回的结果result是null");
                    return;
                }
                try {
                    // A compressed copy is written under a new UUID file name and that copy's
                    // path, not the camera temp file, goes into the list.
                    String newImagePath = FileUtils.getImageFileName(UUIDUtils.createId());
                    ImageUtils.compressImage(this, tempPath, newImagePath);
                    selectedImageUrlList.add(newImagePath);
                    albumAdapter.notifyDataSetChanged();
                } catch(Throwable e) {
                    LogUtils.error("error.out", e.getMessage(), e);
                }

            // 1: album multi-select
            } else if (1 == requestCode) {

                // The progress dialog stays up while images are compressed on the worker thread.
                // It is dismissed in finally, on the main thread, so it closes even after an
                // exception.
                final NewProgressDialog newProgressDialog = new NewProgressDialog(this);

                newProgressDialog.show();
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Items come from TempAlbumResource, and each one is compressed to a
                            // new UUID-named file in turn.
                            Iterator<ImageItem> iter = TempAlbumResource.getAllImageItemAndSortAndClear().iterator();
                            while(iter.hasNext()) {
                                ImageItem item = iter.next();
                                String newImagePath = FileUtils.getImageFileName(UUIDUtils.createId());
                                Bitmap temp = ImageUtils.compressImage(WriteTopicActivity.this, item.imagePath, newImagePath);
                                // A null bitmap counts as a failed compression. That item is
                                // dropped and reported, and only successful copies are added,
                                // on the UI thread where the adapter reads the list.
                                if(temp != null) {
                                    // The list is only changed on the main thread, where the
                                    // adapter reads it.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            selectedImageUrlList.add(newImagePath);
                                        }
                                    });
                                } else {
                                    // A null bitmap drops the item from the iterated collection
                                    // and tells the user which path failed, while the rest
                                    // continue.
                                    iter.remove();
                                    ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, "图片地址["+item.imagePath+"]选择失败");
                                }
                                // The adapter is refreshed after every item, so the grid fills in
                                // one image at a time rather than all at the end.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        albumAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        } catch(Throwable e) {
                            // Any failure stops the loop. Images already posted stay in the list,
                            // and the remaining ones are not processed.
                            LogUtils.error("error.out", e.getMessage(), e);
                            ToastUtils.displayTextShort2Ui(WriteTopicActivity.this, "图片处理失败，请重新尝试");
                        } finally {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    newProgressDialog.dismiss();
                                }
                            });
                        }
                    }
                });
                thread.setName("writeTopicPic");
                thread.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null check because the receiver is only assigned in initBroadCast.
        if(allowTopicReceiver!=null){
            unregisterReceiver(allowTopicReceiver);
        }
    }

    /**
     * Grid over selectedImageUrlList with a trailing "add" tile while there is room.
     */
    private class AlbumAdapter extends MBaseAdapter {

        @Override
        public int getCount() {
            int selectedImageSize = selectedImageUrlList.size();
            // Room for one extra add tile until nine images exist. For example, 3 images give 4
            // cells with the add tile at position 3, and 9 images give exactly 9 cells with no add
            // tile.
            return selectedImageSize < 9 ? selectedImageSize + 1 : 9;
        }

        class ViewHolder {

            RelativeLayout albumItemLayout;
            ImageView image;
            ImageButton delete;

        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(WriteTopicActivity.this).inflate(R.layout.write_topic_photo_item, null);
                holder = new ViewHolder();
                holder.albumItemLayout = (RelativeLayout) view.findViewById(R.id.album_item_Layout);
                holder.image = (ImageView) view.findViewById(R.id.album_item_photo);
                holder.delete = (ImageButton) view.findViewById(R.id.album_item_delete);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Sizes are reapplied on every bind, including recycled views: 160 for the cell, 150
            // for the photo, 30 for the delete button.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px160, px160);
            holder.albumItemLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
            params1.width = px150;
            params1.height = px150;
            holder.image.setLayoutParams(params1);

            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) holder.delete.getLayoutParams();
            params2.width = px30;
            params2.height = px30;
            holder.delete.setLayoutParams(params2);
            int selectedImageSize = selectedImageUrlList.size();
            // This condition matches the extra cell counted in getCount, which is always the last
            // position.
            if (selectedImageSize < 9 && position == selectedImageSize) {
                // 跳转到选择相片界面
                if (selectedImageSize == 0) {
                    // 第一次添加图片时GridView的列数
                    albumDisplayView.setNumColumns(1);
                }
                holder.delete.setVisibility(View.GONE);
                holder.image.setImageResource(R.drawable.btn_add_picture);
                holder.image.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        setSoftInputStatus(content, false);
                        if (!hasReadPermission) {
                            ToastUtils.displayTextShort(WriteTopicActivity.this,
                                    "没有文件读取权限，无法正常使用相册");
                        } else {
                            dialog = initPicSelectPopupWindow("", new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // Request code 2 selects the camera branch of
                                    // onActivityResult.
                                    ImageContextUtils.getImageFromCamera(WriteTopicActivity.this, 2);
                                }
                            }, new OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    // 最后剩下的9个减去已经在集合中的
                                    int limitSelect = 9 - selectedImageUrlList.size();
                                    // Request code 1 selects the multi-select branch of
                                    // onActivityResult.
                                    ImageContextUtils.getMediaStoreImageForMulti(WriteTopicActivity.this,
                                            1, limitSelect);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            } else {
                // 已添加了则显示删除按钮
                albumDisplayView.setNumColumns(4);
                // Here position is always below the list size, because the only cell at position
                // == size is the add tile.
                final String imagePath = selectedImageUrlList.get(position);
                holder.image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent intent = new Intent();
                        intent.setClass(WriteTopicActivity.this, ViewImageActivity.class);
                        // The whole list is passed with the tapped index so the viewer can page
                        // through all selected images.
                        intent.putExtra("image_urls", selectedImageUrlList
                                .toArray(new String[selectedImageUrlList.size()]));
                        intent.putExtra("image_index", position);
                        intent.putExtra("param.loadtype", 1);
                        startActivity(intent);
                    }
                });
                // The path is passed twice, which the loader appears to use as both source and
                // cache key.
                LocalImageLoaderFace.display80ForDegree(WriteTopicActivity.this, holder.image, imagePath, imagePath);
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Removes by the position captured when this view was bound.
                        // notifyDataSetChanged rebinds every cell, so the remaining tiles get
                        // fresh positions.
                        selectedImageUrlList.remove(position);
                        notifyDataSetChanged();
                    }
                });
            }
            return view;
        }
    }

}
