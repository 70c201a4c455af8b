/*
 * Pairs each drawing mode with an int code used in saved settings; fromValue maps 2 to SIM and any
 * other code to DEFAULT.
 */
package com.evtania.app.office.support.pdf.params;

/**
 * 增强手写绘图模式
 */
public enum PDFDrawType {
    // 默认绘图方式
    DEFAULT(1),
    // 应用平滑的笔刷
    SIM(2);

    private final int value;

    PDFDrawType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static PDFDrawType fromValue(int value) {
        if (value == 2) {
            return SIM;
        }
        return DEFAULT;
    }
}
