/*
 * Renders each AreaEntity as a row that holds its name and a FlowLayout of fixed-width city
 * buttons, three to a line, and keeps a single selection across all rows. Two maps keyed by city
 * id carry state between convert calls: the selected entities and the button views last bound for
 * them. A click clears every recorded selection and marks the clicked city. It then refreshes the
 * affected buttons, calls notifyDataSetChanged and reports the city to the listener.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.utils.DeviceUtil;
import com.example.ui.utils.DisplayUtil;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.address.AreaEntity;
import com.ixnevel.mockexam.entity.address.MockExamAreaEntity;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class MockExamAddressAdapter extends BaseAdapter<AreaEntity> {
    private static final int mLineNums = 3;               // 每行个数
    private static final int mItemPadding = 12;           // 间隔
    private static final int mItemPaddingBottom = 8;      // 纵向间隔
    private int mDisplayWidth = 0;
    private int mItemWidth;
    private AreaItemOnClickListener mAreaItemOnClickListener;

    /**
     * Entries are added in convert for cities whose isSelect is already true, added on click, and
     * cleared by the next click.
     */
    private Map<String, MockExamAreaEntity> mMockExamAreaEntities = new HashMap<>();
    /**
     * Uses the same ids as the entity map, but it can lack an entry for an id that
     * updateMockExamArea recorded.
     */
    private Map<String, View> mMockExamAreaViews = new HashMap<>();

    public MockExamAddressAdapter(Context context, List<AreaEntity> mDatas) {
        super(context, R.layout.item_mock_records_address, mDatas);
        mDisplayWidth = DeviceUtil.getDisplayWidth(mBaseContext);
        // The width is the display width minus the padding from dip2px, divided by three with
        // integer truncation; for example, 1080 and 36 give 348.
        mItemWidth = (mDisplayWidth - DisplayUtil.dip2px(mBaseContext, mItemPadding)) / mLineNums;
    }

    @Override
    protected void convert(final BaseViewHolder holder, AreaEntity itemEntity) {
        int padding = DisplayUtil.dip2px(mBaseContext, mItemPadding);

        TextView aName = (TextView) holder.getView(R.id.a_name);
        aName.setText(itemEntity.name);

        FlowLayout autoLL = (FlowLayout) holder.getView(R.id.address_item);

        ViewGroup.MarginLayoutParams autoLP = (ViewGroup.MarginLayoutParams) autoLL.getLayoutParams();
        // This left padding pairs with each child's right padding, so the buttons sit evenly
        // inside the row.
        autoLL.setPadding(padding, 0, 0, 0);
        autoLL.setLayoutParams(autoLP);
        // Holders are recycled, so without this the buttons from a previously bound row would pile
        // up.
        autoLL.removeAllViews();

        for (int i = 0; i < itemEntity.citys.size(); i++) {
            // The view is inflated with no parent, so its layout params are set explicitly on the
            // next lines.
            final View childItemView = LayoutInflater.from(mBaseContext).inflate(R.layout.item_address_child, null);
            ViewGroup.MarginLayoutParams childItemLP = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            childItemLP.width = mItemWidth;
            childItemLP.height = DisplayUtil.dip2px(mBaseContext, 44);
            childItemView.setLayoutParams(childItemLP);
            childItemView.setPadding(0, 0, padding, DisplayUtil.dip2px(mBaseContext, mItemPaddingBottom));
            autoLL.addView(childItemView);

            final MockExamAreaEntity examAreaEntity = itemEntity.citys.get(i);

            // Recording the cities that are already selected during binding lets a later click
            // find and clear them. Binding again replaces the stored view for that id.
            if (examAreaEntity.isSelect) {
                mMockExamAreaEntities.put(examAreaEntity.id, examAreaEntity);
                mMockExamAreaViews.put(examAreaEntity.id, childItemView);
            }

            updateItemChildView(childItemView, examAreaEntity);

            childItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Iterator<String> iterator = mMockExamAreaEntities.keySet().iterator();
                    // 将之前的选中的取消选中
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        System.out.println("key= " + key + " and value= " + mMockExamAreaEntities.get(key));
                        // Removing through the iterator keeps the iteration valid when more than
                        // one entry is recorded.
                        MockExamAreaEntity entity = mMockExamAreaEntities.get(key);
                        iterator.remove();
                        entity.isSelect = false;
                        // The view is null for entities recorded through updateMockExamArea; for
                        // those, only the flag is cleared.
                        View view = mMockExamAreaViews.remove(key);
                        if (view != null) {
                            updateItemChildView(view, entity);
                        }
                    }
                    // After the loop the clicked city becomes the only entry in both maps, even if
                    // it was selected before.
                    examAreaEntity.isSelect = true;
                    mMockExamAreaEntities.put(examAreaEntity.id, examAreaEntity);
                    mMockExamAreaViews.put(examAreaEntity.id, childItemView);

                    updateItemChildView(childItemView, examAreaEntity);
                    // Rebinding every row brings the other rows in line with the cleared flags,
                    // and convert records the views again.
                    notifyDataSetChanged();

                    if (mAreaItemOnClickListener != null) {
                        mAreaItemOnClickListener.onAreaItemOnClick(examAreaEntity);
                    }
                }
            });
        }
    }

    /**
     * Styles a button by its isSelect flag. A selected button uses the cityBtnText color and shows
     * title_background; an unselected one hides that image with GONE. The name is set in both
     * cases.
     */
    private void updateItemChildView(View childView, MockExamAreaEntity examAreaEntity) {
        TextView title = (TextView) childView.findViewById(R.id.title);
        ImageView title_background = (ImageView) childView.findViewById(R.id.title_background);

        if (examAreaEntity.isSelect) {
            title.setTextColor(ContextCompat.getColor(mBaseContext, R.color.cityBtnText));
            title.setBackgroundResource(R.drawable.btn_city_select_un);
            title_background.setVisibility(View.VISIBLE);
        } else {
            title.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_000000_60));
            title.setBackgroundResource(R.drawable.btn_city_select);
            title_background.setVisibility(View.GONE);
        }
        title.setText(examAreaEntity.name);
    }


    /**
     * This records the entity alone, with no view, so a later click skips the view update for
     * that id.
     */
    public void updateMockExamArea(MockExamAreaEntity entity) {
        // Earlier entries are kept, so two selections can be recorded until the next click clears
        // them all.
        mMockExamAreaEntities.put(entity.id, entity);
    }

    public void setAreaItemOnClickListener(AreaItemOnClickListener listener) {
        mAreaItemOnClickListener = listener;
    }

    /**
     * Called after the selection state has been updated, with the city that was clicked.
     */
    public interface AreaItemOnClickListener {
        void onAreaItemOnClick(MockExamAreaEntity mockExamArea);
    }

}
