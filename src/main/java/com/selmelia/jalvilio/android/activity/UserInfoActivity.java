/*
 * Shows one user's profile page and runs the friend actions available from it. onCreate works out
 * the viewed user id from the intent, the local EtohUser table or the logged-in user. It also sets
 * the self, friend, pending-request and class/school context flags that init and the rendering
 * methods read. init wires listeners, draws any cached UserInfo at once and then requests fresh
 * details over HTTP; the success callback stores them, redraws and, in class or school context,
 * fetches the related children or parents. Friend requests and acceptances go over the socket
 * service on background threads with toasts posted through the main-thread handler, while remark
 * changes go over HTTP and are broadcast.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.addressbook.TextListDataShowActivity;
import com.selmelia.jalvilio.android.activity.chat.ChatActivity;
import com.selmelia.jalvilio.android.activity.learning.LearningUserActivity;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.adapter.UserInfoAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.db.FriendDaoAdapter;
import com.selmelia.jalvilio.android.db.FriendRequestDaoAdapter;
import com.selmelia.jalvilio.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.jalvilio.android.db.NewFriendDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.db.UserInfoDao;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Friend;
import com.selmelia.jalvilio.android.entity.FriendRequest;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.RecentPic;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.SexEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameCache;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.FromRequestFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromHandleFriendRequestRespMessage;
import net.quatenex.weixinserver.message.resp.FromRequestFriendRespMessage;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Rendering methods receive or read userInfo when they run, and getServerInfo replaces both
 * userInfo and etohUser when fresh data arrives, so a later redraw reflects the newest copy rather
 * than the one seen in onCreate.
 */
public class UserInfoActivity extends SocketServiceActivity {
    /**
     * Intent extra keys read in onCreate: CLASS_IN_ID becomes inClassId, which limits children,
     * subjects and the adapters to one class, and SCHOOL_ID becomes inSchoolId, which
     * filterOnSchoolData uses.
     */
    public static final String CLASS_IN_ID = "class_in_id";
    public static final String SCHOOL_ID = "schoolId";
    /**
     * True when the extra says the page was opened from a class contact list; it enables
     * class-scoped views (children, parents, in-class subjects and tips) and is forced back to
     * false for graduated entries.
     */
    private boolean isClassIn = false;

    /**
     * Empty until set from the intent; class ids are compared with it by equals in getInClassChild
     * and getInClassSubject, and it is passed to both list adapters.
     */
    private String inClassId = "";
    /**
     * School id from the intent; filterOnSchoolData only filters when it is non-empty.
     */
    private String inSchoolId = "";
    /**
     * Set from PARAM_FROM_SCHOOL_TELBOOK; together with isClassIn it shows the send button for
     * non-friends, picks the styling of the add button and enables the teacher's school subject
     * list.
     */
    private boolean isSchoolIn;
    /**
     * Built while the activity object is constructed on the main thread, so the delayed chat
     * launch and the toasts posted from request threads run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * The DAO handles are taken from DBManager once, when the activity object is created; several
     * of them are also used from the background socket threads.
     */
    private FriendRequestDaoAdapter requestDaoAdapter = DBManager.getFriendRequestDaoAdapter();
    private NewFriendDao newFriendDaoAdapter = DBManager.getNewFriendDao();
    private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
    private EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
    private UserInfoDao userInfoDao = DBManager.getUserInfoDao();
    /**
     * Viewed user: it may start as the intent extra, is replaced by the stored copy when one
     * exists, and is created or updated from server data in getServerInfo. It stays null when
     * opened only by id with no stored copy until the details request succeeds.
     */
    private EtohUser etohUser;
    /**
     * isFriend and isRequest are computed once in onCreate from the local friend and
     * friend-request tables and only read afterwards, by setAddBtnSendBtnCircle and the settings
     * intent.
     */
    private boolean isFriend = false;
    private boolean isRequest = false;
    /**
     * True when PARAM_SELF is set or when the resolved user is the logged-in user; it hides both
     * bottom buttons and switches the circle row to the user's own pictures.
     */
    private boolean isSelf;
    private boolean isGraduated = false;
    /**
     * Id of the viewed user, used by the requests, the chat button and the remark page; it stays
     * empty if the intent carried neither a user nor an id and PARAM_SELF was false.
     */
    private String userId = "";
    /**
     * Verification text of the stored friend request, shown under the request line.
     */
    private String requestWord;
    /**
     * Per-user store, used here only to record the remark modification time returned by the
     * server.
     */
    private NoticeDB noticeDB;
    // title
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    // top info , icon name phone subject JalviLioCount
    @InjectView(R.id.portraitImageView)
    private ImageView headIcon;
    @InjectView(R.id.userinfo_name)
    private TextView subName;
    @InjectView(R.id.userinfo_realname)
    private TextView realName;
    @InjectView(R.id.userinfo_weikehao)
    private TextView jalvilioIdView;
    @InjectView(R.id.userinfo_phone)
    private TextView phoneView;
    @InjectView(R.id.userinfo_phoneArea)
    private RelativeLayout phoneArea;
    @InjectView(R.id.circlesPerson)
    private RelativeLayout circlesPerson;
    @InjectView(R.id.tv_circles)
    private TextView tvCircles;
    @InjectView(R.id.learningCenterPics)
    private LinearLayout learningCenterPics;
    @InjectView(R.id.contactSubjectLayout)
    private RelativeLayout contactSubjectLayout;
    @InjectView(R.id.contactSubjectTVArrow)
    private ImageView arrowIcon;
    @InjectView(R.id.contactSubjectTV)
    private TextView contactSubjectTV;
    // other info
    @InjectView(R.id.contactOtherTipArea)
    private RelativeLayout contactOtherTipArea;
    @InjectView(R.id.contactOtherTipTV)
    private TextView contactOtherTipTV;
    @InjectView(R.id.contactOtherInfo)
    private LinearLayout contactOtherInfo;
    @InjectView(R.id.contactOtherInfoLV)
    private MyListView contactOtherInfoLV;
    private UserInfoAdapter userInfoAdapter;
    /**
     * The teacher's parsed class/subject groups; getInClassSubject and setNotParentExtInfo
     * overwrite this field and filterOnSchoolData replaces it with its filtered copy.
     */
    private List<UserInfo> userInfos;
    // bottom button
    @InjectView(R.id.sendMessageBtn)
    private Button sendBtn;
    @InjectView(R.id.agreeForFriendRequest)
    private Button agreeBtn;
    @InjectView(R.id.friendRequestBtn)
    private LinearLayout frButton;
    @InjectView(R.id.requestBtn)
    private Button requestBtn;

