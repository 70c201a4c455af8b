/*
 * Renders class member rows from a list of BaseMenuDto. Only ActivityMenuDto entries are filled
 * in, with avatar, remark-aware display name, head-master badge and an optional selection
 * checkbox; other entries get a bare inflated row. The caller supplies the selected ids and
 * whether checkboxes show through notifyDataSetChanged(ArrayList, boolean). Checkbox taps never
 * change selectedIds here; they only report through the Callback2 set with setPhotoAreaLister.
 * Tapping a row starts the activity class and bundle carried by its dto, and every bind logs how
 * long it took.
 */
package com.selmelia.jalvilio.android.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.EtohUser;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.interfaces.Callback2;
import com.selmelia.jalvilio.android.util.BitmapUtils;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;
import com.selmelia.jalvilio.android.util.remarkname.RemarkNameUtil;

import java.util.ArrayList;
import java.util.List;

public class MyClassMemberAdapter extends BaseAdapter {

    private static final String TAG = AddressClassAdapter.class.getSimpleName();
    /**
     * Starts empty and is replaced by reference in notifyDataSetChanged(ArrayList, boolean); this
     * adapter only reads it.
     */
    private ArrayList<String> selectedIds = new ArrayList<String>();
    private final Context context;
    private List<BaseMenuDto> baseMenuDtoList;
    private boolean hasCheck = false;
    private Callback2 photoAreaLister;
    /**
     * Twenty dp converted to pixels once in the constructor, which casts the context to Activity
     * for the conversion; the value is reused as the portrait's top margin on every row.
     */
    private int dp20;
    private String loginedUserUserId;

    public MyClassMemberAdapter(Context context, List<BaseMenuDto> baseMenuDtoList, String loginedUserUserId){
        dp20=(int) DisplayUtils.getPxByDp((Activity) context, 20);
        this.context = context;
        this.baseMenuDtoList = baseMenuDtoList;
        this.loginedUserUserId = loginedUserUserId;
    }

    @Override
    public int getCount(){
        return baseMenuDtoList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        return drawItem(position, convertView, parent);
    }

    @Override
    public Object getItem(int position){
        return null;
    }

    @Override
    public long getItemId(int position){
        return 0;
    }

    private View drawItem(final int position, View convertView, ViewGroup parent){
        long startTime = System.currentTimeMillis();
        // A new view and holder are made on every call and convertView is ignored, so layout
        // tweaks such as the zero left margin on the last divider cannot carry over to other rows.
        ViewHolder viewHolder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.listview_item_my_class_member2, null);
        viewHolder.portraitImageView = (ImageView) view.findViewById(R.id.portraitImageView);
        viewHolder.nameText = (TextView) view.findViewById(R.id.nameText);
        viewHolder.selectCheckBox = (CheckBox) view.findViewById(R.id.checkBox);
        viewHolder.bzrImageView = (ImageView) view.findViewById(R.id.bzrImageView);

