/*
 * Maps a numeric skin type to the colors and drawables used by footers, top popup menus and header
 * bars, and applies them to views. Static helpers pick fixed ARGB values with switch statements or
 * load drawables through SkinResourcesUtils. Instance methods use the stored Context to decode
 * images from classpath resources, under paths built from the skin type. The tiling and nine-patch
 * builders all go through the same private bitmap loader.
 */
package com.selmelia.jalvilio.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.entity.LoginedUser;

import java.io.InputStream;

import solid.ren.skinlibrary.utils.SkinResourcesUtils;

public class SkinChooseUtil {
    
    /**
     * Supplies the Resources for every instance-level decode; only the constructor sets it.
     */
    private Context context;
    
    public SkinChooseUtil(Context context) {
        this.context = context;
    }
    
    /**
     * 获取底部等的文字颜色
     */
    public static int getFooterTextColor(int skinType) {
        // Starts at the value returned for types 1 and 7, which fall through to break without
        // reassigning it; a type outside 1 to 7, such as 0, takes the default branch instead.
        int color = 0xFF818181;
        switch (skinType) {
        case 1:
        case 7:
            break;
        case 2:
            color = 0xFF606060;
            break;
        case 3:
            color = 0xFF999999;
            break;
        case 4:
            color = 0xFF7D1A46;
            break;
        case 5:
            color = 0xFFFFFFFF;
            break;
        case 6:
            color = 0xFFFFFFFF;
            break;
        default:
            color = 0xFFACACAC;
            break;
        }
        return color;
    }
    
    /**
     * 获取底部等的选中状态文字颜色
     */
    public static int getFooterTextSelColor(int skinType) {
        // Types 2 and 7 keep this initial value; every other type is reassigned, and types 4, 5
        // and 6 all give opaque white.
        int color = 0xFF1687F0;
        switch (skinType) {
        case 1:
            color = 0xFF3596DD;
            break;
        case 2:
        case 7:
            break;
        case 3:
            color = 0xFF37B097;
            break;
        case 4:
            color = 0xFFFFFFFF;
            break;
        case 5:
            color = 0xFFFFFFFF;
            break;
        case 6:
            color = 0xFFFFFFFF;
            break;
        default:
            color = 0xFF0EC587;
            break;
        }
        return color;
    }
    
    /**
     * 获取顶部弹出菜单的背景颜色
     */
    public static int getTopPopupBgColor(int skinType) {
        // Left unassigned here because every branch, default included, sets it; type 7 has no case
        // in this switch, so it gets the default like any unknown type.
        int color;
        switch (skinType) {
        case 1:
            color = 0xFF49A0E0;
            break;
        case 2:
            color = 0xFF10B054;
            break;
        case 3:
            color = 0xFF1BB493;
            break;
        case 4:
            color = 0xFFFF8AA1;
            break;
        case 5:
            color = 0xFF016EBF;
            break;
        case 6:
            color = 0xFFFF85B9;
            break;
        default:
            color = 0xFF0EC587;
            break;
        }
        return color;
    }
    
    /**
     * 获取顶部弹出菜单的点击背景颜色
     */
    public static int getTopPopupBgPressColor(int skinType) {
        int color;
        switch (skinType) {
        case 1:
            color = 0xFF2E8BDD;
            break;
        case 2:
            color = 0xFF1CBF61;
            break;
        case 3:
            color = 0xFF0AA988;
            break;
        case 4:
            color = 0xFFFF9CAF;
            break;
        case 5:
            color = 0xFF0166B1;
            break;
        case 6:
            color = 0xFFFF9EC8;
            break;
        default:
            color = 0xFF10AC77;
            break;
        }
        return color;
    }
    
    /**
     * 获取顶部弹出菜单的线颜色
     */
    public static int getTopPopupBgLineColor(int skinType) {
        int color;
        switch (skinType) {
        case 1:
            color = 0xFF53ADEF;
            break;
        case 2:
            color = 0xFF04A749;
            break;
        case 3:
            color = 0xFF16AA8B;
            break;
        case 4:
            color = 0xFFFF7B96;
            break;
        case 5:
            color = 0xFF0066B2;
            break;
        case 6:
            color = 0xFFFF90BF;
            break;
        default:
            color = 0xFF626262;
            break;
        }
        return color;
    }
    
