/*
 * Base fragment that inflates its layout once, keeps the root view and returns the same view
 * whenever the fragment's view is recreated. onViewCreated registers the fragment with the event
 * bus and then calls setupViews, the first point where the view helpers can be used, and onDetach
 * unregisters it. Each helper searches only inside the cached root view and caches what it finds,
 * so it must run after onCreateView. mRefreshState uses the same values as the activity: 1 for the
 * first refresh, 2 for a pull-down and 3 for a load-more request.
 */
package com.ixnevel.corelib.core.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.widget.DividerItemDecoration;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.EventBusManager;
import com.galnerex.library.adapter.base.BaseQuickAdapter;

public abstract class BaseFragment extends Fragment implements BaseQuickAdapter.RequestLoadMoreListener, EventBusManager.SubscriberListener {

    private static final String TAG = "BaseFragment";

    public static final int[] SWIPE_REFRESH_COLOR = new int[]{
            R.color.colorPrimary
    };

    protected Toolbar mToolbar;
    protected LinearLayoutManager mLinearLayoutManager;
    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected RecyclerView mRecyclerView;
    protected int mRefreshState = 1;

    protected View mRootView;

    /**
     * @param title 标题
     * @param menuResId 菜单资源Id
     * @return Toolbar
     */
    protected Toolbar getToolbar(String title, int menuResId) {
        // Always builds the toolbar without a navigation icon.
        return getToolbar(title, menuResId, false);
    }

    /**
     * The toolbar is cached after the first call that finds R.id.toolbar. Unlike the activity
     * version, the navigation icon gets no click listener here.
     */
    private Toolbar getToolbar(String title, int menuResId, boolean isDisplayHomeAsUpEnabled) {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setTitle(title);
                if (isDisplayHomeAsUpEnabled) {
                    mToolbar.setNavigationIcon(R.drawable.ic_svg_navigation_back);
                }

                if (menuResId > 0) {
                    mToolbar.inflateMenu(menuResId);
                    // Menu clicks go to onMenuItemClick, which returns false for every item.
                    mToolbar.setOnMenuItemClickListener(BaseFragment.this::onMenuItemClick);
                }
            }
        }
        return mToolbar;
    }

    final boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    /**
     * 设置LinearLayoutManager模式
     *
     * @param orientation           方向
     * @param isItemDecoration      是否有分割线
     */
    protected RecyclerView getLinearLayoutRecyclerView(int orientation, boolean isItemDecoration) {
        // The recycler view is shared with the grid helper, so the first helper called decides the
        // layout manager. A missing R.id.recycler_view leaves it null, and the call returns null.
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if (mRecyclerView != null) {
                mLinearLayoutManager = new LinearLayoutManager(getActivity());
                mLinearLayoutManager.setOrientation(orientation);
                mRecyclerView.setLayoutManager(mLinearLayoutManager);
                if (isItemDecoration){
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                }
            }
        }
        return mRecyclerView;
    }

    /**
     * 设置GridLayoutManager模式
     *
     * @param orientation           方向
     * @param isItemDecoration      是否有分割线
     */
    protected RecyclerView getGridLayoutRecyclerView(int orientation, boolean isItemDecoration) {
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if (mRecyclerView != null) {
                // Always uses two spans, because this class has no overload taking a span count.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                gridLayoutManager.setOrientation(orientation);

                mRecyclerView.setLayoutManager(gridLayoutManager);

                if (isItemDecoration){
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), 1));
                }
            }
        }
        return mRecyclerView;
    }

    /**
     * 设置下拉刷新监听
     *
     * @param isRefresh 是否直接就是刷新状态
     * @param isShowRefresh 是否要显示下拉刷新的图标动画
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout(boolean isRefresh, final boolean isShowRefresh) {
        if (mSwipeRefreshLayout == null) {
            // The root layout must contain R.id.swipe_refresh_layout, since the next line uses the
            // result without a null check.
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            mSwipeRefreshLayout.setColorSchemeResources(SWIPE_REFRESH_COLOR);

            if (isRefresh) {
                // As in the activity, the first onRefresh(1) runs on a later main-thread message
                // and before mRefreshState is updated.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowRefresh) {
                            openSwipeRefreshLayoutRefresh();
                        }

                        BaseFragment.this.onRefresh(1);
                        mRefreshState = 1;
                    }
                });
            }

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    BaseFragment.this.onRefresh(2);
                    mRefreshState = 2;
                }
            });
        }
        return mSwipeRefreshLayout;
    }

    public SwipeRefreshLayout openSwipeRefreshLayoutRefresh() {
        return setSwipeRefreshLayoutRefreshState(true);
    }

    public SwipeRefreshLayout closeSwipeRefreshLayoutRefresh() {
        return setSwipeRefreshLayoutRefreshState(false);
    }

    /**
     * Before getSwipeRefreshLayout has found the layout, this has no effect and returns null.
     */
    public SwipeRefreshLayout setSwipeRefreshLayoutRefreshState(boolean isRefresh) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefresh);
        }
        return mSwipeRefreshLayout;
    }

    /**
     * Delegates to the cached root view, which is null until onCreateView runs, so calling this
     * earlier throws.
     */
    protected View findViewById(int viewId){
        return mRootView.findViewById(viewId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only once, so a recreated view reuses the same instance along
        // with the views cached by the helpers. attachToRoot is false because the fragment manager
        // adds the returned view to the container itself.
        if (mRootView == null) {
            mRootView = inflater.inflate(getFragmentLayoutId(), container, false);
        }
        return mRootView;
    }

    protected View getRootView(){
        return  mRootView;
    }

    protected abstract int getFragmentLayoutId();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration happens before setupViews, so events can arrive while the subclass is still
        // wiring its views.
        EventBusManager.getInstance().register(this);
        setupViews();
    }

    protected abstract void setupViews();

    @Override
    public void onLoadMoreRequested() {
        // Only records state 3, leaving the loading of the next page to subclasses.
        mRefreshState = 3;
    }


    /**
     * Hook called with 1 by the initial refresh and with 2 by a pull-down, empty by default.
     */
    protected void onRefresh(int refreshState) {
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent messageEvent) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Pairs with the registration done in onViewCreated.
        EventBusManager.getInstance().unRegister(this);
    }
}
