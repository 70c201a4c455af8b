/*
 * Lists the members of one group under teacher and student tabs, searches them by show name, and
 * lets a user whose id matches the passed headTeacherId tick members and remove them on the
 * server. On create, firstSaveDataToLocal(true) fetches the group's users, replaces their cached
 * rows in the local database, keeps only teacher and student types and hands them to setAdapter,
 * which builds the tabs with getTab and selects tab 0. setSelector is the shared switch point: it
 * updates position, removeUserTypeVal and baseMenuDtoList and clears selectedIds, and both tab
 * clicks and tab-switching flings go through it before refreshing the adapter. Search reads
 * members from the local database into allMemberList and filters them on each text change, and
 * leaving search rebuilds the tabs. A successful removal returns the remaining member count to the
 * caller and closes the screen.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.adapter.MyClassMemberAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.HomeWatcher;
import com.selmelia.jalvilio.android.broadcastreceiver.HomeWatcher.OnHomePressedListener;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.ContactClassMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.ContactClassMember;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * The injected views are used from initClass onward, so they must already be bound when onCreate
 * calls it right after setContentView.
 */
public class MyClassMemberActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView                    title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout              returnBtn;
    @InjectView(R.id.rightBtn1)
    private Button                      manageBtn;
    @InjectView(R.id.rightBtn2)
    private Button                      moveBtn;
    @InjectView(R.id.addressListView)
    private ListView                    addressListView;
    /**
     * Local database access for cached class members; firstSaveDataToLocal fills it and the search
     * button reads it.
     */
    private ContactClassMemberDao       contactClassMemberAdapter = DBManager.getContactClassMemberDaoAdapter();
    private String                      groupId;
    /**
     * Set once a fetch with isFirst false has refreshed allMemberList, so later search-button taps
     * skip fetching again even if the cached list is empty.
     */
    private boolean                     isGetData                 = false;
    @InjectView(R.id.no_result)
    private RelativeLayout              noResult;
    // 搜索布局
    @InjectView(R.id.searchBtnArea)
    private LinearLayout                searchBtn;
    @InjectView(R.id.keySearch)
    private DelEditText                 keySearch;
    @InjectView(R.id.clearSearch)
    private TextView                    clearSearch;
    @InjectView(R.id.shadeLayer)
    private ImageView                   shadeLayer;
    @InjectView(R.id.no_msg_result)
    private TextView                    noMsgResult;
    @InjectView(R.id.searchLayout)
    private LinearLayout                searchLayout;
    @InjectView(R.id.frameHead)
    private RelativeLayout              frameHead;
    /**
     * All cached members of this group for the logged-in user, read from the database; the search
     * filter runs against it, and a null or empty list sends the text watcher into its no-data
     * branches.
     */
    List<ContactClassMember>            allMemberList;
    @InjectView(R.id.txlTabs)
    private LinearLayout                txlTabs;
    private HomeWatcher                 mHomeWatcher;
    @InjectView(R.id.contentLayout)
    private RelativeLayout              contentLayout;
    /**
     * Id of the group's head teacher from the starting intent; it gates the manage button and
     * decides who is moved to the top of the teacher tab. It may be null when the extra is absent,
     * and each use goes through TextUtils.isEmpty first.
     */
    private String                      headTeacherId             = "";
    /**
     * Index of the selected tab; setSelector writes it and the fling handlers toggle it between 0
     * and 1.
     */
    private int                         position;
    /**
     * Teacher and student member groups after filtering; its indexes match the views in textViews
     * and imageViews, because getTab adds exactly one tab per entry of this filtered list.
     */
    private List<UserType>              typeList                  = new ArrayList<UserType>();
    /**
     * Menu entries for the selected tab; getBaseMenuDtoList replaces it with a new list each time,
     * so callers then pass the current list to notifyDataSetChanged.
     */
    private List<BaseMenuDto>           baseMenuDtoList           = new ArrayList<BaseMenuDto>();
    private MyClassMemberAdapter        addressAdapter;
    /**
     * Tab labels and icons in tab order, cleared together with the tab views before setAdapter
     * rebuilds them.
     */
    private ArrayList<TextView>         textViews                 = new ArrayList<TextView>();
    private ArrayList<ImageView>        imageViews                = new ArrayList<ImageView>();

    /**
     * User ids ticked in selection mode; cleared on every tab change, so the ids sent for removal
     * all belong to the type in removeUserTypeVal.
     */
    private ArrayList<String>           selectedIds;

    /**
     * Replaced when entering or leaving search: in search it swallows flings, outside search it
     * switches tabs.
     */
    private GestureDetector             mGestureDetector;
    /**
     * Owner type of the selected tab, sent as ownerType when removing members.
     */
    private int                         removeUserTypeVal;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class_member);
        final Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");
        headTeacherId = intent.getStringExtra("headTeacherId");
        // selectedIds must exist before initClass runs, because setSelector clears it and the
        // adapter callback adds to it.
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        // initClass starts the first server load and reads groupId and headTeacherId, so the
        // extras are read before it.
        initClass();
        // Outside search a fling switches tabs. Only movements at least as horizontal as vertical
        // and longer than 20 px either way count; for example a swipe from x=100 to x=40 with 10
        // px of vertical travel gives x=-60, a left fling, and position goes from 0 to 1.
        mGestureDetector = new GestureDetector(this, new SimpleOnGestureListener() {
            @Override
            public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                final float x = e2.getX() - e1.getX();
                final float y = e2.getY() - e1.getY();
                final float x_limit = 20;
                float x_abs = Math.abs(x);
                float y_abs = Math.abs(y);

                // The test position <= 1 && position > 0 holds only for 1, so both directions
                // toggle between tabs 0 and 1.
                if (x_abs >= y_abs) {
                    if (x > x_limit || x < -x_limit) {
                        if (x > 0) {
                            if (position <= 1 && position > 0) {
                                position = position - 1;
                            } else if (position == 0) {
                                position = 1;
                            }
                            setSelector(position);
                        } else if (x <= 0) {
                            if (position < 1) {
                                position = position + 1;
                            } else if (position == 1) {
                                position = 0;
                            }
                            setSelector(position);
                        }
                    }
                }
                // Runs for every fling, whether or not the tab changed, and returning true marks
                // the event handled so dispatchTouchEvent cancels it for child views.
                if (addressAdapter != null) {
                    addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                }
                return true;
            }
        });
    }

    /**
     * 重写屏幕触摸事件，传递事件到自定义手势识别类中
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // When the detector reports the event handled, as after a fling, the action is rewritten
        // to ACTION_CANCEL before normal dispatch, so a list row under the swipe receives a cancel
        // instead of a click.
        if (mGestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        return super.dispatchTouchEvent(event);
    }

    private void initClass() {
        // 顶部
        title.setText("班级成员");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        // The manage button starts visible only for the user whose id equals headTeacherId; its
        // click listener is attached only after the first load succeeds.
        if (!TextUtils.isEmpty(headTeacherId) && headTeacherId.equals(getLoginedUser().getUserId())) {
            manageBtn.setVisibility(View.VISIBLE);
        } else {
            manageBtn.setVisibility(View.GONE);
        }
        manageBtn.setText("管理");
        // Joins the ticked ids with commas, e.g. [u1, u2] becomes "u1,u2", the form the remove
        // request sends and its success handler splits again; an empty selection only shows a
        // toast.
        moveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (selectedIds == null || selectedIds.isEmpty()) {
                    ToastUtils.displayTextLong(MyClassMemberActivity.this, "请选择要移除的成员!");
                } else {
                    StringBuilder str = new StringBuilder();
                    for (int i = 0; i < selectedIds.size(); i++) {
                        str.append(selectedIds.get(i));
                        if (i < selectedIds.size() - 1) {
                            str.append(",");
                        }
                    }
                    removeMemberTask(str.toString());
                }
            }
        });
        // Search stays hidden until a member load succeeds and shows it.
        searchBtn.setVisibility(View.GONE);
        searchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                frameHead.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                keySearch.setFocusable(true);
                keySearch.requestFocus();
                // Search works on the local cache. If it is empty and no fetch with isFirst false
                // has run yet, the button is hidden and the members are fetched with isFirst
                // false, which fills allMemberList when done. Because && binds tighter than ||,
                // isGetData alone keeps the button visible.
                allMemberList = contactClassMemberAdapter.getAllClassMemberList(getLoginedUser().getUserId(), groupId);
                if (allMemberList != null && !Validators.isEmpty(allMemberList) || isGetData) {
                    searchBtn.setVisibility(View.VISIBLE);
                } else {
                    searchBtn.setVisibility(View.GONE);
                    // 从服务端获取全部数据
                    firstSaveDataToLocal(false);
                }
                // 显示软件盘
                final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(keySearch, InputMethodManager.SHOW_FORCED);
                // While searching, flings are consumed without switching tabs; clearSearch
                // installs the tab-switching detector again.
                mGestureDetector = new GestureDetector(new SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                        return true;
                    }
                });
            }
        });
        contentLayout.setVisibility(View.VISIBLE);
        // Pressing Home hides the keyboard opened for search; the watcher is stopped in onPause
        // and onDestroy.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keySearch.getWindowToken(), 0); // 强制隐藏键盘
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
        // Any map type other than 100 hides the manage button and drops its listener, even for the
        // head teacher.
        if (getLoginedUser().getMapType() != 100) {
            manageBtn.setVisibility(View.GONE);
            manageBtn.setOnClickListener(null);
        }
        // initData starts the first server load; initSearch only wires listeners and needs no data
        // yet.
        initData();
        initSearch();
    }

    private void initSearch() {
        // Leaves search: hides the keyboard, empties and unfocuses the field, restores the header
        // and list, then rebuilds the tabs from typeList.
        clearSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                noMsgResult.setVisibility(View.GONE);
                keySearch.setText("");
                keySearch.clearFocus();
                shadeLayer.setVisibility(View.GONE);
                addressListView.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.VISIBLE);
                searchLayout.setVisibility(View.GONE);
                frameHead.setVisibility(View.VISIBLE);
                // This detector cycles through the two tabs (0, 1): a right fling from 0
                // wraps to 1, and a left fling from 1 wraps to 0. It uses the same 20 px and
                // horizontal-dominance rules as the one in onCreate.
                mGestureDetector = new GestureDetector(new SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
                        float x = e2.getX() - e1.getX();
                        float y = e2.getY() - e1.getY();
                        float x_limit = 20;
                        float x_abs = Math.abs(x);
                        float y_abs = Math.abs(y);

                        if (x_abs >= y_abs) {
                            if (x > x_limit || x < -x_limit) {
                                if (x > 0) {
                                    if (position <= 1 && position > 0) {
                                        position = position - 1;
                                    } else if (position == 0) {
                                        position = 1;
                                    }
                                    setSelector(position);
                                } else if (x <= 0) {
                                    if (position < 1) {
                                        position = position + 1;
                                    } else if (position == 1) {
                                        position = 0;
                                    }
                                    setSelector(position);
                                }
                            }
                        }
                        if (addressAdapter != null) {
                            addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                        }
                        return true;
                    }
                });
                // Views and lists are cleared before setAdapter so getTab does not append a second
                // set of tabs and the indexes stay aligned with typeList.
                imageViews.clear();
                textViews.clear();
                txlTabs.removeAllViewsInLayout();
                setAdapter();
            }
        });
        // Gaining focus enters search mode, with the shade over the list while the field is empty;
        // losing focus leaves search through the full clearSearch path.
        keySearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                if (hasFocus) {
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        shadeLayer.setVisibility(View.VISIBLE);
                    } else {
                        shadeLayer.setVisibility(View.GONE);
                    }
                    frameHead.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    shadeLayer.setVisibility(View.GONE);
                    frameHead.setVisibility(View.VISIBLE);
                    clearSearch.setVisibility(View.GONE);
                    clearSearch.performClick();
                }
            }
        });
        // Tapping the shaded area outside the field leaves search the same way.
        shadeLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (keySearch.isFocusable()) {
                    clearSearch.performClick();
                }
            }
        });
        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence words, final int start, final int before, final int count) {
                // Matching is a case-sensitive substring test of the trimmed text against each
                // member's show name; e.g. "Li" matches "Li Ming" but not "li ming", and members
                // with an empty show name never match.
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.VISIBLE);
                } else {
                    shadeLayer.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
                List<ContactClassMember> searchedAllMemberList = new ArrayList<ContactClassMember>();
                ArrayList<BaseMenuDto> searchedBaseMenuDtoList = new ArrayList<BaseMenuDto>();
                List<EtohUser> searchedAllMemberEtohUser = new ArrayList<EtohUser>();
                if (!Validators.isEmpty(allMemberList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
                    for (ContactClassMember user : allMemberList) {
                        final String value = user.getShowName();
                        if (!Validators.isEmpty(value) && value.contains(words.toString().trim())) {
                            searchedAllMemberList.add(user);
                        }
                    }
                    searchedAllMemberEtohUser = contactClassMemberListToEtohUserList(searchedAllMemberList);
                }
                // Each match is wrapped like a tab entry, with a bundle carrying the user and the
                // group id for UserInfoActivity.
                if (!Validators.isEmpty(searchedAllMemberEtohUser)) {
                    for (final EtohUser user : searchedAllMemberEtohUser) {
                        final Bundle bundle = new Bundle();
                        bundle.putSerializable("userinfo", user);
                        bundle.putString("class_in_id", groupId);
                        searchedBaseMenuDtoList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
                    }
                }
                // Matches get a new adapter over the results; empty text with no cached members
                // shows the shaded list; text with no cached members, or cached members but no
                // matches, shows the no-result message; empty text with cached members rebuilds
                // the tabs and full list.
                if (searchedBaseMenuDtoList.size() > 0) {
                    addressListView.setVisibility(View.VISIBLE);
                    noMsgResult.setVisibility(View.GONE);
                    shadeLayer.setVisibility(View.GONE);
                    // The search adapter is built without the selection callback that setAdapter
                    // attaches.
                    if (!Validators.isEmpty(keySearch.getText().toString().trim())) {
                        addressAdapter = new MyClassMemberAdapter(MyClassMemberActivity.this, searchedBaseMenuDtoList, getLoginedUser().getUserId());
                        addressListView.setAdapter(addressAdapter);
                    }
                } else if (Validators.isEmpty(allMemberList) && Validators.isEmpty(keySearch.getText().toString().trim())) {
                    noMsgResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    contentLayout.setVisibility(View.VISIBLE);
                    shadeLayer.setVisibility(View.VISIBLE);
                } else if (Validators.isEmpty(allMemberList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
                    noMsgResult.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.GONE);
                    shadeLayer.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                } else if (!Validators.isEmpty(allMemberList) && Validators.isEmpty(keySearch.getText().toString().trim())) {
                    noMsgResult.setVisibility(View.GONE);
                    addressListView.setVisibility(View.VISIBLE);
                    shadeLayer.setVisibility(View.VISIBLE);
                    imageViews.clear();
                    textViews.clear();
                    txlTabs.removeAllViewsInLayout();
                    setAdapter();
                    contentLayout.setVisibility(View.VISIBLE);
                } else if (!Validators.isEmpty(allMemberList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
                    noMsgResult.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.GONE);
                    shadeLayer.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
    }

    private void initData() {
        final String userTimeTag = PreferenceConstants.getLastLoadClassMemberTime(groupId, getLoginedUser().getUserId());
        String date = (String) getPreferenceModel().getSystemProperties(userTimeTag, "000", Types.STRING);
        // The server load runs on every creation of the screen, with isFirst true so its result
        // builds the tabs and wires the manage button.
        firstSaveDataToLocal(true);
    }

    private void setAdapter() {
        // The first type's users are prepared up front, with the head teacher moved first when
        // that type is teachers; an empty typeList gives an empty list.
        if (!Validators.isEmpty(typeList)) {
            int type = typeList.get(0).getOwnerType();
            if (type == com.selmelia.jalvilio.android.enums.UserType.TEACHER.getValue()) {
                List<EtohUser> headTeacherFirst = headTeacherFirst(typeList.get(0).getUserList());
                getBaseMenuDtoList(headTeacherFirst);
            } else {
                getBaseMenuDtoList(typeList.get(0).getUserList());
            }
        } else {
            getBaseMenuDtoList(new ArrayList<EtohUser>());
        }
        // getTab appends the tab views and setSelector(0) selects the first; with no types,
        // setSelector's loop does nothing and the no-result view is shown.
        getTab(typeList);
        setSelector(0);
        // The adapter reports ticks through Callback2 as an ActivityMenuDto and a flag, "1" to add
        // the user's id and "0" to remove it; any other flag is ignored.
        addressAdapter = new MyClassMemberAdapter(this, baseMenuDtoList, getLoginedUser().getUserId());
        addressAdapter.setPhotoAreaLister(new Callback2() {

            @Override
            public void callback(final Object... params) {
                ActivityMenuDto dto = (ActivityMenuDto) params[0];
                String isAdd = (String) params[1];
                if (isAdd.equals("1")) {
                    selectedIds.add(dto.getUser().getUserId());
                } else if (isAdd.equals("0")) {
                    selectedIds.remove(dto.getUser().getUserId());
                }
            }
        });
        addressListView.setAdapter(addressAdapter);
    }

    /**
     * Each entry opens UserInfoActivity, with the user and this group's id in its bundle.
     */
    private void getBaseMenuDtoList(final List<EtohUser> userList) {
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        for (final EtohUser user : userList) {
            final Bundle bundle = new Bundle();
            bundle.putSerializable("userinfo", user);
            bundle.putString("class_in_id", groupId);
            baseMenuDtoList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
        }
    }

    private void getTab(final List<UserType> typeList) {
        // Adds one tab per teacher or student type, keeping list order, and hides the divider line
        // on the tab for the list's last entry.
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).getOwnerType() == com.selmelia.jalvilio.android.enums.UserType.TEACHER.getValue()
                    || typeList.get(i).getOwnerType() == com.selmelia.jalvilio.android.enums.UserType.STUDENT.getValue()) {
                final RelativeLayout tabLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.my_class_member_tab_item, null);
                final TextView tabName = (TextView) tabLayout.findViewById(R.id.tabTextView);
                final ImageView imageView = (ImageView) tabLayout.findViewById(R.id.imageView);
                final View line = tabLayout.findViewById(R.id.line);
                if (i == typeList.size() - 1) {
                    line.setVisibility(View.GONE);
                }
                tabName.setText(typeList.get(i).getOwnerName());
                if (typeList.get(i).getOwnerType() == com.selmelia.jalvilio.android.enums.UserType.TEACHER.getValue()) {
                    imageView.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_class_tea));
                } else {
                    imageView.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.icon_class_stu));
                }
                // The loop variable cannot be captured by the anonymous class, so init(i) stores
                // the tab index in the listener; a click selects that tab and refreshes the list.
                tabLayout.setOnClickListener(new OnClickListener() {
                    private int id;

                    @Override
                    public void onClick(final View v) {
                        setSelector(id);
                        addressAdapter.notifyDataSetChanged(baseMenuDtoList);
                    }

                    public OnClickListener init(final int id) {
                        this.id = id;
                        return this;
                    }
                }.init(i));
                txlTabs.addView(tabLayout);
                // Each tab takes half the screen width, room for the two tabs the fling logic
                // toggles between. The width is set after addView, which assigns layout params to
                // the view inflated without a parent.
                tabLayout.getLayoutParams().width = DisplayUtils.getDisplayMetrics(this).widthPixels / 2;
                imageViews.add(imageView);
                textViews.add(tabName);
            }
        }

    }

    public void setSelector(final int id) {
        position = id;
        // Switching tabs drops any ticked ids, so a removal only ever covers members of the
        // selected type.
        selectedIds.clear();
        // Walks every type, relying on imageViews and textViews holding one view per typeList
        // entry in the same order; the matching index is highlighted and becomes the source of
        // baseMenuDtoList and removeUserTypeVal.
        for (int i = 0; i < typeList.size(); i++) {
            if (id == i) {
                imageViews.get(i).setSelected(true);
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_head_bg));
                int type = typeList.get(id).getOwnerType();
                removeUserTypeVal = type;
                if (type == com.selmelia.jalvilio.android.enums.UserType.TEACHER.getValue()) {
                    List<EtohUser> headTeacherFirst = headTeacherFirst(typeList.get(id).getUserList());
                    getBaseMenuDtoList(headTeacherFirst);
                } else {
                    getBaseMenuDtoList(typeList.get(id).getUserList());
                }
            } else {
                imageViews.get(i).setSelected(false);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
        // An index past typeList, such as setSelector(0) with no types, or a tab with no users
        // shows the no-result view.
        if (id < typeList.size() && typeList.get(id).getUserList().size() > 0) {
            noResult.setVisibility(View.GONE);
        } else {
            noResult.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Puts the head teacher at the top of a teacher list. Users are keyed by id in a HashMap, so
     * when the head teacher is found the others follow in the map's iteration order, not the input
     * order, and users sharing an id collapse into one. A null or empty input gives a new empty
     * list; an empty headTeacherId, or one not in the list, returns the input list itself.
     * Example: [A, B, H] with headTeacherId H gives H first, then A and B in hash order.
     */
    private List<EtohUser> headTeacherFirst(final List<EtohUser> userList) {
        final List<EtohUser> teacherFirstList = new ArrayList<EtohUser>();
        if (userList == null || userList.isEmpty()) {
            return teacherFirstList;
        }

        if (!TextUtils.isEmpty(headTeacherId)) {
            Map<String, EtohUser> userMap = new HashMap<String, EtohUser>();
            for (EtohUser user : userList) {
                userMap.put(user.getUserId(), user);
            }
            if (userMap.get(headTeacherId) != null) {
                teacherFirstList.add(userMap.get(headTeacherId));
                userMap.remove(headTeacherId);

                for (Map.Entry<String, EtohUser> entry : userMap.entrySet()) {
                    teacherFirstList.add(entry.getValue());
                }

                userMap.clear();
                return teacherFirstList;
            }
        }

        return userList;
    }

    /**
     * Keeps only teacher and student types in their original order and drops any other owner type,
     * so typeList indexes line up with the tabs getTab creates.
     */
    private List<UserType> getNoParentTypeLIst(List<UserType> typeList) {
        List<UserType> noParentList = new ArrayList<UserType>();
        for (int i = 0; i < typeList.size(); i++) {
            if (typeList.get(i).getOwnerType() == com.selmelia.jalvilio.android.enums.UserType.TEACHER.getValue()
                    || typeList.get(i).getOwnerType() == com.selmelia.jalvilio.android.enums.UserType.STUDENT.getValue()) {
                noParentList.add(typeList.get(i));
            }
        }
        return noParentList;
    }

    /**
     * Back closes the screen without setting a result, so the caller receives member_num only
     * after a removal.
     */
    @Override
    public void onBackPress() {
        finish();
    }

    /**
     * Loads all members of the group from the server and refreshes the local cache. With isFirst
     * true the result builds the tabs and wires the manage button; with false it only reloads
     * allMemberList for search and sets isGetData.
     */
    private void firstSaveDataToLocal(final boolean isFirst) {
        final BaseHttpTask task = new BaseHttpTask(MyClassMemberActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(final Results result) {
                // The data callback below turns the JSON response into this list of UserType
                // before this runs.
                List<UserType> resultList = (List<UserType>) result.getObject();
                // Each type's cached rows for this user and group are deleted before the new ones
                // are inserted, so a repeated load replaces them rather than adding copies.
                for (UserType userType : resultList) {
                    List<ContactClassMember> classMemberList = etohUserListToContactClassMemberList(userType.getUserList());
                    contactClassMemberAdapter.removeOneClassTypeByUserId(getLoginedUser().getUserId(), groupId, userType.getOwnerType());
                    contactClassMemberAdapter.batchAddOneClassType(classMemberList);
                }
                // 记录最后一次加载全部成员的时间
                getPreferenceModel().saveSystemProperties(PreferenceConstants.getLastLoadClassMemberTime(groupId, getLoginedUser().getUserId()),
                        DateUtils.date2StringByDay(new Date()), Types.STRING);
                // A successful load makes search available.
                searchBtn.setVisibility(View.VISIBLE);
                if (isFirst) {
                    // allMemberList is not set on this path; the search button reads it from the
                    // database when tapped.
                    typeList = getNoParentTypeLIst(resultList);
                    setAdapter();
                    // Manage enters selection mode: the manage button is swapped for the remove
                    // button and the adapter is given selectedIds to track ticks.
                    manageBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            manageBtn.setVisibility(View.GONE);
                            moveBtn.setVisibility(View.VISIBLE);
                            moveBtn.setText("移除");
                            addressAdapter.notifyDataSetChanged(selectedIds, true);

                        }
                    });
                } else {
                    allMemberList = contactClassMemberAdapter.getAllClassMemberList(getLoginedUser().getUserId(), groupId);
                    isGetData = true;
                }

            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(final JSONObject jSONObject) throws JSONException {
                return JsonEntityUtils.clazzAddressBook(jSONObject);
            }
        });

        // The request is built from the login ticket, the group endpoint on the user's configured
        // base URL, and the form fields, passed to execute in that order.
        final Params param1 = new Params(getLoginedUser().getTicket());
        final Params param2 = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/getUserInGroup.htm");
        final HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        final Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    private void removeMemberTask(final String codes) {
        final BaseHttpTask removeTask = new BaseHttpTask(MyClassMemberActivity.this, true);
        removeTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(final Results result) {
                // The remaining count is the total of all type lists minus the removed ids; e.g.
                // 25 students and 3 teachers with codes "a,b" gives 28 - 2 = 26. It goes back to
                // the caller as member_num with RESULT_OK, and the screen closes.
                String[] ids = codes.split(",");
                int total = 0;
                for (UserType list : typeList) {
                    total += list.getUserList().size();
                }
                int leftNum = total - ids.length;
                ToastUtils.displayTextLong(MyClassMemberActivity.this, result.getMessage());
                Intent intent = new Intent();
                intent.putExtra("member_num", leftNum);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        // On failure the server message is shown and the screen stays open with the selection
        // kept.
        removeTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(final Results result) {
                ToastUtils.displayTextLong(MyClassMemberActivity.this, result.getMessage());
            }
        });
        removeTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(final com.alibaba.fastjson.JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.removeClassMember(jsonObject);
            }

        });
        final Params param1 = new Params(getLoginedUser().getTicket());
        final Params param2 = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/removeGroupUser.htm");
        final HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        // ownerType is the selected tab's type, which matches every id in codes because a tab
        // change clears the selection.
        paramsMap.put("ownerType", removeUserTypeVal + "");
        paramsMap.put("selfId", getLoginedUser().getUserId());
        paramsMap.put("userId", codes);
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        final Params param3 = new Params(paramsMap);
        removeTask.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");

    }

    /**
     * Copies a cached member into the EtohUser shape the menu entries use; showName, ownerUserId
     * and classId are not copied, and search has already matched on showName before this runs.
     */
    private List<EtohUser> contactClassMemberListToEtohUserList(List<ContactClassMember> contactClassMemberList) {
        List<EtohUser> etohUserList = new ArrayList<EtohUser>();
        for (int j = 0; j < contactClassMemberList.size(); j++) {
            ContactClassMember classMember = contactClassMemberList.get(j);
            EtohUser user = new EtohUser();
            user.setUserId(classMember.getUserId());
            user.setName(classMember.getRealName());
            user.setHeadIconUrl(classMember.getHeadUrl());
            user.setSubInfo(classMember.getSubInfo());
            user.setIsHeadMaster(classMember.getIsHeadMaster());
            user.setOwnerType(classMember.getOwnerType());
            user.setHasLogin(classMember.isHasLogin());
            etohUserList.add(user);
        }
        return etohUserList;

    }

    /**
     * Builds cache rows owned by the logged-in user for this group. showName is the remark name
     * from RemarkNameUtil, or the real name when the remark is empty; e.g. a user named Ann with
     * no remark gets showName Ann.
     */
    private List<ContactClassMember> etohUserListToContactClassMemberList(List<EtohUser> etohUserList) {
        List<ContactClassMember> classMemberList = new ArrayList<ContactClassMember>();
        for (int j = 0; j < etohUserList.size(); j++) {
            EtohUser etohUser = etohUserList.get(j);
            ContactClassMember user = new ContactClassMember();
            user.setUserId(etohUser.getUserId());
            user.setRealName(etohUser.getName());
            user.setHeadUrl(etohUser.getHeadIconUrl());
            user.setOwnerUserId(getLoginedUser().getUserId());
            user.setOwnerType(etohUser.getOwnerType());
            user.setSubInfo(etohUser.getSubInfo());
            user.setIsHeadMaster(etohUser.getIsHeadMaster());
            user.setClassId(groupId);
            user.setHasLogin(etohUser.isHasLogin());
            final String nickName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(), etohUser.getName());
            user.setShowName(Validators.isEmpty(nickName) ? etohUser.getName() : nickName);
            classMemberList.add(user);
        }
        return classMemberList;

    }

    /**
     * 判断记录时间是否为今天
     * @param recordTime
     * @return boolean
     */
    private boolean getClassDataIfToday(String recordTime) {
        Date rTime = DateUtils.string2Date(recordTime);
        return DateUtils.isInOneDay(rTime, new Date());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopWatcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopWatcher();
    }

    /**
     * The null check covers teardown before initClass has created the watcher.
     */
    private void stopWatcher() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }
}
