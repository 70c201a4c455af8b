/*
 * Shows four fixed school sections and starts SchoolListActivity for the one the user taps, with
 * no network request. Row labels come from sectionList, and the tapped row position, 0 to 3, is
 * sent as "sectionItemId". The region id and data option received under "countryItemId" and
 * "classDataOpition" are passed on under the same keys with a "1" suffix, and "sectionValue" is
 * always set to true.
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

public class SectionsList1Activity extends BaseActivity {
    /**
     * Labels in display order; a label's index is the section the next screen gets, e.g. the
     * second entry is sent as 1.
     */
    private String[] sectionList = new String[] { "幼儿园", "小学", "初中", "高中" };
    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;

    private ListAdapter listAdapter;

    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    /**
     * country and data are filled only when a row is tapped, from this activity's launching
     * intent.
     */
    private String country;
    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);

        initViews();
    }

    public void initViews() {
        title.setText("选择学段");
        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SectionsList1Activity.this.finish();
            }
        });

        listAdapter = new ListAdapter();

        subscriptionListView.setAdapter(listAdapter);
    }

    private static class ViewHolder {
        LinearLayout itemLayout;
        TextView nameText;
        View line;
    }

    private class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Must equal sectionList.length: a larger count makes sectionList[position] throw, and
            // a smaller one hides labels.
            return 4;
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
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            }
            if (viewHolder == null) {
                view = LayoutInflater.from(SectionsList1Activity.this).inflate(R.layout.listview_item_class_circle, null);
                viewHolder = new ViewHolder();
                viewHolder.itemLayout = (LinearLayout) view.findViewById(R.id.itemLayout);
                viewHolder.nameText = (TextView) view.findViewById(R.id.nameTitle);
                viewHolder.line = view.findViewById(R.id.custom_divider);

                view.setTag(viewHolder);
            }

            viewHolder.nameText.setText(sectionList[position]);

            // The item click listener belongs to the whole ListView and is replaced on every
            // getView call; each replacement acts the same, and the clicked row comes from
            // onItemClick's own position parameter, which shadows getView's.
            subscriptionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    Intent i = SectionsList1Activity.this.getIntent();
                    country = i.getStringExtra("countryItemId");
                    data = i.getStringExtra("classDataOpition");
                    Intent intent = new Intent(SectionsList1Activity.this, SchoolListActivity.class);
                    // Row position 0 to 3 becomes the section SchoolListActivity sends to the
                    // server.
                    intent.putExtra("sectionItemId", position);
                    intent.putExtra("countryItemId1", country);
                    intent.putExtra("classDataOpition1", data);

                    // True makes SchoolListActivity send the logged-in user's school id as the
                    // parent id instead of country.
                    intent.putExtra("sectionValue", true);

                    SectionsList1Activity.this.startActivity(intent);
                }
            });

            return view;
        }

    }

}
