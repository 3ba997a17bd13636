package app.report;

import android.util.Log;

/**
 * The library's log: every line goes to the Android log under one tag.
 */
final class Log2 {
    static final String TAG = "app.report";

    private Log2() {
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void warning(String message) {
        Log.w(TAG, message);
    }
}
