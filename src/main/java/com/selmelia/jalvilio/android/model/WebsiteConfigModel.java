/*
 * Reads network address configurations stored through DBManager's adapter. getWebsiteConfig loads
 * the full list and returns the entry whose regionId equals the argument.
 */
package com.selmelia.jalvilio.android.model;

import android.content.Context;

import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;

import java.util.List;

public class WebsiteConfigModel{
    private final Context context;

    public WebsiteConfigModel(Context mContext){
        this.context = mContext;
    }

    /**
     * 获取所有配置信息
     *
     * @return
     */
    public List<WebsiteConfig> getAllWebsiteConfigs(){
        return DBManager.getWebsiteConfigDaoAdapter().getAllWebsiteConfigs();
    }

    /**
     * 获取指定ID的网络地址配置
     *
     * @param regionId regionId
     * @return
     */
    public WebsiteConfig getWebsiteConfig(String regionId){
        // A null regionId returns null without touching the database; no match also gives null,
        // and among duplicates the first in list order wins.
        List<WebsiteConfig> websiteConfigList;
        if(regionId != null){
            websiteConfigList = getAllWebsiteConfigs();
            // 取所需的网址
            WebsiteConfig config = null;
            int len = websiteConfigList.size();
            for(int i = 0; i < len; i++){
                if(regionId.equals(websiteConfigList.get(i).getRegionId())){
                    config = websiteConfigList.get(i);
                    break;
                }
            }
            return config;
        } else{
            return null;
        }
    }
}
