/*
 * Visitor that is called at each line start, for each word, and at each line end.
 */
package com.evtania.app.pdf.view;

import com.evtania.app.pdf.core.TextWord;

public interface TextProcessor {
    void onStartLine();
    void onWord(TextWord word);
    void onEndLine();
}
