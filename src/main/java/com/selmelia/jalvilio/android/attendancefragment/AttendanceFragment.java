/*
 * Shows one day's attendance for the logged-in user and, on today's page, lets them clock in and
 * out. requestDetail loads an AttendanceDetail from the server. initView turns its TimeInfo pairs
 * into the flat baseTimeInfos list and keys clock records by type, then builds one row per slot in
 * workArea; while doing so, addWorkView moves index to the slot to clock next. For today, a
 * one-second Handler runnable advances currTime from the server's time, and location callbacks
 * decide whether the user is inside an office Place's range; setClockState combines both with the
 * slot's late, early and stop times into a state code that setClockView paints on the button. A
 * click runs attendanceSubmit, then a confirm dialog when needed, then requestSubmit, whose result
 * is merged into mDetail and redrawn with initView(false) rather than re-fetched.
 */
package com.selmelia.jalvilio.android.attendancefragment;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.attendance.AttendanceDetailActivity;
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
import com.selmelia.jalvilio.android.entity.attendance.NoClock;
import com.selmelia.jalvilio.android.entity.attendance.OffWorkTimeInfo;
import com.selmelia.jalvilio.android.entity.attendance.Place;
import com.selmelia.jalvilio.android.entity.attendance.TimeInfo;
import com.selmelia.jalvilio.android.entity.attendance.WorkTimeInfo;
import com.selmelia.jalvilio.android.enums.LocationTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.NoDoubleClickListener;
import com.selmelia.jalvilio.android.model.attendance.AttendanceModel;
import com.selmelia.jalvilio.android.tabfragment.BaseFragment;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.PermissionUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.util.alterdialog.ClockConfirmDialogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.ClockDialogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.CommonDialogUtils;
import com.selmelia.jalvilio.android.util.alterdialog.ForgetClockDialogUtils;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the location listener so that this fragment receives the continuous location results
 * in onLocationChanged; the host can also drive it through callByActivity with commands 100 and
 * 101.
 */
public class AttendanceFragment extends BaseFragment implements AMapLocationListener {

    private static final String TAG = AttendanceFragment.class.getSimpleName();

    /**
     * Inflated once and reused when the fragment's view is recreated; onCreateView detaches it
     * from any previous parent before returning it.
     */
    private View mViewContent;

    /**
     * The time every clock rule compares against, and the clockTime sent on submit. It is replaced
     * by the server's time in initView, by network time in requestNetTime, and advanced by 1000 ms
     * on each tick.
     */
    private long currTime = System.currentTimeMillis();

    @InjectView(R.id.returnWriteBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.date)
    private TextView date;

    @InjectView(R.id.week)
    private TextView week;

    @InjectView(R.id.scrollView)
    private ScrollView scrollView;

    @InjectView(R.id.aboveLayout)
    private LinearLayout aboveLayout;

    @InjectView(R.id.btn_relocation)
    private TextView btnRelocation;

    @InjectView(R.id.icon_relocation)
    private ImageView iconRelocation;

    @InjectView(R.id.address)
    private TextView address;

    @InjectView(R.id.restArea)
    private LinearLayout restArea;

    @InjectView(R.id.workArea)
    private LinearLayout workArea;

    @InjectView(R.id.spaceView)
    private View spaceView;

    @InjectView(R.id.clockLayout)
    private RelativeLayout clockLayout;

    @InjectView(R.id.curTime)
    private TextView curTime;

    @InjectView(R.id.curTip)
    private TextView curTip;

    @InjectView(R.id.btnToWork)
    private LinearLayout btnToWork;

    /**
     * Spinner laid over the clock button while a new clock is being submitted; the cancel, success
     * and failure paths hide it again, but only for new clocks, since updates never show it.
     */
    @InjectView(R.id.daka_load)
    private ImageView dakaLoad;

    /**
     * Position in baseTimeInfos of the slot the user should clock next. initView resets it to 0
     * and addWorkView moves it while rows are built, so it only holds after setWorkView has run.
     * The timer, setClockState, setClockView and the clock button all read it.
     */
    private int index = 0;

    /**
     * The loaded day, null until the first successful request; onLocationChanged ignores fixes
     * while it is null. Local clocks are merged into it by addClockInfo, updateCurrTime and
     * deleteNoClockInfo instead of reloading it.
     */
    private AttendanceDetail mDetail;

    /**
     * Set after a successful detail load and cleared on failure; init only requests when it is
     * false, and onResume only relocates and syncs time when it is true.
     */
    private boolean isSuccess;

    /**
     * A successful load with a non-null detail sets at most one of these; all three are false
     * before the first load and for an unrecognised dataType.
     */
    private boolean isHistory, isToday, isFuture;

    /**
     * Holds each TimeInfo's WorkTimeInfo followed by its OffWorkTimeInfo, so work slots sit at
     * even positions and off-work slots at odd ones; two periods give four entries, positions 0 to
     * 3.
     */
    private List<BaseTimeInfo> baseTimeInfos = new ArrayList<BaseTimeInfo>();

    /**
     * Clock records of the loaded day keyed by String.valueOf(type); a later record with the same
     * type overwrites an earlier one.
     */
    private Map<String, ClockInfo> mClockInfoMap = new HashMap<>();

    /**
     * Created when the fragment is constructed, on the main thread, so the runnable always runs
     * there, even when it is posted from requestNetTime's background thread.
     */
    private Handler handler = new Handler();

    /**
     * The one-second tick. It adds 1000 ms to currTime, shows it, and checks whether the time
     * since the last initView has passed a boundary of the current slot. Passing the flexible time
     * repaints the button state; passing the current slot's stop time, or the previous slot's stop
     * time, reloads today's detail silently. Because oriTime only changes in initView, a passed
     * boundary keeps matching on every tick until the next redraw.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 从后台获取的系统当前时间
            currTime += 1000;
            curTime.setText(DateUtils.date2String(new Date(currTime), "HH:mm:ss"));

            // The timer is only started from initView's non-empty branch, so the list has entries
            // here; the null check covers a TimeInfo whose work or off-work part was null.
            BaseTimeInfo timeInfo = baseTimeInfos.get(index);
            if (timeInfo != null) {
                long flexibleTime = timeInfo.getFlexibleTime();
                long stopClockTime = timeInfo.getStopTime();
                // Example: oriTime is 08:55:00 and the flexible time is 09:00:00; on the tick that
                // reaches 09:00:01, both sides hold and the button is repainted.
                if (oriTime < flexibleTime && currTime > flexibleTime) {// 到达有效打卡时间点
                    LogUtils.debug("clocktimer", timeInfo.getTypeStr() + "更新打卡按钮状态");
                    // Passing null for the slot is allowed because, with updateClock false,
                    // setClockState reads baseTimeInfos.get(index) itself.
                    int state = setClockState(mDetail.isHoliday(), false, null);
                    setClockView(state);
                }

                // The first slot has no previous slot, so only its own stop time is watched.
                if (index == 0) {
                    if (oriTime < stopClockTime && currTime > stopClockTime) {// 到截止时间
                        LogUtils.debug("clocktimer", timeInfo.getTypeStr() + "调接口刷新数据");
                        // Zero means today; no dialog and no toast. On success initView(true)
                        // runs, which resets oriTime to the server's time.
                        requestDetail(0, false, false);
                    }
                } else {
                    BaseTimeInfo preTimeInfo = baseTimeInfos.get(index - 1);
                    long preStopClockTime = preTimeInfo.getStopTime();
                    // The previous stop time is watched as well because a work slot after the
                    // first can only be clocked once that time has passed (state -1 in
                    // setClockState), so passing it needs a redraw.
                    if ((oriTime < stopClockTime && currTime > stopClockTime) || (oriTime < preStopClockTime && currTime > preStopClockTime)) {// 到截止时间
                        LogUtils.debug("clocktimer", timeInfo.getTypeStr() + "调接口刷新数据");
                        requestDetail(0, false, false);
                    }
                }
            }


            LogUtils.debug(TAG, "---task---");
            // Reschedules itself. setEvent and requestNetTime remove any pending copy before
            // posting, which keeps a single chain running; onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Snapshot of currTime taken at the last initView for today; the tick compares against it to
     * detect boundaries passed since then.
     */
    private long oriTime;

