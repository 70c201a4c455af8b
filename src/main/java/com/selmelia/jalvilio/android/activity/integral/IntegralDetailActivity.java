/*
 * Shows the logged-in user's score history in a paged list that loads more rows on scroll.
 * onCreate computes a pixel size, then initView attaches the adapter and requests the first page
 * with a time of 0. Each later page is requested from the onLoad listener, keyed by the timestamp
 * of the last loaded record. getIntegralDetail's callbacks replace or extend the shared integrals
 * list and update the list's footer state. The inner adapter reads that same field on every call,
 * so a replaced list object is picked up on the next notifyDataSetChanged.
 */
package com.selmelia.jalvilio.android.activity.integral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Integral;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 积分明细类
 * 
 */
public class IntegralDetailActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.integralDetailList)
    private AutoListView integralDetailList;
    
    /**
     * Shared between the callbacks and the adapter. It is replaced by the server's list on the
     * first page and extended on later pages.
     */
    private List<Integral> integrals = new ArrayList<Integral>();
    /**
     * The pixel value that DisplayUtils.getRealPx returns for 90. It sets the status column width
     * and, scaled by four thirds, the row height.
     */
    private int px90;
    private IntegralAdapter baseAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.integral_detail);
        px90 = DisplayUtils.getRealPx(this, 90);
        initView();
    }
    
    private void initView() {
        title.setText("积分明细");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baseAdapter = new IntegralAdapter();
        integralDetailList.setVisibility(View.VISIBLE);
        integralDetailList.setAdapter(baseAdapter);
        integralDetailList.setOnLoadListener(new AutoListView.OnLoadListener() {
            
            @Override
            public void onLoad() {
                // 以最后一条记录的时间为起点加载下一页
                Integral integral = integrals.get(integrals.size() - 1);
                if (integral != null) {
                    // The cursor is the last row's time in milliseconds, sent as the salt
                    // parameter. Rows must therefore stay in the order the server returned them,
                    // or paging would restart from the wrong record.
                    getIntegralDetail(integral.getTime().getTime(), false);
                }
            }
        });
        // The first request passes 0 as the time and isFirst as true, which makes the success
        // callback replace the list instead of appending to it.
        getIntegralDetail(0, true);
    }
    
    /**
     * time is the paging cursor sent as salt. isFirst chooses between replacing and appending on
     * success, and between two footer states on failure.
     */
    private void getIntegralDetail(long time, final boolean isFirst) {
        BaseHttpTask detailTask = new BaseHttpTask(IntegralDetailActivity.this, false);
        detailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            
            @Override
            public void successCallback(Results result) {
                // The result object is cast to List<Integral> here, so the parser in the data
                // callback below must produce that type.
                List<Integral> lists = (List<Integral>) result.getObject();
                if (isFirst) {
                    // On the first page the field now points at the returned list, and its size
                    // tells the list view how many results arrived.
                    integrals = lists;
                    integralDetailList.setResultSize(integrals.size());
                }
                else {
                    // On a later page the rows are appended and the loading state is ended. Only
                    // this page's size is reported, not the running total.
                    integrals.addAll(lists);
                    integralDetailList.onLoadComplete();
                    integralDetailList.setResultSize(lists.size());
                    // An empty page ends paging: the footer is hidden and the selection moves to
                    // the last row, for example position 39 when 40 rows are loaded.
                    if (lists.size() == 0) {
                        integralDetailList.setHiddenFooter();
                        integralDetailList.setSelection(integrals.size() - 1);
                    }
                }
                baseAdapter.notifyDataSetChanged();
            }
        });
        detailTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            
            @Override
            public void failCallback(Results result) {
                // Every failure ends the loading state. A failed later page marks the list as
                // fully loaded, while a failed first page reports zero results.
                integralDetailList.onLoadComplete();
                if (!isFirst) {
                    integralDetailList.setLoadFull(true);
                }
                else {
                    integralDetailList.setResultSize(0);
                }
            }
        });
        detailTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getSignDetailList(jsonObject);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/score/myScoreDetails.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        // Each request uses the PAGE_UP event type, and the cursor is sent as a decimal string, so
        // the first page sends "0".
        paramsMap.put("eventType", "" + EventTypeEnum.PAGE_UP.getValue());
        paramsMap.put("salt", time + "");
        Params param3 = new Params(paramsMap);
        detailTask.execute(param1, param2, param3);
    }
    
    private class IntegralAdapter extends BaseAdapter {
        
        @Override
        public int getCount() {
            return integrals.size();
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
            // A recycled row reuses the ViewHolder stored in its tag. A new row inflates the item
            // layout and stores its holder, so later calls skip findViewById.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = LayoutInflater.from(IntegralDetailActivity.this).inflate(
                        R.layout.listview_score_item_fa, null);
                holder = new ViewHolder();
                
                holder.name = (TextView) convertView.findViewById(R.id.testName);
                holder.time = (TextView) convertView.findViewById(R.id.testTime);
                holder.status = (TextView) convertView.findViewById(R.id.testStatus);
                convertView.setTag(holder);
            }
            
            // Row height is px90 / 3 * 4 in integer math, dividing first: a px90 of 270 gives 360,
            // while 100 gives 33 * 4 = 132.
            android.widget.AbsListView.LayoutParams params = new android.widget.AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, (px90 / 3 * 4));
            convertView.setLayoutParams(params);
            Integral integral = integrals.get(position);
            holder.name.setText(integral.getName());
            // The PC icon is set when isPC() is true and cleared otherwise, because a recycled row
            // may still carry the icon from an earlier record.
            if (integral.isPC()) {
                SkinChooseUtil.setDrawableRight(holder.name, R.drawable.jifen_pc);
                holder.name.setCompoundDrawablePadding(10);
            }
            else {
                holder.name.setCompoundDrawables(null, null, null, null);
            }
            
            holder.time.setText(DateUtils.date2String(integral.getTime(), "yyyy-MM-dd HH:mm"));
            holder.status.setWidth(px90);
            // Every score gets the same style and a leading plus sign, so a score of 5 shows as
            // +5.
            holder.status.setTextAppearance(IntegralDetailActivity.this, R.style.plusScore2);
            holder.status.setText("+" + integral.getScore());
            return convertView;
        }
    }
    
    private static class ViewHolder {
        TextView name;
        
        TextView time;
        
        TextView status;
    }
}
