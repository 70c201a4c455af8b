/*
 * Enum with two constants, NATIVE and SIM, and no behaviour of its own.
 */
package com.evtania.app.pdf.view;

public enum DrawingType {
    NATIVE,
    SIM
}
