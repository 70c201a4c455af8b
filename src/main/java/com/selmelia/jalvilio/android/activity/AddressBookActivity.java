/*
 * Builds a multi-select contact picker on top of AddressChooseActivity. onCreate reads the intent
 * extras into the inherited selection state (initUser, selectedIds and selectedUserList). loadData
 * then assembles one flat list of school, class and friend rows and hands it to
 * AddressContactAdapter. Typing in keySearch swaps the adapter contents for search results, and
 * clearing the search restores baseMenuDtoList. When the adapter reports a pick or unpick through
 * its Callback2, a small avatar is added to or removed from photoLinearLayout, and the confirm
 * button shows how many picks go beyond initUser. Class and school sub-screens hand back their own
 * selectedIds and selectedUserList through onActivityResult, which rebuilds the avatar strip from
 * those lists.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.adapter.AddressContactAdapter;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.FriendDaoAdapter;
import com.selmelia.jalvilio.android.entity.ActivityClazzMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.entity.UintTXL;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.FriendModel;
import com.selmelia.jalvilio.android.util.AddressBookUtils;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PingYinUtil;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.LetterSearchBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most selection state (initUser, selectedUserList, msgGroupId, circle fields) and the confirm
 * listener are inherited from AddressChooseActivity; this class owns the list contents, the search
 * and the avatar strip.
 */
public class AddressBookActivity extends AddressChooseActivity
{
    private static final String TAG = AddressBookActivity.class.getSimpleName();

    @InjectView(R.id.title)
    private TextView frameHead;

    @InjectView(R.id.leftBtn)
    private TextView leftBtn;

    @InjectView(R.id.addGroupBtn)
    private Button addGroupBtn;

    @InjectView(R.id.contactListView)
    private ListView contactListView;

    private AddressContactAdapter addressContactAdapter;

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    /**
     * Obtained once when the activity is constructed; it is used both to build the friend rows and
     * to decide whether the empty-contacts notice is shown.
     */
    private FriendDaoAdapter friendDaoAdapter = DBManager.getFriendDaoAdapter();

    @InjectView(R.id.no_msg_result)
    private LinearLayout noMsgResult;

    @InjectView(R.id.no_msg_result_linkman)
    private RelativeLayout no_msg_result_linkman;

    /**
     * Not injected, because it is created in loadFriendData only when at least one friend exists;
     * every use therefore checks it for null.
     */
    private LetterSearchBar letterSearchBar;

    @InjectView(R.id.letterShow)
    private TextView letterShow;

    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    @InjectView(R.id.listViewArea)
    private RelativeLayout listViewArea;

    @InjectView(R.id.clearSearch)
    private TextView clearSearch;

    @InjectView(R.id.hscrollView)
    private HorizontalScrollView hscrollView;
    @InjectView(R.id.photoLinearLayout)
    private LinearLayout photoLinearLayout;

    /**
     * Pixel size of 10dp, computed in onCreate; the avatar size (36dp) and the scroll step (46dp)
     * are scaled from it. For example, at density 2 it is 20, giving 72 px avatars.
     */
    private int dp10;

    /**
     * Intent keys for circle-add mode: the flag, the circle id, and the ids of members already in
     * the circle.
     */
    public static final String IS_CIRCLE_ADD = "is_circle_add";
    public static final String CIRCLE_ID = "circleId";
    public static final String IN_CIRCLE_MEMBER_IDS = "in_circle_member_ids";

    public static final String PARAM_SELECTED_ID = "param_selected_id";// 默认选中的用户

    /**
     * Request codes checked in onActivityResult; a RESULT_OK under either code is treated as a
     * returned selection.
     */
    public static final int CLASS_MEMBER_CODE = 2541;
    public static final int SCHOOL_MEMBER_CODE = 2542;

    /**
     * The full, unfiltered list in display order: school header and schools, class header and
     * classes, then the sorted friends. It is shown again whenever the search text becomes empty.
     */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();
    /**
     * Friend rows only, searched by doFriendSearch. After sorting, the SplitMenuDto entries it
     * holds supply the letters of the letter bar.
     */
    private List<BaseMenuDto> friendMenuDtoList = new ArrayList<BaseMenuDto>();

