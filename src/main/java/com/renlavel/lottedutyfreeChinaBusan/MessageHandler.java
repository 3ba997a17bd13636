/*
 * Carries out navigation requests posted by the JavaScript bridge, on the Looper of the thread
 * that constructs it. What 1 finishes the activity. What 2 opens the start page in WebViewActivity
 * and then finishes the activity. Any other value is ignored.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

class MessageHandler extends Handler {
    final MessageListActivity activity;

    MessageHandler(MessageListActivity activity) {
        this.activity = activity;
    }

    public void handleMessage(Message msg) {
        Intent intent;
        switch (msg.what) {
            case 1:
                Log.d("devtag", "MessageListActivity  mHandler  case1");
                activity.finish();
                break;
            case 2:
                Log.d("devtag", "MessageListActivity  mHandler  case2");
                // Builds the start URL from BASE_URL plus /handler/Index-Start, with fixed query
                // flags and the registration id and version name appended exactly as stored.
                String directUrl = NotificationHelper.BASE_URL + "/handler/Index-Start" + "?checkApp=App" + "&PhoneType=Android" + "&regId=" + LotteDfsApplication.registrationId + "&appVer=" + LotteDfsApplication.versionName + "&maketV=" + "G";
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", directUrl);
                // CLEAR_TOP with SINGLE_TOP reuses an existing WebViewActivity in the task and
                // clears the activities above it, instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.prefsEditor.putString("isAlreadyStart", "");
                activity.prefsEditor.putString("direct_url", directUrl);
                // commit writes synchronously, so the cleared isAlreadyStart and the saved
                // direct_url are stored before the next activity starts.
                activity.prefsEditor.commit();
                activity.startActivity(intent);
                activity.finish();
                break;
        }
    }
}
