/*
 * Collects the key strings for stored settings and a set of static builders that derive per-user,
 * per-school or per-class keys. Each builder joins a fixed prefix and its arguments with plain
 * string concatenation, so the same arguments always produce the same key, and code that writes
 * and reads a value must pass them in the same order. Ints are rendered in decimal and a null
 * String argument becomes the text "null".
 */
package com.selmelia.jalvilio.android.common;

@SuppressWarnings("deprecation")
public class PreferenceConstants {
    // 手机硬件唯一ID
    public static final String SP_DEVICES_ID                  = "sp.device.id";

    // 用户信息
    public static final String LAST_LOGIN_USER_INFO           = "jalvilio.last.login.user.info";

    public static final String LAST_NOTICE_INFO               = "jalvilio.last.notice.info";
    // 用户ID
    public static final String LAST_LOGIN_USER_ID             = "jalvilio.last.login.user.id";

    public static final String SECONDARY_VERSION_CODE         = "jalvilio.secondaryVersionCode";

    // 用户角色
    public static final String SELECTED_IDENTITY              = "jalvilio.selectedIdentity";
    // 学校ID
    public static final String SELECTED_REGION                = "jalvilio.selectedRegion";
    // 是否第一次登陆类空间
    public static final String FIRST_LOGIN_CLASS_CIRCLE       = "first.login.class.circle";
    /**
     * Example: group "12", role 3, user "45" gives "is.first.load.class.circle12345"; no
     * separators are inserted between parts.
     */
    public static final String getIsFirstInClassCircle(String group_id, int role, String user_id) {
        return "is.first.load.class.circle" + group_id + role + user_id;
    }

    // 保存上次登陆类空间时间
    public static final String getLastInClassCircleTime(String group_id, int role, String user_id) {
        // Same argument order as getIsFirstInClassCircle but a different prefix, so the
        // first-visit flag and the last-visit time for one group, role and user never share a key.
        return "last.login.class.circle.date" + group_id + role + user_id;
    }

    // 保存上次登陆学校通讯录时间
    public static final String getLastInSchoolListTime(String schoolId, int role, String userId) {
        return "last.login.school.list.date" + schoolId + role + userId;
    }

    // 是否第一次登陆学校通讯录
    public static final String getIsFirstInSchoolList(String schoolId, int role, String userId) {
        // Pairs with getLastInSchoolListTime: both take school, role and user in that order and
        // differ only in prefix.
        return "is.first.load.school.list" + schoolId + role + userId;
    }

    // 保存上次登陆空间时间
    public static final String getLastInCircleTime(String circleId, String userId) {
        // Takes only circle and user, no role, so the value is shared across all roles of one user
        // in that circle.
        return "last.login.circle.date" + circleId + userId;
    }

    // 保存通讯录时间戳
    public static final String getAddressClassTimestamp(String group_id, int role) {
        // Unlike the other builders this one puts role before the group and separates them with
        // ".", after a colon: role 2, group "g1" gives "load.classmember.time:2.g1".
        return "load.classmember.time:" + role + "." + group_id;
    }

    // 加载班级成员时间戳存储键
    public static final String getLastLoadClassMemberTime(String groupId, String userId) {
        // Shares the "load.classmember.time" prefix with getAddressClassTimestamp but has no colon
        // and puts group before user; group "g1", user "u9" gives "load.classmember.timeg1u9".
        return "load.classmember.time" + groupId + userId;
    }

    // 加载学校组织成员时间戳存储键
    public static final String getLastLoadSchoolMemberTime(String schoolId, String deptId, String userId) {
        // Three ids are joined directly, so "s1", "d2", "u3" give "load.schoolmember.times1d2u3".
        return "load.schoolmember.time" + schoolId + deptId + userId;
    }

    // 加载学校组织列表时type值存储键
    public static final String getLastSchoolListType(String schoolId, String userId) {
        return "load.schoollist.type" + schoolId + userId;
    }

    // 是否第一次进入家校圈成员列表
    public static final String getIsFirstToCircleMemberList(String userId) {
        return "load.isfirstto.circlememberlist" + userId;
    }

