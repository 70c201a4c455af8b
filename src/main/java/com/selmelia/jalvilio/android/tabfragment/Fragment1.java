/*
 * Builds the message tab's rows from stored home-page message records and opens the matching
 * screen on tap. Each build first inserts a class-circle record for any class that lacks one. It
 * then optionally adds a no-network row, and sorts the records by pin time and then by last
 * change. Each record becomes an entry whose runnable calls openMessage. The list is rebuilt when
 * a registered broadcast arrives or when the host passes a new-message command to callByActivity.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.activity.NoNetworkActivity;
import com.selmelia.jalvilio.android.activity.NoticeCategoryActivity;
import com.selmelia.jalvilio.android.activity.ScoreManageActivity;
import com.selmelia.jalvilio.android.activity.chat.ChatActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.jalvilio.android.activity.mycircle.MyCircleListActivity;
import com.selmelia.jalvilio.android.activity.subscription.SubscriptionMsgListActivity;
import com.selmelia.jalvilio.android.activity.unitnotice.UnitNoticeActivity;
import com.selmelia.jalvilio.android.attendancefragment.AttendanceMainActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.enums.CommandEnum;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.ChatUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.quatenex.weixinserver.enums.ToType;

/**
 * 消息：没有网络时先是一行提示（点开无网络说明页），然后是首页消息列表（home_page_msg），点开对应的单聊、群聊、
 * 班级圈、公众号、成绩单、考勤、学校通知、系统和应用消息、圈子。
 */
