/*
 * Lets the user pick classes from the logged-in user's class list, pre-selecting those whose ids
 * occur in the groupId extra. init fills selectedClazzList, builds the menu items and gives both
 * to GroupChooseAdapter, which receives the same selectedClazzList. In multi-select mode a
 * select-all button toggles the whole selection, and the confirm button returns comma-joined ids
 * and names.
 */
package com.selmelia.jalvilio.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.adapter.GroupChooseAdapter;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;
import com.selmelia.jalvilio.android.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupChooseActivity extends BaseActivity{


	@InjectView(R.id.groupChooseListView)
	private ListView groupChooseListView;
	@InjectView(R.id.rightBtn2)
	private Button rightBtn;

	@InjectView(R.id.goTongZhi)
	private Button goTongZhi;

	@InjectView(R.id.empty_view)
	private RelativeLayout empty_view;
	@InjectView(R.id.leftBtn)
    private TextView leftBtn;
	@InjectView(R.id.title)
    private TextView title;

	private GroupChooseAdapter groupChooseAdapter;
	/**
	 * True means the next tap of the select-all button selects every class; false means the next
	 * tap clears the selection.
	 */
	private boolean isChecked=true;								// cb 标记
	private boolean isMulSel;									// 是否多选
	private List<BaseMenuDto> baseMenuDtoList = new ArrayList<BaseMenuDto>();			// 选择类型列表
	private List<Clazz> selectedClazzList = new ArrayList<Clazz>();
	private List<Clazz> clazzs = new ArrayList<Clazz>();
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_choose);
		isMulSel = getIntent().getBooleanExtra("isMulSel", false);
		groupId = getIntent().getStringExtra("groupId");
		init();

	}

	private void init() {
		title.setText("选择班级");
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		clazzs = getLoginedUser().getClassList();
		if(clazzs != null) {
			empty_view.setVisibility(View.GONE);
			if (!Validators.isEmpty(groupId)) {
				//恢复已选中的班级
				for(Clazz clazz : clazzs) {
					// A substring test on the raw extra; for example "3,15" contains "15", so
					// class 15 is pre-selected.
					if(groupId.contains(clazz.getId())) {
						selectedClazzList.add(clazz);
					}
				}
				// If every class came pre-selected, the button's first tap clears the selection
				// instead of selecting all.
				if(selectedClazzList.size() == clazzs.size()) {
					isChecked=false;
				}
			}
			setAdapter();
			if (isMulSel) {
				rightBtn.setVisibility(View.VISIBLE);
				goTongZhi.setVisibility(View.VISIBLE);
				rightBtn.setText("全选");
				rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isChecked) {
							for(Clazz clazz : clazzs) {
								// Skips classes already selected so that select-all adds no
								// duplicates.
								if(!selectedClazzList.contains(clazz)) {
									selectedClazzList.add(clazz);
								}
							}
							isChecked = false;
						} else {
							selectedClazzList.clear();
							isChecked = true;
						}
						groupChooseAdapter.notifyDataSetChanged(baseMenuDtoList, selectedClazzList);

					}
				});
				goTongZhi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(selectedClazzList.isEmpty()) {
							ToastUtils.displayTextLong(GroupChooseActivity.this, "请选择至少一个班级");
						} else {
							StringBuilder str = new StringBuilder();
							StringBuilder strId = new StringBuilder();
							for(Clazz clazz : selectedClazzList){
								strId.append(clazz.getId()).append(",");
								str.append(clazz.getName()).append(",");
							}
							// Drops the trailing comma; for example classes A (id 3) and B (id 7)
							// give "3,7" and "A,B". The empty-selection check above guarantees at
							// least one character to remove.
							strId.deleteCharAt(strId.length()-1);
							str.deleteCharAt(str.length()-1);
							Intent intent = new Intent();
							intent.putExtra("groupId", strId.toString());
							intent.putExtra("groupName", str.toString());
							intent.putExtra("isMulSel", true);
							setResult(RESULT_OK, intent);
							finish();
						}

					}
				});
			}
		} else {
			// A null class list shows the empty view, and no buttons or list items are set up.
			empty_view.setVisibility(View.VISIBLE);
		}
	}


	private void getBaseMenuDtoList(){
		baseMenuDtoList = new ArrayList<BaseMenuDto>();

		for(Clazz clazz : clazzs){
			// Items are built only in multi-select mode; otherwise the adapter receives an empty
			// list.
			if (isMulSel) {
				baseMenuDtoList.add(new SelectionMenuDto(clazz, false));
			}
		}
	}

	private void setAdapter(){
		getBaseMenuDtoList();
		groupChooseAdapter = new GroupChooseAdapter(GroupChooseActivity.this, baseMenuDtoList, selectedClazzList);
		groupChooseListView.setAdapter(groupChooseAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
