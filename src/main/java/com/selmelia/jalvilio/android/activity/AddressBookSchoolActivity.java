/*
 * Shows one school's contacts in one of two ways, for browsing or for picking recipients. One is a
 * department tree. The other is a flat member list grouped under pinyin initials, with a side
 * letter bar. Lists are built from members read through ContactSchoolMemberDao. The department
 * list is fetched from the server, then again for each returned sub-department, when the stored
 * load date is not today or on pull-to-refresh. In picker mode the adapter reports each toggle
 * through a Callback2, and selectedIds, selectedUserList, the avatar or name strip in photoMap and
 * the confirm count follow it. A typed query filters all members by display name.
 */
package com.selmelia.jalvilio.android.activity;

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
import android.text.TextUtils.TruncateAt;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.chat.ForwordActivity;
import com.selmelia.jalvilio.android.adapter.AddressSchoolAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.broadcastreceiver.HomeWatcher;
import com.selmelia.jalvilio.android.common.PreferenceConstants;
import com.selmelia.jalvilio.android.db.ContactSchoolMemberDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.ContactSchoolMember;
import com.selmelia.jalvilio.android.entity.Department;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SplitMenuDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.model.FriendModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PingYinUtil;
import com.selmelia.jalvilio.android.util.ProgressDialogUtils;
import com.selmelia.jalvilio.android.util.RotateAnimationUtil;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.SyncHttpRequestUtils;
import com.selmelia.jalvilio.android.util.ThreadUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;
import com.selmelia.jalvilio.android.view.AutoListView;
import com.selmelia.jalvilio.android.view.AutoListView.OnRefreshListener;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.LetterSearchBar;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class AddressBookSchoolActivity extends AddressChooseActivity {

    /**
     * Keys of the intent extras that onCreate reads; a caller must put its extras under these same
     * strings for them to take effect.
     */
    public final static String CIRCLE_ID = "circleId";
    public static final String ISFIRST = "isFirst";
    public static final String ISADD = "isAdd";
    public static final String SCHOOLID = "schoolId";
    public static final String DEPTID = "deptId";
    public static final String DEPTNAME = "deptName";
    public static final String IS_CIRCLE_ADD = "is_circle_add";

    /**
     * Shown only when the screen is opened with isDeptGo, in the place where the search bar would
     * otherwise be.
     */
    @InjectView(R.id.noticTx)
    private TextView noticTx;
    @InjectView(R.id.photoArea)
    private RelativeLayout photoArea;
    /**
     * Confirm button of the selection strip; onCreate takes it from one of two layout ids
     * depending on isDeptGo.
     */
    private Button addGroupBtn;
    /**
     * isFirst means the screen starts at the school's top level: deptId becomes the fixed constant
     * and the list-mode toggle is shown. isAdd turns on picker mode, with the selection strip and
     * confirm button.
     */
    private boolean isFirst;
    private boolean isAdd;
    @InjectView(R.id.line)
    private View line;
    @InjectView(R.id.nameLayout)
    private RelativeLayout nameLayout;

    @InjectView(R.id.mainLayout)
    private RelativeLayout mainLayout;
    @InjectView(R.id.addressListView)
    private AutoListView addressListView;
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;
    @InjectView(R.id.shadeLayer)
    private ImageView shadeLayer;
    @InjectView(R.id.addressLinearLayout)
    private RelativeLayout addressLinearLayout;
    @InjectView(R.id.nullLayout)
    private RelativeLayout nullLayout;
    @InjectView(R.id.loadingLayout)
    private RelativeLayout loadingLayout;
    @InjectView(R.id.badNetworkLayout)
    private RelativeLayout badNetworkLayout;
    @InjectView(R.id.loadAginBtn)
    private Button loadAginBtn;
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage1;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    /**
     * Selection strip and its scroll container; like addGroupBtn, onCreate picks them from two
     * sets of layout ids by isDeptGo.
     */
    private HorizontalScrollView hscrollView;
    private LinearLayout photoLinearLayout;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent1;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;
    @InjectView(R.id.keySearch)
    private DelEditText keySearch;
    @InjectView(R.id.loadingAnimIV)
    private ImageView loadingAnimIV;
    @InjectView(R.id.no_msg_result)
    private RelativeLayout noMsgResult;
    @InjectView(R.id.noResult)
    private TextView noResult;
    @InjectView(R.id.clearSearch)
    private TextView clearSearch;
    @InjectView(R.id.searchBtnArea)
    private LinearLayout searchBtnArea;
    @InjectView(R.id.searchBtn)
    private ImageView searchIv;
    @InjectView(R.id.tab3)
    private RelativeLayout tab3;
    @InjectView(R.id.letterShow)
    private TextView letterShow;
    /**
     * Finishes this screen when a "unit.select.user" broadcast arrives, including the one that the
     * department-mode confirm button sends itself.
     */
    private BroadcastReceiver userOkReceiver;
    /**
     * Select-all button; chooseEtohUserAll makes it visible only when it is given a non-empty user
     * list.
     */
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    /**
     * Spinning animation for the loading overlay, built once in onCreate.
     */
    private RotateAnimation animation;
    private RotateAnimationUtil util;

    private boolean isbadNetwork = false;
    private String schoolId;
    private String deptId;
    private String deptName;
    /**
     * Read from the "isDeptGo" extra. When set, the strip holds yellow name labels instead of
     * avatars, and the confirm button sends a broadcast instead of using mulSelConfirmBtnListener.
     */
    private boolean isDeptGo = false;
    /**
     * Created and attached to addressLinearLayout only while letter mode is built. It is set back
     * to null each time it is removed, so null means the bar is not attached.
     */
    private LetterSearchBar letterSearchBar;
    /**
     * Maps a letter to the row position of its header in letter mode; initLetterIndex rebuilds it
     * on every letter-list build.
     */
    private HashMap<String, Integer> indexMap = null;
    /**
     * Ids of every checked user, initUser ids included. The confirm count in non-department modes
     * is this size minus initUser.size().
     */
    private ArrayList<String> selectedIds;

    /**
     * Maps a user id to that user's avatar ImageView or name TextView in the strip. Removals use
     * it to find the view, and addPhotoArea uses it to avoid adding a user twice.
     */
    private HashMap<String, View> photoMap = new HashMap<String, View>();
    /**
     * Label width, margin and padding in pixels for addLabel, converted in onCreate from 79, 6, 6
     * and 5 dp.
     */
    private int width;
    private int marginLeft;
    private int paddingLeft;
    private int paddingTop;
    /**
     * Pixels in 10 dp; strip sizes scale from it. Example: at 3x density dp10 is 30, so dp10 * 36
     * / 10 = 108 px for a 36 dp avatar.
     */
    private int dp10;
    /**
     * Built in initWidgits only when isAdd is set; otherwise it stays null.
     */
    private Callback2 callback;

    /**
     * Created with the activity on the main thread, so runnables posted to it run on the UI
     * thread.
     */
    private final Handler handler = new Handler();
    private AddressSchoolAdapter ascAdapter;
    /**
     * Every member of type "0" in the school. It is reloaded from the DAO when search gains focus,
     * when letter mode is built and after a background sync.
     */
    private List<ContactSchoolMember> allSchoolMember;
    private HomeWatcher mHomeWatcher;
    private ContactSchoolMemberDao contactSchoolMemberAdapter = DBManager.getContactSchoolMemberDaoAdapter();

    /**
     * Rows of letter mode: one ActivityMenuDto per user plus the SplitMenuDto headers from the
     * sort. It is also handed back to the adapter whenever a search is cleared.
     */
    private List<BaseMenuDto> memberMenuDtoList = new ArrayList<>();
    /**
     * Department-mode content for the current deptId. Search results use a separate local object,
     * so an empty query can restore this one.
     */
    private SchoolContactElement sce = new SchoolContactElement();
    private boolean isLetterIndexList = false;// 是否字母索引组织架构
    /**
     * Preference key, per school and logged-in user, under which the chosen list mode is stored as
     * a boolean.
     */
    private String LISTTYPE;

    /**
     * Reads every extra into fields before initWidgits, initData and initSearch run, because those
     * read isAdd, isDeptGo, deptId, the selection lists and LISTTYPE. The receiver is registered
     * last and unregistered in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addressbook_school);

        // Pixel sizes of the name labels used by addLabel in the department-mode strip.
        width = (int) DisplayUtils.getPxByDp(this, 79);
        marginLeft = (int) DisplayUtils.getPxByDp(this, 6);
        paddingLeft = (int) DisplayUtils.getPxByDp(this, 6);
        paddingTop = (int) DisplayUtils.getPxByDp(this, 5);

        // Both empty-result views get the same image and the same "no contact found" text.
        noticeImage.setBackgroundResource(R.drawable.not_found_linkman);
        noticeContent.setText("没有找到联系人");

        noticeImage1.setBackgroundResource(R.drawable.not_found_linkman);
        noticeContent1.setText("没有找到联系人");

        util = new RotateAnimationUtil();
        animation = util.getRotateAnimation(0, 360f);
        loadingAnimIV.setAnimation(animation);
        Intent intent = getIntent();
        schoolId = intent.getStringExtra(AddressBookSchoolActivity.SCHOOLID);
        searchWord = intent.getStringExtra("search.key");
        // LISTTYPE depends on schoolId and the logged-in user, so it can only be computed after
        // schoolId has been read.
        LISTTYPE = PreferenceConstants.getLastSchoolListType(schoolId, getLoginedUser().getUserId());
        isFirst = intent.getBooleanExtra(AddressBookSchoolActivity.ISFIRST, false);
        isDeptGo = intent.getBooleanExtra("isDeptGo", false);
        // Department-jump mode uses the receiver strip (receiverLayout, receiverHscrollView,
        // entryBtn) with name labels, and hides the avatar strip and its button. The other mode
        // does the reverse and keeps the search bar visible.
        if (isDeptGo) {
            tab3.setBackgroundColor(Color.parseColor("#efefef"));
            noticTx.setVisibility(View.VISIBLE);
            line.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            photoLinearLayout = (LinearLayout) this.findViewById(R.id.receiverLayout);
            hscrollView = (HorizontalScrollView) this.findViewById(R.id.receiverHscrollView);
            addGroupBtn = (Button) this.findViewById(R.id.entryBtn);
            nameLayout.setVisibility(View.VISIBLE);
            this.findViewById(R.id.photoLinearLayout).setVisibility(View.GONE);
            this.findViewById(R.id.hscrollView).setVisibility(View.GONE);
            this.findViewById(R.id.addGroupBtn).setVisibility(View.GONE);
        } else {
            noticTx.setVisibility(View.GONE);
            line.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.VISIBLE);
            photoLinearLayout = (LinearLayout) this.findViewById(R.id.photoLinearLayout);
            hscrollView = (HorizontalScrollView) this.findViewById(R.id.hscrollView);
            addGroupBtn = (Button) this.findViewById(R.id.addGroupBtn);

            nameLayout.setVisibility(View.GONE);
        }
        // At the top level, deptId is the fixed constant that loadSchoolData's refresh path
        // compares against, and the list-mode toggle is shown. Deeper levels take deptId from the
        // extra and hide the toggle.
        if (isFirst) {
            deptId = "00000000000000000000000000000000";
            searchBtnArea.setVisibility(View.VISIBLE);
        } else {
            deptId = intent.getStringExtra(AddressBookSchoolActivity.DEPTID);
            searchBtnArea.setVisibility(View.GONE);
        }
        deptName = intent.getStringExtra(AddressBookSchoolActivity.DEPTNAME);
        isAdd = intent.getBooleanExtra(AddressBookSchoolActivity.ISADD, false);
        isCircleAdd = intent.getBooleanExtra(IS_CIRCLE_ADD, false);
        circleId = intent.getStringExtra(CIRCLE_ID);
        msgGroupId = intent.getStringExtra("msgGroupId");
        msgId = intent.getStringExtra("msgId");
        isForwordSingle = intent.getBooleanExtra(ForwordActivity.FORWORD_SINGLE, false);
        selectedIds = intent.getStringArrayListExtra("selectedIds");
        // A missing list extra becomes an empty list, so later size(), contains() and add() calls
        // need no null check.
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
        // Only the browsing screen plays the slide-in transition; returnBtn plays the reverse one
        // when it finishes.
        if (!this.isAdd) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

        dp10 = (int) DisplayUtils.getPxByDp(this, 10);

        // initWidgits must run before initData, because initData creates the adapters that receive
        // callback, which initWidgits builds.
        initWidgits();
        initData(true);
        initSearch();

        userOkReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(userOkReceiver, new IntentFilter("unit.select.user"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 初始化控件
     */
    private void initWidgits() {

        // Pull-to-refresh exists only on the top-level browsing screen. It reloads with isFirst
        // false, so no loading overlay covers the current list while the request runs.
        if (isFirst && !isAdd) {
            addressListView.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadSchoolData(schoolId, deptId, false, isLetterIndexList);
                }
            });
        } else {
            addressListView.setRefreshEnable(false);
        }
        // Load-more is turned off and the list is marked as fully loaded, because a department
        // arrives in one response.
        addressListView.setLoadEnable(false);
        addressListView.setLoadFull(true);
        // A missing deptName shows an empty title rather than "null".
        title.setText(this.deptName == null ? "" : this.deptName);

        returnBtn.setVisibility(View.VISIBLE);

        // In browse mode the return button just finishes with the reverse slide. In picker mode it
        // first stores the current selection as the RESULT_OK intent through resultBack. The
        // keyboard is hidden in both cases.
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isAdd) {
                    finish();
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                } else {
                    resultBack();
                    finish();
                }
                // 点击后键盘隐藏
                InputMethodManager imm = (InputMethodManager) AddressBookSchoolActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keySearch.getWindowToken(), 0);
            }
        });

        // The icon comes from the skin library, so it follows the current skin.
        searchIv.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.change_selector));
        // Switches between department and letter mode, rebuilds the list from local data and saves
        // the new mode under LISTTYPE, so the next visit opens in it. The button is disabled while
        // the list is rebuilt.
        searchBtnArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBtnArea.setEnabled(false);
                isLetterIndexList = !isLetterIndexList;
                loadLocalDataList(isLetterIndexList);
                getPreferenceModel().saveSystemProperties(LISTTYPE, isLetterIndexList, Types.BOOLEAN);
                searchBtnArea.setEnabled(true);
            }
        });

        // Hides the keyboard when Home is pressed; the watcher is stopped in onPause and in
        // onDestroy.
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // 点击HOME，键盘隐藏
                InputMethodManager imm = (InputMethodManager) AddressBookSchoolActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(keySearch.getWindowToken(), 0);
            }

            @Override
            public void onHomeLongPressed() {

            }
        });
        mHomeWatcher.startWatch();

        // Picker setup: the mode toggle is hidden, and the strip is filled from the incoming
        // selection before the adapter reports any toggles.
        if (isAdd) {

            searchBtnArea.setVisibility(View.GONE);

            hscrollView.setSmoothScrollingEnabled(true);

            photoLinearLayout.removeAllViews();
            addPhotoArea();
            if (isDeptGo) {
                // Department mode confirms by broadcast. It sends "school.select.user", limited to
                // this package, with the chosen users, the DEPT notice type and ownerTypes "2".
                // Then it sends "unit.select.user", which closes this screen through
                // userOkReceiver along with any other registered receiver. With nobody chosen it
                // only shows a toast.
                addGroupBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedUserList.size() > 0) {
                            Intent intent = new Intent("school.select.user");
                            intent.putExtra("selectUserList", (Serializable) selectedUserList);
                            intent.putExtra("noticeObjectType", NoticeAuthEnum.DEPT.getValue());
                            intent.putExtra("ownerTypes", "2");
                            intent.setPackage(getPackageName());
                            sendBroadcast(intent);

                            Intent intent11 = new Intent("unit.select.user");
                            sendBroadcast(intent11);
                            finish();
                        } else {
                            ToastUtils.displayTextShort(AddressBookSchoolActivity.this, "请选择接收人！");
                        }

                    }
                });

            } else {
                // Other picker modes use the shared multi-select confirm listener.
                addGroupBtn.setOnClickListener(mulSelConfirmBtnListener);
            }
            photoArea.setVisibility(View.VISIBLE);
            // The adapter calls this with (EtohUser, "1" for added or "0" for removed, Integer
            // count of selected ids). Only the strip and button change here, not the selection
            // lists. Example: a count of 5 with 2 initUser ids gives nowNum 3.
            callback = new Callback2() {

                @Override
                public void callback(Object... params) {
                    final EtohUser e = (EtohUser) params[0];
                    final String isAdd = (String) params[1];
                    final int initNum = (Integer) params[2];
                    final int nowNum = (initNum - initUser.size());
                    // View changes go through handler, so they run on the UI thread whichever
                    // thread the adapter calls from.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // An added user gets either a 36 dp avatar, or a name label in
                            // department mode. The avatar uses the default image when there is no
                            // head URL. Either view is stored in photoMap so that a later "0" can
                            // find and remove it.
                            if (isAdd.equals("1")) {
                                if (!isDeptGo) {
                                    ImageView imageView = new ImageView(AddressBookSchoolActivity.this);
                                    int dp36 = dp10 * 36 / 10;
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                                    layoutParams.leftMargin = dp10;
                                    imageView.setLayoutParams(layoutParams);

                                    String url = e.getHeadIconUrl();
                                    if (Validators.isEmpty(url)) {
                                        imageView.setImageResource(R.drawable.avatar_default_80);
                                    } else {
                                        BitmapUtils.loadImg4Url(AddressBookSchoolActivity.this, imageView, url,
                                                ImageEnums.AVATAR_SMALL);
                                    }
                                    addClickEvent(imageView, e);
                                    photoMap.put(e.getUserId(), imageView);
                                    photoLinearLayout.addView(imageView);
                                } else {
                                    TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop,
                                            paddingLeft, paddingTop, e.getName());
                                    addClickNameEvent(textView, e);
                                    photoMap.put(e.getUserId(), textView);
                                    photoLinearLayout.addView(textView);
                                }
                            } else if (isAdd.equals("0")) {
                                if (isDeptGo) {
                                    TextView view = (TextView) photoMap.get(e.getUserId());
                                    photoLinearLayout.removeView(view);
                                    photoMap.remove(e.getUserId());
                                } else {
                                    ImageView imageView = (ImageView) photoMap.get(e.getUserId());
                                    photoLinearLayout.removeView(imageView);
                                    photoMap.remove(e.getUserId());
                                }
                            }
                            // Department mode counts every selected user and shows a bare "确定" at
                            // zero. Other modes show nowNum, which leaves out initUser, e.g.
                            // "确定(3)".
                            if (isDeptGo) {

                                if (selectedUserList.size() > 0) {
                                    addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
                                } else {
                                    addGroupBtn.setText("确定");
                                }
                                setBtnEnable(selectedUserList.size(), addGroupBtn);

                            } else {
                                addGroupBtn.setText("确定(" + nowNum + ")");
                                setBtnEnable(nowNum, addGroupBtn);
                            }
                        }
                    });
                    // Scrolls the strip toward its end, 200 ms later so it runs after the post
                    // above. Each step is 46 dp per avatar (36 dp plus the 10 dp margin) or 158 dp
                    // per name label. With dp10 = 30 and nowNum 3: 30 * 46 / 10 * 3 = 414 px;
                    // HorizontalScrollView clamps anything past the end.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isDeptGo) {
                                hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);
                            } else {
                                hscrollView.scrollTo(dp10 * 158 / 10 * selectedUserList.size(), 0);
                            }
                        }
                    }, 200);
                }
            };
        }
    }

    /**
     * Wires the search box: focus loads every member for matching, typing shows matches in place
     * of the list, and clearing or leaving the box restores the previous list.
     */
    private void initSearch() {
        // Resets all search views and hands the adapter back the department content in sce and the
        // letter rows, in the current mode.
        clearSearch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                }
                noMsgResult.setVisibility(View.GONE);
                keySearch.setText("");
                keySearch.clearFocus();
                shadeLayer.setVisibility(View.GONE);
                addressListView.setVisibility(View.VISIBLE);
                if (ascAdapter != null) {
                    ascAdapter.notifyDataSetChanged(sce, memberMenuDtoList, isLetterIndexList);
                }
            }
        });

        // Gaining focus reloads allSchoolMember so matching uses current data, and dims the list
        // with shadeLayer while the box is empty. Losing focus shows the mode toggle again only on
        // the top-level browsing screen, and clears the search through clearSearch.
        keySearch.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchBtnArea.setVisibility(View.GONE);
                    allSchoolMember = contactSchoolMemberAdapter.getAllSchoolMemberList(getLoginedUser().getUserId(),
                            schoolId, "0");

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(keySearch, InputMethodManager.SHOW_FORCED);

                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        shadeLayer.setVisibility(View.VISIBLE);
                    } else {
                        shadeLayer.setVisibility(View.GONE);
                    }
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    if (isFirst && !isAdd) {
                        searchBtnArea.setVisibility(View.VISIBLE);
                    }
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);
                    clearSearch.performClick();
                }
            }
        });
        // Tapping the dimmed area ends the search in the same way as the clear button.
        shadeLayer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (keySearch.isFocusable()) {
                    clearSearch.performClick();
                }
            }
        });

        keySearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Runs on every edit, including setText calls from initData and clearSearch. An empty
            // query restores the normal list. Otherwise every member whose show name contains the
            // trimmed query, ignoring case, becomes an EtohUser built from item id, item name and
            // head URL.
            @Override
            public void onTextChanged(CharSequence words, int start, int before, int count) {

                // 监听文字改变
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    shadeLayer.setVisibility(View.VISIBLE);
                    addressListView.setVisibility(View.VISIBLE);
                    // With no members loaded, the letter bar is hidden as well.
                    if (Validators.isEmpty(allSchoolMember)) {
                        setLetterBarHidden();
                    }

                    if (ascAdapter != null) {
                        // Clearing the query goes back to sce and the letter list, in the mode
                        // that is set.
                        ascAdapter.notifyDataSetChanged(sce, memberMenuDtoList, isLetterIndexList);
                    }
                } else {
                    shadeLayer.setVisibility(View.GONE);

                    // This local sce is separate from the field, so search results never replace
                    // the content that an empty query restores. dList stays empty because search
                    // only matches people.
                    SchoolContactElement sce = new SchoolContactElement();
                    List<Department> dList = new ArrayList<Department>();
                    List<EtohUser> uList = new ArrayList<EtohUser>();
                    if (!Validators.isEmpty(allSchoolMember)
                            && !Validators.isEmpty(keySearch.getText().toString().trim())) {
                        for (ContactSchoolMember user : allSchoolMember) {
                            String value = user.getShowName();
                            if (!Validators.isEmpty(value)
                                    && value.toLowerCase().contains(words.toString().toLowerCase().trim())) {
                                EtohUser u = new EtohUser();
                                u.setUserId(user.getItemId());
                                u.setName(user.getItemName());
                                u.setHeadIconUrl(user.getHeadUrl());
                                uList.add(u);
                            }
                        }
                    } else {
                        // Reached when no members are loaded; uList stays empty, so the check
                        // below still shows the no-result view.
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                    }

                    if (uList.size() > 0) {
                        // Results are shown as a plain list, so the letter bar is detached and its
                        // reference dropped.
                        if (letterSearchBar != null) {
                            letterSearchBar.setVisibility(View.GONE);
                            addressLinearLayout.removeView(letterSearchBar);
                            letterSearchBar = null;
                        }
                        // A member listed under several departments appears only once.
                        List<EtohUser> userList = removeDuplicteUsers(uList);
                        addressListView.setVisibility(View.VISIBLE);
                        noMsgResult.setVisibility(View.GONE);
                        shadeLayer.setVisibility(View.GONE);
                        sce.setSchoolId(schoolId);
                        sce.setDeptList(dList);
                        sce.setUserList(userList);
                        if (ascAdapter != null) {
                            // The letter flag is passed as false, so the results use the
                            // non-letter layout.
                            ascAdapter.notifyDataSetChanged(sce, false);
                        }
                    } else {
                        // No match for a non-empty query: the no-result view replaces the list.
                        if (!Validators.isEmpty(keySearch.getText().toString().trim())) {
                            noMsgResult.setVisibility(View.VISIBLE);
                            setLetterBarHidden();
                            addressListView.setVisibility(View.GONE);
                            shadeLayer.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only hides the bar; unlike the removals elsewhere, it stays attached and referenced.
     */
    private void setLetterBarHidden() {
        if (letterSearchBar != null && letterSearchBar.getVisibility() == View.VISIBLE) {
            letterSearchBar.setVisibility(View.GONE);
        }
    }

    // 联系人联系人去重复数据
    public ArrayList<EtohUser> removeDuplicteUsers(List<EtohUser> uList) {
        // Keeps one user per id. The TreeSet compares by userId alone and ignores later
        // duplicates, so the first occurrence wins and the result is sorted by id string. Example:
        // ids b, a, b give [a, b], keeping the first b. A null userId makes compareTo throw.
        Set<EtohUser> s = new TreeSet<EtohUser>(new Comparator<EtohUser>() {
            @Override
            public int compare(EtohUser o1, EtohUser o2) {
                return o1.getUserId().compareTo(o2.getUserId());
            }
        });
        s.addAll(uList);
        return new ArrayList<EtohUser>(s);
    }

    /**
     * 加载数据
     * 
     * @param isCreate
     */
    private void initData(boolean isCreate) {

        // A letter bar from an earlier build is removed before the mode is read again.
        if (letterSearchBar != null) {
            letterSearchBar.setVisibility(View.GONE);
            addressLinearLayout.removeView(letterSearchBar);
            letterSearchBar = null;
        }
        // Restores the list mode saved under LISTTYPE; when nothing is stored it is false, i.e.
        // department mode.
        isLetterIndexList = (Boolean) getPreferenceModel().getSystemProperties(LISTTYPE, false, Types.BOOLEAN);
        LogUtils.debug("school_list", "是否字母模式" + isLetterIndexList);

        // Opened with a search word, the screen shows local data at once, syncs the school in the
        // background under a progress dialog, then types the word into the search box. Otherwise
        // the stored load date decides between a server load and local data.
        if (isCreate && !TextUtils.isEmpty(searchWord)) {
            loadLocalDataList(isLetterIndexList);
            ProgressDialogUtils.instance(this).show("请稍候");
            // The blocking SyncHttpRequestUtils call runs in this ThreadUtils runnable, off the UI
            // thread.
            ThreadUtils.schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        SyncHttpRequestUtils.loadSchoolData(AddressBookSchoolActivity.this, getLoginedUser(), schoolId,
                                deptId);
                        ProgressDialogUtils.instance(AddressBookSchoolActivity.this).dismiss(handler,
                                AddressBookSchoolActivity.this);
                        schoolDataTag();

                        allSchoolMember = contactSchoolMemberAdapter.getAllSchoolMemberList(getLoginedUser()
                                .getUserId(), schoolId, "0");
                    } catch (IOException e) {
                        e.printStackTrace();
                        ProgressDialogUtils.instance(AddressBookSchoolActivity.this).dismiss(handler,
                                AddressBookSchoolActivity.this);
                    }
                    // keySearch may only be touched on the UI thread, so the search word is
                    // posted to it from the worker. Setting the text fires the TextWatcher,
                    // which runs the search; after a failed load it runs over the locally cached
                    // members.
                    keySearch.post(new Runnable() {

                        @Override
                        public void run() {
                            // Focus is requested before the text is set, so the focus listener has
                            // reloaded allSchoolMember by the time the TextWatcher matches against
                            // it.
                            keySearch.setFocusable(true);
                            keySearch.requestFocus();
                            keySearch.setText(searchWord);
                            keySearch.setSelection(searchWord.length());
                        }
                    });
                }
            });
        } else {
            // Stored load date for this school, department and user; "000" is the default when
            // none has been saved.
            String userTimeTag = PreferenceConstants.getLastLoadSchoolMemberTime(schoolId, deptId, getLoginedUser()
                    .getUserId());
            String lastLoadClassMemberTime = (String) getPreferenceModel().getSystemProperties(userTimeTag, "000",
                    Types.STRING);
            // Loads from the server when nothing was ever loaded or the date is not today. In
            // letter mode the letter list is first built from local data, because loadSchoolData
            // sets no adapter in that mode.
            if (lastLoadClassMemberTime.equals("000") || !getSchoolDataIfToday(lastLoadClassMemberTime)) {
                if (isLetterIndexList) {
                    setLetterIndexList();
                }
                loadSchoolData(schoolId, deptId, true, isLetterIndexList);
            } else {
                // Already loaded today: the list is built from local data only, and the school is
                // marked as loaded.
                loadLocalDataList(isLetterIndexList);
                schoolDataTag();
            }
        }
    }

    /**
     * Sets the per-school "local data loaded" flag in the notice store, writing only while it is
     * still false.
     */
    private void schoolDataTag() {
        String key = PreferenceConstants.getSchoolLocalDataLoaded(schoolId);
        if (getNoticeDB().getBooleanValue(key) == false) {
            getNoticeDB().setBooleanValue(key, true);
        }
    }

    // 加载本地数据
    private void loadLocalDataList(boolean isLetterIndexList) {
        // Uses the argument, which every caller passes from the isLetterIndexList field.
        if (isLetterIndexList) {
            setLetterIndexList();
        } else {
            setDeptIndexList();
        }
    }

    /**
     * Builds department mode for deptId from local data: items of type "1" become Departments,
     * type "0" become users. Picker mode gets the selection-aware adapter and select-all over this
     * level's users; browse mode gets the plain adapter. With no departments and no users, the
     * empty view is shown instead.
     */
    private void setDeptIndexList() {

        if (!isLetterIndexList) {
            if (letterSearchBar != null) {
                letterSearchBar.setVisibility(View.GONE);
                addressLinearLayout.removeView(letterSearchBar);
                letterSearchBar = null;
            }
        }

        List<ContactSchoolMember> deptList = contactSchoolMemberAdapter.getOneSchoolTypeList(getLoginedUser()
                .getUserId(), schoolId, deptId, "1");
        List<ContactSchoolMember> userList = contactSchoolMemberAdapter.getOneSchoolTypeList(getLoginedUser()
                .getUserId(), schoolId, deptId, "0");
        List<Department> dList = new ArrayList<Department>();

        for (int i = 0; i < deptList.size(); i++) {
            ContactSchoolMember dept = deptList.get(i);
            Department d = new Department();
            d.setDeptId(dept.getItemId());
            d.setDeptName(dept.getItemName());
            dList.add(d);
        }
        List<EtohUser> uList = new ArrayList<EtohUser>();
        for (int i = 0; i < userList.size(); i++) {
            ContactSchoolMember user = userList.get(i);
            EtohUser u = new EtohUser();
            u.setUserId(user.getItemId());
            u.setName(user.getItemName());
            u.setHeadIconUrl(user.getHeadUrl());
            uList.add(u);
        }
        // The result goes into the field sce, which clearing a search restores.
        sce.setSchoolId(schoolId);
        sce.setDeptList(dList);
        sce.setUserList(uList);
        if (isAdd) {
            chooseDeptUserAll(sce);
            ascAdapter = new AddressSchoolAdapter(AddressBookSchoolActivity.this, isDeptGo, sce, selectedUserList,
                    selectedIds, msgGroupId, msgId, getLoginedUser().getUserId(), isCircleAdd, circleId, isForwordSingle);
            ascAdapter.setInitUser(initUser);
            ascAdapter.setPhotoAreaLister(callback);

        } else {
            ascAdapter = new AddressSchoolAdapter(AddressBookSchoolActivity.this, sce, getLoginedUser().getUserId(),
                    isForwordSingle);
        }

        if (dList.isEmpty() && uList.isEmpty()) {
            noResultShow();
        } else {
            addressListView.setAdapter(ascAdapter);
        }
    }

    // 设置数据集合变成字母索引模式
    private void setLetterIndexList() {
        // Reads members of type "0" across the whole school, not only deptId, so letter mode lists
        // everyone.
        allSchoolMember = contactSchoolMemberAdapter.getAllSchoolMemberList(getLoginedUser().getUserId(), schoolId, "0");
        initLetterIndexList(allSchoolMember);
    }

    /**
     * Builds letter mode. Users are deduplicated by id and renamed to the logged-in user's remark
     * names, then given pinyin and sorted into rows with letter headers. Finally the side bar and
     * an index of header positions are added.
     */
    private void initLetterIndexList(List<ContactSchoolMember> allSchoolMember) {
        // Cleared first, so a rebuild never appends to an earlier list.
        memberMenuDtoList.clear();
        if (!Validators.isEmpty(allSchoolMember)) {
            List<EtohUser> etohUserList = removeDuplicteUsers(schoolMemberListToEtohUserList(allSchoolMember));
            for (EtohUser user : etohUserList) {
                Bundle bundle = new Bundle();
                // Shown and sorted names are remark names, so the pinyin is computed from them.
                user.setName(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), user.getUserId(), user.getName()));
                user.setPinyin(PingYinUtil.getFullPingYin(user.getName()));
                // setFirstLetter receives the full pinyin string.
                user.setFirstLetter(user.getPinyin());
                bundle.putSerializable("userinfo", user);
                memberMenuDtoList.add(new ActivityMenuDto(user, UserInfoActivity.class, bundle));
            }
            // The sort returns a new list, which replaces the field; getLetterList and
            // initLetterIndex read its SplitMenuDto headers.
            memberMenuDtoList = new FriendModel().sortByFirstLetterList(memberMenuDtoList);

            String[] str = getLetterList(memberMenuDtoList);
            letterSearchBar = new LetterSearchBar(AddressBookSchoolActivity.this, str);
            // The bar is dp10 * 25 / 10 wide, i.e. 25 dp (75 px when dp10 = 30), and is pinned to
            // the right edge of addressLinearLayout.
            int dp22 = dp10 * 25 / 10;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp22, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            letterSearchBar.setLayoutParams(lp);
            addressLinearLayout.addView(letterSearchBar);

            setLetterBar(letterSearchBar);
            letterSearchBar.setVisibility(View.VISIBLE);

            initLetterIndex(memberMenuDtoList);

            // z works out to isAdd || isCircleAdd: with isAdd set, one of the two branches sets
            // it, and otherwise it equals isCircleAdd. When z is set, the select-all button covers
            // the whole school.
            boolean isFromMsgAdd = false;
            if (isAdd && !isCircleAdd) {
                isFromMsgAdd = true;
            }
            boolean z = false;
            if (isFromMsgAdd || isCircleAdd) {
                z = true;
            }
            if (z) {
                chooseEtohUserAll(etohUserList);
            }

            ascAdapter = new AddressSchoolAdapter(AddressBookSchoolActivity.this, memberMenuDtoList, schoolId,
                    getLoginedUser().getUserId(), selectedIds, selectedUserList, true, z, isForwordSingle);
            ascAdapter.setPhotoAreaLister(callback);
            ascAdapter.setInitUser(initUser);
            addressListView.setAdapter(ascAdapter);
        } else {
            // With no members the bar is removed only while the field says letter mode, and the
            // empty view is shown.
            if (isLetterIndexList) {
                if (letterSearchBar != null) {
                    letterSearchBar.setVisibility(View.GONE);
                    addressLinearLayout.removeView(letterSearchBar);
                    letterSearchBar = null;

                }
            }
            noResultShow();
        }
    }

    /**
     * Touching a letter shows it in letterShow and jumps the list to that letter's header row. A
     * letter missing from indexMap only shows the letter. The bubble hides when the bar reports
     * dismiss.
     */
    private void setLetterBar(LetterSearchBar letterSearchBar) {
        letterSearchBar.setOnLetterChange(new LetterSearchBar.OnLetterChange() {

            @Override
            public void letterChange(String letter) {
                letterShow.setVisibility(View.VISIBLE);
                letterShow.setText(letter);
                if (indexMap != null) {
                    Integer indexInteger = indexMap.get(letter);
                    if (indexInteger != null && !(indexInteger < 0)) {
                        int index = indexInteger;
                        addressListView.setSelection(index);
                    }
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
     * Returns the header names in list order, which become the bar's letters. Example: rows
     * [A-header, Ann, B-header, Bo] give {"A", "B"}.
     */
    private String[] getLetterList(List<BaseMenuDto> base) {
        List<String> letterList = new ArrayList<>();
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
     * 加载联系人
     * 
     * @param schoolId
     * @param deptId
     * @param isFirst
     */
    private void loadSchoolData(final String schoolId, final String deptId, final boolean isFirst,
            final boolean isLetterIndexList) {
        // isFirst and isLetterIndexList here are parameters that shadow the fields. True marks the
        // screen's own load, with overlay, empty view, adapter setup and retry. False marks a
        // refresh or a sub-department fetch.
        if (isFirst) {
            setResultViewShow(loadingLayout);
        }
        // The request is built below from the ticket, the deptList.htm URL on the user's
        // configured site and deptId/schoolId values. The data callback turns the JSON into a
        // SchoolContactElement.
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // A null result is ignored.
                if (result != null) {
                    schoolDataTag();
                    SchoolContactElement sce = (SchoolContactElement) result.getObject();
                    // An empty answer counts as "no data" only on the screen's own load; refreshes
                    // and sub-department fetches still record the date and recurse.
                    if (isNoData(sce) && isFirst) {
                        noResultShow();
                    } else {
                        // Saves today's date under this department's key, so initData uses local
                        // data for this department until the day changes.
                        getPreferenceModel().saveSystemProperties(
                                PreferenceConstants.getLastLoadSchoolMemberTime(schoolId, deptId, getLoginedUser()
                                        .getUserId()), DateUtils.date2StringByDay(new Date()), Types.STRING);
                        // On the screen's own load there are four mode cases. Picker and browse
                        // department modes build adapters from the fresh sce. The two letter-mode
                        // cases only end the refresh spinner, because the letter list comes from
                        // local data.
                        if (isFirst) {
                            setDataViewShow();
                            if (isAdd && !isLetterIndexList) {// 列表选人模式
                                chooseDeptUserAll(sce);
                                ascAdapter = new AddressSchoolAdapter(AddressBookSchoolActivity.this, isDeptGo, sce,
                                        selectedUserList, selectedIds, msgGroupId, msgId, getLoginedUser().getUserId(),
                                        isCircleAdd, circleId, isForwordSingle);
                                ascAdapter.setInitUser(initUser);
                                ascAdapter.setPhotoAreaLister(callback);
                            } else if (!isAdd && isLetterIndexList) {// 浏览模式 字母索引模式
                                addressListView.onRefreshComplete();

                            } else if (!isAdd && !isLetterIndexList) {// 浏览模式
                                ascAdapter = new AddressSchoolAdapter(AddressBookSchoolActivity.this, sce,
                                        getLoginedUser().getUserId(), isForwordSingle);
                            } else if (isAdd && isLetterIndexList) {// 选人模式 字母索引模式
                                addressListView.onRefreshComplete();
                            }
                            if (!isLetterIndexList) {// 列表 选人模式 或浏览模式
                                addressListView.setAdapter(ascAdapter);
                            }
                        } else {
                            // On refresh, only the department with the fixed top-level id in
                            // department mode updates the existing adapter. Sub-department fetches
                            // in department mode leave the list unchanged.
                            if (deptId.equals("00000000000000000000000000000000") && !isLetterIndexList) {
                                ascAdapter.notifyDataSetChanged(sce);
                                addressListView.onRefreshComplete();
                            } else if (!isFirst && isLetterIndexList) {
                                addressListView.onRefreshComplete();
                            }
                        }
                        // Fetches every returned sub-department with isFirst false, and each of
                        // those recurses the same way. One load therefore walks the whole
                        // department tree, with every request running independently.
                        if (sce.getDeptList() != null && !sce.getDeptList().isEmpty()) {
                            List<Department> dList = sce.getDeptList();
                            for (int j = 0; j < dList.size(); j++) {
                                Department dept = dList.get(j);
                                loadSchoolData(schoolId, dept.getDeptId(), false, isLetterIndexList);
                            }
                        }
                    }
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {

                // Only the screen's own load shows the bad-network view. Its retry button repeats
                // the same call and disables the layout until the next failure enables it again.
                if (isFirst) {
                    setResultViewShow(badNetworkLayout);
                    badNetworkLayout.setEnabled(true);
                    badNetworkLayout.setClickable(true);
                    loadAginBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadSchoolData(schoolId, deptId, isFirst, isLetterIndexList);
                            badNetworkLayout.setEnabled(false);
                            badNetworkLayout.setClickable(false);
                        }
                    });
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jSONObject) throws JSONException {
                return JsonEntityUtils.getSchoolContact(jSONObject, schoolId, getLoginedUser().getUserId(), deptId);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/deptList.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("deptId", deptId);
        paramsMap.put("schoolId", schoolId);
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    /**
     * Shows one status view and hides the list, search bar and mode toggle. Loading hides only the
     * bad-network view, bad-network hides only loading, and the empty view hides both.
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
        searchBtnArea.setVisibility(View.GONE);
    }

    /**
     * Hides every status view and shows the list. The search bar comes back except in
     * department-jump mode, and the mode toggle except in picker mode.
     */
    private void setDataViewShow() {
        nullLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        badNetworkLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        if (isDeptGo) {
            searchLayout.setVisibility(View.GONE);
        } else {
            searchLayout.setVisibility(View.VISIBLE);
        }
        if (isAdd) {
            searchBtnArea.setVisibility(View.GONE);
        } else {
            searchBtnArea.setVisibility(View.VISIBLE);
        }
    }

    private void noResultShow() {
        setResultViewShow(nullLayout);
    }

    // 将SCHOOLMEMBER类转换为EtohUser
    private List<EtohUser> schoolMemberListToEtohUserList(List<ContactSchoolMember> schoolmemberList) {

        // Converts each member with toEtohUser, keeping the order; a null list gives an empty
        // list.
        List<EtohUser> etohUserList = new ArrayList<EtohUser>();
        if (schoolmemberList != null) {
            for (int j = 0; j < schoolmemberList.size(); j++) {
                ContactSchoolMember schoolMember = schoolmemberList.get(j);
                EtohUser etohUser = schoolMember.toEtohUser();
                etohUserList.add(etohUser);
            }
        }
        return etohUserList;
    }

    /**
     * True when sce or its department list is null, or when both lists are empty. Example: 0
     * departments and 2 users gives false.
     */
    private Boolean isNoData(SchoolContactElement sce) {
        if (sce != null && sce.getDeptList() != null) {
            int size = sce.getDeptList().size() + sce.getUserList().size();
            if (size > 0) {
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * 添加选中联系人
     */
    private void addPhotoArea() {
        // Fills the strip from selectedUserList without clearing it. photoMap skips users who
        // already have a view, so after select-all only the new users are added. Department mode
        // labels every user, initUser included; other modes show avatars only for users outside
        // initUser.
        int nowNum = (selectedIds.size() - initUser.size());
        for (final EtohUser e : selectedUserList) {
            if (isDeptGo && photoMap.get(e.getUserId()) == null) {
                // 如果是部门跳转过来的
                TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft, paddingTop,
                        e.getName());
                addClickNameEvent(textView, e);
                photoMap.put(e.getUserId(), textView);
                photoLinearLayout.addView(textView);
            } else {
                if (!initUser.contains(e.getUserId()) && photoMap.get(e.getUserId()) == null) {
                    ImageView imageView = new ImageView(AddressBookSchoolActivity.this);
                    int dp36 = dp10 * 36 / 10;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                    layoutParams.leftMargin = dp10;
                    imageView.setLayoutParams(layoutParams);

                    String url = e.getHeadIconUrl();
                    if (Validators.isEmpty(url)) {
                        imageView.setImageResource(R.drawable.avatar_default_80);
                    } else {
                        BitmapUtils.loadImg4Url(AddressBookSchoolActivity.this, imageView, url,
                                ImageEnums.AVATAR_SMALL);

                    }
                    addClickEvent(imageView, e);
                    photoMap.put(e.getUserId(), imageView);
                    photoLinearLayout.addView(imageView);
                }
            }
        }

        if (isDeptGo) {
            if (selectedUserList.size() > 0) {
                addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
            } else {
                addGroupBtn.setText("确定");
            }
            setBtnEnable(selectedUserList.size(), addGroupBtn);

        } else {
            // Example: 5 selected ids with 2 preset ones give "确定(3)", and the strip scrolls by 3
            // * 46 dp.
            addGroupBtn.setText("确定(" + nowNum + ")");
            setBtnEnable(nowNum, addGroupBtn);
        }

        // The short delay lets the scroll run after this pass has added its views.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDeptGo) {
                    hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);
                } else {
                    hscrollView.scrollTo(dp10 * 158 / 10 * selectedUserList.size(), 0);
                }
            }
        }, 5);
    }

    /**
     * 添加全选方法
     * 
     * @param sce
     */
    private void chooseDeptUserAll(SchoolContactElement sce) {
        // Offers select-all over the users of this department level; a null user list leaves the
        // button as it was.
        if (sce.getUserList() != null) {
            List<EtohUser> etohUsers = sce.getUserList();
            chooseEtohUserAll(etohUsers);
        }
    }

    private void chooseEtohUserAll(List<EtohUser> etohUsers) {
        // The button is set up only for a non-empty list. The click itself works on the adapter's
        // getShowUsers(), not on this list.
        if (etohUsers != null && etohUsers.size() != 0) {
            rightBtn.setText("全选");
            rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) DisplayUtils.getPxBySp(this, 16));
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled while the selection is rewritten, then enabled again at the end.
                    rightBtn.setEnabled(false);
                    boolean isChooseAll = false;
                    List<EtohUser> etohUserList = Collections.emptyList();
                    if (ascAdapter != null) {
                        etohUserList = ascAdapter.getShowUsers();
                    }

                    // The first pass decides the direction. If any shown user other than the
                    // logged-in user is unselected, the tap selects all; otherwise it deselects
                    // all. Example: with A and B of A, B, C selected, C is added. With all three
                    // selected, they are removed, except any that are in initUser.
                    for (EtohUser etohUser : etohUserList) {
                        String userId = etohUser.getUserId();
                        if (!userId.equals(getLoginedUser().getUserId()) && !selectedIds.contains(userId)) {
                            isChooseAll = true;
                        }
                    }
                    // The logged-in user is never added or removed here. Removal also takes the
                    // user's view out of the strip and photoMap.
                    for (EtohUser etohUser : etohUserList) {
                        String accId = etohUser.getUserId();
                        if (!accId.equals(getLoginedUser().getUserId())) {
                            if (isChooseAll) {
                                // 添加到选中集合里面
                                if (!selectedIds.contains(accId)) {
                                    selectedIds.add(accId);
                                    selectedUserList.add(etohUser);
                                }
                            } else {
                                // 移除选中集合
                                if (selectedIds.contains(accId) && !initUser.contains(accId)) {
                                    selectedIds.remove(accId);
                                    selectedUserList.remove(etohUser);
                                    if (isDeptGo) {
                                        TextView imageView = (TextView) photoMap.get(accId);
                                        photoLinearLayout.removeView(imageView);
                                    } else {
                                        ImageView imageView = (ImageView) photoMap.get(accId);
                                        photoLinearLayout.removeView(imageView);
                                    }
                                    photoMap.remove(accId);
                                }
                            }
                        }
                    }
                    // After selecting, addPhotoArea adds the missing views and updates the button;
                    // after deselecting, only the button is updated here.
                    ascAdapter.notifyDataSetChanged(selectedUserList, selectedIds);
                    if (isChooseAll) {
                        addPhotoArea();
                    } else {
                        int nowNum = (selectedIds.size() - initUser.size());
                        if (isDeptGo) {
                            if (selectedUserList.size() > 0) {
                                addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
                            } else {
                                addGroupBtn.setText("确定");
                            }
                            setBtnEnable(selectedUserList.size(), addGroupBtn);

                        } else {
                            addGroupBtn.setText("确定(" + nowNum + ")");
                            setBtnEnable(nowNum, addGroupBtn);
                        }
                    }
                    rightBtn.setEnabled(true);
                }
            });
        }
    }

    /**
     * 返回选中数据
     */
    public void resultBack() {
        // Sets RESULT_OK with the current selection; the caller still has to call finish(), as
        // returnBtn does.
        Intent intent = new Intent();
        intent.putExtra("selectedUserList", (Serializable) selectedUserList);
        intent.putStringArrayListExtra("selectedIds", selectedIds);
        // Both the selection list and its ids are returned.
        this.setResult(RESULT_OK, intent);
    }

    /**
     * 从转发返回时直接带结果返回
     * 
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A returned intent with FORWORD_BACK set becomes this screen's own RESULT_OK result, and
        // the screen finishes.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.getBooleanExtra(ForwordActivity.FORWORD_BACK, false)) {
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            // Request code 2542 with RESULT_OK replaces both selection lists with the returned
            // ones, then rebuilds the strip.
            if (requestCode == 2542 && resultCode == Activity.RESULT_OK) {
                ArrayList<String> ids = data.getStringArrayListExtra("selectedIds");
                ArrayList<EtohUser> users = (ArrayList<EtohUser>) data.getSerializableExtra("selectedUserList");
                selectedIds = ids;
                selectedUserList = users;
                ascAdapter.notifyDataSetChanged(selectedUserList, selectedIds);
                resultRefush();
            }
        }
    }

    private void resultRefush() {
        // Unlike addPhotoArea, this removes every strip view first and re-adds one per selected
        // user, overwriting photoMap entries. The count and scroll follow the same rules.
        final int nowNum = (selectedIds.size() - initUser.size());
        photoLinearLayout.removeAllViews();
        for (final EtohUser e : selectedUserList) {
            if (isDeptGo) {
                // 如果是部门跳转过来的
                TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft, paddingTop,
                        e.getName());
                addClickNameEvent(textView, e);
                photoMap.put(e.getUserId(), textView);
                photoLinearLayout.addView(textView);
            } else {
                if (!initUser.contains(e.getUserId())) {
                    ImageView imageView = new ImageView(AddressBookSchoolActivity.this);
                    int dp36 = dp10 * 36 / 10;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp36, dp36);
                    layoutParams.leftMargin = dp10;
                    imageView.setLayoutParams(layoutParams);

                    String url = e.getHeadIconUrl();
                    if (Validators.isEmpty(url)) {
                        imageView.setImageResource(R.drawable.avatar_default_80);
                    } else {
                        BitmapUtils.loadImg4Url(AddressBookSchoolActivity.this, imageView, url,
                                ImageEnums.AVATAR_SMALL);

                    }
                    addClickEvent(imageView, e);
                    photoMap.put(e.getUserId(), imageView);
                    photoLinearLayout.addView(imageView);
                }
            }
        }
        if (isDeptGo) {
            if (selectedUserList.size() > 0) {
                addGroupBtn.setText("确定(" + selectedUserList.size() + ")");
            } else {
                addGroupBtn.setText("确定");
            }
            setBtnEnable(selectedUserList.size(), addGroupBtn);
        } else {
            addGroupBtn.setText("确定(" + nowNum + ")");
            setBtnEnable(nowNum, addGroupBtn);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isDeptGo) {
                    hscrollView.scrollTo(dp10 * 46 / 10 * nowNum, 0);
                } else {
                    hscrollView.scrollTo(dp10 * 158 / 10 * selectedUserList.size(), 0);
                }
            }
        }, 5);
    }

    /**
     * Builds one yellow, centred, single-line name tag of the given width and padding. A name
     * whose StringUtil.getRealLength exceeds 8 is cut with StringUtil.cutOut(text, 12, "..."), and
     * the end ellipsis trims whatever still does not fit.
     */
    private TextView addLabel(int width, int marginLeft, int paddingLeft, int paddingTop, int paddingRight,
            int paddingBottom, String text) {
        android.widget.TextView textView = new TextView(AddressBookSchoolActivity.this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(marginLeft, 0, 0, 0);
        textView.setLayoutParams(layoutParams);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        text = StringUtil.getRealLength(text) > 8 ? StringUtil.cutOut(text, 12, "...") : text;
        textView.setText(text);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TruncateAt.END);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.receiver_yellow);
        return textView;
    }

    /**
     * Tapping an avatar deselects that user. The id and the user are removed from both lists (the
     * user by equals), and the view and photoMap entry are dropped. The count is recomputed
     * without initUser, and the adapter is refreshed.
     */
    private void addClickEvent(ImageView imageView, final EtohUser e) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.remove(e.getUserId());
                selectedUserList.remove(e);
                photoLinearLayout.removeView(v);
                photoMap.remove(e.getUserId());
                int num = (selectedIds.size() - initUser.size());
                addGroupBtn.setText("确定(" + num + ")");
                setBtnEnable(num, addGroupBtn);
                ascAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Works like addClickEvent but for name labels. The count is selectedUserList.size(), with a
     * bare "确定" at zero, and a preset user is also removed from initUser.
     */
    private void addClickNameEvent(TextView imageView, final EtohUser e) {
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIds.remove(e.getUserId());
                selectedUserList.remove(e);
                photoLinearLayout.removeView(v);
                photoMap.remove(e.getUserId());
                int num = (selectedUserList.size());
                if (num > 0) {
                    addGroupBtn.setText("确定(" + num + ")");
                } else {
                    addGroupBtn.setText("确定");
                }
                if (initUser.contains(e.getUserId())) {
                    initUser.remove(e.getUserId());
                }
                setBtnEnable(num, addGroupBtn);
                ascAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Maps each header name to its row position. Example: [A-header, Ann, B-header] gives A→0 and
     * B→2. A repeated name keeps its later position.
     */
    private void initLetterIndex(List<BaseMenuDto> memberMenuDtoList) {
        indexMap = new HashMap<String, Integer>();
        int n = memberMenuDtoList.size();
        for (int i = 0; i < n; i++) {
            BaseMenuDto baseMenuDto = memberMenuDtoList.get(i);
            if (baseMenuDto instanceof SplitMenuDto) {
                SplitMenuDto splitMenuDto = (SplitMenuDto) baseMenuDto;
                indexMap.put(splitMenuDto.getName(), i);
            }
        }
    }

    /**
     * 检查是否是今天的数据
     * 
     * @param recordTime
     * @return
     */
    private boolean getSchoolDataIfToday(String recordTime) {
        // Parses the stored string, written by date2StringByDay, and asks DateUtils whether it
        // falls on the same day as now.
        Date rTime = DateUtils.string2Date(recordTime);
        return DateUtils.isInOneDay(rTime, new Date());
    }

    /**
     * Routes the base class's back hook through returnBtn, so back behaves like the on-screen
     * return button, returning the result in picker mode.
     */
    @Override
    public void onBackPress() {
        returnBtn.performClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, then stops the home watcher.
        if (userOkReceiver != null) {
            this.unregisterReceiver(userOkReceiver);
        }
        stopWatcher();
    }

    @Override
    protected void onPause() {
        // Stops watching for Home while the screen is not in front.
        super.onPause();
        stopWatcher();
    }

    private void stopWatcher() {
        if (mHomeWatcher != null) {
            mHomeWatcher.stopWatch();
        }
    }
}
