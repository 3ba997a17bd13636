package app.report;

/**
 * Sends the queued reports and the pending report unless the user opted out.
 */
public final class SendPendingReportsTask extends ReportTask {
    final ReportManager controller;

    public SendPendingReportsTask(ReportManager controller) {
        this.controller = controller;
    }

    @Override
    public final void execute() {
        // Opted-out users send nothing, and the pending report is not queued either.
        if (controller.optOut.isOptedOut()) {
            return;
        }

        // The pending report joins the app-load queue before that queue is sent, so it goes out in
        // step 1.
        PendingReport earlyLaunchRequest = controller.pendingStore.pendingReport;
        if (earlyLaunchRequest != null) {
            controller.appLoadQueue.add(earlyLaunchRequest);
        }

        // One sender serves every queue, and sends run in the order below.
        RequestSender sender = new RequestSender(controller.context);
        // Always attempt to send queued API calls.
        // 1. Send an early load request
        sender.send(controller.appLoadQueue, new AppLoadRequest(), controller.settings.getAppLoadBaseUrl(), "/v0/appload/", controller.settings.getBaseUrl(), ReportManager.sessionKey, new AppLoadCallback());
        // 2. Send the exception reports.
        sender.send(controller.exceptionsQueue, new ExceptionRequest(), controller.settings.getBaseUrl(), "/android_v2/handle_exceptions", null, ReportManager.sessionKey, new ExceptionCallback());
        // 3. send the ndk reports
        sender.send(controller.ndkCrashQueue, new ExceptionRequest(), controller.settings.getBaseUrl(), "/android_v2/handle_ndk_crashes", null, ReportManager.sessionKey, new ExceptionCallback());
        // 4. Send the crash report.
        sender.send(controller.crashQueue, new ExceptionRequest(), controller.settings.getBaseUrl(), "/android_v2/handle_crashes", null, ReportManager.sessionKey, new ExceptionCallback());

        // The pending store is sent last, after all queues.
        sender.send(controller.pendingStore, controller.pendingCallback);
    }
}
