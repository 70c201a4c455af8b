package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.selmelia.jalvilio.android.activity.chat.ChatActivity;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ToastUtils;

import net.quatenex.weixinserver.enums.ToType;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the contact pickers (AddressBook, AddressBookClass, AddressBookSchool, DeptAddressBook): holds what the
 * pickers share (the users that are already in, the picked users, the message or group or circle the pick is for)
 * and the confirm button's action.
 * <p>
 * On confirm, only the users picked beyond {@link #initUser} count:
 * <ul>
 * <li>a message to forward ({@link #msgId}): it is forwarded to each of them by the message service (batch forward);</li>
 * <li>a chat group ({@link #msgGroupId}): the message service adds them to the group;</li>
 * <li>no group but more than one user with the pre-checked ones (the peer of a one-to-one chat): the message
 * service makes a new group of them and the logined user;</li>
 * <li>a circle ({@link #isCircleAdd}): the server adds them to {@link #circleId}, and circle.addmember.change has the
 * member list load again;</li>
 * <li>otherwise one picked user opens a chat with that user.</li>
 * </ul>
 * The result carries the picked users ({@code selectedUserList}) and {@link ForwordActivity#FORWORD_BACK}, by which
 * the picker that opened this one (a class or school under AddressBook) closes too, the pick being done.
 */
public class AddressChooseActivity extends BaseActivity {

    /** Ids of the users already in (group or circle members, or the peer of a one-to-one chat), pre-checked and not counted */
    protected ArrayList<String> initUser = new ArrayList<String>();

    /** The users picked so far (the pre-checked ones included) */
    protected ArrayList<EtohUser> selectedUserList;

    /** The message to forward, when the pick is for a forward */
    protected String msgId;

    /** The chat group to add members to */
    protected String msgGroupId;

    /** Forward to single users (not as a new group) */
    protected boolean isForwordSingle;

    /** The pick adds members to a circle */
    protected boolean isCircleAdd;

    protected String circleId;

    /** The search word the screen was opened with */
    protected String searchWord;

    /** Ids of the circle's members, when adding to a circle */
    protected ArrayList<String> inCircleIdList;

    protected MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();

    protected EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();

    /** The confirm button of the multi-selection */
    protected View.OnClickListener mulSelConfirmBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confirmSelection();
        }
    };

    /** The confirm button is usable once at least one new user is picked */
    protected void setBtnEnable(int num, Button button) {
        if (button == null) {
            return;
        }
        button.setEnabled(num > 0);
    }

    /** Ids of the picked users that were not in before */
    protected ArrayList<String> newSelectedIds() {
        ArrayList<String> ids = new ArrayList<String>();
        if (selectedUserList == null) {
            return ids;
        }
        for (EtohUser e : selectedUserList) {
            if (e != null && e.getUserId() != null && (initUser == null || !initUser.contains(e.getUserId()))
                    && !ids.contains(e.getUserId())) {
                ids.add(e.getUserId());
            }
        }
        return ids;
    }

    private void confirmSelection() {
        ArrayList<String> ids = newSelectedIds();
        if (ids.isEmpty()) {
            showToastShort("请选择联系人");
            return;
        }
        Intent data = new Intent();
        data.putExtra("selectedUserList", selectedUserList);
        if (msgId != null && msgId.length() > 0) {
            Intent intent = new Intent("msg.client.service.broadcast");
            intent.putExtra("broadcast.type", 4);
            intent.putExtra("msg.id", msgId);
            intent.putExtra("userId", getLoginedUser().getUserId());
            intent.putExtra("toType", ToType.USER.getValue());
            intent.putStringArrayListExtra(ForwordActivity.PARAM_TO_IDS, ids);
            sendBroadcast(intent);
        } else if (msgGroupId != null && msgGroupId.length() > 0) {
            Intent intent = new Intent("msg.client.service.broadcast");
            intent.putExtra("broadcast.type", 7);
            intent.putStringArrayListExtra("memberUserIds", ids);
            intent.putExtra("msgGroupId", msgGroupId);
            sendBroadcast(intent);
        } else if (!isCircleAdd && (initUser == null ? 0 : initUser.size()) + ids.size() > 1) {
            ArrayList<String> members = new ArrayList<String>();
            if (initUser != null) {
                members.addAll(initUser);
            }
            members.addAll(ids);
            Intent intent = new Intent("msg.client.service.broadcast");
            intent.putExtra("broadcast.type", 7);
            intent.putStringArrayListExtra("memberUserIds", members);
            sendBroadcast(intent);
        } else if (!isCircleAdd && ids.size() == 1) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("toType", ToType.USER.getValue());
            intent.putExtra("toId", ids.get(0));
            startActivity(intent);
        } else if (isCircleAdd) {
            addCircleMembers(ids);
        }
        data.putExtra(ForwordActivity.FORWORD_BACK, true);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Sends the picked users to the circle's server, as the member list's removal does, and tells the list */
    private void addCircleMembers(ArrayList<String> ids) {
        final Context context = getApplicationContext();
        BaseHttpTask addMemberTask = new BaseHttpTask(this, false);
        addMemberTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                ToastUtils.displayTextShort(context, result.getMessage());
                context.sendBroadcast(new Intent("circle.addmember.change"));
            }
        });
        addMemberTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("memberId", TextUtils.join(",", ids));
        paramsMap.put("circleId", circleId);
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member_add.json";
        addMemberTask.execute(new Params(getLoginedUser().getTicket()), new Params(httpUrl), new Params(paramsMap));
    }
}
