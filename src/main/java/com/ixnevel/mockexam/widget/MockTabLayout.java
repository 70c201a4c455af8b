/*
 * Draws a two-tab header, left and right, whose backgrounds, icons and title colours swap
 * according to which side is current, and can keep that state in step with a ViewPager. The
 * children come from a layout inflated into this view. onFinishInflate looks them up and applies
 * the starting left state, so it must run before updateView or setViewPager touch those fields.
 * setViewPager links both directions: page changes restyle the tabs, and tab clicks restyle the
 * tabs and move the pager.
 */
package com.ixnevel.mockexam.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.mockexam.R;

public class MockTabLayout extends LinearLayout {

  public static final int FLAG_LEFT = 0;
  public static final int FLAG_RIGHT = 1;
  // 左边布局
  private LinearLayout mLeftLayout;
  private ImageView mLeftIcon;
  private TextView mLeftTitle;
  // 右边布局
  private LinearLayout mRightLayout;
  private ImageView mRightIcon;
  private TextView mRightTitle;
  /**
   * 当前停留的状态
   */
  private int mCurrentPostion = FLAG_LEFT;

  public MockTabLayout(Context context) {
    super(context);
    init(context, null);
    // Not inflated from XML, so the framework never calls onFinishInflate; run it here.
    onFinishInflate();
  }

  public MockTabLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public MockTabLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setOrientation(HORIZONTAL);
    init(context, attrs);
  }

  private void init(Context context, @Nullable AttributeSet attrs) {
    // Inflating with this view as the root attaches the layout's children directly here, so the
    // lookups in onFinishInflate find them.
    LayoutInflater.from(context).inflate(R.layout.view_mock_tab_layout, this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // 完成view填充时，初始化控件
    mLeftLayout = (LinearLayout) findViewById(R.id.left_layout);
    mLeftIcon = (ImageView) findViewById(R.id.left_icon);
    mLeftTitle = (TextView) findViewById(R.id.left_title);

    mRightLayout = (LinearLayout) findViewById(R.id.right_layout);
    mRightIcon = (ImageView) findViewById(R.id.right_icon);
    mRightTitle = (TextView) findViewById(R.id.right_title);

    // Applies the current state so the tabs are styled before any page change or click.
    updateView(mCurrentPostion);
  }

  /**
   * 更新view
   */
  public void updateView(int flag) {
    mCurrentPostion = flag;
    // Any value other than FLAG_LEFT, not only FLAG_RIGHT, selects the right-tab styling.
    if (flag == FLAG_LEFT) {
      mLeftLayout.setBackgroundResource(R.color.colorWindowBackground);
      mLeftIcon.setImageResource(R.drawable.ic_mock_complete);
      mLeftTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTopTitle));

      mRightLayout.setBackgroundResource(R.color.color_000000_05);
      mRightIcon.setImageResource(R.drawable.ic_mock_un_complete_un);
      mRightTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_000000_50));
    } else {
      mLeftLayout.setBackgroundResource(R.color.color_000000_05);
      mLeftIcon.setImageResource(R.drawable.ic_mock_complete_un);
      mLeftTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_000000_50));

      mRightLayout.setBackgroundResource(R.color.colorWindowBackground);
      mRightIcon.setImageResource(R.drawable.ic_mock_un_complete);
      mRightTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTopTitle));
    }
  }

  /**
   * 设置viewpage
   *
   * @param viewPager
   */
  public void setViewPager(final ViewPager viewPager) {
    // A null pager gets no page listener, and neither tab gets a click handler.
    if (viewPager != null) {
      viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
          // Page 0 selects the left tab and any other page selects the right one; with more than
          // two pages, the right tab stays highlighted on every page after the first.
          updateView(position == 0 ? FLAG_LEFT : FLAG_RIGHT);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
      });
      mLeftLayout.setOnClickListener(v -> {
        // Clicking the tab that is already current does nothing; otherwise the flag value also
        // serves as the page index passed to setCurrentItem.
        if (mCurrentPostion != FLAG_LEFT) {
          updateView(FLAG_LEFT);
          viewPager.setCurrentItem(FLAG_LEFT);
        }
      });
      mRightLayout.setOnClickListener(view -> {
        if (mCurrentPostion != FLAG_RIGHT) {
          updateView(FLAG_RIGHT);
          viewPager.setCurrentItem(FLAG_RIGHT);
        }
      });
    }
  }
}
