/* Stand-in for the school's OA backend: the office component's upload of an edited attachment
 * (/remote/openapi/office/remoteSaveAttachment), posted by the evtania uploader after WPS saves
 * the document; and for the office component's licence server (/oa/v2/verify), which refuses
 * every serial number. Added to a server with OfficeEndpoints.register(server.routes()). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;

/**
 * The query's {@code remoteParam} is the JSON the app builds (archId, attachmentId, fileName,
 * unitId); the body is a multipart POST with the document in the part {@code fileUpload}. The
 * new version is kept in the store under the attachment's id and the reply's message is its URL.
 */
public final class OfficeEndpoints {

    public static final String SAVE_ATTACHMENT = "/remote/openapi/office/remoteSaveAttachment";
    public static final String LICENCE_VERIFY = "/oa/v2/verify";

    /** Licence answer code for an invalid serial number. */
    static final int LICENCE_INVALID = 12;

    private OfficeEndpoints() {
    }

    public static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put(SAVE_ATTACHMENT, OfficeEndpoints::saveAttachment);
        routes.put(LICENCE_VERIFY, OfficeEndpoints::verifyLicence);
    }

    /**
     * No licence is issued here: every request, whatever serial number it carries, is answered
     * with code 12 (invalid serial number).
     */
    static Object verifyLicence(Call call) {
        JSONObject verification = new JSONObject(true);
        verification.put("code", LICENCE_INVALID);
        verification.put("serialNumber", call.param("serialNumber"));
        JSONObject o = new JSONObject(true);
        o.put("licenseVerification", verification);
        return o;
    }

    static Object saveAttachment(Call call) {
        if (!"POST".equals(call.method())) {
            return fail("POST only");
        }
        String raw = call.param("remoteParam");
        JSONObject remote;
        try {
            remote = raw == null ? null : JSON.parseObject(raw);
        } catch (RuntimeException e) {
            remote = null;
        }
        if (remote == null || remote.getString("attachmentId") == null) {
            return fail("remoteParam 无效");
        }
        Call.Part file = null;
        for (Call.Part p : call.files()) {
            if ("fileUpload".equals(p.field)) {
                file = p;
            }
        }
        if (file == null || file.bytes.length == 0) {
            return fail("没有上传文件");
        }
        String name = remote.getString("fileName") != null ? remote.getString("fileName") : file.fileName;
        String key = call.store().putFile("office/" + remote.getString("attachmentId"), name,
                "application/octet-stream", file.bytes, remote.getString("unitId"));
        return ok(call.baseUrl() + FileEndpoints.FILES + "/" + key);
    }
}
