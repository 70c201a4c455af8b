/*
 * Shows the logged-in user's collected items in a pull-to-refresh list. It reads the local
 * database first and fetches from the server behind a progress dialog only when that cache is
 * empty. Server pages are requested by event type, using a creation-time cursor taken from the
 * first or last list item. After each successful response the whole list is re-read from the DAO
 * and handed to the adapter. Report, copy and delete choices from an item's long-press menu are
 * handled here; delete removes the item on the server, then from the list and the DAO. The shared
 * MediaPlayer and video model are paused or released around refreshes and lifecycle callbacks.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.MyCollectionAdapter;
import com.selmelia.jalvilio.android.adapter.clazzcircle.ParamWraper;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CollectShareDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.CollectShare;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.model.clazzcircle.ForbiddenWordsModel;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.VoicePlayingBgUtil;
import com.selmelia.jalvilio.android.video.VideoPlayerModel;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的收藏Activity
 */
public class MyCollectionActivity extends BaseActivity {

	/**
	 * Threshold for checkData's refresh mode: with 7 items only pull-down is allowed, while 10 or
	 * more also enables pull-up paging.
	 */
	public static final int PAGE_SIZE = 10;

	public final String TAG = getClass().getSimpleName();

	// 列表项中语音播放的对于对象
	private MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Handler bound to the thread that constructs the activity; it is shared with playBgUtil and
	 * used to delay closing the progress dialog after the first load.
	 */
	private Handler handler = new Handler();

	// 处理喇叭动画
	private VoicePlayingBgUtil playBgUtil = new VoicePlayingBgUtil(handler);
	
	// 列表一些对象的模型
	private VideoPlayerModel videoPlayerModel = new VideoPlayerModel();
	
	/**
	 * Created only in initCollectList, so it stays null until a list is first shown;
	 * onActivityResult and onResume check for that.
	 */
	private MyCollectionAdapter adapter;


	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	@InjectView(R.id.title)
	private TextView title;

	// 显示没有数据链接
	@InjectView(R.id.noResult)
	private RelativeLayout noResult;

	@InjectView(R.id.collectionListView)
	private PullToRefreshListView collectionListView;

	private ListView mListView;

	/**
	 * Created only when the cache is empty at startup; both request callbacks dismiss it only in
	 * that same case (isInEmpty).
	 */
	private NewProgressDialog newProgressDialog;

	/**
	 * Bundle of user, user type and video model passed to the adapter; initParamWraper must fill
	 * it before any adapter is built.
	 */
	private ParamWraper paramWraper;

	/**
	 * List the adapter shows; each server response replaces it with a fresh DAO read, so the
	 * adapter must be handed the new reference every time.
	 */
	private List<CollectShare> collectList = new ArrayList<CollectShare>();

