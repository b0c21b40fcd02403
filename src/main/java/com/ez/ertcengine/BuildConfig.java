package com.ez.ertcengine;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.ez.ertcengine";
    public static final String BUILD_TYPE = "release";
    public static final String RTCContain = "ezrtc";
    public static final String SDKVersion="1.7.0.1-release.20250429";
}
