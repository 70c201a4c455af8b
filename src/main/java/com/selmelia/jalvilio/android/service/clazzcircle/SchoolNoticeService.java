/*
 * Publishes one school notice from a background IntentService. onHandleIntent reads the logged-in
 * user and the notice from the intent, checks the network and forbidden words, uploads the
 * notice's local images and sound, then posts the notice to the server with the returned file
 * paths. When isYpy is set, images are cut into size variants and sent through
 * uploadImageOrVoice2Upy; otherwise files go to the etoh upload URLs through uploadImage2Wp and
 * uploadVoice2Wp. Uploaded image paths collect in the notice's list in shareId2FilePathListMap,
 * and the sound path goes into retVoicePath; uploadNotice reads both. Results are reported through
 * success or failure broadcasts, and on success the notice is first stored locally.
 */
package com.selmelia.jalvilio.android.service.clazzcircle;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.db.SchoolNoticeDaoAdapter;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SchoolNotice;
import com.selmelia.jalvilio.android.model.FileUploadModel;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageCuttingUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

/**
 * 班级圈分享 service
 */

public class SchoolNoticeService extends IntentService {

    /**
     * Intent extra keys. Callers must put a LoginedUser under LOGINEDUSER and a SchoolNotice under
     * SHARE, because onHandleIntent calls methods on both objects directly.
     */
    public static final String LOGINEDUSER = "loginedUser";
    public static final String SHARE = "share";

    /**
     * Read again for each intent from the NoticeDB "enable" state. It picks the upload path and is
     * sent to the server as storeType "1" or "0".
     */
    private boolean isYpy;
    private NoticeDB nd;

    private LoginedUser loginedUser;
    private SchoolNotice share;
    private final FileUploadModel fileUploadModel = new FileUploadModel();

    /**
     * Reset to null at the start of each intent and set by either voice upload. It is sent as
     * "sounds" only when it is non-empty.
     */
    private String retVoicePath;

    //用于存放图片上传服务器后的信息
    private final ConcurrentHashMap<String, List<String>> shareId2FilePathListMap = new ConcurrentHashMap<String, List<String>>();

    /**
     * Used only after a successful post, to store the notice for the logged-in user.
     */
    private final SchoolNoticeDaoAdapter schoolShareDao = DBManager.getSchoolNoticeDaoAdapter();
    /**
     * Local image paths split on commas from the notice's picUrl. StringUtils.split returns null
     * when picUrl is null.
     */
    private String[] imageUrls;

    /**
     * The name passed to IntentService names its worker thread.
     */
    public SchoolNoticeService() {
        super("SchoolNoticeService");
    }

