/* Stand-in for the school's HTTP backend ("etoh"): unit (school) notices — write, send now or at a set time,
 * received / unsent / sent lists, delete — the receiver pickers' lists (the school's classes with their grades,
 * the user's custom receiver groups), the official announcements and the system notices by category (list, mark
 * read, templates). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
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
 * Tables: notices (a unit notice: id, schoolId, senderId, content, receiverIds, urgent, status "sent" / "unsent",
 * createTime, sendTime, sendType 0 now / 1 timed, noticeObjectType, receiverObjects, ownerTypes, isShowSender, picUrl,
 * picTip, sounds, timeLength), noticeAuths (the rights, see StartEndpoints), classes and classMembers (memberType
 * 1 student / 2 teacher / 3 parent), noticeGroups (custom receiver groups: id, userId, name, memberIds), announcements
 * (official: id, name, noticeUrl — empty for the server's own page —, beginTime, endTime, ownerTypes). Every
 * endpoint but the announcement page needs a valid ticket.
 */
final class NoticeEndpoints {

    static final int PAGE_SIZE = 10;
    /** eventType of a "load more" request (EventTypeEnum.PAGE_UP) */
    static final String PAGE_UP = "1";
    /** noticeType values (NoticeAuthEnum) */
    static final String COMMON = "1";
    static final String CLASS = "3";
    static final String DEFINE = "6";
    static final String WRITE = "99";
    static final String DELETE = "98";

