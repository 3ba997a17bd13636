package com.renlavel.lottedutyfreeChinaBusan;

import com.renlavel.lottedutyfreeChinaBusan.util.AppLogger;
import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PMS 요청결과
 *
 */
class PushApiCallback implements APICallback {
    final WebJsBridge bridge;

    PushApiCallback(WebJsBridge b) {
        this.bridge = b;
    }

    @Override
    public void response(String arg0, JSONObject arg1) {
        AppLogger.log(this.bridge.activity.logTag, "arg0 : " + arg0);
        try {
            AppLogger.log(this.bridge.activity.logTag, "arg1 : " + arg1.toString(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
