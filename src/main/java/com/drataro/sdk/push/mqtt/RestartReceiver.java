/*
 * Logs the broadcast's action, writes a connect log entry through FileUtil, and then starts the
 * MQTT service whatever that logging does.
 */
package com.drataro.sdk.push.mqtt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drataro.sdk.common.util.CLog;
import com.drataro.sdk.common.util.FileUtil;

/** Starts the MQTT service; DeviceCert sends this broadcast when the private channel is on. */
public class RestartReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CLog.i("MQTT", "RestartReceiver:" + intent.getAction());
		// A failure while writing the connect log is only logged, so the service is still started.
		try {
			new FileUtil().getConnectLogUtil(context, 5, intent.getAction());
		} catch (Exception e) {
			CLog.e("MQTT", "connect log: " + e.getMessage());
		}
		MQTTService.actionStart(context);
	}
}
