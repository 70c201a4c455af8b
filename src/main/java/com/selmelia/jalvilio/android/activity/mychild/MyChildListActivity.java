/*
 * Shows the logged-in user's children as a list, filled from a local table after a server request.
 * onCreate registers two broadcast receivers and wires the title bar and the add, bind and create
 * buttons, then initView calls getChildList. That task's data callback passes the response JSON,
 * user id and myChildListDao to JsonEntityUtils.getMyChildList. Its success callback then reads
 * the rows back from the dao and hands them to setViewShow, which picks the list or one of two
 * empty-state views. The refresh broadcast repeats the whole request, while the head-icon
 * broadcast only rereads the local table, and both receivers are unregistered in onDestroy.
 */
package com.selmelia.jalvilio.android.activity.mychild;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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
import com.selmelia.jalvilio.android.db.MyChildListDao;
import com.selmelia.jalvilio.android.entity.MyChildList;
import com.selmelia.jalvilio.android.entity.Params;
import com.selmelia.jalvilio.android.entity.Results;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskDataCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskFailCallback;
import com.selmelia.jalvilio.android.interfaces.AsyncTaskSuccessCallback;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.JsonEntityUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.NetWorkUtils;
import com.selmelia.jalvilio.android.util.ReceiverUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的孩子列表界面
 */
public class MyChildListActivity extends BaseActivity {

    /**
     * Static, so it is fetched once when the class loads and is shared by every instance of this
     * screen.
     */
    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();

