/*
 * Renders each comment of a shared post as its own row and wires up its tap and long-press
 * actions. getView picks one of three layouts depending on which of reply target, words and sounds
 * are set, fills it through TextResource, and attaches handlers whose menu options depend on
 * whether the logged-in user wrote the comment and on the isGraduation flag. Menu choices lead
 * into showDialogForLongPressed, and a delete choice goes on to sendRequestTaskThree, which
 * removes the comment from the shared list only after the server request succeeds. Voice rows stop
 * any running video before playing the clip through the shared MediaPlayerModel.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.GroupComment;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.resourse.TextResource;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.video.VideoPlayerModel;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class CommentListAdapter extends MBaseAdapter{
    private final Context context;

    /**
     * Its user id decides who wrote each comment, and its ticket and website config feed the
     * delete request.
     */
    private final LoginedUser loginedUser;

    /**
     * When true, every action except copying is withheld: tapping another user's comment does
     * nothing, and menus never offer delete or anonymous report, so own voice comments get no menu
     * at all.
     */
    private final boolean isGraduation;

    /**
     * Sent as the groupId form field when deleting a comment.
     */
    private final String groupId;

    /**
     * The caller's list itself, not a copy; a successful delete removes the comment from it, so
     * the caller sees the change too.
     */
    private final List<GroupComment> groupCommentList;

    /**
     * Receives the tapped comment when the user taps someone else's comment outside graduation
     * mode; may be null, in which case the tap does nothing.
     */
    private final Callback2 replyCommentListener;

    /**
     * Told about a comment after the server confirms its deletion and it has been dropped from the
     * list; may be null.
     */
    private final Callback2 deleteCommentListener;

    /**
     * Plays voice comments and receives the row's play button along with the address.
     */
    private final MediaPlayerModel mediaPlayerModel;
    /**
     * Optional; when it holds a player view, that video is stopped and its controls reset before
     * any voice comment plays.
     */
    private VideoPlayerModel videoPlayerModel;

    /**
     * Keeps every argument by reference; of these, only the two listeners and videoPlayerModel are
     * null-checked before use.
     */
    public CommentListAdapter(Context context, LoginedUser loginedUser, boolean isGraduation, String groupId, List<GroupComment> groupCommentList,
            Callback2 replyCommentListener,Callback2 deleteCommentListener,MediaPlayerModel mediaPlayerModel,VideoPlayerModel videoPlayerModel) {
        this.context = context;
        this.loginedUser = loginedUser;
        this.isGraduation = isGraduation;
        this.groupId = groupId;
        this.groupCommentList = groupCommentList;
        this.replyCommentListener = replyCommentListener;
        this.deleteCommentListener = deleteCommentListener;
        this.mediaPlayerModel = mediaPlayerModel;
        this.videoPlayerModel=videoPlayerModel;
    }

    /**
     * One row per comment, so row positions match indexes into groupCommentList.
     */
    @Override
    public int getCount() {
        return this.groupCommentList.size();
    }

    /**
     * Inflates a fresh row on every call without reusing convertView, so each handler captures the
     * comment at this position and nothing needs resetting. Example: a comment with no reply
     * target, no words and a sound clip takes the first branch; one with a reply target and no
     * sound takes the third.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final GroupComment comment = groupCommentList.get(position);
        View view = null;
        CustomURLTextView appendTextView = null;
        final ImageButton temp;
        View soundsLayout =null;
        TextView soundsText =null;
        ImageButton conterCommentMp3View =null;

        // 按评论内容选择布局：纯语音、回复语音、回复文字、普通文字
        if(Validators.isEmpty(comment.getReplyUserId())&&Validators.isEmpty(comment.getWords())){
            view = LayoutInflater.from(context).inflate(R.layout.listview_share_comment_item_4_sound_right, null);
            appendTextView = (CustomURLTextView)view.findViewById(R.id.textWords);
            soundsLayout=view.findViewById(R.id.soundsLayout);
            soundsText=(TextView)view.findViewById(R.id.soundsText);
            conterCommentMp3View = (ImageButton) view.findViewById(R.id.conterCommentMp3View);
            // Only the commenter's name is shown, since reply id, reply name and words are all
            // passed empty; the false flag here differs from the true used by the two text
            // layouts.
            TextResource.setLearningCommentWords(appendTextView,comment.getCommentRemarkName(), "", "", "" , SkinResourcesUtils.getColor(R.color.skin_text2),
                    false);
            // Shows the clip length followed by a closing quote mark, so a length of 12 is
            // displayed as 12”.
            soundsText.setText(comment.getTimeLength()+"”");

            // Tapping another user's comment starts a reply outside graduation mode; tapping one's
            // own opens a menu of copy and delete for text or delete alone for voice, and in
            // graduation mode delete is dropped, leaving copy for text and no menu for voice.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if(!isGraduation) {
                            if (replyCommentListener != null) {
                                replyCommentListener.callback(comment);
                            }
                        }
                    }else {
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }
                }
            });
            // Long press shows a menu for either author: others' comments offer copy and anonymous
            // report for text and report alone for voice, while own comments get the same menu as
            // a tap. Returning true consumes the press so the tap handler does not also run.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if (Validators.isEmpty(comment.getSounds())) {
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"复制", "匿名举报"}, comment);
                            }else{
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            }
                        }else{
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"匿名举报"}, comment);
                            }
                        }
                    }else{
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }
                    return true;
                }
            });

        }else if(!Validators.isEmpty(comment.getReplyUserId())&&!Validators.isEmpty(comment.getSounds())){
            view = LayoutInflater.from(context).inflate(R.layout.listview_share_comment_item_4_sound_below, null);
            appendTextView = (CustomURLTextView)view.findViewById(R.id.textWords);
            soundsLayout=view.findViewById(R.id.soundsLayout);
            soundsText=(TextView)view.findViewById(R.id.soundsText);
            conterCommentMp3View = (ImageButton) view.findViewById(R.id.conterCommentMp3View);
            TextResource.setLearningCommentWords(appendTextView,comment.getCommentRemarkName(), comment.getReplyUserId(), comment.getReplyRemarkName(), "", SkinResourcesUtils.getColor(R.color.skin_text2), false);
            soundsText.setText(comment.getTimeLength()+"”");
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if(!isGraduation){
                            if (replyCommentListener != null) {
                                replyCommentListener.callback(comment);
                            }
                        }
                    }else{
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if (Validators.isEmpty(comment.getSounds())) {
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"复制", "匿名举报"}, comment);
                            }else{
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            }
                        }else{
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"匿名举报"}, comment);
                            }
                        }
                    }else{
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }
                    return true;
                }
            });
        }else if(!Validators.isEmpty(comment.getReplyUserId())&&Validators.isEmpty(comment.getSounds())){
            view = LayoutInflater.from(context).inflate(R.layout.listview_share_comment_item_4_words, null);
            appendTextView = (CustomURLTextView)view.findViewById(R.id.textWords);
            TextResource.setLearningCommentWords(appendTextView, comment.getCommentRemarkName(), comment.getReplyUserId(), comment.getReplyRemarkName(), comment.getWords() , SkinResourcesUtils.getColor(R.color.skin_text2),
                    true);

            // Handlers go on the text view rather than the whole row; the menu logic matches the
            // voice branches, but since sounds is empty here only the text options can appear.
            appendTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if(!isGraduation) {
                            if (replyCommentListener != null) {
                                replyCommentListener.callback(comment);
                            }
                        }
                    }else{
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }

                }
            });
            appendTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v instanceof TextView) {
                        v.setTag(false);
                    }
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if (Validators.isEmpty(comment.getSounds())) {
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"复制", "匿名举报"}, comment);
                            }else{
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            }
                        }else{
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"匿名举报"}, comment);
                            }
                        }
                    }else{
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }


                    return true;
                }
            });
        }else{
            view = LayoutInflater.from(context).inflate(R.layout.listview_share_comment_item_4_words, null);
            appendTextView = (CustomURLTextView)view.findViewById(R.id.textWords);
            TextResource.setLearningCommentWords(appendTextView, comment.getCommentRemarkName(), "", "", comment.getWords() , SkinResourcesUtils.getColor(R.color.skin_text2),
                    true);
            appendTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if(!isGraduation) {
                            if (replyCommentListener != null) {
                                replyCommentListener.callback(comment);
                            }
                        }
                    }else{
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }
                }
            });

            appendTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (v instanceof TextView) {
                        v.setTag(false);
                    }
                    if(!comment.getUserId().equals(loginedUser.getUserId())){
                        if (Validators.isEmpty(comment.getSounds())) {
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"复制", "匿名举报"}, comment);
                            }else{
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            }
                        }else{
                            if(!isGraduation){
                                showDialogForLongPressed(new String[]{"匿名举报"}, comment);
                            }
                        }
                    }else{
                        if (Validators.isEmpty(comment.getSounds())) {
                            if (isGraduation) {
                                showDialogForLongPressed(new String[]{"复制"}, comment);
                            } else {
                                showDialogForLongPressed(new String[]{"复制", "删除"}, comment);
                            }
                        } else {
                            if (!isGraduation) {
                                showDialogForLongPressed(new String[]{"删除"}, comment);
                            }
                        }
                    }
                    return true;
                }
            });
        }
        // Only the two voice layouts set soundsLayout, so text rows skip all playback wiring.
        if(soundsLayout!=null) {
            // Copied into a final local so the anonymous listener below can capture it.
            temp = conterCommentMp3View;
            soundsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Halts any video player and restores its idle controls (play button,
                    // background, hidden progress bar) before the voice starts.
                    if(videoPlayerModel!=null&&videoPlayerModel.getPlayerView()!=null){
                        videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
                        videoPlayerModel.setBackGroundVisible(View.VISIBLE);
                        videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
                        videoPlayerModel.stopVideo();
                        videoPlayerModel.getPlayerView().setIsCanceled(true);
                    }
                    final String finalVoiceStr;
                    // Any value containing http is treated as a remote address and played as is;
                    // otherwise the name is resolved to a local path through
                    // FileUtils.getVoiceFile.
                    if(comment.getSounds().contains("http")){
                        finalVoiceStr =comment.getSounds();
                    }else{
                        finalVoiceStr= FileUtils.getVoiceFile(comment.getSounds());

                    }
                    // Playback starts 200 ms later on a Handler bound to the calling thread's
                    // looper, after the video stop above has been issued.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mediaPlayerModel.playVoiceByUrl(context, finalVoiceStr, temp);

                        }
                    }, 200);
                }
            });

            // The voice area's own long press offers only anonymous report, built inline rather
            // than through showDialogForLongPressed, and only for other users' comments outside
            // graduation mode; in every other case its long-press listener is removed.
            if(!comment.getUserId().equals(loginedUser.getUserId())) {
                if(!isGraduation) {
                    soundsLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if (v instanceof TextView) {
                                v.setTag(false);
                            }

                            MultiSelDialog multiSelDialog = new MultiSelDialog(context);
                            multiSelDialog.setItems(new String[]{"匿名举报"}, new MultiSelDialog.OnClickListener() {
                                @Override
                                public void onClick(MultiSelDialog dialog, int which, String text) {
                                    if ("匿名举报".equals(text)) {
                                        ForbiddenWordsModel.getInstance().showAnonymousReport(context, comment.getId());
                                    }
                                }
                            });
                            multiSelDialog.show();
                            return true;
                        }
                    });
                }else{
                    soundsLayout.setOnLongClickListener(null);
                }
            }else{
                soundsLayout.setOnLongClickListener(null);
            }
        }

        return view;
    }
    /**
     * Shows a menu with exactly the given labels and acts on the chosen one by matching its text,
     * so a label passed here must equal one of the three checked strings to have any effect.
     */
    private void showDialogForLongPressed(String[] messages, final GroupComment comment) {
        MultiSelDialog multiSelDialog = new MultiSelDialog(context);
        multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {
            @Override
            public void onClick(MultiSelDialog dialog, int which, String text) {
                if ("复制".equals(text)) {
                    // Copies the comment's words; copy is only ever offered when sounds is empty.
                    ClipboardUtils.copyText(context, comment.getWords());
                } else if ("删除".equals(text)) {
                    // The comment's own id is sent as the share id, with the COMMENT enum value
                    // turned into a string as the share type.
                    sendRequestTaskThree(comment.getId(), ShareTypeEnum.COMMENT.getValue() + "", comment);
                } else if ("匿名举报".equals(text)) {
                    ForbiddenWordsModel.getInstance().showAnonymousReport(context, comment.getId());
                }
            }
        });
        multiSelDialog.show();
    }
    /**
     * Posts a removal request and updates the list only on success, so a failed request leaves the
     * row in place and shows a short retry message instead.
     */
    private void sendRequestTaskThree(String shareId, String shareType, final GroupComment comment) {
        BaseHttpTask task = new BaseHttpTask(context, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
                // Removing before notifyDataSetChanged keeps getCount and getView in step with the
                // list when the rows redraw, and the delete listener sees the comment already
                // gone.
                groupCommentList.remove(comment);
                if (deleteCommentListener != null) {
                    deleteCommentListener.callback(comment);
                }
                notifyDataSetChanged();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextShort(context, "请求失败，请重试");
            }
        });

        // BaseHttpTask receives three Params in this order: the user's ticket, the full request
        // address and the form fields.
        Params params = new Params(loginedUser.getTicket());
        // The address is the configured base URL followed by the removeGroupShare.htm path.
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/group/removeGroupShare.htm";
        Params params1 = new Params(httpUrl);

        // The form names the group, the item to remove, its type and the requesting user.
        Map<String, String> param2 = new HashMap<String, String>();
        param2.put("groupId", groupId);
        param2.put("id", shareId);
        param2.put("shareType", shareType);
        param2.put("userId", loginedUser.getUserId());
        Params params2 = new Params(param2);
        task.execute(params, params1, params2);
    }
}
