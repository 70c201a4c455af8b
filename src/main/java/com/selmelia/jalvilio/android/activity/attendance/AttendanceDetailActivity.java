/*
 * Shows one day's attendance record for the logged-in user: the header, any leave entries, and a
 * timeline of clock-in and clock-out rows. onCreate reads the day from the intent, sets up the
 * header, and sends the detail request. Once the parsed AttendanceDetail arrives it is kept in
 * mDetail, and injectData builds the leave area and the clock rows from it. A broadcast receiver
 * later copies an updated ClockInfo into mDetail and rebuilds only the clock rows. Both rebuilds
 * clear their container first, so they can run again without leaving duplicate rows.
 */
package com.selmelia.jalvilio.android.activity.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.activity.officedoc.AttendanceApplyActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.attendance.ApplyInfo;
import com.selmelia.jalvilio.android.entity.attendance.AttendanceDetail;
import com.selmelia.jalvilio.android.entity.attendance.BaseTimeInfo;
import com.selmelia.jalvilio.android.entity.attendance.ClockInfo;
import com.selmelia.jalvilio.android.entity.attendance.Leave;
import com.selmelia.jalvilio.android.entity.attendance.TimeInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.attendance.AttendanceModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 考勤记录
 * 
 */
public class AttendanceDetailActivity extends OfficeBaseActivity
{
    /**
     * Bound by the InjectView annotation to the view with this id in the layout that onCreate sets
     * as the content view.
     */
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.att_stat_icon)
    private ImageView headIcon;
    @InjectView(R.id.att_stat_name)
    private TextView nameView;
    @InjectView(R.id.att_stat_time)
    private TextView timeText;
    @InjectView(R.id.att_cal_abnormal_area)
    private LinearLayout abnormalArea;
    @InjectView(R.id.att_cal_detail_area)
    private LinearLayout workArea;
    /**
     * Set only by the success callback of requestDetail and read by initRest, initWorkSpace and
     * the receiver.
     */
    private AttendanceDetail mDetail;

    /**
     * Day to show, in milliseconds, used both for the header date and as the request's
     * attendanceDate.
     */
    private long time;

    /**
     * Flattened schedule holding two entries per TimeInfo, the work entry and then the off-work
     * entry, in the server's order; rebuilt on each initWorkSpace pass.
     */
    private List<BaseTimeInfo> baseTimeInfos = new ArrayList<BaseTimeInfo>(); //上班信息列表
    /**
     * Keyed by the clock type as a decimal string, so addWorkView can look it up with
     * baseTimeInfo.getType(); a later ClockInfo with the same type replaces an earlier one.
     */
    private Map<String, ClockInfo> mClockInfoMap = new HashMap<String, ClockInfo>();

    /**
     * References to the sub-views of one inflated include_attendance_item row, filled by
     * getItemView and then set up by addWorkView.
     */
    private static class Holder
    {
        RelativeLayout workLayout;
        RelativeLayout iconLayout;
        ImageView icon;
        TextView workTime;
        View lineAbove;
        View lineBelow;
        RelativeLayout dutyArea;
        TextView locationLayout;
        LinearLayout statusLayout;
        TextView statusTv;
        TextView remarkTv;
        LinearLayout applyCardLayout;
        TextView applyBtn;
        LinearLayout applyStatus;
        TextView applyStatusText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_detail);
        // Falls back to the current moment when the caller gives no "time" extra.
        time = getIntent().getLongExtra("time", System.currentTimeMillis());
        init();
        // When a broadcast carries a ClockInfo, its state, state name, clock time and apply info
        // are copied onto the first entry in mDetail with the same type, and the clock rows are
        // redrawn; with no matching type nothing changes on screen.
        setAttendanceReceiver(new BroadcastReceiver()
        {
            
            @Override
            public void onReceive(Context context, Intent intent)
            {
                ClockInfo clockInfo = (ClockInfo)intent.getSerializableExtra("clockInfo");
                if(clockInfo != null){
                    ApplyInfo applyInfo = clockInfo.getApplyInfo();
                    for(ClockInfo clockInfo2 : mDetail.getClockInfos()){
                        if(clockInfo2.getType() == clockInfo.getType()){
                            // The setter takes a String, so the int state is converted by
                            // concatenation.
                            clockInfo2.setClockState(clockInfo.getClockState()+"");
                            clockInfo2.setClockStateName(clockInfo.getClockStateName());
                            clockInfo2.setClockTime(clockInfo.getClockTime());
                            clockInfo2.setApplyInfo(applyInfo);
                            // Only the clock rows are rebuilt; the leave area does not depend on
                            // clock data and is left as it is.
                            initWorkSpace();
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * The header views are set up before the request goes out, so they show even if the request
     * fails.
     */
    private void init()
    {
        initView();
        requestDetail(time);
    }

    private void initView()
    {
        title.setText("考勤详情");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener()
        {
            @Override
            public void onNoDoubleClick(final View v)
            {
                AttendanceDetailActivity.this.finish();
            }
        });

        nameView.setText(getLoginedUser().getNickName());
        String headIconUrl = getLoginedUser().getHeadIcon();
        // The avatar loads only when the user has a non-empty URL; otherwise the layout's default
        // image stays.
        if (!TextUtils.isEmpty(headIconUrl))
        {
            BitmapUtils.loadImg4Url(this, headIcon, headIconUrl, ImageEnums.AVATAR_SMALL_C);
        }
        // Header date is the day formatted as yyyy-MM-dd, then a space and the weekday text from
        // DateUtils.
        String date = DateUtils.date2String(new Date(time), "yyyy-MM-dd") + " " + DateUtils.getWeekOfDate(new Date(time));
        timeText.setText(date);
    }

    /**
     * Sends the detail request through BaseHttpTask; dataCallback parses the JSON into an
     * AttendanceDetail, the success callback stores and renders it, and the fail callback shows
     * the server message as a toast.
     */
    private void requestDetail(long time)
    {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        // 成功返回处理
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {

            @Override
            public void successCallback(Results rst)
            {
                // A null result renders nothing and leaves any previously drawn rows in place.
                mDetail = (AttendanceDetail)rst.getObject();
                if (mDetail != null)
                {
                    injectData();
                }
            }

        });

        // 失败返回处理
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {

            @Override
            public void failCallback(Results rst)
            {
                ToastUtils.displayTextShort(AttendanceDetailActivity.this, rst.getMessage());
            }

        });

        // 返回处理
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject)
                throws JSONException
            {
                return JsonEntityUtils.getAttendanceDetail(jsonObject);
            }
        });
        // The task takes its parameters by position: the login ticket first, then the endpoint
        // URL, then the body map.
        Params param1 = new Params(getLoginedUser().getTicket());
        Params param2 = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/tacherAttendance/attendanceDetail");
        HashMap<String, String> bodyParamMap = new HashMap<String, String>();
        // attendanceDate is sent only for a positive time, as a decimal string of milliseconds;
        // otherwise the key is left out of the body.
        if (time > 0)
        {
            bodyParamMap.put("attendanceDate", String.valueOf(time));
        }
        bodyParamMap.put("syncUserId", getLoginedUser().getSyncUserId());
        Params param3 = new Params(bodyParamMap);
        task.execute(param1, param2, param3);
    }

    /**
     * 渲染数据
     */
    private void injectData(){
        // Leaves are drawn before clocks; each step clears its own container, so the order does
        // not change the result.
        initRest();
        initWorkSpace();
    }
    
    /**
     * Adds one abnormal-entry view per leave and shows the area, or hides the area entirely when
     * there are no leaves.
     */
    private void initRest(){
        abnormalArea.removeAllViews();
        List<Leave> leaves = mDetail.getLeaves();
        if(!Validators.isEmpty(leaves)){
            abnormalArea.setVisibility(View.VISIBLE);
            LayoutInflater inflater = getLayoutInflater();
            for(Leave leave : leaves){
                AttendanceModel.addAbnormalView(inflater, abnormalArea, leave);
            }
        }else{
            abnormalArea.setVisibility(View.GONE);
        }
    }
    
    /**
     * Rebuilds the clock timeline. If the schedule or the clock list is empty, the area is only
     * cleared and the cached lists keep their old contents.
     */
    private void initWorkSpace(){
        workArea.removeAllViews();
        List<TimeInfo> timeInfos = mDetail.getTimeInfo();
        if(!Validators.isEmpty(timeInfos)){
            List<ClockInfo> clockInfos = mDetail.getClockInfos();
            if (!Validators.isEmpty(clockInfos))
            {
                baseTimeInfos.clear();
                mClockInfoMap.clear();
                for (TimeInfo timeInfo : timeInfos)
                {
                    baseTimeInfos.add(timeInfo.getWorkTimeInfo());// 上班
                    baseTimeInfos.add(timeInfo.getOffWorkTimeInfo());// 下班
                }

                for (ClockInfo clockInfo1 : clockInfos)
                {
                    mClockInfoMap.put(String.valueOf(clockInfo1.getType()), clockInfo1);
                }
                
                // One row is prepared per schedule entry. Two TimeInfo give four entries, but
                // addWorkView attaches a row only when a clock of that type exists, so fewer rows
                // may be added.
                for (int i = 0; i < baseTimeInfos.size(); i++)
                {
                    List<Object> list = getItemView();
                    View rootView = (View)list.get(0);
                    Holder h = (Holder)list.get(1);
                    BaseTimeInfo baseTimeInfo = baseTimeInfos.get(i);
                    addWorkView(i, rootView, h, baseTimeInfo,mDetail.isHoliday());
                }
                
                // Trims the timeline connectors: the top line of the first row becomes INVISIBLE,
                // which keeps its space so the icons stay aligned, and the bottom line of the last
                // row becomes GONE; with zero rows nothing is changed.
                int childs = workArea.getChildCount();
                if (childs > 1)
                {
                    // 有上下班
                    View firstChild = workArea.getChildAt(0);
                    View lastChild = workArea.getChildAt(childs - 1);
                    View lineAboveIcon = firstChild.findViewById(R.id.line_above);
                    View lineBelowIcon = lastChild.findViewById(R.id.line_below);
                    lineAboveIcon.setVisibility(View.INVISIBLE);
                    lineBelowIcon.setVisibility(View.GONE);

                }
                else if (childs == 1)
                {
                    // 只有上班或下班
                    View child = workArea.getChildAt(0);
                    View lineAboveIcon = child.findViewById(R.id.line_above);
                    View lineBelowIcon = child.findViewById(R.id.line_below);
                    lineAboveIcon.setVisibility(View.INVISIBLE);
                    lineBelowIcon.setVisibility(View.GONE);
                }
            }
        }
    }
    
    /**
     * Inflates one row with no parent and returns a two-item list: index 0 is the root view and
     * index 1 its Holder, which callers cast by position.
     */
    private List<Object> getItemView(){
        List<Object> list = new ArrayList<Object>();
        Holder h = new Holder();
        View rootView = LayoutInflater.from(this).inflate(R.layout.include_attendance_item,null);
        h.workLayout = (RelativeLayout)rootView.findViewById(R.id.workLayout);
        h.iconLayout = (RelativeLayout)rootView.findViewById(R.id.iconLayout);
        h.lineAbove = rootView.findViewById(R.id.line_above);
        h.icon = (ImageView)rootView.findViewById(R.id.icon_toWork);
        h.lineBelow = rootView.findViewById(R.id.line_below);
        h.workTime = (TextView)rootView.findViewById(R.id.workTime);
        h.dutyArea = (RelativeLayout)rootView.findViewById(R.id.dutyArea);
        h.locationLayout = (TextView)rootView.findViewById(R.id.locationLayout);
        h.statusLayout = (LinearLayout)rootView.findViewById(R.id.statusLLayout);
        h.statusTv = (TextView)rootView.findViewById(R.id.statusTv);
        h.remarkTv = (TextView)rootView.findViewById(R.id.remarkTv);
        h.applyCardLayout = (LinearLayout)rootView.findViewById(R.id.applyCardLayout);
        h.applyBtn = (TextView)rootView.findViewById(R.id.applyBtn);
        h.applyStatus = (LinearLayout)rootView.findViewById(R.id.applyStatus);
        h.applyStatusText = (TextView)rootView.findViewById(R.id.applyStatusText);
        list.add(rootView);
        list.add(h);
        return list;
    }
    
    /**
     * Fills a row from the ClockInfo whose type matches the schedule entry. If there is no match,
     * it returns without adding the row.
     */
    private void addWorkView(final int i, final View rootView, final Holder h, final BaseTimeInfo baseTimeInfo, final boolean isHoliday){
        boolean exists = true;
        final ClockInfo clockInfo = mClockInfoMap.get(baseTimeInfo.getType());
        if (clockInfo == null)
        {
            exists = false;
        }
        if(exists){
            h.icon.setImageResource(R.drawable.icon_towork);
            int clockState = clockInfo.getClockState();
            String clockTime = DateUtils.getTimeIgnoreSecond(new Date(clockInfo.getClockTime()));
            String clockStateName = clockInfo.getClockStateName();
            final ApplyInfo applyInfo = clockInfo.getApplyInfo();
            StringBuilder sb = new StringBuilder();
            // Label is the entry's type text followed by the word for time, reused for the
            // scheduled-time part of the text.
            String prex = baseTimeInfo.getTypeStr()+"时间";//上班时间 或 下班时间
            String attendanceTime = clockInfo.getAttendanceTime();
            // State 98 (not clocked) shows only the scheduled time. Other states show the actual
            // clock time as hours and minutes, and on non-holidays the scheduled time in
            // parentheses, e.g. "打卡时间08:55 (上班时间08:30)" if the type text is 上班.
            if(clockState == 98){
                sb.append(prex).append(attendanceTime);
            }else{
                sb.append("打卡时间").append(clockTime);
                if(!isHoliday){
                    sb.append(" (").append(prex).append(attendanceTime).append(")");
                }
            }
            h.workTime.setText(sb.toString());//上班时间 或 下班时间
            // Every optional part is hidden first, so each state below shows only what it turns
            // on, and a reused layout never keeps stale visibility.
            h.locationLayout.setVisibility(View.GONE);
            h.statusLayout.setVisibility(View.VISIBLE);
            h.statusTv.setVisibility(View.GONE);
            h.remarkTv.setVisibility(View.GONE);
            h.applyCardLayout.setVisibility(View.GONE);
            h.applyBtn.setVisibility(View.GONE);
            h.applyStatus.setVisibility(View.GONE);
            switch (clockState)
            {
                case 0://正常打卡
                    //no break;
                case 1:
                    //no break;
                case 2:
                    //no break;
                case 3:
                    // On non-holidays the status label shows for states 0 to 3; on holidays states
                    // 1 and 2 show no label, while 0 and 3 still do.
                    if(!isHoliday || (clockState != 1 && clockState != 2)){
                        h.statusTv.setVisibility(View.VISIBLE);
                        h.statusTv.setText(clockStateName);
                        // State 0 uses the normal background. Other states use the abnormal one,
                        // plus a remark line only on non-holidays with a non-empty remark.
                        if(clockState == 0){
                            h.statusTv.setBackgroundResource(R.drawable.normal_clock_status);
                        }else{
                            h.statusTv.setBackgroundResource(R.drawable.abnormal_clock_status);
                            if(!isHoliday && !Validators.isEmpty(clockInfo.getRemark())){
                                h.remarkTv.setVisibility(View.VISIBLE);
                                h.remarkTv.setText("备注："+clockInfo.getRemark());
                            }
                        }
                    }
                    // The place is shown whenever one is recorded, whatever the holiday flag and
                    // whether or not the label was shown.
                    if(Validators.isEmpty(clockInfo.getClockPlace())){
                        h.locationLayout.setVisibility(View.GONE);
                    }else{
                        h.locationLayout.setVisibility(View.VISIBLE);
                        h.locationLayout.setText(clockInfo.getClockPlace());
                    }
                    break;
                case 98://未打卡
                    // The make-up request button appears only on non-holidays; the status label
                    // below is shown either way.
                    if(!isHoliday){
                        h.applyCardLayout.setVisibility(View.VISIBLE);
                        h.applyBtn.setVisibility(View.VISIBLE);
                        h.applyBtn.setOnClickListener(new NoDoubleClickListener()
                        {
                            @Override
                            public void onNoDoubleClick(final View v)
                            { 
                                // Hands the clock type, the record's attendance date, the
                                // scheduled time and its label to AttendanceApplyActivity;
                                // isHoliday is always false here because the button exists only on
                                // non-holidays.
                                Intent intent = new Intent(AttendanceDetailActivity.this,AttendanceApplyActivity.class);
                                intent.putExtra("type", String.valueOf(clockInfo.getType()));
                                intent.putExtra("isHoliday", false);
                                intent.putExtra("time", mDetail.getAttendanceDate());
                                intent.putExtra("typeTime", clockInfo.getAttendanceTime());
                                intent.putExtra("typeStr",baseTimeInfo.getTypeStr()+"时间");
                                startActivity(intent);
                            }
                        });
                    }
                    h.statusTv.setVisibility(View.VISIBLE);
                    h.statusTv.setText(clockStateName);
                    h.statusTv.setBackgroundResource(R.drawable.abnormal_clock_status);
                    break;
                // Any other state hides the row's work layout, but the row is still added, so it
                // counts for the connector trimming.
                default:
                    h.workLayout.setVisibility(View.GONE);
                    break;
            }
            // An existing application replaces the request button with its status, even for state
            // 98. Tapping the status opens the application's URL in a web view, and only when that
            // URL is non-empty.
            if(applyInfo != null){
                h.applyCardLayout.setVisibility(View.VISIBLE);
                h.applyBtn.setVisibility(View.GONE);
                h.applyStatus.setVisibility(View.VISIBLE);
                AttendanceModel.setBukaButton(h.applyStatus,applyInfo.getState(), applyInfo.getStateName());
                h.applyStatus.setOnClickListener(new NoDoubleClickListener()
                { 
                    @Override
                    public void onNoDoubleClick(final View v)
                    {
                        if(!Validators.isEmpty(applyInfo.getUrl())){
                            CommonWebViewActivity.showWebViewPageByUrl(AttendanceDetailActivity.this, applyInfo.getUrl(),true);
                        }
                   }
                });
            }
            // Only rows with a matching clock reach the container, and initWorkSpace counts them
            // afterwards to trim the connector lines.
            workArea.addView(rootView);
        }
    }
}
