package com.selmelia.jalvilio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.mychild.MyChildToBindActivity;
import com.selmelia.jalvilio.android.activity.mychild.MyChildToCreateChildActivity;
import com.selmelia.jalvilio.android.db.DBManager;
import com.selmelia.jalvilio.android.db.MyChildListDao;
import com.selmelia.jalvilio.android.entity.MyChildList;
import com.selmelia.jalvilio.android.util.ReceiverUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加孩子（还没有孩子账号的家长）：绑定已有孩子账号 or 创建孩子账号，下面列出已添加的孩子。
 * 调用方用 child_list 带来已有孩子的名字；绑定或创建成功后（我的孩子列表的刷新通知）从本地孩子列表重新读出。
 */
public class AddChildActivity2 extends BaseActivity {
    public static final String CHILD_LIST = "child_list";

    private static MyChildListDao myChildListDao = DBManager.getMyChildListDao();

    private @InjectView(R.id.returnBtn) RelativeLayout returnBtn;
    private @InjectView(R.id.title) TextView title;

    private @InjectView(R.id.bindChildBtn) TextView bindChildBtn;
    private @InjectView(R.id.createChildBtn) TextView createChildBtn;

    private @InjectView(R.id.bindChildBtnArea) LinearLayout bindChildBtnArea;
    private @InjectView(R.id.createChildBtnArea) LinearLayout createChildBtnArea;

    private @InjectView(R.id.childListView) ListView childListView;

    private ArrayList<String> childList;
    private ArrayAdapter<String> adapter;
    // 绑定或创建孩子后收到通知刷新
    private BroadcastReceiver refershReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_child_two);

        childList = getIntent().getStringArrayListExtra(CHILD_LIST);
        if (childList == null) {
            childList = new ArrayList<String>();
        }
        initView();
        initReceiver();
    }

    private void initView() {
        title.setVisibility(View.VISIBLE);
        title.setText("添加孩子");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        OnClickListener toBind = new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddChildActivity2.this, MyChildToBindActivity.class));
            }
        };
        bindChildBtnArea.setOnClickListener(toBind);
        bindChildBtn.setOnClickListener(toBind);

        OnClickListener toCreate = new OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(AddChildActivity2.this, MyChildToCreateChildActivity.class));
            }
        };
        createChildBtnArea.setOnClickListener(toCreate);
        createChildBtn.setOnClickListener(toCreate);

        // The adapter shares childList, so the receiver only has to refill it and notify.
        adapter = new ArrayAdapter<String>(this, R.layout.listview_item_add_child_name, R.id.nameTv, childList);
        childListView.setAdapter(adapter);
    }

    private void initReceiver() {
        refershReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                List<MyChildList> children = myChildListDao.getAllChildList(getLoginedUser().getUserId());
                childList.clear();
                if (children != null) {
                    for (MyChildList child : children) {
                        childList.add(child.getChildName());
                    }
                }
                adapter.notifyDataSetChanged();
            }
        };
        ReceiverUtils.registerReceiver(this, refershReceiver, "action.refersh.my.childlist");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReceiverUtils.unregisterReceiver(this, refershReceiver);
    }

}
