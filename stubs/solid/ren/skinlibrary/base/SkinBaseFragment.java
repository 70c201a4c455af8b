/* Stand-in for the Android skin library (solid.ren.skinlibrary): a fragment whose views made in code follow the skin. */
package solid.ren.skinlibrary.base;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import solid.ren.skinlibrary.IDynamicNewView;
import solid.ren.skinlibrary.attr.base.DynamicAttr;

/**
 * A fragment that registers its views made in code with its activity, which must be an {@link IDynamicNewView}.
 */
public class SkinBaseFragment extends Fragment implements IDynamicNewView {
    private IDynamicNewView dynamicNewView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        dynamicNewView = context instanceof IDynamicNewView ? (IDynamicNewView) context : null;
    }

    @Override
    public void dynamicAddView(View view, List<DynamicAttr> attrs) {
        host().dynamicAddView(view, attrs);
    }

    @Override
    public void dynamicAddView(View view, String attrName, int attrValueResId) {
        host().dynamicAddView(view, attrName, attrValueResId);
    }

    @Override
    public void dynamicAddFontView(TextView textView) {
        host().dynamicAddFontView(textView);
    }

    private IDynamicNewView host() {
        if (dynamicNewView == null) {
            throw new IllegalStateException("the activity of " + getClass().getSimpleName() + " must implement IDynamicNewView");
        }
        return dynamicNewView;
    }
}
