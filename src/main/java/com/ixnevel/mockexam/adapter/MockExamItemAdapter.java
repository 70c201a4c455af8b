/*
 * Binds MockExamAddressEntity items to item_mock_exam_item. convert reads each item's type, but
 * the switch has only a default branch, so no view is changed.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;

import com.example.ui.adapter.BaseAdapter;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.address.MockExamAddressEntity;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MockExamItemAdapter extends BaseAdapter<MockExamAddressEntity> {
    public MockExamItemAdapter(Context context, List<MockExamAddressEntity> mDatas) {
        super(context, R.layout.item_mock_exam_item, mDatas);
    }

    @Override
    protected void convert(BaseViewHolder holder, MockExamAddressEntity o) {
        switch (o.getItemType()) {
            default:
                break;
        }
    }
}
