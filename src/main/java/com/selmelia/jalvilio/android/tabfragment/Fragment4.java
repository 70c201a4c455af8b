/*
 * Builds the rows of the "me" tab from the logged-in user each time TabListFragment refreshes the
 * page, so the user's roles, child list, phone and today's sign-in state decide which rows appear
 * and what they say. Most rows open a page through the inherited open or localApp helpers. A few
 * rows carry their own Runnable because they need extras or a back stack. Logging out turns off
 * auto-login for the saved accounts of the selected region, stops the message service, clears
 * notifications and starts the login page.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.Intent;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.activity.AboutJalvilioActivity;
import com.selmelia.jalvilio.android.activity.BindChildActivity;
import com.selmelia.jalvilio.android.activity.BindOrChangePhoneActivity;
import com.selmelia.jalvilio.android.activity.CommonActivity;
import com.selmelia.jalvilio.android.activity.LoginActivity;
import com.selmelia.jalvilio.android.activity.MobilePrivacyActivity;
import com.selmelia.jalvilio.android.activity.MyCollectionActivity;
import com.selmelia.jalvilio.android.activity.MyDocumentActivity;
import com.selmelia.jalvilio.android.activity.ProfileActivity;
import com.selmelia.jalvilio.android.activity.NewMessageNoticeActivity;
import com.selmelia.jalvilio.android.activity.ScheduleActivity;
import com.selmelia.jalvilio.android.activity.SchoolApplyActivity;
import com.selmelia.jalvilio.android.activity.ScoreManageFaActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.account.AccountMergeActivity;
import com.selmelia.jalvilio.android.activity.classSubscription.CityListActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.GraduateGuideActivity;
import com.selmelia.jalvilio.android.activity.feedback.FeedbackActivity;
import com.selmelia.jalvilio.android.activity.integral.SignInActivity;
import com.selmelia.jalvilio.android.activity.learning.LearningCircleActivity;
import com.selmelia.jalvilio.android.activity.mychild.MyChildListActivity;
import com.selmelia.jalvilio.android.activity.mychild.MyChildToAddActivity;
import com.selmelia.jalvilio.android.activity.myclass.MyClassActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.Account;
import com.selmelia.jalvilio.android.entity.LoginUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.enums.AppTypeEnum;
import com.selmelia.jalvilio.android.model.ActivityManager;
import com.selmelia.jalvilio.android.service.MsgClientService;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 我：个人资料，班级、孩子、学习圈、收藏、文档、签到、课程表、成绩、作业，设置和退出登录。
 */
public class Fragment4 extends TabListFragment {

