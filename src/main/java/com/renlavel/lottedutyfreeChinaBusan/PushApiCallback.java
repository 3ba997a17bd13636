/*
 * Logs the outcome of a push-service request made through the SDK's APICallback: the result code,
 * then the result JSON pretty-printed with three-space indents, both under the activity's log tag
 * reached through the bridge.
 */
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
    public void response(String code, JSONObject resultData) {
        AppLogger.log(this.bridge.activity.logTag, "code : " + code);
        try {
            AppLogger.log(this.bridge.activity.logTag, "resultData : " + resultData.toString(3));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
