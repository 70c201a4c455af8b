/*
 * Adds pull-down refresh and automatic next-page loading to a ListView by using an inflated header
 * row with a spinner and an inflated footer row with loading, no-data and all-loaded children.
 * Touch events drive a state field through DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and
 * REFRESHING, and each change goes through changeHeaderViewByState. While idle, the header's top
 * padding is kept at minus its measured height, and the padding follows the finger during a pull.
 * The view registers itself as its own scroll listener, forwards scroll callbacks to an optional
 * OnScrollStateChanged, and on an idle scroll calls the load listener if the footer is the last
 * visible row. Callers close each cycle: onRefreshComplete or setRefreshing(false) returns the
 * header to DONE, and onLoadComplete clears isLoading. setResultSize and setIncrementResultSize
 * turn page counts into isLoadFull and pick which footer child is shown.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.Date;

/**
 * listview : 自动加载下一页，也有刷新功能
 * 
 */
public class AutoListView extends ListView implements AbsListView.OnScrollListener {

    private static final String TAG = "AutoListView";
    /**
     * Updated on every onScroll; a pull start point is only recorded while this is 0, meaning the
     * header row is the first visible item.
     */
    private int firstItemIndex;
    private View header; // 下拉界面
    private ProgressBar refreshing;// 刷新圆圈
    /**
     * Holds one of the four constants below and starts as DONE, the hidden-header state.
     */
    private int state = DONE;

    private View footer;// 上拉界面
    private TextView loadFull;// 底部“加载完毕”
    private TextView noData;// 没有数据
    private ProgressBar loading;// 底部“加载进度条”
 
    
    private boolean refreshEnable = false;// 是否开启下拉刷新特性
    private boolean loadEnable = false;// 是否开启滚动到底时自动加载下一页特性
    private int pageSize = 10;// 每页多少条
    /**
     * Written by setResultSize, setIncrementResultSize, setLoadFull and setLoadError; while true,
     * ifNeedLoad never calls the load listener.
     */
    private boolean isLoadFull;// 是否加载完毕
    /**
     * Set right after the load listener is called and cleared only by onLoadComplete, so idle
     * scrolls request no further page until the caller reports completion.
     */
    private boolean isLoading;

    private OnRefreshListener onRefreshListener;
    private OnLoadListener onLoadListener;
    private LayoutInflater inflater;
    private OnScrollStateChanged onScrollStateChanged;

    /**
     * True once a start Y has been taken for the current gesture; cleared on ACTION_UP and
     * ACTION_CANCEL.
     */
    private boolean isRecored;// 手势
    /**
     * Y of the touch in this view's pixels; the pull distance is measured as tempY - startY.
     */
    private int startY;
    /**
     * Measured once in initView; it is both the hidden offset of the header and the drag distance
     * needed to reach RELEASE_To_REFRESH.
     */
    private int headContentHeight;// 下拉界面高度

    /**
     * The constants are only compared for equality, so their numeric order carries no meaning.
     */
    private static final int DONE = 3;// 当前状态
    private static final int REFRESHING = 2;
    private static final int PULL_To_REFRESH = 1;
    private static final int RELEASE_To_REFRESH = 0;

    private boolean isBack;

    /**
     * Both constructors go through initView, so the header, footer and scroll listener exist
     * before any setter can run.
     */
    public AutoListView(Context context) {
        super(context);
        initView(context);
    }

