/*
 * Shows one image full screen and offers a long-press action menu for it. When the activity is
 * created, the image is downloaded through Glide into a cache file and shown from that file, so
 * animated GIFs still play. A long press rebuilds two parallel lists of menu labels and click
 * listeners: save to the gallery, optionally collect (posted over HTTP and then stored through the
 * local DAO), and forward. Forwarding either reuses an existing message ID or compresses, cuts and
 * uploads the image in two passes. After the menu is shown, the displayed bitmap is scanned for a
 * QR code, and a handler message appends a QR item when one is found.
 */
package com.selmelia.jalvilio.android.activity.viewimage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.zxing.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.adapter.ChooseListViewDialogAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.photoview.PhotoView;
import com.selmelia.jalvilio.android.photoview.PhotoViewAttacher;
import com.selmelia.jalvilio.android.third.qr.decoding.DecodeImage;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ImageCuttingUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.ChooseListViewDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.weixinserver.enums.MsgType;

public class ViewImageFragment extends Fragment {
    /**
     * Argument key for the CollectShare; when it is absent, the collect menu item is never
     * offered.
     */
    public static final String COLLECT_OBJ = "COLLECT_OBJ";
    /**
     * CHILDID and ISPARENTADD are read from the hosting activity's intent extras, not from the
     * fragment arguments, and are only passed on to QR handling.
     */
    public static final String CHILDID = "child_id";
    public static final String ISPARENTADD = "is_parent_add";
    /**
     * Keys for the fragment arguments written in newInstance and read back in onCreate.
     */
    private static final String IMAGE_URL = "image.url";
    private static final String LOAD_TYPE = "load.type";// 加载类型
    private static final String MSG_ID = "msg.id";// 消息ID
    private Activity context;
    private PhotoView imageView;
    private String imageUrl;
    private int loadType;
    private String msgId;
    /**
     * Cache file from the Glide download; it stays null until downLoad succeeds, and saving and
     * forwarding both prefer it to the decoded bitmap.
     */
    private File filePic;
    private LoginedUser loginedUser;
    private ChooseListViewDialogAdapter adapter;
    /**
     * Set on each long press from the current drawable and not cleared first, so it keeps its
     * earlier value if the drawable matches none of the three handled types.
     */
    private Bitmap bitmapForSave;
    /**
     * result and isQR are reset on every long press and set only by decodeImage.
     */
    private Result result;
    private boolean isQR;
    private CollectShare collectShare = null;
    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();
    private final String TAG = getClass().getSimpleName();
    /**
     * Stays empty unless the activity was started with ISPARENTADD true.
     */
    private String childId = "";
    private boolean isParentAdd = false;

