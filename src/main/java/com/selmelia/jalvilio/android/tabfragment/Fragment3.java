/*
 * Builds the contacts tab: fixed shortcut rows, then a school section for teachers, a class
 * section and a friends section. School and class rows carry ready-made intents, while friend rows
 * build theirs when tapped. Friend names are resolved with one batch user lookup and then passed
 * through the remark-name rule. The list is rebuilt on the friend-change and remark-name
 * broadcasts.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.Intent;
import android.os.Bundle;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.activity.AddressBookClassActivity;
import com.selmelia.jalvilio.android.activity.AddressBookSchoolActivity;
import com.selmelia.jalvilio.android.activity.AddressBookaddFriendActivity;
import com.selmelia.jalvilio.android.activity.FriendRequestActivity;
import com.selmelia.jalvilio.android.activity.GroupAddedActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.mycircle.ContactsActivity;
import com.selmelia.jalvilio.android.activity.mycircle.MyCircleListActivity;
import com.selmelia.jalvilio.android.activity.schoolNotice.DeptAddressBookActivity;
import com.selmelia.jalvilio.android.activity.subscription.SubscriptionActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Friend;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录：新的朋友、添加好友、（老师的）部门通讯录（下级单位在它的下级联系人行）、群聊、公众号、圈子、手机通讯录，
 * 下面是（老师的）学校、班级和好友列表。
 */
public class Fragment3 extends TabListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 好友有变化（消息客户端同步了好友、请求被处理、删除）或改了备注名时发出的广播，收到后刷新列表
        refreshOn("action.friend.change");
        refreshOn("action.friend.name.modify");
    }

    @Override
    protected int getTabIndex() {
        return MainActivity.TAB_CONTACTS;
    }

    @Override
    protected List<TabEntryAdapter.Entry> buildEntries() {
        LoginedUser user = getLoginedUser();
        List<TabEntryAdapter.Entry> entries = new ArrayList<TabEntryAdapter.Entry>();
        // The badge is the unread new-friend request count.
        entries.add(new TabEntryAdapter.Entry("新的朋友", null, getContactNewFriendNum(), new Runnable() {

            @Override
            public void run() {
                startActivity(new Intent(getContext(), FriendRequestActivity.class));
            }
        }));
        entries.add(open("添加好友", AddressBookaddFriendActivity.class));
        // Only teachers get the department address book row.
        if (user.isTeacher()) {
            entries.add(open("部门通讯录", DeptAddressBookActivity.class));
        }
        entries.add(open("群聊", GroupAddedActivity.class));
        entries.add(open("公众号", SubscriptionActivity.class));
        entries.add(open("圈子", MyCircleListActivity.class));
        entries.add(open("手机通讯录", ContactsActivity.class));
        // 每所学校、每个班一行，打开它的成员（不是选择模式：成员行打开资料）
        if (user.isTeacher() && !Validators.isEmpty(user.getSchoolContactList())) {
            entries.add(TabEntryAdapter.Entry.section("学校通讯录"));
            for (SchoolContactElement school : user.getSchoolContactList()) {
                Intent intent = new Intent(getContext(), AddressBookSchoolActivity.class);
                intent.putExtra(AddressBookSchoolActivity.SCHOOLID, school.getSchoolId());
                intent.putExtra(AddressBookSchoolActivity.DEPTNAME, school.getViewName());
                intent.putExtra(AddressBookSchoolActivity.ISFIRST, true);
                entries.add(open(school.getViewName(), intent));
            }
        }
        // Class rows are shown to any user with classes, and the extras use the literal keys
        // "groupId" and "groupName".
        if (!Validators.isEmpty(user.getClassList())) {
            entries.add(TabEntryAdapter.Entry.section("班级通讯录"));
            for (Clazz clazz : user.getClassList()) {
                Intent intent = new Intent(getContext(), AddressBookClassActivity.class);
                intent.putExtra("groupId", clazz.getId());
                intent.putExtra("groupName", clazz.getName());
                entries.add(open(clazz.getName(), intent));
            }
        }

        List<Friend> friends = DBManager.getFriendDaoAdapter().getFriendListByUserId(user.getUserId());
        if (!Validators.isEmpty(friends)) {
            entries.add(TabEntryAdapter.Entry.section("好友"));
            // Ids are gathered so all friends' user records load in one query rather than one per
            // friend.
            List<String> ids = new ArrayList<String>();
            for (Friend friend : friends) {
                ids.add(friend.getFriendUserId());
            }
            Map<String, String> names = new HashMap<String, String>();
            List<EtohUser> users = DBManager.getEtohUserDaoAdapter().getEtohUserLists(ids.toArray(new String[ids.size()]));
            // Friends without a user record have no entry in names, so names.get gives null for
            // them.
            if (users != null) {
                for (EtohUser etohUser : users) {
                    names.put(etohUser.getUserId(), etohUser.getName());
                }
            }
            for (final Friend friend : friends) {
                String name = RemarkNameUtil.getShowName(user.getUserId(), friend.getFriendUserId(), names.get(friend.getFriendUserId()));
                // With neither a remark nor a stored name, the friend's user id is shown.
                if (Validators.isEmpty(name)) {
                    name = friend.getFriendUserId();
                }
                entries.add(TabEntryAdapter.Entry.item(name, new Runnable() {

                    @Override
                    public void run() {
                        // Unlike the school and class rows, this intent is built at tap time from
                        // the captured friend.
                        Intent intent = new Intent(getContext(), UserInfoActivity.class);
                        intent.putExtra(UserInfoActivity.PARAM_USERID, friend.getFriendUserId());
                        startActivity(intent);
                    }
                }));
            }
        }
        return entries;
    }
}