    /**
     * Replaced rather than refilled on each refresh, so an adapter built earlier keeps the list it
     * was given until setViewShow builds a new one.
     */
    private ArrayList<MyChildList> childList = new ArrayList<MyChildList>();

    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.addChildBtnArea)
    private LinearLayout addChildBtnArea;
    @InjectView(R.id.intoClassBtn)
    private TextView bindChildBtn;
    @InjectView(R.id.createClassBtn)
    private TextView createChildBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.classListView)
    private ListView classListView;

    @InjectView(R.id.noResult)
    private RelativeLayout noResult;

    @InjectView(R.id.noResultText)
    private RelativeLayout noResultText;

    /**
     * Recreated on every setViewShow call instead of being notified of changes.
     */
    private ChildAdapter calssAdapter;
    // 收到通知后重新请求孩子列表
    private BroadcastReceiver refershReceiver;
    // 孩子头像修改后收到通知刷新
    private BroadcastReceiver headIconChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_child_list);
        initReceiver();
        initView();
    }

    private void initView() {
        returnBtn.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("我的孩子");
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The add area is shown only when the user's map type equals 100; setViewShow uses the
        // same test to choose which empty view to show.
        if (this.getLoginedUser().getMapType() != 100) {
            addChildBtnArea.setVisibility(View.GONE);
        } else {
            addChildBtnArea.setVisibility(View.VISIBLE);
        }
        addChildBtnArea.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyChildListActivity.this, MyChildToAddActivity.class);
                startActivity(intent);
            }
        });
        bindChildBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入绑定页
                Intent intent = new Intent(MyChildListActivity.this, MyChildToBindActivity.class);
                startActivity(intent);
            }
        });
        createChildBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 进入创建页
                Intent intent = new Intent(MyChildListActivity.this, MyChildToCreateChildActivity.class);
                startActivity(intent);
            }
        });
        // 去请求
        getChildList();
    }

    /**
     * Both receivers are keyed by action strings; the refresh action is the one
     * MyChildModifyChildNameActivity broadcasts after a successful rename.
     */
    private void initReceiver() {
        refershReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A refresh notice triggers a full network request, not just a database read.
                getChildList();
            }
        };

        ReceiverUtils.registerReceiver(this, refershReceiver, "action.refersh.my.childlist");

        headIconChangedReceiver = new BroadcastReceiver() {

            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(Context context, Intent intent) {
                // 清空list，再从数据库更新，然后重新设置adapter
                childList.clear();
                // Reads only the local table, with no request; the cast assumes the dao hands back
                // an ArrayList.
                childList = (ArrayList<MyChildList>) myChildListDao.getAllChildList(getLoginedUser().getUserId());
                setViewShow(childList);
            }
        };
        ReceiverUtils.registerReceiver(this, headIconChangedReceiver, "action.refersh.childlist.head");

    }

    /**
     * Builds the request as three Params in a fixed order (login ticket, endpoint URL, form map),
     * the same order the rename and password screens use with BaseHttpTask.
     */
    private void getChildList() {
        BaseHttpTask getChildListTask = new BaseHttpTask(this, false);

        getChildListTask.setAsyncTaskSuccessCallback(new AsyncTaskSuccessCallback() {

            @SuppressWarnings("unchecked")
            @Override
            public void successCallback(Results result) {

                // The result object is ignored; the rows come from the dao that the data callback
                // was given, filtered by the same user id.
                childList = (ArrayList<MyChildList>) myChildListDao.getAllChildList(getLoginedUser().getUserId());
                setViewShow(childList);

            }
        });

        getChildListTask.setAsyncTaskFailCallback(new AsyncTaskFailCallback() {

            @Override
            public void failCallback(Results result) {
                // A failure with an empty message is silent; otherwise the server's message is
                // shown as a short toast.
                if (!Validators.isEmpty(result.getMessage())) {
                    ToastUtils.displayTextShort(MyChildListActivity.this, result.getMessage());
                }
            }

        });

        getChildListTask.setAsyncTaskDataCallback(new AsyncTaskDataCallback() {

            @Override
            public Object dataCallback(JSONObject jsonObject) throws JSONException {
                // Parsing is delegated to JsonEntityUtils.getMyChildList together with the user id
                // and the dao; the success callback reads from that same dao rather than from the
                // result.
                return JsonEntityUtils.getMyChildList(jsonObject, getLoginedUser().getUserId(), myChildListDao);
            }
        });

        Params param1 = new Params(getLoginedUser().getTicket());

        // The endpoint is appended to the base URL from the logged-in user's website config.
        String httpUrl = getLoginedUser().getWebsiteConfig().getEtohUrl() + "/group/2/getUserChildList.htm";

        Params param2 = new Params(httpUrl);

        // Form fields are the user id, the Android release string and the current network type.
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("userId", getLoginedUser().getUserId());
        paramsMap.put("osVersion", Build.VERSION.RELEASE);
        paramsMap.put("netType", NetWorkUtils.getNetType(this));

        Params param3 = new Params(paramsMap);

        getChildListTask.execute(param1, param2, param3);

        LogUtils.info("info.out", "已经执行了");
    }

    /**
     * Picks one of three view states: a non-empty list shows the list; an empty list with map type
     * 100 shows noResult; an empty list with any other map type shows noResultText. For example,
     * no children and map type 5 leads to the noResultText view.
     */
    private void setViewShow(ArrayList<MyChildList> childList) {
        if (!Validators.isEmpty(childList)) {
            noResult.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
            classListView.setVisibility(View.VISIBLE);
            // A fresh adapter wraps the given list, so the ListView always shows the latest dao
            // read.
            calssAdapter = new ChildAdapter(childList);
            classListView.setAdapter(calssAdapter);
        } else {
            if (this.getLoginedUser().getMapType() != 100) {
                noResult.setVisibility(View.GONE);
                noResultText.setVisibility(View.VISIBLE);
                classListView.setVisibility(View.GONE);
            } else {
                noResult.setVisibility(View.VISIBLE);
                noResultText.setVisibility(View.GONE);
                classListView.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Adapter over the list passed to its constructor; the row count is that list's size.
     */
    private class ChildAdapter extends BaseAdapter {
        private ArrayList<MyChildList> childList = new ArrayList<MyChildList>();

        public ChildAdapter(ArrayList<MyChildList> clazzList) {
            this.childList = clazzList;
        }

        @Override
        public int getCount() {
            return childList.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled row reuses the ViewHolder stored in its tag; a new row is inflated, its
            // views are looked up once, and the holder is attached with setTag.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(MyChildListActivity.this).inflate(R.layout.listview_item_my_class,
                        null);
                holder = new ViewHolder();
                holder.leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
                holder.noFullLine = convertView.findViewById(R.id.noFullLine);
                holder.fullLine = convertView.findViewById(R.id.fullLine);
                convertView.setTag(holder);
            }

            // Only the final row gets the full-width divider. With 3 children, position 2 gives 2
            // + 1 == 3, so fullLine is shown and noFullLine hidden.
            if ((position + 1) == childList.size()) {
                holder.noFullLine.setVisibility(View.GONE);
                holder.fullLine.setVisibility(View.VISIBLE);
            }

            final MyChildList child = childList.get(position);
            // The shown name comes from RemarkNameUtil, given the user id, the child id and the
            // child's own name.
            holder.name.setText(RemarkNameUtil.getShowName(getLoginedUser().getUserId(), child.getChildId(),
                    child.getChildName()));

            ImageView leftIcon = holder.leftIcon;

            // A non-null, non-empty head icon URL is loaded as a small avatar; otherwise the
            // default avatar drawable is set.
            if (child != null) {
                if (child.getHeadIconUrl() != null && !"".equals(child.getHeadIconUrl())) {
                    BitmapUtils.loadImg4Url(MyChildListActivity.this, leftIcon, child.getHeadIconUrl(),
                            ImageEnums.AVATAR_SMALL);

                } else {
                    leftIcon.setImageResource(R.drawable.avatar_default_80);
                }
            }
            // Each row's listener captures that row's final child and opens MyChildInfoActivity
            // with child_id and child_name extras.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 进入孩子资料界面
                    Intent intent = new Intent();

                    intent.setClass(MyChildListActivity.this, MyChildInfoActivity.class);
                    Bundle bundle = new Bundle();
                    // 带孩子Id,和名字
                    bundle.putString("child_id", child.getChildId());
                    bundle.putString("child_name", child.getChildName());
                    intent.putExtras(bundle);
                    startActivity(intent);

                }
            });

            return convertView;
        }

    }

    /**
     * Caches a row's child views so getView can skip findViewById on recycled rows.
     */
    private class ViewHolder {
        ImageView leftIcon;
        TextView name;
        RelativeLayout itemLayout;
        View noFullLine;
        View fullLine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers registered in initReceiver, so broadcasts stop reaching this
        // instance once it is destroyed.
        ReceiverUtils.unregisterReceiver(this, refershReceiver);
        ReceiverUtils.unregisterReceiver(this, headIconChangedReceiver);
    }
}
