/*
 * Edits the remark name of one friend. The screen opens prefilled with the current remark and
 * checks it against a 20 limit when the user taps Done. It then posts userId, targetId and remark
 * to the Etoh server. On success it stores the returned modifyTime in NoticeDB, writes the remark
 * to the local remark table, and clears the friend map in RemarkNameCache. Finally it broadcasts
 * "action.friend.name.modify" with the friend id and the name to display, then closes.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameCache;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.HashMap;

/**
 * 好友备注名
 */
public class FriendRemarkNameActivity extends SocketServiceActivity {
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.contentEditText)
    private DelEditText editText;

    /**
     * The current remark from the "remark.name" extra, used only to prefill the field.
     */
    private String name;
    /**
     * The friend's id from the "userId" extra, sent as targetId.
     */
    private String friendId;

    /**
     * Opened per logged-in user id; a successful update stores "remark_modify_time" in it.
     */
    private NoticeDB noticeDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_remark_name);
        name = getIntent().getStringExtra("remark.name");
        friendId = getIntent().getStringExtra("userId");
        noticeDB = new NoticeDB(this, getLoginedUser().getUserId());
        init();
    }

    private void init() {

        title.setText("设置备注");
        returnBtn.setVisibility(View.VISIBLE);

        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimmed text, so a field of only spaces becomes "", which nothing here blocks;
                // it is sent as an empty remark.
                String newName = editText.getEditableText().toString().trim();

                // A length over 20 is rejected and exactly 20 passes.
                if (StringUtil.getRealLength(newName) > 20) {
                    ToastUtils.displayTextShort(FriendRemarkNameActivity.this, "备注名称不能超过20个字符");
                } else {
                    requestModifyRemark(friendId, newName);
                }
            }
        });

        rightBtn.setText("完成");
        rightBtn.setVisibility(View.VISIBLE);

        // The caret is placed after the prefilled text.
        if (!Validators.isEmpty(name)) {
            editText.setText(name);
            editText.setSelection(name.length());
        }

    }

    private void requestModifyRemark(final String targetId, final String remark) {
        // Kept final so the success callback uses the same user for the DB write as the request
        // uses for userId and URL.
        final LoginedUser loginedUser = getLoginedUser();

        BaseHttpTask task = new BaseHttpTask(this, false);
        // 设置回调--成功回调方法
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // The value comes from dataCallback's getLongValue, autoboxed into the result
                // object.
                Long modifyTime = (Long) result.getObject();
                noticeDB.setLongValue("remark_modify_time", modifyTime);
                // 更新本地名称
                DBManager.getNameRemarkDao().updateOrAddOneRemaek(remark, loginedUser.getUserId(), targetId);
                // 发送广播，更新界面
                Intent intent = new Intent("action.friend.name.modify");
                intent.putExtra("param.to.id", targetId);

                // For an empty remark the broadcast carries the friend's stored name instead; with
                // no EtohUser record the name extra is omitted.
                if (Validators.isEmpty(remark)) {
                    EtohUser etohUser = DBManager.getEtohUserDaoAdapter().getEtohUser(targetId);
                    if (etohUser != null) {
                        intent.putExtra("param.remark.name", etohUser.getName());
                    }
                } else {
                    intent.putExtra("param.remark.name", remark);
                }
                // The cached friend map is dropped after the local DB write.
                RemarkNameCache.setFriendRemarkMapNull();
                sendBroadcast(intent);
                finish();

            }
        });
        // 设置回调--失败回调方法
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // The server message is shown through the application context.
                ToastUtils.displayTextShort(AppApplication.getApplication(), result.getMessage());
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return jsonObject.getLongValue("modifyTime");
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());
        // 执行
        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/remark/updateRemark.json";
        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", loginedUser.getUserId());
        paramsMap.put("targetId", targetId);
        // The remark may be an empty string, for example after clearing the field.
        paramsMap.put("remark", remark);

        Params param3 = new Params(paramsMap);

        task.execute(param1, param2, param3);
    }
}
