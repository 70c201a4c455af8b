package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the stand-in school server and signing in against it, starting the app's screens and
 * services by name, waiting while the main looper runs, and finding, reading and tapping views by id name or
 * shown text.
 */
public abstract class JobsTestBase {
    protected static final String APP = "com.selmelia.jalvilio.android.";

    protected Application app;

    /** The stand-in school server of the test (started by the test), stopped after it */
    protected SchoolServer server;

    private boolean imBound;

    /** The IM service bound after login; destroyed after each test so its socket client does not outlive the test */
    private org.robolectric.android.controller.ServiceController<? extends Service> imService;

    /**
     * Screens bind the IM service, which MainActivity starts after login with the user; the system hands them
     * the service's own binder, as on a device. Done before the first screen launched after login.
     */
    @SuppressWarnings("unchecked")
    private void bindImService() throws Exception {
        Object user = Class.forName(APP + "helper.ApplicationConfigHelper").getMethod("getLastLoginedUserInfo").invoke(null);
        if (imBound || user.getClass().getMethod("getUserId").invoke(user) == null) {
            return;
        }
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(APP + "service.MsgClientService");
        Intent intent = new Intent(app, cls).putExtra("LoginUser", (java.io.Serializable) user);
        imService = Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        Service service = imService.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.onBind(intent));
        imBound = true;
    }

    /**
     * Points the app's school websites (website_config.etoh_url, which the login screen reads) at a stand-in
     * server started on a free port, so that tests of several parts can run at the same time
     */
    protected void useServer(com.selmelia.jalvilio.standin.server.SchoolServer server) {
        com.selmelia.jalvilio.android.helper.WebsiteConfigHelper.initWebsiteConfigs(app);
        com.selmelia.jalvilio.android.db.WebsiteConfigDaoAdapter configs =
                com.selmelia.jalvilio.android.db.DBManager.getWebsiteConfigDaoAdapter();
        for (com.selmelia.jalvilio.android.entity.WebsiteConfig c : configs.getAllWebsiteConfigs()) {
            c.setEtohUrl(server.baseUrl());
            configs.mdoifyWebsiteConfigs(c);
        }
    }

    @Before
    public void useApplication() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in school server on a free port and points the app's school websites at it */
    protected void startSchoolServer() throws Exception {
        server = SchoolServer.start(0);
        useServer(server);
    }

    @After
    public void stopSchoolServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Grants what the screens ask for on start (storage and phone state), and the further permissions given */
    protected void grantScreenPermissions(String... more) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).grantPermissions(more);
    }

    /** Signs in on the login screen as a user typing there; returns the start of MainActivity it leads to */
    protected Intent signInAs(String user, String password) throws Exception {
        Activity login = launch("activity.LoginActivity", new Intent().putExtra("system.auto.login", "false"));
        typeInto(login, "usernameEditText", user);
        typeInto(login, "passwordEditText", password);
        tapView(login, "loginBtn");
        return nextStarted("tabfragment.MainActivity", 5000);
    }

    /**
     * Waits (running the main looper) for the start of the named screen (its class name, or that name after
     * {@link #APP}), passing over other starts
     */
    protected Intent nextStarted(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && (name.equals(intent.getComponent().getClassName())
                    || (APP + name).equals(intent.getComponent().getClassName()))) {
                return intent;
            }
            idle(50);
            Thread.sleep(20);
        }
        throw new AssertionError("nothing started, waiting for " + name);
    }

    /** Taps a view of the screen and starts the screen it opens */
    protected Activity tapToOpen(Activity from, String idName, String screen) throws Exception {
        tapView(from, idName);
        return follow(nextStarted(screen, 5000));
    }

    protected static View rootOf(Activity a) {
        return a.getWindow().getDecorView();
    }

    protected void tapView(Activity a, String idName) {
        view(rootOf(a), idName).performClick();
        idle(100);
    }

    /** Types into an edit text of the screen, focused as a user's typing focuses it */
    protected void typeInto(Activity a, String idName, String text) {
        EditText e = (EditText) view(rootOf(a), idName);
        e.requestFocus();
        e.setText(text);
    }

    /** Ends the IM service of the test (its socket client and timers), as logging out or stopping the app does */
    @org.junit.After
    public void destroyImService() {
        if (imService != null) {
            imService.destroy();
            imService = null;
        }
    }

    /** Taps the view of the given id in the list row that shows the text */
    protected boolean clickInList(View v, String text, String idName) {
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (hasText(row, text)) {
                    view(row, idName).performClick();
                    idle(100);
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (clickInList(((ViewGroup) v).getChildAt(i), text, idName)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected Activity follow(Intent intent) throws Exception {
        return launch(intent.getComponent().getClassName().substring(APP.length()), intent);
    }

    protected boolean hasText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.widget.AdapterView) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (hasText(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @SuppressWarnings("unchecked")
    protected Activity launch(String name, Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(APP + name);
        bindImService();
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected Intent nextService(String name, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null && intent.getComponent() != null
                    && (APP + name).equals(intent.getComponent().getClassName())) {
                return intent;
            }
            idle(50);
            Thread.sleep(20);
        }
        throw new AssertionError("no service started, waiting for " + name);
    }

    /** Runs a started service with its intent, as the system would */
    @SuppressWarnings("unchecked")
    protected void runService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(cls, intent).create().startCommand(0, 1);
    }

    protected void until(BooleanSupplier done, long millis, String failure) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            assertTrue(failure, System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(20);
        }
    }

    protected View view(View root, String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = root.findViewById(id);
        assertNotNull("no view " + idName, v);
        return v;
    }
}
