package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.IPMSConsts;
import com.drataro.sdk.api.APIManager;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.db.PMSDB;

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
}
