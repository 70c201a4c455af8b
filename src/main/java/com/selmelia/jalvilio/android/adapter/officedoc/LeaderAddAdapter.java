/*
 * Shows the selected contacts, each as an avatar and name, followed by one trailing plus cell.
 * Tapping a contact's avatar removes it from datas and rebinds. Tapping the plus cell opens
 * OfficeDocContactActivity with the current selection and sign flags. The list is set or replaced
 * through notifyDataSetChanged(ArrayList) and read back through getDatas.
 */
package com.selmelia.jalvilio.android.adapter.officedoc;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.android.lib.nameicon.NameIconBG;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.officedoc.OfficeDocContactActivity;
import com.selmelia.jalvilio.android.entity.officedoc.OfficeContact;
import com.selmelia.jalvilio.android.enums.ImageEnums;
import com.selmelia.jalvilio.android.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class LeaderAddAdapter extends BaseAdapter {
    private Context context;

    /**
     * Null until notifyDataSetChanged(ArrayList) supplies it; held by reference, so removals here
     * change the caller's list too.
     */
    ArrayList<OfficeContact> datas;

    public LeaderAddAdapter(Context context){
        this.context = context;
    }

    @Override
    public int getCount() {
        // One extra slot for the plus cell: null data gives 1, and three contacts give 4, with
        // positions 0 to 2 as contacts and 3 as the plus.
        return datas == null ? 1 : datas.size() + 1;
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
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.leader_add_item, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView)convertView.findViewById(R.id.userName);
            viewHolder.headIcon = (ImageView)convertView.findViewById(R.id.iconTou);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // The last position is always the plus cell; its listener replaces any removal listener
        // left on a recycled view.
        if(position == getCount() - 1) {
            viewHolder.textView.setText("");
            viewHolder.headIcon.setImageResource(R.drawable.office_plus_bg);
            viewHolder.headIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OfficeDocContactActivity.class);
                    intent.putExtra("selectedUser", datas);
                    intent.putExtra("isFromSign", true);
                    intent.putExtra("isShowTab", true);
                    context.startActivity(intent);
                }
            });
        } else {
            // Positions before the last are below datas.size(), so this get stays in range.
            final OfficeContact contact = datas.get(position);
            viewHolder.textView.setText(contact.getName());
            String iconUrl = contact.getIcon();
            viewHolder.headIcon.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    // Removes by object and calls the no-argument notify, so the count drops by
                    // one and the plus cell moves up.
                    datas.remove(contact);
                    LeaderAddAdapter.this.notifyDataSetChanged();
                }
            });
            // Loads the avatar from its URL; with no URL, it draws a name-based icon sized to
            // twice dimen11dp.
            if(!TextUtils.isEmpty(iconUrl)) {
                BitmapUtils.loadImg4Url(context, viewHolder.headIcon, iconUrl, ImageEnums.AVATAR_SMALL_C);
            } else {
                int size = context.getResources().getDimensionPixelSize(R.dimen.dimen11dp) * 2;
                NameIconBG.setNameICON(viewHolder.headIcon, size, contact.getName());
            }
        }
        return convertView;
    }

    public void notifyDataSetChanged(ArrayList<OfficeContact> datas) {
        this.datas = datas;
        super.notifyDataSetChanged();
    }

    public List<OfficeContact> getDatas() {
        return datas;
    }

    private static class ViewHolder{
        ImageView headIcon;
        TextView textView;
    }
}
