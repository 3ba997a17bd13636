/*
 * Fills an app-load body with session_key and then app_loads, the array of the batch's report
 * JSON.
 */
package app.report;

import java.util.List;

/**
 * The body of an app-load upload: the session key and the queued launches.
 */
final class AppLoadRequest extends TaskRunner.Request {
    @Override
    void fill(List<PendingReport> reports, String sessionKey) {
        payload.put("session_key", sessionKey);
        payload.put("app_loads", toArray(reports));
    }
}
