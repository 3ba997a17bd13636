/*
 * Follows a bar code scan from the main WebViewActivity to InputBarCodeActivity and back. The
 * page's qrcode link starts the scanner for a result, the scanner's page calls the androidbridge
 * JavaScript interface with the scanned value, and the main screen loads that value as a URL once
 * the result is handed back.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** The page's qrcode link opens the bar code page; a scanned web URL is loaded by the main screen. */
@RunWith(RobolectricTestRunner.class)
public class InputBarCodeActivityTest {
    @Test
    public void scannedBarCodeReachesMainScreenAndIsLoaded() {
        // Clears the preferences and marks the tutorial as shown, so the tutorial flag does not
        // change how the main screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
                .clear().putBoolean("tutorialShown", true).commit();
        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // True means the client handles the qrcode link itself instead of letting the WebView load
        // it.
        assertTrue(shadowOf(main.webView).getWebViewClient().shouldOverrideUrlLoading(main.webView,
                "lottedutyfreeBusanChina://qrcode"));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(InputBarCodeActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The scanner is built with the exact intent the main screen sent, so the result can be
        // routed back to that request.
        InputBarCodeActivity scanner = Robolectric.buildActivity(InputBarCodeActivity.class, asked.intent).setup().get();
        WebView page = scanner.findViewById(R.id.webView);
        assertEquals("file:///android_asset/barcode.html", shadowOf(page).getLastLoadedUrl());
        String value = StandInServer.start() + "/handler/Goods?code=8801234567890";
        ((BarCodeResultHandler) shadowOf(page).getJavascriptInterface("androidbridge")).onBarCodeScanned(value);
        // The bridge call finishes the scanner with RESULT_OK and puts the scanned value under
        // "bar_value".
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals(value, shadowOf(scanner).getResultIntent().getStringExtra("bar_value"));

        // Robolectric does not route activity results between these activities, so the scanner's
        // result is handed to the main screen directly.
        shadowOf(main).receiveResult(asked.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals(value, shadowOf(main.webView).getLastLoadedUrl());
    }
}
