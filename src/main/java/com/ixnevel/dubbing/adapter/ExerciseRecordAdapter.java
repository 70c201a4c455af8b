/*
 * Binds practice records, one subtitle entity each, into the dubbing row layout with the play
 * panel hidden and a score badge always shown. When the entity carries stored evaluation JSON,
 * convert first parses it into sentenceDetailList through resultCovertToList, then
 * showResultTextView colours each English word by its score. Without JSON, the plain English text
 * is shown. The parse runs on every binding of such a row and replaces the entity's list whenever
 * it succeeds.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.adapter.BaseAdapter;
import com.example.ui.widget.multiactiontextview.InputObject;
import com.example.ui.widget.multiactiontextview.MultiActionTextView;
import com.ixnevel.corelib.entity.SentenceDetail;
import com.ixnevel.corelib.entity.dub.DubbingSubtitleListEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.mod_dub.R;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习记录列表适配器
 *
 */
public class ExerciseRecordAdapter extends BaseAdapter<DubbingSubtitleListEntity> {
    private static final String TAG ="ExerciseRecordAdapter" ;

    public ExerciseRecordAdapter(Context context, List<DubbingSubtitleListEntity> data) {
        super(context, R.layout.item_dubbing_list, data);
    }

    @Override
    protected void convert(BaseViewHolder viewHolder, final DubbingSubtitleListEntity itemEntity) {
        final ViewGroup bottomPlay = viewHolder.getView(R.id.bottom_play);
        bottomPlay.setVisibility(View.GONE);
        viewHolder.setText(R.id.index, viewHolder.getAdapterPosition() + 1 + "/" + getData().size());
        final TextView overallView = viewHolder.getView(R.id.overall);
        final double overall ;
        // An empty score is replaced by "0" in the entity itself, giving a red badge that reads 0.
        if (TextUtils.isEmpty(itemEntity.score)) {
            itemEntity.score = "0";
        }
        overall = Double.parseDouble(itemEntity.score);
        int overallBackRes;
        // Badge bands: 85 and up green, 60 to below 85 blue, else red; 91.5 shows a green "91".
        if (overall >= 85) {
            overallBackRes = R.drawable.circle_green_bg;
        } else if (overall >= 60) {
            overallBackRes = R.drawable.circle_blue_bg;
        } else {
            overallBackRes = R.drawable.circle_red_bg;
        }
        overallView.setBackgroundResource(overallBackRes);
        overallView.setVisibility(View.VISIBLE);
        overallView.setText(String.valueOf((int) overall));
        TextView engText = viewHolder.getView(R.id.eng_text);
        if (itemEntity.testResult == null) {
            engText.setText(itemEntity.engText);
        } else {
            // Parsing must come first, because showResultTextView reads the list that
            // resultCovertToList fills in.
            resultCovertToList(itemEntity);
            showResultTextView(engText, (ArrayList<SentenceDetail>) itemEntity.sentenceDetailList);
        }
        viewHolder.setText(R.id.ch_text, itemEntity.chText);
    }

    private void resultCovertToList(DubbingSubtitleListEntity itemEntity) {
        try {
            ArrayList<SentenceDetail> sentenceDetailList=new ArrayList<>();
            // Expects an object whose result.details array holds objects with a char string and a
            // numeric score. For example, {"result":{"details":[{"char":"hi","score":88}]}} yields
            // one green word "hi ".
            JSONObject jsonObject= new JSONObject(itemEntity.testResult);
            JSONArray arrayCha=jsonObject.getJSONObject("result").getJSONArray("details");
            for (int i = 0; i <arrayCha.length() ; i++) {
                JSONObject array= (JSONObject) arrayCha.get(i);
                SentenceDetail sentenceDetail=new SentenceDetail();
                sentenceDetail.setCharX(array.getString("char"));
                sentenceDetail.setScore(array.getDouble("score"));
                sentenceDetailList.add(i,sentenceDetail);
            }
            // Assigned only after every element parsed. On a JSONException the error is logged and
            // the entity keeps whatever list it had before.
            itemEntity.sentenceDetailList=sentenceDetailList;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.debug(TAG,"error    json  parson  error");
        }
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
        String strText = "";
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        for (int i = 0; i < list.size(); i++) {
            // strText tracks the builder's text, so startSpan and endSpan are the offsets of this
            // word and its trailing space.
            int startSpan = strText.length();
            strText = strText + list.get(i).getCharX() + " ";
            double s_sore = list.get(i).getScore();
            int endSpan = strText.length();
            stringBuilder.append(list.get(i).getCharX() + " ");
            InputObject nameClick = new InputObject();
            nameClick.setStartSpan(startSpan);
            nameClick.setEndSpan(endSpan);
            nameClick.setStringBuilder(stringBuilder);
            // Word bands here match the badge: 85 and up green, 60 to below 85 blue, else red.
            if (s_sore >= 85) {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_green_bg));
            } else if (s_sore >= 60) {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_blue_bg));
            } else {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_red_bg));
            }
            MultiActionTextView.addActionOnTextViewWithoutLink(nameClick);
            // Reapplied after each word; the last pass leaves the full coloured sentence in the
            // view.
            MultiActionTextView.setSpannableText(tv, stringBuilder, 0xFFFF0000);
        }
    }
}
