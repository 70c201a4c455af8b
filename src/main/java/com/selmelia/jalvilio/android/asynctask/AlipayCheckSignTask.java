/*
 * Background task that checks the signature in a result string by sending it to a backend URL
 * taken from the logged-in user's website config. doHttpRequest takes the string from the first
 * Params and extracts the result field. It splits off the signed part before sign_type, reads
 * sign_type and sign, and for RSA posts them through doCheck. The check outcome is carried as the
 * payload of a successful Results. Only parse or request errors produce a failed Results.
 */
package com.selmelia.jalvilio.android.asynctask;

import android.content.Context;

import com.selmelia.jalvilio.android.alipay.BaseHelper;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.JsonUtils;
import com.selmelia.jalvilio.android.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 
 * 类说明:验证服务器签名的异步任务
 */
public class AlipayCheckSignTask extends AbstractTask {

    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
    
    private LoginedUser loginedUser;
    
    private String infoId;
    private String fixedValue;
    
    public AlipayCheckSignTask(Context context, boolean isShowProgressDialog, LoginedUser loginedUser, String infoId, String fixedValue) {
        super(context, isShowProgressDialog);
        this.infoId = infoId;
        this.fixedValue = fixedValue;
        this.loginedUser = loginedUser;
    }

    @Override
    protected Results doHttpRequest(Params... params) {
        // params[0] must be present. The toString of its object is the raw ';'-separated string.
        String content = params[0].getObject().toString();

        Results result;
        try {
            String resStr = JsonUtils.getString(BaseHelper.string2JSON(content, ";"), "result");
            // Removes the first and last characters of the result value, for example the quotes
            // that wrap it.
            resStr = resStr.substring(1, resStr.length() - 1);

            // If &sign_type= is missing, indexOf returns -1, substring throws, and the catch
            // returns the data-error failure. Example: a=1&sign_type="RSA"&sign="x" gives
            // signContent a=1.
            int iSignContentEnd = resStr.indexOf("&sign_type=");
            String signContent = resStr.substring(0, iSignContentEnd);

            JSONObject objResult = BaseHelper.string2JSON(resStr, "&");
            String signType = JsonUtils.getString(objResult, "sign_type");
            signType = signType.replace("\"", "");
            String sign = JsonUtils.getString(objResult, "sign");
            sign = sign.replace("\"", "");

            // Starts as failed, so any sign type other than RSA (compared ignoring case), or a
            // rejected check, reports RESULT_CHECK_SIGN_FAILED.
            int retVal = RESULT_CHECK_SIGN_FAILED;
            if (signType.equalsIgnoreCase("RSA")) {
                if (doCheck(sign, signContent)) {
                    retVal = RESULT_CHECK_SIGN_SUCCEED;
                }
            }
            
            // Success here only means the data was parsed. Callers must read retVal from the
            // payload to learn whether the signature passed.
            result = new Results(true, null, retVal);

        } catch (Exception e) {
            e.printStackTrace();
            result = new Results(false, "服务器返回数据错误");
        }

        return result;
    }

    // 调着自己后台接口校验签名
    private boolean doCheck(String sign, String content) throws Exception {

        // Runs on the background thread. The request carries a time-based key, the sign and the
        // signed content, and it is sent with the user's ticket.
        Map<String, String> params = new HashMap<String, String>();
        params.put("verifyKey", getMd5Key(infoId, fixedValue));
        params.put("signValue", sign);
        params.put("content", content);

        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/order/checkSign.htm", params, loginedUser.getTicket());

        // Only a response body of exactly "true" counts as a pass; any other body, including null,
        // is a failure.
        return "true".equals(ret);
    }
    
	/**
	 * Builds a single-use key: the MD5 of fixedValue plus the current millis, followed by infoId
	 * and the same millis. Example: fixedValue k, infoId 7 and time 1000 give MD5("k1000") +
	 * "71000".
	 */
	private String getMd5Key(String infoId, String fixedValue) {
		long time = System.currentTimeMillis();

		String data = MD5.get(fixedValue + time);
		return data + infoId + time;
	}
}
