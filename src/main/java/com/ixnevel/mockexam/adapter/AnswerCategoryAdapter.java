package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.example.ui.adapter.BaseAdapter;
import com.galnerex.library.adapter.base.BaseViewHolder;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.answer.AnswerQuestionsEntity;

import java.util.List;

/**
 * The parts of a paper (question kinds) with their number of questions and scores, on the answer
 * home and the report.
 */
public class AnswerCategoryAdapter extends BaseAdapter<AnswerQuestionsEntity> {

    public AnswerCategoryAdapter(Context context, List<AnswerQuestionsEntity> data) {
        super(context, R.layout.item_report_question, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AnswerQuestionsEntity entity) {
        holder.setText(R.id.title, entity.name);
        holder.setText(R.id.answer_text, "共" + entity.quantity + "题，满分" + entity.totalScore + "分");
        // the report fills the score; the answer home has none yet
        holder.setText(R.id.score, TextUtils.isEmpty(entity.score) ? "" : "得分：" + entity.score);
    }
}
