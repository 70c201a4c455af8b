package com.selmelia.jalvilio.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.soloader.SoLoader;
import com.galnerex.mrouter.core.BuildConfigs;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.liulishuo.filedownloader.FileDownloader;
import com.selmelia.jalvilio.android.activity.album.TempAlbumResource;
import com.selmelia.jalvilio.android.helper.ImageItem;
import com.selmelia.jalvilio.standin.im.ImServer;
import com.selmelia.jalvilio.standin.server.SchoolServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

    /** The stand-in IM server of a test that starts one (on the school server's store), stopped after it */
    protected ImServer im;

    /** Where a test without the stand-in IM server has the app's IM service connect; closed after the test */
    private ServerSocket imCloser;

    private boolean imBound;

    /** The services the test ran (IntentServices, working on their own threads), waited for after the test */
    private final List<Service> ranServices = new java.util.ArrayList<Service>();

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

    /**
     * Starts the stand-in school server on a free port and points the app's school websites at it, and their IM
     * address at a port that closes each connection (see {@link #closeImConnections})
     */
    protected void startSchoolServer() throws Exception {
        server = SchoolServer.start(0);
        useServer(server);
        useImAddress(closeImConnections(0));
    }

    /**
     * Listens on the port (a free one if 0; returned) where the app's IM service connects in a test without the
     * stand-in IM server, and closes each connection: the service's login fails at once, as with the IM server
     * down.
     */
    protected int closeImConnections(int port) throws IOException {
        ServerSocket socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        imCloser = socket;
        Thread closer = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    socket.accept().close();
                } catch (IOException e) {
                    // closed after the test
                }
            }
        }, "im-closer");
        closer.setDaemon(true);
        closer.start();
        return socket.getLocalPort();
    }

    /** Starts the stand-in IM server on a free port, on the school server's store; returns the port */
    protected int startImServer() throws IOException {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // each test's IM server starts on an empty Redis: where an earlier test's server had its users is not carried
        // over (a stopped server may not have taken them out yet, and its pushes would go to it)
        String[] redis = com.selmelia.base.wpcf.config.WPCFPConfig.getInstance().getRedisServer().split(":");
        redis.clients.jedis.Jedis jedis = new redis.clients.jedis.Jedis(redis[0], Integer.parseInt(redis[1]));
        try {
            jedis.flushAll();
        } finally {
            jedis.disconnect();
        }
        im = ImServer.start(server.store(), port);
        useImAddress(port);
        return port;
    }

    /** Points the regions' IM address (website_config.weixin_server_url, which the IM service reads) at the port */
    protected void useImAddress(int port) {
        com.selmelia.jalvilio.android.db.WebsiteConfigDaoAdapter configs =
                com.selmelia.jalvilio.android.db.DBManager.getWebsiteConfigDaoAdapter();
        for (com.selmelia.jalvilio.android.entity.WebsiteConfig c : configs.getAllWebsiteConfigs()) {
            c.setWeixinServerUrl("127.0.0.1:" + port);
            configs.mdoifyWebsiteConfigs(c);
        }
    }

    /**
     * Starts the stand-in server for the learning modules and does for them what the host's start does
     * (AppApplication.initGalneRex): Fresco and the downloader set up, the modules' addresses (BuildConfigs) at it
     */
    protected void startModuleServer() throws Exception {
        server = SchoolServer.start(0);
        SoLoader.setInTestMode();
        Fresco.initialize(app);
        FileDownloader.setup(app);
        BuildConfigs.init(app);
        BuildConfigs.getInstance().setNativeUrl(server.baseUrl());
        BuildConfigs.getInstance().setNativeUrl2(server.baseUrl());
        BuildConfigs.getInstance().setAppInfoUrl(server.baseUrl());
    }

    /** Sends a request of the modules' RequestUtil and waits for its answer: the result, or the failure's message */
    protected Object moduleReply(Consumer<RequestUtil> send) throws Exception {
        final Object[] got = new Object[1];
        RequestUtil util = RequestUtil.newInstance();
        util.mOnHttpCallBack = new RequestUtil.OnHttpCallBack<Object>() {
            @Override
            public void onSuccessful(RequestTypeEnum type, Object result) {
                got[0] = result;
            }

            @Override
            public void onFaild(String message) {
                got[0] = message;
            }
        };
        send.accept(util);
        until(() -> got[0] != null, 10000, "no reply");
        return got[0];
    }

    @After
    public void stopSchoolServer() throws InterruptedException {
        // a service the test ran ends its work first (an IntentService stops itself then): work that went on after the
        // test would reach into the next one, and a crash there ends the whole run (AppApplication's crash handler
        // exits while the next test's application starts)
        for (Service s : ranServices) {
            for (long end = System.currentTimeMillis() + 10000; !shadowOf(s).isStoppedBySelf()
                    && System.currentTimeMillis() < end; ) {
                idle(50);
                Thread.sleep(20);
            }
        }
        ranServices.clear();
        // the app's IM client goes first, as on a device its connection ends before a server goes away (JUnit runs
        // the @After methods of a class in no set order)
        destroyImService();
        if (im != null) {
            im.stop();
            im = null;
        }
        if (imCloser != null) {
            try {
                imCloser.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            imCloser = null;
        }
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

    /** Taps the row of the page's list (frame_tab_list) that shows the text and returns the screen it starts */
    protected Intent openRow(View page, String text, String screen) throws Exception {
        android.widget.ListView list = (android.widget.ListView) view(page, "frame_tab_list");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (hasText(list.getAdapter().getView(i, null, list), text)) {
                shadowOf(list).performItemClick(i);
                return nextStarted(screen, 2000);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    protected Activity follow(Intent intent) throws Exception {
        return launch(intent.getComponent().getClassName().substring(APP.length()), intent);
    }

    /** The first view under v that shows exactly the text, or null */
    protected View viewShowing(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = viewShowing(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the view under root that shows exactly the text */
    protected boolean tapViewShowing(View root, String text) {
        View v = viewShowing(root, text);
        if (v == null) {
            return false;
        }
        v.performClick();
        idle(100);
        return true;
    }

    /**
     * Waits (running the main looper) for a showing dialog of the class (by name; any class if null) that holds a
     * view with the id (any dialog if no such id); the latest shown such dialog, or null if none comes
     */
    protected Dialog shownDialog(String className, String idName, long millis) throws Exception {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle(50);
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                Dialog d = shown.get(i);
                if (d.isShowing() && (className == null || d.getClass().getName().equals(className))
                        && (id == 0 || d.getWindow().getDecorView().findViewById(id) != null)) {
                    return d;
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    /** The image code the stand-in gave last (it keeps one per verifyCodeId), or null */
    protected String latestImageCode() {
        try {
            java.lang.reflect.Field f = server.store().getClass().getDeclaredField("imageCodes");
            f.setAccessible(true);
            String last = null;
            for (Object v : ((Map<?, ?>) f.get(server.store())).values()) {
                last = String.valueOf(v);
            }
            return last;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the image code the server made into the open image-code dialog and confirms it */
    protected void answerImageCode(Dialog dialog) throws Exception {
        until(() -> latestImageCode() != null, 5000, "no image code was asked for");
        // the dialog takes the code once the image's reply reaches the main thread
        for (int i = 0; i < 10; i++) {
            idle(100);
            Thread.sleep(50);
        }
        ((EditText) view(dialog.getWindow().getDecorView(), "content")).setText(latestImageCode());
        view(dialog.getWindow().getDecorView(), "okBtn").performClick();
    }

    /**
     * On a screen's picture grid, the add-picture cell, then 从相册选择, and the album hands back the picture the user
     * ticked there (written to the file)
     */
    protected void pickFromAlbum(Activity screen, android.widget.GridView album, File picture) throws Exception {
        view(album.getAdapter().getView(0, null, album), "album_item_photo").performClick();
        viewShowing(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        ImageItem picked = new ImageItem();
        picked.imagePath = picture(picture);
        TempAlbumResource.mSelectedAlbumList.add(picked);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, pick);
        until(() -> album.getAdapter().getCount() == 2, 5000, "the picture was not added");
    }

    /** A plain picture written to the file as a camera writes one (a JPEG); returns its path */
    protected static String picture(File f) throws IOException {
        f.getParentFile().mkdirs();
        try (OutputStream o = new FileOutputStream(f)) {
            DeviceMediaStore.picture(Color.rgb(70, 130, 180)).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f.getPath();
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

    /** Runs a started service with its intent, as the system would; returns the service */
    @SuppressWarnings("unchecked")
    protected Service runService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Service service = Robolectric.buildService(cls, intent).create().startCommand(0, 1).get();
        ranServices.add(service);
        return service;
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
