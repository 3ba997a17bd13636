/*
 * Holds app-wide constants (URLs, handler paths, file names, limits) and static helpers for push
 * handling: building the app query string, posting the push notification that opens a given
 * activity with the message fields as extras, and checking whether the package is in the
 * foreground, in the background or not running. Both notification methods follow one flow: pick
 * the code, fill the extras, wrap the intent in a one-shot PendingIntent, build the notification
 * from legacy fields via recoverBuilder, and post it under one fixed id. The run-state helpers ask
 * ActivityManager for the top task first and then for the process list.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * 各種定数と通知処理。
 */
public class NotificationHelper {
    public static final String NOTIFICATION_ACTION = "com.renlavel.lottedutyfreeChinaBusan.notification";
    
    public static final String INFO_FILE_NAME = "dutyfree_info.ini";

    public static final String DB_FILE_NAME = "DB.db";

    public static final String TERMS_FILE_NAME = "terms.txt";

    public static final String JS_INTERFACE_NAME = "androidbridge";

    public static final int LIST_LIMIT = 50;
    
    
    public static final String MARKET_URL = "market://details?id=com.renlavel.lottedutyfreeChinaBusan";
    public static final String SEARCH_URL = "http://m.apk.hiapk.com/#search:示例商店";

    static final int NOTIFICATION_ID = 100;

    public static final String PACKAGE_NAME = "com.renlavel.lottedutyfreeChinaBusan";

    public static final String HTTP_PREFIX = "http://";

    public static final String HTTPS_PREFIX = "https://";

     public static String HOST = "m.shop.example";
     public static String HOST_WWW = "www.m.shop.example";
     
     

    /**
     * Computed once when the class is initialized, so assigning a new HOST later does not change
     * BASE_URL, BASE_SECURE_URL or the URLs built from BASE_URL.
     */
    public static String BASE_URL = HTTP_PREFIX + HOST;

    public static String BASE_SECURE_URL = HTTPS_PREFIX + HOST;

    public static String ERROR_NOTICE_URL = BASE_URL + "/notice/error_notice.htm";

    public static String CARD_RETURN_URL = BASE_URL + "/handler/CardAccount-Return";
    
    public static String VERSION_INI_URL = "http://img.shop.example/static-root/mdfs_bs_version.ini";

    public static final String PATH_INDEX_START = "/handler/Index-Start";

    public static final String PATH_BASKET_START = "/handler/BasketView-Start";
    
    public static final String PATH_BASKET_TODAY = "/handler/BasketView?IS_TODAY_MODE=1";

    public static final String PATH_BASKET_WISH = "/handler/BasketView-WishProduct";

    public static final String PATH_MYPAGE_MAIN = "/handler/Mypage-Main";

    public static final String PATH_MYPAGE_TIME_CHECK = "/handler/Mypage-TimeCheck";

    public static final String PATH_MYPAGE_ORDER_LIST = "/handler/Mypage-OrderList";

    public static final String PATH_SHOPPING_GUIDE = "/handler/ShoppingGuide-ShoppingGuide";

    public static final String PATH_CUSTOMER_COUNSEL = "/handler/Customer-Counsel";

    public static final String PATH_AUTO_LOGIN = "/handler/Member-AutoLogin";

    public static final String SHOPPING_NOTICE_URL = "file:///android_asset/shopping_notice.html";
    
    public static final String URL_SCHEME = "lottedutyfreeBusanChina";

    public static final String URL_HOST = "lottedutyfreeBusanChina";

    public static final String QR_CODE_TYPE = "qrcode";
    
    /**
     * 10 minutes: 10 × 60 × 1000 = 600,000 ms.
     */
    public static final int TIMEOUT_MS = 10 * 60 * 1000;

    /**
     * Passing true returns only "?"; passing false returns the app parameter string, which starts
     * with "&" so it can follow existing parameters, e.g.
     * "&checkApp=App&PhoneType=Android&regId=...&appVer=...&maketV=G". The values are read from
     * LotteDfsApplication's static fields at call time, and a null field appears as the text
     * "null".
     */
    public static String buildQueryString(boolean isFirst) {
        String queryString = "";

        if (isFirst) {
            queryString = "?";
        } else {
            queryString = "&checkApp=" + "App" + "&PhoneType=" + "Android" + "&regId=" + LotteDfsApplication.registrationId + "&appVer="
                    + LotteDfsApplication.versionName + "&maketV=G";
        }
        return queryString;
    }

