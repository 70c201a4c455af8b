/* Stand-in for the Android skin library (solid.ren.skinlibrary): the folder skin files are kept in. */
package solid.ren.skinlibrary.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Skin files: the folder "skin" in the app's cache, and copying a skin from the assets' "skin" folder into it.
 */
public class SkinFileUtils {

    public static String getSkinDir(Context context) {
        File dir = new File(context.getCacheDir(), "skin");
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Copies assets/skin/name into toDir; answers the copy's path.
     */
    public static String copySkinAssetsToDir(Context context, String name, String toDir) throws IOException {
        File target = new File(toDir, name);
        try (InputStream in = context.getAssets().open("skin" + File.separator + name);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return target.getAbsolutePath();
    }
}
