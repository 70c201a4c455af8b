/* Stand-in for the school's HTTP backend ("etoh"): public accounts (/public/*) — search, recommendations, the
 * account's page, follow / unfollow, new-message alerts, the menu, messages by id and the history — and binding a
 * user to an account's own site (/public/2/*: bind, bound accounts, confirming a scanned sign-in code). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.array;
import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Tables: publicAccounts (id, name, publicCode, iconUrl, introduction, publicType 1 service / 2 subscription,
 * displayOrder, cancelEnable, fixedEnable, isShowInfo, isShowAttention, recommend), publicMenus (one per account:
 * publicId, id, appoint, menuEnable, updatestamp, menuList of first-level items — firstMenuId, menuName,
 * displayOrder, eventType 1 text / 7 rich text / 5 link / other a message whose id is content, content,
 * secondMenuList —), publicMsgs (id, publicId, title, remark, msgType, picsUrl, contentUrl, createTime),
 * publicFollows (userId, publicId, noticeEnable 1 / 0, time), publicBinds (userId, publicId, time) and
 * publicLogins (a confirmed scanned code: qrCodeValue, publicId, userId, time). Every endpoint needs a valid ticket.
 */
final class PublicEndpoints {

    static final int PAGE_SIZE = 10;
    /** changePublicAttention's type: follow, unfollow */
    static final String FOLLOW = "1";
    static final String UNFOLLOW = "2";
    /** bindJudge's failure code when the user has bound no account */
    static final int NOT_BOUND = 2;

