package com.obdaro.android.mln;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String DEBUG_SENTRY_DSN = "";
  public static final String APPLICATION_ID = "com.obdaro.id3035";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "noToolNoReveal";
  public static final String FLAVOR_reveal = "noReveal";
  public static final String FLAVOR_tools = "noTool";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "v4.21.0.4";
  public static final String BUILD_DATE = "November 17 2016";
  public static final Double DEFAULT_LATITUDE = Double.parseDouble("39.7778261");
  public static final Double DEFAULT_LONGITUDE = Double.parseDouble("-86.145737");
  public static final String APP_ID = "3035";
  public static final String MARKETPLACE_ID = "1";
  public static final Boolean HAS_CUSTOM_PUSH_SOUND = Boolean.parseBoolean("false");
  public static final String APP_SHARE_LOCATION = "https://play.google.com/store/apps/details?id=com.obdaro.id3035";
  public static final String APP_NAME = "Race Day";
  public static final Boolean TEST_MODE = Boolean.parseBoolean("false");
  public static final Boolean TOOLED_MODE = Boolean.parseBoolean("false");
}
