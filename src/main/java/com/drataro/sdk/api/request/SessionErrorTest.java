/*
 * Sends an empty JSON object to sessionErrorTest.m and passes the answer through ResultCallback.
 * ResultCallback calls requiredResultProc, which here only returns true, and then the caller's
 * callback if one was given.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONObject;

/**
 * Calls the server's session check; the answer goes through ResultCallback.
 */
public class SessionErrorTest extends BaseRequest {
	public SessionErrorTest(Context context) {
		super(context);
	}

	final boolean requiredResultProc(JSONObject jResult) {
		return true;
	}

	public void request(APICallback callback) {
		// A fresh empty object on each call, so this request adds no parameters of its own.
		apiManager.call("sessionErrorTest.m", new JSONObject(), new ResultCallback(this, callback));
	}

	private static class ResultCallback implements APICallback {
		/**
		 * Held so the static callback can reach requiredResultProc.
		 */
		final SessionErrorTest sessionErrorTest;
		private final APICallback apiCallback;

		ResultCallback(SessionErrorTest sessionErrorTest, APICallback apiCallback) {
			this.sessionErrorTest = sessionErrorTest;
			this.apiCallback = apiCallback;
		}

		@Override
		public void response(String code, JSONObject resultData) {
			// Runs for every result code, not only "000", before the caller's callback, which may be null.
			this.sessionErrorTest.requiredResultProc(resultData);
			if (this.apiCallback != null)
				this.apiCallback.response(code, resultData);
		}
	}
}