    /**
     * User ids currently picked, kept in step with selectedUserList. onActivityResult replaces it
     * wholesale, and avatar clicks remove from it.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();

    /**
     * Maps a section header's name to its position in baseMenuDtoList, so a tap on the letter bar
     * can scroll the list there.
     */
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    /**
     * Maps a user id to its avatar view in the strip, so an unpick reported by the adapter can
     * find the view to remove.
     */
    private HashMap<String, View> photoMap = new HashMap<String, View>();

    // 主线程Handler
    private final Handler handler = new Handler();

    /**
     * The order here matters: circle extras may set initUser, the group and preselect branches
     * then adjust it, selectedIds is derived next, and only then does initWedgits build the
     * adapter from all of these.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_member);

        isCircleAdd = getIntent().getBooleanExtra(IS_CIRCLE_ADD, false);

        if (isCircleAdd) {
            circleId = getIntent().getStringExtra(CIRCLE_ID);
            inCircleIdList = getIntent().getStringArrayListExtra(IN_CIRCLE_MEMBER_IDS);
            // In circle mode the existing members become the baseline, so they are not counted in
            // the confirm button's number.
            initUser = inCircleIdList;
        }
        
        dp10 = (int)DisplayUtils.getPxByDp(this, 10);

        msgGroupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra(ForwordActivity.PARAM_MSGID);
        isForwordSingle = getIntent().getBooleanExtra(ForwordActivity.FORWORD_SINGLE, false);
        selectedUserList = (ArrayList<EtohUser>)getIntent().getSerializableExtra("selected");

        // Without a group id, an optional preselected friend id is appended to initUser.
        if (Validators.isEmpty(msgGroupId)) {
            // 默认选中
            String friendId = getIntent().getStringExtra(PARAM_SELECTED_ID);
            if (!Validators.isEmpty(friendId)) {
                initUser.add(friendId);
            }

        }
        else {
            // 群聊添加联系人
            initUser = msgGroupMemberDaoAdapter.getMemberUserIds(msgGroupId);
            // In group mode initUser becomes the group's member ids. If the caller's list differs
            // in size, it is reloaded from those ids; for example, 5 members and 3 passed users
            // gives a list rebuilt from the 5 ids.
            if (selectedUserList != null && initUser.size() != selectedUserList.size()) {
                List<EtohUser> list = etohUserDaoAdapter.getEtohUserLists(initUser.toArray(new String[0]));
                selectedUserList = new ArrayList<EtohUser>(list);
            }
        }

        // selectedIds is derived from the user list. A missing list becomes empty, so later loops
        // and the adapter receive a non-null list.
        if (selectedUserList != null) {
            for (EtohUser e : selectedUserList) {
                selectedIds.add(e.getUserId());
            }
        }
        else {
            selectedUserList = new ArrayList<EtohUser>();
        }

        // initWedgits creates the adapter (through loadData) before initSearch registers listeners
        // that use it.
        initWedgits();

        initSearch();

        initNotice();

    }

    /**
     * Sets up the header and the confirm button, which starts disabled until setBtnEnable is
     * called with a count. It then empties the avatar strip and loads the list.
     */
    private void initWedgits()
    {

        frameHead.setText("选择联系人");

        addGroupBtn.setVisibility(View.VISIBLE);
        addGroupBtn.setEnabled(false);
        addGroupBtn.setText("确定");
        leftBtn.setVisibility(View.VISIBLE);

        leftBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {

                finish();
            }
        });

        hscrollView.setSmoothScrollingEnabled(true);
        photoLinearLayout.removeAllViews();

        // The confirm click handling lives in the parent class as mulSelConfirmBtnListener.
        addGroupBtn.setOnClickListener(mulSelConfirmBtnListener);

        loadData();
    }

    private void initSearch()
    {
        clearSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                clearSearch();
            }
        });

        // 焦点
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On focus with a blank box, the shade and letter bar stay visible for browsing.
                // With text present, both are hidden because results are showing.
                if (hasFocus) {
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        if (letterSearchBar != null) {
                            letterSearchBar.setVisibility(View.VISIBLE);
                        }
                        // 显示阴影背景
                        shadeLayer.setVisibility(View.VISIBLE);
                    }
                    else {
                        shadeLayer.setVisibility(View.GONE);
                        if (letterSearchBar != null) {
                            letterSearchBar.setVisibility(View.GONE);
                        }
                    }
                    clearSearch.setVisibility(View.VISIBLE);
                }
                else {
                    // 关闭阴影背景
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    // Losing focus always resets the search, so the full list comes back.
                    clearSearch();
                }

            }
        });

        shadeLayer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on the shade outside the list acts as cancelling the search.
                if (keySearch.isFocusable()) clearSearch();
            }
        });

        // All the work happens in onTextChanged; the other two TextWatcher callbacks are empty.
        keySearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count)
            {
                keySearch.setBackgroundResource(R.drawable.search_back_new);
                // A blank query, including whitespace only, restores baseMenuDtoList instead of
                // searching.
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.VISIBLE);
                    if (letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.VISIBLE);
                    }
                    if (addressContactAdapter != null) {
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.VISIBLE);
                        contactListView.setVisibility(View.VISIBLE);
                        addressContactAdapter.notifyDataSetChanged(baseMenuDtoList);
                    }
                }
                else {
                    shadeLayer.setVisibility(View.GONE);
                    if (letterSearchBar != null) {
                        letterSearchBar.setVisibility(View.GONE);
                    }

                    // School and class matches fill allResult, while noDataList entries are moved
                    // to the front. Friend matches follow under their own header.
                    List<BaseMenuDto> allResult = new ArrayList<BaseMenuDto>();
                    List<BaseMenuDto> noDataList = new ArrayList<BaseMenuDto>();
                    AddressBookUtils.doSchoolSearch(allResult, noDataList, words.toString(), true, getNoticeDB(),
                            getLoginedUser());
                    AddressBookUtils.doClassSearch(allResult, noDataList, words.toString(), true, getNoticeDB(),
                            getLoginedUser());

                    if (noDataList.size() > 0) {
                        allResult.addAll(0, noDataList);
                    }

                    List<BaseMenuDto> friendResult = doFriendSearch(words.toString());
                    if (friendResult.size() > 0) {
                        // The friends header row is added only when at least one friend matched,
                        // so there is no empty section.
                        allResult.add(new SplitMenuDto("好友"));
                        allResult.addAll(friendResult);
                    }

                    if (allResult.size() > 0) {
                        contactListView.setVisibility(View.VISIBLE);
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);

                        /** 当前正在搜索 */
                        if (!Validators.isEmpty(keySearch.getText().toString().trim())) {
                            // Passes the query so the adapter can show the rows in search mode.
                            addressContactAdapter.notifyDataSetChanged(allResult, true, words.toString());
                        }
                    }
                    else {
                        // With no match at all, the list is hidden and the "no result" view is
                        // shown, with its empty-contacts part turned off.
                        noMsgResult.setVisibility(View.VISIBLE);
                        no_msg_result_linkman.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                        contactListView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }

        });

    }

    /**
     * 在好友中搜索
     * 
     * @param words
     */
    private List<BaseMenuDto> doFriendSearch(String words)
    {
        // Case-insensitive substring match on each friend's display name (already replaced by its
        // remark name in loadFriendData). Only SelectionMenuDto rows are tested, so letter headers
        // never appear in results. For example, the query " An " is trimmed to "an" and matches
        // "Jiang". The result is empty when there are no friends or the box text is blank.
        List<BaseMenuDto> friendSearchDtoList = new ArrayList<BaseMenuDto>();

        if (!Validators.isEmpty(friendMenuDtoList)) {
            if (!Validators.isEmpty(keySearch.getText().toString().trim())) {
                for (BaseMenuDto friend : friendMenuDtoList) {
                    if (friend instanceof SelectionMenuDto) {
                        SelectionMenuDto selectionMenuDto = (SelectionMenuDto)friend;

                        EtohUser user = selectionMenuDto.getUser();
                        if (user != null) {
                            String value = user.getName();
                            if (!Validators.isEmpty(value)
                                    && value.toLowerCase().contains(words.toString().toLowerCase().trim())) {
                                friendSearchDtoList.add(friend);
                            }
                        }

                    }
                }
            }
        }
        return friendSearchDtoList;
    }

    /**
     * 清空搜索
     */
    private void clearSearch()
    {
        // Hides the soft keyboard if the input method is active, then resets the search UI.
        InputMethodManager imm = (InputMethodManager)clearSearch.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);
        }

        noMsgResult.setVisibility(View.GONE);
        // setText fires the TextWatcher's empty-text branch, which shows the shade; this is why
        // the shade is hidden again afterwards.
        keySearch.setText("");
        keySearch.clearFocus();
        if (letterSearchBar != null) {
            letterSearchBar.setVisibility(View.VISIBLE);
        }
        shadeLayer.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
        // Rechecks the empty-contacts notice, because the no-result branch of the search turns it
        // off.
        initNotice();
        addressContactAdapter.notifyDataSetChanged(baseMenuDtoList);
    }

    /** 如果学校，班级， 好友都没有 */
    private void initNotice()
    {
        // The notice shows only when the user has no schools, no classes and no friends; any one
        // of them hides it.
        List<String> friends = friendDaoAdapter.getFriendUserIdListByUserId(getLoginedUser().getUserId());
        if (Validators.isEmpty(getLoginedUser().getSchoolContactList())
                && Validators.isEmpty(getLoginedUser().getClassList()) && Validators.isEmpty(friends)) {
            no_msg_result_linkman.setVisibility(View.VISIBLE);
        }
        else {
            no_msg_result_linkman.setVisibility(View.GONE);
        }
    }

    // 加载列表数据
    private void loadData()
    {
        // The call order sets the section order on screen. initLetterIndex must run after all rows
        // are appended so its positions are absolute, and the adapter is built last from the
        // finished list.
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        loadSchoolData();
        loadClazzData();
        loadFriendData();

        initLetterIndex();

        setContactAdapter();

    }

    /**
     * 加载学校
     * */
    private void loadSchoolData()
    {
        LogUtils.debug(TAG, "加载学校列表");

        // A UintTXL row is placed as the header before the schools, and only when at least one
        // school exists.
        List<SchoolContactElement> schoolList = getLoginedUser().getSchoolContactList();
        if (schoolList != null && schoolList.size() > 0) {
            baseMenuDtoList.add(new UintTXL());
            baseMenuDtoList.addAll(schoolList);
        }
    }

    // 加载班级数据
    private void loadClazzData()
    {
        LogUtils.debug(TAG, "加载班级列表");

        List<Clazz> clazzList = getLoginedUser().getClassList();
        if (!Validators.isEmpty(clazzList)) {
            if (clazzList.size() > 0) {
                // A Classes row heads the class section.
                baseMenuDtoList.add(new Classes());
            }
            LogUtils.debug(TAG, "班级列表 size:" + clazzList.size());
            for (Clazz clazz : clazzList) {
                // Each class row carries the Clazz under "txl.clazz" together with
                // AddressBookClassActivity as its target screen.
                Bundle bundle = new Bundle();
                bundle.putSerializable("txl.clazz", clazz);
                baseMenuDtoList.add(new ActivityClazzMenuDto(clazz, AddressBookClassActivity.class, bundle));
            }
        }
    }

    // 加载好友数据
    private void loadFriendData()
    {
        LogUtils.debug(TAG, "加载好友列表");

        // Removes any previous letter bar so that loading again does not stack a second bar in
        // listViewArea.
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
                    // The shown name is replaced by the remark name for this user, and the pinyin
                    // and first letter are derived from that name, so sorting and searching follow
                    // what is displayed.
                    friend.setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), friend.getUserId(), friend
                            .getName()));
                    friend.setPinyin(PingYinUtil.getFullPingYin(friend.getName()));
                    friend.setFirstLetter(friend.getPinyin());
                    friendMenuDtoList.add(new SelectionMenuDto(friend, false));
                }

                // The sort returns a new list that replaces the field. That list, with its letter
                // headers, is what gets appended to the full list and searched.
                friendMenuDtoList = new FriendModel().sortByFirstLetterList(friendMenuDtoList);
                baseMenuDtoList.addAll(friendMenuDtoList);

                if (friendMenuDtoList != null && friendMenuDtoList.size() > 0) {
                    String[] str = getLetterList(friendMenuDtoList);
                    // The bar's letters are the friend section headers in order. It is 25dp wide
                    // and pinned to the right edge of the list area.
                    letterSearchBar = new LetterSearchBar(this, str);
                    int dp25 = (int)DisplayUtils.getPxByDp(this, 25);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp25,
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
     * Collects the names of SplitMenuDto entries in list order; other rows are ignored.
     */
    private String[] getLetterList(List<BaseMenuDto> base)
    {
        List<String> letterList = new ArrayList<String>();
        for (int i = 0; i < base.size(); i++) {
            BaseMenuDto dto = base.get(i);
            if (dto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto)dto;
                letterList.add(splitMenuDto.getName());
            }
        }
        return letterList.toArray(new String[letterList.size()]);
    }

    /**
     * Connects the bar to the list: choosing a letter shows it in letterShow and jumps to that
     * header's position, and dismiss hides the letter again.
     */
    private void setLetterBar(LetterSearchBar letterSearchBar)
    {
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange()
        {
            @Override
            public void letterChange(String letter)
            {
                Integer indexInteger = indexMap.get(letter);
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
                // A letter with no header in indexMap still shows the letter, but the list does
                // not scroll.
                if (indexInteger != null) {
                    int index = indexInteger;
                    contactListView.setSelection(index);
                }
            }
        });

        letterSearchBar.setDismissLetterShow(new LetterSearchBar.DismissLetterShow()
        {
            @Override
            public void dismiss()
            {
                letterShow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Positions count every row before them. For example, a school header plus 2 schools and a
     * class header plus 1 class make 5 rows, so the first friend header "A" maps to 5. If two
     * headers share a name, the later index wins.
     */
    private void initLetterIndex()
    {
        indexMap = new HashMap<String, Integer>();

        int n = baseMenuDtoList.size();
        for (int i = 0; i < n; i++) {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto)baseMenuDto;
                indexMap.put(splitMenuDto.getName(), i);
            }

        }
    }

    private void setContactAdapter()
    {
        // The adapter receives the shared selection lists and the mode flags (group, forward,
        // circle). The boolean true is passed positionally.
        addressContactAdapter = new AddressContactAdapter(this, baseMenuDtoList, selectedUserList, selectedIds,
                initUser, msgGroupId, msgId, getLoginedUser().getUserId(), true, isCircleAdd, circleId, isForwordSingle);
        contactListView.setAdapter(addressContactAdapter);

        addressContactAdapter.setPhotoAreaLister(new Callback2()
        {

            @Override
            public void callback(Object... params)
            {
                // The callback gives the row, "1" for added or "0" for removed, and the adapter's
                // selected count. The count minus initUser's size is the number of new picks; for
                // example, 7 selected with 5 initial gives 2.
                final SelectionMenuDto dto = (SelectionMenuDto)params[0];

                final String isAdd = (String)params[1];

                int initNum = (Integer)params[2];

                final int nowNum = initNum - initUser.size();

                // UI thread
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Runs on the main thread through the handler, because views are changed
                        // here.
                        EtohUser e = dto.getUser();
                        if (isAdd.equals("1")) {
                            ImageView imageView = new ImageView(AddressBookActivity.this);
                            // Integer math: with dp10 = 20, the size is 20 * 36 / 10 = 72 px, with
                            // a 10dp gap on the left of each avatar.
                            int dp36 = dp10 * 36 / 10;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                            layoutParams.leftMargin = dp10;
                            imageView.setLayoutParams(layoutParams);
                            String url = e.getHeadIconUrl();
                            if (Validators.isEmpty(url)) {
                                imageView.setImageResource(R.drawable.avatar_default_80);
                            }
                            else {
                                BitmapUtils.loadImg4Url(AddressBookActivity.this, imageView, url, ImageEnums.AVATAR_SMALL);
                            }
                            addClickEvent(imageView, e);
                            // Recorded so that a later "0" event for this user can find and remove
                            // this avatar.
                            photoMap.put(e.getUserId(), imageView);
                            // 增加
                            photoLinearLayout.addView(imageView);
                        }
                        else if (isAdd.equals("0")) {
                            ImageView imageView = (ImageView)photoMap.get(e.getUserId());
                            // 减少
                            photoLinearLayout.removeView(imageView);
                            photoMap.remove(e.getUserId());
                        }

                        // The button shows the new-pick count and is enabled or disabled by the
                        // parent's setBtnEnable.
                        addGroupBtn.setText("确定(" + nowNum + ")");
                        setBtnEnable(nowNum, addGroupBtn);
                    }
                });

                // 200ms后滚动到末尾
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Each avatar takes 46dp (36dp image plus 10dp margin). With dp10 = 20 and
                        // nowNum = 3, it scrolls to 46 * 20 / 10 * 3 = 276 px, showing the newest
                        // avatar. It runs 200 ms later, after the strip update posted above.
                        hscrollView.scrollTo(46 * dp10 / 10 * nowNum, 0);
                    }
                }, 200);
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any active search is cleared first, so the full list is showing when the selection
        // refreshes.
        super.onActivityResult(requestCode, resultCode, data);

        if (keySearch != null && !TextUtils.isEmpty(keySearch.getText().toString())) {
            clearSearch();
        }

        // A forward-completed result is passed straight up to the caller, and this screen closes.
        if (data != null && data.getBooleanExtra(ForwordActivity.FORWORD_BACK, false)) {
            setResult(RESULT_OK, data);
            finish();
            return;
        }

        // The sub-screen's returned lists replace the current selection, and resultRefush redraws
        // from them. The class and school branches are identical.
        if (requestCode == CLASS_MEMBER_CODE && resultCode == RESULT_OK) {
            ArrayList<String> ids = data.getStringArrayListExtra("selectedIds");
            ArrayList<EtohUser> users = (ArrayList<EtohUser>)data.getSerializableExtra("selectedUserList");
            selectedIds = ids;
            selectedUserList = users;
            resultRefush();
        }

        if (requestCode == SCHOOL_MEMBER_CODE && resultCode == RESULT_OK) {
            ArrayList<String> ids = data.getStringArrayListExtra("selectedIds");
            ArrayList<EtohUser> users = (ArrayList<EtohUser>)data.getSerializableExtra("selectedUserList");
            selectedIds = ids;
            selectedUserList = users;
            resultRefush();
        }

    }

    /**
     * Rebuilds the avatar strip from scratch out of selectedUserList and leaves out members of
     * initUser, so the strip matches the count shown on the button.
     */
    private void resultRefush()
    {
        if (addressContactAdapter != null) {
            addressContactAdapter.notifyDataSetChanged(selectedIds, selectedUserList);
        }

        // For example, 8 returned ids with 5 initial members gives 3 on the button.
        final int nowNum = selectedIds.size() - initUser.size();

        photoLinearLayout.removeAllViews();
        for (EtohUser e : selectedUserList) {
            if (!initUser.contains(e.getUserId())) {
                ImageView imageView = new ImageView(this);
                int dp36 = dp10 * 36 / 10;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                layoutParams.leftMargin = dp10;
                imageView.setLayoutParams(layoutParams);
                String url = e.getHeadIconUrl();
                if (Validators.isEmpty(url)) {
                    imageView.setImageResource(R.drawable.avatar_default_80);
                }
                else {
                    BitmapUtils.loadImg4Url(this, imageView, url, ImageEnums.AVATAR_SMALL);
                }
                addClickEvent(imageView, e);
                // Entries for the same user id overwrite the earlier view reference.
                photoMap.put(e.getUserId(), imageView);
                // 增加
                photoLinearLayout.addView(imageView);
            }
        }

        addGroupBtn.setText("确定(" + nowNum + ")");
        setBtnEnable(nowNum, addGroupBtn);

        // 稍后滚动到末尾
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Same scroll formula as the adapter callback, but with only a 5 ms delay.
                hscrollView.scrollTo(46 * dp10 / 10 * nowNum, 0);
            }
        }, 5);

    }

    /** 给小图标增加删除事件 */
    private void addClickEvent(ImageView imageView, final EtohUser e)
    {
        // Tapping an avatar deselects that user. It removes the id and the EtohUser object, drops
        // the view, recounts against initUser, and redraws the list so the rows reflect the
        // removal.
        imageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectedIds.remove(e.getUserId());
                selectedUserList.remove(e);
                photoLinearLayout.removeView(v);
                int num = selectedIds.size() - initUser.size();
                addGroupBtn.setText("确定(" + num + ")");
                setBtnEnable(num, addGroupBtn);
                addressContactAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Adds nothing beyond the parent's teardown.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
