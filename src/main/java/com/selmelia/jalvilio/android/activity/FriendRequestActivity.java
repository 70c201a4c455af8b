/*
 * Shows the logged-in user's incoming friend requests and lets the user accept them, with a button
 * that opens the add-friend screen. onCreate loads the requests from the local database into
 * nfList and fills in names and avatars from cached users. It then builds the adapter over that
 * same list and starts a background thread that fetches the senders from the server. onResume
 * attaches the adapter the first time and reloads the list on later visits. Accepting runs on its
 * own thread and sends a handle-request message over the socket. On a success reply it records the
 * friendship locally and posts UI updates back through the shared Handler.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.adapter.FriendRequestAdapter;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.db.FriendDaoAdapter;
import com.selmelia.jalvilio.android.db.NewFriendDao;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Friend;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.NewFriend;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.ChatSendEnum;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.VoiceMsgType;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.SzxyHttpUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.FriendRequestStateType;
import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromHandleFriendRequestMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromHandleFriendRequestRespMessage;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Extends SocketServiceActivity, whose sendForResp carries the request/reply exchange used when a
 * request is accepted.
 */
public class FriendRequestActivity extends SocketServiceActivity{

	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.noticeImage)
	private ImageView noticeImage;
	@InjectView(R.id.noticeContent)
	private TextView noticeContent;
	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;
	
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.newFriendListView)
	private ListView newFriendListView;
	@InjectView(R.id.no_data_show)
	private RelativeLayout noData;
	private FriendRequestAdapter friendRequestAdapter;
	private NewFriendDao newFriendDaoAdapter = DBManager.getNewFriendDao();
	private EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();
	private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
	/**
	 * The list the adapter displays; initData replaces it with a new list object on each call,
	 * which is why onResume hands the fresh list to the adapter.
	 */
	private List<NewFriend> nfList;
	/**
	 * Created with the activity on the main thread; worker threads post toasts and view changes
	 * through it because views may only be touched on the UI thread.
	 */
	private final Handler handler = new Handler();
	 /** 数据更新时间间隔 */
    private static final int USER_UPDATE_BETWEEN_TIME = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addressbook_new_friends);
		noticeImage.setBackgroundResource(R.drawable.not_available__frend_request);
		noticeContent.setText("暂无好友请求");
		
		
		// initData must run before initWidgits, because the adapter is constructed over nfList.
		initData();
		initWidgits();
		// 同步好友请求
		synchronousNewFriend();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// Loads the stored requests for this user and marks them read right after the query. It
		// then looks up all senders in one batch so each row can show a name and avatar; a sender
		// missing from the local user table keeps the name the row already had.
		String userId = getLoginedUser().getUserId();
		
		// 初始化好友请求
		nfList = newFriendDaoAdapter.findNewFriendList(userId);
		newFriendDaoAdapter.updateAreadyRead(userId);
		// With no requests the placeholder is shown; the code below still runs with an empty id
		// array.
		if (nfList.size() == 0)
		{
		    noData.setVisibility(View.VISIBLE);
		}
		// Sender ids are collected in list order, duplicates included; the lookup returns a map
		// keyed by user id.
		String[] ids = new String[nfList.size()];
		for(int i=0;i<nfList.size();i++){
		    ids[i] = nfList.get(i).getFromFriUserId();
		}
		Map<String,EtohUser> map = etohUserDaoAdapter.getEtohUsers(ids);
		for (NewFriend newFriend : nfList)
		{
		    EtohUser etohUser = map.get(newFriend.getFromFriUserId());
		    if (etohUser !=null)
		    {
		        newFriend.setName(etohUser.getName());
		        newFriend.setHeadIconUrl(etohUser.getHeadIconUrl());
		    }
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initWidgits() {
		
		title.setText("新的好友");
		rightBtnArea.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.add_friend_selector));
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The adapter receives the request DAO and the same nfList instance, so changes made to
		// nfList entries (such as setState) appear on the next notifyDataSetChanged.
		friendRequestAdapter = new FriendRequestAdapter(this, this, newFriendDaoAdapter, nfList);
		// The top-right button opens the add-friend screen without closing this one.
		rightBtnArea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FriendRequestActivity.this, AddressBookaddFriendActivity.class);
				startActivity(intent);
			}
		});
		
		// Called by the adapter after rows are deleted; the check is posted so it runs on the main
		// thread, and it shows the placeholder once nfList is empty.
		friendRequestAdapter.setAllDelListener(new Callback2() {
			
			@Override
			public void callback(final Object... params) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						if (nfList.size() == 0)
						{
						    noData.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		});
		
		// objects carries the request at index 0 and its row button at index 1. The button is
		// disabled first so repeated taps cannot send the request twice. If the sender is already
		// a local friend, the row is only marked state 3 and no server call is made.
		friendRequestAdapter.setAddNewFriendLister(new Callback2() {
			
			@Override
			public void callback(final Object... objects) {
			    final NewFriend nf = (NewFriend) objects[0];
			    final Button btn = (Button) objects[1];
			    btn.setEnabled(false);
			    
				Friend friend = friendDaoAdapter.getFriendByUserIdAndFriendUserId(getLoginedUser().getUserId(), nf.getFromFriUserId());
				
				if(friend != null){
					newFriendDaoAdapter.updateState(getLoginedUser().getUserId(), nf.getFromFriUserId(), 3);
				}else {
					Thread thread = new Thread(new Runnable() {
						
						@Override
						public void run() {
							// 同意请求
							FromHandleFriendRequestMessage fromHandleFriendRequestMessage = new FromHandleFriendRequestMessage();
							// The reply carries the AGREE code, the accepting user and the user
							// who sent the request.
							fromHandleFriendRequestMessage.setHandleCode(FriendRequestStateType.AGREE.getValue());
			            	fromHandleFriendRequestMessage.setUserId(getLoginedUser().getUserId());
			            	fromHandleFriendRequestMessage.setFromUserId(nf.getFromFriUserId());
			            	
			            	try {
			            	    // Blocks this worker thread for up to 6000 ms waiting for the
			            	    // matching reply, with a new id from UUIDUtils.createId; when no
			            	    // reply arrives in time, the TimeoutException branch below handles
			            	    // it.
			            	    AbstractMessage resp = sendForResp(null, UUIDUtils.createId(), fromHandleFriendRequestMessage,6000L);
			            	    if (resp instanceof FromHandleFriendRequestRespMessage) {
			            	        FromHandleFriendRequestRespMessage respMessage = (FromHandleFriendRequestRespMessage) resp;
			            	        // Only a reply of the expected type with getType() == 1
			            	        // changes anything; any other reply shows no toast and writes
			            	        // nothing.
			            	        if (respMessage.getType() == 1)
			            	        {
			            	            ToastUtils.displayTextShort2Handler(FriendRequestActivity.this, "同意请求", handler);
			            	            // 添加或修改最近列表
			                            DBManager.getHomePageMsgListDaoAdapter().addHomePageMsgList(
			                                    new HomePageMsg(getLoginedUser().getUserId(), NewMsgTypeEnum.get(ToType.USER.getValue()), nf.getFromFriUserId(), new Date()));
			                            // 添加消息
			                            DBManager.getMsgDetailDaoAdapter().addDetails(
			                                    new MsgDetail(UUIDUtils.createId(), getLoginedUser().getUserId(), nf.getFromFriUserId(), ToType.USER.getValue(), nf.getFromFriUserId(), false,
			                                            MsgType.TEXT.getValue(), "我们已经是好友了，现在开始对话吧！", new Date(), VoiceMsgType.UNREAD, ChatSendEnum.READED.getValue(), 0, new Date()));
			            	            // 更新状态
			            	            newFriendDaoAdapter.updateState(getLoginedUser().getUserId(), nf.getFromFriUserId(), 3);
			            	            // 添加好友
			            	            Friend friend = new Friend(getLoginedUser().getUserId(), nf.getFromFriUserId());
			            	            friendDaoAdapter.addFriend(friend);
			            	            // The database update above does not touch nfList, so the
			            	            // in-memory row is set to the same state 3 for the adapter
			            	            // to display.
			            	            nf.setState(3);
			            	            
			            	            // Announces the change to any receiver listening for
			            	            // action.friend.change.
			            	            sendBroadcast(new Intent("action.friend.change"));
			            	            // Posted because this code is still on the worker thread.
			            	            handler.post(new Runnable()
			                            {
			                                @Override
			                                public void run()
			                                {
			                                    friendRequestAdapter.notifyDataSetChanged();
			                                }
			                            });
			            	        }
			            	    }
			            	} catch (TimeoutException e) {
			                    // A timeout gets its own message. Any other exception, including
			                    // one thrown by the database writes above, falls to the generic
			                    // failure toast.
			                    ToastUtils.displayTextShort2Handler(FriendRequestActivity.this, "处理超时，请稍后重试", handler);
			                    e.printStackTrace();
			            	} catch (Exception e) {
			            	    ToastUtils.displayTextShort2Handler(FriendRequestActivity.this, "处理失败", handler);
			            	    e.printStackTrace();
			            	} finally
			            	{
			            	    // Runs on every exit from the try, so the button is enabled again
			            	    // after success, failure or timeout.
			            	    handler.post(new Runnable() {
			                        
			                        @Override
			                        public void run() {
			                            btn.setEnabled(true);
			                        }
			                    });
			            	}
						}
					});
					thread.setName("friendRequest");
					thread.start();
				}
			}
		});
		
	}
	
	/**
	 * 同步好友
	 */
	private void synchronousNewFriend() {
	    // Runs on a background thread so the network call stays off the UI thread. It collects the
	    // distinct sender ids, queries the server once, then checks each request in turn. When the
	    // returned user has no updateTime, or one more than USER_UPDATE_BETWEEN_TIME minutes old,
	    // it saves that user locally and copies the name and avatar into the row. The adapter is
	    // not notified here; rows show the new values when they are next drawn.
	    Thread thread = new Thread()
        {
            public void run()
            {
                // A set, so a sender with several requests is queried only once.
                Set<String> userSet = new HashSet<String>(); // 用于去重
                Map<String, EtohUser> userMap = new HashMap<String, EtohUser>(); // 装载人员信息

                for (int i = 0; i < nfList.size(); i++)
                {
                    userSet.add(nfList.get(i).getFromFriUserId());
                }
                if (userSet != null && userSet.size() > 0)
                {
                    // One call covers all ids; a null or empty result leaves userMap empty, so no
                    // row is updated below.
                    List<EtohUser> users = SzxyHttpUtils.queryUsers(getLoginedUser(), userSet.toArray(new String[0]));
                    if (users != null && users.size() > 0)
                    {
                        for (EtohUser etohUser : users)
                        {
                            userMap.put(etohUser.getUserId(), etohUser);
                        }
                    }
                }

                for (int i = 0; i < nfList.size(); i++)
                {
                    String acctId = nfList.get(i).getFromFriUserId();
                    // Example: with updateTime 09:00 and now 09:07, 09:00 plus 5 minutes is 09:05,
                    // which is before now, so the user is stored; at 09:03 it would be skipped.
                    EtohUser user = userMap.get(acctId);

                    // 如果为空或者超过5分钟没有更新 则更新
                    if (Validators.isEmpty(nfList)
                            || (user != null && (user.getUpdateTime() == null || DateUtils.addMinute(user.getUpdateTime(), USER_UPDATE_BETWEEN_TIME).before(new Date()))))
                    {
                        // 设置用户信息
                        if (etohUserDaoAdapter != null)
                        {
                            List<EtohUser> userList = new ArrayList<EtohUser>();
                            userList.add(user);

                            etohUserDaoAdapter.addOrModifyEtohUsers(userList);
                        }
                        if (user != null)
                        {
                            nfList.get(i).setName(user.getName());
                            nfList.get(i).setHeadIconUrl(user.getHeadIconUrl());
                        }

                    }
                }
            }
        };
        thread.setName("friendRequestSyncs");
        thread.start();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume after onCreate, initData has already run, so the adapter is only
		// attached. On later resumes, such as returning from the add-friend screen, the list is
		// reloaded from the database and the new list object is handed to the adapter.
		if (newFriendListView.getAdapter() == null)
		{
		    newFriendListView.setAdapter(friendRequestAdapter);
		} else
		{
		    initData();
		    friendRequestAdapter.notifyDataSetChanged(nfList);
		}
		
	}

	@Override
    protected void onDestroy()
    {
        super.onDestroy();
      
    }
	

}
