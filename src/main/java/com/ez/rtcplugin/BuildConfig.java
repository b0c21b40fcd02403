package com.ez.rtcplugin;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.ez.rtcplugin";
  public static final String BUILD_TYPE = "release";
}
