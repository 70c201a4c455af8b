/*
 * Before each test, ARouter's preference cache is filled with the names of the generated route
 * table classes, and ARouter is then initialised from that cache. The tests call CoreRouter with
 * the activity as the caller and read back what Robolectric recorded. A routed path should start
 * the expected activity with its extras. A path that is in none of the listed tables should reach
 * the callback's onLost and start nothing.
 */
package com.galnerex.mrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.ixnevel.h5.ui.BrowserActivity;
import com.ixnevel.mockexam.ui.mockexam.AnswerHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;

/**
 * CoreRouter opens the module screens through ARouter and the first commit's route tables.
 * ARouter finds its tables by scanning the dex, which a JVM has not; the test hands it the table
 * names through ARouter's own router-map cache instead.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoreRouterTest {

    /**
     * Common prefix of the generated table class names. Each module adds a Root or Providers
     * suffix.
     */
    private static final String ROUTES = "com.alibaba.android.arouter.routes.ARouter$$";

    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The installed version name and code are stored next to the set, so the cache matches the
        // running package when init compares them.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // commit() writes synchronously, so the values are in place before ARouter.init reads
        // them.
        app.getSharedPreferences("SP_AROUTER_CACHE", 0).edit()
                .putStringSet("ROUTER_MAP", new HashSet<>(Arrays.asList(
                        ROUTES + "Root$$arouterapi", ROUTES + "Providers$$arouterapi",
                        ROUTES + "Root$$MDubbing", ROUTES + "Providers$$MDubbing",
                        ROUTES + "Root$$MH5Interactive", ROUTES + "Providers$$MH5Interactive",
                        ROUTES + "Root$$MMockExam", ROUTES + "Providers$$MMockExam")))
                .putString("LAST_VERSION_NAME", info.versionName)
                .putInt("LAST_VERSION_CODE", info.versionCode)
                .commit();
        // Must run after the cache is written. Initialising first would leave the route tables
        // unloaded.
        ARouter.init(app);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void routedScreensOpenWithTheirExtras() {
        // The URL includes a fragment and a query, and the test checks that the "URL" extra
        // carries it through unchanged.
        String url = "http://127.0.0.1:8780/h5/#/exam_details?id=7";
        CoreRouter.getInstance().h5ActivityBrowser(mActivity, url, new RouterNavCallback());
        Intent browser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(url, browser.getStringExtra("URL"));

        // Of the four values passed here, only the paper id and the mock task id are checked.
        CoreRouter.getInstance().mockExamActivityAnswerHome(mActivity, "12", "34", "2", true, new RouterNavCallback());
        Intent answerHome = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AnswerHomeActivity.class.getName(), answerHome.getComponent().getClassName());
        assertEquals("12", answerHome.getStringExtra(CoreRouter.EXTRA_PAPER_ID));
        assertEquals("34", answerHome.getStringExtra(CoreRouter.EXTRA_MOCK_TASK_ID));
    }

    @Test
    public void pathInNoTableEndsInOnLost() {
        final boolean[] lost = {false};
        // The only callback overridden is onLost, which sets the flag. The other callbacks keep
        // their default behaviour.
        CoreRouter.getInstance().payActivityVipInfo(mActivity, new RouterNavCallback() {
            @Override
            public void onLost(Postcard postcard) {
                lost[0] = true;
            }
        });
        assertTrue(lost[0]);
        // A null result means the lost route started no activity.
        assertNull(shadowOf(mActivity).getNextStartedActivity());
    }
}
