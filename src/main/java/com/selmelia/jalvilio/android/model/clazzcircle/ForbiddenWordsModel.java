/*
 * Eagerly created singleton for content checks and anonymous reports on class-circle shares. The
 * check returns an empty Results, and the report call goes to ForbiddenWordsHttpUtils tagged with
 * ReportSourceEnum.BJQ.
 */
package com.selmelia.jalvilio.android.model.clazzcircle;

import android.content.Context;

import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;

public class ForbiddenWordsModel {

    private static ForbiddenWordsModel instance = new ForbiddenWordsModel();
    private ForbiddenWordsModel(){
    }

    public static ForbiddenWordsModel getInstance(){
        return instance;
    }

    /**
     * 敏感词检查，当前直接返回空结果
     */
    public Results hasForbiddenWords(String content) {
        // content is ignored, and a new Results is built on every call.
        return new Results();
    }

    public void showAnonymousReport(Context context, String shareId){
        ForbiddenWordsHttpUtils.showAnonymousReport(context, ReportSourceEnum.BJQ, shareId);
    }

}
