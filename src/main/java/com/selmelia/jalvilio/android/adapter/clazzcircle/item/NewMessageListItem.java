/*
 * Renders one row of the class-circle new-message list: the constructor inflates
 * listview_message_item and looks up its child views once, and bind fills them from a GroupMessage
 * whenever the adapter hands this row a message. bind shows the sender's avatar, name and time,
 * then one body view (praise icon, sound button, text or an unsupported notice), then one preview
 * panel for the original post chosen by its top share type. Tapping the row opens the post detail
 * screen; a long press confirms, then deletes the message from the database, the adapter's list
 * and the screen.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle.item;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassDetailActivity;
import com.selmelia.jalvilio.android.adapter.clazzcircle.NewMessageListAdapter;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.GroupMessage;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.UrlCheck;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.view.pack.SoundBtn;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Row view reused by NewMessageListAdapter, so each bind must reset the visibility of every view
 * it switches; otherwise a previous message's panel could stay visible.
 */
public class NewMessageListItem extends FrameLayout {

    private TextView userNameView;

    private TextView commentTimeView;

    /**
     * URL-aware text view used for word comments; the words branch gives it its own click and
     * long-click handlers.
     */
    private CustomURLTextView textContentView;
    
    /**
     * Shown only for praise messages, in place of text or sound.
     */
    private ImageView praiseContentView;

    private SoundBtn soundContentView;

    private ImageView userIconView;

    /**
     * Root of the row; its click and long-click handlers are replaced on every bind.
     */
    private RelativeLayout messageListLayout;

    /**
     * Preview panel for TEW, SHARE and NOTICE posts, which shows either a picture, a text, a sound
     * marker or nothing.
     */
    private RelativeLayout shareLayout;

    private TextView shareTextView;

    private ImageView shareImageView;

    /**
     * Only a marker that the original post has sound; no playback is wired to it here.
     */
    private LinearLayout soundImageView;

    private RelativeLayout voteLayout;

    private TextView voteText;

    private ImageView voteImage;

    private RelativeLayout videoLayout;

    private ImageView videoImage;

    /**
     * Preview panel reused for documents, web links and unknown share types; docText carries the
     * title or the notice.
     */
    private RelativeLayout docLayout;

    private TextView docText;

    private ImageView docImage;

    /**
     * Same object as context, cast to Activity in the constructor so that dialogs and
     * startActivity use an activity.
     */
    private Activity activity;

    private Context context;

    /**
     * The context must be an Activity, or the cast below throws ClassCastException.
     */
    public NewMessageListItem(Context context) {
        super(context);
        activity = (Activity) context;
        this.context = context;
        // Attaches the inflated layout to this FrameLayout, so the findViewById lookups below
        // search only this row.
        inflate(context, R.layout.listview_message_item, this);

        messageListLayout = (RelativeLayout) findViewById(R.id.messageListLayout);
        userIconView = (ImageView) findViewById(R.id.userIconView);
        userNameView = (TextView) findViewById(R.id.userNameView);

        praiseContentView = (ImageView)findViewById(R.id.praiseContentView);
        textContentView = (CustomURLTextView) findViewById(R.id.textContentView);
        soundContentView = (SoundBtn) findViewById(R.id.soundContentView);
        commentTimeView = (TextView) findViewById(R.id.commentTimeView);

        shareLayout = (RelativeLayout) findViewById(R.id.shareLayout);
        shareTextView = (TextView) findViewById(R.id.shareTextView);
        shareImageView = (ImageView) findViewById(R.id.shareImageView);
        soundImageView = (LinearLayout) findViewById(R.id.soundImageView);

        docLayout = (RelativeLayout) findViewById(R.id.docLayout);
        docText = (TextView) findViewById(R.id.docText);
        docImage = (ImageView) findViewById(R.id.docImage);

        voteLayout = (RelativeLayout) findViewById(R.id.voteLayout);
        voteText = (TextView) findViewById(R.id.voteText);
        voteImage = (ImageView) findViewById(R.id.voteImage);

        videoLayout = (RelativeLayout) findViewById(R.id.videoLayout);
        videoImage = (ImageView) findViewById(R.id.videoImage);

    }

