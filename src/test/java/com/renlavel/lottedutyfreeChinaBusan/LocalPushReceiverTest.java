/*
 * Drives LocalPushReceiver through its alarm broadcast and checks the location push rules. At
 * midnight it downloads the INI from the StandInServer and syncs branches, messages and images
 * into the database. During the day, a location inside a message's radius writes history, a msgbox
 * row and a notification, while a location outside the radius, a time after hours, another sex or
 * departure date, or a send too soon for the send count produces nothing. setUp writes the
 * preferences the receiver reads, and localTime moves the JVM time zone so that now is a chosen
 * local time.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLocationManager;

import standin.StandInServer;

/**
 * The 10-minute alarm broadcast to the manifest's LocalPushReceiver. The wall clock's hour
 * comes from the host's time zone (the JVM default, as on a device), the fix from Robolectric's
 * location manager, the INI and images from the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPushReceiverTest {
    /**
     * The point every stored message uses; fixAt places locations north of it.
     */
    private static final double POI_LAT = 35.1000, POI_LNG = 129.0400;
    /**
     * Captured when the test object is built, before any localTime call, so restoreZone can return
     * the JVM to it.
     */
    private final TimeZone savedZone = TimeZone.getDefault();
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
        // GPS enabled, plus the user's sex and departure date that message rows are filtered
        // against.
        prefs.edit().putString("GPSSetTing", "Y").putBoolean("isWebView", true).putString("isAlreadyStart", "")
                .putString("sexInfo", "F").putString("departDate", "20300115").commit();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /** Picks a host time zone in which the local time now is hh:mm. */
    private static void localTime(int hour, int minute) {
        long day = 24 * 3600_000L;
        // One day in milliseconds; the offset is the target time of day minus the current UTC time
        // of day, wrapped into 0 up to one day.
        long offset = Math.floorMod(hour * 3600_000L + minute * 60_000L - System.currentTimeMillis() % day, day);
        // Offsets of half a day or more are moved down one day to stay within ±12 h. Example: at
        // 02:00 UTC, a target of 19:00 gives 61,200,000 ms, which becomes -25,200,000 ms (UTC-7),
        // where it is 19:00 the day before.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "local"));
    }

    private void fixAt(double metersNorth) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // Converts meters to degrees of latitude at 110,950 m per degree, so fixAt(50) lies inside
        // the 100 m radius of stored messages and fixAt(200) lies outside it.
        loc.setLatitude(POI_LAT + metersNorth / 110_950.0);
        loc.setLongitude(POI_LNG);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
    }

    private void alarm() {
        // The same broadcast the ten-minute alarm sends; idling runs the receiver's main-thread
        // work before the assertions.
        app.sendBroadcast(new Intent(LocalPushReceiver.RESTART_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SQLiteDatabase db() {
        // Same helper and version as the app uses, so the test reads and writes the app's own
        // tables.
        return new DatabaseHelper(app, 3).getWritableDatabase();
    }

    private void storeMessage(String cd, String sex, String ddt, String scnt) {
        ContentValues v = new ContentValues();
        v.put("CD", cd);
        v.put("CDNM", "Store " + cd);
        // POI is stored as "{lat, lng}" text, the same form as the INI's poi values.
        v.put("POI", "{" + POI_LAT + ", " + POI_LNG + "}");
        v.put("MT", "01");
        v.put("ST", "01");
        v.put("SCNT", scnt);
        // R holds the radius; the sync test shows the INI's radius=100 landing here.
        v.put("R", 100);
        v.put("DURL", "");
        v.put("IURL", "");
        v.put("MSG", "Sale at " + cd);
        // The start and end bounds are wide enough that every test runs inside them.
        v.put("MSD", "20000101");
        v.put("MED", "29991231");
        v.put("SEX", sex);
        // The other tests pass "" for SEX and DDT, and those rows are sent, so empty values apply
        // no filter.
        v.put("DDT", ddt);
        v.put("TOCD", "");
        db().insert("br_msg", null, v);
    }

    private int count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        // COUNT(*) always returns one row, so the result of moveToFirst needs no check.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private int notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    private static String ini(String message, String imageUrl) {
        // INI text with a VERSION block, MSG_INFO timing values, and two branches listed in
        // codeList: BR01, whose message text is the argument, and BR02, which carries imageUrl.
        return "[VERSION]\nAND_CH_VERSION=2.0\nAND_CH_TYPE=MA\nAND_CH_MESSAGE=Please update\n"
                + "[MSG_INFO]\nMSG_KEEP=5\nMSG_UPDATE=20\nupdate_date=20240301\n"
                + "[BRANCH]\ncodeList=BR01|BR02\ncodeCount=2\nupdateDate=20240301\n"
                + "[BR01]\ncode=BR01\ncodeName=Busan\npoi={35.1,129.04}\nmessageType=01\nsendType=02\nsendCount=2\n"
                + "radius=100\nmessage=" + message + "\nmessageStartDate=20240301\nmessageEndDate=20991231\nupdateDate=20240301\n"
                + "[BR02]\ncode=BR02\ncodeName=Airport\npoi={35.17,128.95}\nmessageType=02\nsendType=01\nsendCount=1\n"
                + "radius=200\nimageURL=" + imageUrl + "\nmessage=Look\nmessageStartDate=20240301\n"
                + "messageEndDate=20991231\nupdateDate=20240301\n";
    }

    @Test
    public void midnightAlarmSyncsStoresAndImageOnceAndKeepsRowsOfAnUnchangedDate() throws Exception {
        String base = StandInServer.start();
        String imageUrl = base + "/location/img/msg02.png";
        // A real 4x4 PNG encoded by ImageIO, so the server has a valid image to serve.
        BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        StandInServer.putFile("/location/img/msg02.png", png.toByteArray(), "image/png");
        StandInServer.putFile("/location/info.ini", ini("Welcome", imageUrl).getBytes(StandardCharsets.UTF_8), "text/plain");
        // Makes the receiver download the INI just put on the StandInServer.
        NotificationHelper.VERSION_INI_URL = base + "/location/info.ini";
        // Where the synced image is expected, named after the last part of its URL path.
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "msg02.png");
        // 00:05 local time falls in the midnight run, when the alarm syncs instead of checking the
        // location.
        localTime(0, 5);

        alarm();
        // Download and sync finish off the main thread, so waitFor polls until the image is saved
        // and ini_down_date has been set.
        waitFor(() -> saved.exists() && !prefs.getString("ini_down_date", "").isEmpty());
        // The branch table keeps the whole codeList as a single CD, together with the file's
        // update date.
        assertEquals(1, count("SELECT COUNT(*) FROM branch WHERE CD = ? AND UDT = ?", "BR01|BR02", "20240301"));
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg WHERE CD = ? AND MSG = ? AND R = 100", "BR01", "Welcome"));
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg WHERE CD = ? AND IURL = ?", "BR02", imageUrl));
        // MSG_UPDATE from the INI is kept in the preferences as msg_update.
        assertEquals(20, prefs.getInt("msg_update", 0));

        // Next night: the message text changed but its updateDate did not.
        StandInServer.putFile("/location/info.ini", ini("Changed", imageUrl).getBytes(StandardCharsets.UTF_8), "text/plain");
        // Clearing ini_down_date lets the next alarm download the INI again.
        prefs.edit().putString("ini_down_date", "").commit();
        alarm();
        waitFor(() -> !prefs.getString("ini_down_date", "").isEmpty());
        assertEquals(2, StandInServer.received("/location/info.ini").size());
        // The INI was fetched twice, but with an unchanged updateDate the BR01 row keeps its old
        // text and the image is not fetched again.
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg WHERE CD = ? AND MSG = ?", "BR01", "Welcome"));
        assertEquals(1, StandInServer.received("/location/img/msg02.png").size());
    }

    @Test
    public void fixInsideTheRadiusAtTenStoresAndNotifies() {
        // One message with no sex or date filter and a send count of 1.
        storeMessage("BR01", "", "", "1");
        fixAt(50);
        // 10:00 counts as inside sending hours; the next test shows 19:00 counts as outside.
        localTime(10, 0);
        alarm();
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg_history WHERE CD = ? AND MSG = ?", "BR01", "Sale at BR01||Sale at BR01|"));
        assertEquals(1, count("SELECT COUNT(*) FROM msgbox WHERE TYPE = ?", "br_msg"));
        assertEquals(1, notifications());

        // the updates asked for end with the first fix
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        // The alarm leaves a location update request registered; delivering one location must make
        // the receiver unregister it.
        assertFalse(lm.getLocationUpdateListeners().isEmpty());
        lm.simulateLocation(app.getSystemService(LocationManager.class).getLastKnownLocation(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lm.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void fixOutsideTheRadiusOrAfterHoursSendsNothing() {
        storeMessage("BR01", "", "", "1");
        fixAt(200);
        localTime(10, 0);
        alarm();
        fixAt(50);
        localTime(19, 0);
        alarm();
        // Neither the far location at 10:00 nor the near one at 19:00 writes history or posts
        // anything.
        assertEquals(0, count("SELECT COUNT(*) FROM br_msg_history"));
        assertEquals(0, notifications());
    }

    @Test
    public void rowsForAnotherSexOrDepartureDateAreSkipped() {
        storeMessage("MEN", "2", "", "1");
        storeMessage("LATE", "", "2030020120300228", "1");
        // Only MINE matches the F user set in setUp: sex 2 is skipped while 3 is accepted, and
        // LATE's DDT range does not contain the departDate while MINE's does.
        storeMessage("MINE", "3", "2030011020300120", "1");
        fixAt(50);
        localTime(10, 0);
        alarm();
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg_history"));
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg_history WHERE CD = ?", "MINE"));
    }

    @Test
    public void secondSendWaitsForTheSpacingOfTheSendCount() {
        storeMessage("BR01", "", "", "2");
        fixAt(50);
        localTime(10, 0);
        alarm();
        // Clears the first notification, so any notification from the second alarm would show up
        // in the count.
        app.getSystemService(NotificationManager.class).cancelAll();
        alarm();
        // With a send count of 2, a second alarm right after the first is too soon, so there is
        // still one history row and no new notification.
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg_history"));
        assertEquals(0, notifications());
    }

    @Test
    public void bootRearmsTheTenMinuteAlarm() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertNotNull(alarm);
        // A repeat interval of 600,000 ms is ten minutes.
        assertEquals(600000L, alarm.getIntervalMs());
        // The alarm's PendingIntent names LocalPushReceiver explicitly and carries RESTART_ACTION.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(LocalPushReceiver.RESTART_ACTION, fired.getAction());
        assertEquals(LocalPushReceiver.class.getName(), fired.getComponent().getClassName());
    }

    @Test
    public void syncForANewerMandatoryVersionReturnsTypeAndMessage() throws Exception {
        // rows stored earlier without a date are rewritten with the file's
        storeMessage("BR01", "", "", "1");
        ContentValues branch = new ContentValues();
        branch.put("CD", "BR01");
        // A branch row with only CD set and no date, which the sync must fill in.
        db().insert("branch", null, branch);
        File f = new File(app.getCacheDir(), "version.ini");
        // Both branches get messageType 01 here, and the image URL is empty.
        java.nio.file.Files.write(f.toPath(), ini("Welcome", "").replace("messageType=02", "messageType=01")
                .getBytes(StandardCharsets.UTF_8));
        // Syncs from a local file instead of downloading.
        DownloadResult r = new UpdateManager().syncUpdateInfo(f.getPath(), app, "splash");
        // Status 0, with the INI's AND_CH_TYPE returned as the type and AND_CH_MESSAGE returned by
        // getDate.
        assertEquals(0, r.getStatus());
        assertEquals("MA", r.getType());
        assertEquals("Please update", r.getDate());
        // The undated BR01 message row is rewritten with the INI's text and updateDate.
        assertEquals(1, count("SELECT COUNT(*) FROM br_msg WHERE CD = ? AND MSG = ? AND UDT = ?", "BR01", "Welcome", "20240301"));
        assertEquals(1, count("SELECT COUNT(*) FROM branch WHERE UDT = ?", "20240301"));
    }

    @Test
    public void stalledIniServerEndsTheDownloadAsTimeout() throws Exception {
        String url = NotificationHelper.VERSION_INI_URL;
        // The socket queues connections in its backlog but never accepts or answers them, so the
        // download connects and then waits on the read.
        try (java.net.ServerSocket stalled = new java.net.ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            NotificationHelper.VERSION_INI_URL = "http://127.0.0.1:" + stalled.getLocalPort() + "/info.ini";
            String[] result = new String[1];
            // doDownload runs on its own thread so that join can bound the wait; result[0] is read
            // only after join.
            Thread download = new Thread(() -> result[0] = new IniDownloadTask(app, null).doDownload());
            download.start();
            download.join(20000); // the read gives up after 10 s
            // If the download has not returned within 20 s, result[0] is still null and the
            // assertion fails.
            assertEquals(IniDownloadTask.TIMEOUT, result[0]);
        } finally {
            // Restores the static URL even when the assertion fails.
            NotificationHelper.VERSION_INI_URL = url;
        }
    }

    @Test
    public void timestampPadsHourMinuteAndSecond() {
        // 05:05 makes the hour and minute single digits, so missing zero-padding would show.
        localTime(5, 5);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        String before = format.format(new java.util.Date());
        String stamp = new TimestampHelper().getTimestamp();
        // The stamp is taken between two formatted readings, so it must equal one of them even if
        // the second changes in between.
        assertTrue(stamp, stamp.equals(before) || stamp.equals(format.format(new java.util.Date())));
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times, sleeping 50 ms and idling the main looper each round (about 10
        // s), and fails if done never holds.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
