/*
 * Uploads a picture-and-voice share passed in the intent, submits its record to the server, then
 * broadcasts the share with its final status. The notice state "enable" for the user picks one of
 * two paths. When it is on, the picture is cut into "m" and "l" copies and each file goes through
 * CloudUploadTask, with each success callback starting the next upload. When it is off,
 * uploadImage then uploadVoice post the files directly. Both paths end in uploadHairTew, and every
 * failure branch and the final submit call broadcastLearningCircle, which releases the latch that
 * onHandleIntent waits on, because the per-share state lives in shared fields.
 */
package com.selmelia.jalvilio.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningUserCenterDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageCuttingUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图说上传服务类
 */
public class LearningTewService extends IntentService {

	/**
	 * Also names the IntentService worker thread through super(TAG).
	 */
	private static String TAG = LearningTewService.class.getSimpleName();

	/**
	 * Local paths of the cut picture copies, keyed "m" and "l"; uploadHairTew reads the size of
	 * the "m" file whenever the map has entries.
	 */
	private Map<String, String> filePathMap = new HashMap<String, String>();

	/**
	 * The share in progress; upload callbacks replace its local pics and sounds paths with
	 * uploaded locations before the submit.
	 */
	private LearningCircle learningCircle;

	private LoginedUser loginedUser;

	private LearningUserCenterDao learningUserCenterDao = DBManager.getLearningUserCenterDao();

	private NoticeDB noticeDB;

	/**
	 * Besides choosing the upload path, this flag decides which learningCircle fields and which
	 * storeType uploadHairTew sends.
	 */
	private boolean isYpy;

	/**
	 * Counted down by the share's broadcast, its last step; the next intent is handled only then,
	 * since the fields above belong to the share in progress.
	 */
	private CountDownLatch shareDone;

	public LearningTewService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A fresh latch for each intent, since a latch that has reached zero cannot be reused.
		shareDone = new CountDownLatch(1);
		learningCircle = (LearningCircle) intent.getSerializableExtra("learningCircle");
		// Preset to failure so any broadcast before the server confirms reports failure; only
		// uploadHairTew sets SUCCESS.
		learningCircle.setStatus(ShareStatusEnum.FAILURE.getValue());
		// Both a picture and a sound are required; this exit broadcasts before loginedUser is
		// read.
		if (Validators.isEmpty(learningCircle.getPics())
				|| Validators.isEmpty(learningCircle.getSounds())) {
			ToastUtils.displayTextShort2Ui(this, "图说数据丢失");
			broadcastLearningCircle();
			return;
		}

		loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
		noticeDB = new NoticeDB(this, loginedUser.getUserId());
		isYpy = noticeDB.getNoticeState("enable");
		if (isYpy) {
			// One id groups the remote files, e.g. id X gives .../X/m.jpg, .../X/l.jpg and
			// .../X.amr.
			String fileId = UUIDUtils.createId();
			filePathMap.put("m", Constants.LEARNING_CIRCLE_IMAGE_PATH + fileId + "/m");
			filePathMap.put("l", Constants.LEARNING_CIRCLE_IMAGE_PATH + fileId + "/l");
			try {
				// Receives the local picture as a file URI and the map holding the "m" and "l"
				// target paths.
				ImageCuttingUtils.cutingMiddleImage(this, Uri.parse("file://"
						+ learningCircle.getPics()), filePathMap);
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.displayTextShort2Ui(this, "图片处理异常啦，请重试");
				broadcastLearningCircle();
				return;
			}
			// Starts the chain m, then l, then voice, then uploadHairTew; each step is started by
			// the previous step's success callback.
			upyUpload(filePathMap.get("m"), fileId, "m", "image");
		} else {
			uploadImage();
		}
		// The uploads finish in their callbacks after this point; waiting for them keeps the next
		// share from overwriting this one's fields.
		try {
			// Holds the worker until broadcastLearningCircle counts down; an interrupt is only
			// logged and ends the handling.
			shareDone.await();
		} catch (InterruptedException e) {
			LogUtils.error("error.out", e);
		}
	}

	/**
	 * Builds the remote path from DateUtils.getIndexName(), fileId and key: images become
	 * <fileId>/<key>.jpg, voice becomes <fileId>.amr and ignores key.
	 */
	private void upyUpload(String fileName, final String fileId, final String key,
			final String type) {
		Params params;
		String saveFilePath;
		if (type.equals("image")) {
			params = new Params(fileName);
			saveFilePath = "/upload/study/" + DateUtils.getIndexName() + fileId + "/" + key
					+ ".jpg";
		} else {
			params = new Params(fileName);
			saveFilePath = "/upload/study/" + DateUtils.getIndexName() + fileId + ".amr";
		}
		CloudUploadTask task = new CloudUploadTask(this, false, saveFilePath);
		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				if (type.equals("image")) {
					if (key.equals("m")) {
						// The m result is stored twice: upyun_url plus "/" plus the object in
						// pics, and the bare object in pictures, which is what the submit sends.
						learningCircle
								.setPics(getString(R.string.upyun_url) + "/" + result.getObject());
						learningCircle.setPictures(result.getObject() + "");
						// The l result is not stored; it only moves the chain on to the voice
						// file.
						upyUpload(filePathMap.get("l"), fileId, "l", "image");
					} else if (key.equals("l")) {
						// Still the local sound path here, because sounds is only overwritten
						// after the voice upload succeeds.
						upyUpload(learningCircle.getSounds(), fileId, "", "voice");
					}
				} else {
					learningCircle
							.setSounds(getString(R.string.upyun_url) + "/" + result.getObject());
					learningCircle.setSoundVoices(result.getObject() + "");
					uploadHairTew();
				}
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// The toast names which kind failed, and the broadcast carries the preset failure
				// status.
				ToastUtils.displayTextShort2Ui(LearningTewService.this, (type.equals("image") ? "图片"
						: "音频") + "云上传失败");
				broadcastLearningCircle();
			}
		});
		task.execute(params);
	}

	private void uploadImage() {
		// The ticket goes in the query string here, not in a form field.
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadImage.htm?ticket="
				+ loginedUser.getTicket();
		HttpUtils.uploadFile(url, new File(learningCircle.getPics()), new RequestCallBack<String>() {
			@Override
			public void onSuccess(String retStr) {
				LogUtils.debug("debug.out", retStr);
				JSONObject retObj;
				try {
					retObj = new JSONObject(retStr);
					// The server's "message" replaces the local path; a missing field or non-JSON
					// reply lands in the catch below.
					learningCircle.setPics(retObj.getString("message"));
					// The voice is sent only after the picture succeeds.
					uploadVoice();
				} catch (Exception e) {
					ToastUtils.displayTextShort2Ui(LearningTewService.this, "图片上传异常");
					LogUtils.error("error.out", e);
					broadcastLearningCircle();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtils.displayTextShort2Ui(LearningTewService.this, "图片上传失败");
				broadcastLearningCircle();
			}
		});
	}

	private void uploadVoice() {
		String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/uploadSound.htm?ticket="
				+ loginedUser.getTicket();
		HttpUtils.uploadFile(url, new File(learningCircle.getSounds()), new RequestCallBack<String>() {
			@Override
			public void onSuccess(String retStr) {
				LogUtils.debug("debug.out", retStr);
				JSONObject retObj;
				try {
					retObj = new JSONObject(retStr);
					// Same handling as the picture: "message" becomes the sounds value, then the
					// submit follows.
					learningCircle.setSounds(retObj.getString("message"));
					uploadHairTew();
				} catch (Exception e) {
					ToastUtils.displayTextShort2Ui(LearningTewService.this, "音频上传异常");
					LogUtils.error("error.out", e);
					broadcastLearningCircle();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				ToastUtils.displayTextShort2Ui(LearningTewService.this, "音频上传失败");
				broadcastLearningCircle();
			}
		});
	}

	/**
	 * Records the "m" copy's size, then posts the share form on a separate thread and broadcasts
	 * the outcome.
	 */
	private void uploadHairTew() {
		if (filePathMap.size() > 0) {
			String fileName = filePathMap.get("m");
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Reads only the image bounds, without pixel data; a 640x480 file gives picsTip
			// "640,480".
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, option);
			learningCircle.setPicsTip(option.outWidth + "," + option.outHeight);
		}

		Thread t = new Thread() {
			@Override
			public void run() {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("id", learningCircle.getId());
				paramsMap.put("userId", loginedUser.getUserId());
				paramsMap.put("words", learningCircle.getWords());
				// The cloud path sends the bare object names, and the direct path sends the
				// server-returned message values.
				paramsMap.put("pics", isYpy ? learningCircle.getPictures() : learningCircle.getPics());
				paramsMap.put("picsTip", learningCircle.getPicsTip());
				paramsMap.put("sounds", isYpy ? learningCircle.getSoundVoices() : learningCircle.getSounds());
				paramsMap.put("timeLength", learningCircle.getTimeLength() + "");
				paramsMap.put("shareType", learningCircle.getShareType() + "");
				paramsMap.put("storeType", isYpy ? "1" : "0");
				// The submit time in epoch milliseconds.
				paramsMap.put("creationTime", new Date().getTime() + "");
				paramsMap.put("ticket", loginedUser.getTicket());
				try {
					String call_service = "/usershare/share.htm";
					String url = loginedUser.getWebsiteConfig().getEtohUrl() + call_service;
					String ret = HttpUtils.requestURLPost(url, paramsMap, loginedUser.getTicket());
					// An empty reply leaves the status at FAILURE with no toast.
					if (!StringUtils.isEmpty(ret)) {
						LogUtils.debug("debug.out", ret);
						try {
							JSONObject jsonObj = new JSONObject(ret);
							// Success requires the string "1"; only then is the share saved
							// locally through the DAO.
							if ("1".equals(jsonObj.getString("success"))) {
								learningCircle.setStatus(ShareStatusEnum.SUCCESS.getValue());
								learningUserCenterDao.addLearningUserCenter(learningCircle);
							}
						} catch (JSONException e) {
							LogUtils.error("error.out", e);
							ToastUtils.displayTextShort2Ui(LearningTewService.this, "提交图说数据返回错误");
						}
					}
				} catch (Exception e) {
					ToastUtils.displayTextShort2Ui(LearningTewService.this, "提交图说数据错误");
					LogUtils.error("error.out", e);
				}
				// Runs after success, JSON errors and request errors alike, so the latch is
				// released either way.
				broadcastLearningCircle();
			}
		};
		t.setName("LTService");
		t.start();
	}

	/**
	 * Sends the share with whatever status it has and releases onHandleIntent's wait.
	 */
	private void broadcastLearningCircle() {
		Intent changeIntent = new Intent("learning.circle.share.change");
		changeIntent.putExtra("learningCircle", learningCircle);
		sendBroadcast(changeIntent);
		shareDone.countDown();
	}

}
