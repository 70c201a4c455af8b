/*
 * Lists exam records that have not been submitted yet, showing each one's title and its end date
 * with a deadline label. The empty state shows an icon, a title and a button that passes clicks to
 * the host context with code 2. That only happens when the host implements ExceptionViewCallBack;
 * otherwise the click does nothing.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.view.View;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.widget.adapterview.DubbingHistoryEmptyView;
import com.ixnevel.corelib.callback.ExceptionViewCallBack;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.List;

public class MockRecordsUnCompletedAdapter extends BaseAdapter<MockExamRecordsEntity> {
    public MockRecordsUnCompletedAdapter(Context context, List<MockExamRecordsEntity> mDatas) {
        super(context, R.layout.item_records_un_completed, mDatas);
    }

    @Override
    protected void convert(BaseViewHolder holder, MockExamRecordsEntity itemEntity) {
        holder.setText(R.id.title, itemEntity.astring);
        // A null end date is concatenated as the text "null".
        holder.setText(R.id.time, "截止时间：" + itemEntity.exaEnddate);
    }

    @Override
    public void setEmptyDataView() {
        DubbingHistoryEmptyView emptyView = new DubbingHistoryEmptyView(mBaseContext, getEmptyView());
        emptyView.mIconResId = R.drawable.ic_base_empty;
        emptyView.mTitle = mBaseContext.getString(R.string.string_empty_test_paper);
        emptyView.mEmptyButton = mBaseContext.getString(R.string.string_empty_btn_go_test_paper);
        emptyView.mEmptyButtonClickListener = v -> {
            if (mBaseContext instanceof ExceptionViewCallBack) {
                ((ExceptionViewCallBack) mBaseContext).exceptionViewCallBack(v, 2);
            }
        };
        setEmptyView(emptyView);
    }
}
