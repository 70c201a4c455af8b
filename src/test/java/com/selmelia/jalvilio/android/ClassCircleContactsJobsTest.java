/*
 * Drives the app's contacts, profile, remark-name and class-circle screens under Robolectric. Each
 * test launches a screen by class name with the extras its callers send, then waits on visible
 * text, on started activities and services, or on rows in the school server's store. setUp grants
 * the recording and camera permissions, starts the school and IM servers and signs in the teacher
 * account, so each test begins as that teacher unless it signs in again. Writes made through the
 * UI are checked through postWith and remarkOf. asParent sends requests as the parent account,
 * producing what the teacher's screens then show.
 */
package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Contacts and class-circle jobs, run as the teacher 张老师 runs them: signed in through the login screen against
 * the stand-in school and IM servers, then on the screens the contacts tab, the class-circle message and the "我" tab
 * open, with the extras those callers send. Views are found by id name as the start driver finds them.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleContactsJobsTest extends JobsTestBase {

    /**
     * These are the account ids of the signed-in teacher and of the parent that asParent acts as.
     * Some tests write the same ids out as literals: the remark tests' pair ending 1001 and 1004
     * is TEACHER and PARENT.
     */
    private static final String TEACHER = "a0000000000000000000000000001001";
    private static final String PARENT = "a0000000000000000000000000001004";

    /**
     * Runs before each test in this order: permissions, then both servers, and only then the
     * sign-in, so the sign-in has servers to talk to.
     */
    @Before
    public void setUp() throws Exception {
        grantScreenPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        startSchoolServer();
        startImServer();
        signInAs("zhanglaoshi", "teach123");
    }

    @Test
    public void classAndSchoolContactsAreListed() throws Exception {
        Activity clazz = launch("activity.AddressBookClassActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        // Either a student or the teacher appearing counts as the class list having loaded.
        until(() -> hasText(clazz.getWindow().getDecorView(), "王小明")
                || hasText(clazz.getWindow().getDecorView(), "张老师"), 5000, "class c1's members are not listed");
        // The tab tap sits inside the condition, so it is made again each time the condition is
        // checked, until addressListView carries the subject line.
        until(() -> tapViewShowing(rootOf(clazz), "老师") && hasText(view(rootOf(clazz), "addressListView"), "任教科目:数学"), 5000,
                "the teachers tab does not give 张老师's subject in class c1");
        until(() -> tapViewShowing(rootOf(clazz), "家长") && hasText(view(rootOf(clazz), "addressListView"), "李家长"), 5000,
                "the parents tab does not list class c1's parents");

        // With isFirst set and no deptId, the screen opens at the school's top level, which lists
        // its groups. The second launch passes deptId d2 to open a single group and its members.
        Activity school = launch("activity.AddressBookSchoolActivity", new Intent().putExtra("schoolId", "s1")
                .putExtra("deptName", "示范第一小学").putExtra("isFirst", true));
        until(() -> hasText(school.getWindow().getDecorView(), "英语组"), 5000, "the school's groups are not listed");
        Activity dept = launch("activity.AddressBookSchoolActivity", new Intent().putExtra("schoolId", "s1")
                .putExtra("deptId", "d2").putExtra("deptName", "英语组"));
        until(() -> hasText(dept.getWindow().getDecorView(), "李老师"), 5000, "the English group's members are not listed");
    }

    @Test
    public void parentsProfileInAClassListsHisChildThere() throws Exception {
        // as the class list's 家长 row opens it
        Activity profile = launch("activity.UserInfoActivity", new Intent()
                .putExtra("userinfo", new EtohUser(PARENT, "小明爸爸", 3, true))
                .putExtra("is_contact_class_in", true).putExtra("class_in_id", "c2"));
        // The extras place the profile in class c2, so the child expected under contactOtherInfoLV
        // is the parent's child in that class.
        until(() -> hasText(view(rootOf(profile), "contactOtherInfoLV"), "王小红"), 5000,
                "孩子信息 does not list the parent's child in class c2");
    }

    @Test
    public void teachersProfileInAClassShowsWhatSheTeachesThere() throws Exception {
        // as the class list's 老师 row opens it
        Activity profile = launch("activity.UserInfoActivity", new Intent()
                .putExtra("userinfo", new EtohUser("a0000000000000000000000000001002", "李老师", 2, true))
                .putExtra("is_contact_class_in", true).putExtra("class_in_id", "c2"));
        until(() -> hasText(view(rootOf(profile), "contactSubjectTV"), "英语"), 5000,
                "任教科目 does not show the teacher's subject in class c2");
    }

    @Test
    public void profileOpenedByIdAloneLoadsThatUser() throws Exception {
        // as a caller with only the user's id opens it, nothing of that user stored on the device
        Activity profile = launch("activity.UserInfoActivity", new Intent()
                .putExtra("param_userid", "a0000000000000000000000000003501"));
        // No userinfo extra is sent, so the name can only appear after the screen loads the user
        // named by param_userid.
        until(() -> hasText(rootOf(profile), "刘处长"), 5000, "the profile of the user with that id does not load");
    }

    @Test
    public void bureauStaffWalkDownTheLowerUnitsToASchoolsTeachers() throws Exception {
        // Signs in again, after setUp's teacher, as the bureau account whose department list holds
        // the 下级联系人 row.
        signInAs("jiaoyuting", "edu123");
        Activity dept = launch("activity.schoolNotice.DeptAddressBookActivity", new Intent());
        ListView contacts = (ListView) view(rootOf(dept), "contactListView");
        // The first row is built straight from the adapter with no convertView and clicked as a
        // detached view.
        View lower = contacts.getAdapter().getView(0, null, contacts);
        assertTrue("the department contacts have no 下级联系人 row", hasText(lower, "下级联系人"));
        lower.performClick();
        // Each step takes the started intent and follows it into a running activity before tapping
        // a row there: city, county, section, school, then the school's people.
        Activity cities = follow(nextStarted("activity.lower.CityLowerActivity", 5000));
        until(() -> clickInList(rootOf(cities), "示范市", "itemLayout"), 5000, "the province's cities are not listed");
        Activity counties = follow(nextStarted("activity.lower.CountyLowerListActivity", 5000));
        until(() -> clickInList(rootOf(counties), "示范区", "itemLayout"), 5000, "the city's counties are not listed");
        Activity sections = follow(nextStarted("activity.lower.SectionsPowerListActivity", 5000));
        ListView sectionList = (ListView) view(rootOf(sections), "subscription_list");
        // Section rows are fixed by position. Index 2, the third row, must read 小学, and the same
        // index is clicked to reach the primary schools.
        assertTrue(hasText(sectionList.getAdapter().getView(2, null, sectionList), "小学"));
        shadowOf(sectionList).performItemClick(2);
        Activity schools = follow(nextStarted("activity.lower.SchoolPowerListActivity", 5000));
        until(() -> clickInList(rootOf(schools), "示范区实验小学", "itemLayout"), 5000, "the county's primary schools are not listed");
        Activity teachers = follow(nextStarted("activity.lower.PersonPowerListActivity", 5000));
        until(() -> hasText(rootOf(teachers), "周老师"), 5000, "the school's teachers are not listed");
    }

    @Test
    public void phoneContactsAreInvitedBySms() throws Exception {
        // the user allows what the manifest asks for when the screen asks; the device's phone book has its contacts
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Registers DevicePhoneBook under the contacts authority, so the screen's contact queries
        // go to that provider.
        Robolectric.setupContentProvider(DevicePhoneBook.class, ContactsContract.AUTHORITY);
        Activity contacts = launch("activity.mycircle.ContactsActivity", new Intent());
        assertTrue("the phone's contacts are not listed", clickInList(rootOf(contacts), "刘建国", "itemLayout"));
        tapView(contacts, "rightBtn2");
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The SMS address must be the number of the contact ticked in the list.
        assertEquals("smsto:13912340002", sms.getDataString());
    }

    @Test
    public void searchByPhoneOpensTheProfileToAdd() throws Exception {
        Activity add = launch("activity.AddressBookaddFriendActivity", new Intent());
        // keyWord is tapped before typing into keySearch, as a user opens the search field first.
        tapView(add, "keyWord");
        typeInto(add, "keySearch", "13800000004");
        // the user types in the search field; Robolectric's getCurrentFocus gives the view it is told has focus
        shadowOf(add).setCurrentFocus(view(add.getWindow().getDecorView(), "keySearch"));
        tapView(add, "buttonSearch");
        Intent profile = nextStarted("activity.UserInfoActivity", 5000);
        // fastjson turns the serialized user extra into a JSONObject, so its userId is read by
        // property name without casting to EtohUser.
        JSONObject found = (JSONObject) com.alibaba.fastjson.JSON.toJSON(profile.getSerializableExtra("userinfo"));
        assertEquals("a0000000000000000000000000001004", found.getString("userId"));
        // The default passed is true, so this passes only if the extra is present and false.
        assertEquals(false, profile.getBooleanExtra("self", true));
    }

    @Test
    public void remarkNameIsSaved() throws Exception {
        Activity remark = launch("activity.FriendRemarkNameActivity",
                new Intent().putExtra("userId", "a0000000000000000000000000001004").putExtra("remark.name", "小明爸爸"));
        typeInto(remark, "contentEditText", "王小明的爸爸");
        tapView(remark, "rightBtn2");
        // Looks up the remark the signed-in teacher (…1001) holds on the parent (…1004), the pair
        // the extras name.
        until(() -> "王小明的爸爸".equals(remarkOf("a0000000000000000000000000001001", "a0000000000000000000000000001004")), 5000, "the remark was not stored");
    }

    @Test
    public void tooLongRemarkNameIsRefused() throws Exception {
        Activity remark = launch("activity.FriendRemarkNameActivity",
                new Intent().putExtra("userId", "a0000000000000000000000000001004").putExtra("remark.name", "小明爸爸"));
        // This name is 24 characters long, over the limit of 20 that the toast states.
        typeInto(remark, "contentEditText", "这是一个超过二十个字符的很长很长的备注名称啊啊啊");
        tapView(remark, "rightBtn2");
        idle(500);
        assertEquals("备注名称不能超过20个字符", ShadowToast.getTextOfLatestToast());
        // The remark must still equal the name sent in the extras, so a refused save leaves the
        // stored value as it was.
        assertEquals("小明爸爸", remarkOf("a0000000000000000000000000001001", "a0000000000000000000000000001004"));
    }

    @Test
    public void classCircleListsPostsAndSendsANotice() throws Exception {
        Activity circle = launch("activity.clazzcircle.ClassCircleActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        until(() -> hasText(circle.getWindow().getDecorView(), "明天上午开家长会"), 5000, "the class's post is not shown");
        assertFalse("the listed post of the teacher shows as still sending (no 赞/评论 key)",
                hasText(circle.getWindow().getDecorView(), "发送中"));

        Activity write = launch("activity.clazzcircle.ClassSendNoticeActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        typeInto(write, "content", "周五下午提前放学。");
        tapView(write, "rightBtn");
        // The send button only starts NewShareService. The test runs that intent itself, and only
        // then can the notice reach the store.
        runService(nextService("service.clazzcircle.NewShareService", 5000));
        until(() -> postWith("周五下午提前放学。") != null, 5000, "the notice was not stored");
        // The stored notice carries the signed-in teacher's id as its author.
        assertEquals("a0000000000000000000000000001001", postWith("周五下午提前放学。").getString("userId"));
    }

    @Test
    public void postWithAnEmptyImageTagIsListed() throws Exception {
        // Puts an img tag with an empty src inside the seeded post's words before the feed loads.
        // The feed must still show the text after the tag. The edit is made on the object postWith
        // returns, so the test depends on that object being the one the server serves.
        postWith("明天上午开家长会，请准时参加。").put("words", "明天上午开家长会<img src=''>，请准时参加。");
        Activity circle = launch("activity.clazzcircle.ClassCircleActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        until(() -> hasText(circle.getWindow().getDecorView(), "请准时参加"), 5000, "the class's post is not shown");
    }

    @Test
    public void noticeAfterAVoiceNoticeIsSentWithoutTheVoice() throws Exception {
        // a recording kept over a recreation of the page: the AMR header and one 12.2 kbit/s frame
        File voice = new File(app.getCacheDir(), "voice.amr");
        try (FileOutputStream o = new FileOutputStream(voice)) {
            // After the header come one byte and 31 zero bytes, which make the 32-byte frame.
            o.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            o.write(new byte[] {0x3c});
            o.write(new byte[31]);
        }
        // The Bundle goes to setup as saved instance state, so the page starts as if recreated,
        // holding voiceUrl for the file and a timeLength of 1000.
        Bundle kept = new Bundle();
        kept.putString("voiceUrl", voice.getPath());
        kept.putInt("timeLength", 1000);
        Activity withVoice = Robolectric.buildActivity(
                Class.forName(APP + "activity.clazzcircle.ClassSendNoticeActivity").asSubclass(Activity.class),
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班")).setup(kept).get();
        typeInto(withVoice, "content", "请听语音通知。");
        tapView(withVoice, "rightBtn");
        // The running service is kept so that the second notice can be delivered to the same
        // instance.
        Service service = runService(nextService("service.clazzcircle.NewShareService", 5000));
        until(() -> postWith("请听语音通知。") != null, 5000, "the voice notice was not stored");
        assertFalse(postWith("请听语音通知。").getString("sounds").isEmpty());

        // the next notice, written without a voice, goes to the same running service
        Activity plain = launch("activity.clazzcircle.ClassSendNoticeActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        typeInto(plain, "content", "明天照常上课。");
        tapView(plain, "rightBtn");
        // Delivers the second intent to that instance with flags 0 and start id 2, as a second
        // start of a running service would. Anything the voice notice left in the service is
        // therefore still present, yet the plain notice must be stored with an empty sounds value.
        service.onStartCommand(nextService("service.clazzcircle.NewShareService", 5000), 0, 2);
        until(() -> postWith("明天照常上课。") != null, 5000, "the second notice was not stored");
        assertEquals("", postWith("明天照常上课。").getString("sounds"));
    }

    @Test
    public void noticeWithAPictureIsReadFromTheCloudStore() throws Exception {
        Activity write = launch("activity.clazzcircle.ClassSendNoticeActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        typeInto(write, "content", "看看孩子们的手抄报。");
        // The photo is chosen through the albumDisplayView grid from a file under the external
        // storage's camera folder.
        pickFromAlbum(write, (GridView) view(rootOf(write), "albumDisplayView"),
                new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_20240301_081502.jpg"));
        tapView(write, "rightBtn");
        runService(nextService("service.clazzcircle.NewShareService", 5000));
        until(() -> postWith("看看孩子们的手抄报。") != null, 8000, "the notice was not stored");
        // what a parent's feed loads the picture from
        String pics = postWith("看看孩子们的手抄报。").getString("pics");
        // pics holds a URL. Opening it must give a JPEG content type, and the URL itself is the
        // failure message.
        assertEquals(pics, "image/jpeg", new URL(pics).openConnection().getContentType());
    }

    @Test
    @Config(shadows = DeviceMediaRecorder.class)
    public void videoIsRecordedPostedAndReadFromTheCloudStore() throws Exception {
        // Registers one camera with id 0 and marks external storage mounted, so the recording
        // screen has a camera and a place to write the clip.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity record = launch("activity.NewRecordVideoActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        // 按住拍 held for a second and a half
        View start = view(rootOf(record), "button_start");
        // Down and up share the down time t, so they form one gesture. The sleep and idle(1500)
        // come between them, so the press spans that hold.
        long t = SystemClock.uptimeMillis();
        start.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Thread.sleep(1500);
        idle(1500);
        start.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        Intent preview = nextStarted("activity.common.VideoPlayerActivity", 2000);
        // nextStarted already took the preview intent, so any further started activity would be a
        // second preview.
        assertNull("the preview was opened twice", shadowOf(app).getNextStartedActivity());
        String video = preview.getStringExtra("videoPath");
        // The thumbnail is expected beside the clip under the same name, e.g. clip.mp4 gives
        // clip.jpg.
        assertTrue("the clip has no thumbnail", new File(video.replace(".mp4", ".jpg")).isFile());
        tapView(follow(preview), "rightBtn");
        runService(nextService("service.clazzcircle.NewShareService", 5000));
        // The video post is found by shareType 8, not by its words, since no text was typed for
        // it.
        until(() -> server.store().first("classShares", "shareType", 8) != null, 8000, "the video was not stored");
        // what a parent's feed shows and plays full screen
        JSONObject post = server.store().first("classShares", "shareType", 8);
        // In this post pics holds the thumbnail's URL and sounds holds the video's URL, each
        // checked by the content type the server returns.
        assertEquals("image/jpeg", new URL(post.getString("pics")).openConnection().getContentType());
        assertEquals("video/mp4", new URL(post.getString("sounds")).openConnection().getContentType());
    }

    @Test
    public void noticeWithAForbiddenWordIsStopped() throws Exception {
        Activity write = launch("activity.clazzcircle.ClassSendNoticeActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        typeInto(write, "content", "不要赌博。");
        tapView(write, "rightBtn");
        until(() -> "文字中含有敏感词，不能发送".equals(ShadowToast.getTextOfLatestToast()), 5000, "no forbidden-word notice");
        // No service start and no stored post: the forbidden word stops the notice before
        // NewShareService.
        assertNull("a forbidden notice went to the service", shadowOf(app).getNextStartedService());
        assertNull(postWith("不要赌博。"));
    }

    @Test
    public void otherClassesCirclesAreBrowsedByCitySchoolAndGrade() throws Exception {
        Activity cities = launch("activity.classSubscription.CityListActivity", new Intent());
        until(() -> hasText(cities.getWindow().getDecorView(), "示范市"), 5000, "no city");
        // Each level is launched directly with the extras its parent screen sends, so a failure
        // points at one level. The ids run from city1 to school s1 to grade s1_3.
        Activity counties = launch("activity.classSubscription.ClassCircleListActivity",
                new Intent().putExtra("cityItemId", "city1").putExtra("cityValue", true));
        until(() -> hasText(counties.getWindow().getDecorView(), "示范区"), 5000, "no county");
        Activity schools = launch("activity.classSubscription.SchoolListActivity", new Intent()
                .putExtra("countryItemId1", "000000").putExtra("sectionItemId", 1));
        until(() -> hasText(schools.getWindow().getDecorView(), "示范第一小学"), 5000, "no school");
        Activity grades = launch("activity.classSubscription.GradeListActivity",
                new Intent().putExtra("schoolItemId", "s1").putExtra("sectionItemId1", 1));
        until(() -> hasText(grades.getWindow().getDecorView(), "三年级"), 5000, "no grade");
        Activity classes = launch("activity.classSubscription.ClassListActivity",
                new Intent().putExtra("gradeItemId", "s1_3"));
        until(() -> hasText(classes.getWindow().getDecorView(), "三年级(2)班"), 5000, "no class");
    }

    @Test
    public void postIsPraisedCommentedAndVotedOn() throws Exception {
        // A two-option poll with no votes goes straight into the store. Its votes object maps a
        // user id to the chosen option.
        JSONObject vote = com.alibaba.fastjson.JSON.parseObject("{\"id\":\"cv1\",\"groupId\":\"c1\",\"userId\":\"a0000000000000000000000000001001\","
                + "\"realName\":\"张老师\",\"words\":\"春游去哪里？\",\"shareType\":9,\"options\":[\"公园\",\"博物馆\"],"
                + "\"votes\":{},\"commentList\":[],\"praiseList\":[],\"signedIds\":[],\"signSwitch\":1,"
                + "\"creationTime\":1700001000000,\"sendTime\":1700001000000}");
        server.store().table("classShares").add(vote);

        Activity post = launch("activity.clazzcircle.ClassDetailActivity",
                new Intent().putExtra("groupId", "c1").putExtra("topId", "cs1"));
        until(() -> hasText(post.getWindow().getDecorView(), "明天上午开家长会"), 5000, "the post is not shown");
        tapView(post, "btnPraise");
        // cs1 is fetched once and then polled, so the test relies on the store updating that same
        // object when the praise and the comment arrive.
        JSONObject cs1 = server.store().first("classShares", "id", "cs1");
        until(() -> cs1.getJSONArray("praiseList").size() == 1, 5000, "the praise was not stored");
        assertEquals("a0000000000000000000000000001001", cs1.getJSONArray("praiseList").getJSONObject(0).getString("userId"));
        typeInto(post, "content", "收到，准时参加。");
        tapView(post, "sendBtn");
        until(() -> cs1.getJSONArray("commentList").size() == 1, 5000, "the comment was not stored");
        assertEquals("收到，准时参加。", cs1.getJSONArray("commentList").getJSONObject(0).getString("words"));

        Activity poll = launch("activity.clazzcircle.ClassDetailActivity",
                new Intent().putExtra("groupId", "c1").putExtra("topId", "cv1"));
        until(() -> hasText(poll.getWindow().getDecorView(), "博物馆"), 5000, "the vote's options are not shown");
        assertTrue("no option to tap", clickInList(poll.getWindow().getDecorView(), "博物馆", "itemLayout"));
        // Tapping the second option must store "2" under the teacher's id, so options count from
        // 1: 公园 is 1 and 博物馆 is 2.
        until(() -> "2".equals(vote.getJSONObject("votes").getString("a0000000000000000000000000001001")), 5000, "the vote was not stored");
    }

    @Test
    public void voteShowsEachOptionsShareAndTheCommentUnderTheOptions() throws Exception {
        // The seeded poll has one parent vote, for option "2", and one parent comment.
        server.store().table("classShares").add(com.alibaba.fastjson.JSON.parseObject("{\"id\":\"cv1\",\"groupId\":\"c1\","
                + "\"userId\":\"" + TEACHER + "\",\"realName\":\"张老师\",\"words\":\"春游去哪里？\",\"shareType\":9,"
                + "\"options\":[\"动物园\",\"科技馆\"],\"votes\":{\"" + PARENT + "\":\"2\"},\"commentList\":[{\"id\":\"cc1\","
                + "\"topId\":\"cv1\",\"userId\":\"" + PARENT + "\",\"realName\":\"王家长\",\"words\":\"我家孩子想去科技馆。\","
                + "\"creationTime\":1700001100000}],\"praiseList\":[],\"signedIds\":[],\"signSwitch\":1,"
                + "\"creationTime\":1700001000000,\"sendTime\":1700001000000}"));
        Activity circle = launch("activity.clazzcircle.ClassCircleActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        ListView feed = ((PullToRefreshListView) view(rootOf(circle), "classCircleListView")).getRefreshableView();
        until(() -> hasText(feed, "我家孩子想去科技馆。"), 5000, "the parent's comment is not shown");
        View row = null;
        // Walks the feed adapter from position 0, building each row afresh, and stops at the first
        // row holding the poll's question.
        for (int i = 0; row == null; i++) {
            View v = feed.getAdapter().getView(i, null, feed);
            row = hasText(v, "春游去哪里？") ? v : null;
        }
        ViewGroup options = (ViewGroup) view(row, "voteProgressBarListView");
        assertFalse("the comment is drawn inside an option", hasText(options, "我家孩子想去科技馆。"));
        assertTrue("the comment is not under the options", hasText(row, "我家孩子想去科技馆。"));
        // The single vote goes to option 2, so 科技馆's bar is full at level 10000 and 动物园's, with 0
        // of 1 votes, stays at 0.
        assertEquals("动物园 has no votes", 0, shareLevel(options.getChildAt(0)));
        assertEquals("科技馆 has every vote", 10000, shareLevel(options.getChildAt(1)));
    }

    @Test
    public void smsReminderGoesToTheUnreadParentsAfterTheStudentsTab() throws Exception {
        Activity sign = launch("activity.clazzcircle.ClassShareSignActivity", new Intent().putExtra("param.groupid", "c1")
                .putExtra("param.shareid", "cs1").putExtra("param.userid", TEACHER).putExtra("param.words", "明天上午开家长会，请准时参加。"));
        until(() -> hasText(rootOf(sign), "李家长"), 5000, "the parents are not listed");
        // The students tab is opened and left again before quickBtn2, and the reminder must still
        // go to the unread parents.
        tapView(sign, "enterClass");
        assertTrue(tapViewShowing(rootOf(sign), "学生"));
        until(() -> hasText(rootOf(sign), "李小华"), 5000, "the students are not listed");
        assertTrue(tapViewShowing(rootOf(sign), "家长"));
        tapView(sign, "quickBtn2");
        // The tap on 确定 is inside the condition, so it is tried again until the SMS preview dialog
        // exists and shows the button.
        until(() -> ShadowDialog.getLatestDialog() != null
                && tapViewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定"), 5000, "no preview of the SMS");
        until(() -> server.store().first("smsSends", "shareId", "cs1") != null, 5000, "no SMS was sent");
        // Compared as sets, so the order of targetIds does not matter. Exactly these two parents
        // are expected.
        assertEquals(new java.util.HashSet<Object>(java.util.Arrays.asList(PARENT, "a0000000000000000000000000001003")),
                new java.util.HashSet<Object>(server.store().first("smsSends", "shareId", "cs1").getJSONArray("targetIds")));
    }

    @Test
    public void voteWithOneOptionIsRefusedBeforeSending() throws Exception {
        Activity write = launch("activity.clazzcircle.ClassCircleVoteActivity", new Intent().putExtra("groupId", "c1"));
        typeInto(write, "content", "春游去哪里？");
        typeInto(write, "optionItem", "动物园");
        tapView(write, "rightBtn");
        idle(500);
        assertEquals("投票选项至少有2个", ShadowToast.getTextOfLatestToast());
        assertNull("a one-option vote was sent", postWith("春游去哪里？"));
    }

    @Test
    public void parentsCommentAndPraiseBringClassMessagesAndThePost() throws Exception {
        Activity circle = launch("activity.clazzcircle.ClassCircleActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        // Waits for the teacher's IM client before the parent acts, so the messages the parent
        // triggers have an online receiver.
        until(() -> im.isOnline(TEACHER), 10000, "the app's IM client did not log in");
        asParent("/group/praise.htm", "groupId=c1&topId=cs1");
        asParent("/group/share.htm", "groupId=c1&topId=cs1&words=收到，准时参加。");
        // One praise plus one comment gives the banner's count of 2.
        until(() -> hasText(rootOf(circle), "2条新消息"), 5000, "the feed shows no banner of new messages");

        assertTrue("no banner to tap", clickInList(rootOf(circle), "2条新消息", "newMessage"));
        Activity messages = follow(nextStarted("activity.clazzcircle.ClassMessageActivity", 5000));
        until(() -> hasText(rootOf(messages), "收到，准时参加。"), 5000, "the parent's comment is not listed");
        assertTrue("no row to tap", clickInList(rootOf(messages), "收到，准时参加。", "messageListLayout"));
        Activity post = follow(nextStarted("activity.clazzcircle.ClassDetailActivity", 5000));
        until(() -> hasText(rootOf(post), "明天上午开家长会"), 5000, "the commented post is not shown");
    }

    @Test
    public void teachersFeedShowsWhoReadTheNotice() throws Exception {
        // The parent marks the notice read before the feed opens, so the count of 1 must come from
        // the feed's first load.
        asParent("/group/sign.htm", "groupId=c1&shareId=cs1");
        Activity circle = launch("activity.clazzcircle.ClassCircleActivity",
                new Intent().putExtra("groupId", "c1").putExtra("groupName", "三年级(1)班"));
        until(() -> hasText(rootOf(circle), "1人已读"), 5000, "the feed does not count the parent who read the notice");
    }

    // ---- helpers ----

    /** A request of the parent 小明爸爸's app to the school server (form values as given, encoded here) */
    private void asParent(String path, String form) throws Exception {
        // The query starts with a ticket opened for PARENT, then each form pair:
        // "groupId=c1&topId=cs1" becomes "ticket=…&groupId=c1&topId=cs1". Values are encoded as
        // UTF-8 and keys are not. The split with limit 2 keeps any '=' inside a value.
        StringBuilder query = new StringBuilder("ticket=" + server.store().openTicket(PARENT));
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            query.append('&').append(kv[0]).append('=').append(URLEncoder.encode(kv[1], "UTF-8"));
        }
        try (InputStream in = new URL(server.baseUrl() + path + "?" + query).openStream()) {
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The reply must parse as JSON with success 1. The raw reply is the failure message,
            // so the server's answer shows when the check fails.
            assertEquals(reply, 1, com.alibaba.fastjson.JSON.parseObject(reply).getIntValue("success"));
        }
    }

    /** How far an option's bar is filled, 0 to 10000 */
    private int shareLevel(View option) {
        ProgressBar bar = (ProgressBar) view(option, "voterProgressBar");
        // Reads the level of the progress layer in the bar's LayerDrawable, on the drawable level
        // scale of 0 to 10000, not getProgress.
        return ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).getLevel();
    }

    /**
     * Scans the user's remarks for the one whose remarkedId equals targetId and returns its text.
     * It returns null when there is none, and the first match wins if there are several.
     */
    private String remarkOf(String userId, String targetId) {
        for (JSONObject r : server.store().where("remarks", "userId", userId)) {
            if (targetId.equals(r.getString("remarkedId"))) {
                return r.getString("remark");
            }
        }
        return null;
    }

    /**
     * Matches words exactly. Tests read null as no such post, which the refusal tests assert.
     */
    private JSONObject postWith(String words) {
        return server.store().first("classShares", "words", words);
    }
}
