/*
 * Lists schools under either a region or the logged-in user's own school, then opens
 * GradeListActivity for the school the user taps. initViews reads the section, the region id, a
 * data option and the "sectionValue" flag from the launching intent. When the flag is true the
 * request's parent id is the user's school id, otherwise the region id; both branches send
 * dataOption "3". The success callback fills dataMap and builds the rows from its "schoolList"
 * entry, while a failure closes the screen with the server message. A tap forwards the school's
 * level id and the section.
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

public class SchoolListActivity extends BaseActivity {
    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;
    /**
     * Null until the first successful response, so showSchoolList builds the adapter only once.
     */
    private ListAdapter listAdapter = null;
    /**
     * Parsed response map; only the "schoolList" entry is read from it.
     */
    private Map<String, Object> dataMap = new HashMap<String, Object>();

    /**
     * Section index from "sectionItemId"; SectionsList1Activity puts the tapped row position
     * there, 0 to 3, and -1 means the extra was missing.
     */
    private int section;
    /**
     * Region id from "countryItemId1"; used as the parent id only when sectionValue is false.
     */
    private String country;
    private String dataOption;
    /**
     * False when the extra is absent. SectionsList1Activity always sets it to true, so launches
     * from there use the user's school id.
     */
    private boolean sectionValue;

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
        title.setText("选择学校");
        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SchoolListActivity.this.finish();
            }
        });

        Intent i = getIntent();
        section = i.getIntExtra("sectionItemId", -1);
        country = i.getStringExtra("countryItemId1");
        dataOption = i.getStringExtra("classDataOpition1");
        sectionValue = i.getBooleanExtra("sectionValue", false);
        // True sends the logged-in user's school id as parentId; false sends the region id, which
        // may be null if the caller left it out.
        if (sectionValue) {// 直属学校
            getSchoolList(section, "3", getLoginedUser().getSchoolId());
        } else {
            getSchoolList(section, "3", country);
        }
    }

    /**
     * The dataOption parameter shadows the field of the same name, so the request carries the
     * value passed in, "3" from both calls in initViews.
     */
    public void getSchoolList(int section, String dataOption, String parentId) {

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
                // Any failure closes this picker, returning the user to the section list with the
                // server message shown.
                SchoolListActivity.this.finish();
                ToastUtils.displayTextShort(SchoolListActivity.this, result.getMessage());
            }
        });

        getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            public Object dataCallback(JSONObject json) throws JSONException {
                return JsonEntityUtils.getCircleSubscribeList(json);
            }
        });

        // Ticket, URL and field map go to execute in this order.
        Params param1 = new Params(getLoginedUser().getTicket());

        // The same endpoint as the other pickers; only dataOption, parentId and section change.
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/groupSubscribe.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        paramsMap.put("parentId", parentId);
        // The int becomes text, e.g. section 3 is sent as "3" and a missing extra as "-1".
        paramsMap.put("section", "" + section);
        Params param3 = new Params(paramsMap);

        getCityTast.execute(param1, param2, param3);
    }

    /**
     * A missing "schoolList" key gives an empty list and zero rows; once the adapter exists,
     * further responses do not refresh it.
     */
    private void showSchoolList() {
        if (listAdapter == null) {
            List<Common> commonList = new ArrayList<Common>();
            Object listObj = dataMap.get("schoolList");
            if (listObj != null) {
                commonList.addAll((List<Common>) listObj);
            }
            // The adapter holds a new list copied from the response, so later dataMap changes are
            // not shown.
            listAdapter = new ListAdapter(SchoolListActivity.this, commonList);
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
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout itemLayout;
        TextView nameText;
        View line;
    }

    /**
     * getItem returns null and getItemId 0 for every position; click handlers read the school from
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
                // A recycled view without a ViewHolder tag falls through to a fresh inflate.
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

            // A new listener is set on each bind so a recycled row opens the school it now shows.
            viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = SchoolListActivity.this.getIntent();
                    // Reads the same "sectionItemId" extra as initViews, so the section matches
                    // the field.
                    section = i.getIntExtra("sectionItemId", -1);

                    Intent intent = new Intent(SchoolListActivity.this, GradeListActivity.class);
                    intent.putExtra("schoolItemId", common.getLevelId());// 学校id
                    // GradeListActivity reads the section back under "sectionItemId1" and the id
                    // with getStringExtra.
                    intent.putExtra("sectionItemId1", section);
                    SchoolListActivity.this.startActivity(intent);
                }
            });

            return view;
        }
    }
}
