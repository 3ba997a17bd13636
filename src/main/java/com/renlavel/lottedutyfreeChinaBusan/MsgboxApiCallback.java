/*
 * Serves as the API callback for the message popup activity. Its response method accepts a type
 * and a JSON body and takes no action on either.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONObject;

class MsgboxApiCallback implements APICallback {
    final MsgboxPopupActivity activity;

    MsgboxApiCallback(MsgboxPopupActivity activity) {
        this.activity = activity;
    }

    public void response(String type, JSONObject json) {
    }
}
