/* Stand-in for the school's OA backend: office documents (收文: lists, detail, sign, register, pass, send back,
 * forward), on the store's officeDocs, officeTasks and officeReceipts tables. Registered by
 * OfficeDocEndpoints.register(routes). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.selmelia.jalvilio.standin.server.OaCalls.check;
import static com.selmelia.jalvilio.standin.server.OaCalls.text;

/**
 * A document ({@code officeDocs}: archId, unitId, title, sendUnitName, drafterName, drafterTime, urgencyLevel,
 * urgencyLevelName, attrs, attachment, content, flow = the user ids that handle it in turn, history = the steps
 * done) reaches a unit as a receipt ({@code officeReceipts}: archId, unitId, signed, registered, sent, and the
 * receivers saved for forwarding). A user's work is a task ({@code officeTasks}: taskId, archId, userId,
 * officedocType "3" supervise, "2" read-handle, "7" pass-around read, taskName, state todo|done, backed).
 * <p>
 * The app's list types: remoteOfficedocList 3 / 2 pending, remoteHaveDoOfficedocList 6 / 5 handled (the pending
 * type + 3); remoteRegisterOfficedocList 0 unsigned, 1 signed and not registered, 7 unread, 8 read;
 * remoteSendOfficedocList registered receipts not yet sent (haveSend 0) or sent (1).
 */
final class OfficeDocEndpoints {

    static final String BASE = "/remote/openapi/office/";

    private OfficeDocEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        OaCalls.putSignedIn(routes, BASE + "remoteOfficedocHaveDoNumber", OfficeDocEndpoints::counts);
        OaCalls.putSignedIn(routes, BASE + "remoteOfficedocList", OfficeDocEndpoints::pendingList);
        OaCalls.putSignedIn(routes, BASE + "remoteHaveDoOfficedocList", OfficeDocEndpoints::handledList);
        OaCalls.putSignedIn(routes, BASE + "remoteRegisterOfficedocList", OfficeDocEndpoints::registerList);
        OaCalls.putSignedIn(routes, BASE + "remoteSendOfficedocList", OfficeDocEndpoints::sendList);
        OaCalls.putSignedIn(routes, BASE + "remoteOfficedoc", OfficeDocEndpoints::detail);
        OaCalls.putSignedIn(routes, BASE + "remoteRegisterOfficedoc", OfficeDocEndpoints::detail);
        OaCalls.putSignedIn(routes, BASE + "remoteSendOfficedoc", OfficeDocEndpoints::detail);
        OaCalls.putSignedIn(routes, BASE + "remoteSignOfficedoc", OfficeDocEndpoints::sign);
        OaCalls.putSignedIn(routes, BASE + "remoteToRegisterOfficedoc", OfficeDocEndpoints::toRegister);
        OaCalls.putSignedIn(routes, BASE + "remoteDoRegisterOfficedoc", OfficeDocEndpoints::doRegister);
        OaCalls.putSignedIn(routes, BASE + "remotePassOfficedoc", OfficeDocEndpoints::pass);
        OaCalls.putSignedIn(routes, BASE + "remotePassWithAddStepOfficedoc", OfficeDocEndpoints::pass);
        OaCalls.putSignedIn(routes, BASE + "remoteBackOfficedoc", OfficeDocEndpoints::back);
        OaCalls.putSignedIn(routes, BASE + "remoteSaveSendOfficedoc", OfficeDocEndpoints::saveSend);
        OaCalls.putSignedIn(routes, BASE + "remoteOfficedocSend", OfficeDocEndpoints::send);
        OaCalls.putSignedIn(routes, BASE + "remoteMainOfficedoc", (c, s, p, u) -> receivers(c, s, p, u, "main"));
        OaCalls.putSignedIn(routes, BASE + "remoteCopyOfficedoc", (c, s, p, u) -> receivers(c, s, p, u, "copy"));
        OaCalls.putSignedIn(routes, BASE + "remoteReadOfficedoc", (c, s, p, u) -> receivers(c, s, p, u, "read"));
        OaCalls.putSignedIn(routes, "/openapi/listGroup", OfficeDocEndpoints::listGroup);
        OaCalls.putSignedIn(routes, "/openapi/listGroupItems", OfficeDocEndpoints::listGroupItems);
        OaCalls.putSignedIn(routes, "/openapi/listDept", OfficeDocEndpoints::listDept);
        OaCalls.put(routes, "/openapi/listUnitDuty", (call, params, user) -> new JSONArray());
        OaCalls.putSignedIn(routes, "/openapi/listDeptUser", OfficeDocEndpoints::listDeptUser);
        OaCalls.put(routes, "/openapi/listDutyUser", (call, params, user) -> new JSONArray());
        OaCalls.putSignedIn(routes, "/openapi/listTeacher", OfficeDocEndpoints::listTeacher);
        OaCalls.putSignedIn(routes, "/openapi/listUnits", OfficeDocEndpoints::listUnits);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static JSONObject doc(Store store, String archId) {
        JSONObject d = store.first("officeDocs", "archId", archId);
        check(d != null, "公文不存在");
        return d;
    }

