/*
 * Drives WebViewActivity under Robolectric against the local StandInServer. Each test plays the
 * page's part by calling the WebView's clients directly, then reads back what the shadow WebView
 * was asked to load. The @Before method points NotificationHelper's two static base URLs at the
 * server and resets the "pref" preferences with tutorialShown set true; @After puts the URLs back.
 * start() builds and sets up the activity, then idles the main looper so posted work has run
 * before loaded() reads the last URL.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.JsResult;
import android.widget.ImageButton;

import com.renlavel.lottedutyfreeChinaBusan.view.ScrollWebView;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** The main web screen, with the page's part played by calling the WebView's clients. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * This and the next field keep NotificationHelper's static values from before the test, so
     * restore() can put them back after the test has overwritten them.
     */
    private String baseUrl;
    private String secureUrl;
    private String shop;
    private SharedPreferences prefs;

    @Before
    public void pointAtStandIn() {
        baseUrl = NotificationHelper.BASE_URL;
        secureUrl = NotificationHelper.BASE_SECURE_URL;
        // start() returns the server's base URL, and both the plain and secure bases are set to
        // it, so every page the activity builds resolves against that one server.
        shop = StandInServer.start();
        NotificationHelper.BASE_URL = shop;
        NotificationHelper.BASE_SECURE_URL = shop;
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE);
        // clear() drops any direct_url left by an earlier test, and commit() writes synchronously,
        // so the activity sees exactly these values when it is created.
        prefs.edit().clear().putBoolean("tutorialShown", true).commit();
    }

    @After
    public void restore() {
        NotificationHelper.BASE_URL = baseUrl;
        NotificationHelper.BASE_SECURE_URL = secureUrl;
    }

    static WebViewActivity start(Intent intent) {
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // setup() runs create, start and resume; idling the main looper then runs anything those
        // callbacks posted before the caller inspects the WebView.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static Intent main() {
        return new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
    }

    static String loaded(WebViewActivity activity) {
        // The shadow records the URL of the most recent loadUrl call, or null if nothing was
        // loaded.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    @Test
    public void startPageIsTheUrlExtraElseStoredDirectUrlOnceElseIndexStart() {
        // Precedence traced here: an explicit url extra wins; with none, a stored direct_url is
        // used once; with neither, the Index-Start handler is loaded with the registration id, the
        // version and fixed query values.
        assertEquals(shop + "/item/1", loaded(start(main().putExtra("url", shop + "/item/1"))));

        prefs.edit().putString("direct_url", shop + "/event/2").commit();
        assertEquals(shop + "/event/2", loaded(start(main())));
        // After one use the key holds an empty string rather than being removed, which is why
        // getString does not fall back to the null default.
        assertEquals("", prefs.getString("direct_url", null));

        assertEquals(shop + "/handler/Index-Start?checkApp=App&PhoneType=Android&regId="
                + LotteDfsApplication.registrationId + "&appVer=" + LotteDfsApplication.versionName + "&maketV=G",
                loaded(start(main())));
    }

    @Test
    public void menuButtonLoadsItsPageAndPageFinishedTurnsOnlyItsImageOn() {
        WebViewActivity activity = start(main());
        activity.findViewById(R.id.todayProductButton).performClick();
        String url = loaded(activity);
        assertEquals(shop + "/handler/BasketView?IS_TODAY_MODE=1", url);

        // The icons are checked only after this simulated page-finished call, so the highlight
        // follows onPageFinished for that URL, not the click itself.
        shadowOf(activity.webView).getWebViewClient().onPageFinished(activity.webView, url);
        assertEquals(R.drawable.navi_today_on, imageOf(activity.todayProductButton));
        assertEquals(R.drawable.navi_01_off, imageOf(activity.homeButton));
        assertEquals(R.drawable.navi_05_off, imageOf(activity.customerButton));
        assertEquals(R.drawable.navi_interest_off, imageOf(activity.interestProductButton));
        assertEquals(R.drawable.navi_mylotte_off, imageOf(activity.myLotteButton));
    }

    private static int imageOf(ImageButton button) {
        // This reads the resource id Robolectric recorded when the drawable was created, so icons
        // compare as plain ints.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void moreMenuOpensMessageBoxAndSettings() {
        WebViewActivity activity = start(main());
        activity.findViewById(R.id.moreButton).performClick();
        assertEquals(View.VISIBLE, activity.moreMenu.getVisibility());
        activity.findViewById(R.id.more_message).performClick();
        // The menu is hidden again once an entry is chosen.
        assertEquals(View.GONE, activity.moreMenu.getVisibility());
        assertEquals(MessageListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.moreButton).performClick();
        activity.findViewById(R.id.more_setting).performClick();
        // getNextStartedActivity removes what it returns from the queue, so this check sees only
        // the Settings launch.
        assertEquals(SettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void intentLinkForMissingPackageOpensMarketSearch() {
        WebViewActivity activity = start(main());
        // A return of true means the WebView does not load the link itself. The named package is
        // not installed under Robolectric, so the activity falls back to a market search for it.
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                "intent://pay?x=1#Intent;scheme=cardpay;package=com.example.cardpay;end"));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:com.example.cardpay", market.getDataString());

        // a link with no data part is not followed
        assertTrue(shadowOf(activity.webView).getWebViewClient().shouldOverrideUrlLoading(activity.webView,
                "intent:#Intent;action=com.example.mvaccine.CHECK;end"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void confirmAnsweredCancelCancelsThePagesResult() {
        WebViewActivity activity = start(main());
        // Robolectric's shadow records whether the result was confirmed or cancelled, so a null
        // receiver is enough here.
        JsResult result = new JsResult(null);
        // A return of true says the app shows its own dialog and will answer the result later.
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onJsConfirm(activity.webView, shop, "Delete?", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog's button handler is dispatched through a looper message, so idling is needed
        // before the cancel has reached the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void loadTimeoutStopsALoadWithNoProgress() throws Exception {
        WebViewActivity activity = start(main());
        // A progress report of 10 is what creates loadTimeoutThread in this test.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 10);
        LoadTimeoutThread thread = activity.loadTimeoutThread;
        assertNotNull(thread);
        AtomicReference<Thread> stoppedOn = new AtomicReference<>();
        // The WebView is swapped for one that records which thread called stopLoading, so the test
        // can see that the timeout reached it.
        activity.webView = new ScrollWebView(activity, null) {
            @Override
            public void stopLoading() {
                stoppedOn.set(Thread.currentThread());
            }
        };
        // 29 of the 30 seconds pass without progress.
        activity.loadElapsedMillis = 29000;
        // With 29000 already counted, the thread needs to add only a little over a second to pass
        // the 30000 asserted below; 10 s bounds the wait if it never ends.
        thread.join(10000);
        assertFalse(thread.isAlive());
        // Ending on timeout clears the activity's field.
        assertNull(activity.loadTimeoutThread);
        assertTrue(activity.loadElapsedMillis > 30000);
        // stopLoading runs only once the main looper is idled, which shows it was posted rather
        // than called from the timeout thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), stoppedOn.get()); // WebView calls belong on the UI thread
    }
}