    private PublicEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        put(routes, "/public/getPublicsByName.htm", PublicEndpoints::search);
        put(routes, "/public/getRecommedPublicInfos.htm", PublicEndpoints::recommended);
        put(routes, "/public/getPublicInfoById.htm", onAccount(PublicEndpoints::info));
        put(routes, "/public/changePublicAttention.htm", onAccount(PublicEndpoints::attention));
        put(routes, "/public/notice_setting.json", PublicEndpoints::noticeSetting);
        put(routes, "/public/getPublicMenu.htm", onAccount(PublicEndpoints::menu));
        put(routes, "/public/getMsgById.htm", PublicEndpoints::msgById);
        put(routes, "/public/getBeforeMsgs.htm", onAccount(PublicEndpoints::beforeMsgs));
        put(routes, "/public/2/bindJudge.json", PublicEndpoints::boundList);
        put(routes, "/public/2/bindPublicJudge.json", onAccount(PublicEndpoints::bindJudge));
        put(routes, "/public/2/bindPublic.json", onAccount(PublicEndpoints::bind));
        put(routes, "/public/2/decide.json", PublicEndpoints::decide);
    }

    /** Runs the handler on the account publicId; a missing one fails */
    private static SchoolServer.UserCall onAccount(SchoolServer.RowCall h) {
        return SchoolServer.withRow("publicAccounts", "publicId", "公众号不存在", h);
    }

    /** Registers a handler that runs under the store's lock for the ticket's user */
    private static void put(Map<String, SchoolServer.Endpoint> routes, String path, SchoolServer.UserCall h) {
        routes.put(path, SchoolServer.signedIn(h));
    }

    // ---------------------------------------------------------------- helpers

    static JSONObject follow(Store store, String userId, String publicId) {
        for (JSONObject f : store.where("publicFollows", "userId", userId)) {
            if (Store.same(f.get("publicId"), publicId)) {
                return f;
            }
        }
        return null;
    }

    /** An account as the app's Subscription reads it, with this user's follow state and alert setting */
    static JSONObject view(Store store, JSONObject p, String userId) {
        JSONObject f = follow(store, userId, p.getString("id"));
        JSONObject o = new JSONObject(true);
        o.put("id", p.getString("id"));
        o.put("name", str(p, "name"));
        o.put("publicCode", str(p, "publicCode"));
        o.put("iconUrl", str(p, "iconUrl"));
        o.put("introduction", str(p, "introduction"));
        o.put("publicType", p.getIntValue("publicType"));
        o.put("displayOrder", p.getIntValue("displayOrder"));
        o.put("cancelEnable", p.getBooleanValue("cancelEnable"));
        o.put("fixedEnable", p.getBooleanValue("fixedEnable"));
        o.put("isShowInfo", p.containsKey("isShowInfo") ? p.getIntValue("isShowInfo") : 1);
        o.put("isShowAttention", p.containsKey("isShowAttention") ? p.getIntValue("isShowAttention") : 1);
        o.put("attention", f != null);
        o.put("isAttention", f != null);
        o.put("noticeEnable", f == null ? 1 : f.getIntValue("noticeEnable"));
        JSONObject last = newest(store, p.getString("id"));
        if (last != null) {
            o.put("updateTime", last.getLongValue("createTime"));
        }
        return o;
    }

    static JSONObject newest(Store store, String publicId) {
        JSONObject last = null;
        for (JSONObject m : store.where("publicMsgs", "publicId", publicId)) {
            if (last == null || m.getLongValue("createTime") > last.getLongValue("createTime")) {
                last = m;
            }
        }
        return last;
    }

    /** A message as the app's SubMsgDetail reads it */
    static JSONObject msgView(JSONObject m) {
        JSONObject o = new JSONObject(true);
        o.put("id", m.getString("id"));
        o.put("publicId", str(m, "publicId"));
        o.put("title", str(m, "title"));
        o.put("remark", str(m, "remark"));
        o.put("msgType", m.getIntValue("msgType"));
        o.put("picsUrl", str(m, "picsUrl"));
        o.put("contentUrl", str(m, "contentUrl"));
        o.put("createTime", m.getLongValue("createTime"));
        o.put("reportId", m.getString("id"));
        o.put("share", m.getBooleanValue("share"));
        o.put("squareImgUrl", str(m, "squareImgUrl"));
        o.put("picsTip", str(m, "picsTip"));
        o.put("preview", false);
        return o;
    }

    static List<JSONObject> accountsInOrder(Store store) {
        List<JSONObject> all = new ArrayList<JSONObject>(store.table("publicAccounts"));
        all.sort(Comparator.comparingInt((JSONObject p) -> p.getIntValue("displayOrder")));
        return all;
    }

    // ---------------------------------------------------------------- accounts, follow

    /** name, pageIndex (from 0): accounts whose name or account number contains the word, ten a page (publicList) */
    static Object search(Call call, Store store, JSONObject me) {
        String word = call.text("name");
        if (word.isEmpty()) {
            return fail("请输入公众号名称");
        }
        int skip = Math.max(0, call.intParam("pageIndex", 0)) * PAGE_SIZE;
        JSONArray list = new JSONArray();
        for (JSONObject p : accountsInOrder(store)) {
            if (str(p, "name").contains(word) || str(p, "publicCode").equals(word)) {
                if (skip > 0) {
                    skip--;
                } else if (list.size() < PAGE_SIZE) {
                    list.add(view(store, p, me.getString("userId")));
                }
            }
        }
        return okWith("publicList", list);
    }

    /** userId: the recommended accounts the user does not follow yet (publicList) */
    static Object recommended(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject p : accountsInOrder(store)) {
            if (p.getBooleanValue("recommend") && follow(store, me.getString("userId"), p.getString("id")) == null) {
                list.add(view(store, p, me.getString("userId")));
            }
        }
        return okWith("publicList", list);
    }

    /** publicId, userId: the account with the user's follow state and alert setting (publicInfo) */
    static Object info(Call call, Store store, JSONObject me, JSONObject p) {
        return okWith("publicInfo", view(store, p, me.getString("userId")));
    }

    /** publicId, userId, type 1 follow / 2 unfollow (only where the account allows it) */
    static Object attention(Call call, Store store, JSONObject me, JSONObject p) {
        String userId = me.getString("userId");
        JSONObject f = follow(store, userId, p.getString("id"));
        if (FOLLOW.equals(call.text("type"))) {
            if (f == null) {
                f = new JSONObject(true);
                f.put("userId", userId);
                f.put("publicId", p.getString("id"));
                f.put("noticeEnable", 1);
                f.put("time", System.currentTimeMillis());
                store.insert("publicFollows", f);
            }
            return ok("关注成功");
        }
        if (UNFOLLOW.equals(call.text("type"))) {
            if (!p.getBooleanValue("cancelEnable")) {
                return fail("该公众号不能取消关注");
            }
            if (f != null) {
                store.table("publicFollows").remove(f);
            }
            return ok("已取消关注");
        }
        return fail("参数错误");
    }

    /** userId, publicId, noticeEnable 1 / 0: whether new messages of a followed account alert the user */
    static Object noticeSetting(Call call, Store store, JSONObject me) {
        JSONObject f = follow(store, me.getString("userId"), call.text("publicId"));
        if (f == null) {
            return fail("请先关注该公众号");
        }
        String v = call.text("noticeEnable");
        if (!v.equals("1") && !v.equals("0")) {
            return fail("参数错误");
        }
        f.put("noticeEnable", Integer.parseInt(v));
        return ok("设置成功");
    }

    // ---------------------------------------------------------------- menu, messages

    /** publicId, updatestamp: the menu (menuData, menuList), or menuData.updatestamp "0" when the app's copy is current */
    static Object menu(Call call, Store store, JSONObject me, JSONObject p) {
        String publicId = call.text("publicId");
        JSONObject m = store.first("publicMenus", "publicId", publicId);
        JSONObject data = new JSONObject(true);
        JSONObject o = ok();
        if (m == null) {
            data.put("id", publicId);
            data.put("appoint", "");
            data.put("menuEnable", 0);
            data.put("updatestamp", "1");
            o.put("menuData", data);
            o.put("menuList", new JSONArray());
            return o;
        }
        String stamp = str(m, "updatestamp");
        boolean current = !call.text("updatestamp").equals("0") && call.text("updatestamp").equals(stamp);
        data.put("id", str(m, "id"));
        data.put("appoint", str(m, "appoint"));
        data.put("menuEnable", m.getIntValue("menuEnable"));
        data.put("updatestamp", current ? "0" : stamp);
        o.put("menuData", data);
        JSONArray list = new JSONArray();
        if (!current) {
            for (Object item : array(m, "menuList")) {
                list.add(menuItem(publicId, (JSONObject) item, null));
            }
        }
        o.put("menuList", list);
        return o;
    }

    private static JSONObject menuItem(String publicId, JSONObject item, String firstMenuId) {
        JSONObject o = new JSONObject(true);
        o.put("publicId", publicId);
        o.put("firstMenuId", firstMenuId == null ? str(item, "firstMenuId") : firstMenuId);
        o.put("secondMenuId", firstMenuId == null ? "" : str(item, "secondMenuId"));
        o.put("menuName", str(item, "menuName"));
        o.put("displayOrder", item.getIntValue("displayOrder"));
        o.put("eventType", item.getIntValue("eventType"));
        o.put("content", str(item, "content"));
        if (firstMenuId == null) {
            JSONArray second = new JSONArray();
            for (Object s : array(item, "secondMenuList")) {
                second.add(menuItem(publicId, (JSONObject) s, str(item, "firstMenuId")));
            }
            o.put("secondMenuList", second);
        }
        return o;
    }

    /** msgId: one message of an account (msg) */
    static Object msgById(Call call, Store store, JSONObject me) {
        JSONObject m = store.first("publicMsgs", "id", call.text("msgId"));
        if (m == null) {
            return fail("消息不存在");
        }
        return okWith("msg", msgView(m));
    }

    /** publicId, salt (a createTime), eventType: the account's messages sent before salt, newest first (msgList) */
    static Object beforeMsgs(Call call, Store store, JSONObject me, JSONObject p) {
        long before;
        try {
            before = MiscEndpoints.before(call);
        } catch (NumberFormatException e) {
            return fail("参数错误");
        }
        return okWith("msgList", MiscEndpoints.page(store.where("publicMsgs", "publicId", call.text("publicId")), "createTime",
                before, PublicEndpoints::msgView));
    }

    // ---------------------------------------------------------------- binding to an account's site

    /** userId: the accounts the user is bound to (publicList); none fails with code 2 */
    static Object boundList(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject b : store.where("publicBinds", "userId", me.getString("userId"))) {
            JSONObject p = store.first("publicAccounts", "id", b.get("publicId"));
            if (p != null) {
                JSONObject o = new JSONObject(true);
                o.put("publicCode", str(p, "publicCode"));
                o.put("name", str(p, "name"));
                o.put("iconUrl", str(p, "iconUrl"));
                list.add(o);
            }
        }
        if (list.isEmpty()) {
            JSONObject o = fail("您还没有绑定公众号");
            o.put("code", NOT_BOUND);
            return o;
        }
        return okWith("publicList", list);
    }

    /** userId, publicId: the account's name and icon, when the user may bind to it (not bound yet) */
    static Object bindJudge(Call call, Store store, JSONObject me, JSONObject p) {
        if (bound(store, me.getString("userId"), p.getString("id"))) {
            return fail("您已绑定该公众号");
        }
        JSONObject o = ok();
        o.put("name", str(p, "name"));
        o.put("icon", str(p, "iconUrl"));
        return o;
    }

    static boolean bound(Store store, String userId, String publicId) {
        for (JSONObject b : store.where("publicBinds", "userId", userId)) {
            if (Store.same(b.get("publicId"), publicId)) {
                return true;
            }
        }
        return false;
    }

    /** publicId, userId: binds the user to the account */
    static Object bind(Call call, Store store, JSONObject me, JSONObject p) {
        if (bound(store, me.getString("userId"), p.getString("id"))) {
            return fail("您已绑定该公众号");
        }
        JSONObject b = new JSONObject(true);
        b.put("userId", me.getString("userId"));
        b.put("publicId", p.getString("id"));
        b.put("time", System.currentTimeMillis());
        store.insert("publicBinds", b);
        return ok("绑定成功");
    }

    /** publicCode, qrCodeValue: the user confirms the scanned sign-in code for a bound account */
    static Object decide(Call call, Store store, JSONObject me) {
        if (call.text("qrCodeValue").isEmpty()) {
            return fail("二维码已失效");
        }
        JSONObject p = store.first("publicAccounts", "publicCode", call.text("publicCode"));
        if (p == null || !bound(store, me.getString("userId"), p.getString("id"))) {
            return fail("您还没有绑定该公众号");
        }
        if (store.first("publicLogins", "qrCodeValue", call.text("qrCodeValue")) != null) {
            return fail("二维码已使用");
        }
        JSONObject l = new JSONObject(true);
        l.put("qrCodeValue", call.text("qrCodeValue"));
        l.put("publicId", p.getString("id"));
        l.put("userId", me.getString("userId"));
        l.put("time", System.currentTimeMillis());
        store.insert("publicLogins", l);
        return ok("登录成功");
    }
}
