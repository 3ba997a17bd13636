/*
 * Wraps one report's JSON. RequestSender sets sent after a delivered batch, and the pending-store
 * check reads it.
 */
package app.report;

import org.json.JSONObject;

/**
 * One report waiting in a queue (or in the pending store) until a send delivers it.
 */
public final class PendingReport {
    final JSONObject data;
    /** Set once the batch holding this report was delivered. */
    volatile boolean sent;

    public PendingReport(JSONObject data) {
        this.data = data;
    }
}
