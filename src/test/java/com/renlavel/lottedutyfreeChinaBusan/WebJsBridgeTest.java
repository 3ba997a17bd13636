package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.drataro.sdk.api.request.DeviceCert;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The page's calls on the androidbridge object registered on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WebJsBridgeTest {
    private Application app;
    private SharedPreferences pref;
    private String base;
    private ActivityController<WebViewActivity> controller;
    private WebViewActivity activity;
    private WebJsBridge bridge;

    @Before
    public void setUp() {
        base = StandInServer.start();
        StandInServer.clearReceived();
        app = RuntimeEnvironment.getApplication();
        pref = app.getSharedPreferences("pref", 0);
        // Without this flag the main screen would start the tutorial first.
        pref.edit().putBoolean("tutorialShown", true).commit();
        controller = Robolectric.buildActivity(WebViewActivity.class).setup();
        activity = controller.get();
        bridge = (WebJsBridge) shadowOf(activity.webView).getJavascriptInterface("androidbridge");
    }

    /**
     * Alternates looper runs and 10 ms sleeps until done holds or 20000 ms pass, then asserts done
     * so a timeout fails the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static byte[] png(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void badgeCountsStoredAndShownAndTutorialHidesTheMenu() {
        pref.edit().putString("LoginYN", "Y").commit();
        // "3,x" splits at the comma: 3 goes to customerBadgeCount and the non-number "x" is stored
        // as 0 for interstProductBadgeCount.
        bridge.BWCnt("3,x");
        assertEquals(3, pref.getInt("customerBadgeCount", -1));
        assertEquals(0, pref.getInt("interstProductBadgeCount", -1));

        // The badges are drawn on resume, so pause and resume make the stored counts show: "3"
        // visible and the zero badge gone.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.customerBadge.getVisibility());
        assertEquals("3", activity.customerBadge.getText().toString());
        assertEquals(View.GONE, activity.interestProductBadge.getVisibility());

        // istutorial("1") hides the system menu and tutorial_close() shows it again.
        bridge.istutorial("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.systemMenuLayout.getVisibility());
        bridge.tutorial_close();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.systemMenuLayout.getVisibility());
        bridge.goHome();
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith(NotificationHelper.BASE_URL + "/handler/Index-Start"));
    }

    /**
     * Adds an undeleted, read history row with a fixed send time and returns its _id.
     */
    private static long history(SQLiteDatabase db, String cd, String msg) {
        ContentValues v = new ContentValues();
        v.put("CD", cd);
        v.put("SD", "2024-05-06 10:00:00");
        v.put("MSG", msg);
        v.put("READ_YN", 1);
        v.put("DEL_YN", 0);
        return db.insert("br_msg_history", null, v);
    }

    @Test
    public void historyRowShownAsMsgboxPopupAndAnotherDeleted() {
        SQLiteDatabase db = new DatabaseHelper(app, 3).getWritableDatabase();
        ContentValues store = new ContentValues();
        // The br_msg row maps code B7 to the name "Store 7", which reaches the popup as cdnm.
        store.put("CD", "B7");
        store.put("CDNM", "Store 7");
        db.insert("br_msg", null, store);
        // The message splits on "|" into text, link, title and image URL; with an image the popup
        // gets type "02" and SD is cut to the date "2024.05.06".
        long shown = history(db, "B7", "Hello|http://127.0.0.1/e|Sale|http://127.0.0.1/i.png");
        long deleted = history(db, "B8", "Bye||Old");
        db.close();

        bridge.showDialogMsg(String.valueOf(shown));
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(MsgboxPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals("02", popup.getStringExtra("mt"));
        assertEquals("Sale", popup.getStringExtra("title"));
        assertEquals("Hello", popup.getStringExtra("msg"));
        assertEquals("http://127.0.0.1/e", popup.getStringExtra("durl"));
        assertEquals("http://127.0.0.1/i.png", popup.getStringExtra("iurl"));
        assertEquals("Store 7", popup.getStringExtra("cdnm"));
        assertEquals("2024.05.06", popup.getStringExtra("sd"));
        // The popup gets _id -1 here, not the row id.
        assertEquals(-1, popup.getIntExtra("_id", 0));

        // Only the row passed to deleteMsg gets DEL_YN 1; rows are read in _id order, so the shown
        // row stays 0.
        bridge.deleteMsg(String.valueOf(deleted));
        db = new DatabaseHelper(app, 3).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT DEL_YN FROM br_msg_history ORDER BY _id", null);
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.moveToNext();
        assertEquals(1, c.getInt(0));
        c.close();
        db.close();
    }

    @Test
    public void devicePushTokenAndSetPushChangeThePmsState() throws Exception {
        Prefs prefs = new Prefs(app);
        prefs.putString("pref_api_server_check", "Y");
        prefs.putString("pref_server_url", base + "/msg-api/");
        prefs.putString("uuid", "bridge-" + System.nanoTime());
        PMSUtil.setGCMToken(app, "test-token");
        AtomicReference<String> code = new AtomicReference<>();
        new DeviceCert(app).request(null, (c, json) -> code.set(c));
        await(() -> code.get() != null);
        assertEquals("000", code.get());

        // The comma string gives the id, sex and departure date: sexInfo and departDate are stored
        // at once and the id is sent as custId in loginPms.m.
        bridge.devicePushToken("cust7,F,Tour,20240506");
        assertEquals("F", pref.getString("sexInfo", ""));
        assertEquals("20240506", pref.getString("departDate", ""));
        await(() -> "cust7".equals(prefs.getString("logined_cust_id")));
        assertTrue(StandInServer.received("/msg-api/loginPms.m").get(0).contains("\"custId\":\"cust7\""));

        // setPush("N") stores c2dmSetTing at once; the SDK's msg_flag changes only after the
        // server's answer.
        bridge.setPush("N");
        assertEquals("N", pref.getString("c2dmSetTing", ""));
        // The server answers with the flags it now holds.
        await(() -> "N".equals(prefs.getString("msg_flag")));

        bridge.sendPushStatus("cust7");
        // The status is form-encoded with CUST_ID and ends with MSG_RCV_YN=N, matching the push
        // setting made just before.
        String status = StandInServer.received("/handler/Push-Insert").get(0);
        assertTrue(status, status.contains("CUST_ID=cust7&") && status.endsWith("MSG_RCV_YN=N"));

        // a customer string with the id alone still logs in; the other fields are cleared
        bridge.devicePushToken("cust8");
        // sexInfo is cleared to "" because the string has no second field.
        assertEquals("", pref.getString("sexInfo", ""));
        await(() -> "cust8".equals(prefs.getString("logined_cust_id")));
    }

    @Test
    public void imageSentByServerSavedUnderItsName() throws Exception {
        byte[] image = png(8, 8);
        StandInServer.putFile("/img/bridge_photo.png", image, "image/png");
        // The "?v=2" query is dropped from the saved name: the file is bridge_photo.png with the
        // exact served bytes, and a toast reports it.
        bridge.send(base + "/img/bridge_photo.png?v=2");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast());
        File saved = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "bridge_photo.png");
        assertArrayEquals(image, Files.readAllBytes(saved.toPath()));

        // an image the server doesn't have: the failure is told and no file is left
        ShadowToast.reset();
        bridge.send(base + "/img/missing.png");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.image_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(saved.getParentFile(), "missing.png").exists());
    }

    @Test
    public void pickedImageUploadedResizedTo640x480() throws Exception {
        // With empty arguments the bridge starts an ACTION_PICK for result under
        // REQUEST_IMAGE_PICK.
        bridge.open("", "");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WebViewActivity.REQUEST_IMAGE_PICK, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = new File(app.getCacheDir(), "passport.jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // 1600 by 1200 is 4:3, so scaling by 2.5 gives exactly the 640 by 480 checked below.
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The page is told the picked file's name only after the upload, so awaiting that call
        // also awaits the Passport-Upload request.
        await(() -> "javascript:getFileNameInfo('passport.jpg')".equals(shadowOf(activity.webView).getLastLoadedUrl()));
        List<byte[]> uploads = StandInServer.uploads("/handler/Passport-Upload");
        Bitmap got = BitmapFactory.decodeByteArray(uploads.get(0), 0, uploads.get(0).length);
        assertEquals(640, got.getWidth());
        assertEquals(480, got.getHeight());
    }

    @Test
    public void shareStartsTheInstalledAppElseOpensTheMarket() {
        bridge.wechat("Sale", "http://127.0.0.1/e", "");
        // With no WeChat package installed the bridge opens the market page for it.
        assertEquals("market://details?id=com.tencent.mm", shadowOf(app).getNextStartedActivity().getDataString());

        // the SDK hands the request to WeChat only when the installed app carries WeChat's signature,
        // which a package installed here cannot: the bridge's request is recorded on its way in
        AtomicReference<SendMessageToWX.Req> request = new AtomicReference<>();
        AtomicReference<Boolean> sent = new AtomicReference<>();
        IWXAPI api = activity.weChatApi;
        // Forwards every call to the real api and, for sendReq, keeps the request and the result.
        activity.weChatApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        request.set((SendMessageToWX.Req) args[0]);
                        sent.set((Boolean) method.invoke(api, args));
                        return sent.get();
                    }
                    return method.invoke(api, args);
                });
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.signatures = new Signature[] {new Signature("0123")};
        shadowOf(app.getPackageManager()).installPackage(wechat);
        StandInServer.putFile("/img/share.png", png(300, 300), "image/png");
        bridge.wechat("Sale", "http://127.0.0.1/e", base + "/img/share.png");
        SendMessageToWX.Req req = request.get();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Sale", req.message.description);
        assertEquals("http://127.0.0.1/e", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The 300 by 300 served image becomes a non-empty thumbnail.
        assertTrue(req.message.thumbData.length > 0);
        // sendReq returns false and nothing is started, so a failed send does not fall back to the
        // market.
        assertFalse(sent.get());
        assertNull(shadowOf(app).getNextStartedActivity());

        // a story share without an image
        PackageInfo story = new PackageInfo();
        story.packageName = "com.kakao.story";
        shadowOf(app.getPackageManager()).installPackage(story);
        bridge.kakaoStory("http://127.0.0.1/e", "Sale", null, null);
        // With the story package installed and no image, the share goes out as a plain
        // ACTION_SEND.
        assertEquals(Intent.ACTION_SEND, shadowOf(app).getNextStartedActivity().getAction());
    }
}
