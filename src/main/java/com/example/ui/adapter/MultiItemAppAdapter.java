/*
 * Shows rows of several kinds. Subclasses register a layout for each item type with addItemType;
 * getDefItemViewType returns the item's own type, and onCreateDefViewHolder inflates the layout
 * registered for it. The constructor passes layout 0 to the base class because the layouts come
 * from the map.
 */
package com.example.ui.adapter;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.galnerex.library.adapter.base.BaseQuickAdapter;
import com.galnerex.library.adapter.base.BaseViewHolder;
import com.galnerex.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * An adapter whose rows come in several kinds: each item's type picks the layout registered with
 * addItemType.
 */
public abstract class MultiItemAppAdapter<T extends MultiItemEntity> extends BaseQuickAdapter<T> {

    protected Context mBaseContext;

    private final SparseIntArray layouts = new SparseIntArray();

    public MultiItemAppAdapter(Context context, List<T> data) {
        super(context, 0, data);
        mBaseContext = context;
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        return mData.get(position).getItemType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // SparseIntArray.get returns 0 for an unregistered type, so every type the data can hold
        // must be registered first.
        return createBaseViewHolder(parent, layouts.get(viewType));
    }
}
