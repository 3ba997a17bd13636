/*
 * Uploads the current user metadata to the update_user_metadata endpoint unless the user opted
 * out, reading metadata and opt-out state from manager and the base URL from controller.
 */
package app.report;

final class UserMetadataTask extends ReportTask {
    final ReportManager controller;
    final ReportManager manager;

    UserMetadataTask(ReportManager controller, ReportManager manager) {
        this.controller = controller;
        this.manager = manager;
    }

    @Override
    public final void execute() {
        if(manager.optOut.isOptedOut()) {
            return;
        }

        MetadataRequest request = new MetadataRequest(manager);
        // The request carries the whole metadata as JSON under "metadata".
        request.payload.put("metadata", manager.userMetadata.toJson());
        UrlRequest urlRequest = new UrlRequest(new ApiUrlBuilder(controller.settings.getBaseUrl(), "/android_v2/update_user_metadata").build());
        // The callback gets the same userMetadata object the payload was built from.
        MetadataCallback callback = new MetadataCallback(manager.userMetadata);
        new TaskRunner(request, urlRequest, callback).run();
    }
}
