/*
 * Receives file requests and forwards them, with params, fields and headers packed into one
 * Bundle, to one of three internal services chosen by file type. onCreate registers those services
 * as document, presentation and worksheet and starts the group before any request is routed, and
 * onDestroy tears the group down. Ordinary requests are sent as Define.OPEN; unknown requests are
 * sent as Define.CREATE only when their source type is NEW.
 */
package com.evtania.app.office.support.wps.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.evtania.app.service.AppServiceGroup;
import com.evtania.app.service.ServiceGroup;
import com.evtania.app.support.AbstractFileService;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.Params;
import com.evtania.app.support.appcompat.Define;

public class WPSProFileCommandService extends AbstractFileService {

    /**
     * Holds the three document services; it is created with the instance and started in onCreate.
     */
    protected ServiceGroup internalServiceGroup = new AppServiceGroup(this);

    @Override
    public void onCreate() {
        super.onCreate();
        internalServiceGroup
                .addAction("RH.KT_DOC_SVC", WPSProDocumentService.class, null, "document")
                .addAction("RH.KT_PPT_SVC", WPSProPresentationService.class, null, "presentation")
                .addAction("RH.KT_XLS_SVC", WPSProWorkbookService.class, null, "worksheet")
                .start();
        // Broadcasts RH_CL unless the LicPreConfig preference resolved is true; any exception is
        // ignored.
        rlCheck();
    }

    private void rlCheck() {
        try {
            boolean resolved = getSharedPreferences("LicPreConfig", Context.MODE_PRIVATE).getBoolean("resolved", false);
            if (!resolved) {
                sendBroadcast(new Intent("RH_CL"));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        internalServiceGroup.destroy();
    }

    @Override
    protected void processRequest(Params params, CustomFields fields, CustomFields headers, Bundle replyTo) {
        Bundle data = new Bundle();
        data.putParcelable("BUNDLE", params);
        data.putParcelable("FIELDS", fields);
        data.putParcelable("HEADERS", headers);
        send(Define.OPEN, params, data);
    }

    @Override
    protected void processUnknownRequest(Message message, Params params, CustomFields fields, CustomFields headers, Bundle replyTo) {

        // Unknown requests whose source is not NEW are ignored.
        if (params.getSourceType() == Params.SourceType.NEW) {
            Bundle data = new Bundle();
            data.putParcelable("BUNDLE", params);
            data.putParcelable("FIELDS", fields);
            data.putParcelable("HEADERS", headers);
            send(Define.CREATE, params, data);
        }
    }

    /**
     * The plain and _X variants of each type share a target; for example, EXCEL_X goes to
     * worksheet. Any other file type sends nothing.
     */
    private void send(int act, Params params, Bundle data) {
        Params.OfficeFileType fileType = params.getRawFileType();
        if (fileType.equals(Params.OfficeFileType.WORD) || fileType.equals(Params.OfficeFileType.WORD_X)) {
            internalServiceGroup.sendMessage("document", act, data);
        } else if (fileType.equals(Params.OfficeFileType.EXCEL) || fileType.equals(Params.OfficeFileType.EXCEL_X)) {
            internalServiceGroup.sendMessage("worksheet", act, data);
        } else if (fileType.equals(Params.OfficeFileType.POWER_POINT) || fileType.equals(Params.OfficeFileType.POWER_POINT_X)) {
            internalServiceGroup.sendMessage("presentation", act, data);
        }
    }
}
