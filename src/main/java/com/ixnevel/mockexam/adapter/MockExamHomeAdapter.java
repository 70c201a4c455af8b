/*
 * Binds the exam list items. A completed value of "1" picks the stopped look: the state
 * background, the icon, the icon background and the completed badge. The VIP badge depends on the
 * item's isVip and free flags and on the user's VIP status from UserInfoConfigs.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.ui.adapter.BaseAdapter;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.MockExamItemEntity;
import com.galnerex.library.adapter.base.BaseViewHolder;
import com.galnerex.mrouter.core.UserInfoConfigs;

import java.util.List;

public class MockExamHomeAdapter extends BaseAdapter<MockExamItemEntity> {

    public MockExamHomeAdapter(Context context, List<MockExamItemEntity> mDatas) {
        super(context, R.layout.item_mock_exam_home, mDatas);
    }

    @Override
    protected void convert(BaseViewHolder holder, MockExamItemEntity itemEntity) {
        // Only the exact string "1" counts; null or any other value gives the other style.
        boolean isStopped = "1".equals(itemEntity.completed);
        View item_state = holder.getView(R.id.item_state);
        item_state.setBackgroundResource(isStopped ? R.drawable.bg_mock_exam_list_no_completed : R.drawable.bg_mock_exam_list_completed);

        ImageView item_icon = (ImageView) holder.getView(R.id.item_icon);
        item_icon.setImageResource(isStopped ? R.drawable.ic_item_mock : R.drawable.ic_item_mock_un);
        item_icon.setBackgroundResource(isStopped ? R.drawable.bg_mock_item_yellow : R.drawable.bg_mock_item_green);

        holder.setText(R.id.title, itemEntity.aname);
        holder.setText(R.id.tag, itemEntity.tag);

        holder.setVisible(R.id.completed_state, isStopped);
        ImageView VipView = (ImageView) holder.getView(R.id.title_vip);
        // The badge is visible only when isVip is 0, the user's getIsVip is not 1, and free is not
        // 1. For example, isVip 0, a non-VIP user and free 0 show it, while free 1 hides it.
        // INVISIBLE keeps the badge's space in the layout.
        if (itemEntity.isVip == 0) {
            boolean isVip = UserInfoConfigs.getInstance().getIsVip() == 1 ? true : false;
            if (isVip) {
                VipView.setVisibility(View.INVISIBLE);
            } else {
                if (itemEntity.free == 1) {
                    VipView.setVisibility(View.INVISIBLE);
                } else {
                    VipView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            VipView.setVisibility(View.INVISIBLE);
        }

    }
}
