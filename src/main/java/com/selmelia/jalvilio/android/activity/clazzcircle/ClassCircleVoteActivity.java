/*
 * Lets the user write a class-circle vote with a title of at most 30 characters and 2 to 10
 * options of at most 15 characters each, then hands it to a background service. The adapter's text
 * watchers write each edit back into voteList, which the send button and uploadNotice later read.
 * Pressing send disables the button and checks the title and the option count. sendNotice then
 * checks the network and the group, and the forbidden-word check runs on a worker thread before
 * uploadNotice builds the GroupShare and finishes. Each path that rejects the send turns the
 * button back on, either directly or through the handler.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.entity.GroupShare;
import com.selmelia.jalvilio.android.entity.MyVoteList;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.VoteProgress;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.ShareTypeEnum;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.service.clazzcircle.NewShareService;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.ForbiddenWordsHttpUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.view.MyListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 班级圈新增投票页面
 *
 */
public class ClassCircleVoteActivity extends BaseTitle2Activity {

    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";
    @InjectView(R.id.content)
    private EmotionEditText content;
    @InjectView(R.id.scrollView)
    private ScrollView scrollView;
    @InjectView(R.id.layout)
    private LinearLayout layout;
    @InjectView(R.id.select_item)
    private MyListView selectListview;
    @InjectView(R.id.add_option)
    private TextView addOption;

    private String groupId;
    private List<VoteProgress> voteList = new ArrayList<>();
    private VoteAdapter voteAdapter;

    /**
     * The handler is created with the activity on the main thread, so handleMessage runs there.
     * This lets the worker thread in checkForbiddenWords re-enable the send button.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            rightBtn.setEnabled(true);
        }
    };

    @Override
    protected TitleBarWraper initTitle() {
        return new TitleBarWraper("写投票", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, "发送", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a rejecting branch turns it back on or
                // uploadNotice finishes the activity. This stops it being pressed again while a
                // send is pending.
                rightBtn.setEnabled(false);
                String words = content.getEditableText().toString().trim();
                //隐藏键盘
                setSoftInputStatus(content, false);
                // Blank options are not counted. For example, three rows with one left empty give
                // filled = 2, which passes.
                int filled = 0;
                for (VoteProgress voteProgress : voteList) {
                    if (!Validators.isEmpty(voteProgress.getContent())) {
                        filled++;
                    }
                }
                if (Validators.isEmpty(words)) {
                    showToastShort("请填写投票主题");
                    rightBtn.setEnabled(true);
                } else if (filled < 2) {
                    showToastShort("投票选项至少有2个");
                    rightBtn.setEnabled(true);
                } else {
                    sendNotice();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.class_vote_notice, null);
        setContentView(view);
        groupId = getIntent().getStringExtra(GROUP_ID);
        initView();
        initWidgits();

        //提示用户是否是第一次使用投票
        boolean isFirst = getNoticeDB().getBooleanValue("voteIsFirst");
        // The dialog appears while the stored flag is not true. Pressing the button stores true,
        // so the dialog is not shown again.
        if (!isFirst) {
            CommonDialogUtils.show(this, "你可以通过在班级里发起投票\n更好了解家长和学生们的意见和看法", null, null, null, null, null, "知道了", new CommonDialogUtils.NeutralOnclickListner() {
                @Override
                public void onClick(View v, DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getNoticeDB().setBooleanValue("voteIsFirst", true);
                }
            });
        }

        this.content.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(final Editable s) {
                selectionStart = content.getSelectionStart();
                selectionEnd = content.getSelectionEnd();
                // Going over 30 characters deletes the character before the cursor, along with any
                // selection. Typing a 31st character at the end gives delete(30, 31), leaving 30.
                // setText fires the watcher again, but the text is now at the limit, so it does
                // not loop.
                if (temp.length() > 30) {
                    s.delete(selectionStart - 1, selectionEnd);
                    content.setText(s);
                    content.setSelection(temp.length());
                }
            }
        });
    }

    /**
     * The option sequence is a 1-based string: index 0 gives "1".
     */
    private VoteProgress initVoteObject(int index) {
        VoteProgress vote = new VoteProgress();
        vote.setVoteNum(0);
        vote.setContent("");
        vote.setOptionSeq(String.valueOf(index+1));
        return vote;
    }

