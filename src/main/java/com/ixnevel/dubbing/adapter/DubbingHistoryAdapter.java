/*
 * Binds a user's dubbing records into list rows with title, submit time and a score badge, and
 * supplies an empty-state view. convert turns the average string into an integer score and picks a
 * badge colour by score band. setEmptyDataView builds the empty view, whose button reports back to
 * the hosting context.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.widget.adapterview.DubbingHistoryEmptyView;
import com.ixnevel.corelib.callback.ExceptionViewCallBack;
import com.ixnevel.corelib.entity.dub.VideoDubrecordEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.mod_dub.R;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 配音历史记录
 *
 */
public class DubbingHistoryAdapter extends BaseAdapter<VideoDubrecordEntity> {
    private static final String TAG = "DubbingHistoryAdapter";

    public DubbingHistoryAdapter(Context context, List<VideoDubrecordEntity> data) {
        super(context, R.layout.item_peiyin_history, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, VideoDubrecordEntity itemEntity) {
        // 标题
        viewHolder.setText(R.id.title, itemEntity.title);
        // 时间
        viewHolder.setText(R.id.create_time, "提交时间：" + itemEntity.created);
        LogUtils.debug(TAG, "itemEntity: " + itemEntity);
        TextView score = (TextView) viewHolder.getView(R.id.score);
        String average = itemEntity.average;
        // An empty or null average is replaced by "0" for the displayed number only; the colour
        // check below still parses the original field.
        if (TextUtils.isEmpty(average)) {
            average = "0";
        }
        // The cast truncates, so an average of "84.9" displays as 84.
        int av = (int) Double.parseDouble(average);
        score.setText(String.valueOf(av));

        try {
            // Bands: 85 and up is green, from 60 up to 85 is blue, and below 60 is red, so "84.9"
            // shows 84 on blue.
            if (Double.parseDouble(itemEntity.average) >= 85) {
                score.setBackgroundResource(R.drawable.circle_green_bg);
            } else if (Double.parseDouble(itemEntity.average) >= 60) {
                score.setBackgroundResource(R.drawable.circle_blue_bg);
            } else {
                score.setBackgroundResource(R.drawable.circle_red_bg);
            }
        } catch (RuntimeException e) {
            // An empty average makes parseDouble throw NumberFormatException and a null one throws
            // NullPointerException; both are RuntimeExceptions, so such records show 0 on the red
            // badge.
            score.setText(0 + "");
            score.setBackgroundResource(R.drawable.circle_red_bg);
        }
    }


    @Override
    public void setEmptyDataView() {
        // Built around the adapter's current empty view, then installed by setEmptyView once icon,
        // title, button text and listener are set.
        DubbingHistoryEmptyView emptyView = new DubbingHistoryEmptyView(mBaseContext,
                getEmptyView());
        emptyView.mIconResId = R.drawable.ic_empty_icon;
        emptyView.mTitle = mBaseContext.getString(R.string.string_empty_title_dubbing);
        emptyView.mEmptyButton = mBaseContext.getString(R.string.string_empty_btn_go_dubbing);
        emptyView.mEmptyButtonClickListener = v -> {
            // The button acts only when the adapter's context implements ExceptionViewCallBack,
            // passing code 2; with any other context the tap does nothing.
            if (mBaseContext instanceof ExceptionViewCallBack) {
                ((ExceptionViewCallBack) mBaseContext).exceptionViewCallBack(v, 2);
            }
        };
        setEmptyView(emptyView);
    }


}
