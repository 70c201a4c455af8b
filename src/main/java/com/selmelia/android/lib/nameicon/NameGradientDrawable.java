/*
 * Draws a name as centered text on top of the gradient background. draw() lets the superclass
 * paint the shape first, then paints the name with a new anti-aliased Paint; the setters only
 * store values for the next draw.
 */
package com.selmelia.android.lib.nameicon;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;

public class NameGradientDrawable extends GradientDrawable {
	private String name;
	private int textColor = Color.WHITE;

	public void setName(String name) {
		this.name = name;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setAntiAlias(true);

		// Text size follows the canvas height, e.g. a 100-pixel-high canvas gives (int)(100 *
		// 0.28) = 28 pixels.
		int textSize = (int) (canvas.getHeight() * 0.28);
		paint.setTextSize(textSize);
		Rect rect = new Rect();
		if (!TextUtils.isEmpty(name)) {
			paint.getTextBounds(name, 0, name.length(), rect);
			int x = (canvas.getWidth() - rect.width()) / 2;
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();

			// ascent is negative, so subtracting ascent+descent from the height and halving puts
			// the baseline where the glyphs sit vertically centered.
			int y = (canvas.getHeight() - (fm.ascent + fm.descent)) / 2;

			canvas.drawText(name, x, y, paint);
		}
	}
}
