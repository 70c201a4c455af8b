/*
 * Turns a list of learning-circle items into ListView rows, picking a layout for each item type
 * and filling it with author details, text, pictures, voice, a document, a web link or a video,
 * plus a praise and comment area. getView chooses the layout from the item type and reuses the
 * recycled view when one is given. For every row except the header it runs initCommonView, then
 * the init methods for that type. Taps start activities, background services or HTTP tasks, and
 * the results of deleting and praising are written back to the shared item list, to
 * LearningCircleDao and to the rows through notifyDataSetChanged. Two fields carry state across
 * rows: lastActionLayout holds the one open praise/comment popup, and videoPlayerModel holds the
 * single player that playback is handed between; comment and reply requests go out through the two
 * Callback2 listeners.
 */
package com.selmelia.jalvilio.android.adapter.learning;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.common.FullScreenActivity;
import com.selmelia.jalvilio.android.activity.learning.LearningMessageActivity;
import com.selmelia.jalvilio.android.activity.learning.LearningUserActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningCircleDao;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.dto.LearningCircleCommentDto;
import com.selmelia.jalvilio.android.dto.LearningCirclePraiseDto;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.entity.learning.LearningCircle;
import com.selmelia.jalvilio.android.entity.learning.LearningCircleItem;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.service.LearningShareService;
import com.selmelia.jalvilio.android.service.LearningTewService;
import com.selmelia.jalvilio.android.service.UploadLearingVideoService;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.video.VideoPlayerModel;
import com.selmelia.jalvilio.android.video.VideoPlayerView;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.MyListView;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;
import com.selmelia.jalvilio.android.view.textview.CollapsibleTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * A row view is rebuilt on every getView call and may have been bound to a different item before,
 * so the init methods set visibility, text and listeners in both branches of each check; a branch
 * that left something unset would keep the previous item's state on a recycled row.
 */
public class LearningShareAdapter extends BaseAdapter {
    /**
     * Log tag for the per-row build time that getView writes to the debug log.
     */
    private static final String TAG = LearningShareAdapter.class.getSimpleName();

    private final BaseActivity context;
    private final LoginedUser loginedUser;

    /**
     * Shared by every video row. The play handler stops whatever player view the model currently
     * holds and then moves the model to the row being started, so starting one video stops the
     * previous one. When it is null, rows still play but nothing is stopped or handed over.
     */
    private VideoPlayerModel videoPlayerModel;
    /**
     * Kept by reference, not copied, so removing a deleted share here also removes it from the
     * caller's list.
     */
    private final List<LearningCircleItem> learningCircleItemList;
    /**
     * Assigned each time the header row is bound so hideNewMessageTip can reach it later; it stays
     * null until the header has been shown once.
     */
    private RelativeLayout newMessageTip;
    /**
     * The praise/comment popup that was opened last, or null when none is open; opening another
     * row's popup hides this one first, and a praise or comment tap resets it to null.
     */
    private RelativeLayout lastActionLayout;

    /**
     * Receives COMMENT_TO_SHARE and REPLY_TO_COMMENT requests with the share id and row position;
     * it may be null, and each use checks for that.
     */
    private final Callback2 commentListener;
    /**
     * Receives the row position and the comment adapter's first argument when a comment asks to be
     * deleted; a null listener skips the call.
     */
    private final Callback2 deleteCommentListener;

    /**
     * Used to delete stored shares, to reload a share before a resend, and to save praise data
     * after a praise request succeeds.
     */
    private LearningCircleDao learningCircleDao = DBManager.getLearningCircleDao();
    /**
     * Per-user store that remembers whether each share's text was left expanded or collapsed.
     */
    private NoticeDB noticeDB;

    /**
     * Bound to the Looper of the thread that constructs the adapter; it is used only to post the
     * delayed video start.
     */
    private Handler handler = new Handler();


    /**
     * loginedUser must not be null: its user id opens the NoticeDB here and is read again in most
     * rows to decide ownership, the delete text and the long-press menus.
     */
    public LearningShareAdapter(BaseActivity context, LoginedUser loginedUser, VideoPlayerModel videoPlayerModel, List<LearningCircleItem> learningCircleItemList, Callback2 commentListener, Callback2 deleteCommentListener) {
        super();
        this.context = context;
        this.loginedUser = loginedUser;
        this.videoPlayerModel = videoPlayerModel;
        this.learningCircleItemList = learningCircleItemList;
        this.commentListener = commentListener;
        this.deleteCommentListener = deleteCommentListener;
        this.noticeDB = new NoticeDB(context, loginedUser.getUserId());
    }

    @Override
    public int getCount() {
        return learningCircleItemList.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getCacheType can return, from 0 up to this count minus one,
        // because ListView uses the view type as an index into its recycling pools.
        return LearningCircleItem.getCacheTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type decides which recycled views ListView may pass back as convertView, so an
        // item has to report the same cache type every time as the layout getView inflates for it.
        LearningCircleItem learningCircleItem = learningCircleItemList.get(position);
        return learningCircleItem.getCacheType();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Start time for the debug log at the end, which records how many milliseconds building
        // this row took.
        long startTime = System.currentTimeMillis();

        LearningCircleItem learningCircleItem = learningCircleItemList.get(position);
        final LearningCircle learningCircle = learningCircleItem.getLearningCircle();

        // Type 0 is the header row with only the new-message tip. Every other type first gets
        // initCommonView (author, time, delete and status text, resend bar, praise and comments)
        // and then its own content. Any type not listed, for example 2, falls to the unknown
        // layout, which shows a tip chosen by the share type.
        switch (learningCircleItem.getType()) {
        case 0:
            view = getViewMayCache(view, R.layout.learning_circle_top);
            initTopView(view);
            break;
        case 1:
            view = getViewMayCache(view, R.layout.learning_circle_item_share);
            initCommonView(position, view, learningCircleItem);

            initWordView(view, learningCircle);
            initImageView(position, view, learningCircle);
            break;
        case 5:
            view = getViewMayCache(view, R.layout.learning_circle_item_tew);
            initCommonView(position, view, learningCircleItem);

            initMiddleImageView(position, view, learningCircle);
            initVoiceView(position, view, learningCircle);
            break;
        case 6:
            view = getViewMayCache(view, R.layout.learning_circle_item_doc);
            initCommonView(position, view, learningCircleItem);

            initWordView(view, learningCircle);
            initDocView(view, learningCircle);
            break;
        case 7:
            view = getViewMayCache(view, R.layout.learning_circle_item_web);
            initCommonView(position, view, learningCircleItem);

            initWordView(view, learningCircle);
            initWebView(view, learningCircle);
            break;
        case 8:
            view = getViewMayCache(view, R.layout.learning_circle_item_video);
            initCommonView(position, view, learningCircleItem);

            initWordView(view, learningCircle);
            initVideoView(view, learningCircle);
            break;
        default:
            view = getViewMayCache(view, R.layout.learning_circle_item_unknown);
            initCommonView(position, view, learningCircleItem);

            initUnkownView(view, learningCircle);
        }

        long endTime = System.currentTimeMillis();
        LogUtils.debug(TAG, "学习圈列表:position." + position + "耗时:" + (endTime - startTime) + "毫秒");
        return view;
    }