    /**
     * IntentService runs intents one at a time on its worker thread, so the per-intent fields can
     * be overwritten at the start of each call without being shared between two runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINEDUSER);
        share = (SchoolNotice) intent.getSerializableExtra(SHARE);
        retVoicePath = null;

        // Puts a fresh list under the notice id, which replaces any paths left from an earlier
        // intent for the same id.
        shareId2FilePathListMap.put(share.getId(), new ArrayList<String>());

        nd = new NoticeDB(this, loginedUser.getUserId());
        isYpy = nd.getNoticeState("enable");
        imageUrls = StringUtils.split(share.getPicUrl(), ",");

        // Checks the network before any server call, so an offline send fails at once with a toast
        // and a failure broadcast.
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort2Ui(this, "发送失败，请先连接Wifi或蜂窝网络");
            sendFailedBroadCast();
            return;
        }

        // The forbidden-word check runs only when there is text. A forbidden result shows a fixed
        // message; any other failure shows the server's message.
        if (!Validators.isEmpty(share.getContent())) {
            //验证内容
            Results result = ForbiddenWordsHttpUtils.queryForbiddenWords(this, loginedUser, share.getContent());
            if (!result.isSuccess()) {
                if (result.isForbidden()) {
                    ToastUtils.displayTextShort2Ui(this, "文字中含有敏感词，不能发送");
                } else {
                    ToastUtils.displayTextShort2Ui(this, result.getMessage());
                }
                sendFailedBroadCast();
                return;
            }
        }

        try {
            // 上传图片
            if (!Validators.isEmpty(imageUrls)) {
                if (isYpy) {
                    // A single image is cut into "m" and "l" variants under CLASS_IMAGE_PATH plus
                    // a new uuid. For example, one image gives two uploads, but only the "m" URL
                    // is added to the path list.
                    if(imageUrls.length <= 1) {
                        String uuid = UUIDUtils.createId();
                        Map<String, String> imagePaths = new HashMap<String, String>();
                        imagePaths.put("m", Constants.CLASS_IMAGE_PATH + uuid + "/m");
                        imagePaths.put("l", Constants.CLASS_IMAGE_PATH + uuid + "/l");
                        //获取中图地址
                        try{
                            ImageCuttingUtils.cutingMiddleImage(this, Uri.parse("file://"+imageUrls[0]), imagePaths);
                        }catch(Throwable e){
                            LogUtils.error("error.out", e.getMessage(), e);
                            ToastUtils.displayTextShort2Ui(this, "图片处理出错啦，请重试");
                            sendFailedBroadCast();
                            return;
                        }
                        // HashMap key order is not fixed, so either variant may upload first. On a
                        // failed upload the helper has already shown a toast and broadcast the
                        // failure, so this code only returns.
                        for (String key : imagePaths.keySet()) {
                            if (!uploadImageOrVoice2Upy(imagePaths.get(key), uuid, key, "image")) {
                                return;
                            }
                        }
                    }else {
                        // With two or more images, each is cut into "s" and "l". The pre-increment
                        // keeps the first nine: with 12 images, index reaches 10 on the tenth
                        // image and the loop breaks.
                        int index =0;
                        for(String localImage:imageUrls){
                            if (++index > 9) {
                                break;
                            }
                            String uuid = UUIDUtils.createId();
                            Map<String, String> imagePaths = new HashMap<String, String>();
                            imagePaths.put("s", Constants.CLASS_IMAGE_PATH + uuid + "/s");
                            imagePaths.put("l", Constants.CLASS_IMAGE_PATH + uuid + "/l");
                            try{
                                ImageCuttingUtils.cutSmallImage(SchoolNoticeService.this, Uri.parse("file://" + localImage), imagePaths);
                            }catch(Throwable e){
                                LogUtils.error("error.out", e.getMessage(), e);
                                ToastUtils.displayTextShort2Ui(this, "图片处理出错啦，请重试");
                                sendFailedBroadCast();
                                return;
                            }
                            for (String key : imagePaths.keySet()) {
                                if (!uploadImageOrVoice2Upy(imagePaths.get(key), uuid, key, "image")) {
                                    return;
                                }
                            }
                        }
                    }
                } else {
                    // 上传图片
                    if (!uploadImage2Wp()) {
                        // The helper has already reported the failure in most cases, so this code
                        // only stops.
                        return;
                    }
                }
            }
            // 上传音频
            if (!Validators.isEmpty(share.getSoundUrl())) {
                // The voice upload passes an empty key, which the helper ignores for voice paths.
                if (isYpy) {
                    if (!uploadImageOrVoice2Upy(share.getSoundUrl(), UUIDUtils.createId(), "", "voice")) {
                        return;
                    }
                } else {
                    if (!uploadVoice2Wp()) {
                        return;
                    }
                }
            }
            //完成上传图片附件信息后，上传对应分享内容
            boolean isSuccess = uploadNotice();
            // The notice is posted only after every attachment upload has succeeded.
            if (isSuccess) {
                sendSuccessBroadcast();
            } else {
                sendFailedBroadCast();
            }
        } catch (Throwable e) {
            LogUtils.error("error.out", e.getMessage(), e);
        }
    }

    /**
     * Builds the remote path from DateUtils.getIndexName() and the uuid. For example, an image
     * with key "s" becomes /upload/school/<index><uuid>/s.jpg, and a voice file becomes
     * /upload/school/<index><uuid>.amr. Returns false after a toast and a failure broadcast when
     * the upload fails.
     */
    private boolean uploadImageOrVoice2Upy(String localFilePath, String uuid, String key, String type) {
        String saveFilePath;
        if (type.equals("image")) {
            saveFilePath = "/upload/school/" + DateUtils.getIndexName() + uuid + "/" + key + ".jpg";
        } else {
            saveFilePath = "/upload/school/" + DateUtils.getIndexName() + uuid + ".amr";
        }
        boolean isSuccess = true;
        Result<String> result = fileUploadModel.uploadFileToUpySync(this, localFilePath, saveFilePath);
        if (result.isSuccess()) {
            // Only "m" and "s" image URLs are recorded; "l" variants are uploaded but not listed.
            // picTip is overwritten for each recorded image, so the last image's tip is the one
            // sent.
            if (key.equals("m") && type.equals("image")) {
                shareId2FilePathListMap.get(share.getId()).add(result.getValue());
                share.setPicTip(ImageUtils.getImageTips(localFilePath));
            } else if (key.equals("s") && type.equals("image")) {
                shareId2FilePathListMap.get(share.getId()).add(result.getValue());
                share.setPicTip(ImageUtils.getImageTips(localFilePath));
            } else if (type.equals("voice")) {
                retVoicePath = result.getValue();
            }
        } else {
            isSuccess = false;
            ToastUtils.displayTextShort2Ui(this, "云上传失败");
            sendFailedBroadCast();
        }
        return isSuccess;
    }