    /**
     * position is not read here; messageList and newMessageListAdapter are passed only so that a
     * delete can update the list the adapter shows.
     */
    public void bind(final GroupMessage message, int position, final String groupId, final MediaPlayerModel mediaPlayerModel,
            final List<GroupMessage> messageList, final NewMessageListAdapter newMessageListAdapter) {

        // 头像图片资源
        if (!Validators.isEmpty(message.getHeadIconUrl())) {
            // Loads the avatar asynchronously through BitmapUtils at small avatar size; without a
            // URL a default drawable is set as the background instead.
            BitmapUtils.loadImg4Url(context, userIconView, message.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
        } else {
            userIconView.setBackgroundResource(R.drawable.avatar_default);
        }
        // 点击头像选项卡事件处理
        userIconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a minimal user holding only the id and real name; the profile screen
                // receives it as the "userinfo" extra.
                EtohUser user = new EtohUser();
                user.setUserId(message.getUserId());
                user.setName(message.getRealName());

                // 进个人信息页面
                Intent intent = new Intent();
                intent.setClass(context, UserInfoActivity.class);
                intent.putExtra("userinfo", user);
                // FLAG_ACTIVITY_NO_USER_ACTION stops the current activity from receiving
                // onUserLeaveHint for this launch.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                context.startActivity(intent);
            }
        });
        // 名称
        userNameView.setText(message.getRealName());
        // 评论时间
        commentTimeView.setText(DateUtils.getClassDateString(message.getCreationTime()));

        // Default row tap handler; the words branch below replaces it with an equivalent listener.
        messageListLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The detail screen is opened for the original post by topId and groupId, not by
                // this message's own id.
                intent.setClass(activity, ClassDetailActivity.class);
                String topId = message.getTopId();
                intent.putExtra("groupId", groupId);
                intent.putExtra("topId", topId);
                activity.startActivity(intent);
            }
        });

        // Returns true so the long press is consumed and no click fires after it.
        messageListLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlterDialogUtils2.show(activity, new AlterDialogUtils2.OkOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        // Removes the row from storage first, then from the in-memory list that
                        // backs the adapter; notifyDataSetChanged is required because removing
                        // from the list alone does not redraw the list view.
                        DBManager.getGroupMessageDaoAdapter().removeById(message.getId());

                        // List.remove(Object) matches by equals and removes only the first equal
                        // entry.
                        messageList.remove(message);
                        newMessageListAdapter.notifyDataSetChanged();
                        dialog.dismiss();

                    }
                }, new AlterDialogUtils2.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定删除吗？", "确定", "取消");
                return true;
            }
        });

        // Body precedence: the praise share type wins, then sound, then words; a message with both
        // sound and words shows only the sound button.
        if (ShareTypeEnum.PRAISE.getValue() == message.getShareType()) {
            praiseContentView.setVisibility(View.VISIBLE);
            soundContentView.setVisibility(View.GONE);
            textContentView.setVisibility(View.GONE);
        }else if (!Validators.isEmpty(message.getSounds())) {
            textContentView.setVisibility(View.GONE);
            praiseContentView.setVisibility(View.GONE);
            soundContentView.setVisibility(View.VISIBLE);
            // The duration is passed as a string of the timeLength value; mediaPlayerModel is
            // shared by all rows so SoundBtn can coordinate playback.
            soundContentView.bind(String.valueOf(message.getTimeLength()), message.getSounds(), mediaPlayerModel, new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Returning false leaves this long press unconsumed by the listener it passes
                    // to SoundBtn.
                    return false;
                }
            });
        } else if (!Validators.isEmpty(message.getWords())) {

            soundContentView.setVisibility(View.GONE);
            praiseContentView.setVisibility(View.GONE);
            textContentView.setVisibility(View.VISIBLE);
            boolean addLink = false;
            // Checks the words for URLs so TextViewHtmlUtil knows whether to add link spans; 15 is
            // passed to UrlCheck as given.
            addLink = UrlCheck.checkUrl(new SpannableString(message.getWords()), 15);
            TextViewHtmlUtil.setTextFinalVersion(activity, textContentView, message.getWords(), addLink);

            // Set on both the text view and the row, so a tap on the text opens the same detail
            // screen as a tap elsewhere in the row.
            final OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent();
                    intent.setClass(activity, ClassDetailActivity.class);
                    String topId = message.getTopId();
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("topId", topId);
                    activity.startActivity(intent);
                }
            };

            final OnLongClickListener longClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Sets the pressed TextView's tag to false before the delete dialog opens.
                    if (v instanceof TextView) {
                        v.setTag(false);
                    }

                    // Same delete flow as the row's default long-press handler.
                    AlterDialogUtils2.show(activity, new AlterDialogUtils2.OkOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            DBManager.getGroupMessageDaoAdapter().removeById(message.getId());

                            messageList.remove(message);
                            newMessageListAdapter.notifyDataSetChanged();
                            dialog.dismiss();

                        }
                    }, new AlterDialogUtils2.CancelOnclickListner() {
                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "确定删除吗？", "确定", "取消");
                    return true;
                }
            };

            textContentView.setOnClickListener(listener);

            textContentView.setOnLongClickListener(longClickListener);

            // Overwrites the row handlers installed above with these text-branch listeners, which
            // behave the same way.
            messageListLayout.setOnClickListener(listener);

            messageListLayout.setOnLongClickListener(longClickListener);
        } else {

            // Fallback for messages with no praise type, no sound and no words: shows a fixed
            // notice that the comment type is unsupported.
            soundContentView.setVisibility(View.GONE);
            praiseContentView.setVisibility(View.GONE);
            textContentView.setVisibility(View.VISIBLE);
            textContentView.setText("该评论类型不支持");

        }
        // Preview choice depends on the original post's share type (getTopShareType), not on this
        // message's share type.
        if (message.getTopShareType() == ShareTypeEnum.DOC.getValue()) {
            // An empty doc name together with doc type 0 is treated as a deleted document and
            // shows a fixed notice instead of the name.
            if (StringUtils.isEmpty(message.getDocName()) && message.getDocType() == 0) {
                shareLayout.setVisibility(View.GONE);
                docLayout.setVisibility(View.VISIBLE);
                docImage.setVisibility(View.GONE);
                docText.setText("该文档已被删除");
                videoLayout.setVisibility(View.GONE);
                voteLayout.setVisibility(View.GONE);
            } else {
                shareLayout.setVisibility(View.GONE);
                docLayout.setVisibility(View.VISIBLE);
                docImage.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                voteLayout.setVisibility(View.GONE);
                voteImage.setVisibility(View.GONE);
                String showText = message.getDocName();
                // The leading placeholder character is replaced by an icon through an ImageSpan
                // over range [0,1); for docName "plan.pdf" the text becomes placeholder, space,
                // "plan.pdf", with only index 0 drawn as the icon.
                SpannableString spannableString = new SpannableString("图 " + showText);
                // The icon depends on the doc type, through DocumentTypeEnums.getTypeSmallImage.
                Drawable d = getResources().getDrawable(DocumentTypeEnums.getTypeSmallImage(message.getDocType()));
                // ImageSpan draws using the drawable's bounds, so bounds are set to its intrinsic
                // size; with unset bounds the icon would have zero size.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                spannableString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                docText.setText(spannableString);
            }
        } else if (message.getTopShareType() == ShareTypeEnum.WEB.getValue()) {
            // Web links reuse the doc panel without an icon and show only the title.
            shareLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            docLayout.setVisibility(View.VISIBLE);
            docImage.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
            voteImage.setVisibility(View.GONE);
            docText.setText(message.getTitle());

        } else if (message.getTopShareType() == ShareTypeEnum.TEW.getValue()
                        || message.getTopShareType() == ShareTypeEnum.SHARE.getValue()
                        || message.getTopShareType() == ShareTypeEnum.NOTICE.getValue()) {
            docLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);
            // Shown in order of precedence: picture, then text, then sound marker, else an empty
            // panel.
            if (!Validators.isEmpty(message.getTopPics())) {
                shareImageView.setVisibility(View.VISIBLE);
                shareTextView.setVisibility(View.GONE);
                soundImageView.setVisibility(View.GONE);
                // StringUtils.split drops empty tokens; with "a.jpg,b.jpg" only "a.jpg" is shown
                // as is, while a single "a.jpg" is first passed through ImageUtils.getImageForType
                // with "m".
                String[] picsUrl = StringUtils.split(message.getTopPics(), ",");
                String url = "";
                url = picsUrl[0];
                if (picsUrl.length == 1) {
                    url = ImageUtils.getImageForType(url, "m");
                }
                BitmapUtils.loadImg4Url(context, shareImageView, url, ImageEnums.IMAGE_S);
            } else if (!Validators.isEmpty(message.getTopWords())) {
                shareTextView.setVisibility(View.VISIBLE);
                shareImageView.setVisibility(View.GONE);
                soundImageView.setVisibility(View.GONE);
                // Renders the original text with inline emoticon images sized 14dp square.
                TextViewHtmlUtil.setTextByBqImg(context, shareTextView, message.getTopWords(), (int) context.getResources().getDimension(R.dimen.dimen14dp),
                                (int) context.getResources().getDimension(R.dimen.dimen14dp));

            } else if (!Validators.isEmpty(message.getTopSounds())) {
                soundImageView.setVisibility(View.VISIBLE);
                shareTextView.setVisibility(View.GONE);
                shareImageView.setVisibility(View.GONE);
            } else {
                soundImageView.setVisibility(View.GONE);
                shareTextView.setVisibility(View.GONE);
                shareImageView.setVisibility(View.GONE);
            }

        } else if (message.getTopShareType() == ShareTypeEnum.VOTE.getValue()) {
            shareLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            docLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.VISIBLE);
            String showText = message.getTopWords();
            // Same icon-prefix technique as the document case, using the fixed vote icon.
            SpannableString spannableString = new SpannableString("图 " + showText);
            Drawable d = getResources().getDrawable(R.drawable.vote_imageicon);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            spannableString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            voteText.setText(spannableString);

        } else if (message.getTopShareType() == ShareTypeEnum.VIDEO.getValue()) {
            videoLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            docLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
            // For video, topPics is used as a single image URL for the thumbnail and is not split.
            BitmapUtils.loadImg4Url(context, videoImage, message.getTopPics(), ImageEnums.IMAGE_S);
        } else {
            docLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            voteLayout.setVisibility(View.GONE);
            docImage.setVisibility(View.GONE);
            // Unknown share types reuse the doc panel with a tip text chosen by
            // UnknowShareTypeModel from the numeric type.
            docText.setText(UnknowShareTypeModel.getUnknowTypeTip(message.getTopShareType()));
        }

    }

}
