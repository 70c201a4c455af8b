package com.selmelia.jalvilio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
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
 * with the binder of the running instance.
 */
@RunWith(StartDriver.Runner.class)
@Config(shadows = StartDriver.Binds.class)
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
    }

    /** The system's part of a bind: a service of the app is answered with its instance's binder (created if none) */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class Binds extends ShadowContextImpl {
        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            validateServiceIntent(intent);
            // as the system does, after the caller's turn on the app's main thread
            new Handler(Looper.getMainLooper()).post(() -> {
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
    }

    /** The app's running services by name, their binders (onBind is asked once) and latest start ids */
    private static final Map<ComponentName, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final Map<ComponentName, IBinder> BINDERS = new HashMap<>();
    private static final Map<ComponentName, Integer> START_IDS = new HashMap<>();
    /** The intents of binds, which Robolectric lists among the started services */
    private static final Set<Intent> BINDS = Collections.newSetFromMap(new IdentityHashMap<>());

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private int stepNo;
    private String lastToast;

    @Test
    public void start() throws Exception {
        Intent intent = firstIntent();
        // The user allows the permissions the manifest asks for when the app requests them.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RuntimeEnvironment.getApplication()
                .getPackageManager().getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        System.out.println("== start " + intent.getComponent().getClassName());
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

    private Intent firstIntent() throws ClassNotFoundException {
        String name = System.getProperty("activity", "");
        Intent intent = new Intent();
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

    private List<String> steps() throws Exception {
        List<String> out = new ArrayList<>();
        String file = System.getProperty("steps.file", "");
        if (!file.isEmpty()) {
            out.addAll(Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8));
        }
        for (String s : System.getProperty("steps", "").split(";")) {
            out.add(s);
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        stack.push(c);
        c.setup();
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    private void run(String step) throws Exception {
        String[] w = step.split("\\s+", 3);
        switch (w[0]) {
            case "tap":
                View v = find(step.substring(4).trim());
                if (v == null) {
                    System.out.println("   (nothing to tap: " + step.substring(4).trim() + ")");
                } else {
                    click(v);
                }
                break;
            case "type":
                View e = find(w[1]);
                if (e instanceof EditText) {
                    ((EditText) e).setText(w.length > 2 ? w[2] : "");
                } else {
                    System.out.println("   (no text field " + w[1] + ")");
                }
                break;
            case "back":
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) {
                    d.onBackPressed();
                } else if (top() != null) {
                    top().onBackPressed();
                }
                break;
            case "wait":
                settle(Long.parseLong(w[1]));
                break;
            case "shot":
                shot(w.length > 1 ? w[1] : "shot" + stepNo);
                break;
            default:
                System.out.println("   (unknown step " + w[0] + ")");
        }
    }

    /** Runs the main looper and gives background work real time to finish; follows started and finished activities. */
    private void settle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            services();
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        services();
        follow();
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
                Class<?> cls = Class.forName(name.getClassName());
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
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null && next.getComponent() == null) {
                List<ResolveInfo> r = a.getPackageManager().queryIntentActivities(next, 0);
                if (!r.isEmpty()) {
                    next.setComponent(new ComponentName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name));
                } else {
                    System.out.println("   (intent not handled here: " + next + ")");
                    next = null;
                }
            }
            if (next != null) {
                boolean finishing = a.isFinishing();
                launch(next);
                if (finishing) {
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
                done.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    Activity prev = top();
                    if (shadowOf(prev).getNextStartedActivityForResult() == null && data != null || code != 0) {
                        shadowOf(prev).receiveResult(a.getIntent(), code, data);
                    }
                    stack.peek().resume();
                }
                continue;
            }
            return;
        }
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) {
            return d.getWindow().getDecorView();
        }
        return top() == null ? null : top().getWindow().getDecorView();
    }

    private View find(String what) {
        View r = root();
        if (r == null) {
            return null;
        }
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(what, "id", pkg);
        if (id != 0 && r.findViewById(id) != null) {
            return r.findViewById(id);
        }
        List<View> all = new ArrayList<>();
        collect(r, all);
        for (View v : all) {
            if (v instanceof TextView && what.equals(String.valueOf(((TextView) v).getText()).trim())) {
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

    private void click(View v) {
        View c = v;
        while (c != null) {
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) p;
                int pos = av.getPositionForView(c);
                av.performItemClick(c, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
            c = p instanceof View ? (View) p : null;
        }
        v.performClick();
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
            List<View> all = new ArrayList<>();
            collect(r, all);
            StringBuilder sb = new StringBuilder();
            for (View v : all) {
                if (v instanceof TextView) {
                    CharSequence t = ((TextView) v).getText();
                    if ((t == null || t.length() == 0) && v instanceof EditText) {
                        t = ((EditText) v).getHint() == null ? "" : "[" + ((EditText) v).getHint() + "]";
                    }
                    if (t != null && t.toString().trim().length() > 0) {
                        sb.append(" | ").append(t.toString().trim().replace('\n', ' '));
                    }
                }
            }
            System.out.println("   screen:" + sb);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast;
        }
        shot(name);
    }

    private void shot(String name) throws Exception {
        View r = root();
        if (!Runner.NATIVE || r == null || r.getWidth() == 0 || r.getHeight() == 0) {
            return;
        }
        Bitmap bmp = Bitmap.createBitmap(r.getWidth(), r.getHeight(), Bitmap.Config.ARGB_8888);
        r.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("   png: " + f.getPath());
    }
}
