package com.selmelia.jalvilio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewRootImpl;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLinearLayout;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.interceptors.AndroidInterceptors;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.ClassDetails;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.stream.Stream;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import java.util.Set;

/**
 * The start: runs the app in Robolectric as a user would. Not run by plain {@code mvn test}.
 * <pre>
 * mvn -B test -Dtest=StartDriver [-Dactivity=full.class.Name] [-Dextras="key=value,key2=value2"]
 *     [-Dsteps="tap Login; type username 13800000000; wait 2000; back; shot home"] [-Dsteps.file=path]
 * </pre>
 * Without {@code -Dactivity} it launches the manifest's MAIN/LAUNCHER activity. After each step it prints the
 * activity on top and the visible text of its screen, and writes a PNG under target/screens/ where native
 * graphics load (x86_64); elsewhere it prints the text only. The app's services run as the system runs them: a
 * started one gets its start command (on the running instance), a stopped one is destroyed, and a bind is answered
 * with the binder of the running instance; one the manifest puts in a process of its own has statics of its own;
 * a broadcast carries a copy of its intent as sent.
 */
@RunWith(StartDriver.Runner.class)
@Config(shadows = {StartDriver.Binds.class, StartDriver.Pages.class, DeviceMediaRecorder.class,
        StartDriver.Numbers.class})
public class StartDriver {

    /** Native graphics (for the screen PNGs) exist for x86_64 only; elsewhere the default mode is kept. */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE = System.getProperty("os.arch", "").matches("amd64|x86_64");

