/*
 * Robolectric tests that broadcast GCM-style intents to the manifest's PushReceiver and check the
 * resulting notification, stored message row and popup activity. send adds the app's package as a
 * category and idles the main looper, so the receiver has run before the assertions. setUp clears
 * PMS state and empties PMSDB, so the repeated-id check starts fresh in each test.
 */
package com.drataro.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.drataro.sdk.PMS;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;
import com.renlavel.lottedutyfreeChinaBusan.GCMIntentServiceTest;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** Pushes delivered to the manifest's PushReceiver as GCM would send them. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {
	private Application app;
	private NotificationManager nm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PMS.clear();
		PMSDB.getInstance(app).deleteAll();
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent.addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent push(String msgId, String title, String text) {
		// The extras are id i, title, text, type T, a message body equal to the text, and a JSON d
		// object.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("i", msgId)
				.putExtra("notiTitle", title).putExtra("notiMsg", text).putExtra("t", "T")
				.putExtra("message", text).putExtra("d", "{\"l\":\"http://127.0.0.1/x\"}");
	}

	@Test
	public void registrationStoresTheId() {
		// A REGISTRATION broadcast stores its registration_id as the GCM token.
		send(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
		assertEquals("reg-42", PMSUtil.getGCMToken(app));
	}

	@Test
	public void messageWithoutListenerGivesSdkNotificationAndPopupOnce() {
		send(push("3001", "Sale", "Half price today"));

		// With no listener, the SDK posts its own notification under NOTIFICATION_ID, stores the
		// row by msgId, and starts PushPopupActivity.
		Notification n = shadowOf(nm).getNotification(PushReceiver.NOTIFICATION_ID);
		assertEquals("Sale", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Half price today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(PMSDB.getInstance(app).selectMsgWhereMsgId("3001"));
		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(PushPopupActivity.class.getName(), popup.getComponent().getClassName());
		// The popup's start intent is fed to a built activity to check the text it shows.
		PushPopupActivity activity = Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get();
		assertEquals("Half price today", activity.mMessage.getText().toString());

		// After cancelAll, the same msgId 3001 yields no notification and no popup, so a repeated
		// id is shown only once.
		nm.cancelAll();
		send(push("3001", "Sale", "Half price today"));
		assertEquals(0, shadowOf(nm).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void notiFlagNShowsNothing() {
		// noti_flag N suppresses both the notification and the popup, but the message row is still
		// stored.
		new Prefs(app).putString("noti_flag", "N");
		send(push("3002", "Quiet", "Not shown"));
		assertEquals(0, shadowOf(nm).size());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNotNull(PMSDB.getInstance(app).selectMsgWhereMsgId("3002"));
	}

	@Test
	public void imagePushGetsTheImageStyle() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// StandInServer serves a 6 by 4 PNG. A picture width of 6 on the notification proves the
		// downloaded image is the one used.
		ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		String url = StandInServer.start() + "/push/banner.png";
		StandInServer.putFile("/push/banner.png", png.toByteArray(), "image/png");

		send(push("3003", "Picture", "With image").putExtra("notiImg", url));
		// The notification is posted only after the image is fetched, so the test waits for it
		// before reading it.
		GCMIntentServiceTest.await(() -> shadowOf(nm).getNotification(PushReceiver.NOTIFICATION_ID) != null);
		Notification n = shadowOf(nm).getNotification(PushReceiver.NOTIFICATION_ID);
		assertEquals(Notification.BigPictureStyle.class.getName(), n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals(6, ((Bitmap) n.extras.getParcelable(Notification.EXTRA_PICTURE)).getWidth());
	}
}
