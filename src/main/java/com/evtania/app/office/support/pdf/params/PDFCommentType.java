package com.evtania.app.office.support.pdf.params;

/**
 * Constant names are persisted by name in preferences, parcels and streams and read back with
 * valueOf, so renaming a constant breaks data already stored.
 */
public enum PDFCommentType {
    /**
     * 手指批注，触控笔翻页 ( Use fingers to annotate and a touch pen to turn pages. )
     */
    USE_FINGER("使用手指批注，触控笔翻页"),

    /**
     * 触控笔批注，手指翻页 ( Use a touch pen to annotate and fingers to turn pages. )
     */
    USE_PEN("使用触控笔批注，手指翻页"),
    
    /**
     * 默认模式（Default mode.）
     */
    DEFAULT("默认模式");

    private String usage;

    PDFCommentType(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
