/*
 * Lists county-level entries under a parent id and opens SectionsListActivity for the tapped row.
 * initViews reads the launching intent: with "cityValue" set it requests the children of the
 * "cityItemId" extra; otherwise, with "mainValue" set, it uses the logged-in user's school id.
 * With neither flag set it makes no request, and the list stays empty. getCountyList sends the
 * request through BaseHttpTask; on success the response map is merged into dataMap, and
 * showCountyList builds the adapter from its "countyList" entry.
 */
package com.selmelia.jalvilio.android.activity.classSubscription;

import android.annotation.SuppressLint;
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

public class ClassCircleListActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.subscription_list)
	private ListView subscriptionListView;
	private ListAdapter listAdapter = null;
	/**
	 * Set from the "cityValue" extra, which CityListActivity puts as true when it launches this
	 * screen.
	 */
	private boolean cityValue;
	/**
	 * Read from the "mainValue" extra; it is consulted only when cityValue is false.
	 */
	private boolean mainValue;
	/**
	 * Collects every key of each successful response; showCountyList reads only "countyList" from
	 * it.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);
        initViews();
    }
    
    public void initViews() {
	    title.setText("选择区县/直属");
		title.setVisibility(View.VISIBLE);
    	returnBtn.setVisibility(View.VISIBLE);
    	returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	Intent intent = getIntent();
    	String cityId = intent.getStringExtra("cityItemId");
    	// Both flags default to false, so an intent that carries neither extra starts no request.
    	cityValue = intent.getBooleanExtra("cityValue", false);
    	mainValue = intent.getBooleanExtra("mainValue", false);
    	// cityValue wins when both flags are true. For example, cityValue true with cityItemId "A"
    	// requests parentId "A", while mainValue alone requests the user's school id.
    	if (cityValue) {  		
    		getCountyList("2",cityId);
    	} else if(mainValue){
    		getCountyList("2",getLoginedUser().getSchoolId());
    	}
    }
    /**
     * The parent id comes from the caller, so one method serves both launch paths; dataOption is
     * sent unchanged.
     */
    public void getCountyList(String dataOption,String parentId) {    	
    	BaseHttpTask getCountyTast = new BaseHttpTask(this, true);
    	getCountyTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				Map<String, Common> recommData = (Map<String, Common>) result.getObject();
				// Merges into, rather than replaces, whatever an earlier response left in dataMap.
				dataMap.putAll(recommData);			
				// The adapter is built only once, so a second successful response changes dataMap
				// but not the displayed rows.
				showCountyList();
			}
		});
    	getCountyTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {	
				// On failure the screen is finished first, then the server message is shown in a
				// short toast.
				finish();
				ToastUtils.displayTextShort(ClassCircleListActivity.this, result.getMessage());
			}
		});
    	getCountyTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				// Passes the response JSON to the same parser the city screen uses; the success
				// callback expects a map containing "countyList".
				return JsonEntityUtils.getCircleSubscribeList(jSONObject);
			}
		});
    	Params ticketParam = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/groupSubscribe.htm";
		Params urlParam = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dataOption", dataOption);
		// If the launching intent lacked "cityItemId", parentId is null here and is stored in the
		// map as a null value.
		paramsMap.put("parentId", parentId);
		Params dataParam = new Params(paramsMap);
		getCountyTast.execute(ticketParam, urlParam, dataParam);
    }
    
    private void showCountyList() {
		if (listAdapter == null) {
			List<Common> commonList = new ArrayList<Common>();
			// A missing "countyList" key leaves the list empty, so zero rows are shown.
			Object countyObj = dataMap.get("countyList");
			if (countyObj != null) {
				commonList.addAll((List<Common>) countyObj);
			}
			listAdapter = new ListAdapter(this, commonList);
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
	 * getItem and getItemId return null and 0 for every position, so each row is bound by reading
	 * commonList directly.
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
			// A null list gives zero rows; otherwise there is one row per entry.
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

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Only a recycled view that holds a ViewHolder tag is reused; any other case inflates
			// a new row.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
				viewHolder = new ViewHolder();
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
				viewHolder.nameTitle = (TextView) convertView.findViewById(R.id.nameTitle);
				viewHolder.line = convertView.findViewById(R.id.custom_divider);
				// The tag keeps the looked-up child views with the row, so rebinding skips
				// findViewById.
				convertView.setTag(viewHolder);
			}

			final Common common = commonList.get(position);
			viewHolder.nameTitle.setText(common.getLevelName());
			// Every row opens SectionsListActivity, with no branch on its name. It passes the
			// row's id under "countryItemId" and sets the flag "countryGo", unlike the
			// "cityId"/"cityGo" pair that CityListActivity sends for its special row.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassCircleListActivity.this, SectionsListActivity.class);
					intent.putExtra("countryItemId", common.getLevelId());
					intent.putExtra("countryItemName", common.getLevelName());
					// The data option comes from the logged-in user when the row is clicked.
					intent.putExtra("classDataOpition", getLoginedUser().getDataOption());
					intent.putExtra("countryGo", true);
					startActivity(intent);		
				}
			});		
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout itemLayout;
		TextView nameTitle;
		View line;
	}
}
