/*
 * Turns one share request into a posted learning-circle entry, running its steps one after another
 * on the service's worker thread and its callbacks. onHandleIntent reads the user and share from
 * the intent and resets the per-share fields, then either posts at once or starts an image upload
 * chain. upyUpload and uploadImage call themselves from their success callbacks until every image
 * is sent, then hand off to uploadShare. Each failure exit and the final post end in
 * broadcastLearningCircle, which releases the latch that onHandleIntent waits on.
 */
package com.selmelia.jalvilio.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningCircleDao;
import com.selmelia.jalvilio.android.db.LearningUserCenterDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageCuttingUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Publishes one learning-circle share per intent: checks the network and sensitive words, uploads
 * images either to the cloud store or to the school server, then posts the share and broadcasts
 * its final status. All upload steps chain through callbacks, so onHandleIntent waits for the
 * share's broadcast before it returns and the next intent is handled only then.
 */
public class LearningShareService extends IntentService {

    /**
     * Used both as the worker thread name passed to super and as the log tag.
     */
    private static String TAG = LearningShareService.class.getSimpleName();

    private LoginedUser loginedUser;

    private LearningCircle learningCircle;

    /**
     * Local image paths split from the share's pics field; null when the share has no images.
     */
    private String[] imagePaths;

    /**
     * Position in imagePaths of the image now being uploaded, shared by both upload chains and
     * advanced in their callbacks; reset for each intent.
     */
    private int index = 0;

    private LearningCircleDao learningCircleDao;

    private LearningUserCenterDao learningUserCenterDao;

    private NoticeDB noticeDB;

    /**
     * 发布是否打开了友盘云存储
     */
    private boolean isYpy;

    /**
     * 全部的图片地址
     */
    private List<String> allSelectImageUrlList;

    /**
     * 图片文件路径：多图时按序号存 id、s、l，单图时存 m、l
     */
    private Map<String, String> filePathMap;

    /**
     * Counted down by the share's broadcast, its last step; the fields above belong to the share in
     * progress until then.
     */
    private CountDownLatch shareDone;

    /**
     * The DAOs are fetched once per service instance, and the list and map are created here and
     * reused across intents, so onHandleIntent must clear per-share state itself.
     */
    public LearningShareService() {
        super(TAG);

        learningCircleDao = DBManager.getLearningCircleDao();
        learningUserCenterDao = DBManager.getLearningUserCenterDao();

        allSelectImageUrlList = new ArrayList<String>();
        filePathMap = new HashMap<String, String>();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtils.debug(TAG, "come in !");
        // A fresh latch per intent, made before any early return, because every exit path goes
        // through broadcastLearningCircle, which counts it down.
        shareDone = new CountDownLatch(1);

        index = 0;
        allSelectImageUrlList.clear();

        loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
        // The notice store is per user, so it is opened for each intent's user; its "enable" state
        // decides which storage path the images take.
        noticeDB = new NoticeDB(LearningShareService.this, loginedUser.getUserId());
        isYpy = noticeDB.getNoticeState("enable");//enable表示是否开启友盘。

        // Status is preset to FAILURE so that any early broadcast reports failure; only a
        // successful post in uploadShare changes it to SUCCESS.
        learningCircle = (LearningCircle) intent.getSerializableExtra("learningCircle");
        // 首先默认为发送失败
        learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());

        // Without a network the share is reported as failed at once and no upload is tried.
        if (!ContextUtils.hasNetwork(LearningShareService.this)) {
            ToastUtils.displayTextShort2Ui(LearningShareService.this, "发送失败，请先连接Wifi或蜂窝网络");

            broadcastLearningCircle();
            return;
        }

        // 敏感词汇判断
        if (learningCircle.getShareType() == ShareTypeEnum.DOC.getValue()
                || learningCircle.getShareType() == ShareTypeEnum.WEB.getValue()) {
            // Only DOC and WEB shares have their text checked; other share types skip straight to
            // the image step.
            Results queryForbiddenWords = ForbiddenWordsHttpUtils.queryForbiddenWords(LearningShareService.this,
                    loginedUser, learningCircle.getWords());

            // A failed check that is not a forbidden-word hit keeps status FAILURE and shows the
            // server's message instead.
            if (!queryForbiddenWords.isSuccess()) {
                if (queryForbiddenWords.isForbidden()) {
                    LogUtils.error(TAG, "发现敏感词");
                    learningCircle.setStatus(ShareStatusEnum.SENSITIVE.getValue());

                    ToastUtils.displayTextShort2Ui(LearningShareService.this, "文字中含有敏感词，禁止发送");
                } else {
                    ToastUtils.displayTextShort2Ui(LearningShareService.this, queryForbiddenWords.getMessage());
                }

                broadcastLearningCircle();
                return;
            }
        }

