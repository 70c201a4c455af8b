/*
 * Shows a fixed list of four school-stage labels and opens a school list for the stage the user
 * taps. onCreate reads the intent extras and picks parentId from either the city id or the country
 * item id, depending on which flag is set. The adapter sets the row text, and on each bind it also
 * installs the list's item-click listener. The countryItemName extra decides whether a tap opens
 * DirectlySchoolListActivity, which gets the stage index and parentId, or SchoolListActivity,
 * which gets the stage index with the country and data extras.
 */
package com.selmelia.jalvilio.android.activity.classSubscription;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;

public class SectionsListActivity extends BaseActivity {

	/**
	 * Its value is the same key that onCreate reads the city id under.
	 */
	public static final String		DIRCITYID			= "cityId";

	public static final String		CITYGO				= "cityGo";

	public static final String		COUNTRYGO				= "countryGo";

	private ListAdapter				listAdapter;

	@InjectView(R.id.subscription_list)
	private ListView				subscriptionListView;
	@InjectView(R.id.title)
	private TextView				title;
	@InjectView(R.id.returnBtn)
	private RelativeLayout			returnBtn;

	/**
	 * A row's position (0 to 3) is the stage index passed to the next screen.
	 */
	private String					sectionList[]		= { "幼儿园", "小学", "初中", "高中" };

	private String					cityId;

	private boolean					cityGo;
	private boolean					countryGo;
	private String	country;
	private String	data;
	private String parentId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.class_circle_list);

		Intent i = getIntent();

		country = i.getStringExtra("countryItemId");
		data = i.getStringExtra("classDataOpition");
		cityId = i.getStringExtra("cityId");
		
		cityGo = i.getBooleanExtra(CITYGO, false);
		countryGo = i.getBooleanExtra(COUNTRYGO, false);
		
		
		// cityGo is checked first, so if both flags are true parentId is the city id. If neither
		// flag is set, parentId stays null.
		if(cityGo){
			parentId = cityId;
		}else if(countryGo){
			parentId = country;
		}

		initViews();
	}

	public void initViews() {
		title.setText("选择学段");
		title.setVisibility(View.VISIBLE);
		returnBtn.setVisibility(View.VISIBLE);

		returnBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listAdapter = new ListAdapter();
		subscriptionListView.setAdapter(listAdapter);
	}

	/**
	 * Row views are cached in the view's tag so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView			t1;
		View				line;
		LinearLayout		itemLayout;
	}

	private class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sectionList.length;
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
		public View getView(final int position, View view, ViewGroup parent) {

			ViewHolder viewHolder = null;
			// A recycled view is reused only when its tag already holds a holder. Otherwise a new
			// row is inflated and tagged.
			if (view != null) {
				viewHolder = (ViewHolder) view.getTag();
			}
			if (viewHolder == null) {
				view = LayoutInflater.from(SectionsListActivity.this).inflate(R.layout.listview_item_class_circle, null);
				viewHolder = new ViewHolder();
				viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
				viewHolder.t1 = (TextView) view.findViewById(R.id.nameTitle);
				viewHolder.line = view.findViewById(R.id.custom_divider);
				view.setTag(viewHolder);
			}
			viewHolder.t1.setText(sectionList[position]);
			
			// The extra is read on every bind and never changes, so every bind installs a listener
			// of the same kind on the whole list.
			String countryItemName = getIntent().getStringExtra("countryItemName");
			
			if(countryItemName.equals("直属学校")){
				subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						
						Intent intentDir = new Intent(SectionsListActivity.this, DirectlySchoolListActivity.class);
						// The index comes from the tapped row. For example, the third label gives
						// 2.
						intentDir.putExtra("sectionItemIdDir", position);
						intentDir.putExtra("schooId", parentId);
						startActivity(intentDir);
						
					}
				});
			}else{
				subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
						
						Intent intent = new Intent(SectionsListActivity.this, SchoolListActivity.class);
						intent.putExtra("sectionItemId", position);
						intent.putExtra("countryItemId1", country);
						intent.putExtra("classDataOpition1", data);
						
						startActivity(intent);
						
					}
				});
			}
			

			return view;
		}
	}

}