    /**
     * Office place name when inside a range, the full address when outside, and "" after a failed
     * fix; attendanceSubmit refuses to submit while it is empty.
     */
    private String clockPlace;

    /**
     * Both are written only by the location callbacks, and isInOfficeArea needs both to be true.
     */
    private boolean isInRange, isLocationSuccess;
    /**
     * Coordinates of the last successful fix, null after a failure; requestSubmit only sends
     * latitude and longitude when it is set.
     */
    private LatLng mLatLng;
    /**
     * Millis of the date shown in the header; onCreate sets it from today's year, month and day,
     * and command 100 replaces it.
     */
    private long selectedDate;

    /**
     * Created lazily by the first reLocationing and reused afterwards.
     */
    private AMapLocationClientOption mLocationOption;
    private AMapLocationClient mLocationClient;
    private Animation clockAnimation, locationAnimation;

    /**
     * Fixes today's date, prepares the two rotation animations with a linear interpolator so they
     * spin at constant speed, and asks for fine location permission with request code 100; the
     * answer arrives in onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "---onCreate---");
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added before the month is passed on.
        Date curDate = DateUtils.getDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE));
        selectedDate = curDate.getTime();

        clockAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.clock);
        locationAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.location);
        LinearInterpolator lin = new LinearInterpolator();
        clockAnimation.setInterpolator(lin);
        locationAnimation.setInterpolator(lin);

        // 定位权限处理
        PermissionUtils.checkAndApplyfPermissionFragment(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    /**
     * Returns the cached view, rebinds the injected fields on every call, and calls init, which
     * only requests data when nothing has loaded yet.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mViewContent == null) {
            mViewContent = inflater.inflate(R.layout.attendance_sign, container, false);
        }
        // A view that still has a parent cannot be added to another one (addView throws
        // IllegalStateException), so the cached view is detached first.
        ViewGroup parent = (ViewGroup) mViewContent.getParent();
        if (parent != null) {
            parent.removeView(mViewContent);
        }
        ViewUtils.inject(this, mViewContent);
        LogUtils.debug(TAG, "---onCreateView---");

        init();
        return mViewContent;
    }

    /**
     * Starts locating with the progress spinner when every permission was granted; otherwise it
     * shows a toast naming the permissions. The request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (PermissionUtils.checkPermission(grantResults)) {
            reLocationing(true);
        } else {
            PermissionUtils.showPermissionsToast(getContext(), permissions);
        }
    }

    /**
     * Runs the first load, or retries after a failure; the scroll area stays hidden until initView
     * decides what to show.
     */
    private void init() {
        if (!isSuccess) {
            scrollView.setVisibility(View.GONE);

            initTitle();

            // 请求数据
            requestDetail(0, true, true);
        }
    }

