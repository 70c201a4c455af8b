/*
 * Builds a vertical card for a fill-in-the-blanks question: a title row, then one item row for
 * each entry in the entity's item list. All constructors share init for the layout setup. Each
 * udpateView call rebuilds the children from scratch and keeps the bound entity and its item list
 * in fields.
 */
package com.ixnevel.mockexam.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.example.ui.utils.DisplayUtil;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.blanks.BlanksEntity;
import com.ixnevel.mockexam.entity.blanks.BlanksItemEntity;

import java.util.List;

public class FillInTheBlanksView extends LinearLayout {

  private List<BlanksItemEntity> mBlanksItemEntity;
  private BlanksEntity mBlanksEntity;

  public FillInTheBlanksView(Context context) {
    super(context);
    init(context, null);
  }

  public FillInTheBlanksView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public FillInTheBlanksView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * Every constructor routes here, so all instances get the vertical orientation, the card
   * background and 8 dp of bottom padding.
   */
  private void init(Context context, @Nullable AttributeSet attrs) {
    setOrientation(VERTICAL);
    setBackgroundResource(R.drawable.bg_choice);
    int padding = DisplayUtil.dip2px(context, 8);
    setPadding(0, 0, 0, padding);
  }

  /**
   * Removes the views of an earlier call, then adds the title and one row per item. entity and
   * entity.blanksItems must be non-null, since size() is called with no check.
   */
  public void udpateView(BlanksEntity entity) {
    removeAllViews();
    mBlanksEntity = entity;
    mBlanksItemEntity = entity.blanksItems;


    View baseView = LayoutInflater.from(getContext()).inflate(R.layout.view_fill_the_blanks_title, null);
    addView(baseView);

    // Rows are inflated without any data, so only the item count decides how many appear; for
    // example, three items give four children, counting the title.
    for (int i = 0; i < mBlanksItemEntity.size(); i++) {
      View itemView = LayoutInflater.from(getContext()).inflate(R.layout.view_fill_the_blanks_item, null);
      addView(itemView);
    }
  }
}
