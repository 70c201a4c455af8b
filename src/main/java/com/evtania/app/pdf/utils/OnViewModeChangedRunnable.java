/*
 * Callback that receives the previous and the new reader view mode.
 */
package com.evtania.app.pdf.utils;

import com.evtania.app.pdf.view.impl.MuPDFReaderView;

public interface OnViewModeChangedRunnable {
    void run(MuPDFReaderView.Mode from, MuPDFReaderView.Mode to);
}
