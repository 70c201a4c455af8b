/*
 * Sends one class-circle post per intent on the IntentService worker thread: it reads the user and
 * the share from the extras, stores non-SHARE posts locally as in progress, checks the network and
 * forbidden words, uploads the attached files for the share type, then posts the share to the
 * server. Uploads go either to the cloud ("Upy" methods) or to the server ("Wp" methods), chosen
 * once per job by isYpy. The upload helpers leave their results in instance fields: retVoicePath,
 * videoPath, videoThumbnailPath, the per-share image list and picsTip. uploadNotice reads these
 * fields, so every upload must finish before it runs. broadcastClassCircle(boolean) ends each
 * started job by writing the outcome to the local database and sending broadcasts.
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
import com.selmelia.jalvilio.android.db.GroupShareDaoAdapter;
import com.selmelia.jalvilio.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.GroupShare;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class NewShareService extends IntentService{

    /**
     * Used as the worker thread name through super(TAG) and as the log tag.
     */
    public final static String TAG = NewShareService.class.getSimpleName();

    /**
     * Extra key for the Serializable LoginedUser; onHandleIntent dereferences it without a null
     * check, so a caller must always supply it.
     */
    public final static String LOGINED_USER = "loginedUser";

    /**
     * Extra key for the Serializable GroupShare; share.getId() is called at once, so a missing
     * extra throws a NullPointerException.
     */
    public final static String SHARE = "share";

    /**
     * Set again for each intent; IntentService handles intents one at a time, so these fields hold
     * only the current job's state.
     */
    private LoginedUser loginedUser;

    // 分享任务信息
    private GroupShare share;

    // 是否使用云存储
    private boolean isYpy;

    // 存放图片的url数组
    private String[] imageUrls;

    /**
     * Server or cloud path of the uploaded voice file, set by uploadVoice2Wp or by
     * uploadImageOrVoice2Upy with type "voice", and sent as "sounds" for type 1.
     */
    private String retVoicePath;

    /**
     * Path of the uploaded video, set by uploadVideo2Upy or uploadVideo2Wp, and sent as "sounds"
     * for type 8.
     */
    private String videoPath;

    /**
     * Path of the uploaded video thumbnail, set by uploadImage2Upy or by uploadImage2Wp with
     * isNotice false, and sent as "pics" for type 8.
     */
    private String videoThumbnailPath;

    private final FileUploadModel fileUploadModel = new FileUploadModel();

    /**
     * Maps a share id to its uploaded image paths in upload order; uploadNotice joins the list
     * with commas into the "pics" parameter.
     */
    private final ConcurrentHashMap<String, List<String>> shareId2FilePathListMap = new ConcurrentHashMap<String, List<String>>();

    // 首页消息列表数据库
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();

    // 班级圈数据服务
    private final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();

    /**
     * Opened for the current user in each job and read only for the "enable" flag that sets isYpy.
     */
    private NoticeDB noticeDB;

    public NewShareService() {
        super(TAG);
    }

    /**
     * Runs the whole send pipeline synchronously; each outcome that reaches a broadcast goes
     * through broadcastClassCircle(boolean) so the local record and the UI stay in step.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINED_USER);

        share = (GroupShare) intent.getSerializableExtra(SHARE);

        // These fields outlive a single intent, so they are cleared here; otherwise a previous
        // job's voice or video path could be sent with this share.
        retVoicePath = null;
        videoPath = null;
        videoThumbnailPath = null;

        // put replaces any earlier list for the same id, so a resend of a share starts with an
        // empty image list.
        shareId2FilePathListMap.put(share.getId(), new ArrayList<String>());

        noticeDB = new NoticeDB(this, loginedUser.getUserId());

        // This flag picks cloud or server for every upload in this job and becomes storeType "1"
        // or "0" in the final request.
        isYpy = noticeDB.getNoticeState("enable");

        // 拆分图片url
        imageUrls = StringUtils.split(share.getPics(), ",");

        // 本地存储
        saveToLocal();
        // Saved as ING first, the in-memory status is now assumed FAILURE; only a server reply
        // with success "1" changes it to SUCCESS, so every early exit reports failure.
        share.setStatus(ShareStatusEnum.FAILURE.getValue()); // 假设失败

        // Without a network no upload is tried; the failure broadcast writes the FAILURE status to
        // the local record for non-SHARE types.
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort2Ui(this, "发送失败，请先连接Wifi或蜂窝网络");
            broadcastClassCircle(false);
        } else {
            // 敏感词监测
            if (!Validators.isEmpty(share.getWords())) {
                // The check runs only when there is text; a failed result is split into forbidden
                // words (status SENSITIVE) and any other error (its message is shown), and both
                // stop the job before any upload.
                Results result = ForbiddenWordsHttpUtils.queryForbiddenWords(this, loginedUser, share.getWords());

                if (!result.isSuccess()) {
                    if (result.isForbidden()) {
                        LogUtils.error(TAG, "发现敏感词");

                        share.setStatus(ShareStatusEnum.SENSITIVE.getValue());
                        // 敏感词提醒
                        ToastUtils.displayTextShort2Ui(this, "文字中含有敏感词，禁止发送");
                        broadcastClassCircle(false);

                        return;
                    } else {
                        ToastUtils.displayTextShort2Ui(this, result.getMessage());
                        broadcastClassCircle(false);

                        return;
                    }
                }
            }

            // Starts false so a type that is never assigned a result stays false; only types 1 and
            // 8 use it.
            boolean isSuccess = false;

            // Type 1 uploads images and then voice; types 6 and 9 have no files and go straight to
            // uploadNotice; type 8 uploads the thumbnail and the video; any other type ends here
            // with no request and no broadcast.
            switch (share.getShareType()) {
                case 1: // 班级通知
                    isSuccess = dealImage();

                    if (isSuccess) {
                        // isSuccess is already true at this point, so the &= acts as a plain
                        // assignment; the voice upload runs only after all images have succeeded.
                        isSuccess &= dealVoice();

                        if (isSuccess) {
                            uploadNotice();
                        } else {
                            broadcastClassCircle(false);
                        }
                    } else {
                        broadcastClassCircle(false);
                    }

                    break;
                case 6: // 分享文档
                    uploadNotice();

                    break;
                case 8: // 视频
                    isSuccess = dealVideo();

                    if (isSuccess) {
                        uploadNotice();
                    } else {
                        broadcastClassCircle(false);
                    }

                    break;
                case 9: // 投票
                    uploadNotice();

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * For every type except SHARE, the share is recorded before any upload with status ING and the
     * current time, and a change broadcast lets the list show it as sending; SHARE posts are
     * stored only after success, in broadcastClassCircle(boolean).
     */
    private void saveToLocal() {
        if (share.getShareType() != ShareTypeEnum.SHARE.getValue()) {
            // 存储正在发送中的数据
            share.setStatus(ShareStatusEnum.ING.getValue());

            share.setCreationTime(new Date().getTime());
            share.setSendTime(new Date().getTime());

            groupShareDao.addShareDataIfNotExists(share, loginedUser.getUserId(), share.getType());
            broadcastClassCircle();
        }
    }

    /**
     * 是否还需要发布
     *
     * @return
     */
    private boolean dealImage() {
        // Returns true when there are no images. On the cloud path, several images are each cut
        // into "s" and "l" variants (at most the first nine), and a single image is cut into "m"
        // and "l"; on the server path the original files are uploaded, also at most nine.
        boolean isSuccess = true;

        if (!Validators.isEmpty(imageUrls)) {
            if (isYpy) {
                // 上传云端
                if (imageUrls.length > 1) {
                    // Counted before the check, so the tenth pass breaks; with 12 images, images 1
                    // to 9 are processed.
                    int processed = 0;

                    for (String imageUrl : imageUrls) {
                        processed++;

                        if (processed > 9) {
                            break;
                        }

                        // A fresh id per image keeps its variants together, e.g. CLASS_IMAGE_PATH
                        // + id + "/s" and "/l" locally, and one folder per image in the cloud.
                        String uuId = UUIDUtils.createId();
                        // HashMap order is unspecified, so "s" and "l" may upload in either order;
                        // only the "s" upload is recorded, so the order does not change the
                        // result.
                        Map<String, String> filePathMap = new HashMap<String, String>();
                        filePathMap.put("s", Constants.CLASS_IMAGE_PATH + uuId + "/s");
                        filePathMap.put("l", Constants.CLASS_IMAGE_PATH + uuId + "/l");

                        try {
                            // Any Throwable from cutting aborts the whole share with a toast; the
                            // files named in the map are then uploaded from those local paths.
                            ImageCuttingUtils.cutSmallImage(this, Uri.parse("file://" + imageUrl), filePathMap);
                        } catch (Throwable e) {
                            LogUtils.error("error.out", e.getMessage(), e);
                            ToastUtils.displayTextShort2Ui(this, "图片处理出错啦，请重试");

                            return false;
                        }

                        for (String key : filePathMap.keySet()) {
                            String localFilePath = filePathMap.get(key);
                            // The first failed variant returns false at once; paths already added
                            // to the image list stay there, but uploadNotice is not reached for
                            // this job.
                            isSuccess &= uploadImageOrVoice2Upy(localFilePath, uuId, key, "image");

                            if (!isSuccess) {
                                return false;
                            }
                        }
                    }
                } else {
                    // A single image uses the "m" variant instead of "s"; uploadImageOrVoice2Upy
                    // records "m" and "s" the same way.
                    String uuId = UUIDUtils.createId();
                    Map<String, String> filePathMap = new HashMap<String, String>();
                    filePathMap.put("m", Constants.CLASS_IMAGE_PATH + uuId + "/m");
                    filePathMap.put("l", Constants.CLASS_IMAGE_PATH + uuId + "/l");

                    try {
                        ImageCuttingUtils.cutingMiddleImage(this, Uri.parse("file://" + imageUrls[0]), filePathMap);
                    } catch (Throwable e) {
                        LogUtils.error("error.out", e.getMessage(), e);
                        ToastUtils.displayTextShort2Ui(this, "图片处理出错啦，请重试");

                        return false;
                    }

                    for (String key : filePathMap.keySet()) {
                        String localFilePath = filePathMap.get(key);
                        isSuccess &= uploadImageOrVoice2Upy(localFilePath, uuId, key, "image");

                        if (!isSuccess) {
                            return false;
                        }
                    }
                }
            } else {
                // 上传到网盘
                isSuccess = uploadImage2Wp(imageUrls);
            }
        }

        return isSuccess;
    }

    /**
     * Returns true when there is no voice. The cloud upload passes an empty key and type "voice",
     * so the file is saved as a fresh id plus ".amr" and its path lands in retVoicePath.
     */
    private boolean dealVoice() {
        boolean isSuccess = true;

        if (!Validators.isEmpty(share.getSounds())) {
            if (isYpy) {
                // 上传云端
                isSuccess = uploadImageOrVoice2Upy(share.getSounds(), UUIDUtils.createId(), "", "voice");
            } else {
                // 上传到网盘
                isSuccess = uploadVoice2Wp();
            }
        }

        return isSuccess;
    }

    /**
     * 处理视频
     *
     * @return
     */
    private boolean dealVideo() {
        // For a video share, pics holds the local thumbnail path and sounds holds the local video
        // path; the thumbnail is uploaded first and the method returns at the first failure, so
        // the video is sent only after the thumbnail succeeds.
        boolean isSuccess = true;

        if (!Validators.isEmpty(share.getPics())) {
            if (isYpy) {
                // 上传云端
                String path = share.getPics();
                // The cloud name reuses the local file name without its extension, e.g.
                // "/dir/clip01.jpg" gives "clip01.jpg" and then "clip01", saved as
                // ".../clip01/m.jpg"; a path with no "/" or no "." gives an empty prefix, which is
                // replaced by a fresh id.
                int index = path.lastIndexOf("/");
                String videoThumbnailName = "";

                if (index != -1) {
                    videoThumbnailName = path.substring(index + 1);
                }

                index = videoThumbnailName.lastIndexOf(".");
                String prefix = "";

                if (index != -1) {
                    prefix = videoThumbnailName.substring(0, index);
                }

                String thumbnailPath = share.getPics();

                if (prefix.equals("")) {
                    prefix = UUIDUtils.createId();
                }

                isSuccess = uploadImage2Upy(thumbnailPath, prefix);

                if (!isSuccess) {
                    return isSuccess;
                }
            } else {
                // 上传到网盘
                isSuccess = uploadImage2Wp(share.getPics(), false);

                if (!isSuccess) {
                    return isSuccess;
                }
            }
        }

        if (!Validators.isEmpty(share.getSounds())) {
            if (isYpy) {
                // 上传云端
                String path = share.getSounds();
                // Same name derivation as the thumbnail, e.g. "/dir/v.mp4" becomes "v" and is
                // saved as "v.mp4" under the dated folder.
                int index = path.lastIndexOf("/");
                String videoName = "";

                if (index != -1) {
                    videoName = path.substring(index + 1);
                }

                index = videoName.lastIndexOf(".");
                String prefix = "";

                if (index != -1) {
                    prefix = videoName.substring(0, index);
                }

                // This local variable hides the field of the same name; the field is set inside
                // uploadVideo2Upy.
                String videoPath = share.getSounds();

                if (prefix.equals("")) {
                    prefix = UUIDUtils.createId();
                }

                isSuccess = uploadVideo2Upy(videoPath, prefix);

                if (!isSuccess) {
                    return isSuccess;
                }
            } else {
                // 上传到网盘
                isSuccess = uploadVideo2Wp();

                if (!isSuccess) {
                    return isSuccess;
                }
            }
        }

        return isSuccess;
    }

    /**
     * 班级通知，班级圈通知
     */
    private void uploadNotice() {
        // Default endpoint for every type; case 6 replaces it with the document share endpoint.
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/group/sendGroupNotice.htm";
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("id", share.getId());
        paramsMap.put("groupId", share.getGroupId());
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("senderName", loginedUser.getNickName());

        if (!Validators.isEmpty(share.getWords())) {
            paramsMap.put("words", share.getWords());
        }

        paramsMap.put("shareType", String.valueOf(share.getShareType()));
        paramsMap.put("timeLength", String.valueOf(share.getTimeLength()));
        // Tells the server which storage the uploaded paths belong to: "1" for cloud, "0" for
        // server.
        paramsMap.put("storeType", isYpy ? "1" : "0");
        paramsMap.put("signSwitch", String.valueOf(share.getSignSwitch()));
        paramsMap.put("ticket", loginedUser.getTicket());

        switch (share.getShareType()) {
            case 1: // 班级通知
                paramsMap.put("isUrgentMsg", share.getUrgent());

                // Joins the recorded paths, e.g. ["p1","p2"] becomes "p1,p2"; an empty list joins
                // to "" and the parameter is left out.
                if (shareId2FilePathListMap.get(share.getId()) != null && !Validators.isEmpty(StringUtils.join(shareId2FilePathListMap.get(share.getId()).iterator(), ","))) {
                    paramsMap.put("pics", StringUtils.join(shareId2FilePathListMap.get(share.getId()).iterator(), ","));
                }

                // On the cloud path picsTip was overwritten by each recorded image, so it holds
                // the tips of the last "s" or "m" uploaded; on the server path it keeps the value
                // that came with the intent.
                if (!Validators.isEmpty(share.getPicsTip())) {
                    paramsMap.put("picsTip", share.getPicsTip());
                }

                if (!Validators.isEmpty(retVoicePath)) {
                    paramsMap.put("sounds", retVoicePath);
                }

                paramsMap.put("sendType", String.valueOf(share.getSendType()));

                // sendTime is sent only when sendType is 1; other send types leave the time to the
                // server.
                if (share.getSendType() == 1) {
                    paramsMap.put("sendTime", String.valueOf(share.getSendTime()));
                }

                break;
            case 6: // 分享文档
                url = loginedUser.getWebsiteConfig().getEtohUrl() + "/usershare/share.htm";

                if (!Validators.isEmpty(share.getDocId())) {
                    paramsMap.put("docs", share.getDocId());
                    paramsMap.put("title", share.getDocName());
                }

                // The current time in milliseconds is sent as "salt" only for document shares.
                paramsMap.put("salt", String.valueOf(new Date().getTime()));
                break;
            case 8: // 视频
                if (!Validators.isEmpty(videoThumbnailPath)) {
                    paramsMap.put("pics", videoThumbnailPath);
                }

                if (!Validators.isEmpty(share.getPicsTip())) {
                    paramsMap.put("picsTip", share.getPicsTip());
                }

                if (!Validators.isEmpty(videoPath)) {
                    paramsMap.put("sounds", videoPath);
                }

                break;
            case 9: // 投票
                paramsMap.put("optionContent", share.getVoteText());
                break;
            default:
                break;
        }

        try {
            // The ticket is sent both as a form parameter and as a separate argument to the HTTP
            // helper.
            String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());

            LogUtils.debug("debug.out", ret);

            // An empty reply leaves the status at FAILURE, and the broadcast below reports
            // failure.
            if (StringUtils.isEmpty(ret)) {
                LogUtils.error("error.out", "分享数据上传失败，原因：服务器返回数据空");
                ToastUtils.displayTextShort2Ui(this, "服务器返回错误");
            } else {
                JSONObject obj = new JSONObject(ret);

                // Only the string "1" in "success" counts; getString throws if the key is missing,
                // and the catch below then leaves the status at FAILURE.
                if ("1".equals(obj.getString("success"))) {
                    share.setStatus(ShareStatusEnum.SUCCESS.getValue());
                    // Only document shares get a toast on success; other types rely on the
                    // broadcasts.
                    if (share.getShareType() == ShareTypeEnum.DOC.getValue()) {
                        ToastUtils.displayTextShort2Ui(this, "分享成功");
                    }
                } else {
                    LogUtils.error("error.out", "服务返回失败");
                    if (share.getShareType() == ShareTypeEnum.DOC.getValue()) {
                        ToastUtils.displayTextShort2Ui(this, "分享失败");
                    } else {
                        if (!Validators.isEmpty(JsonUtils.getString(obj, "message"))) {
                            ToastUtils.displayTextShort2Ui(this, JsonUtils.getString(obj, "message"));
                        }
                    }
                }
            }
        } catch (Throwable e) {
            // Network and JSON errors are only logged, with no toast, and the failure still
            // reaches the broadcast below.
            LogUtils.error("error.out", e.getMessage(), e);
        }

        broadcastClassCircle(share.getStatus() == ShareStatusEnum.SUCCESS.getValue());
    }

    /**
     * 发送广播通知班级圈刷新数据
     */
    private void broadcastClassCircle() {
        // The share travels as an extra, so receivers see its current status and times.
        Intent intent = new Intent("class.circle.share.change");
        intent.putExtra("groupShare", share);

        sendBroadcast(intent);
    }

    /**
     * A failure always sends "clazz.write.notice.failed". A SHARE post is stored only on success,
     * with fresh times, and followed by "clazz.write.notice.success". Other types were stored as
     * ING earlier, so their status, times and data are updated in place on either outcome; e.g. a
     * failed SHARE post sends only the failed broadcast and writes nothing.
     */
    private void broadcastClassCircle(boolean isSuccess) {
        if (!isSuccess) {
            Intent intent = new Intent("clazz.write.notice.failed");
            sendBroadcast(intent);
        }

        if (isSuccess || share.getShareType() != ShareTypeEnum.SHARE.getValue()) {
            if (share.getShareType() == ShareTypeEnum.SHARE.getValue()) {
                share.setCreationTime(new Date().getTime());

                // sendType 0 takes the current time as the send time; other send types keep the
                // time already set on the share.
                if (share.getSendType() == 0) {
                    share.setSendTime(new Date().getTime());
                }

                groupShareDao.addShareDataIfNotExists(share, loginedUser.getUserId(), share.getType());

                // With sendType 0 the home-page preview is updated now; other send types skip it
                // here.
                if (share.getSendType() == 0) {
                    updateLatestMsg();
                }

                broadcastClassCircle();

                Intent intent = new Intent("clazz.write.notice.success");
                sendBroadcast(intent);
            } else {
                // The status, both times and the data are written in that order for the record
                // saved by saveToLocal.
                groupShareDao.modifyShareStatusMayBatch(share.getStatus(), share.getId(), loginedUser.getUserId(), share.getType());
                groupShareDao.modifyCreationTimeBatch(share.getId(), loginedUser.getUserId(), share.getType());
                groupShareDao.modifySendTimeBatch(share.getId(), loginedUser.getUserId(), share.getType());
                groupShareDao.modifyShareDataBatch(share, loginedUser.getUserId(), share.getType());

                if (isSuccess) {
                    updateLatestMsg();
                }

                broadcastClassCircle();
            }
        }
    }

    /**
     * Builds a preview as nickname + ":" + a tag or the text, e.g. nickname "N" with a type 1
     * share that has pictures gives "N:[图片]". Pictures win over voice, and voice wins over text.
     */
    private void updateLatestMsg() {
        String content = loginedUser.getNickName() + ":";

        switch (share.getShareType()) {
            case 1:
                if (!Validators.isEmpty(share.getPics())) {
                    content += "[图片]";
                } else if (!Validators.isEmpty(share.getSounds())) {
                    content += "[语音]";
                } else {
                    content += share.getWords();
                }
                break;
            case 6:
                if (!Validators.isEmpty(share.getDocId())) {
                    content += "[文档]" + share.getDocName();
                } else {
                    content += share.getWords();
                }
                break;
            case 8:
                if (!Validators.isEmpty(share.getSounds())) {
                    content += "[视频]";
                } else {
                    content += share.getWords();
                }
                break;
            case 9:
                if (share.getVote() != null && share.getVote().getOptionList() != null && !Validators.isEmpty(share.getVote().getOptionList())) {
                    content += "[投票]" + share.getWords();
                } else {
                    content += share.getWords();
                }
                break;
            default:
                break;
        }

        // groupId may list several ids separated by commas; each group's home-page row gets the
        // same time and preview.
        String[] groupIds = StringUtils.split(share.getGroupId(), ",");

        for (String id : groupIds) {
            homePageMsgListDaoAdapter.modifyModifyTime(id, NewMsgTypeEnum.BANJIQUAN.getValue(), loginedUser.getUserId(), new Date(), content);
        }

        // Asks listeners to reload the home-page list from local data.
        Intent brocastIntent = new Intent("notification_broadcast");
        brocastIntent.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
        sendBroadcast(brocastIntent);
    }

    /**
     * Posts the voice file to uploadSound.htm and stores the JSON "message" as the path; unlike
     * the video upload, an empty message still counts as success.
     */
    private boolean uploadVoice2Wp() {
        boolean success = false;

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadSound.htm?ticket=" + loginedUser.getTicket();
        String retStr = fileUploadModel.uploadFileToWpSync(url, new File(share.getSounds()));

        if (Validators.isEmpty(retStr)) {
            ToastUtils.displayTextShort(this, "音频上传失败");
        } else {
            LogUtils.debug("debug.out", retStr);

            try {
                JSONObject json = new JSONObject(retStr);
                retVoicePath = json.getString("message");
                success = true;
            } catch (Throwable e) {
                LogUtils.error("error.out", e.getMessage(), e);
                ToastUtils.displayTextShort2Ui(this, "音频上传失败");
            }
        }

        return success;
    }

    /**
     * 上传图片或者语音到云
     *
     * @param localFilePath
     * @param uuId
     * @param key
     * @param type
     * @return
     */
    private boolean uploadImageOrVoice2Upy(String localFilePath, String uuId, String key, String type) {
        // The image save path is "/upload/class/" + DateUtils.getIndexName() + id + "/" + key +
        // ".jpg", e.g. key "s" gives ".../<id>/s.jpg"; voice is saved as id + ".amr". Only "m" and
        // "s" results join the image list and update picsTip, "l" is uploaded but not recorded,
        // and voice sets retVoicePath.
        boolean success = true;

        String saveFilePath = "";

        if (type.equals("image")) {
            // 上传图片
            saveFilePath = "/upload/class/" + DateUtils.getIndexName() + uuId + "/" + key + ".jpg";
        } else {
            // 上传声音
            saveFilePath = "/upload/class/" + DateUtils.getIndexName() + uuId + ".amr";
        }

        Result<String> result = fileUploadModel.uploadFileToUpySync(this, localFilePath, saveFilePath);

        if (result.isSuccess()) {
            // 上传成功
            if (key.equals("m") && type.equals("image")) {
                shareId2FilePathListMap.get(share.getId()).add(result.getValue());
                // 获取到长宽
                share.setPicsTip(ImageUtils.getImageTips(localFilePath));
            } else if (key.equals("s") && type.equals("image")) {
                shareId2FilePathListMap.get(share.getId()).add(result.getValue());
                // 获取到长宽
                share.setPicsTip(ImageUtils.getImageTips(localFilePath));
            } else if (type.equals("voice")) {
                retVoicePath = result.getValue();
            }

            success = true;
        } else {
            // 上传失败
            ToastUtils.displayTextShort2Ui(this, "云上传失败");
            success = false;
        }

        return success;
    }

    /**
     * 上传缩略图到云
     *
     * @param localFilePath
     * @param uuId
     * @return
     */
    private boolean uploadImage2Upy(String localFilePath, String uuId) {
        // Saves the thumbnail as "m.jpg" in a folder named by the given prefix and puts the result
        // in videoThumbnailPath.
        boolean success = true;

        String saveFilePath = "/upload/class/" + DateUtils.getIndexName() + uuId + "/" + "m.jpg";
        Result<String> result = fileUploadModel.uploadFileToUpySync(this, localFilePath, saveFilePath);

        if (result.isSuccess()) {
            // 上传成功
            videoThumbnailPath = result.getValue();

            success = true;
        } else {
            // 上传失败
            ToastUtils.displayTextShort2Ui(this, "云上传视频缩略图失败");
            success = false;
        }

        return success;
    }

    /**
     * 上传视频到云
     *
     * @param localFilePath
     * @param uuId
     * @return
     */
    private boolean uploadVideo2Upy(String localFilePath, String uuId) {
        boolean success = true;

        // Saves the video as prefix + ".mp4" under the dated folder and puts the result in
        // videoPath.
        String saveFilePath = "/upload/class/" + DateUtils.getIndexName() + uuId + ".mp4";
        Result<String> result = fileUploadModel.uploadFileToUpySync(this, localFilePath, saveFilePath);

        if (result.isSuccess()) {
            // 上传成功
            videoPath = result.getValue();

            success = true;
        } else {
            // 上传失败
            ToastUtils.displayTextShort2Ui(this, "云上传视频失败");
            success = false;
        }

        return success;
    }

    /**
     * 上传视频到网盘
     *
     * @return
     */
    private boolean uploadVideo2Wp() {
        // Succeeds only when the reply has a non-empty "message"; an empty reply or an empty
        // message leaves videoPath null and returns false.
        boolean success = false;

        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadSound.htm?ticket=" + loginedUser.getTicket();
        String retStr = fileUploadModel.uploadFileToWpSync(url, new File(share.getSounds()));

        if (Validators.isEmpty(retStr)) {
            ToastUtils.displayTextShort(this, "视频上传服务器失败");
        } else {
            LogUtils.debug("debug.out", retStr);

            try {
                JSONObject json = new JSONObject(retStr);
                String message = json.getString("message");

                if (!Validators.isEmpty(message)) {
                    videoPath = message;
                    success = true;
                }
            } catch (Throwable e) {
                LogUtils.error("error.out", e.getMessage(), e);
                ToastUtils.displayTextShort2Ui(this, "视频上传服务器失败");
            }
        }

        return success;
    }

    /**
     * 上传图片到网盘
     *
     * @param imageUrls
     * @return
     */
    private boolean uploadImage2Wp(String[] imageUrls) {
        // Uploads at most nine images (indexes 0 to 8) in order and stops at the first failure;
        // e.g. with three images and a failure on the second, the first image's path stays in the
        // list and false is returned. An empty array returns true.
        boolean success = true;
        int count = imageUrls.length;

        for (int i = 0; i < count && i <= 8; i++) {
            success = uploadImage2Wp(imageUrls[i], true);

            if (!success) {
                break;
            }
        }

        return success;
    }

    /**
     * 上传图片到网盘
     *
     * @param imageUrl
     * @param isNotice
     * @return
     */
    private boolean uploadImage2Wp(String imageUrl, boolean isNotice) {
        // With isNotice true the returned path is added to the share's image list, otherwise it
        // becomes the video thumbnail path; an empty "message" returns false without a toast.
        boolean success = false;
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadImage.htm?ticket=" + loginedUser.getTicket();
        String retStr = fileUploadModel.uploadFileToWpSync(url, new File(imageUrl));

        LogUtils.debug("debug.out", retStr);

        if (Validators.isEmpty(retStr)) {
            ToastUtils.displayTextShort2Ui(this, "图片上传失败");
            success = false;
        } else {
            try {
                JSONObject json = new JSONObject(retStr);
                String message = json.getString("message");

                if (!Validators.isEmpty(message)) {
                    if (isNotice) {
                        shareId2FilePathListMap.get(share.getId()).add(message);
                    } else {
                        videoThumbnailPath = message;
                    }

                    success = true;
                }
            } catch (Throwable e) {
                LogUtils.error("error.out", e.getMessage(), e);
                ToastUtils.displayTextShort2Ui(this, "图片上传服务返回错误");
                success = false;
            }
        }

        return success;
    }

}
