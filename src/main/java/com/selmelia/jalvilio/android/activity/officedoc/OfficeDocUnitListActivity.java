/*
 * Shows the units an official document was sent to as main recipients, copy recipients or
 * circulation recipients. The "type" extra (default 1) selects the title, the endpoint and the
 * JSON key that holds the names. initList requests the names for archId and unitId, with some
 * officedocType values remapped by module. It then splits the comma-separated reply into one list
 * row per unit.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.HashMap;

/**
 * 公文主送/抄送/传阅单位
 */
public class OfficeDocUnitListActivity extends OfficeBaseActivity {

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtnLayout;
    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.officedoc_unit_list)
    private ListView unitListView;

    /** 1主送单位，2抄送单位，3传阅单位 */
    private int type = 1;
    /**
     * Document id sent as "archId" to the endpoint.
     */
    private String archId;
    private String unitId;

    /**
     * Only consulted together with officedocType when that type is "1", "9" or "10", to decide the
     * remap.
     */
    private String officedocModule;
    private String officedocType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.officedoc_unit_list);
        init();
    }

    private void init() {
        // initData must run first, because the title and the request both read the fields it
        // fills.
        initData();
        initTitle();
        initList();
    }

    private void initData() {
        Intent intent = getIntent();
        // With no Intent, type stays 1 and the string fields stay null.
        if (intent != null) {
            type = intent.getIntExtra("type", 1);
            archId = intent.getStringExtra("archId");
            unitId = intent.getStringExtra("unitId");
            officedocType = intent.getStringExtra("officedocType");
            officedocModule = intent.getStringExtra("officedocModule");
        }
    }

    private void initTitle() {
        returnBtnLayout.setVisibility(View.VISIBLE);
        returnBtnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A type outside 1 to 3 leaves the title text as the layout set it.
        if (type == 1) {
            title.setText("主送单位");
        }
        else if (type == 2) {
            title.setText("抄送单位");
        }
        else if (type == 3) {
            title.setText("传阅单位");
        }
    }

    private void initList() {
        BaseHttpTask unitTask = new BaseHttpTask(this, true, true);
        unitTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // This is the string from the data callback, which is "" when result_json is
                // missing. In that case no adapter is set and the list stays empty.
                String unitNames = (String) result.getObject();
                if (!Validators.isEmpty(unitNames)) {
                    // For example, "A,B,C" gives three rows. "A,,B" keeps an empty middle row,
                    // while trailing empty pieces are dropped by split.
                    String[] strs = unitNames.split(",");
                    if (!Validators.isEmpty(strs)) {
                        ArrayAdapter<String> unitAdapter = new ArrayAdapter<String>(OfficeDocUnitListActivity.this, R.layout.officedoc_unit_list_item, strs);
                        unitListView.setAdapter(unitAdapter);
                    }
                }
            }
        });

        unitTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // A failure with an empty message fails silently.
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(OfficeDocUnitListActivity.this, result.getMessage());
                }
            }
        });

        unitTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObj) throws JSONException {
                JSONObject resultjson = null;
                if(jsonObj.containsKey("result_json")){
                	resultjson = jsonObj.getJSONObject("result_json");
                }
                
                // Type 1 reads "mainNames", type 2 reads "copyNames", and any other type reads
                // "readNames".
                return resultjson != null ? (type == 1 ? JsonEntityUtils.getNotNullString(resultjson, "mainNames") : (type == 2 ? JsonEntityUtils.getNotNullString(resultjson, "copyNames") : JsonEntityUtils.getNotNullString(resultjson, "readNames")))
                        : "";
            }
        });

        Params params = new Params(getLoginedUser().getTicket());

        // The main-recipient endpoint is the default for type 1 and for any value other than 2 or
        // 3.
        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteMainOfficedoc";
        if (type == 2) {
            url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteCopyOfficedoc";
        } else if (type == 3) {
            url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/remoteReadOfficedoc";
        }
        Params httpParams = new Params(url);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("archId", archId);
        
        // 部分公文子类按模块换成接口所用的类型，其余原样传
    	if("0".equals(officedocType)){
    		// "0" becomes "7" whatever the module is.
    		paramsMap.put("officedocType", "7");
    	}else if("1".equals(officedocType) && "4".equals(officedocModule)){
        	paramsMap.put("officedocType", "8");
        }else if("9".equals(officedocType) && "6".equals(officedocModule)){
        	paramsMap.put("officedocType", "7");
        }else if("10".equals(officedocType) && "6".equals(officedocModule)){
        	paramsMap.put("officedocType", "8");
        }else{
        	// Pairs without a remap pass through as they are. For example, type "1" with module
        	// "6" is sent as "1", and a null officedocType is put in as null.
        	paramsMap.put("officedocType", officedocType);
        }
        // Sent alongside archId, as given in the "unitId" extra.
        paramsMap.put("unitId", unitId);
        Params timeParams = new Params(paramsMap);

        // The task sends the login ticket, the URL and the form fields, then calls one of the
        // callbacks above.
        unitTask.execute(params, httpParams, timeParams);
    }
}
