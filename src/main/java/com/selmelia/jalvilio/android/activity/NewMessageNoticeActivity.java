/*
 * Lets the logged-in user turn new-message alerts, sound and vibration on or off. Each check box
 * starts from a stored boolean read per user id under its own key ("new_msg", "new_msg_sound",
 * "new_msg_shake"). Every change is written back at once through AppstoreConfigManager, with no
 * save step. A separate preference-change handler stores values through the base activity's
 * preference model instead.
 */
package com.selmelia.jalvilio.android.activity;

import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmelia.andframe.bigapple.ioc.InjectView;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;
import com.selmelia.jalvilio.android.R;
import com.selmelia.jalvilio.android.db.NoticeDB;
import com.selmelia.jalvilio.android.util.AppstoreConfigManager;
import com.selmelia.jalvilio.android.util.LogUtils;

/**
 * 新消息通知
 *
 */
public class NewMessageNoticeActivity extends BaseActivity implements Preference.OnPreferenceChangeListener{
    @InjectView(R.id.returnBtn)
    private RelativeLayout returnBtn;
    @InjectView(R.id.title)
    private TextView title;
    @InjectView(R.id.tips)
    private TextView tips;
    @InjectView(R.id.alertsetting_checkbox)
    private CheckBox alertSettingCheckBox;
    private NoticeDB db;

    /** 声音反馈CheckBox */
    @InjectView(R.id.msg_sound_checkbox)
    private CheckBox msgSoundCheckBox;

    private static final String TAG = NewMessageNoticeActivity.class.getSimpleName();

    /** 震动反馈CheckBox */
    @InjectView(R.id.msg_shake_checkbox)
    private CheckBox msgShakeCheckBox;
    /**
     * Fetched from the system service in initWidgits and used only to give a short buzz when
     * vibration is switched on.
     */
    private Vibrator vibrator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message_notice);
        initWidgits();
    }

    private void initWidgits() {
        title.setText("新消息通知");
        tips.setText("当软件在运行时，您可以设置是否需要声音或者振动");
        returnBtn.setVisibility(View.VISIBLE);
        returnBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NewMessageNoticeActivity.this.finish();
            }
        });

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        
        db = new NoticeDB(this, getLoginedUser().getUserId());
        // The stored value sets the initial checked state before the listener is attached, so
        // restoring it does not write the value back.
        Boolean msgAlert = AppstoreConfigManager.getBoolean(getLoginedUser().getUserId(), "new_msg");
        alertSettingCheckBox.setChecked(msgAlert);
        alertSettingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppstoreConfigManager.setBoolean(getLoginedUser().getUserId(), "new_msg", isChecked);
            }
        });

        Boolean msgSound = AppstoreConfigManager.getBoolean(getLoginedUser().getUserId(), "new_msg_sound");
        msgSoundCheckBox.setChecked(msgSound);
        msgSoundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppstoreConfigManager.setBoolean(getLoginedUser().getUserId(), "new_msg_sound", isChecked);
            }
        });

        Boolean msgShake = AppstoreConfigManager.getBoolean(getLoginedUser().getUserId(), "new_msg_shake");
        msgShakeCheckBox.setChecked(msgShake);
        msgShakeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A 400 ms vibration confirms the choice only when it is turned on. Turning it off
                // is silent.
                if (isChecked) {
                    vibrator.vibrate(400);
                }
                AppstoreConfigManager.setBoolean(getLoginedUser().getUserId(), "new_msg_shake", isChecked);
            }
        });
        // Logs the three values as read at start-up, not any later changes.
        LogUtils.debug(TAG, "接收消息：" + msgAlert + "," + "声音：" + msgSound + ",震动：" + msgShake);

    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ((CheckBoxPreference) preference).setChecked((Boolean) newValue);
        getPreferenceModel().saveSystemProperties(preference.getKey(), newValue,
                Types.BOOLEAN);
        return true;
    }
}
