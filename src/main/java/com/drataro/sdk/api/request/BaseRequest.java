/*
 * Base for PMS request classes. Each request gets its own Prefs and APIManager and the shared
 * PMSDB instance. Subclasses implement requiredResultProc to apply an answer. getParam builds the
 * two-array body used for read and click reports.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every PMS request holds: the context, the SDK prefs, the message DB and the API caller.
 * {@link #requiredResultProc} applies a successful answer to the prefs and the DB.
 */
public abstract class BaseRequest implements IPMSConsts {
	protected Context mContext;
	protected Prefs mPrefs;
	protected PMSDB mDB;
	protected APIManager apiManager;
	/** False while a paged request still waits for another page. */
	protected boolean isComplete = false;

	public BaseRequest(Context context) {
		mContext = context;
		mPrefs = new Prefs(context);
		mDB = PMSDB.getInstance(context);
		apiManager = new APIManager(context);
	}

	abstract boolean requiredResultProc(JSONObject jResult);

	/** The body of readMsg.m / clickMsg.m for lists of user message ids and message ids. */
	public JSONObject getParam(JSONArray userMsgIds, JSONArray msgIds) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("userMsgIds", userMsgIds == null ? new JSONArray() : userMsgIds);
			// A null list becomes an empty array, so both keys are always sent, e.g. (null, [7])
			// gives {"userMsgIds":[],"msgIds":[7]}.
			param.put("msgIds", msgIds == null ? new JSONArray() : msgIds);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a failed put the method returns null, and APIManager sends a null param as {}.
			param = null;
		}
		return param;
	}
}
