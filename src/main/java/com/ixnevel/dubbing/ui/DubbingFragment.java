/*
 * Shows a list of dubbing videos with a header of recommended videos and two filter buttons, and
 * opens a video's detail screen when it is tapped. The first refresh runs a setup chain: optional
 * base system info, then user info. Once getUserInfo succeeds it sets mIsInit and refreshes again,
 * and from then on each refresh reloads page one of the list and the recommendations. Choosing a
 * filter in the popup resets paging and reloads the list. A scroll listener adds up scroll deltas
 * and shows a top filter bar once the header has scrolled past.
 */
package com.ixnevel.dubbing.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.Postcard;
import com.example.ui.entity.PopupEntity;
import com.example.ui.widget.DubbingSelectButton;
import com.example.ui.widget.popupwindow.SelectPopupWindow;
import com.google.gson.Gson;
import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.StudySectionEntity;
import com.ixnevel.corelib.entity.StudySectionItemEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemUrlEntity;
import com.ixnevel.corelib.entity.data.DubbingVideoData;
import com.ixnevel.corelib.entity.data.DubbingVideoListData;
import com.ixnevel.corelib.utils.MobileUtil;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.dubbing.adapter.DubbingFraAdapter;
import com.ixnevel.dubbing.adapter.DubbingRecommendAdapter;
import com.ixnevel.dubbing.core.network.RetrofitServiceManager;
import com.ixnevel.mod_dub.R;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.callback.IRefreshCallback;
import com.galnerex.mrouter.callback.RouterNavCallback;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.ConfigProxy;
import com.galnerex.mrouter.core.PreferencesManager;
import com.galnerex.mrouter.core.UserInfoConfigs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配音fragment
 */
public class DubbingFragment extends BaseFragment implements IRefreshCallback {

    /**
     * Argument key whose boolean decides whether the back arrow is visible.
     */
    private static final String BUNDLE_DISPLAY_HOME = "isDisplayHomeAsUpEnabled";
    private static final String TAG = "DubbingFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private DubbingFraAdapter mHotAdapter;
    private RecyclerView mRecommendRecyclerView;
    private DubbingRecommendAdapter mRecommendAdapter;

    private ImageView mBack;
    private TextView mTitleName;
    private TextView mRightAction;

    private LinearLayout mTopSelectLayout;
    private DubbingSelectButton mLeftButton;
    private DubbingSelectButton mRightButton;
    private SelectPopupWindow mSelectPopupWindow;

    /**
     * Current filter choices. Both start as id "0" titled 全部 in setupViews, and their ids are sent
     * with every list request.
     */
    private PopupEntity mLeftEntity;
    private PopupEntity mRightEntity;

    /**
     * Stays false until getUserInfo succeeds; onRefresh uses it to choose between the setup chain
     * and loading the lists.
     */
    private boolean mIsInit = false;

    /**
     * One-based page of the video list. Load-more raises it, a full refresh or filter change
     * resets it to 1, and a failed request lowers it again.
     */
    private int mPage = 1;
    /**
     * mForSize counts the full groups of four recommended videos; mCurrentForSize is the index of
     * the next group to show. Example: 10 videos give 2 groups (items 0-3 and 4-7), and the last 2
     * are never shown.
     */
    private int mForSize = 0;
    private int mCurrentForSize = 0;
    /**
     * Cached scroll distance at which the top bar appears; 0 means not yet measured.
     */
    private int mHeaderViewHeight = 0;
    private List<DubbingVideoData> mYuanDatas;
    /**
     * Set while the filter options request is running and left set after it succeeds, so later
     * button taps do not fetch again; a failure clears it so the next tap retries.
     */
    private boolean mIsVideoGetQueryRun = false;
    /**
     * Running sum of vertical scroll deltas, clamped at 0, used as the scroll offset for toggling
     * the top bar.
     */
    private int mDy;

    public static DubbingFragment newInstance() {
        return newInstance(false);
    }

