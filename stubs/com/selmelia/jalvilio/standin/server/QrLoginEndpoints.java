/* Stand-in for the school's HTTP backend ("etoh"): signing in on a PC by scanning the code the PC shows with the
 * signed-in app. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;

/**
 * The PC side asks for a code ({@code /user/getQrCode.htm}) and shows its content as a QR image; the app scans it
 * (qrcodeType 6), checks that the code is still waiting ({@code /user/checkQrCode.htm}) and confirms it with the
 * signed-in user's account and password ({@code /user/qrCodeLogin.htm}); the PC side polls
 * ({@code /user/getQrCodeState.htm}) and gets its own ticket once the code is confirmed.
 * <p>
 * Table qrCodes: qrCodeValue, status (0 waiting, 1 confirmed), createTime, expireTime, userId and ticket (once
 * confirmed).
 */
final class QrLoginEndpoints {

    /** How long a code waits for the app, in milliseconds */
    static final long LIFETIME = 120_000L;
    static final int WAITING = 0;
    static final int CONFIRMED = 1;

    private QrLoginEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/user/getQrCode.htm", QrLoginEndpoints::newCode);
        routes.put("/user/checkQrCode.htm", SchoolServer.signedIn(QrLoginEndpoints::check));
        routes.put("/user/qrCodeLogin.htm", SchoolServer.signedIn(QrLoginEndpoints::confirm));
        routes.put("/user/getQrCodeState.htm", QrLoginEndpoints::state);
    }

    /** The code, when it exists, still waits and has not expired */
    private static JSONObject waiting(Store store, String value) {
        JSONObject c = value.isEmpty() ? null : store.first("qrCodes", "qrCodeValue", value);
        if (c == null || c.getIntValue("status") != WAITING || c.getLongValue("expireTime") < System.currentTimeMillis()) {
            return null;
        }
        return c;
    }

    /** (PC side, no login) a new waiting code: qrCodeValue and qrContent, the text the PC shows as a QR image */
    static Object newCode(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject c = new JSONObject(true);
            long now = System.currentTimeMillis();
            c.put("qrCodeValue", store.newId());
            c.put("status", WAITING);
            c.put("createTime", now);
            c.put("expireTime", now + LIFETIME);
            store.insert("qrCodes", c);
            JSONObject o = ok();
            o.put("qrCodeValue", c.getString("qrCodeValue"));
            o.put("qrContent", call.baseUrl() + "/pcLogin.htm?qrcodeType=6&qrcodeValue=" + c.getString("qrCodeValue"));
            o.put("expireTime", c.getLongValue("expireTime"));
            return o;
        }
    }

    /** qrCodeValue: success while the code waits; fails when it is unknown, used or expired */
    static Object check(Call call, Store store, JSONObject me) {
        if (waiting(store, call.text("qrCodeValue")) == null) {
            return fail("二维码已过期，请重新扫一扫");
        }
        return ok();
    }

    /**
     * username, pwd (the signed-in user's login name and password), qrCodeValue: confirms the waiting code for the
     * ticket's user when the account and password are that user's; opens a ticket for the PC
     */
    static Object confirm(Call call, Store store, JSONObject me) {
        JSONObject c = waiting(store, call.text("qrCodeValue"));
        if (c == null) {
            return fail("二维码已过期，请重新扫一扫");
        }
        String hash = Crypto.passwordHash(call.text("pwd"));
        boolean own = false;
        for (JSONObject u : store.usersByLoginName(call.text("username"))) {
            if (Store.same(u.get("userId"), me.get("userId")) && hash.equals(u.getString("pwdHash"))) {
                own = true;
            }
        }
        if (!own) {
            return fail("用户名或密码错误");
        }
        c.put("status", CONFIRMED);
        c.put("userId", me.getString("userId"));
        c.put("ticket", store.openTicket(me.getString("userId")));
        c.put("confirmTime", System.currentTimeMillis());
        return ok("登录成功");
    }

    /** (PC side, no login) qrCodeValue: status (0 waiting, 1 confirmed) and, once confirmed, the PC's ticket and userId */
    static Object state(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject c = store.first("qrCodes", "qrCodeValue", call.text("qrCodeValue"));
            if (c == null) {
                return fail("二维码不存在");
            }
            JSONObject o = ok();
            o.put("status", c.getIntValue("status"));
            o.put("expired", c.getIntValue("status") == WAITING && c.getLongValue("expireTime") < System.currentTimeMillis());
            if (c.getIntValue("status") == CONFIRMED) {
                o.put("userId", c.getString("userId"));
                o.put("ticket", c.getString("ticket"));
            }
            return o;
        }
    }
}
