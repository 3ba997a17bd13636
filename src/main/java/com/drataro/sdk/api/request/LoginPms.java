package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPms extends BaseRequest {
	public LoginPms(Context context) {
		super(context);
	}

	/**
	 * Records the logged-in customer id. DeviceCert and later logins compare against it to decide
	 * whether stored messages belong to another user.
	 */
	final boolean requiredResultProc(JSONObject jResult) {
		// 로그인된 CUST_ID 상태 저장
		if(!StringUtil.isEmpty(PMSUtil.getCustId(mContext))) {
			mPrefs.putString("logined_cust_id", PMSUtil.getCustId(mContext));
		}

		return true;
	}

	/**
	 * @param custId 고객ID
	 * @param userData 추가정보 데이터
	 * @return 고객ID, 추가정보 데이터가 담긴 JSON 객체
	 */
	public JSONObject getParam(String custId, JSONObject userData) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("custId", custId);
			if(userData != null) {
				param.put("userData", userData);
			}
		} catch(JSONException e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	/**
	 * @param custId 고객ID
	 * @param userData 추가정보 데이터
	 * @param callback 호출결과 수신자
	 */
	public void request(String custId, JSONObject userData, final APICallback callback) {
		try {
			// A login with the id the server already accepted returns at once: no server call is
			// made and the callback is never invoked.
			if(mPrefs.getString("logined_cust_id").equals(custId)) {
				CLog.i("LoginPms.request()");
				return;
			}

			// cust_id is saved before the call; logined_cust_id only once the server accepts it, so
			// a failed call can be retried with the same id.
			mPrefs.putString("cust_id", custId);
			// 로그인된 CUST_ID와 적용된 상태의 CUST_ID가 다를 경우 메세지 초기화
			if(!custId.equals(mPrefs.getString("logined_cust_id"))) {
				CLog.i("LoginPms:new user");
				mDB.deleteAll();
			}

			apiManager.call("loginPms.m", getParam(custId, userData), new APICallback() {
				@Override
				public void response(String code, JSONObject resultData) {
					if("000".equals(code)) {
						requiredResultProc(resultData);
					}
					if(callback != null) {
						callback.response(code, resultData);
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
