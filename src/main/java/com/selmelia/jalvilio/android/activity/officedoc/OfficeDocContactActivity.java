/*
 * Contact picker screen that lets the user browse groups, departments and organisations, tick
 * contacts, and pass the ticked list on to another screen. The root instance (isShowTab true)
 * shows three tabs. Tapping a row that leads deeper starts a new instance of this same activity
 * for result, passing the current selection and the drill-down keys (curTab, id, groupType, type,
 * unitClass, officeType) as extras. The child sends its selection back through setResult, and
 * onActivityResult copies it into selectedUser. Each list is fetched by a BaseHttpTask whose data
 * callback parses the JSON through JsonEntityUtils and whose success callback refills contactList
 * and refreshes the adapter; selectedUser drives the checkboxes, the removable name tags, the
 * confirm count and the select-all toggle, while a keyword search swaps in a paged result list
 * until it is cleared.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;
import com.selmelia.android.lib.flowlayout.FlowLayout;
import com.selmelia.android.lib.flowlayout.TagAdapter;
import com.selmelia.android.lib.flowlayout.TagFlowLayout;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.MaxHeightScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *@description 通讯录
 */
public class OfficeDocContactActivity extends OfficeBaseActivity{
    
    /**
     * Log tag used by the LogUtils.debug calls in the search handlers and in the adapter's select
     * listener.
     */
    private static final String TAG = OfficeDocContactActivity.class.getSimpleName();
    /**
     * Extra key under which the selected contacts travel in every direction: into child instances,
     * back in result intents, and onward to the screen opened by the confirm button.
     */
    public static final String SELECTED_USER = "selectedUser";
    /**
     * Request code for child instances of this activity; onActivityResult only accepts a result
     * that carries it together with RESULT_OK.
     */
    private static final int REQUEST_NEXT = 1111;
    
    /**
     * Tab indices. They double as positions in tabTexts and tabLines, because initList adds the
     * three tab views in this same order, and as the curTab values the adapter reads to decide
     * where a row tap leads.
     */
    private static final int USER_TAB = 0;
    private static final int UNIT_TAB = 1;
    private static final int ALL_TAB = 2;
    
    /**
     * Values of the groupType extra. requestDepts and requestUsers branch on them: 0 and 1 go to
     * department endpoints (1 adds leader=1 for users), 2 goes to duty endpoints, and 3 is routed
     * to the list-group endpoints instead.
     */
    public static final int DEPT_GROUP = 0;
    public static final int DEPT_LEADER_GROUP = 1;
    public static final int DUTY_GROUP = 2;
    public static final int OTHER_GROUP = 3;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    
    @InjectView(R.id.tabLayout)
    private RelativeLayout tabLayout;
    @InjectView(R.id.userTab)
    private RelativeLayout userTab;
    @InjectView(R.id.userTabTip)
    private TextView userTabTip;
    @InjectView(R.id.userTabLine)
    private View userTabLine;
    @InjectView(R.id.unitTab)
    private RelativeLayout unitTab;
    @InjectView(R.id.unitTabTip)
    private TextView unitTabTip;
    @InjectView(R.id.unitTabLine)
    private View unitTabLine;
    @InjectView(R.id.allTab)
    private RelativeLayout allTab;
    @InjectView(R.id.allTabTip)
    private TextView allTabTip;
    @InjectView(R.id.allTabLine)
    private View allTabLine;
    /**
     * Parallel lists filled by initList only when tabs are shown; setSelect marks entry i as
     * active when i equals the chosen tab. In drill-down instances they stay empty, so the
     * colouring loop in setSelect has nothing to do.
     */
    private ArrayList<TextView> tabTexts = new ArrayList<TextView>();
    private ArrayList<View> tabLines = new ArrayList<View>();
    /**
     * Set from the isShowTab extra; it decides whether tabs are built and whether the first load
     * goes through setSelect or through the drill-down keys.
     */
    private boolean isShowTab;
    
    @InjectView(R.id.contactListView)
    private ListView contactListView;
    @InjectView(R.id.no_msg_result)
    private TextView emptyView;
    @InjectView(R.id.line)
    private View line;
    @InjectView(R.id.nameTagScrollView)
    private MaxHeightScrollView nameTagScrollView;
    @InjectView(R.id.nameTagLayout)
    private TagFlowLayout nameTagLayout;
    @InjectView(R.id.okBtn)
    private Button okBtn;
    
    /**
     * Current selection. The initial empty list is replaced in initList by the list from the
     * intent, or by a new list when that extra is absent. onActivityResult later changes it with
     * clear and addAll, so other code reads the field rather than keeping its own reference.
     */
    private ArrayList<OfficeContact> selectedUser = new ArrayList<OfficeContact>();
    /**
     * Rows of the main list. It is only changed in place with clear, add and addAll and never
     * reassigned, so mContactAdapter, which was built on this same list, keeps seeing the current
     * rows.
     */
    private ArrayList<OfficeContact> contactList = new ArrayList<OfficeContact>();
    /**
     * Accumulated pages of keyword-search results shown by mSearchAdapter; page 0 clears it and
     * later pages append to it.
     */
    private ArrayList<OfficeContact> searchResultList = new ArrayList<OfficeContact>();
    private ContactAdapter mContactAdapter;
    private ContactAdapter mSearchAdapter;
    /**
     * Shows the selection as tags. It is fed with the sorted copy from updateSelectDatas, not with
     * selectedUser itself.
     */
    private TagAdapter<OfficeContact> mTagAdapter;
    
    /**
     * Starts at -1 so the first setSelect(USER_TAB) call in the root instance passes the
     * tab-changed check. Drill-down instances take it from the intent instead and never call
     * setSelect.
     */
    private int curTab = -1;//0:人员组；1:列表组；2:所有组织
    private String currName;//标题名
    
    /**
     * Flags received from the caller and copied into every child intent, so the whole drill-down
     * chain behaves alike. isFromSign hides the unit tab and is passed to unit-list parsing;
     * together with isReadUser and isTransmitAudit it picks the confirm target.
     */
    private boolean isFromSign;
    private boolean isMainUser = true;
    private boolean isTransmitAudit;
    private boolean isReadUser = false;
    
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    @InjectView(R.id.photoArea)
    private LinearLayout photoArea;
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    @InjectView(R.id.searchBtn)
    private TextView searchBtn;
    @InjectView(R.id.searchListView)
    private AutoListView searchListView;
    
