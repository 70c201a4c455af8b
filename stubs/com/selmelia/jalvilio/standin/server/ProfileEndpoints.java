/* Stand-in for the school's HTTP backend ("etoh"): the user's own profile - name, sex, phone, password, subject, photo, user look-ups. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;
import static com.selmelia.jalvilio.standin.server.SchoolServer.okWith;

/**
 * Profile changes on rows of table {@code users} (see {@link AccountEndpoints}): {@code /user/personInfoModify.htm}
 * (key realName, sex, phone, password, passwordSet), {@code /user/modifySubejct.htm} (the subject a teacher
 * teaches, field subjectCode), {@code /user/modifyPhoto.htm} (field avatarUrl, which the login reply sends as
 * userIcon), and the look-ups {@code /user/getUsersByUserIds.htm} and {@code /user/getAccountIdByMobile.htm}.
 */
final class ProfileEndpoints {

    /** The refusal of a change to another user's profile */
    static final String NOT_OWN = "只能修改自己的资料";

    private ProfileEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/user/personInfoModify.htm", SchoolServer.signedInAs(NOT_OWN, ProfileEndpoints::personInfoModify));
        routes.put("/user/modifySubejct.htm", SchoolServer.signedInAs(NOT_OWN, ProfileEndpoints::modifySubject));
        routes.put("/user/modifyPhoto.htm", ProfileEndpoints::modifyPhoto);
        routes.put("/user/getUsersByUserIds.htm", SchoolServer.signedIn(ProfileEndpoints::usersByIds));
        routes.put("/user/getAccountIdByMobile.htm", SchoolServer.signedIn(ProfileEndpoints::accountIdByMobile));
    }

    /**
     * ticket, userId (the caller's own), key, keyValue, moreUserIds (the person's other identities, comma
     * separated): realName (also the nick name) and sex (1 male, 2 female) change this identity; phone (after its
     * code was checked, hasSmsAuth=1), password (Base64 old + "," + Base64 new) and passwordSet (Base64 new) change
     * every identity of the person.
     */
    static Object personInfoModify(Call call, Store store, JSONObject me) {
        String key = call.text("key");
        String value = call.text("keyValue");
        if ("realName".equals(key)) {
            if (value.isEmpty() || value.length() > 20) {
                return fail("名字应为1-20个字");
            }
            me.put("realName", value);
            me.put("nickName", value);
            return ok("修改成功");
        }
        if ("sex".equals(key)) {
            if (!"1".equals(value) && !"2".equals(value)) {
                return fail("性别错误");
            }
            me.put("sex", Integer.parseInt(value));
            return ok("修改成功");
        }
        List<JSONObject> identities = identities(store, me, call.text("moreUserIds"));
        if ("phone".equals(key)) {
            if (!value.matches("1\\d{10}")) {
                return fail("手机号码格式不正确");
            }
            for (JSONObject u : store.where("users", "mobile", value)) {
                if (!identities.contains(u)) {
                    return fail("该手机号已被其他账号绑定");
                }
            }
            if (!"1".equals(call.text("hasSmsAuth")) || !store.useProof(value)) {
                return fail("请先验证手机号");
            }
            for (JSONObject u : identities) {
                u.put("mobile", value);
            }
            return ok("修改成功");
        }
        if ("password".equals(key)) {
            String[] parts = value.split(",", -1);
            String old = parts.length == 2 ? decode(parts[0]) : null;
            String neu = parts.length == 2 ? decode(parts[1]) : null;
            if (old == null || neu == null) {
                return fail("密码格式错误");
            }
            if (!Crypto.passwordHash(old).equals(me.getString("pwdHash"))) {
                return fail("当前密码不正确，请重新输入");
            }
            return setPassword(identities, neu, me.getIntValue("passwordSet"));
        }
        if ("passwordSet".equals(key)) {
            String neu = decode(value);
            if (neu == null) {
                return fail("密码格式错误");
            }
            // The app marks the account 0 once it has set its own password
            return setPassword(identities, neu, 0);
        }
        return fail("不支持修改该项");
    }

    private static Object setPassword(List<JSONObject> identities, String password, int passwordSet) {
        if (password.length() < 6 || password.length() > 16) {
            return fail("密码长度应为6-16字符");
        }
        String hash = Crypto.passwordHash(password);
        for (JSONObject u : identities) {
            u.put("pwdHash", hash);
            u.put("passwordSet", passwordSet);
        }
        return ok("修改成功");
    }

    /** The caller and those of moreUserIds that are the same person (same non-empty phone) */
    private static List<JSONObject> identities(Store store, JSONObject me, String moreUserIds) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        out.add(me);
        String mobile = AccountEndpoints.str(me, "mobile");
        for (String id : moreUserIds.split(",")) {
            JSONObject u = store.userById(id.trim());
            if (u != null && !out.contains(u) && !mobile.isEmpty() && mobile.equals(u.getString("mobile"))) {
                out.add(u);
            }
        }
        return out;
    }

    private static String decode(String base64) {
        try {
            return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** ticket, userId (a teacher, the caller), subjectCode: the subject the teacher teaches */
    static Object modifySubject(Call call, Store store, JSONObject me) {
        String code = call.text("subjectCode");
        if (me.getIntValue("ownerType") != 2) {
            return fail("只有老师可以设置任教科目");
        }
        if (!code.matches("\\d{3}")) {
            return fail("科目错误");
        }
        me.put("subjectCode", code);
        return ok("修改成功");
    }

    /**
     * userId (the caller, or a parent's child when ownerType is 1), storeType (0 the photo in fileItem, 1 the
     * address already uploaded in pic): stores the new photo; answers its address as message
     */
    static Object modifyPhoto(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject u = store.userById(call.text("userId"));
            if (u == null) {
                return fail("用户不存在");
            }
            String url;
            if ("1".equals(call.text("storeType"))) {
                url = call.text("pic");
                if (!url.startsWith("http")) {
                    return fail("图片地址错误");
                }
            } else {
                Call.Part photo = null;
                for (Call.Part p : call.files()) {
                    if ("fileItem".equals(p.field)) {
                        photo = p;
                    }
                }
                if (photo == null || photo.bytes.length == 0) {
                    return fail("请选择图片");
                }
                String contentType = photo.contentType == null ? "image/jpeg" : photo.contentType;
                String key = store.putFile("head", photo.fileName, contentType, photo.bytes, u.getString("userId"));
                url = call.baseUrl() + FileEndpoints.FILES + "/" + key;
            }
            u.put("avatarUrl", url);
            return ok(url);
        }
    }

    /** ticket, userId (comma separated): userList with userId, userName, realName, ownerType, headIconUrl */
    static Object usersByIds(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (String id : call.text("userId").split(",")) {
            JSONObject u = store.userById(id.trim());
            if (u == null) {
                continue;
            }
            JSONObject e = new JSONObject(true);
            e.put("userId", u.getString("userId"));
            e.put("userName", u.containsKey("userName") ? u.getString("userName") : u.getString("sequence"));
            e.put("realName", AccountEndpoints.str(u, "realName"));
            e.put("ownerType", u.getIntValue("ownerType"));
            e.put("headIconUrl", AccountEndpoints.str(u, "avatarUrl"));
            list.add(e);
        }
        return okWith("userList", list);
    }

    /** ticket, mobile: the userId of the phone's account (the first one made, when it has several) as message */
    static Object accountIdByMobile(Call call, Store store, JSONObject me) {
        JSONObject found = null;
        for (JSONObject u : store.where("users", "mobile", call.text("mobile"))) {
            if (found == null || u.getIntValue("sequence") < found.getIntValue("sequence")) {
                found = u;
            }
        }
        if (found == null) {
            return fail("该手机号未注册");
        }
        return ok(found.getString("userId"));
    }
}
