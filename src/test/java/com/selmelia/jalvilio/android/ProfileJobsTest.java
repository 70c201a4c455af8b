package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Profile jobs: signed in through the login screen against the stand-in school server, the user's own profile
 * page opens the modify screen with the intent it sends; checked in the server's store and on the profile page.
 * The test waits (skips) until those screens are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends JobsTestBase {

    private static final String TEACHER = "a0000000000000000000000000001001";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[] { "LoginActivity", "ProfileActivity", "SubContentActivity" }) {
            assumeTrue(name + " is not in the build yet", exists(APP + "activity." + name));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        server = SchoolServer.start(8780);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void teacherChangesHerNameFromTheProfile() throws Exception {
        login("zhanglaoshi", "teach123");
        Activity profile = launch("activity.ProfileActivity", new Intent());
        assertTrue("the name is not shown", hasText(root(profile), "张老师"));

        tap(profile, "profileNameLayout");
        Intent sent = next("activity.SubContentActivity", 5000);
        Activity modify = follow(sent);
        type(modify, "contentEditText", "张红");
        tap(modify, "rightBtn2");
        JSONObject user = server.store().userById(TEACHER);
        until(() -> "张红".equals(user.getString("realName")), 5000, "the name was not changed");
        assertEquals("张红", user.getString("nickName"));

        until(modify::isFinishing, 5000, "the modify screen did not close");
        shadowOf(profile).receiveResult(sent, Activity.RESULT_OK, modify.getIntent());
        idle(100);
        assertTrue("the new name is not shown", hasText(root(profile), "张红"));
    }

    @Test
    public void teacherChangesHerSexFromTheProfile() throws Exception {
        login("zhanglaoshi", "teach123");
        Activity profile = launch("activity.ProfileActivity", new Intent());
        tap(profile, "profileSexLayout");
        Intent sent = next("activity.SubContentActivity", 5000);
        Activity modify = follow(sent);
        assertTrue("the current sex is not checked", ((RadioButton) view(root(modify), "girl")).isChecked());
        tap(modify, "boy");
        tap(modify, "rightBtn2");
        JSONObject user = server.store().userById(TEACHER);
        until(() -> user.getIntValue("sex") == 1, 5000, "the sex was not changed");

        until(modify::isFinishing, 5000, "the modify screen did not close");
        shadowOf(profile).receiveResult(sent, Activity.RESULT_OK, modify.getIntent());
        idle(100);
        assertEquals("男", ((TextView) view(root(profile), "profileSexTv")).getText().toString());
    }

    // ---- helpers ----

    private void login(String user, String password) throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        type(login, "usernameEditText", user);
        type(login, "passwordEditText", password);
        tap(login, "loginBtn");
        next("tabfragment.MainActivity", 5000);
    }

    private static boolean exists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private Intent next(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null
                    && (APP + name).equals(intent.getComponent().getClassName())) {
                return intent;
            }
            idle(50);
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started, waiting for " + name);
    }

    private static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private void tap(Activity a, String idName) {
        view(root(a), idName).performClick();
        idle(100);
    }

    private void type(Activity a, String idName, String text) {
        EditText e = (EditText) view(root(a), idName);
        e.requestFocus();
        e.setText(text);
    }
}
