/*
 * Lets the user choose where to forward the message whose id arrives in PARAM_MSGID. The targets
 * are the user's recent chats, listed from the home-page message store, or a contact or group
 * picked in AddressBookActivity or GroupAddedActivity, which are started for a result. Tapping a
 * recent chat opens a confirm dialog, then broadcasts a forward request to the message service and
 * closes with RESULT_OK. A child screen whose result data has FORWORD_BACK set makes this screen
 * pass that data up and close too. Group rows with no avatar URL and no local portrait file start
 * a portrait build through GroupPortraitService. An "action.group.portrait.update" broadcast
 * carrying a row position then redraws that one row; the receiver lives from init until onDestroy.
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookActivity;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.GroupAddedActivity;
import com.selmelia.jalvilio.android.common.Constants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupDaoAdapter;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.service.GroupPortraitService;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.view.MyListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 转发消息
 */
public class ForwordActivity extends BaseActivity {

    /**
     * Extra keys shared with the picker screens; the message id is handed on to every child screen
     * so it can forward the message itself.
     */
    public static String PARAM_MSGID = "param_msgid";
    public static String PARAM_TO_IDS = "toIds";
    /**
     * Result extra checked in onActivityResult; when true, the child's data is passed up unchanged
     * and this screen closes.
     */
    public static String FORWORD_BACK = "forword_back";
    /**
     * Set to true only on the single-chat path; the teacher's new-chat button opens the same
     * address book without it.
     */
    public static String FORWORD_SINGLE = "forword_single";

