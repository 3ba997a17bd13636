/*
 * Drives the message box activity, whose page is filled from the br_msg_history table. setUp
 * builds MessageListActivity, checks it loaded the bundled index.html, then puts in its webView
 * field a WebView whose loadUrl only records each script in sent. addRow writes rows through
 * DatabaseHelper version 3. fill() fakes the page reaching 100 % on the laid-out WebView, which
 * makes the activity send its fill scripts to the recording view. The bridge tests take
 * MessageJsInterface from the laid-out view's androidbridge registration and check its effect on
 * the next fill or on the activity started.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.drataro.sdk.common.util.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The message box page filled from history and the page's bridge calls. */
@RunWith(RobolectricTestRunner.class)
public class MessageBoxTest {
	private Application app;
	private MessageListActivity list;
	private final List<String> sent = new ArrayList<>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		list = Robolectric.buildActivity(MessageListActivity.class, new Intent(app, MessageListActivity.class))
				.setup().get();
		// Checked before the field is replaced, while it still holds the laid-out view.
		assertEquals("file:///android_asset/index.html", shadowOf(list.webView).getLastLoadedUrl());
		// stands where the page is: records every script the app sends to it
		list.webView = new WebView(list) {
			@Override
			public void loadUrl(String url) {
				sent.add(url);
			}
		};
	}

	/**
	 * Inserts one history row and returns its _id; deleted 1 marks a row that fill must skip, and
	 * the fixed SD "2024-05-06 07:08:09" shows in the page as "2024.05.06 07:08".
	 */
	private long addRow(String cd, String msg, int deleted) {
		ContentValues v = new ContentValues();
		v.put("CD", cd);
		v.put("SD", "2024-05-06 07:08:09");
		v.put("MSG", msg);
		v.put("READ_YN", 0);
		v.put("DEL_YN", deleted);
		SQLiteDatabase db = new DatabaseHelper(app, 3).getWritableDatabase();
		long id = db.insert("br_msg_history", null, v);
		db.close();
		return id;
	}

	/** The page has finished loading, as the WebView reports it. */
	private List<String> fill() {
		sent.clear();
		// Progress 100 is the point at which the activity pushes the rows, so calling it again
		// refills from the current table.
		shadowOf(findWebView()).getWebChromeClient().onProgressChanged(list.webView, 100);
		return sent;
	}

	private WebView findWebView() {
		return (WebView) list.findViewById(R.id.message_webview);
	}

	@Test
	public void fillSendsUndeletedRowsEscapedOrEmpty() {
		// An empty table gives only the emptyMsgBox call.
		assertEquals(List.of("javascript:emptyMsgBox()"), fill());

		addRow("00", "old|http://127.0.0.1/old", 1);
		// The expected call shows how fill builds its text: the deleted row is skipped, only the
		// part before "|" is shown with a prefix for code 07, the apostrophe goes out as \' and
		// the backslash is doubled, and the seconds are cut from SD.
		long id = addRow("07", "It's 50%\\off|http://127.0.0.1/sale", 0);

		List<String> js = fill();
		assertEquals(2, js.size());
		assertEquals("javascript:clearMsgBox()", js.get(0));
		assertEquals("javascript:appendMsg('" + id + "','07','2024.05.06 07:08','[오프라인 샵] It\\'s 50%\\\\off')",
				js.get(1));
	}

	@Test
	public void deleteMsg2HidesTheRowFromTheNextFill() {
		long id = addRow("00", "gone|http://127.0.0.1/x", 0);
		MessageJsInterface bridge = (MessageJsInterface) shadowOf(findWebView()).getJavascriptInterface("androidbridge");

		// deleteMsg2 marks the row deleted, so the next fill finds nothing left.
		bridge.deleteMsg2(String.valueOf(id));

		assertEquals(List.of("javascript:emptyMsgBox()"), fill());
	}

	@Test
	public void showDialogMsg2OpensThePopupWithTheRow() {
		// MSG splits on "|" into body, link, title and an empty image part; with no image the
		// popup gets type "01".
		long id = addRow("00", "Body|http://127.0.0.1/link|Title|", 0);
		MessageJsInterface bridge = (MessageJsInterface) shadowOf(findWebView()).getJavascriptInterface("androidbridge");

		bridge.showDialogMsg2(String.valueOf(id));

		Intent popup = shadowOf(app).getNextStartedActivity();
		assertEquals(MsgboxPopupActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("Title", popup.getStringExtra("title"));
		assertEquals("http://127.0.0.1/link", popup.getStringExtra("durl"));
		assertEquals("01", popup.getStringExtra("mt"));
		assertEquals("Body", popup.getStringExtra("msg"));
	}

	@Test
	public void goHome2OpensTheStartPage() {
		MessageJsInterface bridge = (MessageJsInterface) shadowOf(findWebView()).getJavascriptInterface("androidbridge");

		bridge.goHome2();
		shadowOf(Looper.getMainLooper()).idle();

		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
		String url = home.getStringExtra("url");
		// The start page is BASE_URL plus /handler/Index-Start?checkApp=App, and the same URL is
		// saved under direct_url before the list finishes.
		assertTrue(url, url.startsWith(NotificationHelper.BASE_URL + "/handler/Index-Start?checkApp=App"));
		assertEquals(url, app.getSharedPreferences("pref", 0).getString("direct_url", null));
		assertTrue(list.isFinishing());
	}

	@Test
	public void popupGoSendsReadMsgAndOpensTheLink() throws Exception {
		Prefs p = new Prefs(app);
		p.putString("pref_api_server_check", "Y");
		p.putString("pref_server_url", StandInServer.start() + "/msg-api/");
		StandInServer.clearReceived();
		Intent in = new Intent(app, MsgboxPopupActivity.class).putExtra("cd", "00").putExtra("mt", "01")
				.putExtra("durl", "http://127.0.0.1/link").putExtra("title", "T").putExtra("msg", "M")
				.putExtra("cdnm", "").putExtra("_id", -1);
		MsgboxPopupActivity popup = Robolectric.buildActivity(MsgboxPopupActivity.class, in).setup().get();

		popup.findViewById(R.id.type_text_go).performClick();

		Intent home = shadowOf(app).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("http://127.0.0.1/link", home.getStringExtra("url"));
		assertTrue(popup.isFinishing());
		assertFalse(MsgboxPopupActivity.isShowing());
		// The read report is sent off the main thread, so it is polled until exactly one readMsg.m
		// request has arrived.
		GCMIntentServiceTest.await(() -> StandInServer.received("/msg-api/readMsg.m").size() == 1);
	}
}
