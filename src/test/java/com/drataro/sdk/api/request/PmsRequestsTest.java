/*
 * Robolectric tests that run the PMS request classes against StandInServer and check the changes
 * they make to PMSDB rows and Prefs. setUp points PMSUtil at the server under /msg-api/, gives
 * each test a fresh uuid and token, and empties the DB, so no test sees another's device or
 * messages. Every request reports through one shared callback that stores the result code. await
 * polls that code while idling the main looper and then resets it, so each request needs its own
 * await. Most tests certify first; the app user id it returns is the one
 * StandInServer.queueMessage delivers to.
 */
package com.drataro.sdk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.bean.MsgGrp;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The PMS requests against the stand-in server change the local DB and prefs. */
@RunWith(RobolectricTestRunner.class)
public class PmsRequestsTest {
	/**
	 * Static counter appended to the uuid, so two setUp calls in the same nanosecond still get
	 * different device ids.
	 */
	private static int uuidSeq = 0;

	private Context ctx;
	private Prefs prefs;
	private PMSDB db;
	/**
	 * Holds the last result code, and null means no answer yet. Being atomic, it can be read from
	 * the polling thread whatever thread the callback runs on.
	 */
	private final AtomicReference<String> code = new AtomicReference<>();
	private final APIManager.APICallback callback = (c, json) -> code.set(c);

	@Before
	public void setUp() {
		String base = StandInServer.start();
		StandInServer.clearReceived();
		ctx = RuntimeEnvironment.getApplication();
		prefs = new Prefs(ctx);
		prefs.putString("pref_api_server_check", "Y");
		PMSUtil.setServerUrl(ctx, base + "/msg-api/");
		prefs.putString("uuid", "test-device-" + System.nanoTime() + "-" + (++uuidSeq));
		PMSUtil.setGCMToken(ctx, "test-token");
		db = PMSDB.getInstance(ctx);
		db.deleteAll();
	}

	/**
	 * Polls for up to 20 seconds in 5 ms steps and idles the main looper on each pass, so
	 * callbacks posted there can run. On timeout it returns null, and it always clears code so the
	 * next request starts from null.
	 */
	private String await() throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (code.get() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		String c = code.get();
		code.set(null);
		return c;
	}

	/** Registers this device with the stand-in (deviceCert's answer applied by DeviceCert). */
	private String certify() throws Exception {
		// No extra argument is passed. A result of 000 is required before the stored app user id
		// is read back.
		new DeviceCert(ctx).request(null, callback);
		assertEquals("000", await());
		return PMSUtil.getAppUserId(ctx);
	}

	private static Msg msg(String userMsgId, String grp, String readYn) {
		Msg m = new Msg();
		m.userMsgId = userMsgId;
		// msgId is userMsgId with a 9 in front: msg("1", ...) gets msgId 91, which
		// readMsgMarksRowsAndRecountsGroup sends.
		m.msgId = "9" + userMsgId;
		m.msgGrpCd = grp;
		m.msgType = "T";
		m.readYn = readYn;
		// The far-future expiry keeps these rows from being treated as expired.
		m.expireDate = "29991231235959";
		m.regDate = "20240101000000";
		return m;
	}

