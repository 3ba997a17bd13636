/*
 * Reports the outcome of a metadata upload back to the metadata it was given. On success it calls
 * markDelivered. On failure it only logs, so the dirty flag stays set.
 */
package app.report;

/**
 * Marks the metadata as delivered once the server took it; after a failure it stays dirty, so
 * the next upload task sends it again.
 */
final class MetadataCallback implements TaskRunner.Callback {
    private final ReportManager.UserMetadata metadata;

    MetadataCallback(ReportManager.UserMetadata metadata) {
        this.metadata = metadata;
    }

    @Override
    public void onResult(boolean ok, String answer) {
        if (ok) {
            metadata.markDelivered();
        } else {
            ReportLog.warning("User metadata upload failed.");
        }
    }
}
