/*
 * Sends the message and notification flags to "setConfig.m". On code "000" it stores the flags the
 * server returns in preferences, then passes the code and data to the caller's callback.
 */
package com.drataro.sdk.api.request;

import android.content.Context;

import com.drataro.sdk.api.APIManager.APICallback;

import org.json.JSONObject;

public class SetConfig extends BaseRequest {
    public SetConfig(Context context) {
        super(context);
    }

    /**
     * Stores the values from the reply, not the ones sent. If msgFlag is missing, nothing is saved
     * and false is returned; if only notiFlag is missing, msg_flag has already been saved.
     */
    final boolean requiredResultProc(JSONObject jResult) {
        try {
            mPrefs.putString("msg_flag", jResult.getString("msgFlag"));
            mPrefs.putString("noti_flag", jResult.getString("notiFlag"));
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 설정 변경 요청 파라미터를 생성하는 메소드
     * 
     * @param msgFlag 메세지 플래그
     * @param notiFlag 알림 플래그
     * @return JSON 객체
     */
    public JSONObject getParam(String msgFlag, String notiFlag) {
        JSONObject param = null;
        try {
            param = new JSONObject();
            param.put("msgFlag", msgFlag);
            param.put("notiFlag", notiFlag);
        } catch(Exception e) {
            e.printStackTrace();
            param = null;
        }
        return param;
    }

    /**
     * 설정 변경값을 서버에 전송해주는 메소드
     * 
     * @param msgFlag 메세지 플래그
     * @param notiFlag 알림 플래그
     * @param callback 콜백 인터페이스
     */
    public void request(String msgFlag, String notiFlag, final APICallback callback) {
        try {
            apiManager.call("setConfig.m", getParam(msgFlag, notiFlag), new APICallback() {
                @Override
                public void response(String code, JSONObject resultData) {
                    if("000".equals(code)) {
                        requiredResultProc(resultData);
                    }
                    // The callback also receives failing codes. It is not called if building or
                    // issuing the request throws.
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