	private int msgRows() {
		// Counts the rows selectMsgList(1, 1000) returns and closes the cursor so it is not left
		// open.
		Cursor c = db.selectMsgList(1, 1000);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void deviceCertStoresIdsAndSendsThenClearsQueuedReads() throws Exception {
		// A read id is queued in prefs before certification. DeviceCert sends it in readMsg.m's
		// msgIds and then empties the queue.
		PMSUtil.arrayToPrefs(ctx, PMSUtil.PREF_KEY_READ, "4242");

		String appUserId = certify();

		assertFalse(appUserId.isEmpty());
		assertFalse(PMSUtil.getEncKey(ctx).isEmpty());
		assertEquals("Y", prefs.getString("api_log_flag"));
		assertEquals(1, StandInServer.received("/msg-api/readMsg.m").size());
		assertTrue(new JSONObject(StandInServer.received("/msg-api/readMsg.m").get(0))
				.getJSONArray("msgIds").toString().contains("4242"));
		assertEquals(0, PMSUtil.arrayFromPrefs(ctx, PMSUtil.PREF_KEY_READ).length());
	}

	@Test
	public void deviceCertFlagsStopOrRestartTheMqttServiceAndSkipLogCollect() throws Exception {
		String appKey = PMSUtil.getApplicationKey(ctx);
		Application app = (Application) ctx;
		// Matches broadcasts aimed at RestartReceiver, which is how a restart of the MQTT service
		// shows up.
		Predicate<Intent> restart = i -> i.getComponent() != null
				&& i.getComponent().getClassName().equals(RestartReceiver.class.getName());
		try {
			// private channel off, both log flags "N": the MQTT service stops, no log is collected
			StandInServer.setDeviceCertFlags(appKey, "N", "N", "N", "T");
			certify();
			assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			assertTrue(StandInServer.received("/msg-api/collectLog.m").isEmpty());
			assertFalse(shadowOf(app).getBroadcastIntents().stream().anyMatch(restart));

			// protocol "S" while the service runs on tcp: it is stopped, the protocol kept, and restarted
			StandInServer.setDeviceCertFlags(appKey, "Y", "Y", "Y", "S");
			certify();
			assertEquals("S", prefs.getString("private_protocol"));
			assertEquals(MQTTService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(restart));
		} finally {
			StandInServer.setDeviceCertFlags(appKey, "Y", "Y", "Y", "T");
		}
	}

	@Test
	public void loginNewCustomerClearsMessagesAndSameCustomerMakesNoCall() throws Exception {
		certify();
		// Another customer is stored as logged in, with one message row, so this login counts as a
		// new customer.
		prefs.putString("logined_cust_id", "old-customer");
		db.insertMsg(msg("1", "10", "N"));

		new LoginPms(ctx).request("new-customer", null, callback);
		// The rows are gone before await, so the messages are cleared when the request is made,
		// not when the answer comes.
		assertEquals(0, msgRows());
		assertEquals("000", await());
		assertEquals("new-customer", prefs.getString("logined_cust_id"));

		// For the same customer, the server still shows one loginPms.m call and the callback never
		// fires, so no request is sent.
		new LoginPms(ctx).request("new-customer", null, callback);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, StandInServer.received("/msg-api/loginPms.m").size());
		assertNull(code.get());
	}

	@Test
	public void logoutClearsCustomerAndMessages() throws Exception {
		certify();
		PMSUtil.setCustId(ctx, "customer");
		prefs.putString("logined_cust_id", "customer");
		db.insertMsg(msg("1", "10", "N"));

		new LogoutPms(ctx).request(callback);

		assertEquals("000", await());
		assertEquals("", PMSUtil.getCustId(ctx));
		assertEquals("", prefs.getString("logined_cust_id"));
		assertEquals(0, msgRows());
		assertEquals(1, StandInServer.received("/msg-api/logoutPms.m").size());
	}

	/**
	 * Builds the fields of a queued message: group code, group name, and expireDate only when one
	 * is given. A null expireDate sends none.
	 */
	private static Map<String, String> fields(String grp, String expireDate) {
		Map<String, String> f = new HashMap<>();
		f.put("msgGrpCd", grp);
		f.put("msgGrpNm", "group " + grp);
		if (expireDate != null) {
			f.put("expireDate", expireDate);
		}
		return f;
	}

