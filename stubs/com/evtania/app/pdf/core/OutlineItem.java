/* Stand-in for the MuPDF Android viewer's OutlineItem: one entry of a PDF outline. */
package com.evtania.app.pdf.core;

public class OutlineItem {
    /** Depth in the outline, 0 for top-level entries. */
    public final int level;
    public final String title;
    /** Zero-based page index the entry points at, -1 when unknown. */
    public final int page;

    public OutlineItem(int level, String title, int page) {
        this.level = level;
        this.title = title;
        this.page = page;
    }
}