    // 是否第一次进入空间聊天群
    public static final String getIsFirstToSpaceChatGroup(String userId) {
        return "load.isfirstto.getisfirsttospacechatgroup" + userId;
    }

    // 班级成员解析成功标志
    public static final String getClassLocalDataLoaded(String classId) {
        // Keyed by class alone, unlike most builders here, so one value is shared by all users for
        // that class.
        return "data.class." + classId;
    }

    // 学校组织通信录解析成功标志
    public static final String getSchoolLocalDataLoaded(String schoolId) {
        return "data.school." + schoolId;
    }

    // G+推送SSID
    public static final String GETUIPUSH_ID                   = "getuipush_id";

    // 云推送SSID
    public static final String YUNPUSH_ID                     = "yunpush_id";

    //华为推送的token
    public static final String HUAWEI_TOKEN                   = "huawei_token";

    // iOS Badge Count
    public static final String BADGE_COUNT                    = "badge_count";

    // 小米 Badge Count
    public static final String MIUI_BADGE_COUNT               = "miui_badge_count_";

    // 动态首页应用程序记录数
    public static final String USER_NUM_ADDED                 = "user.num.added";

    // APP更新通告时间
    public static final String CACHE_CLEAN                    = "cache_clean";

    // 旧版还是新版title标志位
    public static final String NEW_MSG_SPEED                  = "new_msg_speed";

    public static final int DEFAULT_MSG_SPEED                 = 1;

    // 挖机默认广告url
    public static final String ADVERTISE_URL                  = "advertise_url";

    // 挖机广告是否需要更新
    public static final String AD_NEED_UPDATE                 = "ad_need_update";

    //异常重启标志位
    public static final String UNIQUE_KEY                     = "unique_key";

    //内容数量
    public static final String SCHOOL_COUNT                   = "school_count";

    //内容数量获取的时间
    public static final String GET_SCHOOL_COUNT_TIME          = "get_school_count_time";

    //拍照的临时图像url
    public static final String TAKE_PIC_TEMP_URL              = "take.pic.temp.url";

    public static final String ATTENDANCE_UNREADNUM               = "attendance_unreadnum";

    //晚签学生最后签到时间
    public static final String LAST_SIGN_DATE               	 = "last_sign_date";
    
    //动态日志上传时间
    public static final String LOG_UPLOAD_TIME               	 = "log.upload.time";
    
    //圈子圈成员是否限制查看
    public static final String CIRCLE_MEMBER_LIMITED               	 = "circle.member.limited";

    //学雷锋活动用户信息
    public static final String XSYY_USER_ID                         = "xsyyUserId";
    /**
     * The stored string differs from the constant name; the string is what the value is looked up
     * by, so it must stay as is for previously saved data to be found.
     */
    public static final String XSYY_OWNER_TYPE                      = "xsyyOwnerTyp";
    
  //未知消息类型显示提示与连接
    public static final String UNKNOW_SHARE_TYPE_TIP        = "unknow.share.type.tip";
    public static final String UNKNOW_SHARE_TYPE_URL        = "unknow.share.type.url";
    
    
    public static final String USERDTO_LIST_INFO = "jalvilio.userDto.list.info";
    
    
    //存放ssid 列表的时间
    public static final String SSID_TIMESTAMP = "ssid_timestamp";
    public static final String SSID_AREAKEY = "ssid.area:";
    
    /**
     * Multi-user mode builds a per-account key from MIUI_BADGE_COUNT, e.g. "42" gives
     * "miui_badge_count_42"; a null snsId falls back to the bare prefix instead of
     * "miui_badge_count_null". Single-user mode ignores snsId and returns BADGE_COUNT.
     */
    public static final String getBadgeCount(String snsId, boolean multiUser) {
        if (multiUser) {
            return snsId == null ? MIUI_BADGE_COUNT : MIUI_BADGE_COUNT + snsId;
        } else {
            return BADGE_COUNT;
        }
    }
}
