/*
 * Lets the user pick notice receivers from a department address book and hands the choice back by
 * broadcast. onCreate reads the preset and already-selected users from the intent and builds
 * selectedIds from selectedUserList. Then initWedgits loads the rows and builds the adapter,
 * initSearch wires the search box, and initNotice toggles the empty-contacts hint. The adapter
 * reports each tick through a callback that adds or removes a name chip in the receiver strip, and
 * tapping a chip undoes the tick. selectedIds, selectedUserList and photoMap form the shared
 * selection state that the adapter callback, the chip clicks, resultRefush and onActivityResult
 * keep in step. The confirm button broadcasts the chosen users and closes the screen, and an
 * incoming "unit.select.user" broadcast also closes it.
 */
package com.selmelia.jalvilio.android.activity.schoolNotice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookClassActivity;
import com.selmelia.jalvilio.android.activity.AddressChooseActivity;
import com.selmelia.jalvilio.android.activity.Classes;
import com.selmelia.jalvilio.android.activity.SchoolLower;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.FriendDaoAdapter;
import com.selmelia.jalvilio.android.entity.ActivityClazzMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.FriendModel;
import com.selmelia.jalvilio.android.util.AddressBookUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PingYinUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.LetterSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Several fields used here (initUser, selectedUserList, msgGroupId, msgId, circleId,
 * inCircleIdList, isCircleAdd, isForwordSingle and the DAO adapters) are not declared in this
 * class and come from AddressChooseActivity.
 */
public class DeptAddressBookActivity extends AddressChooseActivity {
    private static final String TAG = DeptAddressBookActivity.class.getSimpleName();

    /**
     * Intent extra with one user id. When no group id is passed, onCreate appends it to initUser,
     * creating that list if the caller sent none.
     */
    public static final String PARAM_SELECTED_ID = "param_selected_id";

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * Bound to the addGroupBtn view but hidden in onCreate. The visible confirm button is the
     * field named addGroupBtn, which is bound to entryBtn.
     */
    @InjectView(R.id.addGroupBtn)
    private Button addGroupBtn1;
    @InjectView(R.id.entryBtn)
    private Button addGroupBtn;
    @InjectView(R.id.title)
    private TextView frameHead;

    /**
     * This scroll view and photoLinearLayout below hold the chips for the selected names. The
     * hscrollView1 and photoLinearLayout1 pair is hidden in onCreate.
     */
    @InjectView(R.id.receiverHscrollView)
    private HorizontalScrollView hscrollView;
    @InjectView(R.id.receiverLayout)
    private LinearLayout photoLinearLayout;
    @InjectView(R.id.photoLinearLayout)
    private LinearLayout photoLinearLayout1;
    @InjectView(R.id.hscrollView)
    private HorizontalScrollView hscrollView1;

    private int dp10;

    /**
     * Gives the friend user ids of the logged-in user; initNotice and loadFriendData both read
     * from it.
     */
    private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();

    @InjectView(R.id.contactListView)
    private ListView contactListView;

    @InjectView(R.id.divierLine)
    private View divierLine;

    @InjectView(R.id.noticTx)
    private TextView noticTx;

    @InjectView(R.id.nameLayout)
    private RelativeLayout nameLayout;

    /**
     * Created only by loadFriendData when friends exist, so every use checks it for null first.
     */
    private LetterSearchBar letterSearchBar;

    @InjectView(R.id.clearSearch)
    private TextView clearSearch;

    @InjectView(R.id.contacts)
    private RelativeLayout contacts;

    /**
     * Created while the activity is constructed, so it is tied to the main looper and its posted
     * runnables may touch views.
     */
    private final Handler handler = new Handler();

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    @InjectView(R.id.letterShow)
    private TextView letterShow;
    @InjectView(R.id.no_msg_result)
    private LinearLayout noMsgResult;

    @InjectView(R.id.no_msg_result_linkman)
    private RelativeLayout no_msg_result_linkman;

    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    @InjectView(R.id.listViewArea)
    private RelativeLayout listViewArea;

    /**
     * Full, unfiltered row list. It is put back into the adapter whenever the search text becomes
     * empty or is cleared.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();

    /**
     * Sorted friend rows that doFriendSearch matches against. It stays empty unless loadFriendData
     * fills it.
     */
    private List<BaseMenuDto> friendMenuDtoList = new ArrayList<BaseMenuDto>();

