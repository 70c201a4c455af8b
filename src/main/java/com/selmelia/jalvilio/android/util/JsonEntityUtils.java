/*
 * Turns server JSON replies into app entities, lists and maps, with one static method per
 * endpoint; many of them also write the parsed data to local tables, NoticeDB or CacheUtils as a
 * side effect. Most methods read a named array through getList, which binds each element by
 * property name and gives an empty list when the key is absent, and getNotNullString handles
 * single text fields the same way. OA replies keep their payload under result_json, read by
 * getOaList and getOaObject. Where a reply also refreshes a cache, these methods stamp owner ids
 * on each item before deleting old rows and inserting new ones, and the paging event type decides
 * whether old rows are cleared first. Several results are untyped Object arrays or maps whose
 * positions and keys callers must know.
 */
package com.selmelia.jalvilio.android.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GraduatedClazzDao;
import com.selmelia.jalvilio.android.db.UserInfoDao;
import com.selmelia.jalvilio.android.dto.MsgGroupAddedDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.GraduatedClazz;
import com.selmelia.jalvilio.android.entity.GroupMessage;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.VoteProgress;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupAdded;
import com.selmelia.jalvilio.android.db.ContactSchoolMemberDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.db.StudyBaoFastDao;
import com.selmelia.jalvilio.android.dto.LearningCircleCommentDto;
import com.selmelia.jalvilio.android.dto.LearningCirclePraiseDto;
import com.selmelia.jalvilio.android.entity.Common;
import com.selmelia.jalvilio.android.entity.Department;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Exam;
import com.selmelia.jalvilio.android.entity.Integral;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.MyClazzInfo;
import com.selmelia.jalvilio.android.entity.MyDocument;
import com.selmelia.jalvilio.android.entity.NameRemark;
import com.selmelia.jalvilio.android.entity.Power;
import com.selmelia.jalvilio.android.entity.PublicInfo;
import com.selmelia.jalvilio.android.entity.RecentPic;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.entity.AppCategory;
import com.selmelia.jalvilio.android.entity.StudyBaoFast;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.entity.UserIntegral;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeDocDetail;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.entity.officedoc.StepType;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategoryMsgDetail;
import com.selmelia.jalvilio.android.entity.subscription.Subscription;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.entity.attendance.AttCalEntity;
import com.selmelia.jalvilio.android.entity.attendance.AttendanceDetail;
import com.selmelia.jalvilio.android.entity.attendance.AttendanceStatistics;
import com.selmelia.jalvilio.android.entity.attendance.ClockInfo;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeDoc;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.activity.mycircle.CircleHelper;
import com.selmelia.jalvilio.android.db.CircleListDao;
import com.selmelia.jalvilio.android.db.CircleMemberDao;
import com.selmelia.jalvilio.android.db.CircleShareDao;
import com.selmelia.jalvilio.android.db.LearningCircleDao;
import com.selmelia.jalvilio.android.db.LearningMessageDao;
import com.selmelia.jalvilio.android.db.LearningUserCenterDao;
import com.selmelia.jalvilio.android.entity.CircleMember;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.CircleShareComment;
import com.selmelia.jalvilio.android.entity.CircleSharePraise;
import com.selmelia.jalvilio.android.entity.MyCircle;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.entity.learning.LearningCircleMessage;
import com.selmelia.jalvilio.android.entity.learning.LearningUserCenter;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.db.SchoolNoticeDaoAdapter;
import com.selmelia.jalvilio.android.entity.SchoolNotice;
import com.selmelia.jalvilio.android.entity.notice.Notice;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.GroupRef;
import com.selmelia.jalvilio.android.entity.HomeworkGroupRef;
import com.selmelia.jalvilio.android.entity.HomeworkDto;
import com.selmelia.jalvilio.android.entity.HomeworkQlibRefDto;
import com.selmelia.jalvilio.android.entity.HomeworkDetail;
import com.selmelia.jalvilio.android.entity.HomeworkFinished;
import com.selmelia.jalvilio.android.entity.HomeworkQlibRef;
import com.selmelia.jalvilio.android.entity.ErrorQuestionDto;
import com.selmelia.jalvilio.android.entity.ScoreReceive;
import com.selmelia.jalvilio.android.entity.ScoreRank;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.enums.ExamStateEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器 JSON 应答的解析：每个接口一个静态方法，由 BaseHttpTask 的数据回调调用，返回的对象放进 Results。
 * <p>
 * 约定：应答为 {success, message, ...数据}；列表字段里的每一项与对应实体的属性同名，按属性绑定。
 * 办公（OA）接口的应答为 {result_status, result_str, result_json}，数据在 result_json 中（列表为数组，其他为对象）。
 */
public abstract class JsonEntityUtils {

    /** 解析时顺带保存的本地表（DAO 无状态，与 DBManager 中的实例等效） */
    private static final ContactSchoolMemberDao CONTACT_SCHOOL_MEMBER_DAO = new ContactSchoolMemberDao();
    private static final StudyBaoFastDao STUDY_BAO_FAST_DAO = new StudyBaoFastDao();

    // ---------------------------------------------------------------- 通用

    /**
     * 字段值的文本，字段不存在或为 null 时为空串
     */
    public static String getNotNullString(JSONObject json, String key) {
        // A null object also gives "", so a nested getJSONObject result can be passed in without a
        // check.
        if (json == null) {
            return "";
        }
        // fastjson's getString returns the text of any non-null value, so numeric fields such as
        // sequence or finalScore arrive as text like "123".
        String value = json.getString(key);
        return value == null ? "" : value;
    }

