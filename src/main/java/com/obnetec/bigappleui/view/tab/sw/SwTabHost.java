/*
 * addTabAndContent collects tab and page pairs, and setup turns them into four stacked children:
 * the tab row, the indicator strip, an optional divider, and a frame holding a ViewPager that
 * serves the page views. Taps, swipes, initPosition and gotoPosition all feed changePosition,
 * which updates the tabs' selected state and tells the listener. The indicator is one tab wide and
 * follows the pager's scroll offset. initPosition and gotoPosition do nothing until setup has
 * created the pager. When the host is disabled, taps and swipes are both ignored.
 */
package com.obnetec.bigappleui.view.tab.sw;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabs over swipeable pages: a row of tab views, an indicator that slides under the current tab,
 * and the pages in a ViewPager. Tapping a tab or swiping a page changes the position and tells
 * the OnPositionChangeListener. Add tabs with addTabAndContent, optionally set an ITabHost for
 * the parts, then call setup().
 */
public class SwTabHost extends LinearLayout {

    /**
     * Parallel lists: the tab at index i belongs to the page at index i. They stay the same size
     * because addTabAndContent is their only writer.
     */
    private final List<View> tabs = new ArrayList<View>();
    private final List<View> contents = new ArrayList<View>();
    /**
     * Supplies the part views; it must be replaced before setup to take effect.
     */
    private ITabHost tabHost = new DefaultTabHost();

    private LinearLayout tabsLayout;
    private FrameLayout indicatorLayout;
    private View indicator;
    private ViewPager viewPager;

    private int tabsLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * An Integer so that null can mean the strip keeps the background its ITabHost gave it.
     */
    private Integer indicateLayoutColor;
    /**
     * Starts at -1 so that the first change to position 0 is not dropped as a repeat.
     */
    private int currentPosition = -1;
    private OnPositionChangeListener onPositionChangeListener;

    public SwTabHost(Context context) {
        this(context, null);
    }

    public SwTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void addTabAndContent(View tab, View content) {
        tabs.add(tab);
        contents.add(content);
    }

    public void setTabHost(ITabHost tabHost) {
        this.tabHost = tabHost;
    }

    public void setTabsLayoutHeight(int height) {
        this.tabsLayoutHeight = height;
        if (tabsLayout != null) {
            // The existing params are changed in place, so the row keeps any other settings they
            // hold.
            tabsLayout.getLayoutParams().height = height;
            tabsLayout.requestLayout();
        }
    }

    /** Background of the strip the indicator slides in. */
    public void setIndicateLayoutColor(int color) {
        this.indicateLayoutColor = color;
        if (indicatorLayout != null) {
            indicatorLayout.setBackgroundColor(color);
        }
    }

    public void setOnPositionChangeListener(OnPositionChangeListener listener) {
        this.onPositionChangeListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Builds the views from the tabs and pages added so far.
     */
    public void setup() {
        // Clearing first lets a second call rebuild the children instead of stacking a new set
        // below the old one.
        removeAllViews();
        Context context = getContext();

        tabsLayout = tabHost.getTabsLayout(context);
        // Replaces whatever params the ITabHost set, so tabsLayoutHeight decides the row height.
        tabsLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tabsLayoutHeight));
        for (int i = 0; i < tabs.size(); i++) {
            View tab = tabs.get(i);
            // A view can have only one parent, so a tab still attached from an earlier setup is
            // detached before being added again.
            if (tab.getParent() instanceof ViewGroup) {
                ((ViewGroup) tab.getParent()).removeView(tab);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A disabled host ignores taps.
                    if (isEnabled()) {
                        gotoPosition(position);
                    }
                }
            });
            // Zero width with weight 1 splits the row equally among the tabs.
            tabsLayout.addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        addView(tabsLayout);

        indicatorLayout = tabHost.getIndicatorLayout(context);
        if (indicateLayoutColor != null) {
            indicatorLayout.setBackgroundColor(indicateLayoutColor);
        }
        indicator = tabHost.getIndicator(context);
        // Starts zero wide; sizeIndicator sets the real width once the host has been laid out.
        indicatorLayout.addView(indicator, new FrameLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(indicatorLayout);

        View divider = tabHost.getDividerFromIndicatorToTabContents(context);
        if (divider != null) {
            addView(divider);
        }

        FrameLayout contentsLayout = tabHost.getTabContentsLayout(context);
        viewPager = new LockableViewPager(context);
        viewPager.setId(View.generateViewId());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return contents.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own view, so identity settles the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View v = contents.get(position);
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                container.addView(v);
                return v;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // E.g. 30% of the way from page 1 to page 2 gives 1.3, so the indicator sits 1.3
                // tab widths in.
                moveIndicator(position + positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Fires when a swipe settles or setCurrentItem changes the page.
                changePosition(position);
            }
        });
        contentsLayout.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentsLayout);

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Recomputes the width and position after every layout, e.g. when the host is
                // resized.
                sizeIndicator();
            }
        });
    }

    /** Shows the page at position without animation, as the first page. */
    public void initPosition(int position) {
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(position, false);
        // The indicator is placed directly instead of waiting on pager scroll callbacks.
        moveIndicator(position);
        changePosition(position);
    }

    /** Switches to the page at position. */
    public void gotoPosition(int position) {
        if (viewPager == null || position < 0 || position >= contents.size()) {
            return;
        }
        viewPager.setCurrentItem(position, true);
        // Called at once, ahead of the pager's own onPageSelected. That later call repeats the
        // position and is dropped, so the listener hears once.
        changePosition(position);
    }

    private void changePosition(int position) {
        // Repeats are dropped, so neither the tabs nor the listener see the same position twice in
        // a row.
        if (position == currentPosition) {
            return;
        }
        currentPosition = position;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setSelected(i == position);
        }
        if (onPositionChangeListener != null) {
            onPositionChangeListener.onPositionChange(position);
        }
    }

    private void sizeIndicator() {
        if (indicator == null || tabs.isEmpty()) {
            return;
        }
        // Integer division: 1080 pixels over 4 tabs gives 270, while 1081 would leave one pixel
        // uncovered.
        int width = getWidth() / tabs.size();
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        if (lp.width != width) {
            lp.width = width;
            indicator.setLayoutParams(lp);
        }
        // Before any position is set the indicator goes to the first tab; after that it follows
        // the pager's current page.
        moveIndicator(currentPosition < 0 ? 0 : viewPager.getCurrentItem());
    }

    private void moveIndicator(float position) {
        if (indicator == null || tabs.isEmpty()) {
            return;
        }
        // Multiplies before dividing in float: position 1.3 at width 1080 with 4 tabs gives 1.3 *
        // 1080 / 4 = 351 pixels.
        indicator.setTranslationX(position * getWidth() / tabs.size());
    }

    /** The pager follows the enabled state of the host: disabled, it does not swipe. */
    private class LockableViewPager extends ViewPager {

        LockableViewPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While the host is disabled the pager neither takes over touches nor scrolls.
            return SwTabHost.this.isEnabled() && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return SwTabHost.this.isEnabled() && super.onTouchEvent(ev);
        }
    }

    public interface OnPositionChangeListener {
        void onPositionChange(int position);
    }
}
