/* Stand-in for the Android skin library (solid.ren.skinlibrary): the skin is the app's own resources. */
package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import solid.ren.skinlibrary.ISkinUpdate;

/**
 * Holds the current skin and the screens that follow it. No skin packages are loaded here: the skin is always the
 * app's own resources, so colours and drawables are read from the context given to {@link #init}. loadSkin tells
 * the attached screens to redraw.
 */
public class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    private final List<ISkinUpdate> observers = new ArrayList<>();
    private Context context;

    private SkinManager() {
    }

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Applies the skin (the app's resources) and tells every attached screen.
     */
    public void loadSkin() {
        notifySkinUpdate();
    }

    public void attach(ISkinUpdate observer) {
        synchronized (observers) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        }
    }

    public void detach(ISkinUpdate observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public void notifySkinUpdate() {
        List<ISkinUpdate> copy;
        synchronized (observers) {
            copy = new ArrayList<>(observers);
        }
        for (ISkinUpdate observer : copy) {
            observer.onThemeUpdate();
        }
    }

    /**
     * The colour "colorPrimaryDark" of the app's resources, or -1 when it has none.
     */
    public int getColorPrimaryDark() {
        Resources res = resources();
        int id = res.getIdentifier("colorPrimaryDark", "color", context.getPackageName());
        return id == 0 ? -1 : res.getColor(id, context.getTheme());
    }

    public int getColor(int resId) {
        return resources().getColor(resId, context.getTheme());
    }

    public ColorStateList getColorStateList(int resId) {
        return resources().getColorStateList(resId, context.getTheme());
    }

    public Drawable getDrawable(int resId) {
        return resources().getDrawable(resId, context.getTheme());
    }

    private Resources resources() {
        if (context == null) {
            throw new IllegalStateException("SkinManager.init(context) was not called");
        }
        return context.getResources();
    }
}
