/*
 * Collects one day's stored logs into a JSON request and sends it to collectLog.m. request records
 * the date in pLogDate, and getParam reads that date's "A" and "P" rows through readLogs. The
 * wrapping callback runs requiredResultProc only on code "000"; it deletes that date's rows and
 * marks the day as sent. request must set pLogDate before the call, because requiredResultProc
 * reads it when the answer arrives.
 */
package com.drataro.sdk.api.request;

import android.content.Context;
import android.database.Cursor;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one day's TBL_LOGS rows (API logs "A" and private-channel logs "P"). On success the sent
 * rows are deleted and the day is recorded: pref_oneday_log true, pref_yesterday today.
 */
public class CollectLog extends BaseRequest {
	/**
	 * Set by request and read by requiredResultProc when the answer comes back, so it always holds
	 * the date of the most recent request.
	 */
	private String pLogDate;

	public CollectLog(Context context) {
		super(context);
	}

	final boolean requiredResultProc(JSONObject jResult) {
		mDB.deleteLog(pLogDate);
		mPrefs.putBoolean("pref_oneday_log", true);
		mPrefs.putString("pref_yesterday", DateUtil.getNowDateMo());
		return true;
	}

	/**
	 * With no cursor this returns an empty array. A JSONException stops the loop but keeps the
	 * rows already added, and the cursor is closed either way.
	 */
	private JSONArray readLogs(String flag, String date) {
		JSONArray logs = new JSONArray();
		Cursor c = mDB.selectLog(flag, date);
		if (c == null) {
			return logs;
		}
		try {
			while (c.moveToNext()) {
				JSONObject log = new JSONObject();
				log.put("time", PMSDB.getStringFromCursor(c, "_TIME"));
				if ("A".equals(flag)) {
					log.put("api", PMSDB.getStringFromCursor(c, "API"));
					log.put("param", PMSDB.getStringFromCursor(c, "PARAM"));
					log.put("result", PMSDB.getStringFromCursor(c, "RESULT"));
				} else {
					log.put("privateLog", PMSDB.getStringFromCursor(c, "PRIVATELOG"));
				}
				logs.put(log);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			c.close();
		}
		return logs;
	}

	/**
	 * @param date 로그 일자 (yyyyMMdd)
	 */
	public JSONObject getParam(String date) {
		// On a JSONException the whole object is dropped, and apiManager.call then receives null
		// as its parameters.
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("logDate", date);
			param.put("apiLogs", readLogs("A", date));
			param.put("privateLogs", readLogs("P", date));
		} catch (JSONException e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	/**
	 * @param date 로그 일자 (yyyyMMdd)
	 * @param callback 호출결과 수신자
	 */
	public void request(String date, final APICallback callback) {
		pLogDate = date;
		apiManager.call("collectLog.m", getParam(date), new APICallback() {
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
