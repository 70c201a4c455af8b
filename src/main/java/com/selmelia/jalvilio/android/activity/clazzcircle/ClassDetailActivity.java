/*
 * Shows one class-circle post in full and lets the logged-in user praise it, comment or reply by
 * text or voice, delete their own comments and vote. onCreate reads groupId and topId from the
 * intent, wires the input box and widgets, then requestDetail fetches the post; its success
 * callback stores it in resultShare, which the rendering and action methods then read and change.
 * Rendering branches on the share type to fill text, image, document, link, video or vote views.
 * Praise, comment, delete and vote results update resultShare and the locally cached share, then
 * broadcast the share id. Unsent text is kept as drafts in NoticeDB, keyed per post or per
 * comment.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.common.FullScreenActivity;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ShareDetailCommentListAdapter;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ShareDetailImageDridAdapter;
import com.selmelia.jalvilio.android.adapter.clazzcircle.item.ShareDetailCommentListItem;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GroupShareDaoAdapter;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.GroupComment;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.GroupSharePraise;
import com.selmelia.jalvilio.android.entity.MyVoteList;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.VoteProgress;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel;
import com.selmelia.jalvilio.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.GroupShareModel;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DelDialogUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.video.VideoPlayerView;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.MyListView;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;
import com.selmelia.jalvilio.android.view.pack.DocLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ClassDetailActivity extends BaseTitle2Activity {
    @InjectView(R.id.comment_list_layout)
    private LinearLayout commentListLayout;

    // 滚动框
    @InjectView(R.id.shareDetailScroll)
    private ScrollView shareDetailScroll;

    // 图标部分
    @InjectView(R.id.headPortraitView)
    private ImageView headPortraitView;

    // 帖子部分
    @InjectView(R.id.realNameView)
    private TextView realNameView;
    @InjectView(R.id.timeView)
    private TextView timeView;
    @InjectView(R.id.contentTextView)
    private TextView contentTextView;
    @InjectView(R.id.imageGridView)
    private MyGridView imageGridView; // 图片表格
    @InjectView(R.id.docLayout)
    private DocLayout docLayout;
    @InjectView(R.id.shareSource)
    private TextView shareSource;

    @InjectView(R.id.voiceLayout)
    private LinearLayout voiceLayout;
    @InjectView(R.id.voicePlayBtn)
    private ImageButton voicePlayBtn;
    @InjectView(R.id.voiceLength)
    private TextView voiceLength;
    @InjectView(R.id.singleImage)
    private ClassCircleImageView singleImageView;

    // 投票部分
    @InjectView(R.id.voteOptionListView)
    private MyListView voteOptionListView;// 未投票界面的ListView
    @InjectView(R.id.voteProgressBarListView)
    private LinearLayout voteProgressBarListView;// 已投票界面的ListView

    @InjectView(R.id.videoLayout)
    private VideoPlayerView videoPlayerView; // 视频

    // 根布局,输入框布局等
    @InjectView(R.id.sendNoticeRoot)
    private RelativeLayout rootLayout;
    @InjectView(R.id.inputBoxLayout)
    private InputFaceRelativeLayout inputBoxLayout;
    @InjectView(R.id.faceLayout)
    private RelativeLayout faceLayout;

    // 输入框改变类型功能
    @InjectView(R.id.toVoiceBtn)
    private Button toVoiceBtn;
    @InjectView(R.id.toTextBtn)
    private Button toTextBtn;

    // 点赞
    @InjectView(R.id.operateLayout)
    private LinearLayout operateLayout;
    @InjectView(R.id.commentsLayout)
    private RelativeLayout commentsLayout;
    @InjectView(R.id.btnPraise)
    private LinearLayout btnPraise;
    @InjectView(R.id.btnComments)
    private LinearLayout btnComments;
    @InjectView(R.id.praiseText)
    private TextView praiseText;

    @InjectView(R.id.commentLayout)
    private RelativeLayout commentLayout;
    @InjectView(R.id.commentLineView)
    private View commentLineView;
    @InjectView(R.id.praiseLayout)
    private LinearLayout praiseLayout;
    @InjectView(R.id.praiseListGrid)
    private MyGridView praiseListGrid;
    @InjectView(R.id.commentListView)
    private MyListView commentListView;

    // 输入框部分
    @InjectView(R.id.emoticonBtn)
    private Button emoticonBtn;
    @InjectView(R.id.pressSpeakBtn)
    private Button pressSpeakBtn;
    @InjectView(R.id.addBtn)
    private Button addBtn;
    @InjectView(R.id.sendBtn)
    private Button sendBtn;
    @InjectView(R.id.content)
    private EmotionEditText content;

    // 扩展区域
    @InjectView(R.id.weixinTool)
    private View weixinTool;
    @InjectView(R.id.weixinToolGridView)
    private GridView weixinToolGridView;

    // 错误信息显示
    @InjectView(R.id.no_msg_result)
    private TextView noMsgResult;
    @InjectView(R.id.unknowTip)
    private TextView unknowTip;
    @InjectView(R.id.r3)
    private RelativeLayout r3;

    /**
     * Created only when a post has two or more pictures; it stays null for every other post.
     */
    private ShareDetailImageDridAdapter shareDetailImageDridAdapter;
    
    /**
     * Class group id from the launching intent's "groupId" extra; it is sent with the praise,
     * delete and comment requests.
     */
    private String groupId;
    /**
     * Post id from the "topId" extra; it is the id for the detail request and the draft key for
     * top-level comments.
     */
    private String topId;
    
    // 点赞
    private PraiseAdapter praiseAdapter;
    /**
     * Created in requestDetail's success callback, so it is null until the detail has loaded;
     * comment deletes, new comments and remark-name changes refresh it.
     */
    private ShareDetailCommentListAdapter shareDetailCommentListAdapter;
    /**
     * Shown by initShareDetail and dismissed by whichever result callback of requestDetail runs.
     */
    private NewProgressDialog newProgressDialog;

    /**
     * sendComment fills this, sendCommentTask reads it while building the request and again in its
     * success callback to fill the local comment, and the success callback then clears it.
     */
    private String conStr;

    // 语音播放
    private MediaPlayerModel mediaPlayerModel;
    /**
     * Recording id of the latest voice message; both result callbacks of sendCommentTask reset it
     * to "".
     */
    private String lastVoiceId = "";
    /**
     * Recording length as the recorder reports it; ClassCircleHelper.getStringTimeLength formats
     * it for the request, and the result is parsed back to int for the local comment.
     */
    private long lastVoiceTimeLength = 0;
    /**
     * A non-empty value puts sendComment into voice mode, where any typed text is ignored.
     */
    private String lastVoicePath = ""; // 录音文件上传后的url路径
    /**
     * Empty means a top-level comment. Tapping another user's comment sets both reply fields;
     * btnComments and a successful send clear them.
     */
    private String replyUserId = "";
    private String replyName = "";
    /**
     * Reports send clicks, finished recordings and recording starts back through the three
     * listeners given in initInputBox.
     */
    private InputBoxModel inputBoxModel;

    /**
     * Opened in onCreate for the logged-in user id; it holds the per-option "isOnClick" vote
     * flags, while drafts go through getNoticeDB().
     */
    private NoticeDB noticeDB;
    
    //vote
    private int voteUserNum;// 投票总人数，由服务器端返回
    private List<MyVoteList> voteList = new ArrayList<MyVoteList>();

    /**
     * The vote adapter writes the updated vote back to local storage through modifyShareDataBatch.
     */
    private final GroupShareDaoAdapter groupShareDao = DBManager.getGroupShareDaoAdapter();

    /**
     * Assigned from resultShare.getCommentList() when the detail loads; sendCommentTask appends to
     * it and stores it back with setCommentList, and deleteComment removes from it.
     */
    private List<GroupComment> comList = new ArrayList<GroupComment>();

    // 收藏
    private CollectShareDao collectShareDao = DBManager.getCollectShareDao();
    /**
     * Created on the UI thread; used to delay video start by 200 ms and to post the
     * scroll-to-bottom after a new comment.
     */
    private final Handler handler = new Handler();

    /**
     * Starts as an empty GroupShare so the praise adapter and the lifecycle methods have an object
     * before the detail request returns; the success callback replaces it with the fetched post.
     */
    private GroupShare resultShare = new GroupShare();
    
    /**
     * Id of the comment being replied to; it keys the reply draft in onPause, in the scroll touch
     * handler and after a successful send.
     */
    private String curCommentId;
    /**
     * 0 while commenting on the post, 1 while replying to a comment; it picks the draft key prefix
     * and whether topId or curCommentId is used.
     */
    private int commentType = 0;
    /**
     * Together with lastTopId this marks the draft currently open in the input box; after any mode
     * switch at most one of the two is non-null, so the text is saved only under the target being
     * left.
     */
    private String lastCommentId;
    private String lastTopId;
    
    /**
     * Side length in pixels of each praise avatar cell built by PraiseAdapter.
     */
    private int px68; // 图标
    /**
     * Two dp in pixels; initClassCircleInput uses it as the emoticon button's left and right
     * margins.
     */
    private int dp2;

    /**
     * The title's back action hides the action popup, hides the input bar and closes the keyboard
     * if the bar was open, then finishes the activity.
     */
    @Override
    protected TitleBarWraper initTitle() {
        return new BaseTitle2Activity.TitleBarWraper("详情",
                new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (commentsLayout.getVisibility() == View.VISIBLE) {
                            commentsLayout.setVisibility(View.GONE);
                        }
                        if (inputBoxLayout.getVisibility() == View.VISIBLE) {
                            inputBoxLayout.setVisibility(View.GONE);
                            setSoftInputStatus(content, false);
                        }
                        ClassDetailActivity.this.finish();
                    }
                });

    }

    /**
     * Order matters here: the content view is set before any injected view is touched, the praise
     * grid gets its adapter before the detail arrives, and requestDetail runs only after all
     * listeners are in place.
     */
    @SuppressLint("InflateParams")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_share_detail, null);
        setContentView(view);
        // Clears the background of the whole view hierarchy's root, not only of the inflated
        // layout.
        rootLayout.getRootView().setBackgroundColor(getResources().getColor(R.color.color_transparent));

        mediaPlayerModel = new MediaPlayerModel(this);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        topId = intent.getStringExtra("topId");

        // px10 spaces the praise grid horizontally and vertically; px68 and dp2 are kept in fields
        // for later layout work.
        int px10 = DisplayUtils.getRealPx(this, 10);
        px68 = DisplayUtils.getRealPx(this, 68);
        dp2 = (int) DisplayUtils.getPxByDp(this, 2.0F);

        // The adapter starts with the placeholder post's praise list; showPraiseList later swaps
        // in the real list through refresh.
        praiseAdapter = new PraiseAdapter(this, resultShare.getPraiseList());
        praiseListGrid.setHorizontalSpacing(px10);
        praiseListGrid.setVerticalSpacing(px10);
        praiseListGrid.setAdapter(praiseAdapter);

        initInputBox(rootLayout);
        // When a remark name changes, the author name and every comment whose author or reply
        // target matches the changed id get the new name, and the comment list is redrawn only if
        // at least one comment changed.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String targetId, String newRemarkName) {
                if (targetId.equals(resultShare.getUserId())) {
                    resultShare.setRealName(newRemarkName);
                    realNameView.setText(resultShare.getRealName());
                }
                List<GroupComment> commentList = resultShare.getCommentList();
                if (!Validators.isEmpty(commentList)) {
                    boolean isChange = false;
                    for (GroupComment comment : commentList) {
                        if (targetId.equals(comment.getUserId())) {
                            comment.setCommentRemarkName(newRemarkName);
                            isChange = true;
                        }
                        if (targetId.equals(comment.getReplyUserId())) {
                            comment.setReplyRemarkName(newRemarkName);
                            isChange = true;
                        }
                    }
                    if (isChange) {
                        shareDetailCommentListAdapter.notifyDataSetChanged(commentList);
                    }
                }

            }
        });

        // Scoped to the logged-in user id, so vote flags stored here are kept per account.
        noticeDB = new NoticeDB(this, getLoginedUser().getUserId());

        initWidgits();
        initShareDetail();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initInputBox(RelativeLayout view) {
        // Registering a listener makes r3 clickable, so taps on it are consumed by r3 even though
        // the handler does nothing.
        r3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
        
        // Send clicks go to sendComment; a finished recording is uploaded first; the start of a
        // recording stops any voice message that is playing.
        inputBoxModel = new InputBoxModel(ClassDetailActivity.this, mediaPlayerModel.getMediaPlayer(), view, inputBoxLayout, new InputBoxModel.OnSendBtnClickListener() {
            @Override
            public void OnSendBtnClick() {
                sendComment();
            }
        }, new InputBoxModel.OnVoiceRecorderSuccessListener() {
            @Override
            public void onVoiceRecorderSuccess(String voiceId, long voiceTimeLength, String voicePath) {
                // Keeps the recording and clears lastVoicePath; each upload's success callback
                // sets the uploaded path and calls sendComment again, which then sends a voice
                // comment.
                lastVoiceId = voiceId;
                lastVoiceTimeLength = voiceTimeLength;
                lastVoicePath = "";
                
                // The "enable" state in getNoticeDB() selects the cloud upload task; otherwise the
                // file goes to the site's uploadSound endpoint.
                if(getNoticeDB().getNoticeState("enable")){
                    uploadVoice2Upy(voiceId);
                }else{
                    uploadVoice2Wp(voiceId);
                }
            }
        }, new InputBoxModel.OnVoiceRecorderStartListener() {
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
        // Coming back to a video post puts the player back into its poster state: background and
        // play button shown, the video surface hidden until play is pressed again.
        if (resultShare != null && resultShare.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            videoPlayerView.setBackgroundVisible(View.VISIBLE);
            videoPlayerView.setPlayBtnVisible(View.VISIBLE);
            videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 按钮监听列表
     */
    private void initWidgits() {
        // Toggles the praise/comment popup; INVISIBLE rather than GONE keeps its space in the
        // layout.
        operateLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int visibility = commentsLayout.getVisibility();
                if (visibility == View.VISIBLE) {
                    commentsLayout.setVisibility(View.INVISIBLE);
                } else {
                    commentsLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        btnPraise.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a network the praise request is not sent and only a toast is shown.
                if (!ContextUtils.hasNetwork(ClassDetailActivity.this)) {
                    ToastUtils.displayTextShort(ClassDetailActivity.this, "请先连接Wifi或蜂窝网络");
                    return;
                }
                praiseTask();
            }
        });

        // Switches the input box to a top-level comment on the post, focusing the text field and
        // opening the keyboard.
        btnComments.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                content.setFocusableInTouchMode(true);
                content.requestFocus();
                setSoftInputStatus(content, true);
                commentsLayout.setVisibility(View.INVISIBLE);

                inputBoxLayout.setVisibility(View.VISIBLE);
                // While the emoji panel or voice mode is showing, the matching button is clicked
                // through its own handler, with emoticonBtn's tag set to false first, instead of
                // changing those views directly here.
                if (faceLayout.getVisibility() == View.VISIBLE) {
                    emoticonBtn.setTag(false);
                    emoticonBtn.performClick();
                }
                if (toTextBtn.getVisibility() == View.VISIBLE) {
                    toTextBtn.performClick();
                }
                pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_comment));
                replyUserId = "";
                replyName = "";
                content.setHint("");
                // 不同模块移动缓存
                commentType = 0;
                insertCacheBySp(lastTopId, commentType, content.getText().toString().trim());// 保存上一级评论缓存
                insertCacheBySp(lastCommentId, 1, content.getText().toString().trim());// 保存上一级回复缓存
                lastCommentId = null;
                lastTopId = topId;
                String cache = findCacheBySp(topId, commentType);
                content.setText(cache);
                // Places the cursor after the restored draft text.
                content.setSelection(cache.length());
            }
        });

        // Touching the scroll area hides the popup, resets the input box and saves the current
        // text as the draft of the current target; returning false lets the ScrollView still
        // scroll.
        shareDetailScroll.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (commentsLayout.getVisibility() == View.VISIBLE) {
                    commentsLayout.setVisibility(View.INVISIBLE);
                }
                initClassCircleInput();
                switch (commentType) {
                case 0:
                    insertCacheBySp(topId, commentType, content.getText().toString().trim());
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
     * 点赞任务
     */
    private void praiseTask() {
        // Praise toggles on the server; the success callback mirrors the change locally instead of
        // reloading the detail.
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                commentsLayout.setVisibility(View.INVISIBLE);
                // The label decides the direction: showPraiseList sets it to "赞" when the user is
                // not in the praise list, so success adds a praise, and to "取消" otherwise, so
                // success removes it.
                boolean isPraise = "赞".equals(praiseText.getText());
                List<GroupSharePraise> praiseList = resultShare.getPraiseList();
                // A null list is replaced so the first praise on a post can still be added.
                if (praiseList == null) {
                    praiseList = new ArrayList<GroupSharePraise>();
                }
                if (isPraise) {// 赞
                    GroupSharePraise myPraise = new GroupSharePraise();
                    myPraise.setUserId(getLoginedUser().getUserId());
                    myPraise.setRealName(getLoginedUser().getNickName());
                    myPraise.setRemakName(getLoginedUser().getNickName());
                    // The user's sequence string must parse as a decimal int, otherwise parseInt
                    // throws inside this callback.
                    myPraise.setSequence(Integer.parseInt(getLoginedUser().getSequence()));
                    myPraise.setCreationTime(new Date().getTime());
                    myPraise.setHeadIconUrl(getLoginedUser().getHeadIcon());
                    myPraise.setGroupId(resultShare.getGroupId());
                    myPraise.setTopId(resultShare.getId());
                    // Inserted at index 0 so the user's avatar appears first in the praise grid.
                    praiseList.add(0, myPraise);
                } else {// 取消赞
                    for (GroupSharePraise praise : praiseList) {
                        if (getLoginedUser().getUserId().equals(praise.getUserId())) {
                            // Breaking right after remove matters: continuing a for-each loop over
                            // a list such as ArrayList after removing from it throws
                            // ConcurrentModificationException.
                            praiseList.remove(praise);
                            break;
                        }
                    }

                }

                // The list is written back, the grid and label are redrawn, the cached share's
                // praise list is updated and other screens are told the share changed.
                resultShare.setPraiseList(praiseList);
                showPraiseList();

                // 只刷新点赞功能
                GroupShareModel.modifySharePraiseList(resultShare.getId(), getLoginedUser().getUserId(), resultShare.getType(), praiseList);
                sendUpdateBroadcast(resultShare.getId());// 更新类圈界面
            }

        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(ClassDetailActivity.this, "发送失败：" + result.getMessage());
            }
        });

        // Parses the praise response with JsonEntityUtils before either callback runs.
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getClassAddPraise(jsonObject);
            }
        });

        // Each request here is built the same way: the user's ticket, the full endpoint URL and a
        // form map, passed to execute in that order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/praise.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("topId", topId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("groupId", groupId);
        // The post author's id goes with the praise alongside the post, group and current user
        // ids.
        paramsMap.put("shareUserId", resultShare.getUserId());
        Params param3 = new Params(paramsMap);

        task.execute(param1, param2, param3);
    }

    /**
     * The loading dialog is shown before the request starts and is dismissed in either callback.
     */
    private void initShareDetail() {
        newProgressDialog = new NewProgressDialog(this, "正在加载，请稍后");
        newProgressDialog.show();
        requestDetail();
    }
    
    /**
     * httpTask获取对应类圈帖子的全部信息
     */
    private void requestDetail() {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // From here on resultShare is the fetched post, so the render methods and later
                // actions work on it.
                resultShare = (GroupShare) result.getObject();
                // Display names are resolved before anything is drawn, so the header, praise grid
                // and comments show remark names.
                initClassDetail(resultShare);
                shareDetailShow(resultShare);
                showPraiseList();
                comList = resultShare.getCommentList();

                // Each row click on a comment either offers deletion for the user's own comment or
                // switches the input box to a reply to that comment.
                shareDetailCommentListAdapter = new ShareDetailCommentListAdapter(ClassDetailActivity.this, comList, getLoginedUser().getUserId(), mediaPlayerModel, videoPlayerView, new ShareDetailCommentListItem.OnItemClickCallback() {
                    @Override
                    public void onItemClick(final GroupComment comment) {
                    	if (commentsLayout.getVisibility() == View.VISIBLE) {
	                         commentsLayout.setVisibility(View.INVISIBLE);
	                    }
                        // For the user's own comment the reply target is cleared and a delete
                        // confirmation is shown; confirming deletes with the COMMENT share type.
                        if (getLoginedUser().getUserId().equals(comment.getUserId())) {
                            replyUserId = "";
                            replyName = "";
                            DelDialogUtils.show(ClassDetailActivity.this, "删除", new DelDialogUtils.OkOnclickListner() {
                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    deleteComment(comment.getId(), ShareTypeEnum.COMMENT.getValue() + "", comment);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            content.setFocusableInTouchMode(true);
                            content.requestFocus();
                            setSoftInputStatus(content, true);

                            inputBoxLayout.setVisibility(View.VISIBLE);
                            if (faceLayout.getVisibility() == View.VISIBLE) {
                                emoticonBtn.setTag(false);
                                emoticonBtn.performClick();
                            }
                            if (toTextBtn.getVisibility() == View.VISIBLE) {
                                toTextBtn.performClick();
                            }
                            replyUserId = comment.getUserId();
                            replyName = comment.getRealName();
                            // The hint shows the remark name, while replyName keeps the real name
                            // that is sent to the server.
                            content.setHint("回复" + comment.getCommentRemarkName() + ":");
                            pressSpeakBtn.setText(getResources().getString(R.string.an_zhu_reply));
                            // Reply-mode draft swap, the mirror of btnComments: the current text
                            // is saved under the previous target, lastTopId is cleared and the
                            // draft stored under "reply_" plus this comment's id is loaded.
                            commentType = 1;
                            insertCacheBySp(lastCommentId, commentType, content.getText().toString().trim());//保存上一级回复缓存
                    		insertCacheBySp(lastTopId , 0, content.getText().toString().trim());// 保存上一级评论缓存
                            lastTopId = null;
                            lastCommentId = comment.getId();
                            curCommentId = comment.getId();
                            String cache = findCacheBySp(comment.getId(), commentType);
                            content.setText(cache);
                            content.setSelection(cache.length());
                        }
                    }
                });
                commentListView.setAdapter(shareDetailCommentListAdapter);

                // A voice bar is shown only when the post has sounds and is not a video; video
                // posts keep the video address in the same sounds field.
                if (!Validators.isEmpty(resultShare.getSounds()) && resultShare.getShareType() != ShareTypeEnum.VIDEO.getValue()) {
                    OnLongClickListener clickListener = null;
                    // Someone other than the author gets an anonymous-report dialog on long press;
                    // for the author the listener only returns false.
                    if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                        clickListener = new OnLongClickListener() {
                            @SuppressWarnings("unused")
                            @Override
                            public boolean onLongClick(View v) {
                                if (v instanceof TextView) {
                                    v.setTag(false);
                                }
                                MultiSelDialog multiSelDialog = new MultiSelDialog(ClassDetailActivity.this);
                                multiSelDialog.setItems(new String[] { "匿名举报" }, new MultiSelDialog.OnClickListener() {
                                    @Override
                                    public void onClick(MultiSelDialog dialog, int which, String text) {
                                        if ("匿名举报".equals(text)) {
                                            ForbiddenWordsModel.getInstance().showAnonymousReport(ClassDetailActivity.this, resultShare.getId());
                                        }
                                    }
                                });
                                multiSelDialog.show();
                                return false;
                            }
                        };
                    } else {
                        clickListener = new OnLongClickListener() {
                            @SuppressWarnings("unused")
                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        };
                    }

                    voiceLayout.setVisibility(View.VISIBLE);
                    // timeLength is in seconds and getTimeLength takes milliseconds: 15 becomes
                    // 15000.
                    voiceLength.setText(ClassCircleHelper.getTimeLength(resultShare.getTimeLength() * 1000L));
                    voiceLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap hands the sounds URL and the play button to
                            // mediaPlayerModel.playVoiceByUrl.
                            mediaPlayerModel.playVoiceByUrl(ClassDetailActivity.this, resultShare.getSounds(), voicePlayBtn);
                        }
                    });
                    voiceLayout.setOnLongClickListener(clickListener);
                }
                // After rendering, the view returns to the top of the post and the loading dialog
                // is closed.
                shareDetailScroll.smoothScrollTo(0, 0);
                if (newProgressDialog != null) {
                    newProgressDialog.dismiss();
                }

            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure the post content is replaced by the empty-result text; a toast
                // appears only when the server sent a message.
                shareDetailScroll.setVisibility(View.GONE);
                noMsgResult.setVisibility(View.VISIBLE);
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(ClassDetailActivity.this, result.getMessage());
                }
                if (newProgressDialog != null) {
                    newProgressDialog.dismiss();
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getShareDetail(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getShareContentById.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // ownerType carries the numeric value of the logged-in user's type.
        paramsMap.put("id", topId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("ownerType", getLoginedUser().getUserType().getValue() + "");

        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * shareId here is the comment's own id; the same removal endpoint takes shareType to tell what
     * kind of item is removed.
     */
    private void deleteComment(final String shareId, String shareType, final GroupComment comment) {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // Removes the comment locally, saves the shortened list in the cached share and
                // redraws the comment list.
                comList.remove(comment);
                GroupShareModel.addShareCommentList(resultShare.getId(), getLoginedUser().getUserId(), resultShare.getType(), comList);
                shareDetailCommentListAdapter.notifyDataSetChanged(comList);
                // With praises present the section stays and the divider and list show only while
                // comments remain; with no praises the divider is hidden and the whole section
                // shows only while comments remain.
                if (!Validators.isEmpty(resultShare.getPraiseList())) {
                    commentLayout.setVisibility(View.VISIBLE);
                    if (!Validators.isEmpty(comList)) {
                        commentLineView.setVisibility(View.VISIBLE);
                        commentListLayout.setVisibility(View.VISIBLE);
                    } else {
                        commentLineView.setVisibility(View.GONE);
                        commentListLayout.setVisibility(View.GONE);
                    }
                } else {
                    commentLineView.setVisibility(View.GONE);
                    if (!Validators.isEmpty(comList)) {
                        commentLayout.setVisibility(View.VISIBLE);
                        commentListLayout.setVisibility(View.VISIBLE);
                    } else {
                        commentLayout.setVisibility(View.GONE);
                        commentListLayout.setVisibility(View.GONE);
                    }
                }
                sendUpdateBroadcast(resultShare.getId());//更新类圈界面
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(ClassDetailActivity.this, "请求失败，请重试");
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/removeGroupShare.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("id", shareId);
        paramsMap.put("shareType", shareType);
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * RemarkNameUtil.getShowName gets the logged-in user id, the target user id and a fallback
     * name; it is applied to the author, to every praiser and to each comment's author and reply
     * target.
     */
    private void initClassDetail(GroupShare share) {
        share.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), share.getUserId(), share.getRealName()));
        List<GroupSharePraise> praiseList = share.getPraiseList();
        if (!Validators.isEmpty(praiseList)) {
            for (GroupSharePraise praise : praiseList) {
                praise.setRemakName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), praise.getUserId(), praise.getRealName()));
            }
        }
        List<GroupComment> commentList = share.getCommentList();
        if (!Validators.isEmpty(commentList)) {
            for (GroupComment comment : commentList) {
                String realName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getUserId(), comment.getRealName());
                comment.setCommentRemarkName(realName);
                String replyName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getReplyUserId(), comment.getReplyName());
                comment.setReplyRemarkName(replyName);
            }
        }
    }

    /**
     * 帖子主体部分
     * 
     * @param share
     */
    private void shareDetailShow(final GroupShare share) {
        // 图标和昵称
        operateLayout.setVisibility(View.VISIBLE);
        // An empty avatar URL falls back to the bundled default avatar.
        if (Validators.isEmpty(share.getHeadIconUrl())) {
            headPortraitView.setImageResource(R.drawable.avatar_default_80);
        } else {
            BitmapUtils.loadImg4Url(ClassDetailActivity.this, headPortraitView, share.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        }

        // Avatar and name both open UserInfoActivity with an EtohUser holding the author's id and
        // name; FLAG_ACTIVITY_NO_USER_ACTION stops onUserLeaveHint from being called on this
        // activity.
        headPortraitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EtohUser user = new EtohUser();
                user.setUserId(share.getUserId());
                user.setName(share.getRealName());
                Intent intent = new Intent();
                intent.setClass(ClassDetailActivity.this, UserInfoActivity.class);
                intent.putExtra("userinfo", user);

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        realNameView.setText(share.getRealName());
        realNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                EtohUser user = new EtohUser();
                user.setUserId(share.getUserId());
                user.setName(share.getRealName());
                Intent intent = new Intent();
                intent.setClass(ClassDetailActivity.this, UserInfoActivity.class);
                intent.putExtra("userinfo", user);

                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });

        // 分享来源
        if (Validators.isEmpty(resultShare.getShareSource())) {
            shareSource.setVisibility(View.GONE);
        } else {
            shareSource.setVisibility(View.VISIBLE);
            shareSource.setText(resultShare.getShareSource());
        }

        // creationTime must be non-null, since it is unboxed with longValue.
        timeView.setText(DateUtils.getClassDateString(share.getCreationTime().longValue()));// 发帖时间
        // Dispatch by share type: TEW, SHARE and NOTICE show text and pictures, then documents,
        // web links, videos and votes, with any other value shown as an unknown-type tip.
        if (ShareTypeEnum.TEW.getValue() == share.getShareType() || share.getShareType() == ShareTypeEnum.SHARE.getValue() || share.getShareType() == ShareTypeEnum.NOTICE.getValue()) {
            // 文字和图片
            initShare();
        } else if (share.getShareType() == ShareTypeEnum.DOC.getValue()) {
            // 文件
            initDoc();
        } else if (share.getShareType() == ShareTypeEnum.WEB.getValue()) {
            // 分享
            initSubShare();
        } else if (share.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            // 视频
            initVideoShare();
        } else if (share.getShareType() == ShareTypeEnum.VOTE.getValue()) {
            initVote();
        } else {
            // 未知类型
            initUnknowType();
        }
    }

    /**
     * Text and pictures; text is rendered through TextViewHtmlUtil and gets a long-press menu.
     */
    private void initShare() {
        if (!Validators.isEmpty(resultShare.getWords())) {
            contentTextView.setVisibility(View.VISIBLE);
            TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
            // Users other than the author also get the anonymous-report entry; the trailing mode
            // number and argument are passed to ClassCircleHelper as given.
            if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制", "匿名举报" }, 1, null);
            } else {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制" }, 1, null);
            }

        }
        // commons-lang split returns null for a null string and treats adjacent commas as one
        // separator, so "a,,b" yields two paths.
        String[] imagePath = StringUtils.split(resultShare.getPics(), ",");
        if (!Validators.isEmpty(imagePath)) {
            if (imagePath.length == 1) {
                // 显示单张图片
                singleImageView.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);
                singleImageView.setImageMode(1, resultShare.getPicsTip());
                final String imagePathMiddle = ImageUtils.getImageForType(imagePath[0], "m");
                // Paths without "http" open the viewer with mode 3, others with mode 2; both load
                // the same middle-size image.
                if (imagePath[0].indexOf("http") == -1) {
                    BitmapUtils.loadImg4Url(ClassDetailActivity.this, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
                    singleImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ActivityHelper.gotoViewImageActivity(ClassDetailActivity.this, 3, 0, imagePathMiddle);
                        }
                    });
                } else {
                    BitmapUtils.loadImg4Url(ClassDetailActivity.this, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
                    singleImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            ActivityHelper.gotoViewImageActivity(ClassDetailActivity.this, 2, 0, imagePathMiddle);
                        }
                    });
                }

                if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                    ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, singleImageView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "匿名举报" }, 2, imagePathMiddle);
                } else {
                    ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, singleImageView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏" }, 2, imagePathMiddle);
                }

            } else {
                // 显示多张图片
                singleImageView.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);
                shareDetailImageDridAdapter = new ShareDetailImageDridAdapter(this, imagePath, resultShare, getLoginedUser().getUserId());
                imageGridView.setAdapter(shareDetailImageDridAdapter);
                // Grid size example with classShareImages at 100 px: four pictures give 2 columns
                // of 210×210 px, any other count of two or more gives 3 columns of 315×315 px.
                int singleImagePx = (int) getResources().getDimension(R.dimen.classShareImages);// 图片宽度
                if (imagePath.length == 4) {
                    imageGridView.setNumColumns(2);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
                    params.width = singleImagePx * 2 + 10;
                    params.height = singleImagePx * 2 + 10;
                    imageGridView.setLayoutParams(params);
                } else {
                    imageGridView.setNumColumns(3);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageGridView.getLayoutParams();
                    params.width = singleImagePx * 3 + 15;
                    params.height = singleImagePx * 3 + 15;
                    imageGridView.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Video posts: pics holds the thumbnail and sounds the video address.
     */
    public void initVideoShare() {
        // Returns early when the activity is already finishing, since this runs from the detail
        // request's callback.
        if (isFinishing()) {
            return;
        }
        if (!Validators.isEmpty(resultShare.getWords())) {
            contentTextView.setVisibility(View.VISIBLE);
            TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
            if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制", "匿名举报" }, 1, null);
            } else {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制" }, 1, null);
            }
        }
        if (!Validators.isEmpty(resultShare.getSounds())) {
            videoPlayerView.setVisibility(View.VISIBLE);
            videoPlayerView.setPlayBtnVisible(View.VISIBLE);
            videoPlayerView.setBackgroundVisible(View.VISIBLE);
            videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
            videoPlayerView.setVideoPath(resultShare.getPics(), resultShare.getSounds());
            videoPlayerView.getPlayBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Play pauses any voice message, hides the play button and waits 200 ms on the
                    // handler before playVideo.
                    if (mediaPlayerModel != null) {
                        mediaPlayerModel.pause();
                    }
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
            videoPlayerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the player acts as the play button while it is visible; otherwise,
                    // unless the progress bar shows loading, it stops playback and opens
                    // FullScreenActivity with the video, thumbnail, collect object and post.
                    if (videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE) {
                        videoPlayerView.getPlayBtn().performClick();
                    } else if (videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE) {
                        videoPlayerView.stopVideo();
                        Intent intent = new Intent(ClassDetailActivity.this, FullScreenActivity.class);
                        intent.putExtra("videoPath", resultShare.getSounds());
                        intent.putExtra("videoThumbnailPath", resultShare.getPics());
                        intent.putExtra("collectShare", ClassCircleHelper.getCollectFullVideoObj(getLoginedUser(), resultShare, 5, ""));
                        intent.putExtra("from", 0);
                        intent.putExtra("groupShare", resultShare);
                        startActivity(intent);
                    }
                }
            });
            // The player gets a fixed size of 430×310 units converted through
            // DisplayUtils.getRealPx.
            RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
            videoLp.width = (int) DisplayUtils.getRealPx(430.0F);
            videoLp.height = (int) DisplayUtils.getRealPx(310.0F);
            videoPlayerView.setLayoutParams(videoLp);
            if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, videoPlayerView, getLoginedUser(), resultShare, collectShareDao, new String[] { "保存", "收藏", "匿名举报" }, 5, null);
            } else {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, videoPlayerView, getLoginedUser(), resultShare, collectShareDao, new String[] { "保存", "收藏" }, 5, null);
            }
        } else {
            videoPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * 未知解析方式处理
     */
    private void initUnknowType() {
        // Tip text and link come from UnknowShareTypeModel for the share type; with no link the
        // tip has no click listener.
        String text = UnknowShareTypeModel.getUnknowTypeTip(resultShare.getShareType());
        final String url = UnknowShareTypeModel.getUnknowTypeUrl(resultShare.getShareType());
        unknowTip.setVisibility(View.VISIBLE);
        unknowTip.setText(text);
        if (url == null) {
            unknowTip.setOnClickListener(null);
        } else {
            unknowTip.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    CommonWebViewActivity.showWebViewPageByUrl(ClassDetailActivity.this, url);
                }
            });
        }
    }

    /**
     * Vote posts show either a list of selectable options or progress bars with current results.
     */
    @SuppressWarnings("deprecation")
    private void initVote() {
        if (!Validators.isEmpty(resultShare.getWords())) {
            contentTextView.setVisibility(View.VISIBLE);
            // Vote state 2 prefixes the text with the expired marker.
            if (resultShare.getVote().getState() == 2) {
                TextViewHtmlUtil.setTextFinalVersionVote(ClassDetailActivity.this, contentTextView, "[投票已过期]" + resultShare.getWords(), true);
            } else {
                TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
            }
            if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制", "匿名举报" }, 1, null);
            } else {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制" }, 1, null);
            }
        }
        if (resultShare.getVote() != null) {
            voteOptionListView.setDivider(null);
            List<VoteProgress> voteSelects = resultShare.getVote().getOptionList();
            // Both the option list and the bars are built; only their visibility decides which one
            // the user sees.
            VoteSelectAdpater selectAdpater = new VoteSelectAdpater(voteSelects, resultShare);
            voteOptionListView.setAdapter(selectAdpater);

            addLinerlayout(voteSelects, resultShare);
            if (!Validators.isEmpty(resultShare.getVote().getOptionList())) {
                LogUtils.debug("TAG", "当前登录人：" + getLoginedUser().getUserType() + "  state:" + resultShare.getVote().getState() + "  checkSeq:" + resultShare.getVote().getCheckOptionSeq() + "  enable:"
                        + resultShare.getVote().getVoteEnable());
                // Options are selectable only for a parent while the vote is in state 1, voting is
                // enabled and checkOptionSeq is "0", meaning no option is recorded yet; otherwise
                // the bars are shown.
                if (getLoginedUser().getUserType().getValue() == UserType.PARENT.getValue() && resultShare.getVote().getState() == 1 && resultShare.getVote().getVoteEnable()
                        && resultShare.getVote().getCheckOptionSeq().equals("0")) {// 判断是否已经投票
                    voteOptionListView.setVisibility(View.VISIBLE);
                    // Each pass sets both visibilities, so the flag of the last option in the list
                    // decides which view is left visible.
                    for (int i = 0; i < voteSelects.size(); i++) {
                        if (!noticeDB.getBooleanValue("isOnClick" + String.valueOf(voteSelects.get(i)))) {
                            voteProgressBarListView.setVisibility(View.GONE);
                            voteOptionListView.setVisibility(View.VISIBLE);
                        } else {
                            voteProgressBarListView.setVisibility(View.VISIBLE);
                            voteOptionListView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    voteProgressBarListView.setVisibility(View.VISIBLE);
                    voteOptionListView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Document posts: text, then either a removed-document tip or a file card.
     */
    private void initDoc() {
        docLayout.setVisibility(View.VISIBLE);
        if (!Validators.isEmpty(resultShare.getWords())) {
            contentTextView.setVisibility(View.VISIBLE);
            TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
            if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制", "匿名举报" }, 1, null);
            } else {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制" }, 1, null);
            }
        }

        // An empty docId shows the deletion tip; only users other than the author get a long-press
        // report menu there.
        if (StringUtils.isEmpty(resultShare.getDocId())) {
            docLayout.showDelTip();
            if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, docLayout, getLoginedUser(), resultShare, collectShareDao, new String[] { "匿名举报" }, 6, null);
            } else {
                docLayout.setOnLongClickListener(null);
            }
        } else {
            // Tapping opens the document with its name, path and type; long press collects it for
            // users other than the author, and for the author just removes the listener. Returning
            // false leaves the long press unconsumed.
            docLayout.showDoc(DocumentTypeEnums.getTypeImage(resultShare.getDocType()), resultShare.getDocName(), resultShare.getDocSize(), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDocument(ClassDetailActivity.this, resultShare.getDocName(), resultShare.getDocPath(), resultShare.getDocType());
                }
            }, new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!getLoginedUser().getUserId().equals(resultShare.getUserId())) {
                        collectDocument(resultShare.getDocId(), ReportSourceEnum.BJQ, resultShare.getId());
                    } else {
                        // 作者不允许收藏
                        docLayout.setOnLongClickListener(null);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * 分享初始化
     */
    private void initSubShare() {
        // Link posts reuse docLayout to show a title and picture card.
        docLayout.setVisibility(View.VISIBLE);
        if (!Validators.isEmpty(resultShare.getWords())) {
            contentTextView.setVisibility(View.VISIBLE);
            TextViewHtmlUtil.setTextFinalVersion(ClassDetailActivity.this, contentTextView, resultShare.getWords(), true);
            if (!resultShare.getUserId().equals(getLoginedUser().getUserId())) {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制", "匿名举报" }, 1, null);
            } else {
                ClassCircleHelper.showDialogForLongPressed(ClassDetailActivity.this, contentTextView, getLoginedUser(), resultShare, collectShareDao, new String[] { "收藏", "复制" }, 1, null);
            }
        }
        // When the square picture equals this fixed address it is cleared, so showSubShare gets an
        // empty picture string.
        if ("http://files.example/mnt/sdcard/jalvilio/share_icon.png".equals(resultShare.getSquarePic())) {
            resultShare.setSquarePic("");
        }
        docLayout.showSubShare(resultShare.getTitle(), resultShare.getSquarePic(), new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With a publicId the web view opens in public mode with title and summary (both
                // trimmed), image, source and link; without one it opens the link URL directly.
                if (!Validators.isEmpty(resultShare.getPublicId())) {
                	Intent intent = new Intent(ClassDetailActivity.this, CommonWebViewActivity.class);
                	intent.putExtra("isPublic", true);
                	intent.putExtra("publicId", resultShare.getPublicId());
					intent.putExtra("shareTitle", resultShare.getTitle().trim());
					intent.putExtra("shareSummary", resultShare.getRemark().trim());
					intent.putExtra("shareImagUrl", resultShare.getSquarePic());
					intent.putExtra("shareSource", resultShare.getShareSource());
					intent.putExtra("content.url", resultShare.getLinkUrl());
                	ClassDetailActivity.this.startActivity(intent);
                } else {
                	CommonWebViewActivity.showWebViewPageByUrl(ClassDetailActivity.this, resultShare.getLinkUrl());
                }
            }
        });
    }

    /**
     * 显示帖子更多信息（即点赞和评论）
     */
    private void showPraiseList() {
        // Rebinds the praise grid, shows or hides the praise, divider and comment areas, and sets
        // the praise label.
        List<GroupSharePraise> praiseList = resultShare.getPraiseList();
        praiseAdapter.refresh(praiseList);

        // The whole praise and comment area is hidden only when both lists are empty.
        if (Validators.isEmpty(praiseList) && Validators.isEmpty(resultShare.getCommentList())) {
            commentLayout.setVisibility(View.GONE);
        } else {
            commentLayout.setVisibility(View.VISIBLE);
        }

        boolean isPraise = false;
        if (!Validators.isEmpty(praiseList)) {
            praiseLayout.setVisibility(View.VISIBLE);
            if (!Validators.isEmpty(resultShare.getCommentList())) {
                commentLineView.setVisibility(View.VISIBLE);
                commentListLayout.setVisibility(View.VISIBLE);
            } else {
                commentLineView.setVisibility(View.GONE);
                commentListLayout.setVisibility(View.GONE);
            }
            // The label becomes "取消" when the logged-in user appears anywhere in the praise list,
            // else "赞"; praiseTask reads this label.
            for (GroupSharePraise praise : praiseList) {
                if (getLoginedUser().getUserId().equals(praise.getUserId())) {
                    isPraise = true;
                }
            }

        } else {
            praiseLayout.setVisibility(View.GONE);
            commentLineView.setVisibility(View.GONE);
            if (!Validators.isEmpty(resultShare.getCommentList())) {
                commentListLayout.setVisibility(View.VISIBLE);
            } else {
                commentListLayout.setVisibility(View.GONE);
            }
        }
        if (isPraise) {
            praiseText.setText("取消");
        } else {
            praiseText.setText("赞");
        }

    }

    /**
     * Called by the send button and again after a voice upload succeeds.
     */
    private void sendComment() {
        if (!ContextUtils.hasNetwork(this)) {
            ToastUtils.displayTextShort(this, "请先连接Wifi或蜂窝网络");
            return;
        }
        // With an uploaded voice path the typed text is ignored and conStr stays "".
        conStr = "";
        if (Validators.isEmpty(lastVoicePath)) {
            conStr = content.getEditableText().toString().trim();
        }
        int shareType = ShareTypeEnum.COMMENT.getValue();
        // Rejects a comment with neither text nor voice, and text whose StringUtil.getRealLength
        // exceeds 1000.
        if (Validators.isEmpty(conStr) && Validators.isEmpty(lastVoicePath)) {
            ToastUtils.displayTextShort(this, "亲，写点啥呗");
        } else if (StringUtil.getRealLength(conStr) > 1000) {
            ToastUtils.displayTextShort(this, "文字内容不能超过500个汉字！");
        } else {
            // 发表评论
            if (Validators.isEmpty(lastVoicePath)) {
                sendBtn.setEnabled(false);
            }
            sendCommentTask(lastVoicePath, shareType, ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength));
        }
    }

    /**
     * 发送评论
     * 
     * @param voicePath
     *            语音上传后的路径
     * @param shareType
     * @param timeLength
     */
    private void sendCommentTask(String voicePath, int shareType, final String timeLength) {
        // storeType comes from the "enable" state of a NoticeDB named "upYun": "1" when set, "0"
        // otherwise.
        NoticeDB noticeDB = new NoticeDB(this, "upYun");
        final String s = noticeDB.getNoticeState("enable") ? "1" : "0";
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // After a send the comment list is shown, with the divider only when the post has
                // praises.
                sendBtn.setEnabled(true);
                commentListLayout.setVisibility(View.VISIBLE);
                if (!Validators.isEmpty(resultShare.getPraiseList())) {
                    commentLineView.setVisibility(View.VISIBLE);
                    commentLayout.setVisibility(View.VISIBLE);
                } else {
                    commentLineView.setVisibility(View.GONE);
                    commentLayout.setVisibility(View.VISIBLE);
                }
                setSoftInputStatus(content, false);
                GroupComment comment = new GroupComment();
                // The draft just sent is deleted: the post draft in comment mode, the reply draft
                // in reply mode.
                switch (commentType) {
	            case 0:
	            	deleteCacheBySp(topId, commentType);
	            	break;
	            case 1:
	            	deleteCacheBySp(curCommentId, commentType);
	            	break;
	            }
                
                // The server returns the new comment's id; the other fields are filled from local
                // state before that state is reset below.
                comment.setId((String) result.getObject());
                comment.setTopId(resultShare.getId());
                comment.setUserId(getLoginedUser().getUserId());
                comment.setRealName(getLoginedUser().getNickName());
                comment.setReplyUserId(replyUserId);
                comment.setReplyName(replyName);
                comment.setWords(conStr);
                // sounds stores the local file path built from lastVoiceId; for a text comment
                // (lastVoiceId "") getVoiceFile gives "", so the row shows the words.
                comment.setSounds(FileUtils.getVoiceFile(lastVoiceId));
                comment.setHeadIconUrl(getLoginedUser().getHeadIcon());
                comment.setCreationTime(new Date().getTime());
                comment.setTimeLength(Integer.parseInt(ClassCircleHelper.getStringTimeLength(lastVoiceTimeLength)));
                comment.setCommentRemarkName(getLoginedUser().getNickName());
                // The reply target's display name is resolved the same way as in initClassDetail.
                comment.setReplyRemarkName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), comment.getReplyUserId(), replyName));
                // The new comment is appended, saved in the cached share and shown in the list.
                comList.add(comment);
                resultShare.setCommentList(comList);
                GroupShareModel.addShareCommentList(resultShare.getId(), getLoginedUser().getUserId(), resultShare.getType(), comList);
                shareDetailCommentListAdapter.notifyDataSetChanged(comList);
                // For a voice comment the input field is left untouched.
                if (Validators.isEmpty(lastVoicePath)) {
                    content.setText("");
                }

                initClassCircleInput();

                // Resetting happens only after the comment above has read these fields.
                lastVoiceId = "";
                lastVoicePath = "";
                lastVoiceTimeLength = 0L;
                replyUserId = "";
                replyName = "";
                conStr = "";

                // Posted so the scroll runs after this callback, once the new row can be laid out.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        shareDetailScroll.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });

                sendUpdateBroadcast(resultShare.getId());// 更新类圈界面
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure the voice state is dropped while typed text and the reply target are
                // kept, so text can be sent again as is.
                sendBtn.setEnabled(true);
                lastVoiceId = "";
                lastVoicePath = "";
                lastVoiceTimeLength = 0L;
                ToastUtils.displayTextShort(ClassDetailActivity.this, result.getMessage());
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
        // words and needForbidden are sent only for text, sounds only for voice, and the reply
        // fields only when replying.
        if (!Validators.isEmpty(conStr)) {
            paramsMap.put("words", conStr);
            paramsMap.put("needForbidden", "true");
        }
        if (!Validators.isEmpty(voicePath)) {
            paramsMap.put("sounds", voicePath);
        }
        paramsMap.put("shareType", shareType + "");
        paramsMap.put("topId", topId);
        if (!Validators.isEmpty(replyUserId)) {
            paramsMap.put("replyUserId", replyUserId);
        }
        if (!Validators.isEmpty(replyName)) {
            paramsMap.put("replyName", replyName);
        }
        paramsMap.put("timeLength", timeLength);
        // salt is the current time in milliseconds.
        paramsMap.put("salt",new Date().getTime() + "");
        paramsMap.put("storeType", s);// 1:又拍云
        Params param3 = new Params(paramsMap);

        task.execute(param1, param2, param3);
    }

    /**
     * Multipart upload with the ticket in the query string, userId as a form field and the local
     * voice file as "fileItem".
     */
    private void uploadVoice2Wp(final String fileId) {
        final String userId = getLoginedUser().getUserId();
        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/uploadSound.htm?ticket=" + getLoginedUser().getTicket();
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
                    // The JSON "message" field holds the stored voice path; sendComment then sends
                    // it. A parse error is only logged, so no comment is sent.
                    lastVoicePath = retObj.getString("message");
                    sendComment();
                } catch (Exception e) {
                    LogUtils.error("error.out", e);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                ToastUtils.displayTextShort(ClassDetailActivity.this, "音频上传失败");
            }
        });
    }

    /**
     * Uploads the local voice file to cloud storage, then sends the comment with the returned
     * path.
     */
    private void uploadVoice2Upy(final String fileId) {

        Params params = new Params(FileUtils.getVoiceFile(fileId));
        // Remote path example: fileId "abc" gives "/upload/class/" + DateUtils.getIndexName() +
        // "abc.amr".
        String saveFilePath = "/upload/class/" + DateUtils.getIndexName() + fileId + ".amr";
        CloudUploadTask task = new CloudUploadTask(ClassDetailActivity.this, false, saveFilePath);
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
                ToastUtils.displayTextShort(ClassDetailActivity.this, "音频上传失败");
            }
        });
        task.execute(params);
    }

    /**
     * Broadcasts action "clazz.circle.update" with the changed share id for receivers registered
     * elsewhere.
     */
    private void sendUpdateBroadcast(String shareId) {
        Intent broadcastIntent = new Intent("clazz.circle.update");
        broadcastIntent.putExtra("shareId", shareId);
        sendBroadcast(broadcastIntent);
    }

    /**
     * The back key runs returnBtn's click handler instead of its own logic.
     */
    @Override
    protected void onBackPress() {
        returnBtn.performClick();
    }

    /**
     * Pauses voice and video and saves the current text as a draft of the current target.
     */
    protected void onPause() {
        super.onPause();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.pause();
        }

        if (resultShare.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            videoPlayerView.pauseVideo();
        }
        switch (commentType) {
         case 0:
             insertCacheBySp(topId , commentType, content.getText().toString().trim());  
          	break;
         case 1:
         	 insertCacheBySp(curCommentId , commentType, content.getText().toString().trim());  
         	break;
         }
    }

    /**
     * Resets the input box, closes the keyboard and drops focus before the activity stops.
     */
    protected void onStop() {
        initClassCircleInput();
        setSoftInputStatus(content, false);
        content.clearFocus();
        super.onStop();
    }

    /**
     * Releases the media player and stops any video; resultShare is never null here because it
     * starts as an empty GroupShare.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
        if (resultShare.getShareType() == ShareTypeEnum.VIDEO.getValue()) {
            videoPlayerView.stopVideo();
        }
    }



	/**
	 * Keys look like "comment_42" for post 42 and "reply_c7" for comment c7. An empty id does
	 * nothing, and empty text removes an existing draft instead of storing "".
	 */
	private void insertCacheBySp(String shareId , int commentType, String content) {
        if (!Validators.isEmpty(shareId)) {
    		String key= "";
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
     * Removes the draft for one target; an empty id does nothing.
     */
    private void deleteCacheBySp(String shareId , int commentType) {
        if (!Validators.isEmpty(shareId)) {
    		String key= "";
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
     * Returns "" for an empty id, otherwise whatever getNoticeDB() holds under the key.
     */
    private String findCacheBySp(String shareId, int commentType) {
		String cache = "";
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
			cache = getNoticeDB().getStringValue(key);
		}

		return cache;
	}

    /**
     * Rebuilds one progress row per option; the bar's maximum is the total voter count and its
     * progress the option's votes.
     */
    private void addLinerlayout(List<VoteProgress> voteProgresseslist, GroupShare share) {
        voteProgressBarListView.removeAllViews();
        for (int i = 0; i < voteProgresseslist.size(); i++) {
            float voteUserNum = share.getVote().getVoteUserNum();
            float voteNum = share.getVote().getOptionList().get(i).getVoteNum();
            View layout = LayoutInflater.from(this).inflate(R.layout.list_item_vote_progressbar, null);
            TextView textView = (TextView) layout.findViewById(R.id.tx_progress_option);
            textView.setText(voteProgresseslist.get(i).getContent());
            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.voterProgressBar);
            progressBar.setMax((int) voteUserNum);
            progressBar.setProgress((int) voteNum);

            TextView textViewNum = (TextView) layout.findViewById(R.id.progressNum);
            if (share.getVote().getVoteUserNum() >= 1) {
                // Example: 3 votes out of 8 voters gives 37.5, shown as "37%"; with no voters
                // every option shows "0%".
                float f = (voteNum / voteUserNum) * 100;
                String scale = (int) Math.floor(f) + "%";
                textViewNum.setText(scale);
            } else {
                textViewNum.setText("0%");
            }
            // For a parent the chosen option is green and the rest gray; a checkOptionSeq of "0"
            // keeps even a matching option gray. Other user types see only gray bars.
            if (getLoginedUser().getUserType().getValue() == UserType.PARENT.getValue()) {
                if (share.getVote().getCheckOptionSeq().equals(share.getVote().getOptionList().get(i).getOptionSeq())) {
                    textViewNum.setTextColor(SkinResourcesUtils.getColor(R.color.gressbar_green));
                    progressBar.setProgressDrawable(SkinResourcesUtils.getDrawable(R.drawable.progressbar_vote_green));
                    if (share.getVote().getCheckOptionSeq().equals("0")) {
                        textViewNum.setTextColor(getResources().getColor(R.color.gressbar_gray));
                        progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_vote_gray));
                    }
                } else {
                    textViewNum.setTextColor(getResources().getColor(R.color.gressbar_gray));
                    progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_vote_gray));
                }
            } else {
                textViewNum.setTextColor(getResources().getColor(R.color.gressbar_gray));
                progressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_vote_gray));
            }
            voteProgressBarListView.addView(layout);
        }
    }

    /**
     * Options a parent can pick; a click sends the vote and switches to the result bars.
     */
    private class VoteSelectAdpater extends BaseAdapter {
        private List<VoteProgress> voteSelects;
        private GroupShare share;

        public VoteSelectAdpater(List<VoteProgress> voteSelects, GroupShare share) {
            this.voteSelects = voteSelects;
            this.share = share;
        }

        @Override
        public int getCount() {
            return voteSelects.size();
        }

        @Override
        public Object getItem(int position) {
            return voteSelects.get(position);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Rows reuse the holder stored in the view tag when Android passes a recycled view.
            SelectViewHolder holder = null;
            if (view != null) {
                holder = (SelectViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(ClassDetailActivity.this).inflate(R.layout.list_item_vote_select, null);
                holder = new SelectViewHolder();
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
                holder.txVoteOption = (TextView) view.findViewById(R.id.tx_vote_option);

                view.setTag(holder);
            }
            holder.txVoteOption.setText(share.getVote().getOptionList().get(position).getContent());

            holder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is stored under "isOnClick" plus the row position, and the bars
                    // replace the options before the request returns.
                    noticeDB.setBooleanValue("isOnClick" + position, true);
                    voteOptionListView.setVisibility(View.GONE);
                    voteProgressBarListView.setVisibility(View.VISIBLE);
                    final VoteProgress option = voteSelects.get(position);
                    BaseHttpTask optionTask = new BaseHttpTask(ClassDetailActivity.this, false);
                    optionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results result) {
                            // On success retData[0] is the updated option list and retData[1] the
                            // total voter count; the vote is updated, the bars rebuilt and the
                            // share saved locally.
                            Object[] retData = (Object[]) result.getObject();
                            List<VoteProgress> optionList = new ArrayList<VoteProgress>();
                            if (!Validators.isEmpty(retData)) {
                                optionList.addAll((List<VoteProgress>) retData[0]);
                                voteUserNum = (Integer) retData[1];
                                MyVoteList vote = share.getVote();
                                vote.setCheckOptionSeq(option.getOptionSeq());
                                vote.setVoteUserNum(voteUserNum);
                                vote.setOptionList(optionList);
                                share.setVote(vote);
                                addLinerlayout(optionList, share);
                                groupShareDao.modifyShareDataBatch(share, getLoginedUser().getUserId(), 0);
                            }
                        }
                    });

                    optionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results result) {
                            ToastUtils.displayTextShort(ClassDetailActivity.this, result.getMessage());
                        }
                    });

                    optionTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject jSONObject) throws JSONException {
                            return JsonEntityUtils.getVoteCheckOption(jSONObject);
                        }
                    });

                    Params param1 = new Params(getLoginedUser().getTicket());
                    String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/addVoteCheckOption.htm";
                    Params param2 = new Params(httpUrl);
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    // Sends the chosen option's sequence together with the group, post and user
                    // ids.
                    paramsMap.put("checkOptionSeq", option.getOptionSeq());
                    paramsMap.put("groupId", share.getGroupId());
                    paramsMap.put("id", share.getId());
                    paramsMap.put("userId", getLoginedUser().getUserId());
                    Params param3 = new Params(paramsMap);
                    optionTask.execute(param1, param2, param3);
                }
            });

            return view;
        }
    }

    /**
     * Cached row views for VoteSelectAdpater.
     */
    private class SelectViewHolder {

        RelativeLayout itemLayout;
        TextView txVoteOption;
    }
    /**
     * Avatar grid for users who praised the post; tapping an avatar opens that user's profile.
     */
    public class PraiseAdapter extends BaseAdapter {

        private Context context;
        private List<GroupSharePraise> praiseList;

        public PraiseAdapter(Context context, List<GroupSharePraise> praiseList) {
            this.context = context;
            this.praiseList = praiseList;
        }

        /**
         * Replaces the list reference and redraws; a null list shows zero cells.
         */
        public void refresh(List<GroupSharePraise> praiseList) {
            this.praiseList = praiseList;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return praiseList != null ? praiseList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return praiseList.get(position);
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused: each call builds a new px68-square ImageView.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(px68, px68);

            final GroupSharePraise praise = praiseList.get(position);
            ImageView icon = new ImageView(context);// 创建基本视图容器
            icon.setLayoutParams(params);
            String praiseIconUrl = praise.getHeadIconUrl();
            if (Validators.isEmpty(praiseIconUrl)) {
                icon.setImageResource(R.drawable.avatar_default_80);
            } else {
                BitmapUtils.loadImg4Url(ClassDetailActivity.this, icon, praiseIconUrl, ImageEnums.AVATAR_SMALL);
            }
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    EtohUser user = new EtohUser();
                    user.setUserId(praise.getUserId());
                    user.setName(praise.getRealName());
                    Intent intent = new Intent();
                    intent.setClass(ClassDetailActivity.this, UserInfoActivity.class);
                    intent.putExtra("userinfo", user);

                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivity(intent);
                }
            });
            return icon;
        }

    }

    /**
     * 输入框默认状态
     */
    private void initClassCircleInput() {
        // Returns the input box to its hidden text-entry state: send and voice toggle visible,
        // press-to-talk and extra panels hidden.
        inputBoxLayout.setVisibility(View.GONE);
        emoticonBtn.setVisibility(View.VISIBLE);

        addBtn.setVisibility(View.GONE);
        sendBtn.setVisibility(View.VISIBLE);

        pressSpeakBtn.setVisibility(View.INVISIBLE);

        toVoiceBtn.setVisibility(View.VISIBLE);
        toTextBtn.setVisibility(View.INVISIBLE);
        content.setVisibility(View.VISIBLE);
        
        // The emoticon button sits left of sendBtn, vertically centered, with dp2 margins; its tag
        // is reset to true.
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
}
