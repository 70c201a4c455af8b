/*
 * An ImageView that can size itself to a picture's proportions. In the middle mode, setImageBitmap
 * rewrites the view's layout width and height from the bitmap before showing it. setImageMode can
 * do the same ahead of loading, from a "width,height" hint. Sizes are bounded by two dimension
 * resources read at construction, and aspect ratios beyond 3:1 are clamped to 3:1.
 */
package com.selmelia.jalvilio.android.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.DisplayUtils;
import com.selmelia.jalvilio.android.util.LogUtils;

/**
 * 专门用于班级圈的图片显示
 */
public class ClassCircleImageView extends ImageView
{

    public int maxImageWidthOrHeight;

    public int minImageWidthOrHeight;

    public ClassCircleImageView(Context context)
    {
        super(context);
        init(context);
    }

    public ClassCircleImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ClassCircleImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context)
    {
        maxImageWidthOrHeight = (int)context.getResources().getDimension(R.dimen.maxImageWidthOrHeight);
        minImageWidthOrHeight = (int)context.getResources().getDimension(R.dimen.classShareImages);
        // The view's own maximum width and height use the upper bound in either mode.
        this.setMaxHeight(maxImageWidthOrHeight);
        this.setMaxWidth(maxImageWidthOrHeight);
    }

    /*
     * 重设图片大小
     */
    @Override
    public void setImageBitmap(Bitmap bm)
    {
        // A null bitmap is ignored entirely, so any earlier image stays shown.
        if (bm != null)
        {
            float bitmapWidth = bm.getWidth();
            float bitmapHeight = bm.getHeight();

            if (ClassCircleImageView.IMAGE_MODE_MIDDLE == imageMode)
            {// 自适应模式
                fixImageModeMiddle(bitmapWidth, bitmapHeight);
            }

            super.setImageBitmap(bm);
        }
    }

    private void fixImageModeMiddle(float bitmapWidth, float bitmapHeight)
    {
        float radio;

        // The parent must supply RelativeLayout params, or this cast fails.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)this.getLayoutParams();
        // 宽高都小于最小值 等比例显示，把较大边顶到最小宽度
        if (bitmapWidth <= minImageWidthOrHeight && bitmapHeight <= minImageWidthOrHeight)
        {
            // With a minimum of 100, a 50 by 25 bitmap gives radio 2 and a 100 by 50 view; a
            // square bitmap takes the height branch and becomes 100 by 100.
            radio = bitmapWidth / bitmapHeight;

            if (bitmapWidth > bitmapHeight)
            {// 宽比较大
                lp.width = minImageWidthOrHeight;
                lp.height = (int)(lp.width / radio);

            }
            else
            {// 高比较大
                lp.height = minImageWidthOrHeight;
                lp.width = (int)(lp.height * radio);
            }
            this.setLayoutParams(lp);
        }
        // 宽高都小于显示范围 原图显示
        else if (bitmapWidth <= maxImageWidthOrHeight && bitmapHeight <= maxImageWidthOrHeight)
        {
            lp.width = (int)DisplayUtils.getRealPx(bitmapWidth);
            lp.height = (int)DisplayUtils.getRealPx(bitmapHeight);

            this.setLayoutParams(lp);
        }
        // 宽高中有一边是超过显示范围的
        else
        {
            // With a maximum of 300, a 900 by 200 bitmap (ratio 4.5) is clamped to 300 by 100,
            // while 600 by 400 becomes 300 by 200. A square bitmap above the maximum takes the
            // height branch and becomes 300 by 300.
            if (bitmapWidth > bitmapHeight)
            {// 宽比较大
                radio = bitmapWidth / bitmapHeight;
                if (radio > 3)
                {
                    lp.width = maxImageWidthOrHeight;
                    lp.height = maxImageWidthOrHeight / 3;

                    this.setLayoutParams(lp);
                }
                else
                {
                    radio = bitmapWidth / bitmapHeight;
                    lp.width = maxImageWidthOrHeight;
                    lp.height = (int)(maxImageWidthOrHeight / radio);

                    this.setLayoutParams(lp);
                }
            }
            else
            {// 高比较大
                radio = bitmapHeight / bitmapWidth;
                if (radio > 3)
                {
                    lp.width = maxImageWidthOrHeight / 3;
                    lp.height = maxImageWidthOrHeight;

                    this.setLayoutParams(lp);
                }
                else
                {
                    radio = bitmapHeight / bitmapWidth;
                    lp.width = (int)(maxImageWidthOrHeight / radio);
                    lp.height = maxImageWidthOrHeight;

                    this.setLayoutParams(lp);
                }
            }
        }
    }

    /** <正常默认模式>. */
    public static final int IMAGE_MODE_NORMAL = 0;

    /** <固定宽高自适应模式>. */
    public static final int IMAGE_MODE_MIDDLE = IMAGE_MODE_NORMAL + 1;

    /** <对应[IMAGE_MODE_NORMAL, IMAGE_MODE_MIDDLE]. */
    private int imageMode = IMAGE_MODE_NORMAL;

    public int getImageMode()
    {
        return imageMode;
    }

    public void setImageMode(int imageMode, String picTips)
    {
        // The mode is stored first and kept even if the hint fails to parse.
        this.imageMode = imageMode;
        // A non-empty hint resizes the view at once, whatever mode is passed. Only the first two
        // comma-separated parts are read, and a malformed hint is logged rather than thrown.
        if (!Validators.isEmpty(picTips))
        {
            String[] wh = picTips.split(",");
            try
            {
                int w = Integer.parseInt(wh[0]);
                int h = Integer.parseInt(wh[1]);
                fixImageModeMiddle(w, h);
            }
            catch (NumberFormatException | ArrayIndexOutOfBoundsException e)
            {
                e.printStackTrace();
                LogUtils.error(ClassCircleImageView.class.getSimpleName(), "picTips error :" + picTips);
            }
        }
    }
}
