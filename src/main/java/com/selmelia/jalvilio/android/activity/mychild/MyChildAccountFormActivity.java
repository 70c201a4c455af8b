/*
 * Shared base for the two child-account forms: a subclass passes the layout, title, name field id,
 * server path and parameter names through the constructor, and supplies checkForm and toastDone.
 * The done button runs complete. It validates the name and password through checkForm, then
 * requires a relationship. That relationship is picked in MyChildRelationshipChoseActivity and
 * comes back through onActivityResult. submitTask then posts the form with BaseHttpTask. On
 * success the response is parsed into the local child list, a refresh broadcast is sent, and the
 * screen closes with RESULT_OK.
 */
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
 * 绑定孩子和创建孩子账号共用的表单：孩子的账号或姓名、密码，加上与孩子的关系。成功后孩子加入本地孩子列表，
 * 并通知我的孩子列表刷新。
 */
public abstract class MyChildAccountFormActivity extends BaseActivity {

    /**
     * Request code that matches the relationship picker's answer in onActivityResult.
     */
    private static final int REQUEST_RELATION = 15;

    /**
     * Static DAO shared by every instance. It is handed to JsonEntityUtils.dealWithAddChild when
     * the server response is parsed.
     */
    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();

    // 标题区域
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    // 完成按钮
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    @InjectView(R.id.childPasswordEt)
    private EditText childPasswordEt;
    @InjectView(R.id.relationArea)
    private RelativeLayout relationArea;
    @InjectView(R.id.relationTv)
    private TextView relationTv;

    private final int layoutId;
    private final String titleText;
    // 账号或姓名的输入框
    private final int nameEtId;
    // 服务器地址（如 "/group/2/bindChild.htm"），账号或姓名、密码的参数名
    private final String path;
    private final String nameKey;
    private final String passwordKey;

    // 选中的关系代码，未选时为空
    private String relationVal;

    /**
     * Subclasses call this from their no-argument constructors. The values are read only after
     * onCreate; for example, nameEtId is looked up with findViewById in complete.
     */
    protected MyChildAccountFormActivity(int layoutId, String titleText, int nameEtId, String path, String nameKey,
            String passwordKey) {
        this.layoutId = layoutId;
        this.titleText = titleText;
        this.nameEtId = nameEtId;
        this.path = path;
        this.nameKey = nameKey;
        this.passwordKey = passwordKey;
    }

    /** The toast for what is missing or wrong in the typed name (or account) and password, null when both are fine. */
    protected abstract String checkForm(String name, String password);

    /** Tells the parent the child was bound or created. */
    protected abstract void toastDone(Results result);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the subclass. It must contain the view with nameEtId and every
        // view injected above, because initView and complete use them all.
        setContentView(layoutId);
        initView();
    }

    private void initView() {
        title.setText(titleText);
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
                Intent intent = new Intent(MyChildAccountFormActivity.this, MyChildRelationshipChoseActivity.class);
                Bundle bundle = new Bundle();
                // The current code and label are passed so the picker can mark the existing
                // choice; relationVal is null before the first pick. Passing modify_on_page as
                // false makes the picker only return the choice, without saving it on the server.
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
                complete();
            }
        });
    }

    private void complete() {
        setSoftInputStatus(childPasswordEt, false);
        // The name is trimmed but the password is not, so spaces in a password count toward its
        // length in checkForm.
        String name = StringUtils.trim(((EditText) findViewById(nameEtId)).getText().toString());
        String password = childPasswordEt.getText().toString();
        String wrong = checkForm(name, password);
        // The relationship is checked only after the subclass's checks pass, so one toast names
        // the first problem. For example, an empty name with no relation shows only the name
        // message.
        if (wrong == null && Validators.isEmpty(relationVal)) {
            wrong = "请选择与孩子的关系";
        }
        if (wrong != null) {
            ToastUtils.displayTextShort(this, wrong);
        } else {
            try {
                // An exception thrown while building the request, such as during encryption, is
                // logged and shows no toast.
                submitTask(name, password);
            } catch (Exception e) {
                LogUtils.error("error.out", e);
            }
        }
    }

    /**
     * 把表单发给服务器。密码用 SecurityUtils 加密后发送。
     */
    private void submitTask(String name, String password) throws Exception {
        // The button stays disabled until one of the callbacks below re-enables it, so a second
        // tap cannot submit again while the request runs.
        doneBtn.setEnabled(false);
        BaseHttpTask task = new BaseHttpTask(this, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                doneBtn.setEnabled(true);
                // 通知我的孩子列表刷新
                sendBroadcast(new Intent("action.refersh.my.childlist"));
                // toastDone runs before finish so the subclass can show its message with this
                // activity as context.
                toastDone(result);
                // RESULT_OK tells a caller that opened this form for a result that a child was
                // added.
                setResult(RESULT_OK);
                finish();
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                doneBtn.setEnabled(true);
                // A failure with an empty message only re-enables the button.
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(MyChildAccountFormActivity.this, result.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Parsing of the response JSON is delegated to JsonEntityUtils.dealWithAddChild,
                // together with the logged-in user's id and the shared child-list DAO.
                return JsonEntityUtils.dealWithAddChild(jsonObject, getLoginedUser().getUserId(), myChildListDao);
            }
        });
        // The task takes three Params in this order: the login ticket, the full URL (the site's
        // base URL plus the subclass's path), and the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + path;
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put(nameKey, name);
        // The password is encrypted with SecurityUtils before it is sent; the name goes as typed
        // after trimming.
        paramsMap.put(passwordKey, SecurityUtils.encrypt(password, "AES_KEY_PLACEHOLDER"));
        // relationVal is non-empty here because complete checked it before calling submitTask.
        paramsMap.put("relationship", relationVal);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns no RESULT_OK, so the previous code and label stay.
        if (REQUEST_RELATION == requestCode && RESULT_OK == resultCode && data != null) {
            relationVal = data.getStringExtra("type_val");
            relationTv.setText(data.getStringExtra("type_name"));
        }
    }
}