    @InjectView(R.id.setShowNameLayout)
    private RelativeLayout setShowNameLayout;
    // 快速备注提示
    @InjectView(R.id.setShowNameTipLayout)
    private RelativeLayout setShowNameTipLayout;
    @InjectView(R.id.showNameTipTV)
    private TextView showNameTipTV;
    @InjectView(R.id.useBtn)
    private Button useBtn;
    /**
     * Extra keys for callers: PARAM_USER carries a serialized EtohUser, PARAM_USERID a plain id
     * that is read only when no user object is passed.
     */
    public static final String PARAM_USER = "userinfo";
    public static final String PARAM_SELF = "self";
    public static final String PARAM_USERID = "param_userid";
    public static final String IS_CONTACT_CLASS_IN = "is_contact_class_in";
    public static final String PARAM_FROM_SCHOOL_TELBOOK = "schoolTelBook";
    /**
     * Request code for UserInfoSettingActivity; an OK result closes this page in onActivityResult.
     */
    public static final int USER_SETTING = 1324;
    /**
     * Assigned in init before setAddBtnSendBtnCircle installs it on the add button, so that order
     * must be kept.
     */
    private View.OnClickListener onBtnClickListener;
    /**
     * Profile details of the viewed user: first the cached row, then the object parsed from the
     * server response; null until one of them exists.
     */
    private UserInfo userInfo;
    @InjectView(R.id.quickNameTV)
    private TextView quickNameTV;
    /**
     * Assigned in init before setTopRightBtnArea registers it on the top-right area; registering
     * it earlier would install null.
     */
    private View.OnClickListener rightBtnClickListener;

    /**
     * Resolves who is shown and in which context before any view is filled, because init and the
     * methods it calls read the flags set here. For example, opening with PARAM_USERID "u2" and no
     * user object leaves etohUser null, sets userId to "u2" and then uses the stored EtohUser for
     * "u2" if the table has one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.user_info);

        Intent intent = getIntent();

        etohUser = (EtohUser) intent.getSerializableExtra(PARAM_USER);
        isSelf = intent.getBooleanExtra(PARAM_SELF, false);
        if (etohUser != null) {
            userId = etohUser.getUserId();
        } else if (intent.hasExtra(PARAM_USERID)) {
            userId = intent.getStringExtra(PARAM_USERID);
        }

        // Self mode ignores any passed user or id and shows the logged-in account.
        if (isSelf) {
            userId = getLoginedUser().getUserId();
        }

        // The stored row wins over the serialized extra; if no row exists the extra, or null, is
        // kept.
        EtohUser temp = etohUserDaoAdapter.getEtohUser(userId);
        if (temp != null) {
            etohUser = temp;
        }

        // The class and school extras are optional; absent keys keep the defaults given on the
        // fields.
        if (intent.hasExtra(IS_CONTACT_CLASS_IN)) {
            isClassIn = intent.getBooleanExtra(IS_CONTACT_CLASS_IN, false);
        }
        if (intent.hasExtra(CLASS_IN_ID)) {
            inClassId = intent.getStringExtra(CLASS_IN_ID);
        }
        if (intent.hasExtra(SCHOOL_ID)) {
            inSchoolId = intent.getStringExtra(SCHOOL_ID);
        }

        isSchoolIn = intent.getBooleanExtra(PARAM_FROM_SCHOOL_TELBOOK, false);

        // Graduated entries lose the class context, so the class-scoped children, parents,
        // subjects and in-class tips are not shown for them.
        isGraduated = intent.getBooleanExtra("is_graduated", false);
        if (isGraduated) {
            isClassIn = false;
        }

        // Opening one's own profile through a user object also counts as self, even without
        // PARAM_SELF.
        if (etohUser != null) {
            if (getLoginedUser().getUserId().equals(etohUser.getUserId())) {
                isSelf = true;
            }
        }
        if (!isSelf) {
            if (etohUser != null) {
                // 是否已经是好友
                isFriend = friendDaoAdapter.isFriendByUserIdAndFriendUserId(getLoginedUser().getUserId(),
                                                                            etohUser.getUserId());

                // Only a non-friend is checked for a stored request; the lookup passes false as
                // its third argument, and any row found sets isRequest and supplies the
                // verification text.
                if (!isFriend) {
                    FriendRequest friendRequest = requestDaoAdapter.getFriendRequestByUserIdAndFriendUserId(getLoginedUser().getUserId(),
                                                                                                            etohUser.getUserId(),
                                                                                                            false);
                    if (friendRequest != null) {
                        isRequest = true;
                        requestWord = friendRequest.getVerifyMessage();
                    }
                }
            }
        }

        // Created before init because the remark success callback writes to it.
        noticeDB = new NoticeDB(this, getLoginedUser().getUserId());

        init();
    }

    /**
     * Builds listeners and draws in a fixed order: listeners that helper methods register are
     * created before those helpers run, and cached data is drawn before the server request starts.
     * Server results arrive later through callbacks and redraw the same views.
     */
    private void init() {
        title.setText("详细资料");
        // 学习圈
        View.OnClickListener circleClickListener = new View.OnClickListener() {

            // Opens the learning circle for the viewed user; taps are ignored while etohUser is
            // null, and the name passed is the one on screen, which may be a remark.
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(UserInfoActivity.this, LearningUserActivity.class);
                if (UserInfoActivity.this.etohUser != null) {
                    UserInfo userInfo = new UserInfo();
                    userInfo.setUserId(UserInfoActivity.this.etohUser.getUserId());
                    userInfo.setHeadIconUrl(UserInfoActivity.this.etohUser.getHeadIconUrl());
                    userInfo.setName(getUserName());
                    i.putExtra("user_info", userInfo);
                    UserInfoActivity.this.startActivity(i);
                }
            }
        };
        circlesPerson.setOnClickListener(circleClickListener);

