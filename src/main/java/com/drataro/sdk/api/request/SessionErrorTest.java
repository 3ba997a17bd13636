package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONObject;

/**
 * Calls the server's session check; the answer goes through SessionErrorTest$1.
 */
public class SessionErrorTest extends BaseRequest {
	public SessionErrorTest(Context context) {
		super(context);
	}

	final boolean requiredResultProc(JSONObject jResult) {
		return true;
	}

	public void request(APICallback callback) {
		apiManager.call("sessionErrorTest.m", new JSONObject(), new SessionErrorTest$1(this, callback));
	}
}
