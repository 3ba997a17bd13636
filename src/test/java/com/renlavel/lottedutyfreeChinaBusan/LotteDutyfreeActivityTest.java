package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.CookieManager;

import com.drataro.sdk.PMS;
import com.drataro.sdk.common.util.Prefs;
import com.renlavel.lottedutyfreeChinaBusan.util.FileUtil2;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandInServer;

/**
 * The launcher splash. Where the root check says "rooted" (here `su` starts) it shows its
 * warning; the rest of the start is reached behind it through checkNetwork().
 */
@RunWith(RobolectricTestRunner.class)
public class LotteDutyfreeActivityTest {
	/**
	 * Bumped in every setUp so each test serves and counts its own version file, e.g.
	 * /static-root/splash-1.ini then /static-root/splash-2.ini; a shared path would let one test's
	 * served file or request count leak into the next.
	 */
	private static int iniSeq = 0;

	private Application app;
	private SharedPreferences prefs;
	private String iniPath;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		String base = StandInServer.start();
		PMS.clear();
		Prefs sdk = new Prefs(app);
		sdk.putString("pref_api_server_check", "Y");
		sdk.putString("pref_server_url", base + "/msg-api/");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "splash-test");
		// The GCM host's answer to PushReceiver.gcmRegister, which DeviceCert waits for.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory(app.getPackageName())
				.putExtra("registration_id", "reg-splash"));
		// The broadcast is only delivered when the main looper runs, so it must be idled before
		// the received list is cleared.
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing after the idle drops whatever the registration set off, so request counts in
		// the tests start at zero.
		StandInServer.clearReceived();
		iniPath = "/static-root/splash-" + (++iniSeq) + ".ini";
		// A static field that the activity reads the version file from, rewritten per test to this
		// test's path.
		NotificationHelper.VERSION_INI_URL = base + iniPath;
		prefs = app.getSharedPreferences("pref", Context.MODE_PRIVATE);
	}

	/**
	 * Writes a one-section ini at this test's path; the tests pass "9.0" to be newer than the app
	 * and "1.0" to match it, and the message is what the update dialog shows.
	 */
	private void serveIni(String version, String type, String message) {
		String ini = "[VERSION]\nAND_CH_VERSION=" + version + "\nAND_CH_UPDATEDATE=20240101\nAND_CH_TYPE=" + type
				+ "\nAND_CH_MESSAGE=" + message + "\n";
		StandInServer.putFile(iniPath, ini.getBytes(StandardCharsets.UTF_8), "text/plain");
	}

	/** Starts the splash as the launcher does; behind a root warning the network check is called. */
	private LotteDutyfreeActivity start(Intent intent) {
		// setup() takes the activity through create, start and resume, so the root check and its
		// dialog have already run.
		LotteDutyfreeActivity activity = Robolectric.buildActivity(LotteDutyfreeActivity.class, intent).setup().get();
		AlertDialog root = ShadowAlertDialog.getLatestAlertDialog();
		// Matched on the warning's exact text, so the network or update dialogs are never mistaken
		// for it and checkNetwork() is not called twice.
		if (root != null && app.getString(R.string.rooting_warningMassage).equals(shadowOf(root).getMessage().toString())) {
			activity.checkNetwork();
		}
		return activity;
	}

	/**
	 * Polls for up to 20000 ms in 10 ms steps, running the main looper each round, and returns the
	 * first non-null value; the real sleep gives background downloads and HTTP calls time to
	 * finish. The return after fail() is never reached, since fail throws.
	 */
	private static <T> T await(Supplier<T> value) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
			T v = value.get();
			if (v != null) {
				return v;
			}
		}
		fail("timed out");
		return null;
	}

	/** Clicks a dialog button; the dialog hands the click on through the main looper. */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Without this idle the click's listener would not have run when the caller checks its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog awaitDialog(String message) throws InterruptedException {
		return await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only a dialog that is still showing and carries exactly this message counts, so a
			// dismissed earlier dialog is not picked up.
			return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString()) ? d : null;
		});
	}

	/** Runs the splash's 3 s delay (and any download still running) until an activity starts. */
	private Intent awaitStarted() throws InterruptedException {
		return await(() -> {
			// Each round moves the main-looper clock on 100 ms, so the 3 s delay passes after
			// about 30 rounds while the real sleep lets any download end.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return shadowOf(app).getNextStartedActivity();
		});
	}

	@Test
	public void noNetworkGivesSettingsDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are set disconnected so the activity finds no network of either
		// type.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		LotteDutyfreeActivity activity = start(new Intent());

		AlertDialog dialog = awaitDialog(app.getString(R.string.networkError));
		assertEquals("Wi-Fi", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button opens the data roaming settings and the splash finishes behind it.
		assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
		assertTrue(activity.isFinishing());
		// The device-cert call made at start reached the PMS stand-in with the GCM id.
		assertTrue(await(() -> StandInServer.received("/msg-api/deviceCert.m").isEmpty() ? null
				: StandInServer.received("/msg-api/deviceCert.m").get(0)).contains("reg-splash"));
	}

	@Test
	public void newerRequiredVersionGivesMarketDialog() throws Exception {
		serveIni("9.0", "MA", "Please update");
		start(new Intent());

		AlertDialog dialog = awaitDialog("Please update");
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		// The positive button of the update dialog opens the market page.
		assertEquals(Uri.parse(NotificationHelper.MARKET_URL), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void sameVersionShowsTermsAndAgreeStartsMainScreenAfter3s() throws Exception {
		serveIni("1.0", "MA", "Please update");
		CookieManager cookies = CookieManager.getInstance();
		cookies.setCookie(NotificationHelper.HOST, "LoginYN=Y");
		cookies.setCookie(NotificationHelper.HOST, "sid=abc");
		LotteDutyfreeActivity activity = start(new Intent());

		// The terms dialog carries the full text of the terms.txt asset.
		AlertDialog terms = awaitDialog(FileUtil2.readAssetText("terms.txt", app));
		click(terms, DialogInterface.BUTTON_POSITIVE);
		// Agreeing to the terms stores GPSSetTing as "Y".
		assertEquals("Y", prefs.getString("GPSSetTing", ""));
		// 2900 ms in nothing is started yet; 100 ms later, at 3000 ms, the main screen starts,
		// which pins the delay to 3 s.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(app).getNextStartedActivity());
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The start's cookie clean-up dropped the last run's login state.
		await(() -> "sid=abc".equals(cookies.getCookie(NotificationHelper.HOST)) ? true : null);
	}

	@Test
	public void appSchemeLinkReachesMainScreenWithItsData() throws Exception {
		serveIni("1.0", "MI", "");
		// Unlike the terms test, a GPSSetTing value is stored here and no terms dialog is awaited,
		// so awaitStarted goes straight to the main screen.
		prefs.edit().putString("GPSSetTing", "N").commit();
		Uri link = Uri.parse("lottedutyfreeBusanChina://qrcode?code=42");
		start(new Intent(Intent.ACTION_VIEW, link));

		Intent next = awaitStarted();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// The link's URI is handed on unchanged as the main screen intent's data.
		assertEquals(link, next.getData());
	}

	@Test
	public void secondStartSameDayDoesNotDownloadAgain() throws Exception {
		serveIni("1.0", "MI", "");
		prefs.edit().putString("GPSSetTing", "Y").commit();
		start(new Intent());
		awaitStarted();
		start(new Intent());
		awaitStarted();

		// Two starts, one request for the version file.
		assertEquals(1, StandInServer.received(iniPath).size());
	}
}
