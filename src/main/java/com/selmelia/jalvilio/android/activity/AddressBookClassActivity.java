/*
 * Shows the members of one class in three tabs, lets the user open a member's details or pick
 * several members, and filters the current tab by name. Members are read from the local database
 * first so the list appears at once. Two chained server requests then refresh each owner type. The
 * second request's success reloads the database and rebuilds the tabs, and it also loads the full
 * member list that search needs. In multi-select mode, selectedIds, selectedUserList, photoMap and
 * the avatar strip must change together, and the confirm count is always the selected ids minus
 * the preselected initUser ids. position links typeList, orderType and the tab buttons, so all
 * three must keep the teacher, student, parent order.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.adapter.AddressClassAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.HomeWatcher;
import com.selmelia.jalvilio.android.broadcastreceiver.RemarkNameModifyReceiver;
import com.selmelia.jalvilio.android.common.CacheIdConstants;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.ContactClassMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.ContactClassMember;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.entity.UserType;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserOwnerTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.BaseActivityUtils;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.ContextUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.DrawableUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.RotateAnimationUtil;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * Builds on AddressChooseActivity, which supplies the fields read from the intent here
 * (searchWord, msgId, isCircleAdd, initUser, selectedUserList) and the confirm listener used for
 * multi-select.
 */
public class AddressBookClassActivity extends AddressChooseActivity {

    @InjectView(R.id.nullLayout)
    private RelativeLayout       nullLayout;
    @InjectView(R.id.badNetworkLayout)
    private RelativeLayout       badNetworkLayout;
    @InjectView(R.id.loadingLayout)
    private RelativeLayout       loadingLayout;
    @InjectView(R.id.loadingAnimIV)
    private ImageView            loadingAnimIV;
    @InjectView(R.id.no_msg_result)
    private RelativeLayout       noMsgResult;
    @InjectView(R.id.loadAginBtn)
    private Button               loadAginBtn;
    @InjectView(R.id.addGroupBtn)
    private Button               addGroupBtn;
    @InjectView(R.id.mainLayout)
    private RelativeLayout       mainLayout;
    @InjectView(R.id.noticeImage)
    private ImageView            noticeImage;
    @InjectView(R.id.noticeContent)
    private TextView             noticeContent;
    @InjectView(R.id.contentLayout)
    private RadioGroup           roleChangeArea;
    @InjectView(R.id.addressListView)
    private ListView             addressListView;
    @InjectView(R.id.photoArea)
    private RelativeLayout       photoArea;
    @InjectView(R.id.photoLinearLayout)
    private LinearLayout         photoLinearLayout;
    @InjectView(R.id.hscrollView)
    private HorizontalScrollView hscrollView;
    @InjectView(R.id.returnBtn)
    private RelativeLayout       returnBtn;
    @InjectView(R.id.rightBtn2)
    private Button               rightBtn;
    @InjectView(R.id.keySearch)
    private DelEditText          keySearch;
    @InjectView(R.id.clearSearch)
    private TextView             clearSearch;
    @InjectView(R.id.searchLayout)
    private LinearLayout         searchLayout;
    @InjectView(R.id.shadeLayer)
    private ImageView            shadeLayer;

    /**
     * Pixel size of 10dp, computed once. The avatar size (36dp) and the per-avatar scroll step
     * (46dp) are derived from it.
     */
    private int                  dp10;

    private RotateAnimation      animation;
    /**
     * Supplies the rotation used by the loading indicator.
     */
    private RotateAnimationUtil  util;

    /**
     * Class id from the "groupId" extra. It keys every DAO query, cache entry, preference key and
     * request in this screen, so it must be set before initClass runs.
     */
    private String               groupId;

    /**
     * DAO that stores the cached members of each class and owner type for the logged-in user.
     */
    private ContactClassMemberDao contactClassMemberAdapter   = DBManager.getContactClassMemberDaoAdapter();
    /**
     * Sent to the server as "isGraduate" and copied into each member's detail bundle.
     */
    private boolean              isGraduated                  = false;

    public static final String   IS_CIRCLE_ADD                = "is_circle_add";
    public static final String   CIRCLE_ID                    = "circleId";
    public static final String   PARAM_ISGRADUATED            = "is_graduated";

    public static final String   TXL_CLAZZ                    = "txl.clazz";

    /** Multi-selection mode **/
    private boolean              isMulSel;
    public static final String   PARAM_MULSEL                 = "calss_mul";

    /**
     * Members of all owner types in this class. It is loaded only after the second server request
     * succeeds, and until then doSearch finds nothing.
     */
    List<ContactClassMember>     allMemberList;

    /**
     * Ids of selected users, including the preselected initUser ids. The confirm count subtracts
     * initUser.size(), so 5 selected with 2 preset shows 3.
     */
    private ArrayList<String>    selectedIds;

    /** One entry per tab: teacher, student, parent **/
    private List<UserType>       typeList                     = new ArrayList<UserType>();

