/*
 * Lets the user pick the receivers of a notice by walking down a hierarchy of units, one level per
 * screen. Boolean extras read in initList decide which level this screen shows: city or county
 * units fetched from the childUnitList.htm endpoint, a fixed list of four school sections built
 * locally, or the units of one section. Tapping a row opens another instance of this activity with
 * startActivityForResult and passes the current selection down; the child's selection replaces
 * this one on return, and the return button hands it back to the caller. The shared state is
 * selectedUser (checked entries), contactList (the rows, whose list reference the adapter also
 * holds) and nameMap (levelId to chip view in receiverLayout). Checkbox clicks, select-all and
 * chip taps each keep these three in step.
 */
package com.selmelia.jalvilio.android.activity.schoolNotice;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Power;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each instance shows one level of the hierarchy, and the set of intent flags it was started with
 * decides both how the rows are loaded and where a row tap leads.
 */
public class LowerUnitActivity extends BaseActivity
{
    //接收方
    @InjectView(R.id.title)
    private TextView title;
    
    @InjectView(R.id.listView)
    private ListView contactListView;
    
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    
    @InjectView(R.id.nameArea)
    private RelativeLayout nameArea;
    
    @InjectView(R.id.rightBtn2)
    private Button rightBtn;
    
    @InjectView(R.id.entryBtn)
    private Button okBtn;
    
    @InjectView(R.id.receiverHscrollView)
    private HorizontalScrollView receiverHscrollView;
    
    @InjectView(R.id.receiverLayout)
    private LinearLayout receiverLayout;
    
    /**
     * Sent as the dataOption request parameter; set to "1", "2", "3" or "4" by the branches in
     * initList.
     */
    private String dataOption;
    
    /**
     * Sent as parentId to the server; in the cityGo and schoolGo screens it is also passed to the
     * next screen as sessionParentId.
     */
    private String parentId;
    
    /**
     * Section index taken from the intent and sent as the section parameter when loading the units
     * of one section.
     */
    private String sectionPowerId;
    
    /**
     * Rows shown in the list; the adapter is built over this same list, so branches clear and
     * refill it in place.
     */
    private ArrayList<Power> contactList = new ArrayList<Power>();
    
    /**
     * Entries currently checked across all levels; it travels down with each child screen and
     * comes back in the result. Membership is tested with contains and remove, so matching depends
     * on Power's equality.
     */
    private ArrayList<Power> selectedUser = new ArrayList<Power>();
    
    private ContactAdapter mContactAdapter;
    
    /**
     * Extra key used both to pass the selection to a child screen and to return it in the result
     * intent.
     */
    public static final String SELECTED_USER = "selectedUser";
    
    /**
     * Request code that marks results coming back from a child screen of this same activity.
     */
    private static final int REQUEST_NEXT = 1111;
    
    /**
     * First group of flags: one of these selects the top-level list to show (city units, county
     * units or sections).
     */
    private boolean isCity1;
    
    private boolean isCountry2;
    
    private boolean isSession3;
    
    private boolean cityValue;
    
    /**
     * Second group of flags (cityGo, countryGo, isSession, schoolGo): set by the row-click
     * handlers when they open a child screen, and read both in initList and in getView.
     */
    private boolean cityGo;
    
    private String cityNextName;
    
    private String currName;
    
    private boolean countryGo;
    
    private String countryItemId;
    
    private String countryItemName;
    
    private String schoolId;
    
    private boolean countryValue;
    
    private boolean isSession;
    
    private boolean schoolGo;
    
    private String deptId;
    
    private boolean citySchoolComeSession;
    
    /**
     * Maps a levelId to the chip view shown for it in receiverLayout; used to avoid adding a chip
     * twice and to find the chip to remove.
     */
    private HashMap<String, View> nameMap = new HashMap<String, View>();

    /**
     * Read from the intent in the countryGo branch; it is forwarded from the county row click as
     * the logged-in user's data option.
     */
    private String classDataOpition;
    
