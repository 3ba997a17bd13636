/*
 * Starts a metadata body with the session key current at construction and the app's package name.
 */
package app.report;

/**
 * The body of a user-metadata upload; the task adds the metadata itself.
 */
final class MetadataRequest extends TaskRunner.Request {
    MetadataRequest(ReportManager manager) {
        payload.put("session_key", ReportManager.sessionKey);
        payload.put("package", manager.context.getPackageName());
    }
}
