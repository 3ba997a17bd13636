/*
 * Registers the device with the server and applies the reply. request() runs on an AsyncTask
 * thread and waits for a push token. It deletes stored messages when the customer id changed, then
 * posts getParam()'s fields to "deviceCert.m". On code "000", requiredResultProc() saves the
 * returned ids, key and log flags, updates the badge and resends queued read and click records. It
 * then restarts or stops the MQTT service from the private flag and protocol, and may request log
 * collection through setCollectLog(). The caller's callback gets the server code on the UI thread
 * through publishProgress.
 */
package com.drataro.sdk.api.request;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.drataro.sdk.api.APIManager.APICallback;
import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.DateUtil;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.PhoneState;
import com.drataro.sdk.common.util.StringUtil;
import com.drataro.sdk.push.mqtt.MQTTService;
import com.drataro.sdk.push.mqtt.RestartReceiver;
import com.drataro.sdk.view.Badge;

import java.net.URI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceCert extends BaseRequest {
	Context mContext = null;

	public DeviceCert(Context context) {
		super(context);
		mContext = context;
	}

	@SuppressLint("DefaultLocale")
	final boolean requiredResultProc(JSONObject jResult) {
		// Returns true only if every step ran. A missing key makes getString throw, so the catch
		// returns false and the later steps are skipped, while values already written to
		// preferences stay.
		try {
			PMSUtil.setAppUserId(mContext, jResult.getString("appUserId"));
			PMSUtil.setEncKey(mContext, jResult.getString("encKey"));

			mPrefs.putString("api_log_flag", jResult.getString("collectApiLogFlag"));
			mPrefs.putString("private_log_flag", jResult.getString("collectPrivateLogFlag"));

			// 디바이스 기동시 로그인된 CUST_ID 상태 저장
			if(!StringUtil.isEmpty(PMSUtil.getCustId(mContext))) {
				mPrefs.putString("logined_cust_id", PMSUtil.getCustId(mContext));
			}

			Badge.getInstance(mContext).updateBadge(jResult.getString("newMsgCnt"));

			JSONArray readArray = PMSUtil.arrayFromPrefs(mContext, PMSUtil.PREF_KEY_READ);
			if(readArray.length() > 0) {
				ReadMsg readMsg = new ReadMsg(mContext);
				// Queued read records are cleared in the response callback for any returned code,
				// not only on "000".
				readMsg.request(null, readArray, new APICallback() {
					public void response(String code, JSONObject resultData) {
						PMSUtil.clearUpPref(mContext, PMSUtil.PREF_KEY_READ);
					}
				});
			} else {
				CLog.i("readArray is null");
			}

			JSONArray clickArray = PMSUtil.arrayFromPrefs(mContext, PMSUtil.PREF_KEY_CLICK);
			if(clickArray.length() > 0) {
				ClickMsg clickMsg = new ClickMsg(mContext);
				// Queued click records are cleared the same way, whatever code the server returns.
				clickMsg.request(null, clickArray, new APICallback() {
					public void response(String code, JSONObject resultData) {
						PMSUtil.clearUpPref(mContext, PMSUtil.PREF_KEY_CLICK);
					}
				});
			} else {
				CLog.i("clickArray is null");
			}

			if("Y".equals(PMSUtil.getMQTTFlag(mContext))) {
				// private처리
				final String privateFlag = jResult.getString("privateFlag");
				mPrefs.putString("private_flag", privateFlag);	//private 동의여부 저장.
				if("Y".equals(privateFlag)) {	//private flag가 Y일경우 service 재시작
					String protocol = jResult.getString("privateProtocol");
					String reqStr = "";

					try {
						URI currentUri = new URI(PMSUtil.getMQTTServerUrl(mContext));
						// Maps the one-letter protocol to a URI scheme: "T" gives "tcp" and "S"
						// gives "ssl". Any other value leaves reqStr empty.
						if(protocol.equals("T")) {
							//TCP
							reqStr = protocol.toLowerCase() + "cp";
						} else if(protocol.equals("S")) {
							//SSL
							reqStr = protocol.toLowerCase() + "sl";
						}

						// If the current server URL already uses that scheme, only the protocol is
						// saved. Otherwise the running MQTTService is also stopped before the
						// restart broadcast below.
						if(currentUri.getScheme().equals(reqStr)) {	//[서버에서 가져온 protocol]과 [uri의 scheme]이 같은경우 restart만 실행
							mPrefs.putString("private_protocol", protocol);// 프로토콜 저장
						} else {	//protocol이 변경된 경우 ==> Service를 중지한다.
							mPrefs.putString("private_protocol", protocol);// 프로토콜 저장
							//일단 서비스 종료
							mContext.stopService(new Intent(mContext, MQTTService.class));
						}
					} catch(NullPointerException e) {		//[uri가 null인 경우]
						// A null server URL, or a URI without a scheme, throws here. The protocol
						// is still saved and the restart broadcast is still sent. A malformed URL
						// throws URISyntaxException instead, which reaches the outer catch and
						// returns false.
						mPrefs.putString("private_protocol", protocol);//----- 프로토콜 저장
					}
					//재 실행해주야함.
					Intent restartIntent = new Intent(mContext, RestartReceiver.class);
					// Sent whenever privateFlag is "Y", whether or not the service was stopped
					// above.
					mContext.sendBroadcast(restartIntent);
				} else {	//private flag가 Y가 아닐경우 service 중지
					mContext.stopService(new Intent(mContext, MQTTService.class));
				}
			}

			// Log collection is skipped only when both flags are "N". For example, api "N" with
			// private "Y" still calls setCollectLog().
			if(!("N".equals(mPrefs.getString("api_log_flag")) && "N".equals(mPrefs.getString("private_log_flag")))) {
				setCollectLog();
			}

			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Clears the once-a-day flag when isDateAfter(stored date, today) reports true; a comparison
	 * that throws counts as false. Logs are requested only while pref_oneday_log is false, dated
	 * with the stored day, or with today when none is stored.
	 */
	private void setCollectLog() {
		String yesterdayDate = mPrefs.getString("pref_yesterday");
		String todayDate = DateUtil.getNowDateMo();

		boolean isAfter = false;
		try {
			isAfter = DateUtil.isDateAfter(yesterdayDate, todayDate);
		} catch(Exception e) {
		}
		if(isAfter) {
			mPrefs.putBoolean("pref_oneday_log", false);
		}

		// 하루에 한번만 전송 체크
		if(!mPrefs.getBoolean("pref_oneday_log")) {
			String reqDate = yesterdayDate.equals("") ? DateUtil.getNowDateMo() : yesterdayDate;
			new CollectLog(mContext).request(reqDate, null);
		}
	}

	/**
	 * @param userData 추가정보 데이터
	 * @return 요청 파라미터 JSON 객체
	 */
	public JSONObject getParam(JSONObject userData) {
		JSONObject param = null;
		try {
			param = new JSONObject();
			param.put("appKey", PMSUtil.getApplicationKey(mContext));
			// An empty stored uuid is sent as "noUuid".
			param.put("uuid", "".equals(mPrefs.getString("uuid")) ? "noUuid" : mPrefs.getString("uuid"));
			param.put("pushToken", PMSUtil.getGCMToken(mContext));
			param.put("custId", PMSUtil.getCustId(mContext));
			param.put("appVer", PhoneState.getAppVersion(mContext));
			param.put("os", "A");
			param.put("osVer", PhoneState.getOsVersion());
			param.put("device", PhoneState.getDeviceName());
			param.put("sessCnt", "1");
			if(userData != null) {
				param.put("userData", userData);
			}
		} catch(JSONException e) {
			e.printStackTrace();
			param = null;
		}
		// Null if any put throws JSONException.
		return param;
	}

	/**
	 * @param userData 추가정보 데이터
	 * @param callback 호출결과 수신자
	 */
	public void request(final JSONObject userData, final APICallback callback) {
		new AsyncTask<String, Object, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				try {
					// Read before the token wait, so the id compared below is the one present when
					// the request started.
					final String curCustId = PMSUtil.getCustId(mContext);

					// 토큰값이 없거나 noToken이면 최대 15회 재시도
					int count = 0;
					// Polls every 2 seconds, at most 15 times (about 30 seconds), while the token
					// is empty or "noToken". count rises before the sleep, so an interrupt does
					// not lengthen the loop.
					while(count < 15 && (StringUtil.isEmpty(PMSUtil.getGCMToken(mContext)) || "noToken".equals(PMSUtil.getGCMToken(mContext)))) {
						try {
							CLog.i("deviceCert:pushToken is null, sleep(2000)");
							count++;
							Thread.sleep(2000);
						} catch(InterruptedException e) {
							e.printStackTrace();
						}
					}
					// If the token is still empty after waiting, "noToken" is recorded and the
					// request carries on anyway.
					if(StringUtil.isEmpty(PMSUtil.getGCMToken(mContext))) {
						CLog.i("DeviceCert:no push token");
						mPrefs.putString("registration_id", "noToken");
					}
					// 로그인된 CUST_ID와 디바이스 기동시 상태의 CUST_ID가 다를 경우 메세지 초기화
					if(!curCustId.equals(mPrefs.getString("logined_cust_id"))) {
						CLog.i("DeviceCert:new user");
						// All stored messages are deleted when the current id differs from
						// logined_cust_id. For example, a first start with no stored id and a set
						// customer id clears them.
						mDB.deleteAll();
					}

					CLog.i("DeviceCert:validate ok");
					apiManager.call("deviceCert.m", getParam(userData), new APICallback() {
						@Override
						public void response(String code, JSONObject resultData) {
							if("000".equals(code)) {
								requiredResultProc(resultData);
							}
							// Runs for every code, after requiredResultProc on success.
							// onProgressUpdate then passes code and data to the callback on the UI
							// thread.
							publishProgress(code, resultData);
						}
					});

					// True means the call was issued, not that the server accepted it.
					return true;
				} catch(Exception e) {
					e.printStackTrace();
				}
				return false;
			}

			@Override
			protected void onProgressUpdate(Object... values) {
				if(callback != null) {
					callback.response((String)values[0], (JSONObject)values[1]);
				}
			}
		}.execute();
	}
}