    private NoticeEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        put(routes, "/schoolNotice/sendSchoolNotice.htm", NoticeEndpoints::send);
        put(routes, "/schoolNotice/schoolNoticeList4Received.htm", (c, s, me) -> list(c, s, me, "received"));
        put(routes, "/schoolNotice/schoolNoticeList4Unsend.htm", (c, s, me) -> list(c, s, me, "unsent"));
        put(routes, "/schoolNotice/schoolNoticeList4Sended.htm", (c, s, me) -> list(c, s, me, "sent"));
        put(routes, "/schoolNotice/removeSchoolNotice.htm",
                SchoolServer.withRow("notices", "noticeId", "通知不存在", NoticeEndpoints::remove));
        put(routes, "/schoolNotice/sendSchoolNotice4Now.htm", NoticeEndpoints::sendNow);
        put(routes, "/schoolNotice/groupList4SchoolWithGrade.htm", NoticeEndpoints::classList);
        put(routes, "/schoolNotice/customNoticeGroupList.htm", NoticeEndpoints::customGroups);
        put(routes, "/notice/noticeList.htm", NoticeEndpoints::announcements);
        routes.put("/notice/page.htm", NoticeEndpoints::announcementPage);
        put(routes, "/system/notice/getNoticeList.htm", NoticeEndpoints::systemNotices);
        put(routes, "/noticeCategory/updateStatus.json", NoticeEndpoints::categoryRead);
        put(routes, "/noticeCategory/getTempleteList.json", NoticeEndpoints::templates);
    }

    /** Registers a handler for the signed-in user */
    private static void put(Map<String, SchoolServer.Endpoint> routes, String path, SchoolServer.UserCall h) {
        routes.put(path, SchoolServer.signedIn(h));
    }

    // ---------------------------------------------------------------- helpers

    static boolean hasRight(Store store, String userId, String schoolId, String authType) {
        for (JSONObject a : store.where("noticeAuths", "userId", userId)) {
            if (Store.same(a.get("schoolId"), schoolId)) {
                for (Object t : array(a, "authTypes")) {
                    if (String.valueOf(t).equals(authType)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    static List<String> split(String s) {
        List<String> list = new ArrayList<String>();
        for (String p : s.split(",")) {
            if (!p.trim().isEmpty()) {
                list.add(p.trim());
            }
        }
        return list;
    }

    /**
     * The users a notice goes to: for classes, the members of those classes whose memberType is one of the owner
     * types; for custom groups, the groups' members; for the common contacts, the school's teachers (1), parents (2)
     * or head teachers (3); otherwise the objects are user ids. The sender is left out.
     */
    static List<String> receivers(Store store, String schoolId, String noticeType, List<String> objects,
                                  List<String> ownerTypes, String senderId) {
        Set<String> ids = new LinkedHashSet<String>();
        for (String o : objects) {
            if (COMMON.equals(noticeType)) {
                for (JSONObject u : store.where("users", "schoolId", schoolId)) {
                    boolean head = !store.where("classes", "headTeacherId", str(u, "userId")).isEmpty();
                    int type = u.getIntValue("ownerType");
                    if ("1".equals(o) && type == 2 || "2".equals(o) && type == 3 || "3".equals(o) && head) {
                        ids.add(str(u, "userId"));
                    }
                }
            } else if (CLASS.equals(noticeType)) {
                for (JSONObject m : store.where("classMembers", "classId", o)) {
                    if (ownerTypes.contains(str(m, "memberType"))) {
                        ids.add(str(m, "userId"));
                    }
                }
            } else if (DEFINE.equals(noticeType)) {
                JSONObject g = store.first("noticeGroups", "id", o);
                if (g != null) {
                    for (Object u : array(g, "memberIds")) {
                        ids.add(String.valueOf(u));
                    }
                }
            } else if (store.userById(o) != null) {
                ids.add(o);
            }
        }
        ids.remove(senderId);
        return new ArrayList<String>(ids);
    }

    /** Timed notices whose time has come are sent */
    static void sendDue(Store store) {
        long now = System.currentTimeMillis();
        for (JSONObject n : store.table("notices")) {
            if ("unsent".equals(str(n, "status")) && n.getLongValue("sendTime") <= now) {
                n.put("status", "sent");
                store.changed("notices", n);
            }
        }
    }

    /** A notice as the app's SchoolNotice reads it */
    static JSONObject view(Store store, JSONObject n) {
        JSONObject o = new JSONObject(true);
        JSONObject sender = store.userById(str(n, "senderId"));
        JSONObject school = store.first("schools", "id", str(n, "schoolId"));
        o.put("id", str(n, "id"));
        o.put("userId", str(n, "senderId"));
        o.put("sender", sender == null ? "" : str(sender, "nickName"));
        o.put("schoolId", str(n, "schoolId"));
        o.put("schoolName", school == null ? "" : str(school, "name"));
        o.put("content", str(n, "content"));
        o.put("creationTime", n.getLongValue("createTime"));
        o.put("sendTime", n.containsKey("sendTime") ? n.getLongValue("sendTime") : n.getLongValue("createTime"));
        o.put("sendType", n.getIntValue("sendType"));
        o.put("picUrl", str(n, "picUrl"));
        o.put("picTip", str(n, "picTip"));
        o.put("soundUrl", str(n, "sounds"));
        o.put("timeLength", n.getLongValue("timeLength"));
        o.put("noticeObjectType", n.getIntValue("noticeObjectType"));
        o.put("receiverObjets", str(n, "receiverObjects"));
        o.put("ownerTypes", str(n, "ownerTypes"));
        o.put("isShowSender", n.containsKey("isShowSender") ? n.getIntValue("isShowSender") : 1);
        o.put("isUrgent", n.getIntValue("urgent"));
        return o;
    }

    // ---------------------------------------------------------------- unit notices

    /**
     * id, userId, schoolId, content, picUrl, picTip, sounds, timeLength, isUrgentMsg, isShowSender, noticeType,
     * receiverObjects, receiverOwnerTypes, sendType (0 now, 1 at sendTime): stores the notice (a repeated id
     * replaces the unsent one)
     */
    static Object send(Call call, Store store, JSONObject me) {
        String userId = me.getString("userId");
        String schoolId = call.text("schoolId").isEmpty() ? str(me, "schoolId") : call.text("schoolId");
        if (!hasRight(store, userId, schoolId, WRITE)) {
            return fail("没有发布通知的权限");
        }
        String noticeType = call.text("noticeType");
        if (!hasRight(store, userId, schoolId, noticeType)) {
            return fail("没有向该类接收方发送的权限");
        }
        List<String> objects = split(call.text("receiverObjects"));
        List<String> receiverIds = receivers(store, schoolId, noticeType, objects,
                split(call.text("receiverOwnerTypes")), userId);
        if (receiverIds.isEmpty()) {
            return fail("请先选择发送对象");
        }
        if (call.text("content").isEmpty() && call.text("picUrl").isEmpty() && call.text("sounds").isEmpty()) {
            return fail("请填写通知内容");
        }
        long now = System.currentTimeMillis();
        boolean timed = "1".equals(call.text("sendType"));
        long sendTime = now;
        if (timed) {
            try {
                sendTime = Long.parseLong(call.text("sendTime"));
            } catch (NumberFormatException e) {
                return fail("定时发送时间有误");
            }
            if (sendTime <= now) {
                return fail("定时发送时间不能早于当前时间");
            }
        }
        String id = call.text("id").isEmpty() ? store.newId() : call.text("id");
        JSONObject old = store.first("notices", "id", id);
        if (old != null) {
            if (!Store.same(old.get("senderId"), userId) || !"unsent".equals(str(old, "status"))) {
                return fail("通知已存在");
            }
            store.remove("notices", "id", id);
        }
        JSONObject n = new JSONObject(true);
        n.put("id", id);
        n.put("schoolId", schoolId);
        n.put("senderId", userId);
        n.put("content", call.text("content"));
        n.put("receiverIds", new JSONArray(new ArrayList<Object>(receiverIds)));
        n.put("urgent", "1".equals(call.text("isUrgentMsg")) ? 1 : 0);
        n.put("isShowSender", "0".equals(call.text("isShowSender")) ? 0 : 1);
        n.put("status", timed ? "unsent" : "sent");
        n.put("createTime", now);
        n.put("sendTime", sendTime);
        n.put("sendType", timed ? 1 : 0);
        n.put("noticeObjectType", Integer.parseInt(noticeType));
        n.put("receiverObjects", String.join(",", objects));
        n.put("ownerTypes", call.text("receiverOwnerTypes"));
        n.put("picUrl", call.text("picUrl"));
        n.put("picTip", call.text("picTip"));
        n.put("sounds", call.text("sounds"));
        n.put("timeLength", call.intParam("timeLength", 0));
        store.insert("notices", n);
        JSONObject o = ok("发送成功");
        o.put("id", id);
        return o;
    }

    /**
     * userId, eventType (1 the page after salt, otherwise the first page), salt (the send time, or for unsent
     * notices the creation time, of the last notice shown): one page of schoolNoticeList, newest first
     */
    static Object list(Call call, Store store, JSONObject me, String which) {
        sendDue(store);
        String userId = me.getString("userId");
        final String timeKey = "unsent".equals(which) ? "createTime" : "sendTime";
        boolean more = PAGE_UP.equals(call.text("eventType"));
        long salt = 0;
        try {
            salt = Long.parseLong(call.text("salt"));
        } catch (NumberFormatException e) {
            more = false;
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject n : store.table("notices")) {
            boolean mine = Store.same(n.get("senderId"), userId);
            boolean sent = "sent".equals(str(n, "status"));
            boolean take;
            if ("received".equals(which)) {
                take = sent && array(n, "receiverIds").contains(userId);
            } else if ("unsent".equals(which)) {
                take = mine && !sent;
            } else {
                take = mine && sent;
            }
            long t = n.containsKey(timeKey) ? n.getLongValue(timeKey) : n.getLongValue("createTime");
            if (take && (!more || t < salt)) {
                rows.add(n);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject n) -> n.containsKey(timeKey) ? n.getLongValue(timeKey)
                : n.getLongValue("createTime")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject n : rows.subList(0, Math.min(PAGE_SIZE, rows.size()))) {
            list.add(view(store, n));
        }
        return okWith("schoolNoticeList", list);
    }

    /** noticeId, userId: the sender removes a notice (needs the delete right for an unsent one) */
    static Object remove(Call call, Store store, JSONObject me, JSONObject n) {
        String userId = me.getString("userId");
        if (!Store.same(n.get("senderId"), userId)) {
            return fail("只能删除自己发送的通知");
        }
        if ("unsent".equals(str(n, "status")) && !hasRight(store, userId, str(n, "schoolId"), DELETE)) {
            return fail("没有删除通知的权限");
        }
        store.remove("notices", "id", str(n, "id"));
        return ok("删除成功");
    }

    /** noticeId, userId: a timed notice of the sender is sent at once */
    static Object sendNow(Call call, Store store, JSONObject me) {
        JSONObject n = store.first("notices", "id", call.text("noticeId"));
        if (n == null || !Store.same(n.get("senderId"), me.getString("userId"))) {
            return fail("通知不存在");
        }
        if ("sent".equals(str(n, "status"))) {
            return fail("通知已发送");
        }
        n.put("status", "sent");
        n.put("sendTime", System.currentTimeMillis());
        n.put("sendType", 0);
        store.changed("notices", n);
        return ok("发送成功");
    }

    // ---------------------------------------------------------------- receiver pickers

    /** schoolId: the school's classes as classList (id, name, gradeId, gradeName), by grade then name */
    static Object classList(Call call, Store store, JSONObject me) {
        String schoolId = call.text("schoolId").isEmpty() ? str(me, "schoolId") : call.text("schoolId");
        List<JSONObject> rows = new ArrayList<JSONObject>(store.where("classes", "schoolId", schoolId));
        rows.sort(Comparator.comparingInt((JSONObject c) -> c.getIntValue("gradeId"))
                .thenComparing(c -> str(c, "name")));
        JSONArray list = new JSONArray();
        for (JSONObject c : rows) {
            JSONObject o = new JSONObject(true);
            o.put("id", str(c, "id"));
            o.put("name", str(c, "name"));
            o.put("gradeId", str(c, "gradeId"));
            o.put("gradeName", str(c, "gradeName"));
            list.add(o);
        }
        return okWith("classList", list);
    }

    /** schoolId, userId: the user's custom receiver groups as groupList (id, name) */
    static Object customGroups(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject g : store.where("noticeGroups", "userId", me.getString("userId"))) {
            JSONObject o = new JSONObject(true);
            o.put("id", str(g, "id"));
            o.put("name", str(g, "name"));
            list.add(o);
        }
        return okWith("groupList", list);
    }

    // ---------------------------------------------------------------- official announcements

    /**
     * deviceType, ownerType, mapType: the announcements now running for that user type as noticeList (id, name,
     * beginTime, endTime, noticeUrl), newest first
     */
    static Object announcements(Call call, Store store, JSONObject me) {
        String ownerType = call.text("ownerType").isEmpty() ? str(me, "ownerType") : call.text("ownerType");
        long now = System.currentTimeMillis();
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject a : store.table("announcements")) {
            List<String> types = Arrays.asList(str(a, "ownerTypes").split(","));
            boolean running = a.getLongValue("beginTime") <= now
                    && (a.getLongValue("endTime") == 0 || now <= a.getLongValue("endTime"));
            if (running && (str(a, "ownerTypes").isEmpty() || types.contains(ownerType))) {
                rows.add(a);
            }
        }
        rows.sort(Comparator.comparingLong((JSONObject a) -> a.getLongValue("beginTime")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject a : rows) {
            JSONObject o = new JSONObject(true);
            o.put("id", str(a, "id"));
            o.put("name", str(a, "name"));
            o.put("beginTime", a.getLongValue("beginTime"));
            o.put("endTime", a.getLongValue("endTime"));
            o.put("creationTime", a.getLongValue("beginTime"));
            o.put("noticeUrl", str(a, "noticeUrl").isEmpty() ? call.baseUrl() + "/notice/page.htm?id=" + str(a, "id")
                    : str(a, "noticeUrl"));
            list.add(o);
        }
        return okWith("noticeList", list);
    }

    /** id: the page of an announcement that has no outside link (its name as an HTML page); no ticket needed */
    static Object announcementPage(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject a = store.first("announcements", "id", call.text("id"));
            if (a == null) {
                return null;
            }
            String name = str(a, "name").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            String html = "<html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head><body><h3>" + name
                    + "</h3></body></html>";
            return new Store.StoredFile(name, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), "");
        }
    }

    // ---------------------------------------------------------------- system notices (message categories)
    // Tables: noticeCategories (id, name, superType, iconUrl), systemNotices (id, categoryId, userId = the receiver,
    // readed, content — the message body: contentModel 0 plain / n a template's type, noticeType, content, remark —,
    // creationTime), noticeTemplates (type, version, content, params — a JSON text of the replaced fields).

    /** userId, categoryId, eventType (0 first page / 1 older), salt (a creationTime): the user's notices, newest first (noticeList) */
    static Object systemNotices(Call call, Store store, JSONObject me) {
        if (store.first("noticeCategories", "id", call.text("categoryId")) == null) {
            return fail("消息分类不存在");
        }
        long before = Long.MAX_VALUE;
        if (PAGE_UP.equals(call.text("eventType")) && !call.text("salt").isEmpty()) {
            try {
                before = Long.parseLong(call.text("salt"));
            } catch (NumberFormatException e) {
                return fail("参数错误");
            }
        }
        List<JSONObject> mine = new ArrayList<JSONObject>();
        for (JSONObject n : store.where("systemNotices", "categoryId", call.text("categoryId"))) {
            if (Store.same(n.get("userId"), me.get("userId")) && n.getLongValue("creationTime") < before) {
                mine.add(n);
            }
        }
        mine.sort(Comparator.comparingLong((JSONObject n) -> n.getLongValue("creationTime")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject n : mine.subList(0, Math.min(PAGE_SIZE, mine.size()))) {
            JSONObject o = new JSONObject(true);
            o.put("id", str(n, "id"));
            JSONObject content = n.getJSONObject("content");
            o.put("contentJson", content == null ? "" : content.toJSONString());
            o.put("creationTime", n.getLongValue("creationTime"));
            o.put("remark", str(n, "remark"));
            list.add(o);
        }
        return okWith("noticeList", list);
    }

    /** userId, categoryId: marks the user's notices of the category read; answers how many were unread (count) */
    static Object categoryRead(Call call, Store store, JSONObject me) {
        if (!Store.same(me.get("userId"), call.text("userId"))) {
            return fail("用户不一致");
        }
        if (store.first("noticeCategories", "id", call.text("categoryId")) == null) {
            return fail("消息分类不存在");
        }
        int count = 0;
        for (JSONObject n : store.where("systemNotices", "categoryId", call.text("categoryId"))) {
            if (Store.same(n.get("userId"), me.get("userId")) && !n.getBooleanValue("readed")) {
                n.put("readed", true);
                count++;
            }
        }
        return okWith("count", count);
    }

    /** userId, version, type (0 or empty = all): the notice templates of that type (templeteList: type, content, params) */
    static Object templates(Call call, Store store, JSONObject me) {
        int type = call.intParam("type", 0);
        JSONArray list = new JSONArray();
        for (JSONObject t : store.table("noticeTemplates")) {
            if (type <= 0 || t.getIntValue("type") == type) {
                JSONObject o = new JSONObject(true);
                o.put("type", t.getIntValue("type"));
                o.put("content", str(t, "content"));
                o.put("params", str(t, "params"));
                o.put("version", str(t, "version"));
                list.add(o);
            }
        }
        return okWith("templeteList", list);
    }
}