	/**
	 * Startup snapshot from the DAO, used only to choose between showing cached items and loading
	 * from the server.
	 */
	private List<CollectShare> localCollectList = new ArrayList<CollectShare>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results are handled: another request code is forwarded to the superclass, and
		// non-OK results are dropped for every code.
		if (resultCode == RESULT_OK) {
			if (REQUEST_COLLECT_LINK == requestCode) {
				if (data != null) {
					int collectResult = data.getIntExtra("collectResult", 0);
					// A value of 1 means an item was newly collected; it is put at index 0 so it
					// shows first, and nothing happens before the adapter exists.
					if (collectResult == 1 && adapter != null) {
						// 跟新列表的显示数据
						CollectShare temp = (CollectShare) data.getSerializableExtra("collectObj");
						if (temp != null) {
							collectList.add(0, temp);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} else {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Field initializers run while the activity object is built, before onCreate, so the DAO and
	 * logged-in user are fixed from then on.
	 */
	private CollectShareDao collectShareDao = DBManager.getCollectShareDao();
	private final LoginedUser loginedUser = getLoginedUser();
	private final int REQUEST_COLLECT_LINK = 1321;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_collection);

		title.setText("收藏");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// paramWraper must be ready before initData, because initData may build the adapter at
		// once from cached items.
		initParamWraper();
		initData();
	}

	private void initParamWraper() {
		paramWraper = new ParamWraper();
		paramWraper.loginedUser = loginedUser;
		paramWraper.videoPlayerModel = videoPlayerModel;
		paramWraper.userType = loginedUser.getUserType().getValue();
	}

	private void initData() {
		// A non-empty cache is shown with no network call. An empty one triggers a load with
		// eventType 0, with both flags true so the callbacks build the list and close the dialog.
		localCollectList = collectShareDao.getAllCollectShareList(loginedUser.getUserId());
		if (!Validators.isEmpty(localCollectList)) {
			collectList.addAll(localCollectList);
			initCollectList(collectList);
		} else {
			newProgressDialog = new NewProgressDialog(this, "正在加载，请稍后");
			newProgressDialog.show();
			getServerList(true, true, 0);
		}
	}

	private void initCollectList(List<CollectShare> collectList) {
		// The long-press listener lets the adapter pass each row view with its menu labels and
		// collect type, so the activity attaches the menu behaviour to that view.
		adapter = new MyCollectionAdapter(this, collectList, paramWraper, mediaPlayer, playBgUtil, new MyCollectionAdapter.LongPressListener() {

			@Override
			public void onLongPress(View view, final CollectShare collectShare, final String[] messages, final int collectType) {
				view.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if (v instanceof TextView) {
							v.setTag(false);
						}
						MultiSelDialog multiSelDialog = new MultiSelDialog(MyCollectionActivity.this);
						multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {

							@Override
							public void onClick(MultiSelDialog source, int which, String item) {
								if ("匿名举报".equals(item)) {
									ForbiddenWordsModel.getInstance().showAnonymousReport(MyCollectionActivity.this, collectShare.getId());
								} else if (collectType == 1 && "复制".equals(item)) {
									ClipboardUtils.copyText(MyCollectionActivity.this, collectShare.getContent());
								} else if ("删除".equals(item)) {
									BaseHttpTask collectTask = new BaseHttpTask(MyCollectionActivity.this, false);
									collectTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

										@Override
										public void successCallback(Results result) {
											// Scans the whole list and keeps the last index whose
											// id matches. With no match, the list, adapter and DAO
											// are left untouched. The DAO row is removed only
											// after the server reports success.
											int index = -1;// 收藏列表的posotion
											for (int i = 0; i < collectList.size(); i++) {
												CollectShare temp = collectList.get(i);
												if (collectShare.getId() != null && temp.getId().equals(collectShare.getId())) {
													index = i;
												}
											}
											if (index != -1) {
												collectList.remove(index);
												adapter.setNotifyDataSetChanged(collectList);
												collectShareDao.removeOneCollectShare(loginedUser.getUserId(), collectShare.getId());
												// Recomputes the refresh mode, e.g. deleting one of
												// 10 items drops from BOTH to pull-from-start only.
												checkData();
											}
										}
									});
									collectTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

										@Override
										public void failCallback(Results result) {
										}
									});
									// Task arguments are ticket, endpoint URL and form map, in
									// that order, the same triple getServerList sends.
									Params param1 = new Params(paramWraper.loginedUser.getTicket());
									Params param2 = new Params(paramWraper.loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/remove.json");
									Map<String, String> paramsMap = new HashMap<String, String>();
									paramsMap.put("id", collectShare.getId());
									paramsMap.put("userId", loginedUser.getUserId());
									Params param3 = new Params(paramsMap);
									collectTask.execute(param1, param2, param3);
								}
							}
						});
						multiSelDialog.show();
						return true;
					}
				});

			}
		});
		mListView = collectionListView.getRefreshableView();
		mListView.setAdapter(adapter);
		collectionListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshCollectShareList(false, EventTypeEnum.PAGE_DOWN.getValue());
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// With zero or one item nothing is requested and the indicator is closed at once.
				if (collectList.size() <= 1) {
					collectionListView.onRefreshComplete();
				} else {
					// 刷新更多消息
					refreshCollectShareList(false, EventTypeEnum.PAGE_UP.getValue());
				}
			}
		});
		// Sets the empty view and the allowed pull directions from the current count.
		checkData();
	}

	private void refreshCollectShareList(final boolean isForFirst, int eventType) {

		// Voice playback is paused and any video row is stopped and reset to its idle look before
		// the list changes under them.
		if (mediaPlayer != null) {
			adapter.setMediaplayerPause();
		}
		if (videoPlayerModel != null) {
			if (videoPlayerModel.getPlayerView() != null) {
				videoPlayerModel.setPlayBtnVisible(View.VISIBLE);
				videoPlayerModel.setBackGroundVisible(View.VISIBLE);
				videoPlayerModel.getPlayerView().getProgressBar().setVisibility(View.INVISIBLE);
				videoPlayerModel.stopVideo();
				videoPlayerModel.getPlayerView().setIsCanceled(true);
			}
		}

		// Only the two paging events reach the server; any other value does nothing.
		if (eventType == EventTypeEnum.PAGE_DOWN.getValue() || eventType == EventTypeEnum.PAGE_UP.getValue()) {
			getServerList(false, false, eventType);
		}

	}

	/**
	 * isInEmpty marks the startup load that opened the progress dialog; isInitList makes the
	 * success path build the adapter instead of updating it.
	 */
	private void getServerList(final boolean isInEmpty, final boolean isInitList, int eventType) {
		BaseHttpTask myCollectionTask = new BaseHttpTask(this, false);

		myCollectionTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				// The data callback parses the response with the DAO and user id. The list shown
				// is then the user's full DAO contents, not just the returned page.
				collectList = collectShareDao.getAllCollectShareList(loginedUser.getUserId());
				if (isInitList) {
					initCollectList(collectList);
				} else {
					adapter.setNotifyDataSetChanged(collectList);
					checkData();
				}
				collectionListView.onRefreshComplete();
				if (isInEmpty) {
					// The dialog closes 200 ms later. checkData is repeated only when the list was
					// updated rather than built, since initCollectList already runs it.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							newProgressDialog.dismiss();
							if (!isInitList) {
								checkData();
							}
						}
					}, 200);
				}
			}
		});

		myCollectionTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				if (isInEmpty) {
					newProgressDialog.dismiss();
					ToastUtils.displayTextShort(MyCollectionActivity.this, "请求失败");
				}
				collectionListView.onRefreshComplete();
			}
		});

		// Runs before the success callback and produces the result it receives.
		myCollectionTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject resultData) throws JSONException {
				return JsonEntityUtils.getCollectList(resultData, collectShareDao, loginedUser.getUserId());
			}
		});

		Params param1 = new Params(loginedUser.getTicket());
		Params param2 = new Params(loginedUser.getWebsiteConfig().getEtohUrl() + "/collect/list.json");
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", loginedUser.getUserId());
		paramsMap.put("eventType", String.valueOf(eventType));
		String salt = "";
		// PAGE_UP sends the last item's creation time and PAGE_DOWN the first item's; other event
		// types, such as the initial 0, use no item. Both branches index the list, which relies on
		// checkData disabling pulls when it is empty.
		if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
			salt = String.valueOf(collectList.get(collectList.size() - 1).getCreationTime());
		} else if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
			salt = String.valueOf(collectList.get(0).getCreationTime());
		}

		paramsMap.put("salt", salt);
		Params param3 = new Params(paramsMap);
		myCollectionTask.execute(param1, param2, param3);
	}

	/**
	 * 检测数据
	 */
	private void checkData() {
		// An empty list shows the no-result view and disables pulling entirely, so no paging
		// cursor is read from an empty list.
		if (collectList == null || collectList.size() == 0) {
			noResult.setVisibility(View.VISIBLE);
			collectionListView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			noResult.setVisibility(View.GONE);
			if (collectList.size() < PAGE_SIZE) {
				collectionListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			} else {
				collectionListView.setMode(PullToRefreshBase.Mode.BOTH);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 视频播放列表
		if (videoPlayerModel != null) {
			videoPlayerModel.stopVideo();
		}
		// Stop and reset run only while playing; an IllegalStateException is logged so that
		// release still runs.
		if (mediaPlayer != null) {

			try {
				if (mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
					mediaPlayer.reset();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
		}

		super.onDestroy();
	}

	// 录音播放停止了
	@Override
	protected void onPause() {
		super.onPause();

		try {
			// Same stop-and-reset as onDestroy, but the player is kept for reuse; the speaker
			// animation is stopped and video is paused rather than stopped.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		playBgUtil.stopPlay();

		// 视频播放停止
		if (videoPlayerModel != null) {
			videoPlayerModel.pauseVideo();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws rows so changes made while paused are shown.
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
	}
}
