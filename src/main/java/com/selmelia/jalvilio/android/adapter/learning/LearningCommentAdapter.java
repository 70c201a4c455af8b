/*
 * Adapter for the comment list under a learning-circle post, backed by a list the caller owns.
 * initData sets the inherited collapsibleState from the comment count. getView builds a fresh row
 * per position, with text, an optional voice bar, and shared tap and long-press handlers whose
 * choices depend on whether the logged-in user wrote the comment. Those handlers open a
 * MultiSelDialog whose copy, delete and report items are handled in showLongPressedDialog. A
 * successful delete request removes the comment from the list, resyncs showCount, tells
 * deleteCommentListener, and refreshes the list.
 */
package com.selmelia.jalvilio.android.adapter.learning;

import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.dto.LearningCircleCommentDto;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ReportSourceEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.resourse.TextResource;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.UrlCheck;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 学习圈评论列表
 */
public class LearningCommentAdapter extends MBaseAdapter
{
    /**
     * Serves as inflater context, voice player (playVoice), dialog owner and toast context.
     */
    private   final    BaseActivity                context;
    
    /**
     * The caller's list object itself; a successful delete removes from it, so the caller sees the
     * removal.
     */
    private final    List<LearningCircleCommentDto> learningCommentList;
    private final    Callback2                   replyCommentListener;//回复评论监听
    private final    Callback2                   deleteCommentListener;//删除评论监听
    private final     LoginedUser                 loginedUser;
    /**
     * Value returned by getCount. It is reset only by initData and after a delete, so changes made
     * to the list elsewhere do not change the row count.
     */
    private int showCount = 0;
    
    public LearningCommentAdapter(BaseActivity context, LoginedUser loginedUser, 
            List<LearningCircleCommentDto> learningCommentList, 
            Callback2 replyCommentListener, Callback2 deleteCommentListener)
    {
        this.context = context;
        this.loginedUser = loginedUser;
        this.learningCommentList = learningCommentList;
        this.replyCommentListener = replyCommentListener;
        this.deleteCommentListener = deleteCommentListener;
        
        initData();
    }
    
    /**
     * Fewer than 10 comments sets collapsibleState to 0, 10 or more sets 2; e.g. 9 gives 0, 10
     * gives 2. In both cases every comment is counted.
     */
    private void initData()
    {
        int count = learningCommentList.size();
        if(count < 10)
        {
            collapsibleState = 0;
            showCount = count;
        }
        else
        {
            collapsibleState = 2;
            showCount = count;
        }
    }
    
