/*
 * Shows the signed-in user's learning-circle feed: a list whose first item is a header slot,
 * followed by one item per share. The list is first filled from the local LearningCircleDao, then
 * refreshed from the server when the cached unread map asks for it or the last fetch is more than
 * five minutes old. Pull-down reloads the whole list and pull-up appends older shares, both
 * through loadLearningCircleData, whose success handler rebuilds learningCircleItemList and
 * notifies the adapter. Adapter callbacks open the comment box for a share or a comment, or delete
 * a comment; sendComment posts the text and appends the returned comment to the share at
 * lastTopPosition. Unsent drafts are kept per target in a LearningCircleCacheDB under getDbKey
 * keys, saved whenever the box hides and restored when it reopens.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.NewRecordVideoActivity;
import com.selmelia.jalvilio.android.adapter.learning.LearningShareAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningCircleCacheDB;
import com.selmelia.jalvilio.android.db.LearningCircleDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.dto.LearningCircleCommentDto;
import com.selmelia.jalvilio.android.dto.LearningCirclePraiseDto;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.entity.learning.LearningCircleItem;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel;
import com.selmelia.jalvilio.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.video.VideoPlayerModel;
import com.selmelia.jalvilio.android.view.LearningListView;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Relies on members it does not declare, which therefore come from BaseActivity: popupWindowType,
 * handler, mediaPlayer, getLoginedUser, getNoticeDB, setSoftInputStatus, uploadUserCoverImage and
 * initPicSelectPopupWindow.
 */
public class LearningCircleActivity extends BaseActivity {
    private String       TAG                   = LearningCircleActivity.class.getSimpleName();

    /**
     * Both entries of the top-right menu start their screens with this same code, so
     * onActivityResult cannot tell whether a text share or a video came back.
     */
    public static final int                    REQUEST_CODE          = 13125;
    /** 顶部标题 **/
    @InjectView(R.id.title)
    private CanDoubleClickTextView             title;

    /** 左上角返回按钮 **/
    @InjectView(R.id.returnBtn)
    private RelativeLayout                     returnButton;

    /** 右上角菜单按钮 **/
    @InjectView(R.id.rightBtn)
    private ImageView                          rightImage;
    /**
     * Its click listener rebuilds and shows the menu popup, while rightImage above only carries
     * the skinned icon.
     */
    @InjectView(R.id.rightBtnArea)
    private LinearLayout                       rightButton;

    /**
     * Owns the header cover image, pull-to-refresh, load-more and the loading footer, all driven
     * from this activity.
     */
    @InjectView(R.id.learningCircleListView)
    private LearningListView                   learningCircleListView;

    /** 学习圈数据 **/
    private List<LearningCircleItem>           learningCircleItemList = new ArrayList<LearningCircleItem>();

    /** 学习圈的数据库 **/
    private LearningCircleDao                  learningCircleDao      = DBManager.getLearningCircleDao();
    /**
     * Created in loadLearningLocalData over learningCircleItemList itself, so changes to that list
     * show after notifyDataSetChanged without building a new adapter.
     */
    private LearningShareAdapter               learningShareAdapter;

    /** 输入框 **/
    @InjectView(R.id.learningCircleLayout)
    private RelativeLayout                     learningCircleLayout;
    /**
     * Its visibility is the test used throughout to decide whether a draft must be cached before
     * the box is hidden.
     */
    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout            inputBoxLayout;

    // 以下控件load
    // inputBoxLayout
    @InjectView(R.id.toVoiceBtn)
    private Button                             toVoiceBtn;
    @InjectView(R.id.toTextBtn)
    private Button                             toTextBtn;
    @InjectView(R.id.pressSpeakBtn)
    private Button                             pressSpeakBtn;
    @InjectView(R.id.content)
    private EmotionEditText                    content;
    @InjectView(R.id.emoticonBtn)
    private Button                             emoticonBtn;
    @InjectView(R.id.addBtn)
    private Button                             addBtn;
    @InjectView(R.id.sendBtn)
    private Button                             sendBtn;
    /** 添加按钮弹框 **/
    @InjectView(R.id.weixinTool)
    private View                               weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView                           weixinToolGridView;
    /** 表情层 **/
    @InjectView(R.id.faceLayout)
    private RelativeLayout                     faceLayout;
    /**
     * Built in initWidgets with the outer layout and the input box; its send button is the only
     * path into sendComment.
     */
    private InputBoxModel                      inputBoxModel;

    /**
     * Together with lastReplyUserId and commentId this names the current comment target; the three
     * feed both the request and getDbKey.
     */
    private String                             lastTopId;                                             // 最后一次评论的分享ID
    private String                             lastReplyUserId        = "";                           // 最后一次评论回复的用户ID
    private String                             lastReplyName          = "";
    private String                             lastReplyShowName      = "";
    private String                             commentId;                                             // 最后一次评论的ID
    /**
     * The pre* fields hold the previous target, so cachePreInputText can save the text under the
     * key of the target it was typed for after the last* fields have moved on.
     */
    private String                             preLastReplyUserId     = "";                           // 回复的用户
    private String                             preLastTopId           = "";
    private String                             preCommentId           = "";                           // 编辑框缓存需要
    /**
     * A comment with a voice clip keeps its draft after a successful send, because the draft is
     * removed only when both lastVoiceId and lastVoicePath are empty.
     */
    private String                             lastVoiceId            = "";                           // 最后一次录音的UUID
    private long                               lastVoiceTimeLength    = 0;
    private String                             lastVoicePath          = "";
    /**
     * Index into learningCircleItemList captured when the box opens; sendComment appends the new
     * comment to the share found at this index.
     */
    private int                                lastTopPosition        = 0;

