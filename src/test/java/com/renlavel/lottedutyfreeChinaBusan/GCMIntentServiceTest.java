/*
 * Delivers push intents the way the host would: a broadcast to the manifest's receiver, which
 * starts GCMIntentService, which is then run. Tests check what the service produces: message
 * history rows, posted notifications and their tap intents, the popup when the app is in front,
 * the upload and storage of the registration id, and the main screen on a registration error.
 * setUp and tearDown clear the PMS store and database and restore NotificationHelper.BASE_URL,
 * since one test points it at the StandInServer. Service work runs off the main thread, so tests
 * poll with await while advancing the main looper.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;

import com.drataro.sdk.PMS;
import com.drataro.sdk.db.PMSDB;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** GCM intents delivered to the manifest's GCMIntentService through the GCM base service. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
	/**
	 * Link carried by every test message; the msg extra joins the text and this link with
	 * ",.,.,.", and the tap intent gets them back as msg and durl.
	 */
	static final String LINK = "http://127.0.0.1/event/sale";
	private Application app;
	private NotificationManager nm;
	/**
	 * NotificationHelper.BASE_URL as it was before the test; the field is static and one test
	 * changes it, so tearDown puts it back.
	 */
	private String baseUrl;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		baseUrl = NotificationHelper.BASE_URL;
		PMS.clear();
		// Empties PMS and its database so that messages from an earlier test do not affect what is
		// asserted here.
		PMSDB.getInstance(app).deleteAll();
	}

	@After
	public void tearDown() {
		NotificationHelper.BASE_URL = baseUrl;
		PMS.clear();
	}

	/**
	 * The host broadcasts the intent; the manifest's GCM receiver starts GCMIntentService, which the
	 * host then runs (the base service handles it on its own thread).
	 */
	static void deliver(Intent intent) {
		Application app = RuntimeEnvironment.getApplication();
		// Adds the app's package as category, which the GCM receiver's filter expects, then idles
		// the looper so the receiver runs.
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records the started service, so it is taken from the queue, checked to
		// be GCMIntentService, and then created and given this intent with start id 1.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
	}

	/**
	 * Checks done once, then retries up to 1500 times, each round sleeping 10 ms of real time so
	 * background threads progress and advancing the looper 50 ms so posted work runs. It fails if
	 * done never holds.
	 */
	public static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = done.getAsBoolean();
		for (int i = 0; i < 1500 && !ok; i++) { // about 15 s (the sandbox's clock is the looper's)
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // Volley batches by 100 ms
			ok = done.getAsBoolean();
		}
		assertTrue(ok);
	}

	/** Puts the app's own task in front, as the host's activity manager would report it. */
	static void appInFront(Context ctx) {
		// Only topActivity is set, naming the app's own WebViewActivity, which is enough for the
		// app to count as in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(ctx, WebViewActivity.class);
		shadowOf((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	static String lastHistory(Context ctx) {
		// Opens the app's database at version 3 and returns the newest history row's MSG, or null
		// when the table is empty.
		SQLiteDatabase db = new DatabaseHelper(ctx, 3).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT MSG FROM br_msg_history ORDER BY _id DESC", null);
		String msg = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		db.close();
		return msg;
	}

	private static Intent receive(String msg) {
		// GCM RECEIVE intent with the given msg and the fixed title "Title"; callers add _id or
		// noti_style.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg).putExtra("title", "Title");
	}

	@Test
	public void messageIsStoredAndNotifiedWithThePopupAsTapTarget() throws Exception {
		// The msg here is URI-encoded, so the service must decode it before splitting text from
		// link.
		deliver(receive(Uri.encode("Sale,.,.,." + LINK)).putExtra("_id", "77"));
		await(() -> shadowOf(nm).size() == 1);

		// History stores text, link and title joined by "|", with the last field empty for this
		// push.
		assertEquals("Sale|" + LINK + "|Title|", lastHistory(app));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PopupActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("Sale", tap.getStringExtra("msg"));
		assertEquals(LINK, tap.getStringExtra("durl"));
		assertEquals("77", tap.getStringExtra("_id"));
		// With the app not in front, no popup is started; PopupActivity is only the tap target.
		assertNull(shadowOf(app).getNextStartedActivity());

		// a second push before the tap: the tap opens the second one
		deliver(receive(Uri.encode("Later,.,.,." + LINK)).putExtra("_id", "78"));
		// Waits until the first posted notification's tap intent carries the second push's _id, so
		// a tap opens the later message.
		await(() -> "78".equals(shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("_id")));
		assertEquals("Later", shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent().getStringExtra("msg"));

		// an SDK push after that goes through the app's PushReceiveListener that onMessage set
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("i", "501").putExtra("notiTitle", "Hi").putExtra("notiMsg", "New").putExtra("t", "T")
				.putExtra("d", "{\"l\":\"" + LINK + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		// The SDK-style push uses other extras (notiMsg, notiTitle, JSON with the link), and its
		// history row ends in "null" where the GCM push had an empty field.
		assertEquals("New|" + LINK + "|Hi|null", lastHistory(app));
	}

	@Test
	public void withTheAppInFrontThePopupOpensAndStyleTwoIsInbox() throws Exception {
		appInFront(app);
		// This msg is not URI-encoded, unlike in the first test.
		deliver(receive("Sale,.,.,." + LINK).putExtra("noti_style", "2"));
		// Also waits for a template in the extras, so the style has been applied before it is
		// asserted.
		await(() -> shadowOf(nm).size() == 1 && shadowOf(nm).getAllNotifications().get(0).extras
				.getString(Notification.EXTRA_TEMPLATE) != null);

		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("01", popup.getStringExtra("mt"));
		assertEquals(LINK, popup.getStringExtra("durl"));
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(Notification.InboxStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));

		// a tap goes to NotiMove, which opens the link
		Robolectric.buildActivity(NotiMove.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(LINK), view.getData());

		// two ticker pushes before a tap: the tap carries the second
		for (String text : new String[] { "First", "Second" }) {
			// Style 0 puts the text in the tap intent under "message" rather than "msg".
			deliver(receive(text + ",.,.,." + LINK).putExtra("noti_style", "0"));
			// Passes only when one notification both shows this round's text and carries it in its
			// tap intent, so the second round needs the tap to hold "Second".
			await(() -> shadowOf(nm).getAllNotifications().stream().anyMatch(posted -> text.equals(String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)))
					&& text.equals(shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("message"))));
		}
	}

	@Test
	public void registrationIdGoesToTheShopAndIsStored() throws Exception {
		// Points the registration upload at the StandInServer; tearDown restores the old base URL.
		NotificationHelper.BASE_URL = StandInServer.start();
		StandInServer.clearReceived();
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-reg-7"));
		await(() -> StandInServer.received("/handler/Push").size() == 1);

		// The uploaded body starts with the registration id and phone type as form fields, and the
		// id is also stored in the "pref" preferences.
		assertTrue(StandInServer.received("/handler/Push").get(0).startsWith("regId=gcm-reg-7&phoneType=ANDROID"));
		assertEquals("gcm-reg-7", app.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("registration_id", null));
	}

	@Test
	public void registrationErrorOpensTheMainScreen() throws Exception {
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		Intent[] started = new Intent[1];
		// Keeps the first started activity in the array so it can be checked after the wait.
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(WebViewActivity.class.getName(), started[0].getComponent().getClassName());
	}
}
