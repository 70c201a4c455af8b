/*
 * Lists class-circle sign items, each row showing a name and a read or unread label. getView
 * recycles rows and casts them straight to SignItemView, so it expects only its own rows back.
 */
package com.selmelia.jalvilio.android.adapter.clazzcircle;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.activity.clazzcircle.ClassShareSignActivity;
import com.selmelia.jalvilio.android.adapter.MBaseAdapter;

import java.util.List;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

/**
 * 描述：班级圈签到Item的Adapter
 */
public class SignItemAdapter extends MBaseAdapter {

    /** 上下文对象 */
    private Context context;

    /** 签到Item列表 */
    private List<ClassShareSignActivity.SignItem> signItemList;

    public SignItemAdapter(List<ClassShareSignActivity.SignItem> signItemList, Context context) {
        this.context = context;
        this.signItemList = signItemList;
    }

    public int getCount() {
        // There is no null check here, so the list must be non-null before the view asks for rows.
        return signItemList.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = new SignItemView(context);
        }
        ClassShareSignActivity.SignItem signItem = signItemList.get(position);

        ((SignItemView) convertView).bindData(signItem);

        return convertView;
    }

    /**
     * 描述：构造View类，用于存储绑定相关Item的View控件与数据
     */
    private class SignItemView extends LinearLayout {

        /** 用户名称 */
        private TextView name;

        /** 是否签到 */
        private TextView isSignText;

        public SignItemView(Context context) {
            super(context);
            // Inflates the row layout into this LinearLayout and keeps both text views for
            // bindData.
            inflate(context, R.layout.class_share_sign_item, this);
            name = (TextView) findViewById(R.id.name);
            isSignText = (TextView) findViewById(R.id.isSignText);
        }

        /**
         * 描述：将数据设置到相应的View上
         */
        public void bindData(ClassShareSignActivity.SignItem signItem) {
            name.setText(signItem.name);
            // An isSign of 1 shows "已读", and any other value, including 0, shows "未读".
            isSignText.setText(signItem.isSign == 1 ? "已读" : "未读");
            // The text read back from the view decides the colour: the skin colour for "read".
            if ("已读".contentEquals(isSignText.getText())) {
                isSignText.setTextColor(SkinResourcesUtils.getColor(R.color.skin_color));
            } else {
                // Unread labels use a fixed grey instead of the skin colour.
                isSignText.setTextColor(Color.parseColor("#878787"));
            }
        }
    }
}
