/* Stand-in for the school's HTTP backend ("etoh"): file uploads (/uploadImage.htm, /uploadSound.htm) and their
 * download by GET; and for the cloud store's (UpYun's) file service, the files the UpYun stand-in keeps. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONObject;
import com.upyun.api.Uploader;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.Map;

import static com.selmelia.jalvilio.standin.server.SchoolServer.fail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.ok;

/**
 * An upload is a multipart POST with the ticket in the query and one or more file parts (the app names them
 * fileItem or fileItems); each file is kept in the store and the reply's {@code message} is its URL on this
 * server (several URLs joined by commas). GET {@code /files/<key>} sends a stored file back. GET
 * {@code /upyun/<bucket>/<path>} sends a file the app put in the cloud store (com.upyun.api.Uploader, under upyun.dir);
 * a post's pictures and sounds sent with storeType 1 are such paths, kept as their addresses here ({@link Call}).
 */
final class FileEndpoints {

    static final String FILES = "/files";
    static final String UPYUN = "/upyun";
    /** The cloud store's bucket the app uploads to */
    static final String UPYUN_BUCKET = "weikefile";

    private FileEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/uploadImage.htm", SchoolServer.signedIn((call, store, me) -> upload(call, store, me, "image")));
        routes.put("/uploadSound.htm", SchoolServer.signedIn((call, store, me) -> upload(call, store, me, "sound")));
        routes.put(FILES, FileEndpoints::download);
        routes.put(UPYUN, FileEndpoints::cloudFile);
    }

    /** Comma-separated paths in the cloud store's bucket as their addresses on this server (an address stays) */
    static String cloudUrls(String baseUrl, String paths) {
        StringBuilder urls = new StringBuilder();
        for (String p : paths.split(",")) {
            if (urls.length() > 0) {
                urls.append(',');
            }
            urls.append(p.startsWith("/") ? baseUrl + UPYUN + "/" + UPYUN_BUCKET + p : p);
        }
        return urls.toString();
    }

    static Object cloudFile(Call call) throws IOException {
        File f = new File(Uploader.root(), call.path().substring(UPYUN.length() + 1));
        if (!"GET".equals(call.method()) || !f.isFile()) {
            return null;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        return new Store.StoredFile(f.getName(), type == null ? "application/octet-stream" : type,
                Files.readAllBytes(f.toPath()), null);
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
