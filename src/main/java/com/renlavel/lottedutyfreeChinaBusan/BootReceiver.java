/*
 * Re-registers the restart alarm after the device finishes booting, reading the "GPSSetTing"
 * preference into a field along the way.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other action is ignored and leaves the fields unset.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) { // 부팅 완료 후
            gpsManager = new RestartAlarmScheduler();
            prefs = context.getSharedPreferences("pref", Activity.MODE_PRIVATE);
            gpsSetting = prefs.getString("GPSSetTing", "");
            Log.d("twice", "BootReceiver  onReceive");

            // registerRestartAlarm receives the broadcast's context and true; nothing else is done
            // with the scheduler.
            gpsManager.registerRestartAlarm(context, true);
        }
    }

    private RestartAlarmScheduler gpsManager;
    private SharedPreferences prefs;
    private String gpsSetting;
}
