/*
 * Emoticon picker panel that is built after inflation. It creates one seven-column GridView page
 * for each list from ImagesResource.getPagedEmojiLists, adds one indicator dot per page, and
 * attaches the pages to a ViewPager. Tapping a grid item either deletes backwards from the cursor
 * in the child EmotionEditText or inserts an image tag there. The shared field current connects
 * the page listener to the click handler. The inflated layout must contain the children
 * viewPagerContains, indicatorLayout and content.
 */
package com.selmelia.jalvilio.android.inputbox;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.MyViewPagerAdapter;
import com.selmelia.jalvilio.android.adapter.WeixinImageAdapter;
import com.selmelia.jalvilio.android.resourse.ImagesResource;
import com.selmelia.jalvilio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InputFaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {
    private Context context;

    /**
     * Index of the visible page. Every grid shares one click listener whose position is relative
     * to its own page, so onItemClick uses this index to pick the right adapter.
     */
    private int current = 0;

    private LinearLayout indicatorLayout;
    private ViewPager viewPager;

    private ArrayList<ImageView> pointViews;
    private ArrayList<View> pageViews;

    /**
     * Kept in step with pageViews: the adapter at index i backs the grid at index i.
     */
    private List<WeixinImageAdapter> faceAdapters;

    private List<Integer[]> pagedEmojiLists;
    /**
     * Maps a drawable resource id to a name string; onItemClick strips "bq" from the name to get
     * the emoticon number.
     */
    Map<Integer, String> map;
    private EmotionEditText content;

    public InputFaceRelativeLayout(Context context) {
        super(context);
        this.context = context;
    }

    public InputFaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public InputFaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The data is loaded here because the children that onCreate looks up by id exist only
        // after inflation has finished.
        this.pagedEmojiLists = ImagesResource.getPagedEmojiLists();
        this.map = ImagesResource.getResNoMap();

        onCreate();
    }

    /**
     * The order matters: views are found first, the pages are built, the dots need the page count
     * from pageViews, and the pager adapter is set last.
     */
    private void onCreate() {
        Init_View();
        Init_viewPager();
        Init_Point();
        Init_Data();
    }

    private void Init_View() {
        viewPager = (ViewPager) findViewById(R.id.viewPagerContains);
        indicatorLayout = (LinearLayout) findViewById(R.id.indicatorLayout);

        content = (EmotionEditText) findViewById(R.id.content);
    }

    private void Init_viewPager() {
        Resources r = getResources();
        pageViews = new ArrayList<View>();
        faceAdapters = new ArrayList<WeixinImageAdapter>();
        for (int i = 0; i < pagedEmojiLists.size(); ++i) {
            GridView view = new GridView(context);
            WeixinImageAdapter adapter = new WeixinImageAdapter(context, pagedEmojiLists.get(i));
            view.setAdapter(adapter);
            faceAdapters.add(adapter);
            view.setOnItemClickListener(this);
            // Seven columns per page; the number of rows depends on the size of each paged list.
            view.setNumColumns(7);
            view.setBackgroundColor(Color.TRANSPARENT);
            view.setHorizontalSpacing(1);
            int hvs = (int) r.getDimension(R.dimen.vertical_spacing);
            view.setVerticalSpacing(hvs);
            view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            view.setCacheColorHint(0);
            int lvs = (int) r.getDimension(R.dimen.padding_left);
            int tvs = (int) r.getDimension(R.dimen.padding_top);
            int rvs = (int) r.getDimension(R.dimen.padding_right);
            int bvs = (int) r.getDimension(R.dimen.padding_bottom);
            view.setPadding(lvs, tvs, rvs, bvs);
            view.setSelector(new ColorDrawable(Color.TRANSPARENT));
            view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            view.setGravity(Gravity.CENTER);
            pageViews.add(view);
        }
    }

    private void Init_Point() {
        pointViews = new ArrayList<ImageView>();
        for (int i = 0; i < pageViews.size(); i++) {
            ImageView imageView = new ImageView(context);
            imageView.setBackgroundResource(R.drawable.banner_dian_focus);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // These margins and sizes are raw pixels, not dp.
            layoutParams.leftMargin = 10; // 圆点距离左边的距离
            layoutParams.rightMargin = 10; // 圆点距离右边的距离
            layoutParams.width = 8; // 圆点宽度
            layoutParams.height = 8; // 圆点高度

            indicatorLayout.addView(imageView, layoutParams);

            // The first dot gets banner_dian_blur, the drawable that draw_Point uses for the
            // selected page, because the pager starts on page 0.
            if (i == 0) {
                imageView.setBackgroundResource(R.drawable.banner_dian_blur);
            }

            pointViews.add(imageView);
        }
    }

    private void Init_Data() {
        viewPager.setAdapter(new MyViewPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        // Reset so the click handler matches the page the pager starts on.
        current = 0;

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                draw_Point(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Gives the dot at index the selected drawable and every other dot the unselected one. For
     * example, with index 2 of 4 pages, dot 2 gets blur and dots 0, 1 and 3 get focus.
     */
    public void draw_Point(int index) {
        for (int i = 0; i < pointViews.size(); i++) {
            if (index == i) {
                pointViews.get(i).setBackgroundResource(R.drawable.banner_dian_blur);
            } else {
                pointViews.get(i).setBackgroundResource(R.drawable.banner_dian_focus);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is looked up in the adapter of the current page; the resource id is
        // compared below with del_face to choose between deleting and inserting.
        int resourceId = (Integer) faceAdapters.get(current).getItem(position);
        int index = content.getSelectionStart(); //获取光标所在位置
        if (resourceId == R.drawable.del_face) {
            String contentText = content.getText().toString().substring(0, index);
            if (index > 0) {
                // When the character before the cursor is ">", everything from the last "<" before
                // the cursor is deleted as one tag. For example, "a<x>" with the cursor at 4 has
                // "<" at 1, so delete(1, 4) leaves "a". Because the check needs index-1 > 0, a ">"
                // at position 0 is not treated as the end of a tag.
                if (index - 1 > 0 && index - 1 < contentText.length()) {
                    String chars = contentText.substring(index - 1);
                    if (">".equals(chars)) {
                        int start = contentText.lastIndexOf("<");
                        if (start >= 0) {
                            content.getText().delete(start, index);
                            return;
                        }
                    }
                }

                // Otherwise only the single character before the cursor is removed; with the
                // cursor at 0 nothing happens.
                content.getText().delete(index - 1, index); //删除光标前一个字符
            }
        } else {
            // The resource's name has "bq" removed and is left-padded with "0" to two characters
            // before StringUtil.getImgTag builds the tag. For example, "bq5" becomes "5" and then
            // "05".
            String no = map.get(resourceId);
            no = no.replace("bq", "");
            no = StringUtil.addStringLeft(no, "0", 2);
            String str = StringUtil.getImgTag(no);

            content.getText().insert(index, str);
            // Re-setting the text runs EmotionEditText.setText so the new tag is shown as an
            // image. This resets the cursor, so it is then placed just after the inserted tag: for
            // a cursor at 3 and a tag of length L, the cursor ends at 3+L.
            content.setText(content.getEditableText().toString());// 重新设置文本以刷新表情显示
            content.setSelection(index + str.length()); //设置光标的位置
        }
    }
}
