/*
 * Shows the teacher's spoken homework as a list you can page through. The list supports
 * pull-to-refresh for newer items and load-more for older ones. Both gestures call
 * updateSpokenworkList, which sends the user id and ticket, plus the id of the first or last item
 * and a getNewer flag once the list has items. A successful reply is put at the front of
 * spokenworkMapList on refresh or at the end on load, and then the adapter is notified. The
 * adapter reads that shared list directly, and tapping a row opens SpokenworkReportActivity with
 * the item's id.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.GroupRef;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpokenworkActivity extends BaseActivity {

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.contentArea)
    private AutoListView contentArea;

    private SpokenworkListAdapter spokenworkListAdapter;

    /**
     * Kept in server order; newer items are added at index 0 and older pages at the end, so the
     * first and last entries serve as paging anchors.
     */
    private List<HashMap<String, Object>> spokenworkMapList = new ArrayList<HashMap<String, Object>>();

    /** 标记是否是第一次查询 */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_homework);

        contentArea.setNoDataHomeWorkImage("暂无作业");

        // loadFull stays true until the first successful head fetch sets it to false.
        contentArea.setLoadFull(true);
        contentArea.setRefreshing(true);

        spokenworkListAdapter = new SpokenworkListAdapter(this);

        initWidgits();

        // The list is still empty here, so this first request carries no messageId or getNewer.
        updateSpokenworkList(true);
    }

    private void initWidgits() {

        title.setText("口语作业");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        contentArea.setDividerHeight(0);
        contentArea.setAdapter(spokenworkListAdapter);

        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateSpokenworkList(true);

            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                updateSpokenworkList(false);
            }
        });

    }

    /**
     * 更新作业列表
     * 
     * @param fromHead
     */
    private void updateSpokenworkList(final boolean fromHead) {

        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask taskk = new BaseHttpTask(this, false);
        taskk.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();

                if (fromHead) {
                    // Newer items go in front. For example, [A,B] plus a reply of [X] becomes
                    // [X,A,B], and the next refresh then anchors on X.
                    spokenworkMapList.addAll(0, mapList);
                    contentArea.onRefreshComplete();

                    if (isFirst) {
                        isFirst = false;
                        contentArea.setLoadFull(false);
                    }
                    // After a refresh the whole list size is reported; after a load, only the size
                    // of the fetched page.
                    contentArea.setResultSize(spokenworkMapList.size());
                } else {
                    spokenworkMapList.addAll(mapList);

                    contentArea.onLoadComplete();
                    contentArea.setResultSize(mapList.size());
                }
                spokenworkListAdapter.notifyDataSetChanged();
            }
        });
        taskk.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // A failed refresh only ends the refresh state; a failed load also marks a load
                // error on the list.
                if (fromHead) {
                    contentArea.onRefreshComplete();
                } else {
                    contentArea.onLoadComplete();
                    contentArea.setLoadError();
                }
            }
        });

        taskk.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getSpokenwork(jsonObject);
            }
        });

        Params ticketParams = new Params(getLoginedUser().getTicket());

        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/hasArrangedEng.htm";
        Params urlParams = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());

        // Once the list has items, a refresh asks for items newer than the first id, and a load
        // asks for items older than the last id.
        if (spokenworkMapList != null && !spokenworkMapList.isEmpty()) {
            if (fromHead) {
                paramsMap.put("messageId", (String) spokenworkMapList.get(0).get("id"));
                paramsMap.put("getNewer", "true");
            } else {
                paramsMap.put("messageId", (String) spokenworkMapList.get(spokenworkMapList.size() - 1).get("id"));
                paramsMap.put("getNewer", "false");
            }
        }

        Params mapParams = new Params(paramsMap);

        taskk.execute(ticketParams, urlParams, mapParams);

    }

    private class SpokenworkListAdapter extends BaseAdapter {

        private final List<View> viewList = new ArrayList<View>();
        private final Context context;

        public SpokenworkListAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return spokenworkMapList != null ? spokenworkMapList.size() : 0;
        }

        /**
         * Returns the row's map; getItemId always returns 0.
         */
        @Override
        public Object getItem(int position) {

            return spokenworkMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Map<String, Object> map = spokenworkMapList.get(position);
            ViewHolder viewHolder = null;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_work, null);

                viewHolder.startTime = (TextView) convertView.findViewById(R.id.startTime);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.endTime = (TextView) convertView.findViewById(R.id.endTime);
                viewHolder.groups = (LinearLayout) convertView.findViewById(R.id.groups);
                viewHolder.finishNum = (LinearLayout) convertView.findViewById(R.id.finishNum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (viewList.size() == position) {
                viewList.add(convertView);
            } else {
                viewList.set(position, convertView);
            }

            // The listener is set again on every bind, so a recycled view opens the homework id of
            // its current row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(SpokenworkActivity.this, SpokenworkReportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("homeworkId", (String) map.get("id"));
                    startActivity(intent);
                }
            });

            // Both columns are emptied first, because a recycled view still holds the group rows
            // of its previous item.
            viewHolder.groups.removeAllViews();
            viewHolder.finishNum.removeAllViews();

            // A fresh TextView is made after each one is added, so no view is added twice. The
            // second loop starts from the view the first loop leaves over.
            TextView t = new TextView(context);

            // Group names and finished counts are filled from this same list in the same order, so
            // the two columns line up by group.
            List<GroupRef> groupRefs = (List<GroupRef>) map.get("groupList");

            for (GroupRef groupRef : groupRefs) {
                t.setText(groupRef.getGroupName());
                t.setTextColor(getResources().getColor(R.color.color_main_text1));

                t.setPadding(0, 0, 0, 15);
                t.setTextSize(17);
                viewHolder.groups.addView(t);
                t = new TextView(context);
            }

            for (GroupRef groupRef : groupRefs) {
                // Shows finished over total for each group, for example "3/20" when 3 of 20 have
                // finished. Styling after addView still applies to the added view.
                t.setText(groupRef.getFinishedNum() + "/" + groupRef.getTotalNum());
                viewHolder.finishNum.addView(t);
                t.setTextColor(getResources().getColor(R.color.color_main_text1));
                t.setPadding(0, 0, 0, 15);
                t.setTextSize(17);
                t = new TextView(context);
            }

            // The start time is shown with the suffix "布置".
            viewHolder.startTime.setText((String) map.get("startTime") + "布置");
            viewHolder.status.setText((String) map.get("status"));
            viewHolder.title.setText((String) map.get("title"));
            viewHolder.endTime.setText((String) map.get("endTime"));
            return convertView;
        }

        private class ViewHolder {
            TextView startTime;
            TextView status;
            TextView title;
            TextView endTime;
            LinearLayout groups;
            LinearLayout finishNum;

        }
    }
}
