/*
 * Binds MockExamAreaEntity items to the item_mock_exam_area layout; convert sets nothing, so each
 * row shows only the layout's static content.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;

import com.example.ui.adapter.BaseAdapter;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.address.MockExamAreaEntity;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MockExamAreaAdapter extends BaseAdapter<MockExamAreaEntity> {
    public MockExamAreaAdapter(Context context, List<MockExamAreaEntity> mDatas) {
        super(context, R.layout.item_mock_exam_area, mDatas);
    }

    @Override
    protected void convert(BaseViewHolder holder, MockExamAreaEntity o) {

    }
}
