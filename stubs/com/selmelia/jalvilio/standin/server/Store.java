/* Stand-in for the school's HTTP backend ("etoh"): its in-memory store, seeded from school-data.json. */
package com.selmelia.jalvilio.standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Tables of JSON rows (one table per top-level array of the data file: users, schools, classes, classMembers,
 * friends, remarks, groups, circles, posts, notices, homework, exams, scores, documents, apps ...), plus the
 * server's own state: login tickets, image codes, codes sent by SMS or mail, push bindings and uploaded files (and
 * the files the data file's {@code seedFiles} describe, made by {@link SeedFiles}).
 * <p>
 * A user row keeps no plain password: the data file's {@code password} is replaced by {@code pwdHash} =
 * MD5(MD5(password) + password), the form in which the app sends a reset password.
 * All methods are synchronized; the rows returned are the live rows (handlers change them under {@code synchronized (store)}).
 */
public class Store {

    /** A code sent to a phone (SMS) or a mail address */
    public static final class SentCode {
        public final String to;
        public final String code;
        /** For SMS the app's type: 0 find password, 1 register, 2 change phone, 3 quick login; "mail" for mail */
        public final String type;
        public final long time;

        SentCode(String to, String code, String type, long time) {
            this.to = to;
            this.code = code;
            this.type = type;
            this.time = time;
        }
    }

    /** An uploaded file, served back at {@code /files/<key>} */
    public static final class StoredFile {
        public final String name;
        public final String contentType;
        public final byte[] bytes;
        public final String ownerId;

        StoredFile(String name, String contentType, byte[] bytes, String ownerId) {
            this.name = name;
            this.contentType = contentType;
            this.bytes = bytes;
            this.ownerId = ownerId;
        }
    }

    /** Told of each row added to a table, or changed where a handler says so (the IM server pushes notices from it) */
    public interface ChangeListener {
        void changed(String table, JSONObject row);
    }

    /** How long a code, or a phone proved by a code, stays valid */
    static final long CODE_TTL_MS = 30L * 60 * 1000;

    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
    private final Map<String, String> tickets = new LinkedHashMap<String, String>();
    private final Map<String, String> imageCodes = new LinkedHashMap<String, String>();
    private final List<SentCode> outbox = new ArrayList<SentCode>();
    private final Map<String, Long> provedPhones = new LinkedHashMap<String, Long>();
    private final Map<String, StoredFile> files = new LinkedHashMap<String, StoredFile>();
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1000;
    private int nextSequence = 100000;

    /** Loads every top-level array of the data file as a table */
    public Store(String json) {
        JSONObject root = JSON.parseObject(json);
        for (String name : root.keySet()) {
            JSONArray rows = root.getJSONArray(name);
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (int i = 0; i < rows.size(); i++) {
                list.add(rows.getJSONObject(i));
            }
            tables.put(name, list);
        }
        for (JSONObject u : table("users")) {
            String plain = (String) u.remove("password");
            u.put("pwdHash", plain == null ? "" : Crypto.passwordHash(plain));
            nextSequence = Math.max(nextSequence, u.getIntValue("sequence") + 1);
        }
        for (JSONObject f : table("seedFiles")) {
            files.put(f.getString("key"), SeedFiles.make(f));
        }
    }

    // ---- tables ----

    /** The live list of a table (created empty when absent) */
    public synchronized List<JSONObject> table(String name) {
        List<JSONObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JSONObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** Rows whose field equals value (compared as text, so 1 and "1" match) */
    public synchronized List<JSONObject> where(String table, String field, Object value) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : table(table)) {
            if (same(row.get(field), value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** The first row whose field equals value, or null */
    public synchronized JSONObject first(String table, String field, Object value) {
        for (JSONObject row : table(table)) {
            if (same(row.get(field), value)) {
                return row;
            }
        }
        return null;
    }

    /** Adds a row, giving it an {@code id} when it has none; returns the row */
    public synchronized JSONObject insert(String table, JSONObject row) {
        if (row.get("id") == null) {
            row.put("id", newId());
        }
        table(table).add(row);
        changed(table, row);
        return row;
    }

    public synchronized void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    /** Tells the listeners that a row of the table was added or changed */
    public synchronized void changed(String table, JSONObject row) {
        for (ChangeListener l : listeners) {
            l.changed(table, row);
        }
    }

    /** Removes the rows whose field equals value; returns how many */
    public synchronized int remove(String table, String field, Object value) {
        int n = 0;
        for (java.util.Iterator<JSONObject> it = table(table).iterator(); it.hasNext(); ) {
            if (same(it.next().get(field), value)) {
                it.remove();
                n++;
            }
        }
        return n;
    }

    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** The rows sorted newest first by their time field (a new list) */
    static List<JSONObject> newestFirst(List<JSONObject> rows, String timeField) {
        List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
        sorted.sort(Comparator.comparingLong((JSONObject r) -> r.getLongValue(timeField)).reversed());
        return sorted;
    }

    static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Objects.equals(String.valueOf(a), String.valueOf(b));
    }

    // ---- users ----

    public synchronized JSONObject userById(String userId) {
        return first("users", "userId", userId);
    }

    /** Users a login name stands for: the account number (sequence), the user name, the phone or the mail address */
    public synchronized List<JSONObject> usersByLoginName(String name) {
        List<JSONObject> out = new ArrayList<JSONObject>();
        if (name == null || name.isEmpty()) {
            return out;
        }
        for (JSONObject u : table("users")) {
            if (same(u.get("sequence"), name) || same(u.get("userName"), name) || same(u.get("mobile"), name)
                    || same(u.get("email"), name)) {
                out.add(u);
            }
        }
        return out;
    }

    /** A new account number */
    public synchronized int newSequence() {
        return nextSequence++;
    }

    // ---- tickets ----

    /** Opens a session for the user; the ticket is also the modules' access token */
    public synchronized String openTicket(String userId) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, userId);
        return ticket;
    }

