/*
 * Shows the detail page for one shared post and handles the user's actions on it: praising,
 * commenting or replying, deleting their own comments, reporting other users' content, and opening
 * its media. The post is looked up first in the local DAO by topId and the current user, and is
 * fetched from the server only when no local copy exists. After loading, every display name is
 * resolved through RemarkNameUtil. The post is then drawn according to its share type, along with
 * its praise avatars and its comment list. Each successful server action changes the shared
 * learningCircle object and redraws the affected views. If the post came from the local store, the
 * changed praise or comment JSON is also written back to the DAO. Unsent comment text is kept in a
 * cache DB under a key built from the current reply target, so the reply fields must be set before
 * any draft is saved or restored.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.common.FullScreenActivity;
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
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel;
import com.selmelia.jalvilio.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.resourse.TextResource;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DelDialogUtils;
import com.selmelia.jalvilio.android.util.DelDialogUtils.OkOnclickListner;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.UrlCheck;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.video.VideoPlayerView;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.MyListView;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Activity for one post. The entry extras are "topId" and "isBack". The lifecycle callbacks close
 * the input box, pause the media and store drafts when the page is left.
 */
public class LearningDetailActivity extends BaseActivity {
    private String                  TAG = LearningDetailActivity.class.getSimpleName();
    /**
     * Id of the post being shown. It is read from the "topId" extra and used as the lookup key, as
     * the comment topId, and in every draft cache key.
     */
    private String                  topId;
    /**
     * The loaded post, which callbacks change in place. It stays null until the local lookup or
     * the HTTP request succeeds, and the praise and comment buttons do nothing until then.
     */
    private LearningCircle          learningCircle;
    private GridImageAdapter        gridImageAdapter;

    /**
     * Created only in initLearningDetail, so it is null until the post has loaded. The comment
     * send, delete and rename paths call it directly.
     */
    private LearningCommentsAdapter learningCommentsAdapter;
    // 顶部
    @InjectView(R.id.returnBtn)
    private RelativeLayout          returnButton;
    @InjectView(R.id.title)
    private TextView                title;
    @InjectView(R.id.rootLayout)
    private RelativeLayout          rootLayout;
    // 内容
    @InjectView(R.id.shareDetailScroll)
    private ScrollView              shareDetailScroll;
    @InjectView(R.id.headPortraitView)
    private ImageView               headPortraitView;
    @InjectView(R.id.realNameView)
    private TextView                realNameView;
    @InjectView(R.id.sourceTv)
    private TextView                sourceTv;
    @InjectView(R.id.publishTimeText)
    private TextView                publishTimeText;
    @InjectView(R.id.contentTextView)
    private TextView                contentTextView;
    @InjectView(R.id.userInfoLayout)
    private RelativeLayout          userInfoLayout;
    // 九宫格及语音
    @InjectView(R.id.imageGridView)
    private MyGridView              imageGridView;
    /**
     * True when the page was opened from a user's space with "isBack" set. In that case, tapping
     * the author's avatar goes back instead of opening another user page.
     */
    private boolean                 isBack;
    @InjectView(R.id.imageVoiceImageView)
    private ImageView               imageVoiceImageView;
    @InjectView(R.id.noMsgResult)
    private TextView                noMsgResult;
    @InjectView(R.id.imageVoiceLayout)
    private RelativeLayout          imageVoiceLayout;
    @InjectView(R.id.voicePlayLayout)
    private LinearLayout            voicePlayLayout;

    @InjectView(R.id.voicePlayButton)
    private ImageButton             voicePlayButton;

    @InjectView(R.id.voiceLengthView)
    TextView                        voiceLengthView;
    // 文档信息
    @InjectView(R.id.documentLayout)
    RelativeLayout                  documentLayout;
    @InjectView(R.id.documentIconImageView)
    ImageView                       documentIconImageView;
    @InjectView(R.id.documentDeletedTextView)
    TextView                        documentDeletedTextView;
    @InjectView(R.id.documentNameTextView)
    TextView                        documentNameTextView;
    @InjectView(R.id.documentSizeTextView)
    TextView                        documentSizeTextView;
    // 视频
    @InjectView(R.id.videoLayout)
    private VideoPlayerView         videoPlayerView;
    // 网页
    @InjectView(R.id.webLayout)
    RelativeLayout                  webLayout;
    @InjectView(R.id.webCoverPic)
    ImageView                       webCoverPic;
    @InjectView(R.id.webTitle)
    TextView                        webTitle;

    // 未知分享类型
    @InjectView(R.id.unkownLayout)
    RelativeLayout                  unkownLayout;
    @InjectView(R.id.unkownText)
    TextView                        unkownText;
    // 底部
    @InjectView(R.id.bottomArea)
    private RelativeLayout          bottomArea;
    @InjectView(R.id.praiseListLayout)
    private LinearLayout            praiseListLayout;
    @InjectView(R.id.praiseIconLayout)
    private LinearLayout            praiseIconLayout;

    @InjectView(R.id.commentLayout)
    private LinearLayout            commentLayout;
    @InjectView(R.id.praiseLayout)
    private LinearLayout            praiseLayout;
    @InjectView(R.id.commentsLayout)
    private LinearLayout            commentsLayout;
    @InjectView(R.id.actionImageView)
    private ImageView               actionImageView;

    @InjectView(R.id.commentListView)
    private MyListView              commentListView;
    @InjectView(R.id.commentLineView)
    private View                    commentLineView;
    // 操作面板
    @InjectView(R.id.actionLayout)
    private RelativeLayout          actionLayout;
    @InjectView(R.id.praiseText)
    private TextView                praiseText;
    @InjectView(R.id.praiseImage)
    private ImageView               praiseImage;
    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;

    @InjectView(R.id.content)
    private EmotionEditText         contentEditText;                                 // 输入内容

    // 输入框
    @InjectView(R.id.sendBtn)
    private Button                  sendBtn;                                         // 发送按钮
    @InjectView(R.id.addBtn)
    private Button                  addBtn;                                          // 添加按钮
    @InjectView(R.id.pressSpeakBtn)
    private Button                  pressSpeakBtn;                                   // 按住说话按钮
    @InjectView(R.id.toVoiceBtn)
    private Button                  toVoiceBtn;                                      // 切换到语音输入
    @InjectView(R.id.toTextBtn)
    private Button                  toTextBtn;                                       // 切换到文字输入

    @InjectView(R.id.emoticonBtn)
    private Button                  emoticonBtn;                                     // 发送表情
    @InjectView(R.id.faceLayout)
    private RelativeLayout          faceLayout;                                      // 表情面板
    @InjectView(R.id.weixinTool)
    private View                    weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView                weixinToolGridView;

    /**
     * Static, so one cache instance is shared by every instance of this activity in the process.
     * It is built lazily by getCacheDB with the user id that is logged in at the time of the first
     * call.
     */
    private static LearningCircleCacheDB cacheDB;

    private InputBoxModel                inputBoxModel;

    /**
     * The voice attachment fields are sent with a comment and reset to their empty values after a
     * successful send. While lastVoicePath is non-empty, a comment with no text is still allowed.
     */
    private String                       lastVoiceId         = "";                    // 上次音频ID
    private long                         lastVoiceTimeLength = 0;                     // 上次音频长度
    private String                       lastVoicePath       = "";                    // 上次音频路径

    /**
     * Set when the user taps another user's comment, and cleared to "" by the comment button.
     * getDbKey, sendComment and the local comment entity all read these reply fields.
     */
    private String                       replyUserId         = "";                    // 回复对象用户ID：回复信息时使用
    private String                       replyName           = "";                    // 回复对象名称：回复信息时使用
    private String                       replyShowName       = "";                    // 评论、回复显示名称
    private LearningCircleDao            learningCircleDao   = DBManager.getLearningCircleDao();      // 数据库管理类
    /**
     * Id of the comment being replied to. It is "" for a top-level comment and is part of the
     * draft cache key.
     */
    private String                       commentId           = "";

