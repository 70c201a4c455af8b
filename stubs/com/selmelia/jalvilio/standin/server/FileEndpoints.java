/* Stand-in for the school's HTTP backend ("etoh"): file uploads (/uploadImage.htm, /uploadSound.htm) and their
 * download by GET. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONObject;

import java.net.URLConnection;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;

/**
 * An upload is a multipart POST with the ticket in the query and one or more file parts (the app names them
 * fileItem or fileItems); each file is kept in the store and the reply's {@code message} is its URL on this
 * server (several URLs joined by commas). GET {@code /files/<key>} sends a stored file back.
 */
final class FileEndpoints {

    static final String FILES = "/files";

    private FileEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/uploadImage.htm", SchoolServer.signedIn((call, store, me) -> upload(call, store, me, "image")));
        routes.put("/uploadSound.htm", SchoolServer.signedIn((call, store, me) -> upload(call, store, me, "sound")));
        routes.put(FILES, FileEndpoints::download);
    }

    static Object upload(Call call, Store store, JSONObject me, String folder) {
        if (call.files().isEmpty()) {
            return fail("没有上传文件");
        }
        StringBuilder urls = new StringBuilder();
        for (Call.Part p : call.files()) {
            if (p.bytes.length == 0) {
                return fail("文件为空");
            }
            String type = p.contentType;
            if (type == null || type.isEmpty() || "application/octet-stream".equals(type)) {
                String guess = URLConnection.guessContentTypeFromName(p.fileName);
                type = guess == null ? "application/octet-stream" : guess;
            }
            String key = store.putFile(folder, p.fileName, type, p.bytes, me.getString("userId"));
            if (urls.length() > 0) {
                urls.append(',');
            }
            urls.append(call.baseUrl()).append(FILES).append('/').append(key);
        }
        return ok(urls.toString());
    }

    static Object download(Call call) {
        if (!"GET".equals(call.method())) {
            return fail("GET only");
        }
        return call.store().file(call.path().substring(FILES.length() + 1));
    }
}
