/*
 * Screen for choosing which classes, grouped by grade, receive a notice, and which receiver types
 * get it: "2" through the teacher box and "3" through the parent box. Classes are fetched over
 * HTTP and grouped by grade id into graduateList and dataset. They are shown in an
 * ExpandableListView whose adapter shares the same selectedUser list with the activity. Every
 * selection path (class row, class or grade checkbox, select-all, tapping a name label) must keep
 * three things in step: each class's checked flag, selectedUser, and nameMap with its labels in
 * receiverLayout. Confirm broadcasts the choice within this app's package and closes the screen.
 */
package com.selmelia.jalvilio.android.activity.schoolNotice;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.StringUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Graduate;
import com.selmelia.jalvilio.android.entity.GraduatedClazz;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.NoticeAuthEnum;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.StringUtil;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class ClassActivity extends BaseActivity{
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    
    @InjectView(R.id.nameArea)
    private RelativeLayout nameArea;
    @InjectView(R.id.receiverLayout)
    private LinearLayout receiverLayout;
    @InjectView(R.id.receiverHscrollView)
    private HorizontalScrollView receiverHscrollView;
    // 直接选中的人员或班级
    private ArrayList<GraduatedClazz> selectedUser = new ArrayList<GraduatedClazz>();
    /**
     * Maps a class id to its name label in receiverLayout. The presence of a key is what stops
     * addNameArea and the adapter callback from adding a second label for the same class, and
     * every deselect path removes both the view and the key.
     */
    private HashMap<String, View> nameMap = new HashMap<String, View>();

    /**
     * Label geometry in pixels, converted from dp once in onCreate and passed to each addLabel
     * call.
     */
    private int width;
    private int marginLeft;
    private int paddingLeft;
    private int paddingTop;

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.listView)
    private ListView contactListView;

    @InjectView(R.id.entryBtn)
    private Button okBtn;

    

    @InjectView(R.id.expandableListview)
    private ExpandableListView expandableListview;

    private MyBaseExpandableListAdapter myAdapter = null;
    /**
     * Every class from the server, in response order; the dataset lists hold these same objects,
     * so an item found in either is the one whose flag gets changed.
     */
    private ArrayList<GraduatedClazz> allList = new ArrayList<GraduatedClazz>();
    /**
     * Grade id to its classes, filled by initData; LinkedHashMap keeps grades in first-seen order,
     * and the adapter expects a key for every grade in graduateList.
     */
    private LinkedHashMap<String, ArrayList<GraduatedClazz>> dataset = new LinkedHashMap<String, ArrayList<GraduatedClazz>>();

    /**
     * One group row per distinct grade, in the same order as dataset; its checked flag drives the
     * grade checkbox.
     */
    private ArrayList<Graduate> graduateList = new ArrayList<Graduate>();
    /**
     * Grade ids already seen by initData, used only to avoid creating a second Graduate for the
     * same grade.
     */
    private ArrayList<String> parentList = new ArrayList<String>();

    @InjectView(R.id.checkBoxAll)
    private CheckBox checkBoxAll;
    
    @InjectView(R.id.selectTypeLayout)
    private LinearLayout selectTypeLayout;
    @InjectView(R.id.teacherCheckBtn)
    private CheckBox teacherCheckBtn;
    @InjectView(R.id.parentCheckBtn)
    private CheckBox parentCheckBtn;

    /**
     * Class ids to preselect, from the "sendUserList" extra; getStringArrayListExtra yields null
     * when the extra is absent, which loadClassData checks before use.
     */
    protected ArrayList<String> initUser = new ArrayList<String>();
    /**
     * Comma-separated receiver types from the caller, e.g. "2,3", merged into typeList by
     * initTitle.
     */
    private String typeStr;
    /**
     * Receiver types currently ticked, without duplicates; "2" matches teacherCheckBtn and "3"
     * matches parentCheckBtn, and the list is sent joined by commas.
     */
    private ArrayList<String> typeList = new ArrayList<String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_receiver);
        width = (int) DisplayUtils.getPxByDp(this, 79); // 标签宽度
        marginLeft = (int) DisplayUtils.getPxByDp(this, 6); // 标签左边空白距离
        paddingLeft = (int) DisplayUtils.getPxByDp(this, 6); // 标签内容距离左边距离
        paddingTop = (int) DisplayUtils.getPxByDp(this, 5); // 标签内容距离上边距离
        Intent intent = getIntent();
        initUser = intent.getStringArrayListExtra("sendUserList");
        typeStr = intent.getStringExtra("sendUserType");
        // initList runs before initTitle, so myAdapter already exists when the select-all listener
        // that calls it is registered.
        init();
    }

    private void init() {
        initList();
        initTitle();
    }

    /**
     * Groups allList by grade. For classes arriving as A (grade g1), B (g2), C (g1), it yields
     * graduateList [g1, g2] and dataset {g1: [A, C], g2: [B]}.
     */
    private void initData() {
        for (int i = 0; i < allList.size(); i++) {

            String gradeId = allList.get(i).getGradeId();
            GraduatedClazz g = allList.get(i);
            if (!parentList.contains(g.getGradeId())) {
                parentList.add(g.getGradeId());
                Graduate graduate = new Graduate();
                graduate.setGradeId(g.getGradeId());
                graduate.setgName(g.getGradeName());
                graduateList.add(graduate);
            }
            if (dataset.containsKey(gradeId)) {
                dataset.get(gradeId).add(allList.get(i));
            }
            else {
                ArrayList<GraduatedClazz> df = new ArrayList<GraduatedClazz>();
                df.add(allList.get(i));
                dataset.put(gradeId, df);
            }
        }

    }

    /**
     * The type boxes are ticked from typeList before their listeners are attached, so those first
     * setChecked calls run no listener and typeList is filled by hand instead.
     */
    private void initTitle() {
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClassActivity.this.finish();
            }
        });
        title.setText("班级");
        selectTypeLayout.setVisibility(View.VISIBLE);

        contactListView.setVisibility(View.GONE);
        expandableListview.setVisibility(View.VISIBLE);
       
        // Teacher type "2" is present from the start, even when the caller passed only other
        // types.
        typeList.add("2");
        teacherCheckBtn.setChecked(true);
        if (!Validators.isEmpty(typeStr)) {
            // Each comma-separated type is added once; e.g. "3,2" leaves typeList as [2, 3].
            String[] str = typeStr.split(",");
            for (int i = 0; i < str.length; i++) {
                if (!typeList.contains(str[i])) {
                    typeList.add(str[i]);
                }
            }
            
            // Only runs when typeStr is present. The teacher box is already ticked above, since
            // "2" is always in typeList.
            if (typeList.contains("2")) {
                teacherCheckBtn.setChecked(true);
            }
            if (typeList.contains("3")) {
                parentCheckBtn.setChecked(true);
            }
            
            
        }

        // Keeps "2" in typeList exactly when the teacher box is ticked; the contains checks keep
        // the list free of duplicates, and the parent listener below does the same for "3".
        teacherCheckBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!typeList.contains("2")) {
                        typeList.add("2");
                    }
                }
                else {
                    if (typeList.contains("2")) {
                        typeList.remove("2");
                    }
                }
            }
        });
        parentCheckBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!typeList.contains("3")) {
                        typeList.add("3");
                    }
                }
                else {
                    if (typeList.contains("3")) {
                        typeList.remove("3");
                    }
                }
            }
        });

        checkBoxAll.setVisibility(View.VISIBLE);
        // Select-all changes both types and every class at once. Each type is added to or removed
        // from typeList before its box is changed, so the box's own listener, fired by setChecked,
        // finds typeList already matching and does nothing.
        checkBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!typeList.contains("2")) {
                        typeList.add("2");
                        teacherCheckBtn.setChecked(true);
                    }
                    if (!typeList.contains("3")) {
                        typeList.add("3");
                        parentCheckBtn.setChecked(true);
                    }
                }
                else {
                    if (typeList.contains("2")) {
                        typeList.remove("2");
                        teacherCheckBtn.setChecked(false);
                    }
                    if (typeList.contains("3")) {
                        typeList.remove("3");
                        parentCheckBtn.setChecked(false);
                    }
                }
                // Every grade and each class in it take the new flag. Newly checked classes join
                // selectedUser, while unchecked ones leave it and lose their label and nameMap
                // entry.
                for (int i = 0; i < graduateList.size(); i++) {
                    graduateList.get(i).setChecked(isChecked);

                    for (GraduatedClazz item : dataset.get(graduateList.get(i).getGradeId())) {
                        item.setChecked(isChecked);
                        if (item.isChecked()) {
                            if (!selectedUser.contains(item)) {

                                selectedUser.add(item);
                            }
                        }
                        else {
                            if (selectedUser.contains(item)) {         
                                selectedUser.remove(item);
                                TextView imageView = (TextView) nameMap.get(item.getId());
                                receiverLayout.removeView(imageView);
                                nameMap.remove(item.getId());
                            }

                        }
                    }

                }
                // Labels for newly added classes are created here, since the loop above only
                // removes labels.
                addNameArea();

                updateSelectCount();
                myAdapter.notifyDataSetChanged();
            }
        });

        
        // Confirm needs at least one class and one type. The broadcast is limited to this app's
        // package by setPackage and carries the selected classes, the class notice type from
        // NoticeAuthEnum, and the types joined, e.g. "2,3".
        okBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (selectedUser.size() > 0 && typeList.size() > 0) {
                    
                    Intent intent = new Intent("school.select.user");
                    intent.putExtra("selectClassList", selectedUser);
                    intent.putExtra("noticeObjectType", NoticeAuthEnum.CLASS.getValue() + "");
                    intent.putExtra("ownerTypes",StringUtils.join(typeList.iterator(), ","));
                    intent.setPackage(getPackageName());
                    sendBroadcast(intent);
                    finish();
                }
                else {
                    // With no type ticked, the toast asks for a receiver identity; otherwise it
                    // asks for receivers, which covers an empty class selection.
                    if (typeList.size() <=0) {
                        ToastUtils.displayTextShort(ClassActivity.this, "请选择接收者身份！");
                    }else {
                        ToastUtils.displayTextShort(ClassActivity.this, "请选择接收人！");
                        
                    }
                    
                }
            }
        });

    }

    /**
     * Starts the class request and builds the adapter over the shared graduateList, dataset and
     * selectedUser, which the success callback in loadClassData fills before refreshing the
     * adapter.
     */
    private void initList() {
        loadClassData();
        receiverHscrollView.setSmoothScrollingEnabled(true);
        nameArea.setVisibility(View.VISIBLE);
        updateSelectCount();
        expandableListview.setGroupIndicator(null);
        myAdapter = new MyBaseExpandableListAdapter(graduateList, dataset, this, expandableListview,
                selectedUser);
        expandableListview.setAdapter(myAdapter);
        // A row click toggles one class. The class is looked up in allList by id; since dataset
        // holds the same objects, the flag changed here is the one the adapter reads. Afterwards
        // the grade is checked only when every one of its classes is in selectedUser. Returning
        // true marks the click handled.
        expandableListview.setOnChildClickListener(new OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                    int childPosition, long id) {
                for (GraduatedClazz g : allList) {
                    if (g.getId().equals(
                            dataset.get(graduateList.get(groupPosition).getGradeId())
                                    .get(childPosition).getId())) {
                        if (g.isChecked()) {
                            g.setChecked(false);
                            if (selectedUser.contains(g)) {               
                                selectedUser.remove(g);
                                TextView imageView = (TextView) nameMap.get(g.getId());
                                receiverLayout.removeView(imageView);
                                nameMap.remove(g.getId());
                            }

                        }
                        else {
                            g.setChecked(true);
                            if (!selectedUser.contains(g)) {
                                selectedUser.add(g);
                            }
                        }
                    }
                }
                if (selectedUser.containsAll(dataset.get(graduateList.get(groupPosition)
                        .getGradeId()))) {
                    graduateList.get(groupPosition).setChecked(true);
                }
                else {
                    graduateList.get(groupPosition).setChecked(false);
                }
                myAdapter.notifyDataSetChanged();
                addNameArea();
                updateSelectCount();
                return true;
            }
        });

        // Returning false leaves group clicks to the list's default expand and collapse.
        expandableListview.setOnGroupClickListener(new OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                    long id) {

                return false;
            }
        });


        // Clears any labels and registers the adapter callback that adds or removes labels when a
        // class checkbox changes.
        refreshNameLayout();

    }    

    /**
     * Requests the school's classes with their grades. dataCallback turns the JSON into the class
     * list, which successCallback then reads back from Results.getObject().
     */
    private void loadClassData() {
        BaseHttpTask classTast = new BaseHttpTask(this, false);
        classTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @SuppressWarnings("unchecked")
            public void successCallback(Results result) {
                ArrayList<GraduatedClazz> clazzs = (ArrayList<GraduatedClazz>) result.getObject();
                allList.addAll(clazzs);
                initData();
                 // Preselects classes whose ids came in "sendUserList", each at most once; their
                 // checked flags are set by getChildView when their rows are drawn.
                 if (!Validators.isEmpty(initUser)&&initUser.size()>0) {
                            for (GraduatedClazz c : allList) {
                                if (initUser.contains(c.getId())&&!selectedUser.contains(c)) {
                                   
                                                    selectedUser.add(c);
                                            
                                }
                            }
                        }
                // Count, labels and list are refreshed only once the data and the preselection are
                // in place.
                updateSelectCount();
                addNameArea();
                myAdapter.notifyDataSetChanged();
            }
        });
        classTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {
            @Override
            public void failCallback(Results results) {

            }
        });

        classTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject resultObject) throws com.alibaba.fastjson.JSONException {
                return JsonEntityUtils.getClassList(resultObject);
            }
        });

        // The task receives three Params in this order: the login ticket, the endpoint URL built
        // on the site's configured base address, and a map holding the schoolId condition.
        Params params = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl()
                + "/schoolNotice/groupList4SchoolWithGrade.htm";
        Params params1 = new Params(httpUrl);

        HashMap<String, String> condtions = new HashMap<String, String>();
        condtions.put("schoolId", getLoginedUser().getSchoolId());
        Params params2 = new Params(condtions);
        classTast.execute(params, params1, params2);
    }
    

    /**
     * Shows the count in the confirm label, e.g. three selected gives "确定(3)", and disables the
     * button when nothing is selected.
     */
    public void updateSelectCount() {
        if (Validators.isEmpty(selectedUser)) {
            okBtn.setText("确定");
        }
        else {
            okBtn.setText("确定(" + selectedUser.size() + ")");
        }
        setBtnEnable(selectedUser.size(),okBtn);
    }
    
    /**
     * Enables btn for any nonzero count and disables it at zero.
     */
    protected void setBtnEnable(int chooseNum, Button btn){
        if(chooseNum == 0){
            btn.setEnabled(false);
        } else {
            btn.setEnabled(true);
        }
    }

    /**
     * description: 刷新名称区域的名称
     */
    private void refreshNameLayout() {
        receiverHscrollView.setSmoothScrollingEnabled(true);
        receiverLayout.removeAllViews();
        addNameArea();

        // Callback arguments by position are: the class, "1" to add or "0" to remove, the
        // selection size (not read here), whether the change covers a whole grade, and that grade.
        // For a grade, every class in its dataset list is labelled or unlabelled; otherwise only
        // the given class is. The adapter here always passes false with a fresh Graduate.
        myAdapter.setNameAreaLister(new Callback2() {
            @Override
            public void callback(Object... cb) {
                GraduatedClazz u = (GraduatedClazz) cb[0];

                String isAdd = (String) cb[1];

                int selectCount = (Integer) cb[2];
                boolean isGraduate = (Boolean) cb[3]; // 是否年级
                final Graduate graduate = (Graduate) cb[4];

                // Label changes are posted to handler rather than made inside the callback.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isGraduate) {
                            for (int j = 0; j < dataset.get(graduate.getGradeId()).size(); j++) {
                                GraduatedClazz user = dataset.get(graduate.getGradeId()).get(j);
                                if (isAdd.equals("1")) {

                                    TextView textView = addLabel(width, marginLeft, paddingLeft,
                                            paddingTop, paddingLeft, paddingTop, user.getName());
                                    addClickEvent(textView, user);
                                    // nameMap blocks a second label for a class that already has
                                    // one; the TextView just built is then left unused.
                                    if (!nameMap.containsKey(user.getId())) {
                                        nameMap.put(user.getId(), textView);
                                        receiverLayout.addView(textView);
                                    }
                                }
                                else if (isAdd.equals("0")) {
                                    TextView imageView = (TextView) nameMap.get(user.getId());
                                    receiverLayout.removeView(imageView);
                                    nameMap.remove(user.getId());
                                }
                                setBtnEnable(selectedUser.size(),okBtn);
                              
                            }
                        }
                        else {
                            GraduatedClazz user = u;
                            if (isAdd.equals("1")) {

                                TextView textView = addLabel(width, marginLeft, paddingLeft,
                                        paddingTop, paddingLeft, paddingTop, user.getName());
                                addClickEvent(textView, user);
                                if (!nameMap.containsKey(user.getId())) {
                                    nameMap.put(user.getId(), textView);
                                    receiverLayout.addView(textView);
                                }
                            }
                            else if (isAdd.equals("0")) {

                                TextView imageView = (TextView) nameMap.get(user.getId());
                                receiverLayout.removeView(imageView);
                                nameMap.remove(user.getId());
                            }
                            setBtnEnable(selectedUser.size(),okBtn);
                           
                        }
                    }
                });
                // Queued after the label update, this scrolls the name strip to an x of (158 *
                // dp10 / 10) times the selection size, evaluated left to right in integer
                // arithmetic, so more names scroll further right.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        receiverHscrollView.scrollTo(158 * dp10 / 10 *selectedUser.size(), 0);
                    }
                }, 200);
                return;
            }
        });
    }

    /** 
     * description: 增加姓名区域
     */
    private void addNameArea() {
        // Only adds labels: each selected class without an entry in nameMap gets one, so repeated
        // calls never duplicate labels. Labels of deselected classes are removed by the callers.
        for (GraduatedClazz e : selectedUser) {
           
            if (null == nameMap.get(e.getId())) {

                TextView textView = addLabel(width, marginLeft, paddingLeft, paddingTop, paddingLeft,
                        paddingTop, e.getName());
                addClickEvent(textView, e);
                if (!nameMap.containsKey(e.getId())) {

                    nameMap.put(e.getId(), textView);
                    receiverLayout.addView(textView);
                }

            }
        }
        setBtnEnable(selectedUser.size(),okBtn);
        
        // Same proportional scroll as in the adapter callback, posted with a short delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                receiverHscrollView.scrollTo(158 * dp10 / 10*selectedUser.size(), 0);
            }
        }, 5);
    }

    /**
     * description: 给每个名称绑定更新事件
     *
     * @param textView
     * @param e
     */
    private void addClickEvent(TextView textView, final GraduatedClazz e) {
        // Tapping a label deselects its class: it leaves selectedUser, the label and its nameMap
        // entry go, its flag is cleared, and its grade is unchecked because that grade can no
        // longer be fully selected.
        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedUser.remove(e);
                receiverLayout.removeView(view);
                nameMap.remove(e.getId());
                e.setChecked(false);
                for (Graduate g : graduateList) {
                    if (g.getGradeId().equals(e.getGradeId())) {
                        g.setChecked(false);
                    }
                }

                updateSelectCount();
                myAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * description: 动态设置标签样式
     *
     * @param width
     * @param marginLeft
     * @param paddingLeft
     * @param paddingTop
     * @param paddingRight
     * @param paddingBottom
     * @return 名称标签
     */
    private TextView addLabel(int width, int marginLeft, int paddingLeft, int paddingTop,
            int paddingRight, int paddingBottom, String name) {
        TextView textView = new TextView(this);
        // A fixed width and a left margin let labels sit side by side in receiverLayout.
        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(width,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LayoutParams.setMargins(marginLeft, 0, 0, 0);
        textView.setLayoutParams(LayoutParams);
        textView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        // When StringUtil.getRealLength reports more than 8, the text comes from
        // StringUtil.cutOut(name, 12, "..."); single-line mode with end ellipsis also trims
        // anything still too wide.
        String st=StringUtil.getRealLength(name)>8?StringUtil.cutOut(name,12, "..."):name;
        textView.setText(st);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundResource(R.drawable.receiver_green);

        return textView;
    }



    /**
     * Adapter with grades as groups and their classes as children. It holds references to the
     * activity's own graduateList, dataset and selectedUser, so a change made on either side is
     * seen by the other; nameAreaLister tells the activity when one class checkbox changes.
     */
    private class MyBaseExpandableListAdapter extends BaseExpandableListAdapter {

        private LinkedHashMap<String, ArrayList<GraduatedClazz>> iData = new LinkedHashMap<String, ArrayList<GraduatedClazz>>();

        private ArrayList<GraduatedClazz> selectUser = new ArrayList<GraduatedClazz>();

        private Callback2 nameAreaLister;

        private ArrayList<Graduate> gData;
        private Context mContext;
        ExpandableListView exlist_lol;
        

        public MyBaseExpandableListAdapter(ArrayList<Graduate> gData,
                LinkedHashMap<String, ArrayList<GraduatedClazz>> iData, Context context,
                ExpandableListView exlist_lol, ArrayList<GraduatedClazz> selectedUser) {
            this.gData = gData;
            this.iData = iData;
            mContext = context;
            this.exlist_lol = exlist_lol;
            selectUser = selectedUser;
          
        }

        public int getGroupCount() {
            return gData.size();
        }

        /**
         * Relies on dataset holding a list for every grade id in gData, which initData ensures.
         */
        public int getChildrenCount(int groupPosition) {
            return iData.get(gData.get(groupPosition).getGradeId()).size();
        }

        public Graduate getGroup(int groupPosition) {
            return gData.get(groupPosition);
        }

        public GraduatedClazz getChild(int groupPosition, int childPosition) {
            return iData.get(gData.get(groupPosition).getGradeId()).get(childPosition);
        }

        /**
         * Ids are only positions and hasStableIds returns false, so the list does not rely on ids
         * staying the same across changes.
         */
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public boolean hasStableIds() {
            return false;
        }

        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                ViewGroup parent) {
            ViewHolderGroup group;
            // Row views are inflated once and reused; the holder kept in the tag avoids repeated
            // findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_graduate,
                        parent, false);
                group = new ViewHolderGroup();
                group.tv_group_name = (TextView) convertView.findViewById(R.id.choose_name);
                group.checkBoxgroup = (CheckBox) convertView.findViewById(R.id.checkBtn);
                group.rightArrow = (ImageView) convertView.findViewById(R.id.rightArrow);
                convertView.setTag(group);
            }
            else {
                group = (ViewHolderGroup) convertView.getTag();

            }
            if (isExpanded) {
                group.rightArrow.setBackgroundResource(R.drawable.gra_up_sel);
            }
            else {
                group.rightArrow.setBackgroundResource(R.drawable.gra_down_sel);
            }
            // A grade whose classes are all selected is shown checked. This only ever sets the
            // flag; unchecking happens in the click handlers.
            if (selectUser.containsAll(iData.get(gData.get(groupPosition).getGradeId()))) {
                gData.get(groupPosition).setChecked(true);
            }
            final ViewHolderGroup finalGroup = group;
            // A click listener, unlike a checked-change listener, is not run by the setChecked
            // below when a recycled row is rebound. When onClick runs, the box has already
            // toggled, so isChecked is the new state. Unchecking removes the grade's classes and
            // their labels; checking adds the classes, and addNameArea creates their labels.
            group.checkBoxgroup.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    gData.get(groupPosition).setChecked(finalGroup.checkBoxgroup.isChecked());
                    if (!finalGroup.checkBoxgroup.isChecked()) {// 取消
        
                        for (GraduatedClazz u : iData.get(gData.get(groupPosition).getGradeId())) {
                            if (selectUser.contains(u)) {
                                selectUser.remove(u);
                               
                                {
                                    TextView imageView = (TextView) nameMap.get(u.getId());
                                    receiverLayout.removeView(imageView);
                                    nameMap.remove(u.getId());
                                }
                            }
                        }
                    }
                    else {
                        // 全选
                        for (GraduatedClazz u : iData.get(gData.get(groupPosition).getGradeId())) {
                            if (!selectUser.contains(u)) {
                                selectUser.add(u);
                               
                            }
                        }
                    }

                    updateSelectCount();
                    addNameArea();

                    // Each class in the grade takes the grade box's state, so its child row
                    // redraws to match.
                    for (GraduatedClazz e : iData.get(gData.get(groupPosition).getGradeId())) {
                        e.setChecked(finalGroup.checkBoxgroup.isChecked());
                    }
                    notifyDataSetChanged();

                }
            });

            group.tv_group_name.setText(gData.get(groupPosition).getgName());
            group.checkBoxgroup.setChecked(gData.get(groupPosition).isChecked());
           
           

            return convertView;
        }

        public View getChildView(final int groupPosition, final int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {

            ViewHolderItem item;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_child,
                        parent, false);
                item = new ViewHolderItem();
                item.tv_name = (TextView) convertView.findViewById(R.id.choose_name);
                item.checkBoxItem = (CheckBox) convertView.findViewById(R.id.checkBtn);
                convertView.setTag(item);
            }
            else {
                item = (ViewHolderItem) convertView.getTag();
            }

            final GraduatedClazz c = iData.get(gData.get(groupPosition).getGradeId()).get(
                    childPosition);

            item.tv_name.setText(c.getName());
            // Classes preselected through initUser get their checked flag here, when their row is
            // drawn.
            if (selectUser.contains(c)) {
                c.setChecked(true);
                notifyDataSetChanged();
                
            }

            item.checkBoxItem.setChecked(c.isChecked());
            final ViewHolderItem finalItemHolder = item;

            // As with groups, onClick sees the already toggled state. The class joins or leaves
            // selectUser, the activity is told to add ("1") or remove ("0") its label, and the
            // grade is then checked only if valiItemChecked finds every class in it checked.
            item.checkBoxItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    c.setChecked(finalItemHolder.checkBoxItem.isChecked());
                    String isAdd = "";
                    if (!finalItemHolder.checkBoxItem.isChecked()) {
                        isAdd = "0";
                        selectUser.remove(c);
                    }
                    else {
                        isAdd = "1";
                        selectUser.add(c);
                        
                    }
                    updateSelectCount();
                    if (nameAreaLister != null) {
                        nameAreaLister
                                .callback(c, isAdd, selectUser.size(), false, new Graduate());
                    }
                    if (gData.get(groupPosition).isChecked() != finalItemHolder.checkBoxItem.isChecked()) {
                        if (!finalItemHolder.checkBoxItem.isChecked()) { // 取消
                            gData.get(groupPosition).setChecked(false);
                            notifyDataSetChanged();
                        }

                    }

                    if (valiItemChecked(groupPosition, childPosition)) {
                        gData.get(groupPosition).setChecked(true);
                        notifyDataSetChanged();
                    }
                    else {
                        gData.get(groupPosition).setChecked(false);
                        notifyDataSetChanged();
                    }
                   

                }
            });

            return convertView;
        }

        /**
         * True when every class in the grade has its checked flag set, returning false at the
         * first that does not. childPosition is not read, and a grade with no classes gives true.
         */
        public boolean valiItemChecked(int groupPosition, int childPosition) {
            boolean ischecked = true;
            ArrayList<GraduatedClazz> c = iData.get(gData.get(groupPosition).getGradeId());

            for (GraduatedClazz select : c) {
                if (!select.isChecked()) {
                    ischecked = false;
                    return ischecked;
                }
            }
            return ischecked;
        }

        /**
         * Children must be selectable for row clicks to reach onChildClick.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Cached views of one grade row, kept in that row's tag.
         */
        private class ViewHolderGroup {
            private TextView tv_group_name;
            private CheckBox checkBoxgroup;
            private ImageView rightArrow;
        }

        private class ViewHolderItem {
            private TextView tv_name;
            private CheckBox checkBoxItem;
        }

        /**
         * Set by refreshNameLayout; while it is null, class checkbox changes update only the
         * selection and count, not the labels.
         */
        public void setNameAreaLister(Callback2 lister) {
            nameAreaLister = lister;
        }

    }
}