    /**
     * The initial values are replaced in onCreate by the pixel sizes of 5dp and 34dp. These sizes
     * are used for the margin and square size of each praise avatar.
     */
    private int                          px10                = 10;
    private int                          px68                = 68;
    private Handler                      handler             = new Handler();
    /**
     * Layout for the scroll view while the input box is open: full width, placed below the header
     * and above inputBoxLayout, so the content shrinks to fit above the box. The rules are added
     * once in onCreate.
     */
    final RelativeLayout.LayoutParams    lp                  = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.learning_circle_detail, null);
        setContentView(view);
        // topId must be set before initWidgits and loadLearningDetail run, because the draft keys
        // and the detail lookup both read it.
        topId = getIntent().getStringExtra("topId");
        isBack = getIntent().getBooleanExtra("isBack", false);
        // These conversions replace the field defaults before showPraiseList first uses them.
        px10 = (int) DisplayUtils.getPxByDp(this, 5);
        px68 = (int) DisplayUtils.getPxByDp(this, 34);
        lp.addRule(RelativeLayout.ABOVE, R.id.inputBoxLayout);
        lp.addRule(RelativeLayout.BELOW, R.id.frameHead);
        initWidgits();
        // Called when the user renames a contact. The new remark name is applied to the author, to
        // every praise entry and to every comment and reply target that matches the user id, and a
        // list is redrawn only when something in it changed.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String targetId, String newRemarkName) {
                // Only the header name is updated here. The author's avatar and other fields stay
                // as they were.
                if (targetId.equals(learningCircle.getUserId())) {
                    learningCircle.setRealName(newRemarkName);
                    realNameView.setText(learningCircle.getRealName());
                }

                // The isChange flag avoids rebuilding every avatar view when the renamed user has
                // not praised this post.
                List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
                if (!Validators.isEmpty(praiseList)) {
                    boolean isChange = false;
                    for (LearningCirclePraiseDto praise : praiseList) {
                        if (targetId.equals(praise.getUserId())) {
                            praise.setShowName(newRemarkName);
                            isChange = true;
                        }
                    }
                    if (isChange) {
                        showPraiseList();
                    }
                }

                // One comment can match twice, once as the writer and once as the reply target,
                // and both names are updated.
                List<LearningCircleCommentDto> commentList = learningCircle.getCommentList();
                if (!Validators.isEmpty(commentList)) {
                    boolean isChange = false;
                    for (LearningCircleCommentDto comment : commentList) {
                        if (targetId.equals(comment.getUserId())) {
                            comment.setShowName(newRemarkName);
                            isChange = true;
                        }

                        if (targetId.equals(comment.getReplyUserId())) {
                            comment.setReplyShowName(newRemarkName);
                            isChange = true;
                        }
                    }
                    // The same list object is passed back in, so the adapter keeps its reference
                    // and only redraws.
                    if (isChange) {
                        learningCommentsAdapter.notifyDataSetChanged(commentList);
                    }
                }
            }
        });
        // Loading starts only after the widgets and the rename callback are in place, so a local
        // hit can draw at once.
        loadLearningDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (learningCircle != null && learningCircle.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            videoPlayerView.setBackgroundVisible(View.VISIBLE);
            videoPlayerView.setPlayBtnVisible(View.VISIBLE);
            videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
        }
    }

    // ================================================一些widgit的初始化和监听事件定义==========================================
    private void initWidgits() {
        // Sets up the header, the input box and the tap handling. These listeners read
        // learningCircle only when they fire, so they can be attached before the post has loaded.
        title.setText("详情");
        returnButton.setVisibility(View.VISIBLE);
        // Back works in layers. The first press closes the action panel and/or the input box, and
        // the page finishes only when neither of them is open.
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If both panels are open, a single press closes both of them.
                boolean isFinished = true;
                if (actionLayout.getVisibility() == View.VISIBLE) {
                    actionLayout.setVisibility(View.INVISIBLE);
                    isFinished = false;
                }
                if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                    cacheInputText();
                    inputBoxLayout.setVisibility(View.GONE);
                    isFinished = false;
                }
                if (isFinished) {
                    finish();
                }

            }
        });

        // Every edit saves the draft for the current reply target. Programmatic setText calls fire
        // this as well, including the clear after a send and the restore in reShowLastInput.
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Called after the text changes, so the draft is saved with its final contents.
                cacheInputText();
            }
        });
        // Any touch-down on the content closes the action panel and the input box, saving the
        // draft first, and resets the emoticon button to its default state.
        shareDetailScroll.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionLayout.setVisibility(View.INVISIBLE);

                    if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                        cacheInputText();
                        inputBoxLayout.setVisibility(View.GONE);
                        if (faceLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                        }
                    }
                    // 隐藏软键盘
                    setSoftInputStatus(contentEditText, false);
                }
                // Returns false so the ScrollView still receives the touch and scrolls normally.
                return false;
            }
        });
        // Same dismissal as on the scroll view, for touches on parts of the root layout outside
        // it.
        rootLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    actionLayout.setVisibility(View.INVISIBLE);
                    if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                        cacheInputText();
                        inputBoxLayout.setVisibility(View.GONE);
                        if (faceLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                        }
                    }
                    // 隐藏软键盘
                    setSoftInputStatus(contentEditText, false);
                }
                return false;
            }
        });

        // Shows or hides the panel that holds the praise and comment buttons.
        actionImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = actionLayout.getVisibility();
                if (visibility == View.VISIBLE) {
                    actionLayout.setVisibility(View.INVISIBLE);
                } else {
                    actionLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Praise is allowed only on a loaded post whose status is SUCCESS. The same endpoint
        // serves both praising and cancelling.
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享审核通过,才能点赞,与评论
                if (learningCircle != null && learningCircle.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                    BaseHttpTask addPraiseHttpTask = new BaseHttpTask(LearningDetailActivity.this, false);
                    addPraiseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Results result) {
                            actionLayout.setVisibility(View.INVISIBLE);
                            // The direction is read from the button label when the response
                            // arrives. showPraiseList sets the label to "取消" when the user is
                            // already in the list, so that label means remove and "赞" means add.
                            boolean isPraise = "赞".equals(praiseText.getText());

                            List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
                            if (praiseList == null) {
                                praiseList = new ArrayList<LearningCirclePraiseDto>();
                            }

                            // Only the first entry with the user's id is removed, and the loop
                            // stops there to avoid changing the list while it is still being
                            // walked.
                            if (!isPraise) {
                                for (LearningCirclePraiseDto praise : praiseList) {
                                    if (getLoginedUser().getUserId().equals(praise.getUserId())) {
                                        praiseList.remove(praise);
                                        break;
                                    }
                                }
                            }
                            else {
                                // A new praise is put at index 0, so the user's avatar appears
                                // first. The nickname is used as both the real name and the
                                // display name.
                                LearningCirclePraiseDto praise = new LearningCirclePraiseDto();
                                praise.setUserId(getLoginedUser().getUserId());
                                praise.setRealName(getLoginedUser().getNickName());
                                praise.setShowName(getLoginedUser().getNickName());
                                praise.setHeadIconUrl(getLoginedUser().getHeadIcon());
                                // After this change, showPraiseList recomputes the button label
                                // from the list, which switches the toggle for the next tap.
                                praiseList.add(0, praise);

                            }
                            learningCircle.setPraiseList(praiseList);

                            showPraiseList();
                            bottomAreaShow();
                            // 修改数据库
                            if (learningCircle.isLocalData()) {
                                // Only posts loaded from the local store are written back. The
                                // refresh flag marks the local list for the next reload.
                                learningCircleDao.modifyLearningCirclePraiseData(learningCircle.getId(), JsonEntityUtils
                                        .getJsonByPraiseList(praiseList));
                                JsonEntityUtils.setLearningRefreshFlag(LearningDetailActivity.this.getLoginedUser().getUserId(), "local");
                            }
                        }
                    });
                    addPraiseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Results result) {
                            ToastUtils.displayTextLong(LearningDetailActivity.this, "赞失败：" + result.getMessage());
                        }
                    });
                    addPraiseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {

                            // The parsed result itself is not read by the success callback, which
                            // rebuilds the praise state locally.
                            return JsonEntityUtils.addLearningCirclePraise(jsonObject);
                        }
                    });
                    // The task receives three Params, in this order: the user's ticket, the full
                    // endpoint URL, and the form fields.
                    Params param1 = new Params(getLoginedUser().getTicket());
                    String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/praise.htm";
                    Params param2 = new Params(httpUrl);
                    Map<String, String> paramsMap = new HashMap<String, String>();
                    // shareUserId is the post author's id, sent along with the post id and the id
                    // of the user who is praising.
                    paramsMap.put("topId", learningCircle.getId());
                    paramsMap.put("userId", getLoginedUser().getUserId());
                    paramsMap.put("shareUserId", learningCircle.getUserId());
                    Params param3 = new Params(paramsMap);
                    addPraiseHttpTask.execute(param1, param2, param3);
                }
            }
        });

        // Opens the input box for a top-level comment on the post. Like praise, this needs a post
        // with SUCCESS status.
        commentLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 分享审核通过,才能点赞,与评论
                if (learningCircle != null && learningCircle.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                    actionLayout.setVisibility(View.INVISIBLE);
                    // The reply fields are cleared before getDbKey runs, so the draft key becomes
                    // the plain key for this post rather than a reply key left over from earlier.
                    commentId = "";
                    replyUserId = "";
                    replyName = "";
                    replyShowName = "";
                    inputBoxLayout.setVisibility(View.VISIBLE);
                    contentEditText.setHint("");
                    contentEditText.setFocusableInTouchMode(true);
                    contentEditText.requestFocus();

                    // 显示软键盘
                    setSoftInputStatus(contentEditText, true);
                    // Shrinks the scroll view so it sits above the input box that is now showing.
                    shareDetailScroll.setLayoutParams(lp);

                    // Restores any text the user left unsent for this post.
                    String dbKey = getDbKey();
                    reShowLastInput(dbKey);
                }
            }
        });

        // The input box helper is bound to the root layout and the box, and its send button calls
        // sendComment, which reads the current reply fields.
        inputBoxModel = new InputBoxModel(LearningDetailActivity.this, 3, rootLayout, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {

            @Override
            public void OnSendBtnClick() {
                // 发送信息,并隐藏输入框
                sendComment();

            }

        });
    }

    private void loadLearningDetail() {
        // 直接从数据库加载,如果没有则从服务端获取
        learningCircle = loadLocalLearningDetailById();
        // A null result from the local store means no local copy exists, so the post is requested
        // from the server. Otherwise the local copy is drawn directly.
        if (learningCircle == null) {
            loadLearningDetailData();
        } else {
            initLearningDetail();
        }
    }

    private LearningCircle loadLocalLearningDetailById() {
        // The lookup is scoped to the logged-in user, so another user's cached copy of the same
        // post is not returned.
        return learningCircleDao.findLearningCircleById(topId, getLoginedUser().getUserId());
    }

    private void loadLearningDetailData() {
        // Fetches the post by topId. A success replaces learningCircle and draws it, and a failure
        // hides the content and shows the empty-result text.
        BaseHttpTask learningDetailHttpTask = new BaseHttpTask(this, false);

        learningDetailHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // 覆盖原来的数据
                learningCircle = (LearningCircle) result.getObject();
                // initLearningDetail runs on this callback as well, so both loading paths pass
                // through the same setup.
                initLearningDetail();
            }
        });

        learningDetailHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // Without a post none of the detail views can be filled, so the whole scroll area
                // is hidden.
                shareDetailScroll.setVisibility(View.GONE);
                noMsgResult.setVisibility(View.VISIBLE);
            }
        });

        learningDetailHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {

                // Parses the response into the LearningCircle that is later read back through
                // result.getObject().
                return JsonEntityUtils.getLearningDetailData(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/getUserShareContentById.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        // The server reads the post id as "shareId", while this screen stores it in topId.
        paramsMap.put("shareId", topId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        learningDetailHttpTask.execute(param1, param2, param3);

    }

    private void initLearningDetail() {
        // The stored names are replaced with display names from RemarkNameUtil before anything is
        // drawn. This covers the author, each praise and each comment, along with its reply
        // target.
        learningCircle.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), learningCircle.getUserId(), learningCircle.getRealName()));
        List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
        if (!Validators.isEmpty(praiseList)) {
            for (LearningCirclePraiseDto praise : praiseList) {
                praise.setShowName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), praise.getUserId(), praise.getRealName()));
            }
        }

        List<LearningCircleCommentDto> commentList = learningCircle.getCommentList();
        if (!Validators.isEmpty(commentList)) {
            for (LearningCircleCommentDto comment : commentList) {
                String commentName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getUserId(), comment.getRealName());
                String replyName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getReplyUserId(), comment.getReplyName());
                comment.setShowName(commentName);
                comment.setReplyShowName(replyName);
            }
        }

        showLearningDetail();

        showPraiseList();
        bottomAreaShow();

        // The adapter holds the post's comment list object, so sendComment and the delete callback
        // can change that list and then notify the adapter.
        learningCommentsAdapter = new LearningCommentsAdapter(this, learningCircle.getCommentList());
        commentListView.setAdapter(learningCommentsAdapter);
        // Dragging the comment list closes the input box and the keyboard. Unlike the touch-down
        // handlers, this one leaves the action panel as it is.
        commentListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                        cacheInputText();
                        inputBoxLayout.setVisibility(View.GONE);
                        if (faceLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                        }
                    }
                    setSoftInputStatus(contentEditText, false);
                    break;
                default:
                    break;
                }
                return false;
            }
        });
        // Half a second later the page scrolls back to the top, which undoes any scroll caused
        // while the grids and lists filled in.
        handler.postDelayed(mScrollView, 500);
    }
    /**
     * Kept as a field so that the same Runnable is posted each time.
     */
    private Runnable mScrollView = new Runnable() {
        @Override
        public void run() {
            shareDetailScroll.fullScroll(ScrollView.FOCUS_UP);// 滚动到顶部
        }
    };

    /**
     * If the target user is the post's author and the page was opened from a user's space, going
     * back reaches that user page again instead of opening a duplicate. Any other user opens a new
     * LearningUserActivity.
     */
    private void startActivityToUserCenter(Context context, UserInfo user) {
        //如果是从用户空间返回，则就返回上一页
        if (isBack && learningCircle.getUserId().equals(user.getUserId())) {
            // This goes through the back handling, so an open input box or action panel is closed
            // first and the page does not finish on that press.
            onBackPress();
        }
        else {
            Intent intent = new Intent();
            intent.setClass(context, LearningUserActivity.class);
            intent.putExtra("user_info", user);
            // The user id, display name and avatar are passed in a UserInfo under "user_info".
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            context.startActivity(intent);
        }
    }

    /**
     * Fills the header for every post, then shows exactly one content block that depends on the
     * share type. Long-press menus offer reporting only on content posted by other users.
     */
    private void showLearningDetail() {

        // Opens the author's user page with the author's display name, which was already resolved
        // from the remark names.
        userInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo user = new UserInfo();
                user.setUserId(learningCircle.getUserId());
                user.setName(learningCircle.getRealName());
                user.setHeadIconUrl(learningCircle.getHeadIconUrl());
                startActivityToUserCenter(LearningDetailActivity.this, user);
            }
        });

        // An empty avatar URL falls back to the default avatar drawable.
        if (Validators.isEmpty(learningCircle.getHeadIconUrl())) {
            headPortraitView.setImageResource(R.drawable.avatar_default_80);
        }
        else {
            BitmapUtils.loadImg4Url(this, headPortraitView, learningCircle.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        }
        realNameView.setText(learningCircle.getRealName());

        if (!StringUtils.isEmpty(learningCircle.getShareSource())) {
            sourceTv.setText(learningCircle.getShareSource());
            sourceTv.setVisibility(View.VISIBLE);
        }
        else {
            sourceTv.setVisibility(View.GONE);
        }
        publishTimeText.setText(DateUtils.getClassDateString(learningCircle.getCreationTime()));

        // Users other than the author get both copy and anonymous report in the long-press menu on
        // the text. The author gets copy only.
        if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
            showDialogForLongPressed(contentTextView, new String[] { "复制", "匿名举报" }, learningCircle);
        }
        else {
            showDialogForLongPressed(contentTextView, new String[] { "复制" }, learningCircle);
        }

        // Plain share: optional text and an optional image grid whose size depends on how many
        // images there are.
        if (ShareTypeEnum.SHARE.getValue() == learningCircle.getShareType()) {
            //内容
            if (!Validators.isEmpty(learningCircle.getWords())) {
                contentTextView.setVisibility(View.VISIBLE);
                TextViewHtmlUtil.setTextFinalVersion(getBaseContext(), contentTextView, learningCircle.getWords(), true);

            }
            //图片
            if (!Validators.isEmpty(learningCircle.getPics())) {
                imageGridView.setVisibility(View.VISIBLE);
                // pics is a comma-separated list of image URLs, and picsTip is passed to the
                // adapter for sizing a single image.
                String[] imagePaths = learningCircle.getPics().split(",");
                gridImageAdapter = new GridImageAdapter(LearningDetailActivity.this, imagePaths, learningCircle.getPicsTip());
                imageGridView.setAdapter(gridImageAdapter);
                // The grid sizes below add 10 pixels per cell, to match the right and bottom
                // padding that the adapter puts on every image.
                int px202 = DisplayUtils.getRealPx(this, 180);

                //共1张
                if (imagePaths.length == 1) {
                    // One image keeps the grid's own layout size, and the adapter sizes the image
                    // itself from picsTip.
                    imageGridView.setNumColumns(1);
                }
                //共4张
                else if (imagePaths.length == 4) {
                    // Four images are shown as a 2×2 square. With a cell size of 180, the box is
                    // 180*2+20 = 380 pixels on each side.
                    imageGridView.setNumColumns(2);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px202 * 2 + 20, px202 * 2 + 20);
                    params.addRule(RelativeLayout.BELOW, R.id.contentTextView);
                    imageGridView.setLayoutParams(params);
                }
                else {
                    // Any other count uses 3 columns, with the height set by the number of rows.
                    // With a cell size of 180, 2 or 3 images give 190, 5 or 6 give 380, and 7 or
                    // more give 570.
                    imageGridView.setNumColumns(3);
                    int heigh = 0;
                    if (imagePaths.length < 4) {
                        heigh = px202 + 10;
                    }
                    else if (imagePaths.length <= 6){
                        heigh = px202 * 2 + 20;
                    }
                    else{
                        heigh = px202 * 3 + 30;
                    }
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px202 * 3 + 30, heigh);
                    params.addRule(RelativeLayout.BELOW, R.id.contentTextView);
                    imageGridView.setLayoutParams(params);
                }

                // Long-pressing the grid lets users other than the author report the post.
                if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                    imageGridView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // The tag is set to false before the report dialog is shown, in the
                            // same way as the other long-press handlers here.
                            v.setTag(false);
                            if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                                DelDialogUtils.show(LearningDetailActivity.this, "匿名举报", new OkOnclickListner() {

                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ForbiddenWordsHttpUtils.showAnonymousReport(LearningDetailActivity.this, ReportSourceEnum.XXQ, learningCircle.getId());
                                    }
                                });
                            }
                            return true;
                        }
                    });
                }
            }

        }
        else if (ShareTypeEnum.TEW.getValue() == learningCircle.getShareType()) {
            //图片和语音
            if (!Validators.isEmpty(learningCircle.getPics())) {
                // Image-and-voice post: one image with an optional voice clip.
                imageVoiceLayout.setVisibility(View.VISIBLE);
                //设置图片大小
                String[] pt = learningCircle.getPicsTip() == null ? new String[0] : learningCircle.getPicsTip().split(",");
                // The image is resized only when picsTip holds a width and a height. Otherwise the
                // view keeps its layout size.
                if (pt.length >= 2 && !Validators.isEmpty(pt[0]) && !Validators.isEmpty(pt[1])) {
                    // The image may be at most the screen width minus 120 pixels. The scale is the
                    // longer side divided by that limit, and it is applied only when a side goes
                    // over the limit.
                    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                    int width = Integer.parseInt(pt[0]);
                    int height = Integer.parseInt(pt[1]);
                    int maxValue = screenWidth - 120;
                    float scale = 1;
                    // This branch is taken when the width is at least the limit. Example: screen
                    // 1080, limit 960, tip "1200,800". Width is the longer side, so scale =
                    // 1200/960 = 1.25.
                    if (maxValue <= Integer.parseInt(pt[0] == "" ? "0" : pt[0])) {
                        if (width > height) {
                            scale = (float) width / maxValue;
                        }
                        else {
                            scale = (float) height / maxValue;
                        }

                    }
                    else {
                        // Example: limit 960, tip "600,1500". Height is the longer side and goes
                        // over the limit, so scale = 1500/960 = 1.5625, which gives 384×960. A tip
                        // of "800,600" keeps scale 1.
                        if (width <= maxValue) {
                            if (height > width) {
                                if (height > maxValue) {
                                    scale = (float) height / maxValue;
                                }
                            }
                        }
                        else {
                            if (width > height) {
                                if (width > maxValue) {
                                    scale = (float) width / maxValue;
                                }
                            }
                            else if (height > width) {
                                scale = (float) height / maxValue;
                            }
                        }
                    }
                    // Dividing by the scale keeps the aspect ratio. For tip "1200,800" with scale
                    // 1.25, the view becomes 960×640.
                    int actualWidth = (int) (width / scale);//按比例计算实际尺寸
                    int actualHeight = (int) (height / scale);
                    imageVoiceImageView.getLayoutParams().width = actualWidth;
                    imageVoiceImageView.getLayoutParams().height = actualHeight;
                }
                // Loads the "m" variant of the image URL, while a tap opens the viewer on the
                // original pics value.
                BitmapUtils.loadImg4Url(this, imageVoiceImageView, ImageUtils.getImageForType(learningCircle.getPics(), "m"),
                        ImageEnums.IMAGE_N);
                // getImageOnClickListener also attaches the report long-press to this image view.
                imageVoiceImageView.setOnClickListener(getImageOnClickListener(new String[] { learningCircle.getPics() }, 0,
                        imageVoiceImageView, ImageEnums.IMAGE_N));
                if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                    imageVoiceImageView.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            v.setTag(false);
                            if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                                DelDialogUtils.show(LearningDetailActivity.this, "匿名举报", new OkOnclickListner() {

                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ForbiddenWordsHttpUtils.showAnonymousReport(LearningDetailActivity.this, ReportSourceEnum.XXQ, learningCircle.getId());
                                    }
                                });
                            }
                            return true;
                        }
                    });
                }
            }

            // sounds holds the clip's address, which is handed to playVoice together with the
            // button that shows its state.
            if (!Validators.isEmpty(learningCircle.getSounds())) {
                voicePlayLayout.setVisibility(View.VISIBLE);
                // The clip length is followed by the closing quote mark, used here to mean
                // seconds.
                voiceLengthView.setText(learningCircle.getTimeLength() + "”");
                voicePlayLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(LearningDetailActivity.this, learningCircle.getSounds(), voicePlayButton);
                    }
                });
                if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                    voicePlayLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            v.setTag(false);
                            if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                                DelDialogUtils.show(LearningDetailActivity.this, "匿名举报", new OkOnclickListner() {

                                    @Override
                                    public void onClick(View view, DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        ForbiddenWordsHttpUtils.showAnonymousReport(LearningDetailActivity.this, ReportSourceEnum.XXQ, learningCircle.getId());
                                    }
                                });
                            }
                            return true;
                        }
                    });
                }
            }

        }
        else if (ShareTypeEnum.DOC.getValue() == learningCircle.getShareType()) {
            //文档
            if (!Validators.isEmpty(learningCircle.getWords())) {
                contentTextView.setVisibility(View.VISIBLE);
                TextViewHtmlUtil.setTextFinalVersion(getBaseContext(), contentTextView, learningCircle.getWords(), true);
            }
            // Document post. An empty docId means the document was deleted, so only the deleted
            // notice is shown.
            documentLayout.setVisibility(View.VISIBLE);
            final String docId = learningCircle.getDocId();
            // In the deleted state there is no tap handler. Only the report long-press for users
            // other than the author remains.
            if (Validators.isEmpty(docId)) {//文档被删除的情况
                documentDeletedTextView.setVisibility(View.VISIBLE);
                documentIconImageView.setVisibility(View.GONE);
                documentNameTextView.setVisibility(View.GONE);
                documentSizeTextView.setVisibility(View.GONE);
                if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                    documentLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            v.setTag(false);
                            DelDialogUtils.show(LearningDetailActivity.this, "匿名举报", new OkOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ForbiddenWordsHttpUtils.showAnonymousReport(LearningDetailActivity.this, ReportSourceEnum.XXQ,
                                            learningCircle.getId());
                                }
                            });
                            return true;
                        }
                    });
                }
                else {
                    documentLayout.setOnLongClickListener(null);
                }
            }
            else {//文档存在
                // When the document exists, a long press by a user other than the author collects
                // the document through collectDocument. The author has no long-press action.
                if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                    documentLayout.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                                collectDocument(docId, ReportSourceEnum.XXQ, learningCircle.getId());
                            }
                            return true;
                        }
                    });
                }
                else {
                    documentLayout.setOnLongClickListener(null);
                }

                // A tap opens the document using its name, path and type.
                documentLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDocument(LearningDetailActivity.this, learningCircle.getDocName(), learningCircle.getDocPath(),
                                learningCircle.getDocType());
                    }
                });
                //显示文档信息
                documentIconImageView.setImageResource(DocumentTypeEnums.getTypeImage(learningCircle.getDocType()));
                // The icon comes from DocumentTypeEnums and depends on the document type. The size
                // is shown exactly as stored.
                documentNameTextView.setText(learningCircle.getDocName());
                documentSizeTextView.setText(learningCircle.getDocSize());
            }

        }
        else if (ShareTypeEnum.WEB.getValue() == learningCircle.getShareType()) {
            //网页
            if (!Validators.isEmpty(learningCircle.getWords())) {
                contentTextView.setVisibility(View.VISIBLE);
                TextViewHtmlUtil.setTextFinalVersion(getBaseContext(), contentTextView, learningCircle.getWords(), true);
            }
            // Web link post. It shows a title and a cover, with share_icon as the fallback when
            // there is no cover URL.
            webLayout.setVisibility(View.VISIBLE);
            webTitle.setText(learningCircle.getWebTitle());
            if (!Validators.isEmpty(learningCircle.getWebCoverPic())) {
                BitmapUtils.loadImg4Url(LearningDetailActivity.this, webCoverPic, learningCircle.getWebCoverPic(), ImageEnums.IMAGE_N);
            }
            else {
                webCoverPic.setImageResource(R.drawable.share_icon);
            }

            // A post that carries webParam opens as a public page. The share title, summary, cover
            // and source are passed so the web view can share the page again. Other posts open the
            // plain URL.
            webLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (!Validators.isEmpty(learningCircle.getWebParam())) {
                        Intent intent = new Intent(LearningDetailActivity.this, CommonWebViewActivity.class);
                        intent.putExtra("isPublic", true);
                        intent.putExtra("publicId", learningCircle.getWebParam());
                        intent.putExtra("shareTitle", learningCircle.getWebTitle());
                        intent.putExtra("shareSummary", learningCircle.getWebRemark());
                        intent.putExtra("shareImagUrl", learningCircle.getWebCoverPic());
                        intent.putExtra("shareSource", learningCircle.getShareSource());
                        intent.putExtra("content.url", learningCircle.getWebUrl());
                        startActivity(intent);
                    }
                    else {
                        CommonWebViewActivity.showWebViewPageByUrl(LearningDetailActivity.this, learningCircle.getWebUrl());
                    }
                }
            });
            // Web posts have no long-press action.
            webLayout.setOnLongClickListener(null);
        }
        else if (ShareTypeEnum.VIDEO.getValue() == learningCircle.getShareType()) {
            //视频
            // 视频的内容不存在不显示
            if (!Validators.isEmpty(learningCircle.getWords())) {
                contentTextView.setVisibility(View.VISIBLE);
                TextViewHtmlUtil.setTextFinalVersion(this, contentTextView, learningCircle.getWords(), true);
            }
            // Video post. The player is shown only when sounds holds the video path, and it starts
            // in its cover state with the video surface hidden.
            if (!Validators.isEmpty(learningCircle.getSounds())) {
                videoPlayerView.setVisibility(View.VISIBLE);
                videoPlayerView.setPlayBtnVisible(View.VISIBLE);
                videoPlayerView.setBackgroundVisible(View.VISIBLE);
                videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
                // Both values are handed over as they are: pics as the first argument and sounds,
                // the path that full screen plays, as the second.
                videoPlayerView.setVideoPath(learningCircle.getPics(), learningCircle.getSounds());

                // The play button is hidden at once, and playback starts 200 ms later on the
                // shared handler. setIsCanceled(false) comes first so that a stop requested from
                // the comment voice player does not block this start.
                videoPlayerView.getPlayBtn().setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        videoPlayerView.setIsCanceled(false);
                        videoPlayerView.setPlayBtnVisible(View.GONE);
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                videoPlayerView.playVideo();
                            }
                        }, 200);
                    }
                });

                // A tap on the player plays the video while the play button is visible. When the
                // video is already playing and not buffering, a tap stops it and opens the same
                // path in FullScreenActivity.
                videoPlayerView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 播放按钮可见时点击播放,否则全屏
                        if (videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE) {
                            videoPlayerView.getPlayBtn().performClick();
                        }
                        else {
                            // A tap while the progress bar is visible, which is while loading, is
                            // ignored.
                            if (videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE) {
                                videoPlayerView.stopVideo();
                                Intent intent = new Intent(LearningDetailActivity.this, FullScreenActivity.class);
                                intent.putExtra("videoPath", learningCircle.getSounds());
                                startActivity(intent);
                            }
                        }
                    }
                });
                //设置宽高
                RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
                // The size is fixed at 430×310 in the units that getRealPx scales from.
                videoLp.width = (int) DisplayUtils.getRealPx(430.0F);
                videoLp.height = (int) DisplayUtils.getRealPx(310.0F);
                videoPlayerView.setLayoutParams(videoLp);
                // Users other than the author get a report-only long-press menu on the video.
                if (!learningCircle.getUserId().equals(getLoginedUser().getUserId())) {
                    showDialogForLongPressed(videoPlayerView, new String[] { "匿名举报" }, learningCircle);
                }
                else {
                    videoPlayerView.setOnLongClickListener(null);
                }
            }
            else {
                videoPlayerView.setVisibility(View.GONE);
            }

        }
        else {

            // Share types this screen cannot draw show a tip from UnknowShareTypeModel. The tip is
            // tappable only when the model also returns a URL.
            int unknowType = learningCircle.getShareType();
            final String unknowShareTypeTip = UnknowShareTypeModel.getUnknowTypeTip(unknowType);
            final String unknowShareTypeUrl = UnknowShareTypeModel.getUnknowTypeUrl(unknowType);

            unkownLayout.setVisibility(View.VISIBLE);
            unkownText.setText(unknowShareTypeTip);
            if (unknowShareTypeUrl != null) {
                final String linkUrl = unknowShareTypeUrl;
                unkownText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonWebViewActivity.showWebViewPageByUrl(LearningDetailActivity.this, linkUrl);
                    }
                });
            }
        }

    }

    /**
     * Rebuilds the praise avatar row from the post and sets the praise button label. The label
     * reads "取消" when the logged-in user appears in the list, and "赞" otherwise, which includes an
     * empty or null list.
     */
    private void showPraiseList() {
        boolean isPraise = false;
        final List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
        if (!Validators.isEmpty(praiseList)) {
            // Removing the old avatars first means that repeated calls from the toggle and the
            // rename callback do not add duplicates.
            praiseIconLayout.removeAllViews();
            praiseListLayout.setVisibility(View.VISIBLE);
            // All the avatars share this one LayoutParams object, each a square of px68 with a
            // right margin of px10.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px68, px68);

            for (final LearningCirclePraiseDto praise : praiseList) {
                ImageView icon = new ImageView(this);
                icon.setScaleType(ScaleType.CENTER_CROP);
                String praiseIconUrl = praise.getHeadIconUrl();
                if (Validators.isEmpty(praiseIconUrl)) {
                    icon.setImageResource(R.drawable.avatar_default_80);
                }
                else {
                    BitmapUtils.loadImg4Url(this, icon, praiseIconUrl, ImageEnums.AVATAR_SMALL);
                }
                icon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserInfo user = new UserInfo();
                        user.setUserId(praise.getUserId());
                        user.setName(praise.getShowName());
                        user.setHeadIconUrl(praise.getHeadIconUrl());
                        startActivityToUserCenter(v.getContext(), user);
                    }
                });
                praiseIconLayout.addView(icon);
                //设置边距
                params.rightMargin = px10;
                // The margin is set on the params before they are applied to the icon, and every
                // icon gets the same value.
                icon.setLayoutParams(params);
                // 是否赞过
                if (getLoginedUser().getUserId().equals(praise.getUserId())) {
                    // The row does not return early here, so the avatars after this one are still
                    // drawn.
                    isPraise = true;
                }
            }
        }
        else {

            praiseListLayout.setVisibility(View.GONE);
        }

        // The praise callback reads this label to decide whether its next success adds a praise or
        // removes one.
        if (isPraise) {
            praiseText.setText("取消");
        }
        else {
            praiseText.setText("赞");
        }
    }

    /**
     * Checks the draft, posts it as a comment or reply, and then adds the new comment locally. The
     * reply fields and voice fields are read when the request is built, and are read again inside
     * the success callback.
     */
    private void sendComment() {
        final String replyContent = contentEditText.getEditableText().toString().trim();
        // Sending is refused only when both the trimmed text and the voice path are empty, so a
        // comment with voice only is allowed.
        if (replyContent.equals("") && lastVoicePath.equals("")) {
            ToastUtils.displayTextLong(this, "亲，写点啥呗");
            return;
        }
        else if (StringUtil.getRealLength(replyContent) > 1000) {
            // The text is rejected when StringUtil.getRealLength gives more than 1000. In that
            // case no request is made and the input box stays open.
            ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字");
        }
        else {
            // The success callback below builds the new comment from replyContent, which is
            // captured when the request is made, and not from the text box.
            BaseHttpTask addCommentHttpTask = new BaseHttpTask(this, true);
            addCommentHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                @Override
                public void successCallback(Results result) {

                    // The draft key is removed here only when no voice was attached.
                    if (lastVoiceId.equals("") && lastVoicePath.equals("")) {
                        String dbKey = getDbKey();
                        getCacheDB().removeKey(dbKey);
                    }

                    inputBoxLayout.setVisibility(View.GONE);
                    contentEditText.setHint("");
                    // Clearing the field fires the text watcher. Because the text is now empty,
                    // cacheInputText removes the draft for the current reply key.
                    contentEditText.setText("");
                    setSoftInputStatus(contentEditText, false);
                    // The server's result is the new comment's id. It is used so the local entry
                    // can be deleted later without reloading the post.
                    final String commentId = (String) result.getObject();
                    // 创建返回实体
                    LearningCircleCommentDto comment = new LearningCircleCommentDto();
                    comment.setCommentId(commentId);
                    comment.setTopId(topId);
                    comment.setUserId(getLoginedUser().getUserId());
                    comment.setRealName(getLoginedUser().getNickName());
                    comment.setShowName(getLoginedUser().getNickName());
                    comment.setHeadIconUrl(getLoginedUser().getHeadIcon());
                    comment.setWords(replyContent);
                    // The voice URL and length are filled from the voice fields. timeLength is
                    // stored as an int from getStringTimeLength.
                    String soundFileUrl = FileUtils.getVoiceFile(lastVoiceId);
                    comment.setSounds(soundFileUrl);
                    comment.setTimeLength(Integer.parseInt(getStringTimeLength(lastVoiceTimeLength)));
                    comment.setReplyUserId(replyUserId);

                    comment.setReplyName(replyName);
                    comment.setReplyShowName(replyShowName);
                    comment.setCreationTime(new Date().getTime());

                    List<LearningCircleCommentDto> commentList = learningCircle.getCommentList();

                    if (commentList == null) {
                        commentList = new ArrayList<LearningCircleCommentDto>();
                    }

                    // New comments go at the end of the list, unlike new praises, which go at the
                    // front.
                    commentList.add(comment);

                    learningCircle.setCommentList(commentList);
                    learningCommentsAdapter.notifyDataSetChanged(commentList);

                    bottomAreaShow();

                    // Posts loaded from local data get the updated comment JSON written back under
                    // topId, and the refresh flag is set.
                    if (learningCircle.isLocalData()) {
                        learningCircleDao
                                .modifyLearningCircleCommentData(topId, JsonEntityUtils.getJsonByCommentList(commentList));
                        JsonEntityUtils.setLearningRefreshFlag(LearningDetailActivity.this.getLoginedUser().getUserId(), "local");
                    }
                    // The voice state is reset only on success, so after a failed send the
                    // attachment is still there for a retry.
                    lastVoiceId = "";
                    lastVoiceTimeLength = 0;
                    lastVoicePath = "";
                }
            });
            addCommentHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                @Override
                public void failCallback(Results result) {
                    ToastUtils.displayTextLong(LearningDetailActivity.this, "发送失败：" + result.getMessage());

                }
            });
            addCommentHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {

                    return JsonEntityUtils.addLearningCircleComment(jsonObject);
                }
            });
            // The request carries the text with needForbidden set to "true", the voice path and
            // length, the COMMENT share type, the post id, and the reply target. Both reply fields
            // are "" for a top-level comment.
            Params param1 = new Params(getLoginedUser().getTicket());
            String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/comment.htm";
            Params param2 = new Params(httpUrl);
            Map<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userId", getLoginedUser().getUserId());
            paramsMap.put("words", replyContent);
            paramsMap.put("needForbidden", "true");
            paramsMap.put("sounds", lastVoicePath);
            paramsMap.put("shareType", ShareTypeEnum.COMMENT.getValue() + "");
            paramsMap.put("topId", topId);
            paramsMap.put("replyUserId", replyUserId);
            paramsMap.put("replyName", replyName);
            paramsMap.put("timeLength", getStringTimeLength(lastVoiceTimeLength));
            // salt is the current time in milliseconds, so each request carries a different value.
            paramsMap.put("salt", new Date().getTime() + "");
            // storeType is "1" when the "enable" state under "upYun" in NoticeDB is set, and "0"
            // otherwise.
            NoticeDB noticeDB = new NoticeDB(this, "upYun");
            paramsMap.put("storeType", noticeDB.getNoticeState("enable") ? "1" : "0");
            Params param3 = new Params(paramsMap);
            addCommentHttpTask.execute(param1, param2, param3);
        }
    }

    /**
     * Returns a tap listener that opens the image viewer on imageUrls at pos. As a side effect, it
     * also installs a report long-press on touchView.
     */
    private OnClickListener getImageOnClickListener(final String[] imageUrls, final int pos, final View touchView,
            final ImageEnums imageEnum) {
        // The author check runs at press time, so for the author a long press is consumed without
        // showing any dialog.
        touchView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!getLoginedUser().getUserId().equals(learningCircle.getUserId())) {
                    DelDialogUtils.show(LearningDetailActivity.this, "匿名举报", new OkOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ForbiddenWordsHttpUtils.showAnonymousReport(LearningDetailActivity.this, ReportSourceEnum.XXQ,
                                    learningCircle.getId());
                        }
                    });
                }
                return true;
            }
        });
        return new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The arguments are the screen's context, a fixed mode value of 2, the starting
                // index and the URLs.
                ActivityHelper.gotoViewImageActivity(LearningDetailActivity.this, 2, pos, imageUrls);

            }
        };
    }

    /**
     * Attaches a long-press menu built from messages, and the chosen item is matched by its label
     * text. A label that matches no branch does nothing.
     */
    private void showDialogForLongPressed(View view, final String[] messages, final LearningCircle learningCircle) {
        view.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Only TextViews get the false tag. Other views, such as the video player, are
                // left untouched.
                if (v instanceof TextView) {
                    v.setTag(false);
                }
                MultiSelDialog multiSelDialog = new MultiSelDialog(LearningDetailActivity.this);
                multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {

                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String text) {
                        // Reports are filed with ReportSourceEnum.XXQ and the post id. Copy puts
                        // the post's words on the clipboard.
                        if ("匿名举报".equals(text)) {
                            ForbiddenWordsHttpUtils.showAnonymousReport(LearningDetailActivity.this, ReportSourceEnum.XXQ,
                                    learningCircle.getId());
                        }
                        else if ("复制".equals(text)) {
                            ClipboardUtils.copyText(LearningDetailActivity.this, learningCircle.getWords());
                        }
                        else if ("添加到文档".equals(text)) {
                            BaseHttpTask task = new BaseHttpTask(LearningDetailActivity.this, true);
                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                @Override
                                public void successCallback(Results result) {
                                    ToastUtils.displayTextShort(LearningDetailActivity.this, "添加成功");
                                }
                            });

                            Params params = new Params(getLoginedUser().getTicket());
                            Params params1 = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl()
                                    + "/mydoc/collectDoc.htm");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userId", getLoginedUser().getUserId());
                            map.put("fileId", learningCircle.getDocId());
                            Params params2 = new Params(map);

                            task.execute(params, params1, params2);
                        }
                    }
                });
                multiSelDialog.show();
                return true;
            }
        });
    }
    /**
     * Shows the same kind of menu at once for one comment. Reports use the comment id and copy
     * uses the comment's words.
     */
    private void showDialogForLongPressed2(final String[] messages, final LearningCircleCommentDto comment) {
        MultiSelDialog multiSelDialog = new MultiSelDialog(LearningDetailActivity.this);
        multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {

            @Override
            public void onClick(MultiSelDialog dialog, int which, String text) {
                if ("匿名举报".equals(text)) {
                    ForbiddenWordsHttpUtils.showAnonymousReport(LearningDetailActivity.this, ReportSourceEnum.XXQ,
                            comment.getCommentId());
                }
                else if ("复制".equals(text)) {
                    ClipboardUtils.copyText(LearningDetailActivity.this, comment.getWords());
                }
            }
        });
        multiSelDialog.show();
    }

    @Override
    public void onBackPress() {
        // Back goes through the return button's logic, so open panels are closed first, as with a
        // tap on the header button.
        returnButton.performClick();// 回到上一层
    }

    @Override
    protected void onPause() {
        super.onPause();
        // ClosePlayer is wrapped so that an exception from the voice player cannot stop the rest
        // of the pause steps.
        try {

            ClosePlayer();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // 视频暂停
        if (learningCircle != null && learningCircle.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            // A video post is paused rather than stopped, so onResume can show its cover again.
            videoPlayerView.pauseVideo();
        }

        // Saves the draft and closes the input box and the emoticon panel, as the touch handlers
        // do.
        if (inputBoxLayout.getVisibility() == View.VISIBLE) {
            cacheInputText();
            inputBoxLayout.setVisibility(View.GONE);
            if (faceLayout.getVisibility() == View.VISIBLE) {
                faceLayout.setVisibility(View.GONE);
                emoticonBtn.setTag(true);
                emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A video post's player is stopped when the activity is destroyed.
        if (learningCircle != null && learningCircle.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            videoPlayerView.stopVideo();
        }
    }

    // ==============================================内部类===========================================
    // 学习圈九宫格图片适配器
    private class GridImageAdapter extends BaseAdapter {

        /**
         * The image URLs split from pics. Their count selects the layout in drawItem: one image is
         * sized from picsTip, and more images use fixed squares.
         */
        private String[]     imagePath;
        private final Context context;

        private String       picsTip;

        public GridImageAdapter(Context context, String[] imagePath, String picsTip) {
            this.context = context;
            this.imagePath = imagePath;
            this.picsTip = picsTip;
        }

        @Override
        public int getCount() {
            // A null array counts as zero images.
            return imagePath != null ? imagePath.length : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return drawItem(position, convertView, parent);
        }

        @Override
        public Object getItem(int position) {
            // No item object or stable id is given, since drawItem reads imagePath by position
            // directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds one grid cell and logs how long the binding took.
         */
        private View drawItem(final int position, View convertView, ViewGroup parent) {
            long start = System.currentTimeMillis();
            ImageViewHolder holder;
            // A recycled view without a holder tag is inflated again rather than cast.
            if (convertView == null || convertView.getTag() == null) {

                convertView = LayoutInflater.from(this.context).inflate(R.layout.learning_circle_image_item, null);

                holder = new ImageViewHolder();
                holder.shareImage = (ImageView) convertView.findViewById(R.id.shareImage);
                // The 10-pixel right and bottom padding is the gap that showLearningDetail adds
                // per cell when it sizes the grid.
                holder.shareImage.setPadding(0, 0, 10, 10);
                convertView.setTag(holder);
            }
            else {
                holder = (ImageViewHolder) convertView.getTag();
            }

            // The count comes from the whole array, not from the position, so every cell of a
            // multi-image grid takes the else branch.
            int count = imagePath.length;
            //如果是单张
            if (count == 1) {

                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();

                // This uses the same limit and scale rules as the image-and-voice post: the screen
                // width minus 120 caps the longer side. For example, "2000,1000" on a 1080-pixel
                // screen gives scale 2000/960 ≈ 2.083, which is about 960×480.
                String[] pt = picsTip == null ? new String[0] : picsTip.split(",");
                if (pt.length >= 2 && !Validators.isEmpty(pt[0]) && !Validators.isEmpty(pt[1])) {
                int width = Integer.parseInt(pt[0]);
                int height = Integer.parseInt(pt[1]);
                int max_value = screenWidth - 120;
                float scale = 1;
                if (max_value <= Integer.parseInt(pt[0] == "" ? "0" : pt[0])) {
                    if (width > height) {
                        scale = (float) width / max_value;
                    }
                    else {
                        scale = (float) height / max_value;
                    }

                }
                else {
                    if (width <= max_value) {
                        if (height > width) {
                            if (height > max_value) {
                                scale = (float) height / max_value;
                            }
                        }
                    }
                    else {
                        if (width > height) {
                            if (width > max_value) {
                                scale = (float) width / max_value;
                            }
                        }
                        else if (height > width) {
                            scale = (float) height / max_value;
                        }
                    }
                }
                int actualWidth = (int) (width / scale);//按比例计算实际尺寸
                int actualHeight = (int) (height / scale);
                holder.shareImage.getLayoutParams().width = actualWidth;
                holder.shareImage.getLayoutParams().height = actualHeight;
                }
                // A single image loads its "m" variant, and its tap opens the viewer on that one
                // URL.
                String imagePathMiddle = ImageUtils.getImageForType(imagePath[position], "m");

                BitmapUtils.loadImg4Url(LearningDetailActivity.this, holder.shareImage, imagePathMiddle, ImageEnums.IMAGE_L);

                // This also installs the report long-press on the image.
                holder.shareImage
                        .setOnClickListener(getImageOnClickListener(new String[] { imagePathMiddle }, position, holder.shareImage,
                                ImageEnums.IMAGE_N));
            }
            else {
                // Grid cells are fixed squares of px180+10, which includes the holder's padding,
                // and load the full image path.
                int px180 = DisplayUtils.getRealPx(LearningDetailActivity.this, 180);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(px180 + 10, px180 + 10);
                holder.shareImage.setLayoutParams(params);
                BitmapUtils.loadImg4Url(LearningDetailActivity.this, holder.shareImage, imagePath[position], ImageEnums.IMAGE_L);

                // A tap in the grid opens the viewer on the whole URL array at the tapped index,
                // so the user can swipe through the others.
                holder.shareImage
                        .setOnClickListener(getImageOnClickListener(imagePath, position, holder.shareImage, ImageEnums.IMAGE_S));
            }

            // Debug log of the time taken to bind this cell, in milliseconds.
            LogUtils.debug(TAG, "学习圈详情九宫格列表:position." + position + "耗时:" + (System.currentTimeMillis() - start) + "毫秒");
            return convertView;
        }

    }

    // 学习圈评论适配器
    public class LearningCommentsAdapter extends BaseAdapter {

        /**
         * Holds the list that notifyDataSetChanged(List) was last given. A null list counts as
         * zero rows.
         */
        private List<LearningCircleCommentDto> commentList;
        private final Context                  context;

        /**
         * This constructor leaves the list null until notifyDataSetChanged(List) supplies one.
         */
        public LearningCommentsAdapter(Context context) {
            this.context = context;
        }

        public LearningCommentsAdapter(Context context, List<LearningCircleCommentDto> commentList) {
            this.context = context;
            this.commentList = commentList;
        }

        /**
         * Swaps in the given list and then asks the list view to redraw. The send, delete and
         * rename paths pass the post's current comment list here.
         */
        public void notifyDataSetChanged(List<LearningCircleCommentDto> noticeList) {
            this.commentList = noticeList;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return commentList == null ? 0 : commentList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return drawItem(position, convertView, parent);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        private View drawItem(int position, View convertView, ViewGroup parent) {
            long start = System.currentTimeMillis();
            ViewHolder listItemHolder = null;

            // Unlike the grid adapter, any convertView that is not null is taken to carry a
            // ViewHolder.
            if (convertView == null) {
                listItemHolder = new ViewHolder();
                convertView = LayoutInflater.from(this.context).inflate(R.layout.learning_circle_detail_item, null);
                listItemHolder.commentListLayout = (RelativeLayout) convertView.findViewById(R.id.commentListLayout);

                listItemHolder.headPortrait = (ImageView) convertView.findViewById(R.id.headPortraitView);
                listItemHolder.realName = (TextView) convertView.findViewById(R.id.realNameText);
                listItemHolder.time = (TextView) convertView.findViewById(R.id.commentTimeText);
                listItemHolder.content = (CustomURLTextView) convertView.findViewById(R.id.contentText);
                listItemHolder.soundsLayout = (LinearLayout) convertView.findViewById(R.id.soundsLayout);
                listItemHolder.voicePlayButton = (ImageButton) convertView.findViewById(R.id.voicePlayButton);
                listItemHolder.soundsText = (TextView) convertView.findViewById(R.id.soundsText);
                // The row container is made visible once, when the row is inflated.
                listItemHolder.commentListLayout.setVisibility(View.VISIBLE);
                convertView.setTag(listItemHolder);
            }
            else {
                listItemHolder = (ViewHolder) convertView.getTag();
            }

            // Every field of the row is rebound from the comment at this position, so views reused
            // from an earlier row do not keep its content.
            final LearningCircleCommentDto comment = commentList.get(position);
            if (!Validators.isEmpty(comment.getHeadIconUrl())) {
                BitmapUtils.loadImg4Url(LearningDetailActivity.this, listItemHolder.headPortrait, comment.getHeadIconUrl(),
                        ImageEnums.AVATAR_SMALL);
            }
            else {
                listItemHolder.headPortrait.setImageResource(R.drawable.avatar_default_80);
            }
            listItemHolder.headPortrait.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserInfo user = new UserInfo();
                    user.setUserId(comment.getUserId());
                    user.setName(comment.getShowName());
                    user.setHeadIconUrl(comment.getHeadIconUrl());
                    startActivityToUserCenter(context, user);
                }
            });
            listItemHolder.realName.setText(comment.getShowName());
            listItemHolder.time.setText(DateUtils.getClassDateString(comment.getCreationTime()));

            // UrlCheck tells whether the words contain a link, and the result decides whether
            // TextResource adds link styling.
            SpannableString contentSpannableString = new SpannableString(comment.getWords());
            boolean addLink = UrlCheck.checkUrl(contentSpannableString, 15);

            // The reply target's id and display name are passed along with the words, so a reply
            // can show who it answers.
            TextResource.setLearningCommentWords(listItemHolder.content, "", comment.getReplyUserId(), comment.getReplyShowName(),
                    comment.getWords(), SkinResourcesUtils.getColor(R.color.skin_text2), addLink);

            // A comment with sounds shows a voice row. When it is not a reply, its text line is
            // hidden and centred vertically.
            final String sounds = comment.getSounds();
            if (!Validators.isEmpty(sounds)) {
                // 当回复语音 时的处理
                if (Validators.isEmpty(comment.getReplyUserId())) {

                    // The vertical-centre rule is added to the params of the reused view and is
                    // not removed again when the row is bound later.
                    RelativeLayout.LayoutParams wordLayoutParams = (RelativeLayout.LayoutParams) listItemHolder.content
                            .getLayoutParams();
                    wordLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    // 重新设置控件规则
                    listItemHolder.content.setLayoutParams(wordLayoutParams);
                    listItemHolder.content.setVisibility(View.GONE);
                }
                else {
                    listItemHolder.content.setVisibility(View.VISIBLE);
                }

                listItemHolder.soundsLayout.setVisibility(View.VISIBLE);
                final ImageButton voicePlayButton = listItemHolder.voicePlayButton;
                // Before playing the voice, the main video is stopped and reset to its cover. It
                // is also marked cancelled, so both cannot play at once.
                listItemHolder.soundsLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The player is injected for every post, so this also runs on posts that
                        // are not videos.
                        if (videoPlayerView != null) {
                            videoPlayerView.setBackgroundVisible(View.VISIBLE);
                            videoPlayerView.setPlayBtnVisible(View.VISIBLE);
                            videoPlayerView.getProgressBar().setVisibility(View.INVISIBLE);
                            videoPlayerView.stopVideo();
                            videoPlayerView.setIsCanceled(true);
                        }

                        playVoice(context, sounds, voicePlayButton);
                    }
                });
                listItemHolder.soundsText.setText(comment.getTimeLength() + "”");
                // Users other than the writer get a report-only menu on the voice row.
                listItemHolder.soundsLayout.setOnLongClickListener(new OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (!comment.getUserId().equals(getLoginedUser().getUserId())) {
                            showDialogForLongPressed2(new String[] { "匿名举报" }, comment);
                        }
                        // Returns false, so the long press is not consumed.
                        return false;
                    }
                });
            }
            else {
                listItemHolder.soundsLayout.setVisibility(View.GONE);
                listItemHolder.content.setVisibility(View.VISIBLE);
            }
            // A tap on another user's comment opens the input box as a reply to that comment. A
            // tap on the user's own comment offers to delete it instead.
            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // replyUserId is assigned before the check, so it holds this comment's writer
                    // on both paths.
                    replyUserId = comment.getUserId();
                    // The reply fields are set first, so the getDbKey call below builds the reply
                    // key for this comment and writer.
                    if (!replyUserId.equals(getLoginedUser().getUserId())) {
                        replyName = comment.getRealName();
                        replyShowName = comment.getShowName();
                        commentId = comment.getCommentId();
                        contentEditText.setHint("回复  " + replyShowName);
                        inputBoxLayout.setVisibility(View.VISIBLE);
                        contentEditText.setFocusableInTouchMode(true);
                        contentEditText.requestFocus();

                        // 显示软键盘
                        setSoftInputStatus(contentEditText, true);
                        shareDetailScroll.setLayoutParams(lp);

                        String dbKey = getDbKey();
                        reShowLastInput(dbKey);
                    }
                    else {
                        // The delete path saves the draft and closes the input box before showing
                        // the confirmation dialog.
                        contentEditText.setHint("");
                        cacheInputText();
                        inputBoxLayout.setVisibility(View.GONE);
                        if (faceLayout.getVisibility() == View.VISIBLE) {
                            faceLayout.setVisibility(View.GONE);
                            emoticonBtn.setTag(true);
                            emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
                        }
                        // After confirmation, the comment is deleted on the server by its id with
                        // the COMMENT share type. The local list, the adapter and the bottom area
                        // are updated only when the call succeeds.
                        DelDialogUtils.show(LearningDetailActivity.this, "删除", new OkOnclickListner() {
                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                dialog.dismiss();
                                BaseHttpTask deleteItemHttpTask = new BaseHttpTask(context, false);

                                deleteItemHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                    @Override
                                    public void successCallback(Results result) {

                                        // The list entry is removed by the captured comment
                                        // object.
                                        List<LearningCircleCommentDto> commentList = learningCircle.getCommentList();
                                        commentList.remove(comment);
                                        learningCommentsAdapter.notifyDataSetChanged(commentList);
                                        learningCircle.setCommentList(commentList);
                                        bottomAreaShow();

                                        if (learningCircle.isLocalData()) {
                                            learningCircleDao.modifyLearningCircleCommentData(topId,
                                                    JsonEntityUtils.getJsonByCommentList(commentList));
                                            JsonEntityUtils.setLearningRefreshFlag(LearningDetailActivity.this.getLoginedUser().getUserId(), "local");
                                        }
                                    }
                                });

                                deleteItemHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                                    @Override
                                    public void failCallback(Results result) {
                                        ToastUtils.displayTextLong(context, "删除失败：" + result.getMessage());
                                    }
                                });

                                deleteItemHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                                    @Override
                                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                                        return JsonEntityUtils.deleteLearningCircleItem(jsonObject);
                                    }
                                });
                                // Deletion uses the same delShare endpoint as posts, with the
                                // comment id sent as "shareId".
                                Params param1 = new Params(getLoginedUser().getTicket());
                                String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/delShare.htm";

                                Params param2 = new Params(httpUrl);
                                Map<String, String> paramsMap = new HashMap<String, String>();
                                paramsMap.put("shareId", comment.getCommentId());
                                paramsMap.put("shareType", ShareTypeEnum.COMMENT.getValue() + "");
                                Params param3 = new Params(paramsMap);
                                deleteItemHttpTask.execute(param1, param2, param3);
                            }
                        });
                    }
                }
            };

            // The long-press menu depends on the comment. Text-only comments get copy, plus report
            // for other users' comments. Voice comments get report only, and a long press by the
            // writer consumes the event without showing a menu.
            OnLongClickListener longClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v instanceof TextView) {
                        v.setTag(false);
                    }
                    if (Validators.isEmpty(comment.getSounds())) {
                        if (!comment.getUserId().equals(getLoginedUser().getUserId())) {
                            showDialogForLongPressed2(new String[] { "复制", "匿名举报" }, comment);
                        }
                        else {
                            showDialogForLongPressed2(new String[] { "复制" }, comment);
                        }
                    }
                    else {
                        if (!comment.getUserId().equals(getLoginedUser().getUserId())) {
                            showDialogForLongPressed2(new String[] { "匿名举报" }, comment);
                        }
                    }
                    return true;
                }
            };
            // The same tap and long-press handlers go on both the text view and the whole row, so
            // either one can be used.
            listItemHolder.content.setOnClickListener(listener);
            listItemHolder.content.setOnLongClickListener(longClickListener);
            listItemHolder.commentListLayout.setOnClickListener(listener);
            listItemHolder.commentListLayout.setOnLongClickListener(longClickListener);
            
            // Debug log of the time taken to bind this row, in milliseconds.
            LogUtils.debug(TAG, "学习圈详情回复列表:position." + position + "耗时:" + (System.currentTimeMillis() - start) + "毫秒");

            return convertView;
        }

    }

    /**
     * Builds the shared draft cache on first use, with the base context and the user id logged in
     * at that time. Later calls return the same instance.
     */
    protected LearningCircleCacheDB getCacheDB() {
        if (cacheDB == null) {
            cacheDB = new LearningCircleCacheDB(getBaseContext(), getLoginedUser().getUserId());
        }
        return cacheDB;
    }

    /**
     * Saves the trimmed input under the key for the current reply target, or removes that key when
     * the input is empty. Callers must change the reply fields only after saving, or the draft
     * goes under the wrong key.
     */
    private void cacheInputText() {
        String text = contentEditText.getEditableText().toString().trim();
        String dbKey = getDbKey();
        // The old value is removed before the new one is written, so an earlier draft under the
        // same key is overwritten.
        if (!text.equals("")) {
            getCacheDB().removeKey(dbKey);

            getCacheDB().setStringValue(dbKey, text);
        }
        else {
            getCacheDB().removeKey(dbKey);
        }
    }

    /**
     * Restores the draft saved under dbKey into the input field, or clears the field when there is
     * none. Either way the text watcher runs and saves the field under the current key again.
     */
    private void reShowLastInput(String dbKey) {
        String draft = getCacheDB().getStringValue(dbKey);
        if (!Validators.isEmpty(draft)) {
            // The draft is put back through setTextByBqImg, and the cursor is placed at the
            // draft's length, which is the end.
            TextViewHtmlUtil.setTextByBqImg(this, contentEditText, draft, 0, 0);
            contentEditText.setSelection(draft.length());
        }
        else {
            contentEditText.setText("");
        }
    }

    /**
     * Builds the draft key by joining a fixed prefix, the user id, and the reply user id and
     * comment id when they are set, followed by the post id. For example, with user "u1" and post
     * "t9", a top-level draft uses "LearningCircleu1t9". A reply to comment "c5" by "u2" uses
     * "LearningCircleu1u2c5t9".
     */
    private String getDbKey() {
        String dbKey;
        // The ids are joined with no separator, so the same text could come from different splits
        // of the ids.
        if (!commentId.equals("")) {
            if (!replyUserId.equals("")) {
                dbKey = "LearningCircle" + getLoginedUser().getUserId() + replyUserId + commentId + topId;
            }
            else {
                dbKey = "LearningCircle" + getLoginedUser().getUserId() + commentId + topId;
            }
        }
        else {
            if (!replyUserId.equals("")) {
                dbKey = "LearningCircle" + getLoginedUser().getUserId() + replyUserId + topId;
            }
            else {
                dbKey = "LearningCircle" + getLoginedUser().getUserId() + topId;
            }
        }
        return dbKey;
    }

    /**
     * On stop, the input box is closed the same way as on pause, with the draft saved and the
     * emoticon panel reset, and the soft keyboard is hidden as well.
     */
    @Override
    protected void onStop() {
        // 离开页面时收起输入框和软键盘
        if (inputBoxLayout != null && inputBoxLayout.getVisibility() == View.VISIBLE) {
            if (faceLayout.getVisibility() == View.VISIBLE) {
                faceLayout.setVisibility(View.GONE);
                emoticonBtn.setTag(true);
                emoticonBtn.setBackgroundResource(R.drawable.btn_chat_msg_emotion);
            }
            cacheInputText();
            inputBoxLayout.setVisibility(View.GONE);
            setSoftInputStatus(contentEditText, false);
        }
        super.onStop();
    }

    /**
     * Holds the views of one comment row, which drawItem stores in the row's tag when it inflates
     * the row.
     */
    private static class ViewHolder {
        RelativeLayout commentListLayout;
        ImageView      headPortrait;
        TextView       realName;
        TextView       time;
        CustomURLTextView    content;

        LinearLayout   soundsLayout;
        ImageButton    voicePlayButton;
        TextView       soundsText;
    }

    /**
     * Holds the single image view of a grid cell.
     */
    private static class ImageViewHolder {
        ImageView shareImage;
    }

    // 根据赞和评论显示底部区域
    private void bottomAreaShow() {

        // The whole bottom area is hidden only when the post has neither praises nor comments.
        if (Validators.isEmpty(learningCircle.getCommentList()) && Validators.isEmpty(learningCircle.getPraiseList())) {
            bottomArea.setVisibility(View.GONE);
        }
        else {
            bottomArea.setVisibility(View.VISIBLE);
        }
        // The divider between the praise row and the comments shows only when both are present.
        if (Validators.isEmpty(learningCircle.getPraiseList()) || Validators.isEmpty(learningCircle.getCommentList())) {
            commentLineView.setVisibility(View.GONE);
        }

        else {
            commentLineView.setVisibility(View.VISIBLE);
        }

        // 评论列表
        if (Validators.isEmpty(learningCircle.getCommentList())) {
            // The comment section is hidden when the list is empty, for example after the last
            // comment is deleted.
            commentsLayout.setVisibility(View.GONE);
        }

        else {

            commentsLayout.setVisibility(View.VISIBLE);
        }
    }

}
