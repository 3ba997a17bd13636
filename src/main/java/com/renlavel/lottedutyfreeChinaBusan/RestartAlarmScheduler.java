/*
 * Schedules a repeating broadcast to LocalPushReceiver with the action "RestartReceiver.restart".
 * The "GPSSetTing" preference then decides whether GPS and network location updates are requested
 * or removed, with this object as the listener. Every LocationListener callback is empty, so no
 * location value is used here, and isReset is never read. Updates requested by one instance can be
 * removed only through that same instance, since this is what gets passed to removeUpdates.
 */
package com.renlavel.lottedutyfreeChinaBusan;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class RestartAlarmScheduler implements LocationListener {
    private LocationManager locationManager;

    /**
     * All four callbacks are empty; received locations and provider changes are ignored.
     */
    @Override // android.location.LocationListener
    public void onLocationChanged(Location location) {
    }

    @Override // android.location.LocationListener
    public void onProviderDisabled(String provider) {
    }

    @Override // android.location.LocationListener
    public void onProviderEnabled(String provider) {
    }

    @Override // android.location.LocationListener
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void registerRestartAlarm(Context context, boolean isReset) {
        Log.d("twice", "RestartAlarm  registerRestartAlarm");
        Intent intent = new Intent(context, LocalPushReceiver.class);
        intent.setAction("RestartReceiver.restart");
        // Request code 0 and flags 0 return the same PendingIntent for an equal intent on later
        // calls, so setRepeating replaces the earlier alarm instead of adding another.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC uses wall-clock time and does not wake the device. The first alarm fires now, then
        // repeats every 600000 ms (10 minutes).
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 600000L, sender);
        SharedPreferences settings = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
        String setTing = settings.getString("GPSSetTing", "");
        // Only the exact string "Y" turns updates on; "N", the empty default or any other value
        // falls through to removeUpdates. Both providers use 600000 ms and 100 m as their minimum
        // time and distance, and the calling thread needs a Looper for this listener.
        if ("Y".equals(setTing)) {
            Log.d("ljjf", "Setting YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
            this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600000L, 100.0f, this);
            this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 600000L, 100.0f, this);
            return;
        }
        // The manager is fetched again here so that removeUpdates also works on an instance that
        // never requested updates.
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationManager.removeUpdates(this);
    }
}
