package com.evtania.app.pdf.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evtania.app.pdf.core.MuPDFPageDrawer;
import com.evtania.app.pdf.utils.OnViewModeChangedRunnable;

/**
 * Reader view of a PDF: the pages drawn by the page drawer, one below the other, in a
 * scrolling column. Keeps the interaction mode (viewing, selecting text, drawing ink) and
 * tells a listener when it changes.
 */
public class MuPDFReaderView extends ScrollView {

    /**
     * What a touch on a page does.
     */
    public enum Mode {
        Viewing, Selecting, Drawing
    }

    private final LinearLayout pages;
    private MuPDFPageDrawer pageDrawer;
    private Mode mode = Mode.Viewing;
    private OnViewModeChangedRunnable onViewModeChanged;

    public MuPDFReaderView(Context context) {
        super(context);
        pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        addView(pages, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows every page of the drawer's document; each page's image arrives when drawn.
     */
    public void setPageDrawer(MuPDFPageDrawer drawer) {
        this.pageDrawer = drawer;
        pages.removeAllViews();
        if (drawer == null) {
            return;
        }
        for (int i = 0; i < drawer.countPages(); i++) {
            final ImageView pageView = new ImageView(getContext());
            pageView.setAdjustViewBounds(true);
            pageView.setTag(i);
            pages.addView(pageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            drawer.drawPage(i, new MuPDFPageDrawer.Callback() {
                @Override
                public void onComplete(int pageIndex, Bitmap pageBitmap) {
                    pageView.setImageBitmap(pageBitmap);
                }
            });
        }
    }

    public int getPageCount() {
        return pages.getChildCount();
    }

    /**
     * Scrolls so the page's top is at the top of the view; an index outside the document is
     * ignored.
     */
    public void setDisplayedViewIndex(final int index) {
        if (index < 0 || index >= pages.getChildCount()) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, pages.getChildAt(index).getTop());
            }
        });
    }

    /**
     * @return the page shown at the top of the view
     */
    public int getDisplayedViewIndex() {
        int y = getScrollY();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getBottom() > y) {
                return i;
            }
        }
        return Math.max(0, pages.getChildCount() - 1);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode newMode) {
        Mode old = this.mode;
        this.mode = newMode;
        if (old != newMode && onViewModeChanged != null) {
            onViewModeChanged.run(old, newMode);
        }
    }

    public void setOnViewModeChangedRunnable(OnViewModeChangedRunnable runnable) {
        this.onViewModeChanged = runnable;
    }
}
