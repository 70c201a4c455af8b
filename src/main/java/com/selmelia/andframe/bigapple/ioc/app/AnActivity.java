package com.selmelia.andframe.bigapple.ioc.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selmelia.andframe.bigapple.ioc.ViewUtils;

/**
 * Base activity of the framework: after each setContentView it fills the fields annotated with
 * {@link com.selmelia.andframe.bigapple.ioc.InjectView} from the content view and those annotated
 * with {@link com.selmelia.andframe.bigapple.ioc.InjectParamThis} with objects built on this
 * activity, in this class's subclasses.
 */
public class AnActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initInjects();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initInjects();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initInjects();
    }

    private void initInjects() {
        View root = getWindow() == null ? null : getWindow().getDecorView();
        ViewUtils.injectAll(this, root, this, AnActivity.class);
    }
}
