/*
 * Point with an extra weight w. Both constructors copy the coordinates into this object's own
 * Point instead of keeping the caller's instance.
 */
package com.evtania.app.pdf.utils;

import com.evtania.app.pdf.fitz.Point;

public class ZPoint {
    public Point p = new Point(0, 0);
    public float w = 1;

    public ZPoint(float x, float y, float w) {
        p.x = x;
        p.y = y;
        this.w = w;
    }

    public ZPoint(Point input, float w) {
        p.x = input.x;
        p.y = input.y;
        this.w = w;
    }

    public String toString() {
        return "ZPoint{" + "p=" + p + ", w=" + w + '}';
    }

    /**
     * Returns a new ZPoint, so later changes to this point's p do not reach the copy.
     */
    synchronized ZPoint copy() {
        return new ZPoint(this.p, this.w);
    }
}
