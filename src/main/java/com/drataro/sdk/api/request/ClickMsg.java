package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONArray;
import org.json.JSONException;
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

	public JSONObject getParam(JSONArray userMsgIds, JSONArray msgIds) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("userMsgIds", userMsgIds == null ? new JSONArray() : userMsgIds);
			param.put("msgIds", msgIds == null ? new JSONArray() : msgIds);
		} catch (JSONException e) {
			e.printStackTrace();
			param = null;
		}
		return param;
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
