/*
 * Edits one child's name. onCreate reads the child id and current name from intent extras and
 * initView prefills the text box. The Done button compares the trimmed input with the old name:
 * empty input shows a toast, an unchanged name just finishes, and a new name goes to
 * modifyNameTask. Once the server accepts it, the name is updated in the list and info tables and
 * a refresh broadcast is sent for MyChildListActivity. The new name is then returned in the result
 * intent and the screen finishes.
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
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyChildInClassDao;
import com.selmelia.jalvilio.android.db.MyChildInfoDao;
import com.selmelia.jalvilio.android.db.MyChildListDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * 修改孩子名字
 * 
 */
public class MyChildModifyChildNameActivity extends BaseActivity {

    /**
     * Extra keys read in onCreate; the caller must supply both.
     */
    public static final String CHILDID = "child_id";
    public static final String CHILDNAME = "child_name";

    private static MyChildInfoDao myChildInfoDao = DBManager.getMyChildInfoDao();
    private static MyChildInClassDao myChildInClassDao = DBManager.getMyChildInClassDao();
    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();

    @InjectView(R.id.nameEt)
    private EditText nameEt;
    // 完成按钮
    @InjectView(R.id.rightBtn2)
    private TextView doneBtn;
    // 标题区域
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;

    // 从上一个界面传递过来的孩子名
    private String oldChildName;
    // 孩子Id
    private String childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_class_name);

        // The child name extra must be present, because initView calls length() on it to put the
        // caret at the end.
        oldChildName = this.getIntent().getStringExtra(CHILDNAME);
        childId = this.getIntent().getStringExtra(CHILDID);
        initView();
    }

    private void initView() {
        // 孩子的名字填入输入框
        nameEt.setText(oldChildName);
        // 光标到末尾
        nameEt.setSelection(oldChildName.length());
        title.setText("孩子姓名");

        // 返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        doneBtn.setVisibility(View.VISIBLE);
        doneBtn.setText("完成");
        doneBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Input is trimmed before comparing, so " Tom " against an old name of "Tom"
                // counts as unchanged and just finishes without a request; only a non-empty,
                // different name is sent.
                String newName = nameEt.getText().toString().trim();
                // 当名字不等于旧名字且不为空
                if (!StringUtils.equals(newName, oldChildName) && !"".equals(newName)) {
                    modifyNameTask(newName);
                } else if ("".equals(newName)) {
                    ToastUtils.displayTextShort(MyChildModifyChildNameActivity.this, "请输入孩子姓名");
                } else if (StringUtils.equals(newName, oldChildName)) {
                    // 名字没有更改，直接结束
                    finish();
                }

            }
        });

    }

    /**
     * 修改名字
     */
    private void modifyNameTask(final String newName) {
        BaseHttpTask modifyTask = new BaseHttpTask(this, true);

        modifyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            // Local tables change only after the server reports success, so a failed request
            // leaves the stored name as it was.
            @Override
            public void successCallback(Results result) {
                // 本地数据库更改名字
                myChildListDao.renameOneChildName(newName, getLoginedUser().getUserId(), childId);
                // 孩子基本信息页面的孩子名字更改
                myChildInfoDao.renameOneChildName(newName, getLoginedUser().getUserId(), childId);
                // 通知我的孩子列表刷新
                sendBroadcast(new Intent("action.refersh.my.childlist"));

                // The new name is written into this screen's own launching intent and returned
                // with RESULT_OK, so a caller that started it for a result reads the new value
                // under child_name.
                MyChildModifyChildNameActivity.this.getIntent().putExtra(CHILDNAME, newName);
                MyChildModifyChildNameActivity.this.setResult(RESULT_OK,
                        MyChildModifyChildNameActivity.this.getIntent());
                ToastUtils.displayTextShort(MyChildModifyChildNameActivity.this, "修改成功");
                finish();
            }

        });
        modifyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // Shows the server message as is, even when it is empty.
                ToastUtils.displayTextShort(MyChildModifyChildNameActivity.this, result.getMessage());

            }

        });
        modifyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Reuses the parser JsonEntityUtils.modifyClassName for this response.
                return JsonEntityUtils.modifyClassName(jsonObject);
            }

        });
        Params param1 = new Params(getLoginedUser().getTicket());
        // The rename endpoint is appended to the user's configured base URL.
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/modifyChildName.htm";
        Params param2 = new Params(httpUrl);
        // realName carries the trimmed new name, alongside the child id, user id, OS release and
        // network type.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("childId", childId);
        paramsMap.put("realName", newName);
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        modifyTask.execute(param1, param2, param3);
        LogUtils.info("info.out", "已经执行了");

    }

}
