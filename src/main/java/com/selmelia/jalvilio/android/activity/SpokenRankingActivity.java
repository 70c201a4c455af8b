/*
 * Shows the ranking of one spoken homework, identified by the homeworkId, groupId and userId
 * passed in the starting Intent. onCreate builds the adapter, and initWedget reads those extras,
 * fills the header and optionally shows a challenge button before calling updateRankingData. That
 * method posts the ids to the server through BaseHttpTask, turns the JSON into a list of maps and
 * attaches the adapter, which reads the activity's list field directly. The return button, back
 * press and a "back to list" reply from the challenge screen all finish with result code 20 and
 * the isModify flag.
 */
package com.selmelia.jalvilio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.HomeworkTypeEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 口语考试排名
 */
public class SpokenRankingActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * Created in onCreate before initWedget, because the first ranking response attaches it to the
     * list.
     */
    private SpoeknScoreRankingAdapter spoeknRankingAdapter;

    @InjectView(R.id.scoreDetailName)
    private TextView examName;

    @InjectView(R.id.scoreDetailClassAndTime)
    private TextView classAndTime;

    @InjectView(R.id.paimingList)
    private ListView paimingList;

    /** 发送成绩或开始挑战Btn */
    @InjectView(R.id.sendScoreBtn)
    private Button sendScoreBtn;

    /** 是否当前用户 可以挑战 */
    private boolean isShowChallenger;

    private String homeworkId;
    private String groupId;
    private String userId;
    private String homeworkName;
    private String endTime;
    /**
     * Replaced, not appended to, on each successful ranking fetch; the adapter reads this field on
     * every call, so it always sees the latest reference.
     */
    private List<HashMap<String, Object>> reportRankingMapList = new ArrayList<HashMap<String, Object>>();
    /**
     * Set from the challenge screen's reply and returned to the caller on every exit path, so the
     * caller can tell whether anything changed.
     */
    private boolean isModify = false;
    // 底部挑战布局
    @InjectView(R.id.dingweiBottom)
    private RelativeLayout dingweiBottom;

    /**
     * Layout and adapter must exist before initWedget, which binds the injected views and may
     * start a fetch that uses the adapter.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spoken_score_detail);
        spoeknRankingAdapter = new SpoeknScoreRankingAdapter(SpokenRankingActivity.this);
        initWedget();
    }

    private void initWedget() {
        Intent intent = getIntent();
        homeworkId = intent.getStringExtra("homeworkId");
        groupId = intent.getStringExtra("groupId");
        userId = intent.getStringExtra("userId");
        homeworkName = intent.getStringExtra("homeworkName");
        endTime = intent.getStringExtra("endTime");
        // Defaults to false, so without the extra the bottom challenge bar is hidden.
        isShowChallenger = intent.getBooleanExtra("isShowChallenger", false);
        title.setText("排行榜");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("isModify", isModify);
                // Result code 20 is the same code onActivityResult and onBackPress use, so callers
                // see one result shape whichever way the user leaves.
                setResult(20, intent);
                finish();
            }
        });

        examName.setText(homeworkName);
        classAndTime.setText(endTime);

        if (isShowChallenger) {
            dingweiBottom.setVisibility(View.VISIBLE);
            sendScoreBtn.setText("开始挑战");
            sendScoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SpokenRankingActivity.this, SpokenDetailActivity.class);
                    intent.putExtra("homeworkId", homeworkId);
                    intent.putExtra("groupId", groupId);
                    intent.putExtra("userId", userId);
                    // Request code 100 is not checked on return; onActivityResult reacts only to
                    // result code 20.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivityForResult(intent, 100);
                }
            });

        } else {
            dingweiBottom.setVisibility(View.GONE);
        }

        // Runs last, after the ids have been read from the Intent, because the request sends them.
        updateRankingData();
    }

    /**
     * 更新一个id的成绩
     */
    private void updateRankingData() {
        int type = HomeworkTypeEnum.SPOKEN_ONLINE.getValue();
        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask taskk = new BaseHttpTask(this, false);
        taskk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The list is whatever JsonEntityUtils.getReportRanking returned from the data
                // callback below.
                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

                reportRankingMapList = mapList;
                // Setting the adapter again, not just notifying it, makes the list rebuild its
                // rows from the newly assigned list.
                paimingList.setAdapter(spoeknRankingAdapter);
            }
        });
        taskk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On failure the old list and adapter stay as they were; only a short toast asks
                // the user to retry.
                ToastUtils.displayTextShort(SpokenRankingActivity.this, "请求失败，请重试！");
            }
        });

        taskk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getReportRanking(jsonObject);
            }
        });

        Params ticketParams = new Params(getLoginedUser().getTicket());

        // The path is chosen by comparing type with the ONLINE value; the type here is the
        // SPOKEN_ONLINE value.
        String uri = (type == HomeworkTypeEnum.ONLINE.getValue()) ? "/family/homework/ranking.htm"
                : "/family/homework/getRank.htm";

        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + uri;
        Params urlParams = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ticket", loginedUser.getTicket());
        paramsMap.put("homeworkId", homeworkId);
        paramsMap.put("groupId", groupId);
        paramsMap.put("userId", userId);

        Params mapParams = new Params(paramsMap);

        // The ticket, URL and form parameters are passed to the task in this order.
        taskk.execute(ticketParams, urlParams, mapParams);

    }

    public class SpoeknScoreRankingAdapter extends BaseAdapter {

        private final List<View> viewList = new ArrayList<View>();
        private final Context context;

        public SpoeknScoreRankingAdapter(Activity context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null.
            return reportRankingMapList != null ? reportRankingMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is a map from the ranking JSON with the keys userId, rank, avatarUrl, name,
            // finishedStatus and score.
            final Map<String, Object> map = reportRankingMapList.get(position);
            ViewHolder viewHolder = null;
            // A new row view and its holder are built only when there is no recycled view;
            // otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.spoken_paiming_item, null);
                viewHolder.studentImage = (ImageView) convertView.findViewById(R.id.studentImage);
                viewHolder.paiming_num = (Button) convertView.findViewById(R.id.paiming_num);
                viewHolder.paiming_name = (TextView) convertView.findViewById(R.id.paiming_name);
                viewHolder.paiming_score = (TextView) convertView.findViewById(R.id.paiming_score);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }

            String user = (String) map.get("userId");
            // The row whose userId matches the Intent's userId is drawn in red. Every other row is
            // reset to black, so a recycled view does not keep the red.
            if (userId.equals(user)) {
                viewHolder.paiming_name.setTextColor(getResources().getColor(R.color.color_red));
                viewHolder.paiming_score.setTextColor(getResources().getColor(R.color.color_red));
            } else {
                viewHolder.paiming_name.setTextColor(getResources().getColor(R.color.color_font_black));
                viewHolder.paiming_score.setTextColor(getResources().getColor(R.color.color_font_black));
            }

            String rank = (String) map.get("rank");
            // Ranks "1", "2" and "3" show gold, silver and copper medals with empty text. Any
            // other rank, for example "4", is written as text on the placeholder image.
            if ("1".equals(rank)) {
                viewHolder.paiming_num.setText("");
                viewHolder.paiming_num.setBackgroundResource(R.drawable.icon_medal_gold);
            } else if ("2".equals(rank)) {
                viewHolder.paiming_num.setText("");
                viewHolder.paiming_num.setBackgroundResource(R.drawable.icon_medal_silver);
            } else if ("3".equals(rank)) {
                viewHolder.paiming_num.setText("");
                viewHolder.paiming_num.setBackgroundResource(R.drawable.icon_medal_copper);
            } else {
                viewHolder.paiming_num.setText(rank);
                viewHolder.paiming_num.setBackgroundResource(R.drawable.icon_medal_placeholder);
            }

            String url = (String) map.get("avatarUrl");
            BitmapUtils.loadImg4Url(SpokenRankingActivity.this, viewHolder.studentImage, url,
                    ImageEnums.AVATAR_SMALL);

            String name = (String) map.get("name");
            // Names over 8 characters are shortened by StringUtil.cutOut with a ".." marker. A
            // 10-character name is cut, while an 8-character name is shown whole.
            if (name.length() > 8) {
                name = StringUtil.cutOut(name, 8, "..");
            }
            viewHolder.paiming_name.setText(name);
            // A finishedStatus of "1" shows the "not finished" label in place of the score. Any
            // other value shows the score string.
            if ("1".equals(map.get("finishedStatus"))) {
                viewHolder.paiming_score.setText("未完成");
            } else {
                viewHolder.paiming_score.setText((String) map.get("score"));
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView studentImage;
            Button paiming_num;
            TextView paiming_name;
            TextView paiming_score;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (20 == resultCode) {
            // Reads the extras of a result-20 reply; a true backToHomeWorkList passes isModify
            // straight on and closes this screen as well.
            isModify = data.getExtras().getBoolean("isModify");
            boolean isBack = data.getExtras().getBoolean("backToHomeWorkList");
            if (isBack) {
                Intent intent = new Intent();
                intent.putExtra("isModify", isModify);
                setResult(20, intent);
                finish();
                return;
            }
            // If the reply is not a back request, the ranking is fetched again only when the
            // challenge reported a change.
            if (isModify) {
                updateRankingData();
            }
        }
        // The early return above skips this call.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPress() {
        Intent intent = new Intent();
        intent.putExtra("isModify", isModify);
        setResult(20, intent);
        finish();
    }
}