        String pics = learningCircle.getPics();
        imagePaths = null;
        // Splitting "a.jpg,b.jpg" gives two paths, while a string of only commas splits to an
        // empty array, which the length check below also treats as no images.
        if (!TextUtils.isEmpty(pics)) {
            imagePaths = pics.split(",");
        }

        // With no images the list stays empty, so uploadShare leaves pics untouched and sets no
        // picsTip.
        if (imagePaths == null || imagePaths.length == 0) {
            LogUtils.debug(TAG, "无图!");

            // 无图，直接发送
            uploadShare("");
        } else {
            /*
             * 启用友盘云：先压图，再上传到友盘；未启用：直接上传图片到校云
             */
            if (isYpy) {
                //如果选择的图超过1张,那么要上传小图(s)和大图(l)两种尺寸,否则上传中等尺寸(m)和大图(l)
                // 前期准备一堆地址,上传的时候使用
                if (imagePaths.length != 1) {
                    // i only advances after a successful cut and any failure returns, so the map
                    // keys run 0 to n-1 with no gaps, which the callback chain relies on when it
                    // looks keys up by index.
                    int i = 0;
                    // 循环压图
                    for (String path : imagePaths) {
                        // id
                        String id = UUIDUtils.createId();
                        // s
                        String smallImagePath = Constants.LEARNING_CIRCLE_IMAGE_PATH + id + "/s";
                        // l
                        String bigImagePath = Constants.LEARNING_CIRCLE_IMAGE_PATH + id + "/l";

                        // For the second image this stores "id1", "s1" and "l1"; the upload chain
                        // then sends s0, l0, s1, l1 in that order.
                        filePathMap.put("id" + i, id);
                        filePathMap.put("s" + i, smallImagePath);
                        filePathMap.put("l" + i, bigImagePath);

                        // 压图
                        try {
                            // The cutting helper gets both target paths, small and large, for this
                            // one source image.
                            Map<String, String> result = new HashMap<String, String>();
                            result.put("s", smallImagePath);
                            result.put("l", bigImagePath);

                            ImageCuttingUtils.cutSmallImage(LearningShareService.this,
                                    Uri.parse("file://" + path), result);

                            i++;
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtils.error(TAG, "图片压缩异常", e);

                            ToastUtils.displayTextShort2Ui(LearningShareService.this, "图片处理出错啦，请重试");

                            broadcastLearningCircle();
                            return;
                        }
                    }

                    // 从第一张小图开始依次上传
                    upyUpload(filePathMap.get("s" + index), filePathMap.get("id" + index), "s" + index, "s");
                } else {
                    // A single image needs no index, so its one id and its m and l targets go
                    // under fixed keys.
                    String id = UUIDUtils.createId();

                    // 存入m、l的文件路径
                    filePathMap.put("m", Constants.LEARNING_CIRCLE_IMAGE_PATH + id + "/m");
                    filePathMap.put("l", Constants.LEARNING_CIRCLE_IMAGE_PATH + id + "/l");

                    // 压图
                    try {
                        Uri uri = Uri.parse("file://" + imagePaths[0]);

                        ImageCuttingUtils.cutingMiddleImage(LearningShareService.this, uri, filePathMap);
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.error(TAG, "图片压缩异常", e);

                        ToastUtils.displayTextShort2Ui(LearningShareService.this, "图片处理异常啦，请重试");

                        broadcastLearningCircle();
                        return;
                    }

                    // Starts the single-image chain: m is uploaded first, then l, then the share
                    // is posted.
                    upyUpload(filePathMap.get("m"), id, "m", "m");
                }
            } else {
                // 不启用友盘云存储，开始上传图片
                uploadImage();
            }
        }
        // The uploads finish in their callbacks after this point; waiting for them keeps the next
        // share from overwriting this one's fields.
        try {
            // Blocks the worker until the broadcast, so IntentService does not start the next
            // intent while callbacks still use the fields; an interrupt is only logged and the
            // method returns.
            shareDone.await();
        } catch (InterruptedException e) {
            LogUtils.error(TAG, "异常!", e);
        }
    }

    /**
     * Uploads one local file to cloud storage; type picks the chain ("m" for one image, "s" for
     * several) and key names the file just sent, which the success callback uses to pick the next
     * upload or the final post.
     */
    private void upyUpload(String imagePath, final String id, final String key, final String type) {
        Params p = new Params(imagePath);

        // 文件名取key的首字母（s、m、l）
        String imageName = key;
        // Only the key's first letter names the remote file, so "l12" becomes "l" and an empty key
        // stays empty.
        if (key.length() > 0) {
            imageName = key.substring(0, 1);
        }

        // For id X the large image lands at "/upload/study/" + the date index name + X + "/l.jpg".
        String filepath = "/upload/study/" + DateUtils.getIndexName() + id + "/" + imageName + ".jpg";

        // 上传图片
        CloudUploadTask ut = new CloudUploadTask(this, false, filepath);

        ut.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results results) {
                if (type.equals("m")) {
                    if (key.equals("m")) {
                        // Only the medium image's returned address is collected; the large one is
                        // uploaded but its result is not added to the list.
                        allSelectImageUrlList.add((String) results.getObject());
                        upyUpload(filePathMap.get("l"), id, "l", "m");
                        return;
                    } else if (key.equals("l")) {
                        // picsTip is then read from the local medium image.
                        uploadShare(filePathMap.get("m"));
                        return;
                    }
                } else if (type.equals("s")) {
                    if (key.equals("s" + index)) {
                        // As in the single-image chain, only small-image addresses go into the
                        // list, one per source image.
                        allSelectImageUrlList.add((String) results.getObject());
                        upyUpload(filePathMap.get("l" + index), filePathMap.get("id" + index), "l" + index, "s");
                        return;
                    } else if (key.equals("l" + index)) {
                        // index moves on only after an image's large file is done, so with two
                        // images the chain finishes when index reaches 2.
                        index++;
                        if (index == imagePaths.length) {
                            // The share's picsTip comes from the first small image's local file.
                            uploadShare(filePathMap.get("s0"));
                            return;
                        } else {
                            upyUpload(filePathMap.get("s" + index), filePathMap.get("id" + index), "s" + index, "s");
                            return;
                        }
                    }
                }
            }

        });

        // Any failed upload ends the share with a FAILURE broadcast, and the images not yet sent
        // are skipped.
        ut.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort2Ui(LearningShareService.this, "云上传失败");

                broadcastLearningCircle();
            }

        });

        ut.execute(p);
    }

    /**
     * Posts imagePaths[index] to the school server with the user's ticket; the success callback
     * calls this method again for the next index, so files go up one at a time in order.
     */
    private synchronized void uploadImage() {
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadImage.htm?ticket="
                + loginedUser.getTicket();

        LogUtils.error(TAG, "图!" + imagePaths[index]);

        HttpUtils.uploadFile(httpUrl, new File(imagePaths[index]), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String retStr) {
                LogUtils.error(TAG, "图返回!" + retStr);

                try {
                    JSONObject json = new JSONObject(retStr);
                    String message = json.getString("message");

                    // The reply's message field is kept as the image's address.
                    allSelectImageUrlList.add(message);
                    index++;

                    if (index < imagePaths.length) {
                        uploadImage();
                    } else {// 图片上传完毕
                        // This path passes an empty file name, so no picsTip is set for images
                        // stored on the school server.
                        uploadShare("");
                    }
                } catch (Exception e) {
                    // Reached when the reply is not JSON or has no message field; the share ends
                    // as FAILURE.
                    ToastUtils.displayTextShort2Ui(LearningShareService.this, "图片上传异常");
                    LogUtils.error(TAG, "异常!", e);

                    broadcastLearningCircle();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.displayTextShort2Ui(LearningShareService.this, "图片上传失败");

                broadcastLearningCircle();
            }
        });
    }

    // 提交分享数据，fileName 不为空时读取其尺寸作为 picsTip
    private void uploadShare(String fileName) {
        // 返回路径url保存到list中
        if (allSelectImageUrlList.size() > 0) {
            // pics holds display addresses and pictures the raw ones; with the cloud option on,
            // list ["x","y"] and prefix P give pics "P/x,P/y" and pictures "x,y", otherwise both
            // are "x,y".
            StringBuffer pics = new StringBuffer();
            StringBuffer pictures = new StringBuffer();
            for (String imageUrl : allSelectImageUrlList) {
                if (isYpy) {
                    // 友盘云预留地址
                    pics.append(getString(R.string.upyun_url) + "/" + imageUrl + ",");
                    pictures.append(imageUrl + ",");
                } else {
                    pics.append(imageUrl + ",");
                    pictures.append(imageUrl + ",");
                }
            }

            // The list is non-empty here, so each buffer ends with a comma and dropping the last
            // character removes it.
            String picsStr = pics.substring(0, pics.length() - 1);

            // 传入数据库（web可以显示）
            String picturesStr = pictures.substring(0, pictures.length() - 1);

            learningCircle.setPics(picsStr);
            learningCircle.setPictures(picturesStr);
        }

        if (!Validators.isEmpty(fileName)) {
            // 图片绝对路径
            String picsTip = "";
            // Decoding only the bounds reads the size without loading pixels; a 640 by 480 file
            // gives picsTip "640,480".
            BitmapFactory.Options options = new BitmapFactory.Options();
            // 仅读取图片尺寸
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fileName, options);
            picsTip = options.outWidth + "," + options.outHeight;
            learningCircle.setPicsTip(picsTip);
            LogUtils.debug("picsTip", picsTip);
        }

        // The post runs on its own named thread, and that thread's broadcast is what releases
        // onHandleIntent.
        Thread th = new Thread() {

            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("id", learningCircle.getId());
                params.put("userId", loginedUser.getUserId());
                params.put("words", learningCircle.getWords());

                // WEB shares send their cover, title, remark, link and public id; other types send
                // the uploaded picture list and the document name as title.
                if (learningCircle.getShareType() == ShareTypeEnum.WEB.getValue()) {
                    params.put("pics", learningCircle.getWebCoverPic());
                    params.put("title", learningCircle.getWebTitle());
                    params.put("remark", learningCircle.getWebRemark());
                    params.put("linkUrl", learningCircle.getWebUrl());
                    params.put("publicId", learningCircle.getWebParam());
                } else {
                    params.put("pics", learningCircle.getPictures());
                    params.put("title", learningCircle.getDocName());
                }
                params.put("picsTip", learningCircle.getPicsTip());
                params.put("sounds", learningCircle.getSounds());
                params.put("docs", learningCircle.getDocId());
                params.put("timeLength", learningCircle.getTimeLength() + "");
                params.put("shareType", learningCircle.getShareType() + "");
                params.put("storeType", isYpy ? "1" : "0"); // 1是友盘，0是校云
                // Creation time is sent as epoch milliseconds taken at posting.
                params.put("creationTime", new Date().getTime() + "");
                params.put("ticket", loginedUser.getTicket());

                try {
                    String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/usershare/share.htm", params, loginedUser.getTicket());

                    LogUtils.debug(TAG, "分享返回!" + ret);

                    // An empty reply leaves status FAILURE; success needs the reply's success
                    // field to equal the string "1", and a reply lacking that field throws
                    // JSONException.
                    if (!StringUtils.isEmpty(ret)) {
                        try {
                            JSONObject json = new JSONObject(ret);
                            String success = json.getString("success");
                            if ("1".equals(success)) {
                                learningCircle.setStatus(ShareStatusEnum.SUCCESS.getValue());

                                // Every successful share goes into the user-center store, whatever
                                // its type.
                                learningUserCenterDao.addLearningUserCenter(learningCircle);
                            }
                        } catch (JSONException e) {
                            LogUtils.error(TAG, "异常!", e);
                            ToastUtils.displayTextShort2Ui(LearningShareService.this, "提交分享数据返回错误");
                        }
                    }
                } catch (Exception e) {
                    LogUtils.error(TAG, "异常!", e);
                    ToastUtils.displayTextShort2Ui(LearningShareService.this, "提交分享数据错误");
                }

                // Result toasts are shown only for DOC and WEB shares.
                if (learningCircle.getShareType() == ShareTypeEnum.DOC.getValue()
                        || learningCircle.getShareType() == ShareTypeEnum.WEB.getValue()) {
                    if (learningCircle.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                        ToastUtils.displayTextShort2Ui(LearningShareService.this, "分享成功");

                        // 由于本地数据，只服务于doc和web，所以这里只存这两种类型
                        learningCircleDao.addLearningCircle(learningCircle);
                    } else {
                        ToastUtils.displayTextShort2Ui(LearningShareService.this, "分享失败");
                    }
                }

                // Sends the final status after the post attempt and releases the waiting worker.
                broadcastLearningCircle();
            }
        };
        th.setName("learningShareService");
        th.start();
    }

    /**
     * Broadcasts the share with its current status to listeners of "learning.circle.share.change",
     * only for SHARE, DOC and WEB types.
     */
    private void broadcastLearningCircle() {
        if (learningCircle.getShareType() == ShareTypeEnum.SHARE.getValue()
                || learningCircle.getShareType() == ShareTypeEnum.DOC.getValue()
                || learningCircle.getShareType() == ShareTypeEnum.WEB.getValue()) {

            Intent intent = new Intent("learning.circle.share.change");
            intent.putExtra("learningCircle", learningCircle);

            sendBroadcast(intent);
        }
        // Counted down whether or not a broadcast was sent, so onHandleIntent also returns for
        // other share types.
        shareDone.countDown();
    }
}