        viewHolder.line = view.findViewById(R.id.custom_divider);
        // Only the final position qualifies; with 5 members, position 4 gets a full-width divider.
        if(position == getCount() - 1){ //最后一项的分割线不缩进
            ((RelativeLayout.LayoutParams) viewHolder.line.getLayoutParams()).leftMargin= 0;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.portraitImageView.getLayoutParams();
        layoutParams.topMargin = dp20;
        // The hasCheck setting gives the default checkbox visibility; the logged-in user's own row
        // is hidden again below.
        if(hasCheck){
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
        }else{
            viewHolder.selectCheckBox.setVisibility(View.GONE);
        }
        final BaseMenuDto temp = baseMenuDtoList.get(position);
        if(temp instanceof ActivityMenuDto){

            final ActivityMenuDto dto = (ActivityMenuDto) temp;

            String portraitImageViewUrl = dto.getUser().getHeadIconUrl();
            String userId = dto.getUser().getUserId();
            // loginedUserUserId must be non-null because equals is called on it. The user's own
            // row never offers a checkbox, even in check mode.
            if(loginedUserUserId.equals(userId)){
                viewHolder.selectCheckBox.setVisibility(View.GONE);
            }

            // The checked state is rebuilt from selectedIds on every bind, so it always mirrors
            // the caller's list rather than an earlier tap.
            if(dto.getUser() != null && selectedIds.contains(dto.getUser().getUserId())){
                viewHolder.selectCheckBox.setChecked(true);
            }else{
                viewHolder.selectCheckBox.setChecked(false);
            }
            setShowHead(viewHolder, portraitImageViewUrl);
            String name = dto.getUser().getName();
            String middleName = name;
            String showName = RemarkNameUtil.getShowName(loginedUserUserId, dto.getUser().getUserId(), middleName);
            viewHolder.nameText.setText(showName);
            setSubInfo(dto.getUser(), viewHolder.bzrImageView);
            viewHolder.selectCheckBox.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // isAdd is "1" when a box is newly checked for an id not yet in selectedIds,
                    // "0" when a box is unchecked for an id still in it, and "" otherwise. For
                    // example, checking a user already in the list reports "". The reported size
                    // is the list's size before the caller acts on the change.
                    String isAdd = "";
                    if(((CheckBox) v).isChecked()){
                        if(!selectedIds.contains(dto.getUser().getUserId())){
                            isAdd = "1";
                        }
                    }else{
                        if(selectedIds.contains(dto.getUser().getUserId())){
                            isAdd = "0";
                        }
                    }

                    if(photoAreaLister != null){
                        photoAreaLister.callback(dto, isAdd, selectedIds.size());
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    // setFlags replaces any existing flags with FLAG_ACTIVITY_NO_USER_ACTION
                    // alone, which suppresses the launching activity's onUserLeaveHint.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if(dto.getBundle() != null){
                        intent.putExtras(dto.getBundle());
                    }
                    context.startActivity(intent);
                }
            });
        }
        // The elapsed milliseconds cover inflation, view lookup and binding for this one position,
        // and go to the debug log under TAG.
        long endTime = System.currentTimeMillis();
        LogUtils.debug(TAG, "好友列表:position." + position + "耗时:" + (endTime - startTime) + "毫秒");
        return view;
    }

    private class ViewHolder{

        ImageView portraitImageView;
        TextView nameText;
        ImageView bzrImageView;
        CheckBox selectCheckBox;
        View line;
    }

    /**
     * An empty URL shows the bundled default avatar; any other URL is loaded at the AVATAR_SMALL
     * size.
     */
    private void setShowHead(ViewHolder viewHolder, String portraitImageViewUrl){
        if(Validators.isEmpty(portraitImageViewUrl)){
            viewHolder.portraitImageView.setImageResource(R.drawable.avatar_default_80);
        }else{
            BitmapUtils.loadImg4Url(context,viewHolder.portraitImageView,portraitImageViewUrl, ImageEnums.AVATAR_SMALL);
        }
    }

    /**
     * The badge is shown only when getIsHeadMaster() returns exactly 1; a null user or any other
     * value hides it.
     */
    private void setSubInfo(EtohUser etohUser, View BZRicon){
        if(etohUser == null){
            BZRicon.setVisibility(View.GONE);
        }else{
            if(etohUser.getIsHeadMaster() == 1){
                BZRicon.setVisibility(View.VISIBLE);
            }else{
                BZRicon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The list reference is swapped before the base notify, so getCount and drawItem read the new
     * list on the redraw.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> baseMenuDtoList){
        this.baseMenuDtoList = baseMenuDtoList;
        super.notifyDataSetChanged();
    }

    /**
     * Both the selection list and the checkbox mode are replaced before one shared redraw.
     */
    public void notifyDataSetChanged(ArrayList<String> selectedIds, boolean hasCheck){
        this.selectedIds = selectedIds;
        this.hasCheck = hasCheck;
        super.notifyDataSetChanged();
    }

    public void setPhotoAreaLister(Callback2 photoAreaLister){
        this.photoAreaLister = photoAreaLister;
    }
}
