/*
 * Lists the document's bookmarks. executeInternal marks the command pending and sends
 * GET_WPS_BOOKMARKS with no arguments. On code 3301, handleCallbackMessage clears pending, reads a
 * BookmarkList parcelable and hands it to an OnBookmarksRetrieved callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.appcompat.BookmarkList;
import com.evtania.app.support.commands.callback.CommandCallback;
import com.evtania.app.support.commands.callback.OnBookmarksRetrieved;

public class RetrieveBookmarksCmd extends WPSDocumentServiceCommand {

    public RetrieveBookmarksCmd(Context context) {
        super(context);
    }

    @Override
    protected void handleCallbackMessage(int what, Bundle data) {
        if (what == 3301) {
            setPending(false);
            // A missing key gives null, which is passed to the callback unchanged; a parcelable of
            // another type makes this cast throw ClassCastException.
            BookmarkList bookmarkList = (BookmarkList) data.getParcelable("WPS_BOOKMARKS");
            // An empty list only logs a warning that the document has no bookmarks; the empty list
            // is still delivered.
            if (bookmarkList != null && bookmarkList.getList().isEmpty()) {
                Log.w("示例 移动编辑", "文档没有书签");
            }
            if (callback != null && callback instanceof OnBookmarksRetrieved) {
                ((OnBookmarksRetrieved) callback).callback(
                    bookmarkList
                );
            }
        }
    }

    @Override
    public String label() {
        return "KT_Retrieve_Bookmarks";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        setPending(true);
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "GET_WPS_BOOKMARKS");
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
