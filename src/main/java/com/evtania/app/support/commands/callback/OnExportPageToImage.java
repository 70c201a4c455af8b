/*
 * Callback reporting, for one page index, the image file path and whether the export succeeded.
 */
package com.evtania.app.support.commands.callback;

public interface OnExportPageToImage extends CommandCallback
{
  void callback(int pageIndex, String filePath, boolean result);
}
