/*
 * Builds a BaseHttpTask by class name via reflection and runs it against a LocalFormServer rule.
 * Each test sets the server's reply and calls run, which registers data, success and fail
 * callbacks, executes the task with ticket, URL and form, and then idles the main looper until a
 * callback fills delivered. Assertions then check both the Results and the form the server
 * received.
 */
package com.selmelia.jalvilio.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

/**
 * BaseHttpTask (first commit) against a local HTTP server on 127.0.0.1: the form it posts, the
 * success and failure replies, a dead server, and the OA encoding both ways. BaseHttpTask is
 * reached by reflection, so the test is skipped until it is in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseHttpTaskTest {

    /**
     * Loaded with Class.forName, so a rename of the task class has to be made here too.
     */
    private static final String TASK = "com.selmelia.jalvilio.android.asynctask.BaseHttpTask";

    /**
     * The rule starts a new server on a free port before each test and stops it afterwards.
     */
    @Rule
    public final LocalFormServer server = new LocalFormServer();
    /**
     * Set by the success or fail callback on the main looper; run polls it. JUnit builds a new
     * instance for each test, so it starts null every time.
     */
    private Results delivered;

    @Test
    public void successReplyGoesThroughTheDataCallbackWithTicketAndWithoutEmptyFields() throws Exception {
        // count 3 reaches getObject through the data callback in run.
        server.reply = "{\"success\":\"1\",\"message\":\"ok\",\"count\":3}";
        Map<String, String> form = new HashMap<>();
        form.put("userId", "u1");
        form.put("words", "");

        run(newTask(false), server.url("/group/list.htm"), form);

        assertTrue(delivered.isSuccess());
        assertEquals("ok", delivered.getMessage());
        assertEquals(3, delivered.getObject());
        assertEquals("t-1", server.received.get("ticket"));
        assertEquals("u1", server.received.get("userId"));
        // The empty-valued field must not be posted at all. The ticket comes from the first
        // Params, and osType is added by the task.
        assertFalse(server.received.containsKey("words"));
        assertEquals("android", server.received.get("osType"));
    }

    @Test
    public void rejectedReplyKeepsTheServerMessageAndRawBody() throws Exception {
        // A reply with success "0" must be neither a success nor a failure. It keeps the server's
        // message, and the whole raw body becomes the object.
        server.reply = "{\"success\":\"0\",\"message\":\"班级不存在\"}";

        run(newTask(false), server.url("/group/list.htm"), new HashMap<>());

        assertFalse(delivered.isSuccess());
        assertFalse(delivered.isFailure());
        assertEquals("班级不存在", delivered.getMessage());
        assertEquals(server.reply, delivered.getObject());
    }

    @Test
    public void deadServerIsReportedAsFailure() throws Exception {
        int port;
        // A free port is bound and closed again, so nothing listens on it when the task connects.
        try (ServerSocket free = new ServerSocket(0, 0, java.net.InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }

        run(newTask(false), "http://127.0.0.1:" + port + "/user/x.htm", new HashMap<>());

        assertFalse(delivered.isSuccess());
        // An unreachable server is reported through isFailure, not through a rejected reply.
        assertTrue(delivered.isFailure());
    }

    @Test
    public void oaRequestAndReplyAreEncoded() throws Exception {
        // The reply arrives encoded; result_status "1" must count as success, and n 7 comes back
        // through the data callback.
        server.reply = RemoteCallUtils.encode("{\"result_status\":\"1\",\"result_str\":\"\",\"n\":7}");
        Map<String, String> form = new HashMap<>();
        form.put("taskId", "k9");

        run(newTask(true), server.url("/remote/openapi/office/x"), form);

        assertTrue(delivered.isSuccess());
        assertEquals(7, delivered.getObject());
        // The whole request arrives as a single form field, remoteParam, whose decoded JSON holds
        // the form and the ticket under params.
        assertEquals(1, server.received.size());
        JSONObject sent = JSON.parseObject(RemoteCallUtils.decode(server.received.get("remoteParam")));
        assertEquals("k9", sent.getJSONObject("params").getString("taskId"));
        assertEquals("t-1", sent.getJSONObject("params").getString("ticket"));
    }

    // ---------------------------------------------------------------- helpers



    private Object newTask(boolean oa) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The constructor takes a Context and two booleans; the second boolean selects the encoded
        // request and reply.
        return Class.forName(TASK).getConstructor(Context.class, boolean.class, boolean.class)
                .newInstance(context, false, oa);
    }

    private void run(Object task, String url, Map<String, String> form) throws Exception {
        Class<?> type = task.getClass();
        type.getMethod("setAsyncTaskDataCallback", AsyncTaskDataCallback.class)
                .invoke(task, (AsyncTaskDataCallback) json -> json.getInteger(json.containsKey("n") ? "n" : "count"));
        type.getMethod("setAsyncTaskSuccessCallback", AsyncTaskSuccessCallback.class)
                .invoke(task, (AsyncTaskSuccessCallback) result -> delivered = result);
        type.getMethod("setAsyncTaskFailCallback", AsyncTaskFailCallback.class)
                .invoke(task, (AsyncTaskFailCallback) result -> delivered = result);
        // The order is ticket, then URL, then form, and the assertions depend on it.
        Params[] params = {new Params("t-1"), new Params(url), new Params(form)};
        // The cast makes reflection pass the array as the single varargs argument. Uncast, the
        // Params[] would be spread into three arguments.
        type.getMethod("execute", Params[].class).invoke(task, (Object) params);
        // Waits up to 10 s, idling the main looper so callbacks posted there run, and sleeping so
        // the task's background work can proceed.
        long end = System.currentTimeMillis() + 10000;
        while (delivered == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull("no result delivered on the main looper", delivered);
    }


}
