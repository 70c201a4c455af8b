/*
 * Shows the share feed of one circle in a pull-to-refresh list, or of a space when the intent's
 * IS_SPACE flag is set. The list is backed by circleShareItemList, whose index 0 always holds a
 * header item of type -1 with no share; real shares start at index 1. onCreate calls init, which
 * reads the intent, clears the unread state, fills paramWraper, registers four broadcast
 * receivers, sets up the title bar and loads the list from the local database before deciding
 * whether to refresh from the server. Refresh and load-more both call share_list.json and pass any
 * new shares to markReaded, which signs them on the server. The receivers patch the same list and
 * database when shares are sent, deleted, counted or signed, or when posting permission changes;
 * onDestroy unregisters them.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.adapter.mycircle.CircleParamWraper;
import com.selmelia.jalvilio.android.adapter.mycircle.CircleShareAdapter;
import com.selmelia.jalvilio.android.adapter.mycircle.CircleShareItem;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.CircleListDao;
import com.selmelia.jalvilio.android.db.CircleShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.CircleShare;
import com.selmelia.jalvilio.android.entity.MyCircle;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.chat.MsgGroupMember;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.ShareStatusEnum;
import com.selmelia.jalvilio.android.enums.SignStatus;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.AppstoreConfigManager;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 我的圈子
 * 
 */
public class MyCircleActivity extends SocketServiceActivity {

	/**
	 * Log tag used by markReaded when it logs the share ids and the outcome of the sign request.
	 */
	public String TAG = MyCircleActivity.class.getSimpleName();

	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;
	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
	@InjectView(R.id.layout_write_topic)
	private RelativeLayout notSpaceWriteTopic;
	@InjectView(R.id.write_topic)
	private TextView write_topic;
	@InjectView(R.id.title)
	private CanDoubleClickTextView title;
	// 是否进入空间
	public static final String IS_SPACE = "is_space";

	/**
	 * Intent extra key for the circle id; init reads it before anything else that needs the id,
	 * including clearing the unread state.
	 */
	public static final String PARAM_CIRCLEID = "circleId";

	public static final String PARAM_CIRCLENAME = "circleName";

	/**
	 * Intent extra key for the unread message count; any value above zero makes initCircleList
	 * start a pull-down refresh.
	 */
	public static final String PRARM_MESSAHENUM = "messageNum";

	@InjectView(R.id.myCircleListView)
	private PullToRefreshListView myCircleListView;

	@InjectView(R.id.noticeImage)
	private ImageView noticeImage;
	@InjectView(R.id.noticeContent)
	private TextView noticeContent;

	// 关闭本页面的标识
	public static final String FINISH_ACTIVITY = "finish_activity";

	/**
	 * True when opened as a space; initTitle uses it to choose which view acts as the write button
	 * and to give the right title button its icon and action, and the adapter is told the same
	 * mode.
	 */
	private boolean isSpace = false;

	/**
	 * Points at whichever view works as the write-topic button: the bottom bar outside a space,
	 * the right title button inside one. initTitle assigns it, and the permission checks show or
	 * hide it.
	 */
	private View writeTopic;

	private CircleShareAdapter circleShareAdapter;
	private NewProgressDialog newProgressDialog;

	private ListView mListView;

	private BroadcastReceiver circleDetailReceiver;

	private BroadcastReceiver circleSendShareReceiver;
	// 签到人数更新广播
	private BroadcastReceiver circleSignedCountReceiver;
	private BroadcastReceiver allowSendTopicReceiver;

	private String circleId;
	private String circleName;
	private int messageNum;

	/**
	 * Shared with circleShareAdapter, so every change here must be followed by
	 * notifyDataSetChanged. The header at index 0 carries no share, so loops skip type -1 or check
	 * for a null share, and a size of 1 means no content.
	 */
	private List<CircleShareItem> circleShareItemList = new ArrayList<>();

	@InjectView(R.id.empty_view)
	private RelativeLayout emptyView;

	private CircleParamWraper paramWraper;

	private CircleShareDao circleShareDao = DBManager.getCircleShareDao();

	/**
	 * Posting permission passed by the caller: -1 means none was given, 0 hides the write button
	 * and 1 shows it.
	 */
	private int allowTopic = -1;

	/**
	 * Created while the activity's fields are initialised on the UI thread, so it posts to the
	 * main looper; used to defer setRefreshing and to delay onRefreshComplete.
	 */
	private final Handler handler = new Handler();

	private CircleListDao circleListDao = DBManager.getCircleListDao();
	/**
	 * Per-user store created in init; refreshFlag removes the per-share "circle_" keys from it.
	 */
	private NoticeDB noticeDB;

