package com.ixnevel.corelib.core;

/**
 * The addresses the base info last returned (the H5 site and the two API hosts).
 */
public class AppConfigs {

    public static String H5_URL;

    public static String NATIVE_URL;

    public static String NATIVE_URL2;

    private AppConfigs() {
    }
}
