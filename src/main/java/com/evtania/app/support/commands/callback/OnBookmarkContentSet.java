/*
 * Callback that receives the result string after bookmark content is set.
 */
package com.evtania.app.support.commands.callback;

public interface OnBookmarkContentSet extends CommandCallback
{
  void callback(String result);
}
