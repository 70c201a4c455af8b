/*
 * Shows a paged, searchable list of documents in two tabs and opens a detail screen when a row is
 * tapped. Tab 0 loads from remoteOfficedocList with officedocType 1, and tab 1 loads from
 * remoteHaveDoOfficedocList with officedocType 4. Every load goes through one of the two request
 * methods, which read the shared pageIndex when the request is built. Their success callbacks
 * replace, append to or rebind the single officeDocList according to the EventTypeEnum passed in.
 * Tab taps, the search box, pull-down and pull-up all reset or advance pageIndex and set index,
 * isSearch and listSearchName before calling a request method.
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
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.activity.officedoc.OfficeDocDetailActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeDoc;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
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
 * 描述：发文页面
 */
public class WorkDispatchActivity extends OfficeBaseActivity {

    /**
     * Each view field below is bound from the id in its InjectView annotation. initView
     * dereferences them right after setContentView, so they must already be bound by then.
     */
    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;

    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;


    /**
     * Appears when the search field gains focus and closes the search panel when tapped.
     */
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;


    /**
     * The label flips between the cancel string and the new-search string, and its click handler
     * picks its branch by comparing that label with the literals "取消" and "搜索".
     */
    @InjectView(R.id.doSearch)
    private TextView doSearch;

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView tabScrollView;

    @InjectView(R.id.officialTabs)
    private LinearLayout officialTabs;

    @InjectView(R.id.officialListView)
    private PullToRefreshListView listView;

    /**
     * Holds noSearchIcon and noDataIcon. A success callback with no rows shows exactly one of
     * them, chosen by whether a search term was sent.
     */
    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout listNoMessageLayout;

    @InjectView(R.id.noSearchIcon)
    private LinearLayout noSearchIcon;

    @InjectView(R.id.noDataIcon)
    private LinearLayout noDataIcon;

    /**
     * Tap areas for the two tabs; getTab wires them to reload page 1 of their list.
     */
    @InjectView(R.id.layoutTab1)
    private RelativeLayout layoutTab1;

    @InjectView(R.id.layoutTab2)
    private RelativeLayout layoutTab2;

    /**
     * Tab labels. text1 is also handed to OfficeDocDoHvaeNumber.getDocNum on create, new intent,
     * pull-down and a tab-2 tap.
     */
    @InjectView(R.id.text1)
    private TextView text1;

    @InjectView(R.id.text2)
    private TextView text2;

    /**
     * Underlines matched to the labels by position; setSelector shows only the selected one.
     */
    @InjectView(R.id.viewLine1)
    private View viewLine1;

    @InjectView(R.id.viewLine2)
    private View viewLine2;

    /**
     * Stays null until the first successful load binds it. It wraps the same officeDocList object,
     * so in-place changes to that list show after notifyDataSetChanged.
     */
    private MyAdaper myAdaper = null;
    /**
     * Sent as pageSize on every request.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * Mutated in place and never reassigned, because the adapter keeps a reference to this exact
     * list.
     */
    private List<OfficeDoc> officeDocList  = new ArrayList<> ();
    /**
     * Filled in tab order by getTab, so position i in textViews and viewLines is tab i for
     * setSelector.
     */
    private ArrayList<TextView> textViews = new ArrayList<> ();
    private ArrayList<View> viewLines = new  ArrayList<> ();

    /**
     * Assigned only in setSelector. It picks the endpoint for search, refresh and load-more, and
     * the officedocType sent to the detail screen.
     */
    private int index; // 0：待办，1：已办
    private String nameKey;
    /**
     * Set to true by a submitted non-empty search. When the field is later emptied,
     * afterTextChanged uses it to reload the unfiltered list once, then resets it.
     */
    private boolean isSearch = false;
    /**
     * One-based page number, read when a request is built. For example, after two successful
     * pull-ups from a fresh load it is 3.
     */
    private int pageIndex = 1;
    /**
     * PAGE_UP requests never overwrite it. Load-more after searching "abc" therefore keeps sending
     * "abc", while a pull-down sets it back to null.
     */
    private String listSearchName; // keyword of the rows currently listed

