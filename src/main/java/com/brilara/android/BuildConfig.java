package com.brilara.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.brilara.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 65545;
  public static final String VERSION_NAME = "1.0.9";

  public static final String BUILD_TIME = "2019.01.14-21:39:56";
  public static final String BUILD_NUMBER = "102";
  public static final String FLAVOR_BRAND = "universe";
  public static final String FLAVOR_PRODUCT = "universe";
}
