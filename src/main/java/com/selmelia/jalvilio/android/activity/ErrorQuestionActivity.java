/*
 * Shows a grid with one row per SubjectEnum value, each giving how many wrong questions are stored
 * for that subject, and opens QuestionItemActivity with that subject's list when its row is
 * tapped. initWedget reads userId from the intent and sends one request with the user's ticket and
 * userId. On success it stores the parsed map of subject value to question list in eMap, then
 * attaches the adapter. ErrorQuestionListAdapter reads eMap on every getView call, so later data
 * reaches the rows by replacing eMap and calling notifyDataSetChanged. onActivityResult repeats
 * the same request when a returning screen gives result code 20 with a true "flag" extra.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.ErrorQuestionDto;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.SubjectEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ErrorQuestionActivity extends BaseActivity
{
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;// 返回按钮
    @InjectView(R.id.childTitle)
    private TextView childTitle;// 标题栏
    @InjectView(R.id.errorList)
    private GridView errorList;// 错题本列表
    /**
     * Sent in place of the tapped row's own list when subjectCode equals that row's subject.
     */
    private ArrayList<ErrorQuestionDto> elist;
    private ErrorQuestionListAdapter errorQuestionListAdapter;
    /**
     * Keyed by SubjectEnum getValue(). Starts empty, and each successful request replaces it as a
     * whole rather than merging into it.
     */
    private Map<String, ArrayList<ErrorQuestionDto>> eMap = new HashMap<String, ArrayList<ErrorQuestionDto>>();
    /**
     * One slot per subject; getView stores each row's count TextView at that row's position.
     */
    private TextView[] textViews = new TextView[SubjectEnum.values().length];
    private String userId;
    /**
     * Compared with the tapped row's subject in the click handler; while it is null or empty, the
     * row's own list is sent.
     */
    private String subjectCode = "";
    /**
     * Holds the last "flag" extra read in onActivityResult.
     */
    private boolean flag = false;
    /**
     * Row height in pixels, derived from 40dp in initWedget before any row can be created.
     */
    private int px;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.error_question);
        // Created before initWedget runs, because the request's success callback attaches this
        // instance to the grid.
        errorQuestionListAdapter = new ErrorQuestionListAdapter(ErrorQuestionActivity.this);
        initWedget();
    }

    /**
     * 初始化控件
     */
    public void initWedget()
    {
        // userId comes only from the launching intent and is sent as a request field; if the extra
        // is missing, null goes into the field map.
        Intent intent = getIntent();
        userId = intent.getStringExtra("userId");

        // 返回按钮监听器
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        px = (int) DisplayUtils.getPxByDp(this, 40);
        childTitle.setVisibility(View.VISIBLE);
        childTitle.setText("错题本");

        final LoginedUser loginedUser = getLoginedUser();

        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results results)
            {
                @SuppressWarnings("unchecked")
                Map<String, ArrayList<ErrorQuestionDto>> map = (Map<String, ArrayList<ErrorQuestionDto>>) results
                        .getObject();
                // The adapter is attached only here, after eMap holds the server data, so getView
                // never runs against the initial empty map. A failed request shows a toast and
                // leaves the grid with no adapter.
                eMap = map;
                errorList.setAdapter(errorQuestionListAdapter);
            }
        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results results)
            {
                ToastUtils.displayTextShort(ErrorQuestionActivity.this, "请求失败，请重试！");
            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject resultData) throws JSONException
            {
                // Turns the raw JSON into the object that results.getObject() later returns, which
                // the success callback casts to the subject-to-list map.
                return JsonEntityUtils.getErrorQuestion(resultData);
            }
        });
        // The three Params go to execute in this order: the ticket, the full URL (the site's base
        // URL plus the problem path), then the form fields ticket and userId.
        Params params = new Params(getLoginedUser().getTicket());
        String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/problem.htm";
        Params params2 = new Params(url);
        HashMap<String, String> parmMap = new HashMap<String, String>();
        parmMap.put("ticket", loginedUser.getTicket());
        parmMap.put("userId", userId);
        Params params3 = new Params(parmMap);
        task.execute(params, params2, params3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only result code 20 leads to a reload; any other code passes straight to super.
        if (20 == resultCode)
        {
            Bundle bundle = data.getExtras();
            // The reload happens only when the returned "flag" extra is true. The value is also
            // kept in the flag field.
            flag = bundle.getBoolean("flag");
            if (flag)
            {
                final LoginedUser loginedUser = getLoginedUser();
                BaseHttpTask task = new BaseHttpTask(ErrorQuestionActivity.this, false);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
                {
                    @Override
                    public void successCallback(Results results)
                    {
                        @SuppressWarnings("unchecked")
                        Map<String, ArrayList<ErrorQuestionDto>> map = (Map<String, ArrayList<ErrorQuestionDto>>) results
                                .getObject();
                        // The adapter is already attached from the first load, so swapping eMap
                        // and notifying redraws the counts without attaching it again.
                        eMap = map;
                        errorQuestionListAdapter.notifyDataSetChanged();
                    }
                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
                {
                    @Override
                    public void failCallback(Results results)
                    {
                        ToastUtils.displayTextShort(ErrorQuestionActivity.this, "请求失败，请重试！");
                    }
                });
                task.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
                {
                    @Override
                    public Object dataCallback(JSONObject resultData) throws JSONException
                    {
                        return JsonEntityUtils.getErrorQuestion(resultData);
                    }
                });
                Params params = new Params(getLoginedUser().getTicket());
                String url = loginedUser.getWebsiteConfig().getEtohUrl() + "/family/homework/problem.htm";
                Params params2 = new Params(url);
                HashMap<String, String> parmMap = new HashMap<String, String>();
                parmMap.put("ticket", loginedUser.getTicket());
                parmMap.put("userId", userId);
                Params params3 = new Params(parmMap);
                task.execute(params, params2, params3);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Child views of one inflated row, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    private class ViewHolder
    {
        LinearLayout subjectTab;
        TextView subjectCode;
        TextView errorCount;
    }

    /**
     * The row count is fixed at the number of SubjectEnum values, whatever eMap holds. A row's
     * position is used directly as its index into SubjectEnum.values().
     */
    private class ErrorQuestionListAdapter extends BaseAdapter
    {
        /**
         * Holds the latest view drawn for each position.
         */
        private final List<View> viewList = new ArrayList<View>();
        private final Context context;

        public ErrorQuestionListAdapter(Context context)
        {
            this.context = context;
        }

        @Override
        public int getCount()
        {
            return SubjectEnum.values().length;
        }

        @Override
        public Object getItem(int position)
        {
            return SubjectEnum.values();
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Requires eMap to hold a list under this subject's value, since list.size() is read
            // for the count text and again in the click handler. Example: position 0 reads the
            // list stored under SubjectEnum.values()[0].getValue().
            final ArrayList<ErrorQuestionDto> list = eMap.get(SubjectEnum.values()[position].getValue());
            ViewHolder viewHolder;
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                // The row is inflated without a parent, so its layout params are set here: full
                // width and px tall.
                convertView = LayoutInflater.from(context).inflate(R.layout.error_question_subject, null);
                GridView.LayoutParams param = new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px);
                convertView.setLayoutParams(param);
                viewHolder.subjectTab = (LinearLayout) convertView.findViewById(R.id.subjectTab);
                viewHolder.subjectCode = (TextView) convertView.findViewById(R.id.subjectCode);
                viewHolder.errorCount = (TextView) convertView.findViewById(R.id.errorCount);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The first time a position equal to viewList's size is drawn, its view is appended;
            // later draws of that position replace the slot.
            if (viewList.size() == position)
            {
                viewList.add(convertView);
            }
            else
            {
                viewList.set(position, convertView);
            }
            final String subject = SubjectEnum.values()[position].getValue();
            viewHolder.subjectCode.setText(SubjectEnum.values()[position].getNameValue());
            // Concatenating with "" turns the count into text; an empty list shows 0.
            viewHolder.errorCount.setText(list.size() + "");
            // 点击进入错题本
            viewHolder.subjectTab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View arg0)
                {
                    // 当前这门课程的错题为0时
                    if (list.size() == 0)
                    {
                        com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(ErrorQuestionActivity.this, "该科目暂未收藏错题！");
                    }
                    else
                    {
                        Intent intent = new Intent();
                        intent.setClass(ErrorQuestionActivity.this, QuestionItemActivity.class);
                        // Picks which list to send. The row's own list is sent unless subjectCode
                        // is set and equals this row's subject. In that case elist is sent
                        // instead, and an empty elist shows the toast rather than opening the
                        // screen.
                        if (subjectCode == null || "".equals(subjectCode) || !subject.equals(subjectCode))
                        {
                            intent.putExtra("itemList", list);
                            intent.putExtra("subject", subject);
                            intent.putExtra("position", position);
                            // Stops onUserLeaveHint from being called on this activity for this
                            // launch.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            // Request code 100; whatever the started screen returns arrives in
                            // onActivityResult, which checks only the result code.
                            startActivityForResult(intent, 100);
                        }
                        else
                        {
                            if (elist.size() == 0)
                            {
                                com.selmelia.jalvilio.android.util.ToastUtils.displayTextShort(ErrorQuestionActivity.this, "该科目暂未收藏错题！");
                            }
                            else
                            {
                                intent.putExtra("itemList", elist);
                                intent.putExtra("subject", subject);
                                intent.putExtra("position", position);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                                startActivityForResult(intent, 100);
                            }
                        }
                    }
                }
            });
            // Overwritten on every draw, so each slot points at the count view most recently bound
            // to that position.
            textViews[position] = viewHolder.errorCount;
            return convertView;
        }
    }
}
