/*
 * Renders a multiple-choice question in one of two forms. udpateView builds a vertical list of
 * lettered options with an optional picture and text, while updateViewSort builds a grid of
 * lettered boxes, five per row. Both paths clear earlier state, label option i with the letter 'A'
 * + i, write that letter into the item's answer field and register a click handler per option. A
 * click restyles every option to unchecked, highlights the tapped one and records its entity,
 * which getCurrentItemEntity returns. mChoiceItemViews and the entity list share indexes, and the
 * highlight step relies on that.
 */
package com.ixnevel.mockexam.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.utils.DeviceUtil;
import com.example.ui.utils.DisplayUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.utils.ImageLoaderUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.choice.ChoiceEntity;
import com.ixnevel.mockexam.entity.choice.ChoiceItemEntity;

import java.util.ArrayList;
import java.util.List;

public class ListeningChoiceView extends LinearLayout {

  /**
   * Spacing unit in dp for the grid form; the view's own top and bottom padding there use twice
   * this value.
   */
  private static final int SORT_CHOICE_PADDING = 4;
  /**
   * Number of option boxes in each grid row; getChoicePadding also uses it to divide the spare
   * width.
   */
  private static final int SORT_LINE_NUM = 5;
  /**
   * 所有选项的item视图
   */
  private List<View> mChoiceItemViews = new ArrayList<>();

  /**
   * Holds the title views of vertical options only, so setChoiceTextColor recolours them; the grid
   * path adds none.
   */
  private List<TextView> mChoiceTextViews = new ArrayList<>();
  private List<ChoiceItemEntity> mChoiceItemEntities;
  /**
   * Starts as an empty entity, so getCurrentItemEntity returns a non-null object with no data
   * until the user taps an option.
   */
  private ChoiceItemEntity mCurrentItemEntity = new ChoiceItemEntity();
  /**
   * Assigned only by udpateView; the grid path keeps its title view in a local variable instead.
   */
  private TextView mTitleView;
  private ChoiceEntity mChoiceEntity;
  private Context mContext;

  public ListeningChoiceView(Context context) {
    super(context);
    init(context, null);
  }

  public ListeningChoiceView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ListeningChoiceView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  private void init(Context context, @Nullable AttributeSet attrs) {
    mContext = context;
    setOrientation(VERTICAL);
    setBackgroundResource(R.drawable.bg_choice);
    int padding = DisplayUtil.dip2px(context, 8);
    setPadding(0, 0, 0, padding);
  }

  /**
   * The views and the choice of an earlier call are cleared first, so view indexes stay equal to
   * entity indexes.
   */
  public void udpateView(ChoiceEntity entity) {
    clearEarlierChoices();
    mChoiceEntity = entity;
    mChoiceItemEntities = entity.choiceItems;

    mTitleView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_choice_title, null);
    mTitleView.setText(entity.title);
    addView(mTitleView);

