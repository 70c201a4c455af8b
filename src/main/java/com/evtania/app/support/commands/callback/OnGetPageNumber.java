/*
 * Callback that receives the page count read from the document.
 */
package com.evtania.app.support.commands.callback;

public interface OnGetPageNumber extends CommandCallback
{
  void callback(int pageCount);
}
