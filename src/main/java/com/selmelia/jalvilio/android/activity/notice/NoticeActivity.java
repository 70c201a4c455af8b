/*
 * Shows a list of official notices fetched from the server and opens a tapped notice's page in a
 * web view. onCreate sets the layout, then init wires the back button, attaches the adapter and
 * calls getNotice(true). getNotice sends the request; its data callback turns the JSON into
 * notices, and the success callback stores them in noticeList. The adapter reads noticeList for
 * both the row count and the row content. The list view is also told each result size, which it
 * uses for its loading state and footer.
 */
package com.selmelia.jalvilio.android.activity.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.notice.Notice;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 官方公告列表
 * 
 */
public class NoticeActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.noticeListView)
    private AutoListView noticeListView;

    /**
     * Reads the noticeList field directly, so every change to that list must be followed by
     * notifyDataSetChanged, as the success callback does at its end.
     */
    private NoticeAdapter noticeAdapter;

    /** 官方公告 */
    private List<Notice> noticeList = new ArrayList<Notice>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_list);
        noticeListView.setNoOfficialNoticeImage("暂无公告");
        init();
    }

    private void init() {
        title.setText("官方公告");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noticeAdapter = new NoticeAdapter();
        noticeListView.setAdapter(noticeAdapter);
        getNotice(true);
    }

    /**
     * isUpdate true reloads from scratch and replaces noticeList; false is a load-more that
     * appends to it. The flag is also passed to the JSON parser. On success, only the load-more
     * path ends the list view's loading state and may hide its footer.
     */
    private void getNotice(final boolean isUpdate) {
        BaseHttpTask httpTask = new BaseHttpTask(this, false);

        httpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // The object here is whatever the data callback below returned from getNoticeData
                // for this same isUpdate value.
                List<Notice> list = (List<Notice>) result.getObject();
                if (isUpdate) {
                    // The adapter always reads the current noticeList field, so swapping the
                    // reference is picked up by the notify call at the end of this callback.
                    noticeList = list;
                    noticeListView.setResultSize(list.size());
                } else {
                    noticeList.addAll(list);
                    noticeListView.onLoadComplete();
                    noticeListView.setResultSize(list.size());
                    // An empty load-more page means nothing further came back, so the footer is
                    // hidden.
                    if (list.size() == 0) {
                        noticeListView.setHiddenFooter();
                    }
                }
                noticeAdapter.notifyDataSetChanged();
            }
        });
        
        httpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results r) {
                // A failure reports zero results in both modes, but the footer is hidden only for
                // a failed load-more.
                noticeListView.onLoadComplete();
                noticeListView.setResultSize(0);
                if (!isUpdate) {
                    noticeListView.setHiddenFooter();
                }
            }

        });

        httpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject json) throws JSONException {
                return JsonEntityUtils.getNoticeData(json, isUpdate);
            }
        });

        // BaseHttpTask is given three Params in this order: the login ticket, the request URL,
        // then the form parameter map.
        Params param1 = new Params(getLoginedUser().getTicket());
        Params param2 = new Params(getLoginedUser().getWebsiteConfig().getEtohUrl() + "/notice/noticeList.htm");


        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // deviceType is the constant "1"; ownerType and mapType come from the logged-in user and
        // are sent as strings.
        paramsMap.put("deviceType", "1");
        paramsMap.put("ownerType", String.valueOf(getLoginedUser().getUserType().getValue()));
        paramsMap.put("mapType", String.valueOf(getLoginedUser().getMapType()));

        Params param3 = new Params(paramsMap);

        httpTask.execute(param1, param2, param3);
    }


    private class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return noticeList.size();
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

            ViewHolder viewHolder = null;
            // Rows are recycled: a reused view already carries its ViewHolder as a tag, so only
            // new views are inflated and have their text views looked up.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = LayoutInflater.from(NoticeActivity.this).inflate(R.layout.listview_notice_item, null);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.titleText);
                viewHolder.creationTime = (TextView) convertView.findViewById(R.id.creationTimeText);
                convertView.setTag(viewHolder);
            }

            final Notice notice = noticeList.get(position);

            viewHolder.title.setText(notice.getName());
            // beginTime is treated as epoch milliseconds and formatted as the row's time text.
            viewHolder.creationTime.setText(DateUtils.date2ShortStringByYear(new Date(notice.getBeginTime())));
            // The listener is set again on every bind so that a recycled row opens the notice now
            // at this position, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonWebViewActivity.showWebViewPageByUrl(NoticeActivity.this, notice.getNoticeUrl(), true);
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView title;
        TextView creationTime;
    }

}
