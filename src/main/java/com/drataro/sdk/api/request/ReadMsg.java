/*
 * Sends read reports to readMsg.m in two forms and updates the local message store from the
 * answer. The range form builds its parameters with getParam(group, first, last), and its callback
 * always marks the range read in PMSDB and recounts new messages. The list form marks each listed
 * id read only on code "000". Both callbacks run requiredResultProc and then the caller's
 * callback, which may be null.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.db.PMSDB;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports messages as read, either a range of user message ids in one group (answered through
 * GroupRangeReadCallback) or lists of user message ids and message ids (answered through
 * IdListReadCallback).
 */
public class ReadMsg extends BaseRequest {
	public ReadMsg(Context context) {
		super(context);
	}

	/**
	 * Has no local work for this request and only returns true; the callbacks still call it after
	 * their database updates.
	 */
	final boolean requiredResultProc(JSONObject jResult) {
		return true;
	}

	/**
	 * Returns null if a put fails, and apiManager.call then receives null as its parameters.
	 */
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
		// The callback keeps the same group and range, so the local update covers exactly the
		// range that was sent.
		apiManager.call("readMsg.m", getParam(msgGrpCd, firstUserMsgId, lastUserMsgId),
				new GroupRangeReadCallback(this, msgGrpCd, firstUserMsgId, lastUserMsgId, callback));
	}

	/**
	 * @param userMsgIds 사용자 메세지ID 목록 (null 가능)
	 * @param msgIds 메세지ID 목록 (null 가능)
	 * @param callback 호출결과 수신자
	 */
	public void request(JSONArray userMsgIds, JSONArray msgIds, APICallback callback) {
		// The callback keeps the same arrays, so on success exactly the ids that were sent are
		// marked read locally.
		apiManager.call("readMsg.m", getParam(userMsgIds, msgIds), new IdListReadCallback(this, userMsgIds, msgIds, callback));
	}

	/**
	 * Callback for marking a group range read. It updates the range and recounts new messages for
	 * every result code, not only "000".
	 */
	private static class GroupRangeReadCallback implements APICallback {
		/**
		 * Lets the static callback reach the request's context and its requiredResultProc.
		 */
		final ReadMsg readMsg;
		private final String msgGrpCd;
		private final String firstUserMsgId;
		private final String lastUserMsgId;
		private final APICallback apiCallback;

		GroupRangeReadCallback(ReadMsg readMsg, String msgGrpCd, String firstUserMsgId, String lastUserMsgId, APICallback apiCallback) {
			this.readMsg = readMsg;
			this.msgGrpCd = msgGrpCd;
			this.firstUserMsgId = firstUserMsgId;
			this.lastUserMsgId = lastUserMsgId;
			this.apiCallback = apiCallback;
		}

		@Override
		public void response(String code, JSONObject resultData) {
			PMSDB db = PMSDB.getInstance(this.readMsg.mContext);
			db.updateReadMsg(this.msgGrpCd, this.firstUserMsgId, this.lastUserMsgId);
			// Recounted after the range update, so the count reflects the rows just marked read.
			db.updateNewMsgCnt();

			// Runs before the caller's callback, which may be null.
			this.readMsg.requiredResultProc(resultData);
			if (this.apiCallback != null)
				this.apiCallback.response(code, resultData);
		}
	}

	/**
	 * Callback for read reports sent as lists of user message ids and message ids.
	 */
	private static class IdListReadCallback implements APICallback {
		/**
		 * The arrays are stored as given, nulls included; response treats a null array as empty.
		 */
		final ReadMsg readMsg;
		private final JSONArray userMsgIds;
		private final JSONArray msgIds;
		private final APICallback apiCallback;

		IdListReadCallback(ReadMsg readMsg, JSONArray userMsgIds, JSONArray msgIds, APICallback apiCallback) {
			this.readMsg = readMsg;
			this.userMsgIds = userMsgIds;
			this.msgIds = msgIds;
			this.apiCallback = apiCallback;
		}

		@Override
		public void response(String code, JSONObject resultData) {
			int uUserMsgArrSize;
			int uMsgArrSize;
			int i;
			// Local rows are marked read only on "000"; the caller's callback runs for any code.
			if ("000".equals(code)) {
				PMSDB db = PMSDB.getInstance(this.readMsg.mContext);
				uUserMsgArrSize = 0;
				uMsgArrSize = 0;

				// Either array may be null and then counts as empty.
				if (this.userMsgIds != null) {
					uUserMsgArrSize = this.userMsgIds.length();
				}
				if (this.msgIds != null) {
					uMsgArrSize = this.msgIds.length();
				}
				// Example: userMsgIds ["u1","u2"] with msgIds null gives two
				// updateReadMsgWhereUserMsgId calls and no calls by message id.
				for (i = 0; i < uUserMsgArrSize; i++) {
					// A failing entry is logged and skipped, so the rest of the list is still applied.
					try {
						db.updateReadMsgWhereUserMsgId(this.userMsgIds.getString(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				for (i = 0; i < uMsgArrSize; i++) {
					try {
						db.updateReadMsgWhereMsgId(this.msgIds.getString(i));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Recounted once after both lists are applied.
				db.updateNewMsgCnt();

				// Reached only on "000", unlike GroupRangeReadCallback, which runs it for every
				// code.
				this.readMsg.requiredResultProc(resultData);
			}
			if (this.apiCallback != null) {
				this.apiCallback.response(code, resultData);
			}
		}
	}
}
