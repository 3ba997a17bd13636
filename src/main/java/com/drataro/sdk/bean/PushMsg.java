/*
 * Copies the push extras into public string fields; toString lists all of them.
 */
package com.drataro.sdk.bean;

import android.os.Bundle;

/**
 * One push message, read from the extras PushReceiver gets (GCM extras, or the keys it copies
 * from the MQTT JSON): i, notiTitle, notiMsg, t, message, sound, notiImg, d.
 */
public class PushMsg {
	public String msgId;
	public String notiTitle;
	public String notiMsg;
	public String msgType;
	public String message;
	public String sound;
	public String notiImg;
	public String data;

	/**
	 * Bundle.getString gives null for a missing key, so any field may be null and toString prints
	 * it as "null". The short keys i, t and d fill msgId, msgType and data.
	 */
	public PushMsg(Bundle extras) {
		msgId = extras.getString("i");
		notiTitle = extras.getString("notiTitle");
		notiMsg = extras.getString("notiMsg");
		msgType = extras.getString("t");
		message = extras.getString("message");
		sound = extras.getString("sound");
		notiImg = extras.getString("notiImg");
		data = extras.getString("d");
	}

	@Override
	public String toString() {
		return "PushMsg[msgId=" + msgId + ", notiTitle=" + notiTitle + ", notiMsg=" + notiMsg + ", msgType="
				+ msgType + ", message=" + message + ", sound=" + sound + ", notiImg=" + notiImg + ", data=" + data
				+ "]";
	}
}
