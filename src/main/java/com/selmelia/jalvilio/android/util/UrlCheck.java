/*
 * Checks text for links by applying Linkify link rules to a spannable and reporting whether any
 * links were added.
 */
package com.selmelia.jalvilio.android.util;

import android.text.Spannable;

import com.selmelia.jalvilio.android.util.originalcopy.Linkify;

/**
 * 文字中是否含有链接。
 */
public abstract class UrlCheck {

    /**
     * 按 mask（Linkify 的类型组合，15 为全部）在 spannable 上加链接，返回是否找到了链接
     */
    public static boolean checkUrl(Spannable spannable, int mask) {
        // Null text counts as having no link.
        if (spannable == null) {
            return false;
        }
        return Linkify.addLinks(spannable, mask);
    }
}
