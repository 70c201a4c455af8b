/* Stand-in for the MuPDF Android viewer's TextWord: a word and the box around it. */
package com.evtania.app.pdf.core;

import android.graphics.RectF;

public class TextWord extends RectF {
    public String w = "";

    public void Add(String text, RectF box) {
        w = w + text;
        union(box);
    }
}
