/*
 * Logs a failed exception upload. A success needs no work here, because RequestSender removes the
 * delivered batch itself.
 */
package app.report;

/**
 * Reports a failed exception/crash upload; the reports stay queued for the next send.
 */
final class ExceptionCallback implements TaskRunner.Callback {
    @Override
    public void onResult(boolean ok, String answer) {
        if (!ok) {
            ReportLog.warning("Exception upload failed; the reports stay queued.");
        }
    }
}
