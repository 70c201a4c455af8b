/*
 * Sends the WPS_REVISIONS_ACCEPT_ALL action in one Bundle through the DocumentsAgent bridge under
 * code 3300. Parameters and callback are ignored, and the command neither marks itself pending nor
 * handles any reply message.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;

public class AcceptAllRevisionsCmd extends WPSDocumentServiceCommand {

    public AcceptAllRevisionsCmd(Context context) {
        super(context);
    }

    @Override
    public String label() {
        return "KT_Accept_All_Revisions";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "WPS_REVISIONS_ACCEPT_ALL");
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