    public AutoListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置下拉刷新监听器
     * 
     * @param onRefreshListener
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        // Registering a listener also turns pull handling on; setRefreshEnable(false) can turn it
        // off again without removing the listener.
        refreshEnable = true;
        this.onRefreshListener = onRefreshListener;
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        // Registering a listener also enables auto-loading in ifNeedLoad.
        loadEnable = true;
        this.onLoadListener = onLoadListener;
    }

    public void setOnScrollStateChanged(OnScrollStateChanged onScrollStateChanged) {
        this.onScrollStateChanged = onScrollStateChanged;
    }

    private void initView(Context context) {
        inflater = LayoutInflater.from(context);

        // Inflated with no parent, so the layout params may be null; measureView supplies defaults
        // in that case.
        footer = inflater.inflate(R.layout.listview_footer, null);
        loadFull = (TextView) footer.findViewById(R.id.loadFull);
        noData = (TextView) footer.findViewById(R.id.noData);
        loading = (ProgressBar) footer.findViewById(R.id.loading);

        header = inflater.inflate(R.layout.pull_to_refresh_header, null);
        refreshing = (ProgressBar) header.findViewById(R.id.refreshing);

        // The header is measured before it is attached so its height is known; a top padding of
        // minus that height pushes it fully out of view.
        measureView(header);
        headContentHeight = header.getMeasuredHeight();
        topPadding(headContentHeight * -1);// 暂时隐藏
        refreshing.setVisibility(View.GONE);

        // Both are added as non-selectable list rows, which lets ifNeedLoad find the footer's
        // position with getPositionForView.
        addHeaderView(header, null, false);
        addFooterView(footer, null, false);

        // The view listens to its own scrolls; a later external setOnScrollListener call would
        // replace this and stop both auto-loading and firstItemIndex tracking, so outside code
        // should use setOnScrollStateChanged instead.
        setOnScrollListener(this);

    }

    private void onRefresh() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    private void onLoad() {
        if (onLoadListener != null) {
            onLoadListener.onLoad();
        }
    }

    private void onRefreshComplete(String message) {
        state = DONE;
        changeHeaderViewByState();
    }

    /**
     * Formats the current time through DateUtils and passes it on; the header ends up as with
     * setRefreshing(false).
     */
    public void onRefreshComplete() {
        String currentTime = DateUtils.getTime(new Date());
        onRefreshComplete(currentTime);
    }

    /**
     * Must be called when a page request ends, whether it succeeded or failed; until then
     * ifNeedLoad requests nothing more.
     */
    public void onLoadComplete() {
        this.isLoading = false;
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        this.firstItemIndex = firstVisibleItem;
        if (onScrollStateChanged != null) {
            onScrollStateChanged.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The external listener is told before any auto-load check runs.
        if (onScrollStateChanged != null) {
            onScrollStateChanged.onScrollStateChanged(view, scrollState);
        }

        // Every scroll state reaches ifNeedLoad, which itself acts only on SCROLL_STATE_IDLE.
        switch (scrollState) {
            default:
                ifNeedLoad(view, scrollState);
                break;
        }

    }

    /**
     * Fires a page load only when loading is enabled, scrolling has come to rest, no load is
     * pending, more pages remain, and the last visible position equals the footer's position, that
     * is, the footer row is on screen.
     */
    private void ifNeedLoad(AbsListView view, int scrollState) {
        if (loadEnable) {
            LogUtils.debug(TAG,"isLoading." + isLoading + " isLoadFull." + isLoadFull + " scrollState."
                    + scrollState + "getLastVisiblePosition." + view.getLastVisiblePosition());
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                try {
                    if (!isLoading && !isLoadFull) {
                        LogUtils.debug(TAG,"getPositionForView." + view.getPositionForView(footer));
                        // 如果是最后一个view的id等于传入进来的view的id，那么我们就知道已经到底了
                        // 到了最底部并且不是“全部加载了”
                        if (view.getLastVisiblePosition() == view.getPositionForView(footer)) {
                            // The footer is switched to its progress state before the listener
                            // runs, so the spinner shows while the next page is fetched.
                            footer.setVisibility(View.VISIBLE);
                            noData.setVisibility(View.GONE);
                            loadFull.setVisibility(View.GONE);
                            loading.setVisibility(View.VISIBLE);

                            onLoad();
                            isLoading = true;
                        }
                    }
                }
                catch (Exception e) {
                }
            }
        }
    }
    
    
    /**
     * 处理下拉刷新控件的事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With refresh disabled, touches go straight to ListView and the pull state is left
        // untouched.
        if (!refreshEnable) {
            return super.onTouchEvent(event);
        }
        LogUtils.debug(TAG,"MotionEvent." + event.getAction());
        switch (event.getAction()) {

        case MotionEvent.ACTION_DOWN:
            // A start point is only taken while the header row is first visible; otherwise
            // ACTION_MOVE may record one later once the list reaches the top.
            if (firstItemIndex == 0 && !isRecored) {
                startY = (int) event.getY();// 手点下去的时候，记录当前位置
                isRecored = true;
                LogUtils.debug(TAG,"在down时候记录当前位置‘");
            }
            break;

        case MotionEvent.ACTION_UP:

            // Releasing resolves the pull: a pull short of the threshold collapses the header, and
            // one past it starts a refresh and calls the listener.
            if (state != REFRESHING) {// 不是刷新状态

                if (state == DONE) {

                }
                if (state == PULL_To_REFRESH) {// 下拉状态
                    state = DONE;
                    changeHeaderViewByState();
                    LogUtils.debug(TAG,"由下拉刷新状态，到done状态");

                }

                if (state == RELEASE_To_REFRESH) {// 手松开了
                    // 正在刷新状态
                    state = REFRESHING;
                    changeHeaderViewByState();
                    // Called after the header is pinned open, so the spinner is visible while the
                    // caller works; the caller ends it via onRefreshComplete.
                    onRefresh();
                    LogUtils.debug(TAG,"由松开刷新状态，到done状态");

                }

            }
            // Reset whatever the state, so the next gesture records a fresh start point.
            isRecored = false;
            isBack = false;

            break;

        case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture never starts a refresh; it only hides the header unless a
            // refresh is already running.
            if (state != REFRESHING) {
                state = DONE;
                changeHeaderViewByState();
            }
            isRecored = false;
            isBack = false;
            break;

        case MotionEvent.ACTION_MOVE:
            // Coordinates are relative to this view, so tempY - startY is the downward drag in
            // pixels.
            int tempY = (int) event.getY();// 移动时获取当前位置

            if (!isRecored && firstItemIndex == 0) {
                LogUtils.debug(TAG,"在move时候记录下位置");
                // 如果第一条显示
                isRecored = true;
                startY = tempY;
            }

            // The checks below run in sequence within one event, so a single move can pass through
            // a transition and then the padding update, for example DONE to PULL_To_REFRESH
            // followed by moving the header.
            if (state != REFRESHING && isRecored) {
                // 保证手按下时，第一条显示，手在移动未释放状态

                // ***********************************************************
                // 可以松手去刷新了
                if (state == RELEASE_To_REFRESH) {

                    // 往上推了，推到了屏幕足够掩盖head的程度，但是还没有到全部掩盖的地步
                    if ((tempY - startY < headContentHeight) && (tempY - startY) > 0) {
                        state = PULL_To_REFRESH;
                        changeHeaderViewByState();

                        LogUtils.debug(TAG,"由松开刷新状态转变到下拉刷新状态");
                    }
                    else if (tempY - startY <= 0) {// 一下子推到最顶了，done状态
                        state = DONE;
                        changeHeaderViewByState();

                        LogUtils.debug(TAG,"由松开刷新状态转变到done状态");
                    }

                }

                // ***************************************************
                // 下拉到可以松手刷新时
                if (state == PULL_To_REFRESH) {
                    // The threshold uses the raw drag, not the padded one: with headContentHeight
                    // 100, a drag of 100 pixels enters RELEASE_To_REFRESH.
                    if (tempY - startY >= headContentHeight) {// 下拉超过了值，可以松开刷新了
                        state = RELEASE_To_REFRESH;
                        isBack = true;
                        changeHeaderViewByState();

                        LogUtils.debug(TAG,"由done或者下拉刷新状态转变到松开刷新");

                    }
                    else if (tempY - startY <= 0) {// 上推到顶了
                        state = DONE;
                        changeHeaderViewByState();

                        LogUtils.debug(TAG,"由DOne或者下拉刷新状态转变到done状态");
                    }

                }

                // *********************************************************
                // 还没到可以刷新的时候
                if (state == DONE) {
                    // Any downward movement from the recorded start begins a pull.
                    if (tempY - startY > 0) {
                        state = PULL_To_REFRESH;
                        changeHeaderViewByState();
                    }
                }

                // *********************************************
                if (state == PULL_To_REFRESH) {
                    // The header moves at 1.5 times the drag, capped at zero padding so it never
                    // sits below its natural place. With headContentHeight 100 and a drag of 40,
                    // padding is 60 - 100 = -40; a drag of 80 would give 20, which is clamped to
                    // 0.
                    topPadding(Math.min((int) ((tempY - startY) * 1.5) - headContentHeight, 0));
                }
                if (state == RELEASE_To_REFRESH) {
                    topPadding(Math.min((int) ((tempY - startY) * 1.5) - headContentHeight, 0));
                }
            }
            break;
        }
        // Every event still reaches ListView, so the list scrolls normally during a pull.
        return super.onTouchEvent(event);
    }

    /**
     * refresh动画
     * 
     */
    private void changeHeaderViewByState() {
        // REFRESHING pins the header fully open and DONE hides it and its spinner; the two pull
        // states only show the spinner and leave the padding to onTouchEvent.
        switch (state) {
        case RELEASE_To_REFRESH:
            refreshing.setVisibility(View.VISIBLE);

            LogUtils.debug(TAG,"当前状态，松开刷新");
            break;
        case PULL_To_REFRESH:
            refreshing.setVisibility(View.VISIBLE);


            if (isBack) {
                isBack = false;

            }

            LogUtils.debug(TAG,"当前状态，下拉刷新");
            break;

        case REFRESHING:
            // All four paddings are set, so any left, right or bottom header padding is cleared,
            // unlike topPadding, which keeps them.
            header.setPadding(0, 0, 0, 0);
            header.invalidate();

            refreshing.setVisibility(View.VISIBLE);
            LogUtils.debug(TAG,"当前状态,正在刷新...");
            break;
        case DONE:
            header.setPadding(0, headContentHeight * -1, 0, 0);// 恢复到了最先开始的状态
            header.invalidate();

            refreshing.setVisibility(View.GONE);

            LogUtils.debug(TAG,"当前状态，done");
            break;
        }
    }

    /**
     * Changes only the top padding and keeps the other three; negative values slide the header up
     * out of view.
     */
    private void topPadding(int topPadding) {
        header.setPadding(header.getPaddingLeft(), topPadding, header.getPaddingRight(),
                header.getPaddingBottom());
        header.invalidate();
    }

    // 测量视图的宽高
    private void measureView(View child) {
        // Measures a view that has no parent yet. Null params fall back to match-parent width and
        // wrap-content height.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // A parent spec of 0 is unspecified mode with size 0, so the width is not bounded by any
        // parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0 + 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed positive height is measured exactly; wrap-content or match-parent heights are
        // measured unspecified, so the header reports its natural content height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        }
        else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Touches only the footer, its progress bar and the no-data text; the loadFull text keeps
     * whatever visibility it had in both branches.
     */
    public void setLoadFull(boolean isLoadFull) {
        this.isLoadFull = isLoadFull;
        if (isLoadFull) {
            footer.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
        }
        else {
            footer.setVisibility(View.VISIBLE);
            loading.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Clears isLoadFull so a later idle scroll at the footer can request again, and hides every
     * footer child while leaving the footer itself visible. isLoading is not changed here, so
     * onLoadComplete is still needed before another request.
     */
    public void setLoadError() {
        isLoadFull = false;
        loading.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
        loadFull.setVisibility(View.GONE);
    }

    /**
     * Passing false returns the state to DONE and hides the header again.
     */
    public void setRefreshing(boolean refreshing) {
        if (!refreshing) {
            this.state = DONE;
            changeHeaderViewByState();
        }
        else {
            this.state = REFRESHING;
            changeHeaderViewByState();
        }
    }

    /**
     * Sets the empty-list text at size 16; it shows only once setResultSize or
     * setIncrementResultSize makes noData visible, and any image set earlier stays in place.
     */
    public void setNoDataMessage(String noDataMessage) {
        this.noData.setTextSize(16);
        this.noData.setText(noDataMessage);
    }
    
    /**
     * 没有数据时的提示信息和图片
     * @param noDataMessage
     */
    public void setNoDataMessageImage(String noDataMessage) {
        // This and each following setNo... method differ only in the drawable: the image sits
        // above the message, at its minimum size, with fixed drawable and top padding, and it
        // stays on noData until another of these calls replaces it.
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_report);
        // setCompoundDrawables draws using the drawable's bounds, so they are set first or the
        // image would have no size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }
    
    /**
     * 学校公告暂无数据提示信息
     * @param noDataMessage
     */
    public void setNoDataSchoolNoticeImage(String noDataMessage) {
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        // Same layout as setNoDataMessageImage with a different image.
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_notice);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }
    
    /**
     * 作业暂无数据提示信息
     * @param noDataMessage
     */
    public void setNoDataHomeWorkImage(String noDataMessage) {
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        // Same layout as setNoDataMessageImage with a different image.
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_homework);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }
    
    public void setNoPermissionHomeWorkImage(String noDataMessage) {
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        // Same layout as setNoDataMessageImage with a different image.
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_homework_permission);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }
    
    /**
     * 没有记录
     * @param noDataMessage
     */
    public void setNoDocumentImage(String noDataMessage) {
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        // Same layout as setNoDataMessageImage with a different image.
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_record);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }
    
    public void setNoMessageImage(String noDataMessage) {
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        // Same layout as setNoDataMessageImage with a different image.
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_message);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }
    
    public void setNoDocImage(String noDataMessage) {
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        // Same layout as setNoDataMessageImage with a different image.
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_doc);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }
    
    public void setNoOfficialNoticeImage(String noDataMessage) {
        this.noData.setTextSize(14);
        this.noData.setText(noDataMessage);
        // Same layout as setNoDataMessageImage with a different image.
        Drawable drawable= getResources().getDrawable(R.drawable.not_available_official_notice);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        this.noData.setCompoundDrawables(null, drawable, null, null);
        this.noData.setTextColor(Color.parseColor("#9b9b9b"));
        this.noData.setCompoundDrawablePadding(30);
        this.noData.setPadding(0, 210, 0, 0);
    }

    /**
     * 设置总加载多少条，用于判断是否加载完成了
     * 
     * @param resultAllSize
     */
    public void setResultSize(int resultAllSize) {
        LogUtils.debug(TAG,"resultAllSize:" + resultAllSize);
        LogUtils.debug(TAG,"getLastVisiblePosition():" + getLastVisiblePosition());
        // A total of at most one page is judged as it stands.
        int resultSize = resultAllSize;
        if (resultAllSize > pageSize) {
            // Only the size of the last page is judged, a full last page counting as pageSize.
            // With pageSize 10, a total of 25 gives 5, so the list counts as fully loaded. A total
            // of 30 gives 10 and, like a total of exactly 10, keeps loading enabled.
            resultSize = (resultAllSize - 1) % pageSize + 1;
        }

        // A count of zero or less only arises from a total of zero or less. A negative total hides
        // both messages, a zero total shows noData while the last visible position is below
        // pageSize, and otherwise the loadFull text is shown.
        if (resultSize <= 0) {
            isLoadFull = true;
            loading.setVisibility(View.GONE);

            if (resultAllSize < 0) {
                noData.setVisibility(View.GONE);
                loadFull.setVisibility(View.GONE);
            }
            else if (resultAllSize == 0 && getLastVisiblePosition() < pageSize) {
                noData.setVisibility(View.VISIBLE);
                loadFull.setVisibility(View.GONE);
            }
            else {
                noData.setVisibility(View.GONE);
                // loadFull is shown only if setLoadFullText has given it non-empty text.
                if (!Validators.isEmpty(loadFull.getText() + "")) {
                    loadFull.setVisibility(View.VISIBLE);
                }
            }

        }
        else if (resultSize > 0 && resultSize < pageSize) {
            // A partial last page means nothing remains, so auto-loading stops.
            isLoadFull = true;
            loading.setVisibility(View.GONE);

            noData.setVisibility(View.GONE);
            if (!Validators.isEmpty(loadFull.getText() + "")) {
                loadFull.setVisibility(View.VISIBLE);
            }
        }
        else if (resultSize == pageSize) {
            // A full page keeps auto-loading on and shows the progress bar, so the next idle
            // scroll at the footer requests more.
            isLoadFull = false;
            loading.setVisibility(View.VISIBLE);

            noData.setVisibility(View.GONE);
            loadFull.setVisibility(View.GONE);
        }
    }

    /**
     * Makes the same decisions as setResultSize but from the size of the page just received: with
     * pageSize 10, 10 keeps loading on, 1 to 9 marks the list complete, and 0 shows noData only on
     * the first page. A value above pageSize matches no branch and leaves everything unchanged.
     */
    public void setIncrementResultSize(int incrementSize, boolean isFirstPage) {
        if (incrementSize <= 0) {
            isLoadFull = true;
            loading.setVisibility(View.GONE);

            if (incrementSize < 0) {
                noData.setVisibility(View.GONE);
                loadFull.setVisibility(View.GONE);
            }
            else if (incrementSize == 0 && isFirstPage) {
                noData.setVisibility(View.VISIBLE);
                loadFull.setVisibility(View.GONE);
            }
            else {
                noData.setVisibility(View.GONE);
                if (!Validators.isEmpty(loadFull.getText() + "")) {
                    loadFull.setVisibility(View.VISIBLE);
                }
            }

        }
        else if (incrementSize > 0 && incrementSize < pageSize) {
            isLoadFull = true;
            loading.setVisibility(View.GONE);

            noData.setVisibility(View.GONE);
            if (!Validators.isEmpty(loadFull.getText() + "")) {
                loadFull.setVisibility(View.VISIBLE);
            }
        }
        else if (incrementSize == pageSize) {
            isLoadFull = false;
            loading.setVisibility(View.VISIBLE);

            noData.setVisibility(View.GONE);
            loadFull.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike setLoadFull(true), this does not change isLoadFull or isLoading.
     */
    public void setHiddenFooter() {
        loading.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
    }

    public void setLoadFullText(String text) {
        loadFull.setText(text);
    }

    public void setShowFooter() {
        loading.setVisibility(View.VISIBLE);
        footer.setVisibility(View.VISIBLE);
    }

    public void showFooter() {
        footer.setVisibility(View.VISIBLE);
    }

    public void hiddenFooter() {
        footer.setVisibility(View.GONE);
    }

    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
    }

    public void hiddenLoading() {
        loading.setVisibility(View.GONE);
    }

    public boolean isRefreshEnable() {
        return refreshEnable;
    }

    /**
     * Only gates onTouchEvent; a refresh already running keeps its state and header.
     */
    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public boolean isLoadEnable() {
        return loadEnable;
    }

    /**
     * Only gates ifNeedLoad; footer visibility is not changed.
     */
    public void setLoadEnable(boolean loadEnable) {
        this.loadEnable = loadEnable;
    }

    /**
     * Used as the divisor in setResultSize, so it must be positive; it is also the full-page size
     * in both result-size methods.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Exposes the header spinner; changeHeaderViewByState overwrites its visibility on the next
     * state change.
     */
    public ProgressBar getRefreshing() {
        return refreshing;
    }

    /**
     * Called on each release that moves the state from RELEASE_To_REFRESH to REFRESHING; the
     * implementation ends it with onRefreshComplete.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Called from ifNeedLoad when the footer is visible at rest; the implementation must call
     * onLoadComplete afterwards.
     */
    public interface OnLoadListener {
        public void onLoad();
    }

    /**
     * Receives every scroll callback the list gets, since the view keeps its own OnScrollListener
     * slot for itself.
     */
    public interface OnScrollStateChanged {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount);

        public void onScrollStateChanged(AbsListView view, int scrollState);
    }

}
