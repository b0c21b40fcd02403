package com.ez.ezrtc;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.ez.ezrtc";
  public static final String BUILD_TYPE = "release";
}
