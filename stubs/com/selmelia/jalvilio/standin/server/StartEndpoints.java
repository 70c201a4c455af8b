/* Stand-in for the school's HTTP backend ("etoh"): what the app calls right after login - push binding,
 * school-notice rights, remark names and the study-app list - and in the background: push unbinding, settings
 * (the link white list, the Wi-Fi names), and the logs it sends. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.array;
import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * {@code /push/bind.htm} (table pushBindings), {@code /schoolNotice/schoolNoticeAuth.htm} (table noticeAuths),
 * {@code /remark/remarkList.json} (table remarks) and {@code /app/getMyAppList.json} (tables apps and
 * appCategories). Each needs a valid ticket.
 */
final class StartEndpoints {

    /** Names of the school-notice rights (authType) */
    private static final Map<String, String> AUTH_NAMES = new java.util.LinkedHashMap<String, String>();

    static {
        AUTH_NAMES.put("99", "发布通知");
        AUTH_NAMES.put("98", "删除通知");
        AUTH_NAMES.put("1", "常用联系人");
        AUTH_NAMES.put("7", "部门");
        AUTH_NAMES.put("3", "班级");
        AUTH_NAMES.put("6", "自定义组");
        AUTH_NAMES.put("9", "下级单位");
    }

    private StartEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/push/bind.htm", SchoolServer.signedInAs("用户不一致", StartEndpoints::pushBind));
        routes.put("/schoolNotice/schoolNoticeAuth.htm", SchoolServer.signedIn(StartEndpoints::noticeAuth));
        routes.put("/remark/remarkList.json", SchoolServer.signedIn(StartEndpoints::remarkList));
        routes.put("/app/getMyAppList.json", SchoolServer.signedIn(StartEndpoints::myAppList));
        routes.put("/push/unBind.htm", SchoolServer.signedInAs("用户不一致", StartEndpoints::pushUnbind));
        routes.put("/config/getConfigValue.json", SchoolServer.signedIn(StartEndpoints::configValue));
        routes.put("/wifi/ssidConfig.json", SchoolServer.signedIn(StartEndpoints::ssidConfig));
        routes.put("/app/log_init.json", SchoolServer.signedIn(StartEndpoints::appOpened));
        routes.put("/log/logOperation.htm", StartEndpoints::logOperation);
        routes.put("/log/logException.htm", SchoolServer.signedIn(StartEndpoints::logException));
    }

    static final String EXPIRED = "登录已过期，请重新登录";

    /** userId, deviceType, puserId, channelId, pushType, pversion: (re)binds the user's push client */
    static Object pushBind(Call call, Store store, JSONObject me) {
        if (call.text("puserId").isEmpty() && call.text("channelId").isEmpty()) {
            return fail("缺少推送客户端标识");
        }
        store.remove("pushBindings", "userId", me.getString("userId"));
        record(store, "pushBindings", call, me, "bindTime", "deviceType", "puserId", "channelId", "pushType", "pversion");
        return ok("绑定成功");
    }

    /** userId, schoolId: the user's school-notice rights in that school, as [{authType, authName}] */
    static Object noticeAuth(Call call, Store store, JSONObject me) {
        String schoolId = call.text("schoolId").isEmpty() ? str(me, "schoolId") : call.text("schoolId");
        JSONArray list = new JSONArray();
        for (JSONObject a : store.where("noticeAuths", "userId", me.getString("userId"))) {
            if (!Store.same(a.get("schoolId"), schoolId)) {
                continue;
            }
            for (Object t : array(a, "authTypes")) {
                JSONObject e = new JSONObject(true);
                e.put("authType", Integer.parseInt(String.valueOf(t)));
                e.put("authName", AUTH_NAMES.containsKey(String.valueOf(t)) ? AUTH_NAMES.get(String.valueOf(t)) : "");
                list.add(e);
            }
        }
        return okWith("authList", list);
    }

    /**
     * userId, latestModifyTime: the remark names the user set that changed after that time (removed ones come
     * with an empty remark) as remarkList, and the latest change time as modifyTime
     */
    static Object remarkList(Call call, Store store, JSONObject me) {
        long since;
        try {
            since = Long.parseLong(call.text("latestModifyTime"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        long latest = since;
        JSONArray list = new JSONArray();
        for (JSONObject r : store.where("remarks", "userId", me.getString("userId"))) {
            long t = r.getLongValue("modifyTime");
            if (t > since) {
                JSONObject e = new JSONObject(true);
                e.put("userId", r.getString("userId"));
                e.put("remarkedId", r.getString("remarkedId"));
                e.put("remark", str(r, "remark"));
                e.put("modifyTime", t);
                list.add(e);
                latest = Math.max(latest, t);
            }
        }
        JSONObject o = ok();
        o.put("remarkList", list);
        o.put("modifyTime", latest);
        return o;
    }

    /**
     * mapType, userId, ownerType, schoolId: the study apps open to that user type in that school (an app with
     * no schoolIds is open to all schools), with the app categories
     */
    static Object myAppList(Call call, Store store, JSONObject me) {
        String ownerType = call.text("ownerType").isEmpty() ? me.getString("ownerType") : call.text("ownerType");
        String schoolId = call.text("schoolId").isEmpty() ? str(me, "schoolId") : call.text("schoolId");
        JSONArray apps = new JSONArray();
        for (JSONObject a : store.table("apps")) {
            if (!contains(array(a, "ownerTypes"), ownerType)) {
                continue;
            }
            JSONArray schools = array(a, "schoolIds");
            if (!schools.isEmpty() && !contains(schools, schoolId)) {
                continue;
            }
            JSONObject e = new JSONObject(true);
            e.putAll(a);
            e.remove("ownerTypes");
            e.remove("schoolIds");
            apps.add(e);
        }
        JSONObject o = ok();
        o.put("appList", apps);
        o.put("categoryList", new JSONArray(new java.util.ArrayList<Object>(store.table("appCategories"))));
        return o;
    }

    static boolean contains(JSONArray a, Object value) {
        for (Object o : a) {
            if (Store.same(o, value)) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- push unbinding, settings, logs
    // Tables: configs (code, value), wifiSsids (mapType, ssid — names separated by commas), appLogs (a study app
    // opened: userId, appId, device, time), operationLogs (userId, sequence, opType, ownerType, osVersion, netType,
    // time) and exceptionLogs (userId, osVersion, netType, errorInfo, time).

    /** userId, deviceType, puserId / channelId, pushType, pversion: stops pushing to the user's device */
    static Object pushUnbind(Call call, Store store, JSONObject me) {
        store.remove("pushBindings", "userId", me.getString("userId"));
        return ok("解绑成功");
    }

    /** code: one setting's value (configValue) */
    static Object configValue(Call call, Store store, JSONObject me) {
        JSONObject c = store.first("configs", "code", call.text("code"));
        if (c == null) {
            return fail("没有该配置");
        }
        return okWith("configValue", str(c, "value"));
    }

    /** the Wi-Fi names the app signs in to, by map area (ssidList: mapType, ssid) */
    static Object ssidConfig(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject w : store.table("wifiSsids")) {
            JSONObject e = new JSONObject(true);
            e.put("mapType", w.getIntValue("mapType"));
            e.put("ssid", str(w, "ssid"));
            list.add(e);
        }
        return okWith("ssidList", list);
    }

    /** userId, appId, device: records that the user opened a study app */
    static Object appOpened(Call call, Store store, JSONObject me) {
        if (store.first("apps", "appId", call.text("appId")) == null) {
            return fail("应用不存在");
        }
        record(store, "appLogs", call, me, "time", "appId", "device");
        return ok();
    }

    /** userId, sequence, opType, ownerType, osVersion, netType: records a user action (the app sends no ticket) */
    static Object logOperation(Call call) {
        Store store = call.store();
        synchronized (store) {
            if (store.userById(call.text("userId")) == null) {
                return fail("用户不存在");
            }
            record(store, "operationLogs", call, null, "time", "userId", "sequence", "opType", "ownerType", "osVersion",
                    "netType");
            return ok();
        }
    }

    /** userId, osVersion, netType, errorInfo: stores the app's error log */
    static Object logException(Call call, Store store, JSONObject me) {
        if (call.text("errorInfo").isEmpty()) {
            return fail("日志为空");
        }
        record(store, "exceptionLogs", call, me, "time", "osVersion", "netType", "errorInfo");
        return ok();
    }

    /** Stores a row of the caller's userId (none when me is null), the named parameters and the time under timeField */
    static JSONObject record(Store store, String table, Call call, JSONObject me, String timeField, String... keys) {
        JSONObject row = new JSONObject(true);
        if (me != null) {
            row.put("userId", me.getString("userId"));
        }
        for (String k : keys) {
            row.put(k, call.text(k));
        }
        row.put(timeField, System.currentTimeMillis());
        return store.insert(table, row);
    }
}
