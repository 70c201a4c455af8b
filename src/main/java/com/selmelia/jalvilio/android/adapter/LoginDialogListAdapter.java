/*
 * Builds one row per SelectUserDto for a list inside a login dialog. Each row shows the user's
 * avatar, type and real name. The row whose sequence matches the logged-in user shows the mySelf
 * icon; the other rows show the right-hand icon. A tap on a row hands that row's entry and the
 * dialog given at construction to a MyClickListener. The notifyDataSetChanged(LoginedUser)
 * overload swaps the user used for that match and redraws.
 */
package com.selmelia.jalvilio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.LoginedUser;
import com.selmelia.jalvilio.android.entity.SelectUserDto;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.view.LoginDialog;

import java.util.ArrayList;

public class LoginDialogListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<SelectUserDto> userDtoList;
	private MyClickListener myClickListener;
	private LoginedUser loginedUser;
	private LoginDialog loginDialog;

	/**
	 * The two shorter constructors leave the listener, the logged-in user and the dialog null, and
	 * this one also leaves the list null. With no logged-in user, getView skips the icon choice
	 * and keeps the layout's own visibility.
	 */
	public LoginDialogListAdapter(Context context){
		this.context = context;
	}

	public LoginDialogListAdapter(Context context, ArrayList<SelectUserDto> userDtoList){
		this.context = context;
		this.userDtoList = userDtoList;
	}

	public LoginDialogListAdapter(Context context,
	                              ArrayList<SelectUserDto> userDtoList,
	                              MyClickListener myClickListener,
	                              LoginedUser loginedUser,
	                              LoginDialog loginDialog){
		this.context = context;
		this.userDtoList = userDtoList;
		this.myClickListener = myClickListener;
		this.loginedUser = loginedUser;
		this.loginDialog = loginDialog;
	}

	/**
	 * getItem returns null and getItemId returns 0 for every position, so callers must read rows
	 * from the list they passed in.
	 */
	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position){
		return 0;
	}

	@Override
	public int getCount(){
		// The list is held by reference, not copied, so changes the caller makes show up after
		// notifyDataSetChanged.
		return userDtoList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root){
		// convertView is ignored and a new row is inflated on every call, so no recycled row keeps
		// another user's icon visibility or click handler.
		View view = LayoutInflater.from(context).inflate(R.layout.listview_item_dialog, null);
		ImageView mySelf = (ImageView) view.findViewById(R.id.mySelf);
		ImageView iconRight = (ImageView) view.findViewById(R.id.icon_right);
		ImageView leftIcon = (ImageView) view.findViewById(R.id.leftIcon);
		TextView t1 = (TextView) view.findViewById(R.id.t1);
		TextView t2 = (TextView) view.findViewById(R.id.t2);

		final SelectUserDto suDto = userDtoList.get(position);
		if(loginedUser != null){
			String sequence = loginedUser.getSequence();
			// The logged-in sequence is text and the row's sequence is turned into decimal text
			// before the compare. For example, "12" matches 12 but "012" does not, and a null
			// sequence matches no row.
			if(sequence != null && sequence.equals(Integer.toString(suDto.getSequence()))){
				mySelf.setVisibility(View.VISIBLE);
				iconRight.setVisibility(View.GONE);
			}else{
				mySelf.setVisibility(View.GONE);
				iconRight.setVisibility(View.VISIBLE);
			}
		}

		// An empty icon URL falls back to the bundled circle avatar; any other URL is loaded at
		// the AVATAR_SMALL_C size.
		if(Validators.isEmpty(suDto.getIconUrl())){
			leftIcon.setImageResource(R.drawable.avatar_circle);
		}else{
			BitmapUtils.loadImg4Url(context,leftIcon,suDto.getIconUrl(), ImageEnums.AVATAR_SMALL_C);
		}

		// The first line is a fixed Chinese prefix followed by the user type's toString().
		t1.setText("我是" + suDto.getUserType().toString());
		t2.setText(suDto.getRealName());

		// suDto is final and per call, so each row's listener reports its own entry together with
		// the dialog stored at construction.
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				myClickListener.click(suDto, loginDialog);
			}
		});

		return view;
	}

	//call back action***********************************************
	public interface MyClickListener{
		void click(SelectUserDto suDto, LoginDialog loginDialog);
	}

	/**
	 * The user is replaced before the base notify so that redrawn rows compare against the new
	 * sequence; the list itself is left unchanged.
	 */
	public void notifyDataSetChanged(LoginedUser loginedUser){
		this.loginedUser = loginedUser;
		super.notifyDataSetChanged();
	}
}
