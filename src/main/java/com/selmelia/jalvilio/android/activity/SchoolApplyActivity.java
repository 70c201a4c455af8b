/*
 * Collects a school name, contact name and mobile number, checks them locally and posts them as an
 * application, and also shows a school count. Both requests are built on the base address from the
 * "website" intent extra. After a successful count fetch, the date and the value are cached in
 * system preferences, and later openings on the same day show the cached value. Validation runs in
 * a fixed order and stops at the first failure with a toast, so only a fully valid form starts the
 * upload. Success closes the screen; failure shows the server message and leaves the screen open
 * for another try.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.view.DelEditText;

import java.util.Date;
import java.util.HashMap;

public class SchoolApplyActivity extends BaseActivity
{

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.schoolName)
    private DelEditText schoolName;
    
    @InjectView(R.id.contactName)
    private DelEditText contactName;
    
    @InjectView(R.id.contactTel)
    private DelEditText contactTel;
    
    @InjectView(R.id.btnApply)
    private Button btnApply;
    
    @InjectView(R.id.numTv)
    private TextView numTv;
    
    /**
     * Base address taken from the "website" extra; every request URL on this screen is appended to
     * it.
     */
    private String websiteConfig;
    
    private String schoolCount;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.school_apply);
        
        websiteConfig = getIntent().getStringExtra("website");
        LogUtils.info("info.out", "学校入驻接收地址：" + websiteConfig);
        
        init();
    }
    
    private void init()
    {
        title.setText("填写申请信息");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // The soft keyboard is hidden before finishing; isActive guards the call so it
                // runs only while the input method is active.
                InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                if (imm.isActive())
                {
                     imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);  
                }//隐藏软键盘
                SchoolApplyActivity.this.finish();
            }
        });
        
        // "000" is the fallback passed to the lookup and is treated as "no fetch recorded"; in
        // that case, or when the stored date is not today, a new request is made.
        String getSchoolCountTime = (String)getPreferenceModel().getSystemProperties("get_school_count_time", "000", Types.STRING);
        // The "000" test comes first, so getSchoolCountIfToday is only reached with a real stored
        // date string.
        if(getSchoolCountTime.equals("000") || !getSchoolCountIfToday(getSchoolCountTime))
        {
            getSchoolCount();
        }
        else 
        {
            String schoolCount = (String)getPreferenceModel().getSystemProperties("school_count", "000", Types.STRING);
            // A same-day fetch time with no stored count falls back to the fixed "800", the same
            // text a failed fetch shows.
            if(schoolCount.equals("000"))
            {
                numTv.setText("800");
            }
            else 
            {
                numTv.setText(schoolCount);
            }
        }
        
        btnApply.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                // Values are trimmed first, so input of only spaces counts as empty and the limits
                // below count characters after trimming.
                String sName = schoolName.getEditableText().toString().trim();
                String cName = contactName.getEditableText().toString().trim();
                String cTel = contactTel.getEditableText().toString().trim();
                
                // Checks run top to bottom and only the first failure is reported; for example, a
                // 16-character school name stops at the 15-character toast and nothing is sent,
                // even if the phone number is also invalid.
                if(sName.length()==0)
                {
                    ToastUtils.displayTextShort(SchoolApplyActivity.this, "请输入学校名称!");
                }
                else if(sName.length()>15)
                {
                    ToastUtils.displayTextShort(SchoolApplyActivity.this, "学校名称不能超过15个字!");
                }
                else if(cName.length()==0)
                {
                    ToastUtils.displayTextShort(SchoolApplyActivity.this, "请输入联系人姓名!");
                }
                else if(cName.length()>10)
                {
                    ToastUtils.displayTextShort(SchoolApplyActivity.this, "联系人姓名不能超过10个字!");
                }
                else if(cTel.length()==0)
                {
                    ToastUtils.displayTextShort(SchoolApplyActivity.this, "请输入手机号码!");
                }
                else if(cTel.length()>15)
                {
                    // Numbers longer than 15 characters are rejected before matchPhone runs; both
                    // failures show the same format message.
                    ToastUtils.displayTextShort(SchoolApplyActivity.this, "手机号码格式不正确!");
                }
                else if(!matchPhone(cTel))
                {
                    ToastUtils.displayTextShort(SchoolApplyActivity.this, "手机号码格式不正确!");
                }
                else
                {
                    BaseHttpTask applyTask = new BaseHttpTask(SchoolApplyActivity.this,
                            true);
                     // All three callbacks are registered before execute, so they are in place
                     // when the task reports back.
                     applyTask
                              .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                              {
                     
                                  @Override
                                  public void successCallback(Results result)
                                  {
                                      ToastUtils.displayTextLong(SchoolApplyActivity.this, "申请提交成功,我们会在2个工作日内与您联系");
                                      LogUtils.info("info.out", "学校入驻申请提交成功：" + result.getMessage());
                                      SchoolApplyActivity.this.finish();
                                  }
                              });
                     applyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                     {
                     
                         @Override
                         public void failCallback(Results result)
                         {
                            ToastUtils.displayTextLong(SchoolApplyActivity.this, "提交失败：" + result.getMessage() + "，请重试！");
                            // Re-enables the apply button so the user can submit again after the
                            // failure message.
                            btnApply.setEnabled(true);
                         }
                     });
                  
                     applyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
                     {
                     
                         @Override
                         public Object dataCallback(JSONObject jsonObject)
                                 throws JSONException
                         {
                             // Turns the raw JSON reply into the result object through
                             // JsonEntityUtils before the success or fail callback sees it.
                             return JsonEntityUtils.addSchoolApply(jsonObject);
                         }
                     });
                  
                     // The task takes three Params in order: a leading string (empty here, the
                     // login ticket in ScoreDetailActivity), the URL, then the form fields.
                     Params param1 = new Params("");
                     
                     String httpUrl = websiteConfig +"/school/schoolApply.htm";
                     Params param2 = new Params(httpUrl);
                  
                     HashMap<String, String> paramsMap = new HashMap<String, String>();
                     // The server reads the fields under these names: schoolName, applyUserName
                     // and mobileNumber.
                     paramsMap.put("schoolName", sName);
                     paramsMap.put("applyUserName", cName);
                     paramsMap.put("mobileNumber", cTel);
                     Params param3 = new Params(paramsMap);
                     applyTask.execute(param1, param2, param3);
                     // Logged right after execute, before any reply, so it marks that the request
                     // started, not that it succeeded.
                     LogUtils.info("info.out", "已经申请了");
                }
                
            }
        });
        
    }
    
    /**
     * Requests the count with an empty form. On success, the count is shown and cached together
     * with today's date. On failure, the fixed "800" is shown and nothing is cached, so the next
     * opening asks again.
     */
    private void getSchoolCount()
    {
        BaseHttpTask schoolCountTask = new BaseHttpTask(SchoolApplyActivity.this,
                true);
        schoolCountTask
                 .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                 {
                
                     @Override
                     public void successCallback(Results result)
                     {
                         LogUtils.info("info.out", "学校数量获取成功：" + result.getObject());
                         // Stores the date through date2StringByDay; getSchoolCountIfToday later
                         // reads it back through string2Date.
                         getPreferenceModel().saveSystemProperties("get_school_count_time", DateUtils.date2StringByDay(new Date()), Types.STRING);
                         // The count is stored as the string form of the parsed object, the same
                         // text that is shown just below.
                         getPreferenceModel().saveSystemProperties("school_count", result.getObject().toString(), Types.STRING);
                         numTv.setText(result.getObject().toString());
                     }
                 });
        schoolCountTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
        
            @Override
            public void failCallback(Results result)
            {
                LogUtils.info("info.out", "获取数量失败");
                numTv.setText("800");
                
            }
        });
     
        schoolCountTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
        
            @Override
            public Object dataCallback(JSONObject jsonObject)
                    throws JSONException
            {
                return JsonEntityUtils.getSchoolCount(jsonObject);
            }
        });
     
        Params param1 = new Params("");
        
        String httpUrl = websiteConfig + "/school/schoolCount.htm";
        Params param2 = new Params(httpUrl);
     
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        Params param3 = new Params(paramsMap);
        schoolCountTask.execute(param1, param2, param3);
        
    }
    
    /**
     * Parses the stored date and asks DateUtils whether it falls on the same day as now; true
     * means the cached count is reused and no request is made.
     */
    private boolean getSchoolCountIfToday(String recordTime)
    {
        Date rTime = DateUtils.string2Date(recordTime);
        return DateUtils.isInOneDay(rTime, new Date());
    }
    
    
    


}
