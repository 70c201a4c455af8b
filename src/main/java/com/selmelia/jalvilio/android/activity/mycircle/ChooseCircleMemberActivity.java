/*
 * Lists the members of a circle or chat group and lets the user browse them, remove members, or
 * pick a new admin or group owner. onCreate reads circleId, adminId and the mode flags from the
 * intent, shows the members cached by CircleMemberDao, then asks the server for newer ones; both
 * paths run setShowName, orderByShowName and changeList so the admin sits at index 0 of
 * memberList. The modes share memberList, changeAdminList, removeMemberList, selectMap and the
 * isDeleting flag, and MemberAdapter draws whichever list it was given last. A confirmed transfer
 * goes over HTTP for circles or as a GroupMasterChange socket message for chat groups, and the
 * result intent reports memberNum to the caller.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.chat.ChatActivity;
import com.selmelia.jalvilio.android.activity.chat.ChatSettingActivity;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.CircleInfoDao;
import com.selmelia.jalvilio.android.db.CircleListDao;
import com.selmelia.jalvilio.android.db.CircleMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.jalvilio.android.entity.CircleMember;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserOwnerTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NewTypeSocketUtil;
import com.selmelia.jalvilio.android.util.PingYinUtil;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.GroupExitMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.httptype.GroupMasterChange;
import net.quatenex.weixinserver.message.httptype.resp.GroupMasterChangeResp;
import net.quatenex.weixinserver.message.resp.GroupExitRespMessage;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 圈子成员编辑
 */
public class ChooseCircleMemberActivity extends SocketServiceActivity implements android.widget.AdapterView.OnItemClickListener
{
    /** 打印tag */
    private final String TAG = getClass().getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private CanDoubleClickTextView title;

    /**
     * Holds the "more" icon shown to the admin; setRightButton hides it whenever rightBtn is
     * shown, so only one of the two right-side controls is visible at a time.
     */
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    @InjectView(R.id.rightBtn)
    private ImageView rightBtnIv;

    /**
     * Shown with the cancel text while remove mode is active; tapping it leaves remove mode and
     * brings rightBtnArea back.
     */
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;// 取消移除按钮

    @InjectView(R.id.memberListView)
    private ListView memberListView;

    /**
     * Set as the list's empty view in every mode; noticeContent is given a mode-specific text in
     * initList.
     */
    @InjectView(R.id.empty_view)
    private RelativeLayout emptyView;

    /**
     * removeArea and removeBtn both start removeMember; setRemoveButtonUnselected disables both
     * while selectMap is empty, and setRemoveButton enables them once something is selected.
     */
    @InjectView(R.id.removeArea)
    private RelativeLayout removeArea;// 移除成员

    @InjectView(R.id.removeLine)
    private View removeLine;

    @InjectView(R.id.removeBtn)
    private Button removeBtn;

    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;

    @InjectView(R.id.noticeContent)
    private TextView noticeContent;// 通知页文案

    /**
     * First-visit guide overlay for the admin; it is made visible only by setShadeLayer.
     */
    @InjectView(R.id.shadeLayer)
    private RelativeLayout shadeLayer;// 阴影层

    @InjectView(R.id.shadeLayerOkIv)
    private ImageView shadeLayerOkIv;// 阴影层确认按钮

    /**
     * Built once by initMorePopWindow during onCreate; the click listeners set by popButtonSet and
     * by the cancel button only call show() on it.
     */
    private Dialog           popWindow;

    /**
     * Also used as the chat group id when isChatGroupChangeAdmin is set, for the group member
     * queries and the groupId of the socket message.
     */
    private String           circleId;
    /**
     * changeList calls equals on this value, so it has to be non-null whenever a member list is
     * ordered; it also decides which row shows the flag and whether the logged-in user gets the
     * admin menu.
     */
    private String           adminId;

    /**
     * Sorted members with the admin first; initList assigns it from the cache, getMemberList
     * replaces it after a server refresh and removeMember rebuilds it after a removal.
     */
    private List<CircleMember> memberList;
    /**
     * Rows shown in transfer mode: memberList without its first entry, or in chat-group mode the
     * teacher list without its first entry; onItemClick indexes it by row position.
     */
    private List<CircleMember> changeAdminList = new ArrayList<CircleMember>();
    /**
     * memberList without the admin, built when remove mode starts; in that mode the adapter shows
     * it and onItemClick and getView both index it by position.
     */
    private List<CircleMember> removeMemberList;                                     // 可移除的成员

    /**
     * Captured from index 0 in initMember and put back at index 0 after a successful removal,
     * because removeMemberList never contains it.
     */
    private CircleMember     adminMember;

    /**
     * Local stores for circle members, circle info and each user's circle list; the latter two are
     * written only after a transfer or a removal.
     */
    private CircleMemberDao  circleMemberDao   = DBManager.getCircleMemberDao();
    private CircleInfoDao    circleInfoDao     = DBManager.getCircleInfoDao();
    private CircleListDao    circleListDao     = DBManager.getCircleListDao();

    private MemberAdapter    memberAdapter;

    private BroadcastReceiver realNameChangeReceiver;

    /**
     * Transfer mode: rows pick a new admin on tap and the right-side menu is hidden.
     */
    private boolean          isChangeAdmin     = false;                              // 是否是转让管理员页面
    /**
     * Narrows transfer mode to a chat group: only teachers are offered and the transfer is sent
     * over the socket instead of HTTP.
     */
    private boolean          isChatGroupChangeAdmin = false;                         // 是否是转让群聊管理员页面
    /**
     * Intent extra keys; initData reads them only when present, so the flags keep false otherwise.
     */
    private final String CHAT_GROUP_CHANGE_ADMIN = "isChatGroupChangeAdmin";
    /**
     * When set, a successful owner transfer is followed by leaving the group.
     */
    private boolean          isChatExitChangeAdmin = false;
    private final String IS_CHAT_EXIT_TO_CHANGE_ADMIN = "isChatExitToChangeAdmin";
    /**
     * True between choosing "移除成员" in the popup and either cancelling or a successful removal;
     * getView and onItemClick switch behaviour on it.
     */
    private boolean          isDeleting        = false;                              // 是否正在删除成员

    /**
     * Members ticked for removal, each mapped to its user id; the values are joined into the
     * memberId request parameter and drive the remove button text.
     */
    private Map<CircleMember, String> selectMap = new HashMap<CircleMember, String>();

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it from
     * worker threads run on the UI thread.
     */
    private final Handler    handler           = new Handler();

    /**
     * Registered in initReceiver and unregistered in onDestroy, like realNameChangeReceiver.
     */
    private BroadcastReceiver addMemberReceiver;
    
