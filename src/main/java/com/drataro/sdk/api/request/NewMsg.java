package com.drataro.sdk.api.request;

import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.bean.Msg;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches new messages page by page, stores unexpired ones and keeps each group's latest message.
 * The fields hold the last request so the next page can be asked for.
 */
public class NewMsg extends BaseRequest {
	private String pType;
	private String pReqUserMsgId;
	private String pMsgGrpCode; 
	private String pPageNum;
	private String pPageSize;
	private APICallback pApiCallback;
	
	public NewMsg(Context context) {
		super(context);
	}

	/**
	 * While another page is pending, isComplete stays false, so the caller's callback fires only
	 * for the last page or an error.
	 */
	final boolean requiredResultProc(JSONObject jResult) {
		try {
			Msg msg;
			HashMap<String, Msg> mList = new HashMap<String, Msg>();

			mPrefs.putString("max_user_msg_id", jResult.getString("maxUserMsgId")); 
			JSONArray jMsgArr = jResult.getJSONArray("msgs");
			int msgSize = jMsgArr.length();
			CLog.i("msgListSize=" + msgSize);
			if(msgSize < 1) {
				isComplete = true;
				return true;
			} else {
				for(int i = 0; i < msgSize; i++) {
					msg = new Msg(jMsgArr.getJSONObject(i));
					// 만료 일자 확인 (메세지 이력에 쌓여도 만료된 메세지는 디비에 쌓지 않는다)
					if((Long.parseLong(msg.expireDate) / 1000000) >= (Long.parseLong(DateUtil.getNowDate()) / 1000000)) {
						if(mDB.selectMsg(msg.userMsgId) != null) {
							// 업데이트할 때 공지 메세지는 그룹 코드 "-1" 입력 
							if("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
								msg.msgGrpCd = "-1";
							}
							mDB.updateMsg(msg);
						} else {
							if("H".equals(msg.msgType) || "L".equals(msg.msgType)) {
								// A new notice gets a group code one below the current minimum,
								// never above -1. A minimum of 5 gives "-1"; a minimum of -3 gives
								// "-4".
								int code = mDB.selectMinMsgCode();
								if(code > 0) code = 0;
								msg.msgGrpCd = String.valueOf((code - 1));
								mDB.insertMsgGrp(msg);
							}
							mDB.insertMsg(msg);
						}

						if(!"H".equals(msg.msgType) && !"L".equals(msg.msgType)) {
							// MAP에 메세지 그룹코드 저장 && 업데이트해야할 데이터를 저장
							// KEY : 그룹코드 VALUE : 메세지 데이터
							if(!mList.containsKey(msg.msgGrpCd)) {
								mList.put(msg.msgGrpCd, msg);
							} else {
								// temp : 기존 데이터, msg : 신규 데이터
								Msg temp = mList.get(msg.msgGrpCd);
								// 기존 데이터의 최근 등록시간값 <= 신규 데이터의 등록시간값일 경우 데이터를 대체
								if(Long.parseLong(temp.regDate) <= Long.parseLong(msg.regDate)) {
									// 최근 데이터의 메세지ID가 이전 데이터의 메세지ID보다 큰 경우 업데이트
									if(Long.parseLong(temp.msgId) < Long.parseLong(msg.msgId)) {
										// Both tests must hold: a regDate no earlier and a
										// strictly larger msgId. Ties keep the message seen first.
										mList.put(msg.msgGrpCd, msg);
									}
								}
							}
						}
					}
				}
			}

			// 수신 메세지 그룹핑 (최신 메세지만 followUp)
			for(String key : mList.keySet()) {
				// Each group is inserted or updated with only its chosen latest message.
				Msg mTemp = mList.get(key);
				if(mDB.selectMsgGrp(key) != null) {
					mDB.updateRecentMsgGrp(mTemp);
				} else {
					mDB.insertMsgGrp(mTemp);
				}
			}

			try {
				// 수신된 데이터가 pageSize보다 크거나 같을 때는 다음 페이지 재요청
				if(msgSize >= Integer.parseInt(pPageSize)) {
					// A full page (msgSize ≥ row) asks for page + 1 with the same callback. This
					// overwrites the p* fields and resets isComplete to false.
					request(pType, pReqUserMsgId, pMsgGrpCode, String.valueOf((Integer.parseInt(pPageNum) + 1)), pPageSize, pApiCallback);
				} else {
					isComplete = true;
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
			
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after every result, including a parse failure. It deletes expired messages and
			// empty groups, then broadcasts a requery.
			mDB.deleteExpireMsg();
			mDB.deleteEmptyMsgGrp();
			mContext.sendBroadcast(new Intent("com.drataro.sdk.requery"));
		}
		return false;
	}

	/**
	 * @param type 수신대상
	 * @param reqUserMsgId 수신받을 사용자 메세지ID
	 * @param msgGrpCd 메세지 그룹 코드
	 * @param page 현재 페이지
	 * @param row 페이지 로우 수
	 * @return 전송 요청할 JSON 객체
	 */
	public JSONObject getParam(String type, String reqUserMsgId, String msgGrpCd, String page, String row) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("type", type);
			param.put("reqUserMsgId", reqUserMsgId);
			param.put("msgGrpCd", msgGrpCd);
			
			JSONObject info = new JSONObject();
			info.put("page", page);
			info.put("row", row);
			param.put("pageInfo", info);
		} catch(JSONException e) {
            e.printStackTrace();
            param = null;
        }
		return param;
	}

	/**
	 * @param type 수신대상
	 * @param reqUserMsgId 수신받을 사용자 메세지ID
	 * @param msgGrpCd 메세지 그룹 코드
	 * @param page 현재 페이지
	 * @param row 페이지 로우 수
	 * @param callback 호출결과 수신자
	 */
	public void request(String type, String reqUserMsgId, String msgGrpCd, String page, String row, final APICallback callback) {
		// Reset so the callback waits until the last page of this request.
		isComplete = false;

		pType = type;
		pReqUserMsgId = reqUserMsgId;
		pMsgGrpCode = msgGrpCd;
		pPageNum = page;
		pPageSize = row;
		pApiCallback = callback;
		
		try {
			apiManager.call("newMsg.m", getParam(type, reqUserMsgId, msgGrpCd, page, row), new APICallback() {
				@Override
				public void response(String code, JSONObject resultData) {
					if("000".equals(code)) {
						requiredResultProc(resultData);
					} else {
						isComplete = true;
					}
					if(callback != null && isComplete) {
						callback.response(code, resultData);
					}
				}
			});
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
