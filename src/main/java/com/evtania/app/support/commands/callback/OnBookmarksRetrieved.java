/*
 * Callback that receives the list of bookmarks a command retrieved.
 */
package com.evtania.app.support.commands.callback;

import com.evtania.app.support.appcompat.BookmarkList;

public interface OnBookmarksRetrieved extends CommandCallback
{
  void callback(BookmarkList bookmarkList);
}