    /**
     * The list starts with the two blank options the send check requires.
     */
    private void initDefaultVote() {
        voteList.add(initVoteObject(0));
        voteList.add(initVoteObject(1));

    }

    private void initView() {
        initDefaultVote();
        addOption.setVisibility(View.VISIBLE);
        addOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new option's sequence is size+1. With 9 rows, the tenth is added as "10" and
                // the add button is hidden.
                int size = voteList.size();
                VoteProgress voteProgress = initVoteObject(size);
                voteList.add(voteProgress);
                voteAdapter.notifyDataSetChanged();
                if (voteList.size() >= 10) {
                    addOption.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initWidgits() {
        // While a touch is down on the layout, the parent is asked not to intercept it, and
        // ACTION_UP releases that request. Returning false lets the view still handle the event
        // itself.
        layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() == R.id.layout) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:

                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;

                        default:
                            break;
                    }

                }
                return false;
            }

        });

        voteAdapter = new VoteAdapter();
        selectListview.setAdapter(voteAdapter);


    }


    /**
     * The scroll runs after the current message, so the views have already been measured. The
     * offset is the inner height minus the scroll height, floored at 0. For example, inner 1200
     * and scroll 800 give 400. Because it uses a new Handler(), the calling thread must have a
     * Looper.
     */
    public static void scrollToBottom(final View scroll, final View inner) {
        Handler mHandler = new Handler();

        mHandler.post(new Runnable() {
            public void run() {
                if (scroll == null || inner == null) {
                    return;
                }

                int offset = inner.getMeasuredHeight() - scroll.getHeight();
                if (offset < 0) {
                    offset = 0;
                }

                scroll.scrollTo(0, offset);
            }
        });
    }

    private void sendNotice() {


        String words = content.getEditableText().toString().trim();

        // The network check comes first and the group check second. Both re-enable the button
        // before returning.
        if (!ContextUtils.hasNetwork(this)) {
            showToastShort("请先连接Wifi或蜂窝网络");
            rightBtn.setEnabled(true);
        } else if (Validators.isEmpty(groupId)) {
            showToastShort("请先加入班级");
            rightBtn.setEnabled(true);
        } else if (!Validators.isEmpty(words)) {
            checkForbiddenWords(words);
        } else {
            uploadNotice();
        }
    }

    private void uploadNotice() {
        // One new id is made per comma-separated group id, and the ids are joined with commas. For
        // example, "g1,g2" gives "id1,id2".
        String[] groupIds = StringUtils.split(groupId, ",");

        StringBuilder shareIds = new StringBuilder();
        int i = 0, n = groupIds.length;
        for (; i < n; i++) {
            if (i == 0) {
                shareIds.append(UUIDUtils.createId());
            } else {
                shareIds.append("," + UUIDUtils.createId());//id通过逗号分隔
            }
        }
        List<String> list = new ArrayList<>();
        List<VoteProgress> voteProgressList = new ArrayList<>();
        // Only non-empty options are sent. Their texts fill the JSON list, and the objects fill
        // the vote's option list.
        for (VoteProgress voteProgress : voteList) {
            if (!Validators.isEmpty(voteProgress.getContent())) {
                list.add(voteProgress.getContent());
                voteProgressList.add(voteProgress);
            }
        }

        // After blanks are dropped, the options are renumbered in order. For example, rows "A",
        // "", "C" become A=1 and C=2.
        for (int index = 0; index < voteProgressList.size(); index++) {
            VoteProgress voteProgress = voteProgressList.get(index);
            voteProgress.setOptionSeq(String.valueOf(index+1));
        }

        MyVoteList vote = new MyVoteList();
        vote.setOptionList(voteProgressList);
        vote.setState(1);
        vote.setCheckOptionSeq("0");
        vote.setOptionType(1);
        vote.setVoteEnable(false);
        vote.setVoteUserNum(0);
        // voteText holds the option texts as a JSON array, such as ["A","C"].
        String voteJsonString = JSON.toJSONString(list);


        GroupShare share = new GroupShare();

        share.setId(shareIds.toString());
        share.setGroupId(groupId);
        share.setUserId(getLoginedUser().getUserId());
        share.setWords(content.getEditableText().toString().trim());
        share.setVote(vote);
        share.setVoteText(voteJsonString);
        share.setShareType(ShareTypeEnum.VOTE.getValue());
        share.setCreationTime(new Date().getTime());
        share.setStatus(ShareStatusEnum.ING.getValue());
        share.setRealName(getLoginedUser().getNickName());
        share.setHeadIconUrl(getLoginedUser().getHeadIcon());
        share.setData("");
        share.setSignSwitch(0);
        share.setSignCount(0);
        share.setOwnerUserId(getLoginedUser().getUserId());
        share.setShareSource("");
        share.setType(0);
        share.setSendType(0);
        share.setSendTime(new Date().getTime());

        // Extras given as objects must be Serializable or Parcelable for putExtra to accept them.
        Intent intent = new Intent(this, NewShareService.class);
        intent.putExtra("share", share);
        intent.putExtra("loginedUser", getLoginedUser());

        startService(intent);

        // The screen closes as soon as the service is started and does not wait for the upload.
        finish();
    }


    /**
     * The network query runs off the main thread. On success, uploadNotice is called from this
     * worker thread. The other outcomes show a toast and re-enable the send button through the
     * handler.
     */
    private void checkForbiddenWords(final String words) {
        Thread thread = new Thread() {//敏感词过滤
            public void run() {
                Results results = ForbiddenWordsHttpUtils.queryForbiddenWords(ClassCircleVoteActivity.this, getLoginedUser(), words);
                if (results.isSuccess()) {
                    uploadNotice();
                } else if (results.isForbidden()) {
                    ToastUtils.displayTextShort2Ui(ClassCircleVoteActivity.this, "文字中含有敏感词，不能发送");
                    handler.sendEmptyMessage(0);
                } else {
                    ToastUtils.displayTextShort2Ui(ClassCircleVoteActivity.this, results.getMessage());
                    handler.sendEmptyMessage(0);
                }

            }
        };
        thread.setName("classSendNotice");
        thread.start();
    }

    private class VoteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Validators.isEmpty(voteList) ? 0 : voteList.size();
        }

        @Override
        public Object getItem(int position) {

            return voteList.get(position);
        }

        @Override
        public long getItemId(int i) {

            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call without recycling, so each bind gets a fresh
            // EditText with its own watcher.
            View view1 = LayoutInflater.from(ClassCircleVoteActivity.this).inflate(R.layout.list_item_vote_input, null);
            final EmotionEditText ediOption = (EmotionEditText) view1.findViewById(R.id.optionItem);
            final ImageButton deleteIcon = (ImageButton) view1.findViewById(R.id.img_delete);

            final VoteProgress voteProgress = voteList.get(position);

            LogUtils.debug("zhouf", "position:" + position + ", 选项内容：" + voteProgress.getContent());

            // Positions run from 0 to 9 because the add button hides at 10 options, so this lookup
            // stays within range.
            String num[] = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
            ediOption.setHint("选项" + num[position] + "(最多15字)");
            ediOption.setText(voteProgress.getContent());
            // The first two rows have no delete button, which keeps the minimum of two options.
            if (position > 1) {
                deleteIcon.setVisibility(View.VISIBLE);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }


            // The watcher is added after setText, so loading the saved content does not write it
            // back.
            ediOption.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int selectionStart;
                private int selectionEnd;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    temp = s;
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    selectionStart = ediOption.getSelectionStart();
                    selectionEnd = ediOption.getSelectionEnd();
                    // The trimming works the same way as for the title, with a limit of 15. After
                    // that, the trimmed text is saved into this row's VoteProgress.
                    if (temp.length() > 15) {
                        s.delete(selectionStart - 1, selectionEnd);
                        ediOption.setText(s);
                        ediOption.setSelection(temp.length());
                    }
                    LogUtils.debug("zhouf", "afterTextChanged：" + s);
                    String con = ediOption.getEditableText().toString().trim();
                    voteProgress.setContent(con);
                    voteList.set(position, voteProgress);
                }
            });

            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing a row rebuilds all rows, so the later rows get new positions and
                    // hints. Their sequence numbers are only renumbered in uploadNotice. Dropping
                    // below 10 options shows the add button again.
                    if (voteList != null && position > 1) {
                        voteList.remove(position);
                        voteAdapter.notifyDataSetChanged();
                        if (voteList.size() < 10) {
                            addOption.setVisibility(View.VISIBLE);
                        } else {
                            addOption.setVisibility(View.GONE);
                        }
                    }
                }
            });
            return view1;
        }
    }

}
