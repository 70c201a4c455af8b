/*
 * Builds one child for each adapter position whose view is not null, keeping them in mTagViews by
 * position. A tap on a tag first goes through doSelect, then to the OnTagClickListener; the
 * boolean it returns is not used here. Selection is a set of adapter positions kept in insertion
 * order; setAdapter and onChanged (through notifyDataChanged) both clear it and rebuild every
 * view.
 */
package com.selmelia.android.lib.flowlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.selmelia.android.lib.R;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A FlowLayout whose tags come from a TagAdapter. A tap on a tag goes to the OnTagClickListener;
 * with auto_select_effect (the default) it also selects or unselects the tag, allowing at most
 * max_select selected tags (-1: no limit).
 */
public class TagFlowLayout extends FlowLayout implements TagAdapter.OnDataChangedListener {

    private TagAdapter mTagAdapter;
    private boolean mAutoSelectEffect = true;
    /**
     * -1 means no limit; 1 switches to single choice, where a new tap replaces the old selection.
     */
    private int mSelectedMax = -1;
    private final Set<Integer> mSelectedView = new LinkedHashSet<Integer>();
    /** The tag view of each adapter position that has one. */
    private final Map<Integer, View> mTagViews = new HashMap<Integer, View>();
    private OnTagClickListener mOnTagClickListener;
    private OnSelectListener mOnSelectListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagFlowLayout);
            mAutoSelectEffect = ta.getBoolean(R.styleable.TagFlowLayout_auto_select_effect, true);
            mSelectedMax = ta.getInt(R.styleable.TagFlowLayout_max_select, -1);
            ta.recycle();
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    /**
     * The new limit applies to later taps only; tags already selected stay selected.
     */
    public void setMaxSelectCount(int count) {
        mSelectedMax = count;
    }

    public void setAdapter(TagAdapter adapter) {
        mTagAdapter = adapter;
        // The adapter must not be null; registering makes its notifyDataChanged rebuild this
        // layout.
        mTagAdapter.setOnDataChangedListener(this);
        mSelectedView.clear();
        changeAdapter();
    }

    public TagAdapter getAdapter() {
        return mTagAdapter;
    }

    public Set<Integer> getSelectedList() {
        // A copy, so callers cannot change the selection kept here.
        return new LinkedHashSet<Integer>(mSelectedView);
    }

    @SuppressWarnings("unchecked")
    private void changeAdapter() {
        removeAllViews();
        mTagViews.clear();
        TagAdapter adapter = mTagAdapter;
        for (int i = 0; i < adapter.getCount(); i++) {
            View tagView = adapter.getView(this, i, adapter.getItem(i));
            if (tagView == null) {
                continue;
            }
            // A final copy of the index for the click listener to capture.
            final int position = i;
            // Both callers clear the selection before this runs, so every rebuilt view starts
            // unselected.
            tagView.setSelected(mSelectedView.contains(i));
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doSelect(v, position);
                    if (mOnTagClickListener != null) {
                        mOnTagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            mTagViews.put(i, tagView);
            addView(tagView);
        }
    }

    private void doSelect(View child, int position) {
        if (!mAutoSelectEffect) {
            return;
        }
        if (mSelectedView.contains(position)) {
            // Set has only remove(Object), so the int is boxed and removes that position, not an
            // index; a selected tag can always be unselected, even at the limit.
            mSelectedView.remove(position);
            child.setSelected(false);
        } else if (mSelectedMax == 1 && mSelectedView.size() == 1) {
            // single choice: the new tag takes the place of the old one
            Integer old = mSelectedView.iterator().next();
            // The old tag's view is found by its position in mTagViews so it can be shown as
            // unselected.
            mSelectedView.clear();
            View oldView = findTagView(old);
            if (oldView != null) {
                oldView.setSelected(false);
            }
            mSelectedView.add(position);
            child.setSelected(true);
        } else if (mSelectedMax > 0 && mSelectedView.size() >= mSelectedMax) {
            // At the limit, for example three selected with a maximum of 3, the tap changes
            // nothing and the select listener is not called.
            return;
        } else {
            mSelectedView.add(position);
            child.setSelected(true);
        }
        if (mOnSelectListener != null) {
            // The listener gets a fresh copy after each change in selection.
            mOnSelectListener.onSelected(getSelectedList());
        }
    }

    private View findTagView(int position) {
        return mTagViews.get(position);
    }

    @Override
    public void onChanged() {
        // Any data change drops the selection before the views are rebuilt.
        mSelectedView.clear();
        changeAdapter();
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }
}
