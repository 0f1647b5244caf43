package com.sytato.marinaor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sytato.marinaor";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 27516314;
  public static final String VERSION_NAME = "1.23.8";
}
