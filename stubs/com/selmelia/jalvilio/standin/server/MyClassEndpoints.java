/* Stand-in for the school's HTTP backend ("etoh"): my classes (list, profile, rename, brief, create, search, join
 * and its audit, members, head teacher transfer, dissolve, subjects, bind by number, leave), the units below a
 * unit, sending a waiting class-circle post now, and my children (list, detail, rename). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Tables: classes (id, schoolId, name, headTeacherId, logoPath, brief, inviteCode, needAudit), classMembers
 * (classId, userId, memberType, subjectCodes), classApplies (applications to join a class that audits joins),
 * systemNotices (messages of the notice list, served by NoticeEndpoints), users (childIds of a parent), schools
 * (units: parentId, unitType, sections), classShares (sendTime). Every endpoint needs a valid ticket.
 */
final class MyClassEndpoints {

    private MyClassEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/group/2/getUserGroupList.htm", SchoolServer.signedIn(MyClassEndpoints::classList));
        routes.put("/group/2/getGroupInfo.htm", inClass("班级不存在", MyClassEndpoints::classInfo));
        routes.put("/group/2/modifyGroupName.htm", headTeacher("只有班主任可以修改班级名称", MyClassEndpoints::rename));
        routes.put("/group/2/modifyGroupBrief.htm", headTeacher("只有班主任可以修改班级简介", MyClassEndpoints::brief));
        routes.put("/group/2/createGroup.htm", SchoolServer.signedIn(MyClassEndpoints::create));
        routes.put("/group/2/searchGroup.htm", SchoolServer.signedIn(MyClassEndpoints::search));
        routes.put("/group/2/joinClass.htm", inClass(GONE, MyClassEndpoints::join));
        routes.put("/group/2/childJoinClass.htm", inClass(GONE, MyClassEndpoints::childJoin));
        routes.put("/group/2/modifyGroupAuditStatus.htm",
                headTeacher("只有班主任可以设置加入审核", MyClassEndpoints::auditStatus));
        routes.put("/group/2/auditGroupUser.json", headTeacher("只有班主任可以审核", MyClassEndpoints::audit));
        routes.put("/group/2/removeGroupUser.htm", headTeacher("只有班主任可以移除成员", MyClassEndpoints::removeMembers));
        routes.put("/group/2/transferBZR.htm", headTeacher("只有班主任可以转让班级", MyClassEndpoints::transfer));
        routes.put("/group/2/disbandClass.htm", headTeacher("只有班主任可以解散班级", MyClassEndpoints::disband));
        routes.put("/group/2/modifySubjectCodes.htm", SchoolServer.signedIn(MyClassEndpoints::subjects));
        routes.put("/group/2/childUnitList.htm", SchoolServer.signedIn(MyClassEndpoints::childUnits));
        routes.put("/group/getUserInGroup.htm", inClass(GONE, MyClassEndpoints::members));
        routes.put("/group/intoClass.htm", SchoolServer.signedIn(MyClassEndpoints::intoClass));
        routes.put("/group/outClass.htm", SchoolServer.signedIn(MyClassEndpoints::outClass));
        routes.put("/group/sendGroupShare4Now.htm", SchoolServer.signedIn(MyClassEndpoints::sendShareNow));
        routes.put("/group/2/getUserChildList.htm", SchoolServer.signedIn(MyClassEndpoints::childList));
        routes.put("/group/2/getChildDetail.htm", ofChild(MyClassEndpoints::childDetail));
        routes.put("/group/2/modifyChildName.htm", ofChild(MyClassEndpoints::renameChild));
    }

    /** The refusal when the class groupId does not exist */
    static final String GONE = "该班级不存在或已解散";

    /** Finds the row of the id a request names that the caller may use (a class he heads, a child of his), or null */
    interface Finder {
        JSONObject find(Store store, JSONObject me, String id);
    }

    /** Runs the handler on the row found for the parameter's value; without one the reply is the refusal */
    static SchoolServer.UserCall with(Finder find, String param, String refusal, SchoolServer.RowCall h) {
        return (call, store, me) -> {
            JSONObject row = find.find(store, me, call.text(param));
            return row == null ? fail(refusal) : h.handle(call, store, me, row);
        };
    }

    /** Runs the handler for the signed-in user on the class groupId; without one the reply is the missing message */
    static SchoolServer.Endpoint inClass(String missing, SchoolServer.RowCall h) {
        return SchoolServer.signedIn(SchoolServer.withRow("classes", "groupId", missing, h));
    }

    /** Runs the handler on the class groupId when the signed-in user is its head teacher; else the reply is the refusal */
    static SchoolServer.Endpoint headTeacher(String refusal, SchoolServer.RowCall h) {
        return SchoolServer.signedIn(with(MyClassEndpoints::ownClass, "groupId", refusal, h));
    }

    /** Runs the handler on the signed-in parent's child childId; any other child fails */
    static SchoolServer.Endpoint ofChild(SchoolServer.RowCall h) {
        return SchoolServer.signedIn(with(MyClassEndpoints::ownChild, "childId", "不是您的孩子", h));
    }

    static JSONObject member(Store store, String classId, String userId) {
        for (JSONObject m : store.where("classMembers", "classId", classId)) {
            if (userId.equals(m.getString("userId"))) {
                return m;
            }
        }
        return null;
    }

    /** The user's classes; the version changes whenever a name, a head image or the membership does */
    static JSONObject classList(Call call, Store store, JSONObject me) {
        JSONArray list = classesOf(store, me.getString("userId"), true);
        StringBuilder state = new StringBuilder();
        for (Object o : list) {
            state.append(((JSONObject) o).toJSONString());
        }
        JSONObject r = ok();
        r.put("version", Integer.toHexString(state.toString().hashCode()));
        r.put("classList", list);
        return r;
    }

    /** The user's classes as classId, className and, with head, classHead (the class's logo); not a graduated one */
    static JSONArray classesOf(Store store, String userId, boolean head) {
        JSONArray list = new JSONArray();
        for (JSONObject m : store.where("classMembers", "userId", userId)) {
            JSONObject c = store.first("classes", "id", m.getString("classId"));
            if (c != null && c.getIntValue("graduateYear") == 0) {
                JSONObject o = new JSONObject(true);
                o.put("classId", c.getString("id"));
                o.put("className", str(c, "name"));
                if (head) {
                    o.put("classHead", str(c, "logoPath"));
                }
                list.add(o);
            }
        }
        return list;
    }

    /** groupId, userId (whose membership hasJoined and subjectCode tell; none = the caller): the class as groupInfo */
    static JSONObject classInfo(Call call, Store store, JSONObject me, JSONObject c) {
        String userId = call.text("userId").isEmpty() ? me.getString("userId") : call.text("userId");
        JSONObject o = groupView(store, c, userId);
        // This reply names the class number and the audit after the create type
        o.put("inviteCode", o.remove("inviteCode"));
        o.put("needAudit", o.remove("needAudit"));
        return okWith("groupInfo", o);
    }

    /** The head teacher's class, or null */
    static JSONObject ownClass(Store store, JSONObject me, String groupId) {
        JSONObject c = store.first("classes", "id", groupId);
        return c != null && me.getString("userId").equals(c.getString("headTeacherId")) ? c : null;
    }

    // ---------------------------------------------------------------- create, join, audit, members

    /** memberType / ownerType: 1 student, 2 teacher, 3 parent, named as the app's enums.UserType names them */
    static final String[] OWNER_NAMES = { "", "学生", "老师", "家长" };

    /** An application's auditStatus (as the notice list's buttons read it): 1 waiting, 2 agreed, 3 refused */
    static final int WAITING = 1;
    static final int AGREED = 2;
    static final int REFUSED = 3;

    /** The number a class is searched and bound by: its inviteCode (a seeded class without one goes by its id) */
    static String code(JSONObject c) {
        return str(c, "inviteCode").isEmpty() ? c.getString("id") : str(c, "inviteCode");
    }

    /** A new six-digit class number, one above the highest in use */
    static String newCode(Store store) {
        int max = 300000;
        for (JSONObject c : store.table("classes")) {
            try {
                max = Math.max(max, Integer.parseInt(str(c, "inviteCode")));
            } catch (NumberFormatException e) {
                // a seeded class without a number
            }
        }
        return String.valueOf(max + 1);
    }

    /** A class as the app's MyClazzInfo reads it, seen by the given user (hasJoined, subjectCode are that user's) */
    static JSONObject groupView(Store store, JSONObject c, String userId) {
        JSONObject m = member(store, c.getString("id"), userId);
        JSONObject head = store.userById(str(c, "headTeacherId"));
        JSONObject o = new JSONObject(true);
        o.put("classId", c.getString("id"));
        o.put("className", str(c, "name"));
        o.put("classHead", str(c, "logoPath"));
        o.put("schoolId", str(c, "schoolId"));
        o.put("brief", str(c, "brief"));
        o.put("headTeacherId", str(c, "headTeacherId"));
        o.put("headTeacherName", head == null ? "" : str(head, "realName"));
        o.put("groupUserNum", store.where("classMembers", "classId", c.getString("id")).size());
        o.put("hasJoined", m != null);
        JSONArray codes = m == null ? null : m.getJSONArray("subjectCodes");
        o.put("subjectCode", codes == null ? "" : String.join(",", codes.toJavaList(String.class)));
        o.put("inviteCode", code(c));
        o.put("needAudit", c.getIntValue("needAudit") == 1);
        o.put("groupCreateType", 0);
        return o;
    }

    /** Adds a member unless the user is in the class already; returns whether it was added */
    static boolean addMember(Store store, String classId, String userId, int memberType, String subjectCode) {
        if (member(store, classId, userId) != null) {
            return false;
        }
        JSONObject m = new JSONObject(true);
        m.put("classId", classId);
        m.put("userId", userId);
        m.put("memberType", memberType);
        if (memberType == 2) {
            JSONArray codes = new JSONArray();
            if (subjectCode != null && !subjectCode.isEmpty()) {
                codes.add(subjectCode);
            }
            m.put("subjectCodes", codes);
        }
        store.table("classMembers").add(m);
        return true;
    }

    /**
     * A message in a user's system notice list (table systemNotices, as NoticeEndpoints lists it: id, categoryId =
     * the system notice category, userId = the receiver, readed, content, creationTime): contentModel 0 (plain
     * text), the noticeType (5 a class application, 6 a circle application) and a remark the list's buttons read.
     */
    static JSONObject notice(Store store, String receiverId, int noticeType, String text, JSONObject remark) {
        JSONObject content = new JSONObject(true);
        content.put("contentModel", 0);
        content.put("noticeType", noticeType);
        content.put("content", text);
        content.put("remark", remark);
        List<JSONObject> categories = store.table("noticeCategories");
        JSONObject n = new JSONObject(true);
        n.put("id", UUID.randomUUID().toString().replace("-", ""));
        n.put("categoryId", categories.isEmpty() ? "" : categories.get(0).getString("id"));
        n.put("userId", receiverId);
        n.put("readed", false);
        n.put("content", content);
        n.put("creationTime", System.currentTimeMillis());
        store.insert("systemNotices", n);
        return n;
    }

    /** Sets remark.auditStatus of a message; a message of another receiver, or an unknown id, is left alone */
    static void markNotice(Store store, String msgId, String receiverId, int auditStatus) {
        JSONObject n = store.first("systemNotices", "id", msgId);
        JSONObject content = n == null || !receiverId.equals(str(n, "userId")) ? null : n.getJSONObject("content");
        JSONObject remark = content == null ? null : content.getJSONObject("remark");
        if (remark != null) {
            remark.put("auditStatus", auditStatus);
        }
    }

    /**
     * brief, className, groupId (the app's new id, which names its class locally), logoPath: a teacher creates a
     * class in his school and is its head teacher; the class gets a six-digit number to be searched by
     */
    static JSONObject create(Call call, Store store, JSONObject me) {
        if (me.getIntValue("ownerType") != 2) {
            return fail("只有老师可以创建班级");
        }
        String name = call.text("className");
        if (name.isEmpty()) {
            return fail("班级名称不能为空");
        }
        String id = call.text("groupId");
        if (id.isEmpty() || store.first("classes", "id", id) != null) {
            id = "c" + store.newId();
        }
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("schoolId", str(me, "schoolId"));
        c.put("name", name);
        c.put("headTeacherId", me.getString("userId"));
        c.put("logoPath", call.text("logoPath"));
        c.put("brief", call.text("brief"));
        c.put("inviteCode", newCode(store));
        c.put("needAudit", 1);
        c.put("createTime", System.currentTimeMillis());
        store.table("classes").add(c);
        addMember(store, id, me.getString("userId"), 2, null);
        JSONObject r = ok("创建成功");
        r.put("groupId", id);
        r.put("logoPath", str(c, "logoPath"));
        r.put("inviteCode", str(c, "inviteCode"));
        return r;
    }

    /**
     * query (a class number or the head teacher's phone / account), userId (whose membership hasJoined tells: the
     * caller, or in a parent's search his child): the classes found as groupList
     */
    static JSONObject search(Call call, Store store, JSONObject me) {
        String query = call.text("query");
        if (query.isEmpty()) {
            return fail("搜索内容不能为空");
        }
        String viewer = call.text("userId");
        if (viewer.isEmpty() || !viewer.equals(me.getString("userId")) && ownChild(store, me, viewer) == null) {
            viewer = me.getString("userId");
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : store.table("classes")) {
            JSONObject head = store.userById(str(c, "headTeacherId"));
            boolean byHead = head != null && (query.equals(str(head, "mobile"))
                    || query.equals(str(head, "sequence")) || query.equals(str(head, "userName")));
            if (query.equals(code(c)) || byHead) {
                list.add(groupView(store, c, viewer));
            }
        }
        return okWith("groupList", list);
    }

    /**
     * Puts a member into a class, or, when the class audits joins, leaves an application (table classApplies: id,
     * classId, userId = who joins, memberType, applicantId = who asked, status) and a message to the head teacher.
     * Returns the reply: isApply tells which happened.
     */
    static JSONObject joinOrApply(Store store, JSONObject c, JSONObject applicant, JSONObject joiner, int memberType,
            String subjectCode) {
        String classId = c.getString("id");
        String joinerId = joiner.getString("userId");
        boolean audit = c.getIntValue("needAudit") == 1
                && !applicant.getString("userId").equals(str(c, "headTeacherId"));
        if (!audit) {
            addMember(store, classId, joinerId, memberType, subjectCode);
            if (applicant != joiner) {
                addMember(store, classId, applicant.getString("userId"), 3, null);
            }
            JSONObject r = ok("加入班级成功");
            r.put("isApply", false);
            return r;
        }
        for (JSONObject a : store.where("classApplies", "classId", classId)) {
            if (joinerId.equals(str(a, "userId")) && a.getIntValue("status") == WAITING) {
                JSONObject r = ok("已提交申请，请等待班主任审核");
                r.put("isApply", true);
                return r;
            }
        }
        JSONObject a = new JSONObject(true);
        a.put("classId", classId);
        a.put("userId", joinerId);
        a.put("memberType", memberType);
        a.put("subjectCode", subjectCode == null ? "" : subjectCode);
        a.put("applicantId", applicant.getString("userId"));
        a.put("status", WAITING);
        a.put("createTime", System.currentTimeMillis());
        store.insert("classApplies", a);
        JSONObject remark = new JSONObject(true);
        remark.put("userId", joinerId);
        remark.put("groupId", classId);
        remark.put("auditStatus", WAITING);
        String who = str(joiner, "realName")
                + (applicant != joiner ? "（" + str(applicant, "realName") + "代为申请）" : "");
        notice(store, str(c, "headTeacherId"), 5, who + "申请加入" + str(c, "name"), remark);
        JSONObject r = ok("已提交申请，请等待班主任审核");
        r.put("isApply", true);
        return r;
    }

    /** groupId, ownerType: a teacher or a student joins a class himself (a parent joins through his child) */
    static JSONObject join(Call call, Store store, JSONObject me, JSONObject c) {
        int type = me.getIntValue("ownerType");
        if (type != 1 && type != 2) {
            return fail("请从孩子详情为孩子添加班级");
        }
        if (member(store, c.getString("id"), me.getString("userId")) != null) {
            return fail("您已经是该班级成员");
        }
        return joinOrApply(store, c, me, me, type, null);
    }

    /** groupId, childId: a parent puts his child into a class as a student, and himself as the child's parent */
    static JSONObject childJoin(Call call, Store store, JSONObject me, JSONObject c) {
        JSONObject child = ownChild(store, me, call.text("childId"));
        if (child == null) {
            return fail("不是您的孩子");
        }
        if (member(store, c.getString("id"), child.getString("userId")) != null) {
            return fail("孩子已经是该班级成员");
        }
        return joinOrApply(store, c, me, child, 1, null);
    }

    /** groupId, isNeedAudit (1 on, 0 off): the head teacher turns the audit of joins on or off */
    static JSONObject auditStatus(Call call, Store store, JSONObject me, JSONObject c) {
        c.put("needAudit", "1".equals(call.text("isNeedAudit")) ? 1 : 0);
        JSONObject r = ok("修改成功");
        r.put("isApply", c.getIntValue("needAudit") == 1);
        return r;
    }

    /**
     * userId (who applied to join), groupId, msgId (the message the head teacher answers), auditStatus (2 agree,
     * 3 refuse): the head teacher decides a waiting application; an agreed one puts the member in
     */
    static JSONObject audit(Call call, Store store, JSONObject me, JSONObject c) {
        int status = call.intParam("auditStatus", 0);
        if (status != AGREED && status != REFUSED) {
            return fail("审核结果不正确");
        }
        JSONObject apply = null;
        for (JSONObject a : store.where("classApplies", "classId", c.getString("id"))) {
            if (call.text("userId").equals(str(a, "userId")) && a.getIntValue("status") == WAITING) {
                apply = a;
            }
        }
        if (apply == null) {
            return fail("该申请已处理");
        }
        apply.put("status", status);
        apply.put("auditTime", System.currentTimeMillis());
        if (status == AGREED) {
            addMember(store, c.getString("id"), str(apply, "userId"), apply.getIntValue("memberType"),
                    str(apply, "subjectCode"));
            if (!str(apply, "applicantId").equals(str(apply, "userId"))) {
                addMember(store, c.getString("id"), str(apply, "applicantId"), 3, null);
            }
        }
        markNotice(store, call.text("msgId"), me.getString("userId"), status);
        return ok(status == AGREED ? "已同意" : "已拒绝");
    }

    /** groupId: the class's members by type (teachers, students, parents) as typeList; only for its members */
    static JSONObject members(Call call, Store store, JSONObject me, JSONObject c) {
        List<JSONObject> rows = store.where("classMembers", "classId", c.getString("id"));
        if (member(store, c.getString("id"), me.getString("userId")) == null) {
            return fail("您不是该班级成员");
        }
        JSONArray typeList = new JSONArray();
        for (int type : new int[] { 2, 1, 3 }) {
            JSONArray users = new JSONArray();
            for (JSONObject m : rows) {
                JSONObject u = m.getIntValue("memberType") == type ? store.userById(str(m, "userId")) : null;
                if (u == null) {
                    continue;
                }
                JSONObject o = ClassCircleEndpoints.etohUser(u, type);
                o.put("isHeadMaster", str(u, "userId").equals(str(c, "headTeacherId")) ? 1 : 0);
                o.put("subInfo", type == 3 ? childrenIn(store, u, c.getString("id")) : "");
                o.put("hasLogin", true);
                users.add(o);
            }
            JSONObject t = new JSONObject(true);
            t.put("ownerType", type);
            t.put("ownerName", OWNER_NAMES[type]);
            t.put("userList", users);
            typeList.add(t);
        }
        return okWith("typeList", typeList);
    }

    /** The names of a parent's children in the class, joined by "、" */
    static String childrenIn(Store store, JSONObject parent, String classId) {
        StringBuilder sb = new StringBuilder();
        JSONArray ids = parent.getJSONArray("childIds");
        for (int i = 0; ids != null && i < ids.size(); i++) {
            String id = ids.getString(i);
            JSONObject child = member(store, classId, id) == null ? null : store.userById(id);
            if (child != null) {
                sb.append(sb.length() == 0 ? "" : "、").append(str(child, "realName"));
            }
        }
        return sb.toString();
    }

    /** groupId, ownerType (the tab the members are on), userId (comma separated): the head teacher removes members */
    static JSONObject removeMembers(Call call, Store store, JSONObject me, JSONObject c) {
        int type = call.intParam("ownerType", 0);
        List<String> ids = new ArrayList<String>();
        for (String id : call.text("userId").split(",")) {
            if (!id.trim().isEmpty() && !id.trim().equals(me.getString("userId"))) {
                ids.add(id.trim());
            }
        }
        int before = store.table("classMembers").size();
        store.table("classMembers").removeIf(m -> c.getString("id").equals(str(m, "classId"))
                && ids.contains(str(m, "userId")) && (type == 0 || m.getIntValue("memberType") == type));
        int removed = before - store.table("classMembers").size();
        if (removed == 0) {
            return fail("请选择要移除的成员!");
        }
        return ok("已移除" + removed + "名成员");
    }

    /** groupId, userId (the new head teacher, a teacher of the class): the head teacher hands the class over */
    static JSONObject transfer(Call call, Store store, JSONObject me, JSONObject c) {
        String to = call.text("userId");
        if (to.equals(me.getString("userId"))) {
            return fail("不能转让给自己！");
        }
        JSONObject m = member(store, c.getString("id"), to);
        if (m == null || m.getIntValue("memberType") != 2) {
            return fail("只能转让给本班的老师");
        }
        c.put("headTeacherId", to);
        return ok("转让成功");
    }

    /** groupId: the head teacher dissolves the class; its members and applications go with it */
    static JSONObject disband(Call call, Store store, JSONObject me, JSONObject c) {
        store.remove("classMembers", "classId", c.getString("id"));
        store.remove("classApplies", "classId", c.getString("id"));
        store.table("classes").remove(c);
        return ok("解散班级成功");
    }

    /** groupId, subjectCode (comma separated, none = no subject): the subjects a teacher of the class teaches in it */
    static JSONObject subjects(Call call, Store store, JSONObject me) {
        JSONObject m = member(store, call.text("groupId"), me.getString("userId"));
        if (m == null || m.getIntValue("memberType") != 2) {
            return fail("只有本班老师可以设置任教科目");
        }
        JSONArray codes = new JSONArray();
        for (String s : call.text("subjectCode").split(",")) {
            if (!s.trim().isEmpty() && !codes.contains(s.trim())) {
                codes.add(s.trim());
            }
        }
        m.put("subjectCodes", codes);
        return ok("修改成功");
    }

    /**
     * dataOption, parentId / schoolId, section: the units below a unit, as unitList (levelId, levelName, hasNext,
     * selectEnable). Units are the rows of schools, linked by parentId, with unitType 4 a province bureau, 3 a city
     * bureau, 2 a county bureau, 1 a school (a school lists its sections, 0 kindergarten ... 3 senior high as the
     * screens number them, in sections; none = all). dataOption 1 the cities under parentId, 2 its counties (each
     * with a row 直属学校 of parentId when schools stand right under it), 3 and 4 its schools of the section, 5 the
     * staff (teachers) of the unit schoolId, with their avatarUrl and job.
     */
    static JSONObject childUnits(Call call, Store store, JSONObject me) {
        String option = call.text("dataOption");
        JSONArray list = new JSONArray();
        if ("5".equals(option)) {
            for (JSONObject u : store.where("users", "schoolId", call.text("schoolId"))) {
                if (u.getIntValue("ownerType") == 2) {
                    JSONObject person = unit(u.getString("userId"), str(u, "realName"), false);
                    person.put("avatarUrl", str(u, "avatarUrl"));
                    person.put("job", str(u, "job"));
                    list.add(person);
                }
            }
        } else {
            int type = "1".equals(option) ? 3 : "2".equals(option) ? 2 : 1;
            String section = call.text("section");
            boolean direct = false;
            for (JSONObject u : store.where("schools", "parentId", call.text("parentId"))) {
                direct |= type != 1 && u.getIntValue("unitType") == 1;
                JSONArray sections = u.getJSONArray("sections");
                boolean inSection = type != 1 || section.isEmpty() || "-1".equals(section) || sections == null;
                for (int i = 0; !inSection && i < sections.size(); i++) {
                    inSection = section.equals(sections.getString(i));
                }
                if (u.getIntValue("unitType") == type && inSection) {
                    list.add(unit(u.getString("id"), str(u, "name"), true));
                }
            }
            if (direct) {
                list.add(unit(call.text("parentId"), "直属学校", true));
            }
        }
        return okWith("unitList", list);
    }

    static JSONObject unit(String id, String name, boolean hasNext) {
        JSONObject o = new JSONObject(true);
        o.put("levelId", id);
        o.put("levelName", name);
        o.put("hasNext", hasNext);
        o.put("selectEnable", true);
        return o;
    }

    /**
     * infoValue (the class number), subjectCode (a teacher's subject): binds the caller to a class (a teacher with
     * his subject); a class that audits joins takes an application instead. Replies the class's className, groupId.
     */
    static JSONObject intoClass(Call call, Store store, JSONObject me) {
        JSONObject c = null;
        for (JSONObject row : store.table("classes")) {
            if (call.text("infoValue").equals(code(row))) {
                c = row;
            }
        }
        if (c == null) {
            return fail("班级邀请码不正确");
        }
        if (member(store, c.getString("id"), me.getString("userId")) != null) {
            return fail("您已经在该班级中");
        }
        JSONObject r = joinOrApply(store, c, me, me, me.getIntValue("ownerType"), call.text("subjectCode"));
        if (r.getBooleanValue("isApply")) {
            return fail(r.getString("message"));
        }
        r.put("message", "绑定成功");
        r.put("className", str(c, "name"));
        r.put("groupId", c.getString("id"));
        return r;
    }

    /** groupId: the caller leaves a class (the head teacher hands it over first) */
    static JSONObject outClass(Call call, Store store, JSONObject me) {
        JSONObject c = store.first("classes", "id", call.text("groupId"));
        JSONObject m = c == null ? null : member(store, c.getString("id"), me.getString("userId"));
        if (m == null) {
            return fail("您不在该班级中");
        }
        if (me.getString("userId").equals(str(c, "headTeacherId"))) {
            return fail("班主任不能退出班级，请先转让班级");
        }
        store.table("classMembers").remove(m);
        return ok("退出班级成功");
    }

    /** shareId: the author sends a class-circle post that waits for its send time now */
    static JSONObject sendShareNow(Call call, Store store, JSONObject me) {
        JSONObject s = store.first("classShares", "id", call.text("shareId"));
        if (s == null) {
            return fail("该内容已被删除");
        }
        if (!me.getString("userId").equals(str(s, "userId"))) {
            return fail("只能发送自己的通知");
        }
        long now = System.currentTimeMillis();
        if (s.getLongValue("sendTime") <= now) {
            return fail("该通知已发送");
        }
        s.put("sendTime", now);
        s.put("sendType", 0);
        return ok("发送成功");
    }

    static JSONObject rename(Call call, Store store, JSONObject me, JSONObject c) {
        return setName(c, "name", call.text("className"), "请输入班级名称");
    }

    /** Sets the row's field to the name; an empty name is refused with the given message */
    static JSONObject setName(JSONObject row, String field, String name, String empty) {
        if (name.isEmpty()) {
            return fail(empty);
        }
        row.put(field, name);
        return ok("修改成功");
    }

    static JSONObject brief(Call call, Store store, JSONObject me, JSONObject c) {
        c.put("brief", call.text("brief"));
        return ok("修改成功");
    }

    /** The parent's child, or null */
    static JSONObject ownChild(Store store, JSONObject me, String childId) {
        JSONArray ids = me.getJSONArray("childIds");
        return ids != null && ids.contains(childId) ? store.userById(childId) : null;
    }

    static JSONObject childList(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject u : AccountEndpoints.childrenOf(store, me)) {
            list.add(MyChildEndpoints.childInfo(u));
        }
        return okWith("childList", list);
    }

    static JSONObject childDetail(Call call, Store store, JSONObject me, JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("childId", u.getString("userId"));
        o.put("childName", str(u, "realName"));
        o.put("childHead", str(u, "avatarUrl"));
        o.put("jalvilioCode", String.valueOf(u.getIntValue("sequence")));
        o.put("relationship", MyChildEndpoints.relationOf(me, u.getString("userId")));
        JSONObject school = store.first("schools", "id", str(u, "schoolId"));
        o.put("mapType", school == null ? 0 : school.getIntValue("mapType"));
        JSONObject r = ok();
        r.put("childInfo", o);
        r.put("classList", classesOf(store, u.getString("userId"), false));
        return r;
    }

    static JSONObject renameChild(Call call, Store store, JSONObject me, JSONObject u) {
        return setName(u, "realName", call.text("realName"), "请输入孩子姓名");
    }
}
