/*
 * Robolectric tests of the report library. The first builds APM request bodies from an AppInfo and
 * a Metric list and checks the layout of the JSON array under key d. The second drives
 * ReportManager's dialog and checks what StandInServer receives. StandInServer is started and its
 * received log cleared before ReportManager.init, because the final assertion counts entries in
 * that log.
 */
package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void apmBodyHoldsAppDeviceAndMetricsInOrder() throws Exception {
        AppInfo info = new AppInfo(app, "app-1");
        // d has three slots: the app identity array, a device array, and the metrics array built
        // from the list.
        JSONArray d = ApmRequest.create(info, Arrays.asList(new Metric("launch_ms", 120), new Metric("fps", 58.5)))
                .payload.getJSONArray("d");
        assertEquals(3, d.length());
        // the manifest's versionName in the app-version slot
        assertEquals(new JSONArray().put("app-1").put(app.getPackageName()).put(app.getPackageName()).put("5.0.6")
                .put("1.0").toString(), d.getJSONArray(0).toString());
        // The device slot starts with the platform name and always has seven entries.
        assertEquals("android", d.getJSONArray(1).getString(0));
        assertEquals(7, d.getJSONArray(1).length());
        // Each metric becomes a [name, value] pair in list order, and integer and decimal values
        // keep their forms.
        assertEquals("[[\"launch_ms\",120],[\"fps\",58.5]]", d.getJSONArray(2).toString());

        // An empty metric list still yields all three slots, with an empty metrics array in the
        // last.
        JSONArray empty = ApmRequest.create(info, Collections.<Metric>emptyList()).payload.getJSONArray("d");
        assertEquals(3, empty.length());
        assertEquals(0, empty.getJSONArray(2).length());
        // a metric with no JSON form: no request
        assertNull(ApmRequest.create(info, Collections.singletonList(new Metric("bad", Double.NaN))));
    }

    @Test
    public void maybeLaterStoresNoChoice() throws Exception {
        String server = StandInServer.start();
        StandInServer.clearReceived();
        ReportManager reports = ReportManager.init(app, new ReportManager.Settings(server, server));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AlertDialog dialog = reports.showReportDialog(activity, "help@example.com");
        assertEquals("Maybe later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        // The main looper is idled after the click so the dialog's click handler has run before
        // anything is checked.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Maybe later starts no activity, yet flushMetadata, run off the main thread through
        // runInBackground, still sends exactly one metadata update.
        assertNull(shadowOf(app).getNextStartedActivity());
        ReportLibraryExampleTest.runInBackground(() -> reports.flushMetadata());
        assertEquals(1, StandInServer.received("/android_v2/update_user_metadata").size());
    }
}
