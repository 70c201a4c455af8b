/* Stand-in for the learning modules' backend (the BuildConfigs URLs): account login, sign-up and student info, with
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
 * {@code /student/info/changeclass}, {@code changephone}, {@code setname}: a student joins a class by its number,
 * binds a phone (with the SMS code sent to it), sets the real name; {@code /user/account/register}: a new account
 * on a phone with the code sent for sign-up. The modules' users are the school's users; the access token is a ticket of the store (a ticket from
 * {@code /user/login.htm} works too). No account is a paid (VIP) one here.
 */
final class ModuleEndpoints {

    static final int BAD_LOGIN = 1001;
    static final int BAD_TOKEN = 1002;
    static final int BAD_PARAM = 1003;
    static final int NOT_FOUND = 1004;

    private ModuleEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/user/account/login", ModuleEndpoints::accountLogin);
        routes.put("/student/info/getinfo", signedIn(ModuleEndpoints::studentInfo));
        routes.put("/student/info/changeclass", signedIn(ModuleEndpoints::changeClass));
        routes.put("/student/info/changephone", signedIn(ModuleEndpoints::changePhone));
        routes.put("/student/info/setname", signedIn(ModuleEndpoints::setName));
        routes.put("/user/account/register", ModuleEndpoints::register);
    }

    /** Runs the handler under the store's lock for the caller's user; without one the reply is {@link #expired} */
    static SchoolServer.Endpoint signedIn(SchoolServer.UserCall h) {
        return call -> {
            Store store = call.store();
            synchronized (store) {
                JSONObject me = call.user();
                return me == null ? expired() : h.handle(call, store, me);
            }
        };
    }

    /** The modules' expired login: {@code {"status":1002,"msg":"登录已过期，请重新登录"}} */
    static JSONObject expired() {
        return moduleFail(BAD_TOKEN, StartEndpoints.EXPIRED);
    }

    static Object accountLogin(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject user;
            String token;
            if ("GET".equals(call.method())) {
                user = call.user();
                if (user == null) {
                    return expired();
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

    static Object studentInfo(Call call, Store store, JSONObject user) {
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

    /**
     * class_id (the class number a student types): moves the student into that class (out of the one they were
     * in); answers the class and school ({@code UserInfoData})
     */
    static Object changeClass(Call call, Store store, JSONObject user) {
        if (user.getIntValue("ownerType") != 1) {
            return moduleFail(BAD_PARAM, "只有学生账号可以加入班级");
        }
        JSONObject klass = store.first("classes", "id", call.text("class_id"));
        if (klass == null) {
            return moduleFail(NOT_FOUND, "班级不存在，请检查班级编号");
        }
        for (java.util.Iterator<JSONObject> it = store.table("classMembers").iterator(); it.hasNext(); ) {
            JSONObject m = it.next();
            if (Store.same(m.get("userId"), user.get("userId")) && m.getIntValue("memberType") == 1) {
                it.remove();
            }
        }
        JSONObject member = new JSONObject(true);
        member.put("classId", klass.getString("id"));
        member.put("userId", user.getString("userId"));
        member.put("memberType", 1);
        store.table("classMembers").add(member);
        user.put("schoolId", str(klass, "schoolId"));
        return moduleOk(classInfo(store, user));
    }

    /** mobile, verifycode (the code last sent to that phone): binds the phone to the account */
    static Object changePhone(Call call, Store store, JSONObject user) {
        String mobile = call.text("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return moduleFail(BAD_PARAM, "手机号码格式不正确");
        }
        for (JSONObject u : store.where("users", "mobile", mobile)) {
            if (!Store.same(u.get("userId"), user.get("userId"))) {
                return moduleFail(BAD_PARAM, "该手机号已被其他账号绑定");
            }
        }
        if (!store.useCode(mobile, call.text("verifycode"))) {
            return moduleFail(BAD_PARAM, "验证码错误或已过期");
        }
        user.put("mobile", mobile);
        return moduleOk(classInfo(store, user));
    }

    /** truename (type baseInfo): sets the user's real name */
    static Object setName(Call call, Store store, JSONObject user) {
        String name = call.text("truename");
        if (name.isEmpty()) {
            return moduleFail(BAD_PARAM, "姓名不能为空");
        }
        if (name.length() > 20) {
            return moduleFail(BAD_PARAM, "姓名不能超过20个字");
        }
        user.put("realName", name);
        return moduleOk(classInfo(store, user));
    }

    /**
     * mobile, password (plain), verifycode (the code sent for sign-up), role (1 student, 2 teacher): a new account
     * on that phone; answers its user id and account number
     */
    static Object register(Call call) {
        Store store = call.store();
        String mobile = call.text("mobile");
        String password = call.text("password");
        int role = call.intParam("role", 0);
        synchronized (store) {
            if (role != 1 && role != 2) {
                return moduleFail(BAD_PARAM, "用户类型错误");
            }
            if (!mobile.matches("1\\d{10}")) {
                return moduleFail(BAD_PARAM, "手机号码格式不正确");
            }
            if (password.length() < 6) {
                return moduleFail(BAD_PARAM, "密码至少6位");
            }
            for (JSONObject u : store.where("users", "mobile", mobile)) {
                if (u.getIntValue("ownerType") == role) {
                    return moduleFail(BAD_PARAM, "该手机号已注册");
                }
            }
            if (!store.useCode(mobile, call.text("verifycode"))) {
                return moduleFail(BAD_PARAM, "验证码错误或已过期");
            }
            JSONObject u = AccountEndpoints.newUser(store, mobile, role, "", password, 1);
            JSONObject d = new JSONObject(true);
            d.put("user_id", u.getString("userId"));
            d.put("username", String.valueOf(u.getIntValue("sequence")));
            return moduleOk(d);
        }
    }

    /** The user's class and school as the modules' UserInfoData reads them */
    static JSONObject classInfo(Store store, JSONObject user) {
        JSONObject klass = studentClass(store, user);
        JSONObject school = store.first("schools", "id", user.getString("schoolId"));
        JSONObject d = new JSONObject(true);
        d.put("class_id", klass == null ? "" : klass.getString("id"));
        d.put("class_name", klass == null ? "" : str(klass, "name"));
        d.put("school_id", str(user, "schoolId"));
        d.put("school_name", school == null ? "" : str(school, "name"));
        d.put("truename", str(user, "realName"));
        d.put("mobile", str(user, "mobile"));
        return d;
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
