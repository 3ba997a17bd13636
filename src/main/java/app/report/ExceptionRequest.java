/*
 * Fills the body for exception-type queues with session_key followed by exceptions, the batch's
 * report JSON array.
 */
package app.report;

import java.util.List;

/**
 * The body of an exception, NDK crash or crash upload: the session key and the queued reports.
 */
final class ExceptionRequest extends TaskRunner.Request {
    @Override
    void fill(List<PendingReport> reports, String sessionKey) {
        payload.put("session_key", sessionKey);
        payload.put("exceptions", toArray(reports));
    }
}
