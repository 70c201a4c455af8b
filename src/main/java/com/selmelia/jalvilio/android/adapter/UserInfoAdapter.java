/*
 * Lists UserInfo records in rows whose layout depends on userType. For types 1 and 3, a row shows
 * an avatar and name. When a class id is given, that row opens a UserInfoActivity for the person.
 * Otherwise it shows the name with the person's class names. For type 2, a row shows class names
 * and a subject. Every getView call inflates a fresh row from the same layout.
 */
package com.selmelia.jalvilio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.UserInfoActivity;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.UserInfo;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.enums.UserType;
import com.selmelia.jalvilio.android.util.BitmapUtils;

import java.util.List;

/**
 * 用户信息适配器
 *
 */
public class UserInfoAdapter extends BaseAdapter {
	
	private Context context;
	
	private UserType userType;
	
	private List<UserInfo> userInfos;
	
	private LoginedUser loginedUser;
	
	private String classId;
	
	public UserInfoAdapter(Context context, UserType userType,
			List<UserInfo> userInfos, LoginedUser loginedUser, String classId) {
		super();
		this.context = context;
		this.userType = userType;
		this.userInfos = userInfos;
		this.loginedUser = loginedUser;
		this.classId = classId;
	}

	@Override
	public int getCount() {
		// userInfos must not be null; a null list throws here.
		return userInfos.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		final UserInfo userInfo = userInfos.get(position);
		
		View child = LayoutInflater.from(context).inflate(R.layout.user_info_parent_child_item, null);
        ImageView icon = (ImageView)child.findViewById(R.id.avatar);
        TextView nameTV = (TextView)child.findViewById(R.id.nameTV);
        TextView rightTV = (TextView)child.findViewById(R.id.rightTV);
        ImageView arrowIV = (ImageView)child.findViewById(R.id.arrowIV);
        
        // Values 1 and 3 share one layout and 2 uses another; any other value leaves the inflated
        // layout's defaults in place.
        if(userType.getValue() == 1 || userType.getValue() == 3) {
        	icon.setVisibility(View.VISIBLE);
            // An avatar is loaded only when a head-icon URL is present; otherwise the ImageView
            // keeps its layout default.
            if (!TextUtils.isEmpty(userInfo.getHeadIconUrl()))
            {
                BitmapUtils.loadImg4Url(context, icon, userInfo.getHeadIconUrl() , ImageEnums.AVATAR_SMALL);
            }
            // A non-empty class id makes the row clickable and hides class names, since the row is
            // already shown in the context of that class.
            if(classId != null && !classId.isEmpty()) {
            	nameTV.setText(userInfo.getName());
            	arrowIV.setVisibility(View.VISIBLE);
            	child.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    					Intent intent=new Intent();
    					intent.setClass(context, UserInfoActivity.class);
    					intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
    					intent.putExtra("is_contact_class_in", true);
    					intent.putExtra("class_in_id", classId);
    					intent.putExtra("param_userid", userInfo.getUserId());
    					// "self" is true when the row's user id equals the logged-in user's id,
    					// which lets the profile screen tell apart the user's own profile.
    					intent.putExtra("self",userInfo.getUserId().equals(loginedUser.getUserId()));
    					context.startActivity(intent);
    				}
    			});
            } else {
            	arrowIV.setVisibility(View.GONE);
            	
            	// With no class id, the name is followed by " - " and either the class names or
            	// the no-class text when class names are empty.
            	if(isNotEmpty(userInfo, userInfo.getClassNames())) {
            		nameTV.setText(userInfo.getName() + " - " + userInfo.getClassNames());
                } else {
                	nameTV.setText(userInfo.getName() + " - 没有班级");
                }
            }
        } else if(userType.getValue() == 2) {
        	icon.setVisibility(View.GONE);
        	nameTV.setText(userInfo.getClassNames());
        	arrowIV.setVisibility(View.GONE);
            rightTV.setVisibility(View.VISIBLE);
            // A missing or empty subject shows the not-set text instead of blank.
            if(isNotEmpty(userInfo, userInfo.getSubject())) {
            	rightTV.setText(userInfo.getSubject());
            } else {
            	rightTV.setText("未设置");
            }
        }
        
        return child;
	}
	
	/**
	 * Returns true only when the record is non-null and the string is non-null and non-empty.
	 */
	private boolean isNotEmpty(UserInfo userInfo, String string){
    	if(userInfo != null && string != null && !string.isEmpty()){
    		return true;
    	}
    	return false;
    }

}
