/*
 * Turns a list of circle-share items into list rows. getView switches on each item's type and
 * builds one of five rows: a header of new messages, a text/picture post, a document post, a
 * web-link post, or a tip row for unknown types. Every post row passes through initCommonWidiget
 * (author, time, delete and resend state) and then initPraiseAndCommentList (like/comment buttons
 * and the trailing spacer). Network actions use BaseHttpTask with three Params in a fixed order:
 * ticket, URL, form map. Praise results update the share object and CircleShareDao before
 * notifyDataSetChanged redraws the rows.
 */
package com.selmelia.jalvilio.android.adapter.mycircle;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.mycircle.CircleDetailActivity;
import com.selmelia.jalvilio.android.activity.mycircle.CircleMessageActivity;
import com.selmelia.jalvilio.android.activity.mycircle.CircleShareSignActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.CircleMessageDao;
import com.selmelia.jalvilio.android.db.CircleShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.CircleMessage;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.service.mycircle.TopicService;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.ProgressBarDialogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;
import com.selmelia.jalvilio.android.view.textview.CollapsibleTextView;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 班级圈的内容
 */
public class CircleShareAdapter extends MBaseAdapter
{

    /**
     * Used as a plain Context, and also cast to Activity for DisplayUtils, AlterDialogUtils2 and
     * ProgressBarDialogUtils. The adapter must therefore be built with an Activity, or those rows
     * and dialogs throw ClassCastException.
     */
    private final Context context;

    /**
     * Read only by the space-mode remark-name lookup; every request, DAO call and ownership check
     * uses paramWraper.loginedUser instead.
     */
    private LoginedUser loginedUser;

    /**
     * Supplies the circle id and the logged-in user. That user provides the id, the ticket and the
     * website config whose base URL prefixes each request path.
     */
    private final CircleParamWraper paramWraper;

    /**
     * Kept as the reference passed in, so the owner's changes to it show on the next redraw.
     * getCount treats null as empty, but getItem and getItemViewType index into it directly.
     */
    private final List<CircleShareItem> circleShareItemList;

    /**
     * Both DAOs are fetched once when the adapter is built. The share DAO serves the resend lookup
     * and the praise write-backs; the message DAO feeds the header row.
     */
    private CircleShareDao circleShareDao = DBManager.getCircleShareDao();

    private CircleMessageDao circleMessageDao = DBManager.getCircleMessageDao();

    /**
     * Built for the logged-in user's id. It stores one boolean per share under "circle_" plus the
     * share id, recording whether that post's text is expanded.
     */
    private NoticeDB noticeDB;// 状态保持

    /**
     * Personal-space mode. It switches names to remark names, hides the bottom spacer, sends
     * isSpace=1 with praise requests and passes is_space to the activities opened from rows.
     */
    private boolean isSpace = false;

    /**
     * noticeDB is created from paramWraper.loginedUser, so paramWraper and its user must be
     * non-null at construction.
     */
    public CircleShareAdapter(Context context, LoginedUser loginedUser, CircleParamWraper paramWraper, List<CircleShareItem> circleShareItemList)
    {
        this.context = context;
        this.loginedUser = loginedUser;
        this.paramWraper = paramWraper;
        this.circleShareItemList = circleShareItemList;
        noticeDB = new NoticeDB(context, paramWraper.loginedUser.getUserId());
    }

    /**
     * Only stores the flag; rows already drawn keep the old mode until the next getView, for
     * example after notifyDataSetChanged.
     */
    public void setIsSpace(boolean isSpace)
    {
        this.isSpace = isSpace;
    }