    /**
     * Next search page to request. The load-more listener reads it, and the search success
     * callback sets it to 1 after page 0 and increments it after later pages.
     */
    private int pageIndex = 0;
    
    //以下数据为人员组跳转时携带的数据
    private String id;
    /**
     * groupType picks the endpoint in requestDepts and requestUsers, type is the group type sent
     * to listGroupItems, and id is used as a department id, duty code, group id or unit id
     * depending on the branch that reads it.
     */
    private int groupType;
    private int type;
    //以下数据为机构列表跳转时携带的数据
    private String unitName;
    /**
     * Drill-down keys for ALL_TAB, read in initList: officeType 2 loads the users of department
     * id, and officeType 3 loads either sub-units (unitClass 1) or departments (unitClass 2) of
     * id.
     */
    private int unitClass;
    private int officeType;
    
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // init uses the view fields, so it runs only after the layout has been set.
        setContentView(R.layout.officedoc_contact);
        
        init();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // A child returns its whole selection, including removals made there. The parent replaces
        // its list rather than merging, then refreshes the tags, the count and the checkboxes.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_NEXT){
                if (data != null && data.hasExtra(SELECTED_USER)){
                    ArrayList<OfficeContact> selectedList = (ArrayList<OfficeContact>) data
                            .getSerializableExtra(SELECTED_USER);
                    if (selectedList != null){
                        selectedUser.clear();
                        selectedUser.addAll(selectedList);
                        updateSelectCount();
                        mContactAdapter.notifyDataSetChanged(contactList);
                    }
                }
            }
        }
    }
    
    /**
     * Back navigation reports the selection in the same way as the return button in initTitle, so
     * a parent receives the changes whichever way the user leaves.
     */
    @Override
    protected void onBackPress(){
        Intent intent = new Intent();
        intent.putExtra(SELECTED_USER, selectedUser);
        setResult(RESULT_OK, intent);
        super.onBackPress();
    }
    
    /**
     * Order matters: initList reads currName from the intent and initTitle uses it for the title,
     * so swapping the calls would leave the default title in place.
     */
    private void init(){
        initList();
        initTitle();
    }
    
    private void initTitle(){
        returnBtnLayout.setVisibility(View.VISIBLE);
        // The return button finishes with RESULT_OK and the current selection so the parent can
        // copy it in onActivityResult.
        returnBtnLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v){
                Intent intent = new Intent();
                intent.putExtra(SELECTED_USER, selectedUser);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
        if (Validators.isEmpty(currName)){
            title.setText("通讯录");
        }else{
            title.setText(currName);
        }
        
        rightBtn.setText("全选");
        // Select-all toggle for the visible list. If at least one selectable row is not yet in
        // selectedUser, every missing selectable row is added; otherwise every selectable row is
        // removed. Example: three selectable rows with two already chosen adds the third, and
        // tapping again with all three chosen removes the three. Rows with selectEnable false and
        // rows shown only in search results are left untouched.
        rightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0){
                if (!Validators.isEmpty(contactList)){
                    // Stays false when every selectable row is already selected, which turns the
                    // second loop into a removal pass.
                    boolean isSelectAll = false;
                    for (OfficeContact contact : contactList){
                        if (contact.isSelectEnable()){
                            if (!selectedUser.contains(contact)){
                                isSelectAll = true;
                                break;
                            }
                        }
                    }
                    
                    for (OfficeContact contact : contactList){
                        if (contact.isSelectEnable() == true){
                            if (isSelectAll){
                                if (!selectedUser.contains(contact)){
                                    selectedUser.add(contact);
                                }
                            }else{
                                if (selectedUser.contains(contact)){
                                    selectedUser.remove(contact);
                                }
                            }
                        }
                    }
                    
                    // The list is redrawn so the checkboxes match, and the tag area and confirm
                    // count follow.
                    mContactAdapter.notifyDataSetChanged(contactList);
                    updateSelectCount();
                }
            }
        });
    }
    
    private void initList(){
        Intent intent = getIntent();
        if (intent != null){
            // The drill-down keys are read only when tabs are hidden; a root instance leaves them
            // at their defaults and picks its content through setSelect.
            isShowTab = intent.getBooleanExtra("isShowTab", false);
            if (!isShowTab){
                curTab = intent.getIntExtra("curTab", 0);
                groupType = intent.getIntExtra("groupType", 0);
                type = intent.getIntExtra("type", 0);
                id = intent.getStringExtra("id");
                unitName = intent.getStringExtra("unitName");
                unitClass = intent.getIntExtra("unitClass", 0);
                officeType = intent.getIntExtra("officeType", 0);
            }
            // The incoming selection replaces the field. A missing extra yields a fresh empty
            // list, so later code can rely on selectedUser being non-null.
            selectedUser = (ArrayList<OfficeContact>) intent.getSerializableExtra(SELECTED_USER);
            if (selectedUser == null){
                selectedUser = new ArrayList<OfficeContact>();
            }
            currName = intent.getStringExtra("title");
            isFromSign = intent.getBooleanExtra("isFromSign", false);
            isMainUser = intent.getBooleanExtra("isMainUser", true);
            isTransmitAudit = intent.getBooleanExtra("isTransmitAudit", false);
            isReadUser = intent.getBooleanExtra("isReadUser", false);
        }
        
        // The unit entries are added to the parallel lists even when the unit tab is hidden in
        // sign mode, so list positions keep matching the tab constants.
        if (isShowTab){
            userTab.setVisibility(View.VISIBLE);
            tabTexts.add(userTabTip);
            tabLines.add(userTabLine);
            tabTexts.add(unitTabTip);
            tabLines.add(unitTabLine);
            if (!isFromSign){
                unitTab.setVisibility(View.VISIBLE);
            }else{
                unitTab.setVisibility(View.GONE);
            }
            allTab.setVisibility(View.VISIBLE);
            tabTexts.add(allTabTip);
            tabLines.add(allTabLine);
        }else{
            tabLayout.setVisibility(View.GONE);
        }
        
        final LayoutInflater inflater = LayoutInflater.from(this);
        // The tag adapter starts from a sorted snapshot of the selection; updateSelectCount hands
        // it a fresh snapshot after each change to a non-empty selection.
        mTagAdapter = new TagAdapter<OfficeContact>(updateSelectDatas()) {
            @Override
            public View getView(FlowLayout parent, int position, OfficeContact officeContact){
                TextView textView = null;
                // Tag views are inflated from name_tag_item and given a background by contact type
                // 1, 2 or 3; other types keep the layout's own background. A null entry yields a
                // null view.
                if (officeContact == null){
                    textView = null;
                }else{
                    textView = (TextView) inflater
                            .inflate(R.layout.name_tag_item, parent, false);
                    textView.setText(officeContact.getName());
                    int type = officeContact.getType();
                    if (type == 1){
                        textView.setBackgroundResource(R.drawable.office_yellow_btn_normal);
                    }else if (type == 2){
                        textView.setBackgroundResource(R.drawable.office_green_btn_normal);
                    }else if (type == 3){
                        textView.setBackgroundResource(R.drawable.office_light_blue_btn_normal);
                    }
                }
                return textView;
            }
        };
        nameTagLayout.setAdapter(mTagAdapter);
        nameTagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, final int position, FlowLayout parent){
                // A tap does nothing when the selection is empty.
                if (!Validators.isEmpty(selectedUser)){
                    // tags are shown in sorted order, so look up the clicked contact there
                    final OfficeContact contact = updateSelectDatas().get(position);
                    if (contact != null){
                        int type = contact.getType();
                        if (type == 1){
                            view.setBackgroundResource(R.drawable.office_yellow_btn_sel);
                        }else if (type == 2){
                            view.setBackgroundResource(R.drawable.office_green_btn_sel);
                        }else if (type == 3){
                            view.setBackgroundResource(R.drawable.office_light_blue_btn_sel);
                        }
                    }
                    
                    // The tapped tag first switches to its selected drawable. The removal is
                    // posted 50 ms later so that the highlight shows before the tags are rebuilt;
                    // updateSelectCount and the list refresh then clear the tag and its checkbox.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run(){
                            selectedUser.remove(contact);
                            updateSelectCount();
                            mContactAdapter.notifyDataSetChanged(contactList);
                        }
                    }, 50);
                }
                return false;
            }
        });
        // Sets the tag-area visibility and the confirm count for the incoming selection before any
        // list has loaded.
        updateSelectCount();
        
        emptyView.setText("此组内暂无人员");
        // The empty view appears whenever contactList has no rows, for example before a request
        // returns or when a group has no members.
        contactListView.setEmptyView(emptyView);
        mContactAdapter = new ContactAdapter(contactList);
        contactListView.setAdapter(mContactAdapter);
        
        // Search results use the same adapter class, so their rows get the same checkboxes and the
        // same curTab-dependent tap targets as the main list.
        mSearchAdapter = new ContactAdapter(searchResultList);
        //设置每页加载的行数
        searchListView.setPageSize(20);
        //设置下拉刷新是否生效
        searchListView.setRefreshEnable(false);
        // Load-more passes the field pageIndex, which is the page after the last successful one;
        // the first page is requested by the search button with 0.
        searchListView.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad(){
                searchTeacher(pageIndex);
            }
        });
        searchListView.setAdapter(mSearchAdapter);
        
        if (isShowTab){
            userTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0){
                    setSelect(USER_TAB);
                }
            });
            
            unitTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0){
                    setSelect(UNIT_TAB);
                }
            });
            
            allTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0){
                    setSelect(ALL_TAB);
                }
            });
            
            // Opens the user tab. Because curTab is still -1 here, setSelect performs the full
            // build.
            setSelect(USER_TAB);
        }else{
            // Drill-down dispatch using the keys read above. Example: tapping the built-in "部门组"
            // row starts a child with curTab 0, isDept true and groupType 0, which lands in
            // requestDepts(0, school id, false). Tapping a department row in that child starts a
            // grandchild without isDept, which calls requestUsers(0) for that department's id.
            if (curTab == USER_TAB){
                boolean isDept = getIntent().getBooleanExtra("isDept", false);
                if (isDept){
                    requestDepts(groupType, getLoginedUser().getSchoolId(), false);
                }else{
                    requestUsers(groupType);
                }
            }else if (curTab == 1){
                requestListGroupItems(id, type, true);
            }else if (curTab == 2){
                // officeType 2 lists the users of department id. officeType 3 lists sub-units when
                // unitClass is 1, or departments when unitClass is 2, with isAllTab true outside
                // sign mode. Other combinations send no request and leave the list empty.
                if (officeType == 2){
                    requestUsers(0);
                }else if (officeType == 3){
                    if (unitClass == 1){
                        requestUnitList(id, unitName, false);
                    }else if (unitClass == 2){
                        requestDepts(0, id, isFromSign ? false : true);
                    }
                }
            }
        }
        
        // The confirm button starts the next screen with the selection but does not finish this
        // one. Transmit-audit takes precedence over sign mode. In sign mode, read users go to the
        // detail screen and others go to AddStepActivity, the only target that receives no
        // isMainUser or isReadUser extras.
        okBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v){
                Intent okIntent = new Intent();
                okIntent.putExtra(SELECTED_USER, selectedUser);
                if (isTransmitAudit){
                    okIntent.putExtra("isMainUser", isMainUser);
                    okIntent.putExtra("isReadUser", isReadUser);
                    okIntent.setClass(OfficeDocContactActivity.this, OfficeDocTransmitActivity.class);
                }else if (isFromSign){
                    if (isReadUser){
                        okIntent.putExtra("isMainUser", isMainUser);
                        okIntent.putExtra("isReadUser", isReadUser);
                        okIntent.setClass(OfficeDocContactActivity.this, OfficeDocDetailActivity.class);
                    }else{
                        okIntent.setClass(OfficeDocContactActivity.this, AddStepActivity.class);
                    }
                }else{
                    okIntent.putExtra("isMainUser", isMainUser);
                    okIntent.putExtra("isReadUser", isReadUser);
                    okIntent.setClass(OfficeDocContactActivity.this, OfficeDocDetailActivity.class);
                }
                startActivity(okIntent);
            }
        });
        
        // Search wiring is done last, after the adapters that clearSearch refreshes have been
        // created.
        initSearch();
    }
    
    private void initSearch(){
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                // The button serves as both cancel and search; its label, set by the focus and
                // text listeners, decides which action runs.
                if ("取消".equals(searchBtn.getText())){
                    clearSearch();
                }else{
                    searchTeacher(0);
                }
            }
        });
        
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus){
                // Gaining focus enters search mode: the select-all button and the tabs are hidden,
                // and the shade and button label depend on whether the box already holds non-blank
                // text. Losing focus leaves search mode through clearSearch.
                if (hasFocus){
                    if (Validators.isEmpty(keySearch.getText().toString().trim())){
                        LogUtils.debug(TAG, "有焦点 文字为空");
                        shadeLayer.setVisibility(View.VISIBLE);
                        searchBtn.setText("取消");
                        searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
                    }else{
                        LogUtils.debug(TAG, "有焦点 文字非空");
                        shadeLayer.setVisibility(View.GONE);
                        searchBtn.setText("搜索");
                        searchBtn.setTextColor(Color.parseColor("#4BB2FE"));
                    }
                    searchBtn.setVisibility(View.VISIBLE);
                    rightBtn.setVisibility(View.GONE);
                    if (isShowTab){
                        tabLayout.setVisibility(View.GONE);
                    }
                }else{
                    LogUtils.debug(TAG, "无焦点");
                    clearSearch();
                }
            }
        });
        
        // Tapping the shade over the list leaves search mode while the search box is focusable.
        shadeLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v){
                if (keySearch.isFocusable()){
                    LogUtils.debug(TAG, "点击阴影层");
                    clearSearch();
                }
            }
        });
        
        // onTextChanged trims the text before testing it, while afterTextChanged tests the raw
        // text. Example: typing only spaces keeps the shade visible but labels the button as
        // search. Tapping it then reaches searchTeacher, whose trimmed check shows the
        // enter-a-keyword toast instead of sending a request.
        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                LogUtils.debug(TAG, "onTextChanged");
                if (Validators.isEmpty(keySearch.getText().toString().trim())){
                    shadeLayer.setVisibility(View.VISIBLE);
                }else{
                    shadeLayer.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            
            @Override
            public void afterTextChanged(Editable s){
                LogUtils.debug(TAG, "afterTextChanged");
                searchBtn.setVisibility(View.VISIBLE);
                if (!Validators.isEmpty(s.toString())){
                    searchBtn.setText("搜索");
                    searchBtn.setTextColor(Color.parseColor("#4BB2FE"));
                }else{
                    searchBtn.setText("取消");
                    searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
                }
            }
        });
    }
    
    /**
     * Restores the browsing state. It empties and unfocuses the box, hides the keyboard, the
     * search button, the shade and the search list, shows the main list again, re-shows the tabs
     * in the root instance, and re-evaluates the select-all button that focusing had hidden. Old
     * results stay in searchResultList until the next page-0 search clears them.
     */
    private void clearSearch(){
        LogUtils.debug(TAG, "clearSearch()");
        keySearch.setText("");
        keySearch.clearFocus();
        setSoftInputStatus(keySearch, false);
        searchBtn.setText("取消");
        searchBtn.setTextColor(Color.parseColor("#9b9b9b"));
        searchBtn.setVisibility(View.GONE);
        shadeLayer.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
        mContactAdapter.notifyDataSetChanged(contactList);
        searchListView.setVisibility(View.GONE);
        if (isShowTab){
            tabLayout.setVisibility(View.VISIBLE);
        }
        updateRightBtn();
    }
    
    /**
    * @description tab切换
    * @param tabIndex 切换到的Tab索引
    */
    private void setSelect(int tabIndex){
        // Tapping the tab that is already active does nothing, so the list is not reloaded.
        if (curTab != tabIndex){
            curTab = tabIndex;
            
            for (int i = 0; i < tabTexts.size(); i++){
                if (i == tabIndex){
                    tabTexts.get(i).setTextColor(Color.parseColor("#199dff"));
                    tabLines.get(i).setVisibility(View.VISIBLE);
                }else{
                    tabTexts.get(i).setTextColor(Color.parseColor("#333333"));
                    tabLines.get(i).setVisibility(View.INVISIBLE);
                }
            }
            
            // The list is emptied before the new tab's content arrives; requestListGroup appends
            // to it and relies on this clear.
            contactList.clear();
            if (tabIndex == USER_TAB){
                // The user tab is built locally from four non-selectable rows of type 4, each with
                // a fresh id and hasNext set. When one is tapped, the adapter recognises it by
                // type 4 and maps its displayed name to DEPT_GROUP through OTHER_GROUP, so these
                // names must match the strings compared in getView.
                OfficeContact deptGroup = new OfficeContact();
                deptGroup.setId(UUIDUtils.createId());
                deptGroup.setName("部门组");
                deptGroup.setSelectEnable(false);
                deptGroup.setType(4);
                deptGroup.setHasNext(true);
                contactList.add(deptGroup);
                
                OfficeContact leaderGroup = new OfficeContact();
                leaderGroup.setId(UUIDUtils.createId());
                leaderGroup.setName("部门领导组");
                leaderGroup.setSelectEnable(false);
                leaderGroup.setType(4);
                leaderGroup.setHasNext(true);
                contactList.add(leaderGroup);
                
                OfficeContact dutyGroup = new OfficeContact();
                dutyGroup.setId(UUIDUtils.createId());
                dutyGroup.setName("职务组");
                dutyGroup.setSelectEnable(false);
                dutyGroup.setType(4);
                dutyGroup.setHasNext(true);
                contactList.add(dutyGroup);
                
                OfficeContact otherGroup = new OfficeContact();
                otherGroup.setId(UUIDUtils.createId());
                otherGroup.setName("自定义组");
                otherGroup.setSelectEnable(false);
                otherGroup.setType(4);
                otherGroup.setHasNext(true);
                contactList.add(otherGroup);
                
                mContactAdapter.notifyDataSetChanged(contactList);
            }else if (tabIndex == UNIT_TAB){
                // The unit tab asks listGroup for types "2"; ALL_TAB asks listUnits for the top
                // level with an empty id and name.
                requestListGroup("2");
            }else if (tabIndex == ALL_TAB){
                requestUnitList("", "", true);
            }
            
            // Called right away so the select-all button reflects the cleared or locally built
            // list; the request branches call it again when their data arrives.
            updateRightBtn();
        }
    }
    
    /**
     * @description 查询人员组及自定义组列表
     */
    private void requestListGroup(String types){
        // The parse flag is false only for the exact string "1,7", which requestDepts sends for
        // OTHER_GROUP; the unit tab's "2" yields true.
        final boolean isGroup = "1,7".equals(types) ? false : true;
        
        // Like the other requests in this class, the task receives three Params in order: the
        // login ticket, the endpoint URL built on the OA API domain, and the form fields. The data
        // callback turns the JSON into a list, and the success callback receives that list as the
        // result object.
        BaseHttpTask groupTask = new BaseHttpTask(this, true, true);
        groupTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result){
                List<OfficeContact> resultList = (List<OfficeContact>) result.getObject();
                // Appends rather than replaces; callers either clear contactList first or start
                // from an empty list.
                contactList.addAll(resultList);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        groupTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results result){
                // A failure shows the server message as a toast when one is present and leaves the
                // list unchanged.
                if (!Validators.isEmpty(result.getMessage())){
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, result.getMessage());
                }
            }
        });
        groupTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException{
                return JsonEntityUtils.getListGroup(jsonObject, isGroup);
            }
        });
        
        Params ticketParams = new Params(getLoginedUser().getTicket());
        Params urlParams = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listGroup");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("types", types);
        paramsMap.put("unitId", getLoginedUser().getSchoolId());
        paramsMap.put("userId", getLoginedUser().getSyncUserId());
        Params dataParams = new Params(paramsMap);
        groupTask.execute(ticketParams, urlParams, dataParams);
    }
    
    /**
     * @description 查询人员组或列表组中成员
     */
    private void requestListGroupItems(String groupId, int type, final boolean isUnit){
        // Members of one group: type and groupId are sent as form fields, and isUnit only affects
        // parsing. curTab 1 drill-downs pass true, and OTHER_GROUP through requestUsers passes
        // false.
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result){
                // Replaces the rows instead of appending.
                contactList.clear();
                List<OfficeContact> resultList = (List<OfficeContact>) result.getObject();
                contactList.addAll(resultList);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results result){
                if (!Validators.isEmpty(result.getMessage())){
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, result.getMessage());
                }
            }
        });
        baseHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException{
                return JsonEntityUtils.getListGroupItems(jsonObject, isUnit);
            }
        });
        
        Params ticketParams = new Params(getLoginedUser().getTicket());
        Params urlParams = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listGroupItems");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("type", String.valueOf(type));
        paramsMap.put("groupId", groupId);
        Params dataParams = new Params(paramsMap);
        baseHttpTask.execute(ticketParams, urlParams, dataParams);
    }
    
    /**
    * @description 部门组|部门领导组|职务组
    * @param isAllTab true:所有组织tab下的部门、科室
    */
    private void requestDepts(final int groupType, final String unitId, final boolean isAllTab){
        // OTHER_GROUP lists custom groups through listGroup instead of a department endpoint, and
        // unitId is not used on that path.
        if (groupType == OTHER_GROUP){
            requestListGroup("1,7");
        }else{
            String url = "";
            // Department and leader groups share listDept and differ only in how getDepts parses
            // them using groupType; DUTY_GROUP reads listUnitDuty. An unmatched groupType leaves
            // url empty, so no request is sent.
            if (groupType == DEPT_GROUP || groupType == DEPT_LEADER_GROUP){
                url = getLoginedUser().getOaApiDomain() + "/openapi/listDept";
            }else if (groupType == DUTY_GROUP){
                url = getLoginedUser().getOaApiDomain() + "/openapi/listUnitDuty";
            }
            
            if (!Validators.isEmpty(url)){
                BaseHttpTask deptTask = new BaseHttpTask(this, true, true);
                deptTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    
                    @Override
                    public void successCallback(Results result){
                        contactList.clear();
                        List<OfficeContact> resultList = (List<OfficeContact>) result.getObject();
                        contactList.addAll(resultList);
                        mContactAdapter.notifyDataSetChanged(contactList);
                        updateRightBtn();
                    }
                });
                deptTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    
                    @Override
                    public void failCallback(Results result){
                        if (!Validators.isEmpty(result.getMessage())){
                            ToastUtils.displayTextShort(OfficeDocContactActivity.this, result.getMessage());
                        }
                    }
                });
                deptTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    
                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException{
                        return JsonEntityUtils.getDepts(jsonObject, groupType, isAllTab);
                    }
                });
                
                Params ticketParams = new Params(getLoginedUser().getTicket());
                Params urlParams = new Params(url);
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("unitId", unitId);
                Params dataParams = new Params(paramsMap);
                deptTask.execute(ticketParams, urlParams, dataParams);
            }
        }
    }
    
    /**
    * @description 部门组|部门领导组|职务组下成员列表
    */
    private void requestUsers(int groupType){
        // Members of one entry. OTHER_GROUP reads the group's items; otherwise the request goes to
        // department users (groupType 0 or 1) or duty users (2), and any other value sends
        // nothing.
        if (groupType == OTHER_GROUP){
            requestListGroupItems(id, type, false);
        }else{
            String url = "";
            if (groupType == 0 || groupType == 1){
                url = getLoginedUser().getOaApiDomain() + "/openapi/listDeptUser";
            }else if (groupType == 2){
                url = getLoginedUser().getOaApiDomain() + "/openapi/listDutyUser";
            }
            
            if (!Validators.isEmpty(url)){
                BaseHttpTask userTask = new BaseHttpTask(this, true, true);
                userTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    
                    @Override
                    public void successCallback(Results result){
                        contactList.clear();
                        List<OfficeContact> resultList = (List<OfficeContact>) result.getObject();
                        contactList.addAll(resultList);
                        mContactAdapter.notifyDataSetChanged(contactList);
                        updateRightBtn();
                    }
                });
                userTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    
                    @Override
                    public void failCallback(Results result){
                        if (!Validators.isEmpty(result.getMessage())){
                            ToastUtils.displayTextShort(OfficeDocContactActivity.this, result.getMessage());
                        }
                    }
                });
                userTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    
                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException{
                        return JsonEntityUtils.getUsersList(jsonObject);
                    }
                });
                
                Params ticketParams = new Params(getLoginedUser().getTicket());
                Params urlParams = new Params(url);
                HashMap<String, String> paramsMap = new HashMap<String, String>();
                // Form fields per branch: groupType 0 sends deptId, 1 sends deptId plus leader=1,
                // and 2 sends id as dutyCode together with the school id as unitId. The else
                // branch only sees 2, because the URL check above filters out other values.
                if (groupType == 0){
                    paramsMap.put("deptId", id);
                }else if (groupType == 1){
                    paramsMap.put("deptId", id);
                    paramsMap.put("leader", "1");
                }else{
                    paramsMap.put("dutyCode", id);
                    paramsMap.put("unitId", getLoginedUser().getSchoolId());
                }
                Params dataParams = new Params(paramsMap);
                userTask.execute(ticketParams, urlParams, dataParams);
            }
        }
    }
    
    /**
    * @description 在所有部门中查询老师
    */
    private void searchTeacher(final int pageIndex){
        // The keyword is trimmed; blank input shows a toast and sends nothing.
        String keyWords = keySearch.getText().toString().trim();
        if (Validators.isEmpty(keyWords)){
            ToastUtils.displayTextShort(this, "请输入关键字");
        }else{
            setSoftInputStatus(keySearch, false);
            
            BaseHttpTask searchTask = new BaseHttpTask(this, true, true);
            searchTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results result){
                    // Page 0 replaces earlier results and later pages append. Each success hides
                    // the main list and its empty view and shows the search list.
                    if (pageIndex == 0){
                        searchResultList.clear();
                    }
                    List<OfficeContact> resultList = (List<OfficeContact>) result.getObject();
                    searchResultList.addAll(resultList);
                    
                    contactListView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                    searchListView.setVisibility(View.VISIBLE);
                    searchListView.onLoadComplete();
                    // The list view is told this page's size and whether it is a first page.
                    if (pageIndex == 0){
                        searchListView.setIncrementResultSize(resultList.size(), true);
                    }else{
                        searchListView.setIncrementResultSize(resultList.size(), false);
                    }
                    mSearchAdapter.notifyDataSetChanged(searchResultList);
                    
                    // The parameter is the page just fetched, while the field it shadows holds the
                    // next page. Example: a search sends 0, and success sets the field to 1 and
                    // scrolls to the top; load-more then sends 1, and success makes the field 2.
                    if (pageIndex == 0){
                        OfficeDocContactActivity.this.pageIndex = 1;
                        searchListView.setSelection(0);
                    }else{
                        OfficeDocContactActivity.this.pageIndex++;
                    }
                }
            });
            searchTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                @Override
                public void failCallback(Results result){
                    if (!Validators.isEmpty(result.getMessage())){
                        ToastUtils.displayTextShort(OfficeDocContactActivity.this, result.getMessage());
                    }
                }
            });
            searchTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException{
                    return JsonEntityUtils.getSearchTeacher(jsonObject);
                }
            });
            
            Params ticketParams = new Params(getLoginedUser().getTicket());
            Params urlParams = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listTeacher");
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            // pageIndex is the page number sent to the server, and realName carries the keyword.
            paramsMap.put("pageIndex", String.valueOf(pageIndex));
            paramsMap.put("realName", keyWords);
            Params dataParams = new Params(paramsMap);
            searchTask.execute(ticketParams, urlParams, dataParams);
        }
    }
    
    /**
    * @description 所有组织tab中机构列表
    * @param unitId 在点击列表项中所加载其子列表时传递参数；否则传递""
    * @param unitName 在点击列表项中所加载其子列表时传递参数；否则传递""
    * @param isTop true:所有组织tab的顶层列表；false:请求失败时展示成唯一项
    */
    private void requestUnitList(final String unitId, final String unitName, final boolean isTop){
        // Sub-units of unitId from listUnits. Parsing also receives the unit's id and name, the
        // top-level flag and isFromSign.
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result){
                List<OfficeContact> resultList = (List<OfficeContact>) result.getObject();
                contactList.clear();
                contactList.addAll(resultList);
                mContactAdapter.notifyDataSetChanged(contactList);
                updateRightBtn();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results result){
                if (!Validators.isEmpty(result.getMessage())){
                    ToastUtils.displayTextShort(OfficeDocContactActivity.this, result.getMessage());
                }
                
                // Below the top level, a failed request still leaves one row to continue from: a
                // non-selectable row with the unit's id, the unit's name plus a suffix, and
                // hasNext set. In ALL_TAB its id equals this instance's id, so tapping it opens a
                // child with unitClass 2 and officeType 3, which loads that unit's departments.
                if (!isTop){
                    contactList.clear();
                    OfficeContact contact = new OfficeContact();
                    contact.setId(unitId);
                    contact.setName(unitName + "的所有部门");
                    contact.setHasNext(true);
                    contact.setSelectEnable(false);
                    contactList.add(contact);
                    mContactAdapter.notifyDataSetChanged(contactList);
                    updateRightBtn();
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException{
                return JsonEntityUtils.getUnitList(jsonObject, unitId, unitName, isTop, isFromSign);
            }
        });
        
        Params ticketParams = new Params(getLoginedUser().getTicket());
        Params urlParams = new Params(getLoginedUser().getOaApiDomain() + "/openapi/listUnits");
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("unitId", unitId);
        Params dataParams = new Params(paramsMap);
        task.execute(ticketParams, urlParams, dataParams);
    }
    
    /**
     * Keeps the divider, the tag area and the confirm count in line with selectedUser. With an
     * empty selection the tags are hidden and the tag adapter is not refreshed; otherwise it
     * receives a fresh sorted snapshot. Example: three chosen contacts show "确定(3)".
     */
    private void updateSelectCount(){
        if (Validators.isEmpty(selectedUser)){
            line.setVisibility(View.GONE);
            nameTagScrollView.setVisibility(View.GONE);
            nameTagLayout.setVisibility(View.GONE);
            okBtn.setText("确定(0)");
        }else{
            line.setVisibility(View.VISIBLE);
            nameTagScrollView.setVisibility(View.VISIBLE);
            nameTagLayout.setVisibility(View.VISIBLE);
            okBtn.setText("确定(" + selectedUser.size() + ")");
            mTagAdapter.notifyDataChanged(updateSelectDatas());
        }
    }
    
    /**
     * Builds a new list for the tags: type 3 contacts first, then type 2, then type 1, each group
     * kept in selection order. Contacts of other types are left out, so the number of tags can be
     * lower than the selection count.
     */
    private List<OfficeContact> updateSelectDatas(){
        List<OfficeContact> datas = new ArrayList<OfficeContact>();
        if (!Validators.isEmpty(selectedUser)){
            List<OfficeContact> unitList = new ArrayList<OfficeContact>();
            List<OfficeContact> deptList = new ArrayList<OfficeContact>();
            List<OfficeContact> userList = new ArrayList<OfficeContact>();
            for (OfficeContact contact : selectedUser){
                int type = contact.getType();
                if (type == 3){
                    unitList.add(contact);
                }else if (type == 2){
                    deptList.add(contact);
                }else if (type == 1){
                    userList.add(contact);
                }
            }
            
            if (!Validators.isEmpty(unitList)){
                datas.addAll(unitList);
            }
            if (!Validators.isEmpty(deptList)){
                datas.addAll(deptList);
            }
            if (!Validators.isEmpty(userList)){
                datas.addAll(userList);
            }
        }
        return datas;
    }
    
    /**
     * @description 更新右上角全部按钮显示状态
     */
    private void updateRightBtn(){
        // The select-all button is shown only when the current list holds at least one selectable
        // row; an empty list or a list of group rows hides it.
        if (!Validators.isEmpty(contactList)){
            boolean isShow = false;
            for (OfficeContact contact : contactList){
                if (contact.isSelectEnable()){
                    isShow = true;
                    break;
                }
            }
            
            if (isShow){
                rightBtn.setVisibility(View.VISIBLE);
            }else{
                rightBtn.setVisibility(View.GONE);
            }
        }else{
            rightBtn.setVisibility(View.GONE);
        }
    }
    
    /**
     * List adapter for both the main list and the search list. It reads the activity's
     * selectedUser, curTab, id, groupType and flags, so row state and tap targets depend on the
     * instance that shows the rows.
     */
    private class ContactAdapter extends BaseAdapter{
        private ArrayList<OfficeContact> contactList;
        
        public ContactAdapter(ArrayList<OfficeContact> contactList){
            this.contactList = contactList;
        }
        
        /**
         * Swaps the backing list and redraws. Callers pass the same list the adapter already
         * holds, so in practice this acts as a refresh.
         */
        public void notifyDataSetChanged(ArrayList<OfficeContact> contactList){
            this.contactList = contactList;
            super.notifyDataSetChanged();
        }
        
        @Override
        public int getCount(){
            // A null or empty list shows no rows.
            return Validators.isEmpty(contactList) ? 0 : contactList.size();
        }
        
        @Override
        public Object getItem(int position){
            return contactList.get(position);
        }
        
        @Override
        public long getItemId(int position){
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            ViewHolder holder;
            // Row views are reused, and the holder caches their child views so reused rows skip
            // the lookups. Row properties are reassigned below because a reused row still carries
            // the previous row's state.
            if (convertView == null){
                convertView = LayoutInflater.from(OfficeDocContactActivity.this).inflate(R.layout.office_contact_item,
                        null);
                holder = new ViewHolder();
                holder.contactItem = (RelativeLayout) convertView.findViewById(R.id.contactItem);
                holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.selectLayout);
                holder.selectBox = (CheckBox) convertView.findViewById(R.id.select_checkbox);
                holder.userIcon = (ImageView) convertView.findViewById(R.id.userIcon);
                holder.nameArea = (LinearLayout) convertView.findViewById(R.id.nameArea);
                holder.nameTitle = (TextView) convertView.findViewById(R.id.nameTitle);
                holder.unitName = (TextView) convertView.findViewById(R.id.unitName);
                holder.deptName = (TextView) convertView.findViewById(R.id.deptName);
                holder.rightArrow = (ImageView) convertView.findViewById(R.id.rightArrow);
                holder.bottomLine = convertView.findViewById(R.id.bottomLine);
                
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            
            // A null entry collapses the row instead of binding it.
            final OfficeContact officeContact = contactList.get(position);
            if (officeContact != null){
                convertView.setVisibility(View.VISIBLE);
                final boolean selectEnable = officeContact.isSelectEnable();
                // Tapping the checkbox area (and the whole row, for some rows) flips the box and
                // adds or removes the contact. Only the tags and the count are refreshed; the box
                // itself is set directly, so the list is not redrawn.
                final ViewHolder selectHolder = holder;
                
                //监听器
                OnClickListener selectListener = new OnClickListener() {
                    @Override
                    public void onClick(View v){
                        CheckBox checkBox = selectHolder.selectBox;
                        LogUtils.debug(TAG, "isChecked--" + checkBox.isChecked());
                        if (checkBox.isChecked()){
                            checkBox.setChecked(false);
                            selectedUser.remove(officeContact);
                        }else{
                            checkBox.setChecked(true);
                            selectedUser.add(officeContact);
                        }
                        updateSelectCount();
                    }
                };
                
                //选择框
                if (selectEnable){
                    holder.selectLayout.setVisibility(View.VISIBLE);
                    
                    // indexOf depends on OfficeContact's equality. The added type comparison means
                    // a selected entry checks this box only when its type also matches the row's
                    // type.
                    int index = selectedUser.indexOf(officeContact);
                    if (index != -1 && selectedUser.get(index).getType() == officeContact.getType()){
                        holder.selectBox.setChecked(true);
                    }else{
                        holder.selectBox.setChecked(false);
                    }
                    holder.selectLayout.setOnClickListener(selectListener);
                }else{
                    holder.selectLayout.setVisibility(View.GONE);
                }
                
                //右侧箭头
                if (officeContact.isHasNext()){
                    holder.rightArrow.setVisibility(View.VISIBLE);
                }else{
                    holder.rightArrow.setVisibility(View.GONE);
                }
                
                // Type 1 rows show an avatar, from its URL or the default drawable, and toggle
                // selection on a row tap when selectable. Other types hide the avatar and,
                // depending on curTab, open a deeper level instead.
                final int type = officeContact.getType();
                if (type == 1){
                    holder.userIcon.setVisibility(View.VISIBLE);
                    
                    //头像
                    String iconUrl = officeContact.getIcon();
                    if (Validators.isEmpty(iconUrl)){
                        holder.userIcon.setImageResource(R.drawable.avatar_default_80);
                    }else{
                        BitmapUtils.loadImg4Url(OfficeDocContactActivity.this, holder.userIcon, iconUrl,
                            ImageEnums.AVATAR_SMALL);
                    }
                    
                    if (selectEnable){
                        holder.contactItem.setOnClickListener(selectListener);
                    }else{
                        holder.contactItem.setOnClickListener(null);
                    }
                }else{
                    holder.userIcon.setVisibility(View.GONE);
                    
                    // In the user tab, type 4 rows are the four built-in groups and open a child
                    // with isDept true and a groupType derived from the row's name. Other rows
                    // open a child that lists their members.
                    if (curTab == 0){
                        if (type == 4){
                            holder.contactItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v){
                                    Intent intent = new Intent(OfficeDocContactActivity.this,
                                            OfficeDocContactActivity.class);
                                    intent.putExtra("isShowTab", false);
                                    intent.putExtra("curTab", 0);
                                    intent.putExtra("title", officeContact.getName());
                                    intent.putExtra("isDept", true);
                                    intent.putExtra("isFromSign", isFromSign);
                                    intent.putExtra("isMainUser", isMainUser);
                                    intent.putExtra("isTransmitAudit", isTransmitAudit);
                                    intent.putExtra("isReadUser", isReadUser);
                                    intent.putExtra(SELECTED_USER, selectedUser);
                                    
                                    // These names must match those set in setSelect; an unmatched
                                    // name leaves the groupType extra absent, and the child then
                                    // reads 0.
                                    if ("部门组".equals(officeContact.getName())){
                                        intent.putExtra("groupType", DEPT_GROUP);
                                    }else if ("部门领导组".equals(officeContact.getName())){
                                        intent.putExtra("groupType", DEPT_LEADER_GROUP);
                                    }else if ("职务组".equals(officeContact.getName())){
                                        intent.putExtra("groupType", DUTY_GROUP);
                                    }else if ("自定义组".equals(officeContact.getName())){
                                        intent.putExtra("groupType", OTHER_GROUP);
                                    }
                                    startActivityForResult(intent, REQUEST_NEXT);
                                }
                            });
                        }else{
                            holder.contactItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v){
                                    Intent intent = new Intent(OfficeDocContactActivity.this,
                                            OfficeDocContactActivity.class);
                                    intent.putExtra("isShowTab", false);
                                    intent.putExtra("curTab", 0);
                                    intent.putExtra("title", officeContact.getName());
                                    intent.putExtra("id", officeContact.getId());
                                    // groupType comes from this instance's field, so the
                                    // grandchild uses the same endpoint family its parent was
                                    // opened for, while type carries the row's own group type.
                                    intent.putExtra("groupType", groupType);
                                    intent.putExtra("type", officeContact.getGroupType());
                                    intent.putExtra("isFromSign", isFromSign);
                                    intent.putExtra("isMainUser", isMainUser);
                                    intent.putExtra("isTransmitAudit", isTransmitAudit);
                                    intent.putExtra("isReadUser", isReadUser);
                                    intent.putExtra(SELECTED_USER, selectedUser);
                                    startActivityForResult(intent, REQUEST_NEXT);
                                }
                            });
                        }
                    }else if (curTab == 1){
                        // In the unit tab, type 4 rows open a child with curTab 1 that loads group
                        // items by the row's id and group type; other rows toggle selection when
                        // selectable.
                        if (type == 4){
                            holder.contactItem.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v){
                                    Intent intent = new Intent(OfficeDocContactActivity.this,
                                            OfficeDocContactActivity.class);
                                    intent.putExtra("isShowTab", false);
                                    intent.putExtra("curTab", 1);
                                    intent.putExtra("title", officeContact.getName());
                                    intent.putExtra("type", officeContact.getGroupType());
                                    intent.putExtra("id", officeContact.getId());
                                    intent.putExtra("isFromSign", isFromSign);
                                    intent.putExtra("isMainUser", isMainUser);
                                    intent.putExtra("isTransmitAudit", isTransmitAudit);
                                    intent.putExtra("isReadUser", isReadUser);
                                    intent.putExtra(SELECTED_USER, selectedUser);
                                    startActivityForResult(intent, REQUEST_NEXT);
                                }
                            });
                        }else{
                            if (selectEnable){
                                holder.contactItem.setOnClickListener(selectListener);
                            }else{
                                holder.contactItem.setOnClickListener(null);
                            }
                        }
                    }else if (curTab == 2){
                        // In ALL_TAB, the row carrying this instance's own id has its checkbox
                        // made invisible outside sign mode. Tapping that row opens this unit's
                        // departments; other rows pass their own unit class, and their type as
                        // officeType.
                        if (!isFromSign && officeContact.getId().equals(id)){
                            holder.selectLayout.setVisibility(View.INVISIBLE);
                        }
                        holder.contactItem.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v){
                                Intent intent = new Intent(OfficeDocContactActivity.this,
                                        OfficeDocContactActivity.class);
                                intent.putExtra("isShowTab", false);
                                intent.putExtra("curTab", 2);
                                intent.putExtra("title", officeContact.getName());
                                intent.putExtra("id", officeContact.getId());
                                if (officeContact.getId().equals(id)){
                                    intent.putExtra("unitClass", 2);
                                    intent.putExtra("officeType", 3);
                                }else{
                                    intent.putExtra("unitName", officeContact.getName());
                                    intent.putExtra("unitClass", officeContact.getUnitClass());
                                    intent.putExtra("officeType", type);
                                }
                                intent.putExtra("isFromSign", isFromSign);
                                intent.putExtra("isMainUser", isMainUser);
                                intent.putExtra("isTransmitAudit", isTransmitAudit);
                                intent.putExtra("isReadUser", isReadUser);
                                intent.putExtra(SELECTED_USER, selectedUser);
                                startActivityForResult(intent, REQUEST_NEXT);
                            }
                        });
                    }
                }
                
                // The name area gets no left padding when a checkbox precedes the name without an
                // avatar, or for the own-id row in ALL_TAB outside sign mode; otherwise it gets 10
                // dp converted to pixels.
                if ((selectEnable && holder.userIcon.getVisibility() == View.GONE)
                        || (!isFromSign && officeContact.getId().equals(id) && curTab == 2)){
                    holder.nameArea.setPadding(0, 0, 0, 0);
                }else{
                    holder.nameArea.setPadding((int) DisplayUtils.getPxByDp(OfficeDocContactActivity.this, 10), 0, 0, 0);
                }
                
                //第一行
                if (Validators.isEmpty(officeContact.getUnit())){
                    // The unit, department and name lines each collapse when their text is empty,
                    // so a row shows up to three lines.
                    holder.unitName.setVisibility(View.GONE);
                }else{
                    holder.unitName.setVisibility(View.VISIBLE);
                    holder.unitName.setText(officeContact.getUnit());
                }
                //第二行
                if (Validators.isEmpty(officeContact.getDept())){
                    holder.deptName.setVisibility(View.GONE);
                }else{
                    holder.deptName.setVisibility(View.VISIBLE);
                    holder.deptName.setText(officeContact.getDept());
                }
                //第三行
                if (Validators.isEmpty(officeContact.getName())){
                    holder.nameTitle.setVisibility(View.GONE);
                }else{
                    holder.nameTitle.setVisibility(View.VISIBLE);
                    holder.nameTitle.setText(officeContact.getName());
                }
            }else{
                convertView.setVisibility(View.GONE);
            }
            
            return convertView;
        }
    }
    
    /**
     * Cached child views of one office_contact_item row, stored as the row view's tag.
     */
    private class ViewHolder{
        RelativeLayout contactItem;
        RelativeLayout selectLayout;
        CheckBox selectBox;
        ImageView userIcon;
        LinearLayout nameArea;
        TextView nameTitle;
        TextView unitName;
        TextView deptName;
        ImageView rightArrow;
        View bottomLine;
    }
}