    @Override
    public void onCreate(Bundle icicle) {
        // initView must run before setSelector, because getTab inside it fills textViews and
        // viewLines, which setSelector indexes.
        super.onCreate(icicle);
        setContentView(R.layout.work_fragment_supervise);
        initView();

        OfficeDocDoHvaeNumber.getDocNum(this,getLoginedUser(),text1,4);

        // A missing extra defaults to false, which opens tab 0.
        boolean isDeal = getIntent ().getBooleanExtra ( "isDeal",false );
        if (isDeal) { // 已办
            setSelector(1);
            // nameKey has not been assigned yet in a new instance, so this first load of tab 1
            // carries no search term.
            getOfficialDisposedList(nameKey, EventTypeEnum.PAGE_STATIC);
        } else { // 待办
            setSelector(0);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The activity is reused here, so paging and rows are reset before reloading. The
        // PAGE_STATIC success path appends, and without the reset old rows would stay at the top.
        boolean isDeal = intent.getBooleanExtra ( "isDeal",false );
        OfficeDocDoHvaeNumber.getDocNum(this,getLoginedUser(),text1,4);
        pageIndex = 1;
        officeDocList.clear();
        if(isDeal){
            setSelector(1);
            getOfficialDisposedList(null, EventTypeEnum.PAGE_STATIC);
        }else{
            setSelector(0);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }
    }

    /**
     * Sets up the title bar with a back button and a search toggle, resets paging, then wires the
     * tabs and the pull-to-refresh list.
     */
    private void initView() {
        title.setText("发文");
        returnBtn.setVisibility( View.VISIBLE);
        rightBtnArea.setVisibility( View.VISIBLE);
        rightBtn.setBackgroundResource(  R.drawable.work_search);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        officeDocList.clear();
        pageIndex = 1;
        getTab();
        initData();
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initSearch();
            }
        });
    }

    /**
     * Runs when the cancel label is tapped. Setting empty text goes through the TextWatcher added
     * in initSearch, which reloads the unfiltered list if a search was active.
     */
    private void hideSearch(){
        final InputMethodManager imm = (InputMethodManager) doSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports itself active.
        if(imm.isActive()){
            imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
        }
        keySearch.setText("");
        keySearch.clearFocus();
        // Puts the label back to its grey cancel state for the next time the panel opens.
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the search panel. Closing it clears the field, which triggers the watcher's reload
     * logic. Opening it wires the button, focus, keyboard, shade and text listeners.
     */
    private void initSearch() {
        if(searchLayout.getVisibility() == View.VISIBLE){
            searchLayout.setVisibility( View.GONE);
            shadeLayer.setVisibility( View.GONE);
            keySearch.setText("");
            keySearch.clearFocus();
        }else{
            searchLayout.setVisibility(View.VISIBLE);
            // The action button stays hidden until the field gains focus, and the focus listener
            // below reveals it.
            keySearch.setHint(null);
            doSearch.setVisibility( View.GONE);
            doSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel label closes the panel. Any other label submits the typed
                    // keyword, and on the search label the shade and keyboard are hidden first.
                    if (doSearch.getText().equals("取消")) {
                        hideSearch();
                    } else {
                        if(doSearch.getText().equals("搜索")){
                            shadeLayer.setVisibility(View.GONE);
                            setSoftInputStatus(keySearch,false);
                        }
                        nameKey = keySearch.getEditableText().toString();
                        // An empty keyword does nothing. A non-empty one restarts from page 1 of
                        // the current tab, with the rows cleared because the PAGE_STATIC path
                        // appends.
                        if(!Validators.isEmpty(nameKey)){
                            isSearch = true;
                            pageIndex = 1;
                            if(index == 0){
                                officeDocList.clear();
                                getOfficialUndisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                            }else if(index == 1){
                                officeDocList.clear();
                                getOfficialDisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                            }
                        }
                    }

                }
            });

            keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Losing focus hides the button only when nothing is typed, so a typed keyword
                    // can still be submitted.
                    if(hasFocus){
                        shadeLayer.setVisibility(View.VISIBLE);
                        doSearch.setVisibility(View.VISIBLE);
                    }else{
                        if(Validators.isEmpty(keySearch.getText().toString())){
                            doSearch.setVisibility(View.GONE);
                        }
                    }
                }
            });

            keySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // The keyboard's search key needs a network connection and a non-empty
                    // keyword; in either failing case it returns false. Any other editor action
                    // falls through to return true.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!ContextUtils.hasNetwork(WorkDispatchActivity.this)) {// 判断网络是否已连接
                            ToastUtils.displayTextShort(WorkDispatchActivity.this, "网络异常，请先连接Wifi或蜂窝网络");
                            return handled;
                        }
                        // The same submission as the button click, but gated by the network check
                        // above.
                        nameKey = keySearch.getEditableText().toString();
                        if(Validators.isEmpty(nameKey)){
                            return handled;
                        }
                        shadeLayer.setVisibility(View.GONE);
                        setSoftInputStatus(keySearch,false);
                        isSearch = true;
                        pageIndex = 1;
                        if(index == 0){
                            officeDocList.clear();
                            getOfficialUndisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                        }else if(index == 1){
                            officeDocList.clear();
                            getOfficialDisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                        }
                    }
                    return true;
                }
            });

            shadeLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping outside closes the whole panel and clears the field, which again
                    // goes through the text watcher.
                    setSoftInputStatus(keySearch,false);
                    shadeLayer.setVisibility( View.GONE);
                    searchLayout.setVisibility( View.GONE);
                    if(keySearch.isFocusable()){
                        keySearch.setText("");
                        keySearch.clearFocus();
                    }
                }
            });

            keySearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }
                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the text ends search mode; after a search the unfiltered list is
                    // loaded again from page 1.
                    if (s.length() > 0) {
                        // Typing switches the button to the new-search string in blue.
                        doSearch.setText(getResources().getString(R.string.new_search));
                        doSearch.setTextColor(Color.parseColor("#199dff"));
                    }else{
                        // Reloads only when a search had been submitted. Clearing text that was
                        // never searched leaves the list alone.
                        if(isSearch){
                            pageIndex = 1;
                            officeDocList.clear();
                            if(index == 0){
                                getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);
                            }else if(index == 1){
                                getOfficialDisposedList(null,EventTypeEnum.PAGE_STATIC);
                            }
                        }
                        isSearch = false;
                        if(myAdaper != null && index == 0){
                            // myAdaper is null until the first load succeeds, so it is only
                            // redrawn once it exists.
                            myAdaper.notifyDataSetChanged();
                        }else if(myAdaper != null && index == 1){
                            myAdaper.notifyDataSetChanged();
                        }
                        // Emptying the field resets the button to the grey cancel label.
                        doSearch.setText(getResources().getString(R.string.qu_xiao));
                        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    }
                }
            });
        }
    }

    @Override
    protected void setSoftInputStatus(EditText et, boolean isShow) {
        // Shows the keyboard for et, or hides it from et's window. HIDE_NOT_ALWAYS leaves a
        // keyboard that the user opened explicitly.
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(et, 0);
        } else {
            imm.hideSoftInputFromWindow(et.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initData() {
        // BOTH enables pull-down refresh and pull-up load-more. A success callback can drop this
        // to PULL_FROM_START when a page comes back empty.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

                OfficeDocDoHvaeNumber.getDocNum(WorkDispatchActivity.this,getLoginedUser(),text1,4);
                // Pull-down does not clear rows first. The success callback swaps them only when
                // the server returns some rows, and null drops any search term.
                pageIndex = 1;
                if(index == 0){
                    getOfficialUndisposedList(null,EventTypeEnum.PAGE_DOWN);
                }else if(index == 1){
                    getOfficialDisposedList(null,EventTypeEnum.PAGE_DOWN);
                }
            }
            @Override
            public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {

                // Load-more runs only when rows are shown. pageIndex moves ahead before the
                // request, and a failed request moves it back.
                if(officeDocList.size() > 0){
                    pageIndex = pageIndex + 1;
                    if(index == 0){
                        getOfficialUndisposedList(listSearchName,EventTypeEnum.PAGE_UP);
                    }else if(index == 1){
                        getOfficialDisposedList(listSearchName,EventTypeEnum.PAGE_UP);
                    }
                }
            }
        });

    }

    //待办列表
    public void getOfficialUndisposedList(final String searchName, final EventTypeEnum eventTypeEnum) {
        // Builds and runs one request for tab 0. The success callback shows or hides the empty
        // state and then applies the rows according to eventTypeEnum. The failure callback stops
        // the spinner and undoes a load-more step.
        BaseHttpTask officeTask = new BaseHttpTask(this,true, true);
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {

                // results.getObject() is cast unchecked to the list type returned by the data
                // callback below.
                ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) results.getObject();
                // An empty page with no search term shows noDataIcon. A search such as "abc" that
                // finds nothing shows noSearchIcon.
                if(Validators.isEmpty(officeDocs)){
                    if(Validators.isEmpty(searchName)){
                        noSearchIcon.setVisibility(View.GONE);
                        noDataIcon.setVisibility(View.VISIBLE);
                    }else{
                        noSearchIcon.setVisibility(View.VISIBLE);
                        noDataIcon.setVisibility(View.GONE);
                    }
                    listView.setVisibility(View.GONE);
                    listNoMessageLayout.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    listNoMessageLayout.setVisibility(View.GONE);
                }

                // Stops the pull spinner whatever the event type, before the rows are changed.
                listView.onRefreshComplete();

                // Pull-down replaces rows only on a non-empty result. Because the list was just
                // cleared, inserting at 0 is the same as appending.
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
                    if (officeDocs.size() != 0) {
                        officeDocList.clear();
                        officeDocList.addAll(0, officeDocs);
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    // Turns load-more back on in case an earlier empty page had switched it off.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);

                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP){

                    // The empty-state branch above hides the list when a later page is empty.
                    // These lines show it again, so rows already loaded stay on screen.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if(officeDocs.size() != 0){
                        officeDocList.addAll(officeDocs);
                        myAdaper.notifyDataSetChanged();
                    }else{
                        // An empty page turns off pull-up until a pull-down or reload restores
                        // BOTH. For example, with 15 rows page 2 returns 5 and page 3 returns 0,
                        // so load-more stops.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }else{
                    // Initial load, tab switch or search: callers clear officeDocList first, and a
                    // fresh adapter is bound here. PAGE_UP assumes this or a pull-down has already
                    // run, because it calls myAdaper directly.
                    officeDocList.addAll(officeDocs);
                    myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
        officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                // On failure the refresh spinner is stopped and a load-more step is undone; the
                // list stays as it is.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    pageIndex = pageIndex - 1;
                }
            }
        });
        // Turns the response JSON into the OfficeDoc list that the success callback receives.
        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject json) throws JSONException {
                return JsonEntityUtils.getOfficedocList(json);
            }
        });

        // Passed to execute in this order: login ticket, full URL, then the form fields.
        Params ticketParams = new Params(getLoginedUser().getTicket());
        // The endpoint is appended to the logged-in user's API domain.
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteOfficedocList";
        Params urlParams = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Tab 0 sends officedocType 1, the same value the detail screen receives from a row tapped
        // on this tab.
        paramsMap.put("officedocType", "1");
        paramsMap.put("pageIndex", pageIndex+"");
        paramsMap.put("pageSize", PAGE_SIZE+"");
        // searchName may be null; pull-down passes null, so refreshing drops any active search
        // term, while load-more passes the term of the rows listed.
        paramsMap.put("title", searchName);
        // Only page-1 loads record the term, so later pages of the same list keep its filter.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            listSearchName = searchName;
        }
        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        Params requestParams = new Params(paramsMap);

        officeTask.execute(ticketParams, urlParams, requestParams);
    }

    //已办列表
    public void getOfficialDisposedList(final String searchName, final EventTypeEnum eventTypeEnum) {
        // Same flow as the tab 0 request, but with a different endpoint, officedocType 4 and its
        // own JSON parser.
        BaseHttpTask officeTask = new BaseHttpTask(this,true, true);
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results results) {
                ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) results.getObject();

                // The same empty-state choice as tab 0: the icon depends on whether searchName was
                // blank.
                if(Validators.isEmpty(officeDocs)){
                    if(Validators.isEmpty(searchName)){
                        noSearchIcon.setVisibility(View.GONE);
                        noDataIcon.setVisibility(View.VISIBLE);
                    }else{
                        noSearchIcon.setVisibility(View.VISIBLE);
                        noDataIcon.setVisibility(View.GONE);
                    }
                    listView.setVisibility(View.GONE);
                    listNoMessageLayout.setVisibility(View.VISIBLE);
                }else{
                    listView.setVisibility(View.VISIBLE);
                    listNoMessageLayout.setVisibility(View.GONE);
                }

                listView.onRefreshComplete();

                // Pull-down on tab 1 replaces rows only when the result is non-empty, then
                // re-enables load-more.
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
                    if (officeDocs.size() != 0) {
                        officeDocList.clear();
                        officeDocList.addAll(0, officeDocs);
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    listView.setMode(PullToRefreshBase.Mode.BOTH);

                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP){

                    // Keeps already loaded rows visible after an empty later page. An empty page
                    // switches off pull-up just below.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if(officeDocs.size() != 0){
                        officeDocList.addAll(officeDocs);
                        myAdaper.notifyDataSetChanged();
                    }else{
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                }else{
                    // Initial, tab-switch or search load. Callers have cleared officeDocList, and
                    // a new adapter is bound to it.
                    officeDocList.addAll(officeDocs);
                    myAdaper = new MyAdaper(WorkDispatchActivity.this, officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });

        officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {
                listView.onRefreshComplete();
                // Undoes the increment made by pull-up, so the next try requests the same page
                // again.
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    pageIndex = pageIndex - 1;
                }
            }
        });
        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            public Object dataCallback(JSONObject json) throws JSONException {
                return JsonEntityUtils.getOfficedocUndisposeList(json);
            }
        });

        Params ticketParams = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteHaveDoOfficedocList";
        Params urlParams = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // Tab 1 sends officedocType 4, matching the value the detail screen gets for this tab.
        paramsMap.put("officedocType", "4");
        paramsMap.put("pageIndex", pageIndex+"");
        paramsMap.put("pageSize", PAGE_SIZE+"");
        paramsMap.put("title", searchName);
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            // As on tab 0, a load-more never changes the recorded term.
            listSearchName = searchName;
        }
        paramsMap.put("userId", getLoginedUser().getSyncUserId());

        Params requestParams = new Params(paramsMap);

        officeTask.execute(ticketParams, urlParams, requestParams);
    }

    /**
     * Labels the tabs and registers them in tab order, then wires each tab to reset paging, clear
     * rows and load page 1 without a search term.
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
                // The request is built before setSelector runs. This is fine because the request
                // reads pageIndex, not index, and index is set before any callback can fire.
                getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);
                setSelector(0);
            }
        });

        layoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = 1;
                officeDocList.clear();
                getOfficialDisposedList(null,EventTypeEnum.PAGE_STATIC);
                setSelector(1);

                // Only the tab-2 tap refreshes text1 through getDocNum; the tab-1 tap does not.
                OfficeDocDoHvaeNumber.getDocNum(WorkDispatchActivity.this,getLoginedUser(),text1,4);
            }
        });
    }

    /**
     * Colours the chosen tab and shows its underline, greys the others and hides their underlines
     * with INVISIBLE so the layout keeps its space. For example, setSelector(1) selects text2 and
     * viewLine2 and sets index to 1. An id outside the list selects nothing and leaves index as it
     * was.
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

    @Override
    protected void onBackPress() {
        // After the base handling, the activity closes itself.
        super.onBackPress();
        finish();
    }

    /**
     * Row adapter over the activity's officeDocList. It reads that shared list directly, so count
     * and items follow whatever the request callbacks put there.
     */
    private class MyAdaper extends BaseAdapter {
        private List<OfficeDoc> officeDocList = null;
        private final Context context;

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
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call and the recycled view is ignored. Each row
            // therefore starts from layout defaults, which is why some branches below only turn
            // views on.
            View convertView = LayoutInflater.from(WorkDispatchActivity.this).inflate(R.layout.work_listview_item, null);

            RelativeLayout contentItem = (RelativeLayout) convertView.findViewById(R.id.contentItem);
            TextView notice_title = (TextView) convertView.findViewById(R.id.notice_title);
            RelativeLayout right_blue_icon = (RelativeLayout) convertView.findViewById(R.id.right_blue_icon);
            TextView work_status = (TextView) convertView.findViewById(R.id.work_status);
            TextView threeTx = (TextView) convertView.findViewById(R.id.threeTx);
            LinearLayout label_layout = (LinearLayout) convertView.findViewById(R.id.label_layout);
            RelativeLayout attachment_layout = (RelativeLayout) convertView.findViewById(R.id.attachment_layout);
            RelativeLayout file_layout = (RelativeLayout) convertView.findViewById(R.id.file_layout);
            TextView attachment_tx = (TextView) convertView.findViewById(R.id.attachment_tx);
            TextView file_tx = (TextView) convertView.findViewById(R.id.file_tx);
            TextView time_tx = (TextView) convertView.findViewById(R.id.time_tx);
            TextView schoolName = (TextView) convertView.findViewById(R.id.schoolName);

            final OfficeDoc officeDoc = officeDocList.get(position);

            int remindState = officeDoc.getRemindState();

            // remindState 2 gives a yellow background and 3 a red one. Both switch the labels and
            // icons to white. Any other value keeps the layout's colours and uses the urgency
            // styling below.
            if (remindState == 2 || remindState == 3) {
                if(remindState == 2){
                    contentItem.setBackgroundResource(R.drawable.work_bg_yellow);
                }else{
                    contentItem.setBackgroundResource(R.drawable.work_bg_red);
                }
                file_layout.setBackgroundResource(R.drawable.bg_file_ts_xd);
                Drawable drawableFile = WorkDispatchActivity.this.getResources().getDrawable(R.drawable.icon_file_xd);
                file_tx.setCompoundDrawablesWithIntrinsicBounds(drawableFile, null, null, null);
                file_tx.setTextColor(Color.parseColor("#ffffff"));

                attachment_layout.setBackgroundResource(R.drawable.bg_file_ts_xd);
                Drawable attachment = WorkDispatchActivity.this.getResources().getDrawable(R.drawable.icon_attachment_xd);
                attachment_tx.setCompoundDrawablesWithIntrinsicBounds(attachment, null, null, null);
                attachment_tx.setTextColor(Color.parseColor("#ffffff"));

                time_tx.setTextColor(Color.parseColor("#ffffff"));
                schoolName.setTextColor(Color.parseColor("#ffffff"));
                notice_title.setTextColor(Color.parseColor("#ffffff"));

                String titleText;
                // Urgency 3 shows the bare title. Any other level is prefixed with its bracketed
                // name, as in "[name]title".
                if (officeDoc.getUrgencyLevel() == 3) {
                    titleText = officeDoc.getContentTitle();
                } else {
                    titleText = "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle();
                }
                notice_title.setText(titleText);
            }else {
                // Levels 0 and 1 use setTextFirst1 and level 2 uses setTextFirst2. Level 3 shows
                // the plain title, and any other level leaves the title at its layout default.
                if (officeDoc.getUrgencyLevel() == 0) {
                    TextViewHtmlUtil.setTextFirst1(WorkDispatchActivity.this, notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
                } else if (officeDoc.getUrgencyLevel() == 1) {
                    TextViewHtmlUtil.setTextFirst1(WorkDispatchActivity.this, notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
                } else if (officeDoc.getUrgencyLevel() == 2) {
                    TextViewHtmlUtil.setTextFirst2(WorkDispatchActivity.this, notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
                } else if (officeDoc.getUrgencyLevel() == 3) {
                    notice_title.setText(officeDoc.getContentTitle());
                }
            }

            // The status badge appears only when the task name is non-empty.
            if (!Validators.isEmpty(officeDoc.getTaskName())) {
                right_blue_icon.setVisibility(View.VISIBLE);
                work_status.setText(officeDoc.getTaskName());
            }

            // threeTx is shown when StringUtil.getRealLength of the task name is over 4.
            if (StringUtil.getRealLength(officeDoc.getTaskName()) > 4) {
                threeTx.setVisibility(View.VISIBLE);
            } else {
                threeTx.setVisibility(View.GONE);
            }

            label_layout.setVisibility(View.VISIBLE);

            // The body and attachment chips appear only for positive counts, labelled with the
            // count.
            if (officeDoc.getConAttNumber() > 0) {
                file_layout.setVisibility(View.VISIBLE);
                file_tx.setText(officeDoc.getConAttNumber() + "个正文");
            }

            if (officeDoc.getAttsNumber() > 0) {
                attachment_layout.setVisibility(View.VISIBLE);
                attachment_tx.setText(officeDoc.getAttsNumber() + "个附件");
            }

            // The draft time is formatted by DateUtils.officeDocTimeRule.
            time_tx.setText(DateUtils.officeDocTimeRule(officeDoc.getDrafterTime()));

            schoolName.setText(officeDoc.getSendUnitName());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(WorkDispatchActivity.this, OfficeDocDetailActivity.class);
                    intent.putExtra("officedocModule", "1");
                    // The tab is read when the row is tapped, not when it was bound. Tab 0 sends
                    // officedocType 1 and tab 1 sends 4, together with the row's archId and
                    // taskId.
                    if(index == 0){
                        intent.putExtra("officedocType", "1");
                    }else if(index == 1){
                        intent.putExtra("officedocType", "4");
                    }
                    intent.putExtra("archId", officeDoc.getArchId());
                    intent.putExtra("taskId", officeDoc.getTaskId());
                    WorkDispatchActivity.this.startActivity(intent);
                }
            });

            return convertView;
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

}
