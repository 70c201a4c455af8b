/*
 * Builds rounded GradientDrawable backgrounds and a pressed/normal StateListDrawable, then applies
 * them to views, styling the text when the view is a TextView. A lazily created shared instance is
 * reached through getInstance. setBackground and setButtonBackground go through getSelector, while
 * setGayBackground goes through getDrawable.
 */
package com.example.ui.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.ui.R;

public class DrawableUtil {
    private static DrawableUtil mDrawableUtil;

    /**
     * 获取单例
     *
     * @return
     */
    public static DrawableUtil getInstance() {
        // Created on the first call and reused afterwards; nothing resets it.
        if (mDrawableUtil == null) {
            mDrawableUtil = new DrawableUtil();
        }
        return mDrawableUtil;
    }

    /**
     * 获取背景
     *
     * @param color        颜色
     * @param corneradius  弧度
     * @return
     */
    public GradientDrawable getDrawable(int color, int corneradius) {
        // The 1-pixel stroke uses the fill color, so the edge blends into the shape; corneradius
        // is used as a pixel radius with no conversion.
        GradientDrawable drawables = new GradientDrawable();//创建drawable
        drawables.setColor(color);
        drawables.setCornerRadius(corneradius);
        drawables.setStroke(1, color);
        return drawables;
    }

    /**
     * 设置view的背景色
     *
     * @param context
     * @param view
     */
    public void setBackground(Context context, View view) {
        // Passes 50, converted through DisplayUtil.dip2px, as heigh; setButtonBackground then
        // passes heigh through dip2px once more when it sets the corner radius.
        DrawableUtil.getInstance().setButtonBackground(context, view, DisplayUtil.dip2px(context, 50));
    }

    /**
     * 设置view的背景色
     *
     * @param context
     * @param view
     * @param heigh   高度
     */
    public void setButtonBackground(Context context, View view, int heigh) {
        GradientDrawable nomalDrawable = new GradientDrawable();//创建drawable
        // Both drawables get the same radius and border, so pressing only swaps the fill color.
        nomalDrawable.setCornerRadius(DisplayUtil.dip2px(context, heigh));
        nomalDrawable.setColor(ContextCompat.getColor(context, R.color.colorBtnNomalBackground));
        nomalDrawable.setStroke(DisplayUtil.dip2px(context, 1), ContextCompat.getColor(context, R.color.colorBtnBorder));

        GradientDrawable pressDrawable = new GradientDrawable();//创建drawable
        pressDrawable.setCornerRadius(DisplayUtil.dip2px(context, heigh));
        pressDrawable.setColor(ContextCompat.getColor(context, R.color.colorBtnPressBackground));
        pressDrawable.setStroke(DisplayUtil.dip2px(context, 1), ContextCompat.getColor(context, R.color.colorBtnBorder));
        view.setBackground(getSelector(nomalDrawable, pressDrawable));

        // Button extends TextView, so it is tested first. Both branches set the same color and a
        // 16sp text size, and any other view only gets the background.
        if (view instanceof Button) {
            ((Button) view).setTextColor(ContextCompat.getColor(context, R.color.colorBtnText));
            ((Button) view).setTextSize(16);
        } else if (view instanceof TextView) {
            ((TextView) view).setTextColor(ContextCompat.getColor(context, R.color.colorBtnText));
            ((TextView) view).setTextSize(16);
        }
    }

    /**
     * 获取按钮的背景
     *
     * @param normalDrawable
     * @param pressDrawable
     * @return
     */
    public StateListDrawable getSelector(Drawable normalDrawable, Drawable pressDrawable) {
        StateListDrawable stateDrawable = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, so the pressed entry has to
        // come before the plain enabled one. The empty set at the end matches any state, so
        // disabled views also show the normal drawable.
        stateDrawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, pressDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        stateDrawable.addState(new int[]{}, normalDrawable);
        return stateDrawable;
    }


    /**
     * 设置view的背景色
     *
     * @param view
     * @param heigh 高度
     */
    public void setGayBackground(View view, int heigh) {

        // heigh reaches getDrawable unconverted, so here it is a pixel corner radius, with a grey
        // fill and a stroke of the same color.
        view.setBackground(getDrawable(Color.parseColor("#C0C0C0"), heigh));

    }
}
