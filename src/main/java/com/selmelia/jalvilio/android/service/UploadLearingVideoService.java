/*
 * Runs one learning-circle share per intent on the IntentService worker thread. It reads the user
 * and the share from the intent, checks the network and the text, uploads the picture and then the
 * video, and finally posts the share record. The upload helpers store the resulting paths in
 * videoPath, videoThumbnailPath and learningCircle, which uploadVideo then reads to build the POST
 * parameters, so they must run first. The isYpy flag, read from NoticeDB for each intent, picks
 * between the uploadFileToUpySync and uploadFileToWpSync routes. Each early return, the catch
 * block and the end of uploadVideo broadcast the circle with its final status.
 */
package com.selmelia.jalvilio.android.service;

import android.app.IntentService;
import android.content.Intent;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningUserCenterDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.model.FileUploadModel;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadLearingVideoService extends IntentService {
	public static final String TAG = UploadLearingVideoService.class.getSimpleName();
	/**
	 * Extra keys: LOGINEDUSER carries a LoginedUser and SHARE a LearningCircle, both read as
	 * Serializable; onHandleIntent casts and uses both without null checks, so callers must set
	 * both.
	 */
	public final static String LOGINEDUSER = "loginedUser";
	public final static String SHARE = "share";
	private final FileUploadModel fileUploadModel = new FileUploadModel();
	/**
	 * Server paths written by the upload helpers; videoPath is sent as sounds only when non-empty.
	 */
	private String videoPath;
	private String videoThumbnailPath;
	private LoginedUser loginedUser;
	/**
	 * Holds NoticeDB's enable state for the user; it selects the upload route and is sent as
	 * storeType 1 or 0.
	 */
	private boolean isYpy;

	private LearningUserCenterDao learningUserCenterDao;
	private LearningCircle learningCircle;

	public UploadLearingVideoService() {
		super("UploadLearingVideoService");
		// The DAO is fetched once per service instance and used only after a successful share.
		learningUserCenterDao = DBManager.getLearningUserCenterDao();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		loginedUser = (LoginedUser) intent.getSerializableExtra(LOGINEDUSER);
		NoticeDB noticeDB = new NoticeDB(this, loginedUser.getUserId());
		isYpy = noticeDB.getNoticeState("enable");
		learningCircle = (LearningCircle) intent.getSerializableExtra(SHARE);
		// Status starts as FAILURE so that any broadcast before the share succeeds reports a
		// failure; only a reply of "1" from the share endpoint changes it to SUCCESS.
		learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());

		// 检查网络状态
		if (!ContextUtils.hasNetwork(this)) {
			ToastUtils.displayTextShort2Ui(this, "发送失败，请先连接Wifi或蜂窝网络");
			broadcastLearningCircle();
			return;
		}

		// The forbidden-words check runs only for non-empty text. A failed result marked forbidden
		// sets SENSITIVE; any other failure keeps FAILURE and shows the server's message.
		if (!Validators.isEmpty(learningCircle.getWords())) {
			// 检测文字是否包含敏感词汇
			Results result = ForbiddenWordsHttpUtils.queryForbiddenWords(this, loginedUser, learningCircle.getWords());
			if (!result.isSuccess()) {
				if (result.isForbidden()) {
					LogUtils.error(TAG, "发现敏感词");
					learningCircle.setStatus(ShareStatusEnum.SENSITIVE.getValue());
					ToastUtils.displayTextShort2Ui(this, "文字中含有敏感词，禁止发送");
					broadcastLearningCircle();
					return;
				} else {
					ToastUtils.displayTextShort2Ui(this, result.getMessage());
					broadcastLearningCircle();
					return;
				}
			}
		}

		// The picture is uploaded before the video and the share is posted last, because
		// uploadVideo reads the paths these uploads store; a failed upload returns early after
		// broadcasting.
		try {

			// 上传图片
			if (!Validators.isEmpty(learningCircle.getPics())) {
				if (isYpy) {
					String pic = learningCircle.getPics();
					// The remote name is the local file's base name: for a path ending in
					// /clip.jpg, fileName is clip.jpg and fName is clip. A path with no slash, or
					// a name with no dot, leaves fName empty, and a fresh id from UUIDUtils is
					// used instead.
					int index = pic.lastIndexOf("/");
					String fileName = "";
					if (index != -1) {
						fileName = pic.substring(index + 1);
					}

					index = fileName.lastIndexOf(".");
					String fName = "";
					if (index != -1) {
						fName = fileName.substring(0, index);
					}

					if (!uploadImage2Upy(learningCircle.getPics(), fName.equals("") ? UUIDUtils.createId() : fName)) {
						learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());
						broadcastLearningCircle();
						return;
					}
				} else {
					if (!uploadImage2Wp()) {
						learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());
						broadcastLearningCircle();
						return;
					}
				}
			}

			// 上传视频
			if (!Validators.isEmpty(learningCircle.getSounds())) {
				if (isYpy) {
					// Same name derivation as for the picture, applied to the video path held in
					// sounds.
					String pic = learningCircle.getSounds();
					int index = pic.lastIndexOf("/");
					String fileName = "";
					if (index != -1) {
						fileName = pic.substring(index + 1);
					}

					index = fileName.lastIndexOf(".");
					String fName = "";
					if (index != -1) {
						fName = fileName.substring(0, index);
					}
					if (!uploadVideo2Upy(learningCircle.getSounds(), fName.equals("") ? UUIDUtils.createId() : fName)) {
						learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());
						broadcastLearningCircle();
						return;
					}
				} else {
					if (!uploadVideo2Wp()) {
						learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());
						broadcastLearningCircle();
						return;
					}
				}
			}

			// 上传分享
			uploadVideo();
		} catch (Throwable e) {
			// Any throwable from the uploads, runtime errors included, is logged and turned into a
			// FAILURE broadcast.
			LogUtils.error("error.out", e.getMessage(), e);

			learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());
			broadcastLearningCircle();
		}
	}

	/*******
	 * 上传图片到又拍云
	 * 
	 * @param localFilePath
	 * @param uuId
	 */
	private boolean uploadImage2Upy(String localFilePath, String uuId) {
		boolean success = false;
		// The remote key is the prefix from DateUtils.getIndexName plus uuId, with m.jpg under it,
		// so uuId clip gives /upload/study/<prefix>clip/m.jpg.
		String saveFilePath = "/upload/study/" + DateUtils.getIndexName() + uuId + "/m.jpg";
		Result<String> result = this.fileUploadModel.uploadFileToUpySync(this, localFilePath, saveFilePath);
		if (result.isSuccess()) {
			// On success the returned path replaces the local picture path: pics gets the media
			// host prefix and pictures keeps the bare path, which uploadVideo sends as pics.
			this.videoThumbnailPath = result.getValue();
			this.learningCircle.setPics("http://media-host.example/" + this.videoThumbnailPath);
			this.learningCircle.setPictures(this.videoThumbnailPath);
			success = true;
		} else {
			ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "云上传视频缩略图失败");
		}
		return success;
	}

	/******
	 * 上传视频到又拍云
	 * 
	 * @param localFilePath
	 * @param uuId
	 */
	private boolean uploadVideo2Upy(String localFilePath, final String uuId) {
		boolean success = false;
		// The video key uses the same prefix plus uuId with an .mp4 suffix, so clip becomes
		// /upload/study/<prefix>clip.mp4.
		String saveFilePath = "/upload/study/" + DateUtils.getIndexName() + uuId + ".mp4";
		// 上传到又拍云
		Result<String> result = this.fileUploadModel.uploadFileToUpySync(this, localFilePath, saveFilePath);
		if (result.isSuccess()) {
			this.videoPath = result.getValue();
			success = true;
		} else {
			ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "云上传视频失败");
		}
		return success;
	}

	/*******
	 * 上传图片到服务器
	 */
	private boolean uploadImage2Wp() {
		boolean success = false;
		// The login ticket goes into the query string of the upload URL built from the website
		// config.
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadImage.htm?ticket=" + loginedUser.getTicket();
		String imagePath = fileUploadModel.uploadFileToWpSync(url, new File(learningCircle.getPics()));
		LogUtils.debug("debug.out", imagePath);
		if (Validators.isEmpty(imagePath)) {
			ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "图片上传服务器失败");
		} else {
			try {
				// The reply must be JSON whose message field holds the stored path. A missing
				// field or a non-JSON body throws and is caught below, while an empty message just
				// returns false without a toast.
				JSONObject obj = new JSONObject(imagePath);
				String message = obj.getString("message");
				if (!Validators.isEmpty(message)) {
					videoThumbnailPath = message;
					// On this route pics and pictures both get the bare server path.
					this.learningCircle.setPics(videoThumbnailPath);
					this.learningCircle.setPictures(this.videoThumbnailPath);
					success = true;
				}
			} catch (Throwable e) {
				LogUtils.error("error.out", e.getMessage(), e);
				ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "图片上传服务器错误");
			}
		}
		return success;
	}

	/*******
	 * 上传视频到服务器
	 */
	private boolean uploadVideo2Wp() {
		boolean success = false;
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadSound.htm?ticket=" + loginedUser.getTicket();
		String videoPathStr = fileUploadModel.uploadFileToWpSync(url, new File(learningCircle.getSounds()));
		if (Validators.isEmpty(videoPathStr)) {
			ToastUtils.displayTextShort(UploadLearingVideoService.this, "视频上传服务器失败");
		} else {
			LogUtils.debug("debug.out", videoPathStr);
			try {
				// Same reply contract as uploadImage2Wp: the message field becomes videoPath.
				JSONObject obj = new JSONObject(videoPathStr);
				String message = obj.getString("message");
				if (!Validators.isEmpty(message)) {
					videoPath = message;
					success = true;
				}
			} catch (Throwable e) {
				LogUtils.error("error.out", e.getMessage(), e);
				ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "视频上传服务器失败");
			}
		}
		return success;
	}

	/*******
	 * 上传数据
	 */
	private void uploadVideo() {
		// Parameters for the share POST; picsTip and sounds are added only when non-empty, and
		// storeType tells the server which upload route produced the paths.
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("id", this.learningCircle.getId());
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("words", this.learningCircle.getWords());
		paramsMap.put("pics", this.learningCircle.getPictures());
		if (!Validators.isEmpty(this.learningCircle.getPicsTip())) {
			paramsMap.put("picsTip", this.learningCircle.getPicsTip());
		}
		if (!Validators.isEmpty(this.videoPath)) {
			paramsMap.put("sounds", this.videoPath);
		}
		paramsMap.put("timeLength", String.valueOf(this.learningCircle.getTimeLength()));
		paramsMap.put("shareType", String.valueOf(this.learningCircle.getShareType()));
		paramsMap.put("storeType", isYpy ? "1" : "0");
		// creationTime is the current epoch time in milliseconds, as a decimal string.
		paramsMap.put("creationTime", new Date().getTime() + "");
		paramsMap.put("ticket", loginedUser.getTicket());

		try {
			String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/usershare/share.htm", paramsMap, loginedUser.getTicket());
			LogUtils.debug(TAG, "分享返回!" + ret);
			// An empty reply shows no toast and leaves the status at FAILURE; the broadcast below
			// still goes out.
			if (!StringUtils.isEmpty(ret)) {
				try {
					JSONObject jsonObj = new JSONObject(ret);
					String success = jsonObj.getString("success");

					// Only a success value of "1" counts. The circle is then stored through the
					// DAO with SUCCESS status before the broadcast.
					if ("1".equals(success)) {
						this.learningCircle.setStatus(ShareStatusEnum.SUCCESS.getValue());
						this.learningUserCenterDao.addLearningUserCenter(this.learningCircle);
					} else {
						ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "亲，通知提交失败了，请重试一下");
					}
				} catch (JSONException e) {
					LogUtils.error(TAG, "异常!", e);
					ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "提交分享数据返回错误");
				}
			}
		} catch (Exception e) {
			LogUtils.error(TAG, "异常!", e);
			ToastUtils.displayTextShort2Ui(UploadLearingVideoService.this, "提交分享数据错误");
		}
		// Runs on every outcome of the POST, so each attempt that reaches uploadVideo ends with
		// one broadcast.
		broadcastLearningCircle();
	}

	private void broadcastLearningCircle() {
		// 广播分享状态变化
		Intent intent = new Intent("learning.circle.share.change");
		intent.putExtra("learningCircle", learningCircle);
		sendBroadcast(intent);
	}
}
