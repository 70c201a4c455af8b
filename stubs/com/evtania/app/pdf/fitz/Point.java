/* Stand-in for the MuPDF ("fitz") Java binding's Point: a mutable x/y pair. */
package com.evtania.app.pdf.fitz;

public class Point {
    public float x;
    public float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return "[" + x + " " + y + "]";
    }
}
