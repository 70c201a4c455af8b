/* Stand-in for the WPS Office Pro host app (package com.kingsoft.moffice_pro): its AIDL
 * service "cn.wps.moffice.service.ProOfficeService". It opens a document file (binds, opens,
 * reports loaded), keeps bookmarks and revision state in memory, and on save and close sends
 * the broadcasts "cn.wps.moffice.broadcast.AfterSaved" / "AfterClosed" (extra "CurrentPath")
 * that the document services listen for. A driver or test plays the user through
 * current().save(false) and current().close(). Word documents only; workbooks and
 * presentations are opened but carry no content. */
package cn.wps.moffice.standin;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import cn.wps.moffice.service.OfficeService;
import cn.wps.moffice.service.doc.Document;
import cn.wps.moffice.service.doc.Documents;
import cn.wps.moffice.service.presentation.Presentation;
import cn.wps.moffice.service.presentation.Presentations;
import cn.wps.moffice.service.spreadsheet.Workbook;
import cn.wps.moffice.service.spreadsheet.Workbooks;

public class ProOfficeServiceHost extends Service {

    public static final String ACTION = "cn.wps.moffice.service.ProOfficeService";

    private static volatile StandInDocument current;

    /** @return the document opened last, or null */
    public static StandInDocument current() {
        return current;
    }

    private final OfficeService.Stub binder = new OfficeService.Stub() {
        @Override
        public Documents getDocuments() {
            return new Opener();
        }

        @Override
        public Workbooks getWorkbooks() {
            return new Opener();
        }

        @Override
        public Presentations getPresentations() {
            return new Opener();
        }

        @Override
        public Document newDocument(String path, Intent intent) throws RemoteException {
            return open(path);
        }

        @Override
        public Workbook newWorkbook(String path, Intent intent) {
            return new StandInFile(getApplicationContext(), path);
        }

        @Override
        public Presentation newPresentation(String path, Intent intent) {
            return new StandInFile(getApplicationContext(), path);
        }
    };

    /** Opens files of each kind. */
    final class Opener extends HostObject implements Documents, Workbooks, Presentations {
        @Override
        public Document openDocument(String path, String password, Intent intent) throws RemoteException {
            return open(path);
        }

        @Override
        public Workbook openBookEx(String path, String password, Intent intent) {
            return new StandInFile(getApplicationContext(), path);
        }

        @Override
        public Presentation openPresentation(String path, String password, Intent intent) {
            return new StandInFile(getApplicationContext(), path);
        }
    }

    private Document open(String path) throws RemoteException {
        if (path == null || !new java.io.File(path).isFile()) {
            throw new RemoteException("file not found: " + path);
        }
        current = new StandInDocument(getApplicationContext(), path);
        return current;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Sends the host's save or close broadcast for a file. */
    static void broadcast(Context context, String action, String path) {
        Intent intent = new Intent(action);
        intent.putExtra("CurrentPath", path);
        context.sendBroadcast(intent);
    }

    /** A workbook or presentation: no content, only the save and close broadcasts. */
    static final class StandInFile extends HostObject implements Workbook, Presentation {
        private final Context context;
        private final String path;

        StandInFile(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        @Override
        public void save() {
            broadcast(context, "cn.wps.moffice.broadcast.AfterSaved", path);
        }

        @Override
        public void save(boolean saveAsCopy) {
            save();
        }

        @Override
        public void close() {
            broadcast(context, "cn.wps.moffice.broadcast.AfterClosed", path);
        }
    }
}