    /**
     * LevelIds excluded from the chip strip and subtracted from the count that enables the confirm
     * button. This class only reads it, so here the count is simply selectedUser.size().
     */
    protected ArrayList<String> initUser = new ArrayList<String>();
    
    
    /**
     * init configures views from the choose_receiver layout, so it runs after the content view is
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_receiver);
        init();
    }
    
    /**
     * A child screen returns its full selection, which started as a copy of this one, so the local
     * selection is replaced instead of merged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_NEXT)
        {
            if (data != null && data.hasExtra(SELECTED_USER))
            {
                ArrayList<Power> selectedList = (ArrayList<Power>)data.getSerializableExtra(SELECTED_USER);
                if (selectedList != null)
                {
                    selectedUser.clear();
                    selectedUser.addAll(selectedList);
                    updateSelectCount();
                    // nameMap is emptied before the rebuild because refreshNameLayout removes
                    // every chip and addNameArea skips any id still in the map; stale entries
                    // would leave those receivers without a chip.
                    nameMap.clear();
                    refreshNameLayout();
                    // Redraws the rows so their checkboxes match the new selection.
                    mContactAdapter.notifyDataSetChanged();
                }
            }
        }
    }
    
    /**
     * Loads the intent state, the list and the chip strip first, then wires up the title bar
     * buttons.
     */
    private void init()
    {
        initList();
        initTitle();
    }
    
