/*
 * Builds the posting URI step by step in postingUrl. sendArticle checks the required values,
 * resets the URI to the bare base with "?", and appends each parameter URL-encoded as key=value&.
 * It adds urlinfo as one JSON string when given, then starts an ACTION_SEND intent with the
 * result.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts an article to KakaoStory the way KakaoLinkSender sends to KakaoTalk: the parameters go
 * URL-encoded into a storylink URI that the KakaoStory app receives by intent.
 */
public class KakaoStorySender {
    private static final String API_VERSION = "1.0";
    private static final String BASE_URL = "storylink://posting";
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    private static final String ENCODING_NAME = UTF8_CHARSET.name();

    /**
     * Shared by appendParam and sendArticle, and reset at the start of each send so parameters
     * from an earlier send never carry over.
     */
    private String postingUrl;

    private KakaoStorySender() {
        this.postingUrl = buildBaseUrl();
    }

    /** A fresh sender each time; the context is not needed to build the posting. */
    public static KakaoStorySender getInstance(Context context) {
        return new KakaoStorySender();
    }

    private String buildBaseUrl() {
        return BASE_URL + "?";
    }

    private void appendParam(String key, String value) {
        try {
            // Every parameter ends in "&", so the finished URI always ends with a trailing "&";
            // for example, the query part starts "post=hi&appid=a&".
            postingUrl += key + "=" + URLEncoder.encode(value, ENCODING_NAME) + "&";
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform supports, so this catch is not reached with
            // ENCODING_NAME.
            e.printStackTrace();
        }
    }

    private static boolean isEmpty(String str) {
        // Unlike StringUtil.isEmpty, whitespace-only text counts as empty here.
        return str == null || str.trim().length() == 0;
    }

    /**
     * post is the article text; urlInfo (title, imageurl, type, ...) describes the linked page and
     * goes along as one JSON object.
     */
    public void sendArticle(Activity activity, String post, String appId, String appVer, String encoding,
                            Map<String, String> urlInfo) {
        // Any missing required value throws before an intent is built or postingUrl is reset.
        if (isEmpty(post) || isEmpty(appId) || isEmpty(appVer) || isEmpty(encoding)) {
            throw new IllegalArgumentException();
        }
        try {
            if (UTF8_CHARSET.equals(Charset.forName(encoding))) {
                post = new String(post.getBytes(encoding), ENCODING_NAME);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        postingUrl = buildBaseUrl();
        appendParam("post", post);
        appendParam("appid", appId);
        appendParam("appver", appVer);
        appendParam("apiver", API_VERSION);
        if (urlInfo != null) {
            JSONObject info = new JSONObject();
            try {
                // A JSONException stops the copy, but the entries already added are still sent.
                for (Map.Entry<String, String> entry : urlInfo.entrySet()) {
                    info.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            appendParam("urlinfo", info.toString());
        }
        // startActivity throws ActivityNotFoundException when no installed app handles the URI.
        activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(postingUrl)));
    }
}
