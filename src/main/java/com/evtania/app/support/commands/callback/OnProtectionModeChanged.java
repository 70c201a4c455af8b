/*
 * Callback reporting whether a protection mode change succeeded, with a settings string.
 */
package com.evtania.app.support.commands.callback;

public interface OnProtectionModeChanged extends CommandCallback
{
  public void callback(boolean result, String settings);
}
