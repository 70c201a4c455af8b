/*
 * Handles paged lists. refreshUIAccordingToTheCorrectState routes a fetched page by state code to
 * a first-load, refresh or next-page path, and each path updates mCurrentCounter.
 * refreshUIAccordingToTheErrorState shows an error view or pauses load-more. A bottom loading view
 * is installed at construction.
 */
package com.example.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.R;
import com.example.ui.utils.AdapterViewUtils;
import com.example.ui.widget.networkview.EmptyNetWorkView;
import com.example.ui.widget.networkview.ErrorNetWorkView;

import java.util.List;

/**
 * 1、空页面，
 */
public abstract class RefreshAppAdapter<T> extends
        AppAdapter<T> {

    /**
     * Passed to openLoadMore, and also returned as the counter after a new list is set.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Compared by setLoadingDatasAndUpdateView: it is 10 after a first or refreshed list, then the
     * held item count after each appended page.
     */
    protected int mCurrentCounter;

    /**
     * Built with the no-argument constructor, so it binds to the constructing thread's looper;
     * message 1 re-enables load-more on that thread.
     */
    private Handler mAdapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    notifyDataChangedAfterLoadMore(true);
                    break;
                default:
                    break;
            }
        }
    };


    public RefreshAppAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data , true);
        setLoadingView(setBottomLoadingView());
    }

    @Override
    public void openLoadMore(boolean enable) {
        openLoadMore(PAGE_SIZE , true);
    }

    public int getLoadMoreSize(){
        return PAGE_SIZE ;
    }

    /**
     * set new datas for adapter or expand
     * @param datas
     */
    public int setNewDatasList(List<T> datas){
        // Replaces the data, drops any footer such as the no-more view and reopens load-more. The
        // result is PAGE_SIZE, not the list length, so 7 items still yield 10.
        setNewData(datas);
        removeAllFooterView();
        openLoadMore(PAGE_SIZE, true);
        return PAGE_SIZE;
    }

    /**
     * add loading datas for adapter or expand
     * @param data
     */
    public int setLoadingDatas(List<T> data) {
        // Returns the held item count after the call, which callers store as the new counter.
        notifyDataChangedAfterLoadMore(data, true);
        return getData().size();
    }

    /**
     * loading data empty data view
     */
    public void setEmptyDataView(){
        EmptyNetWorkView emptyView = new EmptyNetWorkView(mBaseContext, getEmptyView());
        emptyView.mIconResId = 0;
        emptyView.mTitle = mBaseContext.getString(R.string.app_name);
        emptyView.mSubTitle = mBaseContext.getString(R.string.app_name);
        setEmptyView(emptyView);
    }

    /**
     * loading data error view
     */
    public void setErrorDataView(){
        ErrorNetWorkView newWorkErrorView = new ErrorNetWorkView(mBaseContext, getEmptyView());
        newWorkErrorView.mIconResId = 0;
        newWorkErrorView.mTitle = mBaseContext.getString(R.string.app_name);
        newWorkErrorView.mSubTitle = mBaseContext.getString(R.string.app_name);
        setEmptyView(newWorkErrorView);
    }

    /**
     * set bottom loading view
     * @return
     */
    public View setBottomLoadingView(){
        return AdapterViewUtils.setLoadingMoreView(mBaseContext);
    }

    /**
     * set bottom no loading view
     * @return
     */
    public View setBottomNoLoadingView(ViewGroup grid) {
        return AdapterViewUtils.setNoLoadingMoreView(mBaseContext, grid);
    }

    /**
     * set initial firset page datas
     * @param newDatas  frist page datas
     * @return current counter
     */
    public int setNewDatasAndUpdateView(List<T> newDatas){
        // A null or empty first page shows the empty view and leaves the counter unchanged.
        if (newDatas == null || newDatas.size() == 0) {
            setEmptyDataView();
        } else {
            mCurrentCounter = setNewDatasList(newDatas);
        }
        return mCurrentCounter;
    };


    /**
     * set refresh datas
     * @param newDatas
     * @return
     */
    public int setRefreshDatasAndUpdateView(List<T> newDatas){
        // The empty view is set, but the list is still replaced, so the counter returns to
        // PAGE_SIZE either way.
        if (newDatas == null || newDatas.size() == 0) {
            setEmptyDataView();
        }
        mCurrentCounter = setNewDatasList(newDatas);
        return mCurrentCounter;
    };


    /**
     * set loading datas , this datas dont add repeat ...
     * @param newDatas
     * @param view
     * @return
     */
    public int setLoadingDatasAndUpdateView(List<T> newDatas ,View view){
        // The end is reached when the counter equals the held plus incoming items. Example:
        // counter 20, 20 held and 0 new stops load-more and adds a no-more footer inside view's
        // parent. Otherwise the page is appended.
        if (mCurrentCounter == getData().size() + newDatas.size()) {
            notifyDataChangedAfterLoadMore(false);
            addFooterView(setBottomNoLoadingView((ViewGroup) view.getParent()));
        } else {
            mCurrentCounter = setLoadingDatas(newDatas);
        }
        return mCurrentCounter ;
    };


    /**
     * set loading error state
     */
    public void setLoadingError(){
        notifyDataChangedAfterLoadMore(false);
        // Waits 3000 ms on a worker thread, then sends message 1 so that load-more is re-enabled
        // through the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mAdapterHandler.sendEmptyMessage(1);
            }
        }.start();
    }

    public void refreshUIAccordingToTheCorrectState(int refreshState ,List<T> list ,View view){
        switch (refreshState){
            case BaseAdapter.REFRESH_STATE_INIT:
                mCurrentCounter = setNewDatasAndUpdateView(list);
                break;
            case BaseAdapter.REFRESH_STATE_REFRESH:
                mCurrentCounter = setRefreshDatasAndUpdateView(list);
                break;
            case BaseAdapter.REFRESH_STATE_LOAD:
                mCurrentCounter = setLoadingDatasAndUpdateView(list,view);
                break;
            default:
                break;
        }
    }

    /**
     * INIT always shows the error view. REFRESH shows it only when no items are held, so existing
     * rows stay. Any other code pauses load-more and re-enables it after three seconds.
     */
    public void refreshUIAccordingToTheErrorState(int refreshState){
        if(refreshState == BaseAdapter.REFRESH_STATE_INIT){
            setErrorDataView();
        }else if(refreshState == BaseAdapter.REFRESH_STATE_REFRESH){
            if (getData() == null || getData().size() <= 0) {
                setErrorDataView();
            }
        }else{
            setLoadingError();
        }
    }

}
