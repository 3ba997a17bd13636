/*
 * Constants holding the SDK version, the platform, scheme and agent prefix values, path segments
 * that each end in a slash, and an app key metadata name.
 */
package com.kakao.log;

public final class SdkConstants {

    public static final String SDK_VERSION = "1.0.46";

    public static final String PLATFORM = "android";
    public static final String SCHEME = "https";
    public static final String AGENT_PREFIX = "KA";

    public static final String SDK_PATH = "sdk/";
    public static final String OS_PATH = "os/";
    public static final String LANG_PATH = "lang/";
    public static final String RES_PATH = "res/";
    public static final String DEVICE_PATH = "device/";
    public static final String APP_KEY_META_NAME = "com.kakao.sdk.AppKey";
}
