/*
 * Shows a contact's detail settings: the remark name with a link to edit it and, for friends only,
 * a delete button that opens a confirmation popup. Deleting sends a delete-friend message through
 * the socket service on a background thread and waits up to 5000 ms for the reply. A reply of type
 * 1 removes the friend's database rows, message media files, home list entry, chat draft and
 * cache, then broadcasts the change and finishes with RESULT_OK. A remark-name callback registered
 * in init keeps the shown name current when it is changed on another screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.base.wpcf.util.UUIDUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.FriendDaoAdapter;
import com.selmelia.jalvilio.android.db.FriendRequestDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.entity.chat.MsgDetail;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.model.weixin.MsgDetailModel;
import com.selmelia.jalvilio.android.util.FileUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.popupwindow.PopupWindowUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameCache;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import net.quatenex.weixinserver.enums.MsgType;
import net.quatenex.weixinserver.enums.ToType;
import net.quatenex.weixinserver.message.FromClientDeleteFriendMessage;
import net.quatenex.weixinserver.message.common.AbstractMessage;
import net.quatenex.weixinserver.message.resp.FromClientDeleteFriendRespMessage;

public class UserInfoSettingActivity extends SocketServiceActivity {
	
	/**
	 * When this extra is absent, isFriend stays false and the delete button is hidden.
	 */
	public static final String PARAM_IS_FRIEND = "param_is_friend";
	
	public static final String PARAM_ID = "userId";
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.modifyNickName)
	private RelativeLayout modifyName;
	@InjectView(R.id.remark_name)
	private TextView remarkName;
	@InjectView(R.id.root_userInfoSetting)
	private RelativeLayout rootView;
	@InjectView(R.id.deleteFriBtn)
	private Button deleteFriBtn;
	private String userId;
	private String name;
	private boolean isFriend=false;
	/**
	 * The three DAO adapters are fetched when the activity object is built, before onCreate runs.
	 */
	private FriendRequestDaoAdapter requestDaoAdapter = DBManager.getFriendRequestDaoAdapter();
	private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();
	private MsgDetailDaoAdapter msgDetailDaoAdapter = DBManager.getMsgDetailDaoAdapter();
	/**
	 * Filled just before the friend's messages are deleted, so their image and voice file paths
	 * can still be read afterwards.
	 */
	private List<MsgDetail> msgDetailList;

	/**
	 * Built in initPopupWindow during init; the delete button can only be clicked after that, so
	 * dialog is set by then.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_setting);

		Intent intent = getIntent();
		// Either value is null if the caller left out its extra.
		userId = intent.getStringExtra(PARAM_ID);
		name = intent.getStringExtra("remark.name");
		if(intent.hasExtra(PARAM_IS_FRIEND)){
			isFriend= intent.getBooleanExtra(PARAM_IS_FRIEND,false);
		}
		init();
	}

	private void init() {
		title.setText("详细资料");

		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		remarkName.setText(name);
		// The edited name comes back through the callback registered below, not as an activity
		// result.
		modifyName.setOnClickListener(new View.OnClickListener() {// "更改备注名"事件
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(UserInfoSettingActivity.this, FriendRemarkNameActivity.class);
						intent.putExtra("remark.name", name);
						intent.putExtra("userId", userId);
						startActivity(intent);
					}
				});
		
		if (isFriend) {
			deleteFriBtn.setVisibility(View.VISIBLE);
			deleteFriBtn.setOnClickListener(new View.OnClickListener() {

				@Override
                public void onClick(View v) {
					dialog.show();
                }
			});
		} else {
			deleteFriBtn.setVisibility(View.GONE);
		}
		
		initPopupWindow();
		
		setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {
			
			@Override
			public void callBack(String targetId, String newRemarkName) {
				// Updating the field as well as the label means a later edit screen opens with the
				// new name.
				name = newRemarkName;
				remarkName.setText(name);
			}
		});

	}

	private void initPopupWindow() {
		String[] names = { "删除" };
		String[] colors = { "#ff0000" };
		List<PopupWindowUtils.OnPopupItemClick> clicks = new ArrayList<PopupWindowUtils.OnPopupItemClick>();

		clicks.add(new PopupWindowUtils.OnPopupItemClick() {
			@Override
			public void onClick() {
				final FromClientDeleteFriendMessage message = new FromClientDeleteFriendMessage(userId);
				// The reply is waited for off the UI thread, so the toast goes through the handler.
				ThreadUtils.schedule(new Runnable() {
					@Override
					public void run() {
						try {
							// Blocks this background thread for up to 5000 ms, using a new id from
							// UUIDUtils, and throws TimeoutException if no reply arrives.
							AbstractMessage respMessage = sendForResp(null, UUIDUtils.createId(), message, 5000L);
							// Any other reply class, or a type other than 1, does nothing: no
							// toast, and the screen stays open.
							if (respMessage instanceof FromClientDeleteFriendRespMessage) {
								FromClientDeleteFriendRespMessage mmm = (FromClientDeleteFriendRespMessage) respMessage;
								if (mmm.getType() == 1) {
									friendDaoAdapter.removeFriend(getLoginedUser().getUserId(), userId);
									requestDaoAdapter.removeFriendRequestByUserIdAndFromUserId(getLoginedUser().getUserId(), userId);
									// Must be read before the next two calls delete the messages,
									// because the loop below needs their file paths.
									msgDetailList = msgDetailDaoAdapter.getMsgDetails(getLoginedUser().getUserId(), ToType.USER.getValue(), userId);
									MsgDetailModel.instance(UserInfoSettingActivity.this).removeMsgsByToIdAndUserId(getLoginedUser().getUserId(),
											ToType.USER.getValue(), userId);
									DBManager.getMsgDetailSubDaoAdapter().removeMsgDetailSub(getLoginedUser().getUserId(), ToType.USER.getValue(), userId, "");
									for (MsgDetail msgDetail : msgDetailList) {
										// Image messages keep their file reference in content,
										// while voice messages keep it in contentObj.
										if (MsgType.IMAGE.getValue() == msgDetail.getMsgType()) {
											FileUtils.deleteDrawable(msgDetail.getContent());
										} else if (MsgType.VOICE.getValue() == msgDetail.getMsgType()) {
											FileUtils.deleteVoice((String) msgDetail.getContentObj());
										}
									}
									DBManager.getHomePageMsgListDaoAdapter().removeMsgListIfExists(userId, 1,
											getLoginedUser().getUserId());
									// The draft key is "chat_draft" followed by the PERSON type
									// value and the user id, so only this contact's draft is
									// removed.
									getNoticeDB().removeKey("chat_draft" + NewMsgTypeEnum.PERSON.getValue() + userId);
									getNoticeDB().deleteLearningCircleCache(getLoginedUser().getUserId(), userId);
									UserInfoSettingActivity.this.sendBroadcast(new Intent("action.friend.change"));
									// Clears the cached remark-name map so that later lookups do
									// not return the deleted friend's name.
									RemarkNameCache.setFriendRemarkMapNull();
									// RESULT_OK tells a caller that used startActivityForResult
									// that the friend was removed.
									UserInfoSettingActivity.this.setResult(RESULT_OK);
									UserInfoSettingActivity.this.finish();
								}
							}
						} catch (TimeoutException e) {
							e.printStackTrace();
							// The toast goes through the handler because this code runs off the UI
							// thread.
							ToastUtils.displayTextLong2Handler(UserInfoSettingActivity.this, "操作超时，请稍后再试", handler);
						}
					}
				});

			}
		});
		// Builds the popup once, with one red delete item whose click handler is at the same index
		// in clicks.
		dialog = PopupWindowUtils.show(this, names, colors, clicks, "", null, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
