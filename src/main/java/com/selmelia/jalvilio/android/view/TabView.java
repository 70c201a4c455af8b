/*
 * A tab label with an optional indicator view that switches between a normal look and a selected
 * look. The constructors read the CustomTabView attributes, then inflate the tabview layout, size
 * the indicator and start in the unselected state. setSelect later changes text colour, text size
 * and indicator visibility.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

public class TabView extends RelativeLayout {
	private TextView text;
	private View indicator;
	//内容
	private String content; 
	//普通文字颜色
	private int normalColor; 
	//普通大小
	private float normalSize; 
	//选中文字颜色
	private int selectColor; 
	//选中大小
	private float selectSize;

	//指示器宽度
	private float indicatorWidth;
	//指示器高度
	private float indicatorHeight;
	//距顶部的距离
	private float indicatorMarginTop;
	//是否显示指示器
	private boolean isShowIndicator;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttrs(context, attrs);
		init();
	}

	/**
	 * 动态初始化自定义属性值
	 */
	private void initAttrs(Context context, AttributeSet attrs) {
		// Attributes are read by index, so these positions must match the order of the
		// CustomTabView styleable; note that width is index 6 and height is index 5. Missing
		// values fall back to colours 0xff666666 and 0xff0ec587, text size 14, and an indicator of
		// 25 by 2 dp with a 3 dp top margin, shown by default.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomTabView);
		content = array.getString(0);
		normalColor = array.getColor(1, 0xff666666);
		normalSize = array.getFloat(2, 14);
		selectColor = array.getColor(3, 0xff0ec587);
		selectSize = array.getFloat(4, 14);
		indicatorWidth = array.getFloat(6, 25);
		indicatorHeight = array.getFloat(5, 2);
		indicatorMarginTop = array.getFloat(7, 3);
		isShowIndicator = array.getBoolean(8, true);

		array.recycle();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.tabview, null);
		text = (TextView) view.findViewById(R.id.text);
		indicator = view.findViewById(R.id.indicator);
		text.setText(content);
		// This cast requires the indicator's parent in the layout to be a RelativeLayout. The
		// stored dp values are converted to pixels here.
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) indicator.getLayoutParams();
		layoutParams.width = (int)DisplayUtils.getPxByDp(indicatorWidth);
		layoutParams.height = (int)DisplayUtils.getPxByDp(indicatorHeight);
		layoutParams.setMargins(0, (int)DisplayUtils.getPxByDp(indicatorMarginTop), 0, 0);
		setSelect(false);
		addView(view);
	}

	private void setNormalView() {
		// INVISIBLE, rather than GONE, keeps the indicator's space, so the text does not shift
		// when switching between states.
		indicator.setVisibility(View.INVISIBLE);
		text.setTextColor(normalColor);
		text.setTextSize(normalSize);
	}

	private void setSelectView() {
		if (isShowIndicator) {
			indicator.setVisibility(View.VISIBLE);
		} else {
			indicator.setVisibility(View.INVISIBLE);
		}
		text.setTextColor(selectColor);
		text.setTextSize(selectSize);
	}

	public void setSelect(boolean select) {
		if (select) {
			setSelectView();
		} else {
			setNormalView();
		}
	}
}
