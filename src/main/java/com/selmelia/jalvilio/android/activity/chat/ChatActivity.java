/*
 * Opens one conversation from the intent extras, reads its stored rows into the messages list
 * through reload, and renders them with MessageAdapter. Sending follows one path: upload, then
 * sendUploaded, then send. Send first stores a SENDING row and reloads, then waits on a background
 * thread for the socket reply and writes the final state before reloading on the handler. Pictures
 * and voices take the upload step first, going either to the cloud store or to the school server.
 * The static shownToId is set in onResume and cleared in onPause, and the broadcast receiver
 * reloads only while it equals this conversation's id. The names map caches display names for the
 * title and the rows.
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.album.TempAlbumResource;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.activity.viewimage.ViewImageActivity;
import com.selmelia.jalvilio.android.asynctask.CloudUploadTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.MyDocument;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.entity.chat.MsgGroup;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.android.inputbox.InputBoxModel;
import com.selmelia.jalvilio.android.inputbox.InputFaceRelativeLayout;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.service.MsgClientService;
import com.selmelia.jalvilio.android.util.ChatUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.HttpUtils;
import com.selmelia.jalvilio.android.util.PermissionManager;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.RelativeLayout2;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.StoreTypeEnum;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientMsgMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromClientMsgRespMessage;

/**
 * 聊天页面: a one-to-one (toType USER, toId = the other user) or group (toType GROUP, toId = the group)
 * conversation. Shows the stored messages and sends, from the InputBoxModel chat bar, text, pictures (camera or
 * album), a document of 我的文档 and voices over the IM socket (pictures and voices uploaded first), and reloads
 * when MsgClient broadcasts "action.new.weixin.message.chat" for this conversation. Opening it marks the received
 * messages read. A picture row opens the image viewer, a document row the file, a voice row plays; a long press on a
 * row offers 复制 (a text), 转发 and 删除. In a group, a typed @ opens 选择提醒的人, whose names take its place.
 */
public class ChatActivity extends SocketServiceActivity
{

    /**
     * Intent extra holding the int value of a ToType; when absent the chat is one-to-one
     * (ToType.USER).
     */
    public static final String PARAM_TO_TYPE = "toType";

    /**
     * Intent extra holding the other user's id or the group's id; when it is missing or empty,
     * onCreate finishes at once.
     */
    public static final String PARAM_TO_ID = "toId";

    /**
     * Intent extra used as the group title fallback when the stored group has no name; in a
     * one-to-one chat showTitle ignores it and uses nameOf instead.
     */
    public static final String PARAM_GROUP_NAME = "group.name";

    /** The conversation on screen (its toId), null when none: MsgClient alerts new messages of the others */
    public static volatile String shownToId;

    /**
     * Milliseconds that sendForResp waits for the server reply; on a timeout the row is stored as
     * FAILED.
     */
    private static final long SEND_TIMEOUT = 5000L;

    /** 选择提醒的人 (GroupAtSelectActivity), opened by a typed @ */
    private static final int REQUEST_AT = 5;

    /** Where the @ that opened 选择提醒的人 was typed */
    private int atStart;

    /**
     * The int value of a ToType, compared against USER and GROUP throughout to choose title, read
     * marks, row states and the @ picker.
     */
    private int toType;

    private String toId;

    /**
     * The logged-in user's id, which scopes every stored row this screen reads, adds, modifies or
     * removes.
     */
    private String userId;

    private TextView titleView;

    private EditText input;

    private ListView listView;

    private InputBoxModel inputBoxModel;

    /**
     * Backs the adapter; the click and long-click handlers index it by list position, so it must
     * hold exactly what the adapter last drew, and it is only replaced inside reload.
     */
    private final List<MsgDetail> messages = new ArrayList<MsgDetail>();

    /**
     * Maps a user id to its shown name, filled by nameOf; a matching new-message broadcast clears
     * it so renamed contacts are looked up again.
     */
    private final Map<String, String> names = new HashMap<String, String>();

    private MessageAdapter adapter;

    /**
     * Kept so onDestroy can unregister it; it stays null when onCreate finished early, which the
     * null check there covers.
     */
    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        Intent intent = getIntent();
        toType = intent.getIntExtra(PARAM_TO_TYPE, ToType.USER.getValue());
        toId = intent.getStringExtra(PARAM_TO_ID);
        LoginedUser user = getLoginedUser();
        // Without a logged-in user or a conversation id there is nothing to show, so the screen
        // closes before any view or receiver is set up.
        if (user == null || TextUtils.isEmpty(toId))
        {
            finish();
            return;
        }
        userId = user.getUserId();

