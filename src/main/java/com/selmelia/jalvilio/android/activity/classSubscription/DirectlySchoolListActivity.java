/*
 * Lists the schools the server returns for one parent id and section, and opens the grade picker
 * for the school the user taps. onCreate reads the parent id from the launching intent, and
 * initViews reads the section and sends one request with dataOption "4". The success callback
 * merges the parsed response into dataMap and builds the list adapter from its
 * "directlySchoolList" entry. A failed request closes the screen and shows the server message.
 * Tapping a row passes that school's level id and the section on to GradeListActivity.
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

public class DirectlySchoolListActivity extends BaseActivity {
    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;
    /**
     * Stays null until the first successful response; showSchoolList checks it, so the adapter is
     * built at most once for each activity instance.
     */
    private ListAdapter listAdapter = null;
    /**
     * Receives the parsed response map through putAll, so a key in a later response replaces an
     * earlier value; showSchoolList reads only "directlySchoolList".
     */
    private Map<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * Parent id taken from the launching intent under PARENTID and sent as "parentId"; it is null
     * if the caller left the extra out.
     */
    private String schooId;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * Callers must put the parent id under this constant; the key text is exactly "schooId", so a
     * retyped key would not match.
     */
    public static final String PARENTID = "schooId";

    /**
     * Section index from the "sectionItemIdDir" extra, or -1 when that extra is absent; the row
     * click handler reads it again.
     */
    private int section;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);

        // Must be set before initViews runs, because initViews starts the request that sends it.
        schooId = getIntent().getStringExtra(PARENTID);
        initViews();
    }

    public void initViews() {
        title.setText("选择学校");
        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DirectlySchoolListActivity.this.finish();
            }
        });

        section = getIntent().getIntExtra("sectionItemIdDir", -1);
        // 得到直属学校列表 dataOption == 4
        getDirectlySchoolList(section, "4", schooId);
    }

    /**
     * Builds a BaseHttpTask and passes execute three Params in this order: login ticket, full
     * endpoint URL, form fields. The success callback casts result.getObject() to a Map, so a
     * parser result of any other type would fail there with ClassCastException.
     */
    public void getDirectlySchoolList(int section, String dataOption, String schooId) {
        BaseHttpTask getCityTast = new BaseHttpTask(this, true);
        getCityTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            public void successCallback(Results result) {
                @SuppressWarnings("unchecked")
                Map<String, Common> recommData = (Map<String, Common>) result.getObject();
                dataMap.putAll(recommData);

                showSchoolList();// 显示学校列表
            }
        });

        getCityTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            public void failCallback(Results result) {
                // Any failure closes this picker, so the user is back on the previous screen with
                // the server message shown.
                DirectlySchoolListActivity.this.finish();
                ToastUtils.displayTextShort(DirectlySchoolListActivity.this, result.getMessage());
            }
        });

        getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            public Object dataCallback(JSONObject json) throws JSONException {
                return JsonEntityUtils.getCircleSubscribeList(json);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());

        // SchoolListActivity and GradeListActivity use the same path; only the form field values
        // differ.
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/groupSubscribe.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        paramsMap.put("parentId", schooId);
        // Concatenating with "" gives the decimal text, e.g. section 2 is sent as "2" and a
        // missing extra as "-1".
        paramsMap.put("section", "" + section);
        Params param3 = new Params(paramsMap);

        getCityTast.execute(param1, param2, param3);
    }

    /**
     * A missing "directlySchoolList" key leaves the list empty, so getCount returns 0 and no rows
     * show. Later successes still merge into dataMap but do not rebuild the adapter.
     */
    private void showSchoolList() {
        if (listAdapter == null) {
            List<Common> commonList = new ArrayList<Common>();
            Object listObj = dataMap.get("directlySchoolList");
            if (listObj != null) {
                commonList.addAll((List<Common>) listObj);
            }
            // The adapter gets a new list filled from the response, so later changes to dataMap do
            // not reach the rows.
            listAdapter = new ListAdapter(DirectlySchoolListActivity.this, commonList);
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
     * Caches a row's child views in the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    private static class ViewHolder {
        LinearLayout itemLayout;
        TextView nameText;
        View line;
    }

    /**
     * getItem returns null and getItemId 0 for every position, so a row's data reaches its click
     * handler only through the Common captured in getView.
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
            // A recycled view without a ViewHolder tag falls through to inflating a new row.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (viewHolder == null) {
                // With a null root, the item layout's own root layout params are not applied
                // against the ListView.
                view = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
                viewHolder.nameText = (TextView) view.findViewById(R.id.nameTitle);
                viewHolder.line = view.findViewById(R.id.custom_divider);

                view.setTag(viewHolder);
            }

            final Common common = commonList.get(position);

            viewHolder.nameText.setText(common.getLevelName());

            // A new listener is set on each bind, so a recycled row opens the school it now shows,
            // not the one it first showed.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(DirectlySchoolListActivity.this, GradeListActivity.class);

                    Intent i = DirectlySchoolListActivity.this.getIntent();
                    // Reads the same extra as initViews, so the value matches the field;
                    // GradeListActivity expects it under "sectionItemId1".
                    section = i.getIntExtra("sectionItemIdDir", -1);

                    // GradeListActivity reads this with getStringExtra, so the id arrives only if
                    // getLevelId yields a String.
                    intent.putExtra("schoolItemId", common.getLevelId());
                    intent.putExtra("sectionItemId1", section);
                    DirectlySchoolListActivity.this.startActivity(intent);
                }
            });

            return view;
        }
    }

}
