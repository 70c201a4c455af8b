/* Stand-in for the Android skin library (solid.ren.skinlibrary): told when the skin changes. */
package solid.ren.skinlibrary;

/**
 * Something that redraws itself when the skin changes.
 */
public interface ISkinUpdate {
    void onThemeUpdate();
}