    /**
     * The picture-source chooser for the cover image, built once in initWidgets and shown from the
     * cover-update listener.
     */
    private Dialog dialog;
    /**
     * Replaced on every tap of the right button, because initRightPopWindow builds a new popup
     * before it is shown.
     */
    private  Dialog noticeDialog;
    private BroadcastReceiver learningCircleShareReceiver;
    private BroadcastReceiver videoReceiver;
    /**
     * The same instance is handed to the adapter, which lets this activity stop or pause whatever
     * video the list is playing.
     */
    private VideoPlayerModel videoPlayerModel=new VideoPlayerModel();
    //是否有读取文件权限
    private boolean hasReadPermission=false;
    /**
     * Static, so one instance is created on first use and reused by later instances of this
     * activity in the same process, still bound to the user id it was first created with.
     */
    private static LearningCircleCacheDB cacheDB;
    /**
     * Assigned at the end of onCreate and used only by refreshFlag; it is a separate instance from
     * the one getNoticeDB returns.
     */
    private NoticeDB noticeDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate." + savedInstanceState);
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // Runs before the layout is set so the restored popupWindowType is in place before
        // onResume reads it.
        loadIfdestroy(savedInstanceState);
        setContentView(R.layout.learning_circle);
        // The order below matters: initWidgets must build the input box and dialogs before
        // loadLearningLocalData creates the adapter, whose callbacks touch those views.
        hasReadPermission= PermissionManager.readExternalPermission(this);
        initWidgets();
        // Keeps displayed names in step when the user renames a contact: the author's real name,
        // praise names, commenter names and reply-to names that match originId are replaced in
        // place, then the list is redrawn.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
            @Override
            public void callBack(String originId, String newRemarkName) {
                for (LearningCircleItem item : learningCircleItemList) {
                    LearningCircle learningCircle = item.getLearningCircle();
                    // The header item at index 0 carries no LearningCircle, so this null check
                    // skips it.
                    if (learningCircle != null) {
                        if (originId.equals(learningCircle.getUserId())) {
                            learningCircle.setRealName(newRemarkName);
                        }
                        List<LearningCirclePraiseDto> praiseDtoList = learningCircle.getPraiseList();
                        if (!Validators.isEmpty(praiseDtoList)) {
                            for (LearningCirclePraiseDto praiseDto : praiseDtoList) {
                                if (originId.equals(praiseDto.getUserId())) {
                                    praiseDto.setShowName(newRemarkName);
                                }
                            }
                        }
                        List<LearningCircleCommentDto> commentDtoList = learningCircle.getCommentList();
                        if (!Validators.isEmpty(commentDtoList)) {
                            for (LearningCircleCommentDto commentDto : commentDtoList) {
                                if (originId.equals(commentDto.getUserId())) {
                                    commentDto.setShowName(newRemarkName);
                                }
                                if (originId.equals(commentDto.getReplyUserId())) {
                                    commentDto.setReplyShowName(newRemarkName);
                                }
                            }
                        }
                    }
                }
                // Only memory is changed here; the new names are not written back to
                // learningCircleDao.
                learningShareAdapter.notifyDataSetChanged();
            }
        });
        // Shows cached shares at once, then refreshData decides whether a server refresh is also
        // needed.
        loadLearningLocalData();
        noticeDB = new NoticeDB(LearningCircleActivity.this, getLoginedUser().getUserId());
    }
    @Override
    public void onGranted() {
        super.onGranted();
        // Lets the cover-image picker open without restarting the activity once access is granted.
        hasReadPermission=true;
    }

    @Override
    public void onDenied(String deniedPermission) {
        super.onDenied(deniedPermission);
        hasReadPermission=false;
    }
    /**
     * 加载
     * @param savedInstanceState
     */
    private void loadIfdestroy(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            popupWindowType = savedInstanceState.getInt("popupWindowType");
        }
    }

    /**
     * 销毁
     * @param outState
     */
    private void saveIfdestroy(Bundle outState) {
        // Pairs with loadIfdestroy under the same "popupWindowType" key.
        outState.putInt("popupWindowType", popupWindowType);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveIfdestroy(outState);
    }

    /**
     * 右上角弹框
     */
    private void initRightPopWindow() {
        List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                Intent intent = new Intent();
                intent.setClass(LearningCircleActivity.this, LearningWriteShareActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
        clicks.add(new PopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick() {
                Intent intent=new Intent();
                intent.putExtra("fromWhere",1);
                intent.setClass(LearningCircleActivity.this, NewRecordVideoActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });
       // Stored in noticeDialog so the right-button listener can show it immediately after this
       // call.
       noticeDialog= PopupWindowUtils.show(LearningCircleActivity.this,new String[]{"写分享","拍视频"},clicks,"",null,true);
    }

    /**
     * 初始化控件
     */
    private void initWidgets() {

        title.setText("学习圈");
        // A double tap on the title scrolls the feed back to the first row.
        title.setOnDoubleClickListener(new CanDoubleClickTextView.OnDoubleClickListener() {
            @Override
            public void onDoubleClick(View v) {
                learningCircleListView.requestFocusFromTouch();
                learningCircleListView.setSelection(0);
            }
        });

        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isFinished is always true here, so every tap leaves for MainActivity after any
                // open draft is cached.
                boolean isFinished=true;
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    cachePreInputText();
                    inputBoxLayout.setVisibility(View.GONE);
                }

                if(isFinished) {
                    LearningCircleActivity.this.finish();
                    Intent intent = new Intent(LearningCircleActivity.this, MainActivity.class);
                    // Tab 3 is the tab MainActivity is asked to show when the user leaves this
                    // feed.
                    intent.putExtra("currentTab", 3);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_in_reset);
                }
            }
        });

        rightButton.setVisibility(View.VISIBLE);
        rightImage.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.write_selector));

        // The first-entry tip is shown only while this flag is false; it is set to true right
        // after showing, so later entries skip it.
        boolean notFirst=getNoticeDB().getBooleanValue("learning.circle.first.in");
        if(!notFirst) {
            CommonDialogUtils.show(LearningCircleActivity.this, getResources().getString(R.string.learning_circle_first_tip), null, "", null, "", null, "知道了", new CommonDialogUtils.NeutralOnclickListner() {
                @Override
                public void onClick(View view, DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            getNoticeDB().setBooleanValue("learning.circle.first.in",true);
        }

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initRightPopWindow();
                noticeDialog.show();
            }
        });

        // 不在编辑状态中，点击别处直接收起键盘、编辑框
        learningCircleListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    learningShareAdapter.isShowActionLayout();

                    if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                        cachePreInputText();
                        inputBoxLayout.setVisibility(View.GONE);
                        setSoftInputStatus(content, false);
                    }
                }
                return false;
            }
        });

        // Builds the header's user card from the signed-in user's id, nickname, head icon and
        // cover image.
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(getLoginedUser().getUserId());
        userInfo.setName(getLoginedUser().getNickName());
        userInfo.setHeadIconUrl(getLoginedUser().getHeadIcon());
        userInfo.setCoverImageUrl(getLoginedUser().getCoverImageUrl());
        learningCircleListView.initCoverImage(userInfo);

        learningCircleListView.setOnUpdateCoverImageListener(new LearningListView.OnUpdateCoverImageListener() {

            @Override
            public void onUpdateCoverImage() {
                setSoftInputStatus(content, false);
                if(!hasReadPermission) {
                    ToastUtils.displayTextShort(LearningCircleActivity.this,"没有文件读取权限，无法正常使用相册");
                    return;
                }
                // Marks the pending action as a cover change; the camera screen receives this
                // value as actionType, and onResume later acts on 20 or 21.
                popupWindowType=2;
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    cachePreInputText();
                    inputBoxLayout.setVisibility(View.GONE);
                }
                dialog.show();
            }

        });

        learningCircleListView.setOnRefreshListener(new LearningListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-down always asks for the newest page with no unread map, so a later success
                // builds a new map from the cache.
                loadLearningCircleData(EventTypeEnum.PAGE_DOWN.getValue(), null);
            }
        });

        learningCircleListView.setOnLoadListener(new LearningListView.OnLoadListener() {
            @Override
            public void onLoad() {
                // Pull-up asks for older shares; loadLearningCircleData pages from the creation
                // time of the last item.
                loadLearningCircleData(EventTypeEnum.PAGE_UP.getValue(), null);
            }
        });

        // The literal 3 is passed through unchanged to InputBoxModel; sending from the box calls
        // sendComment.
        inputBoxModel = new InputBoxModel(this, 3, learningCircleLayout, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {
            @Override
            public void OnSendBtnClick() {
                sendComment();
            }
        });

        // Both pickers are started with startActivity, not for a result, so the chosen cover
        // returns through popupWindowType checks in onResume.
        View.OnClickListener popupCameraClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LearningCircleActivity.this, MyCameraActivity.class);
                intent.putExtra("isMyCamera", false);
                intent.putExtra("actionType",popupWindowType);
                startActivity(intent);
            }
        };

        View.OnClickListener popupPicClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LearningCircleActivity.this, AlbumDirectoryActivity.class);
                intent.putExtra("isMiltiSelectImage", false);
                startActivity(intent);
            }
        };


        dialog = initPicSelectPopupWindow("设置个人封面", popupCameraClickListener, popupPicClickListener);

        // Handles "learning.circle.share.change": a share no longer in the ING state updates the
        // matching item's status, pictures and creation time in memory and in the DAO; a share
        // still in ING is inserted at index 1, right below the header, so it appears first.
        learningCircleShareReceiver=new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LearningCircle learningCircle=(LearningCircle) intent.getSerializableExtra("learningCircle");
                if(learningCircle.getStatus()!=ShareStatusEnum.ING.getValue()) {
                    for (LearningCircleItem item : learningCircleItemList) {
                        LearningCircle learningCircle2 = item.getLearningCircle();
                        if (learningCircle2 != null && learningCircle2.getId().equals(learningCircle.getId())) {
                            learningCircle2.setStatus(learningCircle.getStatus());
                            // The creation time becomes the moment the broadcast arrived, not a
                            // time carried by the broadcast.
                            learningCircle2.setCreationTime(new Date().getTime());
                            learningCircle2.setPics(learningCircle.getPics());
                            break;
                        }
                    }
                    // Both DAO updates run even when no loaded item matched the id, so the
                    // database stays current for the next load.
                    learningCircleDao.modifyLearningPics(learningCircle.getPics(), learningCircle.getId());
                    learningCircleDao.modifyLearningCircleStatus(learningCircle.getStatus(), learningCircle.getId());
                }
                else
                    learningCircleItemList.add(1,getItemByLearningCircle(learningCircle));
                learningShareAdapter.notifyDataSetChanged();
            }
        };
        this.registerReceiver(learningCircleShareReceiver,new IntentFilter("learning.circle.share.change"));

        // After "learning.video.update", scrolling waits 200 ms on the handler so the list can
        // settle before it takes focus and jumps to row 0.
        videoReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            learningCircleListView.setFocusable(true);
                            learningCircleListView.setFocusableInTouchMode(true);
                            learningCircleListView.requestFocus();
                            learningCircleListView.requestFocusFromTouch();
                            learningCircleListView.setSelection(0);
                            learningCircleListView.setNoDataHidden();
                        }
                    },200);
            }
        };
        this.registerReceiver(videoReceiver,new IntentFilter("learning.video.update"));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for REQUEST_CODE, whatever its resultCode, scrolls the feed to the top and
        // hides the empty-list hint.
        switch (requestCode) {
            case REQUEST_CODE:
                learningCircleListView.requestFocusFromTouch();
                learningCircleListView.setSelection(0);
                learningCircleListView.setNoDataHidden();
                break;

            default:
                break;
        }
    }

    /**
     * 加载本地学习圈数据
     */
    private void loadLearningLocalData() {
        learningCircleItemList.clear();
        learningCircleItemList.add(new LearningCircleItem(0));
        List<LearningCircle> learningCircleList = learningCircleDao.findLearningCircleList(getLoginedUser().getUserId());
        if (!Validators.isEmpty(learningCircleList)) {
            for (LearningCircle learningCircle : learningCircleList) {
                learningCircleItemList.add(getItemByLearningCircle(learningCircle));
            }
        }

        // The first callback opens the comment box; params[0] is the comment type, params[1] is
        // the share id (share comment) or the comment being replied to, params[2] is the list
        // position and params[3] is the share id for a reply.
        learningShareAdapter = new LearningShareAdapter(LearningCircleActivity.this, getLoginedUser(), videoPlayerModel,learningCircleItemList, new Callback2() {
            @Override
            public void callback(Object... params) {
                content.setFocusableInTouchMode(true);
                content.requestFocus();
                // 弹出输入框
                setSoftInputStatus(content, true);
                inputBoxLayout.setVisibility(View.VISIBLE);
                // Clicking the emoticon button with its tag set to FALSE closes an open emoticon
                // panel so the keyboard and the panel are not shown together.
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    emoticonBtn.setTag(Boolean.FALSE);
                    emoticonBtn.performClick();
                }

                int commentType = (Integer) params[0];
                lastTopPosition = (Integer) params[2];

                if (commentType == BaseActivity.COMMENT_TO_SHARE) {
                    lastTopId = (String) params[1];
                    lastReplyUserId = "";
                    lastReplyName = "";
                    lastReplyShowName = "";
                    content.setHint("");
                    commentId = "";
                    // Called after last* have changed but while pre* still name the old target, so
                    // the old draft is saved under the old key; only then are pre* set to the new
                    // target.
                    cachePreInputText();
                    // For a share comment the key ignores reply user and comment id, e.g. user
                    // "u1" and share "t9" give "LearningCircleu1t9".
                    String dbKey = getDbKey(commentId, lastReplyUserId, lastTopId);
                    reShowLastInput(dbKey);
                    preLastTopId=(String) params[1];
                    preLastReplyUserId = "";
                    preCommentId = "";
                } else if (commentType == BaseActivity.REPLY_TO_COMMENT) {
                    lastTopId = (String) params[3];
                    LearningCircleCommentDto lastComment = (LearningCircleCommentDto) params[1];
                    lastReplyUserId = lastComment.getUserId();
                    lastReplyName = lastComment.getRealName();
                    lastReplyShowName = lastComment.getShowName();
                    // The hint shows the reply-to display name, which may be a remark name rather
                    // than the real name sent to the server.
                    content.setHint("回复 " + lastReplyShowName);
                    commentId = lastComment.getCommentId();
                    cachePreInputText();
                    // For a reply both ids enter the key, e.g. user "u1", reply user "u7", comment
                    // "c3" and share "t9" give "LearningCircleu1u7c3t9".
                    String dbKey = getDbKey(commentId, lastReplyUserId, lastTopId);
                    reShowLastInput(dbKey);
                    preLastTopId=(String) params[3];
                    preLastReplyUserId = lastComment.getUserId();
                    preCommentId = lastComment.getCommentId();
                } else {
                    // Any other comment type clears the target but leaves pre* and the hint as
                    // they were.
                    lastTopId = "";
                    lastReplyUserId = "";
                    lastReplyName = "";
                    lastReplyShowName = "";
                    commentId = "";
                }
            }
        }, new Callback2() {
            // The second callback deletes a comment locally: params[0] is the share's list
            // position and params[1] the comment, which is removed from the list by equals and
            // persisted as the rebuilt JSON comment data.
            @Override
            public void callback(Object... params) {
                content.setHint("");
                inputBoxLayout.setVisibility(View.GONE);
                int topPosition = (Integer) params[0];
                LearningCircleCommentDto comment = (LearningCircleCommentDto) params[1];
                LearningCircle learningCircle = learningCircleItemList.get(topPosition).getLearningCircle();
                List<LearningCircleCommentDto> commentDtoList = learningCircle.getCommentList();
                commentDtoList.remove(comment);
                learningCircle.setCommentList(commentDtoList);
                learningCircle.setCommentData(JsonEntityUtils.getJsonByCommentList(commentDtoList));
                // The database keeps comments as one JSON string per share, so the whole list is
                // rewritten rather than one row deleted.
                learningCircleDao.modifyLearningCircleCommentData(learningCircle.getId(), JsonEntityUtils.getJsonByCommentList(commentDtoList));
                learningShareAdapter.isShowActionLayout();
                learningShareAdapter.notifyDataSetChanged();

            }
        });
        learningCircleListView.setAdapter(learningShareAdapter);

        // 设置cache
        refreshData();
    }

    /**
     * Wraps one share in a list item whose view type follows the share type, with cache type 99
     * also forcing type 99. Names are resolved for the signed-in user through RemarkNameUtil: the
     * author's real name is overwritten with the display name, and praises and comments get show
     * names for the writer and the reply target.
     */
    private LearningCircleItem getItemByLearningCircle(LearningCircle learningCircle) {
        LearningCircleItem learningCircleItem = new LearningCircleItem(learningCircle.getShareType());
        if(learningCircleItem.getCacheType()==99) {
            learningCircleItem.setType(99);
        }
        learningCircleItem.setLearningCircle(learningCircle);


        // This overwrites realName on the share object itself, so a share passed in twice gets the
        // resolved name as its input the second time.
        learningCircle.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), learningCircle.getUserId(), learningCircle.getRealName()));

        List<LearningCirclePraiseDto> learningCirclePraiseDtoList = learningCircle.getPraiseList();
        if (!Validators.isEmpty(learningCirclePraiseDtoList)) {
            for (LearningCirclePraiseDto learningCirclePraiseDto : learningCirclePraiseDtoList) {
                learningCirclePraiseDto.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), learningCirclePraiseDto.getUserId(), learningCirclePraiseDto.getRealName()));
            }
        }

        List<LearningCircleCommentDto> learningCircleCommentDtoList = learningCircle.getCommentList();
        if (!Validators.isEmpty(learningCircleCommentDtoList)) {
            for (LearningCircleCommentDto learningCircleCommentDto : learningCircleCommentDtoList) {
                String showName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), learningCircleCommentDto.getUserId(), learningCircleCommentDto.getRealName());
                String replyShowName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), learningCircleCommentDto.getReplyUserId(), learningCircleCommentDto.getReplyName());
                learningCircleCommentDto.setShowName(showName);
                learningCircleCommentDto.setReplyShowName(replyShowName);
            }
        }

        return learningCircleItem;
    }

    /**
     * Decides whether to fetch from the server: yes when the cached unread map has needRefresh
     * "true", or when the last fetch time is 0 or more than five minutes past. For example a fetch
     * at 10:00 checked at 10:04 gives 10:05, not before now, so no fetch; at 10:06 it fetches.
     */
    private void refreshData() {
        boolean needRefresh = false;
        Map<String, Object> learningCircleMap = null;
        Object cacheObj = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
        if(cacheObj != null) {
            learningCircleMap = (Map<String, Object>) cacheObj;
            String refreshStr = (String) learningCircleMap.get("needRefresh");
            // A missing needRefresh entry counts as "false", so only the exact string "true"
            // forces a refresh.
            if(refreshStr == null) {
                refreshStr = "false";
            }
            if("true".equals(refreshStr)) {
                needRefresh = true;
            }
        }
        if(!needRefresh) {
            long learningTime=getNoticeDB().getLearningDate(getLoginedUser().getUserId());
            if(learningTime==0 ||DateUtils.addMinute(new Date(learningTime), 5).before(new Date())) {
                needRefresh=true;
            }
            else {
                // Size 1 means only the header is present, so the footer is set for an empty feed;
                // otherwise it is set as not loading.
                if (learningCircleItemList.size() == 1)
                    learningCircleListView.setLoading(1, 0);
                else
                    learningCircleListView.setLoading(false, 0, 0);
            }
        }
        if(needRefresh){
            learningCircleListView.setRefreshing(true);
            // The cached map is handed on so a success can fall back to its entries if the cache
            // has been cleared by then.
            loadLearningCircleData(EventTypeEnum.PAGE_DOWN.getValue(), learningCircleMap);
        }
    }

    /**
     * Fetches one page of shares. eventType PAGE_DOWN rebuilds the list from the DAO after the
     * response, while PAGE_UP appends the returned shares. The response is parsed off the success
     * path by getLearningCircleData, which is given the DAO and user id. Any playing video is
     * stopped and its view reset first, because the rows it belongs to are about to be rebuilt.
     */
    private void loadLearningCircleData(final int eventType, final Map<String, Object> map) {
        if (videoPlayerModel != null && videoPlayerModel.getPlayerView() != null) {
            videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
            videoPlayerModel.setBackGroundVisible(View.VISIBLE);
            videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
            videoPlayerModel.stopVideo();
            videoPlayerModel.getPlayerView().setIsCanceled(true);
        }
        BaseHttpTask learningListHttpTask = new BaseHttpTask(this,false);
        learningListHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // Clears the notice keys of the shares loaded before this response, since the list
                // is about to change.
                refreshFlag();
                List<LearningCircle> learningCircleList = (List<LearningCircle>) result.getObject();
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    // A refresh discards every loaded item, keeps a fresh header at index 0, and
                    // refills from learningCircleDao rather than from learningCircleList, so what
                    // is shown is whatever the database holds after the data callback has run.
                    learningCircleItemList.clear();
                    learningCircleItemList.add(new LearningCircleItem(0));
                    Map<String, Object> learningCircleMap = new HashMap<String, Object>();
                    // the cached map now, not a copy of the one the load began with: a count that a push put there
                    // since (or another load's map) is kept
                    Object cacheMap = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
                    if(cacheMap != null) {
                        learningCircleMap = (Map<String, Object>) cacheMap;
                    } else if(map != null) {
                        learningCircleMap.putAll(map);
                    }
                    // The share count is zeroed and needRefresh reset to "false" so refreshData
                    // and onResume do not fetch again for the same news.
                    learningCircleMap.put("shareCount", 0);
                    learningCircleMap.put("needRefresh", "false");
                    CacheUtils.setObjectToCache("unread_num" + getLoginedUser().getUserId(), learningCircleMap);

                    // Tells other screens listening for "action.study.bao.changed" that the
                    // learning-circle unread state has changed.
                    Intent changeIntent = new Intent("action.study.bao.changed");
                    changeIntent.putExtra("learningCirleChanged", true);
                    sendBroadcast(changeIntent);

                    learningCircleListView.onRefreshComplete();
                    // Records the fetch time that the five-minute rule in refreshData compares
                    // against.
                    getNoticeDB().setLearningDate(getLoginedUser().getUserId(),new Date().getTime());
                    List<LearningCircle> theLearningCircleList = learningCircleDao.findLearningCircleList(getLoginedUser().getUserId());
                    if (!Validators.isEmpty(theLearningCircleList)) {
                        for (LearningCircle theLearningCircle : theLearningCircleList) {
                            learningCircleItemList.add(getItemByLearningCircle(theLearningCircle));
                        }
                    }
                } else {
                    learningCircleListView.onLoadComplete();
                    if (!Validators.isEmpty(learningCircleList)) {
                        for (LearningCircle theLearningCircle : learningCircleList) {
                            learningCircleItemList.add(getItemByLearningCircle(theLearningCircle));
                        }
                    }
                }
                // The footer gets both the total item count, header included, and the count this
                // page returned, for either event type.
                learningCircleListView.setLoading(learningCircleItemList.size(), learningCircleList.size());
                learningShareAdapter.notifyDataSetChanged();
            }
        });
        learningListHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    learningCircleListView.onRefreshComplete();
                } else if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
                    learningCircleListView.onLoadComplete();
                }
                // On failure the list is left as it was; the footer is told the current size and a
                // page of 0.
                learningCircleListView.setLoading(learningCircleItemList.size(), 0);
                ToastUtils.displayTextShort(LearningCircleActivity.this, "数据加载失败：" + result.getMessage());
            }
        });
        learningListHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultData) throws JSONException {
                // Runs with the raw JSON response; its return value becomes result.getObject() in
                // the success callback.
                return JsonEntityUtils.getLearningCircleData(resultData, eventType, learningCircleDao, getLoginedUser().getUserId());
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        // 读取学习圈地址
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/userShareList.htm";
        Params param2 = new Params(url);
        Map<String, String> paramap = new HashMap<String, String>();
        paramap.put("userId", getLoginedUser().getUserId());
        // When the list is empty, no eventType or salt is sent at all; after loadLearningLocalData
        // it always holds at least the header.
        if (learningCircleItemList != null && !learningCircleItemList.isEmpty()) {
            if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                paramap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
                paramap.put("salt", "");
            } else {
                paramap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
                // Older pages are requested by the creation time of the last loaded item, so the
                // server continues below the oldest share shown.
                paramap.put("salt", String.valueOf(learningCircleItemList.get(learningCircleItemList.size() - 1).getLearningCircle().getCreationTime()));
            }
        }
        Params param3 = new Params(paramap);
        learningListHttpTask.execute(param1, param2, param3);
    }

    /**
     * Validates the draft, posts it to the comment endpoint and, on success, clears the box,
     * builds a local comment from the signed-in user and the current target, and appends it to the
     * share at lastTopPosition in memory and in the DAO. Voice fields are cleared only after
     * success, so a failed send keeps the recorded clip.
     */
    private void sendComment() {
        final String replyContent = content.getEditableText().toString().trim();

        // A comment is rejected only when both the trimmed text and the voice path are empty; a
        // voice-only comment passes.
        if (replyContent.equals("") && lastVoicePath.equals("")) {

            ToastUtils.displayTextLong(this, "亲，写点啥呗");
        } else if (StringUtil.getRealLength(replyContent) > 1000) {
            ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
        } else {
            BaseHttpTask addCommentHttpTask = new BaseHttpTask(this,true);
            addCommentHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result) {
                    if (lastVoiceId.equals("") && lastVoicePath.equals("")) {
                        // The key is built from the current target fields, the same ones the box
                        // was opened with.
                        String dbKey = getDbKey(commentId, lastReplyUserId, lastTopId);
                        getCacheDB().removeKey(dbKey);
                    }
                    // 初始化输入框
                    inputBoxLayout.setVisibility(View.GONE);
                    content.setHint("");
                    content.setText("");
                    setSoftInputStatus(content, false);

                    // The data callback's parsed result is the new comment id, used as the local
                    // comment's id.
                    String commentIdStr = (String) result.getObject();
                    LearningCircleCommentDto newComment = new LearningCircleCommentDto();
                    newComment.setCommentId(commentIdStr);
                    newComment.setTopId(lastTopId);
                    newComment.setUserId(getLoginedUser().getUserId());
                    newComment.setRealName(getLoginedUser().getNickName());
                    newComment.setShowName(getLoginedUser().getNickName());
                    newComment.setHeadIconUrl(getLoginedUser().getHeadIcon());
                    newComment.setWords(replyContent);
                    newComment.setSounds(FileUtils.getVoiceFile(lastVoiceId));
                    // The time length goes through the same string conversion as the request
                    // parameter, so both hold the same value.
                    newComment.setTimeLength(Integer.parseInt(getStringTimeLength(lastVoiceTimeLength)));
                    newComment.setReplyUserId(lastReplyUserId);
                    newComment.setReplyName(lastReplyName);
                    newComment.setReplyShowName(lastReplyShowName);
                    newComment.setCreationTime(new Date().getTime());
                    LearningCircle lastLearningCircle = learningCircleItemList.get(lastTopPosition).getLearningCircle();
                    List<LearningCircleCommentDto> commentDtoList = lastLearningCircle.getCommentList();
                    // A share with no comments yet gets a new list here so the first comment can
                    // be added.
                    if (commentDtoList == null) {
                        commentDtoList = new ArrayList<LearningCircleCommentDto>();
                    }
                    commentDtoList.add(newComment);
                    lastLearningCircle.setCommentList(commentDtoList);
                    lastLearningCircle.setCommentData(JsonEntityUtils.getJsonByCommentList(commentDtoList));
                    // The DAO is updated by lastTopId while the in-memory share comes from
                    // lastTopPosition; both were set when the box opened.
                    learningCircleDao.modifyLearningCircleCommentData(lastTopId, JsonEntityUtils.getJsonByCommentList(commentDtoList));
                    learningShareAdapter.notifyDataSetChanged();
                    lastVoiceId = "";
                    lastVoiceTimeLength = 0;
                    lastVoicePath = "";
                }
            });
            addCommentHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Results result) {
                    ToastUtils.displayTextLong(LearningCircleActivity.this, "发送失败：" + result.getMessage());
                }
            });
            addCommentHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject resultData) throws JSONException {
                    return JsonEntityUtils.addLearningCircleComment(resultData);
                }
            });
            Params param1 = new Params(getLoginedUser().getTicket());
            // 发表评论地址
            String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/comment.htm";
            Params param2 = new Params(url);

            Map<String, String> paramap = new HashMap<String, String>();
            paramap.put("userId", getLoginedUser().getUserId());
            paramap.put("words", replyContent);
            paramap.put("needForbidden", "true");
            paramap.put("sounds", lastVoicePath);
            // Marks the posted item as a comment; topId, replyUserId and replyName tell the server
            // what it answers, with empty strings for a plain share comment.
            paramap.put("shareType", ShareTypeEnum.COMMENT.getValue() + "");
            paramap.put("topId", lastTopId);
            paramap.put("replyUserId", lastReplyUserId);
            paramap.put("replyName", lastReplyName);
            paramap.put("timeLength", getStringTimeLength(lastVoiceTimeLength));
            // The salt is the current time in milliseconds.
            paramap.put("salt", new Date().getTime() + "");
            // storeType is "1" or "0" according to the "enable" flag read from a separate NoticeDB
            // instance.
            paramap.put("storeType",new NoticeDB(LearningCircleActivity.this,"upYun").getNoticeState("enable")?"1":"0");
            Params param3 = new Params(paramap);
            addCommentHttpTask.execute(param1, param2, param3);
        }
    }

    @Override
    public void onBackPress() {
        // The back key reuses the return button's handler, so it also caches the draft and opens
        // MainActivity.
        returnButton.performClick();
    }

    @Override
    protected void onResume() {
        LogUtils.debug(TAG, "onResume popupWindowType." + popupWindowType);
        super.onResume();

        // 20 means a new cover was chosen: it is uploaded and the header shows the URL returned as
        // params[0]; resetting to 0 keeps a later resume from repeating it.
        if (popupWindowType == 20) {
            uploadUserCoverImage(new Callback2() {
                @Override
                public void callback(Object... params) {
                    learningCircleListView.updateLearningCoverImage(params[0].toString());
                }
            });
            popupWindowType = 0;
        }

        // 21 means the signed-in user's cover URL is already updated, so the header only reloads
        // it.
        if (popupWindowType == 21) {
            learningCircleListView.updateLearningCoverImage(getLoginedUser().getCoverImageUrl());
            popupWindowType = 0;
        }

        // Reacts to the cached unread map: "true" starts a server refresh, "local" rebuilds from
        // the database and stores "false" back, and any other value only redraws when
        // newMessageCount is above 0.
        Object cacheObj = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
        if(cacheObj != null) {
            Map<String, Object> learningCircleMap = (Map<String, Object>) cacheObj;
            String refreshStr = (String) learningCircleMap.get("needRefresh");
            if(refreshStr == null) {
                refreshStr = "false";
            }
            if("true".equals(refreshStr)) {
                learningCircleListView.setRefreshing(true);
                loadLearningCircleData(EventTypeEnum.PAGE_DOWN.getValue(), learningCircleMap);
            } else if("local".equals(refreshStr)) {
                loadLearningLocalData();
                learningCircleMap.put("needRefresh", "false");
                CacheUtils.setObjectToCache("unread_num" + getLoginedUser().getUserId(), learningCircleMap);
            } else {
                Integer newNumObj = (Integer) learningCircleMap.get("newMessageCount");
                int newNum = newNumObj != null ? newNumObj: 0;
                if(newNum > 0) {
                    learningShareAdapter.notifyDataSetChanged();
                }
            }
        }
        // The list is redrawn on every resume whatever the cache holds, so the conditional redraw
        // above adds nothing beyond this one.
        learningShareAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStop() {
        // The null check guards the case where onStop runs before the views were injected; the
        // keyboard is hidden too, unlike in onPause.
        if(inputBoxLayout != null && inputBoxLayout.getVisibility()==View.VISIBLE) {
            cachePreInputText();
            inputBoxLayout.setVisibility(View.GONE);
            setSoftInputStatus(content, false);
        }
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 需要停止正在播放的语音
        if (mediaPlayer != null) {
            ClosePlayer();
        }
        if(videoPlayerModel!=null)
        videoPlayerModel.pauseVideo();

        // Saves the draft and hides the box whenever the screen loses focus, so reopening the
        // target restores the text.
        if(inputBoxLayout.getVisibility()==View.VISIBLE) {
            cachePreInputText();
            inputBoxLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Voice and video playback are stopped before super.onDestroy; the receivers are
        // unregistered after it.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        mediaPlayer.release();
        if(videoPlayerModel!=null) {
            videoPlayerModel.stopVideo();
        }

        super.onDestroy();
        if(learningCircleShareReceiver!=null) {
            // Unregistering is wrapped so a failure is logged under TAG instead of interrupting
            // destruction.
            try{
                unregisterReceiver(learningCircleShareReceiver);
            }
            catch (Exception e) {
                LogUtils.error(TAG,"注销广播接受器失败：learningCircleShareReceiver",e);
            }
        }
        if(videoReceiver!=null) {
            unregisterReceiver(videoReceiver);
        }
        // Clears the notice keys of every share still in the list on the way out.
        refreshFlag();
    }

    /**
     * Lazily creates the draft store from the base context and the signed-in user's id.
     */
    protected LearningCircleCacheDB getCacheDB() {
        if(cacheDB == null) {
            cacheDB = new LearningCircleCacheDB(getBaseContext(), getLoginedUser().getUserId());
        }
        return cacheDB;
    }

    /**
     * Saves the box's trimmed text under the previous target's key when any pre* field is set,
     * otherwise under the current target's key. Empty text removes the key, so clearing the box
     * also drops the stored draft.
     */
    private void cachePreInputText() {
        // 缓存本次输入框内容
        String contentStr = content.getEditableText().toString().trim();
        String dbKey = "";
        if(!TextUtils.isEmpty(preCommentId) || !TextUtils.isEmpty(preLastReplyUserId) || !TextUtils.isEmpty(preLastTopId)) {
            dbKey = getDbKey(preCommentId, preLastReplyUserId, preLastTopId);
        } else {
            dbKey = getDbKey(commentId, lastReplyUserId, lastTopId);
        }
        if(!contentStr.equals("")) {
            getCacheDB().removeKey(dbKey);
            getCacheDB().setStringValue(dbKey, contentStr);
        } else {
            getCacheDB().removeKey(dbKey);
        }
    }

    /**
     * Restores a stored draft with emoticon rendering and puts the cursor at its end; with no
     * stored text the box is cleared, so a draft for another target never carries over.
     */
    private void reShowLastInput(String dbKey) {
        String inputText = getCacheDB().getStringValue(dbKey);
        if(!Validators.isEmpty(inputText)) {
            TextViewHtmlUtil.setTextByBqImg(this, content, inputText, 0, 0);
            content.setSelection(inputText.length());
        } else {
            content.setText("");
        }
    }

    /**
     * Joins a per-user prefix with the target ids; the branches give four shapes depending on
     * whether commentId and lastReplyUserId are empty. The arguments must be non-null, since
     * equals is called on the first two.
     */
    private String getDbKey(String commentId, String lastReplyUserId, String lastTopId) {
        String dbKey = "";
        String preKey = "LearningCircle" + getLoginedUser().getUserId();
        if(!commentId.equals("")) {
            // 评论的评论
            if(!lastReplyUserId.equals("")) {
                dbKey = preKey + lastReplyUserId + commentId + lastTopId;
            } else {
                dbKey = preKey + commentId + lastTopId;
            }
        } else if(!lastReplyUserId.equals("")) {
            // 评论
            dbKey = preKey + lastReplyUserId + lastTopId;
        } else {
            // 分享
            dbKey = preKey + lastTopId;
        }
        return dbKey;
    }

    /**
     * Removes the "learnCircle_" notice key of every loaded share, skipping the header item, whose
     * LearningCircle is null.
     */
    public void refreshFlag() {
        for (LearningCircleItem item : learningCircleItemList) {
            LearningCircle learningCircle = item.getLearningCircle();
            if(learningCircle!=null) {
                noticeDB.removeKey("learnCircle_"+learningCircle.getId());
            }
        }
    }

}
