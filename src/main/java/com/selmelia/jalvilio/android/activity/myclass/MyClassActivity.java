/*
 * Shows the logged-in user's class list. On create it registers two broadcast receivers and sets
 * up the header and button clicks. It then displays any class list cached in the local database
 * and asks the server for an update, sending the locally stored list version when one exists. The
 * HTTP task's data callback passes the response to JsonEntityUtils together with both DAOs; the
 * success callback re-reads the database, rebuilds the adapter and broadcasts
 * "action.clazz.change". setViewShow chooses between the list and two empty-state layouts based on
 * the user's map type and user type. Both receivers stay registered until onDestroy.
 */
package com.selmelia.jalvilio.android.activity.myclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.asynctask.BaseHttpTask;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyClazzListDao;
import com.selmelia.jalvilio.android.db.MyClazzListVersionDao;
import com.selmelia.jalvilio.android.entity.MyClazzList;
import com.selmelia.jalvilio.android.entity.MyClazzListVersion;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MyClassActivity extends BaseActivity
{
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.noResultText)
    private RelativeLayout noResultText;
    @InjectView(R.id.noResult)
    private RelativeLayout noResult;
    @InjectView(R.id.classListView)
    private ListView classListView;
    @InjectView(R.id.createClassBtnArea)
    private LinearLayout createClassBtnArea;
    @InjectView(R.id.intoClassBtn)
    private TextView intoClassBtn;
    @InjectView(R.id.createClassBtn)
    private TextView createClassBtn;
    @InjectView(R.id.addIv)
    private ImageView addIv;
    @InjectView(R.id.addClassBtnArea)
    private LinearLayout addClassBtnArea;
    /**
     * Replaced with a new instance each time setViewShow gets a non-empty list; it holds a
     * reference to that list rather than a copy made here.
     */
    private ClassAdapter calssAdapter;
    private BroadcastReceiver refershReceiver;
    private BroadcastReceiver iconChangeReceiver;
    /**
     * Written only by the success callback and the icon receiver; initData uses a local variable
     * of the same name, so this field stays empty until one of those runs.
     */
    private ArrayList<MyClazzList> clazzList = new ArrayList<MyClazzList>();
    /**
     * Static, so both DAOs are fetched once when the class is initialised and shared by every
     * instance of the activity.
     */
    private static MyClazzListDao myClazzListDao = DBManager.getMyClazzListDao();
    private static MyClazzListVersionDao myClazzListVersionDao = DBManager.getMyClazzListVersionDao();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_class);
        // Registered before any loading starts; each registration here has a matching unregister
        // in onDestroy.
        initReceiver();
        // initData can call setViewShow synchronously when a cache exists, so the views must
        // already be configured by this point.
        initView();
        initData();
    }
    
    @SuppressWarnings("deprecation")
    private void initView()
    {
        returnBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("我的班级");
        returnBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                MyClassActivity.this.finish();
            }
        });
        
        // A map type of exactly 100 shows the add-class area and any other value hides it;
        // setViewShow uses the same test to pick its empty-state layout.
        if (getLoginedUser().getMapType() != 100)
        {
            addClassBtnArea.setVisibility(View.GONE);
        }
        else
        {
            addClassBtnArea.setVisibility(View.VISIBLE);
        }
        
        addClassBtnArea.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                intent.setClass(MyClassActivity.this, MyClassToAddActivity.class);
                MyClassActivity.this.startActivity(intent);
            }
        });
        
        intoClassBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // 进入搜索添加班级页面
                Intent intent = new Intent(MyClassActivity.this, MyClassSearchAddActivity.class);
                startActivity(intent);
            }
        });
        
        createClassBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                // 进入创建班级页面
                Intent intent = new Intent(MyClassActivity.this, MyClassCreateActivity.class);
                startActivity(intent);
            }
        });
    }
    
    private void initData()
    {
        // Declares a local list that shadows the field, so the cached list shown here is not
        // stored on the activity.
        ArrayList<MyClazzList> clazzList = (ArrayList<MyClazzList>) myClazzListDao.getAllClassList(getLoginedUser().getUserId());
        if (clazzList == null || clazzList.isEmpty())
        {
            // Nothing is cached, so the request is sent with an empty version string.
            getClassList("");
        }
        else
        {
            // 显示本地缓存
            setViewShow(clazzList);
            
            // Classes are cached but no version record exists, so the full list is requested again
            // with an empty version.
            List<MyClazzListVersion> listVersions = myClazzListVersionDao.getClassVersionList(getLoginedUser().getUserId());
            if (listVersions == null || listVersions.isEmpty())
            {
                getClassList("");
            }
            else
            {
                // Only the first version record is read, even if the DAO returns several.
                MyClazzListVersion listVersion = listVersions.get(0);
                String localVersion = listVersion.getVersion();
                // 后台更新服务器数据
                getClassList(localVersion);
            }
        }
    }
    
    private void getClassList(final String localVersion)
    {
        BaseHttpTask getclassListTask = new BaseHttpTask(this, false);
        getclassListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback()
        {
            @Override
            public void successCallback(Results result)
            {
                // Reads the list back from the database instead of from result. It depends on the
                // data callback's JsonEntityUtils step, which receives both DAOs together with the
                // user id and local version.
                clazzList = (ArrayList<MyClazzList>) myClazzListDao.getAllClassList(getLoginedUser().getUserId());
                setViewShow(clazzList);
                // Lets other screens know the class list may have changed; it is sent only on
                // success.
                sendBroadcast(new Intent("action.clazz.change"));
            }
        });
        
        getclassListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback()
        {
            @Override
            public void failCallback(Results result)
            {
                ToastUtils.displayTextLong(MyClassActivity.this, "发送失败：" + result.getMessage());
            }
        });
        
        getclassListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback()
        {
            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException
            {
                // Runs before the success or fail callback is chosen; the JSONException it can
                // throw is declared on the callback itself.
                return JsonEntityUtils.getMyClassList(jsonObject, getLoginedUser().getUserId(), localVersion, myClazzListDao, myClazzListVersionDao);
            }
        });
        
        // The three Params go to execute in a fixed order: ticket first, then the request URL,
        // then the form fields.
        Params param1 = new Params(getLoginedUser().getTicket());
        
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getUserGroupList.htm";
        Params param2 = new Params(httpUrl);
        
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        // Empty when there is no cached version, for example on a first load or a refresh
        // broadcast.
        paramsMap.put("version", localVersion);
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));
        Params param3 = new Params(paramsMap);
        
        getclassListTask.execute(param1, param2, param3);
        
        // Logged as soon as execute returns, before any callback has run.
        LogUtils.info("info.out", "已经执行了");
    }
    
    @SuppressWarnings("deprecation")
    private void setViewShow(ArrayList<MyClazzList> clazzList)
    {
        if (!Validators.isEmpty(clazzList))
        {
            noResult.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
            classListView.setVisibility(View.VISIBLE);
            // A fresh adapter is built instead of notifying the old one, because the adapter keeps
            // its own list reference.
            calssAdapter = new ClassAdapter(clazzList);
            classListView.setAdapter(calssAdapter);
        }
        else
        {
            // Empty list: if the map type is not 100, only noResultText is shown. If it is 100,
            // the noResult panel is shown instead, and the create-class buttons are toggled by
            // user type.
            if (getLoginedUser().getMapType() != 100)
            {
                noResult.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
                classListView.setVisibility(View.GONE);
            }
            else
            {
                noResult.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                classListView.setVisibility(View.GONE);
                
                // Users who are neither STUDENT nor TEACHER leave createClassBtnArea at its
                // existing visibility.
                if (getLoginedUser().getUserType() == UserType.STUDENT)
                {
                    // 学生
                    createClassBtnArea.setVisibility(View.GONE);
                }
                else if (getLoginedUser().getUserType() == UserType.TEACHER)
                {
                    // 老师显示创建班级
                    createClassBtnArea.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    private void initReceiver()
    {
        refershReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // A refresh always re-fetches the whole list from the server, ignoring the stored
                // version.
                getClassList("");
            }
        };
        
        iconChangeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // An icon change only re-reads the database and redraws; no network request is
                // made.
                clazzList = (ArrayList<MyClazzList>) myClazzListDao.getAllClassList(getLoginedUser().getUserId());
                setViewShow(clazzList);
            }
        };
        
        ReceiverUtils.registerReceiver(this, refershReceiver, "action.refersh.my.classlist");
        ReceiverUtils.registerReceiver(this, iconChangeReceiver, "action.refersh.icon.my.classlist");
        
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Both receivers were registered in initReceiver during onCreate, so they are always
        // non-null here.
        ReceiverUtils.unregisterReceiver(this, refershReceiver);
        ReceiverUtils.unregisterReceiver(this, iconChangeReceiver);
    }
    
    /**
     * Binds each MyClazzList to a row with an icon, a name and a divider, and opens the class
     * details when the row is tapped.
     */
    private class ClassAdapter extends BaseAdapter
    {
        private ArrayList<MyClazzList> clazzList = new ArrayList<MyClazzList>();
        
        public ClassAdapter(ArrayList<MyClazzList> clazzList)
        {
            this.clazzList = clazzList;
        }
        
        @Override
        public int getCount()
        {
            return clazzList.size();
        }
        
        @Override
        public Object getItem(int position)
        {
            // getItem returns null and getItemId returns 0 for every position; getView reads the
            // list directly and does not use them.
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
            ViewHolder holder;
            // A recycled row already has its ViewHolder stored as its tag, so findViewById only
            // runs for newly inflated rows.
            if (convertView != null)
            {
                holder = (ViewHolder)convertView.getTag();
            }
            else
            {
                convertView = LayoutInflater.from(MyClassActivity.this).inflate(R.layout.listview_item_my_class, null);
                holder = new ViewHolder();
                holder.leftIcon = (ImageView)convertView.findViewById(R.id.leftIcon);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.itemLayout);
                holder.noFullLine = convertView.findViewById(R.id.noFullLine);
                holder.fullLine = convertView.findViewById(R.id.fullLine);
                convertView.setTag(holder);
            }
            // Only the last row shows the full-width divider. For example, with 3 classes,
            // position 2 gives 2 + 1 == 3, so it shows fullLine; positions 0 and 1 show
            // noFullLine.
            if(position + 1 == clazzList.size()){
                holder.noFullLine.setVisibility(View.GONE);
                holder.fullLine.setVisibility(View.VISIBLE);
            } else {
                // 复用的视图需恢复默认分割线
                holder.noFullLine.setVisibility(View.VISIBLE);
                holder.fullLine.setVisibility(View.GONE);
            }
            final MyClazzList clazz = clazzList.get(position);
            holder.name.setText(clazz.getClassName());
            ImageView leftIcon = holder.leftIcon;
            // With no class head URL, the row falls back to the skin library's default class logo;
            // otherwise the image is loaded from the URL at the small class-avatar size.
            if (clazz != null && !TextUtils.isEmpty(clazz.getClassHead()))
            {
                BitmapUtils.loadImg4Url(MyClassActivity.this, leftIcon, clazz.getClassHead(), ImageEnums.AVATAR_SMALL_CLASS);
            }
            else
            {
                leftIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.class_list_logo));
            }
            
            // The listener is set again on every bind so that a recycled row opens the class
            // currently bound to it, captured in the final clazz variable.
            holder.itemLayout.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent();
                    intent.setClass(MyClassActivity.this, MyClassInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // MyClassInfoActivity receives the class id and name under the keys "class_id"
                    // and "class_name".
                    bundle.putString("class_id", clazz.getClassId());
                    bundle.putString("class_name", clazz.getClassName());
                    intent.putExtras(bundle);
                    MyClassActivity.this.startActivity(intent);
                }
            });
            
            return convertView;
        }
    }
    
    /**
     * Holds the row's child views so they are looked up once per inflated row and then reused from
     * the view's tag.
     */
    private class ViewHolder
    {
        ImageView leftIcon;
        TextView name;
        RelativeLayout itemLayout;
        View noFullLine;
        View fullLine;
    }
}
