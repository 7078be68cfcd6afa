package com.telrivik.android;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.telrivik.android.oriflamelondon2015";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "OriflameLondon2015";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "1.0";
}
