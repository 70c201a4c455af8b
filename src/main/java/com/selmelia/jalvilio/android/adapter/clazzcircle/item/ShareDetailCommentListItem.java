/*
 * Renders one comment of a shared post as a reusable row: the constructor inflates the layout and
 * caches its child views, and bind fills them from a GroupComment and rewires every click and
 * long-press listener. A comment with a voice clip shows a playable voice bar, with text only when
 * it replies to someone; any other comment shows linkified text. Taps go to the optional
 * OnItemClickCallback, and long presses open a MultiSelDialog whose items depend on whether the
 * comment has sound and whether its author equals the userId passed to bind. The comment field,
 * set on each bind, is what the copy item later reads.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.GroupComment;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.resourse.TextResource;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.UrlCheck;
import com.selmelia.jalvilio.android.video.VideoPlayerView;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ShareDetailCommentListItem extends FrameLayout
{
    /**
     * Last comment given to bind; showDialogForLongPressed copies its words, so it must be set
     * before any menu can appear.
     */
    public GroupComment   comment;

    private Context       context;
    private ImageView     headPortrait;// 评论者头像
    private TextView      realName;// 评论者姓名
    private TextView      time;// 评论者评论时间
    private CustomURLTextView     content;// 评论者评论内容
    private LinearLayout  soundsLayout;// 语音评论布局
    private ImageButton   conterCommentMp3View;

    private TextView      soundsText;// 语音评论时长
    private RelativeLayout commentListLayout;// 评论列表布局
    /**
     * Avatar side length in pixels, converted once from 68 by DisplayUtils.getRealPx and applied
     * to the avatar on every bind.
     */
    private int           px68;

    public ShareDetailCommentListItem(final Context context)
    {
        super(context);
        this.context = context;
        // 初始化数据
        inflate(context, R.layout.listview_comment_item, this);

        // The cast makes this view usable only with an Activity context; any other Context throws
        // ClassCastException here.
        px68 = DisplayUtils.getRealPx((Activity) context, 68);
        commentListLayout = (RelativeLayout) findViewById(R.id.commentListLayout);
        headPortrait = (ImageView) findViewById(R.id.headPortraitView);
        realName = (TextView) findViewById(R.id.realNameText);
        time = (TextView) findViewById(R.id.commentTimeText);
        content = (CustomURLTextView) findViewById(R.id.contentText);
        soundsLayout = (LinearLayout) findViewById(R.id.soundsLayout);
        conterCommentMp3View = (ImageButton) findViewById(R.id.conterCommentMp3View);
        soundsText = (TextView) findViewById(R.id.soundsText);

    }


    /**
     * Sets the name, time and avatar, then takes one of two branches on comment.getSounds(): voice
     * or text. Every listener on the content, voice bar and row is set or cleared in each branch,
     * so calling bind again on the same item does not keep handlers from the earlier comment.
     * userId is compared with the comment's author to choose menu items; videoPlayerView and
     * onItemClickCallback may be null, while mediaPlayerModel is used whenever the voice bar is
     * tapped.
     */
    public void bind(final GroupComment comment, int position, final String userId, final MediaPlayerModel mediaPlayerModel,
            final VideoPlayerView videoPlayerView, final OnItemClickCallback onItemClickCallback)
    {
        this.comment = comment;
        commentListLayout.setVisibility(View.VISIBLE);
        realName.setText(comment.getCommentRemarkName());
        time.setText(DateUtils.getClassDateString(comment.getCreationTime()));

        // The avatar is forced to px68 by px68 on every bind, whatever size the layout file gives
        // it.
        RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) headPortrait.getLayoutParams();
        headLayoutParams.width = px68;
        headLayoutParams.height = px68;
        headPortrait.setLayoutParams(headLayoutParams);
        // With no head icon URL, a fixed resource id is loaded through the IMAGE_RESOURCE path
        // instead of a network image.
        if (!Validators.isEmpty(comment.getHeadIconUrl()))
        {
            BitmapUtils.loadImg4Url(context, headPortrait, comment.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        }
        else
        {
            // 默认头像资源
            BitmapUtils.loadImg4Url(context, headPortrait, "2130837632", ImageEnums.IMAGE_RESOURCE);
        }
        // Opens the author's profile. The EtohUser carries only the user id and the real name, not
        // the remark name shown in the row, and goes in the "userinfo" extra.
        headPortrait.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EtohUser user = new EtohUser();
                user.setUserId(comment.getUserId());
                user.setName(comment.getRealName());

                Intent intent = new Intent();
                intent.setClass(getContext(), UserInfoActivity.class);
                intent.putExtra("userinfo", user);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                getContext().startActivity(intent);
            }
        });


        // Voice branch: the voice bar is shown and the content view is used only to name the reply
        // target.
        final String sounds = comment.getSounds();
        if (!Validators.isEmpty(sounds))
        {
            soundsLayout.setVisibility(View.VISIBLE);
            // A voice comment with no reply target hides the text entirely; with one, the text
            // holds only the reply prefix (words are passed as ""), and the voice bar is moved
            // below it with a 4-pixel top margin.
            if (Validators.isEmpty(comment.getReplyUserId()))
            {
                content.setVisibility(View.GONE);
            }
            else
            {
                content.setVisibility(View.VISIBLE);
                // The text branch installs click handlers on content; they are cleared here so a
                // reused row's reply prefix does not still open the old comment's menu.
                content.setOnClickListener(null);
                content.setOnLongClickListener(null);
                TextResource.setLearningCommentWords(content, "", comment.getReplyUserId(), comment.getReplyRemarkName(), "",
                        SkinResourcesUtils.getColor(R.color.skin_text2), false);

                RelativeLayout.LayoutParams voiceLayoutParams = (RelativeLayout.LayoutParams) soundsLayout.getLayoutParams();
                voiceLayoutParams.addRule(RelativeLayout.BELOW, R.id.contentText);
                voiceLayoutParams.setMargins(0, 4, 0, 0);
                soundsLayout.setLayoutParams(voiceLayoutParams);
            }

            soundsLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Tapping the voice bar first stops any video in the given player and restores
                    // its background and play button, so the video and the voice clip do not play
                    // at once.
                    if (videoPlayerView != null)
                    {
                        videoPlayerView.setBackgroundVisible(View.VISIBLE);
                        videoPlayerView.setPlayBtnVisible(View.VISIBLE);
                        videoPlayerView.getProgressBar().setVisibility(View.INVISIBLE);
                        videoPlayerView.stopVideo();
                        videoPlayerView.setIsCanceled(true);
                    }

                    // Playback starts 200 ms after the tap, after the video has been stopped. The
                    // clip URL is read from comment at run time, and conterCommentMp3View is
                    // handed over so the player can update that button.
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mediaPlayerModel.playVoiceByUrl(getContext(), comment.getSounds(), conterCommentMp3View);
                        }
                    }, 200);
                }
            });

            // Duration label is the length followed by a closing quote mark, e.g. a length of 12
            // shows as 12”.
            soundsText.setText(comment.getTimeLength() + "”");

            // Only other users' voice comments get the report menu on the voice bar; for the
            // author's own comment the long-press listener is removed.
            if (!comment.getUserId().equals(userId))
            {
                soundsLayout.setOnLongClickListener(new OnLongClickListener()
                {

                    @Override
                    public boolean onLongClick(View v)
                    {
                        if (v instanceof TextView)
                        {
                            ((TextView) v).setTag(Boolean.valueOf(false));
                        }

                        MultiSelDialog multiSelDialog = new MultiSelDialog(getContext());
                        multiSelDialog.setItems(new String[] { "匿名举报" }, new MultiSelDialog.OnClickListener()
                        {
                            @Override
                            public void onClick(MultiSelDialog dialog, int which, String text)
                            {
                                if ("匿名举报".equals(text))
                                {
                                    ForbiddenWordsModel.getInstance().showAnonymousReport(getContext(), comment.getId());
                                }
                            }
                        });
                        multiSelDialog.show();

                        // Returning true consumes the long press, so the click does not also
                        // play the clip.
                        return true;
                    }
                });
            }
            else
            {
                soundsLayout.setOnLongClickListener(null);
            }

            // Row long press in the voice branch. A comment without sound would offer copy, plus
            // report for others; with sound, others' comments offer report only and the author's
            // own shows nothing. It returns true in every case.
            commentListLayout.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (Validators.isEmpty(comment.getSounds()))
                    {
                        if (!comment.getUserId().equals(userId))
                        {
                            showDialogForLongPressed(new String[] { "复制", "匿名举报" }, comment.getId());
                        }
                        else
                        {
                            showDialogForLongPressed(new String[] { "复制" }, comment.getId());
                        }
                    }
                    else
                    {
                        if (!comment.getUserId().equals(userId))
                        {
                            showDialogForLongPressed(new String[] { "匿名举报" }, comment.getId());
                        }
                    }
                    return true;
                }
            });

            // In the voice branch a row tap goes straight to the callback, which is skipped when
            // none was given.
            commentListLayout.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (onItemClickCallback != null)
                    {
                        onItemClickCallback.onItemClick(comment);
                    }
                }
            });
        }
        else
        {
            // Text branch. UrlCheck.checkUrl scans the words, and its result tells
            // setLearningCommentWords whether to add link spans.
            soundsLayout.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            boolean addLink = UrlCheck.checkUrl(new SpannableString(comment.getWords()), 15);
            TextResource.setLearningCommentWords(content, "", comment.getReplyUserId(), comment.getReplyRemarkName(), comment.getWords(),
                    SkinResourcesUtils.getColor(R.color.skin_text2),addLink);

            // Tapping the text passes this comment to the optional callback.
            content.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onItemClickCallback != null)
                    {
                        onItemClickCallback.onItemClick(comment);
                    }
                }
            });

            // Text long press: others' comments offer copy and report, the author's own offers
            // copy only. Returning true keeps the tap handler from also firing.
            content.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (v instanceof TextView)
                    {
                        ((TextView) v).setTag(Boolean.valueOf(false));
                    }

                    if (Validators.isEmpty(comment.getSounds()))
                    {
                        if (!comment.getUserId().equals(userId))
                        {
                            showDialogForLongPressed(new String[] { "复制", "匿名举报" }, comment.getId());
                        }
                        else
                        {
                            showDialogForLongPressed(new String[] { "复制" }, comment.getId());
                        }
                    }
                    else
                    {
                        if (!comment.getUserId().equals(userId))
                        {
                            showDialogForLongPressed(new String[] { "匿名举报" }, comment.getId());
                        }
                    }
                    return true;
                }
            });

            // The row forwards taps and long presses to content, so pressing anywhere in the row
            // acts the same as pressing the text.
            commentListLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    content.performClick();
                }
            });

            commentListLayout.setOnLongClickListener(new OnLongClickListener()
            {

                @Override
                public boolean onLongClick(View v)
                {
                    content.performLongClick();
                    return true;
                }
            });
        }
    }

    /**
     * Builds a menu from messages and acts by exact label match: the report label reports
     * forbiddenId, and the copy label copies comment.getWords() from the field. Labels other than
     * these two do nothing when chosen.
     */
    private void showDialogForLongPressed(final String[] messages, final String forbiddenId)
    {
        MultiSelDialog multiSelDialog = new MultiSelDialog(getContext());
        multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener()
        {

            @Override
            public void onClick(MultiSelDialog dialog, int which, String text)
            {
                if ("匿名举报".equals(text))
                {
                    ForbiddenWordsModel.getInstance().showAnonymousReport(getContext(), forbiddenId);
                }
                else if ("复制".equals(text))
                {
                    ClipboardUtils.copyText(context, comment.getWords());
                }
            }
        });
        multiSelDialog.show();
    }

    /**
     * Receives the comment whose row or text was tapped; bind accepts null and then ignores taps.
     */
    public interface OnItemClickCallback
    {
        void onItemClick(GroupComment comment);
    }
}
