/*
 * Lists the classes of one grade and opens ClassCircleActivity for the tapped class. initViews
 * reads the grade id from the "gradeItemId" extra and calls getClassList with data option "6".
 * BaseHttpTask sends the request with the user's ticket; the success callback merges the response
 * map into dataMap, and showGroupList builds the adapter from its "groupList" entry. On failure
 * the screen closes and shows the server message.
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
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleActivity;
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

public class ClassListActivity extends BaseActivity {
	@InjectView(R.id.title)
	private TextView title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;
	@InjectView(R.id.subscription_list)
	private ListView subscriptionListView;
	private ListAdapter listAdapter = null;
	/**
	 * Collects every key of each successful response; showGroupList reads only "groupList".
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);
        initViews();
    }
    
    public void initViews() {
	    title.setText("选择班级");
		title.setVisibility(View.VISIBLE);
    	returnBtn.setVisibility(View.VISIBLE);
    	returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	// The only input this screen takes from its caller is the grade id extra.
    	Intent intent = getIntent();
    	String grade = intent.getStringExtra("gradeItemId");    	
    	// The grade id comes first and the data option second, matching the order of
    	// getClassList's parameters.
    	getClassList(grade,"6");
    }
    /**
     * Uses the same endpoint and parser as the city and county screens, but the request carries
     * gradeId where they send parentId.
     */
    public void getClassList(final String gradeId,String dataOption) {    	
    	BaseHttpTask getClassTast = new BaseHttpTask(this, true);
    	getClassTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void successCallback(Results result) {
				Map<String, Common> recommData = (Map<String, Common>) result.getObject();
				// putAll merges, so keys from an earlier response stay unless the new map repeats
				// them.
				dataMap.putAll(recommData);			
				// showGroupList builds the adapter only on its first call; later responses update
				// dataMap but not the rows on screen.
				showGroupList();
			}
		});
    	getClassTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
			@Override
			public void failCallback(Results result) {	
				// Failure finishes the screen before showing the server message as a short toast.
				finish();
				ToastUtils.displayTextShort(ClassListActivity.this, result.getMessage());
			}
		});
    	getClassTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
			@Override
			public Object dataCallback(JSONObject jSONObject) throws JSONException {
				return JsonEntityUtils.getCircleSubscribeList(jSONObject);
			}
		});
    	// The Params are passed to execute in the order ticket, URL, request fields.
    	Params ticketParam = new Params(getLoginedUser().getTicket());
		String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/groupSubscribe.htm";
		Params urlParam = new Params(httpUrl);
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("dataOption", dataOption);
		// If the launching intent had no "gradeItemId", gradeId is null and goes into the map as a
		// null value.
		paramsMap.put("gradeId", gradeId);
		Params dataParam = new Params(paramsMap);
		getClassTast.execute(ticketParam, urlParam, dataParam);
    }
    private void showGroupList() {
		if (listAdapter == null) {
			List<Common> commonList = new ArrayList<Common>();
			// A missing "groupList" key yields an empty list and zero rows.
			Object groupObj = dataMap.get("groupList");
			if (groupObj != null) {
				commonList.addAll((List<Common>) groupObj);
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
	 * getItem returns null and getItemId returns 0 for every position; getView reads each entry
	 * from commonList by position instead.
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
			// A null list counts as zero rows; a list of 5 classes gives 5 rows.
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
			// A recycled view is reused only if it carries a ViewHolder tag; otherwise a fresh row
			// is inflated below.
			if (convertView != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			if (viewHolder == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_class_circle, null);
				viewHolder = new ViewHolder();
				viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
				viewHolder.nameTitle = (TextView) convertView.findViewById(R.id.nameTitle);
				viewHolder.line = convertView.findViewById(R.id.custom_divider);
				// Keeping the holder in the tag lets later rebinds of this view skip the child
				// lookups.
				convertView.setTag(viewHolder);
			}

			final Common common = commonList.get(position);
			viewHolder.nameTitle.setText(common.getLevelName());
			// The listener is replaced on every bind, so a click always uses the class now shown
			// in the row.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ClassListActivity.this, ClassCircleActivity.class);
					// The level id is converted with toString() before it is put, so this extra is
					// always a String; the other two screens put getLevelId() as returned.
					intent.putExtra("groupId", common.getLevelId().toString());
					intent.putExtra("groupName", common.getLevelName());
					// Both flags are fixed to true for every row; nothing in this screen varies
					// them.
					intent.putExtra("isGraduation", true);
					intent.putExtra("isShowClass", true);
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
