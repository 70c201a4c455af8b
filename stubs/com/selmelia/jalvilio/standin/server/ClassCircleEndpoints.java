/* Stand-in for the school's HTTP backend ("etoh"): contacts (class members, school departments, find a user,
 * remark names, saved group chats), the class circle (notices, votes, praise, comments, read marks, an SMS to the
 * parents who have not read a post), chat settings (alerts, group picture), the forbidden-words check and the
 * browsing of other classes' circles. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.array;
import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Tables: users, classes, classMembers, depts, remarks, groups, documents (read); classShares (one row a post, with
 * its commentList, praiseList, signedIds, vote and votes), forbiddenWords, ccCities (a city and its regionIds) and
 * remarks (written). Every endpoint needs a valid ticket.
 */
final class ClassCircleEndpoints {

    /** memberType / ownerType: 1 student, 2 teacher, 3 parent */
    private static final String[] OWNER_NAMES = { "", "学生", "老师", "家长" };

    /** shareType of a vote (ShareTypeEnum.VOTE) */
    static final int VOTE = 9;

    private ClassCircleEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        put(routes, "/group/2/groupMember.json", ClassCircleEndpoints::groupMember);
        put(routes, "/user/last_login.json", ClassCircleEndpoints::lastLogin);
        put(routes, "/user/deptList.htm", ClassCircleEndpoints::deptList);
        put(routes, "/user/getAccountByPhoneOrSequence.htm", ClassCircleEndpoints::findAccount);
        put(routes, "/remark/updateRemark.json", ClassCircleEndpoints::updateRemark);
        put(routes, "/chat/group/getHasAddedGroup.htm", ClassCircleEndpoints::addedGroups);
        put(routes, "/user/2/detail.json", ClassCircleEndpoints::userDetail);
        put(routes, "/user/2/getParentListByUserId.json", ClassCircleEndpoints::parentList);
        put(routes, "/usershare/listRecentPics.json", ClassCircleEndpoints::recentPics);
        put(routes, "/forbiddenWords/filtering.htm", ClassCircleEndpoints::filtering);
        put(routes, "/group/sendGroupNotice.htm", ClassCircleEndpoints::sendNotice);
        put(routes, "/group/getShareContentByGroupId.htm", (c, s, me) -> shareList(c, s, me, false));
        put(routes, "/group/getGroupShareList4Unsend.htm", (c, s, me) -> shareList(c, s, me, true));
        put(routes, "/group/getShareContentById.htm", onPost("id", ClassCircleEndpoints::shareById));
        put(routes, "/group/praise.htm", memberPost(ClassCircleEndpoints::praise));
        put(routes, "/group/share.htm", memberPost(ClassCircleEndpoints::comment));
        put(routes, "/group/removeGroupShare.htm", ClassCircleEndpoints::remove);
        put(routes, "/group/2/addVoteCheckOption.htm", ClassCircleEndpoints::vote);
        put(routes, "/group/sign.htm", ClassCircleEndpoints::sign);
        put(routes, "/group/getSignList.htm", onPost("shareId", ClassCircleEndpoints::signList));
        put(routes, "/group/getMessage4Me.htm", ClassCircleEndpoints::message4Me);
        put(routes, "/group/2/myGraduatedClass.htm", ClassCircleEndpoints::graduatedClasses);
        put(routes, "/group/2/groupSubscribe.htm", ClassCircleEndpoints::subscribe);
        put(routes, "/chat/user/get_notice_setting.json", (c, s, me) -> getChatNotice(c, s, me, "user"));
        put(routes, "/chat/user/notice_setting.json", (c, s, me) -> setChatNotice(c, s, me, "user"));
        put(routes, "/chat/group/get_notice_setting.json", (c, s, me) -> getChatNotice(c, s, me, "group"));
        put(routes, "/chat/group/notice_setting.json", (c, s, me) -> setChatNotice(c, s, me, "group"));
        put(routes, "/chat/group/modift_icon.json", ClassCircleEndpoints::groupIcon);
        put(routes, "/chat/group/updateIsAddValue.htm", ClassCircleEndpoints::updateIsAdd);
        put(routes, "/message/previewSms.json", ClassCircleEndpoints::previewSms);
        put(routes, "/message/sendSMS4Group.json", ClassCircleEndpoints::sendSms);
    }

    /** Registers a handler for the signed-in user */
    private static void put(Map<String, SchoolServer.Endpoint> routes, String path, SchoolServer.UserCall h) {
        routes.put(path, SchoolServer.signedIn(h));
    }

    // ---------------------------------------------------------------- contacts

    /** A user as the app's EtohUser reads it */
    static JSONObject etohUser(JSONObject u, int ownerType) {
        JSONObject o = new JSONObject(true);
        o.put("userId", str(u, "userId"));
        o.put("username", str(u, "userName"));
        o.put("name", str(u, "realName"));
        o.put("phone", str(u, "mobile"));
        o.put("sex", str(u, "sex"));
        o.put("headIconUrl", str(u, "avatarUrl"));
        o.put("sequence", str(u, "sequence"));
        o.put("ownerType", ownerType > 0 ? ownerType : u.getIntValue("ownerType"));
        return o;
    }

    /**
     * groupId, ownerType (0 = every type; 1 = the students and their parents, the app asks only for 2 and 1),
     * updatestamp: the class's members by type (teacher, student, parent)
     */
    static Object groupMember(Call call, Store store, JSONObject me) {
        String groupId = call.text("groupId");
        if (store.first("classes", "id", groupId) == null) {
            return fail("班级不存在");
        }
        int only = call.intParam("ownerType", 0);
        JSONArray memberList = new JSONArray();
        long stamp = 17;
        for (int type : new int[] { 2, 1, 3 }) {
            if (only != 0 && only != type && !(only == 1 && type == 3)) {
                continue;
            }
            JSONArray users = new JSONArray();
            for (JSONObject m : store.where("classMembers", "classId", groupId)) {
                if (m.getIntValue("memberType") != type) {
                    continue;
                }
                JSONObject u = store.userById(str(m, "userId"));
                if (u != null) {
                    JSONObject o = etohUser(u, type);
                    o.put("subInfo", type == 2 ? subjects(store, m) : relatives(store, u, type));
                    users.add(o);
                    stamp = stamp * 31 + str(u, "userId").hashCode();
                }
            }
            JSONObject t = new JSONObject(true);
            t.put("ownerType", type);
            t.put("ownerName", OWNER_NAMES[type]);
            t.put("userList", users);
            memberList.add(t);
        }
        JSONObject reply = ok();
        reply.put("memberList", memberList);
        reply.put("updatestamp", Math.abs(stamp) + 1);
        return reply;
    }

    /** The row's sub text (its subInfo): a student's parents, a parent's children, by name */
    private static String relatives(Store store, JSONObject u, int type) {
        List<String> names = new ArrayList<String>();
        for (JSONObject r : store.table("users")) {
            if (type == 1 && array(r, "childIds").contains(str(u, "userId"))
                    || type == 3 && array(u, "childIds").contains(str(r, "userId"))) {
                names.add(str(r, "realName"));
            }
        }
        return String.join("、", names);
    }

    /** A teacher's row's sub text (its subInfo): the subjects the teacher teaches in the class, by name */
    private static String subjects(Store store, JSONObject m) {
        List<String> names = new ArrayList<String>();
        for (String code : array(m, "subjectCodes").toJavaList(String.class)) {
            JSONObject subject = store.first("subjects", "code", code);
            if (subject != null) {
                names.add(str(subject, "name"));
            }
        }
        return String.join("、", names);
    }

    /** userIds (comma separated): the last login time of each, for those who have logged in */
    static Object lastLogin(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (String id : call.text("userIds").split(",")) {
            JSONObject u = store.userById(id.trim());
            if (u != null && u.containsKey("lastLoginTime")) {
                JSONObject o = new JSONObject(true);
                o.put("userId", id.trim());
                o.put("loginTime", u.getLongValue("lastLoginTime"));
                list.add(o);
            }
        }
        return okWith("lastLoginList", list);
    }

    /**
     * schoolId, deptId (empty or all zeros = the school's top): the departments below and the members of that
     * department
     */
    static Object deptList(Call call, Store store, JSONObject me) {
        String schoolId = call.text("schoolId");
        String deptId = call.text("deptId");
        if (deptId.matches("0*")) {
            deptId = "";
        }
        JSONArray depts = new JSONArray();
        for (JSONObject d : store.where("depts", "schoolId", schoolId)) {
            String parent = str(d, "parentId");
            if (parent.equals(deptId)) {
                JSONObject o = new JSONObject(true);
                o.put("id", str(d, "id"));
                o.put("deptId", str(d, "id"));
                o.put("name", str(d, "name"));
                o.put("deptName", str(d, "name"));
                depts.add(o);
            }
        }
        JSONArray users = new JSONArray();
        if (!deptId.isEmpty()) {
            for (JSONObject u : store.table("users")) {
                if (schoolId.equals(str(u, "schoolId")) && array(u, "deptIds").contains(deptId)) {
                    users.add(etohUser(u, 0));
                }
            }
        }
        JSONObject reply = ok();
        reply.put("deptList", depts);
        reply.put("userList", users);
        return reply;
    }

    /** text (a phone number or an account number), userId: the users found */
    static Object findAccount(Call call, Store store, JSONObject me) {
        String text = call.text("text").trim();
        if (text.isEmpty()) {
            return fail("请输入手机号或账号");
        }
        JSONArray users = new JSONArray();
        for (JSONObject u : store.table("users")) {
            if (text.equals(str(u, "mobile")) || text.equals(str(u, "sequence"))) {
                users.add(etohUser(u, 0));
            }
        }
        if (users.isEmpty()) {
            return fail("该用户不存在");
        }
        return okWith("userList", users);
    }

    /** userId, targetId, remark: sets (or, when empty, clears) the remark name the user gives the target */
    static Object updateRemark(Call call, Store store, JSONObject me) {
        String targetId = call.text("targetId");
        if (store.userById(targetId) == null) {
            return fail("用户不存在");
        }
        String remark = call.text("remark").trim();
        JSONObject row = null;
        for (JSONObject r : store.where("remarks", "userId", str(me, "userId"))) {
            if (targetId.equals(str(r, "remarkedId"))) {
                row = r;
            }
        }
        if (row == null) {
            row = new JSONObject(true);
            row.put("userId", str(me, "userId"));
            row.put("remarkedId", targetId);
            store.table("remarks").add(row);
        }
        long now = System.currentTimeMillis();
        row.put("remark", remark);
        row.put("modifyTime", now);
        return okWith("modifyTime", now);
    }

    /** userId, version: the group chats the user saved to contacts */
    static Object addedGroups(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        long version = 1;
        for (JSONObject g : store.table("groups")) {
            if (array(g, "memberIds").contains(str(me, "userId")) && isAdded(g, str(me, "userId"))) {
                JSONObject o = new JSONObject(true);
                o.put("groupId", str(g, "id"));
                o.put("groupName", str(g, "name"));
                o.put("avatarUrl", str(g, "avatarUrl"));
                o.put("addTime", g.getLongValue("createTime"));
                list.add(o);
                version = version * 31 + str(g, "id").hashCode();
            }
        }
        JSONObject reply = ok();
        reply.put("groupList", list);
        reply.put("version", Math.abs(version));
        return reply;
    }

    /** content: fails, naming the word, when the text holds a word of the forbiddenWords table */
    static Object filtering(Call call, Store store, JSONObject me) {
        String content = call.text("content");
        for (JSONObject w : store.table("forbiddenWords")) {
            String word = str(w, "word");
            if (!word.isEmpty() && content.contains(word)) {
                return fail("内容含有敏感词：" + word);
            }
        }
        return ok();
    }

    /** A user as the app's UserInfo reads it, with the remark name the viewer gave; subInfos: a teacher's classes
     * (classId, classNames, schoolId) each with the subjects taught there */
    static JSONObject userInfo(Store store, JSONObject u) {
        JSONObject o = new JSONObject(true);
        o.put("userId", str(u, "userId"));
        o.put("name", str(u, "realName"));
        o.put("nickName", str(u, "nickName"));
        o.put("userName", str(u, "userName"));
        o.put("jalvilioId", str(u, "sequence"));
        o.put("sex", u.getIntValue("sex") == 2 ? "女" : "男");
        o.put("phone", str(u, "mobile"));
        o.put("headIconUrl", str(u, "avatarUrl"));
        o.put("ownerType", u.getIntValue("ownerType"));
        o.put("schoolId", str(u, "schoolId"));
        JSONObject school = store.first("schools", "id", str(u, "schoolId"));
        o.put("schoolNames", school == null ? "" : str(school, "name"));
        StringBuilder classes = new StringBuilder();
        JSONArray subInfos = new JSONArray();
        for (JSONObject m : store.where("classMembers", "userId", str(u, "userId"))) {
            JSONObject c = store.first("classes", "id", str(m, "classId"));
            if (c != null) {
                classes.append(classes.length() > 0 ? "," : "").append(str(c, "name"));
                if (m.getIntValue("memberType") == 2) {
                    subInfos.add(new JSONObject().fluentPut("classId", str(c, "id")).fluentPut("classNames", str(c, "name"))
                            .fluentPut("schoolId", str(c, "schoolId")).fluentPut("subject", subjects(store, m)));
                }
            }
        }
        o.put("classNames", classes.toString());
        o.put("subInfos", subInfos.toJSONString());
        return o;
    }

    /** userId (whose), selfId (the viewer): a person's profile */
    static Object userDetail(Call call, Store store, JSONObject me) {
        JSONObject u = store.userById(call.text("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        return okWith("userInfo", userInfo(store, u));
    }

    /** childId: the student's parents */
    static Object parentList(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject u : store.table("users")) {
            if (array(u, "childIds").contains(call.text("childId"))) {
                list.add(userInfo(store, u));
            }
        }
        return okWith("parentList", list);
    }

    /** userId, selfId: pictures the user shared lately (none are kept here) */
    static Object recentPics(Call call, Store store, JSONObject me) {
        return okWith("picList", new JSONArray());
    }

    // ---------------------------------------------------------------- class circle

    private static boolean memberOf(Store store, String classId, String userId) {
        return memberType(store, classId, userId) != 0;
    }

    /** The user's memberType in the class, 0 when not a member */
    static int memberType(Store store, String classId, String userId) {
        for (JSONObject m : store.where("classMembers", "classId", classId)) {
            if (userId.equals(str(m, "userId"))) {
                return m.getIntValue("memberType");
            }
        }
        return 0;
    }

    /**
     * id and groupId (comma separated, paired by position), words, pics, sounds, timeLength, shareType, title,
     * linkUrl, remark, signSwitch, isUrgentMsg, sendType, sendTime, optionContent (a vote's option texts as a JSON
     * array), docs (a document of 我的文档): one post in each class; only the class's teachers may post
     */
    static Object sendNotice(Call call, Store store, JSONObject me) {
        String userId = str(me, "userId");
        String[] groupIds = call.text("groupId").split(",");
        String[] ids = call.text("id").isEmpty() ? new String[0] : call.text("id").split(",");
        int shareType = call.intParam("shareType", 1);
        if (call.text("words").trim().isEmpty() && call.text("pics").isEmpty() && call.text("sounds").isEmpty()
                && shareType != VOTE && call.text("linkUrl").isEmpty() && call.text("docs").isEmpty()) {
            return fail("发送内容不能为空");
        }
        for (String g : groupIds) {
            if (memberType(store, g.trim(), userId) != 2) {
                return fail("只有本班老师可以发通知");
            }
        }
        JSONArray options = null;
        if (shareType == VOTE) {
            try {
                options = JSON.parseArray(call.text("optionContent"));
            } catch (RuntimeException e) {
                options = null;
            }
            if (options == null || options.size() < 2) {
                return fail("投票至少需要两个选项");
            }
        }
        JSONObject doc = store.first("documents", "id", call.text("docs"));
        long now = System.currentTimeMillis();
        for (int i = 0; i < groupIds.length; i++) {
            String id = i < ids.length && !ids[i].trim().isEmpty() ? ids[i].trim() : store.newId();
            store.remove("classShares", "id", id);
            JSONObject s = new JSONObject(true);
            s.put("id", id);
            s.put("groupId", groupIds[i].trim());
            s.put("userId", userId);
            s.put("realName", str(me, "realName"));
            s.put("headIconUrl", str(me, "avatarUrl"));
            s.put("words", call.text("words"));
            s.put("pics", call.text("pics"));
            s.put("picsTip", call.text("picsTip"));
            s.put("sounds", call.text("sounds"));
            s.put("timeLength", call.intParam("timeLength", 0));
            s.put("shareType", shareType);
            s.put("title", call.text("title"));
            s.put("linkUrl", call.text("linkUrl"));
            s.put("remark", call.text("remark"));
            // a web link's picture (sent as pics) is its squarePic; publicId, an article of a public account
            s.put("squarePic", call.text("linkUrl").isEmpty() ? "" : call.text("pics"));
            s.put("publicId", call.text("publicId"));
            s.put("signSwitch", call.intParam("signSwitch", 1));
            s.put("urgent", call.text("isUrgentMsg"));
            s.put("sendType", call.intParam("sendType", 0));
            s.put("sendTime", call.text("sendTime").isEmpty() ? now : Long.parseLong(call.text("sendTime")));
            s.put("creationTime", now);
            s.put("commentList", new JSONArray());
            s.put("praiseList", new JSONArray());
            s.put("signedIds", new JSONArray());
            if (options != null) {
                s.put("options", options);
                s.put("votes", new JSONObject());
            }
            if (doc != null) {
                s.put("docId", str(doc, "id"));
                s.put("docName", str(doc, "name"));
                s.put("docType", MiscEndpoints.fileType(str(doc, "type")));
                s.put("docSize", doc.getLongValue("size") / 1024 + "KB");
                s.put("docPath", str(doc, "url"));
            }
            store.insert("classShares", s);
        }
        return ok();
    }

    /** A stored post as the app's GroupShare reads it, seen by the given user */
    static JSONObject shareView(Store store, JSONObject s, String viewerId) {
        JSONObject o = new JSONObject(true);
        for (String k : new String[] { "id", "groupId", "userId", "realName", "headIconUrl", "words", "pics",
                "picsTip", "sounds", "timeLength", "shareType", "title", "linkUrl", "remark", "signSwitch", "urgent",
                "sendType", "sendTime", "creationTime", "docId", "docName", "docType", "docSize", "docPath",
                "squarePic", "publicId" }) {
            if (s.containsKey(k)) {
                o.put(k, s.get(k));
            }
        }
        o.put("status", 1);
        o.put("commentList", s.getJSONArray("commentList"));
        o.put("praiseList", s.getJSONArray("praiseList"));
        JSONArray signed = s.getJSONArray("signedIds");
        o.put("signCount", signed == null ? 0 : signed.size());
        o.put("signStatus", signed != null && signed.contains(viewerId) ? 1 : 0);
        if (s.containsKey("options")) {
            o.put("vote", voteView(s, viewerId));
        }
        return o;
    }

    /** The vote of a post: options with their counts, how many voted, and the viewer's choice ("0" = none) */
    static JSONObject voteView(JSONObject s, String viewerId) {
        JSONObject votes = s.getJSONObject("votes");
        JSONArray options = s.getJSONArray("options");
        JSONArray list = new JSONArray();
        for (int i = 0; i < options.size(); i++) {
            String seq = String.valueOf(i + 1);
            int n = 0;
            for (Object v : votes.values()) {
                if (seq.equals(String.valueOf(v))) {
                    n++;
                }
            }
            JSONObject p = new JSONObject(true);
            p.put("optionSeq", seq);
            p.put("content", options.getString(i));
            p.put("voteNum", n);
            list.add(p);
        }
        JSONObject v = new JSONObject(true);
        v.put("optionList", list);
        v.put("voteUserNum", votes.size());
        v.put("optionType", 1);
        v.put("state", 1);
        v.put("voteEnable", !votes.containsKey(viewerId));
        v.put("checkOptionSeq", votes.containsKey(viewerId) ? votes.getString(viewerId) : "0");
        return v;
    }

    /**
     * groupId, userId, eventType (1 older page, 2 or 3 refresh), salt: the class's posts, newest first; the
     * unsent tab lists the caller's own posts whose send time is still to come
     */
    static Object shareList(Call call, Store store, JSONObject me, boolean unsent) {
        String userId = str(me, "userId");
        String groupId = call.text("groupId");
        if (store.first("classes", "id", groupId) == null) {
            return fail("班级不存在");
        }
        long now = System.currentTimeMillis();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (call.intParam("eventType", 2) != 1) {
            for (JSONObject s : store.where("classShares", "groupId", groupId)) {
                boolean pending = s.getLongValue("sendTime") > now;
                if (unsent ? pending && userId.equals(str(s, "userId")) : !pending) {
                    rows.add(s);
                }
            }
        }
        rows.sort((a, b) -> Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime")));
        JSONArray list = new JSONArray();
        for (JSONObject s : rows) {
            list.add(shareView(store, s, userId));
        }
        return okWith("shareList", list);
    }

    /** id, userId: one post */
    static Object shareById(Call call, Store store, JSONObject me, JSONObject s) {
        return okWith("share", shareView(store, s, str(me, "userId")));
    }

    /** A handler on the post whose id is the parameter */
    private static SchoolServer.UserCall onPost(String param, SchoolServer.RowCall h) {
        return SchoolServer.withRow("classShares", param, "该内容已被删除", h);
    }

    /** A handler on the post of the topId parameter, for the members of its class only */
    private static SchoolServer.UserCall memberPost(SchoolServer.RowCall h) {
        return onPost("topId", (call, store, me, s) -> memberOf(store, str(s, "groupId"), str(me, "userId"))
                ? h.handle(call, store, me, s) : fail("你不是该班级成员"));
    }

    /** groupId, topId, userId, shareUserId: praises the post, or takes the caller's praise back */
    static Object praise(Call call, Store store, JSONObject me, JSONObject s) {
        String userId = str(me, "userId");
        JSONArray praises = s.getJSONArray("praiseList");
        JSONObject mine = null;
        for (int i = 0; i < praises.size(); i++) {
            if (userId.equals(praises.getJSONObject(i).getString("userId"))) {
                mine = praises.getJSONObject(i);
            }
        }
        JSONObject reply = ok();
        if (mine != null) {
            praises.remove(mine);
            reply.put("praised", "0");
        } else {
            JSONObject p = new JSONObject(true);
            p.put("userId", userId);
            p.put("realName", str(me, "realName"));
            p.put("remakName", str(me, "nickName"));
            p.put("sequence", me.getIntValue("sequence"));
            p.put("headIconUrl", str(me, "avatarUrl"));
            p.put("groupId", str(s, "groupId"));
            p.put("topId", str(s, "id"));
            p.put("creationTime", System.currentTimeMillis());
            praises.add(0, p);
            store.changed("classSharePraises", p);
            reply.put("praised", "1");
        }
        return reply;
    }

    /** groupId, topId, userId, words or sounds (+ timeLength), replyUserId, replyName: a comment on the post */
    static Object comment(Call call, Store store, JSONObject me, JSONObject s) {
        String userId = str(me, "userId");
        String words = call.text("words");
        String sounds = call.text("sounds");
        if (words.trim().isEmpty() && sounds.isEmpty()) {
            return fail("评论内容不能为空");
        }
        JSONObject c = new JSONObject(true);
        c.put("id", store.newId());
        c.put("topId", str(s, "id"));
        c.put("userId", userId);
        c.put("realName", str(me, "realName"));
        c.put("headIconUrl", str(me, "avatarUrl"));
        c.put("words", words);
        c.put("sounds", sounds);
        c.put("timeLength", call.intParam("timeLength", 0));
        c.put("replyUserId", call.text("replyUserId"));
        c.put("replyName", call.text("replyName"));
        c.put("creationTime", System.currentTimeMillis());
        s.getJSONArray("commentList").add(c);
        store.changed("classShareComments", c);
        return okWith("id", c.getString("id"));
    }

    /** id, groupId, userId, shareType: deletes the caller's post, or the caller's comment when id names one */
    static Object remove(Call call, Store store, JSONObject me) {
        String userId = str(me, "userId");
        String id = call.text("id");
        JSONObject s = store.first("classShares", "id", id);
        if (s != null) {
            if (!userId.equals(str(s, "userId"))) {
                return fail("只能删除自己发的内容");
            }
            store.remove("classShares", "id", id);
            return ok();
        }
        for (JSONObject p : store.table("classShares")) {
            JSONArray comments = p.getJSONArray("commentList");
            for (int i = 0; i < comments.size(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (id.equals(c.getString("id"))) {
                    if (!userId.equals(c.getString("userId")) && !userId.equals(str(p, "userId"))) {
                        return fail("只能删除自己的评论");
                    }
                    comments.remove(i);
                    return ok();
                }
            }
        }
        return fail("该内容已被删除");
    }

    /** id, groupId, checkOptionSeq, userId: the caller's vote (once); replies the options' counts */
    static Object vote(Call call, Store store, JSONObject me) {
        String userId = str(me, "userId");
        JSONObject s = store.first("classShares", "id", call.text("id"));
        if (s == null || !s.containsKey("options")) {
            return fail("投票不存在");
        }
        if (!memberOf(store, str(s, "groupId"), userId)) {
            return fail("你不是该班级成员");
        }
        JSONObject votes = s.getJSONObject("votes");
        if (votes.containsKey(userId)) {
            return fail("你已经投过票了");
        }
        int seq = call.intParam("checkOptionSeq", 0);
        if (seq < 1 || seq > s.getJSONArray("options").size()) {
            return fail("请选择投票选项");
        }
        votes.put(userId, String.valueOf(seq));
        JSONObject v = voteView(s, userId);
        JSONObject reply = ok();
        reply.put("optionList", v.get("optionList"));
        reply.put("voteUserNum", v.get("voteUserNum"));
        return reply;
    }

    /** shareId (comma separated), groupId, userId: marks the posts read by the caller */
    static Object sign(Call call, Store store, JSONObject me) {
        for (String id : call.text("shareId").split(",")) {
            JSONObject s = store.first("classShares", "id", id.trim());
            if (s != null && !s.getJSONArray("signedIds").contains(str(me, "userId"))) {
                s.getJSONArray("signedIds").add(str(me, "userId"));
            }
        }
        return ok();
    }

    /** shareId, groupId, ownerType: who of the class's members of that type read the post, and who did not */
    static Object signList(Call call, Store store, JSONObject me, JSONObject s) {
        int type = call.intParam("ownerType", 3);
        JSONArray signed = new JSONArray();
        JSONArray unsigned = new JSONArray();
        for (JSONObject m : store.where("classMembers", "classId", str(s, "groupId"))) {
            JSONObject u = store.userById(str(m, "userId"));
            if (m.getIntValue("memberType") != type || u == null) {
                continue;
            }
            JSONObject o = new JSONObject(true);
            o.put("userId", str(u, "userId"));
            o.put("realName", str(u, "realName"));
            (s.getJSONArray("signedIds").contains(str(u, "userId")) ? signed : unsigned).add(o);
        }
        JSONObject reply = ok();
        reply.put("signList", signed);
        reply.put("unsignList", unsigned);
        JSONObject c = store.first("classes", "id", str(s, "groupId"));
        JSONObject school = c == null ? null : store.first("schools", "id", c.get("schoolId"));
        boolean sent = store.first("smsSends", "shareId", str(s, "id")) != null;
        reply.put("supportSendSms", school != null && school.getIntValue("smsEnable") == 1 ? 1 : 0);
        reply.put("isSendSms", sent ? 1 : 0);
        reply.put("titleMessage", sent ? "短信已发送" : "");
        return reply;
    }

    /**
     * groupId, userId, pageSize (the newest so many, when given): comments and praises (shareType 4) others left on
     * the caller's posts in the class, newest first
     */
    static Object message4Me(Call call, Store store, JSONObject me) {
        String userId = str(me, "userId");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject s : store.where("classShares", "groupId", call.text("groupId"))) {
            if (!userId.equals(str(s, "userId"))) {
                continue;
            }
            JSONArray praises = s.getJSONArray("praiseList");
            List<Object> both = new ArrayList<Object>(s.getJSONArray("commentList"));
            both.addAll(praises);
            for (Object o : both) {
                JSONObject c = (JSONObject) o;
                if (userId.equals(c.getString("userId"))) {
                    continue;
                }
                JSONObject m = new JSONObject(true);
                m.put("id", praises.contains(c) ? str(s, "id") + c.getString("userId") : c.getString("id"));
                m.put("groupId", str(s, "groupId"));
                m.put("userId", c.getString("userId"));
                m.put("realName", c.getString("realName"));
                m.put("headIconUrl", c.getString("headIconUrl"));
                m.put("words", c.getString("words"));
                m.put("sounds", c.getString("sounds"));
                m.put("topId", str(s, "id"));
                m.put("topWords", str(s, "words"));
                m.put("topShareType", s.getIntValue("shareType"));
                m.put("shareType", praises.contains(c) ? 4 : 1);
                m.put("creationTime", c.getLongValue("creationTime"));
                list.add(m);
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("creationTime"), a.getLongValue("creationTime")));
        JSONArray page = new JSONArray();
        page.addAll(list.subList(0, Math.min(call.intParam("pageSize", list.size()), list.size())));
        return okWith("messageList", page);
    }

    /** userId: the caller's classes that have graduated (classes with graduateYear) */
    static Object graduatedClasses(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject c : store.table("classes")) {
            if (c.getIntValue("graduateYear") > 0 && memberOf(store, str(c, "id"), str(me, "userId"))) {
                JSONObject o = new JSONObject(true);
                o.put("id", str(c, "id"));
                o.put("name", str(c, "name"));
                o.put("section", c.getIntValue("period"));
                o.put("graduateYear", c.getIntValue("graduateYear"));
                o.put("gradeId", str(c, "gradeId"));
                o.put("gradeName", str(c, "gradeName"));
                list.add(o);
            }
        }
        return okWith("classList", list);
    }

    private static JSONObject level(String id, String name) {
        JSONObject o = new JSONObject(true);
        o.put("levelId", id);
        o.put("levelName", name);
        return o;
    }

    /**
     * Browsing other classes' circles, one level a call: gradeId ("schoolId_gradeId") gives the grade's classes
     * (groupList); schoolId the school's grades (gradeList); parentId naming a region (county) its schools with a
     * class of the section (period; -1 or none = all) (schoolList and directlySchoolList); parentId naming a city
     * its regions (countyList); otherwise the cities (cityList).
     */
    static Object subscribe(Call call, Store store, JSONObject me) {
        JSONObject reply = ok();
        String gradeId = call.text("gradeId");
        String schoolId = call.text("schoolId");
        String parentId = call.text("parentId");
        if (!gradeId.isEmpty()) {
            int cut = gradeId.lastIndexOf('_');
            String school = cut < 0 ? "" : gradeId.substring(0, cut);
            String grade = gradeId.substring(cut + 1);
            JSONArray list = new JSONArray();
            for (JSONObject c : store.where("classes", "schoolId", school)) {
                if (grade.equals(str(c, "gradeId"))) {
                    list.add(level(str(c, "id"), str(c, "name")));
                }
            }
            reply.put("groupList", list);
        } else if (!schoolId.isEmpty()) {
            Set<String> seen = new LinkedHashSet<String>();
            JSONArray list = new JSONArray();
            for (JSONObject c : store.where("classes", "schoolId", schoolId)) {
                if (seen.add(str(c, "gradeId"))) {
                    list.add(level(schoolId + "_" + str(c, "gradeId"), str(c, "gradeName")));
                }
            }
            reply.put("gradeList", list);
        } else if (store.first("regions", "regionId", parentId) != null) {
            String section = call.text("section");
            JSONArray list = new JSONArray();
            for (JSONObject s : store.where("schools", "regionId", parentId)) {
                boolean inSection = section.isEmpty() || "-1".equals(section);
                for (JSONObject c : store.where("classes", "schoolId", str(s, "id"))) {
                    inSection |= section.equals(str(c, "period"));
                }
                if (inSection) {
                    list.add(level(str(s, "id"), str(s, "name")));
                }
            }
            reply.put("schoolList", list);
            reply.put("directlySchoolList", list);
        } else if (store.first("ccCities", "id", parentId) != null) {
            JSONArray list = new JSONArray();
            for (Object r : array(store.first("ccCities", "id", parentId), "regionIds")) {
                JSONObject region = store.first("regions", "regionId", r);
                if (region != null) {
                    list.add(level(str(region, "regionId"), str(region, "regionName")));
                }
            }
            reply.put("countyList", list);
        } else {
            JSONArray list = new JSONArray();
            for (JSONObject c : store.table("ccCities")) {
                list.add(level(str(c, "id"), str(c, "name")));
            }
            reply.put("cityList", list);
        }
        return reply;
    }

    // ---------------------------------------------------------------- chat settings, SMS to a class
    // Tables: chatNoticeSettings (userId, targetType "user" / "group", targetId, noticeEnable 1 / 0 — none means on),
    // groups and circles (a chat group: memberIds, iconUrl, addedIds = the members who keep it in their contacts),
    // smsSends (an SMS sent for a class-circle post: id, shareId, groupId, senderId, content, contentType,
    // targetIds, mobiles, time; nothing is really sent).

    /** The members of a chat group (a group or a circle), or null when there is none */
    static JSONArray chatMembers(Store store, String groupId) {
        JSONObject g = chatGroup(store, groupId);
        return g == null ? null : array(g, "memberIds");
    }

    /** A chat group: a group, else a circle, or null */
    static JSONObject chatGroup(Store store, String groupId) {
        JSONObject g = store.first("groups", "id", groupId);
        return g != null ? g : store.first("circles", "id", groupId);
    }

    /** Whether a member keeps the group in the contacts: addedIds, else the group's own isAdd flag */
    static boolean isAdded(JSONObject g, String userId) {
        return g.containsKey("addedIds") ? array(g, "addedIds").contains(userId) : g.getIntValue("isAdd") != 0;
    }

    static JSONObject chatSetting(Store store, String userId, String type, String targetId) {
        for (JSONObject s : store.where("chatNoticeSettings", "userId", userId)) {
            if (type.equals(s.getString("targetType")) && Store.same(s.get("targetId"), targetId)) {
                return s;
            }
        }
        return null;
    }

    /** The target of a chat setting call: a user (targetId) or a group the caller is in (groupId); else a failure */
    private static Object chatTarget(Call call, Store store, JSONObject me, String type) {
        if (type.equals("user")) {
            return store.userById(call.text("targetId")) == null ? fail("用户不存在") : call.text("targetId");
        }
        JSONArray members = chatMembers(store, call.text("groupId"));
        if (members == null) {
            return fail("群不存在");
        }
        return members.contains(str(me, "userId")) ? call.text("groupId") : fail("您不是该群成员");
    }

    /** userId, targetId (user) or groupId (group): whether the chat's new messages alert the caller (noticeEnable) */
    static Object getChatNotice(Call call, Store store, JSONObject me, String type) {
        Object target = chatTarget(call, store, me, type);
        if (target instanceof JSONObject) {
            return target;
        }
        JSONObject s = chatSetting(store, str(me, "userId"), type, (String) target);
        return okWith("noticeEnable", s == null ? 1 : s.getIntValue("noticeEnable"));
    }

    /** userId, targetId (user) or groupId (group), noticeEnable 1 / 0 */
    static Object setChatNotice(Call call, Store store, JSONObject me, String type) {
        Object target = chatTarget(call, store, me, type);
        if (target instanceof JSONObject) {
            return target;
        }
        String v = call.text("noticeEnable");
        if (!v.equals("1") && !v.equals("0")) {
            return fail("参数错误");
        }
        JSONObject s = chatSetting(store, str(me, "userId"), type, (String) target);
        if (s == null) {
            s = new JSONObject(true);
            s.put("userId", str(me, "userId"));
            s.put("targetType", type);
            s.put("targetId", target);
            store.insert("chatNoticeSettings", s);
        }
        s.put("noticeEnable", Integer.parseInt(v));
        return ok("设置成功");
    }

    /** groupId, iconUrl: a member sets the group chat's picture */
    static Object groupIcon(Call call, Store store, JSONObject me) {
        JSONObject g = store.first("groups", "id", call.text("groupId"));
        if (g == null) {
            return fail("群不存在");
        }
        if (!array(g, "memberIds").contains(str(me, "userId"))) {
            return fail("您不是该群成员");
        }
        g.put("iconUrl", call.text("iconUrl"));
        g.put("avatarUrl", call.text("iconUrl"));
        return ok("修改成功");
    }

    /** userId, groupId (a group or a circle), isAdd 1 / 0: keeps the group in, or takes it out of, the caller's contacts */
    static Object updateIsAdd(Call call, Store store, JSONObject me) {
        JSONObject g = chatGroup(store, call.text("groupId"));
        if (g == null) {
            return fail("群不存在");
        }
        String userId = str(me, "userId");
        if (!array(g, "memberIds").contains(userId)) {
            return fail("您不是该群成员");
        }
        if (!g.containsKey("addedIds")) {
            // until now the group's own flag said whether its members keep it
            JSONArray added = new JSONArray();
            if (g.getIntValue("isAdd") != 0) {
                added.addAll(array(g, "memberIds"));
            }
            g.put("addedIds", added);
        }
        JSONArray added = array(g, "addedIds");
        added.remove(userId);
        if ("1".equals(call.text("isAdd"))) {
            added.add(userId);
        }
        return ok("修改成功");
    }

    /** The caller's class for an SMS: a teacher of the class, in a school that may send SMS; else a failure */
    private static Object smsClass(Call call, Store store, JSONObject me) {
        JSONObject c = store.first("classes", "id", call.text("groupId"));
        if (c == null) {
            return fail("班级不存在");
        }
        boolean teacher = false;
        for (JSONObject m : store.where("classMembers", "classId", str(c, "id"))) {
            teacher |= Store.same(m.get("userId"), me.get("userId")) && m.getIntValue("memberType") == 2;
        }
        if (!teacher) {
            return fail("只有班级的老师可以发送短信");
        }
        JSONObject school = store.first("schools", "id", c.get("schoolId"));
        if (school == null || school.getIntValue("smsEnable") != 1) {
            return fail("学校未开通短信");
        }
        return c;
    }

    /** The text of an SMS for a class-circle post */
    private static String smsText(JSONObject c, JSONObject me, String words, int contentType) {
        String text = "【" + str(c, "name") + "】" + str(me, "realName") + "：" + words;
        return contentType == 1 ? text + "（含图片或语音，请登录查看）" : text;
    }

    /** groupId, userId, content, contentType (1 with pictures or sound): the SMS as it would be sent (previewContent, content) */
    static Object previewSms(Call call, Store store, JSONObject me) {
        Object c = smsClass(call, store, me);
        if (!(c instanceof JSONObject) || "0".equals(((JSONObject) c).getString("success"))) {
            return c;
        }
        if (call.text("content").isEmpty() && call.intParam("contentType", 0) != 1) {
            return fail("短信内容不能为空");
        }
        String text = smsText((JSONObject) c, me, call.text("content"), call.intParam("contentType", 0));
        JSONObject reply = ok();
        reply.put("previewContent", text);
        reply.put("content", text);
        return reply;
    }

    /** groupId, userId, content, contentType, shareId, targetIds (comma separated parents): records the SMS, once a post */
    static Object sendSms(Call call, Store store, JSONObject me) {
        Object c = smsClass(call, store, me);
        if (!(c instanceof JSONObject) || "0".equals(((JSONObject) c).getString("success"))) {
            return c;
        }
        JSONObject s = store.first("classShares", "id", call.text("shareId"));
        if (s == null || !Store.same(s.get("groupId"), call.text("groupId"))) {
            return fail("该内容已被删除");
        }
        if (!Store.same(s.get("userId"), me.get("userId"))) {
            return fail("只能为自己发布的内容发送短信");
        }
        if (store.first("smsSends", "shareId", call.text("shareId")) != null) {
            return fail("短信已发送");
        }
        if (call.text("content").isEmpty()) {
            return fail("短信内容不能为空");
        }
        JSONArray targets = new JSONArray();
        JSONArray mobiles = new JSONArray();
        for (String id : call.text("targetIds").split(",")) {
            for (JSONObject m : store.where("classMembers", "classId", call.text("groupId"))) {
                if (Store.same(m.get("userId"), id.trim()) && m.getIntValue("memberType") == 3 && !targets.contains(id.trim())) {
                    targets.add(id.trim());
                    JSONObject u = store.userById(id.trim());
                    if (u != null && !str(u, "mobile").isEmpty()) {
                        mobiles.add(str(u, "mobile"));
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return fail("没有需要通知的家长");
        }
        JSONObject sms = new JSONObject(true);
        sms.put("id", store.newId());
        sms.put("shareId", call.text("shareId"));
        sms.put("groupId", call.text("groupId"));
        sms.put("senderId", str(me, "userId"));
        sms.put("content", call.text("content"));
        sms.put("contentType", call.intParam("contentType", 0));
        sms.put("targetIds", targets);
        sms.put("mobiles", mobiles);
        sms.put("time", System.currentTimeMillis());
        store.insert("smsSends", sms);
        // the log stands in for the SMS gateway that delivers the message
        System.out.println("SMS to " + String.join(",", mobiles.toJavaList(String.class)) + ": " + call.text("content"));
        return ok("短信已发送");
    }
}
