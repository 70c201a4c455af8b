/*
 * Lets the user edit either the name or the brief of one circle, chosen by the "isFromName" intent
 * extra, then sends the new value to the server. onCreate reads the extras into fields first, and
 * then sets up the title bar and the single visible input from them. Pressing the right button
 * checks the length, then runs a BaseHttpTask with the ticket, a URL and form fields. On success
 * the activity returns the new value as its result, writes it to the local CircleInfoDao and
 * finishes; name edits also send a broadcast.
 */
package com.selmelia.jalvilio.android.activity.mycircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.CircleInfoDao;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.DelEditText;
import com.selmelia.jalvilio.android.view.textview.CanDoubleClickTextView;

import java.util.HashMap;

/**
 * The layout is shared by both modes: one of the two inputs is hidden and the title text tells
 * them apart.
 */
public class ModifyCircleInfo extends BaseActivity{
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private CanDoubleClickTextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    @InjectView(R.id.name)
    private DelEditText namDelEditText;
    @InjectView(R.id.brief)
    private EditText brief;
    
    /**
     * Prefill values from the launching intent; initView puts them in the inputs and places the
     * cursor after them.
     */
    private String oldName;
    private String oldBrief;
    /**
     * Chooses the mode: true edits the name, and false (also the default when the extra is absent)
     * edits the brief.
     */
    private boolean isFromName = false;
    /**
     * Circle id sent to the server, used as the key for the local update and added to the name
     * broadcast.
     */
    private String circleId;
    
    /**
     * DAO fetched once when the activity is created and used only after a successful server reply.
     */
    private CircleInfoDao circleInfoDao = DBManager.getCircleInfoDao();
    
    /**
     * initData must run before initTitle and initView, because both of those read isFromName and
     * the old values; otherwise the screen would always open in brief mode with empty text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_info);
        initData();
        initTitle();
        initView();
    }

    /**
     * With no intent, every field keeps its default, so the brief mode is shown.
     */
    private void initData(){
        Intent intent = getIntent();
        if(intent != null){
            oldName = intent.getStringExtra("oldName");
            oldBrief = intent.getStringExtra("oldBrief");
            isFromName = intent.getBooleanExtra("isFromName", false);
            circleId = intent.getStringExtra("circleId");
        }
    }
    
    /**
     * Sets the back button to just finish, with no result set, so the caller gets nothing back.
     * The right button runs the validate-and-submit flow.
     */
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        if(isFromName){
            title.setText("圈子名称");
        }else{
            title.setText("圈子简介");
        }
        
        rightBtn.setVisibility(View.VISIBLE);
        rightBtn.setText("完成");
        rightBtn.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if(isFromName){
                    // The value is stored in a field rather than a local because the success
                    // callback and sendSuccessBroadCast read it later, after the request finishes.
                    nameStr = namDelEditText.getEditableText().toString().trim();
                    // An empty or all-whitespace name is rejected before any request is made.
                    if (Validators.isEmpty(nameStr)) {
                        ToastUtils.displayTextShort(ModifyCircleInfo.this, "请输入圈子名称！");
                    }else if(StringUtil.getRealLength(nameStr) > 30){
                            ToastUtils.displayTextShort(ModifyCircleInfo.this, "圈子名称不能超过15个汉字！");
                    }else{
                        // Each click builds a new task, so the three callbacks below belong to
                        // this request only.
                        BaseHttpTask task = new BaseHttpTask(ModifyCircleInfo.this, false);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            
                            @Override
                            public void successCallback(Results results) {
                                // The server message is shown first. The result intent carries
                                // "newName" so the caller can update its view, and the local row
                                // is changed only once the server has accepted the value.
                                ToastUtils.displayTextShort(ModifyCircleInfo.this, results.getMessage());
                                Intent intent = new Intent();
                                intent.putExtra("newName", nameStr);
                                setResult(RESULT_OK, intent);
                                circleInfoDao.modifyCircleNameById(nameStr, circleId);
                                sendSuccessBroadCast();
                                finish();
                            }
                        });
                        
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            
                            @Override
                            public void failCallback(Results results) {
                                ToastUtils.displayTextShort(ModifyCircleInfo.this, results.getMessage());
                            }
                        });
                        
                        // The data callback passes the response JSON on unchanged.
                        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                            
                            @Override
                            public Object dataCallback(JSONObject json) throws JSONException {
                                return json;
                            }
                        });
                        
                        // The three Params go to execute in this order: login ticket, full
                        // endpoint URL, then form fields. Both branches build them the same way,
                        // differing only in path and field name.
                        Params params1 = new Params(getLoginedUser().getTicket());
                        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/name_setting.json";
                        Params params2 = new Params(url);
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("name", nameStr);
                        paramsMap.put("circleId", circleId);
                        Params params3 = new Params(paramsMap);
                        task.execute(params1,params2,params3);
                    }
                    
                    
                }else{
                    // The brief may be empty; only its length is checked.
                    briefStr = brief.getEditableText().toString().trim();
                    // The same getRealLength measure as the name, with the limit raised to 100.
                    if(StringUtil.getRealLength(briefStr) > 100){
                        ToastUtils.displayTextShort(ModifyCircleInfo.this, "圈子简介不能超过50个汉字！");
                    }else{
                        BaseHttpTask task = new BaseHttpTask(ModifyCircleInfo.this, false);
                        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                            
                            @Override
                            public void successCallback(Results results) {
                                ToastUtils.displayTextShort(ModifyCircleInfo.this, results.getMessage());
                                Intent intent = new Intent();
                                // The brief result travels under "newBrief". Unlike the name
                                // branch, no broadcast is sent here.
                                intent.putExtra("newBrief", briefStr);
                                setResult(RESULT_OK, intent);
                                circleInfoDao.modifyCircleBriefById(briefStr, circleId);
                                finish();
                            }
                        });
                        
                        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                            
                            @Override
                            public void failCallback(Results results) {
                                ToastUtils.displayTextShort(ModifyCircleInfo.this, results.getMessage());
                            }
                        });
                        
                        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                            
                            @Override
                            public Object dataCallback(JSONObject json) throws JSONException {
                                return json;
                            }
                        });
                        
                        Params params1 = new Params(getLoginedUser().getTicket());
                        String url = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/circle/brief_setting.json";
                        Params params2 = new Params(url);
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("brief", briefStr);
                        paramsMap.put("circleId", circleId);
                        Params params3 = new Params(paramsMap);
                        task.execute(params1,params2,params3);
                    }
                }
                
            }
        });
    }
    
    
    /**
     * 发送更新圈子名称的广播
     */
    private void sendSuccessBroadCast() {
        // Receivers registered for this action get the new name and the circle id. The broadcast
        // is sent only after a successful name change.
        Intent intent = new Intent("modify.name.icon.broadcast");
        intent.putExtra("name", nameStr);
        intent.putExtra("circleId", circleId);
        sendBroadcast(intent);
    }

    /**
     * Shows only the input for the current mode, fills it with the old value and puts the cursor
     * at its end.
     */
    private void initView(){
        if(isFromName){
            brief.setVisibility(View.GONE);
            namDelEditText.setVisibility(View.VISIBLE);
            namDelEditText.setText(oldName);
            // The cursor position is the full length of the old text, so typing continues after
            // it.
            namDelEditText.setSelection(oldName.length());
        }else{
            brief.setVisibility(View.VISIBLE);
            brief.setText(oldBrief);
            brief.setSelection(oldBrief.length());
            namDelEditText.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hold the trimmed input from the last click, for use by the asynchronous success callbacks.
     */
    private String briefStr;
    private String nameStr;

}
