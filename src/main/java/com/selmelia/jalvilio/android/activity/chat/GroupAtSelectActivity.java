/*
 * Lets the user pick which members of a chat group to mention, and hands the picks back to the
 * calling screen as an activity result. onCreate reads the group id and the already-selected ids
 * from the intent, loads the group's member ids minus the logged-in user, and then initWedgits
 * builds a list with letter headers, an index from letter to row and a side letter bar. Checking a
 * row updates selectedIds, and changePhotoArea, posted on the handler, adds or removes an avatar
 * in a top strip and updates the count on the confirm button. Typing in the search box filters
 * rows by name. Confirm returns the new ids and an "@name " string.
 */
package com.selmelia.jalvilio.android.activity.chat;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.EtohUserDaoAdapter;
import com.selmelia.jalvilio.android.db.chat.MsgGroupMemberDaoAdapter;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.model.FriendModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.PingYinUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.LetterSearchBar;
import com.selmelia.jalvilio.android.view.LetterSearchBar.DismissLetterShow;
import com.selmelia.jalvilio.android.view.LetterSearchBar.OnLetterChange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 
 * 选择群内需要提醒的成员
 * 
 * 
 * 
 */
public class GroupAtSelectActivity extends BaseActivity
{

    /**
     * Adapter currently shown by the list; it is replaced by a search-result adapter while a
     * keyword is typed and by a full-list adapter when the keyword is cleared, and addClickEvent
     * refreshes whichever one is set.
     */
    private GroupContactAdapter groupContactAdapter;

    @InjectView(R.id.title)
    private TextView frameHead;

    /**
     * Confirm button; it starts disabled and is enabled by setBtnEnable only while the count of
     * newly chosen members is above zero.
     */
    @InjectView(R.id.addGroupBtn)
    private Button addGroupBtn;

    // 搜索区域
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    /**
     * Scroll container around photoLinearLayout; changePhotoArea scrolls it so the newest avatar
     * stays in view.
     */
    @InjectView(R.id.hscrollView)
    private HorizontalScrollView hscrollView;

    @InjectView(R.id.contactListView)
    private ListView contactListView;

    /**
     * Strip of avatars for members picked in this session, filled and emptied by changePhotoArea
     * and addClickEvent.
     */
    @InjectView(R.id.photoLinearLayout)
    private LinearLayout photoLinearLayout;

    /**
     * Large letter overlay shown while the letter bar is touched and hidden by its dismiss
     * callback.
     */
    @InjectView(R.id.letterShow)
    private TextView letterShow;

    /**
     * Parent of the list, into which the letter bar is added at runtime on the right edge.
     */
    @InjectView(R.id.listViewArea)
    private RelativeLayout listViewArea;

    /**
     * "No search result" panel, shown only when a non-empty keyword matches no member.
     */
    @InjectView(R.id.no_msg_result)
    private LinearLayout noMsgResult;

    /**
     * Panel shown when the group has no member other than the logged-in user.
     */
    @InjectView(R.id.no_msg_result_linkman)
    private RelativeLayout no_msg_result_linkman;

    // 此处用于存放ID列表
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();

    // 此处用于存储首字母的索引开始的行数
    private HashMap<String, Integer> indexMap = new HashMap<String, Integer>();

    // 此处用于存放用户ID和已选头像的映射关系，用于对图片显示的更新
    private HashMap<String, View> photoMap = new HashMap<String, View>();

    /**
     * Pixel size of 10dp for this screen; avatar size (36dp), avatar margin and the 46dp scroll
     * step are all derived from it.
     */
    private int dp10;

    /**
     * Created by loadGroupMemberData only when the sorted list holds at least one letter header,
     * so every use checks it for null.
     */
    private LetterSearchBar letterSearchBar;

    // 顶部的搜索区域
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    /**
     * Clear button of the search box; note that the method clearSearch() shares this field's name.
     */
    @InjectView(R.id.clearSearch)
    private TextView clearSearch;

