/*
 * Shows the logged-in user's learning-circle notices (likes and comments on shared posts) in a
 * paged list, reading pages from a local DAO and, depending on how it was launched, first fetching
 * new notices from the server. The launch intent's loadType picks the path: 0 reads local pages at
 * once; 1 fetches from the server and shows only that result, with a footer button that switches
 * to local paging; 2 fetches from the server, then reads local pages. allMessageList is the state
 * shared by every path: the adapter renders it, each page is appended to it, and deletes and
 * remark-name changes edit it in place. After a non-empty server fetch, the first notice's
 * creation time is sent back to the server, and when that call succeeds the user's local notices
 * are marked with the OK status.
 */
package com.selmelia.jalvilio.android.activity.learning;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver.ChangeNameInPage;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.LearningMessageDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.entity.learning.LearningCircleMessage;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.MessageStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.UrlCheck;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2.CancelOnclickListner;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2.OkOnclickListner;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningMessageActivity extends BaseActivity {
    private String                             TAG                = LearningMessageActivity.class.getSimpleName();

    /**
     * Changes at run time: the footer button and the end of a mode-2 fetch both set it to 0. The
     * list's onLoad listener reads it to decide whether to keep paging locally.
     */
    private int                                loadType           = 0;                                                           // 0：本地新获取，1，历史加点，2，重新加载
    /**
     * Zero-based page index given to the DAO. It starts at 0 so the first local read returns the
     * first page, and only the list's onLoad listener advances it.
     */
    private int                                pageNum            = 0;
    /**
     * Rows per local page; a page shorter than this is the last one the DAO has.
     */
    private int                                pageSize           = 10;

    /**
     * The adapter reads this list directly, so every change to it must be followed by
     * notifyDataSetChanged on the adapter.
     */
    private List<LearningCircleMessage>        allMessageList     = new ArrayList<LearningCircleMessage>();                      // 所有消息列表
    private LearningMessageAdapter             learningMessageAdapter;
    /**
     * Pixel size of the 14dp dimension, truncated to int; used as both width and height of inline
     * expression images in shared text.
     */
    private int                                dp14;

    /**
     * Taken from DBManager once, when the activity is constructed, and used by every load, delete
     * and status update in this class.
     */
    private LearningMessageDao                 learningMessageDao = DBManager.getLearningMessageDao();

    @InjectView(R.id.returnBtn)
    private RelativeLayout                     returnButton;                                                                                   // 返回按钮

    @InjectView(R.id.title)
    private TextView                           titleText;

    @InjectView(R.id.rightBtn2)
    private Button                             rightButton;                                                                                    // 右边按钮

    @InjectView(R.id.learningMessageListView)
    private AutoListView                       learningMessageListView;                                                                        // 消息列表

    /**
     * Exists only in mode 1. It is set to null once local loading starts, so the footer is removed
     * once and is not touched again.
     */
    private Button                             moreBtn;                                                                                        // "查看更多消息"按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.learning_circle_message_list);

        learningMessageAdapter = new LearningMessageAdapter(this);

        learningMessageListView.setNoMessageImage("暂无消息");

        // A missing extra gives 0, which means local data only.
        loadType = this.getIntent().getIntExtra("loadType", 0);
        // getDimension returns a float pixel value and the cast truncates it; for example 14dp at
        // density 1.5 gives 21.0, stored as 21.
        dp14 = (int) getResources().getDimension(R.dimen.dimen14dp);
        initWidgits();

        // Modes 1 and 2 call the same network loader and differ only in what its callbacks do. Any
        // other loadType value starts no load at all.
        if (loadType == 0) {
            loadLearningMessageLocalData(EventTypeEnum.PAGE_UP.getValue());
        } else if (loadType == 1) {
            loadNewLearningMessageData(EventTypeEnum.PAGE_UP.getValue()); // 第一次加载
        } else if (loadType == 2) {
            loadNewLearningMessageData(EventTypeEnum.PAGE_UP.getValue());
        }
    }

    /**
     * Sets the title bar and the clear-all button, registers the remark-name listener, adds the
     * mode-1 footer, and wires paging. It must run after loadType is set, because the footer and
     * the clear button depend on it.
     */
    private void initWidgits() {
        titleText.setText("消息列表");
        returnButton.setVisibility(View.VISIBLE);
        returnButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing asks for confirmation first; only the OK listener touches the database
                // and the list.
                AlterDialogUtils2.show(LearningMessageActivity.this, new OkOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        String userId = getLoginedUser().getUserId();

                        // Both DAO calls are keyed on the logged-in user's id: the first removes
                        // that user's notices, and the second sets the DELETED status for the same
                        // user.
                        learningMessageDao.removeLearningMessageByUserId(userId); // 删除所有消息
                        learningMessageDao.modifyLearningMessageStatusByUserId(MessageStatusEnum.DELETED.getValue(), userId); // 删除之后设置为已删除

                        allMessageList.clear();
                        // A result size of 0 together with the emptied list leaves the list
                        // showing its empty state with no rows.
                        learningMessageListView.setResultSize(0);
                        learningMessageAdapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                }, new CancelOnclickListner() {

                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定清空全部吗？", "确定", "取消");
            }
        });

        /** 备注名修改监听 */
        setNameChangeModifyCallBack(new ChangeNameInPage() {

            // Renames every row whose sender id equals targetId, then redraws. Because the
            // comparison calls targetId.equals, targetId must not be null; rows with a null sender
            // id simply never match.
            @Override
            public void callBack(String targetId, String newRemarkName) {
                for (LearningCircleMessage message : allMessageList) {
                    if (targetId.equals(message.getUserId())) {
                        message.setRealName(newRemarkName);
                    }
                }
                learningMessageAdapter.notifyDataSetChanged();
            }
        });

        // In mode 1 the screen shows only the server result, so clearing is hidden until the user
        // asks for local history with the footer button.
        if (loadType == 1) { // 历史加点
            rightButton.setVisibility(View.GONE);

            moreBtn = new Button(this);
            moreBtn.setText("查看更多消息");
            moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            moreBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The clear button appears here because the screen is switching to the full
                    // local list it would empty.
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setText("清空");

                    moreBtn.setText("加载中...");
                    // The list is emptied before the local read so that the server rows are not
                    // kept alongside the same notices read back from the database. Setting
                    // loadType to 0 makes later onLoad events page locally.
                    allMessageList.clear();
                    loadType = 0;
                    loadLearningMessageLocalData(EventTypeEnum.PAGE_UP.getValue()); // 本地加载
                }
            });

            moreBtn.setBackgroundColor(getResources().getColor(R.color.color_home_bg));
            learningMessageListView.addFooterView(moreBtn);
        } else { // 重新加载或本地新获取
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("清空");
        }

        learningMessageListView.setDividerHeight(0);
        // Called when the list asks for more rows. Outside mode 1 it moves to the next local page;
        // in mode 1 there are no further pages, so it only ends the loading state and reports the
        // current row count.
        learningMessageListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                LogUtils.debug(TAG, "learningMessageListView.onLoad " + loadType);

                if (loadType != 1) {
                    // The page index is advanced before the read, so with pageSize 10 the second
                    // call reads rows 10 to 19.
                    pageNum++;
                    loadLearningMessageLocalData(EventTypeEnum.PAGE_UP.getValue()); // 本地加载
                } else {
                    learningMessageListView.onLoadComplete();
                    learningMessageListView.setResultSize(allMessageList.size());
                }
            }
        });
    }

    /**
     * Reads one page synchronously from the DAO for the current pageNum. An empty page ends
     * loading at once, showing a toast unless it was the first page. A non-empty page is appended
     * after a 500 ms delay. eventType is only logged.
     */
    private void loadLearningMessageLocalData(int eventType) {
        LogUtils.debug(TAG, "loadLearningMessageLocalData." + eventType);

        // The footer exists only in mode 1; it is dropped the first time local data is read, so
        // later pages load through the list's own paging.
        if (moreBtn != null) {
            moreBtn.setVisibility(View.GONE);
            learningMessageListView.removeFooterView(moreBtn);
            moreBtn = null;
        }

        // The result's size() is called right away, so the DAO must return a list, possibly empty,
        // never null.
        final List<LearningCircleMessage> learningMessageList = learningMessageDao.findLearningMessageByUserId(getLoginedUser().getUserId(),
                pageNum, pageSize);

        if (learningMessageList.size() == 0) {
            // No toast on page 0: an empty first page is just the empty state, not the end of a
            // longer list.
            if (pageNum > 0) {

                ToastUtils.displayTextShort(this, "没有更多的数据喽！!");
            }
            if (learningMessageListView.getAdapter() == null) {
                learningMessageListView.setAdapter(learningMessageAdapter);
            }
            // The empty page's size is passed, so a page after the last one marks the list fully
            // loaded and ends the loading state.
            learningMessageListView.setResultSize(learningMessageList.size());
            learningMessageListView.onLoadComplete();
        } else {
            // The rows are captured in a final local so the delayed runnable appends exactly this
            // page even if pageNum changes in the meantime.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    if (learningMessageListView.getAdapter() == null) {
                        learningMessageListView.setAdapter(learningMessageAdapter);
                    }

                    // Display names are resolved before the rows join the shared list, so the
                    // adapter shows remark names.
                    allMessageList.addAll(getLearningMessageList(learningMessageList));
                    learningMessageAdapter.notifyDataSetChanged();
                    learningMessageListView.onLoadComplete();
                    // Reports this page's row count, not the total: a full page gives 10, and a
                    // last partial page of 4 rows gives 4.
                    learningMessageListView.setResultSize(learningMessageList.size());
                }
            }, 500);
        }
    }

    /**
     * Mutates each message in place, replacing its realName with the name RemarkNameUtil returns
     * for the viewer's id, the sender's id and the current name, and returns the same list object
     * it was given.
     */
    private List<LearningCircleMessage> getLearningMessageList(List<LearningCircleMessage> learningMessageList) {
        for (LearningCircleMessage message : learningMessageList) {
            message.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), message.getUserId(), message.getRealName()));
        }
        return learningMessageList;
    }

    /**
     * Fetches new notices from the server on a BaseHttpTask. The data callback turns the JSON into
     * the result object, and the success and fail callbacks update the list and, in mode 2, fall
     * back to local data. eventType is only logged.
     */
    private void loadNewLearningMessageData(int eventType) {
        LogUtils.debug(TAG, "loadNewLearningMessageData." + eventType);

        BaseHttpTask learningMessageListHttpTask = new BaseHttpTask(this, true);
        learningMessageListHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                if (learningMessageListView.getAdapter() == null) {
                    learningMessageListView.setAdapter(learningMessageAdapter);
                }

                // The object is whatever the data callback returned, so this cast holds only while
                // that parser returns a list of notices.
                List<LearningCircleMessage> learningMessageList = (List<LearningCircleMessage>) result.getObject();
                if (learningMessageList != null && learningMessageList.size() > 0) {
                    // Only mode 1 shows server rows directly; mode 2 shows them through the local
                    // reload further down.
                    if (loadType == 1) {
                        allMessageList.addAll(getLearningMessageList(learningMessageList));
                        learningMessageAdapter.notifyDataSetChanged();
                    }

                    // The first element's creation time is sent as the latest read time; this call
                    // is made only when the list is non-empty, so get(0) is safe.
                    noticeMessageDealSuccess(learningMessageList.get(0).getCreationTime()); // 告知服务端消息已消费
                } else {
                    if (loadType == 1) {
                        ToastUtils.displayTextShort(LearningMessageActivity.this, "没有更多的数据喽！!");
                    }
                }

                learningMessageListView.onLoadComplete();
                // Both callbacks pass -1 rather than a row count.
                learningMessageListView.setResultSize(-1);

                // 设置未读数字为0，移除最新评论用户头像
                Object object = CacheUtils.getObjectFromCache("unread_num" + getLoginedUser().getUserId());
                if (object != null) {
                    Map<String, Object> map = (Map<String, Object>) object;
                    map.put("newMessageCount", 0);
                    map.remove("latestCMTOrPraiseAvatarUrl");

                    CacheUtils.setObjectToCache("unread_num" + getLoginedUser().getUserId(), map);
                    // 广播学习圈已变化
                    Intent intent = new Intent("action.study.bao.changed");
                    intent.putExtra("learningCirleChanged", true);
                    sendBroadcast(intent);
                }
                // The local read runs while loadType is still 2; loadType is reset afterwards so
                // that later onLoad events page locally.
                if (loadType == 2) {
                    loadLearningMessageLocalData(EventTypeEnum.PAGE_UP.getValue()); // 本地加载
                    loadType = 0;
                }
            }
        });
        learningMessageListHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                // Even on failure the adapter is attached and loading ends, so the list never
                // stays stuck in its loading state.
                if (learningMessageListView.getAdapter() == null) {
                    learningMessageListView.setAdapter(learningMessageAdapter);
                }

                learningMessageListView.onLoadComplete();
                learningMessageListView.setResultSize(-1);

                ToastUtils.displayTextShort(LearningMessageActivity.this, "数据加载失败：" + results.getMessage());
                // In mode 2 a failed fetch still falls back to the notices already stored locally.
                if (loadType == 2) {
                    loadLearningMessageLocalData(EventTypeEnum.PAGE_UP.getValue()); // 本地加载
                    loadType = 0;
                }
            }
        });
        learningMessageListHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Hands the DAO and the user id to the parsing helper along with the JSON;
                // whatever it returns becomes result.getObject() in the success callback.
                return JsonEntityUtils.getLearningMessageData(jsonObject, learningMessageDao, getLoginedUser().getUserId());
            }
        });

        // The task receives three Params in this order: the login ticket, the request URL built
        // from the user's site config, and the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/getMessage4Me.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        Params param3 = new Params(paramsMap);
        learningMessageListHttpTask.execute(param1, param2, param3);
    }

    /**
     * Tells the server which notices have been seen. There is no fail callback, so only a
     * successful reply changes local data, setting the OK status on all of the user's notices.
     */
    private void noticeMessageDealSuccess(long latestReadTimeL) { // 告知服务端消息已消费
        BaseHttpTask learningMessageNoticeHttpTask = new BaseHttpTask(this, false);
        learningMessageNoticeHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                learningMessageDao.modifyLearningMessageStatusByUserId(MessageStatusEnum.OK.getValue(), getLoginedUser().getUserId());
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/usershare/modifyCommentPraiseReaded.htm";
        Params param2 = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        // The long is sent as a decimal string through concatenation; for example 12345 becomes
        // "12345".
        paramsMap.put("latestReadTimeL", latestReadTimeL + "");
        Params param3 = new Params(paramsMap);
        learningMessageNoticeHttpTask.execute(param1, param2, param3);

    }

    /**
     * Renders allMessageList. Rows are recycled, so drawItem sets every listener and every
     * visibility it uses on each bind.
     */
    private class LearningMessageAdapter extends BaseAdapter {
        private final Context context;

        public LearningMessageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list shows nothing instead of failing.
            return allMessageList != null ? allMessageList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return drawItem(position, convertView, parent);
        }

        /**
         * Reuses convertView when its tag holds a ViewHolder; otherwise it inflates a new row,
         * which is inflated with a null parent, and stores a fresh holder in its tag.
         */
        private View drawItem(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled view without a tag cannot be cast to ViewHolder, so it is treated like a
            // new view and inflated afresh.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.learning_circle_message_item, null);
                viewHolder = getAllView(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Listeners below capture this final message, so each click acts on the row as it was
            // when last bound.
            final LearningCircleMessage message = allMessageList.get(position);

            if (!Validators.isEmpty(message.getHeadIconUrl())) {
                BitmapUtils.loadImg4Url(LearningMessageActivity.this, viewHolder.userIcon, message.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
            } else {
                // A recycled row may still show another user's avatar, so the drawable is cleared
                // before the default background is set.
                viewHolder.userIcon.setImageDrawable(null);
                viewHolder.userIcon.setBackgroundResource(R.drawable.avatar_default);
            }
            viewHolder.userIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo user = new UserInfo();
                    user.setUserId(message.getUserId());
                    user.setName(message.getRealName());
                    user.setHeadIconUrl(message.getHeadIconUrl());

                    // Opens the sender's user page with a UserInfo built from the notice's id,
                    // display name and avatar URL.
                    startActivityToUserCenter(context, user);
                }
            });

            viewHolder.realName.setText(message.getRealName());
            viewHolder.time.setText(DateUtils.getClassDateString(message.getCreationTime()));
            // Row click opens the detail screen for the post by topId. For text comments this
            // listener is replaced further down by an equivalent one.
            viewHolder.messageListLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, LearningDetailActivity.class);
                    intent.putExtra("topId", message.getTopId());
                    startActivity(intent);
                }
            });
            viewHolder.messageListLayout.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    AlterDialogUtils2.show(LearningMessageActivity.this, new OkOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            // The notice is deleted from the database by id and removed from the
                            // in-memory list, so it disappears now and stays gone on the next
                            // load.
                            learningMessageDao.removeLearningMessageById(message.getId());
                            allMessageList.remove(message);
                            learningMessageAdapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    }, new CancelOnclickListner() {

                        @Override
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "确定删除吗？", "确定", "取消");
                    return true;
                }
            });

            // A like shows only the like icon; any other type is treated as a comment, shown
            // either as voice or as text.
            if (ShareTypeEnum.PRAISE.getValue() == message.getShareType()) {// 赞
                viewHolder.commentContent.setVisibility(View.GONE);
                viewHolder.commentSounds.setVisibility(View.GONE);
                viewHolder.commentPraise.setVisibility(View.VISIBLE);
            } else { // 评论
                viewHolder.commentPraise.setVisibility(View.GONE);

                if (!Validators.isEmpty(message.getSounds())) { // 声音
                    viewHolder.commentContent.setVisibility(View.GONE);
                    viewHolder.commentSounds.setVisibility(View.VISIBLE);
                    // Shows the voice length with a trailing ” mark; for example a length of 15 is
                    // shown as 15”.
                    viewHolder.commentTimeLength.setText(message.getTimeLength() + "”");

                    // Copied to a final local so the click listener plays into this row's button.
                    final ImageButton soundsMp3 = viewHolder.soundsMp3;

                    viewHolder.commentSounds.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            playVoice(LearningMessageActivity.this, message.getSounds(), soundsMp3);
                        }
                    });
                } else {
                    viewHolder.commentSounds.setVisibility(View.GONE);
                    viewHolder.commentContent.setVisibility(View.VISIBLE);

                    SpannableString ss = new SpannableString(message.getWords());
                    // The link check decides whether the text helper adds clickable links to the
                    // comment.
                    boolean addLink = UrlCheck.checkUrl(ss, Linkify.ALL);

                    TextViewHtmlUtil.setTextFinalVersion(context, viewHolder.commentContent, message.getWords(), addLink);

                    OnClickListener listener = new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, LearningDetailActivity.class);
                            intent.putExtra("topId", message.getTopId());
                            startActivity(intent);
                        }
                    };
                    OnLongClickListener longClickListener = new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            if (v instanceof TextView) {
                                v.setTag(false);
                            }
                            AlterDialogUtils2.show(LearningMessageActivity.this, new OkOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    learningMessageDao.removeLearningMessageById(message.getId());
                                    allMessageList.remove(message);
                                    learningMessageAdapter.notifyDataSetChanged();

                                    dialog.dismiss();
                                }
                            }, new CancelOnclickListner() {

                                @Override
                                public void onClick(View view, DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, "确定删除吗？", "确定", "取消");
                            return true;
                        }
                    };

                    /**
                     * 文本中的链接会成为span，点击和长按span以外的地方才触发这里的listener，
                     * 所以父布局也设置同样的listener。
                     */
                    viewHolder.commentContent.setOnClickListener(listener);
                    viewHolder.commentContent.setOnLongClickListener(longClickListener);
                    viewHolder.messageListLayout.setOnClickListener(listener);
                    viewHolder.messageListLayout.setOnLongClickListener(longClickListener);
                }
            }

            // Chooses how the shared post under the notice is shown. Each branch sets the
            // visibility of the top-content views itself, because a recycled row may still show
            // another type.
            if (ShareTypeEnum.SHARE.getValue() == message.getTopShareType()) { // 分享文字或图片
                viewHolder.tewLayout.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.GONE);

                if (Validators.isEmpty(message.getTopPics())) { // 无图片,文字
                    viewHolder.shareText.setVisibility(View.VISIBLE);
                    viewHolder.shareImage.setVisibility(View.GONE);
                    viewHolder.shareDocTypeView.setVisibility(View.GONE);
                    viewHolder.shareText.setText(message.getTopWords());

                    // Sets the text again through the helper that inlines expression images,
                    // sizing each one dp14 by dp14 pixels.
                    TextViewHtmlUtil.setTextByBqImg(context, viewHolder.shareText, message.getTopWords(), dp14, dp14);
                } else { // 有图片
                    viewHolder.shareText.setVisibility(View.GONE);
                    viewHolder.shareDocTypeView.setVisibility(View.GONE);
                    viewHolder.shareImage.setVisibility(View.VISIBLE);

                    // topPics holds comma-separated URLs. One URL loads its "m" variant as
                    // IMAGE_N; with more, only the first is loaded, as IMAGE_S. For example "a,b"
                    // splits into two entries and shows "a" small.
                    String[] picsUrl = message.getTopPics().split(",");
                    if (picsUrl.length == 1) {
                        BitmapUtils.loadImg4Url(LearningMessageActivity.this, viewHolder.shareImage,
                                ImageUtils.getImageForType(picsUrl[0], "m"), ImageEnums.IMAGE_N);
                    } else {
                        BitmapUtils.loadImg4Url(LearningMessageActivity.this, viewHolder.shareImage, picsUrl[0], ImageEnums.IMAGE_S);
                    }
                }
            } else if (ShareTypeEnum.TEW.getValue() == message.getTopShareType()) { // 极速贴
                viewHolder.tewLayout.setVisibility(View.VISIBLE);
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.shareText.setVisibility(View.GONE);
                viewHolder.shareImage.setVisibility(View.GONE);
                viewHolder.shareDocTypeView.setVisibility(View.GONE);

                // A speed post shows its single picture in the "m" variant.
                BitmapUtils.loadImg4Url(LearningMessageActivity.this, viewHolder.tewImageView,
                        ImageUtils.getImageForType(message.getTopPics(), "m"), ImageEnums.IMAGE_N);

            } else if (ShareTypeEnum.DOC.getValue() == message.getTopShareType()) { // 分享文档
                viewHolder.tewLayout.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.shareText.setVisibility(View.VISIBLE);
                viewHolder.shareImage.setVisibility(View.GONE);

                // A doc type above 0 means the document still exists; 0 or less shows the deleted
                // text instead.
                if (message.getTopDocType() > 0) {
                    String showText = message.getTopDocName();
                    // The first character is a placeholder that the ImageSpan over range 0 to 1
                    // replaces with the document-type icon, drawn at its intrinsic size on the
                    // text baseline, followed by a space and the document name.
                    SpannableString spannableString = new SpannableString("图 " + showText);
                    Drawable d = getResources().getDrawable(DocumentTypeEnums.getTypeSmallImage(message.getTopDocType()));
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    spannableString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.shareText.setText(spannableString);
                } else { // 已删除
                    viewHolder.shareDocTypeView.setVisibility(View.GONE);
                    viewHolder.shareText.setText("该文档已被删除");
                }
            } else if (ShareTypeEnum.WEB.getValue() == message.getTopShareType()) { // 网页分享
                viewHolder.tewLayout.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.shareText.setVisibility(View.VISIBLE);
                viewHolder.shareImage.setVisibility(View.GONE);
                viewHolder.shareDocTypeView.setVisibility(View.GONE);

                viewHolder.shareText.setText(message.getTopWebTitle());
            } else if (ShareTypeEnum.VIDEO.getValue() == message.getTopShareType()) { // 视频分享
                viewHolder.tewLayout.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.VISIBLE);
                viewHolder.shareText.setVisibility(View.GONE);
                viewHolder.shareImage.setVisibility(View.GONE);
                viewHolder.shareDocTypeView.setVisibility(View.GONE);

                BitmapUtils.loadImg4Url(context, viewHolder.videoImage, message.getTopPics(), ImageEnums.IMAGE_S);
            } else { // 未知类型
                viewHolder.tewLayout.setVisibility(View.GONE);
                viewHolder.videoLayout.setVisibility(View.GONE);
                viewHolder.shareText.setVisibility(View.VISIBLE);
                viewHolder.shareImage.setVisibility(View.GONE);
                viewHolder.shareDocTypeView.setVisibility(View.GONE);

                // Types this screen does not handle get a tip text from UnknowShareTypeModel,
                // chosen by the share type value.
                String unknowShareTypeTip = UnknowShareTypeModel.getUnknowTypeTip(message.getTopShareType());
                viewHolder.shareText.setText(unknowShareTypeTip);
            }
            return convertView;
        }
    }

    /**
     * Looks up each child view once per inflated row, so recycled rows skip findViewById when they
     * are bound again.
     */
    private ViewHolder getAllView(View view) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.messageListLayout = (RelativeLayout) view.findViewById(R.id.messageListLayout);
        viewHolder.userIcon = (ImageView) view.findViewById(R.id.userIconView);
        viewHolder.realName = (TextView) view.findViewById(R.id.userNameView);
        viewHolder.commentContent = (CustomURLTextView) view.findViewById(R.id.commentContentView);
        viewHolder.commentPraise = (ImageView) view.findViewById(R.id.praiseContentView);
        viewHolder.commentSounds = (LinearLayout) view.findViewById(R.id.soundsLayout);
        viewHolder.soundsMp3 = (ImageButton) view.findViewById(R.id.soundsMp3View);
        viewHolder.commentTimeLength = (TextView) view.findViewById(R.id.soundsTimeLengthText);
        viewHolder.time = (TextView) view.findViewById(R.id.commentTimeView);
        viewHolder.shareImage = (ImageView) view.findViewById(R.id.shareImageView);
        viewHolder.shareText = (TextView) view.findViewById(R.id.shareWordsView);
        viewHolder.shareDocTypeView = (ImageView) view.findViewById(R.id.shareDocTypeView);
        viewHolder.tewLayout = (RelativeLayout) view.findViewById(R.id.tewLayout);
        viewHolder.tewImageView = (ImageView) view.findViewById(R.id.tewImageView);
        viewHolder.videoLayout = (RelativeLayout) view.findViewById(R.id.videoLayout);
        viewHolder.videoImage = (ImageView) view.findViewById(R.id.videoImage);
        return viewHolder;
    }

    /**
     * Opens the user page for the given user, passed as the "user_info" extra and started from the
     * given context.
     */
    private void startActivityToUserCenter(Context context, UserInfo user) {
        Intent intent = new Intent();
        intent.setClass(context, LearningUserActivity.class);
        intent.putExtra("user_info", user);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        context.startActivity(intent);
    }

    /**
     * Back goes through the return button's click, so it finishes the activity the same way the
     * title-bar button does.
     */
    @Override
    public void onBackPress() {
        returnButton.performClick();
    }

    /**
     * Holds the views of one row; drawItem keeps it in the row's tag.
     */
    private static class ViewHolder {
        RelativeLayout   messageListLayout; // 消息列表布局
        ImageView        userIcon;
        TextView         realName;
        CustomURLTextView commentContent; // 评论文本内容
        ImageView        commentPraise; // 点赞

        LinearLayout     commentSounds; // 评论声音布局
        ImageButton      soundsMp3; // 声音
        TextView         commentTimeLength; // 声音时长

        RelativeLayout   videoLayout; // 视频布局
        ImageView        videoImage;

        TextView         time;
        ImageView        shareImage;
        TextView         shareText;
        ImageView        shareDocTypeView;
        RelativeLayout   tewLayout; // 极速贴分享
        ImageView        tewImageView; // 极速贴分享图片
    }

    @Override
    protected void onPause() {
        super.onPause();
        ClosePlayer();
    }
}
