/*
 * Loads a school's department tree from the server with blocking HTTP posts, one department per
 * request. Each request sends the school and department ids plus common parameters and parses the
 * JSON into a contact element. It then saves today's date as the last load time for that school,
 * department and user, and recurses into each child department.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.entity.Department;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.util.okHttp.OkHttpClientManager;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

public class SyncHttpRequestUtils {
    
    private static final String TAG = "SyncHttpRequestUtils";
    
    /**
     * An IOException from any nested call propagates and ends the whole walk; departments already
     * loaded keep their saved dates.
     */
    public static void loadSchoolData(Context context, LoginedUser loginedUser, String schoolId, String deptId) throws IOException {
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/user/deptList.htm";
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("deptId", deptId);
        paramsMap.put("schoolId", schoolId);
        HttpUtils.addCommonParams(paramsMap);
        
        Response response = OkHttpClientManager.post(httpUrl, paramsMap);
        String resp = response.body().string();
        LogUtils.debug(TAG, resp);
        JSONObject jsonObject = JSON.parseObject(resp);
        SchoolContactElement sce = JsonEntityUtils.getSchoolContact(jsonObject, schoolId, loginedUser.getUserId(), deptId);
        // When the response holds no data, no date is saved, so that department's last load time
        // is left as it was.
        if (AddressBookUtils.isNoData(sce)) {
            return;
        }
        
        PreferenceModel.instance(AppApplication.getApplication()).saveSystemProperties(PreferenceConstants.getLastLoadSchoolMemberTime(schoolId, deptId, loginedUser.getUserId()),
                DateUtils.date2StringByDay(new Date()), Types.STRING);
        
        if (sce.getDeptList() == null || sce.getDeptList().isEmpty()) {
            return;
        }
        
        // 递归获取
        List<Department> dList = sce.getDeptList();
        // Depth-first: each child's whole subtree finishes loading before the next sibling is
        // requested.
        for (int j = 0; j < dList.size(); j++) {
            Department dept = dList.get(j);
            loadSchoolData(context, loginedUser, schoolId, dept.getDeptId());
        }
    }
    
}
