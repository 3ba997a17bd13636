/*
 * Drives the activity's WebView and reads and writes the activity's fields directly. When a page
 * starts it shows the progress bar. When a page finishes it asks the page, through script, whether
 * a tutorial element exists, lights the bottom navigation button that matches the URL, hides the
 * progress bar and copies two cookies into the "pref" shared preferences. shouldOverrideUrlLoading
 * decides each link's route: some are dropped, some go to other apps through intents, some are
 * reloaded in this WebView, and the rest are left to the WebView. Any load error brings up the
 * activity's restart dialog.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;

import java.net.URISyntaxException;

class WebViewActivityClient extends WebViewClient {
    final WebViewActivity activity;

    WebViewActivityClient(WebViewActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onFormResubmission(WebView view, final Message dontResend,
                                   final Message resend) {
        // Always reposts the form data when a page asks to resubmit, without prompting.
        resend.sendToTarget();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs script in the page that counts div#tutorial elements and passes the count to
        // istutorial on the object exposed as androidbridge. This needs the page to provide $ and
        // the activity to register an interface under that name.
        activity.webView.loadUrl("javascript:var isTutorial = $('div#tutorial').length; window.androidbridge.istutorial(isTutorial);");
        // Every navigation button is reset to off first, so the URL checks below turn on at most
        // one.
        activity.homeButton.setImageResource(R.drawable.navi_01_off);
        activity.customerButton.setImageResource(R.drawable.navi_05_off);
        activity.todayProductButton.setImageResource(R.drawable.navi_today_off);
        activity.interestProductButton.setImageResource(R.drawable.navi_interest_off);
        activity.myLotteButton.setImageResource(R.drawable.navi_mylotte_off);

        // Each branch tests a different path. Note that Index-Start is matched as a prefix while
        // Index must match exactly.
        if (url.startsWith(NotificationHelper.BASE_URL + "/handler/Index-Start") || url.equals(NotificationHelper.BASE_URL + "/handler/Index") || url.equals("http://agency.example/tutorial.html") || url.equals("http://agency.example/cn/index_tutorial_app.html")) {
            activity.homeButton.setImageResource(R.drawable.navi_01_on);

            activity.setBottomFramesVisible(true);
        } else if (url.startsWith(NotificationHelper.BASE_URL + "/handler/BasketView?IS_TODAY_MODE=1")) {
            activity.todayProductButton.setImageResource(R.drawable.navi_today_on);
            activity.setBottomFramesVisible(true);
        } else if (url.startsWith(NotificationHelper.BASE_URL + "/handler/BasketView-WishProduct")) {
            activity.interestProductButton.setImageResource(R.drawable.navi_interest_on);
            activity.setBottomFramesVisible(true);
        } else if (url.startsWith(NotificationHelper.BASE_SECURE_URL + "/handler/Mypage-Main")) {
            activity.myLotteButton.setImageResource(R.drawable.navi_mylotte_on);
            activity.setBottomFramesVisible(true);
        } else if (url.startsWith(NotificationHelper.BASE_URL + "/handler/BasketView-Start")) {
            // The customer page lights its button but leaves the bottom frames' visibility as it
            // was.
            activity.customerButton.setImageResource(R.drawable.navi_05_on);
        } else {
            // Any other page hides the bottom frames, shows the system menu, and sets the previous
            // and next buttons from the WebView's back and forward history.
            activity.isBottomMenuShown = true;
            activity.setSystemMenuVisible(true);
            activity.setBottomFramesVisible(false);
            if (!activity.webView.canGoBack()) {
                activity.previousButton.setImageResource(R.drawable.navi_previous_off);
            } else {
                activity.previousButton.setImageResource(R.drawable.navi_previous_on);
            }
            if (!activity.webView.canGoForward()) {
                activity.nextButton.setImageResource(R.drawable.navi_next_off);
            } else {
                activity.nextButton.setImageResource(R.drawable.navi_next_on);
            }
        }

        // isBottomMenuShown ends up false for every page, whichever branch ran.
        activity.isBottomMenuShown = false;
        activity.progressBar.setVisibility(ProgressBar.GONE);

        CookieSyncManager.getInstance().sync();
        // Returns the cookies for this URL as one "name=value; name=value" string, or null when
        // there are none.
        String cookies = CookieManager.getInstance().getCookie(url);
        activity.prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        activity.prefsEditor = activity.prefs.edit();

        if (cookies != null && !"".equals(cookies)) {
            String[] cookiePairs = cookies.split("; ");
            if (cookiePairs.length > 0) {
                for (int i = 0; i < cookiePairs.length; i++) {
                    // Splitting on '=' keeps only the text before any second '=' in CookieData[1].
                    // Pairs with no value fail the length check and are skipped.
                    String[] CookieData = cookiePairs[i].split("=");
                    if (CookieData.length > 1) {

                        if (!CookieData[0].equals("")) {
                            if (CookieData[0].equals("TodayProductId")) {
                                String[] TodayProductArray = null;
                                if (CookieData[1] != null && !"".equals(CookieData[1]) && CookieData[1].length() > 0) {
                                    // The badge count is the number of comma-separated ids, so
                                    // "a,b,c" gives 3. The same count is stored as
                                    // todayProductBadgeCount.
                                    TodayProductArray = CookieData[1].split(",");

                                    activity.setBadge(activity.todayProductBadge, TodayProductArray.length);

                                    activity.prefsEditor.putInt("todayProductBadgeCount", TodayProductArray.length);
                                    activity.prefsEditor.commit();
                                }

                            } else if (CookieData[0].equals("LoginYN")) {
                                // Only "Y" counts as logged in. Any other value stores "N" and
                                // also blanks sexInfo, takeOverProNm and departDate.
                                if (CookieData[1].equals("Y")) {
                                    activity.prefsEditor.putString("LoginYN", "Y");
                                    activity.prefsEditor.commit();
                                } else {
                                    activity.prefsEditor.putString("LoginYN", "N");
                                    activity.prefsEditor.putString("sexInfo", "");
                                    activity.prefsEditor.putString("takeOverProNm", "");
                                    activity.prefsEditor.putString("departDate", "");
                                    activity.prefsEditor.commit();
                                }

                                // LoginYN 값을 쿠키에서 확인하였으므로 UI 초기값 설정
                                activity.handler.sendMessage(Message.obtain(activity.handler, 2));
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The bar is hidden again in onPageFinished.
        activity.progressBar.setVisibility(ProgressBar.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Whatever the error code, the user is offered a restart through AppRestartOkListener.
        activity.showRestartDialog(new AppRestartOkListener(activity));
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Returning true stops the WebView from loading the URL itself; returning false lets it
        // load normally. The branches are checked in order and the first match wins.
        if (url.startsWith("about:blank")) {
            return true;

        } else if (url.equals("http://m.shop.example/handler/Luxury-Intro") || url.equals("http://m.shop.example/handler/OutletMall-Main")) {

            // These two exact pages open in an external viewer instead of inside the app.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            activity.startActivity(i);
            return true;


        } else if (url.contains("play.google.com/store/apps")) {
            url = url.replace("https://play.google.com/store/apps/", "market://");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(i);
            return true;

        } else if (url.contains("lottedutyfreeBusanChina://qrcode")) {
            // WebView Client에서 받은 이벤트로 QR 코드 스캐너 시작.
            activity.openQrScanner();
            return true;

        } else if (url.startsWith("tel:")) {
            // ACTION_CALL places the call directly. Without the CALL_PHONE permission,
            // startActivity throws a SecurityException.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
            activity.startActivity(intent);
            return true;

        } else if (url.startsWith("ispmobile")) { //ISP
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // postSubmitFlag is set to 1 before the payment app launches and reset to 0 if no
                // app can handle the link. In that case the installer page opens in a viewer.
                activity.postSubmitFlag = 1;
                activity.startActivityForResult(intent, WebViewActivity.REQUEST_ISP); // 여기서 결제 처리가 끝나고 앱으로 돌아 왔을 때
            } catch (ActivityNotFoundException nfe) {
                Toast.makeText(activity, R.string.ispInstall, 50).show();
                activity.postSubmitFlag = 0;
                final Intent webInstallForISPIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://mobile.vpay.co.kr/jsp/MISP/andown.jsp"));
                activity.startActivity(webInstallForISPIntent);
            }
            return true;

        } else if (!(url.contains("handler") || url.contains("shop.example") || url.contains("mall.example") || url.contains("rewards.example") || url.contains("staging.rewards.example"))
                || url.contains("returnPage=" + NotificationHelper.CARD_RETURN_URL)) {
            if (url.contains("market://") || url.endsWith(".apk") || url.contains("http://market.android.com")
                    || url.contains("vguard")
                    || url.contains("v3mobile")
                    || url.contains("ansimclick")
                    || url.contains("smhyundaiansimclick://")
                    || url.contains("smshinhanansimclick://")
                    || url.contains("smshinhancardusim://")
                    || url.contains("hanaansim://")
                    || url.contains("citiansimmobilevaccine://")
                    || url.contains("droidxantivirus")
                    || url.contains("market://details?id=com.shcard.smartpay")
                    || url.contains("shinhan-sr-ansimclick://")
                    || url.contains("lottesmartpay://")
                    || url.contains("lotteappcard://")
                    || url.contains("com.ahnlab.v3mobileplus")
                    || url.contains("mvaccine")
                    || url.contains("intent://")
                    || url.contains("http://m.ahnlab.com/kr/site/download")
                    ) {
                Intent intent = null;
                try {
                    AppLogger.debug("URL ==>", url);
                    // With URI_INTENT_SCHEME, an intent: URI becomes a full Intent. Any other
                    // scheme becomes a view intent with the URL as its data.
                    intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    AppLogger.debug("get Scheme ==>", intent.getScheme());
                    AppLogger.debug("get Scheme ==>", intent.getDataString());
                } catch (URISyntaxException ex) {
                    AppLogger.debug("Browser", "Bad URI " + url + ":" + ex.getMessage());
                    // A URL that cannot be parsed offers a restart through the confirm listener.
                    activity.showRestartDialog(new AppRestartConfirmListener(activity));
                    return true;
                }

                if (url.startsWith("intent")) {
                    if (url.contains("com.ahnlab.v3mobileplus")) {
                        try {
                            Intent v3Intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            v3Intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            // The intent is made browsable, and its component and selector are
                            // cleared, so only its action and data decide which app receives it.
                            v3Intent.setComponent(null);
                            v3Intent.setSelector(null);
                            view.getContext().startActivity(v3Intent);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            // If no app is installed to receive it, a restart is offered.
                            activity.showRestartDialog(new AppRestartListener(activity));
                        }
                        return true;
                    }
                    // If no installed app can handle the intent but it names a package, the store
                    // search for that package opens instead.
                    if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                        String packageName = intent.getPackage();
                        if (packageName != null) {
                            Uri uri = Uri.parse("market://search?q=pname:" + packageName);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            activity.startActivity(i);
                            return true;
                        }
                    }
                }
                // A link with no data part has nothing to view; it is not followed.
                if (intent.getData() == null) {
                    return true;
                }
                try {
                    // The parsed intent itself is not started here. Only its data string is
                    // reopened with ACTION_VIEW, so any package or extras it carried are dropped.
                    Uri uri = Uri.parse(intent.getDataString());
                    Intent i = new Intent(Intent.ACTION_VIEW, uri);
                    activity.startActivity(i);
                } catch (ActivityNotFoundException e) {
                    AppLogger.debug("ERROR", e.getMessage());
                    // If no app can view the link, returning false lets the WebView try it
                    // instead.
                    return false;
                }
                return true;
            }

            AppLogger.debug(activity.logTag, "url222222===========>" + url);
            // Other off-site links load in this same WebView and are reported as handled.
            view.loadUrl(url);
            return true;
        } else if (url.contains("sch=lottedutyfreeBusanChina") || url.contains("sch=lottedutyfreesbusanchina")) {
            // Links whose query carries the app's own scheme marker open as a view intent. If no
            // app accepts it, returning false leaves the link to the WebView.
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                activity.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
            }
            return false;
        } else {
            AppLogger.debug(activity.logTag, "url1111===========>" + url);

            // All remaining URLs, meaning those containing "handler" or a listed host, load
            // normally in the WebView.
            return false;
        }
    }
}
