/*
 * An ImageView that clips each bitmap it is given to a rounded rectangle of a fixed size. Both
 * setImageBitmap and setImageDrawable lead to createRoundConerImage. That method needs setWidth
 * and setHeight to have been called with positive values first, because they size the output
 * bitmap. setRadius sets the corner radius, which is 20 px by default.
 */
package com.selmelia.jalvilio.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SampleRoundImageView extends ImageView {
	private float mRadius = 20f;
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private final static float DEFUALT_RADIUS = 20f;

	public SampleRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.mContext = context;
	}

	public SampleRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public SampleRoundImageView(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// mContext is still null while the ImageView superclass constructor runs, so any drawable
		// set from there is shown without rounding.
		if (mContext == null) {
			super.setImageDrawable(drawable);
			return;
		}
		// After construction, every drawable passed here must be a BitmapDrawable, or this cast
		// throws ClassCastException.
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bitmap = bd.getBitmap();
		bitmap = createRoundConerImage(bitmap);
		super.setImageDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		BitmapDrawable bd = new BitmapDrawable(mContext.getResources(), bm);
		setImageDrawable(bd);
	}

	public void setRadius(float radius) {
		this.mRadius = radius;
	}

	public void setHeight(int height) {
		this.mHeight = height;
	}

	public void setWidth(int width) {
		this.mWidth = width;
	}

	private Bitmap createRoundConerImage(Bitmap source) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Bitmap target = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		RectF rect = new RectF(0, 0, mWidth, mHeight);
		Bitmap s = Bitmap.createScaledBitmap(source, mWidth, mHeight, false);
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the scaled bitmap's
		// pixels only where the mask was drawn, which leaves the corners transparent.
		canvas.drawRoundRect(rect, mRadius, mRadius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(s, 0, 0, paint);
		return target;
	}

}
