/*
 * Performs a single upload. A Request subclass builds the JSON body from its payload map, and run
 * posts it through UrlRequest. The Callback hears the outcome before run returns the same true or
 * false, which RequestSender uses to decide on the fallback.
 */
package app.report;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends one request's body to one URL and tells the callback how it went.
 */
final class TaskRunner {
    /** A request body: the payload's keys in the order they were put. */
    abstract static class Request {
        /**
         * Subclasses put entries here from fill or their constructor; body turns the whole map
         * into JSON.
         */
        final Map<String, Object> payload = new LinkedHashMap<>();

        /** Puts a batch of queued reports and the session key into the payload. */
        void fill(List<PendingReport> reports, String sessionKey) {
            // The default rejects batches, so only subclasses that override fill can be handed a
            // queue.
            throw new UnsupportedOperationException(getClass().getSimpleName() + " takes no reports");
        }

        static JSONArray toArray(List<PendingReport> reports) {
            JSONArray array = new JSONArray();
            for (PendingReport report : reports) {
                array.put(report.data);
            }
            return array;
        }

        String body() {
            // Rebuilt from the payload on every call, so a fallback post sends the same text as
            // the first try.
            return new JSONObject(payload).toString();
        }
    }

    interface Callback {
        /** ok is true when the server took the body; answer is its reply (null on failure). */
        void onResult(boolean ok, String answer);
    }

    private final Request request;
    private final UrlRequest urlRequest;
    private final Callback callback;

    TaskRunner(Request request, UrlRequest urlRequest, Callback callback) {
        this.request = request;
        this.urlRequest = urlRequest;
        this.callback = callback;
    }

    boolean run() {
        String answer;
        try {
            answer = urlRequest.post(request.body());
        } catch (IOException e) {
            ReportLog.warning("Sending to " + urlRequest.url + " failed: " + e);
            // Only IOException counts as a failure here. A runtime exception from the post leaves
            // run without calling the callback.
            callback.onResult(false, null);
            return false;
        }
        callback.onResult(true, answer);
        return true;
    }
}
