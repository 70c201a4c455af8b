/*
 * Supplies the region id and app name by forwarding to AreaPackageConfig; it holds no state, so
 * each call asks AreaPackageConfig again.
 */
package com.selmelia.jalvilio.android.localization;

import com.selmelia.jalvilio.android.util.AreaPackageConfig;

public class BasicResourse {

	/**
	 * 获取地区识别码
	 * @return
	 */
	public String getRegionId() {
		return AreaPackageConfig.getDefaultRegion();
	}
	
	/**
	 * 获取app中文名称
	 * @return
	 */
	public String getAppName() {
		return AreaPackageConfig.getCurrentEnum().getNameValue();
	}
}
