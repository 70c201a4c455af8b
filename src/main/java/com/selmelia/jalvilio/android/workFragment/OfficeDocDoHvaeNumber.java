/*
 * Fetches the current user's office-document counts from the server in the background and writes
 * one of them into a caller-supplied TextView as a label. The data callback turns the JSON reply
 * into a map of counts. The success callback picks one count by docType and formats the label. The
 * fail callback is empty, so on failure the view keeps whatever text it already had.
 */
package com.selmelia.jalvilio.android.workFragment;

import android.content.Context;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.util.HashMap;
import java.util.Map;

public class OfficeDocDoHvaeNumber {

    
    /**
     * 统计手机端办公管理的个数
     */
    public static void getDocNum(Context context, final LoginedUser loginedUser, final TextView textView, final int docType) {

        BaseHttpTask officeTask = new BaseHttpTask(context, false, true);

        // 设置回调函数
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            @SuppressWarnings("unchecked")
            public void successCallback(Results result) {
                Map<String, Integer> map = (Map<String, Integer>) result.getObject();
                // docType selects the count: 1 is receiveSuperviseHandle, 2 is
                // receiveUnSuperviseHandle, 3 is receiveSign, 4 is sendHandle and 5 is
                // receiveReadSign; any other value leaves the text untouched. A positive count is
                // appended in parentheses, for example docType 3 with receiveSign 4 gives
                // "待签收(4)", while a count of 0 gives the bare label.
                if (docType == 1) {
                    if (map.get("receiveSuperviseHandle") > 0) {
                        textView.setText("待处理" + "(" + String.valueOf(map.get("receiveSuperviseHandle")) + ")");
                    } else {
                        textView.setText("待处理");
                    }
                } else if (docType == 2) {
                    if (map.get("receiveUnSuperviseHandle") > 0) {
                        textView.setText("待处理" + "(" + String.valueOf(map.get("receiveUnSuperviseHandle")) + ")");
                    } else {
                        textView.setText("待处理");
                    }
                } else if (docType == 3) {
                    if (map.get("receiveSign") > 0) {
                        textView.setText("待签收" + "(" + String.valueOf(map.get("receiveSign")) + ")");
                    } else {
                        textView.setText("待签收");
                    }
                } else if (docType == 4) {
                    if (map.get("sendHandle") > 0) {
                        textView.setText("待处理" + "(" + String.valueOf(map.get("sendHandle")) + ")");
                    } else {
                        textView.setText("待处理");
                    }
                } else if(docType == 5){
                    if (map.get("receiveReadSign") > 0) {
                        textView.setText("待签收" + "(" + String.valueOf(map.get("receiveReadSign")) + ")");
                    } else {
                        textView.setText("待签收");
                    }
                }   
            }
        });

        officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
            }
        });

        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Converts the JSON reply with JsonEntityUtils.getOfficeHaveDoNum; the success
                // callback expects result.getObject() to be this map of counts, keyed by the names
                // it reads.
                return JsonEntityUtils.getOfficeHaveDoNum(jsonObject);
            }
        });

        // The three Params go to execute in this order: the login ticket, the full endpoint URL
        // built from the user's OA API domain, and the form fields, which here hold only userId.
        Params param1 = new Params(loginedUser.getTicket());

        String httpUrl = loginedUser.getOaApiDomain() + "/remote/openapi/office/remoteOfficedocHaveDoNumber";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        paramsMap.put("userId", loginedUser.getSyncUserId());

        Params param3 = new Params(paramsMap);

        officeTask.execute(param1, param2, param3);
    }

}
