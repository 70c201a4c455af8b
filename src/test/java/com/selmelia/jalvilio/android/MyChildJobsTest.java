/*
 * Drives a signed-in parent through the child-management screens under Robolectric and checks each
 * outcome in the server's store, not only on screen. Each test launches or follows a screen, types
 * into its fields, taps the done button rightBtn2, and polls with until, because saving waits on
 * server replies. Screens that pick a relation or edit a name return a result, so the test hands
 * the finished screen's result back to its caller with receiveResult. The parent's stored record
 * holds childIds and a childRelations map from child id to relation code.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * My-children jobs of a parent (wangjiazhang): bind an existing child account, create a child account, change
 * the relationship to a child, rename a child and change its password; signed in through the login screen against the stand-in school server, on the
 * screens "my children" opens, with the intents those callers send; checked in the server's store. The school
 * manages its children in the app (mapType 100), which shows the add and edit entries.
 */
@RunWith(RobolectricTestRunner.class)
public class MyChildJobsTest extends JobsTestBase {

    /**
     * User ids in the server's store: PARENT is the signed-in account whose record parent() reads,
     * and XIAOMING is a child already bound to it and shown as 王小明.
     */
    private static final String PARENT = "a0000000000000000000000000001004";
    private static final String XIAOMING = "a0000000000000000000000000001005";
    /** 李小华, account number 200007, bound to another parent only */
    private static final String XIAOHUA = "a0000000000000000000000000001007";

    /**
     * Every test signs in first but does not follow the screen signInAs returns, so each test
     * launches the screen it needs directly.
     */
    @Before
    public void setUp() throws Exception {
        grantScreenPermissions();
        startSchoolServer();
        signInAs("wangjiazhang", "parent123");
    }

    @Test
    public void parentBindsAnExistingChildAccountAndTheListShowsIt() throws Exception {
        // The list screen is kept open so that, after the bind, the test can check that it
        // refreshes without being launched again.
        Activity list = launch("activity.mychild.MyChildListActivity", new Intent());
        until(() -> hasText(rootOf(list), "王小明"), 5000, "the children are not listed");
        Activity toAdd = tapToOpen(list, "addChildBtnArea", "activity.mychild.MyChildToAddActivity");
        Activity bind = tapToOpen(toAdd, "bindChildBtn", "activity.mychild.MyChildToBindActivity");
        typeInto(bind, "childAccountEt", "200007");
        typeInto(bind, "childPasswordEt", "stu123");
        chooseRelation(bind, "其他亲人");
        // relationTv must show the chosen relation once the picker's result has been handed back,
        // before anything is sent to the server.
        assertEquals("其他亲人", ((TextView) view(rootOf(bind), "relationTv")).getText().toString());
        tapView(bind, "rightBtn2");
        // The bind is checked in the store: childIds gains the child's id, and childRelations maps
        // that id to the code stored for the chosen relation.
        until(() -> parent().getJSONArray("childIds").contains(XIAOHUA), 5000, "the child was not bound");
        assertEquals("99", parent().getJSONObject("childRelations").getString(XIAOHUA));
        until(() -> hasText(rootOf(list), "李小华"), 5000, "the list did not refresh");
    }