    private MsgGroupMemberDaoAdapter groupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();
    private MsgGroupDaoAdapter groupDaoAdapter = DBManager.getMsgGroupDaoAdapter();
    private EtohUserDaoAdapter userDaoAdapter = DBManager.getEtohUserDaoAdapter();
    
    /**
     * Filled on a worker thread in initList from the local user store, after the queried profiles
     * are saved there.
     */
    private Map<String, EtohUser> allUserMap;

    /**
     * Per-user preference key for the guide overlay: setShadeLayer reads it with a default of
     * true, and the overlay's OK button stores false.
     */
    private final String ISFIRST = PreferenceConstants.getIsFirstToCircleMemberList(getLoginedUser().getUserId());

    /**
     * Caches a row's child views in the row's tag; onItemClick reads the same tag to toggle the
     * delete checkbox of the tapped row.
     */
    private static class ViewHolder
    {
        CheckBox  delete;          // 删除按钮
        ImageView leftIcon;        // 头像
        TextView  name;            // 名称
        ImageView flag;            // 标识图片，如果是创建者，那这个地方就显示一个皇冠啥的图片
        View      dividerLine;     // 分割线
        View      endLine;         // 底端的分割线
        /**
         * Made visible only on the last row in chat-group transfer mode.
         */
        TextView  teacherTipTv;    // 群主转让时，选择新群主页教师的提示
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The injected views are used right after this call, so it must come before any of the
        // init methods.
        setContentView(R.layout.circle_member_list);

        noticeImage.setBackgroundResource(R.drawable.not_available_member);

