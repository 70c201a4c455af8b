/*
 * Shows received office documents in two tabs, pending (index 0) and handled (index 1), fetched
 * page by page from the server at the user's getOaApiDomain(), with pull-down refresh, pull-up
 * paging and a title keyword search. onCreateView injects the views, initView builds the tab lists
 * and listeners, and then the tab chosen by WorkMainActivity.getIsDeal() is loaded with
 * PAGE_STATIC. Tab clicks, searches, pull gestures and callByActivity all end in
 * getOfficialUndisposedList or getOfficialDisposedList. Both tabs share officeDocList, pageIndex,
 * index and one MyAdaper that wraps officeDocList directly, so success callbacks change that list
 * and then redraw it. A PAGE_STATIC response appends to the list, so each caller clears
 * officeDocList and sets pageIndex to 1 before the request; tapping a row opens
 * OfficeDocDetailActivity for that document.
 */
package com.selmelia.jalvilio.android.workFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.NewProgressDialog;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshBase;
import com.selmelia.jalvilio.android.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收文列表(待处理、已处理列表）
 */
public class WorkFragment1 extends BaseFragment {

    /**
     * Shared by both tabs. It is created on a PAGE_STATIC response, or by the first PAGE_DOWN or
     * PAGE_UP response with items when no static load has succeeded.
     */
    private MyAdaper myAdaper = null;

    /**
     * Label of tab 0. The same view is also passed to OfficeDocDoHvaeNumber.getDocNum on create,
     * on pull-down, on a handled-tab click and from callByActivity.
     */
    @InjectView(R.id.text1)
    private TextView text1;/** 待处理列表 */
    @InjectView(R.id.text2)
    private TextView text2;/** 已处理列表 */
    /**
     * Underline under tab 0. setSelector makes an unselected tab's line INVISIBLE rather than
     * GONE, so the tab keeps its height.
     */
    @InjectView(R.id.viewLine1)
    private View viewLine1;
    @InjectView(R.id.viewLine2)
    private View viewLine2;
    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView tabScrollView;
    @InjectView(R.id.officialTabs)
    private LinearLayout officialTabs;
    @InjectView(R.id.layoutTab1)
    private RelativeLayout layoutTab1;
    @InjectView(R.id.layoutTab2)
    private RelativeLayout layoutTab2;
    @InjectView(R.id.officialListView)
    private PullToRefreshListView listView;

    private NewProgressDialog newProgressDialog;

    /**
     * The one list behind both tabs. MyAdaper keeps a reference to this same object, so it must be
     * changed in place (clear/addAll) and never reassigned, or the adapter would go on showing the
     * old list.
     */
    private List<OfficeDoc> officeDocList = new ArrayList<OfficeDoc>();
    /**
     * textViews and viewLines are parallel lists: position i in each belongs to tab i, and that
     * position is the id used by setSelector and index. getTab fills them in that order.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private ArrayList<View> viewLines = new ArrayList<View>();
    /**
     * Copied from WorkMainActivity in onCreateView and forwarded unchanged to the detail activity
     * as the "subApps" string array extra.
     */
    private String[] subApps;

    @InjectView(R.id.noSearchIcon)
    private LinearLayout noSearchIcon;
    @InjectView(R.id.noDataIcon)
    private LinearLayout noDataIcon;
    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout listNoMessageLayout;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;//遮罩层
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;//搜索框
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;
    @InjectView(R.id.doSearch)
    private TextView doSearch;

    /**
     * Keyword read from the box at the moment a search is submitted, by either the button or the
     * keyboard's search key.
     */
    private String nameKey;
    /**
     * Set when each non-PAGE_UP request is sent, not when its response arrives, so pull-up pages
     * reuse the title filter that loaded page 1.
     */
    private String listSearchName; // keyword of the rows currently listed
    /**
     * Becomes true once a search has been submitted. Emptying the box reloads the unfiltered list
     * only while this is true, and then resets it.
     */
    private boolean isSearch = false;//是否搜索
    /**
     * 1-based page number, sent as text with each request. It is reset to 1 by tab switches,
     * refresh, search and callByActivity, raised by pull-up, and lowered again when a pull-up
     * request fails.
     */
    private int pageIndex = 1;//当前页
    public static final int PAGE_SIZE = 10;//每页大小

    /**
     * Selected tab, 0 for pending and 1 for handled. It starts at 0 and is changed only by
     * setSelector when the id matches a tab.
     */
    private int index;
    private final Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment framework adds the returned view
        // to the container itself.
        View childView = inflater.inflate(R.layout.work_fragment_supervise, container, false);
        // Injection must come before initView, which dereferences the injected fields.
        ViewUtils.inject(this, childView);
        // initView runs before setSelector below, because setSelector walks textViews and
        // viewLines, which getTab (called from initView) fills.
        initView();
        OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 1);
        // The host activity must be a WorkMainActivity, or this cast throws. A true flag opens on
        // the handled tab, false on the pending tab.
        boolean isOnlineUpdate = ((WorkMainActivity) getActivity()).getIsDeal();
        subApps = ((WorkMainActivity) getActivity()).getSubApps();
        if (isOnlineUpdate) {
            setSelector(1);
            getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
        } else {
            setSelector(0);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }
        return childView;

    }

    /**
     * 初始化UI界面
     */
    private void initView() {
        title.setText("收文督办");
        // Header background comes from SkinChooseUtil using the fixed SKIN_BLUE value, not a user
        // setting read here.
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_BLUE, frameHead);//添加皮肤
        returnBtn.setVisibility(View.VISIBLE);//设置返回按钮可见
        rightBtnArea.setVisibility(View.VISIBLE);//右边的按钮可见
        rightBtn.setBackgroundResource(R.drawable.work_search);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               getContext().finish();
            }
        });        textViews.clear();
        // Together with textViews.clear() just before it, this starts a re-created view with empty
        // tab lists, an empty list and page 1, so getTab does not add the tabs a second time.
        viewLines.clear();
        officeDocList.clear();
        pageIndex = 1;
        getTab();
        // Installs the pull listeners. Both are in place before the first PAGE_STATIC request is
        // sent from onCreateView.
        initData();
        // The right header button toggles the search bar. Each time the bar opens, initSearch
        // installs its listeners again.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //初始化搜索功能
                initSearch();
            }
        });

    }

    /**
     * 功能：隐藏搜索并回复成原始状态
     */
    private void hideSearch(){
        // Hides the soft keyboard only when the input method manager reports it active, using the
        // window token of the search box.
        InputMethodManager imm = (InputMethodManager) doSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
        }
        // setText("") fires any TextWatcher that initSearch has added, so if a search was active
        // the unfiltered list of the current tab is reloaded from page 1 as part of closing.
        keySearch.setText("");
        keySearch.clearFocus();
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }
    /**
     * 功能：搜索内容
     */
    private void initSearch(){
        // When the bar is already open it is closed. Emptying the box here also goes through the
        // TextWatcher, which restores the unfiltered list after a search.
        if(searchLayout.getVisibility()==View.VISIBLE){
            searchLayout.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            keySearch.setText("");
            keySearch.clearFocus();
        }else {
            keySearch.setText("");
            keySearch.clearFocus();
            searchLayout.setVisibility(View.VISIBLE);
            // On opening, the search button stays hidden until the box gains focus; see the focus
            // listener below.
            keySearch.setHint(null);
            doSearch.setVisibility(View.GONE);
            doSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One button does two things, chosen by its current label: the TextWatcher
                    // sets R.string.qu_xiao for an empty box and R.string.new_search otherwise.
                    // These literals must match those string resources for either branch to run.
                    if (doSearch.getText().equals("取消")) {
                        hideSearch();
                    } else {
                        if (doSearch.getText().equals("搜索")) {
                            shadeLayer.setVisibility(View.GONE);
                            setSoftInputStatus(keySearch, false);
                        }
                        // The keyword is taken from the box, and the tap does nothing when
                        // Validators.isEmpty reports it empty.
                        nameKey = keySearch.getEditableText().toString();
                        if (Validators.isEmpty(nameKey)) {
                            //直接点搜索无反应
                            return;
                        }
                        // Marks search mode, so that emptying the box later brings back the
                        // unfiltered list.
                        isSearch = true;
                        pageIndex = 1;
                        // Searching reloads page 1 of the current tab with the keyword as
                        // title. The list is cleared first because PAGE_STATIC appends.
                        if (index == 0) {
                            officeDocList.clear();
                            getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                        } else if (index == 1) {
                            officeDocList.clear();
                            getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
                        }
                    }
                }
            });
            // Gaining focus shows the shade and the button. Losing focus hides the button only
            // when the box is empty, so a typed keyword keeps its button.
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
            // The keyboard search key goes the same way as the button, but first checks the
            // network. On the search action, returning false (no network, or empty keyword) lets
            // the input method handle it by default, while returning true consumes it.
            keySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    //点击“搜索”键，进入搜索状态
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        LogUtils.debug("Fragment", "setOnEditorActionListener:");
                        // When ContextUtils.hasNetwork reports no connection, only a toast is
                        // shown and no request is made.
                        if (!ContextUtils.hasNetwork(getContext())) {
                            ToastUtils.displayTextShort(getContext(), "网络异常，请先连接Wifi或蜂窝网络");
                            return false;
                        }
                        nameKey = keySearch.getEditableText().toString();
                        if (Validators.isEmpty(nameKey)) {
                            return false;
                        }
                        shadeLayer.setVisibility(View.GONE);
                        setSoftInputStatus(keySearch, false);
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
                    // true is returned for every action id, so non-search editor actions are
                    // consumed as well.
                    return true;
                }
            });

            // Tapping the shade closes the bar. The setText("") inside goes through the
            // TextWatcher, so a finished search is undone the same way as in hideSearch.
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
                public void onTextChanged(CharSequence words, int start, int before,
                                          int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogUtils.debug("Fragment", "afterTextChanged:" + s.length());
                    // An emptied box leaves search mode; after a search the unfiltered list is
                    // loaded again from page 1.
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
                        // The flag is reset after the reload decision, so a second empty-text
                        // event in a row does not reload again.
                        isSearch = false;
                        if (myAdaper != null && index == 0) {
                            // myAdaper is null until a first load succeeds, so it is only redrawn
                            // once it exists.
                            myAdaper.notifyDataSetChanged();
                        } else if (myAdaper != null && index == 1) {
                            myAdaper.notifyDataSetChanged();
                        }
                        // An empty box turns the button into grey "cancel"; typed text (below)
                        // turns it into a blue search label. The click listener branches on these
                        // labels.
                        doSearch.setText(getResources().getString(R.string.qu_xiao));
                        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    } else {
                        doSearch.setText(getResources().getString(R.string.new_search));
                        doSearch.setTextColor(Color.parseColor("#199dff"));
                    }

                }
            });
        }
    }

    /**
     * 功能：显示或隐藏软键盘
     *
     * @param contentEditText
     * @param isShowOutImg
     */
    protected void setSoftInputStatus(EditText contentEditText, boolean isShowOutImg) {
        // Passing true shows the keyboard for the given field; passing false hides it with
        // HIDE_NOT_ALWAYS, which leaves open a keyboard the user explicitly showed.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShowOutImg) {
            //显示软键盘
            imm.showSoftInput(contentEditText, 0);
        } else {
            //隐藏软键盘
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 收文列表待处理列表
     */
    public void getOfficialUndisposedList(String searchName, final EventTypeEnum eventTypeEnum) {

        // Builds one BaseHttpTask with success, failure and data callbacks, then runs it with the
        // ticket, the endpoint URL and the query map, in that order. The data callback turns the
        // JSON into OfficeDoc objects, and the success callback reads them back through
        // result.getObject() and applies them according to eventTypeEnum.
        BaseHttpTask officeTask = new BaseHttpTask(getContext(), true, true);

        //请求成功处理
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                List<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) result.getObject();
                // The empty-page icon depends on the searchName captured by this call: noDataIcon
                // with no keyword, noSearchIcon with one. The list view is hidden in both cases.
                if (Validators.isEmpty(officeDocs)) {
                    //空页面
                    if (Validators.isEmpty(searchName)) {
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

                // Stops the pull spinner before the mode changes below. Without it the header or
                // footer would stay in the refreshing state.
                listView.onRefreshComplete();

                // Refresh sets the mode back to BOTH, which re-enables paging after an earlier
                // empty pull-up. An empty refresh leaves the old rows in officeDocList but keeps
                // the list view hidden.
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                    if (officeDocs.size() != 0) {
                        // Clearing and refilling the same list object, instead of assigning a new
                        // one, keeps MyAdaper's reference valid; refreshAdapter then redraws.
                        officeDocList.clear();
                        officeDocList.addAll(0, officeDocs);
                        refreshAdapter();
                    }
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    // A pull-up that returns no rows keeps the rows already shown. This undoes the
                    // hiding done above for an empty page. Example: page 3 returns no rows, so
                    // pages 1 and 2 stay visible and only pull-down remains.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (officeDocs.size() != 0) {
                        officeDocList.addAll(officeDocs);
                        refreshAdapter();
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//没有更多数据，只保留下拉刷新
                    }
                } else {
                    // PAGE_STATIC appends, which is why callers clear officeDocList first. A fresh
                    // adapter is attached, and paging is re-enabled even if the page was empty.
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
                // On failure the spinner is stopped and a pull-up's increment of pageIndex is
                // undone.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    pageIndex = pageIndex - 1;
                }
            }
        });
        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                // Parses the response into OfficeDoc objects with
                // JsonEntityUtils.getOfficedocList, a different parser from the handled list's.
                return JsonEntityUtils.getOfficedocList(jSONObject);
            }
        });

        // The three Params are passed to execute in this order: login ticket, endpoint URL, query
        // map.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocList";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The pending list sends officedocType "3" and the handled list sends "6". A row tap
        // passes the same value for the current tab to the detail activity.
        paramsMap.put("officedocType", "3");
        // pageIndex is read when the request is built, so each caller sets it before calling.
        paramsMap.put("pageIndex", "" + pageIndex);
        paramsMap.put("pageSize", "" + PAGE_SIZE);
        // A null title is stored for unfiltered loads, which HashMap allows.
        paramsMap.put("title", searchName);
        // Pull-ups send the remembered keyword and are not allowed to overwrite it. Refresh, tab
        // and search requests record their keyword, or null.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            listSearchName = searchName;
        }
        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        Params param3 = new Params(paramsMap);

        officeTask.execute(param1, param2, param3);
    }


    /**
     * 收文列表已处理列表
     */
    public void getOfficialDisposedList(String searchName, final EventTypeEnum eventTypeEnum) {

        // Same request cycle as getOfficialUndisposedList, with a different endpoint,
        // officedocType "6" and the getOfficedocUndisposeList parser. Here the no-message layout
        // is hidden first, and on refresh the mode is reset after the rows are updated.
        BaseHttpTask officeTask = new BaseHttpTask(getContext(), true, true);

        //请求成功处理
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                listNoMessageLayout.setVisibility(View.GONE);
                // The parsed result is cast to a list of OfficeDoc. An empty page shows the same
                // icons as the pending list, chosen by whether a keyword was sent.
                ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) result.getObject();
                if (Validators.isEmpty(officeDocs)) {
                    //空页面
                    if (Validators.isEmpty(searchName)) {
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
                listView.onRefreshComplete();//刷新成功后关闭刷新状态
                // An empty refresh leaves officeDocList as it was, but the list view stays hidden
                // by the empty-page branch above.
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
                    if (officeDocs.size() != 0) {
                        officeDocList.clear();//清除原数据
                        officeDocList.addAll(0, officeDocs);//添加新数据
                        refreshAdapter();//刷新数据
                    }
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    // As for the pending list, an empty next page keeps the existing rows visible
                    // and limits the list to pull-down only.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (officeDocs.size() != 0) {
                        officeDocList.addAll(officeDocs);//添加新数据
                        refreshAdapter();
                    } else {
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//没有更多数据，只保留下拉刷新
                    }
                } else {
                    // PAGE_STATIC appends to officeDocList, which callers have already cleared,
                    // and attaches a new adapter over it.
                    officeDocList.addAll(officeDocs);//添加新数据
                    myAdaper = new MyAdaper(getContext(), officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }
        });
        officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // Stops the spinner and rolls back the page number raised by a failed pull-up.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    pageIndex = pageIndex - 1;
                }
            }
        });
        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                // This parser's result is what successCallback above casts to a list of OfficeDoc.
                return JsonEntityUtils.getOfficedocUndisposeList(jSONObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteHaveDoOfficedocList";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // "6" selects the handled list on the server and matches the officedocType the detail
        // intent sends for tab 1.
        paramsMap.put("officedocType", "6");
        paramsMap.put("pageIndex", "" + pageIndex);
        paramsMap.put("pageSize", "" + PAGE_SIZE);
        paramsMap.put("title", searchName);
        // Records the keyword for later pull-ups, except when this call is itself a pull-up.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            listSearchName = searchName;
        }
        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        Params param3 = new Params(paramsMap);

        officeTask.execute(param1, param2, param3);
    }

    /**
     * The adapter wraps officeDocList itself, so after in-place changes notifyDataSetChanged is
     * enough to redraw. The adapter is created here only when rows arrive from a pull before any
     * PAGE_STATIC success.
     */
    private void refreshAdapter() {
        if (myAdaper == null) {
            myAdaper = new MyAdaper(getContext(), officeDocList);
            listView.setAdapter(myAdaper);
        } else {
            myAdaper.notifyDataSetChanged();
        }
    }

    /**
     * 功能：初始化listView数据
     */
    private void initData() {
        // BOTH allows pull-down refresh and pull-up paging. A pull-up that returns an empty page
        // narrows this to PULL_FROM_START until the next pull-down, tab switch or search.
        listView.setMode(PullToRefreshBase.Mode.BOTH);//设置上拉下滑刷新
        // OnRefreshListener2 gives separate callbacks for pulling down from the top and pulling up
        // from the bottom.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            /**
             * 对应下滑刷新
             * @param refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each pull-down also asks OfficeDocDoHvaeNumber to refresh the count shown with
                // the pending tab, whichever tab is selected.
                OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 1);
                // Refresh always starts again from page 1; on success the list is replaced, not
                // appended to.
                pageIndex = 1;
                if (index == 0) {
                    // Refresh always sends a null title, so it drops any search keyword; paging
                    // sends the keyword of the rows listed.
                    getOfficialUndisposedList(null, EventTypeEnum.PAGE_DOWN);
                } else if (index == 1) {
                    getOfficialDisposedList(null, EventTypeEnum.PAGE_DOWN);
                }

            }

            /**
             * 对应上拉刷新
             * @param refreshView
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request. For example, after two pull-ups from
                // page 1 it is page 3; an empty list (no load has succeeded) asks for page 1.
                pageIndex = officeDocList.size() > 0 ? pageIndex + 1 : 1;
                if (index == 0) {
                    // Uses listSearchName, so page 2 of a search stays filtered by the same
                    // keyword as page 1.
                    getOfficialUndisposedList(listSearchName, EventTypeEnum.PAGE_UP);
                } else if (index == 1) {
                    getOfficialDisposedList(listSearchName, EventTypeEnum.PAGE_UP);
                }
            }
        });
    }

    /**
     * 加载标题信息
     */
    private void getTab() {
        // Sets the two tab labels; the count lookup in onCreateView gets the label view after this
        // runs.
        text1.setText("待处理");
        text2.setText("已处理");

        // The order of these adds defines the tab ids: text1 and viewLine1 are tab 0, text2 and
        // viewLine2 are tab 1.
        textViews.add(text1);
        textViews.add(text2);
        viewLines.add(viewLine1);
        viewLines.add(viewLine2);

        layoutTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selecting pending resets paging and clears the rows before a PAGE_STATIC load.
                // The search box and isSearch are left as they are, and the new load is
                // unfiltered.
                setSelector(0);
                pageIndex = 1;
                officeDocList.clear();
                getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);

            }
        });

        layoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to handled follows the same steps. The pending count is refreshed only
                // on this tab's click, not on the pending tab's.
                setSelector(1);
                pageIndex = 1;
                officeDocList.clear();
                getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
                //重新获取待办个数
                OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 1);
            }
        });
    }

    /**
     * Highlights tab id with color_199dff and its underline, and dims every other tab. An id with
     * no tab changes no selection, leaves index as it was and shows no tab as selected. Example:
     * setSelector(1) turns text2 blue, shows viewLine2 and sets index to 1.
     */
    public void setSelector(int id) {
        for (int i = 0; i < textViews.size(); i++) {
            if (id == i) {
                LogUtils.debug("Fragment5", "TextView====" + i);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_199dff));
                viewLines.get(i).setVisibility(View.VISIBLE);
                // index changes only on a match, so requests and row clicks keep working against
                // the last valid tab.
                index = id;
            } else {
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
                viewLines.get(i).setVisibility(View.INVISIBLE);
            }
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
     * 从主activity调用子模块刷新 待处理，已处理的数据
     *
     * @param command
     * @param data
     */
    @Override
    public boolean callByActivity(final int command, Object... data) {
        // frameHead is null until onCreateView has injected the views. In that case no load is
        // tried and the call goes straight to the base class.
        if (null == frameHead) {
            return super.callByActivity(command, data);
        }

        boolean isOnlineUpdate = false;
        // data[0], when present and non-null, must be a Boolean or the cast throws. Missing, empty
        // or null data selects the pending tab.
        if (data != null && data.length > 0 && data[0] != null) {
            isOnlineUpdate = (Boolean) data[0];
        }

        if (isOnlineUpdate) {
            //切到已处理列表
            setSelector(1);
            // Each branch resets paging and clears the rows before its PAGE_STATIC load, and both
            // branches refresh the pending count.
            pageIndex = 1;
            officeDocList.clear();
            getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
            //重新获取待办个数
            OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 1);
        } else {
            //切到待处理列表
            setSelector(0);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
            OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 1);
        }
        // After reloading, the result still comes from the base implementation.
        return super.callByActivity(command, data);
    }


    /**
     * Row adapter over the fragment's officeDocList reference. It builds each row from one
     * OfficeDoc and opens the document's details on a tap.
     */
    private class MyAdaper extends BaseAdapter {

        private final Context context;
        private List<OfficeDoc> officeDocList;//收文列表

        public MyAdaper(Context context, List<OfficeDoc> officeDocList) {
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
            // The position doubles as the id, so ids change when the list is refreshed or
            // reordered.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is not used. Visibilities
            // below are only ever switched on (the badge, count boxes), so a fresh row is what
            // keeps them off for documents without those values.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.work_listview_item, null);

            RelativeLayout contentItem = (RelativeLayout) itemView.findViewById(R.id.contentItem);
            final TextView notice_title = (TextView) itemView.findViewById(R.id.notice_title);
            RelativeLayout right_blue_icon = (RelativeLayout) itemView.findViewById(R.id.right_blue_icon);
            TextView work_status = (TextView) itemView.findViewById(R.id.work_status);
            TextView threeTx = (TextView) itemView.findViewById(R.id.threeTx);
            LinearLayout label_layout = (LinearLayout) itemView.findViewById(R.id.label_layout);
            RelativeLayout attachment_layout = (RelativeLayout) itemView.findViewById(R.id.attachment_layout);
            RelativeLayout file_layout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
            TextView attachment_tx = (TextView) itemView.findViewById(R.id.attachment_tx);
            TextView file_tx = (TextView) itemView.findViewById(R.id.file_tx);
            TextView time_tx = (TextView) itemView.findViewById(R.id.time_tx);
            TextView schoolName = (TextView) itemView.findViewById(R.id.schoolName);

            final OfficeDoc officeDoc = officeDocList.get(position);
            if (officeDocList.size() == 0) {
                listView.setVisibility(View.GONE);
                listNoMessageLayout.setVisibility(View.VISIBLE);
            }

            int remindState = officeDoc.getRemindState();
            // Reminder states other than 2 and 3 keep the default row style, and the title depends
            // on urgency level. Levels 0 and 1 use setTextFirst1, level 2 uses setTextFirst2, each
            // with "[name]title", and level 3 shows the bare title. Any other level leaves the
            // title unset. Example: level 1 with name "A" and title "B" gives "[A]B".
            if (remindState != 2 && remindState != 3) {
                // 按紧急程度显示标题
                if (officeDoc.getUrgencyLevel() == 0) {
                    TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
                } else if (officeDoc.getUrgencyLevel() == 1) {
                    TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
                } else if (officeDoc.getUrgencyLevel() == 2) {
                    TextViewHtmlUtil.setTextFirst2(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
                } else if (officeDoc.getUrgencyLevel() == 3) {
                    notice_title.setText(officeDoc.getContentTitle());
                }
            } else {
                // 提醒状态为2时黄色底色，为3时红色底色，文字改为白色
                if (remindState == 2) {
                    contentItem.setBackgroundResource(R.drawable.work_bg_yellow);
                } else {
                    contentItem.setBackgroundResource(R.drawable.work_bg_red);
                }
                // On the colored background, the body-text and attachment boxes switch to their
                // alternate background and icons, and every text turns white.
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
                String title;
                // The same bracket rule as above, but set as plain text without TextViewHtmlUtil
                // styling. Level 3 again shows the bare title.
                if (officeDoc.getUrgencyLevel() == 3) {
                    title = officeDoc.getContentTitle();
                } else {
                    title = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
                }
                notice_title.setText(title);
            }

            // The status badge appears only for a non-empty task name; otherwise it keeps its
            // layout default.
            if (!Validators.isEmpty(officeDoc.getTaskName())) {
                right_blue_icon.setVisibility(View.VISIBLE);
                work_status.setText(officeDoc.getTaskName());//处理状态 例：待审批
            }
            //任务名过长时显示....
            if (StringUtil.getRealLength(officeDoc.getTaskName()) > 4) {
                threeTx.setVisibility(View.VISIBLE);
            } else {
                threeTx.setVisibility(View.GONE);
            }
            label_layout.setVisibility(View.VISIBLE);
            // Each count box appears only for a positive count. Example: getConAttNumber() of 2
            // shows "2个正文", and 0 leaves the box at its layout default.
            if (officeDoc.getConAttNumber() > 0) {
                file_layout.setVisibility(View.VISIBLE);
                file_tx.setText(officeDoc.getConAttNumber() + "个正文");
            }
            if (officeDoc.getAttsNumber() > 0) {
                attachment_layout.setVisibility(View.VISIBLE);
                attachment_tx.setText(officeDoc.getAttsNumber() + "个附件");
            }
            time_tx.setText(DateUtils.officeDocTimeRule(officeDoc.getDrafterTime()));//时间显示规则
            schoolName.setText(officeDoc.getSendUnitName());//发文单位

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent carries module "3", the officedocType of the tab selected at tap
                    // time ("3" or "6"), the document's archId and taskId, and subApps in a
                    // Bundle. An index other than 0 or 1 would leave out officedocType.
                    Intent intent = new Intent(getContext(), OfficeDocDetailActivity.class);
                    intent.putExtra("officedocModule", "3");//收文标记
                    if (index == 0) {
                        intent.putExtra("officedocType", "3");
                    } else if (index == 1) {
                        intent.putExtra("officedocType", "6");
                    }
                    intent.putExtra("archId", officeDoc.getArchId());
                    intent.putExtra("taskId", officeDoc.getTaskId());
                    Bundle b = new Bundle();
                    b.putStringArray("subApps", subApps);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });
            return itemView;
        }
    }

}