        static {
            if (NATIVE && System.getProperty("robolectric.graphicsMode") == null) {
                System.setProperty("robolectric.graphicsMode", "NATIVE");
            }
        }

        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /** The framework's System.currentTimeMillis() is the device's one wall clock, as the app's is */
        @Override
        protected Collection<Interceptor> findInterceptors() {
            List<Interceptor> all = new ArrayList<>(super.findInterceptors());
            all.replaceAll(i -> i instanceof AndroidInterceptors.SystemTimeInterceptor ? new WallClock() : i);
            return all;
        }
    }

    /**
     * Robolectric hands the framework's System.currentTimeMillis() the paused looper's uptime (from 100 ms after 1970,
     * moved only as the looper idles), while the app's classes, which it does not instrument, read the real clock: a
     * date picker then holds today at that clock's time of day, hours before a minimum of "now". Here the framework
     * reads the real clock too; its uptime (and nanoTime) stays the looper's.
     */
    public static class WallClock extends AndroidInterceptors.SystemTimeInterceptor {
        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            return methodName.equals("currentTimeMillis")
                    ? MethodHandles.lookup().findStatic(System.class, methodName, type)
                    : super.getMethodHandle(methodName, type);
        }
    }

    /** The system's part of a bind (answered with the app service's binder, created if none) and of a broadcast */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Binds extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            validateServiceIntent(intent);
            // as the system does, after the caller's turn on the app's main thread
            new Handler(Looper.getMainLooper()).post(() -> {
                services(); // the starts asked before this bind come first
                BINDS.add(intent);
                ServiceController<? extends Service> s = service(intent, (flags & Context.BIND_AUTO_CREATE) != 0);
                if (s != null) {
                    ComponentName name = component(intent);
                    IBinder binder = BINDERS.containsKey(name) ? BINDERS.get(name) : s.get().onBind(intent);
                    BINDERS.put(name, binder);
                    shadowOf(RuntimeEnvironment.getApplication())
                            .setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
                }
                super.bindService(intent, connection, flags);
            });
            return true;
        }

        /** A broadcast carries its intent as it was at the send: the system parcels it then, not at delivery */
        @Implementation
        @Override
        protected void sendBroadcast(Intent intent) {
            super.sendBroadcast(parcelled(intent));
        }
    }

    /**
     * The system's web view loads the page it is given: its clients hear the page start, its title and its end; a
     * {@code javascript:} URL runs in the showing page and loads none
     */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
            if (url.startsWith("javascript:")) {
                performNoPageLoadClientCallbacks();
            } else {
                performSuccessfulPageLoadClientCallbacks();
            }
            super.loadUrl(url, additionalHttpHeaders);
        }

        /** The scripts the app has the page evaluate, kept for the js step's report */
        private final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            evaluated.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /**
     * The framework's own NumberPicker, as on a device: Robolectric's shadow (off native graphics) keeps a picker's
     * displayed values to itself, so a date picker's month showed its number from 0 (11 for December)
     */
    @Implements(NumberPicker.class)
    public static class Numbers extends ShadowLinearLayout {
    }

    /** The camera app and the messaging app the device has */
    private static final String CAMERA = "com.android.camera2";
    private static final String MESSAGING = "com.android.messaging";

    /** The app's running services by name, their binders (onBind is asked once) and latest start ids */
    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final Map<ComponentName, IBinder> BINDERS = new HashMap<>();
    private static final Map<ComponentName, Integer> START_IDS = new HashMap<>();
    /** The class loaders of the app's processes besides its main one, by name */
    private static final Map<String, ClassLoader> PROCESSES = new HashMap<>();
    /** The intents of binds, which Robolectric lists among the started services */
    private static final Set<Intent> BINDS = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities started together (startActivities) still to launch, in their order: the last ends on top */
    private final Deque<Intent> started = new ArrayDeque<>();
    private int stepNo;
    private String lastToast;
    /** the notifications reported, each after the step that posted it */
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    /** the microphone hears a voice ({@code mic on}) or, as at the start, a quiet room ({@code mic off}) */
    private volatile boolean mic;
    /** the device's network (as at the start), which {@code net off} takes away and {@code net on} gives back */
    private NetworkInfo network;
    /** the thread of the pages' bridge calls, with a looper of its own as the system's JavaBridge thread has */
    private final HandlerThread javaBridge = new HandlerThread("JavaBridge");

    @Test
    public void start() throws Exception {
        Intent intent = firstIntent();
        // The user allows the permissions the manifest asks for when the app requests them.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        device();
        net(true); // the system's sticky broadcast of the network the device starts with
        javaBridge.start();
        System.out.println("== start " + intent.getComponent().getClassName());
        if (intent.getData() != null) {
            System.out.println("   by its link: " + intent.getAction() + " " + intent.getCategories() + " "
                    + intent.getData());
        }
        launch(intent);
        settle(300);
        report("start");
        for (String step : steps()) {
            step = step.trim();
            if (step.isEmpty() || step.startsWith("#")) {
                continue;
            }
            System.out.println("== step " + (++stepNo) + ": " + step);
            run(step);
            settle(300);
            report("step" + stepNo);
        }
    }

    /**
     * The device's parts: the SD card mounted, free disk space, a media player that knows each source's length, a
     * microphone, and the WPS Office Pro app installed (the office SDK's licence check still refuses its edits), which
     * views the Word, Excel and PowerPoint files handed to it, in the activity the office SDK starts it with.
     */
    private void device() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8 << 20, 4 << 20, 4 << 20); // 32 GB, 16 GB free
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(duration(source), 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audio, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    audio[offset + i] = mic ? (short) (6000 * Math.sin(i * Math.PI / 40)) : 0; // 200 Hz at 16 kHz
                }
                return size;
            }
        });
        PackageInfo wps = new PackageInfo();
        wps.packageName = "com.kingsoft.moffice_pro";
        wps.applicationInfo = new ApplicationInfo();
        wps.applicationInfo.packageName = wps.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wps);
        ComponentName viewer = new ComponentName(wps.packageName, "cn.wps.moffice.documentmanager.PreStartActivity2");
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("file");
        for (String ext : new String[] {"doc", "docx", "xls", "xlsx", "ppt", "pptx"}) {
            view.addDataType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext));
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(viewer, view);
        camera();
        phoneBook();
    }

    /**
     * A back and a front camera (Camera.open works), a few pictures on the SD card with their rows in the media store,
     * and a camera app taking ACTION_IMAGE_CAPTURE and ACTION_VIDEO_CAPTURE (see {@link #capture}).
     */
    private static void camera() throws Exception {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        DeviceMediaStore media = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        File sd = Environment.getExternalStorageDirectory();
        media.picture(new File(sd, "DCIM/Camera"), "IMG_20240301_081502.jpg", Color.rgb(70, 130, 180));
        media.picture(new File(sd, "DCIM/Camera"), "IMG_20240302_163010.jpg", Color.rgb(60, 179, 113));
        media.picture(new File(sd, "Pictures/Screenshots"), "Screenshot_20240303_120000.jpg", Color.rgb(255, 165, 0));
        install(CAMERA, "com.android.camera.CaptureActivity", filter(MediaStore.ACTION_IMAGE_CAPTURE),
                filter(MediaStore.ACTION_VIDEO_CAPTURE));
    }

    /** The phone book with a few made-up contacts, and a messaging app taking sms: and smsto: messages */
    private static void phoneBook() {
        Robolectric.setupContentProvider(DevicePhoneBook.class, ContactsContract.AUTHORITY);
        install(MESSAGING, "com.android.messaging.ui.conversation.LaunchConversationActivity",
                filter(Intent.ACTION_SENDTO, "sms", "smsto"), filter(Intent.ACTION_VIEW, "sms", "smsto"));
    }

    /** Installs another app whose activity takes the filters' intents */
    private static void install(String pkg, String activity, IntentFilter... filters) {
        PackageInfo app = new PackageInfo();
        app.packageName = pkg;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = pkg;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(app);
        ComponentName name = new ComponentName(pkg, activity);
        pm.addActivityIfNotPresent(name);
        for (IntentFilter f : filters) {
            pm.addIntentFilterForActivity(name, f);
        }
    }

    private static IntentFilter filter(String action, String... schemes) {
        IntentFilter f = new IntentFilter(action);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            f.addDataScheme(scheme);
        }
        return f;
    }

    /**
     * Another app does its part with the intent handed to it: the camera app takes a picture or a clip ({@link
     * #capture}); the messaging app opens the message to its numbers (printed here).
     */
    private void otherApp(Activity a, Intent intent, String app) throws Exception {
        if (app.equals(CAMERA)) {
            capture(a, intent);
        } else if (app.equals(MESSAGING)) {
            String text = intent.getStringExtra("sms_body");
            System.out.println("   (the messaging app opens a message to " + intent.getData().getSchemeSpecificPart()
                    + (text == null ? ", with no text)" : ": " + text + ")"));
        }
    }

    /**
     * The camera app, started for a result, writes a made-up picture (a plain JPEG) or clip (an MP4 header, whose 3 s and
     * first frame the media retriever knows, as it reads them from a real clip) to EXTRA_OUTPUT, and the caller gets
     * the result as it comes to the front again: OK (for a clip, with its URI), or, with nowhere to write, cancelled.
     */
    private void capture(Activity a, Intent intent) throws Exception {
        boolean video = MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction());
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = DeviceMediaStore.picture(Color.rgb(205, 92, 92));
        stop(stack.peek().pause());
        if (out != null) {
            try (OutputStream o = a.getContentResolver().openOutputStream(out)) {
                if (video) {
                    o.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'i', 's', 'o',
                            'm', 'm', 'p', '4', '2'});
                } else {
                    picture.compress(Bitmap.CompressFormat.JPEG, 90, o);
                }
            }
            if (video) {
                String path = out.getPath();
                try (Cursor c = a.getContentResolver().query(out, new String[] {MediaStore.MediaColumns.DATA}, null,
                        null, null)) {
                    path = c != null && c.moveToFirst() ? c.getString(0) : path;
                }
                ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
                ShadowMediaMetadataRetriever.addFrame(path, 0, picture);
            }
            System.out.println("   (the camera app wrote a " + (video ? "clip" : "picture") + " to " + out + ")");
        }
        shadowOf(a).receiveResult(intent, out == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                video && out != null ? new Intent().setData(out) : null);
        restart(stack.peek()).resume();
    }

    /** The length in ms of a WAV, MP3, AMR, MPEG-4 or 3GPP file or URL, as a player reads it; else 10 s */
    private static int duration(DataSource source) {
        String s = String.valueOf((Object) ReflectionHelpers.getField(source, "dataSource")).replaceFirst("^file://", "");
        try (InputStream in = new BufferedInputStream(s.startsWith("http") ? open(s) : new FileInputStream(s))) {
            int recorded = DeviceMediaRecorder.length(in);
            if (recorded >= 0) {
                return recorded;
            }
            try {
                AudioFileFormat wav = AudioSystem.getAudioFileFormat(in);
                return (int) (wav.getFrameLength() * 1000L / (long) wav.getFormat().getFrameRate());
            } catch (UnsupportedAudioFileException e) {
                float ms = 0;
                Bitstream mp3 = new Bitstream(in);
                for (Header h = mp3.readFrame(); h != null; h = mp3.readFrame()) {
                    ms += h.ms_per_frame();
                    mp3.closeFrame();
                }
                return ms > 0 ? (int) ms : 10000;
            }
        } catch (Exception e) {
            return 10000;
        }
    }

    private static InputStream open(String url) throws Exception {
        URLConnection c = new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(3000);
        return c.getInputStream();
    }

    private Intent firstIntent() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent = new Intent();
        if (!System.getProperty("data", "").isEmpty()) {
            name = byUri(intent, name, Uri.parse(System.getProperty("data")));
        }
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                    .queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
            }
            name = found.get(0).activityInfo.name;
            intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), Class.forName(name)));
        for (String kv : System.getProperty("extras", "").split(",")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                intent.putExtra(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        return intent;
    }

    /**
     * A start by URI ({@code -Ddata}), as the system makes it for another app's link: the app's activity whose manifest
     * filter takes the URI (of those, the one named with -Dactivity) gets it with that filter's action and categories;
     * a named activity that no filter of it takes it for gets the URI alone
     */
    private static String byUri(Intent intent, String name, Uri uri) throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        intent.setData(uri);
        for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            for (IntentFilter f : shadowOf(app.getPackageManager())
                    .getIntentFiltersForActivity(new ComponentName(app, a.name))) {
                if ((name.isEmpty() || name.equals(a.name)) && f.countActions() > 0
                        && f.matchData(null, uri.getScheme(), uri) >= 0) {
                    intent.setAction(f.getAction(0));
                    for (int i = 0; i < f.countCategories(); i++) {
                        intent.addCategory(f.getCategory(i));
                    }
                    return a.name;
                }
            }
        }
        if (name.isEmpty()) {
            throw new IllegalStateException("no activity of the app takes " + uri);
        }
        return name;
    }

    /** The file's lines, each read when the run reaches it (so a named pipe can feed steps as typed), then -Dsteps */
    private Iterable<String> steps() throws Exception {
        String file = System.getProperty("steps.file", "");
        Stream<String> given = Arrays.stream(System.getProperty("steps", "").split(";"));
        Stream<String> all = file.isEmpty() ? given
                : Stream.concat(Files.newBufferedReader(Paths.get(file), StandardCharsets.UTF_8).lines(), given);
        return all::iterator;
    }

    /** The intent as the system hands it on: parcelled, so its extras are copies, not the sender's objects */
    static Intent parcelled(Intent intent) {
        Parcel p = Parcel.obtain();
        intent.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return copy;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // a started activity too gets its intent through a parcel (a picker's list is not the caller's list)
        intent = parcelled(intent);
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        // FLAG_ACTIVITY_CLEAR_TOP (or launch mode singleTask): the system closes the activities above a running one of
        // the class, and that one too, which starts anew, unless FLAG_ACTIVITY_SINGLE_TOP (singleTask, singleTop) keeps
        // it for the intent
        ActivityInfo info = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0);
        boolean task = info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        boolean clear = ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || task)
                && stack.stream().anyMatch(s -> s.get().getClass() == cls);
        boolean keep = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || task
                || info != null && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        while (clear && !(keep && stack.peek().get().getClass() == cls)) {
            clear = stack.pop().stop().destroy().get().getClass() != cls;
        }
        if (clear) {
            restart(stack.peek()).newIntent(intent).resume();
            return;
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.push(c);
        c.setup();
        cover(info);
    }

    /**
     * The system stops the one under an activity come to the front (after its onResume), unless the manifest's theme
     * makes the new one floating (a dialog's theme) or translucent, so that the one under it shows through.
     */
    private void cover(ActivityInfo info) {
        ActivityController<? extends Activity> under = stack.stream().skip(1).findFirst().orElse(null);
        Resources.Theme theme = RuntimeEnvironment.getApplication().getResources().newTheme();
        if (info != null && info.getThemeResource() != 0) {
            theme.applyStyle(info.getThemeResource(), true);
        }
        TypedArray t = theme.obtainStyledAttributes(
                new int[] {android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        if (under != null && !t.getBoolean(0, false) && !t.getBoolean(1, false)) {
            stop(under);
        }
        t.recycle();
    }

    /** A covered activity stops (onStop) and the system hides its window */
    private static ActivityController<? extends Activity> stop(ActivityController<? extends Activity> c) {
        c.stop().get().getWindow().getDecorView().setVisibility(View.INVISIBLE);
        return c;
    }

    /** An activity back at the front: a stopped one restarts (onRestart, onStart) and its window shows again */
    private static ActivityController<? extends Activity> restart(ActivityController<? extends Activity> c) {
        if (ReflectionHelpers.<Boolean>getField(c.get(), "mStopped")) {
            c.restart().get().getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
        return c;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void run(String step) throws Exception {
        String[] w = step.split("\\s+", 3);
        switch (w[0]) {
            case "tap":
            case "longtap":
                String what = step.substring(w[0].length()).trim();
                // longtap's finger is held for the ms given last, else a little past the long-press timeout
                long held = ViewConfiguration.getLongPressTimeout() + 50;
                if (w[0].equals("longtap") && what.matches(".*\\S\\s+\\d+")) {
                    held = Long.parseLong(what.replaceFirst(".*\\s", ""));
                    what = what.replaceFirst("\\s+\\d+$", "");
                }
                View v = find(what);
                if (v != null) {
                    press(v, w[0].equals("longtap"), held);
                } else if (!menuItem(what)) {
                    System.out.println("   (nothing to tap: " + what + ")");
                }
                break;
            case "scroll":
                // The first list or scroll view on screen that can move that way, moved a screenful at most at a
                // time (as a list lays out its rows).
                int px = Integer.parseInt(w[1]);
                View s = null;
                List<View> shown = new ArrayList<>();
                if (root() != null) {
                    collect(root(), shown);
                }
                for (View c : shown) {
                    if (s == null && c instanceof ViewGroup && c.canScrollVertically(px)) {
                        s = c;
                    }
                }
                if (s == null) {
                    System.out.println("   (nothing to scroll)");
                } else {
                    // A finger on the screen puts the window in touch mode, where a list keeps no selected row
                    // to lay out again (a screen's requestFocusFromTouch had left it).
                    ReflectionHelpers.callInstanceMethod(s.getViewRootImpl(), "ensureTouchModeLocally",
                            ReflectionHelpers.ClassParameter.from(boolean.class, true));
                    scrollState(s, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                for (int left = px; s != null && left != 0 && s.canScrollVertically(left); ) {
                    int h = Math.max(1, s.getHeight() - 1);
                    int d = Math.max(-h, Math.min(h, left));
                    if (s instanceof AbsListView) {
                        ((AbsListView) s).scrollListBy(d);
                    } else {
                        s.scrollBy(0, d);
                    }
                    left -= d;
                }
                scrollState(s, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                break;
            case "swipe":
                // swipe <target> left|right|up|down: the target is all between the step's first and last words
                View sw = find(step.substring(w[0].length(), step.lastIndexOf(' ')).trim());
                if (sw != null) {
                    swipe(sw, step.substring(step.lastIndexOf(' ') + 1));
                } else {
                    System.out.println("   (nothing to swipe: " + step + ")");
                }
                break;
            case "type":
                View e = find(w[1], EditText.class);
                if (e instanceof EditText) {
                    // A finger on the field gives it the focus before the keyboard types.
                    e.requestFocus();
                    ((EditText) e).setText(w.length > 2 ? w[2] : "");
                } else {
                    System.out.println("   (no text field " + w[1] + ")");
                }
                break;
            case "back":
                // the window with the focus gets the key: a dialog, else a focusable popup, else the activity's
                Dialog d = dialog();
                if (d != null) {
                    key(d.getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
                } else if (popup() != null && popup().isFocusable()) {
                    key(popup().getContentView().getRootView(), KeyEvent.KEYCODE_BACK);
                } else if (top() != null) {
                    key(top().getWindow().getDecorView(), KeyEvent.KEYCODE_BACK);
                }
                break;
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "shot":
                shot(w.length > 1 ? w[1] : "shot" + stepNo);
                break;
            case "mic":
                mic = "on".equals(w[1]);
                break;
            case "js":
                js(w[1], w.length > 2 ? w[2].split("\\|", -1) : new String[0]);
                break;
            case "net":
                net("on".equals(w[1]));
                break;
            default:
                System.out.println("   (unknown step " + w[0] + ")");
        }
    }

    /**
     * The device loses ({@code net off}) or regains ({@code net on}) its network: the connectivity manager has no
     * active network, or the one of the start again, and the system's sticky CONNECTIVITY_ACTION tells the app.
     */
    private void net(boolean on) {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        change.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, on ? network : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, network.getType(), network.getSubtype(), true,
                NetworkInfo.State.DISCONNECTED));
        if (!on) {
            change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        }
        app.sendStickyBroadcast(change);
    }

    /**
     * Calls the showing page's bridge method as its script would (arguments split at '|'): on the bridge's own looper
     * thread while the main looper runs; prints what it answers.
     */
    private void js(String name, String[] args) throws Exception {
        List<View> all = new ArrayList<>();
        if (root() != null) {
            collect(root(), all);
        }
        for (View v : all) {
            if (!(v instanceof WebView)) {
                continue;
            }
            Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf((WebView) v), "javascriptInterfaces");
            for (Object bridge : bridges.values()) {
                for (Method m : bridge.getClass().getMethods()) {
                    if (m.getName().equals(name) && m.getParameterCount() == args.length
                            && m.isAnnotationPresent(JavascriptInterface.class)) {
                        Object[] values = new Object[args.length];
                        for (int i = 0; i < args.length; i++) {
                            values[i] = m.getParameterTypes()[i] == int.class ? Integer.valueOf(args[i]) : args[i];
                        }
                        String before = shadowOf((WebView) v).getLastLoadedUrl();
                        List<String> evaluated = ((Pages) Shadow.extract(v)).evaluated;
                        evaluated.clear();
                        m.setAccessible(true); // the system's bridge reaches a private class's methods too
                        FutureTask<Object> call = new FutureTask<>(() -> m.invoke(bridge, values));
                        new Handler(javaBridge.getLooper()).post(call);
                        do {
                            settle(50);
                        } while (!call.isDone());
                        try {
                            System.out.println("   js answer: " + call.get());
                        } catch (ExecutionException e) {
                            System.out.println("   (js " + name + " failed: " + e.getCause().getCause() + ")");
                        }
                        // the app's reply to the page's script comes as a newly loaded javascript: URL
                        String after = shadowOf((WebView) v).getLastLoadedUrl();
                        if (after != null && after != before && after.startsWith("javascript:")) {
                            System.out.println("   page gets: " + after);
                        }
                        // or as scripts the app has the page evaluate
                        for (String script : new ArrayList<>(evaluated)) {
                            System.out.println("   page evaluates: " + script);
                        }
                        return;
                    }
                }
            }
        }
        System.out.println("   (no page on the screen has " + name + " with " + args.length + " arguments)");
    }

    /** Runs the main looper and gives background work real time to finish; follows started and finished activities. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            frame();
            services();
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        services();
        follow();
    }

    /**
     * The display's frame: it draws the shown windows, which runs the scrolls a fling or a settling pager leaves to
     * their draws (computeScroll) and the views' animations; in Robolectric's default graphics no window draws itself.
     */
    private static void frame() {
        List<ViewRootImpl> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mRoots");
        for (ViewRootImpl root : new ArrayList<>(roots)) {
            View v = root.getView();
            if (v != null && v.isShown()) {
                // the frame's time, which the views' animations read
                ReflectionHelpers.setField(ReflectionHelpers.getField(v, "mAttachInfo"), "mDrawingTime",
                        SystemClock.uptimeMillis());
                v.draw(new Canvas());
            }
        }
    }

    /** Gives the started services their start commands, and destroys those stopped or stopping themselves */
    private static void services() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            ServiceController<? extends Service> s = BINDS.remove(i) ? null : service(i, true);
            if (s != null) {
                s.withIntent(i).startCommand(0, START_IDS.merge(component(i), 1, Integer::sum));
            }
        }
        for (Intent i = shadowOf(app).getNextStoppedService(); i != null; i = shadowOf(app).getNextStoppedService()) {
            end(component(i));
        }
        for (ComponentName name : new ArrayList<>(SERVICES.keySet())) {
            ShadowService s = shadowOf(SERVICES.get(name).get());
            int id = s.getStopSelfId();
            if (s.isStoppedBySelf() && (id == 0 || id == START_IDS.getOrDefault(name, 0))) {
                end(name);
            }
        }
    }

    /** The app's service the intent names (its class, or the one whose filter takes it), or null for another's */
    private static ComponentName component(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
            name = r == null ? null : new ComponentName(r.serviceInfo.packageName, r.serviceInfo.name);
        }
        return name != null && name.getPackageName().equals(app.getPackageName()) ? name : null;
    }

    /** The running instance of the app's service the intent names, created if asked and none runs; else null */
    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(Intent intent, boolean create) {
        ComponentName name = component(intent);
        if (name != null && create && !SERVICES.containsKey(name)) {
            try {
                Class<?> cls = Class.forName(name.getClassName(), true, loader(name));
                if (Service.class.isAssignableFrom(cls)) {
                    // listed before its onCreate, whose looper turn may answer binds of it
                    SERVICES.put(name, Robolectric.buildService((Class<? extends Service>) cls, intent));
                    SERVICES.get(name).create();
                }
            } catch (ClassNotFoundException e) {
                System.out.println("   (no service " + name.getClassName() + ")");
            }
        }
        return name == null ? null : SERVICES.get(name);
    }

    /**
     * The class loader of the process the manifest runs a service in: the app's for its main process; for another
     * (android:process), one that loads the app's and its libraries' classes anew, so that they have statics of their
     * own there and a bind reaches them through parcels, while the framework's classes (the system's) are shared.
     */
    private static ClassLoader loader(ComponentName name) {
        Application app = RuntimeEnvironment.getApplication();
        ClassLoader main = StartDriver.class.getClassLoader();
        String process;
        try {
            process = app.getPackageManager().getServiceInfo(name, 0).processName;
        } catch (PackageManager.NameNotFoundException e) {
            return main;
        }
        InstrumentationConfiguration config = ReflectionHelpers.getField(main, "config");
        return process.equals(app.getApplicationInfo().processName) ? main
                : PROCESSES.computeIfAbsent(process, p -> new ClassLoader(main) {
                    @Override
                    protected Class<?> loadClass(String cls, boolean resolve) throws ClassNotFoundException {
                        synchronized (getClassLoadingLock(cls)) {
                            Class<?> c = findLoadedClass(cls);
                            // the JVM's and the framework's (instrumented) classes are the main process's
                            if (c != null || !config.shouldAcquire(cls)) {
                                return c != null ? c : super.loadClass(cls, resolve);
                            }
                            try (InputStream in = main.getResourceAsStream(cls.replace('.', '/') + ".class")) {
                                byte[] b = in == null ? null : in.readAllBytes();
                                return b == null || config.shouldInstrument(new ClassDetails(b))
                                        ? super.loadClass(cls, resolve) : defineClass(cls, b, 0, b.length);
                            } catch (IOException e) {
                                throw new ClassNotFoundException(cls, e);
                            }
                        }
                    }
                });
    }

    private static void end(ComponentName name) {
        ServiceController<? extends Service> s = SERVICES.remove(name);
        if (s != null) {
            BINDERS.remove(name);
            START_IDS.remove(name);
            s.destroy();
        }
    }

    private void follow() throws Exception {
        for (int guard = 0; guard < 20 && !stack.isEmpty(); guard++) {
            Activity a = top();
            // one finished under the top one (the app's finishAllActivity) leaves the task at once, as on a device
            for (ActivityController<? extends Activity> s : new ArrayList<>(stack)) {
                if (s.get() != a && s.get().isFinishing()) {
                    stack.remove(s.destroy());
                }
            }
            // Robolectric hands the starts back latest first
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null
                    || (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                started.push(i);
            }
            Intent next = started.poll();
            if (next != null && next.getComponent() == null) {
                List<ResolveInfo> r = a.getPackageManager().queryIntentActivities(next, 0);
                if (!r.isEmpty() && r.get(0).activityInfo.packageName.equals(a.getPackageName())) {
                    next.setComponent(new ComponentName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name));
                } else {
                    System.out.println(r.isEmpty() ? "   (intent not handled here: " + next + ")"
                            : "   (handed to the app " + r.get(0).activityInfo.packageName + ": " + next + ")");
                    if (!r.isEmpty()) {
                        otherApp(a, next, r.get(0).activityInfo.packageName);
                    }
                    next = null;
                }
            }
            if (next != null) {
                boolean finishing = a.isFinishing();
                launch(next);
                if (finishing && stack.stream().anyMatch(s -> s.get() == a)) {
                    ActivityController<? extends Activity> nc = stack.pop();
                    stack.pop().destroy();
                    stack.push(nc);
                }
                continue;
            }
            if (a.isFinishing()) {
                ActivityController<? extends Activity> done = stack.pop();
                int code = shadowOf(a).getResultCode();
                Intent data = shadowOf(a).getResultIntent();
                done.pause();
                if (!stack.isEmpty()) {
                    Activity prev = top();
                    if (shadowOf(prev).getNextStartedActivityForResult() == null && data != null || code != 0) {
                        shadowOf(prev).receiveResult(a.getIntent(), code, data);
                    }
                    restart(stack.peek()).resume();
                }
                done.stop().destroy(); // after the one it uncovers resumed, as the system stops and destroys it
                continue;
            }
            return;
        }
    }

    /** The showing dialog of the top activity (a finished activity's dialogs went with its windows). */
    private Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.getWindow() != null && top() != null
                && d.getWindow().getAttributes().token == top().getWindow().getAttributes().token ? d : null;
    }

    private View root() {
        Dialog d = dialog();
        if (d != null) {
            return d.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    /** The showing popup window over the top window (the dialog or the activity), if any. */
    private PopupWindow popup() {
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View r = root();
        return p != null && p.isShowing() && r != null
                && p.getContentView().getApplicationWindowToken() == r.getWindowToken() ? p : null;
    }

    /** A view by id name, text or hint: in a showing popup first, then the top window. */
    private View find(String what) {
        return find(what, View.class);
    }

    /** The view of that id, text or hint, of the kind asked (a field for typing: the keyboard types into no label) */
    private View find(String what, Class<? extends View> kind) {
        View v = popup() == null ? null : find(popup().getContentView().getRootView(), what, kind);
        return v != null || root() == null ? v : find(root(), what, kind);
    }

    private View find(View r, String what, Class<? extends View> kind) {
        // "ID @ TEXT": the view of that id in the row of the text (its nearest parent holding one), as a row's check box
        int at = what.indexOf(" @ ");
        for (View t = at > 0 ? find(r, what.substring(at + 3), View.class) : null; t != null;
                t = t.getParent() instanceof View ? (View) t.getParent() : null) {
            View v = find(t, what.substring(0, at), kind);
            if (v != null) {
                return v;
            }
        }
        if (at > 0) {
            return null;
        }
        if (what.matches("\\w+#\\d+")) {
            return nth(r, what, kind);
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(what, "id", pkg);
        List<View> all = new ArrayList<>();
        collect(r, all);
        // Views a finger can reach on the screen come first (a stable sort keeps the order otherwise).
        all.sort(Comparator.comparing(v -> !v.getGlobalVisibleRect(new Rect())));
        all.removeIf(v -> !kind.isInstance(v));
        for (View v : all) {
            if (id != 0 && v.getId() == id) {
                return v;
            }
        }
        for (View v : all) {
            if (v instanceof TextView && (what.equals(String.valueOf(((TextView) v).getText()).trim())
                    || what.equals(String.valueOf(((TextView) v).getHint())))) {
                return v;
            }
        }
        for (View v : all) {
            if (v instanceof TextView && String.valueOf(((TextView) v).getText()).contains(what)) {
                return v;
            }
        }
        return null;
    }

    /**
     * "ID#N": the n-th (from 1) view of that id on the screen, in the screen's order, of those a finger can reach (as a
     * grid's cells of one id); else null
     */
    private static View nth(View r, String what, Class<? extends View> kind) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(what.substring(0,
                what.indexOf('#')), "id", RuntimeEnvironment.getApplication().getPackageName());
        List<View> all = new ArrayList<>();
        collect(r, all);
        all.removeIf(v -> id == 0 || v.getId() != id || !kind.isInstance(v) || !v.getGlobalVisibleRect(new Rect()));
        int n = Integer.parseInt(what.substring(what.indexOf('#') + 1));
        return n >= 1 && n <= all.size() ? all.get(n - 1) : null;
    }

    /** A tap or long press lands on the touched view's own listener, else its parents', else the list's item. */
    private void press(View v, boolean longPress, long held) throws InterruptedException {
        // Robolectric's getCurrentFocus() answers what the host set, as a device answers the window's focus.
        shadowOf(top()).setCurrentFocus(top().getWindow().getCurrentFocus());
        View c = v;
        while (c != null) {
            ViewParent p = c.getParent();
            if (longPress ? c.isLongClickable() : c.isClickable() || c.hasOnClickListeners()) {
                if (!c.isEnabled()) {
                    System.out.println("   (disabled)");
                } else if (longPress) {
                    c.performLongClick();
                } else {
                    c.performClick();
                }
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) p;
                int pos = av.getPositionForView(c);
                if (!longPress) {
                    av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
                } else if (av.getOnItemLongClickListener() != null) {
                    av.getOnItemLongClickListener().onItemLongClick(av, c, pos, av.getItemIdAtPosition(pos));
                }
                return;
            }
            c = p instanceof View ? (View) p : null;
        }
        if (!longPress) {
            v.performClick();
        }
        // no listener of a click took it: the finger's touch goes to the view (a gesture detector's tap or long press)
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        hold(longPress ? held : 50);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() / 2f,
                v.getHeight() / 2f, 0));
    }

    /** A finger held for ms: the main looper runs as the time passes, on the device's clock and the real one */
    private static void hold(long ms) throws InterruptedException {
        for (long left = ms; left > 0; left -= 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
            Thread.sleep(Math.min(50, left));
        }
    }

    /** A list hears a finger's drag begin and, once it lets go, end (idle), as its scroll listener does on a device */
    private static void scrollState(View s, int state) {
        if (s instanceof AbsListView) {
            ReflectionHelpers.callInstanceMethod(AbsListView.class, s, "reportScrollStateChange",
                    ReflectionHelpers.ClassParameter.from(int.class, state));
        }
    }

    /**
     * A device's key, pressed and let go: each event goes to the window's focused views, then to its activity or dialog
     * (onKeyDown, onKeyUp), as the system hands a key to the window that has the focus.
     */
    private static void key(View window, int code) {
        long t = SystemClock.uptimeMillis();
        window.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, code, 0));
        window.dispatchKeyEvent(new KeyEvent(t, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
    }

    /**
     * A finger drags across half the view that way, through its middle, in ten moves over 100 ms: the events go to the
     * view's window as the screen sends them, so the activity, the dialog and the parents (a pager) see them first.
     */
    private static void swipe(View v, String way) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        float dx = way.equals("left") ? -v.getWidth() / 2f : way.equals("right") ? v.getWidth() / 2f : 0;
        float dy = way.equals("up") ? -v.getHeight() / 2f : way.equals("down") ? v.getHeight() / 2f : 0;
        float x = at[0] + (v.getWidth() - dx) / 2f;
        float y = at[1] + (v.getHeight() - dy) / 2f;
        View window = v.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            window.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        long up = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, up, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** An item of the top activity's options menu, by its title, chosen as from the opened menu. */
    private boolean menuItem(String title) {
        Activity a = top();
        Menu m = new RoboMenu(a);
        if (a == null || !a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m)
                || !a.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m)) {
            return false;
        }
        for (int i = 0; i < m.size(); i++) {
            if (title.equals(String.valueOf(m.getItem(i).getTitle())) && m.getItem(i).isVisible()
                    && m.getItem(i).isEnabled()) {
                return a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, m.getItem(i));
            }
        }
        return false;
    }

    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    private void report(String name) throws Exception {
        Activity a = top();
        System.out.println("   top activity: " + (a == null ? "(none)" : a.getClass().getName()));
        View r = root();
        if (r != null) {
            System.out.println("   screen:" + text(r));
        }
        if (popup() != null) {
            System.out.println("   popup:" + text(popup().getContentView().getRootView()));
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast;
        }
        // a posted notification: its title, text, and whether it sounds and vibrates (by its defaults, or the vibrator
        // during the step)
        Application app = RuntimeEnvironment.getApplication();
        boolean vibrated = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds() > 0;
        ShadowVibrator.reset();
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications()) {
            if (notified.add(n)) {
                System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + n.extras.getCharSequence(Notification.EXTRA_TEXT) + " (sound: "
                        + ((n.defaults & Notification.DEFAULT_SOUND) != 0 || n.sound != null ? "yes" : "no")
                        + ", vibration: " + (vibrated || (n.defaults & Notification.DEFAULT_VIBRATE) != 0
                        || n.vibrate != null ? "yes" : "no") + ")");
            }
        }
        shot(name);
    }

    private static String text(View r) {
        List<View> all = new ArrayList<>();
        collect(r, all);
        StringBuilder sb = new StringBuilder();
        for (View v : all) {
            if (v instanceof TextView) {
                CharSequence t = ((TextView) v).getText();
                if (t == null || t.length() == 0) {
                    t = ((TextView) v).getHint() == null ? "" : "[" + ((TextView) v).getHint() + "]";
                }
                if (v instanceof CompoundButton) {
                    t = checked((CompoundButton) v);
                }
                if (t != null && t.toString().trim().length() > 0) {
                    sb.append(" | ").append(t.toString().trim().replace('\n', ' '));
                }
            }
            // a page's title is its address here (a javascript: URL loads no page)
            if (v instanceof WebView && ((WebView) v).getTitle() != null
                    && !((WebView) v).getTitle().startsWith("javascript:")) {
                sb.append(" | [page ").append(((WebView) v).getTitle()).append("]");
            }
        }
        return sb.toString();
    }

    /** A switch (check box, switch, toggle or radio button) as a user sees it: its text, if any, and [on] or [off] */
    private static String checked(CompoundButton b) {
        return (String.valueOf(b.getText()).trim() + (b.isChecked() ? " [on]" : " [off]")).trim();
    }

    private void shot(String name) throws Exception {
        View r = root();
        if (!Runner.NATIVE || r == null || r.getWidth() == 0 || r.getHeight() == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(r.getWidth(), r.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        r.draw(canvas);
        View p = popup() == null ? null : popup().getContentView().getRootView();
        if (p != null) {
            int[] at = new int[2];
            p.getLocationOnScreen(at);
            canvas.translate(at[0], at[1]);
            p.draw(canvas);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   png: " + f.getPath());
    }
}