    /**
     * 文本数组转列表，null 得空列表
     */
    public static List<String> getListFromJsonArray(JSONArray array) {
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // Each element goes through getString, so numbers become text and JSON nulls stay
                // null entries in the list.
                list.add(array.getString(i));
            }
        }
        return list;
    }

    /**
     * key 下的数组按属性绑定为实体列表，字段缺失时为空列表
     */
    static <T> List<T> getList(JSONObject json, String key, Class<T> clazz) {
        // A null json and a missing key both lead to a fresh, mutable empty list. Callers can add
        // to the result or iterate it without a null check.
        JSONArray array = json == null ? null : json.getJSONArray(key);
        if (array == null) {
            return new ArrayList<T>();
        }
        // toJavaList binds each element to clazz by matching property names. The null guard keeps
        // the never-null result that the loops in this class rely on.
        List<T> list = array.toJavaList(clazz);
        return list == null ? new ArrayList<T>() : list;
    }

    // ---------------------------------------------------------------- 登录后

    /**
     * /schoolNotice/schoolNoticeAuth.htm：返回权限数组 authList（每项 authType、authName）的 JSON 文本，没有权限时为 null
     */
    public static String getSchoolNoticeAuth(JSONObject json) {
        JSONArray authList = json.getJSONArray("authList");
        // An empty array is treated like a missing one, so null alone means "no rights" to the
        // caller.
        if (authList == null || authList.isEmpty()) {
            return null;
        }
        return authList.toJSONString();
    }

    /**
     * /remark/remarkList.json：备注名列表 remarkList（每项 remarkedId、remark），归属当前用户；
     * 记下服务器给的修改时间 modifyTime，下次只取之后的修改
     */
    public static List<NameRemark> getRemarkList(JSONObject json, NoticeDB noticeDB) {
        List<NameRemark> list = getList(json, "remarkList", NameRemark.class);
        // The stored time changes only when the reply carries modifyTime. Otherwise the previous
        // value stays, and the next incremental request starts from the same point.
        if (json.containsKey("modifyTime")) {
            noticeDB.setLongValue("remark_modify_time", json.getLongValue("modifyTime"));
        }
        return list;
    }

    /**
     * /wifi/ssidConfig.json：各地图区域（mapType）的认证 SSID，ssidList 每项 {mapType, ssid}，ssid 为逗号分隔的名称
     */
    public static Map<Integer, String> getConfigSSIDs(JSONObject json) {
        Map<Integer, String> map = new LinkedHashMap<Integer, String>();
        JSONArray array = json.getJSONArray("ssidList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                // LinkedHashMap keeps the server's order. A repeated mapType overwrites the
                // earlier entry, and a missing mapType is stored under key 0 because getIntValue
                // defaults to 0.
                map.put(item.getIntValue("mapType"), getNotNullString(item, "ssid"));
            }
        }
        return map;
    }

    /**
     * /public/2/bindJudge.json：用户已绑定的公众号 publicList
     */
    public static List<PublicInfo> getBindSubList(JSONObject json) {
        return getList(json, "publicList", PublicInfo.class);
    }

    /**
     * /user/getChildListByUserId.htm：家长的孩子 childList（每项 userId、realName、cardNumber，同登录应答的 chilList；及所在班级 clazzs）
     */
    public static List<Student> getChildrenInfo(JSONObject json) {
        List<Student> list = new ArrayList<Student>();
        JSONArray array = json.getJSONArray("childList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject child = array.getJSONObject(i);
                Student student = new Student();
                // Fields are copied by hand because the reply's names (userId, realName) differ
                // from Student's setters. Only the nested clazzs array is bound by property, and
                // it becomes an empty list when absent.
                student.setId(child.getString("userId"));
                student.setName(child.getString("realName"));
                student.setCardNumber(child.getString("cardNumber"));
                student.setClazzs(getList(child, "clazzs", Clazz.class));
                list.add(student);
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- 通讯录

    /**
     * /user/deptList.htm：学校一个部门下的子部门 deptList 与成员 userList；存入本地通讯录（先删后加）
     */
    public static SchoolContactElement getSchoolContact(JSONObject json, String schoolId, String userId, String deptId) {
        List<Department> depts = getList(json, "deptList", Department.class);
        List<EtohUser> users = getList(json, "userList", EtohUser.class);
        SchoolContactElement sce = new SchoolContactElement();
        sce.setSchoolId(schoolId);
        sce.setDeptId(deptId);
        sce.setDeptList(depts);
        sce.setUserList(users);
        // Order matters here: this department's old rows for the user are removed before the new
        // sub-departments and members are added, so repeated refreshes do not pile up duplicates.
        // The same lists also go back to the screen through sce.
        CONTACT_SCHOOL_MEMBER_DAO.removeOneDept(userId, schoolId, deptId);
        CONTACT_SCHOOL_MEMBER_DAO.batchAddDept(depts, userId, schoolId, deptId);
        CONTACT_SCHOOL_MEMBER_DAO.batchAddUsers(users, userId, schoolId, deptId);
        return sce;
    }

    // ---------------------------------------------------------------- 学习圈本地数据

    /**
     * 评论列表存库用的 JSON 文本
     */
    public static String getJsonByCommentList(List<LearningCircleCommentDto> list) {
        // A null list is stored as "[]", so the column always holds an array, and the reading
        // overload turns it into an empty list.
        return list == null ? "[]" : JSON.toJSONString(list);
    }

    /**
     * 从库中的 JSON 文本读回评论列表，空或格式不对时为空列表
     */
    public static List<LearningCircleCommentDto> getJsonByCommentList(String json) {
        // This String overload shares its name with the writer above. Java picks by argument type:
        // a List serialises and a String parses.
        return parseList(json, LearningCircleCommentDto.class);
    }

    /**
     * 点赞列表存库用的 JSON 文本
     */
    public static String getJsonByPraiseList(List<LearningCirclePraiseDto> list) {
        // Same rule as for comments: a null praise list is stored as "[]" so the column always
        // holds a JSON array.
        return list == null ? "[]" : JSON.toJSONString(list);
    }

    /**
     * 从库中的 JSON 文本读回点赞列表，空或格式不对时为空列表
     */
    public static List<LearningCirclePraiseDto> getJsonByPraiseList(String json) {
        return parseList(json, LearningCirclePraiseDto.class);
    }

    private static <T> List<T> parseList(String json, Class<T> clazz) {
        // Blank text returns before fastjson is called.
        if (json == null || json.trim().length() == 0) {
            return new ArrayList<T>();
        }
        try {
            List<T> list = JSON.parseArray(json, clazz);
            return list == null ? new ArrayList<T>() : list;
        } catch (RuntimeException e) {
            return new ArrayList<T>();
        }
    }

    // ---------------------------------------------------------------- 注册、找回密码、设置

    /**
     * /user/registerByPhone.htm：新账号 sequence（整数）与 password（加密文本，解密后给出）；
     * 同一手机号下已有多个身份时还有 moreUserList（同登录应答）
     *
     * @return 键 sequence、password、moreUserList（List&lt;SelectUserDto&gt;）
     */
    public static Map<String, Object> register(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        // A missing sequence reads as 0 through getIntValue and is boxed into the map as an
        // Integer.
        map.put("sequence", json.getIntValue("sequence"));
        // The password is stored in the map already decrypted. A failed decrypt becomes "", not an
        // exception.
        map.put("password", decryptPassword(json.getString("password")));
        // moreUserList is always present in the map. It is an empty list when the reply names no
        // other identities.
        map.put("moreUserList", getMoreUserList(json));
        return map;
    }

    /**
     * 登录、注册应答中的多身份列表 moreUserList（每项 sequence、password（加密）、passwordSet、ownerType、
     * realName、userId、avatarUrl、isSync）
     */
    private static List<SelectUserDto> getMoreUserList(JSONObject json) {
        List<SelectUserDto> list = new ArrayList<SelectUserDto>();
        JSONArray array = json.getJSONArray("moreUserList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject user = array.getJSONObject(i);
                SelectUserDto dto = new SelectUserDto();
                dto.setSequence(user.getIntValue("sequence"));
                // Each identity's password is decrypted on its own, so one bad entry gives "" for
                // that entry only and does not affect the rest.
                dto.setPassword(decryptPassword(user.getString("password")));
                dto.setPasswordSet(user.getIntValue("passwordSet"));
                // ownerType passes through the UserType enum's valueOf(int). Missing codes arrive
                // as 0, and how 0 or an unknown code maps is decided by that enum, not here.
                dto.setUserType(UserType.valueOf(user.getIntValue("ownerType")));
                dto.setRealName(user.getString("realName"));
                dto.setUserId(user.getString("userId"));
                dto.setIconUrl(user.getString("avatarUrl"));
                dto.setIsSync(user.getIntValue("isSync"));
                list.add(dto);
            }
        }
        return list;
    }

    /**
     * 应答中的密码用与 LoginModel 相同的密钥解密，失败时为空串
     */
    private static String decryptPassword(String pwd) {
        // Null or empty input skips decryption entirely.
        if (pwd == null || pwd.length() == 0) {
            return "";
        }
        try {
            return SecurityUtils.decrypt(pwd, "AES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * /user/register.htm：新账号（微课号）sequence 的文本
     */
    public static String dealWithRegister(JSONObject json, String userType) {
        // The numeric sequence comes back as its decimal text, or "" when the reply omits it.
        return getNotNullString(json, "sequence");
    }

    /**
     * /user/bindMobile.htm：验证码已发出，返回服务器消息
     */
    public static String getSendAuthCode(JSONObject json) {
        // Only the message text is surfaced here. The method itself does not look at the reply's
        // success flag.
        return getNotNullString(json, "message");
    }

    /**
     * /user/resetPwd.htm：密码已重置，返回服务器消息
     */
    public static String getFindPwdReset(JSONObject json) {
        // Same pattern as the auth-code reply: the server message, or "" when absent.
        return getNotNullString(json, "message");
    }

    /**
     * /setting/privacy.htm：手机号对老师、家长、好友是否可见（teacherVisible、parentVisible、friendVisible，缺省为可见）
     */
    public static Map<String, Boolean> getMobilePrivacy(JSONObject json) {
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        for (String key : new String[]{"teacherVisible", "parentVisible", "friendVisible"}) {
            // A key missing from the reply counts as visible (TRUE). Present keys go through
            // fastjson's getBooleanValue, so the map always holds all three keys.
            map.put(key, json.containsKey(key) ? json.getBooleanValue(key) : Boolean.TRUE);
        }
        return map;
    }

    /**
     * 消息提醒开关 noticeEnable 的文本形式："1" 开、"0" 关（缺省为开）
     */
    private static String getEnableFlag(JSONObject json) {
        // Normalises the flag to text. An absent value gives "1". A JSON boolean maps directly.
        // The text "true" or "false" in any case maps to "1" or "0".
        Object value = json.get("noticeEnable");
        if (value == null) {
            return "1";
        }
        if (value instanceof Boolean) {
            return ((Boolean) value) ? "1" : "0";
        }
        String text = value.toString();
        // Any other value is passed through as its own text. A numeric 0 or 1 already yields "0"
        // or "1", while a value such as 2 reaches the caller as "2".
        return "true".equalsIgnoreCase(text) ? "1" : "false".equalsIgnoreCase(text) ? "0" : text;
    }

    /**
     * /chat/user/get_notice_setting.json：单聊消息提醒开关，"1" 或 "0"
     */
    public static String getUserEnable(JSONObject json) {
        // Single chat, group chat and circle settings all share getEnableFlag, so they normalise
        // identically.
        return getEnableFlag(json);
    }

    /**
     * /chat/group/get_notice_setting.json：群聊消息提醒开关，"1" 或 "0"
     */
    public static String getGroupEnable(JSONObject json) {
        return getEnableFlag(json);
    }

    /**
     * /circle/check_notice_enable.json：圈子消息提醒开关，"1" 或 "0"
     */
    public static String getNoticeEnable(JSONObject json) {
        return getEnableFlag(json);
    }

    /**
     * /usershare/getCoverPicPath.htm：个人中心封面图地址 coverPicPath
     */
    public static String getUserCoverImageUrl(JSONObject json) {
        // The cover URL is "" when the reply has no coverPicPath, so an image loader never
        // receives null.
        return getNotNullString(json, "coverPicPath");
    }

    // ---------------------------------------------------------------- 只需成功与否的操作：返回服务器消息

    /** /group/2/modifyGroupName.htm、modifyChildName.htm、modifyChildPwd.htm、modifyChildRelation.htm */
    public static String modifyClassName(JSONObject json) {
        // The endpoints from here on return nothing beyond success. Each method hands back only
        // the message text, or "" if absent, and does not look at success.
        return getNotNullString(json, "message");
    }

    /** /group/2/modifyGroupBrief.htm、/circle/brief_setting.json */
    public static String modifyClassBrief(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /group/2/modifySubjectCodes.htm */
    public static String modifyClassSubject(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /group/2/disbandClass.htm */
    public static String dissolveClass(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /group/2/removeGroupUser.htm */
    public static String removeClassMember(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /group/2/unBindChildren.htm */
    public static String getMyClassExitClass(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /usershare/delShare.htm */
    public static String deleteLearningCircleItem(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /user/leaveMessage.htm */
    public static String addFeedbackQuestion(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /**
     * /family/homework/delQuestionInProblem.htm：整个应答的 JSON 文本（调用方自己再看 success）
     */
    public static String getDel(JSONObject json) {
        // The whole reply is serialised back to text, keeping success, message and any other
        // fields together.
        return json.toJSONString();
    }

    // ---------------------------------------------------------------- 办公（OA）

    /** OA 应答的数据字段 */
    public static final String OA_DATA = "result_json";

    /**
     * Copies into a new ArrayList so the return type is ArrayList whatever toJavaList built. A
     * missing result_json gives an empty list.
     */
    private static <T> ArrayList<T> getOaList(JSONObject json, Class<T> clazz) {
        return new ArrayList<T>(getList(json, OA_DATA, clazz));
    }

    private static <T> T getOaObject(JSONObject json, Class<T> clazz) {
        // result_json is read as an object here. When it is absent the result is null, not an
        // empty entity, so the attendance and detail parsers below can return null.
        JSONObject data = json.getJSONObject(OA_DATA);
        return data == null ? null : data.toJavaObject(clazz);
    }

    /**
     * remoteOfficedocList：公文列表
     */
    public static ArrayList<OfficeDoc> getOfficedocList(JSONObject json) {
        // The pending, handled, registered and sent lists share one shape and parse identically
        // into OfficeDoc.
        return getOaList(json, OfficeDoc.class);
    }

    /**
     * remoteHaveDoOfficedocList：已处理的公文列表
     */
    public static ArrayList<OfficeDoc> getOfficedocUndisposeList(JSONObject json) {
        return getOaList(json, OfficeDoc.class);
    }

    /**
     * remoteRegisterOfficedocList、remoteSendOfficedocList：登记、发文列表
     */
    public static ArrayList<OfficeDoc> getOfficedocSignList(JSONObject json) {
        return getOaList(json, OfficeDoc.class);
    }

    /**
     * remoteOfficedocHaveDoNumber：各类待办数（receiveSuperviseHandle、receiveUnSuperviseHandle、receiveReadSign、
     * receiveSign、sendHandle），缺少的为 0
     */
    public static Map<String, Integer> getOfficeHaveDoNum(JSONObject json) {
        JSONObject data = json.getJSONObject(OA_DATA);
        Map<String, Integer> map = new HashMap<String, Integer>();
        for (String key : new String[]{"receiveSuperviseHandle", "receiveUnSuperviseHandle", "receiveReadSign",
                "receiveSign", "sendHandle"}) {
            // All five keys are always present in the map. A missing result_json or missing field
            // gives 0, so callers can unbox without null checks.
            map.put(key, data == null ? 0 : data.getIntValue(key));
        }
        return map;
    }

    /**
     * tacherAttendance/attendanceDetail：某天的考勤详情
     */
    public static AttendanceDetail getAttendanceDetail(JSONObject json) {
        // The following attendance parsers all return null when result_json is missing (see
        // getOaObject).
        return getOaObject(json, AttendanceDetail.class);
    }

    /**
     * tacherAttendance/attendanceCount：某月的考勤统计
     */
    public static AttendanceStatistics getAttendanceStatistics(JSONObject json) {
        return getOaObject(json, AttendanceStatistics.class);
    }

    /**
     * tacherAttendance/attendanceMonth：某月的考勤日历
     */
    public static AttCalEntity getAttCalEntity(JSONObject json) {
        return getOaObject(json, AttCalEntity.class);
    }

    /**
     * tacherAttendance/attendanceApply：补卡申请后的打卡信息
     */
    public static ClockInfo getApplyInfo(JSONObject json) {
        return getOaObject(json, ClockInfo.class);
    }

    // ---------------------------------------------------------------- 应用、下级单位、班级圈订阅

    /**
     * /app/getMyAppList.json：学习宝应用列表 appList，归属当前用户；替换本地保存的列表
     *
     * @param newStudy 新版学习宝（按分类显示，Fragment6）：分类 categoryList 也存到本地
     */
    public static List<StudyBaoFast> getStudyBaoRecommendList(JSONObject json, String userId, boolean newStudy,
                                                             NoticeDB noticeDB) {
        List<StudyBaoFast> list = getList(json, "appList", StudyBaoFast.class);
        for (StudyBaoFast app : list) {
            // The owner id is stamped on each app before saving, so the per-user delete on the
            // next call covers these rows.
            app.setOwnerUserId(userId);
        }
        // The user's old rows are removed before the batch insert, so the saved list is fully
        // replaced, and it is emptied when the reply has no apps.
        STUDY_BAO_FAST_DAO.removeStudyBaoRecommendByUserId(userId);
        STUDY_BAO_FAST_DAO.batchAddStudyBaoRecommend(list);
        if (newStudy) {
            // Categories are saved only for the new layout, through the shared DAO from DBManager.
            // This method deletes no earlier categories itself.
            DBManager.getAppCategoryDao().batchAddCategories(getList(json, "categoryList", AppCategory.class));
        }
        return list;
    }

    /**
     * /group/2/childUnitList.htm：下级单位列表 unitList
     */
    public static List<Power> getPowerList(JSONObject json) {
        return getList(json, "unitList", Power.class);
    }

    /**
     * /group/2/groupSubscribe.htm：各级列表（cityList、countyList、directlySchoolList、schoolList、gradeList、
     * groupList 等，应答中为数组的字段），每项绑定为 {@link Common}
     *
     * @return 字段名到 List&lt;Common&gt; 的表
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Map getCircleSubscribeList(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        // Every array-valued field in the reply becomes an entry, whatever its name. Scalars such
        // as success and message fail the instanceof test and are skipped. The result is a raw Map
        // whose values are List of Common.
        for (Map.Entry<String, Object> e : json.entrySet()) {
            if (e.getValue() instanceof JSONArray) {
                map.put(e.getKey(), ((JSONArray) e.getValue()).toJavaList(Common.class));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- 文档、搜索、收藏、班级

    /**
     * /mydoc/docList.htm、/mydoc/searchDoc.htm：我的文档 docList
     */
    public static List<MyDocument> getMyDocumentData(JSONObject json) {
        return getList(json, "docList", MyDocument.class);
    }

    /**
     * /user/last_login.json：班级成员最近登录时间，lastLoginList 每项 {userId, loginTime（毫秒）}
     *
     * @return userId 到登录时间的表
     */
    public static Map<String, Long> getLoginTimeMap(JSONObject json) {
        Map<String, Long> map = new HashMap<String, Long>();
        JSONArray array = json.getJSONArray("lastLoginList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                // A missing loginTime is stored as 0L by getLongValue. A repeated userId keeps the
                // last entry in the array.
                map.put(item.getString("userId"), item.getLongValue("loginTime"));
            }
        }
        return map;
    }

    /**
     * 用户资料中的任教信息（UserInfo.subInfos 的 JSON 数组文本），空或格式不对时为空列表
     */
    public static List<UserInfo> getUserInfoGroupList(String json) {
        return parseList(json, UserInfo.class);
    }

    /**
     * /user/getAccountByPhoneOrSequence.htm：按手机号或账号找到的用户 userList
     */
    public static ArrayList<EtohUser> dealWithSearchUser(JSONObject json) {
        // Copied into ArrayList for callers that need that concrete type.
        return new ArrayList<EtohUser>(getList(json, "userList", EtohUser.class));
    }

    /**
     * /school/schoolApply.htm：申请已提交，返回服务器消息
     */
    public static String addSchoolApply(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /**
     * /school/schoolCount.htm：已入驻学校数 schoolCount
     */
    public static Integer getSchoolCount(JSONObject json) {
        // getIntValue yields 0 when the field is missing, which autoboxes into a non-null Integer.
        return json.getIntValue("schoolCount");
    }

    /**
     * /group/sign.htm：已读标记成功，返回服务器消息
     */
    public static String getSign(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /**
     * /collect/add.json：新收藏的 id 与创建时间 createTime（毫秒）
     */
    public static Map<String, Object> getCollectShareAdd(JSONObject json) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", json.getString("id"));
        // createTime is null, not 0, when the reply omits it, so callers can tell "no time" from a
        // real value. id is null when missing.
        map.put("createTime", json.containsKey("createTime") ? json.getLong("createTime") : null);
        return map;
    }

    /**
     * /group/2/joinClass.htm、childJoinClass.htm、modifyGroupAuditStatus.htm：isApply 为 true 表示已提交申请、等待审核
     */
    public static Boolean myClassAddIntoClass(JSONObject json) {
        // A missing isApply reads as false.
        return json.getBooleanValue("isApply");
    }

    /**
     * /group/2/searchGroup.htm：找到的班级 groupList
     */
    public static ArrayList<MyClazzInfo> getMyClassSearchList(JSONObject json) {
        return new ArrayList<MyClazzInfo>(getList(json, "groupList", MyClazzInfo.class));
    }

    /**
     * /group/getUserInGroup.htm：班级成员按类型分组 typeList（ownerType、ownerName、userList）
     */
    public static List<com.selmelia.jalvilio.android.entity.UserType> clazzAddressBook(JSONObject json) {
        // The fully qualified UserType here is the entity class with ownerType, ownerName and
        // userList. It is not the UserType enum imported above and used by getMoreUserList.
        return getList(json, "typeList", com.selmelia.jalvilio.android.entity.UserType.class);
    }

    /**
     * 学习圈是否需要刷新的标记，记在缓存 "unread_num" + userId 的 needRefresh 下，学习圈页打开时读取
     */
    public static void setLearningRefreshFlag(String userId, String flag) {
        Object cacheObj = CacheUtils.getObjectFromCache("unread_num" + userId);
        // This is a read-modify-write of a shared cache entry: other keys in the cached map are
        // kept, and only needRefresh is replaced. The unchecked cast expects that whatever is
        // cached under this key is a Map.
        Map<String, Object> map = cacheObj == null ? new HashMap<String, Object>() : (Map<String, Object>) cacheObj;
        map.put("needRefresh", flag);
        // Storing the map back makes sure a newly created map, after a cache miss, actually lands
        // in the cache.
        CacheUtils.setObjectToCache("unread_num" + userId, map);
    }

    /**
     * /public/getPublicsByName.htm：按名称找到的公众号 publicList
     */
    public static ArrayList<Subscription> searchSubscription(JSONObject json) {
        return new ArrayList<Subscription>(getList(json, "publicList", Subscription.class));
    }

    /**
     * /public/getRecommedPublicInfos.htm：推荐的公众号 publicList
     */
    public static ArrayList<Subscription> getRecommendSubscription(JSONObject json) {
        // The recommended list has the same publicList shape as search results, so it reuses that
        // parser.
        return searchSubscription(json);
    }

    // ---------------------------------------------------------------- 积分、系统通知、公文详情

    /**
     * /score/myScore.htm：我的积分（应答本身的字段按 UserIntegral 的属性绑定，含明细 scoreDetails），归属当前用户
     */
    public static UserIntegral getUserIntegral(JSONObject json, LoginedUser loginedUser) {
        // The reply root itself is bound to UserIntegral, so its top-level field names must match
        // the entity's properties.
        UserIntegral integral = json.toJavaObject(UserIntegral.class);
        // userId always comes from the logged-in user and overrides any value bound from the
        // reply.
        integral.setUserId(loginedUser.getUserId());
        return integral;
    }

    /**
     * /user/signIn.htm：签到成功后更新积分：本次记录 scoreDetail 插到明细最前，应答中有的
     * signDays、signScore、totalScore、useableScore、level、levelMaxScore 随之更新，今天已签到
     */
    public static UserIntegral dealWithSignIn(JSONObject json, UserIntegral userIntegral) {
        // The new record goes to index 0, so the newest entry shows first. When the cached
        // integral had no details list, one is created and attached.
        Integral detail = json.getObject("scoreDetail", Integral.class);
        if (detail != null) {
            List<Integral> details = userIntegral.getScoreDetails();
            if (details == null) {
                details = new ArrayList<Integral>();
                userIntegral.setScoreDetails(details);
            }
            details.add(0, detail);
        }
        // Each total is overwritten only when the reply carries it. A partial reply keeps the
        // other cached values, for example a reply with only totalScore leaves signDays as it was.
        if (json.containsKey("signDays")) {
            userIntegral.setSignDays(json.getIntValue("signDays"));
        }
        if (json.containsKey("signScore")) {
            userIntegral.setSignScore(json.getIntValue("signScore"));
        }
        if (json.containsKey("totalScore")) {
            userIntegral.setTotalScore(json.getIntValue("totalScore"));
        }
        if (json.containsKey("useableScore")) {
            userIntegral.setUseableScore(json.getIntValue("useableScore"));
        }
        if (json.containsKey("level")) {
            userIntegral.setLevel(json.getIntValue("level"));
        }
        if (json.containsKey("levelMaxScore")) {
            userIntegral.setLevelMaxScore(json.getIntValue("levelMaxScore"));
        }
        // The flag is set whichever fields were present. The object passed in is changed in place
        // and also returned.
        userIntegral.setSignInToday(true);
        return userIntegral;
    }

    /**
     * /score/myScoreDetails.htm：积分明细 scoreList
     */
    public static List<Integral> getSignDetailList(JSONObject json) {
        // Reading the details list does not touch the cached UserIntegral. Only dealWithSignIn
        // changes that object.
        return getList(json, "scoreList", Integral.class);
    }

    /**
     * /system/notice/getNoticeList.htm：系统通知 noticeList
     */
    public static List<NoticeCategoryMsgDetail> getNoticeCategoryMsgDetials(JSONObject json) {
        return getList(json, "noticeList", NoticeCategoryMsgDetail.class);
    }

    /**
     * 公文详情（OA，remoteOfficedocDetail、remoteSendOfficedoc）
     */
    public static OfficeDocDetail getOfficeDetail(JSONObject json) {
        // null when result_json is missing, like the attendance parsers.
        return getOaObject(json, OfficeDocDetail.class);
    }

    /**
     * OA 通讯录的列表（/openapi/listGroup 等）：数据数组中的各项为 OfficeContact（type 1 人员、2 部门、3 单位），
     * 没有 type 的项取 defaultType
     */
    private static List<OfficeContact> getOaContacts(JSONObject json, int defaultType, boolean hasNext, boolean selectEnable) {
        List<OfficeContact> list = getOaList(json, OfficeContact.class);
        for (OfficeContact c : list) {
            // A type of 0 means the item carried none, so it takes defaultType. For example,
            // listGroupItems on a unit group passes 3, so untyped members become units.
            if (c.getType() == 0) {
                c.setType(defaultType);
            }
            // hasNext is ORed: a caller passing true makes every item expandable, while false
            // keeps whatever the server sent.
            c.setHasNext(c.isHasNext() || hasNext);
            // selectEnable, in contrast, is always overwritten from the argument on every item.
            c.setSelectEnable(selectEnable);
        }
        return list;
    }

    /**
     * /openapi/listGroup：人员组（isGroup）或自定义组，组可以展开成员
     */
    public static List<OfficeContact> getListGroup(JSONObject json, boolean isGroup) {
        // Groups get default type 0, so untyped groups keep 0. They are always expandable, and
        // they can be selected only when isGroup is false.
        return getOaContacts(json, 0, true, !isGroup);
    }

    /**
     * /openapi/listGroupItems：组的成员，单位组（isUnit）的成员是单位，其他是人员
     */
    public static List<OfficeContact> getListGroupItems(JSONObject json, boolean isUnit) {
        // Members are never forced expandable and are always selectable. Untyped ones become units
        // (3) or people (1) depending on isUnit.
        return getOaContacts(json, isUnit ? 3 : 1, false, true);
    }

    /**
     * /openapi/listDept、listUnitDuty：部门或职务，可以展开人员；全部页签（isAllTab）中不能整组选择
     */
    public static List<OfficeContact> getDepts(JSONObject json, int groupType, boolean isAllTab) {
        // Departments and duties default to type 2, are forced expandable, and become selectable
        // only outside the all-tab.
        List<OfficeContact> list = getOaContacts(json, 2, true, !isAllTab);
        for (OfficeContact c : list) {
            // groupType from the caller is stamped on every item after the shared normalisation.
            c.setGroupType(groupType);
        }
        return list;
    }

    /**
     * /openapi/listDeptUser、listDutyUser：人员
     */
    public static List<OfficeContact> getUsersList(JSONObject json) {
        // People are leaves: untyped items become type 1, expandability is left as the server sent
        // it, and every item is selectable.
        return getOaContacts(json, 1, false, true);
    }

    /**
     * /openapi/listTeacher：按姓名搜到的人员
     */
    public static List<OfficeContact> getSearchTeacher(JSONObject json) {
        // Search results parse exactly like getUsersList.
        return getOaContacts(json, 1, false, true);
    }

    /**
     * /openapi/listUnits：unitId 的下级单位，没有单位名称的项取上级的 unitName
     */
    public static List<OfficeContact> getUnitList(JSONObject json, String unitId, String unitName, boolean isTop, boolean isFromSign) {
        List<OfficeContact> list = getOaContacts(json, 3, false, true);
        for (OfficeContact c : list) {
            // Only a null unit name inherits the parent's unitName. An empty string is kept as it
            // is.
            if (c.getUnit() == null) {
                c.setUnit(unitName);
            }
        }
        return list;
    }

    /**
     * remoteToRegisterOfficedoc：登记可选的 recordTypes（收文类型）和 savePeriods（保存期限）
     */
    public static Map<String, List<StepType>> remoteToRegisterOfficedoc(JSONObject json) {
        JSONObject data = json.getJSONObject(OA_DATA);
        Map<String, List<StepType>> map = new HashMap<String, List<StepType>>();
        // With no result_json the map is empty, so get("recordTypes") returns null. With data
        // present, both keys are always set, as empty lists when their arrays are missing.
        if (data != null) {
            map.put("recordTypes", getList(data, "recordTypes", StepType.class));
            map.put("savePeriods", getList(data, "savePeriods", StepType.class));
        }
        return map;
    }

    // ---------------------------------------------------------------- 作业、口语、成绩、个人中心

    /** /student/homework/saveAnswer.htm */
    public static String getSaveAnswer(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /student/homework/finished.htm */
    public static String getFinishHomework(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /family/homework/delProblem.htm */
    public static String getDelProblem(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /student/homework/addError.htm */
    public static String getAddError(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /**
     * /family/homework/hasProblem.htm：题目是否已在错题本中（hasProblem），"true" 或 "false"
     */
    public static String getHasProblem(JSONObject json) {
        // The boolean becomes text, so a missing field gives "false".
        return String.valueOf(json.getBooleanValue("hasProblem"));
    }

    /**
     * /student/homework/getWordUrl.htm：单词读音地址 wordUrl
     */
    public static String getTrueWord(JSONObject json) {
        return getNotNullString(json, "wordUrl");
    }

    /**
     * /student/homework/saveDetail.htm：保存口语成绩后的总分 finalScore 的文本
     */
    public static String getAddDetail(JSONObject json) {
        // A numeric score comes back as its text, for example 87.5 gives "87.5", or "" when
        // absent.
        return getNotNullString(json, "finalScore");
    }

    /**
     * /exam/teaExamList.htm：班级的考试 examList
     */
    public static ArrayList<Exam> getGradeListByClassId(JSONObject json) {
        // Also used by dealWithScoreSend to read the refreshed exam list after sending.
        return new ArrayList<Exam>(getList(json, "examList", Exam.class));
    }

    // ---------------------------------------------------------------- 作业（在线作业、口语作业）与考试成绩（hw）

    /**
     * 一项的字段转为 map：文本、数字与布尔值取其文本，数组与对象原样保留
     */
    static HashMap<String, Object> toStringMap(JSONObject item) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A null item gives an empty map, so getMapList can pass null elements straight through.
        if (item == null) {
            return map;
        }
        for (Map.Entry<String, Object> entry : item.entrySet()) {
            Object value = entry.getValue();
            // Scalars become text: {"score": 90, "done": true} gives "90" and "true". Nested
            // arrays and objects stay as fastjson JSONArray and JSONObject, and JSON null stays
            // null.
            if (value == null || value instanceof JSONArray || value instanceof JSONObject) {
                map.put(entry.getKey(), value);
            } else {
                map.put(entry.getKey(), String.valueOf(value));
            }
        }
        return map;
    }

    /**
     * key 下的数组逐项转为 map 列表（见 toStringMap），字段缺失时为空列表
     */
    static List<HashMap<String, Object>> getMapList(JSONObject json, String key) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        JSONArray array = json == null ? null : json.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                // A null array element becomes an empty map instead of being skipped, so indexes
                // still line up with the reply.
                list.add(toStringMap(array.getJSONObject(i)));
            }
        }
        return list;
    }

    /**
     * 老师布置的作业列表 homeworkList：每项 id、title、status（文本）、startTime、endTime 与布置到的班级
     * groupList（每项 groupId、groupName、finishedNum、totalNum，绑定为 GroupRef）
     */
    private static List<HashMap<String, Object>> getArrangedList(JSONObject json) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        JSONArray array = json.getJSONArray("homeworkList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                HashMap<String, Object> map = toStringMap(item);
                // toStringMap first stores groupList as a raw JSONArray; this replaces it with
                // typed GroupRef objects. A missing groupList becomes an empty list, not null.
                map.put("groupList", getList(item, "groupList", GroupRef.class));
                list.add(map);
            }
        }
        return list;
    }

    /**
     * /teacher/homework/hasarranged.htm：老师布置的在线作业 homeworkList（见 getArrangedList）；
     * 没有作业权限时 noPermission 为 true
     *
     * @return Results，值为作业列表；无权限时消息为 "暂无作业权限"
     */
    public static Results getHomework(JSONObject json) {
        // noPermission only sets the message. The list is still parsed, and the Results is built
        // with success true either way.
        String message = json.getBooleanValue("noPermission") ? "暂无作业权限" : "";
        return new Results(true, message, getArrangedList(json));
    }

    /**
     * /teacher/homework/hasArrangedEng.htm：老师布置的口语作业 homeworkList（见 getArrangedList）
     */
    public static List<HashMap<String, Object>> getSpokenwork(JSONObject json) {
        return getArrangedList(json);
    }

    /**
     * /family/homework/myHomework.htm：学生的在线作业 homeworkList，每项 homeworkId、homeworkName、groupId、groupName、
     * teacherName、avatarUrl、teacherSrartTime、teacherEndTime（yyyy-MM-dd HH:mm）、endTime、creationTime、
     * fStatus（完成状态）、hStatus（批改状态）、totalScore，值均为文本
     */
    public static List<HashMap<String, Object>> getMyHomework(JSONObject json) {
        return getMapList(json, "homeworkList");
    }

    /**
     * /family/homework/index.htm：学生的口语作业 homeworkList，各项字段同 getMyHomework
     */
    public static List<HashMap<String, Object>> getMySpokenwork(JSONObject json) {
        return getMapList(json, "homeworkList");
    }

    /**
     * /family/homework/reportcard.htm：在线作业成绩单 reportList，每项 id、homeworkId、groupId、homeworkTitle、
     * homeworkSubject、homeworkTimeStr、homeworkScore、homeworkStatus、rankNum；得分 homeworkScore 为 Double，
     * 作业状态 homeworkStatus 为 Integer，其余为文本
     */
    public static List<HashMap<String, Object>> getMyHomeworkReport(JSONObject json) {
        return getReportList(json);
    }

    /**
     * 成绩单 reportList 逐项转为 map：homeworkScore 为 Double，homeworkStatus 为 Integer（缺失时为 0）
     */
    private static List<HashMap<String, Object>> getReportList(JSONObject json) {
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        JSONArray array = json.getJSONArray("reportList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                HashMap<String, Object> map = toStringMap(item);
                // These two keys replace the text that toStringMap put there with typed values. A
                // missing score becomes 0.0.
                map.put("homeworkScore", item.getDoubleValue("homeworkScore"));
                map.put("homeworkStatus", item.getIntValue("homeworkStatus"));
                list.add(map);
            }
        }
        return list;
    }

    /**
     * /family/homework/report.htm：口语作业成绩单 reportList，每项 id、homeworkId、groupId、homeworkTitle、
     * homeworkScore（Double）、rankNum
     */
    public static List<HashMap<String, Object>> getMySpokenworkReport(JSONObject json) {
        // Spoken reports go through the same parser, so each item also gets a homeworkStatus key
        // (0 when the reply has none).
        return getReportList(json);
    }

    /**
     * /family/homework/ranking.htm、/family/homework/getRank.htm：一次作业的排名 rankList，每项 rank、userId、name、
     * avatarUrl、score、finishedStatus
     */
    public static List<HashMap<String, Object>> getReportRanking(JSONObject json) {
        return getMapList(json, "rankList");
    }

    /**
     * /teacher/homework/studyReport.htm：一次作业的学情报告。第一项是全班的 groupList（GroupRef）与统计
     * homeworkGroupRefDto（HomeworkGroupRef），其后学生 userList（每项 id、rank、name、score、finishedStatus、
     * finishedStatusStr）各为一项；应答带各题的错误数 homeworkQlibCountDtoList（每项 aorder、typeName、errorNum 的 map）
     * 时，末项是它（书面作业的报告读末项，口语作业的没有）
     */
    public static List<HashMap<String, Object>> getWorkReport(JSONObject json) {
        HashMap<String, Object> sum = new HashMap<String, Object>();
        sum.put("groupList", getList(json, "groupList", GroupRef.class));
        JSONObject groupRef = json.getJSONObject("homeworkGroupRefDto");
        // A missing homeworkGroupRefDto becomes an empty HomeworkGroupRef, not null, so index 0
        // always holds both keys.
        sum.put("homeworkGroupRefDto", groupRef == null ? new HomeworkGroupRef()
                : groupRef.toJavaObject(HomeworkGroupRef.class));
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        list.add(sum);
        // Students follow at indexes 1 to n, in reply order.
        list.addAll(getMapList(json, "userList"));
        // The counts map is appended only when the key exists. A caller reading the last element
        // must check for homeworkQlibCountDtoList: 3 students give 5 elements with counts and 4
        // without.
        if (json.containsKey("homeworkQlibCountDtoList")) {
            HashMap<String, Object> counts = new HashMap<String, Object>();
            counts.put("homeworkQlibCountDtoList", getMapList(json, "homeworkQlibCountDtoList"));
            list.add(counts);
        }
        return list;
    }

    /**
     * 作业的概况 homework（title、currentQuestionNum、totalUsedSecond、seeAnswerType 等）写入 homeworkDto
     */
    private static void fillHomework(JSONObject json, HomeworkDto homeworkDto) {
        JSONObject homework = json.getJSONObject("homework");
        // A missing homework object or a null target leaves homeworkDto untouched.
        if (homework == null || homeworkDto == null) {
            return;
        }
        // The reply is bound to a temporary object and only these eleven fields are copied, so the
        // caller's object keeps its other fields and identity. A field absent from the reply still
        // overwrites the target with the temporary's default value.
        HomeworkDto from = homework.toJavaObject(HomeworkDto.class);
        homeworkDto.setId(from.getId());
        homeworkDto.setTitle(from.getTitle());
        homeworkDto.setSubjectCode(from.getSubjectCode());
        homeworkDto.setHomeworkType(from.getHomeworkType());
        homeworkDto.setStatus(from.getStatus());
        homeworkDto.setTotalUsedSecond(from.getTotalUsedSecond());
        homeworkDto.setCurrentQuestionNum(from.getCurrentQuestionNum());
        homeworkDto.setStartTime(from.getStartTime());
        homeworkDto.setEndTime(from.getEndTime());
        homeworkDto.setDoneNum(from.getDoneNum());
        homeworkDto.setSeeAnswerType(from.getSeeAnswerType());
    }

    /**
     * /family/homework/exercise.htm：答题。作业概况 homework 写入 homeworkDto；题目 qlibList 每项按属性绑定为
     * HomeworkQlibRefDto（questionLibId、questionType、optionType、titleTxt、questionOptionList、answer 为已答内容 ...）
     */
    public static ArrayList<HomeworkQlibRefDto> getExercise(JSONObject json, HomeworkDto homeworkDto) {
        // homeworkDto is filled before the question list is bound. It may be null, in which case
        // only the list is produced.
        fillHomework(json, homeworkDto);
        return new ArrayList<HomeworkQlibRefDto>(getList(json, "qlibList", HomeworkQlibRefDto.class));
    }

    /**
     * /family/homework/overview.htm：查看作业。作业概况 homework 写入 homeworkDto；完成情况 finished（finishedStatus、
     * auditStatus、totalScore）写入 homeworkFinished；题目 detailList 每项按属性绑定为 HomeworkDetail（含已答 answer、
     * 正确答案 correctAnswer、得分 score）。两个目标都可为 null
     */
    public static ArrayList<HomeworkDetail> getSeeQuestion(JSONObject json, HomeworkDto homeworkDto,
            HomeworkFinished homeworkFinished) {
        fillHomework(json, homeworkDto);
        JSONObject finished = json.getJSONObject("finished");
        if (finished != null && homeworkFinished != null) {
            // The completion fields are copied only when both the reply object and the target
            // exist. totalScore is kept as text, and missing status codes read as 0.
            homeworkFinished.setFinishedStatus(finished.getIntValue("finishedStatus"));
            homeworkFinished.setAuditStatus(finished.getIntValue("auditStatus"));
            homeworkFinished.setTotalScore(finished.getString("totalScore"));
        }
        return new ArrayList<HomeworkDetail>(getList(json, "detailList", HomeworkDetail.class));
    }

    /**
     * /family/homework/spokenDetail.htm：口语作业。作业概况 homework 写入 homeworkDto；题目 qlibList（questionLibId、
     * questionType、word、sentence、sentenceList、path、scoreStr）替换 qlibRefList 的内容
     *
     * @return 作业的得分 totalScore 的文本
     */
    public static String getSpokenDetail(JSONObject json, HomeworkDto homeworkDto, ArrayList<HomeworkQlibRef> qlibRefList) {
        fillHomework(json, homeworkDto);
        if (qlibRefList != null) {
            // The caller's list is cleared and refilled in place, so every holder of this list
            // sees the new items. A null list is skipped, and the score text is still returned.
            qlibRefList.clear();
            qlibRefList.addAll(getList(json, "qlibList", HomeworkQlibRef.class));
        }
        return getNotNullString(json, "totalScore");
    }

    /**
     * /family/homework/problem.htm：错题本 problemList，每项按属性绑定为 ErrorQuestionDto，按 subjectCode 归到各科；
     * 每个科目（SubjectEnum）都有一项，没有错题的为空列表
     */
    public static Map<String, ArrayList<ErrorQuestionDto>> getErrorQuestion(JSONObject json) {
        Map<String, ArrayList<ErrorQuestionDto>> map = new LinkedHashMap<String, ArrayList<ErrorQuestionDto>>();
        // Pre-filling one empty list per subject in enum order fixes the map's key set and
        // iteration order before any item is read.
        for (SubjectEnum subject : SubjectEnum.values()) {
            map.put(subject.getValue(), new ArrayList<ErrorQuestionDto>());
        }
        JSONArray array = json.getJSONArray("problemList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                ArrayList<ErrorQuestionDto> list = map.get(item.getString("subjectCode"));
                // Items whose subjectCode is missing or not a SubjectEnum value are dropped
                // silently.
                if (list != null) {
                    list.add(item.toJavaObject(ErrorQuestionDto.class));
                }
            }
        }
        return map;
    }

    /**
     * /exam/stuExamList.htm：孩子收到的成绩单 examList，每项 id、examName、subjectName、creationTime、sendTime、
     * transcriptUrl
     */
    public static ArrayList<ScoreReceive> getWithScoreReceive(JSONObject json) {
        return new ArrayList<ScoreReceive>(getList(json, "examList", ScoreReceive.class));
    }

    /**
     * /message/getExamScoreDetail.htm：一次考试的排名 rankList，每项 rank、name、score
     */
    public static List<ScoreRank> getScoreRank(JSONObject json) {
        return getList(json, "rankList", ScoreRank.class);
    }

    /**
     * /exam/sendTranscript.htm、/message/updateScoreStatue.htm：成绩单已发出。exam 记为已发送，发送时间取 sendTime
     * （没有时为当前时间）
     *
     * @return 班级的考试 examList（应答中没有时为空列表）
     */
    public static ArrayList<Exam> dealWithScoreSend(JSONObject json, Exam exam) {
        if (exam != null) {
            exam.setState(ExamStateEnum.SEND);
            // getLong gives null when sendTime is absent, and the device clock is used instead.
            // The exam is changed in place before the list is parsed.
            Long sendTime = json.getLong("sendTime");
            exam.setSendTime(new java.util.Date(sendTime == null ? System.currentTimeMillis() : sendTime));
        }
        // The returned list comes from the same reply, and is empty when examList is absent.
        return getGradeListByClassId(json);
    }

    /**
     * /usershare/listRecentPics.json：最近分享的图片 picList
     */
    public static List<RecentPic> getRecentPics(JSONObject json) {
        return getList(json, "picList", RecentPic.class);
    }

    // ---------------------------------------------------------------- 班级圈、班级通讯录、群聊（ccircle）

    /**
     * /group/getShareContentByGroupId.htm、/group/getGroupShareList4Unsend.htm：班级圈帖子 shareList（每项按属性绑定为
     * GroupShare，含 commentList、praiseList、vote）；存入本地表（按 id 先删后加，type 为所在页签）
     *
     * @return Result，值为本页帖子
     */
    public static Result<List<GroupShare>> getClassShareList(JSONObject json, String groupId, int eventType,
            String userId, int currentTab) {
        List<GroupShare> list = getList(json, "shareList", GroupShare.class);
        for (GroupShare share : list) {
            // A share without its own groupId inherits the requested one.
            if (share.getGroupId() == null) {
                share.setGroupId(groupId);
            }
            share.setOwnerUserId(userId);
            // Owner and tab are stamped on each share before saving, so the local rows can be told
            // apart per user and per tab.
            share.setType(currentTab);
            // a post the server lists was sent (ClassCircleHelper marks the shares it reads the same way)
            share.setStatus(ShareStatusEnum.SUCCESS.getValue());
            // Each share is saved one at a time with the user and tab. The Result is built with
            // success true, carrying the reply's message.
            DBManager.getGroupShareDaoAdapter().addShareDataIfNotExists(share, userId, currentTab);
        }
        return new Result<List<GroupShare>>(true, getNotNullString(json, "message"), list);
    }

    /**
     * 已读名单的行（ClassShareSignActivity.SignItem）是界面类的内部类，按类名取得，本类因此不必随该界面一起编译
     */
    private static final String SIGN_ITEM = "com.selmelia.jalvilio.android.activity.clazzcircle.ClassShareSignActivity$SignItem";

    /**
     * /group/share.htm：新评论的 id（应答 id）
     */
    public static String getClassAddComments(JSONObject json) {
        // The new comment id, or "" when the reply omits it.
        return getNotNullString(json, "id");
    }

    /**
     * /group/praise.htm：应答 praised（1 已赞，0 已取消）
     */
    public static String getClassAddPraise(JSONObject json) {
        // praised comes back as text, so a numeric 1 gives "1". It is "" when absent.
        return getNotNullString(json, "praised");
    }

    /**
     * /group/getShareContentById.htm：一条帖子 share
     */
    public static GroupShare getShareDetail(JSONObject json) {
        JSONObject share = json.getJSONObject("share");
        // null rather than an empty share when the reply has no share object.
        return share == null ? null : share.toJavaObject(GroupShare.class);
    }

    /**
     * /group/2/addVoteCheckOption.htm：投票后的各选项 optionList 与投票人数 voteUserNum
     *
     * @return {List&lt;VoteProgress&gt;, Integer}
     */
    public static Object[] getVoteCheckOption(JSONObject json) {
        // Position 0 is the option list and position 1 the voter count as an Integer, 0 when
        // absent. Callers cast by position.
        return new Object[] { getList(json, "optionList", VoteProgress.class), json.getIntValue("voteUserNum") };
    }

    /**
     * /group/getMessage4Me.htm：与我有关的班级讯息 messageList；存入本地表（班级讯息的历史页从那里读），该班的未读数清零
     */
    public static List<GroupMessage> getClassMessage(JSONObject json, String groupId, LoginedUser loginedUser) {
        List<GroupMessage> list = getList(json, "messageList", GroupMessage.class);
        for (GroupMessage m : list) {
            if (m.getGroupId() == null) {
                m.setGroupId(groupId);
            }
            // The owner id always comes from the logged-in user.
            m.setOwerUserId(loginedUser.getUserId());
        }
        // Messages are saved before the unread counter is reset, and the reset happens even when
        // the list is empty.
        DBManager.getGroupMessageDaoAdapter().addBatchMessage(list);
        // The counter lives in the home page cache under "noread_num" plus the groupId.
        CacheUtils.setHomePageCache("noread_num" + groupId, 0);
        return list;
    }

    /**
     * /message/previewSms.json：短信预览 previewContent 与要发送的正文 content
     *
     * @return {String 预览, String 正文}
     */
    public static Object[] getMessageContent(JSONObject json) {
        // Position 0 is the preview and position 1 the body. Each is "" when missing.
        return new Object[] { getNotNullString(json, "previewContent"), getNotNullString(json, "content") };
    }

    /**
     * /group/getSignList.htm：已读 signList 与未读 unsignList（每项 userId、realName），可否发短信 supportSendSms、是否已发
     * isSendSms、标题 titleMessage
     *
     * @return {已读数, 未读数, List&lt;SignItem&gt;（已读在前）, supportSendSms, isSendSms, 未读者 id 数组, titleMessage}
     */
    public static Object[] getClassShareSign(JSONObject json, int userType) {
        UserType type = UserType.valueOf(userType);
        List<Object> items = new ArrayList<Object>();
        JSONArray signed = json.getJSONArray("signList");
        JSONArray unsigned = json.getJSONArray("unsignList");
        int signedNum = signed == null ? 0 : signed.size();
        // Missing arrays count as 0. unsignIds is sized to the unread count, so 2 read and 3
        // unread give 5 rows and an id array of length 3.
        int unsignedNum = unsigned == null ? 0 : unsigned.size();
        String[] unsignIds = new String[unsignedNum];
        try {
            // The row class is looked up by name, and its (String, int, UserType, String)
            // constructor is called with realName, 1 for read or 0 for unread, the caller's user
            // type, and userId.
            java.lang.reflect.Constructor<?> item = Class.forName(SIGN_ITEM).getConstructor(String.class, int.class,
                    UserType.class, String.class);
            for (int i = 0; i < signedNum; i++) {
                JSONObject o = signed.getJSONObject(i);
                items.add(item.newInstance(o.getString("realName"), 1, type, o.getString("userId")));
            }
            // Unread rows follow the read ones, and each unread userId is also copied into
            // unsignIds at the same index.
            for (int i = 0; i < unsignedNum; i++) {
                JSONObject o = unsigned.getJSONObject(i);
                unsignIds[i] = o.getString("userId");
                items.add(item.newInstance(o.getString("realName"), 0, type, o.getString("userId")));
            }
        } catch (ReflectiveOperationException e) {
            // A missing class or constructor, or an exception thrown inside the constructor
            // (wrapped by newInstance), ends up as an IllegalStateException.
            throw new IllegalStateException(e);
        }
        // supportSendSms and isSendSms are ints, 0 when absent. The seven positions are fixed, and
        // callers cast by position.
        return new Object[] { signedNum, unsignedNum, items, json.getIntValue("supportSendSms"),
                json.getIntValue("isSendSms"), unsignIds, getNotNullString(json, "titleMessage") };
    }

    /**
     * /group/2/groupMember.json：班级成员按身份分组 memberList（每项 ownerType、ownerName、userList）；新的 updatestamp 存入
     * noticeDB 的 key
     */
    public static List<com.selmelia.jalvilio.android.entity.UserType> addressClass(JSONObject json, String key,
            NoticeDB noticeDB) {
        List<com.selmelia.jalvilio.android.entity.UserType> list = getList(json, "memberList",
                com.selmelia.jalvilio.android.entity.UserType.class);
        // The stamp is saved only when present, under the caller's key, so different callers can
        // keep separate stamps in NoticeDB.
        if (json.containsKey("updatestamp")) {
            noticeDB.setLongValue(key, json.getLongValue("updatestamp"));
        }
        return list;
    }

    /**
     * /group/2/myGraduatedClass.htm：我的已毕业班级 classList；存入本地表（先删后加）
     */
    public static List<GraduatedClazz> getClassGraduatedList(JSONObject json, GraduatedClazzDao dao, String userId) {
        List<GraduatedClazz> list = getList(json, "classList", GraduatedClazz.class);
        for (GraduatedClazz c : list) {
            c.setOwnerUserId(userId);
        }
        // A delete followed by an insert for this user replaces the whole saved list, and an empty
        // reply clears it.
        dao.removeGraduatedClazzByUserId(userId);
        dao.batchAddGraduatedClazz(list);
        return list;
    }

    /**
     * /chat/group/getHasAddedGroup.htm：保存到通讯录的群聊 groupList 与版本 version
     */
    public static MsgGroupAddedDto getMsgGroupAddedDto(JSONObject json, String userId) {
        List<MsgGroupAdded> list = getList(json, "groupList", MsgGroupAdded.class);
        for (MsgGroupAdded g : list) {
            g.setUserId(userId);
        }
        MsgGroupAddedDto dto = new MsgGroupAddedDto();
        // A missing version reads as 0. Nothing is saved here: the caller receives the list and
        // the version together.
        dto.setVersion(json.getLongValue("version"));
        dto.setGroupAddeds(list);
        return dto;
    }

    // ---------------------------------------------------------------- 我的圈子、学习圈（mcircle）

    /**
     * /circle/my_circle.json：我加入的圈子 circleList（每项按属性绑定为 MyCircle）；本地非群空间的圈子先删后加
     *
     * @return 圈子列表，没有时为空列表
     */
    public static List<MyCircle> getCircleList(JSONObject json, String userId, int eventType) {
        List<MyCircle> list = getList(json, "circleList", MyCircle.class);
        for (MyCircle c : list) {
            c.setOwner_id(userId);
            // Every circle from this reply is stamped with the current user and marked isSpace 0.
            c.setIsSpace(0);
        }
        CircleListDao dao = new CircleListDao();
        // Old non-space circles are removed only on PAGE_DOWN. Other event types add on top of
        // what is stored.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            dao.removeAllNotSpaceCircle(userId);
        }
        dao.addBatchCircle(list);
        return list;
    }

    /**
     * /circle/share_list.json：圈子话题 shareList（每项按属性绑定为 CircleShare，含 commentList、praiseList）；存入本地表，
     * 下拉刷新时先删掉本圈子已发送的本地话题
     *
     * @return 本页话题
     */
    public static List<CircleShare> getCircleList(JSONObject json, String circleId, CircleShareDao dao, String userId,
            int eventType) {
        List<CircleShare> list = getList(json, "shareList", CircleShare.class);
        for (CircleShare share : list) {
            if (share.getCircleId() == null) {
                share.setCircleId(circleId);
            }
            share.setOwnerUserId(userId);
            // a topic the server lists was sent (the class circle's parser marks its shares the same way)
            share.setStatus(ShareStatusEnum.SUCCESS.getValue());
            // Comments and praises are serialised through CircleHelper into text fields, so they
            // are saved with the topic's row.
            share.setCommentData(CircleHelper.getJsonByCommentList(share.getCommentList()));
            share.setPraiseData(CircleHelper.getJsonByPraiseList(share.getPraiseList()));
        }
        // The delete runs after every item is prepared but before any insert. On other event
        // types, items are only added if not already stored.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            dao.removeCircleByUserId(userId, circleId);
        }
        for (CircleShare share : list) {
            dao.addShareIfNotExists(share);
        }
        return list;
    }

    /**
     * /circle/member.json：圈子成员 memberList；本地成员表按圈子先删后加
     *
     * @return 成员列表
     */
    public static List<CircleMember> getMemberList(JSONObject json, String circleId, CircleMemberDao dao, String userId) {
        List<CircleMember> list = getList(json, "memberList", CircleMember.class);
        for (CircleMember m : list) {
            // circleId is forced onto every member and overrides any value from the reply.
            m.setCircleId(circleId);
        }
        // Removal is by circle alone, then the batch add writes the new members for that circle.
        dao.removeAllMemberById(circleId);
        dao.addBatchMember(list, circleId);
        return list;
    }

    /**
     * /circle/praise_comment_list.json（首页）：话题 share（needShare 时）及其评论 commentList、点赞 praiseList；
     * 没有 share 时沿用传入的话题
     */
    public static CircleShare getPraiseCommentList(JSONObject json, CircleShare old, String topId, String userId) {
        JSONObject obj = json.getJSONObject("share");
        // When the reply has no share object, the share passed in is updated in place. When both
        // are missing, the result is null.
        CircleShare share = obj != null ? obj.toJavaObject(CircleShare.class) : old;
        if (share == null) {
            return null;
        }
        // Only a freshly parsed share is marked as sent. A reused share keeps its status.
        if (obj != null) {
            share.setStatus(ShareStatusEnum.SUCCESS.getValue());
        }
        // Each list is replaced only when its key exists, so a reply with only praises keeps the
        // old comments. Both lists are then guaranteed non-null.
        if (json.containsKey("commentList")) {
            share.setCommentList(getCommentList(json, topId));
        }
        if (json.containsKey("praiseList")) {
            share.setPraiseList(getList(json, "praiseList", CircleSharePraise.class));
        }
        if (share.getCommentList() == null) {
            share.setCommentList(new ArrayList<CircleShareComment>());
        }
        if (share.getPraiseList() == null) {
            share.setPraiseList(new ArrayList<CircleSharePraise>());
        }
        share.setOwnerUserId(userId);
        return share;
    }

    /**
     * /circle/praise_comment_list.json（翻页）：评论 commentList
     */
    public static List<CircleShareComment> getCommentList(JSONObject json, String topId) {
        List<CircleShareComment> list = getList(json, "commentList", CircleShareComment.class);
        for (CircleShareComment c : list) {
            // topId fills only missing values. Comments that carry their own topId keep it.
            if (c.getTopId() == null) {
                c.setTopId(topId);
            }
        }
        return list;
    }

    /**
     * /circle/sign_list.json：已读的人 signList，每项一个 {userId: 时间}
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> getCircleSignList(JSONObject json) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        JSONArray array = json.getJSONArray("signList");
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                Map<String, String> map = new LinkedHashMap<String, String>();
                for (Map.Entry<String, Object> e : array.getJSONObject(i).entrySet()) {
                    // Every field of an item becomes a text entry: {"u1": 123} gives "u1" mapped
                    // to "123", and a null value gives "".
                    map.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
                }
                list.add(map);
            }
        }
        return list;
    }

    /**
     * /circle/search.json：按圈号找到的圈子 circle（id、name、headIcon...），没有时为 null
     */
    public static Map<String, Object> getCircleSearchInfo(JSONObject json) {
        JSONObject circle = json.getJSONObject("circle");
        // This is a shallow copy into a plain HashMap. Nested objects in it stay fastjson types.
        return circle == null ? null : new HashMap<String, Object>(circle);
    }

    /**
     * /usershare/userShareList.htm：学习圈分享 shareList（含 commentList、praiseList）；存入本地表，下拉刷新时先删掉已发送的
     */
    public static List<LearningCircle> getLearningCircleData(JSONObject json, int eventType, LearningCircleDao dao,
            String userId) {
        List<LearningCircle> list = getList(json, "shareList", LearningCircle.class);
        for (LearningCircle c : list) {
            c.setOwnerUserId(userId);
            // Learning-circle items are marked as sent, and their comments and praises are
            // serialised with this class's own helpers, where circle topics use CircleHelper.
            c.setStatus(ShareStatusEnum.SUCCESS.getValue());
            c.setCommentData(getJsonByCommentList(c.getCommentList()));
            c.setPraiseData(getJsonByPraiseList(c.getPraiseList()));
        }
        // On PAGE_DOWN the user's stored learning rows are cleared through
        // removeLearningCircleByUserId before the batch add. Otherwise the page is appended.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            dao.removeLearningCircleByUserId(userId);
        }
        dao.batchAddLearningCircle(list);
        return list;
    }

    /**
     * /usershare/getUserShareList.htm：某人的分享 shareList；下拉刷新时替换本地“我的主页”表
     */
    public static List<LearningUserCenter> getLearningUsetCenterData(JSONObject json, int eventType,
            LearningUserCenterDao dao, String userId) {
        List<LearningUserCenter> list = getList(json, "shareList", LearningUserCenter.class);
        for (LearningUserCenter c : list) {
            c.setOwnerUserId(userId);
        }
        // On PAGE_DOWN the user's stored home-page rows are cleared first. Other event types
        // append the page.
        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
            dao.removeLearningUserCenterByUserId(userId);
        }
        dao.batchAddLearningUserCenter(list);
        return list;
    }

    /**
     * /usershare/getMessage4Me.htm：与我有关的评论、点赞 messageList；存入本地表
     */
    public static List<LearningCircleMessage> getLearningMessageData(JSONObject json, LearningMessageDao dao,
            String userId) {
        List<LearningCircleMessage> list = getList(json, "messageList", LearningCircleMessage.class);
        for (LearningCircleMessage m : list) {
            m.setOwnerUserId(userId);
        }
        // No delete happens here: each reply's messages are added to the table.
        dao.batchAddLearningMessage(list);
        return list;
    }

    /**
     * /usershare/getUserShareContentById.htm：一条分享 share，没有时为 null
     */
    public static LearningCircle getLearningDetailData(JSONObject json) {
        JSONObject obj = json.getJSONObject("share");
        if (obj == null) {
            return null;
        }
        LearningCircle c = obj.toJavaObject(LearningCircle.class);
        // A fetched share is marked as sent, and missing lists become empty ones so screens can
        // iterate without null checks.
        c.setStatus(ShareStatusEnum.SUCCESS.getValue());
        if (c.getCommentList() == null) {
            c.setCommentList(new ArrayList<LearningCircleCommentDto>());
        }
        if (c.getPraiseList() == null) {
            c.setPraiseList(new ArrayList<LearningCirclePraiseDto>());
        }
        return c;
    }

    /** /usershare/praise.htm：应答 message */
    public static String addLearningCirclePraise(JSONObject json) {
        return getNotNullString(json, "message");
    }

    /** /usershare/comment.htm：新评论的 id */
    public static String addLearningCircleComment(JSONObject json) {
        return getNotNullString(json, "id");
    }

    /**
     * /user/2/detail.json：一个人的资料 userInfo；存入本地资料表
     */
    public static UserInfo getUserInfo(JSONObject json, UserInfoDao userInfoDao) {
        JSONObject o = json.getJSONObject("userInfo");
        if (o == null) {
            return null;
        }
        UserInfo userInfo = o.toJavaObject(UserInfo.class);
        // The parsed profile is written through updateOrInsertOneInfo before it is returned.
        userInfoDao.updateOrInsertOneInfo(userInfo);
        return userInfo;
    }

    /**
     * /user/getChildListByUserId.htm、/user/2/getParentListByUserId.json：应答原文（界面缓存后再用 getChildrenInfo、
     * getParentInfo 解析）
     */
    public static String userInfoGetChildrenParentInfoStr(JSONObject json) {
        return json.toJSONString();
    }

    /**
     * /user/2/getParentListByUserId.json：学生的家长 parentList
     */
    public static List<UserInfo> getParentInfo(JSONObject json) {
        return getList(json, "parentList", UserInfo.class);
    }

    // ---------------------------------------------------------------- 通知（单位通知、官方公告、接收方）

    /**
     * /schoolNotice/schoolNoticeList4Received.htm、…4Unsend.htm、…4Sended.htm：一页单位通知 schoolNoticeList，每项
     * id、userId（发送人）、content、sender、schoolId、schoolName、creationTime、sendTime（毫秒）、picUrl、picTip、
     * soundUrl、timeLength、noticeObjectType、receiverObjets、ownerTypes、sendType、isShowSender、isUrgent。
     * 每项记为当前用户 ownerUserId、当前标签 type 的通知存入本地表：下拉或进入刷新时先清掉该标签的旧缓存，加载更多时追加
     */
    public static List<SchoolNotice> getSchoolNoticeList(JSONObject json, String ownerUserId, EventTypeEnum eventTypeEnum,
                                                         int type, SchoolNoticeDaoAdapter dao) {
        List<SchoolNotice> list = getList(json, "schoolNoticeList", SchoolNotice.class);
        for (SchoolNotice notice : list) {
            notice.setOwnerUserId(ownerUserId);
            notice.setType(type);
        }
        // PAGE_UP is the only event type that appends. Any other event type clears the tab first,
        // so a refresh that returns 0 notices leaves the tab empty.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            dao.deleteSchoolNotice(ownerUserId, type);
        }
        dao.addBatchNotice(list);
        return list;
    }

    /**
     * /notice/noticeList.htm：官方公告 noticeList，每项 id、name、beginTime、endTime、creationTime（毫秒）、noticeUrl、
     * noticeType、deviceType、showType。刷新与加载更多的应答形式相同，isUpdate 不影响解析
     */
    public static List<Notice> getNoticeData(JSONObject json, boolean isUpdate) {
        return getList(json, "noticeList", Notice.class);
    }

    /**
     * /schoolNotice/groupList4SchoolWithGrade.htm：学校的班级 classList，每项 id、name、gradeId、gradeName、section、
     * graduateYear（同一年级的班级由界面按 gradeId 归组）
     */
    public static ArrayList<GraduatedClazz> getClassList(JSONObject json) {
        return new ArrayList<GraduatedClazz>(getList(json, "classList", GraduatedClazz.class));
    }

    /**
     * /schoolNotice/customNoticeGroupList.htm：自定义接收组 groupList，每项 id、name、type、icon
     */
    public static ArrayList<OfficeContact> getCustomList(JSONObject json) {
        // Custom groups are bound to OfficeContact, the same type the OA contact parsers use.
        return new ArrayList<OfficeContact>(getList(json, "groupList", OfficeContact.class));
    }

    // ---------------------------------------------------------------- 积分排名、收藏、版本（misc）

    /**
     * /score/scoreRank.htm：本人的排名（应答本身的 userName、headIconUrl、rank、totalScore）和排行榜 rankList
     * （每项 name、avatarUrl、rank、score）
     */
    public static UserInfo getIntegralRankList(JSONObject json) {
        // The user's own fields are read from the reply root and copied by hand into a fresh
        // UserInfo. Missing rank and totalScore become 0.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserName(json.getString("userName"));
        userInfo.setHeadIconUrl(json.getString("headIconUrl"));
        userInfo.setRank(json.getIntValue("rank"));
        userInfo.setTotalScore(json.getIntValue("totalScore"));
        userInfo.setIntegrallList(getList(json, "rankList", Integral.class));
        return userInfo;
    }

    /**
     * /collect/list.json：收藏 collectList（按 CollectShare 的属性绑定），归属 userId，存入本地收藏表
     */
    public static List<com.selmelia.jalvilio.android.entity.CollectShare> getCollectList(JSONObject json,
            com.selmelia.jalvilio.android.db.CollectShareDao collectShareDao, String userId) {
        List<com.selmelia.jalvilio.android.entity.CollectShare> list = getList(json, "collectList",
                com.selmelia.jalvilio.android.entity.CollectShare.class);
        for (com.selmelia.jalvilio.android.entity.CollectShare collectShare : list) {
            // Items are stamped with userId, and userId is also passed to the batch save.
            collectShare.setUserId(userId);
        }
        collectShareDao.batchAddCollectShare(list, userId);
        return list;
    }

    /**
     * /getVerInfo.htm：最新版本（应答本身的 versionNo、innerVerNo、content、downloadUrl、needUpdate 强制更新），
     * 没有版本信息（无 innerVerNo）时为 null
     */
    public static com.selmelia.jalvilio.android.entity.UpdateModel dealWithVersionUpdate(JSONObject json,
            android.content.Context context) {
        // innerVerNo alone decides whether any update info exists. Without it, no other field is
        // bound.
        if (json == null || !json.containsKey("innerVerNo")) {
            return null;
        }
        return json.toJavaObject(com.selmelia.jalvilio.android.entity.UpdateModel.class);
    }

    // ---------------------------------------------------------------- 我的班级、我的孩子（myclass）

    /**
     * /group/2/getUserGroupList.htm：我的班级。version 为服务器上班级列表的版本；与 localVersion 不同时，
     * classList（classId、className、classHead）替换本地的班级列表，并记下新版本。返回服务器版本。
     */
    public static String getMyClassList(JSONObject json, String userId, String localVersion,
            com.selmelia.jalvilio.android.db.MyClazzListDao listDao,
            com.selmelia.jalvilio.android.db.MyClazzListVersionDao versionDao) {
        String version = getNotNullString(json, "version");
        // An unchanged, non-empty version returns early and touches no table: local "12" and
        // server "12" skip the rewrite. An empty server version never matches, so the list is
        // always replaced in that case.
        if (!"".equals(version) && version.equals(localVersion)) {
            return version;
        }
        List<com.selmelia.jalvilio.android.entity.MyClazzList> list =
                getList(json, "classList", com.selmelia.jalvilio.android.entity.MyClazzList.class);
        for (com.selmelia.jalvilio.android.entity.MyClazzList clazz : list) {
            clazz.setOwnerUserId(userId);
        }
        // The user's old classes are removed before the new ones are inserted, so a reply with no
        // classList empties the local list.
        listDao.removeAllClassList(userId);
        listDao.batchAddOneClassList(list);
        com.selmelia.jalvilio.android.entity.MyClazzListVersion v = new com.selmelia.jalvilio.android.entity.MyClazzListVersion();
        v.setOwnerUserId(userId);
        v.setVersion(version);
        List<com.selmelia.jalvilio.android.entity.MyClazzListVersion> versions = new ArrayList<com.selmelia.jalvilio.android.entity.MyClazzListVersion>();
        versions.add(v);
        // The version record is saved after the list, as a one-item batch, so the next call
        // compares against it.
        versionDao.batchAddClassListVersion(versions);
        return version;
    }

    /**
     * /group/2/getUserChildList.htm：我的孩子。childList（childId、childName、headIconUrl）替换本地的孩子列表。
     */
    public static List<com.selmelia.jalvilio.android.entity.MyChildList> getMyChildList(JSONObject json, String userId,
            com.selmelia.jalvilio.android.db.MyChildListDao dao) {
        List<com.selmelia.jalvilio.android.entity.MyChildList> list =
                getList(json, "childList", com.selmelia.jalvilio.android.entity.MyChildList.class);
        for (com.selmelia.jalvilio.android.entity.MyChildList child : list) {
            child.setOwnerUserId(userId);
        }
        // A delete followed by an insert replaces the user's whole child list.
        dao.removeAllChildList(userId);
        dao.batchAddOneChildList(list);
        return list;
    }

    /**
     * /group/2/getGroupInfo.htm：班级资料 groupInfo（字段同 MyClazzInfo）。已加入的班级（hasJoined）按 ownerUserId
     * 存入本地班级资料，替换旧的一条。
     */
    public static MyClazzInfo getOneClassInfo(JSONObject json, String userId, String classId,
            com.selmelia.jalvilio.android.db.MyClazzInfoDao dao) {
        JSONObject info = json.getJSONObject("groupInfo");
        if (info == null) {
            return null;
        }
        MyClazzInfo clazz = info.toJavaObject(MyClazzInfo.class);
        clazz.setOwnerUserId(userId);
        // classId falls back to the requested id when the reply omits it, before it is used as the
        // row key below.
        if (clazz.getClassId() == null) {
            clazz.setClassId(classId);
        }
        // Only joined classes are cached. For other classes the info is returned for display and
        // the table is left alone.
        if (clazz.isHasJoined()) {
            dao.removeOneClassInfo(userId, clazz.getClassId());
            dao.addOneClassInfo(clazz);
        }
        return clazz;
    }

    /**
     * /group/intoClass.htm：绑定的班级 className、groupId，返回列表中的一项 "className,groupId[,subjectCode]"
     * （科目为 "000" 时不带科目）
     */
    public static String dealWithBindClass(JSONObject json, String subjectVal) {
        String entry = getNotNullString(json, "className") + "," + getNotNullString(json, "groupId");
        // For className "A", groupId "7" and subject "101" the result is "A,7,101". A subject of
        // null or "000" gives "A,7".
        if (subjectVal != null && !"000".equals(subjectVal)) {
            entry += "," + subjectVal;
        }
        return entry;
    }

    /**
     * /group/2/getChildDetail.htm：孩子资料 childInfo（字段同 MyChildInfo）和他所在的班级 classList（classId、className），
     * 替换本地的孩子资料和班级
     */
    public static com.selmelia.jalvilio.android.entity.MyChildInfo getOneChildInfo(JSONObject json, String userId,
            com.selmelia.jalvilio.android.db.MyChildInfoDao infoDao,
            com.selmelia.jalvilio.android.db.MyChildInClassDao classDao) {
        JSONObject info = json.getJSONObject("childInfo");
        if (info == null) {
            return null;
        }
        com.selmelia.jalvilio.android.entity.MyChildInfo child =
                info.toJavaObject(com.selmelia.jalvilio.android.entity.MyChildInfo.class);
        child.setOwnerUserId(userId);
        List<com.selmelia.jalvilio.android.entity.MyChildInfo> children =
                new ArrayList<com.selmelia.jalvilio.android.entity.MyChildInfo>();
        children.add(child);
        // The child's row is replaced by id first. Its class rows are then replaced, each stamped
        // with the child id taken from the parsed info, so both tables use the same key.
        infoDao.removeOneChildInfo(userId, child.getChildId());
        infoDao.batchAddOneChildInfo(children);
        List<com.selmelia.jalvilio.android.entity.MyChildInClass> classes =
                getList(json, "classList", com.selmelia.jalvilio.android.entity.MyChildInClass.class);
        for (com.selmelia.jalvilio.android.entity.MyChildInClass c : classes) {
            c.setOwnerUserId(userId);
            c.setChildId(child.getChildId());
        }
        classDao.removeAllChildClass(userId, child.getChildId());
        classDao.batchAddChildClass(classes);
        return child;
    }

    // ---------------------------------------------------------------- 我的孩子：绑定、创建（mychild）

    /**
     * /group/2/bindChild.htm、/group/2/createChild.htm：绑定或创建的孩子 childInfo（childId、childName、headIconUrl），
     * 加入（或替换）本地的孩子列表
     */
    public static com.selmelia.jalvilio.android.entity.MyChildList dealWithAddChild(JSONObject json, String userId,
            com.selmelia.jalvilio.android.db.MyChildListDao dao) {
        JSONObject info = json.getJSONObject("childInfo");
        if (info == null) {
            return null;
        }
        com.selmelia.jalvilio.android.entity.MyChildList child =
                info.toJavaObject(com.selmelia.jalvilio.android.entity.MyChildList.class);
        child.setOwnerUserId(userId);
        // The child's row is removed by id and then added again with only id, name and icon, so
        // adding an already listed child replaces its row rather than duplicating it.
        dao.removeOneChildList(userId, child.getChildId());
        dao.addOneChildList(child.getChildId(), child.getChildName(), child.getHeadIconUrl(), userId);
        return child;
    }

    // ---------------------------------------------------------------- 公众号（myclass）

    /**
     * /public/getPublicInfoById.htm：公众号资料 publicInfo（字段同 Subscription，含这个用户的 isAttention 和 noticeEnable），
     * 记在当前用户名下
     */
    public static Subscription getSubscription(JSONObject json, LoginedUser user) {
        JSONObject info = json.getJSONObject("publicInfo");
        if (info == null) {
            return null;
        }
        Subscription subscription = info.toJavaObject(Subscription.class);
        // The user id from the logged-in user overrides any value bound from the reply.
        subscription.setUserId(user.getUserId());
        return subscription;
    }

    /**
     * /public/getPublicMenu.htm：公众号菜单 menuData（id、appoint、menuEnable、updatestamp，updatestamp 为 "0" 表示
     * 菜单没有变化），菜单项 menuList（publicId、firstMenuId、secondMenuId、menuName、displayOrder、eventType、content，
     * 二级菜单在 secondMenuList）
     */
    public static com.selmelia.jalvilio.android.entity.subscription.SubData getSubMenuData(JSONObject json) {
        JSONObject data = json.getJSONObject("menuData");
        if (data == null) {
            return null;
        }
        com.selmelia.jalvilio.android.entity.subscription.SubData subData =
                data.toJavaObject(com.selmelia.jalvilio.android.entity.subscription.SubData.class);
        // menuList sits at the reply root, next to menuData, and is attached to the parsed
        // SubData. When menuData is absent the result is null, even if menuList is present.
        subData.setSubMenuList(getList(json, "menuList", com.selmelia.jalvilio.android.entity.subscription.SubMenu.class));
        return subData;
    }

    /**
     * /public/getMsgById.htm：菜单对应的消息 msg（字段同 SubMsgDetail），记在当前用户名下
     */
    public static com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail getSubMenuMsg(JSONObject json, String userId) {
        JSONObject msg = json.getJSONObject("msg");
        if (msg == null) {
            return null;
        }
        com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail detail =
                msg.toJavaObject(com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail.class);
        // The message is stamped with the caller's userId after binding.
        detail.setUserId(userId);
        return detail;
    }

    /**
     * /public/getBeforeMsgs.htm：公众号的历史消息 msgList（字段同 SubMsgDetail，从新到旧），记在当前用户名下
     */
    public static List<com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail> getBeforeHistory(JSONObject json,
            LoginedUser user) {
        List<com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail> list =
                getList(json, "msgList", com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail.class);
        for (com.selmelia.jalvilio.android.entity.subscription.SubMsgDetail detail : list) {
            // The server's order is kept, and each item is stamped with the logged-in user's id.
            detail.setUserId(user.getUserId());
        }
        return list;
    }
}
