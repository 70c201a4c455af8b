/* Stand-in for the school's HTTP backend ("etoh"): interest circles (/circle/*.json) and the learning circle
 * (/usershare/*.htm). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Circles live in the table {@code circles} (id, name, brief, ownerId = the admin, memberIds, createTime, sequence,
 * logoPath, auditEnable, applyIds = waiting applications, silentIds = members who may not post topics), their
 * topics in {@code posts} (circleId, userId, content/words, pics, title/linkUrl, signSwitch, signIds, praiseIds,
 * comments), the comments, replies and praises for the people they concern in {@code circleMessages}.
 * Learning-circle shares are in {@code learningShares} (userId, words, pics, shareType, praiseIds, comments),
 * reports in {@code reports}. Each reply carries the fields the app's parsers read.
 */
final class CircleEndpoints {

    /** ShareTypeEnum.COMMENT */
    static final int COMMENT = 3;

    private CircleEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        put(routes, "/circle/my_circle.json", CircleEndpoints::myCircles);
        put(routes, "/circle/create.json", CircleEndpoints::create);
        put(routes, "/circle/search.json", CircleEndpoints::search);
        put(routes, "/circle/info.json", inCircle(CircleEndpoints::info));
        put(routes, "/circle/join.json", inCircle(CircleEndpoints::join));
        // the 群设置 of a chat group asks for the group's members here too, with the group's id as circleId
        put(routes, "/circle/member.json", (call, store, me) -> {
            JSONObject c = ClassCircleEndpoints.chatGroup(store, call.text("circleId"));
            return c == null ? fail("圈子不存在或已解散") : members(call, store, me, c);
        });
        put(routes, "/circle/member_out.json", inCircle(CircleEndpoints::memberOut));
        put(routes, "/circle/disband.json", asAdmin("只有圈主可以解散圈子", CircleEndpoints::disband));
        put(routes, "/circle/share.json", CircleEndpoints::share);
        put(routes, "/circle/share_list.json", inCircle(CircleEndpoints::shareList));
        put(routes, "/circle/share_remove.json", onTopic(CircleEndpoints::shareRemove));
        put(routes, "/circle/sign.json", CircleEndpoints::sign);
        put(routes, "/circle/sign_list.json", onTopic(CircleEndpoints::signList));
        put(routes, "/circle/praise.json", onTopic((c, s, me, p) -> praise(s, me, p, true)));
        put(routes, "/circle/praise_cancel.json", onTopic((c, s, me, p) -> praise(s, me, p, false)));
        put(routes, "/circle/comment.json", onTopic(CircleEndpoints::comment));
        put(routes, "/circle/reply.json", onTopic(CircleEndpoints::comment));
        put(routes, "/circle/praise_comment_list.json", onTopic(CircleEndpoints::praiseCommentList));
        put(routes, "/circle/name_setting.json", setField("name"));
        // a chat group's 群简介 is saved here too, with the group's id as circleId: its owner sets the brief it carries
        put(routes, "/circle/brief_setting.json", (call, store, me) -> {
            JSONObject g = store.first("groups", "id", call.text("circleId"));
            if (g == null) {
                return setField("brief").handle(call, store, me);
            }
            if (!isAdmin(g, me)) {
                return fail("只有群主可以修改群简介");
            }
            g.put("brief", call.text("brief"));
            return ok("修改成功");
        });
        put(routes, "/circle/audit_setting.json", setField("auditEnable"));
        put(routes, "/circle/check_notice_enable.json", inCircle(CircleEndpoints::noticeEnable));
        put(routes, "/circle/notice_setting.json", inCircle(CircleEndpoints::noticeSetting));
        put(routes, "/circle/member_remove.json", asAdmin("只有圈主可以移除成员", CircleEndpoints::memberRemove));
        put(routes, "/circle/member_add.json", asAdmin("只有圈主可以添加成员", CircleEndpoints::memberAdd));
        put(routes, "/circle/admin_transfer.json", asAdmin("只有圈主可以转让", CircleEndpoints::adminTransfer));
        put(routes, "/circle/member_audit.json", asAdmin("只有圈主可以审核", CircleEndpoints::memberAudit));
        put(routes, "/circle/slience.htm", asAdmin("只有圈主可以设置发动态权限", CircleEndpoints::silence));
        put(routes, "/circle/comment_remove.json", CircleEndpoints::commentRemove);
        put(routes, "/circle/reply_remove.json", CircleEndpoints::commentRemove);
        put(routes, "/usershare/userShareList.htm", CircleEndpoints::learningList);
        put(routes, "/usershare/getUserShareList.htm", CircleEndpoints::learningList);
        // a share with groupId (a class document, NewShareService) is a post in each class's circle
        put(routes, "/usershare/share.htm", (c, s, me) -> c.text("groupId").isEmpty() ? learningShare(c, s, me)
                : ClassCircleEndpoints.sendNotice(c, s, me));
        put(routes, "/usershare/comment.htm", CircleEndpoints::learningComment);
        put(routes, "/usershare/praise.htm", CircleEndpoints::learningPraise);
        put(routes, "/usershare/delShare.htm", CircleEndpoints::learningDelete);
        put(routes, "/usershare/getUserShareContentById.htm", CircleEndpoints::learningDetail);
        put(routes, "/usershare/getCoverPicPath.htm", CircleEndpoints::coverPic);
        put(routes, "/usershare/uploadCoverPic.htm", CircleEndpoints::uploadCoverPic);
        put(routes, "/usershare/getMessage4Me.htm", CircleEndpoints::learningMessages);
        put(routes, "/usershare/modifyCommentPraiseReaded.htm", CircleEndpoints::learningMessagesRead);
        put(routes, "/forbiddenWords/report.htm", CircleEndpoints::report);
    }

    private static void put(Map<String, SchoolServer.Endpoint> routes, String path, SchoolServer.UserCall h) {
        routes.putIfAbsent(path, SchoolServer.signedIn(h));
    }

    /** A handler on the circle of the circleId parameter */
    private static SchoolServer.UserCall inCircle(SchoolServer.RowCall h) {
        return SchoolServer.withRow("circles", "circleId", "圈子不存在或已解散", h);
    }

    /** A handler on the circle of the circleId parameter for its admin only; others get the refusal */
    private static SchoolServer.UserCall asAdmin(String refusal, SchoolServer.RowCall h) {
        return inCircle((call, store, me, c) -> isAdmin(c, me) ? h.handle(call, store, me, c) : fail(refusal));
    }

    /** A handler on the topic of the shareId parameter */
    private static SchoolServer.UserCall onTopic(SchoolServer.RowCall h) {
        return SchoolServer.withRow("posts", "shareId", "话题已删除", h);
    }

    // ---------------------------------------------------------------- circles

    static JSONArray ids(JSONObject row, String key) {
        JSONArray a = row.getJSONArray(key);
        if (a == null) {
            a = new JSONArray();
            row.put(key, a);
        }
        return a;
    }

    static JSONObject myCircles(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject c : store.table("circles")) {
            if (ids(c, "memberIds").contains(me.getString("userId"))) {
                JSONObject o = new JSONObject(true);
                o.put("id", c.getString("id"));
                o.put("name", c.getString("name"));
                o.put("headIcon", c.getString("logoPath"));
                JSONObject last = null;
                for (JSONObject p : store.where("posts", "circleId", c.getString("id"))) {
                    if (last == null || p.getLongValue("createTime") > last.getLongValue("createTime")) {
                        last = p;
                    }
                }
                JSONObject author = last == null ? null : store.userById(last.getString("userId"));
                // summary is the newest topic as the list shows it ("name:words"), not the brief
                o.put("summary", last == null ? "" : (author == null ? "" : author.getString("realName")) + ":"
                        + last.getString("content"));
                o.put("shareTime", last == null ? 0 : last.getLongValue("createTime"));
                o.put("updatestamp", c.getLongValue("createTime"));
                o.put("allowSendTopic", allowTopic(c, me));
                list.add(o);
            }
        }
        return okWith("circleList", list);
    }

    static Object create(Call call, Store store, JSONObject me) {
        String name = call.text("name");
        if (name.isEmpty()) {
            return fail("请输入圈子名称");
        }
        JSONObject c = new JSONObject(true);
        String id = call.text("circleId");
        c.put("id", id.isEmpty() ? store.newId() : id);
        c.put("name", name);
        c.put("brief", call.text("brief"));
        c.put("logoPath", call.text("logoPath"));
        c.put("ownerId", me.getString("userId"));
        JSONArray members = new JSONArray();
        members.add(me.getString("userId"));
        c.put("memberIds", members);
        c.put("createTime", System.currentTimeMillis());
        c.put("sequence", String.valueOf(store.newSequence()));
        store.insert("circles", c);
        JSONObject r = ok("创建成功");
        r.put("logoPath", c.getString("logoPath"));
        return r;
    }

    static Object search(Call call, Store store, JSONObject me) {
        JSONObject c = null;
        for (JSONObject x : store.table("circles")) {
            if (call.text("circleSequence").equals(x.getString("sequence"))) {
                c = x;
            }
        }
        JSONObject r = ok();
        if (c != null) {
            JSONObject o = new JSONObject(true);
            o.put("id", c.getString("id"));
            o.put("name", c.getString("name"));
            r.put("circle", o);
        }
        return r;
    }

    static Object info(Call call, Store store, JSONObject me, JSONObject c) {
        JSONObject admin = store.userById(c.getString("ownerId"));
        JSONObject o = new JSONObject(true);
        o.put("id", c.getString("id"));
        o.put("name", c.getString("name"));
        o.put("headIcon", c.getString("logoPath"));
        o.put("sequence", c.getString("sequence"));
        o.put("adminId", c.getString("ownerId"));
        o.put("adminName", admin == null ? "" : admin.getString("realName"));
        o.put("auditEnable", c.getIntValue("auditEnable"));
        o.put("memberNum", ids(c, "memberIds").size());
        o.put("brief", c.getString("brief"));
        o.put("in", ids(c, "memberIds").contains(me.getString("userId")) ? 1 : 0);
        o.put("allowTopic", allowTopic(c, me));
        return okWith("circle", o);
    }

    /** 1 when the user may post topics in the circle, 0 when its admin has limited them (silentIds) */
    static int allowTopic(JSONObject c, JSONObject me) {
        return ids(c, "silentIds").contains(me.getString("userId")) ? 0 : 1;
    }

    static Object join(Call call, Store store, JSONObject me, JSONObject c) {
        JSONArray m = ids(c, "memberIds");
        if (!m.contains(me.getString("userId")) && c.getIntValue("auditEnable") == 2 && !isAdmin(c, me)) {
            return fail("该圈子拒绝任何人加入");
        }
        if (!m.contains(me.getString("userId")) && c.getIntValue("auditEnable") == 1 && !isAdmin(c, me)) {
            // the circle audits joins: an application waits for the admin (member_audit.json)
            if (!ids(c, "applyIds").contains(me.getString("userId"))) {
                ids(c, "applyIds").add(me.getString("userId"));
                JSONObject remark = new JSONObject(true);
                remark.put("userId", me.getString("userId"));
                remark.put("circleId", c.getString("id"));
                remark.put("auditStatus", MyClassEndpoints.WAITING);
                MyClassEndpoints.notice(store, c.getString("ownerId"), 6,
                        me.getString("realName") + "申请加入圈子" + c.getString("name"), remark);
            }
            JSONObject r = ok("已提交申请，请等待圈主审核");
            r.put("status", 0);
            return r;
        }
        if (!m.contains(me.getString("userId"))) {
            m.add(me.getString("userId"));
        }
        JSONObject r = ok("已加入圈子");
        r.put("status", 1);
        return r;
    }

    static Object members(Call call, Store store, JSONObject me, JSONObject c) {
        JSONArray list = new JSONArray();
        for (Object id : ids(c, "memberIds")) {
            JSONObject u = store.userById(String.valueOf(id));
            JSONObject o = new JSONObject(true);
            o.put("circleId", c.getString("id"));
            o.put("userId", id);
            o.put("realName", u == null ? "" : u.getString("realName"));
            o.put("avatarUrl", u == null ? "" : u.getString("avatarUrl"));
            o.put("updatestamp", c.getLongValue("createTime"));
            o.put("canWriteTopic", ids(c, "silentIds").contains(id) ? 0 : 1);
            list.add(o);
        }
        return okWith("memberList", list);
    }

    static Object memberOut(Call call, Store store, JSONObject me, JSONObject c) {
        if (me.getString("userId").equals(c.getString("ownerId"))) {
            return fail("圈主不能退出圈子，请先转让或解散");
        }
        ids(c, "memberIds").remove(me.getString("userId"));
        return ok("已退出圈子");
    }

    static Object disband(Call call, Store store, JSONObject me, JSONObject c) {
        store.remove("posts", "circleId", c.getString("id"));
        store.remove("circles", "id", c.getString("id"));
        return ok("圈子已解散");
    }

    /** Nothing to share: no words, pictures, sounds, documents or link */
    static boolean noContent(Call call) {
        return call.text("words").isEmpty() && call.text("pics").isEmpty() && call.text("sounds").isEmpty()
                && call.text("docs").isEmpty() && call.text("linkUrl").isEmpty();
    }

    static Object share(Call call, Store store, JSONObject me) {
        JSONObject c = store.first("circles", "id", call.text("circleId"));
        if (c == null || !ids(c, "memberIds").contains(me.getString("userId"))) {
            return fail("你不是圈子成员");
        }
        if (allowTopic(c, me) == 0) {
            return fail("圈主已禁止您在该圈子发话题");
        }
        if (noContent(call)) {
            return fail("内容不能为空");
        }
        JSONObject p = new JSONObject(true);
        String id = call.text("shareId");
        p.put("id", id.isEmpty() ? store.newId() : id);
        p.put("circleId", c.getString("id"));
        p.put("userId", me.getString("userId"));
        p.put("content", call.text("words"));
        p.put("pics", call.text("pics"));
        p.put("sounds", call.text("sounds"));
        p.put("title", call.text("title"));
        p.put("linkUrl", call.text("linkUrl"));
        p.put("shareType", call.intParam("shareType", 1));
        p.put("signSwitch", call.intParam("signSwitch", 0));
        p.put("createTime", System.currentTimeMillis());
        store.insert("posts", p);
        JSONObject r = ok("发送成功");
        r.put("shareTime", p.getLongValue("createTime"));
        return r;
    }

    /** The praisers of a topic or share: userId, realName and the avatar under avatarKey */
    static JSONArray praiseList(Store store, JSONArray praiseIds, String avatarKey) {
        JSONArray list = new JSONArray();
        for (Object id : praiseIds) {
            JSONObject u = store.userById(String.valueOf(id));
            JSONObject x = new JSONObject(true);
            x.put("userId", id);
            x.put("realName", u == null ? "" : u.getString("realName"));
            x.put(avatarKey, u == null ? "" : u.getString("avatarUrl"));
            list.add(x);
        }
        return list;
    }

    static JSONObject shareView(Store store, JSONObject p, String viewer) {
        JSONObject u = store.userById(p.getString("userId"));
        JSONObject o = new JSONObject(true);
        o.put("id", p.getString("id"));
        o.put("circleId", p.getString("circleId"));
        o.put("userId", p.getString("userId"));
        o.put("realName", u == null ? "" : u.getString("realName"));
        o.put("headIconUrl", u == null ? "" : u.getString("avatarUrl"));
        o.put("words", p.getString("content"));
        o.put("pics", p.getString("pics") == null || "[]".equals(p.getString("pics")) ? "" : p.getString("pics"));
        o.put("sounds", p.getString("sounds"));
        o.put("title", p.getString("title"));
        o.put("linkUrl", p.getString("linkUrl"));
        o.put("shareType", p.getIntValue("shareType") == 0 ? 1 : p.getIntValue("shareType"));
        o.put("creationTime", p.getLongValue("createTime"));
        o.put("status", 1);
        JSONArray praise = ids(p, "praiseIds");
        o.put("praiseList", praiseList(store, praise, "avatarUrl"));
        o.put("praiseNum", praise.size());
        o.put("praise", praise.contains(viewer) ? 1 : 0);
        JSONArray comments = ids(p, "comments");
        o.put("commentList", comments);
        o.put("commentNum", comments.size());
        o.put("signSwitch", p.getIntValue("signSwitch"));
        o.put("signCount", ids(p, "signIds").size());
        o.put("signStatus", ids(p, "signIds").contains(viewer) ? 1 : 0);
        return o;
    }

    /** One page of topics or shares, newest first by timeKey: 20 at most; eventType 1 only those older than salt */
    static List<JSONObject> page(Call call, List<JSONObject> rows, String timeKey) {
        long salt = 0;
        try {
            salt = Long.parseLong(call.text("salt"));
        } catch (NumberFormatException e) {
            salt = 0;
        }
        List<JSONObject> page = new ArrayList<JSONObject>();
        for (JSONObject r : Store.newestFirst(rows, timeKey)) {
            boolean older = call.intParam("eventType", 2) != 1 || salt <= 0 || r.getLongValue(timeKey) < salt;
            if (older && page.size() < 20) {
                page.add(r);
            }
        }
        return page;
    }

    static Object shareList(Call call, Store store, JSONObject me, JSONObject c) {
        JSONArray list = new JSONArray();
        for (JSONObject p : page(call, store.where("posts", "circleId", c.getString("id")), "createTime")) {
            list.add(shareView(store, p, me.getString("userId")));
        }
        return okWith("shareList", list);
    }

    static Object shareRemove(Call call, Store store, JSONObject me, JSONObject p) {
        JSONObject c = store.first("circles", "id", p.getString("circleId"));
        if (!me.getString("userId").equals(p.getString("userId"))
                && (c == null || !me.getString("userId").equals(c.getString("ownerId")))) {
            return fail("只能删除自己的话题");
        }
        store.remove("posts", "id", p.getString("id"));
        return ok("删除成功");
    }

    static Object sign(Call call, Store store, JSONObject me) {
        for (String id : call.text("shareIds").isEmpty() ? call.text("shareId").split(",") : call.text("shareIds").split(",")) {
            JSONObject p = store.first("posts", "id", id.trim());
            if (p != null && !ids(p, "signIds").contains(me.getString("userId"))) {
                ids(p, "signIds").add(me.getString("userId"));
                ids(p, "signTimes").add(System.currentTimeMillis());
            }
        }
        return ok();
    }

    static Object signList(Call call, Store store, JSONObject me, JSONObject p) {
        JSONArray list = new JSONArray();
        JSONArray signIds = ids(p, "signIds");
        JSONArray times = ids(p, "signTimes");
        for (int i = 0; i < signIds.size(); i++) {
            JSONObject o = new JSONObject();
            o.put(signIds.getString(i), i < times.size() ? times.getString(i) : "");
            list.add(o);
        }
        return okWith("signList", list);
    }

    static Object praise(Store store, JSONObject me, JSONObject p, boolean on) {
        JSONArray praise = ids(p, "praiseIds");
        praise.remove(me.getString("userId"));
        if (on) {
            praise.add(me.getString("userId"));
            circleMessage(store, p, me, "", store.newId(), "", PRAISE, System.currentTimeMillis());
        }
        return ok();
    }

    static Object comment(Call call, Store store, JSONObject me, JSONObject p) {
        if (call.text("words").isEmpty()) {
            return fail("评论内容不能为空");
        }
        JSONObject to = store.userById(call.text("toUserId"));
        JSONObject o = new JSONObject(true);
        o.put("commentId", store.newId());
        o.put("topId", p.getString("id"));
        o.put("userId", me.getString("userId"));
        o.put("realName", me.getString("realName"));
        o.put("avatarUrl", me.getString("avatarUrl"));
        o.put("toUserId", to == null ? "" : to.getString("userId"));
        o.put("toUserName", to == null ? "" : to.getString("realName"));
        o.put("word", call.text("words"));
        o.put("creationTime", System.currentTimeMillis());
        ids(p, "comments").add(0, o);
        circleMessage(store, p, me, o.getString("toUserId"), o.getString("commentId"), o.getString("word"), COMMENT,
                o.getLongValue("creationTime"));
        JSONObject r = ok();
        r.put("id", o.getString("commentId"));
        r.put("commentId", o.getString("commentId"));
        r.put("commentTime", o.getLongValue("creationTime"));
        r.put("replyTime", o.getLongValue("creationTime"));
        return r;
    }

    /**
     * A comment, reply or praise of the topic, for its author and the replied user but the giver: a row of
     * {@code circleMessages} with the fields of the app's CircleMessage (those of a learning message of the topic's
     * view, its circleId, owerUserId the one it is for), which the IM server pushes to that user
     */
    static void circleMessage(Store store, JSONObject p, JSONObject from, String toUserId, String id, String words,
            int shareType, long time) {
        JSONObject top = shareView(store, p, "");
        for (String owner : new LinkedHashSet<String>(Arrays.asList(p.getString("userId"), toUserId))) {
            if (owner.isEmpty() || owner.equals(from.getString("userId"))) {
                continue;
            }
            JSONObject m = learningMessage(top, id, from, words, "", shareType, time);
            m.put("circleId", p.getString("circleId"));
            m.put("owerUserId", owner);
            store.insert("circleMessages", m);
        }
    }

    static Object praiseCommentList(Call call, Store store, JSONObject me, JSONObject p) {
        JSONObject view = shareView(store, p, me.getString("userId"));
        JSONObject r = ok();
        if (call.intParam("eventType", 2) == 2) {
            r.put("share", view);
            r.put("praiseList", view.get("praiseList"));
            r.put("commentList", view.get("commentList"));
        } else {
            r.put("commentList", new JSONArray());
        }
        return r;
    }

    static boolean isAdmin(JSONObject c, JSONObject me) {
        return me.getString("userId").equals(c.getString("ownerId"));
    }

    /** The admin changes one field of the circle (name, brief, auditEnable), named as its parameter */
    static SchoolServer.UserCall setField(String field) {
        return asAdmin("只有圈主可以修改", (call, store, me, c) -> {
            if ("name".equals(field) && call.text(field).isEmpty()) {
                return fail("请输入圈子名称");
            }
            c.put(field, call.text(field));
            return ok("修改成功");
        });
    }

    static Object noticeEnable(Call call, Store store, JSONObject me, JSONObject c) {
        return okWith("noticeEnable", ids(c, "muteIds").contains(me.getString("userId")) ? "0" : "1");
    }

    static Object noticeSetting(Call call, Store store, JSONObject me, JSONObject c) {
        JSONArray mute = ids(c, "muteIds");
        mute.remove(me.getString("userId"));
        if ("0".equals(call.text("noticeSwitch"))) {
            mute.add(me.getString("userId"));
        }
        return ok("设置成功");
    }

    static Object memberRemove(Call call, Store store, JSONObject me, JSONObject c) {
        for (String id : call.text("memberId").split(",")) {
            if (!id.trim().equals(c.getString("ownerId"))) {
                ids(c, "memberIds").remove(id.trim());
            }
        }
        return ok("移除成功");
    }

    /** memberId (comma separated), circleId: the admin makes the users members; unknown users are left out */
    static Object memberAdd(Call call, Store store, JSONObject me, JSONObject c) {
        for (String id : call.text("memberId").split(",")) {
            if (store.userById(id.trim()) != null && !ids(c, "memberIds").contains(id.trim())) {
                ids(c, "memberIds").add(id.trim());
            }
        }
        return ok("添加成功");
    }

    static Object adminTransfer(Call call, Store store, JSONObject me, JSONObject c) {
        if (!ids(c, "memberIds").contains(call.text("newAdminId"))) {
            return fail("新圈主不是圈子成员");
        }
        c.put("ownerId", call.text("newAdminId"));
        return ok("转让成功");
    }

    /**
     * memberId, circleId, msgId (the admin's message), pass (1 agree, 0 refuse): the admin decides a waiting
     * application to join; an agreed one makes the user a member
     */
    static Object memberAudit(Call call, Store store, JSONObject me, JSONObject c) {
        String memberId = call.text("memberId");
        if (!ids(c, "applyIds").remove(memberId)) {
            return fail("该申请已处理");
        }
        boolean pass = "1".equals(call.text("pass"));
        if (pass && !ids(c, "memberIds").contains(memberId)) {
            ids(c, "memberIds").add(memberId);
        }
        MyClassEndpoints.markNotice(store, call.text("msgId"), me.getString("userId"),
                pass ? MyClassEndpoints.AGREED : MyClassEndpoints.REFUSED);
        return ok(pass ? "已同意" : "已拒绝");
    }

    /**
     * circleId, slienceId, normalId (comma separated): the admin forbids or allows members to post topics; the
     * member list tells it as canWriteTopic, 我的圈子 and the circle's info as allowSendTopic and allowTopic
     */
    static Object silence(Call call, Store store, JSONObject me, JSONObject c) {
        JSONArray silent = ids(c, "silentIds");
        for (String id : call.text("normalId").split(",")) {
            silent.remove(id.trim());
        }
        for (String id : call.text("slienceId").split(",")) {
            String userId = id.trim();
            if (!userId.isEmpty() && !userId.equals(c.getString("ownerId")) && ids(c, "memberIds").contains(userId)
                    && !silent.contains(userId)) {
                silent.add(userId);
            }
        }
        return ok("设置成功");
    }

    /** A comment or reply is removed by its author or the topic's author */
    static Object commentRemove(Call call, Store store, JSONObject me) {
        String id = call.text("commentId").isEmpty() ? call.text("replyId") : call.text("commentId");
        return removeComment(store.table("posts"), id, me, true);
    }

    /** Removes the comment with that commentId from the rows' comments, by its author or (rowAuthorToo) the row's */
    static Object removeComment(List<JSONObject> rows, String id, JSONObject me, boolean rowAuthorToo) {
        for (JSONObject p : rows) {
            JSONArray comments = ids(p, "comments");
            for (int i = 0; i < comments.size(); i++) {
                JSONObject c = comments.getJSONObject(i);
                if (id.equals(c.getString("commentId"))) {
                    if (!me.getString("userId").equals(c.getString("userId"))
                            && !(rowAuthorToo && me.getString("userId").equals(p.getString("userId")))) {
                        return fail("只能删除自己的评论");
                    }
                    comments.remove(i);
                    return ok("删除成功");
                }
            }
        }
        return fail("评论已删除");
    }

    // ---------------------------------------------------------------- learning circle

    static JSONObject learningView(Store store, JSONObject s, String viewer) {
        JSONObject u = store.userById(s.getString("userId"));
        JSONObject o = new JSONObject(true);
        o.putAll(s);
        o.remove("praiseIds");
        o.remove("comments");
        o.put("realName", u == null ? "" : u.getString("realName"));
        o.put("headIconUrl", u == null ? "" : u.getString("avatarUrl"));
        o.put("status", 1);
        o.put("praiseList", praiseList(store, ids(s, "praiseIds"), "headIconUrl"));
        o.put("commentList", ids(s, "comments"));
        return o;
    }

    /** The share a learning-circle call names: topId, shareId or id */
    static String topId(Call call) {
        for (String k : new String[] { "topId", "shareId", "id" }) {
            if (!call.text(k).isEmpty()) {
                return call.text(k);
            }
        }
        return "";
    }

    static Object learningList(Call call, Store store, JSONObject me) {
        String only = call.path().endsWith("getUserShareList.htm") ? call.text("searchUserId") : "";
        if (only.isEmpty() && call.path().endsWith("getUserShareList.htm")) {
            only = call.text("userId");
        }
        List<JSONObject> shares = new ArrayList<JSONObject>();
        for (JSONObject s : store.table("learningShares")) {
            if (only.isEmpty() || only.equals(s.getString("userId"))) {
                shares.add(s);
            }
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : page(call, shares, "creationTime")) {
            list.add(learningView(store, s, me.getString("userId")));
        }
        return okWith("shareList", list);
    }

    static Object learningShare(Call call, Store store, JSONObject me) {
        if (noContent(call)) {
            return fail("分享内容不能为空");
        }
        JSONObject s = new JSONObject(true);
        String id = call.text("id");
        s.put("id", id.isEmpty() ? store.newId() : id);
        s.put("userId", me.getString("userId"));
        s.put("words", call.text("words"));
        s.put("pics", call.text("pics"));
        s.put("picsTip", call.text("picsTip"));
        s.put("sounds", call.text("sounds"));
        s.put("timeLength", call.intParam("timeLength", 0));
        s.put("shareType", call.intParam("shareType", 1));
        s.put("webTitle", call.text("title"));
        s.put("webUrl", call.text("linkUrl"));
        s.put("creationTime", System.currentTimeMillis());
        store.insert("learningShares", s);
        JSONObject r = ok("分享成功");
        r.put("id", s.getString("id"));
        return r;
    }

    static Object learningComment(Call call, Store store, JSONObject me) {
        JSONObject s = store.first("learningShares", "id", topId(call));
        if (s == null) {
            return fail("分享已删除");
        }
        if (call.text("words").isEmpty() && call.text("sounds").isEmpty()) {
            return fail("评论内容不能为空");
        }
        JSONObject reply = store.userById(call.text("replyUserId"));
        JSONObject o = new JSONObject(true);
        o.put("commentId", store.newId());
        o.put("topId", s.getString("id"));
        o.put("userId", me.getString("userId"));
        o.put("realName", me.getString("realName"));
        o.put("headIconUrl", me.getString("avatarUrl"));
        o.put("replyUserId", reply == null ? "" : reply.getString("userId"));
        o.put("replyName", reply == null ? "" : reply.getString("realName"));
        o.put("words", call.text("words"));
        o.put("sounds", call.text("sounds"));
        o.put("creationTime", System.currentTimeMillis());
        ids(s, "comments").add(o);
        tellAuthor(store, s, me);
        JSONObject r = ok("评论成功");
        r.put("id", o.getString("commentId"));
        return r;
    }

    static Object learningPraise(Call call, Store store, JSONObject me) {
        JSONObject s = store.first("learningShares", "id", topId(call));
        if (s == null) {
            return fail("分享已删除");
        }
        JSONArray praise = ids(s, "praiseIds");
        if (!praise.remove(me.getString("userId"))) {
            praise.add(0, me.getString("userId"));
            praiseTimes(s).put(me.getString("userId"), System.currentTimeMillis());
            tellAuthor(store, s, me);
        } else {
            praiseTimes(s).remove(me.getString("userId"));
        }
        return ok();
    }

    static Object learningDelete(Call call, Store store, JSONObject me) {
        String id = topId(call);
        if (call.intParam("shareType", 1) == COMMENT) {
            // a comment: removed from its share, by its author only
            return removeComment(store.table("learningShares"), id, me, false);
        }
        JSONObject s = store.first("learningShares", "id", id);
        if (s == null) {
            return fail("分享已删除");
        }
        if (!me.getString("userId").equals(s.getString("userId"))) {
            return fail("只能删除自己的分享");
        }
        store.remove("learningShares", "id", id);
        return ok("删除成功");
    }

    static Object learningDetail(Call call, Store store, JSONObject me) {
        JSONObject s = store.first("learningShares", "id", topId(call));
        if (s == null) {
            return fail("分享已删除");
        }
        return okWith("share", learningView(store, s, me.getString("userId")));
    }

    // ---------------------------------------------------------------- learning circle: cover, messages to me
    // users.coverPicPath (the cover of the user's page); learningShares.praiseTimes (who praised when);
    // learningReadMarks (userId, time: the newest comment or praise the user has seen).

    static JSONObject praiseTimes(JSONObject s) {
        JSONObject t = s.getJSONObject("praiseTimes");
        if (t == null) {
            t = new JSONObject(true);
            s.put("praiseTimes", t);
        }
        return t;
    }

    /** userId: the cover picture of that user's page (coverPicPath) */
    static Object coverPic(Call call, Store store, JSONObject me) {
        JSONObject u = store.userById(call.text("userId"));
        if (u == null) {
            return fail("用户不存在");
        }
        return okWith("coverPicPath", u.getString("coverPicPath") == null ? "" : u.getString("coverPicPath"));
    }

    /**
     * userId, a picture file (judged by its content: the app sends it as {@code <id>.tmp},
     * application/octet-stream): the caller's new cover picture, served back at /files/... (coverPicPath)
     */
    static Object uploadCoverPic(Call call, Store store, JSONObject me) throws IOException {
        if (call.files().isEmpty()) {
            return fail("请选择图片");
        }
        Call.Part p = call.files().get(0);
        String type = URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(p.bytes));
        if (type == null || !type.startsWith("image/")) {
            return fail("封面必须是图片");
        }
        String key = store.putFile("cover", p.fileName, type, p.bytes, me.getString("userId"));
        String url = call.baseUrl() + FileEndpoints.FILES + "/" + key;
        me.put("coverPicPath", url);
        JSONObject r = ok("上传成功");
        r.put("coverPicPath", url);
        return r;
    }

    static long readMark(Store store, String userId) {
        JSONObject m = store.first("learningReadMarks", "userId", userId);
        return m == null ? 0 : m.getLongValue("time");
    }

    /** userId: the comments and praises others gave the caller's shares since the caller last read them, newest first (messageList) */
    static Object learningMessages(Call call, Store store, JSONObject me) {
        return okWith("messageList", new JSONArray(new ArrayList<Object>(messagesToMe(store, me.getString("userId")))));
    }

    /**
     * A comment or praise from another user: the share's author is told (row learningMessages to the store's
     * listeners, the IM server) how many of them are unread (newMessageCount) and whose head image the newest shows
     * (latestCMTOrPraiseAvatarUrl)
     */
    static void tellAuthor(Store store, JSONObject s, JSONObject me) {
        String author = s.getString("userId");
        if (!author.equals(me.getString("userId"))) {
            JSONObject m = new JSONObject(true);
            m.put("userId", author);
            m.put("newMessageCount", messagesToMe(store, author).size());
            m.put("latestCMTOrPraiseAvatarUrl", me.getString("avatarUrl"));
            store.changed("learningMessages", m);
        }
    }

    static List<JSONObject> messagesToMe(Store store, String userId) {
        long since = readMark(store, userId);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject s : store.where("learningShares", "userId", userId)) {
            for (Object o : ids(s, "comments")) {
                JSONObject c = (JSONObject) o;
                if (!userId.equals(c.getString("userId")) && c.getLongValue("creationTime") > since) {
                    found.add(learningMessage(s, c.getString("commentId"), store.userById(c.getString("userId")),
                            c.getString("words"), c.getString("sounds"), COMMENT, c.getLongValue("creationTime")));
                }
            }
            for (Map.Entry<String, Object> e : praiseTimes(s).entrySet()) {
                long t = Long.parseLong(String.valueOf(e.getValue()));
                if (!userId.equals(e.getKey()) && t > since) {
                    found.add(learningMessage(s, s.getString("id") + "-" + e.getKey(), store.userById(e.getKey()), "", "",
                            PRAISE, t));
                }
            }
        }
        found.sort(Comparator.comparingLong((JSONObject m) -> m.getLongValue("creationTime")).reversed());
        return found;
    }

    /** ShareTypeEnum.PRAISE */
    static final int PRAISE = 4;

    private static JSONObject learningMessage(JSONObject s, String id, JSONObject from, String words, String sounds,
            int shareType, long time) {
        JSONObject m = new JSONObject(true);
        m.put("id", id);
        m.put("topId", s.getString("id"));
        m.put("topWords", s.getString("words") == null ? "" : s.getString("words"));
        m.put("topPics", s.getString("pics") == null ? "" : s.getString("pics"));
        m.put("topSounds", s.getString("sounds") == null ? "" : s.getString("sounds"));
        m.put("topWebTitle", s.getString("webTitle") == null ? "" : s.getString("webTitle"));
        m.put("topShareType", s.getIntValue("shareType"));
        m.put("userId", from == null ? "" : from.getString("userId"));
        m.put("realName", from == null ? "" : from.getString("realName"));
        m.put("headIconUrl", from == null ? "" : from.getString("avatarUrl"));
        m.put("words", words == null ? "" : words);
        m.put("sounds", sounds == null ? "" : sounds);
        m.put("shareType", shareType);
        m.put("creationTime", time);
        return m;
    }

    /** userId, latestReadTimeL: the caller has seen the comments and praises up to that time */
    static Object learningMessagesRead(Call call, Store store, JSONObject me) {
        long t;
        try {
            t = Long.parseLong(call.text("latestReadTimeL"));
        } catch (NumberFormatException e) {
            return fail("参数错误");
        }
        JSONObject m = store.first("learningReadMarks", "userId", me.getString("userId"));
        if (m == null) {
            m = new JSONObject(true);
            m.put("userId", me.getString("userId"));
            store.insert("learningReadMarks", m);
        }
        m.put("time", Math.max(t, m.getLongValue("time")));
        return ok();
    }

    static Object report(Call call, Store store, JSONObject me) {
        JSONObject o = new JSONObject(true);
        o.put("id", store.newId());
        o.put("userId", me.getString("userId"));
        o.putAll(call.params());
        o.remove("ticket");
        o.put("time", System.currentTimeMillis());
        store.insert("reports", o);
        return ok("举报成功，我们会尽快处理");
    }
}
