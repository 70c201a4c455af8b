/*
 * Lists classes by name and head image and turns a tap on a row into navigation. A joined class
 * opens MyClassInfoActivity with its class_id. Any other class opens MyClassSearchAddTwoActivity,
 * with is_parent_add and child_id added when the adapter was built for a parent adding a class for
 * a child. Every launch also carries the whole MyClazzInfo as a serializable extra under "object".
 * Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.myclass.MyClassInfoActivity;
import com.selmelia.jalvilio.android.activity.myclass.MyClassSearchAddTwoActivity;
import com.selmelia.jalvilio.android.entity.MyClazzInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;

import java.util.ArrayList;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class MyClassListAdapter extends BaseAdapter {
	private boolean isPatentAdd = false;
	private String childId = "";

	private ArrayList<MyClazzInfo> clazzList = new ArrayList<MyClazzInfo>();
	/**
	 * The constructor casts the given Context to Activity, so it must be passed an Activity; the
	 * same object is later used to start the activities.
	 */
	private final Activity context;

	public MyClassListAdapter(Context context, ArrayList<MyClazzInfo> clazzList, boolean isPatentAdd, String childId){
		this.context = (Activity) context;
		this.clazzList = clazzList;
		this.isPatentAdd = isPatentAdd;
		this.childId = childId;
	}

	@Override
	public int getCount(){
		return clazzList.size();
	}

	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		// Only the inflate branch below creates views, and it always sets a holder tag, so a
		// recycled view can be cast back without a null check.
		if(convertView != null){
			holder = (ViewHolder) convertView.getTag();
		}else{
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_search_add, null);
			holder = new ViewHolder();
			holder.leftIcon = (ImageView) convertView.findViewById(R.id.leftIcon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
			convertView.setTag(holder);
		}

		final MyClazzInfo clazz = clazzList.get(position);
		holder.name.setText(clazz.getClassName());
		ImageView leftIcon = holder.leftIcon;
		// A missing or empty head URL uses a drawable fetched through the skin library, so the
		// placeholder follows the current skin.
		if(clazz != null && !TextUtils.isEmpty(clazz.getClassHead())){
			BitmapUtils.loadImg4Url(context, leftIcon, clazz.getClassHead(), ImageEnums.AVATAR_SMALL_C);
		}else{
			leftIcon.setImageDrawable(SkinResourcesUtils.getDrawable(R.drawable.my_class_logo_search_circle));
		}
		// The listener is set again on every bind, so a recycled row navigates for the class now
		// shown in it, not for the class it showed before.
		holder.itemLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				Intent intent = new Intent();
				if(clazz.isHasJoined()){
					intent.setClass(context, MyClassInfoActivity.class);
					intent.putExtra("class_id", clazz.getClassId());
				}else{
					intent.setClass(context, MyClassSearchAddTwoActivity.class);
					//家长添加班级
					if(isPatentAdd){
						intent.putExtra("is_parent_add", true);
						intent.putExtra("child_id", childId);
					}

				}
				// The serialized class is attached on both paths, after the branch has chosen the
				// target activity.
				Bundle bundle = new Bundle();
				bundle.putSerializable("object", clazz);
				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static class ViewHolder{
		ImageView leftIcon;
		TextView name;
		RelativeLayout itemLayout;
	}
}
