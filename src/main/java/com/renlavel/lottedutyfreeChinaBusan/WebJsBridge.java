/*
 * Public entry points, each taking plain string arguments, that carry out native actions for
 * WebViewActivity: saving settings in the private "pref" SharedPreferences, reading and flagging
 * rows of the message history database, registering with the push service, switching tutorial mode
 * and sharing text or links to other apps. Every method works through the single activity field,
 * so the activity's prefs, prefsEditor, handler, webView and isTutorial are shared state that
 * several methods reassign or read. Most share methods follow one pattern: if isPackageInstalled
 * reports the target package they hand it the text, otherwise they open that package's store
 * listing. Tutorial changes reach the activity's handler as message codes 10 and 11.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;
import com.renlavel.lottedutyfreeChinaBusan.util.ImageSaver;
import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.api.request.LoginPms;
import com.drataro.sdk.api.request.SetConfig;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Map;

final class WebJsBridge {
    /**
     * Set once by the constructor; all state these methods read or change lives on this activity,
     * not on the bridge.
     */
    final WebViewActivity activity;

    WebJsBridge(WebViewActivity a) {
        this.activity = a;
    }
    /**
     * Parses badges as two comma-separated counts and stores them as customerBadgeCount and
     * interstProductBadgeCount. Example: ",5" splits into "" and "5", giving 0 and 5; "3," splits
     * into just "3" because split drops trailing empty strings, so both stay 0. Non-numeric parts
     * stay 0 because parse errors are swallowed, and a null or comma-free string stores nothing.
     */
    public void BWCnt(String badges) {
        AppLogger.d("test", "[ " + badges + " ]");
        if (badges != null && badges.contains(",")) {
            int customerCount = 0;
            int interestCount = 0;
            String[] badgeData = badges.split(",");
            if (badgeData.length > 1) {
                if (!"".equals(badgeData[0])) {
                    try {
                        customerCount = Integer.parseInt(badgeData[0].trim());
                    } catch (Exception e) {}
                }
                if (!"".equals(badgeData[1])) {
                    try {
                        interestCount = Integer.parseInt(badgeData[1].trim());
                    } catch (Exception e) {}
                }
            }
            // Reassigns the activity's shared prefs and prefsEditor fields before writing; commit
            // writes synchronously, so both counts are stored when the method returns.
            this.activity.prefs = this.activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
            this.activity.prefsEditor = this.activity.prefs.edit();
            this.activity.prefsEditor.putInt("customerBadgeCount", customerCount);
            this.activity.prefsEditor.putInt("interstProductBadgeCount", interestCount);
            this.activity.prefsEditor.commit();
        }
    }

    /**
     * Flags the history row whose _id equals cd by setting DEL_YN to 1 rather than removing it; cd
     * is bound as a parameter and no row changes if none matches. Opens the database at version 3,
     * the same version showDialogMsg uses.
     */
    public void deleteMsg(String cd) {
        DatabaseHelper databaseHelper = new DatabaseHelper(activity.context, 3);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.execSQL("UPDATE br_msg_history SET DEL_YN = 1 WHERE _id=?", new Object[]{cd});
        db.close();
    }

    /**
     * Expects custID as up to four comma-separated fields: the push login id, then sexInfo,
     * takeOverProNm and departDate. copyOf pads or trims to exactly four, so "C1,M" gives C1, M,
     * null, null and a fifth field is dropped. The three profile fields are committed first, then
     * LoginPms logs in with args[0] and PushApiCallback logs the response.
     */
    public void devicePushToken(String custID) {
        // Fields the page leaves out are null, so their preferences are removed.
        String[] args = Arrays.copyOf(custID.split(","), 4);
        SharedPreferences pref = activity.context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("sexInfo", args[1]);
        editor.putString("takeOverProNm", args[2]);
        editor.putString("departDate", args[3]);
        editor.commit();
        AppLogger.log(activity.logTag, "devicePushToken custID : " + args[0]);
        LoginPms login = new LoginPms(activity.getApplicationContext());
        APICallback callback = new PushApiCallback(this);
        login.request(args[0], null, callback);
    }

    /**
     * Reloads the web view at NotificationHelper.BASE_URL plus the Index-Start path and the query
     * string from buildQueryString(true), then sends what=1 to the activity's handler.
     */
    public void goHome() {
        activity.webView.loadUrl(NotificationHelper.BASE_URL + "/handler/Index-Start" + NotificationHelper.buildQueryString(true));
        activity.handler.sendMessage(Message.obtain(activity.handler, 1));
    }

    /**
     * Only "0" or an empty string turns tutorial mode off: orientation is freed and message 11
     * carries the current configuration orientation in arg1. Any other value, including null since
     * equals is called on the literals, turns it on, locks portrait and sends message 10 with no
     * delay.
     */
    public void istutorial(String tutorialCount) {
        AppLogger.log("jggu", "isTutorial : " + tutorialCount);
        if ("0".equals(tutorialCount) || "".equals(tutorialCount)) {
            activity.isTutorial = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            Message message = Message.obtain();
            message.what = 11;
            message.arg1 = activity.context.getResources().getConfiguration().orientation;
            activity.handler.sendMessage(message);
        } else {
            activity.isTutorial = true;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.handler.sendEmptyMessageDelayed(10, 0);
        }
        AppLogger.log("jggu", "istutorial mIsTutorial : " + activity.isTutorial);
    }

    /**
     * Posts subject and url, joined by a newline, as an article through KakaoStorySender together
     * with this app's package name and versionName. A null title falls back to a fixed name and a
     * null imgURL is left out of execParams; without the app installed the store listing opens
     * instead.
     */
    public void kakaoStory(String url, String subject, String imgURL, String title) {
        AppLogger.d("rjw", "kakao Strory");
        if (this.activity.isPackageInstalled("com.kakao.story")) {
            Map<String, String> execParams = new Hashtable<>(1);
            if (title == null) {
                title = "Example Shop";
            }
            execParams.put("title", title);
            if (imgURL != null) {
                execParams.put("imageurl", imgURL);
            }
            execParams.put("type", "article");
            KakaoStorySender storySender = KakaoStorySender.getInstance(this.activity.getApplicationContext());
            try {
                // getPackageInfo looks up this app's own package; if it throws, only the trace is
                // printed and no article is sent.
                storySender.sendArticle(this.activity, subject + "\n" + url, this.activity.getPackageName(), this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionName, "UTF-8", execParams);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            Uri uri = Uri.parse("market://details?id=com.kakao.story");
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }

    /**
     * Sends one text message, subject then url on the next line, through KakaoLink; a
     * KakaoParameterException from building or sending propagates to the caller.
     */
    public void kakaoTalk(String url, String subject) throws com.kakao.KakaoParameterException {
        if (this.activity.isPackageInstalled("com.kakao.talk")) {
            com.kakao.KakaoLink kakao = com.kakao.KakaoLink.getKakaoLink(this.activity);
            com.kakao.KakaoTalkLinkMessageBuilder params = kakao.createKakaoTalkLinkMessageBuilder();
            params.addText(subject + "\n" + url);
            kakao.sendMessage(params.build(), this.activity);
        } else {
            Uri uri = Uri.parse("market://details?id=com.kakao.talk");
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }

    /**
     * socialUrl is appended to the app's message-text URI exactly as given; nothing here encodes
     * it, so callers pass text already encoded for a URI.
     */
    public void line(String socialUrl) {
        String id = "jp.naver.line.android";
        if (this.activity.isPackageInstalled(id)) {
            Uri uri = Uri.parse("line://msg/text/" + socialUrl);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        } else {
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }

    /**
     * Starts the system image picker and always returns null; the chosen image comes back to the
     * activity under request code REQUEST_IMAGE_PICK.
     */
    public Uri open(String testing, String imageName) {
        Log.e("kildel", "start upload");
        Intent intent = new Intent("android.intent.action.PICK");
        intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        this.activity.startActivityForResult(intent, WebViewActivity.REQUEST_IMAGE_PICK);
        return null;
    }

    public void qrCode() {
        this.activity.openQrCode();
    }

    /**
     * Shares socialUrl as plain text with a SEND intent pinned to the package by setPackage, still
     * wrapped in a chooser; renren, tsweibo and weibo repeat this with their own package id.
     */
    public void qzone(String socialUrl) {
        String id = "com.qzone";
        if (this.activity.isPackageInstalled(id)) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", socialUrl);
            intent.setPackage(id);
            this.activity.startActivity(Intent.createChooser(intent, "Share with"));
        } else {
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }

    /**
     * Same flow as qzone, aimed at the renren package id.
     */
    public void renren(String socialUrl) {
        String id = "com.renren.xiaonei.android";
        if (this.activity.isPackageInstalled(id)) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", socialUrl);
            intent.setPackage(id);
            this.activity.startActivity(Intent.createChooser(intent, "Share with"));
        } else {
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }

    /**
     * Hands imageurl to the ImageSaver instance built from the activity's context and web view,
     * and always returns null.
     */
    public File send(String imageurl) {
        ImageSaver.getInstance(this.activity.context, this.activity.webView).save(imageurl);
        return null;
    }

    /**
     * Reports push registration with a blocking GET on the calling thread, so it must not run on
     * the UI thread. custID, the registrationId held on the application class and the c2dmSetTing
     * preference (default "N", as written by setPush) are concatenated into the query without
     * encoding.
     */
    public void sendPushStatus(String custID) {
        this.activity.prefs = this.activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String urlspec = "https://m.shop.example/handler/Push-Insert?MBL_APP_ID=19&CUST_ID=" + custID + "&OS_SCT_CD=A&TKN_NO=" + LotteDfsApplication.registrationId + "&MSG_RCV_YN=" + this.activity.prefs.getString("c2dmSetTing", "N");
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            connection = (HttpURLConnection) new URL(urlspec).openConnection();
            // Ten-second connect and read timeouts bound how long the caller blocks; a timeout
            // lands in the Exception branch and the status is simply not reported.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // getInputStream is what sends the request; the reader is closed again without the
            // body being read.
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Exception e2) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e3) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        } catch (Throwable th) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e4) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
            throw th;
        }
    }

    /**
     * Replaced by a new scheduler on every setLocation call; only the latest one is kept.
     */
    private RestartAlarmScheduler locationHelper;

    /**
     * Commits location under GPSSetTing before registering the restart alarm through
     * RestartAlarmScheduler with the flag true.
     */
    public void setLocation(String location) {
        this.activity.prefs = this.activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        this.activity.prefsEditor = this.activity.prefs.edit();
        this.activity.prefsEditor.putString("GPSSetTing", location);
        this.activity.prefsEditor.commit();
        AppLogger.d("kildel", "location = " + location);
        this.locationHelper = new RestartAlarmScheduler();
        this.locationHelper.registerRestartAlarm(this.activity.context, true);
    }

    /**
     * Sends pushSetting to the push service via SetConfig as both of its first two arguments with
     * no callback, then commits it as c2dmSetTing, the value sendPushStatus later reports as
     * MSG_RCV_YN.
     */
    public void setPush(String pushSetting) {
        this.activity.prefs = this.activity.getSharedPreferences("pref", Context.MODE_PRIVATE);
        this.activity.prefsEditor = this.activity.prefs.edit();
        AppLogger.d("test", "pushpush" + pushSetting);
        SetConfig config = new SetConfig(this.activity.context);
        config.request(pushSetting, pushSetting, null);
        this.activity.prefsEditor.putString("c2dmSetTing", pushSetting);
        this.activity.prefsEditor.commit();
    }

    /**
     * Loads the history row with _id cd and opens MsgboxPopupActivity for it. MSG holds
     * pipe-separated fields: body, durl, title and an optional image URL. The row must exist and
     * MSG must split into exactly three or at least four fields, since those indexes are read
     * unchecked. Example: "Hi|u|T|" splits into three fields because the trailing empty one is
     * dropped.
     */
    public void showDialogMsg(String cd) {
        AppLogger.print("rjw", "showDialogMsg");
        SQLiteDatabase database = new DatabaseHelper(this.activity.context, 3).getWritableDatabase();
        // strftime formats SD as year.month.day into DFSD, column 1, which is read by index for
        // the sd extra.
        Cursor cur = database.rawQuery("SELECT MSG, strftime('%Y.%m.%d', SD) DFSD, CD FROM br_msg_history where _id = ? ", new String[]{cd});

        cur.moveToFirst();
        String msg = cur.getString(cur.getColumnIndex("MSG"));
        String code = cur.getString(cur.getColumnIndex("CD"));
        String[] MArray = msg.split("\\|");
        Intent intent = new Intent(this.activity.context, MsgboxPopupActivity.class);
        intent.putExtra("cd", code);
        intent.putExtra("durl", MArray[1]);
        AppLogger.print("jggu", "showdialogMsg - CD = " + code + " MSG = " + msg);
        AppLogger.print("jggu", "msgArr.length : " + MArray.length);


        // Three fields give mt "01" with the title, and a non-empty durl also gets an empty iurl;
        // any other count takes mt "02" with field 3 as iurl, e.g. "Hi|u|T|img" gives iurl "img".
        if (MArray.length == 3
                && MArray[1].length() == 0 ) {
            intent.putExtra("mt", "01");
            intent.putExtra("title", MArray[2]);
        }else if (MArray.length == 3
            && MArray[1].length() != 0 ) {
        intent.putExtra("mt", "01");
            intent.putExtra("iurl", "");
        intent.putExtra("title", MArray[2]);
    }else {
            intent.putExtra("mt", "02");
            intent.putExtra("iurl", MArray[3]);
            intent.putExtra("title", MArray[2]);
        }
        // CDNM is looked up in br_msg by the message's CD; a missing row and a null name both
        // become an empty cdnm.
        Cursor cur3 = database.rawQuery("SELECT CDNM FROM br_msg WHERE CD = ?", new String[]{code});
        cur3.moveToFirst();
        AppLogger.print("jggu", "cur3.count : " + cur3.getCount());
        if (cur3.getCount() != 0) {
            if (cur3.getString(cur3.getColumnIndex("CDNM")) == null) {
                intent.putExtra("cdnm", "");
            } else {
                intent.putExtra("cdnm", cur3.getString(cur3.getColumnIndex("CDNM")));
            }
        } else {
            intent.putExtra("cdnm", "");
        }
        intent.putExtra("msg", MArray[0]);
        intent.putExtra("sd", cur.getString(1));
        intent.putExtra("_id", -1);
        // FLAG_ONE_SHOT lets this PendingIntent be sent only once; a CanceledException is only
        // printed.
        PendingIntent pi = PendingIntent.getActivity(this.activity.context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
        // Closing comes last because cur is read up to the sd extra above.
        cur.close();
        cur3.close();
        database.close();
    }

    /**
     * Opens the SMS composer with socialUrl as the body; unlike the other share methods there is
     * no install check or store fallback.
     */
    public void sms(String socialUrl) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        intent.setData(Uri.parse("sms:"));
        intent.putExtra("sms_body", socialUrl);
        this.activity.startActivity(intent);
    }

    /**
     * Same flow as qzone, aimed at the tsweibo package id.
     */
    public void tsweibo(String socialUrl) {
        String id = "com.tencent.WBlog";
        if (this.activity.isPackageInstalled(id)) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", socialUrl);
            intent.setPackage(id);
            this.activity.startActivity(Intent.createChooser(intent, "Share with"));
        } else {
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }

    /**
     * Does what istutorial does for "0", then also posts TutorialViewShower so mainView becomes
     * visible on the UI thread.
     */
    public void tutorial_close() {
        this.activity.isTutorial = false;
        this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        Message message = Message.obtain();
        message.what = 11;
        message.arg1 = this.activity.context.getResources().getConfiguration().orientation;
        this.activity.handler.sendMessage(message);
        this.activity.runOnUiThread(new TutorialViewShower(this));
        AppLogger.log("jggu", "tutorial_close mIsTutorial : " + this.activity.isTutorial);
    }

    /**
     * Shares link as a web page into a chat session through the activity's weChatApi, titled with
     * the bracketed internet string and described by socialMessage. A non-empty image is loaded
     * and scaled to a 150x150 thumbnail before conversion to bytes; transaction is the current
     * time in milliseconds.
     */
    public void wechat(String socialMessage, String link, String image) {
        String id = "com.tencent.mm";
        if (this.activity.isPackageInstalled(id)) {
            WXWebpageObject mediaObject = new WXWebpageObject();
            mediaObject.webpageUrl = link;
            WXMediaMessage msg = new WXMediaMessage(mediaObject);
            msg.title = "[" + this.activity.getResources().getString(R.string.internet) + "]";
            msg.description = socialMessage;
            if (image != null && !"".equals(image)) {
                Bitmap bmp = WebViewActivity.loadBitmap(image);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
                bmp.recycle();
                msg.thumbData = WebViewActivity.bitmapToByteArray(thumbBmp, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            this.activity.weChatApi.sendReq(req);
        } else {
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }

    /**
     * Same flow as qzone, aimed at the weibo package id.
     */
    public void weibo(String socialUrl) {
        String id = "com.sina.weibo";
        if (this.activity.isPackageInstalled(id)) {
            Intent intent = new Intent("android.intent.action.SEND");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", socialUrl);
            intent.setPackage(id);
            this.activity.startActivity(Intent.createChooser(intent, "Share with"));
        } else {
            Uri uri = Uri.parse("market://details?id=" + id);
            Intent it = new Intent("android.intent.action.VIEW", uri);
            this.activity.startActivity(it);
        }
    }
}
