/* Stand-in for the school's HTTP backend ("etoh"): my children - bind an existing child account, create a
 * child account, the parent's relationship to a child, a child's password, unbind. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;

/**
 * A parent's children are the parent row's {@code childIds}; the relationship to each is the parent row's
 * {@code childRelations} (child id to the app's ParentsType code: 51 father, 52 mother, 61-64 grandparents,
 * 99 other). Passwords come under the shared key, as the app's SecurityUtils sends them. Every endpoint needs
 * a valid ticket.
 */
final class MyChildEndpoints {

    /** The relationship codes the app's ParentsType knows (UNKNOWN left out) */
    static final List<String> RELATIONS = Arrays.asList("51", "52", "61", "62", "63", "64", "99");

    /** ownerType of a student account */
    static final int STUDENT = 1;

    private MyChildEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/group/2/bindChild.htm", SchoolServer.signedIn(MyChildEndpoints::bind));
        routes.put("/group/2/createChild.htm", SchoolServer.signedIn(MyChildEndpoints::create));
        routes.put("/group/2/modifyChildRelation.htm", MyClassEndpoints.ofChild(MyChildEndpoints::relation));
        routes.put("/group/2/modifyChildPwd.htm", MyClassEndpoints.ofChild(MyChildEndpoints::password));
        routes.put("/group/2/unBindChildren.htm", MyClassEndpoints.ofChild(MyChildEndpoints::unbind));
    }

    /** The parent's relationship code to the child, "-1" (unknown) when none was given */
    static String relationOf(JSONObject parent, String childId) {
        JSONObject relations = parent.getJSONObject("childRelations");
        String code = relations == null ? null : relations.getString(childId);
        return code == null ? "-1" : code;
    }

    static void addChild(JSONObject parent, String childId, String relation) {
        JSONArray ids = parent.getJSONArray("childIds");
        if (ids == null) {
            ids = new JSONArray();
            parent.put("childIds", ids);
        }
        if (!ids.contains(childId)) {
            ids.add(childId);
        }
        JSONObject relations = parent.getJSONObject("childRelations");
        if (relations == null) {
            relations = new JSONObject(true);
            parent.put("childRelations", relations);
        }
        relations.put(childId, relation);
    }

    /** The child as the app's MyChildList reads it */
    static JSONObject childInfo(JSONObject child) {
        JSONObject o = new JSONObject(true);
        o.put("childId", child.getString("userId"));
        o.put("childName", str(child, "realName"));
        o.put("headIconUrl", str(child, "avatarUrl"));
        return o;
    }

    /** childAccount (account number, user name or phone of a student), childPassword, relationship */
    static JSONObject bind(Call call, Store store, JSONObject me) {
        String relation = call.text("relationship");
        if (!RELATIONS.contains(relation)) {
            return fail("请选择与孩子的关系");
        }
        String plain = Crypto.decrypt(call.param("childPassword"), Crypto.PASSWORD_KEY);
        if (plain == null) {
            return fail("请输入孩子密码");
        }
        String hash = Crypto.passwordHash(plain);
        JSONObject child = null;
        boolean found = false;
        for (JSONObject u : store.usersByLoginName(call.text("childAccount").trim())) {
            if (u.getIntValue("ownerType") == STUDENT) {
                found = true;
                if (hash.equals(u.getString("pwdHash"))) {
                    child = u;
                }
            }
        }
        if (!found) {
            return fail("孩子账号不存在");
        }
        if (child == null) {
            return fail("孩子账号或密码错误");
        }
        if (MyClassEndpoints.ownChild(store, me, child.getString("userId")) != null) {
            return fail("已经绑定了这个孩子");
        }
        addChild(me, child.getString("userId"), relation);
        JSONObject r = ok("绑定成功");
        r.put("childInfo", childInfo(child));
        return r;
    }

    /** realName, password (6-16 characters), relationship: a new student account bound to the parent */
    static JSONObject create(Call call, Store store, JSONObject me) {
        String name = call.text("realName").trim();
        if (name.isEmpty()) {
            return fail("请输入孩子姓名");
        }
        String plain = Crypto.decrypt(call.param("password"), Crypto.PASSWORD_KEY);
        if (plain == null || plain.length() < 6 || plain.length() > 16) {
            return fail("密码长度应为6-16字符");
        }
        String relation = call.text("relationship");
        if (!RELATIONS.contains(relation)) {
            return fail("请选择与孩子的关系");
        }
        JSONObject child = AccountEndpoints.newUser(store, "", STUDENT, name, plain, 1);
        child.put("userId", UUID.randomUUID().toString().replace("-", ""));
        child.put("schoolId", str(me, "schoolId"));
        child.put("avatarUrl", "");
        addChild(me, child.getString("userId"), relation);
        JSONObject r = ok("创建成功，孩子账号为" + child.getIntValue("sequence"));
        r.put("sequence", child.getIntValue("sequence"));
        r.put("childInfo", childInfo(child));
        return r;
    }

    /** childId, relationship */
    static JSONObject relation(Call call, Store store, JSONObject me, JSONObject child) {
        String relation = call.text("relationship");
        if (!RELATIONS.contains(relation)) {
            return fail("请选择与孩子的关系");
        }
        addChild(me, child.getString("userId"), relation);
        return ok("修改成功");
    }

    /** childId, newPassword (6-16 characters) */
    static JSONObject password(Call call, Store store, JSONObject me, JSONObject child) {
        String plain = Crypto.decrypt(call.param("newPassword"), Crypto.PASSWORD_KEY);
        if (plain == null || plain.length() < 6 || plain.length() > 16) {
            return fail("新密码长度应为6-16字符");
        }
        child.put("pwdHash", Crypto.passwordHash(plain));
        child.put("passwordSet", 1);
        return ok("修改成功");
    }

    /** childId: the child leaves the parent's children (the account stays) */
    static JSONObject unbind(Call call, Store store, JSONObject me, JSONObject child) {
        String childId = call.text("childId");
        me.getJSONArray("childIds").remove(childId);
        JSONObject relations = me.getJSONObject("childRelations");
        if (relations != null) {
            relations.remove(childId);
        }
        return ok("解绑成功");
    }
}
