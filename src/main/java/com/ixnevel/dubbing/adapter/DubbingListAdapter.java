/*
 * Binds each subtitle segment of a dubbing clip into a list row. A row shows its index, an
 * optional overall score badge, the English text (coloured per word once evaluated) and the
 * Chinese text, plus a bottom panel of three RecordProgress buttons: original audio,
 * follow-reading and the user's own dub. Only the row at mLastPostion shows that panel; a tap on a
 * row goes through updateItem, which moves mLastPostion, asks the previously open row to rebind
 * and notifies OnDubbingItemClickListener. Button taps go to OnRecordProgressClickListener, and
 * progress start, stop and success events from each button reach OnPlayClickCallback through
 * PrivateRecordProgressCallback. Any listener left null simply drops its events.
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
import com.example.ui.widget.RecordProgress;
import com.example.ui.widget.multiactiontextview.InputObject;
import com.example.ui.widget.multiactiontextview.MultiActionTextView;
import com.ixnevel.corelib.entity.SentenceDetail;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.mod_dub.R;
import com.galnerex.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 片段列表适配器
 *
 */
public class DubbingListAdapter extends BaseAdapter<VideoLetterEntity> {
    /**
     * 播放原文
     */
    public static final int TYPE_PLAY = 1;
    /**
     * 跟读
     */
    public static final int TYPE_RECORD_PLAY = 2;
    /**
     * 我的配音
     */
    public static final int TYPE_MY_PLAY = 3;
    private OnDubbingItemClickListener mOnDubbingItemClickListener;
    private OnPlayClickCallback mOnPlayClickListener;
    private OnRecordProgressClickListener mOnRecordProgressClickListener;
    /**
     * Adapter position of the row whose bottom panel is open, where -1 means none. convert
     * compares every row against it, so changing it without rebinding the affected rows leaves
     * stale panels on screen.
     */
    public int mLastPostion = -1;
    /**
     * Becomes true after the first binding, so mItemRecordProgress is captured once, from
     * whichever row convert binds first, and never replaced by later bindings.
     */
    public boolean mInitRecordProgress = false;
    /**
     * When false, updateItem returns at once, so taps on a row or its English text cannot move the
     * open panel.
     */
    public boolean mIsItemClick = true;

    public DubbingListAdapter(Context context, List<VideoLetterEntity> data) {
        super(context, R.layout.item_dubbing_list, data);
    }

    /**
     * Play button of the first row bound, handed out by getRecordProgress.
     */
    public RecordProgress mItemRecordProgress;

