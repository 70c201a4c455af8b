/*
 * Before each test, the module server is started and the student logs in through the module's own
 * login request. The returned token is stored in BuildConfigs, which the screens' later requests
 * use. Each test builds real activities with Robolectric and uses until to poll within a time
 * limit for server data in the view tree or for a started intent. Some tests also check rows
 * written to the server store. The row, onWifi and dubbing helpers find a list row by its text,
 * report a connected Wi-Fi network, and build a scored dubbing of v1001 with a ten-byte mixed
 * audio file.
 */
package com.ixnevel.dubbing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSONObject;
import com.example.ui.entity.UserInfoEntity;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.dubbing.ui.DubbingActivity;
import com.ixnevel.dubbing.ui.DubbingHistoryActivity;
import com.ixnevel.dubbing.ui.DubbingInfoActivity;
import com.ixnevel.dubbing.ui.DubbingListActivity;
import com.ixnevel.dubbing.ui.DubbingPreviewListActivity;
import com.ixnevel.dubbing.ui.ExerciseRecordActivity;
import com.ixnevel.mod_dub.R;
import com.selmelia.jalvilio.android.JobsTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The dubbing module's jobs against the stand-in modules' server: the video list loads, a video's lines and sound
 * tracks are fetched for dubbing, and a finished dubbing is uploaded, saved, listed among the user's records and
 * fetched back for playing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DubbingJobsTest extends JobsTestBase {

    @Before
    public void setUp() throws Exception {
        startModuleServer();
        Object reply = moduleReply(util -> util.sendLoginRequest("wangxiaoming", "stu123"));
        assertTrue("login failed: " + reply, reply instanceof UserInfoEntity);
        // The token is set on a shared singleton, so every activity built in the test sends it.
        BuildConfigs.getInstance().setAccessToken(((UserInfoEntity) reply).getUser_Token());
    }

    @Test
    public void videoListLoadsFromTheServer() throws Exception {
        Activity home = Robolectric.buildActivity(DubbingActivity.class).setup().get();
        View root = home.getWindow().getDecorView();
        // Both titles must show before the 10-second limit. The activity starts its request
        // itself, so the test only waits.
        until(() -> hasText(root, "The Little Red Hen") && hasText(root, "A Rainy Day"), 10000,
                "the video list did not load");
    }

    @Test
    public void videoTracksAreFetchedForDubbing() throws Exception {
        // Reports a connected Wi-Fi network before the info screen starts and its tracks are
        // fetched.
        onWifi();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric only records the started intent. The next line hands that intent to
        // buildActivity so the screen gets the same extras.
        DubbingInfoActivity.startActivity(host, "v1001");
        Activity info = Robolectric.buildActivity(DubbingInfoActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        View root = info.getWindow().getDecorView();
        until(() -> hasText(root, "The Little Red Hen") && hasText(root, "At the Zoo"), 10000,
                "the video and its related videos did not load");

        info.findViewById(R.id.btn_go_dubbing).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the assignment inside the
        // lambda keeps the intent that ended the wait.
        until(() -> (next[0] = shadowOf(info).getNextStartedActivity()) != null, 15000, "the tracks were not fetched");
        assertEquals(DubbingListActivity.class.getName(), next[0].getComponent().getClassName());
        VideoDubbingEntity dubbing = next[0].getParcelableExtra("videoDubbingEntity");
        // The fetched video has three subtitle lines, and the dry sound track has been downloaded
        // to a non-empty file.
        assertEquals(3, dubbing.videoSubtitleList.size());
        assertTrue(new File(dubbing.saveToDrySoundPath).length() > 0);
    }

    @Test
    public void membersOnlyRelatedVideoOpensForMembersOnly() throws Exception {
        // The related-video click goes through ARouter, which setUp does not initialise.
        ARouter.init(app);
        boolean[] toPay = {false};
        // The callback only records that the pay page was requested. The finally block clears it.
        BuildConfigs.getInstance().setPayActivityCallback(() -> toPay[0] = true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DubbingInfoActivity.startActivity(host, "v1005");
        Activity info = Robolectric.buildActivity(DubbingInfoActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
        View root = info.getWindow().getDecorView();
        until(() -> row(root, "Weekend Plans") != null, 10000, "the related videos did not load");

        row(root, "Weekend Plans").performClick();
        assertTrue("the non-member was not sent to the VIP purchase page", toPay[0]);
        assertNull("a members-only video opened for a non-member", shadowOf(info).getNextStartedActivity());
        // Makes the user a member for the second click. The finally block restores 0 and removes
        // the callback, because both settings are held on singletons that the other tests share.
        UserInfoConfigs.getInstance().setIsVip(1);
        try {
            row(root, "Weekend Plans").performClick();
            // The second click opens the video behind the "Weekend Plans" row, whose key is v1008.
            assertEquals("v1008", shadowOf(info).getNextStartedActivity().getStringExtra("videoKey"));
        } finally {
            UserInfoConfigs.getInstance().setIsVip(0);
            BuildConfigs.getInstance().setPayActivityCallback(null);
        }
    }

    @Test
    public void savedDubbingIsStoredAndListed() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Three lines scored 80, 90 and 70. Their mean, (80 + 90 + 70) / 3 = 80, is the average
        // expected in the saved record.
        DubbingPreviewListActivity.startActivity(host, dubbing("80", "90", "70"));
        Intent intent = shadowOf(host).getNextStartedActivity();
        Activity preview = Robolectric.buildActivity(DubbingPreviewListActivity.class, intent).setup().get();
        View lines = preview.getWindow().getDecorView();
        // The line counter must read "1/3" and never "0/3", which shows the lines are numbered
        // from 1.
        until(() -> hasText(lines, "1/3") && !hasText(lines, "0/3"), 5000, "the lines are not numbered from 1");
        preview.findViewById(R.id.btn_save).performClick();
        List<JSONObject> records = server.store().table("dubRecords");
        until(() -> !records.isEmpty(), 10000, "the dubbing was not saved");

        JSONObject record = records.get(0);
        assertEquals("v1001", record.getString("videoKey"));
        assertEquals("80", record.getString("average"));
        assertEquals(3, record.getJSONArray("subtitles").size());
        // Subtitle index 1 is the second line, which was scored 90.
        assertEquals("90", record.getJSONArray("subtitles").getJSONObject(1).getString("score"));
        String key = record.getString("dubPath");
        assertTrue("not an uploaded key: " + key, key.startsWith("dubbing/v1001/"));
        // The uploaded object is looked up by key in cloudObjects, and its stored file must be the
        // ten bytes written by dubbing().
        assertEquals(10, server.store().file(server.store().first("cloudObjects", "key", key)
                .getString("fileKey")).bytes.length);
        // Saving closes the preview. The method reference is polled until it returns true.
        until(preview::isFinishing, 5000, "the preview did not close after saving");

        onWifi();
        Activity history = Robolectric.buildActivity(DubbingHistoryActivity.class).setup().get();
        View root = history.getWindow().getDecorView();
        until(() -> hasText(root, "The Little Red Hen"), 10000, "the saved dubbing is not in the history");
        row(root, "The Little Red Hen").performClick();
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(history).getNextStartedActivity()) != null, 15000,
                "the record was not fetched for playing");
        assertEquals(ExerciseRecordActivity.class.getName(), next[0].getComponent().getClassName());
        VideoDubbingInfoEntity played = next[0].getParcelableExtra("videoDubbingInfoEntity");
        // The record fetched back for playing has the same ten-byte mixed audio that was uploaded.
        assertEquals(10, new File(played.saveComposePath).length());
    }

    /** The list row (the RecyclerView's child) that shows the text */
    private View row(View root, String text) {
        // The search is depth-first. When it reaches a RecyclerView, it returns the first direct
        // child that contains the text, which is the whole row rather than the inner text view.
        if (root instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) root;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (hasText(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        // A RecyclerView is also a ViewGroup, so if no direct child matches, the search still
        // continues into its children. Null means no view under root shows the text.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void onWifi() {
        // Sets the shadowed ConnectivityManager's active network to a connected Wi-Fi network, as
        // the app reads it from the system service.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The dubbing of v1001 as the lines screen hands it to the preview: scored lines and the mixed audio */
    private VideoDubbingEntity dubbing(String... scores) throws Exception {
        // Only saveComposePath is written to disk. saveOrgPath names a file that is never created.
        VideoDubbingEntity e = new VideoDubbingEntity();
        e.videoKey = "v1001";
        e.title = "The Little Red Hen";
        File dir = app.getCacheDir();
        e.saveOrgPath = new File(dir, "v1001.mp4").getAbsolutePath();
        File mixed = new File(dir, "v1001_compose.mp3");
        // The ten bytes written here set the length that the save test checks on both the uploaded
        // file and the fetched file.
        Files.write(mixed.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0});
        e.saveComposePath = mixed.getAbsolutePath();
        e.videoSubtitleList = new ArrayList<>();
        for (int i = 0; i < scores.length; i++) {
            VideoLetterEntity line = new VideoLetterEntity();
            // Line ids run vs1, vs2 and so on. Each line carries its score both as overall and
            // inside a JSON testResult.
            line.vsubtitleId = "vs" + (i + 1);
            line.overall = scores[i];
            line.testResult = "{\"overall\":" + scores[i] + "}";
            e.videoSubtitleList.add(line);
        }
        return e;
    }
}
