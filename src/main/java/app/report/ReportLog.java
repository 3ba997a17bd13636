/*
 * Sends the library's warnings and errors to the Android log, all under the one tag "app.report".
 */
package app.report;

import android.util.Log;

/**
 * The library's log: every line goes to the Android log under one tag.
 */
final class ReportLog {
    static final String TAG = "app.report";

    private ReportLog() {
    }

    static void error(String message) {
        Log.e(TAG, message);
    }

    static void warning(String message) {
        Log.w(TAG, message);
    }
}
