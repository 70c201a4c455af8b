package com.ixnevel.dubbing.ui;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.mod_dub.R;

/**
 * The dubbing module's home screen (route /dubbing/activity_dubbing): hosts the video list
 * ({@link DubbingFragment}) with its back arrow shown.
 */
@Route(path = "/dubbing/activity_dubbing")
public class DubbingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dubbing);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, DubbingFragment.newInstance(true))
                    .commit();
        }
    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    protected View initSkinView() {
        return null;
    }
}
