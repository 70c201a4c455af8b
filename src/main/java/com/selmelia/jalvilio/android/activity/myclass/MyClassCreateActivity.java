/*
 * Lets the logged-in user create a class from a required name, an optional brief and an optional
 * head image. The image comes from the camera or the album, is cropped, saved in a small and a
 * large size, and uploaded in two steps. The classId generated in onCreate keys the local image
 * paths, the server's groupId and the local list row. Uploading and creating run independently.
 * "完成" sends whatever upLogoPath holds at that moment, and that value is set only after both
 * uploads succeed. A successful create stores the class locally, sends two broadcasts and returns
 * to MyClassActivity.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyClazzListDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.view.NewProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyClassCreateActivity extends BaseActivity{

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.infoEt)
    private EditText infoEt;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    /**
     * Static, so it is obtained once when the class loads and is shared by every instance of this
     * screen.
     */
    private static MyClazzListDao myClazzListDao = DBManager.getMyClazzListDao();

    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.nameEt)
    private EditText nameEt;
    @InjectView(R.id.classHeadArea)
    private RelativeLayout classHeadArea;
    @InjectView(R.id.ivClassHead)
    private ImageView ivClassHead;
    private NoticeDB noticeDb;
    private Dialog dialog;
    /**
     * Starts empty, so a create sent before any head image finishes uploading posts an empty
     * logoPath.
     */
    private String upLogoPath = "";
    /**
     * Generated once per screen instance and reused by every image path and by the create request,
     * so both uploads and the server record refer to the same class.
     */
    private String classId;
    private NewProgressDialog progressDialog;
    
    /**
     * The album pick uses the literal request code 1, so these three codes must stay distinct from
     * 1 and from each other for onActivityResult to route results correctly.
     */
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2; // 裁剪   图片
    private static final int LOAD_IMAGE_FROM_CAMERA = 3; // 从照相机得
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4; // 裁剪相机图片
    /**
     * 读取文件权限标志
     */
    private boolean hasReadPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_create_class);
        // Initial value comes from PermissionManager, and onGranted and onDenied keep it current
        // afterwards. It gates only the head-image area.
        hasReadPermission = PermissionManager.readExternalPermission(this);
        noticeDb = new NoticeDB(this, getLoginedUser().getUserId());
        progressDialog = new NewProgressDialog(this);
        // Must be set before any image work, because onActivityResult and upyUpload build every
        // file path from it.
        classId = UUIDUtils.createId();
        // Builds the dialog field that the head-area click listener shows, so it has to exist
        // before the user can tap that area.
        initHeadPopupWindow();
        initView();
    }

    /**
     * Permission result callbacks from BaseActivity flip the flag that the head-area listener
     * checks on each click.
     */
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

    private void initView(){
        title.setText("创建班级");
        
        /* 返回 */
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                MyClassCreateActivity.this.finish();
            }
        });
        
        /*完成*/
        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, so whitespace-only input counts as empty and is rejected.
                // The brief is not trimmed and may be empty.
                String name = nameEt.getText().toString().trim();
                String brief = infoEt.getText().toString();
                if(!"".equals(name)){
                    createClassTask(name,brief);
                } else {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, "班级名称不能为空!");
                }
            }
        });
        
        classHeadArea.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The checks run in order: read permission, network, then SD card. The first one
                // that fails shows its toast and returns, so the picker dialog never opens.
                if(!hasReadPermission){
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, "没有文件读取权限，无法正常使用相册");
                    return;
                }
                if (!ContextUtils.hasNetwork(MyClassCreateActivity.this)) {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(MyClassCreateActivity.this,
                                "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                    return;
                }
                dialog.show();
            }
            
            
        });
        
        
    }
    
    private void initHeadPopupWindow() {
        // The label order must match the order of the click handlers below: first camera, then
        // album.
        String[] names = { getResources().getString(R.string.poput_pat),
                getResources().getString(R.string.poput_pic) };
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            // 拍照
            @Override
            public void onClick() {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(MyClassCreateActivity.this, "SD卡不存在");
                } else {
                    // The camera is launched with a target URI, which is kept in noticeDb so
                    // onActivityResult can read it back after the camera returns.
                    result = ImageContextUtils.getImageFromCamera(MyClassCreateActivity.this,
                        LOAD_IMAGE_FROM_CAMERA);
                    noticeDb.setPhotoUrl(result.getValue().toString());
                    dialog.dismiss();
                }
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            // 相册
            @Override
            public void onClick() {
                // Uses request code 1. The dialog stays open here and is dismissed only when an
                // album result comes back with RESULT_OK.
                ImageContextUtils.getMediaStoreImageForSingle(MyClassCreateActivity.this, 1);
            }
        });
        dialog = PopupWindowUtils.show(this, names, clicks, "", null, true);
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so cancelled pickers, cameras and croppers are ignored.
        // Request 1 is the album pick, 3 the camera shot, and 2 and 4 the crop results for album
        // and camera.
        if (resultCode == RESULT_OK) {
            // Parsed on every successful result, but used only by the camera branch and the
            // camera-crop cleanup below.
            Uri captureResultUri = Uri.parse(noticeDb.getPhotoUrl());//调用相机拍摄后返回的uri
            // 相册选择图片上传
            if (1 == requestCode) {
                // The crop writes its output to the big head path for this classId, and that
                // result returns as REQUEST_CUT_IMAGE_4_ALBUM.
                ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM,
                    ImageUtils.getClassHeadPathBig(classId));
                dialog.dismiss();
            //调用相机拍摄后的图片接收处理
            }else if (LOAD_IMAGE_FROM_CAMERA == requestCode) {
                ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA,
                    ImageUtils.getClassHeadPathBig(classId));
            }else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM || requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                // 得到裁剪好的图片，进行大小处理
                Bitmap bitmap = null;
                try {
                    // Decodes the cropped file, then writes a 160x160 small copy and a 640x640
                    // large copy. The large copy overwrites the same file it was decoded from.
                    bitmap = BitmapFactory.decodeFile(ImageUtils
                            .getClassHeadPathBig(classId));
                    if (bitmap != null) {
                        Map<String, String> filePathMap = new HashMap<String, String>();
                        filePathMap.put("s", ImageUtils
                                .getClassHeadPathSmall(classId));
                        filePathMap.put("l", ImageUtils
                                .getClassHeadPathBig(classId));
                        BitmapUtils.saveBitmap2FileName(bitmap,
                                filePathMap.get("s"), 160, 160);
                        BitmapUtils.saveBitmap2FileName(bitmap,
                                filePathMap.get("l"), 640, 640);
                    }
                } catch (Exception e) {
                    // Any exception is only logged. If decoding succeeded but saving failed,
                    // bitmap is still non-null and the upload below still starts.
                    LogUtils.error("error.out", e);
                }

                if (bitmap != null) {
                    // 待处理，发送云盘
                    if (noticeDb.getNoticeState("enable")) {
                        ProgressDialogUtils.show("请稍候...", progressDialog);
                        // The remote folder is "/upload/classhead/" plus DateUtils.getIndexName()
                        // plus a fresh id. upyUpload appends "/s.jpg" or "/l.jpg" to it.
                        String noticePicPath = "/upload/classhead/"
                                + DateUtils.getIndexName()
                                + com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils.createId();
                        upyUpload(ImageUtils.getClassHeadPathSmall(classId),
                                noticePicPath, requestCode, false);
                    }
                }
                // The camera's own output file is removed once its crop has been handled. This
                // does not depend on the upload, which reads the cropped files instead.
                if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                    File file = new File(captureResultUri.getPath());
                    file.delete();
                }
            }
        }
    }
    
    /**
     * This uploads in two chained steps. With isOK false it uploads the given file and, on
     * success, calls itself with the big file and isOK true. Only that second success sets
     * upLogoPath and ends the progress dialog.
     */
    private void upyUpload(String fileName, final String sPath,
            final int requestCode, final boolean isOK) {
        String path = null;
        if (isOK) {
            // For example, with sPath "/upload/classhead/X" the first call uploads to
            // "/upload/classhead/X/s.jpg" and the second to "/upload/classhead/X/l.jpg".
            path = sPath + "/l.jpg";
        } else {
            path = sPath + "/s.jpg";
        }

        Params param1 = new Params(fileName);

        // The remote path goes to the task constructor, and the local file to upload goes in as
        // the execute parameter.
        CloudUploadTask task = new CloudUploadTask(this, false, path);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                Object obj = result.getObject();
                // The success object is cast to String, and on the second step that string becomes
                // upLogoPath.
                String url = (String) obj;
                if (isOK) {
                    upLogoPath = url;
                    String fName = "";
                    // The preview source depends on the request code: the small file for a camera
                    // image, the big file for an album image. Any other code leaves fName empty,
                    // so the File check fails.
                    if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                        fName = ImageUtils
                                .getClassHeadPathSmall(classId);
                    } else if (requestCode == REQUEST_CUT_IMAGE_4_ALBUM) {
                        fName = ImageUtils
                                .getClassHeadPathBig(classId);
                    }

                    File mFile = new File(fName);
                    if (mFile.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(fName);
                        ivClassHead.setImageBitmap(bitmap);
                    }else{
                        // If the local file is gone, the preview is loaded from the uploaded URL
                        // instead.
                        BitmapUtils.loadImg4Url(MyClassCreateActivity.this,ivClassHead,upLogoPath,ImageEnums.AVATAR_SMALL_CLASS);
                    }
                    ProgressDialogUtils.dismiss(handler, progressDialog,MyClassCreateActivity.this);
                } else {
                    // 第一张上传完成后再上传大图
                    upyUpload(ImageUtils.getClassHeadPathBig(classId),
                        sPath, requestCode, true);
                }

            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // A failure at either step ends the dialog and leaves upLogoPath unchanged, so a
                // later create sends whatever it held before.
                ProgressDialogUtils.dismiss(handler, progressDialog
                    , MyClassCreateActivity.this);
                com.selmelia.jalvilio.android.util.ToastUtils
                        .displayTextShort(MyClassCreateActivity.this, "图片上传失败");
            }
        });
        task.execute(param1);
    }
    
    // 提交创建班级
    private void createClassTask(final String name,String brief) {

        BaseHttpTask createTask = new BaseHttpTask(this, true);

        createTask
                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @Override
                    public void successCallback(Results result) {
                        // The string comes from the dataCallback below, which reads the server's
                        // logoPath. That value, not the local upLogoPath, is what goes into the
                        // local class list.
                        String path = (String) result.getObject();
                        myClazzListDao.addOneClassList(classId, path, name,getLoginedUser().getUserId());
                        ToastUtils.displayTextShort(MyClassCreateActivity.this, "创建成功");
                        // Broadcasts a new-message notification of type BANJIQUAN, then after
                        // navigating asks class-list listeners to refresh.
                        Intent intentc = new Intent("notification_broadcast");
                        intentc.putExtra("new_msg", NewMsgTypeEnum.BANJIQUAN.getValue());
                        sendBroadcast(intentc);  
                        Intent intent=new Intent(MyClassCreateActivity.this, MyClassActivity.class);
                        // With CLEAR_TOP and SINGLE_TOP, an existing MyClassActivity in the task
                        // is brought forward and the activities above it, including this one, are
                        // removed, instead of a new instance being started.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        MyClassCreateActivity.this.startActivity(intent);
                        Intent intentcaa = new Intent("action.refersh.my.classlist");
                        sendBroadcast(intentcaa);
                    }
                });
        createTask
                .setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                    @Override
                    public void failCallback(Results result) {
                        ToastUtils.displayTextShort(MyClassCreateActivity.this,
                                result.getMessage() );
                    }
                });
        createTask
                .setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(JSONObject jsonObject)
                            throws JSONException {
                        // successCallback casts the object to String, so this must return the
                        // logoPath string. A missing key is passed on as a JSONException through
                        // the declared throws.
                        return jsonObject.getString("logoPath");
                    }

                });

        // The three params are passed in order: login ticket, request URL, then the form map.
        Params param1 = new Params(this.getLoginedUser().getTicket());
        String httpUrl = this.getLoginedUser().getWebsiteConfig()
                .getEtohUrl()
                + "/group/2/createGroup.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("brief", brief);
        paramsMap.put("className", name);
        // groupId carries the same classId used for the image paths and the local row, tying the
        // server group to them.
        paramsMap.put("groupId", classId);
        // Read at the moment "完成" is pressed. If the upload chain has not finished yet, an empty
        // or earlier value is sent.
        paramsMap.put("logoPath", upLogoPath);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("osVersion",android.os.Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(MyClassCreateActivity.this));
        Params param3 = new Params(paramsMap);
        // Runs asynchronously, so the log line below runs right away, before any callback fires.
        createTask.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");

    }

    
}
