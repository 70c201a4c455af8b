/*
 * Shows the score ranking: a header with the logged-in user's own avatar, name, rank and total
 * score, and a ranked list of entries below. getIntegralRankList reads a stored timestamp and a
 * cached UserInfo. When the timestamp falls within one day of now and the cache holds data, that
 * data is used. Otherwise the ranking is fetched from the server, and on success the new timestamp
 * is stored and the result cached. Both paths end in initOwner, which copies the list out of
 * userInfo, fills the header and only then attaches the adapter.
 */
package com.selmelia.jalvilio.android.activity.integral;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Integral;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.CacheUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 积分排行榜类
 * 
 */
public class IntegralRankActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.ownerIcon)
    private ImageView ownerIcon;
    @InjectView(R.id.ownerName)
    private TextView ownerName;
    @InjectView(R.id.ownerRanking)
    private TextView ownerRanking;
    @InjectView(R.id.ownerScore)
    private TextView ownerScore;
    @InjectView(R.id.rankList)
    private ListViewForScrollView rankListview;
    
    /**
     * initOwner replaces this with userInfo's list. The adapter reads this field, so the rows come
     * from the most recently loaded UserInfo.
     */
    private List<Integral> rankList = new ArrayList<Integral>();
    /**
     * Set either from the cache or from the server response, and initOwner reads it without a null
     * check, so it must be set before initOwner runs.
     */
    private UserInfo userInfo;
    private IntegralAdapter integralAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.score_rank);
        initView();
    }
    
    private void initView() {
        title.setText("排行榜");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getIntegralRankList();
    }
    
    private void initOwner() {
        // The list is taken from the loaded UserInfo before the adapter is created, so the
        // adapter's first getCount already sees the ranking.
        rankList = userInfo.getIntegrallList();
        ownerIcon.setImageResource(R.drawable.avatar_circle);
        // A remote avatar is requested only when userInfo has a head icon URL; otherwise the
        // default circle image set just above remains.
        if (!Validators.isEmpty(userInfo.getHeadIconUrl())) {
            BitmapUtils.loadImg4Url(this, ownerIcon, getLoginedUser().getHeadIcon(), ImageEnums.AVATAR_SMALL_C);
        }
        ownerName.setText(userInfo.getUserName());
        // The rank goes into the ordinal wording, so rank 12 shows as 第12名.
        ownerRanking.setText("第" + userInfo.getRank() + "名");
        ownerScore.setText(userInfo.getTotalScore() + "");
        // This is the only place the list view is made visible and given its adapter.
        rankListview.setVisibility(View.VISIBLE);
        rankListview.setFocusable(false);
        integralAdapter = new IntegralAdapter();
        rankListview.setAdapter(integralAdapter);
    }
    
    private void getIntegralRankList() {
        // The time of the last successful fetch, read from the notice DB under the same key that
        // the success callback writes.
        long lastUpdateTime = getNoticeDB().getLongValue("rank.last.update.time");
        boolean isInOneDay = DateUtils.isInOneDay(new Date(lastUpdateTime), new Date());
        // The cache is read up front because the check below needs both a same-day timestamp and a
        // non-null cache entry. If either is missing, a network request is made.
        Object o = CacheUtils.getObjectFromCache("rank.data");
        // 当天已更新过且有缓存时直接使用缓存数据
        if (isInOneDay && null != o) {
            userInfo = (UserInfo) o;
            initOwner();
        }
        else {
            // The request sends the ticket, the rank endpoint URL and a map with the user id and
            // map type, in that order.
            BaseHttpTask integralRankTask = new BaseHttpTask(IntegralRankActivity.this, true);
            integralRankTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                
                @Override
                public void successCallback(Results result) {
                    userInfo = (UserInfo) result.getObject();
                    initOwner();
                    // Timestamp and cache are written only after a successful fetch and after the
                    // header is filled, so a failed request leaves the stored cache state as it
                    // was.
                    getNoticeDB().setLongValue("rank.last.update.time", System.currentTimeMillis());
                    CacheUtils.setObjectToCache("rank.data", userInfo);
                }
            });
            integralRankTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                
                // A failed fetch does nothing: initOwner is not called, so the header keeps its
                // layout defaults and no adapter is attached.
                @Override
                public void failCallback(Results result) {
                }
            });
            integralRankTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                
                @Override
                public Object dataCallback(JSONObject jsonObject) throws JSONException {
                    // The success callback casts the parsed result to UserInfo, so
                    // getIntegralRankList must produce one.
                    return JsonEntityUtils.getIntegralRankList(jsonObject);
                }
            });
            Params param1 = new Params(getLoginedUser().getTicket());
            String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/score/scoreRank.htm";
            Params param2 = new Params(httpUrl);
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("userId", getLoginedUser().getUserId());
            paramsMap.put("mapType", getLoginedUser().getMapType() + "");
            Params param3 = new Params(paramsMap);
            integralRankTask.execute(param1, param2, param3);
        }
    }
    
    private class IntegralAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return rankList.size();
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
            ViewHolder holder;
            // Rows are recycled through the ViewHolder kept in each row's tag, so every field set
            // below may overwrite values from a different entry.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = LayoutInflater.from(IntegralRankActivity.this).inflate(R.layout.listview_score_rank_item,
                        null);
                holder = new ViewHolder();
                holder.rankNum = (TextView) convertView.findViewById(R.id.rankNum);
                holder.ownerIcon = (ImageView) convertView.findViewById(R.id.ownerIcon);
                holder.ownerName = (TextView) convertView.findViewById(R.id.ownerName);
                holder.ownerScore = (TextView) convertView.findViewById(R.id.ownerScore);
                convertView.setTag(holder);
            }
            // A rank of 0 or below matches none of the branches below, so the row keeps the
            // number, background and colour it had before.
            Integral integral = rankList.get(position);
            // Ranks 1 to 3 replace the number with a medal background and use the orange score
            // colour. Each branch sets text, background and colour again, because a recycled row
            // may hold another rank's styling.
            if (integral.getRank() == 1) {
                holder.rankNum.setText("");
                holder.rankNum.setBackgroundResource(R.drawable.rank_one);
                holder.ownerScore.setTextColor(Color.parseColor("#ffa234"));
            }
            else if (integral.getRank() == 2) {
                holder.rankNum.setText("");
                holder.rankNum.setBackgroundResource(R.drawable.rank_two);
                holder.ownerScore.setTextColor(Color.parseColor("#ffa234"));
            }
            else if (integral.getRank() == 3) {
                holder.rankNum.setText("");
                holder.rankNum.setBackgroundResource(R.drawable.rank_three);
                holder.ownerScore.setTextColor(Color.parseColor("#ffa234"));
            }
            else if (integral.getRank() > 3) {
                // Ranks above 3 show the number on a white background. The score is blue only when
                // the logged-in user is a TEACHER with a non-empty getSyncUserId() and
                // getOaApiDomain(), and green otherwise.
                holder.rankNum.setText(integral.getRank() + "");
                holder.rankNum.setBackgroundColor(Color.parseColor("#ffffff"));
                if (getLoginedUser().getUserType() == UserType.TEACHER
                        && !Validators.isEmpty(getLoginedUser().getSyncUserId())
                        && !Validators.isEmpty(getLoginedUser().getOaApiDomain())) {
                    holder.ownerScore.setTextColor(Color.parseColor("#1687f0"));
                }
                else {
                    holder.ownerScore.setTextColor(Color.parseColor("#0ec587"));
                }
            }
            ImageView icon = holder.ownerIcon;
            // Entries without an avatar URL get the default circle image, replacing any avatar a
            // recycled row showed.
            if (Validators.isEmpty(integral.getAvatarUrl())) {
                holder.ownerIcon.setImageResource(R.drawable.avatar_circle);
            }
            else {
                BitmapUtils.loadImg4Url(IntegralRankActivity.this, icon, integral.getAvatarUrl(),
                        ImageEnums.AVATAR_SMALL_C);
            }
            // The name is set only when it is non-empty; otherwise the view keeps its current
            // text.
            if (!Validators.isEmpty(integral.getName())) {
                holder.ownerName.setText(integral.getName());
            }
            // The score is written for every row as plain text, with no plus sign.
            holder.ownerScore.setText(integral.getScore() + "");
            return convertView;
        }
    }
    
    private static class ViewHolder {
        TextView rankNum;
        
        ImageView ownerIcon;
        
        TextView ownerName;
        
        TextView ownerScore;
    }
}
