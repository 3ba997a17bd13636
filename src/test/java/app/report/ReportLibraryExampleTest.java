/*
 * Drives the report library end to end against a local HTTP server. Reports are put in the
 * manager's store and queues, and SendPendingReportsTask posts them. The test then checks the
 * request paths, their order, the JSON bodies and the session key. It also checks that user
 * metadata is sent once per distinct value, that the dialog's positive button starts an e-mail,
 * and that nothing more reaches the server after the negative button. Network calls run on worker
 * threads while the main looper is idled, so main-thread work can still go on.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * How an app uses the report library: queue reports, send them, set the user metadata, show the
 * report dialog; after the user's NO nothing more is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportLibraryExampleTest {
    @Test
    public void queuedReportsGoOutInOrderUntilTheUserSaysNo() throws Exception {
        String server = StandInServer.start(); // the report server, on loopback
        // Earlier requests are cleared, so the path list below holds only this test's traffic.
        StandInServer.clearReceived();
        Context context = RuntimeEnvironment.getApplication();

        ReportManager reports = ReportManager.init(context, new ReportManager.Settings(server, server));
        reports.pendingStore.put(report("launch", "early"));
        // The app-load body lists this queued entry before the stored one, as the assertion below
        // expects.
        reports.appLoadQueue.add(report("launch", "now"));
        reports.exceptionsQueue.add(report("exception", "IllegalStateException"));
        reports.ndkCrashQueue.add(report("signal", "SIGSEGV"));
        reports.crashQueue.add(report("crash", "NullPointerException"));
        // The key is captured before sending because the app-load response replaces the static
        // key.
        String firstKey = ReportManager.sessionKey;
        runInBackground(new SendPendingReportsTask(reports)::execute);

        // One request goes out per non-empty queue, in this fixed order, with the app load first.
        assertEquals(Arrays.asList("/v0/appload/", "/android_v2/handle_exceptions",
                "/android_v2/handle_ndk_crashes", "/android_v2/handle_crashes"), StandInServer.receivedPaths());
        JSONObject appLoad = new JSONObject(StandInServer.received("/v0/appload/").get(0));
        assertEquals("[{\"launch\":\"now\"},{\"launch\":\"early\"}]", appLoad.getJSONArray("app_loads").toString());
        assertEquals(firstKey, appLoad.getString("session_key"));
        // the app-load answer hands out the session key that the later uploads carry
        JSONObject crashes = new JSONObject(StandInServer.received("/android_v2/handle_crashes").get(0));
        assertNotEquals(firstKey, ReportManager.sessionKey);
        assertEquals(ReportManager.sessionKey, crashes.getString("session_key"));
        assertTrue(crashes.toString().contains("NullPointerException"));
        // A delivered queue is emptied. The later check shows that a queue keeps its entries when
        // sending is refused.
        assertTrue(reports.crashQueue.isEmpty());

        // User metadata: sent once while it stays the same.
        JSONObject gold = new JSONObject().put("plan", "gold");
        runInBackground(() -> reports.setUserMetadata(gold));
        runInBackground(() -> reports.setUserMetadata(gold));
        List<String> metadata = StandInServer.received("/android_v2/update_user_metadata");
        // The second, identical call sends nothing, so exactly one request arrives.
        assertEquals(1, metadata.size());
        assertEquals("gold", new JSONObject(metadata.get(0)).getJSONObject("metadata").getString("plan"));

        // The report dialog: YES opens an e-mail to the support address.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        reports.showReportDialog(activity, "help@example.com").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's main-thread work so the started intent can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent email = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:help@example.com", email.getDataString());

        // NO: later reports and metadata are kept but not sent.
        reports.showReportDialog(activity, "help@example.com").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The count is taken before the refused sends and must not grow.
        int sent = StandInServer.receivedPaths().size();
        reports.crashQueue.add(report("crash", "OutOfMemoryError"));
        runInBackground(new SendPendingReportsTask(reports)::execute);
        JSONObject silver = new JSONObject().put("plan", "silver");
        runInBackground(() -> reports.setUserMetadata(silver));
        assertEquals(sent, StandInServer.receivedPaths().size());
        assertFalse(reports.crashQueue.isEmpty());
    }

    private static PendingReport report(String key, String value) throws Exception {
        return new PendingReport(new JSONObject().put(key, value));
    }

    /** Network work stays off the main thread; the main looper keeps running meanwhile. */
    static void runInBackground(Runnable task) throws InterruptedException {
        Thread worker = new Thread(task);
        worker.start();
        // Polls for at most 20 seconds, idling the main looper between 20 ms joins so that work
        // the task posts to the main thread can run.
        for (long end = System.currentTimeMillis() + 20000; worker.isAlive() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        // Fails the test instead of hanging when the task runs past the deadline.
        assertFalse("task still running", worker.isAlive());
    }
}
