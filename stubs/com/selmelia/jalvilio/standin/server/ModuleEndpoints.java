/* Stand-in for the learning modules' backend (the BuildConfigs URLs): account login and student info, with
 * replies {"status":1000,"msg":...,"data":...}. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.SchoolServer.moduleFail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.moduleOk;

/**
 * {@code /user/account/login}: POST username, password (plain) logs in and answers the access token with
 * user_info and role_info; GET with {@code access-token} answers the same for that session.
 * {@code /student/info/getinfo}: GET with {@code access-token}, the user's info with school, class and grade.
 * The modules' users are the school's users; the access token is a ticket of the store (a ticket from
 * {@code /user/login.htm} works too). No account is a paid (VIP) one here.
 */
final class ModuleEndpoints {

    static final int BAD_LOGIN = 1001;
    static final int BAD_TOKEN = 1002;

    private ModuleEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/user/account/login", ModuleEndpoints::accountLogin);
        routes.put("/student/info/getinfo", ModuleEndpoints::studentInfo);
    }

    static Object accountLogin(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject user;
            String token;
            if ("GET".equals(call.method())) {
                user = call.user();
                if (user == null) {
                    return moduleFail(BAD_TOKEN, "登录已过期，请重新登录");
                }
                token = call.param("access-token") != null ? call.param("access-token") : call.param("ticket");
            } else {
                String hash = Crypto.passwordHash(call.text("password"));
                user = null;
                List<JSONObject> candidates = store.usersByLoginName(call.text("username"));
                for (JSONObject u : candidates) {
                    if (hash.equals(u.getString("pwdHash"))) {
                        user = u;
                        break;
                    }
                }
                if (user == null) {
                    return moduleFail(BAD_LOGIN, "用户名或密码错误");
                }
                token = store.openTicket(user.getString("userId"));
            }
            JSONObject klass = studentClass(store, user);
            JSONObject school = store.first("schools", "id", user.getString("schoolId"));

            JSONObject userInfo = new JSONObject(true);
            userInfo.put("role", String.valueOf(user.getIntValue("ownerType")));
            userInfo.put("mobile", str(user, "mobile"));
            userInfo.put("avatar", str(user, "avatarUrl"));
            userInfo.put("app_avater", str(user, "avatarUrl"));
            userInfo.put("truename", str(user, "realName"));
            userInfo.put("username", user.getString("sequence"));
            userInfo.put("is_vip", 0);
            userInfo.put("vip_endtime", "");
            userInfo.put("vip_use_code", "");

            JSONObject roleInfo = new JSONObject(true);
            roleInfo.put("id", user.getString("userId"));
            roleInfo.put("user_id", user.getString("userId"));
            roleInfo.put("school_id", str(user, "schoolId"));
            roleInfo.put("school_name", school == null ? "" : str(school, "name"));
            roleInfo.put("class_id", klass == null ? "" : klass.getString("id"));
            roleInfo.put("class_name", klass == null ? "" : str(klass, "name"));
            roleInfo.put("grade_id", klass == null ? "" : str(klass, "gradeId"));

            JSONObject data = new JSONObject(true);
            data.put("access_token", token);
            data.put("user_info", userInfo);
            data.put("role_info", roleInfo);
            return moduleOk(data);
        }
    }

    static Object studentInfo(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject user = call.user();
            if (user == null) {
                return moduleFail(BAD_TOKEN, "登录已过期，请重新登录");
            }
            JSONObject klass = studentClass(store, user);
            JSONObject school = store.first("schools", "id", user.getString("schoolId"));
            JSONObject d = new JSONObject(true);
            d.put("id", user.getString("userId"));
            d.put("userId", user.getString("userId"));
            d.put("mobile", str(user, "mobile"));
            d.put("username", user.getString("sequence"));
            d.put("truename", str(user, "realName"));
            d.put("sex", user.getIntValue("sex"));
            d.put("avatar", str(user, "avatarUrl"));
            d.put("role", String.valueOf(user.getIntValue("ownerType")));
            d.put("is_vip", 0);
            d.put("vip_endtime", "");
            d.put("student_id", user.getIntValue("ownerType") == 1 ? user.getString("userId") : "");
            d.put("student_state", user.getIntValue("ownerType") == 1 ? "1" : "0");
            d.put("school_id", str(user, "schoolId"));
            d.put("school_name", school == null ? "" : str(school, "name"));
            d.put("class_id", klass == null ? "" : klass.getString("id"));
            d.put("class_name", klass == null ? "" : str(klass, "name"));
            d.put("grade_id", klass == null ? 0 : klass.getIntValue("gradeId"));
            d.put("grade_name", klass == null ? "" : str(klass, "gradeName"));
            d.put("version_id", klass == null ? 0 : klass.getIntValue("versionId"));
            d.put("period", klass == null ? 0 : klass.getIntValue("period"));
            d.put("period_name", klass == null ? "" : str(klass, "periodName"));
            return moduleOk(d);
        }
    }

    /** The class a student is in (memberType 1 in classMembers), or null */
    static JSONObject studentClass(Store store, JSONObject user) {
        for (JSONObject m : store.where("classMembers", "userId", user.getString("userId"))) {
            if (m.getIntValue("memberType") == 1) {
                return store.first("classes", "id", m.getString("classId"));
            }
        }
        return null;
    }
}
