/*
 * Sends the WPS_REVISIONS_DENY_ALL action in one Bundle through the DocumentsAgent bridge under
 * code 3300.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;

/**
 * Fire-and-forget command that rejects all revisions; no reply is awaited.
 */
public class DenyAllRevisionsCmd extends WPSDocumentServiceCommand {

    public DenyAllRevisionsCmd(Context context) {
        super(context);
    }

    @Override
    public String label() {
        return "KT_Deny_All_Revisions";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "WPS_REVISIONS_DENY_ALL");
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