	// 每页数量
	public static final int PAGE_SIZE = 10;

	// 是否等待刷新
	private boolean isNeedAutoRefresh = false;

	/**
	 * Request code for WriteTopicActivity; onActivityResult scrolls to the top only when this code
	 * comes back with RESULT_OK.
	 */
	public static final int REQUEST_SEND_NOTICE = 10002; // 发通告页面返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_circle);
		// 空内容时默认的对应图片和文字
		noticeImage.setBackgroundResource(R.drawable.not_available_content);
		noticeContent.setText("暂无内容");

		// After a remark name changes, realName is rewritten on every loaded share by that user
		// and the list is redrawn. The header has no share, which is why the null check is needed.
		setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

			@Override
			public void callBack(String targetId, String newRemarkName) {
                for(CircleShareItem circleShareItem : MyCircleActivity.this.circleShareItemList ){
                    CircleShare circleShare = circleShareItem.getCircleShare();
                    if( circleShare !=null && targetId.equals(circleShare.getUserId()) ){
                    	circleShare.setRealName(newRemarkName);
                    }
                }

				MyCircleActivity.this.circleShareAdapter.notifyDataSetChanged();

			}
		});

		init();

	}

	/**
	 * Reads the launch extras and then builds the screen; nothing in the list exists until this
	 * finishes.
	 */
	private void init() {
		Intent intent = getIntent();
		if (intent.hasExtra(IS_SPACE)) {
			isSpace = intent.getBooleanExtra(IS_SPACE, false);
		}

		circleId = intent.getStringExtra(PARAM_CIRCLEID);
		
		//进入圈子页面后，清除未读状态
		circleListDao.updateUnReadStatus(circleId, getLoginedUser().getUserId(), 0);

		circleName = intent.getStringExtra(PARAM_CIRCLENAME);
		messageNum = intent.getIntExtra(PRARM_MESSAHENUM, 0);
		// allowTopic stays -1 when the extra is missing; initTitle then neither changes the write
		// button nor creates a local circle record from it.
		allowTopic = intent.getIntExtra("allowTopic", -1);
		// The steps after this run in a fixed order. prepareParamWraper must fill paramWraper
		// before initCircleList hands it to the adapter. The receivers registered next use
		// writeTopic and circleShareAdapter, which initTitle and initCircleList assign later in
		// this same call.
		noticeDB = new NoticeDB(this, getLoginedUser().getUserId());
		// 准备共享参数
		prepareParamWraper();

		// 注册广播接收器
		initBroadcastReceiver();

		// 加载标题栏
		initTitle();

		// 加载圈子列表
		initCircleList();

	}

	/**
	 * Copies the circle id and name, the list view and the logged-in user with its user type into
	 * paramWraper for the adapter; circleId and circleName must already be read from the intent.
	 */
	private void prepareParamWraper() {
		paramWraper = new CircleParamWraper();
		paramWraper.circleId = circleId;
		paramWraper.circleName = circleName;
		paramWraper.myCircleListView = this.myCircleListView;
		paramWraper.loginedUser = getLoginedUser();
		paramWraper.userType = getLoginedUser().getUserType().getValue();
	}

	/**
	 * Registers four receivers, each for its own action. All of them edit circleShareItemList, the
	 * database or writeTopic in place; onDestroy unregisters them.
	 */
	private void initBroadcastReceiver() {
		// 发共享的广播接收器
		circleSendShareReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The status of the sent share decides the branch: an in-progress share is
				// inserted at the top, and any other status is merged into the copy already
				// stored.
				CircleShare circleShare = (CircleShare) intent.getSerializableExtra("share");
				// 要根据id来更新。
				if (circleShare.getStatus() == ShareStatusEnum.ING.getValue()) {
					// 正在发送，避免数据重复，必须现将其删除，然后将状态改变的share插到第二个位置。
					for (CircleShareItem item : circleShareItemList) {
						// Type -1 is the header, which has no share to compare.
						if (item.getType() == -1) {
							continue;
						}
						CircleShare share = item.getCircleShare();
						if (share.getId().equals(circleShare.getId())) {
							// The break right after remove keeps the for-each from advancing over
							// the changed list.
							circleShareItemList.remove(item);
							break;
						}
					}
					// 再添加
					if (circleId.equals(circleShare.getCircleId())) {
						// Index 1 is directly below the header, so the top of the feed. A share
						// from another circle is removed from this list but not added back; it is
						// still stored in the database.
						circleShareItemList.add(1, getItemByCircle(circleShare));
					}

					// 圈子共享发送的广播中需要根据共享Id作重判断,同时插入到DB中
					circleShareDao.addShareIfNotExists(circleShare);
				} else {
					// 发送结束，查找之前是ING状态的share，直接修改。
					circleShareDao.modifyCircleStatus(circleShare.getStatus(), circleShare.getCreationTime(), circleShare.getId());
					// A finished send updates status and creation time in the database first. The
					// matching item in memory then takes the new status, time and pictures, and
					// its pictures are stored too. A share that is not in the list is updated only
					// in the database.
					for (CircleShareItem circleShareItem : circleShareItemList) {
						CircleShare share = circleShareItem.getCircleShare();
						if (share != null && share.getId().equals(circleShare.getId())) {
							share.setStatus(circleShare.getStatus());
							share.setCreationTime(circleShare.getCreationTime());
							share.setPics(circleShare.getPics());
							circleShareDao.modifyCirclePics(circleShare.getPics(), circleShare.getId());
							break;
						}
					}
				}

				circleShareAdapter.notifyDataSetChanged();
				// checkData runs after the change so the empty view and pull modes follow the new
				// list size.
				checkData();
			}
		};
		this.registerReceiver(circleSendShareReceiver, new IntentFilter("circle.notice.update"));

		// 对圈子内信息进行赞、评论、删除操作
		circleDetailReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Carries either a deletion, when isDelete is true, or new comment and praise
				// counts for a share already shown.
				CircleShare share = (CircleShare) intent.getSerializableExtra("circleShare");

				boolean isDelete = intent.getBooleanExtra("isDelete", false);

				// 删除通告，item为一条通告
				if (isDelete) {
					if (share != null) {
						for (CircleShareItem circleShareItem : circleShareItemList) {
							// item为header时，不做操作
							if (circleShareItem.getType() != -1) {
								CircleShare circleShare = circleShareItem.getCircleShare();
								// A match is removed from both the list and the database, and the
								// circle's latest-message summary is then rebuilt.
								if (share.getId().equals(circleShare.getId())) {
									// 删除item
									circleShareItemList.remove(circleShareItem);
									// 删除db
									circleShareDao.removeById(circleShare.getId());
									// 更新最近一条消息记录
									String content = "";
									// An empty content and a time of 0 are written when no share
									// is left after the deletion.
									long time = 0;
									// 如果cirlceShareItemList中还有数据
									if (circleShareItemList.size() > 1) {
										// After removal, index 1 holds the newest remaining share.
										// Its realName plus a label builds the summary: type 6
										// gives "[文档]" with docName (or title when docId is
										// empty), type 7 gives "[链接]" with title, then pictures,
										// sounds and finally the plain words. For example, a link
										// share by A titled T gives "A:[链接]T".
										CircleShareItem item = circleShareItemList.get(1);
										CircleShare newCircleShare = item.getCircleShare();
										content = newCircleShare.getRealName() + ":";
										time = newCircleShare.getCreationTime();
										// 文档
										if (6 == item.getType()) {
											if (!Validators.isEmpty(newCircleShare.getDocId())) {
												content += "[文档]" + newCircleShare.getDocName();
											} else {
												content += "[文档]" + newCircleShare.getTitle();
											}
											// 链接
										} else if (7 == item.getType()) {
											content += "[链接]" + newCircleShare.getTitle();
											//图片消息
										} else if (!Validators.isEmpty(newCircleShare.getPics())) {
											content += "[图片]";
											//语音消息
										} else if (!Validators.isEmpty(newCircleShare.getSounds())) {
											content += "[语音]";
										}
										
										//文字消息  或  空信息（表情类）
										else {
											content += newCircleShare.getWords();
										}

										circleListDao.updateCircle(newCircleShare.getCircleId(), newCircleShare.getOwnerUserId(), time, content);
										// 刷新一下桌面
										Intent it = new Intent("notification_broadcast");
										// notification_broadcast with LOCAL_REFRESH is sent so
										// receivers of that action refresh their local view of the
										// circle list.
										it.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
										sendBroadcast(it);
									} else {
										// 更新一下
										circleListDao.updateCircle(share.getCircleId(), share.getOwnerUserId(), time, content);
										// 刷新一下桌面
										Intent it = new Intent("notification_broadcast");
										it.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
										sendBroadcast(it);
									}
									circleShareAdapter.notifyDataSetChanged();
									checkData();
									// Returning right after the removal stops the loop over the
									// modified list.
									return;
								}
							}
						}
					}

				} else {
					if (share != null) {
						for (CircleShareItem circleShareItem : circleShareItemList) {
							// item为header时，不做操作
							if (circleShareItem.getType() != -1) {
								CircleShare circleShare = circleShareItem.getCircleShare();
								if (share.getId().equals(circleShare.getId())) {
									// Only the comment count, praise flag and praise count are
									// copied; the rest of the shown share stays as loaded.
									circleShare.setCommentNum(share.getCommentNum());
									circleShare.setPraise(share.getPraise());
									circleShare.setPraiseNum(share.getPraiseNum());
									circleShareAdapter.notifyDataSetChanged();
									return;
								}
							}
						}
					}

				}
			}
		};
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// From Android 13 this receiver is registered with RECEIVER_NOT_EXPORTED, so other
			// apps cannot deliver this action to it.
			this.registerReceiver(circleDetailReceiver, new IntentFilter("circle.detail.update"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(circleDetailReceiver, new IntentFilter("circle.detail.update"));
		}

		// 更新签到信息
		circleSignedCountReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					// Missing extras default to position 1 and a count of 0. A position is
					// accepted only from 1 to size - 1; with the header and three shares, 1 to 3
					// pass, while 0, the header, is rejected.
					int position = 1;
					int signedCount = 0;
					if (intent.hasExtra("position")) {
						position = intent.getIntExtra("position", 1);
					}
					if (intent.hasExtra("signedCount")) {
						signedCount = intent.getIntExtra("signedCount", 0);
					}

					if (position < 1 || position >= circleShareItemList.size()) {
						return;
					}
					CircleShare share = circleShareItemList.get(position).getCircleShare();
					if (share == null) {
						return;
					}
					share.setSignCount(signedCount);
					// The new count is written both to the shown share and to the database so a
					// later reload keeps it.
					circleShareDao.modifySignCount(share.getId(), signedCount);
					circleShareAdapter.notifyDataSetChanged();
				}
			}
		};
		this.registerReceiver(circleSignedCountReceiver, new IntentFilter("circle.signedcount.update"));

		// 管理界面更新allowSendTopic后的广播接收器
		allowSendTopicReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// This local isSpace comes from the broadcast, not from the field. It chooses the
				// source: the circle record outside a space, the caller's group membership inside
				// one.
				boolean isSpace = intent.getBooleanExtra(IS_SPACE, false);
				if (!isSpace) {
					MyCircle myCircle = circleListDao.getSingleCircle(circleId, getLoginedUser().getUserId());
					// Only 0 hides and only 1 shows; any other value or a missing record leaves
					// the button as it is.
					if (myCircle != null && myCircle.getAllowSendTopic() == 0) {
						MyCircleActivity.this.writeTopic.setVisibility(View.GONE);
					} else if (myCircle != null && myCircle.getAllowSendTopic() == 1) {
						MyCircleActivity.this.writeTopic.setVisibility(View.VISIBLE);
					}

				} else {
					// In a space, the permission comes from the logged-in user's member record in
					// the group with this id.
					MsgGroupMember msgGroupMember = DBManager.getMsgGroupMemberDaoAdapter().getOneMember(circleId, getLoginedUser().getUserId());
					if (msgGroupMember != null && msgGroupMember.getIsAllowTopic() == 0) {
						MyCircleActivity.this.writeTopic.setVisibility(View.GONE);
					} else if (msgGroupMember != null && msgGroupMember.getIsAllowTopic() == 1) {
						MyCircleActivity.this.writeTopic.setVisibility(View.VISIBLE);
					}
				}
			}

		};
		this.registerReceiver(allowSendTopicReceiver, new IntentFilter("circle.allowsendtopic.update"));
	}

	/**
	 * 初始化界面标题
	 */
	private void initTitle() {

		// The return button only finishes this activity.
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyCircleActivity.this.finish();
			}
		});

		title.setText(circleName);

		title.setOnDoubleClickListener(new CanDoubleClickTextView.OnDoubleClickListener() {

			@Override
			public void onDoubleClick(View view) {
				// Double-clicking the title jumps back to the top of the list.
				mListView.requestFocusFromTouch();
				mListView.setSelection(0);
			}
		});

		// Outside a space, the right button opens the circle details and the write bar at the
		// bottom becomes the write button.
		if (!isSpace) {
			rightBtnArea.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.detail_selector));
			rightBtnArea.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 开始跳转到详情页面
					Intent intent = new Intent(MyCircleActivity.this, CircleInfoActivity.class);
					intent.putExtra("circleId", circleId);
					intent.putExtra("hasJoined", true);
					// The circle is opened as already joined; the type value is passed to
					// CircleInfoActivity as it stands.
					intent.putExtra("type", 10121);
					startActivity(intent);
				}
			});

			notSpaceWriteTopic.setVisibility(View.VISIBLE);
			SkinChooseUtil.setDrawableLeft(write_topic, R.drawable.write_topic_selector);
			writeTopic = notSpaceWriteTopic;
		} else {
			// In a space, the right button shows a write icon and becomes the write button itself,
			// and the bottom bar is hidden.
			rightBtnArea.setVisibility(View.VISIBLE);
			rightBtn.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.write_selector));
			notSpaceWriteTopic.setVisibility(View.GONE);
			writeTopic = rightBtnArea;
		}
		// 用户点击发话题按钮
		writeTopic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCircleActivity.this, WriteTopicActivity.class);
				intent.putExtra("circleId", circleId);
				intent.putExtra(IS_SPACE, isSpace);
				// Started for a result so onActivityResult can scroll to the top once the topic is
				// sent.
				startActivityForResult(intent, REQUEST_SEND_NOTICE);
			}
		});

		// 检查是否允许发言
		MyCircle myCircle = circleListDao.getSingleCircle(circleId, getLoginedUser().getUserId());
		// A stored circle record takes priority over the intent's allowTopic; only values 0 and 1
		// change visibility.
		if (myCircle != null) {
			if (myCircle.getAllowSendTopic() == 0) {
				writeTopic.setVisibility(View.GONE);
			} else if (myCircle.getAllowSendTopic() == 1) {
				writeTopic.setVisibility(View.VISIBLE);
			}
		} else {
			// With no stored record, the caller's permission is applied when one was given.
			if (allowTopic != -1) {
				if (allowTopic == 1) {
					writeTopic.setVisibility(View.VISIBLE);
				} else if (allowTopic == 0) {
					writeTopic.setVisibility(View.GONE);
				}

				// A local record is created with the caller's permission, the current time as
				// share time, an empty summary and no unread state, so later lookups, including
				// allowSendTopicReceiver, find it.
				MyCircle circle = new MyCircle();
				circle.setId(circleId);
				circle.setName(circleName);
				circle.setOwner_id(getLoginedUser().getUserId());
				circle.setAllowSendTopic(allowTopic);
				circle.setShareTime(new Date().getTime());
				circle.setSummary("");
				circle.setIsSpace(isSpace ? 1 : 0);
				circle.setUnReadStatus(0);
				circle.setUpdatestamp(0L);
				circleListDao.addCircle(circle);
			}
		}
	}

	// ListView列表、添加下拉和上拉操作事件、适配器的初始化
	private void initCircleList() {
		// 数据初始化
		circleShareItemList.add(new CircleShareItem(-1));
		// The header was added just before, so the locally stored shares go from index 1 on, each
		// passed through getItemByCircle.
		List<CircleShare> localCircleList = circleShareDao.getCircleListById(circleId, getLoginedUser().getUserId());
		if (!Validators.isEmpty(localCircleList)) {
			for (CircleShare circleShare : localCircleList) {
				// 设置显示备注名
				circleShareItemList.add(getItemByCircle(circleShare));
			}
		}

		// 加载圈子消息列表到ListView
		circleShareAdapter = new CircleShareAdapter(this, getLoginedUser(), paramWraper, circleShareItemList);
		circleShareAdapter.setIsSpace(isSpace);
		// The adapter must be set before any refresh below, because refreshes only notify it.
		mListView = myCircleListView.getRefreshableView();
		mListView.setAdapter(circleShareAdapter);
		// 是否首次进入圈子
		boolean isFirstIn = AppstoreConfigManager.getBoolean(getLoginedUser().getUserId(), "isFirstIn_" + circleId);
		// 获取上次进入圈子页面的时间, 如果历史记录不存在, 则默认为当前时间
		String lastInTime = getPreferenceModel().getString(PreferenceConstants.getLastInCircleTime(circleId, getLoginedUser().getUserId()), DateUtils.date2StringBySecond(new Date()));
		// 保存当前时间到历史记录中
		getPreferenceModel().putString(PreferenceConstants.getLastInCircleTime(circleId, getLoginedUser().getUserId()), DateUtils.date2StringBySecond(new Date()));
		// 判断是否为第一次加载，加载数据
		if (isFirstIn) {
			// Exactly one auto-refresh cause is chosen, in this order: first entry, unread
			// messages, more than 5 minutes since the last visit, or a recent quit flag. First
			// entry shows a progress dialog and requests directly with isFirst true. lastInTime
			// was read before the current time was stored, so it holds the previous visit.
			isNeedAutoRefresh = true;
			// 设置启动进度条
			newProgressDialog = new NewProgressDialog(this, "正在加载，请稍后");
			newProgressDialog.show();
			// 加载数据
			refreshCircleList(true);
		} else if (messageNum > 0) {
			isNeedAutoRefresh = true;
			// Posting defers setRefreshing until this method has attached the refresh listener
			// below.
			handler.post(new Runnable() {
				public void run() {
					// 下拉刷新圈子列表
					myCircleListView.setRefreshing();
				}
			});
		} else if (DateUtils.addMinute(DateUtils.string2DateTime(lastInTime), 5).before(new Date())) {
			// 距上次进入圈子已超过5分钟
			// 下拉刷新
			isNeedAutoRefresh = true;
			// For example, if the last visit was at 10:00:00, its time plus 5 minutes (10:05) is
			// before 10:06, so a refresh starts, but at 10:03 it does not.
			handler.post(new Runnable() {
				public void run() {
					// 下拉刷新圈子列表
					myCircleListView.setRefreshing();
				}
			});

		} else if (getNoticeDB().getBooleanValue("hasQuit" + circleId, false)) {
			// The hasQuit flag is cleared in refreshCircleList after a successful refresh.
			isNeedAutoRefresh = true;
			// 刚退出活群，pulltorefresh
			handler.post(new Runnable() {
				public void run() {
					// 下拉刷新圈子列表
					myCircleListView.setRefreshing();
				}
			});
		}

		// 添加刷新和加载监听
		myCircleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCircleList(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With only the header there is no oldest share to page from, and loadMore needs a
				// real share at the end of the list to build its salt.
				if (circleShareItemList.size() <= 1) {
					myCircleListView.onRefreshComplete();
				} else {
					loadMore();
				}
			}
		});

		// 首次进入圈子，刷新数据。在异步任务完成后通知界面更新
		if (isNeedAutoRefresh) {
			// When a refresh is pending, only the empty view is set from local data; checkData,
			// which also sets the pull modes, runs after the refresh succeeds.
			if (circleShareItemList.size() == 1) {
				emptyView.setVisibility(View.VISIBLE);
			} else {
				emptyView.setVisibility(View.GONE);
			}
		} else {
			checkData();
		}
	}

	// 刷新
	private void refreshCircleList(final boolean isFirst) {
		// Fetches the newest page of shares. On success the list is rebuilt from the database and
		// the circle summary is updated; isFirst also closes the dialog and clears the first-in
		// flag.
		BaseHttpTask refreshTask = new BaseHttpTask(this, false);
		refreshTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				// Notice keys are cleared for the items shown now, before the list is replaced.
				refreshFlag();
				// 重新从DB取最新的消息
				List<CircleShare> newCircleShareList = circleShareDao.getCircleListById(circleId, getLoginedUser().getUserId());
				if (!Validators.isEmpty(newCircleShareList)) {
					// 标记已读
					markReaded(newCircleShareList);
					// 更新列表数据
					circleShareItemList.clear();
					circleShareItemList.add(new CircleShareItem(-1));
					for (CircleShare circleShare : newCircleShareList) {
						circleShareItemList.add(getItemByCircle(circleShare));
					}
					circleShareAdapter.notifyDataSetChanged();

					// 根据共享发送状态获取真正的最近一条信息
					CircleShareItem item = null;
					// The summary comes from the first share from index 1 whose status is SUCCESS,
					// so shares still sending or failed are passed over; if none succeeded, the
					// summary is left unchanged.
					for (int i = 1; i < circleShareItemList.size(); i++) {
						CircleShareItem circleShareItem = circleShareItemList.get(i);
						if (circleShareItem.getCircleShare().getStatus() == ShareStatusEnum.SUCCESS.getValue()) {
							item = circleShareItem;
							break;
						}
					}
					if (item != null) {
						CircleShare newCircleShare = item.getCircleShare();
						String content = newCircleShare.getRealName() + ":";
						long time = newCircleShare.getCreationTime();
						// 文档
						if (6 == item.getType()) {
							if (!Validators.isEmpty(newCircleShare.getDocId())) {
								content += "[文档]" + newCircleShare.getDocName();
							} else {
								content += "[文档]" + newCircleShare.getTitle();
							}
							// 链接
						} else if (7 == item.getType()) {
							content += "[链接]" + newCircleShare.getTitle();

						} else if (!Validators.isEmpty(newCircleShare.getPics())) {
							content += "[图片]";

						} else if (!Validators.isEmpty(newCircleShare.getSounds())) {
							content += "[语音]";
						}// 文字
						else {
							content += newCircleShare.getWords();
						}

						// Unlike the deletion path, the summary is stored under the logged-in
						// user's id.
						circleListDao.updateCircle(newCircleShare.getCircleId(), getLoginedUser().getUserId(), time, content);
						// 刷新一下桌面
						Intent it = new Intent("notification_broadcast");
						it.putExtra("new_msg", NewMsgTypeEnum.LOCAL_REFRESH.getValue());
						sendBroadcast(it);
					}

				} else {
					circleShareItemList.clear();
					circleShareItemList.add(new CircleShareItem(-1));
					circleShareAdapter.notifyDataSetChanged();
				}
				// 完成下拉刷新任务
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The refresh indicator is closed 200 ms later, and checkData then sets
						// the empty view and pull modes.
						myCircleListView.onRefreshComplete();
						checkData();
					}
				}, 200L);
				// Only a successful first refresh clears the first-in flag; after a failure, the
				// next entry again loads with the progress dialog.
				if (isFirst) {
					newProgressDialog.dismiss();
					AppstoreConfigManager.setBoolean(getLoginedUser().getUserId(), "isFirstIn_" + circleId, false);
				}

				if (getNoticeDB().getBooleanValue("hasQuit" + circleId, false)) {
					getNoticeDB().setBooleanValue("hasQuit" + circleId, false);
				}
			}
		});

		refreshTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				// On failure the server message is shown and the list keeps its current items and
				// modes.
				ToastUtils.displayTextShort(MyCircleActivity.this, result.getMessage());
				// 完成下拉刷新任务
				myCircleListView.onRefreshComplete();
				if (isFirst) {
					newProgressDialog.dismiss();
				}
			}
		});

		refreshTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				// 获取结果
				return JsonEntityUtils.getCircleList(jsonObject, circleId, circleShareDao, getLoginedUser().getUserId(), EventTypeEnum.PAGE_DOWN.getValue());
			}
		});

		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/share_list.json";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("circleId", circleId);
		// Refresh sends an empty salt with PAGE_DOWN, and loadMore sends the oldest loaded time
		// with PAGE_UP.
		paramsMap.put("salt", "");
		paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_DOWN.getValue()));
		Params param3 = new Params(paramsMap);

		refreshTask.execute(param1, param2, param3);
	}

	// 加载更多
	private void loadMore() {
		// Appends the next older page. On success the list object returned by dataCallback is used
		// directly rather than reread from the database.
		BaseHttpTask loadMoreTask = new BaseHttpTask(this, false);
		loadMoreTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@SuppressWarnings({ "unchecked" })
			@Override
			public void successCallback(Results result) {
				// 完成上拉下载更多数据任务
				myCircleListView.onRefreshComplete();
				// 取本次加载到的消息
				List<CircleShare> newCircleShareList = (List<CircleShare>) result.getObject();
				if (!Validators.isEmpty(newCircleShareList)) {
					// 标记已读
					markReaded(newCircleShareList);
					// 更新列表数据
					for (CircleShare circleShare : newCircleShareList) {
						circleShareItemList.add(getItemByCircle(circleShare));
					}
					// With no more results, pulling up is turned off so the user can only refresh;
					// checkData turns BOTH back on once the list reaches a full page again.
					circleShareAdapter.notifyDataSetChanged();
				} else {
					// 没有更多数据，只保留下拉刷新
					myCircleListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
		});

		loadMoreTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				// 完成上拉下载更多数据任务
				myCircleListView.onRefreshComplete();
			}
		});

		loadMoreTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getCircleList(jsonObject, circleId, circleShareDao, getLoginedUser().getUserId(), EventTypeEnum.PAGE_UP.getValue());
			}
		});

		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/share_list.json";
		Params param2 = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", getLoginedUser().getUserId());
		paramsMap.put("circleId", circleId);
		// The salt is the creation time of the last item, which the caller's size check ensures is
		// a real share. For example, a last share created at 1234567 sends salt "1234567".
		paramsMap.put("salt", String.valueOf(circleShareItemList.get(circleShareItemList.size() - 1).getCircleShare().getCreationTime()));
		paramsMap.put("eventType", String.valueOf(EventTypeEnum.PAGE_UP.getValue()));
		Params param3 = new Params(paramsMap);

		loadMoreTask.execute(param1, param2, param3);
	}

	// 标记已读
	private void markReaded(List<CircleShare> newCircleShareList) {

		// Signs, on the server and then locally, each share that has signing switched on, was
		// posted by someone else and is not already signed (status 1).
		List<CircleShare> needSignList = new ArrayList<>();
		if (!Validators.isEmpty(newCircleShareList)) {
			StringBuilder markShareIds = new StringBuilder();
			for (CircleShare share : newCircleShareList) {
				if (share.getSignSwitch() != 0 && !share.getUserId().equals(getLoginedUser().getUserId()) && share.getSignStatus() != 1) {
					needSignList.add(share);
					markShareIds.append(share.getId());
					markShareIds.append(",");
				}
			}
			if (markShareIds.length() != 0) {

				// The trailing comma is cut off, so ids a and b become "a,b," and then "a,b".
				String shareIds = markShareIds.substring(0, markShareIds.length() - 1);
				LogUtils.debug(TAG, shareIds);
				if (shareIds.length() == 0) {
					return;
				}
				BaseHttpTask signTask = new BaseHttpTask(this, false);
				signTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
					@Override
					public void successCallback(Results result) {
						LogUtils.debug(TAG, "signTask successCallback: 标记已读成功");
						if (!Validators.isEmpty(needSignList)) {
							ArrayList<String> msgIds = new ArrayList<>();
							for (CircleShare circleShare : needSignList) {
								// Each signed share is marked SIGNED in memory, stored as 1 in the
								// share table and as "1" in the message detail table.
								circleShare.setSignStatus(SignStatus.SIGNED.getValue());
								DBManager.getCircleShareDao().modifyCircleSignStatus(circleShare.getId(), 1, getLoginedUser().getUserId());
								DBManager.getMsgDetailDaoAdapter().modifyMsgContentExt(Integer.toString(1), circleShare.getId(), getLoginedUser().getUserId());
								msgIds.add(circleShare.getId());
							}
							// 发送签到广播
							Intent intent = new Intent("circle.detail.sign.broadcast");
							// The signed ids are broadcast together so other screens can update
							// their sign state.
							intent.putExtra("msgIds", msgIds);
							sendBroadcast(intent);
						}
					}
				});

				signTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
					@Override
					public void failCallback(Results result) {
						LogUtils.debug(TAG, "signTask failCallback: 标记已读失败");
					}
				});

				signTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
					@Override
					public Object dataCallback(JSONObject jsonObject) throws JSONException {
						// The raw JSON is returned as is, because only success or failure is used.
						return jsonObject;
					}
				});

				Params param1 = new Params(getLoginedUser().getTicket());
				String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/sign.json";
				Params param2 = new Params(httpUrl);
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("userId", getLoginedUser().getUserId());
				paramsMap.put("circleId", circleId);
				paramsMap.put("shareId", shareIds);
				Params param3 = new Params(paramsMap);
				signTask.execute(param1, param2, param3);
			}
		}
	}

	private CircleShareItem getItemByCircle(CircleShare circleShare) {
		// realName is replaced by the remark name the logged-in user gave the author, so the list
		// shows that name.
		circleShare.setRealName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), circleShare.getUserId(), circleShare.getRealName()));
		// 这些类型保留原类型，其余按普通信息处理
		if (circleShare.getShareType() == -1 || circleShare.getShareType() == 1 || circleShare.getShareType() == 6 || circleShare.getShareType() == 8
				|| circleShare.getShareType() == 7) {
			// Share types -1, 1, 6, 7 and 8 keep their own view type; every other type becomes 0,
			// a plain message.
			CircleShareItem circleShareItem = new CircleShareItem(circleShare.getShareType());
			circleShareItem.setCircleShare(circleShare);
			return circleShareItem;
		} else {
			CircleShareItem circleShareItem = new CircleShareItem(0);
			circleShareItem.setCircleShare(circleShare);
			return circleShareItem;
		}
	}

	private void checkData() {
		// With only the header, the empty view shows and pulling is disabled. Below a full page
		// plus header (11) only pull-down works; for example, 9 shares give a size of 10, while 10
		// shares give 11 and enable pull-up too.
		if (circleShareItemList.size() <= 1) {
			emptyView.setVisibility(View.VISIBLE);
			myCircleListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			emptyView.setVisibility(View.GONE);
			if (circleShareItemList.size() < PAGE_SIZE + 1) {
				myCircleListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				myCircleListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_SEND_NOTICE:
				// Jumps to the top, where circleSendShareReceiver puts a share that is being sent.
				mListView.requestFocusFromTouch();
				mListView.setSelection(0);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered only if it was created, so a failure before registration
		// does not cause an unregister call.
		if (circleDetailReceiver != null) {
			unregisterReceiver(circleDetailReceiver);
		}
		if (circleSendShareReceiver != null) {
			unregisterReceiver(circleSendShareReceiver);
		}
		if (circleSignedCountReceiver != null) {
			unregisterReceiver(circleSignedCountReceiver);
		}
		if (allowSendTopicReceiver != null) {
			unregisterReceiver(allowSendTopicReceiver);
		}
		// Clears the notice keys for the shares still shown when the activity ends.
		refreshFlag();
	}

	/**
	 * Removes the "circle_" key of each loaded share from noticeDB; the header has no share and is
	 * skipped by the null check.
	 */
	public void refreshFlag() {
		for (CircleShareItem circleShareItem : circleShareItemList) {
			CircleShare share = circleShareItem.getCircleShare();
			if (share != null) {
				noticeDB.removeKey("circle_" + share.getId());
			}
		}
	}

}
