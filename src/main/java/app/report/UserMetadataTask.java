package app.report;

import java.net.URL;

import org.json.JSONObject;

/**
 * Sends the whole current user metadata to the update_user_metadata endpoint.
 */
final class UserMetadataTask extends ReportTask {
    final ReportManager controller;
    final ReportManager manager;

    UserMetadataTask(ReportManager controller, ReportManager manager) {
        this.controller = controller;
        this.manager = manager;
    }

    @Override
    public final void execute() {
        // Opted-out users send no metadata.
        if(manager.optOut.isOptedOut()) {
            return;
        }

        MetadataRequest request = new MetadataRequest(manager);
        JSONObject md_obj = manager.userMetadata.toJson();
        request.payload.put("metadata", md_obj);
        URL url = new ApiUrlBuilder(controller.settings.getBaseUrl(), "/android_v2/update_user_metadata").build();
        UrlRequest url_request = new UrlRequest(url);
        // The callback gets the same userMetadata instance whose JSON was just sent.
        MetadataCallback callback = new MetadataCallback(manager.userMetadata);
        TaskRunner runner = new TaskRunner(request, url_request, callback);
        runner.run();
    }
}
