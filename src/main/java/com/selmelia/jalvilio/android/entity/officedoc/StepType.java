/*
 * Serializable option pairing display text with an id, for use in a wheel picker through
 * IPickerViewData. getPickerViewText returns content, so the picker label is exactly the content
 * string.
 */
package com.selmelia.jalvilio.android.entity.officedoc;

import com.selmelia.android.lib.wheel.adapter.IPickerViewData;

import java.io.Serializable;

public class StepType  implements Serializable, IPickerViewData {
	private String content;
	private String thisId;
	
	/**
	 * Leaves content and thisId null, so the picker label is null until setContent runs.
	 */
	public StepType() {
	}
	
	public StepType(String content, String  thisId) {
		this.content = content;
		this.thisId = thisId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getThisId() {
		return thisId;
	}

	public void setThisId(String thisId) {
		this.thisId = thisId;
	}

	// 选择器中显示的文字
	public String getPickerViewText() {
		// Returns the same value as getContent, so changing content changes the label.
		return content;
	}

}