    /**
     * itemNameList and itemClickList must stay index-aligned: label i runs listener i, so every
     * add to one list is paired with an add to the other.
     */
    private List<String> itemNameList = new ArrayList<String>();
    private List<DialogInterface.OnClickListener> itemClickList = new ArrayList<DialogInterface.OnClickListener>();
    /**
     * Bound to the thread that builds the fragment; only what == 0 (QR found) is acted on. It
     * appends the QR item to the shared lists and refreshes the adapter of the most recent dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                if(isQR){
                    itemNameList.add("识别图中二维码");
                    DialogInterface.OnClickListener onClickListenr = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dealQRResult();
                        }
                    };
                    itemClickList.add(onClickListenr);
                }
                adapter.notifyDataSetChanged();
            }
        };
    };

    /**
     * Packs everything into the arguments Bundle so the values survive fragment recreation;
     * loadType selects how onActivityCreated resolves the URL.
     */
    public static ViewImageFragment newInstance(String imageUrl, String msgId, int loadType,CollectShare collectShare){
        ViewImageFragment fragment = new ViewImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString(IMAGE_URL, imageUrl);
        bundle.putString(MSG_ID, msgId);
        bundle.putInt(LOAD_TYPE, loadType);
        bundle.putSerializable(COLLECT_OBJ, collectShare);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        loginedUser = ApplicationConfigHelper.getLastLoginedUserInfo();
        imageUrl = getArguments().getString(IMAGE_URL);
        msgId = getArguments().getString(MSG_ID);
        loadType = getArguments().getInt(LOAD_TYPE);
        collectShare = (CollectShare) getArguments().getSerializable(COLLECT_OBJ);
        // The hosting activity must have a non-null intent here, because onCreate reads it before
        // any view exists.
        isParentAdd = context.getIntent().getBooleanExtra(ISPARENTADD, false);
        if (isParentAdd) {
            childId = context.getIntent().getStringExtra(CHILDID);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.viewimage_fragment, container, false);

        imageView = (PhotoView)view.findViewById(R.id.imageView);
        // A single tap anywhere on the image closes the whole hosting activity.
        imageView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                context.finish();
            }
        });

        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Clears the state from the previous long press so the menu and QR result describe
                // only the current image.
                result = null;
                isQR = false;
                itemNameList.clear();
                itemClickList.clear();
                // Save is always the first entry; its listener is added at the matching index
                // below.
                itemNameList.add("保存图片");

                // Each drawable type exposes its pixels differently; for a GIF only the first
                // frame is kept.
                Drawable drawable = imageView.getDrawable();
                if (drawable instanceof GlideBitmapDrawable) {
                    bitmapForSave = ((GlideBitmapDrawable)drawable).getBitmap();
                } else if(drawable instanceof GifDrawable){
                    bitmapForSave = ((GifDrawable) drawable).getFirstFrame();
                }else if (drawable instanceof BitmapDrawable) {
                    bitmapForSave = ((BitmapDrawable)drawable).getBitmap();
                }

                DialogInterface.OnClickListener onClickListenr = new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The name is built from the current time in milliseconds, so repeated
                        // saves produce distinct files.
                        String name = Constants.IMAGE_DOWN_LOAD+(new Date().getTime())+".jpg";
                        boolean isSuccess = false;
                        //如果有本地文件直接从本地文件copy即可
                        if (filePic != null) {
                            // Copying the cached file keeps the original bytes, such as a whole
                            // GIF, instead of re-encoding the displayed bitmap.
                            isSuccess = BitmapUtils.savePicCache2FileName(filePic.getPath(), name);
                        } else {
                            isSuccess = BitmapUtils.saveBitmap2FileName(bitmapForSave, name);
                        }

                        if (isSuccess) {
                            // Asks the media scanner to index the new file so the system gallery
                            // can list it.
                            MediaScannerConnection.scanFile(context, new String[] {name}, null, null);
                            ToastUtils.displayTextShort(context, "成功保存到相册");
                        } else {
                            ToastUtils.displayTextShort(context, "图片保存失败");
                        }
                    }
                };
                itemClickList.add(onClickListenr);

                if (collectShare != null) {
                    itemNameList.add("收藏");
                    itemClickList.add(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BaseHttpTask task = new BaseHttpTask(context, false);

                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                                @Override
                                public void successCallback(Results result) {
                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_success);
                                    // Uses collect type 2 and the image URL as content, the same
                                    // values sent in the request built below.
                                    collectDoSuccess(result, collectShare, 2, imageUrl);
                                }
                            });

                            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                                @Override
                                public void failCallback(Results result) {
                                    ToastUtils.displayImageToastShort(context, R.drawable.collect_fail);
                                }
                            });

                            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                                @Override
                                public Object dataCallback(JSONObject resultObject) throws JSONException {
                                    return JsonEntityUtils.getCollectShareAdd(resultObject);
                                }
                            });

                            // The task receives three Params in this order: the login ticket, the
                            // endpoint built from the user's website config, and the form fields.
                            Params params = new Params(loginedUser.getTicket());
                            Params params1 = new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/add.json");
                            Map<String, String> map = getCollectParamsMap(collectShare, 2, imageUrl);
                            Params params2 = new Params(map);
                            task.execute(params, params1, params2);
                        }
                    });
                }

                itemNameList.add("转发");
                itemClickList.add(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With load type 4 and a known message ID, the existing message is
                        // forwarded by ID and nothing is uploaded; otherwise the image is
                        // re-uploaded first.
                        if(loadType == 4 && !TextUtils.isEmpty(msgId)){
                            forwardToChat(null, msgId);
                        }else{
                            uploadPic();
                        }
                    }
                });

                //弹出框
                adapter = new ChooseListViewDialogAdapter(context, itemNameList, itemClickList);
                // The adapter keeps references to the shared lists, so the handler can append the
                // QR item after the dialog is already visible.
                ChooseListViewDialog.Builder builder = new ChooseListViewDialog.Builder(context);
                builder.setItems(adapter);
                Dialog dialog = builder.createNew();
                dialog.show();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // Fixes the dialog width at 600 units converted by DisplayUtils.getRealPx; the
                // height is left unchanged.
                lp.width = DisplayUtils.getRealPx(context, 600);
                dialog.getWindow().setAttributes(lp);

                // Decoding runs after the dialog is shown, on the calling thread. Because the
                // message is handled later by the looper, the QR entry is appended only after this
                // callback returns.
                if(bitmapForSave != null && decodeImage(bitmapForSave)){
                    handler.sendEmptyMessage(0);
                }
                // Reports the long click as not consumed.
                return false;
            }
        });

        return view;
    }

    /**
     * 收藏成功后，将收藏信息也保存到本地
     * @param results
     * @param collectShare
     * @param collectType
     * @param content
     */
    private void collectDoSuccess(Results results, CollectShare collectShare, int collectType, String content) {
        // Expects the response object to be a map with a String "id" and a "createTime" that the
        // cast unboxes as a Long.
        Map<String, Object> map = (Map<String, Object>) results.getObject();
        String id = (String)map.get("id");
        long createTime = (long)map.get("createTime");

        collectShare.setId(id);
        collectShare.setCreationTime(createTime);
        collectShare.setContent(content);
        // picTip is "width,height", for example "1080,1920" for a 1080 by 1920 bitmap, or an empty
        // string when no bitmap was captured.
        collectShare.setPicTip(bitmapForSave != null ? bitmapForSave.getWidth() + "," + bitmapForSave.getHeight() : "");
        // The CollectShare passed in is modified in place before being persisted.
        collectShareDao.addOneCollectShare(collectShare);
    }

    /**
     * 构建收藏参数
     * @param collectShare
     * @param collectType
     * @param content
     * @return
     */
    private Map<String,String> getCollectParamsMap(CollectShare collectShare, int collectType, String content){
        // Form fields for the collect request; fromType is always "1" and sourceId comes from the
        // CollectShare's user ID.
        Map<String, String> params = new HashMap();
        params.put("userId",loginedUser.getUserId());
        params.put("avatarUrl",collectShare.getAvatarUrl());
        params.put("fromType","1");
        params.put("sourceId",collectShare.getUserId());
        params.put("sourceName",collectShare.getSourceName());
        params.put("resType",collectType + "");
        params.put("content",content);

        // ext carries a JSON object, for example {"picTip":"1080,1920"}, built from the same
        // bitmap size as the local record.
        String ext = getExtParam();
        params.put("ext",ext);

        return params;
    }

    private String getExtParam() {
        // The same width,height rule as in collectDoSuccess, here serialized with fastjson.
        Map<String, String> map = new HashMap<>();
        map.put("picTip", bitmapForSave != null ? bitmapForSave.getWidth() + "," + bitmapForSave.getHeight() : "");
        String json = JSON.toJSONString(map);
        LogUtils.info("collect add json", json);
        return json;
    }

    /**
     * 解析图片中的二维码
     */
    private boolean decodeImage(Bitmap bitmap) {
        //主线程中运行
        result = DecodeImage.handleQRCodeFormBitmap(bitmap);

        // isQR simply mirrors whether the decoder returned a result, and the return value drives
        // the handler message.
        if (result == null) {
            isQR = false;
        } else {
            isQR = true;
        }
        return isQR;
    }

    /*
     * 执行扫描操作
     */
    private void dealQRResult() {
        if(result == null){
            Looper.prepare();
            ToastUtils.displayTextShort(context, "未检测到二维码,请选择带二维码的图片!");
            Looper.loop();
        }else{
            // The raw decoded text is re-interpreted by recode before being dispatched.
            String stringExtra = recode(result.toString());

            if (stringExtra != null) {
                // Passes the parent-add flag and child ID read in onCreate along with the text,
                // then closes the viewer activity.
                BaseActivityUtils.dealQRScanResult(context, loginedUser, stringExtra, false, isParentAdd, childId, false);
                context.finish();
            }else {
                ToastUtils.displayTextShort(context, "图片格式有误!");
            }
        }
    }

    /**
     * 二维码解析编码
     * @param str
     * @return
     */
    private String recode(String str) {
        // Returned as-is, empty, if the encoding lookup throws.
        String formart = "";

        try {
            // Text that fits entirely in ISO-8859-1 is treated as GB2312 bytes that were read as
            // Latin-1 and is decoded again. Plain ASCII comes back unchanged, because those bytes
            // are identical in both encodings.
            boolean ISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(str);
            if (ISO) {
                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
                Log.i(TAG + "ISO8859-1", formart);
            } else {
                // Text containing characters outside ISO-8859-1 is already decoded and is kept as
                // given.
                formart = str;
                Log.i(TAG + "stringExtra", str);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return formart;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The loading placeholder stays visible until the download callback replaces it with the
        // image or the error icon.
        imageView.setImageResource(R.drawable.loading_square);

        // Types 2 and 4 first rewrite the URL to its "l" size variant through ImageUtils; every
        // other type downloads the URL unchanged.
        switch (loadType) {
            case 2:
            case 4:
                imageUrl = ImageUtils.getImageForType(imageUrl, "l");
                downLoad();
                break;

            default:
                downLoad();
                break;
        }

        Log.i("ViewImageFragment url", imageUrl);

    }

    private void showPic() {
        // Without a cache file the URL is loaded at IMAGE_L size; with one, Glide decodes the file
        // so GIF animation is preserved.
        if (filePic == null) {
            BitmapUtils.loadImg4Url(context, imageView, imageUrl, ImageEnums.IMAGE_L);
        } else {
            // 适配 gif图片
            Glide.with(context).load(filePic).diskCacheStrategy(DiskCacheStrategy.SOURCE).placeholder(R.drawable.loading_square)
                    .dontAnimate().error(R.drawable.icon_error).into(new SimpleTarget<GlideDrawable>() {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                            imageView.setImageDrawable(resource);
                        }
                    });
        }
    }

    private void downLoad() {
        try {
            // downloadOnly fetches the raw bytes into a cache file. Success stores it in filePic
            // and displays it, and failure shows the error icon.
            Glide.with(context).load(imageUrl).downloadOnly(new SimpleTarget<File>() {
                @Override
                public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                    filePic = resource;
                    showPic();
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    imageView.setImageResource(R.drawable.icon_error);
                }
            });
        } catch (Exception e) {
            // Only catches exceptions thrown while starting the request; failures during the
            // download arrive in onLoadFailed instead.
            e.printStackTrace();
        }
    }

    private void forwardToChat(MsgDetail detail, String detailId) {
        // Guards against starting an activity after the fragment is detached, because this runs
        // from async upload callbacks.
        if (isAdded()) {
            if (detail != null) {
                // A freshly uploaded message is stored as a temporary detail before the forward
                // screen is opened with its ID.
                DBManager.getMsgDetailDaoAdapter().addTempDetail(detail);
            }

            Intent forwardIntent = new Intent(context, ForwordActivity.class);
            forwardIntent.putExtra(ForwordActivity.PARAM_MSGID, detailId);
            startActivity(forwardIntent);
        }
    }

    private void uploadPic() {
        try {
            // One generated ID names both size variants: "m" and "l" under IMAGE_PATH_CHAT.
            String fileId = UUIDUtils.createId();
            Map<String, String> filePathMap = new HashMap<String, String>();
            filePathMap.put("m", Constants.IMAGE_PATH_CHAT + fileId + "/m");
            filePathMap.put("l", Constants.IMAGE_PATH_CHAT + fileId + "/l");
            /**
             * 预览文件直接在本地存在
             */
            try {
                if (filePic != null && filePic.exists()) {
                    LogUtils.debug("devname:ViewImageFragment", "大图图片地址：" +  filePic.getPath());
                    // Compresses the cached original into a uniquely named temp file; a null
                    // bitmap means compression failed and nothing is uploaded.
                    String imagePath = Constants.IMAGE_PATH_TEMP + UUIDUtils.createId() + ".tmp";
                    Bitmap temp = ImageUtils.compressImage(context, filePic.getPath(), imagePath);
                    if (temp == null) {
                        ToastUtils.displayTextShort(context, "图片不正常，请重试");
                    } else {
                        // 切割图片
                        String tips = ImageCuttingUtils.cutingChatImage(context, Uri.parse("file://" + imagePath), filePathMap);
                        // The fileId is stored as the message content; doUploadTask reads it back
                        // from getContent() to build the second upload's paths.
                        MsgDetail msgDetail = new MsgDetail("99999999999999999999999999999999", loginedUser.getUserId(), "", 0,
                                "99999999999999999999999999999999", true, MsgType.IMAGE.getValue(), fileId, new Date(), VoiceMsgType.READED,
                                ChatSendEnum.SENDING.getValue(), 0, new Date());
                        msgDetail.setContentExtOne(tips);
                        String fileName = FileUtils.getDrawableFileName(fileId + "/l");
                        // The remote path is "/upload/chat/" plus DateUtils.getIndexName() plus
                        // fileId plus "/l.jpg"; CloudUploadTask reads it from contentExt.
                        String saveFileName = "/upload/chat/" + DateUtils.getIndexName() + fileId + "/l.jpg";
                        msgDetail.setContentExt(saveFileName);

                        // Status 1 starts the chain: upload l, then m, then forward.
                        doUploadTask(msgDetail, fileName, 1);
                    }
                } else {
                    LogUtils.error("error.out", "大图不存在");
                }
            } catch (IOException e) {
                ToastUtils.displayTextShort(context, "图片转发失败！");
                e.printStackTrace();
            }
        } catch (Exception e) {
            LogUtils.error("error.out", "", e);
        }

    }

    /**
     * 上传任务
     * @param msgDetail
     * @param fileName
     */
    private void doUploadTask(final MsgDetail msgDetail, final String fileName, final int status) {
        LogUtils.debug("uploadTask", "Task begin:" + status);
        // The remote path is taken from contentExt when the task is built, so contentExt must be
        // updated before each recursive call.
        CloudUploadTask uploadTask = new CloudUploadTask(context, false, msgDetail.getContentExt());
        uploadTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                LogUtils.debug("uploadTask", "Task success:" + status);
                String objectId = (String) results.getObject();
                StringUtil.getBytes(objectId, "utf-8");
                // After the large image succeeds, contentExt is rewritten to the /m path and the
                // thumbnail is uploaded with status 2. Only a successful status 2 opens the
                // forward screen.
                if (status == 1) {
                    // 上传缩略图 /m
                    String fileId = msgDetail.getContent();
                    String fileName = FileUtils.getDrawableFileName(fileId + "/m");
                    String saveFileName = "/upload/chat/" + DateUtils.getIndexName() + fileId + "/m.jpg";
                    msgDetail.setContentExt(saveFileName);
                    doUploadTask(msgDetail, fileName, 2);
                } else {
                    forwardToChat(msgDetail, msgDetail.getId());
                }
            }
        });
        uploadTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                LogUtils.debug("uploadTask", "Task failed:" + status);
                // Any failure in either pass ends the chain; the toast is posted through the
                // fragment's handler.
                ToastUtils.displayTextShort2Handler(context, "文件上传失败！", handler);
            }
        });
        Params fileNameParams = new Params(fileName);
        uploadTask.execute(fileNameParams);
    }

}