    /**
     * Binds the back button and the header date. curDate is captured once here, so a date click
     * always passes the date from init time along with code 100 to callActivity.
     */
    private void initTitle() {
        returnBtn.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                getActivity().finish();
            }
        });

        title.setText(getLoginedUser().getSchoolName());

        final Date curDate = new Date(selectedDate);
        setTopDate(curDate);
        date.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                callActivity(100, curDate);
            }
        });
    }

    /**
     * Loads one day's detail. A zero attendanceDate leaves the parameter out and asks for today.
     * On success it sets the today, history or future flags from dataType (0, -1 or 1) and calls
     * initView(true); a null detail sets isSuccess but draws nothing. A failure clears isSuccess
     * so that the next init retries.
     */
    private void requestDetail(long attendanceDate, final boolean isShowDialog, final boolean needToast) {
        BaseHttpTask task = new BaseHttpTask(getContext(), isShowDialog, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                isSuccess = true;
                mDetail = (AttendanceDetail) result.getObject();

                // 表示是否今天
                if (mDetail != null) {
                    int dataType = mDetail.getDataType();

                    isHistory = false;
                    isToday = false;
                    isFuture = false;
                    // Example: a request with 0 is always today, whatever dataType says; a picked
                    // date with dataType 0 is also today. Any dataType other than -1, 0 or 1
                    // leaves all flags false, and initView then builds no rows.
                    if (attendanceDate == 0 || dataType == 0) {// 请求时间的戳为0，返回的为今天的时间戳
                        isToday = true;
                    } else {
                        if (dataType == -1) {
                            isHistory = true;
                        } else if (dataType == 1) {
                            isFuture = true;
                        }
                    }
                    // true lets the today branches of initView start locating.
                    initView(true);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                isSuccess = false;
                // needToast is false for the timer's silent refreshes, so their failures stay
                // quiet.
                if (needToast && !Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(getContext(), result.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Parsing happens here; its return value becomes result.getObject() in the success
                // callback.
                return JsonEntityUtils.getAttendanceDetail(jsonObject);
            }
        });
        Params ticketParam = new Params(getLoginedUser().getTicket());
        Params urlParam = new Params(getLoginedUser().getOaApiDomain() + "/remote/openapi/office/tacherAttendance/attendanceDetail");
        HashMap<String, String> paramsMap = new HashMap<>();
        // Only a positive date is sent; the server's own day is used otherwise.
        if (attendanceDate > 0) {
            paramsMap.put("attendanceDate", String.valueOf(attendanceDate));
        }
        paramsMap.put("syncUserId", getLoginedUser().getSyncUserId());

        Params paramsParam = new Params(paramsMap);
        task.execute(ticketParam, urlParam, paramsParam);
    }

    /**
     * Entry point for both the main clock button (updateClock false, new record) and a row's
     * refresh button (updateClock true, replace that slot's record). It checks the network and
     * clockPlace first. Any state other than 0 opens a confirm dialog with a remark field. State 0
     * submits a new clock at once, but still asks before replacing an existing record.
     */
    private void attendanceSubmit(final boolean updateClock, final int state, final BaseTimeInfo baseTimeInfo) {
        if (!ContextUtils.hasNetwork(getContext())) {
            ToastUtils.displayTextShort(getContext(), "请先连接Wifi或蜂窝网络");
            return;
        }

        // clockPlace stays empty until a location callback succeeds, so clocking is blocked until
        // then.
        if (Validators.isEmpty(clockPlace)) {
            ToastUtils.displayTextShort(getContext(), "未获取到位置信息，无法打卡");
            return;
        }

        // 开始进行打卡，显示打卡加载动画
        if (!updateClock) {
            // On a holiday there is no slot order to check, so the spinner starts straight away.
            if (mDetail.isHoliday()) {
                dakaLoad.setVisibility(View.VISIBLE);
                dakaLoad.startAnimation(clockAnimation);
            } else {
                boolean isToWork = baseTimeInfo.isToWork();
                // The second half reduces to "this is an off-work slot": the first slot and any
                // off-work slot can always start.
                if (index == 0 || (index != 0 && !isToWork)) {
                    dakaLoad.setVisibility(View.VISIBLE);
                    dakaLoad.startAnimation(clockAnimation);
                } else {
                    // index：当前应该打的类型，点击的上班，但是上一个时间点还没到，其实是不能进行上班打卡的
                    BaseTimeInfo preTimeInfo = baseTimeInfos.get(index - 1);
                    // A work slot after the first may only be clocked once the previous slot's
                    // stop time has passed. Example: the previous slot stops at 12:30 and it is
                    // 12:20, so a toast appears and the method returns without a spinner.
                    long stopClockTime = preTimeInfo.getStopTime();
                    if (currTime <= stopClockTime) {// 还没到上一个打卡时间点
                        ToastUtils.displayTextShort(getContext(), "非" + baseTimeInfo.getTypeStr() + "时间，不能打卡");
                        return;
                    } else {
                        dakaLoad.setVisibility(View.VISIBLE);
                        dakaLoad.startAnimation(clockAnimation);
                    }
                }
            }
        }

        // 异常情况需要弹框提示
        if (state != 0) {
            // Codes 1, 2 and 3 give a state word; -1 and any other value leave it empty, and the
            // title then has no state word.
            String stateName = "";
            switch (state) {
                case -1:
                    break;
                case 0:
                    break;
                case 1:
                    stateName = "迟到";
                    break;
                case 2:
                    stateName = "早退";
                    break;
                case 3:
                    stateName = "外勤";
                    break;
            }

            // Example: state 1 gives "确定要打迟到卡吗？" for a new clock, and "确定更新为迟到打卡吗？" when updating.
            String title = "确定要打" + stateName + "卡吗？";
            if (updateClock) {
                title = "确定更新为" + stateName + "打卡吗？";
            }

            // Shows the time without seconds and clockPlace. ok submits with the remark the user
            // typed, and cancel hides the spinner again for new clocks.
            ClockConfirmDialogUtils.show(getActivity(), false, title, DateUtils.getTimeIgnoreSecond(new Date(currTime)), clockPlace, "", new ClockConfirmDialogUtils.ClockConfirmListener() {
                @Override
                public void ok(DialogInterface dialog, String remark) {
                    requestSubmit(remark, updateClock, state, baseTimeInfo);
                }

                @Override
                public void cancel() {
                    if (!updateClock) {
                        dakaLoad.clearAnimation();
                        dakaLoad.setVisibility(View.GONE);
                    }
                }

                @Override
                public void close() {

                }
            }, true);
        } else {
            // Even a normal-state update is confirmed, because it replaces an existing record; it
            // is sent without a remark.
            if (updateClock) {
                CommonDialogUtils.OkOnclickListner okListener = new CommonDialogUtils.OkOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestSubmit("", true, state, baseTimeInfo);
                    }
                };

                CommonDialogUtils.CancelOnclickListner cancelListener = new CommonDialogUtils.CancelOnclickListner() {
                    @Override
                    public void onClick(View view, DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };

                CommonDialogUtils.show(getActivity(), "确定要更新打卡记录吗？", null, "确定", okListener, "取消",
                        cancelListener, "", null);
            } else {
                // A normal new clock is sent at once; the spinner was already started above.
                requestSubmit("", false, state, baseTimeInfo);
            }
        }
    }

    /**
     * Posts one clock for baseTimeInfo and handles the reply. A null ClockInfo is reported as a
     * failed clock. Otherwise a result dialog appears, with clockState 0 marking a normal clock.
     * When the user closes it and the detail holds a NoClock, a missed-clock dialog follows. Every
     * path then clears the NoClock, stores currTime, merges the record and redraws without
     * relocating. The missed-clock dialog's cancel also opens that day's detail screen, and its ok
     * also opens the apply screen for the missed slot.
     */
    private void requestSubmit(final String remark, final boolean updateClock, final int state, final BaseTimeInfo baseTimeInfo) {
        BaseHttpTask task = new BaseHttpTask(getContext(), false, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                // 停止打卡按钮的旋转状态
                if (!updateClock) {
                    dakaLoad.clearAnimation();
                    dakaLoad.setVisibility(View.GONE);
                }

                // Built by getClockInfo in the data callback; it is null when the reply has no
                // result_json object.
                ClockInfo info = (ClockInfo) result.getObject();
                if (info == null) {
                    ToastUtils.displayTextShort(getContext(), "打卡失败");
                } else {
                    int clockState = info.getClockState();
                    ClockDialogUtils.show(getActivity(), false, clockState == 0, DateUtils.getTimeIgnoreSecond(new Date(info.getClockTime())), baseTimeInfo.getTypeStr(), new ClockDialogUtils.OkOnclickListner() {
                        @Override
                        public void onClick() {
                            // 弹框提示，是否提交异常单据
                            NoClock noClock = mDetail.getNoClock();
                            if (noClock != null) {
                                Date date = new Date(noClock.getAttendanceDate());
                                ForgetClockDialogUtils.show(getActivity(), false, DateUtils.date2String(date, "yyyy-MM-dd") + " " + DateUtils.getWeekOfDate(date), noClock.getTimeStr(), new ForgetClockDialogUtils.ForgetClockListener() {
                                    @Override
                                    public void cancel() {
                                        // 跳转漏打卡
                                        deleteNoClockInfo();
                                        // Must run before initView, which reloads currTime from
                                        // mDetail for today; without it the displayed clock would
                                        // jump back to the time of the last load.
                                        updateCurrTime();
                                        // Added before the redraw so the new record is counted and
                                        // addWorkView moves index on to the next slot.
                                        addClockInfo(info, updateClock);
                                        initView(false);

                                        Intent intent = new Intent(getContext(), AttendanceDetailActivity.class);
                                        intent.putExtra("time", noClock.getAttendanceDate());
                                        getActivity().startActivity(intent);
                                    }

                                    @Override
                                    public void ok() {
                                        deleteNoClockInfo();
                                        updateCurrTime();
                                        addClockInfo(info, updateClock);
                                        initView(false);

                                        Intent intent = new Intent(getContext(), AttendanceApplyActivity.class);
                                        intent.putExtra("type", String.valueOf(noClock.getType()));
                                        intent.putExtra("isHoliday", false);
                                        intent.putExtra("time", noClock.getAttendanceDate());
                                        intent.putExtra("typeTime", noClock.getTimeStr());
                                        intent.putExtra("typeStr", noClock.getTypeStr() + "时间");
                                        getActivity().startActivity(intent);
                                    }

                                    @Override
                                    public void close() {
                                        deleteNoClockInfo();
                                        updateCurrTime();
                                        addClockInfo(info, updateClock);
                                        initView(false);
                                    }
                                }, true);
                            } else {
                                updateCurrTime();
                                addClockInfo(info, updateClock);
                                initView(false);
                            }
                        }
                    }, true);
                }
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                if (!updateClock) {
                    dakaLoad.clearAnimation();
                    dakaLoad.setVisibility(View.GONE);
                }
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(getContext(), result.getMessage());
                }
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return getClockInfo(jsonObject);
            }
        });
        Params ticketParam = new Params(getLoginedUser().getTicket());
        // 构建参数  attendanceDate、attendanceTime、clockPlace、clockState、clockTime、isHoliday、syncUserId、type、latitude、longitude
        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/tacherAttendance/attendanceSubmit";
        Params urlParam = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("attendanceDate", String.valueOf(mDetail.getAttendanceDate()));
        paramsMap.put("attendanceTime", baseTimeInfo.getTimeStr());
        if (!Validators.isEmpty(clockPlace)) {
            paramsMap.put("clockPlace", clockPlace);
        }

        paramsMap.put("clockState", String.valueOf(state));
        // The local ticking time is sent, not the time the server later returns in ClockInfo.
        paramsMap.put("clockTime", String.valueOf(currTime));
        paramsMap.put("isHoliday", String.valueOf(mDetail.isHoliday()));
        // After a failed fix mLatLng is null and the coordinates are left out.
        if(mLatLng != null){
            paramsMap.put("latitude", String.valueOf(mLatLng.latitude));
            paramsMap.put("longitude", String.valueOf(mLatLng.longitude));
        }
        if (!Validators.isEmpty(remark)) {
            paramsMap.put("remark", remark);
        }
        paramsMap.put("syncUserId", getLoginedUser().getSyncUserId());
        paramsMap.put("type", baseTimeInfo.getType());

        Params paramsParam = new Params(paramsMap);
        task.execute(ticketParam, urlParam, paramsParam);
    }

    /**
     * Merges a clock result into mDetail. An empty list becomes a new list with just this record.
     * An update replaces, in a copy, the first record whose type matches, and leaves the copy
     * unchanged when none matches. A new clock appends to the copy. The copy is then set back on
     * mDetail.
     */
    private void addClockInfo(ClockInfo info, boolean updateClock) {
        List<ClockInfo> infos = mDetail.getClockInfos();
        if (Validators.isEmpty(infos)) {
            infos = new ArrayList<>();
            infos.add(info);
            mDetail.setClockInfos(infos);
        } else {
            List<ClockInfo> result = new ArrayList<>(infos);
            if (updateClock) {// 更新已有打卡为新的打卡信息
                for (ClockInfo clockInfo : infos) {
                    if (clockInfo.getType() == info.getType()) {
                        // indexOf on the original list gives the position to replace, and the copy
                        // keeps the same order.
                        result.set(infos.indexOf(clockInfo), info);
                        break;
                    }
                }
            } else {// 添加一条新的打卡
                result.add(info);
            }
            mDetail.setClockInfos(result);
        }
    }

    /**
     * Saves the ticking time into mDetail so the next initView resumes from it instead of the time
     * of the original load.
     */
    private void updateCurrTime() {
        mDetail.setCurrTime(currTime);
    }

    /**
     * Drops the pending missed-clock entry so the prompt in requestSubmit does not show again.
     */
    private void deleteNoClockInfo() {
        mDetail.setNoClock(null);
    }

    /**
     * Builds a ClockInfo from the result_json object of a submit reply; a missing key or null
     * object returns null, which requestSubmit treats as a failed clock. getLongValue yields 0 for
     * a missing clockTime.
     */
    private ClockInfo getClockInfo(JSONObject jsonObject) throws JSONException {
        if (jsonObject.containsKey("result_json")) {
            JSONObject object = jsonObject.getJSONObject("result_json");
            if (object != null) {
                ClockInfo info = new ClockInfo();
                info.setAttendanceTime(object.getString("attendanceTime"));
                info.setClockPlace(object.getString("clockPlace"));
                info.setClockState(object.getString("clockState"));
                info.setClockStateName(object.getString("clockStateName"));
                info.setClockTime(object.getLongValue("clockTime"));
                info.setRemark(object.getString("remark"));
                info.setType(object.getString("type"));
                return info;
            }
        }
        return null;
    }

    /**
     * 设置打卡DetailView
     *
     * @param needRelocation
     */
    private void initView(boolean needRelocation) {
        // Rebuilds the whole page from mDetail. An empty time list hides the scroll area.
        // Otherwise it refreshes leaves, rebuilds baseTimeInfos and the clock map, then, for
        // today, resets the clock, starts the timer and shows or hides the clock button. It starts
        // locating only when needRelocation is true. History shows rows only when records exist;
        // the future shows rows except on holidays.
        final Date curDate = new Date(mDetail.getAttendanceDate());
        setTopDate(curDate);

        List<TimeInfo> timeInfos = mDetail.getTimeInfo();
        if (Validators.isEmpty(timeInfos)) {
            LogUtils.warn(TAG, "timeInfo集合为空，没有考勤时段");
            scrollView.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.VISIBLE);
            // Leaves are redrawn on every call, since restArea is cleared first.
            setRest();

            // Clears all rows and per-day state, so repeated calls never duplicate rows; index
            // then only moves during setWorkView.
            workArea.removeAllViews();
            index = 0;
            baseTimeInfos.clear();
            mClockInfoMap.clear();

            // 获取时间集合，index的设置，没有当天数据，index设置为0，有当天数据，则设置index为当前应该打卡的类型位置
            for (TimeInfo info : timeInfos) {
                // The order matters: work before off-work is what makes index, index - 1 and the
                // previous-stop checks line up.
                baseTimeInfos.add(info.getWorkTimeInfo());
                baseTimeInfos.add(info.getOffWorkTimeInfo());
            }

            // 所有打卡记录集合
            List<ClockInfo> clockInfos = mDetail.getClockInfos();
            for (ClockInfo info : clockInfos) {
                // Keyed by String so addWorkView can look records up by slot type.
                mClockInfoMap.put(String.valueOf(info.getType()), info);
            }


            if (isHistory || isToday) {
                if (isToday) {// 当天数据，则进行打卡按钮显示等相关信息、以及计时器显示
                    // The server's time replaces the local one, including a value set earlier by
                    // requestNetTime; oriTime starts from the same value so the tick measures
                    // boundaries from here.
                    currTime = mDetail.getCurrTime();
                    oriTime = currTime;
                    curTime.setText(DateUtils.date2String(new Date(currTime), "HH:mm:ss"));

                    // Rebinds the click listeners and restarts the timer for today.
                    setEvent();
                }

                // With no records, a past day shows neither the button nor the rows; today shows
                // both.
                if (Validators.isEmpty(clockInfos)) {// 无打卡记录
                    if (isHistory) {
                        clockLayout.setVisibility(View.GONE);
                        workArea.setVisibility(View.GONE);
                    } else {
                        // false when redrawing after a local clock or an update from another
                        // screen, so location is not restarted each time.
                        if (needRelocation) {
                            reLocationing(true);
                        }
                        // 显示打卡按钮、文字，推荐高度：205dp
                        clockLayout.setVisibility(View.VISIBLE);
                        workArea.setVisibility(View.VISIBLE);
                        setWorkView();

                        // Margins are only recomputed when the clock button is shown for today.
                        calculateBottom();// 当当天无数据，且为今天的数据的时候，需要判断布局，来调整打卡按钮距离上下高度
                    }
                } else {// 有打卡记录
                    workArea.setVisibility(View.VISIBLE);
                    clockLayout.setVisibility(View.VISIBLE);

                    // Compares counts, not types. Example: two periods give four slots, and four
                    // records mean the day is complete, so the button is hidden.
                    if (clockInfos.size() == timeInfos.size() * 2) {// 当天打卡记录全部打够了，则不显示打卡按钮
                        if (!isHistory) {// 历史数据不进行重新定位
                            if (needRelocation) {
                                // Still locates, but without the spinner, so the address line
                                // stays up to date.
                                reLocationing(false);
                            }
                        }
                        // 不显示打卡按钮、文字
                        clockLayout.setVisibility(View.GONE);
                        setWorkView();
                    } else {// 有打卡记录，但未打满
                        if (isHistory) {// 历史打卡数据
                            // 不显示打卡按钮、文字
                            clockLayout.setVisibility(View.GONE);
                            setWorkView();
                        } else {// 今天打卡数据
                            if (needRelocation) {
                                reLocationing(true);
                            }

                            // 显示打卡按钮、文字
                            clockLayout.setVisibility(View.VISIBLE);
                            setWorkView();

                            calculateBottom();
                        }
                    }
                }
            } else if (isFuture) {// 未来考勤数据，不显示打卡按钮、文字
                // Future days never show the clock button; their rows only show scheduled times.
                clockLayout.setVisibility(View.GONE);
                // 设置上下班时间显示
                if (mDetail.isHoliday()) {
                    workArea.setVisibility(View.GONE);
                } else {
                    workArea.setVisibility(View.VISIBLE);
                    setWorkView();
                }
            }

            // spaceView fills the gap whenever the row list is hidden.
            if (workArea.getVisibility() != View.VISIBLE) {
                spaceView.setVisibility(View.VISIBLE);
            } else {
                spaceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 判断打卡状态(正常打卡、迟到打卡、早退打卡、外勤打卡)
     *
     * @param updateClock 更新打卡状态
     */
    private int setClockState(boolean isHoliday, boolean updateClock, BaseTimeInfo baseTimeInfo) {
        int state = 0;// 全为0的时候，代表打卡成功（即绿色打卡状态、绿色打卡图片）

        // 判断异地打卡
        if (isInOfficeArea()) {// 在办公区域以内
            if (isHoliday) {// 假期

            } else if (!baseTimeInfos.isEmpty()) {
                // An update checks the slot being refreshed, not the next slot to clock.
                BaseTimeInfo info = baseTimeInfos.get(index);
                if (updateClock) {// 更新打卡信息
                    info = baseTimeInfo;
                }

                boolean toWork = false;
                WorkTimeInfo workTimeInfo = null;
                OffWorkTimeInfo offWorkTimeInfo = null;
                // The subclass decides the rules; anything that is not a WorkTimeInfo is cast to
                // OffWorkTimeInfo.
                if (info instanceof WorkTimeInfo) {
                    toWork = true;
                    workTimeInfo = (WorkTimeInfo) info;
                } else {
                    offWorkTimeInfo = (OffWorkTimeInfo) info;
                }

                if (toWork) {
                    // 迟到打卡
                    if (updateClock || index == 0) {
                        long lateTime = workTimeInfo.getLateTime();
                        if (currTime >= lateTime) {
                            state = 1;
                        }
                    } else {
                        // 获取上一个打卡的截止时间
                        BaseTimeInfo preTimeInfo = baseTimeInfos.get(index - 1);
                        long stopClockTime = preTimeInfo.getStopTime();
                        // At or before the previous slot's stop time this work slot cannot be
                        // clocked yet, so -1 is returned.
                        if (currTime <= stopClockTime) {// 未到上一个打卡的截止时间不能打上班卡
                            state = -1;
                        } else {// 已经到上班打卡时间
                            // 计算迟到时间
                            long lateTime = workTimeInfo.getLateTime();
                            if (currTime >= lateTime) {
                                state = 1;
                            }
                        }
                    }
                } else {
                    // 早退打卡
                    long earlyTime = offWorkTimeInfo.getEarlyTime();
                    // Leaving exactly at the early time counts as normal.
                    if (currTime < earlyTime) {
                        state = 2;
                    }
                }
            }
        } else {//异地打卡
            state = 3;
        }
        return state;
    }

    /**
     * 当前地点还在办公区内
     */
    private boolean isInOfficeArea() {
        return isLocationSuccess && isInRange;
    }

    /**
     * Paints the clock button for a state code. It starts from the abnormal background and
     * spinner, and only state 0 switches to the normal ones, so -1, 1, 2 and 3 all keep the
     * abnormal look. With no slots it stops after that reset. relocationFailed calls it with 3.
     */
    private void setClockView(int state) {
        btnToWork.setBackgroundResource(R.drawable.abnormal_daka_selector);
        dakaLoad.setImageResource(R.drawable.btn_punccard_abnorma_load);

        // 设置打卡按钮、文字
        if (baseTimeInfos.isEmpty()) {
            return;
        }
        BaseTimeInfo info = baseTimeInfos.get(index);
        boolean toWork = info.isToWork();
        switch (state) {
            case -1:
                // 非上班时间，不能进行打卡
                curTip.setText("上班打卡");
                break;
            case 0:
                btnToWork.setBackgroundResource(R.drawable.normal_daka_selector);
                dakaLoad.setImageResource(R.drawable.btn_punccard_load);
                if (toWork) {
                    curTip.setText("上班打卡");
                } else {
                    curTip.setText("下班打卡");
                }
                break;
            case 1:
                curTip.setText("迟到打卡");
                break;
            case 2:
                curTip.setText("早退打卡");
                break;
            case 3:
                curTip.setText("外勤打卡");
                break;
        }
    }

    /**
     * 计算打卡区clockLayout的上下间距：
     *
     * 剩余高度 = 屏幕高度 - 状态栏 - 导航栏 - 底部栏 - aboveLayout高度 - workArea底部位置
     *
     * 情况1.剩余高度大于打卡区推荐高度（205dp）
     * 上下外边距均为（剩余高度 - 推荐高度）/ 4
     *
     * 情况2.剩余高度不足
     * 上边距为15dp，下方内边距为15dp
     */

    private void calculateBottom() {
        // The screen, tab, navigation and status heights are read at once, but workArea's bottom
        // and aboveLayout's height are only known after layout, so they are read in a global
        // layout callback. The cast requires the host activity to be AttendanceMainActivity.
        final int screenHeight = DisplayUtils.getDisplayMetrics().heightPixels;
        int tabHeight = ((AttendanceMainActivity) getActivity()).getTabHost().getTabWidget().getChildAt(0).getHeight();// 底部栏
        final int navigationHeight = DisplayUtils.getNavigationBarHeight(getContext());
        final int statusHeight = DisplayUtils.getStatusBarHeight(getContext());
        workArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first callback so each call computes the margins once; every call
                // registers a fresh listener.
                workArea.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // getBottom is relative to the parent, so it is used as the height consumed above
                // the clock area within the scroll content.
                int workHeight = workArea.getBottom();// 记录或者当日流程区域底部高度
                int aboveHeight = aboveLayout.getHeight();// 记录顶部布局高度

                // 打卡区推荐高度
                int needHeight = (int)DisplayUtils.getPxByDp(getActivity(), 205);
                int restHeight = (screenHeight - statusHeight - navigationHeight - tabHeight) - aboveHeight - workHeight;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clockLayout.getLayoutParams();
                // With restHeight 1000 and needHeight 615, (1000 - 615) / 4 = 96.25 is used in
                // pixels for both margins.
                if(restHeight > needHeight){
                    float top = (restHeight - needHeight) / 4f;
                    params.setMargins(0,  (int) top, 0,  (int) top);
                    clockLayout.setLayoutParams(params);
                }else{
                    int top = (int)DisplayUtils.getPxByDp(getActivity(), 15);
                    // When there is little room, the bottom margin is 0 and the 15 dp goes into
                    // bottom padding instead.
                    params.setMargins(0,  top, 0,0);
                    clockLayout.setLayoutParams(params);
                    clockLayout.setPadding(0, 0, 0, top);
                }
            }
        });
    }

    /**
     * Inflates one row with no parent and returns it as a two-element list: the view at 0 and its
     * filled Holder at 1, which setWorkView reads back by position.
     */
    private List<Object> getItemView() {
        List<Object> list = new ArrayList<Object>();
        Holder holder = new Holder();
        View view = LayoutInflater.from(getContext()).inflate(R.layout.include_attendance_item, null);

        holder.workLayout = (RelativeLayout) view.findViewById(R.id.workLayout);
        holder.iconLayout = (RelativeLayout) view.findViewById(R.id.iconLayout);
        holder.lineAbove = view.findViewById(R.id.line_above);
        holder.icon = (ImageView) view.findViewById(R.id.icon_toWork);
        holder.lineBelow = view.findViewById(R.id.line_below);

        holder.workTime = (TextView) view.findViewById(R.id.workTime);

        holder.dutyArea = (RelativeLayout) view.findViewById(R.id.dutyArea);
        holder.locationLayout = (TextView) view.findViewById(R.id.locationLayout);
        holder.statusLayout = (LinearLayout) view.findViewById(R.id.statusLayout);
        holder.status = (TextView) view.findViewById(R.id.status);
        holder.lookRemark = (Button) view.findViewById(R.id.lookRemark);

        holder.applyCardLayout = (LinearLayout) view.findViewById(R.id.applyCardLayout);
        holder.applyBtn = (TextView) view.findViewById(R.id.applyBtn);
        holder.refreshBtn = (TextView) view.findViewById(R.id.refreshBtn);
        holder.applyStatus = (LinearLayout) view.findViewById(R.id.applyStatus);
        holder.applyStatusText = (TextView) view.findViewById(R.id.applyStatusText);

        list.add(view);
        list.add(holder);
        return list;
    }

    /**
     * Appends one row per slot in baseTimeInfos order, then hides the connector above the first
     * row and below the last one so the timeline has clean ends. addWorkView moves index as a side
     * effect.
     */
    private void setWorkView() {
        for (int i = 0; i < baseTimeInfos.size(); i++) {
            List<Object> list = getItemView();
            View view = (View) list.get(0);
            Holder holder = (Holder) list.get(1);

            BaseTimeInfo info = baseTimeInfos.get(i);
            addWorkView(i, view, holder, info, mDetail.isHoliday());
        }

        // 设置上下线
        int size = workArea.getChildCount();
        // With a single row, that row is both the first and the last, so both connectors are
        // hidden on it.
        if (size > 1) {
            View firstView = workArea.getChildAt(0);
            View lastView = workArea.getChildAt(size - 1);

            View lineAbove = firstView.findViewById(R.id.line_above);
            View lineBelow = lastView.findViewById(R.id.line_below);

            lineAbove.setVisibility(View.INVISIBLE);
            lineBelow.setVisibility(View.GONE);
        } else if (size == 1) {
            // 只有1个时，既是首View也是尾View
            View view = workArea.getChildAt(0);
            View lineAbove = view.findViewById(R.id.line_above);
            View lineBelow = view.findViewById(R.id.line_below);

            lineAbove.setVisibility(View.INVISIBLE);
            lineBelow.setVisibility(View.GONE);
        }
    }

    /**
     * 添加上下班View
     *
     * @param view
     */
    private void addWorkView(int position, View view, Holder holder, final BaseTimeInfo baseTimeInfo, boolean isHoliday) {
        boolean isToWork = baseTimeInfo.isToWork();
        boolean hasRecord = true;
        // The lookup uses the slot's type, so it depends on initView having filled the map first.
        ClockInfo clockInfo = mClockInfoMap.get(baseTimeInfo.getType());
        if (clockInfo == null) {
            hasRecord = false;
        }

        if (hasRecord) { // 有打卡记录的显示
            holder.icon.setImageResource(R.drawable.icon_towork);

            // Outside history, a recorded last slot is marked and becomes index, so the timer and
            // button refer to the final slot once the day is complete.
            if (!isHistory && position == baseTimeInfos.size() - 1) {
                // 最后一条数据显示下班
                holder.icon.setImageResource(R.drawable.icon_offwork);
                index = position;
            }

            final int state = clockInfo.getClockState();
            final String clockTime = DateUtils.getTimeIgnoreSecond(new Date(clockInfo.getClockTime()));
            final String stateName = clockInfo.getClockStateName();

            ApplyInfo applyInfo = clockInfo.getApplyInfo();

            StringBuilder sb = new StringBuilder();
            String strPre = baseTimeInfo.getTypeStr() + "时间";
            String attendanceTime = clockInfo.getAttendanceTime();
            // State 98 shows the scheduled time; other states show the actual clock time, followed
            // by the scheduled time in parentheses on non-holidays.
            if (state == 98) {
                sb.append(strPre).append(attendanceTime);
            } else {
                // 不是请假状态的打卡记录，格式为打卡为：打卡时间 (打卡时间应该为实时的时间戳)
                sb.append("打卡时间").append(clockTime);
                if (!isHoliday) {
                    sb.append(" (").append(strPre).append(attendanceTime).append(")");
                }
            }
            holder.workTime.setText(sb.toString());

            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.status.setVisibility(View.VISIBLE);

            // 状态显示为正常、迟到、早退、外勤打卡或请假
            switch (state) {
                case 0:
                case 1:
                case 2:
                case 3:
                    // On a holiday, late and early states are hidden entirely.
                    if (isHoliday && (state == 1 || state == 2)) {// 请假期间迟到早退不显示
                        holder.statusLayout.setVisibility(View.GONE);
                        holder.status.setVisibility(View.GONE);
                    } else {
                        holder.statusLayout.setVisibility(View.VISIBLE);
                        holder.status.setVisibility(View.VISIBLE);
                        holder.status.setText(stateName);

                        // 设置状态打卡样式
                        if (state == 0) {
                            holder.lookRemark.setVisibility(View.GONE);
                            holder.status.setBackgroundResource(R.drawable.normal_clock_status);
                        } else {
                            holder.status.setBackgroundResource(R.drawable.abnormal_clock_status);
                            // The remark button only appears on non-holidays with a remark; its
                            // dialog is view-only, so every listener callback is empty.
                            if (!isHoliday && !Validators.isEmpty(clockInfo.getRemark())) {
                                holder.lookRemark.setVisibility(View.VISIBLE);
                                // 使用ClockConfirmDialogUtils弹框查看打卡信息及备注
                                ClockConfirmDialogUtils.ClockConfirmListener listener = new ClockConfirmDialogUtils.ClockConfirmListener() {
                                    @Override
                                    public void ok(DialogInterface dialog, String remark) {

                                    }

                                    @Override
                                    public void cancel() {

                                    }

                                    @Override
                                    public void close() {

                                    }
                                };

                                holder.lookRemark.setOnClickListener(new NoDoubleClickListener() {
                                    @Override
                                    public void onNoDoubleClick(View v) {
                                        ClockConfirmDialogUtils.show(getActivity(), false, stateName + "打卡", clockTime, clockInfo.getClockPlace(),
                                                clockInfo.getRemark(), listener, true);
                                    }
                                });
                            } else {
                                holder.lookRemark.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (Validators.isEmpty(clockInfo.getClockPlace())) {
                        holder.locationLayout.setVisibility(View.GONE);
                    } else {
                        holder.locationLayout.setVisibility(View.VISIBLE);
                        holder.locationLayout.setText(clockInfo.getClockPlace());
                    }

                    // Refresh is offered only on today. A holiday always allows it; a work clock
                    // only when it was off-site and its stop time has not passed; an off-work
                    // clock whenever its stop time has not passed. Example: off-work stop at 18:30
                    // and now 18:00 shows the refresh button.
                    if (isToday) {
                        boolean canRefresh = false;
                        if (isHoliday) {// 请假期间刷新
                            canRefresh = true;
                        } else {
                            // 上班卡仅外勤且未到截止时间时可以重刷，下班卡未到截止时间时可以重刷
                            if (isToWork) {// 是上班打卡
                                if (state == 3 && currTime <= baseTimeInfo.getStopTime()) {
                                    canRefresh = true;
                                }
                            } else {// 下班打卡
                                if (currTime <= baseTimeInfo.getStopTime()) {// 未到下班打卡截至时间时
                                    canRefresh = true;
                                }
                            }
                        }

                        if (canRefresh) {
                            holder.applyCardLayout.setVisibility(View.VISIBLE);
                            holder.applyBtn.setVisibility(View.GONE);
                            holder.refreshBtn.setVisibility(View.VISIBLE);
                            // 刷卡
                            holder.refreshBtn.setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    // The state is computed at click time for this slot with
                                    // updateClock true, so it reflects the current location and
                                    // time.
                                    attendanceSubmit(true, setClockState(isHoliday, true, baseTimeInfo), baseTimeInfo);
                                }
                            });
                        }
                    }
                    break;
                // State 98 offers an apply button on non-holidays that opens the apply screen for
                // this slot's type, day and scheduled time.
                case 98:
                    // 请假状态
                    if (!isHoliday) {// 假期不显示请假申请
                        holder.applyCardLayout.setVisibility(View.VISIBLE);
                        holder.applyBtn.setVisibility(View.VISIBLE);
                        holder.refreshBtn.setVisibility(View.GONE);
                        holder.applyBtn.setOnClickListener(new NoDoubleClickListener() {
                            @Override
                            public void onNoDoubleClick(View v) {
                                Intent intent = new Intent(getContext(), AttendanceApplyActivity.class);
                                intent.putExtra("type", String.valueOf(clockInfo.getType()));
                                intent.putExtra("isHoliday", false);
                                intent.putExtra("time", mDetail.getAttendanceDate());
                                intent.putExtra("typeTime", clockInfo.getAttendanceTime());
                                intent.putExtra("typeStr", baseTimeInfo.getTypeStr() + "时间");
                                getActivity().startActivity(intent);
                            }
                        });
                    }

                    holder.lookRemark.setVisibility(View.GONE);
                    holder.locationLayout.setVisibility(View.GONE);
                    holder.status.setText(stateName);
                    holder.status.setBackgroundResource(R.drawable.abnormal_clock_status);
                    break;
                // Any unknown state hides the row's content.
                default:
                    // 不进行显示
                    holder.workLayout.setVisibility(View.GONE);
                    break;
            }

            // 设置申请流程状态
            if (applyInfo != null) {
                holder.lookRemark.setVisibility(View.GONE);
                holder.locationLayout.setVisibility(View.GONE);

                holder.applyStatus.setVisibility(View.VISIBLE);
                holder.applyCardLayout.setVisibility(View.VISIBLE);
                holder.applyBtn.setVisibility(View.GONE);
                holder.refreshBtn.setVisibility(View.GONE);
                AttendanceModel.setBukaButton(holder.applyStatus, applyInfo.getState(), applyInfo.getStateName());
                holder.applyStatus.setOnClickListener(new NoDoubleClickListener() {
                    @Override
                    public void onNoDoubleClick(View v) {
                        if (!Validators.isEmpty(applyInfo.getUrl())) {
                            CommonWebViewActivity.showWebViewPageByUrl(getContext(), applyInfo.getUrl(), true);
                        }
                    }
                });
            }
        } else {
            // 没有打卡记录的显示

            if (isFuture || isHistory) {
                holder.icon.setImageResource(R.drawable.icon_towork);
            } else {
                // Today, the first slot, or the first unrecorded slot after a recorded one, is
                // marked as next to clock and becomes index.
                if (position == 0) {
                    holder.icon.setImageResource(R.drawable.icon_offwork);
                    index = position;
                } else {
                    // 上一条已打卡时，当前条为应打卡的位置
                    BaseTimeInfo preInfo = baseTimeInfos.get(position - 1);
                    ClockInfo preClockInfo = mClockInfoMap.get(preInfo.getType());
                    if (preClockInfo == null) {
                        holder.icon.setImageResource(R.drawable.icon_towork);
                    } else {
                        holder.icon.setImageResource(R.drawable.icon_offwork);
                        index = position;
                    }
                }
            }

            String str;
            // Future days and non-holidays show the scheduled time; a holiday shows only the type
            // followed by "打卡".
            if (isFuture) {
                str = baseTimeInfo.getTypeStr() + "时间" + baseTimeInfo.getTimeStr();
            } else {
                if (isHoliday) {
                    str = baseTimeInfo.getTypeStr() + "打卡";
                } else {
                    str = baseTimeInfo.getTypeStr() + "时间" + baseTimeInfo.getTimeStr();
                }
            }
            holder.workTime.setText(str);
            // The last row drops its minimum height so no gap follows the timeline.
            if (position == baseTimeInfos.size() - 1) {
                holder.dutyArea.setMinimumHeight(0);
            }
        }

        workArea.addView(view);
    }

    /**
     * Adds one view per leave through AttendanceModel and hides the area when there are none.
     */
    private void setRest() {
        restArea.removeAllViews();

        if (!Validators.isEmpty(mDetail.getLeaves())) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            restArea.setVisibility(View.VISIBLE);
            for (Leave leave : mDetail.getLeaves()) {
                AttendanceModel.addAbnormalView(inflater, restArea, leave);
            }
        } else {
            restArea.setVisibility(View.GONE);
        }
    }

    /**
     * Rebound on each redraw for today. The clock button reads index and the state at click time,
     * and the timer is restarted so only one chain runs.
     */
    private void setEvent() {
        // 打卡
        btnToWork.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                attendanceSubmit(false, setClockState(mDetail.isHoliday(), false, null), baseTimeInfos.get(index));
            }
        });

        // 重定位
        btnRelocation.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                reLocationing(true);
            }
        });

        // 启动定时器，更新打卡时间
        //保证handler只有一份runnable("task")方法对象
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Only after a successful load and only for today: it locates without the spinner and syncs
     * the clock with network time; onPause stops location again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isSuccess) {
            // 进行定位
            if (isToday) {
                reLocationing(false);

                // 获取网络时间
                requestNetTime();
            }
        }
    }

    /**
     * Opens an HTTP connection on a background thread and takes the reply's Date header as the
     * current time. A positive value replaces currTime and restarts the tick through the
     * main-thread handler.
     */
    private void requestNetTime() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ContextUtils.hasNetwork(getContext())) {
                    try {
                        URL url = new URL("https://clock.example");
                        URLConnection conn = url.openConnection();
                        conn.connect();
                        long netTime = conn.getDate();
                        LogUtils.debug(TAG, "网络时间：" + DateUtils.date2String(new Date(netTime), "yyyy-MM-dd HH:mm:ss.SSS"));
                        // URLConnection.getDate returns 0 when the header is missing, and the
                        // local time is then kept.
                        if (netTime > 0) {
                            currTime = netTime;
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 1000);
                        }
                    } catch (Exception e) {
                        // Any failure is only printed, and the timer keeps counting from the
                        // previous time.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * 初始化定位参数
     */
    private void initOption() {
        // Built once: continuous high-accuracy fixes every 5000 ms, with address fields filled in
        // because the address text and clockPlace use them. Mock locations are refused and caching
        // is off, so every result is a fresh fix.
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 不只获取最近精度最高的一次定位结果
            mLocationOption.setOnceLocationLatest(false);
            // 持续定位
            mLocationOption.setOnceLocation(false);
            // 设置发送定位请求的时间间隔
            mLocationOption.setInterval(5000);
            // 设置返回地址信息
            mLocationOption.setNeedAddress(true);
            // 设置开启wifi扫描
            mLocationOption.setWifiActiveScan(true);
            // 不允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位请求超时时间，单位是毫秒
            mLocationOption.setHttpTimeOut(10000);
            // 关闭缓存机制
            mLocationOption.setLocationCacheEnable(false);
        }
    }

    /**
     * 初始化定位
     */
    private void initClient() {
        // Needs initOption to have run first, since the client takes mLocationOption;
        // reLocationing calls the two in that order.
        if (mLocationClient == null) {
            // 初始化客户端
            mLocationClient = new AMapLocationClient(getContext());
            // 设置定位监听和定位参数
            mLocationClient.setLocationListener(this);
            mLocationClient.setLocationOption(mLocationOption);
        }
    }

    /**
     * Called for every fix while locating runs. Fixes are ignored before a detail loads, because
     * the success path needs its places and holiday flag. A null result, or a zero latitude or
     * longitude, counts as a failure.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (mDetail == null) {
            return;
        }
        if (aMapLocation == null) {// 定位失败
            // 打卡页面应该会出现重新定位，之后才可以进行打卡
            relocationFailed();
        } else {
            if (aMapLocation.getLatitude() == 0 || aMapLocation.getLongitude() == 0) {
                relocationFailed();
            } else {// 定位成功
                reLocationSuccess(aMapLocation, mDetail.getPlaces());
                LogUtils.debug(TAG, getLocationStr(aMapLocation));
            }
        }
    }

    /**
     * Builds a multi-line debug text for one fix: position, address and related fields when the
     * error code is 0, or the error code, info and detail otherwise; a callback time is always
     * appended. null gives null.
     */
    public synchronized static String getLocationStr(AMapLocation location) {
        if (null == location) {
            return null;
        }
        StringBuilder sb = new StringBuilder();

        if (location.getErrorCode() == 0) {
            sb.append("定位成功" + "\n");
            sb.append("定位类型: " + LocationTypeEnum.getLocationTypeEnum(location.getLocationType()).getName() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
            sb.append("角    度    : " + location.getBearing() + "\n");
            // 获取当前提供定位服务的卫星个数
            sb.append("星    数    : " + location.getSatellites() + "\n");
            sb.append("国    家    : " + location.getCountry() + "\n");
            sb.append("省            : " + location.getProvince() + "\n");
            sb.append("市            : " + location.getCity() + "\n");
            sb.append("城市编码 : " + location.getCityCode() + "\n");
            sb.append("区            : " + location.getDistrict() + "\n");
            sb.append("区域 码   : " + location.getAdCode() + "\n");
            sb.append("街道   : " + location.getStreet() + "\n");
            sb.append("门牌号  : " + location.getStreetNum() + "\n");
            sb.append("地    址    : " + location.getAddress() + "\n");
            sb.append("兴趣点    : " + location.getPoiName() + "\n");
            sb.append("AoiName    : " + location.getAoiName() + "\n");
            //定位完成的时间
            sb.append("定位时间: " + DateUtils.currentDate2String() + "\n");
        } else {
            //定位失败
            sb.append("定位失败" + "\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        sb.append("回调时间: " + DateUtils.currentDate2String() + "\n");
        return sb.toString();
    }


    /**
     * Stops location updates while the fragment is not visible; onResume restarts them for today.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.debug(TAG, "---onAttach---");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtils.debug(TAG, "---onDetach---");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtils.debug(TAG, "---onDestroyView---");
    }

    /**
     * Ends the tick chain and releases the location client.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(runnable);
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
        }
        LogUtils.debug(TAG, "---onDestroy---");
    }

    /**
     * Command 100 reloads the chosen date with a dialog. Command 101 updates the first record of
     * the same type and day from another screen, then redraws while keeping the current time. super is
     * always called afterwards.
     */
    @Override
    public boolean callByActivity(int command, Object... data) {
        // data[0] must be a Date; it becomes the selected date and is loaded with a dialog and
        // toasts.
        if (100 == command && data != null) {
            Date selectDate = (Date) data[0];
            selectedDate = selectDate.getTime();
            setTopDate(selectDate);
            requestDetail(selectedDate, true, true);// 切换打卡时间
        } else if (101 == command && data != null) {
            ClockInfo info = (ClockInfo) data[0];
            if (info != null) {
                int type = info.getType();
                List<ClockInfo> clockInfos = mDetail.getClockInfos();
                if (!Validators.isEmpty(clockInfos)) {
                    for (ClockInfo clockInfo : clockInfos) {
                        // The record must match by type, and the incoming attendance time must
                        // fall on the loaded day.
                        if (clockInfo.getType() == type && DateUtils.isInOneDay(info.getAttendanceTimeLong(), mDetail.getAttendanceDate())) {
                            clockInfo.setClockTime(info.getClockTime());
                            clockInfo.setClockState(info.getClockState() + "");
                            clockInfo.setClockStateName(info.getClockStateName());
                            clockInfo.setApplyInfo(info.getApplyInfo());

                            // 刷新数据
                            updateCurrTime();
                            initView(false);
                            break;
                        }
                    }
                }
            }
        }
        return super.callByActivity(command, data);
    }

    /**
     * Writes the weekday and the date formatted as year, month and day into the header.
     */
    private void setTopDate(Date curDate) {
        // 周一-周日
        week.setText(DateUtils.getWeekOfDate(curDate));
        date.setText(DateUtils.date2String(curDate, "yyyy年MM月dd日"));
    }

    /**
     * 尝试重新定位
     *
     * @param needShowProgress
     */
    private void reLocationing(boolean needShowProgress) {
        // With progress, the spinner and the "定位中" text replace the relocate button until a result
        // arrives; without it, the current address text stays. Either way the option and client
        // are created if needed and locating starts.
        if (needShowProgress) {
            iconRelocation.setVisibility(View.VISIBLE);
            iconRelocation.startAnimation(locationAnimation);
            address.setText("定位中");
            btnRelocation.setVisibility(View.GONE);
        }

        initOption();
        initClient();
        mLocationClient.startLocation();
    }

    /**
     * Resets all location state, so isInOfficeArea is false and attendanceSubmit refuses to clock.
     * It shows the relocate button and paints the button as off-site.
     */
    private void relocationFailed() {
        isLocationSuccess = false;
        isInRange = false;
        clockPlace = "";

        iconRelocation.setVisibility(View.GONE);
        iconRelocation.clearAnimation();

        if (btnRelocation.getVisibility() != View.VISIBLE) {
            btnRelocation.setVisibility(View.VISIBLE);
        }
        mLatLng = null;
        address.setText("未获取到位置");

        // 定位失败后，打卡按钮为图片暗色状态
        setClockView(3);
    }

    /**
     * Stores the fix, builds a short address from district, street, number and AOI name, then
     * checks the places in order; the first one within its range wins. Inside a range, clockPlace
     * is the place's full name; outside, or with no places, it is the full address. The button
     * state is recomputed at the end. Example: a place with range 200 and a distance of 150 is a
     * match.
     */
    private void reLocationSuccess(AMapLocation location, List<Place> places) {
        isLocationSuccess = true;
        mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        LatLng locationLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        iconRelocation.setVisibility(View.GONE);
        iconRelocation.clearAnimation();

        String addressStr = location.getDistrict() + location.getStreet() + location.getStreetNum() + location.getAoiName();
        addressStr = StringUtil.cutOut(addressStr, 21, "...");

        if (!Validators.isEmpty(places)) {
            boolean isIn = false;
            String name = "";
            String clockName = "";
            double latitude;
            double longitude;
            for (Place place : places) {
                try {
                    latitude = Double.parseDouble(place.getLatitude());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    latitude = 0;
                }
                try {
                    longitude = Double.parseDouble(place.getLongitude());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    longitude = 0;
                }
                LatLng latLng = new LatLng(latitude, longitude);
                // calculateLineDistance gives metres, which are compared against the place's
                // range.
                float calDistance = Math.abs(AMapUtils.calculateLineDistance(locationLatLng, latLng));
                // A coordinate that is zero, or that failed to parse and was set to zero, never
                // matches.
                if (latitude != 0 && longitude != 0 && calDistance <= place.getRange()) {
                    isIn = true;
                    clockName = place.getName();
                    name = StringUtil.cutOut(place.getName(), 21, "...");
                    break;
                }
            }

            if (isIn) {
                isInRange = true;
                address.setText("已进入考勤范围：" + name);
                clockPlace = clockName;
            } else {
                isInRange = false;
                address.setText("不在考勤范围：" + addressStr);
                clockPlace = location.getAddress();
            }
        } else {// 无地址集合
            isInRange = false;
            address.setText("不在考勤范围：" + addressStr);
            clockPlace = location.getAddress();
        }

        if (btnRelocation.getVisibility() != View.VISIBLE) {
            btnRelocation.setVisibility(View.VISIBLE);
        }

        int state = setClockState(mDetail.isHoliday(), false, null);
        setClockView(state);
    }

    /**
     * View references for one row, filled once in getItemView and read by addWorkView and
     * setWorkView.
     */
    private static class Holder {
        RelativeLayout workLayout;
        RelativeLayout iconLayout;
        View lineAbove, lineBelow;
        ImageView icon;
        TextView workTime;
        TextView status, locationLayout;
        RelativeLayout dutyArea;
        Button lookRemark;
        LinearLayout statusLayout, applyCardLayout, applyStatus;
        TextView applyStatusText;
        TextView applyBtn, refreshBtn;
    }
}
