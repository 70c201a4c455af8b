/*
 * Shows the homework list for one student: either the logged-in student, or a child that a parent
 * picks. It adds a subject tab bar, a child picker popup and a popup leading to two per-child
 * pages. onCreate reads the user type, the children and userId from the launching Intent, builds
 * the widgets, selects the first subject and starts the first newest-first load. Every load posts
 * userId, subjectCode and ticket to one homework endpoint, and JsonEntityUtils.getMyHomework
 * parses the reply. Changing child or subject, or coming back from an exercise with a true status,
 * replaces myHomeworkMapList and reloads. Each success callback compares the list it captured with
 * the current field and drops its data when they differ.
 */
package com.selmelia.jalvilio.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.entity.Student;
import com.selmelia.jalvilio.android.enums.EventTypeEnum;
import com.selmelia.jalvilio.android.enums.FinishedStatusEnum;
import com.selmelia.jalvilio.android.enums.HomeWorkSubjectEnum;
import com.selmelia.jalvilio.android.enums.HomeworkStatusEnum;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.view.AutoListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 我的作业
 */
public class MyHomeworkActivity extends BaseActivity implements Handler.Callback {

    @InjectView(R.id.imageArea)
    private ImageView imageArea;
    @InjectView(R.id.childArea)
    private LinearLayout childArea;
    @InjectView(R.id.childTitle)
    private TextView childTitle;
    @InjectView(R.id.edittext)
    private TextView editText;
    @InjectView(R.id.tabArea)
    private LinearLayout tabArea;
    @InjectView(R.id.contentArea)
    private AutoListView contentArea;
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.root_homework)
    private RelativeLayout rootLayout;
    @InjectView(R.id.noticeImage)
    private ImageView noticeImage;
    @InjectView(R.id.noticeContent)
    private TextView noticeContent;
    @InjectView(R.id.reportLayout)
    private RelativeLayout reportLayout;
    @InjectView(R.id.subjectLayout)
    private HorizontalScrollView subjectLayout;
    @InjectView(R.id.subjectListView)
    private LinearLayout subjectListView;
    /**
     * Created only when a parent has more than one child; it backs the child list in
     * selectPopupWindow, which is notified again after each child load so the unread badges can
     * change.
     */
    private OptionsAdapter optionsAdapter = null;
    /**
     * Exists only when initPopuWindow ran, that is for a parent with two or more children, so
     * dismiss() and popupWindwShowing() need that case.
     */
    private PopupWindow selectPopupWindow = null;
    /**
     * Built in common(), so it exists for students and for parents with at least one child; it
     * holds the two-row link list.
     */
    private PopupWindow rightPopupWindow = null;
    private ArrayList<Student> students;
    /**
     * Rows of the current list, newest first. The field is replaced, never cleared, when the child
     * or subject changes. The object's identity serves as the token each request captures, so
     * replies for an older list can be spotted and dropped.
     */
    private List<HashMap<String, Object>> myHomeworkMapList = new ArrayList<HashMap<String, Object>>();
    private ArrayList<String> childList;

    private int newWork;
    private int userType;

    /**
     * One tab label per HomeWorkSubjectEnum constant, in values() order, so index i in textViews
     * and index i in values() name the same subject; setSelector relies on this.
     */
    private final ArrayList<TextView> textViews = new ArrayList<TextView>();
    /**
     * Sent as subjectCode on every load. It stays empty until setSelector runs, which only happens
     * through common().
     */
    private String subjectId = "";
    private boolean status = false;
    /**
     * One single-entry map per student index, keyed by that index as a String. The value turns
     * true after a load for that child succeeds, which hides the child's badge.
     */
    private ArrayList<Map<String, Boolean>> isClickList = new ArrayList<Map<String, Boolean>>();
    private String userId;
    /**
     * Lets only the first successful refresh switch the list out of the load-full state set in
     * onCreate.
     */
    private boolean isFirst = true;

    private MyHomeworkListAdapter myHomeworkListAdapter;
    /**
     * 50dp in pixels; both popups use it to place themselves vertically.
     */
    private int px;
    /**
     * Shared by both popup builders and by OptionsAdapter.getView. Each PopupWindow keeps the
     * width it was built with, so later writes do not resize the popups already created.
     */
    private int popupWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_homework);

        // Set up the notice shown for a parent with no children: the image is hidden but still
        // takes space, it is pushed 85dp down, and the text gets 30dp side padding.
        noticeImage.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) noticeImage.getLayoutParams();
        params.setMargins(0, (int) DisplayUtils.getPxByDp(85f), 0, 0);
        noticeContent.setText("没有添加孩子账号，无法接收作业。");
        noticeContent.setPadding((int) DisplayUtils.getPxByDp(30f), 0, (int) DisplayUtils.getPxByDp(30f), 0);
        contentArea.setNoDataHomeWorkImage("暂无作业");

        // Starts the list in load-full state; the first successful refresh in updateMyHomeworkList
        // turns this off.
        contentArea.setLoadFull(true);
        contentArea.setRefreshing(true);

        myHomeworkListAdapter = new MyHomeworkListAdapter(this);

        // initWidgits reaches setSelector(0) through common() and so sets subjectId before this
        // first request is built. For a parent with no children, subjectId is still empty at this
        // point.
        initWidgits();
        updateMyHomeworkList(EventTypeEnum.PAGE_DOWN.getValue());
    }

    /**
     * 初始化
     */
    public void initWidgits() {

        // px is computed before any popup can be shown, because both show methods compute their y
        // offset from it.
        isFirst = true;
        px = (int) DisplayUtils.getPxByDp(this, 50);

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Intent intent = getIntent();
        userType = intent.getIntExtra("userType", 0);
        newWork = intent.getIntExtra("newWork", 0);
        userId = intent.getStringExtra("userId");
        // userType comes from the Intent with 0 as default; a value matching neither PARENT nor
        // STUDENT leaves the list, tabs and popups unset.
        if (UserType.PARENT.getValue() == userType) {
            // 家长
            students = (ArrayList<Student>) intent.getSerializableExtra("students");
            // Builds isClickList with the same indexes as students, so OptionsAdapter can look up
            // entry position by the key String.valueOf(position); for example three children give
            // the keys "0", "1" and "2", all false.
            if (students != null) {
                for (int i = 0; i < students.size(); i++) {
                    Map<String, Boolean> map = new HashMap<String, Boolean>();
                    map.put(String.valueOf(i), false);
                    isClickList.add(map);
                }
            }
            // No children: hide the child header, list and subject bar, and show the report layout
            // with the notice text set in onCreate.
            if (Validators.isEmpty(students)) {
                childArea.setVisibility(View.GONE);
                contentArea.setVisibility(View.GONE);
                subjectLayout.setVisibility(View.GONE);
                reportLayout.setVisibility(View.VISIBLE);

            } else {
                // Shows the name of the child whose id matches the userId from the Intent; if none
                // matches, the header text is left as the layout gives it.
                for (Student s : students) {
                    if (userId.equals(s.getId())) {
                        editText.setText(s.getName());
                        break;
                    }
                }
                childArea.setVisibility(View.VISIBLE);
                // The picker popup and its click handler exist only when there is more than one
                // child to choose from; with exactly one, the dropdown arrow is hidden.
                if (students.size() > 1) {
                    childArea.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            popupWindwShowing();

                        }
                    });
                    initPopuWindow();
                } else {
                    imageArea.setVisibility(View.GONE);
                }
                common();
            }
        } else if (UserType.STUDENT.getValue() == userType) {
            // 学生
            childTitle.setVisibility(View.VISIBLE);
            childTitle.setText(getLoginedUser().getNickName());
            common();
        }

    }

    /**
     * Shared setup for both user types once a child or student is known. It builds the link popup,
     * attaches the list adapter, wires pull-down to a newest load and pull-up to an older load,
     * builds the subject tabs and opens the link popup when the tab area is tapped.
     */
    private void common() {
        initPopuWindowSeting();
        contentArea.setVisibility(View.VISIBLE);
        contentArea.setAdapter(myHomeworkListAdapter);
        contentArea.setDividerHeight(0);

        contentArea.setOnRefreshListener(new AutoListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateMyHomeworkList(EventTypeEnum.PAGE_DOWN.getValue());

            }
        });

        contentArea.setOnLoadListener(new AutoListView.OnLoadListener() {
            @Override
            public void onLoad() {
                updateMyHomeworkList(EventTypeEnum.PAGE_UP.getValue());

            }
        });

        subjectLayout.setVisibility(View.VISIBLE);
        setSubject();

        tabArea.setVisibility(View.VISIBLE);
        tabArea.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindwShowSeting();

            }
        });
    }

    /**
     * Builds the tabs first, because setSelector indexes into textViews and would fail on an empty
     * list; then it selects the first subject.
     */
    private void setSubject() {

        getTab();
        setSelector(0);
    }

    /**
     * Inflates one tab per subject constant, adds it to the scroll row and records its label in
     * textViews at the same index.
     */
    private void getTab() {
        HomeWorkSubjectEnum[] subjectEnums = HomeWorkSubjectEnum.values();
        for (int i = 0; i < subjectEnums.length; i++) {
            LinearLayout tabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.tab_item, null);
            TextView tabName = (TextView) tabLayout.findViewById(R.id.tabTextView);

            tabName.setText(subjectEnums[i].getNameValue());
            // Copied into a final local so each listener keeps its own tab index.
            final int id = i;
            tabLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Changes subjectId before the request map below reads it, so the new subject
                    // is the one requested.
                    setSelector(id);

                    Params param1 = new Params(getLoginedUser());

                    // Replaces the list instead of clearing it, so any request still running for
                    // the old subject holds a different object and will discard its reply.
                    myHomeworkMapList = new ArrayList<HashMap<String, Object>>();
                    myHomeworkListAdapter.notifyDataSetChanged();
                    final List<HashMap<String, Object>> requestList = myHomeworkMapList;

                    final LoginedUser loginedUser = getLoginedUser();
                    final int eventType = EventTypeEnum.PAGE_DOWN.getValue();

                    final BaseHttpTask task = new BaseHttpTask(MyHomeworkActivity.this, false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void successCallback(Results result) {
                            // A later child or subject change has replaced the list since this
                            // request started; stop the spinner but keep the stale rows out.
                            if (requestList != myHomeworkMapList) {
                                contentArea.onRefreshComplete();
                                return;
                            }

                            List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result
                                    .getObject();
                            // The list was empty when this request started, so inserting at 0
                            // makes the reply the whole list.
                            myHomeworkMapList.addAll(0, mapList);
                            contentArea.onRefreshComplete();
                            contentArea.setResultSize(myHomeworkMapList.size());
                            myHomeworkListAdapter.notifyDataSetChanged();
                        }

                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results result) {
                            contentArea.onRefreshComplete();
                        }

                    });
                    task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            return JsonEntityUtils.getMyHomework(jsonObject);
                        }

                    });
                    // The ticket is sent twice: as the task's first parameter and again as a form
                    // field below.
                    Params param1_2 = new Params(getLoginedUser().getTicket());

                    String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/family/homework/myHomework.htm";

                    Params param2 = new Params(httpUrl);

                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("userId", userId);
                    paramsMap.put("subjectCode", subjectId);
                    paramsMap.put("ticket", loginedUser.getTicket());
                    // 下拉最新

                    if (myHomeworkMapList != null && !myHomeworkMapList.isEmpty()) {
                        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                            paramsMap.put("salt", "" + myHomeworkMapList.get(0).get("creationTime"));
                            paramsMap.put("eventType", eventType + "");
                        }
                        // 上拉最老
                        else {
                            paramsMap.put("salt", "" + myHomeworkMapList.get(myHomeworkMapList.size() - 1).get("creationTime"));
                            paramsMap.put("eventType", eventType + "");
                        }
                    }

                    Params param3 = new Params(paramsMap);
                    task.execute(param1_2, param2, param3);

                }
            });
            subjectListView.addView(tabLayout);
            textViews.add(tabName);
        }

    }

    /**
     * 选择器
     *
     * @param id
     */
    @SuppressWarnings("deprecation")
    public void setSelector(int id) {
        // Highlights tab id with the skinned border and green text and makes its subject current;
        // every other tab gets a transparent background and black text. An id outside
        // 0..values().length-1 highlights nothing and leaves subjectId unchanged.
        HomeWorkSubjectEnum[] subjectEnums = HomeWorkSubjectEnum.values();
        for (int i = 0; i < subjectEnums.length; i++) {
            if (id == i) {
                textViews.get(i).setBackgroundDrawable(SkinResourcesUtils.getDrawable(R.drawable.border_bottom_6));
                textViews.get(i).setTextColor(SkinResourcesUtils.getColor(R.color.color_login_green));
                subjectId = subjectEnums[i].getValue();
            } else {
                textViews.get(i).setBackgroundResource(R.color.color_transparent);
                textViews.get(i).setTextColor(getResources().getColor(R.color.color_black_text));
            }
        }
    }

    /**
     * Builds the child picker: a ListView from R.layout.option backed by OptionsAdapter, in a
     * focusable popup 2/5 of the screen wide (432px on a 1080px screen) with its height fitted to
     * the rows.
     */
    private void initPopuWindow() {
        ListView listView = (ListView) getLayoutInflater().inflate(R.layout.option, null)
                .findViewById(R.id.listOption);
        listView.setBackgroundColor(getResources().getColor(R.color.color_gray_f9606060));
        listView.setDivider(getResources().getDrawable(R.drawable.head_line));
        optionsAdapter = new OptionsAdapter(this);
        listView.setAdapter(optionsAdapter);

        popupWidth = getWindowManager().getDefaultDisplay().getWidth() * 2 / 5;
        selectPopupWindow = new PopupWindow(listView, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // A non-null background, even a transparent one, is set together with outside touch so a
        // tap outside the popup closes it.
        selectPopupWindow.setOutsideTouchable(true);
        selectPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));
    }

    /**
     * 显示PopuWindow
     */
    public void popupWindwShowing() {
        LogUtils.debug("chenc", px + "123");
        // The y offset is px/2*3 in integer arithmetic; px=150 gives 75*3=225, while an odd px
        // such as 75 gives 37*3=111. The popup is centred horizontally, then moved 20px to the
        // left.
        selectPopupWindow.showAtLocation(rootLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL, -20, px / 2 * 3);
    }

    /**
     * Same construction as the child picker, but with the two-row link list and a width of a third
     * of the screen, 360px on a 1080px screen.
     */
    private void initPopuWindowSeting() {
        ListView vListView = (ListView) getLayoutInflater().inflate(R.layout.right_option, null)
                .findViewById(R.id.rightOption);
        vListView.setBackgroundColor(getResources().getColor(R.color.color_gray_f9606060));
        vListView.setDivider(getResources().getDrawable(R.drawable.head_line));
        OptionSetAdapter optionSetAdapter = new OptionSetAdapter(this);
        popupWidth = getWindowManager().getDefaultDisplay().getWidth() / 3;
        vListView.setAdapter(optionSetAdapter);
        rightPopupWindow = new PopupWindow(vListView, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        rightPopupWindow.setOutsideTouchable(true);
        rightPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));

    }

    /**
     * 显示PopuWindow
     */
    public void popupWindwShowSeting() {

        // With Gravity.RIGHT the x offset of 15 is measured in from the right edge; y is the same
        // as for the child picker.
        rightPopupWindow.showAtLocation(rootLayout, Gravity.TOP | Gravity.RIGHT, 15, px / 2 * 3);

    }

    /**
     * 孩子选择器
     */
    private class OptionsAdapter extends BaseAdapter {

        private final Context context;

        public OptionsAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the activity's students list directly, so it shows whatever that list holds
            // when the ListView asks.
            return students.size();
        }

        @Override
        public Object getItem(int position) {
            return students.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderOption viewHolder = null;

            if (convertView == null) {
                viewHolder = new ViewHolderOption();
                convertView = LayoutInflater.from(context).inflate(R.layout.option_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);
                viewHolder.countImg = (Button) convertView.findViewById(R.id.countImg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderOption) convertView.getTag();
            }

            viewHolder.textView.setText(students.get(position).getName());

            // noticeNum must be a decimal integer string when present; Integer.parseInt throws on
            // anything else.
            if (!StringUtils.isEmpty(students.get(position).getNoticeNum())) {

                int noticeNum = Integer.parseInt(students.get(position).getNoticeNum());
                // The badge stays visible only while the count is positive and this child has not
                // yet been loaded successfully; for example 150 unread shows "99+", and 7 shows
                // "7" until the child is picked.
                if (noticeNum > 0 && !isClickList.get(position).get(String.valueOf(position))) {

                    viewHolder.countImg.setVisibility(View.VISIBLE);
                    if (noticeNum > 99) {
                        viewHolder.countImg.setText("99+");
                    } else {
                        viewHolder.countImg.setText("" + noticeNum);
                    }

                } else {
                    viewHolder.countImg.setVisibility(View.GONE);
                }

            }

            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 由于设置完下边的条件原先的PopuWindow消失
                    dismiss();
                    editText.setText(students.get(position).getName());

                    // Every later request and link, including the report and error-question pages,
                    // reads this field, so they all follow the chosen child.
                    userId = students.get(position).getId();

                    // Replacing the list and notifying at once blanks the rows and makes any reply
                    // still in flight for the previous child fail the identity check.
                    myHomeworkMapList = new ArrayList<HashMap<String, Object>>();
                    myHomeworkListAdapter.notifyDataSetChanged();
                    final List<HashMap<String, Object>> requestList = myHomeworkMapList;

                    final LoginedUser loginedUser = getLoginedUser();
                    final int eventType = EventTypeEnum.PAGE_DOWN.getValue();

                    final BaseHttpTask task = new BaseHttpTask(MyHomeworkActivity.this, false);
                    task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

                        @SuppressWarnings("unchecked")
                        @Override
                        public void successCallback(Results result) {
                            if (requestList != myHomeworkMapList) {
                                contentArea.onRefreshComplete();
                                return;
                            }

                            // Marks this child as seen only after its homework has loaded; the
                            // adapter refresh below then hides its badge. A failed load leaves the
                            // badge as it was.
                            isClickList.get(position).put(String.valueOf(position), true);

                            List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result
                                    .getObject();

                            // Since the list started empty, this inserts the whole reply.
                            myHomeworkMapList.addAll(0, mapList);
                            // Makes the list and subject bar visible again once a child's data has
                            // arrived.
                            contentArea.setVisibility(View.VISIBLE);
                            subjectLayout.setVisibility(View.VISIBLE);

                            contentArea.onRefreshComplete();

                            contentArea.setResultSize(myHomeworkMapList.size());

                            myHomeworkListAdapter.notifyDataSetChanged();
                            optionsAdapter.notifyDataSetChanged();

                        }

                    });
                    task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                        @Override
                        public void failCallback(Results result) {
                            contentArea.onRefreshComplete();
                            optionsAdapter.notifyDataSetChanged();
                        }
                    });
                    task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

                        @Override
                        public Object dataCallback(JSONObject jsonObject) throws JSONException {
                            return JsonEntityUtils.getMyHomework(jsonObject);
                        }

                    });
                    Params param1_2 = new Params(getLoginedUser().getTicket());

                    String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                            + "/family/homework/myHomework.htm";

                    Params param2 = new Params(httpUrl);

                    HashMap<String, String> paramsMap = new HashMap<String, String>();
                    paramsMap.put("userId", userId);
                    paramsMap.put("subjectCode", subjectId);
                    paramsMap.put("ticket", loginedUser.getTicket());
                    // 下拉最新

                    if (myHomeworkMapList != null && !myHomeworkMapList.isEmpty()) {
                        if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                            paramsMap.put("salt", "" + myHomeworkMapList.get(0).get("creationTime"));
                            paramsMap.put("eventType", eventType + "");
                        }
                        // 上拉最老
                        else {
                            paramsMap.put("salt", "" + myHomeworkMapList.get(myHomeworkMapList.size() - 1).get("creationTime"));
                            paramsMap.put("eventType", eventType + "");
                        }
                    }

                    Params param3 = new Params(paramsMap);
                    task.execute(param1_2, param2, param3);
                }
            });

            // Overwrites the shared popupWidth with the row's current width; a view inflated just
            // above has not been laid out yet, so this can be 0.
            popupWidth = convertView.getWidth();

            return convertView;
        }

    }

    /**
     * 孩子选择器视图指针
     */
    private static class ViewHolderOption {
        TextView textView;
        Button countImg;
    }

    /**
     * 成绩单与错题本选择器
     */
    private class OptionSetAdapter extends BaseAdapter {

        private final Context context;

        public OptionSetAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // Always two rows: position 0 links to the report page and position 1 to the
            // error-question page.
            return 2;
        }

        @Override
        public Object getItem(int position) {
            // No data object backs these rows; getView chooses the label from position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderRightOption viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolderRightOption();
                convertView = LayoutInflater.from(context).inflate(R.layout.right_option_item, null);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.right_item_text);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderRightOption) convertView.getTag();
            }

            if (position == 0) {
                viewHolder.textView.setText(getResources().getString(R.string.cheng_ji_dan));
            } else if (position == 1) {
                viewHolder.textView.setText(getResources().getString(R.string.cuo_ti_ben));
            }

            // The listener sits on the text view rather than the row, so only taps on the label
            // open a page.
            viewHolder.textView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    rightPopupWindow.dismiss();

                    Intent intent = new Intent();
                    // Both targets receive the userId current at click time, not the value when
                    // the row was bound.
                    if (position == 0) {
                        intent.setClass(MyHomeworkActivity.this, MyHomeworkReportActivity.class);
                        intent.putExtra("userId", userId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    } else if (position == 1) {
                        intent.setClass(MyHomeworkActivity.this, ErrorQuestionActivity.class);
                        intent.putExtra("userId", userId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivity(intent);
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * 成绩单与错题本选择器指针
     */
    private static class ViewHolderRightOption {
        TextView textView;
    }

    private class MyHomeworkListAdapter extends BaseAdapter {
        private final Context context;

        public MyHomeworkListAdapter(Context context) {
            super();
            this.context = context;
        }

        @Override
        public int getCount() {
            // Reads the shared field at call time, so after the field is replaced the count drops
            // to the new list's size at the next notify.
            return myHomeworkMapList != null ? myHomeworkMapList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return myHomeworkMapList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so no per-row identity is available through the adapter.
            return 0;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.inbox_my_homework, null);
                viewHolder = new ViewHolder();
                viewHolder.startTime = (TextView) convertView.findViewById(R.id.startTime);
                viewHolder.teacherImage = (ImageView) convertView.findViewById(R.id.teacherImage);
                viewHolder.teacherName = (TextView) convertView.findViewById(R.id.teacherName);
                viewHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
                viewHolder.comStatus = (TextView) convertView.findViewById(R.id.comStatus);
                viewHolder.workTitle = (TextView) convertView.findViewById(R.id.workTitle);
                viewHolder.imagePic = (ImageView) convertView.findViewById(R.id.imagePic);
                viewHolder.workDec = (TextView) convertView.findViewById(R.id.workDec);
                viewHolder.seeBtn = (Button) convertView.findViewById(R.id.seeBtn);
                viewHolder.workBtn = (Button) convertView.findViewById(R.id.workBtn);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Rows hold only Strings for the keys read below; any other type fails the casts.
            Map<String, Object> map = myHomeworkMapList.get(position);
            final String homeworkId = (String) map.get("homeworkId");
            final String groupId = (String) map.get("groupId");

            // teacherSrartTime must be non-null and at least three characters long. Dropping the
            // last three characters cuts a trailing ":ss", so "12:30:45" becomes "12:30".
            String startTime = (String) map.get("teacherSrartTime");

            viewHolder.startTime.setText(startTime.substring(0, startTime.length() - 3));
            BitmapUtils.loadImg4Url(MyHomeworkActivity.this, viewHolder.teacherImage,
                    (String) map.get("avatarUrl"), ImageEnums.AVATAR_SMALL);
            viewHolder.teacherName.setText((String) map.get("teacherName"));
            viewHolder.groupName.setText("布置给" + map.get("groupName"));

            // If teacherEndTime does not parse, date keeps the moment of rendering, and the
            // deadline checks below compare it with a new Date() taken a little later.
            Date date = new Date();
            SimpleDateFormat formatter;
            try {
                // Only the leading "yyyy-MM-dd HH:mm" part is read; parse(String) ignores any
                // trailing characters such as seconds.
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                date = formatter.parse((String) map.get("teacherEndTime"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            final String fStatus = (String) map.get("fStatus");
            final String hStatus = (String) map.get("hStatus");
            // All three widgets are made visible first because the row may be a recycled one that
            // an earlier row hid; the branches below then hide what does not apply.
            viewHolder.comStatus.setVisibility(View.VISIBLE);
            viewHolder.seeBtn.setVisibility(View.VISIBLE);
            viewHolder.workBtn.setVisibility(View.VISIBLE);
            // 整体已提交 绿背景
            if (("" + FinishedStatusEnum.YWC.getValue()).equals(fStatus)) {
                viewHolder.comStatus.setVisibility(View.VISIBLE);
                viewHolder.comStatus.setBackgroundResource(R.drawable.bandage_complete);
            }
            // 整体未提交 但截至时间已到 红背景
            else if (date.before(new Date())) {
                viewHolder.comStatus.setVisibility(View.VISIBLE);
                viewHolder.comStatus.setBackgroundResource(R.drawable.bandage_complete_no);
            } else {
                viewHolder.comStatus.setVisibility(View.GONE);
            }
            final String homeworkTitle = (String) map.get("homeworkName");
            viewHolder.workTitle.setText(homeworkTitle);

            // A TASK_NOW item past its deadline skips this branch and, unless it is HAS_MARKED,
            // falls to the sandclock case below.
            if (("" + HomeworkStatusEnum.TASK_NOW.getValue()).equals(hStatus) && !date.before(new Date())) {
                // 老师布置的，批阅未提交
                String endTime = (String) map.get("endTime");
                viewHolder.imagePic.setVisibility(View.VISIBLE);
                viewHolder.imagePic.setBackgroundResource(R.drawable.icon_watch);
                viewHolder.workDec.setText("截止到" + endTime);
                viewHolder.workDec.setTextColor(getResources().getColor(R.color.color_main_text1));

            } else if (("" + HomeworkStatusEnum.HAS_MARKED.getValue()).equals(hStatus)) {
                // 老师阅过的
                viewHolder.imagePic.setVisibility(View.GONE);
                viewHolder.workDec.setTextColor(getResources().getColor(R.color.color_login_green));

                // The score is read as a String; a null totalScore would show as "null分".
                viewHolder.workDec.setText((String) map.get("totalScore") + "分");
            } else {
                // 批阅中
                viewHolder.imagePic.setVisibility(View.VISIBLE);
                viewHolder.imagePic.setBackgroundResource(R.drawable.icon_sandclock);
                viewHolder.workDec.setText("批阅中");
                viewHolder.workDec.setTextColor(getResources().getColor(R.color.color_main_text1));
            }
            // 老师布置的，未提交的，时间没到
            if (("" + FinishedStatusEnum.ZYZ.getValue()).equals(fStatus)
                    && ("" + HomeworkStatusEnum.TASK_NOW.getValue()).equals(hStatus) && !date.before(new Date())) {
                viewHolder.workBtn.setVisibility(View.VISIBLE);
                viewHolder.seeBtn.setVisibility(View.INVISIBLE);
                viewHolder.workBtn.setText("继续答题");
                // 继续作业
                viewHolder.workBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 作业详情
                        Intent intent = new Intent();
                        intent.setClass(MyHomeworkActivity.this, ExerciseActivity.class);
                        intent.putExtra("homeworkId", homeworkId);
                        intent.putExtra("position", position);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("userId", userId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        // Request code 100 is passed here, but onActivityResult checks only the
                        // result code.
                        startActivityForResult(intent, 100);
                    }
                });
            }
            // 老师布置的，没有答题，时间未到
            else if (("" + FinishedStatusEnum.WWC.getValue()).equals(fStatus)
                    && ("" + HomeworkStatusEnum.TASK_NOW.getValue()).equals(hStatus) && !date.before(new Date())) {
                // Same launch as above; only the button label differs between the two statuses.
                viewHolder.workBtn.setVisibility(View.VISIBLE);
                viewHolder.seeBtn.setVisibility(View.INVISIBLE);
                viewHolder.workBtn.setText("开始答题");
                viewHolder.workBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 作业详情
                        Intent intent = new Intent();
                        intent.setClass(MyHomeworkActivity.this, ExerciseActivity.class);
                        intent.putExtra("homeworkId", homeworkId);
                        intent.putExtra("position", position);
                        intent.putExtra("groupId", groupId);
                        intent.putExtra("userId", userId);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        startActivityForResult(intent, 100);
                    }
                });
            } else {
                // Everything else gets the view button: finished, marked or past-deadline items.
                // The hidden work button is INVISIBLE rather than GONE, so the layout keeps its
                // space.
                viewHolder.seeBtn.setVisibility(View.VISIBLE);
                viewHolder.workBtn.setVisibility(View.INVISIBLE);
                viewHolder.seeBtn.setText("查看作业");
                // 已截止的作业
                if (date.before(new Date())) {
                    viewHolder.seeBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 查看
                            Intent intent = new Intent();
                            intent.setClass(MyHomeworkActivity.this, SeeAllActivity.class);
                            intent.putExtra("homeworkId", homeworkId);
                            intent.putExtra("groupId", groupId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("homeworkTitle", homeworkTitle);
                            intent.putExtra("fStatus", fStatus);
                            intent.putExtra("hStatus", hStatus);
                            intent.putExtra("showTips", true);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intent);

                        }
                    });
                } else {
                    viewHolder.seeBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 查看
                            Intent intent = new Intent();
                            intent.setClass(MyHomeworkActivity.this, SeePartActivity.class);
                            intent.putExtra("homeworkId", homeworkId);
                            intent.putExtra("groupId", groupId);
                            intent.putExtra("userId", userId);
                            intent.putExtra("homeworkTitle", homeworkTitle);
                            intent.putExtra("hStatus", hStatus);
                            intent.putExtra("fStatus", fStatus);
                            intent.putExtra("showTips", false);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                            startActivity(intent);
                        }
                    });
                }
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView startTime;
        ImageView teacherImage;
        TextView teacherName;
        TextView groupName;
        TextView comStatus;
        TextView workTitle;
        ImageView imagePic;
        TextView workDec;
        Button seeBtn;
        Button workBtn;
    }

    @Override
    public boolean handleMessage(Message message) {
        Bundle data = message.getData();
        switch (message.what) {
            case 1:
                int selIndex = data.getInt("selIndex");
                editText.setText(students.get(selIndex).getName());
                dismiss();
                break;
        }
        return false;
    }

    /**
     * 隐藏PopupWindow
     */
    public void dismiss() {
        // selectPopupWindow is null unless the parent has two or more children, so this needs that
        // case.
        this.selectPopupWindow.dismiss();
    }

    /**
     * Loads one page for the current userId and subjectId. PAGE_DOWN asks for items newer than the
     * first row, and PAGE_UP asks for items older than the last row.
     */
    private void updateMyHomeworkList(final int eventType) {

        final LoginedUser loginedUser = getLoginedUser();
        // The list this request was made for; a child or subject change replaces the field.
        final List<HashMap<String, Object>> requestList = myHomeworkMapList;

        final BaseHttpTask task = new BaseHttpTask(MyHomeworkActivity.this, false);
        task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {
                // The cast assumes the data callback below returned a list of row maps.
                List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();
                // Stale reply for a list since replaced; finish whichever gesture started it,
                // either refresh or load, and keep the data out.
                if (requestList != myHomeworkMapList) {
                    if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                        contentArea.onRefreshComplete();
                    } else {
                        contentArea.onLoadComplete();
                    }
                    return;
                }
                // 下拉刷新最新
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    // New items go on top. The result size is the whole list for a refresh, while
                    // a load below passes only the size of the page just appended.
                    myHomeworkMapList.addAll(0, mapList);
                    contentArea.onRefreshComplete();

                    // Turns off the load-full state from onCreate once, after the first successful
                    // refresh, so pull-up loading becomes possible.
                    if (isFirst) {
                        isFirst = false;
                        contentArea.setLoadFull(false);
                    }
                    contentArea.setResultSize(myHomeworkMapList.size());

                }
                // 上拉加载最老
                else {
                    // Older items go at the end. If the page is empty, setResultSize(0) is what
                    // the list gets to mark the end.
                    myHomeworkMapList.addAll(mapList);
                    contentArea.onLoadComplete();
                    contentArea.setResultSize(mapList.size());

                }
                myHomeworkListAdapter.notifyDataSetChanged();

            }

        });
        task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results result) {
                // A failed refresh only stops the spinner; a failed load also puts the footer into
                // its error state.
                if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                    contentArea.onRefreshComplete();
                } else {
                    contentArea.onLoadComplete();
                    contentArea.setLoadError();
                }

            }
        });
        task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                return JsonEntityUtils.getMyHomework(jsonObject);
            }

        });
        Params param1 = new Params(getLoginedUser().getTicket());

        String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                + "/family/homework/myHomework.htm";

        Params param2 = new Params(httpUrl);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", userId);
        paramsMap.put("subjectCode", subjectId);
        paramsMap.put("ticket", loginedUser.getTicket());
        // 下拉最新

        if (myHomeworkMapList != null && !myHomeworkMapList.isEmpty()) {
            if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                paramsMap.put("salt", "" + myHomeworkMapList.get(0).get("creationTime"));
                paramsMap.put("eventType", eventType + "");
            }
            // 上拉最老
            else {
                paramsMap.put("salt", "" + myHomeworkMapList.get(myHomeworkMapList.size() - 1).get("creationTime"));
                paramsMap.put("eventType", eventType + "");
            }
        }

        Params param3 = new Params(paramsMap);
        task.execute(param1, param2, param3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only to result code 20, from any request code, and then needs an extras Bundle
        // holding "status".
        if (20 == resultCode) {
            status = data.getExtras().getBoolean("status");
            if (status) {
                Params param1 = new Params(getLoginedUser());

                // Replacing the list makes any request still running fail its identity check, and
                // makes this reload fetch the newest page with no salt. The adapter is not
                // notified until this request's reply arrives.
                myHomeworkMapList = new ArrayList<HashMap<String, Object>>();
                final List<HashMap<String, Object>> requestList = myHomeworkMapList;

                final LoginedUser loginedUser = getLoginedUser();
                final int eventType = EventTypeEnum.PAGE_DOWN.getValue();

                final BaseHttpTask task = new BaseHttpTask(MyHomeworkActivity.this, false);
                task.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void successCallback(Results result) {
                        if (requestList != myHomeworkMapList) {
                            contentArea.onRefreshComplete();
                            return;
                        }

                        List<HashMap<String, Object>> mapList = (List<HashMap<String, Object>>) result.getObject();
                        myHomeworkMapList.addAll(0, mapList);

                        contentArea.onRefreshComplete();
                        contentArea.setResultSize(myHomeworkMapList.size());

                        myHomeworkListAdapter.notifyDataSetChanged();

                    }

                });
                task.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
                    @Override
                    public void failCallback(Results result) {
                        contentArea.onRefreshComplete();
                    }
                });
                task.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
                    @Override
                    public Object dataCallback(JSONObject jsonObject) throws JSONException {
                        return JsonEntityUtils.getMyHomework(jsonObject);
                    }

                });
                Params param1_2 = new Params(getLoginedUser().getTicket());

                String httpUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                        + "/family/homework/myHomework.htm";

                Params param2 = new Params(httpUrl);

                HashMap<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("userId", userId);
                paramsMap.put("subjectCode", subjectId);
                paramsMap.put("ticket", loginedUser.getTicket());

                // 下拉最新
                if (myHomeworkMapList != null && !myHomeworkMapList.isEmpty()) {
                    if (eventType == EventTypeEnum.PAGE_DOWN.getValue()) {
                        paramsMap.put("salt", "" + myHomeworkMapList.get(0).get("creationTime"));
                        paramsMap.put("eventType", eventType + "");
                    }
                    // 上拉最老
                    else {
                        paramsMap.put("salt", "" + myHomeworkMapList.get(myHomeworkMapList.size() - 1).get("creationTime"));
                        paramsMap.put("eventType", eventType + "");
                    }
                }
                Params param3 = new Params(paramsMap);
                task.execute(param1_2, param2, param3);
            }
        }
        // The parent is called for every result, whether or not the branch above reloaded.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