public class Fragment1 extends TabListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 消息客户端和聊天页有新消息、发送结果时发出的广播，以及各页要首页消息面板刷新的广播，收到后刷新列表
        refreshOn("action.other.weixin.business");
        refreshOn(ChatUtils.NOTIFICATION_BROADCAST);
        // 网络断开或恢复时，“网络连接不可用”一行随之出现或消失
        refreshOn(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * 班级圈：用户的每个班级（登录时存下的班级）在列表里有一项，没有的加上
     */
    private void addClassRows() {
        // A row is inserted only for classes with no class-circle row under that class id, so
        // repeated builds add no duplicates. New rows are stamped with the current time and titled
        // with the class name.
        String userId = getLoginedUser().getUserId();
        List<HomePageMsg> rows = new ArrayList<HomePageMsg>();
        for (Clazz clazz : DBManager.getClazzDaoAdapter().getClazzListByUserId(userId)) {
            if (!DBManager.getHomePageMsgListDaoAdapter().checkIsHomePageHasSomeItem(userId, clazz.getId(),
                    NewMsgTypeEnum.BANJIQUAN.getValue())) {
                HomePageMsg row = new HomePageMsg(userId, NewMsgTypeEnum.BANJIQUAN, clazz.getId(), new Date());
                row.setTitle(clazz.getName());
                rows.add(row);
            }
        }
        DBManager.getHomePageMsgListDaoAdapter().addHomePageClazzList(rows);
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_MESSAGE;
    }

    @Override
    protected List<TabEntryAdapter.Entry> buildEntries() {
        LoginedUser user = getLoginedUser();
        List<TabEntryAdapter.Entry> entries = new ArrayList<TabEntryAdapter.Entry>();
        // Runs before the records are read, so class rows inserted here appear in this same build.
        addClassRows();
        // Without a network, this row comes first, above every message row.
        if (!ContextUtils.hasNetwork(getContext())) {
            entries.add(open("网络连接不可用", NoNetworkActivity.class));
        }
        List<HomePageMsg> msgs = DBManager.getHomePageMsgListDaoAdapter().getHomePageMsgLists(user.getUserId(),
                user.isJxhdEnable());
        // A null result leaves at most the no-network row.
        if (msgs == null) {
            return entries;
        }
        // 置顶的在前，其余按最后一条的时间，新的在前
        Collections.sort(msgs, new Comparator<HomePageMsg>() {

            @Override
            public int compare(HomePageMsg a, HomePageMsg b) {
                // Example: a pinned row with top time 5 comes before an unpinned one with 0. Among
                // rows with equal top time, modify time 200 comes before 100, and a missing modify
                // time counts as 0, putting it last.
                if (a.getTopTime() != b.getTopTime()) {
                    return Long.compare(b.getTopTime(), a.getTopTime());
                }
                return Long.compare(time(b), time(a));
            }
        });
        for (final HomePageMsg msg : msgs) {
            // An empty title falls back to the type's display name; if the type is also null, the
            // empty title stays.
            String title = Validators.isEmpty(msg.getTitle()) && msg.getType() != null ? msg.getType().getNameValue()
                    : msg.getTitle();
            String sub = msg.getContent();
            if (msg.getModifyTime() != null) {
                // The subtitle is "MM-dd HH:mm", two spaces, then the content, with null content
                // shown as nothing. Without a modify time, the raw content is used, which may be
                // null.
                sub = DateUtils.date2String(msg.getModifyTime(), "MM-dd HH:mm") + "  " + (sub == null ? "" : sub);
            }
            // The badge shows the row's unread count; msg is final so the runnable opens the row
            // it was built for.
            entries.add(new TabEntryAdapter.Entry(title, sub, msg.getUnreadedNum(), new Runnable() {

                @Override
                public void run() {
                    openMessage(msg);
                }
            }));
        }
        return entries;
    }

    private static long time(HomePageMsg msg) {
        return msg.getModifyTime() == null ? 0 : msg.getModifyTime().getTime();
    }

    /**
     * 按消息类型打开页面
     */
    private void openMessage(HomePageMsg msg) {
        NewMsgTypeEnum type = msg.getType();
        // A null type, or any type not listed below, opens nothing.
        if (type == null) {
            return;
        }
        Intent intent = new Intent();
        switch (type) {
        case PERSON:
            intent.setClass(getContext(), ChatActivity.class);
            intent.putExtra(ChatActivity.PARAM_TO_TYPE, ToType.USER.getValue());
            intent.putExtra(ChatActivity.PARAM_TO_ID, msg.getContentId());
            break;
        case GROUP:
            intent.setClass(getContext(), ChatActivity.class);
            intent.putExtra(ChatActivity.PARAM_TO_TYPE, ToType.GROUP.getValue());
            intent.putExtra(ChatActivity.PARAM_TO_ID, msg.getContentId());
            intent.putExtra(ChatActivity.PARAM_GROUP_NAME, msg.getTitle());
            break;
        case BANJIQUAN:
            intent.setClass(getContext(), ClassCircleActivity.class);
            intent.putExtra(ClassCircleActivity.PRARM_GROUPID, msg.getContentId());
            intent.putExtra(ClassCircleActivity.PRARM_GROUPNAME, msg.getTitle());
            // new posts (the row's dot) or comments and praises (its count) have the feed asked for again
            intent.putExtra(ClassCircleActivity.PRARM_MESSAHENUM, msg.getUnreadedNum() + msg.getUnreadState());
            break;
        case REPORT:
            // 成绩单页不清未读数，点开即已读
            CacheUtils.setHomePageCache("noread_num" + msg.getContentId(), 0);
            intent.setClass(getContext(), ScoreManageActivity.class);
            intent.putExtra(ScoreManageActivity.PARAM_TO_ID, msg.getContentId());
            break;
        case SUBSCRIPTION:
            intent.setClass(getContext(), SubscriptionMsgListActivity.class);
            intent.putExtra("publicId", msg.getContentId());
            break;
        case ATTENDANCE:
            intent.setClass(getContext(), AttendanceMainActivity.class);
            break;
        case NOTICE:
            intent.setClass(getContext(), UnitNoticeActivity.class);
            intent.putExtra(UnitNoticeActivity.PARAM_TO_ID, msg.getContentId());
            break;
        case SYS_NOTICE:
        case APP_NOTICE:
            intent.setClass(getContext(), NoticeCategoryActivity.class);
            // System and app notices share one screen and are told apart by the type value passed
            // to it.
            intent.putExtra(NoticeCategoryActivity.NOTICE_SUPER_TYPE, type.getValue());
            break;
        case CIRCLE_ENTRANCE:
            intent.setClass(getContext(), MyCircleListActivity.class);
            break;
        default:
            return;
        }
        startActivity(intent);
    }

    /**
     * 有新消息时刷新
     */
    @Override
    public boolean callByActivity(int command, Object... objects) {
        // Both new-message commands rebuild the list and report the command as handled; other
        // commands go to the base class.
        if (command == CommandEnum.ALL_NEW.getValue() || command == CommandEnum.MSG_NEW.getValue()) {
            refresh();
            return true;
        }
        return super.callByActivity(command, objects);
    }
}