    /**
     * 请求码
     */
    private static int REQUEST_FORWORD = 4545;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.forwordNewChat)
    private TextView forwordNewChat;
    @InjectView(R.id.forwordGroup)
    private TextView forwordGroup;
    @InjectView(R.id.forwordSingle)
    private TextView forwordSingle;
    @InjectView(R.id.lastestChat)
    private MyListView lastestChat;
    /**
     * Replaced in onCreate before the adapter exists; the adapter and updateView both index
     * straight into this list by row position.
     */
    private List<HomePageMsg> homePageMsgs = new ArrayList<HomePageMsg>();
    /** 消息ID */
    private String msgId;
    private HomePageMsgListDaoAdapter homePageMsgListDaoAdapter = DBManager.getHomePageMsgListDaoAdapter();
    private MsgGroupDaoAdapter msgGroupDaoAdapter = DBManager.getMsgGroupDaoAdapter();
    /**
     * Held so onDestroy can unregister it; set to null there once unregistered.
     */
    private BroadcastReceiver portraitReceiver;
    private LatestChatAdapter lastestChatAdapter;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msg_forword);
        msgId = getIntent().getStringExtra(PARAM_MSGID);
        // Loaded before init so the adapter has rows as soon as it is attached.
        homePageMsgs = homePageMsgListDaoAdapter.getHomePageMsgListsOfChat(getLoginedUser().getUserId());
        init();
    }

    private void init() {
        title.setText("选择");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Only teachers get the new-chat entry; for all other user types it is removed from the
        // layout with GONE.
        if (getLoginedUser().getUserType() == UserType.TEACHER) {
            forwordNewChat.setVisibility(View.VISIBLE);
            forwordNewChat.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // 跳转到通讯录界面
                    Intent intent = new Intent();
                    intent.setClass(ForwordActivity.this, AddressBookActivity.class);
                    intent.putExtra(PARAM_MSGID, msgId);
                    startActivityForResult(intent, REQUEST_FORWORD);
                }
            });
        } else {
            forwordNewChat.setVisibility(View.GONE);
        }

        forwordGroup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 跳转到已加入的群聊界面
                Intent intent = new Intent();
                intent.setClass(ForwordActivity.this, GroupAddedActivity.class);
                intent.putExtra(PARAM_MSGID, msgId);
                startActivityForResult(intent, REQUEST_FORWORD);
            }
        });

        forwordSingle.setFocusable(true);
        forwordSingle.setFocusableInTouchMode(true);
        forwordSingle.requestFocus();
        forwordSingle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 跳转到通讯录界面
                Intent intent = new Intent();
                intent.setClass(ForwordActivity.this, AddressBookActivity.class);
                intent.putExtra(PARAM_MSGID, msgId);
                intent.putExtra(FORWORD_SINGLE, true);
                startActivityForResult(intent, REQUEST_FORWORD);
            }
        });
        portraitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing position gives -1. For example, position 7 with first visible row 5
                // maps to child index 2. Rows above the visible window give a negative index and
                // are skipped. Rows below it make getChildAt return null, which updateView
                // ignores.
                int position = intent.getIntExtra("position", -1);
                int visiblePosition = lastestChat.getFirstVisiblePosition();
                if (position - visiblePosition >= 0) {
                    View view = lastestChat.getChildAt(position - visiblePosition);
                    lastestChatAdapter.updateView(view, position);
                }
            }
        };
        // Registered here and unregistered in onDestroy.
        registerReceiver(portraitReceiver, new IntentFilter("action.group.portrait.update"));
        lastestChatAdapter = new LatestChatAdapter();
        lastestChat.setAdapter(lastestChatAdapter);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked; any child result carrying FORWORD_BACK closes this
        // screen. A result without it, or with null data, leaves the screen open.
        if (data != null && data.getBooleanExtra(FORWORD_BACK, false)) {// 成功发送以后关闭当前界面
            setResult(RESULT_OK, data);
            finish();
        }

    }

    private class LatestChatAdapter extends BaseAdapter {

        /**
         * Neither getItem nor getItemId is used by this screen; rows read homePageMsgs directly by
         * position.
         */
        public long getItemId(int position) {
            return 0;
        }

        public Object getItem(int position) {
            return null;
        }

        public int getCount() {
            // Counts a null or empty list as zero rows.
            return Validators.isEmpty(homePageMsgs) ? 0 : homePageMsgs.size();
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            final HomePageMsg hpm = homePageMsgs.get(position);
            // A new row is inflated on every call, and convertView is not used.
            View view = LayoutInflater.from(ForwordActivity.this).inflate(R.layout.listview_txl_item, null);
            ImageView portraitImage = (ImageView) view.findViewById(R.id.portraitImageView);
            TextView name = (TextView) view.findViewById(R.id.nameText);
            name.setText(hpm.getTitle());
            // Person rows show the stored head icon URL, or the default avatar when it is empty.
            if (NewMsgTypeEnum.PERSON == hpm.getType()) {
                if (Validators.isEmpty(hpm.getHeadIcon())) {
                    portraitImage.setImageResource(R.drawable.avatar_default);
                } else {
                    BitmapUtils.loadImg4Url(ForwordActivity.this, portraitImage, hpm.getHeadIcon(), ImageEnums.AVATAR_SMALL);
                }
            } else if (NewMsgTypeEnum.GROUP == hpm.getType()) {// 群聊使用群成员的头像
                // The default color stays up until one of the sources below replaces it. The order
                // tried is the group's avatar URL, then a portrait file under GROUP_PORTRAIT_PATH
                // named by group id, then a fresh build.
                portraitImage.setImageResource(R.color.group_portrait_default);
                MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(hpm.getContentId());
                if (msgGroup != null && !Validators.isEmpty(msgGroup.getAvatarUrl())) {
                    Glide.with(ForwordActivity.this).load(msgGroup.getAvatarUrl()).placeholder(R.color.group_portrait_default).dontAnimate().into(portraitImage);
                } else {
                    final String localPath = Constants.GROUP_PORTRAIT_PATH + hpm.getContentId();
                    File file = new File(localPath);
                    if (file.exists()) {
                        Glide.with(ForwordActivity.this)
                                .load(file)
                                .placeholder(R.color.group_portrait_default)
                                .signature(new MediaStoreSignature("png", file.lastModified(), 0))
                                .dontAnimate()
                                .into(portraitImage);
                    } else {
                        // Runs on the activity's handler, not inline in getView, and touches the
                        // database, the network and services from there.
                        handler.post(new Runnable() {
                            @Override
                            public void run () {
                                List<String> nineUserIds = DBManager.getMsgGroupMemberDaoAdapter().getNineMemberUserIds(hpm.getContentId());
                                Set<String> userIdsSet = new HashSet<String>(nineUserIds);
                                Set<String> existsSet = DBManager.getEtohUserDaoAdapter().getExistUserIds(nineUserIds);
                                // Leaves only members with no local user record. For example,
                                // members {a, b, c} with a stored give {b, c}, which are fetched
                                // and saved before the icons are read.
                                userIdsSet.removeAll(existsSet);
                                if (!Validators.isEmpty(userIdsSet) && getLoginedUser() != null) {
                                    List<EtohUser> users = SzxyHttpUtils.queryUsers(getLoginedUser(), userIdsSet.toArray(new String[userIdsSet.size()]));
                                    DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(users);
                                }
                                //保存url至缓存
                                Map<String, String> urlMap = DBManager.getEtohUserDaoAdapter().getHeadIconMap(nineUserIds);
                                List<String> urls = new ArrayList<String>();
                                for (String userId : nineUserIds) {
                                    // The URLs line up with nineUserIds by index; a member missing
                                    // from the icon map adds null at that index.
                                    urls.add(urlMap.get(userId));
                                }
                                // Cached under "portrait" plus the group id.
                                CacheUtils.setObjectToCache("portrait" + hpm.getContentId(), urls);
                                // One service intent per member. Only the last one carries isEnd
                                // and the row position, which the portrait receiver reads back. An
                                // intent starts only if it has a non-empty URL or is the last one.
                                // So with URLs [u1, null, u3], the middle intent is dropped, while
                                // a last entry with no URL still starts so the refresh happens.
                                for (int i = 0; i < nineUserIds.size(); i++) {
                                    Intent intent = new Intent(ForwordActivity.this, GroupPortraitService.class);
                                    if (i == nineUserIds.size() - 1) {//当是最后一个url时，发送更新的广播
                                        intent.putExtra("isEnd", true);
                                        intent.putExtra("position", position);
                                    }
                                    if (!Validators.isEmpty(urls.get(i))) {//url不为空
                                        intent.putExtra("url", urls.get(i));
                                    }
                                    if (intent.hasExtra("isEnd") || intent.hasExtra("url")) {//如果url不为空或者是最后一个URl要刷新一次
                                        intent.putExtra("groupId", hpm.getContentId());
                                        startService(intent);
                                    }
                                }
                            }
                        });
                    }
                }
            }
            view.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    AlterDialogUtils2.show(ForwordActivity.this, new AlterDialogUtils2.OkOnclickListner() {
                        public void onClick(View view, DialogInterface dialog, int which) {
                            // 通知消息服务转发该消息
                            Intent intent = new Intent("msg.client.service.broadcast");
                            intent.putExtra("broadcast.type", 3);
                            intent.putExtra("msg.id", msgId);
                            intent.putExtra("userId", getLoginedUser().getUserId());
                            intent.putExtra("toType", hpm.getType().getValue());
                            intent.putExtra("toId", hpm.getContentId());
                            sendBroadcast(intent);
                            Intent data = new Intent();
                            // The result carries no FORWORD_BACK extra.
                            setResult(RESULT_OK, data);
                            dialog.dismiss();
                            finish();
                        }
                    }, new AlterDialogUtils2.CancelOnclickListner() {
                        public void onClick(View view, DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, "确定发送给：" + hpm.getTitle(), "确认", "取消");
                }
            });
            return view;
        }

        /**
         * 刷新单个视图
         */
        private void updateView(View view, int itemIndex) {
            // The view is null when the row is not among the list's current children.
            if (view != null) {
                ImageView portraitImage = (ImageView) view.findViewById(R.id.portraitImageView);
                HomePageMsg hpm = homePageMsgs.get(itemIndex);
                // Uses the same avatar-URL then local-file lookup as getView. If neither exists it
                // leaves the default color and starts no new build.
                portraitImage.setImageResource(R.color.group_portrait_default);
                MsgGroup msgGroup = msgGroupDaoAdapter.getGroup(hpm.getContentId());

                if (msgGroup != null && !Validators.isEmpty(msgGroup.getAvatarUrl())) {
                    Glide.with(ForwordActivity.this).load(msgGroup.getAvatarUrl()).placeholder(R.color.group_portrait_default).dontAnimate().into(portraitImage);
                } else {
                    final String localPath = Constants.GROUP_PORTRAIT_PATH + hpm.getContentId();
                    File file = new File(localPath);
                    if (file.exists()) {
                        Glide.with(ForwordActivity.this)
                                .load(file)
                                .placeholder(R.color.group_portrait_default)
                                .signature(new MediaStoreSignature("png", file.lastModified(), 0))
                                .dontAnimate()
                                .into(portraitImage);
                    }
                }
            }

        }
    }


    @Override
    protected void onDestroy() {
        // Guarded so that only a registered receiver is unregistered.
        if (portraitReceiver != null) {
            unregisterReceiver(portraitReceiver);
            portraitReceiver = null;
        }
        super.onDestroy();
    }
}
