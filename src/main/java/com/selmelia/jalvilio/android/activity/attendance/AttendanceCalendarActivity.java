/*
 * Shows a month calendar of the logged-in user's attendance and, for the selected day, its leave
 * remarks, clock records and buka entry points. On start it reads a month timestamp from the
 * intent and posts the user id, with year and month when given, to the month endpoint. It then
 * parses the reply into an AttCalEntity and selects the server's current day. Selecting a cell, or
 * receiving a clockInfo broadcast, leads to injectDayInfo, which clears the day area, refills
 * baseTimeInfos and mClockInfoMap, then hands off to loadEmptyAttendance or loadNormalAttendance.
 * Day lookups index the entity's day list by day-of-month minus one, so they rely on that list
 * starting at the first of the month.
 */
package com.selmelia.jalvilio.android.activity.attendance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.selmelia.android.lib.attendance.AttendanceCalendar;
import com.selmelia.android.lib.attendance.CustomDate;
import com.selmelia.android.lib.attendance.DateUtil;
import com.selmelia.jalvilio.android.AppConstants;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.OfficeBaseActivity;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.attendance.ApplyInfo;
import com.selmelia.jalvilio.android.entity.attendance.AttCalDayInfo;
import com.selmelia.jalvilio.android.entity.attendance.AttCalEntity;
import com.selmelia.jalvilio.android.entity.attendance.BaseTimeInfo;
import com.selmelia.jalvilio.android.entity.attendance.ClockInfo;
import com.selmelia.jalvilio.android.entity.attendance.Leave;
import com.selmelia.jalvilio.android.entity.attendance.TimeInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.attendance.AttendanceModel;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AttendanceCalendarActivity extends OfficeBaseActivity {

    @InjectView(R.id.title)
    private TextView                             title;
    @InjectView(R.id.returnBtn)
    private RelativeLayout                       returnBtn;
    @InjectView(R.id.att_stat_icon)
    private ImageView                            headIcon;
    @InjectView(R.id.att_stat_name)
    private TextView                             nameView;
    @InjectView(R.id.att_stat_time)
    private TextView                             timeText;
    @InjectView(R.id.calendar_view)
    private AttendanceCalendar                   calendarView;
    @InjectView(R.id.daka_tip)
    private TextView                             dakaTimes;
    @InjectView(R.id.att_btn_buka)
    private TextView                             buka;
    @InjectView(R.id.att_btn_buka1)
    private TextView                             buka1;
    @InjectView(R.id.restTip)
    private TextView                             restTip;
    @InjectView(R.id.att_cal_daka_tip_area)
    private RelativeLayout                       dakaTipArea;
    @InjectView(R.id.att_cal_abnormal_area)
    private LinearLayout                         abnormalLayout;
    @InjectView(R.id.holiday_area)
    private RelativeLayout                         holidayArea;
    @InjectView(R.id.att_cal_detail_area)
    private LinearLayout                         detailLayout;
    /**
     * Month to load, in epoch milliseconds from the attTime extra; 0 when the extra is absent, in
     * which case requestData sends no year or month.
     */
    private long                                 time;
    /**
     * Millisecond value of the selected day, set by a cell click and by each successful load to
     * the server's current date; loadEmptyAttendance compares it with currServerDate to decide
     * buka visibility on rest days.
     */
    private long selectTime;
    private LayoutInflater                       inflater;
    /**
     * Pixel width of "88:88" at text size 13, used as a fixed width for every time cell so the
     * rows line up.
     */
    private float                                textPaintWidth;
    /**
     * Latest parsed month response; null until the first request succeeds, which is why the
     * receiver and cell clicks check it.
     */
    private AttCalEntity                         entity;
    /**
     * Expected clock slots of the displayed day, two per TimeInfo in work, off-work order; rebuilt
     * on each injectDayInfo and read by the buka listeners.
     */
    private List<BaseTimeInfo>                      baseTimeInfos = new ArrayList<BaseTimeInfo>();
    /**
     * Clock records of the displayed day keyed by the string form of their type and matched
     * against BaseTimeInfo.getType(); a later record with the same type replaces the earlier one.
     */
    private Map<String, ClockInfo>               mClockInfoMap = new HashMap<String, ClockInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_calendar);
        init();
    }

    /**
     * initData must run first because initView sizes the calendar from time, row building needs
     * inflater and textPaintWidth, and requestData is passed time.
     */
    private void init() {
        initData();
        initReceiver();
        initView();
        requestData(time);
    }

    private void initData() {
        time = getIntent().getLongExtra("attTime", 0);
        inflater = getLayoutInflater();

        // The view is never attached; it exists only to obtain a Paint set to text size 13 for the
        // measurement.
        TextView testView = new TextView(this);
        testView.setText("88:88");
        testView.setTextSize(13);
        textPaintWidth = testView.getPaint().measureText("88:88");
    }

    private void initReceiver() {
        setAttendanceReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only a non-null record is applied, and only once an entity is loaded; its
                // attendance time picks the day of month, which is refreshed in place without
                // requesting the month again.
                ClockInfo info = (ClockInfo) intent.getSerializableExtra("clockInfo");
                if (info != null) {
                    ApplyInfo applyInfo = info.getApplyInfo();
                    long time = info.getAttendanceTimeLong();
                    int date = DateUtils.getDayInMonth(time);
                    if (entity != null) {
                        // dayInfos is indexed by day minus one, so day 31 needs at least 31
                        // entries; a shorter list ignores the broadcast.
                        if (entity.getDayInfos().size() >= date) {
                            AttCalDayInfo dayInfo = entity.getDayInfos().get(date - 1);
                            // On a rest day the record is appended as an extra entry; on other
                            // days it must match an existing slot by type.
                            if (dayInfo.isHoliday()) {// 假日打卡
                                dayInfo.getClockInfos().add(info);
                                injectDayInfo(dayInfo);
                            } else {
                                for (ClockInfo clockInfo : dayInfo.getClockInfos()) {
                                    if (clockInfo.getType() == info.getType()) {
                                        clockInfo.setClockState("" + info.getClockState());
                                        clockInfo.setClockStateName(info.getClockStateName());
                                        clockInfo.setClockTime(info.getClockTime());
                                        clockInfo.setApplyInfo(applyInfo);
                                        injectDayInfo(dayInfo);
                                        // Stops after the first record of the same type; if none
                                        // matches, nothing is updated or redrawn.
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void initView() {
        initTitle();
        initUserInfo();
        initCalendarLayout();
        initListener();

        // One seventh of the screen width is one calendar column; subtracting 15dp and halving
        // gives a left padding that centers a 15dp-wide item in that column, e.g. 1080px with 15dp
        // = 45px gives (154 - 45) / 2 = 54px.
        int padding = (AppConstants.screenWidth / 7 - getResources().getDimensionPixelSize(R.dimen.dimen15dp)) / 2;
        if (padding != 0) {
            abnormalLayout.setPadding(padding, 0, 0, 0);
            dakaTipArea.setPadding(padding, 0, 0, 0);
            detailLayout.setPadding(padding, 0, 0, 0);
        }
    }

    private void initTitle() {
        title.setText("打卡月历");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
    }

    private void initUserInfo() {
        nameView.setText(getLoginedUser().getNickName());
        String iconUrl = getLoginedUser().getHeadIcon();
        if (!TextUtils.isEmpty(iconUrl)) {
            BitmapUtils.loadImg4Url(this, headIcon, iconUrl, ImageEnums.AVATAR_SMALL_C);
        }
    }

    private void initCalendarLayout() {
        int oneHeight = getResources().getDimensionPixelSize(R.dimen.att_cal_row_height);
        // Height is one row height per calendar week of the month, e.g. 6 rows times the row
        // dimension; requestData's callback sets it again for the month the server returns.
        int rowNum = DateUtil.getMonthRows(time);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oneHeight * rowNum);
        calendarView.setLayoutParams(params);
    }

    private void initListener() {
        
        calendarView.setmCellClickListener(new AttendanceCalendar.OnCellClickListener() {
            
            @Override
            public void clickDate(CustomDate date) {
                // selectTime and the current_day tag both get the millisecond value from
                // DateUtils.getDate for the clicked cell; the tag is what the buka buttons read.
                selectTime = DateUtils.getDate(date.getYear(), date.getMonth(), date.getDay()).getTime();
                // Fields are printed as given, without zero padding, with the weekday name looked
                // up from DateUtils.weekDays by getWeek.
                timeText.setText(date.getYear() + "-" + date.getMonth() + "-" + date.getDay() + " " + DateUtils.weekDays[date.getWeek()]);
                timeText.setTag(R.id.current_day, DateUtils.getDate(date.getYear(), date.getMonth(), date.getDay()).getTime());
                // Days beyond the loaded list, or clicks before any response, clear the day area
                // instead of leaving the previous day's rows.
                if (entity != null && entity.getDayInfos().size() >= date.getDay()) {
                    AttCalDayInfo dayInfo = entity.getDayInfos().get(date.getDay() - 1);
                    injectDayInfo(dayInfo);
                } else {
                    resetView();
                }
            }

            @Override
            public void changeDate(CustomDate date) {
            }
        });
        // Shared by buka and buka1: passes the selected day from the tag (0 if none is set) and
        // the type and typeStr of every expected slot as two parallel lists in the same order.
        NoDoubleClickListener clickListener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                Object obj = timeText.getTag(R.id.current_day);// 选中的时间
                ArrayList<String> typeStrList = new ArrayList<String>();
                ArrayList<String> typeList = new ArrayList<String>();
                for (BaseTimeInfo baseTimeInfo : baseTimeInfos) {
                    String type = baseTimeInfo.getType();
                    String typeStr = baseTimeInfo.getTypeStr();
                    typeList.add(type);
                    typeStrList.add(typeStr);
                }
                
                gotoBuKa(true, null, null, obj != null ? (Long) obj : 0, typeStrList,typeList);
            }
        };
        buka.setOnClickListener(clickListener);
        buka1.setOnClickListener(clickListener);
    }
    
    /**
     * Formats a millisecond time as yyyy-MM-dd followed by the weekday name; used after a load,
     * while cell clicks build their own text.
     */
    private String getShowTime(long time) {
        return DateUtils.date2String(new Date(time),"yyyy-MM-dd") + " " + DateUtils.getWeekOfDate(new Date(time));
    }

    /**
     * Loads one month: the data callback turns the JSON reply into an AttCalEntity, which the
     * success callback reads back through result.getObject().
     */
    private void requestData(long time) {
        BaseHttpTask task = new BaseHttpTask(this, true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // Everything is redrawn from the server's current date rather than from the
                // requested time, so the selected day follows the response.
                entity = (AttCalEntity) result.getObject();

                long currentTime = entity.getCurrDate();
                selectTime = currentTime;
                int oneHeight = getResources().getDimensionPixelSize(R.dimen.att_cal_row_height);
                // The row count is recomputed because the returned month can have a different
                // number of weeks than the one sized in initCalendarLayout.
                calendarView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, oneHeight * DateUtil.getMonthRows(currentTime)));
                // setCurrent and setSourceDate come before update so the redraw uses the new month
                // and its data.
                calendarView.setCurrent(currentTime);
                calendarView.setSourceDate(entity.getDates());
                calendarView.update();
                timeText.setText(getShowTime(currentTime));
                timeText.setTag(R.id.current_day, currentTime);// 选中的时间

                int day = DateUtils.getDayInMonth(currentTime);
                // Same day-minus-one indexing as the cell handler; when the list is too short the
                // day area keeps its prior content.
                if (entity.getDayInfos().size() >= day) {
                    AttCalDayInfo dayInfo = entity.getDayInfos().get(day - 1);
                    injectDayInfo(dayInfo);
                }
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject result) throws JSONException {
                return JsonEntityUtils.getAttCalEntity(result);
            }
        });

        // BaseHttpTask receives the ticket, the URL and the form fields as three Params in that
        // order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/tacherAttendance/attendanceMonth";
        Params param2 = new Params(httpUrl);
        Map<String, String> params = new HashMap<String, String>();
        params.put("syncUserId", getLoginedUser().getSyncUserId());
        // With no time, only syncUserId is sent and the month is left to the server.
        if (time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String year, month;
            year = "" + calendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so adding 1 sends 1 to 12; e.g. MONTH 2 is sent as
            // "3".
            month = "" + (calendar.get(Calendar.MONTH) + 1);
            params.put("year", year);
            params.put("month", month);
        }
        Params param3 = new Params(params);
        task.execute(param1, param2, param3);
    }

    /**
     * Clears the rows and remark views and hides the tip and rest areas; buka and buka1 visibility
     * is left for the load methods to set.
     */
    private void resetView() {

        abnormalLayout.removeAllViews();
        dakaTipArea.setVisibility(View.GONE);
        detailLayout.removeAllViews();
        holidayArea.setVisibility(View.GONE);
    }

    /**
     * Builds one row for a slot; when mClockInfoMap has no record of that slot's type the inflated
     * view is not added, so a day shows only slots that have records.
     */
    private void addClockView(View view, Holder holder, BaseTimeInfo baseTimeInfo, AtomicInteger num) {

        boolean hasRecord = true;
        final ClockInfo clockInfo = mClockInfoMap.get(baseTimeInfo.getType());
        if (clockInfo == null) {
            hasRecord = false;
        }

        if (hasRecord) {
            int state = clockInfo.getClockState();
            // The time text is set before the state switch, so every recorded state, including
            // unlisted ones, gets its time cell filled.
            String clockTime = DateUtils.getTimeIgnoreSecond(new Date(clockInfo.getClockTime()));
            setClockTime(holder, state, clockTime);
            // States 0 to 3 increment num; 98 and any other value do not, so the dakaTimes count
            // in loadNormalAttendance covers only those four.
            switch (state) {
            case 0:
                setNormalView(holder, num, clockInfo);
                break;
            case 1:
                setLateView(holder, num, clockInfo);
                break;
            case 2:
                setEarlyView(holder, num, clockInfo);
                break;
            case 3:
                setOutView(holder, num, clockInfo);
                break;
            case 98:
                setNoClockView(holder, baseTimeInfo, clockInfo);
                break;
            default:
                break;
            }

            // Tapping a row opens AttendanceDetailActivity with that record's attendance time.
            if (view != null) {
                view.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        Intent i = new Intent(AttendanceCalendarActivity.this, AttendanceDetailActivity.class);
                        i.putExtra("time", clockInfo.getAttendanceTimeLong());
                        startActivity(i);
                    }
                });

                detailLayout.addView(view);
            }
        }
    }

    /**
     * State 98 shows a fixed placeholder instead of the clock time; in both cases the width is
     * pinned to textPaintWidth.
     */
    private void setClockTime(Holder holder, int state, String clockTime) {
        StringBuilder timeText = new StringBuilder();

        if (state == 98) {
            timeText.append("无");
        } else {
            timeText.append(clockTime);
        }

        holder.time.setText(timeText.toString());
        holder.time.setWidth((int) textPaintWidth);
    }

    /**
     * Only this branch sets an explicit grey text colour and shows apply info; the other states
     * keep the layout's colour.
     */
    private void setNormalView(Holder holder, AtomicInteger count, ClockInfo clockInfo) {

        String stateName = clockInfo.getClockStateName();
        ApplyInfo applyInfo = clockInfo.getApplyInfo();
        holder.stateText.setTextColor(Color.parseColor("#999999"));
        holder.stateText.setText(stateName);
        count.addAndGet(1);
        goApplyInfoDetail(holder, applyInfo);
    }

    private void setLateView(Holder holder, AtomicInteger count, ClockInfo clockInfo) {
        String stateName = clockInfo.getClockStateName();
        // clockTime minus attendanceRangeTime; e.g. 09:12 against 09:00 gives 720000 ms, formatted
        // by getRemainTime and appended, while zero or negative shows the state name alone.
        long late = clockInfo.getClockTime() - clockInfo.getAttendanceRangeTime();
        if (late > 0) {
            String lateStr = DateUtils.getRemainTime(late);
            holder.stateText.setText(stateName + lateStr);
        } else {
            holder.stateText.setText(stateName);
        }

        count.addAndGet(1);
    }

    private void setEarlyView(Holder holder, AtomicInteger count, ClockInfo clockInfo) {
        String stateName = clockInfo.getClockStateName();
        // Mirror of setLateView: attendanceRangeTime minus clockTime, appended only when positive.
        long early = clockInfo.getAttendanceRangeTime() - clockInfo.getClockTime();
        if (early > 0) {
            String earlyStr = DateUtils.getRemainTime(early);
            holder.stateText.setText(stateName + earlyStr);
        } else {
            holder.stateText.setText(stateName);
        }
        count.addAndGet(1);
    }

    private void setOutView(Holder holder, AtomicInteger count, ClockInfo clockInfo) {
        String stateName = clockInfo.getClockStateName();
        holder.stateText.setText(stateName);
        count.addAndGet(1);
    }

    /**
     * With no apply record the row's buka button calls gotoBuKa with this slot and record; with
     * one, its status is shown instead and the button stays as inflated.
     */
    private void setNoClockView(Holder holder, final BaseTimeInfo baseTimeInfo, final ClockInfo clockInfo) {

        String stateName = clockInfo.getClockStateName();
        final ApplyInfo applyInfo = clockInfo.getApplyInfo();
        holder.stateText.setText(stateName);
        if (applyInfo == null) {
            holder.buka.setVisibility(View.VISIBLE);// 显示补卡按钮
            holder.buka.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {

                    gotoBuKa(false, baseTimeInfo, clockInfo, 0,null,null);
                }
            });
        } else {
            // 已有补卡申请，显示申请状态
            goApplyInfoDetail(holder, applyInfo);
        }
    }
    
    /**
     * Null applyInfo does nothing, so bukaState keeps its layout visibility; otherwise the status
     * view shows state and name via AttendanceModel and opens the request's URL in a web view.
     */
    private void goApplyInfoDetail(Holder holder, final ApplyInfo applyInfo) {

        if (applyInfo != null) {
            holder.bukaState.setVisibility(View.VISIBLE);
            AttendanceModel.setBukaButton(holder.bukaState, applyInfo.getState(), applyInfo.getStateName());
            holder.bukaState.setOnClickListener(new NoDoubleClickListener() {
                @Override
                public void onNoDoubleClick(View v) {
                    CommonWebViewActivity.showWebViewPageByUrl(AttendanceCalendarActivity.this, applyInfo.getUrl());
                }
            });
        }
    }

    /**
     * Fully redraws the day area; calling resetView first stops rows from piling up across
     * selections and broadcasts.
     */
    private void injectDayInfo(AttCalDayInfo attCalDayInfo) {
        resetView();

        // 添加休假等状态
        for (Leave leave : attCalDayInfo.getRemarks()) {
            // Each Leave remark adds one view to abnormalLayout before the schedule checks, so
            // remarks appear for empty and normal days alike.
            AttendanceModel.addAbnormalView(inflater, abnormalLayout, leave);
        }

        List<TimeInfo> timeInfos = attCalDayInfo.getTimeInfo();
        List<ClockInfo> clockInfos = attCalDayInfo.getClockInfos();

        // If either the schedule or the record list is empty, the empty view is used. In that case
        // baseTimeInfos holds this day's shifts, if any, and mClockInfoMap is empty.
        if (Validators.isEmpty(timeInfos) || Validators.isEmpty(clockInfos)) {
            // 无排班或无打卡记录
            baseTimeInfos.clear();
            mClockInfoMap.clear();
            if (!Validators.isEmpty(timeInfos)) {
                for (TimeInfo timeInfo : timeInfos) {
                    baseTimeInfos.add(timeInfo.getWorkTimeInfo());
                    baseTimeInfos.add(timeInfo.getOffWorkTimeInfo());
                }
            }
            loadEmptyAttendance(attCalDayInfo);
        } else {
            // 正常考勤数据
            baseTimeInfos.clear();
            mClockInfoMap.clear();

            // Each TimeInfo contributes its work slot then its off-work slot, which sets the row
            // order.
            for (TimeInfo timeInfo : timeInfos) {
                baseTimeInfos.add(timeInfo.getWorkTimeInfo());
                baseTimeInfos.add(timeInfo.getOffWorkTimeInfo());
            }

            for (ClockInfo clockInfo : clockInfos) {
                mClockInfoMap.put(String.valueOf(clockInfo.getType()), clockInfo);
            }

            loadNormalAttendance(attCalDayInfo);
        }
    }

    /**
     * Shows the rest area; on a rest day with scheduled slots the buka button appears only if
     * selectTime is not after currServerDate, and on every other empty day it is hidden.
     */
    private void loadEmptyAttendance(AttCalDayInfo attCalDayInfo) {
        holidayArea.setVisibility(View.VISIBLE);
        if (attCalDayInfo.isHoliday()) {// 休息日
            restTip.setText("当天休息~");
            if (!Validators.isEmpty(attCalDayInfo.getTimeInfo())) { // 休息日需要加班
            
                long currServerDate = entity.getCurrServerDate();
                // e.g. a day later than the server date has selectTime > currServerDate and hides
                // the button.
                if (selectTime > currServerDate) {
                    buka.setVisibility(View.GONE);
                }
                else {
                    buka.setVisibility(View.VISIBLE);
                }
            } else {
                buka.setVisibility(View.GONE);
            }
        } else {
            restTip.setText("当天没有打卡记录");
            buka.setVisibility(View.GONE);
        }
    }

    private void loadNormalAttendance(AttCalDayInfo attCalDayInfo) {
        // Collects, through addClockView, the number of rows with states 0 to 3 for the dakaTimes
        // text.
        AtomicInteger count = new AtomicInteger(0);
        for (BaseTimeInfo baseTimeInfo : baseTimeInfos) {
            List<Object> viewItemViews = getItemView();
            View view = (View) viewItemViews.get(0);
            Holder holder = (Holder) viewItemViews.get(1);

            addClockView(view, holder, baseTimeInfo, count);
        }

        // Connector lines: the first row hides its top line and the last its bottom line; a single
        // row hides both, and no rows changes nothing.
        int size = detailLayout.getChildCount();
        if (size > 1) {
            View topView = detailLayout.getChildAt(0);
            View bottomView = detailLayout.getChildAt(size - 1);
            topView.findViewById(R.id.line_att_top).setVisibility(View.INVISIBLE);
            bottomView.findViewById(R.id.line_att_bottom).setVisibility(View.INVISIBLE);
        } else if (size == 1) {
            View topView = detailLayout.getChildAt(0);
            topView.findViewById(R.id.line_att_top).setVisibility(View.INVISIBLE);
            topView.findViewById(R.id.line_att_bottom).setVisibility(View.INVISIBLE);
        }

        dakaTipArea.setVisibility(View.VISIBLE);
        dakaTimes.setText("今日打卡" + count.get() + "次");
        // On a rest day with fewer records than expected slots, e.g. 1 record against one shift's
        // 2 slots, buka1 is shown.
        if (attCalDayInfo.isHoliday() && attCalDayInfo.getClockInfos().size() < baseTimeInfos.size()) {// 休息日加班
            buka1.setVisibility(View.VISIBLE);
        }
        else {
            buka1.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the inflated row at index 0 and its Holder at index 1; callers cast by position.
     */
    private List<Object> getItemView() {
        List<Object> objs = new ArrayList<Object>();
        Holder holder = new Holder();

        View view = inflater.inflate(R.layout.att_cal_dayinfo_item, null);
        holder.time = ((TextView) view.findViewById(R.id.att_time));
        holder.stateText = ((TextView) view.findViewById(R.id.att_stat));
        holder.buka = ((TextView) view.findViewById(R.id.att_item_buka_btn));
        holder.bukaState = view.findViewById(R.id.applyStatus);

        objs.add(view);
        objs.add(holder);

        return objs;
    }

    /**
     * Child views of one inflated day row, so the state setters don't repeat findViewById.
     */
    private static class Holder {
        TextView    time;
        TextView    stateText;
        TextView    buka;
        View bukaState;
    }

}
