package com.evtania.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * Facts about this device that the licence check reports. The UUID is made once per
 * installation and kept in the component's preferences.
 */
public class Device {

    private static final String PREFS = "DEVICE_INFO";
    private static final String KEY_UUID = "uuid";

    private final Context context;

    public Device(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * @return the installation's UUID, created on first use
     */
    public String getUuid() {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    public String getPlatform() {
        return "Android";
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * @return the hardware serial where the platform still exposes it, otherwise "unknown"
     */
    @SuppressWarnings("deprecation")
    public String getSerialNumber() {
        String serial = Build.SERIAL;
        return serial == null ? Build.UNKNOWN : serial;
    }
}
