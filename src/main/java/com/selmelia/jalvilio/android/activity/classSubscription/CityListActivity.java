/*
 * Shows city-level entries fetched from the server for the logged-in user's school, and lets the
 * user pick one to go deeper into the subscription screens. onCreate calls initViews, which sets
 * up the title bar and calls getCityList. getCityList sends the request through BaseHttpTask with
 * the user's ticket; its success callback merges the returned map into dataMap, and showCityList
 * then reads the "cityList" entry into a ListAdapter. A tapped row opens SectionsListActivity if
 * its level name equals the one fixed name checked in getView, and ClassCircleListActivity for any
 * other entry, passing the row's id and name as extras.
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

public class CityListActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.subscription_list)
	private ListView subscriptionListView;
	private ListAdapter listAdapter = null;
	/**
	 * Collects every key of each successful response map; showCityList reads only "cityList" from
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
	    title.setText("选择市");
		title.setVisibility(View.VISIBLE);
    	returnBtn.setVisibility(View.VISIBLE);
    	// The back control only closes this screen; no result is returned to the caller.
    	returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	// The fetch starts at once; the list has no adapter until the success callback runs.
    	getCityList("1");
    }
    /**
     * Builds and starts a new HTTP task on each call. dataOption is sent as given, but parentId is
     * always the logged-in user's school id, so no argument can change it.
     */
    public void getCityList(String dataOption) {    	
    	BaseHttpTask getCityTast = new BaseHttpTask(this, true);
    	getCityTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				Map<String, Common> recommData = (Map<String, Common>) result.getObject();
				// putAll merges rather than replaces, so keys from an earlier response survive
				// unless the new response repeats them.
				dataMap.putAll(recommData);			
				// showCityList builds the adapter only on its first call; if getCityList runs
				// again, dataMap is updated but the rows already on screen are not rebuilt.
				showCityList();
			}
		});
    	getCityTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {	
				// On failure the screen is finished, then the server message is shown in a short
				// toast with this activity as context.
				finish();
				ToastUtils.displayTextShort(CityListActivity.this, result.getMessage());
			}
		});
    	getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				// Hands the raw response JSON to JsonEntityUtils.getCircleSubscribeList; the
				// success callback above casts the result's object to a map keyed by names such as
				// "cityList".
				return JsonEntityUtils.getCircleSubscribeList(jSONObject);
			}
		});
    	// The three Params are built as ticket, URL and request fields, and are passed to execute
    	// in that same order.
    	Params ticketParam = new Params(getLoginedUser().getTicket());
		// The fixed path is appended to the configured base URL, so a base of "X" gives
		// "X/group/2/groupSubscribe.htm".
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/groupSubscribe.htm";
		Params urlParam = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dataOption", dataOption);
		paramsMap.put("parentId", getLoginedUser().getSchoolId());
		Params dataParam = new Params(paramsMap);
		getCityTast.execute(ticketParam, urlParam, dataParam);
    }
        
    private void showCityList() {
		if (listAdapter == null) {
			List<Common> commonList = new ArrayList<Common>();			
			// A missing "cityList" key leaves commonList empty, so the screen shows zero rows
			// instead of failing.
			Object cityObj = dataMap.get("cityList");
			if (cityObj != null) {
				commonList.addAll((List<Common>) cityObj);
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
	 * getItem returns null and getItemId returns 0 for every position, so getView reads row data
	 * straight from commonList by position.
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
			// A null list counts as zero rows, and a list of 3 entries gives 3 rows.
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
			// A recycled view is reused only if it carries a ViewHolder tag; one without a tag
			// falls through to a fresh inflate below.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder == null) {
				// Inflating with a null root means the layout's root layout_* attributes are not
				// resolved against the list.
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
				viewHolder = new ViewHolder();
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
				viewHolder.nameTitle = (TextView) convertView.findViewById(R.id.nameTitle);
				viewHolder.line = convertView.findViewById(R.id.custom_divider);
				// Storing the holder as the tag lets the next getView on this recycled view skip
				// the findViewById lookups.
				convertView.setTag(viewHolder);
			}

			final Common common = commonList.get(position);
			viewHolder.nameTitle.setText(common.getLevelName());
			// The matching row sends "cityId" and "cityGo" to SectionsListActivity. Any other row
			// sends "cityItemId" and "cityValue" to ClassCircleListActivity, which checks that
			// flag before loading children of that id.
			if(common.getLevelName().equals("直属学校")){
				// A new listener is set on every bind, replacing the one from the view's previous
				// position, so a click always uses the entry now shown.
				viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CityListActivity.this, SectionsListActivity.class);
						intent.putExtra("countryItemName", common.getLevelName());
						intent.putExtra("cityId", common.getLevelId());
						intent.putExtra("cityGo", true);
						startActivity(intent);		
					}
				});	
			}else{
				viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CityListActivity.this, ClassCircleListActivity.class);
						intent.putExtra("cityItemId", common.getLevelId());
						intent.putExtra("countryItemName", common.getLevelName());
						// The data option is read from the logged-in user at click time, not taken
						// from this screen's request.
						intent.putExtra("classDataOpition", getLoginedUser().getDataOption());
						intent.putExtra("cityValue", true);
						startActivity(intent);		
					}
				});
			}
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout itemLayout;
		TextView nameTitle;
		View line;
	}
}
