/*
 * Shows the answer card for one homework: a list of per-question scores plus the total score,
 * fetched from the homework overview endpoint with ids passed in the starting intent. initWedget
 * copies the extras into fields, starts the request and wires the buttons. The success callback
 * swaps the arrayList field that QuestionCardAdapter reads, and only then attaches the adapter.
 * Tapping a question number or the answer button opens SeePartActivity with the same ids. The rank
 * button opens ReportRankingActivity only when the homework status says it has been marked.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.HomeworkDetail;
import com.selmelia.jalvilio.android.entity.HomeworkFinished;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.FinishedStatusEnum;
import com.selmelia.jalvilio.android.enums.HomeworkStatusEnum;
import com.selmelia.jalvilio.android.enums.HomeworkTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看所有的答案
 */
public class SeeAllActivity extends BaseActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.childTitle)
    private TextView childTitle;

    @InjectView(R.id.seeAnswer)
    private TextView seeAnswer;

    @InjectView(R.id.seeRank)
    private TextView seeRank;

    @InjectView(R.id.finalScore)
    private TextView finalScore;

    @InjectView(R.id.rankList)
    private ListView rankList;

    /**
     * Passed to the response parser in dataCallback; the success callback then reads its total
     * score for the finalScore text.
     */
    private HomeworkFinished homeworkFinished = new HomeworkFinished();

    private String homeworkId;
    private String groupId;
    private String userId;
    /**
     * Defaults to true when the intent has no showTips extra, and is forwarded unchanged to
     * SeePartActivity.
     */
    private boolean showTips;
    /**
     * fStatus and hStatus hold enum values as text and are compared as strings; for example,
     * hStatus must equal ""+HAS_MARKED.getValue().
     */
    private String fStatus;
    private String hStatus;

    private String homeworkTitle;
    private QuestionCardAdapter questionCardAdapter;

    /**
     * Row data read directly by QuestionCardAdapter, and replaced as a whole by the success
     * callback.
     */
    private ArrayList<HomeworkDetail> arrayList = new ArrayList<HomeworkDetail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_card_has_marked);
        // Created before the request, but attached to rankList only after the data arrives.
        questionCardAdapter = new QuestionCardAdapter((this));
        initWedget();
    }

    private void initWedget() {
        Intent intent = this.getIntent();
        homeworkId = intent.getStringExtra("homeworkId");
        groupId = intent.getStringExtra("groupId");
        userId = intent.getStringExtra("userId");
        fStatus = intent.getStringExtra("fStatus");
        hStatus = intent.getStringExtra("hStatus");
        homeworkTitle = intent.getStringExtra("homeworkTitle");
        showTips = intent.getBooleanExtra("showTips",true);

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback of the inherited mediaPlayer through ClosePlayer before
                // finishing; onBackPress also routes here.
                if(mediaPlayer.isPlaying()){
                    ClosePlayer();
                }
                SeeAllActivity.this.finish();
            }
        });
        childTitle.setVisibility(View.VISIBLE);
        childTitle.setText("答题卡");

        final LoginedUser loginedUser = getLoginedUser();

        BaseHttpTask ttask = new BaseHttpTask(this, false);
        ttask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // arrayList is assigned before setAdapter, so the adapter's first getCount already
                // sees the fetched rows.
                ArrayList<HomeworkDetail> hList = (ArrayList<HomeworkDetail>) result.getObject();
                arrayList = hList;
                finalScore.setText(homeworkFinished.getTotalScore()+"分");
                rankList.setAdapter(questionCardAdapter);
            }
        });
        ttask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure rankList gets no adapter, and only a toast is shown.
                ToastUtils.displayTextShort(SeeAllActivity.this,"请求失败，请重试！");
            }
        });
        ttask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getSeeQuestion(jsonObject, null, homeworkFinished);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/overview.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // The ticket is sent both as the first Params and as a form field; the homework id goes
        // under the key wid.
        paramsMap.put("ticket",loginedUser.getTicket());
        paramsMap.put("userId",userId);
        paramsMap.put("wid",homeworkId);
        paramsMap.put("groupId",groupId);
        Params param3 = new Params(paramsMap);
        ttask.execute(param1, param2, param3);

        seeRank.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                // Only homework in the HAS_MARKED state opens the ranking. Otherwise the app's own
                // ToastUtils reports that it is not yet marked; it is written by full name because
                // the imported ToastUtils is the framework's.
                if(("" + HomeworkStatusEnum.HAS_MARKED.getValue()).equals(hStatus)){
                    Intent intent = new Intent();
                    intent.setClass(SeeAllActivity.this, ReportRankingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("type", HomeworkTypeEnum.ONLINE.getValue());
                    intent.putExtra("homeworkId", homeworkId);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("homeworkTitle",homeworkTitle);
                    startActivity(intent);
                }else{
                    com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(SeeAllActivity.this, "该作业还未批阅");
                }

            }
        });
        seeAnswer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(SeeAllActivity.this, SeePartActivity.class);
                intent.putExtra("homeworkId", homeworkId);
                intent.putExtra("groupId", groupId);
                intent.putExtra("userId", userId);
                intent.putExtra("hStatus",hStatus);
                intent.putExtra("fStatus",fStatus);
                intent.putExtra("showTips",showTips);
                intent.putExtra("homeworkTitle",homeworkTitle);
                // CLEAR_TOP brings back an existing SeePartActivity in the task by closing the
                // activities above it; NO_USER_ACTION suppresses the user-leave hint.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                startActivity(intent);
            }
        });
    }


    /**
     * Holds the three row views so that recycled rows skip findViewById.
     */
    private static class ViewHolder{
        TextView tiNum;
        TextView tiScore;
        TextView score;
    }

    private class QuestionCardAdapter extends BaseAdapter{
        /**
         * Keeps the last view bound at each position, with list index equal to position.
         */
        private final List<View> viewList = new ArrayList<View>();
        private final Context context;
        public QuestionCardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null arrayList is reported as zero rows rather than dereferenced.
            return arrayList != null ? arrayList.size():0;
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if(convertView == null){
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.work_ranking_adapt, null);
                viewHolder.tiNum = (TextView)convertView.findViewById(R.id.tiNum);
                viewHolder.tiScore = (TextView)convertView.findViewById(R.id.tiScore);
                viewHolder.score = (TextView)convertView.findViewById(R.id.score);
                convertView.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // Pads with nulls so the add or set below lands at index position. For example, a
            // first bind at position 3 with size 1 adds nulls at 1 and 2, then appends at 3.
            while (viewList.size() < position) {
                viewList.add(null);
            }
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }

            final HomeworkDetail hDetail = arrayList.get(position);
            // Question numbers are shown 1-based, and the same position+1 is sent to
            // SeePartActivity as index.
            viewHolder.tiNum.setText(""+(position+1));
            viewHolder.tiNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.debug("qcard", "" + (position + 1));
                    Intent intent = new Intent();
                    intent.setClass(SeeAllActivity.this, SeePartActivity.class);
                    intent.putExtra("homeworkId", homeworkId);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("userId", userId);
                    intent.putExtra("hStatus",hStatus);
                    intent.putExtra("fStatus",fStatus);
                    intent.putExtra("index",position+1);
                    intent.putExtra("showTips",showTips);
                    startActivity(intent);
                }
            });
            // tiScore is the question's full score as text, and it is compared with the earned
            // score as strings.
            String tiScore = "" +hDetail.getScoreValue();
            viewHolder.tiScore.setText(tiScore);

            // For unfinished homework, every row is yellow and shows "未完成" instead of an earned
            // score.
            if(("" + FinishedStatusEnum.WWC.getValue()).equals(fStatus)){
                viewHolder.score.setText("未完成");
                viewHolder.tiNum.setBackgroundResource(R.drawable.rounded_homework_circle_yellow);
                viewHolder.tiNum.setTextColor(getResources().getColor(R.color.color_white));
            }else{

                String score = hDetail.getScore();
                // Colour by earned score: "0" is red, a score equal to the full score is green,
                // and anything else is yellow. With a full score of 5, "0" gives red, "5" green
                // and "3" yellow.
                if("0".equals(score)){
                    viewHolder.tiNum.setBackgroundResource(R.drawable.rounded_homework_circle_red);
                }else if(tiScore.equals(score)){
                    viewHolder.tiNum.setBackgroundResource(R.drawable.rounded_homework_circle_green);
                }else{
                    viewHolder.tiNum.setBackgroundResource(R.drawable.rounded_homework_circle_yellow);
                }
                viewHolder.tiNum.setTextColor(getResources().getColor(R.color.color_white));
                viewHolder.score.setText(score);
            }
            return convertView;
        }
    }

    /**
     * Back goes through returnBtn's click listener, so playback is stopped before the activity
     * finishes.
     */
    @Override
    public void onBackPress() {
        returnBtn.performClick();
    }

}
