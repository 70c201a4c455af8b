/* Stand-in for the Android skin library (solid.ren.skinlibrary): keeps the skinnable views of a screen and applies the skin to them. */
package solid.ren.skinlibrary.loader;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import solid.ren.skinlibrary.attr.base.DynamicAttr;

/**
 * The layout-inflater factory of a skinned screen. Views are made by the normal inflater; the views added in code
 * with their skinnable attributes ("background", "textColor", "src") are kept, given the skin's resource at once
 * and again on {@link #applySkin}. The skin is the app's resources (see {@link SkinManager}).
 */
public class SkinInflaterFactory implements LayoutInflaterFactory {
    private final Map<View, List<DynamicAttr>> skinViews = new LinkedHashMap<>();
    private final List<TextView> fontViews = new ArrayList<>();

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return null;
    }

    public void dynamicAddSkinEnableView(Context context, View view, List<DynamicAttr> attrs) {
        List<DynamicAttr> list = skinViews.get(view);
        if (list == null) {
            list = new ArrayList<>();
            skinViews.put(view, list);
        }
        list.addAll(attrs);
        apply(view, attrs);
    }

    public void dynamicAddSkinEnableView(Context context, View view, String attrName, int attrValueResId) {
        List<DynamicAttr> attrs = new ArrayList<>();
        attrs.add(new DynamicAttr(attrName, attrValueResId));
        dynamicAddSkinEnableView(context, view, attrs);
    }

    /**
     * Keeps a text view that follows the skin's font; the skin here has the default font.
     */
    public void dynamicAddFontEnableView(TextView textView) {
        fontViews.add(textView);
    }

    public void removeSkinView(View view) {
        skinViews.remove(view);
        fontViews.remove(view);
    }

    public void applySkin() {
        for (Map.Entry<View, List<DynamicAttr>> entry : skinViews.entrySet()) {
            apply(entry.getKey(), entry.getValue());
        }
    }

    public void clean() {
        skinViews.clear();
        fontViews.clear();
    }

    private static void apply(View view, List<DynamicAttr> attrs) {
        SkinManager skin = SkinManager.getInstance();
        for (DynamicAttr attr : attrs) {
            if ("background".equals(attr.attrName)) {
                view.setBackground(skin.getDrawable(attr.refResId));
            } else if ("textColor".equals(attr.attrName) && view instanceof TextView) {
                ((TextView) view).setTextColor(skin.getColorStateList(attr.refResId));
            } else if ("src".equals(attr.attrName) && view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(skin.getDrawable(attr.refResId));
            }
        }
    }
}
