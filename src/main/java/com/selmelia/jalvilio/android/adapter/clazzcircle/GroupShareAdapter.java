/*
 * Renders the class-circle feed in a ListView. Each ClassCircleItem supplies a cached view type
 * and a GroupShare. getView inflates or recycles the matching layout and keeps a holder in the
 * view tag. It then fills that holder through shared initializers (header and status, collapsible
 * text, praise and comments) plus one type-specific initializer for images and voice, documents,
 * links, video, votes or unknown types. Row actions call the server through BaseHttpTask (delete,
 * praise, send-now, vote) and report back by toasts, broadcasts, local DAO or model updates, or a
 * notifyDataSetChanged rebind, while the adapter-wide fields layoutStatus and isChu track the one
 * open praise/comment popup across rows.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassMessageActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassShareSignActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.common.FullScreenActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GroupShareDaoAdapter;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.GroupSharePraise;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.MyVoteList;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.VoteProgress;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.GroupShareModel;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.service.clazzcircle.NewShareService;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ProgressBarDialogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.video.VideoPlayerView;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.MyListView;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;
import com.selmelia.jalvilio.android.view.textview.CollapsibleTextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 班级圈显示适配器
 */
public class GroupShareAdapter extends MBaseAdapter {

    /**
     * Resource kinds passed as the collect type to ClassCircleHelper.showDialogForLongPressed and
     * stored by getCollectObj into CollectShare.setResType, so the long-press menu knows what kind
     * of content is being collected or reported.
     */
    public static final int COLLECT_TEXT = 1;// 文字
    public static final int COLLECT_PIC = 2;// 图片
    public static final int COLLECT_VOICE = 3;// 声音
    public static final int COLLECT_LINK = 4;// 链接
    public static final int COLLECT_VIDEO = 5;// 视频
    public static final int COLLECT_DOC = 6;// 文档

    /**
     * View-type codes compared against getItemViewType, which returns
     * ClassCircleItem.getCacheType(). The creation switch, the recycling switch and the binding
     * switch in getView must all agree on these values, and getViewTypeCount must be larger than
     * the biggest code used (8) because ListView requires types in 0..count-1.
     */
    public final int TYPE_OPERATION = 0;// 班级圈顶部 操作栏类型

    /**
     * Text, notice and image/voice shares share one layout and holder; which parts show is decided
     * from the share's words, pics and sounds.
     */
    public final int TYPE_SHARE = 1;// 文字
    public final int TYPE_NOTICE = 2;// 通知
    public final int TYPE_IMAGE_AND_VOICE = 3;// 图片和语音

    public final int TYPE_DOCUMENT = 4;//文档
    
    public final int TYPE_WEB = 6;// 订阅分享，web
    public final int TYPE_VIDEO = 7;// 视频
    public final int TYPE_VOTE = 8;// 投票
    /**
     * TYPE_ELSE has no case of its own in any switch; like every unlisted code it lands in the
     * default branches and binds through UnknowHolder.
     */
    public final int TYPE_ELSE = 5;// 其他类型
    
    /**
     * Cast to Activity for dialogs, startActivityForResult and dp conversion, so the adapter must
     * be constructed with an Activity context.
     */
    private Context context;
    /**
     * Viewer and screen state read on every bind: logged-in user, user type, group id and name,
     * current tab, graduation and isShowClass flags, and the shared voice and video player models.
     * Replaced together with the list by notifyDataSetChanged(ParamWraper, List).
     */
    private ParamWraper paramWraper;
    private List<ClassCircleItem> classCircleItemList;
    /**
     * Host callbacks: commentListener receives COMMENT_TO_SHARE or REPLY_TO_COMMENT requests,
     * deleteCommentListener receives the row position and the comment adapter's payload; both are
     * null-checked before use, so either may be null.
     */
    private Callback2 deleteCommentListener;
    private Callback2 commentListener;
    /**
     * Created on the constructing thread, so the 200 ms delayed starts of voice and video playback
     * run on that thread's looper.
     */
    private Handler handler = new Handler();
    /**
     * Used only after a successful vote, to save the updated share locally.
     */
    private GroupShareDaoAdapter groupShareDao;

    /**
     * Handed to every long-press menu and to GridImageAdapter so collected items can be stored.
     */
    private CollectShareDao collectShareDao;

    /**
     * The praise/comment popup (a holder's commentsLayout) toggled most recently. It is shared
     * across all rows, so opening one row's popup closes another's and touching any row hides it.
     */
    private RelativeLayout layoutStatus;// 一个存储状态的布局
    /**
     * Per-user key/value flags: "classCircle_" plus share id stores whether a text block is
     * expanded, and "isOnClick" keys store vote click marks.
     */
    private NoticeDB noticeDB;

    /**
     * Toggle flag paired with layoutStatus: true means the next operate click shows the popup,
     * false means it hides it. It is reset to true whenever the popup is closed by a touch, a
     * comment tap, a successful praise or a switch to another row.
     */
    private boolean isChu = true;
    private int dp10;

    /**
     * Keeps references to the caller's list and callbacks rather than copies. NoticeDB is bound to
     * paramWraper.loginedUser's id, so the logged-in user must be set before construction.
     */
    public GroupShareAdapter(Context context, ParamWraper paramWraper, List<ClassCircleItem> classCircleItemList, CollectShareDao collectShareDao,
            Callback2 commentListener, Callback2 deleteCommentListener) {
        groupShareDao = DBManager.getGroupShareDaoAdapter();
        this.context = context;
        this.paramWraper = paramWraper;
        this.classCircleItemList = classCircleItemList;
        this.collectShareDao = collectShareDao;
        this.commentListener = commentListener;
        this.deleteCommentListener = deleteCommentListener;

        this.noticeDB = new NoticeDB(context, paramWraper.loginedUser.getUserId());

        this.dp10 = context.getResources().getDimensionPixelOffset(R.dimen.dimen10dp);
    }

    @Override
    public int getCount() {
        // A null list yields an empty feed instead of an exception.
        return classCircleItemList != null ? classCircleItemList.size() : 0;
    }

    /**
     * Swaps both the viewer state and the list before asking the ListView to rebind, so every
     * visible row is redrawn with the new tab, graduation and user values.
     */
    public void notifyDataSetChanged(ParamWraper paramWraper, List<ClassCircleItem> classCircleItemList) {
        this.paramWraper = paramWraper;
        this.classCircleItemList = classCircleItemList;
        notifyDataSetChanged();
    }

    @SuppressLint("ResourceAsColor") 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Item and share are read before the type switch; the operation header row also calls
        // getGroupShare but does not use the result.
        final ClassCircleItem clazzCircleItem = classCircleItemList.get(position);
        final GroupShare share = clazzCircleItem.getGroupShare();
        ShareHolder shareHolder = null;
        OperationHolder operationHolder = null;
        WebHolder webHolder = null;
        VideoHolder videoHolder = null;
        VoteHolder voteHolder = null;
        DocumentHolder documentHolder = null;
        UnknowHolder unknowHolder = null;

