/* Stand-in for the Android skin library (solid.ren.skinlibrary): one skinnable attribute of a view made in code. */
package solid.ren.skinlibrary.attr.base;

/**
 * An attribute ("background", "textColor", "src") and the resource it takes.
 */
public class DynamicAttr {
    public String attrName;
    public int refResId;

    public DynamicAttr(String attrName, int refResId) {
        this.attrName = attrName;
        this.refResId = refResId;
    }
}
