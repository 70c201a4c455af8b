/* Stand-in for the learning modules' backend (the BuildConfigs URLs): the dubbing module's videos, dubbing
 * records and its cloud storage (an upload endpoint on this server in place of the cloud's). */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.sound.sampled.AudioFormat;

import static com.selmelia.jalvilio.standin.server.AccountEndpoints.str;
import static com.selmelia.jalvilio.standin.server.ModuleEndpoints.signedIn;
import static com.selmelia.jalvilio.standin.server.SchoolServer.moduleFail;
import static com.selmelia.jalvilio.standin.server.SchoolServer.moduleOk;

/**
 * The dubbing module's endpoints, all with the {@code access-token} of a module login; replies
 * {@code {"status":1000,"msg":...,"data":...}}.
 * <ul>
 * <li>{@code /videodub/video/index}: period, type ("0" = all), page, num: {@code video_list}, {@code next_page},
 * {@code no_data}; {@code /videodub/video/today-recomm}: the videos marked for today; {@code /videodub/video/get-query}:
 * the periods and types to filter by; {@code /videodub/video/content}, {@code /videodub/video/related},
 * {@code /videodub/dubbing/content}: one video (video_key) with its details, the videos of its type, its subtitle
 * lines. A list item's {@code done_mark} is 1 when the user has dubbed the video.</li>
 * <li>{@code /videodub/dubbing/save} (POST): video_key, average, dub_path, subtitle_list (a JSON array of
 * vsubtitle_id, score, test_result) stores a dubbing record; {@code /videodub/dubrecord/index} (page, num) lists the
 * user's records, newest first, and {@code /videodub/dubrecord/content} (id) gives one with its lines.</li>
 * <li>The cloud storage: {@code /videodub/upload/getcloudstoragelist} names this server's
 * {@code /videodub/upload/object} as the one store (type {@value #CLOUD_TYPE}, bucket {@value #BUCKET}, file keys
 * under {@code dubbing/}); {@code /videodub/upload/getcloudstoragetoken} (cloud_type) gives temporary
 * credentials for an hour; POST {@code /videodub/upload/object} (multipart: bucket, key, OSSAccessKeyId,
 * x-oss-security-token, file) stores the file (a key of another user's object is refused) and GET (bucket, key)
 * sends it back. A record whose dub_path is the
 * key of an uploaded object answers that object's URL.</li>
 * <li>{@code /videodub/media} (video_key, kind org|dry|audio): a video's sound tracks, made once as short MP3s
 * (the clips are sound only; the cover image URLs answer 404).</li>
 * </ul>
 */
final class VideoDubEndpoints {

    static final String CLOUD_TYPE = "standin";
    static final String BUCKET = "dubbing";
    static final long TOKEN_TTL_MS = 60L * 60 * 1000;
    static final int SAMPLE_RATE = 16000;

    private VideoDubEndpoints() {
    }

    static void register(Map<String, SchoolServer.Endpoint> routes) {
        routes.put("/videodub/video/index", signedIn(VideoDubEndpoints::videoIndex));
        routes.put("/videodub/video/today-recomm", signedIn(VideoDubEndpoints::todayRecomm));
        routes.put("/videodub/video/get-query", signedIn(VideoDubEndpoints::getQuery));
        routes.put("/videodub/video/content", signedIn(VideoDubEndpoints::videoContent));
        routes.put("/videodub/video/related", signedIn(VideoDubEndpoints::related));
        routes.put("/videodub/dubbing/content", signedIn(VideoDubEndpoints::dubbingContent));
        routes.put("/videodub/dubbing/save", signedIn(VideoDubEndpoints::dubbingSave));
        routes.put("/videodub/dubrecord/index", signedIn(VideoDubEndpoints::recordIndex));
        routes.put("/videodub/dubrecord/content", signedIn(VideoDubEndpoints::recordContent));
        routes.put("/videodub/upload/getcloudstoragelist", signedIn(VideoDubEndpoints::cloudStorageList));
        routes.put("/videodub/upload/getcloudstoragetoken", signedIn(VideoDubEndpoints::cloudStorageToken));
        routes.put("/videodub/upload/object", VideoDubEndpoints::object);
        routes.put("/videodub/media", VideoDubEndpoints::media);
    }