    /**
     * Rows for the current tab. getBaseMenuDtoList assigns a new list each time, so callers pass
     * the current reference to the adapter through notifyDataSetChanged(list, timeMap).
     */
    private List<BaseMenuDto>    baseMenuDtoList              = new ArrayList<BaseMenuDto>();

    private AddressClassAdapter  addressAdapter;

    /** Selected avatars in the photo area, keyed by user id **/
    private HashMap<String, View> photoMap                     = new HashMap<String, View>();

    /** Owner type value for each tab position **/
    private int[]                orderType                    = new int[] { 2, 1, 3 };
    /**
     * Index of the current tab. It indexes typeList, orderType and the children of roleChangeArea
     * together.
     */
    private int                  position                     = 0;

    /**
     * Created on the main thread, so the posted Runnables update views on that thread.
     */
    private final Handler        handler                      = new Handler();

    private HomeWatcher          mHomeWatcher;

    /**
     * Last login time per user id. It is read from the cache first and replaced by
     * requestLoginTime, and it is passed to the adapter with every row list.
     */
    Map<String, Long>            timeMap                      = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_class);

        // Converts 10dp to pixels for the current screen density, so on a 3x screen dp10 is 30.
        dp10 = (int) DisplayUtils.getPxByDp(this, 10f);

        // Sets up the empty view that doSearch shows when a keyword matches nobody.
        noticeImage.setBackgroundResource(R.drawable.not_found_linkman);
        noticeContent.setText("\u6ca1\u6709\u627e\u5230\u8054\u7cfb\u4eba");

        util = new RotateAnimationUtil();
        // Full-turn rotation attached to the loading image shown while the first request runs.
        animation = util.getRotateAnimation(0, 360);
        loadingAnimIV.setAnimation(animation);

        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupId");

        // Optional keyword that is applied to the search box once the server data has loaded.
        searchWord = intent.getStringExtra("search.key");
        msgId = intent.getStringExtra("msgId");
        isForwordSingle = getIntent().getBooleanExtra(ForwordActivity.FORWORD_SINGLE, false);
        msgGroupId = intent.getStringExtra("msgGroupId");

        // Switches between single mode, where a row opens member details, and multi-select mode.
        isMulSel = intent.getBooleanExtra(PARAM_MULSEL, false);

        isCircleAdd = intent.getBooleanExtra(IS_CIRCLE_ADD, false);
        circleId = getIntent().getStringExtra(CIRCLE_ID);

        isGraduated = intent.getBooleanExtra(PARAM_ISGRADUATED, false);

        // Missing list extras become empty lists, so later size() and contains() calls need no
        // null checks.
        selectedIds = intent.getStringArrayListExtra("selectedIds");
        if (selectedIds == null) {
            selectedIds = new ArrayList<String>();
        }
        initUser = intent.getStringArrayListExtra("initIds");
        if (initUser == null) {
            initUser = new ArrayList<String>();
        }

        selectedUserList = (ArrayList<EtohUser>) intent.getSerializableExtra("selectedUserList");
        if (selectedUserList == null) {
            selectedUserList = new ArrayList<EtohUser>();
        }
        // Runs after every extra is read, because the selection setup and the data load both
        // depend on them.
        initClass();

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /* **********************************************************************************************
     * private
     * **********************************************************************************************/
    private void initClass() {

        returnBtn.setVisibility(View.VISIBLE);
        // In multi-select mode, the selection is put into the result before closing. In single
        // mode the screen closes with no result.
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isMulSel) {
                    resultBack();
                }
                finish();
            }

        });

        // Hides the soft keyboard when Home is pressed. The watcher is stopped in onPause and
        // onDestroy.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                InputMethodManager imm = (InputMethodManager) AddressBookClassActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keySearch.getWindowToken(), 0);
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();

        // Redraws the rows after a remark name changes, so shown names pick up the new value.
        setNameChangeModifyCallBack(new RemarkNameModifyReceiver.ChangeNameInPage() {

            @Override
            public void callBack(String targetId, String newRemarkName) {
                if (addressAdapter != null) {
                    addressAdapter.notifyDataSetChanged();
                }
            }
        });

        // Show the avatars of users already selected
        if (isMulSel) {
            photoArea.setVisibility(View.VISIBLE);
            photoLinearLayout.removeAllViews();
            // Captured by the delayed Runnable below, so it is computed once and never reassigned.
            int nowNum = selectedIds.size() - initUser.size();
            for (final EtohUser e : selectedUserList) {
                if (!initUser.contains(e.getUserId())) {
                    ImageView imageView = new ImageView(this);
                    // With dp10 = 30 px, the avatar is 108 px square, and the 30 px left margin
                    // spaces the avatars apart.
                    int dp36 = dp10 * 36 / 10;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                    layoutParams.leftMargin = dp10;
                    imageView.setLayoutParams(layoutParams);
                    String url = e.getHeadIconUrl();
                    if (Validators.isEmpty(url)) {
                        imageView.setImageResource(R.drawable.avatar_default_80);
                    } else {
                        BitmapUtils.loadImg4Url(this, imageView, url, ImageEnums.AVATAR_SMALL);
                    }
                    addClickEvent(imageView, e);
                    photoMap.put(e.getUserId(), imageView);
                    photoLinearLayout.addView(imageView);
                }
            }
            addGroupBtn.setText("\u786e\u5b9a(" + nowNum + ")");
            setBtnEnable(nowNum, addGroupBtn);
            // Scrolls to the end of the strip. Each avatar takes 46dp (36 wide plus a 10 margin),
            // so with dp10 = 30 and 3 avatars the offset is 138 * 3 = 414 px. The short delay lets
            // the added views be laid out first.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    hscrollView.scrollTo(dp10 * (46) / 10 * nowNum, 0);
                }

            }, 5L);
            addGroupBtn.setOnClickListener(mulSelConfirmBtnListener);
        }

        // Must run before initSearch's listeners fire, because the clear handler uses
        // addressAdapter, which setAdapter creates.
        initData();

        initSearch();
    }

    private void initSearch() {
        // Resets the search: it hides the keyboard, empties the box (which also runs doSearch with
        // blank text), and puts the full tab list back.
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }

                noMsgResult.setVisibility(View.GONE);
                keySearch.setText("");
                keySearch.clearFocus();
                shadeLayer.setVisibility(View.GONE);
                addressListView.setVisibility(View.VISIBLE);
                addressAdapter.notifyDataSetChanged(baseMenuDtoList, timeMap);
            }
        });

        // Losing focus clears the search through the same clear handler. Gaining focus with blank
        // text shows the shade layer.
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        shadeLayer.setVisibility(View.VISIBLE);
                    } else {
                        shadeLayer.setVisibility(View.GONE);
                    }
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    clearSearch.performClick();
                }
            }
        });

        // Tapping the shade outside the list ends a search that has not started.
        shadeLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (keySearch.isFocusable()) {
                    clearSearch.performClick();
                }
            }
        });

        // Filters on every keystroke. There is no delay between changes.
        keySearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count) {
                doSearch(words.toString());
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
     * Filters allMemberList to the current tab and shows one of three results: the matching rows,
     * the full tab list when the box is blank, or the no-result view when text matches nobody.
     */
    private void doSearch(String words) {

        if (Validators.isEmpty(keySearch.getText().toString().trim())) {
            shadeLayer.setVisibility(View.VISIBLE);
        } else {
            shadeLayer.setVisibility(View.GONE);
        }

        List<ContactClassMember> searchedAllMemberList = new ArrayList<ContactClassMember>();
        List<BaseMenuDto> searchedBaseMenuDtoList = new ArrayList<BaseMenuDto>();

        List<EtohUser> searchedAllMemberEtohUser = new ArrayList<EtohUser>();
        // Nothing is filtered until allMemberList has loaded or while the trimmed text is blank.
        if (!Validators.isEmpty(allMemberList) && !Validators.isEmpty(keySearch.getText().toString().trim())) {
            for (ContactClassMember user : allMemberList) {
                String value = user.getShowName();
                // Keeps members whose owner type equals orderType for the current tab and whose
                // show name contains the trimmed keyword, ignoring case. For example, "li" matches
                // "Lily" and "Ali".
                if (orderType[position] == user.getOwnerType() && !Validators.isEmpty(value) && value.toLowerCase().contains(words.toLowerCase().trim())) {
                    searchedAllMemberList.add(user);
                }
            }
            searchedAllMemberEtohUser = contactClassMemberListToEtohUserList(searchedAllMemberList);
        }
        if (!Validators.isEmpty(searchedAllMemberEtohUser)) {
            for (EtohUser user : searchedAllMemberEtohUser) {
                // Builds rows the same way as getBaseMenuDtoList, so search results behave like
                // normal rows in either mode.
                if (isMulSel) {
                    searchedBaseMenuDtoList.add(new SelectionMenuDto(user));
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("userinfo", user);
                    bundle.putBoolean("is_graduated", isGraduated);
                    bundle.putBoolean("is_contact_class_in", true);
                    bundle.putString("class_in_id", groupId);
                    searchedBaseMenuDtoList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
                }
            }
        }
        if (searchedBaseMenuDtoList.size() > 0) {

            addressListView.setVisibility(View.VISIBLE);
            noMsgResult.setVisibility(View.GONE);

            shadeLayer.setVisibility(View.GONE);

            // The filtered list is applied only while the box still holds text.
            if (!Validators.isEmpty(keySearch.getText().toString().trim())) {
                if (addressAdapter != null) {
                    addressAdapter.notifyDataSetChanged(searchedBaseMenuDtoList, timeMap);
                }
            }
        } else if (Validators.isEmpty(keySearch.getText().toString().trim())) {

            noMsgResult.setVisibility(View.GONE);
            addressListView.setVisibility(View.VISIBLE);
            shadeLayer.setVisibility(View.VISIBLE);

            if (addressAdapter != null) {
                addressAdapter.notifyDataSetChanged(baseMenuDtoList, timeMap);
            }

        } else {

            noMsgResult.setVisibility(View.VISIBLE);
            addressListView.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);

        }
    }

    /**
     * Shows the cached members first. A status view is shown only when the current tab has no
     * cached members.
     */
    private void initData() {
        // Show cached members first, then refresh from the server
        loadFromDatabase();
        if (Validators.isEmpty(typeList.get(position).getUserList())) {
            if (!ContextUtils.hasNetwork(AppApplication.getApplication())) {
                // Arguments match the first request below, so the retry button repeats the start
                // of the same chain.
                initBadNetWork(2, true);
            } else {
                setResultViewShow(loadingLayout);
            }
        }
        // Always starts the refresh chain, even when cached data is shown. On success the type-2
        // request triggers a type-1 request.
        requestData(2, true);
    }

    private void loadFromDatabase() {

        // Rebuilds the three tabs from the DAO in teacher, student, parent order, which orderType
        // and the tab buttons depend on.
        typeList.clear();
        List<ContactClassMember> teacherList = contactClassMemberAdapter.getOneClassTypeList(getLoginedUser().getUserId(), groupId,
                String.valueOf(UserOwnerTypeEnum.TEACHER.getValue()));

        List<ContactClassMember> parentList = contactClassMemberAdapter.getOneClassTypeList(getLoginedUser().getUserId(), groupId,
                String.valueOf(UserOwnerTypeEnum.PARENT.getValue()));
        List<ContactClassMember> studentList = contactClassMemberAdapter.getOneClassTypeList(getLoginedUser().getUserId(), groupId,
                String.valueOf(UserOwnerTypeEnum.STUDENT.getValue()));

        // Cached login times for this class, shown until requestLoginTime returns fresh ones.
        timeMap = (Map) CacheUtils.getObjectFromCache(CacheIdConstants.getTimeContactClassKry(groupId));

        // Only parents and students are sent for login times. Teachers are left out.
        String ids = getIdsList(parentList, studentList);
        if (!ids.isEmpty()) {
            requestLoginTime(ids);
        }

        UserType teacherUserType = new UserType();
        teacherUserType.setOwnerName(UserOwnerTypeEnum.TEACHER.getDescription());
        teacherUserType.setOwnerType(UserOwnerTypeEnum.TEACHER.getValue());
        // An empty list is stored when the query returns none, so getUserList() of any tab is
        // never null after this method.
        if (teacherList != null && !teacherList.isEmpty()) {
            List<EtohUser> teacherEtohUserList = contactClassMemberListToEtohUserList(teacherList);
            teacherUserType.setUserList(teacherEtohUserList);
        } else {
            teacherUserType.setUserList(new ArrayList<EtohUser>());
        }
        typeList.add(teacherUserType);

        UserType studentUserType = new UserType();
        studentUserType.setOwnerName(UserOwnerTypeEnum.STUDENT.getDescription());
        studentUserType.setOwnerType(UserOwnerTypeEnum.STUDENT.getValue());
        if (studentList != null && !studentList.isEmpty()) {
            List<EtohUser> studentEtohUserList = contactClassMemberListToEtohUserList(studentList);
            studentUserType.setUserList(studentEtohUserList);
        } else {
            studentUserType.setUserList(new ArrayList<EtohUser>());
        }
        typeList.add(studentUserType);

        UserType parentUserType = new UserType();
        parentUserType.setOwnerName(UserOwnerTypeEnum.PARENT.getDescription());
        parentUserType.setOwnerType(UserOwnerTypeEnum.PARENT.getValue());
        if (parentList != null && !parentList.isEmpty()) {
            List<EtohUser> parentEtohUserList = contactClassMemberListToEtohUserList(parentList);
            parentUserType.setUserList(parentEtohUserList);
        } else {
            parentUserType.setUserList(new ArrayList<EtohUser>());
        }
        typeList.add(parentUserType);

        // Recreates the tabs and the adapter on every call, including after the server refresh,
        // which returns the view to the first tab.
        setAdapter();

    }

    /**
     * Comma-separated user ids of parents followed by students.
     */
    private String getIdsList(List<ContactClassMember> parentList, List<ContactClassMember> studentList) {
        // Joins ids with commas and adds a separator between the two groups only when both are
        // non-empty. Parents [a, b] and students [c] give "a,b,c", and no parents with students
        // [c] give "c".
        StringBuilder ids = new StringBuilder();
        int i = 0;
        int j = 0;
        for (ContactClassMember member : parentList) {
            i++;
            ids.append(member.getUserId());
            if (i != parentList.size()) {
                ids.append(",");
            }
        }
        if (!ids.toString().isEmpty()) {
            if (studentList != null && studentList.size() > 0) {
                ids.append(",");
            }
        }
        for (ContactClassMember member : studentList) {
            j++;
            ids.append(member.getUserId());
            if (j != studentList.size()) {
                ids.append(",");
            }
        }
        return ids.toString();
    }

    /**
     * Builds rows for the first tab, then creates the tab buttons and selects tab 0, and finally
     * creates an adapter suited to the mode.
     */
    private void setAdapter() {
        if (!Validators.isEmpty(typeList)) {
            getBaseMenuDtoList(typeList.get(0).getUserList());
        } else {
            getBaseMenuDtoList(new ArrayList<EtohUser>());
        }
        getTab(typeList);
        // Must come after getTab, because it checks the button at this index.
        setSelector(0);

        if (isMulSel) {
            addressAdapter = new AddressClassAdapter(this, baseMenuDtoList, selectedUserList, selectedIds, getLoginedUser().getUserId(), groupId);
            addressAdapter.setInitUser(initUser);
            // The adapter calls back with the row, "1" to add or "0" to remove, and the selected
            // count including preset ids. For example, a count of 4 with 1 preset shows 3.
            addressAdapter.setPhotoAreaLister(new Callback2() {

                @Override
                public void callback(final Object... params) {
                    final SelectionMenuDto dto = (SelectionMenuDto) params[0];
                    final String isAdd = (String) params[1];
                    final int initNum = (Integer) params[2];
                    final int nowNum = initNum - initUser.size();
                    // Posted so that the avatar strip and the confirm button change after the
                    // adapter's own handling returns.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            final EtohUser e = dto.getUser();
                            if (isAdd.equals("1")) {
                                ImageView imageView = new ImageView(AddressBookClassActivity.this);
                                int dp36 = dp10 * 36 / 10;
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                                layoutParams.leftMargin = dp10;
                                imageView.setLayoutParams(layoutParams);
                                String url = e.getHeadIconUrl();
                                if (Validators.isEmpty(url)) {
                                    imageView.setImageResource(R.drawable.avatar_default_80);
                                } else {
                                    BitmapUtils.loadImg4Url(AddressBookClassActivity.this, imageView, url, ImageEnums.AVATAR_SMALL);
                                }
                                addClickEvent(imageView, e);
                                photoMap.put(e.getUserId(), imageView);
                                photoLinearLayout.addView(imageView);
                            } else if (isAdd.equals("0")) {
                                // Removal looks up the avatar by user id, so photoMap must hold
                                // every avatar shown in the strip.
                                ImageView imageView = (ImageView) photoMap.get(e.getUserId());
                                photoLinearLayout.removeView(imageView);
                                photoMap.remove(e.getUserId());
                            }
                            addGroupBtn.setText("\u786e\u5b9a(" + nowNum + ")");
                            setBtnEnable(nowNum, addGroupBtn);
                        }
                    });
                    // Scroll offset uses the same 46dp-per-avatar step as initClass. The longer
                    // delay gives the newly added avatar time to be measured.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hscrollView.scrollTo(dp10 * (46) / 10 * nowNum, 0);
                        }
                    }, 200L);
                }
            });

            // Sets up the select-all button for the tab that setSelector just chose, which is
            // always tab 0 here.
            chooseAll();

        } else {
            addressAdapter = new AddressClassAdapter(this, baseMenuDtoList, getLoginedUser().getUserId(), groupId, isGraduated);
        }

        addressListView.setAdapter(addressAdapter);
    }

    /**
     * Each row opens UserInfoActivity with the member, the graduated flag, the in-class flag and
     * the class id, unless multi-select is on, in which case each row is a selectable entry.
     */
    private void getBaseMenuDtoList(List<EtohUser> userList) {

        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        for (EtohUser user : userList) {
            if (isMulSel) {
                baseMenuDtoList.add(new SelectionMenuDto(user));
            } else {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userinfo", user);
                bundle.putBoolean("is_graduated", isGraduated);
                bundle.putBoolean("is_contact_class_in", true);
                bundle.putString("class_in_id", groupId);
                baseMenuDtoList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
            }
        }
    }

    /**
     * Adds one radio button per owner type. The first gets a left-edge background, the last a
     * right-edge background, and any middle tab a center background. With a single type, only the
     * left background is used.
     */
    private void getTab(List<UserType> typeList) {
        roleChangeArea.removeAllViews();
        RadioButton radioButton;
        final int state = android.R.attr.state_checked;
        for (int i = 0; i < typeList.size(); i++) {
            radioButton = (RadioButton) LayoutInflater.from(this).inflate(R.layout.address_class_tab_item, null);
            radioButton.setText(typeList.get(i).getOwnerName());
            if (i == 0) {
                Drawable unchecked = getResources().getDrawable(R.color.color_transparent);
                Drawable checked = SkinResourcesUtils.getDrawable(R.drawable.address_class_tab_bg_left_checked);
                radioButton.setBackgroundDrawable(DrawableUtils.getLeftTabDrawable(state, unchecked, checked));
            } else if (i == typeList.size() - 1) {
                Drawable unchecked = getResources().getDrawable(R.color.color_transparent);
                Drawable checked = SkinResourcesUtils.getDrawable(R.drawable.address_class_tab_bg_right_checked);
                radioButton.setBackgroundDrawable(DrawableUtils.getRightTabDrawable(state, unchecked, checked));
            } else {
                Drawable unchecked = SkinResourcesUtils.getDrawable(R.drawable.address_class_tab_bg_center);
                Drawable checked = new ColorDrawable(SkinResourcesUtils.getColor(R.color.color_head_bg));
                radioButton.setBackgroundDrawable(DrawableUtils.getCenterTabDrawable(state, unchecked, checked));
            }
            roleChangeArea.addView(radioButton);
            // Captures the index, because the button's listener needs a final copy of the loop
            // variable.
            final int id = i;
            radioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSelector(id);

                    String word = keySearch.getEditableText().toString().trim();

                    // An empty tab shows the bad-network view only when this class has never
                    // loaded and there is no network. Otherwise it shows the empty view.
                    if (baseMenuDtoList.isEmpty()) {
                        if (!dataLoaded()) {
                            if (!ContextUtils.hasNetwork(AppApplication.getApplication())) {
                                initBadNetWork(2, true);
                            } else {
                                noResultShow();
                            }
                        } else {
                            noResultShow();
                        }
                    } else {
                        setDataViewShow();
                        // Switching tabs keeps the keyword. With text present, the search runs
                        // again against the new tab.
                        if (TextUtils.isEmpty(word)) {
                            addressAdapter.notifyDataSetChanged(baseMenuDtoList, timeMap);
                        } else {
                            doSearch(word);
                        }
                    }

                }
            });
        }
    }

    /**
     * Updates position, checks the matching button and rebuilds the rows. It does not touch the
     * adapter, so it can run before the adapter exists.
     */
    public void setSelector(int position) {

        this.position = position;

        ((RadioButton) roleChangeArea.getChildAt(this.position)).setChecked(true);

        getBaseMenuDtoList(typeList.get(position).getUserList());
    }

    /**
     * Behaves like the return button: in multi-select mode the selection is returned before
     * finishing.
     */
    @Override
    public void onBackPress() {
        if (isMulSel) {
            resultBack();
        }
        finish();
    }

    /**
     * Uses the same extra names that onCreate reads, so the caller can pass the result back in to
     * restore the selection.
     */
    public void resultBack() {
        Intent intent = new Intent();
        intent.putExtra("selectedUserList", selectedUserList);
        intent.putStringArrayListExtra("selectedIds", selectedIds);
        this.setResult(RESULT_OK, intent);
    }

    /**
     * Sets up the select-all button for the current tab.
     */
    private void chooseAll() {
        // The button is shown only when the current tab has members at setup time.
        List<EtohUser> users = typeList.get(position).getUserList();
        if (users == null || users.size() == 0)
            return;

        rightBtn.setText("\u5168\u9009");
        rightBtn.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtils.getPxBySp(this, 16));
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Disabled while the lists are updated, which ignores repeated taps until the
                // handler ends.
                rightBtn.setEnabled(false);
                // Reads the adapter's current rows, so an active search limits select-all to the
                // matching users.
                List<EtohUser> userList = getUserList(addressAdapter.getBaseMenuDtoList());

                // Select all if any listed user is not yet selected, otherwise deselect all
                boolean isChooseAll = false;
                for (EtohUser etohUser : userList) {
                    String userId = etohUser.getUserId();
                    if (!userId.equals(getLoginedUser().getUserId()) && !selectedIds.contains(userId)) {
                        isChooseAll = true;
                    }
                }
                LogUtils.debug("dev01", "isChooseAll = " + isChooseAll);
                for (EtohUser etohUser : userList) {
                    String accId = etohUser.getUserId();
                    if (!accId.equals(getLoginedUser().getUserId())) {
                        if (isChooseAll) {
                            if (!selectedIds.contains(accId)) {
                                selectedIds.add(accId);
                                selectedUserList.add(etohUser);
                            }
                        } else {
                            if (selectedIds.contains(accId)) {
                                // Preset ids stay selected when deselecting all, which keeps the
                                // confirm count from going below zero.
                                if (!initUser.contains(accId)) {
                                    selectedIds.remove(accId);
                                    selectedUserList.remove(etohUser);
                                    ImageView imageView = (ImageView) photoMap.get(accId);
                                    photoLinearLayout.removeView(imageView);
                                    photoMap.remove(accId);
                                }
                            }
                        }
                    }
                }

                addressAdapter.notifyDataSetChanged(selectedIds, selectedUserList);
                // Selecting adds avatars and updates the count through addPhotoArea. Deselecting
                // removed the avatars in the loop above, so only the count is updated here.
                if (isChooseAll) {
                    addPhotoArea();
                } else {
                    int nowNum = selectedIds.size() - initUser.size();
                    addGroupBtn.setText("\u786e\u5b9a(" + nowNum + ")");
                    setBtnEnable(nowNum, addGroupBtn);
                }
                rightBtn.setEnabled(true);
            }
        });
    }

    /**
     * Adds avatars for selected users not yet shown in the photo area.
     */
    private void addPhotoArea() {
        // Adds avatars only for selected users not preset and not already in photoMap, so repeated
        // select-all taps never duplicate an avatar.
        int nowNum = selectedIds.size() - initUser.size();
        for (final EtohUser e : selectedUserList) {
            if (!initUser.contains(e.getUserId()) && photoMap.get(e.getUserId()) == null) {
                ImageView imageView = new ImageView(this);
                int dp36 = dp10 * 36 / 10;
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                layoutParams.leftMargin = dp10;
                imageView.setLayoutParams(layoutParams);
                String url = e.getHeadIconUrl();
                if (Validators.isEmpty(url)) {
                    imageView.setImageResource(R.drawable.avatar_default_80);
                } else {
                    BitmapUtils.loadImg4Url(this, imageView, url, ImageEnums.AVATAR_SMALL);
                }
                addClickEvent(imageView, e);
                photoMap.put(e.getUserId(), imageView);
                photoLinearLayout.addView(imageView);
            }
        }
        addGroupBtn.setText("\u786e\u5b9a(" + nowNum + ")");
        setBtnEnable(nowNum, addGroupBtn);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                hscrollView.scrollTo(dp10 * (46) / 10 * nowNum, 0);
            }

        }, 5L);
    }

    /**
     * Tapping an avatar deselects that user, removes it from the strip and from photoMap, and
     * redraws the rows so the checkbox clears.
     */
    private void addClickEvent(ImageView imageView, final EtohUser e) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.remove(e.getUserId());
                selectedUserList.remove(e);
                photoLinearLayout.removeView(v);
                photoMap.remove(e.getUserId());
                int num = selectedIds.size() - initUser.size();
                addGroupBtn.setText("\u786e\u5b9a(" + num + ")");
                setBtnEnable(num, addGroupBtn);
                addressAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Converts each member through toEtohUser, keeping the input order.
     */
    private List<EtohUser> contactClassMemberListToEtohUserList(List<ContactClassMember> contactClassMemberList) {
        List<EtohUser> etohUserList = new ArrayList<EtohUser>();
        for (int j = 0; j < contactClassMemberList.size(); j++) {
            ContactClassMember classMember = contactClassMemberList.get(j);
            EtohUser user = classMember.toEtohUser();
            etohUserList.add(user);
        }
        return etohUserList;
    }

    /**
     * Builds the database rows for a server result. Each row is owned by the logged-in user and
     * tagged with this class id, and its show name is the remark name when one is set, otherwise
     * the real name.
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
            String nickName = RemarkNameUtil.getShowName(getLoginedUser().getUserId(), etohUser.getUserId(), etohUser.getName());
            user.setShowName(Validators.isEmpty(nickName) ? etohUser.getName() : nickName);
            user.setHasLogin(etohUser.isHasLogin());
            classMemberList.add(user);
        }
        return classMemberList;
    }

    /**
     * Per-class flag that is set after the first complete server load. The tab handler uses it to
     * choose between the bad-network view and the empty view.
     */
    private boolean dataLoaded() {
        String key = PreferenceConstants.getClassLocalDataLoaded(groupId);
        return getNoticeDB().getBooleanValue(key);
    }

    private void schoolClassTag() {
        String key = PreferenceConstants.getClassLocalDataLoaded(groupId);
        // Writes the flag only once. Later loads leave it true.
        if (!getNoticeDB().getBooleanValue(key)) {
            getNoticeDB().setBooleanValue(key, true);
        }
    }

    /**
     * Keeps only SelectionMenuDto rows, so in single mode the result is empty.
     */
    private List<EtohUser> getUserList(List<BaseMenuDto> dtos) {
        List<EtohUser> result = new ArrayList<EtohUser>();
        for (BaseMenuDto dto : dtos) {
            if (dto instanceof SelectionMenuDto) {
                result.add(((SelectionMenuDto) dto).getUser());
            }
        }
        return result;
    }

    /**
     * Fetches one owner type. With isRequestMore true, success starts the type-1 request. The
     * final request shows the data, marks the class loaded, and reloads everything from the
     * database.
     */
    private void requestData(final int type, final boolean isRequestMore) {

        // Each class and owner type has its own stored timestamp, which is sent as "updatestamp".
        final String key = PreferenceConstants.getAddressClassTimestamp(groupId, type);

        final long timestamp = getNoticeDB().getLongValue(key);

        BaseHttpTask task = new BaseHttpTask(AddressBookClassActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                List<UserType> resultList = (List<UserType>) result.getObject();

                // Only rewrite the local data when the server timestamp changed
                long t = getNoticeDB().getLongValue(key);
                if (t != timestamp) {
                    for (UserType userType : resultList) {
                        List<ContactClassMember> classMemberList = etohUserListToContactClassMemberList(userType.getUserList());
                        // Deletes the cached members of this owner type before inserting the new
                        // list, so removed members disappear. Each user is also written to the
                        // general user table.
                        contactClassMemberAdapter.removeOneClassTypeByUserId(getLoginedUser().getUserId(), groupId, userType.getOwnerType());
                        contactClassMemberAdapter.batchAddOneClassType(classMemberList);
                        DBManager.getEtohUserDaoAdapter().addOrModifyEtohUsers(contactClassMemberListToEtohUserList(classMemberList));
                    }

                }
                if (isRequestMore) {
                    requestData(1, false);
                } else {
                    setDataViewShow();
                    schoolClassTag();

                    // Reloads from the database to rebuild the tabs and the adapter, then loads
                    // every member for search.
                    loadFromDatabase();
                    allMemberList = contactClassMemberAdapter.getAllClassMemberList(getLoginedUser().getUserId(), groupId);
                    // Setting the text fires the text watcher, which runs doSearch with the
                    // intent's keyword. The cursor is then placed at the end.
                    if (!TextUtils.isEmpty(searchWord)) {
                        keySearch.setFocusable(true);
                        keySearch.requestFocus();
                        keySearch.setText(searchWord);
                        keySearch.setSelection(searchWord.length());
                    }
                }
            }

        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // Failure is shown only when the current tab is empty.
                // Cached data stays on screen otherwise.
                if (Validators.isEmpty(typeList.get(position).getUserList())) {
                    initBadNetWork(type, isRequestMore);
                }
            }

        });

        // Runs the JSON parse for the success callback, which receives the parsed UserType list as
        // the result object.
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.addressClass(jsonObject, key, getNoticeDB());
            }
        });

        // Sends the ticket, the member-list URL and the form fields as three Params in this order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/groupMember.json";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("groupId", groupId);
        paramsMap.put("isGraduate", "" + isGraduated);
        paramsMap.put("ownerType", "" + type);
        paramsMap.put("updatestamp", "" + timestamp);
        Params param3 = new Params(paramsMap);

        task.execute(param1, param2, param3);
    }

    /**
     * Shows the bad-network view. Its retry button repeats the given request step, but only when
     * the network check passes.
     */
    private void initBadNetWork(final int type, final boolean isRequestMore) {
        setResultViewShow(badNetworkLayout);
        badNetworkLayout.setEnabled(true);
        badNetworkLayout.setClickable(true);
        loadAginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (BaseActivityUtils.checkNetWork()) {
                    requestData(type, isRequestMore);
                    badNetworkLayout.setEnabled(false);
                    badNetworkLayout.setClickable(false);
                }
            }
        });
    }

    /**
     * Shows the given status view, hides the status views that could overlap it, and always hides
     * the list and search areas.
     */
    private void setResultViewShow(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
        if (v == badNetworkLayout) {
            loadingLayout.setVisibility(View.GONE);
        } else if (v == loadingLayout) {
            badNetworkLayout.setVisibility(View.GONE);
        } else if (v == nullLayout) {
            loadingLayout.setVisibility(View.GONE);
            badNetworkLayout.setVisibility(View.GONE);
        }
        mainLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Hides every status view and shows the list and search areas.
     */
    private void setDataViewShow() {
        nullLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        badNetworkLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.VISIBLE);
    }

    private void noResultShow() {
        setResultViewShow(nullLayout);
    }

    /**
     * Fetches last login times for the comma-separated ids. A non-empty result replaces timeMap,
     * is cached for this class, and redraws the current rows.
     */
    private void requestLoginTime(String ids) {
        BaseHttpTask task = new BaseHttpTask(AddressBookClassActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                Map<String, Long> tMap = (Map<String, Long>) result.getObject();
                if (tMap != null && !tMap.isEmpty()) {
                    timeMap = tMap;
                    CacheUtils.setObjectToCache(CacheIdConstants.getTimeContactClassKry(groupId), timeMap);
                    if (addressAdapter != null) {
                        addressAdapter.notifyDataSetChanged(baseMenuDtoList, timeMap);
                    }
                }
            }

        });

        // Failure is ignored, so the cached login times stay on screen.
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {

            }

        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getLoginTimeMap(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/last_login.json";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userIds", ids);
        Params param3 = new Params(paramsMap);

        task.execute(param1, param2, param3);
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
     * Null check covers a watcher that was never created.
     */
    private void stopWatcher() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }
}
