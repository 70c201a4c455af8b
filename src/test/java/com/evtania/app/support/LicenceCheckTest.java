package com.evtania.app.support;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evtania.app.office.support.wps.params.WPSWordParameters;
import com.evtania.app.office.support.wps.service.WPSProDocumentService;
import com.evtania.app.office.support.wps.service.WPSProFileCommandService;
import com.evtania.app.office.support.wps.service.WPSProOptionCommandService;
import com.evtania.app.support.appcompat.Product;

import cn.wps.moffice.standin.ProOfficeServiceHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Editing an attachment goes from the agent through kt_file to kt_document, where the licence
 * check refuses it: the placeholder serial grants nothing, so WPS is never asked to open the
 * document.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    /**
     * The registered services, held as the system holds a bound service: their messengers hold
     * them only weakly, and a service collected in a test drops the messages sent to it.
     */
    private static final List<Service> BOUND = new ArrayList<Service>();

    /** Binds the action's service to a real instance of the class, as the system would. */
    public static void register(Application app, String action, Class<? extends Service> cls) {
        Service service = Robolectric.buildService(cls).create().get();
        BOUND.add(service);
        ComponentName cn = new ComponentName(app.getPackageName(), cls.getName());
        Intent intent = new Intent(action).setPackage(app.getPackageName()).setComponent(cn);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, cn, service.onBind(intent));
    }

    /** The agent and its bridge are process-wide singletons; each test starts without them. */
    public static void resetAgent() throws Exception {
        BOUND.clear();
        java.lang.reflect.Field instance = DocumentsCompatAgent.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field bridge = DocumentsAgent.class.getDeclaredField("bridge");
        bridge.setAccessible(true);
        bridge.set(null, null);
    }

    @Test
    public void editRequestStopsAtTheLicenceCheck() throws Exception {
        resetAgent();
        Application app = RuntimeEnvironment.getApplication();
        register(app, "RH.DOC_EVT_WATCHER", DocumentsAgent.DocumentEvtWatcher.class);
        register(app, "RH.WPS_EVT_WATCHER", DocumentsAgent.DocumentEvtWatcher.class);
        register(app, "RH.KT_DOC_SVC", WPSProDocumentService.class);
        register(app, "RH.KT_OPTION_SVC", WPSProOptionCommandService.class);
        register(app, "RH.KT_FILE_SVC", WPSProFileCommandService.class);
        shadowOf(Looper.getMainLooper()).idle();

        File doc = File.createTempFile("notice", ".docx");
        FileWriter w = new FileWriter(doc);
        w.write("draft");
        w.close();

        // As AttachmentAdapter does it.
        final WPSWordParameters wordParameters = new WPSWordParameters();
        wordParameters.setOpenInView("Normal");
        DocumentsCompatAgent agent = DocumentsCompatAgent.getInstance(app)
                .initialize(Product.OFFICE_ENT, "", "YOUR_SERIAL_NUMBER");
        shadowOf(Looper.getMainLooper()).idle();
        agent.withParameters(new DocumentsCompatAgent.WPSWordParametersCallback() {
            @Override
            public WPSWordParameters prepare() {
                return wordParameters;
            }
        }).openLocalWordDocument("notice", doc.getAbsolutePath(),
                "http://127.0.0.1:8780/remote/openapi/office/remoteSaveAttachment?remoteParam=%7B%7D",
                null, Params.OfficeVersion.LATEST);
        // The licence check runs on a worker thread: wait for its answer, at most 10 s.
        boolean refused = false;
        for (int i = 0; i < 200 && !refused; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if ("尚未授权移动编辑!".equals(item.msg)) {
                    refused = true;
                }
            }
            if (!refused) {
                Thread.sleep(50);
            }
        }
        assertTrue("the document service logs the missing licence", refused);
        assertNull("WPS was not asked to open the document", ProOfficeServiceHost.current());
    }
}
