package com.evtania.app.office.support.pdf.params;

/**
 * PDF页面朝向（横向或者纵向）
 * Orientation of PDF Pages
 */
public enum PDFPageOrientation {
    // 横向
    HORIZON,
    // 纵向
    VERTICAL;

    /**
     * Only the exact, case-sensitive "HORIZON" yields HORIZON; null or any other string gives
     * VERTICAL.
     */
    public static PDFPageOrientation fromName(String name) {
        if ("HORIZON".equals(name)) {
            return HORIZON;
        }
        return VERTICAL;
    }
}
