/*
 * Html.ImageGetter that turns an img source string into a drawable by looking the source up in a
 * supplied map of names to resource ids. The drawable is sized either to fixed bounds or to its
 * own intrinsic size.
 */
package com.selmelia.jalvilio.android.resourse;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import java.util.Map;

public class ImgGetter4Bq implements Html.ImageGetter {
    private final Context context;
    private final Map<String, Integer> bqImageMap;
    private final int width;
    private final int height;


    public ImgGetter4Bq(Context context, Map<String, Integer> bqImageMap, int width, int height) {
        this.context = context;
        this.bqImageMap = bqImageMap;
        this.width = width;
        this.height = height;
    }

    @Override
    public Drawable getDrawable(String source) {
        Integer resid = bqImageMap.get(source);
        Drawable drawable=null;
        // An unknown source yields null.
        if(resid==null){

        }else{
            drawable = context.getResources().getDrawable(resid);
            // The intrinsic size is used only when both sizes are 0. With width 0 and height 28,
            // for example, the bounds become 0,0,0,28.
            if (width == 0 && height == 0) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            } else {
                drawable.setBounds(0, 0, width, height);
            }
        }

        return drawable;
    }

}
