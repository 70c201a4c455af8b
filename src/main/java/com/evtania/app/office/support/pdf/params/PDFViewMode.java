/*
 * Maps the read and write viewing modes to the int codes 0 and 1 used in saved settings; fromValue
 * treats any other code as READ.
 */
package com.evtania.app.office.support.pdf.params;

public enum PDFViewMode {
    READ(0), //
    WRITE(1);

    private int value;

    PDFViewMode(int value) {
        this.value = value;
    }

    public static PDFViewMode fromValue(int value) {
        return value == 1 ? WRITE : READ;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.name() + "(" + Integer.toString(value) + ")";
    }
}