    static List<JSONObject> tasks(Store store, String userId, String type, String state) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject t : store.where("officeTasks", "userId", userId)) {
            if (Store.same(t.get("officedocType"), type) && Store.same(t.get("state"), state)) {
                out.add(t);
            }
        }
        return out;
    }

    static List<JSONObject> receipts(Store store, String unitId) {
        return store.where("officeReceipts", "unitId", unitId);
    }

    /** The unit's receipt of the document, or null */
    static JSONObject receipt(Store store, String unitId, JSONObject d) {
        JSONObject found = null;
        for (JSONObject r : receipts(store, unitId)) {
            if (Store.same(r.get("archId"), d.getString("archId"))) {
                found = r;
            }
        }
        return found;
    }

    /** A list row (the app's OfficeDoc) */
    static JSONObject item(JSONObject d, JSONObject task) {
        JSONObject o = new JSONObject(true);
        o.put("archId", d.getString("archId"));
        o.put("taskId", task == null ? "" : task.getString("taskId"));
        o.put("taskName", task == null ? "" : task.getString("taskName"));
        o.put("backed", task == null ? 0 : task.getIntValue("backed"));
        o.put("contentTitle", d.getString("title"));
        o.put("drafterName", d.getString("drafterName"));
        o.put("drafterTime", d.getString("drafterTime"));
        o.put("sendDate", d.getString("drafterTime"));
        o.put("sendUnitName", d.getString("sendUnitName"));
        o.put("urgencyLevel", d.getIntValue("urgencyLevel"));
        o.put("urgencyLevelName", d.getString("urgencyLevelName"));
        o.put("attsNumber", d.getJSONArray("attachment") == null ? 0 : d.getJSONArray("attachment").size());
        o.put("conAttNumber", d.getJSONArray("content") == null ? 0 : d.getJSONArray("content").size());
        o.put("waitTaskNum", 0);
        o.put("receiveType", 0);
        o.put("remindState", 0);
        return o;
    }

    /** One page (pageIndex from 1) of the rows whose title holds the search text */
    static JSONArray page(List<JSONObject> rows, JSONObject params) {
        String search = text(params, "title");
        int size = Math.max(1, parse(text(params, "pageSize"), 10));
        int index = Math.max(1, parse(text(params, "pageIndex"), 1));
        List<JSONObject> hit = new ArrayList<JSONObject>();
        for (JSONObject r : rows) {
            if (search.isEmpty() || r.getString("contentTitle").contains(search)) {
                hit.add(r);
            }
        }
        return slice(hit, index, size);
    }

    /** Page index (from 1) of the rows, size a page */
    static JSONArray slice(List<JSONObject> rows, int index, int size) {
        JSONArray out = new JSONArray();
        for (int i = (index - 1) * size; i < rows.size() && i < index * size; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    static int parse(String s, int dflt) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static Object counts(Call call, Store store, JSONObject params, JSONObject user) {
        String userId = user.getString("userId");
        int unsigned = 0;
        for (JSONObject r : receipts(store, user.getString("schoolId"))) {
            unsigned += r.getIntValue("signed") == 0 ? 1 : 0;
        }
        JSONObject o = new JSONObject(true);
        o.put("receiveSuperviseHandle", tasks(store, userId, "3", "todo").size());
        o.put("receiveUnSuperviseHandle", tasks(store, userId, "2", "todo").size());
        o.put("receiveSign", unsigned);
        o.put("receiveReadSign", tasks(store, userId, "7", "todo").size());
        o.put("sendHandle", tasks(store, userId, "1", "todo").size());
        return o;
    }

    static JSONArray taskList(Store store, String userId, String type, String state, JSONObject params) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        List<JSONObject> ts = tasks(store, userId, type, state);
        for (int i = ts.size() - 1; i >= 0; i--) {
            JSONObject d = store.first("officeDocs", "archId", ts.get(i).getString("archId"));
            if (d != null) {
                rows.add(item(d, ts.get(i)));
            }
        }
        return page(rows, params);
    }

    static Object pendingList(Call call, Store store, JSONObject params, JSONObject user) {
        return taskList(store, user.getString("userId"), text(params, "officedocType"), "todo", params);
    }

    static Object handledList(Call call, Store store, JSONObject params, JSONObject user) {
        String type = String.valueOf(parse(text(params, "officedocType"), 3) - 3);
        return taskList(store, user.getString("userId"), type, "done", params);
    }

    static Object registerList(Call call, Store store, JSONObject params, JSONObject user) {
        String type = text(params, "officedocType");
        if ("7".equals(type) || "8".equals(type)) {
            return taskList(store, user.getString("userId"), "7", "7".equals(type) ? "todo" : "done", params);
        }
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : receipts(store, user.getString("schoolId"))) {
            boolean hit = "0".equals(type) ? r.getIntValue("signed") == 0
                    : r.getIntValue("signed") == 1 && r.getIntValue("registered") == 0;
            JSONObject d = store.first("officeDocs", "archId", r.getString("archId"));
            if (hit && d != null) {
                rows.add(item(d, null));
            }
        }
        return page(rows, params);
    }

    static Object sendList(Call call, Store store, JSONObject params, JSONObject user) {
        int haveSend = parse(text(params, "haveSend"), 0);
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (JSONObject r : receipts(store, user.getString("schoolId"))) {
            JSONObject d = store.first("officeDocs", "archId", r.getString("archId"));
            if (r.getIntValue("registered") == 1 && r.getIntValue("sent") == haveSend && d != null) {
                rows.add(item(d, null));
            }
        }
        return page(rows, params);
    }

    static JSONObject step(JSONObject h) {
        JSONObject s = new JSONObject(true);
        s.put("taskId", h.getString("taskId"));
        s.put("taskName", h.getString("taskName"));
        s.put("assigneeName", h.getString("assigneeName"));
        s.put("operateTime", h.getString("operateTime"));
        s.put("textComment", h.getString("textComment"));
        s.put("commentType", 1);
        s.put("remindState", 0);
        s.put("remindId", "");
        return s;
    }

    /** The task of this user on this document, by its id when given */
    static JSONObject taskOf(Store store, JSONObject user, String archId, String taskId) {
        JSONObject found = null;
        for (JSONObject t : store.where("officeTasks", "archId", archId)) {
            if (Store.same(t.get("userId"), user.getString("userId"))
                    && (taskId.isEmpty() ? "todo".equals(t.getString("state")) || found == null : Store.same(t.get("taskId"), taskId))) {
                found = t;
            }
        }
        return found;
    }

    /** The receipt's saved main, copy or read receivers ({@code kind}): units, departments, then users */
    static JSONArray contacts(Store store, JSONObject r, String kind) {
        JSONArray out = new JSONArray();
        if (r == null) {
            return out;
        }
        for (String id : split(r.getString(kind + "UnitIds"))) {
            JSONObject s = store.first("schools", "id", id);
            out.add(contact(id, s == null ? id : s.getString("name"), 3));
        }
        for (String id : split(r.getString(kind + "DeptIds"))) {
            JSONObject dept = store.first("depts", "id", id);
            out.add(contact(id, dept == null ? id : dept.getString("name"), 2));
        }
        for (String id : split(r.getString(kind + "UserIds"))) {
            JSONObject u = store.userById(id);
            out.add(contact(id, u == null ? id : u.getString("realName"), 1));
        }
        return out;
    }

    /** The app's OfficeContact: type 3 unit, 2 department, 1 user */
    static JSONObject contact(String id, String name, int type) {
        JSONObject c = new JSONObject(true);
        c.put("id", id);
        c.put("name", name);
        c.put("type", type);
        return c;
    }

    static List<String> split(String ids) {
        List<String> out = new ArrayList<String>();
        if (ids != null) {
            for (String s : ids.split(",")) {
                if (!s.trim().isEmpty()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /**
     * A document's files as the app's Attachment (id, objectId, fileName, extName, fileSize ...): a file kept in the
     * store under {@code fileKey} is downloaded from this server's /files (and edited from there when editEnable)
     */
    static JSONArray files(Call call, JSONArray stored) {
        JSONArray out = new JSONArray();
        for (int i = 0; stored != null && i < stored.size(); i++) {
            JSONObject a = stored.getJSONObject(i).clone();
            String key = a.getString("fileKey");
            if (key != null) {
                Store.StoredFile f = call.store().file(key);
                a.remove("fileKey");
                a.put("downloadPath", call.baseUrl() + FileEndpoints.FILES + "/" + key);
                a.put("fileExist", f != null);
                if (f != null) {
                    a.put("fileSize", f.bytes.length);
                }
                if (a.getBooleanValue("editEnable")) {
                    a.put("editPath", a.getString("downloadPath"));
                }
            }
            out.add(a);
        }
        return out;
    }

    /**
     * remoteOfficedoc, remoteRegisterOfficedoc and remoteSendOfficedoc: the app's OfficeDocDetail; once the caller's
     * unit has sent it, its receivers are the attribute rows mainNames, copyNames and readNames, and those who have
     * signed and not (sendMainSigned, sendMainUnsigned ... sendReadUnsigned, names comma-joined)
     */
    static Object detail(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject d = doc(store, text(params, "archId"));
        JSONObject o = new JSONObject(true);
        o.put("archId", d.getString("archId"));
        // the title with its urgency tag, as the lists show it (none for level 3), which the detail colours
        o.put("title", d.getIntValue("urgencyLevel") == 3 ? d.getString("title")
                : "[" + d.getString("urgencyLevelName") + "]" + d.getString("title"));
        o.put("urgencyLevel", d.getIntValue("urgencyLevel"));
        o.put("easyLevel", d.getString("urgencyLevelName"));
        JSONArray attrs = new JSONArray();
        if (d.getJSONArray("attrs") != null) {
            attrs.addAll(d.getJSONArray("attrs"));
        }
        o.put("attrs", attrs);
        o.put("content", files(call, d.getJSONArray("content")));
        o.put("attachment", files(call, d.getJSONArray("attachment")));
        o.put("userType", 1);
        JSONArray his = new JSONArray();
        JSONArray backs = new JSONArray();
        JSONArray history = d.getJSONArray("history") == null ? new JSONArray() : d.getJSONArray("history");
        for (int i = 0; i < history.size(); i++) {
            JSONObject h = history.getJSONObject(i);
            his.add(step(h));
            if (!Store.same(h.get("assigneeId"), user.getString("userId")) && h.getString("assigneeId") != null) {
                JSONObject b = new JSONObject(true);
                b.put("backTaskId", h.getString("taskId"));
                b.put("taskDefinitionKey", h.getString("taskDefinitionKey"));
                b.put("taskName", h.getString("taskName") + "（" + h.getString("assigneeName") + "）");
                b.put("assigneeId", h.getString("assigneeId"));
                backs.add(b);
            }
        }
        o.put("hisTaskComment", his);
        JSONObject task = taskOf(store, user, d.getString("archId"), text(params, "taskId"));
        if (task != null && "todo".equals(task.getString("state")) && !"7".equals(task.getString("officedocType"))) {
            JSONObject cur = new JSONObject(true);
            cur.put("taskId", task.getString("taskId"));
            cur.put("taskName", task.getString("taskName"));
            cur.put("remindState", 0);
            cur.put("remindId", "");
            o.put("taskComment", cur);
            o.put("officeBack", backs);
            JSONObject post = new JSONObject(true);
            post.put("taskId", task.getString("taskId"));
            post.put("flowId", d.getString("archId"));
            post.put("officedocType", task.getString("officedocType"));
            post.put("easyLevel", d.getIntValue("urgencyLevel"));
            JSONArray stepTypes = new JSONArray();
            JSONObject st = new JSONObject(true);
            st.put("content", "阅办");
            st.put("thisId", "1");
            stepTypes.add(st);
            post.put("stepTypeList", stepTypes);
            o.put("officePost", post);
        }
        JSONObject r = receipt(store, unitOf(params, user), d);
        o.put("mainSendList", contacts(store, r, "main"));
        o.put("copySendList", contacts(store, r, "copy"));
        o.put("readSendList", contacts(store, r, "read"));
        if (r != null && r.getIntValue("sent") == 1) {
            String[] kinds = { "main", "主送", "copy", "抄送", "read", "传阅" };
            for (int i = 0; i < kinds.length; i += 2) {
                JSONArray contacts = contacts(store, r, kinds[i]);
                JSONArray signed = new JSONArray();
                JSONArray unsigned = new JSONArray();
                for (int j = 0; j < contacts.size(); j++) {
                    (signed(store, d, contacts.getJSONObject(j), kinds[i]) ? signed : unsigned).add(contacts.get(j));
                }
                String key = "send" + Character.toUpperCase(kinds[i].charAt(0)) + kinds[i].substring(1);
                o.put(key + "Signed", names(signed));
                o.put(key + "Unsigned", names(unsigned));
                String names = names(contacts);
                if (!names.isEmpty()) {
                    JSONObject attr = new JSONObject(true);
                    attr.put("id", kinds[i] + "Names");
                    attr.put("name", kinds[i + 1]);
                    attr.put("value", names);
                    attrs.add(attr);
                }
            }
        }
        return o;
    }

    /**
     * Whether a receiver of the unit's forward has signed: a unit by its receipt; a user once each task on the
     * document that the forward gives (a pass-around read task for {@code read}, else a handling task) is done; a
     * department once each of its users has
     */
    static boolean signed(Store store, JSONObject d, JSONObject c, String kind) {
        if (c.getIntValue("type") == 3) {
            JSONObject r = receipt(store, c.getString("id"), d);
            return r != null && r.getIntValue("signed") == 1;
        }
        List<String> users = new ArrayList<String>();
        if (c.getIntValue("type") == 1) {
            users.add(c.getString("id"));
        }
        for (JSONObject u : store.table("users")) {
            JSONArray deptIds = u.getJSONArray("deptIds");
            if (c.getIntValue("type") == 2 && deptIds != null && deptIds.contains(c.getString("id"))) {
                users.add(u.getString("userId"));
            }
        }
        for (String userId : users) {
            boolean got = false;
            for (JSONObject t : store.where("officeTasks", "archId", d.getString("archId"))) {
                if (Store.same(t.get("userId"), userId) && "read".equals(kind) == "7".equals(t.getString("officedocType"))) {
                    if ("todo".equals(t.getString("state"))) {
                        return false;
                    }
                    got = true;
                }
            }
            if (!got) {
                return false;
            }
        }
        return true;
    }

    static Object sign(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject d = doc(store, text(params, "archId"));
        synchronized (store) {
            for (JSONObject t : tasks(store, user.getString("userId"), "7", "todo")) {
                if (Store.same(t.get("archId"), d.getString("archId"))) {
                    t.put("state", "done");
                    t.put("doneTime", now());
                    return null;
                }
            }
            JSONObject receipt = receipt(store, unitOf(params, user), d);
            check(receipt != null, "本单位没有收到该公文");
            check(receipt.getIntValue("signed") == 0, "该公文已签收");
            receipt.put("signed", 1);
            receipt.put("signUserId", user.getString("userId"));
            receipt.put("signTime", now());
        }
        return null;
    }

    static Object toRegister(Call call, Store store, JSONObject params, JSONObject user) {
        doc(store, text(params, "archId"));
        JSONObject o = new JSONObject(true);
        JSONArray recordTypes = new JSONArray();
        recordTypes.add(stepType("上级来文", "1"));
        recordTypes.add(stepType("平级来文", "2"));
        JSONArray savePeriods = new JSONArray();
        savePeriods.add(stepType("永久", "0"));
        savePeriods.add(stepType("30年", "30"));
        savePeriods.add(stepType("10年", "10"));
        o.put("recordTypes", recordTypes);
        o.put("savePeriods", savePeriods);
        return o;
    }

    static JSONObject stepType(String content, String id) {
        JSONObject s = new JSONObject(true);
        s.put("content", content);
        s.put("thisId", id);
        return s;
    }

    /** Registers a signed receipt: the registrar handles it first (supervise "1" as 督办, else 阅办) */
    static Object doRegister(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject d = doc(store, text(params, "archId"));
        synchronized (store) {
            JSONObject receipt = receipt(store, user.getString("schoolId"), d);
            check(receipt != null && receipt.getIntValue("signed") == 1, "请先签收该公文");
            check(receipt.getIntValue("registered") == 0, "该公文已登记");
            receipt.put("registered", 1);
            for (String k : new String[] { "recordType", "savePeriod", "pushArchive", "supervise", "superviseTime",
                    "receiveAnnotations" }) {
                receipt.put(k, text(params, k));
            }
            String type = "1".equals(text(params, "supervise")) ? "3" : "2";
            JSONArray flow = new JSONArray();
            flow.add(user.getString("userId"));
            for (JSONObject u : store.where("users", "schoolId", user.getString("schoolId"))) {
                if (u.getIntValue("ownerType") == 2 && !flow.contains(u.getString("userId"))) {
                    flow.add(u.getString("userId"));
                }
            }
            d.put("flow", flow);
            addHistory(d, "登记", user, text(params, "receiveAnnotations"), null);
            newTask(store, d, user.getString("userId"), type, "3".equals(type) ? "督办" : "阅办", 0);
        }
        return null;
    }

    static JSONObject newTask(Store store, JSONObject d, String userId, String type, String taskName, int backed) {
        JSONObject t = new JSONObject(true);
        t.put("taskId", "t" + store.newId());
        t.put("archId", d.getString("archId"));
        t.put("userId", userId);
        t.put("officedocType", type);
        t.put("taskName", taskName);
        t.put("state", "todo");
        t.put("backed", backed);
        return store.insert("officeTasks", t);
    }

    static void addHistory(JSONObject d, String taskName, JSONObject user, String comment, String taskId) {
        JSONArray history = d.getJSONArray("history");
        if (history == null) {
            history = new JSONArray();
            d.put("history", history);
        }
        JSONObject h = new JSONObject(true);
        h.put("taskId", taskId == null ? "h" + (history.size() + 1) + d.getString("archId") : taskId);
        h.put("taskName", taskName);
        h.put("taskDefinitionKey", taskName);
        h.put("assigneeId", user.getString("userId"));
        h.put("assigneeName", user.getString("realName"));
        h.put("operateTime", now());
        h.put("textComment", comment);
        history.add(h);
    }

    /** The caller's open task on the document (by taskId), closed with the comment */
    static JSONObject closeTask(Store store, JSONObject d, JSONObject user, JSONObject params, String how) {
        JSONObject task = taskOf(store, user, d.getString("archId"), text(params, "taskId"));
        check(task != null && "todo".equals(task.getString("state")), "该公文已处理");
        task.put("state", "done");
        task.put("doneTime", now());
        task.put("result", how);
        addHistory(d, task.getString("taskName"), user, text(params, "textComment"), task.getString("taskId"));
        return task;
    }

    /**
     * Passes the document on: the user after the caller's (last) place in the flow, or the added step's users, gets
     * it, same type; a user may come twice (the registrar who later carries the document out)
     */
    static Object pass(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject d = doc(store, text(params, "archId"));
        synchronized (store) {
            JSONObject task = closeTask(store, d, user, params, "pass");
            List<String> next = split(text(params, "addStepUser"));
            if (next.isEmpty()) {
                JSONArray flow = d.getJSONArray("flow") == null ? new JSONArray() : d.getJSONArray("flow");
                int at = flow.lastIndexOf(user.getString("userId"));
                if (at >= 0 && at + 1 < flow.size()) {
                    next.add(flow.getString(at + 1));
                }
            }
            String stepName = text(params, "addStepName").isEmpty() ? "阅办" : text(params, "addStepName");
            for (String userId : next) {
                newTask(store, d, userId, task.getString("officedocType"), stepName, 0);
            }
            if (next.isEmpty()) {
                d.put("finished", 1);
            }
        }
        return null;
    }

    /** Sends the document back to the assignee of an earlier step, who gets it again marked as backed */
    static Object back(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject d = doc(store, text(params, "archId"));
        String to = text(params, "assigneeId");
        check(!to.isEmpty() && store.userById(to) != null, "请选择退回的步骤");
        check(!Store.same(to, user.getString("userId")), "不能退回给自己");
        synchronized (store) {
            JSONObject task = closeTask(store, d, user, params, "back");
            String name = text(params, "taskName").replaceAll("（.*）$", "");
            newTask(store, d, to, task.getString("officedocType"), name.isEmpty() ? "退回" : name, 1);
        }
        return null;
    }

    static JSONObject registeredReceipt(Store store, JSONObject user, JSONObject d) {
        JSONObject r = receipt(store, user.getString("schoolId"), d);
        check(r != null, "本单位没有收到该公文");
        check(r.getIntValue("registered") == 1, "请先登记该公文");
        return r;
    }

    static final String[] RECEIVERS = { "mainUnitIds", "mainDeptIds", "mainUserIds", "copyUnitIds", "copyDeptIds",
            "copyUserIds", "readUserIds" };

    /** Keeps the chosen receivers on the unit's receipt without sending */
    static Object saveSend(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject d = doc(store, text(params, "archId"));
        synchronized (store) {
            JSONObject r = registeredReceipt(store, user, d);
            for (String k : RECEIVERS) {
                r.put(k, text(params, k));
            }
        }
        return null;
    }

    /**
     * Forwards: receiving units get a receipt, users and the members of receiving departments a read-handle task
     * (unless they hold the document already), pass-around readers a read task
     */
    static Object send(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject d = doc(store, text(params, "archId"));
        StringBuilder all = new StringBuilder();
        for (String k : RECEIVERS) {
            all.append(text(params, k));
        }
        check(all.length() > 0, "请选择人员");
        synchronized (store) {
            JSONObject r = registeredReceipt(store, user, d);
            for (String k : RECEIVERS) {
                r.put(k, text(params, k));
            }
            r.put("sent", 1);
            List<String> units = split(text(params, "mainUnitIds"));
            units.addAll(split(text(params, "copyUnitIds")));
            for (String unitId : units) {
                boolean has = false;
                for (JSONObject x : receipts(store, unitId)) {
                    has |= Store.same(x.get("archId"), d.getString("archId"));
                }
                if (!has) {
                    JSONObject nr = new JSONObject(true);
                    nr.put("archId", d.getString("archId"));
                    nr.put("unitId", unitId);
                    nr.put("signed", 0);
                    nr.put("registered", 0);
                    nr.put("sent", 0);
                    store.insert("officeReceipts", nr);
                }
            }
            Set<String> users = new LinkedHashSet<String>(split(text(params, "mainUserIds")));
            users.addAll(split(text(params, "copyUserIds")));
            List<String> depts = split(text(params, "mainDeptIds"));
            depts.addAll(split(text(params, "copyDeptIds")));
            for (JSONObject u : store.table("users")) {
                JSONArray deptIds = u.getJSONArray("deptIds");
                for (int i = 0; deptIds != null && i < deptIds.size(); i++) {
                    if (depts.contains(deptIds.getString(i))) {
                        users.add(u.getString("userId"));
                    }
                }
            }
            for (JSONObject t : store.where("officeTasks", "archId", d.getString("archId"))) {
                if ("todo".equals(t.getString("state"))) {
                    users.remove(t.getString("userId"));
                }
            }
            for (String userId : users) {
                newTask(store, d, userId, "2", "阅办", 0);
            }
            for (String userId : split(text(params, "readUserIds"))) {
                newTask(store, d, userId, "7", "传阅", 0);
            }
        }
        return null;
    }

    // ---- the OA address book (receivers of a forward): units, departments, custom groups, users ----

    static String unitOf(JSONObject params, JSONObject user) {
        return text(params, "unitId").isEmpty() ? user.getString("schoolId") : text(params, "unitId");
    }

    static JSONObject person(Store store, JSONObject u) {
        JSONObject c = contact(u.getString("userId"), u.getString("realName"), 1);
        c.put("icon", u.getString("avatarUrl"));
        JSONObject school = store.first("schools", "id", u.getString("schoolId"));
        c.put("unit", school == null ? "" : school.getString("name"));
        JSONArray deptIds = u.getJSONArray("deptIds");
        JSONObject dept = deptIds == null || deptIds.isEmpty() ? null : store.first("depts", "id", deptIds.getString(0));
        c.put("dept", dept == null ? "" : dept.getString("name"));
        return c;
    }

    /** Custom groups of the unit whose type is one of {@code types} ("1,7", "2" ...) */
    static Object listGroup(Call call, Store store, JSONObject params, JSONObject user) {
        List<String> types = split(text(params, "types"));
        JSONArray out = new JSONArray();
        for (JSONObject g : store.where("officeGroups", "unitId", unitOf(params, user))) {
            if (types.isEmpty() || types.contains(g.getString("type"))) {
                JSONObject c = contact(g.getString("id"), g.getString("name"), 0);
                c.put("groupType", g.getIntValue("type"));
                out.add(c);
            }
        }
        return out;
    }

    static Object listGroupItems(Call call, Store store, JSONObject params, JSONObject user) {
        JSONObject g = store.first("officeGroups", "id", text(params, "groupId"));
        JSONArray out = new JSONArray();
        JSONArray members = g == null || g.getJSONArray("memberIds") == null ? new JSONArray() : g.getJSONArray("memberIds");
        for (int i = 0; i < members.size(); i++) {
            JSONObject u = store.userById(members.getString(i));
            if (u != null) {
                out.add(person(store, u));
            }
        }
        return out;
    }

    static Object listDept(Call call, Store store, JSONObject params, JSONObject user) {
        JSONArray out = new JSONArray();
        for (JSONObject d : store.where("depts", "schoolId", unitOf(params, user))) {
            out.add(contact(d.getString("id"), d.getString("name"), 2));
        }
        return out;
    }

    /** The department's users (with {@code leader} "1" only its leader, the first of them) */
    static Object listDeptUser(Call call, Store store, JSONObject params, JSONObject user) {
        String deptId = text(params, "deptId");
        JSONArray out = new JSONArray();
        for (JSONObject u : store.table("users")) {
            JSONArray deptIds = u.getJSONArray("deptIds");
            if (deptIds != null && deptIds.contains(deptId)) {
                out.add(person(store, u));
            }
        }
        if ("1".equals(text(params, "leader")) && out.size() > 1) {
            out = new JSONArray(out.subList(0, 1));
        }
        return out;
    }

    /** Teachers whose real name holds {@code realName}, ten a page */
    static Object listTeacher(Call call, Store store, JSONObject params, JSONObject user) {
        String name = text(params, "realName");
        int index = Math.max(1, parse(text(params, "pageIndex"), 1));
        List<JSONObject> hit = new ArrayList<JSONObject>();
        for (JSONObject u : store.table("users")) {
            if (u.getIntValue("ownerType") == 2 && u.getString("realName").contains(name)) {
                hit.add(person(store, u));
            }
        }
        return slice(hit, index, 10);
    }

    /** The units under {@code unitId} (schools whose parentId it is); with no unitId the caller's own unit */
    static Object listUnits(Call call, Store store, JSONObject params, JSONObject user) {
        JSONArray out = new JSONArray();
        String unitId = text(params, "unitId");
        for (JSONObject s : store.table("schools")) {
            if (unitId.isEmpty() ? Store.same(s.get("id"), user.getString("schoolId")) : Store.same(s.get("parentId"), unitId)) {
                JSONObject c = contact(s.getString("id"), s.getString("name"), 3);
                c.put("hasNext", !store.where("schools", "parentId", s.getString("id")).isEmpty());
                out.add(c);
            }
        }
        return out;
    }

    /** The contacts' names, comma-joined */
    static String names(JSONArray contacts) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < contacts.size(); i++) {
            names.add(contacts.getJSONObject(i).getString("name"));
        }
        return String.join(",", names);
    }

    /** The names of the unit's main, copy or read receivers of its forward, comma-joined under mainNames ... */
    static Object receivers(Call call, Store store, JSONObject params, JSONObject user, String kind) {
        JSONObject d = doc(store, text(params, "archId"));
        JSONObject o = new JSONObject(true);
        o.put(kind + "Names", names(contacts(store, receipt(store, unitOf(params, user), d), kind)));
        return o;
    }
}
