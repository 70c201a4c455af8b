/*
 * Runs a protection setup action in the document. Unlike the other commands, the action name comes
 * from parameter 0, with the protection type as an Integer at 1 and the password at 2. The command
 * stays pending until reply code 3301, then reports a boolean outcome and a message string to an
 * OnProtectionModeChanged callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;
import com.evtania.app.support.commands.callback.OnProtectionModeChanged;

public class ProtectDocumentCmd extends WPSDocumentServiceCommand {

    public ProtectDocumentCmd(Context context) {
        super(context);
    }

    @Override
    protected void handleCallbackMessage(int what, Bundle data) {
        if (what == 3301) {
            setPending(false);
            if (callback != null && callback instanceof OnProtectionModeChanged) {
                ((OnProtectionModeChanged) callback).callback(
                        data.getBoolean("WPS_PROTECTION_SETUP_RETURN_VALUE"),
                        data.getString("WPS_PROTECTION_SETUP_RETURN_MESSAGE")
                );
            }
        }
    }

    @Override
    public String label() {
        return "KT_Protect_Document";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        setPending(true);
        Bundle bundle = new Bundle();
        // The caller chooses the action string, and this class passes it on without checking it.
        bundle.putString("WPS_PROP_ACT", parameters.getString(0));
        bundle.putInt("WPS_PROTECTION_TYPE", parameters.getInt(1));
        bundle.putString("WPS_PROTECTION_PASSWORD", parameters.getString(2));
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