	@Test
	public void newMsgPagesIntoMessagesAndGroupsDroppingExpired() throws Exception {
		String user = certify();
		String a = StandInServer.queueMessage(user, fields("10", null));
		StandInServer.queueMessage(user, fields("20", null));
		String c = StandInServer.queueMessage(user, fields("10", null));
		// This message's expireDate is long past.
		String expired = StandInServer.queueMessage(user, fields("30", "20000101000000"));

		// The last argument is 2. Four queued messages took three newMsg.m calls: two pages of two
		// and a third that ends the paging.
		new NewMsg(ctx).request("A", "0", "", "1", "2", callback);

		assertEquals("000", await());
		assertEquals(3, StandInServer.received("/msg-api/newMsg.m").size());
		// Three rows are stored because the expired message is dropped. max_user_msg_id still
		// advances to its id, as the last assertion shows.
		assertEquals(3, msgRows());
		assertNull(db.selectMsg(expired));
		assertEquals("N", db.selectMsg(a).readYn);
		// Group 10 received two unread messages, so its count is 2 and its userMsgId is the later
		// message c. Group 30 held only the expired message, so no group is made.
		MsgGrp g10 = db.selectMsgGrp("10");
		assertEquals("2", g10.newMsgCnt);
		assertEquals(c, g10.userMsgId);
		assertEquals("1", db.selectMsgGrp("20").newMsgCnt);
		assertNull(db.selectMsgGrp("30"));
		assertEquals(expired, prefs.getString("max_user_msg_id"));
	}

	@Test
	public void updatedNoticeLeavesNoticeGroupsAlone() throws Exception {
		String user = certify();
		// Group -1 is stored with userMsgId 900000. A type H message in group -2, already stored
		// locally, is then returned by the server; group -1 must keep its userMsgId.
		db.insertMsg(msg("900000", "-1", "N"));
		db.insertMsgGrp(msg("900000", "-1", "N"));
		Map<String, String> f = fields("-2", null);
		f.put("msgType", "H");
		String notice = StandInServer.queueMessage(user, f);
		db.insertMsg(msg(notice, "-2", "N"));

		new NewMsg(ctx).request("A", "0", "", "1", "10", callback);

		assertEquals("000", await());
		assertEquals("900000", db.selectMsgGrp("-1").userMsgId);
	}

	@Test
	public void readMsgMarksRowsAndRecountsGroup() throws Exception {
		certify();
		db.insertMsg(msg("1", "10", "N"));
		db.insertMsg(msg("2", "10", "N"));
		db.insertMsgGrp(msg("2", "10", "N"));

		// Reads by msgId 91, which belongs to row 1. Row 1 turns Y, row 2 stays N, and group 10's
		// unread count is recounted from 2 to 1.
		new ReadMsg(ctx).request(null, new JSONArray().put("91"), callback);

		assertEquals("000", await());
		assertEquals("Y", db.selectMsg("1").readYn);
		assertEquals("N", db.selectMsg("2").readYn);
		assertEquals("1", db.selectMsgGrp("10").newMsgCnt);
	}

	@Test
	public void setConfigStoresReturnedFlags() throws Exception {
		certify();

		// The two arguments come back stored as msg_flag N and noti_flag Y.
		new SetConfig(ctx).request("N", "Y", callback);

		assertEquals("000", await());
		assertEquals("N", prefs.getString("msg_flag"));
		assertEquals("Y", prefs.getString("noti_flag"));
	}

	@Test
	public void failedCallReachesCallbackAndChangesNothing() throws Exception {
		certify();
		prefs.putString("pref_api_server_check", "Y");
		// Nothing listens at this server URL, so the call fails, the callback gets a non-000 code,
		// and both flags stay empty.
		PMSUtil.setServerUrl(ctx, "http://127.0.0.1:1/msg-api/");

		new SetConfig(ctx).request("N", "N", callback);

		assertNotEquals("000", await());
		assertEquals("", prefs.getString("msg_flag"));
		assertEquals("", prefs.getString("noti_flag"));

		// a failed login is made again with the same id once the server answers
		new LoginPms(ctx).request("retry-customer", null, callback);
		assertNotEquals("000", await());
		// The failed login must not record retry-customer as logged in. Otherwise the second,
		// identical request would be skipped as the same customer.
		PMSUtil.setServerUrl(ctx, StandInServer.start() + "/msg-api/");
		new LoginPms(ctx).request("retry-customer", null, callback);
		assertEquals("000", await());
		assertEquals("retry-customer", prefs.getString("logined_cust_id"));
	}
}
