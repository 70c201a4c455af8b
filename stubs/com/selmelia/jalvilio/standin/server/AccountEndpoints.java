/* Stand-in for the school's HTTP backend ("etoh"): accounts - login, sign-up, codes, password, children - and a
 * school's request to join. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Login ({@code /user/login.htm}, and a partner app's at {@code /cpEntrance.htm}), image and SMS/mail codes,
 * sign-up by phone or by form, phone binding, code checks, password reset, a parent's children, and merging a
 * person's parent identities.
 * <p>
 * Users are rows of table {@code users}: userId, sequence (account number), userName, mobile, email, pwdHash,
 * ownerType (1 student, 2 teacher, 3 parent), realName, nickName, sex (1 male, 2 female), avatarUrl, schoolId,
 * deptIds, childIds (a parent's children), cardNumber (a student's card), passwordSet (as the app reads it: 1 while the
 * account has only a generated password, 0 once its owner set one). One person with several identities is
 * several rows with the same mobile; isSync 1 marks a synced parent identity, which can be merged into another.
 */
final class AccountEndpoints {

    private AccountEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/user/login.htm", AccountEndpoints::login);
        routes.put("/cpEntrance.htm", AccountEndpoints::cpEntrance);
        routes.put("/message/getImgAuthCode.htm", AccountEndpoints::imageCode);
        routes.put("/message/getImgAuthCode.json", AccountEndpoints::imageCode);
        routes.put("/message/sendAuthCode2Mobile.htm", AccountEndpoints::sendCodeToMobile);
        routes.put("/message/sendAuthCode2Mobile.json", AccountEndpoints::sendCodeToMobile);
        routes.put("/message/sendAuthCode2Email.htm", AccountEndpoints::sendCodeToEmail);
        routes.put("/user/registerByPhone.htm", AccountEndpoints::registerByPhone);
        routes.put("/user/register.htm", AccountEndpoints::registerByForm);
        routes.put("/user/bindMobile.htm", AccountEndpoints::bindMobile);
        routes.put("/user/validateAuthCode.htm", AccountEndpoints::validateCode);
        routes.put("/user/resetPwd.htm", AccountEndpoints::resetPassword);
        routes.put("/user/getChildListByUserId.htm", SchoolServer.signedIn(AccountEndpoints::childList));
        routes.put("/user/2/merge.json", SchoolServer.signedIn(AccountEndpoints::merge));
        routes.put("/school/schoolApply.htm", AccountEndpoints::schoolApply);
        routes.put("/school/schoolCount.htm", AccountEndpoints::schoolCount);
    }

    // ---- login ----

    /**
     * userName (account number, user name, phone or mail), auth = MD5(userName + password + salt), enpwd = the
     * password under the shared key, loginType (0 password, 1 SMS code in verifyCode). Several identities that
     * match give {@code userNum} &gt; 1 and {@code moreUserList}; one gives the ticket and the user's fields.
     */
    static Object login(Call call) {
        Store store = call.store();
        String userName = call.text("userName");
        synchronized (store) {
            List<JSONObject> candidates = store.usersByLoginName(userName);
            if (candidates.isEmpty()) {
                return fail("登录失败:用户不存在");
            }
            String plain = null;
            List<JSONObject> matched = new ArrayList<JSONObject>();
            if (call.intParam("loginType", 0) == 1) {
                if (!store.useCode(userName, call.text("verifyCode"))) {
                    return fail("登录失败:验证码错误或已过期");
                }
                matched.addAll(candidates);
            } else {
                plain = Crypto.decrypt(call.param("enpwd"), Crypto.PASSWORD_KEY);
                String sentName = call.param("userName");
                if (plain == null || !Crypto.loginAuth(sentName, plain).equals(call.text("auth"))) {
                    return fail("登录失败:用户名或密码错误");
                }
                String hash = Crypto.passwordHash(plain);
                for (JSONObject u : candidates) {
                    if (hash.equals(u.getString("pwdHash"))) {
                        matched.add(u);
                    }
                }
                if (matched.isEmpty()) {
                    return fail("登录失败:用户名或密码错误");
                }
            }
            if (matched.size() > 1) {
                JSONObject reply = ok("请选择身份");
                reply.put("userNum", matched.size());
                reply.put("moreUserList", identities(matched, plain));
                return reply;
            }
            return loginReply(call, matched.get(0), plain);
        }
    }

    /** code of a cp login whose partner user and token match no bound account */
    static final int CP_NOT_BOUND = 1;

    /**
     * cp (the partner app), userId (the partner's user) and token (the partner's token of that user), as a partner's
     * link jalvilio://cp?... carries them: the account that user bound in the partner app (table cpAccounts: cp,
     * cpUserId, token, userId, password) as sequence and password, which the app signs in with
     */
    static Object cpEntrance(Call call) {
        Store store = call.store();
        synchronized (store) {
            for (JSONObject b : store.where("cpAccounts", "cp", call.text("cp"))) {
                JSONObject u = store.userById(b.getString("userId"));
                if (u != null && Store.same(b.get("cpUserId"), call.text("userId"))
                        && Store.same(b.get("token"), call.text("token"))) {
                    JSONObject o = ok();
                    o.put("sequence", u.getString("sequence"));
                    o.put("password", b.getString("password"));
                    return o;
                }
            }
            JSONObject o = fail("合作方账号未绑定");
            o.put("code", CP_NOT_BOUND);
            return o;
        }
    }

    /** The identities of a multi-identity login (the app's SelectUserDto fields) */
    static JSONArray identities(List<JSONObject> users, String plain) {
        JSONArray list = new JSONArray();
        for (JSONObject u : users) {
            JSONObject o = new JSONObject(true);
            o.put("sequence", u.getIntValue("sequence"));
            o.put("userId", u.getString("userId"));
            o.put("ownerType", u.getIntValue("ownerType"));
            o.put("realName", str(u, "realName"));
            o.put("avatarUrl", str(u, "avatarUrl"));
            o.put("password", plain == null ? "" : Crypto.encrypt(plain, Crypto.PASSWORD_KEY));
            o.put("passwordSet", u.getIntValue("passwordSet"));
            o.put("isSync", u.getIntValue("isSync"));
            list.add(o);
        }
        return list;
    }

    /** Opens a ticket and answers with the user's fields as the app's LoginModel reads them */
    static JSONObject loginReply(Call call, JSONObject u, String plain) {
        Store store = call.store();
        JSONObject school = store.first("schools", "id", u.getString("schoolId"));
        if (school == null) {
            school = new JSONObject();
        }
        String userId = u.getString("userId");
        JSONObject o = ok("登录成功");
        o.put("userNum", 1);
        o.put("ticket", store.openTicket(userId));
        o.put("userId", userId);
        o.put("userName", u.containsKey("userName") ? u.getString("userName") : u.getString("sequence"));
        o.put("sequence", u.getString("sequence"));
        o.put("ownerType", u.getIntValue("ownerType"));
        o.put("password", plain == null ? "" : Crypto.encrypt(plain, Crypto.PASSWORD_KEY));
        o.put("passwordSet", u.getIntValue("passwordSet"));
        o.put("phone", str(u, "mobile"));
        o.put("szxyUsername", str(u, "szxyUsername"));
        o.put("syncUserId", str(u, "syncUserId"));
        o.put("oaApiDomain", school.getBooleanValue("oa") ? call.baseUrl() : "");
        o.put("signInToday", signedInToday(store, userId));
        o.put("userIcon", str(u, "avatarUrl"));
        o.put("level", u.getIntValue("level"));
        o.put("nickName", str(u, "nickName"));
        o.put("sexName", u.getIntValue("sex") == 1 ? "男" : u.getIntValue("sex") == 2 ? "女" : "");
        o.put("coverPicPath", str(u, "coverPicPath"));
        o.put("schoolId", str(u, "schoolId"));
        o.put("schoolName", str(school, "name"));
        o.put("shortName", str(school, "shortName"));
        o.put("logoPath", str(school, "logoPath"));
        o.put("dataOption", school.getIntValue("dataOption"));
        o.put("unitType", school.getIntValue("unitType"));
        o.put("underOption", school.getIntValue("underOption"));
        o.put("scoreRankEnable", school.getIntValue("scoreRankEnable"));
        o.put("openAttendance", school.getIntValue("openAttendance"));
        o.put("smsEnable", school.getIntValue("smsEnable"));
        o.put("mapType", school.getIntValue("mapType"));
        o.put("jxhdEnable", !school.containsKey("jxhdEnable") || school.getBooleanValue("jxhdEnable"));
        o.put("groupInfos", classesOf(store, userId));
        JSONArray depts = new JSONArray();
        for (Object d : array(u, "deptIds")) {
            JSONObject dept = store.first("depts", "id", d);
            if (dept != null) {
                JSONObject ds = store.first("schools", "id", dept.getString("schoolId"));
                JSONObject e = new JSONObject(true);
                e.put("deptId", dept.getString("id"));
                e.put("schoolId", dept.getString("schoolId"));
                e.put("schoolName", ds == null ? "" : str(ds, "name"));
                depts.add(e);
            }
        }
        o.put("deptList", depts);
        JSONArray children = new JSONArray();
        for (JSONObject c : childrenOf(store, u)) {
            children.add(childEntry(c));
        }
        o.put("chilList", children);
        return o;
    }

    static boolean signedInToday(Store store, String userId) {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (JSONObject s : store.where("signIns", "userId", userId)) {
            if (today.equals(s.getString("date"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The classes a user belongs to (table classMembers), with the subjects the user teaches there; a graduated class
     * (graduateYear) is left out, 班级纪念册 lists it
     */
    static JSONArray classesOf(Store store, String userId) {
        JSONArray list = new JSONArray();
        for (JSONObject m : store.where("classMembers", "userId", userId)) {
            JSONObject c = store.first("classes", "id", m.getString("classId"));
            if (c == null || c.getIntValue("graduateYear") > 0) {
                continue;
            }
            JSONObject school = store.first("schools", "id", c.getString("schoolId"));
            JSONObject e = new JSONObject(true);
            e.put("id", c.getString("id"));
            e.put("name", str(c, "name"));
            e.put("logoPath", str(c, "logoPath"));
            e.put("schoolId", str(c, "schoolId"));
            e.put("schoolName", school == null ? "" : str(school, "name"));
            e.put("subjectCodes", array(m, "subjectCodes"));
            list.add(e);
        }
        return list;
    }

    /** A child as the login reply's chilList names it: userId, realName, cardNumber */
    static JSONObject childEntry(JSONObject c) {
        JSONObject e = new JSONObject(true);
        e.put("userId", c.getString("userId"));
        e.put("realName", str(c, "realName"));
        e.put("cardNumber", str(c, "cardNumber"));
        return e;
    }

    static List<JSONObject> childrenOf(Store store, JSONObject parent) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (Object id : array(parent, "childIds")) {
            JSONObject c = store.userById(String.valueOf(id));
            if (c != null) {
                out.add(c);
            }
        }
        return out;
    }

    // ---- codes ----

    /** A new image code (under the given verifyCodeId when sent): verifyCodeId and the code under the shared key */
    static Object imageCode(Call call) {
        Store store = call.store();
        String id = store.newImageCode(call.text("verifyCodeId"));
        JSONObject o = ok();
        o.put("verifyCodeId", id);
        o.put("verifyCodeValue", Crypto.encrypt(store.imageCode(id), Crypto.IMAGE_CODE_KEY));
        return o;
    }

    /**
     * Checks the image code, then sends a code to the phone. type 1 (sign-up) needs a phone with no account of
     * that ownerType; 0 (find password) and 3 (quick login) need an account; 2 (change phone) needs a login and a
     * phone no other account uses.
     */
    static Object sendCodeToMobile(Call call) {
        Store store = call.store();
        String mobile = call.text("mobile");
        String type = call.text("type");
        synchronized (store) {
            if (!store.useImageCode(call.param("verifyCodeId"), call.param("verifyCodeValue"))) {
                return fail("图形验证码错误");
            }
            if (!mobile.matches("1\\d{10}")) {
                return fail("手机号码格式不正确");
            }
            List<JSONObject> owners = store.where("users", "mobile", mobile);
            if ("1".equals(type)) {
                String ownerType = call.text("ownerType");
                for (JSONObject u : owners) {
                    if (ownerType.isEmpty() || Store.same(u.get("ownerType"), ownerType)) {
                        return fail("该手机号已注册");
                    }
                }
            } else if ("2".equals(type)) {
                JSONObject me = call.user();
                if (me == null) {
                    return fail("登录已过期，请重新登录");
                }
                for (JSONObject u : owners) {
                    if (!Store.same(u.get("userId"), me.get("userId"))) {
                        return fail("该手机号已被其他账号绑定");
                    }
                }
            } else if (owners.isEmpty()) {
                return fail("该手机号未注册");
            }
            store.sendCode(mobile, type);
            return ok("短信发送成功");
        }
    }

    /** Sends a code for finding the password to the mail address of an account */
    static Object sendCodeToEmail(Call call) {
        Store store = call.store();
        String email = call.text("email");
        synchronized (store) {
            if (store.first("users", "email", email) == null) {
                return fail("该邮箱未绑定账号");
            }
            store.sendCode(email, "mail");
            return ok("邮件已发送");
        }
    }

    // ---- sign-up ----

    /**
     * verifyCode (the SMS code), mobile, ownerType: creates an account with a new account number and a generated
     * password; answers sequence, password (under the shared key, as in the login reply) and the phone's
     * identities (moreUserList, when more than one).
     */
    static Object registerByPhone(Call call) {
        Store store = call.store();
        String mobile = call.text("mobile");
        int ownerType = call.intParam("ownerType", 0);
        synchronized (store) {
            if (ownerType < 1 || ownerType > 3) {
                return fail("用户类型错误");
            }
            for (JSONObject u : store.where("users", "mobile", mobile)) {
                if (u.getIntValue("ownerType") == ownerType) {
                    return fail("该手机号已注册");
                }
            }
            if (!store.useCode(mobile, call.text("verifyCode"))) {
                return fail("验证码错误或已过期");
            }
            String password = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
            JSONObject u = newUser(store, mobile, ownerType, "", password, 1);
            JSONObject o = ok("注册成功");
            o.put("userId", u.getString("userId"));
            o.put("sequence", u.getIntValue("sequence"));
            o.put("password", Crypto.encrypt(password, Crypto.PASSWORD_KEY));
            List<JSONObject> all = store.where("users", "mobile", mobile);
            o.put("moreUserList", all.size() > 1 ? identities(all, password) : new JSONArray());
            return o;
        }
    }

    /** ownerType, realName, pwd, mobile: creates an account with that password; answers its sequence */
    static Object registerByForm(Call call) {
        Store store = call.store();
        String mobile = call.text("mobile");
        int ownerType = call.intParam("ownerType", 0);
        String realName = call.text("realName");
        String pwd = call.text("pwd");
        synchronized (store) {
            if (ownerType < 1 || ownerType > 3) {
                return fail("用户类型错误");
            }
            if (realName.isEmpty()) {
                return fail("请输入真实姓名");
            }
            if (pwd.length() < 6 || pwd.length() > 16) {
                return fail("密码长度应为6-16字符");
            }
            for (JSONObject u : store.where("users", "mobile", mobile)) {
                if (!mobile.isEmpty() && u.getIntValue("ownerType") == ownerType) {
                    return fail("该手机号已注册");
                }
            }
            JSONObject u = newUser(store, mobile, ownerType, realName, pwd, 0);
            JSONObject o = ok("注册成功");
            o.put("userId", u.getString("userId"));
            o.put("sequence", u.getIntValue("sequence"));
            return o;
        }
    }

    static JSONObject newUser(Store store, String mobile, int ownerType, String realName, String password, int passwordSet) {
        JSONObject u = new JSONObject(true);
        int sequence = store.newSequence();
        u.put("userId", String.format("u%031d", sequence)); // 32 characters, as the IM payloads carry ids
        u.put("sequence", sequence);
        u.put("mobile", mobile);
        u.put("ownerType", ownerType);
        u.put("realName", realName);
        u.put("nickName", realName);
        u.put("pwdHash", Crypto.passwordHash(password));
        u.put("passwordSet", passwordSet);
        u.put("schoolId", "");
        u.put("createTime", System.currentTimeMillis());
        store.table("users").add(u);
        return u;
    }

    // ---- phone and password ----

    /** authCode, mobile, sequence: binds the phone to the account after checking the code sent to it */
    static Object bindMobile(Call call) {
        Store store = call.store();
        String mobile = call.text("mobile");
        synchronized (store) {
            JSONObject u = store.first("users", "sequence", call.text("sequence"));
            if (u == null) {
                return fail("账号不存在");
            }
            if (!store.useCode(mobile, call.text("authCode"))) {
                return fail("验证码错误或已过期");
            }
            u.put("mobile", mobile);
            return ok("绑定成功");
        }
    }

    /** authCode, mobile: checks the code last sent to the phone (which then allows one password reset) */
    static Object validateCode(Call call) {
        Store store = call.store();
        if (!store.useCode(call.text("mobile"), call.text("authCode"))) {
            return fail("验证码错误或已过期");
        }
        return ok("验证成功");
    }

    /**
     * mobile, pwd = MD5(MD5(new password)): sets the password of every account of the phone, once its code was
     * checked ({@code /user/validateAuthCode.htm} or {@code /user/bindMobile.htm})
     */
    static Object resetPassword(Call call) {
        Store store = call.store();
        String mobile = call.text("mobile");
        String pwd = call.text("pwd");
        synchronized (store) {
            List<JSONObject> users = store.where("users", "mobile", mobile);
            if (users.isEmpty()) {
                return fail("该手机号未注册");
            }
            if (!pwd.matches("[0-9a-f]{32}")) {
                return fail("密码格式错误");
            }
            if (!store.useProof(mobile)) {
                return fail("请先验证手机号");
            }
            for (JSONObject u : users) {
                u.put("pwdHash", pwd);
                u.put("passwordSet", 0);
            }
            return ok("重置成功");
        }
    }

    // ---- children ----

    /** userId (a parent; the caller must be logged in): the children with their card numbers and classes */
    static Object childList(Call call, Store store, JSONObject me) {
        JSONObject parent = store.userById(call.text("userId"));
        if (parent == null) {
            return fail("用户不存在");
        }
        JSONArray list = new JSONArray();
        for (JSONObject c : childrenOf(store, parent)) {
            JSONObject e = childEntry(c);
            e.put("avatarUrl", str(c, "avatarUrl"));
            e.put("schoolId", str(c, "schoolId"));
            e.put("clazzs", classesOf(store, c.getString("userId")));
            list.add(e);
        }
        return okWith("childList", list);
    }

    // ---- merging one person's identities ----

    /**
     * targetId (the signed-in parent), sourceIds (comma separated): each source, a synced parent identity (isSync 1)
     * with the target's mobile, gives its children and classes to the target and is removed, so it signs in no more.
     */
    static Object merge(Call call, Store store, JSONObject me) {
        String targetId = me.getString("userId");
        List<JSONObject> sources = new ArrayList<JSONObject>();
        for (String id : call.text("sourceIds").split(",")) {
            JSONObject u = store.userById(id);
            if (u == null || u == me || u.getIntValue("ownerType") != 3 || u.getIntValue("isSync") != 1
                    || str(u, "mobile").isEmpty() || !str(u, "mobile").equals(str(me, "mobile"))) {
                return fail("合并失败");
            }
            sources.add(u);
        }
        if (!targetId.equals(call.text("targetId")) || me.getIntValue("ownerType") != 3) {
            return fail("合并失败");
        }
        for (JSONObject u : sources) {
            for (Object child : array(u, "childIds")) {
                String id = String.valueOf(child);
                MyChildEndpoints.addChild(me, id, MyChildEndpoints.relationOf(u, id));
            }
            for (JSONObject m : store.where("classMembers", "userId", u.getString("userId"))) {
                if (MyClassEndpoints.member(store, m.getString("classId"), targetId) == null) {
                    m.put("userId", targetId);
                }
            }
            store.remove("classMembers", "userId", u.getString("userId"));
            store.remove("users", "userId", u.getString("userId"));
        }
        return ok("合并成功");
    }

    // ---- a school asks to join (no login; table schoolApplies: id, schoolName, applyUserName, mobileNumber, time) ----

    /** schoolName, applyUserName, mobileNumber: records a school's request to join, once per school name */
    static Object schoolApply(Call call) {
        Store store = call.store();
        synchronized (store) {
            String school = call.text("schoolName");
            String name = call.text("applyUserName");
            String mobile = call.text("mobileNumber");
            if (school.isEmpty() || name.isEmpty()) {
                return fail("请填写学校名称和联系人");
            }
            if (!mobile.matches("1\\d{10}")) {
                return fail("手机号码格式不正确");
            }
            if (store.first("schools", "name", school) != null) {
                return fail("该学校已入驻");
            }
            if (store.first("schoolApplies", "schoolName", school) != null) {
                return fail("该学校已提交过申请");
            }
            JSONObject a = new JSONObject(true);
            a.put("schoolName", school);
            a.put("applyUserName", name);
            a.put("mobileNumber", mobile);
            a.put("time", System.currentTimeMillis());
            store.insert("schoolApplies", a);
            return ok("申请已提交");
        }
    }

    /** how many schools use the service (schoolCount; the bureaus among the units are none) */
    static Object schoolCount(Call call) {
        Store store = call.store();
        synchronized (store) {
            return okWith("schoolCount", store.where("schools", "unitType", 1).size());
        }
    }

    // ---- helpers ----

    static String str(JSONObject o, String key) {
        String v = o.getString(key);
        return v == null ? "" : v;
    }

    static JSONArray array(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new JSONArray() : a;
    }
}
