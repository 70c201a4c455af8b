/*
 * Draws the theme's list divider between RecyclerView rows. The drawable is read once from the
 * theme. getItemOffsets reserves size() pixels after each item, below it in a vertical list or to
 * its right in a horizontal one, and onDraw paints the divider into that gap for each attached
 * child. With no theme divider, size() is 0 and nothing is reserved or drawn.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the theme's list divider between the rows of a RecyclerView (orientation 1: vertical
 * list, lines under rows; 0: horizontal list, lines right of items).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
    public static final int VERTICAL_LIST = LinearLayoutManager.VERTICAL;

    private final Drawable mDivider;
    private int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The TypedArray is recycled right after the drawable is read from it.
        a.recycle();
        setOrientation(orientation);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST) {
            // Only the two LinearLayoutManager orientations are accepted.
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    private int size() {
        if (mDivider == null) {
            return 0;
        }
        // At least 1 px, so a divider with no intrinsic size, such as a ColorDrawable reporting
        // -1, still takes a line.
        return mOrientation == VERTICAL_LIST ? Math.max(1, mDivider.getIntrinsicHeight())
                : Math.max(1, mDivider.getIntrinsicWidth());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null) {
            return;
        }
        // Only attached children are visited, so rows scrolled off screen get no divider.
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == VERTICAL_LIST) {
                // The line starts after the child's bottom margin, where the gap from
                // getItemOffsets lies.
                int top = child.getBottom() + params.bottomMargin;
                // The line spans the list's width inside its padding, not the child's width.
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            } else {
                int left = child.getRight() + params.rightMargin;
                mDivider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            }
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == VERTICAL_LIST) {
            // Every item gets the gap, the last one included.
            outRect.set(0, 0, 0, size());
        } else {
            outRect.set(0, 0, size(), 0);
        }
    }
}
