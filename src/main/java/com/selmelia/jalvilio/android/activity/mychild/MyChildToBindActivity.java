package com.selmelia.jalvilio.android.activity.mychild;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyChildListDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.SecurityUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 绑定已有的孩子账号：孩子的账号和密码，加上与孩子的关系。成功后孩子加入本地孩子列表，并通知我的孩子列表刷新。
 */
public class MyChildToBindActivity extends BaseActivity {

    private static final int REQUEST_RELATION = 15;

    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();

    // 标题区域
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    // 完成按钮
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.childAccountEt)
    private EditText childAccountEt;
    @InjectView(R.id.childPasswordEt)
    private EditText childPasswordEt;
    @InjectView(R.id.relationArea)
    private RelativeLayout relationArea;
    @InjectView(R.id.relationTv)
    private TextView relationTv;

    // 选中的关系代码，未选时为空
    private String relationVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_to_bind);
        initView();
    }

    private void initView() {
        title.setText("绑定孩子");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        childPasswordEt.setFilters(getPasswordInputFilter());

        relationArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyChildToBindActivity.this, MyChildRelationshipChoseActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("type_val", relationVal);
                bundle.putString("type_name", relationTv.getText().toString());
                bundle.putBoolean("modify_on_page", false);
                intent.putExtras(bundle);
                startActivityForResult(intent, REQUEST_RELATION);
            }
        });

        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new NoDoubleClickListener() {

            @Override
            public void onNoDoubleClick(View v) {
                completeBind();
            }
        });
    }

    private void completeBind() {
        setSoftInputStatus(childPasswordEt, false);
        String account = StringUtils.trim(childAccountEt.getText().toString());
        String password = childPasswordEt.getText().toString();
        if (Validators.isEmpty(account)) {
            ToastUtils.displayTextShort(this, "请输入孩子账号");
        } else if (Validators.isEmpty(password)) {
            ToastUtils.displayTextShort(this, "请输入孩子密码");
        } else if (Validators.isEmpty(relationVal)) {
            ToastUtils.displayTextShort(this, "请选择与孩子的关系");
        } else {
            try {
                bindChildTask(account, password);
            } catch (Exception e) {
                LogUtils.error("error.out", e);
            }
        }
    }

    /**
     * 绑定孩子。密码用 SecurityUtils 加密后发送。
     */
    private void bindChildTask(String account, String password) throws Exception {
        doneBtn.setEnabled(false);
        BaseHttpTask bindTask = new BaseHttpTask(this, true);
        bindTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                doneBtn.setEnabled(true);
                // 通知我的孩子列表刷新
                sendBroadcast(new Intent("action.refersh.my.childlist"));
                ToastUtils.displayTextShort(MyChildToBindActivity.this, "绑定成功");
                setResult(RESULT_OK);
                finish();
            }
        });
        bindTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                doneBtn.setEnabled(true);
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(MyChildToBindActivity.this, result.getMessage());
                }
            }
        });
        bindTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.dealWithAddChild(jsonObject, getLoginedUser().getUserId(), myChildListDao);
            }
        });
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/bindChild.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("childAccount", account);
        paramsMap.put("childPassword", SecurityUtils.encrypt(password, "AES_KEY_PLACEHOLDER"));
        paramsMap.put("relationship", relationVal);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        bindTask.execute(param1, param2, param3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_RELATION == requestCode && RESULT_OK == resultCode && data != null) {
            relationVal = data.getStringExtra("type_val");
            relationTv.setText(data.getStringExtra("type_name"));
        }
    }
}
