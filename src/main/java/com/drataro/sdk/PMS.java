/*
 * Keeps one process-wide PMS. Its setters write notification settings into the SDK Prefs, pass
 * debug settings to CLog, and hold the push listener in a field. getInstance builds the instance
 * on first use from the application context. The overload with a sender id also stores that id and
 * starts GCM registration on every call.
 */
package com.drataro.sdk;

import android.content.Context;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.PMSUtil;
import com.drataro.sdk.common.util.Prefs;
import com.drataro.sdk.push.PushReceiver;

/**
 * The SDK's set-up object (one per process). Its setters store the flags that PushReceiver reads
 * in the SDK prefs; the push listener is held in memory.
 */
public class PMS implements IPMSConsts {
	private static PMS instance = null;

	private final Context mContext;
	private final Prefs mPrefs;
	private OnReceivePushListener mOnReceivePushListener = null;

	private PMS(Context context) {
		mContext = context;
		mPrefs = new Prefs(context);
	}

	public static synchronized PMS getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding an Activity; the given
			// context is used only when that is null.
			instance = new PMS(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/** Also stores the GCM sender id and asks GCM for a registration id. */
	public static synchronized PMS getInstance(Context context, String senderId) {
		PMS pms = getInstance(context);
		PMSUtil.setGCMProjectId(pms.mContext, senderId);
		PushReceiver.gcmRegister(pms.mContext, senderId);
		return pms;
	}

	/** Drops the instance; the next getInstance builds a new one. */
	public static synchronized void clear() {
		// The listener lives only in the instance, so clear drops it, while values already written
		// to the prefs stay.
		instance = null;
	}

	public void setNotiIcon(int resId) {
		mPrefs.putInt("noti_icon", resId);
	}

	public void setNotiReceiver(String action) {
		mPrefs.putString("noti_receiver", action);
	}

	public void setDebugTAG(String tag) {
		CLog.setTagName(tag);
	}

	public void setDebugMode(boolean debug) {
		CLog.setDebugMode(debug);
	}

	public void setRingMode(boolean ring) {
		// Flags are stored as the text "Y" or "N", e.g. setRingMode(false) writes ring_flag = "N".
		mPrefs.putString("ring_flag", ring ? "Y" : "N");
	}

	public void setVibeMode(boolean vibe) {
		mPrefs.putString("vibe_flag", vibe ? "Y" : "N");
	}

	public void setScreenWakeup(boolean wakeup) {
		mPrefs.putString("screen_wakeup_flag", wakeup ? "Y" : "N");
	}

	/** Whether the SDK's own popup is shown for a push. */
	public void setPopupNoti(boolean popup) {
		mPrefs.putString("alert_flag", popup ? "Y" : "N");
	}

	public void setIsPopupActivity(boolean isPopupActivity) {
		PMSUtil.setPopupActivity(mContext, isPopupActivity);
	}

	public void setUuid(String uuid) {
		mPrefs.putString("uuid", uuid);
	}

	public void setOnReceivePushListener(OnReceivePushListener listener) {
		// Held in memory only, so it must be set again after clear or a new process.
		mOnReceivePushListener = listener;
	}

	public OnReceivePushListener getOnReceivePushListener() {
		return mOnReceivePushListener;
	}
}
