/* Stand-in for the Android skin library (solid.ren.skinlibrary): views made in code that follow the skin. */
package solid.ren.skinlibrary;

import android.view.View;
import android.widget.TextView;

import java.util.List;

import solid.ren.skinlibrary.attr.base.DynamicAttr;

/**
 * Registers views made in code so that the skin is applied to them too.
 */
public interface IDynamicNewView {
    void dynamicAddView(View view, List<DynamicAttr> attrs);

    void dynamicAddView(View view, String attrName, int attrValueResId);

    void dynamicAddFontView(TextView textView);
}
