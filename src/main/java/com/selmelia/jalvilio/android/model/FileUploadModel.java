/*
 * Uploads a local file either to the UpYun storage service or by HTTP POST to a given URL,
 * blocking the calling thread until the upload ends. The UpYun path reads the API secret from a
 * NoticeDB store named "upYun" and signs an upload policy with it. It reports the outcome as a
 * Result. The URL path returns the raw response string, or null.
 */
package com.selmelia.jalvilio.android.model;

import android.content.Context;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunUtils;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.http.AnHttpUtils;
import com.selmelia.andframe.bigapple.http.client.RequestParams;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.io.File;

public class FileUploadModel {

	/**
	 * 文件上传到又拍云 ====同步方法，调用时请注意放到子线程中
	 * @param context
	 * @param filePathSD
     * @param savePath
	 * @return
	 */
	public Result<String> uploadFileToUpySync(Context context, String filePathSD, String savePath) {
		try {
			// With no network, this fails at once and writes nothing to the log file.
			if (!ContextUtils.hasNetwork(context)) {
				return new Result<String>(false, null);
			} else {
				NoticeDB noticeDB = new NoticeDB(context, "upYun");
				String apiKey = noticeDB.getStringValue("apiSecret");
				String bucket = "weikefile";
				String SAVE_KEY = savePath;
				// The expiry is in Unix seconds, 50000 s (about 13.9 hours) ahead; for example, a
				// clock of 1,000,000,000 ms gives 1,000,000 + 50000 = 1,050,000.
				long EXPIRATION = (System.currentTimeMillis()/1000) + 50000;
				String policy = UpYunUtils.makePolicy(SAVE_KEY, EXPIRATION, bucket);
				String signature = UpYunUtils.signature(policy + "&" + apiKey);
				String resUrl = Uploader.upload(policy, signature, bucket, filePathSD);
				// On success, the returned URL is passed as both values after the success flag.
				return new Result<String>(true, resUrl, resUrl);
			}
		} catch (Exception ex) {
			// Any exception from the secret lookup, signing or upload is logged with the save path
			// and exception text, then reported as an unsuccessful Result.
			StringBuilder sb = new StringBuilder();
			sb.append("UPYUN:");
			sb.append(savePath).append("\n");
			sb.append(ex.toString());
			//写到sd卡
			File tmpFile = new File(Constants.LOG_OUT_PATH);
			// Creates the log directory first so that the log write has a place to go.
			if(!tmpFile.exists()) {
				tmpFile.mkdirs();
			}
			FileUtils.writeLogcat(sb.toString(), Constants.LOG_OUT_PATH + "respLog.log", context);
			return new Result<String>(false, null);
		}
	}
	
	
	/**
	 * 文件上传到内网 =====同步方法，调用时请注意放到子线程中
	 * @param url
	 * @param uploadFile
	 * @return
	 */
	public String uploadFileToWpSync(String url, File uploadFile) {
		RequestParams params = new RequestParams();
		String responseStr = null;
		// A null or nonexistent file returns null without sending a request, so callers get null
		// both here and when the post fails.
		if(uploadFile == null || !uploadFile.exists()) {
			return responseStr;
		}
		try {
			// 设置请求参数
			params.put("fileItems", uploadFile);
			AnHttpUtils anHttpUtils = new AnHttpUtils();
			responseStr = (String) anHttpUtils.postSync(url, params);
		} catch (Exception e) {
			LogUtils.error("error.out", e.getMessage(), e);
		}
		return responseStr;
	}
	
}