    /** The user of a ticket, or null */
    public synchronized JSONObject userByTicket(String ticket) {
        if (ticket == null) {
            return null;
        }
        String userId = tickets.get(ticket);
        return userId == null ? null : userById(userId);
    }

    // ---- codes ----

    /** A new four-character image code under the given id (a new id when empty); returns the id */
    public synchronized String newImageCode(String verifyCodeId) {
        String id = verifyCodeId == null || verifyCodeId.isEmpty() ? UUID.randomUUID().toString() : verifyCodeId;
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            sb.append(letters.charAt(random.nextInt(letters.length())));
        }
        imageCodes.put(id, sb.toString());
        // the log shows what the image in the app shows
        System.out.println("image code " + sb + " (verifyCodeId " + id + ")");
        return id;
    }

    /** The image code under an id, or null */
    public synchronized String imageCode(String verifyCodeId) {
        return verifyCodeId == null ? null : imageCodes.get(verifyCodeId);
    }

    /** Checks an image code (any letter case) and uses it up when it matches */
    public synchronized boolean useImageCode(String verifyCodeId, String value) {
        String code = imageCode(verifyCodeId);
        if (code == null || value == null || !code.equalsIgnoreCase(value.trim())) {
            return false;
        }
        imageCodes.remove(verifyCodeId);
        return true;
    }

    /** Records a new six-digit code as sent to a phone or mail address; returns it */
    public synchronized String sendCode(String to, String type) {
        String code = String.format("%06d", random.nextInt(1000000));
        outbox.add(new SentCode(to, code, type, System.currentTimeMillis()));
        // the log stands in for the SMS gateway or mail server that delivers the code
        System.out.println(("mail".equals(type) ? "mail" : "SMS") + " to " + to + ": code " + code);
        return code;
    }

    /** The last code sent to a phone or mail address, or null (what a test reads instead of an SMS or mail) */
    public synchronized String lastCode(String to) {
        SentCode c = lastSent(to);
        return c == null ? null : c.code;
    }

    public synchronized SentCode lastSent(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            if (outbox.get(i).to.equals(to)) {
                return outbox.get(i);
            }
        }
        return null;
    }

    /** Everything sent so far, oldest first */
    public synchronized List<SentCode> outbox() {
        return Collections.unmodifiableList(new ArrayList<SentCode>(outbox));
    }

    /**
     * Checks the code last sent to a phone or mail address (within {@link #CODE_TTL_MS}); a match uses it up and
     * marks the address as proved (for a following password reset)
     */
    public synchronized boolean useCode(String to, String code) {
        SentCode c = lastSent(to);
        if (c == null || code == null || !c.code.equals(code.trim())
                || System.currentTimeMillis() - c.time > CODE_TTL_MS) {
            return false;
        }
        outbox.remove(c);
        provedPhones.put(to, System.currentTimeMillis());
        return true;
    }

    /** Whether a code sent to this address was checked within {@link #CODE_TTL_MS}; uses the proof up */
    public synchronized boolean useProof(String to) {
        Long t = provedPhones.remove(to);
        return t != null && System.currentTimeMillis() - t <= CODE_TTL_MS;
    }

    // ---- files ----

    public synchronized String putFile(String folder, String name, String contentType, byte[] bytes, String ownerId) {
        String safe = name == null ? "file" : name.replaceAll("[^A-Za-z0-9._-]", "_");
        String key = folder + "/" + UUID.randomUUID().toString().replace("-", "") + "/" + safe;
        files.put(key, new StoredFile(safe, contentType, bytes, ownerId));
        return key;
    }

    public synchronized StoredFile file(String key) {
        return files.get(key);
    }
}