        // Updates the display name of the first member whose id matches a changed remark name and
        // refreshes the rows; it iterates memberList, which initList assigns later in onCreate.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String targetId, String newRemarkName) {
                for (CircleMember circleMember : memberList) {
                    if (targetId.equals(circleMember.getUserId())) {
                        circleMember.setShowName(newRemarkName);
                        memberAdapter.notifyDataSetChanged(memberList);
                        break;
                    }
                }
            }
        });
        // initData goes first because initList reads circleId, adminId and the mode flags;
        // popWindow is built before initList so the more button that popButtonSet wires up has a
        // dialog to show.
        initData();
        initView();
        initMorePopWindow();// 初始化右上角更多操作
        initReceiver();
        initList();// 查询列表
    }

    /**
     * Without an intent all fields keep their defaults: null ids and every mode flag false.
     */
    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            circleId = intent.getStringExtra("circleId");
            adminId = intent.getStringExtra("adminId");
            isChangeAdmin = intent.getBooleanExtra("isChangeAdmin", false);
            if(intent.hasExtra(CHAT_GROUP_CHANGE_ADMIN)) {
            	isChatGroupChangeAdmin = intent.getBooleanExtra(CHAT_GROUP_CHANGE_ADMIN, false);
            }
            if(intent.hasExtra(IS_CHAT_EXIT_TO_CHANGE_ADMIN)) {
            	isChatExitChangeAdmin = intent.getBooleanExtra(IS_CHAT_EXIT_TO_CHANGE_ADMIN, false);
            }
        }

    }

    /**
     * Wires the fixed controls; the list itself is set up by initList.
     */
    private void initView() {
        rightBtnIv.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The empty listener makes the overlay clickable, so taps on it are consumed instead of
        // reaching the list rows beneath.
        shadeLayer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // removeArea and removeBtn open the same confirmation, so a tap anywhere in the bottom bar
        // works.
        removeArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeMember();
            }
        });
        removeBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                removeMember();
            }
        });

        // Dismisses the guide for good by saving false under ISFIRST, then sets memberNum to -1 as
        // the result; a later setResult call replaces this value.
        shadeLayerOkIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getPreferenceModel().saveSystemProperties(ISFIRST, Boolean.valueOf(false), Types.BOOLEAN);
                shadeLayer.setVisibility(View.GONE);

                Intent intent = new Intent();
                intent.putExtra("memberNum", -1);
                ChooseCircleMemberActivity.this.setResult(RESULT_OK, intent);

            }
        });
    }

    /**
     * Called only from popButtonSet, that is only when the logged-in user is the admin; the stored
     * flag defaults to true, so the guide shows on the first visit.
     */
    private void setShadeLayer() {
        boolean isFirst = (Boolean) getPreferenceModel().getSystemProperties(ISFIRST, Boolean.valueOf(true),
                Types.BOOLEAN);

        if (isFirst) {
            shadeLayer.setVisibility(View.VISIBLE);
        } else {
            shadeLayer.setVisibility(View.GONE);
        }
    }

    /**
     * Registers two receivers: one applies real-name changes to rows, the other refetches members
     * after members were added elsewhere.
     */
    private void initReceiver() {
        realNameChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String targetId = "";
                String realName = "";

                if (intent.hasExtra("targetId")) {
                    targetId = intent.getStringExtra("targetId");
                }

                if (intent.hasExtra("realName")) {
                    realName = intent.getStringExtra("realName");
                }

                // Broadcasts missing either extra, or carrying an empty value, are ignored.
                if (Validators.isEmpty(targetId) || Validators.isEmpty(realName)) {
                    return;
                }

                // Only the first member with the matching id is updated; when its real name is
                // already the new one the loop moves on without writing anything.
                for (CircleMember circleMember : memberList) {
                    // 找到该用户，更新数据
                    if (targetId.equals(circleMember.getUserId())) {

                        if (realName.equals(circleMember.getRealName())) {
                            continue;
                        }

                        circleMember.setRealName(realName);
                        // The new real name is saved in the local member table and then fed into
                        // RemarkNameUtil, so a remark name set by the logged-in user can still
                        // take precedence in showName.
                        circleMemberDao.modifyRealName(circleId, targetId, realName);
                        circleMember.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                circleMember.getUserId(), circleMember.getRealName()));

                        memberAdapter.notifyDataSetChanged(memberList);

                        return;
                    }
                }
            }
        };

        registerReceiver(realNameChangeReceiver, new IntentFilter("circle.realname.change"));

        // Each broadcast schedules a refetch from the server after 1000 ms on the main handler,
        // passing no teacher ids.
        addMemberReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent arg1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getMemberList(null);
                    }
                }, 1000);
            }
        };

        registerReceiver(addMemberReceiver, new IntentFilter("circle.addmember.change"));
    }

    private void initList() {
    	// Starts empty; in chat-group mode the worker thread fills it later through the handler,
    	// so the code below and the getMemberList call work with whatever it holds at that moment.
    	final ArrayList<String> teacherIds = new ArrayList<String>();
    	if(isChatGroupChangeAdmin) {
    		// The members' users are queried over HTTP off the UI thread; the teacher ids are
    		// added on the UI thread, which then shows the teachers of the list it has.
    		ThreadUtils.schedule(new Runnable() {
    			@Override
    			public void run() {
    				List<CircleMember> chatGroupMemberList = new ArrayList<CircleMember>();
    				ArrayList<EtohUser> etohUsers = new ArrayList<EtohUser>();
    				final ArrayList<String> foundTeacherIds = new ArrayList<String>();
    					// getMemberUserIds gives the chat group's member ids; queryUsers fetches
    					// their profiles over HTTP, which are saved locally and read back as a
    					// map, and ids with no stored user are skipped.
    					ArrayList<String> userIds = groupMemberDaoAdapter.getMemberUserIds(circleId);
    					List<EtohUser> users = SzxyHttpUtils.queryUsers(getLoginedUser(), userIds.toArray(new String[userIds.size()]));
    					userDaoAdapter.addOrModifyEtohUsers(users);
    					allUserMap = userDaoAdapter.getEtohUsers(userIds.toArray(new String[userIds.size()]));
    					for(String string : userIds) {
    						if(allUserMap.get(string) != null) {
    							etohUsers.add(allUserMap.get(string));
    						}
    					}
    				if(etohUsers != null && !etohUsers.isEmpty()) {
    					for(EtohUser user : etohUsers) {
    						CircleMember member = new CircleMember();
    						member.setCircleId(circleId);
    						member.setAvatarUrl(user.getHeadIconUrl());
    						member.setRealName(user.getUsername());
    						member.setUserId(user.getUserId());
    						chatGroupMemberList.add(member);
    						// Only users whose owner type is TEACHER become owner candidates;
    						// every user still gets a CircleMember built for it.
    						if(UserOwnerTypeEnum.TEACHER == UserOwnerTypeEnum.valueOf(user.getOwnerType())) {
    							foundTeacherIds.add(user.getUserId());
    						}
    					}
    				}
    				handler.post(new Runnable() {
    					@Override
    					public void run() {
    						teacherIds.addAll(foundTeacherIds);
    						// The teacher list is rebuilt only once memberList has been assigned
    						// on the UI thread.
    						if (memberList != null) {
    							initChatChangeAdminlist(teacherIds);
    						}
    					}
    				});
    			}
    		});
    	}
        // Cached members are shown first, and memberNum is set from the cached count so the caller
        // gets a value even if the server request fails.
        memberList = circleMemberDao.findMemberListById(circleId);
        if (!Validators.isEmpty(memberList)) {
        	Intent intent = new Intent();
            intent.putExtra("memberNum", memberList.size());
            ChooseCircleMemberActivity.this.setResult(RESULT_OK, intent);

            // The order of these three steps matters: the pinyin used for sorting is derived from
            // showName, and changeList runs last so sorting cannot move the admin away from index
            // 0; for example sorted [Bo, Chen, Li] with Li as admin becomes [Li, Bo, Chen].
            memberList = this.setShowName(memberList);

            memberList = this.orderByShowName(memberList);

            memberList = this.changeList(memberList, adminId);

            // In plain circle transfer the admin is dropped from the choices; in chat-group mode
            // the candidates are the teachers found so far, minus the first entry.
            if (isChangeAdmin) {// 转让管理员，不显示右上角操作，选中即提示，长按无事件
            	if(!isChatGroupChangeAdmin) {
            		title.setText("选择成员");
            		changeAdminList = this.removeAdminList(memberList);
            		noticeContent.setText("暂无成员");
            	} else {
            		title.setText("选择新群主");
            		noticeContent.setText("暂无教师成员");
            		List<CircleMember> chatGroupMemberList = getChatChngeAdminTeacherList(teacherIds);
            		changeAdminList = this.removeAdminList(chatGroupMemberList);
            	}
                rightBtnArea.setVisibility(View.GONE);
                memberAdapter = new MemberAdapter(this, changeAdminList);
                memberListView.setAdapter(memberAdapter);
                memberListView.setEmptyView(emptyView);
                memberListView.setOnItemClickListener(this);
            } else { // 圈子成员列表
                initMember();
            }
        }

        // The server refresh runs in every mode, even when the cache was empty; chat-group mode
        // passes the teacher ids so the success path can rebuild the teacher list.
        if (!isChatGroupChangeAdmin) {
        	getMemberList(null);
        } else {
        	getMemberList(teacherIds);
        }

    }
    
    /**
     * 从成员列表中取出教师成员，当前用户排在第一位
     */
    private List<CircleMember> getChatChngeAdminTeacherList(ArrayList<String> teacherIds) {
    	List<CircleMember> chatGroupMemberList = new ArrayList<CircleMember>();
    	// Result order follows teacherIds, except that the logged-in user is moved to index 0; for
    	// teacherIds [t1, me, t2] the result is [me, t1, t2], which removeAdminList turns into
    	// [t1, t2]. A repeated id gives a repeated row, and the cost grows with the product of
    	// both list sizes.
    	for(String id : teacherIds) {
    		for(CircleMember member : memberList) {
    			if(member != null && id.equals(member.getUserId())) {
    				if(id.equals(getLoginedUser().getUserId())) {
    					chatGroupMemberList.add(0, member);
    				} else {
    					chatGroupMemberList.add(member);
    				}
    			}
    		}
    	}
    	return chatGroupMemberList;
    }

    /**
     * Sets up the browse list; it expects changeList to have put the admin at index 0, since that
     * entry becomes adminMember and is excluded from removal.
     */
    private void initMember() {
    	 if (!isChatGroupChangeAdmin) {
    		 title.setText("圈子成员");
    	 } else {
    		 title.setText("选择新群主");
    	 }

        adminMember = memberList.get(0);
        memberAdapter = new MemberAdapter(this, memberList);
        memberListView.setAdapter(memberAdapter);
        memberListView.setEmptyView(emptyView);
        memberListView.setOnItemClickListener(this);

        popButtonSet();
    }

    /**
     * Only the admin gets the guide overlay and the more button; for other users nothing on the
     * right is enabled here.
     */
    private void popButtonSet() {
        if (getLoginedUser().getUserId().equals(adminId)) {// 如果有创建者权限，右上角显示更多
            setShadeLayer();

            this.setRightButton(rightBtnArea, "", new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    popWindow.show();// 弹框
                }
            });
        }
    }

    /**
     * 右上角pop,非创建者没有此操作
     */
    private void initMorePopWindow() {
        List<PopupWindowUtils.OnPopupItemClick> list = new ArrayList<PopupWindowUtils.OnPopupItemClick>();

        // Passes the current members to the address book both as preselected users and as ids to
        // exclude, so only people outside the circle can be added.
        PopupWindowUtils.OnPopupItemClick addClick = new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // 从通讯录里选择可以添加的成员，排除已在圈子中的用户
                ArrayList<String> initUsers = new ArrayList<String>();
                List<String> inCircleIdList = new ArrayList<String>();
                for (int i = 0; i < memberList.size(); i++) {
                	CircleMember member = memberList.get(i);
                    inCircleIdList.add(member.getUserId());
                    initUsers.add(member.getUserId());
                }

                List<EtohUser> users = circleMemberToEtohUserList(memberList);

                Intent intent = new Intent();
                intent.setClass(ChooseCircleMemberActivity.this, AddressBookActivity.class);
                intent.putExtra("is_circle_add", true);
                intent.putExtra("circleId", circleId);
                intent.putExtra("selected", (ArrayList<EtohUser>) users);
                intent.putStringArrayListExtra("in_circle_member_ids", (ArrayList<String>) inCircleIdList);
                ChooseCircleMemberActivity.this.startActivity(intent);
            }
        };

        // Enters remove mode: rows switch to removeMemberList with checkboxes, the bottom bar
        // appears greyed out, and the right control becomes a cancel button.
        PopupWindowUtils.OnPopupItemClick removeClick = new PopupWindowUtils.OnPopupItemClick() {

            @Override
            public void onClick() {
                // A list of one or fewer holds only the admin, so there is nobody to remove.
                if (memberList.size() <= 1) {
                    ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, "还没有其他成员，暂无法管理");
                    return;
                }
                setRemoveButtonUnselected();
                isDeleting = true;
                // Index 0 is the admin, so it is left out of the removable rows.
                removeMemberList = ChooseCircleMemberActivity.this.removeAdminList(memberList);
                memberAdapter.notifyDataSetChanged(removeMemberList);
                removeArea.setVisibility(View.VISIBLE);

                // Cancel clears the selection, hides the bottom bar, restores the full list and
                // puts the more button back with its popup listener.
                ChooseCircleMemberActivity.this.setRightButton(rightBtn, "取消", new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        selectMap.clear();
                        setRemoveButtonUnselected();
                        removeArea.setVisibility(View.GONE);
                        isDeleting = false;
                        memberAdapter.notifyDataSetChanged(memberList);

                        ChooseCircleMemberActivity.this.setRightButton(rightBtnArea, "", new OnClickListener() {

                            @Override
                            public void onClick(View arg0) {
                                popWindow.show();
                            }
                        });
                    }
                });

            }
        };

        list.add(addClick);
        list.add(removeClick);

        // Item labels and click handlers pair up by position: the first label runs addClick, the
        // second runs removeClick.
        popWindow = PopupWindowUtils.show(this, new String[] { "添加成员", "移除成员" }, new String[] { "#000000",
                "#000000" }, list, "", null, true);
    }

    /**
     * Picks the behaviour by view id: for rightBtnArea the text is ignored, for rightBtn2 it
     * becomes the button text; any other view is left unchanged.
     */
    private void setRightButton(View v, String btnText, OnClickListener clickListener) {

        switch (v.getId()) {
            case R.id.rightBtnArea:
                LinearLayout layout = (LinearLayout) v;
                layout.setVisibility(View.VISIBLE);
                rightBtn.setVisibility(View.GONE);
                layout.setOnClickListener(clickListener);
                break;
            case R.id.rightBtn2:
                Button btn = (Button) v;
                btn.setVisibility(View.VISIBLE);
                rightBtnArea.setVisibility(View.GONE);
                btn.setText(btnText);
                btn.setOnClickListener(clickListener);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for member changes and rebuilds the list for the current mode; teacherIds is
     * only used in chat-group transfer mode.
     */
    private void getMemberList(final ArrayList<String> teacherIds) {
        // 请求网络，更新数据
        BaseHttpTask memberListTask = new BaseHttpTask(this, false);
        memberListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // The list comes from dataCallback; a null result leaves memberList and the screen
                // as they were.
                List<CircleMember> list = (List<CircleMember>) result.getObject();
                if (list != null) {
                    Intent intent = new Intent();
                    intent.putExtra("memberNum", list.size());
                    ChooseCircleMemberActivity.this.setResult(RESULT_OK, intent);
                }

                if (list != null) {
                    // A non-empty list is cleared and refilled in place; an empty one may be the
                    // immutable empty list returned by sortByFullPinYinList, so a new ArrayList is
                    // made instead.
                    if (memberList != null && memberList.size() > 0) {
                        memberList.clear();
                    } else {
                        memberList = new ArrayList<CircleMember>();
                    }
                    memberList.addAll(list);
                    memberList = ChooseCircleMemberActivity.this.setShowName(memberList);
                    memberList = ChooseCircleMemberActivity.this.orderByShowName(memberList);// 排序
                    memberList = ChooseCircleMemberActivity.this.changeList(memberList, adminId);// 群主显示在第一位
                    // Mirrors initList: plain transfer mode shows members without the admin,
                    // chat-group mode rebuilds the teacher list, other modes go through
                    // initMember.
                    if (isChangeAdmin) {// 转让管理员，不显示右上角操作，选中即提示，长按无事件
                    	if(!isChatGroupChangeAdmin) {
                    		title.setText("选择成员");
                    		rightBtnArea.setVisibility(View.GONE);
                    		changeAdminList = ChooseCircleMemberActivity.this.removeAdminList(memberList);
                    		memberAdapter = new MemberAdapter(ChooseCircleMemberActivity.this, changeAdminList);
                    		memberListView.setAdapter(memberAdapter);
                    		memberListView.setEmptyView(emptyView);
                    		memberListView.setOnItemClickListener(ChooseCircleMemberActivity.this);
                    	} else {
                    		initChatChangeAdminlist(teacherIds);
                    	}
                    } else { // 圈子成员列表
                        initMember();
                    }

                }
            }
        });
        // On failure any cached rows stay on screen; only the title is set for the mode and the
        // right-side menu is hidden.
        memberListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
            	  if (isChangeAdmin) {
                      if(isChatGroupChangeAdmin) {
                    	  title.setText("选择新群主");
                      } else {
                    	  title.setText("选择成员");
                      }
                  }
            	  else {
                      title.setText("圈子成员");
                  }
            	  rightBtnArea.setVisibility(View.GONE);//隐藏右上角操作
                ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, result.getMessage());
            }
        });
        memberListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                // Parsing into CircleMember objects is left to JsonEntityUtils, which is given the
                // circle id, the member DAO and the logged-in user id.
                return JsonEntityUtils.getMemberList(jSONObject, circleId, circleMemberDao, getLoginedUser().getUserId());

            }
        });

        // A value of 0 is sent when no members are loaded yet. Otherwise the newest updatestamp
        // in the current list is sent.
        long updatestamp = 0;
        // For cached updatestamps 120, 300 and 250 the loop sends 300.
        if (memberList != null && memberList.size() > 0) {
            for (CircleMember member : memberList) {
                updatestamp = Math.max(updatestamp, member.getUpdatestamp());
            }
        }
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
     * 显示可选为新群主的教师成员列表
     */
    private void initChatChangeAdminlist(ArrayList<String> teacherIds) {
    	  title.setText("选择新群主");
    	  List<CircleMember> chatGroupMemberList = getChatChngeAdminTeacherList(teacherIds);
          rightBtnArea.setVisibility(View.GONE);
    	  // removeAdminList drops the first entry, which is where getChatChngeAdminTeacherList
    	  // places the logged-in user.
    	  changeAdminList = ChooseCircleMemberActivity.this.removeAdminList(chatGroupMemberList);
          memberAdapter = new MemberAdapter(ChooseCircleMemberActivity.this, changeAdminList);
          memberListView.setAdapter(memberAdapter);
          memberListView.setEmptyView(emptyView);
          memberListView.setOnItemClickListener(ChooseCircleMemberActivity.this);
    }

    // 转移管理员用
    private void showDialog(final String newAdminId, final String newAdminName, String showName) {

    	// The prompt differs between handing over circle admin rights and handing over a chat
    	// group.
    	String tip = "";
    	if(!isChatGroupChangeAdmin) {
    		tip = "确定要将圈子管理权限转让给" + showName + "吗？";
    	} else {
    		tip = "确定要将群主转让给" + showName + "吗？";
    	}

        CommonDialogUtils.show(this, tip, null, "确定", new CommonDialogUtils.OkOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
            	if(!isChatGroupChangeAdmin) {
            		 // Circle transfer over HTTP: on success the local circle info gets the new
            		 // admin, the circle list is opened and this screen closes; on failure only
            		 // the server message is shown.
            		 BaseHttpTask adminTransferTask = new BaseHttpTask(ChooseCircleMemberActivity.this, false);
                     adminTransferTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                         @Override
                         public void successCallback(Results result) {
                             ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, result.getMessage());
                             circleInfoDao.modifyAdmin(newAdminId, newAdminName, circleId);
                             Intent intent = new Intent(ChooseCircleMemberActivity.this, MyCircleListActivity.class);
                             ChooseCircleMemberActivity.this.startActivity(intent);

                             // 关闭当前Activity
                             ChooseCircleMemberActivity.this.finish();
                         }
                     });
                     adminTransferTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                         @Override
                         public void failCallback(Results result) {
                             ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, result.getMessage());
                         }
                     });
                     adminTransferTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                         @Override
                         public Object dataCallback(JSONObject jSONObject) throws JSONException {
                             return jSONObject;
                         }
                     });
                     Params param1 = new Params(getLoginedUser().getTicket());
                     String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/admin_transfer.json";
                     Params param2 = new Params(httpUrl);
                     HashMap<String, String> paramsMap = new HashMap<String, String>();
                     // The request names the current admin, the chosen member and the circle.
                     paramsMap.put("userId", getLoginedUser().getUserId());
                     paramsMap.put("newAdminId", newAdminId);
                     paramsMap.put("circleId", circleId);
                     Params param3 = new Params(paramsMap);
                     adminTransferTask.execute(param1, param2, param3);
            	} else {
            		// The back button stays disabled while the socket reply is pending; the
            		// failure and timeout paths re-enable it.
            		returnBtn.setEnabled(false);
            		 LoginedUser loginuser = getLoginedUser();
                     Map<String, Object> map = new HashMap<String, Object>();
                     map.put("groupId", circleId);
                     map.put("targetId", newAdminId);
                     map.put("targetName", newAdminName);
                     map.put("userId", loginuser.getUserId());
                     map.put("userName", loginuser.getNickName());
                     String jsonParams = NewTypeSocketUtil.getJsonStringParams(map);
                     GroupMasterChange groupMasterChange = new GroupMasterChange(jsonParams);

                     // The reply is waited for off the UI thread; the back key and the toasts
                     // are updated through the handler.
                     ThreadUtils.schedule(new Runnable() {
                         @Override
                         public void run() {
                             try {
                                 // Waits up to 6000 ms (1000 * 6) for a reply; replies of other
                                 // message types are ignored.
                                 AbstractMessage resp = sendForResp(null,null, groupMasterChange, 1000 * 6l);

                                 if (resp instanceof GroupMasterChangeResp) {
                                     GroupMasterChangeResp gr = (GroupMasterChangeResp) resp;
                                     String respJson = gr.getReturnJson();
                                     if (Validators.isEmpty(respJson)) {
                                         return;
                                     }

                                     LogUtils.debug(TAG, "GroupMasterChangeResp:" + respJson);
                                     JSONObject object = null;
                                     try {
                                         object = JSON.parseObject(respJson);
                                     } catch (Exception e) {
                                         e.printStackTrace();
                                     }

                                     if (object == null) {
                                         return;
                                     }

                                     // A success value of 1 updates the group's admin in the local
                                     // database, adds a notice message to the group chat and
                                     // broadcasts it so an open chat screen can show it and scroll
                                     // to the bottom.
                                     if (object.getIntValue("success") == 1) {

                                         object.getString("message");

                                         DBManager.getMsgGroupDaoAdapter().updateGroupAdmin(newAdminId, circleId);

                                         // 转让群管理员成功
                                         // 更新数据库
                                         // 添加聊天
                                         String notice = "2#你已将群主转让给"
                                                 + RemarkNameUtil.getShowName(loginuser.getUserId(), newAdminId, circleId,
                                                 newAdminName);
                                         // addGroupChatNotice returns the id of the stored notice,
                                         // which the broadcast below carries as "id".
                                         String msgId = addGroupChatNotice(notice, circleId);

                                         Intent in = new Intent("action.new.weixin.message.chat");
                                         in.putExtra("id", msgId);
                                         in.putExtra("toId", circleId);
                                         in.putExtra("fromUserId", loginuser.getUserId());
                                         in.putExtra("fromUserName", loginuser.getNickName());
                                         in.putExtra("GroupkickOut", false);
                                         in.putExtra("isRollToBottom", true);
                                         sendBroadcast(in);
                                 
                                         // Without the exit flag the user returns to the existing
                                         // ChatActivity; CLEAR_TOP with SINGLE_TOP reuses that
                                         // instance and closes the screens above it.
                                         if(!isChatExitChangeAdmin) {
                                        	 ToastUtils.displayTextShort2Handler(ChooseCircleMemberActivity.this, "转让成功", handler);
                                        	 Intent intent = new Intent();
                           		             intent.setClass(ChooseCircleMemberActivity.this, ChatActivity.class);
                           		             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                           		             startActivity(intent);
                                         } else {
                                        	 // With the exit flag the user leaves the group right
                                        	 // after handing it over, again waiting up to 6000 ms
                                        	 // for the reply.
                                        	 ThreadUtils.schedule(new Runnable() {
                             			
                                     			@Override
                                     			public void run() {
                                     				GroupExitMessage message = new GroupExitMessage(circleId,getLoginedUser().getUserId());
                                     				 try {
                                     		                AbstractMessage resp = sendForResp(null, null, message, 1000 * 6l);

                                     		                if (resp instanceof GroupExitRespMessage) {
                                     		                    GroupExitRespMessage m = (GroupExitRespMessage) resp;
                                     		                    // A successful exit removes the user from the local
                                     		                    // group members, stores the new member hash, drops
                                     		                    // the group from the message list and clears the
                                     		                    // chat drafts, then opens MainActivity on tab 0 and
                                     		                    // closes this screen.
                                     		                    if (m.isSuccess()) {
                                     		                        int toType = ToType.GROUP.getValue();
                                     		                        groupMemberDaoAdapter.removeMember(circleId, getLoginedUser().getUserId());

                                     		                        // 更新群成员hash
                                     		                        groupDaoAdapter.updateMemberHash(circleId, m.getGroupHash());

                                     		                        // 从消息列表中移除该群
                                     		                        DBManager.getHomePageMsgListDaoAdapter().removeMsgListIfExists(circleId, toType, getLoginedUser().getUserId());
                             		                        
                                     		                        // If the group was saved to the address book, the
                                     		                        // local record is deleted and the server is told
                                     		                        // through addGroupToTel.
                                     		                        boolean isInTel = DBManager.getMsgGroupAddedDaoAdapter().isInTel(getLoginedUser().getUserId(), circleId);
                                     		                        if (isInTel) {
                                     		                            DBManager.getMsgGroupAddedDaoAdapter().deleteSingle(getLoginedUser().getUserId(), circleId);
                                     		                            addGroupToTel();
                                     		                        }

                                     		                        // Besides resetting group.added.version to 0, the
                                     		                        // three removed keys are built from their prefix,
                                     		                        // the group type value and the group id.
                                     		                        getNoticeDB().setLongValue("group.added.version", 0l);
                                     		                        getNoticeDB().removeKey("chat_draft" + toType + circleId);
                                     		                        getNoticeDB().removeKey("chat_draft_atIds" + toType + circleId);
                                     		                        getNoticeDB().removeKey("chat_draft_atSpans" + toType + circleId);

                                     		                        handler.post(new Runnable() {
                                     		                            @Override
                                     		                            public void run() {
                                     		                                ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, "退出成功");
                                     		                            }
                                     		                        });

                                     		                        // 跳转到消息页，并finish当前页面
                                     		                        Intent intent = new Intent(ChooseCircleMemberActivity.this, MainActivity.class);
                                     		                        intent.putExtra("currentTab", 0);
                                     		                        startActivity(intent);
                                     		                        ChooseCircleMemberActivity.this.finish();
                                     		                    } else {
                                     		                    	// A failed exit or a timeout still leaves the
                                     		                    	// ownership transferred, so the new admin is
                                     		                    	// broadcast and the chat settings screen is shown.
                                     		                    	toChatSettingAndRefersh(newAdminId);
                                     		                    }
                                     		                }
                                     		            } catch (TimeoutException e) {
                                     		                ToastUtils.displayTextLong2Handler(ChooseCircleMemberActivity.this, "处理超时,请稍后重试", handler);
                                     		                e.printStackTrace();
                                     		               toChatSettingAndRefersh(newAdminId);
                                     		            }
                                     			}
                                     		});
                                         }
                                 
                                 
                                     } else {
                                         // Any other success value keeps this screen open,
                                         // re-enables back and shows a failure toast.
                                         handler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 returnBtn.setEnabled(true);
                                             }
                                         });
                                         ToastUtils.displayTextShort2Handler(ChooseCircleMemberActivity.this, "转让失败", handler);
                                         LogUtils.warn(TAG, "GroupMasterChangeResp" + object.getString("message"));
                                     }
                                 }
                             } catch (TimeoutException e) {
                                 handler.post(new Runnable() {
                                     @Override
                                     public void run() {
                                         returnBtn.setEnabled(true);
                                     }
                                 });
                                 LogUtils.error(TAG, "转让群主失败！");
                             }
                         }
                     });
            	}

                // The dialog closes as soon as the request is started; the outcome is reported
                // through toasts and screen changes.
                dialog.dismiss();
            }
        }, "取消", new CommonDialogUtils.CancelOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "", null);
    }
    
    
    /**
     * Broadcasts the new admin id and brings ChatSettingActivity forward, closing the screens
     * above it when it is already in the stack.
     */
    private void toChatSettingAndRefersh(String newAdminId) {
    	//发送广播，修改成功
    	Intent bIntent = new Intent("chat_group_change_admin");

    	bIntent.putExtra("newAdminId", newAdminId);
    	sendBroadcast(bIntent);
    	
    	Intent intent1 = new Intent();
        intent1.setClass(this, ChatSettingActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent1);
    }
    
    
    /**
     * 禁止群加入通讯录时的后续处理
     */
    private void addGroupToTel() {
        //通知后台更新群加入通讯录的状态
        BaseHttpTask httpTask = new BaseHttpTask(this, false);
        // Both callbacks are empty, so the outcome of this request is not shown to the user.
        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {

            }

        });
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
            }
        });

        Params ticket = new Params(getLoginedUser().getTicket());
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/chat/group/updateIsAddValue.htm";
        Params urlParams = new Params(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", getLoginedUser().getUserId());
        map.put("groupId", circleId);
        // isAdd is sent as "0", matching the local record that was just deleted.
        map.put("isAdd", "0");
        Params mapParams = new Params(map);
        // 执行请求
        httpTask.execute(ticket, urlParams, mapParams);
    }

    /**
     * Asks for confirmation, then sends the selected ids to the server and updates the local data
     * only after it succeeds.
     */
    private void removeMember() {

        CommonDialogUtils.show(this, "确定移除这些成员吗？", null, "确定", new CommonDialogUtils.OkOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                BaseHttpTask removeMemberTask = new BaseHttpTask(ChooseCircleMemberActivity.this, false);
                removeMemberTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                    @Override
                    public void successCallback(Results result) {
                        ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, result.getMessage());

                        // 已选中的需要移除的成员
                        for (Map.Entry<CircleMember, String> entry : selectMap.entrySet()) {
                            // For each removed member, the member row and that member's entry in
                            // the circle list are deleted locally, and the member leaves
                            // removeMemberList.
                            circleMemberDao.removeMemberByIds(circleId, entry.getValue());
                            circleListDao.removeCircleByCircleId(entry.getValue(), circleId);
                            removeMemberList.remove(entry.getKey());
                        }

                        isDeleting = false;
                        // Putting adminMember back at index 0 keeps memberList admin-first, which
                        // initMember and removeAdminList rely on.
                        removeMemberList.add(0, adminMember);
                        memberList.clear();
                        memberList.addAll(removeMemberList);

                        selectMap.clear();
                        memberAdapter.notifyDataSetChanged(memberList);
                        removeArea.setVisibility(View.GONE);
                        ChooseCircleMemberActivity.this.setRemoveButtonUnselected();

                        // 右上角有创建者权限版本，显示在右上角
                        ChooseCircleMemberActivity.this.popButtonSet();

                        // memberNum now reports the size after removal, admin included.
                        Intent intent = new Intent();
                        intent.putExtra("memberNum", memberList.size());
                        ChooseCircleMemberActivity.this.setResult(RESULT_OK, intent);
                    }
                });
                removeMemberTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                    @Override
                    public void failCallback(Results result) {
                        ToastUtils.displayTextShort(ChooseCircleMemberActivity.this, result.getMessage());
                    }
                });
                removeMemberTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                    @Override
                    public Object dataCallback(JSONObject jSONObject) throws JSONException {
                        return jSONObject;
                    }
                });

                Params param1 = new Params(getLoginedUser().getTicket());
                String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/member_remove.json";
                Params param2 = new Params(httpUrl);
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", getLoginedUser().getUserId());

                // selectMap is a HashMap, so the ids come out in no fixed order.
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<CircleMember, String> entry : selectMap.entrySet()) {
                    sb.append(entry.getValue() + ",");// 组装移除的人员ID
                }
                // Values u1 and u2 build "u1,u2," and the trailing comma is cut to give "u1,u2";
                // an empty builder would make substring(0, -1) throw, so this relies on the remove
                // controls being disabled while nothing is selected.
                String memberId = sb.substring(0, sb.length() - 1);

                paramsMap.put("memberId", memberId);
                paramsMap.put("circleId", circleId);
                Params param3 = new Params(paramsMap);
                removeMemberTask.execute(param1, param2, param3);

                dialog.dismiss();
            }
        }, "取消", new CommonDialogUtils.CancelOnclickListner() {

            @Override
            public void onClick(View view, DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "", null);
    }

    /**
     * Returns a new list with every member whose id equals adminId moved to the front and the
     * others in their previous order; when two entries match, the later one ends up first.
     */
    private List<CircleMember> changeList(List<CircleMember> memberList, String adminId) {
        List<CircleMember> newMembers = new ArrayList<CircleMember>(memberList.size());
        for (CircleMember circleMember : memberList) {
            if (adminId.equals(circleMember.getUserId())) {
                newMembers.add(0, circleMember);
            } else {
                newMembers.add(circleMember);
            }
        }
        return newMembers;
    }

    /**
     * Returns a copy without the first element and leaves the input unchanged; an empty input
     * gives an empty copy.
     */
    private List<CircleMember> removeAdminList(List<CircleMember> memberList) {
        List<CircleMember> newMembers = new ArrayList<CircleMember>();
        newMembers.addAll(memberList);
        if (memberList != null && memberList.size() > 0) {
            newMembers.remove(0);
        }
        return newMembers;
    }

    /**
     * Changes the members in place and returns the same list; showName comes from RemarkNameUtil
     * for the logged-in user, and both pinyin and firstLetter are set from the full pinyin of that
     * name.
     */
    private List<CircleMember> setShowName(List<CircleMember> circleMembers) {
        for (CircleMember circleMember : circleMembers) {
            circleMember.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), circleMember.getUserId(),
                    circleMember.getRealName()));
            circleMember.setPinYin(PingYinUtil.getFullPingYin(circleMember.getShowName()));
            circleMember.setFirstLetter(circleMember.getPinYin());
        }

        return circleMembers;
    }

    private List<CircleMember> orderByShowName(List<CircleMember> memberList) {
        return sortByFullPinYinList(memberList);
    }

    /**
     * 排序并且#的排在最后面
     */
    private List<CircleMember> sortByFullPinYinList(List<CircleMember> circleMemberList) {
        // A null or empty input returns Collections.emptyList(), which cannot be modified; any
        // other list is sorted in place and returned.
        if (Validators.isEmpty(circleMemberList)) {
            circleMemberList = Collections.emptyList();
        } else {
            // 排序
            Collections.sort(circleMemberList, new Comparator<CircleMember>() {

                @Override
                public int compare(CircleMember o1, CircleMember o2) {

                    String name1 = o1.getPinYin();
                    String firstLetter1 = o1.getFirstLetter();

                    String name2 = o2.getPinYin();
                    String firstLetter2 = o2.getFirstLetter();

                    // Equal firstLetter values fall back to pinyin order; "@" sorts before every
                    // other value and "#" after; for o1 with "#" and o2 with "b" the third branch
                    // returns 1, so o1 goes after o2.
                    if (firstLetter1.equals(firstLetter2)) {
                        return name1.compareTo(name2);
                    } else if (firstLetter1.equals("@") || firstLetter2.equals("#")) {
                        return -1;
                    } else if (firstLetter1.equals("#") || firstLetter2.equals("@")) {
                        return 1;
                    } else {

                        return name1.compareTo(name2);
                    }
                }
            });
        }

        return circleMemberList;
    }

    /**
     * With three members selected the button reads "移除3人" and takes the skin colour; an empty map
     * falls back to the greyed, disabled state.
     */
    private void setRemoveButton(Map<CircleMember, String> selectMap) {
        if (selectMap.isEmpty() || selectMap.size() < 1) {
            setRemoveButtonUnselected();
        } else {
            removeArea.setEnabled(true);
            removeBtn.setEnabled(true);
            removeLine.setBackgroundColor(SkinResourcesUtils.getColor(R.color.skin_color));
            removeBtn.setBackgroundColor(SkinResourcesUtils.getColor(R.color.skin_color));
            removeBtn.setText("移除" + selectMap.size() + "人");
            removeBtn.setTextColor(Color.WHITE);
        }
    }

    /**
     * Only the id, real name (as name) and avatar URL are copied; a null or empty input gives an
     * empty list.
     */
    private List<EtohUser> circleMemberToEtohUserList(List<CircleMember> memberList) {
        List<EtohUser> userList = new ArrayList<EtohUser>();

        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                CircleMember member = memberList.get(i);
                EtohUser user = new EtohUser();
                user.setUserId(member.getUserId());
                user.setName(member.getRealName());
                user.setHeadIconUrl(member.getAvatarUrl());
                userList.add(user);
            }
        }

        return userList;
    }

    /**
     * Disables both removeArea and removeBtn, so removeMember cannot be reached with an empty
     * selection.
     */
    private void setRemoveButtonUnselected() {
        removeLine.setBackgroundColor(Color.parseColor("#c8c8c8"));
        removeBtn.setBackgroundColor(Color.parseColor("#eaeaea"));
        removeBtn.setText("请选择要移除的成员");
        removeBtn.setTextColor(Color.parseColor("#9b9b9b"));// 9b9b9b
        removeBtn.setEnabled(false);
        removeArea.setEnabled(false);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        // In transfer mode the position indexes changeAdminList; the real name is passed as the
        // new admin's name and showName is used in the prompt.
        if (isChangeAdmin) {// 转让管理员
            CircleMember circleMember = changeAdminList.get(position);
            showDialog(circleMember.getUserId(), circleMember.getRealName(), circleMember.getShowName());
        } else if (isDeleting) {// 删除成员
            // In remove mode the position indexes removeMemberList, which is the list the adapter
            // shows then; outside both modes a tap does nothing.
            final CircleMember circleMember = removeMemberList.get(position);
            // The checkbox of the tapped row is toggled through the cached ViewHolder, and its new
            // state decides whether the member enters or leaves selectMap.
            final ViewHolder holder = (ViewHolder) view.getTag();
            holder.delete.toggle();
            boolean isChecked = holder.delete.isChecked();
            if (isChecked) {// 选中的加入移除列表
                selectMap.put(circleMember, circleMember.getUserId());
            } else if (selectMap.containsKey(circleMember)) {
                selectMap.remove(circleMember);
            }
            // The worker thread only posts to the handler, so setRemoveButton runs on the UI
            // thread after the current click handling.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            ChooseCircleMemberActivity.this.setRemoveButton(selectMap);
                        }
                    });
                }
            }).start();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Both receivers come from initReceiver; the null checks cover an onCreate that stopped
        // before registering them.
        if (realNameChangeReceiver != null) {
            unregisterReceiver(realNameChangeReceiver);
        }

        if (addMemberReceiver != null) {
            unregisterReceiver(addMemberReceiver);
        }
    }

    /**
     * 圈子成员adapter
     *
     */
    public class MemberAdapter extends BaseAdapter {

        /**
         * Stores the list it is given without copying it, so later changes to that list show after
         * a refresh.
         */
        private List<CircleMember> memberList;

        private Context            context;

        public MemberAdapter(Context context, List<CircleMember> memberList) {
            this.context = context;
            this.memberList = memberList;
        }

        /**
         * Swaps in another list, for example removeMemberList when entering remove mode, and
         * redraws the rows.
         */
        public void notifyDataSetChanged(List<CircleMember> members) {
            memberList = members;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so the empty view appears.
            return memberList == null ? 0 : memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final CircleMember circleMember = memberList.get(position);

            ViewHolder holder;
            // New rows are inflated and their child views cached in the tag; reused rows take
            // their holder from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.circle_member_list_item, null);

                holder.delete = (CheckBox) convertView.findViewById(R.id.delete);
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.flag = (ImageView) convertView.findViewById(R.id.flag);
                holder.dividerLine = convertView.findViewById(R.id.dividerLine);
                holder.endLine = convertView.findViewById(R.id.endLine);
                holder.teacherTipTv = (TextView) convertView.findViewById(R.id.teacherTipTv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 头像
            if (!Validators.isEmpty(circleMember.getAvatarUrl())) {
                // Members without an avatar URL get the default avatar, so a reused row never
                // keeps an earlier member's picture.
                BitmapUtils.loadImg4Url(ChooseCircleMemberActivity.this, holder.leftIcon, circleMember.getAvatarUrl(), ImageEnums.AVATAR_SMALL);
            } else {
                holder.leftIcon.setImageResource(R.drawable.avatar_default_80);
            }

            holder.name.setText(circleMember.getShowName());

            // 初始化分割线
            if (position == memberList.size() - 1) { // 最后一行
                holder.dividerLine.setVisibility(View.GONE);
                holder.endLine.setVisibility(View.VISIBLE);
                if(isChatGroupChangeAdmin) {
                	holder.teacherTipTv.setVisibility(View.VISIBLE);
                }
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
                holder.endLine.setVisibility(View.GONE);
                holder.teacherTipTv.setVisibility(View.GONE);
            }

            // 是否显示删除按钮
            if (isDeleting) {
                holder.leftIcon.setEnabled(false);
                holder.delete.setVisibility(View.VISIBLE);
                final CircleMember member = removeMemberList.get(position);
                if (selectMap.containsKey(member)) {
                    holder.delete.setChecked(true);
                } else {
                    holder.delete.setChecked(false);
                }
                holder.flag.setVisibility(View.GONE);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.leftIcon.getLayoutParams();
                // The avatar is placed right of the checkbox with a 12 dp gap; the normal layout
                // below uses a 15 dp margin.
                params.addRule(RelativeLayout.RIGHT_OF, R.id.delete);
                params.setMargins((int) DisplayUtils.getPxByDp(ChooseCircleMemberActivity.this, 12), 0, 0, 0);// 头像与删除按钮间的间距
            } else {
                // The avatar stays clickable only in browse mode; transfer mode turns it off so a
                // tap only selects the row.
                if (isChangeAdmin) {// 转让管理员禁用头像点击事件
                    holder.leftIcon.setEnabled(false);
                } else {
                    holder.leftIcon.setEnabled(true);
                }

                holder.delete.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.leftIcon.getLayoutParams();
                params.setMargins((int) DisplayUtils.getPxByDp(ChooseCircleMemberActivity.this, 15), 0, 0, 0);

                // The flag marks the admin's row, but chat-group transfer mode hides it on every
                // row; with no adminId the flag keeps whatever visibility the reused row had.
                if (!Validators.isEmpty(adminId)) {
                    if (adminId.equals(circleMember.getUserId())) {
                        holder.flag.setVisibility(View.VISIBLE);
                    } else {
                        holder.flag.setVisibility(View.GONE);
                    }
                    if(isChatGroupChangeAdmin) {
                    	holder.flag.setVisibility(View.GONE);
                    }
                }

            }

            // Opens the member's profile with just the id and real name; the listener is set on
            // every row but works only where the avatar is enabled.
            holder.leftIcon.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    EtohUser user = new EtohUser();
                    user.setUserId(circleMember.getUserId());
                    user.setName(circleMember.getRealName());
                    Intent intent = new Intent();
                    intent.setClass(context, UserInfoActivity.class);
                    intent.putExtra("userinfo", user);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);

                }
            });

            return convertView;
        }

    }
}
