/*
 * Shows a two-tab, paged, searchable list of office documents inside a host activity. Tab 0
 * requests remoteOfficedocList with officedocType 2, and tab 1 requests remoteHaveDoOfficedocList
 * with officedocType 5. Tab clicks, pull gestures, search input and callByActivity each set
 * pageIndex, clear or keep officeDocList, and call one of the two loaders with a PAGE_STATIC,
 * PAGE_DOWN or PAGE_UP event. Each loader's success callback uses that event to decide whether to
 * replace rows, append them or rebuild the adapter. The fields index, pageIndex, isSearch and
 * listSearchName carry state between these calls.
 */
package com.selmelia.jalvilio.android.workFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeDoc;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.BaseFragment;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The fields annotated with InjectView stay null until ViewUtils.inject runs in onCreateView, and
 * callByActivity tests frameHead to detect that.
 */
public class WorkFragment2 extends BaseFragment {
	/**
	 * Sent as pageSize, so each request asks for up to 10 rows; the next pull-up asks for
	 * pageIndex + 1.
	 */
	public static final int PAGE_SIZE = 10;
	@InjectView(R.id.layoutTab1)
	private RelativeLayout layoutTab1;
	@InjectView(R.id.text1)
	private TextView text1;
	@InjectView(R.id.viewLine1)
	private View viewLine1;
	@InjectView(R.id.layoutTab2)
	private RelativeLayout layoutTab2;
	@InjectView(R.id.text2)
	private TextView text2;
	@InjectView(R.id.viewLine2)
	private View viewLine2;
	@InjectView(R.id.officialTabs)
	private LinearLayout officialTabs;
	@InjectView(R.id.frameHead)
	private RelativeLayout frameHead;
	@InjectView(R.id.returnWriteBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.rightBtn)
	private ImageView rightBtn;
	@InjectView(R.id.rightBtnArea)
	private LinearLayout rightBtnArea;
	@InjectView(R.id.keySearch)
	private DelEditText keySearch;
	@InjectView(R.id.doSearch)
	private TextView doSearch;
	@InjectView(R.id.shadeLayer)
	private ImageView shadeLayer;
	@InjectView(R.id.officialListView)
	private PullToRefreshListView listView;
	@InjectView(R.id.searchLayout)
	private LinearLayout searchLayout;
	@InjectView(R.id.noSearchIcon)
	private LinearLayout noSearchIcon;
	@InjectView(R.id.noDataIcon)
	private LinearLayout noDataIcon;
	@InjectView(R.id.listNoMessageLayout)
	private LinearLayout listNoMessageLayout;
	@InjectView(R.id.tabScrollView)
	private HorizontalScrollView tabScrollView;
	/**
	 * Created on a PAGE_STATIC success, or on a PAGE_DOWN success when none exists yet; both
	 * creation sites pass officeDocList itself, so edits to that list show after
	 * notifyDataSetChanged.
	 */
	private MyAdaper myAdaper = null;
	/**
	 * Cleared before every fresh load; PAGE_STATIC and PAGE_UP results are appended to it, and
	 * PAGE_DOWN results replace it.
	 */
	private List<OfficeDoc> officeDocList = new ArrayList<OfficeDoc>();
	/**
	 * Tab labels and their underline views, kept in tab order by getTab and walked in parallel by
	 * setSelector.
	 */
	private ArrayList<TextView> textViews = new ArrayList<TextView>();
	private ArrayList<View> viewLines = new ArrayList<View>();
	/**
	 * Selected tab, 0 or 1, set only in setSelector; loader choice and the detail intent's
	 * officedocType both branch on it.
	 */
	private int index;
	/**
	 * Set when a non-empty keyword is submitted; the text watcher uses it so that emptying the
	 * field reloads the unfiltered list only after a search.
	 */
	private boolean isSearch = false;
	/**
	 * Text read from the search field at the moment a search is submitted.
	 */
	private String nameKey;
	private String listSearchName; // keyword of the rows currently listed
	/**
	 * 1-based page sent with each request: reset to 1 before every fresh load, raised by one on
	 * pull-up, lowered again if that pull-up fails.
	 */
	private int pageIndex = 1;
	/**
	 * Read from the host activity in onCreateView and passed on unchanged to the detail screen.
	 */
	private String[] subApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View childView = inflater.inflate(R.layout.work_fragment_supervise, container, false);
		// Injection must come before initView, which touches the injected views.
		ViewUtils.inject(this, childView);
		initView();
		OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
		// The casts assume the host is WorkMainActivity; a true getIsDeal selects tab 1 and loads
		// it, otherwise tab 0 is selected and loaded.
		boolean isOnlineUpdate = ((WorkMainActivity) getActivity()).getIsDeal();
		subApps = ((WorkMainActivity) getActivity()).getSubApps();
		if(isOnlineUpdate){
			setSelector(1);
			getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
		}else{
			setSelector(0);
			getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
		}
		return childView;
	}

	/**
	 * getTab must fill the tab lists before any setSelector call, because setSelector walks
	 * textViews and viewLines by position.
	 */
	private void initView() {
		title.setText("收文阅办");
		returnBtn.setVisibility(View.VISIBLE);
		SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_BLUE, frameHead);
		rightBtnArea.setVisibility(View.VISIBLE);
		rightBtn.setBackgroundResource(R.drawable.work_search);
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closes the activity returned by getContext.
				getContext().finish();
			}
		});
		// Clearing first keeps each tab list at two entries and drops rows left from an earlier
		// view, so a second onCreateView starts from page 1 with no stale rows.
		textViews.clear();
		viewLines.clear();
		officeDocList.clear();
		pageIndex = 1;
		getTab();
		initData();
		//调取查询
		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				initSearch();
			}

		});
	}

	/**
	 * Emptying the field here also fires the text watcher installed in initSearch, which reloads
	 * the unfiltered list if a search was active.
	 */
	private void hideSearch() {
		InputMethodManager imm = (InputMethodManager) doSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only when the input method is active, using the search field's
		// window token.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
		}
		keySearch.setText("");
		keySearch.clearFocus();
		doSearch.setText(getResources().getString(R.string.qu_xiao)); 
		doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
		shadeLayer.setVisibility(View.GONE);
		searchLayout.setVisibility(View.GONE);
	}



	/**
	 * Toggles the search bar: a visible bar is closed and emptied, and a hidden one is shown with
	 * its listeners set up.
	 */
	private void initSearch() { // 调取查询
		if (searchLayout.getVisibility() == View.VISIBLE) { // search layout 
			searchLayout.setVisibility(View.GONE);
			shadeLayer.setVisibility(View.GONE);
			// Setting empty text runs the text watcher, so closing the bar after a search reloads
			// the full list.
			keySearch.setText("");
			keySearch.clearFocus();
		} else {
			keySearch.setText("");
			keySearch.clearFocus();
			searchLayout.setVisibility(View.VISIBLE);
			keySearch.setHint(null);
			// The action button stays hidden until the field gains focus.
			doSearch.setVisibility(View.GONE);
			doSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button's role comes from its current text, which the text watcher sets
					// from string resources; these literals must equal those resource values for
					// either branch to run.
					if (doSearch.getText().equals("取消")) {
						hideSearch();
					} else {
						if (doSearch.getText().equals("搜索")) {
							shadeLayer.setVisibility(View.GONE);
							// 关闭软键盘
							setSoftInputStatus(keySearch, false);
						}
						// An empty keyword does nothing; otherwise search mode is set and the
						// current tab is reloaded from page 1, filtered by the keyword.
						nameKey = keySearch.getEditableText() // query
								.toString();
						if (!Validators.isEmpty(nameKey)) {
							isSearch = true;
							pageIndex = 1;
							if (index == 0) {
								officeDocList.clear();
								getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
							} else if (index == 1) {
								officeDocList.clear();
								getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
							}
						}
					}
				}
			});
			// Gaining focus shows the shade and the action button; losing focus hides the button
			// only while the field is empty.
			keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						shadeLayer.setVisibility(View.VISIBLE);
						doSearch.setVisibility(View.VISIBLE);
					} else {
						if (Validators.isEmpty(keySearch.getText().toString())) {
							doSearch.setVisibility(View.GONE);
						}
					}
				}
			});
			keySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					boolean handled = false;
					// With the keyboard's search action, no network or an empty field returns
					// false, so the editor treats the action as unhandled; every other path
					// returns true.
					if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						if (!ContextUtils.hasNetwork(getContext())) {
							ToastUtils.displayTextShort(getContext(), "网络异常，请先连接Wifi或蜂窝网络");
							return handled;
						}
						nameKey = keySearch.getEditableText().toString();
						if(Validators.isEmpty(nameKey)){
							return handled;
						}
						shadeLayer.setVisibility(View.GONE);
						// 关闭软键盘
						setSoftInputStatus(keySearch, false);

						// Same reload as the button handler: search mode on, page 1, rows cleared,
						// and the current tab requested with the keyword.
						isSearch = true;
						pageIndex = 1;
						if (index == 0) {
							officeDocList.clear();
							getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
						} else if (index == 1) {
							officeDocList.clear();
							getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
						}
					}
					return true;
				}

			});
			// A tap on the shade closes the keyboard and the bar; emptying the field can then
			// trigger the watcher's reload.
			shadeLayer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setSoftInputStatus(keySearch, false);
					shadeLayer.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
					if (keySearch.isFocusable()) {
						keySearch.setText("");
						keySearch.clearFocus();
					}
				}
			});
			keySearch.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence words, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Emptying the field leaves search mode; after a search the unfiltered list is
					// loaded again from page 1, and the adapter, once one exists, is redrawn.
					if (s.length() <= 0) {
						if (isSearch) {
							pageIndex = 1;
							officeDocList.clear();
							if (index == 0) {
								getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
							} else if (index == 1) {
								getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
							}
						}
						isSearch = false;
						if (myAdaper != null && index == 0) {
							myAdaper.notifyDataSetChanged();
						} else if (myAdaper != null && index == 1) {
							myAdaper.notifyDataSetChanged();
						}
						// Empty text restores the qu_xiao label in grey, so the click handler
						// treats the next tap as a cancel.
						doSearch.setText(getResources().getString(R.string.qu_xiao));
						doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
					} else {
						// Any text switches the button to the new_search label in blue, so a tap
						// submits the keyword.
						doSearch.setText(getResources().getString(R.string.new_search));
						doSearch.setTextColor(Color.parseColor("#199dff"));
					}
				}
			});
		}
	}

	/**
	 * Hiding uses HIDE_NOT_ALWAYS, which leaves a keyboard open if the user opened it explicitly.
	 */
	protected void setSoftInputStatus(EditText contentEditText, boolean isShow) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (isShow) {
			imm.showSoftInput(contentEditText, 0);
		} else {
			imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void initData() {
		// Pulling from both ends is enabled here; a pull-up that returns no rows narrows this to
		// PULL_FROM_START.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down refreshes the count shown through text1 and reloads page 1 of the
				// current tab without a keyword, even while a keyword is still in the field.
				OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
				pageIndex = 1;
				if (index == 0) {
					getOfficialUndisposedList(null, EventTypeEnum.PAGE_DOWN);
				} else if (index == 1) {
					getOfficialDisposedList(null, EventTypeEnum.PAGE_DOWN);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// An empty list ignores pull-up. Otherwise the next page is requested with
				// listSearchName, so new rows match the filter of those shown. Example: pages 1
				// and 2 shown for keyword k, so the request is page 3 with title k.
				if (officeDocList.size() > 0) {
					pageIndex = pageIndex + 1;
					if (index == 0) {
						getOfficialUndisposedList(listSearchName, EventTypeEnum.PAGE_UP);
					} else if (index == 1) {
						getOfficialDisposedList(listSearchName, EventTypeEnum.PAGE_UP);
					}
				}
			}
		});
	}

	/**
	 * Loads tab 0's rows for pageIndex; searchNameCon is the title filter or null, and
	 * eventTypeEnum tells the success callback how to merge the page.
	 */
	public void getOfficialUndisposedList(final String searchNameCon, final EventTypeEnum eventTypeEnum) {
		BaseHttpTask officeTask = new BaseHttpTask(getContext(), true, true);
			officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@SuppressWarnings("unchecked")
				public void successCallback(Results result) {
					ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) result.getObject();
					// An empty reply shows the no-message layout, with the no-search icon when a
					// keyword was sent and the no-data icon otherwise; for an empty next page, the
					// PAGE_UP branch below shows the list again.
					if (Validators.isEmpty(officeDocs)) {
						if (Validators.isEmpty(searchNameCon)) {
							noSearchIcon.setVisibility(View.GONE);
							noDataIcon.setVisibility(View.VISIBLE);
						} else {
							noSearchIcon.setVisibility(View.VISIBLE);
							noDataIcon.setVisibility(View.GONE);
						}
						listView.setVisibility(View.GONE);
						listNoMessageLayout.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						listNoMessageLayout.setVisibility(View.GONE);
					}
					// The pull animation ends before the rows are merged.
					listView.onRefreshComplete();
					// PAGE_DOWN replaces the rows only when the reply has some and keeps the old
					// rows on an empty reply; it creates the adapter if no earlier load did.
					if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
						if (officeDocs.size() != 0) {
							officeDocList.clear();
							officeDocList.addAll(0, officeDocs);
							if (myAdaper == null) {
								myAdaper = new MyAdaper(getContext(), officeDocList);
								listView.setAdapter(myAdaper);
							}
							myAdaper.notifyDataSetChanged();
						}
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
						listNoMessageLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// An empty next page means the end was reached; pulling from the end is
						// disabled until a pull-down, tab switch or search restores BOTH.
						if (officeDocs.size() == 0) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							officeDocList.addAll(officeDocs);
							myAdaper.notifyDataSetChanged();
						}
					} else {
						// PAGE_STATIC appends to a list the caller has already cleared and sets a
						// new adapter on every call.
						officeDocList.addAll(officeDocs);
						myAdaper = new MyAdaper(getContext(), officeDocList);
						listView.setAdapter(myAdaper);
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			});
		officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// Failure ends the refresh animation and undoes a pull-up's step of pageIndex;
				// rows and the mode stay as they were.
				listView.onRefreshComplete();
				if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
					pageIndex = pageIndex - 1;
				}
			}
		});

		// Turns the reply's JSON into this tab's list of OfficeDoc rows.
		officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				return JsonEntityUtils.getOfficedocList(jSONObject);
			}

		});
		// Three Params are passed in this order: the user's ticket, the endpoint URL under the
		// user's OA API domain, and the form fields.
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocList";
		Params param2 = new Params(httpUrl);
		HashMap <String, String> paramsMap = new HashMap <String, String>();
		paramsMap.put("officedocType", "2");
		// Example: after two successful pull-ups from page 1, pageIndex is 3 and pageSize 10,
		// asking for the third page of ten.
		paramsMap.put("pageIndex", "" + pageIndex);
		paramsMap.put("pageSize", "" + PAGE_SIZE);
		// The title is null for tab switches and pull-downs, so those requests are never
		// filtered by the search word; a pull-up sends the word of the rows listed.
		paramsMap.put("title", searchNameCon);
		// listSearchName is set before the reply arrives, so a later pull-up reuses the filter of
		// the latest fresh load even if that load failed.
		if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
			listSearchName = searchNameCon;
		}
		paramsMap.put("userId", getLoginedUser().getSyncUserId());
		Params param3 = new Params(paramsMap);
		officeTask.execute(param1, param2, param3);
	}

	/**
	 * Loads tab 1's rows from its own endpoint with officedocType 5; the callbacks merge pages in
	 * the same way as getOfficialUndisposedList.
	 */
	public void getOfficialDisposedList(final String searchNameCon, final EventTypeEnum eventTypeEnum) {
		BaseHttpTask officeTask = new BaseHttpTask(getContext(), true, true);
			officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
				@SuppressWarnings("unchecked")
				public void successCallback(Results result) {
					ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) result.getObject();
					if (Validators.isEmpty(officeDocs)) {
						if (Validators.isEmpty(searchNameCon)) {
							noSearchIcon.setVisibility(View.GONE);
							noDataIcon.setVisibility(View.VISIBLE);
						} else {
							noSearchIcon.setVisibility(View.VISIBLE);
							noDataIcon.setVisibility(View.GONE);
						}
						listView.setVisibility(View.GONE);
						listNoMessageLayout.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						listNoMessageLayout.setVisibility(View.GONE);
					}
					listView.onRefreshComplete();
					if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
						if (officeDocs.size() != 0) {
							officeDocList.clear();
							officeDocList.addAll(0, officeDocs);
							if (myAdaper == null) {
								myAdaper = new MyAdaper(getContext(), officeDocList);
								listView.setAdapter(myAdaper);
							}
							myAdaper.notifyDataSetChanged();
						}
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
						listNoMessageLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						if (officeDocs.size() == 0) {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						} else {
							officeDocList.addAll(officeDocs);
							myAdaper.notifyDataSetChanged();
						}
					} else {
						officeDocList.addAll(officeDocs);
						myAdaper = new MyAdaper(getContext(), officeDocList);
						listView.setAdapter(myAdaper);
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					}
				}
			});
		officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {
				// A failed pull-up here also steps pageIndex back, so the same page is asked for
				// again next time.
				listView.onRefreshComplete();
				if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
					pageIndex = pageIndex - 1;
				}
			}
		});
		officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				// This tab's reply goes through a different parser from tab 0's.
				return JsonEntityUtils.getOfficedocUndisposeList(jSONObject);
			}

		});
		Params param1 = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteHaveDoOfficedocList";
		Params param2 = new Params(httpUrl);
		HashMap <String, String> paramsMap = new HashMap <String, String>();
		paramsMap.put("officedocType", "5");
		paramsMap.put("pageIndex", "" + pageIndex);
		paramsMap.put("pageSize", "" + PAGE_SIZE);
		paramsMap.put("title", searchNameCon);
		if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
			listSearchName = searchNameCon;
		}
		paramsMap.put("userId", getLoginedUser().getSyncUserId());
		Params param3 = new Params(paramsMap);
		officeTask.execute(param1, param2, param3);
	}

	/**
	 * Registers both tabs in index order. Each tab click resets to page 1, clears the rows and
	 * loads that tab without a keyword; the search field and isSearch stay as they are.
	 */
	private void getTab() {
		text1.setText("待处理");
		text2.setText("已处理");
		textViews.add(text1);
		textViews.add(text2);
		viewLines.add(viewLine1);
		viewLines.add(viewLine2);
		layoutTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pageIndex = 1;
				officeDocList.clear();
				getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
				// setSelector runs right after the request starts, so index already names the new
				// tab when the reply arrives.
				setSelector(0);
			}
		});
		layoutTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pageIndex = 1;
				officeDocList.clear();
				getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
				setSelector(1);
				// Only the second tab's click refreshes the count shown through text1.
				OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
			}
		});
	}

	/**
	 * Highlights tab id and dims the other; index changes only when id is 0 or 1, so any other id
	 * dims both tabs and keeps the old index.
	 */
	public void setSelector(int id) {
		for (int i = 0; i < textViews.size(); i++) {
			if (id == i) {
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_199dff));
				viewLines.get(i).setVisibility(View.VISIBLE);
				index = id;
			} else {
				textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
				viewLines.get(i).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Adapter over the fragment's officeDocList, passed in by reference; each row's id is its
	 * position.
	 */
	private class MyAdaper extends BaseAdapter {
		private List<OfficeDoc> officeDocList;
		private final Context context;
		public MyAdaper( Context context, List<OfficeDoc> officeDocList) {
			this.context = context;
			this.officeDocList = officeDocList;
		}

		@Override
		public int getCount() {
			return officeDocList.size();
		}

		@Override
		public Object getItem(int i) {
			return officeDocList.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			// A fresh row view is inflated on every call and the passed-in view is not used, so
			// each row starts from the layout's default visibility and colours.
			final View view1 = LayoutInflater.from(getContext()).inflate(R.layout.work_listview_item, null);
			RelativeLayout contentItem =(RelativeLayout) view1.findViewById(R.id.contentItem);
			TextView notice_title = (TextView) view1.findViewById(R.id.notice_title);
			RelativeLayout right_blue_icon = (RelativeLayout) view1.findViewById(R.id.right_blue_icon);
			TextView work_status = (TextView) view1.findViewById(R.id.work_status);
			TextView threeTx = (TextView) view1.findViewById(R.id.threeTx);
			LinearLayout label_layout = (LinearLayout) view1.findViewById(R.id.label_layout);
			RelativeLayout attachment_layout = (RelativeLayout) view1.findViewById(R.id.attachment_layout);
			RelativeLayout file_layout = (RelativeLayout) view1.findViewById(R.id.file_layout);
			TextView attachment_tx = (TextView) view1.findViewById(R.id.attachment_tx);
			TextView file_tx = (TextView) view1.findViewById(R.id.file_tx);
			TextView time_tx = (TextView) view1.findViewById(R.id.time_tx);
			TextView schoolName = (TextView) view1.findViewById(R.id.schoolName);
			final OfficeDoc officeDoc = officeDocList.get(position);
			
			// Remind states 2 and 3 draw the row with white text on a coloured background; any
			// other state keeps the layout colours and styles the title by urgency level.
			int remindState = officeDoc.getRemindState();
			if(remindState == 2 || remindState == 3){
				// remind state 2 uses the yellow background, 3 the red one
				if(remindState == 2){
					contentItem.setBackgroundResource(R.drawable.work_bg_yellow);
				}else{
					contentItem.setBackgroundResource(R.drawable.work_bg_red);
				}
				file_layout.setBackgroundResource(R.drawable.bg_file_ts_xd);
				Drawable fileDrawable = getResources().getDrawable(R.drawable.icon_file_xd);
				file_tx.setCompoundDrawablesWithIntrinsicBounds(fileDrawable, null, null, null);
				file_tx.setTextColor(Color.parseColor("#ffffff"));
				
				attachment_layout.setBackgroundResource(R.drawable.bg_file_ts_xd);
				Drawable attachmentDraw = getResources().getDrawable(R.drawable.icon_attachment_xd);
				attachment_tx.setCompoundDrawablesWithIntrinsicBounds(attachmentDraw, null, null, null);
				attachment_tx.setTextColor(Color.parseColor("#ffffff"));
				
				time_tx.setTextColor(Color.parseColor("#ffffff"));
				schoolName.setTextColor(Color.parseColor("#ffffff"));
				notice_title.setTextColor(Color.parseColor("#ffffff"));
				
				String title = "";
				// Urgency 3 shows the bare title. Any other level gets the bracketed name as
				// prefix; for example, level 1 named N with title T shows [N]T.
				if(officeDoc.getUrgencyLevel() == 3) {
					title = officeDoc.getContentTitle();
				}else {
					title = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
				}
				notice_title.setText(title);
			}else {
				// Levels 0 and 1 go through setTextFirst1, level 2 through setTextFirst2, and
				// level 3 shows the bare title; any other level leaves the title as the layout has
				// it.
				if (officeDoc.getUrgencyLevel() == 0) {
					TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
				} else if(officeDoc.getUrgencyLevel() == 1){
					TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
				}else if(officeDoc.getUrgencyLevel() == 2) {
					TextViewHtmlUtil.setTextFirst2(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
				}else if(officeDoc.getUrgencyLevel() == 3) {
					notice_title.setText(officeDoc.getContentTitle());
				}
			}
			
			// The task badge becomes visible only when a task name exists.
			if(!Validators.isEmpty(officeDoc.getTaskName())) {//显示特殊标志
				right_blue_icon.setVisibility(View.VISIBLE);
				work_status.setText(officeDoc.getTaskName());
			}
			
			// threeTx is shown when getRealLength of the task name is over 4, and hidden
			// otherwise.
			if(StringUtil.getRealLength(officeDoc.getTaskName()) > 4) {
				threeTx.setVisibility(View.VISIBLE);
			}else {
				threeTx.setVisibility(View.GONE);
			}
			
			label_layout.setVisibility(View.VISIBLE);
			// Count badges appear only for positive counts, with the number placed before the
			// label; a document with 2 attachments shows 2 and then the attachment label.
			if (officeDoc.getConAttNumber() > 0) {
				file_layout.setVisibility(View.VISIBLE);
				file_tx.setText(officeDoc.getConAttNumber() + "个正文");
			}
			if (officeDoc.getAttsNumber() > 0) {
				attachment_layout.setVisibility(View.VISIBLE);
				attachment_tx.setText(officeDoc.getAttsNumber() + "个附件");
			}
			time_tx.setText(DateUtils.officeDocTimeRule(officeDoc.getDrafterTime()));
			schoolName.setText(officeDoc.getSendUnitName());
			

			// index is read at tap time, so the detail screen gets type 2 for tab 0 and type 5 for
			// tab 1, matching the list requests, along with archId, taskId and subApps.
			view1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getContext(), OfficeDocDetailActivity.class);
					intent.putExtra("officedocModule", "2");
					if(index==0){
						intent.putExtra("officedocType", "2");
					}else if(index==1){
						intent.putExtra("officedocType", "5");
					}
					intent.putExtra("archId", officeDoc.getArchId());
					intent.putExtra("taskId", officeDoc.getTaskId());
					Bundle b= new Bundle();     
					b.putStringArray("subApps", subApps);
					intent.putExtras(b);     

					startActivity(intent);

				}
			});
			return view1;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}
	
	/**
	 * Entry point for commands from the host activity; before injection, frameHead is null and
	 * only the base handling runs.
	 */
	@Override
	public boolean callByActivity(int command, Object... data) {
		if(frameHead == null){//may be not inited yet
			return super.callByActivity(command, data);
		}
		// data[0] is cast to Boolean, and a missing or null first argument counts as false and
		// selects tab 0. Both branches reset to page 1, clear the rows, load without a keyword and
		// refresh the count shown through text1.
		boolean isOnlineUpdate = data != null && data.length > 0 && data[0] != null ? (Boolean) data[0] : false;
		if(isOnlineUpdate){
			setSelector(1);
			pageIndex = 1;
			officeDocList.clear();
			getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
			OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
		}else{
			setSelector(0);
			pageIndex = 1;
			officeDocList.clear();
			getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
			OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 2);
		}
		return super.callByActivity(command, data);
	}
}
