/*
 * Binds evaluated subtitle segments into the same row layout as the dubbing list, but read-only:
 * the bottom play panel is hidden on every binding and no click handlers are installed. Each row
 * shows its 1-based index out of the list size, a score badge when the entity is marked evaluated,
 * the English text coloured per word when word scores exist, and the Chinese text.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.widget.multiactiontextview.InputObject;
import com.example.ui.widget.multiactiontextview.MultiActionTextView;
import com.ixnevel.corelib.entity.SentenceDetail;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.mod_dub.R;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 发音预览列表适配器
 *
 */
public class DubbingPreviewListAdapter extends BaseAdapter<VideoLetterEntity> {

    public DubbingPreviewListAdapter(Context context, List<VideoLetterEntity> data) {
        super(context, R.layout.item_dubbing_list, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final VideoLetterEntity itemEntity) {
        final ViewGroup baseLayout = viewHolder.getView(R.id.bottom_play);
        // Set on each binding so the play panel never appears in this list, even on a recycled
        // row.
        baseLayout.setVisibility(View.GONE);
        viewHolder.setText(R.id.index, viewHolder.getAdapterPosition() + 1 + "/" + getData().size());
        TextView overallView = viewHolder.getView(R.id.overall);
        if (!itemEntity.isEvaluation) {
            overallView.setVisibility(View.GONE);
        } else {
            overallView.setVisibility(View.VISIBLE);
            // Badge bands: 85 and up green, 60 to below 85 blue, else red. The text is truncated,
            // so 72.8 gives a blue "72".
            final double overall = Double.parseDouble(itemEntity.overall);
            int overallBackRes;
            if (overall >= 85) {
                overallBackRes = R.drawable.circle_green_bg;
            } else if (overall >= 60) {
                overallBackRes = R.drawable.circle_blue_bg;
            } else {
                overallBackRes = R.drawable.circle_red_bg;
            }
            overallView.setBackgroundResource(overallBackRes);
            overallView.setText(String.valueOf((int) overall));
        }
        TextView engText = viewHolder.getView(R.id.eng_text);
        if (itemEntity.sentenceDetails == null || itemEntity.sentenceDetails.size() == 0) {
            // With no word results the plain English text is used; otherwise every word is
            // coloured from its score.
            engText.setText(itemEntity.engText);
        } else {
            showResultTextView(engText, itemEntity.sentenceDetails);
        }
        viewHolder.setText(R.id.ch_text, itemEntity.chText);
    }

    /**
     * 显示跟读评测结果
     *
     * @param tv
     */
    private void showResultTextView(TextView tv, ArrayList<SentenceDetail> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // strText mirrors the builder's text so that startSpan and endSpan mark each word plus its
        // trailing space; for example, "hello" then "world" gives spans 0–6 and 6–12.
        String strText = "";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            int startSpan = strText.length();
            strText = strText + list.get(i).getCharX() + " ";
            double s_sore = list.get(i).getScore();
            int endSpan = strText.length();
            stringBuilder.append(list.get(i).getCharX() + " ");
            InputObject nameClick = new InputObject();
            nameClick.setStartSpan(startSpan);
            nameClick.setEndSpan(endSpan);
            nameClick.setStringBuilder(stringBuilder);
            // Word bands: 85 and up green, 65 to below 85 blue, else red, so a score of 64.9 is
            // red.
            if (s_sore >= 85) {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_green_bg));
            } else if (s_sore >= 65) {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_blue_bg));
            } else {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_red_bg));
            }
            MultiActionTextView.addActionOnTextViewWithoutLink(nameClick);
            // Reapplied after each word; the last pass leaves the complete coloured sentence in
            // the view.
            MultiActionTextView.setSpannableText(tv, stringBuilder, 0xFFFF0000);
        }
    }
}
