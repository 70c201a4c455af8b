package com.selmelia.jalvilio.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

/**
 * The start: runs the app in Robolectric as a user would. Not run by plain {@code mvn test}.
 * <pre>
 * mvn -B test -Dtest=StartDriver [-Dactivity=full.class.Name] [-Dextras="key=value,key2=value2"]
 *     [-Dsteps="tap Login; type username 13800000000; wait 2000; back; shot home"] [-Dsteps.file=path]
 * </pre>
 * Without {@code -Dactivity} it launches the manifest's MAIN/LAUNCHER activity. After each step it prints the
 * activity on top and the visible text of its screen, and writes a PNG under target/screens/ where native
 * graphics load (x86_64); elsewhere it prints the text only.
 */
@RunWith(StartDriver.Runner.class)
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
            case "longtap":
                String what = step.substring(w[0].length()).trim();
                View v = find(what);
                if (v != null) {
                    press(v, w[0].equals("longtap"));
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
                break;
            case "type":
                View e = find(w[1]);
                if (e instanceof EditText) {
                    // A finger on the field gives it the focus before the keyboard types.
                    e.requestFocus();
                    ((EditText) e).setText(w.length > 2 ? w[2] : "");
                } else {
                    System.out.println("   (no text field " + w[1] + ")");
                }
                break;
            case "back":
                Dialog d = dialog();
                if (d != null) {
                    d.onBackPressed();
                } else if (popup() != null && popup().isFocusable()) {
                    popup().dismiss();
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
            follow();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        follow();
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
        View v = popup() == null ? null : find(popup().getContentView().getRootView(), what);
        return v != null || root() == null ? v : find(root(), what);
    }

    private View find(View r, String what) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(what, "id", pkg);
        List<View> all = new ArrayList<>();
        collect(r, all);
        // Views a finger can reach on the screen come first (a stable sort keeps the order otherwise).
        all.sort(Comparator.comparing(v -> !v.getGlobalVisibleRect(new Rect())));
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

    /** A tap or long press lands on the touched view's own listener, else its parents', else the list's item. */
    private void press(View v, boolean longPress) {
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
        shot(name);
    }

    private static String text(View r) {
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
        return sb.toString();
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
