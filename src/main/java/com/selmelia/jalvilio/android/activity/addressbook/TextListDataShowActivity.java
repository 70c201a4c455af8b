/*
 * Shows a titled, read-only list of plain strings passed in through intent extras. Each string is
 * wrapped in a map under the key "dataText", which SimpleAdapter binds to the dataText view of a
 * text-only row layout. The return button closes the screen.
 */
package com.selmelia.jalvilio.android.activity.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextListDataShowActivity extends BaseActivity {
    /**
     * Callers put an ArrayList of strings under PARAM_LIST_DATA and the screen title under
     * PARAM_TITLE.
     */
    public static final String PARAM_LIST_DATA = "list_data";
    public static final String PARAM_TITLE = "title";

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.dataList)
    private ListView dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_list);

        init(getIntent());
    }

    private void init(Intent intent) {
        String titleVal = intent.getStringExtra(PARAM_TITLE);

        title.setText(titleVal);
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        // This reads the same Intent that onCreate passed in. The list extra is required, because
        // the for-each below cannot iterate a null list; an empty list just shows no rows.
        ArrayList<String> dataSource = getIntent().getStringArrayListExtra(PARAM_LIST_DATA);
        for (String str : dataSource) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("dataText", str);

            data.add(map);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, data, R.layout.data_item_text_only, new String[] { "dataText" }, new int[] { R.id.dataText });
        dataList.setAdapter(simpleAdapter);
    }

}
