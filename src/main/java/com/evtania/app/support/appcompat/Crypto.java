/*
 * Crypto provider contract: an enabled check plus encrypt and decrypt pairs for local and server
 * byte data.
 */
package com.evtania.app.support.appcompat;

public interface Crypto {

    boolean cryptoEnabled();

    byte[] encryptLocal(byte[] input);

    byte[] decryptLocal(byte[] input);

    byte[] encryptServer(byte[] input);

    byte[] decryptServer(byte[] input);

}
