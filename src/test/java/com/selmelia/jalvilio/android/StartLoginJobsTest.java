package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

/**
 * The start and login jobs, run as a user runs them: from the app's own screens (found by class
 * and view id names, as the start driver does) against the stand-in school server on 127.0.0.1:8780,
 * the address the shipped region list gives. The tests wait (skip) until the start is in the build
 * and runs under AppApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest extends JobsTestBase {

    private static final String WEBSITE = "http://127.0.0.1:8780";

    private Object server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        server = Class.forName("com.selmelia.jalvilio.standin.server.SchoolServer")
                .getMethod("start", int.class).invoke(null, 8780);
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
    }

    @Test
    public void firstStartGoesThroughGatewayToLogin() throws Exception {
        launch("Main", new Intent());
        Activity gateway = follow(next("activity.GatewayActivity", 6000));
        tap(gateway, "gateway_LoginBtn");
        Intent login = next("activity.LoginActivity", 2000);
        assertEquals("false", login.getStringExtra("system.auto.login"));
    }

    @Test
    public void wrongPasswordShowsErrorRightOneOpensTabs() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "13800000001", "wrong-pwd");
        AlertDialog error = (AlertDialog) waitFor(AlertDialog.class.getName(), "", 5000);
        assertTrue(String.valueOf(shadowOf(error).getMessage()).contains("密码错误"));
        error.dismiss();

        idle(1100);
        signIn(login, "13800000001", "teach123");
        next("tabfragment.MainActivity", 5000);
    }

    @Test
    public void emptyAccountIsAskedForBeforeAnyRequest() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "", "teach123");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void chosenRegionIsKeptForTheNextLogin() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        tap(login, "regionArea");
        AlertDialog regions = (AlertDialog) waitFor(AlertDialog.class.getName(), "", 2000);
        assertEquals(2, regions.getListView().getAdapter().getCount());
        shadowOf(regions.getListView()).performItemClick(1);
        idle(100);

        Activity again = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        assertEquals("预发布地区", ((TextView) view(again.getWindow().getDecorView(), "regionName")).getText().toString());
    }

    @Test
    public void severalIdentitiesPickOne() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "13800000002", "li123456");
        Dialog chooser = waitFor(APP + "view.LoginDialog", "choiceArea", 5000);
        ListView list = (ListView) view(chooser.getWindow().getDecorView(), "choiceArea");
        assertEquals(2, list.getAdapter().getCount());

        list.getAdapter().getView(1, null, list).performClick();
        next("tabfragment.MainActivity", 5000);
    }

    @Test
    public void startAgainWithSavedLoginGoesStraightToTabs() throws Exception {
        launch("Main", new Intent());
        next("activity.GatewayActivity", 6000);
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "zhanglaoshi", "teach123");
        next("tabfragment.MainActivity", 5000);

        launch("Main", new Intent());
        Intent tabs = next("tabfragment.MainActivity", 6000);
        assertTrue(tabs.getBooleanExtra("is_sync_verify", false));
    }

    @Test
    public void signUpWithPhoneAndSmsCode() throws Exception {
        String phone = "13900000017";
        Activity signUp = launch("activity.SignUpActivity",
                new Intent().putExtra("website", WEBSITE).putExtra("userType", 2));
        type(signUp, "signup_teacher", phone);
        ((CheckBox) view(signUp.getWindow().getDecorView(), "checkBox1")).setChecked(true);
        tap(signUp, "btnNext");
        answerImageCode();

        Activity captcha = follow(next("activity.SignUpCaptchaActivity", 5000));
        type(captcha, "signup_captcha", store("lastCode", phone));
        tap(captcha, "btnNext");
        next("tabfragment.MainActivity", 8000);
    }

    @Test
    public void findAndResetPassword() throws Exception {
        String phone = "13800000004";
        Activity find = launch("activity.FindPwdActivity", new Intent().putExtra("website", WEBSITE));
        type(find, "accountEditText", phone);
        tap(find, "quHuiMMBtn");
        answerImageCode();

        Activity byPhone = follow(next("activity.FindPwdPhoneActivity", 5000));
        type(byPhone, "accountEditText", store("lastCode", phone));
        tap(byPhone, "quHuiMMBtn_Phone");

        Activity reset = follow(next("activity.FindPwdResetActivity", 5000));
        type(reset, "resetPwd", "newpass99");
        tap(reset, "confirmBtn");
        Activity login = follow(next("activity.LoginActivity", 5000));

        signIn(login, phone, "newpass99");
        next("tabfragment.MainActivity", 5000);
    }

    /** Types the image code the server made into the open image-code dialog and confirms it */
    private void answerImageCode() throws Exception {
        Dialog dialog = waitFor(Dialog.class.getName(), "okBtn", 5000);
        View root = dialog.getWindow().getDecorView();
        idle(500);
        Object store = server.getClass().getMethod("store").invoke(server);
        Field codes = store.getClass().getDeclaredField("imageCodes");
        codes.setAccessible(true);
        String code = null;
        for (Object value : ((Map<?, ?>) codes.get(store)).values()) {
            code = (String) value;
        }
        assertNotNull("no image code was asked for", code);
        ((EditText) view(root, "content")).setText(code);
        view(root, "okBtn").performClick();
    }

    private String store(String method, String arg) throws Exception {
        Object store = server.getClass().getMethod("store").invoke(server);
        return (String) store.getClass().getMethod(method, String.class).invoke(store, arg);
    }

    private void signIn(Activity login, String account, String password) {
        type(login, "usernameEditText", account);
        type(login, "passwordEditText", password);
        tap(login, "loginBtn");
    }

    /** Waits (running the main looper) for the next started activity and checks which one it is */
    private Intent next(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(20);
        }
        assertNotNull("nothing started, waiting for " + name, intent);
        assertEquals(APP + name, intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a showing dialog of the given class (by name) that holds a view with the given id */
    private Dialog waitFor(String className, String idName, long millis) throws Exception {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(50);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && d.getClass().getName().equals(className)
                        && (id == 0 || d.getWindow().getDecorView().findViewById(id) != null)) {
                    return d;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + className + " shown");
    }

    private void type(Activity a, String idName, String text) {
        ((EditText) view(a.getWindow().getDecorView(), idName)).setText(text);
    }

    private void tap(Activity a, String idName) {
        view(a.getWindow().getDecorView(), idName).performClick();
        idle(100);
    }
}
