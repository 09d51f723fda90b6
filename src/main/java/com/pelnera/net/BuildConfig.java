package com.pelnera.net;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelnera.net";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3025;
  public static final String VERSION_NAME = "0.4.1";
}
