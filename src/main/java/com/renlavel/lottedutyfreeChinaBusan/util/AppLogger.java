/*
 * Sends every debug-level call through one gate, so a single init call can silence debug output or
 * copy it to standard output. Error calls ignore both flags and always reach the Android log.
 */
package com.renlavel.lottedutyfreeChinaBusan.util;

import android.util.Log;

/**
 * The app's log helper. init chooses whether debug output is written at all and whether it is
 * also echoed to standard output; errors are always logged.
 */
public final class AppLogger {
    /**
     * Volatile, so a change that init makes on one thread is seen by loggers on other threads.
     * Debug logging stays on until init turns it off.
     */
    private static volatile boolean enabled = true;
    private static volatile boolean echo = false;

    private AppLogger() {
    }

    public static void init(boolean debugEnabled, boolean echoToStdout) {
        enabled = debugEnabled;
        echo = echoToStdout;
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void print(String tag, String msg) {
        debug(tag, msg);
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
            if (echo) {
                System.out.println(tag + ": " + msg);
            }
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.e("AppLogger", String.valueOf(e), e);
    }

    public static void logException(Throwable e) {
        error(e);
    }
}
