package com.selmelia.jalvilio.android.helper;

import android.content.Context;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.WebsiteConfigDaoAdapter;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the website_config table from the region list that ships with the app
 * (R.array.website_configs, one region a line: region id|region name|etoh url|weixin server
 * address) when the table is empty. This is the list of regions the login screen offers.
 */
public class WebsiteConfigHelper {

    private static final String FIELD_SEPARATOR = "\\|";

    /**
     * Seeds the table once; a table that already has rows is left as it is.
     */
    public static void initWebsiteConfigs(Context context) {
        WebsiteConfigDaoAdapter dao = DBManager.getWebsiteConfigDaoAdapter();
        if (!dao.getAllWebsiteConfigs().isEmpty()) {
            return;
        }
        List<WebsiteConfig> configs = readWebsiteConfigs(context);
        dao.addWebsiteConfigs(configs.toArray(new WebsiteConfig[configs.size()]));
    }

    /**
     * The regions of the shipped list, in their order; a line with fewer than four fields is
     * skipped.
     */
    public static List<WebsiteConfig> readWebsiteConfigs(Context context) {
        List<WebsiteConfig> configs = new ArrayList<WebsiteConfig>();
        for (String line : context.getResources().getStringArray(R.array.website_configs)) {
            String[] values = line.split(FIELD_SEPARATOR);
            if (values.length < WebsiteConfig.getAllColumns().length) {
                continue;
            }
            for (int i = 0; i < values.length; i++) {
                values[i] = values[i].trim();
            }
            configs.add(new WebsiteConfig(values));
        }
        return configs;
    }
}
