/*
 * Drives the app's screens in Robolectric the way a user would. Each test launches an activity by
 * its class-name suffix, types into and taps views named by id through the base-class helpers, and
 * then waits on the screen that follows with next. next polls the shadow application's queue of
 * started activities while idling the main looper, and checks the class name of what it gets. The
 * shared state is the SchoolServer in server, which setUp starts for every test, and its store(),
 * from which tests read the SMS codes and user records it saved. next takes intents off the queue
 * in start order, so any intent that a test does not wait for stays queued ahead of later ones.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.activity.OAuthTwoActivity;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


/**
 * The start and login jobs, run as a user runs them: from the app's own screens (found by class
 * and view id names, as the start driver does) against the stand-in school server on 127.0.0.1:8780,
 * the address the shipped region list gives.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest extends JobsTestBase {

    /**
     * Passed as the "website" extra to the sign-up and find-password screens. Its port has to
     * match the one given to SchoolServer.start in setUp, or those screens post to a port nothing
     * listens on.
     */
    private static final String WEBSITE = "http://127.0.0.1:8780";

    @Before
    public void setUp() throws Exception {
        // Camera and record-audio permissions are granted before any screen of the test is
        // launched.
        grantScreenPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // A new server is started for each test. The codes and users that later steps read through
        // server.store() come from this instance.
        server = SchoolServer.start(8780);
        // and the IM address the region list gives (127.0.0.1:8781)
        closeImConnections(8781);
    }

    @Test
    public void firstStartGoesThroughGatewayToLogin() throws Exception {
        // Main starts from an empty Intent and gets up to 6000 ms to open the gateway screen.
        launch("Main", new Intent());
        Activity gateway = follow(next("activity.GatewayActivity", 6000));
        tapView(gateway, "gateway_LoginBtn");
        Intent login = next("activity.LoginActivity", 2000);
        // The auto-login flag travels as the string "false", not as a boolean, so it is read with
        // getStringExtra.
        assertEquals("false", login.getStringExtra("system.auto.login"));
    }

    @Test
    public void wrongPasswordShowsErrorRightOneOpensTabs() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "13800000001", "wrong-pwd");
        // The error is matched as a showing AlertDialog whose message contains the expected text;
        // no view id is asked for.
        AlertDialog error = (AlertDialog) waitFor(AlertDialog.class.getName(), "", 5000);
        assertTrue(String.valueOf(shadowOf(error).getMessage()).contains("密码错误"));
        error.dismiss();

        idle(1100);
        // The second attempt reuses the same login screen, with its fields overwritten by signIn.
        signIn(login, "13800000001", "teach123");
        next("tabfragment.MainActivity", 5000);
    }

    @Test
    public void emptyAccountIsAskedForBeforeAnyRequest() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "", "teach123");
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // Only the toast and the absence of any started activity are checked here.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
    }

    @Test
    public void chosenRegionIsKeptForTheNextLogin() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        tapView(login, "regionArea");
        AlertDialog regions = (AlertDialog) waitFor(AlertDialog.class.getName(), "", 2000);
        // The region dialog lists two entries, and the click picks the second one (position 1).
        assertEquals(2, regions.getListView().getAdapter().getCount());
        shadowOf(regions.getListView()).performItemClick(1);
        idle(100);

        // A fresh LoginActivity instance has to show the second region's name, so the choice must
        // outlive the first screen.
        Activity again = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        assertEquals("预发布地区", ((TextView) view(rootOf(again), "regionName")).getText().toString());
    }

    @Test
    public void severalIdentitiesPickOne() throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "13800000002", "li123456");
        Dialog chooser = waitFor(APP + "view.LoginDialog", "choiceArea", 5000);
        ListView list = (ListView) view(chooser.getWindow().getDecorView(), "choiceArea");
        assertEquals(2, list.getAdapter().getCount());

        // getView builds a new row for position 1, and the test clicks that row itself rather than
        // the ListView item. The pick therefore only works if the adapter sets the click listener
        // on each row.
        list.getAdapter().getView(1, null, list).performClick();
        next("tabfragment.MainActivity", 5000);
    }

    @Test
    public void startAgainWithSavedLoginGoesStraightToTabs() throws Exception {
        launch("Main", new Intent());
        // The gateway intent is taken off the queue but not followed, so it cannot be mistaken for
        // a later screen.
        next("activity.GatewayActivity", 6000);
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        signIn(login, "zhanglaoshi", "teach123");
        next("tabfragment.MainActivity", 5000);

        // On the second start of Main the saved login must skip the gateway and open the tabs with
        // is_sync_verify set to true.
        launch("Main", new Intent());
        Intent tabs = next("tabfragment.MainActivity", 6000);
        assertTrue(tabs.getBooleanExtra("is_sync_verify", false));
    }

    @Test
    public void signUpWithPhoneAndSmsCode() throws Exception {
        String phone = "13900000017";
        Activity signUp = launch("activity.SignUpActivity",
                new Intent().putExtra("website", WEBSITE).putExtra("userType", 2));
        // The agreement checkbox is ticked before Next, and the image-code dialog has to show
        // before the captcha screen opens.
        typeInto(signUp, "signup_teacher", phone);
        ((CheckBox) view(rootOf(signUp), "checkBox1")).setChecked(true);
        tapView(signUp, "btnNext");
        answerImageCode(waitFor(Dialog.class.getName(), "okBtn", 5000));

        Activity captcha = follow(next("activity.SignUpCaptchaActivity", 5000));
        // The SMS code is the last one the server stored for this phone number.
        typeInto(captcha, "signup_captcha", server.store().lastCode(phone));
        tapView(captcha, "btnNext");
        Activity tabs = follow(next("tabfragment.MainActivity", 8000));
        // the new account has no name yet: 我 shows its account number
        tapView(tabs, "frame_tab3");
        // The account number the server gave the new user is read from its users table and must
        // appear on the tab3 page.
        String sequence = server.store().first("users", "mobile", phone).getString("sequence");
        assertTrue("the new account is not shown", hasText(rootOf(tabs), "微课号：" + sequence));
    }

    @Test
    public void findAndResetPassword() throws Exception {
        String phone = "13800000004";
        Activity find = launch("activity.FindPwdActivity", new Intent().putExtra("website", WEBSITE));
        typeInto(find, "accountEditText", phone);
        tapView(find, "quHuiMMBtn");
        answerImageCode(waitFor(Dialog.class.getName(), "okBtn", 5000));

        Activity byPhone = follow(next("activity.FindPwdPhoneActivity", 5000));
        // The code screen reuses the accountEditText id for the SMS code field.
        typeInto(byPhone, "accountEditText", server.store().lastCode(phone));
        tapView(byPhone, "quHuiMMBtn_Phone");

        Activity reset = follow(next("activity.FindPwdResetActivity", 5000));
        typeInto(reset, "resetPwd", "newpass99");
        tapView(reset, "confirmBtn");
        Activity login = follow(next("activity.LoginActivity", 5000));

        // Signing in with the new password proves that the reset reached the server.
        signIn(login, phone, "newpass99");
        next("tabfragment.MainActivity", 5000);
    }

    @Test
    public void otherAppsStartCheckingTheUserGoesToTheLoginOnAFreshInstall() throws Exception {
        // With no saved login, an entrance request carrying type "1" ends on the login screen.
        launch("activity.ApEntranceActivity", new Intent().putExtra("type", "1").putExtra("appId", "demoapp01")
                .putExtra("token", "notencrypted"));
        next("activity.LoginActivity", 2000);
    }

    @Test
    public void partnerLinkSignsItsBoundUserInAndRefusesAnUnknownOne() throws Exception {
        launch("activity.remote.HJYActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("jalvilio://cp?cp=hjy&userId=u1&token=wrong")));
        // until polls the latest toast for up to 5000 ms and fails with the given message if the
        // refusal never shows.
        until(() -> "获取账户信息失败，errorCode：1".equals(ShadowToast.getTextOfLatestToast()), 5000,
                "the refusal is not shown");

        launch("activity.remote.HJYActivity",
                new Intent(Intent.ACTION_VIEW, Uri.parse("jalvilio://cp?cp=hjy&userId=u1&token=t123")));
        // A valid token goes through the login screen, which then opens the tabs without user
        // input.
        follow(next("activity.LoginActivity", 5000));
        next("tabfragment.MainActivity", 5000);
    }

    @Test
    public void authPageLinkToAnotherSiteOpensInTheBrowser() throws Exception {
        signIn(launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false")),
                "zhanglaoshi", "teach123");
        next("tabfragment.MainActivity", 5000);
        Activity auth = launch("activity.OAuthTwoActivity", new Intent().putExtra("appId", "demoapp01"));
        // The WebView is the first child of the auth_page container.
        WebView page = (WebView) ((ViewGroup) view(rootOf(auth), "auth_page")).getChildAt(0);
        // The page's WebViewClient is called directly with an outside link. It must start a
        // BROWSABLE intent with that link as its data.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://help.example/terms.htm");
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertTrue(browser != null && browser.hasCategory(Intent.CATEGORY_BROWSABLE)
                && "http://help.example/terms.htm".equals(browser.getDataString()));
    }

    @Test
    public void secondAuthorizationRequestIsAnsweredToItsOwnApp() throws Exception {
        signIn(launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false")),
                "zhanglaoshi", "teach123");
        next("tabfragment.MainActivity", 5000);
        // setup() runs the first request to completion. newIntent then delivers a second request
        // to the same activity instance.
        ActivityController<OAuthTwoActivity> auth = Robolectric.buildActivity(OAuthTwoActivity.class,
                new Intent().putExtra("appId", "demoapp01").putExtra("_wkapi_sendauth_req_state", "st1")).setup();
        auth.newIntent(new Intent().putExtra("appId", "demoapp02").putExtra("_wkapi_sendauth_req_state", "st2"));
        tapView(auth.get(), "leftBtn");
        Intent reply = shadowOf(app).getNextStartedActivity();
        assertEquals("wkdemoapp02://", reply.getDataString());
        assertEquals("st2", reply.getStringExtra("_wkapi_sendauth_resp_state"));
    }

    @Test
    public void swipingTheGuideOnEntersOnce() throws Exception {
        // The pager is dragged to the left by 30% of its width and then by another 10% (40% in
        // all), without endFakeDrag.
        ViewPager pager = (ViewPager) view(rootOf(launch("activity.WelcomeActivity", new Intent())), "viewpage");
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() * 0.3f);
        pager.fakeDragBy(-pager.getWidth() * 0.1f);
        next("activity.LoginActivity", 2000);
        // The drag must start exactly one LoginActivity: a second start would still be on the
        // queue here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private void signIn(Activity login, String account, String password) {
        // Fills both fields and taps login without waiting; callers wait on the result with next
        // or waitFor.
        typeInto(login, "usernameEditText", account);
        typeInto(login, "passwordEditText", password);
        tapView(login, "loginBtn");
    }

    /** Waits (running the main looper) for the next started activity and checks which one it is */
    private Intent next(String name, long millis) throws Exception {
        // The deadline is in wall-clock time. Each pass idles the looper for 50 ms and sleeps 20
        // ms so background threads, such as server replies, can make progress.
        long end = System.currentTimeMillis() + millis;
        Intent intent;
        // getNextStartedActivity removes the intent it returns, so each call consumes one start.
        // An unread earlier start would be returned here and fail the class-name check.
        while ((intent = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            idle(50);
            Thread.sleep(20);
        }
        assertNotNull("nothing started, waiting for " + name, intent);
        // The expected class is APP followed by the suffix given by the caller.
        assertEquals(APP + name, intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for a showing dialog of the given class (by name) that holds a view with the given id */
    private Dialog waitFor(String className, String idName, long millis) throws Exception {
        // A null from shownDialog means no matching dialog showed within millis, and it fails the
        // test with the dialog class named.
        Dialog d = shownDialog(className, idName, millis);
        assertNotNull("no " + className + " shown", d);
        return d;
    }
}
