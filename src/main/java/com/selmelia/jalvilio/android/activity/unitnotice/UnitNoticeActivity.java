/*
 * Shows notices for the logged-in user in a pull-to-refresh list split into received, unsent and
 * sent tabs; only users with write permission see the tab bar and the compose button. Entry and
 * pull-down loads first show the notices cached in the local notice DAO. They then decide from
 * per-tab preferences (first visit, last entry time, unread count) whether to query the server.
 * Server results replace or extend the shared schoolNoticeList, which the inner adapter renders
 * row by row. Broadcasts, delete and send requests edit that same list and the local store, and
 * checkData switches the empty view after each change.
 */
package com.selmelia.jalvilio.android.activity.unitnotice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.clipboard.ClipboardUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.ActivityHelper;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleHelper;
import com.selmelia.jalvilio.android.activity.clazzcircle.SchoolSendNoticeActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.HomePageMsgListDaoAdapter;
import com.selmelia.jalvilio.android.db.SchoolNoticeDaoAdapter;
import com.selmelia.jalvilio.android.entity.HomePageMsg;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SchoolNotice;
import com.selmelia.jalvilio.android.entity.SerializableMap;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NewMsgTypeEnum;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.MediaPlayerModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.ImageUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.AlterDialogUtils2;
import com.selmelia.jalvilio.android.view.dialog.MultiSelDialog;
import com.selmelia.jalvilio.android.view.imageview.ClassCircleImageView;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;
import com.selmelia.jalvilio.android.view.textview.CollapsibleTextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class UnitNoticeActivity extends BaseActivity {
	public static final String TAG = UnitNoticeActivity.class.getSimpleName();
	public static final String PARAM_CURRENT_TAB = "param.current.tab";
	public static final String PARAM_NOTICE = "param.notice";
	public static final String PARAM_AUTH_MAP = "param.auth.map";
	public static final String PARAM_TO_ID = "param.toId";
	/**
	 * Server page size; a refresh returning fewer rows than this turns off pull-up loading, since
	 * there is nothing more to fetch.
	 */
	public static final int PAGE_SIZE = 10;
	/**
	 * The tab constants double as indexes into textViews and as the notice type values compared in
	 * the broadcast receiver and stored by the DAO.
	 */
	public static final int RECEIVE_TAB = 0;// 收到
	public static final int UNSEND_TAB = 1;//待发送
	public static final int SEND_TAB = 2;//已发送
	public static final int REQUEST_WRITE_NOTICE = 1002;
	@InjectView(R.id.returnBtn)
	private ImageButton returnBtn;

	@InjectView(R.id.title)
	private TextView title;
	
	@InjectView(R.id.noticeBtn)
	private RelativeLayout noticeBtn;

	@InjectView(R.id.no_result)
	private RelativeLayout noResult;

	@InjectView(R.id.noticeContent)
	private TextView noticeContent;
	
	@InjectView(R.id.noticeImage)
	private ImageView noticeImage;

	@InjectView(R.id.noticeListView)
	private PullToRefreshListView listView;
	
	@InjectView(R.id.receiveTab)
	private TextView receiveTab;
	
	@InjectView(R.id.unSendTab)
	private TextView unSendTab;

	@InjectView(R.id.sendTab)
	private TextView sendTab;
	
	@InjectView(R.id.tabLayout)
	private LinearLayout tabLayout;
	
	private List<TextView> textViews = new ArrayList<TextView>();
	
	/**
	 * Keys are authType values as strings and values are authName, filled by getNoticeAuthList
	 * from the stored JSON.
	 */
	private Map<String, String> authMap = new LinkedHashMap<String, String>();// 当前用户权限
	/**
	 * Starts from the intent extra and is changed only by setSelector; every preference key, DAO
	 * query and request URL is chosen by it.
	 */
	private int currentTab;
	private String toId;

	private MyNoticeAdapter noticeAdapter;// 列表适配器
	
	private boolean canWrite ;
	private boolean canDelete ;
	/**
	 * Shared by the adapter, the network callbacks, the broadcast receiver and refreshFlag;
	 * loadLocalData replaces the object, so code must read the field rather than keep a reference
	 * to it.
	 */
	private List<SchoolNotice> schoolNoticeList = new ArrayList<SchoolNotice>();

	private BroadcastReceiver shareChangeReceiver;
	
	private SchoolNoticeDaoAdapter noticeDao  = DBManager.getSchoolNoticeDaoAdapter();
	private HomePageMsgListDaoAdapter homePageMsgListDao = DBManager.getHomePageMsgListDaoAdapter();
	
	private MediaPlayerModel mediaPlayerModel;
	
	/**
	 * Guards against starting a second refresh while one is in flight; set when a request is
	 * decided on and cleared by the success or fail callback.
	 */
	private boolean isRefreshing = false;// 下拉刷新标识
	/**
	 * Same guard for load-more: set in initLoadMoreParams and cleared when the PAGE_UP request
	 * completes either way.
	 */
	private boolean isLoading = false;// 加载更多标识

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unit_notice);
		
		// initData must run before getTab because initAuth sets canWrite, which decides whether
		// the tab bar exists. initTab must fill textViews before setSelector can style them, and
		// initList needs the adapter that initData created.
		initData();
		initReceiver();
		getTab();
		setSelector(currentTab);
		initList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Scrolls only when the compose screen reports success; cancelled compose screens leave
		// the list position alone.
		if (resultCode == RESULT_OK && requestCode == REQUEST_WRITE_NOTICE) {
			moveToFirstPosition();// 发送完新通知后，列表移到第一个可见位置
		}
		
	}
	

	private void initData() {
		// Defaults to the received tab; toId may be null and is still embedded in the preference
		// and cache keys below.
		currentTab = getIntent().getIntExtra(PARAM_CURRENT_TAB, 0);
		toId = getIntent().getStringExtra(PARAM_TO_ID);
		mediaPlayerModel = new MediaPlayerModel(UnitNoticeActivity.this);
		initAuth();
		initHead();
		initAdapter();
	}
	
	private void initAuth() {
		// The permissions are a JSON array read from the notice preference store, so a missing or
		// empty value leaves authMap empty and both flags false.
		String jsonStr = getNoticeDB().getStringValue("school.notice.auth");
		authMap = getNoticeAuthList(jsonStr);
		canWrite = (!authMap.isEmpty()) && authMap.containsKey(NoticeAuthEnum.WRITE.getValue()) ? true : false;
		canDelete = (!authMap.isEmpty()) && authMap.containsKey(NoticeAuthEnum.DELETE.getValue()) ? true : false;
	}

	// 初始化头部
	private void initHead() {
		returnBtn.setOnClickListener(new NoDoubleClickListener() {

			@Override
			public void onNoDoubleClick(View v) {
				finish();
			}
		});
		initTitle();
		initWriteEntrance();// 初始化发表入口
	}
	
	private void initTitle() {
		// Teachers see a unit title and all other user types see a school title.
		if(getLoginedUser().getUserType() == UserType.TEACHER){
			title.setText("单位通知");
		}
		else{
			title.setText("学校通知");
		}
	}

	// 初始化发表入口
	private void initWriteEntrance() {
		if (canWrite) {
			noticeBtn.setVisibility(View.VISIBLE);
			noticeBtn.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Pauses any playing voice clip before leaving for the compose screen so audio
					// does not continue behind it.
					if(mediaPlayerModel != null){
						mediaPlayerModel.pause();
					}
					Intent intent = new Intent(UnitNoticeActivity.this, SchoolSendNoticeActivity.class);
					// The permission map is wrapped so it can travel as a Serializable extra to
					// the compose screen.
					SerializableMap temp = new SerializableMap();
					temp.setMap(authMap);
					intent.putExtra(PARAM_AUTH_MAP, temp);
					startActivityForResult(intent, REQUEST_WRITE_NOTICE);
				}
			});
		} 
		else {
			noticeBtn.setVisibility(View.GONE);
		}
	}

	// 初始化adapter
	private void initAdapter() {
		noticeAdapter = new MyNoticeAdapter();
		listView.setAdapter(noticeAdapter);
	}
	
	// 初始化广播
	private void initReceiver() {
		shareChangeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast carries a single notice; it is put at the top only if its type
				// equals the tab being shown, so notices for other tabs are ignored until that tab
				// reloads.
				SchoolNotice notice = (SchoolNotice) intent.getSerializableExtra(PARAM_NOTICE);
				if (notice != null) {
					int type = notice.getType();
					if(type == currentTab){
						schoolNoticeList.add(0, notice);
						noticeAdapter.notifyDataSetChanged();
						checkData();
					}
				}
			}
		};
		// Only this app's own SchoolNoticeService sends the notice, so the receiver is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			// The flag-taking overload is used from API 33 on; older versions register with the
			// two-argument form.
			registerReceiver(shareChangeReceiver, new IntentFilter("school.share.change"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(shareChangeReceiver, new IntentFilter("school.share.change"));
		}
	}
	
	private void getTab(){
		// Without write permission only the received tab exists, so the tab bar is hidden and
		// textViews stays empty.
		if (!canWrite) {
			tabLayout.setVisibility(View.GONE);
		}
		else {
			initTab();
		}
	}
	
	// 初始标签状态
	private void initTab() {
		tabLayout.setVisibility(View.VISIBLE);
		textViews.add(receiveTab);
		textViews.add(unSendTab);
		textViews.add(sendTab);
		
		for (int i = 0; i < textViews.size(); i++) {
			// Copies the loop index into a final so each click listener keeps its own tab number.
			final int id = i;
			textViews.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelector(id);
					// Clearing both flags lets the new tab start a request even if the old tab's
					// request is still pending; that old request's callback is dropped by the tab
					// check in requestNoticeData.
					isRefreshing = false;
					isLoading = false;
					listView.setMode(PullToRefreshBase.Mode.BOTH);
					moveToFirstPosition();
					// A non-first PAGE_STATIC load goes through initEachTabParams, so switching
					// tabs re-requests only on first visit, unread notices or a stale last entry.
					setAdapter(EventTypeEnum.PAGE_STATIC, false);
				}
			});
		}
	}
	
	private void moveToFirstPosition() {
		// Posted to the handler so it runs after the current callback and adapter update have
		// finished. Focus is requested first so that setSelection(0) takes effect on the list
		// inside the pull-to-refresh wrapper.
		handler.post(new Runnable() {

			@Override
			public void run() {
				listView.getRefreshableView().setFocusable(true);
				listView.getRefreshableView().setFocusableInTouchMode(true);
				listView.getRefreshableView().requestFocus();
				listView.getRefreshableView().requestFocusFromTouch();
				listView.getRefreshableView().setSelection(0);
			}
		});
	}

	// list 初始化
	private void initList() {
		// 是否第一次刷新
		boolean firstRefresh = getPreferenceModel().getBoolean(PreferenceConstants.getIsFirstInSchoolList(toId, currentTab ,getLoginedUser().getUserId()),
				true);
		// 第一次刷新走下拉刷新流程
		if (firstRefresh) {
			setAdapter(EventTypeEnum.PAGE_STATIC, true);
		} else {
			setAdapter(EventTypeEnum.PAGE_STATIC, false);
		}

		listView.setMode(PullToRefreshBase.Mode.BOTH);
		/*
		 * 下拉刷新与上拉加载时调用
		 */
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Ignores the pull gesture while a refresh is already running; the wrapper's own
				// spinner is stopped only by a request callback.
				if (!isRefreshing) {
					setAdapter(EventTypeEnum.PAGE_DOWN, false);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isLoading) {
					setAdapter(EventTypeEnum.PAGE_UP, false);// 加载更多
				}
			}
		});

	}
	
	/**
	 * 刷新列表适配器
	 */
	private void setAdapter(EventTypeEnum eventTypeEnum, boolean isForFirst) {
		// Any playing voice clip is stopped because the rows it is attached to may be rebuilt by
		// the reload.
		if (mediaPlayerModel != null) {
			mediaPlayerModel.stop();
		}
		// The request is made only if isNeedRequest accepts the event and the chosen params ask
		// for one. Refresh paths have already shown local data by then, so a false answer still
		// updates the list from the DAO.
		if (isNeedRequest(eventTypeEnum)) {
			NoticeParams params = initParam(eventTypeEnum, isForFirst);
			if (params != null) {
				
				long salt = params.getSalt();
				boolean needRequest = params.isNeedRequest();
				boolean isFirstLoad = params.isFirstLoad();
				
				if (needRequest) {
					requestNoticeData(eventTypeEnum, isFirstLoad, isForFirst, salt);
				}
			}
		}
	}
	
	/**
	 * 初始化加载更多的参数
	 */
	private NoticeParams initLoadMoreParams() {
		long salt = 0;
		// The salt is the last row's time, taken from the same field initTime shows: send time on
		// the received and sent tabs, creation time on the unsent tab. isNeedRequest guarantees
		// the list is non-empty here.
		if(currentTab == RECEIVE_TAB || currentTab == SEND_TAB){
			salt = schoolNoticeList.get(schoolNoticeList.size() - 1).getSendTime();
		}else{
			salt = schoolNoticeList.get(schoolNoticeList.size() - 1).getCreationTime();
		}
		isLoading = true;
		// Argument order is salt, isFirstLoad, needRequest, so load-more always requests with
		// isFirstLoad false.
		return new NoticeParams(salt, false, true);
	}

	/**
	 * 初始化下拉刷新的参数
	 */
	private NoticeParams initRefreshParams(EventTypeEnum eventTypeEnum, boolean isForFirst) {
		boolean needRequest = false;
		boolean isFirstLoad = false;
		
		// Value 2 is the pull-down case in initParam; it always requests, while the entry case
		// defers to initPageStaticParams.
		if (eventTypeEnum.getValue() == 2) {
			isRefreshing = true;
			needRequest = true;
		} else {
			NoticeParams params = initPageStaticParams(isForFirst);
			if(params != null){
				needRequest = params.isNeedRequest();
				isFirstLoad = params.isFirstLoad();
			}
		}
		
		// Local data is loaded on every entry and pull-down path, whether or not a request
		// follows, so cached notices appear before the server reply.
		loadLocalData();
		
		return new NoticeParams(0, isFirstLoad, needRequest);
	}
	
	/**
	 * 初始化进入页面刷新的参数
	 */
	protected NoticeParams initPageStaticParams(boolean isForFirst) {
		boolean needRequest = false;
		boolean isFirstLoad = false;
		if (isForFirst) {
			// The entry time is recorded before requesting so the next non-first visit measures
			// its five-minute window from now.
			putLastInSchoolListTime();
			isRefreshing = true;
			needRequest = true;
		} else {
			// 是否第一次刷新
			boolean firstRefresh = getIsFirstInSchoolList();
			NoticeParams params = initEachTabParams(firstRefresh);
			if (params != null) {
				needRequest = params.isNeedRequest();
				isFirstLoad = params.isFirstLoad();
			}
		}
		
		return new NoticeParams(0, isFirstLoad, needRequest);
	}
	
	/**
	 * <p>
	 * Description:初始化各个tab的请求参数
	 * </p>
	 * 
	 * @return NoticeParams
	 */
	private NoticeParams initEachTabParams(boolean firstRefresh) {
		boolean needRequest = false;
		boolean isFirstLoad = false;
				
		if (firstRefresh) {
			putLastInSchoolListTime();
			isFirstLoad = true;
			isRefreshing = true;
			needRequest = true;
		} else {
			// The previous entry time is read before being overwritten with now. If it was never
			// stored, the default is now, so the five-minute check below fails and no request is
			// made.
			String lastInTime = getLastInSchoolListTime();
			putLastInSchoolListTime();
			if (currentTab == 0) { // 收到通知
				Integer unReadNumObj = (Integer) CacheUtils.getHomePageCache("noread_num" + toId);
				// A positive cached unread count for this toId forces a refresh and is reset to 0
				// so the next entry does not refresh again for the same count.
				if (unReadNumObj != null && unReadNumObj > 0) {
					isRefreshing = true;
					needRequest = true;
					CacheUtils.setHomePageCache("noread_num" + toId,
							0);
				} else {
					// A request is made only if the last entry was more than five minutes ago. For
					// example, a last entry at 10:00:00 refreshes when re-entering at 10:05:01 but
					// not at 10:04:59.
					if (DateUtils.addMinute(DateUtils.string2DateTime(lastInTime),5).before(
							new Date())) {
						isRefreshing = true;
						needRequest = true;
					}
				}
			} else {
				if (DateUtils.addMinute(DateUtils.string2DateTime(lastInTime), 5)
						.before(new Date())) {
					isRefreshing = true;
					needRequest = true;
				}
			}
		}
		return new NoticeParams(0, isFirstLoad, needRequest);
	}
	
	private void putLastInSchoolListTime() {
		// Keyed by toId, tab and user, so each tab keeps its own last-entry time per user.
		getPreferenceModel().putString(
				PreferenceConstants.getLastInSchoolListTime(toId,currentTab,getLoginedUser().getUserId()),
				DateUtils.date2StringBySecond(new Date()));
	}

	private String getLastInSchoolListTime() {
		return getPreferenceModel().getString(
				PreferenceConstants.getLastInSchoolListTime(toId,currentTab,getLoginedUser().getUserId()),
				DateUtils.date2StringBySecond(new Date()));
	}

	private boolean getIsFirstInSchoolList() {
		return getPreferenceModel().getBoolean(
				PreferenceConstants.getIsFirstInSchoolList(toId,currentTab,getLoginedUser().getUserId()),
				true);
	}

	/**
	 * 加载本地数据
	 */
	private void loadLocalData(){
		// Clears the old list object before replacing the field with the DAO result for this user
		// and tab; the adapter reads the field, so the new list is what gets rendered.
		schoolNoticeList.clear();
		schoolNoticeList = noticeDao.getSchoolNotice(getLoginedUser().getUserId() , currentTab);
		noticeAdapter.notifyDataSetChanged();
		checkData();
	}

	private NoticeParams initParam(EventTypeEnum eventTypeEnum, boolean isForFirst) {
		NoticeParams params = null;
		// Value 1 builds load-more params; values 2 and 3 share the refresh path, which tells them
		// apart itself; any other value yields null and setAdapter does nothing.
		switch (eventTypeEnum.getValue()) {
		case 1:// 加载更多
			params = initLoadMoreParams();
			break;
		case 2:// 下拉刷新
		case 3:// 进入刷新
			params = initRefreshParams(eventTypeEnum, isForFirst);
			break;
		default:
			break;
		}
		return params;
	}

	/**
	 * 是否需要请求服务端接口
	 * @param eventTypeEnum
	 * @return
	 */
	private boolean isNeedRequest(EventTypeEnum eventTypeEnum){
		boolean result = false;
		switch (eventTypeEnum.getValue()) {
		case 1:// 加载更多
			// Load-more on an empty list breaks out with false, because there is no last row to
			// take a salt from; otherwise it falls through to the true case below.
			if(schoolNoticeList.size() == 0){
				break;
			}
		case 2:// 下拉刷新
		case 3:// 进入刷新
			result = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * 请求列表数据
	 */
	private void requestNoticeData(final EventTypeEnum eventTypeEnum, final boolean isFirstLoad, final boolean isForFirst, final long salt) {
		BaseHttpTask task = new BaseHttpTask(this, false);
		// The tab is fixed when the request starts so a reply arriving after a tab switch can be
		// recognised and discarded.
		final int tab = currentTab;// 固定请求时的标签值

		AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {

			@Override
			public void successCallback(Results result) {
				// The spinner is stopped before the tab check so it never stays visible after a
				// discarded reply.
				listView.onRefreshComplete();
				if (tab != currentTab) {
					return;
				}
				List<SchoolNotice> list = (List<SchoolNotice>) result.getObject();

				if (eventTypeEnum == EventTypeEnum.PAGE_DOWN || eventTypeEnum == EventTypeEnum.PAGE_STATIC) {
					// Collapse-state keys of the rows about to be replaced are removed while those
					// rows are still in the list.
					refreshFlag();
					// 清空列表
					schoolNoticeList.clear();
					
					if (!Validators.isEmpty(list)) {
						List<String> ids = new ArrayList<String>();
						for (SchoolNotice notice : list) {
							// Collects received notices sent by the current user, so their copies
							// can be removed from the local unsent records below.
							if (getLoginedUser().getUserId().equals(notice.getUserId()) && currentTab == 0) {
								ids.add(notice.getId());
							}
						}
						schoolNoticeList.addAll(list);
						if (currentTab == RECEIVE_TAB) {
							if (!Validators.isEmpty(ids)) {
								noticeDao.deleteSchoolNoticeBatch(getLoginedUser().getUserId(), ids, UNSEND_TAB);
							}
							// 更新主页最近一条消息
							updateLatestMsg(schoolNoticeList.get(0));
						}
					}
					noticeAdapter.notifyDataSetChanged();
					// For example, a reply of 7 rows allows only pull-down, while 10 rows
					// re-enables pull-up loading.
					if (schoolNoticeList.size() < PAGE_SIZE) {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					
					checkData();
					
					isRefreshing = false;
					// The first-visit preference is cleared only after a successful request, so a
					// failed first load is retried as first on the next entry.
					if (isForFirst || isFirstLoad) {
						getPreferenceModel().putBoolean(PreferenceConstants.getIsFirstInSchoolList(toId,currentTab,getLoginedUser().getUserId()),false);
					}

				} else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
					if (!Validators.isEmpty(list)) {
						schoolNoticeList.addAll(list);
						noticeAdapter.notifyDataSetChanged();
					} else {
						// An empty page means the end was reached, so pull-up loading is turned
						// off until the next refresh.
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					isLoading = false;
				}
			}
		};

		AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {

			@Override
			public void failCallback(Results result) {
				if (!Validators.isEmpty(result.getMessage())) {
					ToastUtils.displayTextShort(UnitNoticeActivity.this, result.getMessage());
				}
				listView.onRefreshComplete();
				if (eventTypeEnum == EventTypeEnum.PAGE_DOWN || eventTypeEnum == EventTypeEnum.PAGE_STATIC) {
					isRefreshing = false;
				} else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
					isLoading = false;
				}
			}

		};

		AsyncTaskDataCallback dataCallback = new AsyncTaskDataCallback() {

			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				// Runs before the success callback and turns the JSON reply into the list it
				// receives; it gets the fixed tab, the event type and the DAO, so it can also
				// touch local storage.
				return JsonEntityUtils.getSchoolNoticeList(jsonObject, getLoginedUser().getUserId(), eventTypeEnum, tab, noticeDao);
			}
		};

		task.setAsyncTaskSuccessCallback(successCallback);
		task.setAsyncTaskFailCallback(failCallback);

		task.setAsyncTaskDataCallback(dataCallback);

		Params ticketParam = new Params(getLoginedUser().getTicket());
		
		String httpUrl="";
		// Each tab has its own list endpoint on the user's configured host; for a tab value
		// outside 0 to 2 the URL stays empty.
		if(currentTab == 0){
			httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList4Received.htm";
		}
		else if(currentTab == 1){
			httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList4Unsend.htm";
		}
		else if(currentTab == 2){
			httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/schoolNoticeList4Sended.htm";
		}
		Params urlParam = new Params(httpUrl);
		
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userId", getLoginedUser().getUserId());
		// The server receives eventType 2 for both entry and pull-down refresh; only load-more
		// sends its own value.
		if (eventTypeEnum.getValue() == 3) {// 进入刷新
			paramsMap.put("eventType", "2");
		} else {
			paramsMap.put("eventType", eventTypeEnum.getValue() + "");
		}
		// Refreshes send salt 0; load-more sends the last row's time so the server can page from
		// there.
		paramsMap.put("salt", salt + "");
		Params dataParam = new Params(paramsMap);

		task.execute(ticketParam, urlParam, dataParam);
	}
	

	private void setSelector(int id) {
		currentTab = id;
		// The tab is always recorded, but styling runs only with write permission, since textViews
		// is filled only by initTab.
		if (canWrite) {
			for (int i = 0; i < textViews.size(); i++) {
				if (id == i) {
					textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
					textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
				} else {
					textViews.get(i).setBackgroundResource(R.color.color_transparent);
					textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
				}
			}
		}
	}
	
	private LinkedHashMap<String, String> getNoticeAuthList(String jsonStr) {
		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		if (!Validators.isEmpty(jsonStr)) {
			JSONArray array = JSON.parseArray(jsonStr);
			// Each element is an object whose int authType becomes the key and authName the value;
			// a repeated authType overwrites the earlier name.
			if (array != null && array.size() != 0) {
				for (int i = 0; i < array.size(); i++) {
					JSONObject object = array.getJSONObject(i);
					int authType = object.getIntValue("authType");
					String authName = object.getString("authName");
					map.put(String.valueOf(authType), authName);
				}
			}
		}
		return map;
	}
	
	/**
	 * 判断列表是否有数据，并更改UI
	 */
	private void checkData() {
		if (Validators.isEmpty(schoolNoticeList)) {
			noResult.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			noticeImage.setBackgroundResource(R.drawable.not_available_notice);
			// The received tab shows a plain empty message; the unsent and sent tabs also point to
			// the compose button.
			if(currentTab == RECEIVE_TAB){
				noticeContent.setText("暂无通知");
			}else if(currentTab == UNSEND_TAB){
				noticeContent.setText("暂无通知，点击右上角可编辑通知");
			}else if(currentTab == SEND_TAB){
				noticeContent.setText("暂无通知，点击右上角可编辑通知");
			}
		} 
		else {
			noResult.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	private void updateLatestMsg(SchoolNotice notice) {
		if (notice != null) {
			String content = "暂无消息";
			long time = notice.getSendTime();// 获取发送时间

			// The summary prefers a picture marker, then a voice marker, then the text; a notice
			// with none of these keeps the default no-message text.
			if (!Validators.isEmpty(notice.getPicUrl())) {
				content = "[图片]";
			} else if (!Validators.isEmpty(notice.getSoundUrl())) {
				content = "[语音]";
			} else if (!Validators.isEmpty(notice.getContent())) {
				content = notice.getContent();
			}
			HomePageMsg msg = homePageMsgListDao.getHomePageSingle(getLoginedUser().getUserId(), NewMsgTypeEnum.NOTICE.getValue());
			String schoolName="";
			// The existing home page entry's title is reused as the school name, or an empty name
			// if there is no entry yet.
			if(msg != null){
				schoolName = msg.getTitle();
			}
			// The notice's send time in milliseconds becomes the home page entry's modify time.
			homePageMsgListDao.modifyModifyTime(NewMsgTypeEnum.NOTICE.getValue(), getLoginedUser().getUserId() , new java.sql.Date(time), content,schoolName);
		};
	}

	private class MyNoticeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count always comes from the current schoolNoticeList field, so replacing that
			// list only needs notifyDataSetChanged.
			return Validators.isEmpty(schoolNoticeList) ? 0 : schoolNoticeList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Returns the reused or newly inflated row together with its holder, packed into a map
			// under the keys holder and view.
			Map<String, Object> result = getConvertView(convertView);
			ViewHolder holder = (ViewHolder) result.get("holder");
			convertView = (View) result.get("view");

			final SchoolNotice notice = schoolNoticeList.get(position);
			// Captures the tab for this row's listeners and helpers.
			final int tab = currentTab;// 固定当前标签值，供内部类使用
			
			// The helper order matters. initContentLayout reads visibilities set by initSchoolName
			// and initOperationLayout, initVoice reads those set by initSendTimeAndName, and
			// setImageLayoutParams reads the voice layout visibility set by initVoice.
			initTime(notice,tab,holder);

			initSchoolName(notice, holder);

			initOperationLayout(notice,tab,holder);
			
			initContentLayout(holder);// contentLayout角标处理

			initContentText(notice,tab,holder);
			
			initSendTimeAndName(notice,tab,holder);
			
			initVoice(notice,holder);
			
			initImage(notice , holder);
			
			return convertView;
		}


	}

	private Map<String, Object> getConvertView(View convertView){
		Map<String, Object>result = new HashMap<String, Object>();
		
		ViewHolder holder;
		// A new row is inflated and its child views are looked up once and stored in the tag;
		// recycled rows reuse the stored holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(UnitNoticeActivity.this).inflate(R.layout.listview_unit_notice_item, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.senderName = (TextView) convertView.findViewById(R.id.senderName);
			holder.unitName = (TextView) convertView.findViewById(R.id.unitName);
			holder.line = convertView.findViewById(R.id.line);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
			holder.contentText = (CollapsibleTextView) convertView.findViewById(R.id.contentText);
			holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imageLayout);
			holder.singleImage = (ClassCircleImageView) convertView.findViewById(R.id.singleImage);
			holder.voiceLayout = (LinearLayout) convertView.findViewById(R.id.voiceLayout);
			holder.voiceBtn = (ImageButton) convertView.findViewById(R.id.voiceBtn);
			holder.voiceLength = (TextView) convertView.findViewById(R.id.voiceLength);
			holder.sendTime = (TextView) convertView.findViewById(R.id.sendTime);
			holder.operationLayout = (LinearLayout) convertView.findViewById(R.id.operationLayout);
			holder.deleteArea = (LinearLayout) convertView.findViewById(R.id.deleteArea);
			holder.lin = convertView.findViewById(R.id.lin);
			holder.sendArea = (LinearLayout) convertView.findViewById(R.id.sendArea);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		result.put("holder", holder);
		result.put("view", convertView);
		
		return result;
	}
	
	/**
	 * 初始化发布时间
	 * @param notice
	 * @param tab
	 * @param holder
	 */
	private void initTime(SchoolNotice notice,int tab,ViewHolder holder){
		long timeLong = notice.getCreationTime();//获取创建时间
		// The received and sent tabs show the send time, while the unsent tab shows the creation
		// time, matching the salt field used for load-more.
		if (tab == 0 || tab == 2) {
			timeLong = notice.getSendTime();// 获取发送时间
		}
		holder.time.setText(DateUtils.getSendTimeString(timeLong));// 显示日期
	}
	
	/**
	 * 初始化学校名称
	 * @param notice
	 * @param holder
	 */
	private void initSchoolName(SchoolNotice notice,ViewHolder holder){
		if (!Validators.isEmpty(notice.getSchoolName())) {
			holder.unitName.setVisibility(View.VISIBLE);
			holder.line.setVisibility(View.VISIBLE);
			// The name bar takes the rounded top corners of the card, and the content block below
			// adjusts to it in initContentLayout.
			holder.unitName.setBackgroundResource(R.drawable.bg_ffffff_top_corners);
			holder.unitName.setText(notice.getSchoolName());
		} else {
			holder.unitName.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化contentLayout角标处理
	 * @param holder
	 */
	private void initContentLayout(ViewHolder holder){
		// The card's rounded corners go only where the content block is an outer edge: top is
		// covered when the name bar shows, bottom when the operation bar shows. For example, a
		// name bar with no operations gives rounded bottom corners only.
		boolean top = holder.unitName.getVisibility() == View.VISIBLE;
		boolean bottom = holder.operationLayout.getVisibility() == View.VISIBLE;

		if (top && bottom) {
			holder.contentLayout.setBackgroundResource(R.color.color_white);
		} else if (top) {
			holder.contentLayout.setBackgroundResource(R.drawable.bg_ffffff_bottom_corners);
		} else if (bottom) {
			holder.contentLayout.setBackgroundResource(R.drawable.bg_ffffff_top_corners);
		} else {
			holder.contentLayout.setBackgroundResource(R.drawable.bg_ffffff_top_bottom_corners);
		}
	}
	
	/**
	 * 初始化操作删除或发送
	 * @param notice
	 * @param tab
	 * @param holder
	 */
	private void initOperationLayout(SchoolNotice notice,int tab,ViewHolder holder){
		// Delete and send operations appear only on the unsent and sent tabs; received notices
		// have none.
		if (tab == UNSEND_TAB || tab == SEND_TAB) {
			holder.operationLayout.setVisibility(View.VISIBLE);
			initOperationVisible(tab, holder);
			
			initDelteListener(notice,holder);
			initSendListener(notice, holder);
		}else{
			holder.operationLayout.setVisibility(View.GONE);
		}
	}
	
	private void initOperationVisible(int tab,ViewHolder holder){
		// On the unsent tab, delete and its divider depend on the delete permission, while send is
		// always offered. On the sent tab only delete is shown.
		if (tab == UNSEND_TAB) {
			if (canDelete) {
				holder.deleteArea.setVisibility(View.VISIBLE);
				holder.lin.setVisibility(View.VISIBLE);
			} else {
				holder.deleteArea.setVisibility(View.GONE);
				holder.lin.setVisibility(View.GONE);
			}
			holder.sendArea.setVisibility(View.VISIBLE);
		} else {
			holder.deleteArea.setVisibility(View.VISIBLE);
			holder.lin.setVisibility(View.GONE);
			holder.sendArea.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 初始化删除事件监听
	 * @param holder
	 */
	private void initDelteListener(final SchoolNotice notice,ViewHolder holder){
		holder.deleteArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				AlterDialogUtils2.show(UnitNoticeActivity.this, new AlterDialogUtils2.OkOnclickListner() {
					
					@Override
					public void onClick(View view, DialogInterface dialog, int which) {
						// Uses the tab current when the dialog is confirmed to pick the local
						// record to remove.
						deleteNotice(notice,currentTab);
						dialog.dismiss();
					}
				}, new AlterDialogUtils2.CancelOnclickListner() {
					
					@Override
					public void onClick(View view, DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定删除吗？", "确定", "取消");
			}
		});
	}
	
	private void initSendListener(final SchoolNotice notice,ViewHolder holder){
		holder.sendArea.setOnClickListener(new NoDoubleClickListener() {
			@Override
			public void onNoDoubleClick(View v) {
				AlterDialogUtils2.show(UnitNoticeActivity.this, new AlterDialogUtils2.OkOnclickListner() {
					
					@Override
					public void onClick(View view, DialogInterface dialog, int which) {
						sendNotice(notice);
						dialog.dismiss();
					}
				}, new AlterDialogUtils2.CancelOnclickListner() {
					
					@Override
					public void onClick(View view, DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, "确定发送吗？", "确定", "取消");
			}
		});
	}
	
	private void initContentText(final SchoolNotice notice,int tab,ViewHolder holder){
		if (!Validators.isEmpty(notice.getContent())) {
			holder.contentText.setVisibility(View.VISIBLE);
			
			initTextCollapsible(notice, tab,holder);

			// Content is rendered through the HTML helper into the collapsible view's inner text
			// view, which also receives the long-press copy menu.
			TextViewHtmlUtil.setTextFinalVersion(UnitNoticeActivity.this, holder.contentText, holder.contentText.getmText(), notice.getContent(), true);
			showDialogForLongPressed(holder.contentText.getmText(), notice, new String[] { "复制" });
		} else {
			holder.contentText.setVisibility(View.GONE);
		}
	}
	
	private void initTextCollapsible(final SchoolNotice notice,final int tab,final ViewHolder holder){
		// Per-notice collapse state lives in the notice store under a tab- and id-specific key,
		// defaulting to fully shown; refreshFlag removes these keys on refresh and on destroy.
		boolean isShowAll = getNoticeDB().getBooleanValue("schoolNotice_" + tab + "_" + notice.getId(), true);
		// 折叠状态：2 展开全部，1 收起
		if (isShowAll) {
			holder.contentText.setmState(2);
		} else {
			holder.contentText.setmState(1);
		}
		holder.contentText.setChangeStateCallBack(new CollapsibleTextView.changeState() {
			
			@Override
			public void changeFlag(View v) {
				// Writes the state the view has just changed to, so a recycled row rebuilds with
				// the same expansion.
				if (holder.contentText.getmState() == 1) {
					getNoticeDB().setBooleanValue("schoolNotice_" + tab + "_" + notice.getId(), false);
				} else if (holder.contentText.getmState() == 2) {
					getNoticeDB().setBooleanValue("schoolNotice_" + tab + "_" + notice.getId(), true);
				}
			}
		});
	}
	 
	private void initSendTimeAndName(SchoolNotice notice,int tab,ViewHolder holder){
		if (tab == RECEIVE_TAB) {
			holder.sendTime.setVisibility(View.GONE);
			// The sender line appears only when a sender is present and the notice's show-sender
			// value is 1.
			if (!Validators.isEmpty(notice.getSender()) && notice.getIsShowSender() == 1) {
				holder.senderName.setVisibility(View.VISIBLE);
				holder.senderName.setText("发件人：" + notice.getSender());
			} else {
				holder.senderName.setVisibility(View.GONE);
			}
		} else if (tab == UNSEND_TAB) {
			// Only the unsent tab shows a separate send time line.
			holder.sendTime.setVisibility(View.VISIBLE);
			holder.sendTime.setText(DateUtils.getSendTimeString(notice.getSendTime()));
			holder.senderName.setVisibility(View.GONE);
		} else {
			holder.sendTime.setVisibility(View.GONE);
			holder.senderName.setVisibility(View.GONE);
		}
	}
	
	private void initVoice(final SchoolNotice notice,final ViewHolder holder){
		if (!Validators.isEmpty(notice.getSoundUrl())) {
			holder.voiceLayout.setVisibility(View.VISIBLE);
			// Adds a 15 dp bottom margin when a sender or send-time line follows the voice bar;
			// recycled rows need the explicit reset to 0 in the other case.
			if (holder.sendTime.getVisibility() == View.VISIBLE || holder.senderName.getVisibility() == View.VISIBLE) {
				((LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams()).setMargins(0, 0, 0, (int) DisplayUtils.getPxByDp(
						UnitNoticeActivity.this, 15));
			} else {
				((LinearLayout.LayoutParams) holder.voiceLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
			}
			
			// The stored length is multiplied by 1000 before formatting; for example 12 becomes
			// 12000.
			holder.voiceLength.setText(ClassCircleHelper.getTimeLength(notice.getTimeLength() * 1000L));
			
			holder.voiceLayout.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					// Playback is started 200 ms after the tap, on the handler, with the row's
					// button passed to the player model.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mediaPlayerModel.playVoiceByUrl(UnitNoticeActivity.this, notice.getSoundUrl(), holder.voiceBtn);
						}
					}, 200);
				}
			});
		} else {
			holder.voiceLayout.setVisibility(View.GONE);
		}
	}
	
	private void initImage(SchoolNotice notice,ViewHolder holder){
		if (!Validators.isEmpty(notice.getPicUrl())) {
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.singleImage.setImageMode(1,notice.getPicTip());

			setImageLayoutParams(holder);
			
			loadImage(notice , holder);
		} else {
			holder.imageLayout.setVisibility(View.GONE);
		}
	}
	
	private void setImageLayoutParams(ViewHolder holder){
		// Puts a 15 dp gap under the image when a voice bar, send time or sender line is shown,
		// and resets it to 0 otherwise for recycled rows.
		if (holder.voiceLayout.getVisibility() == View.VISIBLE || holder.sendTime.getVisibility() == View.VISIBLE
				|| holder.senderName.getVisibility() == View.VISIBLE) {
			((LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams()).setMargins(0, 0, 0, (int) DisplayUtils.getPxByDp(
					UnitNoticeActivity.this, 15));
		} else {
			((LinearLayout.LayoutParams) holder.imageLayout.getLayoutParams()).setMargins(0, 0, 0, 0);
		}
	}
	
	private void loadImage(SchoolNotice notice , ViewHolder holder){
		// The picture field may hold several comma-separated paths, but only a single path is
		// displayed; with two or more the image view is hidden.
		final String[] imagePath = notice.getPicUrl().split(",");
		
		if (imagePath.length == 1) {
			holder.singleImage.setVisibility(View.VISIBLE);
			// The list loads the variant returned for type m, and the viewer opens that same path.
			final String imagePathMiddle = ImageUtils.getImageForType(imagePath[0], "m");
			BitmapUtils.loadImg4Url(UnitNoticeActivity.this, holder.singleImage, imagePathMiddle, ImageEnums.IMAGE_N);
			
			int loadType = 2;
			// Paths containing http use viewer load type 2 and all others load type 3.
			if (!imagePath[0].contains("http")) {
				loadType = 3;
			}
			
			final int finalLoadType = loadType;
			holder.singleImage.setOnClickListener(new NoDoubleClickListener() {
				@Override
				public void onNoDoubleClick(View v) {
					ActivityHelper.gotoViewImageActivity(UnitNoticeActivity.this, finalLoadType, 0, imagePathMiddle);
				}
			});
		} else {
			holder.singleImage.setVisibility(View.GONE);
		}
	}
	
	@SuppressWarnings("unchecked")
	private void deleteNotice(final SchoolNotice notice , final int tab){
		BaseHttpTask deleteTask = new BaseHttpTask(this , false);
		
		AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				//移除列表
				schoolNoticeList.remove(notice);
				
				//移除本地数据
				noticeDao.deleteSchoolNoticeSingle(getLoginedUser().getUserId(), notice.getId(), tab);
				noticeAdapter.notifyDataSetChanged();
				
				checkData();
			}
		};
		
		AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				if (!Validators.isEmpty(result.getMessage())) {
					ToastUtils.displayTextShort(UnitNoticeActivity.this, result.getMessage());
				}
			}
		};
		
		deleteTask.setAsyncTaskSuccessCallback(successCallback);
		deleteTask.setAsyncTaskFailCallback(failCallback);
		
		Params ticketParam = new Params(getLoginedUser().getTicket());
		
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/removeSchoolNotice.htm";
		Params urlParam = new Params(httpUrl);
		
		HashMap<String , String> paramsMap = new HashMap<String , String>();
		paramsMap.put("noticeId", notice.getId());
		paramsMap.put("userId", getLoginedUser().getUserId());
		
		Params dataParam = new Params(paramsMap);
		
		deleteTask.execute(ticketParam, urlParam, dataParam);
	}
	
	@SuppressWarnings("unchecked")
	private void sendNotice(final SchoolNotice notice){
		BaseHttpTask sendTask = new BaseHttpTask(this , false);
		
		AsyncTaskSuccessCallback successCallback = new AsyncTaskSuccessCallback() {
			@Override
			public void successCallback(Results result) {
				//本地数据更新
				noticeDao.updateNoticeTypeAndSendTime(getLoginedUser().getUserId(), notice.getId(), UNSEND_TAB, SEND_TAB);
				
				// If the sent tab is showing, the notice is stamped with the current time and put
				// at the top; otherwise it is removed from the list being shown.
				if (currentTab == SEND_TAB) {
					notice.setSendTime(new Date().getTime());
					notice.setType(SEND_TAB);
					schoolNoticeList.add(0 , notice);
				} else {
					schoolNoticeList.remove(notice);
				}
				
				noticeAdapter.notifyDataSetChanged();
				checkData();
			}
		};
		
		AsyncTaskFailCallback failCallback = new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				if (!Validators.isEmpty(result.getMessage())) {
					ToastUtils.displayTextShort(UnitNoticeActivity.this, result.getMessage());
				}
			}
		};
		
		sendTask.setAsyncTaskSuccessCallback(successCallback);
		sendTask.setAsyncTaskFailCallback(failCallback);
		
		Params ticketParam = new Params(getLoginedUser().getTicket());
		
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/schoolNotice/sendSchoolNotice4Now.htm";
		Params urlParam = new Params(httpUrl);
		
		HashMap<String , String> paramsMap = new HashMap<String , String>();
		paramsMap.put("noticeId", notice.getId());
		paramsMap.put("userId", getLoginedUser().getUserId());
		
		Params dataParam = new Params(paramsMap);
		
		sendTask.execute(ticketParam, urlParam, dataParam);
	}
	
	private void showDialogForLongPressed(View view, final SchoolNotice notice, final String[] messages) {
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long-pressed text view gets a false tag before the menu opens.
				if (v instanceof TextView) {
					v.setTag(false);
				}

				MultiSelDialog multiSelDialog = new MultiSelDialog(UnitNoticeActivity.this);
				multiSelDialog.setItems(messages, new MultiSelDialog.OnClickListener() {
					@Override
					public void onClick(MultiSelDialog dialog, int which, String text) {
						if ("复制".equals(text)) {
							// The only menu entry copies the notice's raw content, not the
							// HTML-rendered text.
							ClipboardUtils.copyText(UnitNoticeActivity.this, notice.getContent());
						} 
					}
				});
				multiSelDialog.show();
				// Returning true consumes the long press so no click handling follows it.
				return true;
			}
		});

	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayerModel != null) {
			mediaPlayerModel.release();
		}
		if (shareChangeReceiver != null) {
			unregisterReceiver(shareChangeReceiver);
		}
		// Clears the saved collapse states of the listed notices, so they start expanded the next
		// time the screen opens.
		refreshFlag();
	}
	
	public void refreshFlag() {
		for (SchoolNotice notice : schoolNoticeList) {
			if (notice != null) {
				// Only keys for the current tab are removed, matching the tab part of the keys
				// written in initTextCollapsible.
				getNoticeDB().removeKey("schoolNotice_" + currentTab + "_" + notice.getId());
			}
		}
	}
	
	private static class ViewHolder {
		protected TextView time;// 时间
		protected TextView senderName;// 发件人
		protected TextView unitName;// 学校名称
		protected View line;
		protected LinearLayout contentLayout;
		protected CollapsibleTextView contentText;
		protected RelativeLayout imageLayout;
		protected ClassCircleImageView singleImage;// 单图
		protected LinearLayout voiceLayout;// 语音
		protected ImageButton voiceBtn;
		protected TextView voiceLength;
		protected TextView sendTime;
		protected LinearLayout operationLayout;
		protected LinearLayout deleteArea;// 删除
		protected View lin;
		protected LinearLayout sendArea;// 发送
	}
	
	/**
	 * Carries the outcome of the param builders to setAdapter: the paging salt, whether this load
	 * counts as the first visit, and whether a server request is needed.
	 */
	private class NoticeParams{
		
		public NoticeParams(){
			
		}
		
		/**
		 * Argument order is salt, then isFirstLoad, then needRequest; callers pass plain booleans,
		 * so swapping the two would go unnoticed.
		 */
		public NoticeParams(long salt , boolean isFirstLoad , boolean needRequest){
			this.salt = salt;
			this.isFirstLoad = isFirstLoad;
			this.needRequest = needRequest;
		}
		
		private long salt = 0;
		private boolean isFirstLoad = false;
		private boolean needRequest = false;
		
		public long getSalt() {
			return salt;
		}
		public void setSalt(long salt) {
			this.salt = salt;
		}
		public boolean isFirstLoad() {
			return isFirstLoad;
		}
		public void setFirstLoad(boolean isFirstLoad) {
			this.isFirstLoad = isFirstLoad;
		}
		public boolean isNeedRequest() {
			return needRequest;
		}
		public void setNeedRequest(boolean needRequest) {
			this.needRequest = needRequest;
		}
	}
	
}
