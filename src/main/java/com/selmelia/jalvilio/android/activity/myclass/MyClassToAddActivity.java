/*
 * Lets the user add a class in one of two ways: joining one opens the search screen, and creating
 * one opens the create screen. Each way can be reached from its area or from its text view.
 */
package com.selmelia.jalvilio.android.activity.myclass;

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
import com.selmelia.jalvilio.android.enums.UserType;

/**
 * 添加班级 -- 加入班级 or 创建班级 二选一
 */
@SuppressWarnings("deprecation")
public class MyClassToAddActivity extends BaseActivity{
	private @InjectView(R.id.returnBtn) RelativeLayout returnBtn;
	private @InjectView(R.id.title) TextView title;
	
	private @InjectView(R.id.intoClassBtn) TextView intoClassBtn;
	private @InjectView(R.id.createClassBtn) TextView createClassBtn;
	
	private @InjectView(R.id.intoClassBtnArea) LinearLayout intoClassBtnArea;
	private @InjectView(R.id.createClassBtnArea) LinearLayout createClassBtnArea;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_class_to_add);
		
		initView();
	}
	
	private void initView(){
		title.setText("添加班级");
		
		returnBtn.setVisibility(View.VISIBLE);
		returnBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		
		// The area and the text view open the same search screen, so a tap on either one works.
		intoClassBtnArea.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClassToAddActivity.this,MyClassSearchAddActivity.class);
				startActivity(intent);
			}});
		
		intoClassBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClassToAddActivity.this,MyClassSearchAddActivity.class);
				startActivity(intent);
			}});
		
		// Hiding this area for students removes this entry point but leaves createClassBtn's
		// listener in place.
		createClassBtnArea.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClassToAddActivity.this,MyClassCreateActivity.class);
				startActivity(intent);
			}
		});
		
		createClassBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyClassToAddActivity.this,MyClassCreateActivity.class);
				startActivity(intent);
				
			}});
		
		// Only STUDENT and TEACHER are checked. For any other user type the create area keeps the
		// visibility set in the layout.
		if(getLoginedUser().getUserType() == UserType.STUDENT){
			createClassBtnArea.setVisibility(View.GONE);
		}else if(getLoginedUser().getUserType() == UserType.TEACHER){
			createClassBtnArea.setVisibility(View.VISIBLE);
		}
	}
	
}