        // The type decides which layout is inflated and which holder class a recycled tag is cast
        // to. ListView only hands back a convertView created for the same type, which keeps the
        // casts in the else branch valid.
        int type = getItemViewType(position);
        if (convertView == null) {
            // 创建对象，相当于新建一行布局
            switch (type) { // 因为多种样式的ListView是在同一个中显示，所以只能通过给定的type来判断展示哪种样式
                case TYPE_OPERATION:// 班级圈顶部操作栏
                    convertView = LayoutInflater.from(context).inflate(R.layout.class_circle_top, null);
                    operationHolder = new OperationHolder();
                    operationHolder.newMessageLayout = (LinearLayout) convertView.findViewById(R.id.newMessage);
                    operationHolder.commentCount = (TextView) convertView.findViewById(R.id.comment_count);
                    convertView.setTag(operationHolder);
                    break;
                case TYPE_SHARE://文字
                case TYPE_NOTICE://通知 
                // One layout and ShareHolder serve these three types; images, voice and sign
                // button are shown or hidden later from the share's content and the viewer.
                case TYPE_IMAGE_AND_VOICE: {// 图片和语音
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_class_notice_item, null);
                    shareHolder = new ShareHolder();
                    shareHolder.signBtn = (Button) convertView.findViewById(R.id.signBtn);
                    shareHolder.headPortraitImage = (ImageView) convertView.findViewById(R.id.headPortraitImage);
                    shareHolder.shareSource = (TextView) convertView.findViewById(R.id.shareSource);
                    shareHolder.name = (TextView) convertView.findViewById(R.id.name);
                    shareHolder.time = (TextView) convertView.findViewById(R.id.time);
                    shareHolder.failureMessageLayout = (RelativeLayout) convertView.findViewById(R.id.failureMessageLayout);
                    shareHolder.failureText = (TextView) convertView.findViewById(R.id.failureText);
                    shareHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                    shareHolder.sendBtn = (TextView) convertView.findViewById(R.id.sendBtn);
                    shareHolder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
                    shareHolder.imageGridView = (MyGridView) convertView.findViewById(R.id.imageGridView);
                    shareHolder.singleImageView = (ClassCircleImageView) convertView.findViewById(R.id.singleImage);
                    shareHolder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceLayout);
                    shareHolder.voiceBtn = (ImageButton) convertView.findViewById(R.id.voiceBtn);
                    shareHolder.voiceLength = (TextView) convertView.findViewById(R.id.voiceLength);
                    shareHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.operateLayout);
                    shareHolder.commentsLayout = (RelativeLayout) convertView.findViewById(R.id.commentsLayout);
                    shareHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                    shareHolder.praiseText = (TextView) convertView.findViewById(R.id.praiseText);
                    shareHolder.praiseNumView = (TextView) convertView.findViewById(R.id.praiseNumView);
                    shareHolder.downLayout = (RelativeLayout) convertView.findViewById(R.id.downLayout);
                    shareHolder.lineView = convertView.findViewById(R.id.comment_line);
                    shareHolder.praiseListLayout = (LinearLayout) convertView.findViewById(R.id.praiseListLayout);
                    shareHolder.commentLayout = convertView.findViewById(R.id.commentLayout);
                    convertView.setTag(shareHolder);
                    break;
                }
                // Document rows add the file card views (type icon, name, size, deleted
                // placeholder) to the common holder fields.
                case TYPE_DOCUMENT: {//文档
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_class_document_item, null);
                    documentHolder = new DocumentHolder();
                    documentHolder.headPortraitImage = (ImageView) convertView.findViewById(R.id.headPortraitImage);
                    documentHolder.shareSource = (TextView) convertView.findViewById(R.id.shareSource);
                    documentHolder.name = (TextView) convertView.findViewById(R.id.name);
                    documentHolder.time = (TextView) convertView.findViewById(R.id.time);
                    documentHolder.failureMessageLayout = (RelativeLayout) convertView.findViewById(R.id.failureMessageLayout);
                    documentHolder.failureText = (TextView) convertView.findViewById(R.id.failureText);
                    documentHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                    documentHolder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
                    documentHolder.documentLayout = (RelativeLayout) convertView.findViewById(R.id.documentLayout);
                    documentHolder.docImageType = (ImageView) convertView.findViewById(R.id.documentImageType);
                    documentHolder.docName = (TextView) convertView.findViewById(R.id.documentName);
                    documentHolder.docSize = (TextView) convertView.findViewById(R.id.documentSize);
                    documentHolder.docAlreadyDel = (TextView) convertView.findViewById(R.id.docAlreadyDel);
                    documentHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.operateLayout);
                    documentHolder.commentsLayout = (RelativeLayout) convertView.findViewById(R.id.commentsLayout);
                    documentHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                    documentHolder.praiseText = (TextView) convertView.findViewById(R.id.praiseText);
                    documentHolder.praiseNumView = (TextView) convertView.findViewById(R.id.praiseNumView);
                    documentHolder.downLayout = (RelativeLayout) convertView.findViewById(R.id.downLayout);
                    documentHolder.lineView = convertView.findViewById(R.id.comment_line);
                    documentHolder.praiseListLayout = (LinearLayout) convertView.findViewById(R.id.praiseListLayout);
                    documentHolder.commentLayout = convertView.findViewById(R.id.commentLayout);
                    convertView.setTag(documentHolder);
                    break;
                }
                // Link rows add the card with picture and title that opens the linked page.
                case TYPE_WEB: {// 订阅分享，web
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_class_web_item, null);
                    webHolder = new WebHolder();
                    webHolder.headPortraitImage = (ImageView) convertView.findViewById(R.id.headPortraitImage);
                    webHolder.shareSource = (TextView) convertView.findViewById(R.id.shareSource);
                    webHolder.name = (TextView) convertView.findViewById(R.id.name);
                    webHolder.time = (TextView) convertView.findViewById(R.id.time);

                    webHolder.failureMessageLayout = (RelativeLayout) convertView.findViewById(R.id.failureMessageLayout);
                    webHolder.failureText = (TextView) convertView.findViewById(R.id.failureText);
                    webHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);

                    webHolder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
                    webHolder.subShareLayout = (RelativeLayout) convertView.findViewById(R.id.shareLayout);
                    webHolder.subShareImg = (ImageView) convertView.findViewById(R.id.shareImg);
                    webHolder.shareTitile = (TextView) convertView.findViewById(R.id.shareTitle);
                    webHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.operateLayout);
                    webHolder.commentsLayout = (RelativeLayout) convertView.findViewById(R.id.commentsLayout);
                    webHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                    webHolder.praiseText = (TextView) convertView.findViewById(R.id.praiseText);
                    webHolder.praiseNumView = (TextView) convertView.findViewById(R.id.praiseNumView);
                    webHolder.downLayout = (RelativeLayout) convertView.findViewById(R.id.downLayout);
                    webHolder.lineView = convertView.findViewById(R.id.comment_line);
                    webHolder.praiseListLayout = (LinearLayout) convertView.findViewById(R.id.praiseListLayout);
                    webHolder.commentLayout = convertView.findViewById(R.id.commentLayout);
                    convertView.setTag(webHolder);
                    break;
                }
                // Video rows hold a single VideoPlayerView in addition to the common views.
                case TYPE_VIDEO: {// 视频
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_class_video_item, null);
                    videoHolder = new VideoHolder();
                    videoHolder.headPortraitImage = (ImageView) convertView.findViewById(R.id.headPortraitImage);
                    videoHolder.shareSource = (TextView) convertView.findViewById(R.id.shareSource);
                    videoHolder.name = (TextView) convertView.findViewById(R.id.name);
                    videoHolder.time = (TextView) convertView.findViewById(R.id.time);

                    videoHolder.failureMessageLayout = (RelativeLayout) convertView.findViewById(R.id.failureMessageLayout);
                    videoHolder.failureText = (TextView) convertView.findViewById(R.id.failureText);
                    videoHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                    videoHolder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
                    videoHolder.videoPlayerView = (VideoPlayerView) convertView.findViewById(R.id.videoPlayerView);
                    videoHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.operateLayout);
                    videoHolder.commentsLayout = (RelativeLayout) convertView.findViewById(R.id.commentsLayout);
                    videoHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                    videoHolder.praiseText = (TextView) convertView.findViewById(R.id.praiseText);
                    videoHolder.praiseNumView = (TextView) convertView.findViewById(R.id.praiseNumView);
                    videoHolder.downLayout = (RelativeLayout) convertView.findViewById(R.id.downLayout);
                    videoHolder.lineView = convertView.findViewById(R.id.comment_line);
                    videoHolder.praiseListLayout = (LinearLayout) convertView.findViewById(R.id.praiseListLayout);
                    videoHolder.commentLayout = convertView.findViewById(R.id.commentLayout);
                    convertView.setTag(videoHolder);
                    break;
                }
                // Vote rows hold both the clickable option list and the container of progress
                // bars; initVote shows one of the two.
                case TYPE_VOTE: {// 投票
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_class_vote_item, null);
                    voteHolder = new VoteHolder();
                    voteHolder.headPortraitImage = (ImageView) convertView.findViewById(R.id.headPortraitImage);
                    voteHolder.shareSource = (TextView) convertView.findViewById(R.id.shareSource);
                    voteHolder.name = (TextView) convertView.findViewById(R.id.name);
                    voteHolder.time = (TextView) convertView.findViewById(R.id.time);

                    voteHolder.failureMessageLayout = (RelativeLayout) convertView.findViewById(R.id.failureMessageLayout);
                    voteHolder.failureText = (TextView) convertView.findViewById(R.id.failureText);
                    voteHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                    voteHolder.content = (CollapsibleTextView) convertView.findViewById(R.id.content);
                    voteHolder.voteOptionListView = (MyListView) convertView.findViewById(R.id.voteOptionListView);
                    voteHolder.voteOptionListView.setDivider(null);
                    voteHolder.voteProgressBarListView = (LinearLayout) convertView.findViewById(R.id.voteProgressBarListView);
                    voteHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.operateLayout);
                    voteHolder.commentsLayout = (RelativeLayout) convertView.findViewById(R.id.commentsLayout);
                    voteHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                    voteHolder.praiseText = (TextView) convertView.findViewById(R.id.praiseText);
                    voteHolder.praiseNumView = (TextView) convertView.findViewById(R.id.praiseNumView);
                    voteHolder.downLayout = (RelativeLayout) convertView.findViewById(R.id.downLayout);
                    voteHolder.lineView = convertView.findViewById(R.id.comment_line);
                    voteHolder.praiseListLayout = (LinearLayout) convertView.findViewById(R.id.praiseListLayout);
                    voteHolder.commentLayout = convertView.findViewById(R.id.commentLayout);
                    convertView.setTag(voteHolder);
                    break;
                }
                // Any type not listed, including TYPE_ELSE, gets the unknown-type layout with a
                // tip text.
                default: {// 其他布局
                    convertView = LayoutInflater.from(context).inflate(R.layout.listview_class_unknow_item, null);
                    unknowHolder = new UnknowHolder();
                    unknowHolder.headPortraitImage = (ImageView) convertView.findViewById(R.id.headPortraitImage);
                    unknowHolder.shareSource = (TextView) convertView.findViewById(R.id.shareSource);
                    unknowHolder.name = (TextView) convertView.findViewById(R.id.name);
                    unknowHolder.time = (TextView) convertView.findViewById(R.id.time);

                    unknowHolder.failureMessageLayout = (RelativeLayout) convertView.findViewById(R.id.failureMessageLayout);
                    unknowHolder.failureText = (TextView) convertView.findViewById(R.id.failureText);
                    unknowHolder.deleteText = (TextView) convertView.findViewById(R.id.deleteText);
                    unknowHolder.unknowTip = (TextView) convertView.findViewById(R.id.unknowTip);

                    unknowHolder.operateLayout = (LinearLayout) convertView.findViewById(R.id.operateLayout);
                    unknowHolder.commentsLayout = (RelativeLayout) convertView.findViewById(R.id.commentsLayout);
                    unknowHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.praiseLayout);
                    unknowHolder.praiseText = (TextView) convertView.findViewById(R.id.praiseText);
                    unknowHolder.praiseNumView = (TextView) convertView.findViewById(R.id.praiseNumView);
                    unknowHolder.downLayout = (RelativeLayout) convertView.findViewById(R.id.downLayout);
                    unknowHolder.lineView = convertView.findViewById(R.id.comment_line);
                    unknowHolder.praiseListLayout = (LinearLayout) convertView.findViewById(R.id.praiseListLayout);
                    unknowHolder.commentLayout = convertView.findViewById(R.id.commentLayout);
                    convertView.setTag(unknowHolder);
                    break;
                }
            }
        } else {
            // 如果convertView不为空则直接取出使用
            switch (type) { // 因为多种样式的ListView是在同一个中显示，所以只能通过给定的type来判断展示哪种样式
                case TYPE_OPERATION:// 班级圈顶部操作栏
                    operationHolder = (OperationHolder) convertView.getTag();
                    break;
                case TYPE_SHARE://文字 
                case TYPE_NOTICE://通知 
                case TYPE_IMAGE_AND_VOICE:// 图片和语音
                    shareHolder = (ShareHolder) convertView.getTag();
                    break;
                case TYPE_WEB:// 订阅分享
                    webHolder = (WebHolder) convertView.getTag();
                    break;
                case TYPE_VIDEO:// 视频
                    videoHolder = (VideoHolder) convertView.getTag();
                    break;
                case TYPE_VOTE:// 投票
                    voteHolder = (VoteHolder) convertView.getTag();
                    break;
                case TYPE_DOCUMENT:
                    documentHolder = (DocumentHolder) convertView.getTag();
                    break;
                default:
                    unknowHolder = (UnknowHolder) convertView.getTag();
                    break;
            }
        }

        // 设置一些默认资源
        switch (type) {
            case TYPE_OPERATION:
                // The unread banner is handled only on tab 0 of a class that is not a graduation
                // class; otherwise the header is returned as it was inflated or recycled.
                if (!paramWraper.isGraduation && paramWraper.currentTab == 0) {
                    final OperationHolder finalOperationHolder = operationHolder;
                    // 从首页Cache中获取所有未读数量
                    Object unReadNumObj = CacheUtils.getHomePageCache("noread_num" + paramWraper.groupId);
                    if (unReadNumObj != null) {
                        int unReadNum = (Integer) unReadNumObj;
                        if (unReadNum > 0) {
                            operationHolder.newMessageLayout.setVisibility(View.VISIBLE);
                            operationHolder.commentCount.setText(unReadNum + "条新消息");
                        } else {
                            operationHolder.newMessageLayout.setVisibility(View.GONE);
                        }

                    }

                    // Opening the message list passes isNew "true", starts it for a result with
                    // REQUEST_MESSAGE, and hides the banner at once rather than waiting for a new
                    // count.
                    operationHolder.newMessageLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("groupId", paramWraper.groupId);
                            intent.putExtra("groupName", paramWraper.groupName);
                            intent.putExtra("isNew", "true");
                            intent.setClass(context, ClassMessageActivity.class);
                            ((Activity) context).startActivityForResult(intent, ClassCircleActivity.REQUEST_MESSAGE);
                            finalOperationHolder.newMessageLayout.setVisibility(View.GONE);
                        }
                    });

                }
                break;
            case TYPE_SHARE://文字 
            case TYPE_NOTICE://通知 
            case TYPE_IMAGE_AND_VOICE:// 图片和语音
                initCommonWidiget(convertView, shareHolder, share);
                initContentText(shareHolder, share);

                // The read-count button is hidden for graduation classes not shown as a class and
                // on any tab other than 0. Otherwise only teachers see it, and not while the share
                // is sending, failed or blocked as sensitive. Example: a teacher on tab 0 viewing
                // a SUCCESS share with 5 signatures sees "5人已读".
                if ((paramWraper.isGraduation && !paramWraper.isShowClass) || (paramWraper.currentTab != 0)) {
                    shareHolder.signBtn.setVisibility(View.GONE);
                } else {
                    // 只有老师可以看到签到按钮
                    if (paramWraper.userType == UserType.TEACHER.getValue()) {
                        shareHolder.signBtn.setVisibility(View.VISIBLE);
                    } else {
                        shareHolder.signBtn.setVisibility(View.GONE);
                    }
                    if (ShareStatusEnum.ING.getValue() == share.getStatus() || ShareStatusEnum.FAILURE.getValue() == share.getStatus() || ShareStatusEnum.SENSITIVE.getValue() == share.getStatus()) {
                        shareHolder.signBtn.setVisibility(View.GONE);
                    }

                    // 签到按钮列表，所有老师都可以查看
                    if (paramWraper.userType == UserType.TEACHER.getValue()) {
                        shareHolder.signBtn.setText(share.getSignCount() + "人已读");
                        // The sign list receives the group id, share id, author id and the share's
                        // raw words, pics and sounds strings.
                        shareHolder.signBtn.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(context, ClassShareSignActivity.class);
                                intent.putExtra("param.groupid", paramWraper.groupId);
                                intent.putExtra("param.shareid", share.getId());
                                intent.putExtra("param.userid", share.getUserId());
                                intent.putExtra("param.words", share.getWords());
                                intent.putExtra("param.pics", share.getPics());
                                intent.putExtra("param.sounds", share.getSounds());
                                context.startActivity(intent);
                            }
                        });
                    }
                }

                // Images and voice read share.getWords() and getPics() themselves to choose their
                // top margins, so a share without text keeps a gap under the header.
                initImage(shareHolder, share);
                initVoice(shareHolder, share);
                initPraiseAndCommentList(convertView, shareHolder, share, position);
                break;
            case TYPE_DOCUMENT: {//文档
                initCommonWidiget(convertView, documentHolder, share);
                initContentText(documentHolder, share);
                initDocument(documentHolder, share);
                initPraiseAndCommentList(convertView, documentHolder, share, position);
                break;
            }
            case TYPE_WEB:// 订阅分享，web
                initCommonWidiget(convertView, webHolder, share);
                initContentText(webHolder, share);
                initSubscriptionShare(webHolder, share);
                initPraiseAndCommentList(convertView, webHolder, share, position);
                break;
            case TYPE_VIDEO:// 视频
                initCommonWidiget(convertView, videoHolder, share);
                initContentText(videoHolder, share);
                initVideoShare(videoHolder, share);
                initPraiseAndCommentList(convertView, videoHolder, share, position);
                break;
            case TYPE_VOTE:// 投票
                initCommonWidiget(convertView, voteHolder, share);
                initContentText(voteHolder, share);
                initVote(voteHolder, share);
                initPraiseAndCommentList(convertView, voteHolder, share, position);
                break;
            default:// 其他类型
                initCommonWidiget(convertView, unknowHolder, share);
                // The tip text and optional URL come from UnknowShareTypeModel for the share type.
                // When there is no URL the listener is cleared so a recycled row does not keep an
                // earlier link.
                unknowHolder.unknowTip.setText(UnknowShareTypeModel.getUnknowTypeTip(share.getShareType()));
                final String url = UnknowShareTypeModel.getUnknowTypeUrl(share.getShareType());
                // 点击提示，跳转到指定页面
                if (url == null) {
                    unknowHolder.unknowTip.setOnClickListener(null);
                } else {
                    unknowHolder.unknowTip.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CommonWebViewActivity.showWebViewPageByUrl(context, url);

                        }
                    });
                }
                initPraiseAndCommentList(convertView, unknowHolder, share, position);
                break;
        }

        return convertView;
    }

    // 初始化通用布局
    private void initCommonWidiget(View convertView, final Holder holder, final GroupShare share) {

        // Returning false leaves the touch unconsumed, so clicks inside the row still fire. The
        // listener only closes the open popup and, if it was visible, sets isChu so the next
        // operate click opens again.
        convertView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) { // 收起其他的状态标签
                if (null != layoutStatus) {
                    if (layoutStatus.getVisibility() == View.VISIBLE) {
                        isChu = true;
                    }
                    layoutStatus.setVisibility(View.INVISIBLE);
                }
                return false;
            }
        });

        /**
         * 头像点击监听
         */
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                EtohUser user = new EtohUser();
                user.setUserId(share.getUserId());
                user.setName(share.getRealName());

                Intent intent = new Intent();
                intent.setClass(context, UserInfoActivity.class);
                intent.putExtra("userinfo", user);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                context.startActivity(intent);
            }
        };

        // Without an icon URL the bundled default avatar is set, which also replaces a recycled
        // row's image.
        if (!Validators.isEmpty(share.getHeadIconUrl())) {
            BitmapUtils.loadImg4Url(context, holder.headPortraitImage, share.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        } else {
            holder.headPortraitImage.setImageResource(R.drawable.avatar_default_80);
        }

        holder.headPortraitImage.setOnClickListener(onClickListener);

        if (Validators.isEmpty(share.getShareSource())) {
            holder.shareSource.setVisibility(View.GONE);
        } else {
            holder.shareSource.setVisibility(View.VISIBLE);
            holder.shareSource.setText(share.getShareSource());
        }

        holder.name.setText(share.getRealName());
        holder.name.setOnClickListener(onClickListener);

        // Tab 0 formats the time with the class-date style, other tabs with the send-time style.
        if (paramWraper.currentTab == 0) {//全部tab 使用新的时间样式
            holder.time.setText(DateUtils.getClassDateString(share.getSendTime()));
        } else {
            holder.time.setText(DateUtils.getSendTimeString(share.getSendTime()));
        }

        // Only text, notice and image rows have a send button: hidden on tab 0, offered on other
        // tabs behind a confirmation dialog that calls sendNotice. NoDoubleClickListener filters
        // rapid repeated taps.
        if (holder instanceof ShareHolder) {
            ShareHolder shareHolder = (ShareHolder) holder;
            if (paramWraper.currentTab == 0) {//全部tab不能发送
                shareHolder.sendBtn.setVisibility(View.GONE);
            } else {
                shareHolder.sendBtn.setVisibility(View.VISIBLE);
                shareHolder.sendBtn.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {

                        AlterDialogUtils2.show((Activity) context, new AlterDialogUtils2.OkOnclickListner() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {
                                sendNotice(share);
                                dialog.dismiss();

                            }
                        }, new AlterDialogUtils2.CancelOnclickListner() {

                            @Override
                            public void onClick(View view, DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }, "确定发送吗？", "确定", "取消");
                    }
                });
            }
        }

        // Delete controls appear only in non-graduation classes and only on the viewer's own
        // shares; every other case hides both the delete text and the failure banner.
        if (!paramWraper.isGraduation) {//如果不是毕业班，只有自己才能删除
            if (share.getUserId().equals(paramWraper.loginedUser.getUserId())) {
                // SUCCESS shares are removed on the server first by deleteNotice, and the local
                // delete broadcast is sent only if that request succeeds.
                if (ShareStatusEnum.SUCCESS.getValue() == share.getStatus()) {
                    holder.failureMessageLayout.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(true);
                    holder.deleteText.setText("删除");

                    holder.deleteText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AlterDialogUtils2.show((Activity) context, new AlterDialogUtils2.OkOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) { // 删除
                                    deleteNotice(paramWraper.loginedUser, share);
                                    dialog.dismiss();

                                }
                            }, new AlterDialogUtils2.CancelOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }, "确定删除吗？", "确定", "取消");
                        }
                    });

                } else if (ShareStatusEnum.ING.getValue() == share.getStatus()) {// 发送中
                    holder.failureMessageLayout.setVisibility(View.GONE);
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(false);
                    holder.deleteText.setText("发送中");

                } else if (ShareStatusEnum.SENSITIVE.getValue() == share.getStatus()) {
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(true);
                    holder.deleteText.setText("删除");
                    holder.deleteText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AlterDialogUtils2.show((Activity) context, new AlterDialogUtils2.OkOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) { // 删除

                                    sendDeleteBroadCast(share);
                                    dialog.dismiss();

                                }
                            }, new AlterDialogUtils2.CancelOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }, "确定清除吗？", "确定", "取消");
                        }
                    });

                    holder.failureMessageLayout.setVisibility(View.VISIBLE);
                    holder.failureText.setText("文字中含有敏感词，禁止发送");

                } else if (ShareStatusEnum.FAILURE.getValue() == share.getStatus()) {
                    holder.deleteText.setVisibility(View.VISIBLE);
                    holder.deleteText.setEnabled(true);
                    holder.deleteText.setText("删除");
                    holder.deleteText.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            AlterDialogUtils2.show((Activity) context, new AlterDialogUtils2.OkOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) { // 删除

                                    sendDeleteBroadCast(share);
                                    dialog.dismiss();

                                }
                            }, new AlterDialogUtils2.CancelOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {

                                    dialog.dismiss();
                                }
                            }, "确定清除吗？", "确定", "取消");
                        }
                    });

                    holder.failureMessageLayout.setVisibility(View.VISIBLE);
                    holder.failureText.setText("发送失败，请点击重新发送");
                    holder.failureMessageLayout.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The resend reloads the stored share by id, viewer and type through
                            // ClassCircleHelper; if none is found the tap does nothing. Otherwise
                            // the reloaded copy is marked ING and, for every type except TEW and
                            // NOTICE, handed with the viewer to NewShareService.
                            GroupShare groupShare = ClassCircleHelper.getSingleGroupShareJsonStr(share.getId(), paramWraper.loginedUser.getUserId(),
                                    share.getType());
                            if (groupShare != null) {
                                groupShare.setStatus(ShareStatusEnum.ING.getValue());

                                if (!(ShareTypeEnum.TEW.getValue() == groupShare.getShareType() || ShareTypeEnum.NOTICE.getValue() == groupShare.getShareType())) {

                                    // All three branches start NewShareService with the same two
                                    // extras; the video and vote split does not change the
                                    // request.
                                    if (ShareTypeEnum.VIDEO.getValue() == groupShare.getShareType()) {
                                        Intent intent = new Intent(context, NewShareService.class);
                                        intent.putExtra("share", groupShare);
                                        intent.putExtra("loginedUser", paramWraper.loginedUser);
                                        context.startService(intent);
                                    } else if (ShareTypeEnum.VOTE.getValue() == groupShare.getShareType()) {
                                        Intent intent = new Intent(context, NewShareService.class);
                                        intent.putExtra("share", groupShare);
                                        intent.putExtra("loginedUser", paramWraper.loginedUser);
                                        context.startService(intent);
                                    } else {
                                        Intent intent = new Intent(context, NewShareService.class);
                                        intent.putExtra("share", groupShare);
                                        intent.putExtra("loginedUser", paramWraper.loginedUser);
                                        context.startService(intent);
                                    }

                                }
                                // The row switches to the sending look at once; the share object
                                // bound to this row is not modified here.
                                holder.failureMessageLayout.setVisibility(View.GONE);
                                holder.deleteText.setEnabled(false);
                                holder.deleteText.setText("发送中");

                            }
                        }
                    });
                }
            } else {
                holder.failureMessageLayout.setVisibility(View.GONE);
                holder.deleteText.setVisibility(View.GONE);
            }
        } else {
            holder.failureMessageLayout.setVisibility(View.GONE);
            holder.deleteText.setVisibility(View.GONE);
        }
    }

    /**
     * Posts groupId, id, shareType and userId to removeGroupShare.htm using the viewer's ticket.
     * Success broadcasts the delete; failure only shows a toast, so the row stays.
     */
    private void deleteNotice(final LoginedUser loginedUser, final GroupShare share) {

        BaseHttpTask task = new BaseHttpTask(context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                sendDeleteBroadCast(share);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                ToastUtils.displayTextShort(context, "请求失败，请重试");
            }
        });

        // Every request in this adapter passes three Params to BaseHttpTask in this order: ticket,
        // full URL built from the viewer's site config, then the form map.
        Params param1 = new Params(loginedUser.getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/group/removeGroupShare.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", share.getGroupId());
        paramsMap.put("id", share.getId());
        paramsMap.put("shareType", share.getShareType() + "");
        paramsMap.put("userId", loginedUser.getUserId());
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * Empty words hide the collapsible text, but the long-press menu below is still attached in
     * every case.
     */
    private void initContentText(Holder holder, final GroupShare share) {

        // 文字可折叠，可以点击全文展开
        String words = share.getWords();

        if (Validators.isEmpty(words)) {
            holder.content.setVisibility(View.GONE);
        } else {
            // Adds 3 dp of extra line spacing with a multiplier of 1.
            holder.content.getmText().setLineSpacing(DisplayUtils.getPxByDp((Activity) context, 3), 1);
            holder.content.setVisibility(View.VISIBLE);

            // The expanded state is remembered per share id and defaults to true, so an untouched
            // share binds with state 2 and a stored false gives state 1. The callback writes the
            // state back after each toggle, so a recycled row restores this share's state rather
            // than the previous one's.
            boolean isShowAll = noticeDB.getBooleanValue("classCircle_" + share.getId(), true);
            if (isShowAll) {
                holder.content.setmState(2);
            } else {
                holder.content.setmState(1);
            }

            holder.content.setChangeStateCallBack(new CollapsibleTextView.changeState() {

                @Override
                public void changeFlag(View v) { // 判断展开。收缩事件，缓存到本地
                    if (holder.content.getmState() == 1) {
                        noticeDB.setBooleanValue("classCircle_" + share.getId(), false);

                    } else if (holder.content.getmState() == 2) {
                        noticeDB.setBooleanValue("classCircle_" + share.getId(), true);
                    }
                }
            });
            TextViewHtmlUtil.setTextFinalVersion(context, holder.content, holder.content.getmText(), words, true);
        }

        // Graduation classes offer only copy. Other viewers can collect, copy or report
        // anonymously, and authors can collect or copy but not report their own share.
        if (paramWraper.isGraduation) {
            ClassCircleHelper.showDialogForLongPressed(context, holder.content.getmText(), paramWraper.loginedUser, share, collectShareDao, new String[] {
                    "复制"
            }, COLLECT_TEXT, null);
        } else if (!share.getUserId().equals(paramWraper.loginedUser.getUserId())) {
            // 如果不是自己发送的，可以收藏和匿名举报
            ClassCircleHelper.showDialogForLongPressed(context, holder.content.getmText(), paramWraper.loginedUser, share, collectShareDao, new String[] {
                    "收藏", "复制", "匿名举报"
            }, COLLECT_TEXT, null);
        } else {
            // 自己就不能匿名举报
            ClassCircleHelper.showDialogForLongPressed(context, holder.content.getmText(), paramWraper.loginedUser, share, collectShareDao, new String[] {
                    "收藏", "复制"
            }, COLLECT_TEXT, null);
        }
    }

    private void initImage(ShareHolder shareHolder, final GroupShare share) {

        // The image mode is set before the pics check, so it is applied even to shares without
        // images.
        shareHolder.singleImageView.setImageMode(1, share.getPicsTip());

        if (!Validators.isEmpty(share.getPics())) {

            // pics is a comma-separated list of image paths. One entry uses the single image view
            // and more use the grid; for example "a.jpg,b.jpg" splits into two entries and shows
            // the grid.
            final String[] imagePath = share.getPics().split(",");
            if (imagePath.length == 1) {

                shareHolder.singleImageView.setVisibility(View.VISIBLE);

                shareHolder.imageGridView.setVisibility(View.GONE);

                final RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) shareHolder.singleImageView.getLayoutParams();
                if (Validators.isEmpty(share.getWords())) {// 没有文字的只展示图片，需要和上方的状态保持距离
                    // Without text the image gets a 9 dp top margin to keep distance from the
                    // header; with text it sits directly under the text.
                    imageParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, 9f), 0, 0);
                } else {
                    imageParams.setMargins(0, 0, 0, 0);
                }

                // The "m" variant from ImageUtils is used both for display and as the path given
                // to the image viewer.
                final String imagePathMiddle = ImageUtils.getImageForType(imagePath[0], "m");

                final CollectShare collectShare = getCollectObj(share, COLLECT_PIC);
                // Paths without "http" open the viewer with mode 3 and full URLs with mode 2; both
                // display the same middle-size image.
                if (imagePath[0].indexOf("http") == -1) {
                    BitmapUtils.loadImg4Url(context, shareHolder.singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);

                    shareHolder.singleImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityHelper.gotoViewImageActivity(context, 3, 0, collectShare, imagePathMiddle);
                        }
                    });

                } else {
                    BitmapUtils.loadImg4Url(context, shareHolder.singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
                    shareHolder.singleImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityHelper.gotoViewImageActivity(context, 2, 0, collectShare, imagePathMiddle);
                        }
                    });

                }

                // Graduation classes attach no long-press menu to the single image. Others get
                // collect, plus anonymous report when the viewer is not the author.
                if (!paramWraper.isGraduation) {
                    // 如果不是自己发送的，可以收藏和匿名举报
                    if (!share.getUserId().equals(paramWraper.loginedUser.getUserId())) {
                        ClassCircleHelper.showDialogForLongPressed(context, shareHolder.singleImageView, paramWraper.loginedUser, share, collectShareDao,
                                new String[] {
                                        "收藏", "匿名举报"
                                }, COLLECT_PIC, imagePathMiddle);
                    } else {
                        // 自己就不能匿名举报
                        ClassCircleHelper.showDialogForLongPressed(context, shareHolder.singleImageView, paramWraper.loginedUser, share, collectShareDao,
                                new String[] {
                                    "收藏"
                                }, COLLECT_PIC, imagePathMiddle);
                    }
                }

            } else { // 存了多张图片，则显示GridView，并通过GridView的Adapter加载图片

                shareHolder.singleImageView.setVisibility(View.GONE);

                shareHolder.imageGridView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) shareHolder.imageGridView.getLayoutParams();
                if (Validators.isEmpty(share.getWords())) {// 没有文字的只展示图片，需要和上方的状态保持距离
                    // The grid gets 6 dp of top margin without text and −6 dp with text, which
                    // pulls it up under the text block.
                    imageParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, 6f), 0, 0);
                } else {
                    imageParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, -6f), 0, 0);
                }

                // Each bind builds a new GridImageAdapter for this share's paths and the viewer's
                // permissions.
                GridImageAdapter gridAdapter = new GridImageAdapter(context, imagePath, share, paramWraper.loginedUser.getUserId(), paramWraper.isGraduation, paramWraper, collectShareDao);
                shareHolder.imageGridView.setAdapter(gridAdapter);

                // The grid size is set explicitly from the classShareImages dimension. Exactly
                // four images use a 2×2 grid of 2·size+10 px; any other count of two or more uses
                // three columns of 3·size+15 px. With size 100 px that is 210×210 for four images
                // and 315×315 otherwise, even for two.
                final int singleImagePx = (int) context.getResources().getDimension(R.dimen.classShareImages);

                if (imagePath.length == 4) {
                    shareHolder.imageGridView.setNumColumns(2);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareHolder.imageGridView.getLayoutParams();

                    lp.width = 2 * singleImagePx + 10;
                    lp.height = 2 * singleImagePx + 10;

                    shareHolder.imageGridView.setLayoutParams(lp);
                } else {
                    shareHolder.imageGridView.setNumColumns(3);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) shareHolder.imageGridView.getLayoutParams();

                    lp.width = 3 * singleImagePx + 15;
                    lp.height = 3 * singleImagePx + 15;

                    shareHolder.imageGridView.setLayoutParams(lp);
                }

            }
        } else {
            shareHolder.singleImageView.setVisibility(View.GONE);
            shareHolder.imageGridView.setVisibility(View.GONE);
        }
    }

    private void initVote(final VoteHolder voteHolder, final GroupShare share) {

        // Without vote data the share shows only its words and both vote areas are hidden.
        if (share.getVote() == null) {
            TextViewHtmlUtil.setTextFinalVersion(context, voteHolder.content, voteHolder.content.getmText(), share.getWords(), true);

            voteHolder.voteProgressBarListView.setVisibility(View.GONE);
            voteHolder.voteOptionListView.setVisibility(View.GONE);
        } else {

            // voteSelects is the vote's own option list, so the option adapter and the progress
            // bars index the same list.
            final List<VoteProgress> voteSelects = share.getVote().getOptionList();
            VoteSelectAdpater selectAdpater = new VoteSelectAdpater(voteSelects, share, voteHolder);
            voteHolder.voteOptionListView.setAdapter(selectAdpater);

            addLinerlayout(voteHolder, voteSelects, share);

            if (!Validators.isEmpty(share.getVote().getOptionList())) {

                // Parents see the clickable options only while the vote has state 1, is enabled
                // and has checkOptionSeq "0". Everyone else, and parents outside those conditions,
                // see the progress bars.
                if ((paramWraper.userType == UserType.PARENT.getValue()) && (share.getVote().getState() == 1) && (share.getVote().getVoteEnable())
                        && (share.getVote().getCheckOptionSeq().equals("0"))) {

                    voteHolder.voteOptionListView.setVisibility(View.VISIBLE);

                    for (int i = 0; i < voteSelects.size(); i++) {
                        if (!noticeDB.getBooleanValue("isOnClick" + String.valueOf(voteSelects.get(i)))) {
                            voteHolder.voteProgressBarListView.setVisibility(View.GONE);
                            voteHolder.voteOptionListView.setVisibility(View.VISIBLE);

                        } else {
                            voteHolder.voteProgressBarListView.setVisibility(View.VISIBLE);
                            voteHolder.voteOptionListView.setVisibility(View.GONE);

                        }
                    }

                } else {
                    voteHolder.voteProgressBarListView.setVisibility(View.VISIBLE);
                    voteHolder.voteOptionListView.setVisibility(View.GONE);
                }
            }

            // Vote state 2 prefixes the words with "[投票已过期]" and uses the vote text setter. Any
            // other state uses the normal setter; both overwrite the text set earlier by
            // initContentText.
            if (!Validators.isEmpty("" + share.getVote().getState()) && (share.getVote().getState() == 2)) {
                TextViewHtmlUtil.setTextFinalVersionVote(context, voteHolder.content, voteHolder.content.getmText(), "[投票已过期]" + share.getWords(), true);
            } else {
                TextViewHtmlUtil.setTextFinalVersion(context, voteHolder.content, voteHolder.content.getmText(), share.getWords(), true);
            }

        }

    }

    /**
     * The voice bar is hidden first so a recycled row without sounds does not show an earlier
     * share's player.
     */
    private void initVoice(final ShareHolder shareHolder, final GroupShare share) {

        shareHolder.voiceLayout.setVisibility(View.GONE);
        if (!Validators.isEmpty(share.getSounds())) {
            shareHolder.voiceLayout.setVisibility(View.VISIBLE);
            final boolean hasWords = !Validators.isEmpty(share.getWords());
            final boolean hasPics = !Validators.isEmpty(share.getPics());

            final RelativeLayout.LayoutParams voiceParams = (RelativeLayout.LayoutParams) shareHolder.voiceLayout.getLayoutParams();
            // The top margin depends on what comes before the voice bar: 9 dp when it is the only
            // content, 0 directly under text, 10 dp under images.
            if (!hasWords && !hasPics) {// 只展示语音，和上方的发送状态保持一定距离
                voiceParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, 9f), 0, 0);
            } else if (hasWords && !hasPics) {// 文字和语音，则和文字保持挨在一起
                voiceParams.setMargins(0, 0, 0, 0);
            } else {// 图片和语音
                voiceParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, 10f), 0, 0);
            }

            // timeLength is multiplied by 1000 in long arithmetic before formatting, so large
            // values cannot overflow an int.
            shareHolder.voiceLength.setText(ClassCircleHelper.getTimeLength(share.getTimeLength() * 1000L));
            shareHolder.voiceLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any video registered in the shared videoPlayerModel is stopped, has its play
                    // button and background restored, and is marked canceled before voice playback
                    // begins, so video and voice do not play together.
                    if (paramWraper.videoPlayerModel.getPlayerView() != null) {
                        paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                        paramWraper.videoPlayerModel.stopVideo();
                        paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                    }

                    // Playback is posted to the handler 200 ms later; the shared mediaPlayerModel
                    // plays the sounds URL and drives voiceBtn.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            paramWraper.mediaPlayerModel.playVoiceByUrl(context, share.getSounds(), shareHolder.voiceBtn);
                        }
                    }, 200);

                }
            });

            if (!paramWraper.isGraduation) {
                // 如果不是自己发送的，可以收藏和匿名举报
                if (!share.getUserId().equals(paramWraper.loginedUser.getUserId())) {
                    ClassCircleHelper.showDialogForLongPressed(context, shareHolder.voiceLayout, paramWraper.loginedUser, share, collectShareDao, new String[] {
                            "收藏", "匿名举报"
                    }, COLLECT_VOICE, null);
                } else {
                    // 自己就不能匿名举报
                    ClassCircleHelper.showDialogForLongPressed(context, shareHolder.voiceLayout, paramWraper.loginedUser, share, collectShareDao, new String[] {
                        "收藏"
                    }, COLLECT_VOICE, null);
                }
            } else {// 毕业班

                // Graduation rows clear the long-press listener so a recycled view does not keep
                // an earlier menu.
                shareHolder.voiceLayout.setOnLongClickListener(null);
            }

        }

    }

    /**
     * docId decides between a live document card and the deleted placeholder. Both branches set
     * every visibility so a recycled row is fully reset.
     */
    private void initDocument(DocumentHolder documentHolder, final GroupShare share) {
        RelativeLayout.LayoutParams docParams = (RelativeLayout.LayoutParams) documentHolder.documentLayout.getLayoutParams();
        if (Validators.isEmpty(share.getWords())) {// 没有文字的只展示文档，需要和上方的状态保持距离
            docParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, 9f), 0, 0);
        } else {
            docParams.setMargins(0, 0, 0, 0);
        }
        if (!StringUtils.isEmpty(share.getDocId())) {
            documentHolder.docAlreadyDel.setVisibility(View.GONE);
            documentHolder.docImageType.setVisibility(View.VISIBLE);
            documentHolder.docName.setVisibility(View.VISIBLE);
            documentHolder.docSize.setVisibility(View.VISIBLE);
            documentHolder.documentLayout.setVisibility(View.VISIBLE);
            documentHolder.docImageType.setImageResource(DocumentTypeEnums.getTypeImage(share.getDocType()));
            documentHolder.docName.setText(share.getDocName());
            documentHolder.docSize.setText(share.getDocSize());
            // Tapping a live document opens it from local storage or downloads it through openDoc.
            documentHolder.documentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDoc(share);
                }
            });
            // Non-authors in non-graduation classes can add the document to their own documents or
            // report it; authors and graduation classes get no long-press menu.
            if (!paramWraper.isGraduation) {
                // 如果不是自己发送的，可以添加到文档和匿名举报
                if (!paramWraper.loginedUser.getUserId().equals(share.getUserId())) {
                    ClassCircleHelper.showDialogForLongPressed(context, documentHolder.documentLayout, paramWraper.loginedUser, share, collectShareDao,
                            new String[] {
                                    "添加到文档", "匿名举报"
                            }, COLLECT_DOC, null);
                } else {
                    documentHolder.documentLayout.setOnLongClickListener(null);
                }

            } else {
                documentHolder.documentLayout.setOnLongClickListener(null);
            }

        } else {
            documentHolder.docImageType.setVisibility(View.GONE);
            documentHolder.docName.setVisibility(View.GONE);
            documentHolder.docSize.setVisibility(View.GONE);
            documentHolder.documentLayout.setVisibility(View.VISIBLE);
            documentHolder.docAlreadyDel.setVisibility(View.VISIBLE);
            documentHolder.documentLayout.setOnClickListener(null);

            if (!paramWraper.isGraduation) {
                // 如果不是自己发送的，可以匿名举报
                if (!paramWraper.loginedUser.getUserId().equals(share.getUserId())) {
                    // For a deleted document the report menu is attached to both the name and the
                    // card.
                    ClassCircleHelper.showDialogForLongPressed(context, documentHolder.docName, paramWraper.loginedUser, share, collectShareDao,
                            new String[] {
                                "匿名举报"
                            }, COLLECT_DOC, null);
                    ClassCircleHelper.showDialogForLongPressed(context, documentHolder.documentLayout, paramWraper.loginedUser, share, collectShareDao,
                            new String[] {
                                "匿名举报"
                            }, COLLECT_DOC, null);
                } else {
                    documentHolder.documentLayout.setOnLongClickListener(null);
                }

            } else {
                documentHolder.documentLayout.setOnLongClickListener(null);
            }
        }

    }

    /**
     * The link card parts are forced visible on every bind, since this layout is used only for
     * link rows.
     */
    private void initSubscriptionShare(WebHolder webHolder, final GroupShare share) {

        webHolder.subShareImg.setVisibility(View.VISIBLE);
        webHolder.shareTitile.setVisibility(View.VISIBLE);
        webHolder.subShareLayout.setVisibility(View.VISIBLE);

        final RelativeLayout.LayoutParams subParams = (RelativeLayout.LayoutParams) webHolder.subShareLayout.getLayoutParams();
        if (Validators.isEmpty(share.getWords())) {// 没有文字的只展示链接，需要和上方的状态保持距离
            subParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, 9f), 0, 0);
        } else {
            subParams.setMargins(0, 0, 0, 0);
        }

        // One specific stored icon URL is treated as having no picture, so the bundled share_icon
        // drawable is shown instead.
        if ("http://files.example/mnt/sdcard/jalvilio/share_icon.png".equals(share.getSquarePic())) {
            share.setSquarePic("");// 修复默认图片
        }

        if (!Validators.isEmpty(share.getSquarePic())) {
            BitmapUtils.loadImg4Url(context, webHolder.subShareImg, share.getSquarePic(), ImageEnums.IMAGE_S);
        } else {
            webHolder.subShareImg.setImageResource(R.drawable.share_icon);
        }

        webHolder.shareTitile.setText(share.getTitle());

        webHolder.subShareLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转对应的url
                if (!Validators.isEmpty(share.getPublicId())) { //跳转公众号文章
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("isPublic", true);
                    intent.putExtra("publicId", share.getPublicId());
                    intent.putExtra("shareTitle", share.getTitle().trim());
                    intent.putExtra("shareSummary", share.getRemark().trim()); //获取描述
                    intent.putExtra("shareImagUrl", share.getSquarePic());
                    intent.putExtra("shareSource", share.getShareSource());
                    intent.putExtra("content.url", share.getLinkUrl());
                    context.startActivity(intent);
                } else {
                    CommonWebViewActivity.showWebViewPageByUrl(context, share.getLinkUrl());
                }

            }
        });

        // Link cards offer collect to everyone and anonymous report to non-authors; this menu has
        // no graduation check.
        if (!share.getUserId().equals(paramWraper.loginedUser.getUserId())) {
            // 如果不是自己发送的，可以收藏和匿名举报
            ClassCircleHelper.showDialogForLongPressed(context, webHolder.subShareLayout, paramWraper.loginedUser, share, collectShareDao, new String[] {
                    "收藏", "匿名举报"
            }, COLLECT_LINK, null);
        } else {
            // 自己就不能匿名举报
            ClassCircleHelper.showDialogForLongPressed(context, webHolder.subShareLayout, paramWraper.loginedUser, share, collectShareDao, new String[] {
                "收藏"
            }, COLLECT_LINK, null);
        }
    }

    /**
     * sounds holds the video path and pics the thumbnail, as passed to setVideoPath and to the
     * full-screen extras. Without sounds the player is hidden.
     */
    private void initVideoShare(final VideoHolder videoHolder, final GroupShare share) {

        if (!Validators.isEmpty(share.getSounds())) {
            RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoHolder.videoPlayerView.getLayoutParams();
            if (Validators.isEmpty(share.getWords())) {// 没有文字的只展示视频，需要和上方的状态保持距离
                videoParams.setMargins(0, (int) DisplayUtils.getPxByDp((Activity) context, 9f), 0, 0);
            } else {
                videoParams.setMargins(0, 0, 0, 0);
            }
            // Every bind resets the player to its idle look (play button and background shown,
            // video surface hidden). It also stops any playback left over from the share the
            // recycled view showed before.
            videoHolder.videoPlayerView.setVisibility(View.VISIBLE);
            videoHolder.videoPlayerView.setPlayBtnVisible(View.VISIBLE);
            videoHolder.videoPlayerView.setBackgroundVisible(View.VISIBLE);
            videoHolder.videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);

            if (videoHolder.videoPlayerView.getVideoView().isPlaying()) {
                videoHolder.videoPlayerView.getVideoView().stopPlayback();
            }
            videoHolder.videoPlayerView.setVideoPath(share.getPics(), share.getSounds());

            // Play first stops whatever video the shared model holds and pauses voice. It then
            // registers this player as the current one, hides its play button and starts it 200 ms
            // later. Registering here is what lets the next play or voice click stop this video.
            videoHolder.videoPlayerView.getPlayBtn().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (paramWraper.videoPlayerModel.getPlayerView() != null) {
                        paramWraper.videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                        paramWraper.videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                        paramWraper.videoPlayerModel.stopVideo();
                        paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(true);
                    }
                    if (paramWraper.mediaPlayerModel != null) {
                        paramWraper.mediaPlayerModel.pause();
                    }

                    paramWraper.videoPlayerModel.setPlayerView(videoHolder.videoPlayerView);
                    paramWraper.videoPlayerModel.getPlayerView().setIsCanceled(false);
                    videoHolder.videoPlayerView.setPlayBtnVisible(View.GONE);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            videoHolder.videoPlayerView.playVideo();
                        }
                    }, 200);
                }
            });

            // A tap on the player plays when the play button is showing. When the button is hidden
            // and the progress bar is not visible, it stops inline playback and opens full screen
            // with the paths, a collect object, the share and from=0. While the progress bar is
            // visible, taps do nothing.
            videoHolder.videoPlayerView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (videoHolder.videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE) {
                        videoHolder.videoPlayerView.getPlayBtn().performClick();
                    } else if (videoHolder.videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE) {
                        videoHolder.videoPlayerView.stopVideo();
                        Intent intent = new Intent(context, FullScreenActivity.class);
                        intent.putExtra("videoThumbnailPath", share.getPics());
                        intent.putExtra("videoPath", share.getSounds());
                        intent.putExtra("collectShare", ClassCircleHelper.getCollectFullVideoObj(paramWraper.loginedUser, share, COLLECT_VIDEO, ""));
                        intent.putExtra("groupShare", share);
                        intent.putExtra("from", 0);
                        ((Activity) context).startActivity(intent);
                    }
                }
            });

            // The player size is fixed at DisplayUtils.getRealPx(430) wide by getRealPx(310) high.
            RelativeLayout.LayoutParams videoLp = (RelativeLayout.LayoutParams) videoHolder.videoPlayerView.getLayoutParams();
            videoLp.width = DisplayUtils.getRealPx(430);
            videoLp.height = DisplayUtils.getRealPx(310);
            videoHolder.videoPlayerView.setLayoutParams(videoLp);

            // The video long-press menu adds save; anonymous report is offered only to
            // non-authors.
            if (!share.getUserId().equals(paramWraper.loginedUser.getUserId())) {
                // 如果不是自己发送的，可以收藏和匿名举报
                ClassCircleHelper.showDialogForLongPressed(context, videoHolder.videoPlayerView, paramWraper.loginedUser, share, collectShareDao, new String[] {
                        "保存", "收藏", "匿名举报"
                }, COLLECT_VIDEO, null);
            } else {
                // 自己就不能匿名举报
                ClassCircleHelper.showDialogForLongPressed(context, videoHolder.videoPlayerView, paramWraper.loginedUser, share, collectShareDao, new String[] {
                        "保存", "收藏"
                }, COLLECT_VIDEO, null);
            }

        } else {
            videoHolder.videoPlayerView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds the collect record for an image: the author is the source, the viewer is the owner,
     * fromType is 1 and resType is the given COLLECT_* kind. It is built on bind and captured by
     * the click listener.
     */
    private CollectShare getCollectObj(GroupShare share, int collectType) {
        final CollectShare collectShare = new CollectShare();
        collectShare.setAvatarUrl(share.getHeadIconUrl());
        collectShare.setFromType(1);
        collectShare.setResType(collectType);
        collectShare.setSourceId(share.getUserId());
        collectShare.setSourceName(share.getRealName());
        collectShare.setUserId(paramWraper.loginedUser.getUserId());
        return collectShare;
    }

    /**
     * The save path is FILE_PATH plus the document name plus the extension for its doc type; the
     * encoded docPath is the download URL.
     */
    private void openDoc(GroupShare share) {
        String netUrl = FileUtils.encodeDocumentUrl(share.getDocPath());
        String savePath = Constants.FILE_PATH + share.getDocName() + DocumentTypeEnums.getTypeExt(share.getDocType());
        File file = new File(savePath);
        // A name that resolves outside FILE_PATH, for example one containing "../", is refused
        // with a toast before any file is opened or downloaded.
        if (!isInsideFolder(file, Constants.FILE_PATH)) {
            ToastUtils.displayTextShort(context, "文档名称无效");
            return;
        }
        // An existing file opens directly. Otherwise ProgressBarDialogUtils downloads it to
        // savePath, and the dialog's cancel button only dismisses it.
        if (file.exists()) {
            FileUtils.getLocalFileIntent(context, share.getDocType(), savePath);
        } else {//本地无此文档
            ProgressBarDialogUtils.show((Activity) context, share.getDocType(), netUrl, savePath, new ProgressBarDialogUtils.CancelOnclickListner() {

                @Override
                public void onClick(View view, DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Compares canonical paths, which resolve ".", ".." and symbolic links, so the check uses
     * where the file really lands. Any IOException counts as outside the folder.
     */
    private boolean isInsideFolder(File file, String folder) {
        try {
            String base = new File(folder).getCanonicalPath();
            // The separator is added so that a sibling folder sharing the prefix does not pass.
            // For example, "/x/jalvilio2/a" must not count as inside "/x/jalvilio".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    // 初始化点赞人名单和评论列表
    private void initPraiseAndCommentList(View convertView, final Holder holder, final GroupShare share, final int position) {

        // Evaluated as (no praises and no comments) or (tab not 0): the praise/comment area shows
        // only on tab 0 when at least one of the two lists has entries.
        if (Validators.isEmpty(share.getPraiseList()) && Validators.isEmpty(share.getCommentList()) || paramWraper.currentTab != 0) {
            holder.downLayout.setVisibility(View.GONE);
        } else {
            holder.downLayout.setVisibility(View.VISIBLE);
        }

        // Graduation classes and tab 1 make the operate button and popup INVISIBLE, keeping their
        // space; all other cases wire the operate, praise and comment actions.
        if (paramWraper.isGraduation || paramWraper.currentTab == 1) {
            holder.operateLayout.setVisibility(View.INVISIBLE);
            holder.commentsLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.operateLayout.setVisibility(View.VISIBLE);
            holder.operateLayout.setEnabled(true);
            // Own shares hide the operate button while sending or failed; SUCCESS and any other
            // status keep the visible, enabled state set just above.
            if (share.getUserId().equals(paramWraper.loginedUser.getUserId())) {
                if (ShareStatusEnum.SUCCESS.getValue() == share.getStatus()) {
                    holder.operateLayout.setEnabled(true);
                    holder.operateLayout.setVisibility(View.VISIBLE);
                } else if (ShareStatusEnum.ING.getValue() == share.getStatus()) {
                    holder.operateLayout.setEnabled(false);
                    holder.operateLayout.setVisibility(View.GONE);
                } else if (ShareStatusEnum.FAILURE.getValue() == share.getStatus()) {
                    holder.operateLayout.setEnabled(false);
                    holder.operateLayout.setVisibility(View.GONE);
                }
            }

            holder.operateLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Clicking another row's operate button first closes the popup that was open
                    // and resets isChu, so the new popup opens on the first click.
                    if (null != layoutStatus && layoutStatus != holder.commentsLayout) {
                        isChu = true;
                        layoutStatus.setVisibility(View.INVISIBLE);
                    }

                    // Example: clicking row A opens A and sets isChu false; clicking A again
                    // closes it and sets isChu true; clicking A and then B closes A and opens B.
                    if (isChu) {
                        holder.commentsLayout.setVisibility(View.VISIBLE);
                        isChu = false;

                        layoutStatus = holder.commentsLayout;
                    } else {
                        holder.commentsLayout.setVisibility(View.INVISIBLE);
                        isChu = true;
                        layoutStatus = holder.commentsLayout;
                    }

                }
            });

            holder.praiseLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Without a network connection only a toast is shown. Otherwise the praise
                    // button stays disabled until praiseTask's success or failure callback enables
                    // it again, which blocks duplicate requests.
                    if (!ContextUtils.hasNetwork(context)) {
                        ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                    } else {
                        holder.praiseLayout.setEnabled(false);
                        praiseTask(share.getId(), share, holder);
                    }
                }
            });

            holder.commentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Asks the host to open comment input for this share and row position, then
                    // closes the popup.
                    if (commentListener != null) {
                        commentListener.callback(BaseActivity.COMMENT_TO_SHARE, share.getId(), position);
                    }

                    isChu = true;
                    holder.commentsLayout.setVisibility(View.INVISIBLE);
                }
            });
        }

        final List<GroupSharePraise> praiseList = share.getPraiseList();
        if (!Validators.isEmpty(praiseList)) {

            // Praiser ids decide whether the button reads "取消" (the viewer already praised) or
            // "赞".
            final List<String> userIdList = new ArrayList<String>();
            for (GroupSharePraise praise : praiseList) {
                userIdList.add(praise.getUserId());
            }

            if (userIdList.contains(paramWraper.loginedUser.getUserId())) {
                holder.praiseText.setText("取消");
            } else {
                holder.praiseText.setText("赞");
            }
            // At most three names are shown. Above three the suffix " 等N人赞" gives the full count;
            // otherwise the suffix is a single space.
            int index = praiseList.size();

            String praiseNum;
            if (index > 3) { //超出3个人赞
                praiseNum = " 等" + index + "人赞";
            } else {
                praiseNum = " ";
            }

            final StringBuffer praiseSb = new StringBuffer();
            int length;
            if (index > 3) {
                length = 3;
            } else {
                length = index;
            }

            final ForegroundColorSpan praiseTip = new ForegroundColorSpan(Color.parseColor("#9b9b9b"));

            for (int i = 0; i < length; i++) {
                praiseSb.append(praiseList.get(i).getRemakName() + ",");
            }

            // Drops the trailing comma; the list is non-empty here, so at least one name and comma
            // exist.
            final String praiseName = praiseSb.substring(0, praiseSb.length() - 1);
            final String praiseNmaeList = praiseName + praiseNum;
            final SpannableStringBuilder style = new SpannableStringBuilder(praiseNmaeList);

            // Colors each separating comma dark and the suffix gray. Example: names "A" and "BC"
            // give "A,BC "; i=0 moves nameSize to 1, spans the comma [1,2) and moves to 2; i=1
            // reaches 4 with no comma; the gray span then covers [4,5), the trailing space.
            int nameSize = 0;
            for (int i = 0; i < length; i++) {
                nameSize += praiseList.get(i).getRemakName().length();
                if (i != length - 1) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
                    style.setSpan(span, nameSize, ++nameSize, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            style.setSpan(praiseTip, nameSize, style.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.praiseNumView.setText(style);
        } else {
            holder.praiseText.setText("赞");
        }

        // The comment list is looked up from convertView on each bind rather than kept in the
        // holder. Its adapter is replaced only when comments exist, and the visibility logic below
        // hides it otherwise.
        final MyListView commentListView = (MyListView) convertView.findViewById(R.id.commentListView);
        if (!Validators.isEmpty(share.getCommentList())) {
            // Reply requests are forwarded with REPLY_TO_COMMENT, the adapter's first payload, the
            // row position and the share id; delete requests are forwarded with the position and
            // the payload.
            final CommentListAdapter commentAdapter = new CommentListAdapter(context, paramWraper.loginedUser, paramWraper.isGraduation, share.getGroupId(), share.getCommentList(), new Callback2() {
                @Override
                public void callback(Object... whats) {
                    if (commentListener != null) {
                        commentListener.callback(BaseActivity.REPLY_TO_COMMENT, whats[0], position, share.getId());
                    }
                }
            }, new Callback2() {
                @Override
                public void callback(Object... whats) {
                    if (deleteCommentListener != null) {
                        deleteCommentListener.callback(position, whats[0]);
                    }
                }
            }, paramWraper.mediaPlayerModel, paramWraper.videoPlayerModel);

            commentListView.setAdapter(commentAdapter);
        }

        // The divider line shows only when both praises and comments exist.
        if (!Validators.isEmpty(praiseList)) {
            holder.praiseListLayout.setVisibility(View.VISIBLE);

            if (!Validators.isEmpty(share.getCommentList())) {
                commentListView.setVisibility(View.VISIBLE);
                holder.lineView.setVisibility(View.VISIBLE);
            } else {
                commentListView.setVisibility(View.GONE);
                holder.lineView.setVisibility(View.GONE);
            }

        } else {
            holder.praiseListLayout.setVisibility(View.GONE);
            holder.lineView.setVisibility(View.GONE);

            if (!Validators.isEmpty(share.getCommentList())) {
                commentListView.setVisibility(View.VISIBLE);
            } else {
                commentListView.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Praise and cancel use the same endpoint. After success the local list is toggled depending
     * on whether it already contains the viewer's entry.
     */
    private void praiseTask(String topId, final GroupShare share, final Holder holder) {

        BaseHttpTask task = new BaseHttpTask(context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {

                holder.praiseLayout.setEnabled(true);
                isChu = true;

                GroupSharePraise myPraise = new GroupSharePraise();
                myPraise.setUserId(paramWraper.loginedUser.getUserId());
                myPraise.setRealName(paramWraper.loginedUser.getNickName());
                // Integer.parseInt throws NumberFormatException if the viewer's sequence is not
                // numeric.
                myPraise.setSequence(Integer.parseInt(paramWraper.loginedUser.getSequence()));
                myPraise.setCreationTime(new Date().getTime());
                myPraise.setHeadIconUrl(paramWraper.loginedUser.getHeadIcon());
                myPraise.setGroupId(share.getGroupId());
                myPraise.setTopId(share.getId());
                myPraise.setRemakName(paramWraper.loginedUser.getNickName());

                List<GroupSharePraise> praiseList = share.getPraiseList();
                if (Validators.isEmpty(praiseList)) {
                    praiseList = new ArrayList<GroupSharePraise>();
                }

                // contains and remove depend on how GroupSharePraise defines equality, since
                // myPraise is a new object. A new praise is inserted at index 0 so it is listed
                // first among the shown names.
                if (praiseList.contains(myPraise)) {// 返回的结果是我已经点赞了，则需要执行取消操作
                    praiseList.remove(myPraise);
                    holder.praiseText.setText("赞");
                } else { // 返回的结果是我需要点赞，则进行点赞操作
                    holder.praiseText.setText("取消");
                    praiseList.add(0, myPraise);
                }

                // The list is stored back on the share, which matters when a new list was created,
                // then saved through GroupShareModel. The adapter then rebinds so names and button
                // text are redrawn.
                share.setPraiseList(praiseList);
                GroupShareModel.modifySharePraiseList(share.getId(), paramWraper.loginedUser.getUserId(), share.getType(), praiseList);

                holder.commentsLayout.setVisibility(View.INVISIBLE);
                notifyDataSetChanged();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                holder.praiseLayout.setEnabled(true);
                ToastUtils.displayTextShort(context, "发送失败：" + result.getMessage());
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {

                // The response is parsed by JsonEntityUtils.getClassAddPraise; the success
                // callback does not read the parsed value.
                return JsonEntityUtils.getClassAddPraise(jsonObject);
            }
        });

        Params param1 = new Params(paramWraper.loginedUser.getTicket());
        // groupId here comes from paramWraper, while deleteNotice takes it from the share.
        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/group/praise.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("topId", topId);
        paramsMap.put("userId", paramWraper.loginedUser.getUserId());
        paramsMap.put("groupId", paramWraper.groupId);
        paramsMap.put("shareUserId", share.getUserId());
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * Asks sendGroupShare4Now.htm to send the share immediately. Success broadcasts a change with
     * isSend4Now true; failure shows the server message only when it is non-empty.
     */
    private void sendNotice(final GroupShare share) {

        BaseHttpTask task = new BaseHttpTask(context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                sendNotice4NowBroadCast(share);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(context, result.getMessage());
                }
            }
        });

        Params param1 = new Params(paramWraper.loginedUser.getTicket());
        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/group/sendGroupShare4Now.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", paramWraper.loginedUser.getUserId());
        paramsMap.put("shareId", share.getId());
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);

    }

    /**
     * Local removal is announced with action "clazz.share.delete" and the share as an extra; the
     * adapter does not remove the row itself.
     */
    private void sendDeleteBroadCast(GroupShare share) {
        Intent broadcastIntent = new Intent("clazz.share.delete");
        broadcastIntent.putExtra("groupShare", share);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Announces the immediate send with action "class.circle.share.change", the share, and
     * isSend4Now set to true.
     */
    private void sendNotice4NowBroadCast(GroupShare share) {
        Intent broadcastIntent = new Intent("class.circle.share.change");
        broadcastIntent.putExtra("groupShare", share);
        broadcastIntent.putExtra("isSend4Now", true);
        context.sendBroadcast(broadcastIntent);
    }

    /**
     * Must be greater than every cache type in use, since ListView only accepts types in
     * 0..count-1.
     */
    @Override
    public int getViewTypeCount() {
        return ClassCircleItem.getCacheTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Throws for positions outside the list, as getView does; a null list only works because
        // getCount then returns 0.
        ClassCircleItem classCircleItem = classCircleItemList.get(position);
        return classCircleItem.getCacheType();
    }

    /**
     * Header holder; it does not extend Holder because the header has none of the share views.
     */
    private static class OperationHolder {
        LinearLayout newMessageLayout;
        TextView commentCount;
    }

    private static class ShareHolder extends Holder {
        Button signBtn;
        TextView sendBtn;
        MyGridView imageGridView;
        ClassCircleImageView singleImageView;
        LinearLayout voiceLayout;
        ImageButton voiceBtn;
        TextView voiceLength;

    }

    private static class DocumentHolder extends Holder {
        RelativeLayout documentLayout;
        ImageView docImageType;
        TextView docName;
        TextView docSize;
        TextView docAlreadyDel;

    }

    private static class WebHolder extends Holder {
        RelativeLayout subShareLayout;
        ImageView subShareImg;
        TextView shareTitile;

    }

    private static class VideoHolder extends Holder {
        VideoPlayerView videoPlayerView;

    }

    private static class VoteHolder extends Holder {
        MyListView voteOptionListView;
        LinearLayout voteProgressBarListView;
    }

    private static class UnknowHolder extends Holder {
        TextView unknowTip;

    }

    /**
     * Views common to every share layout. The shared initializers take this type so any share
     * holder can be passed. Each share layout must contain all these ids, or the corresponding
     * fields stay null.
     */
    private static class Holder {
        ImageView headPortraitImage;
        TextView shareSource;
        TextView name;
        TextView time;
        RelativeLayout failureMessageLayout;
        TextView failureText;
        TextView deleteText;

        CollapsibleTextView content;

        LinearLayout operateLayout;
        RelativeLayout commentsLayout;
        LinearLayout praiseLayout;
        TextView praiseText;
        TextView praiseNumView;
        RelativeLayout downLayout;
        View lineView;

        LinearLayout praiseListLayout;
        View commentLayout;
    }

    private class SelectViewHolder {
        RelativeLayout itemLayout;
        TextView txVoteOption;
    }

    /**
     * Lists one share's clickable vote options; a click switches the row to progress bars and
     * sends the vote.
     */
    private class VoteSelectAdpater extends BaseAdapter {

        private List<VoteProgress> voteSelects;
        private GroupShare share;
        private VoteHolder voteHolder;

        public VoteSelectAdpater(List<VoteProgress> voteSelects, GroupShare share, VoteHolder voteHolder) {
            this.voteSelects = voteSelects;
            this.share = share;
            this.voteHolder = voteHolder;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            SelectViewHolder holder;
            if (view != null) {
                holder = (SelectViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(context).inflate(R.layout.list_item_vote_select, null);
                holder = new SelectViewHolder();
                holder.itemLayout = (RelativeLayout) view.findViewById(R.id.itemLayout);
                holder.txVoteOption = (TextView) view.findViewById(R.id.tx_vote_option);
                view.setTag(holder);
            }
            // The option text is read from share.getVote() rather than voteSelects; both point to
            // the same list when the adapter is built in initVote.
            holder.txVoteOption.setText(share.getVote().getOptionList().get(position).getContent());

            holder.itemLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {

                    // The row switches to progress bars before the request, not after success.
                    voteHolder.voteOptionListView.setVisibility(View.GONE);
                    voteHolder.voteProgressBarListView.setVisibility(View.VISIBLE);

                    final VoteProgress option = voteSelects.get(position);

                    //投票
                    BaseHttpTask optionTask = new BaseHttpTask(context, false);
                    optionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @Override
                        public void successCallback(Results result) {
                            // Success stores a click flag keyed by "isOnClick" plus the option
                            // position, then reads the parsed result: element 0 is the updated
                            // option list and element 1 the voter count.
                            noticeDB.setBooleanValue("isOnClick" + position, true);
                            Object[] retData = (Object[]) result.getObject();

                            List<VoteProgress> optionList = new ArrayList<VoteProgress>();
                            if (!Validators.isEmpty(retData)) {
                                optionList.addAll((List<VoteProgress>) retData[0]);

                                int voteUserNum = (Integer) retData[1];

                                // The vote is updated in place with the chosen option, the new
                                // count and the new options. The bars are then rebuilt and the
                                // share is saved through groupShareDao with 0 as the last
                                // argument.
                                MyVoteList vote = share.getVote();
                                vote.setCheckOptionSeq(option.getOptionSeq());
                                vote.setVoteUserNum(voteUserNum);
                                vote.setOptionList(optionList);

                                share.setVote(vote);

                                addLinerlayout(voteHolder, optionList, share);

                                // 更新本地数据
                                groupShareDao.modifyShareDataBatch(share, paramWraper.loginedUser.getUserId(), 0);
                            }

                        }
                    });
                    optionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                        @Override
                        public void failCallback(Results result) {
                            ToastUtils.displayTextShort(context, result.getMessage());
                        }
                    });
                    optionTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                        @Override
                        public Object dataCallback(JSONObject jSONObject) throws JSONException {
                            return JsonEntityUtils.getVoteCheckOption(jSONObject);
                        }
                    });

                    Params param1 = new Params(paramWraper.loginedUser.getTicket());
                    // Sends checkOptionSeq, groupId, the share id and userId to
                    // addVoteCheckOption.htm.
                    String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/group/2/addVoteCheckOption.htm";
                    Params param2 = new Params(httpUrl);

                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("checkOptionSeq", option.getOptionSeq());
                    paramsMap.put("groupId", share.getGroupId());
                    paramsMap.put("id", share.getId());
                    paramsMap.put("userId", paramWraper.loginedUser.getUserId());

                    Params param3 = new Params(paramsMap);
                    optionTask.execute(param1, param2, param3);
                }

            });

            return view;
        }
    }

    /**
     * Rebuilds the progress bars from scratch; removeAllViews prevents rebinding or a new vote
     * result from stacking duplicates. Option i of the given list is paired with option i of
     * share.getVote().getOptionList(), and both callers pass that same list.
     */
    private void addLinerlayout(VoteHolder voteHolder, List<VoteProgress> voteProgresseslist, GroupShare share) {

        voteHolder.voteProgressBarListView.removeAllViews();

        for (int i = 0; i < voteProgresseslist.size(); i++) {
            float voteUserNum = share.getVote().getVoteUserNum();
            float voteNum = share.getVote().getOptionList().get(i).getVoteNum();

            View layout = LayoutInflater.from(context).inflate(R.layout.list_item_vote_progressbar, null);

            TextView textView = (TextView) layout.findViewById(R.id.tx_progress_option);
            textView.setText(voteProgresseslist.get(i).getContent());

            ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.voterProgressBar);
            // The bar's maximum is the total voter count and its progress is this option's votes,
            // so it fills in proportion.
            progressBar.setMax((int) voteUserNum);
            progressBar.setProgress((int) voteNum);

            TextView textViewNum = (TextView) layout.findViewById(R.id.progressNum);

            // The percentage is floored: 3 of 8 voters gives 37.5, shown as "37%". With fewer than
            // one voter the text is "0%" and no division takes place.
            if (share.getVote().getVoteUserNum() >= 1) {
                float f = (voteNum / voteUserNum) * 100;
                String scale = (int) Math.floor(f) + "%";
                textViewNum.setText(scale);
            } else {
                textViewNum.setText("0%");
            }

            // Parents see their chosen option in green. A checkOptionSeq of "0" that matches an
            // option is still drawn gray, as are all options for other users.
            if ((paramWraper.userType == UserType.PARENT.getValue())
                    && share.getVote().getCheckOptionSeq().equals(share.getVote().getOptionList().get(i).getOptionSeq())) {

                textViewNum.setTextColor(SkinResourcesUtils.getColor(R.color.gressbar_green));
                progressBar.setProgressDrawable(SkinResourcesUtils.getDrawable(R.drawable.progressbar_vote_green));

                if (share.getVote().getCheckOptionSeq().equals("0")) {
                    textViewNum.setTextColor(context.getResources().getColor(R.color.gressbar_gray));
                    progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_vote_gray));
                }

            } else {
                textViewNum.setTextColor(context.getResources().getColor(R.color.gressbar_gray));
                progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.progressbar_vote_gray));
            }

            voteHolder.voteProgressBarListView.addView(layout);
        }
    }

}
