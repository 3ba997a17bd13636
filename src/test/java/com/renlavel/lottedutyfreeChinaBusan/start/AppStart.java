/*
 * Starts the app under Robolectric as the launcher would and prints what happens instead of
 * asserting. start() brings up StandInServer and a mosquitto broker, points NotificationHelper's
 * URLs and the SDK's Prefs at the server, and gives the device an Android id and a /sdcard folder
 * before handing the launch intent to run(). run() advances each activity in 100 ms steps; on
 * every step runServices, printDialogs and findWebViews report new services, dialogs and loaded
 * URLs. Activities the app starts in its own package are followed, up to three in all. The seen
 * lists make each item print once, and the finally block destroys services, then the broker, then
 * the server.
 */
package com.renlavel.lottedutyfreeChinaBusan.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;

import com.drataro.sdk.common.util.Prefs;
import com.renlavel.lottedutyfreeChinaBusan.NotificationHelper;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The README's start command: the host's part of starting the app as Android does, under
 * Robolectric, printing what the screen shows. Asserts nothing; the pom's surefire excludes keep it
 * out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	/**
	 * Each simulated second is ten looper steps of 100 ms, so every activity gets 50 steps.
	 */
	private static final int SIMULATED_SECONDS = 5;

	/**
	 * These lists keep what was already printed, so each dialog, WebView and URL is reported once
	 * across all steps and activities.
	 */
	private final List<Dialog> seenDialogs = new ArrayList<>();
	private final List<WebView> seenWebViews = new ArrayList<>();
	private final List<String> seenUrls = new ArrayList<>();
	/**
	 * Every service controller is kept here so the finally block can destroy it.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();

	@Test
	public void start() throws Exception {
		String base = StandInServer.start();
		System.out.println("stand-in server: " + base);
		// This can return a process even when the broker never began listening, and start()
		// carries on either way.
		Process broker = startMosquitto();
		try {
			Application app = RuntimeEnvironment.getApplication();
			// Settings: the servers the app calls are the stand-in on this machine (https://m.shop.example
			// through the pom's hosts file and trust store).
			NotificationHelper.BASE_URL = base;
			// The version file is served with AND_CH_VERSION set to the installed versionName and
			// an empty message.
			NotificationHelper.VERSION_INI_URL = base + "/static-root/mdfs_bs_version.ini";
			String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			StandInServer.putFile("/static-root/mdfs_bs_version.ini", ("[VERSION]\nAND_CH_VERSION=" + version
					+ "\nAND_CH_TYPE=MI\nAND_CH_MESSAGE=\n").getBytes(StandardCharsets.UTF_8), "text/plain");
			Prefs sdk = new Prefs(app);
			// The SDK's Prefs are set before any activity starts, so its server URL already points
			// at /msg-api/ on the server.
			sdk.putString("pref_api_server_check", "Y");
			sdk.putString("pref_server_url", base + "/msg-api/");
			// A device has an Android id (the SDK's device uuid is made from it); Robolectric has none.
			Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e12b4d678");
			new File("/sdcard").mkdir(); // a device has it; the SDK's connection log goes there
			System.out.println("application: " + app.getClass().getName());

			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			System.out.println("launcher activity: " + launch.getComponent().getClassName());
			run(app, launch);
			System.out.println("requests the stand-in server received: " + StandInServer.receivedPaths());
			System.out.println("/handler/Push received: " + StandInServer.received("/handler/Push"));
		} finally {
			for (ServiceController<? extends Service> c : services) {
				c.destroy();
			}
			if (broker != null) {
				broker.destroy();
				// The wait is bounded to five seconds, so a broker that ignores the signal cannot
				// hang the run.
				broker.waitFor(5, TimeUnit.SECONDS);
			}
			StandInServer.stop();
		}
	}

	/** Starts the activity and runs the looper on; an activity of the app started next is followed. */
	private void run(Application app, Intent intent) throws Exception {
		// hop caps the chain at three activities; the loop also ends after an activity that
		// started nothing in the app's package.
		for (int hop = 0; intent != null && hop < 3; hop++) {
			// The class is loaded by name from the intent's component, so it must be an Activity
			// on the test classpath.
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			Intent next = null;
			for (int step = 0; step < SIMULATED_SECONDS * 10; step++) {
				// Each step runs 100 ms of queued main-looper work, then sleeps 50 ms of real time
				// so work on other threads can get ahead.
				ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
				Thread.sleep(50);
				runServices(app);
				printDialogs();
				findWebViews(activity.getWindow().getDecorView());
				for (WebView web : seenWebViews) {
					String url = shadowOf(web).getLastLoadedUrl();
					if (url != null && !seenUrls.contains(url)) {
						seenUrls.add(url);
						System.out.println("URL loaded: " + url);
					}
				}
				Intent started;
				// Every started activity is drained and printed, but only the first one in the
				// app's own package becomes next; external intents are just logged.
				while ((started = shadowOf(app).getNextStartedActivity()) != null) {
					System.out.println("activity started: " + started + extras(started.getExtras()));
					if (next == null && started.getComponent() != null
							&& app.getPackageName().equals(started.getComponent().getPackageName())) {
						next = started;
					}
				}
			}
			// isFinishing shows whether the activity closed itself during its steps.
			System.out.println(activity.getClass().getSimpleName() + (activity.isFinishing() ? " finished" : " on screen"));
			intent = next;
		}
	}

	/**
	 * Runs the app's own services that were started, as Android would; the GCM host answers the
	 * app's REGISTER request with a REGISTRATION broadcast.
	 */
	private void runServices(Application app) throws Exception {
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			// REGISTER is answered here instead of being run as a service. An id built from
			// nanoTime is broadcast back, GCMBroadcastReceiver turns it into a start of the app's
			// GCMIntentService, and a later pass of this loop then runs that service.
			if ("com.google.android.c2dm.intent.REGISTER".equals(service.getAction())) {
				String id = "host-" + Long.toHexString(System.nanoTime());
				System.out.println("GCM host: registration_id " + id);
				app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
						.addCategory(app.getPackageName()).putExtra("registration_id", id));
			} else if (service.getComponent() != null) {
				System.out.println("service started: " + service.getComponent().getClassName());
				// The service is created and given a start command whose startId counts up from 1;
				// the controller is kept so it can be destroyed at the end.
				services.add(Robolectric.buildService(
						Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
						.create().startCommand(0, services.size() + 1));
			}
		}
	}

	private void printDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also lists dialogs that were dismissed, so only those still showing
			// and not yet printed are reported.
			if (seenDialogs.contains(d) || !d.isShowing()) {
				continue;
			}
			seenDialogs.add(d);
			System.out.println("dialog: " + shadowOf(d).getTitle());
			if (d instanceof AlertDialog) {
				AlertDialog a = (AlertDialog) d;
				System.out.println("  message: " + shadowOf(a).getMessage());
				for (int which : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
						DialogInterface.BUTTON_NEUTRAL }) {
					Button b = a.getButton(which);
					// AlertDialog has all three buttons but hides those with no label, so only the
					// visible ones are printed.
					if (b != null && b.getVisibility() == View.VISIBLE) {
						System.out.println("  button: " + b.getText());
					}
				}
			}
		}
	}

	private void findWebViews(View view) {
		// A WebView's own children are not searched, while a ViewGroup is walked depth first. This
		// runs every step, so WebViews added later are found too.
		if (view instanceof WebView && !seenWebViews.contains(view)) {
			seenWebViews.add((WebView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				findWebViews(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String extras(Bundle extras) {
		StringBuilder sb = new StringBuilder();
		if (extras != null) {
			for (String key : extras.keySet()) {
				// Each extra goes on its own indented line; a null bundle gives an empty string.
				sb.append("\n  extra ").append(key).append(" = ").append(extras.get(key));
			}
		}
		return sb.toString();
	}

	/** Debian's mosquitto on the manifest's PMS_MQTT_SERVER_URL_TCP (127.0.0.1:18830). */
	private static Process startMosquitto() throws Exception {
		Path dir = Files.createTempDirectory("mosquitto");
		Path conf = dir.resolve("mosquitto.conf");
		Files.write(conf, "listener 18830 127.0.0.1\nallow_anonymous true\npersistence false\n".getBytes());
		// The Debian path is used when it exists; otherwise whatever mosquitto is on the PATH.
		String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
		Process broker = new ProcessBuilder(exe, "-c", conf.toString()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("log.txt").toFile()).start();
		// This polls every 50 ms for up to 10 s until a TCP connect succeeds, and gives up early
		// once the process has exited.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			try (Socket s = new Socket("127.0.0.1", 18830)) {
				System.out.println("mosquitto: tcp://127.0.0.1:18830");
				return broker;
			} catch (Exception e) {
				if (!broker.isAlive()) {
					break;
				}
			}
		}
		System.out.println("mosquitto did not start (log: " + dir.resolve("log.txt") + ")");
		// The process is returned even after a failed start, so the caller's cleanup still
		// destroys it.
		return broker;
	}
}
