/*
 * Hosts a two-tab screen, with a clock-in tab and a statistics tab, in a FragmentTabHost whose tab
 * indicator views send clicks to this activity's onClick. A broadcast with action
 * "attendance_apply_info" that carries a ClockInfo extra is passed to the first tab through
 * callFragment with UPDATE_ATTENDANCE. A fragment asks for a date picker by calling callByFragment
 * with SHOW_DATE_DIALOG and a Date. The activity stores that date in mYear/mMonth/mDay, shows the
 * dialog, and returns the chosen date to the first tab with the same flag. The receiver registered
 * in onCreate is unregistered in onDestroy.
 */
package com.selmelia.jalvilio.android.attendancefragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.attendance.ClockInfo;
import com.selmelia.jalvilio.android.tabfragment.BaseFragmentActivity;
import com.selmelia.jalvilio.android.tabfragment.SystemBarTintManager;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.originalcopy.FragmentTabHost;

import java.util.Calendar;
import java.util.Date;

/**
 * 考勤主界面，包含两个页面：考勤打卡页面和统计页面
 */
public class AttendanceMainActivity  extends BaseFragmentActivity implements  View.OnClickListener{
    private static final String TAG = AttendanceMainActivity.class.getSimpleName();

    @InjectView(R.id.fragment_tabhost)
    private FragmentTabHost mTabHost;

    /**
     * Created in initReceiver and set back to null after it is unregistered in onDestroy, so it is
     * never unregistered twice.
     */
    private BroadcastReceiver attendanceReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_fragment);
        setStatusBar();

        // The tabs must exist before setCurrentTab(0) below can select one.
        initFragments();
        initReceiver();
        isNeedUnBind = false;
        // This bypasses the private setCurrentTab guard, but currentTab already starts at 0, so
        // the two stay in step.
        mTabHost.setCurrentTab(0);

        // Seeds the picker with today's date; Calendar.MONTH is zero-based, so January is stored
        // as 0.
        final Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * 初始化Fragment
     */
    private void initFragments(){
        // setup must come before any addTab; tab contents are placed in R.id.fl_content.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.fl_content);
        for (int i = 0; i < fragments.length; i++){
            // The tab tag is the label text, the same string that callFragment receives to reach
            // this tab.
            final TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextViewArray[i]).setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragments[i], null);
            mTabHost.getTabWidget().setDividerDrawable(null);

            final View view = mTabHost.getTabWidget().getChildAt(i);
            view.setBackgroundResource(R.color.color_white);
            // The view id is set to the loop index, so onClick can pass v.getId() directly as the
            // tab index.
            view.setId(i);
            view.setOnClickListener(this);
        }
    }

    /**
     * 初始化广播
     */
    private void initReceiver() {
        attendanceReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without a ClockInfo extra are ignored.
                if (intent != null) {
                    ClockInfo info = (ClockInfo) intent.getSerializableExtra("clockInfo");
                    if (info != null) {
                        callFragment(mTextViewArray[0], UPDATE_ATTENDANCE, info);
                    }
                }
            }
        };
        // RECEIVER_NOT_EXPORTED exists from API 33 and limits the receiver to broadcasts from this
        // app; older versions use the two-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(attendanceReceiver, new IntentFilter(
                    "attendance_apply_info"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(attendanceReceiver, new IntentFilter(
                    "attendance_apply_info"));
        }
    }

    /**
     * 获取Item布局
     */
    private View getTabItemView(int index){
        final View view = LayoutInflater.from(this).inflate(R.layout.item_attendance_tab_view, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        final TextView  textView  = (TextView) view.findViewById(R.id.textView);
        imageView.setImageResource(mImageViewArray[index]);
        textView.setText(mTextViewArray[index]);
        return view;
    }

    /**
     * 设置当前的tab
     *
     * @param index tab在布局中的位置
     */
    private void setCurrentTab(int index){
        // Clicking the tab that is already selected only logs and does not switch.
        if(currentTab != index){
            LogUtils.debug(TAG, "setCurrentTab()--"+index);
            currentTab = index;
            mTabHost.setCurrentTab(index);
        }
    }

    @Override
    public void onClick(View v) {
        setCurrentTab(v.getId());
        LogUtils.debug(TAG, "onClick()");
    }

    /**
     * fragments, mImageViewArray and mTextViewArray describe the same tab at the same index;
     * initFragments loops over fragments.length, so the other two arrays need at least that many
     * entries.
     */
    private Class<?> fragments[] = {
            AttendanceFragment.class,
            AttendanceStatisticsFragment.class
    };

    // 当前的tab索引
    private int currentTab = 0;

    private int mImageViewArray[] = {
            R.drawable.selector_attendance_image_index,
            R.drawable.selector_count_image_index
    };

    private String mTextViewArray[] = {
            "打卡",
            "统计"
    };

    /**
     * Date shared by the picker and callByFragment, with a zero-based month.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * DATE_DIALOG is the managed-dialog id; SHOW_DATE_DIALOG and UPDATE_ATTENDANCE are the flags
     * passed between this activity and its fragments.
     */
    private static final int DATE_DIALOG        = 1;
    public static final  int SHOW_DATE_DIALOG   = 100;
    public static final  int UPDATE_ATTENDANCE = 101;

    //调用DatePickerDialog控件
    private DatePickerDialog.OnDateSetListener mDateListener =
            new DatePickerDialog.OnDateSetListener()
            {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
                {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    // Converts the zero-based picker month to 1-based for DateUtils.getDate; for
                    // example, March arrives as 2 and is passed as 3.
                    callFragment(mTextViewArray[0], SHOW_DATE_DIALOG, DateUtils.getDate(mYear, mMonth+1, mDay));
                }
            };

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // The legacy showDialog API calls this method with DATE_DIALOG; any other id returns null.
        Dialog dialog = null;
        switch(id)
        {
            case DATE_DIALOG:
                dialog = new DatePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, mDateListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    private void setStatusBar() {
        // The translucent status bar and its tint are applied only on API 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.drawable.bg_top01);
        }
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent-status bit and leaves the other window flags as
            // they are.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Fragment调用Activity，显示日期选择框
     */
    @Override
    public void callByFragment(int callFlag, Object... params) {
        // Only SHOW_DATE_DIALOG is handled, and params[0] must be a Date; other flags are ignored.
        if(SHOW_DATE_DIALOG == callFlag && params != null) {
            Date curDate = (Date) params[0];
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.setTime(curDate);
            mYear = calendar.get(Calendar.YEAR);
            mMonth = calendar.get(Calendar.MONTH);
            mDay = calendar.get(Calendar.DAY_OF_MONTH);
            showDialog(DATE_DIALOG);
        }
    }

    public FragmentTabHost getTabHost() {
        return mTabHost;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guards against a second onDestroy pass once the receiver has been cleared.
        if(attendanceReceiver != null) {
            unregisterReceiver(attendanceReceiver);
            attendanceReceiver = null;
        }
    }
}