        // 返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.more_selector));
        // Opens the settings page with the friend flag and the displayed name; it is started for
        // USER_SETTING so an OK result closes this page too.
        rightBtnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserInfoActivity.this.etohUser != null) {
                    Intent intent = new Intent();
                    intent.setClass(UserInfoActivity.this, UserInfoSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("userId", UserInfoActivity.this.etohUser.getUserId());
                    intent.putExtra("param_is_friend", isFriend);
                    intent.putExtra("remark.name", getUserName());
                    startActivityForResult(intent, USER_SETTING);
                }
            }
        };

        // Must follow the assignment of rightBtnClickListener just above.
        setTopRightBtnArea();
        // Cached row first: with a row, the remark tip, header and extra info are drawn at once;
        // without one, only self mode can draw, from the logged-in user, and other users show
        // nothing until getServerInfo succeeds.
        userInfo = userInfoDao.getUserInfoById(userId);
        if (userInfo == null) {
            if (isSelf) {
                userInfo = new UserInfo(getLoginedUser());
                setIconSexPhoneArea(userInfo);
            }
        } else {
            setShowNameTip(userInfo);
            setIconSexPhoneArea(userInfo);
            setExtInfo(userInfo);
        }

        // Runs whether or not a cached row was drawn, so the page is refreshed from the server on
        // every opening.
        getServerInfo();

        onBtnClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (etohUser == null) {
                    return;
                }
                // 如果好友中有那个人，此时不需要请求，直接把申请变成同意了
                Friend friend = friendDaoAdapter.getFriendByUserIdAndFriendUserId(getLoginedUser().getUserId(),
                                                                                  etohUser.getUserId());
                // A local friend row means the other side already accepted, so no request is sent;
                // the new-friend entry is marked agreed and read and the add button is hidden.
                if (friend != null) {
                    ToastUtils.displayTextShort(UserInfoActivity.this, "对方已接受了您的申请，现在已经是好友了");
                    newFriendDaoAdapter.updateState(getLoginedUser().getUserId(),
                                                    etohUser.getUserId(),
                                                    FriendRequestStateType.AGREE.getValue());
                    newFriendDaoAdapter.updateOneReaded(getLoginedUser().getUserId(), etohUser.getUserId());
                    agreeBtn.setVisibility(View.GONE);
                } else {
                    // The OK listener checks the text and starts the request; Cancel only closes
                    // the dialog.
                    AlterDialogUtils.show(UserInfoActivity.this, "验证申请", "确定", new AlterDialogUtils.OkOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            // The dialog layout is expected to hold an EditText with id
                            // verifyMessage; its text is read when OK is tapped.
                            final String verifyMessage = ((EditText) view.findViewById(R.id.verifyMessage)).getText().toString();
                            // Text longer than 100 as measured by StringUtil.getRealLength is
                            // refused with a toast; dismiss is only called on the accepted path.
                            if (StringUtil.getRealLength(verifyMessage) > 100) {
                                ToastUtils.displayTextShort(UserInfoActivity.this, "验证信息不能超过100个字符");
                            } else {
                                // The socket round trip blocks, so it runs on its own thread;
                                // feedback goes through the handler, and the local new-friend
                                // state is changed only when the reply type is 1.
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        FromRequestFriendMessage request = new FromRequestFriendMessage();
                                        request.setToUserId(etohUser.getUserId());
                                        request.setFromUserId(getLoginedUser().getUserId());
                                        request.setVerifyMessage(verifyMessage);
                                        try {
                                            // sendForResp waits up to the given 6000 limit for the
                                            // matching reply; a TimeoutException leads to the
                                            // retry toast, and a reply of another message class
                                            // produces no toast at all.
                                            AbstractMessage resp = sendForResp(null, UUIDUtils.createId(), request, 6000);
                                            if (resp instanceof FromRequestFriendRespMessage) {
                                                FromRequestFriendRespMessage respMessage = (FromRequestFriendRespMessage) resp;
                                                // Type 1 counts as success and records the request
                                                // as waiting for the other side in the new-friend
                                                // table.
                                                if (respMessage.getType() == 1) {
                                                    // 成功
                                                    ToastUtils.displayTextShort2Handler(UserInfoActivity.this,
                                                                                        "请求已发出",
                                                                                        handler);
                                                    newFriendDaoAdapter.updateState(getLoginedUser().getUserId(),
                                                                                    etohUser.getUserId(),
                                                                                    FriendRequestStateType.WAIT4HANDLE.getValue());
                                                } else {
                                                    // 失败
                                                    ToastUtils.displayTextShort2Handler(UserInfoActivity.this,
                                                                                        "请求失败",
                                                                                        handler);
                                                }
                                            }
                                        } catch (TimeoutException e) {
                                            ToastUtils.displayTextShort2Handler(UserInfoActivity.this,
                                                                                "处理超时，请稍后重试",
                                                                                handler);
                                            e.printStackTrace();
                                        }

                                    }
                                });
                                thread.setName("userInfoInit");
                                thread.start();
                                // The dialog closes right away, before the background request
                                // finishes.
                                dialog.dismiss();
                            }
                        }
                    }, "取消", new AlterDialogUtils.CancelOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        };

        // Must run after onBtnClickListener is assigned, since it registers that listener on the
        // add button.
        setAddBtnSendBtnCircle();

        // Registers the page's reaction to a remark change; the callback receives the target id
        // and the new remark.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String targetId, String newRemarkName) {
                // showName is read from RemarkNameUtil when the callback runs. When it is empty,
                // the new remark replaces the main name, the quick name is cleared, the tip is
                // recomputed and the sub line hidden; otherwise the real name moves to the sub
                // line and the tip is hidden.
                String showName = "";
                // With no userInfo yet, showName stays empty and the first branch runs.
                if (userInfo != null) {
                    showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                                          userInfo.getUserId(),
                                                          "");
                }
                // 修改备注成功
                if (Validators.isEmpty(showName)) {
                    // 原先没有备注
                    realName.setText(newRemarkName);
                    quickNameTV.setText("");

                    setShowNameTip(userInfo);
                    subName.setVisibility(View.GONE);
                } else {
                    // 原先有备注
                    setHasShowName(userInfo.getName(), newRemarkName);
                    setShowNameTipLayout.setVisibility(View.GONE);
                    quickNameTV.setText(newRemarkName);
                }
            }
        });

        // 发送消息
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The finish broadcast goes out first and ChatActivity is started 500 ms later
                // through the handler, so receivers of finish.chatActivity get the broadcast well
                // before the new chat page is launched.
                Intent finishIntent = new Intent("finish.chatActivity");
                sendBroadcast(finishIntent);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setClass(UserInfoActivity.this, ChatActivity.class);
                        intent.putExtra("toType", ToType.USER.getValue());
                        // The id resolved in onCreate is used, so this works before the user data
                        // is loaded.
                        intent.putExtra("toId", userId);
                        startActivity(intent);
                    }
                }, 500);
            }
        });
    }

    /**
     * Decides the quick-remark suggestion. An existing remark hides the tip and fills quickNameTV.
     * Without one, a teacher viewed by a parent gets a suggestion built from the parent's children
     * (cached under "children" or fetched), and a parent viewed by a teacher gets a "<child>的家长"
     * suggestion from the child list in extInfos; other combinations leave the tip as it was.
     */
    private void setShowNameTip(final UserInfo userInfo) {
        if (userInfo != null) {
            String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                                         userInfo.getUserId(),
                                                         "");
            if (!Validators.isEmpty(showName)) {
                setShowNameTipLayout.setVisibility(View.GONE);
                quickNameTV.setText(showName);
            } else {
                LoginedUser loginedUser = getLoginedUser();

                String quickName = "";
                boolean tag = false;
                // 当有一个与之相关的孩子，且该孩子是本用户的孩子，则提示显示
                if (userInfo.getOwnerType() == UserType.TEACHER.getValue()) {
                    // 只有当前登录人是家长的时候，才需要根据其孩子的信息显示其是哪个孩子班级的老师
                    if (loginedUser.getUserType() == UserType.PARENT) {
                        // 找到老师，判断老师是否在这个孩子的班级里有相关的科目
                        List<Student> children = (List<Student>) CacheUtils.getObjectFromCache("children");
                        // A cache hit builds the tip now; a miss fetches the logged-in parent's
                        // children, caches them and builds the tip in that callback, so later
                        // calls skip the request.
                        if (children != null) {
                            setShowNameParentType(userInfo, children, quickName);
                        } else {
                            getServerChild(true, quickName);
                        }
                    }
                } else if (userInfo.getOwnerType() == UserType.PARENT.getValue()) {
                    if (loginedUser.getUserType() == UserType.TEACHER) {
                        // extInfos holds the parent's children as a JSON string; if it does not
                        // parse to an object the tip is hidden.
                        JSONObject jSONObject = JSON.parseObject(userInfo.getExtInfos());
                        if (jSONObject != null) {
                            List<Student> children = JsonEntityUtils.getChildrenInfo(jSONObject);
                            if (isClassIn) {
                                // In class context the first child listed in inClassId names the
                                // parent, e.g. a child "Lin" gives "Lin的家长".
                                List<UserInfo> userInfos = getInClassChild(children);
                                if (userInfos != null && !userInfos.isEmpty()) {
                                    setShowNameTipLayout.setVisibility(View.VISIBLE);
                                    quickName = userInfos.get(0).getName() + "的家长";
                                } else {
                                    setShowNameTipLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // 找到所有的班级，判断其孩子的班级是否包含这个班级
                                ArrayList<Clazz> clazzs = loginedUser.getClassList();
                                if (clazzs != null) {
                                    // Finds the first child of the viewed parent who shares a
                                    // class with the logged-in teacher; tag stops all three loops
                                    // after the first match. Example: teacher classes [A, B],
                                    // children X in [C] and Y in [B]: A matches nobody, then B
                                    // matches Y, giving "Y的家长".
                                    for (Clazz c : clazzs) {
                                        if (!tag) {
                                            for (Student s : children) {
                                                if (!tag) {
                                                    List<Clazz> sClazzs = s.getClazzs();
                                                    if (sClazzs != null) {
                                                        for (Clazz sc : sClazzs) {
                                                            if (c.getId().equals(sc.getId())) {
                                                                quickName = s.getName() + "的家长";
                                                                tag = true;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    break;
                                                }
                                            }
                                        } else {
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            setShowNameTipLayout.setVisibility(View.GONE);
                        }
                    }
                    // A suggestion, if any, is shown as "备注为" plus the name, and useBtn sends
                    // exactly that name as the remark.
                    if (!TextUtils.isEmpty(quickName)) {
                        setShowNameTipLayout.setVisibility(View.VISIBLE);
                        showNameTipTV.setText("备注为" + quickName);
                        final String name = quickName;
                        useBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestModifyRemark(userInfo.getUserId(), name);
                            }
                        });
                    } else {
                        setShowNameTipLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * 快速备注：xxx的科目老师,本id为userId
     * 
     * @param targetId
     * @param remark
     */
    private void requestModifyRemark(final String targetId, final String remark) {
        // Sends the chosen remark to the server and updates local storage and the screen only
        // after success; a failure just toasts the server message and leaves the tip visible.
        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                setShowNameTipLayout.setVisibility(View.GONE);
                quickNameTV.setText(remark);
                // The data callback below returns modifyTime as a Long, so this cast matches what
                // it produced.
                Long modifyTime = (Long) result.getObject();
                noticeDB.setLongValue("remark_modify_time", modifyTime);
                // The remark row is written locally before RemarkNameCache is reset, then the
                // screen shows the remark as the main name with the real name on the sub line.
                DBManager.getNameRemarkDao().updateOrAddOneRemaek(remark, loginedUser.getUserId(), targetId);
                RemarkNameCache.setFriendRemarkMapNull();
                realName.setText(remark);
                subName.setVisibility(View.VISIBLE);
                subName.setText(getString(R.string.userinfo_sub_name) + userInfo.getName());

                // Other screens learn of the new remark through this broadcast carrying the target
                // id and the remark.
                Intent intent = new Intent("action.friend.name.modify");
                intent.putExtra("param.to.id", targetId);
                intent.putExtra("param.remark.name", remark);
                sendBroadcast(intent);
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(UserInfoActivity.this, result.getMessage());
            }
        });

        // Turns the JSON reply into the modifyTime long read in the success callback; fastjson's
        // getLongValue gives 0 when the key is missing.
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jStr) throws JSONException {
                return jStr.getLongValue("modifyTime");
            }
        });

        // Like the other requests here, the task takes three Params in this order: the login
        // ticket, the endpoint URL and the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/remark/updateRemark.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("targetId", targetId);
        paramsMap.put("remark", remark);
        Params param3 = new Params(paramsMap);

        task.execute(param1, param2, param3);
    }

    /**
     * Builds the remark suggestion for a teacher viewed by a parent. Outside class context it
     * scans the teacher's class groups for the first one that a child attends and that has a
     * subject; in class context it takes the first child in inClassId and the teacher's subjects
     * for that class. A subject with a slash keeps only its first part, e.g. child "Lin" and
     * "Math/Physics" give "Lin的Math老师". The quickName argument is only the starting value; the
     * result is shown here, not returned.
     */
    private void setShowNameParentType(final UserInfo userInfo, final List<Student> children,
                                       String quickName) {
        boolean tag = false;
        if (!isClassIn) {
            List<String> list = new ArrayList<String>();
            String groupListStr = userInfo.getSubInfos();
            List<UserInfo> userInfoss = JsonEntityUtils.getUserInfoGroupList(groupListStr);
            for (UserInfo u : userInfoss) {
                if (!tag) {
                    if (children != null) {
                        for (Student s : children) {
                            if (!tag) {
                                List<Clazz> clazzs = s.getClazzs();
                                if (clazzs != null) {
                                    for (Clazz c : clazzs) {
                                        // A group that matches a child's class but has no subject
                                        // is skipped and the search goes on.
                                        if (u.getClassId().equals(c.getId())) {
                                            String str = u.getSubject();
                                            if (str != null && !str.isEmpty()) {
                                                if (str.indexOf("/") != -1) {
                                                    String[] array = str.split("/");
                                                    quickName = s.getName() + "的" + array[0] + "老师";
                                                } else {
                                                    quickName = s.getName() + "的" + str + "老师";
                                                }
                                                String tip = "备注为" + quickName;
                                                list.add(tip);
                                                tag = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                break;
                            }
                        }
                    }
                } else {
                    break;
                }
            }
        } else {
            List<UserInfo> userInfos = getInClassChild(children);
            if (userInfos != null && !userInfos.isEmpty()) {
                // getInClassSubject also replaces the userInfos field with the teacher's parsed
                // groups.
                String str = getInClassSubject(userInfo).toString();
                if (str != null && !str.isEmpty()) {
                    setShowNameTipLayout.setVisibility(View.VISIBLE);
                    if (str.indexOf("/") != -1) {
                        String[] array = str.split("/");
                        quickName = userInfos.get(0).getName() + "的" + array[0] + "老师";
                    } else {
                        quickName = userInfos.get(0).getName() + "的" + str + "老师";
                    }
                    String showNameTip = "备注为" + quickName;
                    showNameTipTV.setText(showNameTip);
                } else {
                    setShowNameTipLayout.setVisibility(View.GONE);
                }
            } else {
                setShowNameTipLayout.setVisibility(View.GONE);
            }
        }
        // Shared tail for both branches: a non-empty suggestion shows the tip and binds useBtn to
        // send it; otherwise the tip is hidden.
        if (!TextUtils.isEmpty(quickName)) {
            setShowNameTipLayout.setVisibility(View.VISIBLE);
            showNameTipTV.setText("备注为" + quickName);
            final String name = quickName;
            useBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestModifyRemark(userInfo.getUserId(), name);
                }
            });
        } else {
            setShowNameTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fetches the viewed user's details and makes them the page's data. The success callback
     * replaces userInfo, broadcasts the real name, stores the user as an EtohUser, redraws the tip
     * and header, and in class or school context loads children for a parent, parents for a
     * student, or teacher info for others. Failures toast a network hint when offline, otherwise
     * the server message when it has one.
     */
    private void getServerInfo() {
        BaseHttpTask userInfoTask = new BaseHttpTask(this, false);
        userInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                userInfo = (UserInfo) result.getObject();
                Intent intent = new Intent("circle.realname.change");
                intent.putExtra("targetId", userInfo.getUserId());
                intent.putExtra("realName", userInfo.getName());
                sendBroadcast(intent);
                // The object is added to the list before setNewEtohUser fills it; the list holds
                // the same reference, so the stored data is the filled one, and later openings
                // find it in the table.
                if (etohUser == null) {
                    etohUser = new EtohUser();
                }
                List<EtohUser> userList = new ArrayList<EtohUser>();
                userList.add(etohUser);
                etohUser.setNewEtohUser(userInfo);
                etohUserDaoAdapter.addOrModifyEtohUsers(userList);
                setShowNameTip(userInfo);
                setIconSexPhoneArea(userInfo);
                // Only class or school context loads related people; outside them the page keeps
                // whatever setExtInfo drew from the cached row in init.
                if (isSchoolIn || isClassIn) {
                    if (userInfo.getOwnerType() == UserType.PARENT.getValue()) {
                        getServerChild(false, null);
                    } else if (userInfo.getOwnerType() == UserType.STUDENT.getValue()) {
                        getServerParent(userInfo);
                    } else {
                        setNotParentExtInfo(userInfo);
                    }
                }
            }
        });

        userInfoTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (!ContextUtils.hasNetwork(UserInfoActivity.this)) {
                    ToastUtils.displayTextLong(UserInfoActivity.this, "请确保网络连接正常");

                } else if (!TextUtils.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextLong(UserInfoActivity.this, result.getMessage());
                }
            }
        });

        userInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jStr) throws JSONException {
                return JsonEntityUtils.getUserInfo(jStr, userInfoDao);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/2/detail.json";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        String userId = this.userId;
        if (etohUser != null) {
            userId = etohUser.getUserId();
        }
        // etohUser is null when opened by id with no stored copy. In that case the id from the
        // intent is used.
        paramsMap.put("userId", isSelf ? getLoginedUser().getUserId() : userId);
        // selfId sends the viewer's id alongside the viewed user's id.
        paramsMap.put("selfId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);

        userInfoTask.execute(param1, param2, param3);
    }

    /**
     * Loads recent circle pictures of the viewed user, or of the logged-in user in self mode, and
     * hands them to injectLearningPic; no failure callback is set here.
     */
    private void getLearningCirclePic() {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                List<RecentPic> recentPics = (List<RecentPic>) result.getObject();
                injectLearningPic(recentPics);
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jStr) throws JSONException {
                return JsonEntityUtils.getRecentPics(jStr);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/listRecentPics.json";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        String userId = this.userId;
        if (etohUser != null) {
            userId = etohUser.getUserId();
        }
        paramsMap.put("userId", isSelf ? getLoginedUser().getUserId() : userId);
        Params param3 = new Params(paramsMap);

        task.execute(param1, param2, param3);
    }

    /**
     * Replaces the strip only when the list is non-empty, so a null or empty result keeps the
     * views already in learningCenterPics. Each picture gets a square cell of the dimen47dp size;
     * video entries are wrapped in a RelativeLayout that stacks the picture, a translucent overlay
     * and a video icon in that order, so the icon draws on top.
     */
    private void injectLearningPic(List<RecentPic> recentPics) {
        if (!Validators.isEmpty(recentPics)) {
            learningCenterPics.removeAllViews();
            int width5 = getResources().getDimensionPixelSize(R.dimen.dimen47dp);
            int width3 = getResources().getDimensionPixelSize(R.dimen.dimen3dp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width5, width5);
            for (RecentPic recentPic : recentPics) {
                ImageView imageView = new ImageView(this);
                if (recentPic.getType() == ShareTypeEnum.VIDEO.getValue()) {
                    RelativeLayout layout = new RelativeLayout(this);
                    learningCenterPics.addView(layout);
                    layout.setLayoutParams(params);
                    RelativeLayout.LayoutParams params0 = new RelativeLayout.LayoutParams(width5, width5);
                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                                                          RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The video icon sits at the bottom-left corner, inset by the dimen3dp size on
                    // both sides.
                    params1.leftMargin = width3;
                    params1.bottomMargin = width3;
                    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    ImageView view = new ImageView(this);
                    view.setBackgroundColor(getResources().getColor(R.color.color_translucent_20p));
                    ImageView icon = new ImageView(this);
                    icon.setImageResource(R.drawable.icon_video);
                    layout.addView(imageView);
                    layout.addView(view);
                    layout.addView(icon);
                    imageView.setLayoutParams(params0);
                    view.setLayoutParams(params0);
                    icon.setLayoutParams(params1);
                } else {
                    learningCenterPics.addView(imageView);
                    // Plain pictures get a left margin of the dimen5dp size.
                    params.leftMargin = (int) getResources().getDimension(R.dimen.dimen5dp);
                    imageView.setLayoutParams(params);
                }
                // Also applies to the picture inside a video cell, since imageView is the same
                // object placed in the wrapper.
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                BitmapUtils.loadImg4Url(this, imageView, recentPic.getPicUrl(), ImageEnums.IMAGE_S);
            }
        }
    }

    /**
     * 设置右侧按钮区域是否显示
     */
    private void setTopRightBtnArea() {
        // Both top-right actions appear only on another user's page; an empty userId or the
        // logged-in user's own id hides the settings button and the remark row. The remark row
        // opens FriendRemarkNameActivity with the name currently on screen.
        if (!TextUtils.isEmpty(userId)) {
            // 自己进入自己的详细信息时不显示右侧按钮
            if (!getLoginedUser().getUserId().equals(userId)) {
                rightBtnArea.setVisibility(View.VISIBLE);
                rightBtnArea.setOnClickListener(rightBtnClickListener);

                setShowNameLayout.setVisibility(View.VISIBLE);
                setShowNameLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(UserInfoActivity.this, FriendRemarkNameActivity.class);
                        intent.putExtra("userId", userId);
                        intent.putExtra("remark.name", getUserName());
                        startActivity(intent);
                    }
                });
            } else {
                rightBtnArea.setVisibility(View.GONE);
                setShowNameLayout.setVisibility(View.GONE);// 自己不显示好友备注设置
            }
        } else {
            rightBtnArea.setVisibility(View.GONE);
            setShowNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取孩子信息
     * 
     * @param isLoginUser
     */
    private void getServerChild(final boolean isLoginUser, final String quickName) {
        // Fetches a parent's children as a JSON string in two modes. With isLoginUser false it
        // loads the viewed parent's children, saves the string as userInfo's extInfos, rebuilds
        // the tip and, in class or self mode, lists them; userInfo must already be set. With
        // isLoginUser true it loads the logged-in parent's children, caches them and builds the
        // teacher tip from them.
        BaseHttpTask childrenInfoTask = new BaseHttpTask(this, false);
        childrenInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                String jStr = (String) result.getObject();
                if (!isLoginUser) {
                    // Storing extInfos lets a later opening draw the children from the cached row
                    // through setExtInfo without this request.
                    userInfo.setExtInfos(jStr);
                    userInfoDao.updateOrInsertOneInfo(userInfo);
                    setShowNameTip(userInfo);
                    if (isClassIn || isSelf) {
                        setParentExtInfo(jStr);
                    }
                } else {
                    JSONObject jObject = JSON.parseObject(jStr);
                    if (jObject != null) {
                        List<Student> children = JsonEntityUtils.getChildrenInfo(jObject);
                        // Caching under "children" lets setShowNameTip use the list next time
                        // without a request.
                        CacheUtils.setObjectToCache("children", children);
                        setShowNameParentType(userInfo, children, quickName);
                    }
                }
            }
        });

        childrenInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jStr) throws JSONException {
                return JsonEntityUtils.userInfoGetChildrenParentInfoStr(jStr);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/getChildListByUserId.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The id sent is the viewed user's in the first mode and the logged-in user's in the
        // second.
        if (!isLoginUser)
            paramsMap.put("userId", userInfo.getUserId());
        else
            paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);

        childrenInfoTask.execute(param1, param2, param3);
    }

    /**
     * 获取家长信息
     * 
     * @param userInfo
     */
    private void getServerParent(final UserInfo userInfo) {
        // Loads a student's parents, saves the JSON string into the given userInfo's extInfos and
        // its local row, then lists them; a later cached opening reads the same string through
        // setExtInfo.
        BaseHttpTask parentInfoTask = new BaseHttpTask(this, false);

        parentInfoTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                String jStr = (String) result.getObject();
                userInfo.setExtInfos(jStr);
                userInfoDao.updateOrInsertOneInfo(userInfo);
                setStudentParentInfo(jStr);
            }
        });

        parentInfoTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jStr) throws JSONException {
                return JsonEntityUtils.userInfoGetChildrenParentInfoStr(jStr);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/2/getParentListByUserId.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // childId names the student whose parents are fetched.
        paramsMap.put("childId", userInfo.getUserId());
        Params param3 = new Params(paramsMap);

        parentInfoTask.execute(param1, param2, param3);
    }

    /**
     * 学生、孩子的扩展信息为string
     * 
     * @param jStr
     */
    private void setStudentParentInfo(String jStr) {
        // Labels the extra section as parent info and hides the subject row before parsing, so a
        // string that does not parse still shows the label with no list. The adapter gets
        // UserType.STUDENT and inClassId.
        contactOtherTipArea.setVisibility(View.VISIBLE);
        contactOtherTipTV.setText("家长信息");
        contactSubjectLayout.setVisibility(View.GONE);
        JSONObject jSONObject = JSON.parseObject(jStr);
        if (jSONObject != null) {
            List<UserInfo> userInfos = JsonEntityUtils.getParentInfo(jSONObject);
            if (userInfos != null && !userInfos.isEmpty()) {
                userInfoAdapter = new UserInfoAdapter(this,
                                                      UserType.STUDENT,
                                                      userInfos,
                                                      getLoginedUser(),
                                                      inClassId);
                // 显示
                contactOtherInfo.setVisibility(View.VISIBLE);
                contactOtherInfoLV.setAdapter(userInfoAdapter);
            }
        }
    }

    /**
     * 显示联系人的扩展信息
     * 
     * @param userInfo
     */
    private void setExtInfo(UserInfo userInfo) {
        // Used for the cached row in init: parents go to the child list and everyone else to
        // setNotParentExtInfo; both check the class or school context themselves.
        if (userInfo.getOwnerType() == UserType.PARENT.getValue()) {
            // 学生的家长:学生信息，用string存
            setParentExtInfo(userInfo.getExtInfos());
        } else {
            setNotParentExtInfo(userInfo);
        }
    }

    /**
     * Fills the extra section for students and teachers; other owner types change nothing. A
     * student's parents are listed only in class context. A teacher shows the subjects taught in
     * inClassId in class context, or, in school context when the unit type is not 1, a row that
     * opens the list of this school's classes and subjects.
     */
    private void setNotParentExtInfo(UserInfo userInfo) {
        if (userInfo.getOwnerType() == UserType.STUDENT.getValue()) {
            // 学生：家长信息
            contactSubjectLayout.setVisibility(View.GONE);
            if (isClassIn) {
                contactOtherTipArea.setVisibility(View.VISIBLE);
                String parentListStr = userInfo.getExtInfos();
                setStudentParentInfo(parentListStr);
            }
        } else if (userInfo.getOwnerType() == UserType.TEACHER.getValue()) {
            UserType.valueOf(userInfo.getOwnerType());
            contactOtherTipArea.setVisibility(View.GONE);
            if (isClassIn) {
                // 科目
                contactSubjectLayout.setVisibility(View.VISIBLE);
                StringBuilder builder = getInClassSubject(userInfo);
                // Concatenated in-class subjects, or "未设置" when there are none.
                String str = emptyStrValidate(builder.toString());
                contactSubjectTV.setText(str);
            } else if (isSchoolIn && getLoginedUser().getUnitType() != 1) {
                // 直接查询班级的科目,科目多的情况，需要跳转
                contactSubjectLayout.setVisibility(View.VISIBLE);
                String groupListStr = userInfo.getSubInfos();
                // Parses the teacher's class groups into the userInfos field, which
                // filterOnSchoolData then narrows to inSchoolId.
                userInfos = JsonEntityUtils.getUserInfoGroupList(groupListStr);
                if (userInfos != null && !userInfos.isEmpty()) {
                    filterOnSchoolData();

                    // 有科目信息，准备集合数据
                    final ArrayList<String> data = new ArrayList<String>();
                    // Each line reads the class names, a full-width colon and the subject, e.g.
                    // "Class 1：Math"; a missing subject becomes "未设置".
                    for (UserInfo info : userInfos) {
                        String subject = info.getSubject();
                        if (TextUtils.isEmpty(subject)) {
                            data.add(info.getClassNames() + "：" + "未设置");
                        } else {
                            data.add(info.getClassNames() + "：" + subject);
                        }
                    }
                    // Checked again after filtering: if no group belongs to inSchoolId the row
                    // just reads "未设置" with no arrow or click action.
                    if (!Validators.isEmpty(userInfos)) {
                        arrowIcon.setVisibility(View.VISIBLE);
                        // 有，跳转显示list页面
                        contactSubjectLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(UserInfoActivity.this, TextListDataShowActivity.class);
                                intent.putExtra("title", "任教信息");
                                intent.putExtra("list_data", data);
                                startActivity(intent);
                            }
                        });
                    } else {
                        contactSubjectTV.setText("未设置");
                    }
                } else {
                    contactSubjectTV.setText("未设置");
                }

            }
        }
    }

    /**
     * Joins, without a separator, the subjects of each group whose class id equals inClassId; e.g.
     * groups (c1, Math), (c2, Art), (c1, Music) with inClassId c1 give "MathMusic". It stores the
     * parsed groups in the userInfos field as a side effect.
     */
    private StringBuilder getInClassSubject(UserInfo userInfo) {
        String groupListStr = userInfo.getSubInfos();
        userInfos = JsonEntityUtils.getUserInfoGroupList(groupListStr);
        StringBuilder builder = new StringBuilder("");
        for (UserInfo u : userInfos) {
            if (u.getClassId().equals(inClassId)) {
                builder.append(u.getSubject());
            }
        }
        return builder;
    }

    /**
     * Lists the viewed parent's children who are in inClassId, and only in class context; outside
     * it nothing changes. The label and subject-row changes happen before parsing, so an
     * unparseable string leaves a labeled section with no list.
     */
    private void setParentExtInfo(String jStr) {
        if (isClassIn) {
            contactOtherTipArea.setVisibility(View.VISIBLE);
            contactOtherTipTV.setText("孩子信息");
            contactSubjectLayout.setVisibility(View.GONE);
            JSONObject jSONObject = JSON.parseObject(jStr);
            if (jSONObject != null) {
                List<Student> children = JsonEntityUtils.getChildrenInfo(jSONObject);
                List<UserInfo> userInfos = getInClassChild(children);
                if (userInfos != null && !userInfos.isEmpty()) {
                    userInfoAdapter = new UserInfoAdapter(this,
                                                          UserType.PARENT,
                                                          userInfos,
                                                          getLoginedUser(),
                                                          inClassId);
                    // 显示
                    contactOtherInfo.setVisibility(View.VISIBLE);
                    contactOtherInfoLV.setAdapter(userInfoAdapter);
                }
            }
        }
    }

    /**
     * Turns the children enrolled in inClassId into UserInfo rows with id and name, then fills
     * head icons from the local EtohUser table in one getHeadIconMap call. A new list is returned
     * in every case, empty when children is null or empty or none match.
     */
    private List<UserInfo> getInClassChild(List<Student> children) {
        List<UserInfo> userInfos = new ArrayList<UserInfo>();
        List<String> userIds = new ArrayList<String>();
        if (children != null && !children.isEmpty()) {
            for (Student student : children) {
                List<Clazz> clazzs = student.getClazzs();
                if (clazzs != null) {
                    for (Clazz c : clazzs) {
                        if (c.getId().equals(inClassId)) {
                            UserInfo info = new UserInfo();
                            info.setUserId(student.getId());
                            info.setName(student.getName());
                            userInfos.add(info);
                            userIds.add(student.getId());
                        }
                    }
                }
            }
        }
        // Icons are looked up for all matched ids together; each row takes whatever the map holds
        // for its id.
        Map<String, String> icons = DBManager.getEtohUserDaoAdapter().getHeadIconMap(userIds);
        for (UserInfo userInfo : userInfos) {
            userInfo.setHeadIconUrl(icons.get(userInfo.getUserId()));
        }
        return userInfos;
    }

    /**
     * Draws the header from a UserInfo: avatar, displayed name, app number line, sex icon and
     * phone. It is skipped once the activity is finishing, since it is also called from request
     * callbacks that can arrive after the page closes.
     */
    private void setIconSexPhoneArea(final UserInfo userInfo) {
        if (!isFinishing()) {
            // 设置头图
            BitmapUtils.loadImg4Url(this, headIcon, userInfo.getHeadIconUrl(), ImageEnums.AVATAR_SMALL_5R);
            // The avatar opens the image viewer only when a URL exists.
            if (!StringUtils.isEmpty(userInfo.getHeadIconUrl())) {
                headIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ActivityHelper.gotoViewImageActivity(UserInfoActivity.this, 2, 0, userInfo.getHeadIconUrl());
                    }
                });
            }
            // 设置实名
            String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                                                         userInfo.getUserId(),
                                                         "");

            // An existing remark becomes the main name and the real name moves to the sub line;
            // otherwise the real name is shown alone.
            if (Validators.isEmpty(showName)) {
                realName.setText(userInfo.getName());
            } else {
                setHasShowName(userInfo.getName(), showName);
            }
            // 设置微课号
            jalvilioIdView.setText(AreaPackageConfig.getAppShortNumber() + "：" + userInfo.getJalvilioId());
            // 设置性别和手机号
            initSexAndPhoneView(userInfo);
        }
    }

    /**
     * The main line shows the remark; the sub line shows the userinfo_sub_name string followed by
     * the real name.
     */
    private void setHasShowName(String rName, String showName) {
        realName.setText(showName);
        subName.setVisibility(View.VISIBLE);
        subName.setText(getString(R.string.userinfo_sub_name) + rName);
    }

    /**
     * 设置性别和手机号
     * 
     * @param userInfo
     */
    private void initSexAndPhoneView(UserInfo userInfo) {
        // A 0 resource means no sex icon, and the drawables already on realName are left as they
        // were.
        int resId = SexEnum.getDrawable(userInfo.getSex());
        if (resId != 0) {
            Drawable drawable = getResources().getDrawable(resId);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its
            // intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            realName.setCompoundDrawables(null, null, drawable, null);
        }

        initPhoneArea(phoneView, userInfo);
    }

    private String emptyStrValidate(String str) {
        return (str == null || str.isEmpty() ? "未设置" : str);
    }

    /**
     * 手机号的显示
     * 
     * @param tv
     * @param userInfo
     */
    private void initPhoneArea(final TextView tv, final UserInfo userInfo) {
        // Hides the phone row when there is no number. A number that passes
        // BaseActivityUtils.matchPhone is tappable and opens the dialer with it filled in;
        // ACTION_DIAL does not place the call. Any other text is shown without its icon and with
        // right padding of the dimen19dp size instead.
        if (StringUtils.isEmpty(userInfo.getPhone())) {
            phoneArea.setVisibility(View.GONE);
        } else {
            phoneArea.setVisibility(View.VISIBLE);
            tv.setText(userInfo.getPhone());
            // 校验手机号是否合法,是电话号码显示点击效果
            if (BaseActivityUtils.matchPhone(userInfo.getPhone())) {
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is read again at tap time and checked for emptiness before
                        // dialing.
                        if (!Validators.isEmpty(tv.getText() + "")) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv.getText()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            ToastUtils.displayTextShort(UserInfoActivity.this, "号码为空");
                        }
                    }
                });
            } else {
                tv.setCompoundDrawables(null, null, null, null); // 去掉图标
                tv.setPadding(0, 0, getResources().getDimensionPixelOffset(R.dimen.dimen19dp), 0); // 适当向前位移
            }
        }
    }

    /**
     * 是否是好友，如果是好友允许发消息，否则显示添加好友。 同班同学或同机构中也可以发消息 isClassIn isSchoolIn
     */
    private void setAddBtnSendBtnCircle() {
        // Chooses the bottom buttons and circle row from the flags set in onCreate. Friends get
        // the circle (if the package enables it) and the send button. Non-friends get the
        // agree/add button: a stored request shows its text and an accept action, otherwise the
        // button sends a request, styled for class/school context or not. Class or school context
        // then adds the send button, and self mode hides both buttons and shows its own circle.
        if (isFriend) {
            if (!AreaPackageConfig.isShowLearningCircle()) {
                circlesPerson.setVisibility(View.GONE);
            } else {
                circlesPerson.setVisibility(View.VISIBLE);
            }
            getLearningCirclePic();
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            agreeBtn.setVisibility(View.VISIBLE);
            circlesPerson.setVisibility(View.GONE);
            // The request text appears only when the requester has a name; the verification
            // message is appended on its own line.
            if (isRequest) {
                if (!Validators.isEmpty(etohUser.getName())) {
                    String message = etohUser.getName() + ":请求加你为好友";
                    if (!Validators.isEmpty(requestWord)) {
                        message += "\n验证信息：" + requestWord;
                    }
                    requestBtn.setText(message);
                    frButton.setVisibility(View.VISIBLE);

                    agreeBtn.setText(R.string.userinfo_agree);
                    agreeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The buttons switch before the server answers.
                            agreeBtn.setVisibility(View.GONE);
                            sendBtn.setVisibility(View.VISIBLE);
                            // If a friend row already exists locally only the new-friend entry is
                            // updated; otherwise the acceptance is sent over the socket.
                            Friend friend = friendDaoAdapter.getFriendByUserIdAndFriendUserId(getLoginedUser().getUserId(),
                                                                                              etohUser.getUserId());
                            if (friend != null) {
                                ToastUtils.displayTextShort(UserInfoActivity.this, "对方已接受了您的申请，现在已经是好友了");
                                newFriendDaoAdapter.updateState(getLoginedUser().getUserId(),
                                                                etohUser.getUserId(),
                                                                FriendRequestStateType.AGREE.getValue());
                                newFriendDaoAdapter.updateOneReaded(getLoginedUser().getUserId(), etohUser.getUserId());
                            } else {
                                startFriendThread();
                            }
                        }
                    });
                }
            } else {
                if (isClassIn || isSchoolIn) {
                    if (AreaPackageConfig.isShowLearningCircle()) {
                        agreeBtn.setText(R.string.user_info_add_friend);
                    } else {
                        agreeBtn.setText(R.string.userinfo_addFriend);
                    }
                    // Opaque black text on the white add background in class or school context,
                    // opaque white on the skinned green background otherwise.
                    agreeBtn.setTextColor(0xff000000);
                    agreeBtn.setBackgroundResource(R.drawable.add_white);
                } else {
                    agreeBtn.setText(R.string.userinfo_addFriend);
                    agreeBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.userinfo_window_green));
                    agreeBtn.setTextColor(0xffffffff);
                }
                // This listener ignores taps until user data for a non-friend is known.
                agreeBtn.setOnClickListener(onBtnClickListener);
            }
        }

        // Runs after the friend branches so it overrides them; the self check below runs last and
        // hides both buttons again.
        if (isClassIn || isSchoolIn) {
            sendBtn.setVisibility(View.VISIBLE);
        }
        if (isSelf) {
            agreeBtn.setVisibility(View.GONE);
            sendBtn.setVisibility(View.GONE);
            if (!AreaPackageConfig.isShowLearningCircle()) {
                circlesPerson.setVisibility(View.GONE);
            } else {
                circlesPerson.setVisibility(View.VISIBLE);
            }
            getLearningCirclePic();
        }
    }

    /**
     * Accepts the stored request over the socket on a background thread. A reply of type 1 marks
     * the request and new-friend entries agreed, adds the friend row, stores an opening chat
     * message and a home-page list entry, and broadcasts action.friend.change; any other reply
     * changes nothing and shows nothing. The caller has already switched the buttons.
     */
    private void startFriendThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FromHandleFriendRequestMessage req = new FromHandleFriendRequestMessage();
                req.setHandleCode(FriendRequestStateType.AGREE.getValue());
                req.setUserId(getLoginedUser().getUserId());
                req.setFromUserId(etohUser.getUserId());
                try {
                    AbstractMessage resp = sendForResp(null, UUIDUtils.createId(), req, 6000);

                    if (resp instanceof FromHandleFriendRequestRespMessage) {
                        FromHandleFriendRequestRespMessage respMessage = (FromHandleFriendRequestRespMessage) resp;
                        if (respMessage.getType() == 1) {
                            // All local writes follow the server's confirmation, so a timeout
                            // leaves the tables unchanged.
                            requestDaoAdapter.updateFriendRequestStateByUserIdAndFromUserId(FriendRequestStateType.AGREE.getValue(),
                                                                                            getLoginedUser().getUserId(),
                                                                                            etohUser.getUserId());
                            ToastUtils.displayTextShort2Handler(UserInfoActivity.this, "同意请求", handler);
                            newFriendDaoAdapter.updateState(getLoginedUser().getUserId(),
                                                            etohUser.getUserId(),
                                                            FriendRequestStateType.AGREE.getValue());
                            Friend friend = new Friend(getLoginedUser().getUserId(), etohUser.getUserId());
                            friendDaoAdapter.addFriend(friend);
                            // The greeting is stored as a text message in the conversation with
                            // this user, dated now.
                            DBManager.getMsgDetailDaoAdapter()
                                     .addDetails(new MsgDetail(UUIDUtils.createId(),
                                                               getLoginedUser().getUserId(),
                                                               etohUser.getUserId(),
                                                               ToType.USER.getValue(),
                                                               etohUser.getUserId(),
                                                               false,
                                                               MsgType.TEXT.getValue(),
                                                               "我们已经是好友了，现在开始对话吧！",
                                                               new Date(),
                                                               VoiceMsgType.UNREAD,
                                                               ChatSendEnum.READED.getValue(),
                                                               0,
                                                               new Date()));

                            homePageMsgListDaoAdapter.addHomePageMsgList(new HomePageMsg(getLoginedUser().getUserId(),
                                                                                         NewMsgTypeEnum.get(ToType.USER.getValue()),
                                                                                         etohUser.getUserId(),
                                                                                         new Date()));
                            // Sent after every local write, so receivers see the new friend row
                            // when they react.
                            sendBroadcast(new Intent("action.friend.change"));
                        }
                    }

                } catch (TimeoutException e) {
                    ToastUtils.displayTextShort2Handler(UserInfoActivity.this, "处理超时，请稍后重试", handler);
                    e.printStackTrace();
                }
            }
        });
        thread.setName("userInfoAdd");
        thread.start();
    }

    /**
     * 只保留当前单位的任教数据
     */
    private void filterOnSchoolData() {
        // Does nothing unless both inSchoolId and the group list are non-empty; otherwise it keeps
        // only groups whose schoolId equals inSchoolId, e.g. schools [s1, s2, s1] with inSchoolId
        // s1 keep the first and third. The field is replaced, not edited.
        if (!Validators.isEmpty(inSchoolId) && !Validators.isEmpty(userInfos)) {
            List<UserInfo> result = new ArrayList<UserInfo>();
            for (UserInfo info : userInfos) {
                if (inSchoolId.equals(info.getSchoolId())) {
                    result.add(info);
                }
            }
            userInfos = result;
        }
    }

    /**
     * 获取当前显示的名称，为空时取用户名
     * 
     * @return
     */
    private String getUserName() {
        // Returns the text shown in realName, which is the remark when one exists, and falls back
        // to etohUser's name only when that text is empty.
        String name = realName.getText().toString();
        if (Validators.isEmpty(name) && etohUser != null && !Validators.isEmpty(etohUser.getName())) {
            name = etohUser.getName();
        }
        return name;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the settings page closes this profile; other requests and results
        // are ignored.
        if (requestCode == USER_SETTING && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
