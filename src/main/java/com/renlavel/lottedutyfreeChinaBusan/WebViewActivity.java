/*
 * Hosts the shop's pages in a ScrollWebView and wires the native menus and badges around it.
 * onCreate finds the views, routes every button to onClick, and hooks up the keyboard and scroll
 * listeners. It then installs the web clients and the JavaScript bridge and picks the first page:
 * the intent's url or durl, else the stored direct_url through handler message 3, else the start
 * page. Results from the file chooser, image picker, ISP app and code scanner return through
 * onActivityResult. A picked image is copied and uploaded on a background thread, and the upload
 * reports the file name back to the page on the UI thread. Preferences record whether the web view
 * exists and whether the screen is in front.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;
import com.renlavel.lottedutyfreeChinaBusan.util.FileUtil2;
import com.renlavel.lottedutyfreeChinaBusan.view.OnScrollChangedListener;
import com.renlavel.lottedutyfreeChinaBusan.view.ScrollWebView;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The main screen: the shop in a web view with the bottom menu, the "more" menu, badges, the
 * progress bar, and the page's bridge. Its helpers (WebViewActivityClient, WebChromeHandler,
 * WebJsBridge, WebViewActivityHandler, the keyboard and scroll listeners) work on these fields.
 */
public class WebViewActivity extends Activity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult branches on; each must differ from the others, including
     * REQUEST_ISP (0) and REQUEST_BAR_CODE (10).
     */
    static final int REQUEST_FILE_CHOOSER = 10001;
    static final int REQUEST_IMAGE_PICK = 10002;
    /** startActivityForResult code of the ISP payment app (WebViewActivityClient). */
    static final int REQUEST_ISP = 0;
    static final int REQUEST_BAR_CODE = 10;

    final String logTag = "WebViewActivity";
    Context context;

    View mainView;
    ScrollWebView webView;
    ProgressBar progressBar;
    View systemMenuLayout;
    View border1;
    View border2;
    View[] bottomFrames;
    View moreMenu;
    View moreDim;

    ImageButton homeButton;
    ImageButton customerButton;
    ImageButton todayProductButton;
    ImageButton interestProductButton;
    ImageButton myLotteButton;
    ImageButton previousButton;
    ImageButton nextButton;
    TextView customerBadge;
    TextView todayProductBadge;
    TextView interestProductBadge;

    WebViewActivityHandler handler;

    SharedPreferences prefs;
    /**
     * One editor kept for the activity's whole life; every change made through it is followed by
     * commit.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * volatile so a write on one thread is seen on another; onDestroy reads loadTimeoutThread once
     * into a local before stopping it.
     */
    volatile LoadTimeoutThread loadTimeoutThread;
    volatile int loadElapsedMillis;
    /** The URL that handler message 3 loads. */
    String pendingUrl = "";
    /**
     * The web page's pending file chooser answer, which onActivityResult delivers once and then
     * clears.
     */
    ValueCallback filePathCallback;
    IWXAPI weChatApi;

    boolean menuHiddenByKeyboard;
    boolean isSoftKeypadShown;
    boolean isTutorial;
    boolean isBottomMenuShown;
    boolean scrollAtTop;
    /** The bottom margin message 12 gives the web view: the menu's height. */
    int menuHeight;
    /** 1 while the ISP payment app is open. */
    int postSubmitFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The private "pref" file, separate from the SDK's own "pms_pref" file.
        prefs = getSharedPreferences("pref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        handler = new WebViewActivityHandler(this);
        weChatApi = WXAPIFactory.createWXAPI(this, null);

        mainView = LayoutInflater.from(this).inflate(R.layout.webview_activity, null);
        setContentView(mainView);

        webView = (ScrollWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_horizontal);
        systemMenuLayout = findViewById(R.id.systemMenuLayout);
        border1 = findViewById(R.id.border1);
        border2 = findViewById(R.id.border2);
        moreMenu = findViewById(R.id.bottom_menu);
        moreDim = findViewById(R.id.layout_dim);
        homeButton = (ImageButton) findViewById(R.id.homeButton);
        customerButton = (ImageButton) findViewById(R.id.customerButton);
        todayProductButton = (ImageButton) findViewById(R.id.todayProductButton);
        interestProductButton = (ImageButton) findViewById(R.id.interstProductButton);
        myLotteButton = (ImageButton) findViewById(R.id.myLotteButton);
        previousButton = (ImageButton) findViewById(R.id.previousButton);
        nextButton = (ImageButton) findViewById(R.id.nextButton);
        customerBadge = (TextView) findViewById(R.id.customerBadge);
        todayProductBadge = (TextView) findViewById(R.id.todayProductBadge);
        interestProductBadge = (TextView) findViewById(R.id.interstProductBadge);
        // Order matters: setBottomFramesVisible treats indexes 0 to 3 as the main-page menu and
        // indexes 4 and 5 as the back and forward pair.
        bottomFrames = new View[] {findViewById(R.id.bottom_frame_1), findViewById(R.id.bottom_frame_2),
                findViewById(R.id.bottom_frame_3), findViewById(R.id.bottom_frame_4),
                findViewById(R.id.bottom_frame_5), findViewById(R.id.bottom_frame_6)};

        // Every id here must exist in webview_activity, or setOnClickListener throws on a null
        // view. Each id except layout_dim has its own branch in onClick.
        int[] clickable = {R.id.homeButton, R.id.customerButton, R.id.todayProductButton, R.id.interstProductButton,
                R.id.myLotteButton, R.id.previousButton, R.id.nextButton, R.id.moreButton, R.id.layout_dim,
                R.id.more_message, R.id.more_setting, R.id.more_guide, R.id.more_orderlist, R.id.more_ordertime};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }

        // Keyboard shown and hidden events go to the two toggle listeners, each of which is given
        // this activity.
        KeyboardAwareView keyboardView = (KeyboardAwareView) findViewById(R.id.keyboard_view);
        keyboardView.setOnShownKeyboard(new ToggleStartListener(this));
        keyboardView.setOnHiddenKeyboard(new ToggleEndListener(this));

        // The wrapper below updates scrollAtTop first, so WebViewScrollListener already sees the
        // flag cleared once the page has left the top.
        final WebViewScrollListener scrollListener = new WebViewScrollListener(this);
        webView.setOnScrollChangedListener(new OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int scx, int scy, int oldx, int oldy) {
                // Leaving the top lets the next arrival there restore the menu again.
                if (!webView.isAtTop()) {
                    scrollAtTop = false;
                }
                scrollListener.onScrollChanged(scx, scy, oldx, oldy);
            }
        });

        // CookieSyncManager has to be created before the web view's cookies can be synced.
        CookieSyncManager.createInstance(this);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are turned on so the shop's scripts and the bridge can run.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setWebChromeClient(new WebChromeHandler(this));
        // Pages reach WebJsBridge under the name NotificationHelper.JS_INTERFACE_NAME.
        webView.addJavascriptInterface(new WebJsBridge(this), NotificationHelper.JS_INTERFACE_NAME);

        // isWebView stays true until onDestroy sets it back to false.
        prefsEditor.putBoolean("isWebView", true);
        prefsEditor.commit();
        // Only today's count is restored here; a stored 0 or a missing key hides that badge.
        setBadge(todayProductBadge, prefs.getInt("todayProductBadgeCount", 0));

        // Priority: the intent's url, then its durl, then the stored direct_url, then the start
        // page.
        String url = startUrlOf(getIntent());
        if (url == null) {
            url = prefs.getString("direct_url", "");
        }
        // An empty direct_url counts as no URL and loads the start page instead.
        if (url != null && url.length() > 0) {
            pendingUrl = url;
            // pendingUrl has to be set before the message is sent, because message 3 reads it.
            handler.sendEmptyMessage(3);
        } else {
            // substring(1) drops the leading character of the second query string before the two
            // are joined; the home button uses only the first one.
            webView.loadUrl(NotificationHelper.BASE_URL + NotificationHelper.PATH_INDEX_START
                    + NotificationHelper.buildQueryString(true) + NotificationHelper.buildQueryString(false).substring(1));
        }
        // Runs after the first page has been queued, so the scanner opens over the web view.
        openQrScannerIfAsked(getIntent());

        // The flag is saved before the tutorial starts, so the tutorial shows only once even if
        // the app stops during it.
        if (!prefs.getBoolean("tutorialShown", false)) {
            prefsEditor.putBoolean("tutorialShown", true);
            prefsEditor.commit();
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    /** The page an intent asks for: its "url" extra, else a web link in "durl" (notifications). */
    private static String startUrlOf(Intent intent) {
        if (intent == null) {
            return null;
        }
        String url = intent.getStringExtra("url");
        // An empty url extra falls through to durl.
        if (url != null && url.length() > 0) {
            return url;
        }
        String durl = intent.getStringExtra("durl");
        if (durl != null && (durl.startsWith("http://") || durl.startsWith("https://")) && !durl.equals("http://")) {
            return durl;
        }
        return null;
    }

    /** A forwarded app link lottedutyfreeBusanChina://qrcode opens the code scanner. */
    private void openQrScannerIfAsked(Intent intent) {
        // The scheme is compared without regard to case, and the QR marker only has to appear
        // somewhere in the URI.
        Uri data = intent == null ? null : intent.getData();
        if (data != null && NotificationHelper.URL_SCHEME.equalsIgnoreCase(data.getScheme())
                && data.toString().contains(NotificationHelper.QR_CODE_TYPE)) {
            openQrScanner();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent.
        setIntent(intent);
        String url = startUrlOf(intent);
        // Unlike onCreate, there is no direct_url fallback: an intent without a URL keeps the
        // current page.
        if (url != null) {
            pendingUrl = url;
            handler.sendEmptyMessage(3);
        }
        openQrScannerIfAsked(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isAlreadyStart is "" while the screen is in front and "N" after onPause.
        prefsEditor.putString("isAlreadyStart", "");
        prefsEditor.commit();
        handler.sendEmptyMessage(2);
    }

    @Override
    protected void onPause() {
        super.onPause();
        prefsEditor.putString("isAlreadyStart", "N");
        prefsEditor.commit();
    }

    @Override
    protected void onDestroy() {
        // Read once into a local because the field is volatile and could change between the null
        // check and the call.
        LoadTimeoutThread thread = loadTimeoutThread;
        if (thread != null) {
            thread.requestStop();
            loadTimeoutThread = null;
        }
        // Cleared before super.onDestroy, so the flag is false once the screen is gone.
        prefsEditor.putBoolean("isWebView", false);
        prefsEditor.commit();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Any tap other than "more" closes the more menu first; a tap on the dim layer matches no
        // branch below, so it only closes the menu.
        if (id != R.id.moreButton) {
            setMoreMenuVisible(false);
        }
        if (id == R.id.homeButton) {
            // Home uses only the first query string, unlike the start load in onCreate.
            webView.loadUrl(NotificationHelper.BASE_URL + NotificationHelper.PATH_INDEX_START + NotificationHelper.buildQueryString(true));
        } else if (id == R.id.customerButton) {
            webView.loadUrl(NotificationHelper.BASE_URL + NotificationHelper.PATH_BASKET_START);
        } else if (id == R.id.todayProductButton) {
            webView.loadUrl(NotificationHelper.BASE_URL + NotificationHelper.PATH_BASKET_TODAY);
        } else if (id == R.id.interstProductButton) {
            webView.loadUrl(NotificationHelper.BASE_URL + NotificationHelper.PATH_BASKET_WISH);
        } else if (id == R.id.myLotteButton) {
            webView.loadUrl(NotificationHelper.BASE_SECURE_URL + NotificationHelper.PATH_MYPAGE_MAIN);
        } else if (id == R.id.previousButton) {
            // Back and forward do nothing at either end of the history.
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (id == R.id.nextButton) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (id == R.id.moreButton) {
            // A toggle: a visible menu is hidden, and anything else is shown.
            setMoreMenuVisible(moreMenu.getVisibility() != View.VISIBLE);
        } else if (id == R.id.more_message) {
            startActivity(new Intent(this, MessageListActivity.class));
        } else if (id == R.id.more_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.more_guide) {
            webView.loadUrl(NotificationHelper.BASE_URL + NotificationHelper.PATH_SHOPPING_GUIDE);
        } else if (id == R.id.more_orderlist) {
            webView.loadUrl(NotificationHelper.BASE_SECURE_URL + NotificationHelper.PATH_MYPAGE_ORDER_LIST);
        } else if (id == R.id.more_ordertime) {
            webView.loadUrl(NotificationHelper.BASE_SECURE_URL + NotificationHelper.PATH_MYPAGE_TIME_CHECK);
        }
    }

    void setMoreMenuVisible(boolean visible) {
        // The dim layer always follows the menu, so a tap outside the open menu lands on
        // layout_dim.
        int visibility = visible ? View.VISIBLE : View.GONE;
        moreMenu.setVisibility(visibility);
        moreDim.setVisibility(visibility);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FILE_CHOOSER) {
            if (filePathCallback != null) {
                // A cancel or an empty result answers null, and the callback is then cleared so it
                // is never answered twice.
                Uri picked = (resultCode == RESULT_OK && data != null) ? data.getData() : null;
                filePathCallback.onReceiveValue(picked);
                filePathCallback = null;
            }
        } else if (requestCode == REQUEST_IMAGE_PICK) {
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                final Uri picked = data.getData();
                // Copying and uploading both do file and network work, so they run off the UI
                // thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String path = localCopyOf(picked);
                        if (path != null) {
                            // run() is called directly, so the upload also runs on this background
                            // thread.
                            new PassportUploadRunnable(WebViewActivity.this, path).run();
                        }
                    }
                }).start();
            }
        } else if (requestCode == REQUEST_ISP) {
            // Back from the ISP app: the payment page is loaded again so it posts its result.
            if (postSubmitFlag == 1) {
                // Reset first, so a later result with this code does not reload the page again.
                postSubmitFlag = 0;
                webView.reload();
            }
        } else if (requestCode == REQUEST_BAR_CODE) {
            if (resultCode == RESULT_OK && data != null) {
                String value = data.getStringExtra("bar_value");
                // Only http and https values are loaded; any other scanned text is ignored.
                if (value != null && (value.startsWith("http://") || value.startsWith("https://"))) {
                    webView.loadUrl(value);
                }
            }
        }
    }

    /** A file path for the picked image: the file itself, or a copy of the content in the cache. */
    String localCopyOf(Uri uri) {
        // A file URI already has a path, so no copy is made.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // The timestamp keeps copies apart, and the name ends in .jpg whatever the content is.
        File copy = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(copy);
            // A null stream from the resolver returns null, and finally still closes the output
            // stream.
            if (in == null) {
                return null;
            }
            copyStream(in, out);
            return copy.getAbsolutePath();
        } catch (Exception e) {
            // Any read or write failure gives null, and the caller then skips the upload.
            AppLogger.error(e);
            return null;
        } finally {
            FileUtil2.close(in);
            FileUtil2.close(out);
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws java.io.IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }

    /** A failure the screen has no other way out of: the dialog's button closes and restarts the app. */
    void showRestartDialog(DialogInterface.OnClickListener restart) {
        new AlertDialog.Builder(this).setTitle(R.string.internet).setMessage(R.string.restart_notice)
                .setPositiveButton(R.string.ok, restart).show();
    }

    void openQrScanner() {
        startActivityForResult(new Intent(this, InputBarCodeActivity.class), REQUEST_BAR_CODE);
    }

    void openQrCode() {
        openQrScanner();
    }

    boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Shows the count on the badge; no count hides it. */
    void setBadge(TextView badge, int count) {
        // Example: a count of 3 shows "3", while 0 or a negative count hides the badge.
        if (count > 0) {
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    /** The login-only badges (basket, wish list). */
    void hideBadges() {
        // Today's badge is left as it is.
        customerBadge.setVisibility(View.GONE);
        interestProductBadge.setVisibility(View.GONE);
    }

    void setSystemMenuVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        // The two borders always follow the system menu's visibility.
        systemMenuLayout.setVisibility(visibility);
        border1.setVisibility(visibility);
        border2.setVisibility(visibility);
    }

    /**
     * true: the main pages' menu (basket, wish list, today, my page); false: back and forward in
     * their place, for every other page. Home and "more" always stay.
     */
    void setBottomFramesVisible(boolean visible) {
        for (int i = 0; i < bottomFrames.length; i++) {
            // Example: true shows frames 0 to 3 and hides 4 and 5; false does the reverse.
            boolean show = i < 4 ? visible : !visible;
            bottomFrames[i].setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes the image scaled down to fit width x height (never up) as a JPEG in the cache and
     * returns its path; the original path when it cannot be decoded.
     */
    String saveResizedImage(String path, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // The first pass reads only the size and allocates no pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        // A zero or negative size means the file could not be decoded as an image.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return path;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubles inSampleSize while the next halving still leaves both sides at least the target,
        // so a larger original never decodes below it. Example: 4000x3000 for 1000x1000 stops at
        // 2, because 3000/4=750 is too small, and decodes about 2000x1500.
        while (bounds.outWidth / (options.inSampleSize * 2) >= width && bounds.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        if (bmp == null) {
            return path;
        }
        // The scale is capped at 1, so a small image is kept as decoded. Example: 2000x1500 into
        // 1000x1000 gives min(0.5, 0.667)=0.5, which is 1000x750.
        float scale = Math.min(1f, Math.min((float) width / bmp.getWidth(), (float) height / bmp.getHeight()));
        // Math.max keeps each side at least 1 pixel after rounding.
        Bitmap resized = scale < 1f
                ? Bitmap.createScaledBitmap(bmp, Math.max(1, Math.round(bmp.getWidth() * scale)), Math.max(1, Math.round(bmp.getHeight() * scale)), true)
                : bmp;
        File dir = new File(getCacheDir(), "resized");
        dir.mkdirs();
        // The output keeps the source file's name, so a later image with the same name replaces it
        // in the cache folder.
        File out = new File(dir, new File(path).getName());
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // Always JPEG at quality 90, whatever the source format.
            resized.compress(Bitmap.CompressFormat.JPEG, 90, os);
        } catch (Exception e) {
            AppLogger.error(e);
            // A write failure falls back to the original path, so the caller still has a file to
            // use.
            return path;
        } finally {
            FileUtil2.close(os);
        }
        return out.getAbsolutePath();
    }

    /**
     * Posts the file as multipart/form-data (field "file"); once the server has taken it, the
     * page's getFileNameInfo gets the file's name.
     */
    void uploadFile(String serverUrl, String path) {
        File file = new File(path);
        // The closing boundary is this same string with "--" after it, which ends the multipart
        // body.
        String boundary = "----upload" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        DataOutputStream out = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(serverUrl).openConnection();
            // Connecting and reading each give up after 10 seconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            out = new DataOutputStream(conn.getOutputStream());
            in = new FileInputStream(file);
            out.writeBytes("--" + boundary + "\r\n");
            out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
            // The part is always labelled image/jpeg.
            out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
            copyStream(in, out);
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            // The body is closed before getResponseCode so the request finishes sending before the
            // response is read.
            out.close();
            // Only HTTP 200 notifies the page; other codes are ignored, and exceptions are only
            // logged.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Posted to the UI thread because the upload runs on a background thread and the
                // page call touches the web view.
                runOnUiThread(new FileNameInfoRunnable(this, file.getName()));
            }
        } catch (Exception e) {
            AppLogger.error(e);
        } finally {
            FileUtil2.close(in);
            FileUtil2.close(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The image at the URL, or null when it cannot be fetched. */
    static Bitmap loadBitmap(String url) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            in = conn.getInputStream();
            // decodeStream returns null for data it cannot decode, so null covers both a fetch
            // failure and a decode failure.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            AppLogger.error(e);
            return null;
        } finally {
            FileUtil2.close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    static byte[] bitmapToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless and ignores the quality value.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        // When asked, the bitmap is recycled after compressing and must not be drawn again.
        if (needRecycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
