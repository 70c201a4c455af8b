/*
 * Base class for office screens. It applies the blue header skin each time content is set, closes
 * the screen on an "action.office.finish" broadcast only if it opted in, and owns at most one
 * attendance receiver. onCreate registers the finish receiver, setAttendanceReceiver swaps in the
 * attendance receiver, and onDestroy unregisters both. Helper methods open a document list for a
 * push item type and open the attendance application screen.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.officedoc.AttendanceApplyActivity;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.attendance.BaseTimeInfo;
import com.selmelia.jalvilio.android.entity.attendance.ClockInfo;
import com.selmelia.jalvilio.android.enums.OfficeDocPushEnum;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.SkinChooseUtil;

import java.util.ArrayList;
import java.util.Date;

public class OfficeBaseActivity extends BaseActivity {
    //收到关闭广播时是否关闭当前界面
    private boolean isNeedFinish;
    private BroadcastReceiver mBroadcastReceiver;

    private BroadcastReceiver attendanceReceiver;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setHeaderBackground();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setHeaderBackground();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setHeaderBackground();
    }

    /**
     * 设置标题栏背景
     */
    @Override
    public void setHeaderBackground() {
        // The skin is fixed to SKIN_BLUE here, whatever skin the user has chosen.
        RelativeLayout frameHead = (RelativeLayout) findViewById(R.id.frameHead);
        SkinChooseUtil.setHeadBackground(this, LoginedUser.SKIN_BLUE, frameHead);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isNeedFinish) {
                    finish();
                }
            }
        };

        registerReceiver(mBroadcastReceiver,new IntentFilter("action.office.finish"));
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after unregistering so that a receiver is never unregistered twice.
        if(mBroadcastReceiver!=null){
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver=null;
        }
        if(attendanceReceiver != null){
            unregisterReceiver(attendanceReceiver);
            attendanceReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * 跳转到对应类型的公文列表界面
     */
    public void goWorkList(Context context, String itemType, boolean isDeal) {

        // Three checks guard the jump: getNum returns -1 for an unknown type, getDocEnum may
        // return null, and the enum may have no list class. Any of these makes the call do
        // nothing.
        int tabIndex = OfficeDocPushEnum.getNum(itemType);
        if (tabIndex == -1) {
            return;
        }

        OfficeDocPushEnum docEnum = OfficeDocPushEnum.getDocEnum(itemType);
        if(docEnum==null){
            return;
        }
        // 根据不同item点击跳转到不同图标的列表界面
        Class className = docEnum.getListClassName();
        if (className == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(context, className);
        LogUtils.debug("tabIndex","回传给公文列表第"+tabIndex+"页");
        intent.putExtra("tabIndex", tabIndex);
        intent.putExtra("isDeal",isDeal);
        context.startActivity(intent);
    }

    /**
     * 跳转到考勤申请界面
     */
    protected void gotoBuKa(boolean isHoliday,BaseTimeInfo baseTimeInfo,ClockInfo clockInfo,long afterSevenTime,ArrayList<String> types,ArrayList<String> typeList){
        Intent intent = new Intent(this, AttendanceApplyActivity.class);
        intent.putExtra("isHoliday",isHoliday);
        // Without a clock record, the screen gets afterSevenTime and both type lists. With one, it
        // gets the clock's time, its type as text, the time without seconds, and the type label
        // followed by "时间". baseTimeInfo is only read in the second case.
        if(clockInfo == null){
            intent.putExtra("time",afterSevenTime);
            intent.putStringArrayListExtra("typeStrList",types);
            intent.putStringArrayListExtra("typeList",typeList);
        }else{
            intent.putExtra("time",clockInfo.getAttendanceTimeLong());
            intent.putExtra("type",clockInfo.getType()+"");
            String time = DateUtils.getTimeIgnoreSecond(new Date(clockInfo.getAttendanceTimeLong()));
            intent.putExtra("typeTime",time);
            intent.putExtra("typeStr",baseTimeInfo.getTypeStr()+"时间");

        }
        startActivity(intent);
    }

    public void setNeedFinish(boolean needfinish) {
        this.isNeedFinish = needfinish;
    }


    /**
     * A null argument is ignored and the current receiver is kept. A non-null one replaces the
     * previous receiver, which is unregistered first, so only one is ever registered.
     */
    public void setAttendanceReceiver(BroadcastReceiver attendanceReceiver) {
        if(attendanceReceiver!=null) {
            if(this.attendanceReceiver!=null){
                unregisterReceiver(this.attendanceReceiver);
                this.attendanceReceiver=null;
            }
            this.attendanceReceiver=attendanceReceiver;
            // On Android 13 and later the receiver is registered as not exported, so broadcasts
            // from other apps do not reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(attendanceReceiver, new IntentFilter("attendance_apply_info"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(attendanceReceiver, new IntentFilter("attendance_apply_info"));
            }
        }
    }


}
