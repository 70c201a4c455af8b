/*
 * Reads the document's page count. executeInternal marks the command pending and sends the
 * WPS_COUNT_PAGE action under code 3300. When handleCallbackMessage receives code 3301 it clears
 * pending and passes the integer to an OnGetPageNumber callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;
import com.evtania.app.support.commands.callback.OnGetPageNumber;

public class CountPagesCmd extends WPSDocumentServiceCommand {

    public CountPagesCmd(Context context) {
        super(context);
    }

    @Override
    protected void handleCallbackMessage(int what, Bundle data) {

        if (what == 3301) {
            setPending(false);
            // Pending is cleared even if the callback is absent or of another type, and the count
            // is then dropped; a missing key yields Bundle's default 0.
            if (callback != null && callback instanceof OnGetPageNumber) {
                ((OnGetPageNumber) callback).callback(
                        data.getInt("WPS_COUNT_PAGE_VALUE")
                );
            }
        }

    }

    @Override
    public String label() {
        return "KT_Count_Pages";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {

        setPending(true);

        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "WPS_COUNT_PAGE");

        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);

    }

}
