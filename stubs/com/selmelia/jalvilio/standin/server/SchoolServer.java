/* Stand-in for the school's HTTP backend ("etoh" server, office server and the learning modules' server): a small
 * working replacement on the JDK's HttpServer, with its own in-memory store seeded from school-data.json. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in school server. It listens on 127.0.0.1 only; the port comes from the system property
 * {@code school.port} (default 8780) and the data file from {@code school.data} (default
 * {@code stubs/com/selmelia/jalvilio/standin/server/school-data.json}, relative to the project folder).
 * <p>
 * Every endpoint is a {@link Endpoint} in a map from path to handler; the handlers are grouped by feature in
 * the {@code *Endpoints} classes, each registering its paths in {@code register}. To serve a new feature, write
 * such a class and add its {@code register} call to {@link #routes()}.
 * <p>
 * Replies of the app's backend are {@code {"success":"1"|"0","message":...,...}} (the app's LoginModel and
 * several parsers accept only "1" as success); the modules' replies are {@code {"status":1000,"msg":...,"data":...}}.
 * Uploaded files are served back by GET at {@code /files/...}.
 */
public class SchoolServer {

    /** One endpoint: returns the reply (a JSON object or array), or a {@link Store.StoredFile} to send as is */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** An endpoint for the signed-in user, run by {@link #signedIn} */
    public interface UserCall {
        Object handle(Call call, Store store, JSONObject me) throws Exception;
    }

    /** Runs the handler under the store's lock for the caller's user; without one the reply is the expired login */
    public static Endpoint signedIn(UserCall h) {
        return call -> {
            Store store = call.store();
            synchronized (store) {
                JSONObject me = call.user();
                return me == null ? fail(StartEndpoints.EXPIRED) : h.handle(call, store, me);
            }
        };
    }

    /** An endpoint for the signed-in user on one row of a table, run by {@link #withRow} */
    public interface RowCall {
        Object handle(Call call, Store store, JSONObject me, JSONObject row) throws Exception;
    }

    /** Runs the handler on the row whose id is the parameter's value; without one the reply is the failure message */
    public static UserCall withRow(String table, String param, String missing, RowCall h) {
        return (call, store, me) -> {
            JSONObject row = store.first(table, "id", call.text(param));
            return row == null ? fail(missing) : h.handle(call, store, me, row);
        };
    }

    /** Like {@link #signedIn}, for a request whose userId parameter must be the caller's own; else the reply is the refusal */
    public static Endpoint signedInAs(String refusal, UserCall h) {
        return signedIn((call, store, me) -> Store.same(me.get("userId"), call.text("userId"))
                ? h.handle(call, store, me) : fail(refusal));
    }

    public static final int DEFAULT_PORT = 8780;
    public static final String DEFAULT_DATA = "stubs/com/selmelia/jalvilio/standin/server/school-data.json";

    private final Store store;
    private final Map<String, Endpoint> routes = new LinkedHashMap<String, Endpoint>();
    private HttpServer http;
    private ExecutorService executor;

    public SchoolServer(Store store) {
        this.store = store;
        AccountEndpoints.register(routes);
        StartEndpoints.register(routes);
        FileEndpoints.register(routes);
        ModuleEndpoints.register(routes);
        VideoDubEndpoints.register(routes);
        MockExamEndpoints.register(routes);
        OfficeDocEndpoints.register(routes);
        AttendanceEndpoints.register(routes);
        ClassCircleEndpoints.register(routes);
        CircleEndpoints.register(routes);
        OfficeEndpoints.register(routes);
        HomeworkEndpoints.register(routes);
        NoticeEndpoints.register(routes);
        MiscEndpoints.register(routes);
        MyClassEndpoints.register(routes);
        PublicEndpoints.register(routes);
        MyChildEndpoints.register(routes);
        ProfileEndpoints.register(routes);
        QrLoginEndpoints.register(routes);
        ScheduleEndpoints.register(routes);
    }

    /** Starts a server with a fresh store from the data file on the given port (0 = any free port) */
    public static SchoolServer start(int port) throws IOException {
        SchoolServer s = new SchoolServer(new Store(loadData()));
        s.listen(port);
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("school.port", DEFAULT_PORT);
        SchoolServer s = start(port);
        System.out.println("school server on " + s.baseUrl() + " (" + s.routes.size() + " endpoints)");
    }

    /** The data file: {@code school.data}, else the default path, else the class path resource */
    static String loadData() throws IOException {
        File f = new File(System.getProperty("school.data", DEFAULT_DATA));
        if (f.isFile()) {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = SchoolServer.class.getResourceAsStream("school-data.json")) {
            if (in == null) {
                throw new IOException("school data file not found: " + f.getAbsolutePath());
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Binds to 127.0.0.1 on the port (0 = any free port) and starts serving */
    public synchronized void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.start();
        // head images, public-account article pages and documents of the data file are this server's own files: their
        // links get its address
        for (JSONObject u : store.table("users")) {
            if (AccountEndpoints.str(u, "avatarUrl").startsWith(FileEndpoints.FILES + "/")) {
                u.put("avatarUrl", baseUrl() + u.getString("avatarUrl"));
            }
        }
        for (JSONObject m : store.table("publicMsgs")) {
            if (AccountEndpoints.str(m, "contentUrl").startsWith(FileEndpoints.FILES + "/")) {
                m.put("contentUrl", baseUrl() + m.getString("contentUrl"));
            }
        }
        for (JSONObject d : store.table("documents")) {
            if (AccountEndpoints.str(d, "url").startsWith(FileEndpoints.FILES + "/")) {
                d.put("url", baseUrl() + d.getString("url"));
            }
        }
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the value of website_config.etoh_url and of the login reply's oaApiDomain */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Store store() {
        return store;
    }

    /** The map from path to handler (a test or a feature may add to it) */
    public Map<String, Endpoint> routes() {
        return routes;
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Call call = new Call(this, ex);
            Endpoint e = routes.get(call.path());
            if (e == null && call.path().startsWith(FileEndpoints.FILES + "/")) {
                e = routes.get(FileEndpoints.FILES);
            }
            if (e == null && call.path().startsWith(FileEndpoints.UPYUN + "/")) {
                e = routes.get(FileEndpoints.UPYUN);
            }
            if (e == null) {
                send(ex, 404, "application/json;charset=UTF-8", json(fail("no such endpoint: " + call.path())));
                return;
            }
            Object reply = e.handle(call);
            if (reply instanceof Store.StoredFile) {
                Store.StoredFile f = (Store.StoredFile) reply;
                send(ex, 200, f.contentType, f.bytes);
            } else if (reply == null) {
                send(ex, 404, "application/json;charset=UTF-8", json(fail("not found")));
            } else {
                send(ex, 200, "application/json;charset=UTF-8", json(reply));
            }
        } catch (Exception err) {
            send(ex, 500, "application/json;charset=UTF-8", json(fail("server error: " + err)));
        } finally {
            ex.close();
        }
    }

    private static byte[] json(Object o) {
        return JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---- reply helpers ----

    /** {@code {"success":"1","message":""}} */
    public static JSONObject ok() {
        return ok("");
    }

    public static JSONObject ok(String message) {
        JSONObject o = new JSONObject(true);
        o.put("success", "1");
        o.put("message", message);
        return o;
    }

    /** {@code {"success":"1","message":"",key:value}} */
    public static JSONObject okWith(String key, Object value) {
        JSONObject o = ok();
        o.put(key, value);
        return o;
    }

    /** {@code {"success":"0","message":message}} */
    public static JSONObject fail(String message) {
        JSONObject o = new JSONObject(true);
        o.put("success", "0");
        o.put("message", message);
        return o;
    }

    /** The modules' success: {@code {"status":1000,"msg":"ok","data":data}} */
    public static JSONObject moduleOk(Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", 1000);
        o.put("msg", "ok");
        o.put("data", data);
        return o;
    }

    /** The modules' failure: {@code {"status":status,"msg":msg}} */
    public static JSONObject moduleFail(int status, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        return o;
    }
}
