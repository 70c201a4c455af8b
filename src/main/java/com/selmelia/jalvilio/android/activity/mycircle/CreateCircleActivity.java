/*
 * Runs the screen that creates a new circle from a name, a brief and an optional icon, then sends
 * it to the server. The icon is taken with the camera or picked from the album through a popup
 * dialog, cropped, and saved locally as two sizes under paths keyed by circleId. On Complete, the
 * inputs are checked. If an icon is ready, the large and then the small image are uploaded before
 * the create request is sent. On success a broadcast carries the new circle and the screen closes.
 * State shared across these callbacks: circleId, isNeedUpload, the captured name and brief, and
 * the camera photo URL kept in noticeDb.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.MyCircle;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

@SuppressWarnings({ "unchecked", "deprecation" })
public class CreateCircleActivity extends BaseActivity {

    @InjectView(R.id.title)
    private CanDoubleClickTextView title;

    @InjectView(R.id.rightBtn2)
    private Button completeBtn;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    @InjectView(R.id.circle_icon_area)
    private RelativeLayout circleIconArea;

    @InjectView(R.id.circle_icon)
    private ImageView circleIcon;

    @InjectView(R.id.circle_name)
    private EditText circleName;

    @InjectView(R.id.circle_remark_area)
    private LinearLayout circleRemarkArea;

    @InjectView(R.id.circle_remark)
    private EditText circleRemark;

    @InjectView(R.id.circle_member_limit)
    private TextView memberLimit;

    // Trimmed snapshot of the name field taken when Complete is clicked; createCircle and
    // sendSuccessBroadCast read it later, after the async tasks return.
    private String name;

    private String brief;

    // Opened for the logged-in user's id; it keeps the camera photo URL between launching the
    // camera and its result, and its "enable" notice state decides whether an icon is uploaded.
    private NoticeDB noticeDb;

    // Icon source popup, built once in initIconPopupWindow and shown from the icon area click.
    private Dialog dialog;

    // Album and camera picks (1 and 3) each lead to a crop request (2 and 4); onActivityResult
    // routes all four codes.
    private static final int LOAD_IMAGE_FROM_ALBUM = 1;

    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 2;

    private static final int LOAD_IMAGE_FROM_CAMERA = 3;

    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;

    // Becomes true only when a crop result decodes into a bitmap and false when decoding returns
    // null; Complete uses it to choose between uploading and creating without a logo.
    private boolean isNeedUpload = false;

    private NewProgressDialog progressDialog;

    // Generated once per activity instance; it names the local icon files and is also the circleId
    // sent to the server and broadcast, so both refer to the same circle.
    private String circleId;

    // Starts from PermissionManager's check in onCreate and is then updated by onGranted and
    // onDenied; the icon area refuses to open the popup while it is false.
    private boolean hasReadPermission = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, so a cancelled pick or crop leaves the current icon
        // and isNeedUpload unchanged.
        if (resultCode == RESULT_OK) {
            // Parsed from the URL stored when the camera was launched; only the camera branches
            // use it, to crop the capture and then delete it.
            Uri captureResultUri = Uri.parse(noticeDb.getPhotoUrl());
            switch (requestCode) {
            // The album item does not dismiss the popup when clicked, so it is dismissed here once
            // a picture has been chosen; the crop writes to the big path.
            case LOAD_IMAGE_FROM_ALBUM:
                ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, ImageUtils
                        .getCirclePathBig(circleId));
                dialog.dismiss();
                break;
            // The popup was already dismissed when the camera was launched, so only the crop is
            // started here.
            case LOAD_IMAGE_FROM_CAMERA:
                ImageContextUtils.getCutImage(this, captureResultUri, REQUEST_CUT_IMAGE_4_CAMERA, ImageUtils
                        .getCirclePathBig(circleId));
                break;
            case REQUEST_CUT_IMAGE_4_ALBUM:
            case REQUEST_CUT_IMAGE_4_CAMERA:
                Bitmap bitmap = null;
                try {
                    // The crop output at the big path is decoded into memory first, so overwriting
                    // that file at 640x640 below does not affect the 160x160 small copy made from
                    // the same bitmap.
                    bitmap = BitmapFactory.decodeFile(ImageUtils.getCirclePathBig(circleId));
                    if (bitmap != null) {
                        isNeedUpload = true;
                        Map<String, String> filePathMap = new HashMap<String, String>();
                        filePathMap.put("s", ImageUtils.getCirclePathSmall(circleId));
                        filePathMap.put("l", ImageUtils.getCirclePathBig(circleId));
                        BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("s"), 160, 160);
                        BitmapUtils.saveBitmap2FileName(bitmap, filePathMap.get("l"), 640, 640);
                    } else {
                        isNeedUpload = false;
                    }
                } catch (Exception e) {
                    // An exception thrown after the decode leaves isNeedUpload as already set, and
                    // the bitmap is still shown below.
                    LogUtils.error("error.out", e);
                }
                if (bitmap != null) {
                    // Tapping the preview opens the big local file in the image viewer.
                    circleIcon.setImageBitmap(bitmap);
                    circleIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityHelper.gotoViewImageActivity(CreateCircleActivity.this,
                                    2, 0, ImageUtils.getCirclePathBig(circleId));
                        }
                    });
                }
                // The camera's own capture file is removed after cropping, whether or not the
                // cropped image decoded.
                if (requestCode == REQUEST_CUT_IMAGE_4_CAMERA) {
                    File file = new File(captureResultUri.getPath());
                    file.delete();
                }
                break;
            default:
                break;
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_circle);

        hasReadPermission = PermissionManager.readExternalPermission(CreateCircleActivity.this);

        noticeDb = new NoticeDB(CreateCircleActivity.this, getLoginedUser().getUserId());
        progressDialog = new NewProgressDialog(this);

        // A fresh id on every creation, so each visit writes its own local icon files.
        circleId = UUIDUtils.createId();

        // Preference text with a built-in default shown beneath the brief.
        String memberLimitStr = getPreferenceModel().getString("circle.member.limited", "圈子人数上限50人");
        memberLimit.setText(memberLimitStr);

        // The popup is built here during creation, before the icon area can be tapped and call
        // dialog.show().
        initTitle();
        setLimitLayout();
        initIconPopupWindow();
        initEvent();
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

    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        title.setText("创建圈子");

        completeBtn.setVisibility(View.VISIBLE);
        completeBtn.setText("完成");
        completeBtn.setEnabled(true);
        completeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name present, name length at most 30 and brief length at
                // most 100 in getRealLength units (the messages state these as 15 and 50 Chinese
                // characters), then network; the first failure shows a toast and nothing is sent.
                name = circleName.getEditableText().toString().trim();
                brief = circleRemark.getEditableText().toString().trim();
                if (Validators.isEmpty(name)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "请输入圈子名称");
                } else if (StringUtil.getRealLength(name) > 30) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "圈子名称不能超过15个汉字");
                } else if (StringUtil.getRealLength(brief) > 100) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "圈子简介不能超过50个汉字");
                } else if (!ContextUtils.hasNetwork(CreateCircleActivity.this)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "请先连接WIFI或蜂窝网络");
                } else {
                    // Disabled to stop duplicate submissions; only the create request's fail
                    // callback turns it back on, because success finishes the activity.
                    completeBtn.setEnabled(false);
                    if (isNeedUpload) {
                        // When the notice state is not enabled, nothing is uploaded and the circle
                        // is created without a logo.
                        if (noticeDb.getNoticeState("enable")) {
                            ProgressDialogUtils.show("请稍候...", progressDialog);
                            // Remote folder made of a date-based index name plus a fresh UUID;
                            // upyUpload appends "/l.jpg" or "/s.jpg" to it.
                            String saveFileName = "/upload/circle/" + DateUtils.getIndexName() + UUIDUtils.createId();
                            // Starts the chain with the big image; again=true makes the upload
                            // continue with the small image afterwards.
                            upyUpload(ImageUtils.getCirclePathBig(circleId), saveFileName, true);
                        } else {
                            // Here, and at the no-icon create below, isShow is true; the upload
                            // path shows progressDialog itself and its later create calls pass
                            // false.
                            createCircle("", true);
                        }
                    } else {
                        // With no icon chosen, the default drawable is restored and an empty
                        // listener replaces any earlier preview listener before the circle is
                        // created without a logo.
                        circleIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list));
                        circleIcon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        createCircle("", true);
                    }
                }
            }
        });
    }

    private void initEvent() {
        circleIconArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when read permission, network and SD card are all present;
                // each missing one gets its own toast, checked in this order.
                if (!hasReadPermission) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "没有文件读取权限，无法正常使用相册");
                } else if (!ContextUtils.hasNetwork(CreateCircleActivity.this)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "请先连接Wifi或蜂窝网络");
                } else if (!ContextUtils.hasSdCard()) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "没有安装SD卡时不能使用图片、语音等功能，请安装SD卡");
                } else {
                    dialog.show();
                }
            }
        });
    }

    private void sendSuccessBroadCast(String logoPath) {
        // Built from local values instead of a server reply: circleId, the current user as owner,
        // the captured name, the current time, an empty summary, zero unread and topics allowed.
        MyCircle myCircle = new MyCircle();
        myCircle.setId(circleId);
        String userId = getLoginedUser().getUserId();
        myCircle.setOwner_id(userId);
        myCircle.setName(name);
        myCircle.setShareTime(new Date().getTime());
        myCircle.setSummary("");
        myCircle.setUnReadStatus(0);
        myCircle.setAllowSendTopic(1);
        // logoPath is the server's returned logoPath extracted by createCircle's dataCallback; it
        // becomes an empty head icon when Validators reports it empty.
        if (Validators.isEmpty(logoPath)) {
            myCircle.setHeadIcon("");
        } else {
            myCircle.setHeadIcon(logoPath);
        }
        // Receivers pick up the "create.circle.broadcast" action and read the circle from the
        // "newCircle" extra.
        Intent intent = new Intent("create.circle.broadcast");
        intent.putExtra("newCircle", myCircle);
        sendBroadcast(intent);
    }

    private void initIconPopupWindow() {
        String[] names = new String[] { getResources().getString(R.string.poput_pat),
                getResources().getString(R.string.poput_pic) };
        // Clicks are added in the same order as names: first the camera (poput_pat), then the
        // album (poput_pic).
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "SD卡不存在");
                } else {
                    // The capture location is stored in noticeDb so onActivityResult can crop it
                    // and delete it after the camera returns.
                    result = ImageContextUtils.getImageFromCamera(CreateCircleActivity.this, LOAD_IMAGE_FROM_CAMERA);
                    noticeDb.setPhotoUrl(result.getValue().toString());
                    dialog.dismiss();
                }
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                ImageContextUtils.getMediaStoreImageForSingle(CreateCircleActivity.this, LOAD_IMAGE_FROM_ALBUM);
            }
        });
        // Created once and kept in the dialog field for reuse by every icon area click.
        dialog = PopupWindowUtils.show(this, names, clicks, "", null, true);
    }

    //设置限制文本高宽度
    private void setLimitLayout() {
        final int screenHeight = DisplayUtils.getDisplayMetrics(this).heightPixels;
        final int navigationBarHeight = DisplayUtils.getNavigationBarHeight(this);
        final int statusBarHeight = DisplayUtils.getStatusBarHeight(this);
        ViewTreeObserver vto = circleRemarkArea.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so the margin is computed only once, after the
                // remark area has been measured. Example: screen 1920, status bar 60, nav bar 120,
                // remark top 300, remark height 400 and head 150 give upTotalHeight 850 and
                // downHeight 890; with bottom 300 and sp12 42 px, marginTop is 890 - 300 - 42 =
                // 548.
                circleRemarkArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                float top = circleRemarkArea.getTop();
                float upTotalHeight = top + circleRemarkArea.getMeasuredHeight() + frameHead.getMeasuredHeight();
                float downHeight = screenHeight - statusBarHeight - upTotalHeight - navigationBarHeight;
                int bottom = DisplayUtils.getRealPx(CreateCircleActivity.this, 100);
                float sp12 = DisplayUtils.getPxBySp(CreateCircleActivity.this, 14f);
                int marginTop = (int) (downHeight - bottom - sp12);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) memberLimit.getLayoutParams();
                params.setMargins(0, marginTop, 0, 0);
                memberLimit.setPadding(0, 0, 0, bottom);
            }
        });
    }

    // 上传图片
    private void upyUpload(final String fileName, final String saveFilePath, final boolean again) {
        // Uploads one local icon file: if the file is missing, it shows a toast and creates the
        // circle without a logo. Otherwise the big call (again=true) saves "l.jpg" and on success
        // calls itself for the small file with again=false, which saves "s.jpg" in the same remote
        // folder. Only the small upload's URL reaches createCircle. Failure at either step falls
        // back to creating without a logo.
        File file = new File(fileName);
        if (!file.exists()) {
            ToastUtils.displayTextShort(CreateCircleActivity.this, "图片压缩失败");
            circleIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list));
            circleIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            createCircle("", false);
        } else {
            Params params = new Params(fileName);
            String savePath;
            if (again) {
                savePath = saveFilePath + "/l.jpg";
            } else {
                savePath = saveFilePath + "/s.jpg";
            }
            CloudUploadTask task = new CloudUploadTask(this, false, savePath);
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    // The URL returned by this upload; the big upload's URL is dropped and only
                    // the small one's is sent as logoPath.
                    String url = (String) results.getObject();
                    // 上传大图成功，需要再上传小图
                    if (!again) {
                        createCircle(url, false);
                    } else {
                        upyUpload(ImageUtils.getCirclePathSmall(circleId), saveFilePath, false);
                    }
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    ToastUtils.displayTextShort(CreateCircleActivity.this, "头像上传失败");
                    circleIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_my_circle_list));
                    circleIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    createCircle("", false);
                }
            });
            task.execute(params);
        }
    }

    private void createCircle(String logoPath, boolean isShow) {
        // Three Params go to execute in order: the user's ticket, the endpoint URL, then the form
        // map. The dataCallback pulls "logoPath" from the response JSON, and success receives it
        // as results.getObject() for the broadcast.
        BaseHttpTask createCircleTask = new BaseHttpTask(this, isShow);
        createCircleTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                ProgressDialogUtils.dismiss(handler, progressDialog, CreateCircleActivity.this);
                ToastUtils.displayTextShort(CreateCircleActivity.this, "创建成功");
                sendSuccessBroadCast((String) results.getObject());
                finish();
            }
        });
        createCircleTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure the server message is shown and Complete is re-enabled so the user
                // can retry with the same circleId.
                ProgressDialogUtils.dismiss(handler, progressDialog, CreateCircleActivity.this);
                ToastUtils.displayTextShort(CreateCircleActivity.this, results.getMessage());
                completeBtn.setEnabled(true);
            }
        });
        createCircleTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject dataJson) throws JSONException {
                return dataJson.getString("logoPath");
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        // Endpoint is the user's configured site URL plus "/circle/create.json".
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/create.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        // ownerType is sent as the numeric value of the user's type.
        paramsMap.put("ownerType", String.valueOf(getLoginedUser().getUserType().getValue()));
        paramsMap.put("circleId", circleId);
        paramsMap.put("name", name);
        paramsMap.put("brief", brief);
        // The key is always sent, as an empty string when no logo was uploaded.
        if (Validators.isEmpty(logoPath)) {
            paramsMap.put("logoPath", "");
        } else {
            paramsMap.put("logoPath", logoPath);
        }
        Params param3 = new Params(paramsMap);
        createCircleTask.execute(param1, param2, param3);
    }

}
