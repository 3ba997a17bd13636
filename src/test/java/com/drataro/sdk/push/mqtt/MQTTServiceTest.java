/*
 * Robolectric tests of MQTTService against a real mosquitto broker process on loopback port 18830,
 * published to with the mosquitto_pub tool. startBroker writes a config into a temporary directory
 * kept for the whole test, launches the broker, and waits until the port accepts connections.
 * startService starts the service through RestartReceiver. The tests read status and retry count
 * from the service's prefs and scheduled alarms from the alarm shadow; waitFor idles the main
 * looper while it polls. tearDown destroys the service and waits for its client to disconnect
 * before it stops the broker.
 */
package com.drataro.sdk.push.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;

import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.db.PMSDB;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

/**
 * The MQTT service against Debian's mosquitto, started here on 127.0.0.1:18830 (the
 * manifest's PMS_MQTT_SERVER_URL_TCP), with the app key as a topic anyone may publish to.
 */
@RunWith(RobolectricTestRunner.class)
public class MQTTServiceTest {
	private static final String TOPIC = "lottedfs-busan-app";
	private Application app;
	private SharedPreferences mqttPrefs;
	private Process broker;
	private Path brokerDir;
	/**
	 * Set by startService or startCommand. It stays null in tests that never start the service,
	 * which tearDown checks.
	 */
	private ServiceController<MQTTService> controller;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		mqttPrefs = app.getSharedPreferences("mqttconnectioninfo.pref", Context.MODE_PRIVATE);
		// Each run gets a non-empty app user id. With an empty one, the connect thread waits, as
		// startsWhileWaitingForTheUserIdMakeOneConnect shows.
		PMSUtil.setAppUserId(app, "mqtt-user-" + System.nanoTime());
		PMSDB.getInstance(app).deleteAll();
		new File("/sdcard").mkdir(); // a device has it; the SDK's connection log goes there
	}

	@After
	public void tearDown() throws Exception {
		if (controller != null) {
			// The client is read before destroy so its connection can still be watched after the
			// service is gone.
			HumusonMqttClient client = controller.get().m_Client;
			controller.destroy();
			if (client != null) {
				waitFor(() -> !client.isConnected());
			}
		}
		if (broker != null) {
			broker.destroy();
			broker.waitFor(5, TimeUnit.SECONDS);
		}
	}

	/** Started again, the broker restores the sessions it saved when stopped, as a real one keeps them. */
	private void startBroker() throws Exception {
		// Only the first call creates the directory. A restart reuses it, and persistence_location
		// points there.
		if (brokerDir == null) {
			brokerDir = Files.createTempDirectory("mosquitto");
		}
		Path dir = brokerDir;
		Path conf = dir.resolve("mosquitto.conf");
		// The broker listens on loopback only, accepts anonymous clients, runs as root, and writes
		// persistence into dir.
		Files.write(conf, ("listener 18830 127.0.0.1\nallow_anonymous true\nuser root\npersistence true\npersistence_location "
				+ dir + "/\n").getBytes());
		// Falls back to a mosquitto found on PATH when the sbin file is absent.
		String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
		broker = new ProcessBuilder(exe, "-c", conf.toString()).redirectErrorStream(true)
				.redirectOutput(dir.resolve("log.txt").toFile()).start();
		// The broker counts as ready once a plain TCP connect to 18830 succeeds; each failed try
		// is repeated by waitFor.
		waitFor(() -> {
			try (Socket s = new Socket("127.0.0.1", 18830)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Polls every 20 ms for up to 20 seconds, idling the main looper before each check so posted
	 * work and broadcasts run. On timeout it fails the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** Sends the broadcast DeviceCert sends and runs the service start it leads to. */
	private void startService() {
		app.sendBroadcast(new Intent(app, RestartReceiver.class));
		shadowOf(Looper.getMainLooper()).idle();
		// RestartReceiver must start MQTTService. That start intent is handed to a
		// ServiceController, which runs onCreate and then onStartCommand with start id 1.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(MQTTService.class.getName(), start.getComponent().getClassName());
		controller = Robolectric.buildService(MQTTService.class, start).create().startCommand(0, 1);
	}

	private int status() {
		// Reads status from the service's prefs, 0 when unset. Tests wait for 2 before publishing
		// and see 3 once a reconnect is scheduled.
		return mqttPrefs.getInt(MQTTService.PREF_MQTT_STATUS, 0);
	}

	/** Publishes a push to the app-key topic and waits until the SDK has stored it. */
	private void publishAndAwaitStored(String msgId) throws Exception {
		String json = "{\"i\":\"" + msgId + "\",\"notiTitle\":\"Hello\",\"t\":\"T\",\"notiMsg\":\"From MQTT\",\"message\":\"m\"}";
		// Publishes at QoS 1 to TOPIC and allows the publisher 10 seconds to exit, then waits for
		// the msgId row to appear in PMSDB.
		Process pub = new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", "18830", "-t", TOPIC, "-q", "1",
				"-m", json).inheritIO().start();
		assertTrue(pub.waitFor(10, TimeUnit.SECONDS));
		waitFor(() -> PMSDB.getInstance(app).selectMsgWhereMsgId(msgId) != null);
	}

	private Intent scheduledReconnect(AlarmManager am) {
		// Returns the saved intent of the first alarm whose action is MQTT.RECONNECT, or null when
		// none is scheduled.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			if ("MQTT.RECONNECT".equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** Threads of the service's connect runnable that are alive now. */
	private static long connectThreads() {
		// Counts live threads whose stack has a run frame in any MQTTService$ class, that is, a
		// nested or anonymous class of the service.
		return Thread.getAllStackTraces().values().stream().filter(stack -> java.util.Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().startsWith(MQTTService.class.getName() + "$") && f.getMethodName().equals("run")))
				.count();
	}

	private void startCommand(String action) {
		Intent intent = new Intent(app, MQTTService.class).setAction(action);
		// The first call builds and creates the controller. Later calls reuse it, so repeated
		// actions reach one service instance.
		if (controller == null) {
			controller = Robolectric.buildService(MQTTService.class, intent).create();
		}
		controller.withIntent(intent).startCommand(0, 1);
	}

	@Test
	public void publishedMessageReachesPushReceiverAndIsStored() throws Exception {
		startBroker();
		startService();
		waitFor(() -> status() == 2);
		publishAndAwaitStored("7001");
		// the message and the SDK's push broadcast go to this app only
		for (String action : new String[] { MQTTService.INTENT_RECEIVED_MSG, "com.drataro.sdk.push" }) {
			assertTrue(shadowOf(app).getBroadcastIntents().stream()
					.anyMatch(i -> action.equals(i.getAction()) && app.getPackageName().equals(i.getPackage())));
		}
	}

	@Test
	public void startsWhileWaitingForTheUserIdMakeOneConnect() throws Exception {
		PMSUtil.setAppUserId(app, "");
		startCommand("MQTT.START");
		// With the client cleared, the next starts behave like a first start again. Because the
		// user id is empty, the first connect thread is still waiting, and exactly one such thread
		// may exist.
		controller.get().m_Client = null; // no client yet, as after the first start
		startCommand("MQTT.START");
		startCommand("MQTT.START");
		assertEquals(1, connectThreads());

		PMSUtil.setAppUserId(app, "mqtt-user-" + System.nanoTime());
		// Once a user id exists, the waiting thread continues and ends.
		waitFor(() -> connectThreads() == 0);
	}

	@Test
	public void startWithThePrivateChannelOffStopsAndDoesNotConnect() throws Exception {
		new com.drataro.sdk.common.util.Prefs(app).putString("private_flag", "N");
		startCommand("MQTT.START");
		// The pause gives any connect thread time to appear before the count is taken.
		Thread.sleep(500);
		assertEquals(0, connectThreads());
		assertTrue(controller.get().m_Client == null);
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void lostConnectionReconnectsWhenTheBrokerIsBack() throws Exception {
		startBroker();
		startService();
		waitFor(() -> status() == 2);
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

		// Killing the broker drops the connection. The service must then schedule an
		// MQTT.RECONNECT alarm and store status 3.
		broker.destroy();
		assertTrue(broker.waitFor(5, TimeUnit.SECONDS));
		waitFor(() -> scheduledReconnect(am) != null);
		assertEquals(3, status());

		// The broker restarts on the same port and directory before the alarm's intent is
		// delivered by hand.
		startBroker();
		controller.withIntent(scheduledReconnect(am)).startCommand(0, 2); // the alarm fires
		waitFor(() -> status() == 2);
		publishAndAwaitStored("7002");
	}

	@Test
	public void stopDisconnects() throws Exception {
		startBroker();
		startService();
		waitFor(() -> status() == 2);
		HumusonMqttClient client = controller.get().m_Client;
		assertTrue(client.isConnected());

		// actionStop starts the service with a stop intent, which is run through the controller so
		// it reaches onStartCommand.
		MQTTService.actionStop(app);
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
		waitFor(() -> !client.isConnected());
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void noBrokerSchedulesReconnectAndKeepAliveTakesNoLock() throws Exception {
		// No broker runs here, so the first connect fails: a reconnect is scheduled, status
		// becomes 3, and PREF_RETRY holds 2.
		startService();
		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		waitFor(() -> scheduledReconnect(am) != null);
		assertEquals(3, status());
		assertEquals(2, mqttPrefs.getLong(MQTTService.PREF_RETRY, 0));
		assertFalse(controller.get().m_Client.isConnected());

		// the keep-alive alarm fires with the screen off while disconnected
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
		startCommand("MQTT.KEEPALIVE");
		// While disconnected, the keep-alive must leave no wake lock held: either none was created
		// or the latest one is released.
		assertTrue(ShadowPowerManager.getLatestWakeLock() == null || !ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
