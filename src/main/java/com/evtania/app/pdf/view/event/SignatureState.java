/*
 * Three values a signature state can take: NoSupport, Unsigned and Signed.
 */
package com.evtania.app.pdf.view.event;

public enum SignatureState {
    NoSupport,
    Unsigned,
    Signed,
}
