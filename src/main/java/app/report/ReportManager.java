/*
 * Keeps the library's single state. init builds a new instance with a fresh random session key,
 * and getInstance fails until init has run. The constructor wires the opt-out flag, the user
 * metadata and the pending report to one preferences-backed store, so all three survive restarts.
 * The four report queues are synchronized, insertion-ordered sets that RequestSender copies and
 * later trims. The dialog buttons lead to opting out, an e-mail or nothing. Metadata changes go
 * out through tasks that run on the calling thread.
 */
package app.report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The library's one instance: its settings, the user's choice, the user metadata and the queues
 * of reports waiting to be sent. Queues keep insertion order and hold a report once.
 */
public final class ReportManager {
    /**
     * Replaced by every init call; getInstance returns whatever the latest init stored.
     */
    private static ReportManager instance;
    /** Sent with every upload; an app-load answer may replace it. */
    public static volatile String sessionKey;

    public final Context context;
    public final Settings settings;
    final OptOut optOut;
    final UserMetadata userMetadata;
    public final PendingStore pendingStore;
    final TaskRunner.Callback pendingCallback;
    /**
     * synchronizedSet guards single calls such as add and removeAll. Iteration needs a
     * synchronized block on the set, which is how RequestSender copies a queue. PendingReport
     * keeps Object equality, so a set holds each report object once.
     */
    public final Set<PendingReport> appLoadQueue = Collections.synchronizedSet(new LinkedHashSet<>());
    public final Set<PendingReport> exceptionsQueue = Collections.synchronizedSet(new LinkedHashSet<>());
    public final Set<PendingReport> ndkCrashQueue = Collections.synchronizedSet(new LinkedHashSet<>());
    public final Set<PendingReport> crashQueue = Collections.synchronizedSet(new LinkedHashSet<>());

    private ReportManager(Context context, Settings settings) {
        // The application context is kept rather than the caller's, so this long-lived instance
        // never holds an Activity.
        this.context = context.getApplicationContext();
        this.settings = settings;
        // One store backs opt-out, metadata and pending report; they use the buckets "choice",
        // "metadata" and "pending".
        KeyValueStore store = new PrefsKeyValueStore(this.context);
        this.optOut = new OptOut(store);
        this.userMetadata = new UserMetadata(store);
        this.pendingStore = new PendingStore(store);
        // When RequestSender reports the stored pending report as sent, this forgets it in memory
        // and in the store. A false result keeps it for a later check.
        this.pendingCallback = new TaskRunner.Callback() {
            @Override
            public void onResult(boolean ok, String answer) {
                if (ok) {
                    pendingStore.put(null);
                }
            }
        };
    }

    /** Sets the library up (again) with these settings and a new session key. */
    public static synchronized ReportManager init(Context context, Settings settings) {
        // A repeated init builds a fresh instance that reloads opt-out, metadata and pending
        // report from the store. Its queues start empty. Code still holding the old instance keeps
        // using it.
        instance = new ReportManager(context, settings);
        // This random UUID serves until an app-load answer hands out a session_key.
        sessionKey = UUID.randomUUID().toString();
        return instance;
    }

    public static synchronized ReportManager getInstance() {
        // Precondition: init must run first. Any earlier call throws instead of returning null.
        if (instance == null) {
            throw new IllegalStateException("ReportManager.init was not called");
        }
        return instance;
    }

    /** The user said NO: nothing is sent from now on. */
    public void declineReports() {
        // Stores 1 under choice/opted_out, which isOptedOut reads back as true, also after a
        // restart.
        optOut.optOut();
    }

    /** The user said YES: opens an e-mail to the given address. */
    public void sendEmail(String email) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        // NEW_TASK is needed because startActivity is called on the application context, not on an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Takes the user metadata; sends it, in the caller's thread, when a value changed. */
    public void setUserMetadata(JSONObject metadata) {
        new MetadataUploadTask(this, this, metadata).execute();
    }

