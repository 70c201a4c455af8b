/*
 * Collects free-text feedback from the logged-in user and posts it to the server's leave-message
 * endpoint. Tapping send first checks the text, then builds a BaseHttpTask, sets its success,
 * failure and JSON-parsing callbacks, and runs it. The task gets three arguments: the user's
 * ticket, the endpoint URL and a map of form fields. The URL and every user field come from
 * getLoginedUser(), so a logged-in user is assumed whenever the button is pressed.
 */
package com.selmelia.jalvilio.android.activity.feedback;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.base.wpcf.util.StringUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;

import java.util.HashMap;

/**
 * 意见反馈类
 * 
 */
public class FeedbackActivity extends BaseActivity {
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.accountEditText)
    private EditText accountEditText;
    @InjectView(R.id.sendFeedBackBtn)
    private Button sendFeedBackBtn;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.feedback_add_question);
        // init runs after setContentView because it works on the injected views of the feedback
        // layout.
        init();
    }
    
    /**
     * 初始化
     */
    private void init() {
        title.setText("意见反馈");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Turning off single-line mode and horizontal scrolling makes long feedback wrap onto
        // several lines instead of scrolling sideways.
        accountEditText.setSingleLine(false);
        accountEditText.setHorizontallyScrolling(false);
        
        sendFeedBackBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(android.view.View view) {
                String userContent = accountEditText.getEditableText().toString();
                // The trimmed text is both checked for emptiness and sent, so surrounding spaces
                // never reach the server.
                String content = userContent.trim();
                // Input made only of whitespace counts as empty, and the field is cleared so the
                // leftover spaces vanish.
                if (content.equals("")) {
                    ToastUtils.displayTextLong(FeedbackActivity.this, "意见内容不能为空!");
                    accountEditText.setText("");
                }
                else if (userContent.length() > 150) {
                    // The 150 limit is measured on the untrimmed text, so surrounding spaces
                    // count: 148 characters plus three trailing spaces is rejected, although only
                    // 148 would be sent.
                    ToastUtils.displayTextLong(FeedbackActivity.this, "意见内容不能超过150个汉字!");
                }
                else {
                    // The success, failure and data callbacks are all set on this task before
                    // execute is called at the end of this branch.
                    BaseHttpTask addFeedbackHttpTask = new BaseHttpTask(FeedbackActivity.this, true);
                    addFeedbackHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                        
                        @Override
                        public void successCallback(Results result) {
                            // On success the field is cleared and the screen closes, returning the
                            // user to the previous screen.
                            ToastUtils.displayTextLong(FeedbackActivity.this, "提交成功，谢谢");
                            LogUtils.info("info.out", "意见内容提交成功：" + result.getMessage());
                            accountEditText.setText("");
                            FeedbackActivity.this.finish();
                        }
                    });
                    addFeedbackHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        
                        @Override
                        public void failCallback(Results result) {
                            // On failure the text stays in the field and the screen stays open, so
                            // the user can tap send again.
                            ToastUtils.displayTextLong(FeedbackActivity.this, "发送失败：" + result.getMessage());
                            
                        }
                    });
                    addFeedbackHttpTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                        
                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            // The response JSON is turned into the result object by
                            // JsonEntityUtils; a JSONException from parsing is declared to
                            // propagate to the task.
                            return JsonEntityUtils.addFeedbackQuestion(jsonObject);
                        }
                    });
                    
                    // The task takes its arguments in a fixed order: the login ticket, then the
                    // full endpoint URL, then the form field map.
                    Params param1 = new Params(getLoginedUser().getTicket());
                    String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/user/leaveMessage.htm";
                    Params param2 = new Params(httpUrl);
                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("userId", getLoginedUser().getUserId());
                    // Username, nickname and phone are optional and go under the server keys
                    // userName, realName and contactWay. Each is added only when non-empty, so
                    // blank values are left out of the map rather than sent.
                    if (StringUtils.isNotEmpty(getLoginedUser().getUsername())) {
                        paramsMap.put("userName", getLoginedUser().getUsername());
                    }
                    if (StringUtils.isNotEmpty(getLoginedUser().getNickName())) {
                        paramsMap.put("realName", getLoginedUser().getNickName());
                    }
                    if (StringUtils.isNotEmpty(getLoginedUser().getPhone())) {
                        paramsMap.put("contactWay", getLoginedUser().getPhone());
                    }
                    paramsMap.put("content", content);
                    // The OS release and current network type are attached to every submission
                    // alongside the content.
                    paramsMap.put("osVersion", Build.VERSION.RELEASE); // 获取系统版本号
                    paramsMap.put("netType", NetWorkUtils.getNetType(FeedbackActivity.this));// 获取网络类型
                    Params param3 = new Params(paramsMap);
                    addFeedbackHttpTask.execute(param1, param2, param3);
                    LogUtils.info("info.out", "已经执行了");
                }
            }
        });
    }
    
}