    /**
     * Applies one color to each view in turn; a null or empty varargs array returns at once, but
     * each element must be non-null.
     */
    public static void setViewBackgroundColor(int color, View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        
        for (int i = 0; i < views.length; i++) {
            views[i].setBackgroundColor(color);
        }
    }
    
    /**
     * The same Drawable instance is set on every view rather than one per view.
     */
    public static void setViewBackgroundDrawable(Drawable drawable, View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        
        for (int i = 0; i < views.length; i++) {
            views[i].setBackgroundDrawable(drawable);
        }
    }
    
    public static void setViewTouchListener(View.OnTouchListener listener, View... views) {
        if (views == null || views.length == 0) {
            return;
        }
        
        for (int i = 0; i < views.length; i++) {
            views[i].setOnTouchListener(listener);
        }
        
    }
    
    /**
     * Sets the normal background at once, then swaps to the pressed image on ACTION_DOWN and back
     * on ACTION_UP. Paths are built as "skin/type" + skinType + suffix with no separator added, so
     * each suffix must carry its own.
     */
    public void setQuickMenuItem(View quickMenuItem, final int skinType, final String bgPath, final String pressBgPath) {
        quickMenuItem.setBackgroundDrawable(getDrawable("skin/type" + skinType + bgPath));
        
        quickMenuItem.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundDrawable(getDrawable("skin/type" + skinType + pressBgPath));
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundDrawable(getDrawable("skin/type" + skinType + bgPath));
                }
                // Returning false leaves the event unconsumed, so the view's own press and click
                // handling still runs after the background swap.
                return false;
            }
        });
        
    }
    
    public static Drawable getHeadDrawable(Context context, LoginedUser loginedUser) {
        // A null user and every skin other than SKIN_BLUE collapse to SKIN_DEFAULT, so only two
        // header drawables can be chosen.
        int skinType = 0;
        if (loginedUser == null) {
            skinType = LoginedUser.SKIN_DEFAULT;
        }
        else {
            if (loginedUser.getSkinType() == LoginedUser.SKIN_BLUE) {
                skinType = LoginedUser.SKIN_BLUE;
            }
            else {
                skinType = LoginedUser.SKIN_DEFAULT;
            }
        }
        
        Drawable headDrawable = null;
        if (skinType == LoginedUser.SKIN_DEFAULT) {
            headDrawable = context.getResources().getDrawable(R.drawable.head_bg_shape);
        }
        else {
            headDrawable = context.getResources().getDrawable(R.drawable.head_bg_shape_blue);
        }
        return headDrawable;
    }
    
    public static void setHeadBackground(Context context , LoginedUser loginedUser , View v){
    	 Drawable headDrawable = getHeadDrawable(context,loginedUser);
	   	 if(headDrawable!=null){
	   		 SkinChooseUtil.setViewBackgroundDrawable(headDrawable, v);
	   	 }
    }
    
    /**
     * Unlike the user-based overload, the blue branch also restyles children of v. It looks up
     * returnBtn1, leftBtn, returnBtn2, title and rightBtn2 by id and casts them, so v must contain
     * all five with those view types. Other skins change only the background and leave child
     * colors as they were.
     */
    public static void setHeadBackground(Context context ,int skinType, View v) {
        if(v!=null){
            Drawable headDrawable = null;
            if (skinType == LoginedUser.SKIN_BLUE) {
                headDrawable = context.getResources().getDrawable(R.drawable.head_bg_shape_blue);
                ImageView returnBtn1=(ImageView)v.findViewById(R.id.returnBtn1);
                returnBtn1.setBackgroundResource(R.drawable.btn_office_back);
                //蓝色
                TextView leftBtn =(TextView)v.findViewById(R.id.leftBtn);
                leftBtn.setTextColor(Color.parseColor("#FFFFFF"));
                Button returnBtn2=(Button)v.findViewById(R.id.returnBtn2);
                returnBtn2.setTextColor(Color.parseColor("#FFFFFF"));
                TextView title= (TextView)v.findViewById(R.id.title);
                title.setTextColor(Color.parseColor("#FFFFFF"));
                Button rightBtn2 =(Button)v.findViewById(R.id.rightBtn2);
                rightBtn2.setTextColor(Color.parseColor("#FFFFFF"));
            }
            else {
                headDrawable = context.getResources().getDrawable(R.drawable.head_bg_shape);
            }
	   	    if(headDrawable!=null){
	   	        setViewBackgroundDrawable(headDrawable, v);
	   	    }
        }
   }
    
    /**
     * Reads the file from the classpath through the class loader, not from res. The TypedValue
     * with a fixed density of 320 tells the framework which density the image was made for, so it
     * is scaled to the device screen.
     */
    private Drawable getDrawable(String path) {
        InputStream in = this.getClass().getClassLoader().getResourceAsStream(path);
        TypedValue value = new TypedValue();
        value.density = 320;
        return Drawable.createFromResourceStream(context.getResources(), value, in, "", null);
    }
    
    /**
     * Uses the same classpath lookup and fixed density as the Drawable loader; callers below treat
     * a null result as a missing image.
     */
    private Bitmap getBitmap(String path) {
        InputStream in = this.getClass().getClassLoader().getResourceAsStream(path);
        TypedValue value = new TypedValue();
        value.density = 320;
        return BitmapFactory.decodeResourceStream(context.getResources(), value, in, null, null);
    }
    
    public NinePatchDrawable getNinePatchDrawable(String path) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap == null) {
            return null;
        }
        
        // The chunk taken from the decoded bitmap is passed to the drawable unchanged; only the
        // padding rectangle is read from its deserialized form.
        byte[] chunk = bitmap.getNinePatchChunk();
        Rect rect = null;
        try {
            NinePatchChunk ninePatchChunk = NinePatchChunk.deserialize(chunk);
            rect = ninePatchChunk.mPaddings;
        }
        catch (Exception e) {
            e.printStackTrace();
            rect = new Rect();
        }
        return new NinePatchDrawable(context.getResources(), bitmap, chunk, rect, "");
    }
    
    public Bitmap createRepeaterReturnBitmap(int width, String bitmap) {
        Bitmap img = getBitmap(bitmap);
        if (img == null) {
            return null;
        }
        
        int w = img.getWidth();
        // Ceiling division gives the number of tiles needed to cover width. For width 100 and a
        // 30-pixel image, (100 + 29) / 30 = 4 tiles, drawn at x 0, 30, 60 and 90, with the last
        // one clipped to 10 pixels.
        int rc = (width + w - 1) / w;
        // The output keeps the source height; only the width grows through tiling.
        Bitmap bmp = Bitmap.createBitmap(width, img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int i = 0; i < rc; i++) {
            canvas.drawBitmap(img, w * i, 0, null);
        }
        return bmp;
    }
    
    /**
     * 重复图片
     * 
     * @param width
     * @param bitmap
     * @return
     */
    public Drawable createRepeater(int width, String bitmap) {
        Bitmap img = getBitmap(bitmap);
        if (img == null) {
            return null;
        }
        
        int w = img.getWidth();
        // A zero-width image would make the tile count divide by zero, so it returns null, the
        // same as a missing image.
        if (w == 0) {
            return null;
        }
        int rc = (width + w - 1) / w;
        Bitmap bmp = Bitmap.createBitmap(width, img.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int i = 0; i < rc; i++) {
            canvas.drawBitmap(img, w * i, 0, null);
        }
        // Passing the context's Resources lets the BitmapDrawable take the display density from
        // them.
        return new BitmapDrawable(context.getResources(), bmp);
    }
    
    public static void setTypeFace(Typeface typeface, TextView... textViews) {
        // The array must be non-null; every element gets the same Typeface.
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTypeface(typeface);
        }
    }
    
    public static <T extends TextView> void setDrawableLeft(T t, int id) {
        // The drawable is fetched before t is checked, so a null t still costs a lookup but
        // changes nothing.
        Drawable drawable = getDrawable(id);
        if (t != null) {
            t.setCompoundDrawables(drawable, null, null, null);
        }
    }
    
    public static <T extends TextView> void setDrawableTop(T t, int id) {
        Drawable drawable = getDrawable(id);
        if (t != null) {
            t.setCompoundDrawables(null, drawable, null, null);
        }
    }
    
    public static <T extends TextView> void setDrawableRight(T t, int id) {
        Drawable drawable = getDrawable(id);
        if (t != null) {
            t.setCompoundDrawables(null, null, drawable, null);
        }
    }
    
    /**
     * setCompoundDrawables draws with whatever bounds the drawable already has, so bounds are set
     * to the intrinsic size here; otherwise the icon would have empty bounds.
     */
    private static Drawable getDrawable(int resourceId) {
        Drawable drawable = SkinResourcesUtils.getDrawable(resourceId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
}
