/*
 * Shows every page of the document as a thumbnail in a grid and turns a tap on a thumbnail into a
 * page navigation. The page drawer and navigation listener are set from outside. updateView builds
 * the grid only once both the inflated RecyclerView and a drawer exist. It runs from onCreateView
 * and can be called again after a new drawer is set.
 */
package com.evtania.app.pdf.view.thumbnails;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evtania.app.pdf.R;
import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.view.NavigationEventListener;
import com.evtania.app.pdf.view.PDFNavigationFragment;

/**
 * Shows a thumbnail of every page in a grid; tapping one navigates to that page.
 */
public class PDFNavigationThumbnailsFragment extends Fragment implements PDFNavigationFragment {

    protected MuPDFPageDrawer pageDrawer;
    protected NavigationEventListener navigationEventListener;
    protected ThumbnailsRecyclerViewAdapter viewAdapter;
    private RecyclerView recyclerView;

    public PDFNavigationThumbnailsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must be a RecyclerView. Passing false keeps the inflater from adding
        // it to the container, since the returned view is added by the fragment manager.
        recyclerView = (RecyclerView) inflater.inflate(R.layout.pdv_thumbnail_bookmark_view, container, false);
        // Fills the grid at once when the drawer was set before the view existed.
        updateView();
        return recyclerView;
    }

    @Override
    public void setNavigationEventListener(NavigationEventListener navigationEventListener) {
        this.navigationEventListener = navigationEventListener;
    }

    @Override
    public void setPageDrawer(MuPDFPageDrawer pageDrawer) {
        // Does not rebuild the grid; call updateView afterwards to show the new drawer's pages.
        this.pageDrawer = pageDrawer;
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Fills the grid with all pages; without a page drawer the grid stays empty.
     */
    @Override
    public void updateView() {
        if (recyclerView == null || pageDrawer == null) {
            return;
        }
        Context context = recyclerView.getContext();
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // One column per 300 pixels of screen width, at least one: 1080 px gives 3 columns, while
        // 240 px gives 0 and so 1.
        recyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, deviceWidth() / 300)));
        viewAdapter = new ThumbnailsRecyclerViewAdapter(pageDrawer, null);
        recyclerView.setAdapter(viewAdapter);
        // addTo returns the same support on each call, so a repeated updateView replaces the click
        // listener rather than adding another.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // The page comes from the item view's tag, not the adapter position. A tap on a
                // view without an Integer tag, or before a navigation listener is set, does
                // nothing.
                Object tag = v.getTag();
                if (navigationEventListener != null && tag instanceof Integer) {
                    navigationEventListener.navigateToPage((Integer) tag);
                }
            }
        });
    }

    /**
     * @return the screen width in pixels
     */
    protected int deviceWidth() {
        // The whole display's width, not the fragment's, decides the column count.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
