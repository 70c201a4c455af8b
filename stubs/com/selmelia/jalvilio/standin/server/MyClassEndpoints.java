/* Stand-in for the school's HTTP backend ("etoh"): my classes (list, profile, rename, brief) and my
 * children (list, detail, rename). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.StartEndpoints.EXPIRED;

/**
 * Tables: classes (id, schoolId, name, headTeacherId, logoPath, brief), classMembers (classId, userId,
 * memberType, subjectCodes), users (childIds of a parent). Every endpoint needs a valid ticket.
 */
final class MyClassEndpoints {

    private MyClassEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/group/2/getUserGroupList.htm", MyClassEndpoints::classList);
        routes.put("/group/2/getGroupInfo.htm", MyClassEndpoints::classInfo);
        routes.put("/group/2/modifyGroupName.htm", MyClassEndpoints::rename);
        routes.put("/group/2/modifyGroupBrief.htm", MyClassEndpoints::brief);
        routes.put("/group/2/getUserChildList.htm", MyClassEndpoints::childList);
        routes.put("/group/2/getChildDetail.htm", MyClassEndpoints::childDetail);
        routes.put("/group/2/modifyChildName.htm", MyClassEndpoints::renameChild);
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
    static JSONObject classList(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject me = call.user();
            if (me == null) {
                return fail(EXPIRED);
            }
            JSONArray list = new JSONArray();
            StringBuilder state = new StringBuilder();
            for (JSONObject m : store.where("classMembers", "userId", me.getString("userId"))) {
                JSONObject c = store.first("classes", "id", m.getString("classId"));
                if (c == null) {
                    continue;
                }
                JSONObject o = new JSONObject(true);
                o.put("classId", c.getString("id"));
                o.put("className", str(c, "name"));
                o.put("classHead", str(c, "logoPath"));
                list.add(o);
                state.append(o.toJSONString());
            }
            JSONObject r = ok();
            r.put("version", Integer.toHexString(state.toString().hashCode()));
            r.put("classList", list);
            return r;
        }
    }

    static JSONObject classInfo(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject me = call.user();
            if (me == null) {
                return fail(EXPIRED);
            }
            JSONObject c = store.first("classes", "id", call.text("groupId"));
            if (c == null) {
                return fail("班级不存在");
            }
            String userId = call.text("userId").isEmpty() ? me.getString("userId") : call.text("userId");
            JSONObject m = member(store, c.getString("id"), userId);
            JSONObject head = store.userById(c.getString("headTeacherId"));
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
            o.put("groupCreateType", 0);
            JSONObject r = ok();
            r.put("groupInfo", o);
            return r;
        }
    }

    /** The head teacher's class, or null */
    static JSONObject ownClass(Store store, JSONObject me, String groupId) {
        JSONObject c = store.first("classes", "id", groupId);
        return c != null && me.getString("userId").equals(c.getString("headTeacherId")) ? c : null;
    }

    static JSONObject rename(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject me = call.user();
            if (me == null) {
                return fail(EXPIRED);
            }
            JSONObject c = ownClass(store, me, call.text("groupId"));
            if (c == null) {
                return fail("只有班主任可以修改班级名称");
            }
            String name = call.text("className").trim();
            if (name.isEmpty()) {
                return fail("请输入班级名称");
            }
            c.put("name", name);
            return ok("修改成功");
        }
    }

    static JSONObject brief(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject me = call.user();
            if (me == null) {
                return fail(EXPIRED);
            }
            JSONObject c = ownClass(store, me, call.text("groupId"));
            if (c == null) {
                return fail("只有班主任可以修改班级简介");
            }
            c.put("brief", call.text("brief"));
            return ok("修改成功");
        }
    }

    /** The parent's child, or null */
    static JSONObject ownChild(Store store, JSONObject me, String childId) {
        JSONArray ids = me.getJSONArray("childIds");
        return ids != null && ids.contains(childId) ? store.userById(childId) : null;
    }

    static JSONObject childList(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject me = call.user();
            if (me == null) {
                return fail(EXPIRED);
            }
            JSONArray list = new JSONArray();
            JSONArray ids = me.getJSONArray("childIds");
            if (ids != null) {
                for (String id : ids.toJavaList(String.class)) {
                    JSONObject u = store.userById(id);
                    if (u != null) {
                        JSONObject o = new JSONObject(true);
                        o.put("childId", id);
                        o.put("childName", str(u, "realName"));
                        o.put("headIconUrl", str(u, "avatarUrl"));
                        list.add(o);
                    }
                }
            }
            JSONObject r = ok();
            r.put("childList", list);
            return r;
        }
    }

    static JSONObject childDetail(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject me = call.user();
            if (me == null) {
                return fail(EXPIRED);
            }
            JSONObject u = ownChild(store, me, call.text("childId"));
            if (u == null) {
                return fail("不是您的孩子");
            }
            JSONObject o = new JSONObject(true);
            o.put("childId", u.getString("userId"));
            o.put("childName", str(u, "realName"));
            o.put("childHead", str(u, "avatarUrl"));
            o.put("jalvilioCode", String.valueOf(u.getIntValue("sequence")));
            o.put("relationship", "");
            o.put("mapType", u.getIntValue("ownerType"));
            JSONArray classes = new JSONArray();
            List<JSONObject> ms = store.where("classMembers", "userId", u.getString("userId"));
            for (JSONObject m : ms) {
                JSONObject c = store.first("classes", "id", m.getString("classId"));
                if (c != null) {
                    JSONObject cc = new JSONObject(true);
                    cc.put("classId", c.getString("id"));
                    cc.put("className", str(c, "name"));
                    classes.add(cc);
                }
            }
            JSONObject r = ok();
            r.put("childInfo", o);
            r.put("classList", classes);
            return r;
        }
    }

    static JSONObject renameChild(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject me = call.user();
            if (me == null) {
                return fail(EXPIRED);
            }
            JSONObject u = ownChild(store, me, call.text("childId"));
            if (u == null) {
                return fail("不是您的孩子");
            }
            String name = call.text("realName").trim();
            if (name.isEmpty()) {
                return fail("请输入孩子姓名");
            }
            u.put("realName", name);
            return ok("修改成功");
        }
    }
}
