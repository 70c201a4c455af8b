/*
 * Callback that receives a bookmark's content as a string.
 */
package com.evtania.app.support.commands.callback;

public interface OnBookmarkContentRetrieved extends CommandCallback
{
  void callback(String bookmarkContent);
}
