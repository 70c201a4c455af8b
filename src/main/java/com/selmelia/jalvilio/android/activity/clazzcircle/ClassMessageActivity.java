/*
 * Shows one class group's message list for the logged-in user and keeps the shared list, the
 * adapter and the AutoListView in step. On create it reads the group id and an "isNew" flag from
 * the intent, builds the adapter over groupMessageList and starts loading. If the home-page cache
 * holds an unread count above zero, it asks the server for that many messages; otherwise, and
 * after a non-new server response or a failure, it pages messages from the local database. Each
 * paging call takes the current pageNum and then increments it. Going back returns needRefresh to
 * the caller.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseTitle2Activity;
import com.selmelia.jalvilio.android.adapter.clazzcircle.NewMessageListAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GroupMessageDaoAdapter;
import com.selmelia.jalvilio.android.entity.GroupMessage;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.MessageStatusEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级讯息
 */
public class ClassMessageActivity extends BaseTitle2Activity
{
    @InjectView( R.id.messageListView )
    private AutoListView messageListView;

    /**
     * Shared with NewMessageListAdapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private final List<GroupMessage> groupMessageList = new ArrayList<GroupMessage>();

    // 班级id
    private String groupId;

    private NewMessageListAdapter newMessageListAdapter;

    /**
     * True only when the intent extra "isNew" is the string "true". In this mode the clear button
     * is hidden and a "more" footer button is added.
     */
    private boolean isNew;
    /**
     * 是否需要刷新
     */
    private boolean needRefresh;

    // 已加载了多少页
    private int pageNum = 0;

    private MediaPlayerModel mediaPlayerModel;

    private final GroupMessageDaoAdapter groupMessageDao = DBManager.getGroupMessageDaoAdapter();

    private Button moreBtn;

    private Handler handler = new Handler();

    @Override
    protected TitleBarWraper initTitle()
    {
        return new TitleBarWraper("消息列表", new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                goBack();
            }
        }, "清空", new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                AlterDialogUtils2.show(ClassMessageActivity.this, new AlterDialogUtils2.OkOnclickListner()
                {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which)
                    {
                        // 清空数据库
                        groupMessageDao.removeMessageByOwnerUserId(groupId, getLoginedUser().getUserId());
                        // 修改消息为已删除
                        groupMessageDao.updateStatusByOwerUserId(MessageStatusEnum.DELETED.getValue(), groupId,
                                getLoginedUser().getUserId());
                        // 清空列表
                        groupMessageList.clear();
                        messageListView.setResultSize(0);
                        newMessageListAdapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                }, new AlterDialogUtils2.CancelOnclickListner()
                {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, "确定清空全部吗？", "确定", "取消");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_message_list);
        messageListView.setNoMessageImage("暂无消息");

        mediaPlayerModel = new MediaPlayerModel(this);
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        isNew = "true".equals(intent.getStringExtra("isNew"));

