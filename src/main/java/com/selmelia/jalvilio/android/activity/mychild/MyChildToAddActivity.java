/*
 * Entry screen for adding a child, with two paths: binding an existing child account or creating a
 * new one. Each path is wired to both its outer area and the text inside it, so a tap on either
 * opens MyChildToBindActivity or MyChildToCreateChildActivity. Both are started without asking for
 * a result, so this page stays beneath them in the back stack.
 */
package com.selmelia.jalvilio.android.activity.mychild;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;

/**
 * 添加孩子 -- 绑定已有孩子账号 or 创建孩子账号 二选一（AddChildActivity2 在下面再列出已添加的孩子）
 */
public class MyChildToAddActivity extends BaseActivity {
    private @InjectView(R.id.returnBtn) RelativeLayout returnBtn;
    private @InjectView(R.id.title) TextView title;

    private @InjectView(R.id.bindChildBtn) TextView bindChildBtn;
    private @InjectView(R.id.createChildBtn) TextView createChildBtn;

    private @InjectView(R.id.bindChildBtnArea) LinearLayout bindChildBtnArea;
    private @InjectView(R.id.createChildBtnArea) LinearLayout createChildBtnArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initView();
    }

    /** The layout with the header and the two choices. */
    protected int getLayoutId() {
        return R.layout.my_child_to_add;
    }

    private void initView() {
        title.setText("添加孩子");

        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The area and the text inside it open the same screen, so a tap on either works.
        OnClickListener toBind = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // This page does not wait for a result; the form announces success through its
                // refresh broadcast.
                startActivity(new Intent(MyChildToAddActivity.this, MyChildToBindActivity.class));
            }
        };
        bindChildBtnArea.setOnClickListener(toBind);
        bindChildBtn.setOnClickListener(toBind);

        OnClickListener toCreate = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same pattern as the bind path: started without a result, and the form reports
                // success by broadcast.
                startActivity(new Intent(MyChildToAddActivity.this, MyChildToCreateChildActivity.class));
            }
        };
        createChildBtnArea.setOnClickListener(toCreate);
        createChildBtn.setOnClickListener(toCreate);
    }

}
