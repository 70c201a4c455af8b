/*
 * Lists menu entries of two kinds: entries that launch an activity when their name is tapped, and
 * selectable groups shown with a check box. Selection state lives in selectedClazzList. The
 * adapter reads it to draw each check box and edits it in place when a box is toggled, so the
 * caller sees the choices in the same list it passed in. Each row is inflated fresh on every
 * getView call.
 */
package com.selmelia.jalvilio.android.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.ActivityMenuDto;
import com.selmelia.jalvilio.android.entity.BaseMenuDto;
import com.selmelia.jalvilio.android.entity.Clazz;
import com.selmelia.jalvilio.android.entity.SelectionMenuDto;

import java.util.List;

public class GroupChooseAdapter extends BaseAdapter {

    private List<BaseMenuDto> clazzList;
    /**
     * Shared with the caller and changed in place. Membership is tested with contains and remove,
     * so Clazz equality decides which group counts as selected.
     */
    private List<Clazz> selectedClazzList;
    private final Context context;

    public GroupChooseAdapter(Context context, List<BaseMenuDto> clazzList, List<Clazz> selectedClazzList){
        this.context = context;
        this.clazzList = clazzList;
        this.selectedClazzList = selectedClazzList;
    }

    @Override
    public int getCount() {
        return clazzList.size();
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
        View view = LayoutInflater.from(context).inflate(R.layout.group_single, null);
        final CheckBox selectCheckBox = (CheckBox) view.findViewById(R.id.groupCheckBtn);
        TextView name = (TextView) view.findViewById(R.id.group_choose_name);
        BaseMenuDto temp = clazzList.get(position);
        if (temp instanceof ActivityMenuDto) {
            // 点击跳转到菜单对应的界面
            final ActivityMenuDto dto = (ActivityMenuDto) temp;
            name.setText(dto.getClazz().getName());
            // Only the name text is clickable for this kind; the check box visibility is left as
            // the layout inflates it.
            name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, dto.getActivityClass());
                    // The target class and optional bundle both come from the menu entry itself.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    if(dto.getBundle() != null){
                        intent.putExtras(dto.getBundle());
                    }
                    context.startActivity(intent);
                }
            });

        } else if (temp instanceof SelectionMenuDto) {
            // 选择群组
            final SelectionMenuDto dto = (SelectionMenuDto) temp;
            selectCheckBox.setVisibility(View.VISIBLE);
            name.setText(dto.getClazz().getName());

            // The check state is rebuilt from the selection list on every bind, because the row is
            // newly inflated.
            if (selectedClazzList.contains(dto.getClazz())) {
                selectCheckBox.setChecked(true);
            } else {
                selectCheckBox.setChecked(false);
            }
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row goes through the check box: performClick toggles
                    // it first, so its listener below sees the new state.
                    selectCheckBox.performClick();
                }
            });

            selectCheckBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((CheckBox) v).isChecked()) {
                        // The contains guard keeps duplicates out of the list when an
                        // already-selected group is checked again.
                        if (!selectedClazzList.contains(dto.getClazz())) {
                            selectedClazzList.add(dto.getClazz());
                        }
                    } else {
                        if (selectedClazzList.contains(dto.getClazz())) {
                            selectedClazzList.remove(dto.getClazz());
                        }
                    }
                }
            });
        }

        return view;
    }

    /**
     * Swaps both lists and redraws; the new selection list becomes the one that later check box
     * taps edit.
     */
    public void notifyDataSetChanged(List<BaseMenuDto> clazzList, List<Clazz> selectedClazzList){
        this.clazzList = clazzList;
        this.selectedClazzList = selectedClazzList;
        super.notifyDataSetChanged();
    }
}
