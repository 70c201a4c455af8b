/*
 * Enum of product configurations, each holding the code strings passed to its constructor; several
 * constants are marked deprecated.
 */
package com.evtania.app.support.appcompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Product {

    @Deprecated
    OFFICE_YOZO("PDF", "YOZO"), @Deprecated
    OFFICE_PRO("WPS"),
    @Deprecated
    OFFICE_WPS("WPS"),
    OFFICE_ENT("PDF", "WPS", "YOZO"),
    OFFICE_STARTUP("STARTUP"),
    OFFICE_STARTUP_PDF("STARTUP", "PDF"),
    PDF_STANDALONE("PDF");

    private List<String> codes = new ArrayList<>();

    Product(String... codes) {
        Collections.addAll(this.codes, codes);
    }

    /**
     * Returns the constant's own list, not a copy, so a caller's add or remove changes it for
     * every user.
     */
    public List<String> getCodes() {
        return codes;
    }

}
