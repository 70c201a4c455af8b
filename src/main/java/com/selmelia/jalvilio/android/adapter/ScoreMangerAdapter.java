/*
 * Shows a list of exams as rows grouped under month headers, with a send action on rows that are
 * not yet sent. getView binds each Exam from the list into a cached ViewHolder and compares its
 * send month with the previous row's to decide whether to show a header or a divider. Tapping the
 * send icon on an unsent row starts a BaseHttpTask that posts the exam and user ids. On success,
 * the task restyles that row as sent. Tapping the row itself opens the exam's transcript page.
 * notifyDataSetChanged(List, String) swaps in a new list and class name, which are applied to each
 * exam the next time its row is bound.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.common.CommonWebViewActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Exam;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ExamStateEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class ScoreMangerAdapter extends BaseAdapter
{
    public static final int REQUEST_DETAIL = 0x002AFA;
    private Activity context;
    private List<Exam> examList = new ArrayList<Exam>();;
    private String className;
    
    private LoginedUser loginedUser;

    public ScoreMangerAdapter(Activity context, LoginedUser loginedUser, List<Exam> examList, String className)
    {
        this.context = context;
        this.examList = examList;
        this.className = className;
        this.loginedUser = loginedUser;
    }

    @Override
    public int getCount()
    {
        // A null list counts as zero rows, so getView is never asked for a position in it.
        return examList == null ? 0 : examList.size();
    }

    @Override
    public Object getItem(int position)
    {
    	// Returns null for every position; getView reads exams straight from examList instead.
    	return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // The holder is built once when a row is inflated and stored as the row's tag, so recycled
        // rows skip the findViewById lookups.
        ViewHolder viewHolder;
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.listview_reportcard_item, null);
            viewHolder.view = convertView;
            viewHolder.name = (TextView) convertView.findViewById(R.id.testName);
            viewHolder.time = (TextView) convertView.findViewById(R.id.testTime);
            viewHolder.status = (TextView) convertView.findViewById(R.id.testStatus);
            viewHolder.monthTxt = (TextView) convertView.findViewById(R.id.monthTxt);
            viewHolder.sendStatuIcon = (ImageView) convertView.findViewById(R.id.send_statu_icon);
            viewHolder.sendHint = (ImageView) convertView.findViewById(R.id.sendHint);
            viewHolder.listviewDirver = (ImageView) convertView.findViewById(R.id.listviewDirver);
            viewHolder.statusbar = (LinearLayout) convertView.findViewById(R.id.statusbar);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Exam exam = examList.get(position);
        // Writes the adapter's current class name into the exam on every bind, so the exam always
        // carries the latest value passed to notifyDataSetChanged.
        exam.setClassName(className);
        viewHolder.name.setText(exam.getName());
        // Tags the send icon with the exam it now stands for; the success callback compares
        // against this tag by identity.
        viewHolder.sendHint.setTag(exam);
        viewHolder.time.setText(DateUtils.date2String(exam.getSendTime(), "MM月dd日"));
        viewHolder.status.setText(exam.getState().getDescription());
        // A month header appears only where a new month starts. For example, if rows 0 and 1 share
        // a month and row 2 is in the next month, row 0 shows the header, row 1 hides it and shows
        // the divider, and row 2 shows the header again.
        if (position > 0)
        {
            Exam _exam = examList.get(position - 1);
            String str_exam = DateUtils.date2String(exam.getSendTime(), "yyyy年MM月");
            String strExam = DateUtils.date2String(_exam.getSendTime(), "yyyy年MM月");
            if (str_exam.equals(strExam))
            {
                viewHolder.monthTxt.setVisibility(View.GONE);
                viewHolder.listviewDirver.setVisibility(View.VISIBLE);
            }
            else
            {
                viewHolder.monthTxt.setVisibility(View.VISIBLE);
                viewHolder.listviewDirver.setVisibility(View.GONE);
            }
        }
        else
        {
            viewHolder.monthTxt.setVisibility(View.VISIBLE);
            viewHolder.listviewDirver.setVisibility(View.GONE);
        }
        // The header text is set on every row, even when it is hidden, so a recycled row that
        // shows it later has the right month.
        viewHolder.monthTxt.setText(DateUtils.date2String(exam.getSendTime(), "yyyy年MM月"));
        
        // Only UNSEND and SEND states restyle the row here; a row in any other state keeps
        // whatever styling its recycled view already had.
        if (exam.getState() == ExamStateEnum.UNSEND)
        {
        	viewHolder.sendHint.setVisibility(View.VISIBLE);
        	viewHolder.statusbar.setBackgroundResource(R.drawable.statu_yellow);
            viewHolder.sendStatuIcon.setBackgroundResource(R.drawable.not_send_yellow);
            // Copies to final locals so the callbacks below update this row's views. If the row is
            // recycled before the request ends, the update is skipped because the row now shows
            // another exam.
            final ImageView send = viewHolder.sendHint;
            final LinearLayout statusbar = viewHolder.statusbar;
            final ImageView sendStatuIcon = viewHolder.sendStatuIcon;
            final TextView status = viewHolder.status;
            viewHolder.sendHint.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Each tap builds and runs a fresh task, so tapping twice before a reply sends
					// two requests.
					BaseHttpTask scoreSendTask = new BaseHttpTask(context, true);
					scoreSendTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
		            {
		                @Override
		                public void successCallback(Results results)
		                {
		                	if (send.getTag() != exam)
		                	{
		                		return;
		                	}
		                	send.setVisibility(View.GONE);
		                	status.setText("已发送");
		                	statusbar.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.statu_green));
		                	sendStatuIcon.setBackgroundDrawable(SkinResourcesUtils
									.getDrawable(R.drawable.send_green));
		                }
		            });
					
					// Turns the server's JSON reply into the task's result, using the exam this
					// row was bound to.
					scoreSendTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
		            {
		                @Override
		                public Object dataCallback(JSONObject jsonObject)
		                    throws JSONException
		                {
		                    // 成绩发送成功后处理
		                    return JsonEntityUtils.dealWithScoreSend(jsonObject, exam);
		                }
		            });
					// execute takes the parameters in the order ticket, request URL, then form
					// fields (examId and userId).
					final Params ticketParams = new Params(loginedUser.getTicket());
		            // The endpoint is the logged-in user's configured base URL with the
		            // transcript-send path appended.
		            String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/exam/sendTranscript.htm";
		            final Params httpUrlParams = new Params(url);
		            HashMap<String, String> paramMap = new HashMap<String, String>();
		            paramMap.put("examId", exam.getId());
		            paramMap.put("userId", loginedUser.getUserId());
		            final Params paramsParams = new Params(paramMap);
		            scoreSendTask.execute(ticketParams, httpUrlParams, paramsParams);
					
				}});
        }
        else if (exam.getState() == ExamStateEnum.SEND)
        {
        	viewHolder.sendHint.setVisibility(View.GONE);
        	viewHolder.statusbar.setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.statu_green));
            viewHolder.sendStatuIcon.setBackgroundDrawable(SkinResourcesUtils
					.getDrawable(R.drawable.send_green));
        }
        // The row click is rebound on each getView, so a recycled row always opens the transcript
        // of the exam it currently shows.
        viewHolder.view.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            { 
                CommonWebViewActivity.showWebViewPageByUrl(context,exam.getTranscriptUrl(),null,true,false,true);
            }
        });
        return convertView;
    }

    /**
     * Replaces both the list and the class name, then lets the base class redraw the rows.
     */
    public void notifyDataSetChanged(List<Exam> examList, String className)
    {
        this.examList = examList;
        this.className = className;
        super.notifyDataSetChanged();
    }

    private class ViewHolder
    {
        TextView name;
        TextView time;
        TextView status;
        TextView monthTxt;
        ImageView sendStatuIcon;
        ImageView sendHint;
        ImageView listviewDirver;
        LinearLayout statusbar;
        View view;
    }
}
