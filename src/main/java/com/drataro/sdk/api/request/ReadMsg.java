package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports messages as read, either a range of user message ids in one group (answered through
 * ReadMsg$1) or lists of user message ids and message ids (answered through ReadMsg$2).
 */
public class ReadMsg extends BaseRequest {
	public ReadMsg(Context context) {
		super(context);
	}

	final boolean requiredResultProc(JSONObject jResult) {
		return true;
	}

	public JSONObject getParam(String msgGrpCd, String firstUserMsgId, String lastUserMsgId) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("msgGrpCd", msgGrpCd);
			param.put("firstUserMsgId", firstUserMsgId);
			param.put("lastUserMsgId", lastUserMsgId);
		} catch (JSONException e) {
			e.printStackTrace();
			param = null;
		}
		return param;
	}

	/**
	 * @param msgGrpCd 메세지 그룹 코드
	 * @param firstUserMsgId 범위의 첫 사용자 메세지ID
	 * @param lastUserMsgId 범위의 마지막 사용자 메세지ID
	 * @param callback 호출결과 수신자
	 */
	public void request(String msgGrpCd, String firstUserMsgId, String lastUserMsgId, APICallback callback) {
		apiManager.call("readMsg.m", getParam(msgGrpCd, firstUserMsgId, lastUserMsgId),
				new ReadMsg$1(this, msgGrpCd, firstUserMsgId, lastUserMsgId, callback));
	}

	/**
	 * @param userMsgIds 사용자 메세지ID 목록 (null 가능)
	 * @param msgIds 메세지ID 목록 (null 가능)
	 * @param callback 호출결과 수신자
	 */
	public void request(JSONArray userMsgIds, JSONArray msgIds, APICallback callback) {
		apiManager.call("readMsg.m", getParam(userMsgIds, msgIds), new ReadMsg$2(this, userMsgIds, msgIds, callback));
	}
}
