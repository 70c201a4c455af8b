/*
 * Centres an inline image vertically: getSize widens the line's font metrics around the font's
 * midline so the drawable fits, and draw translates the canvas so the drawable sits midway between
 * the line's top and bottom.
 */
package com.selmelia.jalvilio.android.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An ImageSpan (an emoticon in text) drawn centred on the text line rather than on its baseline.
 */
public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Drawable drawable, String source) {
        super(drawable, source);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        android.graphics.Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.descent - pfm.ascent;
            int drHeight = rect.bottom - rect.top;
            // With ascent -20 and descent 5, fontHeight is 25 and centerY is -8; a 40 px drawable
            // then gives ascent -28 and descent 12.
            int centerY = pfm.ascent + fontHeight / 2;
            fm.ascent = centerY - Math.max(drHeight, fontHeight) / 2;
            fm.top = fm.ascent;
            fm.descent = centerY + Math.max(drHeight, fontHeight) / 2;
            fm.bottom = fm.descent;
        }
        // The width taken in the line is the bounds' right edge, which equals the width when the
        // bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // A line from 0 to 40 with a 30 px drawable gives transY = (40 - 30) / 2 + 0 = 5.
        int transY = (bottom - top - d.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
