/*
 * Uploads a local file, given as a path in params[0], to UpYun under saveFilePath. It reads the
 * API secret from NoticeDB "upYun", builds a policy for the weikefile bucket, signs policy&secret,
 * and the upload returns the stored file URL as the success payload. An UpYunException is written
 * to respLog.log under LOG_OUT_PATH and reported as an upload failure. Other exceptions reach
 * AbstractTask.doInBackground, which turns them into the generic connection error.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.content.Context;

import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;
import com.upyun.api.utils.UpYunUtils;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.util.FileUtils;

import java.io.File;

/**
 * 云存储相关异步提交任务
 */
public class CloudUploadTask extends AbstractTask {

    private Context context;

    /**
     * 保存在空间中的路径
     */
    private String saveFilePath;

    public CloudUploadTask(Context context, boolean isShowProgressDialog, String saveFilePath) {
        super(context, isShowProgressDialog);
        this.context = context;
        this.saveFilePath = saveFilePath;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        String fileUrl = (String) params[0].getObject();
        Results results;
        String CloudUrl;
        // 生成签名
        try {
            NoticeDB noticeDB = new NoticeDB(context, "upYun");
            String apiKey = noticeDB.getStringValue("apiSecret");
            String bucket = "weikefile";
            String SAVE_KEY = saveFilePath;
            // The expiry is in epoch seconds plus 50000 seconds; for example, now = 1,000,000 s
            // gives 1,050,000.
            String policy = UpYunUtils.makePolicy(SAVE_KEY, System.currentTimeMillis() / 1000 + 50000, bucket);
            String signature = UpYunUtils.signature(policy + "&" + apiKey);
            CloudUrl = Uploader.upload(policy, signature, bucket, fileUrl);
            results = new Results(true, null, CloudUrl);

        } catch (UpYunException e) {
            e.printStackTrace();
            StringBuilder builder = new StringBuilder();
            builder.append("UPYUN:");
            builder.append(saveFilePath).append("\n");
            builder.append(e.toString());
            // Creates the log directory first, so that writing respLog.log has a folder to write
            // to.
            File file = new File(Constants.LOG_OUT_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileUtils.writeLogcat(builder.toString(), Constants.LOG_OUT_PATH + "respLog.log", context);

            results = new Results(false, "上传文件失败");
        }
        return results;
    }
}
