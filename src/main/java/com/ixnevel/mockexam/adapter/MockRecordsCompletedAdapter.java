/*
 * Shows submitted exam records. A scoreStatus of 0 shows a grading message with an estimate of the
 * minutes left, counting down from ten minutes after the end date, with greyed text and a hidden
 * arrow. Statuses 1 and 2 show the score in a 40dp circle whose color follows its share of the
 * total. Other statuses leave the recycled views as they were last bound. The empty state has a
 * button that calls the host context back with code 2.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.widget.adapterview.DubbingHistoryEmptyView;
import com.ixnevel.corelib.callback.ExceptionViewCallBack;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;
import com.ixnevel.mockexam.utils.DensityUtil;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MockRecordsCompletedAdapter extends BaseAdapter<MockExamRecordsEntity> {
    public MockRecordsCompletedAdapter(Context context, List<MockExamRecordsEntity> mDatas) {
        super(context, R.layout.item_records_completed, mDatas);
    }

    @Override
    protected void convert(BaseViewHolder holder, MockExamRecordsEntity itemEntity) {

        TextView title = (TextView) holder.getView(R.id.title);
        TextView time = (TextView) holder.getView(R.id.time);
        TextView score = (TextView) holder.getView(R.id.score);
        ImageView enter = (ImageView) holder.getView(R.id.enter);

        title.setText(itemEntity.astring);
        time.setText(String.valueOf("提交时间：" + itemEntity.exaEnddate));

        if (itemEntity.scoreStatus == 0) {
            // 还未评分
            ViewGroup.LayoutParams layoutParams = score.getLayoutParams();
            // Wrap content lets the two-line message fit. The other branch sets 40dp, and because
            // views are recycled each branch sets its own width.
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            score.setLayoutParams(layoutParams);

            score.setTextSize(12);
            // A date string that does not fit this pattern throws ParseException, which is caught,
            // so the score text stays as it was last bound.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:s", Locale.CHINA);
            try {
                Date date = simpleDateFormat.parse(itemEntity.exaEnddate);
                // Elapsed minutes, truncated. For example, 3.5 minutes after submission gives d =
                // 3 and an estimate of 7; after 12 minutes the estimate is -2, which is clamped to
                // 0.
                int d = (int) ((System.currentTimeMillis() - date.getTime()) / 1000 / 60);
                int min = 10 - d;
                if (min < 0) {
                    min = 0;
                }
                String temp = "评分中\n预计" + min + "分钟";
                SpannableString builder = new SpannableString(temp);
                AbsoluteSizeSpan redSpan = new AbsoluteSizeSpan(DensityUtil.sp2px(score.getContext(), 15));
                // The span covers the first three characters, the grading label, and enlarges them
                // to 15sp while the rest stays at 12sp.
                builder.setSpan(redSpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                score.setText(builder);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            title.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_000000_20));
            time.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_000000_20));
            // Removing the background clears any score circle left from an earlier binding of this
            // view.
            score.setBackgroundDrawable(null);
            score.setTextColor(ContextCompat.getColor(mBaseContext, R.color.colorPrimary));
            enter.setVisibility(View.INVISIBLE);

        } else if (itemEntity.scoreStatus == 1 || itemEntity.scoreStatus == 2) {
            // 评分完成或-.-
            score.setText(itemEntity.score);
            if (!TextUtils.isEmpty(itemEntity.score)) {
                // The text shrinks as the score string grows: up to four characters is 14, five is
                // 12 and longer is 11. For example, "100.5" gets 12. An empty score keeps the
                // previous size.
                if (itemEntity.score.length() <= 4) {
                    score.setTextSize(14);
                } else if (itemEntity.score.length() <= 5) {
                    score.setTextSize(12);
                } else {
                    score.setTextSize(11);
                }
            }

            ViewGroup.LayoutParams layoutParams = score.getLayoutParams();
            layoutParams.width = DensityUtil.dp2px(score.getContext(), 40);
            score.setLayoutParams(layoutParams);

            // A null, empty or non-numeric score, including "-.-", gets grey, and this check keeps
            // parseDouble below from throwing.
            if ("-.-".equals(itemEntity.score) || !isNumeric(itemEntity.score)) {
                score.setBackgroundResource(R.drawable.circle_grey_bg);
            } else {
                // The score is compared against 85% and then 60% of the total; with a total of
                // 100, a score of 85 is green, 60 is blue and 59.5 is red. Only numeric scores
                // reach here.
                if (Double.parseDouble(itemEntity.score) >= (itemEntity.totalScore * 0.85)) {
                    score.setBackgroundResource(R.drawable.circle_green_bg);             // 不低于85%的分数显示绿色背景
                } else if (Double.parseDouble(itemEntity.score) >= (itemEntity.totalScore * 0.6)) {
                    score.setBackgroundResource(R.drawable.circle_blue_bg);              // 60%-85%的分数显示蓝色背景
                } else {
                    score.setBackgroundResource(R.drawable.circle_red_bg);               // 低于60%的分数显示红色色背景
                }
            }

            title.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_000000_70));
            time.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_000000_40));
            score.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_ffffff));
            enter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true whenever Double.parseDouble accepts the string, so forms such as " 85 ", "1e2"
     * and "NaN" also count as numeric.
     */
    private static boolean isNumeric(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void setEmptyDataView() {
        // The empty view is built around the base adapter's empty view. The button does nothing
        // unless the host context implements ExceptionViewCallBack.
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
