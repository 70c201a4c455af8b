package com.selmelia.jalvilio.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.xinghua.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "xinghua";
  public static final int VERSION_CODE = 139;
  public static final String VERSION_NAME = "2.1";
}