    public static DubbingFragment newInstance(boolean isDisplayHomeAsUpEnabled) {
        DubbingFragment dubbingFra = new DubbingFragment();

        final Bundle bundle = new Bundle();
        bundle.putBoolean(BUNDLE_DISPLAY_HOME, isDisplayHomeAsUpEnabled);
        dubbingFra.setArguments(bundle);
        return dubbingFra;
    }

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_dubbing;
    }

    @Override
    protected void setupViews() {
        // With no arguments the back arrow stays hidden.
        boolean isDisplayHomeAsUpEnabled = false;
        Bundle bundle = getArguments();
        if (bundle != null) {
            isDisplayHomeAsUpEnabled = bundle.getBoolean(BUNDLE_DISPLAY_HOME);
        }
        // Registers for refresh notifications; onDestroyView removes this registration, so the two
        // calls must stay paired.
        ConfigProxy.getInstance().addRefreshCallback(this);
        mLeftEntity = new PopupEntity();
        mLeftEntity.id = "0";
        mLeftEntity.title = "全部";

        mRightEntity = new PopupEntity();
        mRightEntity.id = "0";
        mRightEntity.title = "全部";

        mTitleName = (TextView) findViewById(R.id.title_name);
        mRightAction = (TextView) findViewById(R.id.student_setting);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setVisibility(isDisplayHomeAsUpEnabled ? View.VISIBLE : View.GONE);
        mRecyclerView = getGridLayoutRecyclerView(1, false);
        mRecyclerView.addOnScrollListener(new RecycleViewScrollListener());
        mBack.setOnClickListener(v -> getActivity().finish());

        mSwipeRefreshLayout = getSwipeRefreshLayout(true, true);

        // The scroll listener added above reads mTopSelectLayout and mHotAdapter's header, which
        // are only created by these calls.
        initTopSelectLayout();
        initTitle();
        initRecyclerView();
    }

    private void sendVideoIndexList() {
        RequestUtil requestUtil = RequestUtil.newInstance();
        // Each request uses a fresh RequestUtil whose callback is set before the request is sent.
        requestUtil.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<DubbingVideoListData>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, DubbingVideoListData entity) {
                // Only VIDEO_INDEX_LIST responses are applied, and the current mRefreshState is
                // passed so the adapter handles the data for that kind of refresh.
                if (type.equals(RequestTypeEnum.VIDEO_INDEX_LIST)) {
                    mHotAdapter.refreshUIAccordingToTheCorrectState(mRefreshState,
                            entity.videoList, mRecyclerView);
                    closeSwipeRefreshLayoutRefresh();
                }
            }

            @Override
            public void onFaild(String errorMsg) {
                // On failure the page raised for a load-more is lowered again, the adapter is told
                // about the error in the current refresh state, and the spinner is stopped.
                if (mPage > 1) {
                    mPage--;
                }
                mHotAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
                closeSwipeRefreshLayoutRefresh();
                ToastUtils.showShort(getActivity(), "网络错误：" + errorMsg);
            }
        };
        // Sends the token, the left and right filter ids and the page number as a string.
        requestUtil.sendVideoIndexList(BuildConfigs.getInstance().getAccessToken(),
                mLeftEntity.id,
                mRightEntity.id,
                String.valueOf(mPage));
    }

    private void sendTodayRecomm() {
        RequestUtil requestUtil = RequestUtil.newInstance();
        requestUtil.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<List<DubbingVideoData>>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, java.util.List<DubbingVideoData> entity) {
                if (type.equals(RequestTypeEnum.TODAY_RECOMM)) {
                    // The counters are zeroed before the recount because measureForsize adds to
                    // mForSize instead of assigning it.
                    mYuanDatas = entity;
                    mForSize = 0;
                    mCurrentForSize = 0;
                    measureForsize();
                    updateRecommendAdapter();
                    // The header list starts INVISIBLE and is shown after the first successful
                    // load.
                    mRecommendRecyclerView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFaild(String errorMsg) {
                // On failure mYuanDatas is left as it was, so the group already shown stays in
                // place.
                mRecommendAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
                closeSwipeRefreshLayoutRefresh();
                ToastUtils.showShort(getActivity(), "网络错误：" + errorMsg);
            }
        };
        requestUtil.sendTodayRecomm(BuildConfigs.getInstance().getAccessToken());
    }

    private void initTopSelectLayout() {
        mTopSelectLayout = (LinearLayout) findViewById(R.id.top_select_layout);
        mTopSelectLayout.setVisibility(View.GONE);
        mLeftButton = (DubbingSelectButton) mTopSelectLayout.
                findViewById(R.id.left_btn);
        mRightButton = (DubbingSelectButton) mTopSelectLayout
                .findViewById(R.id.right_btn);
        mSelectPopupWindow = new SelectPopupWindow(getActivity(), mTopSelectLayout);
        // When the popup closes, both buttons return to their unchecked look.
        mSelectPopupWindow.setOnDismissPopupWindowListener(() -> {
            mLeftButton.uncheckedView();
            mRightButton.uncheckedView();
        });
        // Tag 1 comes from the left (学段) list and tag 2 from the right (类型) list. Any tag still
        // triggers the reset and reload below.
        mSelectPopupWindow.setOnSelectItemClickListener((view, tag, entity, postion) -> {
            if (tag == 1) {
                mLeftEntity = entity;
            } else if (tag == 2) {
                mRightEntity = entity;
            }
            updateTopSelectButton();
            // Uses refresh state 1, the same state as a pull-to-refresh, with paging back at page
            // 1.
            mRefreshState = 1;
            mPage = 1;
            mRecyclerView.smoothScrollToPosition(0);
            // mDy is zeroed directly so the top bar state restarts from the top. Negative deltas
            // from the scroll back are clamped at 0 anyway.
            mDy = 0;
            sendVideoIndexList();
        });

        // Filter options are fetched on the first tap. The popup opens right away and gets its
        // lists through updateRecycleViewDatas when the response arrives.
        mLeftButton.setOnDubbingSelectListener(v -> {
            if(!mIsVideoGetQueryRun) {
                sendVideoGetQuery();
            }
            mLeftButton.selectedView();
            mRightButton.uncheckedView();
            mSelectPopupWindow.openLeftList();
        });

        mRightButton.setOnDubbingSelectListener(v -> {
            if(!mIsVideoGetQueryRun) {
                sendVideoGetQuery();
            }
            mLeftButton.uncheckedView();
            mRightButton.selectedView();
            mSelectPopupWindow.openRightList();
        });

        // Initial labels; after a choice updateTopSelectButton shows the chosen titles instead.
        mLeftButton.setText("学段");
        mRightButton.setText("类型");
    }

    private void updateTopSelectButton() {
        mLeftButton.setText(mLeftEntity.title);
        mRightButton.setText(mRightEntity.title);
    }

    private void initRecyclerView() {
        // The adapter starts with no data, and this fragment is its load-more listener, which
        // drives onLoadMoreRequested.
        mHotAdapter = new DubbingFraAdapter(getActivity(), null);
        mHotAdapter.setOnLoadMoreListener(this);
        mHotAdapter.openLoadMore(true);
        mRecyclerView.setAdapter(mHotAdapter);
        // i indexes the adapter data. Free videos (free == 1) open directly; others open only when
        // isVip is 1, and otherwise the VIP purchase route is shown.
        mHotAdapter.setOnRecyclerViewItemClickListener((view, i) -> {
            DubbingVideoData videoData = mHotAdapter.getData().get(i);
            if (videoData.free == 1) {
                DubbingInfoActivity.startActivity(getActivity(), videoData.videoKey);
            } else {
                // paid video: only VIPs may open it
                if (UserInfoConfigs.getInstance().getIsVip() == 1) {
                    DubbingInfoActivity.startActivity(getActivity(), videoData.videoKey);
                } else {
                    createVipDialog(getActivity());
                }
            }
        });
        // Built after mHotAdapter exists, because the header is added to that adapter.
        buildHeaderDubbingView();
    }

    /**
     * Navigates to the VIP purchase route. If the router reports the route as lost, it falls back
     * to the pay callback registered in BuildConfigs, if there is one.
     */
    static void createVipDialog(Activity activity) {
        CoreRouter.getInstance().payActivityVipInfo(activity, new RouterNavCallback() {
            @Override
            public void onLost(Postcard postcard) {
                super.onLost(postcard);
                if(BuildConfigs.getInstance().getPayActivityCallback() != null) {
                    BuildConfigs.getInstance().getPayActivityCallback().payActivityCallback();
                }
            }
        });
    }

    private void initTitle() {
        mTitleName.setText("趣味配音");
        mRightAction.setText("配音记录");
        mRightAction.setOnClickListener(v -> DubbingHistoryActivity.startActivity(getActivity()));
    }

    private void buildHeaderDubbingView() {
        if (mHotAdapter != null && mHotAdapter.getHeaderLayoutCount() == 0) {
            mHotAdapter.removeAllHeaderView();
        }
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_recommend_view, null);
        mRecommendRecyclerView = (RecyclerView) headerView.findViewById(R.id.recycler_view);
        GridLayoutManager glManager = new GridLayoutManager(getActivity(), 2);
        glManager.setOrientation(GridLayoutManager.VERTICAL);
        mRecommendRecyclerView.setLayoutManager(glManager);
        // Hidden until sendTodayRecomm delivers data.
        mRecommendRecyclerView.setVisibility(View.INVISIBLE);
        mRecommendAdapter = new DubbingRecommendAdapter(getActivity(), null);
        mRecommendRecyclerView.setAdapter(mRecommendAdapter);
        mHotAdapter.addHeaderView(headerView);
        View rvRefresh = headerView.findViewById(R.id.rv_refresh);
        // Shows the next group of four from the data already loaded, with no new request.
        rvRefresh.setOnClickListener(v -> updateRecommendAdapter());

        mRecommendAdapter.setOnRecyclerViewItemClickListener((view, i) -> {
            DubbingVideoData videoData = mRecommendAdapter.getData().get(i);
            if (videoData.free == 1) {
                DubbingInfoActivity.startActivity(getActivity(), videoData.videoKey);
            } else {
                if (UserInfoConfigs.getInstance().getIsVip() == 1) {
                    DubbingInfoActivity.startActivity(getActivity(), videoData.videoKey);
                } else {
                    createVipDialog(getActivity());
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, balancing the registration in setupViews.
        ConfigProxy.getInstance().removeRefreshCallback(this);
        super.onDestroyView();
    }

    /**
     * The first refresh only runs setup: base info if needed, then user info. getUserInfo sets
     * mIsInit and calls onRefresh(1) on success, which then loads the lists.
     */
    @Override
    protected void onRefresh(int refreshState) {
        super.onRefresh(refreshState);
        if (mIsInit) {
            // Both lists are requested independently, and each response updates its own adapter.
            mPage = 1;
            sendVideoIndexList();
            sendTodayRecomm();
        } else {
            isInitModule();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh and callback-driven refreshes all use state 1.
        onRefresh(1);
    }

    @Override
    public void onLoadMoreRequested() {
        super.onLoadMoreRequested();
        // The page is raised before the request; onFaild lowers it again if the request fails.
        mPage++;
        sendVideoIndexList();
    }

    private void isInitModule() {
        //is init module
        if (BuildConfigs.getInstance().isIsInitModule()) {
            requestBaseInfo();
        } else {
            getUserInfo();
        }
    }

    private void measureForsize() {
        // Counts the multiples of 4 in 1..size, which is size / 4. Example: size 9 gives i = 4 and
        // 8, so mForSize grows by 2.
        int size = mYuanDatas.size();
        for (int i = 1; i <= size; i++) {
            if (i % 4 == 0) {
                mForSize++;
            }
        }
    }

    private void updateRecommendAdapter() {
        // Wraps back to the first group after the last one. It also stays at 0 when there are no
        // full groups.
        if (mCurrentForSize >= mForSize) {
            mCurrentForSize = 0;
        }
        // Needs at least four items; with fewer, the header keeps its old content. Example with 10
        // items and mForSize 2: the calls show indices 0-3, then 4-7, then 0-3 again.
        if (mYuanDatas != null && mYuanDatas.size() >= 4) {
            ArrayList<DubbingVideoData> data4 = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                // The index stays below mForSize * 4, which never exceeds the list size, so every
                // group read is in range.
                data4.add(mYuanDatas.get(mCurrentForSize * 4 + i));
            }
            mCurrentForSize++;
            mRecommendAdapter.refreshUIAccordingToTheCorrectState(1, data4, mRecommendRecyclerView);
        }
    }

    private int measureHeaderViewHeight() {
        // Measured lazily during scrolling, after layout, and re-measured while the result is
        // still 0 or less. Example: header 600 px and bottom part 120 px give 480.
        if (mHeaderViewHeight <= 0) {
            //measure
            View view = mHotAdapter.getHeaderLayout();
            View bottom = view.findViewById(R.id.header_bottom_layout);
            mHeaderViewHeight = view.getHeight() - bottom.getHeight();
        }
        return mHeaderViewHeight;
    }

    private class RecycleViewScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Adds each delta and clamps at 0 so scrolling back past the top cannot make the
            // offset negative.
            mDy += dy;
            if (mDy <= 0) {
                mDy = 0;
            }
            // The top bar is visible only while the offset is at least the measured header height.
            if (mDy >= measureHeaderViewHeight()) {
                mTopSelectLayout.setVisibility(View.VISIBLE);
            } else {
                mTopSelectLayout.setVisibility(View.GONE);
            }
        }
    }

    private void sendVideoGetQuery() {
        // Set before sending so that taps made while the request runs do not start a second one.
        mIsVideoGetQueryRun = true;
        RequestUtil requestUtil = RequestUtil.newInstance();
        requestUtil.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<StudySectionEntity>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, StudySectionEntity entity) {
                if (type.equals(RequestTypeEnum.VIDEO_GET_QUERY)) {
                    //update data
                    List<StudySectionItemEntity> periods = entity.periods;
                    ArrayList<PopupEntity> mLefts = new ArrayList<>();
                    for (int i = 0; i < periods.size(); i++) {
                        StudySectionItemEntity sectionItemEntity = periods.get(i);
                        PopupEntity popupEntity = new PopupEntity();
                        popupEntity.id = sectionItemEntity.id;
                        popupEntity.title = sectionItemEntity.name;
                        popupEntity.isSelect = sectionItemEntity.isSelect;
                        mLefts.add(popupEntity);
                    }
                    List<StudySectionItemEntity> types = entity.types;
                    ArrayList<PopupEntity> mRight = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        StudySectionItemEntity sectionItemEntity = types.get(i);
                        PopupEntity popupEntity = new PopupEntity();
                        popupEntity.id = sectionItemEntity.id;
                        popupEntity.title = sectionItemEntity.name;
                        popupEntity.isSelect = sectionItemEntity.isSelect;
                        mRight.add(popupEntity);
                    }
                    mSelectPopupWindow.updateRecycleViewDatas(mLefts, mRight);
                }
                // Left true after any success, so the options are never requested again for this
                // fragment.
                mIsVideoGetQueryRun = true;
            }

            @Override
            public void onFaild(String errorMsg) {
                // Cleared so that the next tap on a filter button retries the request.
                mIsVideoGetQueryRun = false;
                ToastUtils.showShort(getActivity(), "网络错误：" + errorMsg);
            }
        };
        requestUtil.sendVideoGetQuery(BuildConfigs.getInstance().getAccessToken());
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        // Either event type triggers a refresh with state 2.
        switch (event.eventType) {
            case DubbingPreviewListActivity.EVENT_DUBBING_SAVED:
            case 50000100:
                onRefresh(2);
                break;
        }
    }

    // request user info
    public void getUserInfo() {
        // The access token is sent under the "access-token" key.
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("access-token", BuildConfigs.getInstance().getAccessToken());
        RetrofitRequestManager<UserInfoSettingEntity> request = new RetrofitRequestManager<>
                (getActivity());
        request.setSourceObservable(RetrofitServiceManager.getInstance().requestUserInfo
                (requestMap));
        request.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {
            @Override
            public void onSuccess(UserInfoSettingEntity data) {
                // Copies the profile into the shared UserInfoConfigs, whose isVip value the item
                // click handlers read.
                UserInfoConfigs userInfoConfigs = UserInfoConfigs.getInstance();
                userInfoConfigs.setId(data.id);
                userInfoConfigs.setMobile(data.mobile);
                userInfoConfigs.setUserName(data.username);
                userInfoConfigs.setTrueName(data.truename);
                userInfoConfigs.setSex(data.sex);
                userInfoConfigs.setAvatar(data.avatar);
                userInfoConfigs.setRole(data.role);
                userInfoConfigs.setIsVip(data.isVip);
                userInfoConfigs.setVipEndtime(data.vipEndtime);
                userInfoConfigs.setStudentId(data.studentId);
                userInfoConfigs.setStudentState(data.studentState);
                userInfoConfigs.setSchoolId(data.schoolId);
                userInfoConfigs.setSchoolName(data.schoolName);
                userInfoConfigs.setClassId(data.classId);
                userInfoConfigs.setClassName(data.className);
                userInfoConfigs.setGradeId(data.gradeId);
                userInfoConfigs.setGradeName(data.gradeName);
                userInfoConfigs.setVersionId(data.versionId);
                userInfoConfigs.setPeriod(data.period);
                userInfoConfigs.setPeriodName(data.periodName);

                // mIsInit is set before onRefresh(1) so that call loads the lists instead of
                // starting the setup chain again.
                mIsInit = true;
                onRefresh(1);
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                // Failure leaves mIsInit false, so the next refresh runs the setup chain again.
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
                }
                closeSwipeRefreshLayoutRefresh();
                Log.w(TAG, "getUserInfo onFailure code: " + code);
            }
        });
        request.subscribe();
    }

    // request the base system info, then the user info
    private void requestBaseInfo() {
        // The screen size is sent only when it is non-empty.
        String size = MobileUtil.getScreenDpiInfo(getActivity());
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("app_id", BuildConfigs.getInstance().getAppId());
        requestMap.put("mobile_sys", "android");
        if (!TextUtils.isEmpty(size)) {
            requestMap.put("size", size);
        }
        requestMap.put("app_version", "1.3.3");

        RetrofitRequestManager<List<SystemInfoEntity>> request = new RetrofitRequestManager<>
                (getActivity());
        request.setSourceObservable(RetrofitServiceManager.getInstance().requestBaseInfo
                (requestMap));
        request.setObserverCallback(new ObserverCallback<List<SystemInfoEntity>>() {
            @Override
            public void onSuccess(List<SystemInfoEntity> data) {
                // Stores the whole list as JSON in preferences but applies only the first element,
                // so it expects at least one entry.
                PreferencesManager.getInstance(getActivity()).writeSystemInfoArrayJson(
                        new Gson().toJson(data));
                setSystemInfo(data.get(0));
                // save the system url
                AppConfigs.H5_URL = data.get(0).url.m + "/#";
                AppConfigs.NATIVE_URL = data.get(0).url.api;
                AppConfigs.NATIVE_URL2 = data.get(0).url.api2;
                // User info is requested only after base info succeeds, keeping the setup chain in
                // order.
                getUserInfo();
            }

            @Override
            public void onFailure(String code, String message, boolean isHttpError) {
                if (mRecommendAdapter != null) {
                    mRecommendAdapter.refreshUIAccordingToTheErrorState(mRefreshState);
                }
                closeSwipeRefreshLayoutRefresh();
                Log.w(TAG, "getBaseInfo onFailure code: " + code);
            }
        });
        request.subscribe();
    }

    private void setSystemInfo(SystemInfoEntity systemInfo) {
        // A null entry is skipped, but its url field is read without a null check.
        if (systemInfo != null) {
            SystemUrlEntity systemUrl = systemInfo.url;
            BuildConfigs.getInstance().setAppId(systemInfo.appId);
            //mobile h5 url
            BuildConfigs.getInstance().setH5Url(systemUrl.m + "/#");
            //native url
            BuildConfigs.getInstance().setNativeUrl(systemUrl.api);
            BuildConfigs.getInstance().setNativeUrl2(systemUrl.api2);
        }
    }
}
