/*
 * Lists the grades of one school and opens ClassListActivity for the grade the user taps.
 * initViews reads "schoolItemId" and "sectionItemId1", which both school pickers write, and sends
 * one request with dataOption "5". On success the parsed map is merged into dataMap and its
 * "gradeList" entry becomes the rows; on failure the screen closes and shows the server message.
 * Unlike the school pickers, this request sends the id under "schoolId" instead of "parentId".
 */
package com.selmelia.jalvilio.android.activity.classSubscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Common;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GradeListActivity extends BaseActivity {
    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;
    /**
     * Null until the first successful response; showGradeList uses the null check to build the
     * adapter only once.
     */
    private ListAdapter listAdapter = null;
    /**
     * Parsed response map, merged with putAll; only the "gradeList" entry is read.
     */
    private Map<String, Object> dataMap = new HashMap<String, Object>();
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);

        initViews();
    }

    public void initViews() {
        title.setText("选择年级");
        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                GradeListActivity.this.finish();
            }
        });

        Intent i = getIntent();
        // -1 when the caller gave no section; it is then sent as the text "-1".
        int section = i.getIntExtra("sectionItemId1", -1);
        // Null when the extra is missing or was not stored as a String, and that null is put into
        // the form map unchanged.
        String school = i.getStringExtra("schoolItemId");
        // 年级列表
        getGradeList(school, section, "5");
    }

    /**
     * Same request flow as the school pickers: execute gets the ticket, the URL and the field map
     * in that order, and the success callback expects result.getObject() to be a Map.
     */
    public void getGradeList(String schoolId, int section, String dataOption) {
        BaseHttpTask getCityTast = new BaseHttpTask(this, true);
        getCityTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            public void successCallback(Results result) {
                @SuppressWarnings("unchecked")
                Map<String, Common> recommData = (Map<String, Common>) result.getObject();
                dataMap.putAll(recommData);
                // 显示年级列表
                showGradeList();
            }
        });

        getCityTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            public void failCallback(Results result) {
                // Any failure closes the picker, returning the user to the school list with the
                // server message shown.
                GradeListActivity.this.finish();
                ToastUtils.displayTextShort(GradeListActivity.this, result.getMessage());
            }
        });

        getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            public Object dataCallback(JSONObject json) throws JSONException {
                return JsonEntityUtils.getCircleSubscribeList(json);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/groupSubscribe.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        // This screen sends the school under "schoolId"; the school pickers send their id as
        // "parentId".
        paramsMap.put("schoolId", schoolId);
        // The int becomes its decimal text, e.g. section 1 is sent as "1".
        paramsMap.put("section", "" + section);
        Params param3 = new Params(paramsMap);

        getCityTast.execute(param1, param2, param3);
    }

    /**
     * A missing "gradeList" key gives an empty list and zero rows. Later successes would update
     * dataMap but not the adapter once it exists.
     */
    private void showGradeList() {
        if (listAdapter == null) {
            List<Common> commonList = new ArrayList<Common>();
            Object listObj = dataMap.get("gradeList");
            if (listObj != null) {
                commonList.addAll((List<Common>) listObj);
            }
            // The adapter holds a new list copied from the response, not the dataMap value itself.
            listAdapter = new ListAdapter(GradeListActivity.this, commonList);
            subscriptionListView.setAdapter(listAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Keeps a row's child views in the row's tag so a recycled row skips the lookups.
     */
    private static class ViewHolder {
        LinearLayout itemLayout;
        TextView nameText;
        View line;
    }

    /**
     * getItem returns null and getItemId 0 for every position; clicks reach the grade only through
     * the Common captured in getView.
     */
    private class ListAdapter extends BaseAdapter {

        private Context context;
        private List<Common> commonList;

        public ListAdapter(Context context, List<Common> commonList) {
            this.context = context;
            this.commonList = commonList;
        }

        @Override
        public int getCount() {
            return commonList == null ? 0 : commonList.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (view != null) {
                // A recycled view whose tag is not a ViewHolder is replaced by a newly inflated
                // row.
                viewHolder = (ViewHolder) view.getTag();
            }
            if (viewHolder == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
                viewHolder.nameText = (TextView) view.findViewById(R.id.nameTitle);
                viewHolder.line = view.findViewById(R.id.custom_divider);

                view.setTag(viewHolder);
            }

            final Common common = commonList.get(position);

            viewHolder.nameText.setText(common.getLevelName());

            // A new listener is set on each bind, so a recycled row opens the grade it currently
            // shows.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GradeListActivity.this, ClassListActivity.class);
                    // Only the grade's level id is passed on; the school and section are not
                    // forwarded to ClassListActivity.
                    intent.putExtra("gradeItemId", common.getLevelId());
                    GradeListActivity.this.startActivity(intent);
                }
            });

            return view;
        }
    }

}
