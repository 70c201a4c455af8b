/*
 * Base list adapter that keeps a context and, unless the flag is false, shows a loading view as
 * the empty view from construction on. When the parent adapter has no empty view, getEmptyView
 * supplies a full-size FrameLayout. The loading view receives that layout as its container, as do
 * the empty and error views built in subclasses.
 */
package com.example.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.example.ui.impl.IAdapterConstraint;
import com.example.ui.widget.networkview.LoadingNetWorkView;
import com.galnerex.library.adapter.base.BaseQuickAdapter;

import java.util.List;

/**
 * 1、空页面，
 */
public abstract class AppAdapter<T> extends
        BaseQuickAdapter<T> {

    protected Context mBaseContext;

    public AppAdapter(Context context,int layoutResId, List<T> data) {
        this(context , layoutResId, data ,true);
    }

    public AppAdapter(Context context, int layoutResId, List<T> data, boolean isOpenEmptyView) {
        super(layoutResId, data);
        // Must be assigned before setLoadingDataView, which builds its view from this context.
        mBaseContext = context ;
        if(isOpenEmptyView){
            setLoadingDataView();
        }
    }

    protected void setLoadingDataView(){
        LoadingNetWorkView loadingView = new LoadingNetWorkView(mBaseContext,getEmptyView());
        setEmptyView(loadingView);
    }

    @Override
    public View getEmptyView() {
        View emptyView = super.getEmptyView();
        // While the parent has no empty view, each call builds a new FrameLayout, so repeated
        // calls return different instances.
        if (emptyView == null) {
            FrameLayout frameLayout = new FrameLayout(mBaseContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.setLayoutParams(params);
            return frameLayout;
        }
        return emptyView;
    }
    public void setEmptyView(IAdapterConstraint constraint){
         setEmptyView(constraint.getView());
    }




}
