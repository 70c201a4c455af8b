/* Stand-in for the Android skin library (solid.ren.skinlibrary): its settings. */
package solid.ren.skinlibrary;

/**
 * Skin settings; as in the library, the status bar colour is not changed unless an app turns it on.
 */
public class SkinConfig {
    private static boolean canChangeStatusColor = false;

    public static boolean isCanChangeStatusColor() {
        return canChangeStatusColor;
    }

    public static void setCanChangeStatusColor(boolean can) {
        canChangeStatusColor = can;
    }
}
