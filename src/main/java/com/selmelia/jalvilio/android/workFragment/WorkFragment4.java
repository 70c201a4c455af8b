/*
 * Shows a paged, searchable list of office documents split across two tabs, selected by index 0 or
 * 1, and opens a detail screen when a row is tapped. onCreateView injects the views and wires the
 * tabs, the search bar and the pull-to-refresh list. It then picks the starting tab from the host
 * WorkMainActivity and loads the first page. Every load goes through getOfficialUndisposedList,
 * which reads the shared fields index, pageIndex and the search key and, on success, replaces or
 * extends officeDocList according to the event type. The adapter holds that same list object, so
 * the fragment changes officeDocList and then notifies or rebuilds the adapter; the host can
 * switch tabs later through callByActivity.
 */
package com.selmelia.jalvilio.android.workFragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.selmelia.jalvilio.android.util.LogUtils;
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
 * 收文转发
 */
public class WorkFragment4 extends BaseFragment {

    @InjectView(R.id.title)
    private TextView                           title;
    @InjectView(R.id.frameHead)
    private RelativeLayout                     frameHead;
    @InjectView(R.id.rightBtn)
    private ImageView                          rightBtn;
    @InjectView(R.id.keySearch)
    private DelEditText                        keySearch;
    @InjectView(R.id.text1)
    private TextView                           text1;                          //待办中：转发、反馈
    @InjectView(R.id.text2)
    private TextView                           text2;                          //已办中：转发、反馈
    @InjectView(R.id.viewLine1)
    private View                               viewLine1;
    @InjectView(R.id.viewLine2)
    private View                               viewLine2;
    @InjectView(R.id.noSearchIcon)
    private LinearLayout                       noSearchIcon;
    @InjectView(R.id.noDataIcon)
    private LinearLayout                       noDataIcon;
    @InjectView(R.id.doSearch)
    private TextView                           doSearch;
    @InjectView(R.id.layoutTab1)
    private RelativeLayout                     layoutTab1;
    @InjectView(R.id.layoutTab2)
    private RelativeLayout                     layoutTab2;
    @InjectView(R.id.shadeLayer)
    private ImageView                          shadeLayer;
    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout                     returnBtn;
    @InjectView(R.id.searchLayout)
    private LinearLayout                       searchLayout;
    @InjectView(R.id.officialListView)
    private PullToRefreshListView              listView;
    @InjectView(R.id.officialTabs)
    private LinearLayout                       officialTabs;
    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView               tabScrollView;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout                       rightBtnArea;
    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout                       listNoMessageLayout;

    /**
     * Rebuilt on every page-static result and created on the first non-empty pull-down if still
     * null; it reads officeDocList by reference rather than a copy.
     */
    private MyAdaper                           myAdaper            = null;
    /**
     * Single backing list for the rows: fresh loads clear it first, pull-down replaces its
     * contents and pull-up appends to it, and the adapter reads this same object.
     */
    private List<OfficeDoc>                    officeDocList       = new ArrayList<OfficeDoc>();
    /**
     * Parallel with viewLines, so position i in both lists is tab i; getTab fills them and
     * setSelector relies on both holding the same count.
     */
    private ArrayList<TextView>                textViews           = new ArrayList<TextView>();   //存放tab的集合
    private ArrayList<View>                    viewLines           = new ArrayList<View>();
    /**
     * Sent as pageSize with every request; for example, pageIndex 3 asks for the third block of 10
     * rows.
     */
    public static final int                    PAGE_SIZE           = 10;                          //每页的数量
    /**
     * True while results are filtered by nameKey; pull-up resends nameKey only while this is set,
     * and the text watcher reloads the unfiltered list when the box is emptied while it is set.
     */
    private boolean                            isSearch            = false;
    /**
     * Last key read from the search box when a search is submitted; pull-up sends it again during
     * a search.
     */
    private String                             nameKey;
    private int                                index;                                             //index=0代表(待办)未处理；index=1代表(完成)已处理
    /**
     * One-based page number for the next request: reset to 1 before every fresh load, raised
     * before a pull-up and lowered again if that pull-up fails, so a retry asks for the same page.
     */
    private int                                pageIndex           = 1;
    /**
     * Read from the host activity in onCreateView and forwarded in the extras of the detail
     * intent.
     */
    private String[]											subApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order matters here: inject must run before initView touches the injected fields, and
     * initView fills textViews through getTab before setSelector loops over them. The host must be
     * a WorkMainActivity because it is cast to read the starting tab and subApps; getIsDeal
     * returning true selects tab 1. The first load is page-static with no key.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View childView = inflater.inflate(R.layout.work_fragment_supervise, container, false);

