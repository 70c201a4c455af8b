/*
 * Shows the logged-in user's graduated classes grouped by graduation year in an expandable list
 * with a pinned header, and opens the class circle screen when a class row is tapped. loadData
 * reads the local DAO first and calls the server only when the user has no stored rows; the
 * refresh button always calls the server. After a server call, the success callback re-reads the
 * DAO rather than using the response, so the list is always built from stored rows.
 * loadLocalGraduatedClass rebuilds the shared yearList and childList fields, which the inner
 * adapter and the pinned header read by position.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassCircleActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.GraduatedClazzDao;
import com.selmelia.jalvilio.android.entity.ClassGraduatedYearType;
import com.selmelia.jalvilio.android.entity.GraduatedClazz;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.view.pinnedheaderlistview.PinnedHeaderExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 班级纪念册
 * 
 */
public class ClassGraduatedBookActivity extends BaseActivity implements 
				ExpandableListView.OnChildClickListener,ExpandableListView.OnGroupClickListener,PinnedHeaderExpandableListView.OnHeaderUpdateListener{
	
	@InjectView(R.id.rightBtn2)
	private Button freshIv;
	@InjectView(R.id.returnBtn)
	private RelativeLayout returnBtn;			//返回按钮
	@InjectView(R.id.title)
	private TextView title;						//标题
	@InjectView(R.id.no_msg_result)
	private RelativeLayout noMsgResult;
	/**可拓展的ListView*/
	@InjectView(R.id.expandablelist)
	private PinnedHeaderExpandableListView expandableListView;
	
	List<ClassGraduatedYearType> classGraduatedYearTypeList = new ArrayList<ClassGraduatedYearType>();
	List<ClassGraduatedYearType> sortedClassGraduatedYearTypeList = new ArrayList<ClassGraduatedYearType>();
    /**
     * Replaced by each DAO read; it is the only input to the grouping in loadLocalGraduatedClass.
     */
    List<GraduatedClazz> allGraduatedClazzList = new ArrayList<GraduatedClazz>();
    private GraduatedClazzDao graduatedClazzDaoAdapter = DBManager.getGraduatedClazzDaoAdapter();
    /**
     * Parallel to childList: index i here is the year whose classes sit at childList index i, and
     * both serve as the adapter's group positions.
     */
    private List<Integer> yearList =new ArrayList<Integer>();//用来存放所有年届的list
    private ArrayList<List<GraduatedClazz>> childList = new ArrayList<List<GraduatedClazz>>();
    private MyexpandableListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_graduated);
		expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);		
		// init must run before loadData, because loadLocalGraduatedClass installs the adapter
		// created at the end of init.
		init();
		loadData();
	}
	/**
	 * 初始化控件
	 */
	private void init() {
		title.setText("班级纪念册");
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		freshIv.setText("刷新");
		freshIv.setVisibility(View.VISIBLE);
		freshIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh skips the local check in loadData and always asks the server.
                loadServerGraduatedClass();
            }
        });
		
		adapter = new MyexpandableListAdapter(this);
	}
	/** 首先从本地数据库当中取值，如果为空，再从网络获取 */
    private void loadData() {
        // Rows are fetched per user id, so each logged-in user sees only their own classes.
        allGraduatedClazzList = graduatedClazzDaoAdapter.getAllGraduatedClassList(getLoginedUser().getUserId());
        if (allGraduatedClazzList == null || allGraduatedClazzList.isEmpty()) {
            loadServerGraduatedClass();
        } else {
            loadLocalGraduatedClass();
        }
    }
    /** 加载服务器请求返回数据 */
    private void loadServerGraduatedClass() {
        BaseHttpTask getGraduatedClassTask = new BaseHttpTask(this, true);
        getGraduatedClassTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {
            @Override
            public void successCallback(Results results) {
            	// Runs after the data callback has handed the JSON and DAO to JsonEntityUtils; the
            	// list is then re-read from the DAO, not taken from results.
            	allGraduatedClazzList = graduatedClazzDaoAdapter.getAllGraduatedClassList(getLoginedUser().getUserId());
                if(allGraduatedClazzList == null||allGraduatedClazzList.isEmpty()) {
                	noMsgResult.setVisibility(View.VISIBLE);
                } else {
                	loadLocalGraduatedClass();       
                }
            }
        });
        getGraduatedClassTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results results) {
                ToastUtils.displayTextLong(ClassGraduatedBookActivity.this, "发送失败：" + results.getMessage());
            }
        });
        getGraduatedClassTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {
            @Override
            public Object dataCallback(JSONObject obj) throws JSONException {
                // The DAO and user id are passed along so the parser has them while handling the
                // response.
                return JsonEntityUtils.getClassGraduatedList(obj, graduatedClazzDaoAdapter, getLoginedUser().getUserId());
            }
        });
        // The task receives three Params in this order: the ticket, the full URL, and the form
        // fields built below.
        Params httpParam = new Params(getLoginedUser().getTicket());
        String finalUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/myGraduatedClass.htm";
        Params httpPostParam = new Params(finalUrl);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userId", getLoginedUser().getUserId());
        params.put("osVersion",Build.VERSION.RELEASE);
        params.put("netType", NetWorkUtils.getNetType(this));
        Params extraParam = new Params(params);
        getGraduatedClassTask.execute(httpParam, httpPostParam, extraParam);
        LogUtils.info("info.out","已经执行了");
    }
    
    /** 加载本地数据表当中取值 */
    public void loadLocalGraduatedClass() {
    	
    	// Both lists are cleared before rebuilding so a second load, such as a refresh, does not
    	// append duplicate groups.
    	yearList.clear();
        childList.clear();
        // The map is a LinkedHashMap, so years keep the order they first appear in the DAO list
        // and are not sorted; for example, rows of 2015, 2014, 2015 give groups 2015 then 2014.
        Map<Integer, List<GraduatedClazz>> graduatedMap = sortByYearMap(allGraduatedClazzList);
		if(graduatedMap.keySet() != null && graduatedMap.keySet().size() > 0 ){	
			for(Integer year : graduatedMap.keySet()){
				yearList.add(year);
			}
		}
		    List<ClassGraduatedYearType> classGraduatedYearTypeList = new ArrayList<ClassGraduatedYearType>();
		    // The returned list is used only to test for emptiness; the adapter reads yearList and
		    // childList instead.
		    classGraduatedYearTypeList = mapToList(yearList,graduatedMap);
            if(classGraduatedYearTypeList == null || classGraduatedYearTypeList.isEmpty()) {
            } else {
            	for(int i=0; i < yearList.size(); i++)
                {
                	// Filled in yearList order so that childList index i holds the classes for
                	// yearList index i.
                	childList.add(graduatedMap.get(yearList.get(i)));
                }
            	
            	expandableListView.setAdapter(adapter);           //为expandableListView添加内容
        		// Right after setAdapter no group is expanded yet, so the row count equals the
        		// group count and the loop expands every year.
        		int count = expandableListView.getCount();
        		
        		for (int i = 0; i < count; i++) {
        			expandableListView.expandGroup(i);
        		}      
        		
        		expandableListView.setOnHeaderUpdateListener(this);
        		expandableListView.setOnChildClickListener(this);
        		expandableListView.setOnGroupClickListener(this);
            }
        }
    
	 // 组被点击的时候返回true，不折叠child
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		// Returning true consumes the group click, so groups stay expanded and cannot be collapsed
		// by tapping.
		return true;
	}
	 // child被点击的时候回调
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Returning false leaves the click unhandled here; navigation is done by the row listener
		// set in getChildView.
		return false;
	}
	
	/** 按年届分组的列表适配器 */
	class MyexpandableListAdapter extends BaseExpandableListAdapter
	{
		private LayoutInflater inflater;
		
		public MyexpandableListAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getGroupCount() {
			// Counts and items come straight from the activity's shared lists, so they reflect the
			// latest loadLocalGraduatedClass.
			return yearList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childList.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return yearList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childList.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions; child ids repeat across groups, for example the first class of
			// every year has id 0.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A view holder is kept in the row's tag so recycled rows reuse the found TextView
			// instead of searching again.
			GroupHolder groupHolder = null;
			
			if (convertView == null) {
				groupHolder = new GroupHolder();
				
				convertView = inflater.inflate(R.layout.group, null);
				
				groupHolder.textView = (TextView) convertView.findViewById(R.id.group);
				
				convertView.setTag(groupHolder);
			} else {
				groupHolder = (GroupHolder) convertView.getTag();
			}
			
			// For example, group value 2014 renders as "2014届毕业班"; the pinned header uses the same
			// text.
			groupHolder.textView.setText(getGroup(groupPosition) + "届毕业班");
			
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			ChildHolder childHolder = null;
			if (convertView == null) {
				childHolder = new ChildHolder();
				
				convertView = inflater.inflate(R.layout.child, null);
				childHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
				childHolder.textView = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(childHolder);
			}else {
				childHolder = (ChildHolder) convertView.getTag();
			}
			
			// Captured as final so the click listener below opens the class bound at this moment.
			final GraduatedClazz gClazz= (GraduatedClazz)(getChild(groupPosition, childPosition));
			childHolder.textView.setText(((GraduatedClazz)(getChild(groupPosition, childPosition))).getName());
			
			// The listener is set on every bind, so a recycled row opens the class it now shows,
			// not the one it showed before.
			childHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
	    			intent.setClass(ClassGraduatedBookActivity.this, ClassCircleActivity.class);
	    			intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
	    			// ClassCircleActivity receives the class id as a string, its name, and
	    			// isGraduation set to true.
	    			intent.putExtra("groupId", gClazz.getId().toString());
	    			intent.putExtra("groupName", gClazz.getName());
	    			intent.putExtra("isGraduation", true);
	    			startActivity(intent);
		 		}
				});
			
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	/**将组装好的ClassGraduatedYearType放到List当中去*/
    public List<ClassGraduatedYearType> mapToList(List<Integer> yearList,Map<Integer, List<GraduatedClazz>> graduatedMap){  
    	// Builds one ClassGraduatedYearType per year, in yearList order, pairing each year with
    	// its class list from the map.
    	List<ClassGraduatedYearType> classGraduatedYearTypeList = new ArrayList<ClassGraduatedYearType>();
    	
    	for(int i=0; i < yearList.size(); i++)
    	{
    		ClassGraduatedYearType classGraduatedYearType = new ClassGraduatedYearType();
    		classGraduatedYearType.setGraduateYear(yearList.get(i));
    		classGraduatedYearType.setGraduatedClazzList(graduatedMap.get(yearList.get(i)));
    		classGraduatedYearTypeList.add(classGraduatedYearType);
    	}
       return classGraduatedYearTypeList;  
    }
	class GroupHolder {
		TextView textView;
	}
	
	class ChildHolder {
		LinearLayout itemLayout;
		TextView textView;
	}
	
	@Override
	public View getPinnedHeader() {
		// Inflated from the same group layout as the list rows, so updatePinnedHeader can find
		// R.id.group in it.
		View headView = getLayoutInflater().inflate(R.layout.group, null);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		return headView;
	}
	@Override
	public void updatePinnedHeader(View headView,int firstVisibleGroupPos) {
		// getGroup returns the Integer from yearList; it is turned into a string and parsed back
		// for the header text.
		int firstVisibleGroup = Integer.valueOf(adapter.getGroup(firstVisibleGroupPos).toString());
		TextView textView = (TextView) headView.findViewById(R.id.group);
		textView.setText(firstVisibleGroup+"届毕业班");
		// Clearing the listener leaves the pinned header with no click action of its own.
		headView.setOnClickListener(null);
	}
	
    /** 将全部年届的纪念册分组 */  
    private Map<Integer, List<GraduatedClazz>> sortByYearMap(List<GraduatedClazz> graduatedClazzList) {  
        Map<Integer,List<GraduatedClazz>> dateMap; 
        // Empty or null input yields an empty map, so the caller adds no years and the list is not
        // set up.
        if(Validators.isEmpty(graduatedClazzList)){  
        	dateMap = Collections.emptyMap();  
        }else{
            dateMap = new LinkedHashMap<Integer,List<GraduatedClazz>>();  
            for (GraduatedClazz graduatedClazz : graduatedClazzList) {  
                // The year becomes an Integer key, so classes with the same graduation year
                // collect into one list.
                Integer key = Integer.valueOf(graduatedClazz.getGraduateYear());  
                List<GraduatedClazz> date = dateMap.get(key);  
                if (date == null) {  
                    date = new ArrayList<GraduatedClazz>();  
                    dateMap.put(key, date);  
                }  
                date.add(graduatedClazz);  
            } 
        }
        return dateMap;  
    }  
}
