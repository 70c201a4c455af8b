/*
 * Shows one exam's ranking list, split by subject, and lets the user send the exam's scores if
 * they have not been sent yet. The exam comes in as a serializable extra under PARAM_EXAM, and its
 * comma-separated subject codes become tabs. Selecting a tab, including the first one when the
 * screen opens, requests that subject's ranking and replaces the list adapter. The send button
 * posts the exam, class and user ids, then disables itself and stores the returned list as the
 * result for the caller. Without an exam extra, only the title and the back button are set up.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.ScoreRankingAdapter;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Exam;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.ScoreRank;
import com.selmelia.jalvilio.android.enums.ExamStateEnum;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * @Description: 成绩详细
 */
public class ScoreDetailActivity extends BaseActivity
{
    /**
     * Intent extra key under which the caller passes the Exam.
     */
    public static final String PARAM_EXAM = "exam.detail";

    private Exam exam;
    
    @InjectView(R.id.scoreDetailName)
    private TextView examName;

    @InjectView(R.id.scoreDetailClassAndTime)
    private TextView classAndTime;

    @InjectView(R.id.paimingList)
    private ListView paimingList;

    @InjectView(R.id.sendScoreBtn)
    private Button sendBtn;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.subject)
    private LinearLayout subjectTabs;
    
	/**
	 * Subject codes split from exam.getSubjects(); they stay null when the exam has no subject
	 * string, and in that case no tabs are built and setSelector is not called.
	 */
	private String[] subjects;
    
    /**
     * Tab labels in the same order as subjects, so one index addresses both arrays.
     */
    private ArrayList<TextView> textViews = new ArrayList<TextView>();
    
    private ScoreRankingAdapter rankingAdapter;
    /**
     * Replaced as a whole on each successful ranking load.
     */
    private List<ScoreRank> scoreRanks;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.score_detail);

        exam = (Exam)getIntent().getSerializableExtra(PARAM_EXAM);

        init();

    }

    private void init()
    {
        title.setText("成绩详细");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ScoreDetailActivity.this.finish();
            }
        });

        if (exam != null)
        {
        	String subject = exam.getSubjects();
        	if(!Validators.isEmpty(subject)){
        		// The commons-lang split merges adjacent commas, so "A,,B" gives two codes, not
        		// three.
        		subjects = StringUtils.split(subject, ",");
				getTab();
				// Selecting tab 0 here also sends the first ranking request.
				setSelector(0);
        	}
        	
            sendBtn.setVisibility(View.VISIBLE);
            String examStr = StringUtil.ToDBC(exam.getName());
            examName.setText(examStr);// 考试名称
            classAndTime.setText(exam.getClassName() + "  "
                    + DateUtils.date2String(exam.getSendTime(),"yyyy-MM-dd"));// 格式：班级名 yyyy-MM-dd

            // States are compared by numeric value; an exam already in SEND state gets the "sent"
            // label and a disabled button with no click handler.
            if (exam.getState().getValue() == ExamStateEnum.SEND.getValue())
            {
                sendBtn.setText(getResources().getString(R.string.score_sended));
                sendBtn.setEnabled(false);
            }
            else
            {
                sendBtn.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        BaseHttpTask scoreSendTask = new BaseHttpTask(
                                ScoreDetailActivity.this, true);
                        scoreSendTask
                                .setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                                {

                                    @Override
                                    public void successCallback(Results result)
                                    {
                                        ToastUtils.displayTextLong(
                                                ScoreDetailActivity.this,
                                                result.getMessage());
                                        sendBtn.setText(getResources()
                                                .getString(
                                                        R.string.score_sended));
                                        // After a successful send, the button is locked just like
                                        // it is for an exam that opened already sent.
                                        sendBtn.setEnabled(false);
                                        Intent intent = new Intent();
                                        intent.putExtra("examList",
                                                (ArrayList) result.getObject());
                                        // setResult only records the result; the caller receives
                                        // the "examList" extra with RESULT_OK when this activity
                                        // later finishes. The object is cast to ArrayList, so it
                                        // must be a list.
                                        setResult(RESULT_OK, intent);
                                    }
                                });

                        scoreSendTask
                                .setAsyncTaskDataCallback(new AsyncTaskDataCallback()
                                {

                                    @Override
                                    public Object dataCallback(
                                            JSONObject jSONObject)
                                            throws JSONException
                                    {
                                        // The reply is parsed together with the current exam
                                        // object.
                                        return JsonEntityUtils
                                                .dealWithScoreSend(jSONObject,
                                                        exam);
                                    }
                                });

                        Params param1 = new Params(getLoginedUser().getTicket());
                        String httpUrl = getLoginedUser().getWebsiteConfig()
                                .getEtohUrl() + "/message/updateScoreStatue.htm";
                        Params param2 = new Params(httpUrl);

                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        // The server's groupId is filled from the exam's class id.
                        paramsMap.put("examId", exam.getId());
                        paramsMap.put("groupId", exam.getClassId());
                        paramsMap.put("userId", getLoginedUser().getUserId());
                        Params param3 = new Params(paramsMap);
                        scoreSendTask.execute(param1, param2, param3);
                    }
                });
            }
        }
    }
    
    private void getTab()
    {
        // One tab per subject code, labelled through SubjectEnum.getNameValue; the captured index
        // id ties each click to the same position in subjects and textViews.
        for(int i=0; i<subjects.length; i++)
     	{
    		final String subjectItem = subjects[i];
    	
        	LinearLayout tabLayout = (LinearLayout)LayoutInflater.from(ScoreDetailActivity.this).inflate(R.layout.tab_item,
                    null);
         	TextView tabName = (TextView)tabLayout.findViewById(R.id.tabTextView);
         	
        	
         	
         	tabName.setText(SubjectEnum.getNameValue(subjectItem));
         	
         	final int id = i;
            tabLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                	// Each click sends the ranking request again, even for a tab that is already
                	// selected.
                	setSelector(id); 
                }
            });
            
            subjectTabs.addView(tabLayout);
            textViews.add(tabName);
             
     	}
    }
    
    public void setSelector(int id)
    {
        // Loops over subjects but indexes textViews, which depends on getTab having added exactly
        // one label per code.
        for (int i = 0; i < subjects.length; i++)
        {
            if (id == i)
            {
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
            }
            else
            {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
        
        // For example, with codes ["A","B"], setSelector(1) highlights the second tab and requests
        // the ranking for "B".
        String code = subjects[id];
        requestData(code);
    }
    
    /**
     * Fetches the ranking for one exam and one subject. On success, the parsed object is cast to a
     * list and a fresh adapter is set, which drops the previous subject's rows.
     */
    private void requestData(String subjectCode)
    {
        BaseHttpTask scoreDetailTask = new BaseHttpTask(ScoreDetailActivity.this, true);
        scoreDetailTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback(){
          @Override
          public void successCallback(Results result){
        	  // The cast is unchecked, so the element type depends on what getScoreRank returns.
        	  scoreRanks =  (List<ScoreRank>) result.getObject();
			  rankingAdapter = new ScoreRankingAdapter(ScoreDetailActivity.this, scoreRanks);
			  paimingList.setAdapter(rankingAdapter);
          }
        });
 
        scoreDetailTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback(){
          @Override
          public Object dataCallback(JSONObject jSONObject)
                  throws JSONException{
              return JsonEntityUtils.getScoreRank(jSONObject);
          }
        });
 
        // Uses the logged-in ticket and the user's configured base address, whereas
        // SchoolApplyActivity takes its base address from an intent extra.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig()
                .getEtohUrl() + "/message/getExamScoreDetail.htm";
        Params param2 = new Params(httpUrl);
 
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("examId", exam.getId());
        paramsMap.put("subjectCode", subjectCode);
        Params param3 = new Params(paramsMap);
        scoreDetailTask.execute(param1, param2, param3);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