        titleView = (TextView) findViewById(R.id.chat_title);
        input = (EditText) findViewById(R.id.content);
        listView = (ListView) findViewById(R.id.chat_list);
        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
        showTitle(intent.getStringExtra(PARAM_GROUP_NAME));

        findViewById(R.id.chat_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        findViewById(R.id.chat_setting_btn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openSetting();
            }
        });
        // The chat bar: its send button posts the trimmed text, dropping blank input, and a
        // finished recording is uploaded as a voice whose length is given in whole seconds, e.g.
        // 3700 ms gives "3".
        inputBoxModel = new InputBoxModel(this, mediaPlayer, (RelativeLayout2) findViewById(R.id.chat_root),
                (InputFaceRelativeLayout) findViewById(R.id.inputBoxLayout), null, new InputBoxModel.OnSendBtnClickListener()
        {
            @Override
            public void OnSendBtnClick()
            {
                String text = input.getText().toString().trim();
                if (text.length() > 0)
                {
                    input.setText("");
                    send(MsgType.TEXT, text, null, null);
                }
            }
        }, new InputBoxModel.OnVoiceRecorderSuccessListener()
        {
            @Override
            public void onVoiceRecorderSuccess(String voiceId, long voiceTimeLength, String voicePath)
            {
                upload(new File(FileUtils.getVoiceFile(voiceId)), MsgType.VOICE, String.valueOf(voiceTimeLength / 1000));
            }
        }, null, null, null, null);
        // The chat bar starts with the current read-storage permission; onGranted raises it later.
        inputBoxModel.setHasReadPermission(PermissionManager.readExternalPermission(this));
        // A tap reacts only on picture rows (image viewer on the row's address) and document rows
        // (opened by name and path); voice rows play through their own button in the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                MsgDetail d = messages.get(position);
                if (d.getMsgType() == MsgType.IMAGE.getValue())
                {
                    ActivityHelper.gotoViewImageActivity(ChatActivity.this, ViewImageActivity.LOADTYPE_CHAT, 0, null,
                            new String[] { d.getId() }, addressOf(d));
                }
                else if (d.getMsgType() == MsgType.DOC.getValue())
                {
                    openDocument(ChatActivity.this, d.getContentExt(), d.getContent(), 0);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                MsgDetail d = messages.get(position);
                // Notice rows get no menu, but returning true still consumes the long press so no
                // tap follows it.
                if (d.getMsgType() != MsgType.NOTICE.getValue())
                {
                    showMenu(d);
                }
                return true;
            }
        });
        if (toType == ToType.GROUP.getValue())
        {
            inputBoxModel.setOnTextChangedListener(new InputBoxModel.OnTextChangedListener()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Fires when the last inserted character is '@'; e.g. typing "hi @" gives
                    // start 3 and count 1, so atStart is 3. Pasted text that ends in '@' triggers
                    // it too.
                    if (count > 0 && s.charAt(start + count - 1) == '@')
                    {
                        atStart = start + count - 1;
                        Intent at = new Intent(ChatActivity.this, GroupAtSelectActivity.class);
                        at.putExtra("groupId", toId);
                        startActivityForResult(at, REQUEST_AT);
                    }
                }
            });
        }

        // The first action closes the screen. A new-message broadcast that carries no toId, or
        // this conversation's id, refreshes cached names and the title every time, but reloads
        // rows only while this conversation is in front, because onResume reloads anyway.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent i)
            {
                if ("finish.chatActivity".equals(i.getAction()))
                {
                    finish();
                }
                else if (i.getStringExtra("toId") == null || toId.equals(i.getStringExtra("toId")))
                {
                    names.clear();
                    showTitle(null);
                    if (toId.equals(shownToId))
                    {
                        reload();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter("action.new.weixin.message.chat");
        filter.addAction("finish.chatActivity");
        registerReceiver(receiver, filter);
        // First load; onResume, which follows onCreate, loads once more.
        reload();
    }

    /** Back to the front (聊天信息 may have cleared the history or renamed the group): title and conversation load again. */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Marks this conversation as the one on screen, which lets the receiver reload it.
        shownToId = toId;
        // The current title is passed as the fallback so that a group with no stored name keeps
        // its shown title instead of dropping to the generic one.
        showTitle(titleView.getText().toString());
        reload();
    }

    @Override
    public void onGranted()
    {
        super.onGranted();
        // Updates the chat bar flag that onCreate set from the permission check.
        inputBoxModel.setHasReadPermission(true);
    }

    @Override
    protected void onPause()
    {
        // Cleared before the super call, so once the screen leaves the front the receiver stops
        // reloading and shownToId no longer names it.
        shownToId = null;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        if (receiver != null)
        {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * For a group, the stored group name wins, then the given text, then the generic group title;
     * for a user chat the given text is dropped and nameOf(toId) is shown.
     */
    private void showTitle(String given)
    {
        String title = given;
        if (toType == ToType.GROUP.getValue())
        {
            MsgGroup group = DBManager.getMsgGroupDaoAdapter().getGroup(toId);
            if (group != null && !TextUtils.isEmpty(group.getName()))
            {
                title = group.getName();
            }
            if (TextUtils.isEmpty(title))
            {
                title = getString(R.string.chat_title_group);
            }
        }
        else
        {
            title = nameOf(toId);
        }
        titleView.setText(title);
    }

    /** The user's name from the local contacts (as remarked, as the messages tab shows it), else the id. */
    private String nameOf(String id)
    {
        // Served from the cache when present, so each id costs at most one database lookup until
        // the cache is cleared.
        String name = names.get(id);
        if (name == null)
        {
            EtohUser u = DBManager.getEtohUserDaoAdapter().getEtohUser(id);
            // An unknown contact shows its bare id; a known one goes through RemarkNameUtil,
            // scoped by the group id in group chats and by an empty string in one-to-one chats.
            name = u == null ? id : RemarkNameUtil.getShowName(userId, id,
                    toType == ToType.GROUP.getValue() ? toId : "", u.getName());
            if (TextUtils.isEmpty(name))
            {
                name = id;
            }
            // The id fallback is cached too, so a contact stored later is only picked up after a
            // broadcast clears the map.
            names.put(id, name);
        }
        return name;
    }

    /** Loads the conversation and marks what was received as read (told to the sender through the service). */
    private void reload()
    {
        // The whole conversation is read again on every call, with no paging.
        List<MsgDetail> list = DBManager.getMsgDetailDaoAdapter().getMsgDetails(userId, toType, toId);
        messages.clear();
        messages.addAll(list);
        adapter.notifyDataSetChanged();
        // Scrolls to the last row; Math.max keeps the position at 0 for an empty list.
        listView.setSelection(Math.max(0, messages.size() - 1));

        ArrayList<String> unread = new ArrayList<String>();
        for (MsgDetail d : list)
        {
            // Voices are left out: they count as read only when played, through the voice button
            // in the adapter.
            if (!d.isOut() && d.getIsReaded() == VoiceMsgType.UNREAD && d.getMsgType() != MsgType.VOICE.getValue())
            {
                unread.add(d.getId());
            }
        }
        if (!unread.isEmpty())
        {
            // Rows are marked read locally first; then the IM service broadcast (type 2, isRead 1)
            // carries the ids, with toId, which is the group id in a group chat, under "userId"; a
            // second broadcast follows.
            DBManager.getMsgDetailDaoAdapter().modifyMsgReadedOfMsgs(userId, unread.toArray(new String[unread.size()]));
            Intent read = new Intent("msg.client.service.broadcast");
            read.putExtra(MsgClientService.BROADCAST_TYPE, 2);
            read.putExtra("isRead", 1);
            read.putStringArrayListExtra("msgIds", unread);
            read.putExtra("userId", toId);
            sendBroadcast(read);
            sendBroadcast(new Intent("action.other.weixin.business"));
        }
    }

    /**
     * Stores the message as sending, then sends it and stores the outcome. content is the text, the uploaded
     * path of a picture or voice, or a document's address; ext is the shown address (a document's name) and
     * extOne the voice length (a document's type).
     */
    private void send(final MsgType type, String content, String ext, String extOne)
    {
        // A fresh id is created; the user is both sender and owner, the row is outgoing, already
        // read and SENDING, and both times are set to now.
        final MsgDetail detail = new MsgDetail(UUIDUtils.createId(), userId, userId, toType, toId, true, type.getValue(),
                content, new Date(), VoiceMsgType.READED, ChatSendEnum.SENDING.getValue(), 0, new Date());
        detail.setContentExt(ext);
        detail.setContentExtOne(extOne);
        DBManager.getMsgDetailDaoAdapter().addDetails(detail);
        // When addHomePageMsgList returns false, only the modify time of this conversation's home
        // entry is updated.
        boolean added = DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(
                new HomePageMsg(userId, NewMsgTypeEnum.get(toType), toId, new Date()));
        if (!added)
        {
            DBManager.getHomePageMsgListDaoAdapter().modifyModifyTime(toId, toType, userId);
        }
        // Shows the SENDING row before any network work starts.
        reload();

        // The content travels as UTF-8 bytes, with the cloud store type attached.
        final FromClientMsgMessage message = new FromClientMsgMessage(ToType.valueOf(toType), toId, type,
                content.getBytes(StandardCharsets.UTF_8), "", StoreTypeEnum.CLOUD.getValue());
        message.setExt(ChatUtils.createExtJson(detail, getLoginedUser().getNickName()));
        // Only a one-to-one chat names a target user; a group passes null.
        final String toUser = toType == ToType.USER.getValue() ? toId : null;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // The default is FAILED, so it stays failed on a timeout, on a reply of another
                // type, or on a reply whose receive time is 0.
                int state = ChatSendEnum.FAILED.getValue();
                long receiveTime = detail.getReceiveTime().getTime();
                try
                {
                    AbstractMessage resp = sendForResp(toUser, detail.getId(), message, SEND_TIMEOUT);
                    if (resp instanceof FromClientMsgRespMessage
                            && ((FromClientMsgRespMessage) resp).getReceiveTime().getTime() != 0)
                    {
                        state = ChatSendEnum.UNRECEIVE.getValue();
                        // The server's receive time replaces the local creation time in the stored
                        // row.
                        receiveTime = ((FromClientMsgRespMessage) resp).getReceiveTime().getTime();
                    }
                }
                catch (TimeoutException e)
                {
                    state = ChatSendEnum.FAILED.getValue();
                }
                // The outcome is written on this background thread; the UI part is posted to the
                // handler because reload touches views.
                DBManager.getMsgDetailDaoAdapter().modifyMsgSent(detail.getId(), userId, receiveTime, state);
                final boolean failed = state == ChatSendEnum.FAILED.getValue();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (failed)
                        {
                            Toast.makeText(ChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                        }
                        // Redraws the row in its final state, whether UNRECEIVE or FAILED.
                        reload();
                        sendBroadcast(new Intent("action.other.weixin.business"));
                    }
                });
            }
        }).start();
    }

    /** The chat bar's results (its request codes): pictures of the album or the camera, a document of 我的文档. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
        {
            return;
        }
        if (requestCode == InputBoxModel.REQUEST_LOAD_IMAGE)
        {
            // Each returned album item is uploaded and sent as its own picture message.
            for (ImageItem item : TempAlbumResource.getAllImageItemAndSortAndClear())
            {
                upload(new File(item.imagePath), MsgType.IMAGE, null);
            }
        }
        else if (requestCode == InputBoxModel.REQUEST_LOAD_IMAGE_CAMERA)
        {
            // The camera photo's file is found through the photo URL stored in the notice DB.
            upload(new File(Uri.parse(getNoticeDB().getPhotoUrl()).getPath()), MsgType.IMAGE, null);
        }
        else if (requestCode == InputBoxModel.REQUEST_LOAD_DOC && data != null)
        {
            MyDocument doc = (MyDocument) data.getSerializableExtra("doc");
            // A document needs no upload: its path is the content, its name the ext, and its type,
            // as a string, the extOne.
            send(MsgType.DOC, doc.getFilePath(), doc.getFileName(), String.valueOf(doc.getFileType()));
        }
        else if (requestCode == REQUEST_AT && data != null && data.getStringExtra("selectedNames") != null)
        {
            // the picked members ("@name " each) take the typed @'s place
            String picked = data.getStringExtra("selectedNames");
            // Replaces exactly the one '@' character at atStart; e.g. with atStart 3 and picked
            // "@Li ", "hi @" becomes "hi @Li " and the cursor moves to 7.
            input.getText().replace(atStart, atStart + 1, picked);
            input.setSelection(atStart + picked.length());
        }
    }

    /**
     * A row's long press: 复制 a text, 转发 (ForwordActivity picks a friend or a group, and the IM service sends the
     * message there), 删除 it from this device.
     */
    private void showMenu(final MsgDetail d)
    {
        MultiSelDialog menu = new MultiSelDialog(this);
        // 复制 is offered only for text rows, since it copies the raw content.
        menu.setItems(d.getMsgType() == MsgType.TEXT.getValue() ? new String[] { "复制", "转发", "删除" }
                : new String[] { "转发", "删除" }, new MultiSelDialog.OnClickListener()
        {
            @Override
            public void onClick(MultiSelDialog dialog, int position, String text)
            {
                if ("复制".equals(text))
                {
                    ClipboardUtils.copyText(ChatActivity.this, d.getContent());
                }
                else if ("转发".equals(text))
                {
                    Intent intent = new Intent(ChatActivity.this, ForwordActivity.class);
                    intent.putExtra(ForwordActivity.PARAM_MSGID, d.getId());
                    startActivity(intent);
                }
                else
                {
                    // The final branch handles 删除, the only remaining label; the row is removed
                    // locally and the list redrawn.
                    DBManager.getMsgDetailDaoAdapter().removeMsg(d.getId(), userId);
                    reload();
                }
            }
        });
        menu.show();
    }

    /**
     * Uploads a picture or a voice clip as the app's other uploads do (to UpYun while the "enable" switch is on,
     * else to the school server's /uploadImage.htm or /uploadSound.htm), then sends its address.
     */
    private void upload(File file, final MsgType type, final String extOne)
    {
        // A missing file only shows the failure toast; no row is stored.
        if (!file.exists())
        {
            Toast.makeText(this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        final LoginedUser user = getLoginedUser();
        final String etoh = user.getWebsiteConfig().getEtohUrl();
        // The "enable" switch in the notice DB chooses the cloud upload; otherwise the school
        // server receives the file.
        if (getNoticeDB().getNoticeState("enable"))
        {
            CloudUploadTask task = new CloudUploadTask(this, false,
                    "/upload/chat/" + DateUtils.getIndexName() + UUIDUtils.createId() + "/" + file.getName());
            task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
            {
                @Override
                public void successCallback(Results result)
                {
                    // The task's result object is taken as the uploaded path, and the cloud
                    // store's base URL serves as its host.
                    sendUploaded(type, (String) result.getObject(), getString(R.string.upyun_url), extOne);
                }
            });
            task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
            {
                @Override
                public void failCallback(Results result)
                {
                    Toast.makeText(ChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                }
            });
            task.execute(new Params(file.getAbsolutePath()));
            return;
        }
        // The school server endpoint: pictures go to /uploadImage.htm and voices to
        // /uploadSound.htm, with the user's ticket as the query.
        String url = etoh + (type == MsgType.IMAGE ? "/uploadImage.htm" : "/uploadSound.htm") + "?ticket="
                + user.getTicket();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", user.getUserId());
        params.put("folder", "/upload/chat/");
        HashMap<String, File> files = new HashMap<String, File>();
        files.put("fileItem", file);
        HttpUtils.uploadFile(url, params, user.getUserId(), files, new RequestCallBack<String>()
        {
            @Override
            public void onSuccess(final String response)
            {
                // Posted to the handler, because sendUploaded and send update views.
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        JSONObject json = null;
                        try
                        {
                            // A reply that is not JSON, or has no "message", leaves the path null,
                            // which sendUploaded reports as a failure.
                            json = JSON.parseObject(response);
                        }
                        catch (RuntimeException e)
                        {
                            json = null;
                        }
                        sendUploaded(type, json == null ? null : json.getString("message"), etoh, extOne);
                    }
                });
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg)
            {
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Toast.makeText(ChatActivity.this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Sends the uploaded file's path, shown at its address (under host, the cloud store's or the school server's,
     * when the path has none).
     */
    private void sendUploaded(MsgType type, String path, String host, String extOne)
    {
        if (TextUtils.isEmpty(path))
        {
            Toast.makeText(this, R.string.chat_send_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // A relative path such as "/upload/chat/a.jpg" gets the host prepended for the shown
        // address; a path already starting with "http" is used as is. The stored content stays the
        // raw path.
        send(type, path, path.startsWith("http") ? path : host + path, extOne);
    }

    private void openSetting()
    {
        Intent intent = new Intent(this, ChatSettingActivity.class);
        intent.putExtra(ChatSettingActivity.PARAM_TO_TYPE, toType);
        intent.putExtra(ChatSettingActivity.PARAM_GROUP_ID, toId);
        // The shown title is passed on as the conversation's name.
        intent.putExtra("param_toname", titleView.getText().toString());
        if (toType == ToType.USER.getValue())
        {
            // In one-to-one chats the stored contact record is also passed; it can be null for an
            // unknown contact.
            intent.putExtra(ChatSettingActivity.PARAM_USER, DBManager.getEtohUserDaoAdapter().getEtohUser(toId));
        }
        startActivity(intent);
    }

    /** A picture's or voice's address: the shown one the message carries, else its path. */
    private static String addressOf(MsgDetail d)
    {
        return !TextUtils.isEmpty(d.getContentExt()) ? d.getContentExt() : d.getContent();
    }

    /**
     * The rows: text, picture, voice (with its length) or document (its name), with the sender in groups and the
     * state of sent messages.
     */
    private class MessageAdapter extends BaseAdapter
    {
        /**
         * Incoming and outgoing rows alike show month, day, hour and minute.
         */
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

        @Override
        public int getCount()
        {
            return messages.size();
        }

        @Override
        public Object getItem(int position)
        {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply positions, which stay valid only until the next reload.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so every visibility, text and state below is set again for each
            // position.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(ChatActivity.this).inflate(R.layout.chat_msg_item, parent, false);
            final MsgDetail d = messages.get(position);
            TextView time = (TextView) view.findViewById(R.id.chat_item_time);
            TextView name = (TextView) view.findViewById(R.id.chat_item_name);
            TextView text = (TextView) view.findViewById(R.id.chat_item_text);
            ImageView image = (ImageView) view.findViewById(R.id.chat_item_image);
            final ImageButton voice = (ImageButton) view.findViewById(R.id.chat_item_voice);
            TextView state = (TextView) view.findViewById(R.id.chat_item_state);
            LinearLayout bubble = (LinearLayout) view.findViewById(R.id.chat_item_bubble);

            time.setText(d.getReceiveTime() == null ? "" : timeFormat.format(d.getReceiveTime()));
            boolean notice = d.getMsgType() == MsgType.NOTICE.getValue();
            ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity = notice
                    ? android.view.Gravity.CENTER_HORIZONTAL
                    : (d.isOut() ? android.view.Gravity.RIGHT : android.view.Gravity.LEFT);
            // The sender's name shows only for incoming non-notice rows in a group, though nameOf
            // is still called and fills the cache.
            name.setVisibility(!d.isOut() && !notice && toType == ToType.GROUP.getValue() ? View.VISIBLE : View.GONE);
            name.setText(nameOf(d.getFromUserId()));

            text.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            voice.setVisibility(View.GONE);
            final String address = addressOf(d);
            if (d.getMsgType() == MsgType.IMAGE.getValue())
            {
                image.setVisibility(View.VISIBLE);
                image.setContentDescription(getString(R.string.chat_picture_label, address));
                // Glide loads the picture from its shown address, falling back to the stored path.
                Glide.with(ChatActivity.this).load(address).into(image);
            }
            else if (d.getMsgType() == MsgType.VOICE.getValue())
            {
                voice.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                // The label includes the voice length in seconds, or an empty string when none was
                // stored.
                text.setText(getString(R.string.chat_voice_label, d.getContentExtOne() == null ? "" : d.getContentExtOne()));
                voice.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        playVoice(ChatActivity.this, address, voice);
                        if (!d.isOut())
                        {
                            // Only incoming voices are marked read, and only in the database; the
                            // row is not redrawn here.
                            DBManager.getMsgDetailDaoAdapter().modifyMsgReaded(d.getId(), userId, VoiceMsgType.READED.getValue());
                        }
                    }
                });
            }
            else
            {
                text.setVisibility(View.VISIBLE);
                // Notices are rendered through ChatUtils for this user and conversation, documents
                // show their name, and everything else shows the raw content.
                text.setText(notice ? ChatUtils.forNoticeTypeMessage(d.getContent(), userId, toId)
                        : d.getMsgType() == MsgType.DOC.getValue() ? d.getContentExt() : d.getContent());
            }

            // FAILED and SENDING show in every chat; read and unread marks show only in one-to-one
            // chats, so a sent group message shows no state.
            String stateText = "";
            if (d.isOut())
            {
                if (d.getIsSent() == ChatSendEnum.FAILED.getValue())
                {
                    stateText = getString(R.string.chat_send_failed);
                }
                else if (d.getIsSent() == ChatSendEnum.SENDING.getValue())
                {
                    stateText = "发送中";
                }
                else if (d.getIsSent() == ChatSendEnum.READED.getValue() && toType == ToType.USER.getValue())
                {
                    stateText = "已读";
                }
                else if (toType == ToType.USER.getValue())
                {
                    stateText = "未读";
                }
            }
            state.setText(stateText);
            // An empty state hides the view, as on incoming rows and on sent group rows.
            state.setVisibility(stateText.length() == 0 ? View.GONE : View.VISIBLE);
            return view;
        }
    }
}
