/*
 * Lists school sections for a chosen unit and sends a tap to one of three screens. When the
 * countryItemName extra is 直属学校, the rows are the four sections, and a tap opens
 * DirectlySchoolPowerListActivity with a parent id taken from dirCityId or countryItemId,
 * depending on the cityGo and countryGo flags. For any other unit, a first row named after the
 * unit plus 教育局 opens PersonPowerListActivity, and the four section rows below it open
 * SchoolPowerListActivity with the position shifted down by one. ListAdapter reads the intent
 * extras once, when it is built, and rebuilds sectionList in getCount, which getView then indexes.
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
public class SectionsPowerListActivity extends BaseActivity
{

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.subscription_list)
    private ListView subscriptionListView;

    // 静态数据
    public static final String CITYGO = "cityGo";

    public static final String COUNTRYGO = "countryGo";

    /**
     * The adapter reads this extra with a literal string of the same value.
     */
    public static final String DIRCITYID = "dirCityId";

    private String country;

    private String data;

    /**
     * Parent id for the direct-school route. It keeps its earlier value when neither cityGo nor
     * countryGo is set, and starts as null.
     */
    private String parentId;

    private ListAdapter listAdapter;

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
        // 非直属学校时首项用来显示教育局的字样
        String[] sectionList;

        Intent activityIntent;

        final String name;

        final String id;

        final String dirCityId;

        boolean cityGo;

        boolean countryGo;

        public ListAdapter()
        {

            // The extras are read once, when initViews builds the adapter. countryItemName must be
            // present, because getCount and getView call name.equals on it.
            activityIntent = getIntent();
            name = activityIntent.getStringExtra("countryItemName");
            id = activityIntent.getStringExtra("countryItemId");
            dirCityId = activityIntent.getStringExtra("dirCityId");
            cityGo = activityIntent.getBooleanExtra(CITYGO, false);
            countryGo = activityIntent.getBooleanExtra(COUNTRYGO, false);

        }

        @Override
        public int getCount()
        {
            // sectionList is rebuilt here rather than in the constructor, so getView depends on
            // getCount having run first. For any unit other than 直属学校 the array has five entries,
            // and getView fills in the empty first one.
            if (name.equals("直属学校"))
            {
                sectionList = new String[]{"幼儿园", "小学", "初中", "高中"};
            }
            else
            {
                sectionList = new String[]{"", "幼儿园", "小学", "初中", "高中"};
            }
            return sectionList.length;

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
            if (convertView != null)
            {
                holder = (ViewHolder)convertView.getTag();
            }
            if (holder == null)
            {
                rowView = LayoutInflater.from(SectionsPowerListActivity.this).inflate(
                        R.layout.listview_item_class_circle, null);
                holder = new ViewHolder();
                holder.itemLayout = (LinearLayout)rowView.findViewById(R.id.itemLayout);
                holder.nameText = (TextView)rowView.findViewById(R.id.nameTitle);
                holder.line = rowView.findViewById(R.id.custom_divider);
                rowView.setTag(holder);
            }
            holder.nameText.setText(sectionList[position]);

            // For a unit other than 直属学校, position 0 is the bureau row. Its click is handled by a
            // listener on the row view itself, not by the list's item-click listener.
            if (position == 0 && !name.equals("直属学校"))
            {
                holder.nameText.setText(name + "教育局");
                rowView.setOnClickListener(new OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(SectionsPowerListActivity.this,
                                PersonPowerListActivity.class);
                        intent.putExtra("countryId", id);
                        intent.putExtra("schoolName", name + "教育局");
                        intent.putExtra("sectiongo", true);
                        startActivity(intent);

                    }
                });
            }
            else if (name.equals("直属学校"))
            {
                // For direct schools the position is the section index, e.g. tapping 小学 sends
                // sectionPowerIdDir "1".
                subscriptionListView.setOnItemClickListener(new OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (cityGo)
                        {
                            parentId = dirCityId;
                        }
                        else if (countryGo)
                        {
                            // ListAdapter.this.id is needed because the callback's long id
                            // parameter hides the adapter's id field.
                            parentId = ListAdapter.this.id;
                        }

                        Intent intentDir = new Intent(SectionsPowerListActivity.this,
                                DirectlySchoolPowerListActivity.class);
                        intentDir.putExtra(SchoolPowerListActivity.SESSIONNAME,
                                sectionList[position]);
                        intentDir.putExtra("sectionPowerIdDir", String.valueOf(position));
                        intentDir.putExtra("schooId", parentId);
                        startActivity(intentDir);

                    }

                });

            }
            else
            {
                // The first row is the bureau row, so the section index is position - 1. For
                // example, tapping 小学 at position 2 sends sectionItemId 1, the same index
                // SectionsPower1ListActivity uses.
                subscriptionListView.setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position,
                            long id)
                    {
                        Intent i = getIntent();
                        country = i.getStringExtra("countryItemId");
                        // Read from the intent on each tap and passed on under keys ending in 1.
                        data = i.getStringExtra("classDataOpition");

                        Intent intent = new Intent(SectionsPowerListActivity.this,
                                SchoolPowerListActivity.class);
                        intent.putExtra(SchoolPowerListActivity.SESSIONNAME,
                                sectionList[position]);
                        intent.putExtra("sectionItemId", position - 1);
                        intent.putExtra("countryItemId1", country);
                        intent.putExtra("classDataOpition1", data);
                        startActivity(intent);

                    }

                });

            }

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
