/*
 * Holds three web-page display settings: whether the bar is hidden, the bar color string and a
 * custom-back flag, the same trio StudyBaoFast stores. The constructor sets only the bar
 * visibility and color, so customBack starts false until setCustomBack is called.
 */
package com.selmelia.jalvilio.android.entity;

import java.io.Serializable;

public class WebSettingConfig implements Serializable {

	private boolean barHidden;

	private String barColor;

	private boolean customBack;

	public WebSettingConfig(boolean barHidden, String barColor) {
		this.barHidden = barHidden;
		this.barColor = barColor;
	}

	public boolean isBarHidden() {
		return barHidden;
	}

	public void setBarHidden(boolean barHidden) {
		this.barHidden = barHidden;
	}

	public String getBarColor() {
		return barColor;
	}

	public void setBarColor(String barColor) {
		this.barColor = barColor;
	}

	public boolean isCustomBack() {
		return customBack;
	}

	public void setCustomBack(boolean customBack) {
		this.customBack = customBack;
	}

}
