/* Stand-in for the SingSound speech-scoring SDK (com.xs): told how each scoring request ended. */
package com.xs.impl;

import com.constraint.ResultBody;

/**
 * Told how each scoring request ended (in place of ResultListener.onEnd(int, String) when set).
 */
public interface OnEndCallback {
    void onEnd(ResultBody resultBody);
}