        ViewUtils.inject(this, childView);
        initView();

        boolean isOnlineUpdate = ((WorkMainActivity) getActivity()).getIsDeal();
        if(isOnlineUpdate){
            setSelector(1);
        } else{
            setSelector(0);
        }
        
        subApps = ((WorkMainActivity) getActivity()).getSubApps();
        getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        return childView;
    }

    /**
     * 初始视图
     */
    private void initView() {
        title.setText("收文转发");
        returnBtn.setVisibility(View.VISIBLE);
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_BLUE, frameHead);
        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.work_search);
        // The object returned by BaseFragment's getContext has finish, so the back button ends the
        // hosting screen.
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getContext().finish();
            }
        });

        // Clearing before getTab keeps textViews and viewLines at exactly two entries each even if
        // initView runs again, so setSelector positions stay aligned with the tabs.
        textViews.clear();
        viewLines.clear();
        pageIndex = 1;
        officeDocList.clear();
        getTab();
        initData();
        // The search icon toggles the search bar; initSearch attaches the bar's listeners each
        // time the bar is opened.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initSearch();
            }
        });
    }

    /**
     * 隐藏搜素输入框
     */
    private void hideSearch() {
        // The keyboard is hidden only while the input method reports itself active.
        InputMethodManager imm = (InputMethodManager) doSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
        }
        // Emptying the text fires the attached text watcher, which reloads the unfiltered first
        // page if a search was in effect, before the label is reset to the grey cancel text.
        keySearch.setText("");
        keySearch.clearFocus();
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * 搜索
     */
    private void initSearch() {
        // When the bar is already open this closes it, and clearing the text also runs any
        // attached text watcher.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            keySearch.setText("");
            keySearch.clearFocus();
        } else {
            keySearch.setText("");
            keySearch.clearFocus();
            searchLayout.setVisibility(View.VISIBLE);
            keySearch.setHint(null);
            // The button starts hidden and appears only when the box gains focus, through the
            // focus listener below.
            doSearch.setVisibility(View.GONE);
            doSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap acts on the current label text: the cancel label closes the bar,
                    // otherwise the typed key is read; hideSearch and the text watcher set that
                    // label from the qu_xiao and new_search resources.
                    if (doSearch.getText().equals("取消")) {
                        hideSearch();
                    } else {
                        if (doSearch.getText().equals("搜索")) {
                            shadeLayer.setVisibility(View.GONE);
                            setSoftInputStatus(keySearch, false);
                        }
                        nameKey = keySearch.getEditableText().toString();
                        // An empty key leaves the list as it is. For a non-empty key both tab
                        // branches do the same thing: restart at page 1, clear the rows and
                        // request a page-static load filtered by title, with the tab carried
                        // inside the request through index.
                        if (!Validators.isEmpty(nameKey)) {
                            isSearch = true;
                            pageIndex = 1;
                            if (index == 0) {
                                officeDocList.clear();
                                getOfficialUndisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                            } else if (index == 1) {
                                officeDocList.clear();
                                getOfficialUndisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                            }
                        }
                    }
                }
            });

            keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        shadeLayer.setVisibility(View.VISIBLE);
                        doSearch.setVisibility(View.VISIBLE);
                    } else {
                        // Losing focus hides the button only when the box is empty, so a typed key
                        // can still be submitted.
                        if (Validators.isEmpty(keySearch.getText().toString())) {
                            doSearch.setVisibility(View.GONE);
                        }
                    }
                }
            });
            keySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action loads; returning false with no network or
                    // an empty key leaves the action unconsumed, and every other case returns
                    // true, including actions that are not search.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        if (!ContextUtils.hasNetwork(getContext())) {// 如果没网络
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
                            getOfficialUndisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                        } else if (index == 1) {
                            officeDocList.clear();
                            getOfficialUndisposedList(nameKey,EventTypeEnum.PAGE_STATIC);
                        }
                    }
                    return true;
                }
            });
            shadeLayer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSoftInputStatus(keySearch, false);
                    shadeLayer.setVisibility(View.GONE);
                    searchLayout.setVisibility(View.GONE);
                    // Tapping the shade closes the bar and the keyboard; the text is cleared only
                    // when the box is focusable.
                    if (keySearch.isFocusable()) {
                        keySearch.setText("");
                        keySearch.clearFocus();
                    }
                }
            });
            keySearch.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Clearing the text after a search reloads the unfiltered list from page 1,
                    // and the label returns to cancel.
                    if (s.length() <= 0) {
                        if (isSearch) {
                            pageIndex = 1;
                            officeDocList.clear();
                            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
                        }
                        isSearch = false;
                        // Both branches just refresh the current adapter; the null check covers a
                        // text change before any list has loaded.
                        if (myAdaper != null && index == 0) {
                            myAdaper.notifyDataSetChanged();
                        } else if (myAdaper != null && index == 1) {
                            myAdaper.notifyDataSetChanged();
                        }
                        doSearch.setText(getResources().getString(R.string.qu_xiao));
                        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    } else {
                        // Any text switches the button to the search label in blue, which the
                        // click listener then treats as a search.
                        doSearch.setText(getResources().getString(R.string.new_search));
                        doSearch.setTextColor(Color.parseColor("#199dff"));
                    }
                }
            });
        }
    }

    /**
     * Shows the keyboard for the given field, or hides it from that field's window;
     * HIDE_NOT_ALWAYS leaves a keyboard up that the user opened explicitly.
     */
    protected void setSoftInputStatus(EditText contentEditText, boolean isShow) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(contentEditText, 0);
        } else {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // BOTH allows pulling down to reload and pulling up to fetch the next page; a pull-up that
        // returns no rows narrows this to pull-from-start in the success callback.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1 without a key, which also clears isSearch
                // inside the loader.
                pageIndex = 1;
                if (index == 0) {
                    getOfficialUndisposedList(null,EventTypeEnum.PAGE_DOWN);
                } else if (index == 1) {
                    getOfficialUndisposedList(null,EventTypeEnum.PAGE_DOWN);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is ignored while the list is empty; otherwise it asks for the next page
                // and keeps the key only during a search. Example: with pages 1 and 2 loaded,
                // pageIndex becomes 3 before the request.
                if (officeDocList.size() > 0) {
                    pageIndex++;
                    if (index == 0) {
                        getOfficialUndisposedList(isSearch ? nameKey : null,EventTypeEnum.PAGE_UP);
                    } else if (index == 1) {
                        getOfficialUndisposedList(isSearch ? nameKey : null,EventTypeEnum.PAGE_UP);
                    }
                }
            }
        });

    }

    /**
     * 获取未处理的文件分列表
     * 
     * @param searchName
     * @param eventTypeEnum
     */
    public void getOfficialUndisposedList(final String searchName, final EventTypeEnum eventTypeEnum) {
        // Page-static and pull-down loads set the search state from the key they are given, so a
        // null key ends a search; pull-up keeps the current state so later pages stay filtered.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            isSearch = !Validators.isEmpty(searchName);
        }
        // Callbacks are registered before execute; the data callback turns the response JSON into
        // the list that the success callback reads back from result.getObject().
        BaseHttpTask officeTask = new BaseHttpTask(getContext(), true, true);
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {

                // The adapter stays null until a page-static result, or a pull-down with rows,
                // arrives; a text change checks for it, and a pull-up runs only once rows are listed.
                ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) result.getObject();
                // With no rows the empty view replaces the list, showing the no-search icon when a
                // key was sent and the no-data icon otherwise; the event branches below may still
                // change this.
                if (Validators.isEmpty(officeDocs)) {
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
                // The refresh indicator is stopped for every successful result before the rows are
                // merged.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN)// 如果是下拉刷新
                {
                    // An empty pull-down result keeps the old rows in officeDocList, while the
                    // list view was already hidden above.
                    if (officeDocs.size() != 0) {
                        officeDocList.clear();
                        // Inserting at 0 into the just-cleared list gives the same order as
                        // appending, so the rows become exactly the new first page.
                        officeDocList.addAll(0, officeDocs);
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(getContext(), officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {// 如果是上拉加载更多
                    // Pull-up keeps the list visible even when the new page is empty, undoing the
                    // empty-view switch above, so the rows already loaded stay on screen.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (officeDocs.size() != 0) {
                        officeDocList.addAll(officeDocs);
                        myAdaper.notifyDataSetChanged();
                    } else {
                        // An empty page on pull-up means there is nothing further, so only
                        // pull-from-start stays enabled; a later pull-down or new list switches back
                        // to both directions.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {// 说明是刚进页面
                    // Page-static loads append to a list their callers have just cleared and
                    // always build a new adapter, so each tab switch, search or host command
                    // starts a fresh adapter over the same list object.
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
                // Failure only stops the indicator and, for pull-up, steps pageIndex back; the
                // rows and views stay as they were. Example: a pull-up from page 2 sets 3, and a
                // failure restores 2.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    pageIndex--;
                }
            }
        });
        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject resultJson) throws JSONException {
                return JsonEntityUtils.getOfficedocSignList(resultJson);
            }
        });
        // The task receives three Params in this order: the user's ticket, the endpoint URL built
        // from the user's OA API domain, and the query map.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteSendOfficedocList";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("haveSend", index + "");//选中的是tab0，那我们需要的待办表里的未转发指的是haveSend等于0 选中的是tab1，那我们需要的已办表里的已转发，指的是haveSend等于1
        // deptId is sent only when the user has school contacts, and it is taken from the first
        // one.
        if (!Validators.isEmpty(getLoginedUser().getSchoolContactList())) {
            paramsMap.put("deptId", getLoginedUser().getSchoolContactList().get(0).getDeptId());//院系deptId
        }
        
        paramsMap.put("officedocType", "2");//收文转发消息type是2
        // pageIndex is read when the request is built, so callers must set it before calling.
        paramsMap.put("pageIndex", pageIndex + "");
        paramsMap.put("pageSize", PAGE_SIZE + "");
        // searchName is null for tab switches and pull-downs, so a pull-down after a search reloads
        // the unfiltered list and ends the search.
        paramsMap.put("title", searchName);
        paramsMap.put("status", "4,5");
        paramsMap.put("unitId", getLoginedUser().getSchoolId());
        paramsMap.put("userId", getLoginedUser().getSyncUserId());
        Params param3 = new Params(paramsMap);

        officeTask.execute(param1, param2, param3);
    }

    /**
     * 初始化上方按钮
     */
    private void getTab() {
        // Labels the two tabs and registers them at positions 0 and 1 in textViews and viewLines,
        // the same numbers that setSelector and index use.
        text1.setText("未转发");
        text2.setText("已转发");

        textViews.add(text1);
        textViews.add(text2);

        viewLines.add(viewLine1);
        viewLines.add(viewLine2);

        // Each tab tap selects its tab, restarts at page 1 and reloads without a key, which ends
        // any search inside the loader while the search box text is left as it is.
        layoutTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelector(0);
                pageIndex = 1;
                officeDocList.clear();
                getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);
            }
        });

        layoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelector(1);
                pageIndex = 1;
                officeDocList.clear();
                getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);
            }
        });

    }

    /**
     * Highlights the tab at id and shows its underline, greys the others and hides their
     * underlines with INVISIBLE so they keep their space. index changes only when id matches a
     * position, so an id outside 0 to 1 greys every tab and leaves index as it was. Example:
     * setSelector(1) turns text2 blue, shows viewLine2 and sets index to 1.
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
    public void onResume() {
        super.onResume();
    }

    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * frameHead stays null until the views are injected, so an early call goes straight to the
     * base class. Otherwise data[0], when present, is cast to Boolean, which throws
     * ClassCastException for any other type. True selects tab 1, while false, null or no data
     * selects tab 0. Either way the list restarts at page 1 without a key before the base class
     * also handles the command.
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        if (frameHead == null)
            return super.callByActivity(command, data);
        boolean isDeal = false;
        if(data != null && data.length > 0 && data[0] != null){
            isDeal = (Boolean) data[0];
        }
        LogUtils.debug("Fragment5", "isDeal:" + isDeal);
        if(isDeal){
            setSelector(1);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        } else {
            setSelector(0);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC);
        }
        return super.callByActivity(command, data);
    }

    /**
     * listView的适配器
     */
    private class MyAdaper extends BaseAdapter {
        /**
         * The adapter keeps the list reference it is given, the fragment's officeDocList, so
         * changes the fragment makes appear after notifyDataSetChanged; context is stored, but
         * rows inflate from getContext().
         */
        private final Context       context;
        private List<OfficeDoc>             officeDocList;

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
            // Row ids are positions, so they shift whenever the rows are replaced.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a new row and ignores the view passed in, so a visibility set for
            // one document never carries over to another; no parent is given at inflate time.
            View view1 = LayoutInflater.from(getContext()).inflate(R.layout.work_listview_item, null);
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
            // Urgency levels 0 and 1 share one title style and level 2 uses another, each prefixed
            // with the level name in brackets; level 3 shows the bare title, and any other level
            // leaves the inflated title text.
            if (officeDoc.getUrgencyLevel() == 0) {
                TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
            } else if (officeDoc.getUrgencyLevel() == 1) {
                TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
            } else if (officeDoc.getUrgencyLevel() == 2) {
                TextViewHtmlUtil.setTextFirst2(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
            } else if (officeDoc.getUrgencyLevel() == 3) {
                notice_title.setText(officeDoc.getContentTitle());
            }

            // The status badge appears only with a task name; threeTx is shown when
            // StringUtil.getRealLength of that name exceeds 4.
            if (!Validators.isEmpty(officeDoc.getTaskName())) {
                right_blue_icon.setVisibility(View.VISIBLE);
                work_status.setText(officeDoc.getTaskName());

            }
            if (StringUtil.getRealLength(officeDoc.getTaskName()) > 4) {
                threeTx.setVisibility(View.VISIBLE);
            } else {
                threeTx.setVisibility(View.GONE);
            }


            label_layout.setVisibility(View.VISIBLE);
            // The document and attachment counts appear only when positive; for example, a
            // conAttNumber of 2 shows 2个正文.
            if (officeDoc.getConAttNumber() > 0) {
                file_layout.setVisibility(View.VISIBLE);
                file_tx.setText((officeDoc.getConAttNumber()) + "个正文");
            }
            if (officeDoc.getAttsNumber() > 0) {
                attachment_layout.setVisibility(View.VISIBLE);
                attachment_tx.setText((officeDoc.getAttsNumber()) + "个附件");
            }
            time_tx.setText(DateUtils.officeDocTimeRule(officeDoc.getSendDate()));
            schoolName.setText(officeDoc.getSendUnitName());

            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail screen receives fixed module and type strings, with the type
                    // chosen by the tab selected at tap time rather than at load time, plus the
                    // document's archive and task ids and the host's subApps.
                    Intent intent = new Intent(getContext(), OfficeDocDetailActivity.class);
                    intent.putExtra("officedocModule", "5");
                    if (index == 0) {
                        intent.putExtra("officedocType", "7");
                    } else if (index == 1) {
                        intent.putExtra("officedocType", "8");
                    }
                    intent.putExtra("archId", officeDoc.getArchId());
                    intent.putExtra("taskId", officeDoc.getTaskId());
                    Bundle b = new Bundle();
                    b.putStringArray("subApps", subApps);
                    intent.putExtras(b);
                    startActivity(intent);
                }
            });

            return view1;
        }
    }

}
