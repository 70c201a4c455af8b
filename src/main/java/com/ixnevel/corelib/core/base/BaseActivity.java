/*
 * Base activity that connects each screen to shared app services and gives subclasses UI helpers
 * that build their views on first use. Each setContentView overload registers the activity with
 * the event bus and the activity stack, then applies the status-bar color and the skin. onDestroy
 * undoes both registrations. onResume requests the runtime permissions a subclass lists in
 * getNeedPermissions, and a denial shows a dialog that leads to the system settings page. The
 * toolbar, RecyclerView and SwipeRefreshLayout helpers each look their view up once and cache it.
 * mRefreshState records whether the last load came from the first refresh (1), a pull-down (2) or
 * a load-more request (3).
 */
package com.ixnevel.corelib.core.base;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.utils.DisplayUtil;
import com.example.ui.utils.DrawableUtil;
import com.example.ui.widget.DividerItemDecoration;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.callback.ExceptionViewCallBack;
import com.ixnevel.corelib.core.ActivityManager;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.utils.StateColorUtils;
import com.galnerex.library.adapter.base.BaseQuickAdapter;
import com.galnerex.mrouter.CoreRouter;
import com.galnerex.mrouter.core.BuildConfigs;
import com.galnerex.mrouter.core.UserInfoConfigs;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

public abstract class BaseActivity extends FragmentActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        BaseQuickAdapter.RequestLoadMoreListener, EventBusManager.SubscriberListener, ExceptionViewCallBack {
    /**
     * onRequestPermissionsResult matches this request code, and results carrying any other code
     * are ignored here.
     */
    private static final int REQUEST_CODE_PERMISSON = 0x7E4;//requestPermissionsReauestCode暂时内部使用。

