/*
 * Lets the current user choose which members of a circle or chat group may post, and sends the
 * change to the server. onCreate reads the intent extras, sets the title, shows any cached members
 * from the local database and then asks the server for updates; each member load runs
 * initLocalData, which fills selectMap and its snapshot currentSelectMap from the local can-write
 * flags and binds the list. Row taps and the select-all button change only selectMap. The confirm
 * button diffs selectMap against the snapshot into grant and revoke id lists, posts them, and on
 * success updates local flags and broadcasts group notices.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CircleMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.jalvilio.android.entity.CircleMember;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.PingYinUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class WritePermissionChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener
{

    // 标题
    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    // 返回按钮
    @InjectView(R.id.leftBtn)
    private TextView leftBtn;
    // 全选
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    // 成员显示列表
    @InjectView(R.id.memberListView)
    private ListView memberListView;
    // 设置多选执行
    @InjectView(R.id.queding)
    private Button queding;

    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;

    @InjectView(R.id.noticeContent)
    private TextView noticeContent;

    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;

    /**
     * Built anew on each initLocalData call, so it always reads the memberList field as it stands
     * at that moment.
     */
    private MemberAdapter memberAdapter;

    /**
     * Read from the "circleId" extra; stays null when the extra is absent and is passed as is to
     * the DAO and to both requests.
     */
    private String circleId;

    // 本地数据库操作
    private CircleMemberDao circleMemberDao = DBManager.getCircleMemberDao();

    // 设置用户是否选中
    private Map<CircleMember, String> selectMap = new HashMap<CircleMember, String>();
    // 初始选中的用户
    private Map<CircleMember, String> currentSelectMap = new HashMap<CircleMember, String>();

    /**
     * After initLocalData this is the sorted list with the logged-in user's entry moved to the
     * front and then the first entry dropped; the adapter, row clicks and select-all all index
     * into it.
     */
    private List<CircleMember> memberList;

    // newest updatestamp among the cached entries
    private long cachedUpdatestamp = 0;

    /**
     * Intent extra key for the boolean that picks chat group mode over circle mode, which changes
     * the title and the button texts.
     */
    private final String IS_CHATGROUP_WRITEPERMISSION = "ischatgroupwritepermission";

    /**
     * False means circle mode with topic wording, true means chat group mode with group wording.
     */
    private boolean isChatGroupWritePermission = false;

    private MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter;

    /**
     * The DAO adapter is fetched once, when the activity object is built and before onCreate runs.
     */
    public WritePermissionChooseActivity()
    {
        msgGroupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.write_permission_choose);
        // Placeholder for the empty view that initLocalData hands to the list, shown whenever the
        // adapter has no rows.
        noticeImage.setBackgroundResource(R.drawable.not_available_member);
        noticeContent.setText("暂无成员");

        // initData must run first because initTitle reads isChatGroupWritePermission and initList
        // reads circleId.
        initData();
        initTitle();
        initList();
        initEvent();
    }


    @Override
    public void finish()
    {
        super.finish();
        // Every finish, including the ones in changePermission, uses the slide-out-to-bottom exit
        // with no enter animation.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }


    /**
     * Each extra is read only when present, so missing ones leave the defaults null and false.
     */
    public void initData()
    {
        Intent intent = getIntent();
        if (intent != null)
        {
            if (intent.hasExtra("circleId"))
            {
                circleId = intent.getStringExtra("circleId");
            }
            if (intent.hasExtra(IS_CHATGROUP_WRITEPERMISSION))
            {
                isChatGroupWritePermission = intent.getBooleanExtra(IS_CHATGROUP_WRITEPERMISSION, false);
            }
        }
    }

    public void initTitle()
    {
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        if (!isChatGroupWritePermission)
        {
            title.setText("圈子成员");
        }
        else
        {
            title.setText("群成员");
        }
        // Labeled select-all here, but its click listener is attached only in initLocalData, so it
        // does nothing until members have been shown.
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("全选");
    }

    /**
     * Shows cached members first and then always asks the server, even when the cache is empty, in
     * which case the stamp stays 0 and the request asks for everything. Example: cached stamps
     * 100, 250 and 180 give a request stamp of 250.
     */
    public void initList()
    {
        memberList = circleMemberDao.findMemberListById(circleId);

        if (!Validators.isEmpty(memberList))
        {
            for (CircleMember cached : memberList)
            {
                cachedUpdatestamp = Math.max(cachedUpdatestamp, cached.getUpdatestamp());
            }
            if (isChatGroupWritePermission)
            {
                // A copy is passed so that clearing memberList below cannot empty the list that is
                // about to be added back.
                List<CircleMember> tempMemberList = getInMsgGroupCircleMember(new ArrayList<CircleMember>(memberList));
                if (tempMemberList != null && tempMemberList.size() > 0)
                {
                    memberList.clear();
                    memberList.addAll(tempMemberList);
                }
                else
                {
                    memberList.clear();
                }
            }

            // Only runs when the cache had members; otherwise the adapter is first set when the
            // server answers.
            initLocalData();
        }
        getMemberList();
    }

    private void initEvent()
    {
        queding.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changePermission();
            }
        });
    }

    /**
     * Returns its argument unchanged, so in group mode every cached member is kept.
     */
    private List<CircleMember> getInMsgGroupCircleMember(List<CircleMember> allMemberList)
    {
        return allMemberList;
    }


    /**
     * Grants go to members selected now but not at load time, and revokes go to members selected
     * at load time but not now, matched by user id. Example: snapshot {A, B} and current {B, C}
     * give revoke [A] and grant [C].
     */
    public void changePermission()
    {
        // When nothing was selected before or now, there is nothing to change, so it closes
        // without a request.
        if (currentSelectMap.size() == 0 && selectMap.size() == 0)
        {
            finish();
            return;
        }

        final List<String> normalId = new ArrayList<String>(); // 加入白名单id
        final List<String> slienceId = new ArrayList<String>(); // 加入禁言名单id

        for (Map.Entry<CircleMember, String> entry : currentSelectMap.entrySet())
        {
            if (!selectMap.containsValue(entry.getValue()))
            {
                slienceId.add(entry.getValue());
            }
        }

        for (Map.Entry<CircleMember, String> entry : selectMap.entrySet())
        {
            if (!currentSelectMap.containsValue(entry.getValue()))
            {
                normalId.add(entry.getValue());
            }
        }
        // Selecting and unselecting back to the starting state leaves both lists empty, so no
        // request is sent.
        if (Validators.isEmpty(normalId) && Validators.isEmpty(slienceId))
        {
            finish();
            return;
        }
        final List<String> normalNameList = new ArrayList<String>();
        final List<String> slienceNameList = new ArrayList<String>();
        // Names are collected in memberList order; ids with no entry in memberList add no name.
        for (CircleMember circleMember : memberList)
        {
            if (normalId.contains(circleMember.getUserId()))
            {
                normalNameList.add(circleMember.getShowName());
            }
            if (slienceId.contains(circleMember.getUserId()))
            {
                slienceNameList.add(circleMember.getShowName());
            }
        }
        final String normalNames = getPermissionNames(normalNameList);
        final String slienceNames = getPermissionNames(slienceNameList);

        BaseHttpTask changeTask = new BaseHttpTask(this, true);

        changeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results results)
            {
                // The receiver gets the number of members now allowed to post, not counting the
                // logged-in user.
                Intent i1 = new Intent("circle.writeTopicNumberChange");
                i1.putExtra("newNumber", selectMap.size());
                sendBroadcast(i1);
                // The logged-in user is left out of the list but keeps posting rights, so their
                // local flag is set to 1 on every save.
                circleMemberDao.modifyCanWriteTopic(circleId, getLoginedUser().getUserId(), 1);// 群主有发动态的权限
                if (!normalId.isEmpty())
                {
                    for (String userId : normalId)
                    {
                        // 本地数据库
                        circleMemberDao.modifyCanWriteTopic(circleId, userId, 1);
                    }
                    // The notice is stored as a group chat message, and the broadcast carries its
                    // id so the chat screen can show it and scroll to the bottom.
                    String notice = getTipString("允许", normalNames, normalId);
                    String msgId = addGroupChatNotice(notice, circleId);
                    Intent in = new Intent("action.new.weixin.message.chat");
                    in.putExtra("id", msgId);
                    in.putExtra("toId", circleId);
                    in.putExtra("fromUserId", getLoginedUser().getUserId());
                    in.putExtra("fromUserName", getLoginedUser().getNickName());
                    in.putExtra("GroupkickOut", false);
                    in.putExtra("isRollToBottom", true);
                    sendBroadcast(in);
                }
                // Same steps as for grants, but sets flags to 0 and uses the forbid wording.
                if (!slienceId.isEmpty())
                {
                    for (String userId : slienceId)
                    {
                        // 本地数据库
                        circleMemberDao.modifyCanWriteTopic(circleId, userId, 0);
                    }
                    String notice = getTipString("禁止", slienceNames, slienceId);
                    String msgId = addGroupChatNotice(notice, circleId);
                    Intent in = new Intent("action.new.weixin.message.chat");
                    in.putExtra("id", msgId);
                    in.putExtra("toId", circleId);
                    in.putExtra("fromUserId", getLoginedUser().getUserId());
                    in.putExtra("fromUserName", getLoginedUser().getNickName());
                    in.putExtra("GroupkickOut", false);
                    in.putExtra("isRollToBottom", true);
                    sendBroadcast(in);
                }
                // Closes only on success; a failure just shows the server message and leaves the
                // screen open for another try.
                finish();
            }
        });

        changeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
                ToastUtils.displayTextShort(WritePermissionChooseActivity.this, results.getMessage());
            }
        });

        changeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonNode) throws JSONException
            {
                // Hands back the raw JSON; the success callback does not read it.
                return jsonNode;
            }
        });

        // Params are passed in the order ticket, URL, form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/slience.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("circleId", circleId);
        // An empty list is sent as an empty string, otherwise the ids are joined with commas, e.g.
        // "u1,u2".
        if (slienceId.size() == 0)
        {
            paramsMap.put("slienceId", "");
        }
        else
        {
            paramsMap.put("slienceId", StringUtils.join(slienceId.iterator(), ","));
        }
        if (normalId.size() == 0)
        {
            paramsMap.put("normalId", "");
        }
        else
        {
            paramsMap.put("normalId", StringUtils.join(normalId.iterator(), ","));
        }
        Params param3 = new Params(paramsMap);
        changeTask.execute(param1, param2, param3);
    }

    /**
     * Builds the group notice text. Past 10 ids it appends the full id count after the ten names
     * getPermissionNames kept; e.g. 12 ids give ten names followed by "等12人".
     */
    private String getTipString(String top, String normalNames, List<String> normalId)
    {
        String temp = "2#你已" + top + normalNames;
        if (normalId.size() > 10)
        {
            temp += "等" + normalId.size() + "人";
        }
        temp += "在群空间发动态";
        return temp;
    }

    /**
     * Joins at most the first 10 names with "、" and no trailing separator. Example: ["甲", "乙",
     * "丙"] gives "甲、乙、丙"; an empty list gives "".
     */
    private String getPermissionNames(List<String> normalNameList)
    {
        StringBuilder names = new StringBuilder();
        List<String> namesList;
        if (normalNameList.size() > 10)
        {
            namesList = normalNameList.subList(0, 10);
        }
        else
        {
            namesList = normalNameList;
        }
        int i = 0;
        for (String name : namesList)
        {
            names.append(name);
            // The pre-increment makes i the count of names appended so far, so the separator is
            // skipped after the last one.
            if (++i != namesList.size())
            {
                names.append("、");
            }
        }
        return names.toString();
    }


    /**
     * Runs after the cache load and again after each server load, resetting both selection maps,
     * the button text and the adapter each time.
     */
    public void initLocalData()
    {
        List<CircleMember> canWriteMemberList = circleMemberDao.finMemberListByCanWriteTopic(circleId);
        List<CircleMember> inMsgGroupAllowTopicMemberList = new ArrayList<CircleMember>();
        if (!Validators.isEmpty(canWriteMemberList))
        {
            for (CircleMember circleMember : canWriteMemberList)
            {
                // The logged-in user is taken out of the can-write set; breaking right after the
                // remove keeps the for-each iterator from advancing over a changed list, and only
                // the first matching entry is removed.
                if (getLoginedUser().getUserId().equals(circleMember.getUserId()))
                {
                    canWriteMemberList.remove(circleMember);
                    break;
                }
            }
        }
        // The group-mode list is a copy of the can-write members, so both branches below seed
        // selectMap with the same members.
        inMsgGroupAllowTopicMemberList.addAll(canWriteMemberList);

        selectMap.clear();
        currentSelectMap.clear();

        if (!isChatGroupWritePermission)
        {
            for (CircleMember circleMember : canWriteMemberList)
            {
                selectMap.put(circleMember, circleMember.getUserId());
            }
        }
        else
        {
            for (CircleMember circleMember : inMsgGroupAllowTopicMemberList)
            {
                selectMap.put(circleMember, circleMember.getUserId());
            }
        }
        // Snapshot of the starting selection that changePermission diffs against; it is not
        // changed by taps or select-all.
        currentSelectMap.putAll(selectMap);
        if (selectMap.size() == 0)
        {
            if (!isChatGroupWritePermission)
            {
                queding.setText("仅允许圈主发话题");
            }
            else
            {
                queding.setText("仅允许群主发动态");
            }
        }
        else
        {
            if (!isChatGroupWritePermission)
            {
                queding.setText("允许" + selectMap.size() + "人发话题");
            }
            else
            {
                queding.setText("允许" + selectMap.size() + "人发动态");
            }
        }
        // Tells receivers the starting count, so they see it again each time the data reloads.
        Intent i1 = new Intent("circle.writeTopicNumberChange");
        i1.putExtra("newNumber", selectMap.size());
        sendBroadcast(i1);

        // Names and pinyin must be set before sorting because the comparator reads pinyin and
        // first letter; the logged-in user is then moved to the front so that dropping the first
        // entry removes them.
        memberList = setShowName(memberList);
        memberList = orderByShowName(memberList);

        // 将管理员排在前面
        memberList = changeList(memberList, getLoginedUser().getUserId());

        memberList = removeAdminList(memberList);
        memberAdapter = new MemberAdapter();
        memberListView.setAdapter(memberAdapter);
        memberListView.setEmptyView(emptyView);
        memberListView.setOnItemClickListener(this);
        // Fills the selection when its size differs from the row count, otherwise clears it.
        // Example: 5 rows with 3 selected become 5 selected, and a second tap leaves 0.
        rightBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                if (selectMap.size() != memberList.size())
                {
                    for (CircleMember circleMember : memberList)
                    {
                        if (!selectMap.containsKey(circleMember))
                        {
                            selectMap.put(circleMember, circleMember.getUserId());
                        }
                    }
                }
                else
                {
                    selectMap.clear();
                }
                // Redraws the rows so each checkbox picks up the new state from selectMap.
                memberAdapter.notifyDataSetChanged();
                setConfirmBtnWord();
            }
        });
    }

    /**
     * Same wording rules as in initLocalData; zero selected means only the owner may post.
     */
    private void setConfirmBtnWord()
    {
        if (selectMap.size() <= 0)
        {
            if (!isChatGroupWritePermission)
            {
                queding.setText("仅允许圈主发话题");
            }
            else
            {
                queding.setText("仅允许群主发动态");
            }
        }
        else
        {
            if (!isChatGroupWritePermission)
            {
                queding.setText("允许" + selectMap.size() + "人发话题");
            }
            else
            {
                queding.setText("允许" + selectMap.size() + "人发动态");
            }
        }
    }

    /**
     * Fetches members changed since cachedUpdatestamp; the data callback parses the JSON through
     * JsonEntityUtils with the circle id, DAO and user id, and its result reaches the success
     * callback as the results object.
     */
    private void getMemberList()
    {
        BaseHttpTask memberListTask = new BaseHttpTask(this, true);
        memberListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results)
            {
                List<CircleMember> list = (List<CircleMember>)results.getObject();
                // A null list leaves the screen as it is; otherwise memberList takes exactly the
                // returned entries and the whole display is rebuilt.
                if (list != null)
                {
                    // Clears the list if it holds entries, or creates it if it is null, so addAll
                    // always has a list to fill.
                    if (null != memberList && memberList.size() > 0)
                    {
                        memberList.clear();
                    }
                    else
                    {
                        if (null == memberList)
                        {
                            memberList = new ArrayList<CircleMember>();
                        }
                    }
                    memberList.addAll(list);
                    initLocalData();
                }
            }
        });

        memberListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
                // On failure the button falls back to the owner-only text and the server message
                // is shown.
                if (!isChatGroupWritePermission)
                {
                    queding.setText("仅允许圈主发话题");
                }
                else
                {
                    queding.setText("仅允许群主发动态");
                }
                ToastUtils.displayTextShort(WritePermissionChooseActivity.this, results.getMessage());
            }
        });

        memberListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonNode) throws JSONException
            {
                return JsonEntityUtils.getMemberList(jsonNode, circleId, circleMemberDao, getLoginedUser().getUserId());
            }
        });

        // The request asks only for changes after the newest cached updatestamp, and 0
        // means everything. The stamp is the newest one among the entries cached at creation,
        // taken in initList.
        long updatestamp = cachedUpdatestamp;

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member.json";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("updatestamp", String.valueOf(updatestamp));
        paramsMap.put("circleId", circleId);
        Params param3 = new Params(paramsMap);
        memberListTask.execute(param1, param2, param3);
    }

    /**
     * Moves entries whose id equals adminId to the front and keeps the others in order. Example:
     * [A, B, me, C] becomes [me, A, B, C]. adminId must not be null.
     */
    private List<CircleMember> changeList(List<CircleMember> memberList, String adminId)
    {
        List<CircleMember> newMembers = new ArrayList<CircleMember>(memberList.size());

        for (CircleMember circleMember : memberList)
        {
            if (adminId.equals(circleMember.getUserId()))
            {
                newMembers.add(0, circleMember);
            }
            else
            {
                newMembers.add(circleMember);
            }
        }

        return newMembers;
    }

    /**
     * Returns a copy without the first entry; an empty input gives an empty list.
     */
    private List<CircleMember> removeAdminList(List<CircleMember> memberList)
    {
        List<CircleMember> newMembers = new ArrayList<CircleMember>();
        newMembers.addAll(memberList);
        if (newMembers != null && newMembers.size() > 0)
        {
            newMembers.remove(0);
        }
        return newMembers;
    }

    /**
     * Changes the entries in place and returns the same list; setFirstLetter is given the whole
     * pinyin string.
     */
    private List<CircleMember> setShowName(List<CircleMember> circleMembers)
    {
        for (CircleMember circleMember : circleMembers)
        {
            circleMember.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                circleMember.getUserId(),
                circleMember.getRealName()));

            circleMember.setPinYin(PingYinUtil.getFullPingYin(circleMember.getShowName()));
            circleMember.setFirstLetter(circleMember.getPinYin());
        }
        return circleMembers;
    }

    /**
     * Sorting happens in place on the list passed in, except that an empty input yields a new
     * empty list.
     */
    private List<CircleMember> orderByShowName(List<CircleMember> memberList)
    {
        new ArrayList<CircleMember>();
        return sortByFirstLetterList(memberList);
    }

    /**
     * Reads the memberList field on every call, so rows follow whatever list the field holds.
     */
    public class MemberAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Guards against the list not being loaded yet.
            return memberList == null ? 0 : memberList.size();
        }

        @Override
        public Object getItem(int position)
        {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Every row reports id 0.
            return 0;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CircleMember circleMember = memberList.get(position);
            ViewHolder holder;
            // A new row view is inflated only when none is recycled; its child views are cached in
            // a ViewHolder tag so later binds skip the lookups.
            if (convertView == null)
            {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WritePermissionChooseActivity.this)
                    .inflate(R.layout.circle_member_list_item, null);
                holder.delete = (CheckBox)convertView.findViewById(R.id.delete);
                holder.headIcon = (ImageView)convertView.findViewById(R.id.leftIcon);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.dividerLine = convertView.findViewById(R.id.dividerLine);
                holder.endLine = convertView.findViewById(R.id.endLine);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            if (!Validators.isEmpty(circleMember.getAvatarUrl()))
            {
                BitmapUtils.loadImg4Url(WritePermissionChooseActivity.this,
                    holder.headIcon,
                    circleMember.getAvatarUrl(),
                    ImageEnums.AVATAR_SMALL);
            }
            else
            {
                holder.headIcon.setImageResource(R.drawable.avatar_default_80);
            }
            holder.name.setText(circleMember.getShowName());
            holder.dividerLine.setVisibility(View.VISIBLE);
            holder.delete.setVisibility(View.VISIBLE);
            // 设置头像居左移
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.headIcon.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, R.id.delete);
            params.setMargins((int)DisplayUtils.getPxByDp(WritePermissionChooseActivity.this, 12), 0, 0, 0);
            // The checked state is set from selectMap on each bind because a recycled view still
            // shows the previous row's state.
            if (selectMap.containsKey(circleMember))
            {
                holder.delete.setChecked(true);
            }
            else
            {
                holder.delete.setChecked(false);
            }
            return convertView;
        }
    }

    /**
     * Toggles the row's checkbox, then mirrors its new state into selectMap; it relies on the view
     * carrying the ViewHolder tag set by the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        CircleMember circleMember = memberList.get(position);
        ViewHolder holder = (ViewHolder)view.getTag();
        // 实现选中与否
        holder.delete.toggle();
        boolean isChecked = holder.delete.isChecked();
        if (isChecked)
        {
            selectMap.put(circleMember, circleMember.getUserId());
        }
        else if (selectMap.containsKey(circleMember))
        {
            selectMap.remove(circleMember);
        }
        setConfirmBtnWord();
    }


    /**
     * 排序，带"#"的放到最后，带"@"的放到前面
     */
    private List<CircleMember> sortByFirstLetterList(List<CircleMember> circleMemberList)
    {
        if (Validators.isEmpty(circleMemberList))
        {
            return Collections.emptyList();
        }

        Collections.sort(circleMemberList, new Comparator<CircleMember>()
        {
            @Override
            public int compare(CircleMember object1, CircleMember object2)
            {
                String contact1Name = object1.getPinYin();
                String firstLetter1 = object1.getFirstLetter();
                String contact2Name = object2.getPinYin();
                String firstLetter2 = object2.getFirstLetter();
                // "@" sorts before everything and "#" sorts after everything. Two entries with the
                // same marker are ordered by pinyin.
                if (firstLetter1.equals(firstLetter2) && (firstLetter1.equals("@") || firstLetter1.equals("#")))
                {
                    return contact1Name.compareTo(contact2Name);
                }
                // Example: first letters "@" and "b" give -1, and "b" and "#" also give -1, so "@"
                // entries lead and "#" entries trail.
                if (firstLetter1.equals("@") || firstLetter2.equals("#"))
                {
                    return -1;
                }
                else
                {
                    if (firstLetter1.equals("#") || firstLetter2.equals("@"))
                    {
                        return 1;
                    }
                    else
                    {
                        // Other entries are ordered by plain String comparison of their pinyin.
                        return contact1Name.compareTo(contact2Name);
                    }
                }
            }
        });
        return circleMemberList;
    }

    /**
     * Holds a row's child views so getView and onItemClick can reach them through the row's tag.
     */
    private static class ViewHolder
    {
        ImageView headIcon;
        TextView name;
        View dividerLine;
        View endLine;
        CheckBox delete;
    }
}
