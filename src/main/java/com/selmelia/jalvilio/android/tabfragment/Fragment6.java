/*
 * Shows recommended apps grouped by category, with a live search over the same local data.
 * onCreateView inflates or reuses the root view, injects the annotated views and calls initView.
 * initView asks the server for recommendations only when the last successful fetch is over six
 * hours old. Either way, iniLocalData then reads the DAOs, reveals the search bar and the order
 * button, attaches the search listeners once and calls initAdapter. initAdapter picks the category
 * list, a flat search list or a no-result view from isSearchMode, which the search listeners and
 * clearSearch set; showAppInfoView binds every app cell and its click target.
 */
package com.selmelia.jalvilio.android.tabfragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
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
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.AppCategoryDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.StudyBaoFastDao;
import com.selmelia.jalvilio.android.entity.AppCategory;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.StudyBaoFast;
import com.selmelia.jalvilio.android.entity.WebSettingConfig;
import com.selmelia.jalvilio.android.enums.AppTypeEnum;
import com.selmelia.jalvilio.android.enums.CommandEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.UserLogModel;
import com.selmelia.jalvilio.android.util.AreaPackageConfig;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.MyGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 学习宝 Tab (首页)
 *
 */
public class Fragment6 extends BaseFragment {

    private static final String TAG = Fragment6.class.getSimpleName();

    // 新版学习宝 -- 父容器
    @InjectView(R.id.frame_head_xxb)
    private RelativeLayout frameHead;

    @InjectView(R.id.frame_head_text)
    private TextView frameHeadText;

    @InjectView(R.id.rightBtnArea)
    private RelativeLayout rightBtnArea;

    // 新版学习宝 --- 有结果
    @InjectView(R.id.appListView)
    private ListView appListView;

    // 新版学习宝 --- 无结果
    @InjectView(R.id.no_app_result)
    private LinearLayout noAppResult;

    // 新版学习宝 -- 搜索框
    @InjectView(R.id.searchLayout)
    private LinearLayout searchLayout;

    @InjectView(R.id.keySearch)
    private DelEditText keySearch;

    @InjectView(R.id.buttonSearch)
    private TextView buttonSearch;

    @InjectView(R.id.clearSearch)
    private TextView clearSearch;

    // 新版学习宝 -- 蒙层
    @InjectView(R.id.shadeLayer)
    private View shadeLayer;

    // 新版学习宝 -- 有结果
    @InjectView(R.id.searchListView)
    private ListView searchListView;

    @InjectView(R.id.noResult)
    private TextView noResult;

    /**
     * Category list and category-id-to-apps map read by iniLocalData with an empty keyword.
     * loadData reuses them by reference for the non-search view, so filterEmptyData removes empty
     * categories from this same list.
     */
    private List<AppCategory> localCategoryList = new ArrayList<AppCategory>();
    private Map<Integer, List<StudyBaoFast>> localCategoryMap = new HashMap<Integer, List<StudyBaoFast>>();

    /**
     * The list and map currently displayed. loadData points them at the local copies for an empty
     * keyword, or at a fresh keyword query otherwise, and initAdapter passes them to the category
     * adapter.
     */
    private List<AppCategory> categoryList = new ArrayList<AppCategory>();
    private Map<Integer, List<StudyBaoFast>> categoryMap = new HashMap<Integer, List<StudyBaoFast>>();

    /**
     * Created on the first non-search initAdapter call and afterwards only refreshed with new
     * references, so the list keeps one adapter across updates.
     */
    private AppCategoryAdapter appCategoryAdapter = null;

    /**
     * Created on the first search-mode initAdapter call; later searches only swap its list and
     * redraw.
     */
    private SearchAdapter searchAdapter = null;

    /**
     * Rebuilt in every onCreateView from the logged-in user's website config and passed to
     * startOutApp when a cell with neither info URL nor code is clicked.
     */
    private UserLogModel log = null;

    // 是否为搜索模式
    private boolean isSearchMode = false;

    /**
     * Both DAOs are obtained once, when the fragment object is constructed.
     */
    private StudyBaoFastDao studyBaoFastDao = DBManager.getStudyBaoFastDao();
    private AppCategoryDao appCategoryDao = DBManager.getAppCategoryDao();

    /**
     * Holds the inflated root so a later onCreateView on the same fragment object can return it
     * instead of inflating again, without keeping the view alive once nothing else references it.
     */
    protected WeakReference<View> mRootView;

