/* Stand-in for the school's OA backend (office documents and teacher attendance): the encoded calls of the
 * app's util/RemoteCallUtils, shared by OfficeDocEndpoints and AttendanceEndpoints. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The OA protocol: the app posts {@code remoteParam} = 32-character check string + Base64(GZIP(json)), the
 * json being {@code {"params":{...}}} (BaseHttpTask.getOARequestJson), and decodes the reply the same way after
 * skipping its first 32 characters. Replies are {@code {"result_status":"1"|"0","result_str":msg,"result_json":data}}.
 */
final class OaCalls {

    /** One OA endpoint: the decoded params and the caller (null when no ticket or user id matches) */
    interface Handler {
        Object handle(Call call, JSONObject params, JSONObject user) throws Exception;
    }

    /** An OA endpoint for a signed-in caller, run by {@link #putSignedIn} */
    interface UserHandler {
        Object handle(Call call, Store store, JSONObject params, JSONObject user) throws Exception;
    }

    /** A handler's failure: becomes {@code result_status "0"} with the message */
    static final class OaFail extends RuntimeException {
        OaFail(String message) {
            super(message);
        }
    }

    private OaCalls() {
    }

    static String encode(String s) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(s.getBytes(StandardCharsets.UTF_8));
            gzip.close();
            return Crypto.md5(Crypto.md5(s) + s) + Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text after the 32-character check string, or null when it cannot be decoded */
    static String decode(String s) {
        if (s == null || s.length() <= 32) {
            return null;
        }
        try {
            GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(s.substring(32))));
            byte[] bytes = in.readAllBytes();
            in.close();
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Registers a handler at a path, wrapped in the decoding of the request and the encoding of the reply */
    static void put(Map<String, SchoolServer.Endpoint> routes, String path, Handler h) {
        routes.put(path, call -> {
            JSONObject reply;
            String raw = decode(call.param("remoteParam"));
            JSONObject params = null;
            try {
                JSONObject o = raw == null ? null : JSON.parseObject(raw);
                params = o == null ? null : o.getJSONObject("params");
            } catch (RuntimeException e) {
                params = null;
            }
            if (params == null) {
                reply = result("0", "参数错误", null);
            } else {
                try {
                    Object data = h.handle(call, params, caller(call.store(), params));
                    reply = result("1", "", data);
                } catch (OaFail f) {
                    reply = result("0", f.getMessage(), null);
                }
            }
            String text = encode(JSON.toJSONString(reply, SerializerFeature.DisableCircularReferenceDetect));
            return new Store.StoredFile("reply", "text/plain;charset=UTF-8", text.getBytes(StandardCharsets.UTF_8), null);
        });
    }

    /** Registers a handler for a signed-in caller: nobody signed in is an OA failure ({@link #need}) */
    static void putSignedIn(Map<String, SchoolServer.Endpoint> routes, String path, UserHandler h) {
        put(routes, path, (call, params, user) -> h.handle(call, call.store(), params, need(user)));
    }

    /** The user of the params' ticket, else of their userId or syncUserId */
    static JSONObject caller(Store store, JSONObject params) {
        JSONObject u = store.userByTicket(params.getString("ticket"));
        for (String key : new String[] { "userId", "syncUserId" }) {
            if (u == null && params.getString(key) != null) {
                u = store.userById(params.getString(key));
            }
        }
        return u;
    }

    static JSONObject result(String status, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("result_status", status);
        o.put("result_str", message);
        if (data != null) {
            o.put("result_json", data);
        }
        return o;
    }

    /** The caller, or an OA failure when nobody is signed in */
    static JSONObject need(JSONObject user) {
        if (user == null) {
            throw new OaFail("请先登录");
        }
        return user;
    }

    /** An OA failure with the message unless ok */
    static void check(boolean ok, String message) {
        if (!ok) {
            throw new OaFail(message);
        }
    }

    static String text(JSONObject params, String key) {
        String v = params.getString(key);
        return v == null ? "" : v.trim();
    }
}
