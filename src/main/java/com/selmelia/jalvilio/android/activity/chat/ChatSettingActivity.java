/*
 * Runs the settings screen for one chat, either a single chat or a group, chosen by the toType and
 * groupId extras. onCreate registers two broadcast receivers, reads the extras and calls init. For
 * groups, init uses initGroupArea and showVersionPage to pick the old or new layout, and then
 * adminFirstSort and setAdapterData to fill the member grid. The notice switch is read and written
 * through HTTP tasks and mirrored in NoticeDB under the key "notice:" + toId + toType. Member
 * removal and group exit go over the socket on a background thread, update the local DAOs, and
 * post UI work through the shared handler. The fields checkBox, clearBtn, groupNickNameArea and
 * grougNickNameTv point into whichever layout was chosen, so code that uses them must run after
 * init.
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.mycircle.ChooseCircleMemberActivity;
import com.selmelia.jalvilio.android.activity.mycircle.CircleSettingActivity;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.adapter.GroupMemberAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupAdded;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.weixin.MsgDetailModel;
import com.selmelia.jalvilio.android.service.GroupRemovePortraitService;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ReceiverUtils;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.NewProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;

/**
 * Inherits sendForResp, which the exit and removal flows call with a 6000 ms timeout, along with
 * the logged-in user, NoticeDB access and the name-change callback hooks this screen registers.
 */
public class ChatSettingActivity extends SocketServiceActivity {

    /**
     * Grid cell budget read from an integer resource in onCreate before init runs; setAdapterData
     * subtracts one or two from it depending on the user's role.
     */
    private int                        GRIDVIEW_SHOW_NUM;

    public static final String         PARAM_TO_TYPE         = "toType";
    public static final String         PARAM_GROUP_ID        = "groupId";
    public static final String         PARAM_USER            = "user";
    /**
     * Extra keys read from the result Intents in onActivityResult.
     */
    public static final String         NAME_RESULT_VALUE     = "name";
    public static final String         USER_NAME_RESULT_VALUE= "nickname";
    public static final String         BRIEF_RESULT_VALUE = "brief_result_value";
    /**
     * Matched against requestCode in onActivityResult; USER_NAME_RESULT_CODE and BRIEF_REQUEST are
     * also the codes this class passes to startActivityForResult.
     */
    public static final int            NAME_RESULT_CODE      = 1565;
    public static final int            USER_NAME_RESULT_CODE = 1566;
    public static final int            BRIEF_REQUEST = 1567;

    @InjectView(R.id.memberGridView)
    private MyGridView                 memberGridView;

    @InjectView(R.id.group_setting_name)
    private TextView                  groupName;
    @InjectView(R.id.groupNumMax)
    private TextView                   groupNumMax;
    @InjectView(R.id.title)
    private TextView                   title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout             returnBtn;

    @InjectView(R.id.openArea)
    private TextView                   openArea;

    @InjectView(R.id.exitGroup)
    private Button                     exitBtn;

    @InjectView(R.id.switchBtn1)
    private CheckBox                   checkBoxIsSaveToTel;

    @InjectView(R.id.root_chatsetting)
    private RelativeLayout             rootLayout;

    @InjectView(R.id.groupNameLayout)
    private RelativeLayout             groupNameLayout;

    @InjectView(R.id.groupOption)
    private LinearLayout               groupOptin;

    @InjectView(R.id.memberGridViewOut)
    private LinearLayout               gridOutView;

    /**
     * Set from the group's creator id in initGroupArea or from the change-admin broadcast; it
     * stays empty in a single chat, so isAdmin is false there.
     */
    private String adminId               = "";

    private boolean                    isAdmin               = false;
    private GroupMemberAdapter         memberAdapter;

    //群成员 id 到用户的映射
    private Map<String, EtohUser>      allUserMap            = new HashMap<String, EtohUser>();

    /**
     * The group id for a group chat and the other user's id otherwise; both come from the groupId
     * extra.
     */
    private String                     toId                  = "";
    /**
     * Holds -1 when the extra is missing, which makes onCreate load no notice setting and makes
     * clearing history return early.
     */
    private int                        toType;
    /**
     * Constructed with the activity on the main thread, so background runnables post UI changes
     * and toasts through it.
     */
    private final Handler              handler               = new Handler();
    private String                     nickName;

    private MsgDetailDaoAdapter        msgDetailDaoAdapter   = DBManager.getMsgDetailDaoAdapter();
    private EtohUserDaoAdapter         userDaoAdapter        = DBManager.getEtohUserDaoAdapter();
    private MsgGroupMemberDaoAdapter   groupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();
    private MsgGroupDaoAdapter         groupDaoAdapter       = DBManager.getMsgGroupDaoAdapter();
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
    /**
     * Snapshot of this chat's messages taken before their rows are deleted, so their image and
     * voice files can still be found afterwards.
     */
    private List<MsgDetail>            msgDetailList;
    /**
     * Shared by the clear-history popup and the exit popup; each click replaces it with the popup
     * it opens.
     */
    private Dialog                     dialog;
    private EtohUser                   etohUser;
    /**
     * True only while the logged-in user is the admin; it is passed to each new
     * GroupMemberAdapter.
     */
    private boolean                    showDelete            = false;
    /**
     * Guards the removal flow so a second delete tap is ignored until the current one ends in a
     * finally block or in the groupPortraitUpload receiver.
     */
    private boolean                    isdeleting            = false;
    private NoticeDB                   noticeDb;
    /**
     * 是否是新版群
     */
    private boolean                    isNewVersionChat      = true;

    /**
     * Created in onCreate before init, because the removal callback set up in init shows and
     * dismisses it.
     */
    private NewProgressDialog          progressDialog;
    
    /*******************新版群相关**********************/
    @InjectView(R.id.oldVersionLinArea)
    private LinearLayout               oldVersionLinArea;
    @InjectView(R.id.oldVersionLinAreaBottom)
    private LinearLayout               oldVersionLinAreaBottom;
    @InjectView(R.id.newVersionLinArea)
    private LinearLayout               newVersionLinArea;
    
    @InjectView(R.id.clearMsgBtn)
    private Button ovClearBtn;
    @InjectView(R.id.switchBtn)
    private CheckBox ovCheckBox;
    @InjectView(R.id.groupUserNameLayout)
    private RelativeLayout ovGroupNickNameArea;
    @InjectView(R.id.group_user_nick_name)
    private TextView ovGroupNickNameTv;
    
