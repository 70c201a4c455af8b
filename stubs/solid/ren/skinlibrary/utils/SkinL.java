/* Stand-in for the Android skin library (solid.ren.skinlibrary): its log. */
package solid.ren.skinlibrary.utils;

import android.util.Log;

/**
 * The skin library's log, written to android.util.Log.
 */
public class SkinL {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
