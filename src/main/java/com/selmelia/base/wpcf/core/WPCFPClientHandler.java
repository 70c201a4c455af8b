/*
 * Callbacks that the owner of a WPCFPClient implements for pushed messages, send confirmations and
 * kicks; every method takes the clientId.
 */
package com.selmelia.base.wpcf.core;

import org.apache.mina.core.session.IoSession;

public interface WPCFPClientHandler {

	public void receivedMessage(String clientId, IoSession session, String clientName, String messageId, int command, byte[] messageBody);

	public void messageResponsed(String clientId, String clientName, String messageId, int command, byte[] messageBody);

	public void kickedOutByServer(String clientId, int kickType);

}