    @Test
    public void parentCreatesAChildAccountWithAValidPassword() throws Exception {
        Activity create = launch("activity.mychild.MyChildToCreateChildActivity", new Intent());
        typeInto(create, "childNameEt", "王小刚");
        typeInto(create, "childPasswordEt", "abc");
        chooseRelation(create, "父亲");
        tapView(create, "rightBtn2");
        // The three-character "abc" is below the 6 to 16 character range, so the screen shows only
        // the toast and no user with that name is created.
        assertEquals("密码长度应为6-16字符", ShadowToast.getTextOfLatestToast());
        assertNull(server.store().first("users", "realName", "王小刚"));
        // past the done button's double-click guard
        idle(1100);

        // Only the password is typed again; the name and the relation stay as they were set on the
        // first attempt.
        typeInto(create, "childPasswordEt", "kid12345");
        tapView(create, "rightBtn2");
        until(() -> server.store().first("users", "realName", "王小刚") != null, 5000, "the child was not created");
        JSONObject child = server.store().first("users", "realName", "王小刚");
        // The created child gets ownerType 1 and a user id of 32 lowercase hex digits, and that id
        // is added to the parent's childIds with a relation code.
        assertEquals(1, child.getIntValue("ownerType"));
        assertTrue(child.getString("userId").matches("[0-9a-f]{32}"));
        assertTrue(parent().getJSONArray("childIds").contains(child.getString("userId")));
        assertEquals("51", parent().getJSONObject("childRelations").getString(child.getString("userId")));
    }

    @Test
    public void parentChangesTheRelationshipOnTheChildsPage() throws Exception {
        Activity info = launch("activity.mychild.MyChildInfoActivity",
                new Intent().putExtra("child_id", XIAOMING).putExtra("child_name", "王小明"));
        until(() -> hasText(rootOf(info), "父亲"), 5000, "the relationship is not shown");
        // On the info page the relation row has the id subjectArea, not the relationArea that the
        // bind and create screens use.
        chooseRelation(info, "祖父", "subjectArea");
        until(() -> "61".equals(parent().getJSONObject("childRelations").getString(XIAOMING)), 5000,
                "the relationship was not changed");
        assertEquals("祖父", ((TextView) view(rootOf(info), "relationTv")).getText().toString());
    }

    @Test
    public void parentRenamesTheChildAndChangesItsPassword() throws Exception {
        Activity info = launch("activity.mychild.MyChildInfoActivity",
                new Intent().putExtra("child_id", XIAOMING).putExtra("child_name", "王小明"));
        until(() -> hasText(rootOf(info), "父亲"), 5000, "the child is not shown");
        tapView(info, "childNameArea");
        Intent request = nextStarted("activity.mychild.MyChildModifyChildNameActivity", 5000);
        Activity name = follow(request);
        typeInto(name, "nameEt", "王晓明");
        tapView(name, "rightBtn2");
        until(() -> "王晓明".equals(server.store().userById(XIAOMING).getString("realName")), 5000,
                "the child was not renamed");
        until(name::isFinishing, 5000, "the name screen stays open");
        // The rename screen's result is passed back by hand so that the info screen's childNameTv
        // shows the new name.
        shadowOf(info).receiveResult(request, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        idle(100);
        assertEquals("王晓明", ((TextView) view(rootOf(info), "childNameTv")).getText().toString());

        Activity pwd = tapToOpen(info, "pwdArea", "activity.mychild.MyChildModifyChildPasswordActivity");
        // The password is compared through its stored hash. String.valueOf turns a missing old
        // hash into "null", so the comparison does not fail on null.
        String oldHash = server.store().userById(XIAOMING).getString("pwdHash");
        typeInto(pwd, "passwordEt", "kid54321");
        tapView(pwd, "rightBtn2");
        until(pwd::isFinishing, 5000, "the password screen stays open");
        assertTrue("the password was not changed",
                !String.valueOf(oldHash).equals(server.store().userById(XIAOMING).getString("pwdHash")));
        // Signing in as the child with the new password confirms that the server now accepts it.
        signInAs("wangxiaoming", "kid54321");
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
        tapView(from, areaId);
        Intent request = nextStarted("activity.mychild.MyChildRelationshipChoseActivity", 5000);
        Activity chose = follow(request);
        // The relation is found by its text and tapped through the itemLayout of its row; the
        // assertion fails if no row shows that text.
        assertTrue(relation + " is not listed", clickInList(rootOf(chose), relation, "itemLayout"));
        until(chose::isFinishing, 5000, "the relationship list did not close");
        shadowOf(from).receiveResult(request, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());
        idle(100);
    }
}
