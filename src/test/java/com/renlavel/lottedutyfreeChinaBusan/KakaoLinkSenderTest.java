/*
 * Checks the URIs KakaoLinkSender builds. sendLink and sendAppLink each start an ACTION_SEND
 * activity whose data is a kakaolink URI with percent-encoded parameters in a fixed order, and a
 * blank message is rejected before anything starts.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KakaoLinkSenderTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final KakaoLinkSender sender = KakaoLinkSender.getInstance(activity);

    @Test
    public void sendLinkStartsKakaoLinkWithEncodedParams() {
        // A message that is only a space is rejected with IllegalArgumentException before any
        // activity starts.
        assertThrows(IllegalArgumentException.class,
                () -> sender.sendLink(activity, "http://127.0.0.1/item?id=1", " ", "app.id", "1.0", "UTF-8"));
        sender.sendLink(activity, "http://127.0.0.1/item?id=1&c=2", "안녕 hi", "app.id", "1.0", "UTF-8");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The parameters come in the order url, msg, apiver, appid, appver, type, each followed by
        // "&". The url's ":", "/", "?", "=" and "&" are escaped, and the message's UTF-8 bytes are
        // percent-encoded with the space written as "+".
        assertEquals("kakaolink://sendurl?url=http%3A%2F%2F127.0.0.1%2Fitem%3Fid%3D1%26c%3D2"
                + "&msg=%EC%95%88%EB%85%95+hi&apiver=2.0&appid=app.id&appver=1.0&type=link&", intent.getDataString());
    }

    @Test
    public void sendAppLinkAddsAppNameAndMetainfoLast() throws Exception {
        ArrayList<Map<String, String>> metaInfo = new ArrayList<>();
        // LinkedHashMap keeps insertion order, so the JSON compared below has os before
        // executeurl.
        Map<String, String> android = new LinkedHashMap<>();
        android.put("os", "android");
        android.put("executeurl", "open?x=1");
        metaInfo.add(android);
        sender.sendAppLink(activity, "http://127.0.0.1/", "msg", "app.id", "1.0", "Shop", "UTF-8", metaInfo);
        String json = "{\"metainfo\":[{\"os\":\"android\",\"executeurl\":\"open?x=1\"}]}";
        // The app variant inserts appname before type=app and puts metainfo last, as URL-encoded
        // JSON of the list, with no trailing "&".
        assertEquals("kakaolink://sendurl?url=http%3A%2F%2F127.0.0.1%2F&msg=msg&apiver=2.0&appid=app.id&appver=1.0"
                + "&appname=Shop&type=app&metainfo=" + URLEncoder.encode(json, "UTF-8"),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