    /**
     * The bound index <= 8 limits the upload to nine images. With 12 paths, indexes 0 to 8 are
     * sent. The loop stops at the first failure.
     */
    private boolean uploadImage2Wp() {
        // 最多上传前 9 张图片
        for (int index = 0; index < imageUrls.length && index <= 8; index++) {
            if (!uploadImage2Wp(index)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the file to etohUrl/uploadImage.htm with the ticket. The JSON "message" field in the
     * response is the stored path, which is appended to the notice's list. An empty message
     * returns false.
     */
    private boolean uploadImage2Wp(int imageUrlIndex) {
        boolean isSuccess = true;
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadImage.htm" + "?ticket=" + loginedUser.getTicket();
        String retStr = fileUploadModel.uploadFileToWpSync(url, new File(imageUrls[imageUrlIndex]));
        LogUtils.debug("debug.out", retStr);
        if (Validators.isEmpty(retStr)) {
            isSuccess = false;
            ToastUtils.displayTextShort2Ui(this, "图片上传失败");
            sendFailedBroadCast();
        } else {
            try {
                JSONObject json = new JSONObject(retStr);
                String message = json.getString("message");

                if (!Validators.isEmpty(message)) {
                    shareId2FilePathListMap.get(share.getId()).add(message);
                } else {
                    isSuccess = false;
                }

            } catch (Throwable e) {
                isSuccess = false;
                LogUtils.error("error.out", e.getMessage(), e);
                ToastUtils.displayTextShort2Ui(this, "图片上传服务返回错误");
                sendFailedBroadCast();
            }
        }
        return isSuccess;
    }

    /**
     * Posts the sound file to etohUrl/uploadSound.htm. The JSON "message" field becomes
     * retVoicePath. A missing field makes getString throw, which is caught and reported as a
     * failure.
     */
    private boolean uploadVoice2Wp() {
        boolean isSuccess = true;
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadSound.htm" + "?ticket=" + loginedUser.getTicket();
        String retStr = fileUploadModel.uploadFileToWpSync(url, new File(share.getSoundUrl()));
        if (Validators.isEmpty(retStr)) {
            isSuccess = false;
            ToastUtils.displayTextShort2Ui(this, "音频上传失败");
            sendFailedBroadCast();
            return isSuccess;
        }
        LogUtils.debug("debug.out", retStr);
        try {
            JSONObject json = new JSONObject(retStr);
            retVoicePath = json.getString("message");
        } catch (Throwable e) {
            LogUtils.error("error.out", e.getMessage(), e);
            isSuccess = false;
            ToastUtils.displayTextShort2Ui(this, "音频上传失败");
            sendFailedBroadCast();
        }
        return isSuccess;
    }

    /**
     * 发送上传成功广播
     */
    private void sendSuccessBroadcast() {
        // For sendType 0 the send time is set to the current time. The notice is stored only if it
        // is not already present, and then the change and success broadcasts go out in that order.
        share.setCreationTime(new Date().getTime());
        if (share.getSendType() == 0) {
            share.setSendTime(new Date().getTime());
        }
        schoolShareDao.addNoticeIfNotExists(share, loginedUser.getUserId());
        if (share.getSendType() == 0) { // 发送类型是立即发送
        }
        Intent shareIntent = new Intent("school.share.change");
        // Receivers of "school.share.change" get the updated notice, with its times set, under
        // "param.notice".
        shareIntent.putExtra("param.notice", share);
        sendBroadcast(shareIntent);
        Intent intent = new Intent("school.write.notice.success"); // 群发广播
        sendBroadcast(intent);
    }

    /**
     * 发送失败广播
     *
     */
    private void sendFailedBroadCast() {
        // The failure broadcast carries no extras.
        Intent intent = new Intent("school.write.notice.failed"); // 群发广播
        sendBroadcast(intent);

    }

    /**
     * 上传分享数据到群
     *
     * @return true 上传同步成功 , false 上传同步失败
     *
     */
    private boolean uploadNotice() {
        // Builds the form fields for sendSchoolNotice.htm. Optional fields are added only when
        // they have a value.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", share.getId());
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("isUrgentMsg", String.valueOf(share.getIsUrgent()));
        paramsMap.put("isShowSender", String.valueOf(share.getIsShowSender()));
        paramsMap.put("noticeType", share.getNoticeObjectType() + "");
        paramsMap.put("receiverObjects", share.getReceiverObjets());
        paramsMap.put("schoolId", loginedUser.getSchoolId());
        paramsMap.put("receiverOwnerTypes", share.getOwnerTypes());
        // Only scheduled sends (sendType 1) include sendTime.
        if (share.getSendType() == 1) {
            paramsMap.put("sendTime", "" + share.getSendTime());
        }

        if (!Validators.isEmpty(share.getContent())) {
            paramsMap.put("content", share.getContent());
        }

        // Joins the recorded image paths with commas, so ["a", "b"] becomes "a,b". picUrl is left
        // out when no image was uploaded.
        if (shareId2FilePathListMap.get(share.getId()) != null && !Validators.isEmpty(StringUtils.join(shareId2FilePathListMap.get(share.getId()).iterator(), ","))) {
            paramsMap.put("picUrl", StringUtils.join(shareId2FilePathListMap.get(share.getId()).iterator(), ","));
        }
        if (!Validators.isEmpty(share.getPicTip())) {
            paramsMap.put("picTip", share.getPicTip());
        }

        if (!Validators.isEmpty(retVoicePath)) {
            paramsMap.put("sounds", retVoicePath);
        }
        paramsMap.put("timeLength", String.valueOf(share.getTimeLength()));
        paramsMap.put("storeType", isYpy ? "1" : "0");
        paramsMap.put("sendType", String.valueOf(share.getSendType()));
        paramsMap.put("ticket", loginedUser.getTicket());

        boolean isSuccess = true;
        String ret;
        try {
            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/schoolNotice/" + "sendSchoolNotice.htm";
            ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
            LogUtils.debug("debug.out", ret);

            if (StringUtils.isEmpty(ret)) {
                LogUtils.error("error.out", "分享数据上传失败，原因：服务器返回数据空");
                isSuccess = false;
            } else {
                JSONObject obj = new JSONObject(ret);
                // The post succeeds only when "success" is the string "1". A missing field throws,
                // and the catch below turns that into false.
                if (!"1".equals(obj.getString("success"))) {
                    LogUtils.error("error.out", "服务返回失败");
                    isSuccess = false;
                    ToastUtils.displayTextShort2Ui(this, JsonUtils.getString(obj, "message"));
                }
            }
        } catch (Throwable e) {
            isSuccess = false;
            LogUtils.error("error.out", e.getMessage(), e);
        }
        return isSuccess;
    }
}