    @InjectView(R.id.leftBtn)
    private TextView leftBtn;

    /**
     * Dim overlay over the list, shown while the search box is focused with an empty keyword;
     * tapping it clears the search.
     */
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;

    /**
     * Looks up user records by id, both to build the list rows and to resolve names on confirm.
     */
    protected EtohUserDaoAdapter etohUserDaoAdapter = DBManager.getEtohUserDaoAdapter();

    /**
     * Supplies the member user ids for msgGroupId.
     */
    protected MsgGroupMemberDaoAdapter msgGroupMemberDaoAdapter = DBManager.getMsgGroupMemberDaoAdapter();

    /**
     * Group id from the "groupId" extra, used to load members and to resolve group-specific
     * display names on confirm.
     */
    protected String msgGroupId;

    // 初始传递进来的选中ID，此处不可修改
    private List<String> initSelecteIds = new ArrayList<String>();

    // 新选择的成员ID列表，最终需要传递到上一层
    private ArrayList<String> selectedIds = new ArrayList<String>();

    // 此处用于存放群成员信息
    protected ArrayList<String> groupMemberList = new ArrayList<String>();

    /**
     * Cap on selected ids, enforced when a checkbox is checked and again on confirm; the count
     * includes the preselected ids.
     */
    public static final int MAX_NUM = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_member);

        // Must be set before initWedgits, because later avatar sizes and scroll offsets are
        // computed from dp10.
        dp10 = (int)DisplayUtils.getPxByDp(this, 10);

        // 此处主要进行数据的初始化

        msgGroupId = getIntent().getStringExtra("groupId");
        // May be null when the caller passes no list; the branch below turns that into an empty
        // list.
        selectedIds = getIntent().getStringArrayListExtra("selectedIds");

        if (selectedIds != null)
        {
            // Keeps a separate copy of the incoming ids, so later changes to selectedIds do not
            // change which rows are locked or how many are subtracted from the count.
            initSelecteIds.addAll(selectedIds);
        }
        else
        {
            selectedIds = new ArrayList<String>();
        }

        // Member ids of the group; the rows shown and the empty-state check below both depend on
        // this list.
        groupMemberList = msgGroupMemberDaoAdapter.getMemberUserIds(msgGroupId);

        // Removes the user's own id so the user cannot mention themselves; remove takes an Object
        // here, so the id is removed by value and not by index.
        if (groupMemberList != null && groupMemberList.contains(getLoginedUser().getUserId()))
        {// 不能@自己
            groupMemberList.remove(getLoginedUser().getUserId());

        }

        // 如果没有其他成员，显示没有人
        if (groupMemberList.size() == 0)
        {
            // No other members: the "nobody" panel is shown instead of an empty list.
            no_msg_result_linkman.setVisibility(View.VISIBLE);
        }
        else
        {
            no_msg_result_linkman.setVisibility(View.GONE);
        }

        // Runs after groupMemberList and selectedIds are ready, because loadData and the row check
        // state read them.
        initWedgits();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Hides the overlay on return, so the screen does not come back dimmed from an earlier
        // focused search.
        if (shadeLayer != null)
        {
            shadeLayer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop()
    {
        // 当前页面关闭时，清除一下搜索
        clearSearch();

        // clearSearch runs first, so the next time the screen shows it has an empty keyword, the
        // full list and no keyboard.
        super.onStop();
    }

    /**
     * 
     * 初始化窗口容器
     */
    private void initWedgits()
    {
        searchLayout.setVisibility(View.VISIBLE);
        frameHead.setText("选择提醒的人");
        addGroupBtn.setVisibility(View.VISIBLE);
        // Nothing new is chosen yet, so confirm starts disabled until changePhotoArea enables it.
        addGroupBtn.setEnabled(false);
        addGroupBtn.setText("确定");
        leftBtn.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Closing through the overridden finish also plays the slide-out animation.
                finish();
            }

        });
        hscrollView.setSmoothScrollingEnabled(true);
        // The avatar strip starts empty; avatars are added only for members checked in this
        // session, not for preselected ids.
        photoLinearLayout.removeAllViews();

        // 选择ID事件
        addGroupBtn.setOnClickListener(mulSelConfirmBtnListener);

        // 初始化通讯录列表
        loadData();
        // Touching the list hides the keyboard; returning false lets the list still scroll and
        // handle the touch.
        contactListView.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                setSoftInputStatus(keySearch, false);
                return false;
            }
        });

        // 通讯录搜索
        initSearch();
    }

    /**
     * 初始化搜索
     */
    private void initSearch()
    {
        // 清除搜索的区域
        clearSearch.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A search can hide the "nobody" panel, so clearing re-derives it from the member
                // count.
                if (groupMemberList.size() == 0)
                {
                    no_msg_result_linkman.setVisibility(View.VISIBLE);
                }
                else
                {
                    no_msg_result_linkman.setVisibility(View.GONE);
                }

                clearSearch();
            }
        });

        // 搜索输入框
        keySearch.setOnFocusChangeListener(new OnFocusChangeListener()
        {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // On focus, an empty box shows the letter bar and overlay; a box with text shows
                // neither, only the clear button.
                if (hasFocus)
                {// 获取焦点
                 // 显示右边的字母
                    if (Validators.isEmpty(keySearch.getText().toString().trim()))
                    {
                        if (letterSearchBar != null)
                            letterSearchBar.setVisibility(View.VISIBLE);
                        shadeLayer.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        // 有字符，只需要出现清除按钮
                        shadeLayer.setVisibility(View.GONE);
                        if (letterSearchBar != null)
                            letterSearchBar.setVisibility(View.GONE);
                    }
                    // 显示清除
                    clearSearch.setVisibility(View.VISIBLE);

                }
                else
                {// 失去焦点

                    // Losing focus hides overlay and clear button and resets the search through
                    // clearSearch.
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    clearSearch();
                }
            }
        });

        // 遮罩层点击事件，需要清空搜索关键字
        shadeLayer.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Tapping the overlay drops the keyword and focus, which returns the full list.
                if (keySearch.isFocusable())
                    clearSearch();
            }
        });

        keySearch.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count)
            {

                // 设置搜索区域背景
                keySearch.setBackgroundResource(R.drawable.search_back_black);

                // Runs on every edit: first sets overlay and letter bar visibility from whether
                // the trimmed keyword is empty.
                if (Validators.isEmpty(keySearch.getText().toString().trim()))
                {
                    shadeLayer.setVisibility(View.VISIBLE);
                    if (letterSearchBar != null)
                        letterSearchBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    // 有字符，隐藏遮罩层和字母栏
                    shadeLayer.setVisibility(View.GONE);
                    if (letterSearchBar != null)
                        letterSearchBar.setVisibility(View.GONE);
                }

                // Rebuilt on each keystroke from the full list; letter headers are skipped, so
                // results hold only member rows.
                List<BaseMenuDto> searchList = new ArrayList<BaseMenuDto>();
                // 此处的输入不为空，查询
                if (!Validators.isEmpty(baseMenuDtoList) && !Validators.isEmpty(keySearch.getText().toString().trim()))
                {
                    for (BaseMenuDto baseMenuDto : baseMenuDtoList)
                    {

                        if (baseMenuDto instanceof SelectionMenuDto)
                        {
                            String value = ((SelectionMenuDto)baseMenuDto).getUser().getName();
                            // Plain substring match on the display name (remark name if set); for
                            // example keyword "Li" matches "Li Wei" and "Ali".
                            if (!Validators.isEmpty(value) && value.contains(words.toString().trim()))
                                searchList.add(baseMenuDto);
                        }
                    }
                }

                // Matches found: the list shows a new adapter over searchList; indexMap is not
                // rebuilt, which is why the letter bar is hidden while a keyword is present.
                if (searchList.size() > 0)
                {
                    // 有搜索结果
                    contactListView.setVisibility(View.VISIBLE);
                    noMsgResult.setVisibility(View.GONE);
                    shadeLayer.setVisibility(View.GONE);

                    // 显示查询结果
                    if (!Validators.isEmpty(keySearch.getText().toString().trim()))
                    {
                        groupContactAdapter = new GroupContactAdapter(searchList);

                        contactListView.setAdapter(groupContactAdapter);

                    }
                }
                else
                {
                    // 成员列表为空，且没有搜索关键字
                    if (Validators.isEmpty(baseMenuDtoList) && Validators.isEmpty(keySearch.getText().toString().trim()))
                    {
                        // The four checks below cover every mix of empty member list and empty
                        // keyword when nothing matched.
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.VISIBLE);

                        contactListView.setVisibility(View.VISIBLE);
                    }

                    // 成员列表为空，但有搜索关键字，显示无结果
                    if (Validators.isEmpty(baseMenuDtoList) && !Validators.isEmpty(keySearch.getText().toString().trim()))
                    {
                        // Keyword with no members: show "no result" and hide the "nobody" panel so
                        // the two do not overlap.
                        noMsgResult.setVisibility(View.VISIBLE);
                        shadeLayer.setVisibility(View.GONE);
                        no_msg_result_linkman.setVisibility(View.GONE);
                        contactListView.setVisibility(View.GONE);
                    }

                    // 成员列表不为空，且搜索框为空，恢复完整列表
                    if (!Validators.isEmpty(baseMenuDtoList) && Validators.isEmpty(keySearch.getText().toString().trim()))
                    {
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.VISIBLE);

                        contactListView.setVisibility(View.VISIBLE);

                        // Empty keyword with members: the full list comes back, and indexMap is
                        // rebuilt so letter taps map to positions in that adapter.
                        setContactAdapter();
                        initLetterIndex();

                    }

                    // 成员列表不为空，搜索框不为空但没有匹配，显示无结果
                    if (!Validators.isEmpty(baseMenuDtoList) && !Validators.isEmpty(keySearch.getText().toString().trim()))
                    {
                        // Keyword that matches nobody: list hidden and "no result" shown.
                        noMsgResult.setVisibility(View.VISIBLE);
                        no_msg_result_linkman.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                        contactListView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {}

            @Override
            public void afterTextChanged(Editable s)
            {}
        });
    }

    /**
     * 清除搜索
     */
    private void clearSearch()
    {
        // 取消软键盘
        InputMethodManager imm = (InputMethodManager)clearSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard before resetting the box.
        if (imm.isActive())
        {
            imm.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);// 隐藏
        }

        noMsgResult.setVisibility(View.GONE);

        // Setting empty text fires the TextWatcher, which restores the full adapter and letter
        // index and shows the overlay.
        keySearch.setText("");
        // Dropping focus fires the focus listener's lost-focus branch, which hides the overlay and
        // clear button.
        keySearch.clearFocus();

        if (letterSearchBar != null)
            letterSearchBar.setVisibility(View.VISIBLE);

        // Runs after setText, so it hides the overlay that the TextWatcher has just shown.
        shadeLayer.setVisibility(View.GONE);
        contactListView.setVisibility(View.VISIBLE);
    }

    /**
     * 获取通讯录数据
     */
    private void loadData()
    {
        // Rebuilds the list from scratch; the order matters: rows are filled first, then
        // initLetterIndex reads them, then the adapter is set over the same list.
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        // 通讯录数据
        loadGroupMemberData();
        initLetterIndex();
        setContactAdapter();
    }

    // 加载群成员数据
    private void loadGroupMemberData()
    {
        // Removes any earlier letter bar so reloading does not stack two bars.
        if (letterSearchBar != null)
        {
            listViewArea.removeView(letterSearchBar);
            letterSearchBar = null;
        }

        if (!Validators.isEmpty(groupMemberList))
        {

            // This local list of users shadows the field of ids; the field is reached through
            // this. to build the id array.
            List<EtohUser> groupMemberList = etohUserDaoAdapter.getEtohUserLists(this.groupMemberList.toArray(new String[this.groupMemberList
                    .size()]));

            if (!Validators.isEmpty(groupMemberList))
            {
                List<BaseMenuDto> groupMenuDtoList = new ArrayList<BaseMenuDto>();
                // 设置显示名和拼音
                for (EtohUser etohUser : groupMemberList)
                {
                    // The remark name replaces the stored name before pinyin is computed, so rows,
                    // search and sort order all use the name the user sees.
                    etohUser.setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(), etohUser.getName()));
                    etohUser.setPinyin(PingYinUtil.getFullPingYin(etohUser.getName()));
                    etohUser.setFirstLetter(etohUser.getPinyin());
                    groupMenuDtoList.add(new SelectionMenuDto(etohUser, false));

                }
                // Every row passed in is a SelectionMenuDto, so any SplitMenuDto headers that
                // getLetterList and initLetterIndex later find come from this sort.
                groupMenuDtoList = new FriendModel().sortByFirstLetterList(groupMenuDtoList);
                baseMenuDtoList.addAll(groupMenuDtoList);

                if (!Validators.isEmpty(groupMenuDtoList))
                {
                    String[] str = getLetterList(groupMenuDtoList);
                    letterSearchBar = new LetterSearchBar(this, str);
                    // Despite its name, dp22 holds the pixel size of 25dp, used as the letter bar
                    // width.
                    int dp22 = (int)DisplayUtils.getPxByDp(this, 25);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp22, ViewGroup.LayoutParams.WRAP_CONTENT);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    letterSearchBar.setLayoutParams(lp);
                    listViewArea.addView(letterSearchBar);
                    // Wires letter taps to list jumps before the bar is shown.
                    setLetterBar(letterSearchBar);
                    letterSearchBar.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * 需要从分割按钮拿到字母数组
     */
    private String[] getLetterList(List<BaseMenuDto> base)
    {
        // Collects header names in list order, so the bar lists letters in the same order the
        // sections appear.
        List<String> letterList = new ArrayList<String>();

        for (int i = 0; i < base.size(); i++)
        {
            BaseMenuDto dto = base.get(i);
            if (dto instanceof SplitMenuDto)
            {
                SplitMenuDto splitMenuDto = (SplitMenuDto)dto;
                letterList.add(splitMenuDto.getName());
            }
        }

        return letterList.toArray(new String[letterList.size()]);
    }

    /**
     * 字母响应动作
     */
    private void setLetterBar(LetterSearchBar letterSearchBar)
    {
        letterSearchBar.setOnLetterChange(new OnLetterChange()
        {
            @Override
            public void letterChange(String letter)
            {
                // A letter with no header entry shows the overlay but leaves the list where it is.
                Integer indexInteger = indexMap.get(letter);

                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);

                if (indexInteger != null)
                {
                    int index = indexInteger.intValue();
                    // Positions in indexMap refer to baseMenuDtoList, which matches the adapter
                    // only while the full list is shown.
                    contactListView.setSelection(index);
                }
            }
        });

        letterSearchBar.setDismissLetterShow(new DismissLetterShow()
        {

            @Override
            public void dismiss()
            {
                letterShow.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化首字母数据
     */
    private void initLetterIndex()
    {
        // 初始化首字母的索引，Adapter更新的时候必须还要初始化一下
        indexMap = new HashMap<String, Integer>();
        // Maps each header name to its row; for example [header "A", Ann, Amy, header "B", Bob]
        // gives A→0 and B→3.
        int n = baseMenuDtoList.size();
        for (int i = 0; i < n; i++)
        {
            BaseMenuDto baseMenuDto = baseMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto)
            {
                SplitMenuDto splitMenuDto = (SplitMenuDto)baseMenuDto;
                indexMap.put(splitMenuDto.getName(), i);
            }
        }
    }

    private void setContactAdapter()
    {
        // The adapter holds the same list object as the field, not a copy.
        groupContactAdapter = new GroupContactAdapter(baseMenuDtoList);
        contactListView.setAdapter(groupContactAdapter);
    }

    /**
     * 
     * 多选LV适配器
     */
    private class GroupContactAdapter extends BaseAdapter
    {
        /**
         * Either the full member list or a search result list, depending on which constructor call
         * made this adapter.
         */
        private List<BaseMenuDto> baseMenuDtoList;

        public GroupContactAdapter(List<BaseMenuDto> baseMenuDtoList)
        {
            this.baseMenuDtoList = baseMenuDtoList;
        }

        public int getCount()
        {
            // Row count includes letter header rows as well as member rows.
            return baseMenuDtoList.size();
        }

        public Object getItem(int position)
        {
            // Returns null for every row; getView reads baseMenuDtoList directly and captures row
            // data in its listeners.
            return null;
        }

        public long getItemId(int position)
        {
            // Returns 0 for every row; nothing in this class reads item ids.
            return 0;
        }

        public View getView(final int position, View view, ViewGroup parent)
        {
            BaseMenuDto temp = baseMenuDtoList.get(position);

            if (temp instanceof SelectionMenuDto)
            {
                // A fresh row is inflated on every call and the passed-in view is not reused, so
                // the holder only groups lookups within this call.
                view = LayoutInflater.from(GroupAtSelectActivity.this).inflate(R.layout.listview_txl_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.portraitImageView = (ImageView)view.findViewById(R.id.portraitImageView);
                viewHolder.nameText = (TextView)view.findViewById(R.id.nameText);
                viewHolder.selectCheckBox = (CheckBox)view.findViewById(R.id.selectCheckBox);

                viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
                // Caps the name width so long names do not push the checkbox off the row.
                viewHolder.nameText.setMaxWidth(DisplayUtils.getRealPx(GroupAtSelectActivity.this, 450));

                View line = view.findViewById(R.id.custom_divider);
                // Hides or adjusts this row's divider depending on what follows it in this
                // adapter's list.
                showLatestLineInEveryArea(line, position, baseMenuDtoList);

                final SelectionMenuDto dto = (SelectionMenuDto)temp;

                String url = dto.getUser().getHeadIconUrl();
                if (Validators.isEmpty(url))
                {
                    // Members with no avatar url get the default picture.
                    viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);

                }
                else
                {
                    BitmapUtils.loadImg4Url(GroupAtSelectActivity.this, viewHolder.portraitImageView, url, ImageEnums.AVATAR_SMALL);

                }

                String realName = dto.getUser().getName();
                viewHolder.nameText.setText(realName);

                // Check state is read from selectedIds on every bind, so notifyDataSetChanged
                // after an avatar tap unchecks the matching row.
                if (dto.getUser() != null && selectedIds.contains(dto.getUser().getUserId()))
                {
                    viewHolder.selectCheckBox.setChecked(true);
                }
                else
                {
                    viewHolder.selectCheckBox.setChecked(false);
                }

                boolean isInit = false;
                // Ids passed in by the caller are locked: they are also in selectedIds, so the box
                // shows checked but disabled, and the row has no click handler.
                if (initSelecteIds != null && initSelecteIds.contains(dto.getUser().getUserId()))
                {
                    isInit = true;
                }

                if (isInit)
                {
                    viewHolder.selectCheckBox.setEnabled(false);
                    viewHolder.selectCheckBox.setOnClickListener(null);
                    view.setOnClickListener(null);
                }
                else
                {
                    viewHolder.selectCheckBox.setOnClickListener(new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            setSoftInputStatus(keySearch, false);
                            // 已选满10个时，阻止继续选择
                            if (selectedIds.size() == MAX_NUM && ((CheckBox)v).isChecked())
                            {
                                ((CheckBox)v).setChecked(false);

                                ToastUtils.displayTextShort(GroupAtSelectActivity.this, "选择提醒的人不能超过10个");
                                return;
                            }

                            // Marker for changePhotoArea: "1" adds an avatar, "0" removes one, and
                            // an empty string changes neither, but the count and scroll still
                            // refresh.
                            String isAdd = "";
                            if (((CheckBox)v).isChecked())
                            {
                                // 选中状态中，需要在photo中增加一张图片
                                if (!selectedIds.contains(dto.getUser().getUserId()))
                                {
                                    isAdd = "1";
                                    selectedIds.add(dto.getUser().getUserId());// 成员选中了就要放到ID里面
                                }
                            }
                            else
                            {
                                // 未选中状态，则需要在photo中删去一张图片
                                if (selectedIds.contains(dto.getUser().getUserId()))
                                {
                                    isAdd = "0";
                                    selectedIds.remove(dto.getUser().getUserId());// 成员取消选中就要从ID里面去掉
                                }
                            }
                            // Passes the total size; changePhotoArea subtracts the preselected
                            // count itself.
                            changePhotoArea(dto, isAdd, selectedIds.size());
                        }
                    });

                    final CheckBox checkBox = viewHolder.selectCheckBox;
                    view.setOnClickListener(new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            // A tap anywhere on the row is forwarded to the checkbox, which
                            // toggles it and runs the listener above.
                            checkBox.performClick();
                        }
                    });
                }

            }
            else if (temp instanceof SplitMenuDto)
            {
                // Header rows are a plain TextView showing the section letter and have no click
                // handling.
                view = LayoutInflater.from(GroupAtSelectActivity.this).inflate(R.layout.listview_item_split, null);
                SplitMenuDto splitMenuDto = (SplitMenuDto)temp;
                TextView textView = (TextView)view;
                textView.setText(splitMenuDto.getName());

            }

            return view;
        }

    }

    /**
     * Enables the given button only for a non-zero count.
     */
    protected void setBtnEnable(int chooseNum, Button btn)
    {
        if (chooseNum == 0)
            btn.setEnabled(false);
        else
            btn.setEnabled(true);
    }

    /**
     * 处理小图标
     * 
     * @param params 选中的成员、增删标记（"1"增加，"0"删除）、当前选中总数
     */
    private void changePhotoArea(final Object... params)
    {
        // Arguments arrive in a fixed order: member row, add/remove marker, total selected count.
        final SelectionMenuDto dto = (SelectionMenuDto)params[0];
        final String isAdd = (String)params[1];
        final int initNum = (Integer)params[2];

        // Counts only new picks; for example 2 preselected ids and a selectedIds size of 5 give
        // nowNum 3 and the label "确定(3)".
        final int nowNum = initNum - initSelecteIds.size();

        // Runs on the inherited handler after the click returns, and updates the strip, the label
        // and the button together.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                EtohUser e = dto.getUser();

                if (isAdd.equals("1"))
                {
                    // 添加
                    ImageView imageView = new ImageView(GroupAtSelectActivity.this);
                    // Avatar size is 36dp, derived from dp10 (for example 30 px per 10dp gives 108
                    // px).
                    int dp36 = dp10 * 36 / 10;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);

                    layoutParams.leftMargin = dp10;
                    imageView.setLayoutParams(layoutParams);

                    String url = e.getHeadIconUrl();
                    if (Validators.isEmpty(url))
                    {
                        imageView.setImageResource(R.drawable.avatar_default_80);
                    }
                    else
                    {

                        BitmapUtils.loadImg4Url(GroupAtSelectActivity.this, imageView, url, ImageEnums.AVATAR_SMALL);
                    }

                    addClickEvent(imageView, e);

                    // Keyed by user id so that unchecking the same member can find and remove this
                    // avatar.
                    photoMap.put(e.getUserId(), imageView);
                    photoLinearLayout.addView(imageView);
                }
                else if (isAdd.equals("0"))
                {
                    // 删除
                    ImageView imageView = (ImageView)photoMap.get(e.getUserId());
                    photoLinearLayout.removeView(imageView);
                    photoMap.remove(e.getUserId());
                }

                addGroupBtn.setText("确定(" + nowNum + ")");
                setBtnEnable(nowNum, addGroupBtn);
            }
        });

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Scrolls by 46dp per new pick (36dp avatar plus 10dp margin); with dp10 = 30 and
                // nowNum 3 that is 30*46/10*3 = 414 px. The 200 ms delay lets the strip lay out
                // the new avatar first.
                hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);

            }
        }, 200);
    }

    /**
     * 点击已选头像后，取消该成员的选择
     * 
     * @param imageView
     * @param e
     */
    private void addClickEvent(ImageView imageView, final EtohUser e)
    {
        // Tapping an avatar in the strip removes that member's id and avatar, recomputes the count
        // as total minus preselected, and refreshes the list so the row's checkbox clears.
        imageView.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                selectedIds.remove(e.getUserId());
                photoLinearLayout.removeView(v);
                int num = (selectedIds.size() - initSelecteIds.size());
                addGroupBtn.setText("确定(" + num + ")");

                setBtnEnable(num, addGroupBtn);
                // Refreshes the current adapter, so the unchecked state shows in search results
                // too.
                groupContactAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 最后一行ID多余行的问题
     * 
     * @param line
     * @param position
     * @param baseMenuDtoList
     */
    private void showLatestLineInEveryArea(View line, int position, List<BaseMenuDto> baseMenuDtoList)
    {
        // 列表最后一行的分割线不留左边距
        if (position == baseMenuDtoList.size() - 1)
        {
            ((RelativeLayout.LayoutParams)line.getLayoutParams()).leftMargin = 0;

        }
        else
        {
            // 如果同一类型下后面一个元素为分割则当前ID也不显示
            BaseMenuDto dto;
            // position + 1 is in range here because the last row took the branch above; a row
            // directly before a header loses its divider.
            dto = baseMenuDtoList.get(position + 1);
            if (dto instanceof SplitMenuDto)
            {
                line.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 选择按钮确定监听事件
     */
    protected OnClickListener mulSelConfirmBtnListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Checks the total against MAX_NUM, preselected ids included.
            if (selectedIds.size() > MAX_NUM)
            {
                ToastUtils.displayTextShort(GroupAtSelectActivity.this, "选择提醒的人不能超过10个");
            }
            else
            {
                // Drops the preselected ids so the result holds only members picked here; for
                // example {a,b,c} with preselected {a} returns {b,c}.
                selectedIds.removeAll(initSelecteIds);
                // Resolves the new ids to user records to build the mention text.
                List<EtohUser> etohUsers = etohUserDaoAdapter.getEtohUserLists(selectedIds.toArray(new String[selectedIds.size()]));
                if (!Validators.isEmpty(etohUsers))
                {
                    StringBuilder sb = new StringBuilder();
                    for (EtohUser etohUser : etohUsers)
                    {
                        // Uses the group-specific display name, and each member adds "@name " with
                        // a trailing space.
                        String name = RemarkNameUtil.getShowNameByGroupId(etohUser.getUserId(), msgGroupId, etohUser.getName());
                        sb.append("@" + name + " ");
                    }
                    // "selectedNames" is only set when at least one user record was found for the
                    // new ids.
                    getIntent().putExtra("selectedNames", sb.toString());
                }
                getIntent().putStringArrayListExtra("newSelectedIds", selectedIds);
                // The activity's own launch intent, now carrying the new extras, is returned to
                // the caller as the result data.
                setResult(RESULT_OK, getIntent());
                finish();
            }
        }
    };

    /**
     * Groups the three views of a member row while getView fills it.
     */
    private class ViewHolder
    {
        ImageView portraitImageView;

        TextView nameText;

        CheckBox selectCheckBox;
    }

    @Override
    public void finish()
    {
        super.finish();

        // Applies the slide-out-to-bottom exit animation every time finish is called: back button,
        // confirm and the system path.
        overridePendingTransition(0, R.anim.slide_out_to_bottom);
    }

}
