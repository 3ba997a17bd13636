/*
 * Turns each API call into one JSONObject result for the callback. send builds the body and does
 * the blocking POST, call chooses the thread, and deliver extracts the code. Failures of the
 * request itself become an error JSON instead of an exception, so a given callback still gets an
 * answer.
 */
package com.drataro.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.drataro.sdk.bean.Logs;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Posts a request's JSON to {@code PMSUtil.getServerUrl(context) + api} and hands the answer's
 * {@code code} and the whole answer JSON to the callback. The body is the request's JSON plus
 * {@code appKey} (when absent) and the stored {@code appUserId}.
 *
 * <p>Called on the main thread, the call runs on a new thread and the callback is posted back to
 * the main thread; called on any other thread (a background task), the call and the callback run
 * on the calling thread. A call that gets no JSON answer reaches the callback with
 * {@link #CODE_NETWORK_ERROR}. With the stored {@code api_log_flag} "Y" each call is written to
 * TBL_LOGS as flag "A".
 */
public class APIManager {
	/**
	 * Reported as the code both for failed calls and for answers that lack a code field.
	 */
	public static final String CODE_NETWORK_ERROR = "-1";

	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public interface APICallback {
		void response(String code, JSONObject resultData);
	}

	private final Context mContext;

	public APIManager(Context context) {
		mContext = context;
	}

	public void call(final String api, final JSONObject param, final APICallback callback) {
		// Looper.myLooper() is null on a plain thread, which also differs from the main looper, so
		// such threads run the call directly.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			deliver(callback, send(api, param));
			return;
		}
		// Created before the worker starts, so the worker can post the result back to the main
		// looper.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject result = send(api, param);
				handler.post(new Runnable() {
					@Override
					public void run() {
						deliver(callback, result);
					}
				});
			}
		}, "PMS-" + api).start();
	}

	private static void deliver(APICallback callback, JSONObject result) {
		if (callback != null) {
			// An answer without "code" is reported as CODE_NETWORK_ERROR even though it arrived,
			// e.g. {"msg":"ok"} gives code "-1".
			callback.response(result.optString("code", CODE_NETWORK_ERROR), result);
		}
	}

	/** Returns the answer JSON, or {code: CODE_NETWORK_ERROR, msg} when there is none. */
	private JSONObject send(String api, JSONObject param) {
		JSONObject result;
		String body = "";
		HttpURLConnection conn = null;
		try {
			// Copies param through its text, so adding keys never changes the caller's object; a
			// null param starts from {}.
			JSONObject req = new JSONObject(param == null ? "{}" : param.toString());
			// A caller's appKey is kept, but appUserId is always replaced by the stored value.
			if (!req.has("appKey")) {
				req.put("appKey", PMSUtil.getApplicationKey(mContext));
			}
			req.put("appUserId", PMSUtil.getAppUserId(mContext));
			body = req.toString();
			CLog.i("call " + api + ":" + body);

			conn = (HttpURLConnection) new URL(PMSUtil.getServerUrl(mContext) + api).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes(StandardCharsets.UTF_8));
			out.close();

			int status = conn.getResponseCode();
			// Statuses from 400 up are read from the error stream, so a 500 whose body is
			// {"code":"E1"} reaches the callback with code "E1".
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			// getErrorStream can be null. The buffer then stays empty, and parsing "" below
			// throws, which yields the error result.
			if (in != null) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
			}
			// An empty or non-JSON answer throws here and is turned into the error result in the
			// catch below.
			result = new JSONObject(buf.toString("UTF-8"));
		} catch (Exception e) {
			CLog.e(api + " failed:" + e);
			result = new JSONObject();
			try {
				result.put("code", CODE_NETWORK_ERROR);
				result.put("msg", String.valueOf(e));
			} catch (Exception ignored) {
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		CLog.i("result " + api + ":" + result);

		// Runs after the result is fixed, so failed calls are logged too; param is empty when
		// building the body failed.
		if ("Y".equals(new Prefs(mContext).getString("api_log_flag"))) {
			Logs logs = new Logs();
			logs.date = DateUtil.getNowDateMo();
			logs.time = DateUtil.getNowTime();
			logs.logFlag = "A";
			logs.api = api;
			logs.param = body;
			logs.result = result.toString();
			PMSDB.getInstance(mContext).insertLog(logs);
		}
		return result;
	}
}
