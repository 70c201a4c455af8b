/*
 * Shows a paged, pull-to-refresh list of arranged homework and opens a report screen when a row is
 * tapped. onCreate sets up the list and starts the first load through updateHomeworkList. That
 * method posts the user id and ticket to the homework URL. It adds the id of the first or last
 * loaded item, plus a getNewer flag, to ask for newer or older entries. The success callback puts
 * the parsed maps at the head or tail of homeworkMapList, which the adapter reads to build each
 * row.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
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

public class HomeworkActivity extends BaseActivity {
    
    /**
     * Shared backing data for the adapter and both load directions. Newer pages go in at index 0
     * and older pages at the end, so the first map is the newest and the last the oldest. Each map
     * supplies "id", "groupList", "startTime", "status", "title" and "endTime".
     */
    private List<HashMap<String, Object>> homeworkMapList = new ArrayList<HashMap<String, Object>>();
    /**
     * Stays true until the first successful head load. That load clears the load-full state set in
     * onCreate and may switch to the no-permission image.
     */
    private boolean isFirst = true;
    private HomeworkListAdapter homeworkListAdapter;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.contentArea)
    private AutoListView contentArea;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_homework);
        
        contentArea.setNoDataHomeWorkImage("暂无作业");
        // Set here and cleared only after the first successful head load, so the list keeps this
        // state until data has come back once.
        contentArea.setLoadFull(true);

        // The refresh indicator is shown up front because onCreate starts a head load straight
        // away, without a pull gesture.
        contentArea.setRefreshing(true);
        // Must exist before initWidgits, which attaches it to the list.
        homeworkListAdapter = new HomeworkListAdapter();
        
        initWidgits();
        updateHomeworkList(true);
    }
    
    private void initWidgits() {
        title.setText("在线作业");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        contentArea.setAdapter(homeworkListAdapter);
        contentArea.setDividerHeight(0);
        
        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateHomeworkList(true);
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                updateHomeworkList(false);
            }
        });
    }

    /**
     * Loads newer homework (fromHead) or older homework relative to the current list.
     */
    private void updateHomeworkList(final boolean fromHead) {
        final LoginedUser loginedUser = getLoginedUser();
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // The value returned by dataCallback comes back wrapped in result's object. The
                // inner Results carries the map list and a message.
                Results newResult = (Results) result.getObject();

                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) newResult.getObject();

                if (fromHead) {
                    // Inserting at 0 keeps newer items above the old ones. With 10 loaded and 3
                    // newer returned, the new ones take indices 0 to 2 and the list grows to 13.
                    homeworkMapList.addAll(0, mapList);
                    contentArea.onRefreshComplete();

                    if (isFirst) {
                        isFirst = false;
                        contentArea.setLoadFull(false);
                        // A non-empty message on the very first load swaps in the no-permission
                        // image. Later refreshes never check it.
                        if(!Validators.isEmpty(newResult.getMessage())){
                            contentArea.setNoPermissionHomeWorkImage("暂无作业权限");
                        }
                    }
                    // A head load reports the size of the whole list, while a tail load (below)
                    // reports only the new page's size. An empty older page therefore passes 0.
                    contentArea.setResultSize(homeworkMapList.size());
                }
                else {
                    homeworkMapList.addAll(mapList);
                    contentArea.onLoadComplete();
                    contentArea.setResultSize(mapList.size());
                }
                
                homeworkListAdapter.notifyDataSetChanged();
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // On a failed refresh only the spinner is ended. On a failed load-more the list is
                // also put into its error state.
                if (fromHead) {
                    contentArea.onRefreshComplete();
                }
                else {
                    contentArea.onLoadComplete();
                    contentArea.setLoadError();
                }
            }
        });
        
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
            @Override
            public Object dataCallback(JSONObject httpReturnObject) throws JSONException{
                // Parsing runs here, and whatever it returns becomes the object that
                // successCallback unwraps.
                return JsonEntityUtils.getHomework(httpReturnObject);
            }
        });
        
        // The ticket is sent both as its own Params and again inside paramsMap.
        Params ticketParams = new Params(getLoginedUser().getTicket());
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/teacher/homework/hasarranged.htm";
        Params urlParams = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("ticket", loginedUser.getTicket());
        // On the first load the list is empty, so no messageId or getNewer is sent and the server
        // picks the starting page.
        if (homeworkMapList != null && !homeworkMapList.isEmpty()) {
            if (fromHead) {
                // A refresh anchors on the newest item's id to ask for newer entries. Load-more
                // anchors on the last item's id with getNewer set to false. Ids must be Strings or
                // the cast throws.
                paramsMap.put("messageId", (String) homeworkMapList.get(0).get("id"));
                paramsMap.put("getNewer", "true");
            }
            else {
                paramsMap.put("messageId", (String) homeworkMapList.get(homeworkMapList.size() - 1).get("id"));
                paramsMap.put("getNewer", "false");
            }
        }
        Params mapParams = new Params(paramsMap);
        // The three Params are passed in this order: ticket, URL, then form fields.
        task.execute(ticketParams, urlParams, mapParams);
    }
    
    private class HomeworkListAdapter extends MBaseAdapter{

        @Override
        public int getCount() {
            return homeworkMapList != null ? homeworkMapList.size() : 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Map<String,Object> map = homeworkMapList.get(position);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                // A row is inflated only when no recycled view is offered. Otherwise the cached
                // ViewHolder is reused from the tag.
                convertView = LayoutInflater.from(HomeworkActivity.this).inflate(R.layout.inbox_work, null);
                viewHolder.startTime = (TextView) convertView.findViewById(R.id.startTime);
                viewHolder.status = (TextView) convertView.findViewById(R.id.status);
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.endTime = (TextView) convertView.findViewById(R.id.endTime);
                viewHolder.groups = (LinearLayout) convertView.findViewById(R.id.groups);
                viewHolder.finishNum = (LinearLayout) convertView.findViewById(R.id.finishNum);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            
            // The listener is set again on every bind so a recycled row opens the report for the
            // map now shown, not the one it first held.
            convertView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(HomeworkActivity.this, HomeworkReportActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    intent.putExtra("homeworkId", (String) map.get("id"));
                    startActivity(intent);
                }
            });
            
            // Recycled rows still hold the previous item's group views, so both columns are
            // emptied before they are rebuilt.
            viewHolder.groups.removeAllViews();
            viewHolder.finishNum.removeAllViews();
            TextView t = new TextView(HomeworkActivity.this);

            @SuppressWarnings("unchecked")
            List<GroupRef> groupRefs = (List<GroupRef>) map.get("groupList");
            // Builds one label per group. A fresh TextView is made after each add, because a view
            // cannot be added to a second parent.
            for(GroupRef groupRef : groupRefs){
                t.setText(groupRef.getGroupName());
                t.setTextColor(getResources().getColor(R.color.color_main_text1));
                t.setPadding(0, 0, 0, 15);
                t.setTextSize(17);
                viewHolder.groups.addView(t);
                t = new TextView(HomeworkActivity.this);
            }
            
            // Second column, one label per group in the same order, showing finished over total,
            // e.g. 12/30.
            for(GroupRef groupRef : groupRefs){
                t.setText(groupRef.getFinishedNum() + "/" + groupRef.getTotalNum());
                viewHolder.finishNum.addView(t);
                t.setTextColor(getResources().getColor(R.color.color_main_text1));
                t.setPadding(0, 0, 0, 15);
                t.setTextSize(17);
                t = new TextView(HomeworkActivity.this);
            }
            
            // The start time gets the suffix "布置" (arranged), so the label reads as when the
            // homework was set.
            viewHolder.startTime.setText((String) map.get("startTime") + "布置");
            viewHolder.status.setText((String) map.get("status"));
            viewHolder.title.setText((String) map.get("title"));
            viewHolder.endTime.setText((String) map.get("endTime"));
            return convertView;
        }
    }



    /**
     * Caches the row's child views in the convertView tag, so a recycled row skips the
     * findViewById lookups.
     */
    private static class ViewHolder {
        TextView title;
        TextView startTime;
        TextView endTime;
        TextView status;
        LinearLayout groups;
        LinearLayout finishNum;
    }
}