    /**
     * Color resource ids passed to SwipeRefreshLayout.setColorSchemeResources for the spinner.
     */
    public static final int[] SWIPE_REFRESH_COLOR = new int[]{
            R.color.colorPrimary
    };
    /**
     * 是否需要检测权限
     */
    private boolean isNeedCheckPermission = true;
    protected Toolbar mToolbar;
    protected LinearLayoutManager mLinearLayoutManager;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected RecyclerView mRecyclerView;
    /**
     * 初始化或下拉
     */
    protected int mRefreshState = 1;
    protected ImageView mBackView;
    protected TextView mTitleNameView, mSettingView;

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // super.setContentView runs first, so the layout exists by the time initSkin asks
        // initSkinView for a view to style.
        super.setContentView(layoutResID);
        // Every setContentView overload registers with the event bus and the activity stack;
        // onDestroy unregisters and removes the activity.
        EventBusManager.getInstance().register(this);
        ActivityManager.getInstance().addActivity(this);
        if (isStateColor()) {
            StateColorUtils.initStateColor(this);
        }
        initSkin();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        EventBusManager.getInstance().register(this);
        ActivityManager.getInstance().addActivity(this);
        if (isStateColor()) {
            StateColorUtils.initStateColor(this);
        }
        initSkin();
    }


    /**
     * Sets up the plain title-bar layout. Each view is looked up by id and null-checked, so a
     * layout without a back, title or setting view just skips that part. The back view finishes
     * the activity on click, and the setting view is always hidden.
     */
    protected void getToolbar(boolean isDisplayHomeAsUpEnabled, String title) {
        mBackView = (ImageView) findViewById(R.id.back);
        if (mBackView != null) {
            mBackView.setVisibility(isDisplayHomeAsUpEnabled ? View.VISIBLE : View.GONE);
            mBackView.setOnClickListener(v -> finish());
        }
        mTitleNameView = (TextView) findViewById(R.id.title_name);
        if (mTitleNameView != null) {
            mTitleNameView.setText(title);
        }
        mSettingView = (TextView) findViewById(R.id.student_setting);
        if (mSettingView != null) {
            mSettingView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the Toolbar only on the first call that finds R.id.toolbar, and later calls return
     * the cached instance and ignore their arguments. A layout without the toolbar leaves mToolbar
     * null, so the call returns null and the next call searches again.
     */
    protected Toolbar getToolbar(String title, int menuResId, boolean isDisplayHomeAsUpEnabled) {
        if (mToolbar == null) {
            mToolbar = (Toolbar) findViewById(R.id.toolbar);
            if (mToolbar != null) {
                mToolbar.setTitle(title);
                if (isDisplayHomeAsUpEnabled) {
                    mToolbar.setNavigationIcon(R.drawable.ic_svg_navigation_back);
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }

                // A menuResId of 0 or less means no menu is inflated.
                if (menuResId > 0) {
                    mToolbar.inflateMenu(menuResId);
                    // Each menu click is passed to onMenuItemClick below, which returns false, so
                    // the toolbar reports every click as not handled.
                    mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return BaseActivity.this.onMenuItemClick(menuItem);
                        }
                    });
                }
            }
        }
        return mToolbar;
    }

    final boolean onMenuItemClick(MenuItem menuItem) {
        return false;
    }

    /**
     * 是否显示状态栏颜色
     */
    protected boolean isStateColor() {
        // A subclass returns false here to skip StateColorUtils.initStateColor in all three
        // setContentView overloads.
        return true;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        EventBusManager.getInstance().register(this);
        ActivityManager.getInstance().addActivity(this);
        if (isStateColor()) {
            StateColorUtils.initStateColor(this);
        }
        initSkin();
    }

    /**
     * 添加换肤
     */
    private void initSkin() {
        // initSkinView may return null, and then no background is applied. Otherwise the view gets
        // a button background sized for a 50 dp height, converted to pixels by DisplayUtil.
        View view = initSkinView();
        if (view != null) {
            int height = DisplayUtil.dip2px(this, 50);
            DrawableUtil.getInstance().setButtonBackground(this, view, height);
        }

    }

    /**
     * 换肤的view
     *
     * @return ImageView，Button
     */
    protected abstract View initSkinView();

    @Override
    protected void onResume() {
        super.onResume();
        // Only a denial in onRequestPermissionsResult clears isNeedCheckPermission, and nothing in
        // this class sets it back. After that, later resumes of this instance never request
        // permissions again.
        if (isNeedCheckPermission) {
            checkAllNeedPermissions();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Countly tracking is paired: onStart here and onStop in onStop below.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    protected void checkAllNeedPermissions() {
        // Runtime permission requests exist only from API 23 (M), so nothing is requested on older
        // versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES
                .M) {
            List<String> needRequestPermissonList = getDeniedPermissions(getNeedPermissions());
            // With the default empty getNeedPermissions the list is empty and no request is made.
            if (null != needRequestPermissonList
                    && needRequestPermissonList.size() > 0) {
                ActivityCompat.requestPermissions(this,
                        needRequestPermissonList.toArray(
                                new String[needRequestPermissonList.size()]),
                        REQUEST_CODE_PERMISSON);
            }
        }

    }

    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissonList = new ArrayList<>();
        // A permission is queued when it is not granted, or when the system reports that a
        // rationale should be shown for it.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this,
                    permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission)) {
                needRequestPermissonList.add(permission);
            }
        }
        return needRequestPermissonList;
    }

    protected boolean isGrantedAllPermission() {
        // Unlike checkAllNeedPermissions, this does not check the API level. It returns true when
        // the denied list is empty, which includes the default empty getNeedPermissions.
        List<String> needRequestPermissonList = getDeniedPermissions(getNeedPermissions());
        return needRequestPermissonList.size() == 0;
    }

    private boolean verifyPermissions(int[] grantResults) {
        // An empty grantResults array has no failing entry, so it counts as fully granted.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSON) {
            // On any denial the permissionGrantedFail hook runs before the settings dialog is
            // shown. When everything is granted, only permissionGrantedSuccess runs.
            if (!verifyPermissions(grantResults)) {
                permissionGrantedFail();
                showTipsDialog();
                isNeedCheckPermission = false;//防止拒绝权限时引起的弹窗
            } else {
                permissionGrantedSuccess();
            }
        }
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in the system settings.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * This text is inserted into the middle of the showTipsDialog message, and the default
     * describes the missing permissions as necessary ones.
     */
    protected String getDialogTipsPart() {
        return "必要";
    }

    /**
     * 获取必需使用的权限
     */
    protected String[] getNeedPermissions() {
        return new String[]{};
    }

    /**
     * 权限被允许时回调
     */
    protected void permissionGrantedSuccess() {
    }

    /**
     * 权限被拒绝时回调
     */
    protected void permissionGrantedFail() {
    }

    /**
     * 提示对话框
     */
    protected void showTipsDialog() {
        // Cancel finishes the activity. Confirm only opens the settings page and leaves the
        // activity running, so it resumes when the user comes back.
        new AlertDialog.Builder(this)
                .setTitle("提示信息")
                .setMessage("当前应用缺少" + getDialogTipsPart() + "权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings();
                    }
                }).show();
    }

    /**
     * 设置LinearLayoutManager模式
     *
     * @param orientation           方向
     * @param isItemDecoration      是否有分割线
     */
    protected RecyclerView getLinearLayoutRecyclerView(int orientation, boolean isItemDecoration) {
        // mRecyclerView is shared with getGridLayoutRecyclerView, so whichever helper runs first
        // sets the layout manager and the divider. Later calls to either helper return that same
        // view unchanged.
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            // A missing R.id.recycler_view throws here, whereas the grid variant returns null
            // instead.
            if (mRecyclerView == null) throw new RuntimeException("AppActivity: RecyclerView is null");

            mLinearLayoutManager = new LinearLayoutManager(this);
            mLinearLayoutManager.setOrientation(orientation);
            mRecyclerView.setLayoutManager(mLinearLayoutManager);
            if (isItemDecoration){
                mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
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
        // The view is looked up and wired once, and later calls return it and ignore both flags.
        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            if (mSwipeRefreshLayout == null) throw new RuntimeException("AppActivity: SwipeRefreshLayout is null");
            mSwipeRefreshLayout.setColorSchemeResources(SWIPE_REFRESH_COLOR);

            if (isRefresh) {
                // post defers the first refresh to a later main-thread message, so the caller
                // finishes its own setup before onRefresh(1) runs.
                mSwipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isShowRefresh) {
                            openSwipeRefreshLayoutRefresh();
                        }

                        // onRefresh runs before mRefreshState is assigned, so inside onRefresh the
                        // field still holds the previous state and only the refreshState argument
                        // carries the new one.
                        BaseActivity.this.onRefresh(1);
                        mRefreshState = 1;
                    }
                });
            }

            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A user pull-down reports state 2, and the spinner is already showing because
                    // the gesture started it.
                    BaseActivity.this.onRefresh(2);
                    mRefreshState = 2;
                }
            });
        }
        return mSwipeRefreshLayout;
    }

    protected SwipeRefreshLayout openSwipeRefreshLayoutRefresh() {
        return setSwipeRefreshLayoutRefreshState(true);
    }

    protected SwipeRefreshLayout closeSwipeRefreshLayoutRefresh() {
        return setSwipeRefreshLayoutRefreshState(false);
    }

    /**
     * Before getSwipeRefreshLayout has found the layout, this does nothing and returns null, so
     * open and close can be called early without effect.
     */
    protected SwipeRefreshLayout setSwipeRefreshLayoutRefreshState(boolean isRefresh) {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(isRefresh);
        }
        return mSwipeRefreshLayout;
    }

    /**
     * 设置GridLayoutManager模式
     *
     * @param orientation           方向
     * @param isItemDecoration      是否有分割线
     */
    protected RecyclerView getGridLayoutRecyclerView(int orientation, boolean isItemDecoration) {
        // Defaults to two spans.
        return getGridLayoutRecyclerView(orientation, 2 , isItemDecoration);
    }

    /**
     * 设置GridLayoutManager模式
     *
     * @param orientation           方向
     * @param spanCount             行数
     * @param isItemDecoration      是否有分割线
     */
    protected RecyclerView getGridLayoutRecyclerView(int orientation, int spanCount, boolean isItemDecoration) {
        // Shares the cached mRecyclerView with the linear helper, and returns null instead of
        // throwing if R.id.recycler_view is missing. GridLayoutManager rejects a spanCount below
        // 1.
        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
            if (mRecyclerView != null) {
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, spanCount);
                gridLayoutManager.setOrientation(orientation);

                mRecyclerView.setLayoutManager(gridLayoutManager);

                if (isItemDecoration){
                    mRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
                }
            }
        }
        return mRecyclerView;
    }

    /**
     * Hook for loading data, empty by default. A value of 1 means the first or retried load, from
     * getSwipeRefreshLayout or exceptionViewCallBack, and 2 means a pull-down.
     */
    protected void onRefresh(int refreshState) {
    }

    public void logoutUser() {
        // In order, this clears the stored build and user configuration, closes every activity
        // tracked by ActivityManager, then asks the router for the login screen.
        BuildConfigs.getInstance().cleaner();
        UserInfoConfigs.getInstance().cleaner();
        ActivityManager.getInstance().exitAllActivity();
        CoreRouter.getInstance().loginActivityLogin();
    }

    @Override
    public void onLoadMoreRequested() {
        // Only records state 3 and does not call onRefresh, so subclasses override this to fetch
        // the next page.
        mRefreshState = 3;
    }

    /**
     * Event bus callback, empty here. It receives messages once setContentView has registered the
     * activity.
     */
    @Override
    public void onEventHandler(EventBusManager.MessageEvent messageEvent) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reverses the registration done in setContentView.
        EventBusManager.getInstance().unRegister(this);
        ActivityManager.getInstance().removeActivity(this);
    }

    @Override
    public void exceptionViewCallBack(View view, int whichClick) {
        // whichClick 1 shows the spinner and reloads with state 1 without changing mRefreshState,
        // and 2 closes the screen. Any other value is ignored.
        if(whichClick == 1 ) {
            setSwipeRefreshLayoutRefreshState(true);
            onRefresh(1);
        }else if(whichClick == 2){
            finish();
        }
    }
}
