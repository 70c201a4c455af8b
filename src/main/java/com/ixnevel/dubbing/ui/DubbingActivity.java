package com.ixnevel.dubbing.ui;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnevel.corelib.core.base.PlainBaseActivity;
import com.ixnevel.mod_dub.R;

/**
 * The dubbing module's home screen (route /dubbing/activity_dubbing): hosts the video list
 * ({@link DubbingFragment}) with its back arrow shown.
 */
@Route(path = "/dubbing/activity_dubbing")
public class DubbingActivity extends PlainBaseActivity {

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
}
