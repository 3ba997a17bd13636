/*
 * Registers with Google Cloud Messaging off the main thread, then sends the registration id to the
 * push token API on the main thread. The id is written to the shared GcmRegistration holder in the
 * background step and read back from it afterwards.
 */
package com.kakao.loginbutton;

import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.kakao.PushTokenApi;
import com.kakao.PushTokenCallback;
import com.kakao.log.Logger;
import com.kakao.log.MetaDataReader;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask<Void, Void, Boolean> {
    final GcmRegistration holder;
    final PushTokenCallback callback;

    GcmRegisterTask(GcmRegistration holder,PushTokenCallback callback) {
        this.holder = holder;
        this.callback = callback;
    }

    protected Boolean registerGcm(Void... params) {
        Boolean bResult = Boolean.TRUE;
        try {
            // The GoogleCloudMessaging instance is created once and kept on the holder for later
            // runs.
            if(holder.gcm == null) {
                holder.gcm = GoogleCloudMessaging.getInstance(holder);
            }

            String projectId = MetaDataReader.getMetaData(holder, "com.kakao.sdk.GcmProjectId");
            holder.registrationId = holder.gcm.register(projectId);
        } catch (IOException e) {
            Logger.getInstance().warn("Error :" + e.getMessage());
            // Only an IOException yields FALSE, and then onRegistered sends nothing.
            bResult = Boolean.FALSE;
        }
        return bResult;
    }

    protected void onRegistered(Boolean result) {
        if(result) {
            // A caller-supplied callback gets the token and app version first; otherwise a
            // GcmRegisterCallback built from the same values is used.
            if(callback != null) {
                callback.setTokenInfo(holder.registrationId, holder.appVersion);
                PushTokenApi.registerPushToken(callback, holder.registrationId, holder.deviceId);
            } else {
                PushTokenApi.registerPushToken(new GcmRegisterCallback(this, holder.registrationId, holder.appVersion), holder.registrationId, holder.deviceId);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return registerGcm(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        onRegistered(aBoolean);
    }
}
