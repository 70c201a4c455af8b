/*
 * Feeds a RecyclerView with page thumbnails, either for every page of the document or only for the
 * pages in a list such as bookmarks. Each bind maps the row to a page index, tags the row view
 * with it, and asks the MuPDFPageDrawer for a bitmap. The drawer's callback then fills in the
 * label and image.
 */
package com.evtania.app.pdf.view.thumbnails;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.MuPDFPageDrawer;

import java.util.List;

public class ThumbnailsRecyclerViewAdapter extends RecyclerView.Adapter<ThumbnailsRecyclerViewAdapter.ViewHolder> {

    private final MuPDFPageDrawer pageDrawer;
    /**
     * When null, every page is listed; otherwise only these page indexes, in list order.
     */
    private List<Integer> pages;


    public ThumbnailsRecyclerViewAdapter(MuPDFPageDrawer pageDrawer, List<Integer> pages) {
        this.pages = pages;
        this.pageDrawer = pageDrawer;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdv_thumbnail_bookmark_content, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final int pageIndex;
        // Example: pages [4, 9, 12] and position 2 bind page 12; with no list, position 2 binds
        // page 2.
        if (pages != null && !pages.isEmpty() && position < pages.size()) {
            pageIndex = pages.get(position);
        } else {
            pageIndex = position;
        }

        // The tag is a boxed Integer, so the callback compares it with equals rather than by
        // reference.
        holder.mView.setTag(pageIndex);

        // The callback may arrive after the holder is recycled for another page, so it is
        // checked against the tag.
        pageDrawer.drawPage(pageIndex, new MuPDFPageDrawer.Callback() {
            @Override
            public void onComplete(int _pageIndex, Bitmap pageBitmap) {
                if (!Integer.valueOf(pageIndex).equals(holder.mView.getTag())) {
                    return;
                }
                // The label shows the page one-based, so index 12 reads as page 13.
                holder.mContentView.setText(String.valueOf("第" + (_pageIndex + 1) + "页"));
                holder.mImageView.setImageBitmap(pageBitmap);
            }
        });
    }

    /**
     * 设置书签页码
     */
    public void setPages(List<Integer> pages) {
        // Only replaces the list; it does not notify the RecyclerView.
        this.pages = pages;
    }

    @Override
    public int getItemCount() {
        // An empty non-null list yields zero rows, while null yields the full page count.
        return pages == null ? pageDrawer.countPages() : pages.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView mContentView;
        final ImageView mImageView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mContentView = (TextView) view.findViewById(R.id.content);
            mImageView = (ImageView) view.findViewById(R.id.imageView);
        }

        @Override
        public String toString() {
            return mContentView.getText().toString();
        }
    }
}
