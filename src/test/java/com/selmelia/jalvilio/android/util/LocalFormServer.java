/*
 * Runs an HttpServer on a free loopback port as a JUnit rule, starting it in before and stopping
 * it in after. One context at "/" handles every path. It decodes each request body as a form into
 * received and answers 200 with the current reply. Tests set reply before the request and read
 * received after it. Both fields are volatile because the handler runs on a server thread while
 * the test reads on its own thread.
 */
package com.selmelia.jalvilio.android.util;

import com.sun.net.httpserver.HttpServer;

import org.junit.rules.ExternalResource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A form-POST server on 127.0.0.1 for the tests (a rule: started before each test, stopped after
 * it): keeps the last form it received and answers every request with the reply set last.
 */
class LocalFormServer extends ExternalResource {

    private HttpServer server;
    /**
     * Replaced as a whole on each request and null until the first one arrives, so it holds only
     * the last form.
     */
    volatile Map<String, String> received;
    /**
     * Left at "", a response is sent with an empty body.
     */
    volatile String reply = "";

    @Override
    protected void before() throws IOException {
        // Port 0 lets the system pick a free port, which url reads back later.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received = parseForm(readAll(exchange.getRequestBody()));
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count, not the character count. For example, a
            // five-character Chinese message is 15 bytes.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    String url(String path) {
        // An empty path gives the bare base URL, which LoginReplyTest uses.
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    protected void after() {
        // Stops at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until the stream ends, gathering the bytes before decoding them as UTF-8 in one
        // go.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * "userId=u1&osType=android" becomes {userId=u1, osType=android}. Names and values are
     * URL-decoded, a repeated name keeps its last value, and the empty piece from an empty body is
     * skipped.
     */
    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }
}