    /**
     * The return button sends the current selection back with RESULT_OK, which the parent screen's
     * onActivityResult adopts; any other result code leaves the parent's selection as it was.
     */
    private void initTitle()
    {
        
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.putExtra(SELECTED_USER, selectedUser);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        
        title.setText("接收方");
        rightBtn.setText("全选"); //默认设置成这样的
        rightBtn.setVisibility(View.VISIBLE);
        // The right button toggles between selecting and clearing every selectable row on this
        // screen.
        rightBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	
                // The first loop decides the direction: if any selectable row is not yet selected,
                // everything gets selected; otherwise everything gets cleared. Example: three
                // selectable rows with two selected gives isSelectAll true, so only the third is
                // added; with all three selected it gives false, and all three are removed. Rows
                // whose selectEnable is false are never touched.
                if (!Validators.isEmpty(contactList))
                {
                    boolean isSelectAll = false;// true 全部选中 false 全不选
                    for (Power contact : contactList)
                    {
                        if (contact.isSelectEnable() && !selectedUser.contains(contact))
                        {
                            isSelectAll = true;
                            break;
                        }
                    }
                    for (Power contact : contactList)
                    {
                        if (contact.isSelectEnable())
                        {
                            if (isSelectAll)
                            {
                                if (!selectedUser.contains(contact))
                                {
                                    selectedUser.add(contact);
                                }
                            }
                            else
                            {
                                if (selectedUser.contains(contact))
                                {
                                    selectedUser.remove(contact);
                                    // When clearing, each chip is removed here as it goes, so
                                    // addNameArea is only needed after a select-all.
                                    TextView nameView = (TextView)nameMap.get(contact.getLevelId());
                                    receiverLayout.removeView(nameView);
                                    nameMap.remove(contact.getLevelId());
                                }
                            }
                        }
                    }
                    // Redraws the rows so every checkbox reflects the toggle.
                    mContactAdapter.notifyDataSetChanged(contactList);
                    if (isSelectAll)
                    {
                        addNameArea();
                    }
                    updateSelectCount();
                }
            }
        });
    }
    
    /**
     * Reads all flags and the passed selection, creates the adapter, builds the chip strip, then
     * fills contactList through one branch from each of two independent if chains.
     */
    private void initList()
    {
        Intent i = getIntent();
        isCity1 = i.getBooleanExtra("isCity1", false);
        isCountry2 = i.getBooleanExtra("isCountry2", false);
        isSession3 = i.getBooleanExtra("isSession3", false);
        
        cityValue = i.getBooleanExtra("cityPowerValue", false);
        cityGo = i.getBooleanExtra("cityGo", false);
        countryGo = i.getBooleanExtra("countryGo", false);
        isSession = i.getBooleanExtra("isSession", false);
        schoolGo = i.getBooleanExtra("schoolGo", false);
        citySchoolComeSession = i.getBooleanExtra("citySchoolComeSession",false);
        @SuppressWarnings("unchecked")
        ArrayList<Power> passedUser = (ArrayList<Power>)i.getSerializableExtra(SELECTED_USER);
        if (passedUser != null)
        {
            // The selection passed from the parent screen seeds this one, so rows that were
            // already chosen show up checked.
            selectedUser.addAll(passedUser);
        }
        
        receiverHscrollView.setSmoothScrollingEnabled(true); //对应View在滚动的时候开启平滑功能
        nameArea.setVisibility(View.VISIBLE);
        
        updateSelectCount(); //刷新节点计数值

       
        // The adapter must exist before refreshNameLayout, which installs its callback, and before
        // getSession, which notifies it.
        mContactAdapter = new ContactAdapter(contactList);
        contactListView.setAdapter(mContactAdapter);
        
        //往用户选择区域的布局添加数据
        refreshNameLayout();
        
        // Only the rows are reset; the selection is kept because it spans every level the user has
        // visited.
        contactList.clear(); // 只清空contactList，不清空selectedUser.selectedUser表示此时在选择状态的对象集合
        
        //这里主要的工作就是添加条目到contactList
        if (isCity1)
        {
            // City units are requested under the logged-in user's school id; rows arrive
            // asynchronously through loadUnitData.
            dataOption = "1";
            parentId = getLoginedUser().getSchoolId();
            contactList.clear();
            loadUnitData(dataOption, parentId, null);
            
        }
        else if(isCountry2)
        {
            dataOption = "2";
            parentId = getLoginedUser().getSchoolId();
            contactList.clear();
            loadUnitData(dataOption, parentId, null);
        }
        else if(isSession3)
        {
            contactList.clear();
            getSession();
        }
        
        // Reached by tapping the 直属学校 row on the city screen. The four section rows are built
        // locally, and parentId holds that row's levelId so the section click can forward it as
        // sessionParentId.
        if (cityGo) //市级
        {
            cityNextName = i.getStringExtra("cityNextName");
            dataOption = "4";
            parentId = i.getStringExtra("cityId");
            contactList.clear();
            getSession();
        }
        else if(countryGo) //区级
        {
            countryItemId = i.getStringExtra("countryItemId");
            countryItemName = i.getStringExtra("countryItemName");
            classDataOpition = i.getStringExtra("classDataOpition");
            contactList.clear();  //清空了,里面是没有东西的
            
            Power power = new Power();//这里主要是让区级通知的时候有一个虚总
            power.setLevelId("0");
            power.setLevelName(countryItemName + "教育局");
            power.setHasNext(true);
            power.setSelectEnable(true);
            contactList.add(power);
            getSession();
        }
        else if(isSession)
        {
            parentId = i.getStringExtra("sessionParentId");
            boolean isSchoolGo = i.getBooleanExtra("isSchoolGo", false);
            if(isSchoolGo)
            {
                dataOption = "4";
            }
            else
            {
                dataOption = "3";
            }
            
            sectionPowerId = i.getStringExtra("sectionPowerId");
            
            contactList.clear();
            loadUnitData(dataOption, parentId, sectionPowerId);
            
        }
        else if(schoolGo)//这个是我们点击直属学校，没有区的时候学段，点击后去的
        {
        	cityNextName = i.getStringExtra("cityNextName"); //直属学校、直属区划
            dataOption = "4";
            parentId = i.getStringExtra("cityId");
            contactList.clear();
            getSession();
        }
           
        
        
        // The confirm button only shows a toast with the number of selected entries; it neither
        // returns a result nor closes the screen.
        okBtn.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
              
                ToastUtils.displayTextShort(LowerUnitActivity.this,"共"+selectedUser.size()+"人");
            }
        });
        
    }
    
    /**
     * Appends rather than replaces, so the countryGo header row stays first. Each of the four
     * section rows has a fixed levelId from "1" to "4" and is selectable, with a next level.
     */
    private void getSession() // 学段
    {
        Power power = new Power();
        power.setLevelId("1");
        power.setLevelName("幼儿园");
        power.setHasNext(true);
        power.setSelectEnable(true);
        contactList.add(power);
        
        Power power1 = new Power();
        power1.setLevelId("2");
        power1.setLevelName("小学");
        power1.setHasNext(true);
        power1.setSelectEnable(true);
        contactList.add(power1);
        
        Power power2 = new Power();
        power2.setLevelId("3");
        power2.setLevelName("初中");
        power2.setHasNext(true);
        power2.setSelectEnable(true);
        contactList.add(power2);
        
        Power power3 = new Power();
        power3.setLevelId("4");
        power3.setLevelName("高中");
        power3.setHasNext(true);
        power3.setSelectEnable(true);
        contactList.add(power3);
        
        mContactAdapter.notifyDataSetChanged(contactList);
    }
    
    // 一般的异步获取数据
    private void loadUnitData(final String dataOption, String parentId, String sessionId)
    {
    	
        //定义一个异步任务，请求其接口，将结果添加到已有的List当中
        BaseHttpTask getCityTast = new BaseHttpTask(this, false);
        getCityTast.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                @SuppressWarnings("unchecked")
                List<Power> powers = (List<Power>)result.getObject();
                
                // Rows are appended, so the caller clears contactList before the request.
                contactList.addAll(powers);
                
                mContactAdapter.notifyDataSetChanged(contactList);
               
            }
        });
        
        // On failure nothing is changed: the list keeps whatever rows it already has.
        getCityTast.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
            }
        });
        getCityTast.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject)
                throws JSONException
            {
                return JsonEntityUtils.getPowerList(jsonObject);
            }
        });
        
        // The ticket, the URL built from the site's configured base and the parameter map are
        // passed to execute in that order.
        Params param1 = new Params(getLoginedUser().getTicket());
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/childUnitList.htm";
        Params param2 = new Params(httpUrl);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("dataOption", dataOption);
        paramsMap.put("parentId", parentId);
        // The city and county calls pass a null section, so the section parameter is only sent
        // from the isSession screen.
        if (!Validators.isEmpty(sessionId))
        {
            paramsMap.put("section", sessionId);
        }
        
        Params param3 = new Params(paramsMap);
        getCityTast.execute(param1, param2, param3);
        
    }
    
    // 设置按钮功能，0不可用
    protected void setBtnEnable(int chooseNum, Button btn) // chooseNum代表已选中人数
    {
        if (chooseNum == 0)
        {
            btn.setEnabled(false);
        }
        else
        {
            btn.setEnabled(true);
        }
    }
    
    // 刷新选中用户的数量，添加到确定按钮的上面
    private void updateSelectCount()
    {
        if (Validators.isEmpty(selectedUser))
        {
            okBtn.setText("确定(0)");
        }
        else
        {
            okBtn.setText("确定(" + selectedUser.size() + ")");
        }
        setBtnEnable(selectedUser.size(), okBtn);
    }
    
    // 刷新全选按钮
    private void updateRightBtn()
    {
        if (Validators.isEmpty(contactList))
        {
            rightBtn.setVisibility(View.GONE);
        }
        else
        {
            boolean isShow = false;
            for (Power contact : contactList)
            {
                if (contact.isSelectEnable()) // 全选可点
                {
                    isShow = true;
                    break;
                }
            }
            if (isShow)
            {
                rightBtn.setVisibility(View.VISIBLE);
            }
            else
            {
                rightBtn.setVisibility(View.GONE);
            }
        }
    }

    // 刷新联系人选择区显示
    private void refreshNameLayout()// 根据用户设置选择区域
    {
        receiverHscrollView.setSmoothScrollingEnabled(true);
        receiverLayout.removeAllViews(); //首先清除所有子组件
        
        addNameArea();// 添加已选中的名称

        // 适配回调函数,点击或者取消都进行上面的添加于删除
        mContactAdapter.setNameAreaLister(new Callback2()
        {
            @Override
            //这里是点击状态回调 
            public void callback(Object... params)
            {
                // The callback parameters are the row's Power, "1" to add or "0" to remove, and
                // the selection size after the change.
                final Power user = (Power)params[0];
                final String isAdd = (String)params[1];
                int initNum = (Integer)params[2];
                // The count minus initUser's size decides whether the confirm button is enabled;
                // for example, 2 selected with an empty initUser gives 2, which enables it.
                final int nowNum = initNum - initUser.size();
                handler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	//添加动作
                        if (isAdd.equals("1"))
                        {
                            // The chip is a 158 by 50 pixel single-line label with a 12 pixel left
                            // margin and an ellipsis when truncated; it is registered in nameMap
                            // so it can later be found and removed.
                            TextView textView = new TextView(LowerUnitActivity.this);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(158, 50);
                            layoutParams.setMargins(12, 0, 0, 0);
                            textView.setLayoutParams(layoutParams);
                            textView.setText(user.getLevelName());
                            textView.setGravity(Gravity.CENTER);
                            textView.setSingleLine(true);
                            textView.setEms(4);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setTextColor(Color.WHITE);
                            textView.setBackgroundResource(R.drawable.receiver_green);
                            addClickEvent(textView, user);
                            nameMap.put(user.getLevelId(), textView);
                            receiverLayout.addView(textView);
                        }
                        
                        else if (isAdd.equals("0"))//删除动作
                        {
                            // The chip is found by levelId, so removal only works if it was
                            // registered under the same id when it was added.
                            TextView view = (TextView)nameMap.get(user.getLevelId());
                            receiverLayout.removeView(view);
                            nameMap.remove(user.getLevelId());
                        }
                        
                        setBtnEnable(nowNum, okBtn);
                    }
                });
                
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    }
                }, 200);
            }
        });
    }
    
    /**
     * Appends a chip for each selected entry that is not in initUser and has no chip yet, so
     * calling it again adds no duplicates. Example: with A, B and C selected and B already
     * showing, chips for A and C are appended after B.
     */
    private void addNameArea()
    {
        int nowNum = selectedUser.size() - initUser.size();
        for (Power e : selectedUser) //遍历已经选择的节点
        {
            //如果已经选择的List里面，原本就有，那么无需重复添加到选择域
            if(initUser.contains(e.getLevelId())){
            	continue;
            }
            if (nameMap.get(e.getLevelId()) != null)  //已经显示在选择域的不再添加
                continue;
            
            TextView textView = new TextView(LowerUnitActivity.this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(158, 50);
            layoutParams.setMargins(12, 0, 0, 0);
            textView.setLayoutParams(layoutParams);
            textView.setText(e.getLevelName());
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setEms(4);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Color.WHITE);
            textView.setBackgroundResource(R.drawable.receiver_green);
            addClickEvent(textView, e);
            nameMap.put(e.getLevelId(), textView);
            receiverLayout.addView(textView);
        }
        setBtnEnable(nowNum, okBtn);
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
            }
        }, 5);
    }
    
    /**
     * Tapping a chip deselects its entry: the entry leaves selectedUser, the chip leaves the strip
     * and the map, the button state is recomputed, and the list is redrawn so the row's checkbox
     * clears.
     */
    private void addClickEvent(final TextView textView, final Power e)
    {
        textView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View view)
            {
                selectedUser.remove(e);
                receiverLayout.removeView(view);
                nameMap.remove(e.getLevelId());
                int num = selectedUser.size() - initUser.size();
                setBtnEnable(num, okBtn);
                mContactAdapter.notifyDataSetChanged();
            }
        });
    }
    
    // 用户列表适配器
    public class ContactAdapter extends BaseAdapter
    {
        /**
         * The same list object as the activity's contactList; every caller of
         * notifyDataSetChanged(list) passes that list.
         */
        private ArrayList<Power> contactList;
        
        //回调的listener，通知选择状态
        private Callback2 nameAreaLister;
        
        //构造函数 
        public ContactAdapter(ArrayList<Power> contactList)
        {
            this.contactList = contactList;
        }
        
        /**
         * 更新数据源notifyDataSetChanged
         * 
         * @param contactList
         */
        public void notifyDataSetChanged(ArrayList<Power> contactList)
        {
            this.contactList = contactList;
            super.notifyDataSetChanged();
        }
        
        @Override
        public int getCount()
        {
            // A null or empty list counts as zero rows.
            return Validators.isEmpty(contactList) ? 0 : contactList.size();
        }
        
        @Override
        public Object getItem(int i)
        {
            return null;
        }
        
        @Override
        public long getItemId(int i)
        {
            return 0;
        }
        
        /**
         * Each row is inflated fresh and its listeners are rebuilt on every call, so the checkbox
         * state always comes from selectedUser at bind time.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) //注意此处动态生成视图，每次都inflate
        {
            // 获取布局控件
            View itemView = LayoutInflater.from(LowerUnitActivity.this).inflate(R.layout.listview_item_common, null);
            final RelativeLayout contactItem = (RelativeLayout) itemView.findViewById(R.id.contactItem);
            final CheckBox selectBox = (CheckBox)itemView.findViewById(R.id.checkBtn);
            TextView name = (TextView)itemView.findViewById(R.id.choose_name);
            ImageView rightArrow = (ImageView)itemView.findViewById(R.id.rightArrow);//右边的箭头，表示有下级
            
            final Power officeContact = contactList.get(position);
            name.setText(officeContact.getLevelName()); //名称显示
            
            if (officeContact != null)
            {
                itemView.setVisibility(View.VISIBLE);
                // Only selectable rows get a checkbox; the others hide it and cannot join the
                // selection from the list.
                boolean selectEnable = officeContact.isSelectEnable();// 复选框状态从bean获取
                //选择框的点击事件
                View.OnClickListener selectListener = new View.OnClickListener()
                {
                    // If the box reads checked when the listener runs, the code unchecks it and
                    // removes the entry, sending "0"; otherwise it checks it and adds the entry,
                    // sending "1". It then refreshes the label and notifies the chip strip.
                    @Override
                    public void onClick(View v)
                    {
                        String isAdd;
                        if (selectBox.isChecked()) //已经选择的节点
                        {
                            isAdd = "0";
                            selectBox.setChecked(false); //取消选择，并且在selectedUser中去除
                            selectedUser.remove(officeContact);
                        }
                        else
                        {
                            isAdd = "1";
                            selectBox.setChecked(true);
                            selectedUser.add(officeContact);
                        }
                        updateSelectCount(); //刷新节点计数值
                        if (nameAreaLister != null){
                            nameAreaLister.callback(officeContact, isAdd, selectedUser.size());//selectedUser.size()即为initNum
                        }
                    }
                };
                if (selectEnable)
                {
                    selectBox.setVisibility(View.VISIBLE);
                    if (selectedUser.contains(officeContact)) //联系人是已经被选择过的
                    {
                        selectBox.setChecked(true); 
                    }
                    else
                    {
                        selectBox.setChecked(false);
                    }
                    selectBox.setOnClickListener(selectListener); //点击后触发
                }
                else
                {
                    selectBox.setVisibility(View.GONE);
                }
                
                //判断是否含有下一层级,设置相关显示
                if(officeContact.isHasNext())
                {
                    rightArrow.setVisibility(View.VISIBLE);
                }
                else
                {
                    rightArrow.setVisibility(View.GONE);
                }
                
                //判断条目被点击动作
                if(isCity1) //来源于市级节点
                {
                    // On the city screen, the 直属学校 row opens a cityGo screen of sections, and any
                    // other row opens a countryGo screen for that county, with the row's id and
                    // name.
                    if(officeContact.getLevelName().equals("直属学校"))
                    {
                        contactItem.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                                intent.putExtra("cityNextName", officeContact.getLevelName()); // 直属学校,直属区划
                                intent.putExtra("cityId", officeContact.getLevelId());
                                intent.putExtra("cityGo", true);
                                intent.putExtra(SELECTED_USER, selectedUser);
                                startActivityForResult(intent, REQUEST_NEXT);
                                
                            }
                        });   
                    }
                    else
                    {
                        contactItem.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                LogUtils.debug("devtester", "点击了市级下区县哦");
                                
                                Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                                intent.putExtra("countryItemId", officeContact.getLevelId());  //区域的id，提供给后面的使用
                                intent.putExtra("countryItemName", officeContact.getLevelName());
                                intent.putExtra("countryGo", true);
                                intent.putExtra(SELECTED_USER, selectedUser);
                                startActivityForResult(intent, REQUEST_NEXT);
                            }
                        });
                    }
                    
                }
                else if(isCountry2)
                {
                    // On the county screen, the 直属学校 row opens a schoolGo screen of sections, and
                    // other rows open a countryGo screen that also carries the user's data option.
                    if(officeContact.getLevelName().equals("直属学校"))
                    {
                        contactItem.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                                intent.putExtra("cityNextName", officeContact.getLevelName());
                                intent.putExtra("cityId", officeContact.getLevelId());
                                intent.putExtra("schoolGo", true);
                                intent.putExtra(SELECTED_USER, selectedUser);
                                startActivityForResult(intent, REQUEST_NEXT);
                            }
                        }); 
                    }
                    else
                    {
                        contactItem.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                LogUtils.debug("devtester", "点击了区县哦");
                                Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                                intent.putExtra("countryItemId", officeContact.getLevelId());  //区域的id，提供给后面的使用
                                intent.putExtra("countryItemName", officeContact.getLevelName()); 
                                intent.putExtra("classDataOpition", getLoginedUser().getDataOption());
                                intent.putExtra("countryGo", true);
                                intent.putExtra(SELECTED_USER, selectedUser);
                                startActivityForResult(intent, REQUEST_NEXT);
                            }
                        });
                    }
                }
                else if(isSession3)//学段这个时候是直属学校下
                {
                    contactItem.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                            // The row position is used as the section index: 幼儿园 at position 0
                            // gives "0" and 高中 at position 3 gives "3". The parent is the
                            // logged-in user's school.
                            intent.putExtra("sectionPowerId",""+position);
                            intent.putExtra("sessionParentId",getLoginedUser().getSchoolId());
                            intent.putExtra("isSession", true);
                            intent.putExtra(SELECTED_USER, selectedUser);
                            startActivityForResult(intent, REQUEST_NEXT);
                        }
                    });
                }
                
                // This second chain runs after the first, so for a screen that has flags from both
                // groups, the handler set here replaces the one set above.
                if(cityGo)//这个时候市级下的直属学校--接下来点击是学段，
                {
                    contactItem.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            LogUtils.debug("devtester", "点击了直属学校--学段哦");
                            Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                            intent.putExtra("sectionPowerId", ""+position);
                            intent.putExtra("sessionParentId", parentId);
                            intent.putExtra("isSession", true);
                            intent.putExtra(SELECTED_USER, selectedUser);
                            startActivityForResult(intent, REQUEST_NEXT);
                        }
                    });
                }
                else if(countryGo) //区级下的学段
                {
                    contactItem.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The header row with levelId "0" only disables itself when tapped.
                            // Section rows subtract one from the position to skip it, so 小学 at
                            // position 2 sends "1", the same index it gets on screens without a
                            // header.
                            if(!officeContact.getLevelId().equals("0")) //下面的都可以点击
                            {
                                contactItem.setEnabled(true);
                                Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                                intent.putExtra("sectionPowerId", ""+(position-1));
                                intent.putExtra("sessionParentId", countryItemId);
                                intent.putExtra("isSession", true);
                                intent.putExtra(SELECTED_USER, selectedUser);
                                startActivityForResult(intent, REQUEST_NEXT);
                                
                            }
                            else
                            {
                                contactItem.setEnabled(false);
                            }
                        }
                    });
                }
                else if(isSession)//学段下的单位不再进入下一级
                {
                    // Rows at the section level have no further level, so they are disabled.
                    contactItem.setEnabled(false);
                }
                else if(schoolGo)
                {
                    contactItem.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            LogUtils.debug("devtester", "点击了直属学校--学段哦!!!");
                            Intent intent = new Intent(LowerUnitActivity.this,LowerUnitActivity.class);
                            intent.putExtra("sectionPowerId", ""+position);
                            intent.putExtra("sessionParentId", parentId);
                            intent.putExtra("isSession", true);
                            // isSchoolGo makes the next screen request its units with dataOption
                            // "4" instead of "3".
                            intent.putExtra("isSchoolGo", true);
                            intent.putExtra(SELECTED_USER, selectedUser);
                            startActivityForResult(intent, REQUEST_NEXT);
                        }
                    }); 
                }
            }
            else
            {
                itemView.setVisibility(View.GONE);
            }
            return itemView;
        }
        
        /**
         * Stores the single listener that getView's checkbox clicks report to; a later call
         * replaces the earlier one.
         */
        public void setNameAreaLister(Callback2 nameAreaLister)
        {
            this.nameAreaLister = nameAreaLister;
        }
    }
}
