/*
 * Replaces a named bookmark's content. executeInternal marks the command pending and sends
 * REPLACE_WPS_BOOKMARK with the name and new content from parameters 0 and 1 under code 3300.
 * handleCallbackMessage reacts only to code 3303: it clears pending and hands the MESSAGE string
 * to an OnBookmarkContentSet callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;
import com.evtania.app.support.commands.callback.OnBookmarkContentSet;

public class ReplaceBookmarkContentCmd extends WPSDocumentServiceCommand {

    public ReplaceBookmarkContentCmd(Context context) {
        super(context);
    }

    @Override
    protected void handleCallbackMessage(int what, Bundle data) {

        // Waits on 3303, not the 3301 most commands here use, so a 3301 message leaves this
        // command pending.
        if (what == 3303) {
            setPending(false);
            // Read before the callback check, so it is null when the key is absent; it is
            // discarded if no matching callback is set.
            String message = data.getString("MESSAGE");
            if (callback != null && callback instanceof OnBookmarkContentSet) {
                ((OnBookmarkContentSet) callback).callback(
                        message
                );
            }
        }

    }

    @Override
    public String label() {
        return "KT_Replace_Bookmark_Content";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        /*
             REPLACE_WPS_BOOKMARK // 替换指定书签的内容
             REPLACE_WPS_BOOKMARK_NAME  //书签名
             REPLACE_WPS_BOOKMARK_CONTENT  // 替换内容
         */
        setPending(true);
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "REPLACE_WPS_BOOKMARK");
        bundle.putString("REPLACE_WPS_BOOKMARK_NAME", parameters.getString(0));
        bundle.putString("REPLACE_WPS_BOOKMARK_CONTENT", parameters.getString(1));
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);

    }


}
