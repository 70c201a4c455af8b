/*
 * Holds int event codes, numbered 50100 through 50108, that name single app events such as city
 * selection, school report, test-paper refresh, VIP activation and login update; the values are
 * consecutive and distinct, and a new event gets the next unused number.
 */
package com.ixnevel.corelib.core;

public class EventType {
    // 国家  城市选择
    public static final int EVENT_CITY_SELECT = 50100;

    /* 校园报告 */
    public static final int EVENT_SCHOOL_REPORT_HOME = 50101;

    /* 在习得TP选项卡关闭时,重置状态*/
    public static final int EVENT_CLOSE_TP_HOME = 50102;
    /**
     * 在习得 TP选项卡--点击习得题目时,进入答题页
     */
    public static final int EVENT_OPEN_TP_INFO = 50103;
    /**
     * vip开通完成后的刷新
     */
    public static final int EVENT_OPEN_VIP_ACTIVITY = 50104;

    /**
     * 在完成未答题试卷时,在答题页面跳转下一页时  和 在日历页面跳转时刷新试题列表
     */
    public static final int EVENT_REFRESH_UN_COMPLETE = 50105;
    /**
     * 在未答题页面跳转试卷时刷新答题页数据
     */
    public static final int EVENT_REFRESH_TEST_PAPER = 50106;
    /**
     * 在答题完成后点击再次挑战时刷新个人的剩余挑战次数
     */
    public static final int EVENT_REFRESH_USER_INFO = 50107;
    /**
     * 在注册登录及修改用户信息后 更新唯一Id给易听通
     */
    public static final int EVENT_HYT_UPDATE_LOGIN = 50108;
}
