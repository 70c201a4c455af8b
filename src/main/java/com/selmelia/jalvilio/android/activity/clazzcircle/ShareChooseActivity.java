/*
 * Lets the user pick which of their classes a share goes to and returns the choice to the caller.
 * The comma-separated groupId from the launching intent pre-selects matching classes from the
 * logged-in user's class list. selectedClazzList holds the current choice, and the adapter draws
 * every class against that list. A toggle button selects or clears all classes. Next returns the
 * chosen ids and names, each comma-joined, with RESULT_OK, while cancel finishes without setting a
 * result.
 */
package com.selmelia.jalvilio.android.activity.clazzcircle;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.BaseActivity;
import com.selmelia.jalvilio.android.adapter.GroupChooseAdapter;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择班级Activity
 * 
 */
public class ShareChooseActivity extends BaseActivity
{

    @InjectView(R.id.returnBtn2)
    private Button returnBtn;

    @InjectView(R.id.rightBtn2)
    private Button rightBtn;

    @InjectView(R.id.next)
    private Button next;

    @InjectView(R.id.shareChooseListView)
    private ListView shareChooseListView;

    private GroupChooseAdapter groupChooseAdapter;

    /**
     * Mode of the select-all button: true means the next press selects every class, false means it
     * clears them.
     */
    private boolean isChecked = true;

    /* 当前用户所有的班级封装在List<Clazz>中 */
    private List<Clazz> clazzs = new ArrayList<Clazz>();

    /* 当前用户所有的班级封装在List<BaseMenuDto>中 */
    private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();

    /**
     * Classes currently chosen; the adapter receives this list at creation and again on every
     * refresh.
     */
    private List<Clazz> selectedClazzList = new ArrayList<Clazz>();

    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_choose);
        groupId = getIntent().getStringExtra("groupId");
        initViews();
    }

    private void initViews()
    {
        // 设置返回按钮
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setText("取消");
        returnBtn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        clazzs = getLoginedUser().getClassList();
        // Without a class list, neither the select-all nor the next button is wired and the list
        // gets no adapter.
        if (clazzs != null)
        {
            // 选中之前所选班级
            if (!Validators.isEmpty(groupId))
            {
                // For groupId "12,345" the padded text is ",12,345,", so class 12 matches while
                // class 34 does not.
                for (Clazz clazz : clazzs)
                {
                    // Matching compares whole ids within the comma-joined id list.
                    if (("," + groupId + ",").contains("," + clazz.getId() + ","))
                    {
                        selectedClazzList.add(clazz);
                    }
                }
                // 如果所有班级都选中则变为全不选
                if (selectedClazzList.size() == clazzs.size())
                    isChecked = false;
            }
            // Runs after pre-selection so the adapter starts with the chosen classes.
            setAdapter();
            // 设置“全选”按钮
            rightBtn.setVisibility(View.VISIBLE);
            rightBtn.setText("全选");
            rightBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (isChecked)
                    {
                        for (Clazz clazz : clazzs)
                        {
                            // The contains check keeps classes that are already chosen from being
                            // added twice.
                            if (!selectedClazzList.contains(clazz))
                            {
                                selectedClazzList.add(clazz);
                            }
                        }
                        isChecked = false;
                    }
                    else
                    {
                        selectedClazzList.clear();
                        isChecked = true;
                    }
                    // Both lists are passed so the adapter redraws the check marks from the new
                    // selection.
                    groupChooseAdapter.notifyDataSetChanged(baseMenuDtoList, selectedClazzList);
                }
            });

            next.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // An empty choice is rejected with a toast and the screen stays open.
                    if (selectedClazzList.isEmpty())
                    {
                        ToastUtils.displayTextLong(ShareChooseActivity.this, "请选择至少一个班级");
                    }
                    else
                    {
                        StringBuilder names = new StringBuilder();
                        StringBuilder strId = new StringBuilder();
                        for (Clazz clazz : selectedClazzList)
                        {
                            strId.append(clazz.getId()).append(",");
                            names.append(clazz.getName()).append(",");
                        }
                        // Each loop pass appends a trailing comma, which is removed here; ids 3
                        // and 7 give "3,7".
                        strId.deleteCharAt(strId.length() - 1);
                        names.deleteCharAt(names.length() - 1);
                        Intent intent = new Intent();
                        intent.putExtra("groupId", strId.toString());
                        intent.putExtra("groupName", names.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        }
    }

    private void getBaseMenuDtoList()
    {
        // Every entry is built unchecked; the checked state comes only from selectedClazzList,
        // which is passed to the adapter separately.
        baseMenuDtoList = new ArrayList<BaseMenuDto>();
        for (Clazz clazz : clazzs)
        {
            // 封装成可复选的BaseMenuDto
            BaseMenuDto baseMenuDto = new SelectionMenuDto(clazz, false);
            baseMenuDtoList.add(baseMenuDto);
        }
    }

    /**
     * 班级列表适配器
     */
    private void setAdapter()
    {
        getBaseMenuDtoList();
        groupChooseAdapter = new GroupChooseAdapter(this, baseMenuDtoList, selectedClazzList);
        shareChooseListView.setAdapter(groupChooseAdapter);
    }

}
