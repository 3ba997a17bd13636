/*
 * Sends the clicked-message report to clickMsg.m with the two id lists given to getParam. When the
 * answer arrives, requiredResultProc runs only for code "000", and every answer is then handed to
 * the caller's callback, which may be null.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports clicked messages (the queued click_list) as lists of user message ids and message ids.
 */
public class ClickMsg extends BaseRequest {
	public ClickMsg(Context context) {
		super(context);
	}

	final boolean requiredResultProc(JSONObject jResult) {
		return true;
	}

	public void request(JSONArray userMsgIds, JSONArray msgIds, final APICallback callback) {
		apiManager.call("clickMsg.m", getParam(userMsgIds, msgIds), new APICallback() {
			@Override
			public void response(String code, JSONObject resultData) {
				if ("000".equals(code)) {
					requiredResultProc(resultData);
				}
				if (callback != null) {
					callback.response(code, resultData);
				}
			}
		});
	}
}