    // ---- videos ----

    static Object videoIndex(Call call, Store store, JSONObject me) {
        String period = call.text("period");
        String type = call.text("type");
        int page = Math.max(1, call.intParam("page", 1));
        int num = Math.max(1, call.intParam("num", 20));
        List<JSONObject> matching = new ArrayList<JSONObject>();
        for (JSONObject v : Store.newestFirst(store.table("dubVideos"), "created")) {
            if ((period.isEmpty() || "0".equals(period) || Store.same(v.get("period"), period))
                    && (type.isEmpty() || "0".equals(type) || Store.same(v.get("type"), type))) {
                matching.add(v);
            }
        }
        JSONArray list = new JSONArray();
        int from = (page - 1) * num;
        for (int i = from; i < matching.size() && i < from + num; i++) {
            list.add(listItem(call, me, matching.get(i)));
        }
        JSONObject data = new JSONObject(true);
        data.put("video_list", list);
        boolean more = from + num < matching.size();
        data.put("next_page", more ? String.valueOf(page + 1) : "");
        data.put("no_data", list.isEmpty() ? 1 : 0);
        return moduleOk(data);
    }

    static Object todayRecomm(Call call, Store store, JSONObject me) {
        JSONArray list = new JSONArray();
        for (JSONObject v : Store.newestFirst(store.table("dubVideos"), "created")) {
            if (v.getIntValue("today") == 1) {
                list.add(listItem(call, me, v));
            }
        }
        return moduleOk(list);
    }

    static Object getQuery(Call call, Store store, JSONObject me) {
        JSONObject data = new JSONObject(true);
        data.put("periods", idNames(store.table("dubPeriods")));
        data.put("types", idNames(store.table("dubTypes")));
        return moduleOk(data);
    }

