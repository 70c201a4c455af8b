/*
 * Sends a friend request to a phone contact through the socket service. onCreate reads the "phone"
 * extra and starts an HTTP lookup of the matching account ID, and on success stores the response
 * message as userId. The verify button ignores taps until that ID is set, then builds a
 * FromRequestFriendMessage with the typed text and sends it on a new worker thread. A toast then
 * confirms the request was sent.
 */
package com.selmelia.jalvilio.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.socketservice.SocketServiceActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.NewFriendDao;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;

import java.util.HashMap;

import net.quatenex.weixinserver.message.FromRequestFriendMessage;

/**
 * 联系人邀请
 */
public class ContactsVerifyActivity extends SocketServiceActivity {

    public final static String PARAM_USER_ID = "userId";

    @InjectView(R.id.title)
    private TextView           title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout     returnBtn;
    @InjectView(R.id.verifyMessage)
    private EditText           verifyMessage;
    @InjectView(R.id.veriftBtn)
    private Button             veriftBtn;

    private NewFriendDao       newFriendDaoAdapter = DBManager.getNewFriendDao();
    private String             userId;
    /**
     * Replaced in onCreate by the "phone" extra, which may be null when the intent lacks it.
     */
    private String             phone               = "";
    /**
     * Created on the main thread so the worker thread can post its toast back through it.
     */
    private final Handler      handler             = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contacts_verify);

        phone = getIntent().getStringExtra("phone");

        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
        	@Override
            public void successCallback(Results results) {
        		// The server's message field carries the account ID; until this runs, userId stays
        		// null.
        		userId = results.getMessage();
            }
        });
        // 根据手机号查询账号ID
        Params userParams = new Params(getLoginedUser().getTicket());
        String prefixUrl = getLoginedUser().getWebsiteConfig().getEtohUrl();
        String getAccountIdByMobileUrl = prefixUrl + "/user/getAccountIdByMobile.htm";
        Params urlParams = new Params(getAccountIdByMobileUrl);
        HashMap<String, String> resultParamsMap = new HashMap<String, String>();
        resultParamsMap.put("mobile", phone);
        Params mobileParams = new Params(resultParamsMap);
        baseHttpTask.execute(userParams, urlParams, mobileParams);
        
        initWidgits();
    }

    private void initWidgits() {
        this.title.setText("添加手机联系人");
        this.returnBtn.setVisibility(View.VISIBLE);

        this.returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
                finish();
            }
        });

        this.veriftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
                // Taps before the lookup has succeeded do nothing, with no message to the user.
                if (userId == null) {
                    return;
                }
                Thread thread = new Thread(new Runnable() {

					@Override
                    public void run() {
                        // The EditText text is read on the worker thread at send time, so edits
                        // made before the tap are included.
                        String message = verifyMessage.getText().toString();
                        FromRequestFriendMessage requestFriendMessage = new FromRequestFriendMessage();
                        requestFriendMessage.setToUserId(userId);
                        requestFriendMessage.setFromUserId(getLoginedUser().getUserId());
                        requestFriendMessage.setVerifyMessage(message);
                        // Sent to userId with null as the second argument, through the
                        // SocketServiceActivity base class.
                        sendMessage(userId, null, requestFriendMessage);
                        
                        // Posted through the handler because this code runs off the UI thread; it
                        // shows once sendMessage returns.
                        ToastUtils.displayTextShort2Handler(ContactsVerifyActivity.this, "请求已发出", handler);
                    }

                });
                thread.setName("contactsVerify");
                thread.start();
            }

        });
    }

}
