/*
 * Exports one page as an image. executeInternal marks the command pending and sends the
 * WPS_EXPORT_IMAGE action with the page number, path and format from parameters 0, 1 and 2. On
 * reply code 3301, handleCallbackMessage clears pending and forwards two message fields and a
 * boolean result to an OnExportPageToImage callback.
 */
package com.evtania.app.support.commands;

import android.content.Context;
import android.os.Bundle;

import com.evtania.app.support.DocumentsAgent;
import com.evtania.app.support.commands.callback.CommandCallback;
import com.evtania.app.support.commands.callback.OnExportPageToImage;

public class ExportPageToImageCmd extends WPSDocumentServiceCommand {

    public ExportPageToImageCmd(Context context) {
        super(context);
    }

    @Override
    protected void handleCallbackMessage(int what, Bundle data) {
        if (what == 3301) {
            setPending(false);
            // Absent keys fall back to Bundle defaults of 0, null and false, so a sparse reply
            // still reaches the callback.
            if (callback != null && callback instanceof OnExportPageToImage) {
                ((OnExportPageToImage) callback).callback(
                        data.getInt("WPS_EXPORT_IMAGE_RETURN_MESSAGE1"),
                        data.getString("WPS_EXPORT_IMAGE_RETURN_MESSAGE2"),
                        data.getBoolean("WPS_EXPORT_IMAGE_RETURN_VALUE")
                );
            }
        }
    }

    @Override
    public String label() {
        return "KT_Export_Page_To_Image";
    }

    @Override
    void executeInternal(CommandParameters parameters, CommandCallback callback) {
        setPending(true);
        Bundle bundle = new Bundle();
        bundle.putString("WPS_PROP_ACT", "WPS_EXPORT_IMAGE");
        // Index 0 must hold an Integer and indexes 1 and 2 non-null values; otherwise a
        // ClassCastException propagates before anything is sent.
        bundle.putInt("WPS_EXPORT_IMAGE_PAGE", parameters.getInt(0));
        bundle.putString("WPS_EXPORT_IMAGE_PATH", parameters.getString(1));
        bundle.putString("WPS_EXPORT_IMAGE_FORMAT", parameters.getString(2));
        DocumentsAgent.getBridge().sendToWPSWordInternal(3300, bundle);
    }

}
