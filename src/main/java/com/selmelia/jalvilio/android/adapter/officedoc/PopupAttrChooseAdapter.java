/*
 * Lists every AddStepEnum option with a checkbox and keeps the selection in the int checkResult,
 * with one flag per row position read and written through BinaryControlUtils. Checking CUSTOM sets
 * or clears every flag at once through value_set_all. While checkResult equals CUSTOM's value, all
 * other rows are disabled. Each click updates checkResult and redraws the list; callers seed it
 * with setCheckResult or notifyDataSetChanged(int) and read it back with getCheckResult.
 */
package com.selmelia.jalvilio.android.adapter.officedoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.enums.AddStepEnum;
import com.selmelia.jalvilio.android.util.BinaryControlUtils;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 自定义流适配器
 */
public class PopupAttrChooseAdapter extends BaseAdapter{
    private Context context;
    private int checkResult;

    public PopupAttrChooseAdapter(Context context){
        this.context = context;
    }

    public void setCheckResult(int checkResult){
        this.checkResult = checkResult;
    }

    public int getCheckResult(){
        return checkResult;
    }

    @Override
    public int getCount(){
        // One row per enum constant; row positions are the indexes passed to getAddStepEnum and to
        // the flag operations.
        return AddStepEnum.values().length;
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
    public View getView(final int position, View convertView, ViewGroup parent){
        final AddStepEnum addStepEnum = AddStepEnum.getAddStepEnum(position);
        // Rows are never recycled: each call inflates a new view, so enabled and checked state and
        // listeners are set fresh every time.
        View view = LayoutInflater.from(context).inflate(R.layout.office_popup_list_item, null);
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.popup_item_check);
        checkBox.setButtonDrawable(SkinResourcesUtils.getDrawable(R.drawable.checkbox_subject)); // 设置自定义 CheckBox style 样式
        TextView attrName = (TextView)view.findViewById(R.id.attr_name);
        TextView attrDesribe = (TextView)view.findViewById(R.id.attr_describe);

        attrName.setText(addStepEnum.getName());
        attrDesribe.setText(addStepEnum.getDescribe());

        // When checkResult equals CUSTOM's value, CUSTOM is shown checked and every other row is
        // greyed out without setting its checked state.
        if(checkResult == AddStepEnum.CUSTOM.getValue()){
            if(addStepEnum == AddStepEnum.CUSTOM){
                checkBox.setEnabled(true);
                checkBox.setChecked(true);
            }else{
                checkBox.setEnabled(false);
                attrName.setEnabled(false);
                attrDesribe.setEnabled(false);
            }
        }else{
            // Otherwise each row's checkbox mirrors its own flag at this position, and all rows
            // are enabled.
            checkBox.setChecked(BinaryControlUtils.value_get(checkResult, position));
            checkBox.setEnabled(true);
            attrName.setEnabled(true);
            attrDesribe.setEnabled(true);
        }

        checkBox.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                boolean isChecked = ((CheckBox)v).isChecked();
                if(addStepEnum == AddStepEnum.CUSTOM){
                    // CUSTOM replaces the whole value, while any other row toggles only its own
                    // flag.
                    checkResult = BinaryControlUtils.value_set_all(isChecked);
                }else{
                    checkResult = BinaryControlUtils.value_set(checkResult, position, isChecked);
                }
                notifyDataSetChanged();
            }
        });

        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Tapping anywhere on the row acts like tapping the checkbox, which runs the same
                // update.
                checkBox.performClick();
            }
        });

        return view;
    }

    /**
     * Replaces the selection and redraws the list in one call.
     */
    public void notifyDataSetChanged(int result){
        this.checkResult = result;
        super.notifyDataSetChanged();
    }

}
