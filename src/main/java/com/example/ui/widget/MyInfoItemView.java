/*
 * A settings-style row with an icon, a title, an optional subtitle, an optional right arrow and an
 * image loaded by URL, configured from MyInfoItemView XML attributes. init reads the attributes
 * into fields and inflates view_my_info_item. onFinishInflate then looks up the child views and
 * applies those fields, so the setters below work only after inflation has finished. Only the
 * constructors taking an AttributeSet call init.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.R;
import com.example.ui.utils.SimpleDraweeViewUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class MyInfoItemView extends LinearLayout {
    /**
     * 标题文本
     */
    private String mTitle;
    /**
     * 图标资源
     */
    private int mIconRes;
    /**
     * 是否展示子标题
     */
    private boolean mIsShowSubTitle;
    /**
     * 子标题文本
     */
    private String mSubTitle;
    /**
     * 是否展示右侧图标
     */
    private boolean mIsShowEnter;
    /**
     * 图标
     */
    private ImageView mIconView;
    /**
     * 标题
     */
    private TextView mTitleView;
    /**
     * 子标题
     */
    private TextView mSubTitleView;
    /**
     * 右侧图标
     */
    private ImageView mEnterView;

    private SimpleDraweeView mItemDraweeView;

    public MyInfoItemView(Context context) {
        super(context);
    }

    public MyInfoItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public MyInfoItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context,attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        //获取自定义属性
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyInfoItemView);
        // An icon attribute left unset yields 0, which onFinishInflate later treats as no icon.
        mIconRes = typedArray.getResourceId(R.styleable.MyInfoItemView_my_info_item_icon, 0);
        mTitle = typedArray.getString(R.styleable.MyInfoItemView_my_info_item_title);
        mSubTitle = typedArray.getString(R.styleable.MyInfoItemView_my_info_item_subtitle_name);
        // Defaults to false, so the subtitle is hidden unless the attribute sets it true.
        mIsShowSubTitle = typedArray.getBoolean(R.styleable.MyInfoItemView_my_info_item_is_show_subtitle, false);
        // The arrow is shown unless the attribute explicitly sets false.
        mIsShowEnter = typedArray.getBoolean(R.styleable.MyInfoItemView_my_info_item_is_show_enter, true);

        //填充布局
        LayoutInflater.from(context).inflate(R.layout.view_my_info_item, this);

        //回收资源
        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Replaces any background set in XML with the color_ffffff resource on every inflation.
        setBackgroundResource(R.color.color_ffffff);
        //初始化数据
        mIconView = findViewById(R.id.item_icon);
        mTitleView = findViewById(R.id.item_title);
        mSubTitleView = findViewById(R.id.item_subtitle);
        mEnterView = findViewById(R.id.item_icon_enter);
        mItemDraweeView = findViewById(R.id.item_drawee_view);

        //设置数据
        mIconView.setImageResource(mIconRes);
        mTitleView.setText(mTitle);
        mSubTitleView.setText(mSubTitle);
        // A missing icon and a hidden subtitle take no space, but a hidden arrow is INVISIBLE and
        // keeps its space in the layout.
        mIconView.setVisibility(mIconRes != 0 ? VISIBLE : GONE);
        mSubTitleView.setVisibility(mIsShowSubTitle ? VISIBLE : GONE);
        mEnterView.setVisibility(mIsShowEnter ? VISIBLE : INVISIBLE);
    }

    /**
     * 设置子标题
     *
     * @param subTitle
     */
    public void setSubTitleView(String subTitle) {
        // Null and empty strings both hide the subtitle and leave its old text; any other value
        // replaces the text and shows it, regardless of the XML flag.
        if (TextUtils.isEmpty(subTitle)) {
            mSubTitleView.setVisibility(GONE);
        } else {
            mSubTitleView.setText(subTitle);
            mSubTitleView.setVisibility(VISIBLE);
        }
    }
    public void setDraweeView(String url, Drawable defaultDrawable) {
        // Skipped when the layout has no item_drawee_view. An empty or null url hides the view,
        // yet showPic still runs and sets defaultDrawable as its background.
        if (mItemDraweeView != null) {
            mItemDraweeView.setVisibility(TextUtils.isEmpty(url)?GONE:VISIBLE);
            SimpleDraweeViewUtil.getinstance().showPic(mItemDraweeView,url,defaultDrawable);
        }
    }

    public SimpleDraweeView getSimpleDraweeView() {
        return mItemDraweeView;
    }
}