    /**
     * Returns the recycled view unchanged and inflates only when there is none. This is correct
     * only because getItemViewType stops ListView from passing back a view built from another
     * layout. Because no parent is given to inflate, the root element's layout_* attributes from
     * the XML are not applied.
     */
    private View getViewMayCache(View view, int layout) {
        if (view == null) {
            return LayoutInflater.from(context).inflate(layout, null);
        } else {
            return view;
        }
    }

    private void initTopView(View view) {
        // Stored in the field rather than a local so that hideNewMessageTip and the tip's own
        // click handler can hide it later.
        newMessageTip = (RelativeLayout) view.findViewById(R.id.newMessageTip);
        TextView newMessageNum = (TextView) view.findViewById(R.id.newMessageNum);
        ImageView newMessageIcon = (ImageView) view.findViewById(R.id.newMessageIcon);

        int newMessageCount = 0;
        String avatarUrl = "";

        // The unread summary comes from the in-memory cache under a per-user key. With no entry
        // the count stays 0 and the tip is hidden. When present, newMessageCount must be an
        // Integer for the cast below.
        Object object = CacheUtils.getObjectFromCache("unread_num" + this.loginedUser.getUserId());
        // 检查缓存
        if (object != null) {
            @SuppressWarnings("unchecked")
            Map<String, Object> newMessageCountResult = (Map<String, Object>) object;
            Object newMessageCountObj = newMessageCountResult.get("newMessageCount");
            Object avatarUrlObj = newMessageCountResult.get("latestCMTOrPraiseAvatarUrl");

            if (newMessageCountObj != null) {
                newMessageCount = (Integer) newMessageCountObj;
            }

            // A missing avatar URL becomes the empty string, which selects the default round
            // avatar below.
            if (avatarUrlObj == null) {
                avatarUrl = "";
            } else {
                avatarUrl = (String) avatarUrlObj;
            }
        }

        if (newMessageCount > 0) {
            newMessageTip.setVisibility(View.VISIBLE);

            if (Validators.isEmpty(avatarUrl)) {
                newMessageIcon.setImageResource(R.drawable.avatar_default_round);
            } else {
                BitmapUtils.loadImg4Url(this.context, newMessageIcon, avatarUrl,
                        ImageEnums.AVATAR_SMALL_5R);
            }

            // The label is capped: a count of 150 shows as 99+条新消息, while a count of 7 shows as
            // 7条新消息.
            if (newMessageCount > 99) {
                newMessageNum.setText("99+条新消息");
            } else {
                newMessageNum.setText(newMessageCount + "条新消息");
            }
        } else {
            newMessageTip.setVisibility(View.GONE);
        }
        // Opening the message list hides the tip at once; it shows again only if the cache still
        // reports unread messages when the header row is bound again.
        newMessageTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("loadType", 1);
                intent.setClass(context, LearningMessageActivity.class);
                context.startActivity(intent);

                newMessageTip.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the open popup and returns true, or returns false when nothing was open, so the caller
     * can tell whether anything was hidden.
     */
    public boolean isShowActionLayout() {
        if (lastActionLayout != null) {
            lastActionLayout.setVisibility(View.INVISIBLE);
            lastActionLayout = null;
            return true;
        }

        return false;
    }

    /**
     * Returns true only when the tip was visible and this call hid it; it returns false otherwise,
     * including before the header row has ever been bound.
     */
    public boolean hideNewMessageTip() {
        if (newMessageTip != null && newMessageTip.getVisibility() == View.VISIBLE) {
            newMessageTip.setVisibility(View.GONE);
            return true;
        }

        return false;
    }

    /**
     * Binds the parts that all non-header rows share and decides what the owner sees from the
     * share's status. State comes from learningCircle.getStatus() and from whether the logged-in
     * user wrote the share; the last step binds the praise and comment area.
     */
    private void initCommonView(final int position, View view, final LearningCircleItem learningCircleItem) {
        final LearningCircle learningCircle = learningCircleItem.getLearningCircle();

        ImageView userAvatarView = (ImageView) view.findViewById(R.id.userAvatarView);
        TextView userNameText = (TextView) view.findViewById(R.id.userNameText);
        TextView sourceTv = (TextView) view.findViewById(R.id.sourceTv);
        TextView publishTimeText = (TextView) view.findViewById(R.id.publishTimeText);

        final TextView deleteText = (TextView) view.findViewById(R.id.deleteText);

        final RelativeLayout failureMessageLayout = (RelativeLayout) view.findViewById(R.id.failureMessageLayout);
        TextView failureMessageTextView = (TextView) view.findViewById(R.id.failureMessageTextView);

        // The avatar is set in both branches so a recycled row never keeps the previous author's
        // picture.
        if (!Validators.isEmpty(learningCircle.getHeadIconUrl())) {
            BitmapUtils.loadImg4Url(this.context, userAvatarView, learningCircle.getHeadIconUrl(),
                    ImageEnums.AVATAR_SMALL);
        } else {
            userAvatarView.setImageResource(R.drawable.avatar_default_80);
        }

        // Both the avatar and the name open the author's user page with the same data.
        userAvatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityToUserCenter(context, learningCircle);
            }
        });
        userNameText.setText(learningCircle.getRealName());
        userNameText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityToUserCenter(context, learningCircle);
            }
        });

        // The source line is shown only when the share carries one and is hidden otherwise, again
        // so recycled rows do not keep an old value.
        if (!StringUtils.isEmpty(learningCircle.getShareSource())) {
            sourceTv.setText(learningCircle.getShareSource());
            sourceTv.setVisibility(View.VISIBLE);
        } else {
            sourceTv.setVisibility(View.GONE);
        }

        // getCreationTime is a millisecond timestamp; the timeout check below subtracts it from
        // Date.getTime().
        publishTimeText.setText(DateUtils.getClassDateString(learningCircle.getCreationTime()));

        // Ownership compares the user id strings with equals. It decides whether the delete text
        // shows here and whether the status and resend bar shows below.
        boolean isOwner = (this.loginedUser.getUserId().equals(learningCircle.getUserId()));
        if (isOwner) {
            deleteText.setVisibility(View.VISIBLE);
            // Text and enabled state are reset because the ING branch below may have changed them
            // when this row view held another share.
            deleteText.setText(R.string.clazz_share_delete);
            deleteText.setEnabled(true);
        } else {
            deleteText.setVisibility(View.GONE);
        }
        // The listener is attached even when the text is hidden; a hidden view gets no taps, so in
        // practice only the owner can reach the dialog.
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlterDialogUtils2.OkOnclickListner ok = new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        // A share that has reached the server is deleted there first, and is
                        // removed locally only after the server succeeds. A failed or sensitive
                        // share never reached the server, so it is removed at once from both the
                        // list and the database. A timed-out share in the ING state is removed
                        // locally in the same way.
                        if (learningCircle.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                            // A published share is deleted on the server first. The ticket, the
                            // endpoint URL and the shareId/shareType map are passed in that order
                            // as the task's three Params.
                            BaseHttpTask task = new BaseHttpTask(context, false);

                            // 成功
                            AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {
                                @Override
                                public void successCallback(Results rs) {
                                    // The item is removed by object rather than by index, so the
                                    // removal is still correct if rows have moved while the
                                    // request was running.
                                    learningCircleItemList.remove(learningCircleItem);
                                    learningCircleDao.removeLearningCircleById(learningCircle.getId());
                                    notifyDataSetChanged();
                                    // 设置学习圈用户中心是否刷新
                                    CacheUtils.setObjectToCache("learning_user_center_refresh", true);
                                }
                            };

                            // 失败
                            AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {
                                @Override
                                public void failCallback(Results rs) {
                                    // The server's message is added to the toast, and the row
                                    // stays in the list.
                                    ToastUtils.displayTextLong(context, "删除失败：" + rs.getMessage());
                                }
                            };

                            AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {
                                @Override
                                public Object dataCallback(JSONObject jsonObj) throws JSONException {
                                    return JsonEntityUtils.deleteLearningCircleItem(jsonObj);
                                }
                            };

                            // 参数
                            Params params1 = new Params(loginedUser.getTicket());
                            // The endpoint base comes from the logged-in user's website config, so
                            // the request goes to the site that user is on.
                            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/usershare/delShare.htm";
                            Params params2 = new Params(url);

                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("shareId", learningCircle.getId());
                            // The share type is sent as its decimal string form.
                            paramsMap.put("shareType", learningCircle.getShareType() + "");
                            Params params3 = new Params(paramsMap);

                            task.setAsyncTaskDataCallback(dataCallback);
                            task.setAsyncTaskFailCallback(failCallback);
                            task.setAsyncTaskSuccessCallback(successCallback);
                            task.execute(params1, params2, params3);
                        } else if(learningCircle.getStatus() == ShareStatusEnum.FAILURE.getValue()
                                || learningCircle.getStatus() == ShareStatusEnum.SENSITIVE.getValue()
                                || learningCircle.getStatus() == ShareStatusEnum.ING.getValue()) {
                            learningCircleItemList.remove(learningCircleItem);
                            learningCircleDao.removeLearningCircleById(learningCircle.getId());
                            notifyDataSetChanged();
                        }

                        // The dialog closes for every status. For a published share it closes
                        // before the server answers and the row disappears later, in the success
                        // callback; a status matched by neither branch closes it without deleting
                        // anything.
                        dialog.dismiss();
                    }
                };
                // Shows the confirm prompt with confirm and cancel buttons; cancel only dismisses.
                AlterDialogUtils2.show(context, ok, new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定删除吗？", "确定", "取消");
            }
        });

        if (isOwner) {
            // Only the owner reaches this block. SUCCESS hides the bar, ING shows either the
            // sending state or the timeout state, FAILURE offers a resend, and SENSITIVE shows a
            // fixed message that cannot be tapped.
            if (learningCircle.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                failureMessageLayout.setVisibility(View.GONE);
            } else if (learningCircle.getStatus() == ShareStatusEnum.ING.getValue()) {
                long currentTime = new Date().getTime();
                long differTime = learningCircle.getCreationTime();

                // Minutes since creation, cut down by integer division. Created 11 minutes ago:
                // 660000 / 1000 / 60 = 11, which is greater than 10, so the row shows as timed out
                // and can be deleted. Created 10 minutes 59 seconds ago gives 10, so the row still
                // counts as sending.
                if (((currentTime - differTime) / 1000 / 60) > 10) {
                    deleteText.setText("发送超时，点击删除");
                    deleteText.setEnabled(true);

                    failureMessageLayout.setVisibility(View.VISIBLE);
                    failureMessageTextView.setText(R.string.class_share_failure);
                    failureMessageTextView.setEnabled(true);
                } else {
                    deleteText.setText("发送中...");
                    // Disabled while sending, so the delete text cannot be tapped until the share
                    // times out or its status changes.
                    deleteText.setEnabled(false);
                    failureMessageLayout.setVisibility(View.GONE);
                }
            } else if (learningCircle.getStatus() == ShareStatusEnum.FAILURE.getValue()) {
                failureMessageLayout.setVisibility(View.VISIBLE);
                failureMessageTextView.setText(R.string.class_share_failure);
                failureMessageTextView.setEnabled(true);
            } else if(learningCircle.getStatus() == ShareStatusEnum.SENSITIVE.getValue()) {
                failureMessageLayout.setVisibility(View.VISIBLE);
                failureMessageTextView.setText("文字中含有敏感词，禁止发送！");
                // The disabled text marks a share that cannot be resent; the click handler below
                // also refuses to resend this status.
                failureMessageTextView.setEnabled(false);
            }
        } else {
            // Other users never see the status and resend bar.
            failureMessageLayout.setVisibility(View.GONE);
        }

        // Tapping the bar resends the share, for every status except SENSITIVE. The row switches
        // to the sending look at once, before any service has started.
        failureMessageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(learningCircle.getStatus() != ShareStatusEnum.SENSITIVE.getValue()) {
                    failureMessageLayout.setVisibility(View.GONE);

                    // 更改状态
                    deleteText.setText("发送中...");
                    deleteText.setEnabled(false);

                    // 开始服务
                    LearningCircle lc = learningCircleDao.findLearningCircleById(learningCircle.getId(), loginedUser.getUserId());
                    // The share is reloaded from the database by its id and the logged-in user's
                    // id, and that stored copy is what the service receives; when no stored copy
                    // is found, no service is started.
                    if(lc != null) {
                        // The ING status is set on the reloaded copy before it goes into the
                        // service intent.
                        lc.setStatus(ShareStatusEnum.ING.getValue());

                        // Dispatch by share type: TEW goes to LearningTewService, SHARE and DOC
                        // both go to LearningShareService, and VIDEO goes to
                        // UploadLearingVideoService; any other type starts no service.
                        if(ShareTypeEnum.TEW.getValue() == lc.getShareType()) {
                            Intent service = new Intent(context, LearningTewService.class);

                            service.putExtra("loginedUser", loginedUser);
                            service.putExtra("learningCircle", lc);
                            context.startService(service);
                        } else if(ShareTypeEnum.SHARE.getValue() == lc.getShareType()) {
                            Intent service = new Intent(context, LearningShareService.class);

                            service.putExtra("loginedUser", loginedUser);
                            service.putExtra("learningCircle", lc);
                            context.startService(service);
                        } else if(ShareTypeEnum.DOC.getValue() == lc.getShareType()) {
                            Intent service = new Intent(context, LearningShareService.class);

                            service.putExtra("loginedUser", loginedUser);
                            service.putExtra("learningCircle", lc);
                            context.startService(service);
                        } else if(ShareTypeEnum.VIDEO.getValue() == lc.getShareType()) {
                            // The video upload service gets the share under the extra key share,
                            // while the other two services get it under learningCircle.
                            Intent intent = new Intent(context, UploadLearingVideoService.class);
                            intent.putExtra("share", lc);
                            intent.putExtra("loginedUser", loginedUser);
                            context.startService(intent);
                        }
                    }
                }
            }
        });

        // 点赞和评论部分
        initPraiseAndCommentView(position, view, learningCircle);
    }

    /**
     * Only attaches a click listener that opens the image viewer at index pos within imageUrls.
     * Every caller in this adapter passes a one-element array with index 0.
     */
    private void gotoLargeImageActivity(View touchView, final int pos,
            final ImageEnums imageEnum, final String[] imageUrls) {
        touchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityHelper.gotoViewImageActivity(context, 2, pos, imageUrls);
            }
        });
    }

    /**
     * 长按弹窗
     */
    private void showLongPressedDialog(View view, final LearningCircle learningCircle, final String[] messages) {
        // Builds the menu when the long press happens, so it always uses the labels and the share
        // passed in when the row was bound.
        view.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(v instanceof TextView) {
                    v.setTag(false);
                }

                MultiSelDialog dialog = new MultiSelDialog(context) ;
                // Items are matched by their label text, so callers must pass exactly 匿名举报, 复制 or
                // 添加到文档; any other label closes nothing and does nothing here.
                dialog.setItems(messages, new MultiSelDialog.OnClickListener() {
                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String content) {
                        if ("匿名举报".equals(content)) {
                            // The anonymous report is filed with the XXQ report source and this
                            // share's id.
                            ForbiddenWordsHttpUtils.showAnonymousReport(context, ReportSourceEnum.XXQ, learningCircle.getId());
                        } else if ("复制".equals(content)) {
                            // Copies the raw words string of the share, not the rendered text
                            // shown in the row.
                            ClipboardUtils.copyText(context, learningCircle.getWords());
                        } else if ("添加到文档".equals(content)) {
                            // Saves the shared document into the user's own documents. Only a
                            // success callback is attached, so a success shows a short toast and
                            // no failure or data callback is set here.
                            BaseHttpTask task = new BaseHttpTask(context, true);

                            // 成功
                            AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {
                                @Override
                                public void successCallback(Results rs) {
                                    ToastUtils.displayTextShort(context, "添加成功");
                                }
                            };

                            // 参数
                            Params params1 = new Params(loginedUser.getTicket());
                            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/mydoc/collectDoc.htm";
                            Params params2 = new Params(url);

                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                            // The request carries the logged-in user's id and the shared file's
                            // docId, after the ticket and the endpoint URL.
                            paramsMap.put("userId", loginedUser.getUserId());
                            paramsMap.put("fileId", learningCircle.getDocId());
                            Params params3 = new Params(paramsMap);

                            task.setAsyncTaskSuccessCallback(successCallback);
                            task.execute(params1, params2, params3);
                        }
                    }
                }) ;
                dialog.show();
                // Returning true consumes the long press, so the view's click listener does not
                // also fire when the finger lifts.
                return true;
            }
        });
    }

    /**
     * Shows the share text in a collapsible view with its spacing, its remembered expanded or
     * collapsed state and a long-press menu; empty text hides the view.
     */
    private void initWordView(View view, final LearningCircle learningCircle) {
        final CollapsibleTextView contentText = (CollapsibleTextView) view.findViewById(R.id.contentText);

        if (!Validators.isEmpty(learningCircle.getWords())) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentText.getLayoutParams();
            // 分享
            if (learningCircle.getShareType() == ShareTypeEnum.SHARE.getValue()) {
                if (Validators.isEmpty(learningCircle.getPics())) {
                    lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 9), 0, 0);
                } else {
                    lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 9), 0, (int) DisplayUtils.getPxByDp(context, 10));
                }
            } else {
                lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 9), 0, (int) DisplayUtils.getPxByDp(context, 10));
            }
            contentText.setVisibility(View.VISIBLE);
            // Adds 3 dp of extra spacing between lines, with the line height multiplier left at
            // 1.0.
            contentText.getmText().setLineSpacing(DisplayUtils.getPxByDp(context, 3), 1.0f);

            //对应的描述
            boolean isShowAll = noticeDB.getBooleanValue("learnCircle_" + learningCircle.getId(), true);
            // The state is stored per share under learnCircle_ followed by the share id and
            // defaults to true, so a share that was never toggled opens expanded as state 2; state
            // 1 is collapsed.
            if(isShowAll){
                contentText.setmState(2);
            }else{
                contentText.setmState(1);
            }
            // Writes the new state back whenever the user toggles it, so the choice survives the
            // row being recycled or rebuilt; any state other than 1 or 2 is not stored.
            contentText.setChangeStateCallBack(new CollapsibleTextView.changeState() {
                @Override
                public void changeFlag(View v) {
                    if(contentText.getmState() == 1){ //收缩
                        noticeDB.setBooleanValue("learnCircle_" + learningCircle.getId(), false);
                    }else if(contentText.getmState() == 2){ //展开
                        noticeDB.setBooleanValue("learnCircle_" + learningCircle.getId(), true);
                    }
                }
            });

            // The words are rendered through TextViewHtmlUtil into the inner text view rather than
            // set as plain text.
            TextViewHtmlUtil.setTextFinalVersion(context, contentText, contentText.getmText(), learningCircle.getWords(), true);

            // Everyone can copy the text; only users other than the author also get the anonymous
            // report item.
            if (!loginedUser.getUserId().equals(learningCircle.getUserId())) {
                showLongPressedDialog(contentText.getmText(), learningCircle, new String[] { "复制", "匿名举报" });
            } else {
                showLongPressedDialog(contentText.getmText(), learningCircle, new String[] { "复制" });
            }
        } else {
            contentText.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the share's pictures either as one larger image or as a grid, chosen by how many
     * comma-separated paths getPics holds; with no pictures both views are hidden.
     */
    private void initImageView(int position, View view, final LearningCircle learningCircle) {
        MyGridView imageGridView = (MyGridView) view.findViewById(R.id.imageGridView);
        ClassCircleImageView singleImageView = (ClassCircleImageView) view.findViewById(R.id.singleImage);

        if (!Validators.isEmpty(learningCircle.getPics())) {
            // String.split drops trailing empty strings, so a value of a,b, gives two paths.
            // Exactly one path selects the single image view; two or more select the grid.
            final String[] imagePaths = learningCircle.getPics().split(",");
            if (imagePaths.length == 1) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) singleImageView.getLayoutParams();
                // Without text above, the image gets a 9 dp top margin; with text it gets none.
                if (Validators.isEmpty(learningCircle.getWords())) {
                    lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 9), 0, 0);
                } else {
                    lp.setMargins(0, 0, 0, 0);
                }
                singleImageView.setImageMode(1, learningCircle.getPicsTip());

                singleImageView.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);
                // The m variant of the first path is both displayed and handed to the large-image
                // viewer.
                String imagePathMiddle = ImageUtils.getImageForType(imagePaths[0], "m");
                BitmapUtils.loadImg4Url(this.context, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);

                // 跳转查看大图页面
                gotoLargeImageActivity(singleImageView, 0, ImageEnums.IMAGE_N, new String[] { imagePathMiddle });

                // 长按弹窗
                if (!loginedUser.getUserId().equals(learningCircle.getUserId())) {
                    showLongPressedDialog(singleImageView, learningCircle, new String[] { "匿名举报" });
                } else {
                    // Clearing the long-press listener stops a recycled view from keeping another
                    // author's report menu.
                    singleImageView.setOnLongClickListener(null);
                }
            } else {
                singleImageView.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageGridView.getLayoutParams();
                if (Validators.isEmpty(learningCircle.getWords())) {
                    lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 6), 0, 0);
                } else {
                    // With text present the grid gets a negative top margin that shifts it up by 6
                    // dp; without text it gets a 6 dp gap.
                    lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, -6), 0, 0);
                }

                // Each grid cell is bound by LearningImageAdapter, which gets all paths, the share
                // and the logged-in user's id.
                LearningImageAdapter gridAdapter = new LearningImageAdapter(context, imagePaths,
                        learningCircle,loginedUser.getUserId());
                imageGridView.setAdapter(gridAdapter);

                // The grid size comes from the classShareImages dimension plus 5 px per column.
                // With a 100 px dimension, four pictures give a 2-column grid of 210 x 210, while
                // five pictures give a 3-column grid of 315 x 315.
                int singleImagePx = (int)context.getResources().getDimension(R.dimen.classShareImages);
                if(imagePaths.length == 4) {
                    imageGridView.setNumColumns(2);
                    RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)imageGridView.getLayoutParams();
                    ll.width = singleImagePx * 2 + 10;
                    ll.height = singleImagePx * 2 + 10;
                    imageGridView.setLayoutParams(ll);
                } else {
                    imageGridView.setNumColumns(3);
                    RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams)imageGridView.getLayoutParams();
                    ll.width = singleImagePx * 3 + 15;
                    ll.height = singleImagePx * 3 + 15;
                    imageGridView.setLayoutParams(ll);
                }
                // The grid's report menu is offered to users other than the author, and cleared
                // for the author so a recycled view cannot keep one.
                if (!loginedUser.getUserId().equals(learningCircle.getUserId())) {
                    showLongPressedDialog(imageGridView, learningCircle, new String[] { "匿名举报" });
                } else {
                    imageGridView.setOnLongClickListener(null);
                }
            }
        } else {
            singleImageView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows only the first picture, at its m size, for type 5 rows; when the share has no pictures
     * nothing here is changed.
     */
    private void initMiddleImageView(int position, View view, final LearningCircle learningCircle) {
        ClassCircleImageView singleImageView = (ClassCircleImageView) view.findViewById(R.id.singleImage);
        if (!Validators.isEmpty(learningCircle.getPics())) {
            singleImageView.setImageMode(1, learningCircle.getPicsTip());
            final String[] imagePaths = learningCircle.getPics().split(",");
            String imagePathMiddle = ImageUtils.getImageForType(imagePaths[0], "m");
            BitmapUtils.loadImg4Url(this.context, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);

            // 跳转查看大图页面
            gotoLargeImageActivity(singleImageView, 0, ImageEnums.IMAGE_N, new String[] { imagePathMiddle });

            // 长按弹窗
            if (!loginedUser.getUserId().equals(learningCircle.getUserId())) {
                showLongPressedDialog(singleImageView, learningCircle, new String[] { "匿名举报" });
            } else {
                singleImageView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Shows a voice button when the share has a sound path and hides it otherwise.
     */
    private void initVoiceView(int position, View view, final LearningCircle learningCircle) {
        LinearLayout voicePlayLayout = (LinearLayout) view.findViewById(R.id.voicePlayLayout);
        voicePlayLayout.setVisibility(View.VISIBLE);

        if (Validators.isEmpty(learningCircle.getSounds())) {
            voicePlayLayout.setVisibility(View.GONE);
        } else {
            voicePlayLayout.setVisibility(View.VISIBLE);

            final ImageButton voicePlayButton = (ImageButton) view.findViewById(R.id.voicePlayButton);
            TextView voiceLengthView = (TextView) view.findViewById(R.id.voiceLengthView);
            // The stored length is multiplied by 1000 before the activity formats it into a
            // duration string.
            voiceLengthView.setText(context.getStringTimeLength(learningCircle.getTimeLength() * 1000));
            voicePlayLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Playback is left to the activity, which gets the sound path and the button
                    // it should update.
                    context.playVoice(context, learningCircle.getSounds(), voicePlayButton);
                }
            });

            // 长按弹窗
            if (!loginedUser.getUserId().equals(learningCircle.getUserId())) {
                // The report menu on the voice button is for users other than the author; the
                // author's row clears it.
                showLongPressedDialog(voicePlayLayout, learningCircle, new String[] { "匿名举报" });
            } else {
                voicePlayLayout.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Shows the shared document's icon, name and size, or a deleted placeholder when the share has
     * no docId.
     */
    private void initDocView(View view, final LearningCircle learningCircle) {
        RelativeLayout documentLayout = (RelativeLayout) view.findViewById(R.id.documentLayout);
        ImageView documentIconImageView = (ImageView) view.findViewById(R.id.documentIconImageView);
        TextView documentNameTextView = (TextView) view.findViewById(R.id.documentNameTextView);
        TextView documentSizeTextView = (TextView) view.findViewById(R.id.documentSizeTextView);
        TextView documentDeletedTextView = (TextView) view.findViewById(R.id.documentDeletedTextView);
        final String docId = learningCircle.getDocId();

        documentLayout.setVisibility(View.VISIBLE);

        // The 9 dp top margin applies when there is no text; with text a negative 5 dp margin
        // shifts the block up.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) documentLayout.getLayoutParams();
        if(Validators.isEmpty(learningCircle.getWords())) {
            lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 9), 0, 0);
        } else {
            lp.setMargins(0, (int)DisplayUtils.getPxByDp(context, -5), 0, 0);
        }

        // An empty docId shows the deleted placeholder, removes the click action and leaves only
        // the report menu for users other than the author.
        if (Validators.isEmpty(docId)) {
            documentDeletedTextView.setVisibility(View.VISIBLE);

            documentIconImageView.setVisibility(View.GONE);
            documentNameTextView.setVisibility(View.GONE);
            documentSizeTextView.setVisibility(View.GONE);

            documentLayout.setOnClickListener(null);

            // 长按弹窗
            if (!loginedUser.getUserId().equals(learningCircle.getUserId())) {
                showLongPressedDialog(documentLayout, learningCircle, new String[] { "匿名举报" });
            } else {
                documentLayout.setOnLongClickListener(null);
            }

        } else {
            documentDeletedTextView.setVisibility(View.GONE);

            documentIconImageView.setVisibility(View.VISIBLE);
            documentNameTextView.setVisibility(View.VISIBLE);
            documentSizeTextView.setVisibility(View.VISIBLE);

            // The icon comes from DocumentTypeEnums according to the document type; name and size
            // are shown as stored.
            documentIconImageView.setImageResource(DocumentTypeEnums.getTypeImage(learningCircle.getDocType()));
            documentNameTextView.setText(learningCircle.getDocName());
            documentSizeTextView.setText(learningCircle.getDocSize());
            documentLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // docId is checked again at tap time before the activity opens the document by
                    // name, path and type.
                    if (!Validators.isEmpty(docId)) {
                        context.openDocument(context, learningCircle.getDocName(), learningCircle.getDocPath(),
                                learningCircle.getDocType());
                    }
                }
            });

            // 长按弹窗
            if (!loginedUser.getUserId().equals(learningCircle.getUserId())) {
                // Users other than the author may add the document to their own documents or
                // report it.
                showLongPressedDialog(documentLayout, learningCircle, new String[] {"添加到文档", "匿名举报" });
            } else {
                documentLayout.setOnLongClickListener(null);
            }
        }

    }

    /**
     * Shows a link card with title and cover picture; a missing cover falls back to share_icon.
     */
    private void initWebView(View view, final LearningCircle learningCircle) {
        RelativeLayout webLayout = (RelativeLayout) view.findViewById(R.id.webLayout);
        ImageView webCoverPic = (ImageView) view.findViewById(R.id.webCoverPic);
        TextView webTitle = (TextView) view.findViewById(R.id.webTitle);

        webLayout.setVisibility(View.VISIBLE);

        // Same margin rule as the document card: 9 dp without text, minus 5 dp with text.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) webLayout.getLayoutParams();
        if(Validators.isEmpty(learningCircle.getWords())) {
            lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 9), 0, 0);
        } else {
            lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, -5), 0, 0);
        }

        webTitle.setText(learningCircle.getWebTitle());

        // 封面图
        if (!Validators.isEmpty(learningCircle.getWebCoverPic())) {
            BitmapUtils.loadImg4Url(this.context, webCoverPic, learningCircle.getWebCoverPic(), ImageEnums.IMAGE_N);
        } else {
            webCoverPic.setImageResource(R.drawable.share_icon);
        }
        webLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a webParam the page opens as a public page and gets the title, summary,
                // cover, source and URL as extras; without one it opens by URL alone.
                if (!Validators.isEmpty(learningCircle.getWebParam())) {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("isPublic", true);
                    intent.putExtra("publicId", learningCircle.getWebParam());
                    intent.putExtra("shareTitle", learningCircle.getWebTitle());
                    intent.putExtra("shareSummary", learningCircle.getWebRemark());
                    intent.putExtra("shareImagUrl", learningCircle.getWebCoverPic());
                    intent.putExtra("shareSource", learningCircle.getShareSource());
                    intent.putExtra("content.url", learningCircle.getWebUrl());
                    context.startActivity(intent);
                } else {
                    CommonWebViewActivity.showWebViewPageByUrl(context, learningCircle.getWebUrl());
                }
            }
        });
        // Web rows never have a long-press menu, so any listener left on a recycled view is
        // removed.
        webLayout.setOnLongClickListener(null);
    }

    /**
     * Sets up an inline player for a video share. For this type getPics holds the thumbnail path
     * and getSounds holds the video path; a share without a video path hides the player.
     */
    private void initVideoView(View view, final LearningCircle learningCircle) {
        final VideoPlayerView videoPlayerView = (VideoPlayerView) view.findViewById(R.id.videoPlayerView);
        if (!Validators.isEmpty(learningCircle.getSounds())) {
            // Without text the player gets a 9 dp top margin; with text it gets none.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
            if (Validators.isEmpty(learningCircle.getWords())) {
                lp.setMargins(0, (int) DisplayUtils.getPxByDp(context, 9), 0, 0);
            } else {
                lp.setMargins(0, 0, 0, 0);
            }

            videoPlayerView.setVisibility(View.VISIBLE);

            videoPlayerView.setPlayBtnVisible(View.VISIBLE);
            videoPlayerView.setBackgroundVisible(View.VISIBLE);

            // Puts the player back in its idle look for the new item: play button and background
            // shown, video surface hidden, and any playback left over from the view's previous
            // item stopped.
            videoPlayerView.getVideoView().setVisibility(View.INVISIBLE);
            if(videoPlayerView.getVideoView().isPlaying()){
                videoPlayerView.getVideoView().stopPlayback();
            }
            videoPlayerView.setVideoPath(learningCircle.getPics(), learningCircle.getSounds());

            videoPlayerView.getPlayBtn().setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 上一个的播放要停掉
                    if(videoPlayerModel != null) {
                        // Resets the player view the model currently holds to its idle look, stops
                        // it and marks it cancelled before the model moves on.
                        if (videoPlayerModel.getPlayerView() != null) {
                            videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                            videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                            videoPlayerModel.setVideoPath(videoPlayerModel.getThumbnailPath(), videoPlayerModel.getVideoPath());

                            videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                            videoPlayerModel.stopVideo();
                            videoPlayerModel.getPlayerView().setIsCanceled(true);
                        }

                        // The model now points at this row's player and clears its cancelled flag,
                        // so a later play in another row stops this one.
                        videoPlayerModel.setPlayerView(videoPlayerView);
                        videoPlayerModel.getPlayerView().setIsCanceled(false);
                    }

                    // The play button is hidden at once; the actual start runs 200 ms later on the
                    // handler.
                    videoPlayerView.setPlayBtnVisible(View.GONE);

                    // 延迟开始播放
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            videoPlayerView.playVideo();
                        }
                    }, 200);
                }
            });

            videoPlayerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the player acts as the play button while that button is visible.
                    // Otherwise, while the progress bar is visible the tap does nothing; when it
                    // is not, playback stops here and FullScreenActivity receives the same
                    // thumbnail and video paths.
                    if(videoPlayerView.getPlayBtn().getVisibility() == View.VISIBLE){
                        videoPlayerView.getPlayBtn().performClick();
                    }else{
                        if(videoPlayerView.getProgressBar().getVisibility() != View.VISIBLE){
                            videoPlayerView.stopVideo();
                            Intent intent = new Intent(context, FullScreenActivity.class);
                            intent.putExtra("videoThumbnailPath", learningCircle.getPics());
                            intent.putExtra("videoPath", learningCircle.getSounds());
                            context.startActivity(intent);
                        }
                    }
                }
            });

            // The player gets a fixed size, with both sides converted through getRealPx.
            RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) videoPlayerView.getLayoutParams();
            layoutParams.width = DisplayUtils.getRealPx(430);
            layoutParams.height = DisplayUtils.getRealPx(310);
            videoPlayerView.setLayoutParams(layoutParams);

            // 长按弹窗
            if (!learningCircle.getUserId().equals(loginedUser.getUserId())) {
                showLongPressedDialog(videoPlayerView, learningCircle, new String[] { "匿名举报" });
            } else {
                videoPlayerView.setOnLongClickListener(null);
            }
        }else {
            videoPlayerView.setVisibility(View.GONE);
        }
    }

    /**
     * Rows with an unrecognised type show a tip text chosen by the share type and, when
     * UnknowShareTypeModel gives a URL, open it on tap.
     */
    private void initUnkownView(View view, final LearningCircle learningCircle) {
        TextView contentText = (TextView) view.findViewById(R.id.contentText);

        int unknowType = learningCircle.getShareType();
        String unknowShareTypeTip = UnknowShareTypeModel.getUnknowTypeTip(unknowType);
        String unknowShareTypeUrl = UnknowShareTypeModel.getUnknowTypeUrl(unknowType);

        contentText.setText(unknowShareTypeTip);

        // A null URL means no click listener is set here.
        if(unknowShareTypeUrl != null) {
            final String linkUrl = unknowShareTypeUrl;
            contentText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonWebViewActivity.showWebViewPageByUrl(context, linkUrl);
                }
            });
        }
    }

    /**
     * Binds the popup with praise and comment buttons, the list of users who praised, and the
     * comment list; a praise or comment action is allowed only for a share whose status is
     * SUCCESS.
     */
    private void initPraiseAndCommentView(final int position, View view, final LearningCircle learningCircle) {
        LinearLayout actionImageView = (LinearLayout) view.findViewById(R.id.actionImageLayout);
        final RelativeLayout actionLayout = (RelativeLayout) view.findViewById(R.id.actionLayout);

        LinearLayout praiseLayout = (LinearLayout) view.findViewById(R.id.praiseLayout);
        final TextView praiseText = (TextView) view.findViewById(R.id.praiseText);

        LinearLayout commentLayout = (LinearLayout) view.findViewById(R.id.commentLayout);

        View line = view.findViewById(R.id.line);
        final RelativeLayout actionResultLayout = (RelativeLayout) view.findViewById(R.id.actionResultLayout);

        final LinearLayout praiseListLayout = (LinearLayout) view.findViewById(R.id.praiseListLayout);
        final TextView praiseTextView = (TextView) view.findViewById(R.id.praiseTextView);

        MyListView commentListView = (MyListView) view.findViewById(R.id.commentListView);

        // Only one popup stays open. When row B's popup is opened while row A's is open, A's is
        // hidden first; tapping the same row again toggles its popup, and the row is then stored
        // as the last one either way.
        actionImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastActionLayout != null && lastActionLayout != actionLayout) {
                    lastActionLayout.setVisibility(View.INVISIBLE);
                    lastActionLayout = null;
                }

                int visibility = actionLayout.getVisibility();
                if (visibility == View.VISIBLE) {
                    actionLayout.setVisibility(View.INVISIBLE);
                } else {
                    actionLayout.setVisibility(View.VISIBLE);
                }

                lastActionLayout = actionLayout;
            }
        });

        List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
        List<LearningCircleCommentDto> commentList = learningCircle.getCommentList();

        // The praise button's label holds the state: 取消 when the logged-in user is already in the
        // praise list, 赞 otherwise. The praise success callback reads this label to decide between
        // adding and removing.
        if (!Validators.isEmpty(praiseList)) {
            praiseListLayout.setVisibility(View.VISIBLE);

            List<String> userIdList = new ArrayList<String>();
            for (LearningCirclePraiseDto praise : praiseList) {
                userIdList.add(praise.getUserId());
            }

            if (userIdList.contains(this.loginedUser.getUserId())) {
                praiseText.setText("取消");
            } else {
                praiseText.setText("赞");
            }

            // The names line gets the selected praise icon on its left before its text is set.
            SkinChooseUtil.setDrawableLeft(praiseTextView, R.drawable.icon_praise_btn_sel);
            praiseTextView.setText(getPraiseText(praiseList));
        } else {
            praiseListLayout.setVisibility(View.GONE);
            praiseText.setText("赞");
        }

        // The divider and the comment list are shown only when there are comments.
        if (commentList == null || Validators.isEmpty(commentList)) {
            line.setVisibility(View.GONE);
            commentListView.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.VISIBLE);
            commentListView.setVisibility(View.VISIBLE);

            // Each comment row gets its own adapter; its two callbacks add this row's position and
            // share id before passing requests on.
            LearningCommentAdapter commentAdapter = new LearningCommentAdapter(context, loginedUser, commentList,
                    new Callback2() {
                        @Override
                        public void callback(Object... params) {
                            if (commentListener != null) {
                                // A reply is sent as REPLY_TO_COMMENT, the comment adapter's first
                                // argument, the row position and the share id, in that order.
                                commentListener.callback(BaseActivity.REPLY_TO_COMMENT, params[0], position, learningCircle.getId());
                            }
                        }
                    },
                    new Callback2() {
                        @Override
                        public void callback(Object... params) {
                            if (deleteCommentListener != null) {
                                // A delete request carries the row position and the comment
                                // adapter's first argument.
                                deleteCommentListener.callback(position, params[0]);
                            }
                        }
                    });
            commentListView.setAdapter(commentAdapter);
        }

        // The whole result area is hidden only when there are neither comments nor praises.
        if (Validators.isEmpty(commentList) && Validators.isEmpty(praiseList)) {
            actionResultLayout.setVisibility(View.GONE);
        } else {
            actionResultLayout.setVisibility(View.VISIBLE);
        }

        // The popup closes on every tap, but the request is sent only for a published share; for
        // other statuses the tap does nothing more.
        praiseLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLayout.setVisibility(View.INVISIBLE);
                lastActionLayout = null;

                if (learningCircle.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                    BaseHttpTask task = new BaseHttpTask(context, false);

                    // 成功
                    AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {
                        @Override
                        public void successCallback(Results rs) {
                            // 赞 means this tap adds a praise and 取消 means it removes one, as set
                            // when the row was bound or after the last success.
                            boolean isPraise = "赞".equals(praiseText.getText());

                            // A share with no praise list gets a new empty one, which is saved
                            // back to the share below.
                            List<LearningCirclePraiseDto> praiseList = learningCircle.getPraiseList();
                            if (praiseList == null) {
                                praiseList = new ArrayList<LearningCirclePraiseDto>();
                            }

                            if (!isPraise) {
                                // Removes the logged-in user's first entry; breaking right after
                                // the remove ends the loop before its iterator is used again.
                                for (LearningCirclePraiseDto praise : praiseList) {
                                    if (loginedUser.getUserId().equals(praise.getUserId())) {
                                        praiseList.remove(praise);
                                        break;
                                    }
                                }
                            } else {
                                LearningCirclePraiseDto praise = new LearningCirclePraiseDto();
                                praise.setUserId(loginedUser.getUserId());
                                praise.setRealName(loginedUser.getNickName());
                                praise.setShowName(loginedUser.getNickName());
                                praise.setHeadIconUrl(loginedUser.getHeadIcon());
                                // A new praise goes in at index 0, so the current user's name is
                                // listed first.
                                praiseList.add(0, praise);
                            }

                            // When praises remain, the names line is updated; when the last one is
                            // removed, the names line hides, and the result area hides as well if
                            // there are no comments.
                            if (!Validators.isEmpty(praiseList)) {
                                actionResultLayout.setVisibility(View.VISIBLE);
                                praiseListLayout.setVisibility(View.VISIBLE);
                                praiseTextView.setText(getPraiseText(praiseList));
                            } else {
                                if (Validators.isEmpty(learningCircle.getCommentList())) {
                                    actionResultLayout.setVisibility(View.GONE);
                                }
                                praiseListLayout.setVisibility(View.GONE);
                            }

                            // The label flips to match the new state, ready for the next tap.
                            if (isPraise) {
                                praiseText.setText("取消");
                            } else {
                                praiseText.setText("赞");
                            }

                            learningCircle.setPraiseList(praiseList);

                            // The new list is stored as JSON both on the in-memory share and in
                            // the database row, so a reload shows the same praises.
                            learningCircle.setPraiseData(JsonEntityUtils.getJsonByPraiseList(praiseList));
                            learningCircleDao.modifyLearningCirclePraiseData(learningCircle.getId(), JsonEntityUtils.getJsonByPraiseList(praiseList));
                        }
                    };

                    // 失败
                    AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results rs) {
                            ToastUtils.displayTextLong(context, "赞失败：" + rs.getMessage());
                        }
                    };

                    AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {
                        @Override
                        public Object dataCallback(JSONObject jsonObj) throws JSONException {
                            return JsonEntityUtils.addLearningCirclePraise(jsonObj);
                        }
                    };

                    // 参数
                    Params params1 = new Params(loginedUser.getTicket());
                    String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/usershare/praise.htm";
                    Params params2 = new Params(url);

                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    // The server gets the share id as topId, the praising user's id, and the
                    // author's id as shareUserId.
                    paramsMap.put("topId", learningCircle.getId());
                    paramsMap.put("userId", loginedUser.getUserId());
                    paramsMap.put("shareUserId", learningCircle.getUserId());

                    Params params3 = new Params(paramsMap);

                    task.setAsyncTaskDataCallback(dataCallback);
                    task.setAsyncTaskFailCallback(failCallback);
                    task.setAsyncTaskSuccessCallback(successCallback);
                    task.execute(params1, params2, params3);
                }
            }
        });
        // A comment request is passed to commentListener only for a published share; for other
        // statuses the tap only closes the popup.
        commentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                actionLayout.setVisibility(View.INVISIBLE);
                lastActionLayout = null;

                if (learningCircle.getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
                    if (commentListener != null) {
                        // The listener receives COMMENT_TO_SHARE, the share id and the row
                        // position.
                        commentListener.callback(BaseActivity.COMMENT_TO_SHARE, learningCircle.getId(), position);
                    }
                }
            }
        });
    }

    /**
     * Builds the names line: up to three names joined by commas, plus a 等N人赞 suffix when there are
     * more than three. The commas get a #333333 span and the suffix a #9b9b9b span. Example with
     * Al, Bea, Cy, Di: the text is Al,Bea,Cy 等4人赞; commas are coloured at 2..3 and 6..7, and the
     * suffix from 9 to the end.
     */
    private SpannableStringBuilder getPraiseText(List<LearningCirclePraiseDto> praiseList) {
        String praiseNum = "";
        int index = praiseList.size();
        if(index > 3) {
            praiseNum = " 等" + index + "人赞";
        }

        StringBuffer praiseSb = new StringBuffer();
        // Only the first three entries are listed by name; a list of five shows three names and
        // the suffix with 5.
        index = (index>3) ? 3:index;

        ForegroundColorSpan praiseTip = new ForegroundColorSpan(Color.parseColor("#9b9b9b"));

        for (int i = 0; i < index; i++) {
            praiseSb.append(praiseList.get(i).getShowName() + ",");
        }
        // Removes the trailing comma. The list must not be empty, or the end index would be -1;
        // both callers check this first.
        String praiseName = praiseSb.substring(0, praiseSb.length() - 1);
        String praiseNmaeList = praiseName + praiseNum;

        SpannableStringBuilder style=new SpannableStringBuilder(praiseNmaeList);
        int nameSize = 0;
        for (int i = 0; i < index; i++) {
            String name = praiseList.get(i).getShowName();
            nameSize += name.length();

            if(i != index-1) {
                ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#333333"));
                // nameSize sits just past the current name, so this span covers the single comma
                // after it; the last name gets none, which is why i stops short of index - 1.
                style.setSpan(span, nameSize, nameSize+1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                nameSize += 1;
            }
        }

        if(!Validators.isEmpty(praiseNum)) {
            // The suffix span starts where the last name ends and is added only when there are
            // more than three praises.
            style.setSpan(praiseTip, nameSize, style.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        return style;
    }

    /**
     * Opens the author's user page with the id, name and avatar taken from the share.
     */
    private void startActivityToUserCenter(Activity context, LearningCircle learningCircle) {
        UserInfo user = new UserInfo();
        user.setUserId(learningCircle.getUserId());
        user.setName(learningCircle.getRealName());
        user.setHeadIconUrl(learningCircle.getHeadIconUrl());

        // Only the logged-in user's own cover image URL is known here, so it is filled in only
        // when that user wrote the share.
        if (this.loginedUser.getUserId().equals(learningCircle.getUserId())) {
            user.setCoverImageUrl(this.loginedUser.getCoverImageUrl());
        }

        Intent intent = new Intent();
        intent.setClass(context, LearningUserActivity.class);
        intent.putExtra("user_info", user);
        // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity's onUserLeaveHint from being
        // called for this launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        context.startActivity(intent);
    }
}
