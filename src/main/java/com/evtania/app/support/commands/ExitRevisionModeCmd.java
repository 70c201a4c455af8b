/*
 * Sends the WPS_REVISIONS_EXIT action through the DocumentsAgent bridge under code 3300.
 * Parameters and callback are ignored, and unlike the querying commands it neither sets pending
 * nor handles a reply.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;

public class ExitRevisionModeCmd extends WPSDocumentServiceCommand {

    public ExitRevisionModeCmd(Context context) {
        super(context);
    }

    @Override
    public String label() {
        return "KT_Exit_Revision_Mode";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "WPS_REVISIONS_EXIT");
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
