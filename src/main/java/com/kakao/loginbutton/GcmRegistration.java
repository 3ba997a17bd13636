/*
 * register collects the app's version code and the device's Android id, then starts
 * GcmRegisterTask with this object and the caller's callback. Subclasses supply
 * onRegistrationFailed. The package-visible fields are set here before the task starts, so the
 * task can read them.
 */
package com.kakao.loginbutton;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kakao.PushTokenCallback;

/**
 * Registers this device for push: GcmRegisterTask gets a GCM registration id for the
 * com.kakao.sdk.GcmProjectId meta-data and sends it, with the app version and device id, to the
 * push token API.
 */
public abstract class GcmRegistration extends ContextWrapper {
    GoogleCloudMessaging gcm;
    String registrationId;
    int appVersion;
    String deviceId;

    public GcmRegistration(Context base) {
        super(base);
    }

    /**
     * Starts the registration in the background. With a null callback, GcmRegisterTask uses its
     * own, which reports a refused token through onRegistrationFailed.
     */
    public void register(PushTokenCallback callback) {
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the version at 0 instead of stopping the registration.
            appVersion = 0;
        }
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // appVersion and deviceId are assigned above, before execute, so the task never sees them
        // unset.
        new GcmRegisterTask(this, callback).execute();
    }

    /**
     * Called when the push token API refuses the registration.
     */
    protected abstract void onRegistrationFailed();
}
