package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.h5.ui.BrowserActivity;
import com.ixnevel.h5.ui.H5Fragment;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;
import com.selmelia.jalvilio.android.tabfragment.XSYYActivity;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The learning modules as the app joins them: the student 王小明 signs in, opens a module from the study tab's app
 * list (startLocalApp with the app's code), the module screen signs in to the modules' backend (the stand-in) and
 * loads its page; the homework page opens a mock-exam paper the way its page script does.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleJoinJobsTest extends JobsTestBase {

    @Before
    public void setUp() throws Exception {
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the modules' backend is at the port the resources name (mods_server_url), the IM address at theirs
        server = SchoolServer.start(8780);
        closeImConnections(8781);
    }

    @Test
    public void dubbingOpensFromTheStudyTabAndListsItsVideos() throws Exception {
        Activity module = openStudyApp("趣味配音");
        until(() -> hasText(rootOf(module), "The Little Red Hen") && hasText(rootOf(module), "A Rainy Day"), 10000,
                "the dubbing module did not load its videos");
    }

    @Test
    public void homeworkPageOpensAMockExamPaper() throws Exception {
        FragmentActivity module = (FragmentActivity) openStudyApp("英语作业");
        loadedPage(module, "unfinished");
        H5Fragment homework = (H5Fragment) module.getSupportFragmentManager().getFragments().get(0);
        // what the page's script calls on the bridge when a paper is tapped
        homework.homeToExamEvent("mp1", "", "1");
        Intent open = nextStarted(AnswerHomeActivity.class.getName(), 5000);
        Activity home = Robolectric.buildActivity(AnswerHomeActivity.class, open).setup().get();
        until(() -> hasText(rootOf(home), "模拟卷（一）"), 10000, "the paper's summary did not load");
    }

    @Test
    public void practicePageOpensWithTheModuleTokenAndADetailInTheBrowser() throws Exception {
        FragmentActivity module = (FragmentActivity) openStudyApp("同步练习");
        String url = shadowOf(loadedPage(module, "practice")).getLastLoadedUrl();
        String token = BuildConfigs.getInstance().getAccessToken();
        assertNotNull("no access token was set", token);
        assertTrue("the page was not given the access token: " + url, url.contains("access_token=" + token));
        assertFalse("the page was not given the app id and env: " + url, url.contains("=null"));

        // what the page's script calls on the bridge to open a detail page
        H5Fragment practice = (H5Fragment) module.getSupportFragmentManager().getFragments().get(0);
        practice.enterPageEvent("/practice/detail?id=7", -1);
        idle(100);
        Activity browser = Robolectric.buildActivity(BrowserActivity.class,
                nextStarted(BrowserActivity.class.getName(), 5000)).setup().get();
        String detail = shadowOf(loadedPage(browser, "/practice/detail?id=7")).getLastLoadedUrl();
        assertTrue("the detail page was not given the access token: " + detail, detail.contains("access_token=" + token));
    }

    @Test
    public void practiceTurnedAndLeftWhileItSignsInOpensOnReturn() throws Exception {
        Intent start = studyAppStart("同步练习");
        ActivityController<XSYYActivity> module;
        // the modules' backend answers the sign-in once its store is free: meanwhile the screen turns and is left
        synchronized (server.store()) {
            module = Robolectric.buildActivity(XSYYActivity.class, start).setup().recreate();
            module.pause().saveInstanceState(new Bundle()).stop();
        }
        until(() -> !module.get().getSupportFragmentManager().getFragments().isEmpty(), 10000, "no practice page");
        module.restart().resume();
        loadedPage(module.get(), "practice");
    }

    // ---- helpers ----

    /** Signs in as the student, goes to the study tab, taps the app and opens the module screen it starts */
    private Activity openStudyApp(String appName) throws Exception {
        return follow(studyAppStart(appName));
    }

    /** Signs in as the student, goes to the study tab and taps the app; returns the module screen's start */
    private Intent studyAppStart(String appName) throws Exception {
        Activity tabs = follow(signInAs("wangxiaoming", "stu123"));
        tapView(tabs, "frame_tab5");
        AdapterView<?> categories = (AdapterView<?>) view(rootOf(tabs), "appListView");
        until(() -> hasText(categories, appName), 8000, appName + " is not in the app list");
        boolean tapped = false;
        for (int i = 0; !tapped && i < categories.getAdapter().getCount(); i++) {
            View row = categories.getAdapter().getView(i, null, categories);
            tapped = clickInList(view(row, "grid_module_layout"), appName, "appLayout");
        }
        assertTrue("no app " + appName + " to tap", tapped);
        return nextStarted("tabfragment.XSYYActivity", 5000);
    }

    /** Waits for the module page's web view to load an address containing the text */
    private WebView loadedPage(Activity module, String text) throws Exception {
        WebView[] page = new WebView[1];
        until(() -> (page[0] = webView(rootOf(module))) != null && shadowOf(page[0]).getLastLoadedUrl() != null
                && shadowOf(page[0]).getLastLoadedUrl().contains(text), 10000, "the module page did not load");
        return page[0];
    }

    private WebView webView(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
