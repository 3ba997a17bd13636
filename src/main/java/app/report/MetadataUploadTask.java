package app.report;

import org.json.JSONObject;

/**
 * Stores the given user metadata and flushes it when it has changed.
 */
final class MetadataUploadTask extends ReportTask {
    final ReportManager controller;
    final ReportManager manager;
    final JSONObject metadata;

    MetadataUploadTask(ReportManager controller, ReportManager manager, JSONObject metadata) {
        this.controller = controller;
        this.manager = manager;
        this.metadata = metadata;
    }

    /**
     * Opted-out users skip everything, so the metadata is neither stored nor flushed. The dirty
     * check runs after set(), so it reflects this update.
     */
    @Override
    public final void execute() {
        if( ! manager.optOut.isOptedOut() ) {
            manager.userMetadata.set(metadata);
            // flush only when the metadata changed
            if(manager.userMetadata.isDirty()) {
                manager.flushMetadata();
            }
        }
    }
}
