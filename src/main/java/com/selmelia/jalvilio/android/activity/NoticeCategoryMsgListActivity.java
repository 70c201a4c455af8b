/*
 * Shows the messages of one notice category for the logged-in user as a scrolling list. Rows
 * cached in the local database appear first. A refresh request then replaces them and rewrites the
 * cache, and scrolling to the end appends further pages keyed by the last row's creation time.
 * Each row is rebuilt in getView from the message's JSON content, either as direct rich text or by
 * filling a cached template, with divider lines and, for some notice types, agree and refuse
 * buttons. Pressing those buttons posts an audit request and, on success, swaps them for a status
 * label and writes the new status back into the row's JSON.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.sysandappnotice.NoticeCategoryMsgDetailDaoAdapter;
import com.selmelia.jalvilio.android.db.sysandappnotice.NoticeCategoryTempleteDaoAdapter;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategoryMsgDetail;
import com.selmelia.jalvilio.android.entity.sysandappnotice.NoticeCategoryTemplete;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.DateUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.TextViewHtmlUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class NoticeCategoryMsgListActivity extends BaseActivity {

    public static final String TAG = "NoticeCategoryMsgListActivity";

    /**
     * Intent extra key for the category id; the id is sent as categoryId in requests and scopes
     * both the database cache and the unread update.
     */
    public static final String NOTICE_ID = "notice_id";

    /**
     * Intent extra key for the text shown in the title bar.
     */
    public static final String NOTICE_NAME = "notice_name";

    private String noticeId;

    private String titleName;

    /**
     * Templates keyed by contentModel. The whole map is replaced in onCreate and on each template
     * update, and showTextArea looks rows with a non-zero contentModel up here.
     */
    private Map<Integer, NoticeCategoryTemplete> templetes = new HashMap<Integer, NoticeCategoryTemplete>();

    /**
     * Rows in display order, shared by the adapter, the load listener and the request callback. A
     * refresh replaces the list, a page-up appends to it, and the load listener takes its last
     * element's creation time as the paging key.
     */
    private List<NoticeCategoryMsgDetail> msgDetails = new ArrayList<NoticeCategoryMsgDetail>();

    /**
     * Both DAO adapters are fetched once, when the activity object is built, and serve the cache
     * read, the refresh rewrite and the template lookups.
     */
    private NoticeCategoryMsgDetailDaoAdapter msgDetailDaoAdapter = DBManager.getNoticeCategoryMsgDetailDaoAdapter();

    private NoticeCategoryTempleteDaoAdapter templeteDaoAdapter = DBManager.getNoticeCategoryTempleteDaoAdapter();

    @InjectView(R.id.title)
    private TextView title;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;

    @InjectView(R.id.contentArea)
    private AutoListView contentArea;

    @InjectView(R.id.no_msg_result)
    private TextView no_msg_result;

    private BasicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice_category_msg_list);

        noticeId = getIntent().getStringExtra(NOTICE_ID);
        titleName = getIntent().getStringExtra(NOTICE_NAME);

        // Templates are loaded with the screen and again when one arrives; getView reads this map for every row.
        templetes = templeteDaoAdapter.getNoticeCategoryTempleteMap();
        // Cached messages are read before init so the adapter already has rows to show while the
        // first refresh request is in flight.
        msgDetails = msgDetailDaoAdapter.getNoticeCategoryMsgDetails(getLoginedUser().getUserId(), noticeId);

        init();
    }

    @Override
    protected void onNoticeCategoryTempleteUpdated(int type) {
        // The map is reloaded even when the type is absent, but the list redraws only when the
        // type that arrived is now present, which lets a row showing the retry hint render its
        // text.
        templetes = templeteDaoAdapter.getNoticeCategoryTempleteMap();
        if (templetes.containsKey(type)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Base length unit for all row padding, margins and button sizes; init sets it from
     * DisplayUtils.getRealPx(this, 8), so every layout value below is a multiple of it.
     */
    private int dp4;

    private void init() {
        title.setText(titleName);
        // The return control is made visible here, and its only action is to close the screen.
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set before the adapter is attached, since getView multiplies it into padding when the
        // first rows are laid out.
        dp4 = DisplayUtils.getRealPx(this, 8);
        adapter = new BasicAdapter();
        contentArea.setNoDataMessage("暂无记录显示");
        contentArea.setAdapter(adapter);
        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                LogUtils.debug(TAG, "下拉刷新");
                // Pull-down refresh sends event type 0 with salt 0, which the success callback
                // treats as a full replacement.
                updateData(0, 0L);
            }
        });
        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {

            @Override
            public void onLoad() {
                LogUtils.debug(TAG, "上拉获取更多");
                // Paging needs a last row with a creation time; with an empty list or a null time
                // no request is sent.
                if (!Validators.isEmpty(msgDetails)) {
                    Date date = msgDetails.get(msgDetails.size() - 1).getCreationTime();
                    if (date != null) {
                        // The last row's creation time in milliseconds becomes the salt, so the
                        // server is asked for the rows that follow the last one shown.
                        long salt = date.getTime();
                        updateData(EventTypeEnum.PAGE_UP.getValue(), salt);
                    }
                }
            }
        });

        // The first refresh runs as soon as the list is wired up and replaces the cached rows
        // loaded in onCreate.
        updateData(0, 0L);
    }

    /**
     * Posts one getNoticeList request. eventType decides how the answer is merged (0 replaces and
     * re-caches, PAGE_UP appends), and salt carries the paging time.
     */
    private void updateData(final int eventType, final long salt) {
        BaseHttpTask task = new BaseHttpTask(this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // The list was built by the data callback below, which parses the response JSON
                // before this callback runs.
                List<NoticeCategoryMsgDetail> details = (List<NoticeCategoryMsgDetail>) result.getObject();

                // Each row is stamped with the current user and category, so the cache delete and
                // insert below match the same rows that onCreate later reads.
                for (NoticeCategoryMsgDetail detail : details) {
                    detail.setUserId(getLoginedUser().getUserId());
                    detail.setNoticeCategoryId(noticeId);
                }

                // Page-up results are appended in memory only; they are not written to the
                // database.
                if (eventType == EventTypeEnum.PAGE_UP.getValue()) {
                    contentArea.onLoadComplete();
                    msgDetails.addAll(details);
                }
                else if (eventType == 0) {
                    contentArea.onRefreshComplete();
                    // Refresh swaps the list reference the adapter reads, then clears this user's
                    // cached rows for the category and stores the new ones, so the next onCreate
                    // shows exactly this page.
                    msgDetails = details;
                    msgDetailDaoAdapter.deleteByNoticeCategory(getLoginedUser().getUserId(), noticeId);
                    NoticeCategoryMsgDetail[] arrays = details.toArray(new NoticeCategoryMsgDetail[] {});
                    msgDetailDaoAdapter.addNoticeCategoryMsgDetail(arrays);
                }

                // The list view is given the count of rows in this one response, not the running
                // total.
                contentArea.setResultSize(details.size());

                adapter.notifyDataSetChanged();

                // 应用提醒状态
                updateServerStatus(getLoginedUser().getUserId(), noticeId);
                // After every successful load, whether refresh or page-up, the category's unread
                // state is updated both locally and through updateServerStatus.
                DBManager.getNoticeCategoryDaoAdapter().updateNoticeCategoryUnread(noticeId, getLoginedUser().getUserId());

                // 发送OPPO广播
                sendOppoBroadcast();
            }
        });

        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // A failure leaves msgDetails and the cache unchanged and only ends the refresh
                // indicator.
                ToastUtils.displayTextShort(NoticeCategoryMsgListActivity.this, "获取数据失败");
                contentArea.onRefreshComplete();
            }
        });

        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Turns the response JSON into the List of NoticeCategoryMsgDetail that the
                // success callback casts.
                return JsonEntityUtils.getNoticeCategoryMsgDetials(jsonObject);
            }
        });

        Params ticketParams = new Params(getLoginedUser().getTicket());
        // The endpoint is built from the logged-in user's website config; the three Params go to
        // execute as ticket, URL, then form fields.
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/system/notice/getNoticeList.htm";
        Params urlParams = new Params(httpUrl);
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("categoryId", noticeId);
        // Numbers travel as strings; for a refresh both eventType and salt are sent as "0".
        paramsMap.put("eventType", eventType + "");
        paramsMap.put("salt", salt + "");
        Params dataParams = new Params(paramsMap);
        task.execute(ticketParams, urlParams, dataParams);
    }

    /**
     * Adapter over msgDetails. Each row's content is rebuilt on every getView because rows differ
     * in how many texts, lines and buttons they hold.
     */
    private class BasicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return msgDetails.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView timeLine, timeText;
            LinearLayout adapterArea;
            RelativeLayout btnArea;

            ViewHolder viewHolder;
            // Inflation and view lookup run only for new rows; recycled rows get their children
            // back from the ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(NoticeCategoryMsgListActivity.this).inflate(
                        R.layout.notice_category_msg_item, null);
                viewHolder = new ViewHolder();
                viewHolder.timeLine = (TextView) convertView.findViewById(R.id.time);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.timeTag);
                viewHolder.adapterArea = (LinearLayout) convertView.findViewById(R.id.adapterArea);
                viewHolder.btnArea = (RelativeLayout) convertView.findViewById(R.id.btnArea);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            timeLine = viewHolder.timeLine;
            timeText = viewHolder.timeText;
            adapterArea = viewHolder.adapterArea;
            btnArea = viewHolder.btnArea;

            final NoticeCategoryMsgDetail msgDetail = msgDetails.get(position);

            // 设置时间线
            if (position > 0) {
                NoticeCategoryMsgDetail temp = msgDetails.get(position - 1);
                // Previous row's time minus this row's: a gap under 180000 ms hides the time line.
                // For example 10:05:00 followed by 10:03:30 gives 90000, so the line is hidden,
                // and a negative gap hides it too; the first row always shows it.
                long check = temp.getCreationTime().getTime() - msgDetail.getCreationTime().getTime();
                if (check < 180000) {
                    timeLine.setVisibility(View.GONE);
                }
                else {
                    timeLine.setVisibility(View.VISIBLE);
                }
            }
            else {
                timeLine.setVisibility(View.VISIBLE);
            }
            // Both texts are set even when the time line is hidden, so a recycled row never keeps
            // another row's time.
            timeLine.setText(DateUtils.getChatDateString(msgDetail.getCreationTime()));
            timeText.setText(DateUtils.date2StringByMinute(msgDetail.getCreationTime()));

            // A recycled row still holds the views added for another message, so both areas are
            // emptied before rebuilding.
            adapterArea.removeAllViews();
            btnArea.removeAllViews();
            // With dp4 at 16 px, for example, this gives 40 px left and right, 80 px top and 32 px
            // bottom padding.
            int temp = (int) (2.5 * dp4);
            adapterArea.setPadding(temp, 5 * dp4, temp, 2 * dp4);

            JSONObject jsonObject = msgDetail.getContent();
            // Rows without content JSON show only their times; showBtnArea is reached only through
            // this branch, so it reads the content without its own null check.
            if (jsonObject != null) {
                showTextArea(jsonObject, adapterArea);

                showBtnArea(msgDetail, btnArea);

            }

            return convertView;
        }

        // 显示文字内容区
        private void showTextArea(JSONObject jsonObject, LinearLayout adapterArea) {
            // contentModel 0, which is also what a missing key reads as in fastjson, renders the
            // content string as is; any other value is a key into the template map.
            int contentModel = jsonObject.getIntValue("contentModel");
            if (contentModel == 0) {
                TextView textView = TextViewHtmlUtil.fontLabelToTextView(NoticeCategoryMsgListActivity.this,
                        jsonObject.getString("content"));
                // The view is added before its layout params are read, because the LinearLayout
                // creates them on addView; read earlier they would be null.
                adapterArea.addView(textView);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                layoutParams.bottomMargin = 3 * dp4;
            }
            else {

                NoticeCategoryTemplete templete = templetes.get(contentModel);
                if (templete == null) {
                    // The template is requested again and a retry hint is shown instead. The row
                    // shows the text once the template arrives (onNoticeCategoryTempleteUpdated).
                    updateNoticeCategoryTemplete("", contentModel);
                    TextView textView = TextViewHtmlUtil.fontLabelToTextView(NoticeCategoryMsgListActivity.this, "模板加载失败，请刷新重试");
                    adapterArea.addView(textView);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                    layoutParams.bottomMargin = 3 * dp4;
                }
                else {
                    try {
                        // Template fill: each entry in paramsJson names a placeholder, replaceStr,
                        // whose value comes from remark.replaceList and is wrapped in a font label
                        // using that entry's color, weight and type.
                        String content = templete.getContent();
                        JSONObject remark = jsonObject.getJSONObject("remark");
                        JSONObject replaceList = remark.getJSONObject("replaceList");
                        JSONArray paramsJson = templete.getParamsJson();
                        for (int i = 0; i < paramsJson.size(); i++) {
                            JSONObject temp = paramsJson.getJSONObject(i);
                            String replaceStr = temp.getString("replaceStr");
                            // A missing remark, replaceList or paramsJson makes these lookups
                            // throw, and the catch below logs it.
                            String replaceVal = replaceList.getString(replaceStr);
                            String color = temp.getString("color");
                            int style = temp.getIntValue("type");
                            int weight = temp.getIntValue("weight");
                            replaceVal = TextViewHtmlUtil.setFontLabel(color, weight, replaceVal, style);
                            // String.replace swaps every occurrence of the placeholder, not just
                            // the first.
                            content = content.replace(replaceStr, replaceVal);
                        }

                        // 按 $_$ 分段，&_& 段显示为分隔线
                        String[] split = content.split("\\$_\\$");
                        // The dollar signs are escaped because split takes a regex. For example
                        // "A$_$&_&$_$B" splits into A, &_& and B, giving a text, a divider line
                        // and a text.
                        for (String string : split) {
                            LogUtils.debug(TAG, string);
                            if (string.equals("&_&")) {
                                // Divider: a 1 px full-width view spaced 2 dp4 above and 5 dp4
                                // below; its params also exist only after addView.
                                View line = new View(NoticeCategoryMsgListActivity.this);
                                line.setBackgroundResource(R.color.common_divider_line_color);
                                adapterArea.addView(line);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) line.getLayoutParams();
                                layoutParams.topMargin = 2 * dp4;
                                layoutParams.bottomMargin = 5 * dp4;
                                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                layoutParams.height = 1;
                            }
                            else {
                                TextView textView = TextViewHtmlUtil.fontLabelToTextView(NoticeCategoryMsgListActivity.this, string);
                                adapterArea.addView(textView);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
                                layoutParams.bottomMargin = 3 * dp4;
                            }
                        }

                    }
                    catch (Exception e) {
                        // A failure in the fill leaves the text area with whatever was added
                        // before the throw, and getView still draws the buttons afterwards.
                        LogUtils.error(TAG, "templete cover error：" + e.toString());
                        e.printStackTrace();
                    }
                }

            }
        }

        // 根据通知类型显示按钮
        private void showBtnArea(final NoticeCategoryMsgDetail msgDetail, final RelativeLayout btnArea) {
            JSONObject jsonObject = msgDetail.getContent();
            // noticeType picks the controls on the right: 3 and 4 get a single view button, 5
            // (class join) and 6 (circle join) get audit controls chosen by remark.auditStatus,
            // and other types get none.
            int noticeType = jsonObject.getIntValue("noticeType");
            final JSONObject remark = jsonObject.getJSONObject("remark");
            switch (noticeType) {
                case 3:
                    Button zxzy = getButton(btnArea, "查看", R.drawable.btn_notice_category_no1,
                            SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                    zxzy.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            gotoZXZY();
                        }
                    });
                    break;
                case 4:
                    Button kyzy = getButton(btnArea, "查看", R.drawable.btn_notice_category_no1,
                            SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                    kyzy.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            gotoKYZY();
                        }
                    });
                    break;
                case 5:
                    // 加入班级
                    if (remark != null) {
                        // auditStatus 1 is pending and shows agree and refuse buttons; 2 and 3
                        // show a finished label; any other value, or a null remark, shows nothing.
                        int auditStatus = remark.getIntValue("auditStatus");
                        switch (auditStatus) {
                            case 1:
                                Button agree = getButton(btnArea, "同意", R.drawable.btn_notice_category_no1,
                                        SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                                agree.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Class audit sends the same 2 and 3 codes the remark
                                        // uses, so auditClassMember stores the status unchanged.
                                        auditClassMember(remark, msgDetail, 2, btnArea);
                                    }
                                });

                                Button disagree = getButton(btnArea, "拒绝", R.drawable.btn_notice_category_no2, null, R.color.color_main_text1);
                                disagree.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        auditClassMember(remark, msgDetail, 3, btnArea);
                                    }
                                });

                                // Both buttons align to the right edge. The refuse button's right
                                // margin of 20 dp4 clears the 17.5 dp4 agree button and leaves a
                                // 2.5 dp4 gap; with dp4 at 16 that is 320 px against 280 px.
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) disagree.getLayoutParams();
                                layoutParams.rightMargin = 20 * dp4;
                                break;
                            case 2:
                                getTextView(btnArea, "已同意", R.color.color_main_text1);
                                break;
                            case 3:
                                getTextView(btnArea, "已拒绝", R.color.color_main_text1);
                                break;
                        }
                    }

                    break;

                case 6:
                    // 加入圈子
                    if (remark != null) {
                        int auditStatus = remark.getIntValue("auditStatus");
                        switch (auditStatus) {
                            case 1:
                                Button agree = getButton(btnArea, "同意", R.drawable.btn_notice_category_no1,
                                        SkinResourcesUtils.getColorStateList(R.color.btn_notice_category_color_no1), 0);
                                agree.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // Circle audit sends pass 1 for agree and 0 for refuse,
                                        // unlike the class codes; auditCircleMember maps them back
                                        // to 2 and 3 for the stored remark.
                                        auditCircleMember(remark, msgDetail, 1, btnArea);
                                    }
                                });

                                Button disagree = getButton(btnArea, "拒绝", R.drawable.btn_notice_category_no2, null, R.color.color_main_text1);
                                disagree.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        auditCircleMember(remark, msgDetail, 0, btnArea);
                                    }
                                });

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) disagree.getLayoutParams();
                                layoutParams.rightMargin = 20 * dp4;
                                break;
                            case 2:
                                getTextView(btnArea, "已同意", R.color.color_main_text1);
                                break;
                            case 3:
                                getTextView(btnArea, "已拒绝", R.color.color_main_text1);
                                break;
                        }
                    }
                    break;
            }

        }

    }

    // 获取按钮
    private Button getButton(RelativeLayout btnArea, String text, int background, ColorStateList colorStateList, int textColor) {
        // Builds a right-aligned, vertically centred button of 17.5 by 7.5 dp4 in btnArea. A
        // non-null colorStateList wins; otherwise textColor is a color resource id resolved
        // through the skin library.
        Button button = new Button(this);
        button.setBackgroundDrawable(SkinResourcesUtils.getDrawable(background));
        if (colorStateList != null) {
            button.setTextColor(colorStateList);
        }
        else {
            button.setTextColor(SkinResourcesUtils.getColor(textColor));
        }
        button.setIncludeFontPadding(false);
        button.setPadding(0, 0, 0, 0);
        button.setText(text);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        btnArea.addView(button);
        // The params are read after addView, once RelativeLayout has created them; -1 in addRule
        // is RelativeLayout.TRUE.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
        layoutParams.width = (int) (17.5 * dp4);
        layoutParams.height = (int) (7.5 * dp4);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        return button;
    }

    // 获取textView
    private TextView getTextView(RelativeLayout btnArea, String text, int textColor) {
        // Status label with the same right alignment as the buttons, but sized to its text and
        // inset by a 5 dp4 right margin.
        TextView textView = new TextView(this);
        textView.setIncludeFontPadding(false);
        textView.setText(text);
        textView.setTextColor(SkinResourcesUtils.getColor(textColor));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
        btnArea.addView(textView);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
        layoutParams.rightMargin = 5 * dp4;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        return textView;
    }

    // 更新remark数据
    private void refreshData(NoticeCategoryMsgDetail msgDetail, int auditStatus) {
        // Writes the new auditStatus into the row's remark and re-serialises the whole content
        // into the detail, so the next getView for this row draws the label instead of buttons.
        // Only the in-memory detail changes here; no DAO call is made.
        JSONObject jsonObject = msgDetail.getContent();
        if (jsonObject != null) {
            JSONObject remark = jsonObject.getJSONObject("remark");
            remark.put("auditStatus", auditStatus);
            msgDetail.setContentJson(jsonObject.toJSONString());
        }
    }

    /**
     * Holds one row's four child views and is stored as that row's tag.
     */
    private static class ViewHolder {

        TextView timeLine;
        TextView timeText;
        LinearLayout adapterArea;
        RelativeLayout btnArea;
    }

    // 同意拒绝圈子加入申请
    private void auditCircleMember(final JSONObject remark, final NoticeCategoryMsgDetail msgDetail, final int status,
            final RelativeLayout area) {
        // remark supplies the applicant's userId, sent as memberId, and the circle id; the message
        // id goes along as msgId.
        String memberId = remark.getString("userId");
        String circleId = remark.getString("circleId");
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                // On success the buttons are cleared and replaced by a label, where status 0 means
                // refused and 1 means agreed.
                area.removeAllViews();
                switch (status) {
                    case 0:
                        getTextView(area, "已拒绝", R.color.color_main_text1);
                        break;
                    case 1:
                        getTextView(area, "已同意", R.color.color_main_text1);
                        break;
                }
                // Maps the circle's pass value to the stored codes: 1 becomes 2 (agreed), anything
                // else becomes 3 (refused).
                refreshData(msgDetail, status == 1 ? 2 : 3);
            }
        });
        baseHttpTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {

            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("memberId", memberId);
        map.put("msgId", msgDetail.getId());
        map.put("circleId", circleId);
        map.put("pass", status + "");
        // Only a successful reply changes the row; otherwise the buttons stay in place with their
        // listeners.
        requestHttp(baseHttpTask, "/circle/member_audit.json", map);
    }

    // 同意拒绝班级加入申请
    private void auditClassMember(JSONObject remark, final NoticeCategoryMsgDetail msgDetail, final int status, final RelativeLayout area) {
        // groupId identifies the class, auditUserId is the logged-in user making the decision, and
        // auditStatus carries 2 or 3 directly.
        String userId = remark.getString("userId");
        String groupId = remark.getString("groupId");
        BaseHttpTask baseHttpTask = new BaseHttpTask(this, true);
        baseHttpTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @Override
            public void successCallback(Results result) {
                area.removeAllViews();
                switch (status) {
                    case 2:
                        getTextView(area, "已同意", R.color.color_main_text1);
                        break;
                    case 3:
                        getTextView(area, "已拒绝", R.color.color_main_text1);
                        break;
                }
                // status already uses the stored codes, so it is written back unchanged.
                refreshData(msgDetail, status);
            }
        });
        Map<String, String> map = new HashMap<String, String>();
        map.put("userId", userId);
        map.put("msgId", msgDetail.getId());
        map.put("groupId", groupId);
        map.put("auditUserId", getLoginedUser().getUserId());
        map.put("auditStatus", status + "");
        requestHttp(baseHttpTask, "/group/2/auditGroupUser.json", map);
    }
}