    if (mChoiceItemEntities != null) {
      for (int i = 0; i < mChoiceItemEntities.size(); i++) {
        ChoiceItemEntity choiceItemEntity = mChoiceItemEntities.get(i);
        // A null item ends the loop, so items after it get no view; the views added up to that
        // point still match their entity indexes.
        if (choiceItemEntity == null) {
          return;
        }
        View choiceItemView = LayoutInflater.from(getContext()).inflate(R.layout.view_choice_item, null);
        TextView choiceIdView = (TextView) choiceItemView.findViewById(R.id.choice_id);
        String answer = getChoiceName(i);
        choiceIdView.setText(answer);
        // Writing the letter back into the entity means the entity returned after a click carries
        // the label the user saw.
        choiceItemEntity.answer = answer;
        /// 加载图片
        SimpleDraweeView choicePicView = (SimpleDraweeView) choiceItemView.findViewById(R.id.choice_pic);
        // Options without a picture URL hide the image view; the others load the picture at 56 dp
        // square.
        if (TextUtils.isEmpty(choiceItemEntity.pic)) {
          choicePicView.setVisibility(GONE);
        } else {
          choicePicView.setVisibility(VISIBLE);
          ImageLoaderUtils.loadImage(getContext(), choicePicView, choiceItemEntity.pic,
              DisplayUtil.dip2px(getContext(), 56), DisplayUtil.dip2px(getContext(), 56));
        }
        TextView choiceTitleView = (TextView) choiceItemView.findViewById(R.id.choice_title);
        choiceTitleView.setText(choiceItemEntity.name);
        mChoiceTextViews.add(choiceTitleView);

        addView(choiceItemView);
        mChoiceItemViews.add(choiceItemView);
        // 点击事件
        setChoiceClick(choiceItemView, i);
      }
    }
  }

  /**
   * Removes the views of an earlier bind and forgets them and its choice.
   */
  private void clearEarlierChoices() {
    removeAllViews();
    mChoiceItemViews.clear();
    mChoiceTextViews.clear();
    // The choice is replaced rather than kept, so a choice from an earlier question is not
    // returned after a rebind.
    mCurrentItemEntity = new ChoiceItemEntity();
  }

  /**
   * 选择横向的排序
   *
   * @param entity
   */
  public void updateViewSort(ChoiceEntity entity) {
    clearEarlierChoices();
    mChoiceEntity = entity;
    mChoiceItemEntities = entity.choiceItems;
    if (mChoiceItemEntities != null) {
      int choicePadding = getChoicePadding();
      int sortChoicePadding = DisplayUtil.dip2px(mContext, SORT_CHOICE_PADDING);
      // Replaces the 8 dp bottom padding set in init with twice the 4 dp unit, at both the top and
      // the bottom.
      setPadding(0, sortChoicePadding * 2, 0, sortChoicePadding * 2);

      View baseView = LayoutInflater.from(getContext()).inflate(R.layout.view_choice_hor_title, null);
      addView(baseView);
      TextView titleView = (TextView) baseView.findViewById(R.id.item_title);
      titleView.setText(entity.title);

      LinearLayout itemLlayout = (LinearLayout) baseView.findViewById(R.id.item_layout);
      itemLlayout.setPadding(choicePadding, sortChoicePadding, choicePadding, sortChoicePadding);
      LinearLayout lineLayout = null;
      int size = mChoiceItemEntities.size();
      for (int i = 0; i < size; i++) {
        // A new horizontal row starts at every fifth index; with 7 options, indexes 0 to 4 fill
        // the first row and indexes 5 and 6 fill the second.
        if (i % SORT_LINE_NUM == 0) {
          lineLayout = new LinearLayout(mContext);
          lineLayout.setOrientation(HORIZONTAL);
          itemLlayout.addView(lineLayout);
        }
        ChoiceItemEntity choiceItemEntity = mChoiceItemEntities.get(i);
        if (choiceItemEntity == null) {
          return;
        }
        View choiceItemView = LayoutInflater.from(getContext()).inflate(R.layout.view_choice_hor_item, null);
        choiceItemView.setPadding(choicePadding, sortChoicePadding, choicePadding, sortChoicePadding);
        TextView choiceIdView = (TextView) choiceItemView.findViewById(R.id.choice_id);
        String answer = getChoiceName(i);
        choiceIdView.setText(answer);
        choiceItemEntity.answer = answer;
        // The first pass always creates a row, because 0 % SORT_LINE_NUM is 0; this check only
        // covers the null starting value.
        if (lineLayout != null) {
          lineLayout.addView(choiceItemView);
        }
        mChoiceItemViews.add(choiceItemView);
        // 点击事件
        setChoiceClick(choiceItemView, i);
      }
    }
  }

  /**
   * 获取排列的A B C D
   *
   * @param i
   * @return
   */
  private String getChoiceName(int i) {
    // Adds the index to the char code of 'A': 0 gives "A", 1 gives "B" and 3 gives "D".
    return String.valueOf((char) ('A' + i));
  }

  /**
   * 设置item点击事件
   *
   * @param choiceItemView
   * @param i
   */
  private void setChoiceClick(View choiceItemView, final int i) {
    // The highlight runs first, then the entity at the same index becomes the current choice; both
    // look up index i in lists filled by the latest bind.
    choiceItemView.setOnClickListener(v -> {
      updateChoiceItemView(i);
      mCurrentItemEntity = mChoiceItemEntities.get(i);
    });
  }

  /**
   * 获取排序的间距，有5个item，
   *
   * @return
   */
  private int getChoicePadding() {
    // Worked example: if the display is 1080 px, and 56 dp and 32 dp come to 168 px and 96 px,
    // then 1080 - 168 = 912, 912 - 96 * 5 = 432, and 432 / 12 = 36 px.
    int displayWidth = DeviceUtil.getDisplayWidth(mContext) - DisplayUtil.dip2px(mContext, 56);
    int remainWidth = displayWidth - DisplayUtil.dip2px(mContext, 32) * SORT_LINE_NUM;
    // The 12 shares are the left and right padding of each of the five boxes plus the row
    // container's left and right padding; updateViewSort sets all of them to this value.
    return remainWidth / (SORT_LINE_NUM * 2 + 2);
  }

  /**
   * 选择的选项框的颜色编程被选中状态
   */

  private void updateChoiceItemView(int postion) {
    // Resetting every option to the unchecked style first means only one option stays highlighted
    // after a later click on another.
    for(int i = 0; i < mChoiceItemViews.size(); i++) {
      View choiceItemView = mChoiceItemViews.get(i);
      TextView choiceIdView = (TextView) choiceItemView.findViewById(R.id.choice_id);
      choiceIdView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_000000_60));
      choiceIdView.setBackgroundResource(R.drawable.bg_choice_unchecked);
    }
    // postion must be a valid index into mChoiceItemViews; this holds when it comes from
    // setChoiceClick of the current bind.
    View choiceItemView = mChoiceItemViews.get(postion);
    TextView choiceIdView = (TextView) choiceItemView.findViewById(R.id.choice_id);
    choiceIdView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_ffffff));
    choiceIdView.setBackgroundResource(R.drawable.bg_choice_selected);
  }

  /**
   * 获取当前选中的项
   *
   * @return
   */
  public ChoiceItemEntity getCurrentItemEntity() {
    return mCurrentItemEntity;
  }

  /**
   * 设置字体颜色
   *
   * @param color
   */
  public void setChoiceTextColor(int color) {
    if (mTitleView != null) {
      mTitleView.setTextColor(color);
    }
    // Only the title views of vertical options are in this list, so grid boxes keep their colour.
    for (int i = 0; i < mChoiceTextViews.size(); i++) {
      TextView choiceView = mChoiceTextViews.get(i);
      choiceView.setTextColor(color);
    }
  }
}
