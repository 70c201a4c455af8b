/*
 * Shows a paged, searchable list of office documents in two tabs and opens a document's detail
 * screen when a row is tapped. The first tab is requested with officedocType 7 and the second with
 * 8. Tab clicks, search, pull-to-refresh and calls from the host activity all go through
 * getOfficialUndisposedList, which posts the current pageIndex, the page size, the title filter
 * and the user's unit and user ids. When the page comes back it is merged into officeDocList
 * according to the event type. The adapter renders that same list object, so callers clear it and
 * reset pageIndex to 1 before a fresh load, and the index field picks both the query type and the
 * extras sent to the detail screen. Views must be injected and getTab must fill the tab lists
 * before setSelector or any load runs.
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

public class WorkFragment5 extends BaseFragment {
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView tabScrollView;
    @InjectView(R.id.text1)
    private TextView text1;
    @InjectView(R.id.text2)
    private TextView text2;
    @InjectView(R.id.viewLine1)
    private View viewLine1;
    @InjectView(R.id.viewLine2)
    private View viewLine2;
    @InjectView(R.id.layoutTab1)
    private RelativeLayout layoutTab1;
    @InjectView(R.id.layoutTab2)
    private RelativeLayout layoutTab2;
    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.doSearch)
    private TextView doSearch;
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    @InjectView(R.id.officialTabs)
    private LinearLayout officialTabs;
    @InjectView(R.id.officialListView)
    private PullToRefreshListView listView;
    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout listNoMessageLayout;
    @InjectView(R.id.noSearchIcon)
    private LinearLayout noSearchIcon;
    @InjectView(R.id.noDataIcon)
    private LinearLayout noDataIcon;
    /**
     * Null until a PAGE_STATIC load or a non-empty pull-down succeeds; officeDocList only gains
     * rows on those same paths, so a non-empty list means this adapter exists.
     */
    private MyAdaper myAdaper = null;
    /**
     * The rows shared by reference with every MyAdaper instance; it is changed in place so that
     * notifyDataSetChanged shows the changes.
     */
    private List<OfficeDoc> officeDocList = new ArrayList<>();
    /**
     * Filled in tab order by getTab, so position i in this list and in viewLines matches tab index
     * i in setSelector.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    private ArrayList<View> viewLines = new ArrayList<View>();
    private boolean isSearch = false;
    /**
     * Text taken from the search box when a search is submitted by the button or the keyboard.
     */
    private String nameKey;
    /**
     * Title filter of the last PAGE_STATIC load or non-empty pull-down; pull-up sends it again so
     * later pages keep the same filter, and null means unfiltered.
     */
    private String listKey;
    /**
     * 1-based page to request next; for example, starting from 1, two pull-ups ask for page 3, and
     * a failed third pull-up steps it back from 4 to 3.
     */
    private int pageIndex = 1;
    public static final int PAGE_SIZE = 10;
    /**
     * Selected tab, 0 for the first (officedocType 7) and 1 for the second (8); only setSelector
     * assigns it.
     */
    private int index;
    /**
     * Taken from WorkMainActivity in onCreateView and passed unchanged to the detail screen.
     */
    private String[] subApps;

    /**
     * Renders the list it is given; getItemId is just the position.
     */
    private class MyAdaper extends BaseAdapter {
        private List<OfficeDoc> officeDocList;

        public MyAdaper(List<OfficeDoc> officeDocList) {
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
            // A new row is inflated on every call, so each visibility change below starts from the
            // layout's own state rather than from a reused row.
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
            // 按紧急程度显示标题
            if (officeDoc.getUrgencyLevel() == 0) {
                // Levels 0 and 1 both prefix the level name in brackets through setTextFirst1,
                // level 2 does the same through setTextFirst2, level 3 shows the bare title, and
                // any other level leaves notice_title unset.
                TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName()+"]" + officeDoc.getContentTitle(), false);
            } else if (officeDoc.getUrgencyLevel() == 1) {
                TextViewHtmlUtil.setTextFirst1(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName()+"]"+ officeDoc.getContentTitle(), false);
            } else if (officeDoc.getUrgencyLevel() == 2) {
                TextViewHtmlUtil.setTextFirst2(getContext(), notice_title, "[" + officeDoc.getUrgencyLevelName() + "]" + officeDoc.getContentTitle(), false);
            } else if (officeDoc.getUrgencyLevel() == 3) {
                notice_title.setText(officeDoc.getContentTitle());
            }
            // The badge is only ever made visible here; nothing in this method hides it for rows
            // without a task name.
            if (!Validators.isEmpty(officeDoc.getTaskName())) {
                //标签
                right_blue_icon.setVisibility(View.VISIBLE);
                work_status.setText(officeDoc.getTaskName());
            }
            // threeTx is set both ways from StringUtil.getRealLength of the task name, and is
            // shown only when that length is above 4.
            if (StringUtil.getRealLength(officeDoc.getTaskName()) > 4) {
                threeTx.setVisibility(View.VISIBLE);
            } else {

                threeTx.setVisibility(View.GONE);
            }
            label_layout.setVisibility(View.VISIBLE);
            // Counts of main texts and attachments are shown only when positive; a zero count
            // leaves that layout as inflated.
            if (officeDoc.getConAttNumber() > 0) {
                file_layout.setVisibility(View.VISIBLE);
                file_tx.setText(officeDoc.getConAttNumber() + "个正文");
            }
            if (officeDoc.getAttsNumber() > 0) {
                attachment_layout.setVisibility(View.VISIBLE);
                attachment_tx.setText(officeDoc.getAttsNumber() + "个附件");
            }
            time_tx.setText(DateUtils.officeDocTimeRule(officeDoc.getSendDate()));
            schoolName.setText(officeDoc.getSendUnitName());
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), OfficeDocDetailActivity.class);
                    intent.putExtra("officedocModule", "6");
                    // index is read when the row is tapped, not when it was built, so the type
                    // sent is 9 or 10 for whichever tab is selected then; any other index sends no
                    // type.
                    if (index == 0) {
                        intent.putExtra("officedocType", "9");
                    } else if (index == 1) {
                        intent.putExtra("officedocType", "10");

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inject must run before initView, because every @InjectView field is null until then.
        View childView = inflater.inflate(R.layout.work_fragment_supervise, container, false);
        ViewUtils.inject(this, childView);
        initView();
        //获取「待办」数量
        OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 5);
        //是否是在线跳转过来的
        boolean isOnlineUpdate = ((WorkMainActivity) getActivity()).getIsDeal();
        // The host must be a WorkMainActivity, or both casts throw ClassCastException.
        subApps = ((WorkMainActivity) getActivity()).getSubApps();
        // officeDocList and pageIndex were already reset in initView, so neither branch clears
        // them again before the first load.
        if (isOnlineUpdate) {
            setSelector(1);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC, true);
        } else {
            setSelector(0);
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC, false);
        }
        return childView;
    }

    private void initView() {
        title.setText("收文传阅");
        returnBtn.setVisibility(View.VISIBLE);
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_BLUE, frameHead);
        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.work_search);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity, so the back button leaves the whole screen.
                getContext().finish();
            }
        });
        // Cleared first because getTab appends to these lists, and onCreateView can run again for
        // the same fragment instance; without this, setSelector would also walk the views of the
        // old layout.
        textViews.clear();
        viewLines.clear();
        officeDocList.clear();
        pageIndex = 1;
        // getTab must come before setSelector, which onCreateView calls right after this method
        // returns.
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
     * Closes the search bar. Setting empty text here fires the box's TextWatcher, which reloads
     * the unfiltered list when listKey is set.
     */
    private void hideSearch() {
        InputMethodManager imm = (InputMethodManager) doSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);        //隐藏键盘
        }
        keySearch.setText("");
        keySearch.clearFocus();
        // Puts the button back in its cancel state, to match the empty text just set.
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Toggles the search bar from the header button. Closing only hides it and empties the box.
     * Opening empties the box, hides the action button until the box gets focus, and installs the
     * listeners below.
     */
    private void initSearch() {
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
            doSearch.setVisibility(View.GONE);
            doSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button text comes from R.string.qu_xiao and R.string.new_search, so
                    // these checks match only while those strings equal the literals; with text
                    // matching neither, the search still runs but the shade and keyboard stay as
                    // they are.
                    if (doSearch.getText().equals("取消")) {
                        hideSearch();
                        return;
                    } else if (doSearch.getText().equals("搜索")) {
                        shadeLayer.setVisibility(View.GONE);
                        setSoftInputStatus(keySearch, false);
                    }
                    nameKey = keySearch.getEditableText().toString();
                    // An empty key ends here with no request, so the current list stays on screen.
                    if (Validators.isEmpty(nameKey)) {
                        return;
                    }
                    isSearch = true;
                    // A search is always a PAGE_STATIC load, so the list is emptied first and
                    // paging restarts from page 1.
                    pageIndex = 1;
                    officeDocList.clear();
                    // The tab index picks the query: false asks for officedocType 7, true for 8.
                    if (index == 0) {
                        getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC, false);
                    } else if (index == 1) {
                        getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC, true);
                    }
                }
            });
            keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    //获取焦点事件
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
                    //点击搜素
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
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
                        officeDocList.clear();
                        if (index == 0) {
                            getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC, false);
                        } else if (index == 1) {
                            getOfficialUndisposedList(nameKey, EventTypeEnum.PAGE_STATIC, true);
                        }
                    }
                    return true;
                }
            });

            // Tapping the shade closes the bar; the empty text set here fires the TextWatcher
            // below, just as hideSearch does.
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
                    // Clearing the text switches the button back to cancel, and reloads the
                    // unfiltered list from page 1 when search results are listed.
                    if (s.length() <= 0) {
                        // listKey is non-empty only when the rows came from a filtered load, so
                        // emptying the box after plain browsing reloads nothing.
                        if (!Validators.isEmpty(listKey)) {
                            pageIndex = 1;
                            officeDocList.clear();
                            // index == 1 selects the second tab's query, like the explicit
                            // branches used elsewhere.
                            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC, index == 1);
                        }
                        isSearch = false;
                        if (myAdaper != null && index == 0) {
                            myAdaper.notifyDataSetChanged();
                        } else if (myAdaper != null && index == 1) {
                            myAdaper.notifyDataSetChanged();
                        }
                        doSearch.setText(getResources().getString(R.string.qu_xiao));
                        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    } else {
                        // Any non-empty text turns the button into a search button in the accent
                        // colour.
                        doSearch.setText(getResources().getString(R.string.new_search));
                        doSearch.setTextColor(Color.parseColor("#199dff"));
                    }
                }
            });
        }
    }

    /**
     * Shows or hides the keyboard for the given field; hiding with HIDE_NOT_ALWAYS leaves a
     * keyboard that was shown with SHOW_FORCED.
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
        // Pulling from both ends is allowed at first; a pull-up that returns no rows narrows this
        // to pull-down only.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down refreshes the count shown through text1 and reloads page 1 without a
                // title filter, whatever listKey holds; a non-empty result replaces the rows and
                // sets listKey to null.
                OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 5);
                pageIndex = 1;
                if (index == 0) {
                    getOfficialUndisposedList(null, EventTypeEnum.PAGE_DOWN, false);
                } else if (index == 1) {
                    getOfficialUndisposedList(null, EventTypeEnum.PAGE_DOWN, true);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up is ignored while the list is empty; the PAGE_UP branch calls myAdaper
                // without a null check and depends on this guard.
                if (officeDocList.size() > 0) {
                    // pageIndex is bumped before the request and rolled back in failCallback, so
                    // a failed page is asked for again on the next pull-up.
                    pageIndex++;
                    if (index == 0) {
                        getOfficialUndisposedList(listKey, EventTypeEnum.PAGE_UP, false);
                    } else if (index == 1) {
                        getOfficialUndisposedList(listKey, EventTypeEnum.PAGE_UP, true);
                    }
                }
            }
        });
    }

    //isDeal 为 true 时查询已签收，否则查询待签收
    public void getOfficialUndisposedList(final String searchName, final EventTypeEnum eventTypeEnum,final boolean isDeal) {
        // Builds one request per call; the callbacks capture searchName, eventTypeEnum and isDeal,
        // but read pageIndex, officeDocList and myAdaper from the fragment when they run.
        BaseHttpTask officeTask = new BaseHttpTask(getContext(), true, true);
        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The result object is the list that dataCallback below builds from the response.
                ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) result.getObject();
                if (Validators.isEmpty(officeDocs)) {
                    // The empty state picks its icon by whether a title filter was sent:
                    // noDataIcon when none was, noSearchIcon for a search.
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

                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {//下拉
                    // An empty pull-down result keeps the old rows and listKey, while the list
                    // view stays hidden by the empty state set above.
                    if (officeDocs.size() != 0) {
                        officeDocList.clear();
                        officeDocList.addAll(0, officeDocs);
                        listKey = searchName;
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                    }
                    // Restores pulling from both ends, which an earlier pull-up may have narrowed.
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {//上拉
                    // A pull-up always shows the list again, undoing the empty state above, so the
                    // rows already loaded stay on screen when a later page is empty.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    if (officeDocs.size() != 0) {
                        officeDocList.addAll(officeDocs);
                        myAdaper.notifyDataSetChanged();
                    } else {
                        // An empty page on pull-up means there are no more pages. From then on
                        // only pull-down is allowed, until a pull-down or a new list restores Mode.BOTH.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // PAGE_STATIC appends, so callers empty officeDocList first; for example, a
                    // tab click clears it and sets pageIndex to 1, and ten returned rows then make
                    // up the whole list.
                    officeDocList.addAll(officeDocs);
                    listKey = searchName;
                    // myAdaper is created here, or by a pull-down that succeeds before any
                    // PAGE_STATIC load has.
                    myAdaper = new MyAdaper(officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }

            }
        });
        officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // Only PAGE_UP moves pageIndex before its request, so only that event is rolled
                // back here.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    pageIndex--;
                }
            }
        });
        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                // Turns the response JSON into the OfficeDoc list that successCallback receives.
                return JsonEntityUtils.getOfficedocSignList(jSONObject);
            }
        });

        // The ticket, the endpoint URL and the query map are passed as three Params in that order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteRegisterOfficedocList";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // isDeal selects officedocType 8; otherwise 7 is sent.
        if (isDeal) {
            paramsMap.put("officedocType", "8");
        }else {
            paramsMap.put("officedocType", "7");
        }
        paramsMap.put("pageIndex", pageIndex + "");
        paramsMap.put("pageSize", "10");
        // searchName is null for an unfiltered load; HashMap stores the null value under "title".
        paramsMap.put("title", searchName);
        paramsMap.put("unitId", getLoginedUser().getSchoolId());
        paramsMap.put("userId", getLoginedUser().getSyncUserId());
        Params param3 = new Params(paramsMap);
        officeTask.execute(param1, param2, param3);
    }

    /**
     * Sets the tab titles, records the views in tab order and wires the tab clicks. Each click
     * empties the list, restarts at page 1, highlights its tab and loads it unfiltered, so text
     * left in the search box is not applied.
     */
    private void getTab() {
        String title1 = "待签收";
        String title2 = "已签收";
        text1.setText(title1);
        text2.setText(title2);
        textViews.add(text1);
        textViews.add(text2);
        viewLines.add(viewLine1);
        viewLines.add(viewLine2);

        layoutTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = 1;
                officeDocList.clear();
                setSelector(0);
                getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC, false);
            }
        });
        layoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex = 1;
                officeDocList.clear();
                setSelector(1);
                getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC, true);
                // Only the second tab's click refreshes the count shown through text1.
                OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 5);
            }
        });
    }

    /**
     * Colours tab id and shows its underline, and greys and hides the others. index changes only
     * when id is a valid position, so an id other than 0 or 1 leaves every tab grey and index
     * unchanged.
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
     * Activity调用
     *
     * @param data data[0] 为 true 时切换到已签收，否则切换到待签收
     * @return boolean
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        // frameHead is null until onCreateView injects the views, so a call before then reloads
        // nothing and only reaches the base class.
        if (frameHead == null) {
            return super.callByActivity(command, data);
        }
        boolean isDeal = false;
        // data[0] must be a Boolean or null; null, missing or empty data selects the first tab,
        // and any other type makes the cast throw ClassCastException.
        if (data != null && data.length > 0) {
            if (null != data[0]) {
                isDeal = (boolean) data[0];
            }
        }
        boolean isOnlineUpdate = isDeal;

        // Each branch does what the matching tab click does, and also refreshes the count through
        // text1.
        if (isOnlineUpdate) {
            setSelector(1);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC, true);
            //刷新待办数量
            OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 5);
        } else {
            setSelector(0);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null, EventTypeEnum.PAGE_STATIC, false);
            //刷新待办数量
            OfficeDocDoHvaeNumber.getDocNum(getContext(), getLoginedUser(), text1, 5);
        }


        // The base class result is returned whether or not a reload ran.
        return super.callByActivity(command, data);
    }
}
