/*
 * Shows a month of attendance statistics for the logged-in user: name and avatar, a fixed grid of
 * percentage rings, a two-column grid of remark counts, and lists of abnormal records.
 * onCreateView inflates the layout once and reuses it, then init requests the current month by
 * passing time 0. The first response gives the server's current date, which labels the month and
 * builds a 12-month picker. Picking a month stores its millis as tag R.id.current_month on
 * timeText and requests that month. Every response goes through injectData, which rebuilds the
 * views; the right button opens the calendar screen for the stored month, and tapping an abnormal
 * row opens its detail.
 */
package com.selmelia.jalvilio.android.attendancefragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.ioc.ViewUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.android.lib.PercentageRing;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.attendance.AttendanceCalendarActivity;
import com.selmelia.jalvilio.android.activity.attendance.AttendanceDetailActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.attendance.AttAbnormalInfo;
import com.selmelia.jalvilio.android.entity.attendance.AttCount;
import com.selmelia.jalvilio.android.entity.attendance.AttInfo;
import com.selmelia.jalvilio.android.entity.attendance.AttRemarkCount;
import com.selmelia.jalvilio.android.entity.attendance.AttendanceStatistics;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.tabfragment.BaseFragment;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.popupwindow.OfficePopupWindowUtils;
import com.selmelia.jalvilio.android.view.MyGridView;
import com.selmelia.jalvilio.android.view.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计页面
 */
public class AttendanceStatisticsFragment extends BaseFragment {
    private static final String TAG = AttendanceStatisticsFragment.class.getSimpleName();

    /**
     * Kept across onCreateView calls so the same inflated tree is reused when the fragment's view
     * is recreated.
     */
    private View mViewContent = null;
    /**
     * Created on the first response; later responses hand it a new list instead of replacing it.
     */
    private BaseAdapter baseAdapter;
    /**
     * Built only after the first successful response; timeText gets its click listener at the same
     * moment, so show() is never called on null.
     */
    private Dialog monthChoose;

    @InjectView(R.id.att_stat_time_selet)
    private TextView timeText;

    @InjectView(R.id.att_stat_icon)
    private ImageView headIcon;

    @InjectView(R.id.att_stat_name)
    private TextView nameView;

    @InjectView(R.id.att_stat_group)
    private TextView groupView;

    @InjectView(R.id.att_stat_1st_area)
    private GridLayout area1st;

    @InjectView(R.id.att_stat_2nd_area)
    private MyGridView area2nd;