    @InjectView(R.id.nvNickNameArea)
    private RelativeLayout nvGroupNickNameArea;
    @InjectView(R.id.nvGroupNickName)
    private TextView nvGroupNickNameTv;
    @InjectView(R.id.nvSwitchBtn_msg)
    private CheckBox nvSwitchBtnMsg;
    @InjectView(R.id.nvClearMsgBtn)
    private Button nvClearMsgBtn;
    
    /**
     * These four aliases start on the old-layout widgets and are switched to the new-layout ones
     * by showVersionPage when the group's version is 1.
     */
    private RelativeLayout groupNickNameArea;
    private TextView grougNickNameTv;
    private CheckBox checkBox;
    private Button clearBtn;
    @InjectView(R.id.nvChatGroupSettingRArea)
    private RelativeLayout nvChatGroupSettingRArea;
    
    @InjectView(R.id.settingDivideLine)
    private View settingDivideLine;
    
    /**
     * Unregistered in onDestroy together with groupPortraitUpload.
     */
    private BroadcastReceiver changeAdminReceiver;
    
    /**
     * Stays -1 until showVersionPage copies the group's version into it; the member adapter and
     * the exit button both read it.
     */
    private int chatGroupVersionTag = -1;
    /**
     * Local group record, null for single chats and for groups with no stored row; onResume and
     * onActivityResult update it in place.
     */
    private MsgGroup msgGroup;
    
    @InjectView(R.id.nvChatGroupBriefReArea)
    private RelativeLayout nvChatGroupBriefReArea;
    @InjectView(R.id.nvBriefContentTv)
    private TextView nvBriefContentTv;
    
    /**
     * Full member list with the admin first. setAdapterData may make showUser the same list
     * object, and then changes to one show in the other.
     */
    private ArrayList<EtohUser> etohUsers = new ArrayList<EtohUser>();
    private ArrayList<EtohUser> showUser = new ArrayList<EtohUser>();
    /**
     * True when the grid shows only part of etohUsers and the open-all entry is visible.
     */
    private boolean hasOpen = false;
    /**
     * Starts from the param_toname extra; initGroupArea, onActivityResult and onResume overwrite
     * it. addGroupToTel saves it as the contact name.
     */
    private String groupNameText;
    
    /**
     * Handles outcome broadcasts of the member-removal path that goes through
     * GroupRemovePortraitService.
     */
    private BroadcastReceiver groupPortraitUpload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Receivers are registered before the extras are read, so a broadcast that arrives during
        // setup still finds this instance.
        setContentView(R.layout.chat_setting);
        
        // When the admin changes, the role is worked out again, the members are re-sorted so the
        // new admin is first, and the grid gets a fresh adapter, because the adapter takes adminId
        // and showDelete at construction.
        changeAdminReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String newAdminId = intent.getStringExtra("newAdminId");
                adminId = newAdminId;
                isAdmin = getLoginedUser().getUserId().equals(adminId);
                
                etohUsers = adminFirstSort();
                setAdapterData();
                memberAdapter = new GroupMemberAdapter(ChatSettingActivity.this, adminId, showDelete, hasOpen, showUser, toId, toType, getLoginedUser().getUserId(), getLoginedUser().getUserType(), chatGroupVersionTag);
                memberGridView.setAdapter(memberAdapter);
                
                // The new-layout settings entry and its divider are hidden whoever the new admin
                // is.
                nvChatGroupSettingRArea.setVisibility(View.GONE);
                settingDivideLine.setVisibility(View.GONE);
                
