/*
 * Shows a paged, pull-to-refresh list of office documents with two tabs and a keyword search, and
 * opens a detail screen when a row is tapped. onCreateView injects the views, wires the header,
 * tabs, search bar and refresh listeners, picks the starting tab from a flag on the host activity,
 * and loads page 1. Every load goes through getOfficialUndisposedList, which sends the selected
 * tab (index), pageIndex and the optional keyword, then merges the parsed rows into officeDocList
 * according to the event type. officeDocList, index, pageIndex, isSearch and nameKey are shared by
 * all listeners, and callers reset pageIndex and clear the list before a fresh page-1 load.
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

/**
 * 收文签收
 */
public class WorkFragment3 extends BaseFragment {

    /**
     * Page length of 10 rows; the request in getOfficialUndisposedList sends the same value as the
     * literal "10".
     */
    public static final int PAGE_SIZE = 10;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.frameHead)
    private RelativeLayout frameHead;
    @InjectView(R.id.text1)
    private TextView text1;
    @InjectView(R.id.text2)
    private TextView text2;
    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.officialTabs)
    private LinearLayout officialTabs;
    /**
     * Pull-to-refresh list: pull-down reloads page 1 and pull-up appends the next page, and its
     * mode is switched in the success callback to stop or allow pull-up.
     */
    @InjectView(R.id.officialListView)
    private PullToRefreshListView listView;
    @InjectView(R.id.viewLine1)
    private View viewLine1;
    @InjectView(R.id.viewLine2)
    private View viewLine2;
    @InjectView(R.id.layoutTab1)
    private RelativeLayout layoutTab1;
    @InjectView(R.id.layoutTab2)
    private RelativeLayout layoutTab2;
    /**
     * Shown in place of the list when a load returns no rows; noDataIcon or noSearchIcon inside it
     * is chosen by whether a keyword was sent.
     */
    @InjectView(R.id.listNoMessageLayout)
    private LinearLayout listNoMessageLayout;
    @InjectView(R.id.rightBtnArea)
    private LinearLayout rightBtnArea;
    @InjectView(R.id.rightBtn)
    private ImageView rightBtn;
    @InjectView(R.id.tabScrollView)
    private HorizontalScrollView tabScrollView;
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;
    @InjectView(R.id.doSearch)
    private TextView doSearch;
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    @InjectView(R.id.noDataIcon)
    private LinearLayout noDataIcon;
    @InjectView(R.id.noSearchIcon)
    private LinearLayout noSearchIcon;
    /**
     * Overlay shown while the search field has focus; tapping it hides the keyboard and closes the
     * search bar.
     */
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    /**
     * Stays null until the first successful load; a pull-up can only occur once officeDocList has
     * rows, and those rows are only added on paths that create the adapter.
     */
    private MyAdaper myAdaper = null;

    /**
     * Single backing list handed to MyAdaper by reference, so clearing or adding here changes what
     * the list shows on the next notifyDataSetChanged.
     */
    private List<OfficeDoc> officeDocList = new ArrayList<>();

    /**
     * Parallel with viewLines: position 0 is the first tab and position 1 the second, and
     * setSelector walks both lists with the same index.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();

    private ArrayList<View> viewLines = new ArrayList<>();

    /**
     * Selected tab, 0 or 1, written only by setSelector; sent as officedocType in each request and
     * copied into the detail intent.
     */
    private int index;

    /**
     * Last submitted keyword; pull-up paging reuses it while isSearch is true.
     */
    private String nameKey;

    // 应用参数
    private String[] subApps;

    /**
     * True while the list holds search results; non-PAGE_UP loads set it from whether a keyword
     * was sent.
     */
    private boolean isSearch = false ;

    /**
     * 1-based page number; raised before a PAGE_UP request and lowered again if that request
     * fails.
     */
    private int pageIndex = 1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Injects views, builds the UI, selects the starting tab, then issues the first load; the load
     * must come after setSelector because the request reads index.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View childView = inflater.inflate(R.layout.work_fragment_supervise,container,false);
        // Must run before initView, which dereferences the injected fields.
        ViewUtils.inject(this,childView);

        initView();

        // Passes the first tab's label view and 3 to getDocNum, after initView has given that
        // label its text.
        OfficeDocDoHvaeNumber.getDocNum(getContext(),getLoginedUser(),text1,3);

        // Casts the host to WorkMainActivity; a true getIsDeal starts on the second tab (index 1),
        // otherwise on the first.
        boolean isOnlineUpdate = ((WorkMainActivity) getActivity()).getIsDeal();
        if(isOnlineUpdate ){
            setSelector(1);
        }else{
            setSelector(0);
        }
        //应用配置
        subApps = ((WorkMainActivity) getActivity()).getSubApps();

        // Initial unfiltered page-1 load as PAGE_STATIC, which builds a fresh adapter over
        // officeDocList.
        getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);

        return childView;
    }

    /**
     * Sets the header, resets the shared tab lists and paging state, then wires the tabs, the
     * refresh listeners and the search button.
     */
    private void initView() {
        title.setText("收文签收");
        returnBtn.setVisibility(View.VISIBLE);
        SkinChooseUtil.setHeadBackground(getContext(),LoginedUser.SKIN_BLUE, frameHead);

        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtn.setBackgroundResource(R.drawable.work_search);


        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the host screen instead of popping the fragment.
                getContext().finish();
            }
        });

        // onCreateView can run more than once for the same fragment instance, and getTab appends
        // to these lists; clearing first keeps exactly two entries, so setSelector indices still
        // match the tabs.
        textViews.clear();
        viewLines.clear();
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
     * 隐藏搜索栏及软键盘
     */
    private void hideSearch() {
        // Hides the keyboard only while the input method is active, then resets the field and puts
        // the button back to its cancel label and grey colour.
        InputMethodManager imm = (InputMethodManager) doSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(keySearch.getApplicationWindowToken(), 0);
        }
        // Setting empty text fires any TextWatcher added in initSearch, which reloads the
        // unfiltered list if a search was active.
        keySearch.setText("");
        keySearch.clearFocus();
        doSearch.setText(getResources().getString(R.string.qu_xiao));
        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        shadeLayer.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化搜索
     */
    private void initSearch() {
        // Toggles the search bar; listeners are attached when it opens, and the button stays
        // hidden until the field gains focus.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            searchLayout.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            // Clearing the text here also triggers the TextWatcher from an earlier opening, so
            // closing the bar after a search restores the unfiltered list.
            keySearch.setText("");
            keySearch.clearFocus();
        } else {
            keySearch.setText("");
            keySearch.clearFocus();
            searchLayout.setVisibility(View.VISIBLE);
            keySearch.setHint(null);
            doSearch.setVisibility(View.GONE);

            //点击搜索
            doSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chooses by the button's current text: the cancel label closes the bar,
                    // anything else runs a search; this works only while the strings set from
                    // R.string.qu_xiao and R.string.new_search equal the literals compared here.
                    if (doSearch.getText().equals("取消")) {
                        hideSearch();
                    } else {
                        if (doSearch.getText().equals("搜索")) {
                            shadeLayer.setVisibility(View.GONE);
                            //隐藏软键盘
                            setSoftInputStatus(keySearch, false);
                        }
                        nameKey = keySearch.getEditableText().toString();
                        // An empty keyword does nothing, leaving the current list and isSearch
                        // untouched.
                        if (!Validators.isEmpty(nameKey)) {
                            isSearch = true;
                            pageIndex = 1;
                            // Both tab branches make the same call, because the tab reaches the
                            // request through index; an index outside 0 and 1 skips the load.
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
                    // On focus the shade and button appear; on blur the button hides only when the
                    // field is empty, so a typed keyword stays submittable.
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
            //软键盘的搜索按钮
            keySearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled; a missing network or empty
                    // text returns false so the editor keeps its default handling, while all other
                    // actions return true and are consumed.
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
                        //隐藏软键盘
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

                        return true;
                    }
                    return true;
                }
            });

            // Closes the bar without resetting the button label; clearing the text still runs the
            // TextWatcher, which restores the unfiltered list after a search.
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
                    // Non-empty text turns the button into the blue search label; emptying the
                    // field after a search reloads unfiltered page 1, and otherwise only redraws
                    // the current rows.
                    if (s.length() > 0) {
                        doSearch.setText(getResources().getString(R.string.new_search));
                        doSearch.setTextColor(Color.parseColor("#199dff"));
                    } else {
                        if (isSearch) {
                            pageIndex = 1;
                            officeDocList.clear();
                            getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);
                        }
                        isSearch = false;
                        if (myAdaper != null && index == 0) {
                            // myAdaper is null until a list load succeeds; after a search the
                            // full list is reloaded above, otherwise it is only redrawn.
                            myAdaper.notifyDataSetChanged();
                        } else if (myAdaper != null && index == 1) {
                            myAdaper.notifyDataSetChanged();
                        }
                        doSearch.setText(getResources().getString(R.string.qu_xiao));
                        doSearch.setTextColor(getResources().getColor(R.color.color_9b9b9b));
                    }
                }
            });
        }
    }

    /**
     * 设置键盘显示和隐藏
     */
    protected void setSoftInputStatus(EditText contentEditText, boolean isShow) {
        // isShow true opens the keyboard for the given field; false hides it using that field's
        // window token with the HIDE_NOT_ALWAYS flag.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            imm.showSoftInput(contentEditText, 0);
        } else {
            imm.hideSoftInputFromWindow(contentEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void initData() {

        // BOTH enables pull-down and pull-up; the success callback narrows this to PULL_FROM_START
        // once a page comes back empty.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always reloads page 1 without the keyword, so during a search it
                // returns unfiltered rows, and the loader then clears isSearch.
                OfficeDocDoHvaeNumber.getDocNum(getContext(),getLoginedUser(),text1,3);
                pageIndex = 1;
                if (index == 0) {
                    getOfficialUndisposedList(null,EventTypeEnum.PAGE_DOWN);
                } else if (index == 1) {
                    getOfficialUndisposedList(null,EventTypeEnum.PAGE_DOWN);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up runs only when rows exist: after page 1 of a search for "x", it sends
                // pageIndex=2 with title "x"; unfiltered lists send a null title.
                if(officeDocList.size() >0 ) {
                    pageIndex = pageIndex + 1;
                    if (index == 0) {
                        getOfficialUndisposedList(isSearch ? nameKey : null, EventTypeEnum.PAGE_UP);
                    } else if (index == 1) {
                        getOfficialUndisposedList(isSearch ? nameKey : null, EventTypeEnum.PAGE_UP);
                    }
                }
            }
        });
    }

    /**
     * 获取收文签收列表
     */
    public void getOfficialUndisposedList(final String searchName,final EventTypeEnum eventTypeEnum) {

        // PAGE_UP leaves isSearch alone, so paging through search results keeps the list in search
        // mode.
        if (eventTypeEnum != EventTypeEnum.PAGE_UP) {
            isSearch = !Validators.isEmpty(searchName);
        }
        BaseHttpTask officeTask = new BaseHttpTask(getContext(),true,true) ;

        officeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){

            @Override
            public void successCallback(Results result) {

                // The object here is the list returned by dataCallback, parsed by
                // JsonEntityUtils.getOfficedocSignList.
                ArrayList<OfficeDoc> officeDocs = (ArrayList<OfficeDoc>) result.getObject();

                // An empty result hides the list and shows the empty layout, with the search icon
                // when a keyword was sent and the no-data icon otherwise.
                if (Validators.isEmpty(officeDocs)) {//没有数据显示
                    if(Validators.isEmpty(searchName)){//没有搜索
                        noSearchIcon.setVisibility(View.GONE);
                        noDataIcon.setVisibility(View.VISIBLE);
                    }else{//有搜索但是没有结果
                        noSearchIcon.setVisibility(View.VISIBLE);
                        noDataIcon.setVisibility(View.GONE);
                    }

                    listView.setVisibility(View.GONE);
                    listNoMessageLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    listNoMessageLayout.setVisibility(View.GONE);
                }

                // Stops the refresh indicator for every event type before the rows are merged.
                listView.onRefreshComplete();
                // PAGE_DOWN replaces the rows only when the page has data; an empty reply leaves
                // the old rows in officeDocList while the list itself stays hidden.
                if (eventTypeEnum == EventTypeEnum.PAGE_DOWN) {
                    if (officeDocs.size() != 0) {
                        officeDocList.clear();
                        officeDocList.addAll(0,officeDocs);
                        if (myAdaper == null) {
                            myAdaper = new MyAdaper(getContext(),officeDocList);
                            listView.setAdapter(myAdaper);
                        } else {
                            myAdaper.notifyDataSetChanged();
                        }
                   }
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                } else if (eventTypeEnum == EventTypeEnum.PAGE_UP) {

                    // For PAGE_UP the list is forced visible again, overriding the empty-result
                    // branch, so an empty next page keeps the rows already shown.
                    listNoMessageLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);

                    if (officeDocs.size() != 0) {
                        officeDocList.addAll(officeDocs);
                        myAdaper.notifyDataSetChanged();
                    } else {
                        // An empty next page means no more data, so pull-up is turned off until a
                        // PAGE_DOWN or PAGE_STATIC load sets BOTH again.
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }else {
                    // PAGE_STATIC appends and rebuilds the adapter; callers clear officeDocList
                    // and set pageIndex to 1 first, so a reply of 10 rows leaves exactly 10.
                    officeDocList.addAll(officeDocs);
                    myAdaper = new MyAdaper(getContext(),officeDocList);
                    listView.setAdapter(myAdaper);
                    listView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        }) ;

        officeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback(){

            @Override
            public void failCallback(Results result) {
                // Stops the indicator and, for PAGE_UP, undoes the earlier page increment: from 3
                // back to 2, so the next pull-up asks for page 3 again.
                listView.onRefreshComplete();
                if (eventTypeEnum == EventTypeEnum.PAGE_UP) {
                    pageIndex--;
                }
            }
        });

        officeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Parses the response JSON inside the task, and its return value becomes
                // result.getObject() in the success callback.
                return JsonEntityUtils.getOfficedocSignList(jsonObject);
            }
        });

        // Ticket, URL and query map are passed to execute in this fixed order.
        Params ticketParams = new Params(getLoginedUser().getTicket());

        String httpUrl = getLoginedUser().getOaApiDomain() +"/remote/openapi/office/remoteRegisterOfficedocList";
        Params urlParams = new Params(httpUrl);

        HashMap<String,String> paramsMap = new HashMap<String,String>();
        // officedocType carries the selected tab, and title is the keyword, which is null for
        // unfiltered loads.
        paramsMap.put("officedocType",index+"");
        paramsMap.put("pageIndex",pageIndex+"");
        paramsMap.put("pageSize","10");
        paramsMap.put("title",searchName);
        paramsMap.put("unitId",getLoginedUser().getSchoolId());
        paramsMap.put("userId",getLoginedUser().getSyncUserId());
        Params mapParams = new Params(paramsMap);

        officeTask.execute(ticketParams,urlParams,mapParams);

    }

    // 自定义适配器
    private class MyAdaper extends BaseAdapter {
        private final Context context;
        private List<OfficeDoc> officeDocList;
        public MyAdaper(Context context, List<OfficeDoc> officeDocList){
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
            // Item id is simply the row position.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call instead of reusing the recycled view, so each
            // row starts from layout defaults, and the one-sided visibility settings below cannot
            // carry over between rows.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.work_listview_item,null);
            TextView notice_title = (TextView) item.findViewById(R.id.notice_title);
            RelativeLayout right_blue_icon = (RelativeLayout) item.findViewById(R.id.right_blue_icon);
            TextView work_status = (TextView) item.findViewById(R.id.work_status);
            TextView threeTx = (TextView) item.findViewById(R.id.threeTx);
            LinearLayout label_layout = (LinearLayout) item.findViewById(R.id.label_layout);
            RelativeLayout attachment_layout = (RelativeLayout) item.findViewById(R.id.attachment_layout);
            RelativeLayout file_layout = (RelativeLayout) item.findViewById(R.id.file_layout);
            TextView attachment_tx = (TextView) item.findViewById(R.id.attachment_tx);
            TextView file_tx = (TextView) item.findViewById(R.id.file_tx);
            TextView time_tx = (TextView) item.findViewById(R.id.time_tx);
            TextView schoolName = (TextView) item.findViewById(R.id.schoolName);

            final OfficeDoc officeDoc = officeDocList.get(position);


            // Urgency levels 0 and 1 format "[level name]title" with setTextFirst1 and level 2
            // with setTextFirst2; level 3 shows the bare title, and any other value leaves the
            // layout's default text.
            if(officeDoc.getUrgencyLevel() == 0) {
                TextViewHtmlUtil.setTextFirst1(getContext(),notice_title,"["+officeDoc.getUrgencyLevelName()+"]"+officeDoc.getContentTitle(),false);
            }else if (officeDoc.getUrgencyLevel() == 1){
                TextViewHtmlUtil.setTextFirst1(getContext(),notice_title,"["+officeDoc.getUrgencyLevelName()+"]"+officeDoc.getContentTitle(),false);
            }else if(officeDoc.getUrgencyLevel() == 2) {
                TextViewHtmlUtil.setTextFirst2(getContext(),notice_title,"["+officeDoc.getUrgencyLevelName()+"]"+officeDoc.getContentTitle(),false);
            }else if(officeDoc.getUrgencyLevel() == 3){//只显示本身的字
                notice_title.setText(officeDoc.getContentTitle());
            }

            if(!Validators.isEmpty(officeDoc.getTaskName())){
                right_blue_icon.setVisibility(View.VISIBLE);
                work_status.setText(officeDoc.getTaskName());
            }

            // threeTx appears only when getRealLength of the task name exceeds 4.
            if(StringUtil.getRealLength(officeDoc.getTaskName())>4){
                threeTx.setVisibility(View.VISIBLE);
            }else{
                threeTx.setVisibility(View.GONE);
            }
            label_layout.setVisibility(View.VISIBLE);
            // Body-text and attachment counts show only when above zero, as the count followed by
            // its label.
            if(officeDoc.getConAttNumber() > 0){
                file_layout.setVisibility(View.VISIBLE);
                file_tx.setText(officeDoc.getConAttNumber()+"个正文");
            }
            if(officeDoc.getAttsNumber() > 0){
                attachment_layout.setVisibility(View.VISIBLE);
                attachment_tx.setText(officeDoc.getAttsNumber()+"个附件");
            }
            time_tx.setText(DateUtils.officeDocTimeRule(officeDoc.getSendDate()));
            schoolName.setText(officeDoc.getSendUnitName());

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(),OfficeDocDetailActivity.class);
                    // Sends the fixed module value "4", the tab index as officedocType, the row's
                    // archId and taskId, and subApps in a bundle.
                    intent.putExtra("officedocModule","4");
                    // Reads index at click time; tab changes clear the list before reloading, so
                    // the rows shown always belong to the current tab.
                    if(index == 0){
                        intent.putExtra("officedocType","0");
                    }else if(index == 1){
                        intent.putExtra("officedocType","1");
                    }
                    intent.putExtra("archId",officeDoc.getArchId());
                    intent.putExtra("taskId",officeDoc.getTaskId());
                    Bundle bundle = new Bundle() ;
                    bundle.putStringArray("subApps", subApps) ;
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return item;
        }
    }

    /**
     * Sets both tab labels, registers views and underlines in tab order for setSelector, and
     * attaches tab click handlers that reload from page 1.
     */
    private void getTab() {

        text1.setText("待签收");
        text2.setText("已签收");

        textViews.add(text1);
        textViews.add(text2);
        viewLines.add(viewLine1);
        viewLines.add(viewLine2);

        layoutTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paging is reset and the list cleared before setSelector, so the load that
                // follows sends the new index with pageIndex 1.
                pageIndex = 1;
                officeDocList.clear();
                setSelector(0);
                getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);
            }
        });

        layoutTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageIndex =1;
                officeDocList.clear();
                setSelector(1);
                getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);

                // Only the second tab's click also refreshes getDocNum for the first tab's label.
                OfficeDocDoHvaeNumber.getDocNum(getContext(),getLoginedUser(),text1,3);
            }
        });
    }

    /**
     * Colours the chosen tab blue and shows its underline, while other underlines become INVISIBLE
     * and keep their space; setSelector(1) gives text2 blue, viewLine2 visible and index=1, and an
     * out-of-range id leaves index unchanged.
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
     * Before view injection frameHead is null, so the command passes straight to the superclass;
     * otherwise data[0], cast to Boolean, chooses the tab, then both branches reset paging, reload
     * page 1 and refresh getDocNum.
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        if (frameHead == null) {
            return super.callByActivity(command, data);
        }

        boolean isOnlineUpdate = false;
        // Missing, empty or null data counts as false and selects the first tab.
        if (data != null && data.length > 0 && data[0] != null) {
            isOnlineUpdate = (Boolean) data[0];
        }

        if (isOnlineUpdate) {
            setSelector(1);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);

            OfficeDocDoHvaeNumber.getDocNum(getContext(),getLoginedUser(),text1,3);
        } else {
            setSelector(0);
            pageIndex = 1;
            officeDocList.clear();
            getOfficialUndisposedList(null,EventTypeEnum.PAGE_STATIC);

            OfficeDocDoHvaeNumber.getDocNum(getContext(),getLoginedUser(),text1,3);
        }
        // Both paths end by delegating to the superclass, and its return value is the result of
        // this call.
        return super.callByActivity(command, data);
    }
}
