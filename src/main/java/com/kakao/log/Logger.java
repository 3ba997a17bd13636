/*
 * A process-wide singleton that sends messages and throwables to android.util.Log under a fixed
 * tag, filtered by one changeable threshold. The switch in each level method lists the thresholds
 * that still let that level through. With a threshold of Info, info, warn and error messages pass
 * while debug and verbose are dropped, and Release drops everything. isLoggable applies the same
 * rule by enum order.
 */
package com.kakao.log;

import android.util.Log;

public class Logger {
    private static final String TAG = "kakao-android-sdk";

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * Logger; the second null check inside the lock stops two racing threads from each creating an
     * instance.
     */
    private static volatile Logger instance;
    /**
     * Starts at Debug, so verbose output is dropped until setLogLevel lowers the threshold.
     */
    private LogLevel logLevel;

    private Logger() {
        logLevel = LogLevel.Debug;
    }

    public static Logger getInstance() {
        if (instance == null) {
            synchronized (Logger.class) {
                if (instance == null) {
                    instance = new Logger();
                }
            }
        }
        return instance;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void verbose(String message) {
        verbose(TAG, message);
    }

    void verbose(String tag, String message) {
        // Only the Verbose threshold reaches Log.v; at every other threshold the switch ends
        // without logging.
        switch (logLevel) {
            case Verbose:
                Log.v(tag, message);
                break;
        }
    }

    void verbose(String tag, Throwable ex) {
        switch (logLevel) {
            case Verbose:
                // Passes the throwable to Log.v so its stack trace is logged along with its
                // localized message.
                Log.v(tag, ex.getLocalizedMessage(), ex);
                break;
        }
    }

    public void verbose(Throwable ex) {
        verbose(TAG, ex);
    }

    public void debug(String message) {
        debug(TAG, message);
    }

    public void debug(String tag, String message) {
        switch (logLevel) {
            case Verbose:
            case Debug:
                Log.d(tag, message);
                break;
        }
    }

    void debug(String tag, Throwable ex) {
        switch (logLevel) {
            case Verbose:
            case Debug:
                Log.d(tag, ex.getLocalizedMessage(), ex);
                break;
        }
    }

    public void debug(Throwable ex) {
        debug(TAG, ex);
    }

    /**
     * Returns true when the given level comes at or after the threshold in LogLevel order. With
     * threshold Info, isLoggable(Warn) compares ordinal 2 with 3, which gives a negative result
     * and true; isLoggable(Debug) gives false.
     */
    public boolean isLoggable(LogLevel logLevel) {
        return this.logLevel.compareTo(logLevel) <= 0;
    }

    public void info(String message) {
        info(TAG, message);
    }

    void info(String tag, String message) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
                Log.i(tag, message);
                break;
        }
    }

    public void info(String tag, Throwable ex) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
                Log.i(tag, ex.getLocalizedMessage(), ex);
                break;
        }
    }

    public void info(Throwable ex) {
        info(TAG, ex);
    }

    public void warn(String message) {
        warn(TAG, message);
    }

    public void warn(String tag, String message) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
                Log.w(tag, message);
                break;
        }
    }

    public void warn(String tag, Throwable ex) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
                Log.w(tag, ex.getLocalizedMessage(), ex);
                break;
        }
    }

    public void warn(Throwable ex) {
        warn(TAG, ex);
    }

    public void error(String message) {
        error(TAG, message);
    }

    void error(String tag, String message) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
            case Error:
                Log.e(tag, message);
                break;
        }
    }

    void error(String tag, Throwable ex) {
        switch (logLevel) {
            case Verbose:
            case Debug:
            case Info:
            case Warn:
            case Error:
                Log.e(tag, ex.getLocalizedMessage(), ex);
                break;
        }
    }

    public void error(Throwable ex) {
        error(TAG, ex);
    }
}