    @Override
    public int getCount()
    {
        return circleShareItemList != null ? circleShareItemList.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // No bounds check; an out-of-range position throws from the list.
        return circleShareItemList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final CircleShareItem circleShareItem = (CircleShareItem)getItem(position);
        // For the header row (type -1) this share is fetched but never used.
        final CircleShare circleShare = circleShareItem.getCircleShare();

        View view;
        // Types: -1 is the header, 1 is text/pictures, 6 is a document, 7 is a web link, and
        // anything else shows a tip. getViewMayCache reuses convertView without checking its
        // layout, so recycling works only because getItemViewType and getViewTypeCount keep each
        // layout in its own pool.
        switch (circleShareItem.getType())
        {
            case -1:
                view = getViewMayCache(convertView, R.layout.my_circle_top);
                initTop(view);
                break;

            // 文字、图片、文字加图片
            case 1:
                view = getViewMayCache(convertView, R.layout.listview_circle_notice_item);
                Button signBtn = (Button)view.findViewById(R.id.signBtn);
                // The read-count button is shown only on the user's own posts with signSwitch 1.
                // For example, signCount 3 reads "3人已读".
                if (circleShare.getUserId().equals(paramWraper.loginedUser.getUserId()) && circleShare.getSignSwitch() == 1)
                {
                    signBtn.setVisibility(View.VISIBLE);
                    signBtn.setText(circleShare.getSignCount() + "人已读");
                    // Opens the read-list screen with the circle id, share id, author id and this
                    // row's position.
                    signBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent();
                            intent.setClass(context, CircleShareSignActivity.class);
                            intent.putExtra("param.circleid", paramWraper.circleId);
                            intent.putExtra("param.shareid", circleShare.getId());
                            intent.putExtra("param.userid", circleShare.getUserId());
                            intent.putExtra("position", position);
                            context.startActivity(intent);
                        }
                    });
                }
                else
                {
                    // Hiding is explicit because a recycled row may have shown the button for an
                    // earlier post.
                    signBtn.setVisibility(View.GONE);
                }

                // The common header runs first, so that its status handling (for example hiding
                // the praise area while sending) applies before the content and praise widgets are
                // filled.
                initCommonWidiget(position, view, circleShare, circleShareItem);
                initContentText(view, circleShare);
                initImage(view, circleShare);
                initPraiseAndCommentList(view, circleShare, position);

                break;

            case 6:
                view = getViewMayCache(convertView, R.layout.listview_circle_document_item);
                initCommonWidiget(position, view, circleShare, circleShareItem);
                initContentText(view, circleShare);
                initDocument(view, circleShare);
                initPraiseAndCommentList(view, circleShare, position);
                break;
            case 7:
                view = getViewMayCache(convertView, R.layout.listview_circle_web_item);
                initCommonWidiget(position, view, circleShare, circleShareItem);
                initContentText(view, circleShare);
                initSubscriptionShare(view, circleShare);
                initPraiseAndCommentList(view, circleShare, position);
                break;
            // The document layout is reused to show a tip text from UnknowShareTypeModel in place
            // of a file, with the type icon and size hidden.
            default:
                // 不能识别的 shareType 使用 document 类型显示提示
                view = getViewMayCache(convertView, R.layout.listview_circle_document_item);
                initCommonWidiget(position, view, circleShare, circleShareItem);
                RelativeLayout documentLayout = (RelativeLayout)view.findViewById(R.id.documentLayout);
                ImageView docImageType = (ImageView)view.findViewById(R.id.documentImageType);
                TextView docName = (TextView)view.findViewById(R.id.documentName);
                TextView docSize = (TextView)view.findViewById(R.id.documentSize);
                documentLayout.setVisibility(View.VISIBLE);
                docImageType.setVisibility(View.GONE);
                docSize.setVisibility(View.GONE);
                // The tip may span several lines, so single-line mode is turned off and 8dp of
                // horizontal padding, converted to pixels, is added on each side.
                docName.setSingleLine(false);
                int padding = (int)DisplayUtils.getPxByDp((Activity)context, 8f);
                docName.setPadding(padding, 0, padding, 0);

                docName.setText(UnknowShareTypeModel.getUnknowTypeTip(circleShare.getShareType()));

                // A null URL clears the listener, so a recycled row cannot keep a click target
                // from an earlier post.
                final String url = UnknowShareTypeModel.getUnknowTypeUrl(circleShare.getShareType());
                if (url == null)
                {
                    documentLayout.setOnClickListener(null);
                }
                else
                {
                    documentLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            CommonWebViewActivity.showWebViewPageByUrl(context, url);
                        }
                    });
                }
                initPraiseAndCommentList(view, circleShare, position);
                break;
        }

        return view;
    }

    /**
     * Fills the header from the new messages for this circle and user. The first message's avatar
     * is shown, falling back to the default avatar when there are no messages or the URL is empty.
     * A count of 3 reads "3条新消息", and a count of 0 hides the bar.
     */
    private void initTop(View view)
    {
        final LinearLayout newMessageLayout = (LinearLayout)view.findViewById(R.id.newMessage);
        final ImageView icon = (ImageView)view.findViewById(R.id.icon);
        TextView commentCount = (TextView)view.findViewById(R.id.comment_count);

        // Called on each header bind, so the count and avatar always come fresh from the database
        // rather than from cached state.
        List<CircleMessage> messages = circleMessageDao.getNewMessageListByOwerUserId(paramWraper.circleId, paramWraper.loginedUser.getUserId());

        CircleMessage circleMessage = null;
        if (!Validators.isEmpty(messages))
        {
            circleMessage = messages.get(0);
        }
        String headUrl = "";
        if (circleMessage != null)
        {
            headUrl = circleMessage.getHeadIconUrl();
        }
        if (Validators.isEmpty(headUrl))
        {
            icon.setImageResource(R.drawable.avatar_default_80);
        }
        else
        {
            BitmapUtils.loadImg4Url(context, icon, headUrl, ImageEnums.AVATAR_SMALL);
        }

        int unReadNum = 0;
        if (messages != null)
        {
            unReadNum = messages.size();
        }
        if (unReadNum > 0)
        {
            newMessageLayout.setVisibility(View.VISIBLE);
            commentCount.setText(unReadNum + "条新消息");
        }
        else
        {
            newMessageLayout.setVisibility(View.GONE);
        }

        // The click opens the message screen with isNew passed as the string "true". It hides the
        // bar at once, but the next bind shows it again if the DAO still returns messages.
        newMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, CircleMessageActivity.class);
                intent.putExtra("circleId", paramWraper.circleId);
                intent.putExtra("isNew", "true");
                intent.putExtra("is_space", isSpace);
                context.startActivity(intent);
                newMessageLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds the parts shared by every post row: the header click, avatar, name and time, the
     * owner-only delete action, and the status banner that decides whether the praise/comment area
     * is shown.
     */
    private void initCommonWidiget(final int position, View view, final CircleShare share, final CircleShareItem circleShareItem)
    {
        RelativeLayout upLayout = (RelativeLayout)view.findViewById(R.id.upLayout);
        ImageView headPortraitImage = (ImageView)view.findViewById(R.id.headPortraitImage);
        TextView name = (TextView)view.findViewById(R.id.name);
        TextView time = (TextView)view.findViewById(R.id.time);
        LinearLayout commentPraiseLayout = (LinearLayout)view.findViewById(R.id.comment_praise_layout);
        final RelativeLayout failureMessageLayout = (RelativeLayout)view.findViewById(R.id.failureMessageLayout);
        final TextView failureText = (TextView)view.findViewById(R.id.failureText);
        final TextView deleteText = (TextView)view.findViewById(R.id.deleteText);

        // Posts still being sent (ING) get no header click. Any other status opens the detail
        // screen with the share, its id and the space flag.
        if (!(ShareStatusEnum.ING.getValue() == share.getStatus()))
        {
            upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, CircleDetailActivity.class);
                    intent.putExtra("circleShare", share);
                    intent.putExtra("is_space", isSpace);
                    intent.putExtra("topId", share.getId());
                    context.startActivity(intent);
                }
            });
        }
        else
        {
            // Cleared explicitly so a recycled row does not keep the previous post's listener.
            upLayout.setOnClickListener(null);
        }
        // One listener serves both avatar and name. It opens the user-info screen with a minimal
        // EtohUser holding only the author's id and real name.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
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
        if (!Validators.isEmpty(share.getHeadIconUrl()))
        {
            BitmapUtils.loadImg4Url(context, headPortraitImage, share.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        }
        else
        {
            headPortraitImage.setImageResource(R.drawable.avatar_default_80);
        }
        headPortraitImage.setOnClickListener(onClickListener);

        // Outside space mode the real name is shown. In space mode RemarkNameUtil picks the
        // display name from the viewer id, author id, circle id and real name.
        if (!isSpace)
        {
            name.setText(share.getRealName());
        }
        else
        {
            name.setText(RemarkNameUtil.getShowName(loginedUser.getUserId(), share.getUserId(), share.getCircleId(), share.getRealName()));
        }
        name.setOnClickListener(onClickListener);

        // When creationTime is 0 the time view is not written, so it keeps whatever text the
        // layout or a previously bound row left in it.
        if (share.getCreationTime() != 0)
        {
            time.setText(DateUtils.getClassDateString(share.getCreationTime()));
        }

        boolean isOwner = paramWraper.loginedUser.getUserId().equals(share.getUserId()); // 是否是自己

        // Only owners see the delete text. It is reset to the default label and enabled here
        // because a recycled row may still show "发送中" in a disabled state.
        if (isOwner)
        {
            deleteText.setVisibility(View.VISIBLE);
            deleteText.setText(R.string.clazz_share_delete);
            deleteText.setEnabled(true);
        }
        else
        {
            deleteText.setVisibility(View.GONE);
        }

        // The listener is set on every row, but the text is GONE for non-owners, so only owners
        // can trigger it. Confirming posts shareId to share_remove.json.
        deleteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                AlterDialogUtils2.show((Activity)context, new AlterDialogUtils2.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which)
                    {
                        BaseHttpTask deleteShareTask = new BaseHttpTask(context, false);

                        deleteShareTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                            @Override
                            public void successCallback(Results result)
                            {
                                // On success the adapter does not remove the row itself. It
                                // broadcasts "circle.detail.update" with the share and
                                // isDelete=true, and the list changes only if a receiver of that
                                // broadcast updates it.
                                ToastUtils.displayTextShort(context, "删除成功");
                                Intent broadIntent = new Intent("circle.detail.update");
                                broadIntent.putExtra("circleShare", share);
                                broadIntent.putExtra("isDelete", true);
                                context.sendBroadcast(broadIntent);
                            }
                        });

                        deleteShareTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

                            @Override
                            public void failCallback(Results result)
                            {
                                ToastUtils.displayTextShort(context, result.getMessage());
                            }
                        });

                        // The data step passes the server JSON through unchanged; the success and
                        // failure callbacks read only the Results.
                        deleteShareTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                            @Override
                            public Object dataCallback(JSONObject jsonResult) throws JSONException
                            {
                                return jsonResult;
                            }
                        });

                        // The three Params go in the same order as in every task here: ticket,
                        // then full URL, then form fields.
                        Params param1 = new Params(paramWraper.loginedUser.getTicket());

                        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/circle/share_remove.json";
                        Params param2 = new Params(httpUrl);

                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("shareId", share.getId());

                        Params param3 = new Params(paramsMap);

                        deleteShareTask.execute(param1, param2, param3);
                        // The dialog closes right after the request starts, not when the response
                        // arrives.
                        dialog.dismiss();
                    }
                }, new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, "确定删除吗？", "确定", "取消");

            }
        });

        // Owner rows follow the post status. SUCCESS shows praise/comment. ING shows a disabled
        // "发送中" and hides both areas. FAILURE shows a clickable retry banner. SENSITIVE shows a
        // non-clickable banner. Any other status value leaves these views as the last bound row
        // set them.
        if (isOwner)
        {
            if (ShareStatusEnum.SUCCESS.getValue() == share.getStatus())
            {
                failureMessageLayout.setVisibility(View.GONE);
                commentPraiseLayout.setVisibility(View.VISIBLE);
            }
            else if (ShareStatusEnum.ING.getValue() == share.getStatus())
            {
                // 发送中...
                deleteText.setText("发送中");
                deleteText.setEnabled(false);

                failureMessageLayout.setVisibility(View.GONE);
                commentPraiseLayout.setVisibility(View.GONE);
            }
            else if (ShareStatusEnum.FAILURE.getValue() == share.getStatus())
            {
                // 网络原因发送失败,点击重发
                failureMessageLayout.setVisibility(View.VISIBLE);
                failureText.setText(R.string.class_share_failure);
                failureMessageLayout.setEnabled(true);

                deleteText.setText("删除");
                deleteText.setEnabled(true);

                commentPraiseLayout.setVisibility(View.GONE);
            }
            else if (ShareStatusEnum.SENSITIVE.getValue() == share.getStatus())
            {
                // 敏感词
                failureMessageLayout.setVisibility(View.VISIBLE);
                failureText.setText("文字中含有敏感词，禁止发送");
                failureMessageLayout.setEnabled(false);

                deleteText.setText("删除");
                deleteText.setEnabled(true);

                commentPraiseLayout.setVisibility(View.GONE);
            }
        }
        else
        {
            // Other users' posts always show the praise/comment area and never the failure banner,
            // whatever their status.
            failureMessageLayout.setVisibility(View.GONE);
            commentPraiseLayout.setVisibility(View.VISIBLE);
        }

        // Resend handler. SENSITIVE posts are ignored, which matches the banner being disabled for
        // them. Otherwise the banner is hidden, the row shows "发送中", and the share is reloaded
        // from the DAO by id and user, marked ING and restamped with the current time before the
        // upload service is started.
        failureMessageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (!(ShareStatusEnum.SENSITIVE.getValue() == share.getStatus()))
                {
                    // 重发
                    failureMessageLayout.setVisibility(View.GONE);
                    deleteText.setText("发送中");
                    deleteText.setEnabled(false);
                    // If the stored copy is missing, nothing is restarted, although the row
                    // already shows "发送中" until it is rebound.
                    CircleShare circleShare = circleShareDao.findCircleById(share.getId(), paramWraper.loginedUser.getUserId());
                    if (circleShare != null)
                    {
                        circleShare.setStatus(ShareStatusEnum.ING.getValue());
                        circleShare.setCreationTime(new Date().getTime());

                        // Only SHARE and WEB types are resent; other types reach this point
                        // without starting the service.
                        if (ShareTypeEnum.SHARE.getValue() == circleShare.getShareType() || ShareTypeEnum.WEB.getValue() == circleShare.getShareType())
                        {
                            Intent intent = new Intent(context, TopicService.class);
                            intent.putExtra("loginedUser", paramWraper.loginedUser);
                            // A web share sends the adapter's own share object with is.share set
                            // to true and an empty image list. A text/picture share sends the
                            // reloaded copy, with its pictures string split on commas into an
                            // array.
                            if (ShareTypeEnum.WEB.getValue() == circleShare.getShareType())
                            {
                                intent.putExtra("share", share);
                                intent.putExtra("is.share", true);
                                intent.putExtra("image_urls", "");
                            }
                            else
                            {
                                intent.putExtra("share", circleShare);
                                intent.putExtra("image_urls", StringUtils.split(circleShare.getPictures(), ","));
                            }
                            context.startService(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides the text view when words are empty. Otherwise it restores the collapsed/expanded state
     * from NoticeDB, defaulting to expanded, and registers a callback that saves each toggle under
     * the same "circle_<id>" key.
     */
    private void initContentText(View view, final CircleShare share)
    {
        final CollapsibleTextView content = (CollapsibleTextView)view.findViewById(R.id.content);

        String words = share.getWords();
        if (Validators.isEmpty(words))
        {
            content.setVisibility(View.GONE);
        }
        else
        {
            content.setVisibility(View.VISIBLE);
            // Adds 5 extra pixels between lines with a multiplier of 1, so the spacing does not
            // grow with the text size.
            content.getmText().setLineSpacing(5, 1);

            boolean isShowAll = noticeDB.getBooleanValue("circle_" + share.getId(), true);
            if (isShowAll)
            {
                // State 2 is full text and state 1 is collapsed, matching the values the callback
                // below checks when saving.
                content.setmState(2); // 设置成默认全文
            }
            else
            {
                content.setmState(1); // 保持收起状态
            }
            content.setChangeStateCallBack(new CollapsibleTextView.changeState() {

                @Override
                public void changeFlag(View v)
                {
                    if (content.getmState() == 1)// 收起
                    {
                        noticeDB.setBooleanValue("circle_" + share.getId(), false);
                    }
                    else if (content.getmState() == 2)// 全文
                    {
                        noticeDB.setBooleanValue("circle_" + share.getId(), true);
                    }
                }
            });

            TextViewHtmlUtil.setTextFinalVersion(context, content, content.getmText(), words, true);
        }

        // Both branches attach the same single "复制" option, so owners and other users get an
        // identical long-press menu.
        if (!share.getUserId().equals(paramWraper.loginedUser.getUserId()))
        {
            showDialogForLongPressed(content.getmText(), share, new String[] {"复制"});
        }
        else
        {
            showDialogForLongPressed(content.getmText(), share, new String[] {"复制"});
        }

        // Tapping the text opens the detail screen, as the header does. Unlike the header and
        // comment button, it does not pass is_space. Sending posts get no click.
        if (!(ShareStatusEnum.ING.getValue() == share.getStatus()))
        {
            content.getmText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, CircleDetailActivity.class);
                    intent.putExtra("circleShare", share);
                    intent.putExtra("topId", share.getId());
                    context.startActivity(intent);
                }
            });
        }
        else
        {
            content.getmText().setOnClickListener(null);
        }
    }

    /**
     * Lays out the post's pictures from the comma-separated pics string. One picture uses the
     * single image view; several use a grid whose column count and square size depend on how many
     * there are.
     */
    private void initImage(View view, CircleShare share)
    {
        final RelativeLayout imageLayout = (RelativeLayout)view.findViewById(R.id.imageLayout);
        final MyGridView imageGridView = (MyGridView)view.findViewById(R.id.imageGridView);
        final ClassCircleImageView singleImageView = (ClassCircleImageView)view.findViewById(R.id.singleImage);

        singleImageView.setImageMode(1, share.getPicsTip());
        // The top gap is 15dp when the post has no text and 7.5dp when text sits above the images.
        // The margins are changed in place on the existing layout params.
        if (Validators.isEmpty(share.getWords()))
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageLayout.getLayoutParams();
            params.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 15F), 0, 0);
        }
        else
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageLayout.getLayoutParams();
            params.setMargins(0, (int)DisplayUtils.getPxByDp((Activity)context, 7.5F), 0, 0);
        }

        if (!Validators.isEmpty(share.getPics()))
        {
            // For example, "a.jpg,b.jpg" gives two entries and takes the grid path. A string
            // without commas gives one entry and takes the single-image path.
            final String[] imagePath = share.getPics().split(",");
            if (imagePath.length == 1)
            {
                singleImageView.setVisibility(View.VISIBLE);
                imageGridView.setVisibility(View.GONE);

                // The "m" variant of the path is both loaded and handed to the viewer.
                String imagePathMiddle = ImageUtils.getImageForType(imagePath[0], "m");

                // Any occurrence of "http" in the path picks viewer mode 2; otherwise mode 3 is
                // used. Loading is the same in both branches.
                if (imagePath[0].indexOf("http") == -1)
                {
                    BitmapUtils.loadImg4Url(context, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
                    singleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            ActivityHelper.gotoViewImageActivity(context, 3, 0, imagePathMiddle);
                        }
                    });
                }
                else
                {
                    BitmapUtils.loadImg4Url(context, singleImageView, imagePathMiddle, ImageEnums.IMAGE_N);
                    singleImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            ActivityHelper.gotoViewImageActivity(context, 2, 0, imagePathMiddle);
                        }
                    });
                }

            }
            else
            {
                singleImageView.setVisibility(View.GONE);
                imageGridView.setVisibility(View.VISIBLE);
                CircleImageAdapter gridAdapter = new CircleImageAdapter(context, imagePath, share);
                imageGridView.setAdapter(gridAdapter);

                // Each grid cell is classShareImages pixels. For example, at 80px, four pictures
                // give 2 columns and a 170x170 grid (80*2+10). Any other count of two or more
                // gives 3 columns and a 255x255 grid (80*3+15), three cells tall even for two
                // pictures.
                int singleImagePx = (int)context.getResources().getDimension(R.dimen.classShareImages);

                if (imagePath.length == 4)
                {
                    imageGridView.setNumColumns(2);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageGridView.getLayoutParams();
                    lp.width = singleImagePx * 2 + 10;
                    lp.height = singleImagePx * 2 + 10;
                    imageGridView.setLayoutParams(lp);
                }
                else
                {
                    imageGridView.setNumColumns(3);
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)imageGridView.getLayoutParams();
                    lp.width = singleImagePx * 3 + 15;
                    lp.height = singleImagePx * 3 + 15;
                    imageGridView.setLayoutParams(lp);
                }
            }
        }
        else
        {
            // With no pictures, both image views are hidden so a recycled row shows none of the
            // previous post's images.
            singleImageView.setVisibility(View.GONE);
            imageGridView.setVisibility(View.GONE);
        }
    }

    /**
     * A non-empty docId shows the type icon, name and size and opens the file on tap. An empty or
     * null docId shows only the "already deleted" text, clears the click, and still keeps the
     * surrounding layout visible.
     */
    private void initDocument(View view, final CircleShare share)
    {
        RelativeLayout documentLayout = (RelativeLayout)view.findViewById(R.id.documentLayout);
        ImageView docImageType = (ImageView)view.findViewById(R.id.documentImageType);
        TextView docName = (TextView)view.findViewById(R.id.documentName);
        TextView docSize = (TextView)view.findViewById(R.id.documentSize);
        TextView docAlreadyDel = (TextView)view.findViewById(R.id.docAlreadyDel);

        if (!StringUtils.isEmpty(share.getDocId()))
        {
            docAlreadyDel.setVisibility(View.GONE);
            docImageType.setVisibility(View.VISIBLE);
            docName.setVisibility(View.VISIBLE);
            docSize.setVisibility(View.VISIBLE);
            documentLayout.setVisibility(View.VISIBLE);

            docImageType.setImageResource(DocumentTypeEnums.getTypeImage(share.getDocType()));
            docName.setText(share.getDocName());
            docSize.setText(share.getDocSize());

            documentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    openDoc(share);
                }
            });
        }
        else
        {
            docImageType.setVisibility(View.GONE);
            docName.setVisibility(View.GONE);
            docSize.setVisibility(View.GONE);
            documentLayout.setVisibility(View.VISIBLE);
            docAlreadyDel.setVisibility(View.VISIBLE);
            documentLayout.setOnClickListener(null);
        }
    }

    /**
     * Shows a link card with the square picture (or the bundled share_icon), the title, and a
     * click that opens either a public-account page or a plain web page.
     */
    private void initSubscriptionShare(View view, final CircleShare share)
    {
        RelativeLayout subShareLayout = (RelativeLayout)view.findViewById(R.id.shareLayout);
        ImageView subShareImg = (ImageView)view.findViewById(R.id.shareImg);
        TextView shareTitile = (TextView)view.findViewById(R.id.shareTitle);
        subShareImg.setVisibility(View.VISIBLE);
        shareTitile.setVisibility(View.VISIBLE);
        subShareLayout.setVisibility(View.VISIBLE);
        // When squarePic equals this one hard-coded address, it is cleared on the share object
        // itself, so later code, and anything else holding this share, sees an empty picture and
        // the bundled icon is used.
        if ("http://files.example/mnt/sdcard/app/share_icon.png".equals(share.getSquarePic()))
        {
            share.setSquarePic("");
        }
        if (!Validators.isEmpty(share.getSquarePic()))
        {
            BitmapUtils.loadImg4Url(context, subShareImg, share.getSquarePic(), ImageEnums.IMAGE_S);
        }
        else
        {
            subShareImg.setImageResource(R.drawable.share_icon);
        }
        shareTitile.setText(share.getTitle());

        subShareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // With a publicId, the web screen gets the trimmed title and remark, the picture,
                // the public id and the link. Title and remark must be non-null here because they
                // are trimmed. Without a publicId, only the link is opened.
                if (!Validators.isEmpty(share.getPublicId()))
                {
                    Intent intent = new Intent(context, CommonWebViewActivity.class);
                    intent.putExtra("isPublic", true);
                    intent.putExtra("shareTitle", share.getTitle().trim());
                    intent.putExtra("shareSummary", share.getRemark().trim());
                    intent.putExtra("shareImagUrl", share.getSquarePic());
                    intent.putExtra("publicId", share.getPublicId());
                    intent.putExtra("content.url", share.getLinkUrl());
                    context.startActivity(intent);
                }
                else
                {
                    CommonWebViewActivity.showWebViewPageByUrl(context, share.getLinkUrl());
                }
            }
        });
    }

    /**
     * 打开文档
     */
    private void openDoc(final CircleShare share)
    {
        // The local path is FILE_PATH followed by the document name and the extension
        // DocumentTypeEnums gives for its type. A file already saved under that name opens
        // directly; otherwise a progress dialog downloads it from the encoded URL to that path.
        String netUrl = FileUtils.encodeDocumentUrl(share.getDocPath());// 获得网络地址
        String savePath = Constants.FILE_PATH + share.getDocName() + DocumentTypeEnums.getTypeExt(share.getDocType());// 获得本地地址

        File file = new File(savePath);

        // The document name comes from the share data. If it contains path segments that resolve
        // outside FILE_PATH, the method returns without opening or downloading anything and
        // without telling the user.
        if (!isInsideFolder(Constants.FILE_PATH, file))
        {
            return;
        }

        if (file.exists())
        {
            FileUtils.getLocalFileIntent(context, share.getDocType(), savePath);
        }
        else
        {
            ProgressBarDialogUtils.show((Activity)context, share.getDocType(), netUrl, savePath, new ProgressBarDialogUtils.CancelOnclickListner() {
                @Override
                public void onClick(View view, DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." and symlinks, and the target must start
     * with the base plus a separator. With base "/a/docs", "/a/docs/x.pdf" passes.
     * "/a/docs/../x.pdf" resolves to "/a/x.pdf" and fails, "/a/docs2/x.pdf" fails because of the
     * separator, and the folder itself fails. Any IOException also gives false.
     */
    private static boolean isInsideFolder(String folder, File file)
    {
        try
        {
            String base = new File(folder).getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * 初始化点赞评论UI自定义
     * 
     * @param view
     * @param share
     * @param position
     */
    private void initPraiseAndCommentList(View view, final CircleShare share, final int position)
    {
        // Shows counts or labels on the comment and praise buttons, colours the praise button by
        // whether the user has praised, wires the two buttons, and adds a bottom spacer view that
        // only the last row shows.
        LinearLayout commentBtnArea = (LinearLayout)view.findViewById(R.id.commentBtnArea);
        LinearLayout praiseBtnArea = (LinearLayout)view.findViewById(R.id.praiseBtnArea);
        final TextView btnComment = (TextView)view.findViewById(R.id.Btn_comment);
        final TextView btnPraise = (TextView)view.findViewById(R.id.Btn_praise);
        // 评论和点赞的数量
        final int commentNum = share.getCommentNum();
        final int praiseNum = share.getPraiseNum();
        // praise is captured when the row is bound, and the click chooses praise or cancel from
        // it. This stays correct because each successful request calls notifyDataSetChanged, which
        // rebinds the row with the new value.
        final int praise = share.getPraise();
        Drawable praiseCancelDrawable = context.getResources().getDrawable(R.drawable.icon_circle_btn_praise);
        Drawable praiseDrawable = context.getResources().getDrawable(R.drawable.icon_circle_btn_praise_pressed);

        // 首先判断评论的数量，根据显示 评论 或者数字
        if (commentNum <= 0)
        {
            btnComment.setText("评论");
        }
        else
        {
            btnComment.setText(String.valueOf(commentNum));
        }

        // 判断赞的数量
        if (praiseNum <= 0)
        {
            btnPraise.setText("赞");
        }
        else
        {
            btnPraise.setText(String.valueOf(praiseNum));
        }

        // 判断是否赞过，前面的大拇指和字体颜色显示
        if (praise == 0)
        {
            btnPraise.setTextColor(Color.parseColor("#9b9b9b"));
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(praiseCancelDrawable, null, null, null);
        }
        else
        {
            btnPraise.setTextColor(Color.parseColor("#ff4a4a"));
            btnPraise.setCompoundDrawablesWithIntrinsicBounds(praiseDrawable, null, null, null);
        }

        praiseBtnArea.setOnClickListener(new View.OnClickListener() {

            // 点击赞
            @Override
            public void onClick(View v)
            {
                // 判断网络是否存在
                if (ContextUtils.hasNetwork(context))
                {
                    // 判断是否赞过，如果赞过取消赞，如果没有赞过执行赞的执行
                    if (praise == 0)
                    {
                        praiseBtnArea.setEnabled(false);
                        praiseShare(share, praiseBtnArea);
                    }
                    else
                    {
                        praiseBtnArea.setEnabled(false);
                        praiseCancel(share, praiseBtnArea);
                    }
                }
                else
                {
                    ToastUtils.displayTextShort(context, "请先连接Wifi或蜂窝网络");
                }
            }
        });

        // Opens the detail screen with isKeyboardShow set, so the comment box can open straight
        // away, and passes the space flag.
        commentBtnArea.setOnClickListener(new View.OnClickListener() {
            // 点击评论，跳转到详情页并弹出输入键盘
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, CircleDetailActivity.class);
                intent.putExtra("circleShare", share);
                intent.putExtra("topId", share.getId());
                intent.putExtra("isKeyboardShow", true);
                intent.putExtra("is_space", isSpace);
                context.startActivity(intent);
            }
        });

        // ----------以下是空白处理----------
        // 最后一项底部增加一块空白区域
        View area = view.findViewWithTag("space_area");
        // The spacer is found by its tag so a recycled row does not gain a second one. The first
        // bind creates it as a 49dp block appended to the row root, which must be a LinearLayout
        // for the cast to work.
        if (area == null)
        {
            area = new View(context);
            area.setTag("space_area");
            area.setBackgroundColor(context.getResources().getColor(R.color.circle_bg));

            ((LinearLayout)view).addView(area, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)context.getResources().getDimension(R.dimen.dimen49dp)));// 底部空白区域
        }

        // Space mode never shows the spacer. Otherwise only the row at getCount()-1 shows it; for
        // example, with 10 items only position 9 does.
        if (isSpace)
        {
            area.setVisibility(View.GONE);// 个人空间不显示空白区域
        }
        else if (position == (this.getCount() - 1))
        {
            area.setVisibility(View.VISIBLE);
        }
        else
        {
            area.setVisibility(View.GONE);
        }
    }

    /**
     * 点赞的操作
     * 
     * @param share
     */
    private void praiseShare(final CircleShare share, final LinearLayout praiseBtnArea)
    {
        // On success, praiseNum goes up by one and praise becomes 1. Both are written to the share
        // DAO for this user before redrawing, so stored and on-screen counts stay equal. On
        // failure, only the button is enabled again and the server message is shown.
        BaseHttpTask praiseTask = new BaseHttpTask(context, false);

        praiseTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result)
            {
                praiseBtnArea.setEnabled(true);
                // 点击赞成功的操作
                share.setPraiseNum(share.getPraiseNum() + 1);
                share.setPraise(1);
                circleShareDao.modifyCirclePraiseNum(share.getId(), share.getPraiseNum());
                circleShareDao.modifyCircleShare(share.getId(), share.getPraise(), paramWraper.loginedUser.getUserId());
                notifyDataSetChanged();
            }
        });

        praiseTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result)
            {
                praiseBtnArea.setEnabled(true);
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });

        praiseTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonResult) throws JSONException
            {
                return jsonResult;
            }
        });

        Params param1 = new Params(paramWraper.loginedUser.getTicket());

        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/circle/praise.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", paramWraper.loginedUser.getUserId());
        paramsMap.put("shareUserId", share.getUserId());
        paramsMap.put("shareId", share.getId());
        paramsMap.put("circleId", share.getCircleId());
        // The same map instance comes back with isSpace added; praiseCancel sends no such field.
        paramsMap = ifAddIsSpaceParam(paramsMap);
        Params param3 = new Params(paramsMap);
        praiseTask.execute(param1, param2, param3);
    }

    /**
     * Adds isSpace as "1" in space mode and "0" otherwise, changing the given map and returning
     * it.
     */
    private HashMap<String, String> ifAddIsSpaceParam(HashMap<String, String> paramsMap)
    {
        if (isSpace)
        {
            paramsMap.put("isSpace", "1");
        }
        else
        {
            paramsMap.put("isSpace", "0");
        }
        return paramsMap;
    }

    /**
     * 点赞取消
     * 
     * @param share
     */
    private void praiseCancel(final CircleShare share, final LinearLayout praiseBtnArea)
    {
        // The mirror of praiseShare. On success, praiseNum goes down by one (for example 1 to 0,
        // which then shows "赞") and praise is reset to 0. Only userId and shareId are sent.
        BaseHttpTask praiseCancelTask = new BaseHttpTask(context, false);

        praiseCancelTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result)
            {
                // 执行取消赞的操作
                praiseBtnArea.setEnabled(true);

                share.setPraiseNum(share.getPraiseNum() - 1);
                share.setPraise(0);
                circleShareDao.modifyCirclePraiseNum(share.getId(), share.getPraiseNum());
                circleShareDao.modifyCircleShare(share.getId(), share.getPraise(), paramWraper.loginedUser.getUserId());
                notifyDataSetChanged();
            }
        });

        praiseCancelTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result)
            {
                praiseBtnArea.setEnabled(true);
                ToastUtils.displayTextShort(context, result.getMessage());
            }
        });

        praiseCancelTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonResult) throws JSONException
            {
                return jsonResult;
            }
        });

        Params param1 = new Params(paramWraper.loginedUser.getTicket());

        String httpUrl = paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/circle/praise_cancel.json";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", paramWraper.loginedUser.getUserId());
        paramsMap.put("shareId", share.getId());
        Params param3 = new Params(paramsMap);
        praiseCancelTask.execute(param1, param2, param3);
    }

    /**
     * 长按事件
     * 
     * @param view
     * @param share
     * @param messages
     */
    private void showDialogForLongPressed(View view, final CircleShare share, final String[] messages)
    {
        // Attaches a long-press menu built from the given labels. The handler knows "匿名举报", "复制"
        // and "收藏"; other labels do nothing.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v)
            {
                // The pressed TextView gets a Boolean false tag before the menu opens.
                if (v instanceof TextView)
                {
                    ((TextView)v).setTag(false);
                }

                MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {

                    @Override
                    public void onClick(MultiSelDialog dialog, int which, String text)
                    {
                        if ("匿名举报".equals(text))
                        {
                            ForbiddenWordsModel.getInstance().showAnonymousReport(context, share.getId());
                        }
                        else if ("复制".equals(text))
                        {
                            // 复制
                            ClipboardUtils.copyText(context, share.getWords());
                        }
                        else if ("收藏".equals(text))
                        {
                            // 收藏
                            BaseHttpTask task = new BaseHttpTask(context, true);

                            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                                @Override
                                public void successCallback(Results result)
                                {
                                    ToastUtils.displayTextShort(context, result.getMessage());
                                }
                            });

                            Params param1 = new Params(paramWraper.loginedUser.getTicket());
                            Params param2 = new Params(paramWraper.loginedUser.getWebsiteConfig().getEtohUrl()
                                    + "/mydoc/collectDoc.htm");
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("userId", paramWraper.loginedUser.getUserId());
                            map.put("fileId", share.getDocId());

                            Params param3 = new Params(map);
                            task.execute(param1, param2, param3);
                        }
                    }
                });

                multiSelDialog.show();

                // Returning true consumes the long press, so Android does not also deliver the
                // text's click and open the detail screen.
                return true;
            }
        });
    }

    /**
     * Reuses convertView whenever one is given, trusting the view-type pools to supply a view from
     * the same layout. New views are inflated without a parent, so the layout_ attributes on the
     * root are not applied.
     */
    private View getViewMayCache(View convertView, int resId)
    {
        View view = convertView;
        if (view == null)
        {
            view = LayoutInflater.from(context).inflate(resId, null);
        }
        return view;
    }

    @Override
    public int getViewTypeCount()
    {
        // Android requires getItemViewType to return values from 0 up to this count minus one;
        // both come from CircleShareItem.
        return CircleShareItem.getCacheTypeCount();
    }

    @Override
    public int getItemViewType(int position)
    {
        CircleShareItem circleShareItem = circleShareItemList.get(position);
        return circleShareItem.getCacheType();
    }

}
