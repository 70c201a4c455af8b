/* Stand-in for the MuPDF ("fitz") Java binding's Image: holds the native pointer field that
 * subclasses fill; no native library is loaded. */
package com.evtania.app.pdf.fitz;

public class Image {
    protected long pointer;

    protected Image(long pointer) {
        this.pointer = pointer;
    }
}