    /** Shows the report dialog: YES opens an e-mail to supportEmail, NO stops reports, MAYBE LATER keeps them. */
    public AlertDialog showReportDialog(Activity activity, String supportEmail) {
        // Each button listener gets this instance. The dialog is shown at once and returned so the
        // caller can dismiss it.
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.report_dialog_title)
                .setMessage(R.string.report_dialog_message)
                .setPositiveButton(R.string.report_dialog_yes, new YesEmailListener(this, supportEmail))
                .setNegativeButton(R.string.report_dialog_no, new NoClickListener(this))
                .setNeutralButton(R.string.report_dialog_later, new LaterClickListener(this))
                .show();
    }

    /** Sends the whole user metadata now, in the caller's thread. */
    public void flushMetadata() {
        new UserMetadataTask(this, this).execute();
    }

    /** Where reports go: the API base URL and the app-load base URL. */
    public static final class Settings {
        private final String baseUrl;
        private final String appLoadBaseUrl;

        public Settings(String baseUrl, String appLoadBaseUrl) {
            this.baseUrl = baseUrl;
            this.appLoadBaseUrl = appLoadBaseUrl;
        }

        public String getBaseUrl() {
            return baseUrl;
        }

        public String getAppLoadBaseUrl() {
            return appLoadBaseUrl;
        }
    }

    /** The user's NO, kept in the store. */
    static final class OptOut {
        private final KeyValueStore store;

        OptOut(KeyValueStore store) {
            this.store = store;
        }

        boolean isOptedOut() {
            // Nothing stored reads as 0, so a user who never answered counts as not opted out.
            return store.getBoolean("choice", "opted_out");
        }

        void optOut() {
            store.putString("choice", "opted_out", 1);
        }
    }

    /** The user metadata, kept in the store; dirty while a change has not been delivered. */
    static final class UserMetadata {
        private final KeyValueStore store;
        private final JSONObject values;
        /**
         * dirty lives only in memory. After a restart it starts false, even for a change that was
         * stored but never delivered.
         */
        private boolean dirty;

        UserMetadata(KeyValueStore store) {
            this.store = store;
            // An absent stored text leaves values empty. An unreadable one is logged and also
            // leaves values empty.
            JSONObject saved = new JSONObject();
            try {
                String text = store.getString("metadata", "values");
                if (text != null) {
                    saved = new JSONObject(text);
                }
            } catch (JSONException e) {
                ReportLog.warning("Stored metadata unreadable: " + e);
            }
            this.values = saved;
        }

        /** Takes each given key's value; a value that differs from the kept one makes it dirty. */
        synchronized void set(JSONObject changes) {
            boolean changed = false;
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = changes.opt(key);
                Object old = values.opt(key);
                // Values are compared by their text form, so kept 30 and a new "30" count as equal
                // and nothing is put. A key not yet kept always gets put.
                if (old == null || !old.toString().equals(String.valueOf(value))) {
                    try {
                        // put rejects a value with no JSON form, such as a NaN double. That key is
                        // logged and skipped, while the other keys are still taken.
                        values.put(key, value);
                        changed = true;
                    } catch (JSONException e) {
                        ReportLog.error("Metadata value for " + key + " not taken: " + e);
                    }
                }
            }
            if (changed) {
                dirty = true;
                // The whole object is rewritten to the store on every change, and only when
                // something changed.
                store.putString("metadata", "values", values.toString());
            }
        }

        synchronized boolean isDirty() {
            return dirty;
        }

        synchronized void markDelivered() {
            dirty = false;
        }

        JSONObject toJson() {
            // Returns the kept object itself, so the caller sees later changes made through set.
            return values;
        }
    }

    /** A report kept across starts until it has gone out with the app-load queue. */
    public static final class PendingStore {
        private final KeyValueStore store;
        /**
         * volatile, so a put on one thread is seen by RequestSender.send reading the field on
         * another.
         */
        volatile PendingReport pendingReport;

        PendingStore(KeyValueStore store) {
            this.store = store;
            String text = store.getString("pending", "report");
            try {
                // Unreadable stored text leaves pendingReport null after logging; the text itself
                // stays in the store.
                pendingReport = text == null ? null : new PendingReport(new JSONObject(text));
            } catch (JSONException e) {
                ReportLog.warning("Stored pending report unreadable: " + e);
            }
        }

        /** Keeps the report (null forgets it). */
        public void put(PendingReport report) {
            pendingReport = report;
            // A null report removes the stored key, so the next start reads no pending report.
            store.putString("pending", "report", report == null ? null : report.data.toString());
        }
    }
}
