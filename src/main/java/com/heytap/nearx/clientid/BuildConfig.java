package com.heytap.nearx.clientid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.heytap.nearx.clientid";
  @Deprecated
  public static final String APPLICATION_ID = "com.heytap.nearx.clientid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final int SDK_TYPE = 0;
  public static final int SDK_TYPE_IGNORE = 0;
  public static final int SDK_TYPE_PHONE = 1;
  public static final int SDK_TYPE_TV = 2;
}
