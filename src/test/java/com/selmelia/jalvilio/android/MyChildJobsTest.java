package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.WebsiteConfig;
import com.selmelia.jalvilio.android.model.LoginModel;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * My-children jobs of a parent (wangjiazhang): bind an existing child account, create a child account, change
 * the relationship to a child; signed in through the app's login model against the stand-in school server, on the
 * screens "my children" opens, with the intents those callers send; checked in the server's store. The school
 * manages its children in the app (mapType 100), which shows the add and edit entries. The tests wait (skip)
 * until those screens are in the build.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChildJobsTest extends JobsTestBase {

    private static final String PARENT = "a0000000000000000000000000001004";
    private static final String XIAOMING = "a0000000000000000000000000001005";
    /** 李小华, account number 200007, bound to another parent only */
    private static final String XIAOHUA = "a0000000000000000000000000001007";

    private SchoolServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[] { "MyChildListActivity", "MyChildInfoActivity", "MyChildToAddActivity",
                "MyChildToBindActivity", "MyChildToCreateChildActivity", "MyChildRelationshipChoseActivity" }) {
            assumeTrue(name + " is not in the build yet", exists(APP + "activity.mychild." + name));
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        server = SchoolServer.start(0);
        server.store().first("schools", "id", "s1").put("mapType", 100);
        login("wangjiazhang", "parent123");
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void parentBindsAnExistingChildAccountAndTheListShowsIt() throws Exception {
        Activity list = launch("activity.mychild.MyChildListActivity", new Intent());
        until(() -> hasText(root(list), "王小明"), 5000, "the children are not listed");
        Activity toAdd = open(list, "addChildBtnArea", "activity.mychild.MyChildToAddActivity");
        Activity bind = open(toAdd, "bindChildBtn", "activity.mychild.MyChildToBindActivity");
        type(bind, "childAccountEt", "200007");
        type(bind, "childPasswordEt", "stu123");
        chooseRelation(bind, "其他亲人");
        assertEquals("其他亲人", ((TextView) view(root(bind), "relationTv")).getText().toString());
        tap(bind, "rightBtn2");
        until(() -> parent().getJSONArray("childIds").contains(XIAOHUA), 5000, "the child was not bound");
        assertEquals("99", parent().getJSONObject("childRelations").getString(XIAOHUA));
        until(() -> hasText(root(list), "李小华"), 5000, "the list did not refresh");
    }

    @Test
    public void parentCreatesAChildAccountWithAValidPassword() throws Exception {
        Activity create = launch("activity.mychild.MyChildToCreateChildActivity", new Intent());
        type(create, "childNameEt", "王小刚");
        type(create, "childPasswordEt", "abc");
        chooseRelation(create, "父亲");
        tap(create, "rightBtn2");
        assertEquals("密码长度应为6-16字符", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().first("users", "realName", "王小刚"));
        // past the done button's double-click guard
        idle(1100);

        type(create, "childPasswordEt", "kid12345");
        tap(create, "rightBtn2");
        until(() -> server.store().first("users", "realName", "王小刚") != null, 5000, "the child was not created");
        JSONObject child = server.store().first("users", "realName", "王小刚");
        assertEquals(1, child.getIntValue("ownerType"));
        assertTrue(child.getString("userId").matches("[0-9a-f]{32}"));
        assertTrue(parent().getJSONArray("childIds").contains(child.getString("userId")));
        assertEquals("51", parent().getJSONObject("childRelations").getString(child.getString("userId")));
    }

    @Test
    public void parentChangesTheRelationshipOnTheChildsPage() throws Exception {
        Activity info = launch("activity.mychild.MyChildInfoActivity",
                new Intent().putExtra("child_id", XIAOMING).putExtra("child_name", "王小明"));
        until(() -> hasText(root(info), "父亲"), 5000, "the relationship is not shown");
        chooseRelation(info, "祖父", "subjectArea");
        until(() -> "61".equals(parent().getJSONObject("childRelations").getString(XIAOMING)), 5000,
                "the relationship was not changed");
        assertEquals("祖父", ((TextView) view(root(info), "relationTv")).getText().toString());
    }

    // ---- helpers ----

    private JSONObject parent() {
        return server.store().userById(PARENT);
    }

    private void chooseRelation(Activity from, String relation) throws Exception {
        chooseRelation(from, relation, "relationArea");
    }

    /** Opens the relationship list, taps the relation, and hands the list's result back to the caller */
    private void chooseRelation(Activity from, String relation, String areaId) throws Exception {
        tap(from, areaId);
        Intent request = next("activity.mychild.MyChildRelationshipChoseActivity", 5000);
        Activity chose = follow(request);
        assertTrue(relation + " is not listed", clickInList(root(chose), relation, "itemLayout"));
        until(chose::isFinishing, 5000, "the relationship list did not close");
        shadowOf(from).receiveResult(request, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
        idle(100);
    }

    /** Signs in through the app's login model, with the school site at this test's server */
    private void login(String user, String password) throws Exception {
        WebsiteConfig site = new WebsiteConfig();
        site.setEtohUrl(server.baseUrl());
        Results signedIn = new LoginModel(app, site, new LoginUser(user, password), false, true,
                new Handler(Looper.getMainLooper())).login();
        assertTrue("not signed in: " + signedIn.getMessage(), signedIn.isSuccess());
    }

    /** Taps a view and starts the screen it opens */
    private Activity open(Activity from, String idName, String screen) throws Exception {
        tap(from, idName);
        return follow(next(screen, 5000));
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
