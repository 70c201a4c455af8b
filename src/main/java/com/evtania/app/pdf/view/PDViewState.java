/*
 * Enum of four view states: read, sign, text and search.
 */
package com.evtania.app.pdf.view;

public enum PDViewState {
    READ,
    SIGN,
    TEXT,
    SEARCH
}
