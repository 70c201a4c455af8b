/*
 * Shows and edits the signed-in user's profile. showUser() fills every row from getLoginedUser()
 * in onCreate, onResume and onNewIntent, so changes written back to that user appear when the page
 * returns. Name, sex and password open SubContentActivity for a result; the phone page is started
 * plainly; the subject is picked in a dialog and sent from a worker thread; and the head image
 * goes from camera or album to crop to upload. The request codes tie each startActivityForResult
 * to its branch in onActivityResult, while the inherited handler, result field and NoticeDB carry
 * worker outcomes and the camera address across calls.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.qr.QRInfoActivity;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.entity.Account;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.QRInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.QRCodeEnum;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.helper.ApplicationConfigHelper;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageContextUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人资料：当前登录用户的头像、名字、账号、性别、手机号、任教科目、二维码名片和密码；
 * 名字、性别、密码进 {@link SubContentActivity} 修改，手机号进 {@link BindOrChangePhoneActivity}（换号成功后以
 * CLEAR_TOP 回到本页），科目在本页选择，头像拍照或从相册选取后上传。
 */
public class ProfileActivity extends BaseActivity {

    /** 从相册选图 */
    private static final int REQUEST_ALBUM = 1;
    /** 拍照 */
    private static final int REQUEST_CAMERA = 2;
    /** 裁剪相册图片 */
    private static final int REQUEST_CUT_IMAGE_4_ALBUM = 3;
    /** 裁剪照片 */
    private static final int REQUEST_CUT_IMAGE_4_CAMERA = 4;
    /** 修改名字 */
    private static final int REQUEST_NAME = 11;
    /** 修改性别 */
    private static final int REQUEST_SEX = 12;
    /** 修改或设置密码 */
    private static final int REQUEST_PASSWORD = 13;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.profileHeadLayout)
    private RelativeLayout headLayout;
    @InjectView(R.id.profileHeadImage)
    private ImageView headImage;
    @InjectView(R.id.profileNameLayout)
    private RelativeLayout nameLayout;
    @InjectView(R.id.profileNameTv)
    private TextView nameTv;
    @InjectView(R.id.profileAccountTv)
    private TextView accountTv;
    @InjectView(R.id.profileSexLayout)
    private RelativeLayout sexLayout;
    @InjectView(R.id.profileSexTv)
    private TextView sexTv;
    @InjectView(R.id.profilePhoneLayout)
    private RelativeLayout phoneLayout;
    @InjectView(R.id.profilePhoneTv)
    private TextView phoneTv;
    @InjectView(R.id.profileSubjectLayout)
    private RelativeLayout subjectLayout;
    @InjectView(R.id.profileSubjectTv)
    private TextView subjectTv;
    @InjectView(R.id.profileQrLayout)
    private RelativeLayout qrLayout;
    @InjectView(R.id.profilePasswordLayout)
    private RelativeLayout passwordLayout;
    @InjectView(R.id.profilePasswordTv)
    private TextView passwordTv;

    /** 头像选择弹窗 */
    private Dialog picDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile);

        initTitle();
        initWidgets();
        // showUser also runs from onResume right after this, so the first show fills the rows
        // twice; both passes read the same user.
        showUser();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 换绑手机号后以 CLEAR_TOP 回到这里
        showUser();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onActivityResult before onResume, so a change written into the logined
        // user there is shown again here rather than replaced with old values.
        showUser();
    }

    private void initTitle() {
        title.setText("个人资料");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initWidgets() {
        headLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showPicSelect();
            }
        });
        nameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current value is passed so the edit page starts from it.
                openSubContent("名字", getLoginedUser().getNickName(), REQUEST_NAME);
            }
        });
        sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSubContent("性别", getLoginedUser().getSexName(), REQUEST_SEX);
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileActivity.this, BindOrChangePhoneActivity.class);
                // Started without a request code; the new number shows through onNewIntent or
                // onResume.
                intent.putExtra(BindOrChangePhoneActivity.ACCOUNTSTR, newAccount());
                startActivity(intent);
            }
        });
        subjectLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSubjectChoice();
            }
        });
        qrLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openMyQr();
            }
        });
        passwordLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The password page starts empty, and its title depends on whether a password
                // exists yet.
                openSubContent(isPasswordUnset() ? "设置密码" : "修改密码", "", REQUEST_PASSWORD);
            }
        });
    }

    /**
     * 按登录用户显示各项
     */
    private void showUser() {
        LoginedUser user = getLoginedUser();
        // Without a logged-in user, the rows stay as they are.
        if (user == null) {
            return;
        }
        nameTv.setText(user.getNickName());
        accountTv.setText(user.getUsername());
        sexTv.setText(Validators.isEmpty(user.getSexName()) ? "未设置" : user.getSexName());
        phoneTv.setText(Validators.isEmpty(user.getPhone()) ? "未绑定" : user.getPhone());
        passwordTv.setText(isPasswordUnset() ? "设置密码" : "修改密码");
        if (user.isTeacher()) {
            subjectLayout.setVisibility(View.VISIBLE);
            // The subject is filled only while the row is empty, so a subject set on this page is
            // not replaced by the stored value on later resumes.
            if (Validators.isEmpty(subjectTv.getText().toString())) {
                // The stored value is the subject name written by modifySubject; when none is
                // stored yet, the row shows 未设置.
                String subject = getNoticeDB().getStringValue("profile.subject");
                subjectTv.setText(Validators.isEmpty(subject) ? "未设置" : subject);
            }
        } else {
            subjectLayout.setVisibility(View.GONE);
        }
        // An empty head URL shows the bundled default avatar and loads nothing.
        if (Validators.isEmpty(user.getHeadIcon())) {
            headImage.setImageResource(R.drawable.avatar_default);
        } else {
            BitmapUtils.loadImg4Url(this, headImage, user.getHeadIcon(), ImageEnums.AVATAR_SMALL);
        }
    }

    /**
     * 登录时 passwordSet 为 1 表示账号还没有设过密码
     */
    private boolean isPasswordUnset() {
        return getLoginedUser().getPasswordSet() == 1;
    }

    /**
     * 修改页提交用的账号信息，带上当前的值
     */
    private Account newAccount() {
        LoginedUser user = getLoginedUser();
        Account account = new Account();
        // Name and phone are always copied. Sex maps 男 to 1 and 女 to 2; any other value, including
        // an empty one, leaves sex unset on the Account.
        account.setNickname(user.getNickName());
        account.setPhone(user.getPhone());
        if ("男".equals(user.getSexName())) {
            account.setSex(1);
        } else if ("女".equals(user.getSexName())) {
            account.setSex(2);
        }
        return account;
    }

    private void openSubContent(String itemTitle, String content, int requestCode) {
        Intent intent = new Intent(this, SubContentActivity.class);
        intent.putExtra(SubContentActivity.TITLE, itemTitle);
        intent.putExtra(SubContentActivity.CONTENT, content);
        // Each edit page gets a fresh Account built from the current values.
        intent.putExtra(SubContentActivity.ACCOUNTSTR, newAccount());
        startActivityForResult(intent, requestCode);
    }

    /**
     * 任教科目：单选后提交服务器，成功才显示新科目，并记在本人的 NoticeDB 里（登录应答不带科目）
     */
    private void showSubjectChoice() {
        final SubjectEnum[] subjects = SubjectEnum.values();
        // The dialog lists every SubjectEnum in declaration order, so which indexes subjects
        // directly.
        String[] names = new String[subjects.length];
        for (int i = 0; i < subjects.length; i++) {
            names[i] = subjects[i].getNameValue();
        }
        new AlertDialog.Builder(this).setTitle("任教科目").setItems(names, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                modifySubject(subjects[which]);
            }
        }).show();
    }

    private void modifySubject(final SubjectEnum subject) {
        final Account account = newAccount();
        // Only the subject changes; the other fields carry the current values.
        account.setSubject(subject);
        ProgressDialogUtils.instance(this).show("正在提交信息...");
        Thread thread = new Thread() {
            public void run() {
                try {
                    // Runs on the worker thread; the outcome is posted to handler so the row and
                    // the toast change on the UI thread.
                    final Result<String> result = SzxyHttpUtils.updateAccountV3(account, getLoginedUser(), 3);
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (result.isSuccess()) {
                                // Saved only on success, so a rejected change leaves both the row
                                // and the stored subject as they were.
                                getNoticeDB().setStringValue("profile.subject", subject.getNameValue());
                                subjectTv.setText(subject.getNameValue());
                                ToastUtils.displayTextShort(ProfileActivity.this, "修改成功");
                            } else {
                                ToastUtils.displayTextShort(ProfileActivity.this, result.getMessage());
                            }
                        }
                    });
                } catch (Exception e) {
                    // A thrown exception is only logged, with no toast, and the row stays; finally
                    // still removes the progress dialog.
                    LogUtils.error("error.out", e);
                } finally {
                    ProgressDialogUtils.instance(ProfileActivity.this).dismiss(ProfileActivity.this);
                }
            }
        };
        thread.setName("modifySubject");
        thread.start();
    }

    /**
     * 我的二维码：扫码后按 qrcodeType=3（用户）打开本人的详细资料
     */
    private void openMyQr() {
        LoginedUser user = getLoginedUser();
        QRInfo qrInfo = new QRInfo();
        qrInfo.setQrCodeEnum(QRCodeEnum.USER);
        qrInfo.setTitle("我的二维码");
        qrInfo.setName(user.getNickName());
        qrInfo.setIconUrl(user.getHeadIcon());
        // For user id 42, the URL is the region's base URL followed by
        // /qrcode.htm?qrcodeType=<USER value>&objectId=42.
        qrInfo.setUrl(user.getWebsiteConfig().getEtohUrl() + "/qrcode.htm?qrcodeType=" + QRCodeEnum.USER.getValue()
                + "&objectId=" + user.getUserId());
        qrInfo.setTip("扫一扫上面的二维码，加我为好友");
        Intent intent = new Intent(this, QRInfoActivity.class);
        intent.putExtra(QRInfoActivity.PARAM_QR_INFO, qrInfo);
        startActivity(intent);
    }

    /**
     * 头像：拍照或从相册选择
     */
    private void showPicSelect() {
        picDialog = initPicSelectPopupWindow("更换头像", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera branch needs mounted external storage; otherwise it only shows a
                // toast.
                if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    // The inherited result field receives the returned Result, whose value is the
                    // address the camera writes to.
                    result = ImageContextUtils.getImageFromCamera(ProfileActivity.this, REQUEST_CAMERA);
                    // 相机写入的地址记下来，本页被回收重建后还能找到
                    getNoticeDB().setPhotoUrl(result.getValue().toString());
                } else {
                    ToastUtils.displayTextShort(ProfileActivity.this, "SD卡不存在");
                }
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The album branch opens the single-image picker with REQUEST_ALBUM.
                ImageContextUtils.getMediaStoreImageForSingle(ProfileActivity.this, REQUEST_ALBUM);
            }
        });
        picDialog.show();
    }

    /**
     * 本人头像裁剪后的本地文件
     */
    private String getHeadPath() {
        // Both crop paths write to and read from this one file, e.g. IMAGE_PATH_PROFILE +
        // "self/42_l.jpg" for user 42, so every crop uses the same path.
        return Constants.IMAGE_PATH_PROFILE + "self/" + getLoginedUser().getUserId() + "_l.jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        if (REQUEST_ALBUM == requestCode) {
            // Without a picked Uri there is nothing to crop.
            if (data != null && data.getData() != null) {
                ImageContextUtils.getCutImage(this, data.getData(), REQUEST_CUT_IMAGE_4_ALBUM, getHeadPath());
            }
        } else if (REQUEST_CAMERA == requestCode) {
            // Read back from where showPicSelect stored it; an empty value skips the crop.
            String photoUrl = getNoticeDB().getPhotoUrl();
            if (!Validators.isEmpty(photoUrl)) {
                ImageContextUtils.getCutImage(this, Uri.parse(photoUrl), REQUEST_CUT_IMAGE_4_CAMERA, getHeadPath());
            }
        } else if (REQUEST_CUT_IMAGE_4_ALBUM == requestCode || REQUEST_CUT_IMAGE_4_CAMERA == requestCode) {
            // A null bitmap means no readable cropped file, so nothing is shown or uploaded;
            // otherwise the local crop is shown before the upload finishes.
            Bitmap bitmap = BitmapFactory.decodeFile(getHeadPath());
            if (bitmap != null) {
                headImage.setImageBitmap(bitmap);
                uploadHead(new File(getHeadPath()));
            }
        } else if (REQUEST_NAME == requestCode) {
            // 名字已由修改页提交并写回登录用户
            if (data != null) {
                nameTv.setText(data.getStringExtra(SubContentActivity.CONTENT));
            }
        } else if (REQUEST_SEX == requestCode) {
            if (data != null) {
                // Sex is written into the logined user and saved as last login info, so the
                // onResume that follows shows the new value.
                String sexName = data.getStringExtra(SubContentActivity.CONTENT);
                getLoginedUser().setSexName(sexName);
                ApplicationConfigHelper.setLastLoginUserInfo(getLoginedUser());
                sexTv.setText(sexName);
            }
        }
    }

    /**
     * 上传头像文件，应答的 message 是新头像地址
     */
    private void uploadHead(File file) {
        final LoginedUser user = getLoginedUser();
        // The form fields are userId, an empty pic, storeType 0 and ownerType from the user's type
        // value; the image is sent as fileItem.
        String url = user.getWebsiteConfig().getEtohUrl() + "/user/modifyPhoto.htm";
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", user.getUserId());
        paramsMap.put("pic", "");
        paramsMap.put("storeType", "0");
        paramsMap.put("ownerType", Integer.toString(user.getUserType().getValue()));
        Map<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem", file);
        ProgressDialogUtils.instance(this).show("正在更换头像");
        HttpUtils.uploadFile(url, paramsMap, user.getUserId(), fileMap, new RequestCallBack<String>() {

            @Override
            public void onSuccess(String retStr) {
                boolean isSuccess = false;
                String headIcon = null;
                try {
                    // The upload counts as a success only when the response's success field is the
                    // string "1"; a body that fails to parse counts as a failure and is logged.
                    JSONObject retObj = JSON.parseObject(retStr);
                    isSuccess = "1".equals(retObj.getString("success"));
                    headIcon = retObj.getString("message");
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                }
                final boolean success = isSuccess;
                final String newHead = headIcon;
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ProgressDialogUtils.instance(ProfileActivity.this).dismiss(ProfileActivity.this);
                        if (success) {
                            // The new head URL is kept on the user and saved, so showUser and
                            // later starts load it.
                            user.setHeadIcon(newHead);
                            ApplicationConfigHelper.setLastLoginUserInfo(user);
                            BitmapUtils.loadImg4Url(ProfileActivity.this, headImage, newHead, ImageEnums.AVATAR_SMALL);
                            ToastUtils.displayTextShort(ProfileActivity.this, "头像已上传");
                        } else {
                            ToastUtils.displayTextShort(ProfileActivity.this, "图片上传失败");
                        }
                    }
                });
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A transport failure just drops the progress dialog and shows the same failure
                // toast as a rejected upload.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        ProgressDialogUtils.instance(ProfileActivity.this).dismiss(ProfileActivity.this);
                        ToastUtils.displayTextShort(ProfileActivity.this, "图片上传失败");
                    }
                });
            }
        });
    }
}
