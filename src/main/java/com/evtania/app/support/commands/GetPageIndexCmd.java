/*
 * Reads the current page number. executeInternal marks the command pending and sends
 * WPS_CURRENT_PAGE under code 3300. On code 3301, handleCallbackMessage clears pending and passes
 * the integer to an OnGetPageNumber callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;
import com.evtania.app.support.commands.callback.OnGetPageNumber;

public class GetPageIndexCmd extends WPSDocumentServiceCommand {

    public GetPageIndexCmd(Context context) {
        super(context);
    }

    @Override
    protected void handleCallbackMessage(int what, Bundle data) {
        // The handler does not check which action the 3301 message answers, so it uses the same
        // code as the page-count command.
        if (what == 3301) {
            setPending(false);
            if (callback != null && callback instanceof OnGetPageNumber) {
                ((OnGetPageNumber) callback).callback(
                        data.getInt("WPS_CURRENT_PAGE_VALUE")
                );
            }
        }
    }

    @Override
    public String label() {
        return "KT_Page_Index";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        setPending(true);
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "WPS_CURRENT_PAGE");
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
