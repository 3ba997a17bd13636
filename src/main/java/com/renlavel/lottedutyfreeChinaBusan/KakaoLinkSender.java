package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoLinkSender {
    private static KakaoLinkSender instance = null;

    /**
     * Sent as the apiver parameter on both kinds of link.
     */
    private static String API_VERSION = "2.0";
    private static String BASE_URL = "kakaolink://sendurl";
    private static Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static String ENCODING_NAME = UTF8_CHARSET.name();

    private Context context;
    private String linkUrl;

    private KakaoLinkSender(Context context) {
        this.context = context;
        this.linkUrl = buildBaseUrl();
    }

    /**
     * Returns the stored instance when one is set, otherwise a new sender bound to the given
     * context.
     */
    public static KakaoLinkSender getInstance(Context context) {
        if(instance != null)
            return instance;
        else
            return new KakaoLinkSender(context);
    }

    /**
     * startActivity throws ActivityNotFoundException if nothing handles the kakaolink scheme.
     * isKakaoTalkInstalled tests the same intent beforehand.
     */
    private void launchIntent(Activity activity, String kakaoUrl) {
        activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(kakaoUrl)));
    }

    /**
     * Each pair ends with an ampersand, so the URL keeps a trailing one. appendParam("msg", "hi
     * there") appends msg=hi+there&, because URLEncoder turns a space into a plus. A null value
     * would throw, which is why callers reject empty arguments first.
     */
    private void appendParam(String key, String value) {
        try {
            linkUrl += key + "=" + URLEncoder.encode(value, ENCODING_NAME) + "&";
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each element must be a Map with String keys, or the casts throw ClassCastException, and a
     * null list throws in the loop. The result is {"metainfo":[{...},...]}, URL-encoded after
     * metainfo=. A JSONException skips the final put, so metainfo=%7B%7D is sent.
     */
    private void appendMetaInfo(ArrayList metaInfoArray) {
        linkUrl += "metainfo=";

        JSONObject metaInfo = new JSONObject();
        JSONArray array = new JSONArray();

        try {

            for (Object info : metaInfoArray) {
                JSONObject jObj = new JSONObject();
                Map map = (Map) info;
                Set keys = map.keySet();

                for (Object key : keys) {
                    jObj.put((String) key, map.get(key));
                }

                array.put(jObj);
            }

            metaInfo.put("metainfo", array);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        try {
            linkUrl += URLEncoder.encode(metaInfo.toString(), ENCODING_NAME);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Whitespace-only text counts as empty, since trimming leaves length 0.
     */
    private boolean isEmpty(String str) {

        if (str == null) {
            return true;
        } else if (str.trim().length() == 0) {
            return true;
        }

        return false;
    }

    private String buildBaseUrl() {
        return BASE_URL + "?";
    }

    // 카카오톡으로 텍스트와 link를 전송
    public void sendLink(Activity activity, String url, String message, String appId, String appVer, String encoding) {
        // Any null or blank argument throws before linkUrl is touched.
        if (isEmpty(url) || isEmpty(message) || isEmpty(appId) || isEmpty(appVer) || isEmpty(encoding)) {
            throw new IllegalArgumentException();
        }

        try {
            // 받는 encoding 지원여부에 따른 전송 Text변환
            if (UTF8_CHARSET.equals(Charset.forName(encoding))) {
                message = new String(message.getBytes(encoding), ENCODING_NAME);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Resetting here keeps parameters from an earlier send on the same instance out of this
        // URL.
        linkUrl = buildBaseUrl();
        appendParam("url", url);
        appendParam("msg", message);
        appendParam("apiver", API_VERSION);
        appendParam("appid", appId);
        appendParam("appver", appVer);
        appendParam("type", "link");

        // 카카오 톡 실행 Intent
        launchIntent(activity, linkUrl);
    }

    // 카카오톡으로 텍스트와 앱 실행 버튼이 있는 link를 전송
    public void sendAppLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding, ArrayList metaInfo) {
        // appName is also required here, while the metaInfo list is not checked.
        if (isEmpty(url) || isEmpty(message) || isEmpty(appId) || isEmpty(appVer) || isEmpty(appName) || isEmpty(encoding)) {
            throw new IllegalArgumentException();
        }

        try {
            // 받는 encoding 지원여부에 따른 전송 Text변환
            if (UTF8_CHARSET.equals(Charset.forName(encoding))) {
                message = new String(message.getBytes(encoding), ENCODING_NAME);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // type=app together with appname marks this as an app-launch link, unlike type=link in
        // sendLink.
        linkUrl = buildBaseUrl();
        appendParam("url", url);
        appendParam("msg", message);
        appendParam("apiver", API_VERSION);
        appendParam("appid", appId);
        appendParam("appver", appVer);
        appendParam("appname", appName);
        appendParam("type", "app");

        // metainfo comes after the trailing ampersand of the type pair, so it is the last
        // parameter and has no ampersand of its own.
        appendMetaInfo(metaInfo);

        // 카카오 톡 실행
        launchIntent(activity, linkUrl);
    }

    /**
     * Returns true only when at least one activity matches with the default category. A null or
     * empty result list gives false.
     */
    public boolean isKakaoTalkInstalled() {
        Uri uri = Uri.parse(BASE_URL);
        Intent intent = new Intent(Intent.ACTION_SEND, uri);

        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (list == null) {
            return false;
        } else if (list.size() > 0) {
            return true;
        } else {
            return false;
        }
    }
}
