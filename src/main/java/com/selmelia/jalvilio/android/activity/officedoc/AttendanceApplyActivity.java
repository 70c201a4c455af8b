/*
 * Lets the user apply for a missed clock-in and sends that application to the office API. onCreate
 * reads every setting from the launching Intent, and initView then picks one of two layouts. When
 * isHoliday is set and typeStrList has entries, a wheel picker fills in type. Otherwise a fixed
 * label shows the date, the weekday and the given type text. The submit button checks the input
 * and calls submitApply. On success the parsed ClockInfo is broadcast and the screen closes.
 */
package com.selmelia.jalvilio.android.activity.officedoc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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
import com.selmelia.jalvilio.android.entity.attendance.ClockInfo;
import com.selmelia.jalvilio.android.inputbox.EmotionEditText;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.popupwindow.OfficePopupWindowUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AttendanceApplyActivity extends OfficeBaseActivity {
    private static final String TAG = AttendanceApplyActivity.class.getSimpleName();

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;

    /**
     * Milliseconds since the epoch from the "time" extra, defaulting to 0. It is used for both the
     * shown date and the attendanceDate parameter.
     */
    private long time;

    @InjectView(R.id.timeTx)
    private TextView timeTx;

    @InjectView(R.id.selectTimes)
    private TextView selectTimes;

    @InjectView(R.id.submit)
    private Button submit;

    private Dialog typeChoose;

    /**
     * Starts as the "type" extra, is replaced by the picker's choice in holiday mode, and is sent
     * as the "type" parameter.
     */
    private String type;

    @InjectView(R.id.content)
    private EmotionEditText content;

    /**
     * Chooses between picker mode (true) and fixed-label mode (false). Both the layout and the
     * submit checks branch on it.
     */
    private boolean isHoliday;

    @InjectView(R.id.selectTimeLayout)
    private RelativeLayout selectTimeLayout;

    @InjectView(R.id.time_layout)
    private LinearLayout timeLayout;

    /**
     * Joined after typeStr in initTime to build the label's last part.
     */
    private String typeTime;

    private String typeStr = "";

    /**
     * Paired by index with typeList: entry i is the label shown for the value typeList[i]. Both
     * initial empty lists are replaced by the Intent extras in onCreate.
     */
    private List<String> typeStrList = new ArrayList<String>();
    private List<String> typeList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fill_card_application);

        Intent temp = getIntent();
        time = temp.getLongExtra("time", 0);
        type = temp.getStringExtra("type");
        isHoliday = temp.getBooleanExtra("isHoliday", false);
        typeTime = temp.getStringExtra("typeTime");
        typeStr = temp.getStringExtra("typeStr");
        typeStrList = temp.getStringArrayListExtra("typeStrList");
        typeList = temp.getStringArrayListExtra("typeList");
        LogUtils.debug(TAG, "TIME:" + time + "  isHoliday" + isHoliday);

        // Must follow the extra reads, since initView branches on isHoliday and uses both lists.
        initView();
    }

    private void initTitle() {
        title.setText("补卡申请");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initView() {
        initTitle();
        // Both areas are hidden first and one branch shows one of them. In holiday mode with an
        // empty typeStrList, neither area is shown.
        selectTimeLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);

        if (isHoliday) {
            if (!Validators.isEmpty(typeStrList)) {
                selectTimeLayout.setVisibility(View.VISIBLE);

                // The dialog is built once and reused on each tap. Picking index 1 sets type to
                // typeList[1] and shows "yyyy-MM-dd" of time, a space, then typeStrList[1].
                typeChoose = OfficePopupWindowUtils.showWheelChoose(this, null, new OfficePopupWindowUtils.OnPopupItemClick() {

                    @Override
                    public void onClick(int resultlCode, int index) {
                        type = typeList.get(index);
                        Date mDate = new Date(time);
                        selectTimes.setText(DateUtils.date2String(mDate, "yyyy-MM-dd") + " " + typeStrList.get(index));
                        LogUtils.debug(TAG, "selectedTime:" + typeStrList.get(index));
                    }
                }, typeStrList, false);

                selectTimeLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        typeChoose.show();
                    }
                });
            }
        }
        else {
            timeLayout.setVisibility(View.VISIBLE);

            initTime();
        }

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // In holiday mode a non-empty type is required. Because type may already hold the
                // Intent's "type" extra, submitting without touching the picker can pass this
                // check.
                if (isHoliday && Validators.isEmpty(type)) {
                    ToastUtils.displayTextShort(AttendanceApplyActivity.this, "请选择补卡时间");
                } else if (isHoliday && !Validators.isEmpty(type)) {
                    // The limit counts the untrimmed text, while submitApply sends the trimmed
                    // text. So 101 characters including a trailing space are rejected here.
                    if (content.getEditableText().toString().length() > 100) {
                        ToastUtils.displayTextShort(AttendanceApplyActivity.this, "缺卡原因不能超过100个字");
                    } else {
                        submitApply();
                    }
                } else if (!isHoliday) {
                    if (content.getEditableText().toString().length() > 100) {
                        ToastUtils.displayTextShort(AttendanceApplyActivity.this, "缺卡原因不能超过100个字");
                    } else {
                        submitApply();
                    }
                }
            }
        });
    }

    private void initTime() {
        Date mDate = new Date(time);
        // Produces the form "yyyy-MM-dd，weekday，" followed by typeStr and typeTime joined with no
        // separator.
        String str = typeStr + typeTime;
        String s = DateUtils.getWeekOfDate(mDate);
        timeTx.setText(DateUtils.date2String(mDate, "yyyy-MM-dd") + "，" + s + "，" + str);
    }

    private void submitApply() {
        BaseHttpTask getApplyTask = new BaseHttpTask(this, true, true);

        getApplyTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(final Results result) {
                // The object is whatever the data callback below returned from getApplyTask.
                ClockInfo clockInfo = (ClockInfo) result.getObject();
                // Any receiver registered for "attendance_apply_info" gets the new ClockInfo
                // before this screen closes.
                Intent intent = new Intent("attendance_apply_info");
                intent.putExtra("clockInfo", clockInfo);
                sendBroadcast(intent);
                finish();
            }
        });
        getApplyTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(final Results result) {
                // The server's message is shown and the screen stays open so the user can retry.
                ToastUtils.displayTextShort(AttendanceApplyActivity.this, result.getMessage());
            }
        });
        // Runs on the response JSON and turns it into the object that successCallback later reads
        // through result.getObject().
        getApplyTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(final JSONObject jsonObj) throws JSONException {
                return JsonEntityUtils.getApplyInfo(jsonObj);
            }
        });

        String ticket = getLoginedUser().getTicket();
        Params params = new Params(ticket);

        String url = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/tacherAttendance/attendanceApply";
        Params httpParams = new Params(url);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        // Sent as the decimal millisecond value, for example 1500 becomes "1500", not as a
        // formatted date.
        paramsMap.put("attendanceDate", time + "");
        paramsMap.put("remark", content.getEditableText().toString().trim());
        paramsMap.put("type", type);
        paramsMap.put("syncUserId", getLoginedUser().getSyncUserId());
        Params timeParams = new Params(paramsMap);

        // The three Params go in the order login ticket, full endpoint URL, form fields.
        getApplyTask.execute(params, httpParams, timeParams);
    }
}