    static Object videoContent(Call call, Store store, JSONObject me) {
        JSONObject v = store.first("dubVideos", "videoKey", call.text("video_key"));
        if (v == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "视频不存在");
        }
        JSONObject d = new JSONObject(true);
        d.put("video_key", v.getString("videoKey"));
        d.put("title", str(v, "title"));
        d.put("video_desc", str(v, "videoDesc"));
        JSONArray topics = new JSONArray();
        for (Object o : AccountEndpoints.array(v, "topics")) {
            JSONObject t = (JSONObject) o;
            JSONObject item = new JSONObject(true);
            item.put("topic1", str(t, "topic1"));
            item.put("topic2", str(t, "topic2"));
            topics.add(item);
        }
        d.put("topic_list", topics);
        d.put("speed", str(v, "speed"));
        d.put("duration", String.valueOf(duration(v)));
        d.put("org_path", mediaUrl(call, v, "org"));
        d.put("imgpath", coverUrl(call, v));
        return moduleOk(d);
    }

    /** The other videos of the same type (then of the same period), newest first */
    static Object related(Call call, Store store, JSONObject me) {
        JSONObject v = store.first("dubVideos", "videoKey", call.text("video_key"));
        if (v == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "视频不存在");
        }
        JSONArray list = new JSONArray();
        List<JSONObject> all = Store.newestFirst(store.table("dubVideos"), "created");
        for (JSONObject o : all) {
            if (o != v && Store.same(o.get("type"), v.get("type"))) {
                list.add(listItem(call, me, o));
            }
        }
        for (JSONObject o : all) {
            if (o != v && !Store.same(o.get("type"), v.get("type")) && Store.same(o.get("period"), v.get("period"))) {
                list.add(listItem(call, me, o));
            }
        }
        return moduleOk(list);
    }

    static Object dubbingContent(Call call, Store store, JSONObject me) {
        JSONObject v = store.first("dubVideos", "videoKey", call.text("video_key"));
        if (v == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "视频不存在");
        }
        JSONObject d = videoPaths(call, v);
        JSONArray lines = new JSONArray();
        for (Object o : AccountEndpoints.array(v, "subtitles")) {
            JSONObject s = (JSONObject) o;
            JSONObject line = new JSONObject(true);
            line.put("vsubtitle_id", s.getString("id"));
            line.put("eng_text", str(s, "engText"));
            line.put("check_text", str(s, "checkText"));
            line.put("ch_text", str(s, "chText"));
            line.put("begin_time", s.getLongValue("beginTime"));
            line.put("end_time", s.getLongValue("endTime"));
            line.put("test_result", "");
            lines.add(line);
        }
        d.put("video_subtitle_list", lines);
        return moduleOk(d);
    }

    // ---- dubbing records ----

    static Object dubbingSave(Call call, Store store, JSONObject me) {
        JSONObject v = store.first("dubVideos", "videoKey", call.text("video_key"));
        if (v == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "视频不存在");
        }
        if (call.text("dub_path").isEmpty()) {
            return moduleFail(ModuleEndpoints.BAD_PARAM, "缺少配音文件");
        }
        JSONArray given;
        try {
            given = JSON.parseArray(call.text("subtitle_list"));
        } catch (JSONException e) {
            return moduleFail(ModuleEndpoints.BAD_PARAM, "字幕评分格式错误");
        }
        JSONArray lines = new JSONArray();
        if (given != null) {
            for (int i = 0; i < given.size(); i++) {
                JSONObject g = given.getJSONObject(i);
                JSONObject s = subtitle(v, g.getString("vsubtitle_id"));
                if (s == null) {
                    return moduleFail(ModuleEndpoints.BAD_PARAM, "字幕不属于该视频");
                }
                JSONObject line = new JSONObject(true);
                line.put("vsubtitleId", s.getString("id"));
                line.put("score", score(g.getString("score")));
                line.put("testResult", g.getString("test_result") == null ? "" : g.getString("test_result"));
                lines.add(line);
            }
        }
        JSONObject r = new JSONObject(true);
        r.put("userId", me.getString("userId"));
        r.put("videoKey", v.getString("videoKey"));
        r.put("average", score(call.text("average")));
        r.put("dubPath", call.text("dub_path"));
        r.put("created", System.currentTimeMillis());
        r.put("subtitles", lines);
        store.insert("dubRecords", r);
        JSONObject d = new JSONObject(true);
        d.put("id", r.getString("id"));
        return moduleOk(d);
    }

    static Object recordIndex(Call call, Store store, JSONObject me) {
        int page = Math.max(1, call.intParam("page", 1));
        int num = Math.max(1, call.intParam("num", 20));
        List<JSONObject> newest = Store.newestFirst(store.where("dubRecords", "userId", me.getString("userId")), "created");
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * num; i < newest.size() && i < page * num; i++) {
            JSONObject r = newest.get(i);
            JSONObject v = store.first("dubVideos", "videoKey", r.getString("videoKey"));
            JSONObject item = new JSONObject(true);
            item.put("id", r.getString("id"));
            item.put("title", v == null ? "" : str(v, "title"));
            item.put("average", r.getString("average"));
            item.put("created", time(r.getLongValue("created")));
            item.put("free", v == null ? 1 : v.getIntValue("free"));
            list.add(item);
        }
        JSONObject data = new JSONObject(true);
        data.put("dubbing_list", list);
        return moduleOk(data);
    }

    static Object recordContent(Call call, Store store, JSONObject me) {
        JSONObject r = store.first("dubRecords", "id", call.text("id"));
        if (r == null || !Store.same(r.get("userId"), me.get("userId"))) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "配音记录不存在");
        }
        JSONObject v = store.first("dubVideos", "videoKey", r.getString("videoKey"));
        if (v == null) {
            return moduleFail(ModuleEndpoints.NOT_FOUND, "视频不存在");
        }
        JSONObject d = videoPaths(call, v);
        d.put("id", r.getString("id"));
        d.put("user_id", r.getString("userId"));
        d.put("average", r.getString("average"));
        d.put("dub_path", dubUrl(call, r));
        JSONArray lines = new JSONArray();
        for (Object o : AccountEndpoints.array(r, "subtitles")) {
            JSONObject l = (JSONObject) o;
            JSONObject s = subtitle(v, l.getString("vsubtitleId"));
            JSONObject line = new JSONObject(true);
            line.put("id", l.getString("vsubtitleId"));
            line.put("average", l.getString("score"));
            line.put("score", l.getString("score"));
            line.put("test_result", str(l, "testResult"));
            line.put("eng_text", s == null ? "" : str(s, "engText"));
            line.put("ch_text", s == null ? "" : str(s, "chText"));
            line.put("begin_time", s == null ? "0" : String.valueOf(s.getLongValue("beginTime")));
            line.put("end_time", s == null ? "0" : String.valueOf(s.getLongValue("endTime")));
            lines.add(line);
        }
        d.put("dubbing_subtitle_list", lines);
        return moduleOk(d);
    }

    // ---- cloud storage ----

    static Object cloudStorageList(Call call, Store store, JSONObject me) {
        JSONObject s = new JSONObject(true);
        s.put("cloud_weight", 100);
        s.put("cloud_endpoint", call.baseUrl() + "/videodub/upload/object");
        s.put("cloud_storage_bucket", BUCKET);
        s.put("cloud_max_retry", 3);
        s.put("cloud_storage_filekey_rule", BUCKET + "/{video_key}/{time}.mp3");
        s.put("cloud_type", CLOUD_TYPE);
        JSONArray list = new JSONArray();
        list.add(s);
        return moduleOk(list);
    }

    static Object cloudStorageToken(Call call, Store store, JSONObject me) {
        if (!CLOUD_TYPE.equals(call.text("cloud_type"))) {
            return moduleFail(ModuleEndpoints.BAD_PARAM, "不支持的云存储类型");
        }
        long expires = System.currentTimeMillis() + TOKEN_TTL_MS;
        JSONObject t = new JSONObject(true);
        t.put("requestId", UUID.randomUUID().toString().toUpperCase());
        // Unlike credentials from a real token service, these random values work only here: the
        // object endpoint accepts an upload when its security token matches the cloudTokens row
        // stored below, its access key id matches that row, and the row has not yet expired.
        t.put("accessKeyId", "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        t.put("accessKeySecret", UUID.randomUUID().toString().replace("-", ""));
        t.put("securityToken", UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", ""));
        t.put("userId", me.getString("userId"));
        t.put("expires", expires);
        store.insert("cloudTokens", t);

        JSONObject role = new JSONObject(true);
        role.put("AssumedRoleId", "standin-dubbing:" + me.getString("userId"));
        role.put("Arn", "acs:ram::standin:role/dubbing-upload/" + me.getString("userId"));
        JSONObject credentials = new JSONObject(true);
        credentials.put("AccessKeyId", t.getString("accessKeyId"));
        credentials.put("AccessKeySecret", t.getString("accessKeySecret"));
        credentials.put("Expiration", iso(expires));
        credentials.put("SecurityToken", t.getString("securityToken"));
        JSONObject d = new JSONObject(true);
        d.put("RequestId", t.getString("requestId"));
        d.put("AssumedRoleUser", role);
        d.put("Credentials", credentials);
        return moduleOk(d);
    }

    /** POST stores an upload (checked against its temporary credentials); GET sends an object back */
    static Object object(Call call) {
        Store store = call.store();
        synchronized (store) {
            String bucket = call.text("bucket");
            String key = call.text("key");
            if ("GET".equals(call.method())) {
                JSONObject o = objectRow(store, bucket, key);
                return o == null ? null : store.file(o.getString("fileKey"));
            }
            // A real OSS form upload must also carry a policy and a signature made with the
            // AccessKeySecret. This stub reads neither, and it never uses the secret. It checks
            // only that the security token is known, that the access key id belongs to that token,
            // and that the token has not expired.
            JSONObject t = store.first("cloudTokens", "securityToken", call.text("x-oss-security-token"));
            if (t == null || !Store.same(t.get("accessKeyId"), call.text("OSSAccessKeyId"))
                    || t.getLongValue("expires") < System.currentTimeMillis()) {
                return moduleFail(ModuleEndpoints.BAD_TOKEN, "上传凭证无效或已过期");
            }
            if (!BUCKET.equals(bucket)) {
                return moduleFail(ModuleEndpoints.BAD_PARAM, "存储空间不存在");
            }
            if (!key.startsWith(BUCKET + "/") || key.length() == BUCKET.length() + 1 || key.contains("..")) {
                return moduleFail(ModuleEndpoints.BAD_PARAM, "文件名不符合规则");
            }
            JSONObject o = objectRow(store, bucket, key);
            if (o != null && !Store.same(o.get("userId"), t.get("userId"))) {
                return moduleFail(ModuleEndpoints.BAD_PARAM, "文件已存在");
            }
            Call.Part file = null;
            for (Call.Part p : call.files()) {
                if ("file".equals(p.field)) {
                    file = p;
                }
            }
            if (file == null || file.bytes.length == 0) {
                return moduleFail(ModuleEndpoints.BAD_PARAM, "没有上传文件");
            }
            String type = key.endsWith(".mp3") ? "audio/mpeg" : file.contentType;
            String fileKey = store.putFile("cloud", key.substring(key.lastIndexOf('/') + 1), type, file.bytes,
                    t.getString("userId"));
            if (o == null) {
                o = new JSONObject(true);
                o.put("bucket", bucket);
                o.put("key", key);
                store.insert("cloudObjects", o);
            }
            o.put("fileKey", fileKey);
            o.put("userId", t.getString("userId"));
            o.put("created", System.currentTimeMillis());
            JSONObject d = new JSONObject(true);
            d.put("bucket", bucket);
            d.put("key", key);
            d.put("url", objectUrl(call, bucket, key));
            return moduleOk(d);
        }
    }

    // ---- media ----

    /** A video's sound track: org (the clip's sound), dry (without the voices, to dub over), audio (= org) */
    static Object media(Call call) {
        Store store = call.store();
        synchronized (store) {
            JSONObject v = store.first("dubVideos", "videoKey", call.text("video_key"));
            String kind = call.text("kind");
            if (v == null || !("org".equals(kind) || "dry".equals(kind) || "audio".equals(kind))) {
                return null;
            }
            return store.file(track(store, v, "dry".equals(kind) ? "dry" : "org", v.getString("videoKey")));
        }
    }

    /**
     * The key of the stored track (org or dry) of a row with subtitle lines (a video, or a spoken homework's reading),
     * made once and kept in the row's media
     */
    static String track(Store store, JSONObject v, String trackKind, String name) {
        JSONObject made = v.getJSONObject("media");
        if (made == null) {
            made = new JSONObject(true);
            v.put("media", made);
        }
        String fileKey = made.getString(trackKind);
        if (fileKey == null) {
            byte[] mp3 = track(v, "org".equals(trackKind));
            fileKey = store.putFile("media", name + "_" + trackKind + ".mp3", "audio/mpeg", mp3, "");
            made.put(trackKind, fileKey);
        }
        return fileKey;
    }

    /**
     * A mono MP3 as long as the video: a quiet 220 Hz background all through, and with voices a louder 440 Hz
     * tone during each subtitle line.
     */
    static byte[] track(JSONObject video, boolean withVoices) {
        int samples = (int) (duration(video) * SAMPLE_RATE / 1000);
        byte[] pcm = new byte[samples * 2];
        JSONArray lines = AccountEndpoints.array(video, "subtitles");
        for (int i = 0; i < samples; i++) {
            long ms = i * 1000L / SAMPLE_RATE;
            double value = 0.08 * Math.sin(2 * Math.PI * 220 * i / SAMPLE_RATE);
            if (withVoices) {
                for (int j = 0; j < lines.size(); j++) {
                    JSONObject s = lines.getJSONObject(j);
                    if (ms >= s.getLongValue("beginTime") && ms < s.getLongValue("endTime")) {
                        value += 0.3 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE);
                    }
                }
            }
            short sample = (short) (value * Short.MAX_VALUE);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        LameEncoder encoder = new LameEncoder(new AudioFormat(SAMPLE_RATE, 16, 1, true, false), 32,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[encoder.getMP3BufferSize()];
            int chunk = encoder.getPCMBufferSize();
            for (int off = 0; off < pcm.length; off += chunk) {
                int n = encoder.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), buffer);
                out.write(buffer, 0, n);
            }
            int n = encoder.encodeFinish(buffer);
            out.write(buffer, 0, n);
            return out.toByteArray();
        } finally {
            encoder.close();
        }
    }

    // ---- helpers ----

    /** A video's length in ms: one second past its last subtitle line */
    static long duration(JSONObject v) {
        long end = 0;
        for (Object o : AccountEndpoints.array(v, "subtitles")) {
            end = Math.max(end, ((JSONObject) o).getLongValue("endTime"));
        }
        return end + 1000;
    }

    static JSONObject listItem(Call call, JSONObject me, JSONObject v) {
        JSONObject item = new JSONObject(true);
        item.put("video_key", v.getString("videoKey"));
        item.put("title", str(v, "title"));
        item.put("duration", String.valueOf(duration(v)));
        item.put("imgpath", coverUrl(call, v));
        item.put("done_mark", dubbedBy(call.store(), me, v) ? 1 : 0);
        item.put("free", v.getIntValue("free"));
        return item;
    }

    static boolean dubbedBy(Store store, JSONObject me, JSONObject v) {
        for (JSONObject r : store.where("dubRecords", "userId", me.getString("userId"))) {
            if (Store.same(r.get("videoKey"), v.get("videoKey"))) {
                return true;
            }
        }
        return false;
    }

    /** The fields the dubbing screens share: key, title, length, cover and the three sound tracks */
    static JSONObject videoPaths(Call call, JSONObject v) {
        JSONObject d = new JSONObject(true);
        d.put("video_key", v.getString("videoKey"));
        d.put("title", str(v, "title"));
        d.put("duration", String.valueOf(duration(v)));
        d.put("imgpath", coverUrl(call, v));
        d.put("org_path", mediaUrl(call, v, "org"));
        d.put("vocalremove_path", mediaUrl(call, v, "dry"));
        d.put("audio_path", mediaUrl(call, v, "audio"));
        return d;
    }

    static JSONObject subtitle(JSONObject v, String id) {
        for (Object o : AccountEndpoints.array(v, "subtitles")) {
            if (Store.same(((JSONObject) o).get("id"), id)) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    static JSONArray idNames(List<JSONObject> rows) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        sorted.sort((a, b) -> Integer.compare(a.getIntValue("sort"), b.getIntValue("sort")));
        JSONArray list = new JSONArray();
        for (JSONObject r : sorted) {
            JSONObject item = new JSONObject(true);
            item.put("id", r.getString("id"));
            item.put("name", str(r, "name"));
            list.add(item);
        }
        return list;
    }

    /** A score 0..100 as text, "0" for none or not a number */
    static String score(String s) {
        try {
            double d = Double.parseDouble(s.trim());
            d = Math.max(0, Math.min(100, d));
            return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
        } catch (RuntimeException e) {
            return "0";
        }
    }

    static String mediaUrl(Call call, JSONObject v, String kind) {
        return call.baseUrl() + "/videodub/media?video_key=" + enc(v.getString("videoKey")) + "&kind=" + kind;
    }

    /** Covers are not served: the URL answers 404 */
    static String coverUrl(Call call, JSONObject v) {
        return mediaUrl(call, v, "cover");
    }

    static String objectUrl(Call call, String bucket, String key) {
        return call.baseUrl() + "/videodub/upload/object?bucket=" + enc(bucket) + "&key=" + enc(key);
    }

    static JSONObject objectRow(Store store, String bucket, String key) {
        for (JSONObject o : store.where("cloudObjects", "key", key)) {
            if (Store.same(o.get("bucket"), bucket)) {
                return o;
            }
        }
        return null;
    }

    /** A record's dubbed audio: the URL of the user's uploaded object its dub_path names, else dub_path as saved */
    static String dubUrl(Call call, JSONObject r) {
        String path = str(r, "dubPath");
        JSONObject o = objectRow(call.store(), BUCKET, path);
        return o == null || !Store.same(o.get("userId"), r.get("userId")) ? path : objectUrl(call, BUCKET, path);
    }

    static String time(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return f.format(new Date(ms));
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static String enc(String s) {
        try {
            return URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