    @InjectView(R.id.att_stat_abnormal_root)
    private LinearLayout root;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.rightBtn)
    private TextView rightBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug(TAG, "---onCreate---");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (null == mViewContent)
             mViewContent = inflater.inflate(R.layout.fragment_attendance_statistics, container, false);

        // A view can have only one parent, so the cached tree is detached from its previous
        // container before it is returned.
        final ViewGroup parent = (ViewGroup) mViewContent.getParent();
        if (null != parent)
            parent.removeView(mViewContent);

        // Rebinds the injected fields to the reused view on every call.
        ViewUtils.inject(this, mViewContent);

        LogUtils.debug(TAG, "---onCreateView---");
        // Runs on every view creation, so each recreation fetches the current month again.
        init();

        return mViewContent;
    }

    @SuppressWarnings("deprecation")
    private void  init(){
        initView();
        // 0 means "current month": requestData then sends no year or month, and the server's date
        // sets the label.
        requestData(0L);
    }

    @SuppressWarnings("deprecation")
    private void  initView(){
        nameView.setText(getLoginedUser().getNickName());
        String iconUrl = getLoginedUser().getHeadIcon();
        if(! TextUtils.isEmpty(iconUrl)) {
            BitmapUtils.loadImg4Url(getContext(), headIcon, iconUrl, ImageEnums.AVATAR_SMALL_C);
        }

        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().finish();
            }
        });


        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent  =new Intent( getContext(), AttendanceCalendarActivity.class );
                // The tag is only present after the first response; before that, the calendar
                // opens without an attTime extra.
                Object time = timeText.getTag(R.id.current_month);
                if(time != null) {
                    intent.putExtra("attTime", ((Long) time).longValue());
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Lists 12 months back from the given month, newest first; for month 3 of year Y the entries
     * are Y年3月, Y年2月, Y年1月, then (Y-1)年12月 down to (Y-1)年4月. Calendar.add clamps the day, for
     * example from 31 to the end of a shorter month, but only the year and month are read later.
     */
    private void initMonthChoose(long time){
        Date date= new Date(time);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final List<String> times = new ArrayList<>();
        final List<Long> paramTime = new ArrayList<>();
        for(int i = 0; i< 12;i++){
            String title = calendar.get(Calendar.YEAR) +"年" + (calendar.get(Calendar.MONTH) + 1) +"月";
            paramTime.add(calendar.getTimeInMillis());
            times.add(title);
            calendar.add(Calendar.MONTH,-1);
        }
        // The popup index selects matching entries in times and paramTime, which are filled in the
        // same order.
        monthChoose = OfficePopupWindowUtils.showWheelChoose(getContext(), null, new OfficePopupWindowUtils.OnPopupItemClick() {
            @Override
            public void onClick(int resultlCode, int index) {
                long time = paramTime.get(index);
                timeText.setText(times.get(index));
                timeText.setTag(R.id.current_month,time);
                requestData(time);

            }
        }, times,false);

        timeText.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View view) {
                monthChoose.show();
            }
        });
    }

    /**
     * 发送统计请求，time为0时查询当前月份
     * @param time
     */
    private void requestData (final long time){
        // The three Params given to execute below are, in order, the ticket, the endpoint URL and
        // the form fields.
        final BaseHttpTask task = new BaseHttpTask(getContext(), true, true);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results result) {
                final AttendanceStatistics statistics = (AttendanceStatistics) result.getObject();

                // Only the initial current-month request sets the label and builds the month
                // picker; later requests reuse them.
                if(time == 0){
                    long currentTime = statistics.getCurrDate();
                    timeText.setText(DateUtils.date2String(new Date(currentTime),"yyyy年MM月"));
                    timeText.setTag(R.id.current_month,currentTime);
                    initMonthChoose(currentTime);
                }
                injectData(statistics);
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Parses the JSON response into the AttendanceStatistics object that
                // successCallback reads from result.getObject().
                return JsonEntityUtils.getAttendanceStatistics(jsonObject);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = getLoginedUser().getOaApiDomain() + "/remote/openapi/office/tacherAttendance/attendanceCount";

        Params param2 = new Params(httpUrl);

        Map<String,String> map = new HashMap<String,String>();

        map.put("syncUserId", getLoginedUser().getSyncUserId());
        // The year and month are sent only for an explicit month, with the month made 1-based; for
        // example, Calendar.MONTH 0 is sent as "1".
        if(time != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(time);
            String year = "" + calendar.get(Calendar.YEAR);
            String month = "" + (calendar.get(Calendar.MONTH) + 1);
            map.put("year", year);
            map.put("month", month);
        }

        Params param3 = new Params(map);
        task.execute(param1, param2, param3);
    }


    private void injectData(AttendanceStatistics statistics){
        groupView.setText(statistics.getGroupName());
        final List<AttCount> attCounts = statistics.getAttCounts();
        // Limited by both the grid's children and the list size: extra counts are dropped, and
        // extra cells keep their earlier values. Each cell must be a LinearLayout with a
        // PercentageRing at child 0 and a TextView at child 1.
        for(int i = 0;  i < area1st.getChildCount() && i < attCounts.size(); i++){
            AttCount attCount = attCounts.get(i);
            LinearLayout layout = (LinearLayout) area1st.getChildAt(i);
            PercentageRing ring = (PercentageRing) layout.getChildAt(0);
            ring.setText(attCount.getNumStr());
            ring.setTargetPercent( attCount.getPercentageInt());
            ring.invalidate();

            TextView textView = (TextView) layout.getChildAt(1);
            textView.setText(attCount.getName());
        }
        List<AttRemarkCount> attRemarkCounts = statistics.getAttRemarkCounts();
        if(baseAdapter == null) {
            baseAdapter = new BaseAdapter(attRemarkCounts);
            area2nd.setAdapter(baseAdapter);
        }else {
            baseAdapter.notifyDataSetChanged(attRemarkCounts);
        }

        // The abnormal section is cleared and hidden first, then shown again only if at least one
        // category adds rows.
        root.removeAllViews();
        root.setVisibility(View.GONE);
        for(final AttAbnormalInfo abnormalInfo :statistics.getAttAbnormalInfos()){
            // Categories with no records get no header or list.
            if(abnormalInfo.getAttInfos().size() == 0){
                continue;
            }
            LinearLayout layout = (LinearLayout) getLayoutInflater(null).inflate(R.layout.attendance_abnormal,null);
            TextView textView = (TextView) layout.getChildAt(0);
            MyListView listView = (MyListView) layout.getChildAt(1);
            textView.setText(abnormalInfo.getName());

            List<Map<String,Object>> listems = new ArrayList<>();
            for(AttInfo attInfo : abnormalInfo.getAttInfos()){
                Map<String,Object> listem = new HashMap<>();
                String date = DateUtils.date2ShortStringByYear(new Date(attInfo.getAttendanceDate()));
                // Each row shows the short date, the weekday in full-width parentheses, and the
                // time string.
                listem.put("text",date +"（"+ attInfo.getWeekDayStr() +"）"+ attInfo.getTimeStr());
                listems.add(listem);
            }
            SimpleAdapter simplead = new SimpleAdapter(getContext(), listems,R.layout.attendance_abnormal_item,new String[]{"text"},new int[]{R.id.att_abnormal_text});
            listView.setAdapter(simplead);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(getContext(),AttendanceDetailActivity.class);
                    // The row position indexes getAttInfos directly, because the rows were built
                    // from that list in the same order.
                    intent.putExtra("time",abnormalInfo.getAttInfos().get(position).getAttendanceDate());
                    startActivity(intent);
                }
            });
            root.addView(layout);
        }

        if(root.getChildCount() > 0){  //有考勤异常，显示
            root.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches the two text views of a recycled grid cell so findViewById runs only once per cell.
     */
    private static class ViewHolder {
        TextView name;
        TextView num;
    }
    /**
     * Feeds the two-column remark grid and pads the cell count to an even number so the last row
     * is complete.
     */
    private class BaseAdapter extends MBaseAdapter{
        private List<AttRemarkCount> remarks;

        public BaseAdapter(List<AttRemarkCount> remarks){
            this.remarks = remarks;
        }
        @Override
        public int getCount() {
        	// 补足到两列的整数倍
        	int colNum = 2;
        	// With size 3, 2 - 1 = 1 lies in (0, 2), so the count is 4; with size 4 or 0, the
        	// remainder 0 gives 2, which fails the test, so the size is returned unchanged.
        	if(colNum - remarks.size()%colNum > 0 && colNum - remarks.size()%colNum < colNum){
        		return remarks.size() + colNum - remarks.size()%colNum;
        	}else{
        		return remarks.size();
        	}
        }

        @Override
        public Object getItem(int position) {
            // Valid only for positions below remarks.size(); padding positions have no backing
            // item.
            return remarks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AttendanceStatisticsFragment.this.getContext()).inflate(R.layout.gridview_attendance_statistics_item,null);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.num = (TextView) convertView.findViewById(R.id.num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Padding cells hide both texts but still take up their grid slot.
            if(position >= remarks.size()){
            	holder.name.setVisibility(View.GONE);
            	holder.num.setVisibility(View.GONE);
            }else{
                // Made visible again because a recycled view may have been a hidden padding cell.
                holder.name.setVisibility(View.VISIBLE);
                holder.num.setVisibility(View.VISIBLE);
            	AttRemarkCount attRemarkCount = remarks.get(position);
            	holder.name.setText(Validators.isEmpty(attRemarkCount.getName()) ? "" : attRemarkCount.getName());
            	holder.num.setText(Validators.isEmpty(attRemarkCount.getNumStr()) ? "" : attRemarkCount.getNumStr());
            	
                // Only flag 1 enables the texts; any other value disables them, which changes
                // their enabled-state styling.
                if (attRemarkCount.getFlag() == 1) {
                    holder.name.setEnabled(true);
                    holder.num.setEnabled(true);
                } else {
                    holder.name.setEnabled(false);
                    holder.num.setEnabled(false);
                }
            }

            return convertView;
        }

        /**
         * Swaps in the new list reference and then asks the grid to redraw with it.
         */
        public void notifyDataSetChanged(List<AttRemarkCount> remarks) {
            this.remarks = remarks;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogUtils.debug(TAG, "onAttach---");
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "---onDestroy---");
    }

}
