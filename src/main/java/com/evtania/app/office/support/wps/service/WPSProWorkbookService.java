/*
 * Stores the spreadsheet interface delivered by the connection service in a static field shared by
 * all instances. The document counts as opened once that field is set, and the open event is then
 * reported.
 */
package com.evtania.app.office.support.wps.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.Messenger;
import android.os.RemoteException;

import cn.wps.moffice.service.spreadsheet.Workbook;

public class WPSProWorkbookService extends WPSProConnectionService {

    private static Workbook mWorkbook = null;

    @Override
    protected boolean isDocumentOpened() {
        return mWorkbook != null;
    }

    @Override
    protected void onCreateService(IInterface iInterface) {
        if (iInterface instanceof Workbook) {
            mWorkbook = (Workbook) iInterface;
            loadCheck();
        }
    }

    @Override
    protected void returnInternalProperties(String propertyIds, Bundle propertyValues, Messenger msg) throws RemoteException {
    }

    private void loadCheck() {
        onDocLoaded();
    }

    private void onDocLoaded(){
        // The open event needs the launch parameters, so nothing is sent while they are unset. A
        // missing raw file type is reported as "unknown".
        if (mParams != null){
            sendOpenEvent(mParams.getDocType(), mParams.getRawFileType() != null ? mParams.getRawFileType().name() : "unknown");
        }
    }
}