        newMessageListAdapter = new NewMessageListAdapter(ClassMessageActivity.this, groupMessageList, groupId,
                mediaPlayerModel, getLoginedUser().getUserId());
        messageListView.setAdapter(newMessageListAdapter);

        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage()
        {

            @Override
            public void callBack( String targetId, String newRemarkName )
            {
                // Renames every message whose sender id matches targetId, so duplicates by the
                // same sender all change before one adapter refresh.
                for (GroupMessage message : groupMessageList)
                {
                    if (targetId.equals(message.getUserId()))
                    {
                        message.setRealName(newRemarkName);
                    }
                }
                newMessageListAdapter.notifyDataSetChanged();
            }
        });

        initWidgits();
        // Runs only after the list, adapter and callbacks are set up, because initWidgits triggers
        // the first load.
        sendOppoBroadcast();
    }

    @Override
    protected void onBackPress()
    {
        goBack();
    }

    public void goBack()
    {
        Intent intent = new Intent();
        intent.putExtra("needRefresh", needRefresh);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void initWidgits()
    {

        // Without "isNew", the clear button stays visible because the full history is shown.
        if (isNew)
        {
            rightBtn.setVisibility(View.GONE);
        }
        else
        {
            rightBtn.setVisibility(View.VISIBLE);
        }

        if (isNew)
        {
            moreBtn = new Button(this);
            moreBtn.setText("查看更多消息");
            moreBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            moreBtn.setGravity(Gravity.CENTER);
            moreBtn.setTextColor(Color.parseColor("#9b9b9b"));
            moreBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
            moreBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick( View v )
                {
                    // Switches from the new-only view to full history. The footer is removed, the
                    // list is emptied and pageNum is reset, so loading starts again at page 0 and
                    // pageNum becomes 1.
                    messageListView.removeFooterView(moreBtn);
                    rightBtn.setVisibility(View.VISIBLE);
                    groupMessageList.clear();
                    pageNum = 0;
                    messageListView.setShowFooter();
                    loadLocalDataAndRefresh(pageNum++);
                }
            });
            messageListView.addFooterView(moreBtn);
            messageListView.setHiddenFooter();// 先将它隐藏起来
        }

        messageListView.setDividerHeight(0);
        messageListView.setOnLoadListener(new AutoListView.OnLoadListener()
        {

            @Override
            public void onLoad()
            {
                // Called by AutoListView when more rows are wanted. Each call appends the next
                // database page, for example pages 0, 1, 2 on three calls.
                loadLocalDataAndRefresh(pageNum++);
            }
        });

        loadDataIfHasUnreadNumAndRefresh();
    }

    /**
     * 从缓存中拿出群组消息的未读条数，如果如有未读条数，去请求新消息。如果没有未读条数，就从本地库里拿
     */
    private void loadDataIfHasUnreadNumAndRefresh()
    {
        // 到缓存里查看有没有未读数，如果有的话直接调接口查询未读信息
        Object unReadNumObj = CacheUtils.getHomePageCache("noread_num" + groupId);
        // The cached value is cast to Integer, so the cache entry for "noread_num" plus the group
        // id must hold an Integer when not null.
        if (unReadNumObj != null && (Integer) unReadNumObj > 0)
        {
            needRefresh = true;
            sendRequestTask(unReadNumObj);
        }
        else
        {
            loadLocalDataAndRefresh(pageNum++);
        }
    }

    /**
     * 请求新消息，以未读条数作为页大小
     * @param unReadNumObj
     */
    private void sendRequestTask( Object unReadNumObj )
    {
        // The unread count becomes the page size, so an unread count of 5 asks for 5 messages.
        int pageSize = ((Integer) unReadNumObj).intValue();
        String pageSizeStr = String.valueOf(pageSize);
        BaseHttpTask task = new BaseHttpTask(ClassMessageActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @SuppressWarnings( "unchecked" )
            @Override
            public void successCallback( Results result )
            {
                if (isNew)
                {
                    // Holds the list that dataCallback built from the JSON, with display names
                    // applied before it is appended.
                    List<GroupMessage> list = (List<GroupMessage>) result.getObject();
                    groupMessageList.addAll(getGroupMessageList(list));
                    messageListView.setResultSize(-1);
                    newMessageListAdapter.notifyDataSetChanged();
                }
                else
                {
                    // Outside "isNew" mode the server list is not appended, and the screen shows
                    // the next local page instead.
                    loadLocalDataAndRefresh(pageNum++);
                }
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback( Results result )
            {
                ToastUtils.displayTextShort(ClassMessageActivity.this, "新消息加载失败");
                // A failed request still fills the screen from the local database, so the list is
                // not left empty.
                loadLocalDataAndRefresh(pageNum++);
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {

            @Override
            public Object dataCallback( JSONObject jsonObject )
                    throws JSONException
            {
                // Runs before success, and its return value is what successCallback reads through
                // result.getObject().
                return JsonEntityUtils.getClassMessage(jsonObject, groupId, getLoginedUser());
            }
        });
        // The ticket, URL and parameter map are passed to execute as three positional Params in
        // that order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getMessage4Me.htm";
        Params param2 = new Params(httpUrl);

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("pageSize", pageSizeStr);
        paramsMap.put("isNew", "1");
        // noticeCount carries the same unread count as pageSize.
        paramsMap.put("noticeCount", pageSizeStr);

        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);

        LogUtils.info("info.out", "已经执行了");
    }

    private List<GroupMessage> loadLocalDataAndRefresh( int pageIndex )
    {
        // Reads one page of this user's messages for the group, appends it after display names are
        // resolved, and reports the page size to the list view.
        List<GroupMessage> tempList = groupMessageDao.getMessageListByOwerUserId(groupId, getLoginedUser().getUserId(),
                pageIndex);
        groupMessageList.addAll(getGroupMessageList(tempList));
        newMessageListAdapter.notifyDataSetChanged();
        messageListView.setResultSize(tempList.size());
        // onLoadComplete is posted to the handler rather than called directly, so it runs after
        // the current callback and the adapter refresh have finished.
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                messageListView.onLoadComplete();
            }
        });
        return tempList;
    }

    private List<GroupMessage> getGroupMessageList( List<GroupMessage> groupMessageList )
    {
        // When the list is empty, an immutable empty list is returned, so callers may add it with
        // addAll but must not change it.
        if (Validators.isEmpty(groupMessageList))
        {
            groupMessageList = Collections.emptyList();
        }
        else
        {
            for (GroupMessage message : groupMessageList)
            {
                // Replaces each sender's real name with the display name RemarkNameUtil picks for
                // the logged-in user, falling back to the stored name passed in.
                message.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), message.getUserId(),
                        message.getRealName()));
            }
        }

        return groupMessageList;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mediaPlayerModel != null)
        {
            // Playback is paused when the screen leaves the foreground, and the player is released
            // in onDestroy.
            mediaPlayerModel.pause();
        }

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mediaPlayerModel != null)
        {
            mediaPlayerModel.release();
        }
    }
}
