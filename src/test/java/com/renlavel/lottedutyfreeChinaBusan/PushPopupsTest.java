package com.renlavel.lottedutyfreeChinaBusan;

import static com.renlavel.lottedutyfreeChinaBusan.GCMIntentServiceTest.LINK;
import static com.renlavel.lottedutyfreeChinaBusan.GCMIntentServiceTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.drataro.sdk.PMS;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The push popups, started by the intents that GCMIntentService and PushReceiver send. */
@RunWith(RobolectricTestRunner.class)
public class PushPopupsTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Clears the SDK state and deletes every row in its database so an earlier test's pushes
		// cannot show up here.
		PMS.clear();
		PMSDB.getInstance(app).deleteAll();
	}

	@After
	public void tearDown() {
		PMS.clear();
	}

	/**
	 * Drains the started-activity queue until an intent for cls turns up, skipping intents for
	 * other classes or with no component; skipped intents are used up, and null means none
	 * matched.
	 */
	private Intent nextStarted(Class<?> cls) {
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	/**
	 * The _id "55" given here is what the text test later finds in the readMsg.m body as msgIds
	 * ["55"].
	 */
	private static Intent popup(String mt, String iurl) {
		return new Intent().putExtra("cd", "00").putExtra("title", "Title").putExtra("durl", LINK).putExtra("mt", mt)
				.putExtra("iurl", iurl).putExtra("msg", "Half price").putExtra("sd", "20240101120000").putExtra("_id", "55");
	}

	/** The app sets its listener on PMS when GCMIntentService handles a message. */
	private Intent listenerSetAndAppInFront() throws Exception {
		// A RECEIVE carrying only "from" is enough for GCMIntentService to set its listener on
		// PMS, which is awaited before any push is sent.
		GCMIntentServiceTest.deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012"));
		await(() -> PMS.getInstance(app).getOnReceivePushListener() != null);
		GCMIntentServiceTest.appInFront(app);
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("i", "m-1").putExtra("notiTitle", "Title").putExtra("notiMsg", "Hi").putExtra("t", "T").putExtra("d", "{}");
	}

	private static byte[] png(int w, int h) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Written with ImageIO on the JVM side so the bytes are a real PNG of w by h, letting the
		// popup's decoded width be checked.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", png);
		return png.toByteArray();
	}

	@Test
	public void sdkPushGoesThroughTheAppListenerToTransActivity() throws Exception {
		Intent push = listenerSetAndAppInFront();
		// A "l" link in the d JSON becomes the durl extra of TransActivity.
		app.sendBroadcast(new Intent(push).putExtra("d", "{\"l\":\"" + LINK + "\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LINK, nextStarted(TransActivity.class).getStringExtra("durl"));

		// With no link the durl falls back to "00", and the history row is stored as
		// "Hi|00|Title|null".
		app.sendBroadcast(new Intent(push).putExtra("i", "m-2"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent trans = nextStarted(TransActivity.class);
		assertEquals("00", trans.getStringExtra("durl"));
		assertEquals("Hi|00|Title|null", GCMIntentServiceTest.lastHistory(app));

		// TransActivity relays the extras to the popup
		Robolectric.buildActivity(TransActivity.class, trans).setup();
		Intent popup = nextStarted(PopupActivity.class);
		assertEquals("m-2", popup.getStringExtra("_id"));
		assertEquals("Hi", popup.getStringExtra("msg"));
		// A push without an image opens the text popup type "01".
		assertEquals("01", popup.getStringExtra("mt"));
	}

	@Test
	public void sdkImagePushIsSavedBeforeTransActivityOpens() throws Exception {
		StandInServer.putFile("/push/sdk-pic.png", png(7, 3), "image/png");
		// With notiImg set, the image is fetched and saved in the Pictures folder under the URL's
		// last segment before TransActivity starts, now with type "02".
		Intent push = listenerSetAndAppInFront().putExtra("notiImg", StandInServer.start() + "/push/sdk-pic.png");
		app.sendBroadcast(push);
		Intent[] trans = new Intent[1];
		// A one-element array because the lambda cannot assign a local variable.
		await(() -> (trans[0] = nextStarted(TransActivity.class)) != null);
		assertEquals("02", trans[0].getStringExtra("mt"));
		assertTrue(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "sdk-pic.png").exists());
	}

	@Test
	public void textPopupShowsTheMessageAndGoOpensTheLinkAndMarksItRead() throws Exception {
		Prefs prefs = new Prefs(app);
		prefs.putString("pref_api_server_check", "Y");
		prefs.putString("pref_server_url", StandInServer.start() + "/msg-api/");
		StandInServer.clearReceived();

		PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, popup("01", "")).setup().get();
		assertEquals("Title", ((TextView) activity.findViewById(R.id.type_text_content_main)).getText().toString());
		assertEquals("Half price", ((TextView) activity.findViewById(R.id.type_text_content_sub)).getText().toString());

		activity.findViewById(R.id.type_text_go).performClick();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(LINK, web.getStringExtra("url"));
		assertTrue(activity.isFinishing());
		await(() -> StandInServer.received("/msg-api/readMsg.m").size() == 1);
		// The read report names the popup's _id extra.
		assertTrue(StandInServer.received("/msg-api/readMsg.m").get(0).contains("\"msgIds\":[\"55\"]"));
	}

	@Test
	public void imagePopupShowsTheServedImage() throws Exception {
		StandInServer.putFile("/push/popup.png", png(8, 5), "image/png");

		PopupActivity activity = Robolectric.buildActivity(PopupActivity.class,
				popup("02", StandInServer.start() + "/push/popup.png").putExtra("durl", "")).setup().get();
		assertSame(activity, PopupActivity.getInstance());
		ImageView image = activity.findViewById(R.id.type_image_content);
		// The image is fetched in the background, so the drawable is polled until it becomes a
		// BitmapDrawable.
		await(() -> image.getDrawable() instanceof BitmapDrawable);
		assertEquals(8, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

		// with no link, a tap on the image closes the popup
		assertTrue(PopupActivity.isShowing());
		image.performClick();
		assertTrue(activity.isFinishing());
		assertFalse(PopupActivity.isShowing());
	}

	@Test
	public void c2dmDialogWithALinkOffersMoveAndCancelAndMoveSavesThePush() {
		// The message is split at ",.,.,.": "Hello" is shown and the rest is the link, which makes
		// the dialog offer cancel and move.
		Robolectric.buildActivity(C2DMDialog.class, new Intent().putExtra("msg", "Hello,.,.,." + LINK)).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Hello", shadowOf(dialog).getMessage().toString());
		assertEquals(app.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals(app.getString(R.string.move), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Move opens the link and saves the push as a remote_push row joined to a msgbox row
		// through MIDX = _id with TYPE "remote_push".
		assertEquals(Uri.parse(LINK), shadowOf(app).getNextStartedActivity().getData());
		SQLiteDatabase db = new DatabaseHelper(app, 3).getReadableDatabase();
		Cursor c = db.rawQuery("SELECT r.MSG, m.TYPE FROM remote_push r JOIN msgbox m ON m.MIDX = r._id", null);
		assertTrue(c.moveToFirst());
		assertEquals("Hello", c.getString(0));
		assertEquals("remote_push", c.getString(1));
		c.close();
		db.close();
	}

	@Test
	public void tappedSdkNotificationOpensTheSplashUnlessPushIsOff() {
		// A tapped notification opens the splash with the push's "i" extra, unless c2dmSetTing is
		// "N", in which case nothing starts.
		Intent tap = new Intent(NotificationHelper.NOTIFICATION_ACTION).putExtra("i", "m-3");
		app.sendBroadcast(tap);
		shadowOf(Looper.getMainLooper()).idle();
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(LotteDutyfreeActivity.class.getName(), splash.getComponent().getClassName());
		assertEquals("m-3", splash.getStringExtra("i"));

		app.getSharedPreferences("pref", Context.MODE_PRIVATE).edit().putString("c2dmSetTing", "N").commit();
		app.sendBroadcast(tap);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
