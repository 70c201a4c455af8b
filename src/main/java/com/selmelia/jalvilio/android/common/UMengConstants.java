/*
 * Event ids passed to UMeng statistics; the string values are what events are grouped by, so
 * renaming one starts a new event series.
 */
package com.selmelia.jalvilio.android.common;

/**
 * UMeng 统计EventId定义
 */
public class UMengConstants {
    /*
     * 名校视频下载
     */
    public static final String MOVIES_DOWNLOAD = "save_movies_state";
    
    /*
     * 聊天信息发送耗时
     */
    public static final String CHAT_SEND_COST = "chat_send_cost";
    
    /*
     * 聊天信息发送状态
     */
    public static final String CHAT_SEND_STATE = "chat_send_state";
    
    /**
     * 群空间列表
     */
    public static final String GROUP_ZONE_LIST = "group_zone_list";
    
    /**
     * 群空间详情
     */
    public static final String GROUP_ZONE_DETAIL = "group_zone_detail";
    
    
    public static final String SENIOR_GROUP_ENTER = "senior_group_enter";
    
    /**
     * The value differs from the constant name; keep it unchanged so data stays under the same
     * event.
     */
    public static final String PUBLIC_WEB_LOAD = "public_webview_loding_cost";
}
