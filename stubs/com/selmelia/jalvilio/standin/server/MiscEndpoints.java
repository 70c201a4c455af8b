/* Stand-in for the school's HTTP backend ("etoh"): points (sign in, my points, details, rank), feedback,
 * collections, my documents, the phone-number privacy settings and the version check. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Tables: signIns (userId, date yyyy-MM-dd), scoreDetails (a points record: id, userId, name, score, time),
 * feedback (id, userId, contactWay, content, time), collects (id, userId, fromType, resType, sourceId, sourceName,
 * title, content, avatarUrl, picUrls, createTime), documents (id, userId, name, type — the file extension —,
 * size, url, createTime), privacy (userId, teacherVisible, parentVisible, friendVisible), versions (versionNo,
 * innerVerNo, content, downloadUrl, needUpdate). Every endpoint but the version check needs a valid ticket.
 */
final class MiscEndpoints {

    /** Points given for one sign-in */
    static final int SIGN_SCORE = 5;
    /** The lowest points of each level (level 1 .. 10) */
    static final int[] LEVELS = {0, 100, 200, 400, 900, 2000, 7000, 17000, 50000, 100000};
    static final int PAGE_SIZE = 10;
    /** eventType of a "load more" request (EventTypeEnum.PAGE_UP) */
    static final String PAGE_UP = "1";

