package com.evtania.app.office.support.wps.controller;

import android.content.Context;

/**
 * Encryption hook an app may name in its manifest meta-data {@code kt.crypto_impl} (a class
 * with a public no-argument constructor). The WPS services ask it whether a document is
 * encrypted before they open it.
 */
public interface CryptoAction {

    /**
     * @param context          application context
     * @param filePath         local path of the document
     * @param uniqueIdentifier key of the editing session
     * @return true when the file is stored encrypted
     */
    boolean isFileEncrypted(Context context, String filePath, String uniqueIdentifier);
}
