package com.selmelia.jalvilio.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.Gravity;
import android.widget.TextView;

import com.selmelia.jalvilio.android.AppApplication;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.util.LogUtils;

/**
 * Shown in the ":mini" process while the first start below API 21 waits for the secondary dex to
 * be optimised: installs MultiDex here, records the dex digest through
 * {@link AppApplication#installFinish} (which ends the main process's wait) and closes.
 */
public class LoadResActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tip = new TextView(this);
        tip.setGravity(Gravity.CENTER);
        tip.setText(R.string.load_res_tip);
        setContentView(tip);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MultiDex.install(getApplication());
                    ((AppApplication) getApplication()).installFinish(getApplication());
                } catch (Exception e) {
                    LogUtils.error("loadDex", "dex install failed", e);
                }
                finish();
            }
        }, "loadDex").start();
    }

    @Override
    public void onBackPressed() {
        // The start cannot go on until the dex is ready, so back does nothing here.
    }
}
