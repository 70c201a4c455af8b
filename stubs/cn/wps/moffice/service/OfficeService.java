/* Stand-in for the WPS Office mobile AIDL SDK (cn.wps.moffice.service): the interface the
 * WPS Pro host app serves; called members only. The host side is ProOfficeServiceHost. */
package cn.wps.moffice.service;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.Documents;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.presentation.Presentations;
import cn.wps.moffice.service.spreadsheet.Workbook;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public interface OfficeService extends IInterface {

    Documents getDocuments() throws RemoteException;

    Workbooks getWorkbooks() throws RemoteException;

    Presentations getPresentations() throws RemoteException;

    Document newDocument(String path, Intent intent) throws RemoteException;

    Workbook newWorkbook(String path, Intent intent) throws RemoteException;

    Presentation newPresentation(String path, Intent intent) throws RemoteException;

    /** Binder side: in-process only (the local interface is handed out as is). */
    abstract class Stub extends Binder implements OfficeService {
        public static final String DESCRIPTOR = "cn.wps.moffice.service.OfficeService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static OfficeService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof OfficeService) {
                return (OfficeService) local;
            }
            throw new UnsupportedOperationException("only an in-process WPS host is supported");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
