/*
 * Base for the loading, error and empty state screens. A subclass supplies one inflated view, and
 * getView swaps it into a host ViewGroup passed at construction. Each call clears the host and
 * adds a fresh child, so the host shows only the current state. getView returns the host, not the
 * child.
 */
package com.example.ui.widget.networkview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.impl.IAdapterConstraint;

/***
 * 说明：所有的网络状态界面（正在加载、加载错误、为空）的父类，描写父类方法
 **/
public abstract class BaseNetWorkView implements IAdapterConstraint {
    protected Context mContext;
    protected View mParentView;

    /**
     * Hidden so that every state view must be built with a context and a host.
     */
    private BaseNetWorkView() {
    }

    public BaseNetWorkView(Context context, View parentView) {
        mContext = context;
        mParentView = parentView;
    }

    /***
     * 说明：获取界面
     **/
    @Override
    public View getView() {
        return inflaterViewThrow();
    }

    /***
     * 说明：填充界面
     **/
    public View inflaterViewThrow() {
        if (mParentView == null) {
            throw new RuntimeException("PartentView is null");
        } else if (!(mParentView instanceof ViewGroup)) {
            throw new RuntimeException("PartentView is not ViewGroup");
        }

        ViewGroup viewGroup = (ViewGroup) mParentView;
        viewGroup.removeAllViews();
        viewGroup.addView(inflaterView(viewGroup));
        return viewGroup;
    }

    /***
     * 说明：根据不同的需求---填充加载界面
     **/
    protected abstract View inflaterView(ViewGroup parentView);

}
