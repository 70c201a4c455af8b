/*
 * Shows the messages stored locally for one circle and the logged-in user, in a paged list backed
 * by CircleMessageDao. The intent picks the circle, whether to start with only new messages, and
 * whether the page belongs to a space. In new mode the unread rows are shown first and marked
 * read, and a footer button switches to full paged loading. All loads append to one shared list
 * that the inner adapter renders, and each change to that list is followed by
 * notifyDataSetChanged. Rows can be opened in CircleDetailActivity or deleted one by one after a
 * confirm dialog, the title button clears them all, and voice clips share one MediaPlayerModel.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.CircleMessageDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CircleMessage;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.enums.DocumentTypeEnums;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.MessageStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.model.UnknowShareTypeModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.UrlCheck;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2.CancelOnclickListner;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2.OkOnclickListner;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.AutoListView.OnLoadListener;
import com.selmelia.jalvilio.android.view.pack.SoundBtn;
import com.selmelia.jalvilio.android.view.textview.CustomURLTextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Owns the message list, its paging state and the media player; the adapter and the remark-name
 * callback work directly on these fields.
 */
public class CircleMessageActivity extends BaseActivity {

    /**
     * Intent extra key for the space flag, read in initData and passed on to CircleDetailActivity
     * when a row is opened.
     */
    public static final String IS_SPACE = "is_space";
    private static final String TAG = CircleMessageActivity.class.getSimpleName();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.messageListView)
    private AutoListView messageListView;

    private CircleMessageAdapter circleMessageAdapter;

    /**
     * Backing list shared by the activity and CircleMessageAdapter; being final, the adapter
     * always sees the same instance, loads append to it, and clears and deletes change it in
     * place.
     */
    private final List<CircleMessage> circleMessageList = new ArrayList<CircleMessage>();

    /**
     * Next page index for the DAO; callers pass pageNum++, so the page requested is the old value.
     * Example: starting at 0, the first load asks for page 0 and leaves pageNum at 1.
     */
    private int pageNum = 0;

    private final CircleMessageDao circleMessageDao = DBManager.getCircleMessageDao();

    /**
     * Created during construction on the main thread, so posted runnables run on the main looper.
     */
    private Handler handler = new Handler();

    /**
     * One player shared by every SoundBtn row; paused in onPause and released in onDestroy.
     */
    private MediaPlayerModel mediaPlayerModel;

    /**
     * Footer button created only in new-message mode; it stays null otherwise.
     */
    private Button moreBtn;

    private String circleId;

    /**
     * True only when the string extra isNew is exactly "true"; the page then opens with unread
     * messages only.
     */
    private boolean isNew;

    /**
     * Space mode changes how sender names are resolved in getView and adds an update broadcast
     * after unread messages are marked.
     */
    private boolean isSpace = false;

    @InjectView(R.id.rightBtn2)
    private Button clearBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_message_list);

        messageListView.setNoMessageImage("暂无消息");

        // initData must run first: it creates the adapter and reads isNew and circleId, which the
        // callback below, the title handlers and initWidgits rely on.
        initData();
        initTitle();

        // When a user's remark name changes, every row from that user takes the new name and the
        // list redraws; targetId must be non-null because equals is called on it.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String targetId, String newRemarkName) {
                for (CircleMessage circleMessage : circleMessageList) {
                    if (targetId.equals(circleMessage.getUserId())) {
                        circleMessage.setRealName(newRemarkName);
                    }
                }
                circleMessageAdapter.notifyDataSetChanged();
            }
        });

        // Runs after initTitle because it hides the clear button that initTitle has just made
        // visible; with the order reversed the button would stay visible in new mode.
        initWidgits();
    }

    /**
     * Reads the intent extras and binds the adapter to the list view; without a circleId extra,
     * circleId stays null and is passed as such to the DAO.
     */
    private void initData() {
        mediaPlayerModel = new MediaPlayerModel(this);

        Intent intent = getIntent();
        circleId = intent.getStringExtra("circleId");

        if (intent.hasExtra(IS_SPACE)) {
            isSpace = intent.getBooleanExtra(IS_SPACE, false);
        }

        // 页面跳转的时候标志位
        isNew = "true".equals(intent.getStringExtra("isNew"));

        circleMessageAdapter = new CircleMessageAdapter(this);
        messageListView.setAdapter(circleMessageAdapter);
    }

    /**
     * Title初始化
     * 
     */
    private void initTitle() {
        // 返回按钮
        returnBtn.setVisibility(RelativeLayout.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        title.setText("消息列表");

        clearBtn.setVisibility(Button.VISIBLE);
        clearBtn.setText("清空");
        // Clearing asks for confirmation first; on OK it deletes every stored message of this
        // circle for the logged-in user, then empties the in-memory list and reports a result size
        // of 0 so the view matches the database.
        clearBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AlterDialogUtils2.show(CircleMessageActivity.this, new OkOnclickListner() {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        circleMessageDao.removeMessageByOwnerUserId(circleId, getLoginedUser().getUserId());
                        circleMessageList.clear();
                        messageListView.setResultSize(0);
                        circleMessageAdapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                }, new CancelOnclickListner() {

                    @Override
                    public void onClick(View v, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, "确定清空全部吗？", "确定", "取消");
            }
        });
    }

    @Override
    protected void onBackPress() {
        goBack();
    }

    public void goBack() {
        finish();
    }

    /**
     * Sets up the footer and the paging listener, then shows unread messages in new mode. Outside
     * new mode nothing is loaded here, and onLoad is the only caller that fills the list.
     */
    private void initWidgits() {
        if (isNew) {
            clearBtn.setVisibility(Button.GONE);
        } else {
            clearBtn.setVisibility(Button.VISIBLE);
        }

        // In new mode a plain footer button offers the full history, and the list's own loading
        // footer stays hidden until that button is pressed.
        if (isNew) {
            moreBtn = new Button(this);
            moreBtn.setText("查看更多消息");
            moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            moreBtn.setGravity(Gravity.CENTER);
            moreBtn.setTextColor(Color.parseColor("#9b9b9b"));
            moreBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
            moreBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Switching to full history drops the unread rows and restarts paging at page
                    // 0, so the loaded pages replace the unread batch rather than duplicating it;
                    // the clear button becomes available only from here.
                    messageListView.removeFooterView(moreBtn);
                    clearBtn.setVisibility(Button.VISIBLE);
                    circleMessageList.clear();
                    pageNum = 0;
                    messageListView.setShowFooter();
                    loadLocalDataAndRefresh(pageNum++);
                }
            });
            messageListView.addFooterView(moreBtn);
            messageListView.setHiddenFooter();
        }

        // Each load request fetches the next page and advances pageNum, giving pages 0, 1, 2 on
        // successive calls.
        messageListView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void onLoad() {
                loadLocalDataAndRefresh(pageNum++);
            }
        });

        loadDataIfHasUnreadNumAndRefresh();
    }

    /**
     * 如果有未读消息时，加载未读消息并刷新
     * 
     */
    private void loadDataIfHasUnreadNumAndRefresh() {
        if (isNew) {
            final List<CircleMessage> circleMessages = circleMessageDao.getNewMessageListByOwerUserId(circleId,
                    getLoginedUser().getUserId());

            // A null result adds nothing, but the rows are still marked read below. The result
            // size passed for this batch is -1 rather than a count, and unlike paged loads these
            // rows are not passed through getCircleMessageList.
            if (circleMessages != null) {
                circleMessageList.addAll(circleMessages);
                messageListView.setResultSize(-1);
                circleMessageAdapter.notifyDataSetChanged();
            }

            // 标记为非新消息
            circleMessageDao.updateStatusByOwerUserId(MessageStatusEnum.OK.getValue(), circleId,
                    getLoginedUser().getUserId());

            // The broadcast is sent only in space mode and only after the status update has been
            // written.
            if (isSpace) {
                sendBroadcast(new Intent("chat_space_notice_update"));
            }
        }
    }

    /**
     * Fetches one page of this circle's messages for the logged-in user, resolves display names,
     * appends them to the shared list and redraws. The size of this page, not the running total,
     * goes to the list view, and the raw page is returned.
     */
    private List<CircleMessage> loadLocalDataAndRefresh(int pageNum) {
        final List<CircleMessage> tempList = circleMessageDao.getMessageListByOwerUserId(circleId, getLoginedUser()
                .getUserId(), pageNum);
        circleMessageList.addAll(getCircleMessageList(tempList));
        circleMessageAdapter.notifyDataSetChanged();
        messageListView.setResultSize(tempList.size());

        // Handler.post defers onLoadComplete to a later main-loop message, so it runs after the
        // current onLoad callback has returned.
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageListView.onLoadComplete();
            }
        });

        return tempList;
    }

    /**
     * Rewrites each message's realName in place with the name RemarkNameUtil picks for the
     * logged-in user and returns the same list. The parameter shadows the activity field, so here
     * the name means the page being loaded, not the shared list.
     */
    private List<CircleMessage> getCircleMessageList(final List<CircleMessage> circleMessageList) {
        for (final CircleMessage circleMessage : circleMessageList) {
            circleMessage.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                    circleMessage.getUserId(), circleMessage.getRealName()));
        }

        return circleMessageList;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayerModel != null) {
            mediaPlayerModel.release();
        }
    }

    /**
     * Renders circleMessageList; each row shows sender, time, the message body and a preview of
     * the item the message refers to.
     */
    public class CircleMessageAdapter extends BaseAdapter {

        private Context context;

        public CircleMessageAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            return circleMessageList == null ? 0 : circleMessageList.size();
        }

        @Override
        public Object getItem(int position) {
            return circleMessageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        /**
         * Builds or reuses a row, then sets every listener and visibility again from the current
         * message, because a recycled view still carries the previous message's state. Listeners
         * capture the final circleMessage, so a reused row acts on the message it now shows.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            final CircleMessage circleMessage = circleMessageList.get(position);
            ViewHolder viewHolder = null;
            if (view == null) {
                viewHolder = new ViewHolder();

                // Inflating with a null parent means the item root's layout params are not taken
                // from the list.
                view = LayoutInflater.from(context).inflate(R.layout.listview_circle_message_item, null);
                viewHolder.messageListLayout = (RelativeLayout) view.findViewById(R.id.messageListLayout);
                viewHolder.userIconView = (ImageView) view.findViewById(R.id.userIconView);
                viewHolder.userNameView = (TextView) view.findViewById(R.id.userNameView);
                viewHolder.commentTimeView = (TextView) view.findViewById(R.id.commentTimeView);
                viewHolder.textContentView = (CustomURLTextView) view.findViewById(R.id.textContentView);

                viewHolder.docImage = (ImageView) view.findViewById(R.id.docImage);
                viewHolder.docLayout = (RelativeLayout) view.findViewById(R.id.docLayout);
                viewHolder.docText = (TextView) view.findViewById(R.id.docText);
                viewHolder.splitDocText = (TextView) view.findViewById(R.id.splitDocText);
                viewHolder.praiseContentView = (ImageView) view.findViewById(R.id.praiseContentView);

                // 分享的
                viewHolder.shareLayout = (RelativeLayout) view.findViewById(R.id.shareLayout);
                viewHolder.shareImageView = (ImageView) view.findViewById(R.id.shareImageView);
                viewHolder.shareTextView = (TextView) view.findViewById(R.id.shareTextView);

                viewHolder.soundContentView = (SoundBtn) view.findViewById(R.id.soundContentView);
                viewHolder.soundImageView = (LinearLayout) view.findViewById(R.id.soundImageView);

                // The holder stored in the tag lets later calls for this view skip the
                // findViewById lookups.
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // The avatar loads from the URL when there is one; otherwise the default drawable is
            // set as background.
            if (!Validators.isEmpty(circleMessage.getHeadIconUrl())) {
                BitmapUtils.loadImg4Url(CircleMessageActivity.this, viewHolder.userIconView,
                        circleMessage.getHeadIconUrl(), ImageEnums.AVATAR_SMALL);
            } else {
                viewHolder.userIconView.setBackgroundResource(R.drawable.avatar_default_80);
            }
            // Tapping the avatar opens UserInfoActivity with an EtohUser holding only the sender
            // id and the current display name.
            viewHolder.userIconView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EtohUser etohUser = new EtohUser();
                    etohUser.setUserId(circleMessage.getUserId());
                    etohUser.setName(circleMessage.getRealName());
                    Intent intent = new Intent();
                    intent.setClass(context, UserInfoActivity.class);
                    intent.putExtra("userinfo", etohUser);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    context.startActivity(intent);

                }
            });

            // Outside space mode realName is shown as stored or as rewritten by
            // getCircleMessageList; in space mode the name is resolved again with circleId as an
            // extra argument.
            if (!isSpace) {
                viewHolder.userNameView.setText(circleMessage.getRealName());
            } else {
                viewHolder.userNameView.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(),
                        circleMessage.getUserId(), circleId, circleMessage.getRealName()));
            }

            viewHolder.commentTimeView.setText(DateUtils.getClassDateString(circleMessage.getCreationTime()));

            // Tapping the row opens CircleDetailActivity for the message's topId; the locally
            // stored CircleShare is attached only when the lookup finds it, while topId and the
            // space flag are always passed.
            viewHolder.messageListLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent intent = new Intent();
                    intent.setClass(context, CircleDetailActivity.class);
                    String topId = circleMessage.getTopId();

                    final CircleShare circleShare = DBManager.getCircleShareDao().findCircleById(topId,
                            getLoginedUser().getUserId());
                    if (circleShare != null) {
                        intent.putExtra("circleShare", circleShare);
                    }
                    intent.putExtra("topId", topId);
                    intent.putExtra(CircleMessageActivity.IS_SPACE, isSpace);
                    context.startActivity(intent);
                }
            });

            // Long press asks for confirmation, then deletes this one message from the database
            // and from the shared list by object, and redraws.
            viewHolder.messageListLayout.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlterDialogUtils2.show(CircleMessageActivity.this, new OkOnclickListner() {

                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {
                            circleMessageDao.removeById(circleMessage.getId());
                            circleMessageList.remove(circleMessage);

                            circleMessageAdapter.notifyDataSetChanged();

                            dialog.dismiss();
                        }
                    }, new CancelOnclickListner() {

                        @Override
                        public void onClick(View v, DialogInterface dialog, int which) {

                            dialog.dismiss();
                        }
                    }, "确定删除吗？", "确定", "取消");
                    return true;
                }
            });

            // Body kinds are checked in a fixed order: praise, then voice, then text, then the
            // unsupported fallback. Example: a message with both sounds and words is shown only as
            // a voice button.
            if (ShareTypeEnum.PRAISE.getValue() == circleMessage.getShareType()) {
                viewHolder.praiseContentView.setVisibility(ImageView.VISIBLE);
                viewHolder.soundContentView.setVisibility(SoundBtn.GONE);
                viewHolder.textContentView.setVisibility(CustomURLTextView.GONE);
            } else if (!Validators.isEmpty(circleMessage.getSounds())) {
                viewHolder.textContentView.setVisibility(CustomURLTextView.GONE);
                viewHolder.praiseContentView.setVisibility(ImageView.GONE);
                viewHolder.soundContentView.setVisibility(SoundBtn.VISIBLE);
                // The duration and the sounds value go to SoundBtn together with the shared
                // player; the long-click listener returns false, so it does not consume the long
                // press.
                viewHolder.soundContentView.bind(String.valueOf(circleMessage.getTimeLength()),
                        circleMessage.getSounds(), mediaPlayerModel, new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return false;
                            }
                        });
            } else if (!Validators.isEmpty(circleMessage.getWords())) {

                // Text body: the words are rendered through TextViewHtmlUtil, with link handling
                // turned on only when UrlCheck reports a link in them.
                viewHolder.soundContentView.setVisibility(SoundBtn.GONE);
                viewHolder.praiseContentView.setVisibility(ImageView.GONE);
                viewHolder.textContentView.setVisibility(CustomURLTextView.VISIBLE);

                // 链接展示
                boolean isAddLink = UrlCheck.checkUrl(new SpannableString(circleMessage.getWords()), 15);

                // 带链接内容的处理
                TextViewHtmlUtil.setTextFinalVersion(CircleMessageActivity.this, viewHolder.textContentView,
                        circleMessage.getWords(), isAddLink);

                // The text view gets its own click and long-click handlers with the same
                // open-detail and delete actions as the row.
                viewHolder.textContentView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        intent.setClass(context, CircleDetailActivity.class);
                        String topId = circleMessage.getTopId();

                        final CircleShare circleShare = DBManager.getCircleShareDao().findCircleById(topId,
                                getLoginedUser().getUserId());
                        if (circleShare != null) {
                            intent.putExtra("circleShare", circleShare);
                        }
                        intent.putExtra(CircleMessageActivity.IS_SPACE, isSpace);
                        intent.putExtra("topId", topId);
                        context.startActivity(intent);
                    }
                });
                viewHolder.textContentView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The tag is set to false only when the pressed view is a TextView, before
                        // the dialog opens.
                        if (v instanceof TextView) {
                            v.setTag(false);
                        }

                        AlterDialogUtils2.show(CircleMessageActivity.this, new OkOnclickListner() {

                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {
                                circleMessageDao.removeById(circleMessage.getId());
                                circleMessageList.remove(circleMessage);

                                circleMessageAdapter.notifyDataSetChanged();

                                dialog.dismiss();
                            }
                        }, new CancelOnclickListner() {

                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }, "确定删除吗？", "确定", "取消");
                        return true;
                    }
                });
                // 点击事件
                viewHolder.messageListLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent();
                        intent.setClass(context, CircleDetailActivity.class);
                        String topId = circleMessage.getTopId();

                        final CircleShare circleShare = DBManager.getCircleShareDao().findCircleById(topId,
                                getLoginedUser().getUserId());
                        if (circleShare != null) {
                            intent.putExtra("circleShare", circleShare);
                        }
                        // This literal key equals IS_SPACE, so CircleDetailActivity receives the
                        // flag under the same name as from the other handlers.
                        intent.putExtra("is_space", isSpace);
                        intent.putExtra("topId", topId);
                        context.startActivity(intent);
                    }
                });

                // Replaces the row's earlier long-click handler with an equivalent delete dialog
                // for this message.
                viewHolder.messageListLayout.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (v instanceof TextView) {
                            v.setTag(false);
                        }

                        AlterDialogUtils2.show(CircleMessageActivity.this, new OkOnclickListner() {

                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {
                                circleMessageDao.removeById(circleMessage.getId());
                                circleMessageList.remove(circleMessage);

                                circleMessageAdapter.notifyDataSetChanged();

                                dialog.dismiss();
                            }
                        }, new CancelOnclickListner() {

                            @Override
                            public void onClick(View v, DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }, "确定删除吗？", "确定", "取消");
                        return true;
                    }
                });

            } else {
                // Unsupported body kinds show a fixed notice, and the text view's handlers and
                // clickability are cleared so a recycled row does not keep the previous message's
                // actions.
                viewHolder.soundContentView.setVisibility(SoundBtn.GONE);
                viewHolder.praiseContentView.setVisibility(ImageView.GONE);
                viewHolder.textContentView.setVisibility(CustomURLTextView.VISIBLE);

                viewHolder.textContentView.setText("该评论类型不支持");
                viewHolder.textContentView.setOnClickListener(null);
                viewHolder.textContentView.setOnLongClickListener(null);
                viewHolder.textContentView.setClickable(false);
                viewHolder.textContentView.setLongClickable(false);
            }

            // 复用的行可能残留网页类型的显示状态
            viewHolder.docText.setVisibility(TextView.VISIBLE);
            viewHolder.splitDocText.setVisibility(TextView.GONE);

            // The lower block previews the item the message refers to, chosen by getTopShareType:
            // documents and web pages in docLayout, shares in shareLayout, anything else as a tip
            // from UnknowShareTypeModel.
            if (circleMessage.getTopShareType() == ShareTypeEnum.DOC.getValue()) {
                // An empty document name together with document type 0 is treated as a deleted
                // document.
                if (StringUtils.isEmpty(circleMessage.getDocName()) && circleMessage.getDocType() == 0) {
                    viewHolder.shareLayout.setVisibility(RelativeLayout.GONE);
                    viewHolder.docLayout.setVisibility(RelativeLayout.VISIBLE);
                    viewHolder.docImage.setVisibility(ImageView.GONE);
                    viewHolder.docText.setText("该文档已被删除");
                } else {
                    viewHolder.shareLayout.setVisibility(RelativeLayout.GONE);
                    viewHolder.docLayout.setVisibility(RelativeLayout.VISIBLE);
                    viewHolder.docImage.setVisibility(ImageView.GONE);

                    String showText = circleMessage.getDocName();
                    // One leading placeholder character and a space precede the name; the
                    // ImageSpan over index 0 to 1 replaces that character with the type icon, so
                    // the text reads as icon, space, name.
                    final SpannableString spannableString = new SpannableString("\u56FE" + " " + showText);

                    Drawable d = getResources().getDrawable(
                            DocumentTypeEnums.getTypeSmallImage(circleMessage.getDocType()));
                    // Bounds must be set before the drawable goes into an ImageSpan, or it is
                    // drawn with zero size.
                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    spannableString.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 0, 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    viewHolder.docText.setText(spannableString);
                }
            } else if (circleMessage.getTopShareType() == ShareTypeEnum.WEB.getValue()) {
                // Web previews show the title in splitDocText; this is the only branch that hides
                // docText.
                viewHolder.shareLayout.setVisibility(RelativeLayout.GONE);
                viewHolder.docLayout.setVisibility(RelativeLayout.VISIBLE);
                viewHolder.docImage.setVisibility(ImageView.GONE);
                viewHolder.docText.setVisibility(RelativeLayout.GONE);
                viewHolder.splitDocText.setVisibility(RelativeLayout.VISIBLE);
                viewHolder.splitDocText.setText(circleMessage.getTitle());
            } else if (circleMessage.getTopShareType() == ShareTypeEnum.SHARE.getValue()) {
                // Shares pick a single preview in order: first picture, then text, then a sound
                // marker, else none.
                viewHolder.docLayout.setVisibility(RelativeLayout.GONE);
                viewHolder.shareLayout.setVisibility(RelativeLayout.VISIBLE);

                if (!Validators.isEmpty(circleMessage.getTopPics())) {
                    viewHolder.shareImageView.setVisibility(ImageView.VISIBLE);
                    viewHolder.shareTextView.setVisibility(TextView.GONE);
                    viewHolder.soundImageView.setVisibility(SoundBtn.GONE);

                    // Only the first entry of the comma-separated picture list is loaded, so
                    // "a.jpg,b.jpg" gives "a.jpg".
                    final String pic = StringUtils.split(circleMessage.getTopPics(), ",")[0];
                    LogUtils.debug(TAG, "pic:" + pic);
                    BitmapUtils.loadImg4Url(CircleMessageActivity.this, viewHolder.shareImageView, pic, ImageEnums.IMAGE_S);
                } else if (!Validators.isEmpty(circleMessage.getTopWords())) {
                    viewHolder.shareTextView.setVisibility(TextView.VISIBLE);
                    viewHolder.shareImageView.setVisibility(ImageView.GONE);
                    viewHolder.soundImageView.setVisibility(SoundBtn.GONE);

                    // Both size arguments use the dimen14dp dimension, cast from float pixels to
                    // int by truncation.
                    TextViewHtmlUtil.setTextByBqImg(CircleMessageActivity.this, viewHolder.shareTextView,
                            circleMessage.getTopWords(),
                            (int) context.getResources().getDimension(R.dimen.dimen14dp),
                            (int) context.getResources().getDimension(R.dimen.dimen14dp));
                } else if (!Validators.isEmpty(circleMessage.getTopSounds())) {
                    // A shared voice clip shows only the sound marker layout; no player is bound
                    // here.
                    viewHolder.soundImageView.setVisibility(SoundBtn.VISIBLE);
                    viewHolder.shareTextView.setVisibility(TextView.GONE);
                    viewHolder.shareImageView.setVisibility(ImageView.GONE);
                } else {
                    viewHolder.soundImageView.setVisibility(SoundBtn.GONE);
                    viewHolder.shareTextView.setVisibility(TextView.GONE);
                    viewHolder.shareImageView.setVisibility(ImageView.GONE);
                }
            } else {
                viewHolder.docLayout.setVisibility(RelativeLayout.VISIBLE);
                viewHolder.shareLayout.setVisibility(RelativeLayout.GONE);
                viewHolder.docImage.setVisibility(ImageView.GONE);
                viewHolder.docText.setText(UnknowShareTypeModel.getUnknowTypeTip(circleMessage.getTopShareType()));
            }

            return view;
        }
    }

    /**
     * Per-row view cache kept in the row's tag, filled once for each inflated view and reused on
     * every later getView call.
     */
    public static class ViewHolder {
        RelativeLayout messageListLayout;
        ImageView userIconView;
        TextView userNameView;
        TextView commentTimeView;
        CustomURLTextView textContentView;
        ImageView docImage;
        RelativeLayout docLayout;
        TextView docText;
        TextView splitDocText;
        ImageView praiseContentView;

        RelativeLayout shareLayout;
        ImageView shareImageView;
        TextView shareTextView;

        SoundBtn soundContentView;
        LinearLayout soundImageView;
    }
}
