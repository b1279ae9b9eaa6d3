package com.dortaria;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dortaria";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "A008";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "4.2.0";
  public static final String BUGLY_KEY = "YOUR_BUGLY_APP_ID";
}
