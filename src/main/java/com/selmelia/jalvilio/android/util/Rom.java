/*
 * Detects the phone's ROM family once per process and caches it. The first query probes vendor
 * system properties through the getprop command in a fixed order, then checks Build.DISPLAY for
 * Flyme, and otherwise falls back to the upper-cased manufacturer. Every isXxx call and getName
 * then read the same cached name, so later calls run no shell commands.
 */
package com.selmelia.jalvilio.android.util;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * 识别手机 ROM（EMUI、MIUI、Flyme、ColorOS、FuntouchOS 等），依据系统属性与 Build 信息。
 */
public abstract class Rom {

    public static final String ROM_MIUI = "MIUI";
    public static final String ROM_EMUI = "EMUI";
    public static final String ROM_FLYME = "FLYME";
    public static final String ROM_OPPO = "OPPO";
    public static final String ROM_VIVO = "VIVO";
    public static final String ROM_SMARTISAN = "SMARTISAN";

    private static final String KEY_VERSION_MIUI = "ro.miui.ui.version.name";
    private static final String KEY_VERSION_EMUI = "ro.build.version.emui";
    private static final String KEY_VERSION_OPPO = "ro.build.version.opporom";
    private static final String KEY_VERSION_SMARTISAN = "ro.smartisan.version";
    private static final String KEY_VERSION_VIVO = "ro.vivo.os.version";

    /**
     * Cached detection result; it stays null until the first check and never changes after that.
     */
    private static String sName;

    public static boolean isEmui() {
        return check(ROM_EMUI);
    }

    public static boolean isMiui() {
        return check(ROM_MIUI);
    }

    public static boolean isFlyme() {
        return check(ROM_FLYME);
    }

    /**
     * ROM 名称，如 "MIUI"、"EMUI"；都不是时为 Build.MANUFACTURER 的大写
     */
    public static String getName() {
        if (sName == null) {
            // Passing an empty string only fills the cache; the boolean result is ignored.
            check("");
        }
        return sName;
    }

    /**
     * Synchronized so that concurrent first callers don't both run the probes. The probe order
     * settles ties: a device that exposes both the MIUI and the EMUI property is reported as MIUI.
     */
    private static synchronized boolean check(String rom) {
        if (sName != null) {
            return sName.equals(rom);
        }
        if (!TextUtils.isEmpty(getProp(KEY_VERSION_MIUI))) {
            sName = ROM_MIUI;
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_EMUI))) {
            sName = ROM_EMUI;
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_OPPO))) {
            sName = ROM_OPPO;
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_VIVO))) {
            sName = ROM_VIVO;
        } else if (!TextUtils.isEmpty(getProp(KEY_VERSION_SMARTISAN))) {
            sName = ROM_SMARTISAN;
        } else if (Build.DISPLAY != null && Build.DISPLAY.toUpperCase(Locale.US).contains(ROM_FLYME)) {
            sName = ROM_FLYME;
        } else {
            // The fallback can still equal one of the constants: a manufacturer of "vivo" with no
            // vivo property gives "VIVO", which equals ROM_VIVO.
            sName = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase(Locale.US);
        }
        return sName.equals(rom);
    }

    /**
     * 系统属性（getprop），读不到为 null
     */
    static String getProp(String name) {
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + name);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // Only the first output line is read. An unset property gives an empty line or end of
            // stream, and TextUtils.isEmpty in check treats both as absent.
            return input.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            CloseUtils.closeQuietly(input);
        }
    }
}