    /**
     * TabListFragment takes the page title from the footer label at this index, so it must match
     * the tab this page is created for in MainActivity.createFragment.
     */
    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_ME;
    }

    @Override
    protected List<TabEntryAdapter.Entry> buildEntries() {
        // Captured as final so the row actions below use the user read when the list was built;
        // every refresh builds new rows with the user of that moment.
        final LoginedUser user = getLoginedUser();
        List<TabEntryAdapter.Entry> entries = new ArrayList<TabEntryAdapter.Entry>();
        // 新注册的账号还没有名字时，显示其微课号（与详细资料相同）
        String name = Validators.isEmpty(user.getNickName())
                ? AreaPackageConfig.getAppShortNumber() + "：" + user.getSequence() : user.getNickName();
        // Header row: display name on the first line, school name on the second, no badge. Tapping
        // it opens the user's own info page, marked as self.
        entries.add(new TabEntryAdapter.Entry(name, user.getSchoolName(), 0, new Runnable() {

            @Override
            public void run() {
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra(UserInfoActivity.PARAM_SELF, true);
                intent.putExtra(UserInfoActivity.PARAM_USERID, user.getUserId());
                startActivity(intent);
            }
        }));
        entries.add(open("个人资料", ProfileActivity.class));

        entries.add(TabEntryAdapter.Entry.section("我的"));
        entries.add(open("我的班级", MyClassActivity.class));
        entries.add(open("其他班级圈", CityListActivity.class));
        entries.add(open("班级纪念册", GraduateGuideActivity.class));
        // Parent-only rows. The bind row is added only while the child list is empty, so a parent
        // with one child sees "我的孩子" and "添加孩子" but not "绑定孩子".
        if (user.isParent()) {
            entries.add(open("我的孩子", MyChildListActivity.class));
            if (Validators.isEmpty(user.getChildList())) {
                // 还没有孩子的家长：提示没有添加孩子账号
                entries.add(open("绑定孩子", BindChildActivity.class));
            }
            entries.add(open("添加孩子", MyChildToAddActivity.class));
        }
        entries.add(open("学习圈", LearningCircleActivity.class));
        entries.add(open("我的收藏", MyCollectionActivity.class));
        entries.add(open("我的文档", MyDocumentActivity.class));
        // The second line is set only when isSignFlag is true; with null the adapter hides the sub
        // line, and the list is rebuilt on resume, so the text appears after returning from
        // signing in.
        entries.add(new TabEntryAdapter.Entry("签到", isSignFlag() ? "今天已签到" : null, 0, new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(getContext(), SignInActivity.class));
            }
        }));
        entries.add(open("课程表", ScheduleActivity.class));
        if (user.isTeacher()) {
            // 老师的成绩单（发成绩单）；家长的成绩单从消息列表的成绩单一项进
            entries.add(open("成绩", ScoreManageFaActivity.class));
        }
        // Both homework rows go through startLocalApp with a code from AppTypeEnum instead of
        // naming an activity.
        entries.add(localApp("在线作业", AppTypeEnum.ZXZY.getCode()));
        entries.add(localApp("口语作业", AppTypeEnum.KYZY.getCode()));
        // Teacher-only row. The website URL is read from the user's website config when the row is
        // tapped, not when the list is built.
        if (user.isTeacher()) {
            entries.add(TabEntryAdapter.Entry.item("学校入驻", new Runnable() {

                @Override
                public void run() {
                    Intent intent = new Intent(getContext(), SchoolApplyActivity.class);
                    intent.putExtra("website", user.getWebsiteConfig().getEtohUrl());
                    startActivity(intent);
                }
            }));
        }

        entries.add(TabEntryAdapter.Entry.section("设置"));
        entries.add(open("新消息通知", NewMessageNoticeActivity.class));
        entries.add(open("隐私", MobilePrivacyActivity.class));
        // The label is chosen from the phone at build time: an empty phone gives "绑定手机号",
        // otherwise "更换手机号". Because the list is rebuilt on resume, the label changes after a
        // number is bound.
        entries.add(TabEntryAdapter.Entry.item(Validators.isEmpty(user.getPhone()) ? "绑定手机号" : "更换手机号", new Runnable() {

            @Override
            public void run() {
                // 换号页读的账号资料，与个人资料页传的相同
                Account account = new Account();
                account.setNickname(user.getNickName());
                account.setPhone(user.getPhone());
                // Maps the sex name to a code: "男" gives 1, "女" gives 2, and anything else, null
                // included, gives 0.
                account.setSex("男".equals(user.getSexName()) ? 1 : "女".equals(user.getSexName()) ? 2 : 0);
                Intent intent = new Intent(getContext(), BindOrChangePhoneActivity.class);
                intent.putExtra(BindOrChangePhoneActivity.ACCOUNTSTR, account);
                // 换号成功后以 CLEAR_TOP 回到个人资料，所以换号页开在个人资料之上
                getContext().startActivities(new Intent[] {new Intent(getContext(), ProfileActivity.class), intent});
            }
        }));
        entries.add(open("账号合并", AccountMergeActivity.class));
        entries.add(open("通用", CommonActivity.class));
        entries.add(open("意见反馈", FeedbackActivity.class));
        entries.add(open("关于" + AreaPackageConfig.getAppShortName(), AboutJalvilioActivity.class));
        entries.add(TabEntryAdapter.Entry.item("退出登录", new Runnable() {

            @Override
            public void run() {
                logout();
            }
        }));
        return entries;
    }

    /**
     * 退出登录：本地区的保存登录不再自动登录，停止消息服务，回到登录页
     */
    private void logout() {
        // Same preference key and default region as MainActivity.syncVerify, so both act on the
        // saved accounts of the same region.
        String region = (String) getPreferenceModel().getSystemProperties("jalvilio.selectedRegion",
                AreaPackageConfig.getDefaultRegion(), Types.STRING);
        // A null result skips the loop, and the app still goes to the login page.
        List<LoginUser> loginUsers = DBManager.getLoginUserDaoAdapter().getLoginUsers(region);
        if (loginUsers != null) {
            for (LoginUser loginUser : loginUsers) {
                // 只改自动登录的（刚退出的账号）：其修改时间最新，登录页显示它
                if (loginUser.isAutoLogin()) {
                    loginUser.setAutoLogin(false);
                    // Each changed account is written back on its own. Accounts already without
                    // auto-login are left untouched.
                    DBManager.getLoginUserDaoAdapter().modifyLoginUser(loginUser);
                }
            }
        }
        // Stops the service that MainActivity.onCreate started, and clears notifications before
        // the login page opens.
        getContext().stopService(new Intent(getContext(), MsgClientService.class));
        cancelAllNotification();
        Intent intent = new Intent(getContext(), LoginActivity.class);
        // The flag is passed as the string "false", the same way MainActivity.gotoLogin passes it.
        intent.putExtra("system.auto.login", "false");
        startActivity(intent);
        // The login page is started before finishAllActivity runs, so it is already launching
        // while the other pages are closed.
        ActivityManager.finishAllActivity();
    }
}
