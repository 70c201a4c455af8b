/*
 * Lists four fixed school sections, and a tap opens SchoolPowerListActivity for that section with
 * sectionValue set to true, so schools are listed under the logged-in user's own school id.
 * initViews sets the title and back button and attaches ListAdapter. ListAdapter's getView binds
 * the section names and sets the list's item-click listener. The tapped position, 0 to 3, becomes
 * the section index.
 */
package com.selmelia.jalvilio.android.activity.lower;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;

/**
 * 选择学段
 */
public class SectionsPower1ListActivity extends BaseActivity
{

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;

    /**
     * Read from the launching intent on each tap and passed on under the key countryItemId1.
     */
    private String country;

    /**
     * Read from the launching intent on each tap and passed on under the key classDataOpition1.
     */
    private String data;

    private ListAdapter listAdapter;

    // 学段列表
    private String[] sectionList = {"幼儿园", "小学", "初中", "高中"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_circle_list);

        initViews();
    }

    public void initViews()
    {
        title.setText("选择学段");
        title.setVisibility(View.VISIBLE);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        listAdapter = new ListAdapter();
        subscriptionListView.setAdapter(listAdapter);
    }

    /**
     * 适配器
     */
    private class ListAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            // Fixed at 4 to match sectionList; change both together, or getView will index past
            // the array.
            return 4;

        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View rowView = convertView;
            ViewHolder holder = null;
            // A recycled row is reused when it carries a ViewHolder tag; otherwise a new row is
            // inflated and tagged.
            if (convertView != null)
            {
                holder = (ViewHolder)convertView.getTag();
            }
            if (holder == null)
            {
                rowView = LayoutInflater.from(SectionsPower1ListActivity.this).inflate(
                        R.layout.listview_item_class_circle, null);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout)rowView.findViewById(R.id.itemLayout);
                holder.nameText = (TextView)rowView.findViewById(R.id.nameTitle);
                holder.line = rowView.findViewById(R.id.custom_divider);
                rowView.setTag(holder);
            }
            holder.nameText.setText(sectionList[position]);

            // The same listener is set again on every bind and the last one handles taps. It uses
            // the clicked position, not the position being bound.
            subscriptionListView.setOnItemClickListener(new OnItemClickListener()
            {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // 学段

                    Intent i = getIntent();
                    country = i.getStringExtra("countryItemId");
                    data = i.getStringExtra("classDataOpition");

                    Intent intent = new Intent(SectionsPower1ListActivity.this,
                            SchoolPowerListActivity.class);
                    // The position is the section index, e.g. tapping 初中 sends name 初中 and
                    // sectionItemId 2.
                    intent.putExtra(SchoolPowerListActivity.SESSIONNAME, sectionList[position]);
                    intent.putExtra("sectionItemId", position);
                    intent.putExtra("countryItemId1", country);
                    intent.putExtra("classDataOpition1", data);
                    // Tells SchoolPowerListActivity to use the user's school id as parentId
                    // instead of countryItemId1.
                    intent.putExtra("sectionValue", true);

                    startActivity(intent);

                }

            });

            return rowView;
        }
    }

    private static class ViewHolder
    {
        LinearLayout itemLayout;

        TextView nameText;

        View line;
    }
}
