package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** How an app uses the report library: queue reports, send them, stop when the user says NO. */
@RunWith(RobolectricTestRunner.class)
public class ReportLibraryExampleTest {
    @Test
    public void queuedReportsGoOutInOrderUntilTheUserSaysNo() throws Exception {
        String server = StandInServer.start(); // the report server, on loopback
        StandInServer.clearReceived();
        Context context = RuntimeEnvironment.getApplication();

        ReportManager reports = ReportManager.init(context, new ReportManager.Settings(server, server));
        reports.pendingStore.put(report("launch", "early"));
        reports.appLoadQueue.add(report("launch", "now"));
        reports.exceptionsQueue.add(report("exception", "IllegalStateException"));
        reports.ndkCrashQueue.add(report("signal", "SIGSEGV"));
        reports.crashQueue.add(report("crash", "NullPointerException"));
        runInBackground(new SendPendingReportsTask(reports));

        assertEquals(Arrays.asList("/v0/appload/", "/android_v2/handle_exceptions",
                "/android_v2/handle_ndk_crashes", "/android_v2/handle_crashes"), StandInServer.receivedPaths());
        JSONObject appLoad = new JSONObject(StandInServer.received("/v0/appload/").get(0));
        assertEquals("[{\"launch\":\"now\"},{\"launch\":\"early\"}]", appLoad.getJSONArray("app_loads").toString());
        assertEquals(ReportManager.sessionKey, appLoad.getString("session_key"));
        assertTrue(StandInServer.received("/android_v2/handle_crashes").get(0).contains("NullPointerException"));
        assertTrue(reports.crashQueue.isEmpty());

        // The user presses NO on the dialog: later reports are kept but not sent.
        new NoClickListener(reports).onClick(null, DialogInterface.BUTTON_NEGATIVE);
        reports.crashQueue.add(report("crash", "OutOfMemoryError"));
        runInBackground(new SendPendingReportsTask(reports));
        assertEquals(4, StandInServer.receivedPaths().size());
        assertFalse(reports.crashQueue.isEmpty());
    }

    private static PendingReport report(String key, String value) throws Exception {
        return new PendingReport(new JSONObject().put(key, value));
    }

    /** Network work stays off the main thread; the main looper keeps running meanwhile. */
    private static void runInBackground(ReportTask task) throws InterruptedException {
        Thread worker = new Thread(task::execute);
        worker.start();
        for (long end = System.currentTimeMillis() + 20000; worker.isAlive() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(20);
        }
        assertFalse("task still running", worker.isAlive());
    }
}
