/*
 * Delivers a queue's reports as one batch. It copies the queue, fills the request and posts it
 * through TaskRunner to the main URL, then once to the fallback if that failed. Only after a
 * success are the batch's reports marked sent and removed. Reports added during the send stay
 * queued for the next call.
 */
package app.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Sends queued reports in batches; a queue keeps whatever was not delivered.
 */
final class RequestSender {
    private final Context context;

    RequestSender(Context context) {
        this.context = context;
    }

    /**
     * Posts the whole queue to baseUrl + path; when that fails and a fallback base URL is given,
     * to fallbackBaseUrl + path. Nothing is sent for an empty queue or without a network.
     */
    void send(Collection<PendingReport> queue, TaskRunner.Request request, String baseUrl, String path,
            String fallbackBaseUrl, String sessionKey, TaskRunner.Callback callback) {
        List<PendingReport> batch;
        // Iterating a synchronized set needs its lock; copying first lets the network work run
        // without holding it.
        synchronized (queue) {
            batch = new ArrayList<>(queue);
        }
        if (batch.isEmpty() || !isOnline()) {
            return;
        }
        // The base fill throws UnsupportedOperationException, so a request that does not override
        // it, such as MetadataRequest, must not be passed here.
        request.fill(batch, sessionKey);
        boolean ok = post(request, baseUrl, path, callback);
        // Each post calls the callback, so a main-URL failure followed by a fallback try makes the
        // callback hear twice.
        if (!ok && fallbackBaseUrl != null) {
            ok = post(request, fallbackBaseUrl, path, callback);
        }
        if (ok) {
            for (PendingReport report : batch) {
                report.sent = true;
            }
            // Removes exactly the copied report objects. Anything added to the queue during the
            // post is kept.
            queue.removeAll(batch);
        }
    }

    /** The pending store goes last: the callback hears whether its report has gone out. */
    void send(ReportManager.PendingStore store, TaskRunner.Callback callback) {
        PendingReport report = store.pendingReport;
        if (report != null) {
            // sent is set only after a successful batch send. With pendingCallback, a true value
            // forgets the stored report and false keeps it.
            callback.onResult(report.sent, null);
        }
    }

    private static boolean post(TaskRunner.Request request, String baseUrl, String path, TaskRunner.Callback callback) {
        UrlRequest urlRequest = new UrlRequest(new ApiUrlBuilder(baseUrl, path).build());
        return new TaskRunner(request, urlRequest, callback).run();
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not connected counts as offline, and nothing is posted.
        return info != null && info.isConnected();
    }
}
