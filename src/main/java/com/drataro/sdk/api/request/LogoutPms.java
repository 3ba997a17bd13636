/*
 * Logs the customer out. The stored customer id and logined_cust_id are cleared and all stored
 * messages are deleted before "logoutPms.m" is called with an empty body, so local state is reset
 * even if the call fails. The callback then receives whatever code is returned.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.common.util.PMSUtil;

import org.json.JSONObject;

public class LogoutPms extends BaseRequest {
	public LogoutPms(Context context) {
		super(context);
	}

	final boolean requiredResultProc(JSONObject jResult) {
		return true;
	}

	/**
	 * @param callback 호출결과 수신자
	 */
	public void request(final APICallback callback) {
		try {
			// LoginPMS로 설정된 CUST_ID 초기화
			PMSUtil.setCustId(mContext, "");
			// 로그인/로그아웃과 상관없이 로그아웃시 메시지 초기화
			mPrefs.putString("logined_cust_id", "");
			mDB.deleteAll();

			apiManager.call("logoutPms.m", new JSONObject(), new APICallback() {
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
