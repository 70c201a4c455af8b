/*
 * Keeps the website_config table, one row per region_id, with bulk insert, full delete and updates
 * keyed by region_id. All reads go through MultiWebSiteConfig, which turns a cursor row into a
 * WebsiteConfig. getAllWebsiteConifgsMap indexes the full list by region_id, and getWebSiteConfig
 * narrows FIND_ALL to one region through SqlCreator. MapWebSiteConfig pairs the same row mapping
 * with region_id as its key.
 */
package com.selmelia.jalvilio.android.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlCreator;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebsiteConfigDaoAdapter extends BasicDao2 {

    private static final String FIND_ALL = "select * from website_config";

    /**
     * A null selection and null arguments remove every row of the table.
     */
    public void removeAllWebsiteConfigs() {
        delete("website_config", null, null);
    }

    /**
     * Null or empty varargs return at once; otherwise each element is inserted separately, with no
     * check for an existing region_id.
     */
    public void addWebsiteConfigs(WebsiteConfig... websiteConfigs) {
        if (websiteConfigs == null || websiteConfigs.length == 0) {
            return;
        }

        for (WebsiteConfig websiteConfig : websiteConfigs) {
            insert("website_config", null, websiteConfig.toContentValues());
        }
    }

    /**
     * region_id is removed from the values so it serves only as the match key and is never
     * rewritten. A config whose region has no stored row changes nothing.
     */
    public void mdoifyWebsiteConfigs(WebsiteConfig... websiteConfigs) {
        if (websiteConfigs == null || websiteConfigs.length == 0) {
            return;
        }

        for (WebsiteConfig websiteConfig : websiteConfigs) {
            ContentValues contentValues = websiteConfig.toContentValues();
            contentValues.remove("region_id");

            update("website_config",contentValues, "region_id=?", new String[]{websiteConfig.getRegionId()});
        }
    }

    public List<WebsiteConfig> getAllWebsiteConfigs() {
        return query(FIND_ALL, null, new MultiWebSiteConfig());
    }

    /**
     * Null elements are skipped. If two configs share a region_id, only the later one stays in the
     * map, since put replaces the earlier entry.
     */
    public Map<String, WebsiteConfig> getAllWebsiteConifgsMap() {
        Map<String, WebsiteConfig> regionId2WebsiteConfigMap = new HashMap<String, WebsiteConfig>();
        List<WebsiteConfig> websiteConfigList = getAllWebsiteConfigs();
        for (WebsiteConfig each: websiteConfigList) {
            if (each != null) {
                regionId2WebsiteConfigMap.put(each.getRegionId(), each);
            }
        }
        return regionId2WebsiteConfigMap;
    }


    /**
     * An empty region_id returns null without querying; otherwise FIND_ALL is extended with a
     * region_id condition bound to the argument.
     */
    public WebsiteConfig getWebSiteConfig(String region_id) {

        if (Validators.isEmpty(region_id)) {
            return null;
        }
        SqlCreator sb = new SqlCreator(FIND_ALL, false);
        sb.and("region_id = ?", region_id, true);
        return query(sb.getSQL(), sb.getArgs(), new SingleRowMapper<WebsiteConfig>() {
            public WebsiteConfig mapRow(Cursor rs) throws SQLException {
                return new MultiWebSiteConfig().mapRow(rs, 1);
            }
        });
    }

    /**
     * Reads four columns by name (etoh_url, region_id, region_name and weixin_server_url) and
     * ignores rowNum.
     */
    private class MultiWebSiteConfig implements MultiRowMapper<WebsiteConfig> {
        public WebsiteConfig mapRow(Cursor rs, int rowNum) throws SQLException {
            WebsiteConfig webSiteConfig = new WebsiteConfig();
            webSiteConfig.setEtohUrl(rs.getString(rs.getColumnIndex("etoh_url")));
            webSiteConfig.setRegionId(rs.getString(rs.getColumnIndex("region_id")));
            webSiteConfig.setRegionName(rs.getString(rs.getColumnIndex("region_name")));
            webSiteConfig.setWeixinServerUrl(rs.getString(rs.getColumnIndex("weixin_server_url")));
            return webSiteConfig;
        }
    }

    /**
     * The key is the row's region_id, and the value is the object MultiWebSiteConfig builds from
     * the same row.
     */
    private class MapWebSiteConfig implements MapRowMapper<String, WebsiteConfig> {

        public String mapRowKey(Cursor rs, int rowNum) throws SQLException {
            return rs.getString(rs.getColumnIndex("region_id"));
        }

        public WebsiteConfig mapRowValue(Cursor rs, int rowNum) throws SQLException {
            return new MultiWebSiteConfig().mapRow(rs, rowNum);
        }

    }
}
