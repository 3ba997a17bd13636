package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ReportLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void apmBodyHoldsAppDeviceAndMetricsInOrder() throws Exception {
        AppInfo info = new AppInfo(app, "app-1");
        JSONArray d = ApmRequest.create(info, Arrays.asList(new Metric("launch_ms", 120), new Metric("fps", 58.5)))
                .payload.getJSONArray("d");
        assertEquals(3, d.length());
        assertEquals(new JSONArray().put("app-1").put(info.getBundleId()).put(app.getPackageName()).put("5.0.6")
                .put(Build.VERSION.RELEASE).toString(), d.getJSONArray(0).toString());
        assertEquals("android", d.getJSONArray(1).getString(0));
        assertEquals(7, d.getJSONArray(1).length());
        assertEquals("[[\"launch_ms\",120],[\"fps\",58.5]]", d.getJSONArray(2).toString());

        JSONArray empty = ApmRequest.create(info, Collections.<Metric>emptyList()).payload.getJSONArray("d");
        assertEquals(3, empty.length());
        assertEquals(0, empty.getJSONArray(2).length());
        // a metric with no JSON form: no request
        assertNull(ApmRequest.create(info, Collections.singletonList(new Metric("bad", Double.NaN))));
    }

    @Test
    public void metadataIsFlushedOnceForAChange() throws Exception {
        String server = StandInServer.start();
        StandInServer.clearReceived();
        ReportManager reports = ReportManager.init(app, new ReportManager.Settings(server, server));

        new MetadataUploadTask(reports, reports, new JSONObject().put("plan", "gold")).execute();
        List<String> bodies = StandInServer.received("/android_v2/update_user_metadata");
        assertEquals(1, bodies.size());
        assertEquals("gold", new JSONObject(bodies.get(0)).getJSONObject("metadata").getString("plan"));

        new MetadataUploadTask(reports, reports, new JSONObject().put("plan", "gold")).execute();
        assertEquals(1, StandInServer.received("/android_v2/update_user_metadata").size());
    }

    @Test
    public void yesOpensAnEmailToTheGivenAddress() {
        ReportManager reports = ReportManager.init(app, new ReportManager.Settings("http://127.0.0.1:1", null));
        new YesEmailListener(reports, "help@example.com").onClick(null, DialogInterface.BUTTON_POSITIVE);
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:help@example.com", email.getDataString());
    }
}
