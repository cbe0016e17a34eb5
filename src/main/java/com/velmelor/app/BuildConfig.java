package com.velmelor.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velmelor.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10132;
  public static final String VERSION_NAME = "5.4.3";
}
