/*
 * A Preference whose click handling is an empty override and which lets callers store a string
 * through the preference's own persistence.
 */
package com.evtania.app.pdf.view.settings;

import android.content.Context;
import android.os.Build;
import android.preference.Preference;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

public class PreferenceMenuItem extends Preference {

    /**
     * The four-argument Preference constructor exists only from API 21, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreferenceMenuItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PreferenceMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreferenceMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PreferenceMenuItem(Context context) {
        super(context);
    }

    @Override
    protected void onClick() {

    }

    /**
     * 手动持久化字符串值
     *
     * @param saved 要保存的内容
     */
    public void saveString(String saved) {
        // persistString returns false without writing when the preference does not persist; that
        // result is discarded here.
        super.persistString(saved);
    }
}