                if(msgGroup != null){
                    // The brief text is set through a posted runnable, after this onReceive
                    // returns.
                    new Handler().post(new Runnable() {
                        public void run() {
                            briefTextShow(msgGroup);
                        }
                    });
                }
            }
        };
        ReceiverUtils.registerReceiver(ChatSettingActivity.this, changeAdminReceiver, "chat_group_change_admin");
        
        groupPortraitUpload = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // Two outcome flags are read. isSuccess false means a timeout or a failure,
                // reported by the isTimeOut extra. isSuccess true with responseSuccess false also
                // reports a failed deletion.
                if(intent == null)
                    return;
                LogUtils.debug("groupdebug","ChatSettingActivity群头像接收广播");
                boolean isSuccess = intent.getBooleanExtra("isSuccess",false);
                if(isSuccess){//删人处理成功
                    EtohUser etohUser = (EtohUser) intent.getSerializableExtra("etohUser");
                    // Without a removed user that has an id, the broadcast is dropped before the
                    // finally block runs, so the dialog and the flag are left as they are.
                    if(etohUser == null || Validators.isEmpty(etohUser.getUserId()))
                        return;
                    
                    boolean responseSuccess = intent.getBooleanExtra("responseSuccess",false);
                    try {
                        if(responseSuccess){//踢人 成功
                            String groupHash = intent.getStringExtra("groupHash");
                            String icon = intent.getStringExtra("icon");
                            // The member row goes and the group's member hash is replaced with the
                            // one the broadcast carries.
                            groupMemberDaoAdapter.removeMember(toId, etohUser.getUserId());
                            groupDaoAdapter.updateMemberHash(toId, groupHash);
                            // A new icon URL is copied into the group row, the circle list row and
                            // the saved-contacts row, so all three show the same portrait.
                            if(!Validators.isEmpty(icon)){
                                groupDaoAdapter.setUpdateGroupAvatar(icon,toId);
                                
                                ContentValues values = new ContentValues();
                                values.put("headIcon", icon);
                                DBManager.getCircleListDao().updateCircle(values, getLoginedUser().getUserId(),toId);
                                
                                ContentValues v = new ContentValues();
                                v.put("avatarUrl", icon);
                                DBManager.getMsgGroupAddedDaoAdapter().updateMsgGroupAdded(v, toId,getLoginedUser().getUserId());
                            }
                            
                            // The notice text uses the prefix "2#" and the remark name that
                            // RemarkNameUtil resolves for the removed member in this group.
                            String notice = "2#" + "你将" + RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(), toId, etohUser.getName()) + "移出了群聊";
                            String msgId = UUIDUtils.createId();
                            // Stored as a NOTICE message sent by the logged-in user to the group,
                            // already marked read, so it appears in the chat history.
                            DBManager.getMsgDetailDaoAdapter().addDetails(new MsgDetail(msgId, getLoginedUser().getUserId(), getLoginedUser().getUserId(), ToType.GROUP.getValue(), toId, false, MsgType.NOTICE.getValue(), notice, new Date(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date()));
                            LogUtils.debug("groupdebug", "Receiver 删除人提示；msgId：" + msgId);
                            
                            ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "删除成功", handler);
                            // etohUsers already lacks the removed member, because the delete
                            // callback removed it before this broadcast, so the posted count and
                            // grid match the new membership.
                            handler.post(new Runnable() {
    
                                @Override
                                public void run() {
                                    title.setText("群信息（" + etohUsers.size() + "人）");
                                    memberAdapter.notifyDataSetChanged(etohUsers, false);
                                }
                            });
                            // Tells listeners for new chat messages about the notice's id and this
                            // group, and asks them to scroll to the bottom.
                            Intent intent1 = new Intent("action.new.weixin.message.chat");
                            intent1.putExtra("id", msgId);
                            intent1.putExtra("toId", toId);
                            intent1.putExtra("isRollToBottom", true);
                            sendBroadcast(intent1);
                        }else{
                            ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "删除失败", handler);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        progressDialog.dismiss();
                        isdeleting = false;
                    }
                }else {
                    boolean isTimeOut = intent.getBooleanExtra("isTimeOut",false);
                    if(isTimeOut){
                        LogUtils.debug("groupdebug","删人处理超时");
                        ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试", handler);
                    }else {
                        ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "删除失败", handler);
                    }
                    progressDialog.dismiss();
                    isdeleting = false;
                }
            }
        };
        ReceiverUtils.registerReceiver(ChatSettingActivity.this, groupPortraitUpload, "action.group.portrait.delete.upload");
        LogUtils.debug("groupdebug","删人广播注册");
        
        // Read before init, because setAdapterData inside init computes the visible member count
        // from it.
        GRIDVIEW_SHOW_NUM = this.getResources().getInteger(R.integer.chat_group_setting_gridview_show_num);
        
        Intent intent = getIntent();
        toType = intent.getIntExtra(PARAM_TO_TYPE, -1);
        toId = intent.getStringExtra(PARAM_GROUP_ID);
        groupNameText = intent.getStringExtra("param_toname");
        // The user extra is the other party in a single chat; init adds it as the only member.
        etohUser = (EtohUser) intent.getSerializableExtra(PARAM_USER);
        
        // Not cancelable by an outside touch, so the dialog stays up until a removal outcome
        // dismisses it.
        progressDialog = new NewProgressDialog(this, "正在删除");
        progressDialog.setCanceledOnTouchOutside(false);
        
        // init must come before the notice loads below, because it assigns the checkBox they write
        // to.
        init();
        
        // toType 1 loads the single-chat notice setting and 2 loads the group one; any other
        // value, including -1, loads neither.
        if (toType == 1) {
            getSettingUser();
        } else if (toType == 2) {
            getSettingGroup();
        }
        // When a remark name changes elsewhere, the grid view tagged with that user id shows the
        // new name; a view under that tag that is not a TextView is left alone.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
            
            @Override
            public void callBack(String targetId, String newRemarkName) {
                View view = memberGridView.findViewWithTag(targetId);
                if(view != null && view instanceof TextView){
                    ((TextView)view).setText(newRemarkName);
                }
            }
        });
    }

    private void init() {
        // Single chats keep this title; for groups, initGroupArea replaces it with the member
        // count.
        title.setText("聊天信息");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // In a group, initGroupArea picks the old or new layout's checkbox and clear button. In a
        // single chat the old-layout widgets are used. If a group record is missing or its version
        // is neither 0 nor 1, the old-layout widgets are used as well.
        if(toType == ToType.GROUP.getValue()){
            initGroupArea();
        }else{
            // A single chat has exactly one member cell, the other user.
            etohUsers.add(etohUser);
            checkBox = ovCheckBox;
            clearBtn = ovClearBtn;
        }
        
        // A click listener, not a change listener, so setChecked calls from the load callbacks
        // never send a request back to the server.
        checkBox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
            	boolean isChecked = ((CheckBox)view).isChecked();
        		// The tag keeps the state just chosen; the set tasks' fail callbacks restore the
        		// opposite of it, which is the state before the tap.
        		checkBox.setTag(isChecked);

                if (toType == 1) {
                    if(isChecked){
                    	setUserNotice(1+"", true);
                    }else{
                    	setUserNotice(0+"", false);
                    }
                } else if (toType == 2) {
                	if(isChecked){
                    	setGroupNotice(1+"", true);
                    }else{
                    	setGroupNotice(0+"", false);
                    }
                }
                
                // The new state is written locally at once, before the server answers; a
                // successful set task writes the same value again.
                getNoticeDB().setBooleanValue("notice:"+toId+toType, isChecked);
            }
        });
        
        // Fills showUser and hasOpen, which the adapter constructor below reads.
        setAdapterData();
        
        // The grid is hidden only in a single chat for a non-teacher; teachers see it in single
        // chats too.
        if (toType != ToType.GROUP.getValue() && getLoginedUser().getUserType() != UserType.TEACHER) {
            gridOutView.setVisibility(View.GONE);
        }else{
            gridOutView.setVisibility(View.VISIBLE);
            memberAdapter = new GroupMemberAdapter(this, adminId, showDelete,hasOpen, showUser, toId, toType, getLoginedUser().getUserId(), getLoginedUser().getUserType(), chatGroupVersionTag);
            
            memberGridView.setAdapter(memberAdapter);
            // Tapping the grid's outer area leaves delete mode if the adapter is in it.
            gridOutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(memberAdapter != null && memberAdapter.isShowDelete()){
                        memberAdapter.notifyDataSetChanged(false);
                    }
                }
            });
            /**
             * 踢人行为
             */
            memberAdapter.setdeleteBtnLister(new Callback2() {
                
                @Override
                public void callback(Object... params) {
                    // params[0] is the member chosen in the adapter. The flag stays set until a
                    // finally block or the portrait receiver clears it.
                    if(!isdeleting){
                        isdeleting = true;
                        final EtohUser etohUser = (EtohUser) params[0];
                        progressDialog.show();
                        ThreadUtils.schedule(new Runnable() {
                            public void run() {
                                // The member is removed from the shared list on the background
                                // thread before any server reply, and the count checks below use
                                // the new size.
                                etohUsers.remove(etohUser);
                                // This branch sends no socket request itself, and it returns
                                // without dismissing the dialog or clearing isdeleting. The
                                // groupPortraitUpload receiver reads an etohUser extra like the
                                // one given to the last service start, and it does those steps.
                                if(etohUsers.size() < 9){//根据目前群里的成员数量，重置群头像
                                    String masterId = DBManager.getMsgGroupDaoAdapter().getMasterId(toId);
                                    List<String> tempList = new ArrayList<String>();
                                    for(EtohUser user : etohUsers){
                                        tempList.add(user.getUserId());
                                    }
                                    
                                    // Fresh user records for the remaining members are stored
                                    // before their head icons are read from the local table.
                                    List<EtohUser> users = SzxyHttpUtils.queryUsers(getLoginedUser(), tempList.toArray(new String[tempList.size()]));
                                    DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
                                    
                                    // Ids are sorted in ascending natural String order, so the
                                    // portrait order does not depend on how the members were
                                    // listed.
                                    Collections.sort(tempList,new Comparator<String>() {
                                        @Override
                                        public int compare(String o1, String o2) {
                                            return o1.compareTo(o2);
                                        }
                                    });
                                    
                                    // The master id always goes first and the list keeps
                                    // tempList's length. For example, sorted [a,b,c] with master b
                                    // gives [b,a,c], and with master m, who is not in the list,
                                    // gives [m,a,b], dropping c.
                                    List<String> nineUserIds = new ArrayList<String>();
                                    if(tempList.contains(masterId)){
                                        for(String id : tempList){
                                            if(masterId.equals(id)){
                                                nineUserIds.add(0, id);
                                                continue;
                                            }
                                            nineUserIds.add(id);
                                        }
                                    }else{
                                        nineUserIds.add(0, masterId);
                                        
                                        nineUserIds.addAll(tempList);
                                        nineUserIds.remove(nineUserIds.size()-1);
                                    }
                                    
                                    // Ids with no stored icon map to null, and that leaves a null
                                    // entry in urls at the same position.
                                    Map<String,String>urlMap = DBManager.getEtohUserDaoAdapter().getHeadIconMap(nineUserIds);
                                    List<String> urls = new ArrayList<String>();
                                    
                                    for(String userId : nineUserIds){
                                        urls.add(urlMap.get(userId));
                                    }
                                    LogUtils.debug("groupdebug", "删除成员---总头像地址长度："+urls.size());
                                    // The ordered URL list is cached under "portrait" + toId.
                                    CacheUtils.setObjectToCache("portrait"+toId, urls);
                                    
                                    // One service start per position. Only the last carries isEnd,
                                    // needUpload and the removal details, so it ends the sequence.
                                    // A middle position with an empty URL is skipped.
                                    for(int i=0;i<nineUserIds.size();i++){
                                        LogUtils.debug("groupdebug", "第"+(i+1)+"个url："+urls.get(i));
                                        Intent intent = new Intent(ChatSettingActivity.this, GroupRemovePortraitService.class);
                                        if(i == nineUserIds.size() -1){//最后一个人生成头像并上传
                                            LogUtils.debug("groupdebug", "群头像最后一个人头像；i："+i);
                                            intent.putExtra("isEnd", true);
                                            intent.putExtra("needUpload", true);
                                            intent.putExtra("groupId", toId);
                                            intent.putExtra("etohUser", etohUser);
                                            intent.putExtra("toId", toId);
                                            intent.putExtra("loginedUser", getLoginedUser());
                                        }
                                        if(!Validators.isEmpty(urls.get(i)))
                                            intent.putExtra("url", urls.get(i));
                                        if(intent.hasExtra("isEnd") || intent.hasExtra("url"))
                                            startService(intent);
                                    }
                                    
                                    return;
                                } 
                                // With nine or more members left, the portrait is kept and the
                                // member's removal is sent straight to the server, with that
                                // member's id in the message.
                                GroupExitMessage message = new GroupExitMessage(toId, etohUser.getUserId());
                                
                                try {
                                    // A reply of any other type gives no toast; the finally block
                                    // still dismisses the dialog.
                                    AbstractMessage resp = sendForResp(null, null, message, 6000L);
                                    if (resp instanceof GroupExitRespMessage) {
                                        GroupExitRespMessage m = (GroupExitRespMessage) resp;
                                        if (m.isSuccess()) {
                                            groupMemberDaoAdapter.removeMember(toId, etohUser.getUserId());
                                            groupDaoAdapter.updateMemberHash(toId, m.getGroupHash());
                                            
                                            String notice = "2#" + "你将" + RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(), toId, etohUser.getName()) + "移出了群聊";
                                            String msgId = UUIDUtils.createId();
                                            DBManager.getMsgDetailDaoAdapter().addDetails(new MsgDetail(msgId, getLoginedUser().getUserId(), getLoginedUser().getUserId(), ToType.GROUP.getValue(), toId, false, MsgType.NOTICE.getValue(), notice, new Date(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date()));
                                            LogUtils.debug("groupdebug", "deleteBtnLister 删除人提示；msgId：" + msgId);
                                            
                                            ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "删除成功", handler);
                                            handler.post(new Runnable() {
    
                                                @Override
                                                public void run() {
                                                    title.setText("群信息（" + etohUsers.size() + "人）");
                                                    memberAdapter.notifyDataSetChanged(etohUsers, false);
                                                }
                                            });
                                            Intent intent1 = new Intent("action.new.weixin.message.chat");
                                            intent1.putExtra("id", msgId);
                                            intent1.putExtra("toId", toId);
                                            intent1.putExtra("isRollToBottom", true);
                                            sendBroadcast(intent1);
                                        }else{
                                            ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "删除失败", handler);
                                        }
                                    }
                                } catch (TimeoutException e) {
                                    ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试", handler);
                                    e.printStackTrace();
                                }finally{
                                    // These run on the background thread for every outcome of the
                                    // socket path, including a timeout.
                                    progressDialog.dismiss();
                                    isdeleting = false;
                                }
                            }
                        });  
                    }
                }
            });
        }

        clearBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A single red item; its click handler below does the clearing.
                String[] names = new String[] { "清空聊天记录" };
                String[] colors = new String[] { "#ff0000" };

                List<PopupWindowUtils.OnPopupItemClick> onPopupItemClicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
                onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {

                    @Override
                    public void onClick() {
                        // The popup is closed at once and the deletion runs on a background
                        // thread.
                        dialog.dismiss();
                        ThreadUtils.schedule(new Runnable() {
                            public void run() {
                                try {
                                    // With no valid chat type nothing is deleted, but the finally
                                    // block still sends its broadcast.
                                    if (toType < 0) {
                                        return;
                                    }
                                    msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getUserId(), toType, toId);
                                    MsgDetailModel.instance(ChatSettingActivity.this).removeMsgsByToIdAndUserId(getLoginedUser().getUserId(), toType, toId);
                                    // Sub-records of the messages are removed with the same user,
                                    // type and target, plus an empty last argument.
                                    DBManager.getMsgDetailSubDaoAdapter().removeMsgDetailSub(getLoginedUser().getUserId(), toType, toId, "");
                                    /*******新版群相关*******/
                                    if(toType == ToType.GROUP.getValue()){
                                        // Only groups have @-mention records to delete.
                                        DBManager.getMsgGroupAtDao().deleteAt(getLoginedUser().getUserId(), toId);
                                    }
                                    
                                    // Files are deleted only after the rows are gone, using the
                                    // snapshot taken before; images use the content field and
                                    // voices use the content object.
                                    for (MsgDetail msgDetail : msgDetailList) {
                                        if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
                                            FileUtils.deleteDrawable(msgDetail.getContent());
                                        } else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
                                            FileUtils.deleteVoice((String) msgDetail.getContentObj());
                                        }
                                    }
                                    ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "聊天记录清除成功", handler);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    // Broadcast whether the clearing succeeded or threw.
                                    ChatSettingActivity.this.sendBroadcast(new Intent("action.other.weixin.business"));
                                }
                            }
                        });
                    }
                });

                dialog = PopupWindowUtils.show(ChatSettingActivity.this, names, colors, onPopupItemClicks, "", null, true);
                dialog.show();
            }
        });

    }

    /**
     * 设置gridview数据，成员超过显示数目时只显示部分，并提供展开入口
     */
    private void setAdapterData() {
        UserType userType = getLoginedUser().getUserType();
        LoginedUser user = getLoginedUser();
        // The role is worked out again from adminId on every call, so the change-admin broadcast
        // and a member refresh pick up a new admin.
        isAdmin = user.getUserId().equals(adminId);
        
        if(isAdmin){
            showDelete = true;
        }else{
            showDelete = false;
        }
        
        // If the resource held 10, a teacher admin would see 8 members, a non-admin non-teacher
        // 10, and anyone else 9.
        int showCount ;
        if (isAdmin && userType == UserType.TEACHER) {//管理员--老师
            showCount = GRIDVIEW_SHOW_NUM - 2;// +-删除两个东西
        }else if(!isAdmin && userType != UserType.TEACHER){//非管理员--学生和游客
            showCount = GRIDVIEW_SHOW_NUM;
        }else {
            showCount = GRIDVIEW_SHOW_NUM - 1;
        }
        
        showUser.clear();
        // The list is cut only when it is longer than the budget; a budget of -1 always shows
        // every member.
        if(showCount != -1 && etohUsers.size() > showCount){
            hasOpen = true;
            
            for(EtohUser user_plist : etohUsers){
                if(showUser.size() == showCount){
                    break;
                }
                showUser.add(user_plist);
            }
            
            openArea.setVisibility(View.VISIBLE);
            openArea.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // The open entry swaps the adapter to the full list and hides itself.
                    memberAdapter.notifyDataSetChanged(etohUsers,false);
                    v.setVisibility(View.GONE);
                }
            });
        }else {
            hasOpen = false;
            // No copy is made here: showUser becomes the same object as etohUsers, and the next
            // call's showUser.clear() then empties that shared list too.
            showUser = etohUsers;
        }
        
    }

    /** 消息通知 设置相关--chat专用--个人 */
    private void getSettingUser() {
        // The locally stored state is shown first, and the server's value replaces it when the
        // request succeeds.
        boolean o = getNoticeDB().getNoticeState("notice:" + toId + toType );
        checkBox.setChecked(o);
        
        BaseHttpTask getUserTask = new BaseHttpTask(this, true);
        getUserTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            // "1" enables and "0" disables; any other string keeps the default, true.
            public void successCallback(Results result) {
                String object = (String) result.getObject();
                boolean noticeEnable = true;
                if(object.equals("1")){
                    noticeEnable = true;
                }else if(object.equals("0")){
                    noticeEnable = false;
                }
                getNoticeDB().setBooleanValue("notice:" + toId+toType, noticeEnable);
                checkBox.setChecked(noticeEnable);
            }
        });

        // On failure the locally stored state stays on screen.
        getUserTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(Results result) {
            }
        });

        getUserTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                // The parsed value becomes the result object that the success callback casts to
                // String.
                return JsonEntityUtils.getUserEnable(jSONObject);
            }
        });

        // BaseHttpTask receives the login ticket, the endpoint URL and the form fields as three
        // Params, in that order.
        Params token = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/user/get_notice_setting.json";
        Params params = new Params(url);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", getLoginedUser().getUserId());
        param.put("targetId", toId);
        Params p = new Params(param);
        getUserTask.execute(token, params, p);
    }
    
    /** 消息通知 设置相关--chat专用--个人 */
    private void setUserNotice(String isChecked, final boolean isSelect) {
        BaseHttpTask setUserTask = new BaseHttpTask(this, false);
        setUserTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results result) {
                getNoticeDB().setBooleanValue("notice:" + toId+toType, isSelect);
            }
        });

        setUserTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(Results result) {
                // Goes back to the state before the tap, using the tag the click listener stored.
                checkBox.setChecked(!(Boolean)checkBox.getTag());
            }
        });

        setUserTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return jSONObject;
            }
        });

        Params token = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/user/notice_setting.json";
        Params params = new Params(url);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", getLoginedUser().getUserId());
        param.put("targetId", toId);
        param.put("noticeEnable", isChecked);
        Params p = new Params(param);
        setUserTask.execute(token, params, p);
    }

    /** 消息通知 设置相关--chat专用--群 */
    private void getSettingGroup() {
        boolean o = getNoticeDB().getNoticeState("notice:" + toId + toType );
        checkBox.setChecked(o);
        BaseHttpTask getGroupTask = new BaseHttpTask(this, true);
        getGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results result) {
                String object = (String) result.getObject();
                boolean noticeEnable = true;
                if(object.equals("1")){
                    noticeEnable = true;
                }else if(object.equals("0")){
                    noticeEnable = false;
                }
                getNoticeDB().setBooleanValue("notice:" + toId + toType, noticeEnable);
                checkBox.setChecked(noticeEnable);
            }
        });

        getGroupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(Results result) {
            }
        });

        getGroupTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return JsonEntityUtils.getGroupEnable(jSONObject);
            }
        });

        Params token = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/get_notice_setting.json";
        Params params = new Params(url);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", getLoginedUser().getUserId());
        param.put("groupId", toId);
        Params p = new Params(param);
        getGroupTask.execute(token, params, p);
    }
    
    /** 消息通知 设置相关--chat专用--群 */
    private void setGroupNotice(String isChecked, final boolean isSelect) {
        BaseHttpTask setGroupTask = new BaseHttpTask(this, false);
        setGroupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results result) {
            	getNoticeDB().setBooleanValue("notice:" + toId + toType, isSelect);
            }
        });

        setGroupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            public void failCallback(Results result) {
                checkBox.setChecked(!(Boolean)checkBox.getTag());
            }
        });

        setGroupTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return jSONObject;
            }
        });

        Params token = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/notice_setting.json";
        Params params = new Params(url);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", getLoginedUser().getUserId());
        param.put("groupId", toId);
        param.put("noticeEnable", isChecked);
        Params p = new Params(param);
        setGroupTask.execute(token, params, p);
    }

    /** 初始化群 */
    private void initGroupArea() {
    	// Read before any widget choice, because showVersionPage needs the record's version.
    	msgGroup = groupDaoAdapter.getGroup(toId);
        reqeuestGroupDetail(msgGroup);
        // Old-layout widgets are the default and stay in place when the record is missing or its
        // version is neither 0 nor 1.
        groupNickNameArea = ovGroupNickNameArea;
        grougNickNameTv = ovGroupNickNameTv;
        checkBox = ovCheckBox;
        clearBtn = ovClearBtn;
        // A name-change signal for the group reloads the members, recounts the visible cells and
        // refreshes the title and the grid.
        setGroupNickNameChangeCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {   
            @Override
            public void callBack(String targetId, String newRemarkName) {
                LogUtils.debug("namedebug", "群聊名字变更刷新");
                // the group's details tell a change of its members this way too (an add): read them again, with the count
                etohUsers = adminFirstSort();
                setAdapterData();
                title.setText("群信息（" + etohUsers.size() + "人）");
                memberAdapter.notifyDataSetChanged(showUser, hasOpen);
            }
        });
        groupOptin.setVisibility(View.VISIBLE);
        // The shown member limit is fixed text, not read from the group.
        groupNumMax.setText("500人");
        if (msgGroup != null) {
            // The creator id serves as admin id. A null creator leaves isAdmin false but copies
            // null into adminId, which adminFirstSort's isEmpty check tolerates.
            adminId = msgGroup.getCreatorId();
			if (adminId != null) {
				if (getLoginedUser().getUserId().equals(adminId)) {
					showDelete = true;
					isAdmin = true;
				} else {
					showDelete = false;
					isAdmin = false;
				}
			} else {
				showDelete = false;
				isAdmin = false;
			}
			// Called after isAdmin is set, because the new layout shows the settings entry and the
			// brief text according to it.
			showVersionPage(msgGroup);
            groupName.setText(msgGroup.getName());
            groupNameText = msgGroup.getName();
            if(isAdmin){
            }
        }
        
        // The member's nickname in this group, falling back to the account nickname when none is
        // stored.
        nickName = groupMemberDaoAdapter.getUserNickName(toId, getLoginedUser().getUserId());
        if(Validators.isEmpty(nickName))
            nickName = getLoginedUser().getNickName();
        grougNickNameTv.setText(nickName);
        groupNickNameArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChatSettingActivity.this, GroupUserNameModifyActivity.class);
				intent.putExtra("groupId", toId);
				intent.putExtra("remark.name", nickName);
				// The result comes back with USER_NAME_RESULT_VALUE and updates grougNickNameTv
				// and the user's grid cell.
				startActivityForResult(intent, USER_NAME_RESULT_CODE);
			}
		});

        etohUsers = adminFirstSort();
        title.setText("群信息（" + etohUsers.size() + "人）");

        // Checked before the listener is attached, so restoring the saved state sends no request.
        MsgGroupAdded added = DBManager.getMsgGroupAddedDaoAdapter().getSingle(getLoginedUser().getUserId(), toId);
        if (added != null) {
            checkBoxIsSaveToTel.setChecked(true);
        }

        checkBoxIsSaveToTel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                buttonView.setChecked(isChecked);
                // isShowTip true makes the success callback store or delete the local contact row
                // and show a toast.
                addGroupToTel(isChecked, true);
            }
        });

        exitBtn.setVisibility(View.VISIBLE);
        exitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The admin of a version-1 group must transfer ownership before leaving; in every
                // other case the exit confirmation popup is shown.
                if(isAdmin && chatGroupVersionTag == 1){
                    showTipChangAdminDialog();
                }else {
                    String[] names = new String[] { "确定" };
                    
                    List<PopupWindowUtils.OnPopupItemClick> onPopupItemClicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
                    onPopupItemClicks.add(new PopupWindowUtils.OnPopupItemClick() {

                        @Override
                        public void onClick() {
                            ThreadUtils.schedule(new Runnable() {
                                public void run() {
                                    // The exit message carries the logged-in user's own id, unlike
                                    // the member-removal message.
                                    GroupExitMessage message = new GroupExitMessage(toId, getLoginedUser().getUserId());
                                    try {
                                        AbstractMessage resp = sendForResp(null, null, message, 6000L);
                                        if (resp instanceof GroupExitRespMessage) {
                                            GroupExitRespMessage m = (GroupExitRespMessage) resp;
                                            if (m.isSuccess()) {
                                                groupMemberDaoAdapter.removeMember(toId, getLoginedUser().getUserId());
                                                groupDaoAdapter.updateMemberHash(toId, m.getGroupHash());
                                                
                                                // After a successful exit, the group is removed from
                                                // the home message list and, if saved, from the
                                                // contacts, with the server told silently.
                                                homePageMsgListDaoAdapter.removeMsgListIfExists(toId, toType ,getLoginedUser().getUserId());
                                                
                                                boolean isInTel = DBManager.getMsgGroupAddedDaoAdapter().isInTel(getLoginedUser().getUserId(), toId);
                                                if(isInTel){
                                                    DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(getLoginedUser().getUserId(), toId);
                                                    addGroupToTel(false, false);
                                                }
                                                // Resets the stored group-added version to 0 and
                                                // removes this chat's draft text, @-ids and @-spans.
                                                getNoticeDB().setLongValue("group.added.version", 0L);
                                                getNoticeDB().removeKey("chat_draft"+toType+toId);
                                                getNoticeDB().removeKey("chat_draft_atIds"+toType+toId);
                                                getNoticeDB().removeKey("chat_draft_atSpans"+toType+toId);
                                                
                                                ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "退出成功!", handler);
                                                dialog.dismiss();
                                                // Returns to the main screen on tab 0.
                                                Intent intent = new Intent(ChatSettingActivity.this, MainActivity.class);
                                                intent.putExtra("currentTab", 0);
                                                startActivity(intent);
                                            } else {
                                                ToastUtils.displayTextShort2Handler(ChatSettingActivity.this, "退出失败", handler);
                                            }
                                        }
                                    } catch (TimeoutException e) {
                                        ToastUtils.displayTextLong2Handler(ChatSettingActivity.this, "处理超时,请稍后重试", handler);
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });
                    dialog = PopupWindowUtils.show(ChatSettingActivity.this, names, onPopupItemClicks, "删除并退出后，将不再接收此群聊消息!", null, true);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Builds a new list in the order getMemberUserIds returns, skipping ids with no stored user
     * and moving the admin to index 0. For example, ids [u1,u2,u3] with admin u2 give [u2,u1,u3].
     */
    private ArrayList<EtohUser> adminFirstSort() {
        // etohUsers is cleared before the rebuild, and so is any list that shares that object;
        // callers assign the returned list back to it.
        etohUsers.clear();
        allUserMap.clear();
        ArrayList<EtohUser> eUsers = new ArrayList<EtohUser>();

        ArrayList<String> userIds = groupMemberDaoAdapter.getMemberUserIds(toId);
        allUserMap = userDaoAdapter.getEtohUsers(userIds.toArray(new String[userIds.size()]));
        EtohUser adminUsers = null;
        if(!TextUtils.isEmpty(adminId)) {
        	if(allUserMap.containsKey(adminId)) {
        		adminUsers = allUserMap.get(adminId);
        		// The admin is taken out of the map, so the loop below does not add it a second
        		// time.
        		allUserMap.remove(adminId);
        	}
        }
        
        for (String string : userIds) {
			if(allUserMap.get(string) != null)
				eUsers.add(allUserMap.get(string));
		}
        if (adminUsers != null) {
        	eUsers.add(0, adminUsers);
        }
        return eUsers;
    }

    private void showTipChangAdminDialog() {
        String tip = "请先转让群主后再退出";
        CommonDialogUtils.show(this, tip, null, "转让群主", new CommonDialogUtils.OkOnclickListner() {
            
            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                // Opens the member chooser in change-admin mode for this group; the flags mark it
                // as a chat group transfer started from exit.
                Intent intent = new Intent(ChatSettingActivity.this, ChooseCircleMemberActivity.class);
                intent.putExtra("circleId", toId);
                intent.putExtra("adminId", getLoginedUser().getUserId());
                intent.putExtra("isChangeAdmin", true);
                intent.putExtra("isChatGroupChangeAdmin", true);
                intent.putExtra("isChatExitToChangeAdmin", true);
                startActivity(intent);
                dialog.dismiss();
            }
        }, "取消", new CommonDialogUtils.CancelOnclickListner() {
            
                @Override
                public void onClick(View view, DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, "", null);
    }

    private void showVersionPage(final MsgGroup msgGroup) {
        /*******新版群相关**********/
        chatGroupVersionTag = msgGroup.getIsHigher();
        // Version 1 uses the new layout and 0 the old one. Any other value keeps the old-layout
        // widget references that initGroupArea set.
        if(chatGroupVersionTag == 1){//新版群
            oldVersionLinArea.setVisibility(View.GONE);
            oldVersionLinAreaBottom.setVisibility(View.GONE);
            newVersionLinArea.setVisibility(View.VISIBLE);
            
            // Version 1 routes the nickname, notice switch and clear button to the new layout's
            // widgets, so every listener attached after this binds there.
            groupNickNameArea = nvGroupNickNameArea;
            grougNickNameTv = nvGroupNickNameTv;
            checkBox = nvSwitchBtnMsg;
            clearBtn = nvClearMsgBtn;
            // The group settings entry is offered only to the admin.
            if(isAdmin){
                nvChatGroupSettingRArea.setVisibility(View.VISIBLE);
                settingDivideLine.setVisibility(View.VISIBLE);
                nvChatGroupSettingRArea.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ChatSettingActivity.this, CircleSettingActivity.class);
                        intent.putExtra("is_chat_group_setting", true);
                        intent.putExtra("msg_group", msgGroup);
                        intent.putExtra("circleId", toId);
                        startActivity(intent);
                    }
                });
            }else {
                nvChatGroupSettingRArea.setVisibility(View.GONE);
                settingDivideLine.setVisibility(View.GONE);
            }
            briefTextShow(msgGroup);
            nvChatGroupBriefReArea.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // A non-admin with no summary gets a notice dialog; anyone else opens the
                    // brief editor, which answers under BRIEF_REQUEST.
                    if(!isAdmin && TextUtils.isEmpty(msgGroup.getSummary())){
                        int color = getResources().getColor(R.color.color_black);
                        CommonDialogUtils.show(ChatSettingActivity.this, false, "群主还没有填写群简介", color, null, "", null, "", null, "知道了", 
                                 new CommonDialogUtils.NeutralOnclickListner() {
                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                        }, null);
                    }else {
                        Intent intent = new Intent(ChatSettingActivity.this, ChatGroupBriefActivity.class);
                        intent.putExtra("group_id", toId);
                        // Passes an empty string instead of null when there is no summary.
                        intent.putExtra("old_brief", !TextUtils.isEmpty(msgGroup.getSummary()) ? msgGroup.getSummary() : "");
                        intent.putExtra("msg_group", msgGroup);
                        intent.putExtra("is_admin", isAdmin);
                        startActivityForResult(intent, BRIEF_REQUEST);
                    }
                }
            });
            
            noticeDb = new NoticeDB(ChatSettingActivity.this, getLoginedUser().getUserId());
        }else if(chatGroupVersionTag == 0){//旧版群
            oldVersionLinArea.setVisibility(View.VISIBLE);
            oldVersionLinAreaBottom.setVisibility(View.VISIBLE);
            newVersionLinArea.setVisibility(View.GONE);
            
            groupNickNameArea = ovGroupNickNameArea;
            grougNickNameTv = ovGroupNickNameTv;
            checkBox = ovCheckBox;
            clearBtn = ovClearBtn;
        }
    }

    /**
     * Only an admin with an empty summary sees "未填写"; every other case shows empty text, including
     * an admin whose summary is set.
     */
    private void briefTextShow(final MsgGroup msgGroup) {
        if(isAdmin){
            if(TextUtils.isEmpty(msgGroup.getSummary())){
                nvBriefContentTv.setText("未填写");
            }else {
                nvBriefContentTv.setText("");
            }
        }else {
            nvBriefContentTv.setText("");
        }
    }

    private void reqeuestGroupDetail(MsgGroup m) {
        // A broadcast of type 1 asks the message client service to refresh this group's details.
        // With no local record there is nothing to refresh from.
        if (m == null) {
            return;
        }
        Intent intent = new Intent("msg.client.service.broadcast");
        intent.putExtra("msgGroup", m);
        intent.putExtra("broadcast.type", 1);
        sendBroadcast(intent);
    }
    
    /**
     * isAdd selects "1" or "0" for the server. isShowTip true also updates the local contact row
     * and shows toasts; false, as in the exit flow, only informs the server.
     */
    private void addGroupToTel(final boolean isAdd, final boolean isShowTip) {
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            public void successCallback(Results result) {
                if(isShowTip){
                    if(isAdd){
                        MsgGroup msgGroup = DBManager.getMsgGroupDaoAdapter().getGroup(toId);
                        // The group row is read again for its avatar, and the contact entry is
                        // stamped with the current time.
                        MsgGroupAdded groupAdded = new MsgGroupAdded(getLoginedUser().getUserId(),toId,groupNameText,msgGroup.getAvatarUrl(),System.currentTimeMillis());
                        DBManager.getMsgGroupAddedDaoAdapter().addOrModify(groupAdded);
                        ToastUtils.displayTextShort(ChatSettingActivity.this, "已保存至通讯录");
                    }else {
                        DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(getLoginedUser().getUserId(), toId);
                        ToastUtils.displayTextShort(ChatSettingActivity.this, "已从通讯录移出");
                    }
                }
            }
        });

        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            // On failure only a toast is shown; the checkbox keeps the state the user set.
            public void failCallback(Results result) {
                if(isShowTip){
                    ToastUtils.displayTextShort(ChatSettingActivity.this, "修改失败");
                }
            }
        });

        Params token = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
        Params params = new Params(url);
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", getLoginedUser().getUserId());
        param.put("groupId", toId);
        param.put("isAdd", isAdd ? "1" : "0");
        Params p = new Params(param);
        httpTask.execute(token, params, p);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The first branch handles only a successful NAME_RESULT_CODE result, updating the stored
        // and shown group name.
        if (requestCode != NAME_RESULT_CODE || resultCode != Activity.RESULT_OK) {
            
        }else{
            if (resultCode == Activity.RESULT_OK) {
                String name = data.getStringExtra(NAME_RESULT_VALUE);
                groupNameText = name;
                groupName.setText(name);
            }
        }
        if(requestCode == USER_NAME_RESULT_CODE && resultCode == Activity.RESULT_OK){
        	String newName = data.getStringExtra(USER_NAME_RESULT_VALUE);
        	nickName = newName;
        	grougNickNameTv.setText(newName);
        	
        	// The user's own grid cell is tagged with their id, so it shows the new nickname at
        	// once.
        	View view = memberGridView.findViewWithTag(getLoginedUser().getUserId());
            if(view != null && view instanceof TextView){
                ((TextView)view).setText(newName);
            }
        }else if(BRIEF_REQUEST == requestCode && resultCode == Activity.RESULT_OK){
        	String newBrief = data.getStringExtra(BRIEF_RESULT_VALUE);
        	// The brief screen's result is written into the cached record, so the next open of the
        	// brief passes the new text.
        	if(msgGroup != null) {
        		msgGroup.setSummary(newBrief);
        	}
        	if (TextUtils.isEmpty(newBrief)) {
        		nvBriefContentTv.setText("未填写");	
        	} else {
				nvBriefContentTv.setText("");
			}
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // back from 群设置, whose 群名称 renames the group in the store: the row and the copy 群简介 saves take the name
        MsgGroup stored = msgGroup == null ? null : groupDaoAdapter.getGroup(toId);
        // Runs only when a group record was loaded at setup and is still stored.
        if (stored != null) {
            msgGroup.setName(stored.getName());
            groupNameText = stored.getName();
            groupName.setText(groupNameText);
        }
    }

    @Override
    public void onBackPress() {
        // A back press while in delete mode only leaves that mode; a second back press closes the
        // screen.
        if(memberAdapter != null && memberAdapter.isShowDelete()){
            memberAdapter.notifyDataSetChanged(false);
        }else {
            super.onBackPress();
        }
    }
    
    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are unregistered and their fields cleared before
        // the superclass is destroyed.
        ReceiverUtils.unregisterReceiver(ChatSettingActivity.this, changeAdminReceiver);
        ReceiverUtils.unregisterReceiver(this, groupPortraitUpload);
        LogUtils.debug("groupdebug", "删人广播销毁");
        groupPortraitUpload = null;
        changeAdminReceiver = null;

        super.onDestroy();
    }
    
}