    /**
     * Ids of the current picks, kept alongside selectedUserList. Both go to the adapter and are
     * replaced wholesale when a child screen returns a selection.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();

    /**
     * Request codes that onActivityResult compares to accept a selection returned from a class or
     * school member screen.
     */
    public static final int CLASS_MEMBER_CODE = 2541;

    public static final int SCHOOL_MEMBER_CODE = 2542;

    private DeptAddressContactAdapter addressContactAdapter;

    /**
     * Maps a section header name to its row index in baseMenuDtoList, so the letter bar can scroll
     * the list to that section.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    /**
     * Maps a user id to its chip view in the receiver strip. resultRefush uses it to avoid
     * duplicate chips, and the adapter callback uses it to find the chip to remove.
     */
    private HashMap<String, View> photoMap = new HashMap<String, View>();

    /**
     * Set to true once a child screen returns a selection with RESULT_OK.
     */
    private boolean isResultOk = false;

    /**
     * Intent extras for circle-add mode: the circle id, the ids already in the circle, and the
     * flag that turns the mode on.
     */
    public static final String CIRCLE_ID = "circleId";
    public static final String IN_CIRCLE_MEMBER_IDS = "in_circle_member_ids";
    public static final String IS_CIRCLE_ADD = "is_circle_add";

    /**
     * Closes this screen when "unit.select.user" arrives. It is registered in onCreate and
     * unregistered in onDestroy so the receiver does not outlive the activity.
     */
    private BroadcastReceiver userOkReceiver ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_member);
        searchLayout.setVisibility(View.GONE);
        shadeLayer.setVisibility(View.GONE);
        divierLine.setVisibility(View.GONE);
        noticTx.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.VISIBLE);
        photoLinearLayout1.setVisibility(View.GONE);
        hscrollView1.setVisibility(View.GONE);
        addGroupBtn1.setVisibility(View.GONE);
        contacts.setBackgroundColor(Color.parseColor("#efefef"));


        // Must be read before the initUser branch below, which replaces sendUserList with the
        // circle members in circle-add mode.
        isCircleAdd = getIntent().getBooleanExtra(IS_CIRCLE_ADD, false);
        userOkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();

            }
        };
        // Lets another screen end this one by broadcast once the selection flow finishes
        // elsewhere.
        registerReceiver(userOkReceiver, new IntentFilter("unit.select.user"));
        initUser = getIntent().getStringArrayListExtra("sendUserList");
        if(isCircleAdd){//圈子添加成员
            circleId   = getIntent().getStringExtra(CIRCLE_ID);
            inCircleIdList = getIntent().getStringArrayListExtra(IN_CIRCLE_MEMBER_IDS);
            // In circle-add mode the current circle members become the preset users, whatever
            // sendUserList held.
            initUser = inCircleIdList;
        }
        dp10  = (int)DisplayUtils.getPxByDp(this, 10);
        msgGroupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra(ForwordActivity.PARAM_MSGID);
        isForwordSingle = getIntent().getBooleanExtra(ForwordActivity.FORWORD_SINGLE, false);
        selectedUserList=(ArrayList<EtohUser>)getIntent().getSerializableExtra("selectedUserList");
        // Without a group id, the preset set is sendUserList (or the circle members) plus an
        // optional single id. With a group id, it is the group's member ids from the database.
        if (Validators.isEmpty(msgGroupId)) {
            String friendId = getIntent().getStringExtra(PARAM_SELECTED_ID);
            if (!Validators.isEmpty(friendId)) {
                if (initUser == null) {
                    initUser = new ArrayList<String>();
                }
                initUser.add(friendId);
            }
        } else {
            initUser = msgGroupMemberDaoAdapter
                    .getMemberUserIds(msgGroupId);
            // Example: a group with 6 members whose caller passed 4 selected users. The sizes
            // differ, so selectedUserList is rebuilt from the 6 member ids. A null
            // selectedUserList skips the rebuild.
            if (selectedUserList != null && initUser.size() != selectedUserList.size()) {
                List<EtohUser> list = etohUserDaoAdapter
                        .getEtohUserLists(initUser.toArray(new String[0]));
                selectedUserList = new ArrayList<EtohUser>(list);
            }
        }
        // selectedIds must mirror selectedUserList before the adapter is built. A null list
        // becomes empty so later loops and size checks do not fail.
        if (selectedUserList != null) {
            for (EtohUser user : selectedUserList) {
                selectedIds.add(user.getUserId());
            }
        } else {
            selectedUserList = new ArrayList<EtohUser>();
        }
        // Order matters: initWedgits builds addressContactAdapter through loadData, and the search
        // listeners and clearSearch rely on it existing.
        initWedgits();
        initSearch();
        initNotice();
    }

    /**
     * 方法描述：初始化基本控件
     */
    private void initWedgits() {
        // Sets the title and the confirm button, and ends by loading the rows and building the
        // adapter.
        frameHead.setText("接收人");
        addGroupBtn.setVisibility(View.VISIBLE);
        addGroupBtn.setEnabled(true);
        addGroupBtn.setText("确定");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        hscrollView.setSmoothScrollingEnabled(true);

        // The chip strip starts empty. resultRefush later adds one chip per selected user.
        photoLinearLayout.removeAllViews();

        addGroupBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The broadcast carries the selected users plus the DEPT notice type and owner
                // type "2". An empty selection only shows a toast and keeps the screen open.
                if(selectedUserList.size() > 0) {
                    Intent intent = new Intent("school.select.user");
                    intent.putExtra("selectUserList",selectedUserList);
                    intent.putExtra("noticeObjectType", "" + NoticeAuthEnum.DEPT.getValue());
                    intent.putExtra("ownerTypes", "2");
                    // Limits delivery to receivers inside this app's own package.
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                } else {
                    ToastUtils.displayTextShort(DeptAddressBookActivity.this, "请选择接收人！");
                }
            }
        });
        loadData();
    }

    /**
     * 方法描述：搜索框初始化
     */
    private void initSearch() {
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSearch();
            }
        });

        // With focus and empty text the letter bar shows. With text it hides, because search
        // results are not in letter order. Losing focus clears the search entirely.
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        if (letterSearchBar != null) letterSearchBar.setVisibility(View.VISIBLE);
                        shadeLayer.setVisibility(View.GONE);
                    } else {
                        shadeLayer.setVisibility(View.GONE);
                        if (letterSearchBar != null)
                            letterSearchBar.setVisibility(View.GONE);
                    }
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    clearSearch();
                }
            }
        });

        shadeLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the shade layer cancels the search whenever the search box can take
                // focus.
                if (keySearch.isFocusable()) {
                    clearSearch();
                }
            }
        });

        // Recomputes the list on every text change, so each keystroke runs the school, class and
        // friend searches again.
        keySearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count) {
                keySearch.setBackgroundResource(R.drawable.search_back_new);
                // Empty or whitespace-only text restores the full list and the letter bar instead
                // of searching.
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.GONE);
                    if (letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.VISIBLE);
                    }
                    if (addressContactAdapter != null) {
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                        contactListView.setVisibility(View.VISIBLE);
                        addressContactAdapter.notifyDataSetChanged(baseMenuDtoList);
                    }
                } else {
                    shadeLayer.setVisibility(View.GONE);// 进行搜索
                    if (letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.GONE);
                    }
                    // The school and class searches fill both lists. The noDataList rows go to the
                    // front, then matching friends follow under a "好友" header. Example: two school
                    // hits, one noDataList row and one friend give [noData row, school, school, 好友
                    // header, friend].
                    List<BaseMenuDto> allResult = new ArrayList<BaseMenuDto>();
                    List<BaseMenuDto> noDataList = new ArrayList<BaseMenuDto>();
                    AddressBookUtils.doSchoolSearch(allResult, noDataList, words.toString(), true, getNoticeDB(), getLoginedUser());
                    AddressBookUtils.doClassSearch(allResult, noDataList, words.toString(), true, getNoticeDB(), getLoginedUser());
                    if (noDataList.size() > 0) {
                        allResult.addAll(0, noDataList);
                    }
                    List<BaseMenuDto> friendResult = doFriendSearch(words.toString());
                    if (friendResult.size() > 0) {
                        allResult.add(new SplitMenuDto("好友"));
                        allResult.addAll(friendResult);
                    }
                    if (allResult.size() > 0) {
                        contactListView.setVisibility(View.VISIBLE);
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                        // The text is checked again so the adapter is not switched to search mode
                        // when only whitespace is left.
                        if (!Validators.isEmpty(keySearch.getText().toString().trim())) {
                            addressContactAdapter.notifyDataSetChanged(allResult, true, words.toString());
                        }
                    } else {
                        // With no match, the no-result view shows while the separate no-contacts
                        // hint stays hidden.
                        noMsgResult.setVisibility(View.VISIBLE);
                        no_msg_result_linkman.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                        contactListView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Case-insensitive substring match of the search term against each friend's display name. Rows
     * that are not SelectionMenuDto, such as headers, are skipped. Example: "li" matches "Li
     * Ming". The result is empty when there are no friend rows or the box holds only whitespace.
     */
    private List<BaseMenuDto> doFriendSearch(String words) {
        List<BaseMenuDto> friendSearchDtoList = new ArrayList<BaseMenuDto>();
        if (!Validators.isEmpty(friendMenuDtoList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
            for (Iterator<BaseMenuDto> iterator = friendMenuDtoList.iterator(); iterator.hasNext(); ) {
                BaseMenuDto friend = iterator.next();
                if (friend instanceof SelectionMenuDto) {
                    EtohUser user = ((SelectionMenuDto) friend).getUser();
                    if (user != null) {
                        String value = user.getName();
                        if (!Validators.isEmpty(value) && value.toLowerCase().contains(words.toString().toLowerCase().trim())) {
                            friendSearchDtoList.add(friend);
                        }
                    }
                }
            }
        }
        return friendSearchDtoList;
    }

    private void clearSearch() {

        // Hides the soft keyboard before the reset so the restored full list is not covered.
        InputMethodManager imm3 = (InputMethodManager) clearSearch.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm3.isActive()) {
            imm3.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);
        }
        noMsgResult.setVisibility(View.GONE);
        // Emptying the text fires the text watcher's empty-text path as well. The lines after it
        // reset the views and the adapter list again anyway.
        keySearch.setText("");
        keySearch.clearFocus();
        if (letterSearchBar != null) letterSearchBar.setVisibility(View.VISIBLE);
        shadeLayer.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
        // Re-evaluates the no-contacts hint, which a failed search may have left in its last
        // state.
        initNotice();
        addressContactAdapter.notifyDataSetChanged(baseMenuDtoList);
    }

    /**
     * 方法描述：数据加载
     */
    private void loadData() {
        // Starts from a new list so a repeated load does not duplicate rows. Only school rows are
        // loaded here before the adapter is built.
        baseMenuDtoList = new ArrayList<BaseMenuDto>();


        loadSchoolData();
        setContactAdapter();
    }

    // 加载学校
    private void loadSchoolData() {
        LogUtils.debug(TAG, "加载学校列表");
        // 教育局等单位（underOption 大于 0）的用户先有一行"下级联系人"，点开下级单位
        if (getLoginedUser().getUnderOption() > 0) {
            baseMenuDtoList.add(new SchoolLower(getLoginedUser().getUnderOption()));
        }
        List<SchoolContactElement> schoolList = getLoginedUser().getSchoolContactList();
        if (schoolList != null && schoolList.size() > 0) {
            baseMenuDtoList.addAll(schoolList);
        }
    }

    private void initNotice() {
        // The hint shows only when the user has no school contacts, no classes and no friends. Any
        // one non-empty source hides it.
        List<String> friends = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser().getUserId());
        if (Validators.isEmpty(getLoginedUser().getSchoolContactList()) && Validators.isEmpty(getLoginedUser().getClassList())
                && Validators.isEmpty(friends)) {
            no_msg_result_linkman.setVisibility(View.VISIBLE);
        } else {
            no_msg_result_linkman.setVisibility(View.GONE);
        }

    }

    private void loadClazzData() {
        LogUtils.debug(TAG, "加载班级列表");
        // Adds one Classes header row when classes exist, then one row per class. Each class row
        // opens AddressBookClassActivity with the class stored under "txl.clazz".
        List<Clazz> clazzList = getLoginedUser().getClassList();
        if (!Validators.isEmpty(clazzList)) {
            if (clazzList.size() > 0) {
                baseMenuDtoList.add(new Classes());
            }
            LogUtils.debug(TAG, "班级列表 size:" + clazzList.size());

            for (Iterator<Clazz> iterator = clazzList.iterator(); iterator.hasNext(); ) {
                Clazz clazz = iterator.next();
                Bundle bundle = new Bundle();
                bundle.putSerializable("txl.clazz", clazz);
                baseMenuDtoList.add(new ActivityClazzMenuDto(clazz, AddressBookClassActivity.class, bundle));
            }
        }
    }

    private void loadFriendData() {
        LogUtils.debug(TAG, "加载好友列表");
        // Any earlier letter bar is removed first so a reload does not stack two bars in the list
        // area.
        if (letterSearchBar != null) {
            listViewArea.removeView(letterSearchBar);
            letterSearchBar = null;
        }

        List<String> friendUserIds = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser().getUserId());
        if (!Validators.isEmpty(friendUserIds)) {
            List<EtohUser> friendList = etohUserDaoAdapter.getEtohUserLists(friendUserIds.toArray(new String[0]));
            if (!Validators.isEmpty(friendList)) {
                LogUtils.debug(TAG, "好友列表 size:" + friendList.size());
                for (EtohUser friend : friendList) {
                    // The display name is replaced by the remark name for this user, and pinyin
                    // and first letter are derived from that name, so sorting and search use what
                    // the user sees.
                    friend.setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), friend.getUserId(), friend.getName()));
                    friend.setPinyin(PingYinUtil.getFullPingYin(friend.getName()));
                    friend.setFirstLetter(friend.getPinyin());
                    friendMenuDtoList.add(new SelectionMenuDto(friend, false));
                }
                // 排序
                friendMenuDtoList = new FriendModel()
                        .sortByFirstLetterList(friendMenuDtoList);
                // The letters for the bar come from SplitMenuDto rows in the sorted friend list.
                // With no such rows, the bar is created with no letters.
                baseMenuDtoList.addAll(friendMenuDtoList);
                if (friendMenuDtoList != null && friendMenuDtoList.size() > 0) {
                    String[] str = getLetterList(friendMenuDtoList);
                    letterSearchBar = new LetterSearchBar(this, str);
                    // The bar is 25dp wide, pinned to the right edge of the list area, and as tall
                    // as its content.
                    int dp22 = (int) DisplayUtils.getPxByDp(this, 25);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp22,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    letterSearchBar.setLayoutParams(lp);
                    listViewArea.addView(letterSearchBar);
                    setLetterBar(letterSearchBar);
                    letterSearchBar.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Collects header names in list order. Example: headers A, C, F give the bar the letters
     * ["A","C","F"].
     */
    private String[] getLetterList(List<BaseMenuDto> base) {
        List<String> letterList = new ArrayList<String>();
        for (int i = 0; i < base.size(); i++) {
            BaseMenuDto dto = base.get(i);
            if (dto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) dto;
                letterList.add(splitMenuDto.getName());
            }
        }
        return letterList.toArray(new String[letterList.size()]);
    }

    /**
     * Touching a letter always shows it in the overlay, but scrolls the list only when indexMap
     * has a position for that letter. The overlay hides when the bar signals dismiss.
     */
    private void setLetterBar(LetterSearchBar letterSearchBar) {
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void letterChange(String letter) {
                Integer indexInteger = indexMap.get(letter);
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
                if (indexInteger != null) {
                    int index = indexInteger;
                    contactListView.setSelection(index);
                }
            }
        });
        letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow() {
            @Override
            public void dismiss() {
                letterShow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Rebuilds the map from current row positions, so it must run again whenever baseMenuDtoList
     * changes. A header name that appears twice keeps its later index.
     */
    private void initLetterIndex() {
        indexMap = new HashMap<String, Integer>();
        int n = baseMenuDtoList.size();
        for (int i = 0; i < n; i++) {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                indexMap.put(splitMenuDto.getName(), i);
            }
        }
    }

    private void setContactAdapter() {
        // The adapter receives the same selection lists this activity edits, so chip clicks and
        // adapter ticks act on shared state.
        addressContactAdapter = new DeptAddressContactAdapter(this, baseMenuDtoList, selectedUserList, selectedIds, initUser, msgGroupId, msgId, getLoginedUser().getUserId(),
                true, isCircleAdd, circleId, isForwordSingle);
        addressContactAdapter.notifyDataSetChanged(baseMenuDtoList, getLoginedUser());
        contactListView.setAdapter(addressContactAdapter);
        // Called right after the adapter is set so preset selections get chips and ticks at once.
        resultRefush();
        addressContactAdapter.setPhotoAreaLister(new Callback2() {
            @Override
            public void callback(Object... params) {
                // The callback passes the row at index 0, "1" to add or "0" to remove at index 1,
                // and an int at index 2. Any other value at index 1 changes no chip.
                final SelectionMenuDto dto = (SelectionMenuDto) params[0];
                final String isAdd = (String) params[1];
                int initNum = (Integer) params[2];
                int i = initNum - initUser.size();

                // Posted to the main-looper handler so the chip views are changed on the UI
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EtohUser e = dto.getUser();
                        if (isAdd.equals("1")) {
                            TextView textView = new TextView(DeptAddressBookActivity.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(158, 50);
                            layoutParams.setMargins(12, 0, 0, 0);
                            textView.setLayoutParams(layoutParams);
                            textView.setText(e.getName());
                            textView.setGravity(Gravity.CENTER);
                            textView.setSingleLine(true);
                            textView.setEms(4);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setTextColor(Color.WHITE);
                            textView.setBackgroundResource(R.drawable.receiver_yellow);
                            addClickEvent(textView, e);
                            // Keyed by user id so a later "0" for the same user can find and
                            // remove this chip.
                            photoMap.put(e.getUserId(), textView);
                            photoLinearLayout.addView(textView);

                        } else if (isAdd.equals("0")) {
                            TextView view = (TextView) photoMap.get(e.getUserId());
                            photoLinearLayout.removeView(view);
                            photoMap.remove(e.getUserId());
                        }
                        addGroupBtn.setText("确定");
                    }
                });

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 200L);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (keySearch != null && !TextUtils.isEmpty(keySearch.getText().toString())) clearSearch();
        if (data != null && data.getBooleanExtra(ForwordActivity.FORWORD_BACK, false)) {
            this.setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // The class and school member screens return complete selection lists, which replace
            // the current ones instead of merging into them.
            if (requestCode == CLASS_MEMBER_CODE && resultCode == Activity.RESULT_OK) {
                isResultOk = true;
                ArrayList<String> ids = data.getStringArrayListExtra("selectedIds");
                ArrayList<EtohUser> users = (ArrayList<EtohUser>) data.getSerializableExtra("selectedUserList");
                selectedIds = ids;
                selectedUserList = users;
                resultRefush();
            }
            if (requestCode == SCHOOL_MEMBER_CODE && resultCode == Activity.RESULT_OK) {
                isResultOk = true;
                ArrayList<String> ids = data.getStringArrayListExtra("selectedIds");
                ArrayList<EtohUser> users = (ArrayList<EtohUser>) data.getSerializableExtra("selectedUserList");
                selectedIds = ids;
                selectedUserList = users;
                resultRefush();
            }
        }
    }

    /**
     * Pushes the current selection to the adapter, then adds a chip for each selected user that
     * has none. Existing chips are left as they are.
     */
    private void resultRefush() {
        if (addressContactAdapter != null) addressContactAdapter.notifyDataSetChanged(selectedIds, selectedUserList);
        for (EtohUser e : selectedUserList) {
            if (photoMap.get(e.getUserId()) == null) {
                TextView textView = new TextView(this);
                // The chip size and margin are raw pixels: 158 by 50 with a 12px left gap. They
                // are the same values the adapter callback uses.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(158, 50);
                layoutParams.setMargins(12, 0, 0, 0);
                textView.setLayoutParams(layoutParams);
                textView.setText(e.getName());
                textView.setGravity(Gravity.CENTER);
                textView.setSingleLine(true);
                textView.setEms(4);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(R.drawable.receiver_yellow);
                addClickEvent(textView, e);
                photoMap.put(e.getUserId(), textView);
                photoLinearLayout.addView(textView);
            }
        }

        addGroupBtn.setText("确定");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 5);
    }

    private void addClickEvent(final TextView imageView, final EtohUser e) {
        // Tapping a chip deselects that user: it removes the user from both selection lists and
        // removes the chip from the strip. The adapter then redraws so the row's tick clears.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.remove(e.getUserId());
                // Removal uses EtohUser equality. The chip holds the same instance that was in the
                // list, so that instance is the one found and removed.
                selectedUserList.remove(e);
                photoLinearLayout.removeView(v);
                int i = selectedIds.size() - initUser.size();
                addGroupBtn.setText("确定");
                addressContactAdapter.notifyDataSetChanged();
            }
        });
    }


    @Override
    protected void onDestroy(){
        // Unregisters the receiver registered in onCreate. The null check covers an onCreate that
        // stopped before registering it.
        super.onDestroy();
        if(userOkReceiver != null) {
            unregisterReceiver(userOkReceiver);
        }
    }

}
