/*
 * Mutable pair of a rectangle and a scale factor. The scale is set at construction, but the
 * rectangle stays null until setRect is called.
 */
package com.evtania.app.pdf.utils;

import com.evtania.app.pdf.fitz.Rect;

public class PointWithScale {
    private Rect rect;
    private float scale;

    public PointWithScale(float scale) {
        this.scale = scale;
    }

    public void setRect(Rect rect) {
        this.rect = rect;
    }

    public Rect getRect() {
        return this.rect;
    }

    public float getScale() {
        return this.scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