    /**
     * Guards initSearch so the focus, click and text listeners are attached once;
     * addTextChangedListener adds rather than replaces, so a second call would run every
     * keystroke's query twice.
     */
    private boolean hasInitSearch = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "onCreate end");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // needCreate only controls the debug logging; injection, the user log and initView run on
        // every call, including when the cached view is reused.
        boolean needCreate = true;
        if (mRootView == null || mRootView.get() == null) {

            View view = inflater.inflate(R.layout.frame_new_xxb, container, false);
            mRootView = new WeakReference<View>(view);
        } else {
            needCreate = false;
            // A reused root may still be attached to the container of an earlier view hierarchy;
            // Android refuses to add a view that already has a parent, so it is detached before
            // being returned.
            ViewGroup parent = (ViewGroup) mRootView.get().getParent();
            if (parent != null) {
                parent.removeView(mRootView.get());
            }
        }
        if (needCreate) {
            LogUtils.debug(TAG, "onCreateView");
        }

        View childView = mRootView.get();

        // Injection runs each time so the annotated fields point at the views of the root being
        // returned.
        ViewUtils.inject(this, childView);

        log = new UserLogModel(getLoginedUser().getWebsiteConfig());

        initView();

        if (needCreate) {
            LogUtils.debug(TAG, "onCreateView end");
        }

        return childView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Guarded because the injected fields stay null until onCreateView has run.
        if (shadeLayer != null) {
            shadeLayer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();

        // 当界面退到后台，取消搜索状态，显示原来的首页内容
        clearSearch();
    }

    private void initView() {
        initHeader(); // 首页横幅
        loadServerStudyRecommendData(); // 请求数据

        // Posted to the handler so the scroll to the first row runs after initView's synchronous
        // work has finished, not in the middle of it.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                appListView.setSelection(0);
            }
        });
    }

    /**
     * 首页横幅（无右边按钮）
     */
    private void initHeader() {
        // The title comes from AreaPackageConfig given the default word, and the header background
        // always uses the default skin constant.
        frameHeadText.setText(AreaPackageConfig.getTopName("学习"));
        SkinChooseUtil.setHeadBackground(getContext(), LoginedUser.SKIN_DEFAULT, frameHead);

        // 无右边按钮
        rightBtnArea.setVisibility(View.GONE);

        // 一开始首页没有搜索框
        searchLayout.setVisibility(View.GONE);
    }

    /**
     * Called from iniLocalData each time data is shown, so the click listener is replaced rather
     * than stacked. The button opens nothing while the notice DB holds no "study.order.url".
     */
    private void initRightBtn() {
        // 有了数据后，才显示搜索
        searchLayout.setVisibility(View.VISIBLE);

        // 订单按钮
        rightBtnArea.setVisibility(View.VISIBLE);
        rightBtnArea.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                String orderUrl = getNoticeDB().getStringValue("study.order.url");
                if (!Validators.isEmpty(orderUrl)) {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", getLoginedUser().getUserId());
                    params.put("mapType", getLoginedUser().getMapType() + "");
                    params.put("deviceType", "1");
                    // appendParams adds userId, mapType and deviceType 1 to the stored order URL
                    // before it opens in the web view.
                    String url = getContext().appendParams(orderUrl, params);

                    CommonWebViewActivity.showWebViewPageByUrl(getContext(), url);
                }
            }
        });
    }

    /**
     * 请求服务器推荐数据
     */
    private void loadServerStudyRecommendData() {
        // Normal mode is set first so the data shown after loading is the grouped list. The server
        // is asked only when the stored last-update time plus 360 minutes lies before now: a stamp
        // five hours old reuses local data, one seven hours old triggers a request.
        isSearchMode = false;

        // 最后一次更新推荐列表时间
        long lastUpdateTime = getNoticeDB().getLongValue("study.bao.last.update.time");
        // 已经过了６个小时
        if (DateUtils.addMinute(new Date(lastUpdateTime), 6 * 60).before(new Date())) {
            LogUtils.debug(TAG, "新版学习宝页面--请求服务器推荐数据");

            BaseHttpTask wareHttpTask = new BaseHttpTask(getContext(), false);

            // The time is stamped inside the success callback, so the six-hour window restarts
            // only when that callback runs; it then shows the data through iniLocalData.
            wareHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                @Override
                public void successCallback(Results results) {
                    // 更新推荐列表时间，成功返回后更新记录时间
                    getNoticeDB().setLongValue("study.bao.last.update.time", System.currentTimeMillis());

                    // 刷新界面
                    iniLocalData();
                }
            });

            wareHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    // The JSON reply is turned into the recommendation list by JsonEntityUtils,
                    // given the user id and the notice DB.
                    return JsonEntityUtils.getStudyBaoRecommendList(jsonObject, getLoginedUser().getUserId(), true,
                            getNoticeDB());
                }
            });

            // Ticket, URL and form parameters reach execute as three Params, in this order.
            Params ticketParams = new Params(getLoginedUser().getTicket());
            // The endpoint is the user's configured base URL plus /app/getMyAppList.json.
            String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/app/getMyAppList.json";
            Params urlParams = new Params(httpUrl);

            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("mapType", getLoginedUser().getMapType() + "");
            paramsMap.put("userId", getLoginedUser().getUserId());
            paramsMap.put("ownerType", getLoginedUser().getUserType().getValue() + "");
            paramsMap.put("schoolId", getLoginedUser().getSchoolId());

            Params mapParams = new Params(paramsMap);
            wareHttpTask.execute(ticketParams, urlParams, mapParams);
        } else {
            LogUtils.debug(TAG, "新版学习宝页面--加载本地推荐数据");
            // Within the six-hour window the local tables are shown without any request.
            iniLocalData();
        }
    }

    /**
     * 展示界面
     */
    private void iniLocalData() {
        // 查本地
        localCategoryList = appCategoryDao.findAppCategories();
        // The empty keyword asks the DAO for the current user's unfiltered recommendation map.
        localCategoryMap = studyBaoFastDao.findRecommendMap(getLoginedUser().getUserId(), "");

        // 显示搜索框和订单按钮
        initRightBtn();

        if(!hasInitSearch){
            initSearch();
            hasInitSearch = true;
        }

        // An empty keyword makes initAdapter reuse the list and map just read instead of querying
        // again.
        initAdapter("");
    }

    /**
     * Rebuilds the displayed data for keyWords and makes one of three views visible. The no-app
     * view appears in search mode when no non-empty category is left; otherwise search mode shows
     * the flat search list, and normal mode shows the category list. The emptiness check uses the
     * filtered category list, while the search list comes from a separate flat query with the same
     * keyword.
     */
    private void initAdapter(String keyWords) {
        loadData(keyWords);
        if (isSearchMode && Validators.isEmpty(categoryList)) {
            noAppResult.setVisibility(View.VISIBLE);
            appListView.setVisibility(View.GONE);
            searchListView.setVisibility(View.GONE);
        } else {
            noAppResult.setVisibility(View.GONE);
            // All three views are hidden first, so only the branch below makes one visible.
            appListView.setVisibility(View.GONE);
            searchListView.setVisibility(View.GONE);

            if (isSearchMode) {
                searchListView.setVisibility(View.VISIBLE);
                // Search results are a flat list of apps, not grouped by category.
                List<StudyBaoFast> fastList = studyBaoFastDao.findRecommendListByUserId(getLoginedUser().getUserId(),
                        keyWords);

                if (searchAdapter == null) {
                    LogUtils.debug(TAG, "searchAdapter初始化");
                    searchAdapter = new SearchAdapter(getContext(), fastList);
                    searchListView.setAdapter(searchAdapter);
                } else {
                    LogUtils.debug(TAG, "searchAdapter.notifyDataSetChanged");
                    searchAdapter.notifyDataSetChanged(fastList);
                }

            } else {
                appListView.setVisibility(View.VISIBLE);

                if (appCategoryAdapter == null) {
                    LogUtils.debug(TAG, "appCategoryAdapter初始化");

                    appCategoryAdapter = new AppCategoryAdapter(getContext(), categoryList, categoryMap);
                    // noResult is set as the empty view only here, so it appears when the grouped
                    // list has no categories left after filtering.
                    appListView.setEmptyView(noResult);
                    appListView.setAdapter(appCategoryAdapter);
                } else {
                    LogUtils.debug(TAG, "appCategoryAdapter.notifyDataSetChanged");
                    appCategoryAdapter.notifyDataSetChanged(categoryList, categoryMap);
                }
            }
        }
    }

    /**
     * 过滤空数据推荐
     */
    private void filterEmptyData() {
        // Removes categories whose app list in categoryMap is missing or empty; for example,
        // categories A with 2 apps, B with none and C with 1 leave A and C. When loadData has
        // pointed categoryList at localCategoryList, the removal changes that cached list too.
        if (Validators.isEmpty(categoryList)) {
            return;
        }

        // Iterates over a copy because removing from categoryList while iterating it directly
        // would throw ConcurrentModificationException.
        List<AppCategory> copyList = new ArrayList<AppCategory>(categoryList);

        for (AppCategory appCategory : copyList) {
            int categoryId = appCategory.getId();

            List<StudyBaoFast> fastList = categoryMap.get(categoryId);

            // 此推荐的为空
            if (Validators.isEmpty(fastList)) {
                categoryList.remove(appCategory);
            }
        }
    }

    /**
     * 从数据库加载数据
     */
    private void loadData(String keyWords) {
        // An empty or null keyword reuses the lists loaded by iniLocalData by reference. Any other
        // keyword queries both DAOs again, with the keyword passed only to the app-map query.
        if (Validators.isEmpty(keyWords)) {
            LogUtils.debug(TAG, "不需要查数据库");
            categoryList = localCategoryList;
            categoryMap = localCategoryMap;
        } else {
            LogUtils.debug(TAG, "查询之前：" + System.currentTimeMillis());
            categoryList = appCategoryDao.findAppCategories();
            categoryMap = studyBaoFastDao.findRecommendMap(getLoginedUser().getUserId(), keyWords);
            LogUtils.debug(TAG, "查询之后，过滤之前：" + System.currentTimeMillis());
        }

        // Runs on both paths, so the displayed category list keeps no category without apps.
        filterEmptyData();
        LogUtils.debug(TAG, "查询之后，过滤之后：" + System.currentTimeMillis());
    }

    /**
     * 初始化搜索监听
     */
    private void initSearch() {

        // 点击右边[清除]按钮，清除搜索状态
        clearSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                clearSearch();
            }
        });

        //
        // 焦点状态改变监听
        // 搜索框获得焦点 --- 蒙层出现、清除按钮出现，键盘弹出
        // 搜索框失去焦点 --- 蒙层消失、清除按钮消失，键盘收下
        keySearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // On gaining focus, an empty box only shows the shade layer, while a box that already
            // holds text re-enters search mode. Losing focus hides the keyboard and returns to the
            // grouped list with an empty keyword, whatever text the box still contains.
            public void onFocusChange(View v, boolean hasFocus) {

                LogUtils.debug(TAG, "onFocusChange---hasFocus:" + hasFocus);

                if (hasFocus) { // 搜索框获得焦点
                    if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                        shadeLayer.setVisibility(View.VISIBLE);
                    } else {
                        isSearchMode = true;
                        shadeLayer.setVisibility(View.GONE);
                    }
                    clearSearch.setVisibility(View.VISIBLE);
                } else { // 搜索框失去焦点，取消搜索
                    shadeLayer.setVisibility(View.GONE);
                    clearSearch.setVisibility(View.GONE);

                    // The keyboard is hidden using the window token of the clear button, which
                    // sits in the same window as the search box.
                    InputMethodManager imm = (InputMethodManager) (clearSearch.getContext())
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm.isActive()) {
                        imm.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);
                    }

                    // 收起键盘，进入非搜索模式
                    isSearchMode = false;
                    initAdapter("");
                }
            }
        });

        // 点击蒙层，清除搜索状态
        shadeLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode is reset first; clearSearch, run only while the box can take focus, then
                // empties the box and drops its focus, which refreshes the list through the text
                // and focus listeners.
                isSearchMode = false;

                // 搜索框失去焦点（取消搜索）
                if (keySearch.isFocusable()) {
                    clearSearch();
                }
            }
        });

        //
        // 文字改变监听
        // 实时查询，显示搜索结果界面
        keySearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence words, int i, int i2, int i3) {
                LogUtils.debug(TAG, "onTextChanged() words:" + words.toString());

                // Emptiness is judged on the trimmed text, so spaces alone count as empty and show
                // the grouped list. A non-blank query is passed untrimmed, so " math" is searched
                // with its leading space.
                if (Validators.isEmpty(keySearch.getText().toString().trim())) {
                    LogUtils.debug(TAG, "onTextChanged---文字为空");
                    shadeLayer.setVisibility(View.VISIBLE);

                    // 搜索框为空，显示首页
                    isSearchMode = false;
                    initAdapter("");
                } else {
                    LogUtils.debug(TAG, "onTextChanged---文字不为空");
                    shadeLayer.setVisibility(View.GONE);

                    isSearchMode = true;

                    // Each text change queries the DAOs again through initAdapter.
                    initAdapter(words.toString());
                }

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                LogUtils.debug(TAG, "beforeTextChanged s:" + charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 退出搜索状态，更新为非搜索状态
     */
    private void clearSearch() {
        // Called from the clear button, the shade layer and onStop, so leaving the page always
        // drops the search state.
        LogUtils.debug(TAG, "clearSearch()");

        // 点击取消时，取消编辑框的焦点，收起键盘
        InputMethodManager imm = (InputMethodManager) (clearSearch.getContext())
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(clearSearch.getApplicationWindowToken(), 0);
        }

        // Order matters here. setText("") fires the text watcher, which shows the shade layer and
        // reloads the grouped list; clearFocus then fires the focus listener. Hiding the shade
        // layer last overrides the VISIBLE set by the watcher.
        keySearch.setText("");
        keySearch.clearFocus();

        // 隐藏蒙层
        shadeLayer.setVisibility(View.GONE);
    }

    /**
     * Binds one app cell for both the grid and the search adapter and sets its click action. The
     * "new" badge shows unless the app code is the ZXZY or KYZY type, or the notice DB holds true
     * under the app id, a flag set on the first click.
     */
    private void showAppInfoView(final ViewHolder viewHolder, final StudyBaoFast fast) {

        if (Validators.isEmpty(fast.getAppLogo())) {
            viewHolder.appIcon.setImageResource(R.drawable.avatar_default);
        } else {
            BitmapUtils.loadImg4Url(getContext(), viewHolder.appIcon, fast.getAppLogo(), ImageEnums.AVATAR_SMALL);
        }

        viewHolder.appName.setText(fast.getAppName());
        viewHolder.appRemark.setText(fast.getRemark());

        final String infoUrl = fast.getInfoUrl();
        final String appCode = fast.getCode();

        boolean isShowNew = true;

        boolean isClick = getNoticeDB().getBooleanValue(fast.getAppId());

        if (AppTypeEnum.ZXZY.getCode().equals(appCode) || AppTypeEnum.KYZY.getCode().equals(appCode)) {
            isShowNew = false;
        }
        if (isShowNew && !isClick) {
            viewHolder.studyNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.studyNew.setVisibility(View.GONE);
        }

        final ImageView imageView = viewHolder.studyNew;
        // A click opens one of three targets in priority order: the info URL in the web view; a
        // local app by code, after storing the user id and owner type in preferences; or an
        // external app through startOutApp.
        viewHolder.appLayout.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                if (!Validators.isEmpty(infoUrl)) {

                    // Read again at click time because the flag may have been set after this cell
                    // was bound, for example by clicking the same app in the other list.
                    boolean isClick = getNoticeDB().getBooleanValue(fast.getAppId());

                    // Only a fee type of 0 on an app never clicked gives showDetail=1; every later
                    // click sends 0.
                    int showDetail = 0;
                    if (fast.getFeeType() == 0 && !isClick) {
                        showDetail = 1;
                    }

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userId", getLoginedUser().getUserId());
                    params.put("appId", fast.getAppId());
                    params.put("mapType", getLoginedUser().getMapType() + "");
                    params.put("deviceType", "1");
                    params.put("showDetail", String.valueOf(showDetail));
                    // The current time as t makes each generated URL different.
                    params.put("t", System.currentTimeMillis() + "");
                    String url = getContext().appendParams(infoUrl, params);

                    // Navigation bar visibility, bar color and custom back handling come from the
                    // app entry and reach the web view in the bundle.
                    WebSettingConfig webSettingConfig = new WebSettingConfig(fast.isBarHidden(), fast.getBarColor());
                    webSettingConfig.setCustomBack(fast.isCustomBack());

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("param.navigation.settings", webSettingConfig);
                    CommonWebViewActivity.showWebViewPageByUrl(getContext(), url, bundle, true);
                } else if (!Validators.isEmpty(appCode)) {
                    PreferenceModel preferenceModel = getPreferenceModel();
                    preferenceModel.putString("xsyyUserId", getLoginedUser().getUserId());
                    preferenceModel.putInt("xsyyOwnerTyp", getLoginedUser().getUserType().getValue());
                    startLocalApp(appCode);
                } else {
                    startOutApp(log, fast, false);
                }
                // 点击之后不在展示new
                getNoticeDB().setBooleanValue(fast.getAppId(), true);
                // The badge is hidden directly on the bound image view so the cell updates without
                // rebinding; the flag stored just above keeps it hidden on later binds.
                imageView.setVisibility(View.GONE);

            }
        });
    }

    @Override
    public boolean callByActivity(int command, Object... obj) {
        LogUtils.debug(TAG, "command = " + command);
        // frameHead stays null until views are injected; either way the command is handed to the
        // base class.
        if (frameHead == null) {
            return super.callByActivity(command, obj);
        }

        if (CommandEnum.ALL_NEW.getValue() == command) {
        }

        return super.callByActivity(command, obj);
    }

    /**
     * Views shared by every app cell, filled by showAppInfoView.
     */
    private static class ViewHolder {
        ImageView appIcon;
        RelativeLayout appLayout;
        TextView appName;
        TextView appRemark;
        ImageView studyNew;
    }

    /**
     * Adds no fields; grid cells carry this holder type, which AppGridAdapter casts their tags
     * back to.
     */
    private static  class GridViewHolder extends ViewHolder {

    }
    /**
     * Search cells also hold the divider that SearchAdapter hides on the last row.
     */
    private static  class SearchViewHolder extends ViewHolder {
        View bottomLine;
    }

    /**
     * Holder for one category row: its title and the grid of its apps.
     */
    private static class ListViewHolder {
        RelativeLayout categoryLayout;
        TextView categoryTv;
        MyGridView appGridView;
    }

    /**
     * 学习宝GridView Adapter
     */
    private class AppGridAdapter extends BaseAdapter {

        private final Context context;
        private List<StudyBaoFast> fastList;

        /**
         * The list is held by reference; AppCategoryAdapter builds a new instance for every
         * category row it binds.
         */
        public AppGridAdapter(Context context, List<StudyBaoFast> fastList) {
            this.context = context;
            this.fastList = fastList;
        }

        /**
         * Pads the count up to a multiple of two so the last row is full. With 3 apps, 3 % 2 = 1
         * and 2 - 1 = 1 passes both checks, giving 4 cells; with 4 apps, 2 - 0 = 2 fails the upper
         * check, giving 4; with 0 apps the result is 0.
         */
        @Override
        public int getCount() {
            // 2列，不足一行时补齐空位
            int colNum = 2;
            if (colNum - fastList.size() % colNum > 0 && colNum - fastList.size() % colNum < colNum) {
                return fastList.size() + (colNum - fastList.size() % colNum);
            } else {
                return fastList.size();
            }
        }

        @Override
        public Object getItem(int i) {
            return fastList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * 两列
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            GridViewHolder viewHolder = null;

            if (convertView == null) {
                // 像布局加载后所有的view转换
                viewHolder = new GridViewHolder();
                // 设置要加载的xml
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_studybao_item, null);
                viewHolder.appLayout = (RelativeLayout) convertView.findViewById(R.id.appLayout);
                viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
                viewHolder.appRemark = (TextView) convertView.findViewById(R.id.appRemark);
                viewHolder.studyNew = (ImageView) convertView.findViewById(R.id.study_new);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (GridViewHolder) convertView.getTag();
            }

            // Padding positions past the end of the list are not bound to any app.
            if (position < fastList.size()) {
                final StudyBaoFast fast = fastList.get(position);
                showAppInfoView(viewHolder, fast);
            }

            return convertView;
        }

    }

    /**
     * ListView(类别) + GridView(APP列表) Adapter
     */
    private class AppCategoryAdapter extends BaseAdapter {
        private final Context context;
        private List<AppCategory> categoryList;
        private Map<Integer, List<StudyBaoFast>> listMap = new HashMap<Integer, List<StudyBaoFast>>();

        public AppCategoryAdapter(Context context, List<AppCategory> categoryList,
                                  Map<Integer, List<StudyBaoFast>> listMap) {
            this.context = context;
            this.categoryList = categoryList;
            this.listMap = listMap;
        }

        @Override
        public int getCount() {
            // An empty or null list counts as zero rows.
            return Validators.isEmpty(categoryList) ? 0 : categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获取每一项数据
            ListViewHolder viewHolder = null;

            if (convertView == null) {
                // 像布局加载后所有的view转换
                viewHolder = new ListViewHolder();
                // 设置要加载的xml
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_studybao_item, null);
                viewHolder.categoryLayout = (RelativeLayout) convertView.findViewById(R.id.categoryLayout);
                viewHolder.categoryTv = (TextView) convertView.findViewById(R.id.categoryName);
                viewHolder.appGridView = (MyGridView) convertView.findViewById(R.id.grid_module_layout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ListViewHolder) convertView.getTag();
            }

            // 给每一项赋值

            final AppCategory appCategory = categoryList.get(position);

            viewHolder.categoryTv.setText(appCategory.getName());

            int categoryId = appCategory.getId();

            // A category absent from the map, or a null or empty map, yields an empty grid rather
            // than a null list.
            List<StudyBaoFast> fastList = new ArrayList<StudyBaoFast>();

            if (listMap != null && !listMap.isEmpty()) {
                fastList = listMap.get(categoryId);
            }

            if (fastList == null) {
                fastList = new ArrayList<StudyBaoFast>();
            }

            // A new grid adapter is created on every bind, recycled rows included, so each grid
            // shows the current map's apps for its category.
            AppGridAdapter adapter = new AppGridAdapter(context, fastList);
            viewHolder.appGridView.setAdapter(adapter);

            return convertView;
        }

        /**
         * The three overloads swap in new references to the list, the map or both, then redraw;
         * initAdapter uses the two-argument form.
         */
        public void notifyDataSetChanged(List<AppCategory> categoryList) {
            this.categoryList = categoryList;
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged(Map<Integer, List<StudyBaoFast>> listMap) {
            this.listMap = listMap;
            notifyDataSetChanged();
        }

        public void notifyDataSetChanged(List<AppCategory> categoryList, Map<Integer, List<StudyBaoFast>> listMap) {
            this.categoryList = categoryList;
            this.listMap = listMap;
            notifyDataSetChanged();
        }

    }

    /**
     * 搜索结果Adapter，带着"图标"，"名字"，"说明"的一条信息
     */
    private class SearchAdapter extends BaseAdapter {
        private Context context;
        private List<StudyBaoFast> fastList;

        /**
         * The list is held by reference and replaced through notifyDataSetChanged(List).
         */
        public SearchAdapter(Context context, List<StudyBaoFast> fastList) {
            this.context = context;
            this.fastList = fastList;
        }

        @Override
        public int getCount() {
            // An empty or null result list counts as zero rows.
            return Validators.isEmpty(fastList) ? 0 : fastList.size();
        }

        @Override
        public Object getItem(int i) {
            return fastList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void notifyDataSetChanged(List<StudyBaoFast> fastList) {
            this.fastList = fastList;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            SearchViewHolder viewHolder = null;

            if (convertView == null) {
                // 像布局加载后所有的view转换
                viewHolder = new SearchViewHolder();
                // 设置要加载的xml
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_studybao_search_item, null);
                viewHolder.appLayout = (RelativeLayout) convertView.findViewById(R.id.appLayout);
                viewHolder.appIcon = (ImageView) convertView.findViewById(R.id.appIcon);
                viewHolder.appName = (TextView) convertView.findViewById(R.id.appName);
                viewHolder.appRemark = (TextView) convertView.findViewById(R.id.appRemark);
                viewHolder.studyNew = (ImageView) convertView.findViewById(R.id.study_new);
                viewHolder.bottomLine = convertView.findViewById(R.id.bottomLine);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SearchViewHolder) convertView.getTag();
            }

            // Every row but the last shows the divider: with 3 results, rows 0 and 1 show it and
            // row 2 hides it.
            if (position < fastList.size() - 1) {
                viewHolder.bottomLine.setVisibility(View.VISIBLE);
            } else {
                viewHolder.bottomLine.setVisibility(View.GONE);
            }

            final StudyBaoFast fast = fastList.get(position);

            showAppInfoView(viewHolder, fast);

            return convertView;
        }
    }

}
