/*
 * Maps one adapter position list onto up to five kinds of rows, always in this order: one header
 * row, the empty view, the data items, one footer row and the loading row. Every count, view type
 * and bind step applies the same offsets, so position 0 is the header whenever one exists. Page
 * loading is a handshake: binding the loading row sets a flag and calls the listener once, and
 * notifyDataChangedAfterLoadMore or setNewData clears the flag. Headers and footers are each
 * stacked in one vertical LinearLayout, so each adds at most one row.
 */
package com.galnerex.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galnerex.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items with one row layout, an optional header and footer,
 * an empty view shown while the list is empty, and a loading row that asks for the next page.
 */
public abstract class BaseQuickAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Special row types; they must differ from any type a subclass returns from
     * getDefItemViewType, whose default is 0.
     */
    public static final int HEADER_VIEW = 0x00000111;
    public static final int LOADING_VIEW = 0x00000222;
    public static final int FOOTER_VIEW = 0x00000333;
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private LinearLayout mHeaderLayout;
    private LinearLayout mFooterLayout;
    private View mEmptyView;
    private View mLoadingView;

    /** Whether the next page may be asked for. */
    private boolean mNextLoadEnable = false;
    /** True between asking for a page and its arrival. */
    private boolean mLoadingMoreEnable = false;
    /**
     * -1 means no page size was set, and then the loading row never appears.
     */
    private int pageSize = -1;

    private RequestLoadMoreListener mRequestLoadMoreListener;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;

    /**
     * A null list becomes an empty list, so mData is never null after construction; a zero layout
     * id leaves the field at its default.
     */
    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /**
     * With a context the inflater is made at once; otherwise onCreateViewHolder takes both from
     * the parent view.
     */
    public BaseQuickAdapter(Context context, int layoutResId, List<T> data) {
        this(layoutResId, data);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * Fills one row from its item.
     */
    protected abstract void convert(BaseViewHolder helper, T item);

    public void setOnLoadMoreListener(RequestLoadMoreListener requestLoadMoreListener) {
        this.mRequestLoadMoreListener = requestLoadMoreListener;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.onRecyclerViewItemClickListener = listener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener listener) {
        this.onRecyclerViewItemLongClickListener = listener;
    }

    /**
     * Turns asking for further pages on or off; a page is asked for only once the list holds at
     * least pageSize items.
     */
    public void openLoadMore(int pageSize, boolean enable) {
        this.pageSize = pageSize;
        this.mNextLoadEnable = enable;
    }

    /**
     * Keeps the page size set earlier, so with no earlier openLoadMore(int, boolean) the loading
     * row still stays hidden.
     */
    public void openLoadMore(boolean enable) {
        this.mNextLoadEnable = enable;
    }

    public void setLoadingView(View loadingView) {
        this.mLoadingView = loadingView;
    }

    /**
     * Starts paging afresh: clears a pending request and, when a listener is set, allows the next
     * page again; the page size is kept.
     */
    public void setNewData(List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (mRequestLoadMoreListener != null) {
            mNextLoadEnable = true;
        }
        mLoadingMoreEnable = false;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return mData.get(position);
    }

    public void add(int position, T item) {
        // Must be read before the insert, since afterwards the list is no longer empty and
        // showEmpty would be false.
        boolean wasEmpty = showEmpty();
        mData.add(position, item);
        if (wasEmpty) {
            // the first item takes the empty view's row
            notifyItemChanged(getHeaderLayoutCount());
        } else {
            // Position is shifted past the header row, e.g. item 0 with a header is adapter
            // position 1.
            notifyItemInserted(position + getHeaderLayoutCount());
        }
    }

    public void remove(int position) {
        mData.remove(position);
        // Checked after the removal, so removing the only item turns its row into the empty view.
        if (showEmpty()) {
            // the empty view takes the last item's row
            notifyItemChanged(getHeaderLayoutCount());
        } else {
            notifyItemRemoved(position + getHeaderLayoutCount());
        }
    }

    public void addData(List<T> data) {
        mData.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Ends a page request; isNextLoad says whether more pages may follow.
     */
    public void notifyDataChangedAfterLoadMore(boolean isNextLoad) {
        // Clearing the flag lets the next bind of the loading row ask again; passing false hides
        // the loading row for good until it is enabled again.
        mNextLoadEnable = isNextLoad;
        mLoadingMoreEnable = false;
        notifyDataSetChanged();
    }

    /**
     * Appends a page and ends the page request.
     */
    public void notifyDataChangedAfterLoadMore(List<T> data, boolean isNextLoad) {
        // A null page adds nothing but still ends the request.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataChangedAfterLoadMore(isNextLoad);
    }

    public void addHeaderView(View header) {
        // The first header creates the shared layout with the header's context; later headers
        // stack below it in the same row.
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        mHeaderLayout.addView(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        // Adding a footer turns off page loading, so the loading row disappears until openLoadMore
        // or setNewData enables it again.
        mNextLoadEnable = false;
        if (mFooterLayout == null) {
            mFooterLayout = new LinearLayout(footer.getContext());
            mFooterLayout.setOrientation(LinearLayout.VERTICAL);
            mFooterLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // A view that still has a parent cannot be added to another layout, so it is detached
        // first.
        if (footer.getParent() instanceof ViewGroup) {
            ((ViewGroup) footer.getParent()).removeView(footer);
        }
        mFooterLayout.addView(footer);
        notifyDataSetChanged();
    }

    public void removeAllFooterView() {
        if (mFooterLayout != null) {
            mFooterLayout.removeAllViews();
            // Dropping the layout removes the footer row; the next addFooterView builds a new one.
            mFooterLayout = null;
            notifyDataSetChanged();
        }
    }

    public void removeAllHeaderView() {
        if (mHeaderLayout != null) {
            mHeaderLayout.removeAllViews();
            mHeaderLayout = null;
            notifyDataSetChanged();
        }
    }

    public LinearLayout getHeaderLayout() {
        return mHeaderLayout;
    }

    /**
     * At most one, however many headers were added, since they all live in one layout.
     */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null ? 0 : 1;
    }

    public int getFooterLayoutCount() {
        return mFooterLayout == null ? 0 : 1;
    }

    public void setEmptyView(View emptyView) {
        this.mEmptyView = emptyView;
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    /**
     * The empty view takes a row only while it is set and the list holds no items.
     */
    private boolean showEmpty() {
        return mEmptyView != null && mData.size() == 0;
    }

    private int getLoadMoreViewCount() {
        return isLoadMore() ? 1 : 0;
    }

    /**
     * All four must hold; e.g. with pageSize 10, a list of 7 items shows no loading row and a list
     * of 10 shows one.
     */
    private boolean isLoadMore() {
        return mNextLoadEnable && pageSize != -1 && mRequestLoadMoreListener != null
                && mData.size() >= pageSize;
    }

    @Override
    public int getItemCount() {
        // Example: a header, 3 items, a footer and load-more give 1 + 3 + 1 + 1 = 6 rows.
        int count = getHeaderLayoutCount() + mData.size() + getFooterLayoutCount() + getLoadMoreViewCount();
        if (showEmpty()) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int headers = getHeaderLayoutCount();
        if (position < headers) {
            return HEADER_VIEW;
        }
        int index = position - headers;
        // The empty row sits right after the header; the index is then shifted so the data items
        // still start at 0.
        if (showEmpty()) {
            if (index == 0) {
                return EMPTY_VIEW;
            }
            index--;
        }
        if (index < mData.size()) {
            return getDefItemViewType(index);
        }
        // With the example of 6 rows, position 4 gives index 3 - 3 = 0, which is the footer;
        // position 5 gives index 1, which is the loading row.
        index -= mData.size();
        if (index < getFooterLayoutCount()) {
            return FOOTER_VIEW;
        }
        return LOADING_VIEW;
    }

    /**
     * The view type of the data item at the given index; one type unless a subclass says more.
     */
    protected int getDefItemViewType(int position) {
        // The base adapter returns 0 for every position, giving one layout for all data items.
        return super.getItemViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Lazy setup for adapters built without a context.
        if (mContext == null) {
            mContext = parent.getContext();
        }
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(mContext);
        }
        switch (viewType) {
            case HEADER_VIEW:
                // The header, empty, footer and loading views are single shared instances, so each
                // is taken off any parent a former holder left it in before being wrapped again.
                return new BaseViewHolder(detach(mHeaderLayout));
            case EMPTY_VIEW:
                return new BaseViewHolder(detach(mEmptyView));
            case FOOTER_VIEW:
                return new BaseViewHolder(detach(mFooterLayout));
            case LOADING_VIEW:
                if (mLoadingView == null) {
                    // The default loading layout is inflated only once and reused afterwards.
                    mLoadingView = mLayoutInflater.inflate(R.layout.def_loading, parent, false);
                }
                return new BaseViewHolder(detach(mLoadingView));
            default:
                return onCreateDefViewHolder(parent, viewType);
        }
    }

    private static View detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }

    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected BaseViewHolder createBaseViewHolder(ViewGroup parent, int layoutResId) {
        return new BaseViewHolder(getItemView(layoutResId, parent));
    }

    /**
     * Inflates against the parent without attaching, so the RecyclerView adds the row itself.
     */
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case HEADER_VIEW:
            case EMPTY_VIEW:
            case FOOTER_VIEW:
                break;
            case LOADING_VIEW:
                // Binding the loading row, which happens when it comes into view, is what triggers
                // the next page request.
                addLoadMore();
                break;
            default:
                // Subtracts the header row and the empty row; e.g. with a header, layout position
                // 3 is item 2.
                int index = holder.getLayoutPosition() - getHeaderLayoutCount() - (showEmpty() ? 1 : 0);
                convert(holder, mData.get(index));
                bindClicks(holder);
                break;
        }
    }

    /**
     * A new listener replaces the row's previous one on each bind; positions are read at click
     * time, so they follow later inserts and removals.
     */
    private void bindClicks(final BaseViewHolder holder) {
        if (onRecyclerViewItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed excludes the header row, so it indexes mData directly.
                    onRecyclerViewItemClickListener.onItemClick(v,
                            holder.getLayoutPosition() - getHeaderLayoutCount());
                }
            });
        }
        if (onRecyclerViewItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onRecyclerViewItemLongClickListener.onItemLongClick(v,
                            holder.getLayoutPosition() - getHeaderLayoutCount());
                }
            });
        }
    }

    /**
     * The loading row came into view: ask for the next page once.
     */
    private void addLoadMore() {
        // The flag stops repeated binds of the loading row from asking again before the page
        // arrives.
        if (isLoadMore() && !mLoadingMoreEnable) {
            mLoadingMoreEnable = true;
            mRequestLoadMoreListener.onLoadMoreRequested();
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header, empty, footer and loading rows fill the whole width; each data item
                    // takes one cell, e.g. with 3 spans, three items share a line.
                    int type = getItemViewType(position);
                    boolean full = type == HEADER_VIEW || type == EMPTY_VIEW || type == FOOTER_VIEW
                            || type == LOADING_VIEW;
                    return full ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * Called at most once per pending page; the adapter expects notifyDataChangedAfterLoadMore
     * when the page is done.
     */
    public interface RequestLoadMoreListener {
        void onLoadMoreRequested();
    }

    public interface OnRecyclerViewItemClickListener {
        /**
         * Position counts from the first data item, not from the adapter's first row.
         */
        void onItemClick(View view, int position);
    }

    public interface OnRecyclerViewItemLongClickListener {
        boolean onItemLongClick(View view, int position);
    }
}
