/*
 * Holds two constant lists that start-up code reads: file paths whose presence suggests a rooted
 * device, and cookie names removed on each start. Neither list is changed here.
 */
package com.renlavel.lottedutyfreeChinaBusan.config;

import java.util.Arrays;
import java.util.List;

/**
 * Fixed lists used at start-up: files whose presence marks a rooted device, and the cookie names
 * that the start-up cookie clean-up drops.
 */
public final class RootPaths {
    /**
     * The class has only static members, and the private constructor stops instances from being
     * made.
     */
    private RootPaths() {
    }

    /** A regular file at any of these paths counts as root access. */
    public static final String[] paths = {
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/su/bin/su",
    };

    /**
     * Dropped on every start: the login state of the last run. The shop sets it again when its
     * pages load, and WebViewActivityClient reads it from there.
     */
    public static final List<String> excludedCookieNames = Arrays.asList("LoginYN");
}
