/*
 * Inflates the two footer views a RecyclerView shows at its bottom: one while more items load and
 * one when none remain.
 */
package com.example.ui.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.ui.R;

public class AdapterViewUtils {
    /**
     * 正在加载更多的RecyclerView底部视图
     *
     * @param context 上下文
     * @return 视图对象
     */
    public static View setLoadingMoreView(Context context) {
        // Inflating with a null parent drops the layout's root size attributes, which is why
        // full-width, wrap-height params are set by hand below.
        View bottomView = LayoutInflater.from(context).
                inflate(R.layout.adapter_buttom_empty_progress, null);
        //填充View
        ViewGroup.LayoutParams bottomParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.
                WRAP_CONTENT);
        bottomView.setLayoutParams(bottomParams);
        return bottomView;
    }

    /**
     * 无更多加载数据时RecyclerView的底部View
     *
     * @param context 上下文
     * @param viewGroup 父View
     * @return 视图对象
     */
    public static View setNoLoadingMoreView(Context context, ViewGroup viewGroup) {
        // Passing the parent with attachToRoot false keeps the XML layout params but leaves
        // attaching the view to the caller.
        return LayoutInflater.from(context).inflate(R.layout.adapter_bottom_not_loading, viewGroup, false);
    }
}
