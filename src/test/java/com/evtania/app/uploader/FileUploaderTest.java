/*
 * Drives the uploader end to end: a message carrying the edit parameters goes to the uploader's
 * bound messenger, the uploader queues a request with UploadService, and that service posts the
 * saved file to a local SchoolServer started for the test. The agent's lifecycle listener records
 * the start and success events, and the test then checks the server's reply and the bytes it
 * stored. The agent singletons are reset and the watcher services registered first through the
 * LicenceCheckTest helpers.
 */
package com.evtania.app.uploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.alibaba.fastjson.JSON;
import com.evtania.app.pdf.PDFDocumentUploadWatcher;
import com.evtania.app.support.CustomFields;
import com.evtania.app.support.DocumentsCompatAgent;
import com.evtania.app.support.LicenceCheckTest;
import com.evtania.app.support.Params;
import com.evtania.app.uploadservice.UploadService;
import com.selmelia.jalvilio.standin.server.OfficeEndpoints;
import com.selmelia.jalvilio.standin.server.SchoolServer;
import com.selmelia.jalvilio.standin.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.ref.Reference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The uploader, handed a saved document the way the WPS document service hands it after a save
 * (message 10990), posts it to the stand-in school server's remoteSaveAttachment address, which
 * keeps the new version, and reports the upload start and success to the agent's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUploaderTest {

    private SchoolServer server;

    /**
     * Runs after each test, pass or fail; the null check covers a test that failed before the
     * server started.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void savedDocumentIsPostedAndUploadEventsReported() throws Exception {
        server = SchoolServer.start(0);

        Application app = RuntimeEnvironment.getApplication();
        LicenceCheckTest.resetAgent();
        LicenceCheckTest.register(app, "RH.WPS_POST_WATCHER", DocumentsCompatAgent.DocumentsCompatAgentPostWatcher.class);
        LicenceCheckTest.register(app, "RH.PDF_POST_WATCHER", PDFDocumentUploadWatcher.class);

        // Filled from the listener callbacks in the order they arrive; the wait loop below ends
        // once two are present.
        final List<String> events = new ArrayList<String>();
        DocumentsCompatAgent.getInstance(app).setLifecycleListener(new DocumentsCompatAgent.LifecycleListenerImpl() {
            @Override
            public void onStartUpload(String batchId, String path, String title, String url) {
                events.add("start:" + title);
            }

            @Override
            public void onUploadSucceed(String batchId, String response) {
                events.add("done:" + response);
            }

            @Override
            public void onUploadFailed(String batchId, String reason) {
                events.add("failed:" + reason);
            }
        });

        File doc = File.createTempFile("report", ".docx");
        FileWriter w = new FileWriter(doc);
        w.write("edited content");
        w.close();

        // What AbstractWPSProUploadService sends on the AfterSaved broadcast.
        Params params = new Params(Params.SourceType.LOCAL);
        params.setDocumentTitle("report");
        params.setDocumentLocalAddress(doc.getAbsolutePath());
        // The upload address points at the test server, and the attachment id a-7 used here
        // reappears in the stored file's path checked at the end.
        params.setDocumentUploadAddress(server.baseUrl() + OfficeEndpoints.SAVE_ATTACHMENT
                + "?remoteParam=%7B%22archId%22%3A%221%22%2C%22attachmentId%22%3A%22a-7%22%2C%22fileName%22%3A%22report.docx%22%7D");
        CustomFields fields = new CustomFields().add("attachmentId", "a-7");
        Bundle b = new Bundle();
        b.putParcelable("EDIT_FILE_PARAMS", params);
        b.putParcelable("EDIT_FILE_FORM_FIELDS", fields);
        // false asks the uploader to keep the local file, which the last assertion checks.
        b.putBoolean("EDIT_FILE_CLEAR", false);

        FileUploader uploader = Robolectric.buildService(FileUploader.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The message arrives through the same binder a client gets from onBind, with the bundle
        // as its data.
        Message msg = Message.obtain(null, 10990);
        msg.setData(b);
        new Messenger(uploader.onBind(new Intent())).send(msg);
        shadowOf(Looper.getMainLooper()).idle();

        // The request is queued with the upload service, which the system would start.
        Intent started = shadowOf(app).getNextStartedService();
        while (started != null && !UploadService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(UploadService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not start services itself, so the queued intent is delivered by hand
        // with flags 0 and start id 1.
        Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1);
        // Waits up to 1500 rounds of 20 ms, about 30 s, for both events while the main looper
        // delivers callbacks.
        for (int i = 0; i < 1500 && (events.size() < 2); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // held as the system holds a bound service (its messenger holds it only weakly)
        Reference.reachabilityFence(uploader);

        // The start event must come first and name the document title.
        assertEquals("start:report", events.get(0));
        assertTrue(events.toString(), events.get(1).startsWith("done:"));
        // The reply names the stored new version; the server keeps the uploaded bytes.
        String url = JSON.parseObject(events.get(1).substring("done:".length())).getString("message");
        assertTrue(url, url.startsWith(server.baseUrl() + "/files/office/a-7/"));
        // Removing the base URL and "/files/" leaves the store key, so a URL ending in
        // /files/office/a-7/x gives office/a-7/x.
        Store.StoredFile stored = server.store().file(url.substring((server.baseUrl() + "/files/").length()));
        assertEquals("edited content", new String(stored.bytes, StandardCharsets.UTF_8));
        assertTrue("the local file is kept (EDIT_FILE_CLEAR false)", doc.exists());
    }
}