    @Override
    public int getCount()
    {
        return showCount;
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    /**
     * A new row is inflated on every call and convertView is never reused. An empty list yields
     * null, and position indexes the list directly, which holds while showCount equals its size.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        if (Validators.isEmpty(learningCommentList))
        {
            return null;
        }
        final LearningCircleCommentDto comment = learningCommentList.get(position);
        
        View view = LayoutInflater.from(context).inflate(R.layout.learning_circle_comment_item, null);
        RelativeLayout commentLayout = (RelativeLayout) view.findViewById(R.id.commentLayout);
        final CustomURLTextView wordsText = (CustomURLTextView) view.findViewById(R.id.wordsText);
        LinearLayout voicePlayLayout = (LinearLayout) view.findViewById(R.id.voicePlayLayout);
        final ImageButton voicePlayButton = (ImageButton) view.findViewById(R.id.voicePlayButton);
        TextView voiceLengthView = (TextView) view.findViewById(R.id.voiceLengthView);

        // The row text combines the author's show name, the optional reply target and the words;
        // link spans are added only when UrlCheck finds a URL.
        final boolean addLink = UrlCheck.checkUrl(new SpannableString(comment.getWords()), 15);
        TextResource.setLearningCommentWords(wordsText, comment.getShowName(), comment.getReplyUserId(), comment.getReplyShowName(), comment.getWords(), SkinResourcesUtils.getColor(R.color.skin_text2), addLink);
        
        // Voice comments without a reply target center the text and put the voice bar to its
        // right; replies put the bar below the text.
        if (!Validators.isEmpty(comment.getSounds()))
        {
            if (Validators.isEmpty(comment.getReplyUserId()))
            {
                RelativeLayout.LayoutParams wordsLayoutParams = (RelativeLayout.LayoutParams) wordsText.getLayoutParams();
                wordsLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                wordsText.setLayoutParams(wordsLayoutParams);

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voicePlayLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.wordsText);
                voicePlayLayout.setLayoutParams(layoutParams);
            }
            else
            {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) voicePlayLayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.wordsText);
                voicePlayLayout.setLayoutParams(layoutParams);
            }

            // The bar is shown only here, so text-only comments keep the layout's own visibility
            // for it.
            voicePlayLayout.setVisibility(View.VISIBLE);
            voicePlayLayout.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Playback goes through the activity, which gets the button to reflect play
                    // state.
                    context.playVoice(context, comment.getSounds(), voicePlayButton);
                }
            });
            
            // Others' comments get only the report item here; the author's own get no menu.
            // Returning true in both cases stops the long press from also starting playback.
            voicePlayLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Long-pressing the voice bar offers only report, and only for other users'
                    // comments. Returning true consumes the long press, so the click does not
                    // also play the clip.
                    if (!comment.getUserId().equals(loginedUser.getUserId()))
                    {
                        showLongPressedDialog(new String[] { "匿名举报" }, comment);
                    }
                    return true;
                }
            });
            
            // Shown as the length plus a closing quote mark, e.g. 8 becomes 8”.
            voiceLengthView.setText(comment.getTimeLength() + "”");
        }
        
        // Only the first row drops its padding.
        if (position == 0)
        {
            commentLayout.setPadding(0, 0, 0, 0);
        }

        // Tapping someone else's comment asks reply listener to reply to it; tapping one's own
        // opens a menu, delete only for voice comments, and copy and delete for text.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!comment.getUserId().equals(loginedUser.getUserId()))
                {
                    if(replyCommentListener != null)
                    {
                        replyCommentListener.callback(comment);
                    }

                }
                else
                {
                    if (!Validators.isEmpty(comment.getSounds()))
                    {
                        showLongPressedDialog(new String[] { "删除" }, comment);
                    }
                    else
                    {

                        showLongPressedDialog(new String[] { "复制", "删除" }, comment);
                    }
                }
            }
        };

        // Long press: for others, copy and report on text or report only on voice; for one's own,
        // copy and delete on text or delete only on voice. Always consumes the press.
        View.OnLongClickListener longClickListener = new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (v instanceof TextView)
                {
                    ((TextView) v).setTag(Boolean.valueOf(false));
                }

                if (!comment.getUserId().equals(loginedUser.getUserId()))
                {
                    if (Validators.isEmpty(comment.getSounds()))
                    {
                        showLongPressedDialog(new String[] { "复制", "匿名举报" }, comment);
                    }
                    else
                    {
                        showLongPressedDialog(new String[] { "匿名举报" }, comment);
                    }
                }
                else
                {
                    if (Validators.isEmpty(comment.getSounds()))
                    {
                        showLongPressedDialog(new String[] { "复制", "删除" }, comment);
                    }
                    else
                    {
                        showLongPressedDialog(new String[] { "删除" }, comment);
                    }
                }
                return true;
            }
        };

        // The text and the whole row share both listeners, so either target gives the same menu.
        wordsText.setOnClickListener(listener);
        wordsText.setOnLongClickListener(longClickListener);
        commentLayout.setOnClickListener(listener);
        commentLayout.setOnLongClickListener(longClickListener);
        return view;
    }
    
    /**
     * Acts on the chosen label by exact string match: copy puts the words on the clipboard, delete
     * sends a request to the server, and report opens the anonymous report flow for this comment.
     */
    private void showLongPressedDialog(String[] messages, final LearningCircleCommentDto comment)
    {
        MultiSelDialog multiSelDialog = new MultiSelDialog(context);
        multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener()
        {
            
            @Override
            public void onClick(MultiSelDialog dialog, int which, String text)
            {
                if ("复制".equals(text))
                {
                	ClipboardUtils.copyText(context, comment.getWords());
                }
                else if ("删除".equals(text))
                {
                    // The request is sent without the task's second option set (false). Its
                    // success, failure and data callbacks must be attached before execute.
                    BaseHttpTask deleteItemHttpTask = new BaseHttpTask(context, false);
                    deleteItemHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){

                        @Override
                        public void successCallback(Results result)
                        {
                            // The comment is removed and showCount resynced before the listener
                            // runs, so it sees the list without the deleted comment;
                            // notifyDataSetChanged then redraws with the new count.
                            learningCommentList.remove(comment);
                            showCount = learningCommentList.size();
                            
                            if(deleteCommentListener != null)
                            {
                                deleteCommentListener.callback(comment);
                            }
                            
                            notifyDataSetChanged();
                        }
                    });
                    
                    deleteItemHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                    {
                        @Override
                        public void failCallback(Results result)
                        {
                            // On failure the list is left unchanged and the server's message is
                            // shown in a long toast.
                            ToastUtils.displayTextLong(context, "删除失败：" + result.getMessage());
                        }
                    });
                    
                    deleteItemHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
                    {
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException
                        {
                            // Turns the response JSON into the result object that the task uses.
                            return JsonEntityUtils.deleteLearningCircleItem(jsonObject);
                        }
                    });
                    
                    // Params go to execute positionally: the user's ticket, the delete URL built
                    // from the configured base URL, then a map with shareId set to the comment id
                    // and shareType set to the COMMENT value as a string.
                    Params param1 = new Params(loginedUser.getTicket());
                    String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/usershare/delShare.htm";
                    Params param2 = new Params(httpUrl);
                    
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("shareId", comment.getCommentId());
                    paramsMap.put("shareType", ShareTypeEnum.COMMENT.getValue() + "");
                    Params param3 = new Params(paramsMap);
                    
                    deleteItemHttpTask.execute(param1, param2, param3);
                    
                    
                }
                else if ("匿名举报".equals(text))
                {
                    // The report is filed with source XXQ and keyed by the comment id.
                    ForbiddenWordsHttpUtils.showAnonymousReport(context, ReportSourceEnum.XXQ, comment.getCommentId());
                }
            }
        });
        
        multiSelDialog.show();
    }
    
}