    @Override
    protected void convert(BaseViewHolder viewHolder, final VideoLetterEntity itemEntity) {
        // Shows a 1-based counter; for example, position 2 in a 10-item list reads "3/10".
        viewHolder.setText(R.id.index, viewHolder.getAdapterPosition() + 1 + "/" + getData().size());
        final ViewGroup bottomPlay = viewHolder.getView(R.id.bottom_play);
        // Rows are recycled, so visibility is set explicitly in both branches rather than left
        // from an earlier binding.
        if ((mLastPostion != -1) && (mLastPostion == viewHolder.getAdapterPosition())) {
            bottomPlay.setVisibility(View.VISIBLE);
        } else {
            bottomPlay.setVisibility(View.GONE);
        }
        TextView overallView = viewHolder.getView(R.id.overall);
        if (!itemEntity.isEvaluation) {
            overallView.setVisibility(View.GONE);
        } else {
            overallView.setVisibility(View.VISIBLE);
            // An empty score is written back into the entity as "0", so it parses on this and
            // every later binding and shows as a red 0.
            if (TextUtils.isEmpty(itemEntity.overall)) {
                itemEntity.overall = "0";
            }
            final double overall = Double.parseDouble(itemEntity.overall);
            int overallBackRes;
            // Badge bands: 85 and up green, 60 to below 85 blue, else red. The text is truncated
            // by the int cast, so 84.9 gives a blue "84".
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
        final RecordProgress btnPlay = viewHolder.getView(R.id.btn_play);
        final RecordProgress btnRecordPlay = viewHolder.getView(R.id.btn_record_play);
        final RecordProgress btnMyPlay = viewHolder.getView(R.id.btn_my_play);
        // All three buttons get the same span length; for example, beginTime 1200 and endTime 3700
        // give 2500.
        long continued = itemEntity.endTime - itemEntity.beginTime;
        btnPlay.setContinuedTime(continued);
        btnRecordPlay.setContinuedTime(continued);
        btnMyPlay.setContinuedTime(continued);
        // Each button's enabled state comes from its own entity flag, so the host turns a button
        // on by changing the entity and rebinding the row.
        btnPlay.setEnabled(itemEntity.isPlayClick);
        btnRecordPlay.setEnabled(itemEntity.isRecordPlayClick);
        btnMyPlay.setEnabled(itemEntity.isMyPlay);
        TextView engText = viewHolder.getView(R.id.eng_text);
        // Without word-level results the plain English text is shown; otherwise showResultTextView
        // colours each word by its score.
        if (itemEntity.sentenceDetails == null || itemEntity.sentenceDetails.size() == 0) {
            engText.setText(itemEntity.engText);
        } else {
            showResultTextView(engText, itemEntity.sentenceDetails);
        }
        viewHolder.setText(R.id.ch_text, itemEntity.chText);
        // These callbacks capture the position at bind time, whereas the click lambdas below read
        // getAdapterPosition only when tapped.
        btnPlay.setRecordProgressCallback(new PrivateRecordProgressCallback(TYPE_PLAY, btnPlay, itemEntity, viewHolder.getAdapterPosition()));
        btnRecordPlay.setRecordProgressCallback(new PrivateRecordProgressCallback(TYPE_RECORD_PLAY, btnRecordPlay, itemEntity, viewHolder.getAdapterPosition()));
        btnMyPlay.setRecordProgressCallback(new PrivateRecordProgressCallback(TYPE_MY_PLAY, btnMyPlay, itemEntity, viewHolder.getAdapterPosition()));
        // Each tap reports which of the three buttons fired, using the TYPE_ constants.
        btnPlay.setRecordProgressListener(v -> {
            if (mOnRecordProgressClickListener != null) {
                //控件的事件设置
                mOnRecordProgressClickListener.onRecordProgressClick(TYPE_PLAY, btnPlay, itemEntity, viewHolder.getAdapterPosition());
            }
        });
        btnRecordPlay.setRecordProgressListener(v -> {
            if (mOnRecordProgressClickListener != null) {
                mOnRecordProgressClickListener.onRecordProgressClick(TYPE_RECORD_PLAY, btnRecordPlay, itemEntity, viewHolder.getAdapterPosition());
            }
        });
        btnMyPlay.setRecordProgressListener(v -> {
            if (mOnRecordProgressClickListener != null) {
                mOnRecordProgressClickListener.onRecordProgressClick(TYPE_MY_PLAY, btnMyPlay, itemEntity, viewHolder.getAdapterPosition());
            }
        });
        ViewGroup baseLayout = viewHolder.getView(R.id.base_layout);
        // Both the row body and the English text route taps to updateItem with this row's current
        // position, panel and play button.
        baseLayout.setOnClickListener(v -> updateItem(viewHolder.getAdapterPosition(), bottomPlay, btnPlay, v,itemEntity));
        engText.setOnClickListener(v -> updateItem(viewHolder.getAdapterPosition(), bottomPlay, btnPlay, v,itemEntity));
        if (!mInitRecordProgress) {
            mItemRecordProgress = btnPlay;
            mInitRecordProgress = true;
        }
    }

    /**
     * 更新Item
     *
     * @param postion
     * @param bottomPlay
     * @param btnPlay
     * @param v
     */
    public void updateItem(int postion, final ViewGroup bottomPlay, final RecordProgress btnPlay, View v, final VideoLetterEntity itemEntity) {
        // A tap on the row that is already open changes nothing and fires no callback.
        if (!mIsItemClick) {
            return;
        }
        if (mLastPostion != postion) {
            // The new row's panel is shown immediately. The previous row is notified before
            // mLastPostion moves, so when it is rebound, convert sees the new value and hides its
            // panel.
            bottomPlay.setVisibility(View.VISIBLE);
            notifyItemChanged(mLastPostion, 0);
            mLastPostion = postion;//上一次点击的位置更新
            if (mOnDubbingItemClickListener != null) {
                mOnDubbingItemClickListener.onDubbingItemClick(btnPlay, v, itemEntity, postion);
            }
        }
    }

    /**
     * 设置上一次点击的位置
     *
     * @param postion
     */
    public void setLastPostion(int postion) {
        // Only stores the value. Callers must rebind the affected rows themselves for panel
        // visibility to follow.
        mLastPostion = postion;
    }

    /**
     * 获取当前的播放控件
     *
     * @return
     */
    public RecordProgress getRecordProgress() {
        return mItemRecordProgress;
    }

    /**
     * 设置是否可以点击
     *
     * @param isItemClick
     */
    public void setIsItemClick(boolean isItemClick) {
        this.mIsItemClick = isItemClick;
    }

    /**
     * 显示跟读评测结果
     *
     * @param tv
     */
    private void showResultTextView(TextView tv, ArrayList<SentenceDetail> list) {
        // Builds one spannable text made of each SentenceDetail's word plus a space. strText grows
        // in step with the builder, so startSpan and endSpan are that word's offsets inside it.
        if (list == null || list.size() == 0) {
            return;
        }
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
            // Word bands: 85 and up green, 65 to below 85 blue, else red. For example, "I" (90)
            // and "am" (70) give "I " at 0–2 in green and "am " at 2–5 in blue.
            if (s_sore >= 85) {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_green_bg));
            } else if (s_sore >= 65) {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_blue_bg));
            } else {
                nameClick.setTextColor(ContextCompat.getColor(mBaseContext, R.color.color_red_bg));
            }
            // The text view is reapplied after every word, so when the loop ends it holds the
            // whole sentence with all colours set.
            MultiActionTextView.addActionOnTextViewWithoutLink(nameClick);
            MultiActionTextView.setSpannableText(tv, stringBuilder, 0xFFFF0000);
        }
    }

    /**
     * 录播进度播放的回调函数
     */
    private class PrivateRecordProgressCallback implements RecordProgress.RecordProgressCallback {
        /**
         * The button type, button view, entity and adapter position are fixed when the row is
         * bound; the next binding installs a fresh callback with new values.
         */
        private int mType;
        private View mView;
        private VideoLetterEntity mEntity;
        private int mPostion;


        public PrivateRecordProgressCallback(int type, View view, VideoLetterEntity entity,int postion) {
            mType = type;
            mView = view;
            mEntity = entity;
            mPostion = postion;
        }

        @Override
        public void recordProgressStart() {
            // Start and stop both report progress state 1, and success reports 3, alongside the
            // button's TYPE_ constant.
            updatePlayClick(1);
        }

        @Override
        public void recordProgressStop() {
            updatePlayClick(1);
        }

        @Override
        public void recordProgressSuccess() {
            updatePlayClick(3);
        }

        /**
         *更新录播控件的点击事件
         */
        private void updatePlayClick(int type) {
            // Forwards the button type together with the progress state; with no callback
            // registered the event is dropped.
            if (mOnPlayClickListener != null) {
                mOnPlayClickListener.onPlayCallback(mType, type, mView, mEntity,mPostion);
            }
        }
    }

    /**
     * 播放事件回调
     */
    public interface OnPlayClickCallback {
        /**
         * 播放回调
         *
         * @param PlayType      TYPE_PLAY / TYPE_RECORD_PLAY / TYPE_MY_PLAY
         * @param progressState 进度状态
         */
        void onPlayCallback(int PlayType, int progressState, View view, VideoLetterEntity entity, int postion);
    }

    /**
     * 字幕被点击
     */
    public interface OnDubbingItemClickListener {
        /**
         * 字幕被点击
         */
        void onDubbingItemClick(RecordProgress btnPlay, View v, VideoLetterEntity entity, final int postion);
    }

    /**
     * 录音进度条被点击
     */
    public interface OnRecordProgressClickListener {
        /**
         * 播放控件被点击
         */
        void onRecordProgressClick(int recordProgressType, View view, VideoLetterEntity entity, final int postion);
    }


    public void setOnPlayClickCallback(OnPlayClickCallback listener) {
        mOnPlayClickListener = listener;
    }

    /**
     * 设置字幕被点击的回调事件
     *
     * @param listener
     */
    public void setOnDubbingItemClickListener(OnDubbingItemClickListener listener) {
        mOnDubbingItemClickListener = listener;
    }

    /**
     * 设置录音进度条被点击的回调事件
     *
     * @param listener
     */
    public void setOnRecordProgressClickListener(OnRecordProgressClickListener listener) {
        mOnRecordProgressClickListener = listener;
    }
}
