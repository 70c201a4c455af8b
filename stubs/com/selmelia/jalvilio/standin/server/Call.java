/* Stand-in for the school's HTTP backend ("etoh"): one request, with its form, query and multipart parameters. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A request as the handlers see it: the path, the parameters of the query string and of the body (form
 * url-encoded or multipart; body values win; with storeType 1 the cloud store's paths in pics and sounds are their
 * addresses), the uploaded file parts, and the store.
 */
public final class Call {

    /** One file part of a multipart body */
    public static final class Part {
        public final String field;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        Part(String field, String fileName, String contentType, byte[] bytes) {
            this.field = field;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    final String method;
    final String path;
    final Map<String, String> params = new LinkedHashMap<String, String>();
    final List<Part> files = new ArrayList<Part>();
    final SchoolServer server;
    /** The session ticket the app's HttpUtils also sends as a "ticket" header (for forms that fill the ticket field otherwise) */
    final String ticketHeader;

    Call(SchoolServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.ticketHeader = ex.getRequestHeaders().getFirst("ticket");
        this.method = ex.getRequestMethod();
        this.path = ex.getRequestURI().getPath();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            parseMultipart(body, boundary(type));
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
        // storeType 1: the pictures and sounds were put in the cloud store and are named by their paths there; a post
        // keeps the addresses the store's files are read at
        if ("1".equals(text("storeType"))) {
            params.computeIfPresent("pics", (k, v) -> FileEndpoints.cloudUrls(baseUrl(), v));
            params.computeIfPresent("sounds", (k, v) -> FileEndpoints.cloudUrls(baseUrl(), v));
        }
    }

    public String path() {
        return path;
    }

    public String method() {
        return method;
    }

    public Store store() {
        return server.store();
    }

    /** This server's base URL, e.g. http://127.0.0.1:8780 */
    public String baseUrl() {
        return server.baseUrl();
    }

    /** A parameter, or null */
    public String param(String name) {
        return params.get(name);
    }

    /** A parameter, or "" */
    public String text(String name) {
        String v = params.get(name);
        return v == null ? "" : v.trim();
    }

    /** An integer parameter, or the default when absent or not a number */
    public int intParam(String name, int dflt) {
        try {
            return Integer.parseInt(text(name));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    public Map<String, String> params() {
        return params;
    }

    public List<Part> files() {
        return files;
    }

    /** The user of the {@code ticket} (or the modules' {@code access-token}) parameter, or null */
    public JSONObject user() {
        JSONObject u = store().userByTicket(param("ticket"));
        if (u == null) {
            u = store().userByTicket(ticketHeader);
        }
        return u != null ? u : store().userByTicket(param("access-token"));
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(decode(k), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String boundary(String contentType) {
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    /** Splits a multipart/form-data body into text parameters and file parts */
    private void parseMultipart(byte[] body, String boundary) {
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int end = next - 2; // CRLF before the next delimiter
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < end) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
                System.arraycopy(body, headEnd + 4, content, 0, content.length);
                addPart(head, content);
            }
            pos = next;
        }
    }

    private void addPart(String head, byte[] content) {
        String field = null;
        String fileName = null;
        String type = "application/octet-stream";
        for (String line : head.split("\r\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                field = attr(line, "name");
                fileName = attr(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring("content-type:".length()).trim();
            }
        }
        if (field == null) {
            return;
        }
        if (fileName != null) {
            files.add(new Part(field, fileName, type, content));
        } else {
            params.put(field, new String(content, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String line, String name) {
        String key = name + "=\"";
        int i = line.indexOf("; " + key);
        if (i < 0) {
            return null;
        }
        int from = i + 2 + key.length();
        int to = line.indexOf('"', from);
        return to < 0 ? null : line.substring(from, to);
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
