/*
 * Fetches the content of the bookmark named by parameter 0. Pending is set and GET_WPS_BOOKMARK is
 * sent under code 3300. Reply code 3302 clears pending and passes the WPS_BOOKMARK string to an
 * OnBookmarkContentRetrieved callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;
import com.evtania.app.support.commands.callback.OnBookmarkContentRetrieved;

public class RetrieveBookmarkContentCmd extends WPSDocumentServiceCommand {

    public RetrieveBookmarkContentCmd(Context context) {
        super(context);
    }

    @Override
    protected void handleCallbackMessage(int what, Bundle data) {

        // The bookmark commands each wait on their own code: 3302 here and 3303 for replacement.
        // The other querying commands shown use 3301.
        if (what == 3302) {
            setPending(false);
            String bookmark = data.getString("WPS_BOOKMARK");
            if (callback != null && callback instanceof OnBookmarkContentRetrieved) {
                ((OnBookmarkContentRetrieved) callback).callback(
                        bookmark
                );
            }
        }

    }

    @Override
    public String label() {
        return "KT_Retrieve_Bookmark_Content";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        setPending(true);
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "GET_WPS_BOOKMARK");
        // getString throws ClassCastException for a missing name before anything is sent.
        bundle.putString("WPS_BOOKMARK_NAME", parameters.getString(0));
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
