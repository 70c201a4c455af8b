/*
 * Shows the children of the logged-in user as a horizontal tab strip and, for the selected child,
 * a paged list of exam score records fetched over HTTP. Tapping a row opens that record's
 * transcript URL in a web view. The children come from the in-memory cache or, when the cache is
 * empty, from a request whose result is then cached; both paths build the tabs, select the first
 * child to show, scroll the strip to it and load the first page. setAdapter sends the score
 * request for currentChildId, so setSelector must run before it, and merges the reply into
 * scoreDetailList according to the event type.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.ScoreReceive;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.MainActivity;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.WidgetController;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ScoreManageActivity extends BaseActivity {

	/**
	 * 优先显示的孩子id
	 */
	public static final String PARAM_TO_ID = "toId";

	// -------------TopView------------------//
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;

	// -----------childTab-------------//
	@InjectView(R.id.tabScrollView)
	private HorizontalScrollView tabScrollView;
	@InjectView(R.id.childTabs)
	private LinearLayout childTabs;
	/**
	 * Null until it is read from the cache or returned by the request, so setSelector and
	 * chooseFirstShowChild can only run after that.
	 */
	private List<Student> children;
	/**
	 * Parallel to children: entry i is the label of tab i, used by setSelector to restyle tabs.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	/**
	 * Sent as the userId of every score request, so it always names the child whose list is shown.
	 */
	private String currentChildId;
	private int currentIndex;
	/**
	 * Left scroll offset of each tab, the summed widths of the tabs before it; widths 120 and 90
	 * give offsets 0, 120, 210.
	 */
	private ArrayList<Integer> scrollXValue = new ArrayList<Integer>();

	// -------------ListView------------------//
	private BaseAdapter msgListAdapter;
	@InjectView(R.id.scorelistView)
	private AutoListView listView;
	/**
	 * Backing list read by MyAdapter on every call, so replacing the field (first load, refresh)
	 * is seen after the next notify or setAdapter.
	 */
	private List<ScoreReceive> scoreDetailList = new ArrayList<ScoreReceive>();

	private String toId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_manage);

		listView.setNoDataMessageImage("暂无成绩单");

		// Null when the caller passed no extra; chooseFirstShowChild then falls back to index 0.
		toId = getIntent().getStringExtra(PARAM_TO_ID);

		initWidgits();
	}

	/**
	 * Returns the index of the first child whose id equals toId, or 0 when toId is empty or no
	 * child matches.
	 */
	private int chooseFirstShowChild() {
		int choosePosition = 0;

		if (!Validators.isEmpty(toId)) {
			for (int i = 0; i < children.size(); ++i) {
				Student student = children.get(i);
				if (student.getId().equals(toId)) {
					choosePosition = i;
					break;
				}
			}
		}

		// 默认显示第一个孩子
		return choosePosition;
	}

	private void initWidgits() {
		title.setText("考试成绩单");
		msgListAdapter = new MyAdapter();

		// The request branch stores its result under the same key, so later opens of this screen
		// reuse it without a request.
		Object childrenObj = CacheUtils.getObjectFromCache("children");
		if (childrenObj != null) {
			children = (List<Student>) childrenObj;
			// With no children the method returns here, so sendOppoBroadcast and initListener are
			// not reached either.
			if (children.size() == 0) {
				return;
			}

			int choosePosition = chooseFirstShowChild();
			getTab(children);
			setSelector(choosePosition);

			// Posted to the handler so the scroll runs after the current message instead of inside
			// it; it moves the strip to the selected tab's offset.
			handler.postDelayed(new Runnable() {
				public void run() {
					tabScrollView.scrollTo(scrollXValue.get(currentIndex), 0);
				}
			}, 10);
			// Type 0 is the first load: it replaces the list and attaches the adapter to the list
			// view.
			setAdapter(0);
		}
		else {
			BaseHttpTask task = new BaseHttpTask(this, false);

			task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void successCallback(Results result) {
					// The object here is what the data callback below built from the JSON reply.
					children = (List<Student>) result.getObject();
					CacheUtils.setObjectToCache("children", children);

					if (children.size() == 0) {
						return;
					}

					int choosePosition = chooseFirstShowChild();
					getTab(children);
					setSelector(choosePosition);

					handler.postDelayed(new Runnable() {
						public void run() {
							tabScrollView.scrollTo(scrollXValue.get(currentIndex), 0);
						}
					}, 10);
					setAdapter(0);
				}
			});
			task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
				@Override
				public Object dataCallback(JSONObject jsonObject) throws JSONException {
					return JsonEntityUtils.getChildrenInfo(jsonObject);
				}
			});
			// The task takes three Params in this order: the login ticket, the request URL, then
			// the form fields.
			Params params = new Params(getLoginedUser().getTicket());
			String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/getChildListByUserId.htm";
			Params p = new Params(url);
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("userId", getLoginedUser().getUserId());
			Params p2 = new Params(map);
			task.execute(params, p, p2);
		}

		// On the request path this runs right after the task starts, before the children arrive.
		sendOppoBroadcast();
		initListener();
	}

	/**
	 * Load-more asks for the page after the last shown record; pull-to-refresh sends the refresh
	 * event type.
	 */
	private void initListener() {
		listView.setOnLoadListener(new AutoListView.OnLoadListener() {
			@Override
			public void onLoad() {
				setAdapter(EventTypeEnum.PAGE_UP.getValue());
			}
		});
		listView.setOnRefreshListener(new AutoListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				setAdapter(EventTypeEnum.PAGE_DOWN.getValue());
			}
		});

		returnBtn.setVisibility(View.VISIBLE);
		// Same as onBackPress: returns to MainActivity and closes this screen.
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ScoreManageActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Adds one tab per student in list order and records its label and left offset; each click
	 * handler keeps its own index.
	 */
	private void getTab(final List<Student> students) {
		int scroll = 0;
		for (int i = 0; i < students.size(); i++) {
			LayoutInflater inflater = LayoutInflater.from(this);
			LinearLayout tab = (LinearLayout) inflater.inflate(R.layout.tab_item, null);

			TextView textView = (TextView) tab.findViewById(R.id.tabTextView);
			textView.setText(students.get(i).getName());

			final int id = i;
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelector(id);
					// Resets the list view's load-full state before the newly selected child's
					// first page is fetched with type 0.
					listView.setLoadFull(false);
					setAdapter(0);
				}
			});

			childTabs.addView(tab);
			textViews.add(textView);
			scrollXValue.add(scroll);
			scroll += WidgetController.getWidth(tab);
		}
	}

	/**
	 * id must be a valid index into both children and textViews; the selected label gets the
	 * skin's bottom-border drawable and green text, all others a transparent background and black
	 * text.
	 */
	public void setSelector(int id) {
		currentIndex = id;
		currentChildId = children.get(currentIndex).getId();

		for (int i = 0; i < children.size(); i++) {
			if (id == i) {
				textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
				textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
			}
			else {
				textViews.get(i).setBackgroundResource(R.color.color_transparent);
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
			}
		}
	}

	/**
	 * Sends one score request for currentChildId; type 0 is the first load, PAGE_UP appends at the
	 * tail, PAGE_DOWN refreshes.
	 */
	public void setAdapter(final int type) {
		BaseHttpTask task = new BaseHttpTask(this, false);

		task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				ArrayList<ScoreReceive> scoreDetailLists = (ArrayList<ScoreReceive>) result.getObject();

				if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
					// 刷新，将获取的结果设为list的开头
					scoreDetailList.clear();
					scoreDetailLists.addAll(scoreDetailList);

					scoreDetailList = scoreDetailLists;
					msgListAdapter.notifyDataSetChanged();
					listView.onRefreshComplete();
				}
				else if (type == EventTypeEnum.PAGE_UP.getValue()) {
					// 在尾部增加
					scoreDetailList.addAll(scoreDetailLists);
					// Appending keeps the same list object, so a notify is enough to redraw.
					msgListAdapter.notifyDataSetChanged();
					listView.onLoadComplete();
					// Reports how many records this page returned, so the list view can tell
					// whether more pages remain.
					listView.setResultSize(scoreDetailLists.size());
				}
				else {
					// A new list object is installed, and the adapter is attached again so the
					// list view shows it.
					scoreDetailList = scoreDetailLists;
					listView.setAdapter(msgListAdapter);
					listView.setResultSize(scoreDetailLists.size());
				}

				listView.onRefreshComplete();
			}
		});
		task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// A failed load-more reports zero results; a failed first load shows an empty
				// list; any other failure only ends the refresh.
				if (type == EventTypeEnum.PAGE_UP.getValue()) {
					listView.onLoadComplete();
					listView.setResultSize(0);
				}
				else if (type == 0) {
					scoreDetailList = new ArrayList<ScoreReceive>();
					listView.setAdapter(msgListAdapter);
					listView.setResultSize(0);
				}
				else {
					listView.onRefreshComplete();
				}
			}
		});

		task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jsonObject) throws JSONException {
				return JsonEntityUtils.getWithScoreReceive(jsonObject);
			}
		});
		Params params = new Params(getLoginedUser().getTicket());
		String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/exam/stuExamList.htm";
		Params p = new Params(url);
		HashMap<String, String> maps = new HashMap<String, String>();

		// Paging cursor: for PAGE_UP these become the send and creation times in milliseconds of
		// the last shown record; with an empty list both are sent as 0.
		long creationTimpstamp = 0;
		long salt = 0;
		if (type == EventTypeEnum.PAGE_DOWN.getValue()) {
			if (scoreDetailList.size() != 0) {
				ScoreReceive r = scoreDetailList.get(0);
			}
		}
		else if (type == EventTypeEnum.PAGE_UP.getValue()) {
			if (scoreDetailList.size() != 0) {
				ScoreReceive r = scoreDetailList.get(scoreDetailList.size() - 1);
				if (r != null) {
					salt = r.getSendTime().getTime();
					creationTimpstamp = r.getCreationTime().getTime();
				}
			}
			maps.put("salt", salt + "");
			maps.put("creationTimpstamp", creationTimpstamp + "");
		}
		// The first load sends no eventType, only the child and parent ids.
		if (type != 0) {
			maps.put("eventType", type + "");
		}
		// userId carries the selected child's id; parentId carries the logged-in user's id.
		maps.put("userId", currentChildId);
		maps.put("parentId", getLoginedUser().getUserId());

		Params p2 = new Params(maps);
		task.execute(params, p, p2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPress() {
		Intent intent = new Intent(ScoreManageActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * Holds the row's subviews so a recycled row skips the findViewById lookups; it is stored as
	 * the row's tag.
	 */
	private class ViewHolder {
		View view;
		TextView time;
		TextView status;
		TextView monthTxt;
		TextView name;
		ImageView sendHint;
		ImageView listviewDirver;
		ImageView sendStatuIcon;
		ImageView testMoney;
		LinearLayout statusbar;
	}

	/**
	 * Rows report themselves as disabled, so taps are handled by the listener set on each row view
	 * in getView.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return scoreDetailList.size();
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
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Read before the recycle check so both new and recycled rows are bound to this
			// position's record.
			final ScoreReceive scoreReceive = scoreDetailList.get(position);
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ScoreManageActivity.this).inflate(R.layout.listview_reportcard_item, null);

				holder.view = convertView;

				holder.name = (TextView) convertView.findViewById(R.id.testName);
				holder.time = (TextView) convertView.findViewById(R.id.testTime);
				holder.status = (TextView) convertView.findViewById(R.id.testStatus);

				holder.monthTxt = (TextView) convertView.findViewById(R.id.monthTxt);
				holder.sendStatuIcon = (ImageView) convertView.findViewById(R.id.send_statu_icon);
				holder.sendHint = (ImageView) convertView.findViewById(R.id.sendHint);
				holder.listviewDirver = (ImageView) convertView.findViewById(R.id.listviewDirver);
				holder.statusbar = (LinearLayout) convertView.findViewById(R.id.statusbar);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(scoreReceive.getExamName());
			holder.time.setText(DateUtils.date2String(scoreReceive.getSendTime(), "MM月dd日"));
			holder.status.setText(scoreReceive.getSubjectName());

			// 与上一条同月时隐藏月份标题
			if (position > 0) {
				// The month header shows only when this record's send year and month differ from
				// the previous row's; two records sent in the same month make the second row hide
				// it and show the divider instead.
				ScoreReceive thisScoreReceive = scoreDetailList.get(position - 1);
				if (DateUtils.date2String(scoreReceive.getSendTime(), "yyyy年MM月").equals(DateUtils.date2String(thisScoreReceive.getSendTime(), "yyyy年MM月"))) {
					holder.monthTxt.setVisibility(View.GONE);
					holder.listviewDirver.setVisibility(View.VISIBLE);
				}
				else {
					holder.monthTxt.setVisibility(View.VISIBLE);
					holder.listviewDirver.setVisibility(View.GONE);
				}
			}
			else {
				holder.monthTxt.setVisibility(View.VISIBLE);
				holder.listviewDirver.setVisibility(View.GONE);
			}

			holder.monthTxt.setText(DateUtils.date2String(scoreReceive.getSendTime(), "yyyy年MM月"));

			// Only parent users get this styling: the send hint is hidden and the status bar and
			// icon use the skin's green drawables; other user types leave these views unchanged
			// here.
			if (getLoginedUser().getUserType() == UserType.PARENT) {
				holder.sendHint.setVisibility(View.GONE);
				holder.statusbar.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.statu_green));
				holder.sendStatuIcon.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.subject_green_icon));
			}

			// Set again on every bind so the listener captures the record now shown in this
			// recycled row.
			holder.view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonWebViewActivity.showWebViewPageByUrl(ScoreManageActivity.this, scoreReceive.getTranscriptUrl(),
							null, true, false, true);
				}
			});
			return convertView;
		}
	}
}
