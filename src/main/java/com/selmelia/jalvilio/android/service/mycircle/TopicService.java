/*
 * Publishes one circle share in the background, from local save through image upload to the server
 * post. onHandleIntent reads the share, user and image paths from the intent into fields, and the
 * private helpers then read and update those fields. It compresses and stores the share locally,
 * checks the network and forbidden words, and uploads images either to cloud storage or to the
 * file service. It then posts the share. Each outcome writes the share's status through the DAO
 * and broadcasts "circle.notice.update" carrying the share. Uploaded image paths are gathered per
 * share id in shareId2FilePathListMap, which uploadNotice reads last.
 */
package com.selmelia.jalvilio.android.service.mycircle;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.CircleShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class TopicService extends IntentService {

    public TopicService() {
        super("TopicService");
    }

    public static final String LOGINEDUSER = "loginedUser";
    public static final String SHARE_IMAGE_URLS = "image_urls";
    public static final String SHARE = "share";

    /**
     * Intent extra keys that callers fill. SHARE is also the extra key under which
     * sendCircleBroadcast sends the share back.
     */
    public static final String IS_SHARE = "is.share";
    /**
     * 是否来自分享
     */
    private boolean isShare = false;

    /**
     * Built for the logged-in user on every intent; its "enable" state decides isYpy.
     */
    private NoticeDB noticeDb;
    // 是否上传到云存储
    private boolean isYpy;
    /**
     * Original image paths from the intent. The compressed copies go only into the share's pics,
     * while cutting and file-service uploads read these originals.
     */
    private String[] imageUrls;
    /**
     * 登陆用户信息
     */
    private LoginedUser loginedUser;
    private CircleShare share;

    private final CircleShareDao circleShareDao = DBManager.getCircleShareDao();
    private final FileUploadModel fileUploadModel = new FileUploadModel();

    /**
     * Maps a share id to the image paths returned by uploads, in upload order. onHandleIntent
     * replaces the entry with an empty list for each intent, the upload helpers append to it, and
     * uploadNotice turns it into the pics values.
     */
    private final ConcurrentHashMap<String, List<String>> shareId2FilePathListMap = new ConcurrentHashMap<String, List<String>>();

    @Override
    protected void onHandleIntent(Intent intent) {
        // All later steps read these fields. A null share or loginedUser extra would throw at the
        // getId or getUserId calls just below.
        imageUrls = intent.getStringArrayExtra(SHARE_IMAGE_URLS);
        loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINEDUSER);
        share = (CircleShare) intent.getSerializableExtra(SHARE);
        isShare = intent.getBooleanExtra(IS_SHARE, false);
        // Resetting the list means a share sent again with the same id does not carry earlier
        // upload paths.
        shareId2FilePathListMap.put(share.getId(), new ArrayList<String>());

        noticeDb = new NoticeDB(this, loginedUser.getUserId());
        isYpy = noticeDb.getNoticeState("enable");

        // The local save runs before any network work. If it fails, only a toast is shown and
        // nothing is broadcast or uploaded.
        boolean saveResult = saveToLocalAndCompressImageIfExist();
        if (saveResult) {
            sendCircleBroadcast();
        } else {
            ToastUtils.displayTextShort2Ui(TopicService.this, "发送失败，请重试");
            return ;
        }

        // 校验网络情况
        share.setStatus(ShareStatusEnum.FAILURE.getValue());
        // The status was preset to FAILURE just above, so every early exit below persists a
        // failure unless uploadNotice later sets SUCCESS.
        if (!ContextUtils.hasNetwork(TopicService.this)) {
            ToastUtils.displayTextShort2Ui(TopicService.this, "发送失败，请先连接Wifi或蜂窝网络");
            // 更新发送状态
            circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(), share.getId());
            sendCircleBroadcast();
        } else {
            // 发文字时触发屏蔽词服务
            if (!Validators.isEmpty(share.getWords())) {
                // The check runs only for non-empty text. A non-success result is either a
                // forbidden hit, stored as SENSITIVE, or a failed request, stored as FAILURE. Both
                // stop the send.
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(TopicService.this, loginedUser, share
                        .getWords());
                if (!results.isSuccess()) {
                    // 需要屏蔽
                    if (results.isForbidden()) {
                        share.setStatus(ShareStatusEnum.SENSITIVE.getValue());
                        circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(), share.getId());
                        ToastUtils.displayTextShort2Ui(TopicService.this, "文字中含有敏感词，不能发送");
                        sendCircleBroadcast();
                    } else {
                        // 请求失败
                        share.setStatus(ShareStatusEnum.FAILURE.getValue());
                        circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(), share.getId());
                        ToastUtils.displayTextShort2Ui(TopicService.this, results.getMessage());
                        sendCircleBroadcast();
                    }
                    return;
                }
            }

            try {
            	boolean result = false;
                if (!Validators.isEmpty(imageUrls)) {
                	if (isYpy) {
                		// A single image is cut into "m" and "l" variants. Several images are cut
                		// into "s" and "l" variants each, and every variant gets its own id folder
                		// under CLASS_IMAGE_PATH.
                		if (imageUrls.length <= 1) {
                			String id = UUIDUtils.createId();
                			Map<String, String> filePathMap = new HashMap<String, String>();
                			filePathMap.put("m", Constants.CLASS_IMAGE_PATH + id + "/m");
                			filePathMap.put("l", Constants.CLASS_IMAGE_PATH + id + "/l");
                			try {
                				ImageCuttingUtils.cutingMiddleImage(TopicService.this, Uri.parse("file://" + imageUrls[0]),
                						filePathMap);
                			} catch (Throwable e) {
                				LogUtils.error("error.out", e.getMessage(), e);
                				ToastUtils.displayTextShort2Ui(TopicService.this, "图片处理出错啦，请重试");
                				share.setStatus(ShareStatusEnum.FAILURE.getValue());
                				circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(),
                						share.getId());
                				sendCircleBroadcast();
                				return;
                			}
                			// HashMap key order is not fixed, so "l" may upload before or after
                			// "m". Only the "m" and "s" uploads add a path to the share's list,
                			// and any failed upload aborts the whole send.
                			for (String key : filePathMap.keySet()) {
                				if (!uploadImageOrVoice2Upy(filePathMap.get(key), id, key, "image")) {
                					share.setStatus(ShareStatusEnum.FAILURE.getValue());
                					circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(),
                							share.getId());
                					sendCircleBroadcast();
                					return;
                				}
                			}
                		} else {
                			// k counts the images seen. With 12 images it reaches 10 on the tenth
                			// and breaks, so at most the first 9 are uploaded.
                			int k = 0;
                			for (String imagePath : imageUrls) {
                				k++;
                				if (k > 9) {
                					break;
                				}
                				String id = UUIDUtils.createId();
                				Map<String, String> filePathMap = new HashMap<String, String>();
                				filePathMap.put("s", Constants.CLASS_IMAGE_PATH + id + "/s");
                				filePathMap.put("l", Constants.CLASS_IMAGE_PATH + id + "/l");
                				try {
                					ImageCuttingUtils.cutSmallImage(TopicService.this,
                							Uri.parse("file://" + imagePath), filePathMap);
                				} catch (Throwable e) {
                					LogUtils.error("error.out", e.getMessage(), e);
                					share.setStatus(ShareStatusEnum.FAILURE.getValue());
                					circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(),
                							share.getId());
                					sendCircleBroadcast();
                					ToastUtils.displayTextShort2Ui(TopicService.this, "图片处理出错啦，请重试");
                					return;
                				}
                				for (String key : filePathMap.keySet()) {
                					if (!uploadImageOrVoice2Upy(filePathMap.get(key), id, key, "image")) {
                						share.setStatus(ShareStatusEnum.FAILURE.getValue());
                						circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(),
                								share.getId());
                						sendCircleBroadcast();
                						return;
                					}
                				}
                			}
                		}
                	} else {
                		// Without cloud storage the original images go to the file service, which
                		// also stops after nine images.
                		result = uploadImage2Wp();
                		if (!result) {
                			share.setStatus(ShareStatusEnum.FAILURE.getValue());
                			circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(), share.getId());
                			sendCircleBroadcast();
                			return;
                		}
                	}
                }

                // On success uploadNotice has already set the status to SUCCESS and replaced the
                // creation time with the server's shareTime, so the DAO write below stores both.
                result = uploadNotice();
                if (result) {
                	if (isShare) {
                		ToastUtils.displayTextShort2Ui(TopicService.this, "分享成功");
                		isShare = false;
                	}
                	circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(), share.getId());
                	sendCircleBroadcast();
                	// 更新list
                	String words = loginedUser.getNickName() + ":";
                	if (!Validators.isEmpty(share.getPics())) {
                		words += "[图片]";
                	} else if (!Validators.isEmpty(share.getSounds())) {
                		words += "[语音]";
                	} else if (!StringUtils.isEmpty(share.getLinkUrl())) {
                		words += "[链接]" + share.getTitle();
                	} else {
                		words += share.getWords();
                	}
                	DBManager.getCircleListDao().updateCircle(share.getCircleId(), share.getOwnerUserId(),
                			share.getCreationTime(), words);
                	// 发送本地刷新通知
                	Intent refreshIntent = new Intent("notification_broadcast");
                	// Receivers of "notification_broadcast" get the LOCAL_REFRESH value so they
                	// reload from local data.
                	refreshIntent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
                	sendBroadcast(refreshIntent);
                } else {
                	share.setStatus(ShareStatusEnum.FAILURE.getValue());
                	circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(), share.getId());
                	sendCircleBroadcast();
                }
            } catch (Throwable e) {
                // Any unexpected error in cutting, uploading or posting is logged and stored as
                // FAILURE, so the share is never left without a final status broadcast.
                LogUtils.error("error.out", e.getMessage(), e);
                share.setStatus(ShareStatusEnum.FAILURE.getValue());
                circleShareDao.modifyCircleStatus(share.getStatus(), share.getCreationTime(), share.getId());
                sendCircleBroadcast();
            }
        }
    }


    /**
     * 保存分享在本地，并且压缩图片
     */
    private boolean saveToLocalAndCompressImageIfExist() {
        // Any throwable from compressing, reading tips or saving gives false. The share may then
        // be saved without its pics, or not saved at all.
        boolean result = true;
        try {
            // Each image is compressed synchronously into IMAGE_PATH plus a new id plus ".tmp".
            // The share's pics become these paths joined by commas, and picsTip comes from the
            // first compressed file. A share without images is still saved.
            if (!Validators.isEmpty(imageUrls)) {
                List<String> imageUrlList = new ArrayList<String>();
                for (String imagePath : imageUrls) {
                    String compressedImagePath = Constants.IMAGE_PATH + UUIDUtils.createId() + ".tmp";
                    // 同步压缩图片
                    ImageUtils.compressImage(TopicService.this, imagePath, compressedImagePath);
                    imageUrlList.add(compressedImagePath);
                }
                share.setPics(StringUtils.join(imageUrlList.iterator(), ","));
                // 保存第一张图的图片信息
                share.setPicsTip(ImageUtils.getImageTips(imageUrlList.get(0)));
            }
            // 保存到本地
            circleShareDao.addShareIfNotExists(share);
        } catch (Throwable e) {
            LogUtils.error("error.out", e.getMessage(), e);
            result = false;
        }

        return result;
    }

    /**
     * 上传图片到云存储
     */
    private boolean uploadImageOrVoice2Upy(String upyInfosFilePaths, String uuId, String key, String filetype) {
        // Returns false only when the cloud upload itself fails, and a toast is shown then.
        // Successful uploads of keys other than "m" or "s" record nothing.
        boolean result = true;
        String destFilePath = null;
        // Only the "image" type gets a destination, built as "/upload/circle/" +
        // DateUtils.getIndexName() + uuId + "/" + key + ".jpg". For key "m" that ends in
        // "<id>/m.jpg". Any other filetype is passed a null destination.
        if (filetype.equals("image")) {
            destFilePath = "/upload/circle/" + DateUtils.getIndexName() + uuId + "/" + key
                    + ".jpg";
        }
        Result<String> upyResult = fileUploadModel
                .uploadFileToUpySync(TopicService.this, upyInfosFilePaths, destFilePath);
        if (!upyResult.isSuccess()) {
            ToastUtils.displayTextShort2Ui(TopicService.this, "云上传失败");
            result = false;
        } else {
            // 中图
            if (key.equals("m") && filetype.equals("image")) {
                // The value returned by the upload is what gets recorded. picsTip is read from the
                // local cut file and overwritten by each recorded upload, so with several images
                // it ends as the last one's tip.
                shareId2FilePathListMap.get(share.getId()).add(upyResult.getValue());
                // 图片信息取自本地文件
                share.setPicsTip(ImageUtils.getImageTips(upyInfosFilePaths));
            } else if (key.equals("s") && filetype.equals("image")) {
                shareId2FilePathListMap.get(share.getId()).add(upyResult.getValue());
                share.setPicsTip(ImageUtils.getImageTips(upyInfosFilePaths));
            }
        }
        return result;
    }

    /**
     * 上传图片
     * 
     * @return
     */
    private boolean uploadImage2Wp() {
        // Uploads images in order and stops at the first failure. Paths already appended for
        // earlier images stay in the share's list.
        int length = imageUrls.length;
        // 最多上传9张图
        int i = 0;
        // i <= 8 limits the indexes to 0 through 8, so 12 images upload only the first nine.
        for (; i < length && i <= (10 - 2); i++) {
            if (!uploadImage2Wp(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 上传单张图片到文件服务
     */
    private boolean uploadImage2Wp(int i) {
        boolean result = true;
        // The upload URL is the site's etohUrl plus "/uploadImage.htm?ticket=" and the user's
        // ticket.
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadImage.htm" + "?ticket="
                + loginedUser.getTicket();
        String retStr = fileUploadModel.uploadFileToWpSync(url, new File(imageUrls[i]));
        LogUtils.debug("debug.out", retStr);
        // The response is expected to be JSON whose "message" field holds the stored path. An
        // empty path broadcasts the share and fails without a toast. A missing field or invalid
        // JSON is caught, shown as a service error and fails.
        if (!Validators.isEmpty(retStr)) {
            try {
                JSONObject jsonObject = new JSONObject(retStr);
                String filePath = jsonObject.getString("message");
                if (!Validators.isEmpty(filePath)) {
                    shareId2FilePathListMap.get(share.getId()).add(filePath);
                } else {
                    sendCircleBroadcast();
                    result = false;
                }
            } catch (Throwable e) {
                LogUtils.error("error.out", e.getMessage(), e);
                ToastUtils.displayTextShort2Ui(TopicService.this, "图片上传服务返回错误");
                result = false;
            }
        } else {
            ToastUtils.displayTextShort2Ui(TopicService.this, "图片上传失败");
            result = false;
        }
        return result;
    }

    /**
     * 发送状态更新广播
     */
    private void sendCircleBroadcast() {
        // Carries the share with whatever status it has at the moment of the call, so callers set
        // the status before calling it.
        Intent intent = new Intent("circle.notice.update");
        intent.putExtra(SHARE, share);
        sendBroadcast(intent);
    }

    /**
     * 上传分享
     */
    private boolean uploadNotice() {
        // Runs only when uploads recorded at least one path, so each buffer ends with exactly one
        // trailing comma that the substrings strip. For example, paths a and b with cloud storage
        // give pics "U/a,U/b", where U is the upyun_url string resource. Without uploads the share
        // keeps the pics set during the local save.
        if (shareId2FilePathListMap.get(share.getId()) != null && shareId2FilePathListMap.get(share.getId()).size() > 0) {
            StringBuffer picsfbf = new StringBuffer();
            StringBuffer picturesfbf = new StringBuffer();
            for (String filePaht : shareId2FilePathListMap.get(share.getId())) {
                // With cloud storage the stored pics get the cloud store's address for display, while
                // the request's "pics" parameter below sends the bare paths from the list.
                if (isYpy) {
                    picsfbf.append(getString(R.string.upyun_url) + "/" + filePaht + ",");
                    // ypy image
                    picturesfbf.append(filePaht + ",");
                } else {
                    picsfbf.append(filePaht + ",");
                    // wp pics
                    picturesfbf.append(filePaht + ",");
                }
            }
            String picsfbfs = picsfbf.substring(0, picsfbf.length() - 1);
            String picturesfbfs = picturesfbf.substring(0, picturesfbf.length() - 1);
            // ypy
            if (isYpy) {
                share.setPics(picsfbfs);
            } else {
                share.setPics(picturesfbfs);
            }
        }

        Map<String, String> paramsMap = new HashMap<String, String>();
        String url = null;
        paramsMap.put("ticket", loginedUser.getUserId());

        paramsMap.put("realName", share.getRealName());
        paramsMap.put("publicId", share.getPublicId());
        paramsMap.put("remark", share.getRemark());
        paramsMap.put("title", share.getTitle());
        paramsMap.put("linkUrl", share.getLinkUrl());

        // storeType tells the server where the images live: "1" for cloud storage, "0" for the
        // file service.
        paramsMap.put("storeType", isYpy == true ? "1" : "0");
        paramsMap.put("timeLength", String.valueOf(share.getTimeLength()));
        paramsMap.put("docs", share.getDocId());
        paramsMap.put("sounds", share.getSounds());
        paramsMap.put("picsTip", share.getPicsTip());
        
        // A WEB share sends its square picture as pics. Other types send the uploaded paths joined
        // by commas, or no pics parameter when none were uploaded.
        if(share.getShareType() == ShareTypeEnum.WEB.getValue()){
        	paramsMap.put("pics", share.getSquarePic());
        } else if (shareId2FilePathListMap.get(share.getId()) != null && !Validators.isEmpty(StringUtils.join(shareId2FilePathListMap.get(share.getId()).iterator(), ","))) {
        	paramsMap.put("pics", StringUtils.join(shareId2FilePathListMap.get(share.getId()).iterator(), ","));
        }
        
        paramsMap.put("words", share.getWords());

        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("circleId", share.getCircleId());
        paramsMap.put("shareType", String.valueOf(share.getShareType()));
        paramsMap.put("shareId", share.getId());
        paramsMap.put("signSwitch", String.valueOf(share.getSignSwitch()));

        boolean result = true;
        try {
            url = loginedUser.getWebsiteConfig().getEtohUrl() + "/circle/share.json";
            // The ticket travels as a request argument, separate from the map's "ticket" entry.
            String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
            LogUtils.debug("debug.out", ret);
            if (StringUtils.isEmpty(ret)) {
                LogUtils.error("error.out", "分享数据上传失败，原因：服务器返回数据空");
                result = false;
            } else {
                JSONObject obj = new JSONObject(ret);
                // Only a "success" value of exactly "1" counts. The server's shareTime then
                // replaces the creation time and the status becomes SUCCESS, and onHandleIntent
                // persists both. Any other value shows the server's message and returns false.
                if ("1".equals(obj.getString("success"))) {
                    long shareTime = JsonUtils.getLong(obj, "shareTime");
                    share.setCreationTime(shareTime);
                    share.setStatus(ShareStatusEnum.SUCCESS.getValue());
                } else {
                    LogUtils.error("error.out", "服务返回失败");
                    result = false;
                    ToastUtils.displayTextShort2Ui(TopicService.this, JsonUtils.getString(obj, "message"));
                }
            }
        } catch (Throwable e) {
            // JSON errors, including a missing "success" field, and network exceptions all end
            // here and return false.
            LogUtils.error("error.out", e.getMessage(), e);
            result = false;
        }
        return result;
    }
}
