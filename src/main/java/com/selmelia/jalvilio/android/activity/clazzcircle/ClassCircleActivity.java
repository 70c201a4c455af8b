/*
 * Shows one class group's share feed in a pull-to-refresh list and lets the user comment on shares
 * or reply to comments by text or voice. For teachers outside graduation mode it offers two tabs,
 * received shares (tab 0) and unsent scheduled shares (tab 1). setAdapter is the main data path.
 * It first fills classCircleItemList from the local DAO, then may call the server; the success
 * callback either rereads the DAO (refresh) or appends the parsed page (load more). Broadcast
 * receivers patch the same list in place when shares are updated, posted, sent now or deleted.
 * Comment drafts are kept per target in NoticeDB, and a voice comment is uploaded before the
 * comment request is sent.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.bitmap.cache.LruMemoryCache;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookClassActivity;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.NewRecordVideoActivity;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ClassCircleItem;
import com.selmelia.jalvilio.android.adapter.clazzcircle.GroupShareAdapter;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ParamWraper;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GroupShareDaoAdapter;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.GroupComment;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.GroupSharePraise;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.enums.SignStatus;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel.OnSendBtnClickListener;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel.OnVoiceRecorderStartListener;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel.OnVoiceRecorderSuccessListener;
import com.selmelia.jalvilio.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.GroupShareModel;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils.OnPopupItemClick;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.video.VideoPlayerModel;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase.Mode;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ClassCircleActivity extends BaseActivity {

    /**
     * Log tag passed to LogUtils by the read-marking code.
     */
    public static final String   TAG                       = "ClassCircleActivity";

    /**
     * Intent extra keys. PARAM_CURRENT_TAB is read in init; PARAM_IS_SEND_NOW and PARAM_SHARE are
     * read by the share-change and delete receivers.
     */
    public static final String   PARAM_CURRENT_TAB         = "currentTab";
    public static final String   PARAM_IS_SEND_NOW         = "isSend4Now";

    // 传递的参数，班级id
    public static final String   PRARM_GROUPID             = "groupId";
    /**
     * PRARM_GROUPNAME sets the title and is forwarded to the activities started from the popup;
     * PRARM_MESSAHENUM becomes messageNum, which can force a server refresh on tab 0.
     */
    public static final String   PRARM_GROUPNAME           = "groupName";
    public static final String   PARAM_SHARE               = "groupShare";
    public static final String   PRARM_MESSAHENUM          = "messageNum";

    @InjectView(R.id.returnBtn)
    private ImageButton          returnBtn;

    /**
     * Shown only to teachers outside graduation mode; a tap pauses audio and opens the three-entry
     * publish popup.
     */
    @InjectView(R.id.noticeBtn)
    private RelativeLayout       noticeBtn;
    /**
     * Shown only in graduation mode without isShowClass; it opens the class address book with
     * is_graduated set.
     */
    @InjectView(R.id.alumniRecordBtn)
    private RelativeLayout       alumniRecordBtn;

    /**
     * A double tap scrolls the list back to its first row.
     */
    @InjectView(R.id.title)
    private CanDoubleClickTextView           title;

    /**
     * Its pull mode is recomputed after each change to the list, so pull-up (load more) is only
     * offered once a full page is present.
     */
    @InjectView(R.id.classCircleListView)
    private PullToRefreshListView classCircleListView;

    /**
     * Takes the list's place whenever there is no real content: only the header item on tab 0, or
     * an empty list on tab 1.
     */
    @InjectView(R.id.empty_view)
    private RelativeLayout        emptyView;

    @InjectView(R.id.noticeImage)
    private ImageView            noticeImage;

    /**
     * Empty-state text. checkData and the receivers replace it with a message that depends on the
     * tab.
     */
    @InjectView(R.id.noticeContent)
    private TextView             noticeContent;

    @InjectView(R.id.writeIv)
    private ImageView           writeIv;

    /**
     * Gets a click listener that does nothing in initInputBox. Setting a listener makes the view
     * clickable, so taps on it are not handled by views behind it.
     */
    @InjectView(R.id.r3)
    private RelativeLayout       r3;

    /**
     * receiveTab and unSendTab are added to textViews in that order, so their indexes match
     * RECEIVE_TAB and UNSEND_TAB.
     */
    @InjectView(R.id.receiveTab)
    private TextView             receiveTab;

    @InjectView(R.id.unSendTab)
    private TextView             unSendTab;

    @InjectView(R.id.tabLayout)
    private LinearLayout         tabLayout;

    /**
     * The ListView inside classCircleListView; the adapter, selection and touch handling all go
     * through it.
     */
    private ListView             mListView;

    /**
     * The one list the adapter draws. On tab 0, index 0 always holds a placeholder
     * ClassCircleItem(0), so real shares start at index 1 and new shares are inserted at 1. Tab 1
     * has no placeholder.
     */
    private final List<ClassCircleItem> classCircleItemList = new ArrayList<ClassCircleItem>();
    /**
     * Created in init, so code that runs earlier than that must not use it.
     */
    private GroupShareAdapter    groupShareAdapter;

    /**
     * Local share store. setAdapter reads from it, and the receivers and the read-marking code
     * write to it.
     */
    private final GroupShareDaoAdapter      groupShareDao       = DBManager.getGroupShareDaoAdapter();

    // 收藏
    private final CollectShareDao collectShareDao    = DBManager.getCollectShareDao();

    // 首次加载进度框
    private NewProgressDialog    newProgressDialog;

    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;
    /**
     * Filled only when the tab bar is shown, so setSelector's loop does nothing for other users.
     */
    private List<TextView>          textViews    = new ArrayList<TextView>();

    /**
     * groupId comes from the intent and keys the DAO queries, preferences, request parameters and
     * draft storage.
     */
    private String               groupId;
    private String               groupName;
    /**
     * Built once in prepareParamWraper and handed to the adapter on every redraw; its currentTab
     * is copied again whenever the tab changes.
     */
    private ParamWraper          paramWraper;

    /**
     * Each receiver is non-null only if initBroadcastReceiver ran, which is skipped in graduation
     * mode; onDestroy unregisters only the non-null ones.
     */
    private BroadcastReceiver    clazzShareReceiver;
    private BroadcastReceiver    clazzCircleReceiver;
    private BroadcastReceiver    videoReceiver;
    private BroadcastReceiver    deleteShareReceiver;
    private BroadcastReceiver    shareChangeReceiver;

    /**
     * 0 or 1. It picks the DAO query, the request URL, whether the placeholder row exists, and the
     * empty-state rules.
     */
    private int currentTab;// 当前存在的tab类型
    /**
     * isRefreshing and isLoading stop a second pull-down or pull-up request while one is running;
     * both callbacks and a tab switch reset them.
     */
    private boolean              isRefreshing       = false;
    private boolean              isLoading          = false;

    /**
     * Copied into paramWraper. Together with isShowClass it decides the buttons, the tab bar, the
     * pull modes and whether receivers and the input box are set up.
     */
    private boolean isGraduation;//是否为毕业班圈
    private boolean isShowClass;//是否显示班圈

    private RelativeLayout       rootView;

    /**
     * Two dp converted to pixels in init; used as the emoticon button's side margins.
     */
    private int                  dp2;

    /**
     * Page size for tab 1. Tab 0 checks use 11 instead, because the placeholder row counts toward
     * the list size.
     */
    public static final int      PAGE_SIZE          = 10;

    public static final int      RECEIVE_TAB        = 0;
    public static final int      UNSEND_TAB         = 1;

    /**
     * Request codes for onActivityResult. Every popup entry launches with REQUEST_SEND_NOTICE.
     */
    public static final int      REQUEST_MESSAGE    = 10022;
    public static final int      REQUEST_SEND_NOTICE= 10023;

    /**
     * 输入框用到的成员变量
     */
    private InputBoxModel inputBoxModel;

    @InjectView(R.id.pressSpeakBtn)
    private Button               pressSpeakBtn;

    @InjectView(R.id.content)
    private EmotionEditText      content;

    /**
     * topId, replyUserId and replyName describe the current comment target. The adapter callback
     * sets them, they go into the request, and a successful send clears them.
     */
    private String               topId;
    private String               replyUserId;
    private String               replyName;
    /**
     * Unread count from the intent. A value above zero makes a later static load on tab 0 call the
     * server.
     */
    private int                  messageNum;

    @InjectView(R.id.sendBtn)
    private Button               sendBtn;

    @InjectView(R.id.addBtn)
    private Button               addBtn;

    @InjectView(R.id.toVoiceBtn)
    private Button               toVoiceBtn;

    @InjectView(R.id.toTextBtn)
    private Button               toTextBtn;

    @InjectView(R.id.emoticonBtn)
    private Button               emoticonBtn;

    @InjectView(R.id.faceLayout)
    private RelativeLayout       faceLayout;

    @InjectView(R.id.weixinTool)
    private View                 weixinTool;

    @InjectView(R.id.weixinToolGridView)
    private GridView             weixinToolGridView;

    private MediaPlayerModel     mediaPlayerModel;

    /**
     * The recorder-success callback sets lastVoiceId and lastVoiceTimeLength. lastVoicePath stays
     * empty until the upload returns a remote path, and sendComment uses that emptiness to tell a
     * text comment from a voice one.
     */
    private String               lastVoiceId        = "";
    private long                 lastVoiceTimeLength= 0;

    private String               lastVoicePath      = "";

    /**
     * Rebuilt by initRightPopWindow on every notice-button tap.
     */
    private Dialog               dialog;

    /**
     * 0 means a comment on a share, 1 means a reply to a comment. It chooses the draft key prefix
     * ("comment_" or "reply_") and which of curTopId or curCommentId the draft is stored under.
     */
    private int                  commentType        = 0;
    /**
     * curTopId and curCommentId name the draft that is saved when the list is touched, the
     * activity pauses or a send succeeds. lastTopId and lastCommentId name the draft that is
     * flushed when the target changes.
     */
    private String               curTopId;
    private String               curCommentId;
    private String               lastTopId;
    private String               lastCommentId;
    /**
     * Index into classCircleItemList of the share being commented on; 0 means none. The success
     * callback only adds the new comment to a share when position is above 0.
     */
    private int                  position;                       //下标从1开始
    /**
     * Text that was actually sent. The success callback keeps it so the local GroupComment shows
     * the same words.
     */
    private String               conStr;

    /**
     * Created at construction so prepareParamWraper can hand the same instance to the adapter.
     */
    private VideoPlayerModel videoPlayerModel = new VideoPlayerModel();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Inflated by hand instead of by resource id so the root RelativeLayout can be passed to
        // InputBoxModel later.
        rootView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_circle, null);
        setContentView(rootView);

        // Must exist before init runs, because prepareParamWraper copies it into paramWraper and
        // initInputBox takes its player.
        mediaPlayerModel = new MediaPlayerModel(this);

        noticeImage.setBackgroundResource(R.drawable.not_available_content);

        // When a remark name changes, the new name is written into every loaded share's publisher,
        // praisers, commenters and reply targets. Items with no share, such as the placeholder,
        // are skipped, and the list is redrawn afterwards.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String userId, String remarkName) {
                for (ClassCircleItem classCircleItem : classCircleItemList) {
                    GroupShare share = classCircleItem.getGroupShare();
                    if (share != null) {
                        // 发布者的备注名
                        if (userId.equals(share.getUserId())) {
                            share.setRealName(remarkName);
                        }
                        List<GroupSharePraise> praiseList = share.getPraiseList();
                        if (!Validators.isEmpty(praiseList)) {
                            for (GroupSharePraise praise : praiseList) {
                                if (userId.equals(praise.getUserId())) {
                                    praise.setRemakName(remarkName);
                                }
                            }
                        }

                        List<GroupComment> groupCommentList = share.getCommentList();
                        if (!Validators.isEmpty(groupCommentList)) {
                            for (GroupComment groupComment : groupCommentList) {
                                if (userId.equals(groupComment.getUserId())) {
                                    groupComment.setCommentRemarkName(remarkName);
                                }
                                if (userId.equals(groupComment.getReplyUserId())) {
                                    groupComment.setReplyRemarkName(remarkName);
                                }
                            }
                        }
                    }
                }

                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
            }
        });

        init();
    }

    /**
     * Connects the input box: the send button calls sendComment, a finished recording uploads the
     * voice file, and starting a recording stops audio playback.
     */
    private void initInputBox(RelativeLayout layout){

        r3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        inputBoxModel = new InputBoxModel(this, mediaPlayerModel.getMediaPlayer(), layout, inputBoxLayout,
                new OnSendBtnClickListener() {

                    @Override
                    public void OnSendBtnClick() {
                        sendComment();
                    }
                }, new OnVoiceRecorderSuccessListener() {

                    @Override
                    public void onVoiceRecorderSuccess(String voiceId, long voiceTimeLength, String voicePath) {
                        // lastVoicePath is cleared so the follow-up sendComment cannot reuse a
                        // path from an earlier upload; the upload callback sets the new path and
                        // then calls sendComment.
                        lastVoiceId = voiceId;
                        lastVoiceTimeLength = voiceTimeLength;
                        lastVoicePath = "";

                        // The NoticeDB flag "enable" picks the upload route: the cloud upload task
                        // when true, otherwise multipart upload to the site's sound endpoint.
                        boolean isEnable = getNoticeDB().getNoticeState("enable");
                        if (isEnable) {
                            uploadVoice2Upy(voiceId);
                        } else {
                            uploadVoice2Wp(voiceId);
                        }
                    }
                }, new OnVoiceRecorderStartListener() {

                    @Override
                    public void OnVoiceRecorderStart() {
                        if (mediaPlayerModel != null) {
                            mediaPlayerModel.stop();
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on return so changes made to shared items while away show up, and closes the
        // soft keyboard.
        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
        setSoftInputStatus(content, false);
    }

    /**
     * 注册监听器，显示页面;
     */
    private void init() {
        // Order matters here. The intent values must be read before prepareParamWraper, the
        // wrapper must exist before the adapter is built, and getTab and setSelector must run
        // before initClassCircleList loads data.
        dp2 = (int) DisplayUtils.getPxByDp(this, 2);

        Intent intent = getIntent();
        groupId = intent.getStringExtra(PRARM_GROUPID);
        //重置该班群未读消息缓存标志位
        CacheUtils.setHomePageCache("nostatus_banjiquan" + groupId, 0);

        groupName = intent.getStringExtra(PRARM_GROUPNAME);
        messageNum = intent.getIntExtra(PRARM_MESSAHENUM, 0);
        isGraduation = intent.getBooleanExtra("isGraduation", false);
        isShowClass = intent.getBooleanExtra("isShowClass", false);

        currentTab = intent.getIntExtra(PARAM_CURRENT_TAB, RECEIVE_TAB);

        mListView = classCircleListView.getRefreshableView();
        prepareParamWraper();
        // Graduation circles register no receivers and, further down, get no input box, so live
        // updates and commenting are off there.
        if(!isGraduation){
            initBroadcastReceiver();
        }

        initTitle();

        // The first callback opens the input box. params[0] is the action type, params[2] the list
        // position. params[1] is the share id for COMMENT_TO_SHARE, or the GroupComment for
        // REPLY_TO_COMMENT, in which case params[3] is the share id. The second callback deletes a
        // comment.
        groupShareAdapter = new GroupShareAdapter(this, paramWraper, classCircleItemList, collectShareDao,//
                new Callback2() {

                    @Override
                    public void callback(Object... params) {

                        content.setFocusableInTouchMode(true);
                        content.requestFocus();

                        setSoftInputStatus(content, true);
                        inputBoxLayout.setVisibility(View.VISIBLE);
                        // If the face panel is open, the emoticon button's tag is set to false and
                        // a click is simulated, so that button's own handler switches the panel.
                        if (faceLayout.getVisibility() == View.VISIBLE) {
                            emoticonBtn.setTag(false);
                            emoticonBtn.performClick();
                        }

                        // toTextBtn is visible only in voice mode, so this click puts the box back
                        // into text mode before the draft is loaded.
                        if (toTextBtn.getVisibility() == View.VISIBLE) {
                            toTextBtn.performClick();
                        }
                        int type = (Integer) params[0];
                        position = (Integer) params[2];
                        if (type == BaseActivity.COMMENT_TO_SHARE) {
                            pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_comment));
                            topId = (String) params[1];
                            replyUserId = "";
                            replyName = "";
                            content.setHint("");
                            commentType = 0;
                            // Before the target changes, the current text is saved under both the
                            // previous share and the previous comment. For example, typing "hi"
                            // while replying to comment c1 and then tapping comment on share s2
                            // stores "hi" under reply_c1 and loads comment_s2 into the box.
                            insertCacheBySp(lastTopId, commentType, content.getText().toString().trim());
                            insertCacheBySp(lastCommentId, 1, content.getText().toString().trim());
                            lastCommentId = null;
                            lastTopId = topId;
                            curTopId = topId;
                            // Brings back the draft for the new target and puts the cursor at its
                            // end.
                            String tops = findCacheBySp(topId, commentType);
                            content.setText(tops);
                            content.setSelection(tops.length());

                        } else if (type == BaseActivity.REPLY_TO_COMMENT) {
                            pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_reply));
                            topId = (String) params[3];

                            GroupComment msg = (GroupComment) params[1];
                            replyUserId = msg.getUserId();
                            replyName = msg.getRealName();
                            content.setHint("回复" + msg.getCommentRemarkName() + ":");

                            commentType = 1;
                            insertCacheBySp(lastCommentId, commentType, content.getText().toString().trim());
                            insertCacheBySp(lastTopId, 0, content.getText().toString().trim());
                            lastTopId = null;
                            lastCommentId = msg.getId();
                            curCommentId = msg.getId();
                            String comments = findCacheBySp(msg.getId(), commentType);
                            content.setText(comments);
                            content.setSelection(comments.length());
                        } else {
                            topId = "";
                            replyUserId = "";
                            replyName = "";
                        }
                    }
                }, //

                new Callback2() {

                    @Override
                    public void callback(Object... params) {
                        // Removes the comment from the share in memory, writes the shortened list
                        // through GroupShareModel under the share's own type, then redraws.
                        int position = (Integer) params[0];
                        GroupComment msg = (GroupComment) params[1];
                        GroupShare classCircle = classCircleItemList.get(position).getGroupShare();
                        classCircle.getCommentList().remove(msg);

                        GroupShareModel.addShareCommentList(classCircle.getId(), getLoginedUser().getUserId(), classCircle.getType(),
                                classCircle.getCommentList());// 删除某一评论;
                        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);// 删除某一评论;
                    }
                });
        mListView.setAdapter(groupShareAdapter);

        // setSelector also sets currentTab from the intent value, which initClassCircleList needs
        // to build its preference keys.
        getTab();
        setSelector(currentTab);
        initClassCircleList();

        if(!isGraduation){
            initInputBox(rootView);
        }
    }

    /**
     * 创建参数包裹类;
     */
    private void prepareParamWraper() {
        // Copies the values in one pass; groupId, groupName and the flags are not copied again
        // later, but currentTab is updated when the tab changes.
        paramWraper = new ParamWraper();
        paramWraper.groupId = groupId;
        paramWraper.groupName = groupName;
        paramWraper.classCircleListView = classCircleListView;
        paramWraper.loginedUser = getLoginedUser();
        paramWraper.mediaPlayerModel = mediaPlayerModel;
        paramWraper.videoPlayerModel = videoPlayerModel;
        paramWraper.userType = getLoginedUser().getUserType().getValue();
        paramWraper.isGraduation = isGraduation;
        paramWraper.isShowClass = isShowClass;
        paramWraper.currentTab = currentTab;
    }

    /**
     * 注册广播接收器;
     */
    private void initBroadcastReceiver() {

        // On "clazz.circle.update", loads the share named by shareId through ClassCircleHelper
        // with type 0. Its display names are fixed, and its data is copied into the matching
        // non-placeholder item. If nothing matches, the list is still redrawn.
        clazzCircleReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String shareId = intent.getStringExtra("shareId");
                GroupShare temp = ClassCircleHelper.getSingleGroupShareJsonStr(shareId, getLoginedUser()
                        .getUserId(), 0);

                for (ClassCircleItem classCircleItem : classCircleItemList) {
                    if (classCircleItem.getType() != 0) {
                        GroupShare groupShare = classCircleItem.getGroupShare();
                        if (shareId.equals(groupShare.getId())) {
                            if (temp != null) {
                                getGroupShareItem(temp);
                                groupShare.setGroupShare(temp);
                            }
                            break;
                        }
                    }
                }
                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
            }
        };

        registerReceiver(clazzCircleReceiver, new IntentFilter("clazz.circle.update"));

        // On "clazz.notice.update", does nothing unless the success extra equals SUCCESS. A web
        // share is then inserted as a new item; any other share refreshes the matching item.
        clazzShareReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                int type = intent.getIntExtra("success", 0);
                if (type == ShareStatusEnum.SUCCESS.getValue()) {

                    String shareId = intent.getStringExtra("shareId");
                    boolean isWebShare = intent.getBooleanExtra("isWebShare", false);
                    int tabType = intent.getIntExtra("type", 0);
                    if (isWebShare) {

                        String groupId = intent.getStringExtra("groupId");

                        // shareId and groupId are parallel comma lists, and the share for this
                        // group is the one at the same index. For example, ids "a,b" with groups
                        // "g1,g2" and this group g2 give index 1, so share "b" is loaded and
                        // inserted at index 1, after the placeholder.
                        String[] ids = StringUtils.split(shareId, ",");
                        String[] gorupIds = StringUtils.split(groupId, ",");
                        int index = -1;
                        for (int i = 0; i < ids.length; i++) {
                            if (gorupIds[i].equals(getIntent().getStringExtra(PRARM_GROUPID))) {
                                index = i;
                                break;
                            }
                        }
                        if (index == -1) {
                            return;
                        }
                        GroupShare temp = ClassCircleHelper.getSingleGroupShareJsonStr(ids[index], getLoginedUser()
                                .getUserId(), 0);
                        if (temp == null) {
                            return;
                        }
                        ClassCircleItem classCircleItem = new ClassCircleItem(temp.getShareType());
                        getGroupShareItem(temp);
                        classCircleItem.setGroupShare(temp);
                        classCircleItemList.add(1, classCircleItem);
                        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);

                    } else {
                        // Reloaded with the broadcast's tab type. If the helper returns null, only
                        // the status from the broadcast is stored on the existing item.
                        GroupShare temp = ClassCircleHelper.getSingleGroupShareJsonStr(shareId, getLoginedUser()
                                .getUserId(), tabType);

                        for (ClassCircleItem classCircleItem : classCircleItemList) {
                            if (classCircleItem.getType() != 0) {
                                GroupShare groupShare = classCircleItem.getGroupShare();
                                if (shareId.equals(groupShare.getId())) {
                                    if (temp != null) {
                                        getGroupShareItem(temp);
                                        groupShare.setGroupShare(temp);
                                    } else {
                                        groupShare.setStatus(type);
                                    }
                                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                    break;
                                }
                            }
                        }
                    }

                }
            }
        };
        registerReceiver(clazzShareReceiver, new IntentFilter("clazz.notice.update"));

        // On "class.circle.share.change", there are three paths: a scheduled share sent right
        // away, a successful share whose type matches the current tab, and a share that is not
        // successful while tab 0 is shown.
        shareChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GroupShare groupShare = (GroupShare) intent.getSerializableExtra(PARAM_SHARE);
                if (groupShare != null) {

                    boolean isSend4Now = intent.getBooleanExtra(PARAM_IS_SEND_NOW, false);
                    if (isSend4Now) {
                        // Send-now turns the share into a received share (type 0) with the current
                        // time, and rewrites its stored type, send time and data through the DAO.
                        groupShare.setType(0);
                        groupShare.setSendTime(new Date().getTime());
                        groupShareDao.modifyType(groupShare.getId(), getLoginedUser().getUserId(), 1, 0);
                        groupShareDao.modifySendTimeBatch(groupShare.getId(), getLoginedUser().getUserId(), 0);
                        groupShareDao.modifyShareDataBatch(groupShare, getLoginedUser().getUserId(), 0);

                        if (currentTab != 0) {
                            // Iterates over a copy so the matching item can be removed from the
                            // real list.
                            List<ClassCircleItem> itemList = new ArrayList<ClassCircleItem>(classCircleItemList);
                            for (ClassCircleItem classCircleItem : itemList) {
                                GroupShare tempShare = classCircleItem.getGroupShare();
                                if (groupShare.getId().equals(tempShare.getId())) {
                                    classCircleItemList.remove(classCircleItem);

                                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                    noticeContent.setText("暂未编辑定时通知");
                                    if(Validators.isEmpty(classCircleItemList)){
                                        emptyView.setVisibility(View.VISIBLE);
                                        classCircleListView.setVisibility(View.GONE);
                                    }else{
                                        emptyView.setVisibility(View.GONE);
                                        classCircleListView.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                }
                            }
                        } else {
                            // On tab 0 the sent share is inserted at index 1, after the
                            // placeholder.
                            ClassCircleItem classCircleItem = new ClassCircleItem(groupShare.getShareType());
                            getGroupShareItem(groupShare);
                            classCircleItem.setGroupShare(groupShare);
                            classCircleItemList.add(1, classCircleItem);
                            emptyView.setVisibility(View.GONE);
                            classCircleListView.setVisibility(View.VISIBLE);
                            // With the placeholder in the list, 11 items mean a full page of 10
                            // shares. From there pull-up is enabled; below that only pull-down is
                            // allowed, and graduation circles without isShowClass allow no pull at
                            // all below a full page.
                            if (classCircleItemList.size() < 11) {
                                if(isGraduation && !isShowClass){
                                    classCircleListView.setMode(Mode.DISABLED);
                                }else{
                                    classCircleListView.setMode(Mode.PULL_FROM_START);
                                }
                            } else {
                                if(isGraduation && !isShowClass){
                                    classCircleListView.setMode(Mode.PULL_FROM_END);
                                }else{
                                    classCircleListView.setMode(Mode.BOTH);
                                }
                            }
                            groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                        }

                        // 刷新首页最新消息
                        updateLatestMsg(groupShare,groupShare.getShareType());
                        return;
                    } else {

                        // A successful share is only applied when its type equals currentTab.
                        // Either way, this branch returns, so later code never sees a successful
                        // share.
                        if (groupShare.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {

                            int type = groupShare.getType();
                            if(type == currentTab){

                                // On tab 1 (no placeholder), a known id only gets its status and
                                // creation time updated; an unknown one goes to index 0, and
                                // PAGE_SIZE sets the pull mode.
                                if (type != 0) {
                                    boolean canAdd = true;
                                    for (ClassCircleItem classCircleItem : classCircleItemList) {
                                        if (classCircleItem.getGroupShare().getId().equals(groupShare.getId())) {
                                            classCircleItem.getGroupShare().setStatus(groupShare.getStatus());
                                            classCircleItem.getGroupShare().setCreationTime(groupShare.getCreationTime());
                                            canAdd = false;
                                            break;
                                        }
                                    }

                                    if (canAdd) {
                                        ClassCircleItem classCircleItem = new ClassCircleItem(groupShare.getShareType());
                                        getGroupShareItem(groupShare);
                                        classCircleItem.setGroupShare(groupShare);
                                        classCircleItemList.add(0, classCircleItem);
                                        emptyView.setVisibility(View.GONE);
                                        classCircleListView.setVisibility(View.VISIBLE);
                                        if (classCircleItemList.size() < PAGE_SIZE) {
                                            classCircleListView.setMode(Mode.PULL_FROM_START);
                                        } else {
                                            classCircleListView.setMode(Mode.BOTH);
                                        }
                                    }
                                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);

                                } else {
                                    // A tab 0 share may carry several comma-joined ids and group
                                    // ids. Only the pair for this group is kept, and the share is
                                    // dropped if that group is not in the list.
                                    String[] ids = StringUtils.split(groupShare.getId(), ",");
                                    if(ids == null || ids.length == 0){
                                        return;
                                    }
                                    String[] gorupIds = StringUtils.split(groupShare.getGroupId(), ",");
                                    int index = -1;
                                    for (int i = 0; i < ids.length; i++) {
                                        if (gorupIds[i].equals(groupId)) {
                                            index = i;
                                            break;
                                        }
                                    }
                                    if (index == -1) {
                                        return;
                                    }
                                    groupShare.setId(ids[index]);
                                    groupShare.setGroupId(gorupIds[index]);
                                    boolean canAdd = true;
                                    for (ClassCircleItem classCircleItem : classCircleItemList) {
                                        if (classCircleItem.getType() != 0
                                                && classCircleItem.getGroupShare().getId().equals(groupShare.getId())) {
                                            classCircleItem.getGroupShare().setStatus(groupShare.getStatus());
                                            classCircleItem.getGroupShare().setPicsTip(groupShare.getPicsTip());
                                            classCircleItem.getGroupShare().setCreationTime(groupShare.getCreationTime());
                                            classCircleItem.getGroupShare().setSendTime(groupShare.getSendTime());
                                            canAdd = false;
                                            break;
                                        }
                                    }

                                    if (canAdd) {
                                        ClassCircleItem classCircleItem = new ClassCircleItem(groupShare.getShareType());
                                        getGroupShareItem(groupShare);
                                        classCircleItem.setGroupShare(groupShare);
                                        classCircleItemList.add(1, classCircleItem);
                                        emptyView.setVisibility(View.GONE);
                                        classCircleListView.setVisibility(View.VISIBLE);
                                        if (classCircleItemList.size() < 11) {
                                            if(isGraduation && !isShowClass){
                                                classCircleListView.setMode(Mode.DISABLED);
                                            }else{
                                                classCircleListView.setMode(Mode.PULL_FROM_START);
                                            }
                                        } else {
                                            if(isGraduation && !isShowClass){
                                                classCircleListView.setMode(Mode.PULL_FROM_END);
                                            }else{
                                                classCircleListView.setMode(Mode.BOTH);
                                            }
                                        }
                                    }
                                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                }
                            }



                            return;
                        }
                    }

                    // Shares that are not successful are only handled on tab 0; they go through
                    // the same split by group id, then update-or-insert.
                    if (currentTab == 0) {
                        String[] ids = StringUtils.split(groupShare.getId(), ",");
                        if(ids == null || ids.length == 0){
                            return;
                        }
                        String[] gorupIds = StringUtils.split(groupShare.getGroupId(), ",");
                        int index = -1;
                        for (int i = 0; i < ids.length; i++) {
                            if (gorupIds[i].equals(groupId)) {
                                index = i;
                                break;
                            }
                        }
                        if (index == -1) {
                            return;
                        }
                        groupShare.setId(ids[index]);
                        groupShare.setGroupId(gorupIds[index]);
                        boolean canAdd = true;
                        for (ClassCircleItem classCircleItem : classCircleItemList) {
                            if (classCircleItem.getType() != 0
                                    && classCircleItem.getGroupShare().getId().equals(groupShare.getId())) {
                                classCircleItem.getGroupShare().setStatus(groupShare.getStatus());
                                classCircleItem.getGroupShare().setCreationTime(groupShare.getCreationTime());
                                classCircleItem.getGroupShare().setSendTime(groupShare.getSendTime());
                                canAdd = false;
                                break;
                            }
                        }

                        if (canAdd) {
                            ClassCircleItem classCircleItem = new ClassCircleItem(groupShare.getShareType());
                            getGroupShareItem(groupShare);
                            classCircleItem.setGroupShare(groupShare);
                            classCircleItemList.add(1, classCircleItem);
                            emptyView.setVisibility(View.GONE);
                            classCircleListView.setVisibility(View.VISIBLE);
                            if (classCircleItemList.size() < 11) {
                                if(isGraduation && !isShowClass){
                                    classCircleListView.setMode(Mode.DISABLED);
                                }else{
                                    classCircleListView.setMode(Mode.PULL_FROM_START);
                                }
                            } else {
                                if(isGraduation && !isShowClass){
                                    classCircleListView.setMode(Mode.PULL_FROM_END);
                                }else{
                                    classCircleListView.setMode(Mode.BOTH);
                                }
                            }
                        }
                        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                    }
                }
            }
        };
        registerReceiver(shareChangeReceiver, new IntentFilter("class.circle.share.change"));

        // "clazz.video.update" only scrolls the list to the top.
        videoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                moveToFirstPosition();
            }
        };
        registerReceiver(videoReceiver, new IntentFilter("clazz.video.update"));

        // On "clazz.share.delete", removes the matching item from the list and its row from the
        // DAO. A type 0 share is looked up among non-placeholder items and deleted under type 0;
        // any other share is deleted under its own type.
        deleteShareReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GroupShare groupShare = (GroupShare) intent.getSerializableExtra(PARAM_SHARE);
                if(groupShare != null){

                    if(groupShare.getType() == 0){
                        List<ClassCircleItem> itemList = new ArrayList<ClassCircleItem>(classCircleItemList);
                        for (ClassCircleItem classCircleItem : itemList) {
                            if (classCircleItem.getType() != 0) {
                                GroupShare tempShare = classCircleItem.getGroupShare();
                                if (groupShare.getId().equals(tempShare.getId())) {
                                    classCircleItemList.remove(classCircleItem);
                                    groupShareDao.removeById(tempShare.getId(), tempShare.getOwnerUserId(), 0);

                                    // Position in the copy taken before removal. Index 1 means the
                                    // deleted share was the newest real one, so the home preview
                                    // moves to the new index 1, or the empty view is shown when
                                    // only the placeholder is left.
                                    int position = itemList.indexOf(classCircleItem);

                                    if (position == 1) {
                                        if(classCircleItemList.size() > 1){
                                            ClassCircleItem newFirstItem = classCircleItemList.get(1);
                                            GroupShare newFirstShare = newFirstItem.getGroupShare();

                                            // 刷新首页最新消息
                                            updateLatestMsg(newFirstShare, newFirstItem.getType());
                                        }else{
                                            noticeContent.setText("暂无内容");
                                            emptyView.setVisibility(View.VISIBLE);
                                            classCircleListView.setVisibility(View.GONE);
                                        }
                                        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                        return;
                                    }
                                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                    return;
                                }
                            }
                        }
                    }else{
                        List<ClassCircleItem> itemList = new ArrayList<ClassCircleItem>(classCircleItemList);
                        for (ClassCircleItem classCircleItem : itemList) {
                            GroupShare tempShare = classCircleItem.getGroupShare();
                            if (groupShare.getId().equals(tempShare.getId())) {
                                classCircleItemList.remove(classCircleItem);
                                groupShareDao.removeById(tempShare.getId(), tempShare.getOwnerUserId(),tempShare.getType());
                                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                                noticeContent.setText("暂未编辑定时通知");
                                if(Validators.isEmpty(classCircleItemList)){
                                    emptyView.setVisibility(View.VISIBLE);
                                    classCircleListView.setVisibility(View.GONE);
                                }else{
                                    emptyView.setVisibility(View.GONE);
                                    classCircleListView.setVisibility(View.VISIBLE);
                                }
                                return;
                            }
                        }
                    }
                }
            }
        };
        registerReceiver(deleteShareReceiver, new IntentFilter("clazz.share.delete"));

    }

    /**
     * 初始化PopWindow;
     */
    private void initRightPopWindow() {
        // The three click handlers follow the order of the label array passed to
        // PopupWindowUtils.show. Each one starts its editor with REQUEST_SEND_NOTICE, so a
        // successful return scrolls the feed to the top.
        List<OnPopupItemClick> clicks = new ArrayList<OnPopupItemClick>();
        clicks.add(new OnPopupItemClick() {

            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra(PRARM_GROUPID, groupId);
                intent.putExtra(PRARM_GROUPNAME, groupName);
                intent.putExtra("classCircleInto", true);
                intent.setClass(ClassCircleActivity.this, ClassSendNoticeActivity.class);
                ClassCircleActivity.this.startActivityForResult(intent,REQUEST_SEND_NOTICE);
            }
        });

        clicks.add(new OnPopupItemClick() {

            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra(PRARM_GROUPID, groupId);
                intent.putExtra(PRARM_GROUPNAME, groupName);
                intent.setClass(ClassCircleActivity.this, NewRecordVideoActivity.class);
                ClassCircleActivity.this.startActivityForResult(intent,REQUEST_SEND_NOTICE);
            }
        });

        clicks.add(new OnPopupItemClick() {

            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.putExtra(PRARM_GROUPID, groupId);
                intent.putExtra(PRARM_GROUPNAME, groupName);
                intent.setClass(ClassCircleActivity.this, ClassCircleVoteActivity.class);
                ClassCircleActivity.this.startActivityForResult(intent,REQUEST_SEND_NOTICE);
            }
        });

        dialog = PopupWindowUtils.show(this,//
                new String[] { "通知", "小视频" ,"投票"}, clicks, //
                "", null, true);

    }

    /**
     * 标题设置
     */
    private void initTitle() {
        // Back navigation hides an open input box and the keyboard before finishing; onBackPress
        // reuses this handler.
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    inputBoxLayout.setVisibility(View.GONE);
                    setSoftInputStatus(content, false);
                }
                finish();
            }
        });

        title.setText(groupName);
        title.setOnDoubleClickListener(new CanDoubleClickTextView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                mListView.requestFocusFromTouch();
                mListView.setSelection(0);
            }
        });
        // Graduation mode makes the notice button INVISIBLE, so it keeps its space, and shows the
        // alumni address-book button unless isShowClass is set.
        if(isGraduation){

            noticeBtn.setVisibility(View.INVISIBLE);
            alumniRecordBtn.setVisibility(View.VISIBLE);

            if(isShowClass){
                alumniRecordBtn.setVisibility(View.GONE);
            }

            alumniRecordBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ClassCircleActivity.this, AddressBookClassActivity.class);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("is_graduated", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

                    startActivity(intent);

                }
            });
        }else{

            alumniRecordBtn.setVisibility(View.GONE);
            if(getLoginedUser().getUserType() == UserType.TEACHER){
                noticeBtn.setVisibility(View.VISIBLE);

            }else{
                noticeBtn.setVisibility(View.INVISIBLE);

            }

            // Audio is paused before the popup is rebuilt and shown, which overwrites dialog each
            // time.
            noticeBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mediaPlayerModel != null) {
                        mediaPlayerModel.pause();
                    }

                    initRightPopWindow();
                    dialog.show();
                }
            });

        }
    }

    /**
     * 获取tab
     */
    private void getTab() {
        // The tab bar exists only for teachers outside graduation and show-class modes;
        // setSelector checks the same condition before styling.
        if(getLoginedUser().getUserType() == UserType.TEACHER && !isGraduation && !isShowClass){
            tabLayout.setVisibility(View.VISIBLE);

            textViews.add(receiveTab);
            textViews.add(unSendTab);

            for (int i = 0; i < textViews.size(); i++) {
                final int id = i;
                textViews.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On a tab switch, both request guards are reset so the new tab can load
                        // even if the old tab's request is still running. The list is scrolled up
                        // and reloaded with a static load.
                        setSelector(id);
                        paramWraper.currentTab = currentTab;
                        isRefreshing = false;
                        isLoading = false;
                        classCircleListView.setMode(Mode.BOTH);
                        moveToFirstPosition();
                        setAdapter(EventTypeEnum.PAGE_STATIC, false);

                    }
                });
            }
        }else{
            tabLayout.setVisibility(View.GONE);
        }

    }

    /**
     * mListview滚动到第一个位置
     */
    private void moveToFirstPosition() {
        // Posted on the inherited handler with a 200 ms delay instead of running at once; it
        // focuses the list and selects row 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.setFocusable(true);
                mListView.setFocusableInTouchMode(true);
                mListView.requestFocus();
                mListView.requestFocusFromTouch();
                mListView.setSelection(0);
            }
        }, 200);
    }

    /**
     * 设置选择器;
     */
    private void setSelector(int id) {
        // currentTab is updated for every user, even when no tab bar exists to restyle.
        currentTab = id;
        if(getLoginedUser().getUserType() == UserType.TEACHER && !isGraduation && !isShowClass){
            for (int i = 0; i < textViews.size(); i++) {
                if (id == i) {
                    textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                    textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
                } else {
                    textViews.get(i).setBackgroundResource(R.color.color_transparent);
                    textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
                }
            }
        }
    }

    /**
     * 设置数据适配器;
     */
    private void setAdapter(final EventTypeEnum eventTypeEnum, final boolean isForFirst) {

        // Any audio or video playback is stopped and the video view reset before the list is
        // replaced or extended.
        if (mediaPlayerModel != null) {
            mediaPlayerModel.stop();
        }

        if (videoPlayerModel != null && videoPlayerModel.getPlayerView() != null) {
            videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
            videoPlayerModel.setBackGroundVisible(View.VISIBLE);
            videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
            videoPlayerModel.stopVideo();
            videoPlayerModel.getPlayerView().setIsCanceled(true);
        }

        boolean hasRequestAct = false;
        boolean isFirst = false;
        long salt = 0;
        switch (eventTypeEnum.getValue()) {
            // Value 1 is the load-more path. It needs at least one real item and uses the last
            // item's time as the salt cursor: send time on tab 0, creation time on tab 1. For
            // example, a last share sent at 1700000000000 is sent as salt "1700000000000".
            case 1://加载更多
                if ((currentTab == 0 && classCircleItemList.size() <= 1) || (currentTab == 1 && classCircleItemList.size() == 0)) {
                    return;
                }
                if(currentTab == 0){
                    salt = classCircleItemList.get(classCircleItemList.size() - 1).getGroupShare().getSendTime();
                }else {
                    salt = classCircleItemList.get(classCircleItemList.size() - 1).getGroupShare().getCreationTime();
                }

                isLoading = true;
                hasRequestAct = true;
                break;

            // Value 2 always asks the server. Value 3 only asks on a first visit, or when the
            // server may have newer data.
            case 2:
            case 3:
                if (eventTypeEnum.getValue() == 2){
                    isRefreshing = true;
                    hasRequestAct = true;
                } else {
                    if(isForFirst){
                        //第一次直接访问一次服务器,修改最新一次进入班级圈时间;
                        getPreferenceModel().putString(
                                PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                                DateUtils.date2StringBySecond(new Date()));
                        isRefreshing = true;
                        hasRequestAct = true;
                    } else {
                        // The first-visit flag is stored per group, tab and user, and the success
                        // callback clears it. isFirst lets that callback dismiss the dialog and
                        // clear the flag even though isForFirst is false.
                        boolean isFirstInClassCircle = getPreferenceModel().getBoolean(
                                PreferenceConstants.getIsFirstInClassCircle(groupId, currentTab, getLoginedUser().getUserId()), true);
                        if (isFirstInClassCircle) {
                            //第一次直接访问一次服务器,修改最新一次进入班级圈时间;
                            getPreferenceModel().putString(
                                    PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                                    DateUtils.date2StringBySecond(new Date()));
                            isFirst = true;
                            isRefreshing = true;
                            hasRequestAct = true;
                        } else {
                            //获取最新一次登陆进入班级圈的时间
                            String lastInTime = getPreferenceModel().getString(
                                    PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                                    DateUtils.date2StringBySecond(new Date()));
                            //将最新一次进入班级圈的时间存起来

                            getPreferenceModel().putString(
                                    PreferenceConstants.getLastInClassCircleTime(groupId, currentTab, getLoginedUser().getUserId()),
                                    DateUtils.date2StringBySecond(new Date()));
                            if (currentTab == 0) {
                                // On tab 0, graduation circles without isShowClass never ask the
                                // server here; other circles ask when messageNum is above zero or
                                // the five-minute rule is met.
                                if(!isGraduation || isShowClass){

                                    if (messageNum > 0) {
                                        isRefreshing = true;
                                        hasRequestAct = true;
                                    } else {
                                        if (DateUtils.addMinute(DateUtils.string2DateTime(lastInTime), 5).before(new Date())) {
                                            isRefreshing = true;
                                            hasRequestAct = true;
                                        }
                                    }
                                }
                            } else {
                                if (DateUtils.addMinute(DateUtils.string2DateTime(lastInTime), 5).before(new Date())) {
                                    isRefreshing = true;
                                    hasRequestAct = true;
                                }
                            }
                        }
                    }
                }
                // Both refresh kinds first rebuild the list from local data, with the placeholder
                // on tab 0. The cached feed therefore shows at once while any request is running.
                classCircleItemList.clear();
                if(currentTab == 0){
                    classCircleItemList.add(new ClassCircleItem(0));
                }

                List<ClassCircleItem> localClassCircleList = groupShareDao.getClassCircleListByIdAndType(groupId, getLoginedUser().getUserId(), currentTab);
                if(!Validators.isEmpty(localClassCircleList)){
                    getClassCircleItem(localClassCircleList);
                    classCircleItemList.addAll(localClassCircleList);
                }

                groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                checkData();

                break;
            default:
                break;
        }

        if (hasRequestAct) {
            // dataCallback runs the parse step; success and fail run afterwards. Tab 0 and tab 1
            // use different endpoints, and salt stays 0 for refreshes.
            final BaseHttpTask task = new BaseHttpTask(this, false);
            final boolean finalIsFirst = isFirst;
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @SuppressWarnings("unchecked")
                @Override
                public void successCallback(Results result) {
                    classCircleListView.onRefreshComplete();
                    // Refreshes ignore the result object and reread the DAO, which the parse step
                    // is expected to have updated. refreshFlag runs before the list is cleared so
                    // the red-dot keys of the old items are removed.
                    if (eventTypeEnum == EventTypeEnum.PAGE_DOWN || eventTypeEnum == EventTypeEnum.PAGE_STATIC) {

                        List<ClassCircleItem> newClassCircleItemList = groupShareDao.getClassCircleListByIdAndType(groupId,//
                                getLoginedUser().getUserId(),//
                                currentTab);

                        refreshFlag();
                        classCircleItemList.clear();
                        if(currentTab == 0){
                            classCircleItemList.add(new ClassCircleItem(0));
                        }

                        if (!Validators.isEmpty(newClassCircleItemList)) {
                            if(!isGraduation){
                                // Only parents and students outside graduation mode auto-mark tab
                                // 0 shares as read.
                                if(getLoginedUser().getUserType() == UserType.PARENT || getLoginedUser().getUserType() == UserType.STUDENT){
                                    if(currentTab == 0){
                                        markReaded(newClassCircleItemList);
                                    }
                                }
                            }

                            getClassCircleItem(newClassCircleItemList);
                            List<String[]> ids = new ArrayList<String[]>();
                            for (ClassCircleItem classCircleItem : newClassCircleItemList) {
                                classCircleItemList.add(classCircleItem);
                                // For each tab 0 share posted by the logged-in user, a triple of
                                // share id, user id and "1" is collected and passed to
                                // removeBatchByIds in one call.
                                if(getLoginedUser().getUserId().equals(classCircleItem.getGroupShare().getUserId())){
                                    if(currentTab == 0){
                                        String[] s = new String[]{classCircleItem.getGroupShare().getId(), getLoginedUser().getUserId(), String.valueOf(1)};
                                        ids.add(s);
                                    }
                                }
                            }

                            if(currentTab == 0){
                                if (!Validators.isEmpty(ids)) {
                                    groupShareDao.removeBatchByIds(ids);
                                }

                                // Safe here, because the new list is not empty and the placeholder
                                // takes index 0, so the first real share is at index 1.
                                ClassCircleItem newFirstItem = classCircleItemList.get(1);
                                GroupShare newFirstShare = newFirstItem.getGroupShare();
                                // 刷新首页最新消息
                                updateLatestMsg(newFirstShare, newFirstItem.getType());
                            }
                        }
                        groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);

                        checkData();
                        isRefreshing = false;
                        // The progress dialog closes and the first-visit flag for this group, tab
                        // and user is set to false, so later static loads can take the timed path.
                        if (isForFirst || finalIsFirst) {
                            if (newProgressDialog != null && newProgressDialog.isShowing()) {
                                newProgressDialog.dismiss();
                            }
                            getPreferenceModel().putBoolean(PreferenceConstants.getIsFirstInClassCircle(groupId, currentTab, getLoginedUser().getUserId()), false);
                        }
                    } else {
                        // Load more appends the parsed page. An empty page turns pull-up off,
                        // leaving pull-down only, or no pull at all for graduation circles without
                        // isShowClass.
                        Result<List<GroupShare>> object = (Result<List<GroupShare>>) result.getObject();
                        List<GroupShare> list = object.getValue();
                        List<ClassCircleItem> newClassCircleItemList = ClassCircleHelper.getClassCircleItemList(list);

                        if (!Validators.isEmpty(newClassCircleItemList)) {
                            if(!isGraduation){
                                if(getLoginedUser().getUserType() == UserType.PARENT || getLoginedUser().getUserType() == UserType.STUDENT){
                                    if(currentTab == 0){
                                        markReaded(newClassCircleItemList);
                                    }
                                }
                            }

                            getClassCircleItem(newClassCircleItemList);
                            for (ClassCircleItem classCircleItem : newClassCircleItemList) {
                                classCircleItemList.add(classCircleItem);
                            }
                            groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                        } else {
                            if(isGraduation && !isShowClass){
                                classCircleListView.setMode(Mode.DISABLED);
                            }else{
                                classCircleListView.setMode(Mode.PULL_FROM_START);
                            }
                        }
                        isLoading = false;
                    }
                }


            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result) {
                    if(!Validators.isEmpty(result.getMessage())){
                        ToastUtils.displayTextShort(ClassCircleActivity.this, result.getMessage());
                    }
                    classCircleListView.onRefreshComplete();
                    if (eventTypeEnum == EventTypeEnum.PAGE_DOWN || eventTypeEnum == EventTypeEnum.PAGE_STATIC) {
                        // When isForFirst is true, initClassCircleList has already created
                        // newProgressDialog, so the dereference is guarded by that flag.
                        if (isForFirst && newProgressDialog.isShowing()) {
                            newProgressDialog.dismiss();
                        }
                        isRefreshing = false;
                    } else {
                        isLoading = false;
                    }
                }
            });
            task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jSONObject) throws JSONException {
                    return JsonEntityUtils.getClassShareList(jSONObject, groupId, eventTypeEnum.getValue(), getLoginedUser().getUserId(), currentTab);
                }
            });
            Params param1 = new Params(getLoginedUser().getTicket());

            String httpUrl = "";
            if (currentTab == 0) {
                httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getShareContentByGroupId.htm";
            }else if (currentTab == 1) {
                httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getGroupShareList4Unsend.htm";
            }

            Params param2 = new Params(httpUrl);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userId", getLoginedUser().getUserId());
            paramsMap.put("groupId", groupId);
            // 真实看见服务器拉取类型,2与3表示的意思一样
            if (eventTypeEnum.getValue() == 3) {
                paramsMap.put("eventType", 2 + "");
            } else {
                paramsMap.put("eventType", eventTypeEnum.getValue() + "");
            }
            paramsMap.put("salt", salt + "");

            Params param3 = new Params(paramsMap);

            task.execute(param1, param2, param3);
        }
    }

    /**
     * 初始化列表;
     */
    private void initClassCircleList() {
        // The first visit per group, tab and user shows a progress dialog and passes isForFirst
        // true so the first load always calls the server.
        boolean isFirstInClassCircle = getPreferenceModel().getBoolean(
                PreferenceConstants.getIsFirstInClassCircle(groupId, currentTab, getLoginedUser().getUserId()), true);
        if (isFirstInClassCircle) {

            newProgressDialog = new NewProgressDialog(ClassCircleActivity.this, "正在加载，请稍后");
            newProgressDialog.show();

            setAdapter(EventTypeEnum.PAGE_STATIC, true);

        }
        else{
            setAdapter(EventTypeEnum.PAGE_STATIC, false);
        }

        classCircleListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull is ignored while the matching request flag is set, so repeated
                // gestures do not start parallel requests.
                if (!isRefreshing) {
                    setAdapter(EventTypeEnum.PAGE_DOWN, false);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isLoading) {
                    setAdapter(EventTypeEnum.PAGE_UP, false);
                }
            }
        });

        // Any touch on the list closes the input box, saves the current draft and hides the
        // keyboard. Returning false lets the list still scroll and handle taps.
        mListView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputBoxToTextFormAndGone();
                switch (commentType) {
                    case 0:
                        insertCacheBySp(curTopId, commentType, content.getText().toString().trim());
                        break;
                    case 1:
                        insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
                        break;
                }
                setSoftInputStatus(content, false);
                return false;
            }
        });
    }

    /**
     * 默认直接文本输入框。
     */
    private void inputBoxToTextFormAndGone() {
        // Puts the input box back in hidden text mode: voice and add controls hidden, the emoticon
        // button placed just left of send with dp2 margins, and its tag set to true.
        inputBoxLayout.setVisibility(View.GONE);

        emoticonBtn.setVisibility(View.VISIBLE);
        addBtn.setVisibility(View.GONE);

        sendBtn.setVisibility(View.VISIBLE);

        pressSpeakBtn.setVisibility(View.INVISIBLE);
        toVoiceBtn.setVisibility(View.VISIBLE);
        toTextBtn.setVisibility(View.INVISIBLE);

        content.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.leftMargin = dp2;
        p.rightMargin = dp2;
        p.addRule(RelativeLayout.CENTER_VERTICAL);
        p.addRule(RelativeLayout.LEFT_OF, R.id.sendBtn);
        emoticonBtn.setLayoutParams(p);

        emoticonBtn.setTag(true);
        emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);

        weixinTool.setVisibility(View.GONE);
        weixinToolGridView.setVisibility(View.GONE);
        faceLayout.setVisibility(View.GONE);
    }

    /**
     * Applies getGroupShareItem to every item; callers run it before items reach the adapter or
     * replace existing data.
     */
    private void getClassCircleItem(List<ClassCircleItem> classCircleList) {
        for (ClassCircleItem classCircleItem : classCircleList) {
            GroupShare groupShare = classCircleItem.getGroupShare();
            getGroupShareItem(groupShare);
        }
    }

    /**
     * 设置发布者、点赞人和评论的显示名
     */
    private void getGroupShareItem(GroupShare groupShare) {
        // RemarkNameUtil.getShowName takes the viewer's id, the other user's id and a fallback
        // name. The publisher's realName is overwritten in place, while praise and comment names
        // go into separate remark fields so the raw names stay available.
        groupShare.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupShare.getUserId(), groupShare.getRealName()));
        List<GroupSharePraise> praiseList = groupShare.getPraiseList();
        if (!Validators.isEmpty(praiseList)) {
            for (GroupSharePraise praise : praiseList) {
                praise.setRemakName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), praise.getUserId(), praise.getRealName()));
            }
        }

        List<GroupComment> groupCommentList = groupShare.getCommentList();
        if (!Validators.isEmpty(groupCommentList)) {
            for (GroupComment groupComment : groupCommentList) {

                String realName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupComment.getUserId(), groupComment.getRealName());
                groupComment.setCommentRemarkName(realName);

                String nickName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), groupComment.getReplyUserId(), groupComment.getReplyName());
                groupComment.setReplyRemarkName(nickName);
            }
        }
    }

    /**
     * 家长已读签到
     */
    @SuppressWarnings("unchecked")
    private void markReaded(List<ClassCircleItem> newClassCircleItemList){

        // 需要标记已签到的消息,通知
        final List<GroupShare> needSignList = new ArrayList<GroupShare>();
        // Collects shares that are successful, not yet signed and have signing turned on. Shares
        // already in this group's ten-minute cache are marked signed locally without a request;
        // the rest are sent as one comma-joined id list.
        if(!Validators.isEmpty(newClassCircleItemList)){

            // Cache layout: "classSignedList" maps groupId to an LRU map from share id to a time.
            Map<String, LruMemoryCache<String, Long>> classSignedMap = (Map<String, LruMemoryCache<String, Long>>) CacheUtils
                    .getObjectFromCache("classSignedList");
            LruMemoryCache<String, Long> singleClassSignedMap = null;
            if (classSignedMap != null) {
                singleClassSignedMap = classSignedMap.get(groupId);
            }
            StringBuilder markShareIds = new StringBuilder();
            boolean hasCache = singleClassSignedMap != null;
            for(int i = 0, n = newClassCircleItemList.size() - 1; i <= n; i++){
                GroupShare share = newClassCircleItemList.get(i).getGroupShare();
                if ((share.getStatus() == ShareStatusEnum.SUCCESS.getValue() && share.getSignStatus() != SignStatus.SIGNED.getValue())
                        && (share.getSignSwitch() != 0)) {
                    if (hasCache) {
                        // 如果cache中有数据，说明之前已经标记为已读成功，直接对数据库进行更新即可
                        boolean isSigned = (singleClassSignedMap.get(share.getId()) != null);

                        if (isSigned) {
                            share.setSignStatus(SignStatus.SIGNED.getValue());
                            groupShareDao.modifyShareDataBatch(share, getLoginedUser().getUserId(), 0);
                            continue;
                        }
                    }
                    needSignList.add(share);
                    markShareIds.append(share.getId());
                    if (i < n) {
                        markShareIds.append(",");
                    }
                }
            }
            LogUtils.debug(TAG, markShareIds.toString());
            // No request is sent when nothing needs signing.
            if (markShareIds.length() != 0) {
                sendSignRequestTask(markShareIds.toString(), needSignList);
            }
        }
    }

    /**
     * 标记已经签到 异步任务
     */
    private void sendSignRequestTask(String shareIds, final List<GroupShare> needSignList){



        final BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                LogUtils.debug(TAG, "signTask successCallback: 标记已读成功");
                // After the server accepts, every listed share is marked signed in memory and in
                // the DAO, and recorded in this group's LRU cache (capacity 20). The third put
                // argument is now plus 600000 ms, ten minutes ahead, given as both value and
                // expiry argument.
                if(!Validators.isEmpty(needSignList)){
                    // 修改数据库，做标记
                    Map<String, LruMemoryCache<String, Long>> classSignedMap = (Map<String, LruMemoryCache<String, Long>>) CacheUtils
                            .getObjectFromCache("classSignedList");
                    if (classSignedMap == null) {
                        classSignedMap = new HashMap<String, LruMemoryCache<String, Long>>();
                    }
                    LruMemoryCache<String, Long> singleClassSignedMap = classSignedMap.get(groupId);
                    if (singleClassSignedMap == null) {
                        singleClassSignedMap = new LruMemoryCache<String, Long>(20);
                    }

                    long timePoint = System.currentTimeMillis() + 10 * 60 * 1000L;
                    for (GroupShare share : needSignList) {
                        share.setSignStatus(SignStatus.SIGNED.getValue());
                        groupShareDao.modifyShareDataBatch(share, getLoginedUser().getUserId(), 0);

                        singleClassSignedMap.put(share.getId(), timePoint, timePoint);
                    }
                    classSignedMap.put(groupId, singleClassSignedMap);
                    CacheUtils.setObjectToCache("classSignedList", classSignedMap);

                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                LogUtils.debug(TAG, "signTask failCallback: 标记已读失败");
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getSign(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/sign.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("shareId", shareIds);
        // The signer's user type value is sent as ownerType.
        paramsMap.put("ownerType", getLoginedUser().getUserType().getValue() + "");
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");
    }

    /**
     * 发送评论
     */
    private void sendComment() {
         // Runs twice for a voice comment: once from the send button, then again from the upload
         // callback after lastVoicePath has been filled. Text is read only when no voice path
         // exists, so a voice comment sends empty words.
         if (!ContextUtils.hasNetwork(this)) {
             ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
         } else {
             conStr = "";
             if(Validators.isEmpty(lastVoicePath)){
                 conStr = content.getEditableText().toString().trim();
             }
             int shareType = ShareTypeEnum.COMMENT.getValue();
             if (Validators.isEmpty(conStr) && Validators.isEmpty(lastVoicePath)) {
                 ToastUtils.displayTextLong(this, "亲，写点啥呗");
             } else if (StringUtil.getRealLength(conStr) > 1000) {
                 ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
             } else {

                 // The send button is disabled only for text sends, and both callbacks enable it
                 // again.
                 if(Validators.isEmpty(lastVoicePath)){
                     sendBtn.setEnabled(false);
                 }
                 sendRequestTask(lastVoicePath, shareType, ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength));
             }
         }
    }

    /**
     * 发表评论
     * @param voicePath
     * @param shareType
     * @param timeLength
     */
    private void sendRequestTask(final String voicePath, final int shareType,  final String timeLength) {
        // storeType tells the server where the voice file is stored: "1" when the upYun NoticeDB
        // flag is on, otherwise "0".
        boolean isEnable = new NoticeDB(ClassCircleActivity.this, "upYun").getNoticeState("enable");
        final String s = isEnable ? "1" : "0";

        final BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                sendBtn.setEnabled(true);
                setSoftInputStatus(content, false);
                // Once the send succeeds, the draft for the current target is deleted so it is not
                // restored later.
                switch (commentType) {
                    case 0: // 发送这条评论成功后，删除本地缓存
                        deleteCacheBySp(curTopId, commentType);
                        break;
                    case 1:
                        deleteCacheBySp(curCommentId, commentType);
                        break;
                }
                GroupComment msg = new GroupComment();
                msg.setId((String) result.getObject());
                msg.setTopId(topId);
                msg.setUserId(getLoginedUser().getUserId());
                msg.setRealName(getLoginedUser().getNickName());
                msg.setReplyUserId(replyUserId);
                msg.setReplyName(replyName);
                msg.setWords(conStr);
                msg.setSounds(lastVoiceId);
                // For a text comment, lastVoiceTimeLength is 0, so this parses the helper's string
                // for zero.
                msg.setTimeLength(Integer.parseInt(ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength)));
                msg.setHeadIconUrl(getLoginedUser().getHeadIcon());
                msg.setCreationTime(new Date().getTime());

                // The server-confirmed comment is appended to the target share, given display
                // names and saved through GroupShareModel under type 0. After that, all send state
                // is reset so the next send starts clean.
                if (position > 0 && classCircleItemList.size() > 1) {
                    GroupShare share = classCircleItemList.get(position).getGroupShare();
                    List<GroupComment> commentList = share.getCommentList();
                    if (commentList == null) {
                        commentList = new ArrayList<GroupComment>();
                    }
                    msg.setCommentRemarkName(getLoginedUser().getNickName());
                    msg.setReplyRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), msg.getReplyUserId(), replyName));

                    commentList.add(msg);
                    share.setCommentList(commentList);

                    //本地数据更新
                    GroupShareModel.addShareCommentList(share.getId(),getLoginedUser().getUserId(), 0,commentList);
                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);

                }

                if (Validators.isEmpty(lastVoicePath)) {
                    content.setText("");
                }
                inputBoxToTextFormAndGone();
                lastVoiceId = "";
                lastVoicePath = "";
                lastVoiceTimeLength = 0;

                position = 0;
                topId = "";
                replyUserId = "";
                replyName = "";
                conStr = "";
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                sendBtn.setEnabled(true);
                ToastUtils.displayTextShort(ClassCircleActivity.this, result.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getClassAddComments(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/share.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("groupId", groupId);
        // needForbidden is sent only with text; the sounds path and reply fields are sent only
        // when present.
        if(!Validators.isEmpty(conStr)){
            paramsMap.put("words", conStr);
            paramsMap.put("needForbidden", "true");
        }
        if(!Validators.isEmpty(voicePath)){
            paramsMap.put("sounds", voicePath);
        }
        paramsMap.put("shareType", shareType + "");
        paramsMap.put("topId", topId);
        if(!Validators.isEmpty(replyUserId)){
            paramsMap.put("replyUserId", replyUserId);
        }
        if(!Validators.isEmpty(replyName)){
            paramsMap.put("replyName", replyName);
        }

        paramsMap.put("timeLength", timeLength);
        paramsMap.put("salt", new Date().getTime() + "");
        paramsMap.put("storeType", s);
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * 上传语音到文件平台
     *
     * @param fileId
     */
    private void uploadVoice2Wp(final String fileId) {
        final String userId = getLoginedUser().getUserId();
        // The ticket goes in the query string. The JSON response's "message" field holds the
        // stored path, which becomes lastVoicePath before sendComment runs. A parse error is only
        // logged, so no comment is sent.
        final String url = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/uploadSound.htm" + "?ticket=" + getLoginedUser().getTicket();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        HashMap<String, File> fileMap = new HashMap<String, File>();
        fileMap.put("fileItem", new File(FileUtils.getVoiceFile(fileId)));

        HttpUtils.uploadFile(url, paramsMap, userId, fileMap, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String retStr) {
                LogUtils.debug("debug.out", retStr);
                try {
                    JSONObject retObj = JSON.parseObject(retStr);
                    lastVoicePath = retObj.getString("message");
                    sendComment();
                } catch (Throwable e) {
                    LogUtils.error("error.out", e);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.displayTextShort(ClassCircleActivity.this, "音频上传失败");
            }
        });
    }


    /**
     * 上传语音到又拍云
     *
     * @param fileId
     */
    private void uploadVoice2Upy(final String fileId) {
        final Params params = new Params(FileUtils.getVoiceFile(fileId));
        // The remote path is built from "/upload/class/", DateUtils.getIndexName(), the recording
        // id and ".amr". The task's result object becomes lastVoicePath before the comment is
        // sent.
        String saveFilePath = "/upload/class/" + DateUtils.getIndexName() + fileId + ".amr";
        final CloudUploadTask task = new CloudUploadTask(ClassCircleActivity.this, false, saveFilePath);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                lastVoicePath = (String) result.getObject();
                sendComment();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(ClassCircleActivity.this, "音频上传失败");
            }
        });
        task.execute(params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled: REQUEST_MESSAGE redraws when the intent carries needRefresh
        // true, and REQUEST_SEND_NOTICE scrolls to the top.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_MESSAGE) {
                if (data != null && data.getBooleanExtra("needRefresh", false)) {
                    groupShareAdapter.notifyDataSetChanged(paramWraper, classCircleItemList);
                }
            } else if (requestCode == REQUEST_SEND_NOTICE) {

                moveToFirstPosition();
            }
        }

    }

    @Override
    protected void onBackPress() {
        // Sends the back key through returnBtn's handler so the input box is closed the same way.
        returnBtn.performClick();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.pause();
        }
        if (videoPlayerModel != null) {
            videoPlayerModel.pauseVideo();
        }

        // Saves the text being typed under the current target so it comes back when that share or
        // comment is chosen again.
        switch (commentType) {
            case 0: // 离开时保存本地缓存
                insertCacheBySp(curTopId, commentType, content.getText().toString().trim());
                break;
            case 1:
                insertCacheBySp(curCommentId, commentType, content.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onStop() {
        // Resets the input box and keyboard before calling super, so the activity comes back in
        // hidden text mode.
        inputBoxToTextFormAndGone();
        setSoftInputStatus(content, false);
        content.clearFocus();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the audio player, stops video, unregisters the receivers that were registered,
        // and clears the red-dot keys of the items still listed.
        super.onDestroy();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
        if (videoPlayerModel != null) {
            videoPlayerModel.stopVideo();
        }

        if (clazzShareReceiver != null) {
            unregisterReceiver(clazzShareReceiver);
        }

        if(shareChangeReceiver != null){
            unregisterReceiver(shareChangeReceiver);
        }

        if (clazzCircleReceiver != null) {
            unregisterReceiver(clazzCircleReceiver);
        }

        if (videoReceiver != null) {
            unregisterReceiver(videoReceiver);
        }

        if (deleteShareReceiver != null) {
            unregisterReceiver(deleteShareReceiver);
        }

        refreshFlag();
    }

    /**
     * 取消红点显示
     */
    public void refreshFlag() {
        // Removes the "classCircle_" + share id key from NoticeDB for each listed share; items
        // without a share, such as the placeholder, are skipped.
        for(ClassCircleItem classCircleItem : classCircleItemList){
            GroupShare share = classCircleItem.getGroupShare();
            if(share!= null){
                getNoticeDB().removeKey("classCircle_" + share.getId());
            }
        }

    }

    /**
     * 判断是否显示黑板
     */
    private void checkData(){
        // On tab 0, size 1 or less means only the placeholder, so the empty view shows and pulling
        // is off. For example, 5 shares make 6 items, which is under 11, so the mode is
        // PULL_FROM_START.
        if(currentTab == 0){
            noticeContent.setText("暂无内容");
            if(classCircleItemList.size() <= 1){
                emptyView.setVisibility(View.VISIBLE);
                classCircleListView.setVisibility(View.GONE);
                classCircleListView.setMode(Mode.DISABLED);
            }else{
                emptyView.setVisibility(View.GONE);
                classCircleListView.setVisibility(View.VISIBLE);
                if (classCircleItemList.size() < 11) {
                    if(isGraduation && !isShowClass){
                        classCircleListView.setMode(Mode.DISABLED);
                    }else{
                        classCircleListView.setMode(Mode.PULL_FROM_START);
                    }
                } else {
                    if(isGraduation && !isShowClass){
                        classCircleListView.setMode(Mode.PULL_FROM_END);
                    }else{
                        classCircleListView.setMode(Mode.BOTH);
                    }
                }
            }

        }else {
            // On tab 1 there is no placeholder: an empty list shows the empty view, and PAGE_SIZE
            // (10) decides whether pull-up is offered.
            if(currentTab == 1){
                noticeContent.setText("暂无通知，点击右上角可编辑通知");

                if(Validators.isEmpty(classCircleItemList)){
                    emptyView.setVisibility(View.VISIBLE);
                    classCircleListView.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.GONE);
                    classCircleListView.setVisibility(View.VISIBLE);
                    if (classCircleItemList.size() < PAGE_SIZE) {
                        classCircleListView.setMode(Mode.PULL_FROM_START);
                    } else {
                        classCircleListView.setMode(Mode.BOTH);
                    }
                }
            }
        }
    }

    /**
     * A blank shareId stores nothing. Non-empty text is stored under "comment_" or "reply_" plus
     * the id; empty text removes an existing entry, so clearing the box also clears its draft.
     */
    private void insertCacheBySp(String shareId, int commentType, String content) {
        if (!Validators.isEmpty(shareId)) {
            String key = "";
            switch (commentType) {
                case 0:
                    key = "comment_" + shareId;
                    break;
                case 1:
                    key = "reply_" + shareId;
                    break;
            }
            if (!Validators.isEmpty(content)) {
                getNoticeDB().setStringValue(key, content);
            } else {
                String beforeCache = getNoticeDB().getStringValue(key);
                if (!Validators.isEmpty(beforeCache)) {
                    getNoticeDB().removeKey(key);
                }
            }
        }
    }

    /**
     * Deletes the draft under the same key scheme; called only after a successful send.
     */
    private void deleteCacheBySp(String shareId, int commentType) {
        if (!Validators.isEmpty(shareId)) {
            String key = "";
            switch (commentType) {
                case 0:
                    key = "comment_" + shareId;
                    break;
                case 1:
                    key = "reply_" + shareId;
                    break;
            }
            getNoticeDB().removeKey(key);
        }
    }

    /**
     * Returns "" for a blank id; otherwise returns whatever NoticeDB holds under the prefixed key.
     */
    private String findCacheBySp(String shareId, int commentType) {
        if(Validators.isEmpty(shareId)){
            return "";
        }else {
            String key = "";
            switch (commentType) {
                case 0:
                    key = "comment_" + shareId;
                    break;
                case 1:
                    key = "reply_" + shareId;
                    break;
            }
            return getNoticeDB().getStringValue(key);
        }
    }

    /**
     * Only successful shares update the home page. The preview starts with the publisher's name.
     * Types 6–9 each get their own bracketed tag; other types get the picture tag, the voice tag
     * or the plain words, in that order. The result is written for this group's message type with
     * the share's send time.
     */
    private void updateLatestMsg(GroupShare lastShare, int type) {
        if(lastShare != null && lastShare.getStatus() == ShareStatusEnum.SUCCESS.getValue()){

            String newContent = lastShare.getRealName() + ":";

            long time = lastShare.getSendTime();
            if (6 == type) {
                if (!Validators.isEmpty(lastShare.getDocId())) {
                    newContent = newContent + "[文档]" + lastShare.getDocName();
                } else {
                    newContent = newContent + "[文档]" + lastShare.getTitle();
                }
            } else if (7 == type) {
                newContent = newContent + "[链接]" + lastShare.getTitle();
            } else if (8 == type) {
                newContent = newContent + "[视频]";
            }else if (9 == type) {
                newContent = newContent + "[投票]" + lastShare.getWords();
            }else {
                if (!Validators.isEmpty(lastShare.getPics())) {
                    newContent = newContent + "[图片]";
                } else if (!Validators.isEmpty(lastShare.getSounds())) {
                    newContent = newContent + "[语音]";
                } else {
                    newContent = newContent + lastShare.getWords();
                }
            }

            DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(lastShare.getGroupId(), NewMsgTypeEnum.BANJIQUAN.getValue(), getLoginedUser().getUserId(), new Date(time), newContent);
        }
    }
}
