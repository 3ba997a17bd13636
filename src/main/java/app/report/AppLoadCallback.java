/*
 * Handles the answer to an app-load upload. On success it takes a non-empty session_key from the
 * answer JSON into ReportManager.sessionKey. Failures and non-JSON answers are only logged.
 */
package app.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the session key that the app-load answer may hand out.
 */
final class AppLoadCallback implements TaskRunner.Callback {
    @Override
    public void onResult(boolean ok, String answer) {
        if (!ok) {
            ReportLog.warning("App-load upload failed; the launches stay queued.");
            return;
        }
        try {
            // optString gives "" for a missing key, so an answer without session_key keeps the
            // current key for later uploads.
            String key = new JSONObject(answer).optString("session_key");
            if (!key.isEmpty()) {
                ReportManager.sessionKey = key;
            }
        } catch (JSONException e) {
            ReportLog.warning("App-load answer is not JSON: " + e);
        }
    }
}
