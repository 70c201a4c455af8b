/*
 * Passes the spannable text and link-type mask straight to the platform Linkify, which finds and
 * adds the links.
 */
package com.selmelia.jalvilio.android.util.originalcopy;

import android.text.Spannable;

/**
 * 文字中的网址、邮箱、电话、地址转为链接。识别交给 {@link android.text.util.Linkify}。
 */
public class Linkify {

    /**
     * @return 是否加上了链接
     */
    public static boolean addLinks(Spannable text, int mask) {
        return android.text.util.Linkify.addLinks(text, mask);
    }
}
