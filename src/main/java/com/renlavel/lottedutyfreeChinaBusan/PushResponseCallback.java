/*
 * Logs an APIManager response: the code and the JSON pretty-printed with 3-space indentation under
 * the LotteDutyfreeActivity tag, printing the stack trace if formatting fails.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;
import com.drataro.sdk.api.APIManager;

import org.json.JSONException;
import org.json.JSONObject;

class PushResponseCallback implements APIManager.APICallback {

    final LotteDutyfreeActivity activity;

    PushResponseCallback(LotteDutyfreeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void response(String code, JSONObject json) {

        AppLogger.d("LotteDutyfreeActivity", code + "");
        try {
            AppLogger.d("LotteDutyfreeActivity", json.toString(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
