/*
 * A DynamicDrawableSpan with the given vertical alignment that can carry an arbitrary tag object;
 * its getDrawable returns null.
 */
package com.selmelia.jalvilio.android.view;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

public class MyDynamicDrawableSpan extends DynamicDrawableSpan{
	private Object tag;

	public MyDynamicDrawableSpan(int verticalAlignment) {
		super(verticalAlignment);
	}

	@Override
	public Drawable getDrawable() {
		return null;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

}
