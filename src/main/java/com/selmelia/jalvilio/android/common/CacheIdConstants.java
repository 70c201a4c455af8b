/*
 * Holds the string ids used as cache keys, plus one helper that builds a per-class key. Some ids
 * serve as prefixes: RemarkNameModifyReceiver clears the memory cache entry GROUP_USER_REMARK
 * followed by the group id, so any code writing that entry must build the key the same way.
 */
package com.selmelia.jalvilio.android.common;

/**
 * 缓存id定义
 */
public class CacheIdConstants {
    /** 白名单 */
    public static final String WHITE_LIST                 = "cache.white.list";
    
    /** 通讯录学校列表 */
    public static final String ADDRESSBOOK_SCHOOL         = "addressbook.school";
    
    /** 消息数量 */
    public static final String NOREAD_NUM                 = "noread_num";
    
    /** 消息数量 */
    public static final String UNREAD_NUM                 = "unread_num";
    
    /** 最近联系人 */
    public static final String LATESTMSG                  = "latestmsg";
    
    /**班级通知 */
    public static final String NOREAD_STATUS_BANJIQUAN    = "nostatus_banjiquan";
    /**班级未读消息 */
    public static final String NOREAD_NOTICE_BANJIQUAN    = "noread_notice_banjiquan";
    
    /** 在首页缓存的网站学习格子 */
    public static final String CACHE_IN_HOMEPAGE          = "cache.in.homepage";
    
    /** 班级号码 */
    public static final String PROFILE_ACCOUNT_PREKEY     = "profile.account";
    
    /**选修课群键 */
    public static final String SUBSCRIPTION_LIST          = "subscription_list";
    
    /**主题消息推荐 */
    public static final String TOPIC_NOTICE = "topic_notice";
    
    /** 孩子列表 */
    public static final String CHILDREN                   = "children";
    
    /** 孩子选修课 */
    public static final String SUBSCRIPTION_LIST_RE       = "subscription_list_re";
    
    /**最新报告查看的小孩id */
    public static final String REPORT_LASTEST_CHILD_ID	  = "report.lastest.child.id";
    
    /** 分数 **/
    public static final String SCORE_MAP                  = "score.map";
    /** 班级排行 **/
    public static final String RANK_DATA                  = "rank.data";
    
    
    /**
     * Plain key with no helper; the string value, not the constant name, identifies the cached
     * entry, so changing it loses access to data stored under the old value.
     */
    public static final String STUDY_BAO_AD_DATA          = "study.bao.ad.data";
    
    public static final String LEARNING_USER_CENTER_REFRESH  = "learning_user_center_refresh";
    /** 
     * 朋友或者群的备注&群昵称
     * */
    public static final String GROUP_USER_REMARK = "group_user_remark";
    
    /**手机隐私设置**/
    public static final String MOBILE_PRIVACY                 = "mobile_privacy";
    
    /**
     * Appends the class id with no separator, e.g. "7" gives "login_time7"; a null id yields
     * "login_timenull" through Java string concatenation.
     */
    public static String getTimeContactClassKry(String classId){
    	return "login_time"+classId;
    }
    
    
    
    
}
