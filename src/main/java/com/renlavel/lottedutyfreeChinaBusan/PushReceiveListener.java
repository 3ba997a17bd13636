/*
 * Handles a push delivered by the push SDK. For any push type other than "N" it reads the message
 * fields from the bundle and takes the landing URL from the "l" key of the JSON in "d". It then
 * records the message in the service's history and posts a notification that opens PopupActivity.
 * When the app's package owns the top task, it also either downloads the image for
 * ImageNotificationCallback or, with no image, opens TransActivity right away.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;

import com.drataro.sdk.OnReceivePushListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

class PushReceiveListener implements OnReceivePushListener {
  String messageId;
  String message;
  String imageUrl;
  String receivedTime;
  final GCMIntentService service;
  final String pushType;
  String title;
  JSONObject pushData;
  String landingUrl;

  PushReceiveListener(GCMIntentService service, String pushType) {
    this.service = service;
    this.pushType = pushType;

    messageId = null;
    message = null;
    imageUrl = null;
    receivedTime = null;

    title = ""; // title
    landingUrl = null;
  }

  @Override
  public boolean onReceive(Context context, Bundle bundle) {

    // Pushes of type "N" are ignored and the method just returns false.
    if (!pushType.equals("N")) {
      messageId = bundle.getString("i");
      title = bundle.getString("notiTitle");
      message = bundle.getString("notiMsg");
      imageUrl = bundle.getString("notiImg");

      bundle.getString("message");
      bundle.getString("t");
      String d = bundle.getString("d");
      try {
        pushData = new JSONObject(d);
        landingUrl = pushData.getString("l");
      } catch (JSONException e) {
        e.printStackTrace();
        landingUrl = "00";
      }

      // The landing URL falls back to "00" in several cases: "d" cannot be parsed, "l" is missing,
      // or the value is not a web URL (for example "abc").
      if (!Patterns.WEB_URL.matcher(landingUrl).matches()) {
        landingUrl = "00";
      }

      // The history entry is saved under code "00" as message, landing URL, title and image URL
      // joined by "|"; a null field is written as "null".
      this.service.saveMessageHistory("00", message + "|" + landingUrl + "|" + title + "|" + imageUrl);

            /* NotificationBar에 표시하기 */

      java.text.DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
      // Receive time as 14 digits, year through seconds, in the device's default time zone; it is
      // passed on as sd.
      receivedTime = df.format(new Date());
      boolean chk = NotificationHelper.isAppRunning(context, NotificationHelper.PACKAGE_NAME);

      if (chk == false) {
        NotificationHelper.showNotification(this.service,
                        title,
                        message,
                        landingUrl,
                        imageUrl,
                        receivedTime,
                        messageId,
                        R.drawable.icon_alert,
                        PopupActivity.class,
                        "0");

      } else {
        // 실행중일 때는 기존과 동일
        NotificationHelper.showNotification(this.service,
                        title,
                        message,
                        landingUrl,
                        imageUrl,
                        receivedTime,
                        messageId,
                        R.drawable.icon_alert,
                        PopupActivity.class,
                        "0");

        ImageDownloadTask task = new ImageDownloadTask(context, new ImageNotificationCallback(this, context));
        // Uses the same "longer than 5 characters" test as the notification's message type.
        if (imageUrl != null && imageUrl.length() > 5) // 어플이 실행중 일때는 이미지를 받기위한 함수호출
        {
          task.execute(imageUrl);
        } else {
          // Only reached when the image test failed, so the extras here always carry mt "01";
          // sending the pending intent opens TransActivity at once.
          PendingIntent senderPendingIntent;

          try {
            Intent senderIntent = new Intent(context, TransActivity.class);
            senderIntent.putExtra("cd", "00");
            senderIntent.putExtra("title", title);
            senderIntent.putExtra("durl", landingUrl);
            if (imageUrl != null && imageUrl.length() > 5) {
              senderIntent.putExtra("mt", "02");
            } else {
              senderIntent.putExtra("mt", "01");
            }
            senderIntent.putExtra("msg", message);
            senderIntent.putExtra("sd", receivedTime);
            senderIntent.putExtra("_id", messageId);
            senderPendingIntent =
                            PendingIntent.getActivity(context, 0, senderIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            senderPendingIntent.send();

          } catch (PendingIntent.CanceledException e) {
            System.out.println(e.toString());
          }
        }
      }
    }

    return false;
  }
}
