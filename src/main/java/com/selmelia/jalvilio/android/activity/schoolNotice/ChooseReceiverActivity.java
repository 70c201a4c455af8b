/*
 * Lets the user choose which kind of receiver a school notice goes to, based on a permission map
 * passed in the intent under "map". onCreate splits that map into three groups. Common,
 * department, class and custom entries become list rows, kept as parallel key and value lists.
 * Next-unit, write and delete entries are skipped. Any other entry's value is shown in the
 * separate addType row. Tapping a list row opens the matching picker activity and closes this
 * screen.
 */
package com.selmelia.jalvilio.android.activity.schoolNotice;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.AddressBookSchoolActivity;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.entity.SchoolContactElement;
import com.selmelia.jalvilio.android.entity.SerializableMap;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 公告选择接收方界面
 */
public class ChooseReceiverActivity extends BaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.listView)
    private ListView listView;
    @InjectView(R.id.addName)
    private TextView addName;
    @InjectView(R.id.addType)
    private RelativeLayout addType;
    /**
     * Reads keyList and valueList directly, so both lists must be complete before initView sets it
     * on the list.
     */
    private UnitAdpater unitAdpater;
    /**
     * The empty map here is replaced in onCreate by the map from the intent.
     */
    private Map<String, String> typeMap = new LinkedHashMap<String, String>();
    /**
     * keyList and valueList are parallel: index i in both comes from the same map entry. The
     * adapter relies on this to map a tapped row back to its permission key.
     */
    private ArrayList<String> keyList = new ArrayList<String>();
    private ArrayList<String> valueList = new ArrayList<String>();
    private SerializableMap authMap = new SerializableMap();
    private String addStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_receiver);
        // The "map" extra must hold a SerializableMap; its getMap() supplies every entry processed
        // below.
        authMap = (SerializableMap) getIntent().getSerializableExtra("map");
        typeMap = authMap.getMap();
        // Rows appear in the order the map's entrySet iterates.
        for (Entry<String, String> en : typeMap.entrySet()) {
            if (en.getKey().equals(NoticeAuthEnum.COMMON.getValue()) || en.getKey().equals(NoticeAuthEnum.DEPT.getValue())
                    || en.getKey().equals(NoticeAuthEnum.CLASS.getValue()) || en.getKey().equals(NoticeAuthEnum.DEFINE.getValue())) {
                keyList.add(en.getKey());
                valueList.add(en.getValue());
            }
            else if (en.getKey().equals(NoticeAuthEnum.NEXT_UNIT.getValue()) || en.getKey().equals(NoticeAuthEnum.WRITE.getValue())
                    || en.getKey().equals(NoticeAuthEnum.DELETE.getValue())) {

            }
            else {
                // 其他权限
                addStr = en.getValue();
            }
        }
        initView();

        // The addType row is shown only when some unmatched entry had a non-empty value; no click
        // handling is attached to it here.
        if (!Validators.isEmpty(addStr)) {
            addType.setVisibility(View.VISIBLE);
            addName.setText(addStr);
        }
    }

    private void initView() {
        title.setVisibility(View.VISIBLE);
        title.setText("选择接收方");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        unitAdpater = new UnitAdpater();
        listView.setAdapter(unitAdpater);

    }

    /**
     * getItem returns null and getItemId returns 0, so rows are identified only by position into
     * keyList and valueList.
     */
    private class UnitAdpater extends BaseAdapter {

        @Override
        public int getCount() {
            return valueList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final ViewHolder viewHolder;
            // A recycled row reuses the holder stored in its tag; a new row is inflated and its
            // subviews are looked up once.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = LayoutInflater.from(ChooseReceiverActivity.this).inflate(R.layout.listview_item_unit, null);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.addName = (TextView) convertView.findViewById(R.id.addName);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                viewHolder.noFullLine = convertView.findViewById(R.id.noFullLine);
                viewHolder.fullLine = convertView.findViewById(R.id.fullLine);
                convertView.setTag(viewHolder);
            }
            // Only the name text is bound; the holder's addName and line views are not changed
            // here.
            viewHolder.name.setText(valueList.get(position));
            // A new listener is set on each bind, so it captures the row's current position, even
            // for a recycled view.
            viewHolder.itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    if ((keyList.get(position)).equals(NoticeAuthEnum.COMMON.getValue())) {
                        intent.setClass(ChooseReceiverActivity.this, CommonActivity.class);
                    }
                    else if ((keyList.get(position)).equals(NoticeAuthEnum.DEPT.getValue())) {
                        // The department option opens the address book at the logged-in user's
                        // first school contact, in department and add mode.
                        SchoolContactElement schoolElement = getLoginedUser().getSchoolContactList().get(0);
                        intent.setClass(ChooseReceiverActivity.this, AddressBookSchoolActivity.class);
                        intent.putExtra("deptName",schoolElement.getViewName());
                        intent.putExtra("schoolId",schoolElement.getSchoolId());
                        intent.putExtra("deptId", schoolElement.getDeptId());
                        intent.putExtra("isFirst", true);
                        intent.putExtra("isDeptGo", true);
                        intent.putExtra("isAdd", true);
                    }
                    else if ((keyList.get(position)).equals(NoticeAuthEnum.CLASS.getValue())) {
                        intent.setClass(ChooseReceiverActivity.this, ClassActivity.class);
                    }
                    else if ((keyList.get(position)).equals(NoticeAuthEnum.DEFINE.getValue())) {
                        intent.setClass(ChooseReceiverActivity.this, CustomActivity.class);
                    }

                    // keyList holds only the four keys tested above, so one branch always sets the
                    // target class before the start.
                    startActivity(intent);
                    // This screen finishes, so the chosen picker replaces it in the back stack.
                    ChooseReceiverActivity.this.finish();
                }
            });
            return convertView;
        }
    }

    /**
     * Holds a row's subviews so getView finds them once per inflated row.
     */
    private class ViewHolder {
        TextView name;
        TextView addName;
        RelativeLayout itemLayout;
        View noFullLine;
        View fullLine;
    }

}
