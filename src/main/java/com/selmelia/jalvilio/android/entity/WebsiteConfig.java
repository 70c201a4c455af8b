/*
 * Holds one region's website settings and maps them to a row of the website_config table with four
 * columns. The array constructor reads values in the same order getAllColumns lists the columns,
 * so a row read with that column array can be passed straight in. getAuthUrl picks an
 * authorization base URL by region id from a static table and falls back to a default for unknown
 * regions.
 */
package com.selmelia.jalvilio.android.entity;

import android.content.ContentValues;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WebsiteConfig implements Serializable {

	private static final long serialVersionUID = -6177177961125538848L;

	public static final String TABLE_NAME = "website_config";
	public static final String REGION_ID = "region_id";
	public static final String REGION_NAME = "region_name";
	public static final String ETOH_URL = "etoh_url";
	public static final String WEIXIN_SERVER_URL = "weixin_server_url";

	/**
	 * Static and shared by every instance; it is filled once when the class loads, and its keys
	 * are region ids.
	 */
	private static Map<String, String> authUrlMap = new HashMap<String, String>();

	static {
		authUrlMap.put("newtest", "http://192.168.22.156:8081/");
		authUrlMap.put("yufabu", "http://oauth188.portal.example/");
		authUrlMap.put("000000", "http://oauth.portal.example/");
	}

	private String regionId;
	private String regionName;
	private String etohUrl;
	private String weixinServerUrl;

	public WebsiteConfig() {

	}

	/**
	 * Expects at least four values in the order REGION_ID, REGION_NAME, ETOH_URL,
	 * WEIXIN_SERVER_URL. A shorter array throws ArrayIndexOutOfBoundsException, and extra entries
	 * are ignored.
	 */
	public WebsiteConfig(String[] values) {
		this.regionId = values[0];
		this.regionName = values[1];
		this.etohUrl = values[2];
		this.weixinServerUrl = values[3];
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getEtohUrl() {
		return etohUrl;
	}

	public void setEtohUrl(String etohUrl) {
		this.etohUrl = etohUrl;
	}

	public ContentValues toContentValues() {

		ContentValues cv = new ContentValues();
		cv.put(REGION_ID, regionId);
		cv.put(REGION_NAME, regionName);
		cv.put(ETOH_URL, etohUrl);
		cv.put(WEIXIN_SERVER_URL, weixinServerUrl);

		return cv;
	}

	/**
	 * Looks regionId up in authUrlMap. A region id with no entry, or a null regionId, gets null
	 * from the HashMap and so falls back to the default. TextUtils.isEmpty also sends an empty
	 * mapped value to the default, which is the same URL as the "000000" entry.
	 */
	public String getAuthUrl() {

		String authUrl = authUrlMap.get(regionId);
		if (TextUtils.isEmpty(authUrl))
			authUrl = "http://oauth.portal.example/";
		return authUrl;
	}

	public String getWeixinServerUrl() {
		return weixinServerUrl;
	}

	public void setWeixinServerUrl(String weixinServerUrl) {
		this.weixinServerUrl = weixinServerUrl;
	}

	/**
	 * Builds a new array on each call, so a caller may change it without affecting other callers;
	 * its order matches the String[] constructor.
	 */
	public static String[] getAllColumns() {
		String[] columns = { REGION_ID, REGION_NAME, ETOH_URL, WEIXIN_SERVER_URL };
		return columns;
	}

	@Override
	public String toString() {
		// Returns regionName, so any code that displays this object through toString shows the
		// region name; this is null if the name was never set.
		return this.regionName;
	}
}