    /**
     * Push受信時にNotificationエリアに通知を行う。
     * 
     * @param context 呼び出し元のコンテキスト
     * @param title タイトル
     * @param message 本文
     * @param tUrl 遷移先URL
     * @param iUrl イメージ表示用URL
     * @param sd 送信日付
     * @param id ID
     * @param codeList "0"の場合はコード"00"を使う
     */
    public static void showNotification(Context context,
                    String title,
                    String message,
                    String tUrl,
                    String iUrl,
                    String sd,
                    String id,
                    int iconId,
                    Class clazz,
                    String codeList) {
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String codeNo = null;
        String mt = null;
        // codeList must be non-null; "0" sends the fixed code "00", and any other value sends the
        // sd value as the code.
        if (codeList.equals("0")) {
            codeNo = "00";
        } else {
            codeNo = sd;
        }

        Intent intent = new Intent(context, clazz);
        intent.putExtra("cd", codeNo);
        intent.putExtra("title", title);
        intent.putExtra("durl", tUrl);
        // Message type "02" marks a message with an image: an image URL longer than 5 characters
        // qualifies, while null, empty or short strings such as "a.png" give "01".
        if (iUrl != null && iUrl.length() > 5) {
            mt = "02";
        } else {
            mt = "01";
        }
        intent.putExtra("mt", mt);
        intent.putExtra("iurl", iUrl);
        intent.putExtra("msg", message);
        intent.putExtra("sd", sd);
        intent.putExtra("_id", id);

        // NEW_TASK lets the activity start from a non-activity context such as a service;
        // SINGLE_TOP reuses the activity if it is already on top, delivering the intent to it
        // instead of creating another instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of the
        // pending intent left by the previous call for the same activity, and FLAG_ONE_SHOT lets
        // it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notif = new Notification();
        notif.icon = R.drawable.icon_alert; // The icon resource to use as the small-icon.
        notif.tickerText = title; // The text to show in the status bar.
        notif.when = System.currentTimeMillis(); // The time that the
                                                 // notification will
                                                 // be
                                                 // shown

        notif.vibrate = new long[] { 500, 500 };
        // AUTO_CANCEL removes the notification when it is tapped; the vibrate pattern above waits
        // 500 ms, then vibrates for 500 ms.
        notif.flags = Notification.FLAG_AUTO_CANCEL;

        // recoverBuilder turns the legacy fields set above into a builder, so icon, ticker, time,
        // vibration and flags carry over while title, text and tap intent are added.
        notif = Notification.Builder.recoverBuilder(context, notif).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();

        // The fixed id 100 makes each new push replace the previous notification instead of
        // stacking.
        mNM.notify(NOTIFICATION_ID, notif);
    }

    /**
     * mode가 0이면 Intent에 부가 정보를 넣지 않고 통지한다.
     */
    public static void showNotificationIf(Context context,
                    String title,
                    String message,
                    String tUrl,
                    String iUrl,
                    String sd,
                    String id,
                    int iconId,
                    Class clazz,
                    String codeList,
                    int mode) {
        // Same flow as showNotification, except that with mode 0 the activity is started with no
        // extras, so it receives none of the message fields.
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String codeNo = null;
        String mt = null;
        if (codeList.equals("0")) {
            codeNo = "00";
        } else {
            codeNo = sd;
        }

        Intent intent = new Intent(context, clazz);
        if (mode != 0) {
            intent.putExtra("cd", codeNo);
            intent.putExtra("title", title);
            intent.putExtra("durl", tUrl);
            if (iUrl != null && iUrl.length() > 5) {
                mt = "02";
            } else {
                mt = "01";
            }
            intent.putExtra("mt", mt);
            intent.putExtra("iurl", iUrl);
            intent.putExtra("msg", message);
            intent.putExtra("sd", sd);
            intent.putExtra("_id", id);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notif = new Notification();
        notif.icon = R.drawable.icon_alert; // The icon resource to use as the small-icon.
        notif.tickerText = title; // The text to show in the status bar.
        notif.when = System.currentTimeMillis(); // The time that the
                                                 // notification will
                                                 // be
                                                 // shown

        notif.vibrate = new long[] { 500, 500 };
        notif.flags = Notification.FLAG_AUTO_CANCEL;

        notif = Notification.Builder.recoverBuilder(context, notif).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();

        mNM.notify(NOTIFICATION_ID, notif);
    }

    /**
     * 현재 최상단 태스크가 해당 패키지인지 체크
     * 
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isAppRunning(Context context, String packageName) {
        // Returns true only when the top activity of the most recent task belongs to packageName,
        // so an app running only in the background gives false. On Android 5.0 and later
        // getRunningTasks reports only the caller's own tasks.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        for (ActivityManager.RunningTaskInfo tInfo : taskInfo) {
            if (tInfo.topActivity.getPackageName().equals(packageName))
                return true;
        }
        // 프로세스 목록은 확인만 하고 결과에는 반영하지 않는다
        for (int i = 0; i < procInfos.size(); i++) {
            if (procInfos.get(i).processName.equals(packageName)) {
                break;
            }
        }

        return false;
    }
    /**
     * 어플리케이션 실행 상태 값 반환 <br>
     * 1 : 프로그램 최상단에서 실행 <br>
     * 2 : 프로그램 뒷단에서 실행(Background) <br>
     * 0 : 프로그램이 완전히 종료된 상태 <br>
     * 
     * @param context
     *            현재 context
     * @param packageName
     *            runningInfoPackageName
     * @return 실행 상태
     */
    public static int getAppRunState(Context context, String packageName) {
        // Checks the top task first and the process list second. A top activity from packageName
        // gives 1. Otherwise a running process whose name equals packageName gives 2, and if
        // neither matches the result is 0. An app's default process is named after its package, so
        // a backgrounded app with a live process yields 2.
        int runState = 1;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
        @SuppressWarnings("deprecation")
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

        boolean chkRunning = false;
        for (ActivityManager.RunningTaskInfo tInfo : taskInfo) {
            if (tInfo.topActivity.getPackageName().equals(packageName)) {
                chkRunning = true;
                break;
            }
        }
        if (chkRunning) {
            runState = 1; // 최상단에서 실행 되고 있는 상태
        } else {
            chkRunning = false;
            for (int i = 0; i < procInfos.size(); i++) {
                if (procInfos.get(i).processName.equals(packageName)) {
                    chkRunning = true;
                    break;
                }
            }
            if (chkRunning) {
                runState = 2; // 뒷단에서 실행 되고 있는 상태
            } else {
                runState = 0;// 프로그램이 완전히 종료된 상태
            }
        }
        return runState;
    }

}