    private MiscEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/user/signIn.htm", SchoolServer.signedIn(MiscEndpoints::signIn));
        routes.put("/score/myScore.htm", SchoolServer.signedIn(MiscEndpoints::myScore));
        routes.put("/score/myScoreDetails.htm", SchoolServer.signedIn(MiscEndpoints::scoreDetails));
        routes.put("/score/scoreRank.htm", SchoolServer.signedIn(MiscEndpoints::scoreRank));
        routes.put("/user/leaveMessage.htm", SchoolServer.signedIn(MiscEndpoints::feedback));
        routes.put("/collect/add.json", SchoolServer.signedIn(MiscEndpoints::collectAdd));
        routes.put("/collect/list.json", SchoolServer.signedIn(MiscEndpoints::collectList));
        routes.put("/collect/remove.json", SchoolServer.signedIn(MiscEndpoints::collectRemove));
        routes.put("/mydoc/docList.htm", SchoolServer.signedIn((call, store, me) -> docList(call, store, me, null)));
        routes.put("/mydoc/searchDoc.htm",
                SchoolServer.signedIn((call, store, me) -> docList(call, store, me, call.text("fileName"))));
        routes.put("/mydoc/delDoc.htm", SchoolServer.signedIn(MiscEndpoints::docDelete));
        routes.put("/mydoc/collectDoc.htm", SchoolServer.signedIn(MiscEndpoints::docCollect));
        routes.put("/setting/privacy.htm", SchoolServer.signedIn(MiscEndpoints::privacy));
        routes.put("/setting/modifyPrivacy.htm", SchoolServer.signedIn(MiscEndpoints::modifyPrivacy));
        routes.put("/getVerInfo.htm", MiscEndpoints::version);
    }

    // ---------------------------------------------------------------- points

    static int totalScore(Store store, String userId) {
        int total = 0;
        for (JSONObject d : store.where("scoreDetails", "userId", userId)) {
            total += d.getIntValue("score");
        }
        return total;
    }

    static JSONObject detail(JSONObject d) {
        JSONObject o = new JSONObject(true);
        o.put("name", str(d, "name"));
        o.put("score", d.getIntValue("score"));
        o.put("time", d.getLongValue("time"));
        o.put("pc", d.getBooleanValue("pc"));
        return o;
    }

    /** The time of the last row shown for a "load more" request (salt, when eventType is PAGE_UP), else no limit */
    static long before(Call call) {
        return PAGE_UP.equals(call.text("eventType")) && !call.text("salt").isEmpty()
                ? Long.parseLong(call.text("salt")) : Long.MAX_VALUE;
    }

    /** A page of the rows older than before, newest first by their time field, each as view makes it */
    static JSONArray page(List<JSONObject> rows, String timeField, long before, Function<JSONObject, Object> view) {
        JSONArray list = new JSONArray();
        for (JSONObject r : Store.newestFirst(rows, timeField)) {
            if (r.getLongValue(timeField) < before && list.size() < PAGE_SIZE) {
                list.add(view.apply(r));
            }
        }
        return list;
    }

    /** Adds the fields of the user's points (UserIntegral) to {@code o} */
    static void putScore(Store store, String userId, JSONObject o) {
        int total = totalScore(store, userId);
        int level = 1;
        while (level < LEVELS.length && total >= LEVELS[level]) {
            level++;
        }
        o.put("totalScore", total);
        o.put("useableScore", total);
        o.put("level", level);
        o.put("levelMaxScore", level < LEVELS.length ? LEVELS[level] : LEVELS[LEVELS.length - 1]);
        o.put("signDays", store.where("signIns", "userId", userId).size());
        o.put("signScore", SIGN_SCORE);
        o.put("signInToday", AccountEndpoints.signedInToday(store, userId));
    }

    /** userId: signs in once a day, for {@link #SIGN_SCORE} points; answers the new record and points */
    static Object signIn(Call call, Store store, JSONObject me) {
        String userId = me.getString("userId");
        if (AccountEndpoints.signedInToday(store, userId)) {
            return fail("今天已经签到过了");
        }
        JSONObject s = new JSONObject(true);
        s.put("userId", userId);
        s.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        store.insert("signIns", s);
        JSONObject d = new JSONObject(true);
        d.put("id", store.newId());
        d.put("userId", userId);
        d.put("name", "签到");
        d.put("score", SIGN_SCORE);
        d.put("time", System.currentTimeMillis());
        store.insert("scoreDetails", d);
        JSONObject o = ok();
        o.put("scoreDetail", detail(d));
        putScore(store, userId, o);
        return o;
    }

    /** userId: the user's points with the first page of its records (scoreDetails), newest first */
    static Object myScore(Call call, Store store, JSONObject me) {
        String userId = me.getString("userId");
        JSONObject o = ok();
        o.put("userId", userId);
        putScore(store, userId, o);
        o.put("scoreDetails", page(store.where("scoreDetails", "userId", userId), "time", Long.MAX_VALUE,
                MiscEndpoints::detail));
        return o;
    }

    /**
     * userId, eventType, salt (time of the last record shown, for "load more"; 0 asks for the first page): a page
     * of records (scoreList)
     */
    static Object scoreDetails(Call call, Store store, JSONObject me) {
        long before = "0".equals(call.text("salt")) ? Long.MAX_VALUE : before(call);
        return okWith("scoreList", page(store.where("scoreDetails", "userId", me.getString("userId")), "time", before,
                MiscEndpoints::detail));
    }

    /** userId: the user's rank and total, and the users of the user's school ranked by points (rankList) */
    static Object scoreRank(Call call, Store store, JSONObject me) {
        List<JSONObject> users = new ArrayList<JSONObject>(store.table("users"));
        Map<String, Integer> totals = new LinkedHashMap<String, Integer>();
        for (JSONObject u : users) {
            totals.put(u.getString("userId"), totalScore(store, u.getString("userId")));
        }
        users.sort(Comparator.comparingInt((JSONObject u) -> totals.get(u.getString("userId"))).reversed());
        JSONArray list = new JSONArray();
        JSONObject o = ok();
        for (int i = 0; i < users.size(); i++) {
            JSONObject u = users.get(i);
            JSONObject e = new JSONObject(true);
            e.put("name", str(u, "realName"));
            e.put("avatarUrl", str(u, "avatarUrl"));
            e.put("rank", i + 1);
            e.put("score", totals.get(u.getString("userId")));
            list.add(e);
            if (u.getString("userId").equals(me.getString("userId"))) {
                o.put("userName", str(u, "realName"));
                o.put("headIconUrl", str(u, "avatarUrl"));
                o.put("rank", i + 1);
                o.put("totalScore", totals.get(u.getString("userId")));
            }
        }
        o.put("rankList", list);
        return o;
    }

    // ---------------------------------------------------------------- feedback

    /** userId, userName, realName, contactWay, content, osVersion: stores a feedback message */
    static Object feedback(Call call, Store store, JSONObject me) {
        if (call.text("content").trim().isEmpty()) {
            return fail("请输入反馈内容");
        }
        StartEndpoints.record(store, "feedback", call, me, "time", "contactWay", "content", "osVersion");
        return ok("感谢您的反馈");
    }

    // ---------------------------------------------------------------- collections

    /**
     * userId, fromType, resType, sourceId, sourceName, title, content, avatarUrl, picUrls, picTip, soundTimeLength,
     * ext (a link's title and picture): collects an item (a second collect of the same source is refused); answers its id and createTime
     */
    static Object collectAdd(Call call, Store store, JSONObject me) {
        String userId = me.getString("userId");
        String sourceId = call.text("sourceId");
        for (JSONObject c : store.where("collects", "userId", userId)) {
            if (!sourceId.isEmpty() && sourceId.equals(c.getString("sourceId"))
                    && call.text("content").equals(c.getString("content"))) {
                return fail("已经收藏过了");
            }
        }
        JSONObject c = new JSONObject(true);
        c.put("id", store.newId());
        c.put("userId", userId);
        for (String k : new String[]{"sourceId", "sourceName", "title", "content", "avatarUrl", "picUrls", "picTip"}) {
            c.put(k, call.text(k));
        }
        // A link from the web view sends its title and picture in ext (JSON: title, picUrls, remark, publicId)
        JSONObject ext = call.text("ext").startsWith("{") ? JSONObject.parseObject(call.text("ext")) : new JSONObject();
        for (String k : new String[]{"title", "picUrls"}) {
            if (c.getString(k).isEmpty() && ext.getString(k) != null) {
                c.put(k, ext.getString(k));
            }
        }
        c.put("fromType", call.intParam("fromType", 0));
        c.put("resType", call.intParam("resType", 0));
        c.put("soundTimeLength", call.intParam("soundTimeLength", 0));
        c.put("createTime", System.currentTimeMillis());
        store.insert("collects", c);
        JSONObject o = ok("收藏成功");
        o.put("id", c.getString("id"));
        o.put("createTime", c.getLongValue("createTime"));
        return o;
    }

    /** userId, eventType, salt (a createTime): the user's collections, newest first (collectList) */
    static Object collectList(Call call, Store store, JSONObject me) {
        return okWith("collectList", page(store.where("collects", "userId", me.getString("userId")), "createTime",
                before(call), c -> {
                    JSONObject e = new JSONObject(true);
                    e.putAll(c);
                    e.put("creationTime", c.getLongValue("createTime"));
                    return e;
                }));
    }

    /** id, userId: removes one of the user's collections */
    static Object collectRemove(Call call, Store store, JSONObject me) {
        return removeOwn(store, me, "collects", call.text("id"), "收藏不存在", "已取消收藏");
    }

    // ---------------------------------------------------------------- my documents

    static int fileType(String ext) {
        switch (ext == null ? "" : ext.toLowerCase()) {
            case "doc":
            case "docx":
                return 1;
            case "xls":
            case "xlsx":
                return 2;
            case "ppt":
            case "pptx":
                return 3;
            case "pdf":
                return 4;
            case "txt":
                return 5;
            default:
                return 0;
        }
    }

    /** userId, eventType, salt (a createTime); fileName for a search: the user's documents, newest first (docList) */
    static Object docList(Call call, Store store, JSONObject me, String word) {
        List<JSONObject> docs = store.where("documents", "userId", me.getString("userId"));
        if (word != null) {
            docs.removeIf(d -> !str(d, "name").contains(word));
        }
        return okWith("docList", page(docs, "createTime", before(call), d -> {
            JSONObject e = new JSONObject(true);
            e.put("id", d.getString("id"));
            e.put("idForDelete", d.getString("id"));
            e.put("fileName", str(d, "name"));
            e.put("filePath", str(d, "url"));
            e.put("fileSize", d.getLongValue("size") / 1024 + "KB");
            e.put("fileType", fileType(d.getString("type")));
            e.put("creationTime", d.getLongValue("createTime"));
            return e;
        }));
    }

    /** userId, id: deletes one of the user's documents */
    static Object docDelete(Call call, Store store, JSONObject me) {
        return removeOwn(store, me, "documents", call.text("id"), "文档不存在", "删除成功");
    }

    /** Removes the user's own row id of the table; replies done, or missing when there is no such row of his */
    static Object removeOwn(Store store, JSONObject me, String table, String id, String missing, String done) {
        JSONObject row = store.first(table, "id", id);
        if (row == null || !me.getString("userId").equals(row.getString("userId"))) {
            return fail(missing);
        }
        store.remove(table, "id", id);
        return ok(done);
    }

    /** "25KB", "1.5MB" ... as bytes; 0 when unreadable */
    static long sizeOf(String text) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("([0-9.]+)\\s*([KMG]?)B?", java.util.regex.Pattern.CASE_INSENSITIVE)
                .matcher(text.trim());
        if (!m.matches()) {
            return 0;
        }
        double n = Double.parseDouble(m.group(1));
        String unit = m.group(2).toUpperCase();
        return (long) (n * (unit.equals("K") ? 1024 : unit.equals("M") ? 1024 * 1024 : unit.equals("G") ? 1024 * 1024 * 1024 : 1));
    }

    /**
     * userId, fileId (a document someone shared) or remark (the address of a public-account document, fileId empty),
     * source, shareId: puts a copy of the document in the user's documents, once
     */
    static Object docCollect(Call call, Store store, JSONObject me) {
        String userId = me.getString("userId");
        String name;
        String url;
        long size;
        if (!call.text("fileId").isEmpty()) {
            JSONObject d = store.first("documents", "id", call.text("fileId"));
            if (d == null) {
                return fail("文档不存在");
            }
            if (userId.equals(d.getString("userId"))) {
                return fail("文档已在我的文档中");
            }
            name = str(d, "name");
            url = str(d, "url");
            size = d.getLongValue("size");
        } else {
            JSONObject m = null;
            for (JSONObject pm : store.where("publicMsgs", "contentUrl", call.text("remark"))) {
                if (pm.getIntValue("msgType") == 6 && !call.text("remark").isEmpty()) {
                    m = pm;
                }
            }
            if (m == null) {
                return fail("文档不存在");
            }
            name = str(m, "title");
            url = str(m, "contentUrl");
            size = sizeOf(str(m, "remark").split(",")[0]);
        }
        for (JSONObject d : store.where("documents", "userId", userId)) {
            if (str(d, "url").equals(url) && str(d, "name").equals(name)) {
                return fail("文档已在我的文档中");
            }
        }
        JSONObject d = new JSONObject(true);
        d.put("id", store.newId());
        d.put("userId", userId);
        d.put("name", name);
        d.put("type", name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "");
        d.put("size", size);
        d.put("url", url);
        d.put("source", call.text("source"));
        d.put("shareId", call.text("shareId"));
        d.put("createTime", System.currentTimeMillis());
        store.insert("documents", d);
        return ok("添加成功");
    }

    // ---------------------------------------------------------------- privacy, version

    /** The privacy settings: whether the phone number is shown to teachers, parents, friends */
    static final List<String> PRIVACY_KEYS = Arrays.asList("teacherVisible", "parentVisible", "friendVisible");

    static JSONObject privacyRow(Store store, String userId) {
        JSONObject p = store.first("privacy", "userId", userId);
        if (p == null) {
            p = new JSONObject(true);
            p.put("userId", userId);
            for (String k : PRIVACY_KEYS) {
                p.put(k, true);
            }
            store.insert("privacy", p);
        }
        return p;
    }

    /** userId: whether the user's phone number is shown to teachers, parents and friends */
    static Object privacy(Call call, Store store, JSONObject me) {
        JSONObject p = privacyRow(store, me.getString("userId"));
        JSONObject o = ok();
        for (String k : PRIVACY_KEYS) {
            o.put(k, p.getBooleanValue(k));
        }
        return o;
    }

    /** key (teacherVisible, parentVisible or friendVisible), value (true / false or 1 / 0), userId */
    static Object modifyPrivacy(Call call, Store store, JSONObject me) {
        String key = call.text("key");
        if (!PRIVACY_KEYS.contains(key)) {
            return fail("参数错误");
        }
        String value = call.text("value");
        privacyRow(store, me.getString("userId")).put(key, "true".equals(value) || "1".equals(value));
        return ok("设置成功");
    }

    /** text, mapType: the newest version (versions table), none when the table is empty */
    static Object version(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject o = ok();
            JSONObject newest = null;
            for (JSONObject v : store.table("versions")) {
                if (newest == null || v.getIntValue("innerVerNo") > newest.getIntValue("innerVerNo")) {
                    newest = v;
                }
            }
            if (newest != null) {
                o.putAll(newest);
            }
            return o;
        }
    }
}
