/*
 * Builds an action-sheet dialog made of an optional title row, one row per name with its own
 * listener, and an optional cancel row below a 10-pixel separator. The show overloads fill a
 * Builder, call create, and set the window to full width and content height with a y offset of
 * half the display height. None of the overloads shows the dialog, so the caller must call show.
 * Because the display metrics come from a cast to Activity, those overloads need an Activity as
 * the context. An item row dismisses the dialog only when its listener is non-null, while the
 * cancel row always dismisses it.
 */
package com.selmelia.jalvilio.android.util.popupwindow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;

import java.util.List;

/**
 * 弹窗工具类
 */
public class PopupWindowUtils
{

    /**
     * Passes null colors, so every row keeps the layout's default text color.
     */
    public static Dialog show(Context activity, String[] names, List<OnPopupItemClick> clickListeners, String topText, final OnPopupItemClick topClickListener, boolean isShowLine)
    {
        return show(activity, names, null, clickListeners, topText, topClickListener, isShowLine);
    }

    /**
     * isShowLine goes to setHasCancelArea, so it adds the separator and the cancel row together.
     * No cancel listener is set here, so that row only dismisses.
     */
    public static Dialog show(Context activity, String[] names, String[] colors, List<OnPopupItemClick> clickListeners, String topText, final OnPopupItemClick topClickListener, boolean isShowLine)
    {

        Builder builder = new Builder(activity);
        builder.setNames(names);
        builder.setColors(colors);
        builder.setClickListeners(clickListeners);
        builder.setTopText(topText);
        builder.setTopClickListener(topClickListener);
        builder.setHasCancelArea(isShowLine);

        Dialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.anim_popupwindow);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        // Needs an Activity, because any other Context fails this cast with a ClassCastException.
        lp.y = DisplayUtils.getDisplayMetrics((Activity) activity).heightPixels / 2;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        // Returned unshown, with outside touches cancelling it.
        return dialog;
    }

    /**
     * This overload has no title row. cancelOutSide controls both outside touches and the back
     * key. When it is false, the dialog closes only through an item row with a listener or through
     * the cancel row.
     */
    public static Dialog show(Context activity, String[] names, List<OnPopupItemClick> clickListeners, boolean hasCancelArea, final OnPopupItemClick cancelListener, boolean cancelOutSide)
    {

        Builder builder = new Builder(activity);
        builder.setNames(names);
        builder.setClickListeners(clickListeners);
        builder.setHasCancelArea(hasCancelArea);
        builder.setCancelListener(cancelListener);

        Dialog dialog = builder.create();
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setWindowAnimations(R.style.anim_popupwindow);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.x = 0;
        lp.y = DisplayUtils.getDisplayMetrics((Activity) activity).heightPixels / 2;
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(cancelOutSide);
        dialog.setCancelable(cancelOutSide);
        return dialog;
    }

    /**
     * The height is in pixels, because it goes straight into LayoutParams. The view is added first
     * and then given these params, which replace the ones it was added with.
     */
    public static void createLine(LinearLayout addAreaView, Context context, int color, int heigth)
    {
        View line = new View(context);
        line.setBackgroundColor(color);
        addAreaView.addView(line);
        LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heigth);
        line.setLayoutParams(lineLayoutParams);
    }

    /**
     * 弹窗工具类
     */
    public static class Builder
    {
        private Context context;
        /**
         * Must be non-null, because create loops over it to build one row per name.
         */
        private String[] names;
        /**
         * Must have at least as many entries as names, with entry i belonging to names[i]. A null
         * entry gives a row that does nothing when tapped.
         */
        private List<OnPopupItemClick> clickListeners;
        private boolean hasCancelArea;

        private String topText;
        private OnPopupItemClick topClickListener;

        private OnPopupItemClick cancelListener;

        /**
         * Used only when its length equals that of names. Each entry goes through
         * Color.parseColor, for example "#FF0000".
         */
        private String[] colors;

        public Builder(Context context)
        {
            this.context = context;
        }

        public void setContext(Context context)
        {
            this.context = context;
        }

        public void setNames(String[] names)
        {
            this.names = names;
        }

        public void setColors(String[] colors)
        {
            this.colors = colors;
        }

        public void setClickListeners(List<OnPopupItemClick> clickListeners)
        {
            this.clickListeners = clickListeners;
        }

        public void setTopText(String topText)
        {
            this.topText = topText;
        }

        public void setTopClickListener(OnPopupItemClick topClickListener)
        {
            this.topClickListener = topClickListener;
        }

        public void setCancelListener(OnPopupItemClick cancelListener)
        {
            this.cancelListener = cancelListener;
        }

        public void setHasCancelArea(boolean hasCancelArea)
        {
            this.hasCancelArea = hasCancelArea;
        }

        /**
         * Adds rows to addArea in a fixed order: the title when topText is non-empty, then one row
         * per name, then the separator and cancel row when hasCancelArea is set.
         */
        public Dialog create()
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Dialog dialog = new Dialog(context, R.style.Dialog);

            View layout = inflater.inflate(R.layout.common_popup, null);

            LinearLayout addAreaView = (LinearLayout) layout.findViewById(R.id.addArea);
            if (!Validators.isEmpty(topText))
            {
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_popup_item, null);
                TextView btn = (TextView) itemLayout.findViewById(R.id.popup_item_text);
                btn.setText(topText);
                btn.setTextAppearance(context, R.style.common_popup_top_text);
                // A title with a listener is clickable and dismisses the dialog. Without a
                // listener it gets a plain white background and does nothing.
                if (topClickListener != null)
                {
                    btn.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            topClickListener.onClick();
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    btn.setBackgroundColor(Color.WHITE);
                }

                View popup_item_line = itemLayout.findViewById(R.id.popup_item_line);
                // The title row always shows its divider, separating it from the first item.
                popup_item_line.setVisibility(View.VISIBLE);

                addAreaView.addView(itemLayout);
            }

            for (int i = 0; i < names.length; i++)
            {
                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_popup_item, null);
                TextView btn = (TextView) itemLayout.findViewById(R.id.popup_item_text);
                btn.setText(names[i]);
                // Any length mismatch ignores colors entirely instead of coloring only some rows.
                if(colors != null && colors.length == names.length){
                    btn.setTextColor(Color.parseColor(colors[i]));
                }

                // Throws IndexOutOfBoundsException when clickListeners has fewer entries than
                // names.
                final OnPopupItemClick click = clickListeners.get(i);

                btn.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // With a null listener the tap is ignored and the dialog stays open.
                        if (click != null)
                        {
                            click.onClick();
                            dialog.dismiss();
                        }
                    }
                });
                // Shows a divider under every item except the last. For example, three names give
                // dividers under the first two.
                if (i != names.length - 1)
                {
                    View popup_item_line = itemLayout.findViewById(R.id.popup_item_line);
                    popup_item_line.setVisibility(View.VISIBLE);
                }
                addAreaView.addView(itemLayout);
            }

            if (hasCancelArea)
            {

                // A 10-pixel separator in color_member_bg sets the cancel row apart from the
                // items.
                createLine(addAreaView, context, context.getResources().getColor(R.color.color_member_bg), 10);

                LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.common_popup_item, null);
                TextView btn = (TextView) itemLayout.findViewById(R.id.popup_item_text);
                // The label comes from the qu_xiao string resource.
                btn.setText(R.string.qu_xiao);
                addAreaView.addView(itemLayout);

                btn.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Unlike item rows, the cancel row dismisses the dialog even when no
                        // cancel listener is set.
                        if (cancelListener != null)
                        {
                            cancelListener.onClick();
                        }
                        dialog.dismiss();
                    }
                });

            }
            dialog.setContentView(layout);
            return dialog;
        }
    }

    /**
     * 点击事件回调
     */
    public interface OnPopupItemClick
    {
        /**
         * Takes no arguments, so no row index is passed back and each row needs its own listener
         * to tell taps apart.
         */
        public void onClick();
    }

}
