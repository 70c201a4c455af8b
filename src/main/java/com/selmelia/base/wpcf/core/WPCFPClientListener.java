/*
 * Tells a WPCFPClient's owner, by clientId, about login results and lost connections.
 */
package com.selmelia.base.wpcf.core;

public interface WPCFPClientListener
{

    public void onLogined(String clientId, int loginStatus);

    public void onDisconnected(String clientId);

}
