/*
 * Forwards the context and data to MultiItemAppAdapter and adds nothing else, for lists of
 * MultiItemEntity rows.
 */
package com.example.ui.adapter;

import android.content.Context;

import com.galnerex.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public abstract class BaseMultiItemAdapter<T extends MultiItemEntity> extends
        MultiItemAppAdapter<T> {

    public BaseMultiItemAdapter(Context context,List<T> data) {
        super(context,data);
    }
}
