/*
 * Holds five permission-name strings as constants in the nested permission class, so code can
 * refer to them by field name instead of repeating the literal strings.
 */
package com.selmelia.jalvilio.android;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.xinghua.android.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL="android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MESSAGE="com.xinghua.android.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE="com.xinghua.android.permission.MIPUSH_RECEIVE";
        public static final String android="getui.permission.GetuiService.com.xinghua.android";
    }
}
